/*
 * Counts how often each event occurs within sessions that started in the report range, and pairs
 * each count with the event's name. execute runs the inherited execute, builds the query from the
 * inherited filters and runs it through reportUtil together with the tables it reads. getHeaders
 * gives the two matching column titles. Store type, store id and terminal id each come from the
 * first store filter entry that has that value set.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Event extends NVFilters
{
  
  /*
   * Builds the event count query for the time range and the selected store type, store id and terminal id.
   */
  public String getQuery(NVFilters.FilterCriteria filter)
  {
    Log.debugLog("Event", "getQuery", "", "", "method starts");
    String query = "";
    String sql = "";
    // Each filter value may be empty or the text "null", and in either case its clause is left
    // out.
    String stype = getStoreType(filter);
    String storeId = getStoreId(filter);
    String tid = getTerminalId(filter);
    sql = "select name, count from (select eventid, count(*) from nveventsrecordtable_"+clientId+" a inner join (select sid"
            + " from rumsessiontable_"+clientId+" a inner join nvstoremetadatatable_"+clientId+"  b"
            + " on a.storeid = b.storeid "
            + " where sessionstarttime >= "+startTime+" and sessionstarttime < "+endTime;

    // The store type is matched anywhere in storename, with quotes doubled.
    if(!stype.equals("null") && !stype.isEmpty()) 
        sql += " and storename like '%"+stype.replace("'", "''")+"%'";
    if (!storeId.equals("null") && !storeId.isEmpty())
        sql += " and a.storeid =" + storeId;
    if (!tid.equals("null") && !tid.isEmpty())
        sql += " and terminalid =" + tid;

    // The inner select yields session ids; events are counted per eventid only for those sessions
    // and only when their own timestamp falls in the range, and are then joined to event names
    // where eventid equals mask.
    query = sql + " ) b on a.sid = b.sid where timestamp >="+startTime+" and timestamp < "+endTime+
          "  group by eventid)inq inner join nveventstable_"+clientId+" b on"+
            " inq.eventid = b.mask";
    Log.debugLog("Event", "getQuery", "", "", "query:"+query);
    return query;
  }
  
  /*
   * This method will collect JSONArray format data 
   */
  @Override
  public JSONArray execute(String fromDate, String toDate, Object context)
  {
    System.out.println("Event");
    Log.debugLog("Event ", "execute", "", "", "Method starts");
    String query = "";
    // The inherited execute runs before filters are read to build the query.
    super.execute(fromDate,toDate,context);
    query  = getQuery(filters);
    String tabelName[] = {"nveventsrecordtable", "rumsessiontable", "nveventstable"};
    jsonArray = reportUtil.executeQuery(query, fromDate, toDate, tabelName);
    Log.debugLog("AggregrateUserActivityReport", "execute", "", "", "JSON ===" + jsonArray);
    return jsonArray;
  }
  /*
   * This method will return only header column value in JSON String
   */
  @Override
  public JSONArray getHeaders(Object context){
    super.getHeaders(context);
    JSONArray jsonArray1 = new JSONArray();
    JSONObject jsObj = new JSONObject();
    jsObj.put("column0", "Event Name");
    jsObj.put("column1","Event Count");
    jsonArray1.add(jsObj);
    Log.debugLog("Event", "getHeaders", "", "", "getHeaders=="+jsonArray1);
    return jsonArray1;
  }

  /**
   * Returns the terminalid of the first store entry whose value is not -1, or an empty string. The
   * == check against "" holds only until something is appended, so later entries are skipped; if
   * any error occurs, what was collected so far is returned.
   */
  public String getTerminalId(Object context)
    {
      String terminalId = "";
      try
      {
        Log.debugLog("TimeLane", "getTerminalId", "", "", " Method starts");
        for (int i = 0; i < filters.store.size(); i++)
        {
          NVFilters.FilterCriteria.storeDetails store = filters.store.get(i);
          if (terminalId == "")
          {
            if (store.terminalid != -1)
              terminalId += store.terminalid;
          }
        }
      }
      catch (Exception e){}
      return terminalId;
    }

    /**
     * Follows the same rule as getTerminalId, applied to storeid.
     */
    public String getStoreId(Object context)
    {
      String storeId = "";
      Log.debugLog("TimeLane", "getStoreId", "", "", " Method starts");
      try
      {
        for (int i = 0; i < filters.store.size(); i++)
        {
          NVFilters.FilterCriteria.storeDetails store = filters.store.get(i);
          if (storeId == "")
          {
            if (store.storeid != -1)
              storeId += store.storeid;
          }
        }
      }
      catch (Exception e){}
      return storeId;
    }

    /**
     * Follows the same rule, taking the first storeType that is not null.
     */
    public String getStoreType(Object context)
    {
      Log.debugLog("TimeLane", "getStoreType", "", "", " Method starts");
      String stype = "";
      try
      {
        for (int i = 0; i < filters.store.size(); i++)
        {
          NVFilters.FilterCriteria.storeDetails store = filters.store.get(i);
          if (stype == "")
          {
            if (store.storeType != null)
              stype += store.storeType;
          }

        }
      }
      catch (Exception e){}
      return stype;
    }
}
