// Stand-in for AndEngine's Music (no audio output): keeps playing, looping and position state like a MediaPlayer without a clock.
package org.andengine.audio.music;

public class Music {
	private boolean mPlaying;
	private boolean mStopped;
	private boolean mLooping;
	private boolean mReleased;
	private int mPosition;

	Music() {
	}

	private void assertNotReleased() {
		if (mReleased) {
			throw new IllegalStateException("Music already released");
		}
	}

	// Like a MediaPlayer, a stopped track does not start again without being prepared anew.
	public void play() {
		assertNotReleased();
		if (!mStopped) {
			mPlaying = true;
		}
	}

	public void pause() {
		assertNotReleased();
		mPlaying = false;
	}

	public void stop() {
		assertNotReleased();
		mPlaying = false;
		mStopped = true;
	}

	public boolean isPlaying() {
		assertNotReleased();
		return mPlaying;
	}

	public void seekTo(final int pMilliseconds) {
		assertNotReleased();
		mPosition = pMilliseconds;
	}

	public void setLooping(final boolean pLooping) {
		assertNotReleased();
		mLooping = pLooping;
	}

	public boolean isLooping() {
		return mLooping;
	}

	public int getPosition() {
		return mPosition;
	}

	public boolean isReleased() {
		return mReleased;
	}

	void release() {
		mPlaying = false;
		mReleased = true;
	}
}
