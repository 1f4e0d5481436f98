/*
 * Serves one difficulty's levels, backed by a preferences file named "levels" plus the difficulty
 * index. getInstanceByDiff caches instances in the App's array. saveLevel keeps progress only in
 * memory and may raise the unlocked index. Nothing reaches storage until save writes the locked
 * index and every kept progress string, then commits. getLevel prefers in-memory progress over
 * stored progress and leaves a level at its start positions when neither exists.
 */
package biz.valdelix.phitdroid.seventh;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import biz.valdelix.phitdroid.seventh.model.Level;
import biz.valdelix.phitdroid.seventh.model.Model;

import java.util.HashMap;
import java.util.Map;

/** One a difficulty: its levels, the unlocked index and the levels' progress. */
public class LevelProvider {
	/**
	 * Level counts indexed by difficulty 0 to 5.
	 */
	private static final int[] NUMBER_OF_LEVELS = { 500, 980, 300, 300, 300, 300 };
	private final int diff;
	private final SharedPreferences prefs;
	/**
	 * The highest playable index, read from storage at construction and 0 when nothing is stored.
	 */
	private int locked;
	private final Map<Integer, String> progress = new HashMap<Integer, String>();

	private LevelProvider(Context c, int diff) {
		this.diff = diff;
		prefs = prefs(c, diff);
		locked = getLocked(c, diff);
	}
	private static SharedPreferences prefs(Context c, int diff) {
		return c.getSharedPreferences("levels" + diff, Context.MODE_PRIVATE);
	}
	public static LevelProvider getInstanceByDiff(Context c, int diff) {
		LevelProvider[] lps = ((App) c.getApplicationContext()).levelProviders;
		if (lps[diff] == null) {
			lps[diff] = new LevelProvider(c, diff);
		}
		return lps[diff];
	}
	public int getNumberOfLevels() {
		return NUMBER_OF_LEVELS[diff];
	}
	public Level getLevel(int i) {
		Level l = new Level(diff, i);
		String p = progress.containsKey(i) ? progress.get(i) : prefs.getString("level" + i, null);
		if (p != null) {
			l.setProgress(p);
		}
		return l;
	}
	public boolean canPlay(int i) {
		return i <= locked;
	}
	/** Keeps the level's progress; a solved level unlocks the next one. */
	public void saveLevel(Level l) {
		progress.put(l.index, l.getProgress());
		// Unlocks only when the saved level is the current frontier, so saving a solved level
		// again or saving an earlier level never raises the index twice. The bound check stops at
		// the last level, e.g. index 499 of 500 stays the limit.
		if (l.index == locked && locked + 1 < getNumberOfLevels() && new Model(l).solved) {
			locked++;
		}
	}
	public static void save(Context c, LevelProvider lp) {
		Editor e = lp.prefs.edit().putInt("locked", lp.locked);
		for (Map.Entry<Integer, String> p : lp.progress.entrySet()) {
			e.putString("level" + p.getKey(), p.getValue());
		}
		e.commit();
	}
	public static int getLocked(Context c, int diff) {
		return prefs(c, diff).getInt("locked", 0);
	}
}
