/*
 * Draws the gold counter: a background bar, a right-aligned formatted amount and a plus button
 * registered on the start menu scene. setGoldText reformats the amount and aligns it again.
 */
package com.raldavo.oreblitz;

import java.text.DecimalFormat;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.util.HorizontalAlign;

public class GoldBar extends Entity {

	/**
	 * Groups digits by thousands, and the final 0 keeps a zero amount as "0": 1234567 gives
	 * "1,234,567".
	 */
	private DecimalFormat df = new DecimalFormat("###,###,###,##0");
	private Text mGoldText;
	
	public GoldBar(final StartMenuScene pStartMenuScene, TexturePackTextureRegionLibrary pMenuComponentSpritesheetTexturePackTextureRegionLibrary) {
		OreBlitzActivity context = OreBlitzActivity.getInstance();
		
		Sprite barBGSprite = new Sprite(0, 0, pMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("bar_gold.png"), 
				context.getVertexBufferObjectManager());
		this.attachChild(barBGSprite);
		
		// 99999999 formats to "99,999,999", ten characters. AndEngine sizes a Text's capacity from
		// its first string, so this placeholder sets how long a later amount can be.
		mGoldText = new Text(0, 18, context.getBigBrownFont(), df.format(99999999),
				new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
		this.attachChild(mGoldText);
		mGoldText.setScale(0.7f);
		// Right-aligns the amount: x = 105 - scaled width * 1.15, so wider text starts further
		// left. A scaled width of 60 gives x = 36.
		mGoldText.setX(105 - mGoldText.getWidthScaled()*1.15f);
		
		
		
		OpacityButtonSprite plusButton = new OpacityButtonSprite(110, 17, pMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_plus_normal.png"), 
				context.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() {
			
			@Override
			public void onClick(OpacityButtonSprite pButtonSprite,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				
				OreBlitzActivity context = OreBlitzActivity.getInstance();
				context.playButtonUpSound();
				// The plus button only plays a sound and shows the unavailable-service message.
				context.showUnavailableService();
				
			}
		});
		
		this.attachChild(plusButton);
		pStartMenuScene.registerTouchArea(plusButton);
	}

	/**
	 * The width changes with the number of digits, so the same alignment is worked out again after
	 * each update.
	 */
	public void setGoldText(int pGold) {
		mGoldText.setText(df.format(pGold));
		mGoldText.setX(105 - mGoldText.getWidthScaled()*1.15f);
	}

}
