/*
 * Builds a response-time bucket report for thirteen fixed pages by running one aggregate SQL query
 * per page against the client's page aggregate table joined to location metadata. The
 * three-argument getJSONReportDetails reads the comma-separated filter string and usually
 * delegates to the four-argument form with browser id -1. When allbrowser is true and a channel is
 * given, it instead runs that form once for each browser id 0 to 3 and hands the four result
 * arrays to getFormatedJson, which pivots them into one table per page. The four-argument form
 * chooses getQueryTimeToLoad, getQueryDomTimeSilver or getQueryDomTime by the type filter. It
 * appends each page's rows in a fixed page order that getFormatedJson depends on. executeQuery and
 * getClientId come from the parent class.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Extends NVSpecialReportUtility, whose executeQuery runs each built query and whose getClientId
 * supplies the suffix of both table names; the class has no fields, so every call works only from
 * its arguments.
 */
public class JCPDotMobResponseTimePageHardNavigation extends NVSpecialReportUtility {

  @Override
  public JSONArray getJSONReportDetails(String startTime, String endTime, String filters) {
     // -2 means no channel was given; it stays -2 when filters is blank or has no channel key.
     int channel = -2;
     boolean allBrowser = false;//If this is true, then we will call query once for each of the below browser. If false, it is same as called not from m-dot tabs
    
     // A blank filter string skips parsing; otherwise each comma-separated token is split at ':'
     // into key and value, and a later duplicate key overrides an earlier one. A token with a
     // matching key but no ':' has no index 1 and throws, and Integer.parseInt throws on a
     // non-numeric channel.
     if (!filters.trim().equals("")) {
       String[] filter = filters.split(",");
       for (int i = 0; i < filter.length; i++) {
         String[] filterValue = filter[i].split(":");
         // Keys are matched case-sensitively, so a token such as "Channel:1" is ignored.
         if (filterValue[0].equals("channel"))
           channel = Integer.parseInt(filterValue[1]);
         // Boolean.parseBoolean yields true only for "true" in any letter case, so values like
         // "yes" or "1" leave allBrowser false.
         if (filterValue[0].equals("allbrowser"))
           allBrowser = Boolean.parseBoolean(filterValue[1]);
       }
     }
     
     // The per-browser table is built only when allbrowser is true and a channel was also given;
     // allbrowser alone, or a channel alone, falls through to the single all-browser query.
     if(allBrowser && (channel != -2)) {
       
         //call query 4 times once for each browser and for all stuff . we will have 4 arrays
         JSONArray first = new JSONArray();
         // Browser ids 0 to 3 become the keys Browserid0 to Browserid3, which getFormatedJson
         // reads as the Chrome, Firefox, IE and Safari columns, so this list and those four
         // lookups must change together.
         int[] allBrowserList = {0, 1, 2, 3};
         JSONObject overAllBrowser = new JSONObject();
         for(int i = 0; i <  allBrowserList.length; i++) {
           // Each call runs all thirteen page queries for one browser id; the key uses the loop
           // index i rather than allBrowserList[i], and the two agree only while the list is 0, 1,
           // 2, 3.
           overAllBrowser.put("Browserid" + i, getJSONReportDetails(startTime, endTime, filters, i));
         }
         first.add(overAllBrowser);
         // The one-element array wrapping the map is the shape getFormatedJson reads through
         // resultArray.get(0).
         return getFormatedJson(first);
       }else {
         // Browser id -1 selects the query forms that put no condition on a.browserid.
         return getJSONReportDetails(startTime, endTime, filters, -1);
       }
   }
  
    /**
     * Turns the four per-browser result arrays into one JSON object that maps each page name to an
     * array of rows keyed b to b4, plus a baseline array. Each input array must hold at least 13
     * row objects in the page order of getJSONReportDetails. An aggregate query without GROUP BY
     * returns one row even when nothing matches, so each browser normally yields exactly 13.
     */
    public JSONArray getFormatedJson(JSONArray resultArray) {
    //Parsing starts here for ChromArray
    JSONArray ChrArray = (JSONArray) ((JSONObject) resultArray.get(0)).get("Browserid0");
    
    //Parsing starts here for FireFox
    JSONArray FFArray = (JSONArray) ((JSONObject) resultArray.get(0)).get("Browserid1");
    
    //Parsing starts here for IE
    JSONArray IEArray = (JSONArray) ((JSONObject) resultArray.get(0)).get("Browserid2");
    
    //Parsing starts here for Safari
    JSONArray SafariArray = (JSONArray) ((JSONObject) resultArray.get(0)).get("Browserid3");
    
    // column and row count the data cells; the array below gets one extra slot in each dimension
    // for the header row and the label column.
    int column = 4; // this will be fixed and will be 4 only 
    int row =  4; //this will be fixed and will be 4 only
    // page must equal the number of page queries in getJSONReportDetails: fewer result rows make
    // get(i) throw, and extra rows beyond 13 are not read.
    int page = 13;
    // Labels for the four data rows, used in the same order as the round keys on the next line.
    String[] result_Row = {"baseline + 5%","6-10% + baseline" ,"11-15% + baseline" ,">15% + baseline"};
    // round2 is not shown. Data row j takes round[j], so the first row gets round1, which the
    // queries build from buckets b1 and b2 together (b1 alone in the per-browser DOM time form).
    // The other three rows get the b3, b4 and b5 shares.
    String[] round = {"round1","round3","round4","round5"};
    // Output keys for the five columns: b holds the row label, and b1 to b4 hold the Chrome,
    // Firefox, IE and Safari values.
    String[] result_Col = {"b","b1","b2","b3", "b4"};
    // Indexed [page][row][column]; any slot that is never written stays null and is emitted as a
    // null value.
    String[][][] arrangedDataArray = new String[page][row+1][column+1];
    String[] page_Name = new String[page];
    String[] baselineValue = new String[page];
    // Collects one baseline string per page in loop order, matching the page order of the queries.
    JSONArray baseline = new JSONArray();
    
    for(int i =0; i<page; i++){
      // i is never below 0 here, so each lookup is simply row i of that browser's results; row i
      // of all four arrays must come from the same page.
      JSONObject ChrJson = (JSONObject) ChrArray.get(i<=0 ? 0 :i);
      JSONObject FFJson = (JSONObject) FFArray.get(i<=0 ? 0 :i);
      JSONObject IEJson = (JSONObject) IEArray.get(i<=0 ? 0 :i);
      JSONObject SafariJson = (JSONObject) SafariArray.get(i<=0 ? 0 :i);
      
      // Page name and baseline are read from the Chrome (Browserid0) rows only; the other browsers
      // ran with the same filters, so their queries select the same page name and baseline
      // literals.
      baselineValue[i]=(String) ChrJson.get("baseline");
      baseline.add(baselineValue[i]);
      page_Name[i] = (String) ChrJson.get("pagename");
      // Debug trace printed to standard output once per page.
      System.out.println(" HardPageName ======="+ page_Name[i]);
      // j = -1 fills the header labels, and j = 0 to 3 fill bucket rows from result_Row[j] and
      // round[j].
      for (int j=-1; j< row; j++ ){
        if (j == -1){
          arrangedDataArray[i][0][0] = "Bucket";
          arrangedDataArray[i][0][1] = "Chrome";
          arrangedDataArray[i][0][2] = "Firefox";
          arrangedDataArray[i][0][3] = "IE";
          arrangedDataArray[i][0][4] = "Safari";
        } 
        else{
          // Each browser cell is that browser's round value cast to String; a missing key gives
          // null.
          arrangedDataArray[i][j][0] = result_Row[j];
          arrangedDataArray[i][j][1] = (String) ChrJson.get(round[j]);
          arrangedDataArray[i][j][2] = (String) FFJson.get(round[j]);
          arrangedDataArray[i][j][3] = (String) IEJson.get(round[j]);
          arrangedDataArray[i][j][4] = (String) SafariJson.get(round[j]);
        }    
      }
    } 
    
     // Wraps the single pages object in an array, mirroring the one-element input array.
     JSONArray formattedArr = new JSONArray();
  
     // One shared object: each page name becomes a key, so the thirteen names must stay distinct
     // and none may be "baseline", or a later put replaces an earlier entry.
     JSONObject pagesJson = new JSONObject();
    
    //creating big json for all pages  
    for(int m=0; m<arrangedDataArray.length; m++){
      // One array of row objects per page, each row keyed b to b4.
      JSONArray bucketRows = new JSONArray();
      // arrangedDataArray[0].length - 1 is 4, so rows 0 to 3 are written and the fifth row never is.
      for(int n=0; n<(arrangedDataArray[0].length - 1); n++){
        JSONObject bucketRow = new JSONObject();
        for(int o=0; o<(arrangedDataArray[0][0].length); o++){
          // o runs over all five columns and pairs result_Col[o] with the cell, so result_Col must
          // keep one key per column.
          bucketRow.put(result_Col[o], arrangedDataArray[m][n][o]);
        }
        bucketRows.add(bucketRow);
      }
      // The key is the pagename column, which is the literal each query selects, for example "Home
      // Page".
      pagesJson.put(page_Name[m],bucketRows);
    }
    // baseline lists the thirteen baseline strings in page order (for timetoload on channel 0 the
    // first is "9.6"). Since the page keys sit in an unordered object, callers can match baselines
    // to pages only by query order.
    pagesJson.put("baseline", baseline);
    formattedArr.add(pagesJson);
    
    return formattedArr;
  }

  /**
   * Runs one aggregate query for each of thirteen fixed pages, each with its page id, display name
   * and baseline entry, and concatenates every returned row in that order. browserid -1 covers all
   * browsers, while 0 to 3 restrict to one a.browserid. Only the channel, type and devicetype
   * filter keys are read here; other keys, including allbrowser, are ignored.
   */
  public JSONArray getJSONReportDetails(String startTime, String endTime, String filters, int browserid) {
    String table_name = "";
    JSONArray allRows = new JSONArray();
    // startTime and endTime must be decimal integers, or Long.parseLong throws; the raw strings
    // are also passed unchanged to every executeQuery call.
    long st = Long.parseLong(startTime);
    long et = Long.parseLong(endTime);
    // Integer division by 1000 drops the last three digits, and Config.getCavEpochDiff() is then
    // subtracted to give the value compared with the timestamp column. For example, 5000999
    // becomes 5000 before the offset is applied.
    long cavStartTime = st/1000 - Config.getCavEpochDiff();
    long cavEndTime = et/1000 - Config.getCavEpochDiff();

    // This one-element table name list is passed to every executeQuery call below.
    String[] table_Names = new String[1];
    table_Names[0] = "nvpageaggregatetable";
    // Defaults when a key is absent are channel -2, type empty and devicetype "Overall". An empty
    // or unknown type falls to getQueryDomTime in each page block and leaves every baseline as
    // "-".
    int channel = -2 ;
    String type ="";
    String filterDeviceType = "Overall";
    // Same token format as the three-argument method, but with else-if, so each token sets at most
    // one key. devicetype keeps its text exactly as given, and each builder escapes it later.
    if (!filters.trim().equals("")) {
      String[] filter = filters.split(",");
      for (int i = 0; i < filter.length; i++) {
        String[] filterValue = filter[i].split(":");
        if (filterValue[0].equals("channel"))
          channel = Integer.parseInt(filterValue[1]);
        else if(filterValue[0].equals("type"))
          type = filterValue[1];
        else if(filterValue[0].equals("devicetype"))
          filterDeviceType = filterValue[1];
        }
      }
    
    // Each list must hold exactly 13 comma-separated values, one per page in query order: entry 0
    // goes to Home Page and entry 12 to OrderConfirmation Page. The value is put into the query
    // text as-is and comes back as the baseline column. A type or channel without a list shows
    // "-" for each page.
    String baselineValue = "-,-,-,-,-,-,-,-,-,-,-,-,-";
    // Picks the baseline list by type and channel. timetoload and domtimesilver use identical
    // lists, channels 1 and 4 share one list, and channels 2 and 3 share another; for example,
    // timetoload on channel 3 uses the list starting "6.1".
    if(type.equals("timetoload") && channel == 0){
      baselineValue = "9.6,3.9,3.4,5.0,4.2,5.3,5.6,4.2,3.4,12.3,6.0,6.0,6.4";
    } else if (type.equals("timetoload") && (channel == 1 || channel == 4)){
      baselineValue = "11.1,15.3,6.3,11.3,12.0,5.3,11.4,10.9,8.6,8.5,7.0,7.0,6.2";
    } else if (type.equals("timetoload") && (channel == 2 || channel == 3)){
      baselineValue = "6.1,4.4,5.6,5.9,6.1,5.3,6.7,4.1,6.2,6.4,7.8,7.8,8.1";
    }else if(type.equals("domtimesilver") && channel == 0){
      baselineValue = "9.6,3.9,3.4,5.0,4.2,5.3,5.6,4.2,3.4,12.3,6.0,6.0,6.4";
    } else if (type.equals("domtimesilver") && (channel == 1 || channel == 4)){
      baselineValue = "11.1,15.3,6.3,11.3,12.0,5.3,11.4,10.9,8.6,8.5,7.0,7.0,6.2";
    } else if (type.equals("domtimesilver") && (channel == 2 || channel == 3)){
      baselineValue = "6.1,4.4,5.6,5.9,6.1,5.3,6.7,4.1,6.2,6.4,7.8,7.8,8.1";
    }else if(type.equals("domtime") && channel == 0){
      baselineValue = "8.8,1.9,1.9,3.1,2.5,4.31,2.6,2.6,2.3,9.1,4.1,4.1,1.7";
    } else if (type.equals("domtime") && (channel == 1 || channel == 4)){
      baselineValue = "4.2,3.1,3.2,4.2,4.3,4.31,2.5,4.7,4.2,5.3,5.0,5.0,3.8";
    } else if (type.equals("domtime") && (channel == 2 || channel == 3)){
      baselineValue = "3.6,3.4,4.0,3.8,3.9,4.31,3.4,2.6,3.8,5.1,6.1,6.1,5.1";
    }
    //Below is for Home Page
    String pageQuery; 
    // Every page block has the same shape: choose the builder by type, pass the page id, display
    // name and that page's baseline entry, run the query and append its rows. The page id and
    // baseline index must move together when a page is added, removed or reordered, and the page
    // count in getFormatedJson must follow.
    if(type.equals("timetoload")){
      pageQuery = getQueryTimeToLoad(cavStartTime,cavEndTime,channel,72,"Home Page",baselineValue.split(",")[0],browserid,filterDeviceType);
    } else if (type.equals("domtimesilver")) {
      pageQuery = getQueryDomTimeSilver(cavStartTime,cavEndTime,channel,72,"Home Page",baselineValue.split(",")[0],browserid,filterDeviceType);
    } else{
      pageQuery = getQueryDomTime(cavStartTime,cavEndTime,channel,72,"Home Page",baselineValue.split(",")[0],browserid,filterDeviceType);
    }
    // executeQuery receives the original startTime and endTime strings, while the query text
    // itself holds the converted cavStartTime and cavEndTime.
    JSONArray results = executeQuery(pageQuery, startTime, endTime, table_Names);
    // Rows are copied one at a time so allRows stays a flat list in page order; an empty result
    // adds nothing and shifts every later page down one index.
    for(int i = 0; i < results.size(); i++){
      allRows.add(results.get(i));
    }
    //Below is for Search Page
    if(type.equals("timetoload")){
      pageQuery = getQueryTimeToLoad(cavStartTime,cavEndTime,channel,185,"Search a product with lot",baselineValue.split(",")[1],browserid,filterDeviceType);
    } else if (type.equals("domtimesilver")) {
      pageQuery = getQueryDomTimeSilver(cavStartTime,cavEndTime,channel,185,"Search a product with lot",baselineValue.split(",")[1],browserid,filterDeviceType);
    } else{
      pageQuery = getQueryDomTime(cavStartTime,cavEndTime,channel,185,"Search a product with lot",baselineValue.split(",")[1],browserid,filterDeviceType);
    }  
    results = executeQuery(pageQuery, startTime, endTime, table_Names);
    for(int i = 0; i < results.size(); i++){
      allRows.add(results.get(i));
    }
    // Third page: id 194 with baseline entry 2.
    if(type.equals("timetoload")){
      pageQuery = getQueryTimeToLoad(cavStartTime,cavEndTime,channel,194,"Yoda Department",baselineValue.split(",")[2],browserid,filterDeviceType);
    } else if (type.equals("domtimesilver")) {
      pageQuery = getQueryDomTimeSilver(cavStartTime,cavEndTime,channel,194,"Yoda Department",baselineValue.split(",")[2],browserid,filterDeviceType);
    } else{
      pageQuery = getQueryDomTime(cavStartTime,cavEndTime,channel,194,"Yoda Department",baselineValue.split(",")[2],browserid,filterDeviceType);
    }    
    results = executeQuery(pageQuery, startTime, endTime, table_Names);
    for(int i = 0; i < results.size(); i++){
      allRows.add(results.get(i));
    }
    //Below is for Category Page
    if(type.equals("timetoload")){
      pageQuery = getQueryTimeToLoad(cavStartTime,cavEndTime,channel,21,"Category Page",baselineValue.split(",")[3],browserid,filterDeviceType);
    } else if (type.equals("domtimesilver")) {
      pageQuery = getQueryDomTimeSilver(cavStartTime,cavEndTime,channel,21,"Category Page",baselineValue.split(",")[3],browserid,filterDeviceType);
    } else{
      pageQuery = getQueryDomTime(cavStartTime,cavEndTime,channel,21,"Category Page",baselineValue.split(",")[3],browserid,filterDeviceType);
    }    
    results = executeQuery(pageQuery, startTime, endTime, table_Names);
    for(int i = 0; i < results.size(); i++){
      allRows.add(results.get(i));
    }
    // Fifth page: id 192 with baseline entry 4.
    if(type.equals("timetoload")){
      pageQuery = getQueryTimeToLoad(cavStartTime,cavEndTime,channel,192,"SearchResultNew",baselineValue.split(",")[4],browserid,filterDeviceType);
    } else if (type.equals("domtimesilver")) {
      pageQuery = getQueryDomTimeSilver(cavStartTime,cavEndTime,channel,192,"SearchResultNew",baselineValue.split(",")[4],browserid,filterDeviceType);
    } else{
      pageQuery = getQueryDomTime(cavStartTime,cavEndTime,channel,192,"SearchResultNew",baselineValue.split(",")[4],browserid,filterDeviceType);
    }    
    results = executeQuery(pageQuery, startTime, endTime, table_Names);
    for(int i = 0; i < results.size(); i++){
      allRows.add(results.get(i));
    }
    //Below is for CouponNew Page
    if(type.equals("timetoload")){
      pageQuery = getQueryTimeToLoad(cavStartTime,cavEndTime,channel,190,"CouponNew Page",baselineValue.split(",")[5],browserid,filterDeviceType);
    } else if (type.equals("domtimesilver")) {
      pageQuery = getQueryDomTimeSilver(cavStartTime,cavEndTime,channel,190,"CouponNew Page",baselineValue.split(",")[5],browserid,filterDeviceType);
    } else{
      pageQuery = getQueryDomTime(cavStartTime,cavEndTime,channel,190,"CouponNew Page",baselineValue.split(",")[5],browserid,filterDeviceType);
    }
    results = executeQuery(pageQuery, startTime, endTime, table_Names);
    for(int i = 0; i < results.size(); i++){
      allRows.add(results.get(i));
    }
    //Below is for PDP Page
    if(type.equals("timetoload")){
      pageQuery = getQueryTimeToLoad(cavStartTime,cavEndTime,channel,29,"PDP Page",baselineValue.split(",")[6],browserid,filterDeviceType);
    } else if (type.equals("domtimesilver")) {
      pageQuery = getQueryDomTimeSilver(cavStartTime,cavEndTime,channel,29,"PDP Page",baselineValue.split(",")[6],browserid,filterDeviceType);
    } else{
      pageQuery = getQueryDomTime(cavStartTime,cavEndTime,channel,29,"PDP Page",baselineValue.split(",")[6],browserid,filterDeviceType);
    }    
    results = executeQuery(pageQuery, startTime, endTime, table_Names);
    for(int i = 0; i < results.size(); i++){
      allRows.add(results.get(i));
    }
    //Below is for Add To Bag Page
    if(type.equals("timetoload")){
      pageQuery = getQueryTimeToLoad(cavStartTime,cavEndTime,channel,186,"Add to Bag",baselineValue.split(",")[7],browserid,filterDeviceType);
    } else if (type.equals("domtimesilver")) {
      pageQuery = getQueryDomTimeSilver(cavStartTime,cavEndTime,channel,186,"Add to Bag",baselineValue.split(",")[7],browserid,filterDeviceType);
    } else{
      pageQuery = getQueryDomTime(cavStartTime,cavEndTime,channel,186,"Add to Bag",baselineValue.split(",")[7],browserid,filterDeviceType);
    }    
    results = executeQuery(pageQuery, startTime, endTime, table_Names);
    for(int i = 0; i < results.size(); i++){
      allRows.add(results.get(i));
    }
    //Below is for Add To Shopping Page
    if(type.equals("timetoload")){
      pageQuery = getQueryTimeToLoad(cavStartTime,cavEndTime,channel,156,"Add To Shopping Page",baselineValue.split(",")[8],browserid,filterDeviceType);
    } else if (type.equals("domtimesilver")) {
      pageQuery = getQueryDomTimeSilver(cavStartTime,cavEndTime,channel,156,"Add To Shopping Page",baselineValue.split(",")[8],browserid,filterDeviceType);
    } else{
      pageQuery = getQueryDomTime(cavStartTime,cavEndTime,channel,156,"Add To Shopping Page",baselineValue.split(",")[8],browserid,filterDeviceType);
    }    
    results = executeQuery(pageQuery, startTime, endTime, table_Names);
    for(int i = 0; i < results.size(); i++){
      allRows.add(results.get(i));
    }
    //Below is for Sign-In Page
    if(type.equals("timetoload")){
      pageQuery = getQueryTimeToLoad(cavStartTime,cavEndTime,channel,23,"Sign-In",baselineValue.split(",")[9],browserid,filterDeviceType);
    } else if (type.equals("domtimesilver")) {
      pageQuery = getQueryDomTimeSilver(cavStartTime,cavEndTime,channel,23,"Sign-In",baselineValue.split(",")[9],browserid,filterDeviceType);
    } else{
      pageQuery = getQueryDomTime(cavStartTime,cavEndTime,channel,23,"Sign-In",baselineValue.split(",")[9],browserid,filterDeviceType);
    }    
    results = executeQuery(pageQuery, startTime, endTime, table_Names);
    for(int i = 0; i < results.size(); i++){
      allRows.add(results.get(i));
    }
    //Below is for CheckoutPayment Page
    if(type.equals("timetoload")){
      pageQuery = getQueryTimeToLoad(cavStartTime,cavEndTime,channel,155,"CheckoutPayment",baselineValue.split(",")[10],browserid,filterDeviceType);
    } else if (type.equals("domtimesilver")) {
      pageQuery = getQueryDomTimeSilver(cavStartTime,cavEndTime,channel,155,"CheckoutPayment",baselineValue.split(",")[10],browserid,filterDeviceType);
    } else{
      pageQuery = getQueryDomTime(cavStartTime,cavEndTime,channel,155,"CheckoutPayment",baselineValue.split(",")[10],browserid,filterDeviceType);
    }    
    results = executeQuery(pageQuery, startTime, endTime, table_Names);
    for(int i = 0; i < results.size(); i++){
      allRows.add(results.get(i));
    }
    //Below is for CheckoutReview Page
    if(type.equals("timetoload")){
      pageQuery = getQueryTimeToLoad(cavStartTime,cavEndTime,channel,157,"CheckoutReview",baselineValue.split(",")[11],browserid,filterDeviceType);
    } else if (type.equals("domtimesilver")) {
      pageQuery = getQueryDomTimeSilver(cavStartTime,cavEndTime,channel,157,"CheckoutReview",baselineValue.split(",")[11],browserid,filterDeviceType);
    } else{
      pageQuery = getQueryDomTime(cavStartTime,cavEndTime,channel,157,"CheckoutReview",baselineValue.split(",")[11],browserid,filterDeviceType);
    }    
    results = executeQuery(pageQuery, startTime, endTime, table_Names);
    for(int i = 0; i < results.size(); i++){
      allRows.add(results.get(i));
    }
    //Below is for OrderConfirmation Page
    if(type.equals("timetoload")){
      pageQuery = getQueryTimeToLoad(cavStartTime,cavEndTime,channel,158,"OrderConfirmation Page",baselineValue.split(",")[12],browserid,filterDeviceType);
    } else if (type.equals("domtimesilver")) {
      pageQuery = getQueryDomTimeSilver(cavStartTime,cavEndTime,channel,158,"OrderConfirmation Page",baselineValue.split(",")[12],browserid,filterDeviceType);
    } else{
      pageQuery = getQueryDomTime(cavStartTime,cavEndTime,channel,158,"OrderConfirmation Page",baselineValue.split(",")[12],browserid,filterDeviceType);
    }    
    results = executeQuery(pageQuery, startTime, endTime, table_Names);
    for(int i = 0; i < results.size(); i++){
      allRows.add(results.get(i));
    }
    
    // Holds the rows of all thirteen queries, normally one each, in the order the blocks above
    // ran.
    return allRows;
  }
  
 /**
  * This method is used to return the time to load query for one page.
  */
  public String getQueryTimeToLoad(long st, long et, int channel, int pageId ,String pageName,String baselineVal, int browserId, String deviceType) {
    String query = "";
    String countryFilter = "";
    // Any channel except 0, including the default -2, adds the country = 'USA' condition, while
    // channel 0 covers all countries; the no-channel Overall query below does not use this
    // condition.
    if (channel != 0)
      countryFilter = "country = 'USA' and ";
    // quotes in the device type would otherwise end the SQL literal
    deviceType = deviceType.replace("'", "''");
    // The comparison ignores letter case, so "OVERALL" also skips the devicetype condition; any
    // other value is matched exactly against the devicetype column. Example for a CTE form: bucket
    // sums 30, 20, 25, 15, 10 give count1 100, round1 = 30.00 + 20.00 = 50.00, round3 25.00,
    // round4 15.00, round5 10.00.
    if(deviceType.toLowerCase().equals("overall")){
      // With no channel, browserId and the country condition are not applied; only time, page and ff4
      // limit the rows.
      if(channel == -2) // No channel filter
         query = "with total as (select sum(responsebucket_b1) + sum(responsebucket_b2) + sum(responsebucket_b3) + sum(responsebucket_b4)+ sum(responsebucket_b5) as count1 from nvpageaggregatetable_"
                 + getClientId() + " a" + " inner join nvlocationmetadatatable_" + getClientId() + " b"
                 + " on a.locationid= b.locationid where"
                 + " timestamp >= " + st + " and timestamp < " + et + " and pageid = " + pageId
                 + " and ff4 != 254)" 
                 + " select '" + pageName +"'" + " as pagename,'"+baselineVal+"' as baseline," 
                 + "sum(responsebucket_b1) + sum(responsebucket_b2) as sum1," 
                 + "round(sum(responsebucket_b1)*100.0/(select count1 from total) ,2) + round(sum(responsebucket_b2)*100.0/(select count1 from total),2) as round1, "
                 + "sum(responsebucket_b2) as sum2, round(sum(responsebucket_b2) *100.0/(select count1 from total) ,2) as round2, "
                 + "sum(responsebucket_b3) as sum3,round(sum(responsebucket_b3)*100.0/(select count1 from total) ,2) as round3, "
                 + "sum(responsebucket_b4) as sum4,round(sum(responsebucket_b4)*100.0/(select count1 from total) ,2) as round4, "
                 + "sum(responsebucket_b5) as sum5,round(sum(responsebucket_b5)*100.0/(select count1 from total) ,2) as round5 "
                 + "from nvpageaggregatetable_" + getClientId() + " a"
                 + " inner join nvlocationmetadatatable_" + getClientId() + " b" 
                 + " on a.locationid= b.locationid where "
                 + " timestamp >= " + st + " and timestamp < " + et + " and pageid = " + pageId + " and ff4 != 254";
                 
      else{
        // The per-browser form (browserId not -1) divides by sum(timetoload_count) rather than the
        // bucket total, so its shares need not add up to 100. When that sum is zero, or no rows
        // match and it is null, the case yields 0 instead of dividing.
        if(browserId == -1)
          query = "with total as (select sum(responsebucket_b1) + sum(responsebucket_b2) + sum(responsebucket_b3) + sum(responsebucket_b4)+ sum(responsebucket_b5) as count1 from nvpageaggregatetable_"
              + getClientId() + " a" + " inner join nvlocationmetadatatable_" + getClientId() + " b"
              + " on a.locationid= b.locationid where "+ countryFilter 
              + " timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId
              + ")" 
              + " select '" + pageName +"'" + " as pagename,'"+baselineVal+"' as baseline,"
              + "sum(responsebucket_b1) + sum(responsebucket_b2) as sum1," 
              + "round(sum(responsebucket_b1)*100.0/(select count1 from total) ,2) + round(sum(responsebucket_b2)*100.0/(select count1 from total),2) as round1, "
              + "sum(responsebucket_b2) as sum2, round(sum(responsebucket_b2) *100.0/(select count1 from total) ,2) as round2, "
              + "sum(responsebucket_b3) as sum3,round(sum(responsebucket_b3)*100.0/(select count1 from total) ,2) as round3, "
              + "sum(responsebucket_b4) as sum4,round(sum(responsebucket_b4)*100.0/(select count1 from total) ,2) as round4, "
              + "sum(responsebucket_b5) as sum5,round(sum(responsebucket_b5)*100.0/(select count1 from total) ,2) as round5 "
              + "from nvpageaggregatetable_" + getClientId() + " a"
              + " inner join nvlocationmetadatatable_" + getClientId() + " b" 
              + " on a.locationid= b.locationid where "+ countryFilter
              + " timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId 
              + " and ff4 != 254";
          else // For Specific Browser Type
            query = "select '" + pageName +"'" + " as pagename,'"+baselineVal+"' as baseline,sum(responsebucket_b1)+sum(responsebucket_b2) as sum1, "  
                    +"case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b1)*100.0/sum(timetoload_count::bigint),2)"
                    + "+round(sum(responsebucket_b2) *100.0/sum(timetoload_count::bigint),2) else 0 end as round1, "
                    + "sum(responsebucket_b2) as sum2, case when (sum(timetoload_count::bigint) > 0) then "
                    +"round(sum(responsebucket_b2) *100.0/sum(timetoload_count::bigint),2) else 0 end as round2, "
                    + "sum(responsebucket_b3) as sum3, case when (sum(timetoload_count::bigint) > 0) then "
                    +"round(sum(responsebucket_b3)*100.0/sum(timetoload_count::bigint),2)else 0 end as round3, "
                    + "sum(responsebucket_b4) as sum4, case when (sum(timetoload_count::bigint) > 0) then "
                    +"round(sum(responsebucket_b4)*100.0/sum(timetoload_count::bigint),2) else 0 end as round4, "
                    + "sum(responsebucket_b5) as sum5, case when (sum(timetoload_count::bigint) > 0) then "
                    +"round(sum(responsebucket_b5)*100.0/sum(timetoload_count::bigint),2) else 0 end as round5 "
                    + "from nvpageaggregatetable_" + getClientId() + " a "
                    + "inner join nvlocationmetadatatable_" + getClientId() + " b on a.locationid= b.locationid where "+"a.browserid = " + browserId 
                    + " and "+ countryFilter 
                    + " timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId + " and ff4 != 254";
          
      }
    }else{//If deviceType is not Overall
      
      // Here the total and the bucket sums both filter on devicetype, country (when channel is not
      // 0), channel, page and ff4 != 254, so the shares come from the same row set. If no row
      // matches, count1 is null and every sum and round column comes back null.
      if(browserId == -1) //Query for ALL Browser Type
        query = "with total as (select sum(responsebucket_b1) + sum(responsebucket_b2) + sum(responsebucket_b3) + sum(responsebucket_b4)+ sum(responsebucket_b5) as count1 from nvpageaggregatetable_"
            + getClientId() + " a" + " inner join nvlocationmetadatatable_" + getClientId() + " b"
            + " on a.locationid= b.locationid where "+ countryFilter 
            +"devicetype = '" + deviceType + "' and timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId 
            + " and ff4 != 254)" 
            + " select '" + pageName +"'" + " as pagename,'"+baselineVal+"' as baseline,"
            + "sum(responsebucket_b1) + sum(responsebucket_b2) as sum1," 
            + "round(sum(responsebucket_b1)*100.0/(select count1 from total) ,2) + round(sum(responsebucket_b2)*100.0/(select count1 from total),2) as round1, "
            + "sum(responsebucket_b2) as sum2, round(sum(responsebucket_b2) *100.0/(select count1 from total) ,2) as round2, "
            + "sum(responsebucket_b3) as sum3,round(sum(responsebucket_b3)*100.0/(select count1 from total) ,2) as round3, "
            + "sum(responsebucket_b4) as sum4,round(sum(responsebucket_b4)*100.0/(select count1 from total) ,2) as round4, "
            + "sum(responsebucket_b5) as sum5,round(sum(responsebucket_b5)*100.0/(select count1 from total) ,2) as round5 "
            + "from nvpageaggregatetable_" + getClientId() + " a"
            + " inner join nvlocationmetadatatable_" + getClientId() + " b" 
            + " on a.locationid= b.locationid where "+ countryFilter 
            +"devicetype = '" + deviceType + "' and "
            + "timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId 
            + " and ff4 != 254";
     else // For Specific Browser Type
        query ="select '" + pageName +"'" + " as pagename,'"+baselineVal+"' as baseline,sum(responsebucket_b1)+sum(responsebucket_b2) as sum1, "  
              +"case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b1)*100.0/sum(timetoload_count::bigint),2)"
              + "+round(sum(responsebucket_b2) *100.0/sum(timetoload_count::bigint),2) else 0 end as round1, "
              + "sum(responsebucket_b2) as sum2, case when (sum(timetoload_count::bigint) > 0) then "
              +"round(sum(responsebucket_b2) *100.0/sum(timetoload_count::bigint),2) else 0 end as round2, "
              + "sum(responsebucket_b3) as sum3, case when (sum(timetoload_count::bigint) > 0) then "
              +"round(sum(responsebucket_b3)*100.0/sum(timetoload_count::bigint),2) else 0 end as round3, "
              + "sum(responsebucket_b4) as sum4, case when (sum(timetoload_count::bigint) > 0) then "
              +"round(sum(responsebucket_b4)*100.0/sum(timetoload_count::bigint),2) else 0 end as round4, "
              + "sum(responsebucket_b5) as sum5, case when (sum(timetoload_count::bigint) > 0) then "
              +"round(sum(responsebucket_b5)*100.0/sum(timetoload_count::bigint),2) else 0 end as round5 "
              + "from nvpageaggregatetable_" + getClientId() + " a "
              + "inner join nvlocationmetadatatable_" + getClientId() + " b on a.locationid= b.locationid where "+"a.browserid = " + browserId 
              + " and "+ countryFilter 
              + " devicetype = '" + deviceType + "' and "
              + "timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId 
              + " and ff4 != 254";
     }
    return query;
  }
  
/**
 * This method is used to build the DOM time (silver) query for one page, separated by deviceType.
 */
 public String getQueryDomTimeSilver(long st, long et, int channel, int pageId, String pageName, String baselineVal, int browserId, String deviceType){
   String query = "";
   String countryFilter = "";
   // Every channel but 0 adds the USA country condition, placed right after where or after the
   // browser condition.
   if (channel != 0)
     countryFilter = "country = 'USA' and ";
   // quotes in the device type would otherwise end the SQL literal
   deviceType = deviceType.replace("'", "''");
   if(deviceType.toLowerCase().equals("overall")){
     // browserId -1 divides each bucket sum by a CTE total restricted the same way, including ff3
     // = 1. Other ids divide by sum(timetoload_count) for that a.browserid, and the case returns 0
     // when that sum is zero or null.
     if(browserId == -1)
       query = "with total as (select sum(responsebucket_b1) + sum(responsebucket_b2) + sum(responsebucket_b3) + sum(responsebucket_b4)+ sum(responsebucket_b5) as count1 from nvpageaggregatetable_"
           + getClientId() + " a" + " inner join nvlocationmetadatatable_" + getClientId() + " b"
           + " on a.locationid= b.locationid where "
           + countryFilter 
           + " timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId + " and ff3 = 1 and ff4 != 254)"
           + " select '" + pageName +"'" + " as pagename,'"+baselineVal+"' as baseline,"
           + "sum(responsebucket_b1) + sum(responsebucket_b2) as sum1," 
           + "round(sum(responsebucket_b1)*100.0/(select count1 from total) ,2) + round(sum(responsebucket_b2)*100.0/(select count1 from total),2) as round1, "
           + "sum(responsebucket_b2) as sum2, round(sum(responsebucket_b2) *100.0/(select count1 from total) ,2) as round2, "
           + "sum(responsebucket_b3) as sum3,round(sum(responsebucket_b3)*100.0/(select count1 from total) ,2) as round3, "
           + "sum(responsebucket_b4) as sum4,round(sum(responsebucket_b4)*100.0/(select count1 from total) ,2) as round4, "
           + "sum(responsebucket_b5) as sum5,round(sum(responsebucket_b5)*100.0/(select count1 from total) ,2) as round5 "
           + "from nvpageaggregatetable_" + getClientId() + " a"
           + " inner join nvlocationmetadatatable_" + getClientId() + " b" 
           + " on a.locationid= b.locationid where "
           + countryFilter 
           + " timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId + " and ff3 =1 and ff4 != 254";
     else
       query = "select '" + pageName +"'" + " as pagename,'"+baselineVal+"' as baseline,sum(responsebucket_b1)+sum(responsebucket_b2) as sum1, "  
           +"case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b1)*100.0/sum(timetoload_count::bigint),2)"
           + "+round(sum(responsebucket_b2) *100.0/sum(timetoload_count::bigint),2) else 0 end as round1, "
           + "sum(responsebucket_b2) as sum2, case when (sum(timetoload_count::bigint) > 0) then "
           +"round(sum(responsebucket_b2) *100.0/sum(timetoload_count::bigint),2) else 0 end as round2, "
           + "sum(responsebucket_b3) as sum3, case when (sum(timetoload_count::bigint) > 0) then "
           +"round(sum(responsebucket_b3)*100.0/sum(timetoload_count::bigint),2) else 0 end as round3, "
           + "sum(responsebucket_b4) as sum4, case when (sum(timetoload_count::bigint) > 0) then "
           +"round(sum(responsebucket_b4)*100.0/sum(timetoload_count::bigint),2) else 0 end as round4, "
           + "sum(responsebucket_b5) as sum5, case when (sum(timetoload_count::bigint) > 0) then "
           +"round(sum(responsebucket_b5)*100.0/sum(timetoload_count::bigint),2) else 0 end as round5 "
           + "from nvpageaggregatetable_" + getClientId() + " a "
           + "inner join nvlocationmetadatatable_" + getClientId() + " b on a.locationid= b.locationid where "+"a.browserid = " + browserId +
           " and "+ countryFilter +
           " timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId + " and ff3 = 1 and ff4 != 254";
     }else{
       // The device-type branch repeats both forms with the escaped devicetype literal added to
       // the total and the outer query; the order of conditions inside where does not change the
       // result.
       if(browserId == -1)
         query = "with total as (select sum(responsebucket_b1) + sum(responsebucket_b2) + sum(responsebucket_b3) + sum(responsebucket_b4)+ sum(responsebucket_b5) as count1 from nvpageaggregatetable_"
             + getClientId() + " a" + " inner join nvlocationmetadatatable_" + getClientId() + " b"
             + " on a.locationid= b.locationid where "+ countryFilter 
             +" timestamp >= " + st + " and devicetype = '" + deviceType + "' and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId + " and ff3 = 1"
             + " and ff4 != 254)"
             + " select '" + pageName +"'" + " as pagename,'"+baselineVal+"' as baseline,"
             + "sum(responsebucket_b1) + sum(responsebucket_b2) as sum1," 
             + "round(sum(responsebucket_b1)*100.0/(select count1 from total) ,2) + round(sum(responsebucket_b2)*100.0/(select count1 from total),2) as round1, "
             + "sum(responsebucket_b2) as sum2, round(sum(responsebucket_b2) *100.0/(select count1 from total) ,2) as round2, "
             + "sum(responsebucket_b3) as sum3,round(sum(responsebucket_b3)*100.0/(select count1 from total) ,2) as round3, "
             + "sum(responsebucket_b4) as sum4,round(sum(responsebucket_b4)*100.0/(select count1 from total) ,2) as round4, "
             + "sum(responsebucket_b5) as sum5,round(sum(responsebucket_b5)*100.0/(select count1 from total) ,2) as round5 "
             + "from nvpageaggregatetable_" + getClientId() + " a"
             + " inner join nvlocationmetadatatable_" + getClientId() + " b" 
             + " on a.locationid= b.locationid where "+ countryFilter 
             +" devicetype = '" + deviceType + "' and  timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId + " and ff3 =1 and ff4 != 254";
       else
         query ="select '" + pageName +"'" + " as pagename,'"+baselineVal+"' as baseline,sum(responsebucket_b1)+sum(responsebucket_b2) as sum1, "  
             +"case when (sum(timetoload_count::bigint) > 0) then round(sum(responsebucket_b1)*100.0/sum(timetoload_count::bigint),2)"
             + "+round(sum(responsebucket_b2) *100.0/sum(timetoload_count::bigint),2) else 0 end as round1, "
             + "sum(responsebucket_b2) as sum2, case when (sum(timetoload_count::bigint) > 0) then "
             +"round(sum(responsebucket_b2) *100.0/sum(timetoload_count::bigint),2) else 0 end as round2, "
             + "sum(responsebucket_b3) as sum3, case when (sum(timetoload_count::bigint) > 0) then "
             +"round(sum(responsebucket_b3)*100.0/sum(timetoload_count::bigint),2) else 0 end as round3, "
             + "sum(responsebucket_b4) as sum4, case when (sum(timetoload_count::bigint) > 0) then "
             +"round(sum(responsebucket_b4)*100.0/sum(timetoload_count::bigint),2) else 0 end as round4, "
             + "sum(responsebucket_b5) as sum5, case when (sum(timetoload_count::bigint) > 0) then "
             +"round(sum(responsebucket_b5)*100.0/sum(timetoload_count::bigint),2) else 0 end as round5 "
             + "from nvpageaggregatetable_" + getClientId() + " a "
             + "inner join nvlocationmetadatatable_" + getClientId() + " b on a.locationid= b.locationid where "+"a.browserid = " + browserId +
             " and "+ countryFilter 
             +" devicetype = '" + deviceType + "' and "
             + "timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId + " and ff3 = 1 and ff4 != 254";
     }
   return query;
   
 }
/**
 * This method is used to build the DomTime query for one page, separated by deviceType.
 */
  public String getQueryDomTime(long st, long et, int channel, int pageId, String pageName, String baselineVal, int browserId, String deviceType){
   String query = "";
   String countryFilter = "";
   // Channel 0 again omits the country condition; the default -2 keeps it and also appears
   // literally as channel = -2.
   if (channel != 0)
     countryFilter = "country = 'USA' and ";
   // quotes in the device type would otherwise end the SQL literal
   deviceType = deviceType.replace("'", "''");
   if(deviceType.toLowerCase().equals("overall")){
     // Both the total and the outer query carry ff4 != 254 here. For example, sums 40, 30, 20, 6,
     // 4 give round1 40.00 + 30.00 = 70.00, round3 20.00, round4 6.00 and round5 4.00, adding up
     // to 100.
     if(browserId == -1)
       query = "with total as (select sum(secureconnectiontime_b1) + sum(secureconnectiontime_b2) + sum(secureconnectiontime_b3) + sum(secureconnectiontime_b4)+ sum(secureconnectiontime_b5) as count1 from nvpageaggregatetable_"
           + getClientId() + " a" + " inner join nvlocationmetadatatable_" + getClientId() + " b"
           + " on a.locationid= b.locationid where "+ countryFilter 
           + " timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId + " and ff4 != 254)"
           + " select '" + pageName +"'" + " as pagename,'"+baselineVal+"' as baseline,"
           + "sum(secureconnectiontime_b1) + sum(secureconnectiontime_b2) as sum1," 
           + "round(sum(secureconnectiontime_b1)*100.0/(select count1 from total) ,2) + round(sum(secureconnectiontime_b2)*100.0/(select count1 from total),2) as round1, "
           + "sum(secureconnectiontime_b2) as sum2, round(sum(secureconnectiontime_b2) *100.0/(select count1 from total) ,2) as round2, "
           + "sum(secureconnectiontime_b3) as sum3,round(sum(secureconnectiontime_b3)*100.0/(select count1 from total) ,2) as round3, "
           + "sum(secureconnectiontime_b4) as sum4,round(sum(secureconnectiontime_b4)*100.0/(select count1 from total) ,2) as round4, "
           + "sum(secureconnectiontime_b5) as sum5,round(sum(secureconnectiontime_b5)*100.0/(select count1 from total) ,2) as round5 "
           + "from nvpageaggregatetable_" + getClientId() + " a"
           + " inner join nvlocationmetadatatable_" + getClientId() + " b" 
           + " on a.locationid= b.locationid where "+ countryFilter
           + " timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId + " and ff4 != 254";
     else
       query = "select '" + pageName +"'" + " as pagename,'"+baselineVal+"' as baseline,sum(secureconnectiontime_b1) as sum1,"
           +" case when (sum(timetoload_count::bigint) > 0) then round(sum(secureconnectiontime_b1)*100.0/sum(timetoload_count::bigint),2) else 0 end as round1, "
           +"sum(secureconnectiontime_b2) as sum2,"
           +" case when (sum(timetoload_count::bigint) > 0) then  round(sum(secureconnectiontime_b2) *100.0/sum(timetoload_count::bigint),2) else 0 end as round2, "
           +"sum(secureconnectiontime_b3) as sum3,"
           +" case when (sum(timetoload_count::bigint) > 0) then round(sum(secureconnectiontime_b3)*100.0/sum(timetoload_count::bigint),2) else 0 end as round3, "
           + "sum(secureconnectiontime_b4) as sum4, case when (sum(timetoload_count::bigint) > 0) then "
           +"round(sum(secureconnectiontime_b4)*100.0/sum(timetoload_count::bigint),2) else 0 end as round4, "
           + "sum(secureconnectiontime_b5) as sum5, case when (sum(timetoload_count::bigint) > 0) then "
           +"round(sum(secureconnectiontime_b5)*100.0/sum(timetoload_count::bigint),2) else 0 end as round5 "
           + "from nvpageaggregatetable_" + getClientId() + " a "
           + "inner join nvlocationmetadatatable_" + getClientId() + " b on a.locationid= b.locationid where "+"a.browserid = " + browserId + " and "+ countryFilter 
           + " timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId + " and ff4 != 254";
     }else{
       // Device-type form: the escaped deviceType literal is compared in both the total and the
       // outer select, so a value such as o'x is sent as 'o''x'.
       if(browserId == -1)
         query = "with total as (select sum(secureconnectiontime_b1) + sum(secureconnectiontime_b2) + sum(secureconnectiontime_b3) + sum(secureconnectiontime_b4)+ sum(secureconnectiontime_b5) as count1 from nvpageaggregatetable_"
             + getClientId() + " a" + " inner join nvlocationmetadatatable_" + getClientId() + " b"
             + " on a.locationid= b.locationid where  devicetype = '" + deviceType + "' and "
             + countryFilter
             + " timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId + " and ff4 != 254)"
             + " select '" + pageName +"'" + " as pagename,'"+baselineVal+"' as baseline,"
             + "sum(secureconnectiontime_b1) + sum(secureconnectiontime_b2) as sum1," 
             + "round(sum(secureconnectiontime_b1)*100.0/(select count1 from total) ,2) + round(sum(secureconnectiontime_b2)*100.0/(select count1 from total),2) as round1, "
             + "sum(secureconnectiontime_b2) as sum2, round(sum(secureconnectiontime_b2) *100.0/(select count1 from total) ,2) as round2, "
             + "sum(secureconnectiontime_b3) as sum3,round(sum(secureconnectiontime_b3)*100.0/(select count1 from total) ,2) as round3, "
             + "sum(secureconnectiontime_b4) as sum4,round(sum(secureconnectiontime_b4)*100.0/(select count1 from total) ,2) as round4, "
             + "sum(secureconnectiontime_b5) as sum5,round(sum(secureconnectiontime_b5)*100.0/(select count1 from total) ,2) as round5 "
             + "from nvpageaggregatetable_" + getClientId() + " a"
             + " inner join nvlocationmetadatatable_" + getClientId() + " b" 
             + " on a.locationid= b.locationid where "
             + countryFilter
             + " timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and devicetype = '" + deviceType + "' and pageid = " + pageId + " and ff4 != 254";
       else
         query ="select '" + pageName +"'" + " as pagename,'"+baselineVal+"' as baseline,sum(secureconnectiontime_b1) as sum1,"
             +" case when (sum(timetoload_count::bigint) > 0) then round(sum(secureconnectiontime_b1)*100.0/sum(timetoload_count::bigint),2) else 0 end as round1,"
             +"sum(secureconnectiontime_b2) as sum2,"
             +" case when (sum(timetoload_count::bigint) > 0) then round(sum(secureconnectiontime_b2) *100.0/sum(timetoload_count::bigint),2) else 0 end as round2,"
             +"sum(secureconnectiontime_b3) as sum3,"
             +" case when (sum(timetoload_count::bigint) > 0) then round(sum(secureconnectiontime_b3)*100.0/sum(timetoload_count::bigint),2) else 0 end as round3, "
             + "sum(secureconnectiontime_b4) as sum4, case when (sum(timetoload_count::bigint) > 0) then "
             +"round(sum(secureconnectiontime_b4)*100.0/sum(timetoload_count::bigint),2) else 0 end as round4, "
             + "sum(secureconnectiontime_b5) as sum5, case when (sum(timetoload_count::bigint) > 0) then "
             +"round(sum(secureconnectiontime_b5)*100.0/sum(timetoload_count::bigint),2) else 0 end as round5 "
             + "from nvpageaggregatetable_" + getClientId() + " a "
             + "inner join nvlocationmetadatatable_" + getClientId() + " b on a.locationid= b.locationid where "
             + "a.browserid = " + browserId + " and "
             + countryFilter
             + " devicetype = '" + deviceType + "' "
             + " and timestamp >= " + st + " and timestamp < " + et + " and channel = " + channel + " and pageid = " + pageId + " and ff4 != 254";
     }
   return query;
 
  }
  /**
   * Command-line run whose arguments are startTime, endTime and the filter string; a blank third
   * argument gives the all-browser report with default filters, and fewer than three arguments
   * throw ArrayIndexOutOfBoundsException.
   */
  public static void main(String[] args){
    JCPDotMobResponseTimePageHardNavigation jpd = new JCPDotMobResponseTimePageHardNavigation();
    JSONArray jb = jpd.getJSONReportDetails(args[0], args[1], args[2]);
    // Prints the whole result array through its string form.
    System.out.println("jsonArray: " + jb);
  }
}
