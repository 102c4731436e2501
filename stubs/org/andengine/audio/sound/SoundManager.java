// Stand-in for AndEngine's SoundManager (no audio output): the registered sounds and the master volume.
package org.andengine.audio.sound;

import java.util.ArrayList;

public class SoundManager {
	private final ArrayList<Sound> mSounds = new ArrayList<Sound>();
	private float mMasterVolume = 1.0f;

	public SoundManager() {
	}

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

	public void pauseAll() {
		for (int i = 0; i < mSounds.size(); i++) {
			mSounds.get(i).pause();
		}
	}

	public void resumeAll() {
		for (int i = 0; i < mSounds.size(); i++) {
			mSounds.get(i).resume();
		}
	}

	public void stopAll() {
		for (int i = 0; i < mSounds.size(); i++) {
			mSounds.get(i).stop();
		}
	}
}
