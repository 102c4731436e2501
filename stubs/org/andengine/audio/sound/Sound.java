// Stand-in for AndEngine's Sound (no audio output): counts plays and keeps the stream state; no clock, so a played stream stays playing until stopped.
package org.andengine.audio.sound;

public class Sound {
	private final SoundManager mSoundManager;
	private int mPlayCount;
	private float mLastPlayVolume;
	private boolean mPlaying;
	private boolean mPaused;

	Sound(final SoundManager pSoundManager) {
		mSoundManager = pSoundManager;
	}

	public void play() {
		mPlayCount++;
		mLastPlayVolume = mSoundManager.getMasterVolume();
		mPlaying = true;
		mPaused = false;
	}

	void pause() {
		if (mPlaying) {
			mPaused = true;
		}
	}

	void resume() {
		mPaused = false;
	}

	void stop() {
		mPlaying = false;
		mPaused = false;
	}

	public int getPlayCount() {
		return mPlayCount;
	}

	public float getLastPlayVolume() {
		return mLastPlayVolume;
	}

	public boolean isPlaying() {
		return mPlaying && !mPaused;
	}

	public boolean isPaused() {
		return mPaused;
	}
}
