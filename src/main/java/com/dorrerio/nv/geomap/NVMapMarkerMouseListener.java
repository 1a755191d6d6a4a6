/*
 * Callbacks for a pointer entering or leaving a marker and for clicks on it.
 */
package com.dorrerio.nv.geomap;

import java.awt.Point;

public interface NVMapMarkerMouseListener {
  public void markerRolledOver(NVMapMarker marker, Point p, boolean in);

  public void markerClicked(NVMapMarker marker, Point p, int clicked);

}
