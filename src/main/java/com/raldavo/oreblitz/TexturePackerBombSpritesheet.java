/*
 * Holds the frame numbers for the bomb sprite sheet as int constants that run without gaps from 0
 * to 107. They are ordered by frame name, so each animation's frames sit in one unbroken block.
 * Five blocks follow one another: X2 bombs (0–5), X3 bombs (6–32), then the X4 BOOM, COLUMN and
 * ROW sets of 25 frames each (33–57, 58–82, 83–107). Each ID is its position in that name order,
 * so adding, removing or renaming a frame in the sheet shifts every later number, and the whole
 * list must be renumbered to match.
 */
package com.raldavo.oreblitz;

/**
 * Fields in an interface are implicitly public, static and final, so any class that implements
 * this interface can use these names without qualifying them; the explicit modifiers change
 * nothing.
 */
public interface TexturePackerBombSpritesheet
{
	//TexturePacker Collection ID
	public static final int X2_BOMB0001_ID = 0;
	/**
	 * The X2 block has six frames, so frame n has ID n - 1; X2_BOMB0006_ID is 5.
	 */
	public static final int X2_BOMB0002_ID = 1;
	public static final int X2_BOMB0003_ID = 2;
	public static final int X2_BOMB0004_ID = 3;
	public static final int X2_BOMB0005_ID = 4;
	public static final int X2_BOMB0006_ID = 5;
	/**
	 * The X3 block starts right after X2 at 6 and holds 27 frames, so frame n has ID 5 + n; for
	 * example frame 10 is 5 + 10 = 15 and frame 27 is 32.
	 */
	public static final int X3_BOMB0001_ID = 6;
	public static final int X3_BOMB0002_ID = 7;
	public static final int X3_BOMB0003_ID = 8;
	public static final int X3_BOMB0004_ID = 9;
	public static final int X3_BOMB0005_ID = 10;
	public static final int X3_BOMB0006_ID = 11;
	public static final int X3_BOMB0007_ID = 12;
	public static final int X3_BOMB0008_ID = 13;
	public static final int X3_BOMB0009_ID = 14;
	public static final int X3_BOMB0010_ID = 15;
	public static final int X3_BOMB0011_ID = 16;
	public static final int X3_BOMB0012_ID = 17;
	public static final int X3_BOMB0013_ID = 18;
	public static final int X3_BOMB0014_ID = 19;
	public static final int X3_BOMB0015_ID = 20;
	public static final int X3_BOMB0016_ID = 21;
	public static final int X3_BOMB0017_ID = 22;
	public static final int X3_BOMB0018_ID = 23;
	public static final int X3_BOMB0019_ID = 24;
	public static final int X3_BOMB0020_ID = 25;
	public static final int X3_BOMB0021_ID = 26;
	public static final int X3_BOMB0022_ID = 27;
	public static final int X3_BOMB0023_ID = 28;
	public static final int X3_BOMB0024_ID = 29;
	public static final int X3_BOMB0025_ID = 30;
	public static final int X3_BOMB0026_ID = 31;
	public static final int X3_BOMB0027_ID = 32;
	/**
	 * From here each X4 block has 25 frames; BOOM starts at 33, so frame n has ID 32 + n and frame
	 * 25 is 57.
	 */
	public static final int X4_BOMB_BOOM0001_ID = 33;
	public static final int X4_BOMB_BOOM0002_ID = 34;
	public static final int X4_BOMB_BOOM0003_ID = 35;
	public static final int X4_BOMB_BOOM0004_ID = 36;
	public static final int X4_BOMB_BOOM0005_ID = 37;
	public static final int X4_BOMB_BOOM0006_ID = 38;
	public static final int X4_BOMB_BOOM0007_ID = 39;
	public static final int X4_BOMB_BOOM0008_ID = 40;
	public static final int X4_BOMB_BOOM0009_ID = 41;
	public static final int X4_BOMB_BOOM0010_ID = 42;
	public static final int X4_BOMB_BOOM0011_ID = 43;
	public static final int X4_BOMB_BOOM0012_ID = 44;
	public static final int X4_BOMB_BOOM0013_ID = 45;
	public static final int X4_BOMB_BOOM0014_ID = 46;
	public static final int X4_BOMB_BOOM0015_ID = 47;
	public static final int X4_BOMB_BOOM0016_ID = 48;
	public static final int X4_BOMB_BOOM0017_ID = 49;
	public static final int X4_BOMB_BOOM0018_ID = 50;
	public static final int X4_BOMB_BOOM0019_ID = 51;
	public static final int X4_BOMB_BOOM0020_ID = 52;
	public static final int X4_BOMB_BOOM0021_ID = 53;
	public static final int X4_BOMB_BOOM0022_ID = 54;
	public static final int X4_BOMB_BOOM0023_ID = 55;
	public static final int X4_BOMB_BOOM0024_ID = 56;
	public static final int X4_BOMB_BOOM0025_ID = 57;
	/**
	 * COLUMN follows BOOM at 58, giving ID 57 + n for frame n; frame 25 lands on 82.
	 */
	public static final int X4_BOMB_COLUMN0001_ID = 58;
	public static final int X4_BOMB_COLUMN0002_ID = 59;
	public static final int X4_BOMB_COLUMN0003_ID = 60;
	public static final int X4_BOMB_COLUMN0004_ID = 61;
	public static final int X4_BOMB_COLUMN0005_ID = 62;
	public static final int X4_BOMB_COLUMN0006_ID = 63;
	public static final int X4_BOMB_COLUMN0007_ID = 64;
	public static final int X4_BOMB_COLUMN0008_ID = 65;
	public static final int X4_BOMB_COLUMN0009_ID = 66;
	public static final int X4_BOMB_COLUMN0010_ID = 67;
	public static final int X4_BOMB_COLUMN0011_ID = 68;
	public static final int X4_BOMB_COLUMN0012_ID = 69;
	public static final int X4_BOMB_COLUMN0013_ID = 70;
	public static final int X4_BOMB_COLUMN0014_ID = 71;
	public static final int X4_BOMB_COLUMN0015_ID = 72;
	public static final int X4_BOMB_COLUMN0016_ID = 73;
	public static final int X4_BOMB_COLUMN0017_ID = 74;
	public static final int X4_BOMB_COLUMN0018_ID = 75;
	public static final int X4_BOMB_COLUMN0019_ID = 76;
	public static final int X4_BOMB_COLUMN0020_ID = 77;
	public static final int X4_BOMB_COLUMN0021_ID = 78;
	public static final int X4_BOMB_COLUMN0022_ID = 79;
	public static final int X4_BOMB_COLUMN0023_ID = 80;
	public static final int X4_BOMB_COLUMN0024_ID = 81;
	public static final int X4_BOMB_COLUMN0025_ID = 82;
	/**
	 * ROW is the last block, with ID 82 + n for frame n, so its frame 25 is 107, the highest ID in
	 * the sheet and one less than the 108 frames counted in all.
	 */
	public static final int X4_BOMB_ROW0001_ID = 83;
	public static final int X4_BOMB_ROW0002_ID = 84;
	public static final int X4_BOMB_ROW0003_ID = 85;
	public static final int X4_BOMB_ROW0004_ID = 86;
	public static final int X4_BOMB_ROW0005_ID = 87;
	public static final int X4_BOMB_ROW0006_ID = 88;
	public static final int X4_BOMB_ROW0007_ID = 89;
	public static final int X4_BOMB_ROW0008_ID = 90;
	public static final int X4_BOMB_ROW0009_ID = 91;
	public static final int X4_BOMB_ROW0010_ID = 92;
	public static final int X4_BOMB_ROW0011_ID = 93;
	public static final int X4_BOMB_ROW0012_ID = 94;
	public static final int X4_BOMB_ROW0013_ID = 95;
	public static final int X4_BOMB_ROW0014_ID = 96;
	public static final int X4_BOMB_ROW0015_ID = 97;
	public static final int X4_BOMB_ROW0016_ID = 98;
	public static final int X4_BOMB_ROW0017_ID = 99;
	public static final int X4_BOMB_ROW0018_ID = 100;
	public static final int X4_BOMB_ROW0019_ID = 101;
	public static final int X4_BOMB_ROW0020_ID = 102;
	public static final int X4_BOMB_ROW0021_ID = 103;
	public static final int X4_BOMB_ROW0022_ID = 104;
	public static final int X4_BOMB_ROW0023_ID = 105;
	public static final int X4_BOMB_ROW0024_ID = 106;
	public static final int X4_BOMB_ROW0025_ID = 107;
}
