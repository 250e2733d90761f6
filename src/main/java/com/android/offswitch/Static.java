package com.android.offswitch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

// a static level object such as a door, lever, gate or checkpoint
public class Static 
{
	// assets in class
	Assets assets;
	
	// sprites
	protected int spriteHeight;
	protected int spriteWidth;

	// the sprite sheet for the object
	protected Bitmap sprite;
	
	// positional factors
	protected int xPos;
	protected int yPos;
	
	// export constant values
	public static final int DOOR = 20;
	public static final int LEVER = 21;
	public static final int GATE = 22;
	public static final int BOSS = 23; 
	public static final int CHECKPOINT = 24;
	
	// sprite size
	protected Rect sRectangle = new Rect(0, 0, 0, 0);
	
	protected int leverType;

	// the object type, 20 = door, 21 = lever
	public int type;
	
	// checks if the object has been flipped, such as a lever or door
	public boolean flipped = false;
	
	public boolean bossDoor = false;
	
	private int currentFrame = 0;
	
	/*
	 * constructor for the object
	 * will set the lefts and rights for the sprite
	 */
	public Static(Assets a, Bitmap s, int t, int h, int w, int x, int y) 
	{
		// sets the sprite and it's location
		sprite = s;
		xPos = x;
		yPos = y;

		// sets the sprite size
		spriteHeight = h;
		spriteWidth = w;
		sRectangle.bottom = spriteHeight;
		sRectangle.right = spriteWidth;
		
		assets = a;
		
		// sets the object type for easy resolution in the offswitch class
		type = t;
				
		// sets the lever type to off, lever type is used to determine if a lever is a door switch
		leverType = 0;
		
		if(type == DOOR)
		{	
			// Doors start on the second frame (width to 2×width). flipDoor moves one frame left
			// for the flipped state and back again.
			sRectangle.left = sRectangle.right;
			sRectangle.right = sRectangle.left+spriteWidth;
		}		
		if(type == CHECKPOINT)
		{	
			// Until touched, the checkpoint shows its seventh frame (6×width to 7×width). It only
			// animates once flipped.
			currentFrame = 7;
			sRectangle.left = spriteWidth*6;
			sRectangle.right = spriteWidth*7;
		}		
	}
	
	/*
	 * constructor for the object when it is initialized as a lever
	 * will set the lefts and rights for the sprite
	 */
	public Static(Assets a, Bitmap s, int t, int h, int w, int x, int y, int lt) 
	{
		// sets the sprite and it's location
		sprite = s;
		xPos = x;
		yPos = y;

		// sets the sprite size
		spriteHeight = h;
		spriteWidth = w;
		sRectangle.bottom = spriteHeight;
		
		assets = a;
		
		// sets the object type for easy resolution in the offswitch class
		type = t;
		
		// sets the lever type, lever type is used to determine what the lever switches
		leverType = lt;
		
		// Each lever type has a fixed 46 pixel column on the sheet. flipLever moves one column
		// right, so the stinger lever goes from 184-230 to 230-276.
		switch(lt)
		{
		case Enemy.SLIME:
			sRectangle.left = 0;
			sRectangle.right = 46;
			break;
		case Enemy.STINGER:
			sRectangle.left = 184;
			sRectangle.right = 230;
			break;
		case DOOR:
			sRectangle.left = 92;
			sRectangle.right = 138;
			break;
		case GATE:
			sRectangle.left = 276;
			sRectangle.right = 322;
			break;
		case BOSS:
			sRectangle.left = 0;
			sRectangle.right = spriteWidth;
		}
		
	}
	
	/*
	 * constructor for the object when it is initialized as a boss door
	 * will set the lefts and rights for the sprite
	 */
	public Static(Assets a, Bitmap s, int t, int h, int w, int x, int y, boolean b) 
	{
		// sets the sprite and it's location
		sprite = s;
		xPos = x;
		yPos = y;

		// sets the sprite size
		spriteHeight = h;
		spriteWidth = w;
		sRectangle.bottom = spriteHeight;
		sRectangle.right = spriteWidth;
		
		assets = a;
		
		// sets the object type for easy resolution in the offswitch class
		type = t;
		
		// sets the lever type to off, lever type is used to determine if a lever is a door switch
		leverType = 0;
		bossDoor = true;
		
		// Boss doors start flipped, and flipDoor never changes them.
		flipped = true;
	}
	
	/*
	 * will update any animations for the object
	 * gates and activated checkpoints are animated
	 */
	public void update()
	{
		// if the checkpoint has not been toggled but the player intersects with it
		if(type == CHECKPOINT && Rect.intersects(assets.getPlayer().getLoc(), getLoc()) && !toggled)
		{
			// toggled keeps this from saving again on every update while the player stays on the
			// checkpoint. It is cleared once the player leaves.
			flipped = true;
			toggled = true;
			currentFrame = 0;
			sRectangle.left = 0;
			sRectangle.right = spriteWidth;
			checkpoint();
		}
		// if the player is not touching the checkpoint, allow it to be activated again
		if(type == CHECKPOINT && !Rect.intersects(assets.getPlayer().getLoc(), getLoc()) && toggled)
		{
			toggled = false;
		}
		
		// steps through the gate animation, 5 frames per row
		if(type == GATE && !flipped)
		{
			// Frames run five per row, so frame 5 starts the second row. At frame 24 the cycle
			// returns to the first frame, leaving four frames in the fifth row.
			currentFrame++;
			if(currentFrame >= 24)
			{
				currentFrame = 0;
				sRectangle.top = 0;
				sRectangle.bottom = spriteHeight;
				sRectangle.left = 0;
				sRectangle.right = spriteWidth;
			}
			else if(currentFrame % 5 == 0)
			{
				sRectangle.left = 0;
				sRectangle.right = spriteWidth;
				sRectangle.top = sRectangle.bottom;
				sRectangle.bottom = sRectangle.top+spriteHeight;
			}
			else
			{
				sRectangle.left = sRectangle.right;
				sRectangle.right = sRectangle.left+spriteWidth;
			}
		}
				
		// steps through the active checkpoint animation
		if(type == CHECKPOINT && flipped)
		{
			currentFrame++;
			// The active checkpoint cycles six frames along one row, then returns to the first.
			if(currentFrame >= 6)
			{
				currentFrame = 0;
				sRectangle.top = 0;
				sRectangle.bottom = spriteHeight;
				sRectangle.left = 0;
				sRectangle.right = spriteWidth;
			}
			else if(currentFrame % 6 == 0)
			{
				sRectangle.left = 0;
				sRectangle.right = spriteWidth;
				sRectangle.top = sRectangle.bottom;
				sRectangle.bottom = sRectangle.top+spriteHeight;
			}
			else
			{
				sRectangle.left = sRectangle.right;
				sRectangle.right = sRectangle.left+spriteWidth;
			}
		}
	}
		
	/*
	 * will draw the sprite on the canvas
	 */
	public void draw(Canvas canvas)
	{
		// Only objects starting past the right or bottom edge are skipped. Objects left of or
		// above the view are still drawn.
		if(xPos-assets.getBg().getOffsetX() < Offswitch.screenWidth && yPos-assets.getBg().getOffsetY() < Offswitch.screenHeight)
		{
			Rect sRect = new Rect(xPos-assets.getBg().getOffsetX(), yPos-assets.getBg().getOffsetY(),xPos-assets.getBg().getOffsetX()+spriteWidth, yPos-assets.getBg().getOffsetY()+spriteHeight); 

			canvas.drawBitmap(sprite, sRectangle, sRect, null);
		}
		
	}
	
	/*
	 * returns the location of the object as a rectangle
	 */
	public Rect getLoc()
	{
		return new Rect(xPos, yPos, xPos+spriteWidth, yPos+spriteHeight);
	}
	
	// used to stop multiple checkpoint activations
	boolean toggled = false;
	
	/*
	 * stores the player's position and the door state as the checkpoint
	 */
	public void checkpoint()
	{		
		// Layout is player x, player y, then door state (1 flipped, 0 not).
		Levels.checkpoint = new int[3];
		Levels.checkpoint[0] = assets.getPlayer().xPos;
		Levels.checkpoint[1] = assets.getPlayer().yPos;
		Static[] statics = assets.getStatics();
		
		// With several doors, the last door in the array sets index 2. With no doors it stays 0.
		for(int i = 0; i < statics.length; i++)
		{
			if(statics[i].type == DOOR)
			{
				if(statics[i].flipped)
					Levels.checkpoint[2] = 1;
				else
					Levels.checkpoint[2] = 0;
			}
		}
	}
	
	/*
	 * flips the lever
	 * depending on lever type it does stuff
	 */
	public void flipLever()
	{
		// Objects built with lever type 0 do nothing when flipped.
		if(leverType !=0)
		{
			assets.allOn();
			if(flipped)
				assets.unflipLevers();
			else
			{
				// Other levers are reset before this one is marked flipped, so only this lever
				// stays flipped.
				assets.unflipLevers();
				switch(leverType)
				{
				case Enemy.SLIME:
					assets.offSwitch(Enemy.SLIME);
					break;
				case Enemy.STINGER:
					assets.offSwitch(Enemy.STINGER);
					break;
				case DOOR:
					Static[] statics2 = assets.getStatics();
					for(int i = 0; i < statics2.length; i++)
					{
						// Only unflipped doors are flipped, so every door ends flipped instead of
						// toggling.
						if(statics2[i].type == DOOR && !statics2[i].flipped)
							statics2[i].flipDoor();
					}
					break;
				case GATE:
					Static[] statics = assets.getStatics();
					for(int i = 0; i < statics.length; i++)
					{
						if(statics[i].type == GATE)
						{
							// Gates are toggled, so an already flipped gate restarts its
							// animation.
							statics[i].flipGate();
						}
					}
					break;
				case BOSS:
					assets.getBoss().killBoss();
					break;
				}
				
				flipped = true;
				sRectangle.left = sRectangle.right;				
				sRectangle.right = sRectangle.left+46;
			}
			
		}
		
	}
	
	/*
	 * toggles the door between open and closed, boss doors are not affected
	 */
	public void flipDoor()
	{
		if(!bossDoor)
		{
			if(flipped)
			{
				sRectangle.left = sRectangle.right;
				sRectangle.right = sRectangle.left+spriteWidth;
				flipped = false;
			}
			else
			{
				sRectangle.right = sRectangle.left;
				sRectangle.left = sRectangle.right-spriteWidth;
				flipped = true;
			}
		}
		
	}
	
	/*
	 * toggles the gate, stopping it on a fixed frame or restarting its animation
	 */
	public void flipGate()
	{
		if(!flipped)
		{
			// The gate stops on the frame at column 4, row 4. currentFrame is ignored while
			// flipped.
			sRectangle.left = spriteWidth*4;
			sRectangle.right = sRectangle.left + spriteWidth;
			sRectangle.top = spriteHeight*4;
			sRectangle.bottom = sRectangle.top + spriteHeight;
			currentFrame = 25;
			flipped = true;
		}
		else
		{
			flipped = false;
			sRectangle.left = 0;
			sRectangle.right = spriteWidth;
			sRectangle.top = 0;
			sRectangle.bottom = spriteHeight;
			// update advances one frame at once, so the gate resumes from its second frame.
			update();
		}
		
	}
	
}
