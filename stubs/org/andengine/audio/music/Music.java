// Stand-in for AndEngine's Music (no audio output): keeps the playing state like a MediaPlayer without a clock.
package org.andengine.audio.music;

public class Music {
	private boolean mPlaying;
	private boolean mStopped;

	Music() {
	}

	// Like a MediaPlayer, a stopped track does not start again without being prepared anew.
	public void play() {
		if (!mStopped) {
			mPlaying = true;
		}
	}

	public void pause() {
		mPlaying = false;
	}

	public void stop() {
		mPlaying = false;
		mStopped = true;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	// Without a clock there is no position to move and no end to loop at.
	public void seekTo(final int pMilliseconds) {
	}

	public void setLooping(final boolean pLooping) {
	}
}
