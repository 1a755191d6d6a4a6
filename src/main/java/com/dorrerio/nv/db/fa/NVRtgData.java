/*
 * Builds a JSON report of per-packet statistics for one graph, identified by group id, graph id
 * and vector name, of a test run over a date range. getRTGData parses the two dates to epoch
 * milliseconds and sizes a TestRunPacketCache from the span and the sampling interval. It then
 * loads the session's packets into the cache and passes the packets in range to getSampleJsonData,
 * which turns each packet into one sample object. The samples are wrapped with summary fields in a
 * one-element array, and any exception yields an empty array instead. The static date helpers use
 * the JVM default time zone when none is given, and main runs one sample query.
 */
package com.dorrerio.nv.db.fa;

import com.dorrerio.nv.util.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import pac1.Bean.GraphName.GraphNames;
import pac1.Bean.GraphStats;
import pac1.Bean.GraphUniqueKeyDTO;
import pac1.Bean.ModuleDebugLevel;
import pac1.Bean.ReportData;
import pac1.Bean.SessionDataInfo;
import pac1.Bean.SessionReportData;
import pac1.Bean.TimeBasedDataUtils;
import pac1.Bean.dashboard.data.TestRunPacketCache;
import pac1.Bean.data;

public class NVRtgData 
{
  static String className = "NVRtgData"; 

  /**
   * Set from the arguments of each getRTGData call.
   */
  int testRun;
  String startTime;
  String endTime;
  int groupId;
  short graphId;
  String vectorName;
  int mode;
  
  boolean strictMode;
  boolean isLongFormat;
  public NVRtgData()
  {}
  
  /**
   * Dates must match MM/dd/yyyy HH:mm:ss, and the result is an array holding one summary object
   * whose Samples member carries one entry per packet in range.
   */
  public JsonArray getRTGData(int testRun, String startTime, String endTime, int groupId, short graphId, String vectorName, int mode, boolean strictMode, boolean isLongFormat)
  {
    this.testRun = testRun;
    this.startTime = startTime;
    this.endTime = endTime;
    this.groupId = groupId;
    this.graphId = graphId;
    this.vectorName = vectorName;
    this.mode = mode;
    this.strictMode = strictMode;
    this.isLongFormat = isLongFormat;
    
    
    SessionDataInfo session = null;
    int hours, numberOfPackets;
    long startTimestamp,endTimeStamp, intervalInMili = 0;
    TestRunPacketCache cache = null;
    SessionReportData obj = null;
    ArrayList<data> dataPcktArrayForATimeRange = null;
    GraphNames  graphNamesObj = null;
    JsonObject JsonGroupObj = new JsonObject();
    JsonArray groupsJson = new JsonArray(); 
  
    try {
      // A date that fails to parse comes back as 0 rather than throwing, so the range would then
      // start or end at the epoch.
      startTimestamp = convertFormattedDateToMilliscond(startTime, "MM/dd/yyyy HH:mm:ss", null);
      endTimeStamp = convertFormattedDateToMilliscond(endTime, "MM/dd/yyyy HH:mm:ss", null);
    
      obj = new SessionReportData(testRun);

      session = obj.getSessionInfoForSpecifiedDates(startTimestamp, endTimeStamp);

      // graphNamesObj is still null at this point, so the graph-names object is always built from
      // the test run's report data.
      if (graphNamesObj == null)
        graphNamesObj = new ReportData(testRun).createGraphNamesObj();
      

      //Calculation of hours,number of packet going to be arrived for specifed time difference
      intervalInMili = graphNamesObj.getInterval();
      // Integer division drops a partial last interval: a 12-hour span with a 60000 ms interval
      // gives 43200000 / 60000 = 720 packets. An interval of 0 throws ArithmeticException, and the
      // catch below turns that into an empty result.
      numberOfPackets  = (int)((endTimeStamp - startTimestamp) / intervalInMili);

      // Whole hours only, truncated, so a 90-minute span gives 1.
      hours = (int)((endTimeStamp - startTimestamp)/(3600*1000));

      //cache initialization
      cache = new TestRunPacketCache(ModuleDebugLevel.cacheLog);
      // The cache has to be sized before the session's packets are loaded into it on the next
      // step.
      cache.init(hours, numberOfPackets);

      //Load the data packets of the session into the cache
      obj.getDataPacketsOfSpecifiedTimeRange(session, cache);

      //Storing the data packets values in arraylist from cache.
      dataPcktArrayForATimeRange = cache.getPacketsOfSpecifiedRange(startTimestamp, endTimeStamp);
  
      // groupJson is filled in place by getSampleJsonData and comes back as groupsJson.
      JsonArray groupJson = new JsonArray();
      JsonArray grupJson = new JsonArray();
      groupsJson = getSampleJsonData(dataPcktArrayForATimeRange, groupJson, cache, groupId, graphId, vectorName, isLongFormat, intervalInMili);

      // This counts the packets actually returned for the range, which can differ from the
      // numberOfPackets estimate used to size the cache.
      JsonGroupObj.addProperty("Total_Packets", dataPcktArrayForATimeRange.size());
      JsonGroupObj.addProperty("Start Time", startTime);
      JsonGroupObj.addProperty("End Time", endTime);
      JsonGroupObj.addProperty("Cache_INFO", cache.getCachePacketInfo());
      JsonGroupObj.addProperty("Mode", mode);
      JsonGroupObj.addProperty("groupId", groupId);
      JsonGroupObj.addProperty("graphId", graphId);
      JsonGroupObj.addProperty("vectorName", vectorName);
      JsonGroupObj.add("Samples",groupsJson);

      JsonObject groupObj = JsonGroupObj;  

      JsonArray groupArray = new JsonArray();
      groupArray.add(groupObj);

      return groupArray;
    }catch(Exception ex) {
       Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
       Log.stackTraceLog(className, "getRTGData", "", "", "Exception: ", ex);
       return new JsonArray();
    }
  
  }

    
  /**
   * Appends one JSON object per packet to groupIdArray and returns it. The graph-names object for
   * a packet's partition and version is fetched when obj is null or the partition:version key
   * differs from prevFileAndVersion. uniGroupObj then carries that object's data index, formula
   * and data type into the stats lookup.
   */
  private JsonArray getSampleJsonData(ArrayList<data> dataPcktArrayForATimeRange, JsonArray groupIdArray, TestRunPacketCache cache,int groupId,short graphId,String vectorName,  boolean isLongFormat, long intervalInMili)
  {
    String fileName = "", fileVersion = "", fileAndVersion = "", prevFileAndVersion = "";
    GraphNames obj = null;
    GraphStats stats = new GraphStats();
    // -1 means no formula yet; it is replaced when the first packet loads its graph-names object.
    byte graphFormula = (byte) (-1);
    GraphUniqueKeyDTO uniGroupObj = new GraphUniqueKeyDTO(groupId, graphId, vectorName, null);
    for(int i=0; i<dataPcktArrayForATimeRange.size(); i++)
    {
      JsonObject groupObj = new JsonObject(); 
       
      data dataPkt = dataPcktArrayForATimeRange.get(i);
      
      // The "#" pattern prints the partition number with no fraction digits or grouping, e.g. 12.0
      // becomes "12".
      fileName = new DecimalFormat("#").format(dataPkt.getPartitionFileName());
      fileVersion = dataPkt.getPartitionFileVersion() + "";
      // A zero version is written into the key as the digit 0.
      if(dataPkt.getPartitionFileVersion() == 0) {
        fileAndVersion = fileName + ":" + 0;
      } else {
        fileAndVersion = fileName + ":" + fileVersion;
      }

      //Load the graph names object for the packet's partition and version
      if (obj == null || !fileAndVersion.trim().equals(prevFileAndVersion))
      {
        //Create object from the graph names file
        obj = cache.getGraphNamesObjectByPartitionAndVersion(fileName, fileVersion);
        
        graphFormula = obj.getGraphFormula(uniGroupObj.getGroupId(), uniGroupObj.getGraphId());//Setting graph formula to be sent in all.
        int dataIndex = obj.getGraphDataIndexByGraphUniqueKeyDTO(uniGroupObj);
        //Setting data index, graph formula and data type of graph
        uniGroupObj.setGraphDataIndex(dataIndex, obj.getGraphFormula(uniGroupObj.getGroupId(), uniGroupObj.getGraphId()), obj.getDataTypeNum(uniGroupObj.getGroupId(), uniGroupObj.getGraphId()));
      }
      
      //Set the stat obj at GroupId level
      dataPkt.getGraphStats(uniGroupObj, stats);
      
      //Set group object value
      groupObj.addProperty("PacketNumber", i+1);
      // Uses a two-digit year, unlike the four-digit input dates.
      groupObj.addProperty("PacketTime",getDateInFormattedString((long)dataPkt.getAbsTimeStamp()));
     
      // Formula 1 is a per-minute rate that is scaled to a count per interval and floored. For
      // example, 30 with a 10000 ms interval gives 30 × 10000 / 60000 = 5.0, then 5. The -1 empty
      // marker is passed through unscaled.
      if (graphFormula == 1) {//For Hits/Min -
        
        double correctGraphValue = getValidDouble(stats.getGraphValue());
        if (correctGraphValue == -1) 
          groupObj.addProperty("graphValue", getValidDouble(stats.getGraphValue()));
        else
          groupObj.addProperty("graphValue", Math.floor(correctGraphValue * (intervalInMili / 60000.0)));
      } else {// other than Hits/Min
        groupObj.addProperty("graphValue", getValidDouble(stats.getGraphValue()));
      }
      groupObj.addProperty("count", stats.getCount());
      groupObj.addProperty("Min", getValidDouble(stats.getMinData()));
      groupObj.addProperty("Max",getValidDouble(stats.getMaxData()));
      groupObj.addProperty("avg", getValidDouble(stats.getAvgData()));
    
      // Long format adds sumSquare, the partition and version, and the graph-names metadata used
      // to decode this packet.
      if(isLongFormat)
      {
        groupObj.addProperty("sumSquare", getValidDouble(stats.getSumSquare()));
        groupObj.addProperty("Partition",fileName);
        groupObj.addProperty("GDFVersion",fileVersion);
        groupObj.addProperty("GDF_NUM_GRAPHS",obj.getTotalNumOfGraphs());
        groupObj.addProperty("GDF_NUM_GROUPS",obj.getTotalNumOfGroups());
        groupObj.addProperty("GDF_DATA_PKT_LENGTH",obj.getSizeOfMsgData());
        groupObj.addProperty("GRAPH_DATA_INDEX",uniGroupObj.getGraphDataIndex());
        groupObj.addProperty("GRAPH_FORMULA",uniGroupObj.getGraphFormula());        
        groupObj.addProperty("GRAPH_DATA_TYPE",uniGroupObj.getGraphDataType());        
      }
      //Adding groupObj to groupIdArray
      groupIdArray.add(groupObj);
    }
    return groupIdArray;
  }
  
  /**
   * Maps empty or NaN samples to -1 so every numeric JSON field holds a plain number.
   */
  private double getValidDouble(double data)
  {
    if(TimeBasedDataUtils.isEmptyORNaNSample(data))
      return -1;  //Empty or NaN sample is reported as -1
    else
      return data;
  }
  
  /**
   * Formats in the JVM default time zone.
   */
  public static String getDateInFormattedString(long timeStamp)
  {
    return convertDateTimeStampToFormattedString(timeStamp, "MM/dd/yy HH:mm:ss", null);
  }

  /**
   * Returns 0 when parsing fails, after logging the exception. SimpleDateFormat is lenient by
   * default, so out-of-range fields roll over instead of failing.
   */
  public static long convertFormattedDateToMilliscond(String dateFormattedString, String format, TimeZone userTimeZone) {
    long convertedMilliscond = 0;
    try {
      SimpleDateFormat formatter = new SimpleDateFormat(format);

      if(userTimeZone != null)
        formatter.setTimeZone(userTimeZone);

      Date date = formatter.parse(dateFormattedString);
      convertedMilliscond = date.getTime();
    } catch (Exception ex) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      Log.stackTraceLog(className, "convertFormattedDateToMilliscond", "", "", "Exception: ", ex);
    }
    return convertedMilliscond;
  }

  /**
   * Returns an empty string if formatting fails.
   */
  public static String convertDateTimeStampToFormattedString(long timeStamp, String format, TimeZone userTimeZone) {
    String convertedDateInString = "";
    try {
      SimpleDateFormat formatter = new SimpleDateFormat(format);

      if(userTimeZone != null)
        formatter.setTimeZone(userTimeZone);

      convertedDateInString = formatter.format(new Date(timeStamp));
    } catch (Exception ex) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      Log.stackTraceLog(className, "convertDateTimeStampToFormattedString", "", "", "Exception: ", ex);
    }
    return convertedDateInString;
  }

  /**
   * Queries a fixed twelve-hour window and prints the sum of graphValue and count over all
   * samples.
   */
  public static void main (String args[])
  {
    
    int testRun = 10012; double graphValueSum=0.0; long count=0;
    String startTime = "06/08/2017 00:00:00";
    // The single-digit day still parses, because SimpleDateFormat ignores the pattern letter count
    // for numeric fields when parsing.
    String endTime = "06/8/2017 12:00:00";
    int groupId = 10489;
    short graphId =6;
    String vectorName = "Overall";
    boolean strictMode = false;
    boolean isLongFormat = false;
    int mode = 2;
    NVRtgData obj = new NVRtgData();
    JsonArray array = obj.getRTGData(testRun, startTime, endTime, groupId, graphId, vectorName, mode, strictMode, isLongFormat);
    JsonObject   jsonObj = (JsonObject)array.get(0);
    JsonArray samples = (JsonArray)jsonObj.get("Samples");
    for(int i=0; i<samples.size(); i++)
    {
       JsonObject graph =  (JsonObject)samples.get(i);
       // toString of a numeric JSON primitive gives its digits, so parsing them back recovers the
       // value. Empty samples add -1 to the sum.
       graphValueSum += Double.parseDouble(graph.get("graphValue").toString());
       count += Long.parseLong(graph.get("count").toString());

    }
    System.out.println("graphValue sum = " + graphValueSum + ", count = " + count);
  }
  
}
