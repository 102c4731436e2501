package com.raldavo.oreblitz;

import android.opengl.GLES20;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.opengl.util.GLState;

/**
 * Draws its children only inside a clip rectangle given in its own local coordinates. The
 * rectangle is turned into a GL scissor box on every draw, so it follows the entity when it or a
 * parent moves. Touch is not clipped.
 */
public class ClippingEntity extends Entity {

	protected float mClipX;
	protected float mClipY;
	protected float mClipWidth;
	protected float mClipHeight;

	public ClippingEntity(float pX, float pY, float pClipX, float pClipY, float pClipWidth, float pClipHeight) {
		super(pX, pY);
		mClipX = pClipX;
		mClipY = pClipY;
		mClipWidth = pClipWidth;
		mClipHeight = pClipHeight;
	}

	protected float getClipLeft() {
		return mClipX;
	}

	protected float getClipWidth() {
		return mClipWidth;
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		final float clipLeft = getClipLeft();
		// convertLocalToSceneCoordinates may return a shared array, so copy before the second call.
		float[] corner = convertLocalToSceneCoordinates(clipLeft, mClipY);
		final float x0 = corner[0];
		final float y0 = corner[1];
		corner = convertLocalToSceneCoordinates(clipLeft + getClipWidth(), mClipY + mClipHeight);
		final float x1 = corner[0];
		final float y1 = corner[1];

		// Scene to surface pixels. GL's y axis starts at the bottom, and the letterbox is centred, so
		// the margin below the surface equals getSurfaceY().
		final float scaleX = pCamera.getSurfaceWidth() / pCamera.getWidth();
		final float scaleY = pCamera.getSurfaceHeight() / pCamera.getHeight();
		final int left = Math.round((Math.min(x0, x1) - pCamera.getXMin()) * scaleX);
		final int right = Math.round((Math.max(x0, x1) - pCamera.getXMin()) * scaleX);
		final int top = Math.round((Math.min(y0, y1) - pCamera.getYMin()) * scaleY);
		final int bottom = Math.round((Math.max(y0, y1) - pCamera.getYMin()) * scaleY);
		GLES20.glScissor(pCamera.getSurfaceX() + left, pCamera.getSurfaceY() + pCamera.getSurfaceHeight() - bottom, right - left, bottom - top);

		final boolean wasEnabled = pGLState.enableScissorTest();
		super.onManagedDraw(pGLState, pCamera);
		pGLState.setScissorTestEnabled(wasEnabled);
	}
}
