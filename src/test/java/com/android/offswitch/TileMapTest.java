/*
 * Parses a small two-tileset, two-layer TMX map through TMXHandler with a SAX reader, then checks
 * the resulting TileMapData: map and tileset attributes, cell GIDs per layer, zero for cells off
 * the map, and how a GID resolves to a tileset index and local id.
 */
package com.android.offswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** Reading a TMX map, as Background's readTMX does. */
public class TileMapTest {
	/**
	 * The map is 3 cells wide and 2 high, and each CSV block lists one layer row by row; tileset b
	 * starts at GID 73.
	 */
	private static final String MAP = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<map version=\"1.0\" orientation=\"orthogonal\" width=\"3\" height=\"2\" tilewidth=\"32\" tileheight=\"32\">\n"
			+ " <tileset firstgid=\"1\" name=\"a\" tilewidth=\"32\" tileheight=\"32\">\n"
			+ "  <image source=\"a.png\" width=\"256\" height=\"288\"/>\n"
			+ " </tileset>\n"
			+ " <tileset firstgid=\"73\" name=\"b\" tilewidth=\"32\" tileheight=\"32\">\n"
			+ "  <image source=\"b.png\" width=\"64\" height=\"32\"/>\n"
			+ " </tileset>\n"
			+ " <layer name=\"ground\" width=\"3\" height=\"2\">\n"
			+ "  <data encoding=\"csv\">\n0,2,65,\n1,73,74\n</data>\n"
			+ " </layer>\n"
			+ " <layer name=\"decor\" width=\"3\" height=\"2\">\n"
			+ "  <data encoding=\"csv\">\n9,0,0,\n0,0,0\n</data>\n"
			+ " </layer>\n"
			+ "</map>\n";

	/**
	 * The handler must be installed before parse, and its data is read only after parsing ends.
	 */
	private static TileMapData read(String map) throws Exception {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		TMXHandler handler = new TMXHandler();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(map)));
		return handler.getData();
	}

	@Test
	public void readsTheMapItsTileSetsAndItsLayersRowByRow() throws Exception {
		TileMapData map = read(MAP);
		assertEquals(3, map.width);
		assertEquals(2, map.height);
		assertEquals(32, map.tilewidth);
		assertEquals(32, map.tileheight);
		assertEquals(2, map.tilesets.size());
		assertEquals("b.png", map.tilesets.get(1).ImageFilename);
		assertEquals(64, map.tilesets.get(1).imageWidth);
		assertEquals(2, map.layers.size());
		// With two arguments, layer 0 is read: (2,0) is the first row's third value, 65.
		assertEquals(65, map.getGIDAt(2, 0));
		assertEquals(1, map.getGIDAt(0, 1));
		// The third argument picks the layer: decor's first cell holds 9.
		assertEquals(9, map.getGIDAt(0, 0, 1));
	}

	@Test
	public void cellsOutsideTheMapAreEmpty() throws Exception {
		TileMapData map = read(MAP);
		// Indexes -1, x 3 and y 2 each fall one past an edge.
		assertEquals(0, map.getGIDAt(-1, 0));
		assertEquals(0, map.getGIDAt(3, 1));
		assertEquals(0, map.getGIDAt(0, -1));
		assertEquals(0, map.getGIDAt(1, 2, 1));
	}

	@Test
	public void gidsMapToTheirTileSetAndIndex() throws Exception {
		TileMapData map = read(MAP);
		// Cell (0,0) holds GID 0, which belongs to no tileset.
		assertNull(map.getLocalID(map.getGIDAt(0, 0)));
		assertNull(map.getTileSetIndex(0));
		// GID 65 lies in tileset a (firstgid 1), so its local id is 64; GID 74 lies in b, so its
		// local id is 74 - 73 = 1.
		assertEquals(Long.valueOf(64), map.getLocalID(65));
		assertEquals(Integer.valueOf(0), map.getTileSetIndex(72));
		assertEquals(Integer.valueOf(1), map.getTileSetIndex(74));
		assertEquals(Long.valueOf(1), map.getLocalID(74));
	}
}
