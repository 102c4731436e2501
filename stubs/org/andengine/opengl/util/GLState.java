// Stand-in for AndEngine's GLState (no GL): remembers whether the scissor test is on.
package org.andengine.opengl.util;

public class GLState {
	private boolean mScissorTestEnabled;

	public boolean enableScissorTest() {
		final boolean wasEnabled = mScissorTestEnabled;
		mScissorTestEnabled = true;
		return wasEnabled;
	}

	public void setScissorTestEnabled(final boolean pEnabled) {
		mScissorTestEnabled = pEnabled;
	}
}
