/*
 * Numbers the 47 frames of the in-game interface sheet from 0 to 46 in name order. Single images
 * (gauges, borders, start and end captions) are mixed with two hourglass animations stored as
 * unbroken runs. Within a run, a frame is found by its offset from the run's first ID. Inserting
 * any frame shifts every later ID.
 */
package com.raldavo.oreblitz;

public interface TexturePackerInGameUISpritesheet
{
	//TexturePacker Collection ID
	public static final int BONUS_GAUGE_ID = 0;
	public static final int BONUS_GAUGE_BG_ID = 1;
	public static final int GO_ID = 2;
	public static final int HINT_ID = 3;
	/**
	 * HOURGLASS_FX_ID is a single frame, separate from the 8-frame match effect further down.
	 */
	public static final int HOURGLASS_FX_ID = 4;
	/**
	 * Idle frame n has ID 4 + n; its 24 frames span 5 to 28.
	 */
	public static final int HOURGLASS_IDLE0001_ID = 5;
	public static final int HOURGLASS_IDLE0002_ID = 6;
	public static final int HOURGLASS_IDLE0003_ID = 7;
	public static final int HOURGLASS_IDLE0004_ID = 8;
	public static final int HOURGLASS_IDLE0005_ID = 9;
	public static final int HOURGLASS_IDLE0006_ID = 10;
	public static final int HOURGLASS_IDLE0007_ID = 11;
	public static final int HOURGLASS_IDLE0008_ID = 12;
	public static final int HOURGLASS_IDLE0009_ID = 13;
	public static final int HOURGLASS_IDLE0010_ID = 14;
	public static final int HOURGLASS_IDLE0011_ID = 15;
	public static final int HOURGLASS_IDLE0012_ID = 16;
	public static final int HOURGLASS_IDLE0013_ID = 17;
	public static final int HOURGLASS_IDLE0014_ID = 18;
	public static final int HOURGLASS_IDLE0015_ID = 19;
	public static final int HOURGLASS_IDLE0016_ID = 20;
	public static final int HOURGLASS_IDLE0017_ID = 21;
	public static final int HOURGLASS_IDLE0018_ID = 22;
	public static final int HOURGLASS_IDLE0019_ID = 23;
	public static final int HOURGLASS_IDLE0020_ID = 24;
	public static final int HOURGLASS_IDLE0021_ID = 25;
	public static final int HOURGLASS_IDLE0022_ID = 26;
	public static final int HOURGLASS_IDLE0023_ID = 27;
	public static final int HOURGLASS_IDLE0024_ID = 28;
	/**
	 * Match effect frame n has ID 28 + n, eight frames from 29 to 36.
	 */
	public static final int HOURGLASS_MATCH_FX0001_ID = 29;
	public static final int HOURGLASS_MATCH_FX0002_ID = 30;
	public static final int HOURGLASS_MATCH_FX0003_ID = 31;
	public static final int HOURGLASS_MATCH_FX0004_ID = 32;
	public static final int HOURGLASS_MATCH_FX0005_ID = 33;
	public static final int HOURGLASS_MATCH_FX0006_ID = 34;
	public static final int HOURGLASS_MATCH_FX0007_ID = 35;
	public static final int HOURGLASS_MATCH_FX0008_ID = 36;
	public static final int LOCK_ORE_ID = 37;
	/**
	 * The four border pieces run bottom, left, right, top because that is their name order, not
	 * their position around the table.
	 */
	public static final int ORE_TABLE_BORDER_BOTTOM_ID = 38;
	public static final int ORE_TABLE_BORDER_LEFT_ID = 39;
	public static final int ORE_TABLE_BORDER_RIGHT_ID = 40;
	public static final int ORE_TABLE_BORDER_TOP_ID = 41;
	public static final int READY_ID = 42;
	public static final int TIME_GAUGE_ID = 43;
	public static final int TIME_SCORE_BAR_ID = 44;
	public static final int TIME_SCORE_BAR_BORDER_ID = 45;
	/**
	 * TIMEUP_ID comes last, after TIME_SCORE_BAR_BORDER_ID, because the underscore sorts before
	 * the letter U.
	 */
	public static final int TIMEUP_ID = 46;
}
