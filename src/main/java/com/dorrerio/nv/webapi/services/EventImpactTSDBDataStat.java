/*
 * Builds a revenue-stats graph request for one event and channel over a time range, and returns
 * the graph data fetched through EventImpactTSDBCallService. The four-argument constructor reads
 * the test run number from config and stores the range, channel and event name. getTsdbResponse
 * maps an event id to a measure group, and setFilterDTO assembles the request from setMeasureDTO's
 * measures and setSubjectDTO's tag sets. The channel field is shared state: when NVDataContainer
 * reports exactly one channel, getTsdbResponse and setSubjectDTO overwrite it with "Overall"
 * before the tags are built.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.dto.BPGraphDataDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.Cctx;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class EventImpactTSDBDataStat {

  private String className = "EventImpactTSDBDataStat";
  private String startTime = "";
  private String endTime = "";
  /**
   * Sent in every request when the nde.testRunNum lookup fails or is never made, as with the
   * no-argument constructor.
   */
  private int testRun = 10000;
  /**
   * A value of "all", in any case, selects every channel in setSubjectDTO; any other value is sent
   * as a named channel.
   */
  private String channel = "";
  private String eventName="";
  private int debugLevel = Log.getDebugLevel();
  private Gson gson = null;
  
  public EventImpactTSDBDataStat(){
        gson = new Gson();
  }
  
  public EventImpactTSDBDataStat(String channel, String eventName,String startTime, String endTime) {
     try {
           if (gson == null) {
              gson = new Gson();          
           }

      if (debugLevel > 0) Log.debugLogAlways(className, "EventTSDBDataStat:constructor", "", "", "Method Called, eventName = " + eventName +",channel = " + channel + ", startTime = "+ startTime + ", endTime ="+endTime);

      // If the number cannot be read, the constructor returns before storing its arguments.
      // startTime, endTime, channel and eventName then stay empty, and testRun stays 10000; no
      // exception reaches the caller.
      if (setTestRunNumber() == false) {
        Log.errorLog(className, "EventTSDBDataStat:constructor", "", "", "Error in getting the test run number from Config file");
        return;
      }

      this.startTime = startTime;
      this.endTime = endTime;
      this.channel = channel;
      this.eventName = eventName;  
          
     }catch (Exception e) {
       Log.stackTraceLog(className,"FormTSDBDataStat:constructor", "", "", "Exception - ", e);
     }
  }    
  
   /**
    * Handles only event ids 10977 (page tags) and 10978 (page tags plus an Event tag), matched
    * ignoring case. Any other id returns null without a service call. Any exception, including one
    * from a null eventId, is logged and also gives null.
    */
   public JsonObject getTsdbResponse(String eventId) {
      Log.debugLogAlways(className,"createFunnelDataDTO", "", "", "Method Called.");
      try {
          BPGraphDataDTO filterDTO = null;
          JsonObject resObj = null;
          EventImpactTSDBCallService service = null;  
        
      // Only a non-null result replaces the channel, so with several channels the constructor's
      // value is kept.
      String channelName = this.getChannelNameForSetup();
      if (channelName != null) {
        channel = channelName;
      } 
       
      if (eventId.equalsIgnoreCase("10977")) {
        // Each id is repeated three times so that setMeasureDTO emits three measures of the same
        // group, one per session metric, and setSubjectDTO emits one matching tag set for each.
        filterDTO = setFilterDTO(new int[]{10977,10977,10977},new String[]{"Revenue Stats by Containing Pages","Revenue Stats by Containing Pages","Revenue Stats by Containing Pages"});
        Log.debugLogAlways(className,"createFunnelDataDTO", "", "", "Request:" + gson.toJson(filterDTO));           
        service = new EventImpactTSDBCallService();  
        resObj = service.getEventImpactGraphData(filterDTO);
         return resObj;
      }     
      else if (eventId.equalsIgnoreCase("10978")) {
        filterDTO = setFilterDTO(new int[]{10978,10978,10978},new String[]{"Revenue Stats by Containing Pages and Events","Revenue Stats by Containing Pages and Events","Revenue Stats by Containing Pages and Events"});
        service = new EventImpactTSDBCallService();  
        resObj = service.getEventImpactGraphData(filterDTO);        
    }
      return resObj;
      } catch (Exception ex) {
      Log.stackTraceLog(className, "createFunnelDataDTO", "", "", "Exception - ", ex);
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      return null;
    }
  }
   
  /**
   * mgID and mgName must be parallel arrays. The view-by value is fixed at 600, the derived
   * formula at AVG, and the Cctx is empty. On an exception, null is returned, and getTsdbResponse
   * passes that on to the service.
   */
  private BPGraphDataDTO setFilterDTO(int mgID[],String mgName[]) {
    Log.debugLogAlways(className, "setFilterDTO", "", "", "Method Called.");
    try {

      BPGraphDataDTO filterDTO = new BPGraphDataDTO();
      filterDTO.setTestRun(testRun);
      filterDTO.setStartTime(startTime);
      filterDTO.setEndTime(endTime);
      
      filterDTO.setMeasureList(setMeasureDTO(mgName,mgID));
      filterDTO.setSubjectList(setSubjectDTO(mgID));  
      filterDTO.setViewBy(600);        
      filterDTO.setCctx(new Cctx());
      filterDTO.setDerivedFormula("AVG");
      
      return filterDTO;
    } catch (Exception ex) {
      Log.stackTraceLog(className, "setFilterDTO", "", "", "Exception - ", ex);
      return null;
    }
  }
 
    /**
     * Builds one SubjectContext per measure-group id, in the same order as the measures. Each
     * holds a Channel tag and a Page tag for all pages. For id 10978 it also holds an Event tag
     * carrying eventName. On an exception, the contexts built so far are returned.
     */
    private ArrayList<SubjectContext> setSubjectDTO(int mgIds[]) {
    Log.debugLogAlways(className, "setSubjectDTO", "", "", "method called");

    ArrayList<SubjectContext> subjectContextList = new ArrayList<SubjectContext>();

    try {

      SubjectContext subCtx = null;
      List<SubjectTags> subTagsList = null;
      SubjectTags subTags = null;
      
      if( NVDataContainer.getChannelList().size() == 1){
        channel = "Overall";
      }
      
      for (int index = 0; index < mgIds.length; index++) {
        subCtx = new SubjectContext();
        subTagsList = new ArrayList<SubjectTags>();
        subTags = new SubjectTags();
        
        // A channel of "all" is sent with mode 2, the same mode used by the Page tag. A named
        // channel is sent with mode 1, like the Event tag.
        if (channel.equalsIgnoreCase("all")) {
              subTags.setKey("Channel");      /*Key is the name of tag */
              subTags.setValue("all");      /* channel name or all*/
              subTags.setMode((short) 2);
              subTagsList.add(subTags);
            }else {
        subTags.setKey("Channel");      /*Key is the name of tag */
              subTags.setValue(channel);      /* channel name or all*/
              subTags.setMode((short) 1);
              subTagsList.add(subTags);
            }
        subTags = new SubjectTags();                // putting page tag 
        subTags.setKey("Page");
        subTags.setValue("all");
        subTags.setMode((short) 2); 
        subTagsList.add(subTags);
       if (mgIds[index] == 10978) {
        subTags = new SubjectTags();                // putting event tag 
        subTags.setKey("Event");
        subTags.setValue(eventName);
        subTags.setMode((short) 1); 
        subTagsList.add(subTags);
       }
        
        subCtx.setTags(subTagsList);
        subjectContextList.add(subCtx);
      }
    } catch (Exception ex) {
      Log.stackTraceLog(className, "setSubjectDTO", "", "", "Exception", ex);
    }
    Log.debugLogAlways(className, "setSubjectDTO", "", "", "subjectContextList." + gson.toJson(subjectContextList));

    return subjectContextList;
  }

  /**
   * Pairs each group with the metric at the same position: entry 0 gets Total Sessions with id 1,
   * entry 1 Total Complete Sessions with id 2, and entry 2 Total Bounce Session with id 3. The
   * arrays must hold at most three entries; a fourth would index past the metric tables, and the
   * list built so far would be returned.
   */
  private ArrayList<MeasureCtx> setMeasureDTO(String[] mgName, int[] mgIds) {

    ArrayList<MeasureCtx> measureCtxList = new ArrayList<MeasureCtx>();
    MeasureCtx measureCtxObj = null;
    String mgType = "NA";
    int mgTypeId = -1;
    int showTogether = 0;
    String metricName[] = new String[]{"Total Sessions","Total Complete Sessions","Total Bounce Session"};
    int metricId[] = new int[]{1,2,3};
    
    try {
      for (int counter = 0; counter < mgIds.length; counter++) {
        measureCtxObj = new MeasureCtx();
        measureCtxObj.setMgType(mgType);
        measureCtxObj.setMgTypeId(mgTypeId);
        measureCtxObj.setMg(mgName[counter]);
        measureCtxObj.setMgId(mgIds[counter]);
        measureCtxObj.setMetric(metricName[counter]);
        measureCtxObj.setMetricId(metricId[counter]);
        measureCtxObj.setShowTogether((short)showTogether);
        measureCtxList.add(measureCtxObj);
      }
    } catch (Exception ex) {
      Log.stackTraceLog(className, "setMeasureDTO", "", "", "Exception", ex);
    }
    return measureCtxList;
  }
  
  //--------------------------------------------------------------------------------------------
  //METHOD USED TO SET TEST RUN NUMBER FROM THE CONFIG VALUE nde.testRunNum
  // ------------------------------------------------------------------------------------------

  private boolean setTestRunNumber() {
    try {
      if (debugLevel > 0) {
        Log.debugLogAlways(className, "setTestRunNumber", "", "", "Method called");
      }

      // A value that does not parse as an int throws here. The exception is logged, the method
      // returns false, and testRun is left unchanged.
      testRun = Integer.parseInt(Config.getValue("nde.testRunNum"));

      if (debugLevel > 0) {
        Log.debugLogAlways(className, "setTestRunNumber", "", "", "Method called , testRun = " + testRun);
      }
    } catch (Exception ex) {
      Log.stackTraceLog(className, "setTestRunNumber", "", "", "Exception -", ex);
      return false;
    }

    return true;
  }
  
  
  /*--------------------------------------------------------------------------------------------------
  send "Overall" as channel name when only one channel exists, otherwise null.
  -------------------------------------------------------------------------------------------------*/
  public String getChannelNameForSetup() {
    String overallChannelName = "Overall";
    if (NVDataContainer.getChannelList().size() == 1) {
      return overallChannelName; 
    } else {
      return null;
    }
  }
  
  public static void main(String[] args) {
  }
  
 }
