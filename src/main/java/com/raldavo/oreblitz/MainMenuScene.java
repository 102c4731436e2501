/*
 * Builds and runs the main menu, with buttons for offline play, online play, the tutorial,
 * Facebook and Twitter invites, sound on/off and Facebook logout. loadResources must run before
 * startScene, because startScene builds every sprite from the background region and texture-pack
 * library that loadResources stores. mBlockTouch is shared by the click handlers,
 * onSceneTouchEvent, onManagedUpdate and cancelLogin; it is set when a tap starts a scene change
 * or a login. For a login, mLoginSecondsLeft counts down in onManagedUpdate until the online data
 * shows up or the timer runs out. cancelLogin ends a pending login early.
 */
package com.raldavo.oreblitz;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.util.List;

import org.andengine.audio.sound.SoundManager;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class MainMenuScene extends ManagedResourceScene {

	private OreBlitzActivity mContext;
	
	private ITextureRegion mBackgroundTextureRegion;
	/**
	 * Region library read from the "mainmainmenu.xml" pack; every button and the logo look up
	 * their images here by file name.
	 */
	private TexturePackTextureRegionLibrary mMenuComponentSpritesheetTexturePackTextureRegionLibrary;
	TexturePack spritesheetTexturePack;
	private VertexBufferObjectManager mVertexBufferObjectManager;
	private SoundManager mSoundManager;
	/**
	 * Drawn at the same spot as mMuteButton with the "btn_mute_normal.png" image; tapping it
	 * restores volume 1.0. Exactly one of the pair is visible after startScene.
	 */
	private OpacityButtonSprite mUnmuteButton;
	/**
	 * Drawn with the "btn_sound_normal.png" image; tapping it sets volume 0.0 and swaps visibility
	 * with mUnmuteButton.
	 */
	private OpacityButtonSprite mMuteButton;
	OpacityButtonSprite mLogoutButton;
	private OpacityButtonSprite mInviteFacebookButton;

	public MainMenuScene(OreBlitzActivity pContext) {
		mContext = pContext;
		mVertexBufferObjectManager = pContext.getVertexBufferObjectManager();
		mSoundManager = pContext.getSoundManager();
	}
	
	@Override
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		// While a scene change or login is pending, returning false here keeps every touch area
		// from seeing the event, so a second tap cannot start another action.
		return mBlockTouch ? false : super.onSceneTouchEvent(pSceneTouchEvent);
	}
	
	@Override
	public void loadResources() {
		mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mContext.getTexture("gfx/bg_mainmenu.png"));
        // Looked up under the same name that unloadResources later passes to dontUseTexture.
        mMenuComponentSpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("mainmainmenu.xml").getTexturePackTextureRegionLibrary();
        // Runs after both textures for this menu have been requested, so unloading unused textures
        // happens with this scene's textures already asked for.
        mContext.unloadUnusedTextures();
	}
	
	/**
	 * A value of 0 means no login is pending. Any other value is the remaining wait in seconds,
	 * counted down by onManagedUpdate.
	 */
	private float mLoginSecondsLeft = 0;
	
	// Used for stopping the clicking
	private boolean mBlockTouch = false;

	@Override
	public void startScene() {
		// With binding on, a touch that starts on a button keeps going to that button for later
		// move events, even if the finger drifts off it.
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
		
		Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, mVertexBufferObjectManager);
        attachChild(backgroundSprite);
        
        Log.d("trace", "Gonna create OpacityButtonSprite");
        
        Sprite appNameLogo = new Sprite(0, 25, mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("app_name_logo.png"), mVertexBufferObjectManager);
        attachChild(appNameLogo);
        // The x passed to the constructor is replaced by horizontal centring on the 480-wide
        // layout. Each button below does the same after attachChild, so their 100 x values never
        // show.
        appNameLogo.setX((480 - appNameLogo.getWidthScaled()) / 2);

        
        OpacityButtonSprite playOfflineButton = new OpacityButtonSprite(100, 120, mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_play_main.png"), mVertexBufferObjectManager, new OpacityButtonSprite.OnClickListener() {
            @Override
            public void onClick(final OpacityButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
            	mContext.playButtonUpSound();
            	Log.d("trace", "Clicked Callback");
            	// Touches stay blocked from here until this scene is replaced; nothing in this
            	// file clears the flag on the offline, online-menu or tutorial paths.
            	mBlockTouch = true;
		    	mContext.prepareChangeScene(OreBlitzActivity.Scenes.OFFLINE_START_MENU, "gfx/bg_mainmenu.png", null);
            }
        });
        attachChild(playOfflineButton);
        playOfflineButton.setX((480 - playOfflineButton.getWidthScaled()) / 2);
        registerTouchArea(playOfflineButton);
        
        OpacityButtonSprite playOnlineButton = new OpacityButtonSprite(100, 230, mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_play_fb.png"), mVertexBufferObjectManager, new OpacityButtonSprite.OnClickListener() {
            @Override
            public void onClick(final OpacityButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
            	mContext.playButtonUpSound();
            	Log.d("trace", "Clicked Callback");
            	mBlockTouch = true;
            	// A non-empty leaderboard is taken as proof the online player is already loaded,
            	// so the login is skipped and the online menu opens directly.
            	if (mContext.getOnlinePlayer().getLeaderBoard().size() > 0) {
            		mContext.prepareChangeScene(OreBlitzActivity.Scenes.ONLINE_START_MENU, "gfx/bg_mainmenu.png", null);
            	} else {
            		// Starts the login window. onManagedUpdate then either opens the online menu
            		// once the leaderboard fills, or shows an error when the 30 seconds run out.
            		// mBlockTouch stays set meanwhile.
            		mLoginSecondsLeft = 30.0f; // 30-second patience for logging in
            		mContext.showConnectingSpinner();
            		mContext.logInFacebook();
            	}
            }
        });
        attachChild(playOnlineButton);
        playOnlineButton.setX((480 - playOnlineButton.getWidthScaled()) / 2);
        registerTouchArea(playOnlineButton);
        
        OpacityButtonSprite howToPlayButton=new OpacityButtonSprite(100, 340, mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_how_to_play.png"), mVertexBufferObjectManager, new OpacityButtonSprite.OnClickListener() {
            @Override
            public void onClick(final OpacityButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
            	mContext.playButtonUpSound();
            	Log.d("trace", "Clicked Callback");
            	mBlockTouch = true;
		    	mContext.prepareChangeScene(OreBlitzActivity.Scenes.TUTORIAL, "gfx/bg_mainmenu.png", null);
            }
        });
        attachChild(howToPlayButton);
        howToPlayButton.setX((480 - howToPlayButton.getWidthScaled()) / 2);
        registerTouchArea(howToPlayButton);
        
        // Placed at y 560, below the Twitter button at y 450, though it is created first.
        mInviteFacebookButton=new OpacityButtonSprite(100, 560, mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_invite_facebook.png"), mVertexBufferObjectManager, new OpacityButtonSprite.OnClickListener() {
            @Override
            public void onClick(final OpacityButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
            	mContext.playButtonUpSound();
            	Log.d("trace", "Clicked Callback");
            	// The session is checked at tap time. With no active session an error dialog is
            	// shown instead.
            	if (Session.getActiveSession() != null) {
	            	// The request dialog is built and shown inside runOnUiThread, on the Android
	            	// UI thread.
	            	mContext.runOnUiThread(new Runnable() {
	            		@Override
	    				public void run() {
	            			Bundle params = new Bundle();
	            		    params.putString("title", "Ore Blitz");
	            			params.putString("data", "invite");
	            		    // This filter is passed to the requests dialog along with the title,
	            		    // data and message above.
	            		    params.putString("filters", "app_non_users");
	            		    params.putString("message", "Let's play Ore Blitz.");

	            		    WebDialog requestsDialog = (
	            		        new WebDialog.RequestsDialogBuilder(mContext,
	            		            Session.getActiveSession(),
	            		            params))
	            		            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	            		                @Override
	            		                public void onComplete(Bundle values,
	            		                    FacebookException error) {
	            		                }

	            		            })
	            		            .build();
	            		    requestsDialog.show();
	            		}
	            	});
            	} else {
            		mContext.showFacebookUnavailableErrorDialog();
            	}
            }
        });
        attachChild(mInviteFacebookButton);
        mInviteFacebookButton.setX((480 - mInviteFacebookButton.getWidthScaled()) / 2);
        registerTouchArea(mInviteFacebookButton);
        // Hidden when there is no open session at scene start. Logging out hides it as well.
        if (!mContext.hasFacebook()) {
        	mInviteFacebookButton.setVisible(false);
        }
        
        OpacityButtonSprite inviteTwitterButton=new OpacityButtonSprite(100, 450, mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_invite_twitter.png"), mVertexBufferObjectManager, new OpacityButtonSprite.OnClickListener() {
            @Override
            public void onClick(final OpacityButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
            	mContext.playButtonUpSound();

            	// Any ActivityNotFoundException from the lookup or from startActivity falls to the
            	// catch below and shows a "Need Twitter application" dialog.
            	try {
					// Create the new Intent using the 'Send' action.
					Intent share = new Intent(Intent.ACTION_SEND);

					// Set the text and MIME type
					share.putExtra(Intent.EXTRA_TEXT,
							"Let's play Ore Blitz together!! It's available on Facebook, iPhone, iPad, iPod, and Android.");
					share.setType("text/plain");

					// Look for the Twitter app among the share targets
					List<ResolveInfo> list = mContext.getPackageManager()
							.queryIntentActivities(share, 0);
					ComponentName comp = null;

					boolean found = false;
					// Uses the first share target whose activity class name matches Twitter's post
					// activity, and launches it directly with the same text. If none matches,
					// found stays false.
					for (ResolveInfo app : list) {
						if ("com.twitter.android.PostActivity"
								.equals(app.activityInfo.name)) {
							ActivityInfo activity = app.activityInfo;
							comp = new ComponentName(
									activity.applicationInfo.packageName,
									activity.name);
							Intent i = new Intent(android.content.Intent.ACTION_SEND);
							i.addCategory(Intent.CATEGORY_LAUNCHER);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							i.setComponent(comp);
							i.putExtra(
									Intent.EXTRA_TEXT,
									"Let's play Ore Blitz together!! It's available on Facebook, iPhone, iPad, iPod, and Android.");
							mContext.startActivity(i);
							found = true;
							break;
						}
					}
					// Reached when the share query returned no matching activity; the error dialog
					// is shown on the UI thread.
					if (!found) {
						mContext.runOnUiThread(new Runnable()
						{
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setTitle("Error");
								builder.setMessage("Twitter application not found.");

								// 2. Chain together various setter methods to set
								// the dialog characteristics
								builder.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
											}
										});

								// 3. Get the AlertDialog from create()
								AlertDialog dialog = builder.create();

								dialog.show();
							}
						}
								);
					}
				} catch (ActivityNotFoundException e) {

					// Same dialog shape as the not-found case, but for a launch that threw, with a
					// different message.
					mContext.runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("Error");
							builder.setMessage("Need Twitter application.");

							// 2. Chain together various setter methods to set
							// the dialog characteristics
							builder.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
										}
									});

							// 3. Get the AlertDialog from create()
							AlertDialog dialog = builder.create();

							dialog.show();
						}
					}
							);
				}
            }
        });
        attachChild(inviteTwitterButton);
        inviteTwitterButton.setX((480 - inviteTwitterButton.getWidthScaled()) / 2);
        registerTouchArea(inviteTwitterButton);
		
        mUnmuteButton = new OpacityButtonSprite(400, 660, mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_mute_normal.png"), mVertexBufferObjectManager, new OpacityButtonSprite.OnClickListener() {
            @Override
            public void onClick(final OpacityButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
            	// Volume is restored before playing the click sound, so the click is heard even
            	// when coming back from mute.
            	mSoundManager.setMasterVolume(1.0f);
            	mContext.playButtonUpSound();
            	mUnmuteButton.setVisible(false);
        		mMuteButton.setVisible(true);
            }
        });
		attachChild(mUnmuteButton);
		registerTouchArea(mUnmuteButton);
		
		mMuteButton = new OpacityButtonSprite(400, 660, mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_sound_normal.png"), mVertexBufferObjectManager, new OpacityButtonSprite.OnClickListener() {
            @Override
            public void onClick(final OpacityButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
            	// This handler plays no click sound, and sets volume to 0 before swapping which
            	// button is visible.
            	mSoundManager.setMasterVolume(0.0f);
            	mUnmuteButton.setVisible(true);
        		mMuteButton.setVisible(false);
            }
        });
		attachChild(mMuteButton);
		registerTouchArea(mMuteButton);
		
		// The Button picked after init will be the CLICKED BUTTON. So pick the right default
		if (mSoundManager.getMasterVolume() > 0.0f) {
			mUnmuteButton.setVisible(false);
			mMuteButton.setVisible(true);
		} else {
			mUnmuteButton.setVisible(true);
			mMuteButton.setVisible(false);
		}
		
		mLogoutButton = new OpacityButtonSprite(280, 660, mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_logout_normal.png"), mVertexBufferObjectManager, new OpacityButtonSprite.OnClickListener() {
            @Override
            public void onClick(final OpacityButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
            	mContext.playButtonUpSound();
            	Log.d("trace", "Clicked Callback");
            	// Logout is only called when a Facebook session exists, but both buttons are
            	// hidden either way.
            	if (mContext.hasFacebook()) {
            		mContext.logOutFacebook();
            	}
            	mLogoutButton.setVisible(false);
    			mInviteFacebookButton.setVisible(false);
            }
        });
		attachChild(mLogoutButton);
		registerTouchArea(mLogoutButton);
		
		// The logout button follows hasFacebook only at scene start; a login that finishes later
		// does not reveal it here.
		if (mContext.hasFacebook()) {
			mLogoutButton.setVisible(true);
		} else {
			mLogoutButton.setVisible(false);
		}
	}
	
	@Override
	public void unloadResources() {
		// Children are detached before their texture names are released.
		detachChildren();
		
		mContext.dontUseTexture("gfx/bg_mainmenu.png");
		// The pack is released under the same name it was fetched with in loadResources.
		mContext.dontUseTexture("mainmainmenu.xml");
		
		clearEntityModifiers();
		clearTouchAreas();
		clearUpdateHandlers();
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		
		// The countdown runs only while a login is pending. Each frame subtracts the elapsed time,
		// then checks success first and timeout second.
		if (mLoginSecondsLeft != 0.0f) {
			mLoginSecondsLeft -= pSecondsElapsed;
			// Success needs time left and a non-empty leaderboard. For example, with 0.5 s left
			// and a 0.6 s frame the value becomes -0.1, so the timeout branch runs even if the
			// leaderboard has just filled.
			if (mLoginSecondsLeft > 0.0f && OreBlitzActivity.getInstance().getOnlinePlayer().getLeaderBoard().size() > 0) {
				mLoginSecondsLeft = 0.0f;
				mContext.hideSpinner();
				mContext.prepareChangeScene(OreBlitzActivity.Scenes.ONLINE_START_MENU, "gfx/bg_mainmenu.png", null);
			} else if (mLoginSecondsLeft <= 0.0f) {
				// Resetting to 0 ends the countdown; mBlockTouch is cleared so the menu accepts
				// taps again after the error dialog.
				mLoginSecondsLeft = 0.0f;
				mContext.hideSpinner();
				mContext.showErrorDialog();
				mBlockTouch = false;
			}
		}
	}
	
	/**
	 * Ends a pending login the same way the timeout does, but shows no error dialog.
	 */
	public void cancelLogin() {
		mLoginSecondsLeft = 0.0f;
		mContext.hideSpinner();
		mBlockTouch = false;
	}

}
