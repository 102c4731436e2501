package com.raldavo.oreblitz;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.view.RenderSurfaceView;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GameServer;

/** Drives the game as a user does: looper time, touches on the screen, and what the scene tree shows. */
public class Harness {
	public final OreBlitzActivity mActivity;
	/** The host's side of the activity's life (pause, stop, destroy), e.g. after the user exits. */
	public final ActivityController<OreBlitzActivity> mController;

	public Harness() {
		ShadowAsyncHttpClient.reset();
		mController = Robolectric.buildActivity(OreBlitzActivity.class).setup();
		mActivity = mController.get();
		until("the main menu", () -> scene() instanceof MainMenuScene);
	}

	public Scene scene() {
		return mActivity.getEngine().getScene();
	}

	/** Plays the game forward by this many seconds of looper time. */
	public void idle(double pSeconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (pSeconds * 1000)));
	}

	/** Plays on until the condition holds (at most 60 s of game time, some 20 times faster than real time). */
	public void until(String pWhat, BooleanSupplier pCondition) {
		playUntil(pWhat, pCondition, 600, 0.1, 5);
	}

	/**
	 * Plays on in step with real time until the condition holds (at most 30 s): for what waits on HTTP answers or on the
	 * players' timer threads, which take real time while the game's own patience (the login's 30 s) is game time.
	 */
	public void realUntil(String pWhat, BooleanSupplier pCondition) {
		playUntil(pWhat, pCondition, 1500, 0.02, 20);
	}

	private void playUntil(String pWhat, BooleanSupplier pCondition, int pSteps, double pSeconds, long pSleep) {
		for (int i = 0; i < pSteps && !pCondition.getAsBoolean(); i++) {
			idle(pSeconds);
			try { Thread.sleep(pSleep); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		if (!pCondition.getAsBoolean()) {
			throw new AssertionError("never saw " + pWhat + "; screen: " + screen());
		}
	}

	private View surface() {
		ViewGroup frame = (ViewGroup) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
		return frame.getChildAt(0);
	}

	/** One MotionEvent action at scene coordinates, then 0.05 s; for gestures quicker than tap(). */
	public void touch(int pAction, float pX, float pY) {
		Camera camera = mActivity.getEngine().getCamera();
		float px = camera.getSurfaceX() + pX * camera.getSurfaceWidth() / camera.getWidth();
		float py = camera.getSurfaceY() + pY * camera.getSurfaceHeight() / camera.getHeight();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, pAction, px, py, 0);
		((RenderSurfaceView) surface()).dispatchTouchEvent(event);
		event.recycle();
		idle(0.05);
	}

	/** A tap at scene coordinates, then a short wait. */
	public void tap(float pX, float pY) {
		touch(MotionEvent.ACTION_DOWN, pX, pY);
		touch(MotionEvent.ACTION_UP, pX, pY);
		idle(0.2);
	}

	public void drag(float pFromX, float pFromY, float pToX, float pToY) {
		touch(MotionEvent.ACTION_DOWN, pFromX, pFromY);
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, pFromX + (pToX - pFromX) * i / 4, pFromY + (pToY - pFromY) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, pToX, pToY);
		idle(0.2);
	}

	/** Taps the centre of the first sprite on screen that shows this region. */
	public void tap(String pRegion) {
		tap(scene(), pRegion);
	}

	/** Taps the centre of the first sprite shown under pRoot that shows this region. */
	public void tap(IEntity pRoot, String pRegion) {
		Sprite sprite = sprite(pRoot, pRegion);
		if (sprite == null) {
			throw new AssertionError(pRegion + " is not in " + screen(pRoot));
		}
		tap(sprite, sprite.getWidth() / 2, sprite.getHeight() / 2);
	}

	/** A tap at these coordinates inside the entity. */
	public void tap(IEntity pEntity, float pX, float pY) {
		float[] at = pEntity.convertLocalToSceneCoordinates(pX, pY);
		tap(at[0], at[1]);
	}

	public Sprite sprite(String pRegion) {
		return sprite(scene(), pRegion);
	}

	public static Sprite sprite(IEntity pRoot, String pRegion) {
		for (IEntity entity : shown(pRoot)) {
			if (entity instanceof Sprite && pRegion.equals(((Sprite) entity).getTextureRegion().getName())) {
				return (Sprite) entity;
			}
		}
		return null;
	}

	public boolean shows(String pRegionOrText) {
		for (String item : screen()) {
			if (item.equals(pRegionOrText) || item.contains("\"" + pRegionOrText)) {
				return true;
			}
		}
		return false;
	}

	/** The entities a user sees: visible through all their parents and inside the 480x800 screen. */
	public static List<IEntity> shown(IEntity pRoot) {
		List<IEntity> list = new ArrayList<IEntity>();
		collect(pRoot, list);
		return list;
	}

	private static void collect(IEntity pEntity, List<IEntity> pList) {
		if (!pEntity.isVisible()) {
			return;
		}
		float[] at = ((Entity) pEntity).convertLocalToSceneCoordinates(0, 0);
		if (at[0] < 480 && at[1] < 800) {
			pList.add(pEntity);
		}
		for (int i = 0; i < pEntity.getChildCount(); i++) {
			collect(pEntity.getChildByIndex(i), pList);
		}
	}

	/** Region names and "texts" of what is on screen, in draw order. */
	public List<String> screen() {
		return scene() == null ? new ArrayList<String>() : screen(scene());
	}

	/** Region names and "texts" shown under this entity, in draw order. */
	public static List<String> screen(IEntity pRoot) {
		List<String> items = new ArrayList<String>();
		for (IEntity entity : shown(pRoot)) {
			if (entity instanceof Text) {
				items.add("\"" + ((Text) entity).getText() + "\"");
			} else if (entity instanceof Sprite && ((Sprite) entity).getTextureRegion().getName() != null) {
				items.add(((Sprite) entity).getTextureRegion().getName());
			}
		}
		return items;
	}

	/** The texts shown under this entity, in draw order. */
	public static List<String> texts(IEntity pRoot) {
		List<String> texts = new ArrayList<String>();
		for (IEntity entity : shown(pRoot)) {
			if (entity instanceof Text) {
				texts.add(((Text) entity).getText().toString());
			}
		}
		return texts;
	}

	/** The texts of the first entity of this class on screen, top to bottom. */
	public List<String> texts(Class<? extends IEntity> pClass) {
		return texts(all(pClass).get(0));
	}

	/** The entities of this class on screen, top to bottom. */
	public <T extends IEntity> List<T> all(Class<T> pClass) {
		List<T> list = new ArrayList<T>();
		for (IEntity entity : shown(scene())) {
			if (pClass.isInstance(entity)) {
				list.add(pClass.cast(entity));
			}
		}
		list.sort((a, b) -> Float.compare(a.convertLocalToSceneCoordinates(0, 0)[1], b.convertLocalToSceneCoordinates(0, 0)[1]));
		return list;
	}

	/** The first entity of this class on screen, top to bottom, that shows this text. */
	public <T extends IEntity> T entityShowing(Class<T> pClass, String pText) {
		for (T entity : all(pClass)) {
			if (texts(entity).contains(pText)) {
				return entity;
			}
		}
		throw new AssertionError(pText + " is in no " + pClass.getSimpleName() + ": " + screen());
	}

	/** "title/message" of the alert dialog on screen, or null. */
	public static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getTitle() + "/" + shadowOf(dialog).getMessage();
	}

	/** Clicks this button (AlertDialog.BUTTON_POSITIVE, ...) of the latest alert dialog. */
	public void clickDialogButton(int pButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(pButton).performClick();
		idle(0.1);
	}

	public void pressBack() {
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(0.1);
	}

	/** An amount as the game shows it, e.g. 12,345. */
	public static String money(long pAmount) {
		return new DecimalFormat("###,###,###,##0").format(pAmount);
	}

	// Menus, the server stand-in and the offline save file

	/** From the main menu to the offline start menu. */
	public Harness openOfflineMenu() {
		tap("btn_play_main.png");
		until("the offline start menu", () -> scene() instanceof OfflineMenuScene);
		return this;
	}

	/** Logs in with the main menu's "play online" button, as the account of this Facebook token; the online start menu's first frames follow. */
	public void logIn(String pToken) {
		System.setProperty("oreblitz.facebook.token", pToken);
		tap("btn_play_fb.png");
		realUntil("the online start menu", () -> scene() instanceof OnlineMenuScene);
		idle(0.1);
	}

	/** From a start menu into a round: play shows the powers, play again starts. */
	public void startRound() {
		tap("btn_play_normal.png");
		tap("btn_play_normal.png");
		until("the round", () -> scene() instanceof GamePlayScene);
	}

	/** Starts the server stand-in on 127.0.0.1 afresh and points the game's server and Graph at it. */
	public static void startServer() throws Exception {
		String host = "http://127.0.0.1:" + GameServer.start(0);
		System.setProperty("oreblitz.server", host);
		System.setProperty("oreblitz.graph", host);
	}

	/** Stops the server stand-in and forgets the Facebook session and the settings tests make. */
	public static void stopServer() {
		GameServer.stop();
		Session.setActiveSession(null);
		for (String setting : new String[] {"facebook.token", "seed", "weekEndsIn"}) {
			System.clearProperty("oreblitz." + setting);
		}
	}

	private static final String SAVE = "oreblitz_player_stat_json.info";

	/** Writes the offline save file as OfflinePlayer does: a fresh player's values, with some changed (key, value, ...). */
	public static void writeSave(Object... pKeyValues) throws Exception {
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

	/** The offline save file, or null while there is none. */
	public static JSONObject readSave() {
		try (DataInputStream in = new DataInputStream(RuntimeEnvironment.getApplication().openFileInput(SAVE))) {
			return new JSONObject(in.readUTF());
		} catch (Exception e) {
			return null;
		}
	}

	// The board of a round: 7x7, row 0 at the bottom; the ore of (row, column) rests with its top left at (16 + 64.5 column, 627 - 64.5 row).

	/** The ores on screen by row and column, or null while any of them moves or is matched. */
	public Ore[][] board() {
		Ore[][] board = new Ore[7][7];
		int count = 0;
		for (IEntity entity : shown(scene())) {
			if (entity instanceof Ore) {
				// Positions in the table layer (a failed swap's shake leaves the layer itself 1 px off).
				Ore ore = (Ore) entity;
				int row = Math.round((627 - ore.getY()) / 64.5f), column = Math.round((ore.getX() - 16) / 64.5f);
				if (ore.getEntityModifierCount() > 0 || ore.getMatch() || row < 0 || row > 6 || column < 0 || column > 6
						|| Math.abs(ore.getX() - 16 - 64.5f * column) > 0.5f || Math.abs(627 - 64.5f * row - ore.getY()) > 0.5f) {
					return null;
				}
				board[row][column] = ore;
				count++;
			}
		}
		return count == 49 ? board : null;
	}

	/**
	 * The first swap that makes a run on the board on screen; null while the board moves, has none, or still holds a run: the
	 * game clears that a little after the ores land, and a swap begun before would slide ores that the cascade then moves.
	 */
	public int[] move() {
		Ore[][] board = board();
		List<int[]> moves = board == null || !runAfter(board, new int[4]).isEmpty() ? new ArrayList<int[]>() : moves(board);
		return moves.isEmpty() ? null : moves.get(0);
	}

	/** The swaps of neighbours {row, column, row, column} that the game keeps: those that make a run through a swapped ore. */
	public static List<int[]> moves(Ore[][] pOres) {
		List<int[]> moves = new ArrayList<int[]>();
		for (int i = 0; i < 98; i++) {
			int r = i / 14, c = i / 2 % 7;
			int[] m = i % 2 == 0 ? new int[] {r, c, r + 1, c} : new int[] {r, c, r, c + 1};
			if (m[2] < 7 && m[3] < 7 && runAfter(pOres, m).stream().anyMatch(at -> at[0] == m[0] && at[1] == m[1] || at[0] == m[2] && at[1] == m[3])) {
				moves.add(m);
			}
		}
		return moves;
	}

	/** The cells in a run once the two ores of the move are swapped. */
	public static List<int[]> runAfter(Ore[][] pOres, int[] pMove) {
		ORE_COLORS[][] colors = new ORE_COLORS[7][7];
		for (int r = 0; r < 7; r++) {
			for (int c = 0; c < 7; c++) {
				colors[r][c] = pOres[r][c].getOreColor();
			}
		}
		colors[pMove[0]][pMove[1]] = pOres[pMove[2]][pMove[3]].getOreColor();
		colors[pMove[2]][pMove[3]] = pOres[pMove[0]][pMove[1]].getOreColor();
		List<int[]> run = new ArrayList<int[]>();
		for (int r = 0; r < 7; r++) {
			for (int c = 0; c < 7; c++) {
				if (line(colors, r, c, 1, 0) >= 3 || line(colors, r, c, 0, 1) >= 3) {
					run.add(new int[] {r, c});
				}
			}
		}
		return run;
	}

	/** How many ores of one colour stand in line through (pRow, pCol) in this direction. */
	private static int line(ORE_COLORS[][] pColors, int pRow, int pCol, int pDRow, int pDCol) {
		int n = 1;
		for (int s = -1; s <= 1; s += 2) {
			for (int i = 1; ; i++) {
				int r = pRow + s * i * pDRow, c = pCol + s * i * pDCol;
				if (r < 0 || r > 6 || c < 0 || c > 6 || pColors[r][c] != pColors[pRow][pCol]) {
					break;
				}
				n++;
			}
		}
		return n;
	}

	/** The centre of a cell on screen. */
	public static float[] cell(int pRow, int pCol) {
		return new float[] {16 + 64.5f * pCol + 32, 627 - 64.5f * pRow + 32};
	}

	/** Swaps the two ores of the move with a tap on each, or a drag from the first to the second. */
	public void swap(int[] pMove, boolean pDrag) {
		float[] from = cell(pMove[0], pMove[1]), to = cell(pMove[2], pMove[3]);
		if (pDrag) {
			drag(from[0], from[1], to[0], to[1]);
		} else {
			tap(from[0], from[1]);
			tap(to[0], to[1]);
		}
	}
}
