package com.dorrerio.geomap;

import java.awt.Graphics;
import java.awt.Image;

/**
 * Stand-in of the map library: one square map tile (x, y at a zoom) of a map source and
 * the image painted for it.
 */
public class Tile
{
  public enum TileState { TS_NEW, TS_LOADED }

  public volatile TileState tileState = TileState.TS_NEW;

  private final MapSource source;
  private final int xtile;
  private final int ytile;
  private final int zoom;
  private volatile Image image;

  public Tile(MapSource source, int xtile, int ytile, int zoom)
  {
    this.source = source;
    this.xtile = xtile;
    this.ytile = ytile;
    this.zoom = zoom;
  }

  /** Shows the cache's blank placeholder until (or instead of) the tile's map art. */
  public void loadPlaceholderFromCache(TileCache cache)
  {
    image = cache.getPlaceholderImage(source.getMapSpace().getTileSize());
  }

  public void paint(Graphics g, int x, int y)
  {
    Image img = image;
    if(img != null)
      g.drawImage(img, x, y, null);
  }

  public MapSource getSource()
  {
    return source;
  }

  public int getXtile()
  {
    return xtile;
  }

  public int getYtile()
  {
    return ytile;
  }

  public int getZoom()
  {
    return zoom;
  }
}
