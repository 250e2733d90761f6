/*
 * Holds the objects of one level (gradient, background, player, button, enemies, statics,
 * cutscene, boss and projectiles) and drives them each frame through update, updatePhysics and
 * draw, each of which visits the objects in a fixed order. Object arrays are never edited in
 * place: adding or removing builds a new array of the new size, so an array fetched earlier from a
 * getter goes stale. Enemy sprite sheets are cached per type, and a single projectile bitmap is
 * shared by all projectiles; recycleAll releases them. A player swap is requested by setting
 * transFlag and is carried out at the start of the next updatePhysics; init must run first,
 * because mProjectiles is only created there.
 */
package com.android.offswitch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import com.sybebex.offswitch.R;

import java.util.HashMap;

public class Assets {
	/**
	 * A nonzero value is a player type for transform, applied and reset to 0 at the start of the
	 * next updatePhysics; only -1, Player.FLYING and Enemy.ROBOSHOOT build a new player, and any
	 * other value is just logged.
	 */
	public int transFlag = 0;
	private Gradient mGradient;
	private Background mBackground;
	private Player mPlayer;
	private Button mButton;
	private Boss mBoss;
	private Enemy[] mEnemies;
	private Static[] mStatics;
	private Cutscene mCutscene;
	/**
	 * Grows by one in addProjectile and shrinks by one in killProjectile or when a projectile
	 * leaves the background, each time as a fresh array.
	 */
	Projectile[] mProjectiles;
	public Resources res;
	/**
	 * Decoded on the first addProjectile call and handed to every projectile after that.
	 */
	private Bitmap projectile;
	/**
	 * When set, the next physics step removes the enemy in state DEAD.
	 */
	public boolean killFlag;
	
	/**
	 * Maps an enemy type to a pair: the sheet used when xSpeed <= 0 at index 0 and its horizontal
	 * mirror at index 1. allOn and offSwitch overwrite these slots, and updateEnemySprite hands
	 * out whatever they currently hold.
	 */
	HashMap<Integer, Bitmap[]> EnemySprites = new HashMap<Integer, Bitmap[]>();
	
	public Assets(Resources res) {	
		this.res = res;
	}
	
	/**
	 * Leaves mBoss as it was rather than clearing it. Each init starts with no projectiles and
	 * ends by centring the camera on the player.
	 */
	public void init(Gradient gra, Background bg, Player p, Button b, Enemy[] e, Static[] s, Cutscene c) {
		
		mGradient = gra;
		mBackground = bg;
		mPlayer = p;
		mButton = b;
		mEnemies = e;
		mStatics = s;
		mCutscene = c;
		mProjectiles = new Projectile[0];
		realign();
	}
	
	public void init(Gradient gra, Background bg, Player p, Button b, Enemy[] e, Static[] s, Cutscene c, Boss boss) {
		
		mGradient = gra;
		mBackground = bg;
		mPlayer = p;
		mButton = b;
		mEnemies = e;
		mStatics = s;
		mCutscene = c;
		mBoss = boss;
		mProjectiles = new Projectile[0];
		realign();
	}
	
	public void update() {
		if (mBackground != null)
			mBackground.update();
		
		if (mPlayer != null)
			mPlayer.update();
		
		if (mButton != null)
			mButton.update();
		
		if (mEnemies != null) {
			for (int i = 0; i < mEnemies.length; i++) {
				mEnemies[i].update();
			}
		}
		
		if (mBoss != null)
			mBoss.update();
		
		if (mStatics != null) {
			for (int i = 0; i < mStatics.length; i++) {
				mStatics[i].update();
			}
		}
		
		if (mCutscene != null)
			mCutscene.update();
		
		if (mProjectiles != null) {
			for (int i = 0; i < mProjectiles.length; i++) {
				mProjectiles[i].update();
			}
		}
	}
	
	/**
	 * Each step first applies a pending transform, then removes dead enemies and off-screen
	 * projectiles, then advances background, gradient, enemies, boss, projectiles, and finally the
	 * player.
	 */
	public void updatePhysics(double delta) {
		if (transFlag != 0) {
			transform(transFlag);
			transFlag = 0;
		}
		if (killFlag) {
			killFlag = false;
			int counter = 0;
			// Requires exactly one DEAD enemy when killFlag is set: the new array is one
			// shorter, so with none it overflows and with several it leaves null slots.
			Enemy[] newEn = new Enemy[mEnemies.length-1];
			for (int i = 0 ; i < mEnemies.length; i++) {
				if (mEnemies[i].state != Enemy.DEAD) {
					newEn[counter] = mEnemies[i];
					counter++;
				} else {
					mEnemies[i].spriteSheet.recycle();
				}
			}
			mEnemies = newEn;
		}
		
		// A projectile is dropped once its position lies outside 0..width or 0..height of the
		// background. For example, with three projectiles where index 1 has xPos -3, the array
		// becomes [p0, p2].
		if (mProjectiles != null) {
			for (int i = 0; i < mProjectiles.length; i++) {
				if (mProjectiles[i].xPos < 0 ||  mProjectiles[i].xPos > getBg().getWidth() || 
						mProjectiles[i].yPos < 0 || mProjectiles[i].yPos > getBg().getHeight()) {
					Projectile[] newProj = new Projectile[mProjectiles.length-1];
					int j;
					for (j = 0; j < i; j++) {
						newProj[j] = mProjectiles[j];
					}
					for (int k = i+1; k < mProjectiles.length; k++) {
						newProj[k-1] = mProjectiles[k];
					}
					mProjectiles = newProj;
				}
			}
		}
		
		if (mBackground != null)
			mBackground.updatePhysics(delta);
		
		if (mGradient != null)
			mGradient.updatePhysics(delta);
		
		if (mEnemies != null) {
			for (int i = 0; i < mEnemies.length; i++) {
				mEnemies[i].updatePhysics(delta);
			}
		}
		
		if (mBoss != null)
			mBoss.updatePhysics(delta);
		
		if (mProjectiles != null) {
			for (int i = 0; i < mProjectiles.length; i++) {
				mProjectiles[i].updatePhysics(delta);
			}
		}
		
		if (mPlayer != null)
			mPlayer.updatePhysics(delta);
	}
	
	/**
	 * Painted back to front, so the cutscene is drawn over everything and the gradient under
	 * everything.
	 */
	public void draw(Canvas canvas) {
		
		if (mGradient != null)
			mGradient.draw(canvas);
		
		if (mBackground != null)
			mBackground.draw(canvas);
		
		if (mStatics != null){
			for (int i = 0; i < mStatics.length; i++) {
				mStatics[i].draw(canvas);
			}
		}
		
		if (mEnemies != null) {
			for (int i = 0; i < mEnemies.length; i++) {
				mEnemies[i].draw(canvas);
			}
		}
		
		if (mBoss != null)
			mBoss.draw(canvas);
		
		if (mProjectiles != null) {
			for (int i = 0; i < mProjectiles.length; i++) {
				mProjectiles[i].draw(canvas);
			}
		}
		
		if (mPlayer != null)
			mPlayer.draw(canvas);
		
		if (mButton != null)
			mButton.draw(canvas);
		
		if (mCutscene != null)
			mCutscene.draw(canvas);

	}
	
	/**
	 * Each case recycles the old player's sprites, then builds a replacement at an offset from the
	 * old position. For -1 facing right, a player at (100, 50) is rebuilt at (169, 83); facing
	 * left, at (100, 83).
	 */
	public void transform(int playerType) {
		Log.d(getClass().getName(), "Changing player object");
		switch (playerType) {
			case -1: 
				int newX, newY;
				mPlayer.recycleSprites();
				if (mPlayer.facingLeft) {
					newX = mPlayer.xPos;
				} else {
					newX = mPlayer.xPos + 69;
				}
				newY = mPlayer.yPos + 33;
				// Only the -1 case carries held buttons and invincibility over to the new player;
				// the other cases start it with the constructor's defaults.
				boolean aWasPressed = mPlayer.aPressed;
				boolean bWasPressed = mPlayer.bPressed;
				boolean leftWasPressed = mPlayer.leftPressed;
				boolean rightWasPressed = mPlayer.rightPressed;
				boolean invincible = mPlayer.invincible;
				// mPlayer.facingLeft is read from the old player while the arguments are
				// evaluated, before the assignment replaces it.
				mPlayer = new Player(this, res, newX, newY, mPlayer.facingLeft);
				mPlayer.init();
				mPlayer.aPressed = aWasPressed;
				mPlayer.bPressed = bWasPressed;
				mPlayer.leftPressed = leftWasPressed;
				mPlayer.rightPressed = rightWasPressed;
				mPlayer.invincible = invincible;
				break;
				
			case Player.FLYING:
				mPlayer.recycleSprites();
				newX = mPlayer.xPos;
				newY = mPlayer.yPos + 53;
				mPlayer = new FlyingPlayer(this, res, newX, newY, mPlayer.facingLeft);
				mPlayer.init();
				break;
				
			// An enemy type constant is used here as a player type, and it produces a
			// ShootingPlayer 4 pixels right and 14 pixels lower.
			case Enemy.ROBOSHOOT:
				mPlayer.recycleSprites();
				newX = mPlayer.xPos + 4;
				newY = mPlayer.yPos + 14;
				mPlayer = new ShootingPlayer(this, res, newX, newY, mPlayer.facingLeft);
				mPlayer.init();
				break;
		}
	}
	
	public Gradient getGradient() {
		return mGradient;
	}
	public Background getBg() {
		return mBackground;
	}
	public Player getPlayer() {
		return mPlayer;
	}	
	public Button getButton() {
		return mButton;
	}
	
	public Enemy[] getEnemies() {
		return mEnemies;
	}
	
	public Static[] getStatics() {
		return mStatics;
	}
	
	public Cutscene getCutscene() {
		return mCutscene;
	}
	
	public Boss getBoss() {
		return mBoss;
	}
	
	/**
	 * Uses the first door. Returns 0 when there is none.
	 */
	public int getDoorLoc() {
		// Reads mStatics without a null check, so the level must have statics.
		for (int i = 0; i < mStatics.length; i++) {
			if (mStatics[i].type == Static.DOOR) {
				return mStatics[i].xPos;
			}
		}
		return 0;
	}
	
	/**
	 * Follows the same first-door rule as getDoorLoc, and returns false when there is no door.
	 */
	public boolean isBossDoor() {
		for (int i = 0; i < mStatics.length; i++) {
			if (mStatics[i].type == Static.DOOR) {
				return mStatics[i].bossDoor;
			}
		}
		return false;
	}
	
	/**
	 * Every static of type DOOR is skipped. All other statics keep their relative order.
	 */
	public void killDoor() {
		
		int counter = 0;
		// Requires exactly one door: the new array is one shorter than the old.
		Static[] newStatic = new Static[mStatics.length-1];
		for (int i = 0 ; i < mStatics.length; i++) {
			if (mStatics[i].type != Static.DOOR) {
				newStatic[counter] = mStatics[i];
				counter++;
			}
		}
		mStatics = newStatic;
	}
	
	/**
	 * Enemies still ALIVE are turned back on, flipped gates are flipped back, and the
	 * cached sheets return to the glowing variants.
	 */
	public void allOn() {
		//Turns all enemies on
		for (int i = 0; i < mEnemies.length; i++) {
			if (mEnemies[i].state == Enemy.ALIVE) {
				mEnemies[i].on = true;
			}
		}
		
		//Flips back all flipped gates
		for (int i = 0; i < mStatics.length; i++) {
			if (mStatics[i].type == Static.GATE && mStatics[i].flipped) {
				mStatics[i].flipGate();
			}
		}
		
		// A scale of -1 on x flips the image horizontally, and createBitmap with this matrix
		// yields the copy for enemies moving right.
		Matrix mirrorMatrix = new Matrix();
		mirrorMatrix.preScale(-1.0f,  1.0f);
		
		// Only types already cached are refreshed. The previous bitmaps are replaced without being
		// recycled.
		if (EnemySprites.containsKey(Enemy.SLIME)) {
			EnemySprites.get(Enemy.SLIME)[0] = BitmapFactory.decodeResource(res, R.drawable.pusher_white);
			EnemySprites.get(Enemy.SLIME)[1] = Bitmap.createBitmap(EnemySprites.get(Enemy.SLIME)[0], 0, 0,  
					EnemySprites.get(Enemy.SLIME)[0].getWidth(), EnemySprites.get(Enemy.SLIME)[0].getHeight(),mirrorMatrix, false);
		}
		if (EnemySprites.containsKey(Enemy.STINGER)) {
			EnemySprites.get(Enemy.STINGER)[0] = BitmapFactory.decodeResource(res, R.drawable.stinger_glow_v2_135x135);
			EnemySprites.get(Enemy.STINGER)[1] = Bitmap.createBitmap(EnemySprites.get(Enemy.STINGER)[0], 0, 0,  
					EnemySprites.get(Enemy.STINGER)[0].getWidth(), EnemySprites.get(Enemy.STINGER)[0].getHeight(), mirrorMatrix, false);
		}
		if (EnemySprites.containsKey(Enemy.ROBOSHOOT)) {
			EnemySprites.get(Enemy.ROBOSHOOT)[0] = BitmapFactory.decodeResource(res, R.drawable.robotshoot5000_glow_walk_v1_72x88);
			EnemySprites.get(Enemy.ROBOSHOOT)[1] = Bitmap.createBitmap(EnemySprites.get(Enemy.ROBOSHOOT)[0], 0, 0, 
					EnemySprites.get(Enemy.ROBOSHOOT)[0].getWidth(), EnemySprites.get(Enemy.ROBOSHOOT)[0].getHeight(), mirrorMatrix, false);
		}
	}
	
	public void unflipLevers() {
		for (int i = 0 ; i < mStatics.length; i++) {
			// Moves the lever's source rectangle back one 46-pixel frame. For example, left 46 and
			// right 92 become left 0 and right 46.
			if (mStatics[i].flipped && mStatics[i].type == Static.LEVER) {
				mStatics[i].flipped = false;
				mStatics[i].sRectangle.right = mStatics[i].sRectangle.left;
				mStatics[i].sRectangle.left = mStatics[i].sRectangle.right - 46;
			}
		}
	}
	
	/**
	 * Turns off every enemy whose type equals e, whatever its state, and swaps that type's cached
	 * sheets for the dark variants; a cached LIGHT_TRAP entry has no case and stays as it is.
	 */
	public void offSwitch(int e) {
		for (int i = 0; i < mEnemies.length; i++) {
			if (mEnemies[i].type == e) {
				mEnemies[i].on = false;
			}
		}
		
		Matrix mirrorMatrix = new Matrix();
		mirrorMatrix.preScale(-1.0f,  1.0f);
		if (EnemySprites.containsKey(e)) {
			switch (e) {
			case Enemy.SLIME:
				EnemySprites.get(e)[0] = BitmapFactory.decodeResource(res, R.drawable.pusher_black);
				EnemySprites.get(e)[1] = Bitmap.createBitmap(EnemySprites.get(e)[0], 0, 0, EnemySprites.get(e)[0].getWidth(),
						EnemySprites.get(e)[0].getHeight(),mirrorMatrix, false);
				break;
			case Enemy.STINGER:
				EnemySprites.get(e)[0] = BitmapFactory.decodeResource(res, R.drawable.stinger_v2_135x135);
				EnemySprites.get(e)[1] = Bitmap.createBitmap(EnemySprites.get(e)[0], 0, 0, EnemySprites.get(e)[0].getWidth(),
						EnemySprites.get(e)[0].getHeight(),mirrorMatrix, false);
				break;
			case Enemy.ROBOSHOOT:
				EnemySprites.get(e)[0] = BitmapFactory.decodeResource(res, R.drawable.robotshoot5000_walk_v1_72x88);
				EnemySprites.get(e)[1] = Bitmap.createBitmap(EnemySprites.get(e)[0], 0, 0, EnemySprites.get(e)[0].getWidth(),
						EnemySprites.get(e)[0].getHeight(),mirrorMatrix, false);
			}
		}
		
		
	}
	
	/**
	 * Recycles each bitmap and drops the references, so these objects cannot be drawn afterwards.
	 * Every non-null object must still hold its bitmap, because recycle is called on it directly.
	 */
	public void recycleAll() {
		if (mCutscene != null) {
			mCutscene.curSlide.recycle();
			mCutscene.curSlide = null;
		}
		if (mGradient != null) {
			mGradient.image.recycle();
			mGradient.image = null;
		}
		
		if (mBackground != null) {
			mBackground.levelView.recycle();
			mBackground.levelView = null;
			mBackground.levelMap = null;
			mBackground.tileMap = null;
		}
		
		if (mStatics != null) {
			for (int i = 0; i < mStatics.length; i++) {
				mStatics[i].sprite.recycle();
				mStatics[i].sprite = null;
			}
		}
		
		if (mEnemies != null) {
			for (int i = 0; i < mEnemies.length; i++) {
				// An enemy's sheet can be the same Bitmap as a cache entry from updateEnemySprite,
				// so that entry is recycled here before the map is cleared below.
				mEnemies[i].spriteSheet.recycle();
				mEnemies[i].spriteSheet = null;
			}
		}
		
		if (mPlayer != null) {
			mPlayer.recycleSprites();
		}
		
		if (mButton != null) {
			mButton.sprite.recycle();
			mButton.sprite = null;
		}
		if (EnemySprites != null) {
			EnemySprites.clear();
		}
		if (projectile != null) {
			projectile.recycle();
			projectile = null;
		}
		// Asks the VM to collect now that the bitmap references are gone.
		System.gc();
	}
	
	/**
	 * Decoded on every call, not cached. Slimes and stingers are mirrored when moving right, and
	 * shooter robots when facing left. Any other type gets a null sprite sheet.
	 */
	public void updateEnemyDeath(Enemy en) {
		Bitmap dead = null;
		Matrix mirrorMatrix;
		switch (en.type) {
			case Enemy.SLIME:
				dead = BitmapFactory.decodeResource(res, R.drawable.pusher_death_v1_42x32); 
				// A speed of exactly 0 keeps the unmirrored death sheet.
				if (en.xSpeed > 0) {
					mirrorMatrix = new Matrix();
					mirrorMatrix.preScale(-1.0f,  1.0f);
					dead = Bitmap.createBitmap(dead, 0, 0, dead.getWidth(), dead.getHeight(),
							mirrorMatrix, false);
				}
				break;
			case Enemy.STINGER:
				dead = BitmapFactory.decodeResource(res, R.drawable.stinger_death_v1_135x135);
				if (en.xSpeed > 0) {
					mirrorMatrix = new Matrix();
					mirrorMatrix.preScale(-1.0f,  1.0f);
					dead = Bitmap.createBitmap(dead, 0, 0, dead.getWidth(), dead.getHeight(),
							mirrorMatrix, false);
				}
				break;
			case Enemy.ROBOSHOOT:
				dead = BitmapFactory.decodeResource(res, R.drawable.shadow_shield_run_v2_87x73);
				if (en.faceLeft) {
					mirrorMatrix = new Matrix();
					mirrorMatrix.preScale(-1.0f,  1.0f);
					dead = Bitmap.createBitmap(dead, 0, 0, dead.getWidth(), dead.getHeight(),
							mirrorMatrix, false);
				}
				break;
		}
		en.spriteSheet = dead;
	}
	/**
	 * Sprites are cached per enemy type. Index 0 is used when xSpeed <= 0, and index 1, a
	 * horizontal mirror, when xSpeed > 0. The light trap has no mirrored copy, so slot 1 is null.
	 */
	public void updateEnemySprite(Enemy en) { 
		// On a cache hit, no decoding happens; the enemy just picks index 0 or 1 by the sign of
		// xSpeed.
		if (EnemySprites.containsKey(en.type)) {
			if (en.xSpeed <= 0) {
				en.spriteSheet = EnemySprites.get(en.type)[0];
			} else {
				en.spriteSheet = EnemySprites.get(en.type)[1];
			}
		} else {
			// On a miss, a type without a case stores an all-null pair, so later lookups hit the
			// cache and still give a null sheet.
			Bitmap[] load = new Bitmap[2];
			Matrix mirrorMatrix;
			switch (en.type) {
				case Enemy.SLIME:
					load[0] = BitmapFactory.decodeResource(res, R.drawable.pusher_white);
					mirrorMatrix = new Matrix();
					mirrorMatrix.preScale(-1.0f,  1.0f);
					load[1] = Bitmap.createBitmap(load[0], 0, 0, load[0].getWidth(), 
							load[0].getHeight(), mirrorMatrix, false);
					break;
				case Enemy.STINGER:
					
					load[0] = BitmapFactory.decodeResource(res, R.drawable.stinger_glow_v2_135x135);
					mirrorMatrix = new Matrix();
					mirrorMatrix.preScale(-1.0f,  1.0f);
					load[1] = Bitmap.createBitmap(load[0], 0, 0, load[0].getWidth(),
							load[0].getHeight(), mirrorMatrix, false);
					break;
				case Enemy.LIGHT_TRAP:
					load[0] = BitmapFactory.decodeResource(res, R.drawable.light_trap_v3_64x33);
					break;
				case Enemy.ROBOSHOOT:
					load[0] = BitmapFactory.decodeResource(res, R.drawable.robotshoot5000_glow_walk_v1_72x88); 
					mirrorMatrix = new Matrix();
					mirrorMatrix.preScale(-1.0f,  1.0f);
					load[1] = Bitmap.createBitmap(load[0], 0, 0, load[0].getWidth(),
							load[0].getHeight(), mirrorMatrix, false);
					break;
				
			}
			// The pair is stored before a sheet is picked, so the next enemy of this type takes
			// the cached path.
			EnemySprites.put(en.type, load);
			if (en.xSpeed <= 0) { 
				en.spriteSheet = EnemySprites.get(en.type)[0];
			} else {
				en.spriteSheet = EnemySprites.get(en.type)[1];
			}
		}
	}

	/**
	 * Appends at the end, so the array keeps creation order. The returned shared bitmap is what
	 * the projectile draws with.
	 */
	public Bitmap addProjectile(Projectile proj) {
		if (projectile == null) {
			projectile = BitmapFactory.decodeResource(res, R.drawable.bullets_v1_11x11);
		}
		
		Projectile[] temp = new Projectile[mProjectiles.length+1];
		for (int i =0;i<mProjectiles.length;i++) {
			temp[i] = mProjectiles[i];
		}
		temp[mProjectiles.length] = proj;
		mProjectiles = temp;
		return projectile;
	}
	
	/**
	 * A shooting player is immune. Hostile projectiles touching it are removed, and the method
	 * reports no hit.
	 */
	public boolean checkHit() {
		// A hit means a non-friendly projectile's rectangle intersects the player's rectangle.
		boolean hit = false;
		boolean immune = false;
		if (getPlayer().type == Player.SHOOTING) {
			immune = true;
		}
		for (int i = 0; i < mProjectiles.length; i++) {
			if (Rect.intersects(mProjectiles[i].getLoc(), mPlayer.getLoc())&&
					!mProjectiles[i].friendly) {
				hit = true;
				// While immune, each hostile projectile that touches the player is removed through
				// killProjectile.
				if (immune) {
					killProjectile(mProjectiles[i]);
				}
			}
		}
		if (immune) {
			hit = false;
		}
		return hit;
	}
	
	/**
	 * Only friendly projectiles count here. They are not removed, so the same projectile reports a
	 * hit on every call until it leaves.
	 */
	public boolean checkEnemyHit(Enemy en) {
		boolean hit = false;
		for (int i = 0; i < mProjectiles.length; i++) {
			if (Rect.intersects(mProjectiles[i].getLoc(), en.getLoc()) &&
					mProjectiles[i].friendly) {
				hit = true;
			}
		}
		return hit;
	}
	
	/**
	 * Centres the view on the player and clamps it to the level. For example, with an 800-pixel
	 * screen and a 2000-pixel background, a centre x of 300 gives -100, clamped to 0, and 1900
	 * gives 1500, clamped to 1200.
	 */
	public void realign() {
		if (mBackground != null && mPlayer != null) {
			int[] playerPosi = getPlayer().getCenter();
			mBackground.xOffset = playerPosi[0] - Offswitch.screenWidth / 2;
			mBackground.yOffset = playerPosi[1] - Offswitch.screenHeight / 2;
							
			if (mBackground.xOffset < 0) {
				mBackground.xOffset = 0;
			}
			if (mBackground.xOffset > mBackground.getWidth() - Offswitch.screenWidth) {
				mBackground.xOffset = mBackground.getWidth() - Offswitch.screenWidth;
			}
			if (mBackground.yOffset < 0) {
				mBackground.yOffset = 0;
			}
			if (mBackground.yOffset > mBackground.getHeight() - Offswitch.screenHeight) {
				mBackground.yOffset = mBackground.getHeight() - Offswitch.screenHeight;
			}
			// The precise offsets are reset to match the clamped integer ones. The level view is
			// then cleared and the tiles redrawn at the new offset.
			mBackground.xOffsetPrecise = mBackground.xOffset;
			mBackground.yOffsetPrecise = mBackground.yOffset;
			mBackground.levelView.eraseColor(Color.TRANSPARENT);
			mBackground.createBitmap(mBackground.tileMap);
		}
	}
	
	/**
	 * Matches by reference, not by value. A projectile that is not in the array leaves it
	 * unchanged.
	 */
	public void killProjectile(Projectile p) {
		for (int i = 0; i < mProjectiles.length; i++) {
			if (mProjectiles[i] == p) {
				Projectile[] newProj = new Projectile[mProjectiles.length-1];
				int j;
				for (j = 0; j < i; j++) {
					newProj[j] = mProjectiles[j];
				}
				for (int k = i+1; k < mProjectiles.length; k++) {
					newProj[k-1] = mProjectiles[k];
				}
				mProjectiles = newProj;
			}
		}
	}
	public void setDoors(int doorState) {
		// Any nonzero state flips every door once, and zero does nothing. Two nonzero calls in a
		// row flip the doors back.
		if (doorState != 0) {
			for (int i = 0; i < mStatics.length; i++) {
				if (mStatics[i].type == Static.DOOR) {
					mStatics[i].flipDoor();
				}
			}
		}
	}
}
