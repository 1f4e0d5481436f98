/*
 * Holds process-wide state for the game: onCreate stores the application in the static instance
 * and records the screen width, the density and the difficulty names, which other classes read
 * through App.instance. LevelProvider fills the levelProviders cache lazily. initBg must run
 * before Bg draws, because bgColor stays 0 until then.
 */
package biz.valdelix.phitdroid.seventh;

import android.app.Application;
import android.app.backup.BackupManager;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class App extends Application {
	public static final int BOARD_WIDTH = 8, BOARD_HEIGHT = 10;
	public static App instance;
	public Imgs4 imgs4 = new Imgs4();
	public Adv adv = new Adv();
	public int width;
	public float densityFactor;
	public String[] diffText;
	int bgColor;
	/**
	 * There are six slots, one for each difficulty index from 0 to 5, so any diff used to index
	 * this array must stay below six.
	 */
	final LevelProvider[] levelProviders = new LevelProvider[6];

	public static class Adv {
		public String advText, advUrl;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		densityFactor = dm.density;
		diffText = getResources().getStringArray(R.array.diff);
	}
	public void updateAdvConditionally() {
		// Only the first call fills the ad. Later calls keep whatever text and target are already
		// set.
		if (adv.advText == null) {
			adv.advText = getString(R.string.more_games);
			adv.advUrl = "market://search?q=pub:Example%20Studio";
		}
	}
	public void initBg() {
		bgColor = Pref.getTheme(this).equals("light") ? Color.rgb(240, 240, 230) : Color.rgb(30, 30, 40);
	}
	public boolean isBlockPuzzleInstalled() {
		try {
			getPackageManager().getPackageInfo("biz.valdelix.bpb", 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	public static void doBackup() {
		new BackupManager(instance).dataChanged();
	}
}
