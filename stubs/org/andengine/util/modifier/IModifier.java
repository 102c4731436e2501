// Stand-in for AndEngine's IModifier: a change applied to an item over time, one frame at a time.
package org.andengine.util.modifier;

public interface IModifier<T> {
	/** Advances by up to pSecondsElapsed and returns the seconds actually used. */
	public float onUpdate(final float pSecondsElapsed, final T pItem);

	public boolean isFinished();

	/** Makes the modifier start over, as if never run. */
	public void reset();
}
