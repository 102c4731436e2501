// Stand-in for AndEngine's RenderSurfaceView (no rendering): a plain View that turns its touches into scene touches.
package org.andengine.opengl.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;

public class RenderSurfaceView extends View {
	private Engine mEngine;

	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}

	public void setRenderer(final Engine pEngine, final IRendererListener pRendererListener) {
		mEngine = pEngine;
		updateSurface();
	}

	@Override
	protected void onSizeChanged(final int pWidth, final int pHeight, final int pOldWidth, final int pOldHeight) {
		super.onSizeChanged(pWidth, pHeight, pOldWidth, pOldHeight);
		updateSurface();
	}

	/** The camera is shown in the resolution policy's area of this view (480x800 until laid out). */
	private void updateSurface() {
		final Camera camera = mEngine.getCamera();
		final boolean laidOut = getWidth() > 0 && getHeight() > 0;
		// The view keeps its laid-out size and the policy only picks the camera's rectangle inside
		// it, whereas AndEngine's RenderSurfaceView measures itself through the resolution policy.
		final Rect surface = mEngine.getEngineOptions().getResolutionPolicy().getSurfaceRect(laidOut ? getWidth() : Math.round(camera.getWidth()), laidOut ? getHeight() : Math.round(camera.getHeight()));
		camera.setSurfaceSize(surface.left, surface.top, surface.width(), surface.height());
	}

	/** Pixel position in this view to camera (scene) coordinates, queued for the engine's next frame. */
	@Override
	public boolean onTouchEvent(final MotionEvent pMotionEvent) {
		final Camera camera = mEngine.getCamera();
		final int actionIndex = pMotionEvent.getActionIndex();
		for (int i = 0; i < pMotionEvent.getPointerCount(); i++) {
			final int action;
			switch (pMotionEvent.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					action = TouchEvent.ACTION_DOWN;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					action = TouchEvent.ACTION_UP;
					break;
				case MotionEvent.ACTION_MOVE:
					action = TouchEvent.ACTION_MOVE;
					break;
				case MotionEvent.ACTION_CANCEL:
					action = TouchEvent.ACTION_CANCEL;
					break;
				default:
					return false;
			}
			if (action != TouchEvent.ACTION_MOVE && action != TouchEvent.ACTION_CANCEL && i != actionIndex) {
				continue;
			}
			final float x = camera.getXMin() + (pMotionEvent.getX(i) - camera.getSurfaceX()) * camera.getWidth() / camera.getSurfaceWidth();
			final float y = camera.getYMin() + (pMotionEvent.getY(i) - camera.getSurfaceY()) * camera.getHeight() / camera.getSurfaceHeight();
			mEngine.onTouchEvent(TouchEvent.obtain(x, y, action, pMotionEvent.getPointerId(i)));
		}
		return true;
	}
}
