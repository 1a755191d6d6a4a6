/*
 * Turns a clicked point on a transaction dashboard graph into a URL for the transaction report.
 * setFilter creates a new NVTransactionFilters and fills its session, store, time and transaction
 * sub-filters from the clicked JSON, the hierarchy path and the graph id. getDrilldownUrl calls
 * setFilter, stores the result in the HTTP session and serializes the same filters as JSON into
 * the filterCriteria parameter. getFilterCriteria reads nvtransaction, so it works only after
 * setFilter has run.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.TimeZone;

import javax.servlet.http.HttpSession;

import org.json.simple.JSONObject;

public class NVDashboardTransaction extends NVDashboardDrillDown {
  public NVDashboardTransaction(HttpSession session, long startTime, long endTime, boolean timezoneflag, String vectorName, String hierarchicalName,String graphId,String graphName,String channel,String browser,String page,String location,String store){
    super(session, startTime, endTime, timezoneflag, vectorName, hierarchicalName,graphId,graphName,channel,browser,page,location,null,store);
    // Field initializers run after super returns and before this call, so baseUrl ends up as
    // "nvTransactionDDR.jsp" rather than the value in its declaration.
    setBaseUrl();
  }
  String className="NVDashboardTransaction";
  NVTransactionFilters nvtransaction=null;
  NVTimeFilter nvtimeFilter=null;
  NVTransactionAttributeFilter nvtransactionattribute=null;
  NVSessionAttributeFilter sessionAttributeFilter=null;
  NVStoreFilter storeFilter=null;
  String baseUrl="nvTransactionReport.jsp";
  public boolean setFilter(JsonObject jobj){
      Log.debugLog(className, "getTransactionData", "", "","method start");
      
      String channelName="Overall";
      String transactionName="";
      String screenSize="";
      String mobileoperatingsystem="";
      String operand1="",operand2="";
      // The sub-filters are taken from the new container, changed in place, and set back on it
      // further down.
      nvtransaction=new NVTransactionFilters();
      nvtimeFilter=nvtransaction.getTimeFilter();
      nvtransactionattribute=nvtransaction.getTransactionFilter();
      sessionAttributeFilter = nvtransaction.getSessionAttributeFilter();
      storeFilter = nvtransaction.getStoreFilter();
      
      System.out.println("vectorName : "+ vectorName);
      if(!vectorName.equals("NA")){
        String arr[] = vectorName.split(">");
        
      if(groupId == NVDashBoardGroups.TransactionStats){
        if(jobj.getAsJsonObject().has("Channel")){
          channelName=jobj.get("Channel").getAsString();
        }
        // Channel "Overall", or no Channel key, leaves the channel filter unset.
        if(!channelName.equals("Overall")) {
        try{
        Log.debugLog(className, "getTransactionData", "", "","channelName "+channelName);
        sessionAttributeFilter.setChannel(channelName);
        } catch (Exception e) {
          Log.stackTraceLog(className, "", "", "", "Exception - ",e);
        }
        } 
        // TransactionGroup takes precedence over Transaction; when neither key is present, an
        // empty transaction name is set.
        if(jobj.getAsJsonObject().has("TransactionGroup")) {
          transactionName = jobj.get("TransactionGroup").getAsString();
        } else if(jobj.getAsJsonObject().has("Transaction")) {
        transactionName=jobj.get("Transaction").getAsString();
        }
        
        Log.debugLog(className, "getTransactionData", "", "","transactionName "+transactionName);
        nvtransactionattribute.setTransactionName(transactionName);
      }
        if(groupId == NVDashBoardGroups.TransactionStats_By_Store){
         
          if(jobj.getAsJsonObject().has("Store") ){
            // The store id is the last "_"-separated part and must be numeric, because the
            // NumberFormatException from Integer.parseInt is not caught here.
            String storeParts[] = jobj.get("Store").getAsString().split("_");
            String storeId = storeParts[storeParts.length-1];
           
            String storeName="";
            for(int i =0;i<storeParts.length-1;i++){
              storeName+=(!storeName.equals(""))?"_"+storeParts[i]:storeParts[i];
             
            }
            storeFilter.setStoreId(Integer.parseInt(storeId)); 
           }
           if(jobj.getAsJsonObject().has("Terminals") && !jobj.get("Terminals").getAsString().equals("Overall") ){
             // Unlike the store value, the terminal value is parsed whole as an integer.
             storeFilter.setTerminalId(Integer.parseInt(jobj.get("Terminals").getAsString()));
           }
          // setting transaction group or transaction for store drilldown
           if(jobj.getAsJsonObject().has("TransactionGroup")) {
             nvtransactionattribute.setTransactionName(jobj.get("TransactionGroup").getAsString());
           } else if(jobj.getAsJsonObject().has("Transaction")) {
             String transName = jobj.get("Transaction").getAsString();
          nvtransactionattribute.setTransactionName(transName);
           }
        }
        
      }
     

      nvtransaction.setSessionAttributeFilter(sessionAttributeFilter);
      nvtransaction.setStoreFilter(storeFilter);

      // The time filter holds the formatted "MM/dd/yy HH:mm:ss" strings, not millisecond values.
      String startDateTime= ExecutionDateTime.convertDateTimeStampToFormattedString(startTime,"MM/dd/yy HH:mm:ss",TimeZone.getTimeZone(timezoneflag));
      String endDateTime= ExecutionDateTime.convertDateTimeStampToFormattedString(endTime,"MM/dd/yy HH:mm:ss",TimeZone.getTimeZone(timezoneflag));
      nvtimeFilter.setStartTime(startDateTime);
      nvtimeFilter.setEndTime(endDateTime);
      nvtransaction.setTimeFilter(nvtimeFilter);

  // getting the selected hierarchy values
      String hierarchy[] = hierarchicalName.split(">");
      
      // No second level, or any other second level, adds neither a failure nor a duration filter.
      if(hierarchy.length < 2 || hierarchy[1].equals("All Transaction")){
        Log.debugLog(className, "getTransactionData", "", "","All Transaction");
      }else if(hierarchy[1].equals("Failed Transaction")){
        nvtransactionattribute.setFailedTransaction(true);
        Log.debugLog(className, "getTransactionData", "", "","Failed Transaction");
      }else if(hierarchy[1].equals("Transaction with Duration")){
        Log.debugLog(className, "getTransactionData", "", "","Transaction Duration");
      Log.debugLog(className, "getTransactionData", "", "","Transaction Duration menufield"+hierarchy[2]);
      // The third hierarchy level is first read by the debug line above, outside this try, so a
      // path with only two levels throws out of setFilter.
      try{
      //transaction Duration
        if(hierarchy[2].indexOf("0msec-100msec")>-1){
          // Each range maps to millisecond bounds with operator "<>"; "500msec-1sec" gives
          // operands "500" and "1000". Any label that matches no range falls to ">=" with operand1
          // "10000" and an empty operand2.
          operand1="0";
          operand2="100";
          nvtransactionattribute.getDuration().setOperator("<>");
          Log.debugLog(className, "getTransactionData", "", "","0msec-100msec");
        }else if(hierarchy[2].indexOf("100msec-500msec")>-1){
          operand1="100";
          operand2="500";
          nvtransactionattribute.getDuration().setOperator("<>");
          Log.debugLog(className, "getTransactionData", "", "","100msec-500msec");
        }else if(hierarchy[2].indexOf("500msec-1sec")>-1){
          operand1="500";
          operand2="1000";
          nvtransactionattribute.getDuration().setOperator("<>");
          Log.debugLog(className, "getTransactionData", "", "","500msec-1sec");
        }else if(hierarchy[2].indexOf("1sec-5sec")>-1){
          operand1="1000";
          operand2="5000";
          nvtransactionattribute.getDuration().setOperator("<>");
          Log.debugLog(className, "getTransactionData", "", "","1sec-5sec");
        }else if(hierarchy[2].indexOf("5sec-10sec")>-1){
         operand1="5000";
         operand2="10000";
         nvtransactionattribute.getDuration().setOperator("<>");
          Log.debugLog(className, "getTransactionData", "", "","5sec-10sec");
        }else{
          //above 10 second condition
          operand1="10000";
          nvtransactionattribute.getDuration().setOperator(">=");
        }
        Log.debugLog(className, "getTransactionData", "", ""," getTransactionData "+nvtransaction.getSessionAttributeFilter());
        nvtransactionattribute.getDuration().setOperand1(operand1);
        nvtransactionattribute.getDuration().setOperand2(operand2);
  
      Log.debugLog(className, "getTransactionData", "", ""," getTransactionData "+nvtransaction.getTransactionFilter());
      }catch(Exception e){
        Log.stackTraceLog(className, "", "", "", "Exception - ",e);
      }
      }  
     
      System.out.println("here the alue of the graph id is"+graphId );
      System.out.println("here the alue of the graph id is"+graphName );
      // Only graph id "4" named "Response Time", after trimming, sorts the results by duration;
      // every other graph sorts by timestamp.
      if(graphId.trim().equals("4") && graphName.trim().equals("Response Time")){
        nvtransactionattribute.setSortBy("duration");
        
      }else{
        nvtransactionattribute.setSortBy("timestamp");
      }
      
      nvtransaction.setTransactionFilter(nvtransactionattribute);
      Log.debugLog(className, "getTransactionData", "", "","transaction name"+nvtransactionattribute.getTransactionName());
      
      Log.debugLog(className, "getTransactionData", "", "","method end operand1"+operand1+"operand2"+operand2);
    return true;
  }
  @Override
  public String getDrilldownUrl(JsonObject jObj) {
    // setFilter also runs inside this log message, and each call builds a new nvtransaction, so
    // the session receives the object from the second call.
    Log.debugLog(className, "getDrilldownUrl", "", "", "method start"+setFilter(jObj));
    if(!setFilter(jObj))
    return null;
    Log.debugLog(className, "getDrilldownUrl", "", "", "nvtransaction "+nvtransaction);
    session.setAttribute("nvTransactionFilterObject",nvtransaction);
    Log.debugLog(className, "getDrilldownUrl", "", "","method end");
    String filterCriteria=getFilterCriteria();
    return baseUrl + "?filterCriteria="+filterCriteria;
  }
  public void setBaseUrl(){
      baseUrl="nvTransactionDDR.jsp";
  }

  /**
   * Each sub-filter becomes a Gson tree and is nested in a json-simple object. The request asks
   * for the first 15 rows, at offset 0, without a total count.
   */
  public String getFilterCriteria(){
    NVSessionAttributeFilter sessionattribute=nvtransaction.getSessionAttributeFilter();
    NVStoreFilter storefilter= nvtransaction.getStoreFilter();
    NVTransactionAttributeFilter transactionattribute= nvtransaction.getTransactionFilter();
    NVTimeFilter timeFilter=nvtransaction.getTimeFilter();
    
    Gson gson = new Gson();
    JsonParser parser = new JsonParser();
    JSONObject object = new JSONObject();
    object.put("sessionattribute", (JsonObject)parser.parse(gson.toJson(sessionattribute)));
    object.put("storefilter", (JsonObject)parser.parse(gson.toJson(storefilter)));
    object.put("timeFilter", (JsonObject)parser.parse(gson.toJson(timeFilter)));
    object.put("transactionattribute", (JsonObject)parser.parse(gson.toJson(transactionattribute)));
    object.put("count", false);
    object.put("limit", 15);
    object.put("offset", 0);
    
    return object.toString();
  }
}
