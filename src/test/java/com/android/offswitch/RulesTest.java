/*
 * Tests the rules of play without the loop thread: level builds fresh Assets through Levels, place
 * moves the player, and step runs one frame's update and physics with a 0.02 s step. Each call to
 * level gives separate Assets, so a lever flipped in one case or check does not carry into the
 * next. Levels.checkpoint is static, though, and the last case shows a following build starting
 * from it.
 */
package com.android.offswitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sybebex.offswitch.R;

import org.junit.Test;

/** The rules that play rests on, stepped by hand on levels that Levels builds. */
public class RulesTest extends GameTest {

	private Assets level(int n) {
		// A new Levels per call, so every call returns a level built afresh.
		return new Levels(game.activity.getResources()).fetchAssets(n);
	}

	/** Puts the player's sprite's top left at x, y. */
	private static Player place(Assets level, int x, int y) {
		Player p = level.getPlayer();
		p.xPos = x;
		p.yPos = y;
		p.xPosPrecise = x;
		// Both the int and the precise positions are set so the two agree when the next frame
		// runs.
		p.yPosPrecise = y;
		return p;
	}

	/** One frame of the loop. */
	private static void step(Assets level) {
		level.update();
		level.updatePhysics(0.02);
	}

	/** Whether a player put at x, y dies in the next frame. */
	private static boolean dies(Assets level, int x, int y) {
		Player p = place(level, x, y);
		step(level);
		// Only one frame is run, so the death must come from contact at that very spot.
		return p.getState() == Player.ANIM_DYING;
	}

	@Test
	public void backgroundTablesTellWallsGapsFloorsAndDeath() {
		Background bg = level(1).getBg();
		// A one-row map of eight 32-pixel tiles replaces the level's map, so each x probes a
		// column: 5 * 32 + 5 = 165 lies 5 pixels into column 5.
		TileMapData row = new TileMapData();
		row.width = 8;
		row.height = 1;
		row.tilewidth = row.tileheight = 32;
		row.layers.add(new long[][] {{1, 2, 3, 9, 65, 69, 70, 0}});
		bg.tileMap = row;

		assertTrue(bg.checkCollisionX(5, 5));
		assertTrue(bg.checkCollisionX(5 * 32 + 5, 5));
		assertFalse("thin platforms do not block", bg.checkCollisionX(32 + 5, 5));
		assertFalse("floor-only tiles do not block", bg.checkCollisionX(2 * 32 + 5, 5));

		assertTrue(bg.checkGap(7 * 32 + 5, 5));
		assertTrue("decorative tiles are gaps", bg.checkGap(3 * 32 + 5, 5));
		assertTrue("past the map is a gap", bg.checkGap(9 * 32 + 5, 5));
		// A thin platform holds only at its top rows: at y 1 it holds, at y 2 the player falls
		// through.
		assertFalse("a thin platform holds at its top", bg.checkGap(32 + 5, 1));
		assertTrue("and lets through below it", bg.checkGap(32 + 5, 2));
		assertTrue(bg.checkFloor(2 * 32 + 5, 20));
		assertFalse(bg.checkFloor(7 * 32 + 5, 20));

		assertTrue(bg.checkDeath(4 * 32 + 5, 5));
		assertTrue(bg.checkDeath(6 * 32 + 5, 5));
		assertFalse(bg.checkDeath(5, 5));
		// checkDeath reads invincibility from the player of the Assets this background belongs to.
		bg.assets.getPlayer().invincible = true;
		assertFalse("invincibility walks on deadly tiles", bg.checkDeath(4 * 32 + 5, 5));
	}

	@Test
	public void everyLayerOfTheMapIsDrawn() {
		Background bg = level(1).getBg();
		Bitmap ground = bg.levelView.copy(Bitmap.Config.ARGB_8888, false);
		// A new bitmap of the same size is fully transparent, so the drawn ground must differ from
		// it.
		assertFalse(ground.sameAs(Bitmap.createBitmap(ground.getWidth(), ground.getHeight(), Bitmap.Config.ARGB_8888)));

		// The ground as the second layer, under an empty first one, is drawn where it was.
		bg.tileMap.layers.add(0, new long[bg.tileMap.height][bg.tileMap.width]);
		// The old picture is erased first, so equality proves createBitmap drew the ground again
		// from the second layer.
		bg.levelView.eraseColor(0);
		bg.createBitmap(bg.tileMap);
		assertTrue(ground.sameAs(bg.levelView));
	}

	@Test
	public void whatKillsThePlayer() {
		// The exit door of level 1 stands at 1504,1888 (40x64): closed it kills, open it does not.
		assertTrue(dies(level(1), 1464, 1850));
		Assets open = level(1);
		// flipDoor opens the door directly, with no lever.
		open.getStatics()[0].flipDoor();
		assertFalse(dies(open, 1464, 1850));

		// The gate at 512,440 (64x208) kills while it runs.
		assertTrue(dies(level(1), 482, 546));
		Assets stopped = level(1);
		stopped.getStatics()[5].flipGate();
		assertFalse(dies(stopped, 482, 546));

		// A sheep kills while it is on, and not once switched off or against invincibility.
		assertTrue(dies(level(1), 514, 1850));
		Assets off = level(1);
		// Switching off the SLIME type spares the player at the sheep's spot.
		off.offSwitch(Enemy.SLIME);
		assertFalse(dies(off, 514, 1850));
		Assets invincible = level(1);
		invincible.getPlayer().invincible = true;
		assertFalse(dies(invincible, 514, 1850));

		// A light trap (960,639) is always on.
		assertTrue(dies(level(1), 950, 570));

		// A hostile shot kills, a friendly one does not.
		Assets shot = level(1);
		Player p = place(shot, 200, 1000);
		// The shot is not kept; the check relies on its constructor placing it in the level, 5
		// pixels right of the player's centre.
		new Projectile(shot, p.getLoc().centerX() + 5, p.getLoc().centerY(), 0, 1000, false);
		assertTrue(dies(shot, 200, 1000));
		Assets friendly = level(1);
		p = place(friendly, 200, 1000);
		new Projectile(friendly, p.getLoc().centerX() + 5, p.getLoc().centerY(), 0, 1000, true);
		assertFalse(dies(friendly, 200, 1000));

		// So does the bottom of the map.
		Assets bottom = level(1);
		assertTrue(dies(bottom, 200, bottom.getBg().getHeight() - 102 - 20));
	}

	@Test
	public void deadlyTilesKillARunningPlayer() {
		Assets level = level(1);
		Player p = level.getPlayer();
		// The row of tiles just under the player's feet; all eight tiles from column 0 in it are
		// made deadly.
		int row = (p.yPos + p.SPRITE_HEIGHT) / 32;
		for (int col = 0; col < 8; col++)
			((long[][]) level.getBg().tileMap.layers.get(0))[row][col] = 65;
		p.rightPressed = true;
		// Two frames are run with right held before the death is checked.
		step(level);
		step(level);
		assertEquals(Player.ANIM_DYING, p.getState());
	}

	/** The player presses B on the lever, then lets go. */
	private static void flip(Assets level, Static lever) {
		// B is held for one frame and released for the next, so each call is one whole press.
		Player p = place(level, lever.xPos - 20, lever.yPos + 61 - 102);
		p.bPressed = true;
		step(level);
		p.bPressed = false;
		step(level);
	}

	@Test
	public void leversSwitchEnemiesDoorsAndGatesAndAnotherLeverTurnsThemBackOn() {
		Assets level = level(1);
		Static[] s = level.getStatics();
		Static door = s[0], sheepLever = s[1], doorLever = s[2], stingerLever = s[3], gateLever = s[4], gate = s[5];
		Enemy sheep = level.getEnemies()[0];

		flip(level, sheepLever);
		assertTrue(sheepLever.flipped);
		assertFalse(sheep.on);
		// The sheep lever switches off the sheep alone: enemy 6 stays on.
		assertTrue(level.getEnemies()[6].on);
		step(level);
		int dark = BitmapFactory.decodeResource(level.res, R.drawable.pusher_black).getPixel(20, 16);
		assertEquals("the switched-off sheep is drawn dark", dark, sheep.spriteSheet.getPixel(20, 16));

		flip(level, stingerLever);
		// Flipping another lever undoes the first: the sheep comes back on and the sheep lever is
		// reset, while the stinger lever switches off enemies 6 and 7.
		assertTrue("another lever turns the sheep back on", sheep.on);
		assertFalse(sheepLever.flipped);
		assertFalse(level.getEnemies()[6].on);
		assertFalse(level.getEnemies()[7].on);

		flip(level, doorLever);
		assertTrue(door.flipped);
		// The door lever turns enemy 6 back on as well.
		assertTrue(level.getEnemies()[6].on);
		flip(level, doorLever);
		assertTrue("an open door stays open", door.flipped);

		flip(level, gateLever);
		assertTrue(gate.flipped);
		flip(level, gateLever);
		assertFalse("the gate runs again", gate.flipped);
		assertFalse(gateLever.flipped);
	}

	@Test
	public void aDestroyedShooterRobotBecomesAnOrbAndShootsNoMore() throws InterruptedException {
		Assets level = level(1);
		Player p = place(level, 200, 1000);
		Enemy robot = new Enemy(level, Enemy.ROBOSHOOT, 88, 72, 4, 8, 200, 1014, 0, 0);
		// 1.6 s of real time passes before each physics call that may shoot.
		Thread.sleep(1600);
		robot.updatePhysics(0.02);
		assertEquals("a standing robot shoots", 1, level.mProjectiles.length);

		robot.on = false;
		p.bPressed = true;
		// Switched off, the robot starts dying when B is pressed with the player close by.
		robot.updatePhysics(0.02);
		assertEquals(Enemy.DYING, robot.state);
		for (int i = 0; i < 20; i++) {
			robot.update();
			robot.updatePhysics(0.02);
		}
		assertTrue("it dies while it stands", robot.state > Enemy.DYING);
		Thread.sleep(1600);
		robot.updatePhysics(0.02);
		// Once dead, the robot adds no shot, so the count stays at 1.
		assertEquals(1, level.mProjectiles.length);
	}

	@Test
	public void theBossLeverKillsTheBoss() {
		Assets room = level(5);
		// Static 1 of level 5 is the boss lever.
		flip(room, room.getStatics()[1]);
		assertTrue(((BossOne) room.getBoss()).dying);
		assertTrue(room.getBg().fading);
	}

	@Test
	public void theCheckpointStoresThePlaceAndTheDoorsForTheRestart() {
		Assets level = level(1);
		level.getStatics()[0].flipDoor();
		place(level, 620, 540);
		// update alone records the checkpoint: x, y, and 1 for the open door.
		level.update();
		assertArrayEquals(new int[] {620, 540, 1}, Levels.checkpoint);

		// The next build reads the stored checkpoint, so the player starts there and the door is
		// already open.
		Assets restart = level(1);
		assertEquals(620, restart.getPlayer().xPos);
		assertEquals(540, restart.getPlayer().yPos);
		assertTrue(restart.getStatics()[0].flipped);
	}
}
