/*
 * Fetches page and revenue analytics from a remote business-analytics REST service and returns
 * them as a JSON array. The caller's filterCriteria JSON is unpacked into strings, and default
 * values fill in pages and granularity. filterType then picks one of five endpoints, whose query
 * carries the same filter re-encoded as URL-escaped JSON. The first line of the HTTP response is
 * parsed, and its data field, or its error text, becomes the result. A failure while parsing the
 * input or calling the service yields an empty array.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVRevenuedatastat
{

	private static final String className = "NVRevenuedatastat";
	  /**
	   * filterType selects both the endpoint and the shape of the result. nvBaseURL must end with
	   * a separator, since the path text starting with netvision is appended to it directly.
	   * productKey and accessToken go into the query after the encoded filter.
	   */
	  public JSONArray getnvrevenuedatastat(String filterType, String filterCriteria, String nvBaseURL, String productKey, String accessToken)
	    {
	        String nvUrl = "", resourceUrl = "", jsonString = "", pages = "", metricType = "", channels = "", granularity = "", startTime = "", endTime = "", last = "";
	         String reportName = "";
	        JSONParser jsonParser = new JSONParser();
	        JSONArray responseData = new JSONArray();
	        JSONObject jsonObject = new JSONObject();
	        // Unparseable filterCriteria, or text that is not a JSON object, ends the call here
	        // with an empty array rather than an exception.
	        try {
	            jsonObject = (JSONObject) jsonParser.parse(filterCriteria);
	        } catch (Exception ex) {
	            Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
	            responseData = new JSONArray();
	            return responseData;
	        }
	        if (Log.getDebugLevel() > 4) Log.debugLog(className, "getnvrevenuedatastat", "", "", "jsonObject filters  => " + jsonObject);
	        String rollingWindow = "0";
	        // The key is lowercase here, and toString is used, so a JSON number such as 7 is
	        // accepted and sent as "7". Without the key, "0" is sent. Only the pageRevenueList and
	        // annualRevenue requests carry it.
	        if(jsonObject.get("rollingwindow") != null){
	        	rollingWindow = jsonObject.get("rollingwindow").toString(); //To enter rolling window value
	        }
	        // These casts need string values: a JSON number in one of these fields throws
	        // ClassCastException outside any try, and it reaches the caller. A missing key leaves
	        // null, which the string concatenation below sends as the quoted text null.
	        channels = (String)jsonObject.get("channels");
	        granularity = (String)jsonObject.get("granularity");
	        metricType  = (String)jsonObject.get("metricType");
	        // filterCriteria must hold a timeFilter object, from which last, startTime and endTime
	        // are read as strings.
	        JSONObject timeFilter = (JSONObject)jsonObject.get("timeFilter");
	        last = (String)timeFilter.get("last");
	        startTime = (String)timeFilter.get("startTime");
	        endTime = (String)timeFilter.get("endTime");
	        pages = (String)jsonObject.get("pages");  //default when pages is not set
	        if(pages == null) pages = "-2";
	        if(granularity == null) granularity = "0.1";  //0.1 is the default value for granularity
	        Long div, testDurationInLong = 0L, renderingToDisplay = 0L, threshold = System.currentTimeMillis();
	        String intervalTime = "";
	        JSONArray filteredURLs = new JSONArray();

	        String reportPath = "";
	        try {

	            // filterType is trimmed before each comparison, so surrounding spaces do not
	            // change the branch. A null filterType throws here inside the try and yields an
	            // empty array.
	            if (filterType.trim().equals("pagePerformanceFilter")) {
                // Each value is wrapped in quotes and passed through URLEncoder, so every field
                // arrives as a JSON string; for example, pages -2 becomes %22-2%22. URLEncoder
                // turns spaces into + and a literal plus into %2B, so replacing + with %20 on the
                // two times only changes their spaces. bucket is fixed at 3600 and pageName at a.
                nvUrl = nvBaseURL + "netvision/rest/webapi/businessAnalytics/baByPagePerformance?filterCriteria="
		                + "{%22timeFilter%22:{%22last%22:" + URLEncoder.encode("\"" + last + "\"") + ",%22startTime%22:" + URLEncoder.encode("\"" + startTime + "\"").replace("+", "%20") + ",%22endTime%22:" + URLEncoder.encode("\"" + endTime + "\"").replace("+", "%20") + "},"
		                + "%22bucket%22:3600,%22pages%22:" + URLEncoder.encode("\"" + pages + "\"") + ","
		                + "%22pageName%22:%22a%22,%22metricType%22:" + URLEncoder.encode("\"" + metricType + "\"") + ","
		                + "%22channels%22:" + URLEncoder.encode("\"" + channels + "\"") + ","
		                + "%22granularity%22:" + URLEncoder.encode("\"" + granularity + "\"") + "}"
		                + "&access_token=ACCESS_TOKEN_PLACEHOLDER";
	            }
	            else if(filterType.trim().equals("pageDetailImprovement")){
	            	// Sends the same filter as the first branch, also without rollingWindow, to
	            	// baByPageImprovement.
	            	nvUrl =
	                        nvBaseURL + "netvision/rest/webapi/businessAnalytics/baByPageImprovement?filterCriteria="
			                + "{%22timeFilter%22:{%22last%22:" + URLEncoder.encode("\"" + last + "\"") + ",%22startTime%22:" + URLEncoder.encode("\"" + startTime + "\"").replace("+", "%20") + ",%22endTime%22:" + URLEncoder.encode("\"" + endTime + "\"").replace("+", "%20") + "},"
			                + "%22bucket%22:3600,%22pages%22:" + URLEncoder.encode("\"" + pages + "\"") + ","
			                + "%22pageName%22:%22a%22,%22metricType%22:" + URLEncoder.encode("\"" + metricType + "\"") + ","
			                + "%22channels%22:" + URLEncoder.encode("\"" + channels + "\"") + ","
			                + "%22granularity%22:" + URLEncoder.encode("\"" + granularity + "\"") + "}"
		                + "&access_token=ACCESS_TOKEN_PLACEHOLDER";

	            }
	            else if (filterType.trim().equals("pageRevenueList")) {
		                    	
	            	// includes the rolling window value
	                nvUrl =
	                        nvBaseURL + "netvision/rest/webapi/businessAnalytics/baByPage?filterCriteria="
			                + "{%22timeFilter%22:{%22last%22:" + URLEncoder.encode("\"" + last + "\"") + ",%22startTime%22:" + URLEncoder.encode("\"" + startTime + "\"").replace("+", "%20") + ",%22endTime%22:" + URLEncoder.encode("\"" + endTime + "\"").replace("+", "%20") + "},"
			                + "%22bucket%22:3600,%22pages%22:" + URLEncoder.encode("\"" + pages + "\"") + ","
			                + "%22pageName%22:%22a%22,%22metricType%22:" + URLEncoder.encode("\"" + metricType + "\"") + ","
			                + "%22channels%22:" + URLEncoder.encode("\"" + channels + "\"") + ","
			                + "%22granularity%22:" + URLEncoder.encode("\"" + granularity + "\"") + ","
			                + "%22rollingWindow%22:" + URLEncoder.encode("\"" + rollingWindow + "\"") +  "}"
			                + "&access_token=ACCESS_TOKEN_PLACEHOLDER";
	            } else if (filterType.trim().equals("annualRevenue")) {
            	// includes the rolling window value
                nvUrl =
                        nvBaseURL + "netvision/rest/webapi/businessAnalytics/baAnnualRevenue?filterCriteria="
		                + "{%22timeFilter%22:{%22last%22:" + URLEncoder.encode("\"" + last + "\"") + ",%22startTime%22:" + URLEncoder.encode("\"" + startTime + "\"").replace("+", "%20") + ",%22endTime%22:" + URLEncoder.encode("\"" + endTime + "\"").replace("+", "%20") + "},"
		                + "%22bucket%22:3600,%22pages%22:" + URLEncoder.encode("\"" + pages + "\"") + ","
		                + "%22pageName%22:%22a%22,%22metricType%22:" + URLEncoder.encode("\"" + metricType + "\"") + ","
		                + "%22channels%22:" + URLEncoder.encode("\"" + channels + "\"") + ","
		                + "%22granularity%22:" + URLEncoder.encode("\"" + granularity + "\"") + ","
		                + "%22rollingWindow%22:" + URLEncoder.encode("\"" + rollingWindow + "\"") +  "}"
		                + "&access_token=ACCESS_TOKEN_PLACEHOLDER";
                } else {
                	
                	// Covers any filterType other than the four named ones, sending the first
                	// branch's filter to baByPageOptimization.
                	nvUrl =
	                        nvBaseURL + "netvision/rest/webapi/businessAnalytics/baByPageOptimization?filterCriteria="
			                + "{%22timeFilter%22:{%22last%22:" + URLEncoder.encode("\"" + last + "\"") + ",%22startTime%22:" + URLEncoder.encode("\"" + startTime + "\"").replace("+", "%20") + ",%22endTime%22:" + URLEncoder.encode("\"" + endTime + "\"").replace("+", "%20") + "},"
			                + "%22bucket%22:3600,%22pages%22:" + URLEncoder.encode("\"" + pages + "\"") + ","
			                + "%22pageName%22:%22a%22,%22metricType%22:" + URLEncoder.encode("\"" + metricType + "\"") + ","
			                + "%22channels%22:" + URLEncoder.encode("\"" + channels + "\"") + ","
			                + "%22granularity%22:" + URLEncoder.encode("\"" + granularity + "\"") + "}"
		                + "&access_token=ACCESS_TOKEN_PLACEHOLDER";
	            }
	            // productKey is appended after the access token, outside the encoded filter; the
	            // caller's own access token is handed on in place of the placeholder.
	            resourceUrl = nvUrl.replace("ACCESS_TOKEN_PLACEHOLDER", accessToken) + "&productKey="+productKey;
	            //added for removing spaces if present between comma separated string
	            resourceUrl = resourceUrl.replaceAll(" ", "%20");
	            Log.debugLog(className, "getnvrevenuedatastat", "", "", "resourceUrl => " + resourceUrl);
	            JSONObject jsbhpagedata = new JSONObject();
	            // The loop breaks after the first readLine, so only the first line of the body is
	            // kept and the service's JSON must fit on one line. An empty body leaves
	            // jsonString null.
	            URLConnection servercon = NVUtils.getURLConnection(resourceUrl);
	            BufferedReader in = new BufferedReader(new InputStreamReader(servercon.getInputStream()));
	            while ((jsonString = in.readLine()) != null) {
	                break;
	            }
	            in.close();
	            if (Log.getDebugLevel() > 4) Log.debugLog(className, "getnvrevenuedatastat", "", "", "inputLine => " + jsonString);
	            // The reply must be a JSON object. Its data field is turned back into text and
	            // parsed again below to produce the result value.
	            jsbhpagedata = (JSONObject) jsonParser.parse(jsonString);
	            System.out.println("jspagedata : " + jsbhpagedata);
	             if (Log.getDebugLevel() > 4) Log.debugLog(className, "getnvrevenuedatastat", "", "", "jspagedata => " + jsbhpagedata);
	            if (filterType.trim().equals("pagePerformanceFilter")) {
	                // For pagePerformanceFilter, data must itself be a JSON array; it is returned
	                // as is, with no error check.
	                responseData = (JSONArray) jsonParser.parse(jsbhpagedata.get("data").toString());
	            }
	            else if(filterType.trim().equals("pageRevenueList")){
            	    // data becomes the single element of the result. An error other than "NA"
            	    // replaces the result with a one-element array holding only the error text, so
            	    // error "NA" with data [x] gives [[x]]. A reply without an error key throws at
            	    // toString and ends in the catch with an empty array.
            	    responseData.add(jsonParser.parse(jsbhpagedata.get("data").toString()));
            	    String error = jsbhpagedata.get("error").toString();
            	    if(error != null && !error.equals("NA")){
            	      responseData = new JSONArray();
            	    responseData.add(error);
            	    }
                }
	            else {
            	    // Same handling as pageRevenueList, used for pageDetailImprovement,
            	    // annualRevenue and every unrecognised filterType.
            	    responseData.add(jsonParser.parse(jsbhpagedata.get("data").toString()));
            	    String error = jsbhpagedata.get("error").toString();
            	    if(error != null && !error.equals("NA")){
            	      responseData = new JSONArray();
            	      responseData.add(error);
            	    }
                } 

	        } catch (Exception e) {
            // Failures in building the request, connecting, reading or parsing the reply, or
            // casting its fields land here and return an empty array, the same value a caller gets
            // when there is no data.
            Log.debugLog(className, "getnvrevenuedatastat", "", "", "in catch  => " + e);
             Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            responseData = new JSONArray();
            return responseData;
	        }


	        return responseData;

	    }


}
