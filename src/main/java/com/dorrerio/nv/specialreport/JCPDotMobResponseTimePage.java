/*
 * Builds a per-page report of how page loads spread over five response-time buckets, read from
 * per-client page aggregate tables and returned as JSON. The three-argument getJSONReportDetails
 * parses qname, a comma-separated list of key:value pairs. It then either runs the page set once
 * with no browser filter or once per browser id 0 to 3 and reshapes the four results through
 * getFormatedJson. The four-argument overload picks a baseline list by type and channel, builds
 * one aggregate SQL query per page with the builder that type selects, and appends each result in
 * a fixed page order. The channelid field is the only state kept between calls.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * executeQuery and getClientId are not declared here; they are inherited through
 * NVSpecialReportUtility. Every query this class builds goes through executeQuery.
 */
public class JCPDotMobResponseTimePage extends NVSpecialReportUtility {
  /**
   * -2 until a qname with a channel entry is parsed. A channel of -1 skips the per-browser
   * breakdown.
   */
  public int channelid = -2;
  
  public JCPDotMobResponseTimePage(){
    super();
  }
  
  /**
   * Reads only the channel and allbrowser entries of qname; the four-argument overload parses the
   * same qname again for channel, type and devicetype. For example,
   * "channel:1,type:timetoload,allbrowser:true" sets channelid to 1 and allbrowser to true, so
   * four browser passes run and their rows are regrouped by page.
   */
  @Override
  public JSONArray getJSONReportDetails(String startDate, String endDate, String qname) {
    boolean allbrowser = false;
    // An empty or blank qname skips parsing, so allbrowser stays false and a single pass with no
    // browser filter runs. A null qname throws NullPointerException here.
    if(!qname.trim().equals("")){
      String qvalue[] =  qname.split(",");
      for(int i = 0; i < qvalue.length; i++){
        // An entry is cut at every colon and only the first two pieces are used, so "channel:3"
        // gives key "channel" and value "3". A "channel" entry with no colon throws
        // ArrayIndexOutOfBoundsException, and a non-numeric value throws NumberFormatException
        // from parseInt.
        String dashboardvalue[] = qvalue[i].split(":");
        if(dashboardvalue[0].equals("channel")){
          channelid = Integer.parseInt(dashboardvalue[1]);
        }
        if (dashboardvalue[0].equals("allbrowser")){
          // parseBoolean yields true only for "true" in any letter case, so "yes" or "1" leave the
          // per-browser layout off.
          allbrowser = Boolean.parseBoolean(dashboardvalue[1]);
        }
      }      
    }
    // channelid is an instance field, so when this qname has no channel entry the value from an
    // earlier call on the same object decides this test.
    if(allbrowser && channelid != -1){
      JSONArray res = new JSONArray(); 
      // The order of these ids fixes which result lands under Browserid0 to Browserid3, which
      // getFormatedJson labels Chrome, Firefox, IE and Safari in that order.
      int browser[] = {0, 1 , 2, 3};
      JSONObject json1 = new JSONObject();
      for(int pointer = 0; pointer < browser.length; pointer++){
        // Each pass re-runs the whole page set with a.browserid equal to the pass index, so this
        // layout issues four times as many queries as the single pass.
        json1.put("Browserid" + pointer, getJSONReportDetails(startDate, endDate, qname, pointer));
      }
      // getFormatedJson reads only element 0, so the four browser results are wrapped in a single
      // object before the call.
      res.add(json1);
      return getFormatedJson(res);
    }
  // A browser id of -1 selects the builder forms with no browser filter, which measure shares
  // against the summed bucket total; the rows come back unshaped, one per page in run order.
  return getJSONReportDetails(startDate, endDate, qname, -1);
  }

  /**
   * Turns the per-browser result into one object keyed by page name. Each page maps to four bucket
   * rows of the form {b: bucket label, b1: Chrome, b2: Firefox, b3: IE, b4: Safari}, and
   * "baseline" holds the baseline strings in page order. res.get(0) must carry Browserid0 to
   * Browserid3, as built by the three-argument getJSONReportDetails, and the page count is the
   * number of Chrome rows.
   */
  public JSONArray getFormatedJson(JSONArray res) {

    // A missing BrowseridN key gives null, and the first use of that array throws
    // NullPointerException, so this method only fits the shape built by the allbrowser branch.
    JSONArray chrome = (JSONArray)((JSONObject)res.get(0)).get("Browserid0");
    JSONArray firefox = (JSONArray)((JSONObject)res.get(0)).get("Browserid1");
    JSONArray IE = (JSONArray)((JSONObject)res.get(0)).get("Browserid2");
    JSONArray safari = (JSONArray)((JSONObject)res.get(0)).get("Browserid3");

    // The second and third dimensions of arrangedDataArray get one slot more than these counts.
    // Slot 0 of the third dimension holds the bucket label and slots 1 to 4 hold the browsers.
    int diffKPI = 4;
    int numBuckets = 4;
    // NumPages rows are read by index from each browser array, so every array must hold at least
    // that many rows. Each page query is an aggregate with no GROUP BY and so yields one row, so the
    // count follows the channel: channel 1 runs the eleven unconditional pages plus Yoda Department
    // and CheckoutReview, giving 13 rows, and channel 3 only the eleven.
    int NumPages = chrome.size();
    // kpi and kpiSample are paired by index: each bucket label is filled from the matching result
    // column. round1 is the combined share of buckets 1 and 2, and round2 is not read.
    String[] kpi = {"baseline + 5%","6-10% + baseline","11-15% + baseline",">15% + baseline"};
    String [] kpiSample = {"round1","round3","round4","round5"};
    // These keys name the five columns of each output row: b is the label and b1 to b4 follow the
    // browser order of the Browserid keys.
    String[] dev = { "b", "b1", "b2", "b3", "b4"};
    String[][][] arrangedDataArray=new String[NumPages][diffKPI+1][numBuckets+1];
    String[] pageNames = new String[NumPages];
    String[] baseline = new String[NumPages];
    JSONArray jsonArrayBaseline = new JSONArray();
    
    // Writes the page count to standard output on every call.
    System.out.println("numPages:" + NumPages);

    for (int i=0;i<NumPages;i++)
    {
      JSONObject jsonObjectChrome= (JSONObject) chrome.get(i<0? 0:i);
      JSONObject jsonObjectFirefox = (JSONObject)firefox.get(i<0? 0:i);
      JSONObject jsonObjectIE = (JSONObject)IE.get(i<0? 0:i);
      JSONObject jsonObjectSafari = (JSONObject)safari.get(i<0? 0:i);
      // Page name and baseline come from the Chrome row alone. This matches the other browsers
      // because every pass runs the same page list for the same qname, and the baseline list
      // ignores the browser.
      baseline[i] = (String)(jsonObjectChrome.get("baseline"));
      jsonArrayBaseline.add(baseline[i]);
      pageNames[i]=(String)(jsonObjectChrome.get("pagename"));
      // With j = -1 the header labels are written; for j = 0 to 3 row j gets one bucket.
      for (int j=-1;j<diffKPI;j++)
      {
        if(j==-1)
        {
          arrangedDataArray[i][0][0]="Bucket";
          arrangedDataArray[i][0][1]="Chrome";
          arrangedDataArray[i][0][2]="Firefox";
          arrangedDataArray[i][0][3]="IE";
          arrangedDataArray[i][0][4]="Safari";
        }
        else
        {
          // For example, j = 1 labels the row "6-10% + baseline" and fills it with each browser's
          // round3 value. The casts require executeQuery to have stored these columns as Strings;
          // any other type throws ClassCastException.
          arrangedDataArray[i][j][0]=kpi[j];
          arrangedDataArray[i][j][1]=(String)(jsonObjectChrome.get(kpiSample[j]));
          arrangedDataArray[i][j][2]=(String)(jsonObjectFirefox.get(kpiSample[j]));
          arrangedDataArray[i][j][3]=(String)(jsonObjectIE.get(kpiSample[j]));
          arrangedDataArray[i][j][4]=(String)(jsonObjectSafari.get(kpiSample[j]));
        }
      }
    }

    JSONArray group=new JSONArray();
    JSONObject  json = new JSONObject();
    for(int i = 0; i < arrangedDataArray.length; i++){
      JSONArray k = new JSONArray();
      // arrangedDataArray[0].length - 1 is 4, so rows 0 to 3 are emitted. The inner loop covers
      // all five columns and maps them to the dev keys.
      for(int j = 0; j < arrangedDataArray[0].length-1; j++){
        JSONObject  json1 = new JSONObject();
        for(int l = 0; l < arrangedDataArray[0][0].length; l++){
          json1.put(dev[l], arrangedDataArray[i][j][l]);
        }
        k.add(json1);
      }
      // JSONObject keeps no key order, so page order survives only in the baseline array.
      json.put(pageNames[i], k);
    }
    // The "baseline" key sits beside the page-name keys in the same object, so the page names must
    // not include "baseline".
    json.put("baseline", jsonArrayBaseline);
    group.add(json);
    return group;
  }
  
  /**
   * Runs one query per page and appends the rows in a fixed order: Home, Search, Department, Yoda
   * Department, Category, SearchResultNew, CouponNew, PDP, Add to Bag, Add To Shopping, Sign-In,
   * CheckoutPayment, CheckoutReview, OrderConfirmation. Three of these run only on certain
   * channels. Each row carries pagename, baseline, sum1 to sum5 and round1 to round5.
   */
  public JSONArray getJSONReportDetails(String fromdate, String todate, String qname, int browserid) {


    String query1, query2, query3, query4, query5, query6, query8, query9, query11, query13, query15, query17, query19, query24;
    JSONArray res = new JSONArray();

    // The dates arrive as millisecond strings and become seconds by integer division before the
    // configured epoch offset is subtracted. For example, "90500" becomes 90 before the
    // subtraction, so the window works in whole seconds. Non-numeric input throws
    // NumberFormatException.
    long starttime = Long.parseLong(fromdate);
    long endtime = Long.parseLong(todate);
    
    long start_date = starttime/1000 - Config.getCavEpochDiff();
    long end_date  = endtime/1000 - Config.getCavEpochDiff();
    // -2 stands for a qname without a channel entry. It selects the "-" baselines and, in the
    // time-to-load builder with devicetype Overall, the form that has no channel filter.
    int channel = -2;
    // An empty type matches neither "timetoload" nor "domtimesilver", so each page then uses
    // getQueryDomTime.
    String type ="";
    String devicetype = "Overall";

    if(!qname.trim().equals("")){
      String qvalue[] =  qname.split(",");
      for(int i = 0; i < qvalue.length; i++){
        String dashboardvalue[] = qvalue[i].split(":");
        // Keys are matched exactly and case-sensitively; a repeated key keeps its last value. The
        // allbrowser entry matches none of these keys and is ignored here.
        if(dashboardvalue[0].equals("channel")){
          channel = Integer.parseInt(dashboardvalue[1]);
        }
        else if(dashboardvalue[0].equals("type")){
          type = dashboardvalue[1];
        }
        else if(dashboardvalue[0].equals("devicetype")){
          // Backslashes and quotes are doubled since the value is placed inside SQL escape string literals
          devicetype = dashboardvalue[1].replace("\\", "\\\\").replace("'", "''");
        }
      }
    }
    // Baseline values per page, in page order, for the selected type and channel. A type or
    // channel without a list, such as a qname without a type or channel entry, shows "-" for each
    // page.
    String baselinetime = "-,-,-,-,-,-,-,-,-,-,-,-,-,-";
    // Channels 1 and 4 share a list, as do channels 2 and 3. Each list has fourteen values indexed
    // by page slot 0 to 13 below. For example, timetoload on channel 3 gives the Home Page the
    // baseline 6.1. An unlisted pair, such as channel 5, keeps the "-" list.
    if(type.equals("timetoload") && channel == 0){
      baselinetime = "9.6,3.9,3.4,3.4,5.0,4.2,5.3,5.6,4.2,3.4,12.3,6.0,6.0,6.4";
    }
    else if(type.equals("timetoload") && (channel == 1 || channel == 4)){
      baselinetime = "11.1,15.3,6.3,6.3,11.3,12.0,5.3,11.4,10.9,8.6,8.5,7.0,7.0,6.2";
    }
    else if(type.equals("timetoload") && (channel == 2 || channel == 3)){
      baselinetime = "6.1,4.4,5.6,5.6,5.9,6.1,5.3,6.7,4.1,6.2,6.4,7.8,7.8,8.1";
    }
    else if(type.equals("domtimesilver") && channel == 0){
      baselinetime = "9.6,3.9,3.4,3.4,5.0,4.2,5.3,5.6,4.2,3.4,12.3,6.0,6.0,6.4";
    }
    else if(type.equals("domtimesilver") && (channel == 1 || channel==4)){
      baselinetime = "11.1,15.3,6.3,6.3,11.3,12.0,5.3,11.4,10.9,8.6,8.5,7.0,7.0,6.2";
    }
    else if(type.equals("domtimesilver") && (channel == 2 || channel == 3)){
      baselinetime = "6.1,4.4,5.6,5.6,5.9,6.1,4.3,6.7,4.1,6.2,6.4,7.8,7.8,8.1";
    }
    else if(type.equals("domtime") && channel == 0){
      baselinetime = "8.8,1.9,1.9,1.9,3.1,2.5,4.31,2.6,2.6,2.3,9.1,4.1,4.1,1.7";
    }
    else if(type.equals("domtime") && (channel == 1 || channel == 4)){
      baselinetime = "4.2,3.1,3.2,3.2,4.2,4.3,4.31,2.5,4.7,4.2,5.3,5.0,5.0,3.8";
    }
    else if(type.equals("domtime") && (channel == 2 || channel == 3)){
        baselinetime = "3.6,3.4,4.0,4.0,3.8,3.9,4.31,3.4,2.6,3.8,5.1,6.1,6.1,5.1";
    }
    // Passed unchanged to every executeQuery call below, next to the raw fromdate and todate
    // strings.
    String[] tableArray = {"nvpageaggregatetable"};

    
    // Each page block below follows this pattern: type chooses the builder, while the page id,
    // display name and baseline slot are fixed per page. Here the page id is 72 and the slot is 0.
    if(type.equals("timetoload")){
      query1 = getQueryTimeToLoad(start_date, end_date, channel, 72, "Home Page", baselinetime.split(",")[0], browserid, devicetype);
    }else{
      if(type.equals("domtimesilver")){
        query1 = getQueryDomTimeSilver(start_date, end_date, channel, 72, "Home Page", baselinetime.split(",")[0], browserid, devicetype);
      }else{
        query1 = getQueryDomTime(start_date, end_date, channel, 72, "Home Page", baselinetime.split(",")[0], browserid, devicetype);
      }
    }
    // Every returned row is appended in order, so a row's position in res follows the order of the
    // page blocks.
    JSONArray json1 = executeQuery(query1, fromdate, todate, tableArray);
    for(int cnt =0; cnt < json1.size(); cnt++){
      res.add(json1.get(cnt));
    }
    ///Query for Search a product with lot
    if(type.equals("timetoload")){
      // Page id 185 with baseline slot 1; this page runs on every channel.
      query4 = getQueryTimeToLoad(start_date, end_date, channel, 185, "Search a product with lot", baselinetime.split(",")[1], browserid, devicetype);
    }else{
      if(type.equals("domtimesilver")){
        query4 = getQueryDomTimeSilver(start_date, end_date, channel, 185, "Search a product with lot", baselinetime.split(",")[1], browserid, devicetype);
      }else{
        query4 = getQueryDomTime(start_date, end_date, channel, 185, "Search a product with lot", baselinetime.split(",")[1], browserid, devicetype);
      }
    }

    JSONArray json4 = executeQuery(query4, fromdate, todate, tableArray);
    for(int cnt =0; cnt < json4.size(); cnt++){
      res.add(json4.get(cnt));
    }

    ///Query for Department Page
    if(channel == 2 || channel == 0){
      if(type.equals("timetoload")){
        query6 = getQueryTimeToLoad(start_date, end_date, channel, 20, "Department Page", baselinetime.split(",")[2], browserid, devicetype);
      }else{
        if(type.equals("domtimesilver")){
          query6 = getQueryDomTimeSilver(start_date, end_date, channel, 20, "Department Page", baselinetime.split(",")[2], browserid, devicetype);
        }else{
          query6 = getQueryDomTime(start_date, end_date, channel, 20, "Department Page", baselinetime.split(",")[2], browserid, devicetype);
        }
      }
      JSONArray json6 = executeQuery(query6, fromdate, todate, tableArray);
      for(int cnt =0; cnt < json6.size(); cnt++){
        res.add(json6.get(cnt));
      }
    }
    ///Query for Yoda Department Page
    if(channel == 1){
      if(type.equals("timetoload")){
        query11 = getQueryTimeToLoad(start_date, end_date, channel, 194, "Yoda Department", baselinetime.split(",")[3], browserid, devicetype);
      }else{
        if(type.equals("domtimesilver")){
          query11 = getQueryDomTimeSilver(start_date, end_date, channel, 194, "Yoda Department", baselinetime.split(",")[3], browserid, devicetype);
        }else{
          query11 = getQueryDomTime(start_date, end_date, channel, 194, "Yoda Department", baselinetime.split(",")[3], browserid, devicetype);
        }
      }
      JSONArray json11 = executeQuery(query11, fromdate, todate, tableArray);
      for(int cnt =0; cnt < json11.size(); cnt++){
        res.add(json11.get(cnt));
      }
    }

    //// Category Page
    if(type.equals("timetoload")){
      // Page id 21 with slot 4; the baseline slots no longer match row positions once a
      // conditional page above has been skipped.
      query8 = getQueryTimeToLoad(start_date, end_date, channel, 21, "Category Page", baselinetime.split(",")[4], browserid, devicetype);
    }else{
      if(type.equals("domtimesilver")){
        query8 = getQueryDomTimeSilver(start_date, end_date, channel, 21, "Category Page", baselinetime.split(",")[4], browserid, devicetype);
      }else{
        query8 = getQueryDomTime(start_date, end_date, channel, 21, "Category Page", baselinetime.split(",")[4], browserid, devicetype);
      }
    }
    JSONArray json8 = executeQuery(query8, fromdate, todate, tableArray);
    for(int cnt =0; cnt < json8.size(); cnt++){
      res.add(json8.get(cnt));
    }
    ////Search Result Page
    if(type.equals("timetoload")){
      // Page id 192 with slot 5.
      query13 = getQueryTimeToLoad(start_date, end_date, channel, 192, "SearchResultNew", baselinetime.split(",")[5], browserid, devicetype);
    }else{
      if(type.equals("domtimesilver")){
        query13 = getQueryDomTimeSilver(start_date, end_date, channel, 192, "SearchResultNew", baselinetime.split(",")[5], browserid, devicetype);
      }else{
        query13 = getQueryDomTime(start_date, end_date, channel, 192, "SearchResultNew", baselinetime.split(",")[5], browserid, devicetype);
      }
    }
    JSONArray json13 = executeQuery(query13, fromdate, todate, tableArray);
    for(int cnt =0; cnt < json13.size(); cnt++){
      res.add(json13.get(cnt));
    }

    //// Coupon Page
    if(type.equals("timetoload")){
      // Page id 190 with slot 6.
      query15 = getQueryTimeToLoad(start_date, end_date, channel, 190, "CouponNew Page", baselinetime.split(",")[6], browserid, devicetype);
    }else{
      if(type.equals("domtimesilver")){
        query15 = getQueryDomTimeSilver(start_date, end_date, channel, 190, "CouponNew Page", baselinetime.split(",")[6], browserid, devicetype);
      }else{
        query15 = getQueryDomTime(start_date, end_date, channel, 190, "CouponNew Page", baselinetime.split(",")[6], browserid, devicetype);
      }
    }
    JSONArray json15 = executeQuery(query15, fromdate, todate, tableArray);
    for(int cnt =0; cnt < json15.size(); cnt++){
      res.add(json15.get(cnt));
    }

    //// PDP Page
    if(type.equals("timetoload")){
      // Page id 29 with slot 7.
      query17 = getQueryTimeToLoad(start_date, end_date, channel, 29, "PDP Page", baselinetime.split(",")[7], browserid, devicetype);
    }else{
      if(type.equals("domtimesilver")){
        query17 = getQueryDomTimeSilver(start_date, end_date, channel, 29, "PDP Page", baselinetime.split(",")[7], browserid, devicetype);
      }else{
        query17 = getQueryDomTime(start_date, end_date, channel, 29, "PDP Page", baselinetime.split(",")[7], browserid, devicetype);
      }
    }

    JSONArray json17 = executeQuery(query17, fromdate, todate, tableArray);
    for(int cnt =0; cnt < json17.size(); cnt++){
      res.add(json17.get(cnt));
    }

    //// Add To Bag 
    if(type.equals("timetoload")){
      // Page id 186 with slot 8.
      query19 = getQueryTimeToLoad(start_date, end_date, channel, 186, "Add to Bag", baselinetime.split(",")[8], browserid, devicetype);
    }else{
      if(type.equals("domtimesilver")){
          query19 = getQueryDomTimeSilver(start_date, end_date, channel, 186, "Add to Bag", baselinetime.split(",")[8], browserid, devicetype);
      }else{
          query19 = getQueryDomTime(start_date, end_date, channel, 186, "Add to Bag", baselinetime.split(",")[8], browserid, devicetype);
      }
    }
    JSONArray json19 = executeQuery(query19, fromdate, todate, tableArray);
    for(int cnt =0; cnt < json19.size(); cnt++){
      res.add(json19.get(cnt));
    }


    //// Add To Shopping Page 
    if(type.equals("timetoload")){
        // Page id 156 with slot 9.
        query24 = getQueryTimeToLoad(start_date, end_date, channel, 156, "Add To Shopping Page", baselinetime.split(",")[9], browserid, devicetype);
  }else{
        if(type.equals("domtimesilver")){
            query24 = getQueryDomTimeSilver(start_date, end_date, channel, 156, "Add To Shopping Page", baselinetime.split(",")[9], browserid, devicetype);
        }else{
            query24 = getQueryDomTime(start_date, end_date, channel, 156, "Add To Shopping Page", baselinetime.split(",")[9], browserid, devicetype);
  }
  }

    JSONArray json24 = executeQuery(query24, fromdate, todate, tableArray);
    for(int cnt =0; cnt < json24.size(); cnt++){
      res.add(json24.get(cnt));
    }

    ///Query for Sign-In Page
    if(type.equals("timetoload")){
	// Page id 23 with slot 10.
	query3 = getQueryTimeToLoad(start_date, end_date, channel, 23, "Sign-In", baselinetime.split(",")[10], browserid, devicetype);
    }else{
	if(type.equals("domtimesilver")){
	  query3 = getQueryDomTimeSilver(start_date, end_date, channel, 23, "Sign-In", baselinetime.split(",")[10], browserid, devicetype);
	}else{
	  query3 = getQueryDomTime(start_date, end_date, channel, 23, "Sign-In", baselinetime.split(",")[10], browserid, devicetype);
	}
    }
    JSONArray json3 = executeQuery(query3, fromdate, todate, tableArray);
    for(int cnt =0; cnt < json3.size(); cnt++){
      res.add(json3.get(cnt));
    }

    ///Query for Checkout Payment
    if(type.equals("timetoload")){
      // Page id 155 with slot 11.
      query5 = getQueryTimeToLoad(start_date, end_date, channel, 155, "CheckoutPayment", baselinetime.split(",")[11], browserid, devicetype);
    }else{
      if(type.equals("domtimesilver")){
        query5 = getQueryDomTimeSilver(start_date, end_date, channel, 155, "CheckoutPayment", baselinetime.split(",")[11], browserid, devicetype);
      }else{
        query5 = getQueryDomTime(start_date, end_date, channel, 155, "CheckoutPayment", baselinetime.split(",")[11], browserid, devicetype);
      }
    }
    JSONArray json5 = executeQuery(query5, fromdate, todate, tableArray);
    for(int cnt =0; cnt < json5.size(); cnt++){
      res.add(json5.get(cnt));
    }
    ////Query for Checkout Review
    if(channel == 1 || channel == 4){
      if(type.equals("timetoload")){
        query9 = getQueryTimeToLoad(start_date, end_date, channel, 157, "CheckoutReview", baselinetime.split(",")[12], browserid, devicetype);
      }else{
        if(type.equals("domtimesilver")){
          query9 = getQueryDomTimeSilver(start_date, end_date, channel, 157, "CheckoutReview", baselinetime.split(",")[12], browserid, devicetype);
        }else{
          query9 = getQueryDomTime(start_date, end_date, channel, 157, "CheckoutReview", baselinetime.split(",")[12], browserid, devicetype);
        }
      }
      JSONArray json9 = executeQuery(query9, fromdate, todate, tableArray);
      for(int cnt =0; cnt < json9.size(); cnt++){
        res.add(json9.get(cnt));
      }
    }
    ///Query for Order Confirmation Page
    if(type.equals("timetoload")){
      // Page id 158 with slot 13, the last value in each baseline list; this row always comes
      // last.
      query2 = getQueryTimeToLoad(start_date, end_date, channel, 158, "OrderConfirmation Page", baselinetime.split(",")[13], browserid, devicetype);
    }else{
      if(type.equals("domtimesilver")){
        query2 = getQueryDomTimeSilver(start_date, end_date, channel, 158, "OrderConfirmation Page", baselinetime.split(",")[13], browserid, devicetype);
      }else{
        query2 = getQueryDomTime(start_date, end_date, channel, 158, "OrderConfirmation Page", baselinetime.split(",")[13], browserid, devicetype);
      }
    }

    JSONArray json2 = executeQuery(query2, fromdate, todate, tableArray);
    for(int cnt =0; cnt < json2.size(); cnt++){
      res.add(json2.get(cnt));
    }

    // Returned as-is; only the allbrowser path in the three-argument overload passes these rows
    // through getFormatedJson.
    return res;
  }

  /**
   * Builds one aggregate query over the page table joined to the location table on locationid. The
   * query selects pgname and baseline as literal columns so that getFormatedJson can read them
   * back from the row. sum1 is buckets 1 and 2 together; round1 to round5 are percentage shares
   * rounded to two places. The timestamp window is half-open: start inclusive, end exclusive.
   */
  public String getQueryTimeToLoad(long start_date, long end_date, int channel, int id, String pgname, String baseline, int browserid, String devicetype){
    String query = "";


    String countryu = "";
    // Every channel except 0 is restricted to country 'USA'. The no-channel form below builds this
    // prefix but does not use it.
    if(channel != 0){
      countryu = "country = 'USA'" + " and ";
    }

    // The test ignores letter case, so "OVERALL" also skips the device filter. Any other value is
    // compared through devicetype = E'...', using the doubling done while parsing.
    if(devicetype.toLowerCase().equals("overall")){
      // The no-channel form filters only on time and page id, with no channel, country or browser
      // condition. It exists only under devicetype Overall, and of the three builders only this
      // one has it.
      if(channel == -2){
        query = "with total as (select sum(responsebucket_b1) + sum(responsebucket_b2) + sum(responsebucket_b3) + sum(responsebucket_b4)+ sum(responsebucket_b5) as count1 from nvpageaggregatetable_" + getClientId() +
          " a inner join nvlocationmetadatatable_"+ getClientId()+" b on a.locationid= b.locationid where timestamp >= " + start_date + " and timestamp" + " < " +  end_date + " and pageid = " + id + ") select '" + 
  	  pgname + "' as pagename,'" + baseline + "' as baseline,sum(responsebucket_b1) + sum(responsebucket_b2) as sum1,round(sum(responsebucket_b1)*100.0/(select count1 from total) ,2) + "+
  	  "round(sum(responsebucket_b2)*100.0/(select count1 from total),2) as round1, sum(responsebucket_b2) as sum2, round(sum(responsebucket_b2) *100.0/(select count1 from total) ,2) as round2,"+
  	  " sum(responsebucket_b3) as sum3,round(sum(responsebucket_b3)*100.0/(select count1 from total) ,2) as round3, sum(responsebucket_b4) as sum4,round(sum(responsebucket_b4)*100.0/(select count1 from total) ,2)"+
  	  " as round4, sum(responsebucket_b5) as sum5,round(sum(responsebucket_b5)*100.0/(select count1 from total) ,2) as round5 from nvpageaggregatetable_"+getClientId() +
  	  " a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where  timestamp >= "+ start_date + " and timestamp" + " < " +  end_date + " and pageid = "+ id;
      }else{
        // The CTE total sums all five buckets under the same filter as the outer select, so the
        // shares add up to roughly 100. For example, bucket sums 30, 20, 25, 15 and 10 give count1
        // = 100, round1 = 30.00 + 20.00 = 50.00, round2 = 20.00, round3 = 25.00, round4 = 15.00
        // and round5 = 10.00.
        if(browserid == -1){
          query = "with total as (select sum(responsebucket_b1) + sum(responsebucket_b2) + sum(responsebucket_b3) + sum(responsebucket_b4)+ sum(responsebucket_b5) as count1"+
            " from nvpageaggregatetable_" + getClientId()+" a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where "+ countryu+ 
            " timestamp >= " + start_date + " and timestamp" + " < " + end_date + " and channel = " + channel + " and pageid = " + id + ") select '" + pgname + "' as pagename,'" + baseline + "' as baseline,"+
            "sum(responsebucket_b1) + sum(responsebucket_b2) as sum1,round(sum(responsebucket_b1)*100.0/(select count1 from total) ,2) + "+
            "round(sum(responsebucket_b2)*100.0/(select count1 from total),2) as round1, sum(responsebucket_b2) as sum2, round(sum(responsebucket_b2) *100.0/(select count1 from total) ,2) as round2,"+
            " sum(responsebucket_b3) as sum3,round(sum(responsebucket_b3)*100.0/(select count1 from total) ,2) as round3, sum(responsebucket_b4) as sum4,round(sum(responsebucket_b4)*100.0/(select count1 from total) ,2)"+
            " as round4, sum(responsebucket_b5) as sum5,round(sum(responsebucket_b5)*100.0/(select count1 from total) ,2) as round5 from nvpageaggregatetable_"+getClientId() +
  	  " a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where "+ countryu+" timestamp >= "+ start_date + " and timestamp" + " < " +  end_date + 
          " and channel = " + channel + " and pageid = "+ id;
        }
        else{
          // The per-browser form divides by the summed timetoload_count rather than the bucket
          // total, and yields 0 for each share when that sum is 0. For example, a count of 200
          // with bucket 1 at 60 and bucket 2 at 40 gives round1 = 30.00 + 20.00 = 50.00.
          query = "select '" + pgname + "' as pagename,'" + baseline + "' as baseline,sum(responsebucket_b1)+sum(responsebucket_b2) as sum1, "+
            "case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b1)*100.0/sum(timetoload_count::bigint),2)+round(sum(responsebucket_b2) *100.0/sum(timetoload_count::bigint),2) "+
            "else 0 end as round1, sum(responsebucket_b2) as sum2, case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b2) *100.0/sum(timetoload_count::bigint),2) "+
            "else 0 end as round2, sum(responsebucket_b3) as sum3, case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b3)*100.0/sum(timetoload_count::bigint),2)"+
            "else 0 end as round3, sum(responsebucket_b4) as sum4, case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b4)*100.0/sum(timetoload_count::bigint),2) "+
            "else 0 end as round4, sum(responsebucket_b5) as sum4, case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b5)*100.0/sum(timetoload_count::bigint),2) "+
            "else 0 end as round5 from nvpageaggregatetable_"+getClientId() +" a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where a.browserid = "+ 
            browserid +" and " + countryu + " timestamp >= "+ start_date + " and timestamp" + " < " +  end_date + " and channel = " + channel + " and pageid = "+ id;
        }
      }
    }
    else{
      // Both forms add the devicetype condition to the CTE and to the outer select, so shares are
      // measured within that device type. The channel filter applies as given.
      if(browserid == -1){
        query = "with total as (select sum(responsebucket_b1) + sum(responsebucket_b2) + sum(responsebucket_b3) + sum(responsebucket_b4)+ sum(responsebucket_b5) as count1"+
          " from nvpageaggregatetable_" + getClientId() + " a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where "+ countryu+
          "devicetype = E'" + devicetype + "' and timestamp >= " + start_date + " and timestamp" + " < " + end_date + " and channel = " + channel + " and pageid = " + id +
          ") select '" + pgname + "' as pagename,'" + baseline + "' as baseline,sum(responsebucket_b1) + sum(responsebucket_b2) as sum1,round(sum(responsebucket_b1)*100.0/(select count1 from total) ,2) + "+
          "round(sum(responsebucket_b2)*100.0/(select count1 from total),2) as round1, sum(responsebucket_b2) as sum2, round(sum(responsebucket_b2) *100.0/(select count1 from total) ,2) as round2,"+
  	  " sum(responsebucket_b3) as sum3,round(sum(responsebucket_b3)*100.0/(select count1 from total) ,2) as round3, sum(responsebucket_b4) as sum4,round(sum(responsebucket_b4)*100.0/(select count1 from total)"+
          " ,2) as round4, sum(responsebucket_b5) as sum5,round(sum(responsebucket_b5)*100.0/(select count1 from total) ,2) as round5 from nvpageaggregatetable_"+getClientId() +
  	  " a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where "+ countryu+"devicetype = E'" + devicetype + "' and timestamp >= "+ start_date +
          " and timestamp" + " < " +  end_date + " and channel = " + channel + " and pageid = "+ id;
      }
      else{
        // Same as the Overall per-browser form, with the device condition added before the time
        // window.
        query = "select '" + pgname + "' as pagename,'" + baseline + "' as baseline,sum(responsebucket_b1)+sum(responsebucket_b2) as sum1, "+
          "case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b1)*100.0/sum(timetoload_count::bigint),2)+round(sum(responsebucket_b2) *100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round1, sum(responsebucket_b2) as sum2, case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b2) *100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round2, sum(responsebucket_b3) as sum3, case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b3)*100.0/sum(timetoload_count::bigint),2)"+
          "else 0 end as round3, sum(responsebucket_b4) as sum4, case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b4)*100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round4, sum(responsebucket_b5) as sum4, case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b5)*100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round5 from nvpageaggregatetable_"+getClientId() +" a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where a.browserid = "+
          browserid +" and " + countryu + " devicetype = E'" + devicetype + "' and timestamp >= "+ start_date + " and timestamp" + " < " +  end_date + " and channel = " + channel + " and pageid = "+id;
      }
    }
    return query;
  }

  /**
   * Uses the same responsebucket columns and forms as the time-to-load builder, but each form adds
   * ff3 = 1 to both the CTE and the outer filter, so the counts and the total come from the same
   * subset of rows.
   */
  public String getQueryDomTimeSilver(long start_date, long end_date, int channel, int id, String pgname, String baseline, int browserid, String devicetype){
    String query = "";
    String countryu = "";
    if(channel != 0){
      countryu = "country = 'USA'" + " and ";
    }
    // As in the other builders, "overall" in any letter case drops the device condition.
    if(devicetype.toLowerCase().equals("overall")){
      // The shares are taken against the summed bucket total of ff3 = 1 rows.
      if(browserid == -1){
        query = "with total as (select sum(responsebucket_b1) + sum(responsebucket_b2) + sum(responsebucket_b3) + sum(responsebucket_b4)+ sum(responsebucket_b5) as count1"+
          " from nvpageaggregatetable_" + getClientId()+" a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where "+
          countryu + " timestamp >= " + start_date + " and timestamp" + " < " +  end_date + " and channel = " + channel + " and pageid = " + id + " and ff3 = 1) select '" + pgname + "' as pagename,'" +
          baseline + "' as baseline,sum(responsebucket_b1) + sum(responsebucket_b2) as sum1,round(sum(responsebucket_b1)*100.0/(select count1 from total) ,2) + "+
          "round(sum(responsebucket_b2)*100.0/(select count1 from total),2) as round1, sum(responsebucket_b2) as sum2, round(sum(responsebucket_b2) *100.0/(select count1 from total) ,2) as round2,"+
  	  " sum(responsebucket_b3) as sum3,round(sum(responsebucket_b3)*100.0/(select count1 from total) ,2) as round3, sum(responsebucket_b4) as sum4,round(sum(responsebucket_b4)*100.0/(select "+
  	  "count1 from total) ,2) as round4, sum(responsebucket_b5) as sum5,round(sum(responsebucket_b5)*100.0/(select count1 from total) ,2) as round5 from nvpageaggregatetable_"+getClientId() +
  	  " a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where "+countryu+" timestamp >= "+ start_date + " and timestamp" + " < " +  end_date + 
          " and channel = " + channel + " and pageid = "+ id + " and ff3 =1";
      }else{
        // The denominator is the summed timetoload_count of ff3 = 1 rows, with each share set to 0
        // when that sum is 0.
        query = "select '" + pgname + "' as pagename,'" + baseline + "' as baseline,sum(responsebucket_b1)+sum(responsebucket_b2) as sum1, "+
          "case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b1)*100.0/sum(timetoload_count::bigint),2)+round(sum(responsebucket_b2) *100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round1, sum(responsebucket_b2) as sum2, case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b2) *100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round2, sum(responsebucket_b3) as sum3, case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b3)*100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round3, sum(responsebucket_b4) as sum4, case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b4)*100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round4, sum(responsebucket_b5) as sum5, case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b5)*100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round5 from nvpageaggregatetable_"+getClientId() +" a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where a.browserid = "+
          browserid +" and " + countryu+ " timestamp >= "+ start_date + " and timestamp" + " < " +  end_date + " and channel = " + channel + " and pageid = "+id + " and ff3 = 1";
      }
    }
    else{
      if(browserid == -1){
        // The devicetype condition sits between the two timestamp bounds in the CTE but after the
        // country prefix in the outer select; both filters hold the same set of conditions.
        query = "with total as (select sum(responsebucket_b1) + sum(responsebucket_b2) + sum(responsebucket_b3) + sum(responsebucket_b4)+ sum(responsebucket_b5"+ ") as count1"+
          " from nvpageaggregatetable_" + getClientId() + " a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where "+countryu+ " timestamp >= "+ start_date +
          " and devicetype = E'" + devicetype + "' and timestamp" + " < " +  end_date + " and channel = " + channel + " and pageid = "+id + " and ff3 = 1) select '" + pgname + "' as pagename,'" +
          baseline + "' as baseline,sum(responsebucket_b1) + sum(responsebucket_b2) as sum1,round(sum(responsebucket_b1)*100.0/(select count1 from total) ,2) + "+
          "round(sum(responsebucket_b2)*100.0/(select count1 from total),2) as round1, sum(responsebucket_b2) as sum2, round(sum(responsebucket_b2) *100.0/(select count1 from total) ,2) as round2,"+
  	  " sum(responsebucket_b3) as sum3,round(sum(responsebucket_b3)*100.0/(select count1 from total) ,2) as round3, sum(responsebucket_b4) as sum4,round(sum(responsebucket_b4)*100.0/(select "+
  	  "count1 from total) ,2) as round4, sum(responsebucket_b5) as sum5,round(sum(responsebucket_b5)*100.0/(select count1 from total) ,2) as round5 from nvpageaggregatetable_"+getClientId() +
  	  " a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where "+countryu+" devicetype = E'" + devicetype +"' and "+ " timestamp >= "+ start_date +
          " and timestamp" + " < " +  end_date + " and channel = " + channel + " and pageid = "+id + " and ff3 =1";
      }
      else{
        // Per-browser, per-device form, with the same zero guard on timetoload_count.
        query = "select '" + pgname + "' as pagename,'" + baseline + "' as baseline,sum(responsebucket_b1)+sum(responsebucket_b2) as sum1, "+
          "case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b1)*100.0/sum(timetoload_count::bigint),2)+round(sum(responsebucket_b2) *100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round1, sum(responsebucket_b2) as sum2, case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b2) *100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round2, sum(responsebucket_b3) as sum3, case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b3)*100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round3, sum(responsebucket_b4) as sum4, case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b4)*100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round4, sum(responsebucket_b5) as sum5, case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b5)*100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round5 from nvpageaggregatetable_"+getClientId() +" a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where a.browserid = "+
          browserid +" and " + countryu + " devicetype = E'" + devicetype + "' and timestamp >= "+ start_date + " and timestamp" + " < " +  end_date + " and channel = " + channel + " and pageid = "+
          id + " and ff3 = 1";
      }
    }
    return query;
  }

  /**
   * Has the same form layout as getQueryDomTimeSilver, with no ff3 condition, but reads the
   * secureconnectiontime_b1 to b5 columns in place of the responsebucket ones. The per-browser
   * forms still divide by timetoload_count.
   */
  public String getQueryDomTime(long start_date, long end_date, int channel, int id, String pgname, String baseline, int browserid, String devicetype){
    String query = "";
    String countryu = "";
    if(channel != 0){
      countryu = "country = 'USA'" + " and ";
    }
    if(devicetype.toLowerCase().equals("overall")){
      if(browserid == -1){
        // count1 sums the five secureconnectiontime buckets, so these shares add up to roughly 100
        // across the buckets.
        query = "with total as (select sum(secureconnectiontime_b1) + sum(secureconnectiontime_b2) + sum(secureconnectiontime_b3) + sum(secureconnectiontime_b4)+ sum(secureconnectiontime_b5) as count1 from"+
          " nvpageaggregatetable_" + getClientId() + " a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where "+ countryu+" timestamp >= "+ start_date +
          " and timestamp" + " < " +  end_date + " and channel = " + channel + " and pageid = "+id +  ") select '" + pgname + "' as pagename,'" + baseline + "' as baseline,sum(secureconnectiontime_b1) + "+
          "sum(secureconnectiontime_b2) as sum1,round(sum(secureconnectiontime_b1)*100.0/(select count1 from total) ,2) + round(sum(secureconnectiontime_b2)*100.0/(select count1 from total),2) as round1,"+
  	  " sum(secureconnectiontime_b2) as sum2, round(sum(secureconnectiontime_b2) *100.0/(select count1 from total) ,2) as round2, sum(secureconnectiontime_b3) as sum3,round(sum(secureconnectiontime_b3)*"+
          "100.0/(select count1 from total) ,2) as round3, sum(secureconnectiontime_b4) as sum4,round(sum(secureconnectiontime_b4)*100.0/(select count1 from total) ,2) as round4, "+
  	  "sum(secureconnectiontime_b5) as sum5,round(sum(secureconnectiontime_b5)*100.0/(select count1 from total) ,2) as round5 from nvpageaggregatetable_"+getClientId() + " a inner join nvlocationmetadatatable_"+
          getClientId()+" b on a.locationid= b.locationid where "+ countryu+" timestamp >= "+ start_date + " and timestamp" + " < " +  end_date + " and channel = " + channel + " and pageid = "+id;
      }else{
        // round1 here is one rounding of sum(b1 + b2) rather than two rounded shares added
        // together. For example, shares of 12.344 and 12.344 give round(24.688) = 24.69, where the
        // other forms give 12.34 + 12.34 = 24.68.
        query = "select '" + pgname + "' as pagename,'" + baseline + "' as baseline,sum(secureconnectiontime_b1 + secureconnectiontime_b2) as sum1,"+ 
          " case when (sum(timetoload_count::bigint) > 0) then round(sum(secureconnectiontime_b1 + secureconnectiontime_b2)*100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round1, sum(secureconnectiontime_b2) as sum2, case when (sum(timetoload_count::bigint) > 0) then round(sum(secureconnectiontime_b2) *100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round2, sum(secureconnectiontime_b3) as sum3, case when (sum(timetoload_count::bigint) > 0) then round(sum(secureconnectiontime_b3)*100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round3, sum(secureconnectiontime_b4) as sum4, case when (sum(timetoload_count::bigint) > 0) then round(sum(secureconnectiontime_b4)*100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round4, sum(secureconnectiontime_b5) as sum5, case when (sum(timetoload_count::bigint) > 0) then round(sum(secureconnectiontime_b5)*100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round5 from nvpageaggregatetable_"+getClientId() +" a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where a.browserid = "+
          browserid +" and " + countryu + " timestamp >= "+ start_date + " and timestamp" + " < " +  end_date + " and channel = " + channel + " and pageid = "+id;
      }
    }
    else{
      if(browserid == -1){
        // The devicetype condition comes first in the CTE and after the channel in the outer
        // select; the same conditions apply in both.
        query = "with total as (select sum(secureconnectiontime_b1) + sum(secureconnectiontime_b2) + sum(secureconnectiontime_b3) + sum(secureconnectiontime_b4)+ sum(secureconnectiontime_b5) as count1 from "+
          "nvpageaggregatetable_" + getClientId() + " a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where  devicetype = E'" + devicetype + "' and "+
          countryu + " timestamp >= "+ start_date + " and timestamp" + " < " +  end_date + " and channel = " + channel + " and pageid = "+id +  ") select '" + pgname + "' as pagename,'" + baseline +
          "' as baseline,sum(secureconnectiontime_b1) + sum(secureconnectiontime_b2) as sum1,round(sum(secureconnectiontime_b1)*100.0/(select count1 from total) ,2) + "+
          "round(sum(secureconnectiontime_b2)*100.0/(select count1 from total),2) as round1, sum(secureconnectiontime_b2) as sum2, round(sum(secureconnectiontime_b2) *100.0/(select count1 from total)"+
          " ,2) as round2, sum(secureconnectiontime_b3) as sum3,round(sum(secureconnectiontime_b3)*100.0/(select count1 from total) ,2) as round3, sum(secureconnectiontime_b4) as sum4,round(sum"+
          "(secureconnectiontime_b4)*100.0/(select count1 from total) ,2) as round4, sum(secureconnectiontime_b5) as sum5,round(sum(secureconnectiontime_b5)*100.0/(select count1 from total) ,2) "+
          "as round5 from nvpageaggregatetable_"+getClientId() + " a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where "+countryu+" timestamp >= "+ start_date +
          " and timestamp" + " < " +  end_date + " and channel = " + channel + " and devicetype = E'" + devicetype + "' and pageid = "+id;
      }
      else{
        // Per-browser, per-device form, with the same single rounding for round1 and the zero
        // guard on timetoload_count.
        query = "select '" + pgname + "' as pagename,'" + baseline + "' as baseline,sum(secureconnectiontime_b1 + secureconnectiontime_b2) as sum1,"+
          " case when (sum(timetoload_count::bigint) > 0) then round(sum(secureconnectiontime_b1 + secureconnectiontime_b2)*100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round1, sum(secureconnectiontime_b2) as sum2, case when (sum(timetoload_count::bigint) > 0) then round(sum(secureconnectiontime_b2) *100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round2, sum(secureconnectiontime_b3) as sum3, case when (sum(timetoload_count::bigint) > 0) then round(sum(secureconnectiontime_b3)*100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round3, sum(secureconnectiontime_b4) as sum4, case when (sum(timetoload_count::bigint) > 0) then round(sum(secureconnectiontime_b4)*100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round4, sum(secureconnectiontime_b5) as sum5, case when (sum(timetoload_count::bigint) > 0) then round(sum(secureconnectiontime_b5)*100.0/sum(timetoload_count::bigint),2) "+
          "else 0 end as round5 from nvpageaggregatetable_"+getClientId() +" a inner join nvlocationmetadatatable_"+getClientId()+" b on a.locationid= b.locationid where a.browserid = "+
          browserid +" and " + countryu + " devicetype = E'" + devicetype + "' " + " and timestamp >= "+ start_date + " and timestamp" + " < " +  end_date + " and channel = " + channel + " and pageid = "+id;
      }
    }
    return query;
  }
  
  /**
   * args are the start date, end date and qname, passed as to getJSONReportDetails. Fewer than
   * three arguments throws ArrayIndexOutOfBoundsException. The report is printed like the other JCP mains.
   */
  public static void main(String[] args) {
    JCPDotMobResponseTimePage obj = new JCPDotMobResponseTimePage();   
    // The three-argument entry is used, so an allbrowser:true entry in args[2] switches the output
    // to the layout regrouped by page.
    System.out.println("jsonArray: " + obj.getJSONReportDetails(args[0], args[1], args[2]));
  }  
}
