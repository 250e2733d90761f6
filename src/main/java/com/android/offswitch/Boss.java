package com.android.offswitch;

import android.graphics.Canvas;

/**
 * Interface to make Bosses consistent and interchangeable
 *
 */
public interface Boss {
	
	/**
	 * Updates things for the boss, such as position and animation.
	 */
	public void update();
	
	/**
	 * Draws the Boss
	 * @param canvas the canvas on which to draw the boss
	 */
	public void draw(Canvas canvas);

	/**
	 * Updates positions for the boss's projectiles
	 * @param timeSinceLast The elapsed time
	 */
	public void updatePhysics(double timeSinceLast);
	
	/**
	 * Kills the boss and ends the level
	 */
	public void killBoss();
}
