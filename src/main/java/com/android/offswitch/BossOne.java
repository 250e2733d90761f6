package com.android.offswitch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.sybebex.offswitch.R;

/**
 * The first boss of the game.
 *
 */
public class BossOne implements Boss {
	Bitmap body;		// The bitmap for the body of the boss
	Bitmap lArm;		// The bitmap for the left arm of the boss
	Bitmap rArm;		// The bitmap for the right arm of the boss
	Bitmap eyes;		// The bitmap for the eyes of the boss
	Rect lArmSource;	// The source rectangle of the left arm
	Rect rArmSource;	// The source rectangle of the right arm
	Rect eyeSource;		// The source rectangle of the eyes
	Rect bodyDest;		// The destination rectangle for the body of the boss
	Rect lArmDest;		// The destination rectangle for the left arm of the boss
	Rect rArmDest;		// The destination rectangle for the right arm of the boss
	Rect eyeDest;		// The destination rectangle for the eyes of the boss
	boolean charging = false;	// If the boss is charging or not
	boolean charged = false;	// If the boss is fully charged
	/**
	 * Milliseconds, compared against System.currentTimeMillis(), so it follows wall-clock time
	 * rather than the elapsed value passed to updatePhysics.
	 */
	public final static int BULLET_DELAY = 4000;	// The amount of time that has to pass before a boss should deicde to shoot a projectile
	int eyeFrame = 0;				// The current eyes frame during animation
	int currentFrame = 0;			// The current overall frame of the animation
	double lastShot;				// The millisecond of the last projectile
	Assets assets;					// Pointer to the Assets manager
	boolean dying = false;			// If the boss is dying
	
	/**
	 * Constructor
	 * @param assets The Asset manager
	 */
	public BossOne(Assets assets){
		this.assets = assets;
		// Starting the timer here makes the first charge begin about 4 s after the boss is
		// created.
		lastShot = System.currentTimeMillis();
		
		// Pick up the bitmaps from the resource manager and put them in the arrays
		body = BitmapFactory.decodeResource(assets.res, R.drawable.sipke_body_457x613);
		lArm = BitmapFactory.decodeResource(assets.res, R.drawable.spike_left_arm_idle_v2_79x74);
		rArm = BitmapFactory.decodeResource(assets.res, R.drawable.spike_right_arm_idle_v2_63x77);
		eyes = BitmapFactory.decodeResource(assets.res, R.drawable.spike_eyelids_charge_v1_153x110);
		
		// Initialize the rects. The source rectangles starts at 0,0 and then increment.
		// The destination rectangles are positioned manually
		this.lArmSource = new Rect(0,0, 79,74);
		this.rArmSource = new Rect(0,0, 63,77);
		this.eyeSource = new Rect(0,0, 153,110);
		// Destination rects are in level pixels; draw() subtracts the background offset to place
		// them on screen. Each matches its bitmap's size, e.g. the body is 457 x 613 starting at
		// 640,155.
		this.bodyDest = new Rect(640,155, 640+457,155+613);
		this.lArmDest = new Rect(684,668, 763,742);
		this.rArmDest = new Rect(983,668, 1046,745);
		// The left edge is 763 - 11 + 5 = 757, and the 153 x 110 size matches one eye frame.
		this.eyeDest = new Rect(lArmDest.right-11+5,627,lArmDest.right-11+153+5,737);
	}
	
	/**
	 * Draws the boss on the canvas
	 * @param canvas the canvas to draw on
	 */
	@Override
	public void draw(Canvas canvas){
		// If the boss is dying, draw nothing but a white rectangle, to simulate the screen brightening up
		// when the boss is destroyed.
		if (dying){
			// killBoss() has replaced body with a screen-sized white bitmap. It is drawn without
			// offsets on the first dying frame only, and currentFrame keeps counting afterwards.
			if (currentFrame==0){
				canvas.drawBitmap(body, null, new Rect(0,0, Offswitch.screenWidth, Offswitch.screenHeight), null);
			}
			currentFrame++;
		}
		// If the boss is still alive, draw all his parts
		else{ 
			canvas.drawBitmap(body, null, new Rect(bodyDest.left-assets.getBg().xOffset, bodyDest.top-assets.getBg().yOffset, bodyDest.right-assets.getBg().xOffset, bodyDest.bottom-assets.getBg().yOffset), null);
			canvas.drawBitmap(lArm, lArmSource, new Rect(lArmDest.left-assets.getBg().xOffset, lArmDest.top-assets.getBg().yOffset, lArmDest.right-assets.getBg().xOffset, lArmDest.bottom-assets.getBg().yOffset), null);
			canvas.drawBitmap(rArm, rArmSource, new Rect(rArmDest.left-assets.getBg().xOffset, rArmDest.top-assets.getBg().yOffset, rArmDest.right-assets.getBg().xOffset, rArmDest.bottom-assets.getBg().yOffset), null);
			if (charging)
				canvas.drawBitmap(eyes, this.eyeSource, new Rect(eyeDest.left-assets.getBg().xOffset, eyeDest.top-assets.getBg().yOffset, eyeDest.right-assets.getBg().xOffset, eyeDest.bottom-assets.getBg().yOffset), null);
		}
	}
	
	/**
	 * Handles the shooting of projectiles, and the animation of charging and shooting
	 * @param elapsed the elapsed time between frames
	 */
	@Override
	public void updatePhysics(double elapsed){
		//Don't do anything if we're dying
		if(dying==false){
			// If it's been long enough since the last shot and we're not charging, start charging
			if (System.currentTimeMillis()>lastShot+BULLET_DELAY && charging==false){
				currentFrame=0;
				eyeFrame=0;
				this.lArmSource = new Rect(0,0, 79,74);
				this.rArmSource = new Rect(0,0, 63,77);
				this.eyeSource = new Rect(0,0, 153,110);
				lastShot = System.currentTimeMillis();
				charging = true;
				// Each old sheet is recycled just before its only reference in this class is
				// replaced.
				lArm.recycle();
				lArm = BitmapFactory.decodeResource(assets.res, R.drawable.spike_left_arm_charge_v2_79x74);
				rArm.recycle();
				rArm = BitmapFactory.decodeResource(assets.res, R.drawable.spike_right_arm_charge_v2_63x77);
				
			}
			// If we're charging and are fully charged, start shooting like crazy
			else if (charging==true && charged==true){
				// This branch needs charged, which only update() sets. So update() reaches frame
				// 35, then the next updatePhysics() shoots and returns to idle.
				lArm.recycle();
				lArm = BitmapFactory.decodeResource(assets.res, R.drawable.spike_left_arm_idle_v2_79x74);
				rArm.recycle();
				rArm = BitmapFactory.decodeResource(assets.res, R.drawable.spike_right_arm_idle_v2_63x77);
				currentFrame=0;
				this.lArmSource = new Rect(0,0, 79,74);
				this.rArmSource = new Rect(0,0, 63,77);
				charging=false;
				charged=false;
				// All five shots start at the body centre, (640 + 228, 155 + 306) = (868, 461) in
				// level pixels, and head toward fixed target points.
				new Projectile(assets, bodyDest.left+bodyDest.width()/2,bodyDest.top+bodyDest.height()/2,32,672,false);
				new Projectile(assets, bodyDest.left+bodyDest.width()/2,bodyDest.top+bodyDest.height()/2,32,32,false);
				new Projectile(assets, bodyDest.left+bodyDest.width()/2,bodyDest.top+bodyDest.height()/2,bodyDest.left+bodyDest.width()/2,1,false);
				new Projectile(assets, bodyDest.left+bodyDest.width()/2,bodyDest.top+bodyDest.height()/2,1536,32,false);
				new Projectile(assets, bodyDest.left+bodyDest.width()/2,bodyDest.top+bodyDest.height()/2,1472,736,false);
			}
		}
	}
	
	/**
	 * Updates the boss sprite's animations
	 */
	@Override
	public void update(){
		// If we aren't dying
		if (dying==false){
			// If we're charging
			if (charging){
				currentFrame++;
				// The eye frame animations
				if (currentFrame==8){
					eyeSource.left=0;
					eyeSource.right=153;
					eyeSource.top=0;
					eyeSource.bottom=110;
				}
				else if (currentFrame==16){
					eyeSource.left=153;
					eyeSource.right=306;
					eyeSource.top=0;
					eyeSource.bottom=110;
				}
				else if (currentFrame==24){
					eyeSource.left=0;
					eyeSource.right=153;
					eyeSource.top=110;
					eyeSource.bottom=220;
				}
				
				// The arm animations
				if(currentFrame>=35)
					charged=true;
				else if ((currentFrame%6)==0){
					this.lArmSource.left=0;
					this.lArmSource.right=79;
					this.lArmSource.top=this.lArmSource.bottom;
					this.lArmSource.bottom=this.lArmSource.top+74;
					this.rArmSource.left=0;
					this.rArmSource.right=63;
					this.rArmSource.top=this.rArmSource.bottom;
					this.rArmSource.bottom=this.rArmSource.top+77;
				}
				else{
					this.lArmSource.left=this.lArmSource.right;
					this.lArmSource.right=this.lArmSource.left+79;
					this.rArmSource.left=this.rArmSource.right;
					this.rArmSource.right=this.rArmSource.left+63;	
				}
			}
			
			// If we're not charging
			else{
				currentFrame++;
				// Idle sheets hold 5 frames per row and loop back to the first cell after frame
				// 23. Frame 7 shows row 1, column 2 (left 158 on the left arm).
				if (currentFrame>=24){
					currentFrame=0;
					this.lArmSource.top=0;
					this.lArmSource.bottom=74;
					this.lArmSource.left=0;
					this.lArmSource.right=79;
					this.rArmSource.top=0;
					this.rArmSource.bottom=77;
					this.rArmSource.left=0;
					this.rArmSource.right=63;
				}
				else if ((currentFrame%5)==0){
					this.lArmSource.left=0;
					this.lArmSource.right=79;
					this.lArmSource.top=this.lArmSource.bottom;
					this.lArmSource.bottom=this.lArmSource.top+74;
					this.rArmSource.left=0;
					this.rArmSource.right=63;
					this.rArmSource.top=this.rArmSource.bottom;
					this.rArmSource.bottom=this.rArmSource.top+77;
				}
				else{
					this.lArmSource.left=this.lArmSource.right;
					this.lArmSource.right=this.lArmSource.left+79;
					this.rArmSource.left=this.rArmSource.right;
					this.rArmSource.right=this.rArmSource.left+63;	
				}
			}
		}
	}
	
	@Override
	public void killBoss(){
		// Destroy all projectiles, go to a white rectangle, then signal the level that the boss is dead
		assets.mProjectiles = new Projectile[0];
		currentFrame=0;
		assets.getBg().fading = true;
		// dying stops update() and updatePhysics(), and draw() then uses only body, so the
		// recycled arm and eye bitmaps are never touched again.
		dying=true; 

		lArm.recycle();
		rArm.recycle();
		eyes.recycle();
		body.recycle();
		
		body = Bitmap.createBitmap(Offswitch.screenWidth, Offswitch.screenHeight, Bitmap.Config.ARGB_8888);
		body.eraseColor(Color.WHITE);
	}
	
	
}
