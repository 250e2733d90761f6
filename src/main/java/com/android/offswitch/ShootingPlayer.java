/*
 * A player character that walks, falls under gravity, fires projectiles and dies on hazards, drawn
 * as a body sprite plus a separately rotated arm bitmap. Each step, updatePhysics reads the
 * inherited input flags, tests collisions and changes state through setState. update then advances
 * the frame for the current state and rebuilds the screen rectangles, and draw renders the body
 * and then the arm. sRectangle picks a frame in a right-facing sheet and iRectangle picks the same
 * frame in a horizontally flipped sheet; getSheet flips sheets lazily when facing changes. init
 * must run before update or draw, because it loads the bitmaps and creates the rectangles.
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

public class ShootingPlayer extends Player {

    /**
     * Size of one body frame; used to step through sheets, as the on-screen size and to find the
     * centre.
     */
    public final int SPRITE_HEIGHT = 88;
    public final int SPRITE_WIDTH = 72;

    public static final int PLAYER_SPEED = 100; // Pixels per second
    public final static double ACCEL_GRAVITY = 1000; // Pixels per second per second

    /**
     * State ids stored in currentAnim; setState changes them and both update and updatePhysics
     * switch on them.
     */
    public final static int ANIM_SHOOT_IDLE = 1;
    public final static int ANIM_SHOOT_RUNNING = 2;
    public final static int ANIM_SHOOT_FALLING = 3;
    public final static int ANIM_SHOOT_DYING = 4;

    /**
     * Hitbox edges as offsets from xPos/yPos, giving a 30 by 78 box; the left and right values are
     * also the x probes for wall, gap and floor tests.
     */
    private final int HITBOX_LEFT = 20;
    private final int HITBOX_RIGHT = 50;
    private final int HITBOX_TOP = 10;
    private final int HITBOX_BOTTOM = 88;

    /**
     * Arm angle in degrees, kept in 0..359; oldAngle is the angle already baked into the arm
     * bitmap.
     */
    public int targetAngle = 0;
    public int oldAngle = 0;
    /**
     * Facing at the previous physics step, compared with facingLeft to detect a turn.
     */
    private boolean wasLeft;
    /**
     * Screen destination of the arm bitmap; set empty during the white death flash so no arm
     * shows.
     */
    private Rect armRect;

    /**
     * Seeds wasLeft with the same facing so the first step sees no turn; bitmaps are not loaded
     * until init.
     */
    public ShootingPlayer(Assets assets, Resources res, int x, int y, boolean left) {
        super(assets, res, x, y);

        facingLeft = left;
        wasLeft = left;
        armRect = new Rect(0, 0, 0, 0);

        type = SHOOTING;
    }

    /**
     * The field named jumping holds the arm bitmap, and falling shares the idle sheet; dest is in
     * world coordinates here and becomes screen-relative on the first update.
     */
    public void init() {

        idle = BitmapFactory.decodeResource(res, R.drawable.shadow_robot_idle_v2_72x88);
        running = BitmapFactory.decodeResource(res, R.drawable.shadow_robot_walk_v2_72x88);
        falling = idle;
        jumping = BitmapFactory.decodeResource(res, R.drawable.shadow_robot_arm_21x12);

        sRectangle = new Rect(0, 0, SPRITE_WIDTH, SPRITE_HEIGHT);
        iRectangle = new Rect(0, 0, 0, 0);

        dest = new Rect(xPos, yPos, xPos + SPRITE_WIDTH, yPos + SPRITE_HEIGHT);

        currentAnim = ANIM_SHOOT_IDLE;
    }

    /**
     * While transforming only the transform frame advances, and dest keeps the position
     * beginTransform gave it.
     */
    public void update() {

        if (transforming) {
            updateTransform();
        } else {

            switch (currentAnim) {
                case ANIM_SHOOT_IDLE:
                    updateIdle();
                    break;

                case ANIM_SHOOT_RUNNING:
                    updateRun();
                    break;

                case ANIM_SHOOT_FALLING:
                    updateFall();
                    break;

                case ANIM_SHOOT_DYING:
                    updateDeath();
                    break;
            }

            // Frame 1 of dying is the full-screen white flash (idle is a screen-sized white bitmap
            // then), so dest covers the screen and the arm is hidden.
            if (currentFrame == 1 && currentAnim == ANIM_SHOOT_DYING) {
                dest = new Rect(0, 0, Offswitch.screenWidth, Offswitch.screenHeight);
                armRect = new Rect(0, 0, 0, 0);
            } else {
                // Subtracting the background scroll offset turns world coordinates into screen
                // coordinates.
                dest = new Rect(xPos - assets.getBg().getOffsetX(), yPos - assets.getBg().getOffsetY(), xPos - assets.getBg().getOffsetX() + SPRITE_WIDTH, yPos - assets.getBg().getOffsetY() + SPRITE_HEIGHT);
                int xOffset;
                // The arm sits 5 px from the sprite's left edge when facing left, otherwise 25 px,
                // and 33 px below the top.
                if (facingLeft) {
                    xOffset = 5;
                } else {
                    xOffset = 25;
                }
                armRect = new Rect(xPos - assets.getBg().getOffsetX() + xOffset, yPos - assets.getBg().getOffsetY() + 33, xPos - assets.getBg().getOffsetX() + jumping.getWidth() + xOffset, yPos - assets.getBg().getOffsetY() + jumping.getHeight() + 33);
            }

        }

    }

    /**
     * Order matters: arm rotation, transform check, facing and latch updates, static hazards,
     * per-state physics, fall-off-map test, enemy and bullet hits, then rectangles. A dying state
     * returns from the switch, skipping everything after it.
     */
    public void updatePhysics(double elapsed) {

        if (!transforming) {

            // A turn adds 180 degrees so the arm points the other way; e.g. 270 + 180 = 450 wraps
            // to 90.
            if (wasLeft != facingLeft) {
                wasLeft = facingLeft;
                targetAngle = targetAngle + 180;
                if (targetAngle >= 360)
                    targetAngle = targetAngle - 360;
            }

            // The arm bitmap already carries oldAngle, so only the difference is applied to it;
            // e.g. old 10 and target 11 rotates by 1 degree. Each rotation builds a new bitmap
            // from the previous one.
            if (oldAngle != targetAngle) {
                Matrix matrix = new Matrix();
                matrix.setTranslate(jumping.getWidth() / 2, 0);
                matrix.preRotate(Math.abs(oldAngle - targetAngle), jumping.getWidth() / 2, 0);
                jumping = Bitmap.createBitmap(jumping, 0, 0, jumping.getWidth(), jumping.getHeight(), matrix, true);
                oldAngle = targetAngle;
            }


            // B begins the transform and skips all other handling this step.
            if (bPressed) {

                beginTransform(-1);

            } else {

                if (leftPressed) {
                    facingLeft = true;
                } else if (rightPressed) {
                    facingLeft = false;
                }

                // aFlag latches after a shot and clears only once A is released, so holding A
                // fires one projectile.
                if (!aPressed && aFlag) {
                    aFlag = false;
                }

                if (!bPressed && bFlag) {
                    bFlag = false;
                }

                // Check for collisions with deadly statics
                Static[] statics = assets.getStatics();
                // Tested before the state switch, so a hit here makes the switch return at once.
                if (statics != null)
                    for (int i = 0; i < statics.length; i++) {
                        // Doors and gates kill on contact unless flipped.
                        if ((statics[i].type == Static.DOOR || statics[i].type == Static.GATE) && statics[i].flipped == false) {
                            if (Rect.intersects(getLoc(), statics[i].getLoc()) && currentAnim != ANIM_SHOOT_DYING) {
                                setState(ANIM_SHOOT_DYING);
                            }
                        }
                    }

                // Idle and running may fire; falling leaves its state only after updatePhysicsFall
                // set justLanded on an earlier step.
                switch (currentAnim) {
                    case ANIM_SHOOT_IDLE:
                        if (aPressed && aFlag == false) {
                            aFlag = true;
                            fireZeMissiles();
                        }

                        // Run physics runs in the same step as the state change, so movement
                        // starts without a one-step delay.
                        if (leftPressed || rightPressed) {
                            setState(ANIM_SHOOT_RUNNING);
                            updatePhysicsRun(elapsed);
                        } else {
                            updatePhysicsIdle(elapsed);
                        }
                        break;

                    case ANIM_SHOOT_RUNNING:
                        if (aPressed && aFlag == false) {
                            aFlag = true;
                            fireZeMissiles();
                        }

                        if (!leftPressed && !rightPressed) {
                            setState(ANIM_SHOOT_IDLE);
                            updatePhysicsIdle(elapsed);
                        } else {
                            updatePhysicsRun(elapsed);
                        }
                        break;

                    case ANIM_SHOOT_FALLING:
                        // The landing flag is consumed here to pick idle or running from the
                        // current left/right input.
                        if (justLanded == true) {

                            justLanded = false;

                            if (!leftPressed && !rightPressed) {
                                setState(ANIM_SHOOT_IDLE);
                                updatePhysicsIdle(elapsed);
                            } else {
                                setState(ANIM_SHOOT_RUNNING);
                                updatePhysicsRun(elapsed);
                            }
                        } else
                            updatePhysicsFall(elapsed);

                        break;

                    case ANIM_SHOOT_DYING:
                        return;

                }

                // Fall death
                if (yPos + SPRITE_HEIGHT + assets.getBg().tileSize > assets.getBg().getHeight())
                    setState(ANIM_SHOOT_DYING);

                // Enemies of type DEMO and enemies that are not on are ignored.
                if (!invincible) { // Check for enemy collision or hits if invincibility off
                    Enemy[] enemies = assets.getEnemies();
                    for (int i = 0; i < enemies.length; i++) {
                        if (currentAnim != ANIM_SHOOT_DYING) {
                            if (enemies[i].type != Enemy.DEMO && enemies[i].on) {
                                if (Rect.intersects(enemies[i].getLoc(), getLoc())) {
                                    setState(ANIM_SHOOT_DYING);
                                }
                            }
                        }
                    }

                    if (assets.checkHit()) // Are we shot?
                        setState(ANIM_SHOOT_DYING);

                    // Truncates the precise positions to whole pixels before rebuilding both
                    // screen rectangles from them.
                    xPos = (int) xPosPrecise;
                    yPos = (int) yPosPrecise;
                    dest = new Rect(xPos - assets.getBg().getOffsetX(), yPos - assets.getBg().getOffsetY(), xPos - assets.getBg().getOffsetX() + SPRITE_WIDTH, yPos - assets.getBg().getOffsetY() + SPRITE_HEIGHT);
                    int xOffset;
                    if (facingLeft) {
                        xOffset = 5;
                    } else {
                        xOffset = 25;
                    }
                    armRect = new Rect(xPos - assets.getBg().getOffsetX() + xOffset, yPos - assets.getBg().getOffsetY() + 33, xPos - assets.getBg().getOffsetX() + jumping.getWidth() + xOffset, yPos - assets.getBg().getOffsetY() + jumping.getHeight() + 33);
                }
            }
        }

    }

    /**
     * A left-facing body uses iRectangle because the sheet is mirrored, which moves every frame's
     * x position.
     */
    public void draw(Canvas canvas) {

        if (facingLeft) {
            canvas.drawBitmap(getSheet(), iRectangle, dest, null);
        } else {
            canvas.drawBitmap(getSheet(), sRectangle, dest, null);
        }

        if (currentAnim != ANIM_SHOOT_DYING)
            canvas.drawBitmap(jumping, null, armRect, null);

    }

    /**
     * Both rectangles select the top-left frame; the mirrored one reuses the same coordinates.
     */
    public void updateIdle() {
        sRectangle.top = 0;
        sRectangle.bottom = SPRITE_HEIGHT;
        sRectangle.left = 0;
        sRectangle.right = SPRITE_WIDTH;

        iRectangle = new Rect(sRectangle);
    }

    public void updatePhysicsIdle(double elapsed) {
    }

    /**
     * Frames run in rows of six: counts 1 to 5 step right, every multiple of 6 starts the next
     * row, and reaching 32 wraps to the first frame.
     */
    public void updateRun() {

        currentFrame++;

        if (currentFrame >= 32) {
            currentFrame = 0;
            sRectangle.top = 0;
            sRectangle.bottom = SPRITE_HEIGHT;
            sRectangle.left = 0;
            sRectangle.right = SPRITE_WIDTH;
        } else {
            if (currentFrame % 6 == 0) {
                sRectangle.left = 0;
                sRectangle.right = SPRITE_WIDTH;
                sRectangle.top = sRectangle.bottom;
                sRectangle.bottom = sRectangle.top + SPRITE_HEIGHT;
            } else {
                sRectangle.left = sRectangle.right;
                sRectangle.right = sRectangle.left + SPRITE_WIDTH;
            }
        }

        // In the flipped sheet a frame at left L sits at width - 72 - L; for a 432-pixel-wide
        // sheet, L = 72 maps to 288.
        iRectangle.left = running.getWidth() - SPRITE_WIDTH - sRectangle.left;
        iRectangle.right = running.getWidth() - sRectangle.left;
        iRectangle.top = sRectangle.top;
        iRectangle.bottom = sRectangle.bottom;
    }

    /**
     * Each run step turns the arm one degree, wrapping 359 back to 0.
     */
    public void updatePhysicsRun(double elapsed) {

        // Turn the arm while running
        targetAngle = targetAngle + 1;
        if (targetAngle >= 360) {
            targetAngle = 0;
        }

        // Check for collisions along the way
        boolean collide = false;
        if (facingLeft == false) {
            // Scans from the hitbox edge to where it will be after this step, in half-tile steps,
            // one tile above the feet. With elapsed 0.05 s the move is 5 px; with a 32-pixel tile
            // only xPos + 50 is tested.
            for (int i = (int) xPosPrecise + HITBOX_RIGHT; i <= (int) (xPosPrecise + HITBOX_RIGHT + PLAYER_SPEED * elapsed); i += assets.getBg().tileSize / 2) {
                if (assets.getBg().checkCollisionX(i, yPos + SPRITE_HEIGHT - assets.getBg().tileSize))
                    collide = true;
                if (assets.getBg().checkDeath(i, yPos + SPRITE_HEIGHT - assets.getBg().tileSize))
                    setState(ANIM_SHOOT_DYING);
            }
        } else {
            for (int i = (int) xPosPrecise + HITBOX_LEFT; i >= (int) (xPosPrecise + HITBOX_LEFT - PLAYER_SPEED * elapsed); i -= assets.getBg().tileSize / 2) {
                if (assets.getBg().checkCollisionX((int) (xPosPrecise + HITBOX_LEFT - PLAYER_SPEED * elapsed), yPos + SPRITE_HEIGHT - assets.getBg().tileSize))
                    collide = true;
                if (assets.getBg().checkDeath((int) (xPosPrecise + HITBOX_LEFT - PLAYER_SPEED * elapsed), yPos + SPRITE_HEIGHT - assets.getBg().tileSize))
                    setState(ANIM_SHOOT_DYING);
            }
        }

        // Any wall hit in the scan zeroes horizontal speed for this step; otherwise the player
        // moves at full speed in the facing direction.
        if (collide == true) {
            xSpeed = 0;
        } else if (facingLeft) {
            xSpeed = -PLAYER_SPEED;
        } else {
            xSpeed = PLAYER_SPEED;
        }

        xPosPrecise = xPosPrecise + xSpeed * elapsed;
        xPos = (int) xPosPrecise;

        // Falling starts only when both hitbox edges are over a gap; likewise death here needs
        // both edges on a deadly tile.
        if (assets.getBg().checkGap(xPos + HITBOX_LEFT, yPos + SPRITE_HEIGHT) && assets.getBg().checkGap(xPos + HITBOX_RIGHT, yPos + SPRITE_HEIGHT)) {
            setState(ANIM_SHOOT_FALLING);
        }

        if (assets.getBg().checkDeath(xPos + HITBOX_LEFT, yPos + SPRITE_HEIGHT) && assets.getBg().checkDeath(xPos + HITBOX_RIGHT, yPos + SPRITE_HEIGHT)) {
            setState(ANIM_SHOOT_DYING);
        }

        // A run that just turned into a fall shows the idle frame; otherwise dest follows the new
        // x.
        if (currentAnim == ANIM_SHOOT_FALLING) {

            updateFall();

        } else {

            dest = new Rect(xPos - assets.getBg().getOffsetX(), yPos - assets.getBg().getOffsetY(), xPos - assets.getBg().getOffsetX() + SPRITE_WIDTH, yPos - assets.getBg().getOffsetY() + SPRITE_HEIGHT);

        }
    }

    /**
     * Falling reuses the single idle frame.
     */
    public void updateFall() {
        updateIdle();
    }

    /**
     * Scans downward one pixel at a time from yPos to the predicted y, stopping at the first floor
     * under either probe. Probes are inset one tile from each hitbox edge; with a 32-pixel tile
     * they are xPos + 52 and xPos + 18.
     */
    public void updatePhysicsFall(double elapsed) {

        boolean collided = false;
        int newY = (int) (yPosPrecise + ySpeedPrecise * elapsed);

        // Scan downward pixel by pixel until a floor is found under either side of the hitbox
        int j = yPos;
        while (!collided && j < newY) {
            if (!assets.getBg().checkFloor(xPos + HITBOX_LEFT + assets.getBg().tileSize, j + SPRITE_HEIGHT)
                    && !assets.getBg().checkFloor(xPos + HITBOX_RIGHT - assets.getBg().tileSize, j + SPRITE_HEIGHT)) {
                j++;
                continue;
            }
            // Landing on a deadly floor kills the player; the landing itself still completes
            // below.
            collided = true;
            if (assets.getBg().checkDeath(xPos + HITBOX_LEFT + assets.getBg().tileSize, j + SPRITE_HEIGHT)
                    || assets.getBg().checkDeath(xPos + HITBOX_RIGHT - assets.getBg().tileSize, j + SPRITE_HEIGHT)) {
                setState(ANIM_SHOOT_DYING);
            }
        }

        newY = j;
        // A landing snaps y to the floor row, stops vertical speed and sets justLanded for the
        // next step.
        if (collided) {

            ySpeedPrecise = 0;

            justLanded = true;
            jumpStarted = false;
            yPos = newY;
            yPosPrecise = yPos;

        } else {

            // Position uses the speed from before gravity is added; e.g. speed 200 with elapsed
            // 0.05 moves 10 px and leaves speed at 250.
            yPosPrecise = yPosPrecise + ySpeedPrecise * elapsed;
            yPos = (int) yPosPrecise;
            ySpeedPrecise = ySpeedPrecise + ACCEL_GRAVITY * elapsed;

            // Check for collisions along the way during fall
            boolean collide = false;
            // Wall and hazard probes here sit at foot level, and their direction follows
            // facingLeft, which updatePhysics has already set from this step's input.
            if (facingLeft == false) {
                for (int i = (int) xPosPrecise + HITBOX_RIGHT; i <= (int) (xPosPrecise + HITBOX_RIGHT + PLAYER_SPEED * elapsed); i += assets.getBg().tileSize / 2) {
                    if (assets.getBg().checkCollisionX(i, yPos + SPRITE_HEIGHT))
                        collide = true;
                    if (assets.getBg().checkDeath(i, yPos + SPRITE_HEIGHT))
                        setState(ANIM_SHOOT_DYING);
                }
            } else {
                for (int i = (int) xPosPrecise + HITBOX_LEFT; i >= (int) (xPosPrecise + HITBOX_LEFT - PLAYER_SPEED * elapsed); i -= assets.getBg().tileSize / 2) {
                    if (assets.getBg().checkCollisionX((int) (xPosPrecise + HITBOX_LEFT - PLAYER_SPEED * elapsed), yPos + SPRITE_HEIGHT))
                        collide = true;
                    if (assets.getBg().checkDeath((int) (xPosPrecise + HITBOX_LEFT - PLAYER_SPEED * elapsed), yPos + SPRITE_HEIGHT))
                        setState(ANIM_SHOOT_DYING);
                }
            }

            // Air control: horizontal speed is zero unless a direction is held and no wall was
            // found.
            xSpeed = 0;
            if (leftPressed && !collide) {
                xSpeed = -PLAYER_SPEED;
            } else if (rightPressed && !collide) {
                xSpeed = PLAYER_SPEED;
            }

            xPosPrecise = xPosPrecise + xSpeed * elapsed;
            xPos = (int) xPosPrecise;
        }

    }

    /**
     * Frame 0 shows the white flash and moves to 1; the next call resets to the first death frame
     * and jumps to 3. Frames run in rows of five, and from 25 on the view's restart flag is set on
     * every call.
     */
    public void updateDeath() {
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
            if (currentFrame >= 25) {
                OffswitchView.restartFlag = true;
            } else {
                if (currentFrame % 5 == 0) {
                    sRectangle.left = 0;
                    sRectangle.right = SPRITE_WIDTH;
                    sRectangle.top = sRectangle.bottom;
                    sRectangle.bottom = sRectangle.top + SPRITE_HEIGHT;
                } else {
                    sRectangle.left = sRectangle.right;
                    sRectangle.right = sRectangle.left + SPRITE_WIDTH;
                }
            }

            // 360 is five 72-pixel frames and 288 is 360 - 72, so these mirror the frame across a
            // five-frame-wide flipped sheet.
            iRectangle.left = 288 - sRectangle.left;
            iRectangle.right = 360 - sRectangle.left;
            iRectangle.top = sRectangle.top;
            iRectangle.bottom = sRectangle.bottom;
        }
    }

    /**
     * Centre of the sprite box in world coordinates, returned as {x, y}.
     */
    public int[] getCenter() {
        int xCent = xPos + SPRITE_WIDTH / 2;
        int yCent = yPos + SPRITE_HEIGHT / 2;

        int[] coords = {xCent, yCent};
        return coords;
    }

    public int getState() {
        return currentAnim;
    }

    public void setSpeedX(int xSpeedN) {
        xSpeed = xSpeedN;
    }

    /**
     * A sheet is mirrored only when its orientation flag disagrees with facingLeft, and the flag
     * is toggled so it flips once per turn. During a transform idle holds the transform sheet, and
     * during the dying flash it holds the white bitmap.
     */
    private Bitmap getSheet() {

        Bitmap sheet = null;

        if (transforming) {
            sheet = idle;
        } else {
            switch (currentAnim) {
                case ANIM_SHOOT_IDLE:
                    if (idleRight == facingLeft) {
                        idle = flipSprite(idle);
                        idleRight = !idleRight;
                    }

                    sheet = idle;
                    break;

                case ANIM_SHOOT_RUNNING:
                    if (runRight == facingLeft) {
                        running = flipSprite(running);
                        runRight = !runRight;
                    }

                    sheet = running;
                    break;

                case ANIM_SHOOT_FALLING:
                    if (idleRight == facingLeft) {
                        idle = flipSprite(idle);
                        idleRight = !idleRight;
                    }

                    sheet = idle;
                    break;

                case ANIM_SHOOT_DYING:

                    if (currentFrame == 1) {
                        sheet = idle;
                    } else {
                        if (runRight == facingLeft) {
                            running = flipSprite(running);
                            runRight = !runRight;
                        }

                        sheet = running;
                    }

                    break;
            }
        }

        return sheet;
    }

    /**
     * Mirrors horizontally into a new bitmap without filtering.
     */
    @Override
    public Bitmap flipSprite(Bitmap anim) {

        Matrix mirrorMatrix = new Matrix();
        mirrorMatrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(anim, 0, 0, anim.getWidth(), anim.getHeight(), mirrorMatrix, false);
    }

    /**
     * Entering dying vibrates for 150 ms, replaces idle with a white screen-sized bitmap and
     * running with the death sheet. The death sheet is oriented to the current facing, with
     * runRight set to match so getSheet does not flip it again. Every state change restarts at
     * frame 0 on the first frame.
     */
    public void setState(int state) {

        if (state == ANIM_SHOOT_DYING) {
            Offswitch.vibrator.vibrate(150);

            // Generate death bitmaps here
            idle.recycle();
            idle = Bitmap.createBitmap(Offswitch.screenWidth, Offswitch.screenHeight, Bitmap.Config.ARGB_8888);
            idle.eraseColor(Color.WHITE);

            running.recycle();
            running = BitmapFactory.decodeResource(assets.res, R.drawable.shadow_robot_death_v1_72x88);

            if (facingLeft) {
                running = flipSprite(running);
                runRight = false;
            } else {
                runRight = true;
            }
        }

        currentAnim = state;
        currentFrame = 0;
        sRectangle.top = 0;
        sRectangle.bottom = SPRITE_HEIGHT;
        sRectangle.left = 0;
        sRectangle.right = SPRITE_WIDTH;

        // getSheet may flip a sheet here as a side effect, so the width read matches the sheet
        // that will be drawn.
        iRectangle.left = getSheet().getWidth() - SPRITE_WIDTH - sRectangle.left;
        iRectangle.right = getSheet().getWidth() - sRectangle.left;
        iRectangle.top = sRectangle.top;
        iRectangle.bottom = sRectangle.bottom;

        dest = new Rect(xPos - assets.getBg().getOffsetX(), yPos - assets.getBg().getOffsetY(), xPos - assets.getBg().getOffsetX() + SPRITE_WIDTH, yPos - assets.getBg().getOffsetY() + SPRITE_HEIGHT);

    }

    /**
     * Loads the transform sheet into idle as a grid of 4 columns by 3 rows, raises the sprite 15
     * px and sizes dest to 150 by 135. A second call while already transforming does nothing.
     */
    public void beginTransform(int t) { // Starts the transform animation
        Log.d(getClass().getName(), "Setting up transform");

        if (!transforming) {
            transforming = true;

            idle = BitmapFactory.decodeResource(res, R.drawable.shadow__transform_out_fly_v1_150x135);

            if (facingLeft) {
                idle = flipSprite(idle);
            }

            yPos = yPos - 15;
            sRectangle.left = 0;
            sRectangle.right = idle.getWidth() / 4;
            sRectangle.top = 0;
            sRectangle.bottom = idle.getHeight() / 3;

            iRectangle.left = idle.getWidth() - idle.getWidth() / 4 - sRectangle.left;
            iRectangle.right = idle.getWidth() - sRectangle.left;
            iRectangle.top = sRectangle.top;
            iRectangle.bottom = sRectangle.bottom;

            dest = new Rect(xPos - assets.getBg().getOffsetX(), yPos - assets.getBg().getOffsetY(), xPos - assets.getBg().getOffsetX() + 150, yPos - assets.getBg().getOffsetY() + 135);

            currentFrame = 0;
        }
    }

    /**
     * Four frames per row: counts 1 to 3 step right and multiples of 4 start a new row. At 10,
     * assets.transFlag is set to -1, and later counts change nothing.
     */
    public void updateTransform() {
        currentFrame++;

        if (currentFrame < 11) {
            if (currentFrame >= 10) {// Animation is over, initiate state swap
                Log.d(getClass().getName(), "Transform anim finished, initializing swap");
                assets.transFlag = -1;
            } else {

                if (currentFrame % 4 == 0) {
                    sRectangle.left = 0;
                    sRectangle.right = idle.getWidth() / 4;
                    sRectangle.top = sRectangle.bottom;
                    sRectangle.bottom = sRectangle.top + idle.getHeight() / 3;
                } else {
                    sRectangle.left = sRectangle.right;
                    sRectangle.right = sRectangle.left + idle.getWidth() / 4;
                }

                iRectangle.left = idle.getWidth() - idle.getWidth() / 4 - sRectangle.left;
                iRectangle.right = idle.getWidth() - sRectangle.left;
                iRectangle.top = sRectangle.top;
                iRectangle.bottom = sRectangle.bottom;
            }
        }

    }

    /**
     * The shot starts 45 px below the sprite top and 10 px inside the facing edge, aimed
     * horizontally at that edge; the arm angle is only logged, and the new Projectile is not kept
     * here.
     */
    public void fireZeMissiles() {
        Log.d(getClass().getName(), "Firing bullet. Target angle is " + targetAngle);

        int x;
        int y = yPos + 45;
        int xDest;

        if (facingLeft) {
            x = xPos + 10;
            xDest = xPos;
        } else {
            x = xPos + SPRITE_WIDTH - 10;
            xDest = xPos + SPRITE_WIDTH;
        }

        new Projectile(assets, x, y, xDest, y, true);
    }

    /**
     * Hitbox in world coordinates, used for enemy and static collisions.
     */
    @Override
    public Rect getLoc() {
        return new Rect(xPos + HITBOX_LEFT, yPos + HITBOX_TOP, xPos + HITBOX_RIGHT, yPos + HITBOX_BOTTOM);
    }

    /**
     * idle and running are null afterwards, so the body cannot be drawn until init reloads them;
     * the arm bitmap is left as is.
     */
    public void recycleSprites() {
        idle.recycle();
        idle = null;
        running.recycle();
        running = null;
    }
}
