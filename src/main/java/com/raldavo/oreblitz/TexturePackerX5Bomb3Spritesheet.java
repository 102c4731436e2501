/*
 * Numbers X5 bomb frames 0031 to 0039 as ids 0 to 8, so frame n has id n minus 31. This sheet
 * holds nine frames, one fewer than the second sheet.
 */
package com.raldavo.oreblitz;

public interface TexturePackerX5Bomb3Spritesheet {
	public static final int X5_BOMB0031_ID = 0;
	public static final int X5_BOMB0032_ID = 1;
	public static final int X5_BOMB0033_ID = 2;
	public static final int X5_BOMB0034_ID = 3;
	public static final int X5_BOMB0035_ID = 4;
	public static final int X5_BOMB0036_ID = 5;
	public static final int X5_BOMB0037_ID = 6;
	public static final int X5_BOMB0038_ID = 7;
	public static final int X5_BOMB0039_ID = 8;
}
