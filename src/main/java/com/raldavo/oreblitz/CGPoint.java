package com.raldavo.oreblitz;

/**
 * A mutable point in scene coordinates.
 */
public class CGPoint {
	public float x;
	public float y;

	public CGPoint(float pX, float pY) {
		x = pX;
		y = pY;
	}
}
