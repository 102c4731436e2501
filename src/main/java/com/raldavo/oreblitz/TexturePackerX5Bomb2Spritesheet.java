/*
 * Numbers X5 bomb frames 0021 to 0030 as ids 0 to 9 of this sheet, so frame n has id n minus 21.
 * The run resumes in the third sheet.
 */
package com.raldavo.oreblitz;

public interface TexturePackerX5Bomb2Spritesheet {
	public static final int X5_BOMB0021_ID = 0;
	public static final int X5_BOMB0022_ID = 1;
	public static final int X5_BOMB0023_ID = 2;
	public static final int X5_BOMB0024_ID = 3;
	public static final int X5_BOMB0025_ID = 4;
	public static final int X5_BOMB0026_ID = 5;
	public static final int X5_BOMB0027_ID = 6;
	public static final int X5_BOMB0028_ID = 7;
	public static final int X5_BOMB0029_ID = 8;
	public static final int X5_BOMB0030_ID = 9;
}
