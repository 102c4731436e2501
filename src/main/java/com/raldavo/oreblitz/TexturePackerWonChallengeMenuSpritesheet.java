/*
 * Gives int ids 0 to 2 to the three regions of the won challenge menu.
 */
package com.raldavo.oreblitz;

public interface TexturePackerWonChallengeMenuSpritesheet {
	public static final int WON_CHALLENGE_FLASH_ID = 0;
	public static final int WON_CHALLENGE_LABEL_ID = 1;
	public static final int WON_CHALLENGE_SLOT_ID = 2;
}
