/*
 * Builds SQL over the per-client attention-map aggregate table, runs it, and turns the rows into a
 * JSON heat map keyed by vertical pixel position. processdatalist drives the flow:
 * getAttentionMapDataSet fetches one row per scrolled range (start, end) with session count, mean
 * duration and page views, and getAvgFoldHeight fetches a page-view-weighted mean of scroll end
 * positions. Both fetches build their SQL through the create methods, which share the same time,
 * page, channel, device and segment filters. Each fetch first runs the query wrapped by
 * getStnQuery and runs the plain query when that gives no result set. Both fetches store into the
 * rs and nvReportQueryObj fields, so calls on one instance overwrite each other's result set.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.services.NVQueryTable;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.postgresql.util.PSQLException;

public class NVAttentionHeatMap 
{
  String className = "NVAttentionHeatMap";

  NVQueryTable nvquerytable = new NVQueryTable();
  
  private Connection con = null;
  private Statement stmt = null;
  /**
   * Shared by getAttentionMapDataSet and getAvgFoldHeight; each replaces it with its own query's
   * rows.
   */
  private ResultSet rs = null;

  /**
   * Replaced with a fresh NVReportQuery at the start of each fetch and used to turn a page name
   * into the numeric page id; the Exception branch of getAttentionMapDataSet reuses it.
   */
  private NVReportQuery nvReportQueryObj;
      
  /**
   * Holds one scrolled range read from the query (ypos up to value2), or, inside processdatalist,
   * the running totals for one pixel row; a DTO whose dberror is set carries a failed query's
   * message instead of data.
   */
  public static class NVAttentionHeatMapDTO 
  {
    private int ypos = 0;
    private int count = 0;
    private int value2 = 0;
    /**
     * Holds the mean duration read from the query, but processdatalist stores a count-weighted sum
     * here before setAvgDuration divides it back down.
     */
    private double duration = 0;
    private double avgduration = 0;
    private int pageviews = 0;
    private String dberror= "";
    
    public void setdberror(String dberror)
    {
      this.dberror = dberror;
    }
    
    public String getdberror()
    {
      return dberror;
    }
    
    public void setPageViews(int pageviews)
    {
      this.pageviews = pageviews;
    }
    
    public int getPageViews()
    {
      return pageviews;
    }
    
    public int getYpos()
    {
      return ypos;
    }
    
    public void setYpos(int ypos)
    {
      this.ypos = ypos;
    }
    
    public void setCount(int count)
    {
      this.count = count;
    }
    
    public int getCount()
    {
      return count;
    }
    
    public int getValue2()
    {
      return value2;
    }
    
    public void setValue2(int value2)
    {
      this.value2 = value2;
    }
    
    public Double getDuartion()
    {
      return duration;
    }
    
    public void setDuration(Double durationValue)
    {
      this.duration = durationValue;
    }
    
    /**
     * Uses double division, so a zero count gives NaN or Infinity instead of throwing; 30.0 over a
     * count of 12 gives 2.5.
     */
    public void setAvgDuration()
    {
      this.avgduration = duration/count;
    }
    
    public Double getAvgDuration()
    {
      return avgduration;
    }

}
      
  /**
   * Same averaging as the heat-map DTO, except that the duration and the average are both rounded
   * to two decimals through round.
   */
  public static class NVAttentionMapDTO 
  {
    private double avgduration = 0;
    private double duration = 0;
    private int count = 0;

    public void setCount(int count)
    {
      this.count = count;
    }
    
    public int getCount()
    {
      return count;
    }    
    
    public void setAvgDuration()
    {
      this.avgduration = round((duration/count), 2);
    }
    
    public double getAvgDuration()
    {
      return avgduration;
    }
    
    public Double getDuartion()
    {
      return duration;
    }

    public void setDuration(Double durationValue)
    {
      this.duration = round(durationValue, 2);
    }
  }
  
  public String createAttentionHeatMapQuery(int pageId, String deviceType, int channel, long startTime, long endTime, int userSegment)
  {
    String andSegmentStr = "";
    String segmentFilterStr = null;
    
    // A segment of 0 means no segment filter; otherwise the single id is turned into filter text
    // by NVUtils and written after the segmentmask column.
    if(userSegment != 0)
    {
      int segmentIds[] = new int[1];
      segmentIds[0] = userSegment;
      
      int segmentMaskValue [] = NVDataContainer.getUserSegmentMaskValue();
      segmentFilterStr = NVUtils.getSegmentFilterStr(segmentMaskValue, segmentIds);
      
      andSegmentStr = " segmentmask " + segmentFilterStr;
    }
    
    // Created Query with where condition and columns name
    String query =  "select scrollstartpos as ypos, scrollendpos as value2, sum(duration_sum)/sum(duration_count) as duration, sum(sessioncount) as count , " +
                    "sum(pageview) as pageviews from NVAggregateAttentionMapTable_" + Config.getClientId();
    
    // Start and end arrive in milliseconds and are divided by 1000 to match the timestamp column;
    // both bounds are inclusive, so 5000 to 9999 ms selects seconds 5 through 9.
    query = query +  " where timestamp >= " + startTime / 1000L + " and timestamp <= " + endTime / 1000L + " " +  " and pageid = " + pageId;
    
    // A channel of -1 keeps every channel.
    if (channel != -1)
    {
      query = query + " and channel = " + channel;
    }
    
    // A null device type keeps every device; any other value must parse as a long.
    if (deviceType != null)
    {
      query = query + " and devicetype = " + toDeviceTypeLiteral(deviceType);
    }
    
    if(!andSegmentStr.equals(""))
    {
      query = query + " and " + andSegmentStr;
    }
    
    // Rows are summed per (start, end) range, with duration as total duration over total duration
    // samples.
    query = query + " group by ypos,value2 ";
    
    // Only the 1000 ranges with the most sessions are returned.
    query = query + " order by count desc limit " + "1000" + " ";

    Log.debugLogAlways(className, "createAttentionHeatMapQuery", "", "", "Query- " + query);
    return query;
  }
  
  public ArrayList<NVAttentionHeatMapDTO> getAttentionMapDataSet(String pageName, String deviceType, int channel, long startTime, long endTime, int userSegment) 
  {
	  Log.debugLog(className, "getAttentionMapDataSet", "", "", "Method starts");
	  
	  ArrayList<NVAttentionHeatMapDTO> attentionmapData = new ArrayList<NVAttentionHeatMapDTO>();
	  try
	  {
	    nvReportQueryObj = new NVReportQuery();
	      
	    int pageId = nvReportQueryObj.getPageId(pageName);
	      
	    String attentionMapQueryResult = createAttentionHeatMapQuery(pageId, deviceType, channel, startTime, endTime, userSegment);
	    String tables[] = {"NVAggregateAttentionMapTable"};
        
	    // The wrapped query gets the bounds in seconds, like the where clause.
	    long qTime = System.currentTimeMillis();
		// Formating query for stn
		rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(attentionMapQueryResult, startTime/1000 ,endTime/1000 ,tables));
        qTime = System.currentTimeMillis() - qTime;
        long diffTime = endTime - startTime;
        Log.queryDurationLog(className, "getAttentionMapDataSet", diffTime, qTime, nvquerytable.getStnQuery(attentionMapQueryResult,startTime ,endTime ,tables) ); 
        
        if (rs == null) // Either it is not aggregate query or stn is not running with this query
    	  rs = DBConnectionManager.executeQuery(attentionMapQueryResult);
	      
	    // Duration is read as text and parsed, so a SQL NULL there throws and is handled by the
	    // Exception branch.
	    while(rs.next())
	    {
	      NVAttentionHeatMapDTO attentionHeatMapData = new NVAttentionHeatMapDTO();
	      
	      attentionHeatMapData.setYpos(rs.getInt("ypos"));
	      attentionHeatMapData.setCount(rs.getInt("count"));
	      attentionHeatMapData.setDuration(Double.parseDouble(rs.getString("duration")));
	      attentionHeatMapData.setValue2(rs.getInt("value2"));
	      attentionHeatMapData.setPageViews(rs.getInt("pageviews"));
	      
	      attentionmapData.add(attentionHeatMapData);
	    }
	  }
	  catch(SQLTimeoutException | PSQLException e)
	   {
	     // Timeout and PostgreSQL errors yield a one-element list whose only DTO carries a
	     // message, picked by whether the error text mentions a timeout; its ypos and value2 stay
	     // 0, so processdatalist adds no pixels for it and only reports the message. This clause
	     // must precede the SQLException one, since Java rejects a subclass catch after its
	     // superclass.
	     ArrayList<NVAttentionHeatMapDTO> attentionmapDatalist = new ArrayList<NVAttentionHeatMapDTO>();
	      NVAttentionHeatMapDTO attentionMapData = new NVAttentionHeatMapDTO();
	
	      if (e.getMessage().contains("timeout"))
	        attentionMapData.setdberror("Error: DB Query Timeout. Try for smaller duration.");
	      else
	        attentionMapData.setdberror("Error: DB Query Failed.");
	    
	      attentionmapDatalist.add(attentionMapData);
	      return attentionmapDatalist;
	  }
	  catch(SQLException e)
	  {
	    // Other SQL errors give the same one-element list with the generic message.
	    ArrayList<NVAttentionHeatMapDTO> attentionmapDatalist = new ArrayList<NVAttentionHeatMapDTO>();
	    NVAttentionHeatMapDTO attentionMapData = new NVAttentionHeatMapDTO();  
	    
	    attentionMapData.setdberror("Error: DB Query Failed.");
	    attentionmapDatalist.add(attentionMapData);
	    return attentionmapDatalist;
	  }
	  catch(Exception e)
	  {
	    // Any other exception is logged, then the plain query is rebuilt and run directly,
	    // skipping the wrapped attempt; its rows are appended to the same list, and an SQL error
	    // here is only logged.
	    Log.stackTraceLog(className, "getAttentionMapDataSet", "", "", "Exception : ", e);
	    
	    try
	    {
	      rs = DBConnectionManager.executeQuery(createAttentionHeatMapQuery(nvReportQueryObj.getPageId(pageName), deviceType, channel, startTime, endTime, userSegment));
	        
	      while(rs.next())
	      {
	        NVAttentionHeatMapDTO attentionHeatMapData = new NVAttentionHeatMapDTO();
	            
	        attentionHeatMapData.setYpos(rs.getInt("ypos"));
	        attentionHeatMapData.setCount(rs.getInt("count"));
	        attentionHeatMapData.setDuration(Double.parseDouble(rs.getString("duration")));
	        attentionHeatMapData.setValue2(rs.getInt("value2"));
	        attentionHeatMapData.setPageViews(rs.getInt("pageviews"));

	        attentionmapData.add(attentionHeatMapData);
	      }
	    }
	    catch(SQLException ex)
	    {
	      Log.stackTraceLog(className, "getAttentionMapDataSet", "", "", "Exception : ", ex);
	    }
	  }
	    
	  return attentionmapData;
  }
  
  public String processdatalist(String pageName, String deviceType, int channel, long startTime, long endTime, int userSegment)
  {
    // Uses a new instance, so the rs and nvReportQueryObj fields of this object are left
    // untouched.
    NVAttentionHeatMap nvAttentionHeatMap = new NVAttentionHeatMap();
    List<NVAttentionHeatMapDTO> dataSet = new ArrayList<>();

    Map<Integer, NVAttentionHeatMapDTO> attentionmapdata = new HashMap<Integer, NVAttentionHeatMapDTO>();
    Map<Integer, Double> maxcount = new HashMap<Integer, Double>();
    Map<String, String> dberror = new HashMap<String, String>();
    
    Map<Integer, Integer> avgFoldHeight = new HashMap<Integer, Integer>();
    
    try
    {
      dataSet = nvAttentionHeatMap.getAttentionMapDataSet(pageName, deviceType, channel, startTime, endTime, userSegment);
      int aHeight = nvAttentionHeatMap.getAvgFoldHeight(pageName, deviceType, channel, startTime, endTime, userSegment);
      for(int j=0; j<dataSet.size();++j)
      {
        NVAttentionHeatMapDTO nvAttentionHeatMapDTO = dataSet.get(j);
        // Spreads each range over every pixel from ypos up to, not including, value2: a row from
        // 100 to 103 adds to pixels 100, 101 and 102, and an error row with both ends 0 adds to
        // none.
        for (int k = nvAttentionHeatMapDTO.ypos; k < nvAttentionHeatMapDTO.value2;++k)
        {
          if(!attentionmapdata.containsKey(k))
            attentionmapdata.put(k,new NVAttentionHeatMapDTO());

          attentionmapdata.get(k).count+=nvAttentionHeatMapDTO.count;
          // Weighting by count makes the later division a session-weighted mean: count 5 at mean
          // 2.0 and count 10 at mean 3.5 on one pixel add 45.0 over 15, an average of 3.0.
          attentionmapdata.get(k).duration+=(nvAttentionHeatMapDTO.duration*nvAttentionHeatMapDTO.count);
          attentionmapdata.get(k).pageviews+=nvAttentionHeatMapDTO.pageviews;
        }

        // Every message is stored under the key "0", so at most one error reaches the response.
        if(!nvAttentionHeatMapDTO.dberror.equals(""))
          dberror.put("0",nvAttentionHeatMapDTO.dberror);
      }

      // The largest per-pixel average is returned under key -1 of maxcount.
      double maxAvgDuration = 0;
      for(Integer val : attentionmapdata.keySet())
      {
        try
        {
          if(attentionmapdata.get(val)!=null)
          {
            attentionmapdata.get(val).setAvgDuration();
            if(attentionmapdata.get(val).getAvgDuration()>maxAvgDuration)
              maxAvgDuration=attentionmapdata.get(val).getAvgDuration();
          }
        }
        catch (Exception ex)
        {
          Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
        }
      }

      maxcount.put(-1, maxAvgDuration);
      avgFoldHeight.put(-1, aHeight);
      
      // Gson writes the integer map keys as strings; data maps pixel to its accumulated DTO, while
      // maxcount and avgfoldheight each hold one value under key -1.
      Map<String , Object> responseMap = new HashMap<>();
      responseMap.put("data",attentionmapdata);
      responseMap.put("maxcount",maxcount);
      responseMap.put("dberror",dberror);
      responseMap.put("avgfoldheight", avgFoldHeight);
      
      Gson gson = new Gson();

      return gson.toJson(responseMap);  //Return response json
    }
    catch(Exception e)
    {
      // Any failure while building the response is logged and null is returned instead of JSON.
      Log.stackTraceLog(className, "getAttentionMapDataSet", "", "", "Exception : ", e);
      return null;
    }
  }
  
  /**
   * Scales by 10 to the precision, rounds to a long and scales back: 3.14159 at precision 2
   * becomes 314.159, then 314, then 3.14.
   */
  public static double round(double value, int precision)
  {
  	if(precision < 0) 
  		throw new IllegalArgumentException();

  	long factor = (long) Math.pow(10, precision);
  	value = value * factor;
  	long tmp = Math.round(value);
  	return (double) tmp / factor;
  }
  
  public int getAvgFoldHeight(String pageName, String deviceType, int channel, long startTime, long endTime, int userSegment) 
  {
    Log.debugLog(className, "getAvgFoldHeight", "", "", "Method starts");

    // Stays -1 when the query fails or returns no row; if several rows came back, the last one
    // would win.
    int avgFoldHeight = -1;
    try
    {
      nvReportQueryObj = new NVReportQuery();

      int pageId = nvReportQueryObj.getPageId(pageName);

      String query = createFoldHeightQuery(pageId, deviceType, channel, startTime, endTime, userSegment);
      String tables[] = {"NVAggregateAttentionMapTable"};

      long qTime = System.currentTimeMillis();
      // Formating query for stn
      rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTime / 1000, endTime / 1000, tables));
      qTime = System.currentTimeMillis() - qTime;
      long diffTime = endTime - startTime;
      Log.queryDurationLog(className, "getAvgFoldHeight", diffTime, qTime, nvquerytable.getStnQuery(query, startTime, endTime, tables));

      if (rs == null) // Either it is not aggregate query or stn is not running with this query
        rs = DBConnectionManager.executeQuery(query);

      while (rs.next())
      {
        avgFoldHeight = rs.getInt("avgfoldheight");
      }
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "getAttentionMapDataSet", "", "", "Exception : ", e);
      avgFoldHeight = -1;
    }

    return avgFoldHeight;
  }
  
  /**
   * Applies the same filters as createAttentionHeatMapQuery but returns a single aggregate row,
   * with no grouping or limit; each end position is weighted by its page views, so 2 views ending
   * at 500 and 1 ending at 800 give (1000 + 800) / 3 = 600, and with no page views the SQL yields
   * -1.
   */
  public String createFoldHeightQuery(int pageId, String deviceType, int channel, long startTime, long endTime, int userSegment)
  {
    Log.debugLogAlways(className, "createFoldHeightQuery", "", "", "Method starts ");
    String andSegmentStr = "";
    String segmentFilterStr = null;
    
    if(userSegment != 0)
    {
      int segmentIds[] = new int[1];
      segmentIds[0] = userSegment;
      
      int segmentMaskValue [] = NVDataContainer.getUserSegmentMaskValue();
      segmentFilterStr = NVUtils.getSegmentFilterStr(segmentMaskValue, segmentIds);
      
      andSegmentStr = " segmentmask " + segmentFilterStr;
    }
    
    // Created Query with where condition and columns name
    String query =  "select case when sum(pageview) > 0 then sum(scrollendpos * pageview) / sum(pageview) else -1 end as avgfoldheight from NVAggregateAttentionMapTable_" + Config.getClientId();

    query = query + " where timestamp >= " + startTime / 1000L + " and timestamp <= " + endTime / 1000L + " " + " and pageid = " + pageId;

    if (channel != -1)
    {
      query = query + " and channel = " + channel;
    }

    if (deviceType != null)
    {
      query = query + " and devicetype = " + toDeviceTypeLiteral(deviceType);
    }

    if(!andSegmentStr.equals(""))
    {
      query = query + " and " + andSegmentStr;
    }

    Log.debugLogAlways(className, "createFoldHeightQuery", "", "", "Query- " + query);
    return query;
  }

  /**
   * Trims the text, parses it as a long and writes it back as digits, so " 3 " becomes 3, while
   * non-numeric text throws NumberFormatException before any query runs.
   */
  private static String toDeviceTypeLiteral(String deviceType)
  {
    return String.valueOf(Long.parseLong(deviceType.trim()));
  }
}
