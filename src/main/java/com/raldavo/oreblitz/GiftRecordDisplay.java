/*
 * Shows one inbox row for an energy gift. It adds a caption and two buttons to the base row.
 * Accept and send opens a frictionless Facebook request back to the sender. Only after that
 * request returns an id does it record a gift timer for the sender, accept the gift and remove the
 * row. Accept only accepts the gift and removes the row. updateRequestTimer shows either the
 * accept-and-send button or the "Just sent" text, depending on whether a gift timer exists for the
 * sender.
 */
package com.raldavo.oreblitz;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.util.HorizontalAlign;

public class GiftRecordDisplay extends InboxRecordDisplay {
	private OpacityButtonSprite mAcceptAndSendButton;
	private OpacityButtonSprite mAcceptButton;
	
	public GiftRecordDisplay(AppRequest pAppRequest,InboxScene pInboxScene, TexturePackTextureRegionLibrary pInboxComponentSpritesheetTexturePackTextureRegionLibrary) {
		super(pAppRequest,pInboxScene,pInboxComponentSpritesheetTexturePackTextureRegionLibrary);
		
		final OreBlitzActivity context = OreBlitzActivity.getInstance(); 
		
		// Created at 100,60 and then halved in scale and moved to 40,55; the position set last is
		// the one used.
		Text descriptionText = new Text(100, 60, context.getBigWhiteFont(), 
				"send you an energy", 
				new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
		descriptionText.setScale(0.5f);
		descriptionText.setPosition(40, 55);
		this.attachChild(descriptionText);
		
		
		// Uses the inbox spritesheet library stored by the base constructor, so super must run
		// first.
		mAcceptAndSendButton = new OpacityButtonSprite(260, 7, 
				mInboxComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_accept_send_normal.png"), 
				context.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() {			
			@Override
			public void onClick(OpacityButtonSprite pButtonSprite,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				OreBlitzActivity.getInstance().playButtonUpSound();
				Log.d("trace","Clicked Callback");
				OreBlitzActivity.getInstance().runOnUiThread(new Runnable() {							    
				    @Override
				    public void run() {
				        Bundle params = new Bundle();
				        params.putString("title", "Ore Blitz");
						params.putString("data", "give_heart");
						// The recipient is fixed to the gift's sender. With frictionless set to
						// "1", the dialog sends to that one user.
						params.putString("to", mAppRequest.getSenderUid());
						params.putString("message", "Here you go. A free energy.");	
						params.putString("frictionless", "1");
						
						WebDialog requestsDialog = (
								new WebDialog.RequestsDialogBuilder(OreBlitzActivity.getInstance(),
										Session.getActiveSession(),
										params))
								.setOnCompleteListener(new WebDialog.OnCompleteListener() {
									@Override
									public void onComplete(Bundle values, FacebookException error) {
										// If the dialog is cancelled or fails, the gift stays
										// unaccepted and the row stays in the inbox.
										if (error == null && values !=null) {	           	     
											if (values.getString("request") != null) {
												// The timer is recorded before the row goes away, so
												// updateRequestTimer then treats this sender as just
												// sent to.
												OreBlitzActivity.getInstance().getOnlinePlayer().getRequestTimerList().addGiftTimerForUid(mAppRequest.getSenderUid());
												OreBlitzActivity.getInstance().getOnlinePlayer().acceptGift(mAppRequest.getRequestId());											
												removeSelf();												            	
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
		this.attachChild(mAcceptAndSendButton);
		pInboxScene.registerTouchArea(mAcceptAndSendButton);
		
		
		mAcceptButton = new OpacityButtonSprite(270, 50, 
				mInboxComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_accept_normal.png"), 
				context.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() {			
			@Override
			public void onClick(OpacityButtonSprite pButtonSprite,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				OreBlitzActivity.getInstance().playButtonUpSound();
				Log.d("trace","Clicked Callback");	
				
				// Accepts without sending energy back, so no gift timer is recorded for the
				// sender.
				OreBlitzActivity.getInstance().getOnlinePlayer().acceptGift(mAppRequest.getRequestId());		
				removeSelf();									
			}
		});
		this.attachChild(mAcceptButton);
		pInboxScene.registerTouchArea(mAcceptButton);
	}

	@Override
	public void updateRequestTimer() {
		// Each call asks the player's timer list again, so the row follows the timers starting and
		// expiring.
		boolean hasGiftTimerForUid = OreBlitzActivity.getInstance().getOnlinePlayer().getRequestTimerList().hasGiftTimerForUid(mAppRequest.getSenderUid());			
		if(hasGiftTimerForUid) {
			mAcceptAndSendButton.setVisible(false);
			mJustSentText.setVisible(true);
		} else {
			mAcceptAndSendButton.setVisible(true);
			mJustSentText.setVisible(false);
		}
	}

}
