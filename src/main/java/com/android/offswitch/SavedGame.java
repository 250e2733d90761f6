package com.android.offswitch;

import java.io.Serializable;

/** 
 * An object that abstracts a saved game.
 * It holds the view, its thread and its assets. 
 */  
class SavedGame implements Serializable {

	private static final long serialVersionUID = 1L;
	OffswitchView.OffswitchThread thread;
	OffswitchView view;
    Assets assets;
    
    public SavedGame(OffswitchView view) {
    	// Stores references to the view, its current thread and its loaded assets.
    	this.view = view;
    	thread = view.getThread();
    	assets = view.mAssets;
    }

}
