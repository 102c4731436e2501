package com.raldavo.oreblitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.Session;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GameServer;

/** Issue 6: the social jobs, through the game with the server stand-in on 127.0.0.1 (seed: Ada, Ben, Cleo, Dev, Eve play; Finn does not). */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	private static final String ADA = "100001", BEN = "100002", CLEO = "100003", DEV = "100004", EVE = "100005", FINN = "100006";

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@After
	public void tearDown() {
		GameServer.stop();
		Session.setActiveSession(null);
		System.clearProperty("oreblitz.facebook.token");
		System.clearProperty("oreblitz.seed");
		System.clearProperty("oreblitz.weekEndsIn");
	}

	private static void startServer() throws Exception {
		String host = "http://127.0.0.1:" + GameServer.start(0);
		System.setProperty("oreblitz.server", host);
		System.setProperty("oreblitz.graph", host);
	}

	@Test
	public void leaderboardTabsRankFriendsShowTheirPicturesAndScroll() {
		Harness game = logIn("token-ada");
		List<String> weekly = rows(game);
		assertEquals(Arrays.asList("Ben Quarry 6 1 21,000 slot_gold.png", "Cleo Vein 4 2 15,000 slot_silver.png", "Eve Nugget 2 3 3,500 slot_copper.png"), weekly.subList(0, 3));
		// No weekly score: "-" on a green slot; the own row also shows the weekly world rank.
		assertEquals(new HashSet<String>(Arrays.asList("Ada Stone 1 - 0 4 slot_green.png", "Dev Shaft 3 - 0 slot_green.png")), new HashSet<String>(weekly.subList(3, 5)));
		game.tap("leaderboard_head_bg_alltime_disabled.png");
		assertEquals(Arrays.asList("Ben Quarry 6 1 64,000 slot_gold.png", "Cleo Vein 4 2 38,000 slot_silver.png", "Dev Shaft 3 3 17,000 slot_copper.png",
				"Eve Nugget 2 4 6,000 slot_green.png", "Ada Stone 1 - 0 5 slot_green.png"), rows(game));

		await(game, "every profile picture", () -> all(game, LeaderBoardSlotDisplay.class).stream().allMatch(slot -> picture(slot) != null));
		for (LeaderBoardSlotDisplay slot : all(game, LeaderBoardSlotDisplay.class)) {
			Sprite picture = picture(slot);
			assertEquals(50, picture.getTextureRegion().getWidth(), 0);
			assertTrue(picture.getTextureRegion().getTexture().isLoadedToHardware());
		}

		float top = y(all(game, LeaderBoardSlotDisplay.class).get(0));
		game.drag(240, 520, 240, 320);
		game.idle(1);
		// Five rows of 92 in a window of four: the board scrolls by one row at most.
		assertEquals(top - 92, y(all(game, LeaderBoardSlotDisplay.class).get(0)), 0.01);
		assertTrue(all(game, MedalDialog.class).isEmpty());
	}

	@Test
	public void touchingARowShowsThatFriendsMedals() {
		Harness game = logIn("token-ada");
		tap(game, slot(game, "Ben Quarry"), 100, 45);
		game.until("the medal dialog", () -> !all(game, MedalDialog.class).isEmpty());
		assertEquals(Arrays.asList("btn_close_normal.png", "\"Ben Quarry\"", "gold_medal_big.png", "silver_medal_big.png", "bronze_medal_big.png", "\"X 2\"", "\"X 1\"", "\"X 0\""),
				screen(all(game, MedalDialog.class).get(0)));
		assertTrue(all(game, LeaderBoardSlotDisplay.class).isEmpty());
		game.tap("btn_close_normal.png");
		game.until("the board again", () -> all(game, MedalDialog.class).isEmpty() && all(game, LeaderBoardSlotDisplay.class).size() == 5);
	}

	@Test
	public void energySentToAFriendWaitsInTheFriendsInbox() {
		Harness ada = logIn("token-ada");
		tap(ada, slot(ada, "Ben Quarry"), "btn_send_energy_normal.png");
		ada.until("the sent mark", () -> screen(slot(ada, "Ben Quarry")).contains("btn_send_energy_disabled.png"));
		assertFalse(screen(slot(ada, "Ben Quarry")).contains("btn_send_energy_normal.png"));
		assertTrue(ada.mActivity.getOnlinePlayer().getRequestTimerList().hasGiftTimerForUid(BEN));
		assertEquals(Arrays.asList(ADA + " " + BEN + " give_heart"), requests());

		Harness ben = logIn("token-ben");
		ben.until("the pending inbox", () -> ben.shows("btn_inbox_pending_normal.png"));
		ben.tap("btn_inbox_pending_normal.png");
		ben.until("the gift with its picture", () -> ben.scene() instanceof InboxScene && picture(all(ben, InboxRecordDisplay.class).get(0)) != null);
		assertEquals(Arrays.asList("Ada Stone send you an energy"), texts(ben, InboxRecordDisplay.class));

		// Ada's next login gets the gift timer back from the server, and a board built with it shows Ben's button disabled.
		Harness ada2 = logIn("token-ada");
		ada2.until("the gift timer", () -> ada2.mActivity.getOnlinePlayer().getRequestTimerList().hasGiftTimerForUid(BEN));
		ada2.tap("btn_back.png");
		ada2.until("the main menu", () -> ada2.scene() instanceof MainMenuScene);
		ada2.tap("btn_play_fb.png");
		ada2.until("the online menu", () -> ada2.scene() instanceof OnlineMenuScene);
		assertTrue(screen(slot(ada2, "Ben Quarry")).contains("btn_send_energy_disabled.png"));
		assertTrue(screen(slot(ada2, "Cleo Vein")).contains("btn_send_energy_normal.png"));
	}

	@Test
	public void askingForEnergyAsksFriendsWithoutALiveRequestTimer() {
		Harness ada = logIn("token-ada");
		tap(ada, all(ada, EnergyBar.class).get(0), "btn_plus_normal.png");
		ada.until("the energy dialog", () -> ada.shows("btn_ask_normal.png"));
		ada.tap("btn_ask_normal.png");
		List<String> asked = Arrays.asList(ADA + " " + BEN + " request_heart", ADA + " " + CLEO + " request_heart", ADA + " " + DEV + " request_heart",
				ADA + " " + EVE + " request_heart", ADA + " " + FINN + " request_heart");
		ada.until("the requests", () -> requests().equals(asked));
		for (String uid : new String[] { BEN, CLEO, DEV, EVE, FINN }) {
			assertTrue(uid, ada.mActivity.getOnlinePlayer().getRequestTimerList().hasRequestTimerForUid(uid));
		}
		// Everyone asked is now excluded, so nobody is asked twice.
		ada.tap("btn_ask_normal.png");
		ada.idle(1);
		assertEquals(asked, requests());
	}

	@Test
	public void inboxAcceptsHelpsAndIgnoresEachRequest() {
		Harness ben = logIn("token-ben");
		tap(ben, slot(ben, "Ada Stone"), "btn_send_energy_normal.png");
		ben.until("the gift", () -> requests().size() == 1);
		askEveryone(ben);
		Harness cleo = logIn("token-cleo");
		tap(cleo, slot(cleo, "Ada Stone"), "btn_send_energy_normal.png");
		cleo.until("the gift", () -> requests().size() == 7);
		askEveryone(cleo);
		askEveryone(logIn("token-dev"));

		Harness ada = logIn("token-ada");
		ada.until("the pending inbox", () -> ada.shows("btn_inbox_pending_normal.png"));
		ada.tap("btn_inbox_pending_normal.png");
		ada.until("the inbox with pictures", () -> ada.scene() instanceof InboxScene
				&& all(ada, InboxRecordDisplay.class).stream().allMatch(record -> picture(record) != null));
		assertEquals(Arrays.asList("Ben Quarry send you an energy", "Ben Quarry request an energy", "Cleo Vein send you an energy", "Cleo Vein request an energy"),
				texts(ada, InboxRecordDisplay.class));
		assertTrue(ada.shows("+1 pending request"));

		answer(ada, "Ben Quarry send you an energy", "btn_accept_normal.png");
		answer(ada, "Cleo Vein send you an energy", "btn_accept_send_normal.png");
		answer(ada, "Ben Quarry request an energy", "btn_help_normal.png");
		answer(ada, "Cleo Vein request an energy", "btn_help_send_normal.png");
		assertEquals(Arrays.asList("Dev Shaft request an energy"), texts(ada, InboxRecordDisplay.class));
		assertFalse(ada.shows("+1 pending request"));
		answer(ada, "Dev Shaft request an energy", "btn_ignore_normal.png");

		// Two gifts taken; one sent back and one asked for in return, with their timers.
		assertEquals(7, ada.mActivity.getOnlinePlayer().getEnergy());
		assertEquals(7, GameServer.getAccount(ADA).mEnergy);
		assertEquals(Arrays.asList(6, 6, 2), Arrays.asList(GameServer.getAccount(BEN).mEnergy, GameServer.getAccount(CLEO).mEnergy, GameServer.getAccount(DEV).mEnergy));
		assertTrue(requests().containsAll(Arrays.asList(ADA + " " + CLEO + " give_heart", ADA + " " + CLEO + " request_heart")));
		assertTrue(ada.mActivity.getOnlinePlayer().getRequestTimerList().hasGiftTimerForUid(CLEO));
		assertTrue(ada.mActivity.getOnlinePlayer().getRequestTimerList().hasRequestTimerForUid(CLEO));

		ada.tap("btn_close_normal.png");
		ada.until("the empty inbox", () -> ada.scene() instanceof OnlineMenuScene && ada.shows("btn_inbox_empty_normal.png"));
		ada.tap("btn_inbox_empty_normal.png");
		assertEquals("Inbox is empty.", dialogMessage());
	}

	@Test
	public void weeklyResultShowsTheRankOrTheMedalAndClosesSkipsOrPublishes() throws Exception {
		// The week is over when the server starts; Ada scored 1000 in it, fourth among friends.
		Path seed = Files.createTempFile("seed", ".json");
		Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/standin/seed.json")), StandardCharsets.UTF_8)
				.replace("\"token\": \"token-ada\"", "\"token\": \"token-ada\", \"weekly_score\": 1000").getBytes(StandardCharsets.UTF_8));
		System.setProperty("oreblitz.seed", seed.toString());
		System.setProperty("oreblitz.weekEndsIn", "0");
		startServer();

		Harness ada = logIn("token-ada");
		ada.until("the weekly result", () -> !all(ada, WeeklyResultDialog.class).isEmpty());
		assertEquals(Arrays.asList("\"The latest weekly tournament\"", "\"You are #4\"", "\"You didn't get any medal\"", "\"Try your best next time\""),
				texts(all(ada, WeeklyResultDialog.class).get(0)));
		ada.tap("btn_close_normal.png");
		ada.until("the board", () -> all(ada, WeeklyResultDialog.class).isEmpty() && all(ada, LeaderBoardSlotDisplay.class).size() == 5);

		Harness ben = logIn("token-ben");
		ben.until("the weekly result", () -> !all(ben, WeeklyResultDialog.class).isEmpty());
		assertTrue(screen(all(ben, WeeklyResultDialog.class).get(0)).containsAll(Arrays.asList("\"Congratulation!!\"", "\"You won the gold medal!!\"", "gold_medal_big.png")));
		ben.tap("btn_publish_normal.png");
		ben.until("the board", () -> all(ben, WeeklyResultDialog.class).isEmpty() && all(ben, LeaderBoardSlotDisplay.class).size() == 5);
		Map<String, String> post = GameServer.getPosts().get(0);
		assertEquals(Arrays.asList(BEN, "I won the gold medal", "I was #1 in the latest weekly tournament"), Arrays.asList(post.get("from"), post.get("caption"), post.get("description")));

		Harness cleo = logIn("token-cleo");
		cleo.until("the weekly result", () -> !all(cleo, WeeklyResultDialog.class).isEmpty());
		assertTrue(cleo.shows("You won the silver medal!!"));
		cleo.tap("btn_skip_normal.png");
		cleo.until("the board", () -> all(cleo, WeeklyResultDialog.class).isEmpty() && all(cleo, LeaderBoardSlotDisplay.class).size() == 5);
		assertEquals(1, GameServer.getPosts().size());
	}

	@Test
	public void aRoundThatPassesAFriendWinsTheChallengeAndPostsTheResults() {
		Harness ada = logIn("token-ada");
		playOnline(ada);
		ada.until("the new highscore", () -> ada.shows("new_highscore_label.png") && ada.shows("btn_publish_normal.png"));
		ada.tap("btn_publish_normal.png");
		ada.until("the level up", () -> ada.shows("level_up_label.png") && ada.shows("btn_publish_normal.png"));
		ada.tap("btn_publish_normal.png");
		ada.until("the reported round", () -> GameServer.getAccount(ADA).mHighscore > 0);
		long score = GameServer.getAccount(ADA).mHighscore;
		assertTrue("score " + score, score > 64000);
		assertEquals(Arrays.asList(
				Arrays.asList(ADA, "I has a new highscore", "My highscore is now: " + score),
				Arrays.asList(ADA, "I reach a new level", "My level is now: 2")), posts());

		skipResult(ada, WonChallengeScene.class);
		ada.until("the won challenge buttons", () -> ada.shows("btn_publish_normal.png"));
		WonChallengeScene won = (WonChallengeScene) ada.scene();
		// The friend's slot first, then the player's: rank, name (cut to 170 wide) and score in each.
		assertEquals(Arrays.asList("\"NO.2\"", "\"Ben Quar\"", "\"64,000\"", "\"NO.1\"", "\"Ada Sto\"", "\"" + String.format("%,d", score) + "\""), texts(won));
		ada.until("both pictures", () -> all(ada, Sprite.class).stream().filter(sprite -> sprite.getTextureRegion().getTexture() instanceof BitmapTextureAtlas).count() == 2);
		ada.tap("btn_publish_normal.png");
		ada.until("the online menu", () -> ada.scene() instanceof OnlineMenuScene);
		Map<String, String> post = GameServer.getPosts().get(2);
		assertEquals(Arrays.asList(ADA, BEN, "I won your challenge"), Arrays.asList(post.get("from"), post.get("to"), post.get("caption")));

		// Dev passes a friend too, and skips the post.
		Harness dev = logIn("token-dev");
		playOnline(dev);
		skipResult(dev, WonChallengeScene.class);
		dev.until("the won challenge buttons", () -> dev.shows("btn_skip_normal.png"));
		dev.tap("btn_skip_normal.png");
		dev.until("the online menu", () -> dev.scene() instanceof OnlineMenuScene);
		assertEquals(3, GameServer.getPosts().size());
	}

	@Test
	public void withoutFacebookPublishingAsksForAnAccountAndWithItInvitesAndShareComplete() {
		Harness game = new Harness();
		game.tap("btn_play_main.png");
		game.until("the offline menu", () -> game.scene() instanceof OfflineMenuScene);
		game.tap("btn_play_normal.png");
		game.tap("btn_play_normal.png");
		playRound(game);
		game.until("the new highscore", () -> game.shows("btn_publish_normal.png"));
		game.tap("btn_publish_normal.png");
		assertEquals("Need Facebook account.", dialogMessage());
		assertTrue(game.shows("new_highscore_label.png"));

		skipResult(game, OfflineMenuScene.class);
		game.tap("btn_back.png");
		game.until("the main menu", () -> game.scene() instanceof MainMenuScene);
		assertFalse(game.shows("btn_invite_facebook.png"));
		System.setProperty("oreblitz.facebook.token", "token-ada");
		game.tap("btn_play_fb.png");
		await(game, "the online menu", () -> game.scene() instanceof OnlineMenuScene);

		game.tap("btn_world_rank_normal.png");
		game.until("the post", () -> posts().size() == 1);
		assertEquals(Arrays.asList(ADA, "I'm good at playing Ore Blitz.", "My Ore Blitz weekly world rank is 4"), posts().get(0));

		game.tap("btn_back.png");
		game.until("the main menu", () -> game.scene() instanceof MainMenuScene);
		game.tap("btn_invite_facebook.png");
		// Only the friend who does not play yet is invited.
		game.until("the invitation", () -> requests().equals(Arrays.asList(ADA + " " + FINN + " invite")));
	}

	@Test
	public void dialogsThatFailChangeNothing() {
		Harness ada = logIn("token-ada");
		GameServer.stop();
		tap(ada, slot(ada, "Ben Quarry"), "btn_send_energy_normal.png");
		ada.idle(1);
		assertTrue(screen(slot(ada, "Ben Quarry")).contains("btn_send_energy_normal.png"));
		assertFalse(ada.mActivity.getOnlinePlayer().getRequestTimerList().hasGiftTimerForUid(BEN));
		tap(ada, all(ada, EnergyBar.class).get(0), "btn_plus_normal.png");
		ada.tap("btn_ask_normal.png");
		ada.idle(1);
		assertEquals(null, ada.mActivity.getOnlinePlayer().getRequestTimerList().getExcludeUidRequestList());
	}

	// --- playing

	/** Starts the game as the token's user and logs in with the main menu's "play online" button. */
	private static Harness logIn(String pToken) {
		Session.setActiveSession(null);
		System.setProperty("oreblitz.facebook.token", pToken);
		Harness game = new Harness();
		game.tap("btn_play_fb.png");
		await(game, "the online menu", () -> game.scene() instanceof OnlineMenuScene);
		return game;
	}

	/** Harness.until at a fifth of its pace: the login's patience is game time, and the JVM's first HTTP answers come slowly. */
	private static void await(Harness pGame, String pWhat, BooleanSupplier pCondition) {
		for (int i = 0; i < 500 && !pCondition.getAsBoolean(); i++) {
			pGame.idle(0.05);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		pGame.until(pWhat, pCondition);
	}

	private static void askEveryone(Harness pGame) {
		int before = requests().size();
		tap(pGame, all(pGame, EnergyBar.class).get(0), "btn_plus_normal.png");
		pGame.tap("btn_ask_normal.png");
		pGame.until("the requests", () -> requests().size() == before + 5);
	}

	/** Taps the button of the inbox row with these texts; the row goes and the server forgets its request. */
	private static void answer(Harness pGame, String pRow, String pButton) {
		int before = GameServer.getRequests().size();
		InboxRecordDisplay record = all(pGame, InboxRecordDisplay.class).get(texts(pGame, InboxRecordDisplay.class).indexOf(pRow));
		tap(pGame, record, pButton);
		int sent = pButton.endsWith("_send_normal.png") ? 1 : 0;
		pGame.until(pRow + " answered", () -> !texts(pGame, InboxRecordDisplay.class).contains(pRow) && GameServer.getRequests().size() == before - 1 + sent);
	}

	private static void playOnline(Harness pGame) {
		pGame.tap("btn_play_normal.png");
		pGame.tap("btn_play_normal.png");
		playRound(pGame);
	}

	/** Skips the result screen's stops (skip at a stop, a tap elsewhere while it counts) until the next scene shows. */
	private static void skipResult(Harness pGame, Class<?> pNext) {
		for (int i = 0; i < 100 && !pNext.isInstance(pGame.scene()); i++) {
			boolean stop = pGame.shows("btn_skip_normal.png");
			pGame.tap(stop ? 100 : 240, stop ? 470 : 700);
			pGame.idle(0.5);
		}
		pGame.until("the " + pNext.getSimpleName(), () -> pNext.isInstance(pGame.scene()));
	}

	/** Plays a round by swapping, each time, the first pair of ores at rest that makes a run of three. */
	private static void playRound(Harness pGame) {
		pGame.until("the round", () -> pGame.scene() instanceof GamePlayScene);
		for (int i = 0; i < 2000 && pGame.scene() instanceof GamePlayScene; i++) {
			int[] move = findMove(pGame.scene());
			if (move == null) {
				pGame.idle(0.1);
			} else {
				pGame.tap(48 + 64.5f * move[1], 659 - 64.5f * move[0]);
				pGame.tap(48 + 64.5f * move[3], 659 - 64.5f * move[2]);
			}
		}
	}

	/** Row, column and row, column of a swap that makes a run, read from the ores on screen; null while any ore moves. */
	private static int[] findMove(IEntity pScene) {
		Object[][] colours = new Object[7][7];
		int count = 0;
		for (IEntity entity : Harness.shown(pScene)) {
			if (entity instanceof Ore) {
				// Ore positions in the table layer (a failed swap's shake leaves the layer itself 1 px off).
				Ore ore = (Ore) entity;
				int column = Math.round((ore.getX() - 16) / 64.5f);
				int row = Math.round((627 - ore.getY()) / 64.5f);
				if (ore.getEntityModifierCount() > 0 || ore.getMatch() || row < 0 || row > 6 || column < 0 || column > 6
						|| Math.abs(ore.getX() - 16 - 64.5f * column) > 0.5f || Math.abs(627 - 64.5f * row - ore.getY()) > 0.5f) {
					return null;
				}
				colours[row][column] = ore.getOreColor();
				count++;
			}
		}
		for (int row = 0; row < 7 && count == 49; row++) {
			for (int column = 0; column < 7; column++) {
				for (int[] to : new int[][] { { row + 1, column }, { row, column + 1 } }) {
					if (to[0] < 7 && to[1] < 7) {
						swap(colours, row, column, to[0], to[1]);
						boolean run = run(colours, row, column) || run(colours, to[0], to[1]);
						swap(colours, row, column, to[0], to[1]);
						if (run) {
							return new int[] { row, column, to[0], to[1] };
						}
					}
				}
			}
		}
		return null;
	}

	private static void swap(Object[][] pColours, int pRow, int pColumn, int pRow2, int pColumn2) {
		Object colour = pColours[pRow][pColumn];
		pColours[pRow][pColumn] = pColours[pRow2][pColumn2];
		pColours[pRow2][pColumn2] = colour;
	}

	private static boolean run(Object[][] pColours, int pRow, int pColumn) {
		int across = 1, down = 1;
		for (int c = pColumn - 1; c >= 0 && pColours[pRow][c] == pColours[pRow][pColumn]; c--) across++;
		for (int c = pColumn + 1; c < 7 && pColours[pRow][c] == pColours[pRow][pColumn]; c++) across++;
		for (int r = pRow - 1; r >= 0 && pColours[r][pColumn] == pColours[pRow][pColumn]; r--) down++;
		for (int r = pRow + 1; r < 7 && pColours[r][pColumn] == pColours[pRow][pColumn]; r++) down++;
		return across >= 3 || down >= 3;
	}

	// --- reading the screen and the server

	/** The shown entities of this class, top to bottom. */
	@SuppressWarnings("unchecked")
	private static <T extends IEntity> List<T> all(Harness pGame, Class<T> pClass) {
		List<T> list = new ArrayList<T>();
		for (IEntity entity : Harness.shown(pGame.scene())) {
			if (pClass.isInstance(entity)) {
				list.add((T) entity);
			}
		}
		list.sort((a, b) -> Float.compare(y(a), y(b)));
		return list;
	}

	private static float y(IEntity pEntity) {
		return pEntity.convertLocalToSceneCoordinates(0, 0)[1];
	}

	private static LeaderBoardSlotDisplay slot(Harness pGame, String pName) {
		for (LeaderBoardSlotDisplay slot : all(pGame, LeaderBoardSlotDisplay.class)) {
			if (screen(slot).contains("\"" + pName + "\"")) {
				return slot;
			}
		}
		throw new AssertionError(pName + " not on the board: " + pGame.screen());
	}

	/** Each leaderboard row, top to bottom: its texts and its slot. */
	private static List<String> rows(Harness pGame) {
		List<String> rows = new ArrayList<String>();
		for (LeaderBoardSlotDisplay slot : all(pGame, LeaderBoardSlotDisplay.class)) {
			List<String> row = texts(slot);
			row.add(((Sprite) slot.getChildByIndex(0).getChildByIndex(0)).getTextureRegion().getName());
			rows.add(String.join(" ", row).replace("\"", ""));
		}
		return rows;
	}

	private static <T extends IEntity> List<String> texts(Harness pGame, Class<T> pClass) {
		List<String> rows = new ArrayList<String>();
		for (T entity : all(pGame, pClass)) {
			rows.add(String.join(" ", texts(entity)).replace("\"", ""));
		}
		return rows;
	}

	private static List<String> texts(IEntity pRoot) {
		List<String> texts = new ArrayList<String>();
		for (String item : screen(pRoot)) {
			if (item.startsWith("\"")) {
				texts.add(item);
			}
		}
		return texts;
	}

	/** Region names and "texts" under this entity, as Harness.screen lists them. */
	private static List<String> screen(IEntity pRoot) {
		List<String> items = new ArrayList<String>();
		for (IEntity entity : Harness.shown(pRoot)) {
			if (entity instanceof Text) {
				items.add("\"" + ((Text) entity).getText() + "\"");
			} else if (entity instanceof Sprite && ((Sprite) entity).getTextureRegion().getName() != null) {
				items.add(((Sprite) entity).getTextureRegion().getName());
			}
		}
		return items;
	}

	/** The profile picture under this entity: a sprite over a downloaded bitmap's atlas. */
	private static Sprite picture(IEntity pRoot) {
		for (IEntity entity : Harness.shown(pRoot)) {
			if (entity instanceof Sprite && ((Sprite) entity).getTextureRegion().getTexture() instanceof BitmapTextureAtlas) {
				return (Sprite) entity;
			}
		}
		return null;
	}

	private static void tap(Harness pGame, IEntity pRoot, float pX, float pY) {
		float[] at = pRoot.convertLocalToSceneCoordinates(pX, pY);
		pGame.tap(at[0], at[1]);
	}

	private static void tap(Harness pGame, IEntity pRoot, String pRegion) {
		for (IEntity entity : Harness.shown(pRoot)) {
			if (entity instanceof Sprite && pRegion.equals(((Sprite) entity).getTextureRegion().getName())) {
				Sprite sprite = (Sprite) entity;
				tap(pGame, sprite, sprite.getWidth() / 2, sprite.getHeight() / 2);
				return;
			}
		}
		throw new AssertionError(pRegion + " not in " + screen(pRoot));
	}

	private static String dialogMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The server's app requests as "sender recipient data". */
	private static List<String> requests() {
		List<String> list = new ArrayList<String>();
		for (GameServer.Request request : GameServer.getRequests()) {
			list.add(request.mSenderUid + " " + request.mRecipientUid + " " + request.mData);
		}
		return list;
	}

	/** The server's feed posts as [from, caption, description]. */
	private static List<List<String>> posts() {
		List<List<String>> list = new ArrayList<List<String>>();
		for (Map<String, String> post : GameServer.getPosts()) {
			list.add(Arrays.asList(post.get("from"), post.get("caption"), post.get("description")));
		}
		return list;
	}
}
