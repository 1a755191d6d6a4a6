/*
 * Pairs a map marker with an optional mouse listener and a reused screen rectangle for hit
 * testing. calcBoundingRect must run for the current position and zoom before getBoundingRect
 * gives current bounds; it sizes a square from the dot's markerSize.
 */
package com.dorrerio.nv.geomap;

import java.awt.Point;
import java.awt.Rectangle;

public class NVMapMarkerHolder {

  private NVMapMarker mapMarker;
  private Rectangle boundingRect;
  private NVMapMarkerMouseListener mouselistener;
  
  public NVMapMarkerHolder(NVMapMarker marker) {
    // Creates the holder with no mouse listener.
    this(marker, null);
  }

  public NVMapMarkerHolder(NVMapMarker marker,
          NVMapMarkerMouseListener putMarkerMouseListener) {
    this.mapMarker = marker;
    this.boundingRect = new Rectangle();
    setMouselistener(putMarkerMouseListener);
  }

  public NVMapMarkerMouseListener getMouselistener() {
    return mouselistener;
  }

  public void setMouselistener(NVMapMarkerMouseListener ml) {
    this.mouselistener = ml;
  }

  public Rectangle getBoundingRect() {
    return boundingRect;
  }

  public void calcBoundingRect(Point position, int zoom) {
    // boundingRect is reused. Each call overwrites the previous bounds.
    mapMarker.getBoundingRect(boundingRect);
    int size = 20;

    // Every marker must be an NVMapMarkerDot; any other implementation makes this cast throw
    // ClassCastException.
    NVMapMarkerDot markerDot = (NVMapMarkerDot)mapMarker;
    if(markerDot != null)
      size = markerDot.markerSize(zoom);

    // A dot marker leaves the rectangle all zero, so position (100,50) at zoom 4 gives a square at
    // (100,50) with side markerSize(4).
    int posx = position.x - boundingRect.x;
    int posy = position.y - boundingRect.y;

    boundingRect.setBounds(posx, posy, size, size);
  }

  public NVMapMarker getMarker() {
    return mapMarker;
  }
}
