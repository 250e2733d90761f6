/*
 * Drives one player character in a tile-based platformer. Per-tick physics reads the held keys,
 * moves the character through tile collision, gravity and hazard checks, and picks an animation
 * state. A separate per-frame update steps a source rectangle across the current sprite sheet.
 * updatePhysics runs the state machine and calls the matching updatePhysics* helper; update calls
 * the matching animation stepper; draw then blits the sheet chosen by getSheet into dest, a screen
 * rectangle offset by the background scroll. Outside the constructors, only setState changes the
 * state, and beginTransform and updateTransform play a transformation sheet before passing the
 * form to assets through transFlag.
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

public class Player {

    /**
     * Shared game world: it supplies the background tile map and scroll offsets and the statics
     * and enemies to test against, and it receives door, hit and transformation signals.
     */
    protected Assets assets;

    /**
     * Player forms. Only DEFAULT is assigned here, and FLYING is the one form beginTransform will
     * start from any animation state.
     */
    public static final int DEFAULT = 1;
    public static final int FLYING = 2;
    public static final int SHOOTING = 3;

    //Animation states
    public static final int ANIM_IDLE = 1;
    /**
     * Values of currentAnim. update and updatePhysics switch on them, and after construction only
     * setState changes them.
     */
    public static final int ANIM_RUNNING = 2;
    public static final int ANIM_JUMPING = 3;
    public static final int ANIM_FALLING = 4;
    public static final int ANIM_DYING = 5;
    public static final int ANIM_WINNING = 6;

    protected Resources res;

    //Player sprites
    protected Bitmap idle;
    protected Bitmap running;
    protected Bitmap jumping;
    protected Bitmap falling;


    //Player dimensions
    public final int SPRITE_HEIGHT = 102;
    /**
     * Size of one animation cell, used both to slice the sheets and to size dest.
     */
    public final int SPRITE_WIDTH = 84;

    //These signify the player's hitbox relative to the top-left corner
    private final int HITBOX_LEFT = 25;
    /**
     * Hitbox edges as offsets from (xPos, yPos). The box spans x+25 to x+60 and y+45 to y+102, so
     * it is 35 pixels wide and 57 tall, with its bottom on the sprite's bottom edge. Collision
     * probes and getLoc use these edges, not the full sprite.
     */
    private final int HITBOX_RIGHT = 60;
    private final int HITBOX_TOP = 45;
    private final int HITBOX_BOTTOM = 102;


    //Player location and walking animation frame count
    protected int xPos;
    /**
     * Integer world position of the sprite's top-left corner, truncated from the precise doubles
     * after physics steps; the tile probes read these values.
     */
    protected int yPos;
    protected int currentFrame;
    protected int xSpeed;

    //Sprite rectangle
    protected Rect sRectangle;
    /**
     * sRectangle selects the current cell on the sheet as stored. iRectangle selects the same cell
     * on the horizontally mirrored sheet, whose columns run in reverse order, and draw picks
     * between the two by facingLeft.
     */
    protected Rect iRectangle;
    /**
     * Screen destination: the world position minus the background scroll offsets.
     */
    protected Rect dest;
    /**
     * Set from the arrow keys in updatePhysics; getSheet mirrors the sheets to match it.
     */
    protected boolean facingLeft;

    /**
     * Sub-pixel position and vertical speed. ySpeedPrecise counts upward while jumping (it is
     * subtracted from y) but downward while falling (it is added to y), because screen y grows
     * downward.
     */
    protected double yPosPrecise;
    protected double xPosPrecise;
    protected double ySpeedPrecise;

    // Transformation related fields
    protected boolean transforming;
    /**
     * Form held while the animation plays, then written to assets.transFlag.
     */
    protected int tType;
    /**
     * Nonzero form to start once the player is idle or running; updatePhysics retries
     * beginTransform with it each tick.
     */
    protected int waitingToTransform;
    /**
     * Frame count and grid of the transformation sheet. updateTransform divides the sheet's width
     * and height by the column and row counts to get one cell.
     */
    int transFrames;
    int transRows;
    int transCols;

    //Key presses
    protected boolean leftPressed, rightPressed, aPressed, bPressed;

    //Current state of Player
    protected int type;
    protected int currentAnim;

    /**
     * Horizontal speed per unit of elapsed. The step is PLAYER_SPEED * elapsed, e.g. 200 * 0.016 =
     * 3.2 pixels.
     */
    public static final int PLAYER_SPEED = 200;
    /**
     * Initial upward speed of a jump.
     */
    public static final int PLAYER_JUMP = 450;
    /**
     * Upward speed a jump is cut to once A is released, which gives a shorter hop.
     */
    public static final int PLAYER_JUMP_FALLOFF = 72;
    /**
     * Gravity, scaled by elapsed: subtracted from the jump speed, or added to the fall speed, on
     * each step.
     */
    public static final double ACCEL_GRAVITY = 800;
    /**
     * True from the first jump step until a landing; it stops updatePhysicsJump from resetting the
     * upward speed on later steps.
     */
    protected boolean jumpStarted;
    //Toggles for jump and clicker interaction
    protected boolean aFlag;
    /**
     * aFlag and bFlag latch a press. They are set when A starts a jump or B flips a lever and
     * cleared only once the key is released, so a held key acts once.
     */
    protected boolean bFlag;
    //Godmode toggle
    public boolean invincible;

    /**
     * Orientation each sheet is currently stored in (true = unmirrored). getSheet flips a sheet
     * when its flag equals facingLeft, so each bitmap is re-flipped only when the facing changes.
     */
    protected boolean idleRight;
    protected boolean runRight;
    private boolean jumpRight;
    private boolean fallRight;


    //Player constructor
    public Player(Assets assets, Resources res, int nX, int nY){
        // Starts the player idle, facing right, on the top-left cell. iRectangle stays empty until
        // the first idle step fills it.
        super();
        this.res = res;
        xPos = nX;
        yPos = nY;
        currentFrame = 0;
        xSpeed = 0;
        facingLeft = false;
        leftPressed = false;
        rightPressed = false;
        this.assets = assets;
        jumpStarted = false;
        aFlag = false;
        bFlag = false;
        invincible = false;
        this.yPosPrecise = nY;
        this.xPosPrecise = nX;
        this.ySpeedPrecise = 0 ;
        this.type = DEFAULT;
        this.currentAnim = ANIM_IDLE;
        this.sRectangle = new Rect(0, 0, SPRITE_WIDTH, SPRITE_HEIGHT);
        idleRight = true;
        runRight = true;
        jumpRight = true;
        fallRight = true;
        transforming = false;
        this.iRectangle = new Rect(0, 0, 0, 0);
        waitingToTransform = 0;
        init();
    }
    //Player constructor
    public Player(Assets assets, Resources res, int nX, int nY, boolean left){
        // Starts the player already falling, with the frame counter at 10, past the last falling
        // step, so updateFall holds the preset cell. That cell is column 1 of row 2 in sRectangle,
        // and its mirror in iRectangle for a sheet four cells wide (3*84 - 84 = 168).
        super();
        this.res = res;
        xPos = nX;
        yPos = nY;
        currentFrame = 10;
        xSpeed = 0;
        facingLeft = left;
        leftPressed = false;
        rightPressed = false;
        this.assets = assets;
        jumpStarted = false;
        aFlag = false;
        bFlag = false;
        invincible = false;
        this.yPosPrecise = nY;
        this.xPosPrecise = nX;
        this.ySpeedPrecise = 0 ;
        this.type = DEFAULT;
        this.currentAnim = ANIM_FALLING;
        this.sRectangle = new Rect(84, 204, 168, 306);
        this.iRectangle = new Rect(168, 204, 252, 306);
        idleRight = true;
        runRight = true;
        jumpRight = true;
        fallRight = true;
        transforming = false;
        waitingToTransform = 0;
        init();
    }

    /**
     * Decodes the four movement sheets and places dest at the unscrolled world position; update
     * and updatePhysics later replace dest with scrolled rectangles.
     */
    public void init(){
        idle = BitmapFactory.decodeResource(res, R.drawable.shadow_idle_v1_84x102);
        running = BitmapFactory.decodeResource(res, R.drawable.shadow_run_v2_84x102);
        jumping = BitmapFactory.decodeResource(res, R.drawable.shadow_jump_v3_84x102);
        falling = BitmapFactory.decodeResource(res, R.drawable.shadow_fall_v4_84x102);
        dest = new Rect(xPos, yPos, xPos+SPRITE_WIDTH, yPos+SPRITE_HEIGHT);
    }

    /**
     * Per-frame animation step. It either advances the transformation, or runs the stepper for the
     * current state and then recomputes dest from the scroll offsets.
     */
    public void update(){
        if(transforming){
            updateTransform();
        } else {
            switch(currentAnim){
                case ANIM_IDLE:
                    updateIdle();
                    break;
                case ANIM_RUNNING:
                    updateRun();
                    break;
                case ANIM_JUMPING:
                    updateJump();
                    break;
                case ANIM_FALLING:
                    updateFall();
                    break;
                case ANIM_DYING:
                    updateDeath();
                    break;
                case ANIM_WINNING:
                    updateWin();
                    break;
                default:
                    //Do nothing..
                    break;
            }
            // At death frame 1 getSheet returns the white full-screen bitmap, so for that one
            // frame dest covers the whole screen.
            if(currentFrame == 1 && currentAnim == ANIM_DYING) {
                dest = new Rect(0, 0, Offswitch.screenWidth, Offswitch.screenHeight);
            }
            else {
                dest = new Rect(xPos-assets.getBg().getOffsetX(), yPos-assets.getBg().getOffsetY(),
                        xPos - assets.getBg().getOffsetX() + SPRITE_WIDTH, yPos - assets.getBg().getOffsetY() + SPRITE_HEIGHT);
            }
        }
    }

    /**
     * Per-tick game logic, skipped entirely while a transformation plays. Order matters: pending
     * transforms, facing and key latches are settled first, then static objects, then the state
     * machine, and last the world-bound, enemy and hit checks, which can still override the state
     * to dying.
     */
    public void updatePhysics(double elapsed){
        if(!transforming) {
            // A deferred transform is retried every tick. beginTransform defers it again unless
            // the player is idle or running, or the form is FLYING.
            if (waitingToTransform != 0) {
                beginTransform(waitingToTransform);
            }
            // Left wins when both arrows are held; with neither held, the last facing is kept.
            if (leftPressed)
                facingLeft = true;
            else if(rightPressed)
                facingLeft = false;

            if (!aPressed && aFlag)
                aFlag = false;
            if (!bPressed && bFlag)
                bFlag = false;

            // Statics may be null, in which case the lever, door and gate checks are skipped.
            Static[] statics = assets.getStatics();
            if (statics != null) {
                for (int i = 0; i < statics.length; i++) {
                    // A lever is toggled by B while the hitbox overlaps it. Doors and gates kill
                    // on contact until they are flipped.
                    if (statics[i].type == Static.LEVER) {
                        if (bPressed && !bFlag && Rect.intersects(getLoc(), statics[i].getLoc())) {
                            statics[i].flipLever();
                            bFlag = true;
                        }
                    }
                    if ((statics[i].type == Static.DOOR || statics[i].type == Static.GATE) && !statics[i].flipped){
                        if(Rect.intersects(getLoc(), statics[i].getLoc())){
                            // Guarded so a player who is already dying is not reset to frame 0.
                            if(currentAnim != ANIM_DYING) {
                                setState(ANIM_DYING);
                            }
                        }
                    }

                }
            }

            // Each state handles its own transitions and then runs the physics helper for the
            // state it ends in, so a state change takes effect in the same tick.
            switch (currentAnim) {
                case ANIM_IDLE:
                    // Jumping takes priority over running, and aFlag keeps a held A from jumping
                    // again.
                    if (aPressed && !aFlag) {
                        setState(ANIM_JUMPING);
                        aFlag = true;
                        updatePhysicsJump(elapsed);
                    } else if (leftPressed) {
                        setState(ANIM_RUNNING);
                        updatePhysicsRun(elapsed);
                    } else if (rightPressed) {
                        setState(ANIM_RUNNING);
                        updatePhysicsRun(elapsed);
                    } else {
                        updatePhysicsIdle(elapsed);
                    }
                    break;
                case ANIM_RUNNING:
                    if (aPressed && !aFlag) {
                        setState(ANIM_JUMPING);
                        aFlag = true;
                        updatePhysicsJump(elapsed);
                    } else if (leftPressed || rightPressed) {
                        updatePhysicsRun(elapsed);
                    } else {
                        setState(ANIM_IDLE);
                        updatePhysicsIdle(elapsed);
                    }
                    break;
                case ANIM_JUMPING:
                    // The jump turns into a fall once the upward speed reaches zero.
                    if (ySpeedPrecise > 0) {
                        updatePhysicsJump(elapsed);
                    } else {
                        setState(ANIM_FALLING);
                        updatePhysicsFall(elapsed);
                    }
                    break;
                case ANIM_FALLING:
                    // updatePhysicsFall sets justLanded on the tick the feet reach a floor. It is
                    // consumed here on the next tick to choose idle or running.
                    if (justLanded) {
                        justLanded = false;
                        if (leftPressed || rightPressed) {
                            setState(ANIM_RUNNING);
                            updatePhysicsRun(elapsed);
                        } else {
                            setState(ANIM_IDLE);
                            updatePhysicsIdle(elapsed);
                        }
                    } else {
                        updatePhysicsFall(elapsed);
                    }
                    break;
                // Dying and winning skip the rest of the tick, including the world-bound and enemy
                // checks.
                case ANIM_DYING:
                    return;
                case ANIM_WINNING:
                    return;
                default:
                    //Do nothing..
                    break;
            }
            // Death once the sprite's bottom comes within one tile of the map's bottom edge.
            if (yPos + SPRITE_HEIGHT + assets.getBg().tileSize > assets.getBg().getHeight()){
                setState(ANIM_DYING);
            }

            // Godmode skips the enemy-contact and assets.checkHit tests.
            if (!invincible) {
                Enemy[] enemies = assets.getEnemies();
                for (int i = 0; i < enemies.length; i++) {
                    if (currentAnim != ANIM_DYING) {
                        // DEMO enemies, and enemies that are switched off, never kill.
                        if (enemies[i].type != Enemy.DEMO && enemies[i].on) {
                            if (Rect.intersects(enemies[i].getLoc(), getLoc())) {
                                setState(ANIM_DYING);
                            }
                        }
                    }
                }
                if(assets.checkHit())
                    setState(ANIM_DYING);
                // Truncates the precise position and rebuilds dest for drawing.
                xPos = (int) xPosPrecise;
                yPos = (int) yPosPrecise;
                dest = new Rect(xPos - assets.getBg().getOffsetX(), yPos - assets.getBg().getOffsetY(),
                        xPos - assets.getBg().getOffsetX() + SPRITE_WIDTH, yPos - assets.getBg().getOffsetY() + SPRITE_HEIGHT);
            }
        }

    }

    /**
     * When facing left, getSheet returns the mirrored bitmap, so iRectangle is used; otherwise
     * sRectangle is used.
     */
    public void draw(Canvas canvas){
        if(facingLeft)
            canvas.drawBitmap(getSheet(), iRectangle, dest, null);
        else
            canvas.drawBitmap(getSheet(), sRectangle, dest, null);

    }
    /**
     * Steps through 25 idle cells laid out five per row. Each call moves one cell right, every
     * fifth frame drops to the first cell of the next row, and frame 25 wraps to the top-left. For
     * example, frame 7 is column 2 of row 1 (left 168, top 102); its mirror is at 4*84 - 168 = 168
     * in a flipped sheet five cells wide.
     */
    public void updateIdle(){
        currentFrame ++;
        if (currentFrame >= 25) {
            currentFrame = 0;
            sRectangle.top = 0;
            sRectangle.bottom = SPRITE_HEIGHT;
            sRectangle.left = 0;
            sRectangle.right = SPRITE_WIDTH;
        }
        else if(currentFrame %5 == 0) {
            sRectangle.left = 0;
            sRectangle.right = SPRITE_WIDTH;
            sRectangle.top = sRectangle.bottom;
            sRectangle.bottom = sRectangle.top + SPRITE_HEIGHT;
        } else {
            sRectangle.left = sRectangle.right;
            sRectangle.right = sRectangle.left + SPRITE_WIDTH;
        }
        iRectangle.left = (SPRITE_WIDTH*4) - sRectangle.left;
        iRectangle.right = (SPRITE_WIDTH*5) - sRectangle.left;
        iRectangle.top = sRectangle.top;
        iRectangle.bottom = sRectangle.bottom;
    }
    /**
     * Standing still only checks for a win: pressing B while the hitbox overlaps a flipped door
     * starts the win state. There is no gravity here; walking off an edge is caught in
     * updatePhysicsRun.
     */
    public void updatePhysicsIdle(double elapsed){
        Static[] statics = assets.getStatics();
        if(statics != null) {
            for (int i = 0; i < statics.length; i++) {
                if(bPressed){
                    if (statics[i].type == Static.DOOR && statics[i].flipped){
                        if(Rect.intersects(getLoc(), statics[i].getLoc())){
                            setState(ANIM_WINNING);
                        }
                    }
                }

            }
        }
    }
    /**
     * Same stepping as updateIdle, but for 16 cells four per row. The mirror formula uses 3*84
     * because the running sheet is read as four cells wide.
     */
    public void updateRun(){
        currentFrame ++;
        if (currentFrame >= 16) {
            currentFrame = 0;
            sRectangle.top = 0;
            sRectangle.bottom = SPRITE_HEIGHT;
            sRectangle.left = 0;
            sRectangle.right = SPRITE_WIDTH;
        }
        else if(currentFrame %4 == 0) {
            sRectangle.left = 0;
            sRectangle.right = SPRITE_WIDTH;
            sRectangle.top = sRectangle.bottom;
            sRectangle.bottom = sRectangle.top + SPRITE_HEIGHT;
        } else {
            sRectangle.left = sRectangle.right;
            sRectangle.right = sRectangle.left + SPRITE_WIDTH;
        }
        iRectangle.left = (SPRITE_WIDTH*3) - sRectangle.left;
        iRectangle.right = (SPRITE_WIDTH*4) - sRectangle.left;
        iRectangle.top = sRectangle.top;
        iRectangle.bottom = sRectangle.bottom;
    }
    /**
     * Moves horizontally by PLAYER_SPEED * elapsed unless a wall lies ahead. It then falls if both
     * hitbox-bottom corners are over a gap, and dies if both stand on deadly tiles.
     */
    public void updatePhysicsRun(double elapsed){
        Static[] statics = assets.getStatics();
        if(statics != null) {
            for (int i = 0; i < statics.length; i++) {
                if (bPressed) {
                    if (statics[i].type == Static.DOOR && statics[i].flipped) {
                        if (Rect.intersects(getLoc(), statics[i].getLoc())) {
                            setState(ANIM_WINNING);
                        }
                    }
                }
            }
        }
        // The probe row is one tile above the feet, so only walls at body height stop the player,
        // not the floor tile underfoot.
        boolean collide = false;
        if(!facingLeft){
            // The right-facing probe runs from the hitbox's right edge to where that edge will be
            // after this step, in half-tile steps. Example: with xPosPrecise 100 and elapsed
            // 0.016, 100 + 84 - 24 + 3.2 truncates to 163, so i runs from 160 to 163, and with a
            // half-tile step of 16 only x = 160 is tested.
            int collision = (int) (xPosPrecise + SPRITE_WIDTH - (SPRITE_WIDTH-HITBOX_RIGHT) + elapsed*PLAYER_SPEED);
            for(int i = ((int)xPosPrecise+((HITBOX_RIGHT))); i<=collision; i+=assets.getBg().tileSize/2) {
                if (assets.getBg().checkCollisionX(i, yPos + SPRITE_HEIGHT - assets.getBg().tileSize)){
                    collide = true;
                }
                if(assets.getBg().checkDeath(i, yPos + SPRITE_HEIGHT - assets.getBg().tileSize)){
                    setState(ANIM_DYING);
                }
            }
        } else {
            int collision = ((int) (xPosPrecise+HITBOX_LEFT - elapsed*PLAYER_SPEED));
            for(int i = ((int)xPosPrecise+HITBOX_LEFT); i>=collision; i-=assets.getBg().tileSize/2){
                if (assets.getBg().checkCollisionX(collision, yPos + SPRITE_HEIGHT - assets.getBg().tileSize)){
                    collide = true;
                }
                if(assets.getBg().checkDeath(collision, yPos + SPRITE_HEIGHT - assets.getBg().tileSize)){
                    setState(ANIM_DYING);
                }
            }
        }
        // Any wall hit cancels the whole step; the player is not moved up to the wall.
        if(collide) {
            xSpeed = 0;
        } else if (facingLeft){
            xSpeed = -PLAYER_SPEED;
        } else {
            xSpeed = PLAYER_SPEED;
        }
        xPosPrecise += xSpeed*elapsed;
        xPos = (int) xPosPrecise;
        // Both corners must be over a gap, so standing half on a ledge still counts as grounded.
        if(assets.getBg().checkGap(xPos+HITBOX_LEFT, yPos+SPRITE_HEIGHT)&&assets.getBg().checkGap(xPos+HITBOX_RIGHT, yPos+SPRITE_HEIGHT))
            setState(ANIM_FALLING);
        if(assets.getBg().checkDeath(xPos+HITBOX_LEFT, yPos+SPRITE_HEIGHT)&&assets.getBg().checkDeath(xPos+HITBOX_RIGHT, yPos+SPRITE_HEIGHT))
            setState(ANIM_DYING);

        // After a change to falling, the fall animation is stepped at once; otherwise dest is
        // refreshed.
        if(currentAnim == ANIM_FALLING){
            updateFall();
        } else {
            dest = new Rect(xPos - assets.getBg().getOffsetX(), yPos - assets.getBg().getOffsetY(),
                    xPos - assets.getBg().getOffsetX() + SPRITE_WIDTH, yPos - assets.getBg().getOffsetY() + SPRITE_HEIGHT);
        }
    }
    /**
     * Steps the jump cells four per row. From frame 15 on, the empty branch holds the last cell
     * and the mirror is recomputed unchanged.
     */
    public void updateJump(){
        currentFrame ++;
        if (currentFrame>=15){
        } else
        if(currentFrame %4 == 0) {
            sRectangle.left = 0;
            sRectangle.right = SPRITE_WIDTH;
            sRectangle.top = sRectangle.bottom;
            sRectangle.bottom = sRectangle.top + SPRITE_HEIGHT;
        } else {
            sRectangle.left = sRectangle.right;
            sRectangle.right = sRectangle.left + SPRITE_WIDTH;
        }
        iRectangle.left = (SPRITE_WIDTH*3) - sRectangle.left;
        iRectangle.right = (SPRITE_WIDTH*4) - sRectangle.left;
        iRectangle.top = sRectangle.top;
        iRectangle.bottom = sRectangle.bottom;
    }
    /**
     * One rising step in the air. It starts the jump on its first call, checks the ceiling and
     * hazards along the rise, trims the speed if A is released, steers horizontally, then applies
     * gravity and moves up.
     */
    public void updatePhysicsJump(double elapsed){
        // First call only: launch at PLAYER_JUMP from the current integer y.
        if (!jumpStarted){
            ySpeedPrecise = PLAYER_JUMP;
            yPosPrecise = yPos;
            jumpStarted = true;
        }
        boolean headbump = false;
        // Scans from the hitbox top upward, a tile at a time, over the distance to be risen this
        // step. It probes two points inset 8 pixels inside the hitbox sides.
        for(int i = (int)yPosPrecise+HITBOX_TOP; i>=yPosPrecise+HITBOX_TOP - ySpeedPrecise*elapsed; i-=assets.getBg().tileSize){
            if (assets.getBg().checkCollisionX(xPos+HITBOX_LEFT+8, i)||assets.getBg().checkCollisionX(xPos+HITBOX_RIGHT-8, i)){
                headbump = true;
            }
            if(assets.getBg().checkDeath(xPos+HITBOX_LEFT+8, i)||assets.getBg().checkDeath(xPos+HITBOX_RIGHT-8, i)){
                setState(ANIM_DYING);
            }
        }
        // A head bump switches to falling, but this step still finishes moving with the current
        // speed.
        if(headbump){
            setState(ANIM_FALLING);
        }
        // Variable jump height: releasing A caps the upward speed at 72. For example, if A is
        // released at speed 300, this step moves with 72 - 800 * elapsed.
        if(!aPressed&&ySpeedPrecise>PLAYER_JUMP_FALLOFF){
            ySpeedPrecise = PLAYER_JUMP_FALLOFF;
        }
        boolean collide = false;
        if(!facingLeft){
            int collision = (int) (xPosPrecise + SPRITE_WIDTH - (SPRITE_WIDTH-HITBOX_RIGHT) + elapsed*PLAYER_SPEED);
            for(int i = ((int)xPosPrecise+((HITBOX_RIGHT))); i<=collision; i+=assets.getBg().tileSize/2) {
                if (assets.getBg().checkCollisionX(i, yPos + SPRITE_HEIGHT - assets.getBg().tileSize)){
                    collide = true;
                }
                if(assets.getBg().checkDeath(i, yPos + SPRITE_HEIGHT - assets.getBg().tileSize)){
                    setState(ANIM_DYING);
                }
            }
        } else {
            int collision = ((int) (xPosPrecise+HITBOX_LEFT - elapsed*PLAYER_SPEED));
            for(int i = ((int)xPosPrecise+HITBOX_LEFT); i>=collision; i-=assets.getBg().tileSize/2){
                if (assets.getBg().checkCollisionX(collision, yPos + SPRITE_HEIGHT - assets.getBg().tileSize)){
                    collide = true;
                }
                if(assets.getBg().checkDeath(collision, yPos + SPRITE_HEIGHT - assets.getBg().tileSize)){
                    setState(ANIM_DYING);
                }
            }
        }
        // Air control: the speed is set afresh each step from the keys. It is zero with no key
        // held or with a wall ahead, and left wins over right.
        xSpeed = 0;
        if(leftPressed) {
            if(!collide){
                xSpeed = -PLAYER_SPEED;
            }
        } else {
            if(rightPressed) {
                if(!collide) {
                    xSpeed = PLAYER_SPEED;
                }
            }
        }
        xPosPrecise += xSpeed*elapsed;
        xPos = (int) xPosPrecise;
        // Gravity is applied before moving, so this step uses the reduced speed.
        ySpeedPrecise -= ACCEL_GRAVITY*elapsed;
        yPosPrecise -= ySpeedPrecise*elapsed;
        yPos = (int) yPosPrecise;
    }
    /**
     * Steps the falling cells four per row and holds the last one from frame 10 on.
     */
    public void updateFall(){
        currentFrame ++;
        if (currentFrame >=10){
        } else
        if(currentFrame %4 == 0) {
            sRectangle.left = 0;
            sRectangle.right = SPRITE_WIDTH;
            sRectangle.top = sRectangle.bottom;
            sRectangle.bottom = sRectangle.top + SPRITE_HEIGHT;
        } else {
            sRectangle.left = sRectangle.right;
            sRectangle.right = sRectangle.left + SPRITE_WIDTH;
        }
        iRectangle.left = (SPRITE_WIDTH*3) - sRectangle.left;
        iRectangle.right = (SPRITE_WIDTH*4) - sRectangle.left;
        iRectangle.top = sRectangle.top;
        iRectangle.bottom = sRectangle.bottom;
    }
    boolean justLanded = false;
    /**
     * Finds the floor by walking the feet down one pixel at a time from yPos toward the target y.
     * The first floor pixel ends the fall there, so a floor between the old and new y is not
     * skipped.
     */
    public void updatePhysicsFall(double elapsed){
        boolean collided = false;
        // Target y for this step. With a negative speed, which is still rising, the target is
        // above yPos and the scan does not run.
        int newY = (int) (yPosPrecise + ySpeedPrecise*elapsed);
        int j = yPos;
        while(!collided && j<newY){
            // Floor probes sit one tile inside each hitbox edge (x+25+tile and x+60-tile). Landing
            // on a deadly floor tile kills.
            if(assets.getBg().checkFloor(xPos+HITBOX_LEFT + assets.getBg().tileSize, j+SPRITE_HEIGHT) || assets.getBg().checkFloor(xPos+HITBOX_RIGHT - assets.getBg().tileSize, j+SPRITE_HEIGHT)){
                collided = true;
                if(assets.getBg().checkDeath(xPos+HITBOX_LEFT + assets.getBg().tileSize, j+SPRITE_HEIGHT) || assets.getBg().checkDeath(xPos+HITBOX_RIGHT - assets.getBg().tileSize, j+SPRITE_HEIGHT)){
                    setState(ANIM_DYING);
                }
            } else {
                j++;
            }
        }
        newY = j;
        // Landing snaps to the floor pixel, zeroes the speed, re-arms jumping and sets justLanded
        // for updatePhysics.
        if(collided) {
            ySpeedPrecise = 0;
            justLanded = true;
            jumpStarted = false;
            yPos = newY;
            yPosPrecise = yPos;
        } else {
            // In free fall the position advances before gravity is added, the reverse of the jump
            // order.
            yPosPrecise += ySpeedPrecise*elapsed;
            yPos = (int) yPosPrecise;
            ySpeedPrecise += ACCEL_GRAVITY*elapsed;
            boolean collide = false;
            // Wall probes here test the row at the feet, not one tile above as in running.
            if(!facingLeft){
                int collision = (int) (xPosPrecise + SPRITE_WIDTH - (SPRITE_WIDTH-HITBOX_RIGHT) + elapsed*PLAYER_SPEED);
                for(int i = ((int)xPosPrecise+(HITBOX_RIGHT)); i<=collision; i+=assets.getBg().tileSize/2) {
                    if (assets.getBg().checkCollisionX(i, yPos + SPRITE_HEIGHT)){
                        collide = true;
                    }
                    if(assets.getBg().checkDeath(i, yPos + SPRITE_HEIGHT)){
                        setState(ANIM_DYING);
                    }
                }
            } else {
                int collision = ((int) (xPosPrecise+HITBOX_LEFT - elapsed*PLAYER_SPEED));
                for(int i = ((int)xPosPrecise+HITBOX_LEFT); i>=collision; i-=assets.getBg().tileSize/2){
                    if (assets.getBg().checkCollisionX(collision, yPos + SPRITE_HEIGHT)){
                        collide = true;
                    }
                    if(assets.getBg().checkDeath(collision, yPos + SPRITE_HEIGHT)){
                        setState(ANIM_DYING);
                    }
                }
            }
            // Same air steering as in a jump.
            xSpeed = 0;
            if(leftPressed) {
                if(!collide){
                    xSpeed = -PLAYER_SPEED;
                }
            } else {
                if(rightPressed) {
                    if(!collide) {
                        xSpeed = PLAYER_SPEED;
                    }
                }
            }
            xPosPrecise += xSpeed*elapsed;
            xPos = (int) xPosPrecise;
        }
    }
    /**
     * Death sequence. Frame 0 frames the whole screen for the white bitmap setState made. Frame 1
     * resets to the first death cell and pushes the counter to 3, so the next cell drawn is column
     * 1. Cells then advance five per row until frame 20 sets OffswitchView.restartFlag.
     */
    public void updateDeath(){
        if (currentFrame == 0) {
            sRectangle.top = 0;
            sRectangle.bottom = Offswitch.screenHeight;
            sRectangle.left = 0;
            sRectangle.right = Offswitch.screenWidth;
            iRectangle.top = 0;
            iRectangle.bottom = Offswitch.screenHeight;
            iRectangle.left = 0;
            iRectangle.right = Offswitch.screenWidth;
            dest = new Rect(0, 0, Offswitch.screenWidth, Offswitch.screenHeight);
            currentFrame++;
        } else {
            if (currentFrame == 1) {
                sRectangle.top = 0;
                sRectangle.bottom = SPRITE_HEIGHT;
                sRectangle.left = 0;
                sRectangle.right = SPRITE_WIDTH;
                currentFrame++;
            }
            currentFrame++;
            if (currentFrame >= 20) {
                OffswitchView.restartFlag = true;
            }
            else if (currentFrame % 5 == 0) {
                sRectangle.left = 0;
                sRectangle.right = SPRITE_WIDTH;
                sRectangle.top = sRectangle.bottom;
                sRectangle.bottom = sRectangle.top + SPRITE_HEIGHT;
            } else {
                sRectangle.left = sRectangle.right;
                sRectangle.right = sRectangle.left + SPRITE_WIDTH;
            }
            iRectangle.left = (SPRITE_WIDTH * 4) - sRectangle.left;
            iRectangle.right = (SPRITE_WIDTH * 5) - sRectangle.left;
            iRectangle.top = sRectangle.top;
            iRectangle.bottom = sRectangle.bottom;
        }
    }
    /**
     * Boss door: only starts the background shake and fade, with no animation. Other doors: on
     * frame 0 the player faces right, xPos is set to the door location minus 29 and the door is
     * removed. The door sheet then steps six cells per row until frame 32 sets
     * OffswitchView.winFlag.
     */
    public void updateWin(){
        if (assets.isBossDoor()){
            assets.getBg().shaking = true;
            assets.getBg().fading = true;
        }else {
            if (currentFrame == 0) {
                facingLeft = false;
                xPos = assets.getDoorLoc() - 29;
                assets.killDoor();
            }
            currentFrame++;
            if (currentFrame >= 32) {
                OffswitchView.winFlag = true;
            } else if (currentFrame % 6 == 0) {
                sRectangle.left = 0;
                sRectangle.right = SPRITE_WIDTH;
                sRectangle.top = sRectangle.bottom;
                sRectangle.bottom = sRectangle.top + SPRITE_HEIGHT;
            } else {
                sRectangle.left = sRectangle.right;
                sRectangle.right = sRectangle.left + SPRITE_WIDTH;
            }
            // iRectangle now refers to the same Rect object as sRectangle, so later writes through
            // either name change both.
            iRectangle = sRectangle;
        }
    }
    /**
     * Center of the hitbox horizontally and of the sprite vertically: x + (60+25)/2 = x + 42 with
     * integer division, and y + 51.
     */
    public int[] getCenter(){
        int yCent = yPos+(SPRITE_HEIGHT/2);
        int xCent = xPos+((HITBOX_RIGHT+HITBOX_LEFT)/2);
        int[] coords = {xCent, yCent};
        return coords;
    }
    public int getState(){
        return currentAnim;
    }
    /**
     * Only stores xSpeed; the run, jump and fall steps reassign it on every tick.
     */
    public void setSpeedX(int x){
        xSpeed = x;
    }
	
    /**
     * Returns the bitmap for the current state and facing, mirroring it first if its orientation
     * flag disagrees with facingLeft. While transforming it returns idle, which beginTransform
     * replaced with the transformation sheet. While dying, idle is the white screen bitmap used
     * only at frame 1, and running holds the death sheet.
     */
    private Bitmap getSheet(){
        if(transforming){
            return idle;
        }
        switch(currentAnim){
            case ANIM_IDLE:
                if(idleRight == facingLeft) {
                    idle = flipSprite(idle);
                    idleRight = !idleRight;
                }
                return idle;
            case ANIM_RUNNING:
                if(runRight == facingLeft) {
                    running = flipSprite(running);
                    runRight = !runRight;
                }
                return running;
            case ANIM_JUMPING:
                if(jumpRight == facingLeft) {
                    jumping = flipSprite(jumping);
                    jumpRight = !jumpRight;
                }
                return jumping;
            case ANIM_FALLING:
                if(fallRight == facingLeft) {
                    falling = flipSprite(falling);
                    fallRight = !fallRight;
                }
                return falling;
            case ANIM_DYING:
                if(currentFrame == 1){
                    return idle;
                }
                if(runRight == facingLeft) {
                    running = flipSprite(running);
                    runRight = !runRight;
                }
                return running;
            case ANIM_WINNING:
                // Winning uses jumping, which setState replaced with the door sheet; a boss door
                // draws idle.
                return assets.isBossDoor() ? idle : jumping;
            default:
                return null;
        }
    }
    /**
     * Returns a new bitmap mirrored left to right by an x-scale of -1. This reverses a sheet's
     * column order, which is why the iRectangle formulas subtract from the sheet width.
     */
    public Bitmap flipSprite(Bitmap anim){
        Matrix mirrorMatrix = new Matrix();
        mirrorMatrix.preScale(-1,1);
        return Bitmap.createBitmap(anim, 0, 0, anim.getWidth(), anim.getHeight(), mirrorMatrix, false);
    }
    /**
     * Switches state and resets the animation to frame 0 at the top-left cell. Dying vibrates,
     * swaps idle for a white screen-sized bitmap and swaps running for the death sheet,
     * pre-mirrored when facing left. Winning swaps jumping for the door sheet.
     */
    public void setState(int s){
        if(s == ANIM_DYING){
            Offswitch.vibrator.vibrate(150);
            idle.recycle();
            idle = Bitmap.createBitmap(Offswitch.screenWidth, Offswitch.screenHeight, Bitmap.Config.ARGB_8888);
            idle.eraseColor(Color.WHITE);
            running.recycle();
            running = BitmapFactory.decodeResource(assets.res, R.drawable.shadow_death_v2_84x102);
            if(facingLeft) {
                running = flipSprite(running);
                runRight = false;
            } else {
                runRight = true;
            }
        } else if (s == ANIM_WINNING){
            jumping.recycle();
            jumping = BitmapFactory.decodeResource(assets.res, R.drawable.shadow_door_v1_84x102);
        }
        currentAnim = s;
        currentFrame = 0;
        sRectangle.top = 0;
        sRectangle.bottom = SPRITE_HEIGHT;
        sRectangle.left = 0;
        sRectangle.right = SPRITE_WIDTH;
        // The mirrored first cell is the last column: sheet width minus one cell, e.g. 420 - 84 =
        // 336 for a sheet five cells wide. Calling getSheet here may also mirror the new state's
        // sheet to match facingLeft.
        iRectangle.left = getSheet().getWidth() - SPRITE_WIDTH - sRectangle.left;
        iRectangle.right = getSheet().getWidth() - sRectangle.left;
        iRectangle.top = sRectangle.top;
        iRectangle.bottom = sRectangle.bottom;
        dest = new Rect(xPos-assets.getBg().getOffsetX(), yPos-assets.getBg().getOffsetY(),
                xPos-assets.getBg().getOffsetX() + SPRITE_WIDTH, yPos-assets.getBg().getOffsetY() + SPRITE_HEIGHT);
    }

    /**
     * Starts the transformation of certain types
     *
     * @param type the transformation type
     */
    public void beginTransform(int type){
        // Only an idle or running player transforms at once, except for FLYING, which starts from
        // any state; otherwise the form is parked in waitingToTransform for updatePhysics to
        // retry. A transform that is already playing is left alone. Each handled form loads its
        // sheet into idle, mirrors it when facing left, sets the cell grid and advances to the
        // next cell at once.
        if(!((currentAnim == ANIM_RUNNING) || (currentAnim == ANIM_IDLE)) && type != FLYING) {
            waitingToTransform = type;
            return;
        }
        Log.d(this.getClass().getName(), "Setting up transform");
        if (transforming)
            return;
        transforming = true;
        switch(type) {
            case FLYING:
                this.idle = BitmapFactory.decodeResource(res, R.drawable.shadow_transform_fly_v4_135x188);
                if (facingLeft) {
                    this.idle = flipSprite(idle);
                }
                if (!facingLeft) {
                    // The position is shifted by these fixed amounts before dest is sized to one
                    // 135x188 flying cell.
                    xPos -= 52;
                }
                yPos -= 76;
                this.sRectangle = new Rect(0, 0, 135, 188);
                this.iRectangle = new Rect(0, 0, 0, 0);
                this.dest = new Rect(xPos - assets.getBg().getOffsetX(), yPos - assets.getBg().getOffsetY(),
                        xPos - assets.getBg().getOffsetX() + 135, yPos - assets.getBg().getOffsetY() + 188);
                currentFrame = 0;
                this.tType = type;
                transFrames = 20;
                transRows = 4;
                transCols = 5;
                updateTransform();
                return;
            // Form values share their numbering with Enemy types. The ROBOSHOOT form uses 84x102
            // cells, 30 frames in five rows of six.
            case Enemy.ROBOSHOOT:
                this.idle = BitmapFactory.decodeResource(res, R.drawable.shadow_shooter_transform_v5_84x102);
                if (facingLeft) {
                    this.idle = flipSprite(idle);
                }
                this.sRectangle = new Rect(0, 0, 84, 102);
                this.iRectangle = new Rect(0, 0, 0, 0);
                this.dest = new Rect(xPos - assets.getBg().getOffsetX(), yPos - assets.getBg().getOffsetY(),
                        xPos - assets.getBg().getOffsetX() + 84, yPos - assets.getBg().getOffsetY() + 102);
                currentFrame = 0;
                this.tType = type;
                transFrames = 30;
                transRows = 5;
                transCols = 6;
                updateTransform();
                return;
        }
    }

    /**
     * Advances one cell per call across transCols columns, dropping a row every transCols frames.
     * At frame transFrames it sets assets.transFlag to tType once, and later frames do nothing.
     * For example, FLYING with 5 columns: frames 1-4 show columns 1-4 of row 0, frame 5 starts row
     * 1 and frame 20 signals the swap.
     */
    public void updateTransform(){
        currentFrame ++;
        if (currentFrame >= transFrames+1){
        } else if (currentFrame >= transFrames){
            Log.d(this.getClass().getName(), "Transform anim finished, initializing swap");
            assets.transFlag = tType;
        } else {
            if (currentFrame % transCols == 0) {
                sRectangle.left = 0;
                sRectangle.right = idle.getWidth() / transCols;
                sRectangle.top = sRectangle.bottom;
                sRectangle.bottom = sRectangle.top + idle.getHeight() / transRows;
            } else {
                sRectangle.left = sRectangle.right;
                sRectangle.right = sRectangle.left + idle.getWidth() / transCols;
            }
            // Mirror cell: sheet width minus one cell width minus the left edge.
            iRectangle.left = (idle.getWidth() - idle.getWidth() / transCols) - sRectangle.left;
            iRectangle.right = idle.getWidth() - sRectangle.left;
            iRectangle.top = sRectangle.top;
            iRectangle.bottom = sRectangle.bottom;

        }
    }
    public void setDirLeft(boolean l){
        facingLeft = l;
    }
    /**
     * World-space hitbox, newly allocated on each call and used for every overlap test with
     * statics and enemies.
     */
    public Rect getLoc(){
        return new Rect(xPos+HITBOX_LEFT, yPos+HITBOX_TOP, xPos+HITBOX_RIGHT, yPos+HITBOX_BOTTOM);
    }
	
    /**
     * Frees the four sheet bitmaps and clears the fields. The player must not be drawn, updated or
     * switched to another state afterwards, because those paths dereference these fields.
     */
    public void recycleSprites() {
        idle.recycle();
        idle = null;
        running.recycle();
        running = null;
        jumping.recycle();
        jumping = null;
        falling.recycle();
        falling = null;
    }
}
