/*
 * Boots an AndEngine game on a fixed 480x800 portrait camera, shows a splash sprite, then on a
 * one-shot timer loads fonts and a sound and opens the main menu. Scenes sit on a stack in
 * mCurrentScenes: changeSceneTo replaces the top, pushScene stacks a new one over it, and popScene
 * returns to the one below; each scene loads its resources before the engine shows it and unloads
 * them when it is removed. Textures are shared through a reference-counted cache keyed by asset
 * path: getTexture and getTexturePack add a reference, dontUseTexture drops one, and
 * unloadUnusedTextures frees entries at zero. The activity also puts a banner ad over the render
 * view, drives the Facebook login and publish-permission flow, and posts dialogs and spinners to
 * the UI thread. A static instance set in onCreateResources lets other classes reach it.
 */
package com.raldavo.oreblitz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.WakeLockOptions;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackLoader;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;

public class OreBlitzActivity extends BaseGameActivity {
	//Singleton
	static private OreBlitzActivity sOreBlitzActivity;
	
	/**
	 * Used for both the Camera and the RatioResolutionPolicy, so the scene is always laid out in
	 * 480x800 units and the view is scaled to keep that ratio on any screen.
	 */
	static private int CAMERA_WIDTH = 480;
	static private int CAMERA_HEIGHT = 800;
	
	//Context
	private OnlinePlayer mOnlinePlayer;
	/**
	 * Both players are created in onCreateScene, so these getters return null before the first
	 * scene exists.
	 */
	private OfflinePlayer mOfflinePlayer;
	
	public OnlinePlayer getOnlinePlayer() {
		return mOnlinePlayer;
	}
	public OfflinePlayer getOfflinePlayer() {
		return mOfflinePlayer;
	}
	
	//Resource Manager
	private class BitmapTextureInfo {
		/**
		 * Exactly one of mTexture and mTexturePack is set, depending on whether getTexture or
		 * getTexturePack created the entry; unloadUnusedTextures checks which one to unload.
		 */
		private BitmapTexture mTexture;
		private int refCount;
		private String mName;
		private TexturePack mTexturePack;
		
		/**
		 * The count starts at 1 because creating the entry counts as the first caller's use.
		 */
		public BitmapTextureInfo(BitmapTexture pTexture, TexturePack pTexturePack, String pName) {
			mTexture = pTexture;
			refCount = 1;
			mName = pName;
			mTexturePack = pTexturePack;
		}
		
		public BitmapTexture getTexture() {
			return mTexture;
		}
		
		public TexturePack getTexturePack() {
			return mTexturePack;
		}
		
		public int getRefCount() {
			return refCount;
		}
		
		public void increaseRefCount() {
			++refCount;
		}
		
		public void decreaseRefCount() {
			--refCount;
		}
		
		public String getName() {
			return mName;
		}
	}
	
	/**
	 * Maps an asset path to its entry for lookups; textureInfos holds the same entries as a list
	 * for the sweep in unloadUnusedTextures, so an entry must be added to and removed from both
	 * together.
	 */
	private Hashtable<String, BitmapTextureInfo> availableTextures = new Hashtable<String, BitmapTextureInfo>();
	private Vector<BitmapTextureInfo> textureInfos = new Vector<BitmapTextureInfo>();

	/**
	 * The first request for a path builds a BitmapTexture that reads the asset, loads it, and
	 * caches it with a count of 1; later requests return the cached texture and add one to the
	 * count. For example, two calls for the same path leave a count of 2, so two dontUseTexture
	 * calls are needed before the sweep frees it. If the asset throws IOException, the trace is
	 * printed, nothing is cached and null is returned.
	 */
	public BitmapTexture getTexture(final String assetFileName) {
		BitmapTextureInfo textureInfo = availableTextures.get(assetFileName);
		if (textureInfo == null) {
			try {
				BitmapTexture returnedTexture = new BitmapTexture(this.getTextureManager(), new IInputStreamOpener() {
					@Override
					public InputStream open() throws IOException {
						return getAssets().open(assetFileName);
					}
				});
				returnedTexture.load();
				BitmapTextureInfo bitmapTextureInfo = new BitmapTextureInfo(returnedTexture, null, assetFileName);
		
				availableTextures.put(assetFileName, bitmapTextureInfo);
				textureInfos.add(bitmapTextureInfo);
				
				Debug.d("Texture Managed", "load texture: " + assetFileName);
				
				return returnedTexture;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		} else {
			textureInfo.increaseRefCount();
			Debug.d("Texture Managed", "reuse texture: " + assetFileName);
			
			return textureInfo.getTexture();
		}
		
		return null;
	}
	
	/**
	 * Works like getTexture, but assetFileName names a texture pack description, and the images it
	 * refers to are read under gfx/spritesheets/. A TexturePackParseException is logged and null
	 * is returned without caching anything.
	 */
	public TexturePack getTexturePack(final String assetFileName) {
		BitmapTextureInfo textureInfo = availableTextures.get(assetFileName);
		if (textureInfo == null) {
			try {
				TexturePackLoader texturePackLoader = new TexturePackLoader(this.getTextureManager(),"gfx/spritesheets/");
				TexturePack returnedTexturePack = texturePackLoader.loadFromAsset(getAssets(), assetFileName);
				
				returnedTexturePack.loadTexture();
				
				BitmapTextureInfo bitmapTextureInfo = new BitmapTextureInfo(null, returnedTexturePack, assetFileName);
		
				availableTextures.put(assetFileName, bitmapTextureInfo);
				textureInfos.add(bitmapTextureInfo);
				
				Debug.d("Texture Managed", "load texture: " + assetFileName);
				
				return returnedTexturePack;
			} catch (final TexturePackParseException e) {
				Debug.e(e);
			}
			
		} else {
			textureInfo.increaseRefCount();
			Debug.d("Texture Managed", "reuse texture: " + assetFileName);
			
			return textureInfo.getTexturePack();
		}
		
		return null;
	}
	
	/**
	 * Only lowers the count; the texture stays in memory until unloadUnusedTextures runs. A path
	 * that was never cached makes the lookup return null, and the call then throws
	 * NullPointerException.
	 */
	public void dontUseTexture(String assetFileName) {
		Debug.d("Texture Managed", "mark unused texture: " + assetFileName);
		BitmapTextureInfo bitmapTextureInfo = availableTextures.get(assetFileName);
		bitmapTextureInfo.decreaseRefCount();
	}
	
	/**
	 * Frees every entry whose count is zero or less; the <= check also catches counts driven below
	 * zero by extra releases.
	 */
	public void unloadUnusedTextures() {
		for (int i = 0; i < textureInfos.size(); ++i) {
			BitmapTextureInfo info = textureInfos.get(i);
			
			if(info.getRefCount() <= 0) {
				availableTextures.remove(info.getName() );
				textureInfos.remove(info);
				if (info.getTexture() != null) {
					info.getTexture().unload();
				} else if (info.getTexturePack() != null) {
					info.getTexturePack().unloadTexture();
				}
				// Removing an entry shifts the next one down into index i, so stepping back keeps
				// it from being skipped. With [A(0), B(0)], i=0 removes A, B moves to index 0, i
				// becomes -1, and the loop's ++i checks B at 0.
				--i;
				Debug.d("Texture Managed", "unload texture: " + info.getName());
			}
		}
	}
	
	/**
	 * Enables full screen, sound and music, and keeps the screen on while the game runs.
	 */
	@Override
	public EngineOptions onCreateEngineOptions() {
		final Camera camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), camera);
		
		engineOptions.getAudioOptions().setNeedsSound(true);
		engineOptions.getAudioOptions().setNeedsMusic(true);
		
		//OS Locks part
		engineOptions.setWakeLockOptions(WakeLockOptions.SCREEN_ON);
		
		return engineOptions;
	}
	
	//Fonts
	private Font mMediumBrownFont;
	private Font mBigBrownFont;
	private Font mBigRedFont;
	
	/**
	 * All four fonts are null until loadGameResources runs from the splash timer.
	 */
	private Font mBigWhiteFont;

	public Font getMediumBrownFont() {
		return mMediumBrownFont;
	}
	
	public Font getBigBrownFont() {
		return mBigBrownFont;
	}
	
	public Font getBigRedFont() {
		return mBigRedFont;
	}
	
	public Font getBigWhiteFont() {
		return mBigWhiteFont;
	}
	//Splash Screen
	private ITextureRegion mSplashScreenBackgroundTextureRegion;
	
	/**
	 * Returns null until onCreateResources has run.
	 */
	public static OreBlitzActivity getInstance() {
		return sOreBlitzActivity;
	}
	
	/**
	 * Only the splash texture is loaded here, so the first scene can appear quickly; fonts and
	 * sounds wait for onPopulateScene's timer.
	 */
	@Override
	public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {
		// Storing Singleton
		sOreBlitzActivity = this;
		
		//Textures
		try {
			final ITexture backgroundTexture = new BitmapTexture(this.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return getAssets().open("gfx/bg_splashscreen.png");
				}
			});
			
			backgroundTexture.load();
			
			mSplashScreenBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
		} catch (final IOException e) {
			Debug.e(e);
		}
		
		// Called even when the splash texture failed to load, so the engine still moves on, with a
		// null region.
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	/**
	 * Creates the players before any menu scene can ask for them, then shows a scene holding only
	 * the splash image at the origin.
	 */
	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {
		Debug.d("Context", "onCreateScene");
		
		//Ready Core
		mOfflinePlayer = new OfflinePlayer();
		mOnlinePlayer = new OnlinePlayer(this);
		
        final Scene scene = new Scene();
        
        final Sprite backgroundSprite = new Sprite(0, 0, mSplashScreenBackgroundTextureRegion, this.getVertexBufferObjectManager());
        scene.attachChild(backgroundSprite);
        
        pOnCreateSceneCallback.onCreateSceneFinished(scene);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (this.getSoundManager() != null) {
			this.getSoundManager().pauseAll();
		}
		
		if (this.getEngine() != null) {
			Scene currentScene = this.getEngine().getScene();
			// The exact class comparison means a subclass of GamePlayScene would not have its
			// music paused.
			if (currentScene != null && currentScene.getClass() == GamePlayScene.class) {
				((GamePlayScene) currentScene).pauseMusic();
			}
		}
		
		// The ad is removed and destroyed on every pause; onResume builds a fresh one.
		if( adView != null) {
			frameLayout.removeView(adView);
			
			adView.setVisibility(AdView.INVISIBLE);
			adView.stopLoading();
			adView.destroy();
			
			adView = null;
		}
		
		Debug.d("Activity","onPause");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (this.getSoundManager() != null) {
			this.getSoundManager().resumeAll();
		}
		
		if (this.getEngine() != null) {
			Scene currentScene = this.getEngine().getScene();
			if (currentScene != null && currentScene.getClass() == GamePlayScene.class) {
				((GamePlayScene) currentScene).resumeMusic();
			}
		}
		
		// frameLayout is null until onSetContentView runs, and that method makes the first ad
		// itself, so this only rebuilds one after a pause.
		if( adView == null && frameLayout != null) {
			createAd();
		}
		Debug.d("Activity","onResume");
	}
	
	AdView adView = null;
	FrameLayout frameLayout = null;
	
	/**
	 * Requires frameLayout to exist. The banner is centred at the bottom of the layout, over the
	 * game surface.
	 */
	public  void createAd() {
		adView =  new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		
		adView.refreshDrawableState();
		adView.setVisibility(AdView.VISIBLE);
		
		FrameLayout.LayoutParams  adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Converts 50 dp to pixels for the screen density; at density 1.5 that is 75 px, and the
		// top margin becomes 37 after integer division.
		final int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
		adViewLayoutParams.topMargin = heightInPixels / 2;
		
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		
		frameLayout.addView(adView, adViewLayoutParams);
	}

	/**
	 * Replaces the base layout with a FrameLayout so the ad can sit over the game. The render
	 * surface is added first and fills the parent, so the ad added after it is drawn on top.
	 */
	@Override
	protected void onSetContentView() {
		Debug.d("Event","onSetContentView");
		
		frameLayout  = new FrameLayout(this);

		mRenderSurfaceView = new RenderSurfaceView(this);
		// Connects the view to this activity's engine; without it nothing is rendered.
		mRenderSurfaceView.setRenderer(this.mEngine, this);

		final FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		frameLayout.addView(mRenderSurfaceView, surfaceViewLayoutParams);

		createAd();
		
		this.setContentView(frameLayout, createSurfaceViewLayoutParams());
	}

	/**
	 * Finishes population at once so the splash frame is shown, then defers the heavy loading to a
	 * 0.01-second timer on the engine.
	 */
	@Override
	public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		pOnPopulateSceneCallback.onPopulateSceneFinished();
		
		/* Load Loaders' Resources and Scene. */
        this.mEngine.registerUpdateHandler(new TimerHandler(0.01f, new ITimerCallback() 
        {                      
            public void onTimePassed(final TimerHandler pTimerHandler) 
            {                  
                       // Unregistering first makes the timer fire only once.
                       OreBlitzActivity.this.mEngine.unregisterUpdateHandler(pTimerHandler);
                      
                       loadGameResources();
                       changeSceneTo(Scenes.MAIN_MENU);
                      
                       // The splash texture is freed only after the main menu has been set on the
                       // engine, so the splash is never drawn without its texture.
                       mSplashScreenBackgroundTextureRegion.getTexture().unload();
                       mSplashScreenBackgroundTextureRegion = null;
            }
       }));
	}
	
	//View
	private Vector<ManagedResourceScene> mCurrentScenes = null;
	
	/**
	 * Must run before any scene change, because it creates the scene stack that changeSceneTo and
	 * pushScene read; calling it again would drop all tracked scenes.
	 */
	void loadGameResources() {
		mCurrentScenes = new Vector<ManagedResourceScene>();
		
		FontFactory.setAssetBasePath("font/");
		{
			final ITexture fontTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
			// Each font gets its own 256x256 bilinear atlas; all four are read from the same face
			// with antialiasing on, at size 30 for the big fonts and 21 for the medium one.
			mBigBrownFont = FontFactory.createFromAsset(this.getFontManager(), fontTexture, this.getAssets(), "Adonais.ttf", 30, true, new Color(0.37647058823529411764705882352941f, 0.21960784313725490196078431372549f, 0.07450980392156862745098039215686f, 1).getARGBPackedInt());
			mBigBrownFont.load();
		}
		
		{
			final ITexture fontTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
			mBigRedFont = FontFactory.createFromAsset(this.getFontManager(), fontTexture, this.getAssets(), "Adonais.ttf", 30, true, Color.RED_ARGB_PACKED_INT);
			mBigRedFont.load();
		}
		
		{
			final ITexture fontTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
			mBigWhiteFont = FontFactory.createFromAsset(this.getFontManager(), fontTexture, this.getAssets(), "Adonais.ttf", 30, true, Color.WHITE_ARGB_PACKED_INT);
			mBigWhiteFont.load();
		}
		
		{
			final ITexture fontTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
			// Uses the same colour components as mBigBrownFont, so the two brown fonts match and
			// differ only in size.
			mMediumBrownFont = FontFactory.createFromAsset(this.getFontManager(), fontTexture, this.getAssets(), "Adonais.ttf", 21, true, new Color(0.37647058823529411764705882352941f, 0.21960784313725490196078431372549f, 0.07450980392156862745098039215686f, 1).getARGBPackedInt());
			mMediumBrownFont.load();
		}
		
		SoundFactory.setAssetBasePath("mfx/");
		try {
			// If the sound cannot be read, the error is logged and mButtonUpSound stays null, so
			// playButtonUpSound would then throw.
			mButtonUpSound = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "button_up.mp3");			
		} catch (final IOException e) {
			Debug.e(e);
		}
	}
	
	public enum Scenes {
		MAIN_MENU,
		OFFLINE_START_MENU,
		ONLINE_START_MENU,
		WON_CHALLENGE,
		TOTAL_SCORE,
		OFFLINE_GAME_PLAY,
		ONLINE_GAME_PLAY,
		PAUSE_MENU,
		TUTORIAL,
		INBOX
	}
	/**
	 * Keeps the current scene and its resources on the stack under the new one, so popScene can
	 * return to it.
	 */
	public void pushScene(Scenes pScenes) {
		assignScene(pScenes);
	}
	
	/**
	 * Needs at least two scenes; with one, the second lastElement call throws
	 * NoSuchElementException. The engine switches to the scene below before the old one unloads,
	 * so it never draws a scene whose resources are gone.
	 */
	public void popScene() {
		ManagedResourceScene oldScene = mCurrentScenes.lastElement();
		mCurrentScenes.remove(mCurrentScenes.size() - 1);
		mEngine.setScene(mCurrentScenes.lastElement());
		oldScene.unloadResources();
	}
	
	/**
	 * The LoadingScene is only set on the engine and is not added to mCurrentScenes, so the top of
	 * the stack is still the previous scene.
	 */
	public void prepareChangeScene(Scenes pScenes, String pBGName, Object info) {
		LoadingScene loadingScene = new LoadingScene(this, pBGName, pScenes, info);
		mEngine.setScene(loadingScene);
	}
	
	public void changeSceneTo(Scenes pScenes) {
		changeSceneTo(pScenes, null);
	}
	
	/**
	 * Unloads and drops the top scene before building the new one; on an empty stack, as on the
	 * first call from the splash timer, it only builds.
	 */
	public void changeSceneTo(Scenes pScenes, Object info) {
		if (mCurrentScenes.size() > 0) {
			ManagedResourceScene oldScene = mCurrentScenes.lastElement();
			mCurrentScenes.remove(mCurrentScenes.size() - 1);
			oldScene.unloadResources();
		}
		assignScene(pScenes, info);
	}
	
	void assignScene(Scenes pScenes) {
		assignScene(pScenes, null);
	}
	
	/**
	 * Each case loads resources, then starts the scene, before the engine shows it. info must
	 * match the target: PlayerProgressInfo for WON_CHALLENGE and TOTAL_SCORE, Vector<AppRequest>
	 * for INBOX, otherwise the cast throws ClassCastException.
	 */
	void assignScene(Scenes pScenes, Object info) {
		ManagedResourceScene newScene = null;
		
		switch(pScenes) {
			case MAIN_MENU: {
				newScene = new MainMenuScene(this);
				newScene.loadResources();
				newScene.startScene();
				break;
			}
			case OFFLINE_START_MENU: {
				newScene = new OfflineMenuScene(this);
				newScene.loadResources();
				newScene.startScene();
				break;
			}
			case ONLINE_START_MENU: {
				newScene = new OnlineMenuScene(this);
				newScene.loadResources();
				newScene.startScene();
				break;
			}
			case WON_CHALLENGE: {
				newScene = new WonChallengeScene((PlayerProgressInfo) info, this);
				newScene.loadResources();
				newScene.startScene();
				break;
			}
			
			case TOTAL_SCORE: {
				newScene = new TotalScoreScene((PlayerProgressInfo) info, this);
				newScene.loadResources();
				newScene.startScene();
				break;
			}
			
			case OFFLINE_GAME_PLAY: {
				// Offline and online play use the same scene class and differ only in the player
				// they receive.
				newScene = new GamePlayScene(this, mOfflinePlayer);
				newScene.loadResources();
				newScene.startScene();
				break;
			}
			
			case ONLINE_GAME_PLAY: {
				newScene = new GamePlayScene(this, mOnlinePlayer);
				newScene.loadResources();
				newScene.startScene();
				break;
			}
			
			case PAUSE_MENU: {
				// Takes the current top of the stack as the paused game, so PAUSE_MENU must be
				// pushed while a GamePlayScene is on top, or the cast throws.
				newScene = new PauseScene((GamePlayScene) mCurrentScenes.lastElement(), this, mOfflinePlayer);
				newScene.loadResources();
				newScene.startScene();
				break;
			}
			
			case TUTORIAL: {
				newScene = new TutorialScene(this);
				newScene.loadResources();
				newScene.startScene();
				break;
			}
			case INBOX: {
				newScene = new InboxScene((Vector<AppRequest>) info, this);
				newScene.loadResources();
				newScene.startScene();
				break;
			}
		}
		
		// The new scene is shown first and then becomes the top of the stack, which later
		// changeSceneTo or popScene calls act on.
		mEngine.setScene(newScene);
		
		mCurrentScenes.add(newScene);
	}
	
	public void logInFacebook() {
	       // Opens the active session and allows the login UI; the callback may run several times
	       // as the session state changes.
	       Session.openActiveSession(this, true, new Session.StatusCallback() {
	           @Override
	           public void call(Session session, SessionState state, Exception exception) {
	        	   Log.d("trace","Session is callback with state " + state.toString() + " App Id " + session.getApplicationId());
	        	   
	        	   if (exception != null) {
	        		   Log.d("trace",exception.getMessage());
	        		   
	        		   // Error cases are picked by exact message text. A denial while the session
	        		   // is open still logs the player in, while a denial with no session only
	        		   // logs.
	        		   if (exception.getMessage().compareTo("The user denied the app") == 0) {
	        			   if (session.isOpened()) {
	        				   Log.d("trace","User Denied Permission");
		        			   mOnlinePlayer.logIn();
	        			   } else {
	        				   Log.d("trace","User Denied App");
	        			   }
	        		   }
	        		   else if (exception.getMessage().compareTo("User logged in as different Facebook user.") == 0) {
	        			   Log.d("trace","User logged in as different Facebook user");
	        			   
	        			   // Clears the stored token so the next attempt starts with no session,
	        			   // then drops the spinner and shows a retry dialog.
	        			   Session.getActiveSession().closeAndClearTokenInformation();
	        			   
	        			   hideSpinner();
	        			   showErrorDialog();
	        		   } else if (exception.getMessage().compareTo("User canceled login") == 0) {
	        			   Log.d("trace","User canceled login");
	        			   
	        			   Scene currentScene = getEngine().getScene();
	        			   // The cancel is passed on only when the main menu is the scene on
	        			   // screen.
	        			   if (currentScene.getClass() == MainMenuScene.class) {
	        				   ((MainMenuScene) currentScene).cancelLogin();
	        			   }
	        		   }
	        	   } else {
	        		   if (session.isOpened()) {
	        			   Log.d("trace","Session is Opened");
	        			   
	        			   // A session that already has publish_actions logs in at once. Otherwise
	        			   // publish permission is requested; once granted, the callback runs
	        			   // again with OPENED_TOKEN_UPDATED and the else branch logs in.
	        			   if (session.getState() != SessionState.OPENED_TOKEN_UPDATED) {
	        				   List<String> permissions = Session.getActiveSession().getPermissions();
	        				   
	        				   for (String permission : permissions) {
	        					   if (permission.compareTo("publish_actions") == 0) {
	        						   mOnlinePlayer.logIn();
	        						   return;
	        					   }
	        				   }

	        			       Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(OreBlitzActivity.this, PERMISSIONS);
	        			       // The result of this request comes back through onActivityResult
	        			       // under code 100.
	        			       newPermissionsRequest.setRequestCode(REAUTH_ACTIVITY_CODE);
	        			       newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
	        			       Session.getActiveSession().requestNewPublishPermissions(newPermissionsRequest);
	        			   } else {
	        				   Log.d("trace","Session Updated");
	        				   mOnlinePlayer.logIn();
	        			   }		        			   
	        		   } else if (state.isClosed()) {
	        			   Log.i("trace", "Logged out...");
	        		   }
	        	   }
	           }
	       });
	   }
	
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private static final int REAUTH_ACTIVITY_CODE = 100;
	
	private Sound mButtonUpSound;
	
	/**
	 * Requires loadGameResources to have loaded the sound.
	 */
	public void playButtonUpSound() {
		mButtonUpSound.play();
	}
	
	public void showUnavailableService(){
		// The dialog is built inside runOnUiThread because callers may be on the engine thread and
		// Android dialogs must be created on the UI thread; the same holds for each dialog and
		// spinner below.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(OreBlitzActivity.this);
				builder.setTitle("Sorry");
				builder.setMessage("This service is not available due to Google Play's policy. Thailand is not in the supported locations for merchants. We'll open this service when Google includes our country. Currently, you can purchase our items in Facebook version on PC.");
				// The empty listener only gives the button a label; pressing it closes the dialog.
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
				
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	public void showErrorDialog(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(OreBlitzActivity.this);
				builder.setTitle("Error");
				builder.setMessage("Please try again.");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
				
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	public void showNoPendingRequest(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(OreBlitzActivity.this);
				builder.setTitle("App Request Inbox Status");
				builder.setMessage("Inbox is empty.");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
				
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	public void showFacebookPermissionErrorDialog() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(OreBlitzActivity.this);
				builder.setTitle("Error");
				builder.setMessage("Need Facebook publish permission.");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
				
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	public void showFacebookUnavailableErrorDialog() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(OreBlitzActivity.this);
				builder.setTitle("Error");
				builder.setMessage("Need Facebook account.");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
				
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	private ProgressDialog mSpinnerDialog = null;
	
	/**
	 * Runs on the caller's thread; after dismissal the field is cleared so a second call does
	 * nothing.
	 */
	public void hideSpinner() {
		if (mSpinnerDialog != null) {
			mSpinnerDialog.dismiss();
			mSpinnerDialog = null;
		}
	}
	
	/**
	 * Hides any open spinner first, so at most one spinner is tracked in mSpinnerDialog at a time.
	 */
	public void showConnectingSpinner() {
		hideSpinner();
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSpinnerDialog = new ProgressDialog(OreBlitzActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
				mSpinnerDialog.setMessage("Connecting...");
				// Not cancelable, so the spinner stays until hideSpinner is called.
				mSpinnerDialog.setCancelable(false);
				mSpinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mSpinnerDialog.show();
			}
		});
	}
	
	public void showLoadingSpinner() {
		hideSpinner();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSpinnerDialog = new ProgressDialog(OreBlitzActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
				mSpinnerDialog.setMessage("Loading...");
				mSpinnerDialog.setCancelable(false);
				mSpinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mSpinnerDialog.show();
			}
		});
	}
	
	/**
	 * Opens Facebook's request dialog with the active session and a fixed invite message; the
	 * completion listener ignores the result.
	 */
	public void inviteFacebook() {
		runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				Bundle params = new Bundle();
				params.putString("message", "Let's play Ore Blitz together");
				
			    WebDialog requestsDialog = (
			        new WebDialog.RequestsDialogBuilder(OreBlitzActivity.this, Session.getActiveSession(), params))
			            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

			                @Override
			                public void onComplete(Bundle values, FacebookException error) {
			                    // TODO Handle callback on sending the requests
			                }

			            })
			            .build();
			    requestsDialog.show();
			  }
		});
	}
	
	/**
	 * Needs an active session; the token is cleared before the player is logged out.
	 */
	public void logOutFacebook() {
		Session.getActiveSession().closeAndClearTokenInformation();
		mOnlinePlayer.logOut();
	}
	
	public boolean hasFacebook() {
		// True only while the active session is open; logging out leaves a closed one behind.
		return Session.getActiveSession() != null && Session.getActiveSession().isOpened();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwards every result to the active session so Facebook login and the permission request
	    // under code 100 can finish.
	    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back opens the exit prompt, and only its Yes button finishes the
		// activity; repeats from a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(OreBlitzActivity.this);
					builder.setTitle("Warning!");
					builder.setMessage("Are you sure you want to exit?");
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
	        return false;
		}
		
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		// The ad is destroyed before the base class tears down the activity.
		if( adView != null) {
			adView.destroy();
			adView = null;
		}
		
		super.onDestroy();
	}

}
