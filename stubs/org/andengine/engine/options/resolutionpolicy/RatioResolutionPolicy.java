// Stand-in for AndEngine's RatioResolutionPolicy: the largest area of a fixed aspect ratio, centred (letterbox).
package org.andengine.engine.options.resolutionpolicy;

import android.graphics.Rect;

public class RatioResolutionPolicy implements IResolutionPolicy {
	private final float mRatio;

	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
		mRatio = pWidthRatio / pHeightRatio;
	}

	/**
	 * AndEngine's policy instead sizes the RenderSurfaceView in onMeasure; this returns a
	 * rectangle.
	 */
	@Override
	public Rect getSurfaceRect(final int pViewWidth, final int pViewHeight) {
		int width = pViewWidth;
		int height = pViewHeight;
		if ((float) pViewWidth / pViewHeight > mRatio) {
			width = Math.round(pViewHeight * mRatio);
		} else {
			height = Math.round(pViewWidth / mRatio);
		}
		final int left = (pViewWidth - width) / 2;
		final int top = (pViewHeight - height) / 2;
		return new Rect(left, top, left + width, top + height);
	}
}
