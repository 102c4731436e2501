// Stand-in for the legacy AdMob AdSize (ads: nothing is loaded): the banner size the game asks for.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
