/*
 * Builds the end-of-week tournament result dialog as a scene that sits on top of an
 * OnlineMenuScene. It draws a background, a headline and rank-dependent content: a medal for ranks
 * up to 3, or a rank message otherwise. Its close, skip and publish buttons all end by calling the
 * owner's closeSpecialDialog on the engine update thread. Publishing first opens a Facebook feed
 * dialog on the Android UI thread, and closes only after a post id comes back. clearAllTouch and
 * clearAllTextures undo the touch registrations and texture uses made in the constructor.
 */
package com.raldavo.oreblitz;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.debug.Debug;

public class WeeklyResultDialog extends SpecialScene
{
	/**
	 * Fetched from the activity singleton when the object is created, so the activity must already
	 * exist before this dialog is built.
	 */
	OreBlitzActivity mContext = OreBlitzActivity.getInstance();
	OnlineMenuScene mOnlineMenuScene;
	OpacityButtonSprite mCloseButton;
	OpacityButtonSprite mSkipButton;
	OpacityButtonSprite mPublishButton;
	/**
	 * Read again inside the publish callback to build the feed text and choose the medal picture.
	 */
	int mRank;
	
	public WeeklyResultDialog(OnlineMenuScene pOnlineMenuScene, int rank)
	{
		this.mOnlineMenuScene = pOnlineMenuScene;
		mRank = rank;
		
		//add to background
		Sprite backgroundSprite = new Sprite(9, 105, TextureRegionFactory.extractFromTexture(mContext.getTexture("gfx/won_weekly_tournament_bg.png")), mContext.getVertexBufferObjectManager());
		// Attached first so that the buttons, text and medal attached later draw over it.
		attachChild(backgroundSprite);
		
		// The button regions come from the shared menu pack; this variable is reassigned to the
		// medal pack further down.
		TexturePackTextureRegionLibrary textureLibrary = mContext.getTexturePack("common_menu.xml").getTexturePackTextureRegionLibrary();
		mCloseButton = new OpacityButtonSprite(431, 160, textureLibrary.get("btn_close_normal.png"), mContext.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() 
		{
			@Override
			public void onClick(OpacityButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				WeeklyResultDialog.this.mContext.playButtonUpSound();
				Log.d("trace", "Clicked Callback2");
				// Detaching the dialog is posted to the engine update thread rather than done
				// inside the touch callback itself.
				WeeklyResultDialog.this.mContext.runOnUpdateThread(new Runnable() {
					public void run()
					{
						WeeklyResultDialog.this.mContext.playButtonUpSound();
						Debug.d("FillEnergy", "Before closeFillEnergyDialog");
						mOnlineMenuScene.closeSpecialDialog();
						Debug.d("FillEnergy", "After closeFillEnergyDialog");
					}
				});
			}
		});
		attachChild(mCloseButton);
		// Touch areas go on the owning scene, not on this one, so clearAllTouch must be passed
		// that same scene to remove them.
		this.mOnlineMenuScene.registerTouchArea(mCloseButton);
		
		// Skip does exactly what the close button does and leaves without publishing.
		mSkipButton = new OpacityButtonSprite(66, 620, textureLibrary.get("btn_skip_normal.png"), mContext.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() 
		{
			@Override
			public void onClick(OpacityButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				WeeklyResultDialog.this.mContext.playButtonUpSound();
				Log.d("trace", "Clicked Callback2");
				WeeklyResultDialog.this.mContext.runOnUpdateThread(new Runnable() {
					public void run()
					{
						WeeklyResultDialog.this.mContext.playButtonUpSound();
						Debug.d("FillEnergy", "Before closeFillEnergyDialog");
						mOnlineMenuScene.closeSpecialDialog();
						Debug.d("FillEnergy", "After closeFillEnergyDialog");
					}
				});
			}
		});
		attachChild(mSkipButton);
		this.mOnlineMenuScene.registerTouchArea(mSkipButton);
		
		mPublishButton = new OpacityButtonSprite(266, 620, textureLibrary.get("btn_publish_normal.png"), mContext.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() 
		{
			@Override
			public void onClick(OpacityButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				WeeklyResultDialog.this.mContext.playButtonUpSound();
				Log.d("trace", "Clicked Callback2");
				// Publishing hops twice: from the touch callback to the update thread, then to the
				// Android UI thread, where the WebDialog view has to be created and shown.
				WeeklyResultDialog.this.mContext.runOnUpdateThread(new Runnable() {
					public void run()
					{
						WeeklyResultDialog.this.mContext.playButtonUpSound();
						
						OreBlitzActivity.getInstance().runOnUiThread(new Runnable(){
							@Override
							public void run()
							{
								Bundle params = new Bundle();
								params.putString("name", "Ore Blitz");
						        params.putString("link", "https://game.example/");
						        params.putString("description", "I was #" + mRank + " in the latest weekly tournament");
						        // Ranks 1, 2 and 3 each get their own caption and medal picture;
						        // any other rank, including ones above 3, falls to the default
						        // game-icon picture.
						        switch (mRank)
						        {
						        	case 1:
								        params.putString("caption", "I won the gold medal");
								        // The nocache value is an integer from 0 to 99, so
								        // repeated posts will often use a different picture URL.
								        params.putString("picture", "https://images.example/images/wallpost_GoldMedal.png?nocache=" + (int)(Math.random()*100));
						        		break;
						        	case 2:
								        params.putString("caption", "I won the silver medal");
								        params.putString("picture", "https://images.example/images/wallpost_SilverMedal.png?nocache=" + (int)(Math.random()*100));
						        		break;
						        	case 3:
								        params.putString("caption", "I won the bronze medal");
								        params.putString("picture", "https://images.example/images/wallpost_BronzeMedal.png?nocache=" + (int)(Math.random()*100));
						        		break;
						        	default:
								        params.putString("caption", "Next time I'll get a medal");
								        params.putString("picture", "https://images.example/images/wallpost_GameIcon_oreblitz.png?nocache=" + (int)(Math.random()*100)); //picture = game icon
						        		break;
						        }
						        
						        // The dialog uses whatever Facebook session is active at the
						        // moment of the click.
						        WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(OreBlitzActivity.getInstance(), Session.getActiveSession(), params))
						            .setOnCompleteListener(new WebDialog.OnCompleteListener() 
						            {
						            	@Override
						            	public void onComplete(Bundle values, FacebookException error) 
						            	{
						            		// The dialog closes only on a finished post that
						            		// returns a post id; an error, or a result without a
						            		// post_id such as a cancel, leaves the result dialog
						            		// open.
						            		if (error == null && values != null)
						            		{
						            			// When the story is posted, close the dialog
						            			final String postId = values.getString("post_id");
						            			if (postId != null)
						            			{
						            				// Closed on the update thread, not on this UI thread.
						            				OreBlitzActivity.getInstance().runOnUpdateThread(new Runnable() {
						            					@Override
						            					public void run() {
						            						mOnlineMenuScene.closeSpecialDialog();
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
					}
				});
			}
		});
		attachChild(mPublishButton);
		this.mOnlineMenuScene.registerTouchArea(mPublishButton);
		
		Text headText = new Text(0, 205, mContext.getBigBrownFont(),
				"The latest weekly tournament",
				new TextOptions(HorizontalAlign.CENTER),
				mContext.getVertexBufferObjectManager());
		attachChild(headText);
		headText.setScale(0.9f);
		// Centers on a 480-wide layout using the unscaled width; a 400-wide text gives x = (480 -
		// 400) / 2 = 40.
		headText.setX((480-headText.getWidth())/2);
		
		// The medal images come from a separate pack, which clearAllTextures also releases.
		textureLibrary = mContext.getTexturePack("medal_menu.xml").getTexturePackTextureRegionLibrary();
		// For ranks 1 to 3 the layout is a caption at y 255, the medal at 305 and the description
		// at 555.
		if (rank<=3)
		{
			Text captionText = new Text(0, 255, mContext.getBigBrownFont(),
					"Congratulation!!",
					new TextOptions(HorizontalAlign.CENTER),
					mContext.getVertexBufferObjectManager());
			attachChild(captionText);
			captionText.setX((480-captionText.getWidthScaled())/2);
			
			// Stay empty unless one of the three rank checks below matches.
			String descriptionString = "";
			String medalFileName = "";
			if (rank==1)
			{
				descriptionString = "You won the gold medal!!";
				medalFileName = "gold_medal_big.png";
			}
			else if (rank==2)
			{
				descriptionString = "You won the silver medal!!";
				medalFileName = "silver_medal_big.png";
			}
			else if (rank==3)
			{
				descriptionString = "You won the bronze medal!!";
				medalFileName = "bronze_medal_big.png";
			}
			
			Text descriptionText = new Text(0, 555, mContext.getBigBrownFont(),
					descriptionString,
					new TextOptions(HorizontalAlign.CENTER),
					mContext.getVertexBufferObjectManager());
			attachChild(descriptionText);
			descriptionText.setX((480-descriptionText.getWidthScaled())/2);
			
			Sprite medalSprite = new Sprite(0, 305, textureLibrary.get(medalFileName), mContext.getVertexBufferObjectManager());
			attachChild(medalSprite);
			medalSprite.setX((480-medalSprite.getWidthScaled())/2);
		}
		else
		{
			// Ranks above 3 get three text lines spaced 100 pixels apart, at y 305, 405 and 505.
			Text captionText = new Text(0, 305, mContext.getBigBrownFont(),
					"You are #" + rank,
					new TextOptions(HorizontalAlign.CENTER),
					mContext.getVertexBufferObjectManager());
			attachChild(captionText);
			captionText.setX((480-captionText.getWidthScaled())/2);
			
			//sorry you didn't win any medal
			Text noMedalText = new Text(0, 405, mContext.getBigBrownFont(),
					"You didn't get any medal",
					new TextOptions(HorizontalAlign.CENTER),
					mContext.getVertexBufferObjectManager());
			attachChild(noMedalText);
			noMedalText.setX((480-noMedalText.getWidthScaled())/2);
			
			//try your best next time
			Text tryAgainText = new Text(0, 505, mContext.getBigBrownFont(),
					"Try your best next time",
					new TextOptions(HorizontalAlign.CENTER),
					mContext.getVertexBufferObjectManager());
			attachChild(tryAgainText);
			tryAgainText.setX((480-tryAgainText.getWidthScaled())/2);
		}
		
	}

	@Override
	public void clearAllTouch(Scene pScene) 
	{
		// Removes the three buttons registered in the constructor, so the owner scene stops
		// sending touches to a dialog that is gone.
		pScene.unregisterTouchArea(mCloseButton);
		pScene.unregisterTouchArea(mSkipButton);
		pScene.unregisterTouchArea(mPublishButton);
	}

	@Override
	public void clearAllTextures() 
	{
		// Gives up each of the three resources taken in the constructor before asking the activity
		// to unload whatever is no longer in use.
		mContext.dontUseTexture("gfx/won_weekly_tournament_bg.png");
		mContext.dontUseTexture("common_menu.xml");
		mContext.dontUseTexture("medal_menu.xml");
		
		mContext.unloadUnusedTextures();
	}
}
