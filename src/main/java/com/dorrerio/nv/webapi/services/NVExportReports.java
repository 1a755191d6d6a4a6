/*
 * Builds spreadsheet exports of session, HTTP request, page and JavaScript error reports. Each
 * report method turns its input rows into JSON objects, looking up page, browser, location, OS,
 * channel, carrier and event names through NVReportQuery, and formatting sizes, rates, timings and
 * durations with the helpers below. The rows go to getCollection, which adds the filter text and a
 * row count. getXLS then hands that JSON and the stored response to a report builder loaded by
 * reflection. Bad input throws out of a report method before anything is written, while a failure
 * inside getXLS is only logged, so the response is still returned.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVHttpRequestPageDTO;
import com.dorrerio.nv.webapi.model.NVJSErrorRestDTO;
import com.dorrerio.nv.webapi.model.NVSessionsDTO;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Each report method maps DTO rows to JSON, wraps them with getCollection and writes an xls into
 * the response given at construction. It then returns that same response.
 */
public class NVExportReports {

    /**
     * Tag passed to the logger when getXLS catches an exception.
     */
    private static final String className = "NVExportReports";
  /**
   * Set once by the constructor and shared by every report method. getXLS passes it to the
   * builder, so one instance writes its export into this single response.
   */
  HttpServletResponse response = null;
  public NVExportReports(HttpServletResponse res){
      this.response = res;
  }
  /**
   * The limit of 2 splits only at the first slash, so the host or first segment is dropped and the
   * rest is kept whole. "host/a/b" gives "a/b", and "host" with no slash gives "".
   */
  static String afterFirstSlash(String s) {
      String[] parts = s.split("/", 2);
      return parts.length > 1 ? parts[1] : "";
  }
  /**
   * Builds one JSON row per session DTO and writes "session.xls". Every numeric id column is
   * parsed, so one bad row stops the export before getXLS runs.
   */
  public HttpServletResponse getSessionReport(ArrayList<NVSessionsDTO> sessionDto, String filterCriterias){
      ArrayList<NVSessionsDTO> dtoArrayList = sessionDto;
      JSONArray dataJSONArray = new JSONArray();
      for(int i = 0; i < dtoArrayList.size();i++){
          NVSessionsDTO dto = dtoArrayList.get(i);
          JSONObject jsonObject = new JSONObject();
          // The lookup object is created for each row. Every name below is fetched from it by id.
          NVReportQuery dbObj = new NVReportQuery();
          String sessionType = "";
        // Null, empty and the literal text "null" leave sessionType empty. Any other non-numeric
        // flag throws NumberFormatException out of the method.
        if (dto.getSessionflag() != null && !dto.getSessionflag().equals("") && !dto.getSessionflag().equals("null")) {
          // 0x2000 marks a bot session, 0x800 an SCA session, 0x1000 a successful SCA
          int sessionFlag = Integer.parseInt(dto.getSessionflag());
          if ((sessionFlag & (0x2000)) != 0) {
              sessionType = sessionType + "BOT ";
          }
          if ((sessionFlag & 0x800) != 0) {
              String scaSesType = "SCA";
              // With 0x2000|0x800|0x1000 this gives "BOT  , SCA  Successfull", and with 0x800
              // alone it gives "SCA Failed". 0x1000 without 0x800 adds nothing.
              scaSesType = sessionType + (sessionType.equals("") ? scaSesType : " , " + scaSesType + " ");
              if ((sessionFlag & 0x1000) == 0) {
                sessionType = scaSesType + " Failed";
              } else {
                sessionType = scaSesType + " Successfull";
              }
          }
        }
          jsonObject.put("sessionType", sessionType);
          jsonObject.put("sid", dto.getSid());
          // These id columns are parsed with Integer.parseInt, so a null or non-numeric value
          // aborts the whole export. Appending "" turns a null lookup result into the text "null".
          jsonObject.put("entryPage", dbObj.getPageName(Integer.parseInt(dto.getEntrypage())) + "");
          // A null event value gives an empty cell, and any other value is passed to the lookup as
          // it is.
          jsonObject.put("events", dto.getEvent() == null ? "" : dbObj.getEventsName(dto.getEvent()));
          // The duration is in seconds and is formatted as HH:MM:SS.
          jsonObject.put("duration", getFormattedDuration(Integer.parseInt(dto.getDuration())) + "");
          jsonObject.put("clientIp", dto.getClientip() + "");
          jsonObject.put("location", dbObj.getLocationUsingLocationId(Integer.parseInt(dto.getLocation())) + "");
          // A mobile app version is appended in brackets. A browser name X with version "3.2"
          // gives "X(3.2)", and a null or empty version leaves the name alone.
          String browserName = dbObj.getBrowserName(Integer.parseInt(dto.getBrowser()));
          if(dto.getMobileappversion() != null && !dto.getMobileappversion().equals("")){
              browserName += "("+dto.getMobileappversion()+")";
          } 
          jsonObject.put("browser", browserName);
          jsonObject.put("device", dto.getDevicetype() + "");
          jsonObject.put("pageCount", dto.getPagecount() + "");
          jsonObject.put("startTime", dto.getFormattedStartTime() + "");
          // -1 is the "not set" value for store, terminal and order total. It is shown as "-" or
          // "0".
          jsonObject.put("store", dto.getStoreid() == -1 ? "-" : dto.getStoreid());
          jsonObject.put("terminal", dto.getTerminalid() == -1 ? "-" : dto.getTerminalid());
          // A null login id is shown as "-".
          jsonObject.put("loginId", dto.getLoginid() == null ? "-" : dto.getLoginid());
          jsonObject.put("orderTotal", dto.getOrdertotal() == -1 ? "0" : dto.getOrdertotal() + "");
          // The order count is a string, so both null and the text "-1" become "0".
          jsonObject.put("orderCount", dto.getOrdercount() == null ? "0" : (dto.getOrdercount().equals("-1") ? "0" : dto.getOrdercount() + ""));
          dataJSONArray.add(jsonObject);
      }
      
      // The count line reads "Total Sessions : N", where N is the number of rows.
      JSONObject collectionJsonObject = getCollection(dataJSONArray, filterCriterias, "Sessions");
      getXLS("session.xls", collectionJsonObject);
       return response;
  }  
  /**
   * The URL path comes from the JSON in each row's data column, while the domain comes from the
   * DTO's own domain field.
   */
  public HttpServletResponse getHttpRequestsReport(ArrayList<NVHttpRequestPageDTO> requestsPageDTO, String filtersCriteria)throws Exception {
               String data;
        Gson gson = new Gson();
        data = gson.toJson(requestsPageDTO);
    ArrayList<NVHttpRequestPageDTO> dtoArrayListAnother = requestsPageDTO;
       JSONArray dataJSONArray = new JSONArray();
       NVReportQuery dbqueryobj = new NVReportQuery();
      for(int i = 0; i < dtoArrayListAnother.size();i++){
          NVHttpRequestPageDTO dto = dtoArrayListAnother.get(i);
          JSONObject jsonObject = new JSONObject();
          JSONParser parser=new JSONParser();
          JSONObject jsonResponse;
          // The row's data column holds URL-encoded JSON. A parse failure throws ParseException
          // out of the method, and a non-object JSON value throws ClassCastException.
          String unescapedData = URLDecoder.decode(dto.getData());
          jsonResponse = (JSONObject)parser.parse(unescapedData);
          String domain = "";
          String url = "";
          String connection = "";
          
        // Without a "url" key the url stays empty, and the exported path becomes "/".
        if(jsonResponse.containsKey("url")) {
          url = jsonResponse.get("url") +"";
        }
          String completeURL;
          if(url.contains("http") || url.contains("https")) {
            domain = url.split("//")[1];
            completeURL = afterFirstSlash(domain);
          } else {
            // Without a scheme, the first segment is treated as the host. "host/a" gives "/a", and
            // "abc" gives "/".
            completeURL = afterFirstSlash(url);
          }  
          completeURL = "/" + completeURL;
        
          jsonObject.put("url", completeURL);
          jsonObject.put("domainname", dto.getDomain());
          jsonObject.put("statuscode", dto.getStatuscode() + "");
          jsonObject.put("method", dto.getMethod());
          jsonObject.put("bytestransferred", dto.getBytestransferred() + "");
          jsonObject.put("responsetime", dto.getHttpResponsetime() + "");
          jsonObject.put("timestamp", dto.getTimestamp());
          jsonObject.put("pageName", dto.getPageName());
          jsonObject.put("connectionType", dto.getConnectionType());
          // The location and browser ids must be numeric strings, otherwise parseInt throws and
          // the export stops.
          jsonObject.put("location", dbqueryobj.getLocationUsingLocationId(Integer.parseInt(dto.getLocation())));
          jsonObject.put("correlationId", dto.getCorrelationId());
          jsonObject.put("device", dto.getDevicetype());
          jsonObject.put("browser", dbqueryobj.getBrowserName(Integer.parseInt(dto.getBrowser())));
          jsonObject.put("os", dto.getOs());
          // A null or "-1" carrier id is shown as "-" without a lookup.
          jsonObject.put("mobileCarrier", (dto.getMobileCarrier()!=null && !dto.getMobileCarrier().equals("-1")) ? dbqueryobj.getMobileCarrierName(Integer.parseInt(dto.getMobileCarrier())) +"" : "-");
          // A store or terminal id of -1 is shown as "-". Any other value is written as text.
          jsonObject.put("storeid", (dto.getStoreid() == -1) ? "-" : dto.getStoreid() + "");
          jsonObject.put("terminalId", (dto.getTerminalid() == -1) ? "-" : dto.getTerminalid() + "");          
          
          String data2;
          Gson gson2 = new Gson();
          data2 = gson2.toJson(jsonObject);
          dataJSONArray.add(jsonObject);
      }
        
      JSONObject collectionJsonObject = getCollection(dataJSONArray, filtersCriteria, "HttpData");
      String data1;
      Gson gson1 = new Gson();
      data1 = gson1.toJson(collectionJsonObject);       
      getXLS("HttpData.xls", collectionJsonObject);
       return response;               
  }
  /**
   * Each row is positional and must have at least 31 columns, because index 30 (DNS) is read.
   * Columns 0 and 28 are copied as they are.
   */
  public HttpServletResponse getPageReport(String[][] dustPageFilterArray, String filterCriterias)throws Exception {
    JSONArray dataJSONArray = new JSONArray();
    NVReportQuery dbObj = new NVReportQuery();
    for(int i=0; i<dustPageFilterArray.length; i++) {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("SessionID",dustPageFilterArray[i][0]);
      jsonObject.put("Start Time", dustPageFilterArray[i][28]);
      // A null page name becomes an empty cell, unlike most columns, which use "-".
      jsonObject.put("Page Name", (dustPageFilterArray[i][3]!= null) ? dustPageFilterArray[i][3] : "");
      // Timing columns are milliseconds shown as seconds. For example, "1250" becomes "1.25",
      // while zero or negative becomes "-". A non-numeric value throws NumberFormatException out
      // of the method.
      jsonObject.put("TTFB", (dustPageFilterArray[i][5]!=null && Double.parseDouble(dustPageFilterArray[i][5])/1000 > 0) ? Double.parseDouble(dustPageFilterArray[i][5])/1000 + "" : "-");
      jsonObject.put("onload", (dustPageFilterArray[i][6] != null && Double.parseDouble(dustPageFilterArray[i][6])/1000 > 0) ? Double.parseDouble(dustPageFilterArray[i][6])/1000 + "" : "-");
      jsonObject.put("TTDL", (dustPageFilterArray[i][7] !=null && Double.parseDouble(dustPageFilterArray[i][7])/1000 > 0) ? Double.parseDouble(dustPageFilterArray[i][7])/1000 +"" : "-");
      jsonObject.put("PRT", (dustPageFilterArray[i][8] != null && Double.parseDouble(dustPageFilterArray[i][8])/1000 > 0) ? Double.parseDouble(dustPageFilterArray[i][8])/1000 + "" : "-");
      jsonObject.put("TTDI", (dustPageFilterArray[i][9]!= null && Double.parseDouble(dustPageFilterArray[i][9])/1000 > 0) ? Double.parseDouble(dustPageFilterArray[i][9])/1000 + "" : "-");
      jsonObject.put("DOM", (dustPageFilterArray[i][10] != null && Double.parseDouble(dustPageFilterArray[i][10])/1000 > 0) ? Double.parseDouble(dustPageFilterArray[i][10])/1000 + "" : "-");
      // Column 11 must be non-null, since decoding a null string throws NullPointerException.
      jsonObject.put("URL", URLDecoder.decode(dustPageFilterArray[i][11]) !=null ? URLDecoder.decode(dustPageFilterArray[i][11]) : "-");
      String host = "-";
      // A null referral leaves host as "-". A referral URL with no host part exports an empty
      // cell.
      if(dustPageFilterArray[i][12] != null){
            // Only the host of the referral URL is exported. A malformed URL throws
            // MalformedURLException out of the method.
            URL url = new URL(URLDecoder.decode(dustPageFilterArray[i][12]));
            host = url.getHost();
        }
      jsonObject.put("Referral", (host != null) ? host : "-");
      jsonObject.put("Redirection(s)", (dustPageFilterArray[i][13]!= null) ? dustPageFilterArray[i][13] : "-");
      // Column 14 is read as Kbps and column 15 as a byte count. The helpers below turn them into
      // readable units.
      jsonObject.put("BandWidth", getShowBandWidth(dustPageFilterArray[i][14]));
      jsonObject.put("BytesIn", getShowbytesIn(dustPageFilterArray[i][15]));
      // Only null is checked here, so an empty string in a column that is looked up by id throws
      // NumberFormatException. Column 18 is the one exception, because it also skips "".
      jsonObject.put("Browser", (dustPageFilterArray[i][16]!= null) ? dbObj.getBrowserName(Integer.parseInt(dustPageFilterArray[i][16])) : "-");
      jsonObject.put("Device", (dustPageFilterArray[i][17] != null) ? dustPageFilterArray[i][17] : "-");
      String os = "-";
      if(dustPageFilterArray[i][18] != null && !dustPageFilterArray[i][18].equals("")){
          os = dbObj.getOSName(Integer.parseInt(dustPageFilterArray[i][18]))+ "";
      }
      jsonObject.put("OS", os);
      // A null channel is exported as "other" rather than "-".
      jsonObject.put("Channel", (dustPageFilterArray[i][19] != null) ? dbObj.getChannelName(Integer.parseInt(dustPageFilterArray[i][19])) : "other");
      jsonObject.put("Location", (dustPageFilterArray[i][20]!= null) ? dbObj.getLocationUsingLocationId(Integer.parseInt(dustPageFilterArray[i][20])) : "-");
      jsonObject.put("Client IP", (dustPageFilterArray[i][21] != null) ? dustPageFilterArray[i][21] : "-");
      // The event list is passed to the lookup as raw text.
      jsonObject.put("eventlist", (dustPageFilterArray[i][22]!= null) ? dbObj.getEventsName(dustPageFilterArray[i][22]) : "-");
      jsonObject.put("TransactionId", (dustPageFilterArray[i][29] != null ) ? dustPageFilterArray[i][29] : "-");
      jsonObject.put("DNS", (dustPageFilterArray[i][30] != null && Double.parseDouble(dustPageFilterArray[i][30])/1000 > 0) ? Double.parseDouble(dustPageFilterArray[i][30])/1000 + "" : "-");

      dataJSONArray.add(jsonObject);
    }
    // Uses the count line "Total PageFilters : N".
    JSONObject jsonObject = getCollection(dataJSONArray, filterCriterias, "PageFilters");
    getXLS("PageFilterData.xls", jsonObject);
    return response;
  }
  /**
   * Bytes are shown in KB, or in MB once above 1024 KB, with three decimals in the default locale.
   * "2048" gives "2.000 KB", 1048576 stays "1024.000 KB", and 2097152 gives "2.000 MB". Null, "",
   * "0" and "-1" give "-". Values beyond the int range throw NumberFormatException.
   */
  public String getShowbytesIn(String raw){
      String result = "";
      // Only these exact texts count as empty. "00" passes the check and gives "0.000 KB".
      if(raw == null || raw.equals("") || raw.equals("0") || raw.equals("-1")){
          result = "-";
      }else{
          double bytes = Integer.parseInt(raw);
          double kbs = bytes/1024;
          double mbs = bytes/(1024 * 1024);
          if(kbs > 1024){
              result = String.format("%.3f", mbs) + " MB";
          }else{
              result = String.format("%.3f", kbs) + " KB";
          }
      }
      return result;
  }
  /**
   * The input is in Kbps. "512" gives "512.0 Kbps" and "2048" gives "2.000 Mbps". Null, "", "0"
   * and "-1" give "-".
   */
  public String getShowBandWidth(String raw){
      String result = "";
      if(raw == null || raw.equals("") || raw.equals("0") || raw.equals("-1")){
          result = "-";
      }else{
          double Kbps = Integer.parseInt(raw);
          double Mbps = Kbps/1024;
          // Exactly 1024 stays in Kbps as "1024.0 Kbps", because the test is strictly greater
          // than. 1025 gives "1.001 Mbps".
          if(Kbps > 1024){
              result = String.format("%.3f", Mbps) + " Mbps";
          }else{
          // Kbps values are printed with Java's default double text, not a fixed three decimals.
          result = Kbps + " Kbps";
          }
      }
      return result;
  }
  /**
   * Writes "HttpAggData.xls". Unlike the per-request report, both the path and the domain are
   * taken from each row's resource name, which must not be null.
   */
  public HttpServletResponse getAggHttpRequestsReport(ArrayList<NVHttpRequestPageDTO> aggRequestsPageDTO, String filtersCriteria)throws Exception {
    String data;
    Gson gson = new Gson();
    data = gson.toJson(aggRequestsPageDTO);
    ArrayList<NVHttpRequestPageDTO> dtoArrayListAnother = aggRequestsPageDTO;
    JSONArray dataJSONArray = new JSONArray();
    NVReportQuery dbqueryobj = new NVReportQuery();
    for(int i = 0; i < dtoArrayListAnother.size();i++){
      NVHttpRequestPageDTO dto = dtoArrayListAnother.get(i);
      JSONObject jsonObject = new JSONObject();
      JSONParser parser=new JSONParser();
      JSONObject jsonResponse=null; 
      
        dto.getResourceName();
      String resourceName = dto.getResourceName();  
      String domain = "";
      String url = "";
      String connection = "";
      String completeURL = "";
        
        if(resourceName.contains("http") || resourceName.contains("https")) {
          domain = resourceName.split("//")[1];
          completeURL = afterFirstSlash(domain);
          completeURL = "/" + completeURL;
          domain = domain.split("/",2)[0];
        }  else {
          completeURL = afterFirstSlash(resourceName);
          completeURL = "/" + completeURL;
          domain = resourceName.split("/",2)[0];
        }
        jsonObject.put("url", completeURL);
        jsonObject.put("domainname", domain);
        jsonObject.put("method", dto.getMethod() + "");
        // The total and the 2xx, 4xx and 5xx counts are written as text. The average, maximum and
        // minimum response times come straight from the DTO.
        jsonObject.put("count", dto.getTotalCount() + "");
        jsonObject.put("2xxCount", dto.getCount2xx() + "");
        jsonObject.put("4xxCount", dto.getCount4xx() + "");
        jsonObject.put("5xxCount", dto.getCount5xx() + "");
        jsonObject.put("avgResponseTime", dto.getHttpResponsetime() + "");
        jsonObject.put("maxResponseTime", dto.getMaxresponse() + "");
        jsonObject.put("minResponseTime", dto.getMinresponse() + "");
        // Every non-2xx request counts as a failure here. Total 10 with 7 2xx gives "3".
        jsonObject.put("failureCode", "" + (dto.getTotalCount() - dto.getCount2xx()));
        
        String data2;
        Gson gson2 = new Gson();
        data2 = gson2.toJson(jsonObject);
        dataJSONArray.add(jsonObject);
    }
        
    JSONObject collectionJsonObject = getCollection(dataJSONArray, filtersCriteria, "AggHttpData");
    String data1;
    Gson gson1 = new Gson();
    data1 = gson1.toJson(collectionJsonObject);
    getXLS("HttpAggData.xls", collectionJsonObject);
    return response;               
  }  
  /**
   * Reads the DTO's public fields directly and writes "JSErrors.xls".
   */
  public HttpServletResponse getJSErrorReport(ArrayList<NVJSErrorRestDTO> jsErrorDTO, String filterCriterias) {
    ArrayList<NVJSErrorRestDTO> dtoArrayList = jsErrorDTO;
    JSONArray dataJSONArray = new JSONArray();
    NVReportQuery dbqueryobj = new NVReportQuery();
    for(int i = 0; i < dtoArrayList.size();i++){
      NVJSErrorRestDTO dto = dtoArrayList.get(i);
      JSONObject jsonObject = new JSONObject();
        jsonObject.put("timestamp", dto.timestamp);
        jsonObject.put("errormsg", dto.errormessage);
        jsonObject.put("filename", dto.filename);
        jsonObject.put("line", dto.line + "");
        jsonObject.put("column", dto.col + "");
        jsonObject.put("device", dto.deviceType);
        jsonObject.put("pageName", dto.page);
        // locationid and browserid must be numeric strings, otherwise parseInt throws.
        jsonObject.put("location", dbqueryobj.getLocationUsingLocationId(Integer.parseInt(dto.locationid)));
        jsonObject.put("browser", dbqueryobj.getBrowserName(Integer.parseInt(dto.browserid)));
        // Comparing from the literal side keeps a null storeId from throwing, so a null is
        // exported as it is.
        jsonObject.put("storeid", "-1".equals(dto.storeId) ? "-" : dto.storeId);
        jsonObject.put("terminalId", "-1".equals(dto.terminalId) ? "-" : dto.terminalId);
        jsonObject.put("platform", dto.platform);
        // A null sid is written as the text "null".
        jsonObject.put("sid", dto.sid + "");
        
        dataJSONArray.add(jsonObject);
    }
        
    JSONObject collectionJsonObject = getCollection(dataJSONArray, filterCriterias, "JSErrors");
    getXLS("JSErrors.xls", collectionJsonObject);
    return response;
  } 
  /**
   * Writes "AggJSError.xls". No ids are looked up or parsed, so bad row values cannot stop this
   * export.
   */
  public HttpServletResponse getAggJSError(ArrayList<NVJSErrorRestDTO> aggJsErrorDTO, String filterCriterias) {
    ArrayList<NVJSErrorRestDTO> dtoArrayList = aggJsErrorDTO;
    JSONArray dataJSONArray = new JSONArray();
    NVReportQuery dbqueryobj = new NVReportQuery();
    for(int i = 0; i < dtoArrayList.size();i++){
      NVJSErrorRestDTO dto = dtoArrayList.get(i);
      JSONObject jsonObject = new JSONObject();
        jsonObject.put("pageName", dto.page);
        jsonObject.put("errormsg", dto.errormessage);
        jsonObject.put("filename", dto.filename);
        jsonObject.put("line", dto.line + "");
        jsonObject.put("column", dto.col + "");
        jsonObject.put("count", dto.count+ "");
        
        dataJSONArray.add(jsonObject);
    }
    JSONObject collectionJsonObject = getCollection(dataJSONArray, filterCriterias, "AggJSErrors");
    getXLS("AggJSError.xls", collectionJsonObject);
    return response;
  }   
  // The report builder is loaded by name and writes the xls into the response
  void getXLS(String xlsName, JSONObject jsonObject) {
    Class NVReportsClass = null;
    Object NVReportclassObj = null;
    Method exportReportMethod = null;
    try {
      // The builder class must be on the runtime classpath. If it is missing,
      // ClassNotFoundException is caught below and this call writes nothing.
      NVReportsClass = Class.forName("com.dorrerio.template.jxls.NVTemplateReportBuilder");
      // The builder must declare a constructor that takes three strings.
      Constructor cons = NVReportsClass.getDeclaredConstructor(new Class[] {String.class, String.class, String.class});
     
      // "collection" matches the root key that getCollection builds. The xls name selects the
      // template, and the third argument is empty.
      NVReportclassObj = cons.newInstance(new Object[] {"collection", xlsName, ""});
      exportReportMethod = NVReportsClass.getMethod("exportReport", new Class[] {String.class, HttpServletResponse.class, String.class});
      // The builder receives the JSON as text, together with the shared response and the file
      // name.
      exportReportMethod.invoke(NVReportclassObj, new Object[] {jsonObject.toJSONString(), response, xlsName});
    }catch(Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }    
  }
  /**
   * Returns {"collection":[{"data":[rows],"filterCriteria":[{"filter":"Filter Criteria :
   * …"}],"count":[{"count":"Total <countName> : N"}]}]}. The key "collection" matches the first
   * argument getXLS passes to the builder. A null filter text is shown as empty.
   */
  JSONObject getCollection(JSONArray data, String filterCriterias, String countName) {
    JSONObject dataJSONObject = new JSONObject();
    dataJSONObject.put("data", data);
    JSONObject filterJSONObject = new JSONObject();
    // Turning null into "" stops the filter line from reading "Filter Criteria : null".
    filterCriterias = filterCriterias == null ? "" :  filterCriterias;
    filterJSONObject.put("filter", "Filter Criteria : " + filterCriterias);
    JSONArray filterJSONArray = new JSONArray();
    filterJSONArray.add(filterJSONObject);
    dataJSONObject.put("filterCriteria", filterJSONArray);
    JSONObject countJSONObject = new JSONObject();
    // For example, three rows with countName "JSErrors" give "Total JSErrors : 3".
    countJSONObject.put("count", "Total "+countName+" : " + data.size()); 
    JSONArray countJSONArray = new JSONArray();
    countJSONArray.add(countJSONObject);
    dataJSONObject.put("count", countJSONArray);
    JSONArray collectionJsonArray = new JSONArray();
    collectionJsonArray.add(dataJSONObject);
    JSONObject collectionJsonObjectFinal = new JSONObject();
    collectionJsonObjectFinal.put("collection", collectionJsonArray);
    return collectionJsonObjectFinal;
  }
   /**
    * Seconds become HH:MM:SS with hours uncapped. 3725 gives "01:02:05", and 360000 gives
    * "100:00:00".
    */
   String getFormattedDuration(int raw){
      // Integer division already discards the remainder, so floor does not change the result for
      // these values. Taking 3725 % 3600 leaves 125, which gives 2 minutes and 5 seconds.
      int hours = (int) Math.floor(raw/3600);
      int reaming =  raw % 3600;
      int min =  (int) Math.floor(reaming/60);
      int se = reaming % 60;
      // Each part is padded to two digits only below 10. Hours of 100 or more keep all their
      // digits.
      String hour = hours < 10 ? "0"+hours : hours+"";
      String mins = min < 10 ? "0"+min : min+"";
      String sec = se < 10 ? "0"+se : se+"";
      return hour+":"+mins+":"+sec;
  }
}
