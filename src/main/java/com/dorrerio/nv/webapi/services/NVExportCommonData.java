/*
 * Turns lists of session, HTTP request, aggregated HTTP, JavaScript error and aggregated
 * JavaScript error records into PDF, HTML or spreadsheet downloads written to a servlet response.
 * Each public report method walks its list and turns each exported record into a flat JSONObject
 * of display strings, resolving numeric ids through NVReportQuery, replacing -1 markers and, in
 * the detailed reports, shifting timestamps into the user's time zone. It then fixes the column
 * order and widths. Rows and headers go into an NVSessionExportDTO for NVExportPdf or
 * NVExportHTML; for "xls" the rows are instead wrapped by getCollection and written through getXLS
 * by a reflectively loaded template builder. The response given to the constructor is the single
 * output shared by all of these, and each report method returns it.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.dto.NVSessionExportDTO;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.model.NVHttpRequestPageDTO;
import com.dorrerio.nv.webapi.model.NVJSErrorRestDTO;
import com.dorrerio.nv.webapi.model.NVSessionsDTO;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Class to export common data
 *
 */
public class NVExportCommonData {

  /**
   * Passed as the class name to Log.stackTraceLog so that logged exceptions name this exporter.
   */
  private static final String className = "NVExportCommonData";
  /**
   * Static and shared by all instances; only jsonObjectToDTO uses it, to bind a JSON string onto
   * NVSessionsDTO.
   */
  private static final ObjectMapper objectMapper = new ObjectMapper();
  
  /**
   * Output target for every export. It is set once by the constructor and passed to NVExportPdf,
   * NVExportHTML and the spreadsheet builder; nothing in this class commits or closes it.
   */
  HttpServletResponse response = null;
  
  /**
   * Binds the exporter to one response, so a caller needs a new instance for each response.
   */
  public NVExportCommonData(HttpServletResponse response) {

    this.response = response;
  }

  /**
   * Builds the sessions report. When totalCount is not empty it must parse as an int and is shown
   * as the total. sosUserTimeZone is a TimeZone id used for start times and is also appended to
   * the filter text. actionType selects "pdf", "xls" or "html"; any other value still builds the
   * rows but writes nothing to the response.
   */
  public HttpServletResponse getSessionRequestsReport(ArrayList<NVSessionsDTO> sessionRequests, String filterCriteria, String actionType, String totalCount, String sosUserTimeZone) {
    
    /**
     * start export from here
     */
    int startIndex = 0;
    int size = sessionRequests.size();
    int index =0;
    
    JSONArray sessionData = new JSONArray();

    NVReportQuery nvReportQuery = new NVReportQuery();
    
    // Caps the export at the first 1000 entries. The DTO total falls back to the full list size,
    // so a 2500-entry list with an empty totalCount shows 1000 rows under a total of 2500.
    if(size > 1000)
    	size = 1000;

    for (index = startIndex; index < size; index++) {

      JSONObject request;

      // Fetched as Object because, with generics erased, the list can hold JSONObject elements at
      // run time even though it is typed as NVSessionsDTO. JSONObject elements are converted;
      // anything else is cast.
      Object obj = sessionRequests.get(index);

      NVSessionsDTO sessionsDTO;
      if(obj instanceof JSONObject){
      	JSONObject sess = (JSONObject) obj;
					sessionsDTO = jsonObjectToDTO(sess);
			}else{
      	sessionsDTO = (NVSessionsDTO) obj;
			}
			

      request = new JSONObject();
      String sessionType = "";

      // A null, empty or literal "null" flag leaves sessionType empty; any other value must be a
      // decimal integer or parseInt throws out of the method. Example: flag 6144 (0x1800) gives
      // "SCA Successfull", and flag 10240 (0x2800) builds "BOT " then " , SCA " then " Failed",
      // i.e. "BOT  , SCA  Failed".
      if(sessionsDTO.getSessionflag()!= null && !sessionsDTO.getSessionflag().equals("") && !sessionsDTO.getSessionflag().equals("null"))
      {
        int nSessionFlag = Integer.parseInt(sessionsDTO.getSessionflag());
        
        // 0x2000: bot session
        if((nSessionFlag & 0x2000) != 0)
        {
          sessionType += "BOT ";
        }
        // 0x800: SCA session, 0x1000: SCA outcome bit
        if((nSessionFlag & 0x800) != 0)
        {
        	// The comma separator is added only when a BOT label is already present.
        	sessionType += (sessionType.equals("")?"SCA": " , SCA ");
          if((nSessionFlag & 0x1000) == 0)
          {
            sessionType += " Failed";
          }
          else
          	sessionType += " Successfull";
        }
      }

      request.put("sessionType", "" + sessionType);  
      request.put("sid", "" + sessionsDTO.getSid());
      // Entry page, duration, location and browser arrive as numeric strings. A non-numeric value
      // makes parseInt throw NumberFormatException, which is not caught here and ends the whole
      // export.
      request.put("entryPage", "" + nvReportQuery.getPageName(Integer.parseInt(sessionsDTO.getEntrypage())));
      // A null event value becomes an empty cell; fields built with "" + value would instead print
      // "null".
      request.put("events",sessionsDTO.getEvent()== null ? "" : "" + nvReportQuery.getEventsName(sessionsDTO.getEvent()));
      // Duration is in seconds, e.g. "3725" becomes "01:02:05" through getFormattedDuration.
      request.put("duration", "" + getFormattedDuration(Integer.parseInt(sessionsDTO.getDuration())));
      request.put("clientIp", "" + sessionsDTO.getClientip());
      request.put("location", "" + nvReportQuery.getLocationUsingLocationId(Integer.parseInt(sessionsDTO.getLocation())));
      String name = nvReportQuery.getBrowserName(Integer.parseInt(sessionsDTO.getBrowser()));
      
      // A non-empty app version is appended to the browser name in parentheses, so name "App" with
      // version "2.1" becomes "App(2.1)".
      if((sessionsDTO.getMobileappversion() != null && !sessionsDTO.getMobileappversion().equals("")))
			{
				name+="("+sessionsDTO.getMobileappversion()+")";
			}
      
      request.put("browser", "" + name);
      request.put("device", "" + sessionsDTO.getDevicetype());
      request.put("pageCount", "" + sessionsDTO.getPagecount());

      // The start time is parsed with the pattern "HH:mm:ss MM/dd/yy" at the server's UTC offset
      // and written back in the same pattern in the user's zone. TimeZone.getTimeZone returns GMT
      // for an unknown id, so a bad zone string renders times in GMT instead of failing.
      String timeStamp = ExecutionDateTime.convertDateTimeStampToFormattedString(ExecutionDateTime.convertFormattedDateToMilliscond(sessionsDTO.getFormattedStartTime(), "HH:mm:ss MM/dd/yy", ExecutionDateTime.getSystemTimeZoneUTCOffset()), "HH:mm:ss MM/dd/yy", TimeZone.getTimeZone(sosUserTimeZone));
      request.put("startTime", "" + timeStamp);
      // -1 means no store or terminal and is shown as "-".
      request.put("store",sessionsDTO.getStoreid() == -1 ? "-" : "" + sessionsDTO.getStoreid());
      request.put("terminal",sessionsDTO.getTerminalid() == -1 ? "-" : "" + sessionsDTO.getTerminalid());
      request.put("contype", nvReportQuery.getConnectionTypeNameFromId(sessionsDTO.getConType()));
      
      // Errors while decoding the login id are logged and swallowed. In that case no "loginId" key
      // is put for the row, while the remaining fields are still filled.
      try
			{
				if(sessionsDTO.getLoginid() == null){
					request.put("loginId", "-");
				}else
				{
					String decodedData = "";
					String tokenData = "";
					
					// The stored id is split on dots, and only the second segment is
					// base64-decoded. If it decodes to "cba", the cell shows "abc".
					String data[]= sessionsDTO.getLoginid().split("\\.");
					
					// With no dot there is no second segment to decode, and the cell shows "-".
					if(data.length> 1){
						decodedData =NVUtils.base64Decode(data[1]);
						
						// the login id is stored reversed
						for(int i = decodedData.length() - 1; i >= 0; i--) {
							
							tokenData  += decodedData.charAt(i);
						}
						
						request.put("loginId", "" + tokenData);	
					}else{
						request.put("loginId", "-");
					}
				}
			}
			catch(Exception e)
			{
				Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			}
      
      request.put("orderTotal",sessionsDTO.getOrdertotal() == -1 ? "0" : "" +  sessionsDTO.getOrdertotal());//-1 , show as 0
      // orderCount is a string, so both null and the text "-1" mean no orders and are shown as
      // "0".
      request.put("orderCount",(sessionsDTO.getOrdercount() == null || sessionsDTO.getOrdercount().equals("-1")) ? "0" :  "" + sessionsDTO.getOrdercount()); 



      // ff2 carries onload and time-to-interactive figures in milliseconds. A null value fills all
      // four timing cells with "-".
      if(sessionsDTO.getFf2() == null){
      	request.put("maxOnload", "-");
				request.put("avgOnload", "-");
				request.put("maxTTDI", "-");
				request.put("avgTTDI", "-");
			}else {

							try
							{
								JSONParser parser = new JSONParser();
								// The JSON path expects each value as a string. A missing key, a
								// non-string value or non-numeric text throws and falls through to
								// the lenient parser below. Values are divided by 1000 and shown
								// with two decimals, so "1534" becomes "1.53". The source key for
								// the average onload is "avgOnLoad", with a capital L.
								JSONObject ff2Data = (JSONObject) parser.parse(sessionsDTO.getFf2());
								request.put("maxOnload", ""+ String.format("%.2f", Float.parseFloat((String) ff2Data.get("maxOnload"))/1000));//server provide in milisecond 
								request.put("avgOnload", ""+ String.format("%.2f", Float.parseFloat((String) ff2Data.get("avgOnLoad"))/1000));
								request.put("maxTTDI", ""+ String.format("%.2f",Float.parseFloat((String) ff2Data.get("maxTTDI"))/1000));
								request.put("avgTTDI", ""+ String.format("%.2f", Float.parseFloat((String) ff2Data.get("avgTTDI"))/1000));
							}
							//if ff2 is not valid JSON, parse it in the format {key: value, key: value}
						catch(Exception e)
							{
									// Lenient parser: it keeps the text between the first "{" and
									// the last "}", splits it on commas and splits each pair on
									// ":", comparing trimmed keys. For "{maxOnload: 2500, avgTTDI:
									// 800}" it finds " 2500" and " 800", which give "2.50" and
									// "0.80" because parseFloat ignores the surrounding spaces.
									// Keys that are not found show "0".
									String maxOnload = "", avgOnload = "", maxTTDI = "", avgTTDI = "";
									int closingBraceIndex = sessionsDTO.getFf2().lastIndexOf("}");
									String ff2Data =  sessionsDTO.getFf2().substring(0, closingBraceIndex);
									ff2Data = ff2Data.split("\\{")[1];
									String[] data = ff2Data.split(",");
									String[] property;

									for(int i = 0; i < data.length; i++) {
											property = data[i].split(":");
											if(property[0].trim().equals("maxOnload")){
											 maxOnload =  property[1];
										}else if(property[0].trim().equals("avgOnLoad")){
											 avgOnload =  property[1];
										}else if(property[0].trim().equals("maxTTDI")){
											 maxTTDI =  property[1];
										}else if(property[0].trim().equals("avgTTDI")){
											 avgTTDI =  property[1];
										}
									}

									request.put("maxOnload", maxOnload.equals("") ? "0" : ""+ String.format("%.2f", Float.parseFloat(maxOnload)/1000));
									request.put("avgOnload", avgOnload.equals("") ? "0" : ""+ String.format("%.2f", Float.parseFloat(avgOnload)/1000));
									request.put("maxTTDI",maxTTDI.equals("") ? "0"  : ""+ String.format("%.2f", Float.parseFloat(maxTTDI)/1000));
									request.put("avgTTDI",avgTTDI.equals("") ? "0"  : ""+ String.format("%.2f", Float.parseFloat(avgTTDI)/1000));
								}
							}

        // Rows are added in list order, which becomes the row order in every output format.
        sessionData.add(request);

    }// for loop

    //label name will be same as it is in table header
    String HEADER_ARRAY[] = {"sessionType", "sid", "startTime", "entryPage", "events", "duration", "clientIp", "location", "browser", "device", "pageCount", "store", "terminal", "loginId", "maxOnload", "avgOnload", "maxTTDI", "avgTTDI","orderTotal", "orderCount","contype"};

    // One relative width for each of the 21 header keys, in the same order; the header entries
    // double as the row keys put above.
    float headerwidth[] = {20f, 20f, 20f, 15f, 15f, 13f, 15f, 15f, 20f, 15f, 15f, 13f, 13f,15f,15f,15f,13f,13f,13f,15f,15f};
    // Handed to the exporters as strings, alongside the float widths.
    String columnWidth[]= {"100" , "200" , "150" , "111" , "150" , "111" , "150" , "111" , "111" , "123" , "111", "122", "111", "121","122","150","150"};
    String pdfTitle = "NVSessions";
    String fileName = "NVSessions";
    String queryType = "Sessions";


    /**
     * pass required parameter to complete export process, i.e 
     * exportdata: JSONArray (to Export)
     * filtercriteria: String       (Filter Criterial: *)
     * HEADER_ARRAY: String[]       (label name will be same as it is in table header)
     * headerwidth: float[]         (to set width of table header)
     * pdfTitle: String             (pdf file title name)
     * fileName: String             (file name)
     * actionType: String           ( "pdf", "html" or "xls")
     * queryType: String            (type of query)
     */
    
    NVSessionExportDTO e = new NVSessionExportDTO();
    e.setExportdata(sessionData);
    // The user's time zone id is appended to the filter text so the exported file shows which zone
    // the times are in.
    e.setFiltercriteria(filterCriteria + " Timezone : "+ sosUserTimeZone);
    e.setHEADER_ARRAY(HEADER_ARRAY);
    e.setTableWidhs(headerwidth);
    e.setColumnWidth(columnWidth);
    // A non-empty totalCount must be numeric or parseInt throws. An empty one falls back to the
    // uncapped list size.
    if(!totalCount.equals(""))
      e.setTatolcount(Integer.parseInt(totalCount));
    else
      e.setTatolcount(sessionRequests.size());
    
    e.setPdfTitle(pdfTitle);
    e.setFilename(fileName);
    e.setFilterFlag(" "+queryType);

    /**
     * call the suitable class (like NVExportPdf, NVExportHTML, ..) with 
     * NVSessionExportDTO object based on action type
     */
    if(actionType.equals("pdf")) {
      // The PDF and HTML writers read the DTO. The spreadsheet path ignores the DTO and builds its
      // own nested JSON from the same rows.
      NVExportPdf d = new NVExportPdf(response);
      d.getDownloadPdf(e);
    } else if(actionType.equals("xls")) {
    	// totalCount is passed through, so the spreadsheet shows it when it is given and otherwise
    	// counts the rows actually built, at most 1000.
    	JSONObject exportdata = getCollection(sessionData,(filterCriteria + " Timezone : "+ sosUserTimeZone), "Sessions", totalCount);
      getXLS("session.xls", exportdata);
    } else if(actionType.equals("html")) {
      NVExportHTML d = new NVExportHTML(response);
      d.getDownloadHTML(e);
    }
    
    // This is the response given to the constructor, now holding whatever the chosen writer
    // produced.
    return response;
  }
  
	/**
	 * Converts a JSONObject into an NVSessionsDTO, quoting bare "-" values first.
	 * Returns null if the conversion fails.
	 */
	private NVSessionsDTO jsonObjectToDTO(Object jsonObject) {

		JSONObject jsObject;
		
		try{
			// An argument that is not a JSONObject makes the cast throw, which also ends in null.
			jsObject = (JSONObject) jsonObject;

			// Jackson rejects a bare dash as a JSON value, so ':-,' is rewritten to ':"-",' before
			// binding. For example {"store":-,"sid":"5"} becomes {"store":"-","sid":"5"}. Only a
			// dash followed by a comma is rewritten.
			String replace = jsObject.toJSONString().replace(":-,", ":\"-\",");
			return objectMapper.readValue(replace, NVSessionsDTO.class);
		} 
		catch (Exception ex) {
			// Binding failures are not logged, and the caller receives null.
			return null;
		}
		
	}
  
  
  
  /**
   * Builds the detailed HTTP request report. It has no row cap and always uses the row count as
   * the total. Parse errors in a record's data propagate to the caller through throws Exception.
   */
  public HttpServletResponse getHttpRequestsReport(ArrayList<NVHttpRequestPageDTO> httpData, String filterCriteria, String actionType, String sosUserTimeZone) throws Exception {

    String sData = new Gson().toJson(httpData) ;
    
    /**
     * start export from here
     */
    int startIndex = 0;
    int length = httpData.size();

    JSONArray httpArray = new JSONArray();

    NVReportQuery nvReportQuery = new NVReportQuery();

    for (int i = startIndex; i < length; i++) {

      NVHttpRequestPageDTO requestPageDTO = httpData.get(i);

      JSONObject httpObject = new JSONObject();
      // Each record's data field is URL-decoded and then parsed as a JSON object, from which the
      // optional "url" and "query" keys are read.
      JSONObject requestData = (JSONObject) new JSONParser().parse(URLDecoder.decode(requestPageDTO.getData()));

      // keep only the path part of the url
      String urlPath = "";
      if(requestData.containsKey("url")) {
        String fullUrl = "" + requestData.get("url");
        if(!fullUrl.contains("http") && !fullUrl.contains("https")) {
          urlPath = "/" + NVExportReports.afterFirstSlash(fullUrl);
        } else {
          String[] urlParts = fullUrl.split("//");
          String hostAndPath = urlParts.length > 1 ? urlParts[1] : fullUrl;
          urlPath = "/" + NVExportReports.afterFirstSlash(hostAndPath);
        }
      }
      httpObject.put("url", "" + urlPath);
      

      httpObject.put("domainname", "" + requestPageDTO.getDomain());
      
      String parameter = "";
      if(requestData.containsKey("query"))
        parameter = (String) requestData.get("query");
      // A missing or empty query string is shown as "-".
      httpObject.put("parameter", parameter.equals("") ? "-" : parameter);
      httpObject.put("statuscode", "" + requestPageDTO.getStatuscode());
      httpObject.put("method", "" + requestPageDTO.getMethod());
      httpObject.put("bytestransferred", "" + requestPageDTO.getBytestransferred());
      httpObject.put("responsetime", "" + requestPageDTO.getHttpResponsetime());

      // Uses the same conversion as the session start times: server offset in, user zone out.
      String timeStamp = ExecutionDateTime.convertDateTimeStampToFormattedString(ExecutionDateTime.convertFormattedDateToMilliscond(requestPageDTO.getTimestamp(), "HH:mm:ss MM/dd/yy", ExecutionDateTime.getSystemTimeZoneUTCOffset()), "HH:mm:ss MM/dd/yy", TimeZone.getTimeZone(sosUserTimeZone));
      httpObject.put("timestamp", "" + timeStamp);

      httpObject.put("pageName", "" + requestPageDTO.getPageName());
      httpObject.put("connectionType", "" + requestPageDTO.getConnectionType());
      String locationName = nvReportQuery.getLocationUsingLocationId(Integer.parseInt(requestPageDTO.getLocation()));
      httpObject.put("location", "" + locationName);
      httpObject.put("correlationId", (requestPageDTO.getCorrelationId() == null) ? "" : "" + requestPageDTO.getCorrelationId());
      httpObject.put("device", "" + requestPageDTO.getDevicetype());
      String browserName = nvReportQuery.getBrowserName(Integer.parseInt(requestPageDTO.getBrowser()));
      httpObject.put("browser", "" + browserName);
      httpObject.put("os", "" + requestPageDTO.getOs());
      
    // A null or "-1" carrier id is shown as "other". Any other value must be numeric.
    httpObject.put("mobileCarrier", (requestPageDTO.getMobileCarrier() !=null && !requestPageDTO.getMobileCarrier().equals("-1")) ? "" + nvReportQuery.getMobileCarrierName(Integer.parseInt(requestPageDTO.getMobileCarrier())) : "other");
    // Store or terminal id -1 is shown as "-".
    httpObject.put("storeid",requestPageDTO.getStoreid() == -1 ? "-" : "" + requestPageDTO.getStoreid());
    httpObject.put("terminalId", requestPageDTO.getTerminalid() == -1 ? "-" : "" + requestPageDTO.getTerminalid());
    
    String sHTTP = new Gson().toJson(httpObject);
 
      httpArray.add(httpObject);

    }// for loop

    //label name will be same as it is in table header

    String HEADER_ARRAY[] = {"url","domainname","parameter", "statuscode", "method", "bytestransferred", "responsetime", "timestamp", "pageName", "connectionType", "location", "correlationId", "device", "browser", "os", "mobileCarrier", "storeid", "terminalId"};
    float headerwidth[] = {35f,20f,20f, 20f, 15f, 20f, 20f, 20f, 15f, 20f, 15f, 20f, 15f, 15f, 15f, 18f, 13f, 13f};
    String columnWidth[]={"100" , "200" ,"200" , "150" , "111" , "150" , "111" , "150" , "111" , "111" , "123" , "111", "122", "111", "111", "122", "111", "111"};
    String pdfTitle = " HttpData Report";
    String fileName = "HttpData";
    String queryType = "Http Request";

    /**
     * pass required parameter to complete export process, i.e 
     * exportdata: JSONArray (to Export)
     * filtercriteria: String       (Filter Criterial: *)
     * HEADER_ARRAY: String[]       (label name will be same as it is in table header)
     * headerwidth: float[]         (to set width of table header)
     * pdfTitle: String             (pdf file title name)
     * fileName: String             (file name)
     * actionType: String           ( "pdf", "html" or "xls")
     * queryType: String            (type of query)
     */
    
    NVSessionExportDTO e = new NVSessionExportDTO();
    e.setExportdata(httpArray);
    e.setFiltercriteria(filterCriteria + " Timezone : "+ sosUserTimeZone);
    e.setHEADER_ARRAY(HEADER_ARRAY);
    e.setTableWidhs(headerwidth);
    // No row is skipped, so this equals the input size.
    e.setTatolcount(httpArray.size());
    e.setPdfTitle(pdfTitle);
    e.setColumnWidth(columnWidth);
    e.setFilename(fileName);
    e.setFilterFlag(" "+queryType);

    /**
     * call the suitable class (like NVExportPdf, NVExportHTML, ..) with 
     * NVSessionExportDTO object based on action type
     */

    if(actionType.equals("pdf")) {
      NVExportPdf d = new NVExportPdf(response);
      d.getDownloadPdf(e);
    }else if(actionType.equals("html")) {
      NVExportHTML d = new NVExportHTML(response);
      d.getDownloadHTML(e);
    }else if(actionType.equals("xls")) {
    	
    	// An empty totalCount makes getCollection count the rows itself.
    	JSONObject exportdata = getCollection(httpArray,(filterCriteria + " Timezone : "+ sosUserTimeZone), "HttpData", "");
    	String excelData = new Gson().toJson(exportdata);
      getXLS("HttpData.xls", exportdata);
    }

    return response;
  }
  
  /**
   * Builds the aggregated HTTP report, with one row per resource holding status-class counts and
   * response time statistics. Like the detailed report, it has no row cap.
   */
  public HttpServletResponse getAggHttpRequestsReport(ArrayList<NVHttpRequestPageDTO> aggHttpData, String filterCriteria, String actionType, String sosUserTimeZone) throws Exception {
    
    String sData = new Gson().toJson(aggHttpData) ;
    
    /**
     * start export from here
     */
    int startIndex = 0;
    int length = aggHttpData.size();

    JSONArray aggHttpArray = new JSONArray();

    JSONParser parser = new JSONParser();
    NVReportQuery nvReportQuery = new NVReportQuery();

    for (int index = startIndex; index < length; index++) {

      NVHttpRequestPageDTO requestPageDTO = aggHttpData.get(index);

      JSONObject httpObject = new JSONObject();
      JSONObject aggHttpData1 = null;
     // The resource name must be non-null, since contains is called on it below.
     String name = requestPageDTO.getResourceName();
    
      String domainName;
      	  String urlName = "";
      	  httpObject.put("url", name);
	      domainName = "";
	      urlName = "";
      
      	 // split the resource name into domain and path
      	 if(!name.contains("http") && !name.contains("https"))
      	 {
      	  // For a relative name such as "cdn.site/js/app.js", the domain is the text before the
      	  // first "/" ("cdn.site"). The path comes from afterFirstSlash with a leading "/".
      	  urlName = name;
      	  urlName = "/"+NVExportReports.afterFirstSlash(name);
	      domainName = (name.split("/", 2))[0];
	      }else {
	    	String[] urlParts = name.split("//");
	    	String url = urlParts.length > 1 ? urlParts[1] : name;
	        urlName = "/"+NVExportReports.afterFirstSlash(url);
	        domainName = (url.split("/", 2))[0];
	    	  
	      }
      
	      // This replaces the raw name put under "url" above.
	      httpObject.put("url", urlName);
	      httpObject.put("domainname", domainName);
	      httpObject.put("method", "" + requestPageDTO.getMethod());
	      httpObject.put("count", "" + requestPageDTO.getTotalCount());
	      httpObject.put("2xxCount", "" + requestPageDTO.getCount2xx());
	      httpObject.put("4xxCount", "" + requestPageDTO.getCount4xx());
	      httpObject.put("5xxCount", "" + requestPageDTO.getCount5xx());
		
      httpObject.put("avgResponseTime", "" + requestPageDTO.getHttpResponsetime());
      httpObject.put("maxResponseTime", "" + requestPageDTO.getMaxresponse());
      httpObject.put("minResponseTime", "" + requestPageDTO.getMinresponse());

      // Failures are counted as total minus 2xx, so 50 requests with 42 in 2xx give "8". Any 3xx
      // responses fall into this figure too, so it can exceed the 4xx and 5xx counts added
      // together.
      httpObject.put("failureCode", "" + (requestPageDTO.getTotalCount() - requestPageDTO.getCount2xx()));
      String httpObj = new Gson().toJson(httpObject);
      aggHttpArray.add(httpObject);

    }// for loop
    
    //label name will be same as it is in table header
    String HEADER_ARRAY[] = {"url", "domainname", "method","count","2xxCount", "4xxCount","5xxCount", "avgResponseTime", "maxResponseTime", "minResponseTime", "failureCode"};
    // One width for each of the 11 headers, in order; the url column gets the widest value in both
    // width arrays.
    float headerwidth[] = {35f,20f,20f, 15f,15f, 13f,15f, 15f, 20f, 15f, 13f};
    String columnWidth[]={"400" , "200" ,"150" , "111" , "150" , "111" , "150" , "111" , "111" , "123" , "111"};
    String pdfTitle = "AggHttpData Report";
    String fileName = "AggHttpData";
    String queryType = "Agg Http Request";

    /**
     * pass required parameter to complete export process, i.e 
     * exportdata: JSONArray (to Export)
     * filtercriteria: String       (Filter Criterial: *)
     * HEADER_ARRAY: String[]       (label name will be same as it is in table header)
     * headerwidth: float[]         (to set width of table header)
     * pdfTitle: String             (pdf file title name)
     * fileName: String             (file name)
     * actionType: String           ( "pdf", "html" or "xls")
     * queryType: String            (type of query)
     */
    
    NVSessionExportDTO e = new NVSessionExportDTO();
    e.setExportdata(aggHttpArray);
    e.setFiltercriteria(filterCriteria + " Timezone : "+ sosUserTimeZone);
    e.setHEADER_ARRAY(HEADER_ARRAY);
    e.setTableWidhs(headerwidth);
    e.setTatolcount(aggHttpArray.size());
    e.setPdfTitle(pdfTitle);
    e.setColumnWidth(columnWidth);
    e.setFilename(fileName);
    e.setFilterFlag(" "+queryType);

    /**
     * call the suitable class (like NVExportPdf, NVExportHTML, ..) with 
     * NVSessionExportDTO object based on action type
     */
    if(actionType.equals("pdf")) {
      NVExportPdf d = new NVExportPdf(response);
      d.getDownloadPdf(e);
    }else if(actionType.equals("html")) {
      NVExportHTML d = new NVExportHTML(response);
      d.getDownloadHTML(e);
    }else if(actionType.equals("xls")) {
    	
    	JSONObject exportdata = getCollection(aggHttpArray,(filterCriteria + " Timezone : "+ sosUserTimeZone), "AggHttpData", "");
    	String excelData = new Gson().toJson(exportdata);
      getXLS("HttpAggData.xls", exportdata);
    }

    return response;
  }

  /**
   * Builds the JavaScript error report from the public fields of NVJSErrorRestDTO. It has no row
   * cap, and the total is the row count.
   */
  public HttpServletResponse getJSErrorReport(ArrayList<NVJSErrorRestDTO> jSDataList, String filterCriteria ,String actionType, String sosUserTimeZone)
  {
   /**
     * start export from here
     */
    int startIndex = 0;
    int length = jSDataList.size();

    JSONArray jsArray = new JSONArray();

    NVReportQuery nvReportQuery = new NVReportQuery();

    for (int index = startIndex; index < length; index++) {

      NVJSErrorRestDTO errordto = jSDataList.get(index);

      JSONObject jsObject = new JSONObject();

      // Timestamps follow the same server-offset-to-user-zone conversion as the other detailed
      // reports.
      String timeStamp = ExecutionDateTime.convertDateTimeStampToFormattedString(ExecutionDateTime.convertFormattedDateToMilliscond(errordto.timestamp, "HH:mm:ss MM/dd/yy", ExecutionDateTime.getSystemTimeZoneUTCOffset()), "HH:mm:ss MM/dd/yy", TimeZone.getTimeZone(sosUserTimeZone));
      jsObject.put("timestamp", "" + timeStamp);
      jsObject.put("errormsg", errordto.errormessage);
      jsObject.put("filename", errordto.filename);
      jsObject.put("line", "" + errordto.line);
      jsObject.put("column", "" + errordto.col);
      jsObject.put("device", errordto.deviceType);
      jsObject.put("pageName", errordto.page);
      // locationid and browserid must be numeric strings. A parse failure is not caught here and
      // ends the export.
      String locationName = nvReportQuery.getLocationUsingLocationId(Integer.parseInt(errordto.locationid));
      jsObject.put("location", locationName);
      String browserName = nvReportQuery.getBrowserName(Integer.parseInt(errordto.browserid));
      jsObject.put("browser", browserName);
      // storeId and terminalId are compared as strings, so they must be non-null; "-1" means none
      // and is shown as "-".
      jsObject.put("storeid",errordto.storeId.equals("-1") ? "-" : errordto.storeId);
      jsObject.put("terminalId", errordto.terminalId.equals("-1") ? "-" : errordto.terminalId);
      jsObject.put("platform", errordto.platform);
      jsObject.put("sid", "" + errordto.sid);
      jsArray.add(jsObject);

    }// for loop

    //label name will be same as it is in table header
    String HEADER_ARRAY[] = {"sid", "timestamp", "errormsg", "filename", "line", "column", "device", "pageName", "location", "browser", "storeid", "terminalId", "platform"};
    float headerwidth[] = {20f, 20f, 25f, 25f, 15f, 13f, 15f, 15f, 20f, 15f, 13f, 13f, 13f};
    String columnWidth[]= {"250" , "200" , "150" , "111" , "150" , "111" , "150" , "111" , "111" , "123" , "111", "111", "222"};
    String pdfTitle = "JSError Report";
    String fileName = "JSError";
    String queryType = "JSError";
    
    /**
     * pass required parameter to complete export process, i.e 
     * exportdata: JSONArray (to Export)
     * filtercriteria: String       (Filter Criterial: *)
     * HEADER_ARRAY: String[]       (label name will be same as it is in table header)
     * headerwidth: float[]         (to set width of table header)
     * pdfTitle: String             (pdf file title name)
     * fileName: String             (file name)
     * actionType: String           ( "pdf", "html" or "xls")
     * queryType: String            (type of query)
     */
    
    NVSessionExportDTO e = new NVSessionExportDTO();
    e.setExportdata(jsArray);
    e.setFiltercriteria(filterCriteria + " Timezone : "+ sosUserTimeZone);
    e.setHEADER_ARRAY(HEADER_ARRAY);
    e.setTableWidhs(headerwidth);
    e.setTatolcount(jsArray.size());
    e.setPdfTitle(pdfTitle);   
    e.setFilename(fileName);
    e.setColumnWidth(columnWidth);
    e.setFilterFlag(" "+queryType);

    /**
     * call the suitable class (like NVExportPdf, NVExportHTML, ..) with 
     * NVSessionExportDTO object based on action type
     */
    if(actionType.equals("pdf")) {
      NVExportPdf d = new NVExportPdf(response);
      d.getDownloadPdf(e);
    }else if(actionType.equals("xls")) {
    	// totalCount is "", so the spreadsheet total is the row count.
    	JSONObject exportdata = getCollection(jsArray,(filterCriteria + " Timezone : "+ sosUserTimeZone), "JSErrors", "");
      getXLS("JSErrors.xls", exportdata);
    }else if(actionType.equals("html")) {
      NVExportHTML d = new NVExportHTML(response);
      d.getDownloadHTML(e);
    }

    return response;
  }
	
	/**
	 * Builds the aggregated JavaScript error report. Its browser, platform and version fields may
	 * hold the literal "All" for rows aggregated across those dimensions.
	 */
	public HttpServletResponse getAggJSError(ArrayList<NVJSErrorRestDTO> AggjSError, String filterCriteria ,String actionType,
                                String sosUserTimeZone)
  {
   /**
     * start export from here
     */
    int startIndex = 0;
    int length = AggjSError.size();

    JSONArray jSErrorArray = new JSONArray();

    NVReportQuery nvReportQuery = new NVReportQuery();

    for (int index = startIndex; index < length; index++) {

      NVJSErrorRestDTO errordto = AggjSError.get(index);

      JSONObject jSErrorObject = new JSONObject();
      
			jSErrorObject.put("pageName", errordto.page);
			jSErrorObject.put("errormsg", errordto.errormessage);
			jSErrorObject.put("filename", errordto.filename);
			jSErrorObject.put("line", "" + errordto.line);	
			// -1 marks an unknown column and is shown as "-". The line number is printed as it is.
			jSErrorObject.put("column", errordto.col == -1 ? "-" :  ""+errordto.col);
			jSErrorObject.put("count", "" + errordto.count);
      // A browser id of "All" is copied straight through. Otherwise a null or empty id gives "-",
      // and a mobile app version other than "All" is appended, so a resolved name with version
      // "5.1" becomes "name(5.1)".
      if (!"All".equals(errordto.browserid)) {
      String browserName = "-";
      if (errordto.browserid != null && !errordto.browserid.equals(""))
          browserName = nvReportQuery.getBrowserName(Integer.parseInt(errordto.browserid));

      System.out.println("jserror==" + browserName);
      if ((errordto.mobileappversion != null && !errordto.mobileappversion.equals("")) && !errordto.mobileappversion.equals("All"))
      {
          browserName += "(" + errordto.mobileappversion + ")";
      }
      jSErrorObject.put("browser", "" + browserName);
  } else {
      jSErrorObject.put("browser", "All");
  }

  // The platform follows the browser rules: "All" is copied, a null or empty id gives "-", and a
  // mobile OS version other than "All" is appended in parentheses.
  if (!"All".equals(errordto.platform)) {
      String oSName = "-";

      if (errordto.platform != null && !errordto.platform.equals(""))
          oSName = "" + nvReportQuery.getOSName(Integer.parseInt(errordto.platform));

      if (errordto.mobileosversion != null && !errordto.mobileosversion.equals("") && !errordto.mobileosversion.equals("All")) {
          oSName += "(" + errordto.mobileosversion + ")";
      }
      jSErrorObject.put("OS", "" + oSName);
  } else {
      jSErrorObject.put("OS", "All");
  }
      
      
      jSErrorArray.add(jSErrorObject);
      
      
    }// for loop
    
      

    //label name will be same as it is in table header
    String HEADER_ARRAY[] = {"pageName", "browser", "OS","errormsg", "filename", "line", "column", "count"};
    float headerwidth[] = {20f, 15f, 15f, 20f, 20f, 15f, 15f, 15f};
    String columnWidth[]= {"250" , "200" , "150" , "111" , "150" , "111" , "150" , "111" };
    String pdfTitle = "AggJSError Report";
    String fileName = "AggJSError";
    String queryType = "Agg JSError";
    
    /**
     * pass required parameter to complete export process, i.e 
     * exportdata: JSONArray (to Export)
     * filtercriteria: String       (Filter Criterial: *)
     * HEADER_ARRAY: String[]       (label name will be same as it is in table header)
     * headerwidth: float[]         (to set width of table header)
     * pdfTitle: String             (pdf file title name)
     * fileName: String             (file name)
     * actionType: String           ( "pdf", "html" or "xls")
     * queryType: String            (type of query)
     */
    
    NVSessionExportDTO e = new NVSessionExportDTO();
    e.setExportdata(jSErrorArray);
    e.setFiltercriteria(filterCriteria + " Timezone : "+ sosUserTimeZone);
    e.setHEADER_ARRAY(HEADER_ARRAY);
    e.setTableWidhs(headerwidth);
    e.setTatolcount(jSErrorArray.size());
    e.setPdfTitle(pdfTitle);   
    e.setFilename(fileName);
    e.setColumnWidth(columnWidth);
    e.setFilterFlag(" "+queryType);

    /**
     * call the suitable class (like NVExportPdf, NVExportHTML, ..) with 
     * NVSessionExportDTO object based on action type
     */
    if(actionType.equals("pdf")) {
      NVExportPdf d = new NVExportPdf(response);
      d.getDownloadPdf(e);
    }else if(actionType.equals("xls")) {
      // Uses the same collection wrapper as the other reports, built inline, with the row count as
      // the total.
      getXLS("AggJSError.xls", getCollection(jSErrorArray,(filterCriteria + " Timezone : "+ sosUserTimeZone), "AggJSErrors", ""));
    }else if(actionType.equals("html")) {
      NVExportHTML d = new NVExportHTML(response);
      d.getDownloadHTML(e);
    }

    return response;

  }
	

  /**
   * Converts a byte-count string to KB or MB with three decimals. Null, "", "0" and "-1" give "-",
   * while non-numeric text or values outside int range throw NumberFormatException. Example:
   * "1536" gives "1.500 KB"; "2097152" is 2048 KB, which exceeds 1024, so it gives "2.000 MB".
   */
  public  String getShowbytesIn(String bytes) {
   
    String result = "";
    if((bytes != null) && !bytes.equals("") && !bytes.equals("0") && !bytes.equals("-1")){

      // The int is widened to double so that the divisions below keep their fraction.
      double byteValue = Integer.parseInt(bytes);
      if((byteValue/1024) > 1024)
        result = String.format("%.3f", (byteValue/(1024*1024))) + " MB";
      else
        result = String.format("%.3f",(byteValue/1024)) + " KB";

    }else
      result = "-";

    return result;
  }

  /**
   * Formats a kilobits-per-second string for display. Above 1024 it becomes Mbps with three
   * decimals, so "2048" gives "2.000 Mbps". Otherwise the raw double is printed, so "512" gives
   * "512.0 Kbps". Null, "", "0" and "-1" give "-".
   */
  public  String getShowBandWidth(String kbps)
  {
    String result = "";


    if((kbps != null) && !kbps.equals("") && !kbps.equals("0") && !kbps.equals("-1")){

      double kbpsValue = Integer.parseInt(kbps);

      if((kbpsValue) > 1024)
        result = String.format("%.3f",(kbpsValue/(1024))) + " Mbps";
      else
        result = kbpsValue + " Kbps";

    }else
      result = "-";

   return result;
  }

  /**
   * Writes the spreadsheet by loading the template builder by class name and calling exportReport
   * through reflection, so this class has no compile-time dependency on it. The builder is
   * constructed with ("collection", fileName, "") and receives the serialized collection, the
   * shared response and the file name. Any failure, including a missing class, is logged and not
   * rethrown, so the report method still returns the response.
   */
  void getXLS(String fileName, JSONObject exportdata) {

    try {
      Class<?> NVTemplateReportBuilderclass = Class.forName("com.dorrerio.template.jxls.NVTemplateReportBuilder");

      Object nvTemplateReportBuilderObj = NVTemplateReportBuilderclass.getDeclaredConstructor(String.class, String.class, String.class).newInstance("collection", fileName, "");

      Method aMethod = NVTemplateReportBuilderclass.getMethod("exportReport",String.class, HttpServletResponse.class, String.class);

      aMethod.invoke(nvTemplateReportBuilderObj, exportdata.toJSONString(), response, fileName);

    }catch(Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
  }

  /**
   * Wraps the rows in the shape the template builder reads:
   * {"collection":[{"data":rows,"filterCriteria":[{"filter":...}],"count":[{"count":...}]}]},
   * where each inner list holds one object. totalCount must be non-null; an empty string means use
   * the row count.
   */
  JSONObject getCollection(JSONArray jsonArray, String filterCriteria, String WindowTitle, String totalCount) {

    JSONObject dataInnerObj = new JSONObject();
    dataInnerObj.put("data", jsonArray);

    JSONObject filterObject = new JSONObject();
    // A null filter yields "Filter Criteria : " with nothing after it.
    if(filterCriteria == null)
      filterCriteria = "";
    filterObject.put("filter", "Filter Criteria : " + filterCriteria);
    JSONArray filterArray = new JSONArray();
    filterArray.add(filterObject);
    dataInnerObj.put("filterCriteria", filterArray);

    JSONObject count = new JSONObject();

    // Example: title "JSErrors" with 12 rows and an empty totalCount gives "Total JSErrors : 12".
    if(!totalCount.equals(""))
      count.put("count", "Total " + WindowTitle + " : " + totalCount);
    else
      count.put("count", "Total " + WindowTitle + " : " + jsonArray.size());
    JSONArray countArray = new JSONArray();
    countArray.add(count);

    dataInnerObj.put("count", countArray);

    JSONObject collection = new JSONObject();
    JSONArray collectionArray = new JSONArray();
    collectionArray.add(dataInnerObj);
    collection.put("collection", collectionArray);

    return collection;
  }

  // format duration in seconds as HH:mm:ss
  String getFormattedDuration(int seconds) {

    // Integer division already truncates. For 3725 seconds it gives 1 hour and a remainder of 125,
    // which is 2 minutes and 5 seconds.
    int hours = (int) Math.floor(seconds / 3600);
    int remainder = seconds % 3600;
    int minutes = (int) Math.floor(remainder / 60);
    int remainingSecs = remainder % 60;

    // Each part below 10 gets a leading zero, giving "01:02:05" for the example above. Hours of
    // 100 or more are printed unpadded with three digits.
    return (( hours < 10 ? "0" + hours : hours) + ":" + (minutes < 10 ? "0" + minutes : minutes) + ":" + (remainingSecs < 10  ? "0" + remainingSecs : remainingSecs));
  }
}
