/*
 * Numbers the 15 frames of the forbidden-power menu sheet from 0 to 14 in name order.
 */
package com.raldavo.oreblitz;

public interface TexturePackerForbiddenPowerMenuSpritesheet
{
	//TexturePacker Collection ID
	public static final int BTN_FORBIDDEN_POWERS_PLUS_NORMAL_ID = 0;
	public static final int BTN_FORBIDDEN_POWERS_PLUS_SELECTED_ID = 1;
	public static final int BTN_I_NORMAL_ID = 2;
	public static final int BTN_I_SELECTED_ID = 3;
	public static final int BTN_PAGE_1_ID = 4;
	/**
	 * Each page button's disabled frame directly follows its enabled one: page 1 is 4/5, page 2 is
	 * 6/7.
	 */
	public static final int BTN_PAGE_1_DISABLED_ID = 5;
	public static final int BTN_PAGE_2_ID = 6;
	public static final int BTN_PAGE_2_DISABLED_ID = 7;
	/**
	 * The five unlock buttons are consecutive, so the button for amount a has ID 7 + a / 10; for
	 * 30 that is 7 + 3 = 10.
	 */
	public static final int BTN_UNLOCK_10_ID = 8;
	public static final int BTN_UNLOCK_20_ID = 9;
	public static final int BTN_UNLOCK_30_ID = 10;
	public static final int BTN_UNLOCK_40_ID = 11;
	public static final int BTN_UNLOCK_50_ID = 12;
	public static final int FOBIDDEN_POWERS_LOCK_ID = 13;
	public static final int FORBIDDEN_AMOUNT_BG_ID = 14;
}
