/*
 * Resolves a drill-down target through two HTTP GETs. The first sends the dashboard context as
 * query parameters to a web API endpoint and reads back a report name. The second fetches that
 * report file and returns its whole body as the redirect URL. If any step throws, the fixed
 * default sessions URL is returned instead.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.net.URLEncoder;

public class NVIntegrationProduct {

	/**
	 * Only vectorName, hierarchicalName, selVG, accessToken and vectorMetaData are URL-encoded;
	 * the other values are appended raw, and every space in the final URL then becomes %20.
	 * baseUrl needs a trailing slash, since the endpoint path is appended with no separator.
	 */
	public String getintegrationredirectionURL(String baseUrl,long strAbsStartTime,long strAbsEndTime,String onlineMode,String sesLoginName,String vectorName,int groupId,String grpName,String hierarchicalName,String selVG,String category,int graphId,int testRun,String specifedFlag, String vectorMetaData, String productKey,String timezoneflag, String accessToken) {
        // Kept as the result when any step below throws.
        String redirectedURL = "/home/netvision/sessions?filterCriteria={\"limit\":\"18\",\"timeFilter\":{\"last\":\"\",\"startTime\":\"10/24/21 16:20:50\",\"endTime\":\"10/24/21 20:20:50\"}}";
		String url = "";
		try
		{
			url = baseUrl + "netvision/rest/webapi/nvgetDashBoardDrillDownToNV?strAbsStartTime="+strAbsStartTime+"&strAbsEndTime="+strAbsEndTime+"&onlineMode="+onlineMode+"&sesLoginName="+sesLoginName+"&vectorName="+URLEncoder.encode(vectorName)+"&groupId="+groupId+"&graphName="+grpName+"&hierarchicalName="+URLEncoder.encode(hierarchicalName)+"&hierarchicalComponent="+URLEncoder.encode(selVG)+"&groupName="+category+"&graphId="+graphId+"&testRun="+testRun+"&specifedFlag="+specifedFlag+"&access_token="+URLEncoder.encode(accessToken)+"&vectorMetaData="+URLEncoder.encode(vectorMetaData)+"";

			url += "&productKey="+productKey;
			url += "&timezoneflag="+timezoneflag;

			url = url.replaceAll(" ", "%20");

			// keep the access token out of the log
			Log.debugLog("NVIntegrationProduct","getintegrationredirectionURL","","","redirectUrl : "+url.replaceAll("access_token=[^&]*", "access_token=****"));
			URLConnection connection = NVUtils.getURLConnection(url);

			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			// Only the first line of the reply is used as the report name.
			String reportName = in.readLine();
			in.close();

            // Spaces in the report name become %20; no other characters are encoded.
            url = baseUrl+"netvision/reports/"+reportName;
			url = url.replaceAll(" ", "%20");
			connection = NVUtils.getURLConnection(url);

			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			StringBuilder responseStrBuilder = new StringBuilder();      
			String inputStr;
			  // Lines are joined without separators, so a multi-line body comes back as one
			  // string.
			  while ((inputStr = in.readLine()) != null){
			    responseStrBuilder.append(inputStr); }

			redirectedURL  = responseStrBuilder.toString();
			Log.debugLog("NVIntegrationProduct", "getintegrationredirectionURL", "", "", "redirectedURL : " +redirectedURL);
			in.close();
                        
		}
		catch(Exception e)
		{
			Log.debugLog("NVIntegrationProduct", "getintegrationredirectionURL", "", "", "in catch  => " +e);
			Log.stackTraceLog("NVIntegrationProduct", "getintegrationredirectionURL", "", "", "Exception - ", e);
		}
		return redirectedURL;
	}
}
