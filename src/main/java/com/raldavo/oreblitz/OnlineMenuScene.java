/*
 * Builds the online main menu on top of StartMenuScene. It shows the player's gold, energy, coin
 * and level bars, a leaderboard with all-time and weekly tabs, a weekly countdown, and an inbox
 * button driven by a Graph API request. startScene creates every entity, and later methods only
 * reposition or toggle them, so it must run before any other method here. onManagedUpdate polls
 * the shared OnlinePlayer every frame to refresh the energy, the countdown and the medal results.
 * The fill-energy, medal and weekly-result overlays share one mSpecialDialog slot, and each one
 * hides the regular layout while it is open.
 */
package com.raldavo.oreblitz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.facebook.Session;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Hashtable;
import java.util.Vector;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hidden panels are moved to x=490, which is the width used to centre the leaderboard, so their
 * bounds sit past the layout's right edge as well as being invisible.
 */
public class OnlineMenuScene extends StartMenuScene {
	private GoldBar mGoldBar;
	private EnergyBar mEnergyBar;
	private CoinBar mCoinBar;
	private LevelBar mLevelBar;

	/**
	 * Draws the player's leaderboard and switches between all-time and weekly scores when the tab
	 * buttons ask it to.
	 */
	private LeaderBoardDisplay mLeaderBoardBodySprite;
	BitmapTexture leaderBoardBodyTexture;

	private OpacityButtonSprite mInboxButton;
	private OpacityButtonSprite mInboxEmptyButton;

	/**
	 * Parent of the countdown digits, and its visibility is what marks the weekly tab as selected,
	 * because updateWeeklyCounter skips all work while it is hidden.
	 */
	private Entity mTimeLabelLayer;
	private Text mFirstDayText;
	private Text mSecondDayText;
	private Text mFirstHourText;
	private Text mSecondHourText;
	private Text mFirstMinuteText;
	private Text mSecondMinuteText;
	private Text mFirstSecondText;
	private Text mSecondSecondText;

	/**
	 * Cached digits currently shown by the countdown texts, starting at 0 to match their initial
	 * "0" text, so updateWeeklyCounter only calls setText when a digit actually changes.
	 */
	private int mDayInt = 0;
	private int mFirstHourInt = 0;
	private int mSecondHourInt = 0;
	private int mFirstMinInt = 0;
	private int mSecondMinInt = 0;
	private int mFirstSecInt = 0;
	private int mSecondSecInt = 0;

	private ButtonSprite mAllTimeLeaderBoardButton;
	private ButtonSprite mWeeklyLeaderBoardButton;

	private OnlinePlayer mOnlinePlayer = null;

	/**
	 * A -1 sentinel that differs from any real reading, so the first onManagedUpdate frame redraws
	 * the energy bar, unless OnlinePlayer itself reports -1.
	 */
	private int mPreviousEnergy = -1;
	private int mPreviousCounter = -1;

	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Filled by requestPendingRequests with gift and heart-request entries and handed to the inbox
	 * scene when the pending inbox button is tapped.
	 */
	private Vector<AppRequest> mRequests = new Vector<AppRequest>();
	/**
	 * Maps a sender uid to a display name, so each AppRequest can carry the sender's name.
	 */
	private Hashtable<String, String> mFriends = new Hashtable<String, String>();

	/**
	 * Holds the one overlay currently open, or null, so a new overlay can replace the old one and
	 * closeSpecialDialog knows what to remove.
	 */
	private SpecialScene mSpecialDialog = null;
	
	public OnlineMenuScene(OreBlitzActivity pContext)
	{
		super(pContext);
	}

	@Override
	public void loadResources() {
		super.loadResources();
		// Runs after the parent has loaded, so textures the parent no longer marks as used are
		// released once this scene's set is known.
		mContext.unloadUnusedTextures();	
	}

	@Override
	public void updateTopBar()
	{
		mGoldBar.setGoldText(mOnlinePlayer.getGold());
		mEnergyBar.setEnergy(mOnlinePlayer.getEnergy(), mOnlinePlayer.counterForEnergy());
		mCoinBar.setCoinText(mOnlinePlayer.getCoin());
	}

	/**
	 * Weekly countdown seen on the previous frame, which onManagedUpdate compares against to
	 * detect a new tournament.
	 */
	private double mPreviousWeeklyCounter;

	@Override
	public void startScene()
	{
		super.startScene();

		// The player must be fetched first, because every bar below reads its values from it.
		mOnlinePlayer = mContext.getOnlinePlayer();

		//Gold bar
		mGoldBar = new GoldBar(this, mMenuComponentSpritesheetTexturePackTextureRegionLibrary);
		attachChild(mGoldBar);
		mGoldBar.setPosition(10,0);
		mGoldBar.setGoldText(mOnlinePlayer.getGold());

		//Energy bar
		mEnergyBar = new EnergyBar(this, mMenuComponentSpritesheetTexturePackTextureRegionLibrary);
		attachChild(mEnergyBar);
		mEnergyBar.setPosition(10,52);

		mEnergyBar.setEnergy(mOnlinePlayer.getEnergy(), mOnlinePlayer.counterForEnergy()); 

		//Coin bar
		mCoinBar = new CoinBar(this, mMenuComponentSpritesheetTexturePackTextureRegionLibrary);
		attachChild(mCoinBar);
		mCoinBar.setPosition(160,4);
		mCoinBar.setCoinText(mOnlinePlayer.getCoin());

		//Level Bar
		mLevelBar = new LevelBar(mMenuComponentSpritesheetTexturePackTextureRegionLibrary);
		attachChild(mLevelBar);
		mLevelBar.setPosition( 341,12);
		mLevelBar.setLevel(mOnlinePlayer.getLevel());
		mLevelBar.setExp(mOnlinePlayer.ratioExp()*100);

		mLeaderBoardBodySprite = new LeaderBoardDisplay(OreBlitzActivity.getInstance().getOnlinePlayer().getLeaderBoard(), this, mMenuComponentSpritesheetTexturePackTextureRegionLibrary, 0, 172, mLeaderBoardBodyTextureRegion, mVertexBufferObjectManager);
		attachChild(mLeaderBoardBodySprite);
		// Centres the leaderboard in a 490-wide layout, for example a 450-wide sprite lands at
		// x=20, and closeSpecialDialog and closeBuyItemDialog reuse this formula to restore it.
		mLeaderBoardBodySprite.setX((490 - mLeaderBoardBodySprite.getWidthScaled())/2);
		registerTouchArea(mLeaderBoardBodySprite);

		//Add Inbox button
		//No Pending
		mInboxEmptyButton = new OpacityButtonSprite(389, 643, 
				mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_inbox_empty_normal.png"), 
				mContext.getVertexBufferObjectManager(), 
				new OpacityButtonSprite.OnClickListener() 
		{
			@Override
			public void onClick(OpacityButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				mContext.playButtonUpSound();
				Log.d("trace", "Clicked Callback");
				mContext.showNoPendingRequest();
			}
		});
		mBottomMenu.attachChild(mInboxEmptyButton);
		registerTouchArea(mInboxEmptyButton);
		mInboxEmptyButton.setVisible(true);

		//Have Pending
		mInboxButton = new OpacityButtonSprite(389, 644, 
				mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_inbox_pending_normal.png"), 
				mContext.getVertexBufferObjectManager(), 
				new OpacityButtonSprite.OnClickListener() 
		{
			@Override
			public void onClick(OpacityButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				mContext.playButtonUpSound();
				Log.d("trace", "Clicked Callback");

				// Touch blocking is lifted before the scene change, and the gathered requests
				// travel to the inbox scene.
				mBlockTouch = false;
				mContext.prepareChangeScene(OreBlitzActivity.Scenes.INBOX, "gfx/bg_mainmenu.png", mRequests);
			}
		});
		mBottomMenu.attachChild(mInboxButton);
		registerTouchArea(mInboxButton);
		mInboxButton.setVisible(false);

		// ButtonSprite takes its normal, pressed and disabled regions in that order, so the
		// selected tab (disabled) shows the plain header and the unselected tab (enabled) shows
		// the "_disabled" image.
		mAllTimeLeaderBoardButton =  new ButtonSprite(16,125,
				mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("leaderboard_head_bg_alltime_disabled.png"), 
				mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("leaderboard_head_bg_alltime.png"), 
				mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("leaderboard_head_bg_alltime.png"), 
				mContext.getVertexBufferObjectManager(), 
				new ButtonSprite.OnClickListener() 
		{
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				mContext.playButtonUpSound();
				Log.d("trace", "Clicked Callback");
				// Selecting all-time disables its own button so it cannot be re-clicked, and it
				// hides the countdown, which also stops updateWeeklyCounter from doing work.
				mAllTimeLeaderBoardButton.setEnabled(false);
				mWeeklyLeaderBoardButton.setEnabled(true);
				mLeaderBoardBodySprite.showAllTime();
				mTimeLabelLayer.setVisible(false);
			}
		});
		attachChild(mAllTimeLeaderBoardButton);
		registerTouchArea(mAllTimeLeaderBoardButton);

		mWeeklyLeaderBoardButton =  new ButtonSprite(100,125,
				mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("leaderboard_head_bg_weekly_disabled.png"), 
				mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("leaderboard_head_bg_weekly.png"), 
				mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("leaderboard_head_bg_weekly.png"), 
				mContext.getVertexBufferObjectManager(), 
				new ButtonSprite.OnClickListener() 
		{
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				mContext.playButtonUpSound();
				Log.d("trace", "Clicked Callback");
				mAllTimeLeaderBoardButton.setEnabled(true);
				mWeeklyLeaderBoardButton.setEnabled(false);
				mLeaderBoardBodySprite.showWeekly();
				mTimeLabelLayer.setVisible(true);
			}
		});
		attachChild(mWeeklyLeaderBoardButton);
		registerTouchArea(mWeeklyLeaderBoardButton);

		// Weekly starts as the selected tab, which matches the countdown layer being visible by
		// default.
		mAllTimeLeaderBoardButton.setEnabled(true);
		mWeeklyLeaderBoardButton.setEnabled(false);

		// The countdown lives under mDefaultDialog, so hiding that entity for an overlay hides the
		// countdown with it.
		mDefaultDialog = new Entity();
		attachChild(mDefaultDialog);

		mTimeLabelLayer = new Entity();
		mDefaultDialog.attachChild(mTimeLabelLayer);
		// Each time unit has a tens and a ones Text placed about 14 to 15 px apart at y=138, and
		// updateWeeklyCounter shifts any Text showing "1" by 6 px.
		mFirstDayText = new Text( 259, 138, mContext.getBigBrownFont(), "0", new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		mFirstDayText.setScale(0.8f);
		mTimeLabelLayer.attachChild(mFirstDayText);
		mSecondDayText = new Text( 273, 138, mContext.getBigBrownFont(), "0", new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		mSecondDayText.setScale(0.8f);
		mTimeLabelLayer.attachChild(mSecondDayText);
		mFirstHourText = new Text( 295, 138, mContext.getBigBrownFont(), "0", new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		mFirstHourText.setScale(0.8f);
		mTimeLabelLayer.attachChild(mFirstHourText);
		mSecondHourText = new Text( 310, 138, mContext.getBigBrownFont(), "0", new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		mSecondHourText.setScale(0.8f);
		mTimeLabelLayer.attachChild(mSecondHourText);
		mFirstMinuteText = new Text( 333, 138, mContext.getBigBrownFont(), "0", new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		mFirstMinuteText.setScale(0.8f);
		mTimeLabelLayer.attachChild(mFirstMinuteText);
		mSecondMinuteText = new Text( 346, 138, mContext.getBigBrownFont(), "0", new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		mSecondMinuteText.setScale(0.8f);
		mTimeLabelLayer.attachChild(mSecondMinuteText);
		mFirstSecondText = new Text( 369, 138, mContext.getBigBrownFont(), "0", new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		mFirstSecondText.setScale(0.8f);
		mTimeLabelLayer.attachChild(mFirstSecondText);
		mSecondSecondText = new Text( 383, 138, mContext.getBigBrownFont(), "0", new TextOptions(HorizontalAlign.CENTER), mContext.getVertexBufferObjectManager());
		mSecondSecondText.setScale(0.8f);
		mTimeLabelLayer.attachChild(mSecondSecondText);

		// The power-item menu is built hidden and parked at x=490, and readyToPlay brings it in at
		// x=6.
		mForbiddenPowerOneMenu = new ForbiddenPowerMenu(this, mOnlinePlayer, mMenuComponentSpritesheetTexturePackTextureRegionLibrary);
		attachChild(mForbiddenPowerOneMenu);
		mForbiddenPowerOneMenu.setPosition(6, 100);
		mForbiddenPowerOneMenu.setVisible(false);
		mForbiddenPowerOneMenu.setX(490);

		// Runs asynchronously, so the inbox buttons change only when the HTTP response is parsed.
		requestPendingRequests();

		// Seeded here so the first frame of onManagedUpdate sees no rise and does not clear the
		// weekly scores.
		mPreviousWeeklyCounter = mOnlinePlayer.counterForWeeklyTournament();
	}

	public void showFillEnergyDialog()
	{
		// Opening the same type again is a no-op, while a different overlay is torn down first by
		// removing its touch areas, detaching it and freeing its textures, so only one overlay is
		// ever attached.
		if(mSpecialDialog != null)
		{
			if(mSpecialDialog.getClass() == FillEnergyDialog.class)
				return; 

			mSpecialDialog.clearAllTouch(this);
			detachChild(mSpecialDialog);
			mSpecialDialog.clearAllTextures();
			mSpecialDialog = null;
		}

		Debug.d("OnlineMenu","showFillEnergyDialog");
		mSpecialDialog =  new FillEnergyDialog(this);
		attachChild(mSpecialDialog);

		// Hides the bottom menu, power menu, leaderboard and tab buttons, and parks each at x=490,
		// so only the overlay remains in view.
		mBottomMenu.setVisible(false);
		mBottomMenu.setX(490);

		mForbiddenPowerOneMenu.setVisible(false);
		mForbiddenPowerOneMenu.setX(490);

		mLeaderBoardBodySprite.setVisible(false);
		mLeaderBoardBodySprite.setX(490);
		mAllTimeLeaderBoardButton.setVisible(false);
		mAllTimeLeaderBoardButton.setX(490);
		mWeeklyLeaderBoardButton.setVisible(false);
		mWeeklyLeaderBoardButton.setX(490);

		mDefaultDialog.setVisible(false);
	}

	public void closeSpecialDialog()
	{
		Debug.d("OnlineMenu","closeFillEnergyDialog");
		// Does nothing when no overlay is open, otherwise it restores the home layout with the
		// power menu kept hidden.
		if(mSpecialDialog != null)
		{
			mSpecialDialog.clearAllTouch(this);
			detachChild(mSpecialDialog);
			mSpecialDialog.clearAllTextures();
			mSpecialDialog = null;

			mBottomMenu.setVisible(true);
			mBottomMenu.setX(0);

			mForbiddenPowerOneMenu.setVisible(false);
			mForbiddenPowerOneMenu.setX(490);

			mLeaderBoardBodySprite.setVisible(true);
			// Same centring formula as startScene, so the leaderboard returns to exactly its
			// original place.
			mLeaderBoardBodySprite.setX((490 - mLeaderBoardBodySprite.getWidthScaled())/2);
			mAllTimeLeaderBoardButton.setVisible(true);
			mAllTimeLeaderBoardButton.setX(16);
			mWeeklyLeaderBoardButton.setVisible(true);
			mWeeklyLeaderBoardButton.setX(100);

			mDefaultDialog.setVisible(true);
		}
	}

	/**
	 * Follows the same replace-or-ignore pattern as showFillEnergyDialog, passing the medal counts
	 * to the dialog.
	 */
	public void showMedalDialog(String name, int gold, int silver, int bronze)
	{
		if(mSpecialDialog != null)
		{
			if(mSpecialDialog.getClass() == MedalDialog.class)
				return; 

			mSpecialDialog.clearAllTouch(this);
			detachChild(mSpecialDialog);
			mSpecialDialog.clearAllTextures();
			mSpecialDialog = null;
		}

		Debug.d("OnlineMenu","showFillEnergyDialog");
		mSpecialDialog =  new MedalDialog(this, name, gold, silver, bronze);
		attachChild(mSpecialDialog);

		mBottomMenu.setVisible(false);
		mBottomMenu.setX(490);

		mForbiddenPowerOneMenu.setVisible(false);
		mForbiddenPowerOneMenu.setX(490);

		mLeaderBoardBodySprite.setVisible(false);
		mLeaderBoardBodySprite.setX(490);
		mAllTimeLeaderBoardButton.setVisible(false);
		mAllTimeLeaderBoardButton.setX(490);
		mWeeklyLeaderBoardButton.setVisible(false);
		mWeeklyLeaderBoardButton.setX(490);

		mDefaultDialog.setVisible(false);
	}

	/**
	 * Called every frame while OnlinePlayer reports a medal, and the early return below keeps that
	 * from rebuilding the dialog each frame.
	 */
	public void showWeeklyResultDialog(int rank)
	{
		if(mSpecialDialog != null)
		{
			if(mSpecialDialog.getClass() == WeeklyResultDialog.class)
				return; 

			mSpecialDialog.clearAllTouch(this);
			detachChild(mSpecialDialog);
			mSpecialDialog.clearAllTextures();
			mSpecialDialog = null;
		}

		Debug.d("OnlineMenu","showFillEnergyDialog");
		mSpecialDialog =  new WeeklyResultDialog(this, rank);
		attachChild(mSpecialDialog);

		mBottomMenu.setVisible(false);
		mBottomMenu.setX(490);

		mForbiddenPowerOneMenu.setVisible(false);
		mForbiddenPowerOneMenu.setX(490);

		mLeaderBoardBodySprite.setVisible(false);
		mLeaderBoardBodySprite.setX(490);
		mAllTimeLeaderBoardButton.setVisible(false);
		mAllTimeLeaderBoardButton.setX(490);
		mWeeklyLeaderBoardButton.setVisible(false);
		mWeeklyLeaderBoardButton.setX(490);

		mDefaultDialog.setVisible(false);
	}

	/**
	 * Sends one GET with the active session's access token to a base URL that the "oreblitz.graph"
	 * system property can override, otherwise the public Graph API host. The response is expected
	 * to hold a "data" array whose entry 0 lists the requests and entry 1 lists the sender names.
	 */
	public void requestPendingRequests()
	{
		client.get(System.getProperty("oreblitz.graph", "https://graph.facebook.com") + "/fql?q=%7B%22requests%22%3A%22SELECT+request_id%2C+sender_uid%2C+data+FROM+apprequest+WHERE+recipient_uid%3Dme%28%29+AND+app_id%3DYOUR_APP_ID%22%2C+%22players%22%3A%22SELECT+uid%2C+name+FROM+user+WHERE+uid+IN+%28SELECT+sender_uid+FROM+%23requests%29%22%7D&access_token=" + Session.getActiveSession().getAccessToken(),
				new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String response){
						Debug.d("requestPendingRequests", response);
						try 
						{
							JSONObject obj = new JSONObject(response);

							JSONArray dataArray = obj.getJSONArray("data");

							JSONObject requestJSON = dataArray.getJSONObject(0);
							JSONArray requestArray = requestJSON.getJSONArray("fql_result_set");
							JSONObject nameJSON = dataArray.getJSONObject(1);
							JSONArray nameArray = nameJSON.getJSONArray("fql_result_set");

							// Names are indexed first so that each request in the next loop can
							// look up its sender's name in mFriends.
							int size = nameArray.length();

							for (int idx = 0; idx < size; idx++)
							{
								JSONObject nameObj = nameArray.getJSONObject(idx);
								mFriends.put(nameObj.getString("uid"), nameObj.getString("name"));
							}

							size = requestArray.length();

							for (int idx = 0; idx < size; idx++)
							{
								JSONObject requestObj = requestArray.getJSONObject(idx);
								// The "data" tag picks the request type: "give_heart" becomes
								// GIFT, "request_heart" becomes REQUEST, and any other tag is
								// handed to OnlinePlayer.ignoreRequest and never reaches the
								// inbox.
								String tag = requestObj.getString("data");
								if(tag.compareTo("give_heart")==0){
									AppRequest request = new AppRequest(requestObj.getString("request_id"), AppRequest.RequestType.GIFT, requestObj.getString("sender_uid"), mFriends.get(requestObj.getString("sender_uid")));
									mRequests.add(request);
								}
								else if(tag.compareTo("request_heart")==0){
									AppRequest request = new AppRequest(requestObj.getString("request_id"), AppRequest.RequestType.REQUEST, requestObj.getString("sender_uid"),mFriends.get(requestObj.getString("sender_uid")));
									mRequests.add(request);
								}
								else
									mOnlinePlayer.ignoreRequest(requestObj.getString("request_id"));
							}
							
							//Activate Inbox button if there are any pending requests
							if(mRequests.size() < 1 || nameArray.length() < 1)
							{
								// The pending button appears only when at least one request was
								// kept and at least one sender name came back, for example 2 gifts
								// with 0 names still shows the empty inbox.
								mInboxEmptyButton.setVisible(true);
								mInboxButton.setVisible(false);
							}
							else
							{
								mInboxEmptyButton.setVisible(false);
								mInboxButton.setVisible(true);
							}
							
						}
						catch (JSONException e) 
						{
							// On malformed JSON the handler stops here, so the buttons keep their
							// previous state, which is the empty inbox after startScene.
							Debug.d("OnlinePlayer", "JSON Error");
						}
					}
				});
	}

	@Override
	public void unloadResources()
	{
		super.unloadResources();
		// The scene releases its own leaderboard texture and child resources after the parent has
		// unloaded, then drops modifiers, touch areas and update handlers so no callback outlives
		// the scene.
		mContext.dontUseTexture("gfx/leaderboard_body_bg.png");
		mForbiddenPowerOneMenu.clearResources();

		mLeaderBoardBodySprite.clearAllProfilePicture();
		clearEntityModifiers();
		clearTouchAreas();
		clearUpdateHandlers();
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) 
	{
		super.onManagedUpdate(pSecondsElapsed);
		if(mOnlinePlayer != null)
		{
			//Weekly Watcher
			double currentWeeklyCounter = mOnlinePlayer.counterForWeeklyTournament();
			// The weekly countdown only falls during one tournament. A rise means it restarted, so
			// the weekly scores are cleared. mPreviousWeeklyCounter is seeded in startScene so the first
			// frame does not trigger a reset.
			if(mPreviousWeeklyCounter < currentWeeklyCounter)
				mLeaderBoardBodySprite.resetAllWeeklyScore();
			mPreviousWeeklyCounter = currentWeeklyCounter;

			// Run after the reset check, and it returns early while the weekly tab is hidden.
			updateWeeklyCounter(mOnlinePlayer.counterForWeeklyTournament());



			//Energy recharge watcher
			int currentEnergy = mOnlinePlayer.getEnergy();
			int currentCounter = mOnlinePlayer.counterForEnergy();
			// Redraws the energy bar only when the energy value or its recharge counter changed
			// since the last frame, instead of every frame.
			if(currentEnergy != mPreviousEnergy || currentCounter != mPreviousCounter)
			{
				mPreviousEnergy = currentEnergy;
				mPreviousCounter = currentCounter;
				mEnergyBar.setEnergy(mOnlinePlayer.getEnergy(), mOnlinePlayer.counterForEnergy());
			}	

			//Medal Watcher
			int gotMedal = mOnlinePlayer.gotMedal();
			// A positive gotMedal value is passed on as the rank shown in the weekly result
			// dialog.
			if(gotMedal >= 1)
			{
				showWeeklyResultDialog(gotMedal);
			}
		}
	}

	@Override
	public void readyToPlay()
	{
		// Runs in two steps: the first call opens the power-item menu, and a second call while
		// that menu is visible tries to spend energy and start a game.
		if( mForbiddenPowerOneMenu.isVisible() )
		{
			if(mOnlinePlayer.startOneGame())
			{
				// Clearing touch areas stops further taps during the roughly 0.9-second animation
				// that follows.
				this.clearTouchAreas();
				Sprite energyUsedSprite= new Sprite(150, 300, mMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("energy_used.png"), mVertexBufferObjectManager);
				attachChild(energyUsedSprite);
				energyUsedSprite.setAlpha(0);
				// Fades in over 0.3 s, tints from white to red over 0.3 s, and then back to white
				// over 0.3 s, and only when that last step finishes does the game scene load.
				energyUsedSprite.registerEntityModifier(new SequenceEntityModifier(
						new FadeInModifier(0.3f),
						new ColorModifier(0.3f, 1, 1, 1, 0, 1, 0),
						new ColorModifier(0.3f, 1, 1, 0, 1, 0, 1, new IEntityModifier.IEntityModifierListener()
						{
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}

							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
							{
								mBlockTouch = false;
								mContext.prepareChangeScene(OreBlitzActivity.Scenes.ONLINE_GAME_PLAY, "gfx/bg_ingame.png", null);
							}
						})
						));

			}
			else
			{
				// Android dialogs must be built on the UI thread, while this method is reached
				// from the engine side, so the alert is posted with runOnUiThread.
				mContext.runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("Failed");
						builder.setMessage("Insufficient energy.");
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{
							@Override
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
		else
		{
			mDefaultDialog.setVisible(false);

			mLeaderBoardBodySprite.setVisible(false);
			mLeaderBoardBodySprite.setX(490);
			mAllTimeLeaderBoardButton.setVisible(false);
			mAllTimeLeaderBoardButton.setX(490);
			mWeeklyLeaderBoardButton.setVisible(false);
			mWeeklyLeaderBoardButton.setX(490);

			mForbiddenPowerOneMenu.setVisible(true);
			mForbiddenPowerOneMenu.setX(6);

			// An open overlay is removed so it cannot cover the power menu.
			if(mSpecialDialog != null)
			{
				mSpecialDialog.clearAllTouch(this);
				detachChild(mSpecialDialog);
				mSpecialDialog.clearAllTextures();
				mSpecialDialog = null;
			}
		}
	}

	@Override
	public void closeBuyItemDialog()
	{
		mForbiddenPowerOneMenu.setVisible(false);
		mForbiddenPowerOneMenu.setX(490);
		mLeaderBoardBodySprite.setVisible(true);
		mLeaderBoardBodySprite.setX((490 - mLeaderBoardBodySprite.getWidthScaled())/2);
		mAllTimeLeaderBoardButton.setVisible(true);
		mAllTimeLeaderBoardButton.setX(16);
		mWeeklyLeaderBoardButton.setVisible(true);
		mWeeklyLeaderBoardButton.setX(100);

		mDefaultDialog.setVisible(true);
	}

	/**
	 * Splits a remaining time in seconds into days, hours, minutes and seconds, then updates only
	 * the digit Texts whose value changed. For example, 93784.5 gives 1 day, 7384.5 s, then 2 h,
	 * 184.5 s, then 3 min and 4 s, which displays 1, 02, 03 and 04.
	 */
	private void updateWeeklyCounter(double counter)
	{
		// While hidden the cache is left untouched, and because it still matches the texts, the
		// first visible frame redraws whatever differs.
		if(!mTimeLabelLayer.isVisible())
			return;

		double tmpCounter = counter;

		int tDayInt = (int)(tmpCounter/86400);
		tmpCounter = tmpCounter - tDayInt*86400;
		int tHourInt = (int)(tmpCounter/3600);
		tmpCounter = tmpCounter - tHourInt*3600;
		int tMinInt = (int)(tmpCounter/60);
		tmpCounter = tmpCounter - tMinInt*60;
		int tSecInt = (int)(tmpCounter);

		if(mDayInt != tDayInt)
		{
			mDayInt = tDayInt;
			// Days are written whole into the second day Text only.
			mSecondDayText.setText(String.valueOf(mDayInt));
			if(mDayInt == 1)
				mSecondDayText.setX(279);
			else
				mSecondDayText.setX(273);
		}

		// tDayInt is reused from here on as the scratch value for each tens or ones digit, so
		// tHourInt 23 gives 2 here and 3 below.
		tDayInt = tHourInt/10;
		if(mFirstHourInt != tDayInt)
		{
			mFirstHourInt = tDayInt;
			mFirstHourText.setText(String.valueOf(mFirstHourInt));
			if(mFirstHourInt == 1)
				mFirstHourText.setX(301);
			else
				mFirstHourText.setX(295);
		}

		tDayInt = tHourInt%10;
		if(mSecondHourInt != tDayInt)
		{
			mSecondHourInt = tDayInt;
			mSecondHourText.setText(String.valueOf(mSecondHourInt));
			if(mSecondHourInt == 1)
				mSecondHourText.setX(316);
			else
				mSecondHourText.setX(310);
		}

		tDayInt = tMinInt/10;
		if(mFirstMinInt != tDayInt)
		{
			mFirstMinInt = tDayInt;
			mFirstMinuteText.setText(String.valueOf(mFirstMinInt));
			if(mFirstMinInt == 1)
				mFirstMinuteText.setX(339);
			else
				mFirstMinuteText.setX(333);
		}

		tDayInt = tMinInt%10;
		if(mSecondMinInt != tDayInt)
		{
			mSecondMinInt = tDayInt;
			mSecondMinuteText.setText(String.valueOf(mSecondMinInt));
			if(mSecondMinInt == 1)
				mSecondMinuteText.setX(352);
			else
				mSecondMinuteText.setX(346);
		}

		tDayInt = tSecInt/10;
		if(mFirstSecInt != tDayInt)
		{
			mFirstSecInt = tDayInt;
			mFirstSecondText.setText(String.valueOf(mFirstSecInt));
			if(mFirstSecInt == 1)
				mFirstSecondText.setX(375);
			else
				mFirstSecondText.setX(369);
		}

		tDayInt = tSecInt%10;
		if(mSecondSecInt != tDayInt)
		{
			mSecondSecInt = tDayInt;
			mSecondSecondText.setText(String.valueOf(mSecondSecInt));
			if(mSecondSecInt == 1)
				mSecondSecondText.setX(389);
			else
				mSecondSecondText.setX(383);
		}	    	
	}
}
