/*
 * Counts, for eight fixed pages, the terminals whose weighted time-to-DOM-complete mean falls
 * below the page baseline or in 5% steps above it. Only rows with browserid 0 and browserversion
 * text containing 48 are counted. getJSONReportDetails converts the caller's millisecond bounds
 * once, then repeats a fixed block per page: set id, name and baseline, build the SQL with
 * createQuery, run it through executeQuery and append every returned row to the inherited
 * jsonArray. That same array is the return value.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;

import org.json.simple.JSONArray;

/**
 * The class will be used for JCP Reports
 * 
 *
 */
public class JCPRegisterTotalResponsePageReport48 extends NVSpecialReportUtility 
{
  
  /**
   * Block order sets row order in the result. The first block also creates the table list that the
   * seven later blocks reuse.
   */
  @Override
  public JSONArray getJSONReportDetails(String startTime, String endTime, String testRun) 
  {
    
    //Converting string date into long date
    String query = "";
    
    // Both bounds must parse as long integers; otherwise NumberFormatException is thrown and no
    // query runs.
    long stTime = Long.parseLong(startTime);
    long edTime = Long.parseLong(endTime);
    
    
    // Query bounds are in seconds relative to the Dorrerio epoch
    long startTimeSec = stTime/1000 - Config.getCavEpochDiff();
    // 12999 ms gives 12 before the offset is subtracted, so sub-second precision is lost. The SQL
    // end bound is exclusive.
    long endTimeSec = edTime/1000 - Config.getCavEpochDiff();
    
    int pageId = 72;
    String pageName = "Home Page";
    // Baselines are seconds as decimal text. createQuery parses 8.8 and rounds it to 8800 ms,
    // while the text itself is copied into the baseline column.
    String baseline = "8.8";
    
    query = createQuery(startTimeSec, endTimeSec, pageId, pageName, baseline);
    // The table list is created after the first query is built but before the first executeQuery
    // call needs it. Its single base name is shared by all eight calls.
    String[] table = new String[] { "jcpaggpagetable" };
    JSONArray jsonData1 = executeQuery(query, startTime, endTime, table);
    
    for(int i=0; i< jsonData1.size(); i++)
    {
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
    
    // The return value is the inherited jsonArray reference, holding any earlier content followed
    // by the eight pages' rows.
    return jsonArray;
  }
  
  /**
   * Builds one page's SQL text. Only the page id and baseline affect which terminals are counted;
   * the name is just copied into the pagename column.
   */
  private String createQuery(long startTime, long endTime, int pageId, String pageName, String baseline)
  {
    // Example: samples (8000, 1) and (9000, 3) average to 8750, giving c1 for an 8.8 baseline. The
    // bands break at the baseline in milliseconds and at 105%, 110% and 115% of it. The output c1 merges c1 and c2. total
    // spans all pages, so c6 counts terminals with no qualifying row for this page. A zero total
    // makes every percentage divide by zero.
    long baselineMs = Math.round(Double.parseDouble(baseline) * 1000);
    // A mean landing exactly on a cut point goes to the higher band. For the 2.5 baseline, a mean
    // of 2500 is c2 and 2625 is c3, since 2500*105/100 = 2625. The cases leave no gap and never
    // overlap, so each grouped terminal adds 1 to exactly one band sum. Requiring
    // timetodomcomplete_count>0 keeps each divisor above zero. round1 is a sum of two rounded
    // values, so it can differ by 0.01 from rounding c1+c2 together.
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
    +" and browserversion like '%48%' and browserid = 0 group by storeid, terminalid) inq)inq;";
    
    return query;
  }
  
  
  
  
  /**
   * Runs the report from the command line. args[0] and args[1] are millisecond bounds, args[2] is
   * passed as testRun, and the returned array is printed.
   */
  public static void main(String[] args) 
  {
    
    JCPRegisterTotalResponsePageReport48 pageReport = new JCPRegisterTotalResponsePageReport48();
    JSONArray jsonArray = pageReport.getJSONReportDetails(args[0], args[1], args[2]);
    System.out.println("jsonArray: " + jsonArray);
  }
  
  
}
