// Stand-in for the ad service, which does not run here: it records the ad type last asked for and
// reports a fixed banner height.
package com.lorlarex.libs.artenus.unified.ads;

public final class AdManager {

	/** The type given to the last showAd, -1 before any. */
	public int lastAdType = -1;

	public void showAd(int type) {
		lastAdType = type;
	}

	/**
	 * The banner height in pixels.
	 */
	public int getAdHeight() {
		return 50;
	}

}
