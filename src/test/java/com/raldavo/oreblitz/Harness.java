package com.raldavo.oreblitz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the game as a user does: looper time, touches on the screen, and what the scene tree shows. */
public class Harness {
	public final OreBlitzActivity mActivity;
	/** The host's side of the activity's life (pause, stop, destroy), e.g. after the user exits. */
	public final ActivityController<OreBlitzActivity> mController;

	public Harness() {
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

	/** Plays on until the condition holds (at most 60 s of game time), letting HTTP answers come back. */
	public void until(String pWhat, BooleanSupplier pCondition) {
		for (int i = 0; i < 600 && !pCondition.getAsBoolean(); i++) {
			idle(0.1);
			try { Thread.sleep(2); } catch (InterruptedException e) { throw new RuntimeException(e); }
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
		Sprite sprite = sprite(pRegion);
		if (sprite == null) {
			throw new AssertionError(pRegion + " is not on screen: " + screen());
		}
		float[] centre = sprite.convertLocalToSceneCoordinates(sprite.getWidth() / 2, sprite.getHeight() / 2);
		tap(centre[0], centre[1]);
	}

	public Sprite sprite(String pRegion) {
		for (IEntity entity : shown(scene())) {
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
		List<String> items = new ArrayList<String>();
		if (scene() == null) {
			return items;
		}
		for (IEntity entity : shown(scene())) {
			if (entity instanceof Text) {
				items.add("\"" + ((Text) entity).getText() + "\"");
			} else if (entity instanceof Sprite && ((Sprite) entity).getTextureRegion().getName() != null) {
				items.add(((Sprite) entity).getTextureRegion().getName());
			}
		}
		return items;
	}
}
