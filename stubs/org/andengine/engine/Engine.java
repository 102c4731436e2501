// Stand-in for AndEngine's Engine (no rendering): runs the frames of the current scene on the main looper.
package org.andengine.engine;

import java.util.ArrayList;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;

public class Engine {
	private static final long FRAME_MILLIS = 16;

	private final EngineOptions mEngineOptions;
	private final Camera mCamera;
	private final GLState mGLState = new GLState();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<TouchEvent> mTouchEvents = new ArrayList<TouchEvent>();
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private Scene mScene;
	private long mLastTickMillis;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			final long now = SystemClock.uptimeMillis();
			final float secondsElapsed = (now - mLastTickMillis) / 1000f;
			mLastTickMillis = now;
			// Posted first, so the loop goes on even if this frame throws.
			mHandler.postDelayed(this, FRAME_MILLIS);
			onUpdate(secondsElapsed);
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
		mCamera = pEngineOptions.getCamera();
	}

	public EngineOptions getEngineOptions() {
		return mEngineOptions;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public Scene getScene() {
		return mScene;
	}

	/** Only this scene is then updated, drawn and touched. */
	public void setScene(final Scene pScene) {
		mScene = pScene;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.remove(pUpdateHandler);
	}

	/** Runs at the start of the next frame, after earlier ones. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		mUpdateThreadRunnables.add(pRunnable);
	}

	/** Queues a touch (scene coordinates) for the current scene at the start of the next frame. */
	public void onTouchEvent(final TouchEvent pTouchEvent) {
		mTouchEvents.add(pTouchEvent);
	}

	public void start() {
		mLastTickMillis = SystemClock.uptimeMillis();
		mHandler.postDelayed(mFrame, FRAME_MILLIS);
	}

	public void stop() {
		mHandler.removeCallbacks(mFrame);
	}

	/** One frame: touches, update-thread runnables, update handlers, scene update, scene draw. */
	private void onUpdate(final float pSecondsElapsed) {
		final TouchEvent[] touchEvents = mTouchEvents.toArray(new TouchEvent[mTouchEvents.size()]);
		mTouchEvents.clear();
		for (final TouchEvent touchEvent : touchEvents) {
			if (mScene != null) {
				mScene.onSceneTouchEvent(touchEvent);
			}
		}

		final Runnable[] runnables = mUpdateThreadRunnables.toArray(new Runnable[mUpdateThreadRunnables.size()]);
		mUpdateThreadRunnables.clear();
		for (final Runnable runnable : runnables) {
			runnable.run();
		}

		for (final IUpdateHandler updateHandler : mUpdateHandlers.toArray(new IUpdateHandler[mUpdateHandlers.size()])) {
			if (mUpdateHandlers.contains(updateHandler)) {
				updateHandler.onUpdate(pSecondsElapsed);
			}
		}

		if (mScene != null) {
			mScene.onUpdate(pSecondsElapsed);
			mScene.onDraw(mGLState, mCamera);
		}
	}
}
