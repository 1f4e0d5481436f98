package biz.valdelix.phitdroid.seventh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: Robolectric launches the app as Android does (App from the manifest, then Main) and prints the menu's visible buttons. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Main m = Robolectric.setupActivity(Main.class);
		ViewGroup menu = (ViewGroup) ((ViewGroup) m.findViewById(R.id.menu_frame)).getChildAt(0);
		System.out.println(m.getString(R.string.app_name) + " shows:");
		for (int i = 0; i < menu.getChildCount(); i++) {
			View v = menu.getChildAt(i);
			if (v instanceof Button && v.isShown()) {
				System.out.println("[" + ((Button) v).getText() + "]");
			}
		}
	}
}
