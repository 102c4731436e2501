/*
 * Shows a tutorial screen. loadResources fetches two background textures and the tutorial menu
 * pack, and startScene places them along with a close button that returns to the main menu.
 * unloadResources releases the same keys. startScene reads the regions set by loadResources, so
 * loadResources must run first.
 */
package com.raldavo.oreblitz;

import android.util.Log;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;

public class TutorialScene extends ManagedResourceScene {
	OreBlitzActivity mContext;
	
	TextureRegion mBackgroundTextureRegion;
	TextureRegion mTutorialTextureRegion;
	TexturePackTextureRegionLibrary mTutorialComponentSpritesheetTexturePackTextureRegionLibrary;
	
	public TutorialScene(OreBlitzActivity pContext) {
		mContext = pContext;
	}
	
	public void loadResources() {
		// Background
		mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mContext.getTexture("gfx/bg_mainmenu.png"));
		mTutorialTextureRegion = TextureRegionFactory.extractFromTexture(mContext.getTexture("gfx/bg_simple_tutorial.png"));
		
		// Interface
		mTutorialComponentSpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("tutorial_menu.xml").getTexturePackTextureRegionLibrary();
	}
	
	public void startScene() {
		// With binding on, a touch that goes down on an area keeps going to that area as the
		// finger moves.
		this.setTouchAreaBindingOnActionDownEnabled(true);
		this.setTouchAreaBindingOnActionMoveEnabled(true);
		
		Sprite backgroundSprite;
		Sprite tutorialSprite;
		
		// Background
		backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, mContext.getVertexBufferObjectManager());
		this.attachChild(backgroundSprite);
		
		tutorialSprite = new Sprite(10, 80, mTutorialTextureRegion, mContext.getVertexBufferObjectManager());
		this.attachChild(tutorialSprite);
		
		OpacityButtonSprite closeButtonSprite;
		
		closeButtonSprite = new OpacityButtonSprite(160, 570, mTutorialComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_close_tutorial_normal.png"), mContext.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() {
			@Override
			public void onClick(
				OpacityButtonSprite pButtonSprite, float pTouchAreaLocalX, 
				float pTouchAreaLocalY) {
				mContext.playButtonUpSound();
				Log.d("trace", "Clicked Callback");
				mContext.changeSceneTo(OreBlitzActivity.Scenes.MAIN_MENU);
			}
		});
		this.attachChild(closeButtonSprite);
		// Registering the touch area is what lets the button receive touches; attaching it only
		// draws it.
		this.registerTouchArea(closeButtonSprite);
		
	}
	
	public void unloadResources() {
		// Background
		mContext.dontUseTexture("gfx/bg_mainmenu.png");
		mContext.dontUseTexture("gfx/bg_simple_tutorial.png");
		
		// Interface
		mContext.dontUseTexture("tutorial_menu.xml");
		
		// Drops the modifiers, touch areas and update handlers registered on this scene, including
		// the close button's touch area.
		this.clearEntityModifiers();
		this.clearTouchAreas();
		this.clearUpdateHandlers();
	}
}
