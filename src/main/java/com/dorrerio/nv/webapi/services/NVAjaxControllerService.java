/*
 * Serves the replay UI's ajax requests. Each method turns string request parameters into numbers,
 * asks a data class such as SessionReportData, NVUserActionDetail or NVScrollMap for the result,
 * and returns it as a string, a json-simple value or HTML written straight to the servlet
 * response. List results are serialized with Gson and the text is parsed again with JSONParser, so
 * callers always get json-simple arrays. The snapshot methods first ask
 * ClusterRedirectRequestController whether the session belongs to another node, and if so they
 * pass that node's response back untouched. Most methods catch failures, log the stack trace and
 * return an empty array or object instead of failing.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.AggregateActivityReport;
import com.dorrerio.nv.db.ClusterRedirectRequestController;
import com.dorrerio.nv.db.HAR;
import com.dorrerio.nv.db.NVAttentionHeatMap;
import com.dorrerio.nv.db.NVCustomMetricsData;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVResourceHar;
import com.dorrerio.nv.db.NVScrollMap;
import com.dorrerio.nv.db.NVUserActionDetail;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.ExportFeedBackSnapShotToHTML;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.util.SessionReportData;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVAjaxControllerService 
{
	/**
	 * Passed as the class tag to every Log call in this class.
	 */
	private static final String className = "NVAjaxControllerService";
	
	/**
	 * Returns a snapshot path relative to the work directory, joined to keelAliveDump with "%%%",
	 * for example "dump/page.html%%%k1". An empty part before the separator means no usable dump
	 * was found.
	 */
	public String getnvSnapshotPagedump(HttpServletRequest request, HttpServletResponse response,String selectedUrld,String startTimet,String sidt,String pageindexo,String serverOffSet,String keelAliveDump,String pageParams, String snapshotId, String frameid) 
	{
		Log.debugLog(className, "getnvSnapshotPagedump", "", "", "SID - "+sidt+"  snapshotid  - "+snapshotId+" frameid - "+frameid);
  	  	int frame = 0;
		// A null frameid means frame 0. This parse is outside the try block, so a non-numeric
		// frameid throws to the caller.
		if(frameid != null) frame = Integer.parseInt(frameid);
		
		String redirectURL = null, response1 = "";
  	  	// The redirect check only runs when sidt is non-null. A slave's response is returned as
  	  	// is, without the "%%%" suffix that local results get.
  	  	if(sidt != null && (redirectURL = ClusterRedirectRequestController.getRedirectUrl(request, sidt)) != null)
  	  	{
  	  		Log.debugLog(className, "getnvSnapshotPagedump", "", "", "SID - "+sidt+" is of slave node. Redirect URL - "+redirectURL+". Fetching response from slave.");
  	  		response1 = ClusterRedirectRequestController.getResponseFromSlave(redirectURL);
  	  		return response1;
  	  	} else {
			long sesStartTime=0,sesEndTime=0;
			String path="";
			SessionReportData reportData;
	
			try {
	    		BigDecimal sid=new BigDecimal(sidt);
	    		
	    		sesStartTime=Long.parseLong(startTimet);
	    		// serverOffSet is parsed as the session end time that getSnapshotPath receives.
	    		sesEndTime=Long.parseLong(serverOffSet);
	    		reportData = new SessionReportData();
	    	
	    		path=reportData.getSnapshotPath(sid,sesStartTime,sesEndTime,Integer.parseInt(pageindexo),false,0,Integer.parseInt(snapshotId),null, frame);
	    		
	    		// Validate the file size and if file size is not valid then make the path empty
		    		  if(!(path.equals(""))){
		    			  File file;
		    			  String filepath = Config.getWorkPath()+"/"+path;
		    			  file = new File(filepath);
		    			  // File.length returns 0 for a missing file as well as an empty one, so
		    			  // both cases clear the path.
		    			  if(file.length()==0.0){
		    				  path="";
		    			  }
		    		  }
	    		path=path+"%%%"+keelAliveDump;
	    	
	    		return (path);
			 } catch(Exception e)
	    	{
	    		// On any parse or lookup failure, the path built so far (often "") still gets the
	    		// suffix, so the caller can always split on "%%%".
	    		path=path+"%%%"+keelAliveDump;
	    		
				return (path);
			}
	  	  }
	}

	/**
	 * Writes the feedback snapshot as HTML into the response. It uses the converted file path from
	 * getnvFeedbackSnapshotPath, or the slave node's HTML when the session belongs to another
	 * node.
	 */
	public void getnvFeedbackSnapshot(HttpServletRequest request, HttpServletResponse response,String urlParams,String startTimet,String sessionID,String pageindexo,String dbSessionID,String isThumbNailFile) 
	   {
			Log.debugLog(className, "getnvFeedbackSnapshot", "", "", "method called");
			String path="",filePath;
			String response1 = "";

			try {

				String redirectURL = null;
		  	  	if((redirectURL = ClusterRedirectRequestController.getRedirectUrl(request, sessionID)) != null)
		  	  	{
		  	  		Log.debugLog(className, "getnvSnapshotPagedump", "", "", "SID - "+sessionID+" is of slave node. Redirect URL - "+redirectURL+". Fetching response from slave.");
		  	  		response1 = ClusterRedirectRequestController.getResponseFromSlave(redirectURL);
		  	  		response.setContentType("text/html");
		  			response.getWriter().write(response1);
		  		    response.getWriter().flush();
		  			response.getWriter().close();
	                return;
		  	  	}

				path=getnvFeedbackSnapshotPath(request,urlParams,startTimet,sessionID,pageindexo,dbSessionID,isThumbNailFile);
				Log.debugLog(className, "getnvFeedbackSnapshot", "", "", "path : "+path);
				// An empty path gets a short placeholder page instead of a file read.
				if(path.equals("")){ 
					String h = "<html>No Page Dump Found for current page.</html>";
					response.setContentType("text/html");
					response.getWriter().write(h);
				}else { 
					// No separator is added between the work path and the returned path here,
					// unlike in getnvSnapshotPagedump.
					filePath= Config.getWorkPath()+path;
					String bufferline="";
				   try (FileInputStream fis = new FileInputStream(filePath);
				        BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {

				       String line;
				       // readLine strips line terminators, so the lines are joined with no newline
				       // between them.
				       while ((line = reader.readLine()) != null) {
				           bufferline += line;
				       }
				   }
                   
                   response.setContentType("text/html");
				   response.getWriter().write(bufferline);
                   
				}
		        // Both branches reach this flush and close. The slave branch closes its own writer
		        // and returns early.
		        response.getWriter().flush();
				response.getWriter().close();
			} catch(Exception e)
	    	{
				Log.debugLog(className, "getnvFeedbackSnapshot", "", "", "Exception");
				Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			} 
	   }
	
	/**
	 * Looks up the snapshot path. Unless it is empty or contains "decoded", it converts the stored
	 * image data to an HTML file and returns whatever manipulateBufferToHTML returns. Otherwise it
	 * returns the raw path, or "" after a failure.
	 */
	public String getnvFeedbackSnapshotPath(HttpServletRequest request,String urlParams,String startTimet,String sessionID,String pageindexo,String dbSessionID,String isThumbNailFile) 
	{
		String path = "";
	    String outFilePath = "";
		Log.debugLog(className, "getnvFeedbackSnapshotPath", "", "", "method called");
		try {
			BigDecimal sid = new BigDecimal(sessionID);
			SessionReportData reportData = new SessionReportData();
				// Only "true", after trimming, selects the thumbnail file. A null flag throws
				// inside the try, so the method returns "".
				path = reportData.getSnapshotPath(sid,Long.parseLong(startTimet),Integer.parseInt(pageindexo),isThumbNailFile.trim().equals("true"),0);			  
				
			    if(!(path.trim().equals(""))&& path.indexOf("decoded") == -1)//we are checking this for thumbNailFile to be sure that it don't convert thumbnail data to html format.
			    {
			      ExportFeedBackSnapShotToHTML exportFeedBackSnapShotToHTML =  new ExportFeedBackSnapShotToHTML();
			      StringBuffer imgBuffer = exportFeedBackSnapShotToHTML.getFeedBackImageToHTML(Config.getWorkPath()+""+path); 
			      outFilePath             = exportFeedBackSnapShotToHTML.getOutFilePath(Config.getWorkPath()+""+path);
			      return exportFeedBackSnapShotToHTML.manipulateBufferToHTML(imgBuffer, outFilePath);
			    }else
			      return path;
		} catch(Exception e)
		{
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		} 
		
		  return path;
	}
	
	public JSONArray nvgetuserActions(String sStartTime,String sessionIDS,String pageSize,String ip,String sEndTime) 
    {
  	    NVUserActionDetail nvUserActionDetail = new NVUserActionDetail(null);
  	    // pageSize is parsed outside any try, so a bad value throws to the caller.
  	    ArrayList<?> uActionList = nvUserActionDetail.getUserActionList(sessionIDS, Integer.parseInt(pageSize), sEndTime, ip);
  	    
		JSONArray arrObj = new JSONArray();
		if(uActionList != null)
		{
			Gson gson = new Gson();
			try
			{
			  JSONParser parser = new JSONParser();
			  // The Gson text is parsed back so the return type is json-simple. If the JSON is not
			  // an array, the cast fails and an empty array is returned.
			  JSONArray json = (JSONArray) parser.parse(gson.toJson(uActionList));
			  arrObj = json;
			}catch (Exception ex)
			{
				Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
				arrObj = new JSONArray();
			}
          }else
        	  arrObj = new JSONArray();
  	    
  	    return arrObj;
	}
	
	public JSONArray getAjaxdata(String ip,String sessionID,String pageSize,String sStartTime) 
	{
		NVUserActionDetail nvUserActionDetail = new NVUserActionDetail(null);
		// sessionID is parsed before the try, so a non-numeric id throws to the caller instead of
		// giving an empty result.
		BigDecimal sID = new BigDecimal(sessionID);
		JSONArray arrObj = new JSONArray();
		ArrayList<?> ajaxData = nvUserActionDetail.getAjaxData(sID, Integer.parseInt(pageSize), sStartTime);
		
		if(ajaxData != null)
		{
			Gson gson = new Gson();
			try
			{
				JSONParser parser = new JSONParser();
				JSONArray json = (JSONArray) parser.parse(gson.toJson(ajaxData));
				arrObj = json;
			}catch (Exception ex)
			{
				Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
				arrObj = new JSONArray();
			}
		}else
			arrObj = new JSONArray();
		
		return arrObj;
		
	}
	
	public JSONArray getnvscrollmap(String ip,String tseslist1,String tseslist2,String loc,String mode,String sckey, String imageHeight) 
    {
		NVScrollMap scrollMap = new NVScrollMap();
  	    ArrayList<?> scollMaplist = new ArrayList<Object>();
  	    
  	    JSONArray arrObj = new JSONArray();
  	    								  
	    try {
		    // All number parsing happens inside the try, so a bad parameter gives an empty array.
		    scollMaplist = scrollMap.getScollMapDataSet(loc,mode,Integer.parseInt(sckey),Long.parseLong(tseslist1),Long.parseLong(tseslist2), Integer.parseInt(imageHeight));
			if(scollMaplist != null)
			{
			   Gson gson = new Gson();
			   JSONParser parser = new JSONParser();
			   JSONArray json = (JSONArray) parser.parse(gson.toJson(scollMaplist));
			   arrObj = json;
			}else
				arrObj = new JSONArray();
			
	    }catch (Exception e){

			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			arrObj = new JSONArray();
		}
  	    
        return arrObj;
    }
	
	public JSONObject getnvattentionMap(String ip,String tseslist1,String tseslist2,String loc,String w,String heat_gap,String mode) 
    {
		NVAttentionHeatMap heatmap = new NVAttentionHeatMap();
	  	String Dataset=null;
	  	
	  	JSONObject JSObj = new JSONObject();
  	    							  
	    try {		  
		  	// processdatalist returns JSON text, which is parsed into an object. Text that is not
		  	// an object fails the cast and gives an empty object.
		  	Dataset = heatmap.processdatalist(loc,w,Integer.parseInt(heat_gap),Long.parseLong(tseslist1),Long.parseLong(tseslist2),Integer.parseInt(mode));
			
			if(Dataset != null)
			{
				JSONParser parser = new JSONParser();
				JSObj = (JSONObject) parser.parse(Dataset);
			}else
				JSObj = new JSONObject();
			
			
	    }catch (Exception e){

			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			
			JSObj = new JSONObject();
		}
  	    
        return JSObj;
    }
	
	public JSONArray getnvcustommetrics(String ip,String sStartTime,String sEndtime,String sessionID,String pageSize) 
    {
		NVCustomMetricsData customData = new NVCustomMetricsData();
  	    JSONArray arrObj = new JSONArray();
  	    ArrayList<?> customMetric = new ArrayList<Object>();
		
	    try {									  
		    // The window is the start time plus two hours in seconds, for example start 1000 gives
		    // end 8200.
		    customMetric = customData.getCustomMetricsData(sessionID,Integer.parseInt(pageSize),Long.parseLong(sStartTime),Long.parseLong(sStartTime)+2*60*60);
			
			if(customMetric != null)
			{
				Gson gson = new Gson();
				JSONParser parser = new JSONParser();
				JSONArray json = (JSONArray) parser.parse(gson.toJson(customMetric));
				arrObj = json;
			}else
				arrObj = new JSONArray();
		
	    }catch (Exception e){

			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			arrObj = new JSONArray();
		}
	    
        return arrObj;
    }
	
	public JSONArray getnvaggregateData(String ip,String uId, String pageSize) 
    {
		
        JSONArray arrObj = new JSONArray();
        ArrayList<?> customMetric;
        long st_time,end_time;
	    // The window starts one hour before the session start and spans two hours, so it covers an
	    // hour on each side. For example, a start of 10000 s gives 6400 to 13600, passed as
	    // 6400000 and 13600000 ms. This line is outside the try, so its failures propagate.
	    st_time = NVUtils.getSessionStartTimeFromSID(uId) - 3600;
	    end_time = st_time + 2*60*60;
  	    
	    try {									  
		    
		    customMetric = AggregateActivityReport.getAggregateActivityData(new BigDecimal(uId),st_time*1000,end_time*1000,Integer.parseInt(pageSize));
			
		    if(customMetric != null)
			{
				Gson gson = new Gson();
				JSONParser parser = new JSONParser();
				JSONArray json = (JSONArray) parser.parse(gson.toJson(customMetric));
				arrObj = json;
			    
			}else
				arrObj = new JSONArray();
		}catch (Exception e)
	    {
		 Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		 arrObj = new JSONArray();
	    }
	    return arrObj;
    }
	
	/**
	 * Has no try block, so any parse failure throws to the caller.
	 */
	public HAR getnvresourceTiming(String ip, String sidt, String transob, String mintim, String maxtim, String timeliesid, String logicalpage) 
    {
	    BigDecimal gsid=new BigDecimal(sidt);
	    NVReportQuery rpt = new NVReportQuery();
	    // "-" or an empty string is treated as a time of 0.
	    if(mintim.equals("-")||mintim.equals("")) mintim = "0";
	    if(maxtim.equals("-")||maxtim.equals("")) maxtim = "0";
	    
	    
	    int pageId = rpt.getPageId(logicalpage);
	    // Converts the formatted time in the server's zone to seconds, subtracts getCavEpochDiff
	    // to match the session time base, then moves it back 30 minutes (1800 s).
	    long tmptimeliesid = ExecutionDateTime.convertFormattedDateToMilliscond(timeliesid, "HH:mm:ss MM/dd/yy", ExecutionDateTime.getSystemTimeZoneUTCOffset())/1000;
    	tmptimeliesid = tmptimeliesid- Config.getCavEpochDiff();
    	tmptimeliesid = tmptimeliesid - 30* 60;
    	
    	NVResourceHar nvResourceHar = new NVResourceHar();
	    Long st_time = NVUtils.getSessionStartTimeFromSID("" + gsid);
	    Long end_time = st_time + 2*60*60;	
	    
	    // The times are parsed as doubles and truncated, so "12.7" becomes 12.
	    HAR har = nvResourceHar.getCompleteHarForPage(gsid, Integer.parseInt(transob), st_time, end_time, (long)Double.parseDouble(mintim), (long)Double.parseDouble(maxtim), tmptimeliesid, pageId);
	    Log.debugLog(className, "getnvresourceTiming", "", "", "HAR : "+har);
	    return har;
    }
}
