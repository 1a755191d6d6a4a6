/*
 * Describes a map marker: its latitude and longitude, a numeric graph value and a name, how it
 * paints itself at a screen point for a zoom level, its bounding rectangle, and the text and icons
 * for its tooltip.
 */
package com.dorrerio.nv.geomap;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;

/**
 * Defines the mechanism for providing <i>Map Marker</i> data to the
 * JMapViewer.
 */
public interface NVMapMarker {

    public double getLatitude();
    public void setLatitude(double dLatitude);

    public double getLongitude();
    public void setLongitude(double dLongitude);

    public double getGraphData();
    public void setGraphData(double graphData);

    public void paint(Graphics paramGraphics, Point paramPoint, int zoomLevel);

    public Rectangle getBoundingRect(Rectangle paramRectangle);

    public String getMarkerName();
    public void setMarkerName(String markerName);

    public String getTooltipText();
    public Icon getTooltipIcon();
    public Icon getTooltipCaptionIcon();
}
