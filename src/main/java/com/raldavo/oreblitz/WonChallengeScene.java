/*
 * Shows the won-challenge screen: the player's and the friend's slots slide past each other, both
 * profile pictures are downloaded over HTTP, and skip and publish buttons appear once the slide
 * ends. loadResources fetches the textures and the sound, and startScene only places the
 * background. onManagedDraw counts two drawn frames before startTheShow builds everything else.
 * The client field is shared by the two download callbacks and unloadResources: setting it to null
 * marks the scene as gone, so late pictures are ignored. Publish posts to the friend's wall
 * through a Facebook feed dialog and returns to the online start menu only when a post id comes
 * back.
 */
package com.raldavo.oreblitz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.util.GLState;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;

public class WonChallengeScene extends ManagedResourceScene {
	
	/* Sprites */
	private Sprite mFriendSlot;
	private Sprite mPlayerSlot;
	private Sprite mWonChallengeFlash;
	private Sprite mWonChallengeLabel;
	
	private OpacityButtonSprite mSkipButton;
	private OpacityButtonSprite mPublishButton;
	
	/* Textures */
	private TextureRegion mBackgroundTextureRegion;
	private TexturePackTextureRegionLibrary mCommonSpritesheetTexturePackTextureRegionLibrary;
	private TexturePackTextureRegionLibrary mWonChallengeSpritesheetTexturePackTextureRegionLibrary;
	
	/* SFX */
	private Sound mWonChallengeSound;
	
	/**
	 * Steps of the frame count in onManagedDraw: INIT until the first frame is drawn, PRE_READY
	 * after it, and READY once the second frame has been drawn. READY is never left, so
	 * startTheShow runs only once.
	 */
	enum ShowStates {
		INIT,
		PRE_READY,
		READY
	};
	
	/* State */
	private ShowStates mState = ShowStates.INIT;
	
	/* I need number format */
	private DecimalFormat df = new DecimalFormat("###,###,###,##0");
	
	/* Owner */
	private OreBlitzActivity mContext;
	
	/**
	 * Supplies every value shown: both UIDs for the picture downloads, the two ranks (each shown
	 * plus one), the names and the scores.
	 */
	private PlayerProgressInfo mPlayerProgressInfo;
	
	/**
	 * Shared by both downloads. unloadResources sets it to null, and each success callback checks
	 * that before touching textures or sprites.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	
	/**
	 * Each stays null until its own picture download succeeds, and is set back to null by
	 * unloadResources after unloading.
	 */
	private BitmapTextureAtlas mPlayerProfileTexture = null;
	private BitmapTextureAtlas mFriendProfileTexture = null;
	
	public WonChallengeScene(PlayerProgressInfo pPlayerProgressInfo, OreBlitzActivity pContext)
	{
		mPlayerProgressInfo = pPlayerProgressInfo;
		mContext = pContext;
	}
	
	/**
	 * super draws first. The state then steps INIT to PRE_READY on the first frame and PRE_READY
	 * to READY on the second, so startTheShow begins only after the scene has drawn twice.
	 */
	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		super.onManagedDraw(pGLState, pCamera);

		if (mState == ShowStates.INIT) {
			mState = ShowStates.PRE_READY;
			Debug.d("WONCHALLENGE", "PRE_READY");
		}
		else if (mState == ShowStates.PRE_READY) {
			mState = ShowStates.READY;
			Debug.d("WONCHALLENGE", "READY");
			startTheShow();
		}
	}


	/**
	 * Each texture key requested here (the background and both texture packs) is given back by
	 * name in unloadResources. A failed sound load is only logged.
	 */
	@Override
	public void loadResources() {
		/* Load textures and sounds for this screen only */
		
		mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mContext.getTexture("gfx/bg_ingame_opacity.png"));
		
		mCommonSpritesheetTexturePackTextureRegionLibrary=mContext.getTexturePack("common_menu.xml").getTexturePackTextureRegionLibrary();
		mWonChallengeSpritesheetTexturePackTextureRegionLibrary=mContext.getTexturePack("won_challenge_menu.xml").getTexturePackTextureRegionLibrary();
		
		// The asset path is set on SoundFactory statically, so the file name below is resolved
		// under mfx/.
		SoundFactory.setAssetBasePath("mfx/");
		
		try {
			mWonChallengeSound = SoundFactory.createSoundFromAsset(mContext.getSoundManager(), mContext, "get_won_challenge.mp3");
		} catch (IOException e) {
			Debug.e(e);
		}
		
		mContext.unloadUnusedTextures();
		
		Debug.d("WONCHALLENGE","loadResources done");
	}
	
	/**
	 * Runs once, from onManagedDraw. Builds the flash, both slots, the texts and the hidden
	 * buttons, starts both slide animations and the two downloads, then plays the sound. Texts and
	 * pictures are children of the slots, so they move with them.
	 */
	void startTheShow()
	{
		Debug.d("WONCHALLENGE","startTheShow start");
		
		mWonChallengeFlash = new Sprite(100, 200, mWonChallengeSpritesheetTexturePackTextureRegionLibrary.get("won_challenge_flash.png"), mContext.getVertexBufferObjectManager());
		attachChild(mWonChallengeFlash);
		
		mFriendSlot = new Sprite(90, 200, mWonChallengeSpritesheetTexturePackTextureRegionLibrary.get("won_challenge_slot.png"), mContext.getVertexBufferObjectManager());
		attachChild(mFriendSlot);
		mFriendSlot.setScale(.5f);
		
		mPlayerSlot = new Sprite(85, 800, mWonChallengeSpritesheetTexturePackTextureRegionLibrary.get("won_challenge_slot.png"), mContext.getVertexBufferObjectManager());
		attachChild(mPlayerSlot);
		
		// The player's sequence lasts 0.42+0.126+0.126+0.336+0.42+0.126+0.126 = 1.68 s and ends
		// back at y 232 after a small bounce. The listener on its last step is what reveals the
		// buttons.
		mPlayerSlot.registerEntityModifier(new SequenceEntityModifier(new MoveByModifier(0.42f, 0, -405), // from 800 -> 395
						new MoveByModifier(0.126f, 0, 8),					// from 395 -> 403
						new MoveByModifier(0.126f, 0, -8),					// from 403 -> 395
						new DelayModifier(0.336f),
						new MoveByModifier(0.42f, 0, -163),					// from 395 -> 232
						new MoveByModifier(0.126f, 0, 8),					// from 232 -> 240
						new MoveByModifier(0.126f, 0, -8, new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted (IModifier<IEntity> pModifier, IEntity pItem) {
								
							}

							@Override
							public void onModifierFinished (IModifier<IEntity> pModifier, IEntity pItem) {
								doneAnimation();

							}
			
						}
							)
					));
		
		// The friend slot waits 0.84 s, so its 0.588 s drop ends at 1.428 s, together with the
		// player's second rise (0.672 + 0.336 + 0.42). Both sequences finish at 1.68 s, leaving
		// the friend slot at 403 and the player slot at 232.
		mFriendSlot.registerEntityModifier(new SequenceEntityModifier(
														new DelayModifier(0.84f),
														new MoveByModifier(0.588f, 0, 203),		// from 200 -> 403
														new MoveByModifier(0.126f, 0, -8),		// from 403 -> 395
														new MoveByModifier(0.126f, 0, 8)
													));
		
		// The handler passes to onSuccess only responses whose content type is one of these.
		String[] allowedContentTypes = new String[] { "image/png", "image/jpeg", "image/jpg" };
		// The oreblitz.graph system property can replace the base URL. The request asks for the
		// friend's square profile picture.
		client.get(System.getProperty("oreblitz.graph", "https://graph.facebook.com") + "/"+ mPlayerProgressInfo.friendUID +"/picture?type=square", new BinaryHttpResponseHandler(allowedContentTypes) {
		    @Override
		    public void onSuccess(byte[] fileData) {
		    	// unloadResources has run: the picture is no longer wanted.
		    	if (client == null) {
		    		return;
		    	}

		    	// The bytes become a bitmap wrapped as an atlas source, placed at 0,0 in a 50×50
		    	// atlas. The region cut from that source is shown at 38,88 inside the slot, scaled
		    	// 1.5 times.
		    	Bitmap b = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
		    	final BitmapTextureAtlasSource source = new BitmapTextureAtlasSource(b);
		    				
		    	mFriendProfileTexture = new BitmapTextureAtlas(OreBlitzActivity.getInstance().getTextureManager(), 50, 50);
		    	mFriendProfileTexture.addTextureAtlasSource(source,0,0);
		    	mFriendProfileTexture.load();
		    	
		    	TextureRegion textureRegion = TextureRegionFactory.createFromSource(mFriendProfileTexture, source, 0, 0);
		    	final Sprite friendProfilePictureSprite = new Sprite(38.0f, 88.0f,textureRegion,OreBlitzActivity.getInstance().getVertexBufferObjectManager());
		    	friendProfilePictureSprite.setScale(1.5f);
		    	// Attached on the update thread, not on this callback's thread.
		    	mContext.runOnUpdateThread(new Runnable() {
		    		@Override
		    		public void run() {
		    			mFriendSlot.attachChild(friendProfilePictureSprite);
		    		}
		    	});
		    		
		    }	
		});
		
		// Same steps as the friend download, but for the player's picture, using
		// mPlayerProfileTexture and mPlayerSlot.
		client.get(System.getProperty("oreblitz.graph", "https://graph.facebook.com") + "/"+ mPlayerProgressInfo.playerUID +"/picture?type=square", new BinaryHttpResponseHandler(allowedContentTypes) {
		    @Override
		    public void onSuccess(byte[] fileData) {
		    	if (client == null) {
		    		return;
		    	}
		    	Bitmap b = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
		    	final BitmapTextureAtlasSource source = new BitmapTextureAtlasSource(b);
		    				
		    	mPlayerProfileTexture = new BitmapTextureAtlas(OreBlitzActivity.getInstance().getTextureManager(), 50, 50);
		    	mPlayerProfileTexture.addTextureAtlasSource(source,0,0);
		    	mPlayerProfileTexture.load();
		    	
		    	TextureRegion textureRegion = TextureRegionFactory.createFromSource(mPlayerProfileTexture, source, 0, 0);
		    	final Sprite playerProfilePictureSprite = new Sprite(38.0f, 88.0f,textureRegion,OreBlitzActivity.getInstance().getVertexBufferObjectManager());
		    	playerProfilePictureSprite.setScale(1.5f);
		    	mContext.runOnUpdateThread(new Runnable() {
		    		@Override
		    		public void run() {
		    			mPlayerSlot.attachChild(playerProfilePictureSprite);
		    		}
		    	});
		    		
		    }	
		});
		
		// Ranks are shown one higher than stored, so lastRank 0 reads NO.1. The x is set after
		// attaching, from the scaled width, to centre the text across 120 units: a width of 60
		// gives x 30.
		Text playerRankText = new Text(0, 160, mContext.getBigBrownFont(), "NO." + (mPlayerProgressInfo.lastRank + 1), new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		mPlayerSlot.attachChild(playerRankText);
		// center it
		playerRankText.setX((120 - playerRankText.getWidthScaled()) / 2);
		
		Text friendRankText = new Text(0, 160, mContext.getBigBrownFont(), "NO." + (mPlayerProgressInfo.friendLastRank + 1), new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		mFriendSlot.attachChild(friendRankText);
		// center it
		friendRankText.setX((120 - friendRankText.getWidthScaled()) / 2);
		
		// Text
		Text playerNameText = new Text(0, 85, mContext.getBigBrownFont(), mPlayerProgressInfo.playerName, new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		mPlayerSlot.attachChild(playerNameText);
		// Drops the last two characters per pass until the scaled width is at most 170. The text
		// is then centred in a 175-wide band starting at x 115, so a 75-wide name gets x 115 + 50
		// = 165.
		while (playerNameText.getWidthScaled()>170) {
			playerNameText.setText (playerNameText.getText().subSequence(0, playerNameText.getText().length()-2));
		}
		// force it to center
		playerNameText.setX(115+(175-playerNameText.getWidthScaled())/2);
		
		Text friendNameText = new Text(0, 85, mContext.getBigBrownFont(), mPlayerProgressInfo.friendName, new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		mFriendSlot.attachChild(friendNameText);
		// Same trimming and centring as the player's name.
		while (friendNameText.getWidthScaled()>170) {
			friendNameText.setText (friendNameText.getText().subSequence(0, friendNameText.getText().length()-2));
		}
		// force it to center
		friendNameText.setX(115+(175-friendNameText.getWidthScaled())/2);
		
		// df groups digits in threes with the default locale's separator and always shows at least
		// one digit, so 1234567 reads 1,234,567 and 0 reads 0. Scores are centred like the names
		// but not trimmed.
		Text playerScoreText = new Text(0, 130, mContext.getBigBrownFont(), df.format(mPlayerProgressInfo.scoreEarned), new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		mPlayerSlot.attachChild(playerScoreText);
		// force it to center
		playerScoreText.setX(115+(175-playerScoreText.getWidthScaled())/2);
		
		Text friendScoreText = new Text(0, 130, mContext.getBigBrownFont(), df.format(mPlayerProgressInfo.friendScore), new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		mFriendSlot.attachChild(friendScoreText);
		// force it to center
		friendScoreText.setX(115+(175-friendScoreText.getWidthScaled())/2);
		
		// draw label
		mWonChallengeLabel = new Sprite(45, 70, mWonChallengeSpritesheetTexturePackTextureRegionLibrary.get("won_challenge_label.png"), mContext.getVertexBufferObjectManager());
		attachChild(mWonChallengeLabel);
		
		/* Buttons */
		mSkipButton = new OpacityButtonSprite(60, 580, mCommonSpritesheetTexturePackTextureRegionLibrary.get("btn_skip_normal.png"), mContext.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() {
			@Override
			public void onClick(OpacityButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				OreBlitzActivity.getInstance().playButtonUpSound();
				skipBtnClicked();
			}
		});
		attachChild(mSkipButton);
		registerTouchArea(mSkipButton);
		// Both buttons are attached and registered as touch areas here, but they stay hidden until
		// doneAnimation shows them.
		mSkipButton.setVisible(false);
		
		mPublishButton = new OpacityButtonSprite(267, 580, mCommonSpritesheetTexturePackTextureRegionLibrary.get("btn_publish_normal.png"), mContext.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() {
			@Override
			public void onClick(OpacityButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				OreBlitzActivity.getInstance().playButtonUpSound();
				publishBtnClicked();
			}
		});
		attachChild(mPublishButton);
		registerTouchArea(mPublishButton);
		mPublishButton.setVisible(false);
		
		
		mWonChallengeSound.play();
		
		Debug.d("WONCHALLENGE","startTheShow done");
	}
	
	/**
	 * Called by the listener on the player slot's final step, at the end of the 1.68 s sequence.
	 * It only reveals the two buttons.
	 */
	void doneAnimation() 
	{
		Debug.d("WONCHALLENGE","doneAnimation start");
		mSkipButton.setVisible(true);
		mPublishButton.setVisible(true);
		Debug.d("WONCHALLENGE","doneAnimation done");
	}

	/**
	 * With binding on, touch events after a press keep going to the touch area they were bound to.
	 * The background is attached before startTheShow adds the rest, so it draws beneath them.
	 */
	@Override
	public void startScene() {
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
		
		/* Set the background */
		Sprite background = new Sprite(0, 0, mBackgroundTextureRegion, mContext.getVertexBufferObjectManager());
		attachChild(background);
		
		Debug.d("WONCHALLENGE","startScene done");
	}

	/**
	 * Gives back each texture key fetched in loadResources and drops the HTTP client so pending
	 * downloads are ignored. It then unloads any profile texture that was built, removes the sound
	 * from the manager, and clears modifiers, touch areas and update handlers on the scene itself.
	 */
	@Override
	public void unloadResources() {
		mContext.dontUseTexture("gfx/bg_ingame_opacity.png");
		mContext.dontUseTexture("common_menu.xml");
		mContext.dontUseTexture("won_challenge_menu.xml");
		
		// A profile texture exists only if its download succeeded, so either may still be null
		// here; a download that finishes later is dropped.
		client = null;
		if (mPlayerProfileTexture != null) {
			mPlayerProfileTexture.unload();
			mPlayerProfileTexture=null;
		}
		if (mFriendProfileTexture != null) {
			mFriendProfileTexture.unload();
			mFriendProfileTexture=null;
		}
		
		mContext.getSoundManager().remove(mWonChallengeSound);
		
		clearEntityModifiers();
		clearTouchAreas();
		clearUpdateHandlers();
	}
	
	/**
	 * Returns to the online start menu with gfx/bg_mainmenu.png as the background path.
	 */
	void skipBtnClicked()
	{
		mContext.prepareChangeScene(OreBlitzActivity.Scenes.ONLINE_START_MENU, "gfx/bg_mainmenu.png", null);
	}

	/**
	 * Posting needs an active Facebook session that holds the publish_actions permission. A
	 * missing session and a missing permission each show their own error dialog, and nothing is
	 * posted.
	 */
	void publishBtnClicked()
	{
		// Post the won challenge to the challenged friend's wall
		if (Session.getActiveSession() != null) {
			List<String> permissions = Session.getActiveSession().getPermissions();
			
			boolean enoughPermission = false;
			
			// Exact, case-sensitive match on the permission name. An empty list leaves
			// enoughPermission false.
			for (String one: permissions) {
				if (one.compareTo("publish_actions") == 0) {
					enoughPermission = true;
					break;
				}
			}
			
			if (enoughPermission == false) {
				mContext.showFacebookPermissionErrorDialog();
				return;
			}
    		
    		// The feed dialog is built and shown on the UI thread, since WebDialog is an Android
    		// dialog.
    		mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle params = new Bundle();
		    		params.putString("to", mPlayerProgressInfo.friendUID);
					params.putString("name",  "Ore Blitz");
					params.putString("link", "https://apps.facebook.com/your_app_namespace");
					params.putString("caption", "I won your challenge");
					
					params.putString("description", "My highscore is now better than yours");
					// Appends Math.random()*100 truncated to an int, a value from 0 to 99, so the
					// picture URL varies between posts.
					params.putString("picture", "https://assets.game-server.example/images/wallpost_won_challenge.png?nocache=" + (int)(Math.random()*100));
					
    				WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(mContext, Session.getActiveSession(), params))
    			        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

    						@Override
    						public void onComplete(Bundle values, FacebookException error) {
    							// Only a completed post, with no error and a post_id in the
    							// result, leaves the scene. An error, a null bundle or a result
    							// without post_id keeps the player here with both buttons still
    							// usable.
    							if (error == null) {
    								// When the story is posted, go back to the start menu
    								if (values != null) {
	    								final String postId = values.getString("post_id");
	    								if (postId != null) {
    										mContext.prepareChangeScene(OreBlitzActivity.Scenes.ONLINE_START_MENU, "gfx/bg_mainmenu.png", null);
	    								}
    								}
    							}

    						}
    			        })
    			        .build();
    			    feedDialog.show();
				}
			});
		}
		else {
			// no active session, something wrong?
			mContext.showFacebookUnavailableErrorDialog();
		}
		
	}
}
