/*
 * Builds and runs a page-performance query over the client's NVPageAggregateTable.
 * getJSONReportDetails converts the millisecond window to epoch seconds. getQueryInformation picks
 * the grouping column and metadata join from the filter's Type and appends the WHERE clauses from
 * getQueryString, and executeQuery runs the SQL. Each timing metric is a count-weighted average
 * over the grouped rows, divided by 1000, rounded to two places, and 0 when no samples exist. The
 * browseros Type swaps in getJoinedQuery, which groups by OS and browser together and labels each
 * row through two metadata joins.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PagePerformanceReport extends NVSpecialReportUtility
{
  public long StTime = 0l, EtTime = 0l;
	public static String pageid = "";

	
	/**
	 * Returns the rows from executeQuery copied into a new array in the same order.
	 */
	public JSONArray getJSONReportDetails(String startTime, String endTime,String filter) 
	{
	  Log.debugLog("PagePerformanceReport", "getJSONReportDetails", "", "", "method starts"+filter);
    String query = "";
    JSONArray jsonTempArr = null;
    JSONArray jsonArr = new JSONArray();
    long startTimeMillis = Long.parseLong(startTime);
    long endTimeMillis = Long.parseLong(endTime);
    
    long startTimeEpoch = (startTimeMillis / 1000 - Config.getCavEpochDiff());
    long endTimeEpoch = (endTimeMillis / 1000 - Config.getCavEpochDiff());
    String [] tableNames = {"NVPageAggregateTable"};
    // The SQL compares against epoch seconds, while executeQuery below gets the caller's original
    // millisecond strings.
    query = getQueryInformation(startTimeEpoch,endTimeEpoch, filter);
  	jsonTempArr = executeQuery(query, startTime, endTime, tableNames);

		Log.debugLog("PagePerformanceReport", "getJSONReportDetails", "", "", "jsonTempArr:"+jsonTempArr+"jsonTempArr.size:"+jsonTempArr.size());
    
      for(int i=0; i<jsonTempArr.size(); i++)
      {
        jsonArr.add(jsonTempArr.get(i));
      }
    Log.debugLog("PagePerformanceReport", "getJSONReportDetails", "", "", "method ends:"+jsonArr);
  return jsonArr;
	}
	public String getQueryInformation(long startTimeEpoch, long endTimeEpoch,String filter)
	{
    Log.debugLog("PagePerformanceReport", "getQueryInformation", "", "", "method starts");	
    String query = "", type = "";
    String groupByString = "";
    String fil = getQueryString(filter);
    String selectString = ""; 
    String table = ""; 
    selectString = "select pagename, ";
    groupByString = " group by pagename";
    table = " a inner join nvpagemetadatatable_"+Config.getClientId()+" b on a.pageid = b.pageid ";
    Log.debugLog("PagePerformanceReport", "getQueryInformation", "", "", "fil:"+fil);
    
    JSONParser paser = new JSONParser();
    try{
      // Type is read with toString, so a non-string value still selects by its text, and the
      // matching below is case-sensitive.
      JSONObject jsonObj = (JSONObject) paser.parse(filter);
      if(jsonObj.containsKey("Type"))
        type = jsonObj.get("Type").toString();
    }catch(ParseException e){
      e.printStackTrace();
    }
  
    // A missing or unknown Type falls back to the page grouping set above (a filter that fails
    // to parse has already made getQueryString throw).
    if(type.equals("page")) 
    {    
      selectString = "select pagename, ";
      groupByString = " group by pagename ";
      table = " a inner join nvpagemetadatatable_"+Config.getClientId()+" b on a.pageid = b.pageid ";
    } else if (type.equals("browser")){
      // Concatenates name and version with '/', so name X with version 9 gives X/9 and a null
      // version gives just X; the join only matches metadata rows with entitytype 1.
      selectString = "select entityname " + " " + "|| case when browserversion is null then '' else '/' " + "||browserversion end as  browsername, ";
      groupByString = " group by entityname, browserversion";
      table = " a inner join rummetadatatable_"+Config.getClientId()+" b on a.browserid = b.entityid and entitytype = 1 ";
    } else if (type.equals("os")){
      selectString = "select entityname " + " " + "|| case when osversion is null then '' else '/' " + "||osversion end as osname, ";
      groupByString = " group by entityname, osversion";
      table = " a inner join rummetadatatable_"+Config.getClientId()+" b on a.osid = b.entityid and entitytype = 6 ";
		} else if (type.equals("connection")) {
      selectString = "select entityname, ";
      groupByString = " group by entityname"; 
      table = " a inner join rummetadatatable_"+Config.getClientId()+" b on a.contype = b.entityid and entitytype = 3 ";
    } else if (type.equals("device")) {
      // Keeps the page-metadata join from the defaults although only devicetype is selected, so
      // the inner join drops aggregate rows that have no page metadata entry.
      selectString = "select devicetype, ";
      groupByString = " group by devicetype"; 
    } else if (type.equals("location")) {
      selectString = "select country, ";
      groupByString = " group by country";
      table = " a inner join nvlocationmetadatatable_"+Config.getClientId()+" b on a.locationid = b.locationid ";

    } else if (type.equals("region")) {
      selectString = "select region || ',' || country as region, ";
      // The country condition goes into groupByString because that string is appended after fil,
      // so it ends the WHERE clause just before GROUP BY.
      groupByString = " and country = 'USA' group by region,country";
      table = " a inner join nvlocationmetadatatable_"+Config.getClientId()+" b on a.locationid = b.locationid  ";
    }
    
    // For the weighted averages, rows with avg 2000 and count 3 plus avg 4000 and count 1 give
    // (6000 + 4000) / 4 = 2500, then / 1000 = 2.5; the * 1.0 prevents integer division. exitlt is
    // sum(ff1) over sum(pagecount) without the /1000 scaling. The time window is half-open: the
    // end timestamp is excluded.
    query = selectString + 
    "sum(pagecount) as pagecount," +
    "case when sum(timetoload_count) > 0 then " +
    " round(sum(timetoload_avg * timetoload_count * 1.0) /sum(timetoload_count)/1000,2) " +
    " else 0 end as timetoload," +
    "case when sum (firstbytetime_count)>0 then round(sum(firstbytetime_avg * firstbytetime_count * 1.0)/sum(firstbytetime_count)/1000,2) else 0 end as firstbyte," +
    "case when sum(timetodomcomplete_count) > 0 then round(sum(timetodomcomplete_avg * timetodomcomplete_count * 1.0)/sum(timetodomcomplete_count)/1000,2) else 0 end as domcomplete," +
    "case when sum(dominteractivetime_count) > 0 then round(sum(dominteractivetime_avg * dominteractivetime_count * 1.0)/sum(dominteractivetime_count)/1000,2) else 0 end as dominteractivetime," +
    "case when sum(perceived_render_time_count)>0 then round(sum(perceived_render_time_avg * perceived_render_time_count * 1.0)/sum(perceived_render_time_count)/1000,2) else 0 end as perceivedrendertime," +
    "case when sum(pagecount) >0 then round(sum(ff1)*1.0/sum(pagecount),2) else 0 end as exitlt," +
    "case when sum(serverresponsetime_count) > 0 then " +
    " round(sum(serverresponsetime_avg * serverresponsetime_count * 1.0) /sum(serverresponsetime_count)/1000,2) " +
    " else 0 end as servertime," +
    "case when sum(dnstime_count) > 0 then " +
    " round(sum(dnstime_avg * dnstime_count * 1.0) /sum(dnstime_count)/1000,2) " +
    " else 0 end as dnstime," +
    "case when sum(connectiontime_count) > 0 then " +
    " round(sum(connectiontime_avg * connectiontime_count * 1.0) /sum(connectiontime_count)/1000,2) " +
    " else 0 end as connectiontime," +
    "case when sum(secureconnectiontime_count) > 0 then " +
    " round(sum(secureconnectiontime_avg * secureconnectiontime_count * 1.0) /sum(secureconnectiontime_count)/1000,2) " +
    " else 0 end as secure," +
    "case when sum(cachelookuptime_count) > 0 then " +
    " round(sum(cachelookuptime_avg * cachelookuptime_count * 1.0) /sum(cachelookuptime_count)/1000,2) " +
    " else 0 end as cache," +
    "case when sum(network_count) > 0 then " +
    " round(sum(network_avg * network_count * 1.0) /sum(network_count)/1000,2) " +
    " else 0 end as network" +
    " from  NVPageAggregateTable_"+Config.getClientId()+table+
    " where timestamp >= "+startTimeEpoch+" and timestamp < "+endTimeEpoch+fil+groupByString+" order by pagecount desc" ;

    // browseros replaces the query assembled above, which is built anyway and then discarded.
    if(type.equals("browseros"))
    {
     query = getJoinedQuery(startTimeEpoch, endTimeEpoch, fil);
    }
    Log.debugLog("PagePerformanceReport", "getQueryInformation", "", "", "Query:"+query);
    return query;
	}
  
  public String getJoinedQuery(long startTimeEpoch, long endTimeEpoch, String fil)
  { 
    String query = "";

    // The inner subquery aggregates per OS id and version and browser id and version; the
    // entitytype 6 join supplies the OS name, aliased osname before the outer entitytype 1 join
    // reuses entityname for the browser. detail reads os(osversion)/browser(browserversion) and
    // omits a bracketed part when its version is null, e.g. X(10)/Y. The metadata tables use the
    // inherited getClientId(), the aggregate table uses Config.getClientId(), and this query has
    // no ORDER BY.
    query = "select " +
              " osname " + " || case when osversion is not null then '(' || osversion || ')' else '' end ||'/'||" +
              " b.entityname " + " || case when browserversion is not null then '(' || browserversion || ')' else '' end as detail, " +
              " pagecount, " +
              " timetoload, " +
              " firstbyte, " +
              " domcomplete, " +
              " dominteractivetime, " + 
              " perceivedrendertime, " + 
              " servertime, " +
              " dnstime, " +
              " connectiontime, " +
              " secure, " +
              " cache, " +
              " network," +
              " exitlt" +                  
              " from (select entityname as osname, * from " +
              " (select osid, osversion, browserid, browserversion, " +      
              " sum(pagecount) as pagecount," +
              "case when sum(timetoload_count) > 0 then " +
              " round(sum(timetoload_avg * timetoload_count * 1.0) /sum(timetoload_count)/1000,2) " +
              " else 0 end as timetoload," +
              "case when sum (firstbytetime_count)>0 then round(sum(firstbytetime_avg * firstbytetime_count * 1.0)/sum(firstbytetime_count)/1000,2) else 0 end as firstbyte," +
              "case when sum(timetodomcomplete_count) > 0 then round(sum(timetodomcomplete_avg * timetodomcomplete_count * 1.0)/sum(timetodomcomplete_count)/1000,2) else 0 end as domcomplete," +
              "case when sum(dominteractivetime_count) > 0 then round(sum(dominteractivetime_avg * dominteractivetime_count * 1.0)/sum(dominteractivetime_count)/1000,2) else 0 end as dominteractivetime," +
              "case when sum(perceived_render_time_count)>0 then round(sum(perceived_render_time_avg * perceived_render_time_count * 1.0)/sum(perceived_render_time_count)/1000,2) else 0 end as perceivedrendertime," +
              "case when sum(pagecount) >0 then round(sum(ff1)*1.0/sum(pagecount),2) else 0 end as exitlt," +
              "case when sum(serverresponsetime_count) > 0 then round(sum(serverresponsetime_avg * serverresponsetime_count * 1.0) /sum(serverresponsetime_count)/1000,2) " +
              " else 0 end as servertime," +
              "case when sum(dnstime_count) > 0 then round(sum(dnstime_avg * dnstime_count * 1.0) " +
              "/sum(dnstime_count)/1000,2) " +
              " else 0 end as dnstime," +
              "case when sum(connectiontime_count) > 0 then round(sum(connectiontime_avg * connectiontime_count * 1.0) " +
              "/sum(connectiontime_count)/1000,2) else 0 end as connectiontime," +
              "case when sum(secureconnectiontime_count) > 0 then round(sum(secureconnectiontime_avg * secureconnectiontime_count * 1.0) " +
              "/sum(secureconnectiontime_count)/1000,2) " +
              " else 0 end as secure," +
              "case when sum(cachelookuptime_count) > 0 then round(sum(cachelookuptime_avg * cachelookuptime_count * 1.0) " +
              "/sum(cachelookuptime_count)/1000,2) " +
              " else 0 end as cache," +
              "case when sum(network_count) > 0 then " +
              " round(sum(network_avg * network_count * 1.0) " +
              "/sum(network_count)/1000,2) " +
              " else 0 end as network" +
              " from NVPageAggregateTable_"+Config.getClientId()+" a"+
              " where timestamp >= "+startTimeEpoch+" and timestamp < "+endTimeEpoch+fil+
              " group by osid, osversion, browserid, browserversion) a " +
              " inner join " +
              " rummetadatatable_"+getClientId()+" b on entitytype = 6 and entityid = osid) a" +
              " inner join " +
              " rummetadatatable_"+getClientId()+" b on b.entitytype = 1 and b.entityid = browserid;";
   return query;
  }
          
  /**
   * Every present key adds a clause starting with " and", so the result must follow an existing
   * WHERE condition. An entry that cannot be parsed, or bad JSON, makes it throw
   * IllegalArgumentException, so no partial clause list is returned.
   */
  public String getQueryString(String filter) {
    Log.debugLog("PagePerformanceReport", "getQueryString", "", "", "method starts");
    String filters = "";
    try {
      JSONParser jsonParser = new JSONParser();
      JSONObject jsonObj = (JSONObject) jsonParser.parse(filter);
      // Mask values are loaded on every call, even when no segment key is present.
      int [] SegmentMaskValues = NVDataContainer.getUserSegmentMaskValue();
      
      if(jsonObj.containsKey("IncludeChannel"))
        filters = filters + " and channel IN ("+toNumberList(jsonObj.get("IncludeChannel"))+")";
      if(jsonObj.containsKey("ExcludeChannel"))
        filters = filters + " and channel NOT IN ("+toNumberList(jsonObj.get("ExcludeChannel"))+")";
      if(jsonObj.containsKey("IncludeDevicetype"))
        filters = filters + " and devicetype IN ('"+escapeText(jsonObj.get("IncludeDevicetype"))+"')";
      if(jsonObj.containsKey("ExcludeDevicetype"))
        filters = filters + " and devicetype NOT IN ('"+escapeText(jsonObj.get("ExcludeDevicetype"))+"')";
      if(jsonObj.containsKey("IncludeOs"))
        filters = filters + " and osid IN ("+toNumberList(jsonObj.get("IncludeOs"))+")";
      if(jsonObj.containsKey("ExcludeOs"))
        filters = filters + " and osid NOT IN ("+toNumberList(jsonObj.get("ExcludeOs"))+")";
      if(jsonObj.containsKey("IncludeSegment"))
      {
        // getCommaSepArr does not trim, so "1, 2" fails on " 2" and the catch turns that into
        // IllegalArgumentException; the parsed ids are then passed with the mask values to
        // NVUtils.getSegmentList.
        int [] segmentValue = getCommaSepArr(jsonObj.get("IncludeSegment").toString());
        filters = filters + " and segmentmask IN ("+NVUtils.getSegmentList(SegmentMaskValues, segmentValue)+")";
      }
      if(jsonObj.containsKey("ExcludeSegment"))
      {
        int [] segmentValue = getCommaSepArr(jsonObj.get("ExcludeSegment").toString());
        filters = filters + " and segmentmask NOT IN ("+NVUtils.getSegmentList(SegmentMaskValues, segmentValue)+")";
      }
      if(jsonObj.containsKey("IncludeLocation"))
        filters = filters + " and a.locationid IN ("+toNumberList(jsonObj.get("IncludeLocation"))+")";
      if(jsonObj.containsKey("ExcludeLocation"))
        filters = filters + " and a.locationid NOT IN ("+toNumberList(jsonObj.get("ExcludeLocation"))+")";
      if(jsonObj.containsKey("IncludePage"))
        filters = filters + " and a.pageid IN ("+toNumberList(jsonObj.get("IncludePage"))+")";
      if(jsonObj.containsKey("ExcludePage"))
        filters = filters + " and a.pageid NOT IN ("+toNumberList(jsonObj.get("ExcludePage"))+")";
      if(jsonObj.containsKey("IncludeBrowser"))
        filters = filters + " and browserid IN ("+toNumberList(jsonObj.get("IncludeBrowser"))+")";
      if(jsonObj.containsKey("ExcludeBrowser"))
        filters = filters + " and browserid NOT IN ("+toNumberList(jsonObj.get("ExcludeBrowser"))+")";
    }catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
    Log.debugLog("PagePerformanceReport", "getQueryString", "", "", "method ends:"+filters);
    return filters;
  }

  /**
   * Each comma-separated part is trimmed and parsed as a long, so only parsed numbers reach the
   * SQL: " 3, 7" becomes "3,7", while "3,x" or an empty value throws NumberFormatException, which
   * getQueryString rewraps.
   */
  private String toNumberList(Object value) {
    String [] parts = value.toString().split(",");
    StringBuilder list = new StringBuilder();
    for(int i=0; i<parts.length; i++)
    {
      if(i > 0)
        list.append(",");
      list.append(Long.parseLong(parts[i].trim()));
    }
    return list.toString();
  }

  /**
   * Doubling each single quote keeps the value inside the surrounding quoted literal, e.g. O'X
   * becomes O''X.
   */
  private String escapeText(Object value) {
    return value.toString().replace("'", "''");
  }

  /**
   * Splits on commas and parses each piece with Integer.parseInt without trimming; an empty string
   * yields one empty piece and throws NumberFormatException.
   */
  public int [] getCommaSepArr(String commaSepStr) {
    
    String [] str = commaSepStr.split(",");
    int [] array = new int[str.length];
    
    for(int i=0; i<str.length; i++)
    {
      array[i] = Integer.parseInt(str[i]);
    }
    return array;
  }
}
