/*
 * Resolves a query time window and an event id, then fetches event aggregate, trend-count or
 * aggregate-attribute data from NVDataContainer as a JSON array. An NVReportQuery turns a
 * last-active or specified window into start and end seconds relative to the Cav epoch, and also
 * maps event names to an id. Any failure while fetching yields an empty array rather than an
 * exception.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import org.json.simple.JSONArray;

public class NVEventAggData
{
  private static final String className="NVEventAggData";

  public NVEventAggData()
  {

  }

  /**
   * With type "eventAgg", flag false returns aggregate data, and flag true returns a one-element
   * array holding the trend count ordered by orderBy. Any other type returns aggregate attributes
   * filtered by filterAggregateValue.
   */
  public JSONArray geteventAggData(String type, String startTimeIn, String endTimeIn, String eventNameIds, String lastActiveTime, String specifiedStartTime, String specifiedEndTime, boolean flag, String orderBy, String filterAggregateValue)
 
  {
    NVReportQuery NVReportQueryObj = new NVReportQuery();
    //resolve the time range for last and specified time
    if(!lastActiveTime.trim().equals(""))
    {
      System.out.println("lastTime");
      NVReportQueryObj.setActive(false);
      NVReportQueryObj.setLastActiveTime(lastActiveTime);
      NVReportQueryObj.setStartTimeInMillis(false);
      NVReportQueryObj.setEndTimeInMillis(false);
      startTimeIn = NVReportQueryObj.getStartTimeInMillis()/1000 - Config.getCavEpochDiff()+"";
      endTimeIn = NVReportQueryObj.getEndTimeInMillis()/1000 - Config.getCavEpochDiff()+"";
      System.out.println(" last startTimeDate:"+startTimeIn+" last endTimeDate:"+endTimeIn);
    }
    else
      if(!specifiedStartTime.trim().equals("") && !specifiedEndTime.trim().equals(""))
      {
        System.out.println("specified");
        NVReportQueryObj.setActive(false);
        NVReportQueryObj.setStartTime(specifiedStartTime);
        NVReportQueryObj.setEndTime(specifiedEndTime);
        NVReportQueryObj.setLastActiveTime("");
        NVReportQueryObj.setStartTimeInMillis(false);
        NVReportQueryObj.setEndTimeInMillis(false);
        startTimeIn = NVReportQueryObj.getStartTimeInMillis()/1000 - Config.getCavEpochDiff()+"";
        endTimeIn = NVReportQueryObj.getEndTimeInMillis()/1000 - Config.getCavEpochDiff()+"";
        System.out.println(" startTimeDate:"+startTimeIn+"  endTimeDate:"+endTimeIn);
      }
    
    String finalEventIdValue = "";
    JSONArray eventColl=new JSONArray();
    // finalEventIdValue must parse as an int in every branch below; an unparsable value is caught
    // there and an empty array is returned.
    if(!eventNameIds.equals(""))
    {
      finalEventIdValue = NVReportQueryObj.getEventIdList(eventNameIds);
    }
    if(type.equals("eventAgg"))
    {
      if(!flag){
        try{
    	eventColl= NVDataContainer.getEventAggregateData(Long.parseLong(startTimeIn), Long.parseLong(endTimeIn), Integer.parseInt(finalEventIdValue),"");
        }
        catch (Exception ex)
        {
          Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
          return new JSONArray();
        }
      }
      else
      {
        try{
        	eventColl.add(NVDataContainer.getEventsTrendCount(Long.parseLong(startTimeIn), Long.parseLong(endTimeIn), Integer.parseInt(finalEventIdValue), orderBy));
        }
        catch(Exception ex){
          Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
          return new JSONArray();
        }
      }
    }
    else
    {
      try{
      eventColl= NVDataContainer.getEventAggregateAttribute(Long.parseLong(startTimeIn), Long.parseLong(endTimeIn), Integer.parseInt(finalEventIdValue), "", filterAggregateValue);
      }
      catch(Exception ex){
        Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
        return new JSONArray();
      }
    }
    return eventColl;
  }

}
