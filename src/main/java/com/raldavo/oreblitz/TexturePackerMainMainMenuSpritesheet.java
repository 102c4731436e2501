/*
 * Numbers the 12 frames of the title menu sheet from 0 to 11 in name order: a logo and eight
 * buttons.
 */
package com.raldavo.oreblitz;

public interface TexturePackerMainMainMenuSpritesheet
{
	//TexturePacker Collection ID
	public static final int APP_NAME_LOGO_ID = 0;
	public static final int BTN_HOW_TO_PLAY_ID = 1;
	public static final int BTN_INVITE_FACEBOOK_ID = 2;
	public static final int BTN_INVITE_TWITTER_ID = 3;
	/**
	 * Where a button has two states, the selected frame is the normal one plus one: logout 4/5,
	 * mute 6/7, sound 10/11.
	 */
	public static final int BTN_LOGOUT_NORMAL_ID = 4;
	public static final int BTN_LOGOUT_SELECTED_ID = 5;
	public static final int BTN_MUTE_NORMAL_ID = 6;
	public static final int BTN_MUTE_SELECTED_ID = 7;
	public static final int BTN_PLAY_FB_ID = 8;
	public static final int BTN_PLAY_MAIN_ID = 9;
	public static final int BTN_SOUND_NORMAL_ID = 10;
	public static final int BTN_SOUND_SELECTED_ID = 11;
}
