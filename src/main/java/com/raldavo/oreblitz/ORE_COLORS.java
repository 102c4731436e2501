/*
 * Lists the ore colours, with a final NUM entry.
 */
package com.raldavo.oreblitz;

enum ORE_COLORS {
	BLUE,
	BROWN,
	GREEN,
	ORANGE,
	PINK,
	PURPLE,
	RED,
	YELLOW,
	NUM
}
