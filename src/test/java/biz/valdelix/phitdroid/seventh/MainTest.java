/*
 * Drives the app under Robolectric through Main: each test builds the activity, clicks its views,
 * feeds touches to the panel, and checks views, dialogs, started intents and shared preferences.
 * start must run first, because every helper reads the field m. game opens the difficulty dialog,
 * picks Novice and hands back a level-list result as if Levels had answered. Work that Main posts
 * to the main thread runs only when idle drains the main looper.
 */
package biz.valdelix.phitdroid.seventh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.valdelix.phitdroid.seventh.model.Level;

import com.google.ads.AdView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** What the game does, each through Main as the app joins it. Level 0 of Novice: piece 0 (2 cells, upright) at 5,2 belongs at 2,1; piece 1 (2 cells, flat) at 2,7 belongs at 3,2; piece 2 (5 cells) at 2,8 belongs at 2,0. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private ActivityController<Main> c;
	private Main m;

	/**
	 * setup takes the activity through create, start and resume, and idle then runs whatever it
	 * posted.
	 */
	private void start() {
		c = Robolectric.buildActivity(Main.class).setup();
		m = c.get();
		idle();
	}
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
	private View v(int id) {
		return m.findViewById(id);
	}
	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
	/**
	 * Returns the newest dialog, which is expected to be the one the play button just opened.
	 */
	private Dialog play() {
		v(R.id.play_button).performClick();
		return ShadowDialog.getLatestDialog();
	}
	/**
	 * Takes the next started intent. An explicit component gives its class name, otherwise the
	 * data URI is returned, and null means nothing was started.
	 */
	private String started() {
		Intent i = shadowOf(m).getNextStartedActivity();
		return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
	}
	private SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	/** Level i of Novice, picked in the level list. */
	private void game(int i) {
		play().findViewById(R.id.novice_button).performClick();
		// Levels is skipped: the result is delivered for the intent Main just started, as if the
		// row had been picked.
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("diff", 0).putExtra("levelIndex", i));
	}
	private Panel panel() {
		return (Panel) v(R.id.panel);
	}
	/** Drags piece p by its first cell until the piece's corner is over cell (x, y). */
	private void drag(int p, int x, int y) {
		Level l = panel().model.l;
		// Touches aim at the centre of the piece's first listed cell, so the down event lands on
		// the piece, and that same cell is then carried over (x, y) plus its offset. For example,
		// with 40 px tiles and a first cell at (0, 1), a piece at (5, 2) is touched at (220, 140).
		float s = panel().imgs.width, cx = l.cells[p][0] + .5f, cy = l.cells[p][1] + .5f;
		panel().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (l.x[p] + cx) * s, (l.y[p] + cy) * s, 0));
		panel().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, (x + cx) * s, (y + cy) * s, 0));
		panel().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (x + cx) * s, (y + cy) * s, 0));
	}
	private void back() {
		// Only the key-down event is sent, since that is what onKeyDown receives.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startShowsTheMenu() {
		start();
		assertEquals(View.GONE, v(R.id.game_frame).getVisibility());
		for (int id : new int[] { R.id.play_button, R.id.how_to_play, R.id.more_games, R.id.profile_button, R.id.settings }) {
			assertTrue(v(id).isShown());
		}
		assertEquals("More games", text(v(R.id.more_games)));
		// prm starts hidden. After unlocked indexes of 30 and 20 are stored for the first two
		// difficulties, a pause and resume must show it, so the values are expected to be reread
		// on resume.
		assertEquals(View.INVISIBLE, v(R.id.prm).getVisibility());
		ViewGroup root = (ViewGroup) v(R.id.linearLayout);
		// The banner is expected as the last child of the root layout.
		assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof AdView);
		prefs("levels0").edit().putInt("locked", 30).commit();
		prefs("levels1").edit().putInt("locked", 20).commit();
		c.pause().resume();
		assertEquals(View.VISIBLE, v(R.id.prm).getVisibility());
	}
	@Test
	public void playShowsTheDifficulties() {
		start();
		Dialog d = play();
		for (int id : new int[] { R.id.novice_button, R.id.normal_button, R.id.expert_button, R.id.master_button, R.id.insane_button, R.id.impossible_button }) {
			assertTrue(d.findViewById(id).isShown());
		}
		// Each counter reads the unlocked index plus one over the difficulty's level count.
		assertEquals("1 / 500", text(d.findViewById(R.id.lp1)));
		assertEquals("1 / 980", text(d.findViewById(R.id.lp2)));
		// Continue stays hidden until pref4 holds a last game. Difficulty 1 with level 9 then
		// reads "#10 Normal".
		assertEquals(View.GONE, d.findViewById(R.id.continue_last_game).getVisibility());
		prefs("pref4").edit().putInt("diff", 1).putInt("level", 9).commit();
		assertEquals("#10 Normal", text(play().findViewById(R.id.continue_last_game)));
	}
	@Test
	public void aLevelPickedInTheListOpens() {
		start();
		play().findViewById(R.id.expert_button).performClick();
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(2, i.getIntExtra("diff", -1));
		// The extra is overwritten with 0, so this Levels lists Novice with its single unlocked
		// row. Its answer is then passed back to Main as the result of the expert intent.
		Levels levels = Robolectric.buildActivity(Levels.class, i.putExtra("diff", 0)).setup().get();
		assertEquals(1, levels.getListAdapter().getCount());
		shadowOf(levels.getListView()).performItemClick(0);
		shadowOf(m).receiveResult(i, shadowOf(levels).getResultCode(), shadowOf(levels).getResultIntent());
		assertEquals(View.VISIBLE, v(R.id.game_frame).getVisibility());
		assertEquals("#1 Novice", text(v(R.id.msg)));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// The first game shows the menu hint. After going back and opening a game again, the same
		// dialog is still the latest one, so the hint is not shown a second time.
		assertEquals(m.getString(R.string.press_menu_button_and_see_options), shadowOf(shown).getMessage().toString());
		back();
		game(0);
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}
	@Test
	public void fillingTheRectangleUnlocksTheNextLevel() {
		start();
		game(0);
		Level l = panel().model.l;
		// Moving into column -1 leaves the board and moving to 2,7 lands on piece 1, so both are
		// refused and piece 0 stays put.
		drag(0, -1, 2);
		drag(0, 2, 7);
		assertEquals(5, l.x[0]);
		assertEquals(2, l.y[0]);
		// With pieces 2 and 0 placed the rectangle is still not filled, so next stays hidden. The
		// flat piece then completes it.
		drag(2, 2, 0);
		drag(0, 2, 1);
		assertEquals(View.INVISIBLE, v(R.id.next_img).getVisibility());
		drag(1, 3, 2);
		assertTrue(panel().model.solved);
		assertEquals(View.VISIBLE, v(R.id.next_img).getVisibility());
		back();
		// Solving saved the unlock, so the Novice counter now reads 2 / 500.
		assertEquals("2 / 500", text(play().findViewById(R.id.lp1)));
	}
	@Test
	public void nextLevelMovesOnOnlyWhenUnlocked() {
		// Level 1 is unlocked before start, so next goes from #1 to #2 and then refuses to go
		// further.
		prefs("levels0").edit().putInt("locked", 1).commit();
		start();
		game(0);
		v(R.id.next_img).performClick();
		assertEquals("#2 Novice", text(v(R.id.msg)));
		assertEquals(1, panel().model.l.index);
		v(R.id.next_img).performClick();
		assertEquals("Complete level 2 first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("#2 Novice", text(v(R.id.msg)));
		// The cached provider is dropped so the new locked value of 499 is read from preferences.
		// At that last level, next reports that no levels remain.
		App.instance.levelProviders[0] = null;
		prefs("levels0").edit().putInt("locked", 499).commit();
		back();
		game(499);
		v(R.id.next_img).performClick();
		assertEquals("No more levels", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
	@Test
	public void resetPutsThePiecesBack() {
		start();
		game(0);
		drag(0, 0, 0);
		assertEquals(0, panel().model.l.x[0]);
		// The item with id 1 is expected to put the pieces back at their start positions.
		m.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(5, panel().model.l.x[0]);
		assertEquals(2, panel().model.l.y[0]);
	}
	@Test
	public void progressAndTheLastGameAreKept() {
		start();
		game(0);
		drag(0, 0, 0);
		back();
		// Going back shows the menu again, and continue reopens the same level with the moved
		// piece.
		assertEquals(View.VISIBLE, v(R.id.menu_frame).getVisibility());
		play().findViewById(R.id.continue_last_game).performClick();
		assertEquals(0, panel().model.l.x[0]);
		drag(0, 0, 5);
		// Destroying the activity and clearing every cached provider forces the next start to
		// rebuild from storage. With continue-at-startup turned on, it must open straight into the
		// game with the last move kept.
		c.pause().stop().destroy();
		Arrays.fill(App.instance.levelProviders, null);
		((CheckBoxPreference) Robolectric.setupActivity(Pref.class).findPreference("continue_last_game")).setChecked(true);
		start();
		assertEquals(View.VISIBLE, v(R.id.game_frame).getVisibility());
		assertEquals(5, panel().model.l.y[0]);
	}
	@Test
	public void settingsTakeEffectOnReturn() {
		start();
		v(R.id.settings).performClick();
		assertEquals(Pref.class.getName(), started());
		game(0);
		m.onOptionsItemSelected(new RoboMenuItem(5));
		assertEquals(Pref.class.getName(), started());
		// At the default board size of 100 the panel spans the full screen width, which is 320 px
		// here.
		assertEquals(320, panel().getLayoutParams().width);
		Pref pref = Robolectric.setupActivity(Pref.class);
		((ListPreference) pref.findPreference("board_size")).setValue("70");
		((ListPreference) pref.findPreference("theme")).setValue("dark");
		((CheckBoxPreference) pref.findPreference("slide_mode")).setChecked(false);
		((CheckBoxPreference) pref.findPreference("always_show_rectangle")).setChecked(false);
		c.pause().resume();
		// Board size 70 gives 320 * 70 / 100 / 8 = 28 px tiles, as Imgs4.init2 computes, so the
		// panel measures 224 by 280.
		assertEquals(28 * 8, panel().getLayoutParams().width);
		assertEquals(28 * 10, panel().getLayoutParams().height);
		assertEquals("dark", panel().theme);
		assertFalse(panel().slideMode);
		assertFalse(panel().always_show_rectangle);
		// The dark theme also changes the message colour.
		assertEquals(Color.LTGRAY, ((TextView) v(R.id.msg)).getCurrentTextColor());
	}
	@Test
	public void howToPlayClosesOnClose() {
		start();
		v(R.id.how_to_play).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.close).performClick();
		assertFalse(d.isShowing());
	}
	@Test
	public void linksOpenTheirPages() {
		start();
		v(R.id.more_games).performClick();
		// More games uses the default target set by App.updateAdvConditionally. The profile button
		// opens the store page while the block puzzle is not installed.
		assertEquals("market://search?q=pub:Example%20Studio", started());
		v(R.id.profile_button).performClick();
		assertEquals("market://details?id=biz.valdelix.bpb", started());
		v(R.id.prm).performClick();
		assertEquals("market://details?id=biz.valdelix.phitdroid.seventh", started());
		String[] pages = { "market://details?id=biz.valdelix.shot.fourth2", "market://details?id=biz.valdelix.coloris3", "http://www.studio.example/bp.jsp" };
		int[] ids = { R.id.fling_img, R.id.pa_img, R.id.hit_ball_img };
		for (int i = 0; i < 3; i++) {
			// These images react to touch down, not to a click.
			v(ids[i]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			assertEquals(pages[i], started());
		}
		// Once the package is installed with a launcher activity, the profile button launches it
		// instead of the store page.
		installBlockPuzzle();
		v(R.id.profile_button).performClick();
		assertEquals("biz.valdelix.bpb.Main", started());
	}
	private void installBlockPuzzle() {
		// Registers the package together with a main activity filtered for the launcher, so both
		// the install check and a launch intent can find it.
		PackageInfo pi = new PackageInfo();
		pi.packageName = "biz.valdelix.bpb";
		pi.versionCode = 2;
		ShadowPackageManager pm = shadowOf(m.getPackageManager());
		pm.installPackage(pi);
		ComponentName cn = new ComponentName("biz.valdelix.bpb", "biz.valdelix.bpb.Main");
		pm.addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(cn, f);
	}
	@Test
	public void theBannerLoadsAndNoInterstitialOpensTheHouseAdOnceAnHour() throws Exception {
		start();
		// The flag is private, so it is read through reflection.
		Field loaded = Main.class.getDeclaredField("wasFirstAdLoaded");
		loaded.setAccessible(true);
		assertTrue(loaded.getBoolean(m));
		game(0);
		idle();
		// With no interstitial, the first game opens BPN, while a second game right after opens
		// nothing.
		assertEquals(BPN.class.getName(), started());
		back();
		game(0);
		idle();
		assertNull(started());
		// Clearing the bpn preferences would allow BPN again, but with the block puzzle installed
		// it still does not open.
		prefs("bpn").edit().clear().commit();
		installBlockPuzzle();
		back();
		game(0);
		idle();
		assertNull(started());
	}
	@Test
	public void pauseSavesProgressAndRequestsABackup() {
		start();
		game(0);
		drag(0, 0, 0);
		c.pause();
		// Pausing writes the last level to pref4 and the positions to levels0, with piece 0 first
		// at 0,0, and requests a backup.
		assertEquals(0, prefs("pref4").getInt("level", -1));
		assertTrue(prefs("levels0").getString("level0", "").startsWith("0,0,"));
		assertTrue(shadowOf(new BackupManager(m)).isDataChanged());
	}
}
