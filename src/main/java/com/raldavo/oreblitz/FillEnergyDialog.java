/*
 * Builds a popup that offers two ways to refill energy: asking friends through a Facebook requests
 * dialog, or spending gold. The constructor draws the background and three buttons, and registers
 * each button's touch area on the owning online menu scene rather than on this dialog. Close asks
 * the menu scene to close the dialog. Ask opens the requests dialog and starts a request timer for
 * each friend it reached. Use gold calls fillEnergyWithGold and reports the outcome in an alert.
 * clearAllTouch removes the buttons from whichever scene it is given, so it should get the menu
 * scene, and clearAllTextures releases the three textures the constructor used.
 */
package com.raldavo.oreblitz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.debug.Debug;

public class FillEnergyDialog extends SpecialScene {
	/**
	 * Owning menu scene: it holds this dialog's touch areas, its top bar is refreshed after a gold
	 * purchase, and it is asked to close the dialog.
	 */
	OnlineMenuScene mOnlineMenuScene;
	OpacityButtonSprite mCloseButton;
	OpacityButtonSprite mAskFriendButton;
	OpacityButtonSprite mUseGoldButton;
	
	/**
	 * Taken once from the activity singleton and shared by every click callback below.
	 */
	OreBlitzActivity mContext = OreBlitzActivity.getInstance();
	public FillEnergyDialog(OnlineMenuScene pOnlineMenuScene) {
		mOnlineMenuScene = pOnlineMenuScene;		
		
		TextureRegion fillEnergyBodyTextureRegion = TextureRegionFactory.extractFromTexture(mContext.getTexture("gfx/popup_getenergy_bg.png"));
		Sprite fillEnergyBodySprite = new Sprite(9,105, fillEnergyBodyTextureRegion, mContext.getVertexBufferObjectManager());
		this.attachChild(fillEnergyBodySprite);
		
		{
			// Close button from the common_menu.xml pack; clearAllTextures releases this same pack
			// name.
			TexturePackTextureRegionLibrary buttonLibrary = 
					mContext.getTexturePack("common_menu.xml").getTexturePackTextureRegionLibrary();
			mCloseButton = new OpacityButtonSprite(431, 160, buttonLibrary.get("btn_close_normal.png"), mContext.getVertexBufferObjectManager(),new OpacityButtonSprite.OnClickListener(){
				@Override
				public void onClick(OpacityButtonSprite pButtonSprite,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					mContext.playButtonUpSound();
					Log.d("trace","Clicked Callback2");
					// Closing is deferred to the engine's update thread, so the scene graph is
					// changed there and not inside the click handler.
					mContext.runOnUpdateThread(new Runnable() {						
						@Override
						public void run() {
							Debug.d("FillEnergy", "Before closeFillEnergyDialog");
							mOnlineMenuScene.closeSpecialDialog();
							Debug.d("FillEnergy", "After closeFillEnergyDialog");
						}
					});
				}
			});
			this.attachChild(mCloseButton);
			// Registered on the menu scene, not on this dialog, so it has to be unregistered from
			// that scene later.
			mOnlineMenuScene.registerTouchArea(mCloseButton);
		}
				
		
		{
			TexturePackTextureRegionLibrary buttonLibrary = 
					mContext.getTexturePack("add_menu.xml").getTexturePackTextureRegionLibrary();
			
			mAskFriendButton = new OpacityButtonSprite(150, 365, buttonLibrary.get("btn_ask_normal.png"), 
					mContext.getVertexBufferObjectManager(),new OpacityButtonSprite.OnClickListener(){
				@Override
				public void onClick(OpacityButtonSprite pButtonSprite,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					mContext.playButtonUpSound();
					Log.d("trace","Clicked Callback2");
					
					// The WebDialog is an Android view, so it is built and shown on the UI thread.
					OreBlitzActivity.getInstance().runOnUiThread(new Runnable() {							    
					    @Override
					    public void run() {
					    	Bundle params = new Bundle();
							params.putString("title", "Ore Blitz");
							params.putString("data", "request_heart");
							params.putString("message", "I need help. Please give me an energy.");
							
							// Friends who already have a pending request timer are passed as
							// exclude_ids; when the list is null, the parameter is left out.
							String excludesString = OreBlitzActivity.getInstance().getOnlinePlayer().getRequestTimerList().getExcludeUidRequestList();
							if(excludesString!=null) {
								params.putString("exclude_ids", excludesString);
								Debug.d("excludesString", excludesString);
							} else {
								Debug.d("excludesString","List is a null");
							}
							
							WebDialog requestsDialog = (
							    new WebDialog.RequestsDialogBuilder(OreBlitzActivity.getInstance(),
							         Session.getActiveSession(),
							         params))
							    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

							        @Override
							        public void onComplete(Bundle values, FacebookException error) {
							            // A cancelled or failed dialog gives an error or null
							            // values, and then no timer is recorded.
							            if (error == null && values != null) {	           	     
								            if (values.getString("request") != null) {
								            	Debug.d("SendRequest", values.toString());
								        		// Recipients come back under the keys to[0], to[1]
								        		// and so on, and the loop stops at the first missing
								        		// index. For three friends, timers are added for
								        		// to[0] to to[2], and to[3] returns null. With no
								        		// recipients, no timer is added.
								        		int toIndex=0;
								        		String receiver_uid = values.getString("to["+toIndex+"]");
								        		RequestTimerList timerList = OreBlitzActivity.getInstance().getOnlinePlayer().getRequestTimerList();
								        		while(receiver_uid != null) {
								        			Debug.d("AddingTimer", "AddTimerFor " + receiver_uid);
								        			timerList.addRequestTimerForUid(receiver_uid);
								            		toIndex++;
								            		receiver_uid = values.getString("to["+toIndex+"]");
								        		}   					            	
								            }			
								        }			             
							        }

							    })
							    .build();
							requestsDialog.show();
					    }
					});		    					   					
				}
			});
			this.attachChild(mAskFriendButton);
			mOnlineMenuScene.registerTouchArea(mAskFriendButton);
			
			mUseGoldButton = new OpacityButtonSprite(150, 645, buttonLibrary.get("btn_use_gold_normal.png"), 
					mContext.getVertexBufferObjectManager(),new OpacityButtonSprite.OnClickListener(){
				@Override
				public void onClick(OpacityButtonSprite pButtonSprite,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					mContext.playButtonUpSound();
					Log.d("trace","Clicked Callback2");
										
					// Returns whether the player had enough gold. Only on success is the top bar
					// redrawn with the new totals.
					boolean success = mContext.getOnlinePlayer().fillEnergyWithGold();
					if(success) {					
						mOnlineMenuScene.updateTopBar();
						// Alerts need an Android Context and the UI thread, so they are posted
						// there whatever the outcome.
						mContext.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					            builder.setTitle("Completed");
					            builder.setMessage("You got 5 energies.");
					            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
					            {
					                // Empty on purpose: pressing Ok only dismisses the alert.
					                public void onClick(DialogInterface dialog, int id) 
					                {
					                }
					            });
					            AlertDialog alert = builder.create();
					            alert.show();
							}
						});									
					} else {
						mContext.runOnUiThread(new Runnable(){						
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					            builder.setTitle("Failed");
					            builder.setMessage("Insufficient gold.");
					            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
					            {
					                public void onClick(DialogInterface dialog, int id) 
					                {
					                }
					            });
					            AlertDialog alert = builder.create();
					            alert.show();
							}
						});					
					}
				}
			});
			this.attachChild(mUseGoldButton);
			mOnlineMenuScene.registerTouchArea(mUseGoldButton);
		}
		
	}

	@Override
	public void clearAllTouch(Scene pScene) {
		pScene.unregisterTouchArea(mCloseButton);
		pScene.unregisterTouchArea(mAskFriendButton);
		pScene.unregisterTouchArea(mUseGoldButton);
	}

	@Override
	public void clearAllTextures() {
		// Releases the two texture packs and the background image named in the constructor, then
		// asks the activity to unload textures that are no longer in use.
		mContext.dontUseTexture("add_menu.xml");
		mContext.dontUseTexture("common_menu.xml");
		mContext.dontUseTexture("gfx/popup_getenergy_bg.png");
		mContext.unloadUnusedTextures();
	}

	
}
