package com.raldavo.oreblitz;

import java.text.DecimalFormat;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.util.HorizontalAlign;

/**
 * The online top bar's coin counter with a plus button, laid out like GoldBar.
 */
public class CoinBar extends Entity {

	private DecimalFormat df = new DecimalFormat("###,###,###,##0");
	private Text mCoinText;

	public CoinBar(final StartMenuScene pStartMenuScene, TexturePackTextureRegionLibrary pMenuComponentSpritesheetTexturePackTextureRegionLibrary) {
		OreBlitzActivity context = OreBlitzActivity.getInstance();

		Sprite barBGSprite = new Sprite(0, 0, pMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("bar_coin.png"), 
				context.getVertexBufferObjectManager());
		this.attachChild(barBGSprite);

		// "99,999,999" fixes the Text's capacity at 10 characters.
		mCoinText = new Text(0, 18, context.getBigBrownFont(), df.format(99999999),
				new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
		this.attachChild(mCoinText);
		mCoinText.setScale(0.7f);
		// Right side anchored near x = 105, left of the plus button at 110.
		mCoinText.setX(105 - mCoinText.getWidthScaled()*1.15f);

		OpacityButtonSprite plusButton = new OpacityButtonSprite(110, 17, pMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_plus_normal.png"), 
				context.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() {

			@Override
			public void onClick(OpacityButtonSprite pButtonSprite,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				OreBlitzActivity context = OreBlitzActivity.getInstance();
				context.playButtonUpSound();
				context.showUnavailableService();

			}
		});

		this.attachChild(plusButton);
		pStartMenuScene.registerTouchArea(plusButton);
	}

	public void setCoinText(int pCoin) {
		mCoinText.setText(df.format(pCoin));
		mCoinText.setX(105 - mCoinText.getWidthScaled()*1.15f);
	}

}
