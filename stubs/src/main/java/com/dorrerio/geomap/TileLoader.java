package com.dorrerio.geomap;

/**
 * Stand-in of the map library: makes the jobs that load tiles (run by JobDispatcher).
 */
public interface TileLoader
{
  public Runnable createTileLoaderJob(MapSource source, int tilex, int tiley, int zoom);
}
