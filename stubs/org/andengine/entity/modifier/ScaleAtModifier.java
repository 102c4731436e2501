// Stand-in for AndEngine's ScaleAtModifier: scales between two factors about a given local centre.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Sets the scale centre on the first update, then scales both axes together from the start factor
 * to the end factor.
 */
public class ScaleAtModifier extends DurationEntityModifier {
	private final float mFromScale;
	private final float mToScale;
	private final float mScaleCenterX;
	private final float mScaleCenterY;

	public ScaleAtModifier(final float pDuration, final float pFromScale, final float pToScale, final float pScaleCenterX, final float pScaleCenterY) {
		this(pDuration, pFromScale, pToScale, pScaleCenterX, pScaleCenterY, null);
	}

	public ScaleAtModifier(final float pDuration, final float pFromScale, final float pToScale, final float pScaleCenterX, final float pScaleCenterY, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pEntityModifierListener);
		mFromScale = pFromScale;
		mToScale = pToScale;
		mScaleCenterX = pScaleCenterX;
		mScaleCenterY = pScaleCenterY;
	}

	@Override
	protected void onSetInitialValues(final IEntity pItem) {
		pItem.setScaleCenter(mScaleCenterX, mScaleCenterY);
		pItem.setScale(mFromScale);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pPercentageDone) {
		pItem.setScale(interpolate(mFromScale, mToScale, pPercentageDone));
	}
}
