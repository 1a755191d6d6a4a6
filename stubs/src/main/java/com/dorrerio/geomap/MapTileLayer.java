package com.dorrerio.geomap;

import java.awt.Graphics;

/**
 * Stand-in of the map library: a layer of map tiles a viewer paints tile by tile.
 */
public interface MapTileLayer
{
  public MapSource getMapSource();

  /** Called once per paint pass, before the pass's paintTile calls. */
  public void startPainting(MapSource mapSource);

  /** Paints tile (tilex, tiley) of the given zoom with its upper-left corner at (x, y). */
  public void paintTile(Graphics g, int x, int y, int tilex, int tiley, int zoom);
}
