/*
 * Reads the recorded events of one session from the client's event-record table joined with its
 * event-definition table and returns them as NVEventsDTO objects. getEvents turns the session id
 * and a duration string into a time window and has createEventsRecordData build the SQL text. It
 * runs that text through NVQueryTable.getStnQuery first, and runs the plain text only when the
 * first attempt returns no result set. Each call stores its result set in the shared rs field,
 * replacing the previous one.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class NVEventsData 
{
	String className = "NVEventsData";

  NVQueryTable nvquerytable = new NVQueryTable();

    private Connection con;
    private Statement stmt;
    private ResultSet rs;
    private NVReportQuery nvReportQueryObj;

  /**
   * Holds one joined row: the record columns sid, pageid, pageinstance, eventdata and eventid,
   * plus the definition columns name, description and icon.
   */
  public static class NVEventsDTO
  {
    private String sid = "";
    private int pageid = -1;
    private int pageinstance = -1;
    private String eventData = "";

    private int eventId = -1;
    private String name = "";
    private String description = "";
    private String icon = "";
    
    public void setEventData(String eventData)
    {
      this.eventData = eventData;
    }

    public String getEventData()
    {
      return this.eventData;
    }

    public void setEventId(int eventId)
    {
      this.eventId = eventId;
    }

    public int getEventId()
    {
      return this.eventId;
    }

    public String getName()
    {
      return this.name;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public String getDescription()
    {
      return this.description;
    }

    public void setDescription(String description)
    {
      this.description = description;
    }

    public String getIcon()
    {
      return this.icon;
    }

    public void setIcon(String icon)
    {
      this.icon = icon;
    }

    public String getSid()
    {
      return this.sid;
    }

    public void setSid(String sid)
    {
      this.sid = sid;
    }
    
    public void setPageInstance(int pageinstance)
    {
      this.pageinstance = pageinstance;
    }

    public int getPageInstance()
    {
      return this.pageinstance;
    }
    
    public void setPageId(int pageid)
    {
      this.pageid = pageid;
    }

    public int getPageId()
    {
      return this.pageid;
    }
  }

  /**
   * Trims the value and doubles each single quote, so O'Neil becomes 'O''Neil'. String.valueOf
   * turns null into the text null, so a null value gives 'null' instead of throwing.
   */
  private static String quoteLiteral(String value)
  {
    return "'" + String.valueOf(value).trim().replace("'", "''") + "'";
  }

  /**
   * Builds the select without running it. A pageId or pageInstance of -1, or a null or blank
   * eventIds, leaves that filter out; both time bounds are inclusive.
   */
  public  String createEventsRecordData(long timeSatmp,long endTime,String sid,String eventIds,int pageId,int pageInstance)
  {
      String baseQuery = "";
      long startTime = timeSatmp;

      baseQuery = baseQuery + "Select sid, pageid, pageinstance, eventdata, a.eventid,name,description,icon from nveventsrecordtable_"+ Config.getClientId() +" a inner join nveventstable_" + Config.getClientId() + " b on a.eventid = b.mask " +
                  " where sid = " + quoteLiteral(sid);

      if(pageId != -1)
         baseQuery = baseQuery + " and pageid = " + pageId;
      
      if(pageInstance != -1)
        baseQuery = baseQuery + " and pageinstance = " + pageInstance;

      if(eventIds != null && !eventIds.trim().equals(""))
      {
	StringBuilder idList = new StringBuilder();
	// Each id is trimmed and quoted on its own, so "3, 5" gives IN ('3','5'), and the empty piece
	// in "3,,5" becomes ''.
	for(String id : eventIds.split(","))
	{
	  if(idList.length() > 0)
	    idList.append(",");
	  idList.append(quoteLiteral(id));
	}
	baseQuery = baseQuery + " and eventid IN " + " (" + idList +")";
      }
      
      baseQuery = baseQuery + " and timestamp >= "+ startTime + " and timestamp <= " + endTime;
      
      Log.debugLogAlways(className, "createEventsData","", "", "Query - "+ baseQuery);
			
      return baseQuery;
  }
  
  /**
   * If a SQLException occurs while querying or reading, it is logged and the rows gathered so far
   * are returned. A badly formed duration throws an unchecked exception that this handler does not
   * catch.
   */
  public ArrayList<NVEventsDTO> getEvents(String sid,String duration,int pageId,int pageInstance,String eventIds)
  {
    Log.debugLog(className, "getEventDataSet", "", "", "Method starts");
    ArrayList<NVEventsDTO> eventsList = new ArrayList<NVEventsDTO>();
    try
    {
      int sessionDuration = 0;
      int hours = 0;
      int minutes = 0;
      int seconds = 0;
      
      // duration is either mm:ss or hh:mm:ss
      if(duration != null)
      {
        // A null duration leaves sessionDuration at 0. Two parts are read as mm:ss, so "01:30"
        // gives 90; any other count takes the three-part branch, so "1:02:03" gives 3723.
        String splits[] = duration.split(":");
        
        if(splits.length == 2)
        {
          minutes = Integer.parseInt(splits[0]);
          seconds = Integer.parseInt(splits[1]);
          
          sessionDuration = (minutes * 60) + seconds;
        }
        else
        {
          hours = Integer.parseInt(splits[0]);
          minutes = Integer.parseInt(splits[1]);
          seconds = Integer.parseInt(splits[2]);
          
          sessionDuration = (hours * 3600) + (minutes * 60) + seconds;
        }
      }
      
      long sessionStartTime = NVUtils.getSessionStartTimeFromSID(sid);
      
      // With a session start of 10000 and a duration of 90, the window runs from 6400 to 6400 + 90
      // + 5400 = 11890.
      long startTimeSatmp = sessionStartTime - 3600;
      // window starts one hour before the session and ends 5400 seconds after start + duration
      long endTime = startTimeSatmp + sessionDuration + 5400;

      String baseQuery = createEventsRecordData(startTimeSatmp, endTime, sid,eventIds,pageId,pageInstance);
      
      String[] tTableNames = new String[] {"nveventsrecordtable"};
      
      long startTime = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(baseQuery, startTimeSatmp, endTime, tTableNames));
      long queryExecuteDuration = System.currentTimeMillis() - startTime;
      long duration2 = (endTime - startTimeSatmp);
      Log.queryDurationLog(className, "getEvents", duration2, queryExecuteDuration, nvquerytable.getStnQuery(baseQuery,startTimeSatmp,endTime,tTableNames));
      
      // If the first attempt returns null, the unmodified base query is run instead.
      if(rs == null)
        rs = DBConnectionManager.executeQuery(baseQuery);

      // Column names must match the select list in createEventsRecordData. A SQL NULL in an int
      // column reads as 0, not -1.
      while (rs.next())
      {
          NVEventsDTO eventsDTO = new NVEventsDTO();
          
          eventsDTO.setEventData(rs.getString("eventdata"));
          eventsDTO.setEventId(rs.getInt("eventid"));
          eventsDTO.setName(rs.getString("name"));
          eventsDTO.setDescription(rs.getString("description"));
          eventsDTO.setIcon(rs.getString("icon"));
          eventsDTO.setSid(rs.getString("sid"));
	  eventsDTO.setPageId(rs.getInt("pageid"));
          eventsDTO.setPageInstance(rs.getInt("pageinstance"));       
          
          eventsList.add(eventsDTO);
      }
    }
    catch(SQLException e)
    {
      Log.stackTraceLog(className, "getEvent", "", "", "Exception : ", e);
    }
     return eventsList;
  }
}
