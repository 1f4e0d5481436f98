// Stand-in for the old AdMob SDK, which no registry serves: it has no interstitials, so every
// load is reported NO_FILL.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;

public class InterstitialAd implements Ad {
	private AdListener listener;

	public InterstitialAd(Activity a, String adUnitId) {
	}
	public void setAdListener(AdListener l) {
		listener = l;
	}
	public void loadAd(AdRequest r) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}
	public void show() {
	}
	public void stopLoading() {
	}
}
