/*
 * Gives int ids 0 to 7 to the tutorial menu regions in alphabetical order: normal and selected
 * images for two buttons, then four single images.
 */
package com.raldavo.oreblitz;

public interface TexturePackerTutorialMenuSpritesheet {
	public static final int BTN_CLOSE_TUTORIAL_NORMAL_ID = 0;
	public static final int BTN_CLOSE_TUTORIAL_SELECTED_ID = 1;
	public static final int BTN_NEXT_NORMAL_ID = 2;
	public static final int BTN_NEXT_SELECTED_ID = 3;
	public static final int GLASS_BASIC_TUTORIAL_ID = 4;
	public static final int HAND_ID = 5;
	public static final int SCORE_LABEL_ID = 6;
	public static final int TAP_LABEL_ID = 7;
}
