/*
 * Moves a projectile in a straight line toward a target point at a fixed speed, cycles its sprite
 * through animation frames, and draws it shifted by the background's scroll offset. The
 * constructor passes the projectile to assets.addProjectile and keeps the bitmap it returns;
 * update steps the animation, updatePhysics moves it by elapsed seconds, and getLoc gives its box
 * in world coordinates.
 */
package com.android.offswitch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Projectile {
	private Bitmap sprite;
    private int currentFrame;
    private Rect sRectangle;
    private Rect dest; // Sprite's location on screen
    int xPos, yPos;
    private double xPosPrecise, yPosPrecise;
    private double xSpeed, ySpeed;
    private Assets assets;
    // Whether the projectile is friendly
    public boolean friendly;
    public static final int BULLET_SPEED = 150;
    public static final int SPRITE_SIZE = 11;
    
    public Projectile (Assets assets, int x, int y, int xDest, int yDest, boolean friendly) {
        currentFrame = 0;
        sRectangle = new Rect(0,0,0,0);
        dest = new Rect(0,0,0,0);
        sRectangle.right = SPRITE_SIZE;
        sRectangle.bottom = SPRITE_SIZE;
        
        xPos = x;
        yPos = y;
        this.assets = assets;
        sprite = assets.addProjectile(this);
        this.friendly = friendly;
        // BULLET_SPEED is valid for distance, so check ratios
        double dist = Math.hypot(Math.abs(xPos - xDest), Math.abs(yPos - yDest));
        // Scales the offset so the speed vector's length is BULLET_SPEED: a target 30 right and 40
        // down gives dist 50, factor 3, speeds 90 and 120. When the target equals the start, dist
        // is 0 and both speeds become NaN.
        double scalingFactor = BULLET_SPEED/dist;
        xSpeed = Math.abs(xPos - xDest) * scalingFactor;
        ySpeed = Math.abs(yPos - yDest) * scalingFactor;
        // The abs values lost direction, so the signs are restored here.
        if (xPos > xDest) xSpeed *= -1;
        if (yPos > yDest) ySpeed *= -1;
        xPosPrecise = xPos;
        yPosPrecise = yPos;
    }
	
    public void update () {
    	currentFrame++;
    	// Walks a sheet of 4 columns by 3 rows of 11px cells: frame 4 moves to the second row's
    	// first cell, and frame 12 wraps to the top-left.
    	if (currentFrame >= 12) {
    		currentFrame = 0;
    		sRectangle.top = 0;
    		sRectangle.bottom = SPRITE_SIZE;
    		sRectangle.left = 0;
    		sRectangle.right = SPRITE_SIZE;
    	}
    	else if ((currentFrame%4) == 0) {
    		// next row
    		sRectangle.left = 0;
    		sRectangle.right = SPRITE_SIZE;
    		sRectangle.top = sRectangle.bottom;
    		sRectangle.bottom = sRectangle.top + SPRITE_SIZE;
    	}
    	else {
    		// next column in row
    		sRectangle.left = sRectangle.right;
    		sRectangle.right = sRectangle.left + SPRITE_SIZE;
    	}
    }
    
    public void updatePhysics (double seconds) {
    	// The doubles keep sub-pixel motion: 150 px/s over 0.016 s moves 2.4 px.
    	xPosPrecise += xSpeed*seconds;
    	yPosPrecise += ySpeed*seconds;
    	xPos = (int) xPosPrecise;
    	yPos = (int) yPosPrecise;
    }
    
    public void draw (Canvas canvas) {
    	// Only the right and bottom screen edges are checked, in screen coordinates.
    	if (xPos - assets.getBg().getOffsetX() < Offswitch.screenWidth &&
    			yPos - assets.getBg().getOffsetY() < Offswitch.screenHeight) {
    		dest = new Rect(xPos - assets.getBg().getOffsetX(), yPos - assets.getBg().getOffsetY(), 
    				xPos - assets.getBg().getOffsetX() + SPRITE_SIZE, yPos - assets.getBg().getOffsetY() + SPRITE_SIZE);
    		canvas.drawBitmap(sprite, sRectangle, dest,null);
    	}
    }
    public Rect getLoc () {
    	return new Rect(xPos, yPos, xPos+SPRITE_SIZE, yPos+SPRITE_SIZE);
    }
}
