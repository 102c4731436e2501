/*
 * Builds the offline start menu on top of StartMenuScene: a coin bar and level bar fed from the
 * device's OfflinePlayer, a leaderboard panel with that player's level and formatted high score,
 * and a ForbiddenPowerMenu kept hidden until play is chosen. readyToPlay works in two steps. It
 * first swaps the panel for that menu, and on a later call it spends a game through the player and
 * asks the activity to switch to offline gameplay. startScene assigns the objects that
 * updateTopBar, readyToPlay, closeBuyItemDialog and unloadResources use, so it must run first.
 */
package com.raldavo.oreblitz;

import java.text.DecimalFormat;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.util.HorizontalAlign;

public class OfflineMenuScene extends StartMenuScene {
	// ===========================================================
	// Fields
	// ===========================================================
	
	// current offline player of this device
	private OfflinePlayer mOfflinePlayer = null; 
	/**
	 * Created in startScene and refreshed by updateTopBar.
	 */
	private CoinBarOffline mCoinBar;
	private LevelBar mLevelBar;
	
	/**
	 * Set once in startScene from the player's level and high score; updateTopBar does not change
	 * them.
	 */
	private Text mLevelText;
	private Text mHighScoreText;
	
	BitmapTexture leaderBoardBodyTexture;
	
	// ===========================================================
	// Constructors
	// ===========================================================
	
	public OfflineMenuScene(OreBlitzActivity context) {
		super(context);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	
	@Override
	public void loadResources() {
		// Textures left over from the previous scene are released after the base class has loaded
		// what this menu needs.
		super.loadResources();
		// Unload textures that are no longer used
		mContext.unloadUnusedTextures();
	}

	@Override
	public void readyToPlay() {
		// The first call shows the power menu. Only a call made while that menu is visible tries
		// to start a game.
		if(mForbiddenPowerOneMenu.isVisible()) {
			// If startOneGame returns false, nothing changes and the power menu stays open.
			if(mOfflinePlayer.startOneGame()) {
				// Touch is unblocked before the scene change is requested.
				mBlockTouch = false;
	        	mContext.prepareChangeScene(OreBlitzActivity.Scenes.OFFLINE_GAME_PLAY, "gfx/bg_ingame.png", null);
			}
		} else {
			mDefaultDialog.setVisible(false);
			mForbiddenPowerOneMenu.setVisible(true);
			mForbiddenPowerOneMenu.setPosition(6, 100);
		}
	}
	
	@Override
	public void closeBuyItemDialog() {
		mForbiddenPowerOneMenu.setVisible(false);
		// The menu goes back to x 490, where startScene first placed it, so the next readyToPlay
		// has to move it back to (6, 100).
		mForbiddenPowerOneMenu.setX(490);
		mDefaultDialog.setVisible(true);
	}
	
	@Override
    public void startScene() {
		super.startScene();
		
		// Read again on every start, so each visit shows the player the activity currently holds.
		mOfflinePlayer = mContext.getOfflinePlayer();
		
		mCoinBar = new CoinBarOffline(mMenuComponentSpritesheetTexturePackTextureRegionLibrary);
    	this.attachChild(mCoinBar);
    	mCoinBar.setPosition(80, 25);
    	mCoinBar.setCoinText(mOfflinePlayer.getCoin());
    	mLevelBar = new LevelBar(mMenuComponentSpritesheetTexturePackTextureRegionLibrary);
    	this.attachChild(mLevelBar);
    	mLevelBar.setPosition(270, 32);
    	mLevelBar.setLevel(mOfflinePlayer.getLevel());
    	// The player's experience ratio is scaled by 100 before it goes to the level bar.
    	mLevelBar.setExp(mOfflinePlayer.ratioExp()*100);

        // LEADER BOARD PANEL
        mDefaultDialog = new Entity();
        this.attachChild(mDefaultDialog);
        
        Sprite leaderBoardBodySprite = new Sprite(0, 172, mLeaderBoardBodyTextureRegion, mVertexBufferObjectManager);
        mDefaultDialog.attachChild(leaderBoardBodySprite);
        // The sprite is centred across 490 units: a 400-wide sprite gets x = (490 - 400) / 2 = 45.
        leaderBoardBodySprite.setX((490 - leaderBoardBodySprite.getWidthScaled())/2);
        
        Sprite leaderBoardHeadSprite = new Sprite(0, 120, mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("leaderboard_head_bg.png"), mVertexBufferObjectManager);
        mDefaultDialog.attachChild(leaderBoardHeadSprite);
        leaderBoardHeadSprite.setX((490 - leaderBoardHeadSprite.getWidthScaled())/2);
        
        Sprite yourHighScoreTitleSprite = new Sprite(0, 280, mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("your_highscore_label.png"), mVertexBufferObjectManager);
        mDefaultDialog.attachChild(yourHighScoreTitleSprite);
        // The label, the player slot and both texts are centred across 480 units instead, for
        // example (480 - 300) / 2 = 90 for a 300-wide sprite.
        yourHighScoreTitleSprite.setX((480 - yourHighScoreTitleSprite.getWidthScaled())/2);
        
        // OFFLINE PLAYER SLOT
        Sprite slotPlayerOfflineSprite = new Sprite(0, 330 , mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("slot_player_offline.png"), mVertexBufferObjectManager);
        mDefaultDialog.attachChild(slotPlayerOfflineSprite);
        slotPlayerOfflineSprite.setX((480 - slotPlayerOfflineSprite.getWidthScaled())/2);
                
        mLevelText = new Text(0, 352, mContext.getBigBrownFont(), String.valueOf(mOfflinePlayer.getLevel()), new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
        mDefaultDialog.attachChild(mLevelText);
        mLevelText.setScale(0.8f);
        // The width is read after setScale(0.8f), so the centring uses the scaled width.
        mLevelText.setX((480 - mLevelText.getWidthScaled())/2);
        
        // Groups thousands with the default locale's separator, so 1234567 shows as 1,234,567, and
        // 0 still prints as 0.
        DecimalFormat df = new DecimalFormat("###,###,###,##0");
        mHighScoreText = new Text(0, 400, mContext.getBigBrownFont(), df.format(mOfflinePlayer.getHighScore()), new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
        mDefaultDialog.attachChild(mHighScoreText);
        mHighScoreText.setX((480 - mHighScoreText.getWidthScaled())/2);
        
        // FORBIDDEN POWER MENU
        mForbiddenPowerOneMenu = new ForbiddenPowerMenu(this, mOfflinePlayer, mMenuComponentSpritesheetTexturePackTextureRegionLibrary);
        this.attachChild(mForbiddenPowerOneMenu);
        mForbiddenPowerOneMenu.setPosition(6, 100);
        mForbiddenPowerOneMenu.setVisible(false);
        // This setX replaces the x from setPosition but keeps y at 100.
        mForbiddenPowerOneMenu.setX(490);
    }
	
	@Override
	public void unloadResources() {
		// The base class releases its resources first, then this scene releases its own texture
		// use, menu, music, modifiers, touch areas and update handlers.
		super.unloadResources();
		
		//Unused textures
        mContext.dontUseTexture("gfx/leaderboard_body_bg.png");
        
        mForbiddenPowerOneMenu.clearResources();
        mContext.getMusicManager().releaseAll();
        clearEntityModifiers();
        clearTouchAreas();
        clearUpdateHandlers();
	}
	
	@Override
	public void updateTopBar() {
		// Refreshes coins and the experience bar only; the level number on the bar is not updated
		// here.
		mCoinBar.setCoinText(mOfflinePlayer.getCoin());
		mLevelBar.setExp(mOfflinePlayer.ratioExp()*100);
	}
}
