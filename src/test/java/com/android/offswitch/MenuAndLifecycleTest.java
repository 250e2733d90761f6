/*
 * Drives the options menu, focus loss, Back and the activity's lifecycle against the running loop.
 * Each case begins on the title cutscene; playLevelOne jumps to level 1 through the Skip item, and
 * runRight proves the loop still moves the player by holding the right arrow until the player has
 * gone 40 pixels. A pause comes from a window focus loss dispatched on the view's root, and the
 * lifecycle cases take the surface away and make it again by hand, the way a device does when the
 * game is left and reopened.
 */
package com.android.offswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** The options menu, pause, Back, leaving and returning, restore. */
public class MenuAndLifecycleTest extends GameTest {
	/** Offswitch's menu item ids. */
	private static final int MENU_START = 1, MENU_SKIP = 2, MENU_STOP = 3;

	/** Skips from the title to level 1 through the menu, as a player may. */
	private void playLevelOne() {
		// Skip acts at once from the title, so level 1 is running straight after the click, with
		// no wait.
		shadowOf(game.activity).clickMenuItem(MENU_SKIP);
		assertEquals(1, game.view.level);
		assertEquals(OffswitchView.STATE_RUNNING, game.state());
	}

	private void loseFocus() {
		// Dispatching from the root reaches the view's focus handling, which pauses a running
		// level and leaves other states as they are.
		game.view.getRootView().dispatchWindowFocusChanged(false);
	}

	/** Holds the right arrow until the player has run a little way. */
	private void runRight() {
		// Forty pixels on from wherever the player now stands, so it serves at any start or
		// restart point.
		game.runTo(game.player().xPos + 40);
	}

	@Test
	public void optionsMenuStartsSkipsStopsAndResumes() {
		RoboMenu menu = new RoboMenu(game.activity);
		game.activity.onCreateOptionsMenu(menu);
		assertEquals("Start", menu.getItem(0).getTitle().toString());
		assertEquals("Skip", menu.getItem(1).getTitle().toString());
		assertEquals("Stop", menu.getItem(2).getTitle().toString());

		// A checkpoint set before Skip is dropped: the level begins at its own start, x 64, and
		// the checkpoint is cleared.
		Levels.checkpoint = new int[] {640, 576, 0};
		playLevelOne();
		assertNull(Levels.checkpoint);
		assertEquals(64, game.player().xPos);

		runRight();
		// Start reloads the current level from its start, so the run just made is undone and x is
		// 64 again.
		shadowOf(game.activity).clickMenuItem(MENU_START);
		assertEquals(1, game.view.level);
		assertEquals(64, game.player().xPos);

		loseFocus();
		// Closing the menu after the focus loss must leave the level running, not paused.
		game.activity.onOptionsMenuClosed(menu);
		assertEquals(OffswitchView.STATE_RUNNING, game.state());

		shadowOf(game.activity).clickMenuItem(MENU_STOP);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void losingFocusPausesARunningLevelAndATouchResumes() {
		loseFocus();
		// On the title the loop is ready rather than running, so focus loss leaves it ready and
		// unpause changes nothing.
		assertEquals("only a running level pauses", OffswitchView.STATE_READY, game.state());
		game.view.getThread().unpause();
		assertEquals("only a pause resumes", OffswitchView.STATE_READY, game.state());

		playLevelOne();
		loseFocus();
		assertEquals(OffswitchView.STATE_PAUSE, game.state());
		assertEquals("Paused: touch to go on", game.status());
		// The touch that resumes lands on the right arrow, yet it only resumes and presses
		// nothing.
		int finger = game.hold(Game.RIGHT);
		assertEquals(OffswitchView.STATE_RUNNING, game.state());
		assertFalse("the resuming touch presses no button", game.player().rightPressed);
		game.up(finger);
		// Once the level runs again the status text is hidden, so status returns null.
		assertNull(game.status());
		runRight();
	}

	@Test
	public void backAsksBeforeQuitting() {
		playLevelOne();
		game.activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to quit?", shadowOf(dialog).getTitle().toString());
		assertEquals(OffswitchView.STATE_PAUSE, game.state());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The main looper is run so any work the click posted is done before the state is read.
		game.idle();
		assertEquals(OffswitchView.STATE_RUNNING, game.state());
		assertFalse(game.activity.isFinishing());

		game.activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		game.idle();
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void aNewLoopTakesOverTheSameLevelOnReturn() {
		playLevelOne();
		runRight();
		Assets level = game.assets();
		OffswitchView.OffswitchThread first = game.view.getThread();
		loseFocus();
		// Pausing releases the wake lock, and destroying the surface ends the first loop thread.
		game.controller.pause();
		assertFalse("the screen is let go", ShadowPowerManager.getLatestWakeLock().isHeld());
		game.screen.destroy();
		assertFalse(first.isAlive());

		// On return the wake lock is held again, and the new surface starts a new loop thread that
		// keeps level 1 and the very same Assets object.
		game.controller.stop().restart().start().resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		game.screen.create(Offswitch.screenWidth, Offswitch.screenHeight);
		assertTrue(game.view.getThread() != first && game.view.getThread().isAlive());
		assertEquals(1, game.view.level);
		assertTrue(level == game.assets());
		assertEquals(OffswitchView.STATE_RUNNING, game.state());
		runRight();
		loseFocus();
		assertEquals("Paused: touch to go on", game.status());

		// A pause that keeps the surface, as under a window that covers part of it.
		game.controller.pause().resume();
		runRight();
	}

	@Test
	public void aRecreatedActivityRebuildsItsViewAndLoop() {
		Bundle saved = new Bundle();
		// The saved state goes into a wholly new activity, so attach must run again to pick up its
		// new view and surface before the surface is made.
		game.controller.saveInstanceState(saved);
		game.stop();
		game.controller = Robolectric.buildActivity(Offswitch.class).setup(saved);
		game.attach();
		game.screen.create(Offswitch.screenWidth, Offswitch.screenHeight);
		assertTrue(game.view.getThread().isAlive());

		game.tap(400, 200);
		// The rebuilt game is back on the title cutscene, and a tap still steps it to slide 1.
		game.waitFor("the next slide", 5, () -> game.assets().getCutscene().current == 1);
		playLevelOne();
		loseFocus();
		assertEquals("Paused: touch to go on", game.status());
	}
}
