/*
 * Exercises the game's social features end to end by driving the UI through Harness against a
 * GameServer that setUp starts and tearDown stops for every test. Each scenario logs in as one or
 * more seeded accounts, taps through scenes and dialogs, and then checks both what is on screen
 * and what the server recorded: app requests, feed posts and account values. GameServer's lists
 * are static and grow across every login within a test, so expected counts such as
 * requests().size() == 7 depend on the steps taken earlier in that test. The private helpers at
 * the end either act on the game or flatten screen entities and server records into strings that
 * the assertions compare.
 */
package com.raldavo.oreblitz;

import static com.raldavo.oreblitz.Harness.dialog;
import static com.raldavo.oreblitz.Harness.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

/** Issue 6: the social jobs, through the game with the server stand-in on 127.0.0.1 (seed: Ada, Ben, Cleo, Dev, Eve play; Finn does not). */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	/**
	 * Facebook uids of the six seeded accounts; requests() and the post maps report senders and
	 * recipients by these ids.
	 */
	private static final String ADA = "100001", BEN = "100002", CLEO = "100003", DEV = "100004", EVE = "100005", FINN = "100006";

	@Before
	public void setUp() throws Exception {
		Harness.startServer();
	}

	@After
	public void tearDown() {
		Harness.stopServer();
	}

	@Test
	public void leaderboardTabsRankFriendsShowTheirPicturesAndScroll() {
		Harness game = logIn("token-ada");
		List<String> weekly = rows(game);
		// Each row string is the slot's texts followed by its background texture name, as built by
		// rows(). The top three weekly scores get gold, silver and copper slots.
		assertEquals(Arrays.asList("Ben Quarry 6 1 21,000 slot_gold.png", "Cleo Vein 4 2 15,000 slot_silver.png", "Eve Nugget 2 3 3,500 slot_copper.png"), weekly.subList(0, 3));
		// No weekly score: "-" on a green slot; the own row also shows the weekly world rank.
		assertEquals(new HashSet<String>(Arrays.asList("Ada Stone 1 - 0 4 slot_green.png", "Dev Shaft 3 - 0 slot_green.png")), new HashSet<String>(weekly.subList(3, 5)));
		game.tap("leaderboard_head_bg_alltime_disabled.png");
		assertEquals(Arrays.asList("Ben Quarry 6 1 64,000 slot_gold.png", "Cleo Vein 4 2 38,000 slot_silver.png", "Dev Shaft 3 3 17,000 slot_copper.png",
				"Eve Nugget 2 4 6,000 slot_green.png", "Ada Stone 1 - 0 5 slot_green.png"), rows(game));

		// Pictures arrive after the board is built, so the check waits until picture() finds a
		// bitmap-atlas sprite under every slot; picture() returns null until then.
		game.realUntil("every profile picture", () -> game.all(LeaderBoardSlotDisplay.class).stream().allMatch(slot -> picture(slot) != null));
		for (LeaderBoardSlotDisplay slot : game.all(LeaderBoardSlotDisplay.class)) {
			Sprite picture = picture(slot);
			assertEquals(50, picture.getTextureRegion().getWidth(), 0);
			assertTrue(picture.getTextureRegion().getTexture().isLoadedToHardware());
		}

		float top = y(game.all(LeaderBoardSlotDisplay.class).get(0));
		// Drags upward by 200 pixels. That is more than the 92 a single row can scroll, so the
		// assertion below also proves the scroll is clamped.
		game.drag(240, 520, 240, 320);
		game.idle(1);
		// Five rows of 92 in a window of four: the board scrolls by one row at most.
		assertEquals(top - 92, y(game.all(LeaderBoardSlotDisplay.class).get(0)), 0.01);
		// Scrolling by dragging must not count as a touch on a row, which would open a medal
		// dialog (see the next test).
		assertTrue(game.all(MedalDialog.class).isEmpty());
	}

	@Test
	public void touchingARowShowsThatFriendsMedals() {
		Harness game = logIn("token-ada");
		// Taps the row at a local point rather than on one of its named buttons, so the row's own
		// touch handler opens the medals.
		game.tap(slot(game, "Ben Quarry"), 100, 45);
		game.until("the medal dialog", () -> !game.all(MedalDialog.class).isEmpty());
		assertEquals(Arrays.asList("btn_close_normal.png", "\"Ben Quarry\"", "gold_medal_big.png", "silver_medal_big.png", "bronze_medal_big.png", "\"X 2\"", "\"X 1\"", "\"X 0\""),
				screen(game.all(MedalDialog.class).get(0)));
		// The board's slots are removed while the medal dialog is up; closing it must bring all
		// five back.
		assertTrue(game.all(LeaderBoardSlotDisplay.class).isEmpty());
		game.tap("btn_close_normal.png");
		game.until("the board again", () -> game.all(MedalDialog.class).isEmpty() && game.all(LeaderBoardSlotDisplay.class).size() == 5);
	}

	@Test
	public void energySentToAFriendWaitsInTheFriendsInbox() {
		Harness ada = logIn("token-ada");
		// Sending energy must mark the button disabled, start a gift timer for BEN and leave
		// exactly one give_heart request on the server.
		ada.tap(slot(ada, "Ben Quarry"), "btn_send_energy_normal.png");
		ada.until("the sent mark", () -> screen(slot(ada, "Ben Quarry")).contains("btn_send_energy_disabled.png"));
		assertFalse(screen(slot(ada, "Ben Quarry")).contains("btn_send_energy_normal.png"));
		assertTrue(ada.mActivity.getOnlinePlayer().getRequestTimerList().hasGiftTimerForUid(BEN));
		assertEquals(Arrays.asList(ADA + " " + BEN + " give_heart"), requests());

		// The request is left on the server, so a separate Harness logged in as BEN sees it as a
		// pending inbox entry.
		Harness ben = logIn("token-ben");
		ben.realUntil("the pending inbox", () -> ben.shows("btn_inbox_pending_normal.png"));
		ben.tap("btn_inbox_pending_normal.png");
		ben.realUntil("the gift with its picture", () -> ben.scene() instanceof InboxScene && picture(ben.all(InboxRecordDisplay.class).get(0)) != null);
		assertEquals(Arrays.asList("Ada Stone send you an energy"), texts(ben, InboxRecordDisplay.class));

		// Ada's next login gets the gift timer back from the server, and a board built with it shows Ben's button disabled.
		Harness ada2 = logIn("token-ada");
		// A fresh login starts with no local timers, so the gift timer for BEN can only come from
		// the server.
		ada2.realUntil("the gift timer", () -> ada2.mActivity.getOnlinePlayer().getRequestTimerList().hasGiftTimerForUid(BEN));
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
		// Taps the plus button inside the first EnergyBar to open the energy dialog that holds the
		// ask button.
		ada.tap(ada.all(EnergyBar.class).get(0), "btn_plus_normal.png");
		ada.until("the energy dialog", () -> ada.shows("btn_ask_normal.png"));
		ada.tap("btn_ask_normal.png");
		List<String> asked = Arrays.asList(ADA + " " + BEN + " request_heart", ADA + " " + CLEO + " request_heart", ADA + " " + DEV + " request_heart",
				ADA + " " + EVE + " request_heart", ADA + " " + FINN + " request_heart");
		// FINN, who does not play, is asked as well; requests go to all five other seeded accounts
		// in this order.
		ada.realUntil("the requests", () -> requests().equals(asked));
		for (String uid : new String[] { BEN, CLEO, DEV, EVE, FINN }) {
			assertTrue(uid, ada.mActivity.getOnlinePlayer().getRequestTimerList().hasRequestTimerForUid(uid));
		}
		// Everyone asked is now excluded, so nobody is asked twice.
		ada.tap("btn_ask_normal.png");
		ada.idle(1);
		// The second ask finds every friend excluded by a live request timer, so no new request
		// reaches the server.
		assertEquals(asked, requests());
	}

	@Test
	public void inboxAcceptsHelpsAndIgnoresEachRequest() {
		Harness ben = logIn("token-ben");
		ben.tap(slot(ben, "Ada Stone"), "btn_send_energy_normal.png");
		// Running count of server requests: BEN's gift (1) plus BEN asking everyone (5) is 6, so
		// CLEO's gift makes 7.
		ben.realUntil("the gift", () -> requests().size() == 1);
		askEveryone(ben);
		Harness cleo = logIn("token-cleo");
		cleo.tap(slot(cleo, "Ada Stone"), "btn_send_energy_normal.png");
		cleo.realUntil("the gift", () -> requests().size() == 7);
		askEveryone(cleo);
		askEveryone(logIn("token-dev"));
		askEveryone(logIn("token-eve"));

		Harness ada = logIn("token-ada");
		ada.realUntil("the pending inbox", () -> ada.shows("btn_inbox_pending_normal.png"));
		ada.tap("btn_inbox_pending_normal.png");
		ada.realUntil("the inbox with pictures", () -> ada.scene() instanceof InboxScene
				&& ada.all(InboxRecordDisplay.class).stream().allMatch(record -> picture(record) != null));
		// Six requests reach ADA, but only four rows are listed; the other two are counted in the
		// "+2 pending requests" label.
		assertEquals(Arrays.asList("Ben Quarry send you an energy", "Ben Quarry request an energy", "Cleo Vein send you an energy", "Cleo Vein request an energy"),
				texts(ada, InboxRecordDisplay.class));
		assertTrue(ada.shows("+2 pending requests"));

		answer(ada, "Ben Quarry send you an energy", "btn_accept_normal.png");
		// A button ending in "_send_normal.png" answers and also sends one back. answer()
		// therefore expects the server count to stay the same rather than drop by one.
		answer(ada, "Cleo Vein send you an energy", "btn_accept_send_normal.png");
		answer(ada, "Ben Quarry request an energy", "btn_help_normal.png");
		answer(ada, "Cleo Vein request an energy", "btn_help_send_normal.png");
		assertEquals(Arrays.asList("Dev Shaft request an energy", "Eve Nugget request an energy"), texts(ada, InboxRecordDisplay.class));
		// With two requests left, both fit in the list, so no pending label remains.
		assertFalse(ada.shows("+1 pending request"));
		answer(ada, "Dev Shaft request an energy", "btn_ignore_normal.png");
		answer(ada, "Eve Nugget request an energy", "btn_ignore_normal.png");

		// Two gifts taken; one sent back and one asked for in return, with their timers.
		assertEquals(7, ada.mActivity.getOnlinePlayer().getEnergy());
		assertEquals(7, GameServer.getAccount(ADA).mEnergy);
		assertEquals(Arrays.asList(6, 6, 2), Arrays.asList(GameServer.getAccount(BEN).mEnergy, GameServer.getAccount(CLEO).mEnergy, GameServer.getAccount(DEV).mEnergy));
		assertTrue(requests().containsAll(Arrays.asList(ADA + " " + CLEO + " give_heart", ADA + " " + CLEO + " request_heart")));
		assertTrue(ada.mActivity.getOnlinePlayer().getRequestTimerList().hasGiftTimerForUid(CLEO));
		assertTrue(ada.mActivity.getOnlinePlayer().getRequestTimerList().hasRequestTimerForUid(CLEO));

		ada.tap("btn_close_normal.png");
		ada.realUntil("the empty inbox", () -> ada.scene() instanceof OnlineMenuScene && ada.shows("btn_inbox_empty_normal.png"));
		ada.tap("btn_inbox_empty_normal.png");
		assertEquals("App Request Inbox Status/Inbox is empty.", dialog());
	}

	@Test
	public void weeklyResultShowsTheRankOrTheMedalAndClosesSkipsOrPublishes() throws Exception {
		// The week is over when the server starts; Ada scored 1000 in it, fourth among friends.
		Path seed = Files.createTempFile("seed", ".json");
		// Writes a temporary copy of the seed where ADA's entry also carries a weekly score of
		// 1000; the rest of the seed is unchanged.
		Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/standin/seed.json")), StandardCharsets.UTF_8)
				.replace("\"token\": \"token-ada\"", "\"token\": \"token-ada\", \"weekly_score\": 1000").getBytes(StandardCharsets.UTF_8));
		// Both properties are set before Harness.startServer so that the server start reads the
		// edited seed and the ended week.
		System.setProperty("oreblitz.seed", seed.toString());
		System.setProperty("oreblitz.weekEndsIn", "0");
		Harness.startServer();

		Harness ada = logIn("token-ada");
		ada.realUntil("the weekly result", () -> !ada.all(WeeklyResultDialog.class).isEmpty());
		assertEquals(Arrays.asList("The latest weekly tournament", "You are #4", "You didn't get any medal", "Try your best next time"),
				Harness.texts(ada.all(WeeklyResultDialog.class).get(0)));
		ada.tap("btn_close_normal.png");
		ada.until("the board", () -> ada.all(WeeklyResultDialog.class).isEmpty() && ada.all(LeaderBoardSlotDisplay.class).size() == 5);

		Harness ben = logIn("token-ben");
		ben.realUntil("the weekly result", () -> !ben.all(WeeklyResultDialog.class).isEmpty());
		// BEN, the top weekly scorer, gets the gold medal view, and publishing it must produce the
		// first feed post with BEN as sender.
		assertTrue(screen(ben.all(WeeklyResultDialog.class).get(0)).containsAll(Arrays.asList("\"Congratulation!!\"", "\"You won the gold medal!!\"", "gold_medal_big.png")));
		ben.tap("btn_publish_normal.png");
		ben.until("the board", () -> ben.all(WeeklyResultDialog.class).isEmpty() && ben.all(LeaderBoardSlotDisplay.class).size() == 5);
		Map<String, String> post = GameServer.getPosts().get(0);
		assertEquals(Arrays.asList(BEN, "I won the gold medal", "I was #1 in the latest weekly tournament"), Arrays.asList(post.get("from"), post.get("caption"), post.get("description")));

		Harness cleo = logIn("token-cleo");
		cleo.realUntil("the weekly result", () -> !cleo.all(WeeklyResultDialog.class).isEmpty());
		assertTrue(cleo.shows("You won the silver medal!!"));
		cleo.tap("btn_skip_normal.png");
		cleo.until("the board", () -> cleo.all(WeeklyResultDialog.class).isEmpty() && cleo.all(LeaderBoardSlotDisplay.class).size() == 5);
		// CLEO skipped, so the only post is still BEN's.
		assertEquals(1, GameServer.getPosts().size());
	}

	@Test
	public void aRoundThatPassesAFriendWinsTheChallengeAndPostsTheResults() {
		Harness ada = logIn("token-ada");
		playRound(ada);
		ada.until("the new highscore", () -> ada.shows("new_highscore_label.png") && ada.shows("btn_publish_normal.png"));
		ada.tap("btn_publish_normal.png");
		ada.until("the level up", () -> ada.shows("level_up_label.png") && ada.shows("btn_publish_normal.png"));
		ada.tap("btn_publish_normal.png");
		ada.realUntil("the reported round", () -> GameServer.getAccount(ADA).mHighscore > 0);
		long score = GameServer.getAccount(ADA).mHighscore;
		// Passing BEN's all-time 64,000, the best among ADA's friends, is what makes the round a
		// won challenge.
		assertTrue("score " + score, score > 64000);
		assertEquals(Arrays.asList(
				Arrays.asList(ADA, "I has a new highscore", "My highscore is now: " + score),
				Arrays.asList(ADA, "I reach a new level", "My level is now: 2")), posts());

		skipResult(ada, WonChallengeScene.class);
		ada.until("the won challenge buttons", () -> ada.shows("btn_publish_normal.png"));
		WonChallengeScene won = (WonChallengeScene) ada.scene();
		// The friend's slot first, then the player's: rank, name (cut to 170 wide) and score in each.
		assertEquals(Arrays.asList("NO.2", "Ben Quar", "64,000", "NO.1", "Ada Sto", Harness.money(score)), Harness.texts(won));
		ada.realUntil("both pictures", () -> ada.all(Sprite.class).stream().filter(sprite -> sprite.getTextureRegion().getTexture() instanceof BitmapTextureAtlas).count() == 2);
		ada.tap("btn_publish_normal.png");
		ada.until("the online menu", () -> ada.scene() instanceof OnlineMenuScene);
		// Index 2 because the highscore and level-up posts checked above sit at 0 and 1.
		Map<String, String> post = GameServer.getPosts().get(2);
		assertEquals(Arrays.asList(ADA, BEN, "I won your challenge"), Arrays.asList(post.get("from"), post.get("to"), post.get("caption")));

		// Dev passes a friend too, and skips the post.
		Harness dev = logIn("token-dev");
		playRound(dev);
		skipResult(dev, WonChallengeScene.class);
		dev.until("the won challenge buttons", () -> dev.shows("btn_skip_normal.png"));
		dev.tap("btn_skip_normal.png");
		dev.until("the online menu", () -> dev.scene() instanceof OnlineMenuScene);
		// DEV skipped, so the count stays at the three posts made by ADA.
		assertEquals(3, GameServer.getPosts().size());
	}

	@Test
	public void withoutFacebookPublishingAsksForAnAccountAndWithItInvitesAndShareComplete() {
		// Starts without logging in, so there is no Facebook session when publishing is tried.
		Harness game = new Harness().openOfflineMenu();
		playRound(game);
		game.until("the new highscore", () -> game.shows("btn_publish_normal.png"));
		game.tap("btn_publish_normal.png");
		assertEquals("Error/Need Facebook account.", dialog());
		// The error leaves the player on the highscore screen rather than moving on.
		assertTrue(game.shows("new_highscore_label.png"));

		skipResult(game, OfflineMenuScene.class);
		game.tap("btn_back.png");
		game.until("the main menu", () -> game.scene() instanceof MainMenuScene);
		assertFalse(game.shows("btn_invite_facebook.png"));
		game.logIn("token-ada");

		game.tap("btn_world_rank_normal.png");
		game.realUntil("the post", () -> posts().size() == 1);
		// Rank 4 is the same weekly world rank that ADA's own leaderboard row shows in the first
		// test.
		assertEquals(Arrays.asList(ADA, "I'm good at playing Ore Blitz.", "My Ore Blitz weekly world rank is 4"), posts().get(0));

		game.tap("btn_back.png");
		game.until("the main menu", () -> game.scene() instanceof MainMenuScene);
		game.tap("btn_invite_facebook.png");
		// Only the friend who does not play yet is invited.
		game.realUntil("the invitation", () -> requests().equals(Arrays.asList(ADA + " " + FINN + " invite")));
	}

	@Test
	public void dialogsThatFailChangeNothing() {
		Harness ada = logIn("token-ada");
		// With the server stopped, every request fails. The assertions check that the send button,
		// the gift timer and the exclude list all stay as they were before the taps.
		GameServer.stop();
		ada.tap(slot(ada, "Ben Quarry"), "btn_send_energy_normal.png");
		ada.idle(1);
		assertTrue(screen(slot(ada, "Ben Quarry")).contains("btn_send_energy_normal.png"));
		assertFalse(ada.mActivity.getOnlinePlayer().getRequestTimerList().hasGiftTimerForUid(BEN));
		ada.tap(ada.all(EnergyBar.class).get(0), "btn_plus_normal.png");
		ada.tap("btn_ask_normal.png");
		ada.idle(1);
		assertEquals(null, ada.mActivity.getOnlinePlayer().getRequestTimerList().getExcludeUidRequestList());
	}

	// --- playing

	/** Starts the game as the token's user and logs in with the main menu's "play online" button. */
	private static Harness logIn(String pToken) {
		// Session keeps its active session in a static field; clearing it makes each login open a
		// new session instead of reusing the previous account's.
		Session.setActiveSession(null);
		Harness game = new Harness();
		game.logIn(pToken);
		return game;
	}

	private static void askEveryone(Harness pGame) {
		// Five new requests are expected because each seeded player has five other accounts to
		// ask.
		int before = requests().size();
		pGame.tap(pGame.all(EnergyBar.class).get(0), "btn_plus_normal.png");
		pGame.tap("btn_ask_normal.png");
		pGame.realUntil("the requests", () -> requests().size() == before + 5);
	}

	/** Taps the button of the inbox row with these texts; the row goes and the server forgets its request. */
	private static void answer(Harness pGame, String pRow, String pButton) {
		int before = GameServer.getRequests().size();
		pGame.tap(pGame.all(InboxRecordDisplay.class).get(texts(pGame, InboxRecordDisplay.class).indexOf(pRow)), pButton);
		// Answers that also send something add one request of their own. For example, with 6
		// requests before, "btn_help_send_normal.png" waits for 6 - 1 + 1 = 6, while
		// "btn_help_normal.png" waits for 5.
		int sent = pButton.endsWith("_send_normal.png") ? 1 : 0;
		pGame.realUntil(pRow + " answered", () -> !texts(pGame, InboxRecordDisplay.class).contains(pRow) && GameServer.getRequests().size() == before - 1 + sent);
	}

	/** Skips the result screen's stops (skip at a stop, a tap elsewhere while it counts) until the next scene shows. */
	private static void skipResult(Harness pGame, Class<?> pNext) {
		// Capped at 100 tries, half a second apart. If the scene never appears, the until call
		// below fails with a message instead of the loop running forever.
		for (int i = 0; i < 100 && !pNext.isInstance(pGame.scene()); i++) {
			boolean stop = pGame.shows("btn_skip_normal.png");
			// Taps (100, 470) when a skip button shows, otherwise (240, 700), away from it, to
			// hurry the counting along.
			pGame.tap(stop ? 100 : 240, stop ? 470 : 700);
			pGame.idle(0.5);
		}
		pGame.until("the " + pNext.getSimpleName(), () -> pNext.isInstance(pGame.scene()));
	}

	/** Starts a round from the start menu and plays it by swapping, each time, the first pair of ores at rest that makes a run. */
	private static void playRound(Harness pGame) {
		pGame.startRound();
		// At most 2000 steps. The loop ends as soon as the round leaves GamePlayScene.
		for (int i = 0; i < 2000 && pGame.scene() instanceof GamePlayScene; i++) {
			int[] move = pGame.move();
			if (move == null) {
				// A null move means no pair is at rest that makes a run, so it waits a tenth of a
				// second for falling ores to settle.
				pGame.idle(0.1);
			} else {
				pGame.swap(move, false);
			}
		}
	}

	// --- reading the screen and the server

	private static float y(IEntity pEntity) {
		return pEntity.convertLocalToSceneCoordinates(0, 0)[1];
	}

	private static LeaderBoardSlotDisplay slot(Harness pGame, String pName) {
		return pGame.entityShowing(LeaderBoardSlotDisplay.class, pName);
	}

	/** Each leaderboard row, top to bottom: its texts and its slot. */
	private static List<String> rows(Harness pGame) {
		List<String> rows = new ArrayList<String>();
		for (LeaderBoardSlotDisplay slot : pGame.all(LeaderBoardSlotDisplay.class)) {
			List<String> row = Harness.texts(slot);
			// The slot's first child's first child is the background sprite whose texture region
			// name (slot_gold.png, slot_green.png, ...) is appended as the row's last word.
			row.add(((Sprite) slot.getChildByIndex(0).getChildByIndex(0)).getTextureRegion().getName());
			rows.add(String.join(" ", row));
		}
		return rows;
	}

	/** The texts of each entity of this class on screen, top to bottom. */
	private static List<String> texts(Harness pGame, Class<? extends IEntity> pClass) {
		List<String> rows = new ArrayList<String>();
		for (IEntity entity : pGame.all(pClass)) {
			rows.add(String.join(" ", Harness.texts(entity)));
		}
		return rows;
	}

	/** The profile picture under this entity: a sprite over a downloaded bitmap's atlas. */
	private static Sprite picture(IEntity pRoot) {
		for (IEntity entity : Harness.shown(pRoot)) {
			// Only the downloaded profile pictures are told apart by being on a
			// BitmapTextureAtlas. The first match is returned, and null means none has loaded yet.
			if (entity instanceof Sprite && ((Sprite) entity).getTextureRegion().getTexture() instanceof BitmapTextureAtlas) {
				return (Sprite) entity;
			}
		}
		return null;
	}

	/** The server's app requests as "sender recipient data". */
	private static List<String> requests() {
		List<String> list = new ArrayList<String>();
		for (GameServer.Request request : GameServer.getRequests()) {
			// Joined as "sender recipient data" so that whole request lists can be compared with
			// strings built from the uid constants.
			list.add(request.mSenderUid + " " + request.mRecipientUid + " " + request.mData);
		}
		return list;
	}

	/** The server's feed posts as [from, caption, description]. */
	private static List<List<String>> posts() {
		List<List<String>> list = new ArrayList<List<String>>();
		for (Map<String, String> post : GameServer.getPosts()) {
			// Only these three fields are kept; tests that check "to" read the post map directly.
			list.add(Arrays.asList(post.get("from"), post.get("caption"), post.get("description")));
		}
		return list;
	}
}
