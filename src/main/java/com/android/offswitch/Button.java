package com.android.offswitch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * This class maintains buttons on the screen used by the player
 *
 */
public class Button {
	/**
	 * The sprite sheet is one row of 90 px cells. Each pressed image sits one cell right of its
	 * released image, e.g. left arrow 0..90 released, 90..180 pressed.
	 */
	protected Bitmap sprite;			// The glyph map with all the needed bitmaps
	protected int spriteHeight;			// The height of the glyphs
	protected int spriteWidth;			// The width of the glyphs
	protected Rect lRectangle;			// The left arrow button (go left)
	protected Rect rRectangle;			// The right arrow button (go right)
	protected Rect aRectangle;			// The first "A" button, which does dashes and melee attacks
	protected Rect bRectangle;			// The second "B" button, which is the transform button
	public final static int BUTTON_LEFT = 0;	// 0 for the left arrow button
	public final static int BUTTON_RIGHT = 1;	// 1 for the right arrow button
	public final static int BUTTON_A = 2;		// 2 for the A button
	public final static int BUTTON_B = 3;		// 3 for the B button
	private final int BUTTON_LEFT_POS = 10;		// The x position of the left arrow button, in pixels from the left
	private final int BUTTON_RIGHT_POS = 110;	// The x position of the right arrow button, in pixels from the left
	/**
	 * These read the screen size when the Button is constructed, so Offswitch.screenWidth and
	 * screenHeight must already be set. The A and B values are left edges measured from the
	 * screen's left: on an 800 px screen A spans 700..790 and B 600..690.
	 */
	private final int BUTTON_A_POS=Offswitch.screenWidth-100;	// The x position for the first button, in pixels from the right
	private final int BUTTON_B_POS=Offswitch.screenWidth-200;	// The x position for the second button, in pixels from the right
	/**
	 * Top and bottom are 90 px apart, matching the 90 px cells, so the images are drawn unscaled.
	 */
	private final int BUTTON_BOTTOM=Offswitch.screenHeight-10;	// The y position of the bottom of all four buttons, in pixels from the top
	private final int BUTTON_TOP=Offswitch.screenHeight-100;	// The y position of the top of all four buttons, in pixels from the top
	Assets assets;					// The Assets manager

	/**
	 * The constructor
	 * @param assets The Asset manager
	 * @param sprite The glyph map, from the resource manager
	 */
	public Button(Assets assets, Bitmap sprite) {
		lRectangle = new Rect(0, 0, 90, 90);
		rRectangle = new Rect(180, 0, 270, 90);
		aRectangle = new Rect(360, 0, 450, 90);
		bRectangle = new Rect(720, 0, 810, 90);
		this.sprite = sprite;
		this.spriteHeight = 90;
		this.spriteWidth = 90;
		this.assets = assets;
	}
	
	/**
	 * Updates the main B button, which has multiple states based on game context
	 */
	public void update(){
		if (assets.getPlayer()!=null){
			// Skipped while B is held, so the pressed image set by changeButton() is not
			// overwritten.
			if (!assets.getPlayer().bPressed){
				//Varies button image based on statics in the same location as the player
				Static[] statics = assets.getStatics();
				// The B image is reset each frame before scanning, so leaving a static restores
				// the default.
				bRectangle = new Rect(720, 0, 810, 90);
				// Later matches overwrite earlier ones, and the enemy scan runs after the statics,
				// so a pickup image wins over a static's.
				for (int i=0; i<statics.length; i++){
					if (assets.getPlayer().type==Player.DEFAULT && statics[i].type==Static.DOOR && Rect.intersects(assets.getPlayer().getLoc(),statics[i].getLoc()))
						bRectangle = new Rect(1080, 0, 1170, 90);
					else if (assets.getPlayer().type==Player.DEFAULT && statics[i].type==Static.LEVER && Rect.intersects(assets.getPlayer().getLoc(),statics[i].getLoc()))
						bRectangle = new Rect(900, 0, 990, 90);
				}
	
				//Checks to see if the player is on top of any enemies, and if so, change the button to pickup
				Enemy[] enemies = assets.getEnemies();
				for (int i=0; i<enemies.length; i++){
					if (Rect.intersects(assets.getPlayer().getLoc(),enemies[i].getLoc()) && enemies[i].state==Enemy.ALIVE && enemies[i].on==false)
						bRectangle = new Rect(1440, 0, 1530, 90);
				}
			}
			
			// Varies the A button depending on player form
			if (!assets.getPlayer().aPressed && aRectangle.left!=540 && assets.getPlayer().type==Player.FLYING){
				aRectangle = new Rect(540, 0, 630, 90);
			}
			// Varies the B button depending on player form
			if (!assets.getPlayer().bPressed && bRectangle.left!=1260 && assets.getPlayer().type!=Player.DEFAULT){
				bRectangle = new Rect(1260, 0, 1350, 90);
			}
			if (!assets.getPlayer().aPressed && aRectangle.left!=360 && assets.getPlayer().type==Player.DEFAULT){
				aRectangle = new Rect(360, 0, 450, 90);
			}
		}	
	}
	
	/**
	 * Draw the buttons to the canvas
	 * @param canvas the canvas on which to be drawn
	 */
	public void draw(Canvas canvas){
		Rect dest= new Rect(BUTTON_LEFT_POS,BUTTON_TOP,BUTTON_LEFT_POS+90,BUTTON_BOTTOM);
		canvas.drawBitmap(sprite, lRectangle,dest,null);
		dest= new Rect(BUTTON_RIGHT_POS,BUTTON_TOP,BUTTON_RIGHT_POS+90,BUTTON_BOTTOM);
		canvas.drawBitmap(sprite, rRectangle,dest,null);
		dest= new Rect(BUTTON_A_POS,BUTTON_TOP,BUTTON_A_POS+90,BUTTON_BOTTOM);
		canvas.drawBitmap(sprite, aRectangle,dest,null);
		dest= new Rect(BUTTON_B_POS,BUTTON_TOP,BUTTON_B_POS+90,BUTTON_BOTTOM);
		canvas.drawBitmap(sprite, bRectangle,dest,null);
	}
	
	/**
	 * Changes a button from pressed to selected and vice versa
	 * @param whichButton The button to change
	 * @param isPressed If the button should be pressed or not
	 */
	public void changeButton(int whichButton, boolean isPressed){
		switch(whichButton){
			case BUTTON_LEFT:
				if (isPressed){
					// The pressed state shifts the rect in place by one cell to the right.
					lRectangle.left=90;
					lRectangle.right=180;
				}
				else {
					lRectangle.left=0;
					lRectangle.right=90;
				}
				break;
			case BUTTON_RIGHT:
				if (isPressed){
					rRectangle.left=270;
					rRectangle.right=360;
				}
				else {
					rRectangle.left=180;
					rRectangle.right=270;
				}
				break;
			case BUTTON_A:
				// Requires a player. Flying uses cells 540..720; every other form uses 360..540.
				if (assets.getPlayer().type==Player.FLYING){
					if (isPressed){
						aRectangle.left=630;
						aRectangle.right=720;
					}
					else {
						aRectangle.left=540;
						aRectangle.right=630;
					}
				}
				else{
					if (isPressed){
						aRectangle.left=450;
						aRectangle.right=540;
					}
					else {
						aRectangle.left=360;
						aRectangle.right=450;
					}
				}
				break;
			case BUTTON_B:	
				if (isPressed){
					if (assets.getPlayer().type==Player.DEFAULT){
						bRectangle.left=810;
						bRectangle.right=900;
						// Mirrors the scans in update() but picks the pressed cell 90 px to the
						// right of each (1080 → 1170, 900 → 990, 1440 → 1530).
						Static[] statics = assets.getStatics();
						if (assets.getPlayer().type==Player.DEFAULT){
							for (int i=0; i<statics.length; i++){
								if (statics[i].type==Static.DOOR && Rect.intersects(assets.getPlayer().getLoc(),statics[i].getLoc()))
									bRectangle = new Rect(1170, 0, 1260, 90);
								else if (statics[i].type==Static.LEVER && Rect.intersects(assets.getPlayer().getLoc(),statics[i].getLoc()))
									bRectangle = new Rect(990, 0, 1080, 90);
							}
							Enemy[] enemies = assets.getEnemies();
							for (int i=0; i<enemies.length; i++){
								if (Rect.intersects(assets.getPlayer().getLoc(),enemies[i].getLoc()) && enemies[i].state==Enemy.ALIVE && enemies[i].on==false)
									bRectangle = new Rect(1530, 0, 1620, 90);
							}
						}
						
					}
					else {
						bRectangle = new Rect(1350, 0, 1440, 90);
					}
				}
				else {
					if (assets.getPlayer().type==Player.DEFAULT){
						bRectangle.left=720;
						bRectangle.right=810;
					}
					else {
						bRectangle.left=1260;
						bRectangle.right=1350;
					}
				}
				break; 
	    }
	 }

}
