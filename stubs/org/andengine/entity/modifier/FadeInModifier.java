// Stand-in for AndEngine's FadeInModifier: alpha from 0 to 1.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Sets alpha to 0 first, then to the fraction done.
 */
public class FadeInModifier extends DurationEntityModifier {
	public FadeInModifier(final float pDuration) {
		this(pDuration, null);
	}

	public FadeInModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pEntityModifierListener);
	}

	@Override
	protected void onSetInitialValues(final IEntity pItem) {
		pItem.setAlpha(0);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pPercentageDone) {
		pItem.setAlpha(pPercentageDone);
	}
}
