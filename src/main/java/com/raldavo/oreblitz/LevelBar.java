/*
 * Shows a level number on a star badge and an experience percentage over a gauge. setLevel
 * rewrites and recentres the number. setExp writes the percentage text and passes the matching
 * fraction to the clipping entity that holds the gauge sprite.
 */
package com.raldavo.oreblitz;

import java.text.DecimalFormat;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.util.HorizontalAlign;

public class LevelBar extends Entity {

	private Text mExpText;
	private Text mLevelText;
	/**
	 * Keeps one or two decimals: 45.678 prints as "45.68" and 50 prints as "50.0".
	 */
	private DecimalFormat df = new DecimalFormat("##0.0#");
	private ClippingXEntity mExpMask;

	public LevelBar(TexturePackTextureRegionLibrary pMenuComponentSpritesheetTexturePackTextureRegionLibrary) {
		final OreBlitzActivity context = OreBlitzActivity.getInstance();
		
		Sprite barBGSprite = new Sprite(0, 0, pMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("bar_level_background.png"), context.getVertexBufferObjectManager());
		attachChild(barBGSprite);

		mExpMask = new ClippingXEntity(5, 9, 0, 0, 110, 40, 1.0f);
		attachChild(mExpMask);
		
		Sprite expGauge = new Sprite(0, 0, pMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("exp_gauge.png"), context.getVertexBufferObjectManager());
		mExpMask.attachChild(expGauge);
		
		// Background for Star
		Sprite starSprite = new Sprite(-30, -12, pMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("bar_level_star.png"), context.getVertexBufferObjectManager());
		attachChild(starSprite);

		mLevelText = new Text(0, 11, context.getBigBrownFont(), "99", new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
		starSprite.attachChild(mLevelText);
		mLevelText.setScale(0.8f);
		// The width is padded by 1.15 before centring in 48 units; setLevel repeats the same
		// formula.
		mLevelText.setX((48 - mLevelText.getWidthScaled()*1.15f) / 2);

		mExpText = new Text(30, 7, context.getBigBrownFont(), "999.99%", new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
		attachChild(mExpText);
		mExpText.setScale(0.75f);
		mExpText.setX((120 - mExpText.getWidthScaled()) / 2);
				
	}
	
	public void setLevel(int pLevel) {
		mLevelText.setText(String.valueOf(pLevel));
		mLevelText.setX((48 - mLevelText.getWidthScaled()*1.15f) / 2);
	}
	public void setExp(float pExp) {
		mExpText.setText(df.format(pExp)+"%");
		mExpText.setX((130 - mExpText.getWidthScaled()*1.15f) / 2);
		// pExp is a percentage, so 45 gives an x ratio of 0.45.
		mExpMask.setXRatio(pExp/100);
	}

}
