/*
 * Builds a four-week-style comparison report of order totals, conversion and exit rates for the
 * current window and for the window shifted back one bucket, first across all terminals and then
 * for terminals whose manufacturer contains "NCR" and "TOSHIBA". execute runs after super.execute
 * has set the window and filters, then appends a label row and six query rows to the inherited
 * jsonArray before handing off to reportUtil.transformResultant. getOrderTotalQuery builds each
 * SQL statement, and getHeaders supplies the matching column titles.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JCPTotalMetricsReport extends NVFilters 
{
    @Override
    public JSONArray execute(String date1, String date2, Object context)
    {
      Log.debugLogAlways("JCPTotalMetricsReport", "execute", "", "", "Method Start");  
     super.execute(date1, date2, context);  
     long lDate1 =  startTime; // epoch-offset seconds, set by super.execute
    long lDate2 =  endTime;
    String timezone = "";
    
    // Bucket width in seconds used to shift the comparison window; any bucketMode other than
    // "Weekly" keeps one day, while "Weekly" uses 604800 = 7 × 86400.
    long dayInSeconds= 86400;
    
    System.out.println("BUCKET:"+filters.bucketMode);
   
    if(filters.bucketMode.equals("Daily"))
        dayInSeconds= 86400;
    else if(filters.bucketMode.equals("Weekly"))
        dayInSeconds= 604800;
     
    // The all-terminal block uses the window in epoch-offset seconds for its current query and
    // the window shifted back one bucket for its second, as the manufacturer blocks do.
    long date1__1d_before=lDate1-dayInSeconds;
    long date2__1d_before=lDate2-dayInSeconds;
    
    //Assigning empty Label
    JSONObject labelRow = new JSONObject();
   
    // Each key matches a column alias produced by getOrderTotalQuery and each value is its display
    // label, so this row lines up with the data rows added after it.
    labelRow.put("oconv","Order Conversion %");
    labelRow.put("ot","Order Total $");
    labelRow.put("oc","# of Orders");
    labelRow.put("regwiseorder","Average Order per Register $");
    labelRow.put("avgorder","Average Order Value $");
    labelRow.put("pdpexitrate","PDP Exit Rate %");
    labelRow.put("shpngbagexitrate","Shopping Bag Exit Rate %");
    labelRow.put("checkoutexitrate","Checkout Exit Rate %");
    labelRow.put("pdpioscnt1","PDP Item Out Of Stock Exit Rate %");
    labelRow.put("ioscnt1","Item Out Of Stock Exit Rate %");
    labelRow.put("cartabandcount1","Cart Abandonment Exit Rate %");
    labelRow.put("totsession","Total Session Rate %");
    jsonArray.add(labelRow);
    
    
    Log.debugLogAlways("JCPTotalMetricsReport", "execute", "", "", "jsonArray =====" + jsonArray);
    
    // An empty terminal name selects the all-terminal branch of getOrderTotalQuery, with no join
    // on the terminal table.
    String curQuery1 = getOrderTotalQuery(lDate1, lDate2,"");

    //Join two string with union query
    String overallQuery = curQuery1 + " UNION ALL " + getOrderTotalQuery(date1__1d_before, date2__1d_before,"");
    //Table used, its required since these tables are dynamic(per client)
     String tables[] = new String[] {"jcpaggpagetable", "nvstoreterminaltable"}; 
   // UNION ALL keeps both rows even when their values are equal, so this block always yields a
   // current row and a previous row.
   JSONArray result=reportUtil.executeQuery(overallQuery,date1, date2,tables);
     
   // Rows are appended after the label row, and this order is the order the later blocks build on.
   for(int i=0;i<result.size();i++)
   {
       jsonArray.add(result.get(i));
   }
    
    System.out.println("START TIME:"+date1+"END TIME:"+date2);
    long tmpStartTime = Long.parseLong(date1);
    long tmpEndTime = Long.parseLong(date2);
    
    // Converts milliseconds to seconds and subtracts the configured offset; for example, date1
    // "1700000000000" gives 1700000000 minus Config.getCavEpochDiff().
    long startEpoch = (tmpStartTime/1000) - Config.getCavEpochDiff();
    long endEpoch = (tmpEndTime/1000) - Config.getCavEpochDiff();
    
    System.out.println("START TIME TEMP:"+startEpoch+"END TIME TEMP:"+endEpoch);
    
    // A non-empty name switches getOrderTotalQuery to the branch that joins the terminal table and
    // matches this text inside the manufacturer column.
    String curTerminalQuery = getOrderTotalQuery(startEpoch, endEpoch,"NCR");
    
    // As in the all-terminal block, only the second query moves back one bucket.
    overallQuery = curTerminalQuery + " UNION ALL " + getOrderTotalQuery(startEpoch - dayInSeconds, endEpoch - dayInSeconds,"NCR");
    
    Log.debugLogAlways("JCPTotalMetricsReport", "execute", "", "", "overallQuery:" + overallQuery);
    
    // Terminal rows are appended after the two all-terminal rows, giving label, all, then NCR.
    result=reportUtil.executeQuery(overallQuery,date1, date2,tables);
    
    for(int i=0;i<result.size();i++)
   {
       
       jsonArray.add(result.get(i));
   }
     
    tmpStartTime = Long.parseLong(date1);
    tmpEndTime = Long.parseLong(date2);
    
    startEpoch = (tmpStartTime/1000) - Config.getCavEpochDiff();
    endEpoch = (tmpEndTime/1000) - Config.getCavEpochDiff();
    curTerminalQuery = getOrderTotalQuery(startEpoch, endEpoch, "TOSHIBA");
    // The previous-bucket query shifts both ends by dayInSeconds, as the NCR block does.
    overallQuery = curTerminalQuery + " UNION ALL " + getOrderTotalQuery(startEpoch - dayInSeconds, endEpoch - dayInSeconds,"TOSHIBA");
    result=reportUtil.executeQuery(overallQuery,date1, date2,tables);

    for(int i=0;i<result.size();i++)
    {
      jsonArray.add(result.get(i));
    }
    
    Log.debugLog("JCPTotalMetricsReport", "execute", "", "", "Data==" + jsonArray);
    // Labels are comma-separated, in the same order and with the same text as the labelRow values,
    // including the Total Session Rate entry.
    String selectedLabelsForGraph="Order Conversion %,Order Total $,# of Orders,Average Order per Register $,Average Order Value $,PDP Exit Rate %,Shopping Bag Exit Rate %,Checkout Exit Rate %,PDP Item Out Of Stock Exit Rate %,Item Out Of Stock Exit Rate %,Cart Abandonment Exit Rate %,Total Session Rate %";
    return reportUtil.transformResultant(selectedLabelsForGraph); 
  }

  @Override
  public JSONArray getHeaders(Object context){
    // The super call runs for its effects only; its return value is not used, and a fresh array is
    // built instead.
    super.getHeaders(context);
    JSONArray jsonArray = new JSONArray();
    JSONObject obj = new JSONObject();
    
    // The title column is followed by three TD/LD pairs, one pair for each two-row block added in
    // execute.
    obj.put("column0", "Total Metrics(FindMore) Report");
    obj.put("column1", "TD");
    obj.put("column2", "LD");
    obj.put("column3", "TD");
    obj.put("column4", "LD");
    obj.put("column5", "TD");
    obj.put("column6", "LD");
   
    jsonArray.add(obj);   
    Log.debugLog("JCPTotalMetricsReport", "getHeaders", "", "", "getHeaders==" + jsonArray);
    return jsonArray;
  }
  
   /**
    * Returns one SELECT whose two subqueries, sessdetail and pagedetail, each aggregate to a
    * single row, so their comma join yields exactly one row. Both read timestamps in
    * [tmpStartTime, tmpEndTime) and take clientId as a table-name suffix.
    */
   private String getOrderTotalQuery(long tmpStartTime,long tmpEndTime,String terminalName)
  { 
        String query ="";
        String impQuery ="";
      
        String sessionType = "";
        
        if(terminalName.trim().equals(""))
        {
          // A silver value of -1 means no session-type filter; any other value appends " and
          // sessiontype = N" after the time condition.
          if(filters.silver != -1){
            sessionType = " and sessiontype = " + filters.silver;
          }

          // Every rate is guarded by totsession>0 and falls back to 0, so an empty window gives
          // zeros instead of a division by zero. For example, 30 PDP exits over 1200 sessions
          // gives round(3000.0/1200, 2) = 2.50. regwiseorder divides the order total by the row
          // count of the whole terminal table; for example, 5000 over 20 rows gives $250.00.
          query = "select oconv, ot, oc, regwiseorder, avgorder," +
                  "totsession," +
           //List of columns required to calculate Different exit rates %
                  " case when totsession>0 then round((sessionexitcountpdp * 100.0)/totsession, 2) else 0 end as pdpexitrate," + //Total PDP exit count/total session count
                  " case when totsession>0 then round((sessionexitshoppingbag * 100.0)/totsession,2) else 0 end as shpngbagexitrate," + //Total Shopping bag exit count/total session count
                  " case when totsession>0 then round((sessionexitcountcheckout * 100.0)/totsession,2) else 0 end as checkoutexitrate," + //Total Shopping checkout exit count/total session count
                  "case when totsession>0 then round(pdpioscnt*100.0/totsession,2) else 0 end as pdpioscnt1," + //Total PDP Out of Stock/total session count
                  " case when (totsession>0) then round(ioscnt*100.0/totsession,2) else 0 end as ioscnt1," + //Total Item Out of Stoct Count/total session count
                  " case when totsession > 0 then round(cartabandcount * 100.0/totsession,2) else 0 end as cartabandcount1" + //Total Cart Abandoned Count/Total session count
                  " from (" +
                        "select case when sum(sessioncount)>0 then round((sum(ordercount) * 100.0)/sum(sessioncount),2) else 0 end as oconv," +
                        "to_char(sum(ordertotal),'FM$999,999,999,990D00') as ot, to_char(sum(ordercount),'FM999,999,999,990D00') as oc, "+
                        "to_char((sum(ordertotal)*1.0)/(select count(*) from nvstoreterminaltable_"+clientId+" ),'FM$999,999,999,990D00') as regwiseorder , " +
                        "case when sum(ordercount)>0 then to_char((sum(ordertotal) * 1.0)/sum(ordercount),'FM$999,999,999,990D00') else '0' end as avgorder, sum(sessioncount) as totsession, sum(ff2) as pdpioscnt, sum(ff3) as ioscnt, sum(ff4) as cartabandcount" +
                        " from jcpsessionwiseaggtable_"+clientId+" where timestamp >= " + tmpStartTime + " and timestamp < " + tmpEndTime  + sessionType +
                 ") sessdetail," +
                 " (select sum(case when pageid=29 then (pageassessionexitpage) else 0 end) as sessionexitcountpdp," +
                       " sum(case when pageid=29 then (pageasbpexitpage) else 0 end) as bpexitpdp," +
                //Shopping Checkout = pageid 155 and Shopping Bag pageid = 156
                       " sum(case when pageid=155 then (pageassessionexitpage) else 0 end) as sessionexitcountcheckout ," +      
                       "sum(case when pageid=156 then (pageassessionexitpage) else 0 end) as sessionexitshoppingbag" +      
             " from jcpaggpagetable_"+clientId ;
                 // Page counts exclude the end timestamp, as the session subquery does.
                 String pageDetails = " timestamp >= " + tmpStartTime + " AND timestamp < " + tmpEndTime + sessionType +") pagedetail";
                 // Appends the alias "a" to the page table and then the where clause, which closes
                 // the pagedetail subquery.
                 query = query + " a where" + pageDetails;
        } else if(!terminalName.trim().equals(""))
        {
       if(filters.silver != -1){
            sessionType = " and sessiontype = " + filters.silver;
        }
            // The terminal branch inner-joins both aggregate tables to the terminal table on store
            // id and, in the where clause, on terminal id. As a result, only rows from matching
            // manufacturers are counted.
            query =     "select oconv, ot, oc, regwiseorder, avgorder," +
                        "totsession, case when totsession>0 then round((sessionexitcountpdp * 100.0)/totsession, 2) else 0 end as pdpexitrate, case when totsession>0 then round((sessionexitshoppingbag * 100.0)/totsession,2) else 0 end as shpngbagexitrate, case when totsession>0 then round((sessionexitcountcheckout * 100.0)/totsession,2) else 0 end as checkoutexitrate," +
                        " case when totsession>0 then round(pdpioscnt*100.0/totsession,2) else 0 end as pdpioscnt1," +
                        " case when (totsession>0) then round(ioscnt*100.0/totsession,2) else 0 end as ioscnt1," +
                        " case when totsession > 0 then round(cartabandcount * 100.0/totsession,2) else 0 end as cartabandcount1" +
                        " from (" +
                        "select case when sum(sessioncount)>0 then round((sum(ordercount) * 100.0)/sum(sessioncount),2) else 0 end as oconv," +
                        " to_char(sum(ordertotal),'FM$999,999,999,990D00') as ot, to_char(sum(ordercount),'FM999,999,999,990D00') as oc, "+
                        " to_char((sum(ordertotal)*1.0)/(select count(*) from nvstoreterminaltable_"+clientId+" ),'FM$999,999,999,990D00') as regwiseorder ," +
                        "case when sum(ordercount)>0 then to_char((sum(ordertotal) * 1.0)/sum(ordercount),'FM$999,999,999,990D00') else '0' end as avgorder, sum(sessioncount) as totsession, sum(ff2) as pdpioscnt, sum(ff3) as ioscnt, sum(ff4) as cartabandcount" +
                        " from jcpsessionwiseaggtable_"+clientId+" inner join nvstoreterminaltable_"+clientId+" on str_id = storeid where " + 
                        " timestamp >= " + tmpStartTime + " and timestamp < " + tmpEndTime  + sessionType + " and terminal_id = terminalid and manufacturer like '%"+ terminalName  +"%'" +
                 ") sessdetail ," +
                 " (select sum(case when pageid=29 then (pageassessionexitpage) else 0 end) as sessionexitcountpdp," +
                 " sum(case when pageid=29 then (pageasbpexitpage) else 0 end) as bpexitpdp," +
                //Shopping Checkout = pageid 155 and Shopping Bag pageid = 156
                       " sum(case when pageid=155 then (pageassessionexitpage) else 0 end) as sessionexitcountcheckout ," +      
                       "sum(case when pageid=156 then (pageassessionexitpage) else 0 end) as sessionexitshoppingbag" +      
                       " from jcpaggpagetable_"+clientId+" a inner join nvstoreterminaltable_"+clientId+" on str_id = storeid";
                 // LIKE '%name%' matches any manufacturer that contains the text, for example
                 // "NCR" inside a longer manufacturer string.
                 String pageDetails = " timestamp >= " + tmpStartTime + " and timestamp < " + tmpEndTime  + sessionType + " and terminal_id = terminalid and manufacturer like '%"+ terminalName  +"%') pagedetail ";
                 query = query + " where" + pageDetails;
        }
         
        // The two branches test complementary conditions, so one always runs and the returned
        // query is never left empty.
        return query;
  }

}
