package com.android.offswitch;

import java.util.ArrayList;

/**
 * A tile map as TMXHandler reads it from a TMX file: the map's size, its tile sets and the gids of
 * its layers.
 */
public class TileMapData {
	public int width;				// The width of the map, in tiles
	public int height;				// The height of the map, in tiles
	public int tilewidth;			// The width of a tile, in pixels
	public int tileheight;			// The height of a tile, in pixels
	public ArrayList<TileSet> tilesets = new ArrayList<TileSet>();	// The tile sets, in file order
	public ArrayList<long[][]> layers = new ArrayList<long[][]>();	// Each layer's gids, by row then column

	/**
	 * A tile set: its image, and the gid of its first tile.
	 */
	public static class TileSet {
		public long firstGID;			// The gid of the set's first tile
		public String ImageFilename;	// The image's name in the assets folder
		public int imageWidth;			// The image's width, in pixels
	}

	/**
	 * Gets the gid of a cell
	 * @param x The column of the cell
	 * @param y The row of the cell
	 * @param layer The layer to read
	 * @return The gid, 0 for an empty cell or one outside the map
	 */
	public long getGIDAt(int x, int y, int layer) {
		if (x < 0 || y < 0 || x >= width || y >= height)
			return 0;
		return layers.get(layer)[y][x];
	}

	/**
	 * Gets the gid of a cell of the first layer, the one that collision reads
	 */
	public long getGIDAt(int x, int y) {
		return getGIDAt(x, y, 0);
	}

	/**
	 * Gets the index of a tile within its tile set
	 * @param gid The tile's gid
	 * @return The index, or null for an empty cell
	 */
	public Long getLocalID(long gid) {
		Integer index = getTileSetIndex(gid);
		if (index == null)
			return null;
		return gid - tilesets.get(index).firstGID;
	}

	/**
	 * Gets the tile set that holds a gid: the last one whose first gid is not above it
	 * @param gid The tile's gid
	 * @return The index into tilesets, or null for an empty cell
	 */
	public Integer getTileSetIndex(long gid) {
		Integer index = null;
		for (int i = 0; i < tilesets.size(); i++) {
			if (gid != 0 && tilesets.get(i).firstGID <= gid)
				index = i;
		}
		return index;
	}
}
