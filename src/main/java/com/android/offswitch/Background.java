package com.android.offswitch;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/** 
 * Controls the loading, display, and collision of the level backgrounds, including scrolling.
 *
 */
public class Background{
	XmlResourceParser levelMap;
	public int SCREEN_Y_SPEED = 0; 	// The number of pixels the screen needs to scroll vertically
	TileMapData tileMap;			// The tile map of the background
	Bitmap[] tilesets;				// The array of bitmaps for the background tile sets
	Bitmap levelView;				// The bitmap of the background itself
	Canvas mapCanvas;				// The canvas for the background
	Rect sRectangle;				// The rect that should be drawn to the screen
	Rect vRect;						// The rect of the level background we should select
	Assets assets;					// The Assets manager
	public int tileSize;			// The size of a standard tile, in pixels
	int xOffset;					// The offset X of the background
	int yOffset;					// The offset Y of the background
	public boolean fading = false;	// If we should be fading to black or not
	public int fadecount = 0;		// How far along we are in the fading process
	public boolean shaking = false;	// If we should be "shaking"
	public boolean northwest = false;	// Keeps track of which direction the screen is "shaking" in
	double xOffsetPrecise;		// The double offset X of the background -> to prevent rounding errors
	double yOffsetPrecise;		// The double offset Y of the background -> to prevent rounding errors
	private final int SCREEN_X_SPEED = 200;	// The amount of pixels the screen should be scrolling
	
	/**
	 * The constructor
	 * @param assets The Assets manager
	 * @param Filename The name of the background.tmx file to use
	 */
	public Background(Assets assets, String Filename)
	{
		//Try to read the map file
		tileMap = readTMX(Filename);
		// sRectangle covers the whole screen and vRect is the same size, so draw() copies the
		// buffer 1:1 with no scaling.
		sRectangle = new Rect(0,0, Offswitch.screenWidth, Offswitch.screenHeight);
		vRect = new Rect(0,0,0,0);
		this.xOffset = -1;
		this.xOffsetPrecise=0;
		this.yOffset = -1;
		this.yOffsetPrecise=0;
		this.assets = assets;
		// tileSize comes from the tile height but is also used to divide x positions, so tile
		// width and height are assumed equal.
		this.tileSize = tileMap.tileheight;
		this.tilesets = new Bitmap[tileMap.tilesets.size()];
		// The buffer is one tile larger than the screen on each axis so vRect can start up to one
		// tile in. With 32 px tiles and an 800 px screen it is 832 wide, and an x offset of 70
		// gives a visible span of 6 to 806.
		levelView = Bitmap.createBitmap(Offswitch.screenWidth+tileSize, Offswitch.screenHeight+tileSize, Bitmap.Config.ARGB_8888);
		mapCanvas = new Canvas(levelView);
		
		//Read in all of the tile sets we need
		for (int i=0; i<this.tilesets.length; i++){
			try {
				// If a tile set fails to open, its slot stays null and only a stack trace is
				// printed.
				InputStream image = Offswitch.assetManager.open(tileMap.tilesets.get(i).ImageFilename);
				tilesets[i] = BitmapFactory.decodeStream(image);
				image.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Updates anything that needs to be updated in the background -> currently nothing does 
	 */
	public void update(){
		
	}
	
	/**
	 * This function updates anything that needs to be calculated for every frame.
	 * This should control the movement of the screen, and redraw the background image when necessary.
	 * @param elapsed The number of seconds since the last frame
	 */
	public void updatePhysics(double elapsed){ 
		// The old offsets are kept to decide below whether the view has moved onto another tile.
		int xOffsetOld = xOffset;
		int yOffsetOld = yOffset;
		
		//If there is a player and it isn't transforming...
		if (assets.getPlayer()!=null && assets.getPlayer().transforming==false){
			int[] pos = assets.getPlayer().getCenter();
			//If the player is moving to the left...
			if (pos[0]<Offswitch.screenWidth/2+xOffset-50 && xOffset>0){
				// Horizontal scrolling runs at a fixed 200 px per second and is clamped to
				// 0..(level width - screen width).
				xOffsetPrecise-=SCREEN_X_SPEED*elapsed;
				if (xOffsetPrecise<0)
					xOffsetPrecise=0;
			}
			//Moving to the right
			else if (pos[0]>Offswitch.screenWidth/2+xOffsetPrecise+50 && xOffsetPrecise < this.getWidth()-Offswitch.screenWidth){
				xOffsetPrecise+=SCREEN_X_SPEED*elapsed;
				if (xOffsetPrecise>this.getWidth()-Offswitch.screenWidth)
					xOffsetPrecise=this.getWidth()-Offswitch.screenWidth;
			}
			// The fractional value is kept so that small per-frame steps still add up; only the
			// truncated int is used for drawing.
			xOffset=(int)xOffsetPrecise;
			
			// Vertical scrolling follows the player's vertical speed, so while that speed
			// truncates to 0 the view does not move vertically, even with the player off centre.
			SCREEN_Y_SPEED=Math.abs((int)assets.getPlayer().ySpeedPrecise);
			
			//Moving up				
			if (pos[1]<Offswitch.screenHeight/2+yOffset-25 && yOffset > 0){
				yOffsetPrecise-=SCREEN_Y_SPEED*elapsed;
				if (yOffsetPrecise<0)
					yOffsetPrecise=0;
			}
			//Moving down
			else if (pos[1]>Offswitch.screenHeight/2+yOffsetPrecise+25 && yOffsetPrecise < this.getHeight()-Offswitch.screenHeight){
				yOffsetPrecise+=SCREEN_Y_SPEED*elapsed;
				if (yOffsetPrecise>this.getHeight()-Offswitch.screenHeight)
					yOffsetPrecise=this.getHeight()-Offswitch.screenHeight;
			}
			yOffset=(int)yOffsetPrecise;
		}
		//If we're shaking, move the screen with the shaking
		if (this.shaking){
			if (northwest){
				xOffset+=5;
				yOffset+=5;
				northwest=false;
			}
			else{
				xOffset-=5;
				yOffset-=5;
				northwest=true;
			}
		}
		
		//If we need to redraw, do so
		if (fading || xOffsetOld/tileSize!=xOffset/tileSize || yOffsetOld/tileSize!=yOffset/tileSize){
			// Cleared to transparent, so cells without a tile do not keep the previous frame's
			// pixels.
			levelView.eraseColor(Color.TRANSPARENT);
			createBitmap(tileMap);
		}
		
		// The buffer starts at the first visible tile, so only the remainder within that tile is
		// cropped off.
		vRect.left = xOffset%tileSize;
		vRect.right = Offswitch.screenWidth + xOffset%tileSize;
		vRect.top = yOffset%tileSize;
		vRect.bottom = Offswitch.screenHeight + yOffset%tileSize;
	}
	
	/**
	 * Reads a TileMapData object from a TMX file in the assets folder
	 * @param filename The name of the file to read in
	 * @return The created TileMapData object
	 */
	private TileMapData readTMX(String filename){
		// Set up the parser, read the file, and ultimately return the map
		TileMapData t = null;
		
		// Returns null if setup, parsing or opening the asset fails; the errors are only logged.
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			TMXHandler mapHandler = new TMXHandler();
			xr.setContentHandler(mapHandler);
			InputStream map = Offswitch.assetManager.open(filename);
			xr.parse(new InputSource(map));
			map.close();
			t = mapHandler.getData();
		} catch (ParserConfigurationException pce) {
			Log.e("SAX XML", "sax parse error", pce);
		} catch (SAXException se) {
			Log.e("SAX XML", "sax error", se);
		} catch (IOException ioe) {
			Log.e("SAX XML", "sax parse io error", ioe);
		}
		
		return t;
	}
	
	/**
	 * Creates the bitmap drawn to the canvas
	 * @param t The tile map for the bitmap
	 */
	public void createBitmap(TileMapData t){
		// Draw the visible tiles, plus a margin, starting from the current offset
		Rect sSource = new Rect(0,0,0,0);
		Rect sDest = new Rect(0,0,0,0);
		int x = 0; 
		int y = 0;
		
		//Draw each layer
		for(int j=0; j<t.layers.size();j++){
			y = 0;
			// Draws the tiles that fit plus two more on each axis; a 480 px screen with 32 px
			// tiles gives 17 rows. Tiles past the buffer's edge are clipped by the Canvas.
			for (int i=yOffset/tileSize; i<yOffset/tileSize+Offswitch.screenHeight/tileSize+2; i++){
				for (int k=xOffset/tileSize; k<xOffset/tileSize+Offswitch.screenWidth/tileSize+2; k++){
					long currentGID = t.getGIDAt(k, i ,j);
					
					//If there's a tile here -> draw it
					Long localGID = t.getLocalID(currentGID);
					Integer currentTileSetIndex = t.getTileSetIndex(currentGID);
					// A null local ID is treated as an empty cell, and nothing is drawn there.
					if (localGID!=null){
						// The tile set image is read as rows of imageWidth / tilewidth tiles. With
						// a 256 px image and 32 px tiles there are 8 per row, so local ID 19 is
						// row 2, column 3: top 64, left 96.
						sSource.top = (localGID.intValue()/(t.tilesets.get(currentTileSetIndex).imageWidth/t.tilewidth))*t.tileheight;
						sSource.left = (localGID.intValue()%(t.tilesets.get(currentTileSetIndex).imageWidth/t.tilewidth))*t.tilewidth;
						sSource.bottom = sSource.top + t.tileheight;
						sSource.right = sSource.left + t.tilewidth;
						// x and y count destination cells from the buffer's top left, not level
						// positions.
						sDest.top=(t.tileheight*y);
						sDest.left=(t.tilewidth*x);
						sDest.bottom=sDest.top+t.tileheight;
						sDest.right=sDest.left+t.tilewidth;
						mapCanvas.drawBitmap(tilesets[currentTileSetIndex.intValue()], sSource, sDest, new Paint());
					}
					
					//Move the x coord for the next tile
					x++;
				}	
				//Move the space into which the tile is painted down, then return the x to the starting point
				x=0;
				y++;
			}
		}
		
	}
	
	/**
	 * Draws the background to the canvas
	 * @param canvas They canvas to draw to
	 */
	public void draw(Canvas canvas){ 
		
		canvas.drawBitmap(levelView, vRect, sRectangle, null);
	}
	
	/**
	 * gets the x offset of the background
	 * @return the x offset
	 */
	public int getOffsetX(){
		return xOffset;
	}
	
	/**
	 * gets the y offset of the bg
	 * @return the y offset
	 */
	public int getOffsetY(){ 
		return yOffset;
	}

	/**
	 * gets the height of the entire bg
	 * @return the height
	 */
	public int getHeight(){
		return tileMap.height*tileMap.tileheight;
	}
	
	/**
	 * gets the width of the entire bg
	 * @return the width
	 */
	public int getWidth(){
		return tileMap.width*tileMap.tilewidth;
	}
	
	/**
	 * Checks to see if whatever actor is moving in this direction is colliding with the bg on the x axis
	 * @param x The X position of the actor
	 * @param y The Y position of the actor
	 * @return If there will be a collision
	 */
	public boolean checkCollisionX(int x, int y){
		// Looks up the tile containing the pixel. Integer division truncates toward zero, so with
		// 32 px tiles every x from -31 to 31 maps to column 0.
		long gid=tileMap.getGIDAt(x/tileSize, y/tileSize);
		if (gid==1 || gid==5 || gid==6 ||
				gid==11 || gid==12 || gid==13 || gid == 14 || gid==69){ 
			return true;
		}
		return false;
	}
	
	/**
	 * Checks to see if the actor is clear to move
	 * @param x The x location of the actor
	 * @param y The y location of the actor 
	 * @return If the actor can move
	 */
	public boolean checkGap(int x, int y){
		long gid=tileMap.getGIDAt(x/tileSize, y/tileSize);
		
		if (gid ==0 || gid == 9 || gid==19 || gid==20 || gid ==33 || gid ==34 ||
				gid == 25 || gid == 26 || gid == 27 || gid == 28 || gid == 39 || gid==40 || gid == 41 ||
				gid == 42 || gid == 53 || gid == 54 || gid == 55 || gid == 56 ||
				((gid == 2 || gid == 15 || gid == 16) && y % tileSize > 1)	 )
			return true;
		return false;
	}
	
	/**
	 * Checks to see if there's ground below an actor
	 * @param x The x location of the actor
	 * @param y The y location of the actor
	 * @return If there will be ground below the actor
	 */
	public boolean checkFloor(int x, int y){
		// This is exactly the negation of checkGap, so the two can never disagree.
		return !checkGap(x,y);
	}
	
	/**
	 * Checks if a tile should instakill the player
	 * @param x The x position of the player
	 * @param y The y position of the player
	 * @return if the player will die there or not
	 */
	public boolean checkDeath(int x, int y){
		// Allows players with invincibility to go in the lava without being killed
		if (assets.getPlayer().invincible == false){
			// Reached only for a non-invincible player; assets.getPlayer() must be non-null
			// whenever this method runs.
			long gid=tileMap.getGIDAt(x/tileSize, y/tileSize);
			if (gid == 65 || gid == 66 || gid == 67 || gid == 68 || gid == 70)
				return true;
		}

		return false;
	}
	
	
}
