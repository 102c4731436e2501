// Stand-in for AndEngine's Scene (no rendering): the root entity, with touch areas, touch binding and a touch listener.
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private final HashMap<Integer, ITouchArea> mTouchAreaBindings = new HashMap<Integer, ITouchArea>();
	private boolean mTouchAreaBindingOnActionDownEnabled;
	private boolean mTouchAreaBindingOnActionMoveEnabled;
	private IOnSceneTouchListener mOnSceneTouchListener;

	public void registerTouchArea(final ITouchArea pTouchArea) {
		mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		mTouchAreaBindings.values().removeAll(Collections.singleton(pTouchArea));
		return mTouchAreas.remove(pTouchArea);
	}

	public void clearTouchAreas() {
		mTouchAreas.clear();
		mTouchAreaBindings.clear();
	}

	/** An area that takes a DOWN then gets the pointer's later events even off its bounds. */
	public void setTouchAreaBindingOnActionDownEnabled(final boolean pEnabled) {
		mTouchAreaBindingOnActionDownEnabled = pEnabled;
	}

	/** As above, for an area that takes a MOVE. */
	public void setTouchAreaBindingOnActionMoveEnabled(final boolean pEnabled) {
		mTouchAreaBindingOnActionMoveEnabled = pEnabled;
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		mOnSceneTouchListener = pOnSceneTouchListener;
	}

	/**
	 * The pointer's bound area first (not for DOWN; UP and CANCEL unbind it), then the areas that
	 * contain the point in registration order until one returns true, then the scene touch listener.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		final Integer pointerID = pSceneTouchEvent.getPointerID();
		if (!pSceneTouchEvent.isActionDown()) {
			final ITouchArea boundArea = (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) ? mTouchAreaBindings.remove(pointerID) : mTouchAreaBindings.get(pointerID);
			if (boundArea != null && onAreaTouchEvent(boundArea, pSceneTouchEvent, x, y)) {
				return true;
			}
		}
		// A copy, so areas may register or unregister areas from their callbacks.
		for (final ITouchArea touchArea : mTouchAreas.toArray(new ITouchArea[mTouchAreas.size()])) {
			if (mTouchAreas.contains(touchArea) && touchArea.contains(x, y) && onAreaTouchEvent(touchArea, pSceneTouchEvent, x, y)) {
				if ((pSceneTouchEvent.isActionDown() && mTouchAreaBindingOnActionDownEnabled) || (pSceneTouchEvent.isActionMove() && mTouchAreaBindingOnActionMoveEnabled)) {
					mTouchAreaBindings.put(pointerID, touchArea);
				}
				return true;
			}
		}
		return mOnSceneTouchListener != null && mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
	}

	private static boolean onAreaTouchEvent(final ITouchArea pTouchArea, final TouchEvent pSceneTouchEvent, final float pX, final float pY) {
		final float[] local = pTouchArea.convertSceneToLocalCoordinates(pX, pY);
		return pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
	}
}
