// Stand-in for AndEngine's MoveByModifier: moves by an offset from wherever the entity is when it starts.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveByModifier extends DurationEntityModifier {
	private final float mDeltaX;
	private final float mDeltaY;
	private float mStartX;
	private float mStartY;

	public MoveByModifier(final float pDuration, final float pDeltaX, final float pDeltaY) {
		this(pDuration, pDeltaX, pDeltaY, null);
	}

	public MoveByModifier(final float pDuration, final float pDeltaX, final float pDeltaY, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pEntityModifierListener);
		mDeltaX = pDeltaX;
		mDeltaY = pDeltaY;
	}

	@Override
	protected void onSetInitialValues(final IEntity pItem) {
		mStartX = pItem.getX();
		mStartY = pItem.getY();
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pPercentageDone) {
		// Overwrites other moves made meanwhile; AndEngine's MoveByModifier adds each step's
		// change to the current position.
		pItem.setPosition(mStartX + mDeltaX * pPercentageDone, mStartY + mDeltaY * pPercentageDone);
	}
}
