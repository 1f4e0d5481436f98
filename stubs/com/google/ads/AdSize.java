// Stand-in for the old AdMob SDK, which no registry serves: no ads are fetched.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50), IAB_BANNER = new AdSize(468, 60), IAB_LEADERBOARD = new AdSize(728, 90);
	final int width, height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
