/*
 * Draws a marker as a filled dot inside an outline circle. The circle's size grows with the
 * marker's value relative to a maximum and with the zoom level, and is clamped between the
 * NVGeoMap bubble size limits. The constructor builds the display name from the group and marker
 * names, and the tooltip text reports that name with the graph name and value.
 */
package com.dorrerio.nv.geomap;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;

import com.dorrerio.nv.util.Log;

/**
 * A simple implementation of an <i>NVMapMarker</i>. This implementation will
 * render a single circle (dot).
 */
public class NVMapMarkerDot implements NVMapMarker {
  private int size_h = 0;
  private double latitude;
  private double longitude;
  private String graphName = null;
  private String markerName;
  private double maxValue;
  private double graphData;
  private int zoom = 4;
  private Color color;
  private String className = "NVMapMarkerDot";

  /**
   * Creates a simple map marker for the given coordinates.
   *
   * @param markerName Graph name
   * @param groupName Group name
   * @param lat Latitude
   * @param lon Longitude
   */
  public NVMapMarkerDot(String markerName, String groupName, double lat, double lon,
                        double graphData, double maxValue, String graphName, Color color, int zoom) {
    this.zoom = zoom;
    this.color = color;
    this.maxValue = maxValue;
    this.graphName = graphName;

    // The group is used as a prefix only when it is non-null, non-empty and not the literal text
    // "null"; for example, group "EU" and marker "Paris" give "EU,Paris".
    if(groupName != null && !groupName.equals("null") && groupName.length() != 0 && !groupName.equals(""))
      this.markerName = groupName + "," + markerName;
    else
      this.markerName = markerName;
    setLongitude(lon);
    setLatitude(lat);

    setGraphData(graphData);
  }
  
  public int markerSize(int zoom) {
    
    try {
      if(NVGeoMap.debugLevel > 0)
        Log.debugLogAlways(className, "markerSize", "", "", "Zoom Level = "+ zoom);

      // The value's share of maxValue is scaled by zoom/4; for example, graphData 50, maxValue 100
      // and zoom 8 give 0.5 * 2 * MAX_BUBBLE_SIZE_VALUE, exactly the maximum. A maxValue of zero
      // does not throw with doubles: the quotient is infinite or NaN, the cast then yields a huge
      // value or 0, and the clamp below pulls that into range.
      int size = (int) ((graphData/maxValue) * (zoom / (double)4) * NVGeoMap.MAX_BUBBLE_SIZE_VALUE);
     
      // Reset the bubble size for the max and min
      if(size > NVGeoMap.MAX_BUBBLE_SIZE_VALUE)
        size = NVGeoMap.MAX_BUBBLE_SIZE_VALUE;
      else if(size < NVGeoMap.MIN_BUBBLE_SIZE_VALUE)
        size = NVGeoMap.MIN_BUBBLE_SIZE_VALUE;

      if(NVGeoMap.debugLevel > 1)
        Log.debugLogAlways(className, "markerSize", "", "", "size = " + size + ", markerName = " + markerName + ", maxValue = " + maxValue + ", graphData = " + graphData);

      return size;
    } catch(Exception ex) {
      return (NVGeoMap.MIN_BUBBLE_SIZE_VALUE);
    }
  }

  public void paint(Graphics g, Point position, int zoom) {
    if(NVGeoMap.debugLevel > 3)
      Log.debugLogAlways(className, "paint", "", "", "Zoom = "+ zoom);

    Font font = new Font("Verdana", Font.BOLD, 12);

    int localSize_h = markerSize(zoom);

    g.setFont(font);
    g.setColor(color);
    // The dot is half the outline's diameter and is offset by a quarter of it, so it sits centred
    // inside the circle drawn below.
    g.fillOval(position.x - size_h + localSize_h/4, position.y - size_h + localSize_h/4, (localSize_h/2), (localSize_h/2));

    // Draw the border of the bubble
    g.setColor(Color.BLACK);
    try {
      g.drawOval(position.x - size_h, position.y - size_h, localSize_h, localSize_h);
    } catch (Exception e) {
      Log.stackTraceLog(className, "paint", "", "", "Exception - ", e);
    }
  }

  public int bubbleStringGap(int lableWidth) {
    // A label width of exactly 5 gets a gap of 15; any other width w gets w + 2.
    if(lableWidth == 5)
      return (lableWidth * 3);
    else
      return(lableWidth + 2);
  }

  public Rectangle getBoundingRect(Rectangle re) {
    re.x = size_h;
    re.y = size_h;
    re.width = size_h << 1;
    re.height = size_h << 1;
    return re;
  }

  public double getLatitude() {
    return latitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public String getMarkerName() {
    return markerName;
  }

  public void setMarkerName(String markerName) {
    this.markerName = markerName;
  }

  public String getTooltipText() {
    // Builds two lines, each indented by two spaces: the marker name, then graph name = value.
    return("  " + getMarkerName() + "\n" + "  " + graphName + " = " + graphData);
  }

  public Icon getTooltipIcon() {
    return null;
  }

  public Icon getTooltipCaptionIcon() {
    return null;
  }

  public double getGraphData() {
    return graphData;
  }

  public void setGraphData(double graphData) {
    this.graphData = graphData;
  }
}
