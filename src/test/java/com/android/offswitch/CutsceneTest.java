/*
 * Checks the game from launch through its cutscenes: the title slides shown while the loop is
 * ready, taps that step through them into level 1, and the closing cutscene, whose last tap brings
 * the win screen and a further tap the title again. Slides are recognised by the colour at the
 * screen's centre.
 */
package com.android.offswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sybebex.offswitch.R;

import org.junit.Test;

/** The launch and the cutscenes. */
public class CutsceneTest extends GameTest {

	@Test
	public void launchShowsTheTitleCutsceneReady() {
		assertEquals(0, game.view.level);
		assertEquals(OffswitchView.STATE_READY, game.state());
		assertEquals("", game.status());
		// The loop thread draws the slide on its own clock, so it is polled for up to five
		// seconds.
		game.waitFor("the title slide", 5, () -> game.shows(R.drawable.title_screen_beta_01));
	}

	@Test
	public void tapsShowTheSlidesThenTheNextLevel() {
		game.tap(400, 200);
		game.waitFor("the second slide", 5, () -> game.shows(R.drawable.world_1_scene_1_v10001));
		game.tap(400, 200);
		game.waitFor("the third slide", 5, () -> game.shows(R.drawable.world_1_scene_1_v10002));
		assertEquals(0, game.view.level);
		game.tap(400, 200);
		// The tap on the last slide loads level 1 during the touch itself, since the check follows
		// with no wait.
		assertEquals(1, game.view.level);
		assertEquals(OffswitchView.STATE_RUNNING, game.state());
	}

	@Test
	public void theWinScreenShowsItsTextAndATapGoesBackToTheTitle() {
		// Level 6 holds the closing slides: five taps step them and the sixth moves to level 7,
		// the win state.
		game.view.level = 6;
		game.view.getThread().doStart();
		for (int slide = 1; slide < 6; slide++) {
			game.tap(400, 200);
			final int shown = slide;
			Cutscene scene = game.assets().getCutscene();
			game.waitFor("slide " + slide, 5, () -> scene.current == shown && !scene.updateFlag);
		}
		game.tap(400, 200);
		assertEquals(7, game.view.level);
		assertEquals(OffswitchView.STATE_WIN, game.state());
		assertEquals("You win!", game.status());
		game.waitFor("the win slide", 5, () -> game.shows(R.drawable.you_win));
		game.tap(400, 200);
		assertEquals(0, game.view.level);
		assertEquals(OffswitchView.STATE_READY, game.state());
		assertTrue(game.assets().getCutscene() != null);
	}
}
