// Stand-in for AndEngine's IResolutionPolicy: where in the view the game surface goes.
package org.andengine.engine.options.resolutionpolicy;

import android.graphics.Rect;

public interface IResolutionPolicy {
	/** The pixel area inside a view of the given size that shows the game. */
	public Rect getSurfaceRect(final int pViewWidth, final int pViewHeight);
}
