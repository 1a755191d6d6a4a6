/*
 * Serves custom-report requests, with the request string choosing the path. Write and rewrite
 * requests store a report definition from the metric JSON. Delete requests remove one or more
 * reports and, in a cluster, repeat the delete on the other nodes. Any other request runs a query:
 * times are first turned into epoch milliseconds when timeType is 0. Then either the dimension
 * JSON runs as one query through NVCustomQueryBuilder, or a template's report definitions are read
 * from disk and run together. Every report file goes through resolveUnder so it stays under its
 * base directory, and failures are printed rather than thrown.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVCluster;
import com.dorrerio.nv.db.NVCustomQueryBuilder;
import com.dorrerio.nv.db.NVCustomReportData;
import com.dorrerio.nv.dto.NVClusterSlaveInfo;
import com.dorrerio.nv.specialreport.NVSpecialReportHandler;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.resources.bean.ResourceFilterBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NVCustomQueryHandler {

	/**
	 * Returns the String "success" or "failure" for write, rewrite and delete requests, and a
	 * JSONObject for queries, so callers must check the type. Null bean fields get defaults (empty
	 * string, false, 0, and -2 for the channel id). A non-numeric bucketMode, channelid or
	 * timeType makes Integer.parseInt throw out of this method, since these lines sit outside any
	 * try.
	 */
	public Object performTask(ResourceFilterBean inputBean, String dimensionJson, String metricJson,HttpServletRequest httpServletRequest) {
		
		String reportName = inputBean.getReportName() == null ? "" : inputBean.getReportName();
		String username = inputBean.getUsername() == null ? "" : inputBean.getUsername();
		String requestString = inputBean.getRequestString() == null ? "" :inputBean.getRequestString();
		String sTime = inputBean.getStartTime() == null ? "" : inputBean.getStartTime();
		String eTime = inputBean.getEndTime() == null ? "" : inputBean.getEndTime();
		boolean dateColumnFlag = (inputBean.getDateColumnFlag() == null) ? false : inputBean.getDateColumnFlag();
		String query = dimensionJson == null ? "" : dimensionJson;
		int bucketMode = (inputBean.getBucketMode() == null) ? 0 : Integer.parseInt(inputBean.getBucketMode());
		String metricData = metricJson == null ? "" : metricJson;
		int channelId = (inputBean.getChannelid() == null) ? -2 : Integer.parseInt(inputBean.getChannelid());
		String st = inputBean.getSt() == null ? "" : inputBean.getSt();
		String et = inputBean.getEt() == null ? "" : inputBean.getEt();
		int timeType = (inputBean.getTimeType() == null) ? 0 : Integer.parseInt(inputBean.getTimeType());
		String reportType = inputBean.getReportType() == null ? "" : inputBean.getReportType();
		String status="failure";
		// mode gets no default: only a null mode lets the delete branch forward to other cluster
		// nodes, and the URLs built in deleteToSlaveNodes add mode=false.
		String mode = inputBean.getMode();
		switch(requestString)
		{
			// Write and rewrite share one path. The metric JSON is parsed and passed with the
			// username to addJsonData, and invalid JSON returns "failure" before anything is
			// stored.
			case "writeCRQFile":
			case "rewriteCRQFile":
				JSONParser parser = new JSONParser();
				JSONObject json = null;
					try 
					{
						json = (JSONObject)parser.parse(metricData);
					} 
					catch (ParseException e)
					{
						e.printStackTrace();
						return status;
					}
				NVCustomReportData customReportData=new NVCustomReportData();
				boolean reportStatus = customReportData.addJsonData(json, username);
				if(reportStatus){
					status="success";
				}
				return status;
			// reportName may list several names separated by commas; for example "a,b" deletes a
			// and then b for this user.
			case "deleteReport":
				boolean finalStatus = true;
				String[] reportNames;
				NVCustomReportData customReportDataObject=new NVCustomReportData();
				if(!reportName.contains(",")){
					reportNames = new String[]{reportName};
				} else {
					reportNames = reportName.split(",");
				}
				
				for(String report_name : reportNames){
					finalStatus = customReportDataObject.deleteJsondata(report_name, username);
				}
				if (NVCluster.clusterEnable) {
					if(mode == null)
						deleteToSlaveNodes(httpServletRequest);
				}
				if(finalStatus){
					status="success";
				}
				return status;
		}

		// When timeType is not 0, sTime and eTime are used as given and must already be
		// millisecond strings, because Long.parseLong is applied to them below.
		String sTimeMillis = sTime;
		String eTimeMillis = eTime;

		// st and et must hold a date and a time separated by a space, and seconds ":00" are
		// appended. For example "03/15/24 10:30" becomes "03/15/24 10:30:00", which is parsed as
		// MM/dd/yy HH:mm:ss at the system UTC offset. A value with no space throws
		// ArrayIndexOutOfBoundsException outside any try.
		if(timeType == 0){
			//MM/dd/yy HH:mm:ss
			String dateFormat = st.split(" ")[0] + " " + st.split(" ")[1].split(" ")[0] + ":" +"00"; 
			String dateFormatET = et.split(" ")[0] + " " + et.split(" ")[1].split(" ")[0] + ":" +"00";
			String[] dateArray = dateFormat.split(" ");
			String[] dateArrayET = dateFormatET.split(" ");
			sTimeMillis = ExecutionDateTime.convertFormattedDateToMilliscond(dateArray[0] + " " + dateArray[1], "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset()) + "";
			eTimeMillis = ExecutionDateTime.convertFormattedDateToMilliscond(dateArrayET[0] + " " + dateArrayET[1], "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset()) + "";
		}

		JSONObject resultobj = new JSONObject();
		// Any report type other than "template" (case-insensitive) runs the dimension JSON as a
		// single query. A builder or query error is printed and an empty object is returned.
		if(!reportType.equalsIgnoreCase("template")) {
			try {
				NVCustomQueryBuilder obj=new NVCustomQueryBuilder(Long.parseLong(sTimeMillis), Long.parseLong(eTimeMillis), dateColumnFlag, bucketMode,channelId);
				resultobj = obj.createQueryJson(query);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultobj;
		}else {
			// Template path: the .dmcrq file named after reportName holds a crqList whose entries
			// carry crqName and type.
			JSONObject templateResultObj = new JSONObject();
			try {
				String homeDir=Config.getWorkEnvPath()+"/webapps/reports/";
				JSONParser parser = new JSONParser(); 
				JSONObject metadata = (JSONObject) parser.parse(new FileReader(resolveUnder(homeDir+"templatereports/datamodel/", reportName+".dmcrq")));
				JSONArray crqlist = (JSONArray) metadata.get("crqList");
				JSONArray reportDataArr = new JSONArray();
				JSONArray dataSetName = new JSONArray();
				JSONArray standardReportArr = new JSONArray();
					for(Iterator iterator = crqlist.iterator(); iterator.hasNext();){
						JSONObject item = (JSONObject) iterator.next();
						String crqName = (String) item.get("crqName");
						// A standardreport entry is run directly by NVSpecialReportHandler over
						// the same millisecond range. When headers exist, the rows and headers are
						// wrapped in one object inside a one-element array.
						if(item.get("type").toString().equalsIgnoreCase("standardreport")) {
							JSONArray respArray = NVSpecialReportHandler.execute(sTimeMillis, eTimeMillis, item);
							JSONArray headerArray = new JSONArray();
							JSONArray headerAccArray = NVSpecialReportHandler.getHeaders(item);
							if(headerAccArray != null) {
								JSONObject headerAccObj = new JSONObject();
								headerAccObj.put("Response Page Report Header", headerAccArray);
								headerAccObj.put("Response Page Report", respArray);
								headerArray.add(headerAccObj);
								standardReportArr.add(headerArray);
							} else {
								standardReportArr.add(respArray);
							}
							// Dataset names must stay distinct, so a repeated name gets a counter:
							// a second "Load" becomes "Load1" and a third becomes "Load2". Only
							// standardreport names are checked this way.
							int i=1;
							while(dataSetName.contains(crqName)) {
								crqName = (String) item.get("crqName") + i;	
								i++;
							}	
							dataSetName.add(crqName);
						} else if(item.get("type").toString().equalsIgnoreCase("standard")) {
							JSONObject obj = (JSONObject) parser.parse(new FileReader(resolveUnder(homeDir+"customreports/", crqName+".crq")));
							reportDataArr.add(obj);
							dataSetName.add(obj.get("name"));
						}else {
							JSONObject obj = (JSONObject) parser.parse(new FileReader(resolveUnder(homeDir+"customreports/", username+"/"+crqName+".crq")));
							reportDataArr.add(obj);
							dataSetName.add(obj.get("name"));
						}
					}
					// All file-based definitions run together in one builder. Standard reports are
					// kept apart in standardreportarr, while datasetname holds the names of both
					// kinds in crqList order.
					NVCustomQueryBuilder obj=new NVCustomQueryBuilder(Long.parseLong(sTimeMillis), Long.parseLong(eTimeMillis), dateColumnFlag, bucketMode,channelId);
					JSONArray finalarr = obj.createExecuteTemplateReport(reportDataArr);
					templateResultObj.put("resultarr", finalarr);
					templateResultObj.put("datasetname", dataSetName);
					templateResultObj.put("standardreportarr", standardReportArr);
			}catch(Exception e) {
					e.printStackTrace();
			}
			return templateResultObj;
		}
	}

	/**
	 * Both paths are made canonical before they are compared, so ".." segments and symbolic links
	 * are resolved first. Any result outside baseDir raises IOException; for example "../x.crq"
	 * under customreports/ is refused.
	 */
	private static File resolveUnder(String baseDir, String relativePath) throws IOException
	{
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(base, relativePath).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath())) {
			throw new IOException("Invalid report path: " + relativePath);
		}
		return target;
	}

	/**
	 * Repeats the current request on every other cluster node as a POST with an empty body, then
	 * logs each response code and body. An error on one node is logged, and the loop goes on to
	 * the next node.
	 */
	public void deleteToSlaveNodes(HttpServletRequest httpServletRequest)
	{
		String htag = "NVAdHocReportList";
		String methodName = "deleteToSlaveNodes";
		String hdrs  = "";
		String params  = "";
		
		Log.debugLog(htag, methodName, hdrs , params, "Method Called");
			
		List<NVClusterSlaveInfo> list = new ArrayList<NVClusterSlaveInfo>(NVCluster.getSlaveList().values());
		 
		// A self id of -1 is treated as node 1, so node 1 is the one skipped in that case.
		int selfSlaveId = NVCluster.selfSlaveId;
		if (selfSlaveId == -1){
			  selfSlaveId =1;
			 }
		NVCluster.getSlaveEntry(selfSlaveId).getControllerName();
		Log.debugLogAlways(htag, "", "", "", "SELF SLAVE ID" + selfSlaveId);
		for (NVClusterSlaveInfo clusterSlaveInfoBean : list)
		{
				if (clusterSlaveInfoBean.getSlaveId() == selfSlaveId){
					Log.debugLogAlways(htag, methodName, "","" , "SELF SLAVE ID" + selfSlaveId + " slave node " + clusterSlaveInfoBean.getSlaveId());
					continue;
				}
				// The URL reuses this request's path and query string and adds mode=false; the
				// lines below rename productKey to internalProductKey.
				String strUrl = clusterSlaveInfoBean.getProtocol() + "://" + clusterSlaveInfoBean.getTomcatIp() + ":" + clusterSlaveInfoBean.getTomcatPort() + httpServletRequest.getRequestURI() + "?"+ httpServletRequest.getQueryString() + "&mode=false";

				
				String finalURL = strUrl.replace("?productKey=", "?internalProductKey="); // For URL started with parameter
		        finalURL = finalURL.replace("&productKey=", "&internalProductKey="); // For URL start with some parameter and productKey is not first
				Log.debugLogAlways(htag, methodName, "","", "url:" + finalURL);
				URLConnection urlConnection = NVUtils.getURLConnection(finalURL);

				String response = "";
				String line = "";
		       try {
		    	   // Closing the empty output stream sends the POST, and getResponseCode waits for
		    	   // the node's reply.
		    	   urlConnection.setDoOutput(true);
		    	   ((HttpURLConnection)urlConnection).setRequestMethod("POST");
		    	   ((HttpURLConnection)urlConnection).getOutputStream().close();
		           Log.debugLogAlways(htag, methodName, "","", "RESPONSE CODE:" + ((HttpURLConnection) urlConnection).getResponseCode());
		        } catch (IOException e) {
		            Log.stackTraceLog(htag, methodName, "","", "EXCEPTION", e);
		        }
		        try {
		        	// The body is read even if the POST step failed, and its lines are joined with
		        	// no separators.
		        	try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))){ 
		                line = "";
		                while ((line = reader.readLine()) != null) {
		                    response += line;
		                }	
		        	}	
		        } catch (IOException excep) {
		            excep.printStackTrace();
		            Log.stackTraceLog(htag, methodName, "","", "EXCEPTION", excep);
		        } 
		        Log.debugLogAlways(htag, methodName, "","", "RESPONSE:URL" + response);
		}
	}
}
