/*
 * Shows the player's coin count on a bar background, keeping the number's right end near x = 105.
 * The constructor lays out the background and a Text sized by a placeholder, and setCoinText
 * reformats the count and re-anchors it after each change.
 */
package com.raldavo.oreblitz;

import java.text.DecimalFormat;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.util.HorizontalAlign;

/**
 * The offline top bar's coin counter, laid out like GoldBar: CoinBar adds the plus button.
 */
public class CoinBarOffline extends Entity {

	/**
	 * Groups digits in threes, e.g. 1234 as "1,234" and 0 as "0".
	 */
	private DecimalFormat df = new DecimalFormat("###,###,###,##0");
	private Text mCoinText;

	public CoinBarOffline(TexturePackTextureRegionLibrary pMenuComponentSpritesheetTexturePackTextureRegionLibrary) {
		OreBlitzActivity context = OreBlitzActivity.getInstance();

		Sprite barBGSprite = new Sprite(0, 0, pMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("bar_coin.png"), 
				context.getVertexBufferObjectManager());
		this.attachChild(barBGSprite);

		// "99,999,999" fixes the Text's capacity at 10 characters.
		mCoinText = new Text(0, 18, context.getBigBrownFont(), df.format(99999999),
				new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
		this.attachChild(mCoinText);
		mCoinText.setScale(0.7f);
		mCoinText.setX(105 - mCoinText.getWidthScaled()*1.15f);
	}

	public void setCoinText(int pCoin) {
		mCoinText.setText(df.format(pCoin));
		// Recomputed after each setText because the width changes with the digit count, e.g. a
		// scaled width of 40 gives x = 105 - 46 = 59.
		mCoinText.setX(105 - mCoinText.getWidthScaled()*1.15f);
	}

}
