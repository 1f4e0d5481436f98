/*
 * Shows the settings screen from R.xml.pref and offers static readers over the default shared
 * preferences. Their fallbacks are board size 100, continue-last-game off, slide mode on,
 * rectangle always shown and the light theme.
 */
package biz.valdelix.phitdroid.seventh;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Pref extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref);
	}
	private static SharedPreferences p(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}
	public static int getBoardSize(Context c) {
		// The size is stored as a string, so a value that isn't a number makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(p(c).getString("board_size", "100"));
	}
	public static boolean isContinueLastGameAtStartup(Context c) {
		return p(c).getBoolean("continue_last_game", false);
	}
	public static boolean getSlideMode(Context c) {
		return p(c).getBoolean("slide_mode", true);
	}
	public static boolean alwaysShowRectangle(Context c) {
		return p(c).getBoolean("always_show_rectangle", true);
	}
	public static String getTheme(Context c) {
		return p(c).getString("theme", "light");
	}
}
