// Stand-in for AndEngine's LoopEntityModifier (endless form): restarts its modifier each time it ends; never finishes.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Spends each frame's time across restarts, so one long frame can finish several runs.
 */
public class LoopEntityModifier implements IEntityModifier {
	private final IEntityModifier mEntityModifier;

	public LoopEntityModifier(final IEntityModifier pEntityModifier) {
		mEntityModifier = pEntityModifier;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		float used = 0;
		do {
			used += mEntityModifier.onUpdate(pSecondsElapsed - used, pItem);
			if (mEntityModifier.isFinished()) {
				mEntityModifier.reset();
			}
		} while (used < pSecondsElapsed);
		return pSecondsElapsed;
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public void reset() {
		mEntityModifier.reset();
	}
}
