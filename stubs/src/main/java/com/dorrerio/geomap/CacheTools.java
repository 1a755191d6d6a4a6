package com.dorrerio.geomap;

import java.util.Locale;

/**
 * Stand-in of the map library: coordinate text. Format 1 is degrees and decimal minutes
 * ("N 38° 12.345'"), any other format decimal degrees ("N 38.20575°").
 */
public class CacheTools
{
  public static String convert(double value, int format, boolean isLatitude)
  {
    String hemisphere = isLatitude ? (value < 0 ? "S" : "N") : (value < 0 ? "W" : "E");
    double abs = Math.abs(value);
    if(format == 1)
    {
      int degrees = (int) abs;
      return String.format(Locale.ROOT, "%s %d\u00b0 %06.3f'", hemisphere, degrees, (abs - degrees) * 60);
    }
    return String.format(Locale.ROOT, "%s %.5f\u00b0", hemisphere, abs);
  }
}
