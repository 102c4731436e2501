/*
 * Builds one leaderboard row as an AndEngine entity with name, level, rank, weekly and all-time
 * scores, a downloaded profile picture and one right-hand control. The constructor lays everything
 * out and picks the control: a world-rank share button on the signed-in player's own row, a
 * disabled energy sprite when a gift timer exists for the row's uid, or a send-energy button
 * otherwise. showWeekly and showAllTime switch which score and rank texts are visible, and both
 * setRank and the share button read that visibility. setRank creates the slot background button,
 * so it must run before restoreWeeklyRecordButton or setSwallowTouch.
 */
package com.raldavo.oreblitz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.text.DecimalFormat;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

public class LeaderBoardSlotDisplay extends Entity{
	
	/**
	 * The download callback reads this field when it fires, so setting it to null (after attaching
	 * the picture, or in clearProfilePictures) makes any later result be ignored.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
			
	private Entity backgroundEntity;
	private Rect mValidRect;
	private OnlineMenuScene mOnlineMenuScene;
	
	private Text mWeeklyHighScoreText;
	private Text mAllTimeHighScoreText;
	private OpacityButtonSprite mWeeklyRecordButton = null;
	private OpacityButtonSprite mSendEnergyButton = null;
	private Sprite mSentEnergySprite = null;
	private OpacityButtonSprite mWorldRankButton = null;
	
	private Text mWeeklyWorldRankText = null;
	private Text mAllTimeWorldRankText = null;
	private Text mRankText;
	private LeaderBoardRecord mLeaderBoardRecord;
	/**
	 * Kept as numbers so setRank can test for zero; the texts only hold the formatted form.
	 */
	private long mAllTimeHighScore;
	private long mWeeklyHighScore;
	private String mUid;
	private TexturePackTextureRegionLibrary mMenuComponentSpritesheetTexturePackTextureRegionLibrary;
	
	private BitmapTextureAtlas mTexture = null;
	private Entity mProfilePictureEntity;
	
	/**
	 * Positions are local to the row, and each text is centred in a fixed-width column: 412 for
	 * the name, 48 for level and rank, 416 for the scores. Touch areas made here are registered on
	 * pOnlineMenuScene and given pValidRect.
	 */
	public LeaderBoardSlotDisplay(LeaderBoardRecord pLeaderBoardRecord, Rect pValidRect, OnlineMenuScene pOnlineMenuScene, 
			TexturePackTextureRegionLibrary pMenuComponentSpritesheetTexturePackTextureRegionLibrary) {
		super();
		final OreBlitzActivity context = OreBlitzActivity.getInstance();
		
		mValidRect = pValidRect;
		mOnlineMenuScene = pOnlineMenuScene;
		mLeaderBoardRecord = pLeaderBoardRecord;
		mMenuComponentSpritesheetTexturePackTextureRegionLibrary = pMenuComponentSpritesheetTexturePackTextureRegionLibrary;
			
		mAllTimeHighScore = mLeaderBoardRecord.getHighScore();
		mWeeklyHighScore = mLeaderBoardRecord.getWeeklyScore();

		backgroundEntity = new Entity();
		// backgroundEntity is attached first so the slot button that setRank later puts inside it
		// is drawn beneath every other child of the row.
		attachChild(backgroundEntity);
		mProfilePictureEntity = new Entity();
		attachChild(mProfilePictureEntity);
		mProfilePictureEntity.setPosition(70, 15);
		
		mUid = mLeaderBoardRecord.getUid();
		

		// Create a loader for images
		String[] allowedContentTypes = new String[] { "image/png", "image/jpeg", "image/jpg" };
		// The host can be overridden with the oreblitz.graph system property, and the handler
		// accepts only PNG and JPEG content. The request starts at once, while the rest of the row
		// is still being built.
		client.get(System.getProperty("oreblitz.graph", "https://graph.facebook.com") + "/"+ mUid + "/picture?type=square",
				new BinaryHttpResponseHandler(allowedContentTypes) {
					@Override
					public void onSuccess(byte[] fileData) {
						// clearProfilePictures has run: the picture is no longer wanted.
						if (client == null) {
							return;
						}
			   			Bitmap bitmap = BitmapFactory
			   					.decodeByteArray(fileData, 0, fileData.length);
			   			BitmapTextureAtlasSource bitmapSource = new BitmapTextureAtlasSource(bitmap);
				    	// The 50x50 atlas holds the picture at its origin; after the 1.5 scale
				    	// below it covers 75x75 units inside the picture entity at (70, 15).
				    	mTexture = new BitmapTextureAtlas(OreBlitzActivity.getInstance()
				    			.getTextureManager(), 50, 50);
				    	mTexture.addTextureAtlasSource(bitmapSource, 0, 0);
				    	mTexture.load();		
						TextureRegion textureRegion = TextureRegionFactory.createFromSource(mTexture, bitmapSource, 0, 0);
						
						
				    	final Sprite profilePictureSprite = new Sprite(0, 0, textureRegion, OreBlitzActivity.getInstance().getVertexBufferObjectManager());
				    	profilePictureSprite.setScale(1.5f);
				    	// Attached on the update thread, not on this callback's thread.
				    	OreBlitzActivity.getInstance().runOnUpdateThread(new Runnable() {
				    		@Override
				    		public void run() {
				    			mProfilePictureEntity.attachChild(profilePictureSprite);
				    		}
				    	});
						// The null check at the top of this callback relies on this field, which
						// is the same mechanism clearProfilePictures uses.
						client = null;
					}
				});
				
//		 Put name
		final Text nameText = new Text(0, 10, context.getBigBrownFont(),
				mLeaderBoardRecord.getName(), new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
		nameText.setScale(0.87f);
		// Drops two characters per pass until the scaled width is under 174, then centres the
		// result in 412 units: a name 170 wide ends up at x = 121.
		while (nameText.getWidthScaled() >= 174) {
			nameText.setText(nameText.getText().subSequence(0, nameText.getText().length() - 2));
		}
		attachChild(nameText);
		nameText.setX((412 - nameText.getWidthScaled() ) / 2);
		

		// Put level
		final Text levelText = new Text(20, 48, context.getBigBrownFont(),
				String.valueOf(mLeaderBoardRecord.getLevel()), new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
		levelText.setScale(0.65f);
		attachChild(levelText);
		levelText.setX((48 - levelText.getWidthScaled()) / 2);
		
			

		// Put rank number
		mRankText = new Text(20, 15, context.getBigBrownFont(),
				"99999", new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
		mRankText.setScale(0.7f);
		attachChild(mRankText);
		mRankText.setX((48 - mRankText.getWidthScaled() ) / 2);
		
		
		// Groups thousands: in an English locale 1234567 becomes "1,234,567" and 0 becomes "0".
		DecimalFormat df = new DecimalFormat("###,###,###,##0");



		// Put AT HS
		mAllTimeHighScoreText = new Text(20, 48, context.getBigBrownFont(),
				df.format(mAllTimeHighScore), new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
		mAllTimeHighScoreText.setScale(0.87f);
		attachChild(mAllTimeHighScoreText);
		mAllTimeHighScoreText.setX((416 - mAllTimeHighScoreText.getWidthScaled() ) / 2);
		
				
		// Put W HS
		mWeeklyHighScoreText = new Text(20, 48, context.getBigBrownFont(),
				df.format(mWeeklyHighScore), new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
		mWeeklyHighScoreText.setScale(0.87f);
		attachChild(mWeeklyHighScoreText);
		mWeeklyHighScoreText.setX((416 - mWeeklyHighScoreText.getWidthScaled() ) / 2);
			
		
		
		
		final OnlinePlayer onlinePlayer = context.getOnlinePlayer();
		
		// Only the row whose uid equals the signed-in player's uid gets the rank button and the
		// two rank texts, and isPlayer tests for exactly that.
		if (onlinePlayer.getUid().compareTo(mUid) == 0) {			
			// Put world rank button
			mWorldRankButton = new OpacityButtonSprite(310, 0, 
					mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_world_rank_normal.png"),
					context.getVertexBufferObjectManager(),	new OpacityButtonSprite.OnClickListener() {
				@Override
				public void onClick(OpacityButtonSprite pButtonSprite,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					context.playButtonUpSound();
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Bundle params = new Bundle();
							params.putString("name", "Ore Blitz");
							params.putString("link", "https://apps.example/game");
							params.putString("picture", "https://media.example/images/wallpost_world_rank.png?nocache="+(int)(Math.random()*100));
							
							// The all-time rank wins when it is showing, otherwise the weekly one
							// is used, and if neither is visible no dialog opens. The caption test
							// compares the formatted text with "1", so only a rank of exactly one
							// gets the top caption.
							if (mAllTimeWorldRankText.isVisible()) {
								String rankString = String.valueOf(mAllTimeWorldRankText.getText());
								params.putString("description", "My Ore Blitz world rank is " + rankString);
								if (rankString.compareTo("1") == 0) {
									params.putString("caption", "I'm the best at playing Ore Blitz.");
								} else {
									params.putString("caption", "I'm good at playing Ore Blitz.");
								}
							} else if (mWeeklyWorldRankText.isVisible()) {
								String rankString = String.valueOf(mWeeklyWorldRankText.getText());
								params.putString("description", "My Ore Blitz weekly world rank is " + rankString);
								if (rankString.compareTo("1") == 0) {
									params.putString("caption", "I'm the best at playing Ore Blitz.");
								} else {
									params.putString("caption", "I'm good at playing Ore Blitz.");
								}
							} else {
								return;
							}
					
							 // The completion listener is empty, so whether the post was published
							 // or cancelled makes no difference to the row.
							 WebDialog dialog = (new WebDialog.FeedDialogBuilder(OreBlitzActivity.getInstance(),
							     Session.getActiveSession(),
							     params))
							     .setOnCompleteListener(new WebDialog.OnCompleteListener() {
									@Override
									public void onComplete(Bundle values,
											FacebookException error) {
									}
							     })
							     .build();
							 dialog.show();
						}
					});
				}
			});
			attachChild(mWorldRankButton);
			pOnlineMenuScene.registerTouchArea(mWorldRankButton);
			mWorldRankButton.setValidRect(mValidRect);		
			
			// Both rank texts sit on the button, centred in 90 units, and only one of them is
			// meant to be visible at a time.
			mWeeklyWorldRankText = new Text(20, 53, context.getBigWhiteFont(),
					df.format(onlinePlayer.getWeeklyWorldRank()), new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
			mWorldRankButton.attachChild(mWeeklyWorldRankText);
			mWeeklyWorldRankText.setScale(0.8f);
			mWeeklyWorldRankText.setColor(Color.YELLOW.getRed(), Color.YELLOW.getGreen(), Color.YELLOW.getBlue());
			mWeeklyWorldRankText.setX((90 - mWeeklyWorldRankText.getWidthScaled() ) / 2);
			
			mAllTimeWorldRankText = new Text(20, 53, context.getBigWhiteFont(),
					df.format(onlinePlayer.getAllTimeWorldRank()), new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
			mWorldRankButton.attachChild(mAllTimeWorldRankText);
			mAllTimeWorldRankText.setScale(0.8f);
			mAllTimeWorldRankText.setColor(Color.YELLOW.getRed(), Color.YELLOW.getGreen(), Color.YELLOW.getBlue());
			mAllTimeWorldRankText.setX((90 - mAllTimeWorldRankText.getWidthScaled() ) / 2);
		} else if (context.getOnlinePlayer().getRequestTimerList().hasGiftTimerForUid(mUid)) {
			mSentEnergySprite = new Sprite(310, 0, mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_send_energy_disabled.png"),
				context.getVertexBufferObjectManager());
			attachChild(mSentEnergySprite);
		} else {
			mSendEnergyButton = new OpacityButtonSprite(310, 0, mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_send_energy_normal.png"),
							context.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() {
				@Override
				public void onClick(OpacityButtonSprite pButtonSprite,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					context.playButtonUpSound();
					sendEnergyButtonClicked();
				}
			});			
			attachChild(mSendEnergyButton);
			pOnlineMenuScene.registerTouchArea(mSendEnergyButton);
			mSendEnergyButton.setValidRect(mValidRect);		
		}
	}
	
	public boolean isPlayer() {
		// True only for the signed-in player's own row, because the weekly rank text is created
		// only in that constructor branch.
		return (mWeeklyWorldRankText != null) ;
	}
	
	/**
	 * After this, a setRank call made while the weekly view is showing sees a zero weekly score
	 * and shows "-". On the player's own row the weekly rank is also set to "1".
	 */
	public void resetWeeklyScore() {
		mWeeklyHighScore = 0;
		mWeeklyHighScoreText.setText("0");
		mWeeklyHighScoreText.setX((416 - mWeeklyHighScoreText.getWidthScaled() ) / 2);
		if (mWeeklyWorldRankText != null)
		{
			mWeeklyWorldRankText.setText("1");
			mWeeklyWorldRankText.setX((90 - mWeeklyWorldRankText.getWidthScaled() ) / 2);
		}
	}
	
	public void sendEnergyButtonClicked() {
		// The request dialog is built and shown on the Android UI thread. It targets this row's
		// uid, carries "give_heart" as data and asks for a frictionless request.
		OreBlitzActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString("title", "Ore Blitz");
				params.putString("data", "give_heart");
				params.putString("to", mUid);
				params.putString("message", "Here you go. A free energy.");
				params.putString("frictionless", "1");
				

				 WebDialog dialog = (new WebDialog.RequestsDialogBuilder(OreBlitzActivity.getInstance(),
				     Session.getActiveSession(),
				     params))
				     .setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							if (error == null && values != null) {
							    // When the request completes successfully the complete
							    // callback will receive the request id

							    // Extract the request id
							    String requestId = values.getString("request");

							    // Ensure the request id is not null - meaning the
							    // request dialog was not cancelled
							    if (requestId != null) {
									// The row changes on the update thread, not on this UI thread.
									OreBlitzActivity.getInstance().runOnUpdateThread(new Runnable() {
										@Override
										public void run() {
											sendEnergySuccess();
										}
									});
							    }
							}
						}
				     })
				     .build();
				 dialog.show();
			}
		});
	}
	
	/**
	 * Reached only from the send-energy button, so mSendEnergyButton is set. The button is hidden
	 * and the disabled sprite takes its place. Recording the gift timer makes any row built later
	 * for this uid take the disabled-sprite branch of the constructor.
	 */
	void sendEnergySuccess() {
		mSendEnergyButton.setVisible(false);
		mSentEnergySprite = new Sprite(310, 0, mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_send_energy_disabled.png"),
				OreBlitzActivity.getInstance().getVertexBufferObjectManager());
		attachChild(mSentEnergySprite);
		OreBlitzActivity.getInstance().getOnlinePlayer().getRequestTimerList().addGiftTimerForUid(mUid);
	}

	/**
	 * The rank texts exist only on the player's row, hence the null checks. Call setRank after
	 * switching views, because its zero-score test reads which score text is visible.
	 */
	public void showAllTime() {
		if (mWeeklyWorldRankText != null) {
			mWeeklyWorldRankText.setVisible(false);
		}
		
		mWeeklyHighScoreText.setVisible(false);
		mAllTimeHighScoreText.setVisible(true);
		if (mAllTimeWorldRankText != null) {
			mAllTimeWorldRankText.setVisible(true);
		}
	}
	public void showWeekly() {
		if (mWeeklyWorldRankText != null) {
			mWeeklyWorldRankText.setVisible(true);
		}
		
		mWeeklyHighScoreText.setVisible(true);
		mAllTimeHighScoreText.setVisible(false);
		
		if (mAllTimeWorldRankText != null) {
			mAllTimeWorldRankText.setVisible(false);
		}
	}

	public void restoreWeeklyRecordButton() {
		// mWeeklyRecordButton exists only after setRank has run, while the other two buttons
		// depend on which constructor branch was taken.
		mWeeklyRecordButton.restore();
		if (mSendEnergyButton != null) {
			mSendEnergyButton.restore();
		}
		if (mWorldRankButton != null) {
			mWorldRankButton.restore();
		}
	}

	public void setSwallowTouch(boolean swallowTouch) {
		mWeeklyRecordButton.setSwallowTouch(swallowTouch);
		if (mSendEnergyButton != null) {
			mSendEnergyButton.setSwallowTouch(swallowTouch);
		}
		if (mWorldRankButton != null) {
			mWorldRankButton.setSwallowTouch(swallowTouch);
		}
	}
	
	public long getAllTimeHighScore() {
		return mAllTimeHighScore;
	}
	public long getWeeklyHighScore() {
		return mWeeklyHighScore;
	}

	/**
	 * Any previous slot button is unregistered and detached first, so repeated calls do not stack
	 * buttons. If the visible score is zero, "-" is shown and the rank is treated as 4: in the
	 * weekly view with a weekly score of 0, pRank 2 gives "-" on slot_green. Ranks 1 to 3 get the
	 * gold, silver and copper slots, and every slot opens the same medal dialog.
	 */
	public void setRank(int pRank) {
		final OreBlitzActivity context = OreBlitzActivity.getInstance();
		if (mWeeklyRecordButton != null) {
			mOnlineMenuScene.unregisterTouchArea(mWeeklyRecordButton);
			backgroundEntity.detachChild(mWeeklyRecordButton);
			mWeeklyRecordButton = null;
		}
	
		
		if (
				(mWeeklyHighScoreText.isVisible() && mWeeklyHighScore == 0)
				|| (mAllTimeHighScoreText.isVisible() && mAllTimeHighScore == 0)
			) {
			mRankText.setText("-");
			mRankText.setX((48 - mRankText.getWidthScaled() ) / 2);		
			pRank = 4;
		} else {
			mRankText.setText(String.valueOf(pRank));
			mRankText.setX((48 - mRankText.getWidthScaled() ) / 2);
		}
		
		switch (pRank) {
		case 1:
			mWeeklyRecordButton = new OpacityButtonSprite(0, 0, 
					mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("slot_gold.png"),
					context.getVertexBufferObjectManager(),	new OpacityButtonSprite.OnClickListener() {
				@Override
				public void onClick(OpacityButtonSprite pButtonSprite,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					context.playButtonUpSound();
					mOnlineMenuScene.showMedalDialog(mLeaderBoardRecord.getName(), mLeaderBoardRecord.getGoldMedal(), mLeaderBoardRecord.getSilverMedal(), mLeaderBoardRecord.getBronzeMedal());
				}
			});
			
		break;
		
		case 2:
			mWeeklyRecordButton = new OpacityButtonSprite(0, 0, 
					mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("slot_silver.png"),
					context.getVertexBufferObjectManager(),	new OpacityButtonSprite.OnClickListener() {
				@Override
				public void onClick(OpacityButtonSprite pButtonSprite,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					context.playButtonUpSound();
					mOnlineMenuScene.showMedalDialog(mLeaderBoardRecord.getName(), mLeaderBoardRecord.getGoldMedal(), mLeaderBoardRecord.getSilverMedal(), mLeaderBoardRecord.getBronzeMedal());
				}
			});
		
		break;
		case 3:
			mWeeklyRecordButton = new OpacityButtonSprite(0, 0, 
					mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("slot_copper.png"),
					context.getVertexBufferObjectManager(),	new OpacityButtonSprite.OnClickListener() {
				@Override
				public void onClick(OpacityButtonSprite pButtonSprite,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					context.playButtonUpSound();
					mOnlineMenuScene.showMedalDialog(mLeaderBoardRecord.getName(), mLeaderBoardRecord.getGoldMedal(), mLeaderBoardRecord.getSilverMedal(), mLeaderBoardRecord.getBronzeMedal());
				}
			});
		
		break;
		default:
			mWeeklyRecordButton = new OpacityButtonSprite(0, 0, 
					mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("slot_green.png"),
					context.getVertexBufferObjectManager(),	new OpacityButtonSprite.OnClickListener() {
				@Override
				public void onClick(OpacityButtonSprite pButtonSprite,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					context.playButtonUpSound();
					mOnlineMenuScene.showMedalDialog(mLeaderBoardRecord.getName(), mLeaderBoardRecord.getGoldMedal(), mLeaderBoardRecord.getSilverMedal(), mLeaderBoardRecord.getBronzeMedal());
				}
			});		
		break;
		}
		// Placed in backgroundEntity so the slot is drawn beneath the texts and the picture.
		backgroundEntity.attachChild(mWeeklyRecordButton);
		mOnlineMenuScene.registerTouchArea(mWeeklyRecordButton);
		mWeeklyRecordButton.setSwallowTouch(false);
		mWeeklyRecordButton.setValidRect(mValidRect);	
		
	}

	/**
	 * Unloads the downloaded texture; calling it twice is harmless. A download that finishes after
	 * this call is dropped.
	 */
	public void clearProfilePictures() {
		if (mTexture != null) {
			mTexture.unload();
		}
		mTexture = null;
		// onSuccess checks this field first, which is how a late download gets dropped.
		client = null;
	}


}
