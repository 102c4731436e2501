// Stand-in for AndEngine's DurationEntityModifier: the timing and listener calls shared by the timed modifiers.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class DurationEntityModifier implements IEntityModifier {
	protected final float mDuration;
	protected final IEntityModifierListener mEntityModifierListener;
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;

	public DurationEntityModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener) {
		mDuration = pDuration;
		mEntityModifierListener = pEntityModifierListener;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			onSetInitialValues(pItem);
			if (mEntityModifierListener != null) {
				mEntityModifierListener.onModifierStarted(this, pItem);
			}
		}
		final float remaining = mDuration - mSecondsElapsed;
		final float used;
		if (pSecondsElapsed >= remaining) {
			// Clamped at the duration: the end values are applied exactly.
			used = remaining;
			mSecondsElapsed = mDuration;
			mFinished = true;
		} else {
			used = pSecondsElapsed;
			mSecondsElapsed += used;
		}
		onSetValues(pItem, mFinished ? 1 : mSecondsElapsed / mDuration);
		if (mFinished && mEntityModifierListener != null) {
			mEntityModifierListener.onModifierFinished(this, pItem);
		}
		return used;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void reset() {
		mSecondsElapsed = 0;
		mStarted = false;
		mFinished = false;
	}

	/** Called on the first update, before onModifierStarted. */
	protected void onSetInitialValues(final IEntity pItem) {
	}

	/** pPercentageDone runs from 0 to exactly 1. */
	protected void onSetValues(final IEntity pItem, final float pPercentageDone) {
	}

	/** Exact at both ends: pFrom at 0 and pTo at 1. */
	protected static float interpolate(final float pFrom, final float pTo, final float pPercentageDone) {
		return pFrom * (1 - pPercentageDone) + pTo * pPercentageDone;
	}
}
