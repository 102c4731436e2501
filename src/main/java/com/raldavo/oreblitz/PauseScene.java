/*
 * Builds the pause overlay shown over a running game: a translucent full-screen background, a menu
 * board and three opacity buttons that hand control back to the GamePlayScene passed in. The
 * constructor only caches managers from the activity. loadResources must run before startScene,
 * because startScene reads the background region and the sprite-sheet library that loadResources
 * fills. unloadResources releases those assets and clears touch areas, modifiers and update
 * handlers.
 */
package com.raldavo.oreblitz;

import android.content.res.AssetManager;

import org.andengine.audio.sound.SoundManager;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class PauseScene extends ManagedResourceScene{
	BitmapTexture backgroundTexture;
	TextureRegion mBackgroundTextureRegion;
	private TexturePackTextureRegionLibrary mPauseSpritesheetTexturePackTextureRegionLibrary;
	OreBlitzActivity mContext;
	TextureManager mTextureManager;
	AssetManager mAssetManager;
	VertexBufferObjectManager mVertexBufferObjectManager;
	SoundManager mSoundManager;
	GamePlayScene mGamePlayScene;
	Player mPlayer;
	
	
	public PauseScene(GamePlayScene pGamePlayScene , OreBlitzActivity pContext, Player pPlayer){
		mContext = pContext;
		mTextureManager = mContext.getTextureManager();
		mAssetManager = mContext.getAssets();
		mVertexBufferObjectManager = mContext.getVertexBufferObjectManager();
		mSoundManager = mContext.getSoundManager();
		
		mGamePlayScene = pGamePlayScene;
		mPlayer = pPlayer;
	}
	

		@Override
		public void loadResources() {
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mContext.getTexture("gfx/bg_ingame_opacity.png"));
			final TexturePack pauseTexturePack = mContext.getTexturePack("pause_menu.xml");
			mPauseSpritesheetTexturePackTextureRegionLibrary = pauseTexturePack.getTexturePackTextureRegionLibrary();
			
		}

		@Override
		public void startScene() {
			// With binding on down and move, a button that received the down keeps getting move
			// and up events after the finger leaves it. This lets OpacityButtonSprite see the exit
			// and return to NORMAL.
			this.setTouchAreaBindingOnActionDownEnabled(true);
			this.setTouchAreaBindingOnActionMoveEnabled(true);
			
			Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, mVertexBufferObjectManager);
			attachChild(backgroundSprite);
			
			Sprite boardSprite = new Sprite(50, 200, this.mPauseSpritesheetTexturePackTextureRegionLibrary.get("pause_menu_bg.png"), mVertexBufferObjectManager);
			attachChild(boardSprite);
			// Centers the board horizontally on a 480-wide scene, replacing the 50 passed to the
			// constructor; for example, a 380-wide board lands at x 50.
			boardSprite.setX((480-boardSprite.getWidthScaled())/2);
			   
			// The buttons are stacked at x 120 and y 230, 300 and 380. Each one must be attached
			// to be drawn and registered to receive touches.
			OpacityButtonSprite resumeButtonSprite = new OpacityButtonSprite(120, 230, this.mPauseSpritesheetTexturePackTextureRegionLibrary.get("btn_resume_normal.png"), mVertexBufferObjectManager,
				            new OpacityButtonSprite.OnClickListener() {
							@Override
					            public void onClick(final OpacityButtonSprite pButtonSprite, final float pTouchAreaLocalX,
					                    final float pTouchAreaLocalY) {
					            	OreBlitzActivity.getInstance().playButtonUpSound();
					                mGamePlayScene.resumeGame();
					            }    
				            });
				    attachChild(resumeButtonSprite);
			       registerTouchArea(resumeButtonSprite);
			
		    
		    OpacityButtonSprite newgameButtonSprite = new OpacityButtonSprite(120, 300, this.mPauseSpritesheetTexturePackTextureRegionLibrary.get("btn_newgame_normal.png"), mVertexBufferObjectManager,
				            new OpacityButtonSprite.OnClickListener() {
							@Override
					            public void onClick(final OpacityButtonSprite pButtonSprite, final float pTouchAreaLocalX,
					                    final float pTouchAreaLocalY) {
					            	// Stops every playing sound before the click sound, so nothing
					            	// from the ended game carries into the restart.
					            	mSoundManager.stopAll();
					            	OreBlitzActivity.getInstance().playButtonUpSound();
					                mGamePlayScene.restartGame();
					            	
					            }    
				            });
				    attachChild(newgameButtonSprite);
			       registerTouchArea(newgameButtonSprite);
			    
			    OpacityButtonSprite exitgameButtonSprite = new OpacityButtonSprite(120, 380, this.mPauseSpritesheetTexturePackTextureRegionLibrary.get("btn_exit_normal.png"), mVertexBufferObjectManager,
				            new OpacityButtonSprite.OnClickListener() {
							@Override
					            public void onClick(final OpacityButtonSprite pButtonSprite, final float pTouchAreaLocalX,
					                    final float pTouchAreaLocalY) {
								// Silences all sounds as new game does, here ahead of exitGame.
								mSoundManager.stopAll();
							    OreBlitzActivity.getInstance().playButtonUpSound();
					            mGamePlayScene.exitGame();
					                
					            }    
				            });
				    attachChild(exitgameButtonSprite);
			       registerTouchArea(exitgameButtonSprite);
		}

		
		@Override
		public void unloadResources() {
			// Assets are released under the same names they were requested with in loadResources,
			// with the sprite sheet given by its xml name.
			mContext.dontUseTexture("gfx/bg_ingame_opacity.png");
			mContext.dontUseTexture("pause_menu.xml");
			clearEntityModifiers();
			clearTouchAreas();
			clearUpdateHandlers();
		}

}
