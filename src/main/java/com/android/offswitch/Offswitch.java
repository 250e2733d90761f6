/*
 * Hosts the game as an Android activity around an OffswitchView and its thread. onCreate stores
 * the screen size, preferences, vibrator and asset manager in static fields, holds a wake lock,
 * then either takes the view from the layout or restores the view and assets from a SavedGame in
 * the bundle. onPause saves a SavedGame, destroys the view's thread and releases the lock.
 * onResume unpauses the thread, takes the lock again and restarts the surface callbacks when the
 * surface is still valid. The options menu and the back-button dialog pause, restart, skip or
 * finish the game through the same thread.
 */
package com.android.offswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.sybebex.offswitch.R;

/**
 * Offswitch is the parent Activity for the entire Offswitch game.
 *
 * It controls the OffswitchView and OffswitchThread.
 */
public class Offswitch extends Activity implements View.OnTouchListener
{

	private OffswitchView mOffView;
	private OffswitchView.OffswitchThread mOffThread;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Static so that other classes can read them without holding this activity. They are set from
	 * the default display in onCreate.
	 */
	public static int screenHeight, screenWidth;
	static public Vibrator vibrator;
	static public SharedPreferences prefs;
	public static AssetManager assetManager;

	private static final int MENU_START = 1;
	private static final int MENU_SKIP = 2;
	private static final int MENU_STOP = 3;

	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_START, 0, R.string.menu_start);
		menu.add(0, MENU_SKIP, 0, R.string.menu_skip);
		menu.add(0, MENU_STOP, 0, R.string.menu_stop);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_START:
			mOffThread.doStart();
			break;
		case MENU_SKIP:
			// Skipping raises the view's level by one. Clearing Levels.checkpoint makes the next
			// fetchAssets call keep the start position of that level instead of applying a stored
			// checkpoint.
			mOffView.level++;
			Levels.checkpoint = null;
			mOffThread.doStart();
			break;
		case MENU_STOP:
			Offswitch.this.finish();
			break;
		default:
			// Returning false leaves unknown items unhandled, so the framework may process them.
			result = false;
			break;
		}

		return result;
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu){
		// Resumes the thread whenever the menu closes, whether or not an item was chosen.
		mOffThread.unpause();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(this.getClass().getName(), "OnCreate Called");



		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
        // Private, per-activity preferences.
        prefs = getPreferences(Context.MODE_PRIVATE);

		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT keeps the screen on at full brightness while the lock is held.
		// ON_AFTER_RELEASE keeps it lit for a short time after release.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "");
		mWakeLock.acquire();
		// Must come before the findViewById calls below, which look up views from this layout.
		setContentView(R.layout.offswitch_layout);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		Offswitch.assetManager = this.getAssets();

		// A fresh launch starts the thread in the ready state. A restore rebuilds the view and
		// assets from the saved SavedGame.
		if (savedInstanceState == null)
		{
			mOffView = (OffswitchView) findViewById(R.id.offview);
			mOffThread = mOffView.getThread();
			mOffView.setTextView((TextView) findViewById(R.id.text));
			mOffThread.setState(OffswitchView.STATE_READY);
			Log.w(this.getClass().getName(), "SIS is null");
		} else
		{
			SavedGame state = (SavedGame) savedInstanceState
					.getSerializable("laststate");
			// Falls back to the layout's view when no state or no saved view is present, and keeps
			// the view's own assets when none were saved.
			if(state != null && state.view != null){
				mOffView = state.view;
			}
			else{
				mOffView = (OffswitchView) findViewById(R.id.offview);
			}
			if(state != null && state.assets != null){
				mOffView.mAssets = state.assets;
			}
			// restoreThread must run before getThread so that mOffThread refers to the restored
			// thread.
			mOffView.restoreThread();
			mOffThread = mOffView.getThread();
			mOffView.setTextView((TextView) findViewById(R.id.text));
			Log.w(this.getClass().getName(), "SIS is nonnull");
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.d(this.getClass().getName(), "OnPause Called");
		Bundle b = new Bundle();
		// The SavedGame is built before destroyThread, while the view still has its thread.
		b.putSerializable("laststate", new SavedGame(mOffView));
		mOffView.destroyThread();
		onSaveInstanceState(b);
		mWakeLock.release();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d(this.getClass().getName(), "OnResume Called");
		mOffThread.unpause();
		// onResume also runs right after onCreate, when the lock is already held, so this check
		// avoids acquiring it a second time.
		if (!mWakeLock.isHeld())
			mWakeLock.acquire();
		// A surface kept through the pause is not created again, so the loop that onPause ended
		// is joined and a new one started here, as a new surface does.
		SurfaceHolder holder = mOffView.getHolder();
		if (holder.getSurface().isValid()) {
			mOffView.surfaceDestroyed(holder);
			mOffView.surfaceCreated(holder);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Passes the event to the touched view and always reports it as consumed.
		v.onTouchEvent(event);
		return true;
	}

	@Override
	public void onBackPressed() {
		quitConfirmation();
	}
	
	private void quitConfirmation(){
		// The game is paused before the dialog shows. "Yes" finishes the activity and "No"
		// unpauses.
		mOffThread.pause();
		AlertDialog.Builder quitDialog = new AlertDialog.Builder(this);
		quitDialog.setTitle("Are you sure you want to quit?");

		quitDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		
		quitDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mOffThread.unpause();
			}
		});

		quitDialog.show();
	}
}
