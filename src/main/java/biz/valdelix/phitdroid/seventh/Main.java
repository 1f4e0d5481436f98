/*
 * Runs the game's single activity, which holds both a menu screen and a game screen in one layout
 * and switches between them through the state field. Menu buttons open dialogs, settings, store
 * pages or the Levels picker. A chosen difficulty and level flow through onActivityResult or the
 * continue button into setStateGame, which loads a Level from LevelProvider, wraps it in a Model
 * and hands that to the Panel. Progress is written to the "pref4" preferences on back and pause,
 * so startup and the difficulty dialog can resume it. A banner ad is requested in onCreate and
 * retried through a Handler, and an interstitial is requested whenever a game starts.
 */
package biz.valdelix.phitdroid.seventh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import biz.valdelix.phitdroid.seventh.model.Level;
import biz.valdelix.phitdroid.seventh.model.Model;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own AdListener, so callbacks for both the banner and the interstitial arrive
 * here and are told apart by comparing the Ad reference.
 */
public class Main extends Activity implements AdListener {
	private static final String APP_NAME = "Phit Droid 2";
	private static final String COMPANY_NAME = "Example Studio";
	private static final String CHANNEL_ID = "YOUR_CHANNEL_ID";
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private ImageView nextLevel;
	
	private Bg bg;
	/**
	 * Difficulty index, set from 0 to 5 by the dialog, used to pick the LevelProvider and to index
	 * App.instance.diffText; the static diff2 is copied from it each time a game is entered.
	 */
	public int diff;
	public static int diff2;
	private FrameLayout gameFrame;
	private Model model;
	private Panel panel;
	private TextView msg;
	private Button prm, moreGames;
	Button play, howToPlay, myProfile, settings;
	private Level l;
	private FrameLayout menuFrame;
	/**
	 * Zero-based level index within the current difficulty; it is shown to the player as
	 * levelIndex + 1.
	 */
	private int levelIndex;
	private Imgs4 imgs;
	private Display d;
	/**
	 * Either STATE_MENU or STATE_GAME; it decides which frame is visible, which menu items show,
	 * and whether back and pause save progress.
	 */
	private int state;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    state = STATE_MENU;
	    d = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    // admob() calls setContentView, so it must run before every findViewById below, or those
	    // lookups would find no views.
	    admob();
	    gameFrame = (FrameLayout) findViewById(R.id.game_frame);
	    menuFrame = (FrameLayout) findViewById(R.id.menu_frame);
	    imgs = App.instance.imgs4;
	    // Tile images are sized from the board-size preference here and again in onResume, so a
	    // size changed in settings takes effect on return.
	    imgs.init2(Pref.getBoardSize(this));
	    LevelProvider.getInstanceByDiff(getApplicationContext(), diff);
	    msg = (TextView) findViewById(R.id.msg);
	    bg = (Bg)findViewById(R.id.bg);
	    panel = (Panel) findViewById(R.id.panel);
	    panel.setKeepScreenOn(true);
	    panel.imgs = imgs;
	    panel.game = this;
	    App.instance.updateAdvConditionally();
	    play = (Button) findViewById(R.id.play_button);
	    howToPlay = (Button) findViewById(R.id.how_to_play);
	    moreGames = (Button) findViewById(R.id.more_games);
	    myProfile = (Button) findViewById(R.id.profile_button);
	    settings = (Button) findViewById(R.id.settings);
	    prm = (Button) findViewById(R.id.prm);
	    textView = (TextView) findViewById(R.id.TextView01);
	    fling = (ImageView) findViewById(R.id.fling_img);
	    pa = (ImageView) findViewById(R.id.pa_img);
	    nextLevel = (ImageView) findViewById(R.id.next_img);
	    hit_ball = (ImageView) findViewById(R.id.hit_ball_img);
	    // One listener serves the three promotional images: it acts only on ACTION_DOWN, opening
	    // the matching page, and consumes that event; all other actions return false.
	    OnTouchListener otl = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					if (v == fling) {
					    Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=biz.valdelix.shot.fourth2"));
					    startActivity(myIntent);
					} else if (v == pa) {
						Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=biz.valdelix.coloris3"));
					    startActivity(myIntent);
					} else if (v == hit_ball) {
						Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/bp.jsp"));
					    startActivity(myIntent);
					}
					result = true;
				}
				return result;
			}
		};
		fling.setOnTouchListener(otl);
		pa.setOnTouchListener(otl);
		hit_ball.setOnTouchListener(otl);
	    moreGames.setText(App.instance.adv.advText);
	    // A single click listener dispatches by comparing the clicked view with each button field.
	    View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == play) {
					play();
				} else if (v == howToPlay) {
					howToPlay();
				} else if (v == moreGames) {
					moreGames();
				} else if (v == myProfile) {
					backup();
				} else if (v == settings) {
					settings();
				} else if (v == prm) {
					Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, 
				            Uri.parse("market://details?id=biz.valdelix.phitdroid.seventh"));
				    startActivity(myIntent);
				} else if (v == nextLevel) {
					if (state == STATE_GAME) {
						nextLevel();
					}
				}
			}
		};
		play.setOnClickListener(ocl);
		howToPlay.setOnClickListener(ocl);
		moreGames.setOnClickListener(ocl);
		myProfile.setOnClickListener(ocl);
		settings.setOnClickListener(ocl);
		prm.setOnClickListener(ocl);
		nextLevel.setOnClickListener(ocl);
	    // A value of -1 means no last game is stored; removeLastGame deletes these keys, which
	    // brings the reads back to -1.
	    int lastPlayedDiff = getSharedPreferences("pref4", MODE_PRIVATE).getInt("diff", -1);
	    int lastPlayedLevel = getSharedPreferences("pref4", MODE_PRIVATE).getInt("level", -1);
	    // When the continue-at-startup preference is on and both stored values are valid, the menu
	    // is skipped and the saved level opens directly.
	    if (Pref.isContinueLastGameAtStartup(this)) {
	    	if (lastPlayedDiff >= 0 && lastPlayedLevel >= 0) {
	    		levelIndex = lastPlayedLevel;
	    		diff = lastPlayedDiff;
	    		diff2 = diff;
	    		setStateGame();
	    	}
	    }
	    // The ARGB colour, with alpha 0x99, is multiplied onto each button's background drawable
	    // to tint it.
	    final int color = 0x9977DDDD;
	    play.getBackground().setColorFilter(color, Mode.MULTIPLY);
	    howToPlay.getBackground().setColorFilter(color, Mode.MULTIPLY);
	    moreGames.getBackground().setColorFilter(color, Mode.MULTIPLY);
	    myProfile.getBackground().setColorFilter(color, Mode.MULTIPLY);
	    settings.getBackground().setColorFilter(color, Mode.MULTIPLY);
	    prm.getBackground().setColorFilter(color, Mode.MULTIPLY);
	}
	/**
	 * Reads the versionCode of a companion package; any exception, such as the package being
	 * absent, leaves it at 0. With version 2 or higher the package is launched, otherwise its
	 * store page opens, so an installed version 1 still leads to the store.
	 */
	private void backup() {
		int curVersion = 0;
		try {
			 curVersion = this.getPackageManager().getPackageInfo("biz.valdelix.bpb", 0).versionCode;
		} catch (Exception e) {
		}
		if (curVersion >= 2) {
			Intent intent = getPackageManager().getLaunchIntentForPackage("biz.valdelix.bpb");
			startActivity(intent);
		} else {
			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=biz.valdelix.bpb"));
		    startActivity(myIntent);
		}
	}
	/**
	 * Requested on every entry to a game, but only once getTotalScore exceeds 1; the outcome
	 * arrives in onReceiveAd, which shows it at once, or in onFailedToReceiveAd.
	 */
	private void admobInterstitial() {
		if (getTotalScore() <= 1) {
			return;
		}
		interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest();
		interstitialAd.setAdListener(this);
		interstitialAd.loadAd(adRequest);
		Log.e("", "TRIED TO DOWL");
	}
	private static final int REQUEST_SELECT_LEVEL = 1;
	private static final int STATE_MENU = 1, STATE_GAME = 2;
	private InterstitialAd interstitialAd;
	private AdView adView;
	private ImageView fling;
	private ImageView pa;
	private ImageView hit_ball;
	private TextView textView;
	/**
	 * Shows exactly one of the two frames; any other state value leaves visibility unchanged.
	 */
	private void refreshFrameState() {
		switch (state) {
		case STATE_MENU:
			gameFrame.setVisibility(View.GONE);
			menuFrame.setVisibility(View.VISIBLE);
			break;
		case STATE_GAME:
			gameFrame.setVisibility(View.VISIBLE);
			menuFrame.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * Opens the level picker fixed to difficulty 0 without the difficulty dialog; its result is
	 * handled in onActivityResult like any other pick.
	 */
	private void play2() {
	    Intent i = new Intent(this, Levels.class);
	    i.putExtra("diff", 0);
	    startActivityForResult(i, REQUEST_SELECT_LEVEL);
	}
	private void play() {
		showDiffSelectDialog();
	}
	private void showDiffSelectDialog() {
		final Dialog d = new Dialog(this);
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.diffnew4);
		Button noviceButton = (Button) d.findViewById(R.id.novice_button);
		Button normalButton = (Button) d.findViewById(R.id.normal_button);
		Button expertButton = (Button) d.findViewById(R.id.expert_button);
		Button masterButton = (Button) d.findViewById(R.id.master_button);
		Button insaneButton = (Button) d.findViewById(R.id.insane_button);
		Button impossibleButton = (Button) d.findViewById(R.id.impossible_button);
		Button lastGame = (Button) d.findViewById(R.id.continue_last_game);
		final int lastPlayedDiff = getSharedPreferences("pref4", MODE_PRIVATE).getInt("diff", -1);
	    final int lastPlayedLevel = getSharedPreferences("pref4", MODE_PRIVATE).getInt("level", -1);
		// For a stored level 40 at difficulty 1 the button reads "#41 " plus diffText[1]; with
		// nothing stored the button is hidden.
		if (lastPlayedDiff >= 0 && lastPlayedLevel >= 0) {
			lastGame.setText("#" + (lastPlayedLevel+1) + " " + App.instance.diffText[lastPlayedDiff]);
		} else {
			lastGame.setVisibility(View.GONE);
		}
		TextView lp1 = (TextView) d.findViewById(R.id.lp1);
		TextView lp2 = (TextView) d.findViewById(R.id.lp2);
		TextView lp3 = (TextView) d.findViewById(R.id.lp3);
		TextView lp4 = (TextView) d.findViewById(R.id.lp4);
		
		// Each label is getLocked + 1 over a fixed total for the first four difficulties, so a
		// getLocked of 9 shows "10 / 500".
		lp1.setText((LevelProvider.getLocked(this, 0) + 1) + " / 500");
		lp2.setText((LevelProvider.getLocked(this, 1) + 1) + " / 980");
		lp3.setText((LevelProvider.getLocked(this, 2) + 1) + " / 300");
		lp4.setText((LevelProvider.getLocked(this, 3) + 1) + " / 300");
		// Difficulty buttons set diff, close the dialog and open Levels for a result. The continue
		// button instead restores the stored difficulty and level, enters the game directly and
		// returns before reaching the common path.
		OnClickListener ocl = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == noviceButton) {
					diff = 0;
				} else if (v == normalButton) {
					diff = 1;
				} else if (v == expertButton) {
					diff = 2;
				} else if (v == masterButton) {
					diff = 3;
				} else if (v == insaneButton) {
					diff = 4;
				} else if (v == impossibleButton) {
					diff = 5;
				} else if (v == lastGame) {
					diff = lastPlayedDiff;
					diff2 = diff;
					levelIndex = lastPlayedLevel;
					Util.showMsg(Main.this, getString(R.string.press_menu_button_and_see_options), "mgm_new");
					setStateGame();
					d.dismiss();
					return;
				}
				d.dismiss();
				Intent i = new Intent(Main.this, Levels.class);
			    i.putExtra("diff", diff);
			    startActivityForResult(i, REQUEST_SELECT_LEVEL);
			}
		};
		noviceButton.setOnClickListener(ocl);
		normalButton.setOnClickListener(ocl);
		expertButton.setOnClickListener(ocl);
		masterButton.setOnClickListener(ocl);
		insaneButton.setOnClickListener(ocl);
		impossibleButton.setOnClickListener(ocl);
		lastGame.setOnClickListener(ocl);
		d.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for REQUEST_SELECT_LEVEL enters a game; the extras "diff" and
		// "levelIndex" default to 0 when absent.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_SELECT_LEVEL:
				diff = data.getIntExtra("diff", 0);
				diff2 = diff;
				levelIndex = data.getIntExtra("levelIndex", 0);
				Util.showMsg(this, getString(R.string.press_menu_button_and_see_options), "mgm_new");
				setStateGame();
				break;
			default:
				break;
			}
			break;
		case RESULT_CANCELED:
			break;
		default:
			break;
		}
	}
	/**
	 * Loads the level before switching frames, builds a new Model for it, and re-fetches the Panel
	 * so the model is attached to the current view before the interstitial request.
	 */
	private void setStateGame() {
		LevelProvider lp = LevelProvider.getInstanceByDiff(getApplicationContext(), diff);
		l = lp.getLevel(levelIndex);
		state = STATE_GAME;
		refreshFrameState();
		try {
			model = new Model(l);
		} catch (ArrayIndexOutOfBoundsException e) {
			model = new Model(l);
		}
		refreshMSG();
		panel = (Panel) findViewById(R.id.panel);
		panel.model = model;
		admobInterstitial();
	}
	/**
	 * Sets the layout, then picks the widest banner that fits the screen width. With a density
	 * factor of 2 and a width of 1000, 1000 >= 936 selects IAB_BANNER, while 1000 < 1456 keeps it
	 * from becoming IAB_LEADERBOARD; the later check overrides the earlier one.
	 */
	private void admob() {
	    setContentView(R.layout.gamenew_admob);
	    AdSize adSize = AdSize.BANNER;
	    String ADMOB_PUBLISHER_KEY = "YOUR_BANNER_AD_UNIT_ID";
	    if (App.instance.width >= 468 * App.instance.densityFactor) {
		    adSize = AdSize.IAB_BANNER;
		    ADMOB_PUBLISHER_KEY = "YOUR_IAB_BANNER_AD_UNIT_ID";
	    }

	    if (App.instance.width >= 728 * App.instance.densityFactor) {
		    adSize = AdSize.IAB_LEADERBOARD;
		    ADMOB_PUBLISHER_KEY = "YOUR_LEADERBOARD_AD_UNIT_ID";
	    }
	    adView = new AdView(this, adSize, ADMOB_PUBLISHER_KEY);
	    FrameLayout fl = (FrameLayout) findViewById(R.id.linearLayout);
	    FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(
	    		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    // The banner is anchored at the bottom centre of the frame with id linearLayout.
	    fllp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
		fl.addView(this.adView, fllp);
	    this.adView.loadAd(new AdRequest());
	    adView.setAdListener(this);
	}
	private void settings() {
		Intent i = new Intent(this, Pref.class);
		startActivity(i);
	}
	private void adwhirl() {
	}
	/**
	 * Builds the header "#n label"; the label is filled only for difficulties 0 and 1 and stays
	 * empty for the others. The next-level arrow shows only when a following level exists and
	 * canPlay allows it.
	 */
	public void refreshMSG() {
		String d = "";
	    if (diff == 0) {
	    	d = getString(R.string.novice);
	    }
	    if (diff == 1) {
	    	d = getString(R.string.normal);
	    }
	    String s = "#" + (levelIndex + 1) + " " + d;
	    msg.setText(s);

	    LevelProvider lp = LevelProvider.getInstanceByDiff(this, diff);
	    if (levelIndex + 1< lp.getNumberOfLevels() && lp.canPlay(levelIndex + 1)) {
	    	nextLevel.setVisibility(View.VISIBLE);
	    } else {
	    	nextLevel.setVisibility(View.INVISIBLE);
	    }
	}
	
	/**
	 * Weights each difficulty's getLocked + 1 by a power of two from 1 to 32. For example,
	 * getLocked of 4 for difficulty 0 and 0 for the rest gives 5 + 2 + 4 + 8 + 16 + 32 = 67.
	 */
	private int getTotalScore() {
		int totalScore = 0;
		totalScore += (LevelProvider.getLocked(this, 0) + 1) * 1;
		totalScore += (LevelProvider.getLocked(this, 1) + 1) * 2;
		totalScore += (LevelProvider.getLocked(this, 2) + 1) * 4;
		totalScore += (LevelProvider.getLocked(this, 3) + 1) * 8;
		totalScore += (LevelProvider.getLocked(this, 4) + 1) * 16;
		totalScore += (LevelProvider.getLocked(this, 5) + 1) * 32;
		return totalScore;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Item ids 1 (reset) and 5 (settings) match the cases handled in onOptionsItemSelected.
	    menu.add(0, 1, 0, getString(R.string.reset)).setIcon(
	    		R.drawable.ic_menu_delete);
	    menu.add(0, 5, 0, getString(R.string.settings)).setIcon(
	    		R.drawable.ic_menu_preferences);
	    return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    int size = menu.size();
		// On the menu screen every item is hidden, so the options menu shows nothing there; in a
		// game all items become visible.
		switch (state) {
		case STATE_MENU:
		    for (int i = 0; i < size; i++) {
		    	menu.getItem(i).setVisible(false);
		    }
			break;
		case STATE_GAME:
		    for (int i = 0; i < size; i++) {
		    	menu.getItem(i).setVisible(true);
		    }
		    LevelProvider lp = LevelProvider.getInstanceByDiff(this, diff);
		    if (size >= 4) {
		    	if (levelIndex < lp.getNumberOfLevels() - 1) {
		    		menu.getItem(3).setVisible(true);
		    	} else {
		    		menu.getItem(3).setVisible(false);
		    	}
		    }
			break;
		default:
			break;
		}
	    return true;
	}
	/**
	 * Advances only when the next level exists and is playable, saving the current level through
	 * saveLevel before moving on. Otherwise a dialog explains why: at levelIndex 9 with level 10
	 * locked, complete_level_first is formatted with 10, and past the last level both title and
	 * message become no_more_levels.
	 */
	public void nextLevel() {
		LevelProvider lp = LevelProvider.getInstanceByDiff(this, diff);
		if (levelIndex + 1 < lp.getNumberOfLevels() && lp.canPlay(levelIndex + 1)) {
			lp.saveLevel(l);
			levelIndex++;
			l = lp.getLevel(levelIndex);
			try {
				model = new Model(l);
			} catch (ArrayIndexOutOfBoundsException e) {
				model = new Model(l);
			}
			panel.model = model;
			panel.invalidate();
		} else {
			String s1 = getString(R.string.level_locked);
			String s2 = String.format(getString(R.string.complete_level_first), levelIndex + 1);
			if (levelIndex + 1 >= lp.getNumberOfLevels()) {
				s1 = getString(R.string.no_more_levels);
				s2 = s1;
			}
			Builder b = new AlertDialog.Builder(this)
				.setTitle(s1)
				.setMessage(s2);
			b.setIcon(R.drawable.icon);
			b.setPositiveButton(getString(R.string.ok), null );
			b.show();
		}
		refreshMSG();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Reset clears the model and recomputes it before the panel redraws.
	    case 1:
			model.reset();
			model.refresh();
			panel.invalidate();
	        break;
	    case 2:
	    	state = STATE_MENU;
	    	refreshFrameState();
	    	break;
	    case 3:
	    	nextLevel();
	    	break;
	    case 4:
	    	hint();
	    	break;
	    case 5:
	    	Intent i = new Intent(this, Pref.class);
	    	startActivity(i);
	    	break;
	    }
	    // Returns false after every handled item.
	    return false;
	}
	
	/**
	 * Lets the model mark its hint state, then redraws the panel so the hint appears.
	 */
	private void hint() {
		model.refreshAsHint();
		panel.invalidate();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// In a game, back saves the level, persists the provider, records the last game and
			// returns to the menu; result stays true, so the key is consumed.
			if (state == STATE_GAME) {
				LevelProvider lp = LevelProvider.getInstanceByDiff(getApplicationContext(), diff);
				lp.saveLevel(l);
				LevelProvider.save(getApplicationContext(), lp);
				storeLastGame();
				state = STATE_MENU;
				refreshFrameState();
				break;
			}
			// outside a game, back is handled by the default behaviour
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void onDestroy() {
		// Ad resources are released before the activity is torn down.
		if (interstitialAd != null) interstitialAd.stopLoading();
		if (adView != null) adView.destroy();
		super.onDestroy();
	}
    @Override
    protected void onPause() {
		// App.doBackup runs on every pause; in a game, progress is then saved the same way as on
		// back.
		App.doBackup();
    	if (state == STATE_GAME) {
    		LevelProvider lp = LevelProvider.getInstanceByDiff(getApplicationContext(), diff);
    		lp.saveLevel(l);
    		LevelProvider.save(getApplicationContext(), lp);
    		storeLastGame();
    	}
   		// Setting pause and removing any pending retry keep banner requests from firing while the
   		// activity is in the background.
   		pause = true;
   		handler.removeCallbacks(requestForAd);
    	super.onPause();
    }
	private Handler handler = new Handler();
    private boolean pause;
    /**
     * Requests another banner only while no first ad has arrived, the AdView exists and the
     * activity is not paused; the request carries an empty extras map.
     */
    private Runnable requestForAd = new Runnable() {
		
		@Override
		public void run() {
			if (!wasFirstAdLoaded && adView != null && !pause) {
				AdRequest adRequest = new AdRequest();
				Map<String, Object> extras = new HashMap<String, Object>();
	            adRequest.setExtras(extras);
				adView.loadAd(adRequest);
			}
		}
	};
    @Override
    protected void onResume() {
    	super.onResume();
	    refreshFrameState();
		panel = (Panel) findViewById(R.id.panel);
	    panel.slideMode = Pref.getSlideMode(this);
	    panel.always_show_rectangle = Pref.alwaysShowRectangle(this);
	    imgs.init2(Pref.getBoardSize(this));
		if (state == STATE_GAME) {
			try {
				model = new Model(l);
			} catch (ArrayIndexOutOfBoundsException e) {
				model = new Model(l);
			}
			panel.model = model;
			panel.invalidate();
		}
	    refreshMSG();
	    FrameLayout.LayoutParams panelLayout = (FrameLayout.LayoutParams) panel.getLayoutParams();
	    panel.setKeepScreenOn(true);
	    panel.imgs = imgs;
	    panel.game = this;
	    // The panel is sized to whole tiles, so a tile width of 40 on an 8-tile-wide board gives a
	    // width of 320.
	    panelLayout.height = imgs.width * App.instance.BOARD_HEIGHT;
	    panelLayout.width = imgs.width * App.instance.BOARD_WIDTH;
	    panel.theme = Pref.getTheme(this);
	    App.instance.initBg();
	    if (Pref.getTheme(this).equals("light")) {
	    	msg.setTextColor(Color.BLACK);
	    } else {
	    	msg.setTextColor(Color.LTGRAY);
	    }
   		pause = false;
   		// Running the request directly on resume tries a banner load at once, subject to the
   		// checks inside run().
   		requestForAd.run();
   	    if (prm != null) {
		    // The rating button appears once getLocked for difficulties 0 and 1 adds up to at
		    // least 50.
		    if (LevelProvider.getLocked(this, 0) + LevelProvider.getLocked(this, 1) >= 50) {
		    	prm.setVisibility(View.VISIBLE);
		    } else {
		    	prm.setVisibility(View.INVISIBLE);
		    }
	    }
   	    if (moreGames != null) {
   	    	moreGames.setText(App.instance.adv.advText);
   	    	// An ad text containing "empty" hides the more-games button; a null text leaves it
   	    	// visible.
   	    	if (App.instance.adv.advText != null && App.instance.adv.advText.contains("empty")) {
   	    		moreGames.setVisibility(View.GONE);
   	    	} else {
   	    		moreGames.setVisibility(View.VISIBLE);
   	    	}
   	    }
   	    App.instance.initBg();
   	    // Dark theme uses light grey; any other theme uses black with alpha 0x88.
   	    if (Pref.getTheme(this).equals("dark")) {
	    	textView.setTextColor(Color.LTGRAY);
	    } else {
	    	textView.setTextColor(0x88000000);
	    }
	    bg.invalidate();
    }
    /**
     * Writes both keys in one commit; onCreate and the difficulty dialog read them back to offer
     * resuming.
     */
    private void storeLastGame() {
    	Editor e = getSharedPreferences("pref4", MODE_PRIVATE).edit();
    	e.putInt("level", levelIndex);
    	e.putInt("diff", diff).commit();
    }
    /**
     * Static so other classes can clear the saved game; afterwards both reads return -1 and the
     * continue button is hidden.
     */
    public static void removeLastGame(Context c) {
    	Editor e = c.getSharedPreferences("pref4", Context.MODE_PRIVATE).edit();
    	e.remove("level");
    	e.remove("diff").commit();
    }
	/**
	 * Shows the help layout in an untitled dialog whose close button dismisses it.
	 */
	private void howToPlay() {
		final Dialog d = new Dialog(this);
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.help24);
		Button closeButton = (Button) d.findViewById(R.id.close);
		OnClickListener ocl = new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		};
		closeButton.setOnClickListener(ocl);
		d.show();
	}

	/**
	 * Becomes true once a banner arrives or the banner reports NO_FILL, and from then on
	 * requestForAd makes no more requests.
	 */
	private boolean wasFirstAdLoaded;
	@Override
	public void onDismissScreen(Ad arg0) {
		
	}
	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode ec) {
		if (ad == adView && ec.equals(ErrorCode.NO_FILL)) {
			wasFirstAdLoaded = true;
		} else {
			if (ad == adView && wasFirstAdLoaded == false) {
				handler.postDelayed(requestForAd, 20000);
			}
			if (ad == interstitialAd) {
				showBPNAD();
			}
		}
	}
	/**
	 * Skipped when isBlockPuzzleInstalled is true; otherwise rate-limited to once per hour through
	 * a timestamp in the "bpn" preferences. With a stored time of 1,000,000 ms, nothing happens
	 * until the clock passes 4,600,000 ms; then the BPN activity starts and the new time is
	 * stored.
	 */
	private void showBPNAD() {
		if (App.instance.isBlockPuzzleInstalled()) {
			return;
		}
		SharedPreferences prefs = getSharedPreferences("bpn", MODE_PRIVATE);
		long lastUpdateTime = prefs.getLong("lastUpdateTime", 0);
		final long period = 60 * 60 * 1000;
		if (lastUpdateTime + period < System.currentTimeMillis()) {
			lastUpdateTime = System.currentTimeMillis();
			prefs.edit().putLong("lastUpdateTime", lastUpdateTime).commit();
			Intent i = new Intent(this, BPN.class);
			startActivity(i);
		}
	}
	/**
	 * Opens whatever URL App.instance.adv currently holds.
	 */
	private void moreGames() {
		Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, 
		        Uri.parse(App.instance.adv.advUrl));
		startActivity(myIntent);
	}
	@Override
	public void onLeaveApplication(Ad arg0) {
		
	}
	@Override
	public void onPresentScreen(Ad arg0) {
		
	}
	@Override
	public void onReceiveAd(Ad ad) {
		if (ad == adView) {
			wasFirstAdLoaded = true;
		}
		if (ad == interstitialAd) {
			interstitialAd.show();
		}
	}
}
