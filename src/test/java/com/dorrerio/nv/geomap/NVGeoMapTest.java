package com.dorrerio.nv.geomap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;

import org.junit.Assume;
import org.junit.Test;

import pac1.Bean.GeoMap.GeoMapColorAndDataDTO;
import pac1.Bean.GeoMap.GeoMapDataDTO;
import pac1.Bean.GeoMap.GeoMapLocationDataDTO;
import pac1.Bean.GraphUniqueKeyDTO;

/**
 * The geo map plots one bubble per location at its Web-Mercator place and shows the
 * tooltip on a mouse move over a bubble. NVGeoMap builds a JFrame, so this needs a display
 * (CI runs the tests under xvfb-run).
 */
public class NVGeoMapTest
{
  private static void addLocation(GeoMapDataDTO data, String region, String country, double lat, double lon, double value)
  {
    GeoMapLocationDataDTO location = new GeoMapLocationDataDTO(country, region, lat, lon);
    location.getGraphDataDTO().put(new GraphUniqueKeyDTO(10210, 1, region + "," + country, null), new GeoMapColorAndDataDTO(Color.RED, value));
    data.getGeoMapLocationDataDTOMap().put(region + "," + country, location);
  }

  @Test
  public void bubblesAtTheirPlacesAndTooltipOnHover() throws Exception
  {
    Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    GeoMapDataDTO data = new GeoMapDataDTO();
    data.fillGeoMapData(); // work/webapps/sys/geoMapData.txt: Others,UnitedStates at 39.83, -98.58
    addLocation(data, "Equator", "Test", 0, -85, 100);
    addLocation(data, "East", "Test", 38, -62.5, 50);
    String[] vectors = {"Others,UnitedStates", "Nowhere,Atlantis", "Equator,Test", "East,Test"};
    GraphUniqueKeyDTO[] keys = new GraphUniqueKeyDTO[vectors.length];
    for(int i = 0; i < vectors.length; i++)
      keys[i] = new GraphUniqueKeyDTO(10210, 1, vectors[i], null);

    // The window centres on 38 N, 85 W at zoom 4 (4096 px world); the layer is 1000 x 1000.
    NVGeoMap geoMap = new NVGeoMap(0, "SampleGraph", keys, data, 2226, new URL("http://localhost:81/netstorm/realTimeGraph/client/"), "", "", "", false, 4);
    NVDefaultMapLayer layer = geoMap.markerLayer;
    layer.setSize(1000, 1000);
    layer.paint(new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_ARGB).createGraphics());

    // A location not in the data gets no bubble; a bubble's upper left corner is its place.
    assertEquals(3, layer.getMapMarkerList().size());
    int[][] expected = {{345, 473}, {500, 968}, {756, 500}};
    for(int i = 0; i < expected.length; i++)
    {
      Rectangle r = layer.getMapMarkerList().get(i).getBoundingRect();
      assertEquals("bubble " + i, new java.awt.Point(expected[i][0], expected[i][1]), r.getLocation());
    }

    // Hovering the east bubble shows its tooltip, shifted left to stay inside the layer.
    geoMap.mouseMoved(new MouseEvent(layer, MouseEvent.MOUSE_MOVED, 0, 0, 761, 505, 0, false));
    assertTrue(layer.tooltip.isVisible());
    assertEquals(new Rectangle(750, 505, 250, 40), layer.tooltip.getBounds());
  }

  @Test
  public void doubleClickReplotsTheBubblesFromTheNewData() throws Exception
  {
    Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    GeoMapDataDTO data = new GeoMapDataDTO();
    addLocation(data, "East", "Test", 38, -62.5, 50);
    GraphUniqueKeyDTO[] keys = {new GraphUniqueKeyDTO(10210, 1, "East,Test", null), new GraphUniqueKeyDTO(10210, 1, "West,Test", null)};
    NVGeoMap geoMap = new NVGeoMap(0, "SampleGraph", keys, data, 2226, new URL("http://localhost:81/netstorm/realTimeGraph/client/"), "", "", "", false, 4);
    NVDefaultMapLayer layer = geoMap.markerLayer;
    assertEquals(1, layer.getMapMarkerList().size());

    // new data comes for West; a double click (clicks 1 and 2, as the mouse sends them) plots it
    addLocation(data, "West", "Test", 38, -100, 70);
    for(int count = 1; count <= 2; count++)
      layer.dispatchEvent(new MouseEvent(layer, MouseEvent.MOUSE_CLICKED, 0, 0, 500, 500, count, false, MouseEvent.BUTTON1));
    assertEquals(1, layer.getMapMarkerList().size());
    assertEquals("West,Test", layer.getMapMarkerList().get(0).getMarker().getMarkerName());
  }
}
