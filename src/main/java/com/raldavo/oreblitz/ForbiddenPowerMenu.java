/*
 * Builds a two-page shop panel for six consumable powers as one AndEngine entity whose buttons
 * register their touch areas with a StartMenuScene. The constructor creates every sprite, text and
 * button up front and keeps most of them in index-aligned lists. Switching pages never creates or
 * removes anything; displayPage only changes visibility. Each buy or unlock callback asks the
 * Player to spend currency, and on success refreshes the scene's top bar and calls updateInfo,
 * which rewrites the counts and reapplies the current page. Info buttons hide the panel controls
 * and load a full-panel picture through showInfo, which the shared close button removes again, and
 * clearResources releases the textures acquired in the constructor.
 */
package com.raldavo.oreblitz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackLoader;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.debug.Debug;

/**
 * Extends Entity so every part of the panel moves and hides with it. All positions are
 * panel-local, and page-two rows reuse the page-one y values, so only visibility tells the two
 * pages apart.
 */
public class ForbiddenPowerMenu extends Entity {
	private StartMenuScene mStartMenuScene;
	private Player mPlayer;

	/**
	 * Five locks in the order of the unlock callbacks: indexes 0-1 sit on page one and 2-4 on page
	 * two. Lock i belongs to the same power as mUnlockButtons i and mPlusButtons i+1, because the
	 * first page-one power has no lock at all.
	 */
	private Vector<Sprite> mLockSprites = new Vector<Sprite>();
	/**
	 * Six buy-one buttons in the order of the Player buy methods their callbacks call; indexes 0-2
	 * show on page one and 3-5 on page two.
	 */
	private Vector<Sprite> mPlusButtons = new Vector<Sprite>();
	/**
	 * Five unlock buttons; index i shares its power with lock i and is drawn exactly where plus
	 * button i+1 sits, so displayPage shows only one of the two.
	 */
	private Vector<Sprite> mUnlockButtons = new Vector<Sprite>();
	/**
	 * Six info buttons in the same power order as mPlusButtons, indexes 0-2 on page one and 3-5 on
	 * page two.
	 */
	private Vector<Sprite> mInfoButtons = new Vector<Sprite>();
	/**
	 * Six owned-count texts in the same order as mPlusButtons; updateInfo rewrites their contents,
	 * and displayPage only toggles them.
	 */
	private Vector<Text> mAmountTexts = new Vector<Text>();
	/**
	 * Six fixed price labels in power order; no code here changes their text, only their
	 * visibility.
	 */
	private Vector<Text> mPriceTexts = new Vector<Text>();
	/**
	 * Shared by the info overlay and the whole dialog, and left null if the common menu pack fails
	 * to parse.
	 */
	private OpacityButtonSprite mCloseTutorialButton;
	/**
	 * Held only so clearResources can unload the pack that the constructor loads itself.
	 */
	private TexturePack mCommonMenuTexturePack;
	/**
	 * Region library fetched from the activity by pack name; clearResources releases it by the
	 * same name.
	 */
	TexturePackTextureRegionLibrary mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary;
	/**
	 * The info overlay currently on screen, or null when none is open; the close button tests this
	 * to pick between closing the overlay and closing the dialog.
	 */
	private Sprite mInfoSprite;
	/**
	 * Greyed page-one indicator, shown in the page-one button's slot while page one is active.
	 */
	private Sprite mPageOneSprite;
	/**
	 * Occupies the same slot as mPageTwoSprite; the two swap visibility.
	 */
	private OpacityButtonSprite mPageTwoButton;
	private OpacityButtonSprite mPageOneButton;
	/**
	 * Greyed page-two indicator at x 260, the same spot as mPageTwoButton.
	 */
	private Sprite mPageTwoSprite;
	private Sprite mPageOneBG;
	private Sprite mPageTwoBG;

	/**
	 * Holds 1 or 2. Page 3 is only passed to displayPage and never stored, so closing an overlay
	 * returns to the page the player was on.
	 */
	private int mPage;

	/**
	 * Builds all children in draw order: backgrounds first so everything renders over them, then
	 * locks, buttons, amount and price texts and page controls, and last the close button. It ends
	 * by selecting page one through updateInfo.
	 */
	public ForbiddenPowerMenu(final StartMenuScene pStartMenuScene,
			Player pPlayer,
			TexturePackTextureRegionLibrary pMenuComponentSpritesheetTexturePackTextureRegionLibrary) {
		// Left margin for the row columns: locks at 40, plus and unlock buttons at 357, info
		// buttons at 24. It is reassigned to 200 later for the price column.
		int xOffset = 25;
		int yOffset;

		OreBlitzActivity activity = OreBlitzActivity.getInstance();
		mStartMenuScene = pStartMenuScene;
		mPlayer = pPlayer;
		// Obtained by name from the activity; the matching dontUseTexture call in clearResources
		// must use the same string.
		mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary = activity
				.getTexturePack("forbidden_power_menu.xml")
				.getTexturePackTextureRegionLibrary();

		// Page 1 bg sprite
		TextureRegion forbiddenMenuTextureRegion = TextureRegionFactory
				.extractFromTexture(activity
						.getTexture("gfx/forbidden_powers_bg_1.png"));
		// Both backgrounds sit at the origin and stay attached; displayPage shows at most one of
		// them.
		mPageOneBG = new Sprite(0, 0, forbiddenMenuTextureRegion,
				activity.getVertexBufferObjectManager());
		attachChild(mPageOneBG);

		// Page 2 bg sprite
		TextureRegion forbiddenTwoMenuTextureRegion = TextureRegionFactory
				.extractFromTexture(activity
						.getTexture("gfx/forbidden_powers_bg_2.png"));
		mPageTwoBG = new Sprite(0, 0, forbiddenTwoMenuTextureRegion,
				activity.getVertexBufferObjectManager());
		attachChild(mPageTwoBG);

		/* Page 1 locks */
		// Lock1
		yOffset = 120 + 100;
		// The first page-one lock is at y 220, covering the second page-one row; the first row's
		// power is always available.
		Sprite lockSprite = new Sprite(
				xOffset + 15,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("fobidden_powers_lock.png"), activity
						.getVertexBufferObjectManager());
		attachChild(lockSprite);
		mLockSprites.add(lockSprite);

		// Lock2
		yOffset = 240 + 100;
		lockSprite = new Sprite(
				xOffset + 15,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("fobidden_powers_lock.png"), activity
						.getVertexBufferObjectManager());
		attachChild(lockSprite);
		mLockSprites.add(lockSprite);
		/* End of page 1 locks */

		/* Page 2 locks */
		// Lock3
		yOffset = 100;
		// Page two's locks start one row higher, at y 100, because every page-two power has a
		// lock.
		lockSprite = new Sprite(
				xOffset + 15,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("fobidden_powers_lock.png"), activity
						.getVertexBufferObjectManager());
		attachChild(lockSprite);
		mLockSprites.add(lockSprite);

		// Lock4
		yOffset = 120 + 100;
		lockSprite = new Sprite(
				xOffset + 15,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("fobidden_powers_lock.png"), activity
						.getVertexBufferObjectManager());
		attachChild(lockSprite);
		mLockSprites.add(lockSprite);

		// Lock5
		yOffset = 240 + 100;
		lockSprite = new Sprite(
				xOffset + 15,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("fobidden_powers_lock.png"), activity
						.getVertexBufferObjectManager());

		attachChild(lockSprite);
		mLockSprites.add(lockSprite);
		/* End of page 2 locks */
		
		// Level Requirements 
		Text levelText = new Text(
				20,
				35,
				activity.getBigBrownFont(),
				"LV.5",
				new TextOptions(HorizontalAlign.CENTER),
				activity.getVertexBufferObjectManager());

		// Attaching the label to the lock makes its position relative to the lock and hides it
		// whenever the lock is hidden.
		mLockSprites.get(0).attachChild(levelText);
		// Centers the label across a 100-unit lock width using the measured text width; for
		// example a width of 60 gives x 20, which replaces the constructor's provisional 20.
		levelText.setX((100 - levelText.getWidthScaled()) / 2);

		levelText = new Text(20, 35, activity.getBigBrownFont(),
				"LV.10",
				new TextOptions(HorizontalAlign.CENTER),
				activity.getVertexBufferObjectManager());

		mLockSprites.get(1).attachChild(levelText);
		levelText.setX((100 - levelText.getWidthScaled()) / 2);

		levelText = new Text(20, 35, activity.getBigBrownFont(),
				"LV.15",
				new TextOptions(HorizontalAlign.CENTER),
				activity.getVertexBufferObjectManager());

		mLockSprites.get(2).attachChild(levelText);
		levelText.setX((100 - levelText.getWidthScaled()) / 2);
		
		levelText = new Text(
				20,
				35,
				activity.getBigBrownFont(),
				"LV.20",
				new TextOptions(HorizontalAlign.CENTER),
				activity.getVertexBufferObjectManager());

		mLockSprites.get(3).attachChild(levelText);
		levelText.setX((100 - levelText.getWidthScaled()) / 2);

		levelText = new Text(20, 35, activity.getBigBrownFont(),
				 "LV.25",
					new TextOptions(HorizontalAlign.CENTER),
					activity.getVertexBufferObjectManager());

		mLockSprites.get(4).attachChild(levelText);
		levelText.setX((100 - levelText.getWidthScaled()) / 2);

		
		// Plus button 1
		yOffset = 20 + 100;
		// First page-one row, at (357, 120). The callback buys one unit and either shows the coin
		// dialog or refreshes the display.
		OpacityButtonSprite plusButton = new OpacityButtonSprite(
				xOffset + 332,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_forbidden_powers_plus_normal.png"),
				activity.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						// A false return means the purchase did not happen, so only the coin
						// dialog is shown and no counts are redrawn.
						if (!mPlayer.buyTimeOreAmount(1))
							showInsufficientCoinDialog();
						else {
							// The top bar is refreshed first, then updateInfo rewrites the counts
							// and reapplies the current page so the new amount shows at once.
							mStartMenuScene.updateTopBar();
							ForbiddenPowerMenu.this.updateInfo();
						}
					}
				});
		attachChild(plusButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(plusButton);
		mPlusButtons.add(plusButton);

		// Plus button 2
		yOffset = 142 + 100;
		// Second page-one row at y 242; the same spot is shared with unlock button 1, and
		// displayPage shows one of the two.
		plusButton = new OpacityButtonSprite(
				xOffset + 332,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_forbidden_powers_plus_normal.png"),
				activity.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						if (!mPlayer.buyBonusStarterAmount(1))
							showInsufficientCoinDialog();
						else {
							mStartMenuScene.updateTopBar();
							ForbiddenPowerMenu.this.updateInfo();
						}
					}
				});
		attachChild(plusButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(plusButton);
		mPlusButtons.add(plusButton);

		// Plus button 3
		yOffset = 264 + 100;
		// Third page-one row at y 364, shared with unlock button 2.
		plusButton = new OpacityButtonSprite(
				xOffset + 332,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_forbidden_powers_plus_normal.png"),
				activity.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						if (!mPlayer.buyBonusGenAmount(1))
							showInsufficientCoinDialog();
						else {
							mStartMenuScene.updateTopBar();
							ForbiddenPowerMenu.this.updateInfo();
						}
					}
				});
		attachChild(plusButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(plusButton);
		mPlusButtons.add(plusButton);

		// Plus button 4
		yOffset = 20 + 100;
		// First page-two row reuses y 120 from page one; only displayPage keeps the two from
		// showing together.
		plusButton = new OpacityButtonSprite(
				xOffset + 332,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_forbidden_powers_plus_normal.png"),
				activity.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						if (!mPlayer.buyFiveSecAmount(1))
							showInsufficientCoinDialog();
						else {
							mStartMenuScene.updateTopBar();
							ForbiddenPowerMenu.this.updateInfo();
						}
					}
				});
		attachChild(plusButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(plusButton);
		mPlusButtons.add(plusButton);

		// Plus button 5
		yOffset = 142 + 100;
		plusButton = new OpacityButtonSprite(
				xOffset + 332,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_forbidden_powers_plus_normal.png"),
				activity.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						if (!mPlayer.buyBombGenAmount(1))
							showInsufficientCoinDialog();
						else {
							mStartMenuScene.updateTopBar();
							ForbiddenPowerMenu.this.updateInfo();
						}
					}
				});
		attachChild(plusButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(plusButton);
		mPlusButtons.add(plusButton);

		// Plus button 6
		yOffset = 264 + 100;
		plusButton = new OpacityButtonSprite(
				xOffset + 332,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_forbidden_powers_plus_normal.png"),
				activity.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						if (!mPlayer.buyWormHoleAmount(1))
							showInsufficientCoinDialog();
						else {
							mStartMenuScene.updateTopBar();
							ForbiddenPowerMenu.this.updateInfo();
						}
					}
				});
		attachChild(plusButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(plusButton);
		mPlusButtons.add(plusButton);

		// Unlock button 1
		yOffset = 142 + 100;
		// Same position as plus button 2, (357, 242), so that button is replaced by this one until
		// the power is unlocked.
		OpacityButtonSprite unlockButton = new OpacityButtonSprite(
				xOffset + 332,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_unlock_10.png"), activity
						.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						// Unlocks draw on a different currency from the plus buttons, so a failure
						// shows the gold dialog rather than the coin one.
						if (!mPlayer.unlockBonusStarter())
							showInsufficientGoldDialog();
						else {
							// A successful unlock goes through updateInfo, whose displayPage call
							// hides this button and its lock and shows the matching plus button.
							mStartMenuScene.updateTopBar();
							ForbiddenPowerMenu.this.updateInfo();
						}
					}
				});
		attachChild(unlockButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(unlockButton);
		mUnlockButtons.add(unlockButton);

		// Unlock button 2
		yOffset = 264 + 100;
		unlockButton = new OpacityButtonSprite(
				xOffset + 332,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_unlock_20.png"), activity
						.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						if (!mPlayer.unlockBonusGen())
							showInsufficientGoldDialog();
						else {
							mStartMenuScene.updateTopBar();
							ForbiddenPowerMenu.this.updateInfo();
						}
					}
				});
		attachChild(unlockButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(unlockButton);
		mUnlockButtons.add(unlockButton);

		// Unlock button 3
		yOffset = 20 + 100;
		// First page-two row at (357, 120), paired with the page-two lock drawn at y 100.
		unlockButton = new OpacityButtonSprite(
				xOffset + 332,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_unlock_30.png"), activity
						.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						if (!mPlayer.unlockFiveSec())
							showInsufficientGoldDialog();
						else {
							mStartMenuScene.updateTopBar();
							ForbiddenPowerMenu.this.updateInfo();
						}
					}
				});
		attachChild(unlockButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(unlockButton);
		mUnlockButtons.add(unlockButton);

		// Unlock button 4
		yOffset = 142 + 100;
		unlockButton = new OpacityButtonSprite(
				xOffset + 332,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_unlock_40.png"), activity
						.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						if (!mPlayer.unlockBombGen())
							showInsufficientGoldDialog();
						else {
							mStartMenuScene.updateTopBar();
							ForbiddenPowerMenu.this.updateInfo();
						}
					}
				});
		attachChild(unlockButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(unlockButton);
		mUnlockButtons.add(unlockButton);

		// Unlock button 5
		yOffset = 264 + 100;
		unlockButton = new OpacityButtonSprite(
				xOffset + 332,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_unlock_50.png"), activity
						.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						if (!mPlayer.unlockWormHole())
							showInsufficientGoldDialog();
						else {
							mStartMenuScene.updateTopBar();
							ForbiddenPowerMenu.this.updateInfo();
						}
					}
				});
		attachChild(unlockButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(unlockButton);
		mUnlockButtons.add(unlockButton);

		/* Info button */
		// Info 1
		yOffset = 60 + 100;
		OpacityButtonSprite infoButton;
		// Info buttons sit 40 units below their row's plus button, at x 24.
		infoButton = new OpacityButtonSprite(
				xOffset -1,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_i_normal.png"), activity
						.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						// Hides every control first; mPage is left as it was, so closing the
						// overlay restores the same page.
						displayPage(3);
						// The file name is resolved under "gfx/" by showInfo, and the picture is a
						// separate asset rather than a region of the spritesheet.
						showInfo("bg_tutorial_time_ore.png");
					}
				});
		attachChild(infoButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(infoButton);
		mInfoButtons.add(infoButton);

		// Info 2
		yOffset = 182 + 100;
		infoButton = new OpacityButtonSprite(
				xOffset -1,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_i_normal.png"), activity
						.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						displayPage(3);
						showInfo("bg_tutorial_bonus_starter.png");
					}
				});
		attachChild(infoButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(infoButton);
		mInfoButtons.add(infoButton);

		// Info 3
		yOffset = 304 + 100;
		infoButton = new OpacityButtonSprite(
				xOffset -1,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_i_normal.png"), activity
						.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						displayPage(3);
						showInfo("bg_tutorial_bonus_gen.png");
					}
				});
		attachChild(infoButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(infoButton);
		mInfoButtons.add(infoButton);

		// Info 4
		yOffset = 60 + 100;
		infoButton = new OpacityButtonSprite(
				xOffset -1,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_i_normal.png"), activity
						.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						displayPage(3);
						showInfo("bg_tutorial_five_sec.png");
					}
				});
		attachChild(infoButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(infoButton);
		mInfoButtons.add(infoButton);

		// Info 5
		yOffset = 182 + 100;
		infoButton = new OpacityButtonSprite(
				xOffset -1,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_i_normal.png"), activity
						.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						displayPage(3);
						showInfo("bg_tutorial_bomb_gen.png");
					}
				});
		attachChild(infoButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(infoButton);
		mInfoButtons.add(infoButton);

		// Info 6
		yOffset = 304 + 100;
		infoButton = new OpacityButtonSprite(
				xOffset -1,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_i_normal.png"), activity
						.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback 2");
						displayPage(3);
						showInfo("bg_tutorial_worm_hole.png");
					}
				});
		attachChild(infoButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(infoButton);
		mInfoButtons.add(infoButton);

		
		/* Amount bg */
		// Amount Line1
		yOffset = 90;
		// The three amount backgrounds go into no list, so displayPage never hides them; both
		// pages share them, and an overlay covers them only because it is attached later.
		Sprite amountBGSprite = new Sprite(
				xOffset + 5,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("forbidden_amount_bg.png"), activity
						.getVertexBufferObjectManager());
		attachChild(amountBGSprite);

		// Amount Line2
		yOffset = 90 + 120;
		amountBGSprite = new Sprite(
				xOffset + 5,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("forbidden_amount_bg.png"), activity
						.getVertexBufferObjectManager());
		attachChild(amountBGSprite);

		// Amount Line3
		yOffset = 90 + 240;
		amountBGSprite = new Sprite(
				xOffset + 5,
				yOffset,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("forbidden_amount_bg.png"), activity
						.getVertexBufferObjectManager());
		attachChild(amountBGSprite);

		
		/* Amount */
		// Amount Line1
		yOffset = 90;
		// The amount text reuses the levelText variable. In AndEngine a Text built this way sizes
		// its glyph buffer from the initial string, so the five-character placeholder caps how
		// many digits updateInfo can show.
		levelText = new Text(xOffset - 5,
				yOffset + 7, activity.getBigBrownFont(), "99999",
				new TextOptions(HorizontalAlign.CENTER),
				activity.getVertexBufferObjectManager());
		attachChild(levelText);
		// The text is scaled before it is measured, so getWidthScaled already includes the 0.9
		// factor. Centering is across 90 units, so a scaled width of 45 gives x 22.5.
		levelText.setScale(0.9f);
		levelText.setX((90 - levelText.getWidthScaled()) / 2);
		mAmountTexts.add(levelText);

		
		yOffset = 90 + 120;
		levelText = new Text(xOffset - 5,
				yOffset + 7, activity.getBigBrownFont(), "99999",
				new TextOptions(HorizontalAlign.CENTER),
				activity.getVertexBufferObjectManager());
		attachChild(levelText);
		levelText.setScale(0.9f);
		levelText.setX((90 - levelText.getWidthScaled()) / 2);
		mAmountTexts.add(levelText);

		
		yOffset = 90 + 240;
		levelText = new Text(xOffset - 5,
				yOffset + 7, activity.getBigBrownFont(), "99999",
				new TextOptions(HorizontalAlign.CENTER),
				activity.getVertexBufferObjectManager());
		attachChild(levelText);
		levelText.setScale(0.9f);
		levelText.setX((90 - levelText.getWidthScaled()) / 2);
		mAmountTexts.add(levelText);

		
		// Page-two amount texts reuse the same three y positions as page one.
		yOffset = 90;
		levelText = new Text(xOffset - 5,
				yOffset + 7, activity.getBigBrownFont(), "99999",
				new TextOptions(HorizontalAlign.CENTER),
				activity.getVertexBufferObjectManager());
		attachChild(levelText);
		levelText.setScale(0.9f);
		levelText.setX((90 - levelText.getWidthScaled()) / 2);
		mAmountTexts.add(levelText);

		
		yOffset = 90 + 120;
		levelText = new Text(xOffset - 5,
				yOffset + 7, activity.getBigBrownFont(), "99999",
				new TextOptions(HorizontalAlign.CENTER),
				activity.getVertexBufferObjectManager());
		attachChild(levelText);
		levelText.setScale(0.9f);
		levelText.setX((90 - levelText.getWidthScaled()) / 2);
		mAmountTexts.add(levelText);

		
		yOffset = 90 + 240;
		levelText = new Text(xOffset - 5,
				yOffset + 7, activity.getBigBrownFont(), "99999",
				new TextOptions(HorizontalAlign.CENTER),
				activity.getVertexBufferObjectManager());
		attachChild(levelText);
		levelText.setScale(0.9f);
		levelText.setX((90 - levelText.getWidthScaled()) / 2);
		mAmountTexts.add(levelText);

		
		// The price column starts at x 200, and each label is 31 below its row's button: y 151,
		// 273 and 395.
		xOffset = 200;
		yOffset = 120;
		// These labels are fixed display strings that no purchase code here reads, so the amount
		// actually charged has to be changed in Player separately.
		Text priceText = new Text(xOffset,
				yOffset + 31, activity.getBigWhiteFont(), " 200",
				new TextOptions(HorizontalAlign.CENTER),
				activity.getVertexBufferObjectManager());
		attachChild(priceText);
		priceText.setScale(0.9f);
		mPriceTexts.add(priceText);

		xOffset = 200;
		yOffset = 120 + 122;
		priceText = new Text(xOffset,
				yOffset + 31, activity.getBigWhiteFont(), " 600",
				new TextOptions(HorizontalAlign.CENTER),
				activity.getVertexBufferObjectManager());
		attachChild(priceText);
		priceText.setScale(0.9f);
		mPriceTexts.add(priceText);

		xOffset = 200;
		yOffset = 120 + 244;
		priceText = new Text(xOffset,
				yOffset + 31, activity.getBigWhiteFont(), "1,000",
				new TextOptions(HorizontalAlign.CENTER),
				activity.getVertexBufferObjectManager());
		attachChild(priceText);
		priceText.setScale(0.9f);
		mPriceTexts.add(priceText);

		
		xOffset = 200;
		yOffset = 120;
		priceText = new Text(xOffset,
				yOffset + 31, activity.getBigWhiteFont(), "1,600",
				new TextOptions(HorizontalAlign.CENTER),
				activity.getVertexBufferObjectManager());
		attachChild(priceText);
		priceText.setScale(0.9f);
		mPriceTexts.add(priceText);

		xOffset = 200;
		yOffset = 120 + 122;
		priceText = new Text(xOffset,
				yOffset + 31, activity.getBigWhiteFont(), "2,000",
				new TextOptions(HorizontalAlign.CENTER),
				activity.getVertexBufferObjectManager());
		attachChild(priceText);
		priceText.setScale(0.9f);
		mPriceTexts.add(priceText);

		xOffset = 200;
		yOffset = 120 + 244;
		priceText = new Text(xOffset,
				yOffset + 31, activity.getBigWhiteFont(), "3,000",
				new TextOptions(HorizontalAlign.CENTER),
				activity.getVertexBufferObjectManager());
		attachChild(priceText);
		priceText.setScale(0.9f);
		mPriceTexts.add(priceText);

		
		/* Page 1 */
		
		mPageOneSprite = new Sprite(
				170,
				450,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_page_1_disabled.png"), activity
						.getVertexBufferObjectManager());
		// The greyed page-one indicator at x 170 is the same slot as mPageOneButton (420 - 160 -
		// 90 = 170); page one shows the indicator and page two shows the button.
		attachChild(mPageOneSprite);

		// Page Two Button
		mPageTwoButton = new OpacityButtonSprite(
				420 - 160,
				450,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_page_2.png"), activity
						.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						// mPage is stored before drawing so that later updateInfo calls and
						// overlay closes keep this page.
						mPage = 2;
						displayPage(mPage);
					}
				});
		// At x 260, the same slot as mPageTwoSprite.
		attachChild(mPageTwoButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(mPageTwoButton);

		
		/* Page 2 */
		
		// Page One Button
		mPageOneButton = new OpacityButtonSprite(
				420 - 160 - 90,
				450,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_page_1.png"), activity
						.getVertexBufferObjectManager(),
				new OpacityButtonSprite.OnClickListener() {
					@Override
					public void onClick(final OpacityButtonSprite pButtonSprite,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						OreBlitzActivity.getInstance().playButtonUpSound();

						Log.d("trace", "Clicked Callback");
						// Mirrors the page-two button: the stored page drives every later redraw.
						mPage = 1;
						displayPage(mPage);
					}
				});
		attachChild(mPageOneButton);
		// Register Touch Area
		pStartMenuScene.registerTouchArea(mPageOneButton);

		mPageTwoSprite = new Sprite(
				260,
				450,
				mForbiddenMenuComponentSpritesheetTexturePackTextureRegionLibrary
						.get("btn_page_2_disabled.png"), activity
						.getVertexBufferObjectManager());
		// Attached after both page buttons; its visibility is always the opposite of
		// mPageTwoButton's.
		attachChild(mPageTwoSprite);

		/* Close info/tutorial button*/
		try {
			// Load the common menu spritesheet
			final TexturePack menuComponentSpritesheetTexturePack = new TexturePackLoader(
					activity.getTextureManager(), "gfx/spritesheets/")
					.loadFromAsset(activity.getAssets(), "common_menu.xml");
			// The common menu pack is loaded here directly rather than through the activity, and
			// clearResources unloads it. Its close button region is only valid after this load.
			menuComponentSpritesheetTexturePack.loadTexture();
			// Stored only after loadTexture succeeds, so clearResources never unloads a pack that
			// was not loaded.
			mCommonMenuTexturePack = menuComponentSpritesheetTexturePack;
			TexturePackTextureRegionLibrary menuComponentTextureRegionLibrary = menuComponentSpritesheetTexturePack
					.getTexturePackTextureRegionLibrary();

			// Close Button
			mCloseTutorialButton = new OpacityButtonSprite(
					425,
					60,
					menuComponentTextureRegionLibrary.get("btn_close_normal.png"),
					activity.getVertexBufferObjectManager(),
					new OpacityButtonSprite.OnClickListener() {
						@Override
						public void onClick(final OpacityButtonSprite pButtonSprite,
								final float pTouchAreaLocalX,
								final float pTouchAreaLocalY) {
							OreBlitzActivity.getInstance().playButtonUpSound();

							Log.d("trace", "Clicked Callback");
							// The same button serves two roles: with an overlay open it closes
							// only the overlay, otherwise it closes the whole dialog through the
							// scene.
							if (mInfoSprite != null) {
								detachChild(mInfoSprite);
								// Each showInfo call creates its own texture, so it is unloaded
								// here instead of being kept for reuse.
								mInfoSprite.getTextureRegion().getTexture()
										.unload();
								mInfoSprite = null;
								// Brings the controls back after the overlay was opened with
								// displayPage(3).
								displayPage(mPage);
							} else {
								mStartMenuScene.closeBuyItemDialog();
							}
						}
					});
			// Attached last so it draws over every page control; showInfo re-attaches it to stay
			// above overlays as well.
			attachChild(mCloseTutorialButton);

			// Register Touch Area
			pStartMenuScene.registerTouchArea(mCloseTutorialButton);
		} catch (final TexturePackParseException e) {
			// On a parse failure both mCloseTutorialButton and mCommonMenuTexturePack stay null.
			Debug.e(e);
		}

		// Must be set before updateInfo, which ends with displayPage(mPage). With the default 0,
		// no branch in displayPage matches and every control would stay visible.
		mPage = 1;
		updateInfo();
	}

	/**
	 * Reads the six counts from the Player in list order and recenters each within the 90-unit
	 * amount background. It then reapplies the current page so unlock changes take effect; it runs
	 * at the end of the constructor and after each successful purchase or unlock.
	 */
	public void updateInfo() {
		Text amountText;
		amountText = mAmountTexts.get(0);
		amountText.setText(String.valueOf(mPlayer.getTimeOre()));
		// The width changes with the digit count, so centering is recomputed after every setText;
		// "7" and "120" land at different x values.
		amountText.setX((90 - amountText.getWidthScaled()) / 2);

		amountText = mAmountTexts.get(1);
		amountText.setText(String.valueOf(mPlayer.getBonusStarter()));
		amountText.setX((90 - amountText.getWidthScaled()) / 2);

		amountText = mAmountTexts.get(2);
		amountText.setText(String.valueOf(mPlayer.getBonusGen()));
		amountText.setX((90 - amountText.getWidthScaled()) / 2);

		amountText = mAmountTexts.get(3);
		amountText.setText(String.valueOf(mPlayer.getFiveSec()));
		amountText.setX((90 - amountText.getWidthScaled()) / 2);

		amountText = mAmountTexts.get(4);
		amountText.setText(String.valueOf(mPlayer.getBombGen()));
		amountText.setX((90 - amountText.getWidthScaled()) / 2);

		amountText = mAmountTexts.get(5);
		amountText.setText(String.valueOf(mPlayer.getWormHole()));
		amountText.setX((90 - amountText.getWidthScaled()) / 2);

		// Lock, unlock and plus visibility depends on the Player's unlock flags, so the page is
		// redrawn whenever the counts are.
		displayPage(mPage);
	}

	/**
	 * Loads a fresh texture from "gfx/" + fileName on every call and shows it as a full-panel
	 * sprite at (5, 0). Its texture is unloaded by the close button or by clearResources, not
	 * here.
	 */
	public void showInfo(final String fileName) {
		OreBlitzActivity activity = OreBlitzActivity.getInstance();
		try {
			// The opener opens the asset afresh each time the texture asks for its bytes, instead
			// of holding one stream open.
			BitmapTexture infoTexture = new BitmapTexture(
					activity.getTextureManager(), new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return OreBlitzActivity.getInstance().getAssets()
									.open("gfx/" + fileName);
						}
					});

			// The texture must be loaded before the region and sprite built from it can render.
			infoTexture.load();
			TextureRegion infoTextureRegion = TextureRegionFactory
					.extractFromTexture(infoTexture);
			mInfoSprite = new Sprite(5, 0, infoTextureRegion,
					activity.getVertexBufferObjectManager());
			// Attached after all page controls, so it covers them and the amount backgrounds that
			// displayPage leaves visible.
			attachChild(mInfoSprite);

			// Re-attach so the close button is drawn above the info sprite
			detachChild(mCloseTutorialButton);
			attachChild(mCloseTutorialButton);

			Log.d("trace", "infoTextureRegion");

		} catch (IOException e) {
			// If the asset cannot be opened, the exception is logged and no overlay is attached;
			// the controls stay as the caller left them.
			Debug.e(e);
		}
	}

	/**
	 * Only changes visibility. Pages 1 and 2 each show their three rows and hide the other page's;
	 * page 3 hides every control held in the lists and both backgrounds, but leaves the amount
	 * backgrounds and close button as they are. Any other value changes nothing.
	 */
	void displayPage(int pPage) {
		if (pPage == 1) {
			mPageOneBG.setVisible(true);
			mPageTwoBG.setVisible(false);
			mPageOneSprite.setVisible(true);
			mPageTwoSprite.setVisible(false);
			mPageOneButton.setVisible(false);
			mPageTwoButton.setVisible(true);

			mInfoButtons.get(0).setVisible(true);
			mInfoButtons.get(1).setVisible(true);
			mInfoButtons.get(2).setVisible(true);
			mInfoButtons.get(3).setVisible(false);
			mInfoButtons.get(4).setVisible(false);
			mInfoButtons.get(5).setVisible(false);

			mPriceTexts.get(0).setVisible(true);
			mPriceTexts.get(1).setVisible(true);
			mPriceTexts.get(2).setVisible(true);
			mPriceTexts.get(3).setVisible(false);
			mPriceTexts.get(4).setVisible(false);
			mPriceTexts.get(5).setVisible(false);

			mAmountTexts.get(0).setVisible(true);
			mAmountTexts.get(1).setVisible(true);
			mAmountTexts.get(2).setVisible(true);
			mAmountTexts.get(3).setVisible(false);
			mAmountTexts.get(4).setVisible(false);
			mAmountTexts.get(5).setVisible(false);

			// The first page-one power has no lock, so its plus button is shown whenever page one
			// is.
			mPlusButtons.get(0).setVisible(true);

			// A locked power shows its lock and unlock button and hides its plus button; an
			// unlocked one does the reverse, so exactly one button occupies the shared slot.
			if (!mPlayer.isUnlockBonusStarter()) {
				mLockSprites.get(0).setVisible(true);
				mUnlockButtons.get(0).setVisible(true);
				mPlusButtons.get(1).setVisible(false);
			} else {
				mLockSprites.get(0).setVisible(false);
				mUnlockButtons.get(0).setVisible(false);
				mPlusButtons.get(1).setVisible(true);
			}

			if (!mPlayer.isUnlockBonusGen()) {
				mLockSprites.get(1).setVisible(true);
				mUnlockButtons.get(1).setVisible(true);
				mPlusButtons.get(2).setVisible(false);
			} else {
				mLockSprites.get(1).setVisible(false);
				mUnlockButtons.get(1).setVisible(false);
				mPlusButtons.get(2).setVisible(true);
			}

			/* Page 2 items */
			/* Hide them all on the first page */
			mLockSprites.get(2).setVisible(false);
			mUnlockButtons.get(2).setVisible(false);
			mPlusButtons.get(3).setVisible(false);

			mLockSprites.get(3).setVisible(false);
			mUnlockButtons.get(3).setVisible(false);
			mPlusButtons.get(4).setVisible(false);

			mLockSprites.get(4).setVisible(false);
			mUnlockButtons.get(4).setVisible(false);
			mPlusButtons.get(5).setVisible(false);

		} else if (pPage == 2) {
			mPageOneBG.setVisible(false);
			mPageTwoBG.setVisible(true);
			mPageOneSprite.setVisible(false);
			mPageTwoSprite.setVisible(true);
			mPageOneButton.setVisible(true);
			mPageTwoButton.setVisible(false);

			mInfoButtons.get(0).setVisible(false);
			mInfoButtons.get(1).setVisible(false);
			mInfoButtons.get(2).setVisible(false);
			mInfoButtons.get(3).setVisible(true);
			mInfoButtons.get(4).setVisible(true);
			mInfoButtons.get(5).setVisible(true);

			mPriceTexts.get(0).setVisible(false);
			mPriceTexts.get(1).setVisible(false);
			mPriceTexts.get(2).setVisible(false);
			mPriceTexts.get(3).setVisible(true);
			mPriceTexts.get(4).setVisible(true);
			mPriceTexts.get(5).setVisible(true);

			mAmountTexts.get(0).setVisible(false);
			mAmountTexts.get(1).setVisible(false);
			mAmountTexts.get(2).setVisible(false);
			mAmountTexts.get(3).setVisible(true);
			mAmountTexts.get(4).setVisible(true);
			mAmountTexts.get(5).setVisible(true);

			// Page-one rows are hidden whatever their unlock state.
			mPlusButtons.get(0).setVisible(false);
			mPlusButtons.get(1).setVisible(false);

			mLockSprites.get(0).setVisible(false);
			mUnlockButtons.get(0).setVisible(false);
			mPlusButtons.get(2).setVisible(false);

			mLockSprites.get(1).setVisible(false);
			mUnlockButtons.get(1).setVisible(false);

			/* Page 2 items */
			if (!mPlayer.isUnlockFiveSec()) {
				mLockSprites.get(2).setVisible(true);
				mUnlockButtons.get(2).setVisible(true);
				mPlusButtons.get(3).setVisible(false);
			} else {
				mLockSprites.get(2).setVisible(false);
				mUnlockButtons.get(2).setVisible(false);
				mPlusButtons.get(3).setVisible(true);
			}

			if (!mPlayer.isUnlockBombGen()) {
				mLockSprites.get(3).setVisible(true);
				mUnlockButtons.get(3).setVisible(true);
				mPlusButtons.get(4).setVisible(false);
			} else {
				mLockSprites.get(3).setVisible(false);
				mUnlockButtons.get(3).setVisible(false);
				mPlusButtons.get(4).setVisible(true);
			}

			if (!mPlayer.isUnlockWormHole()) {
				mLockSprites.get(4).setVisible(true);
				mUnlockButtons.get(4).setVisible(true);
				mPlusButtons.get(5).setVisible(false);
			} else {
				mLockSprites.get(4).setVisible(false);
				mUnlockButtons.get(4).setVisible(false);
				mPlusButtons.get(5).setVisible(true);
			}

		} else if (pPage == 3) {
			// The info overlay view: backgrounds, page controls and all row items are hidden, so
			// only the overlay, the amount backgrounds and the close button remain.
			mPageOneBG.setVisible(false);
			mPageTwoBG.setVisible(false);
			mPageOneSprite.setVisible(false);
			mPageTwoSprite.setVisible(false);
			mPageOneButton.setVisible(false);
			mPageTwoButton.setVisible(false);

			mInfoButtons.get(0).setVisible(false);
			mInfoButtons.get(1).setVisible(false);
			mInfoButtons.get(2).setVisible(false);
			mInfoButtons.get(3).setVisible(false);
			mInfoButtons.get(4).setVisible(false);
			mInfoButtons.get(5).setVisible(false);

			mPriceTexts.get(0).setVisible(false);
			mPriceTexts.get(1).setVisible(false);
			mPriceTexts.get(2).setVisible(false);
			mPriceTexts.get(3).setVisible(false);
			mPriceTexts.get(4).setVisible(false);
			mPriceTexts.get(5).setVisible(false);

			mAmountTexts.get(0).setVisible(false);
			mAmountTexts.get(1).setVisible(false);
			mAmountTexts.get(2).setVisible(false);
			mAmountTexts.get(3).setVisible(false);
			mAmountTexts.get(4).setVisible(false);
			mAmountTexts.get(5).setVisible(false);

			mPlusButtons.get(0).setVisible(false);
			mPlusButtons.get(1).setVisible(false);
			mPlusButtons.get(2).setVisible(false);
			mPlusButtons.get(3).setVisible(false);
			mPlusButtons.get(4).setVisible(false);
			mPlusButtons.get(5).setVisible(false);

			mLockSprites.get(0).setVisible(false);
			mUnlockButtons.get(0).setVisible(false);

			mLockSprites.get(1).setVisible(false);
			mUnlockButtons.get(1).setVisible(false);

			/* Page 2 items */
			mLockSprites.get(2).setVisible(false);
			mUnlockButtons.get(2).setVisible(false);

			mLockSprites.get(3).setVisible(false);
			mUnlockButtons.get(3).setVisible(false);

			mLockSprites.get(4).setVisible(false);
			mUnlockButtons.get(4).setVisible(false);
		}
	}

	/**
	 * Called from button callbacks. The dialog is built inside runOnUiThread because Android
	 * dialogs have to be created on the UI thread.
	 */
	public void showInsufficientCoinDialog() {
		OreBlitzActivity.getInstance().runOnUiThread(
				new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								OreBlitzActivity.getInstance());
						builder.setTitle("Failed");
						builder.setMessage("Insufficient coin.");
						// The handler is empty; the standard AlertDialog button dismisses the
						// dialog by itself.
						builder.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int id) {

									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
	}

	/**
	 * Used by the unlock buttons, while the plus buttons use the coin dialog; the two differ only
	 * in the message.
	 */
	public void showInsufficientGoldDialog() {
		OreBlitzActivity.getInstance().runOnUiThread(
				new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								OreBlitzActivity.getInstance());
						builder.setTitle("Failed");
						builder.setMessage("Insufficient gold.");
						builder.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int id) {

									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
	}

	/**
	 * Detaches and unloads any open overlay. It then releases the three textures obtained by name
	 * in the constructor, and unloads the common menu pack loaded there. The names passed to
	 * dontUseTexture must match those passed to getTexturePack and getTexture.
	 */
	public void clearResources() {
		// Should run when the panel is discarded. Without it, the activity keeps counting the
		// textures as used, and the common pack stays loaded.
		OreBlitzActivity activity = OreBlitzActivity.getInstance();

		// Uses the same steps as the close button, because an overlay's texture belongs to that
		// overlay alone.
		if (mInfoSprite != null) {
			detachChild(mInfoSprite);

			mInfoSprite.getTextureRegion().getTexture().unload();
			mInfoSprite = null;
		}

		// Releases by name the three resources the constructor requested from the activity: one
		// texture pack and two background textures.
		activity.dontUseTexture("forbidden_power_menu.xml");
		activity.dontUseTexture("gfx/forbidden_powers_bg_1.png");
		activity.dontUseTexture("gfx/forbidden_powers_bg_2.png"); 
		// Null when the common pack failed to parse in the constructor, and then nothing was
		// loaded.
		if (mCommonMenuTexturePack != null) {
			mCommonMenuTexturePack.unloadTexture();
		}
	}
}
