// Stand-in for AndEngine's FadeOutModifier: alpha from 1 to 0.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Sets alpha to 1 first, then to one minus the fraction done.
 */
public class FadeOutModifier extends DurationEntityModifier {
	public FadeOutModifier(final float pDuration) {
		this(pDuration, null);
	}

	public FadeOutModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pEntityModifierListener);
	}

	@Override
	protected void onSetInitialValues(final IEntity pItem) {
		pItem.setAlpha(1);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pPercentageDone) {
		pItem.setAlpha(1 - pPercentageDone);
	}
}
