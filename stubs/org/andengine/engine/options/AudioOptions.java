// Stand-in for AndEngine's AudioOptions (no audio output): takes the game's requests for sound and music, which change nothing here.
package org.andengine.engine.options;

public class AudioOptions {
	public AudioOptions setNeedsSound(final boolean pNeedsSound) {
		return this;
	}

	public AudioOptions setNeedsMusic(final boolean pNeedsMusic) {
		return this;
	}
}
