package com.android.offswitch;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a TMX tile map with SAX: the map's size, its tile sets and its layers, whose data is in
 * the csv encoding.
 */
public class TMXHandler extends DefaultHandler {
	private TileMapData data = new TileMapData();	// The map being built
	private TileMapData.TileSet tileSet;			// The tile set being read, null outside one
	private StringBuilder csv;						// The text of the layer data being read, null outside it

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("map")) {
			data.width = Integer.parseInt(attributes.getValue("width"));
			data.height = Integer.parseInt(attributes.getValue("height"));
			data.tilewidth = Integer.parseInt(attributes.getValue("tilewidth"));
			data.tileheight = Integer.parseInt(attributes.getValue("tileheight"));
		} else if (name.equals("tileset")) {
			tileSet = new TileMapData.TileSet();
			tileSet.firstGID = Long.parseLong(attributes.getValue("firstgid"));
			data.tilesets.add(tileSet);
		} else if (name.equals("image") && tileSet != null) {
			tileSet.ImageFilename = attributes.getValue("source");
			tileSet.imageWidth = Integer.parseInt(attributes.getValue("width"));
		} else if (name.equals("data")) {
			csv = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (csv != null)
			csv.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("tileset")) {
			tileSet = null;
		} else if (name.equals("data")) {
			// The gids run row by row, from the top left
			String[] gids = csv.toString().trim().split("\\s*,\\s*");
			long[][] layer = new long[data.height][data.width];
			for (int i = 0; i < gids.length && i < data.width * data.height; i++)
				layer[i / data.width][i % data.width] = Long.parseLong(gids[i]);
			data.layers.add(layer);
			csv = null;
		}
	}

	/**
	 * @return The map read so far
	 */
	public TileMapData getData() {
		return data;
	}
}
