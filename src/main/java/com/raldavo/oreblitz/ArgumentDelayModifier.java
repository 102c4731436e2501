package com.raldavo.oreblitz;

import java.util.Vector;

import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;

/**
 * A DelayModifier that carries a list of arguments for its listener, which reads them back from
 * the modifier it receives.
 */
public class ArgumentDelayModifier<T> extends DelayModifier {

	public Vector<T> mArguments;

	public ArgumentDelayModifier(float pDuration, IEntityModifier.IEntityModifierListener pEntityModifierListener, Vector<T> pArguments) {
		super(pDuration, pEntityModifierListener);
		mArguments = pArguments;
	}
}
