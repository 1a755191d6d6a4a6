/*
 * Opens a Swing window that plots graph values for each location as translucent colored bubbles on
 * a map layer. The constructor takes the location map from the GeoMapDataDTO, reads bubble size
 * limits from Config, and builds the frame and the NVDefaultMapLayer. createComponent then calls
 * addLocationInMap, which adds one NVMapMarkerDot for each graph key that has a positive value,
 * and passes every dot the largest value found by setMaxValue. Mouse events on the layer hide the
 * tooltip, rebuild the markers on a double-click and check whether the pointer is over a marker.
 * Many fields are static, so the test run, image path, user details, bubble sizes and debug level
 * set by the latest instance are shared by all instances.
 */
package com.dorrerio.nv.geomap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import com.dorrerio.nv.util.Config;
import pac1.Bean.GeoMap.GeoMapColorAndDataDTO;
import pac1.Bean.GeoMap.GeoMapDataDTO;
import pac1.Bean.GeoMap.GeoMapLocationDataDTO;
import pac1.Bean.GraphUniqueKeyDTO;
import com.dorrerio.nv.util.Log;
import pac1.Bean.NSColor;

/**
 * Registered as mouse and mouse-motion listener on its own map layer, and as action listener on
 * the help button, whose handler does nothing.
 */
public class NVGeoMap implements ActionListener, MouseListener, MouseMotionListener {
  private static String className = "NVGeoMap";
  /**
   * Keyed by location name; each key in graphUniqueKeyDTOArr is matched to an entry here through
   * its vector name.
   */
  private HashMap<String, GeoMapLocationDataDTO> geoMapLocationDataDTOMap = null;
  /**
   * Each element is used twice: its vector name finds the location, and the element itself is the
   * key into that location's graph-data map.
   */
  public GraphUniqueKeyDTO graphUniqueKeyDTOArr[] = null; 
  public String graphName = null;
  /**
   * Within this class it is only raised by setMaxValue and never reset, so it holds the highest
   * value seen across all rebuilds.
   */
  public double maxValue = 0.0;

  public NVDefaultMapLayer markerLayer;

  private static URL imgPath;
  private static int testRun;
  private static String userName;
  private static String userType;
  private static String groupName;
  private JButton help;
  /**
   * Static, yet the constructors assign it through this, so the debug level of the most recently
   * built instance applies to every instance.
   */
  public static int debugLevel = 0;
  public static boolean isZoomLevelSet = false;
  public static boolean isCustomZoomLevelSet = false;
  public static GeoMapDataDTO geoMapDataDTO = null;
  private static int graphPanelWidth = 0, graphPanelHeight = 0;

  private JFrame frame;
  private JPanel nvGeopMapPanel;
  private static BasicService basicService = null; 
  
  /**
   * Config keys for the bubble size limits; the *_VALUE fields below start at 20 and 50 and keep
   * whatever the last successful read left in them.
   */
  private static String  MIN_BUBBLE_SIZE = "netstorm.geoMap.minBubbleSize"; 
  private static String  MAX_BUBBLE_SIZE = "netstorm.geoMap.maxBubbleSize";
  public static int MIN_BUBBLE_SIZE_VALUE = 20;
  public static int MAX_BUBBLE_SIZE_VALUE = 50;

  /**
   * Sets only the debug level; markerLayer, frame and the data fields stay null, so any method
   * that touches the map needs the full constructor.
   */
  public NVGeoMap(int debugLevel){
    this.debugLevel = debugLevel; 
  }
 
  public NVGeoMap(int debugLevel, String graphName,  GraphUniqueKeyDTO graphUniqueKeyDTOArr[], GeoMapDataDTO geoMapDataDTO, int testRun, URL imgPath, String userName, String userType,
                  String groupName, boolean isLastValue, int zoomLevel) 
  {
    try{
      this.debugLevel = debugLevel;
      this.graphUniqueKeyDTOArr = graphUniqueKeyDTOArr;

      if(debugLevel > 0) 
        Log.debugLogAlways(className, "NVGeoMap", "", "", "Constructor called testRun = " + testRun + ", imgPath =" + imgPath + ", zoomLevel = " + zoomLevel);

      // A null geoMapDataDTO throws here; the outer catch only logs it, so the frame is never
      // created and getFrame returns null.
      this.geoMapLocationDataDTOMap = geoMapDataDTO.getGeoMapLocationDataDTOMap();
      this.imgPath = imgPath;
      this.testRun = testRun;
      this.userName = userName;
      this.userType = userType;
      this.groupName = groupName;
      this.graphName = graphName;
      setBubbleParameters();
      String logoImageFullPath, fullGeoMapName;
      String imgName = "";
      // The title names the kind of value shown; for example graphName "SampleGraph" with
      // isLastValue false gives "SampleGraph-GeographicDisplay (Average)".
      if(isLastValue)
        fullGeoMapName = graphName + "-GeographicDisplay (Last)";
      else
        fullGeoMapName = graphName + "-GeographicDisplay (Average)";

       // Built by string concatenation with the URL's text, going two directories above imgPath,
       // so imgPath needs a trailing slash for this to resolve as intended.
       logoImageFullPath = imgPath + "../../images/logo_TitleIcon.png";

       if(debugLevel > 0)
         Log.debugLogAlways(className, "NVGeoMap", "", "", "fullGeoMapName = " + fullGeoMapName + ", logoImageFullPath =  " + logoImageFullPath);
        frame = new JFrame(fullGeoMapName);
        frame.setIconImage(Toolkit.getDefaultToolkit().getImage(new URL(logoImageFullPath)));//Setting Logo in Pop Up Window
        frame.setSize(400, 400);
        markerLayer = new NVDefaultMapLayer(zoomLevel);
        // Outside a JNLP launch the lookup throws; the failure is only logged, and the static
        // basicService keeps whatever value it held before.
        try
        { 
          basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
        }catch(Exception e)
        {
          Log.errorLog(className, "NVGeoMap:Constructor", "", "", "Unable to get basicService.");
        }

        markerLayer.setZoomLevel(zoomLevel);
        // This instance handles the layer's mouse events: hover checks in mouseMoved, tooltip
        // hiding, and a rebuild on double-click.
        markerLayer.addMouseListener(this);
        markerLayer.addMouseMotionListener(this);
        frame.setLayout(new BorderLayout( ));
        frame.addWindowListener(new WindowAdapter( )                   
        {
          @Override  
          public void windowClosing(WindowEvent event)
          {
            // Disposing releases only this window; other geo map windows and the application keep
            // running.
            frame.dispose( );
          }
        });

        frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        // Must run after markerLayer and frame exist, because it adds markers to the layer and
        // adds the layer to the frame.
        createComponent(testRun, imgPath);
        // Runs after createComponent has fitted the display to the markers, so this fixed centre
        // at latitude 38, longitude -85 is the last position applied.
        markerLayer.setDisplayPositionByLatLon(38, -85, zoomLevel); 
     }catch(Exception e)
     {
       Log.stackTraceLog(className, "NVGeoMap:Constructor", "", "", "Exception - ",e);
     }
  }

  /**
   * Missing or empty config values leave the current limits in place. Text that is not a number
   * throws NumberFormatException, and both limits go back to 20 and 50. If min is greater than max
   * the two are swapped, so min 60 and max 30 become 30 and 60. If they are equal, both go back to
   * the defaults.
   */
  private void setBubbleParameters()
  {
    try
    {
      if(debugLevel > 0)
        Log.debugLogAlways(className, "setBubbleParameters", "", "", "Method called.");
      String  minBubbleSize = Config.getValue(MIN_BUBBLE_SIZE);
      String  maxBubbleSize = Config.getValue(MAX_BUBBLE_SIZE);
      if((minBubbleSize != null) && !(minBubbleSize.equals("")))
        MIN_BUBBLE_SIZE_VALUE = Integer.parseInt(minBubbleSize);
      if((maxBubbleSize != null) && !(maxBubbleSize.equals("")))
        MAX_BUBBLE_SIZE_VALUE = Integer.parseInt(maxBubbleSize);
      if(MIN_BUBBLE_SIZE_VALUE > MAX_BUBBLE_SIZE_VALUE)
      {
        int tmpMinBubbleSize = MAX_BUBBLE_SIZE_VALUE;
        MAX_BUBBLE_SIZE_VALUE = MIN_BUBBLE_SIZE_VALUE;
        MIN_BUBBLE_SIZE_VALUE = tmpMinBubbleSize;
      }
      else if(MIN_BUBBLE_SIZE_VALUE == MAX_BUBBLE_SIZE_VALUE)
      {
        MIN_BUBBLE_SIZE_VALUE = 20;
        MAX_BUBBLE_SIZE_VALUE = 50; //Default parameters
      }

      if(debugLevel > 0)
        Log.debugLogAlways(className, "setBubbleParameters", "", "", "MIN_BUBBLE_SIZE_VALUE = " + MIN_BUBBLE_SIZE_VALUE + ", MAX_BUBBLE_SIZE_VALUE = " + MAX_BUBBLE_SIZE_VALUE);
    }catch(Exception e)
    {
      MIN_BUBBLE_SIZE_VALUE = 20;
      MAX_BUBBLE_SIZE_VALUE = 50; //Default parameters
    }
  }

  public void moveMap()
  {
    // Passes minus one tile size of the base map as the x offset and 0 as the y offset.
    markerLayer.moveMap(-1*markerLayer.tileController.getBaseMapSource().getMapSpace().getTileSize(), 0);
    markerLayer.repaint();
  }

  public static int getGraphPanelWidth() 
  {
    return graphPanelWidth;
  }

  public static void setGraphPanelWidth(int graphPanelWidth) 
  {
    NVGeoMap.graphPanelWidth = graphPanelWidth;
  }

  public static int getGraphPanelHeight()
  {
    return graphPanelHeight;
  }

  public static void setGraphPanelHeight(int graphPanelHeight)
  {
    NVGeoMap.graphPanelHeight = graphPanelHeight;
  }

  public JPanel getNVGeoMapPanel() 
  {
    return nvGeopMapPanel;
  }

  public void setNVGeoMapPanel(JPanel nvGeopMapPanel)
  {
    this.nvGeopMapPanel = nvGeopMapPanel;
  }

  /**
   * Offset depends on the zoom level; for example zoom 5 gives 12.5 / 5 = 2.5, zoom 3 gives 2.5,
   * and any zoom outside 3 to 11 gives 1.5.
   */
  public Double serverLatitute()
  {
    int zoom=markerLayer.getZoom();
    switch (zoom) 
    {
      case 3: return 2.5;
      case 4: return 7.2 / zoom;
      case 5: return 12.5 / zoom;
      case 6: return 16.5 / zoom;
      case 7: return 20.0 / zoom;
      case 8: return 23.5 / zoom;
      case 9: return 26.7 / zoom;
      case 10:return 29.8 / zoom;
      case 11:return 32.9 / zoom;
    }
    return 1.5;
  }

  /**
   * Builds a header with the logo on the left, a fixed title with the test run number in the
   * centre, and a help button on the right. If an image URL is malformed, the panel is returned
   * with only the parts added before the error.
   */
  public JPanel createLogoPanel() 
  {
    JPanel panel = new JPanel();

    try 
    {
      if(debugLevel > 0)
        Log.debugLogAlways(className, "createLogoPanel", "", "", "Method called");
      panel.setLayout(new BorderLayout());
      panel.setBackground(NSColor.upperPanelcolor());
      ImageIcon logoIcon = new ImageIcon(new URL(imgPath + "../../images/logo.png"));
      JLabel lb = new JLabel(logoIcon);
      panel.add(lb, BorderLayout.WEST);
      JLabel mainTitle = new JLabel("                                                                           AveragePageResponseTime-GeographicDisplay - Test Run Number : " + testRun);
      panel.add(mainTitle, BorderLayout.CENTER);
      ImageIcon helpIcon = new ImageIcon(new URL(imgPath + "../../images/completeHelp.gif"));
      help = new JButton(helpIcon);
      help.setBorder(new LineBorder(NSColor.upperPanelcolor()));
      help.setBackground(NSColor.upperPanelcolor());
      // The "help" command goes to actionPerformed, which has an empty body.
      help.setActionCommand("help");
      help.addActionListener(this);
      panel.add(help, BorderLayout.EAST);
      panel.setSize(400,40);
    } catch(MalformedURLException mue) 
    {
      Log.stackTraceLog(className, "createLogoPanel", "","", "MalformedURLException - ",mue);
    }

    return panel;
  }

  /**
   * Steps run in order: plot the markers, shift the map one tile, put the layer in the frame, fit
   * the view to the markers, then keep the layer as the panel. The parameters are only logged.
   */
  public void createComponent(int testRun, URL imgPath)
  {
    try
    {
      if(debugLevel > 0)
        Log.debugLogAlways(className, "createComponent", "", "", "Method called URL = " + imgPath + ", testRun = " + testRun);
      addLocationInMap("NVGeoMap");
      moveMap();
      frame.add(markerLayer, BorderLayout.CENTER);
      markerLayer.setDisplayToFitMapMarkers(markerLayer.getMapMarkerList());
      setNVGeoMapPanel(markerLayer);
    }catch(Exception e)
    {
     Log.stackTraceLog(className, "createComponent", "", "", "Exception - ", e);
    }
  }

  public void markerVisible(boolean show)
  {
    markerLayer.setMapMarkerVisible(show);
    markerLayer.repaint();
  }
  public void markerServer()
  {
    // Markers are removed from a copy, because removing them while walking the layer's own list
    // would change its indexes during the loop.
    List  arrayList = new ArrayList();
    arrayList.addAll(markerLayer.getMapMarkerList());
    for (int i = 0; i < arrayList.size(); i++) 
    {
      markerLayer.removeMapMarker((NVMapMarkerHolder)arrayList.get(i));
    }
    // Rebuilds from the location data, but only locations whose graph data is still present can
    // produce a bubble again.
    addLocationInMap("NVGeoMap");
  }

  //This method will set max value out of all selected Location
  private void setMaxValue()
  {
    GeoMapColorAndDataDTO geoMapColorAndDataDTO;
    GeoMapLocationDataDTO geoMapLocationDataDTO;
    String locationName = "";

    // Uses the same lookups as addLocationInMap and skips keys with no location or no data. Values
    // 3, 8 and 5 leave maxValue at 8. Because the start value is 0.0, negative values never become
    // the maximum.
    for (int i = 0; i < graphUniqueKeyDTOArr.length; i++)
    {
      double value = 0.0;
      locationName = graphUniqueKeyDTOArr[i].getVectorName();
      geoMapLocationDataDTO = null;
      geoMapColorAndDataDTO  = null;

      if(geoMapLocationDataDTOMap.containsKey(locationName))
      {
        geoMapLocationDataDTO = geoMapLocationDataDTOMap.get(locationName);
        if((geoMapLocationDataDTO != null) && (geoMapLocationDataDTO.getGraphDataDTO() != null))
        {
          geoMapColorAndDataDTO  = (GeoMapColorAndDataDTO) geoMapLocationDataDTO.getGraphDataDTO().get(graphUniqueKeyDTOArr[i]);
          if(geoMapColorAndDataDTO != null)
          {
            value = geoMapColorAndDataDTO.getGraphData();   
            if(maxValue < value)
               maxValue = value ;
          }
        }
      }

    }
  }

  public void addLocationInMap(String calledFrom) 
  {
    try
    {
      if(debugLevel > 0)
        Log.debugLogAlways(className, "addLocationInMap", "", "", "Method Called. calledFrom = " + calledFrom);
      // Nothing is plotted unless both the location map and the key array are present.
      if(geoMapLocationDataDTOMap == null || graphUniqueKeyDTOArr == null)
      {
        if(debugLevel > 0)
          Log.debugLogAlways(className, "addLocationInMap", "", "", "geoMapLocationDataDTOMap = " + geoMapLocationDataDTOMap + " , graphUniqueKeyDTOArr = " + graphUniqueKeyDTOArr);
        return ;
      }

      GeoMapColorAndDataDTO geoMapColorAndDataDTO; 
      GeoMapLocationDataDTO geoMapLocationDataDTO;
      HashMap graphDataDTOMap;
      String locationName = "";
      boolean bubbleAdded = false;
      // A failure here is only logged, and plotting continues.
      try
      {
       markerLayer.tooltip.setVisible(false);
      }catch(Exception ex)
      {
       Log.errorLog(className, "addLocationInMap", "", "", "Exception - " + ex);
      }

      Color newColor;
      int keyCount = graphUniqueKeyDTOArr.length;
      // The list is cleared directly rather than through removeMapMarker, so each call starts from
      // an empty marker list.
      markerLayer.mapMarkerList.clear();
      // Computed before the loop so every dot receives the same maximum, whatever order the keys
      // come in.
      setMaxValue();
      for (int i = 0; i < graphUniqueKeyDTOArr.length; i++)
      {
        double value = 0.0;
        locationName = graphUniqueKeyDTOArr[i].getVectorName();
        geoMapLocationDataDTO = null;
        geoMapColorAndDataDTO  = null;
        if(geoMapLocationDataDTOMap.containsKey(locationName))
        {
          geoMapLocationDataDTO = geoMapLocationDataDTOMap.get(locationName);

          if((geoMapLocationDataDTO != null) && (geoMapLocationDataDTO.getGraphDataDTO() != null))
          {
            graphDataDTOMap = geoMapLocationDataDTO.getGraphDataDTO();
            if(graphDataDTOMap != null)
            {
              geoMapColorAndDataDTO  = (GeoMapColorAndDataDTO) graphDataDTOMap.get(graphUniqueKeyDTOArr[i]);
              if(geoMapColorAndDataDTO == null)
              {
                if(debugLevel > 0)
                  Log.debugLogAlways(className, "addLocationInMap", "", "", "Graph is not available in Hashmap. DTO = " + graphUniqueKeyDTOArr[i]);
                continue;
              }
              else
                value = geoMapColorAndDataDTO.getGraphData(); 
            }
            else
            {
              continue;
            }
          }
          else
          {
            if(debugLevel > 0)
              Log.debugLogAlways(className, "addLocationInMap", "", "", "Value is null");
            continue;
          }
        }
        else
        {
          if(debugLevel > 0)
            Log.debugLogAlways(className, "addLocationInMap", "", "", "locationName = "  + locationName + " not availble in geoMapLocationDataDTOMap map.");
          continue;
        }

        // Zero, negative and NaN values get no bubble; NaN already fails the value > 0 test.
        if((value > 0) && (!Double.isNaN(value)))
        {
          bubbleAdded = true;
          Color color = geoMapColorAndDataDTO.getColor();
          // Alpha 180 out of 255 makes the bubble partly see-through, so the map and overlapping
          // bubbles stay visible.
          newColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), 180);
          NVMapMarkerDot nVMapMarkerDot = new NVMapMarkerDot(geoMapLocationDataDTO.getCountry(), geoMapLocationDataDTO.getRegion(), geoMapLocationDataDTO.getLatitude(),geoMapLocationDataDTO.getLongitude(), value, maxValue, graphName, newColor, markerLayer.getZoomLevel());
          // True is passed only when the last key in the array produces a bubble; if that key is
          // skipped, no call in this loop passes true.
          if(i == keyCount-1)
          {
            markerLayer.addMapMarker(nVMapMarkerDot, markerLayer, true);
          }
          else
          {
            markerLayer.addMapMarker(nVMapMarkerDot, markerLayer, false);
          }

          // Drops this location's graph data once its bubble is added, so later keys for the same
          // location, and later rebuilds, take the "Value is null" branch and are skipped.
          geoMapLocationDataDTO.setGraphDataDTO(null);
        }
        else
        {
          if(debugLevel > 0) 
            Log.debugLogAlways(className, "addLocationInMap", "", "", "Graph Data is null for " + graphUniqueKeyDTOArr[i] + ", so not adding the bubble." );
        }
      }//For loop close
        // Repeats the clear from before the loop when no key produced a bubble.
        if((!bubbleAdded) && (markerLayer != null) && (markerLayer.mapMarkerList != null)) 
        {
          if(debugLevel > 0)
            Log.debugLogAlways(className, "addLocationInMap", "", "", "All Values are zero.");
          markerLayer.mapMarkerList.clear();
        }
    }catch(Exception e)
    {
      Log.stackTraceLog(className, "addLocationInMap", "", "", "Exception - ", e);
    }
  }

  /**
   * Zoom 4 gives 6.0 / 4 = 1.5, zoom 8 gives 1 / 9.6 ≈ 0.104, zoom 3 gives 3.0, and any zoom
   * outside 3 to 18 gives 2.0.
   */
  public Double markerLongitute()
  {
    int zoom = markerLayer.getZoom();
    switch (zoom) 
    {
      case 3:return 3.0;
      case 4:return 6.0 / zoom;
      case 5:return 3.8 / zoom;
      case 6:return 2.0 / zoom;
      case 7:return 1.4 / zoom;
      case 8:return 1.0 / (zoom+1.6);
      case 9:return 1.0 / (zoom+9.6);
      case 10:return 1.0 / (zoom+25.6);
      case 11:return 1.0 / (zoom+65.6);
      case 12:return 1.0 / (zoom+155.6);
      case 13:return 1.0 / (zoom+380.6);
      case 14:return 1.0 / (zoom+790.6);
      case 15:return 1.0 / (zoom+1590.6);
      case 16:return 1.0 / (zoom+3200.6);
      case 17:return 1.0 / (zoom+6460);
      case 18:return 1.0 / (zoom+12900);
    }
    return 2.0;
  }
  /**
   * Zoom 7 gives 1.0 / 7 ≈ 0.143, zoom 12 gives 0.1 / 22 ≈ 0.0045, and any zoom outside 3 to 18
   * returns the argument d unchanged.
   */
  public Double markerLatitute(Double d) 
  {
    int zoom=markerLayer.getZoom();
    switch ( zoom ) 
    {
      case 3: return 2.5 ;
      case 4: return 4.2 / zoom;
      case 5: return 2.5 / zoom;
      case 6: return 1.5 / zoom;
      case 7: return 1.0 / zoom;
      case 8: return 0.5 / zoom;
      case 9: return 0.3 / zoom;
      case 10:return 0.2 / zoom;
      case 11:return 0.1 / zoom;
      case 12:return 0.1 / (zoom+10) ;
      case 13:return 0.1 / (zoom+40) ; 
      case 14:return 0.1 / (zoom+100) ; 
      case 15:return 0.1 / (zoom+150) ; 
      case 16:return 0.1 / (zoom+290);
      case 17:return 0.1 / (zoom+550) ; 
      case 18:return 0.1 / (zoom+1000) ; 
    }
    return d;
  }

  @Override
  public void mouseClicked(MouseEvent e) 
  {
    try
    {
      // Only a double-click rebuilds; single clicks do nothing here.
      if(e.getClickCount() == 2) 
      {
        List lst = markerLayer.getMapMarkerList();
        if(lst != null)
          for (int i = 0; i < lst.size(); i++) 
          {
            NVMapMarkerHolder Holder = (NVMapMarkerHolder) lst.get(i);
             markerLayer.removeMapMarker(Holder);
          }

          // Runs on every double-click, even when the marker list is null, and the layer is
          // refreshed after the rebuild.
          addLocationInMap("NVGeoMap");
          markerLayer.refreshMap();
        }
     } catch(Exception exp)
       {
         Log.stackTraceLog(className, "mouseClicked", "", "", "Exception - ", exp);
       }
  }
  
  public void mousePressed(MouseEvent e)
  {
    try
    {
     // A press hides any open tooltip; a failure is only logged.
     markerLayer.tooltip.setVisible(false);
    }catch(Exception ex)
    {
     Log.errorLog(className, "mouseClicked", "", "", "Exception - " + ex);
    }
  }
  
  public void mouseReleased(MouseEvent e){
  }
  
  public void mouseEntered(MouseEvent e) 
  {
    try
    {
     // Hides the tooltip whenever the pointer enters the layer.
     markerLayer.tooltip.setVisible(false);
    }catch(Exception ex)
    {
     Log.errorLog(className, "mouseEntered", "", "", "Exception - " + ex);
    }
  }
  public void mouseExited(MouseEvent e) {
  }

  public JFrame getFrame()
  {
    return frame;
  }

  public void setFrame(JFrame frame)
  {
    this.frame = frame;
  }

  public static URL getImgPath() 
  {
    return imgPath;
  }

  public static String getUserName() 
  {
    return userName;
  }

  public static int getTestRun() 
  {
    return testRun;
  }

  public static String getUserType() 
  {
    return userType;
  }

  public static String getGroupName()
  {
    return groupName;
  }

  /**
   * Returns null when no lookup has ever succeeded.
   */
  public static BasicService getBaseicSerice()
  {
    return basicService;
  }

  @Override
  public void actionPerformed(ActionEvent arg0) 
  {
  }

  public static void main(String[] args) 
  {
    try 
    {
      NVGeoMap geoMap;
      geoMap = null;
      int debugLevel = 3;
      // Builds sample data with fillGeoMapData and a single key for the vector
      // "Others,UnitedStates", then opens the window at zoom 4 with average values.
      GeoMapDataDTO geoMapDataDTO = new GeoMapDataDTO();
      geoMapDataDTO.fillGeoMapData();

      URL iPath = new URL("http://localhost:81/netstorm/realTimeGraph/client/");
      GraphUniqueKeyDTO graphUniqueKeyDTO = new GraphUniqueKeyDTO(10210, 1, "Others,UnitedStates", null);
      GraphUniqueKeyDTO[] graphUniqueKeyDTOArr = new GraphUniqueKeyDTO[1];
      graphUniqueKeyDTOArr[0] = graphUniqueKeyDTO;
      boolean isLastValue = false;
      int zoomLevel = 4;
      geoMap = new NVGeoMap(debugLevel, "SampleGraph", graphUniqueKeyDTOArr, geoMapDataDTO, 2226, iPath,"","","",isLastValue, zoomLevel);
      // getFrame is null if the constructor failed, and only MalformedURLException is caught in
      // this method.
      geoMap.getFrame().setVisible(true);
    } catch (MalformedURLException e) 
      {
        Log.stackTraceLog(className, "main", "","", "MalformedURLException - ",e);
      }

  }

  @Override
  public void mouseDragged(MouseEvent e) 
  {
  }

  @Override
  public void mouseMoved(MouseEvent e)
  {
    // Hover handling is left to the layer, which gets the pointer position and the button of the
    // event.
    markerLayer.checkPointOnMarker(markerLayer, e.getPoint(), e.getButton());
  }
}
