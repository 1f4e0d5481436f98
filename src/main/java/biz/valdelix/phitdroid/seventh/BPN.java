/*
 * Shows a promotion screen built in code: a text and two buttons stacked vertically. The activity
 * listens to both buttons itself. onClick tells them apart by identity against the stored get
 * button: that button opens the store page for the block puzzle package, and any other view
 * finishes the activity.
 */
package biz.valdelix.phitdroid.seventh;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The studio's house ad for its block puzzle. */
public class BPN extends Activity implements View.OnClickListener {
	/**
	 * Kept in a field so onClick can compare the clicked view with it.
	 */
	private Button get;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView t = new TextView(this);
		t.setText(R.string.bpn);
		ll.addView(t);
		get = new Button(this);
		get.setText(R.string.get_it);
		get.setOnClickListener(this);
		ll.addView(get);
		Button close = new Button(this);
		close.setText(R.string.close);
		close.setOnClickListener(this);
		ll.addView(close);
		setContentView(ll);
	}
	@Override
	public void onClick(View v) {
		if (v == get) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=biz.valdelix.bpb")));
		} else {
			finish();
		}
	}
}
