/*
 * Numbers the last X5 bomb frames, 0040 to 0052, as ids 0 to 12, so frame n has id n minus 40;
 * frame 0052, for example, is id 12. Across the four sheets the run has 20 + 10 + 9 + 13 = 52
 * frames.
 */
package com.raldavo.oreblitz;

public interface TexturePackerX5Bomb4Spritesheet {
	public static final int X5_BOMB0040_ID = 0;
	public static final int X5_BOMB0041_ID = 1;
	public static final int X5_BOMB0042_ID = 2;
	public static final int X5_BOMB0043_ID = 3;
	public static final int X5_BOMB0044_ID = 4;
	public static final int X5_BOMB0045_ID = 5;
	public static final int X5_BOMB0046_ID = 6;
	public static final int X5_BOMB0047_ID = 7;
	public static final int X5_BOMB0048_ID = 8;
	public static final int X5_BOMB0049_ID = 9;
	public static final int X5_BOMB0050_ID = 10;
	public static final int X5_BOMB0051_ID = 11;
	public static final int X5_BOMB0052_ID = 12;
}
