/*
 * Builds an all-channel order metrics table for USA locations. execute seeds jsonArray with a
 * label row, then getQuery runs one aggregate query per channel and appends its row.
 * reportUtil.transformResultant then reshapes the accumulated rows using the comma-separated label
 * list. The call order POSF, Dotcom, Mobile, Tablet is the same order as column1..column4 in
 * getHeaders.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JCPTotalMetricsChannel extends NVFilters
{

  @Override
  public JSONArray execute(String startTime, String endTime, Object dto) 
  {
    Log.debugLog("JCPTotalMetricsChannel", "execute","","", "Method starts");
    super.execute(startTime, endTime, dto);
    String query="";

    // The label row uses the same keys as the query aliases oconv, ot, oc, avgorder and
    // totsession, and it is added before any data row.
    JSONObject labelRow = new JSONObject();
    labelRow.put("oconv", "Order Conversion(%)");
    labelRow.put("ot", "Order Total($)");
    labelRow.put("oc", "No of Orders");
    labelRow.put("avgorder", "Average Order Value($)");
    labelRow.put("totsession", "Total Sessions");
    jsonArray.add(labelRow);

    getQuery(0, "",startTime, endTime);// for POSF
    getQuery(2, "",startTime, endTime);//for dotcom
    getQuery(1, "Mobile", startTime, endTime);//for Mobile
    getQuery(1, "Tablet", startTime, endTime);//for tablet

    return reportUtil.transformResultant("Order Conversion(%),Order Total($),No of Orders,Average Order Value($),Total Sessions");
  }
  
  @Override
  public JSONArray getHeaders(Object dto) {
    super.getHeaders(dto);

    JSONArray headersArr = new JSONArray();
    JSONObject obj = new JSONObject();
    obj.put("column0", "Total Metrics(All Channel)");
    obj.put("column1", "POSF");
    obj.put("column2", "Dotcom");
    obj.put("column3", "Mobile");
    obj.put("column4", "Tablet");
    headersArr.add(obj);

    return headersArr;
  }
    
  /**
   * Only channel 1 adds the device filter; -1 would drop the channel filter, but no caller here
   * passes it. The window comes from the this.startTime and this.endTime fields with an inclusive
   * end, while the parameters go only to executeQuery.
   */
  private void getQuery(int channel, String device ,String startTime, String endTime)
  {
    Log.debugLog("JCPTotalMetricsChannel", "getQuery All","","", "Method starts");
    String innerQuery = null; 
    String timeCond = "";  
    String condition = "";

    timeCond += " timestamp >= " + this.startTime + " AND timestamp <= " + this.endTime;
    condition = timeCond;

    if(channel != -1)
      condition += " AND channel = " + channel ;
    if(channel == 1)
    {
      condition += " AND devicetype = '"+ device+ "'";
    }
    // Conversion is orders per session as a percent, e.g. 25 orders over 1000 sessions gives 2.50.
    // Money and counts come back as to_char text, and avgorder is the string '0' when there are no
    // orders.
    innerQuery = "select case when sum(total_session) > 0 then " +
            "round((sum(no_of_order) * 100.0)/sum(total_session),2) else 0 end as oconv, " +
            "to_char(sum(orderamount), 'FM$999,999,999,990D00') as ot, to_char(sum(no_of_order),'FM999,999,999,990D00') as oc, " +
            "case when sum(no_of_order)>0 then " +
            "to_char(((sum(orderamount) * 1.0)/sum(no_of_order)),'FM$999,999,999,990D00') else '0' end as avgorder, " +
            "to_char(sum(total_session),'FM999,999,999,990D00') as totsession " +
            " from nvsessionaggregatetable_"+clientId+" a inner join nvlocationmetadatatable_"+clientId + " b on a.locationid= b.locationid";

    //generate the condition of channel and no need of group by
    innerQuery += " where " + (condition + " AND " +"country = 'USA' ");

    Log.debugLog("JCPTotalMetricsChannel", "getQuery ALL","","", "innerQuery =====" + innerQuery);
    String tables[] = {"nvsessionaggregatetable"};
    JSONArray dataarr = reportUtil.executeQuery(innerQuery, startTime, endTime, tables);
    for(int i = 0; i < dataarr.size() ; i++)
      jsonArray.add(dataarr.get(i));
  }
}
