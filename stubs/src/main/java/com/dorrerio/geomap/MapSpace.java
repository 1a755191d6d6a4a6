package com.dorrerio.geomap;

/**
 * Stand-in of the map library: the Web-Mercator pixel space of square tiles. At zoom z
 * the world is (tileSize << z) pixels wide and high; x grows east from longitude -180, y grows
 * south from latitude +85.0511 (the Mercator limit).
 */
public class MapSpace
{
  public static final double MAX_LAT = 85.05112877980659;

  private final int tileSize;

  public MapSpace(int tileSize)
  {
    this.tileSize = tileSize;
  }

  public int getTileSize()
  {
    return tileSize;
  }

  public long getMaxPixels(int zoom)
  {
    return (long) tileSize << zoom;
  }

  public double lonToX(double lon, int zoom)
  {
    return (lon + 180.0) / 360.0 * getMaxPixels(zoom);
  }

  public double latToY(double lat, int zoom)
  {
    double rad = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)));
    return (1.0 - Math.log(Math.tan(rad) + 1.0 / Math.cos(rad)) / Math.PI) / 2.0 * getMaxPixels(zoom);
  }

  public double xToLon(double x, int zoom)
  {
    return x / getMaxPixels(zoom) * 360.0 - 180.0;
  }

  public double yToLat(double y, int zoom)
  {
    double n = Math.PI * (1.0 - 2.0 * y / getMaxPixels(zoom));
    return Math.toDegrees(Math.atan(Math.sinh(n)));
  }
}
