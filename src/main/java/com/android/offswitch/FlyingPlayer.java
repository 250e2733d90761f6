/*
 * Drives a flying player character. Each tick, updatePhysics reads the pressed buttons, picks the
 * animation state and runs the matching physics routine. That routine moves the precise position
 * under gravity and flaps, and probes the background for walls, ceilings, gaps and deadly tiles.
 * update then advances the sprite-sheet cell for the current state, and draw copies that cell into
 * dest. sRectangle holds the source cell and iRectangle its mirror, which is used when facing left
 * against a horizontally flipped sheet. setState switches states; for dying it swaps in a death
 * sheet and a white flash bitmap, while beginTransform and updateTransform play a transform-out
 * sequence that ends by setting assets.transFlag.
 */
package com.android.offswitch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.sybebex.offswitch.R;

public class FlyingPlayer extends Player	{
	
	private final int SPRITE_HEIGHT = 135;
	private final int SPRITE_WIDTH = 	135;
	
	/**
	 * Hitbox edges in pixels from the sprite's top-left corner. Left and right change with facing
	 * (10..80 facing left, 50..120 facing right) so the box follows the body in the mirrored art.
	 */
	private int HITBOX_FLY_LEFT = 50,
				HITBOX_FLY_RIGHT = 120,
				HITBOX_FLY_TOP = 70,
				HITBOX_FLY_BOTTOM = 120;

	public static final int
		ANIM_FLY_IDLE = 1,
		ANIM_FLY_MOVING = 2,
		ANIM_FLY_FLAPPING = 3,
		ANIM_FLY_DYING = 4;
	
	public static final int
		PLAYER_SPEED = 200,
		PLAYER_FLAP = 150;
	
	/**
	 * Downward acceleration in pixels per second squared; with elapsed about 0.0167 (60 ticks a
	 * second) it adds roughly 4.2 to ySpeedPrecise per tick.
	 */
	public static final double ACCEL_GRAVITY = 250d;
	
	/**
	 * True while idle holds its sheet in unflipped orientation; getSheet compares it with
	 * facingLeft to decide when to flip the bitmap.
	 */
	private boolean idleFlyRight = true;
	
	public FlyingPlayer(Assets assets, Resources res, int x, int y, boolean faceLeft)	{
		super(assets, res, x, y);
		facingLeft = faceLeft;
		type = FLYING;
	}
	
	
	public void init()	{
		// Init bitmap
		sRectangle = new Rect(0,0,SPRITE_WIDTH,SPRITE_HEIGHT);
		iRectangle = new Rect(0,0, 0,0);
		idle = BitmapFactory.decodeResource(res, R.drawable.shadow_fly_v1_135x135);
		currentAnim = ANIM_FLY_IDLE;
		
		// Define player destination
		dest = new Rect(xPos,					yPos,
					xPos + SPRITE_WIDTH,yPos + SPRITE_HEIGHT);
		
		// Init inverted source frame: base off sRectangle in sprite sheet
		iRectangle.left = idle.getWidth() - SPRITE_WIDTH - sRectangle.left;
		iRectangle.right = idle.getWidth() - sRectangle.left;
		iRectangle.top = sRectangle.top;
		iRectangle.bottom = sRectangle.bottom;
	}
	
	/**
	 * Advances animation cells only; the transform sequence replaces the state animations entirely
	 * while transforming is set.
	 */
	public void update()	{
		if( transforming ) updateTransform();
		else	{
			switch(currentAnim)	{
			case ANIM_FLY_IDLE:
				updateFlyIdle();
				break;
			case ANIM_FLY_MOVING:
				updateFlyMove();
				break;
			case ANIM_FLY_FLAPPING:
				updateFlyFlap();
				break;
			case ANIM_FLY_DYING:
				updateFlyDeath();
				break;
			}
		
		
		// On the frame right after death starts, dest covers the whole screen so the white flash
		// bitmap fills it; otherwise dest is the world position minus the background scroll
		// offset.
		if( currentFrame == 1 && currentAnim == ANIM_FLY_DYING)
			dest = new Rect(0,			0,
							Offswitch.screenWidth,Offswitch.screenHeight);
		else
			dest = new Rect(xPos - assets.getBg().getOffsetX(),					yPos - assets.getBg().getOffsetY(),
							xPos - assets.getBg().getOffsetX() + SPRITE_WIDTH,	yPos - assets.getBg().getOffsetY() + SPRITE_HEIGHT);

		}
	}
	
	public void updatePhysics(double elapsed)	{
		if( !transforming )	{
			// B starts the transform and skips all other physics for this tick.
			if(bPressed)	{
				beginTransform(-1);
				return;
			}

			if(leftPressed)	{
				facingLeft = true;
				HITBOX_FLY_LEFT = 10;
				HITBOX_FLY_RIGHT = 80;
			}
			else if(rightPressed)	{
				facingLeft = false;
				HITBOX_FLY_LEFT = 50;
				HITBOX_FLY_RIGHT = 120;
			}
			
			// aFlag and bFlag clear only once the button is released, so holding A gives one flap
			// rather than one per tick.
			if(!aPressed && aFlag)	{
				aFlag = false;
			}
			
			if(!bPressed && bFlag)	{
				bFlag = false;
			}
			
			// Death from deadly statics
			Static[] stat = assets.getStatics();
			for(int i=0; i<stat.length; i++)	{
				// Touching a door or gate that is not flipped kills the player; the DYING check
				// keeps setState from restarting the death on every overlapping tick.
				if(	(stat[i].type == Static.DOOR || stat[i].type == Static.GATE)
						&& !stat[i].flipped && Rect.intersects(this.getLoc(), stat[i].getLoc())
						&& currentAnim != ANIM_FLY_DYING)
					setState(ANIM_FLY_DYING);
			}
			
			switch(currentAnim)	{
			case ANIM_FLY_IDLE:
				// A press takes priority over movement; the flap routine then drops the state back
				// to idle or moving in the same tick.
				if(aPressed && !aFlag)	{
					setState(ANIM_FLY_FLAPPING);
					aFlag = true;
					updatePhysicsFlyFlap(elapsed);
				}
				else if(leftPressed)	{
					setState(ANIM_FLY_MOVING);
					updatePhysicsFlyMove(elapsed);
				}
				else if(rightPressed)	{
					setState(ANIM_FLY_MOVING);
					updatePhysicsFlyMove(elapsed);
				}
				else updatePhysicsFlyIdle(elapsed);
				break;
				
			case ANIM_FLY_MOVING:
				if(aPressed && !aFlag)	{
					setState(ANIM_FLY_FLAPPING);
					aFlag = true;
					updatePhysicsFlyFlap(elapsed);
				}
				else if(!leftPressed && !rightPressed)	{
					setState(ANIM_FLY_IDLE);
					updatePhysicsFlyIdle(elapsed);
				}
				else updatePhysicsFlyMove(elapsed);
				break;
				
			case ANIM_FLY_FLAPPING:
				updatePhysicsFlyFlap(elapsed);
				break;
				
			// A dying player gets no movement, fall or collision checks this tick.
			case ANIM_FLY_DYING:
				updatePhysicsFlyDeath(elapsed);
				return;
			}
			
			// Sinking to within one tile of the map bottom (sprite bottom plus tileSize past the
			// background height) counts as death.
			if( yPos + SPRITE_HEIGHT + assets.getBg().tileSize > assets.getBg().getHeight())
				setState(ANIM_FLY_DYING);
			
			// Enemy contact and assets.checkHit are skipped while invincible; enemies of type DEMO
			// or with on false never kill.
			if(!invincible)	{
			// Death w/ enemies
			Enemy en[] = assets.getEnemies();
			for(int i=0; i<en.length; i++)
				if(currentAnim != ANIM_FLY_DYING && en[i].type != Enemy.DEMO && en[i].on)
					if(Rect.intersects(en[i].getLoc(), this.getLoc()))
						setState(ANIM_FLY_DYING);
			
			// Death from hits
			if(assets.checkHit())
				setState(ANIM_FLY_DYING);
			
			
			xPos = (int)xPosPrecise;
			yPos = (int)yPosPrecise;
			
			dest = new Rect(xPos - assets.getBg().getOffsetX(), 					yPos - assets.getBg().getOffsetY(),
							xPos - assets.getBg().getOffsetX() + SPRITE_WIDTH,	yPos - assets.getBg().getOffsetY() + SPRITE_HEIGHT);
			}
		}
	}
	
	public void draw(Canvas canvas)	{
			// Left-facing draws use the mirrored rectangle because getSheet keeps the sheet
			// flipped to match facingLeft.
			if(facingLeft)	canvas.drawBitmap(getSheet(), iRectangle, dest, null);
			else			canvas.drawBitmap(getSheet(), sRectangle, dest, null);
	}
	
	
	/**
	 * Steps one 135-pixel cell right along the top row per tick and wraps after 22 cells; e.g.
	 * frame 3 shows x 405..540. Moving and flapping reuse this cycle.
	 */
	public void updateFlyIdle()	{
		currentFrame++;
		
		if (currentFrame >= 22) {
			currentFrame = 0;
			sRectangle.top = 0;
			sRectangle.bottom = SPRITE_HEIGHT;
			sRectangle.left = 0;
			sRectangle.right = SPRITE_WIDTH;
		}
		else	{
			sRectangle.left = sRectangle.right;
			sRectangle.right = sRectangle.left + SPRITE_WIDTH;
		}
		
		iRectangle.left = idle.getWidth() - SPRITE_WIDTH - sRectangle.left;
		iRectangle.right = idle.getWidth() - sRectangle.left;
		iRectangle.top = sRectangle.top;
		iRectangle.bottom = sRectangle.bottom;
		
	}
	
	/**
	 * Vertical-only step: applies the current vertical speed, then adjusts that speed for the next
	 * tick from the ground, gravity and ceiling probes.
	 */
	public void updatePhysicsFlyIdle(double elapsed)	{
		// Variables
		boolean headbump = false;
		
		// Move
		yPosPrecise += ySpeedPrecise * elapsed;
		yPos = (int)yPosPrecise;
		
		// Check for ground collisions below
		if(	assets.getBg().checkGap(xPos + HITBOX_FLY_LEFT,	yPos + HITBOX_FLY_BOTTOM)
			&& assets.getBg().checkGap(xPos + HITBOX_FLY_RIGHT - 8,	yPos + HITBOX_FLY_BOTTOM))
			ySpeedPrecise += ACCEL_GRAVITY * elapsed;
		else if(ySpeedPrecise > 0)	ySpeedPrecise = 0;
		
		// Death from bottom collision
		if(	assets.getBg().checkDeath(xPos + HITBOX_FLY_LEFT, yPos + HITBOX_FLY_BOTTOM) ||
			assets.getBg().checkDeath(xPos + HITBOX_FLY_RIGHT - 8, yPos + HITBOX_FLY_BOTTOM) ) setState(ANIM_FLY_DYING);
		
		// Check for ceiling collisions above
		for(int i = (int)yPosPrecise + HITBOX_FLY_TOP; i >= (yPosPrecise + HITBOX_FLY_TOP) + (ySpeedPrecise * elapsed); i-= assets.getBg().tileSize/2)	{
			if(	assets.getBg().checkCollisionX(xPos + HITBOX_FLY_LEFT + 8, i) ||
				assets.getBg().checkCollisionX(xPos + HITBOX_FLY_RIGHT - 8, i) ||
				i < 0)	{
				headbump = true;
			}
			
			if(	assets.getBg().checkDeath(xPos + HITBOX_FLY_LEFT + 8, i) ||
				assets.getBg().checkDeath(xPos + HITBOX_FLY_RIGHT - 8, i) ||
				i < 0)
				setState(ANIM_FLY_DYING);
		}
		
		// Only upward speed is cancelled on a bump, which lets gravity take over on the next tick.
		if(headbump && ySpeedPrecise < 0) ySpeedPrecise = 0;
		
		dest = new Rect(	xPos - assets.getBg().getOffsetX(), 					yPos - assets.getBg().getOffsetY(),
				xPos - assets.getBg().getOffsetX() + SPRITE_WIDTH,	yPos - assets.getBg().getOffsetY() + SPRITE_HEIGHT);
	}
	
	public void updateFlyMove()	{
		updateFlyIdle();
	}
	
	/**
	 * Like the idle step, but also moves horizontally at PLAYER_SPEED in the facing direction
	 * unless a wall probe blocks it.
	 */
	public void updatePhysicsFlyMove(double elapsed)	{
		// Variables
		boolean headbump = false;
		boolean collide = false;
		
		// Move
		yPosPrecise += ySpeedPrecise * elapsed;
		yPos = (int)yPosPrecise;
				
		// Check for ground collisions below
		if(	assets.getBg().checkGap(xPos + HITBOX_FLY_LEFT,	yPos + HITBOX_FLY_BOTTOM)
			&& assets.getBg().checkGap(xPos + HITBOX_FLY_RIGHT - 8,	yPos + HITBOX_FLY_BOTTOM))
			ySpeedPrecise += ACCEL_GRAVITY * elapsed;
		else if(ySpeedPrecise > 0)	ySpeedPrecise = 0;
		
		// Death from bottom collision
		if( assets.getBg().checkDeath(xPos + HITBOX_FLY_LEFT, yPos + HITBOX_FLY_BOTTOM) ||
			assets.getBg().checkDeath(xPos + HITBOX_FLY_RIGHT - 8, yPos + HITBOX_FLY_BOTTOM) ) setState(ANIM_FLY_DYING);
		
		// Check for wall collisions
		int frameCollision, pixelsToTest;
		// Wall probes sit one tile above the hitbox bottom and step in half tiles across the
		// distance this tick covers; e.g. speed 200 and elapsed 0.05 give a 10-pixel span ahead of
		// the leading edge.
		if(!facingLeft)	{
			frameCollision = (int)(xPosPrecise + HITBOX_FLY_RIGHT + (PLAYER_SPEED * elapsed));
			pixelsToTest = (int)xPosPrecise + HITBOX_FLY_RIGHT;
			for(int i = pixelsToTest; i <= frameCollision; i+= assets.getBg().tileSize/2)	{
				if(assets.getBg().checkCollisionX(i,yPos + HITBOX_FLY_BOTTOM - assets.getBg().tileSize))
					collide = true;
				
				// Death from deadly tile
				if(assets.getBg().checkDeath(i,yPos + HITBOX_FLY_BOTTOM - assets.getBg().tileSize))
				setState(ANIM_FLY_DYING);
			}
		}
		else	{
			frameCollision = (int)(xPosPrecise + HITBOX_FLY_LEFT - (PLAYER_SPEED * elapsed));
			pixelsToTest = (int)xPosPrecise + HITBOX_FLY_LEFT;
			for(int i = pixelsToTest; i >= frameCollision; i-= assets.getBg().tileSize /2)	{
				if(assets.getBg().checkCollisionX(frameCollision,yPos + HITBOX_FLY_BOTTOM - assets.getBg().tileSize))
					collide = true;
				
				// Death from deadly tile
				if(assets.getBg().checkDeath(frameCollision,yPos + HITBOX_FLY_BOTTOM - assets.getBg().tileSize))
					setState(ANIM_FLY_DYING);
			}
		}
		
		// Check for ceiling collisions above
		for(int i = (int)yPosPrecise + HITBOX_FLY_TOP; i >= (yPosPrecise + HITBOX_FLY_TOP) + (ySpeedPrecise * elapsed); i-= assets.getBg().tileSize/2)	{
			if(	assets.getBg().checkCollisionX(xPos + HITBOX_FLY_LEFT,	i) ||
				assets.getBg().checkCollisionX(xPos + HITBOX_FLY_RIGHT,	i))
				headbump = true;
			
			if(	assets.getBg().checkDeath(xPos + HITBOX_FLY_LEFT,		i) ||
				assets.getBg().checkDeath(xPos + HITBOX_FLY_RIGHT,	i))
				setState(ANIM_FLY_DYING);
		}
		
		if(headbump && ySpeedPrecise < 0)	ySpeedPrecise = 0;
		
		// A wall stops horizontal motion for this tick only; xSpeed is recomputed from facing on
		// the next tick.
		if(collide)	xSpeed = 0;
		else if(facingLeft) xSpeed = -PLAYER_SPEED;
		else				xSpeed = PLAYER_SPEED;
		xPosPrecise += xSpeed * elapsed;
		xPos = (int)xPosPrecise;
		dest = new Rect(	xPos - assets.getBg().getOffsetX(), 					yPos - assets.getBg().getOffsetY(),
				xPos - assets.getBg().getOffsetX() + SPRITE_WIDTH,	yPos - assets.getBg().getOffsetY() + SPRITE_HEIGHT);		
	}
	
	public void updateFlyFlap()	{
		updateFlyIdle();
	}
	
	/**
	 * Flap is an instant upward change of 150 to the current vertical speed, so repeated flaps
	 * stack against gravity; the flapping state is left immediately.
	 */
	public void updatePhysicsFlyFlap(double elapsed)	{
		ySpeedPrecise -= PLAYER_FLAP;
		if(!leftPressed && !rightPressed)
			setState(ANIM_FLY_IDLE);
		else
			setState(ANIM_FLY_MOVING);
		
		updatePhysicsFlyIdle(elapsed);
	}
	
	/**
	 * Runs after setState(DYING) resets currentFrame to 0. Frame 0 sets full-screen crops so the
	 * white flash bitmap is drawn. Frame 1 restores the 135-pixel cell and jumps to 3, so 3 and 4
	 * show row 0 columns 1 and 2. The sheet then drops a row at each multiple of 5 (5 to 9 in row
	 * 1, and so on) until frame 25 sets restartFlag.
	 */
	public void updateFlyDeath() {
		// First frame creates fullscreen effect
		if(currentFrame == 0)	{
			sRectangle.top = 0;
			sRectangle.bottom = Offswitch.screenHeight;
			sRectangle.left = 0;
			sRectangle.right = Offswitch.screenWidth;

			iRectangle.top = 0;
			iRectangle.bottom = Offswitch.screenHeight;
			iRectangle.left = 0;
			iRectangle.right = Offswitch.screenWidth;

			dest = new Rect(0,			0,
					Offswitch.screenWidth,	Offswitch.screenHeight);
			currentFrame++;
		}
		else	{
			// Second frame resets crop back to normal size
			if(currentFrame == 1)	{
				sRectangle.top = 0;
				sRectangle.bottom = SPRITE_HEIGHT;
				sRectangle.left = 0;
				sRectangle.right = SPRITE_WIDTH;
				currentFrame++;
				
			}
	
	
			// All subsequent frames draw the death animation
			currentFrame++;
			if(currentFrame >= 25)	OffswitchView.restartFlag =true;
			else	{
				
				if(currentFrame % 5 == 0)	{
					sRectangle.left = 0;
					sRectangle.right = SPRITE_WIDTH;
					sRectangle.top = sRectangle.bottom;
					sRectangle.bottom = sRectangle.top + SPRITE_HEIGHT;
				}
				else	{
					sRectangle.left = sRectangle.right;
					sRectangle.right = sRectangle.left + SPRITE_WIDTH;
				}
			}			
		
		
		
		// The flash frame sets iRectangle to full screen directly above, so only later frames
		// recompute the mirror.
		iRectangle.left = idle.getWidth() - SPRITE_WIDTH - sRectangle.left;
		iRectangle.right = idle.getWidth() - sRectangle.left;
		iRectangle.top = sRectangle.top;
		iRectangle.bottom = sRectangle.bottom;
		}
	}
	
	public void updatePhysicsFlyDeath(double elapsed)	{
		return;
	}
	
	/**
	 * Flips idle lazily: whenever its orientation flag disagrees with facingLeft, the sheet is
	 * replaced by flipSprite's result and the flag toggled, so flipping happens once per turn
	 * rather than every draw. During the flash frame of dying it returns the white running bitmap;
	 * any other state yields null.
	 */
	private Bitmap getSheet()	{
		switch(currentAnim)	{
		case ANIM_FLY_IDLE:
		case ANIM_FLY_MOVING:
		case ANIM_FLY_FLAPPING:
			if(idleFlyRight == facingLeft) { 
				idle = flipSprite(idle);
				idleFlyRight = !idleFlyRight;
			}
			return idle;
		case ANIM_FLY_DYING:
			
			if(currentFrame == 1)	return running;
			else					{
				if(idleFlyRight == facingLeft) { 
					idle = flipSprite(idle);
					idleFlyRight = !idleFlyRight;
				}
				return idle;
			}
		}
		return null;
	}
	
	/**
	 * For DYING, the mirrored rect is computed from the current sheet before that sheet is
	 * recycled. idle then becomes the death sheet and running a screen-sized white bitmap for the
	 * flash. The death sheet is flipped here when facing left, with idleFlyRight set to match so
	 * getSheet won't flip it again. Every call refreshes dest from the current position.
	 */
	public void setState(int state)	{
		if(state == ANIM_FLY_DYING)	{
			Offswitch.vibrator.vibrate(150);
			currentFrame = 0;
			
			sRectangle.top = 0;
			sRectangle.bottom = SPRITE_HEIGHT;
			sRectangle.left = 0;
			sRectangle.right = SPRITE_WIDTH;
			
			// Convert source box to inverted source frame
			iRectangle.left = getSheet().getWidth() - SPRITE_WIDTH - sRectangle.left;
			iRectangle.right = getSheet().getWidth() - sRectangle.left;
			iRectangle.top = sRectangle.top;
			iRectangle.bottom = sRectangle.bottom;

			idle.recycle();
			idle = BitmapFactory.decodeResource(assets.res, R.drawable.shadow_fly_death_v1_135x135);
			if(running != null)	running.recycle();
			running = Bitmap.createBitmap(Offswitch.screenWidth, Offswitch.screenHeight, Bitmap.Config.ARGB_8888);
			running.eraseColor(Color.WHITE);
			
			if(facingLeft)	{
				idle = flipSprite(idle);
				idleFlyRight = false;
			}
			else idleFlyRight = true;
		}

		currentAnim = state;
		dest = new Rect(xPos - assets.getBg().getOffsetX(), 					yPos - assets.getBg().getOffsetY(),
						xPos - assets.getBg().getOffsetX() + SPRITE_WIDTH,	yPos - assets.getBg().getOffsetY() + SPRITE_HEIGHT);
	}
	
	@Override
	public void beginTransform(int type)	{
		Log.d(this.getClass().getName(), "Setting up transform");
		if(!transforming)	{
			transforming = true;
			
			idle.recycle();
			idle = BitmapFactory.decodeResource(res, R.drawable.shadow__transform_out_fly_v1_150x135);
			if(facingLeft) idle = flipSprite(idle);
			
			yPos -= 15;
			
			sRectangle.left = 0;
			sRectangle.right = idle.getWidth()/4;
			sRectangle.top = 0;
			sRectangle.bottom = idle.getHeight() / 3;
			
			iRectangle.left = idle.getWidth() - idle.getWidth()/4 - sRectangle.left;
			iRectangle.right = idle.getWidth() - sRectangle.left;
			iRectangle.top = sRectangle.top;
			iRectangle.bottom = sRectangle.bottom;
			
			dest = new Rect(xPos - assets.getBg().getOffsetX(), 				yPos - assets.getBg().getOffsetY(),
					xPos - assets.getBg().getOffsetX() + 150,	yPos - assets.getBg().getOffsetY() + 135);
			
			currentFrame = 0;
		}
	}
	
	@Override
	public void updateTransform()	{
		currentFrame++;
		if(currentFrame >= 11) return;
		if(currentFrame >= 10)	{
			Log.d(this.getClass().getName(), "Transform anim finished, initializing swap");
			assets.transFlag = -1;
		}
		else	{
			if(currentFrame % 4 == 0)	{
				sRectangle.left = 0;
				sRectangle.right = idle.getWidth()/4;
				sRectangle.top = sRectangle.bottom;
				sRectangle.bottom = sRectangle.top + idle.getHeight()/3;
			}
			else {
				sRectangle.left = sRectangle.right;
				sRectangle.right = sRectangle.left + idle.getWidth()/4;
			}
			
			iRectangle.left = idle.getWidth() - idle.getWidth()/4 - sRectangle.left;
			iRectangle.right = idle.getWidth() - sRectangle.left;
			iRectangle.top = sRectangle.top;
			iRectangle.bottom = sRectangle.bottom;
		}
	}
	
	@Override
	public Rect getLoc()	{
		return new Rect(xPos + HITBOX_FLY_LEFT, yPos + HITBOX_FLY_TOP, xPos + HITBOX_FLY_RIGHT, yPos + HITBOX_FLY_BOTTOM);
	}
	
	public int[] getCenter()	{
		// 67 is half the 135-pixel sprite rounded down, giving the sprite's centre in world
		// coordinates.
		int[] coords = { xPos + 67, yPos + 67};
		return coords;
	}

	@Override
	public void recycleSprites() {
		idle.recycle();
		idle = null;
		
		// running is only created once death starts, so it may still be null here.
		if(running != null)	running.recycle();
		running = null;
	}
}
