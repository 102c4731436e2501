/*
 * Shared base for the pre-game menu screens. It loads the menu background and the main-menu sprite
 * sheet, lays out a centred play button and a back button, and leaves readyToPlay, updateTopBar
 * and closeBuyItemDialog to subclasses. loadResources must run before startScene, because
 * startScene builds its sprites from the regions loaded there. While mBlockTouch is set, every
 * scene touch is refused; the back button clears it on its way to the main menu.
 */
package com.raldavo.oreblitz;

import android.content.res.AssetManager;
import android.util.Log;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class StartMenuScene extends ManagedResourceScene {

	AssetManager mAssetManager;
	TextureManager mTextureManager;
	VertexBufferObjectManager mVertexBufferObjectManager;
	private ITextureRegion mBackgroundTextureRegion;
	TextureRegion mLeaderBoardBodyTextureRegion;
	ITexture backgroundTexture;
	Entity mBottomMenu;
    TexturePackTextureRegionLibrary mMenuComponentSpritesheetTexturePackTextureRegionLibrary;
    OreBlitzActivity mContext;
    ForbiddenPowerMenu mForbiddenPowerOneMenu;
	/**
	 * When true, onSceneTouchEvent returns false without passing the event on, so no touch area in
	 * this scene reacts.
	 */
	boolean mBlockTouch = false;
	Entity mDefaultDialog;
	
    public abstract void updateTopBar();
    public abstract void closeBuyItemDialog();
    
	/**
	 * Caches the activity's asset, texture and vertex buffer managers for the sprites built later.
	 */
	public StartMenuScene(OreBlitzActivity context) 
	{
		mContext = context;
		mAssetManager = context.getAssets();
		mTextureManager = mContext.getTextureManager();
		mVertexBufferObjectManager = mContext.getVertexBufferObjectManager();
	}
	
    @Override
    public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent)
    {
    	if (mBlockTouch)
    	{
    		return false;
    	}
    	else
    	{
        	return super.onSceneTouchEvent(pSceneTouchEvent);
    	}
    }

    // =========================================================
	// Main Part
	// =========================================================

    @Override
	public void loadResources() 
	{        
		mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mContext.getTexture("gfx/bg_mainmenu.png"));
		mLeaderBoardBodyTextureRegion = TextureRegionFactory.extractFromTexture(mContext.getTexture("gfx/leaderboard_body_bg.png"));
		
	    // startScene looks up the button images by file name in this sprite sheet library.
	    mMenuComponentSpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("mainmenu.xml").getTexturePackTextureRegionLibrary();
	}

	@Override
	public void startScene() 
	{
		// Binding on down and move keeps later events of a touch going to the area the touch
		// started on, even after the finger slides off it.
		this.setTouchAreaBindingOnActionDownEnabled(true);
		this.setTouchAreaBindingOnActionMoveEnabled(true);
		
		Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, mVertexBufferObjectManager);
		this.attachChild(backgroundSprite);		
		
		// Menu - Main Menu
		mBottomMenu = new Entity(0, 0);
		// Both buttons hang off mBottomMenu, so moving or hiding that entity moves or hides them
		// together.
		this.attachChild(mBottomMenu);
		
		// Play
		OpacityButtonSprite playButton = new OpacityButtonSprite(100, 625,
				mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_play_normal.png"),
				mVertexBufferObjectManager,
				new OpacityButtonSprite.OnClickListener(){

					@Override
					public void onClick(OpacityButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) 
					{
						mContext.playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						
						readyToPlay();
					}
		});
		
		// Centered horizontally on a 480 wide screen
		mBottomMenu.attachChild(playButton);
		// Centred after being attached; e.g. a button 200 wide gets x = (480 - 200) / 2 = 140.
		playButton.setX((480 - playButton.getWidthScaled()) / 2);
		
		this.registerTouchArea(playButton);
		
		// Back button
		OpacityButtonSprite backButton = new OpacityButtonSprite(20, 645,
				mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_back.png"),
				mVertexBufferObjectManager,
				new OpacityButtonSprite.OnClickListener(){

					@Override
					public void onClick(OpacityButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) 
					{
						mContext.playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						
						// Cleared before leaving so the scene does not keep refusing touches if it
						// is shown again.
						mBlockTouch = false;

						// Change to main menu scene
						mContext.changeSceneTo(OreBlitzActivity.Scenes.MAIN_MENU);
					}
		});
		mBottomMenu.attachChild(backButton);
		this.registerTouchArea(backButton);
	}
	
	public abstract void readyToPlay();
	
	@Override
	public void unloadResources() 
	{
        // Released by the same names used to load them in loadResources.
        mContext.dontUseTexture("gfx/bg_mainmenu.png");
        mContext.dontUseTexture("mainmenu.xml");
	}
}
