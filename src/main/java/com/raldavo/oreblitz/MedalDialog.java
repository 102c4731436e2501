/*
 * Overlay scene showing a player name and counts of gold, silver and bronze medals, with a close
 * button. Everything is built in the constructor from the activity singleton's textures and fonts.
 * The close button is registered as a touch area on the owning OnlineMenuScene, not on this scene.
 * So clearAllTouch must be given that scene to remove it. clearAllTextures releases the three
 * texture names taken in the constructor, then unloads whatever is unused.
 */
package com.raldavo.oreblitz;

import android.util.Log;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.debug.Debug;

public class MedalDialog extends SpecialScene {
	
	OreBlitzActivity mContext;
	OnlineMenuScene mOnlineMenuScene;
	/**
	 * Kept as a field so clearAllTouch can unregister this exact button from the owning scene.
	 */
	OpacityButtonSprite mCloseButton;

	public MedalDialog(final OnlineMenuScene pOnlineMenuScene, String name, final int gold, final int silver, final int bronze) {
		mContext = OreBlitzActivity.getInstance();
		
		mOnlineMenuScene = pOnlineMenuScene;
		
		Sprite backgroundSprite = new Sprite(9, 105, TextureRegionFactory.extractFromTexture(mContext.getTexture("gfx/won_weekly_tournament_bg.png")), mContext.getVertexBufferObjectManager());
		attachChild(backgroundSprite);
		
		TexturePackTextureRegionLibrary textureLibrary = mContext.getTexturePack("common_menu.xml").getTexturePackTextureRegionLibrary();
		mCloseButton = new OpacityButtonSprite(431, 160, textureLibrary.get("btn_close_normal.png"), mContext.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() {
            @Override
            public void onClick(final OpacityButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
            	mContext.playButtonUpSound();
            	Log.d("trace", "Clicked Callback2");
            	// The close is not run inside the click callback; it is posted with
            	// runOnUpdateThread, and closeSpecialDialog runs there.
            	mContext.runOnUpdateThread(new Runnable() {
            		@Override
					public void run() {
                    	Debug.d("FillEnergy", "Before closeFillEnergyDialog");
                    	mOnlineMenuScene.closeSpecialDialog();
                    	Debug.d("FillEnergy", "After closeFillEnergyDialog");
            		}
            	});
            }
		});
		attachChild(mCloseButton);
		// Touches reach this button through the owning scene, so it is registered there;
		// clearAllTouch undoes this.
		pOnlineMenuScene.registerTouchArea(mCloseButton);
		
		Text nameText = new Text(0, 205, mContext.getBigBrownFont(), name, new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		// Shortens the name two characters per pass and measures again, until the rendered width
		// is below 450. For example, a name 470 wide loses two characters and is measured again.
		while (nameText.getWidthScaled() >= 450f) {
			nameText.setText(nameText.getText().subSequence(0, nameText.getText().length() - 2));
		}
		attachChild(nameText);
		// Centred only after trimming, so the final width is used; for example, a width of 300
		// gives x 90.
		nameText.setX((480 - nameText.getWidthScaled())/2);
		
		textureLibrary = mContext.getTexturePack("medal_menu.xml").getTexturePackTextureRegionLibrary();
		
		// The medal sprites are drawn at half scale, 150 apart vertically. Each count text sits at
		// x 290, 95 below its medal's y.
		Sprite goldSprite = new Sprite(80, 205, textureLibrary.get("gold_medal_big.png"), mContext.getVertexBufferObjectManager());
    	attachChild(goldSprite);
    	goldSprite.setScale(0.5f);
    	
    	Sprite silverSprite = new Sprite(80, 355, textureLibrary.get("silver_medal_big.png"), mContext.getVertexBufferObjectManager());
    	attachChild(silverSprite);
    	silverSprite.setScale(0.5f);
    	
    	Sprite bronzeSprite = new Sprite(80, 505, textureLibrary.get("bronze_medal_big.png"), mContext.getVertexBufferObjectManager());
    	attachChild(bronzeSprite);
    	bronzeSprite.setScale(0.5f);
    	
    	// Each count is shown as "X " plus the number, for example "X 3" for three gold medals.
    	Text goldText = new Text(290, 300, mContext.getBigBrownFont(), "X " + gold, new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
    	attachChild(goldText);
    	Text silverText = new Text(290, 450, mContext.getBigBrownFont(), "X " + silver, new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
    	attachChild(silverText);
    	Text bronzeText = new Text(290, 600, mContext.getBigBrownFont(), "X " + bronze, new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
    	attachChild(bronzeText);

	}

	@Override
	public void clearAllTouch(Scene pScene) {
		// Removes the close button from whichever scene it was registered on; the caller must pass
		// the OnlineMenuScene used in the constructor.
		pScene.unregisterTouchArea(mCloseButton);
	}

	@Override
	public void clearAllTextures() {
		// Releases the same three names the constructor fetched, then unloads unused textures so
		// they can be freed.
		mContext.dontUseTexture("gfx/won_weekly_tournament_bg.png");
		mContext.dontUseTexture("common_menu.xml");
		mContext.dontUseTexture("medal_menu.xml");
		
		mContext.unloadUnusedTextures();
	}

}
