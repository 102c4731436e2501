/*
 * Base class for one inbox row built from an app request. It draws the slot, an energy icon, an
 * ignore button, the sender's name centred in the row and a "Just sent" label. It also downloads
 * the sender's square profile picture in the background. The picture is uploaded into a 50x50
 * texture atlas and attached on the update thread to an entity placed early. removeSelf hides the
 * row, then on the update thread unregisters its touch areas, removes it from the inbox scene and
 * unloads the picture. Subclasses add their own buttons and implement updateRequestTimer to toggle
 * mJustSentText.
 */
package com.raldavo.oreblitz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.HorizontalAlign;

public abstract class InboxRecordDisplay extends Entity {
	AppRequest mAppRequest;
	/**
	 * Set to null once the picture has loaded or the row is cleared; onSuccess checks this to drop
	 * late downloads.
	 */
	AsyncHttpClient client =new AsyncHttpClient();
	/**
	 * Null until the picture has loaded; clearProfileTexture unloads it and sets it back to null.
	 */
	private BitmapTextureAtlas mProfileTexture = null;
	Entity mProfilePictureEntity;
	protected InboxScene mInboxScene;
	protected TexturePackTextureRegionLibrary mInboxComponentSpritesheetTexturePackTextureRegionLibrary;
	private OpacityButtonSprite mIgnoreButton;

	/**
	 * Visible by default; subclasses decide when it shows.
	 */
	Text mJustSentText;
	
	public InboxRecordDisplay(AppRequest pAppRequest, InboxScene pInboxScene, TexturePackTextureRegionLibrary pInboxComponentSpritesheetTexturePackTextureRegionLibrary){
		OreBlitzActivity context = OreBlitzActivity.getInstance();
		
		mAppRequest = pAppRequest;
		mInboxScene = pInboxScene;

		mInboxComponentSpritesheetTexturePackTextureRegionLibrary = pInboxComponentSpritesheetTexturePackTextureRegionLibrary;
		
		Sprite bgSprite = new Sprite(0, 0, 
				mInboxComponentSpritesheetTexturePackTextureRegionLibrary.get("inbox_slot.png"), OreBlitzActivity.getInstance().getVertexBufferObjectManager());
		this.attachChild(bgSprite);		
		
		// Added before the icon and the buttons, so the picture attached later draws beneath them.
		mProfilePictureEntity = new Entity(+30,+20);		
		this.attachChild(mProfilePictureEntity);
		
		Sprite energySprite = new Sprite(70,+35, mInboxComponentSpritesheetTexturePackTextureRegionLibrary.get("inbox_energy.png"),OreBlitzActivity.getInstance().getVertexBufferObjectManager());
		this.attachChild(energySprite);
		
		mIgnoreButton = new OpacityButtonSprite(+2,+2, mInboxComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_ignore_normal.png"), 
				context.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() {
			@Override
			public void onClick(OpacityButtonSprite pButtonSprite,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				OreBlitzActivity.getInstance().playButtonUpSound();
				// Ignoring tells the player object about the request and removes the row.
				OreBlitzActivity.getInstance().getOnlinePlayer().ignoreRequest(mAppRequest.getRequestId());
				removeSelf();									
			}
		});
		this.attachChild(mIgnoreButton);
		pInboxScene.registerTouchArea(mIgnoreButton);
		
		// The response handler accepts only these image content types.
		String [] allowedContentTypes = new String[] { "image/png", "image/jpeg", "image/jpg"};	    
	    // The base URL comes from the oreblitz.graph system property, with the public Graph
	    // endpoint as the default.
	    client.get(System.getProperty("oreblitz.graph", "https://graph.facebook.com") + "/"+mAppRequest.getSenderUid()+"/picture?type=square", new BinaryHttpResponseHandler(allowedContentTypes) {
	        @Override
	        public void onSuccess(byte[] fileData) {
	        	// clearProfileTexture has run: the picture is no longer wanted.
	        	if (client == null) {
	        		return;
	        	}
	        	final Bitmap bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
	        	BitmapTextureAtlasSource source = new BitmapTextureAtlasSource(bitmap);
	        			        		        	
	    		// A 50x50 atlas; the sprite below is scaled by 1.5, so it shows at 75x75.
	    		mProfileTexture = new BitmapTextureAtlas(OreBlitzActivity.getInstance().getTextureManager(), 50, 50);						

	        	mProfileTexture.addTextureAtlasSource(source, 0, 0);
	        	mProfileTexture.load();
	        			        	
	        	TextureRegion textureRegion = TextureRegionFactory.createFromSource(mProfileTexture, source, 0, 0);
	    		
	    		final Sprite profilePictureSprite = new Sprite(0,0, textureRegion, OreBlitzActivity.getInstance().getVertexBufferObjectManager());
	    		profilePictureSprite.setScale(1.5f);
	    		// Attached on the update thread, not on this callback's thread.
	    		OreBlitzActivity.getInstance().runOnUpdateThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				mProfilePictureEntity.attachChild(profilePictureSprite);
	    			}
	    		});
	    		// The download is finished, so a later clearProfileTexture has only the texture
	    		// left to unload.
	    		client = null;
	        }
	    });
	    
	    Text nameText = new Text(0, 10, context.getBigWhiteFont(), 
	    		mAppRequest.getSenderName(), new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
	    nameText.setScale(0.85f);
	    
	    // Shorten the name until it fits into the slot
	    while(nameText.getWidthScaled()>=174) {
	    	// Each pass drops the last two characters, then the width is measured again at the
	    	// 0.85 scale.
	    	nameText.setText(nameText.getText().subSequence(0, nameText.getText().length()-2));
	    }
	    this.attachChild(nameText);
	    // Centred in a 320-wide slot: a scaled width of 174 gives x = 73.
	    nameText.setX((320-nameText.getWidthScaled())/2);
	    
	    mJustSentText = new Text(250, 7, context.getBigWhiteFont(), 
	    		"Just sent", new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
	    mJustSentText.setScale(0.7f);
	    mJustSentText.setColor(0.3f, 0.7f, 0.3f);
	    this.attachChild(mJustSentText);
	    
	}
	
	/**
	 * Implemented per row type to show the player's request timers. Until it runs, mJustSentText
	 * keeps its default visibility.
	 */
	public abstract void updateRequestTimer();

	
	
	/**
	 * Hides the row at once, and does the scene changes later on the update thread.
	 */
	void removeSelf() {
		setVisible(false);
		OreBlitzActivity.getInstance().runOnUpdateThread(new Runnable() {						
			@Override
			public void run() {
				// Its buttons go from the scene's touch areas with it, or they would take taps meant
				// for the row that moves into its place.
				for (int i = 0; i < getChildCount(); i++) {
					// Only children that are touch areas, which are the row's buttons, are
					// unregistered.
					if (getChildByIndex(i) instanceof ITouchArea) {
						mInboxScene.unregisterTouchArea((ITouchArea) getChildByIndex(i));
					}
				}
				// The record is removed first, then the profile texture is unloaded and the
				// download dropped.
				mInboxScene.removeRecord(InboxRecordDisplay.this);
				clearProfileTexture();
			}
		});
	}
	
	/**
	 * Clears the field after unloading, so a second call, or a call before the picture loaded,
	 * does nothing. A download that finishes after this call is dropped.
	 */
	public void clearProfileTexture() {
		if(mProfileTexture!=null) {
			mProfileTexture.unload();
			mProfileTexture=null;
		}
		client = null;
	}
}
