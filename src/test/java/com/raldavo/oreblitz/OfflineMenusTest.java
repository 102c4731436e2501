package com.raldavo.oreblitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.facebook.Session;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Offline menus: main menu, offline start menu, forbidden power menu, and the saved progress. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMenusTest {
	private static final String SAVE = "oreblitz_player_stat_json.info";
	// The power menu sits at (6,100); its rows are 122 apart from local y 120 (plus) and 160 (info).
	private static final float PLUS_X = 6 + 357 + 45, PLUS_Y = 100 + 120 + 35, INFO_X = 6 + 24 + 20, INFO_Y = 100 + 160 + 20;

	@Before
	public void noFacebook() {
		Session.setActiveSession(null);
	}

	@Test
	public void mainMenuMutesUnmutesAndShowsHowToPlay() {
		Harness game = new Harness();
		game.tap("btn_sound_normal.png");
		assertEquals(0f, game.mActivity.getSoundManager().getMasterVolume(), 0f);
		assertTrue(game.shows("btn_mute_normal.png"));
		assertFalse(game.shows("btn_sound_normal.png"));

		game.tap("btn_how_to_play.png");
		game.until("the tutorial", () -> game.scene() instanceof TutorialScene);
		assertNotNull("gfx/bg_simple_tutorial.png", sized(game, 460, 560));
		game.tap(160 + 80, 570 + 30);
		game.until("the main menu again", () -> game.scene() instanceof MainMenuScene);
		// The new main menu still shows the muted state, and unmuting restores the volume.
		assertTrue(game.shows("btn_mute_normal.png"));
		assertFalse(game.shows("btn_sound_normal.png"));
		game.tap("btn_mute_normal.png");
		assertEquals(1f, game.mActivity.getSoundManager().getMasterVolume(), 0f);
		assertTrue(game.shows("btn_sound_normal.png"));
		assertFalse(game.shows("btn_mute_normal.png"));
	}

	@Test
	public void mainMenuTwitterWithoutTheAppAndTheExitDialog() {
		Harness game = new Harness();
		game.tap("btn_invite_twitter.png");
		assertEquals("Error/Twitter application not found.", dialog());
		click(AlertDialog.BUTTON_POSITIVE, game);

		pressBack(game);
		assertEquals("Warning!/Are you sure you want to exit?", dialog());
		assertFalse(game.mActivity.isFinishing());
		click(AlertDialog.BUTTON_POSITIVE, game);
		assertTrue(game.mActivity.isFinishing());
	}

	@Test
	public void offlineStartMenuShowsCoinsLevelAndHighscoreAndGoesBack() {
		Harness game = openOfflineMenu(new Harness());
		assertEquals(Arrays.asList("500"), texts(find(game, CoinBarOffline.class)));
		assertEquals(Arrays.asList("1", "0.0%"), texts(find(game, LevelBar.class)));
		Sprite slot = game.sprite("slot_player_offline.png");
		assertTrue(game.shows("your_highscore_label.png"));
		assertEquals(Arrays.asList("1", "0"), texts(slot.getParent()));
		assertFalse(game.shows("btn_forbidden_powers_plus_normal.png"));

		game.tap("btn_back.png");
		game.until("the main menu", () -> game.scene() instanceof MainMenuScene);
	}

	@Test
	public void forbiddenPowersAreUnlockedWithGoldAndBoughtWithCoins() throws Exception {
		writeSave("mCoin", 8400, "mIsUnlockBonusStarter", false);
		Harness game = openOfflineMenu(new Harness());
		game.tap("btn_play_normal.png");
		ForbiddenPowerMenu menu = find(game, ForbiddenPowerMenu.class);
		assertEquals(Arrays.asList("LV.5", "5", "0", "0", " 200", " 600", "1,000"), texts(menu));

		game.tap("btn_unlock_10.png");
		assertFalse(game.shows("fobidden_powers_lock.png"));
		assertEquals(2, readSave().getInt("mGold"));
		assertTrue(readSave().getBoolean("mIsUnlockBonusStarter"));
		for (int row = 0; row < 3; row++) {
			game.tap(PLUS_X, PLUS_Y + 122 * row);
		}
		assertEquals(Arrays.asList("6", "6", "1", " 200", " 600", "1,000"), texts(menu));
		assertEquals(Arrays.asList("6,600"), texts(find(game, CoinBarOffline.class)));

		game.tap("btn_page_2.png");
		for (int row = 0; row < 3; row++) {
			game.tap(PLUS_X, PLUS_Y + 122 * row);
		}
		assertEquals(Arrays.asList("1", "1", "1", "1,600", "2,000", "3,000"), texts(menu));
		assertEquals(Arrays.asList("0"), texts(find(game, CoinBarOffline.class)));
		JSONObject save = readSave();
		assertEquals("[0, 6, 6, 1, 1, 1, 1]", Arrays.toString(new int[] {save.getInt("mCoin"), save.getInt("mTimeOre"), save.getInt("mBonusStarter"),
				save.getInt("mBonusGen"), save.getInt("mFiveSec"), save.getInt("mBombGen"), save.getInt("mWormHole")}));

		game.tap(PLUS_X, PLUS_Y + 122 * 2);
		assertEquals("Failed/Insufficient coin.", dialog());
		assertEquals(1, game.mActivity.getOfflinePlayer().getWormHole());
	}

	@Test
	public void aFailedUnlockChangesNothing() throws Exception {
		writeSave("mGold", 9, "mIsUnlockBonusStarter", false);
		Harness game = openOfflineMenu(new Harness());
		game.tap("btn_play_normal.png");
		game.tap("btn_unlock_10.png");
		assertEquals("Failed/Insufficient gold.", dialog());
		// Still locked; the hidden plus button under the unlock button did not buy either.
		assertTrue(game.shows("fobidden_powers_lock.png"));
		OfflinePlayer player = game.mActivity.getOfflinePlayer();
		assertEquals("[9, 500, 0, false]", Arrays.toString(new Object[] {player.getGold(), player.getCoin(), player.getBonusStarter(), player.isUnlockBonusStarter()}));
		assertFalse(readSave().getBoolean("mIsUnlockBonusStarter"));
	}

	@Test
	public void powerInfoPanelsPagesAndClose() {
		Harness game = openOfflineMenu(new Harness());
		game.tap("btn_play_normal.png");
		for (int page = 1; page <= 2; page++) {
			String other = page == 1 ? "btn_page_2.png" : "btn_page_1.png";
			for (int row = 0; row < 3; row++) {
				game.tap(INFO_X, INFO_Y + 122 * row);
				Sprite info = sized(game, 458, 500);
				assertNotNull("info panel " + page + "/" + row, info);
				assertEquals(11f, info.convertLocalToSceneCoordinates(0, 0)[0], 0f);
				assertFalse(game.shows("btn_i_normal.png") || game.shows(other) || game.shows("btn_forbidden_powers_plus_normal.png"));
				game.tap("btn_close_normal.png");
				assertNull(sized(game, 458, 500));
				assertTrue(game.shows(other) && game.shows("btn_i_normal.png"));
			}
			game.tap(other);
		}
		// Back on page 1: close hides the menu and brings the high score panel back; play opens it again.
		assertTrue(game.shows("btn_page_1_disabled.png"));
		game.tap("btn_close_normal.png");
		assertFalse(game.shows("btn_forbidden_powers_plus_normal.png"));
		assertTrue(game.shows("slot_player_offline.png"));
		game.tap("btn_play_normal.png");
		assertTrue(game.shows("btn_forbidden_powers_plus_normal.png"));
		assertFalse(game.shows("slot_player_offline.png"));
	}

	@Test
	public void progressIsSavedOnEachChangeAndReadAtTheNextStart() throws Exception {
		writeSave("mCoin", 1234, "mLevel", 3, "mExp", 5, "mHighscore", 98765);
		Harness game = openOfflineMenu(new Harness());
		assertEquals(Arrays.asList("1,234"), texts(find(game, CoinBarOffline.class)));
		assertEquals(Arrays.asList("3", "23.81%"), texts(find(game, LevelBar.class)));
		game.tap("btn_play_normal.png");
		game.tap(PLUS_X, PLUS_Y);
		JSONObject save = readSave();
		assertEquals("[1034, 6, 3, 5, 98765]", Arrays.toString(new Object[] {save.getInt("mCoin"), save.getInt("mTimeOre"), save.getInt("mLevel"),
				save.getInt("mExp"), save.getLong("mHighscore")}));

		pressBack(game);
		click(AlertDialog.BUTTON_POSITIVE, game);
		game.mController.pause().stop().destroy();

		Harness again = openOfflineMenu(new Harness());
		assertEquals(Arrays.asList("1,034"), texts(find(again, CoinBarOffline.class)));
		assertEquals(Arrays.asList("3", "23.81%"), texts(find(again, LevelBar.class)));
		assertEquals(Arrays.asList("3", "98,765"), texts(again.sprite("slot_player_offline.png").getParent()));
		again.tap("btn_play_normal.png");
		assertEquals(Arrays.asList("6", "0", "0", " 200", " 600", "1,000"), texts(find(again, ForbiddenPowerMenu.class)));
	}

	@Test
	public void energyRegeneratesOnePointPer480SecondsUpToFive() throws Exception {
		long lastIncrease = System.currentTimeMillis() / 1000 - 2 * 480 - 30;
		writeSave("mEnergy", 2, "mEnergyNeedRegen", true, "mLastTimeEnergyIncreased", lastIncrease);
		Harness game = new Harness();
		waitFor(game, () -> readSave() != null && readSave().optInt("mEnergy") == 4);
		// Two whole intervals passed; the 30 s towards the next point are kept.
		assertEquals(lastIncrease + 960, readSave().getDouble("mLastTimeEnergyIncreased"), 0);
		assertTrue(readSave().getBoolean("mEnergyNeedRegen"));

		// Stands in for 24 more minutes of wall-clock time: three points are due, but energy stops at 5.
		game.mActivity.getOfflinePlayer().mLastTimeEnergyIncreased -= 3 * 480;
		waitFor(game, () -> readSave() != null && readSave().optInt("mEnergy") == 5);
		assertFalse(readSave().getBoolean("mEnergyNeedRegen"));
		assertEquals(5, game.mActivity.getOfflinePlayer().getEnergy());
	}

	private static Harness openOfflineMenu(Harness pGame) {
		pGame.tap("btn_play_main.png");
		pGame.until("the offline start menu", () -> pGame.scene() instanceof OfflineMenuScene);
		return pGame;
	}

	private static void pressBack(Harness pGame) {
		pGame.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pGame.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		pGame.idle(0.1);
	}

	/** "title/message" of the alert dialog on screen, or null. */
	private static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getTitle() + "/" + shadowOf(dialog).getMessage();
	}

	private static void click(int pButton, Harness pGame) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(pButton).performClick();
		pGame.idle(0.1);
	}

	private static <T> T find(Harness pGame, Class<T> pClass) {
		for (IEntity entity : Harness.shown(pGame.scene())) {
			if (pClass.isInstance(entity)) {
				return pClass.cast(entity);
			}
		}
		throw new AssertionError(pClass.getSimpleName() + " not on screen: " + pGame.screen());
	}

	private static List<String> texts(IEntity pRoot) {
		List<String> texts = new ArrayList<String>();
		for (IEntity entity : Harness.shown(pRoot)) {
			if (entity instanceof Text) {
				texts.add(((Text) entity).getText().toString());
			}
		}
		return texts;
	}

	/** The shown sprite of this size (backgrounds carry no region name). */
	private static Sprite sized(Harness pGame, float pWidth, float pHeight) {
		for (IEntity entity : Harness.shown(pGame.scene())) {
			if (entity instanceof Sprite && ((Sprite) entity).getWidth() == pWidth && ((Sprite) entity).getHeight() == pHeight) {
				return (Sprite) entity;
			}
		}
		return null;
	}

	/** Waits real time too: the player's energy clock runs on its own timer thread. */
	private static void waitFor(Harness pGame, BooleanSupplier pCondition) throws InterruptedException {
		for (int i = 0; i < 100 && !pCondition.getAsBoolean(); i++) {
			pGame.idle(0.05);
			Thread.sleep(50);
		}
		assertTrue("timed out; save file: " + readSave(), pCondition.getAsBoolean());
	}

	/** A save file as OfflinePlayer writes it: a fresh player's values, with some changed. */
	private static void writeSave(Object... pKeyValues) throws Exception {
		JSONObject json = new JSONObject();
		for (String power : new String[] {"TimeOre", "BombGen", "BonusGen", "FiveSec", "BonusStarter", "WormHole"}) {
			json.put("m" + power, power.equals("TimeOre") ? 5 : 0).put("mIsEnable" + power, false).put("mIsUnlock" + power, true);
		}
		json.put("mGold", 12).put("mLevel", 1).put("mExp", 0).put("mEnergy", 5).put("mHighscore", 0).put("mCoin", 500)
				.put("mEnergyNeedRegen", false).put("mLastTimeEnergyIncreased", System.currentTimeMillis() / 1000);
		for (int i = 0; i < pKeyValues.length; i += 2) {
			json.put((String) pKeyValues[i], pKeyValues[i + 1]);
		}
		try (DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput(SAVE, 0))) {
			out.writeUTF(json.toString());
		}
	}

	private static JSONObject readSave() {
		try (DataInputStream in = new DataInputStream(RuntimeEnvironment.getApplication().openFileInput(SAVE))) {
			return new JSONObject(in.readUTF());
		} catch (Exception e) {
			return null;
		}
	}
}
