package com.dorrerio.geomap;

/**
 * Stand-in of the map library: a source of map tiles, here only its pixel space
 * (Web-Mercator, 256-pixel tiles). No tile server is named: see OsmTileLoader.
 */
public class MapSource
{
  private final MapSpace mapSpace = new MapSpace(256);

  public MapSpace getMapSpace()
  {
    return mapSpace;
  }
}
