// Stand-in for AndEngine's Sound (no audio output): counts its plays.
package org.andengine.audio.sound;

public class Sound {
	private int mPlayCount;

	Sound() {
	}

	public void play() {
		mPlayCount++;
	}

	public int getPlayCount() {
		return mPlayCount;
	}
}
