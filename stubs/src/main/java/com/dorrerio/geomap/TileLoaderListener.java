package com.dorrerio.geomap;

/**
 * Stand-in of the map library: told by a tile loader when a tile is done.
 */
public interface TileLoaderListener
{
  /** success is false when the tile got its placeholder instead of map art. */
  public void tileLoadingFinished(Tile tile, boolean success);

  public TileCache getTileCache();
}
