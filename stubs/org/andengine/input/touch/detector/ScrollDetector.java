// Stand-in for AndEngine's ScrollDetector: turns a pointer's drag into started/scroll/finished calls.
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

public class ScrollDetector {
	/**
	 * Fixed here, while AndEngine's detector takes this minimum distance through a constructor
	 * argument and a setter, with 10 only as the default.
	 */
	private static final float TRIGGER_SCROLL_MINIMUM_DISTANCE = 10;
	private static final int INVALID_POINTER_ID = -1;

	private final IScrollDetectorListener mScrollDetectorListener;
	private int mPointerID = INVALID_POINTER_ID;
	private boolean mTriggering;
	private float mLastX;
	private float mLastY;

	public ScrollDetector(final IScrollDetectorListener pScrollDetectorListener) {
		mScrollDetectorListener = pScrollDetectorListener;
	}

	/** Deltas are in scene units, measured since the last report. */
	public boolean onTouchEvent(final TouchEvent pTouchEvent) {
		final float x = pTouchEvent.getX();
		final float y = pTouchEvent.getY();
		if (pTouchEvent.isActionDown()) {
			mPointerID = pTouchEvent.getPointerID();
			mTriggering = false;
			mLastX = x;
			mLastY = y;
			return true;
		}
		if (pTouchEvent.getPointerID() != mPointerID) {
			return false;
		}
		final float distanceX = x - mLastX;
		final float distanceY = y - mLastY;
		if (pTouchEvent.isActionMove()) {
			if (mTriggering) {
				mScrollDetectorListener.onScroll(this, mPointerID, distanceX, distanceY);
			} else if (Math.abs(distanceX) > TRIGGER_SCROLL_MINIMUM_DISTANCE || Math.abs(distanceY) > TRIGGER_SCROLL_MINIMUM_DISTANCE) {
				mTriggering = true;
				mScrollDetectorListener.onScrollStarted(this, mPointerID, distanceX, distanceY);
			} else {
				return true;
			}
			mLastX = x;
			mLastY = y;
			return true;
		}
		if (pTouchEvent.isActionUp() || pTouchEvent.isActionCancel()) {
			final int pointerID = mPointerID;
			mPointerID = INVALID_POINTER_ID;
			if (mTriggering) {
				mTriggering = false;
				mScrollDetectorListener.onScrollFinished(this, pointerID, distanceX, distanceY);
			}
			return true;
		}
		return false;
	}

	public interface IScrollDetectorListener {
		public void onScrollStarted(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY);

		public void onScroll(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY);

		public void onScrollFinished(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY);
	}
}
