/*
 * Builds the inbox screen. It shows a background, an inbox panel, a close button and one display
 * for each gift or request, with the displays placed inside a clipping entity. loadResources must
 * run before startScene, because startScene reads the texture regions it sets. mRecords is the
 * ordered list of the displays that are shown, and each display's index in it decides its slot.
 * removeRecord drops a display, then lays out the rest again and refreshes the count of records
 * past the fourth.
 */
package com.raldavo.oreblitz;

import android.util.Log;

import java.util.Vector;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.HorizontalAlign;

public class InboxScene extends ManagedResourceScene {
	
	OreBlitzActivity mContext;
	
	//Texture Regions
	TextureRegion mBackgroundTextureRegion;
	TexturePackTextureRegionLibrary mInboxComponentSpritesheetTexturePackTextureRegionLibrary;
	TexturePackTextureRegionLibrary mCommonComponentSpritesheetTexturePackTextureRegionLibrary;
	
	private Text					mNumberText;
	
	private ClippingEntity			inboxArea;
	
	private Vector<AppRequest>		mRequests;
	/**
	 * Holds the displays built from mRequests, in the same order, but with no entry for a request
	 * that is neither a gift nor a request.
	 */
	private Vector<InboxRecordDisplay>	mRecords = new Vector<InboxRecordDisplay>();
	
	public InboxScene(Vector<AppRequest> info, OreBlitzActivity pContext) {
		mContext = pContext;
		mRequests = info;
	}

	@Override
	public void loadResources() {
		
		//Load textures
		this.mBackgroundTextureRegion =  TextureRegionFactory.extractFromTexture(mContext.getTexture("gfx/bg_mainmenu.png"));
		this.mInboxComponentSpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("inbox_menu.xml").getTexturePackTextureRegionLibrary();
		this.mCommonComponentSpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("common_menu.xml").getTexturePackTextureRegionLibrary();
		
		mContext.unloadUnusedTextures();
	}

	@Override
	public void startScene() {	
		
		// Binding keeps a touch tied to the area that got its down event, so a drag that leaves a
		// button or record still goes to that area.
		this.setTouchAreaBindingOnActionDownEnabled(true);
		this.setTouchAreaBindingOnActionMoveEnabled(true);
		
		//Add Background Sprite
		Sprite backgroundSprite = new Sprite(0, 0, this.mBackgroundTextureRegion, mContext.getVertexBufferObjectManager());
		this.attachChild(backgroundSprite);
		
		
		//Add the inbox area sprite
		Sprite inboxSprite = new Sprite(10, 70, this.mInboxComponentSpritesheetTexturePackTextureRegionLibrary.get("bg_inbox.png"), mContext.getVertexBufferObjectManager());
		this.attachChild(inboxSprite);
		
		
		//Add close button
		OpacityButtonSprite closeButton = new OpacityButtonSprite(431, 130, this.mCommonComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_close_normal.png"), mContext.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() {									
			@Override
			public void onClick(OpacityButtonSprite pButtonSprite,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				mContext.playButtonUpSound();
				Log.d("trace", "Clicked Callback");
				
				// Goes back to the online start menu and passes on the same request vector this
				// scene got in its constructor.
				mContext.prepareChangeScene(OreBlitzActivity.Scenes.ONLINE_START_MENU, "gfx/bg_mainmenu.png", mRequests);
			}
		});	
		this.attachChild(closeButton);
		this.registerTouchArea(closeButton);
		
		//Make the mask
		this.inboxArea = new ClippingEntity(0, 0, 0, 170, 480, 414);		
		this.attachChild(inboxArea);
		
		createRecords();
		// Lays out the new records: indexes 0 to 3 go to x 51 at y 173, 276, 379 and 482, and
		// every later index goes to x 490.
		updateRecordsProperties();
			
		mNumberText = new Text(100, 60, mContext.getBigBrownFont(), "+"+String.valueOf(mRequests.size())+" pending requests", new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		// Overrides the constructor position; the text shown is replaced at once by
		// updateNumberText, and is never longer than this first one.
		mNumberText.setPosition(100, 605);
		this.attachChild(mNumberText);
		// Replaces the first text with a count based on mRecords. That count can be lower than
		// mRequests.size() when some requests are neither a gift nor a request, and with four or
		// fewer records the text is hidden.
		updateNumberText();
	}
	
	/**
	 * A request that is both a gift and a request gets only a gift display, and one that is
	 * neither gets no display.
	 */
	private void createRecords() {
		int appRequestNum = mRequests.size();
		for (int appRequestIndex = 0; appRequestIndex < appRequestNum ; appRequestIndex++){
			if(mRequests.get(appRequestIndex).isGift()){
				InboxRecordDisplay inboxRecord = new GiftRecordDisplay(mRequests.get(appRequestIndex),this,this.mInboxComponentSpritesheetTexturePackTextureRegionLibrary);
				inboxArea.attachChild(inboxRecord);
				mRecords.add(inboxRecord);
			}
			else if(mRequests.get(appRequestIndex).isRequest()){
				InboxRecordDisplay inboxRecord = new RequestRecordDisplay(mRequests.get(appRequestIndex),this,this.mInboxComponentSpritesheetTexturePackTextureRegionLibrary);
				inboxArea.attachChild(inboxRecord);
				mRecords.add(inboxRecord);
			}
		}
	}
	
	private void updateRecordsProperties() {
		int recordNum = mRecords.size();
		for (int recordIndex = 0; recordIndex < recordNum; recordIndex++){
			//Only the first four records are shown, the rest are moved off-screen
			mRecords.get(recordIndex).setPosition(recordIndex <= 3 ? 51 : 490, recordIndex*103 + 173);
			mRecords.get(recordIndex).updateRequestTimer();
		}
		
	}
	
	private void updateNumberText() {
		// Four records fit in view, so only the rest are counted: seven records show "+3 pending
		// requests", and exactly five use the singular "+1 pending request".
		if (mRecords.size() > 4) {
			mNumberText.setVisible(true);
			if (mRecords.size() == 5) {
				mNumberText.setText("+"+String.valueOf(mRecords.size()-4)+" pending request");
			}
			else
				mNumberText.setText("+"+String.valueOf(mRecords.size()-4)+" pending requests");
		}
		else
			mNumberText.setVisible(false);
	}
	
	/**
	 * Called with a display that is in mRecords. Detaching it and dropping it from the list moves
	 * every later record up one index, so the fifth record moves from x 490 into the fourth
	 * visible slot. Only mRecords changes here, not mRequests.
	 */
	public void removeRecord(InboxRecordDisplay victim) {
		inboxArea.detachChild(victim);
		mRecords.remove(victim);
		updateNumberText();
		updateRecordsProperties();
	}

	@Override
	public void unloadResources() {

		// Each display clears its own profile texture before the shared texture keys are given
		// back.
		int recordNum = mRecords.size();
		for (int recordIndex = 0; recordIndex < recordNum; recordIndex++){
			mRecords.get(recordIndex).clearProfileTexture();
		}
		
		// Release all unused memory regions.
		mContext.dontUseTexture("gfx/bg_mainmenu.png");
		mContext.dontUseTexture("inbox_menu.xml");
		mContext.dontUseTexture("common_menu.xml");
		
		this.clearEntityModifiers();
		this.clearTouchAreas();
		this.clearUpdateHandlers();
	}

}
