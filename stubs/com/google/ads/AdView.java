// Stand-in for the old AdMob SDK, which no registry serves: a grey placeholder banner of the
// ad's size; every load is reported received.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

public class AdView extends View implements Ad {
	private final AdSize size;
	private AdListener listener;

	public AdView(Activity a, AdSize size, String adUnitId) {
		super(a);
		this.size = size;
		setBackgroundColor(Color.GRAY);
	}
	@Override
	protected void onMeasure(int w, int h) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (size.width * d), (int) (size.height * d));
	}
	public void setAdListener(AdListener l) {
		listener = l;
	}
	public void loadAd(AdRequest r) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onReceiveAd(AdView.this);
			}
		});
	}
	public void destroy() {
	}
}
