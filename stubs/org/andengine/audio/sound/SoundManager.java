// Stand-in for AndEngine's SoundManager (no audio output): the registered sounds and the master volume.
package org.andengine.audio.sound;

import java.util.ArrayList;

public class SoundManager {
	private final ArrayList<Sound> mSounds = new ArrayList<Sound>();
	private float mMasterVolume = 1.0f;

	void add(final Sound pSound) {
		mSounds.add(pSound);
	}

	public boolean remove(final Sound pSound) {
		return mSounds.remove(pSound);
	}

	public float getMasterVolume() {
		return mMasterVolume;
	}

	public void setMasterVolume(final float pMasterVolume) {
		mMasterVolume = pMasterVolume;
	}

	// Nothing is heard, so there is nothing to pause, resume or stop.
	public void pauseAll() {
	}

	public void resumeAll() {
	}

	public void stopAll() {
	}
}
