package com.android.offswitch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.sybebex.offswitch.R;

import java.util.HashMap;

/** 
 * View that draws, takes touches, etc. for the offswitch game.  
 * The thread argued into this class handles the game loop and 
 * animation. 
 */  
class OffswitchView extends SurfaceView implements SurfaceHolder.Callback {  
  
	// Thread and related
    /** The thread that actually draws the animation */  
    private OffswitchThread thread;   
    
    /** Current level */  
    public int level;  
    
    /** Handle to show text */
    private TextView mStatusText;	 
    /** Handle to the surface manager object we interact with */
    private SurfaceHolder mSurfaceHolder; 
    /** Used to call back to the TextView for output */
    private Handler mHandler;
    /** Used to get at resources */
    private Context mContext;
	private Resources res;
	/** Assets */
    public Assets mAssets;
    public Levels mLevels;
    /** Stuff for multitouch */
    private HashMap<Integer, Integer> mPointers;
    /** Current height of the surface/canvas. */  
    private int mCanvasHeight = 1;  
    /** Current width of the surface/canvas. */  
    private int mCanvasWidth = 1;  
    /** The state of the game. One of READY, RUNNING, PAUSE, LOSE, or WIN */  
    public static final int STATE_LOSE = 1;
    public static final int STATE_PAUSE = 2;  
    public static final int STATE_READY = 3;  
    public static final int STATE_RUNNING = 4;  
    public static final int STATE_WIN = 5;   
    /** Whether or not we're running (for drawing) */
    private volatile boolean mRun = false;  
    /** The state of the game. One of READY, RUNNING, PAUSE, LOSE, or WIN */  
    private volatile int mMode;  
    /** The time in millis of the last physics propagation */  
    private long mLastTime;  
    /** Last update time */
    private long mLastUpdate;
    public static boolean restartFlag = false;
    public static boolean winFlag = false;
    public static boolean updateFlag = false;
    
    /**
     * Kept only for callers that need the live loop thread; the view swaps this reference in
     * restoreThread and surfaceCreated.
     */
    public OffswitchThread getThread() {
    	return thread;
    }
    
    public void destroyThread() {
    	// Clears mRun, so run() leaves its loop after the frame it is on; the thread is not joined
    	// here.
    	thread.setRunning(false);
    }
    
    public void restoreThread() {
    	// A Java Thread can be started only once, so a new instance is needed before the loop can
    	// run again.
    	thread = new OffswitchView.OffswitchThread(getHolder(),mContext,mHandler);
    }

    /** The game loop thread */  
    class OffswitchThread extends Thread {  
        
        /**
         * The constructor writes the outer view's fields, so every new thread rebinds the view to
         * these handles. Assets load only when none exist, so a replacement thread keeps the
         * current level.
         */
        public OffswitchThread(SurfaceHolder surfaceHolder, Context context,  
                Handler handler) {
            // get handles to some important objects                
            mContext = context;
            mHandler = handler;
            mSurfaceHolder = surfaceHolder;
            res = context.getResources();
            mLevels = new Levels(res);
            // load initial level
            if (mAssets == null) {
            	Log.d(getClass().getName(),"No assets found, initializing");
            	updateLevel();
            }
            mLastTime = System.currentTimeMillis();
            mLastUpdate = mLastTime;
        }
        
        public void updateLevel() {
            Log.d(getClass().getName(),"Recycling old level");
        	// While this flag is set, run() skips locking and drawing, so the loop does not draw
        	// assets that are being recycled.
        	updateFlag = true;
        	if (mAssets != null)
        		mAssets.recycleAll();
        	Log.d(getClass().getName(),"Loading new level");
        	// Loads whatever level holds now; callers change level before calling.
        	mAssets = mLevels.fetchAssets(level);
        	updateFlag = false;
        	Log.d(getClass().getName(),"Level loaded");
        }
  
        @Override  
        public void run() {  
            while (mRun) {  
            	// spin while the game is paused
            	while (mRun && mMode == STATE_PAUSE){}
            	
            	if (!updateFlag) {
	                Canvas c = null;
	                try {
	                    c = mSurfaceHolder.lockCanvas(null);
	                    // Holding the holder lock across update and draw keeps setState, key
	                    // handling and size changes from landing in the middle of a frame.
	                    synchronized (mSurfaceHolder) {
	                        updatePhysics();  
	                        doDraw(c);
	                    }
	                } finally {
	                    // do this in a finally so that if an exception is thrown  
	                    // during the above, we don't leave the Surface in an  
	                    // inconsistent state  
	                    if (c != null) {
	                    	// While the background fades, a black overlay with alpha fadecount is
	                    	// drawn, growing by 3 per frame. From 0 it reaches 255 after 85
	                    	// frames, which raises winFlag.
	                    	if (mAssets != null && mAssets.getBg() != null && mAssets.getBg().fading)
	                		{
	                			c.drawARGB(mAssets.getBg().fadecount, 0, 0, 0);
	                			mAssets.getBg().fadecount+=3;
	                			if (mAssets.getBg().fadecount >= 255)
	                				winFlag = true;
	                		}
	                        mSurfaceHolder.unlockCanvasAndPost(c);  
	                    }
	                }
					
					// restart and win are handled here so that the thread can catch up
	                if (restartFlag) {
	                	restartFlag = false;
	                	doStart();
	                }
	                
	                if (winFlag) {
	                	winFlag = false;
	                	Levels.checkpoint = null;
	                	
	                    // mark this level as completed
	                	if (!Offswitch.prefs.contains(String.valueOf(level))) {
	                		SharedPreferences.Editor editor = Offswitch.prefs.edit();
	                		editor.putBoolean(String.valueOf(level),true);
	                		editor.commit();
	                	}
	                	
	                	// Advanced before doStart, which wraps any value above 7 back to 0.
	                	level++;
	                	doStart();
	                }
                }
            }
            Log.w(getClass().getName(),"Thread exited");
        }  
        
        /** 
         * Loads the current level and sets the matching game state. 
         */  
        public void doStart() {  
        	Log.w(getClass().getName(),"Starting level "+level+": game state = "+mMode);
            synchronized (mSurfaceHolder) {
            	// Levels run from 0 to 7: 0 is the ready screen, 7 shows the win state, and
            	// anything higher wraps to 0. Winning level 7 gives 8, which becomes 0.
            	if (level > Levels.LAST_LEVEL) {
            		level = 0;
            	}
            	// Runs under the holder lock, so the loop cannot start a frame while assets are
            	// swapped.
            	updateLevel();
                // Resetting both timestamps stops the first frame of the new level from treating
                // load time as elapsed time.
                mLastTime = System.currentTimeMillis();
                mLastUpdate = mLastTime;
                if (level == 0) {
	                setState(STATE_READY);
                }
                else if (level == Levels.LAST_LEVEL)
                	setState(STATE_WIN);
                else
                	setState(STATE_RUNNING);
            }  
        }  
        
        /** 
         * Pauses the physics update & animation. 
         */  
        public void pause() {  
            synchronized (mSurfaceHolder) {  
                // Only a running game can be paused; the ready, win and lose states are kept.
                if (mMode == STATE_RUNNING) setState(STATE_PAUSE);  
            }  
        }  
        
        public int getCurrentState() {
        	return mMode;
        }
        
        /** 
         * Used to signal the thread whether it should be running or not. 
         */  
        public void setRunning(boolean b) {
        	mRun = b;
        }
        
        /** 
         * Sets the game mode without a message. 
         */  
        public void setState(int mode) {
            synchronized (mSurfaceHolder) {
            	setState(mode, null);
            }
        }
        
        /** 
         * Sets the game mode and shows the matching status text, 
         * prefixed by the message if one is given. 
         */  
        public void setState(int mode, CharSequence message) {
            synchronized (mSurfaceHolder) {
            	mMode = mode;
            	// Messages carry "text" and "viz", and viz goes straight to View.setVisibility.
            	// Running hides the status text; every other state shows it.
            	if (mMode == STATE_RUNNING) {
            		Message msg = mHandler.obtainMessage();
            		Bundle b = new Bundle();
            		b.putString("text", "");
            		b.putInt("viz", View.INVISIBLE);
            		msg.setData(b);
            		mHandler.sendMessage(msg);
            	}
            	else {
            		Resources res = mContext.getResources();
            		CharSequence str = "";
            		// Ready, and any state not listed, shows an empty string.
            		if (mMode == STATE_READY)
            			str = "";
            		else if (mMode == STATE_PAUSE)
            			str = res.getText(R.string.mode_pause);
            		else if (mMode == STATE_LOSE)
            			str = res.getText(R.string.mode_lose);
            		else if (mMode == STATE_WIN)
            			str = res.getString(R.string.mode_win);
            		
            		if (message != null) {
            			// A given message goes on its own line above the state text.
            			str = message + "\n" + str;
            		}
            		
            		Message msg = mHandler.obtainMessage();
            		Bundle b = new Bundle();
            		b.putString("text", str.toString());
            		b.putInt("viz", View.VISIBLE);
            		msg.setData(b);
            		mHandler.sendMessage(msg);
            	}
            }
        }
        
        /** 
         * Callback invoked when the surface dimensions change. 
         */  
        public void setSurfaceSize(int width, int height) {
            synchronized (mSurfaceHolder) {
            	mCanvasWidth = width;
            	mCanvasHeight = height;
            }
        }
  
        /** 
         * Resumes from a pause. 
         */  
        public void unpause() {  
        	// buffer out time since paused (prevent jumping)
            synchronized (mSurfaceHolder) {  
            	// Setting mLastTime 100 ms ahead makes updatePhysics return early until then. The
            	// first resumed step is then measured from that point, not from when the pause
            	// began.
            	mLastTime = System.currentTimeMillis() + 100;
            }  
            // Only a paused game resumes; this check runs outside the lock.
            if (mMode == STATE_PAUSE) setState(STATE_RUNNING);
        }  
  
        /** 
         * Presses the given button while the game is running. 
         */  
        boolean doKeyDown(int button) {
        	boolean handled = false;
            synchronized (mSurfaceHolder) {
                	// Buttons 0 to 3 set left, right, a and b on the player and on the on-screen
                	// button graphic. Presses count only while running with a player, and mAssets
                	// must already be loaded.
                	if (mMode == STATE_RUNNING && mAssets.getPlayer() != null) {
                		switch (button) {
	                		case Button.BUTTON_LEFT: mAssets.getPlayer().leftPressed = true;
	                		mAssets.getButton().changeButton(Button.BUTTON_LEFT, true);
	                			handled = true;
	                			break;
	                		case Button.BUTTON_RIGHT: mAssets.getPlayer().rightPressed = true;
	                		mAssets.getButton().changeButton(Button.BUTTON_RIGHT, true);
	                			handled = true;
	                			break;
	                		case Button.BUTTON_A: mAssets.getPlayer().aPressed = true;
	                		mAssets.getButton().changeButton(Button.BUTTON_A, true);
	                			handled = true;
	                			break;
	                		case Button.BUTTON_B: mAssets.getPlayer().bPressed = true;
	                		mAssets.getButton().changeButton(Button.BUTTON_B, true);
	                			handled = true;
	                			break;
	                		// An unknown button returns false at once.
	                		default : return false;
                		}
                	}
            }
            return handled;
        }  
  
        /** 
         * Releases the given button while the game is running. 
         */  
        boolean doKeyUp(int button) {
        	boolean handled = false;
            synchronized (mSurfaceHolder) {
        		// Releases follow the same mapping. A release outside the running state leaves the
        		// pressed flags unchanged.
        		if (mMode == STATE_RUNNING && mAssets.getPlayer() != null) {
            		switch (button) {
                		case Button.BUTTON_LEFT: mAssets.getPlayer().leftPressed = false;
                		mAssets.getButton().changeButton(Button.BUTTON_LEFT, false);
                			handled = true;
                			break;
                		case Button.BUTTON_RIGHT: mAssets.getPlayer().rightPressed = false;
                		mAssets.getButton().changeButton(Button.BUTTON_RIGHT, false);
			                handled = true;
                			break;
                		case Button.BUTTON_A: mAssets.getPlayer().aPressed = false;
                		mAssets.getButton().changeButton(Button.BUTTON_A, false);
                			handled = true;
                			break;
                		case Button.BUTTON_B: mAssets.getPlayer().bPressed = false;
                		mAssets.getButton().changeButton(Button.BUTTON_B, false);
			                handled = true;
                			break;
                		default : break;
            		}
        		}
            }
            return handled;
        }  
        
        /** 
         * Draws the Offswitch pictures, backgrounds, and player  
         */  
        private void doDraw(Canvas canvas) {  
            mAssets.draw(canvas);
        }  
  
        /** 
         * Updates the assets based on the passage of realtime. 
         * Called before drawing. 
         */  
        private void updatePhysics() {  
            long now = System.currentTimeMillis();
  
            // Do nothing if mLastTime is in the future.  
            // This allows unpausing to delay the physics by 100ms.  
            if (mLastTime > now) return;  
  
            // Elapsed time in seconds; a 33 ms gap gives 0.033.
            double elapsed = (now - mLastTime) / 1000.0;

            // Update the assets at a fixed rate
            if ((now - mLastUpdate) > 41L) {
            	mAssets.update();
            	mLastUpdate = now;
            }
            mAssets.updatePhysics(elapsed);
            // Update the time  
            mLastTime = now;  
        }  
    }
  
 
    public OffswitchView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
          
        // register our interest in hearing about changes to our surface  
        SurfaceHolder holder = getHolder();  
        // Registers this view so surfaceCreated starts the loop and surfaceDestroyed stops it.
        holder.addCallback(this);  

        // create thread only; it's started in surfaceCreated()  
        thread = new OffswitchThread(holder, context, new Handler() {  
            @Override  
            public void handleMessage(Message m) {  
                mStatusText.setVisibility(m.getData().getInt("viz"));  
                mStatusText.setText(m.getData().getString("text"));  
            }  
        });  
  
        setFocusable(true); // make sure we get key events  
        // Maps a pointer id to the button index 0 to 3 it holds. Each button is held by at most
        // one finger, and lifting that finger releases it.
        mPointers = new HashMap<Integer, Integer>();
    }  
  
    /**
     * Handle multiple pointers, but currently just the ones we need.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	int actionCode = ev.getActionMasked();
    	
    	switch (actionCode) {
    	case MotionEvent.ACTION_POINTER_DOWN :
    	case MotionEvent.ACTION_DOWN : {
    		// advance the cutscene if one is showing
	        if (mAssets.getCutscene() != null) {
	        	// load next level if all slides have been seen
	        	if (mAssets.getCutscene().current+1 >= mAssets.getCutscene().slides.length) {
	        		level++;
	        		thread.doStart();
	        	}
	        	else 
	        		mAssets.getCutscene().updateFlag = true;
	        }
	        else {
	        	// cheat mode
				if (ev.getPointerCount() == 4) mAssets.getPlayer().invincible = !mAssets.getPlayer().invincible;
	        	// From a pause, a touch only resumes; the break leaves the switch, so that touch
	        	// presses no button.
	        	if (thread.getCurrentState() == OffswitchView.STATE_PAUSE) {
	        		thread.unpause();
	        		break;
	        	}
	        	else if (thread.getCurrentState() == OffswitchView.STATE_WIN) {
	        		// After a win, play restarts at level 0. From the ready screen at level 0, any
	        		// tap starts level 1.
	        		level = 0;
        			Levels.checkpoint = null;
	        		thread.doStart();
	        	}
	        	else if (thread.getCurrentState() != OffswitchView.STATE_RUNNING && level == 0) {
	        		level++;
        			Levels.checkpoint = null;
	        		thread.doStart();
	        	}
	        	// Only the pointer that caused this event, found by its action index, is tested
	        	// against the buttons.
	        	for (int index = 0; index < ev.getPointerCount(); index++) {
	    			if (ev.getActionIndex() == index) {
	    				// The hit areas are 95 px strips in the bottom 100 px: button 0 spans x 10
	    				// to 105, button 1 spans 105 to 200, button 2 spans width-105 to width-10,
	    				// and button 3 spans width-200 to width-105. With width 800, button 2
	    				// covers 695 to 790.
	    				if (ev.getX(index) > 10 && ev.getX(index) < 105 && ev.getY(index) > Offswitch.screenHeight-100 && ev.getY(index) < Offswitch.screenHeight && !mPointers.containsValue(Button.BUTTON_LEFT)) {
	    					mPointers.put(ev.getPointerId(index), Button.BUTTON_LEFT);
	    					onKeyDown(Button.BUTTON_LEFT);
	    				}
	    				else if (ev.getX(index) >= 105 && ev.getX(index) < 200 &&ev.getY(index) > Offswitch.screenHeight-100 && ev.getY(index) < Offswitch.screenHeight && !mPointers.containsValue(Button.BUTTON_RIGHT)) {
	    					mPointers.put(ev.getPointerId(index), Button.BUTTON_RIGHT);
	    					onKeyDown(Button.BUTTON_RIGHT);
	    				} 	    					
	    				else if (ev.getX(index) > Offswitch.screenWidth-105 && ev.getX(index) < Offswitch.screenWidth-10 && ev.getY(index) > Offswitch.screenHeight-100 && ev.getY(index) < Offswitch.screenHeight && !mPointers.containsValue(Button.BUTTON_A)) {
	    					mPointers.put(ev.getPointerId(index), Button.BUTTON_A);
	    					onKeyDown(Button.BUTTON_A);
	    				}
	    				else if (ev.getX(index) > Offswitch.screenWidth-200 && ev.getX(index) <= Offswitch.screenWidth-105 && ev.getY(index) > Offswitch.screenHeight-100 && ev.getY(index) < Offswitch.screenHeight && !mPointers.containsValue(Button.BUTTON_B)) {
	    					mPointers.put(ev.getPointerId(index), Button.BUTTON_B);
	    					onKeyDown(Button.BUTTON_B);
	    				}
	    				// no button touched, so assume they are trying to look around in flying mode
	    				else if (mAssets.getPlayer().type == Player.SHOOTING) {
	       					double slope = Math.atan((((ShootingPlayer)mAssets.getPlayer()).yPos+50.0)/(((ShootingPlayer)mAssets.getPlayer()).xPos+50)) - 
	    							Math.atan((ev.getY(index)/ev.getX(index)));
	   						((ShootingPlayer)mAssets.getPlayer()).targetAngle = (int) slope;
	    				}
	    			}
	    		}
	        }
    	} break;
    	case MotionEvent.ACTION_POINTER_UP:
    	case MotionEvent.ACTION_UP: {
			// Only the lifting finger is released, and only if it held a button. Its key-up is
			// sent before the mapping is removed.
			for (int index = 0; index < ev.getPointerCount(); index++) {
				if (ev.getActionIndex() == index && mPointers.containsKey(ev.getPointerId(index))) {
					onKeyUp(mPointers.get(ev.getPointerId(index)));
					mPointers.remove(ev.getPointerId(index));
				}
			}
		} break;
    	case MotionEvent.ACTION_MOVE: {
    		for (int index = 0; index < ev.getPointerCount(); index++) {
    			if (mPointers.containsKey(ev.getPointerId(index))) {
					// Sliding a finger between left and right swaps the held button without
					// lifting: the old key goes up, the mapping changes, then the new key goes
					// down. Buttons 2 and 3 never swap this way.
					if (mPointers.get(ev.getPointerId(index)) == Button.BUTTON_LEFT && ev.getX(index) >= 105 && ev.getX(index) < 200 && ev.getY(index) > Offswitch.screenHeight-100 && ev.getY(index) < Offswitch.screenHeight && !mPointers.containsValue(Button.BUTTON_RIGHT)) {
						onKeyUp(Button.BUTTON_LEFT);
						mPointers.remove(ev.getPointerId(index));
						mPointers.put(ev.getPointerId(index),Button.BUTTON_RIGHT);
						onKeyDown(Button.BUTTON_RIGHT);
					}
					else if (mPointers.get(ev.getPointerId(index)) == Button.BUTTON_RIGHT && ev.getX(index) > 10 && ev.getX(index) < 105 && ev.getY(index) > Offswitch.screenHeight-100 && ev.getY(index) < Offswitch.screenHeight && !mPointers.containsValue(Button.BUTTON_LEFT)) {
						onKeyUp(Button.BUTTON_RIGHT);
						mPointers.remove(ev.getPointerId(index));
						mPointers.put(ev.getPointerId(index),Button.BUTTON_LEFT);
						onKeyDown(Button.BUTTON_LEFT);
					}
    			}
    		}
    	} break;
    	default: break;
    	}
    	// Every touch is consumed, including ones that hit nothing.
    	return true;
    }
    public boolean onKeyDown(int button) { 
    	return thread.doKeyDown(button);  
    }  
    public boolean onKeyUp(int button) {
    	return thread.doKeyUp(button);
    }
  
    /** 
     * Standard window-focus override. Notice focus lost so we can pause on 
     * focus lost. e.g. user switches to take a call. 
     */  
    @Override  
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    	// Losing focus pauses the game; regaining it does not resume, the next touch does.
    	if (!hasWindowFocus) thread.pause();
    }  
  
    /** 
     * Installs a pointer to the text view used for messages. 
     */ 
	public void setTextView(TextView textView) {
		mStatusText = textView;  
	}
	
    /** 
     * Callback invoked when the surface dimensions change. 
     */  
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		thread.setSurfaceSize(width, height);
	}
	
    /** 
     * Starts the thread, replacing it first if it has already finished. 
     */  
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A finished thread cannot be restarted, so one left terminated by surfaceDestroyed is
		// replaced before starting.
		if (thread.getState() == Thread.State.TERMINATED) {
			thread = new OffswitchThread(getHolder(), mContext, mHandler);
			thread.setRunning(true);
			thread.start();
		}
		else {
			thread.setRunning(true);
			thread.start();
		}
	}
	
    /** 
     * Stops the thread and waits until it has finished. 
     */  
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The join is retried after an interrupt, so this returns only once the loop thread has
		// ended and can no longer lock the surface.
		boolean retry = true;
		thread.setRunning(false);
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// keep trying until the thread has finished
			}
		}
	}

}
