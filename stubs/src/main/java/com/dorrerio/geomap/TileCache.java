package com.dorrerio.geomap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the map library: keeps the most recently used tiles in memory, and the one
 * blank placeholder image all tiles without map art share.
 */
public class TileCache
{
  private static final int MAX_TILES = 500;

  private final Map<List<Object>, Tile> tiles = new LinkedHashMap<List<Object>, Tile>(64, 0.75f, true)
  {
    protected boolean removeEldestEntry(Map.Entry<List<Object>, Tile> eldest)
    {
      return size() > MAX_TILES;
    }
  };
  private BufferedImage placeholder;

  public synchronized Tile getTile(MapSource source, int tilex, int tiley, int zoom)
  {
    return tiles.get(Arrays.<Object>asList(source, tilex, tiley, zoom));
  }

  public synchronized void addTile(Tile tile)
  {
    tiles.put(Arrays.<Object>asList(tile.getSource(), tile.getXtile(), tile.getYtile(), tile.getZoom()), tile);
  }

  /** A blank tile: light grey with a darker edge, so the tile grid stays visible. */
  public synchronized BufferedImage getPlaceholderImage(int tileSize)
  {
    if(placeholder == null || placeholder.getWidth() != tileSize)
    {
      placeholder = new BufferedImage(tileSize, tileSize, BufferedImage.TYPE_INT_RGB);
      Graphics g = placeholder.getGraphics();
      g.setColor(new Color(236, 236, 236));
      g.fillRect(0, 0, tileSize, tileSize);
      g.setColor(new Color(208, 208, 208));
      g.drawRect(0, 0, tileSize - 1, tileSize - 1);
      g.dispose();
    }
    return placeholder;
  }
}
