/*
 * Shows a background image larger than the screen, scrolling it in proportion to the tile map's
 * scroll offset. updatePhysics picks a screen-sized window of the image into frame, and draw
 * stretches that window over the whole screen.
 */
package com.android.offswitch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Gradient {
	protected Assets assets;
	protected Bitmap image;
	protected Rect frame, dest;
	protected float left, top, right, bottom;

	public Gradient(Assets assets, Bitmap image)	{
		this.image = image;
		this.assets = assets;
		dest = new Rect(0,0,Offswitch.screenWidth,Offswitch.screenHeight);
		frame = new Rect(0,0,0,0);
	}
	
	public void updatePhysics(double elapsed)	{
		if(image != null)	{
					
			// Scroll the gradient proportionally to the map offset
			
			float xOffset, yOffset, screenWidth, screenHeight, frameWidth, frameHeight, tileMapWidth, tileMapHeight;
			
			xOffset =assets.getBg().xOffset;
			yOffset =assets.getBg().yOffset;
			
			screenWidth = Offswitch.screenWidth;
			screenHeight = Offswitch.screenHeight;
			
			frameWidth = image.getWidth();
			frameHeight = image.getHeight();
			
			tileMapWidth = assets.getBg().getWidth();
			tileMapHeight =  assets.getBg().getHeight();
			
			// Scales the map offset by spare image per unit of spare map, so offset 0 shows the
			// image's top-left and the largest map offset shows its far edge. E.g. image 1200,
			// screen 800 and map 2400 give 400/1600 = 0.25, so xOffset 1600 yields left 400.
			left = ((frameWidth - screenWidth )/(tileMapWidth - screenWidth)) * xOffset;
			top = ((frameHeight - screenHeight)/(tileMapHeight - screenHeight)) * yOffset;
			
			right = left + screenWidth;
			bottom = top + screenHeight;
			
			frame.left = (int)left;
			frame.top = (int)top;
			frame.right = (int)right;
			frame.bottom = (int)bottom;
		}
	}
	
	public void draw(Canvas c)	{
		c.drawBitmap(image,frame,dest,null);
	}

}
