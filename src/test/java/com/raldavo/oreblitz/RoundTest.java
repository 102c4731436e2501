/*
 * Plays offline rounds by touch and checks the rules of play against the GamePlayScene's private
 * state, which get reads by reflection. Moves are picked from the ore grid with Harness.moves and
 * runAfter, either ranked by move or paired by swapDuringCascade. play and settle then advance the
 * game frame by frame through step. Each step compares the frame with the previous one kept in the
 * mLast fields, checks scores and bomb clearing, and adds to counters the tests assert on at their
 * end. save must run before startRound, which builds the Harness.
 */
package com.raldavo.oreblitz;

import static com.raldavo.oreblitz.Harness.cell;
import static com.raldavo.oreblitz.Harness.money;
import static com.raldavo.oreblitz.Harness.moves;
import static com.raldavo.oreblitz.Harness.runAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.andengine.audio.sound.Sound;
import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.MotionEvent;

/** A round of the offline game (jobs 4-6), played by touches chosen from the ores the scene shows. */
@RunWith(RobolectricTestRunner.class)
public class RoundTest {
	private Harness mGame;

	// What play showed: bomb effects still running with the ores they cover, kinds seen, chains, ...
	private final Map<Bomb, List<Ore>> mBombs = new HashMap<Bomb, List<Ore>>();
	private final Set<String> mBombKinds = new HashSet<String>();
	/**
	 * mChains counts bombs that appeared while others were still running; mTimeAdded counts frames
	 * whose remaining time rose.
	 */
	private int mChains;
	private int mTimeAdded;
	/**
	 * mCascadeRuns counts scored runs whose previous combo was above 1; mCascadeSwaps counts pairs
	 * of moves made by swapDuringCascade.
	 */
	private int mCascadeRuns;
	private int mCascadeSwaps;
	private boolean mSawLastWave;
	/**
	 * Values from the previous step; an empty state makes the next step skip its comparisons.
	 */
	private String mLastState = "";
	private float mLastTime;
	private long mLastScore;
	private int mLastCombo = 1;
	private int mLastBonus = 1;
	/**
	 * True when the previous frame had no bomb effect running.
	 */
	private boolean mLastQuiet = true;

	@Test
	public void playTwiceSpendsThePowersInStockAndEachActs() throws Exception {
		// One of each power is saved, so starting the round spends them: time ores go from 5 to 4
		// and the others to 0.
		save(1);
		startRound();
		OfflinePlayer player = mGame.mActivity.getOfflinePlayer();
		assertEquals(4, player.getTimeOre());
		assertEquals(0, player.getBombGen() + player.getBonusStarter() + player.getFiveSec() + player.getWormHole());
		assertTrue(player.isEnableTimeOre() && player.isEnableBombGen() && player.isEnableBonusStarter() && player.isEnableFiveSec() && player.isEnableWormHole());
		// The save is rewritten at once with the worm hole spent.
		assertEquals(0, Harness.readSave().getInt("mWormHole"));
		mGame.until("Ready", () -> mGame.shows("ready.png"));
		// With five seconds more, the clock shows 65 during Ready.
		assertTrue("five seconds more", mGame.shows("65"));
		mGame.until("Go", () -> mGame.shows("go.png"));
		mGame.until("play", () -> state().equals("START"));
		assertTrue("bonus starter", mGame.shows("X2"));
		Ore x5 = null;
		// Keeps the last X5 ore of row 6, the top row.
		for (Ore ore : ores()[6]) {
			x5 = ore.getMultiplier() == 5 ? ore : x5;
		}
		assertNotNull("worm hole's X5 ore in the top row", x5);
		TripleRushBtn rush = null;
		// The triple rush button is found among the round's direct children.
		for (int i = 0; i < round().getChildCount(); i++) {
			rush = round().getChildByIndex(i) instanceof TripleRushBtn ? (TripleRushBtn) round().getChildByIndex(i) : rush;
		}
		assertNotNull("bomb gen's triple rush button", rush);

		// After 3.2 s with no move, the hint shows.
		mGame.idle(3.2);
		Sprite hint = (Sprite) get(round(), "mHintSprite");
		assertTrue("hint after 3 s", hint.isVisible());
		// Turns the hint's position into a cell with a 64.5 px pitch, rows counted up from the
		// bottom. A hint at y 540.5 gives (627 - 540.5 - 22) / 64.5 = 1, row 1; x 123.5 gives
		// (123.5 + 22 - 16) / 64.5 ≈ 2.01, column 2.
		int row = Math.round((627 - hint.getY() - 22) / 64.5f), col = Math.round((hint.getX() + 22 - 16) / 64.5f);
		boolean movable = false;
		// Any in-grid neighbour whose swap makes a run proves the hint points at a movable ore.
		for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
			movable |= row + d[0] >= 0 && row + d[0] < 7 && col + d[1] >= 0 && col + d[1] < 7 && makesRun(row, col, row + d[0], col + d[1]);
		}
		assertTrue("the hint shows a movable ore", movable);
		// The starter's X2 drains to X1, playing the bonus-down sound once.
		mGame.until("the bonus gauge drained", () -> mGame.shows("X1"));
		assertEquals(1, ((Sound) get(round(), "mBonusDownSound")).getPlayCount());
		// Waits for both a time ore and an x2 to x4 ore, so the plays below can use them.
		mGame.until("a time ore and a bomb gen ore", () -> find(true) != null && find(false) != null);

		// Taps the button at the centre of its idle sprite.
		mGame.tap(rush, rush.mIdleSprite.getWidth() / 2, rush.mIdleSprite.getHeight() / 2);
		assertTrue("triple rush raises the multiplier", mGame.shows("X2"));
		mGame.idle(0.5);
		// Half a second later, the button has removed itself from the scene.
		assertNull(rush.getParent());
		// Plays moves that prefer time ores and new bombs until a frame's clock goes up or the
		// round ends.
		while (mTimeAdded == 0 && state().equals("START")) {
			play(false, true);
		}
		assertTrue("a matched time ore adds a second", mTimeAdded > 0);
	}

	@Test
	public void swapsAreKeptOnlyWhenTheyMakeARunWhichScoresAndCascades() throws Exception {
		startRound();
		mGame.until("play", () -> state().equals("START"));
		Ore[][] before = copy();
		int[] m = null;
		// Finds horizontally neighbouring ores of different colours whose swap makes no run; c
		// stops at 5, so c + 1 stays in the grid.
		for (int r = 0; r < 7 && m == null; r++) {
			for (int c = 0; c < 6 && m == null; c++) {
				m = before[r][c].getOreColor() != before[r][c + 1].getOreColor() && !makesRun(r, c, r, c + 1) ? new int[] {r, c, r, c + 1} : null;
			}
		}
		swap(m, false);
		settle();
		// The refused swap puts both ores back: same cells, x back to the cell's point less 32,
		// the can't-put sound played once, and no score.
		assertSame(before[m[0]][m[1]], ores()[m[0]][m[1]]);
		assertSame(before[m[2]][m[3]], ores()[m[2]][m[3]]);
		assertEquals(cell(m[0], m[1])[0] - 32, before[m[0]][m[1]].getX(), 0.01);
		assertEquals(1, ((Sound) get(round(), "mCantPutSound")).getPlayCount());
		assertEquals(0L, get(round(), "mScore"));

		// A three-ore run of plain ores if one exists; otherwise a plain run of another size.
		m = move(false, 3);
		before = copy();
		float gauge = (Float) get(round(), "mBonustimeCounter");
		swap(m, false);
		List<Ore> run = new ArrayList<Ore>();
		// Every ore of the run, looked up where it stood after the swap, must be detached at once.
		for (int[] at : runAfter(before, m)) {
			run.add(oreAt(before, m, at));
			assertNull("a matched ore is cleared", run.get(run.size() - 1).getParent());
		}
		// above is one row over the run's highest cell in low's column. A run at rows 2 to 4 of
		// column 3 with low at (2, 3) gives 5, so the ore from (5, 3) must have fallen into (2,
		// 3). Past row 6 a new ore fills the cell, and the check compares it with itself.
		int[] low = runAfter(before, m).get(0);
		int above = low[0];
		for (int[] at : runAfter(before, m)) {
			above = at[1] == low[1] ? Math.max(above, at[0] + 1) : above;
		}
		assertSame("the ore above falls", above > 6 ? ores()[low[0]][low[1]] : oreAt(before, m, new int[] {above, low[1]}), ores()[low[0]][low[1]]);
		// The top cell of low's column holds an ore that was not in the old top row.
		assertFalse("a new ore fills the top", List.of(before[6]).contains(ores()[6][low[1]]));
		assertEquals("three plain ores score 3 x 300", 900L, get(round(), "mScore"));
		// The combo counter already stands at 2 for the next run.
		assertEquals(2, get(round(), "mComboCount"));
		assertTrue("the gauge fills", (Float) get(round(), "mBonustimeCounter") > gauge + 1);
		// Once still, no cleared ore is back in the grid and each ore sits at its cell's y less
		// 32.
		settle();
		for (int r = 0; r < 7; r++) {
			for (int c = 0; c < 7; c++) {
				assertFalse(run.contains(ores()[r][c]));
				assertEquals(cell(r, c)[1] - 32, ores()[r][c].getY(), 0.01);
			}
		}
		// A still table resets the combo to 1.
		assertEquals(1, get(round(), "mComboCount"));
		// Keeps playing, alternating drags and taps, until step sees a cascade run; each kept swap
		// must raise the score.
		for (int i = 0; mCascadeRuns == 0 && state().equals("START"); i++) {
			long score = (Long) get(round(), "mScore");
			play(i % 2 == 0, false);
			assertTrue("a kept swap scores", (Long) get(round(), "mScore") > score);
		}
		assertTrue("a cascade run scores with the combo", mCascadeRuns > 0);
	}

	@Test
	public void bombOresExplodeClearTheirCellsAndChain() throws Exception {
		// Four of each power, one set for each of the up to four games, since a new game spends
		// them again.
		save(4);
		startRound();
		// The ores are random: new games (at most four rounds) until each bomb, a chain and a bomb
		// swapped in during a cascade were seen.
		for (int i = 0; i < 4 && (mBombKinds.size() < 4 || mChains == 0 || mCascadeSwaps == 0); i++) {
			if (i > 0) {
				pause();
				mGame.tap("btn_newgame_normal.png");
			}
			mGame.until("play", () -> state().equals("START"));
			// Each game stops at 4 s left, at the end of play, or once everything has been seen.
			while (state().equals("START") && (Float) get(round(), "mRemainingTime") > 4 && (mBombKinds.size() < 4 || mChains == 0 || mCascadeSwaps == 0)) {
				// swapDuringCascade is tried until it has succeeded once; when it finds no pair, a
				// targeted move is played instead.
				if (mCascadeSwaps > 0 || !swapDuringCascade()) {
					play(false, true);
				}
			}
		}
		assertEquals(Set.of("X2Bomb", "X3Bomb", "X4Bomb", "X5Bomb"), mBombKinds);
		assertTrue("a bomb sets off another", mChains > 0);
		assertTrue("an x2 ore swapped into a run during a cascade", mCascadeSwaps > 0);
	}

	@Test
	public void pauseResumesRestartsOrLeavesTheRound() throws Exception {
		save(1);
		startRound();
		mGame.until("play", () -> state().equals("START"));
		// One scored move before pausing.
		play(false, false);
		GamePlayScene round = round();
		pause();
		// While paused for 2 s, the remaining time must not change at all.
		float time = (Float) get(round, "mRemainingTime");
		mGame.idle(2);
		assertEquals("the clock stops", time, (Float) get(round, "mRemainingTime"), 0);
		mGame.tap("btn_resume_normal.png");
		assertSame(round, mGame.scene());
		// After resuming, 3.2 s without moves bring bonus time and the hint, which the next pause
		// checks.
		mGame.idle(3.2);
		assertTrue((Float) get(round, "mRemainingTime") < time);
		assertTrue((Long) get(round, "mScore") > 0);

		pause();
		assertTrue("in bonus time, with the hint", (Integer) get(round, "mBonusMultiplier") > 1 && ((Sprite) get(round, "mHintSprite")).isVisible());
		// New game keeps the same scene object but resets the score and the 60 s clock, and spends
		// another time ore, 4 to 3.
		mGame.tap("btn_newgame_normal.png");
		assertSame(round, mGame.scene());
		assertEquals(0L, get(round, "mScore"));
		assertEquals(60f, (Float) get(round, "mRemainingTime"), 0);
		assertEquals("new game spends the powers again", 3, mGame.mActivity.getOfflinePlayer().getTimeOre());
		mGame.until("Ready", () -> mGame.shows("ready.png"));
		assertTrue("bonus time is over", ((Sprite) get(round, "mBackgroundSprite")).isVisible() && !((Entity) get(round, "mBonusTimeSprite")).isVisible());
		assertFalse("the old hint is gone", ((Sprite) get(round, "mHintSprite")).isVisible());
		mGame.until("play", () -> state().equals("START"));

		pause();
		mGame.tap("btn_exit_normal.png");
		mGame.until("the offline start menu", () -> mGame.scene() instanceof OfflineMenuScene);
	}

	@Test
	public void timeUpReportsTheScoreAndTheResultCountsIt() throws Exception {
		startRound();
		mGame.until("play", () -> state().equals("START"));
		// Scores until 3 s are left or the score reaches 40,000.
		while ((Float) get(round(), "mRemainingTime") > 3 && (Long) get(round(), "mScore") < 40000) {
			play(false, false);
		}
		long score = 0;
		// Waits until 0.6 s are left, then swaps so the run's cascade outlasts the clock. This
		// repeats until LAST_WAVE is seen, keeping the score from just before that last move.
		while (!mSawLastWave && state().equals("START")) {
			while ((Float) get(round(), "mRemainingTime") > 0.6f) {
				step();
			}
			score = (Long) get(round(), "mScore");
			swap(move(false, 0), false);
			settle();
		}
		assertTrue("time up waits for the last wave", mSawLastWave);
		GamePlayScene round = round();
		mGame.until("time up", () -> mGame.shows("timeup.png"));
		long last = (Long) get(round, "mScore");
		assertTrue(last > score);
		OfflinePlayer player = mGame.mActivity.getOfflinePlayer();
		// The reported highscore adds 1% of the score, rounded down: 45,678 gives 45,678 + 456 =
		// 46,134. The same value must also be saved.
		assertEquals("the score with the level bonus is reported", last + last / 100, player.getHighScore());
		assertEquals(player.getHighScore(), Harness.readSave().getLong("mHighscore"));

		mGame.until("the result", () -> mGame.scene() instanceof TotalScoreScene);
		TotalScoreScene result = (TotalScoreScene) mGame.scene();
		mGame.until("new high score", () -> mGame.shows("new_highscore_label.png"));
		assertTrue(mGame.shows(money(last + last / 100)));
		mGame.tap("btn_skip_normal.png");
		// After the highscore screen is skipped, the result counts coins and experience.
		mGame.until("the count", () -> get(result, "mState").toString().equals("ANIMATING_EXP"));
		mGame.idle(0.15);
		assertTrue("coins are counted", (Integer) get(result, "mCoinCount") > 500);
		int levelUps = 0, skips = 0;
		// Drives the result to its end. During counting a tap skips ahead, a level-up screen is
		// counted and skipped, and any other state just gets 0.1 s.
		while (mGame.scene() == result) {
			String state = get(result, "mState").toString();
			if (state.equals("ANIMATING_EXP")) {
				// Far from the next level up or the end, 0.3 s of counting would not leave the count.
				boolean far = (Long) get(result, "mScoreCount") > 9000 && Player.expForLevel((Integer) get(result, "mLevelCount")) - (Integer) get(result, "mExpCount") > 3;
				mGame.tap(240, 720);
				// far needs the score count above 9000 and more than 3 experience left to the next
				// level; only such taps must visibly leave counting, and they are the ones
				// counted.
				skips += far ? 1 : 0;
				assertTrue("a tap skips ahead", !far || mGame.scene() != result || !get(result, "mState").toString().equals("ANIMATING_EXP"));
			} else if (state.equals("SHOW_LEVEL_UP")) {
				assertTrue(mGame.shows("level_up_label.png"));
				levelUps++;
				mGame.tap("btn_skip_normal.png");
			} else {
				mGame.idle(0.1);
			}
		}
		// The level is 1 plus each level-up shown, and at least one tap must have skipped.
		assertTrue("level up", skips > 0 && levelUps > 0 && player.getLevel() == 1 + levelUps);
		assertEquals(player.getCoin(), get(result, "mCoinCount"));
		mGame.until("the offline start menu", () -> mGame.scene() instanceof OfflineMenuScene);
		// The offline menu shows the final coins, highscore and level, read from its private
		// Texts.
		assertEquals(money(player.getCoin()), ((Text) get(get(mGame.scene(), "mCoinBar"), "mCoinText")).getText().toString());
		assertEquals(money(player.getHighScore()), ((Text) get(mGame.scene(), "mHighScoreText")).getText().toString());
		assertEquals(String.valueOf(player.getLevel()), ((Text) get(mGame.scene(), "mLevelText")).getText().toString());
	}

	// Setting up and reading the game

	/** A saved player with this many of each power (time ores 5), read by the game when it starts. */
	private static void save(int pEach) throws Exception {
		// Only the five other powers are written, and this must happen before the Harness starts
		// the game.
		Harness.writeSave("mBombGen", pEach, "mBonusGen", pEach, "mBonusStarter", pEach, "mFiveSec", pEach, "mWormHole", pEach);
	}

	private void startRound() {
		// Replaces mGame with a new Harness, opens the offline menu and starts a round.
		mGame = new Harness().openOfflineMenu();
		mGame.startRound();
	}

	private void pause() {
		mGame.tap("btn_pause_normal.png");
		assertTrue(mGame.scene() instanceof PauseScene);
		// Clearing the last state makes the first frame after the pause skip the checks, so a new
		// game's reset score or clock is not compared with the frame before the pause.
		mLastState = "";
	}

	/**
	 * Fields found by get, keyed by the object's class name followed by the field name.
	 */
	private static final Map<String, Field> FIELDS = new HashMap<String, Field>();

	/**
	 * Looks in the object's class and then its superclasses, caching the field under the object's
	 * own class; setAccessible lets private fields be read.
	 */
	static Object get(Object pObject, String pName) {
		try {
			Field field = FIELDS.get(pObject.getClass().getName() + pName);
			for (Class<?> c = pObject.getClass(); field == null; c = c.getSuperclass()) {
				for (Field declared : c.getDeclaredFields()) {
					if (declared.getName().equals(pName)) {
						field = declared;
						field.setAccessible(true);
						FIELDS.put(pObject.getClass().getName() + pName, field);
					}
				}
			}
			return field.get(pObject);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private GamePlayScene round() {
		return (GamePlayScene) mGame.scene();
	}

	private String state() {
		// Empty outside a round, so loops that wait on START end when the scene changes.
		return mGame.scene() instanceof GamePlayScene ? get(round(), "mGameState").toString() : "";
	}

	private Ore[][] ores() {
		return (Ore[][]) get(round(), "mOres");
	}

	/** A time ore, or an x2 to x4 ore. */
	private Ore find(boolean pTimeOre) {
		// Scans from row 0 up and returns the first match, or null.
		for (Ore[] row : ores()) {
			for (Ore ore : row) {
				if (pTimeOre ? ore.isTimeOre() : ore.getMultiplier() > 1 && ore.getMultiplier() < 5) {
					return ore;
				}
			}
		}
		return null;
	}

	private Ore[][] copy() {
		// Each row array is cloned, so the copy keeps which ore sat in each cell, while the Ore
		// objects stay shared with the scene.
		Ore[][] copy = new Ore[7][];
		for (int r = 0; r < 7; r++) {
			copy[r] = ores()[r].clone();
		}
		return copy;
	}

	// Choosing moves

	/** The ore at this cell once the move is made. */
	private static Ore oreAt(Ore[][] pOres, int[] pMove, int[] pAt) {
		// A swapped cell gets the ore from the other cell of the move: move {2, 3, 2, 4} read at
		// (2, 3) gives (2 + 2 - 2, 3 + 4 - 3) = (2, 4).
		boolean moved = pAt[0] == pMove[0] && pAt[1] == pMove[1] || pAt[0] == pMove[2] && pAt[1] == pMove[3];
		return moved ? pOres[pMove[0] + pMove[2] - pAt[0]][pMove[1] + pMove[3] - pAt[1]] : pOres[pAt[0]][pAt[1]];
	}

	private boolean makesRun(int pRow, int pCol, int pRow2, int pCol2) {
		return !runAfter(ores(), new int[] {pRow, pCol, pRow2, pCol2}).isEmpty();
	}

	/** Whether a bomb of this multiplier at (pRow, pCol) covers the cell (pR, pC). */
	private static boolean covers(int pMultiplier, int pRow, int pCol, int pR, int pC) {
		// An x5 covers every cell, an x2 its column at and below its row, and an x3 the 3 by 3
		// square around it; an x4, and any other value, covers its row and column.
		return pMultiplier == 5 || (pMultiplier == 2 ? pC == pCol && pR <= pRow : pMultiplier == 3 ? Math.abs(pR - pRow) <= 1 && Math.abs(pC - pCol) <= 1 : pR == pRow || pC == pCol);
	}

	/**
	 * A swap that makes a run. With pTargets, best one whose bomb sets off another, then one of a
	 * bomb not seen yet or a time ore, keeping other bombs for later; else one of plain ores, of
	 * pSize ores if there is one.
	 */
	private int[] move(boolean pTargets, int pSize) {
		// Rank starts at 2 for a run of pSize ores, else 1. Each run ore has a value: time ore 5,
		// an unseen bomb kind 6, a seen bomb 0, plain 3, and an x2 to x4 bomb adds 10 for each
		// bomb-multiplier ore outside the run it covers. Plain ores leave the rank alone. With
		// pTargets, other values raise it to at least the value; otherwise the rank drops to at
		// most 0. The first move of highest rank wins, so an unseen x3 covering one other bomb ore
		// (16) beats a plain run (2). With no moves, null.
		Ore[][] ores = ores();
		int[] best = null;
		int bestRank = -1;
		for (int[] m : moves(ores)) {
			List<int[]> run = runAfter(ores, m);
			int rank = run.size() == pSize ? 2 : 1;
			for (int[] at : run) {
				int x = oreAt(ores, m, at).getMultiplier(), value = oreAt(ores, m, at).isTimeOre() ? 5 : x > 1 && !mBombKinds.contains("X" + x + "Bomb") ? 6 : x > 1 ? 0 : 3;
				for (int i = 0; i < 49 && x > 1 && x < 5; i++) {
					boolean inRun = false;
					for (int[] other : run) {
						inRun |= other[0] == i / 7 && other[1] == i % 7;
					}
					value += !inRun && covers(x, at[0], at[1], i / 7, i % 7) && oreAt(ores, m, new int[] {i / 7, i % 7}).getMultiplier() > 1 ? 10 : 0;
				}
				rank = value == 3 ? rank : pTargets && value > 0 ? Math.max(rank, value) : Math.min(rank, 0);
			}
			if (rank > bestRank) {
				best = m;
				bestRank = rank;
			}
		}
		return best;
	}

	/** The columns whose ores a move swaps or clears, as bits. */
	private static int columns(Ore[][] pOres, int[] pMove) {
		// Bit c is set for each column c the move touches. Swapping (1, 2) with (1, 3) and
		// clearing cells in columns 3 and 4 sets bits 2, 3 and 4, giving 28.
		int columns = 1 << pMove[1] | 1 << pMove[3];
		for (int[] at : runAfter(pOres, pMove)) {
			columns |= 1 << at[1];
		}
		return columns;
	}

	/**
	 * When a plain run and a run with an x2 ore (not above another of its run) can be made in
	 * columns apart, makes both with quick taps: the second while the first one's cascade is due.
	 */
	private boolean swapDuringCascade() {
		// second needs an x2 ore with no cell of its run directly under it. first must be all
		// plain ores and share no column with second, so its falling ores leave second's cells in
		// place.
		Ore[][] ores = ores();
		for (int[] second : moves(ores)) {
			boolean x2 = false;
			for (int[] at : runAfter(ores, second)) {
				boolean below = false;
				for (int[] other : runAfter(ores, second)) {
					below |= other[1] == at[1] && other[0] == at[0] - 1;
				}
				x2 |= oreAt(ores, second, at).getMultiplier() == 2 && !below;
			}
			for (int[] first : moves(ores)) {
				boolean plain = x2 && (columns(ores, first) & columns(ores, second)) == 0;
				for (int[] at : runAfter(ores, first)) {
					plain &= oreAt(ores, first, at).getMultiplier() == 1;
				}
				if (plain) {
					// Taps first's two cells, then second's, each as a down and an up with no
					// frames between, so the second swap is made while the first's cascade is due.
					for (int i = 0; i < 8; i += 2) {
						float[] at = cell((i < 4 ? first : second)[i % 4], (i < 4 ? first : second)[i % 4 + 1]);
						mGame.touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
						mGame.touch(MotionEvent.ACTION_UP, at[0], at[1]);
					}
					// mLastQuiet is cleared as in swap, since these runs score without being seen.
					mCascadeSwaps++;
					mLastQuiet = false;
					settle();
					return true;
				}
			}
		}
		return false;
	}

	// Playing

	private void swap(int[] pMove, boolean pDrag) {
		mGame.swap(pMove, pDrag);
		// The swap's own run is scored unseen, while the bonus may have changed.
		mLastQuiet = false;
	}

	/** Makes a move, then plays on until the table is still. */
	private void play(boolean pDrag, boolean pTargets) {
		// Always a three-ore move if one exists.
		swap(move(pTargets, 3), pDrag);
		settle();
	}

	private void settle() {
		// Steps at least once, then keeps going through LAST_WAVE, and during START while anything
		// moves.
		do {
			step();
		} while (state().equals("LAST_WAVE") || state().equals("START") && busy());
	}

	private boolean busy() {
		GamePlayScene round = round();
		// Busy while the scene or any ore runs a modifier, bomb callbacks are pending, or bomb
		// effects are shown.
		boolean busy = round.getEntityModifierCount() > 0 || (Integer) get(round, "mBombCallback") > 0 || ((Entity) get(round, "mBombEffectLayer")).getChildCount() > 0;
		for (Ore[] row : ores()) {
			for (Ore ore : row) {
				busy |= ore.getEntityModifierCount() > 0;
			}
		}
		return busy;
	}

	/** One frame, checking what it showed against the rules. */
	private void step() {
		// 0.016 s is about one frame at 60 per second; a scene other than a round is not checked.
		mGame.idle(0.016);
		if (!(mGame.scene() instanceof GamePlayScene)) {
			return;
		}
		GamePlayScene round = round();
		Entity layer = (Entity) get(round, "mBombEffectLayer");
		// Bombs still recorded from earlier frames mean a newly shown one is a chain.
		boolean running = !mBombs.isEmpty();
		for (int i = 0; i < layer.getChildCount(); i++) {
			Bomb bomb = (Bomb) layer.getChildByIndex(i);
			if (!mBombs.containsKey(bomb)) {
				mChains += running ? 1 : 0;
				mBombKinds.add(bomb.getClass().getSimpleName());
				List<Ore> covered = new ArrayList<Ore>();
				// The covered ores are taken from the grid when the bomb first appears, and no two
				// running bombs may share a cell.
				int row = bomb.mBombIndex.row, col = bomb.mBombIndex.column;
				for (Bomb other : mBombs.keySet()) {
					assertFalse("a bomb goes off once", other.mBombIndex.row == row && other.mBombIndex.column == col);
				}
				int x = bomb instanceof X2Bomb ? 2 : bomb instanceof X3Bomb ? 3 : bomb instanceof X4Bomb ? 4 : 5;
				for (int k = 0; k < 49; k++) {
					if (covers(x, row, col, k / 7, k % 7)) {
						covered.add(ores()[k / 7][k % 7]);
					}
				}
				mBombs.put(bomb, covered);
			}
		}
		// Once the effect layer is empty, every ore a finished bomb covered must be detached; the
		// record then starts afresh.
		if (layer.getChildCount() == 0) {
			for (List<Ore> covered : mBombs.values()) {
				for (Ore ore : covered) {
					assertNull("a bombed ore is cleared", ore.getParent());
				}
			}
			mBombs.clear();
		}
		String state = state();
		mSawLastWave |= state.equals("LAST_WAVE");
		float time = (Float) get(round, "mRemainingTime");
		long score = (Long) get(round, "mScore");
		int combo = (Integer) get(round, "mComboCount"), bonus = (Integer) get(round, "mBonusMultiplier");
		boolean quiet = layer.getChildCount() == 0;
		// Frames are compared only when both this one and the last were in play.
		if (mLastState.matches("START|LAST_WAVE") && state.matches("START|LAST_WAVE")) {
			mTimeAdded += time > mLastTime + 0.001f ? 1 : 0;
			// A score change, with the combo up by exactly one and no bombs in either frame, is
			// taken as one run. Its gain must be a whole number of units of 300 x last bonus x
			// last combo, and at least 3 units. Bonus 2 and combo 3 give a unit of 1800, so three
			// plain ores score 5400.
			if (score != mLastScore && combo == mLastCombo + 1 && quiet && mLastQuiet) {
				long unit = 300L * mLastBonus * mLastCombo;
				assertTrue("one run scores its multipliers x 300 x bonus x combo", (score - mLastScore) % unit == 0 && (score - mLastScore) / unit >= 3);
				mCascadeRuns += mLastCombo > 1 ? 1 : 0;
			}
		}
		mLastState = state;
		mLastTime = time;
		mLastScore = score;
		mLastCombo = combo;
		mLastBonus = bonus;
		mLastQuiet = quiet;
	}
}
