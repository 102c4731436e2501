// Stand-in for AndEngine's SequenceEntityModifier: runs its modifiers one after another; time left over flows on.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier implements IEntityModifier {
	private final IEntityModifierListener mEntityModifierListener;
	private final IEntityModifier[] mEntityModifiers;
	private int mCurrentIndex;
	private boolean mStarted;
	private boolean mFinished;

	public SequenceEntityModifier(final IEntityModifier... pEntityModifiers) {
		this(null, pEntityModifiers);
	}

	public SequenceEntityModifier(final IEntityModifierListener pEntityModifierListener, final IEntityModifier... pEntityModifiers) {
		mEntityModifierListener = pEntityModifierListener;
		// An empty array is accepted here and fails only at the first onUpdate with an index
		// error; AndEngine's SequenceModifier throws IllegalArgumentException in its constructor.
		mEntityModifiers = pEntityModifiers;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			if (mEntityModifierListener != null) {
				mEntityModifierListener.onModifierStarted(this, pItem);
			}
		}
		// Each child fires its own listener from its own onUpdate.
		float used = 0;
		do {
			final IEntityModifier current = mEntityModifiers[mCurrentIndex];
			used += current.onUpdate(pSecondsElapsed - used, pItem);
			if (!current.isFinished()) {
				break;
			}
			mCurrentIndex++;
			if (mCurrentIndex == mEntityModifiers.length) {
				mFinished = true;
				if (mEntityModifierListener != null) {
					mEntityModifierListener.onModifierFinished(this, pItem);
				}
				break;
			}
		} while (used < pSecondsElapsed);
		return used;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void reset() {
		for (final IEntityModifier modifier : mEntityModifiers) {
			modifier.reset();
		}
		mCurrentIndex = 0;
		mStarted = false;
		mFinished = false;
	}
}
