/*
 * Numbers the 19 frames of the shared menu sheet from 0 to 18 in name order: three buttons with a
 * normal and a selected frame each, one profile picture, and a 12-frame loading animation.
 */
package com.raldavo.oreblitz;

public interface TexturePackerCommonMenuSpritesheet
{
	//TexturePacker Collection ID
	public static final int BTN_CLOSE_NORMAL_ID = 0;
	/**
	 * Each button's selected frame is its normal frame plus one, because "_NORMAL" sorts before
	 * "_SELECTED": close is 0/1, publish 2/3, skip 4/5.
	 */
	public static final int BTN_CLOSE_SELECTED_ID = 1;
	public static final int BTN_PUBLISH_NORMAL_ID = 2;
	public static final int BTN_PUBLISH_SELECTED_ID = 3;
	public static final int BTN_SKIP_NORMAL_ID = 4;
	public static final int BTN_SKIP_SELECTED_ID = 5;
	public static final int FACEBOOK_DEFAULT_PROFILE_PICTURE_ID = 6;
	/**
	 * Loading frame n has ID 6 + n, so frames 1 to 12 cover 7 to 18.
	 */
	public static final int LOADING_MINI_LEADERBOARD0001_ID = 7;
	public static final int LOADING_MINI_LEADERBOARD0002_ID = 8;
	public static final int LOADING_MINI_LEADERBOARD0003_ID = 9;
	public static final int LOADING_MINI_LEADERBOARD0004_ID = 10;
	public static final int LOADING_MINI_LEADERBOARD0005_ID = 11;
	public static final int LOADING_MINI_LEADERBOARD0006_ID = 12;
	public static final int LOADING_MINI_LEADERBOARD0007_ID = 13;
	public static final int LOADING_MINI_LEADERBOARD0008_ID = 14;
	public static final int LOADING_MINI_LEADERBOARD0009_ID = 15;
	public static final int LOADING_MINI_LEADERBOARD0010_ID = 16;
	public static final int LOADING_MINI_LEADERBOARD0011_ID = 17;
	public static final int LOADING_MINI_LEADERBOARD0012_ID = 18;
}
