package com.android.offswitch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sybebex.offswitch.R;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/**
 * Plays Offswitch as a player does: the launcher's activity on the 800x480 display, its surface
 * made by the stand-in so that the real loop thread runs, fingers held on the view.
 */
class Game {
	static final int LEFT = 0, RIGHT = 1, A = 2, B = 3;
	/** Where a finger holds each on-screen button (OffswitchView.onTouchEvent). */
	static final float[] BUTTON_X = {57, 152, 742, 647};
	static final float BUTTON_Y = 430;

	ActivityController<Offswitch> controller;
	Offswitch activity;
	OffswitchView view;
	ScreenSurface.Screen screen;
	private final ArrayList<float[]> fingers = new ArrayList<float[]>();	// id, x, y
	private long downTime;

	Game() {
		OffswitchView.restartFlag = false;
		OffswitchView.winFlag = false;
		Levels.checkpoint = null;
		controller = Robolectric.buildActivity(Offswitch.class).setup();
		attach();
		screen.create(Offswitch.screenWidth, Offswitch.screenHeight);
	}

	/** Finds the activity's view and its surface. */
	void attach() {
		activity = controller.get();
		view = (OffswitchView) activity.findViewById(R.id.offview);
		screen = ((ScreenSurface) Shadow.extract(view)).getScreen();
	}

	/** Leaves the game as a device does: the activity pauses, then its surface goes. */
	void stop() {
		if (!activity.isFinishing())
			controller.pause();
		screen.destroy();
		controller.stop().destroy();
	}

	Assets assets() {
		return view.mAssets;
	}

	Player player() {
		return view.mAssets.getPlayer();
	}

	int state() {
		return view.getThread().getCurrentState();
	}

	String status() {
		idle();
		TextView text = (TextView) activity.findViewById(R.id.text);
		return text.getVisibility() == 0 ? text.getText().toString() : null;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger touches the screen at x, y and stays there. */
	int down(float x, float y) {
		int id = fingers.isEmpty() ? 0 : (int) fingers.get(fingers.size() - 1)[0] + 1;
		fingers.add(new float[] {id, x, y});
		if (fingers.size() == 1)
			downTime = SystemClock.uptimeMillis();
		send(fingers.size() == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN, fingers.size() - 1);
		return id;
	}

	/** The finger with this id leaves the screen. */
	void up(int id) {
		for (int i = 0; i < fingers.size(); i++) {
			if (fingers.get(i)[0] == id) {
				send(fingers.size() == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP, i);
				fingers.remove(i);
				return;
			}
		}
	}

	void tap(float x, float y) {
		up(down(x, y));
	}

	int hold(int button) {
		return down(BUTTON_X[button], BUTTON_Y);
	}

	private void send(int action, int index) {
		int n = fingers.size();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = (int) fingers.get(i)[0];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = fingers.get(i)[1];
			coords[i].y = fingers.get(i)[2];
		}
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
			action |= index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n,
				properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Loads a level as the loop does when one is won. */
	void play(int level) {
		view.level = level;
		view.getThread().doStart();
	}

	/** Loads a level with the player at x, y, as a restart at a checkpoint there does. */
	void playAt(int level, int x, int y) {
		Levels.checkpoint = new int[] {x, y, 0};
		play(level);
		Levels.checkpoint = null;
	}

	/** Holds the arrow toward x until the player has passed it. */
	void runTo(int x) {
		boolean right = x > player().xPos;
		int finger = hold(right ? RIGHT : LEFT);
		waitFor("the player to run to x " + x, 15, () -> right ? player().xPos >= x : player().xPos <= x);
		up(finger);
	}

	/** Holds a button until the condition holds, then lets go. */
	void press(int button, String what, BooleanSupplier done) {
		int finger = hold(button);
		waitFor(what, 10, done);
		up(finger);
	}

	/** Waits, as the game runs, until the condition holds; fails after the given seconds. */
	void waitFor(String what, double seconds, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("waited " + seconds + " s for: " + what);
	}

	/** Lets the game run for a while. */
	void sleep(double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		waitFor("nothing", seconds + 1, () -> System.currentTimeMillis() >= end);
	}

	/** Whether the screen's centre shows the given drawable's centre colour, as a slide does. */
	boolean shows(int drawable) {
		Bitmap slide = BitmapFactory.decodeResource(activity.getResources(), drawable);
		int colour = slide.getPixel(slide.getWidth() / 2, slide.getHeight() / 2);
		return screen.bitmap.getPixel(Offswitch.screenWidth / 2, Offswitch.screenHeight / 2) == colour;
	}
}
