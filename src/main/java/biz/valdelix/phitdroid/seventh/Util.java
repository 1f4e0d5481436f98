/*
 * Shows a dialog with an OK button once for each key. The key is marked in the "msgs" preferences
 * before the dialog appears, so later calls with the same key do nothing.
 */
package biz.valdelix.phitdroid.seventh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class Util {
	/** Shows the message once per key. */
	public static void showMsg(Context c, String message, String key) {
		SharedPreferences p = c.getSharedPreferences("msgs", Context.MODE_PRIVATE);
		if (!p.getBoolean(key, false)) {
			p.edit().putBoolean(key, true).commit();
			new AlertDialog.Builder(c).setMessage(message).setPositiveButton(R.string.ok, null).show();
		}
	}
}
