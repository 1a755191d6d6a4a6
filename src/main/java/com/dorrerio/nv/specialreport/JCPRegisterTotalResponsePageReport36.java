/*
 * Reports, for each of eight fixed pages, how many terminals have a time-to-DOM-complete mean in
 * each band around that page's baseline, using one SQL query per page over the client's
 * page-aggregate table. getJSONReportDetails turns the caller's millisecond bounds into offset
 * seconds. For each page it then calls createQuery, runs the query through executeQuery and
 * appends the returned rows to the inherited jsonArray, which it returns. Only rows with browserid
 * 0 and a browserversion containing 36 are banded.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;

import org.json.simple.JSONArray;

/**
 * The class will be used for JCP Reports
 * 
 *
 */
public class JCPRegisterTotalResponsePageReport36 extends NVSpecialReportUtility 
{
  
  /**
   * Each block sets pageId, pageName and baseline together before createQuery reads them, so
   * adding a page needs all three. Output order is block order, with the home page first.
   */
  @Override
  public JSONArray getJSONReportDetails(String startTime, String endTime, String testRun) 
  {
    
    //Converting string date into long date
    String query = "";
    
    // A null or non-numeric bound makes parseLong throw NumberFormatException before any query is
    // built.
    long stTime = Long.parseLong(startTime);
    long edTime = Long.parseLong(endTime);
    
    String[] table = new String[] { "jcpaggpagetable" };
    
    // Query bounds are in seconds relative to the Dorrerio epoch
    long startTimeSec = stTime/1000 - Config.getCavEpochDiff();
    // Integer division drops the milliseconds first, so 5999 gives 5, and then the offset is
    // subtracted. The SQL keeps rows with startTimeSec <= timestamp < endTimeSec.
    long endTimeSec = edTime/1000 - Config.getCavEpochDiff();
    
    int pageId = 72;
    String pageName = "Home Page";
    // The baseline is seconds as text. createQuery echoes it unchanged in the baseline column and
    // also scales it to milliseconds, so 8.8 becomes 8800.
    String baseline = "8.8";
    
    query = createQuery(startTimeSec, endTimeSec, pageId, pageName, baseline);
    // executeQuery receives the original millisecond strings, not the second values, together with
    // the query and the table list.
    JSONArray jsonData1 = executeQuery(query, startTime, endTime, table);
    
    for(int i=0; i< jsonData1.size(); i++)
    {
      // Rows are appended as returned, after anything already in jsonArray.
      jsonArray.add(jsonData1.get(i));
    }
    
    
    pageId = 185;
    pageName = "Search a product with lot";
    baseline = "5.3";
    
    query = createQuery(startTimeSec, endTimeSec, pageId, pageName, baseline);
    JSONArray jsonData2 = executeQuery(query, startTime, endTime, table);
    
    for(int i=0; i< jsonData2.size(); i++)
    {
      jsonArray.add(jsonData2.get(i));
    }
    
    
    pageId = 20;
    pageName = "Department Page";
    baseline = "8.4";
    
    query = createQuery(startTimeSec, endTimeSec, pageId, pageName, baseline);
    JSONArray jsonData3 = executeQuery(query, startTime, endTime, table);
    
    for(int i=0; i< jsonData3.size(); i++)
    {
      jsonArray.add(jsonData3.get(i));
    }
    
    
    pageId = 21;
    pageName = "Category Page";
    baseline = "7.2";
    
    query = createQuery(startTimeSec, endTimeSec, pageId, pageName, baseline);
    JSONArray jsonData4 = executeQuery(query, startTime, endTime, table);
    
    for(int i=0; i< jsonData4.size(); i++)
    {
      jsonArray.add(jsonData4.get(i));
    }
    
    
    
    pageId = 29;
    pageName = "PDP Page";
    baseline = "6.7";
    
    query = createQuery(startTimeSec, endTimeSec, pageId, pageName, baseline);
    JSONArray jsonData5 = executeQuery(query, startTime, endTime, table);
    
    for(int i=0; i< jsonData5.size(); i++)
    {
      jsonArray.add(jsonData5.get(i));
    }
    
    
    pageId = 186;
    pageName = "Shopping Bag";
    baseline = "2.9";
    
    query = createQuery(startTimeSec, endTimeSec, pageId, pageName, baseline);
    JSONArray jsonData6 = executeQuery(query, startTime, endTime, table);
    
    for(int i=0; i< jsonData6.size(); i++)
    {
      jsonArray.add(jsonData6.get(i));
    }
    
    
    pageId = 155;
    pageName = "Checkout&Payment";
    baseline = "7.9";
    
    query = createQuery(startTimeSec, endTimeSec, pageId, pageName, baseline);
    JSONArray jsonData7 = executeQuery(query, startTime, endTime, table);
    
    for(int i=0; i< jsonData7.size(); i++)
    {
      jsonArray.add(jsonData7.get(i));
    }
    
    
    pageId = 158;
    pageName = "OrderConfirmation Page";
    baseline = "2.5";
    
    query = createQuery(startTimeSec, endTimeSec, pageId, pageName, baseline);
    JSONArray jsonData8 = executeQuery(query, startTime, endTime, table);
    
    for(int i=0; i< jsonData8.size(); i++)
    {
      jsonArray.add(jsonData8.get(i));
    }
    
    // The inherited jsonArray itself is returned, so later changes through either reference are
    // seen through both.
    return jsonArray;
  }
  
  /**
   * Bands each terminal's mean time-to-DOM-complete for one page against cut points taken from its baseline.
   */
  private String createQuery(long startTime, long endTime, int pageId, String pageName, String baseline)
  {
    // The per-terminal mean is weighted by sample count: rows (8000, 1) and (9000, 3) give 35000/4
    // = 8750, below the home page's 8800, so c1. The cut points are the baseline in milliseconds
    // and 105%, 110% and 115% of it. The returned c1 is c1+c2, meaning below 105%, and round1 adds their two
    // rounded percentages. total counts every terminal with any row in the window on any page, so
    // c6 collects those not banded for this page. When total is 0, every percentage divides by
    // zero.
    long baselineMs = Math.round(Double.parseDouble(baseline) * 1000);
    // Each grouped terminal lands in exactly one of c1 to c5, because the five cases cover every
    // mean with no overlap: a mean equal to 8800 is c2, not c1, and exactly 9240 is c3. The
    // baselines here are multiples of 100, so the cut points come out exact, e.g. 8800*115/100 =
    // 10120. The timetodomcomplete_count>0 filter keeps every grouped terminal's divisor positive.
    // Adding two rounded percentages can differ from rounding their sum: c1=1, c2=1, total=3 gives
    // 66.66.
    String query = "select '"+pageName+"' as pagename,'"+baseline+"' as baseline, c1+c2 as c1, round(c1*100.0/total, 2)+round(c2*100.0/total, 2) as round1, c2, round(c2*100.0/total, 2) as round2, c3, round(c3*100.0/total, 2) as round3, c4, round(c4*100.0/total, 2) as round4,"
    +"c5, round(c5*100.0/total, 2) as round5, (total - (c1+c2+c3+c4+c5)) as c6, round((total - (c1+c2+c3+c4+c5))*100.0/total,2) as round6 "
    +" from (SELECT sum(c1) as c1, sum(c2) as c2, sum(c3) as c3, sum(c4) as c4, sum(c5) as c5, (SELECT count(distinct (storeid, terminalid)) from jcpaggpagetable_"+ getClientId()+" where  timestamp >= "+startTime+" and timestamp < "+endTime+" ) as total from (SELECT storeid, terminalid,"
    +" case when "+baselineMs+" > sum(timetodomcomplete_avg*timetodomcomplete_count*1.0)/sum(timetodomcomplete_count) then 1 else 0 end as c1,"
    +" case when sum(timetodomcomplete_avg*timetodomcomplete_count*1.0)/sum(timetodomcomplete_count) >= "+baselineMs
    +"  and sum(timetodomcomplete_avg*timetodomcomplete_count*1.0)/sum(timetodomcomplete_count) < "+baselineMs+"*105/100 then 1 else 0 end as c2,"
    +" case when sum(timetodomcomplete_avg*timetodomcomplete_count*1.0)/sum(timetodomcomplete_count) >= "+baselineMs+"*105/100"
    +"  and sum(timetodomcomplete_avg*timetodomcomplete_count*1.0)/sum(timetodomcomplete_count) < "+baselineMs+"*110/100 then 1 else 0 end as c3,"
    +" case when  sum(timetodomcomplete_avg*timetodomcomplete_count*1.0)/sum(timetodomcomplete_count) >= "+baselineMs+"*110/100 and sum(timetodomcomplete_avg*timetodomcomplete_count*1.0)/sum(timetodomcomplete_count) < "+baselineMs+"*115/100 then 1 else 0 end as c4,"
    +" case when sum(timetodomcomplete_avg*timetodomcomplete_count*1.0)/sum(timetodomcomplete_count) >= "+baselineMs+"*115/100 then 1 else 0 end as c5"
    +" from jcpaggpagetable_"+getClientId()+" where  timestamp >= "+startTime+" and timestamp < "+endTime+" and pageid = "+pageId+" and timetodomcomplete_count>0"
    +" and browserversion like '%36%' and browserid = 0 group by storeid, terminalid) inq)inq;";
    
    return query;
  }
  
  
  
  
  /**
   * Command-line entry point taking start and end as millisecond strings plus a test run value.
   * With fewer than three arguments it throws ArrayIndexOutOfBoundsException and prints nothing.
   */
  public static void main(String[] args) 
  {
    
    JCPRegisterTotalResponsePageReport36 pageReport = new JCPRegisterTotalResponsePageReport36();
    JSONArray jsonArray = pageReport.getJSONReportDetails(args[0], args[1], args[2]);
    System.out.println("jsonArray: " + jsonArray);
  }
  
  
}
