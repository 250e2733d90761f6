/*
 * Plays levels through the real loop thread with fingers on the on-screen buttons, then watches
 * the player, enemies, statics and screen pixels for each outcome. Levels are loaded with play, or
 * with playAt, which sets a checkpoint so the player starts at a chosen spot and then clears it
 * again. Checks that depend on the loop's progress are polled with waitFor under a time limit,
 * since the thread moves the game on its own clock; only what a touch or a load changes at once is
 * asserted directly.
 */
package com.android.offswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sybebex.offswitch.R;

import org.junit.Test;

/** Playing the levels with touches on the on-screen buttons. */
public class PlayTest extends GameTest {

	/** Whether the screen shows the right arrow from the cell of the buttons' sheet at left. */
	private boolean rightArrowShows(int left) {
		// Compares one screen pixel inside the right arrow with the pixel at the same spot in the
		// sheet cell that starts at x left, so the run case can tell the cell at 270, shown while
		// held, from the one at 180, shown once released.
		Bitmap sheet = game.assets().getButton().sprite;
		return game.screen.bitmap.getPixel(120, 425) == sheet.getPixel(left + 10, 45);
	}

	@Test
	public void runJumpFallStopAtWallsAndScroll() {
		game.play(1);
		Player p = game.player();
		int finger = game.hold(Game.RIGHT);
		// Both the run animation and some distance are required, so a single frame of movement
		// does not pass.
		game.waitFor("the run", 3, () -> p.getState() == Player.ANIM_RUNNING && p.xPos > 100);
		game.waitFor("the pressed right arrow", 2, () -> rightArrowShows(270));
		game.up(finger);
		game.waitFor("the player to stand", 2, () -> p.getState() == Player.ANIM_IDLE);
		game.waitFor("the released right arrow", 2, () -> rightArrowShows(180));

		finger = game.hold(Game.LEFT);
		// Left is held 0.3 s beyond reaching the wall, so the check after it shows the wall keeps
		// x from going below 0.
		game.waitFor("the wall", 3, () -> p.xPos < 12);
		game.sleep(0.3);
		game.up(finger);
		assertTrue("the wall stops the player", p.xPos >= 0 && p.xPos < 12);

		// With A held until the fall begins, the jump peaks more than 100 pixels above 1818, the
		// row level 1's player stands on after landing.
		game.press(Game.A, "the top of a full jump", () -> p.getState() == Player.ANIM_FALLING);
		assertTrue(p.yPos < 1818 - 100);
		game.waitFor("the landing", 3, () -> p.getState() == Player.ANIM_IDLE && p.yPos == 1818);
		// Here A is let go as soon as the jump starts, so the rise must stop within 60 pixels of
		// the ground.
		game.press(Game.A, "a jump", () -> p.getState() == Player.ANIM_JUMPING);
		game.waitFor("the top of a short jump", 3, () -> p.getState() == Player.ANIM_FALLING);
		assertTrue("letting A go early cuts the jump short", p.yPos > 1818 - 60);
		game.waitFor("the landing", 3, () -> p.getState() == Player.ANIM_IDLE && p.yPos == 1818);

		Background bg = game.assets().getBg();
		// The view starts unscrolled; running to x 460 must scroll it and move the gradient frame
		// behind it too.
		assertEquals(0, bg.getOffsetX());
		game.runTo(460);
		assertTrue("the view scrolls", bg.getOffsetX() > 0);
		assertTrue("the background moves behind it", game.assets().getGradient().frame.left > 0);
	}

	@Test
	public void theOtherLevelsPlayFromTheirMaps() {
		// Each pair is a level and the width of its background in pixels; level 2 is run to the
		// right and the others to the left from their starts.
		int[][] levels = {{2, 2560}, {3, 1280}, {5, 1600}};
		for (int[] level : levels) {
			game.play(level[0]);
			assertEquals(level[1], game.assets().getBg().getWidth());
			Player p = game.player();
			int start = p.xPos;
			game.press(level[0] == 2 ? Game.RIGHT : Game.LEFT, "a run", () -> Math.abs(p.xPos - start) > 30);
			assertEquals(OffswitchView.STATE_RUNNING, game.state());
		}
	}

	@Test
	public void enemiesPatrolTurnShootAndKillOnContact() {
		game.play(3);
		Assets level = game.assets();
		// Indexes into the enemies built from level 3's map: 0 is a sheep, 2 a stinger and 4 a
		// trap whose x must stay put.
		Enemy sheep = level.getEnemies()[0], stinger = level.getEnemies()[2], trap = level.getEnemies()[4];
		int trapX = trap.xPos;
		// The waits run in order, so the stinger must turn first at a wall and then at its bound,
		// which leaves it at x 200 or more.
		game.waitFor("the sheep to turn at the end of its ground", 6, () -> sheep.xSpeed < 0);
		game.waitFor("the stinger to turn at a wall", 4, () -> stinger.xSpeed < 0);
		game.waitFor("the stinger to turn at its bound", 6, () -> stinger.xSpeed > 0);
		assertTrue(stinger.xPos >= 200);
		// The player stays at level 3's start below the stinger, and the first shot must be
		// hostile.
		game.waitFor("a shot at the player below the stinger", 8, () -> level.mProjectiles.length > 0);
		assertFalse(level.mProjectiles[0].friendly);
		assertEquals(trapX, trap.xPos);

		// Restarting with the player at 740,1722 puts them in the sheep's path.
		game.playAt(3, 740, 1722);
		game.waitFor("the sheep to walk into the player", 5, () -> game.player().getState() == Player.ANIM_DYING);
	}

	@Test
	public void leversSwitchEnemiesOffStopTheGateAndOpenTheDoor() {
		game.playAt(1, 460, 1626);
		Enemy sheep = game.assets().getEnemies()[0];
		// B beside the lever flips it; the sheep's sheet must then match the dark drawable at one
		// pixel, read from that drawable.
		game.press(Game.B, "the sheep lever", () -> !sheep.on);
		int dark = BitmapFactory.decodeResource(game.activity.getResources(), R.drawable.pusher_black).getPixel(20, 16);
		game.waitFor("the sheep's sheet to go dark", 2, () -> sheep.spriteSheet.getPixel(20, 16) == dark);
		// B held again flips the lever back and turns the sheep on.
		game.press(Game.B, "the lever flipped back", () -> sheep.on);

		game.playAt(1, 1356, 1146);
		Enemy[] enemies = game.assets().getEnemies();
		game.press(Game.B, "the stinger lever", () -> !enemies[6].on && !enemies[7].on);
		// The stinger lever switches off enemies 6 and 7 while the sheep, enemy 0, stays on.
		assertTrue(enemies[0].on);

		game.playAt(1, 10, 602);
		Static gate = game.assets().getStatics()[5];
		game.press(Game.B, "the gate lever", () -> gate.flipped);

		game.playAt(1, 524, 26);
		Static door = game.assets().getStatics()[0];
		game.press(Game.B, "the door lever", () -> door.flipped);
	}

	@Test
	public void deathPlaysItsAnimationAndRestartsTheLevel() {
		game.play(1);
		Assets level = game.assets();
		Player p = game.player();
		int finger = game.hold(Game.RIGHT);
		game.waitFor("the fall into the sheep's trench", 5, () -> p.getState() == Player.ANIM_FALLING);
		game.up(finger);
		game.waitFor("the sheep to kill the player", 6, () -> p.getState() == Player.ANIM_DYING);
		// The animation must pass frame 5, unless the restart comes first and replaces the Assets.
		game.waitFor("the death animation", 3, () -> p.currentFrame > 5 || game.assets() != level);
		// A restart builds new Assets, so the identity check finds it; the player must then be
		// back at level 1's start.
		game.waitFor("the restart", 5, () -> game.assets() != level);
		assertEquals(1, game.view.level);
		assertEquals(64, game.player().xPos);
		assertEquals(1818, game.player().yPos);
		assertEquals(OffswitchView.STATE_RUNNING, game.state());
	}

	@Test
	public void aDeathAfterTheCheckpointRestartsThere() {
		game.playAt(1, 580, 538);
		Assets level = game.assets();
		int finger = game.hold(Game.RIGHT);
		// Running right from 580,538 crosses the checkpoint; the copy keeps its values for the
		// checks after the restart.
		game.waitFor("the checkpoint", 3, () -> Levels.checkpoint != null);
		int[] stored = Levels.checkpoint.clone();
		// The third value is 0 because the exit door is still shut.
		assertEquals(0, stored[2]);
		game.waitFor("the light trap to kill the player", 5, () -> game.player().getState() == Player.ANIM_DYING);
		game.up(finger);
		game.waitFor("the restart", 5, () -> game.assets() != level);
		assertEquals(stored[0], game.player().xPos);
		assertEquals(stored[1], game.player().yPos);
	}

	@Test
	public void bAtTheOpenDoorFinishesTheLevel() {
		// A third value of 1 starts the level with the exit door open, the player placed beside
		// it.
		Levels.checkpoint = new int[] {1464, 1850, 1};
		game.play(1);
		Player p = game.player();
		assertTrue(game.assets().getStatics()[0].flipped);
		game.press(Game.B, "the door animation", () -> p.getState() == Player.ANIM_WINNING);
		game.waitFor("the next level", 5, () -> game.view.level == 2);
		// Finishing level 1 stores true under the key "1" in the preferences and clears the
		// checkpoint.
		assertTrue(Offswitch.prefs.getBoolean("1", false));
		assertNull(Levels.checkpoint);
		assertEquals(OffswitchView.STATE_RUNNING, game.state());
	}

	@Test
	public void theBossDoorShakesAndFadesToTheNextLevel() {
		game.playAt(3, 148, 218);
		Background bg = game.assets().getBg();
		// B at the boss door starts both the shake and the fade, and the fade leads to level 4.
		game.press(Game.B, "the boss door", () -> bg.shaking);
		assertTrue(bg.fading);
		game.waitFor("the next level", 10, () -> game.view.level == 4);
		assertTrue(Offswitch.prefs.getBoolean("3", false));
	}

	@Test
	public void aSwitchedOffStingerBecomesAnOrbAndThePlayerFlies() {
		game.playAt(5, 40, 58);
		Enemy stinger = game.assets().getEnemies()[2];
		// The stinger is switched off with its lever first; only then does B at the stinger take
		// it out of the alive state.
		game.press(Game.B, "the stinger lever", () -> !stinger.on);
		game.runTo(160);
		game.press(Game.B, "the switched-off stinger", () -> stinger.state != Enemy.ALIVE);
		game.waitFor("the orb", 5, () -> stinger.state >= Enemy.ORB);
		game.waitFor("the flying form", 10, () -> game.player().type == Player.FLYING);

		Player flyer = game.player();
		int start = flyer.yPos;
		// A rise in y followed by a vertical speed of 0 means the flyer has landed.
		game.waitFor("the flyer to fall onto the ledge", 5, () -> flyer.yPos > start && flyer.ySpeedPrecise == 0);
		int ground = flyer.yPos;
		// Each A press must lift the flyer more than 20 pixels above the ledge before gravity
		// brings it back.
		game.press(Game.A, "a flap", () -> flyer.yPos < ground - 20);
		game.waitFor("gravity to pull the flyer down", 5, () -> flyer.yPos >= ground);
		// B turns the flyer back into the default type.
		game.press(Game.B, "the turn back", () -> game.player().type == Player.DEFAULT);
	}

	@Test
	public void theBossChargesFiresFiveShotsAndItsLeverKillsIt() {
		game.play(5);
		BossOne boss = (BossOne) game.assets().getBoss();
		assertFalse(boss.charging);
		// After the run to x 1300 the boss must charge and then have five shots out together.
		game.runTo(1300);
		game.waitFor("the boss to charge", 8, () -> boss.charging);
		game.waitFor("five shots", 5, () -> game.assets().mProjectiles.length == 5);
		// Waits until no shot remains below y 600 between x 1100 and 1560 before the player runs
		// on to the lever.
		game.waitFor("the shot at the lever to pass", 8, () -> {
			for (Projectile shot : game.assets().mProjectiles)
				if (shot.yPos > 600 && shot.xPos > 1100 && shot.xPos < 1560)
					return false;
			return true;
		});
		game.runTo(1450);
		game.press(Game.B, "the boss lever", () -> boss.dying);
		// The boss's death fades to level 6, the closing cutscene.
		game.waitFor("the fade to the next cutscene", 15, () -> game.view.level == 6);
	}

	@Test
	public void fourFingersToggleInvincibility() {
		// The fingers at y 100 touch no button; the fourth down toggles invincibility on, and
		// after it is lifted another fourth toggles it off.
		game.play(5);
		game.down(300, 100);
		game.down(350, 100);
		game.down(400, 100);
		assertFalse(game.player().invincible);
		int fourth = game.down(450, 100);
		assertTrue(game.player().invincible);
		game.up(fourth);
		game.down(450, 100);
		assertFalse(game.player().invincible);
	}
}
