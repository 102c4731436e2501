// Stand-in for the legacy AdMob AdView (ads: nothing is loaded or shown): a plain, empty Android View.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity pActivity, AdSize pAdSize, String pAdUnitId) {
		super(pActivity);
	}

	public void loadAd(AdRequest pAdRequest) {
	}

	public void stopLoading() {
	}

	public void destroy() {
	}
}
