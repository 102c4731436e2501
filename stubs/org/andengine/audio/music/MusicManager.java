// Stand-in for AndEngine's MusicManager (no audio output): the registered tracks.
package org.andengine.audio.music;

import java.util.ArrayList;

public class MusicManager {
	private final ArrayList<Music> mMusics = new ArrayList<Music>();

	void add(final Music pMusic) {
		mMusics.add(pMusic);
	}

	public boolean remove(final Music pMusic) {
		return mMusics.remove(pMusic);
	}

	public void releaseAll() {
		for (int i = 0; i < mMusics.size(); i++) {
			mMusics.get(i).stop();
		}
		mMusics.clear();
	}
}
