package com.android.offswitch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test that launches the game before each case and leaves it after. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected Game game;

	@Before
	public void launch() {
		game = new Game();
	}

	@After
	public void leave() {
		game.stop();
	}
}
