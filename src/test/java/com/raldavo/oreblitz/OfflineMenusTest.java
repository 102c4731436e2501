/*
 * Tests the offline menus end to end through Harness: each test builds a fresh activity, taps
 * named regions or scene coordinates, and checks the scene tree, the alert dialog, the offline
 * player and the save file. A test that needs earlier progress writes the save file with writeSave
 * before building the Harness, because the game reads it at start-up. Every test runs with no
 * active Facebook session, so the game stays offline.
 */
package com.raldavo.oreblitz;

import static com.raldavo.oreblitz.Harness.dialog;
import static com.raldavo.oreblitz.Harness.readSave;
import static com.raldavo.oreblitz.Harness.texts;
import static com.raldavo.oreblitz.Harness.writeSave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.facebook.Session;

import java.util.Arrays;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.ITexture;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Offline menus: main menu, offline start menu, forbidden power menu, and the saved progress. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMenusTest {
	// The power menu sits at (6,100); its rows are 122 apart from local y 120 (plus) and 160 (info).
	private static final float PLUS_X = 6 + 357 + 45, PLUS_Y = 100 + 120 + 35, INFO_X = 6 + 24 + 20, INFO_Y = 100 + 160 + 20;

	@Before
	public void noFacebook() {
		Session.setActiveSession(null);
	}

	@Test
	public void mainMenuMutesUnmutesAndShowsHowToPlay() {
		Harness game = new Harness();
		// Tapping sound mutes: the master volume drops to 0 and the button swaps to the mute
		// region.
		game.tap("btn_sound_normal.png");
		assertEquals(0f, game.mActivity.getSoundManager().getMasterVolume(), 0f);
		assertTrue(game.shows("btn_mute_normal.png"));
		assertFalse(game.shows("btn_sound_normal.png"));

		game.tap("btn_how_to_play.png");
		game.until("the tutorial", () -> game.scene() instanceof TutorialScene);
		// The tutorial background carries no region name, so it is found by its 460x560 size; the
		// string is only the assertion message.
		assertNotNull("gfx/bg_simple_tutorial.png", sized(game, 460, 560));
		// Taps 80 right of and 30 below (160, 570), which leads back to the main menu.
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
		// The test device has no Twitter application, so the button shows this error dialog.
		assertEquals("Error/Twitter application not found.", dialog());
		game.clickDialogButton(AlertDialog.BUTTON_POSITIVE);

		game.pressBack();
		assertEquals("Warning!/Are you sure you want to exit?", dialog());
		// The exit dialog leaves the activity running until its positive button is clicked.
		assertFalse(game.mActivity.isFinishing());
		game.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.mActivity.isFinishing());
	}

	@Test
	public void offlineStartMenuShowsCoinsLevelAndHighscoreAndGoesBack() {
		Harness game = new Harness().openOfflineMenu();
		// With no save file, a fresh player's values show: 500 coins and level 1 at 0.0%.
		assertEquals(Arrays.asList("500"), game.texts(CoinBarOffline.class));
		assertEquals(Arrays.asList("1", "0.0%"), game.texts(LevelBar.class));
		Sprite slot = game.sprite("slot_player_offline.png");
		assertTrue(game.shows("your_highscore_label.png"));
		// The slot's parent holds the level and the high score, in draw order.
		assertEquals(Arrays.asList("1", "0"), texts(slot.getParent()));
		assertFalse(game.shows("btn_forbidden_powers_plus_normal.png"));

		// Leaving also unloads the common menu sheet that the power menu loads for itself.
		game.tap("btn_play_normal.png");
		// The sheet is read while the power menu is on screen, since after leaving the scene its
		// sprites can no longer be found.
		ITexture sheet = Harness.sprite(game.all(ForbiddenPowerMenu.class).get(0), "btn_close_normal.png").getTextureRegion().getTexture();
		game.tap("btn_back.png");
		game.until("the main menu", () -> game.scene() instanceof MainMenuScene);
		assertFalse(sheet.isLoadedToHardware());
	}

	@Test
	public void forbiddenPowersAreUnlockedWithGoldAndBoughtWithCoins() throws Exception {
		// 8400 coins pay for exactly the six buys below: 200 + 600 + 1000 on page 1 and 1600 +
		// 2000 + 3000 on page 2.
		writeSave("mCoin", 8400, "mIsUnlockBonusStarter", false);
		Harness game = new Harness().openOfflineMenu();
		game.tap("btn_play_normal.png");
		ForbiddenPowerMenu menu = game.all(ForbiddenPowerMenu.class).get(0);
		assertEquals(Arrays.asList("LV.5", "5", "0", "0", " 200", " 600", "1,000"), texts(menu));

		game.tap("btn_unlock_10.png");
		assertFalse(game.shows("fobidden_powers_lock.png"));
		// Gold drops from writeSave's 12 to 2, so the unlock costs 10 gold.
		assertEquals(2, readSave().getInt("mGold"));
		assertTrue(readSave().getBoolean("mIsUnlockBonusStarter"));
		for (int row = 0; row < 3; row++) {
			// The plus buttons of rows 0, 1 and 2 sit at PLUS_Y, PLUS_Y + 122 and PLUS_Y + 244.
			game.tap(PLUS_X, PLUS_Y + 122 * row);
		}
		assertEquals(Arrays.asList("6", "6", "1", " 200", " 600", "1,000"), texts(menu));
		// 8400 - (200 + 600 + 1000) = 6600.
		assertEquals(Arrays.asList("6,600"), game.texts(CoinBarOffline.class));

		game.tap("btn_page_2.png");
		for (int row = 0; row < 3; row++) {
			game.tap(PLUS_X, PLUS_Y + 122 * row);
		}
		assertEquals(Arrays.asList("1", "1", "1", "1,600", "2,000", "3,000"), texts(menu));
		// 6600 - (1600 + 2000 + 3000) = 0, so the next buy must fail.
		assertEquals(Arrays.asList("0"), game.texts(CoinBarOffline.class));
		JSONObject save = readSave();
		assertEquals("[0, 6, 6, 1, 1, 1, 1]", Arrays.toString(new int[] {save.getInt("mCoin"), save.getInt("mTimeOre"), save.getInt("mBonusStarter"),
				save.getInt("mBonusGen"), save.getInt("mFiveSec"), save.getInt("mBombGen"), save.getInt("mWormHole")}));

		game.tap(PLUS_X, PLUS_Y + 122 * 2);
		assertEquals("Failed/Insufficient coin.", dialog());
		// The failed buy leaves the player's WormHole count at 1.
		assertEquals(1, game.mActivity.getOfflinePlayer().getWormHole());
	}

	@Test
	public void aFailedUnlockChangesNothing() throws Exception {
		// 9 gold is one short of the 10 the unlock costs.
		writeSave("mGold", 9, "mIsUnlockBonusStarter", false);
		Harness game = new Harness().openOfflineMenu();
		game.tap("btn_play_normal.png");
		game.tap("btn_unlock_10.png");
		assertEquals("Failed/Insufficient gold.", dialog());
		// Still locked; the hidden plus button under the unlock button did not buy either.
		assertTrue(game.shows("fobidden_powers_lock.png"));
		OfflinePlayer player = game.mActivity.getOfflinePlayer();
		// Gold, coins, BonusStarter count and unlock flag all keep their saved values.
		assertEquals("[9, 500, 0, false]", Arrays.toString(new Object[] {player.getGold(), player.getCoin(), player.getBonusStarter(), player.isUnlockBonusStarter()}));
		assertFalse(readSave().getBoolean("mIsUnlockBonusStarter"));
	}

	@Test
	public void powerInfoPanelsPagesAndClose() {
		Harness game = new Harness().openOfflineMenu();
		game.tap("btn_play_normal.png");
		for (int page = 1; page <= 2; page++) {
			String other = page == 1 ? "btn_page_2.png" : "btn_page_1.png";
			for (int row = 0; row < 3; row++) {
				// The info buttons' rows are 122 apart, as the plus buttons' are.
				game.tap(INFO_X, INFO_Y + 122 * row);
				Sprite info = sized(game, 458, 500);
				assertNotNull("info panel " + page + "/" + row, info);
				// The panel is centred on the 480-wide screen: (480 - 458) / 2 = 11.
				assertEquals(11f, info.convertLocalToSceneCoordinates(0, 0)[0], 0f);
				// While a panel is open, the info buttons, the other page's button and the plus
				// buttons are hidden.
				assertFalse(game.shows("btn_i_normal.png") || game.shows(other) || game.shows("btn_forbidden_powers_plus_normal.png"));
				game.tap("btn_close_normal.png");
				assertNull(sized(game, 458, 500));
				assertTrue(game.shows(other) && game.shows("btn_i_normal.png"));
			}
			// Moves to page 2 after page 1's rows, then back to page 1 after page 2's.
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
		Harness game = new Harness().openOfflineMenu();
		assertEquals(Arrays.asList("1,234"), game.texts(CoinBarOffline.class));
		assertEquals(Arrays.asList("3", "23.81%"), game.texts(LevelBar.class));
		game.tap("btn_play_normal.png");
		game.tap(PLUS_X, PLUS_Y);
		JSONObject save = readSave();
		// The buy writes the save at once: coins 1234 - 200 = 1034 and TimeOre 5 to 6, while
		// level, exp and high score stay.
		assertEquals("[1034, 6, 3, 5, 98765]", Arrays.toString(new Object[] {save.getInt("mCoin"), save.getInt("mTimeOre"), save.getInt("mLevel"),
				save.getInt("mExp"), save.getLong("mHighscore")}));

		// Exits through the dialog and then ends the activity's life, so the second Harness starts
		// a new activity that reads the same save file.
		game.pressBack();
		game.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		game.mController.pause().stop().destroy();

		Harness again = new Harness().openOfflineMenu();
		assertEquals(Arrays.asList("1,034"), again.texts(CoinBarOffline.class));
		assertEquals(Arrays.asList("3", "23.81%"), again.texts(LevelBar.class));
		// The saved high score 98765 shows grouped as "98,765".
		assertEquals(Arrays.asList("3", "98,765"), texts(again.sprite("slot_player_offline.png").getParent()));
		again.tap("btn_play_normal.png");
		assertEquals(Arrays.asList("6", "0", "0", " 200", " 600", "1,000"), again.texts(ForbiddenPowerMenu.class));
	}

	@Test
	public void energyRegeneratesOnePointPer480SecondsUpToFive() throws Exception {
		// Two whole 480 s intervals and 30 s ago, so two points are due at start, taking energy
		// from 2 to 4.
		long lastIncrease = System.currentTimeMillis() / 1000 - 2 * 480 - 30;
		writeSave("mEnergy", 2, "mEnergyNeedRegen", true, "mLastTimeEnergyIncreased", lastIncrease);
		Harness game = new Harness();
		// Energy rises on the player's timer thread, which takes real time, hence realUntil.
		game.realUntil("energy 4 in the save file", () -> readSave() != null && readSave().optInt("mEnergy") == 4);
		// Two whole intervals passed; the 30 s towards the next point are kept.
		assertEquals(lastIncrease + 960, readSave().getDouble("mLastTimeEnergyIncreased"), 0);
		assertTrue(readSave().getBoolean("mEnergyNeedRegen"));

		// Stands in for 24 more minutes of wall-clock time: three points are due, but energy stops at 5.
		game.mActivity.getOfflinePlayer().mLastTimeEnergyIncreased -= 3 * 480;
		// From 4, only one of the three due points is added.
		game.realUntil("energy 5 in the save file", () -> readSave() != null && readSave().optInt("mEnergy") == 5);
		// At 5 no more regeneration is needed, so the flag is cleared.
		assertFalse(readSave().getBoolean("mEnergyNeedRegen"));
		assertEquals(5, game.mActivity.getOfflinePlayer().getEnergy());
	}

	/** The shown sprite of this size (backgrounds carry no region name). */
	private static Sprite sized(Harness pGame, float pWidth, float pHeight) {
		// Compares exact float sizes; the first match in draw order wins.
		for (IEntity entity : Harness.shown(pGame.scene())) {
			if (entity instanceof Sprite && ((Sprite) entity).getWidth() == pWidth && ((Sprite) entity).getHeight() == pHeight) {
				return (Sprite) entity;
			}
		}
		return null;
	}
}
