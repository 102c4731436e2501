/*
 * Shows one inbox entry for a friend's request for energy, with two buttons that answer it. The
 * help-and-send button opens a Facebook requests dialog addressed back to the sender. It starts a
 * request timer for the sender, accepts the incoming request through the online player and removes
 * the entry, but only when that dialog completes without error and returns a request id. The help
 * button only accepts and removes. updateRequestTimer reads the shared RequestTimerList, so the
 * help-and-send button stays hidden, and the just-sent text shows instead, while a timer for the
 * sender exists.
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

public class RequestRecordDisplay extends InboxRecordDisplay 
{
	/**
	 * Hidden by updateRequestTimer while a request timer exists for the sender, so this entry
	 * cannot send a second request during that time.
	 */
	private OpacityButtonSprite mHelpAndSendButton;
	private OpacityButtonSprite mHelpButton;
	
	public RequestRecordDisplay(AppRequest pAppRequest, InboxScene pInboxScene, TexturePackTextureRegionLibrary pInboxComponentSpritesheetTexturePackTextureRegionLibrary) 
	{
		super(pAppRequest, pInboxScene, pInboxComponentSpritesheetTexturePackTextureRegionLibrary);

		OreBlitzActivity context = OreBlitzActivity.getInstance();
		
		// The position given here is overridden by setPosition below, and the big font is drawn at
		// half size.
		Text descriptionText = new Text(100, 60, context.getBigWhiteFont(), "request an energy", new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
		descriptionText.setScale(0.5f);
		descriptionText.setPosition(40, 55);
		this.attachChild(descriptionText);
		
		// Help & Send Energy Button
		mHelpAndSendButton = new OpacityButtonSprite(260, 7,
				mInboxComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_help_send_normal.png"),
				context.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener(){

					@Override
					public void onClick(OpacityButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) 
					{
						OreBlitzActivity.getInstance().playButtonUpSound();
						Log.d("trace", "Clicked Callback");
						
						// The dialog is an Android view, so it is built and shown on the UI
						// thread, not on whichever thread delivers the scene click.
						OreBlitzActivity.getInstance().runOnUiThread(new Runnable() {
						     @Override
						     public void run() {
						         //execute code that manipulates the UI
						    	 
						    		Bundle params = new Bundle();
									params.putString("title", "Ore Blitz");
									params.putString("data", "request_heart");
									// The outgoing request goes only to the friend who sent the
									// incoming one.
									params.putString("to", mAppRequest.getSenderUid());
									params.putString("message", "I need help. Please give me an energy.");
									params.putString("frictionless", "1");
									
							        WebDialog requestsDialog = (
							            new WebDialog.RequestsDialogBuilder(OreBlitzActivity.getInstance(),
							                Session.getActiveSession(),
							                params))
							                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

							                    @Override
							                    public void onComplete(Bundle values,
							                        FacebookException error) {
							                    // An error, or a completion whose bundle has no
							                    // request id, changes nothing: no timer is started,
							                    // nothing is accepted and the entry stays.
							                    if (error == null) {
							                        // MAke sure bundle is not null & contains request value
							                    	if (values != null && values.getString("request") != null)
							                        {
							                    		// Send request
								                    	OreBlitzActivity.getInstance().getOnlinePlayer().getRequestTimerList().addRequestTimerForUid(mAppRequest.getSenderUid());
								                    	
								                    	// And accept the request automatically.
								                    	//:todo: an array of requests?
								                    	OreBlitzActivity.getInstance().getOnlinePlayer().acceptRequest(mAppRequest.getRequestId());
								                    	
								                    	// Removal comes last, after the timer and the accept
								                    	// have both read mAppRequest.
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
		
		this.attachChild(mHelpAndSendButton);
		// Registering with the inbox scene is what lets the button receive touches; attaching it
		// only draws it.
		pInboxScene.registerTouchArea(mHelpAndSendButton);
		
		// Help Button
		mHelpButton = new OpacityButtonSprite(270, 50,
				mInboxComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_help_normal.png"),
				context.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener(){

					@Override
					public void onClick(OpacityButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) 
					{
						OreBlitzActivity.getInstance().playButtonUpSound();
						Log.d("trace", "Clicked Callback");
						
                    	// Accept the request automatically.
                    	OreBlitzActivity.getInstance().getOnlinePlayer().acceptRequest(mAppRequest.getRequestId());
                    	
                    	// Unlike the help-and-send button, this sends nothing back and starts no
                    	// timer.
                    	removeSelf();
					}
		});
		
		this.attachChild(mHelpButton);
		pInboxScene.registerTouchArea(mHelpButton);
	}
	
	/**
	 * Looks up the sender's uid in the shared timer list on every call, so the entry reflects
	 * timers added here, added from other entries, or reloaded from the server.
	 */
	@Override
	public void updateRequestTimer()
	{
		if (OreBlitzActivity.getInstance().getOnlinePlayer().getRequestTimerList().hasRequestTimerForUid(mAppRequest.getSenderUid()))
		{
			mHelpAndSendButton.setVisible(false);
			mJustSentText.setVisible(true);
		}
		else
		{
			mHelpAndSendButton.setVisible(true);
			mJustSentText.setVisible(false);
		}
	}

}
