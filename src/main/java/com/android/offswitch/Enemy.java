package com.android.offswitch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 *
 * Class that defines an Enemy
 * 
 * Holds all information regarding enemies and their actions in the game
 * 
 */
public class Enemy {
	
	//Variables

	static public final int DEMO = 0, SLIME = 1, STINGER = 2,
			LIGHT_TRAP = 3, ROBOSHOOT = 4;
	static public final int ALIVE = 0, DYING = 1, ORB = 2, DEAD = 3;

	protected Bitmap spriteSheet;
	protected Rect sRectangle;
	protected Rect iRectangle;
	protected Rect dest;

	protected int xPos, yPos, xSpeed, xSpeedInitial, ySpeed, spriteHeight,
			spriteWidth, currentFrame, numCols, numFrames, type,
			xBoundL, xBoundR;
	public int state;
	protected double xPosPrecise, yPosPrecise, timer;
	protected boolean faceLeft;
	int orbCounter;
	double orbXSpeed, orbYSpeed;

	public boolean on;
	public boolean sheetOn;
	private long lastShot;
	Assets assets;

	public static final int ORB_SPEED = 300;

	// Constructor
	public Enemy(Assets assets, int spriteID, int spriteHeight, int spriteWidth,
			int numCols, int numFrames, int xPos, int yPos, int xSpeed,
			int ySpeed) {

		orbCounter = 0;
		timer = 0;

		on = true;
		sheetOn = true;

		this.state = ALIVE;

		sRectangle = new Rect(0, 0, 0, 0);
		iRectangle = new Rect(0, 0, 0, 0);
		this.spriteHeight = spriteHeight;
		this.spriteWidth = spriteWidth;

		sRectangle.top = 0;
		sRectangle.bottom = this.spriteHeight;
		sRectangle.left = 0;
		sRectangle.right = this.spriteWidth;

		this.numCols = numCols;
		this.numFrames = numFrames;
		this.xPos = xPos;
		xPosPrecise = xPos;
		this.yPos = yPos;
		yPosPrecise = yPos;
		this.xSpeed = xSpeed;
		xSpeedInitial = xSpeed;
		this.ySpeed = ySpeed;

		this.assets = assets;
		type = spriteID;
		xBoundL = 0;
		// A right bound of Integer.MAX_VALUE never stops movement to the right.
		xBoundR = Integer.MAX_VALUE;
		lastShot = System.currentTimeMillis();
		timer = System.currentTimeMillis();
		assets.updateEnemySprite(this);
	}

	// Constructor
	public Enemy(Assets assets, int spriteID, int spriteHeight, int spriteWidth,
			int numCols, int numFrames, int xPos, int yPos, int xSpeed, int ySpeed,
			int xBoundL, int xBoundR) {
		// Unlike the other constructor, timer and orbCounter stay 0 here. A ROBOSHOOT built this
		// way toggles on its first physics update.
		on = true;
		sheetOn = true;

		this.state = ALIVE;

		sRectangle = new Rect(0, 0, 0, 0);
		iRectangle = new Rect(0, 0, 0, 0);
		this.spriteHeight = spriteHeight;
		this.spriteWidth = spriteWidth;
		sRectangle.top = 0;
		sRectangle.bottom = this.spriteHeight;
		sRectangle.left = 0;
		sRectangle.right = this.spriteWidth;

		this.numCols = numCols;
		this.numFrames = numFrames;
		this.xPos = xPos;
		xPosPrecise = xPos;
		this.yPos = yPos;
		yPosPrecise = yPos;
		this.xSpeed = xSpeed;
		xSpeedInitial = xSpeed;
		this.ySpeed = ySpeed;

		this.assets = assets;
		type = spriteID;
		this.xBoundL = xBoundL;
		this.xBoundR = xBoundR;
		lastShot = System.currentTimeMillis();

		assets.updateEnemySprite(this);
	}

	// Method to animate sprite and update it's current frame location;
	public void update() {

		// Update the enemy spritesheat if its turned on or off
		if (!on && sheetOn) { // turn from on to off
			assets.updateEnemySprite(this);
			sheetOn = false;
		} else if (on && !sheetOn) { // turn from off to on
			assets.updateEnemySprite(this);
			sheetOn = true;
		}

		// Update the current frame
		// Special case for robo which shoots-- switches from moving to a still
		// animation.
		if (type == ROBOSHOOT && xSpeed == 0 && state == ALIVE) {
			currentFrame = 0;
			sRectangle = new Rect(0, 0, spriteWidth, spriteHeight);
			iRectangle = new Rect(spriteSheet.getWidth() - spriteWidth, 0,
					spriteSheet.getWidth(), spriteHeight);
		} else { // all other enemies update their current frame to the next in
					// normal cycle
			currentFrame++;
			// When a non-ALIVE enemy passes its last frame, sRectangle stays on that frame while
			// currentFrame keeps counting. This is how DYING reaches the frame count of 20 that
			// turns it into ORB. With numFrames 0 this branch always runs, so the modulo below
			// never sees numCols 0.
			if (currentFrame >= numFrames) {
				if (state == ALIVE) {
					currentFrame = 0;
					sRectangle.top = 0;
					sRectangle.bottom = spriteHeight;
					sRectangle.left = 0;
					sRectangle.right = spriteWidth;
				}

			} else if (currentFrame % numCols == 0) {
				sRectangle.left = 0;
				sRectangle.right = spriteWidth;
				sRectangle.top = sRectangle.bottom;
				sRectangle.bottom = sRectangle.top + spriteHeight;
			} else {
				sRectangle.left = sRectangle.right;
				sRectangle.right = sRectangle.left + spriteWidth;
			}
			// for inverse spritesheet
			iRectangle.left = spriteSheet.getWidth() - spriteWidth
					- sRectangle.left;
			iRectangle.right = spriteSheet.getWidth() - sRectangle.left;
			iRectangle.top = sRectangle.top;
			iRectangle.bottom = sRectangle.bottom;
		}

	}

	// Method to update the physics of the enemy like locations
	public void updatePhysics(double elapsed) {
				
		// If the enemy is hit
		if (assets.getPlayer().bPressed
				&& Rect.intersects(assets.getPlayer().getLoc(), this.getLoc())
				&& state == ALIVE && on == false) {

			state = DYING;

			// Dying enemies switch to their death animation
			switch (type) {
			case SLIME:
				assets.updateEnemyDeath(this);
				numFrames = 10;
				numCols = 10;
				break;
			case STINGER:
				assets.updateEnemyDeath(this);
				numFrames = 10;
				numCols = 10;
				break;
			case ROBOSHOOT:
				assets.updateEnemyDeath(this);
				numFrames = 0;
				numCols = 0;
				break;
			}

			// Repeat this code for the new sprite sheet
			// Assume all sprites are the same size
			sRectangle.left = 0;
			sRectangle.right = spriteWidth;
			sRectangle.top = 0;
			sRectangle.bottom = spriteHeight;

			iRectangle.left = spriteSheet.getWidth() - spriteWidth
					- sRectangle.left;
			iRectangle.right = spriteSheet.getWidth() - sRectangle.left;
			iRectangle.top = sRectangle.top;
			iRectangle.bottom = sRectangle.bottom;
			currentFrame = 0;
		}

		// If dying
		if (state == DYING && currentFrame == 20)
			state = ORB;

		// Exploding to orb
		if (state == ORB) {

			int[] pPos = assets.getPlayer().getCenter();

			// Calculate direction of explosion
			if (orbCounter == 0) {
				if (xPosPrecise + spriteWidth / 2 < pPos[0])
					orbXSpeed = 1;
				else if (xPosPrecise + spriteWidth / 2 > pPos[0])
					orbXSpeed = -1;

				if (yPosPrecise + spriteHeight / 2 < pPos[1])
					orbYSpeed = 1;
				else if (yPosPrecise + spriteHeight / 2 > pPos[1])
					orbYSpeed = -1;

				orbCounter = 5;
			} else
				orbCounter--;

			// FLY TO PLAYER
			xPosPrecise += orbXSpeed * ORB_SPEED * elapsed;
			yPosPrecise += orbYSpeed * ORB_SPEED * elapsed;

			xPos = (int) xPosPrecise;
			yPos = (int) yPosPrecise;

			// When orb hits player
			if (Math.abs(xPos + spriteWidth/2 - pPos[0]) < 20 &&
				Math.abs(yPos + spriteHeight/2 - pPos[1]) < 20) {

				state = DEAD;
			}
		}

		// Set killFlag equal to true after explode
		if (state == DEAD) {
			// This repeats on every call while DEAD. Slimes never transform the player.
			assets.killFlag = true;
			if(type != SLIME)
				assets.getPlayer().beginTransform(type);
		}

		// Check for other game actions/events
		if (xSpeed != 0 && state == ALIVE) {
			boolean collided = false;

			// Check for a collision on entering a new tile
			// Various types of collision detection will be implemented for
			// different types of enemies

			if ((xSpeed < 0
					&& xPos / assets.getBg().tileSize != (int) (xPosPrecise + xSpeed
							* elapsed) / assets.getBg().tileSize)
					|| (xSpeed > 0
							&& xPos / assets.getBg().tileSize != (int) (spriteWidth + xPosPrecise + xSpeed
									* elapsed) / assets.getBg().tileSize)) {

				int collision;
				if (xSpeed < 0)
					collision = (int) (xPosPrecise + xSpeed * elapsed);
				else
					collision = (int) (spriteWidth + xPosPrecise + xSpeed
							* elapsed);

				// Sample implementation for Slime
				if (type == SLIME) {
					// Slimes turn at walls and at a gap under the leading edge at foot level.
					if (assets.getBg().checkCollisionX(collision, yPos)
							|| assets.getBg().checkGap(collision, yPos
									+ spriteHeight))
						collided = true;
				}

				// Sample implementation for Stinger
				else if (type == STINGER) {
					// Stingers check the top and bottom tile rows, plus patrol bounds. The bounds
					// are only tested when the tile test above passes.
					if (assets.getBg().checkCollisionX(collision, yPos)
							|| assets.getBg().checkCollisionX(
									collision,
									yPos + spriteHeight
											- assets.getBg().tileSize)
							|| (xPos <= xBoundL && xSpeed < 0)
							|| (xPos >= xBoundR && xSpeed > 0)) {
						collided = true;
					}
				}
				// Roboshoot
				else if (type == ROBOSHOOT) {
						if (assets.getBg().checkCollisionX(collision, yPos)
								|| assets.getBg().checkCollisionX(collision,
										yPos + spriteHeight-assets.getBg().tileSize)
								|| assets.getBg().checkGap(collision, yPos + spriteHeight))
							collided = true;
				}
			}

			// On collision the enemy does not move this step; it only reverses.
			if(!collided){
				xPosPrecise += xSpeed * elapsed;
				xPos = (int) (xPosPrecise);
			}

			// If a collision has occurred
			else {
				xSpeed *= -1;
				flipSprite();
			}
		}

		if (ySpeed != 0 && state == ALIVE) {
			yPosPrecise += ySpeed * elapsed;
			yPos = (int) (yPosPrecise);
		}

		// Shooting behavior for stingers and shooter robots
		switch (type) {
		case STINGER: // Stingers shoot
			// Stingers fire at most every 5000 ms, only while on and above the player, within 250
			// px vertically and 400 px horizontally.
			if (lastShot + 5000 < System.currentTimeMillis() && on == true
					&& yPos < assets.getPlayer().getCenter()[1] &&
					Math.abs(yPos - assets.getPlayer().getCenter()[1]) < 250 &&
					Math.abs(xPos - assets.getPlayer().getCenter()[0]) < 400) {
				lastShot = System.currentTimeMillis();
				int[] temp = assets.getPlayer().getCenter();
				int xx, yy;
				if (xSpeed < 0)
					xx = xPos + 75;
				else
					xx = xPos + 57;
				yy = yPos + 95;
				new Projectile(assets, xx, yy, temp[0], temp[1], false);

			}
			break;
		case ROBOSHOOT: // Robos shoot
			// Standing robots fire every 1500 ms while switched on. The target lies 10 px further
			// along the same row, so the shot travels horizontally in the facing direction.
			if (xSpeed == 0 && System.currentTimeMillis() > lastShot + 1500 && on == true) {
				if (faceLeft == true)
					new Projectile(assets, xPos + 10, yPos + 45, xPos, yPos + 45, false);
				else
					new Projectile(assets, xPos + spriteWidth - 10, yPos + 45, xPos
							+ spriteWidth, yPos + 45, false);

				lastShot = System.currentTimeMillis();
			}
			break;
		}
		// faceLeft is kept while xSpeed is 0, so a standing robot keeps its last facing.
		if (xSpeed < 0)
			faceLeft = true;
		if (xSpeed > 0)
			faceLeft = false;

		// Make the shooter robot alternate between moving and standing still
		// whenever the timer hits an interval
		if (type == ROBOSHOOT && System.currentTimeMillis() > timer + 5000) {
			if (xSpeed == 0) {
				if (faceLeft)
					xSpeed = Math.abs(xSpeedInitial) * -1;
				else
					xSpeed = Math.abs(xSpeedInitial);
			} else {
				xSpeed = 0;
				lastShot = System.currentTimeMillis();
			}
			timer = System.currentTimeMillis();
		}
	}

	// Draw the enemy sprite
	public void draw(Canvas canvas) {
		// Sprites are only skipped past the right and bottom screen edges.
		if (xPos - assets.getBg().getOffsetX() < Offswitch.screenWidth
				&& yPos - assets.getBg().getOffsetY() < Offswitch.screenHeight) {
			dest = new Rect(this.getXPos() - assets.getBg().getOffsetX(), this.getYPos()
					- assets.getBg().getOffsetY(), this.getXPos()
					- assets.getBg().getOffsetX() + spriteWidth, this.getYPos()
					- assets.getBg().getOffsetY() + spriteHeight);
			// only draw if the destination is no larger than one sprite
			if (dest.width() <= spriteWidth && dest.height() <= spriteHeight) {
				
				//Check if the character needs to be flipped (image changes )
				if(xSpeed > 0)  
					canvas.drawBitmap(spriteSheet, iRectangle, dest, null);
				else
					canvas.drawBitmap(spriteSheet, sRectangle, dest, null);
			}
		}
	}

	// Reload the enemy sprite after turning around
	public void flipSprite() {
		assets.updateEnemySprite(this);
	}

	public int getXPos() {
		return xPos;
	}

	public int getYPos() {
		return yPos;
	}

	public void setXPos(int num) {
		xPos = num;
	}

	public void setYPos(int num) {
		yPos = num;
	}

	// Retrieve the Enemy object's location
	public Rect getLoc() {
		// These hitboxes are trimmed per type; the numbers are pixel insets.
		if (type == STINGER) // reduce the bounds
			return new Rect(xPos + 40, yPos + 40, xPos + spriteWidth - 20, yPos
					+ spriteHeight - 25); 
		else if (type == LIGHT_TRAP)
			return new Rect(xPos, yPos + 15, xPos + spriteWidth, yPos + spriteHeight);
		else if (type == ROBOSHOOT)
			return new Rect(xPos + 20, yPos + 15, xPos + spriteWidth - 20, yPos
					+ spriteHeight); // left, top, right, bottom
		else
			return new Rect(xPos, yPos, xPos + spriteWidth, yPos + spriteHeight);
	}
}
