package com.raldavo.oreblitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.facebook.Session;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

/** The online jobs, through OreBlitzActivity and the server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	private Harness mGame;

	@Before
	public void startServer() throws Exception {
		int port = GameServer.start(0);
		System.setProperty("oreblitz.server", "http://127.0.0.1:" + port);
		System.setProperty("oreblitz.graph", "http://127.0.0.1:" + port);
		Session.setActiveSession(null);
	}

	@After
	public void stopServer() {
		GameServer.stop();
		System.clearProperty("oreblitz.facebook.token");
		System.clearProperty("oreblitz.weekEndsIn");
		Session.setActiveSession(null);
	}

	private OnlinePlayer player() {
		return mGame.mActivity.getOnlinePlayer();
	}

	private void logIn(String pToken) {
		System.setProperty("oreblitz.facebook.token", pToken);
		mGame.tap("btn_play_fb.png");
		realUntil("the online start menu", () -> mGame.scene() instanceof OnlineMenuScene);
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return (dialog == null || !dialog.isShowing()) ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The weekly countdown's eight digits, left to right. */
	private String countdown() {
		List<Text> digits = new ArrayList<Text>();
		for (IEntity entity : Harness.shown(mGame.scene())) {
			if (entity instanceof Text && entity.getY() == 138) {
				digits.add((Text) entity);
			}
		}
		digits.sort((a, b) -> Float.compare(a.getX(), b.getX()));
		String text = "";
		for (Text digit : digits) {
			text += digit.getText();
		}
		return text;
	}

	/** The texts shown inside the first entity on screen of this class that shows pText (any, if null). */
	private List<String> texts(Class<?> pClass, String pText) {
		for (IEntity entity : Harness.shown(mGame.scene())) {
			if (pClass.isInstance(entity)) {
				List<String> texts = new ArrayList<String>();
				for (IEntity item : Harness.shown(entity)) {
					if (item instanceof Text) {
						texts.add(String.valueOf(((Text) item).getText()));
					}
				}
				if (pText == null || texts.contains(pText)) {
					return texts;
				}
			}
		}
		return null;
	}

	private String row(String pName) {
		return String.valueOf(texts(LeaderBoardSlotDisplay.class, pName));
	}

	/** Swaps the first pair of neighbouring ores that makes a run of three, reading the colours from the scene. */
	private void makeAMove() {
		ORE_COLORS[][] board = new ORE_COLORS[7][7];
		for (IEntity entity : Harness.shown(mGame.scene())) {
			if (entity instanceof Ore) {
				float[] at = entity.convertLocalToSceneCoordinates(0, 0);
				int col = Math.round((at[0] - 16) / 64.5f), row = Math.round((627 - at[1]) / 64.5f);
				if (row >= 0 && row < 7 && col >= 0 && col < 7) {
					board[row][col] = ((Ore) entity).getOreColor();
				}
			}
		}
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < 7; col++) {
				for (int[] to : new int[][] { { row + 1, col }, { row, col + 1 } }) {
					if (to[0] < 7 && to[1] < 7 && swapMatches(board, row, col, to[0], to[1])) {
						mGame.tap(48 + 64.5f * col, 659 - 64.5f * row);
						mGame.tap(48 + 64.5f * to[1], 659 - 64.5f * to[0]);
						return;
					}
				}
			}
		}
		throw new AssertionError("no move on the board");
	}

	private static boolean swapMatches(ORE_COLORS[][] pBoard, int pRow, int pCol, int pToRow, int pToCol) {
		ORE_COLORS kept = pBoard[pRow][pCol];
		pBoard[pRow][pCol] = pBoard[pToRow][pToCol];
		pBoard[pToRow][pToCol] = kept;
		boolean matches = run(pBoard, pRow, pCol) || run(pBoard, pToRow, pToCol);
		pBoard[pToRow][pToCol] = pBoard[pRow][pCol];
		pBoard[pRow][pCol] = kept;
		return matches;
	}

	private static boolean run(ORE_COLORS[][] pBoard, int pRow, int pCol) {
		int across = 1, up = 1;
		for (int c = pCol - 1; c >= 0 && pBoard[pRow][c] == pBoard[pRow][pCol]; c--) across++;
		for (int c = pCol + 1; c < 7 && pBoard[pRow][c] == pBoard[pRow][pCol]; c++) across++;
		for (int r = pRow - 1; r >= 0 && pBoard[r][pCol] == pBoard[pRow][pCol]; r--) up++;
		for (int r = pRow + 1; r < 7 && pBoard[r][pCol] == pBoard[pRow][pCol]; r++) up++;
		return across >= 3 || up >= 3;
	}

	/** Plays on in step with real time, for HTTP answers and the players' timer threads, until the condition holds (at most 20 s). */
	private void realUntil(String pWhat, BooleanSupplier pCondition) {
		for (int i = 0; i < 200 && !pCondition.getAsBoolean(); i++) {
			try { Thread.sleep(100); } catch (InterruptedException e) { throw new RuntimeException(e); }
			mGame.idle(0.1);
		}
		if (!pCondition.getAsBoolean()) {
			throw new AssertionError("never saw " + pWhat + "; screen: " + mGame.screen());
		}
	}

	private void waitSeconds(double pSeconds) {
		long end = System.currentTimeMillis() + (long) (pSeconds * 1000);
		realUntil(pSeconds + " s", () -> System.currentTimeMillis() >= end);
	}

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
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Connecting...", String.valueOf(shadowOf(spinner).getMessage()));
		mGame.until("the cancelled login", () -> !spinner.isShowing());
		assertTrue(mGame.scene() instanceof MainMenuScene);
		assertEquals(null, message());

		post("/send_energy.php", "sender_uid=100002&receiver_uid=100003"); // Ben sent Cleo an energy earlier
		logIn("token-ben");
		assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		assertEquals("[40]", String.valueOf(texts(GoldBar.class, null)));
		assertEquals("[2,400]", String.valueOf(texts(CoinBar.class, null)));
		assertEquals("6", texts(LevelBar.class, null).get(0));
		assertEquals(5, Collections.frequency(mGame.screen(), "energy_long_available.png"));
		assertEquals("[Ben Quarry, 6, 1, 21,000, 1]", row("Ben Quarry"));
		assertEquals("[Dev Shaft, 3, -, 0]", row("Dev Shaft"));
		assertTrue(countdown(), countdown().startsWith("062359"));
		realUntil("the request timers", () -> player().getRequestTimerList().hasGiftTimerForUid("100003"));
	}

	@Test
	public void logOutClearsTheSessionAndHidesItsButtons() {
		mGame = new Harness();
		logIn("token-ada");
		mGame.tap("btn_back.png");
		mGame.until("the main menu", () -> mGame.scene() instanceof MainMenuScene);
		assertTrue(mGame.shows("btn_logout_normal.png") && mGame.shows("btn_invite_facebook.png"));
		mGame.tap("btn_logout_normal.png");
		assertFalse(mGame.shows("btn_logout_normal.png") || mGame.shows("btn_invite_facebook.png"));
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
		logIn("token-ben");
		GameServer.Account ben = GameServer.getAccount("100002");
		mGame.tap("btn_play_normal.png");
		mGame.tap(408, 255); // time ore, 200 coins
		assertEquals(6, player().getTimeOre());
		assertEquals(2200, player().getCoin());
		realUntil("the server's sale", () -> ben.mItems[0] == 6 && ben.mCoin == 2200);
		mGame.tap(408, 499); // unlock bonus gen, 20 gold
		assertTrue(player().isUnlockBonusGen());
		assertEquals(5, player().getBonusGen());
		assertEquals(20, player().getGold());
		realUntil("the server's unlock", () -> ben.mUnlocked[2] && ben.mItems[2] == 5 && ben.mGold == 20);
		assertEquals(null, message());

		ben.mCoin = 100; // spent on another device
		mGame.tap(408, 255);
		assertEquals(7, player().getTimeOre());
		realUntil("the refusal", () -> "Cannot connect to server.".equals(message()));
		assertEquals(6, ben.mItems[0]);
	}

	@Test
	public void energyRefillsWithGoldAsTheServerDoes() {
		mGame = new Harness();
		GameServer.Account dev = GameServer.getAccount("100004");
		dev.mEnergyTime = System.currentTimeMillis() - 474000; // Dev's next energy comes in 6 s
		logIn("token-dev");
		List<String> screen = mGame.screen();
		assertEquals(2, Collections.frequency(screen, "energy_long_available.png"));
		assertEquals(3, Collections.frequency(screen, "energy_long_unavailable.png"));
		long left = (dev.mEnergyTime + 480000 - System.currentTimeMillis()) / 1000;
		String counter = texts(EnergyBar.class, null).toString();
		assertTrue(left + " in " + counter, counter.matches("\\[0:0\\d\\]") && Math.abs(counter.charAt(4) - '0' - left) <= 1);
		mGame.tap(288, 85); // the energy bar's plus
		assertTrue(Harness.shown(mGame.scene()).stream().anyMatch(entity -> entity instanceof FillEnergyDialog));
		assertFalse(mGame.shows("Ben Quarry"));
		mGame.tap("btn_use_gold_normal.png");
		assertEquals("You got 5 energies.", message());
		assertEquals(7, player().getEnergy());
		assertEquals(5, player().getGold());
		realUntil("the server's refill", () -> dev.mEnergy == 7 && dev.mGold == 5);
		mGame.tap("btn_use_gold_normal.png");
		assertEquals("Insufficient gold.", message());
		assertEquals(7, player().getEnergy());
		mGame.tap("btn_close_normal.png");
		assertEquals(5, Collections.frequency(mGame.screen(), "energy_long_available.png"));
		mGame.tap(138, 33); // the gold bar's plus
		assertTrue(message(), message().startsWith("This service is not available"));
		// no energy comes back above five
		realUntil("the time of Dev's next energy", () -> System.currentTimeMillis() > dev.mEnergyTime + 481000);
		assertEquals(7, player().getEnergy());
	}

	@Test
	public void anOnlineRoundSpendsEnergyAndIsReportedToTheServer() {
		GameServer.Account ada = GameServer.getAccount("100001");
		ada.mEnergy = 1;
		mGame = new Harness();
		logIn("token-ada");
		mGame.tap("btn_play_normal.png");
		mGame.tap("btn_play_normal.png");
		mGame.until("the round", () -> mGame.scene() instanceof GamePlayScene);
		realUntil("the server's start", () -> ada.mEnergy == 0 && player().mStartPlayedTime != null);
		assertEquals(0, player().getEnergy());
		mGame.until("the clock running", () -> mGame.screen().contains("\"59\""));
		makeAMove();
		mGame.idle(30); // bombs stop the clock, so a round can take longer than one until()
		mGame.until("time up", () -> mGame.scene() instanceof TotalScoreScene);
		realUntil("the server's report", () -> ada.mHighscore > 0);
		assertEquals(ada.mHighscore, player().getHighScore());
		mGame.until("a new highscore", () -> mGame.shows("btn_skip_normal.png"));
		assertTrue(mGame.shows("new_highscore_label.png"));
		assertTrue(mGame.screen().contains("\"" + money(ada.mHighscore) + "\""));
		boolean[] counted = { false };
		mGame.until("the online start menu", () -> {
			counted[0] |= mGame.scene() instanceof TotalScoreScene && mGame.screen().contains("\"" + money(ada.mCoin) + "\"");
			if (mGame.shows("btn_skip_normal.png")) {
				mGame.tap("btn_skip_normal.png"); // new highscore, level up, won challenge
			}
			return mGame.scene() instanceof OnlineMenuScene;
		});
		assertTrue(counted[0]);
		assertEquals("[" + money(ada.mCoin) + "]", String.valueOf(texts(CoinBar.class, null)));
		assertEquals(String.valueOf(ada.mLevel), texts(LevelBar.class, null).get(0));
		assertTrue(row("Ada Stone"), texts(LeaderBoardSlotDisplay.class, "Ada Stone").contains(money(ada.mWeeklyScore)));
		mGame.tap("leaderboard_head_bg_alltime_disabled.png");
		assertTrue(row("Ada Stone"), texts(LeaderBoardSlotDisplay.class, "Ada Stone").contains(money(ada.mHighscore)));
		mGame.tap("btn_play_normal.png");
		mGame.tap("btn_play_normal.png");
		assertEquals("Insufficient energy.", message());
	}

	private static String money(long pAmount) {
		return new DecimalFormat("###,###,###,##0").format(pAmount);
	}

	@Test
	public void theWeeklyCountdownCountsDownFromTheServersEndOfWeek() throws Exception {
		System.setProperty("oreblitz.weekEndsIn", "5");
		startServer();
		mGame = new Harness();
		logIn("token-ada");
		String start = countdown();
		assertTrue(start, start.matches("0000000[0-5]"));
		waitSeconds(1.2);
		assertTrue(countdown().compareTo(start) < 0);
		realUntil("the next week", () -> countdown().compareTo("06") > 0);
		assertTrue(countdown(), countdown().startsWith("0623") || countdown().startsWith("07"));
		assertEquals("[Ben Quarry, 6, -, 0]", row("Ben Quarry"));
	}
}
