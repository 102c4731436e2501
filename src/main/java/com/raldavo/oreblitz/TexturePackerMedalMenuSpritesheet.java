/*
 * Numbers the three large medal frames 0 to 2 in name order, so bronze is 0 and gold is 1, not
 * ranked by medal.
 */
package com.raldavo.oreblitz;

public interface TexturePackerMedalMenuSpritesheet
{
	//TexturePacker Collection ID
	public static final int BRONZE_MEDAL_BIG_ID = 0;
	public static final int GOLD_MEDAL_BIG_ID = 1;
	public static final int SILVER_MEDAL_BIG_ID = 2;
}
