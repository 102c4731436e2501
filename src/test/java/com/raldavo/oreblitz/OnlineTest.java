/*
 * Checks the online features end to end. Each test builds a Harness around the activity, logs in
 * with a token, and taps sprites or screen points. It then compares what the scene shows and what
 * OnlinePlayer holds with the account records of the local GameServer. The server is restarted and
 * the Facebook session cleared before each test. Tests read those records, and some change them
 * directly to mimic play on another device. until waits on game conditions, while realUntil is
 * used where wall-clock time must pass, as for server replies or the countdown.
 */
package com.raldavo.oreblitz;

import static com.raldavo.oreblitz.Harness.dialog;
import static com.raldavo.oreblitz.Harness.money;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.facebook.Session;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

/** The online jobs, through OreBlitzActivity and the server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	private Harness mGame;

	@Before
	public void startServer() throws Exception {
		Harness.startServer();
		// Clearing the active session keeps a login from an earlier test from carrying over into
		// this one.
		Session.setActiveSession(null);
	}

	@After
	public void stopServer() {
		Harness.stopServer();
	}

	private OnlinePlayer player() {
		return mGame.mActivity.getOnlinePlayer();
	}

	/** The weekly countdown's eight digits, left to right. */
	private String countdown() {
		// The digits are picked out as the shown Text entities whose y is exactly 138; nothing
		// else ties them to the countdown.
		List<Text> digits = new ArrayList<Text>();
		for (IEntity entity : Harness.shown(mGame.scene())) {
			if (entity instanceof Text && entity.getY() == 138) {
				digits.add((Text) entity);
			}
		}
		// Sorting by x puts the digits in reading order, whatever order the scene holds them in.
		// Two joined strings of equal length then compare as their numbers do, which the tests
		// rely on.
		digits.sort((a, b) -> Float.compare(a.getX(), b.getX()));
		String text = "";
		for (Text digit : digits) {
			text += digit.getText();
		}
		return text;
	}

	/** The texts of the leaderboard row with this name. */
	private List<String> row(String pName) {
		// entityShowing finds the LeaderBoardSlotDisplay showing pName, and texts lists the Text
		// contents of that row.
		return Harness.texts(mGame.entityShowing(LeaderBoardSlotDisplay.class, pName));
	}

	/**
	 * Sends a form straight to the server, bypassing the app, to set up something another player
	 * did. The base URL comes from the oreblitz.server system property. Reading the response to
	 * its end is what sends the request and waits for the reply, so the server has applied the
	 * form before the test goes on.
	 */
	private static void post(String pPath, String pForm) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("oreblitz.server") + pPath).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(pForm.getBytes("UTF-8"));
		connection.getInputStream().readAllBytes();
	}

	@Test
	public void playOnlineLogsInAfterACancelledLogin() throws Exception {
		mGame = new Harness();
		mGame.tap("btn_play_fb.png");
		// With no open session, tapping the Facebook play button shows a spinner while login is
		// tried. Here the login is cancelled, and the test waits for the spinner to close and
		// checks that the main menu stays up with no error dialog.
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Connecting...", String.valueOf(shadowOf(spinner).getMessage()));
		mGame.until("the cancelled login", () -> !spinner.isShowing());
		assertTrue(mGame.scene() instanceof MainMenuScene);
		assertEquals(null, dialog());

		post("/send_energy.php", "sender_uid=100002&receiver_uid=100003"); // Ben sent Cleo an energy earlier
		// The gift is recorded before Ben logs in, so his request timers end up holding a gift
		// timer for Cleo's uid 100003, which the last check waits for.
		mGame.logIn("token-ben");
		// Once logged in, the login spinner is closed and the bars show Ben's server values: 40
		// gold, 2,400 coins, level 6 and all five energies available.
		assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		assertEquals("[40]", String.valueOf(mGame.texts(GoldBar.class)));
		assertEquals("[2,400]", String.valueOf(mGame.texts(CoinBar.class)));
		assertEquals("6", mGame.texts(LevelBar.class).get(0));
		assertEquals(5, Collections.frequency(mGame.screen(), "energy_long_available.png"));
		assertEquals("[Ben Quarry, 6, 1, 21,000, 1]", row("Ben Quarry").toString());
		assertEquals("[Dev Shaft, 3, -, 0]", row("Dev Shaft").toString());
		// Only the leading digits are checked, since the rest keep counting down while the test
		// runs; the failure message shows the full countdown.
		assertTrue(countdown(), countdown().startsWith("062359"));
		mGame.realUntil("the request timers", () -> player().getRequestTimerList().hasGiftTimerForUid("100003"));
	}

	@Test
	public void logOutClearsTheSessionAndHidesItsButtons() {
		mGame = new Harness();
		mGame.logIn("token-ada");
		// Back from the online menu returns to the main menu, where a logged-in player sees the
		// logout and invite buttons.
		mGame.tap("btn_back.png");
		mGame.until("the main menu", () -> mGame.scene() instanceof MainMenuScene);
		assertTrue(mGame.shows("btn_logout_normal.png") && mGame.shows("btn_invite_facebook.png"));
		mGame.tap("btn_logout_normal.png");
		assertFalse(mGame.shows("btn_logout_normal.png") || mGame.shows("btn_invite_facebook.png"));
		// Logging out must empty the leaderboard, close the Facebook session with no token and
		// drop the player's secret.
		assertEquals(0, player().getLeaderBoard().size());
		assertFalse(Session.getActiveSession().isOpened());
		assertEquals(null, Session.getActiveSession().getAccessToken());
		assertEquals(null, player().mSecret);
		// still logged out on the next visit to the main menu
		mGame.tap("btn_how_to_play.png");
		mGame.until("the tutorial", () -> mGame.scene() instanceof TutorialScene);
		mGame.tap(180, 590);
		mGame.until("the main menu", () -> mGame.scene() instanceof MainMenuScene);
		assertFalse(mGame.shows("btn_logout_normal.png") || mGame.shows("btn_invite_facebook.png"));
	}

	@Test
	public void forbiddenPowersBoughtAndUnlockedOnlineChangeTheServerToo() {
		mGame = new Harness();
		mGame.logIn("token-ben");
		// The account record is taken after login and checked later as the server applies each
		// purchase.
		GameServer.Account ben = GameServer.getAccount("100002");
		mGame.tap("btn_play_normal.png");
		mGame.tap(408, 255); // time ore, 200 coins
		// The client counts the sale at once, time ores 5 to 6 and coins 2,400 to 2,200. The
		// server record follows later, hence realUntil.
		assertEquals(6, player().getTimeOre());
		assertEquals(2200, player().getCoin());
		mGame.realUntil("the server's sale", () -> ben.mItems[0] == 6 && ben.mCoin == 2200);
		mGame.tap(408, 499); // unlock bonus gen, 20 gold
		// The unlock costs 20 of Ben's 40 gold and gives five bonus gens; mUnlocked[2] and
		// mItems[2] are the server's slots this test pairs with that power.
		assertTrue(player().isUnlockBonusGen());
		assertEquals(5, player().getBonusGen());
		assertEquals(20, player().getGold());
		mGame.realUntil("the server's unlock", () -> ben.mUnlocked[2] && ben.mItems[2] == 5 && ben.mGold == 20);
		assertEquals(null, dialog());

		ben.mCoin = 100; // spent on another device
		mGame.tap(408, 255);
		// With only 100 coins on the server, the 200-coin sale is refused there, yet the client
		// has already raised its count to 7. The refusal shows as a failure dialog, and the server
		// keeps 6.
		assertEquals(7, player().getTimeOre());
		mGame.realUntil("the refusal", () -> "Failed/Cannot connect to server.".equals(dialog()));
		assertEquals(6, ben.mItems[0]);
	}

	@Test
	public void energyRefillsWithGoldAsTheServerDoes() {
		mGame = new Harness();
		GameServer.Account dev = GameServer.getAccount("100004");
		dev.mEnergyTime = System.currentTimeMillis() - 474000; // Dev's next energy comes in 6 s
		// Dev logs in with two of five energies available, and the counter shows the seconds left
		// to the next one.
		mGame.logIn("token-dev");
		List<String> screen = mGame.screen();
		assertEquals(2, Collections.frequency(screen, "energy_long_available.png"));
		assertEquals(3, Collections.frequency(screen, "energy_long_unavailable.png"));
		// Seconds left, using the 480,000 ms energy period this test assumes: set 474,000 ms back,
		// that gives about 6 s, less the time login took. The counter must read 0:0d, with its
		// digit at most one off to allow for rounding and frames passed.
		long left = (dev.mEnergyTime + 480000 - System.currentTimeMillis()) / 1000;
		String counter = mGame.texts(EnergyBar.class).toString();
		assertTrue(left + " in " + counter, counter.matches("\\[0:0\\d\\]") && Math.abs(counter.charAt(4) - '0' - left) <= 1);
		mGame.tap(288, 85); // the energy bar's plus
		assertFalse(mGame.all(FillEnergyDialog.class).isEmpty());
		// While the refill dialog is open, the leaderboard name is not shown.
		assertFalse(mGame.shows("Ben Quarry"));
		// Buying with gold fills to 7 energies (two plus five) and leaves 5 gold, both locally and
		// on the server; a second buy with those 5 gold is refused.
		mGame.tap("btn_use_gold_normal.png");
		assertEquals("Completed/You got 5 energies.", dialog());
		assertEquals(7, player().getEnergy());
		assertEquals(5, player().getGold());
		mGame.realUntil("the server's refill", () -> dev.mEnergy == 7 && dev.mGold == 5);
		mGame.tap("btn_use_gold_normal.png");
		assertEquals("Failed/Insufficient gold.", dialog());
		assertEquals(7, player().getEnergy());
		mGame.tap("btn_close_normal.png");
		assertEquals(5, Collections.frequency(mGame.screen(), "energy_long_available.png"));
		mGame.tap(138, 33); // the gold bar's plus
		// The gold bar's plus only shows a not-available dialog, checked by its prefix.
		assertTrue(dialog(), dialog().startsWith("Sorry/This service is not available"));
		// no energy comes back above five
		mGame.realUntil("the time of Dev's next energy", () -> System.currentTimeMillis() > dev.mEnergyTime + 481000);
		// The wait ends 1 s after the next energy was due, and the count must still be 7.
		assertEquals(7, player().getEnergy());
	}

	@Test
	public void anOnlineRoundSpendsEnergyAndIsReportedToTheServer() {
		// Ada's energy is set to one before the Harness is built, so this round spends the last
		// one and a later start is refused.
		GameServer.Account ada = GameServer.getAccount("100001");
		ada.mEnergy = 1;
		mGame = new Harness();
		mGame.logIn("token-ada");
		int coinBefore = player().getCoin();
		mGame.startRound();
		// The server's energy reaching 0 and mStartPlayedTime being set show the round start was
		// reported.
		mGame.realUntil("the server's start", () -> ada.mEnergy == 0 && player().mStartPlayedTime != null);
		assertEquals(0, player().getEnergy());
		// Screen entries show texts in quotes, so "59" means the round clock is running.
		mGame.until("the clock running", () -> mGame.screen().contains("\"59\""));
		mGame.swap(mGame.move(), false);
		mGame.idle(30); // bombs stop the clock, so a round can take longer than one until()
		mGame.until("time up", () -> mGame.scene() instanceof TotalScoreScene);
		// The round result reaches the server after time up; once the server records a highscore,
		// the client's highscore must equal it.
		mGame.realUntil("the server's report", () -> ada.mHighscore > 0);
		assertEquals(ada.mHighscore, player().getHighScore());
		mGame.until("a new highscore", () -> mGame.shows("btn_skip_normal.png"));
		assertTrue(mGame.shows("new_highscore_label.png"));
		assertTrue(mGame.screen().contains("\"" + money(ada.mHighscore) + "\""));
		// An array, so the lambda can set it; the wait both watches the coin count and taps
		// through the skip screens.
		boolean[] counted = { false };
		mGame.until("the online start menu", () -> {
			// The count rises towards the server's coins; the last value shows for one frame only.
			for (int coin = coinBefore + 1; coin <= ada.mCoin; coin++) {
				counted[0] |= mGame.scene() instanceof TotalScoreScene && mGame.screen().contains("\"" + money(coin) + "\"");
			}
			if (mGame.shows("btn_skip_normal.png")) {
				mGame.tap("btn_skip_normal.png"); // new highscore, level up, won challenge
			}
			return mGame.scene() instanceof OnlineMenuScene;
		});
		assertTrue(counted[0]);
		// Back on the online menu, the bars and Ada's leaderboard row show the server's coins,
		// level and weekly score; the all-time tab shows her highscore.
		assertEquals("[" + money(ada.mCoin) + "]", String.valueOf(mGame.texts(CoinBar.class)));
		assertEquals(String.valueOf(ada.mLevel), mGame.texts(LevelBar.class).get(0));
		assertTrue(row("Ada Stone").toString(), row("Ada Stone").contains(money(ada.mWeeklyScore)));
		mGame.tap("leaderboard_head_bg_alltime_disabled.png");
		assertTrue(row("Ada Stone").toString(), row("Ada Stone").contains(money(ada.mHighscore)));
		// The first tap leaves the menu for the power screen, as in the purchase test, and the
		// second tries to start a round, which the spent energy refuses.
		mGame.tap("btn_play_normal.png");
		mGame.tap("btn_play_normal.png");
		assertEquals("Failed/Insufficient energy.", dialog());
	}

	@Test
	public void theWeeklyCountdownCountsDownFromTheServersEndOfWeek() throws Exception {
		// A week ending in 5 s. startServer is called again after setting it, so the server in use
		// is one started with the property set.
		System.setProperty("oreblitz.weekEndsIn", "5");
		startServer();
		mGame = new Harness();
		mGame.logIn("token-ada");
		String start = countdown();
		// Eight digits, all zero but the last, which is at most 5.
		assertTrue(start, start.matches("0000000[0-5]"));
		long later = System.currentTimeMillis() + 1200;
		mGame.realUntil("1.2 s", () -> System.currentTimeMillis() >= later);
		// After 1.2 s of wall clock, the countdown must be lower.
		assertTrue(countdown().compareTo(start) < 0);
		// The roll-over shows as the countdown jumping above 06; right after it the leading digits
		// must be 0623 or 07.
		mGame.realUntil("the next week", () -> countdown().compareTo("06") > 0);
		assertTrue(countdown(), countdown().startsWith("0623") || countdown().startsWith("07"));
		// After the roll-over, Ben's row shows a dash and 0, as Dev's row does at login.
		assertEquals("[Ben Quarry, 6, -, 0]", row("Ben Quarry").toString());
	}
}
