/*
 * Serves heat-map and replay data to the web API by delegating to NVSessionStat and
 * NVDataContainer and wrapping their rows in json-simple arrays and objects. Page heat maps also
 * carry an average fold height. It is computed by building a weighted-average SQL query over the
 * per-client aggregate heat-map table and passing it through the NVQueryTable partition rewrite,
 * with the plain query as fallback. Numeric inputs arrive as strings and are parsed on entry. A
 * malformed number therefore throws out of the public methods, except getHeatMapData, which
 * catches it.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVSessionStat;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NVHeatMapData {

	NVQueryTable nvquerytable = null;
	private String className = NVHeatMapData.class.getSimpleName();
	/**
	 * Holds the result set of the latest fold-height query.
	 */
	private ResultSet rs;
	NVReportQuery nvReportQueryObj = new NVReportQuery();
	/**
	 * Both are built once per instance; getAvgFoldHeight replaces nvReportQueryObj with a fresh
	 * one, while nvSessionStat keeps the first.
	 */
	NVSessionStat nvSessionStat = new NVSessionStat(nvReportQueryObj);

	/**
	 * Returns the replay data strings for the version and channel with every double quote removed,
	 * or an empty array when the lookup returns null. pageId is not used.
	 */
	public JSONArray getReplaySession(String pageId, String stime, String etime, String version, String channelId) {
		BigDecimal versionAsBigDecimal = new BigDecimal(version);
		int channelIdAsInt = Integer.parseInt(channelId);

		//subtract 30 mnts from stime and add 30 mnts to etime
		long startTime = 0, endTime = 0;
		// stime and etime are in seconds and are widened by 1800 s before conversion to ms, so
		// stime 1000000 gives (1000000-1800)*1000 = 998200000. A blank value stays 0.
		if(!stime.trim().equals(""))
			startTime = (Long.parseLong(stime) - 1800) * 1000;
		if(!etime.trim().equals(""))
			endTime = (Long.parseLong(etime) + 1800) * 1000;

		JSONArray result = null;
		Object[] replayDataSet = nvSessionStat.getReplayDataSet(versionAsBigDecimal, channelIdAsInt, startTime, endTime);

		result = new JSONArray();
		if(replayDataSet != null)
		{
			for (int i = 0; i < replayDataSet.length; i++) {
				// Each element must be a String or the cast throws.
				result.add(((String) replayDataSet[i]).replaceAll("\"", ""));
			}
		}
		return result;
	}

	/**
	 * Each heat string is wrapped in its own one-element array, so heatmapdata looks like
	 * [[s1],[s2],...]. segmentId reaches createFoldHeightQuery as its segment filter through
	 * getAvgFoldHeight's alpha parameter. avgfoldheight is -1 when there are no page views or an
	 * SQLException occurs.
	 */
	public JSONObject getHeatMapDataForPage(String pageSessionId, String startTime, String endTime, String pageId, String channelId, String deviceType, String alphaValue, String segmentId) {
		Object[] data = null;
		JSONArray result = new JSONArray();
		JSONObject finalResult = new JSONObject();
		System.out.println(pageSessionId + " " + startTime + " " + endTime + " " + pageId + " " + channelId + " " + deviceType + " " + alphaValue);

		//fetch avg foldheight
		int avgFoldHeight = getAvgFoldHeight(pageId, deviceType, Integer.parseInt(channelId), Long.parseLong(startTime), Long.parseLong(endTime), Integer.parseInt(segmentId));

		Object[] heat =  nvSessionStat.getHeatMapDataSet(pageId, deviceType, Integer.parseInt(channelId), Long.parseLong(startTime), Long.parseLong(endTime), Integer.parseInt(segmentId), Integer.parseInt(alphaValue));
		if(heat != null)
		{
			JSONArray innerArray = null;
			for (int i = 0; i < heat.length ; i++) {
				innerArray = new JSONArray();
				innerArray.add((String) heat[i]);
				result.add(innerArray);
			}
		}
		finalResult.put("heatmapdata", result);
		finalResult.put("avgfoldheight", avgFoldHeight);
		return finalResult;
	}

	/**
	 * Only the exact string "false" selects the whole-session data set; any other value, including
	 * "False", selects the last-page set. counts comes from NVDataContainer.loadCountData for the
	 * same window. On any exception the error is logged and whatever was filled so far is
	 * returned, with counts still 0 if loading had not finished.
	 */
	public JSONObject getHeatMapData(String pageSessionId, String startTime, String endTime, String pageId, String channelId, String deviceType, String alphaValue, String lastPageOnly) 
	{
		Object[] data = null;
		JSONArray result = new JSONArray();
		int counts = 0;
		JSONObject finalResult = new JSONObject();
		System.out.println(pageSessionId + " " + startTime + " " + endTime + " " + pageId + " " + channelId + " " + deviceType + " " + alphaValue);

		try
		{
			Object[] heat = null;
			if(lastPageOnly.equals("false"))
				heat = nvSessionStat.getSessionHeatMapDataSet(pageId, deviceType, Integer.parseInt(channelId), Long.parseLong(startTime), Long.parseLong(endTime), Integer.parseInt(alphaValue));
			else
				heat = nvSessionStat.getLastPageHeatMapDataSet(pageId, deviceType, Integer.parseInt(channelId), Long.parseLong(startTime), Long.parseLong(endTime), Integer.parseInt(alphaValue));

			counts = NVDataContainer.loadCountData(Long.parseLong(startTime), Long.parseLong(endTime),pageId,Integer.parseInt(channelId));
			
			if(heat != null)
			{
				JSONArray innerArray = null;
				for (int i = 0; i < heat.length ; i++) {
					innerArray = new JSONArray();
					innerArray.add((String) heat[i]);
					result.add(innerArray);
				}
			}
		}catch(Exception e)
		{
			Log.stackTraceLog(className, "getHeatMapData", "", "", "Exception : ", e);
		}
		finalResult.put("data", result);
		finalResult.put("counts", counts);
		return finalResult;
	}

    /**
     * Maps pageIndentifier to a numeric page id through NVReportQuery.getPageId and reads
     * avgfoldheight from the last returned row. The query yields one row; the result is -1 when
     * there is no row or an SQLException occurs.
     */
    public int getAvgFoldHeight(String pageIndentifier, String deviceType, int channel, long stime, long etime, int alpha)
    {
      Log.debugLog(className, "getAvgFoldHeight", "", "", "Method starts");

      String query;
      String baseQuery;
      long timeRange;
      String[] tables;
      long stnEpoch;
      int avgFoldHeight = -1;
      
      try
      {
        nvReportQueryObj = new NVReportQuery();

        baseQuery = createFoldHeightQuery(nvReportQueryObj.getPageId(pageIndentifier), deviceType, channel, stime, etime, alpha);
        tables = new String[]{"NVAggregateHeatMapTable"};
        stnEpoch = System.currentTimeMillis();
        // Asks NVQueryTable for a form of the query over the NVAggregateHeatMapTable partitions,
        // with the window in seconds. A null result set means no tables are partitioned, and the
        // base query runs instead.
        query = nvquerytable.getStnQuery(baseQuery, stime / 1000, etime / 1000, tables);
        rs = DBConnectionManager.executeQuery(query);
        
        // stnEpoch covers only building and running the partition query, in ms.
        stnEpoch = System.currentTimeMillis() - stnEpoch;
        timeRange = etime - stime;

        Log.queryDurationLog(className, "getAvgFoldHeight", timeRange, stnEpoch, nvquerytable.getStnQuery(baseQuery, stime, etime, tables));
        
        if (rs == null) {
          // no tables are partioned
          rs = DBConnectionManager.executeQuery(baseQuery);
        }
        
        while(rs.next()){
          avgFoldHeight = rs.getInt("avgfoldheight");
        }
        
      }
      catch (SQLException e)
      {
        Log.stackTraceLog(className, "getAvgFoldHeight", "", "", "Exception : ", e);
        avgFoldHeight = -1;
      }
      
      return avgFoldHeight;
  }

  /**
   * Averages ypos weighted by pageview: 2 views at ypos 100 and 1 at ypos 400 give (200+400)/3 =
   * 200, and the CASE yields -1 when there are no views. startTime and endTime are taken in ms and
   * compared to timestamp in seconds. channel -1 skips the channel filter, a null deviceType skips
   * the device filter (otherwise it must parse as an int), and segmentId 0 skips the segment mask.
   */
  public String createFoldHeightQuery(int pageId, String deviceType, int channel, long startTime, long endTime, int segmentId)
  {
    Log.debugLogAlways(className, "createFoldHeightQuery", "", "", "Method starts ");
    String query = "";
    String segmentFilter = "";
    String[] segmentName = null;

    if(segmentId != 0)
    {
      int userSegmentMaskValue[] = NVDataContainer.getUserSegmentMaskValue();
      // The mask condition text comes from NVUtils.getSegmentFilterStr for the user segment masks
      // and this single segment.
      segmentFilter = " segmentmask " + NVUtils.getSegmentFilterStr(userSegmentMaskValue, new int[]{segmentId});
    }
    
    String baseQuery = "select case when sum(pageview) > 0 then sum(ypos * pageview) / sum(pageview) else -1 end as avgfoldheight from NVAggregateHeatMapTable_"+Config.getClientId();
    query = baseQuery + " where timestamp >= "+startTime / 1000 +" and timestamp <= "+ endTime / 1000 +"  and pageid = " + pageId;

    // Only select values of the channel passed
    if(channel != -1)
    {
      query += " and channel = " + channel;
    }

    if(deviceType != null)
    {
      query += " and devicetype = " + Integer.parseInt(deviceType.trim());
    }

    if(!segmentFilter.equals(""))
    {
      query += " and " + segmentFilter;
    }

    Log.debugLogAlways(className, "createFoldHeightQuery", "", "", "Query- " + query);

    return query;
  }
  
}
