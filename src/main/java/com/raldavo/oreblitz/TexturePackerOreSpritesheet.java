/*
 * Maps the names of an ore spritesheet's regions to the consecutive int ids 0 through 122, so
 * other code can pick a frame by number instead of by name. The ids follow the alphabetical order
 * of the names. They fall into runs: numbered frames for a match effect, numbered idle loops named
 * X2 to X5, and a block of single ore images. Within a run, frame number n has the run's first id
 * plus n minus one.
 */
package com.raldavo.oreblitz;

/**
 * Every field of an interface is implicitly public, static and final, so the explicit modifiers
 * change nothing. Code reaches the ids by implementing or referencing the interface.
 */
public interface TexturePackerOreSpritesheet {
	/**
	 * Ten match frames, 0001 to 0010, take ids 0 to 9.
	 */
	public static final int NORMAL_MATCH0001_ID = 0;
	public static final int NORMAL_MATCH0002_ID = 1;
	public static final int NORMAL_MATCH0003_ID = 2;
	public static final int NORMAL_MATCH0004_ID = 3;
	public static final int NORMAL_MATCH0005_ID = 4;
	public static final int NORMAL_MATCH0006_ID = 5;
	public static final int NORMAL_MATCH0007_ID = 6;
	public static final int NORMAL_MATCH0008_ID = 7;
	public static final int NORMAL_MATCH0009_ID = 8;
	public static final int NORMAL_MATCH0010_ID = 9;
	/**
	 * Nine single images take ids 10 to 18 in name order, so MULTIPLIER sits between GREEN and
	 * ORANGE. Inserting a new ore name here would shift every later id by one.
	 */
	public static final int ORE_BLUE_ID = 10;
	public static final int ORE_BROWN_ID = 11;
	public static final int ORE_GREEN_ID = 12;
	public static final int ORE_MULTIPLIER_ID = 13;
	public static final int ORE_ORANGE_ID = 14;
	public static final int ORE_PINK_ID = 15;
	public static final int ORE_PURPLE_ID = 16;
	public static final int ORE_RED_ID = 17;
	public static final int ORE_YELLOW_ID = 18;
	/**
	 * Thirty frames take ids 19 to 48; frame 0010, for example, is 19 + 10 - 1 = 28.
	 */
	public static final int X2_IDLE0001_ID = 19;
	public static final int X2_IDLE0002_ID = 20;
	public static final int X2_IDLE0003_ID = 21;
	public static final int X2_IDLE0004_ID = 22;
	public static final int X2_IDLE0005_ID = 23;
	public static final int X2_IDLE0006_ID = 24;
	public static final int X2_IDLE0007_ID = 25;
	public static final int X2_IDLE0008_ID = 26;
	public static final int X2_IDLE0009_ID = 27;
	public static final int X2_IDLE0010_ID = 28;
	public static final int X2_IDLE0011_ID = 29;
	public static final int X2_IDLE0012_ID = 30;
	public static final int X2_IDLE0013_ID = 31;
	public static final int X2_IDLE0014_ID = 32;
	public static final int X2_IDLE0015_ID = 33;
	public static final int X2_IDLE0016_ID = 34;
	public static final int X2_IDLE0017_ID = 35;
	public static final int X2_IDLE0018_ID = 36;
	public static final int X2_IDLE0019_ID = 37;
	public static final int X2_IDLE0020_ID = 38;
	public static final int X2_IDLE0021_ID = 39;
	public static final int X2_IDLE0022_ID = 40;
	public static final int X2_IDLE0023_ID = 41;
	public static final int X2_IDLE0024_ID = 42;
	public static final int X2_IDLE0025_ID = 43;
	public static final int X2_IDLE0026_ID = 44;
	public static final int X2_IDLE0027_ID = 45;
	public static final int X2_IDLE0028_ID = 46;
	public static final int X2_IDLE0029_ID = 47;
	public static final int X2_IDLE0030_ID = 48;
	/**
	 * This run has only twenty frames, ids 49 to 68, while the X2 and X4 runs have thirty. A loop
	 * over frame numbers must use each run's own length.
	 */
	public static final int X3_IDLE0001_ID = 49;
	public static final int X3_IDLE0002_ID = 50;
	public static final int X3_IDLE0003_ID = 51;
	public static final int X3_IDLE0004_ID = 52;
	public static final int X3_IDLE0005_ID = 53;
	public static final int X3_IDLE0006_ID = 54;
	public static final int X3_IDLE0007_ID = 55;
	public static final int X3_IDLE0008_ID = 56;
	public static final int X3_IDLE0009_ID = 57;
	public static final int X3_IDLE0010_ID = 58;
	public static final int X3_IDLE0011_ID = 59;
	public static final int X3_IDLE0012_ID = 60;
	public static final int X3_IDLE0013_ID = 61;
	public static final int X3_IDLE0014_ID = 62;
	public static final int X3_IDLE0015_ID = 63;
	public static final int X3_IDLE0016_ID = 64;
	public static final int X3_IDLE0017_ID = 65;
	public static final int X3_IDLE0018_ID = 66;
	public static final int X3_IDLE0019_ID = 67;
	public static final int X3_IDLE0020_ID = 68;
	/**
	 * Thirty frames take ids 69 to 98; frame 0030 is 69 + 29 = 98.
	 */
	public static final int X4_IDLE0001_ID = 69;
	public static final int X4_IDLE0002_ID = 70;
	public static final int X4_IDLE0003_ID = 71;
	public static final int X4_IDLE0004_ID = 72;
	public static final int X4_IDLE0005_ID = 73;
	public static final int X4_IDLE0006_ID = 74;
	public static final int X4_IDLE0007_ID = 75;
	public static final int X4_IDLE0008_ID = 76;
	public static final int X4_IDLE0009_ID = 77;
	public static final int X4_IDLE0010_ID = 78;
	public static final int X4_IDLE0011_ID = 79;
	public static final int X4_IDLE0012_ID = 80;
	public static final int X4_IDLE0013_ID = 81;
	public static final int X4_IDLE0014_ID = 82;
	public static final int X4_IDLE0015_ID = 83;
	public static final int X4_IDLE0016_ID = 84;
	public static final int X4_IDLE0017_ID = 85;
	public static final int X4_IDLE0018_ID = 86;
	public static final int X4_IDLE0019_ID = 87;
	public static final int X4_IDLE0020_ID = 88;
	public static final int X4_IDLE0021_ID = 89;
	public static final int X4_IDLE0022_ID = 90;
	public static final int X4_IDLE0023_ID = 91;
	public static final int X4_IDLE0024_ID = 92;
	public static final int X4_IDLE0025_ID = 93;
	public static final int X4_IDLE0026_ID = 94;
	public static final int X4_IDLE0027_ID = 95;
	public static final int X4_IDLE0028_ID = 96;
	public static final int X4_IDLE0029_ID = 97;
	public static final int X4_IDLE0030_ID = 98;
	/**
	 * Twenty-four frames take ids 99 to 122, the highest id in the sheet. The X5 bomb frames are
	 * not in this sheet; they are split across the four X5 bomb sheets, each of which numbers its
	 * own ids from zero.
	 */
	public static final int X5_IDLE0001_ID = 99;
	public static final int X5_IDLE0002_ID = 100;
	public static final int X5_IDLE0003_ID = 101;
	public static final int X5_IDLE0004_ID = 102;
	public static final int X5_IDLE0005_ID = 103;
	public static final int X5_IDLE0006_ID = 104;
	public static final int X5_IDLE0007_ID = 105;
	public static final int X5_IDLE0008_ID = 106;
	public static final int X5_IDLE0009_ID = 107;
	public static final int X5_IDLE0010_ID = 108;
	public static final int X5_IDLE0011_ID = 109;
	public static final int X5_IDLE0012_ID = 110;
	public static final int X5_IDLE0013_ID = 111;
	public static final int X5_IDLE0014_ID = 112;
	public static final int X5_IDLE0015_ID = 113;
	public static final int X5_IDLE0016_ID = 114;
	public static final int X5_IDLE0017_ID = 115;
	public static final int X5_IDLE0018_ID = 116;
	public static final int X5_IDLE0019_ID = 117;
	public static final int X5_IDLE0020_ID = 118;
	public static final int X5_IDLE0021_ID = 119;
	public static final int X5_IDLE0022_ID = 120;
	public static final int X5_IDLE0023_ID = 121;
	public static final int X5_IDLE0024_ID = 122;
}
