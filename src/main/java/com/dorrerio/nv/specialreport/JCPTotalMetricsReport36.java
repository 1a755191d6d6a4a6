/*
 * Produces the same current-versus-previous-bucket metric comparison as a standalone utility. The
 * report covers all terminals, then terminals whose manufacturer contains "NCR" or "TOSHIBA", and
 * parses its own options string instead of reading inherited filters. getJSONReportDetails sets
 * the shared sessionTypeFilter field before any query is built, because getOrderTotalQuery reads
 * that field into every statement. The result has a label row, then two rows per block, and is
 * handed to transformResultant.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JCPTotalMetricsReport36 extends NVSpecialReportUtility {
  
   /**
    * The value is inserted directly before the timestamp condition, so it either is empty or ends
    * in "and ". It is only assigned and never reset, so a later call on the same instance without
    * a session option keeps the earlier filter.
    */
   private String sessionTypeFilter="";

  @Override
  public JSONArray getJSONReportDetails(String timeInMillis, String timeInMillis2, String options) {
  long tmpStartTime = Long.parseLong(timeInMillis);
  long tmpEndTime = Long.parseLong(timeInMillis2);
  String sessionType = "";
  String reporttype = "daily";
  long startTimeDiff = 86400;

  int sessionTypeID = -1;
  for(String vals : options.split(",")){
    if (!vals.trim().equals("")){
      String[] opt = vals.split(":");
      if(opt[0].equals("reporttype"))
        reporttype = opt[1];
      else if(opt[0].equals("session")){
        // Any session value other than "silver" maps to 0, so only a missing session key leaves
        // the filter unset.
        if (opt[1].trim().equals("silver"))
          sessionTypeID=1;
        else sessionTypeID=0;
      }
    }
  }
  
  // The match is exact and case-sensitive, so only "weekly" widens the shift; every other
  // reporttype keeps one day.
  if (reporttype.equals("weekly"))
    startTimeDiff = 604800;

  if(sessionTypeID != -1){
    this.sessionTypeFilter = " sessiontype = " + sessionTypeID + " and ";
  }
  
  // Convert start/end time from milliseconds to Dorrerio epoch seconds
  long startEpoch = (tmpStartTime/1000) - Config.getCavEpochDiff();
  // Both ends are shifted by the same startTimeDiff below, so the previous window has the same
  // length as the current one.
  long endEpoch = (tmpEndTime/1000) - Config.getCavEpochDiff();
    
  //Assigning empty Label
  JSONObject labelRow = new JSONObject();
   
  // This row has no totsession entry, because the queries here do not select that column.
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
  jsonArray.add(labelRow);
    
  //Table used, its required since these tables are dynamic(per client)
  String[] tables = new String[] {"jcpaggpagetable", "nvstoreterminaltable"};
   
  // The current-window query comes first in each UNION ALL, followed by the query shifted back by
  // startTimeDiff on both ends.
  String curQuery1 = getOrderTotalQuery(startEpoch, endEpoch, "");
  String overallQuery = curQuery1 + " UNION ALL " + getOrderTotalQuery(startEpoch - startTimeDiff, endEpoch - startTimeDiff,"");
  // Each result row is appended after the label row, so the array holds the label, then
  // all-terminal, NCR and TOSHIBA pairs in that order.
  JSONArray result = this.executeQuery(overallQuery, timeInMillis, timeInMillis2, tables);
  for(int i=0;i<result.size();i++){
    jsonArray.add(result.get(i));
  }

  // The re-parse reproduces the same startEpoch and endEpoch, so all three blocks cover one
  // window.
  tmpStartTime = Long.parseLong(timeInMillis);
  tmpEndTime = Long.parseLong(timeInMillis2);

  // Convert start/end time from milliseconds to Dorrerio epoch seconds
  startEpoch = (tmpStartTime / 1000) - Config.getCavEpochDiff();
  endEpoch = (tmpEndTime / 1000) - Config.getCavEpochDiff();
  
  // "NCR" is matched as a substring of the manufacturer column.
  String curTerminalQuery = getOrderTotalQuery(startEpoch, endEpoch, "NCR");
  overallQuery = curTerminalQuery + " UNION ALL " + getOrderTotalQuery(startEpoch - startTimeDiff, endEpoch - startTimeDiff, "NCR");
  result = executeQuery(overallQuery, timeInMillis, timeInMillis2, tables);
  for(int i=0;i<result.size();i++){
    jsonArray.add(result.get(i));
  }
  tmpStartTime = Long.parseLong(timeInMillis);
  tmpEndTime = Long.parseLong(timeInMillis2);
  
  startEpoch = (tmpStartTime / 1000) - Config.getCavEpochDiff();
  endEpoch = (tmpEndTime / 1000) - Config.getCavEpochDiff();
  // The TOSHIBA block repeats the NCR steps with a different manufacturer text.
  curTerminalQuery = getOrderTotalQuery(startEpoch, endEpoch, "TOSHIBA");
     
  overallQuery = curTerminalQuery + " UNION ALL " + getOrderTotalQuery(startEpoch - startTimeDiff, endEpoch - startTimeDiff, "TOSHIBA");

  result = executeQuery(overallQuery, timeInMillis, timeInMillis2, tables);
  for(int i=0;i<result.size();i++){
      jsonArray.add(result.get(i));
  }
  
  // Eleven labels, in the same order and with the same text as the labelRow values.
  String selectedLabelsForGraph="Order Conversion %,Order Total $,# of Orders,Average Order per Register $,Average Order Value $,PDP Exit Rate %,Shopping Bag Exit Rate %,Checkout Exit Rate %,PDP Item Out Of Stock Exit Rate %,Item Out Of Stock Exit Rate %,Cart Abandonment Exit Rate %";
 
  return transformResultant(selectedLabelsForGraph);
 }
  
  /**
   * Returns a query whose sessdetail and pagedetail subqueries each aggregate to one row and are
   * comma-joined. The time filter is [tmpStartTime, tmpEndTime) in both, and sessionTypeFilter is
   * placed before the timestamp condition.
   */
  private String getOrderTotalQuery(long tmpStartTime, long tmpEndTime, String terminalName){
        String query ="";
        
        if (terminalName.trim().equals("")){
          // Unlike the sibling report, totsession is used only inside the rate expressions and is
          // not returned as a column.
          query = "select oconv, ot, oc, regwiseorder, avgorder, " +
           //List of columns required to calculate Different exit rates %
                  "case when totsession>0 then round((sessionexitcountpdp * 100.0)/totsession, 2) else 0 end as pdpexitrate, " + //Total PDP exit count/total session count
                  "case when totsession>0 then round((sessionexitshoppingbag * 100.0)/totsession,2) else 0 end as shpngbagexitrate, " + //Total Shopping bag exit count/total session count
                  "case when totsession>0 then round((sessionexitcountcheckout * 100.0)/totsession,2) else 0 end as checkoutexitrate," + //Total Shopping checkout exit count/total session count
                  "case when totsession>0 then round(pdpioscnt*100.0/totsession,2) else 0 end as pdpioscnt1, " + //Total PDP Out of Stock/total session count
                  "case when (totsession>0) then round(ioscnt*100.0/totsession,2) else 0 end as ioscnt1, " + //Total Item Out of Stoct Count/total session count
                  "case when totsession > 0 then round(cartabandcount * 100.0/totsession,2) else 0 end as cartabandcount1" + //Total Cart Abandoned Count/Total session count
                  " from (" +
                         "select case when sum(sessioncount)>0 then round((sum(ordercount) * 100.0)/sum(sessioncount),2) else 0 end as oconv," +
                         "to_char(sum(ordertotal),'FM$999,999,999,990D00') as ot, to_char(sum(ordercount),'FM999,999,999,990D00') as oc," +
                         " to_char((sum(ordertotal)*1.0)/(select count(*) from nvstoreterminaltable_" + getClientId() + " ),'FM$999,999,999,990D00') as regwiseorder ," +
                         " case when sum(ordercount)>0 then to_char((sum(ordertotal) * 1.0)/sum(ordercount),'FM$999,999,999,990D00') else '0' end as avgorder," +
                         " sum(sessioncount) as totsession," +
                         " sum(ff2) as pdpioscnt," + //for pdp item out of stock
                         " sum(ff3) as ioscnt," + //for item out of stock
                         " sum(ff4) as cartabandcount" + //for cart abandoned count
                         " from jcpsessionwiseaggtable_" + getClientId() + " where " + this.sessionTypeFilter +
                         "timestamp >= " + tmpStartTime + " and timestamp < " + tmpEndTime +
                 ") sessdetail," +
                 " (select sum(case when pageid=29 then (pageassessionexitpage) else 0 end) as sessionexitcountpdp," +
                       " sum(case when pageid=29 then (pageasbpexitpage) else 0 end) as bpexitpdp," +
                //Shopping Checkout = pageid 155 and Shopping Bag pageid = 156
                       " sum(case when pageid=155 then (pageassessionexitpage) else 0 end) as sessionexitcountcheckout ," +      
                       "sum(case when pageid=156 then (pageassessionexitpage) else 0 end) as sessionexitshoppingbag" +      
                 " from jcpaggpagetable_" + getClientId() + " a where " + this.sessionTypeFilter;
                 // The page-table condition appends after "a where " plus sessionTypeFilter, which
                 // is why that field must end in "and " when set.
                 query +="timestamp >= " + tmpStartTime + " and timestamp < " + tmpEndTime +
                 ") pagedetail ";
          
        } else if (!terminalName.trim().equals("")){
            // Both subqueries inner-join the terminal table on store id and filter on terminal id
            // and manufacturer substring.
            query = "select oconv, ot, oc, regwiseorder, avgorder, " +
                    "case when totsession>0 then round((sessionexitcountpdp * 100.0)/totsession, 2) else 0 end as pdpexitrate, " + 
                    "case when totsession>0 then round((sessionexitshoppingbag * 100.0)/totsession,2) else 0 end as shpngbagexitrate, " +
                    "case when totsession>0 then round((sessionexitcountcheckout * 100.0)/totsession,2) else 0 end as checkoutexitrate, " +
                    "case when totsession>0 then round(pdpioscnt*100.0/totsession,2) else 0 end as pdpioscnt1, " +
                    "case when (totsession>0) then round(ioscnt*100.0/totsession,2) else 0 end as ioscnt1, " +
                    "case when totsession > 0 then round(cartabandcount * 100.0/totsession,2) else 0 end as cartabandcount1" +
                    " from (" +
                         "select case when sum(sessioncount)>0 then round((sum(ordercount) * 100.0)/sum(sessioncount),2) else 0 end as oconv," +
                         " to_char(sum(ordertotal),'FM$999,999,999,990D00') as ot, to_char(sum(ordercount),'FM999,999,999,990D00') as oc, "+
                         " to_char((sum(ordertotal)*1.0)/(select count(*) from nvstoreterminaltable_" + getClientId() + " ),'FM$999,999,999,990D00') as regwiseorder ," +
                         "case when sum(ordercount)>0 then to_char((sum(ordertotal) * 1.0)/sum(ordercount),'FM$999,999,999,990D00') else '0' end as avgorder," +
                         " sum(sessioncount) as totsession," +
                         " sum(ff2) as pdpioscnt," + //for pdp item out of stock
                         " sum(ff3) as ioscnt," + //for item out of stock
                         " sum(ff4) as cartabandcount" + //for cart abandoned count
                         " from jcpsessionwiseaggtable_" + getClientId() + 
                         " inner join nvstoreterminaltable_" + getClientId() + " on str_id = storeid where " + 
                         this.sessionTypeFilter + " timestamp >= " + tmpStartTime + " and timestamp < " + tmpEndTime +
                         " and terminal_id = terminalid and manufacturer like '%"+ terminalName  +"%'" +
                 ") sessdetail ," +
                 " (select sum(case when pageid=29 then (pageassessionexitpage) else 0 end) as sessionexitcountpdp," +
                 " sum(case when pageid=29 then (pageasbpexitpage) else 0 end) as bpexitpdp," +
                //Shopping Checkout = pageid 155 and Shopping Bag pageid = 156
                       " sum(case when pageid=155 then (pageassessionexitpage) else 0 end) as sessionexitcountcheckout ," +      
                       "sum(case when pageid=156 then (pageassessionexitpage) else 0 end) as sessionexitshoppingbag" +      
                       " from jcpaggpagetable_" + getClientId() + " a inner join nvstoreterminaltable_" + getClientId() + 
                       " on str_id = storeid ";                      
                 // Only this terminal page subquery also requires browserversion containing "36"
                 // and browserid 0; sessdetail and the all-terminal branch apply no browser
                 // condition.
                 query += " where " + this.sessionTypeFilter + " timestamp >= " + tmpStartTime + " and timestamp < " + tmpEndTime  +
                          " and browserversion like '%36%' and browserid = 0 and terminal_id = terminalid and manufacturer like '%" + terminalName + "%') pagedetail ";
        }
        
        // The branches are complementary, so the query returned is always one of the two built
        // above.
        return query;
  }
 
  /**
   * The arguments are start milliseconds, end milliseconds and the options string, passed in that
   * order to getJSONReportDetails.
   */
  public static void main(String... str) {
    JCPTotalMetricsReport36 jcptotalmetrix = new JCPTotalMetricsReport36();
    JSONArray jsonArray = jcptotalmetrix.getJSONReportDetails(str[0], str[1], str[2]);
    System.out.println("jsonArray: " + jsonArray);
  }
}
