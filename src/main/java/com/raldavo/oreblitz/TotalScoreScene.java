/*
 * Plays an end-of-round results sequence: a score board pops in, the earned score is shown, and
 * that score is then counted down into experience points and coins until it reaches zero, with a
 * level-bar and coin-tab update on each step. Each stage is chained to the next through AndEngine
 * modifier listeners, and mState records which stage is running so that the skip and publish
 * buttons and screen taps know what to do. The show begins on the second frame drawn. It pauses on
 * a new highscore and on each level-up so the player can skip or post to a feed dialog, and once
 * the score is used up it moves to the challenge-won scene or a start menu.
 */
package com.raldavo.oreblitz;

import android.opengl.GLES20;
import android.os.Bundle;

import com.raldavo.oreblitz.OreBlitzActivity.Scenes;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Vector;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.util.GLState;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;

/**
 * Resources are created in loadResources and released in unloadResources, while startScene builds
 * the entities that start hidden. The score, exp, level and coin counters are working copies
 * seeded from the progress info, which itself is only read.
 */
public class TotalScoreScene extends ManagedResourceScene {
    private PlayerProgressInfo mPlayerProgressInfo = null;
    private OreBlitzActivity mContext = null;
    
    /**
     * Remaining score still to be converted; it falls by up to 3000 on each countdown step and
     * ends at zero.
     */
    private long mScoreCount = 0;
    private int mExpCount = 0;
    private int mLevelCount = 0;
    private int mCoinCount = 0;
    
    /**
     * Stages of the show. Only INIT, PRE_READY, SHOW_HIGHSCORE, SHOW_LEVEL_UP and ANIMATING_EXP
     * are tested; the rest only record progress.
     */
    enum ShowStates {
        INIT,
        PRE_READY,
        READY,
        ANIMATING_BG,
        SHOW_YOURSCORE,
        SHOW_HIGHSCORE,
        ANIMATING_TO_EXP,
        SHOW_EXP,
        ANIMATING_EXP,
        ANIMATING_LEVEL_UP,
        SHOW_LEVEL_UP,
    }

    private ShowStates mState = ShowStates.INIT;
    private Font mGiantBrownFont;

    private TextureRegion mBackgroundTextureRegion;
    
    // Resources
    private TexturePackTextureRegionLibrary mTotalScoreSpritesheetTexturePackTextureRegionLibrary;
    private TexturePackTextureRegionLibrary mCommonSpritesheetTexturePackTextureRegionLibrary;
    private TexturePackTextureRegionLibrary mMenuComponentSpritesheetTexturePackTextureRegionLibrary;
    
    // UI Elements
    private Sprite mLevelUpLabel;
    private Sprite mNewHighscoreLabel;
    private Sprite mYourScoreLabel;
    private Text mScoreEarnedText;
    private Text mBonusScoreText;
    
    private Sprite mCoinBar;
    private Text mCoinText;
    private LevelBar mLevelBar;
    
    private OpacityButtonSprite mSkipButton;
    private OpacityButtonSprite mPublishButton;
    
    private NonTiledAnimatedSprite mStarFx;
    private NonTiledAnimatedSprite mCoinFx;
    
    private Text mTapToSkipText;
    
    // Sound
    private Sound mGetHighScoreSound;
    private Sound mExpSound;
    private Sound mLevelUpSound;
    
    /**
     * Groups thousands with commas and always prints at least one digit, so 1234567 becomes
     * "1,234,567" and 0 becomes "0".
     */
    private DecimalFormat df = new DecimalFormat("###,###,###,##0");

	public TotalScoreScene(PlayerProgressInfo pPlayerProgressInfo, OreBlitzActivity pContext) {
		mPlayerProgressInfo = pPlayerProgressInfo;
		mContext = pContext;
		
		// The scene starts from the score after bonus and from the player's coin, exp and level
		// before this round, and it steps these values forward itself.
		mScoreCount = mPlayerProgressInfo.scoreEarned;
		mCoinCount = mPlayerProgressInfo.initialCoin;
		mExpCount = mPlayerProgressInfo.initialExp;
		mLevelCount = mPlayerProgressInfo.initialLevel;
	}

	@Override
	public void loadResources() {
		// Relative asset folder used by the font call below; the sound base path is set separately
		// for audio.
		FontFactory.setAssetBasePath("font/");
		
		// The font gets its own 256x256 bilinear atlas, which is released again by the font unload
		// in unloadResources.
		final ITexture brownFontTexture = new BitmapTextureAtlas(mContext.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		mGiantBrownFont = FontFactory.createFromAsset(mContext.getFontManager(), brownFontTexture, mContext.getAssets(), "Adonais.ttf", 40, true, new Color(0.376470588f, 0.219607843f, 0.074509804f, 1.0f).getARGBPackedInt());
		mGiantBrownFont.load();
	
		// The keys passed to getTexture and getTexturePack here must match the ones given to
		// dontUseTexture in unloadResources, or the textures are never released.
		mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mContext.getTexture("gfx/bg_ingame_opacity.png"));
		
		// Resources
        mTotalScoreSpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("your_score_menu.xml").getTexturePackTextureRegionLibrary();
        mCommonSpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("common_menu.xml").getTexturePackTextureRegionLibrary();
        mMenuComponentSpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("mainmenu.xml").getTexturePackTextureRegionLibrary();

        // Audio
        SoundFactory.setAssetBasePath("mfx/");
        // An IOException is only logged and not rethrown, so any sound not loaded stays null while
        // the scene carries on loading.
        try {
        	mGetHighScoreSound = SoundFactory.createSoundFromAsset(mContext.getSoundManager(), mContext, "get_highscore.mp3");
        	mExpSound = SoundFactory.createSoundFromAsset(mContext.getSoundManager(), mContext, "get_exp.mp3");
        	mLevelUpSound = SoundFactory.createSoundFromAsset(mContext.getSoundManager(), mContext, "get_level_up.mp3");
        } catch (IOException e) {
                Debug.e(e);
        }
        
		// Runs after this scene's textures are requested, so those are not treated as unused.
		mContext.unloadUnusedTextures();
	}

	@Override
	public void startScene() {
		// With binding on, a press that starts on a button keeps sending its move and up events to
		// that button even after the finger leaves it.
		this.setTouchAreaBindingOnActionDownEnabled(true);
		this.setTouchAreaBindingOnActionMoveEnabled(true);

		// Background
        final Sprite background = new Sprite(0, 0, mBackgroundTextureRegion, mContext.getVertexBufferObjectManager());
        attachChild(background);
        
        // SkipButton
        mSkipButton = new OpacityButtonSprite(60, 440, mCommonSpritesheetTexturePackTextureRegionLibrary.get("btn_skip_normal.png"), mContext.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() {
			@Override
			public void onClick(OpacityButtonSprite pButtonSprite,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Minor response
				OreBlitzActivity.getInstance().playButtonUpSound();
				skipBtnClicked();
				
			}
		});
        // Both buttons are attached and registered as touch areas now but stay hidden until a
        // stage that waits for the player shows them.
        attachChild(mSkipButton);
        registerTouchArea(mSkipButton);
        
        mSkipButton.setVisible(false);

        // Publish Button
        mPublishButton = new OpacityButtonSprite(267, 440, mCommonSpritesheetTexturePackTextureRegionLibrary.get("btn_publish_normal.png"), mContext.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() {
			@Override
			public void onClick(OpacityButtonSprite pButtonSprite,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Minor response
				OreBlitzActivity.getInstance().playButtonUpSound();
				publishBtnClicked();
				
			}
		});
        attachChild(mPublishButton);
        registerTouchArea(mPublishButton);
        
        mPublishButton.setVisible(false);
        
        // LevelBar
        mLevelBar = new LevelBar(mMenuComponentSpritesheetTexturePackTextureRegionLibrary);
        attachChild(mLevelBar);
        // Seeded with the starting level and exp so the bar begins from the old progress when it
        // slides in.
        mLevelBar.setLevel(mLevelCount);
        mLevelBar.setExp(Player.percentExpForExpLevel(mExpCount, mLevelCount));
        mLevelBar.setVisible(false);
        
        // CoinTab
        mCoinBar = new Sprite(70, 270, mTotalScoreSpritesheetTexturePackTextureRegionLibrary.get("coin_increase_tab.png"), mContext.getVertexBufferObjectManager());
        attachChild(mCoinBar);
        mCoinBar.setVisible(false);
        
        // The string "999,999,999" is passed at creation only to size the text buffer; Text keeps
        // the length of its first string as its character limit, so later coin values up to eleven
        // characters fit.
        mCoinText = new Text(300, 270, mContext.getMediumBrownFont(), df.format(999999999L), new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
        attachChild(mCoinText);
        mCoinText.setText(df.format(mPlayerProgressInfo.initialCoin));
        mCoinText.setVisible(false);
        // The coin amount is right-aligned to x = 345; a text 60 wide is placed at x = 285.
        mCoinText.setX((345 - mCoinText.getWidthScaled()));
        
        // Tap to Skip
        mTapToSkipText = new Text(150, 650, mContext.getBigWhiteFont(), "Tap to skip...", new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
        attachChild(mTapToSkipText);
        mTapToSkipText.setVisible(false);
	}

	/**
	 * The first draw moves INIT to PRE_READY and the second moves it to READY and starts the show,
	 * so startTheShow runs once, after the scene has been drawn twice.
	 */
	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		super.onManagedDraw(pGLState, pCamera);
		
		if (mState == ShowStates.INIT) {
			mState = ShowStates.PRE_READY;
		} else 
		if (mState == ShowStates.PRE_READY) {
			mState = ShowStates.READY;
			
			this.startTheShow();
		}
	}
	
	/**
	 * The score board scales from 0.5 to 1.2 in 0.336 s and then back to 1 in 0.168 s, 0.504 s in
	 * all, which matches the fade-in. The fade's finish listener then calls showYourScore.
	 */
	void startTheShow() {
		// Attach the score board
		Sprite scoreBoard = new Sprite(8, 200, mTotalScoreSpritesheetTexturePackTextureRegionLibrary.get("score_board.png"), mContext.getVertexBufferObjectManager());
		attachChild(scoreBoard);
		
		// Alpha blending is needed for the alpha fade to show; the same blend setup comes before
		// each fade in this scene.
		scoreBoard.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scoreBoard.setAlpha(0f);
		// Both scale steps pivot on x = 240 and on the board's vertical centre, so it grows and
		// shrinks about its middle rather than its corner.
		scoreBoard.registerEntityModifier(new SequenceEntityModifier(new ScaleAtModifier(0.336f, 0.5f, 1.2f, 240, 200 + scoreBoard.getHeight() / 2), new ScaleAtModifier(0.168f, 1.2f, 1, 240, 200 + scoreBoard.getHeight() / 2)));
		// The pivot and starting scale are also set right away so the first frame, drawn before
		// the modifier runs, already matches it.
		scoreBoard.setScaleCenterX(240);
		scoreBoard.setScaleCenterY(200 + scoreBoard.getHeight() / 2);
		scoreBoard.setScale(0.5f);
		scoreBoard.registerEntityModifier(new FadeInModifier(0.504f, new IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				showYourScore();
			}
		}));
		
		mState = ShowStates.ANIMATING_BG;
	}
	
	/**
	 * A new highscore shows its label and buttons and then waits for skip or publish. Otherwise
	 * the plain label appears and a 2 s DelayModifier on the scene calls showExp on its own.
	 */
	void showYourScore() {

		
		// Attach Label as YOUR SCORE or NEW HIGHSCORE
		if (mPlayerProgressInfo.gotHighscore) {
			mNewHighscoreLabel = new Sprite(4, 110, mTotalScoreSpritesheetTexturePackTextureRegionLibrary.get("new_highscore_label.png"), mContext.getVertexBufferObjectManager());
			attachChild(mNewHighscoreLabel);
			mSkipButton.setVisible(true);
			mPublishButton.setVisible(true);
			mState = ShowStates.SHOW_HIGHSCORE;
			
			// Sound
			mGetHighScoreSound.play();
		} else {
			mYourScoreLabel = new Sprite(21, 110, mTotalScoreSpritesheetTexturePackTextureRegionLibrary.get("your_score_label.png"), mContext.getVertexBufferObjectManager());
			attachChild(mYourScoreLabel);
			
			mSkipButton.setVisible(false);
			mPublishButton.setVisible(false);
			
			this.registerEntityModifier(new DelayModifier(2, new IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					
				}
	
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					showExp();
				}
			}));
			mState = ShowStates.SHOW_YOURSCORE;
		}
		
		// Bonus
		mBonusScoreText = new Text(20, 270, mContext.getMediumBrownFont(), df.format(mPlayerProgressInfo.pureScore) + " + Bonus " + mPlayerProgressInfo.initialLevel + "%", new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		attachChild(mBonusScoreText);
		// Centres the text within the board, which spans x 8 to 470; a width of 200 gives x = 8 +
		// 262 / 2 = 139.
		mBonusScoreText.setX(8 + (462 - mBonusScoreText.getWidthScaled()) / 2);
		
		// Your Score
		mScoreEarnedText = new Text(20, 320, mGiantBrownFont, df.format(mPlayerProgressInfo.scoreEarned), new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		attachChild(mScoreEarnedText);
		mScoreEarnedText.setX(8 + (462 - mScoreEarnedText.getWidthScaled()) / 2);
	}
	
	/**
	 * Can be reached from the 2 s delay, the skip button or a completed feed post. It drops the
	 * bonus line, fades out whichever label was shown, and slides the level bar and coin tab into
	 * place.
	 */
	void showExp() {
		detachChild(mBonusScoreText);
		mBonusScoreText = null;

		// Move score stuff up
		mScoreEarnedText.registerEntityModifier(new MoveByModifier(0.5f, 0, -30));
		
		// Transit YOUR_SCORE/HIGHSCORE label
		if (mPlayerProgressInfo.gotHighscore) {
			// The label is only hidden once its 0.21 s fade ends and stays attached, so it is
			// never added twice.
			mNewHighscoreLabel.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			mNewHighscoreLabel.registerEntityModifier(new FadeOutModifier(0.21f, new IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					pItem.setVisible(false);
				}
			}));
		} else {
			mYourScoreLabel.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			mYourScoreLabel.registerEntityModifier(new FadeOutModifier(0.21f, new IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					pItem.setVisible(false);
				}
			}));
		}

		// LevelBar slide
		mLevelBar.setVisible(true);
		// The level bar rises 115 from y = 300 and stops at y = 185, while the coin tab drops 115
		// from y = 270 to y = 385.
		mLevelBar.setPosition(190, 300);
		mLevelBar.registerEntityModifier(new MoveByModifier(0.462f, 0, -115));

		// CoinBar slide
		mCoinBar.setVisible(true);
		mCoinBar.registerEntityModifier(new MoveByModifier(0.462f, 0, 115));
		
		mCoinText.setVisible(true);
		// The coin text moves 128 down, from 270 to 398, and its finish listener begins the
		// countdown through animateExp.
		mCoinText.registerEntityModifier(new MoveByModifier(0.462f, 0, 128, new IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				animateExp();
			}
       }));
		// The move only changes y, so setting x here keeps the right alignment at 345.
		mCoinText.setX(345 - mCoinText.getWidthScaled());

		mState = ShowStates.ANIMATING_TO_EXP;
		
		// Hide publish/skip button
		mSkipButton.setVisible(false);
		mPublishButton.setVisible(false);
	}
	
	/**
	 * Starts (or, after a level-up, restarts) the countdown: it attaches fresh star and coin
	 * effect sprites with 19 frames each, sets ANIMATING_EXP so that taps can fast-forward, and
	 * schedules the first step 0.1 s later.
	 */
	void animateExp() {
		// Show star + anim
		Vector<TextureRegion> textureRegions = Utils.TextureRegionsForAnimation("fx_star", 1, 19, mTotalScoreSpritesheetTexturePackTextureRegionLibrary);
		mStarFx = new NonTiledAnimatedSprite(175, 200, -1, textureRegions, mContext.getVertexBufferObjectManager());
		attachChild(mStarFx);
		mStarFx.animate();

		// Coin fx
		textureRegions = Utils.TextureRegionsForAnimation("coin_increase_fx", 1, 19, mTotalScoreSpritesheetTexturePackTextureRegionLibrary);
		mCoinFx = new NonTiledAnimatedSprite(123, 328, -1, textureRegions, mContext.getVertexBufferObjectManager());
		attachChild(mCoinFx);
		mCoinFx.animate();
		
		mSkipButton.setVisible(false);
		mPublishButton.setVisible(false);
		
		// Screen taps fast-forward only in this state; see onSceneTouchEvent.
		mState = ShowStates.ANIMATING_EXP;
		
		mTapToSkipText.setVisible(true);

		// Effect of exp gained/coin increased
		this.registerEntityModifier(new DelayModifier(0.1f, new IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				animatingExp();
			}
		}));
	}

	/**
	 * Redraws all counters after a step and keeps the score centred on the board and the coins
	 * right-aligned at 345.
	 */
	void updateUI() {
        mLevelBar.setExp(Player.percentExpForExpLevel(mExpCount, mLevelCount));
        mLevelBar.setLevel(mLevelCount);
        
        mScoreEarnedText.setText(df.format(mScoreCount));
        mScoreEarnedText.setX(8 + (462 - mScoreEarnedText.getWidthScaled()) / 2);

        mCoinText.setText(df.format(mCoinCount));
        mCoinText.setX(345 - mCoinText.getWidthScaled());
        
	}

	/**
	 * Each call is one step of the countdown, rescheduled every 0.1 s through a DelayModifier
	 * until the score is zero or a level-up happens.
	 */
	void animatingExp() {
		if (mScoreCount > 0) {
			// The coins added depend on the remaining score: over 2000 gives 3, over 1000 gives 2,
			// anything above 0 gives 1. Starting from 5000, the first step gives 3 coins and
			// leaves 2000, the second gives 2 coins and leaves 0, so the total is 2 exp and 5
			// coins.
			if (mScoreCount > 2000) {
				mCoinCount += 3;
			} else if (mScoreCount > 1000) {
				mCoinCount += 2;
			} else {
				mCoinCount += 1;
			}
			
			// Each step consumes up to 3000 score and grants exactly one exp.
			mScoreCount = Math.max(mScoreCount - 3000, 0);
			mExpCount++;
			
			mExpSound.play();
			
			boolean levelUp = false;
			
			// Reaching the exp threshold either raises the level and resets exp to 0, or, at the
			// top level, holds exp one below the threshold so the level can never go past the
			// maximum.
			if (mExpCount >= Player.expForLevel(mLevelCount)) {
				if (mLevelCount == Player.getMaxLevel()) {
					mExpCount = Player.expForLevel(mLevelCount) - 1;
				} else {
					mLevelCount++;
					mExpCount = 0;
					levelUp = true;
				}
			}
			
	        updateUI();
	        
	        // On a level-up the chain stops, the effect sprites are removed, and showLevelUp takes
	        // over; skip or publish later restarts it through animateExp.
	        if (levelUp) {
	        	detachChild(mStarFx);
	        	detachChild(mCoinFx);
	        	mStarFx = null;
	        	mCoinFx = null;
	        	
	        	mTapToSkipText.setVisible(false);
	        	
	        	showLevelUp();
	        } else {
				this.registerEntityModifier(new DelayModifier(0.1f, new IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						
					}
		
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						animatingExp();
					}
				}));
	        }
		} else {
			// With the score used up, the next scene is chosen in this order: challenge won first,
			// then online, then offline menu. The change is posted to the update thread.
			mState = ShowStates.SHOW_EXP;
			if (mPlayerProgressInfo.wonChallenge) {
		    	this.mContext.runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						mContext.changeSceneTo(Scenes.WON_CHALLENGE, mPlayerProgressInfo);
					}
				});
			} else if (mPlayerProgressInfo.isOnline) {
		    	this.mContext.runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
				    	mContext.prepareChangeScene(Scenes.ONLINE_START_MENU, "gfx/bg_mainmenu.png", null);
					}
				});
			} else {
		    	this.mContext.runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
				    	mContext.prepareChangeScene(Scenes.OFFLINE_START_MENU, "gfx/bg_mainmenu.png", null);
					}
				});
			}
		}

	}
	
	/**
	 * The label slides 140 up in 0.21 s while fading in over 0.42 s; once the fade ends, the
	 * buttons are shown through waitShareLevelUp.
	 */
	void showLevelUp() {
		// Label
		mLevelUpLabel = new Sprite(38, 220, mTotalScoreSpritesheetTexturePackTextureRegionLibrary.get("level_up_label.png"), mContext.getVertexBufferObjectManager());
		attachChild(mLevelUpLabel);
		mLevelUpLabel.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mLevelUpLabel.registerEntityModifier(new MoveByModifier(0.21f, 0, -140));
		mLevelUpLabel.registerEntityModifier(new FadeInModifier(0.42f, new IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				waitShareLevelUp();
			}
		}));
		
		mState = ShowStates.ANIMATING_LEVEL_UP;

		// LevelUp Sound
		mLevelUpSound.play();
	}

   /**
    * Leaves the scene waiting in SHOW_LEVEL_UP until skip or a completed publish resumes it.
    */
   void waitShareLevelUp() {
	   	mSkipButton.setVisible(true);
		mPublishButton.setVisible(true);
		mState = ShowStates.SHOW_LEVEL_UP;
   }
		

	
	/**
	 * Does something only in the two waiting states; a highscore moves on to showExp, and a
	 * level-up removes its label and resumes the countdown.
	 */
	void skipBtnClicked() {
		if (mState == ShowStates.SHOW_HIGHSCORE) {
			showExp();
		} else if (mState == ShowStates.SHOW_LEVEL_UP) {
			detachChild(mLevelUpLabel);
			mLevelUpLabel = null;
			
			animateExp();
		}
	}
	
	/**
	 * Builds a feed dialog on the UI thread. Its completion callback resumes the show only when a
	 * post id comes back, so a cancelled or failed post leaves the scene waiting on its buttons.
	 */
	void publishBtnClicked() {
        if (mContext.hasFacebook()) {
 		   mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString("name", "Ore Blitz");
				params.putString("link", "https://game-page.example/");
				
				// The caption and picture follow the waiting state. While waiting on a highscore,
				// no countdown has run yet, so mScoreCount still equals the earned score.
				if (mState == ShowStates.SHOW_HIGHSCORE) {
					
					params.putString("caption", "I has a new highscore");
					params.putString("description", "My highscore is now: " + mScoreCount);
					// The query value is a random integer from 0 to 99.
					params.putString("picture", "https://wallpost-images.example/images/wallpost_NewHighScore.png?nocache=" + (int)(Math.random()*100));
				} else if (mState == ShowStates.SHOW_LEVEL_UP){
					params.putString("caption", "I reach a new level");
					params.putString("description", "My level is now: " + mLevelCount);
					params.putString("picture", "https://wallpost-images.example/images/wallpost_LV.png?nocache=" + (int)(Math.random()*100));
				}
	
	            WebDialog feedDialog = (
	                new WebDialog.FeedDialogBuilder(mContext,
	                    Session.getActiveSession(),
	                    params))
	                    .setOnCompleteListener(new OnCompleteListener() {

	                        @Override
	                        public void onComplete(Bundle values,
	                            FacebookException error) {
	                            if (error == null && values != null) {
	                                // When the story is posted, continue the show
	                                final String postId = values.getString("post_id");
	                                if (postId != null) {
	                                	// The show goes on on the update thread, not on this UI thread.
	                                	mContext.runOnUpdateThread(new Runnable() {
	                                		@Override
	                                		public void run() {
			    								// The state is checked again here because it is read
			    								// when the callback runs, not when the dialog
			    								// opened.
			    								if (mState == ShowStates.SHOW_HIGHSCORE) {
			    									showExp();
			    								} else if (mState == ShowStates.SHOW_LEVEL_UP) {
			    									detachChild(mLevelUpLabel);
			    									mLevelUpLabel = null;
	    									
			    									animateExp();
			    								}
	                                		}
	                                	});
	                                }
	                            }
	                        }

	                    })
	                    .build();
	                feedDialog.show();
				}
			});
        } else {
        	// Without the feed SDK available, only an error dialog appears and the scene stays in
        	// its waiting state.
        	mContext.showFacebookUnavailableErrorDialog();
        }
	}

	@Override
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		// Touches handled by a registered button stop here; only taps elsewhere on the screen
		// reach the fast-forward.
		if (super.onSceneTouchEvent(pSceneTouchEvent)) {
			return true;
		} else {
			// Clearing the scene's modifiers cancels the pending 0.1 s step, so the scheduled
			// chain cannot run alongside this loop.
			if (mState == ShowStates.ANIMATING_EXP) {
				// Skip Exp
				this.clearEntityModifiers();

				// Runs the same step rules as animatingExp, with no sound or per-step redraw. The
				// loop ends because every pass lowers the score to zero or by 3000.
				for (;;) { 
					if (mScoreCount > 0) {
						if (mScoreCount > 2000) {
							mCoinCount += 3;
						} else if (mScoreCount > 1000) {
							mCoinCount += 2;
						} else {
							mCoinCount += 1;
						}
						
						mScoreCount = Math.max(mScoreCount - 3000, 0);
						mExpCount++;
						
						boolean levelUp = false;
						
						if (mExpCount >= Player.expForLevel(mLevelCount)) {
							if (mLevelCount == Player.getMaxLevel()) {
								mExpCount = Player.expForLevel(mLevelCount) - 1;
							} else {
								mLevelCount++;
								mExpCount = 0;
								levelUp = true;
							}
						}
						
				        // A level-up stops the fast-forward in the same way as the timed path: it
				        // redraws, removes the effects and shows the level-up label.
				        if (levelUp) {
				        	updateUI();
				        	
				        	detachChild(mStarFx);
				        	detachChild(mCoinFx);
				        	mStarFx = null;
				        	mCoinFx = null;
				        	
				        	mTapToSkipText.setVisible(false);
				        	
				        	showLevelUp();
				        	
				        	break;
				        }
				        
					} else {
						// Score used up: the counters are redrawn once, the effects are removed,
						// and the scene changes with the same priority as the timed path, here
						// called directly instead of being posted.
						mState = ShowStates.SHOW_EXP;
						updateUI();
						detachChild(mStarFx);
			        	detachChild(mCoinFx);
			        	mStarFx = null;
			        	mCoinFx = null;
				        
				        mTapToSkipText.setVisible(false);

						if (mPlayerProgressInfo.wonChallenge) {
							mContext.changeSceneTo(Scenes.WON_CHALLENGE, mPlayerProgressInfo);
						} else if (mPlayerProgressInfo.isOnline) {
					    	mContext.prepareChangeScene(Scenes.ONLINE_START_MENU, "gfx/bg_mainmenu.png", null);
						} else {
					    	mContext.prepareChangeScene(Scenes.OFFLINE_START_MENU, "gfx/bg_mainmenu.png", null);
						}
						break;
					}
				}
			}
		}
		
		// Returns false even after a fast-forward, so the tap is reported as not consumed.
		return false;
	}
	
	/**
	 * Undoes loadResources and clears the modifiers, touch areas and update handlers, so no
	 * pending step or callback fires after the scene is gone.
	 */
	@Override
	public void unloadResources() {	
		mGiantBrownFont.unload();
		mGiantBrownFont = null;
	
		// Remove sounds
		mContext.getSoundManager().remove(mGetHighScoreSound);
		mContext.getSoundManager().remove(mExpSound);
		mContext.getSoundManager().remove(mLevelUpSound);
		
		// Release all textures
		mContext.dontUseTexture("gfx/bg_ingame_opacity.png");
		
        mContext.dontUseTexture("your_score_menu.xml");
        mContext.dontUseTexture("common_menu.xml");
        mContext.dontUseTexture("mainmenu.xml");
        
        // Clear modifiers, touch areas and update handlers
		this.clearEntityModifiers();
		this.clearTouchAreas();
		this.clearUpdateHandlers();
	}


}
