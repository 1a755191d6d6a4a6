/*
 * Finds recorded sessions that resemble a sequence of pages described in a JSON filter, and serves
 * later pages of those matches. getSimilarSession parses the sequence into Page filters and an
 * HTTP-call SQL clause. getSessions then fetches a window of candidate sessions, and getPageData
 * narrows them by XHR rows, loads their page and action rows, and keeps the sids that
 * getSessionIdList and appliedFilters accept. When a window yields no match and the search is not
 * complete, getPageData calls getSessions again with the scan offset moved on by 1000, so the two
 * recurse until a window matches, a query yields no result set or a window is empty. Matched sids
 * are stored under a request UUID in a static map shared by every instance, and a later call with
 * that UUID slices the stored list instead of searching again.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.db.NVTimeFilter;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVQueryUtils;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.db.NVExecuteQuery;
import com.dorrerio.nv.webapi.model.NVRestStructure;
import com.dorrerio.nv.webapi.model.NVSessionsDTO;
import com.dorrerio.nv.webapi.model.NVSimilarSessionDTO;
import com.dorrerio.nv.webapi.resources.bean.NVPageFilterSPA;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Instance fields are set by the constructor or during a search and are never reset, so a second
 * getSimilarSession call on the same object starts with the counter, filtersObject,
 * pageCountInSeq, sessionList, complete flag and response object left by the first.
 */
public class NVSimilarSessionStat {
 private  Gson gson = null;
 private String className;
 /**
  * Query builder whose createSessQuery, getPageData and createSidsQuery return the SQL text run by
  * getSessions, getPageData and getSessionInfo.
  */
 private NVSPAQuery NVSPAQuery=null;
 private String pageIds=null;
 /**
  * Number of "page" entries in the sequence, counted by getPageWithEvent and passed to
  * createSessQuery; it is only ever incremented.
  */
 private int pageCountInSeq=0;
 private String eventIds=null;
 private String id=null;
 private String idtype=null;
 private String eventtype=null;
 /**
  * Scan window offset: starts from the request's scanOffset, grows by 1000 after each session
  * query that returns a result set, and is echoed back in the response.
  */
 private int scanoffset=0;	 
 /**
  * Receives the eventWithPage, eventWithoutPage, jsErrorWithPage and jsErrorWithoutPage properties
  * from getPageWithEvent; a property is present only when the sequence supplied a value for it.
  */
 private JsonObject filtersObject=new JsonObject();
 /**
  * Set true when a query yields no result set, a candidate window has no timestamps, or
  * getSessionInfo gets no sids; getPageData stops recursing into getSessions once it is true, and
  * the response reports it.
  */
 private boolean complete=false;
 private NVRestStructure nvRestStructure ;
 /**
  * Static, so shared by every instance and request: maps a search UUID to its matched sids,
  * running count, scan offset and time range, which getSimilarSession reads to serve later pages
  * of the same search.
  */
 private static  ConcurrentHashMap<String,NVSimilarSessionDTO> resultHashMap=new ConcurrentHashMap<String,NVSimilarSessionDTO>();
 private  JsonParser parser= new JsonParser();
 /**
  * Every sid matched by getSessionIdList during this instance's searches; its size is the count
  * returned for a fresh search.
  */
 private ArrayList<String> sessionList=new ArrayList<String>();
 private NVTimeFilter timefilter;
 /**
  * Parsed request JSON, kept so getPageData's recursive call into getSessions can rebuild the same
  * filters.
  */
 JsonObject filtersjson=null;
 /**
  * OR-joined SQL condition for the sequence's HTTP-call filters; an empty string makes
  * applyXHRFilter return null, so no XHR narrowing happens.
  */
 private String xhrClause;
 /**
  * Page filters parsed from the request's sequence array; getSessionIdList judges every rebuilt
  * session against this list.
  */
 private ArrayList<Page> seqList;
 NVQueryTable nvquerytable= new NVQueryTable();
 /**
  * Counts getSessions calls; getPageWithEvent runs only while it is 0, so recursive calls do not
  * add event properties or page counts a second time.
  */
 int counter=0;
 public NVSimilarSessionStat(){
  className = "NVSimilarSessionStat";  
  gson = new Gson();
  NVSPAQuery = new NVSPAQuery();
  nvRestStructure = new NVRestStructure();
 }
 
 /**
  * Entry point: a known UUID serves a slice of cached sids from resultHashMap, otherwise a new
  * search runs through getSessions. Any exception is logged and the response object is returned as
  * far as it was filled.
  */
 public NVRestStructure getSimilarSession(String filterCriteria)
 {
   Log.debugLog(className, "getSimilarSession", "", "", "Method Start ");
    
    if (Log.getDebugLevel() > 2)
      Log.debugLog(className, "getSimilarSession", "", "", "filterCriteria => " + filterCriteria);
    

    try {
      JsonParser parser=new JsonParser();
      // A criteria string that is not a JSON object throws here and ends in the catch block with
      // an unfilled response.
      filtersjson=(JsonObject)parser.parse(filterCriteria);
      //Page filtering
      NVPageFilterSPA nvPageFilterSPA= gson.fromJson(filtersjson, NVPageFilterSPA.class);
      // parseSeq must run before getXHRRequestClause: the clause is built from the parsed pages'
      // HTTP calls, and building it writes the matching resource ids back into those same request
      // objects for matchCalls.
      seqList=parseSeq((JsonArray)filtersjson.get("sequence"));
      xhrClause = getXHRRequestClause(seqList);
      timefilter=gson.fromJson(filtersjson.getAsJsonObject("timeFilter"),NVTimeFilter.class);
      scanoffset=nvPageFilterSPA.getScanOffset();
      String uuid=nvPageFilterSPA.getuUID();
      // A missing UUID or "0" starts a new search under a random UUID, which becomes the cache key
      // and is put in the response.
      if(uuid == null || uuid.equals("0")){
    	  uuid = UUID.randomUUID().toString();
      }
      long startTimeGetSess=0,endTimeGetSess=0;
      List<NVSessionsDTO> nvSessionsDTO=null;
      int count=0;
      Log.debugLogAlways(className, "form resultHashMap", "", "", "uuid===>"+uuid);
      // Cached search: the entry's time range and sid list come from the getPageData call that
      // created or last updated it.
      if(resultHashMap.containsKey(uuid)){
    	  startTimeGetSess=resultHashMap.get(uuid).getMinStartTime();
    	  endTimeGetSess=resultHashMap.get(uuid).getMaxStartTime();
    	  // getPageData stores the key itself as the entry's UUID, so storedUuid looks up the same
    	  // entry.
    	  String storedUuid=resultHashMap.get(uuid).getUUID();
    	  resultHashMap.get(storedUuid).getScanoffset();
    	  count=resultHashMap.get(storedUuid).getCount(); 
    	  List<String> lst=new ArrayList<String>();
          lst=resultHashMap.get(storedUuid).getData();
          String sid=null;
          int start=0,end=0;
          start=nvPageFilterSPA.getOffset();
          Log.debugLogAlways(className, "form resultHashMap", "", "", "count+===>"+count+"  offset=="+nvPageFilterSPA.getOffset()+"  limit="+nvPageFilterSPA.getLimit());
          // end is the smaller of offset+limit and count. With count 45, offset 40, limit 10,
          // 45-40 = 5 < 10 so end = 45 and indices 40 to 44 are read; with count 100, offset 20,
          // limit 10, end = 30.
          if((count-nvPageFilterSPA.getOffset() <nvPageFilterSPA.getLimit())){
        	  end = count;
          }else{
        	  end=nvPageFilterSPA.getOffset()+  nvPageFilterSPA.getLimit();
          }
          Log.debugLogAlways(className, "form resultHashMap", "", "", "start+===>"+start+"  end=="+end);
          if(lst != null && lst.size()>0){
            Log.debugLogAlways(className, "data list size from resultHashMap", "", "", "lst size===>"+lst.size());
            // Joins the selected sids into one comma separated string for createSidsQuery, e.g.
            // "s1,s2,s3".
            for(int i=start;i<end;i++){
                if(sid == null){
             		  sid=lst.get(i);
                }else{
             		  sid=sid+","+lst.get(i);
                }
             }
            List<NVSessionsDTO> sessionInfo=null;
              // When offset is at or past end the loop adds nothing, sid stays null, no query runs
              // and the empty-data branch below answers.
              if(sid != null && !(sid.equals(""))){
                 sessionInfo=getSessionInfo(sid, startTimeGetSess, endTimeGetSess, nvPageFilterSPA);
              }
              if(sessionInfo !=null && sessionInfo.size()>0 ){
            	  // A short page means no more cached rows; a full page keeps the complete flag as
            	  // it stands, which is false unless this instance already marked the search
            	  // complete.
            	  if(sessionInfo.size()<nvPageFilterSPA.getLimit()){
            		  nvRestStructure.setComplete(true);
                  }else{
                	  nvRestStructure.setComplete(complete);
                  }
            	  // Data is attached only when the request's data flag is set; count, UUID and
            	  // scan offset are sent either way.
            	  if(nvPageFilterSPA.isDataFlag()){
            		  nvRestStructure.setData(sessionInfo);
                  }
            	  nvRestStructure.setCount(count);
            	  nvRestStructure.setUUID(storedUuid);
            	  nvRestStructure.setScanoffset(scanoffset);
              }else{
            	  nvRestStructure.setComplete(true);
            	  nvRestStructure.setData("[]");
            	  nvRestStructure.setCount(count);
              }
          }else{
       	  nvRestStructure.setComplete(true);
         nvRestStructure.setData("[]");
         nvRestStructure.setCount(count);
          }
      }else{
      // Fresh search; getSessions may recurse through several scan windows before it returns a
      // matched batch or null.
      nvSessionsDTO=getSessions(nvPageFilterSPA,timefilter,filtersjson, uuid);
      if(nvSessionsDTO != null && nvSessionsDTO.size()>0){
      Log.debugLogAlways(className, "getSimilarSession", "", "", "data list size from DB=>"+nvSessionsDTO.size());
      if(nvPageFilterSPA.isDataFlag()){
        nvRestStructure.setData(nvSessionsDTO);
      }
      // Count is the size of sessionList, that is how many sids getPageData matched, while data
      // holds only the session rows getSessionInfo returned for them under the request's limit.
      nvRestStructure.setCount(sessionList.size());
      nvRestStructure.setUUID(uuid);
      nvRestStructure.setScanoffset(scanoffset);
      // complete is set here only for a short result; otherwise it stays as the search left it.
      if(nvSessionsDTO.size()<nvPageFilterSPA.getLimit()){
  		  nvRestStructure.setComplete(true);
      }
      }else{
    	  // No match in any window: empty data with count 0, but the UUID and the current scan
    	  // offset are still returned.
    	  nvRestStructure.setData("[]");
    	  nvRestStructure.setCount(0);
          nvRestStructure.setUUID(uuid);
          nvRestStructure.setScanoffset(scanoffset);
      }
    	  
      }	
    } catch (Exception e) {
      Log.errorLog(className, "getSimilarSession", "", "", "Exception: " + e);
      Log.stackTraceLog(className, "getSimilarSession", "", "", "Exception: " , e);  
    }
    return nvRestStructure;
  }
 
 
/**
 * Runs one candidate-session query for the current scan window and passes its rows to getPageData.
 * Returns null when the query yields no result set or an exception occurs; otherwise it returns
 * whatever getPageData returns, which may come from a deeper recursive call.
 */
private List<NVSessionsDTO> getSessions(NVPageFilterSPA nvPageFilterSPA, NVTimeFilter nvTimeFilter,  JsonObject filtersjson, String uUID) 
	{
	  	Log.debugLog(className, "getSessions","", "", "Method Start ");
		Connection pc_conn = null;
		PreparedStatement  stmt = null;
		ResultSet rs = null;
		String whereclause=null;
	    long StartTime=0;
	    long EndTime=0;
	    JsonArray seqarr=null;
		try 
		{
		    if(filtersjson!=null)
		      seqarr=(JsonArray)filtersjson.get("sequence");
		    // Event and JS-error conditions are derived from the sequence once per instance; later
		    // recursive calls reuse filtersObject and pageCountInSeq.
		    if(counter==0){
		    	if (Log.getDebugLevel() > 2)
		  		    Log.debugLog(className, "getSessions","", "", "before filtersObject => " + filtersObject);
		    	
		    	getPageWithEvent(seqarr);
		    	
		    	if (Log.getDebugLevel() > 2)
			  	    Log.debugLog(className, "getSessions","", "", "after filtersObject => " + filtersObject);
		    }
		    counter++;
			 StartTime= nvTimeFilter.getStartTimeStampRelToCavEpoch();
			 EndTime= nvTimeFilter.getEndTimeStampRelToCavEpoch();
			 // The same JSON is mapped onto SimilarSessionFilters, and parseFilters turns its
			 // device, browser, location, channel, segment and platform fields into AND
			 // conditions.
			 SimilarSessionFilters sessionFilters=gson.fromJson(filtersjson, SimilarSessionFilters.class);
			 if (sessionFilters != null)
			   whereclause = parseFilters(sessionFilters);

			 if (Log.getDebugLevel() > 2)
			   Log.debugLog(className, "getSessions","", "", "startTime ==>> "+StartTime+"  endTime==>>"+EndTime+"  scanoffset==>>"+scanoffset +" filtersObject=="+filtersObject);
			 long stime = System.currentTimeMillis();
			 String query=NVSPAQuery.createSessQuery(StartTime, EndTime, whereclause, seqarr, pageCountInSeq,filtersObject,scanoffset);
			 String[] table_name = {"nveventsrecordtable","nvjserrortable","rumsessiontable","rumpagetable"};
			 // Runs the query text produced by getStnQuery for the listed tables first; if that
			 // yields no result set the unmodified query is run.
			 rs =  DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, StartTime, EndTime, table_name));
			 if(rs == null)
				 rs =  DBConnectionManager.executeQuery(query); // fall back to the plain query
			 // Both attempts failed: the search is marked complete, which stops further recursion,
			 // and null is returned below after timing is logged.
			 if(rs == null){
				 complete=true;
				 nvRestStructure.setComplete(complete);
			 }else {
				 // Each successful window moves the offset by 1000, e.g. 0 to 1000 to 2000, so the
				 // next recursive call passes a later offset to createSessQuery.
				 scanoffset=scanoffset+1000;
			 }
			 
			 long etime = System.currentTimeMillis()-stime;
			 Log.debugLog(className, "getSessions", "", "", "Execute duration of data Query in millis: " + etime);
			 Log.queryDurationLog(className, "getSessions",  EndTime-StartTime,etime, query);
			 if(rs == null){
			   return null;
			 }
			 
			return getPageData(rs,whereclause,seqarr,nvPageFilterSPA,  uUID);
		} 
		catch (Exception e) 
		{
			Log.stackTraceLog(className, "getSessions","", "", "Exception-", e);
		} 
		finally
		{
			// getPageData has already read rs by the time this runs, so closing it here comes
			// after its use.
			NVQueryUtils.closeDBResources(pc_conn, stmt, rs);
		}
		return null;
}

/**
 * Reads the candidate window, narrows it by HTTP calls, loads page and action rows for the
 * remaining sids and keeps those that match the sequence. Matches are cached under uUID and their
 * session rows returned; an empty match recurses into getSessions for the next window unless the
 * search is complete.
 */
private List<NVSessionsDTO> getPageData(ResultSet rs,String whereclause,JsonArray seqarr,NVPageFilterSPA nvPageFilterSPA, String uUID)
{
	Connection pc_conn = null;
	PreparedStatement  stmt = null;
	ResultSet rs1 = null;
	long minTimeStamp=0;
	long maxTimeStamp=0;
	int count=0;
	String query=null;
	HashMap<String, Session>  smap=null;
	
	ArrayList<String> lst=new ArrayList<String>();
	try {
		// Collects the candidate sids; the time range is the first row's start time and the last
		// row's end time, so it depends on the row order the session query produces.
		while(rs.next()){
			lst.add(rs.getString("sid")); 
			if(count==0)
			 minTimeStamp=rs.getLong("sessionstarttime");
			maxTimeStamp=rs.getLong("sessionendtime");
			count++;
		}
		Log.debugLog(className, "getPageData", "", "", "minStartTime: "+minTimeStamp + "  maxEndTime: "+ maxTimeStamp);
		long stime = System.currentTimeMillis();
		// An empty window leaves both timestamps at 0, which skips the page query and marks the
		// search complete; the same branch runs if complete was already set.
		if(minTimeStamp > 0 && maxTimeStamp >0 && !complete){
		 // The XHR query's upper bound is the last end time plus 7200.
		 smap = applyXHRFilter(seqarr, lst, minTimeStamp,  maxTimeStamp+ 7200l);
		 // When the XHR filter returns sessions, the candidate list is replaced by only those
		 // sids; a null or empty map leaves the full candidate list in place.
		 if(smap != null && smap.size() > 0) {
		   lst = new ArrayList<String>();
		   Iterator<String> it = smap.keySet().iterator();
		     while(it.hasNext()){
		       String key = it.next();
		       if (Log.getDebugLevel() > 2)
		         Log.debugLog(className, "getPageData", "", "", "sessionmap key : "+key);
		         lst.add(key);
		      }
		    }
		String[] table_name = {"rumpagetable","rumuseractiontable"};
		query= NVSPAQuery.getPageData(minTimeStamp,  maxTimeStamp, whereclause, seqarr,id, idtype,eventtype,scanoffset,lst);
		rs1 = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, minTimeStamp,  maxTimeStamp,table_name));
		if(rs1 == null)
			rs1 = DBConnectionManager.executeQuery(query);
		} else{
			 complete=true;
			 nvRestStructure.setComplete(complete);
		}
		
		long etime = System.currentTimeMillis() - stime;
	    Log.debugLog(className, "getPageData", "", "", "Execute duration of data Query in millis: " + etime);
	    Log.queryDurationLog(className, "getPageData", maxTimeStamp-minTimeStamp, etime, query);
	    if(rs1 == null){
		   return null;
		}
		if(rs1 == null || complete){
			return null;
		 }
		// smap supplies each session's XHR requests per page instance; it is null when the
		// sequence has no HTTP-call filters.
		ArrayList<String> allMatchedSidList=getSessionIdList(rs1,seqarr,smap,nvPageFilterSPA);
		Log.debugLog(className, "getPageData", "", "", " allMatchedSidList ===" + allMatchedSidList);
	    if(allMatchedSidList != null && allMatchedSidList.size()>0){
		String str=null;
		// sessionList keeps every matched sid, giving the count getSimilarSession reports.
		sessionList.addAll(allMatchedSidList);
		NVSimilarSessionDTO nvsessdto=new NVSimilarSessionDTO();
		// An existing entry gets this batch as its data while its count and stored scan offset are
		// increased: a stored count of 5 plus 3 new matches gives 8, and the time range is
		// overwritten with this batch's.
		if(resultHashMap.containsKey(uUID)){
			resultHashMap.get(uUID).setData(allMatchedSidList);
	     	resultHashMap.get(uUID).setCount(allMatchedSidList.size()+resultHashMap.get(uUID).getCount());
	     	resultHashMap.get(uUID).setScanoffset(scanoffset+resultHashMap.get(uUID).getScanoffset());
			resultHashMap.get(uUID).setMinStartTime(minTimeStamp);
	       	resultHashMap.get(uUID).setMaxStartTime(maxTimeStamp);
		}else{
	       nvsessdto.setData(allMatchedSidList);
		   nvsessdto.setCount(allMatchedSidList.size());
		   nvsessdto.setScanoffset(scanoffset);
		   nvsessdto.setUUID(uUID);
		   nvsessdto.setMinStartTime(minTimeStamp);
		   nvsessdto.setMaxStartTime(maxTimeStamp);
		   resultHashMap.put(uUID, nvsessdto);
		}
		if(allMatchedSidList != null){
		 for(int i=0;i<allMatchedSidList.size();i++){
			   if(str == null){
				   str=allMatchedSidList.get(i);
			   }else{
				   str=str+","+allMatchedSidList.get(i);
			   }	
		   }
		 }
		 // Only the sids matched in this batch are looked up, within the batch's time range, and
		 // the result ends the recursion.
		 return getSessionInfo(str,minTimeStamp,maxTimeStamp,nvPageFilterSPA);
		 
	    }else{
	    	Log.debugLogAlways(className, "getPageData", "", "", "complete==>"+complete);
	    	// No sid in this window matched: try the next window, whose offset getSessions already
	    	// advanced. Recursion ends when a window matches, a query yields no result set, or a
	    	// window is empty.
	    	if(!complete){
	    	  return getSessions(nvPageFilterSPA,timefilter,filtersjson,  uUID);
	    	}
	    	return null;
	    }
		} 
		catch (Exception e) 
		{
			Log.stackTraceLog(className, "getPageData","", "", "Exception-", e);
		} 
		finally
		{
			NVQueryUtils.closeDBResources(pc_conn, stmt, rs1);
		}
	return null;
}


/**
 * Fetches session rows for a comma separated sid list, applying the request's limit and offset,
 * and converts them into NVSessionsDTO objects.
 */
public List<NVSessionsDTO> getSessionInfo(String sid,long StartTime, long EndTime, NVPageFilterSPA nvPageFilterSPA) 
{
  Log.debugLog(className, "getSessionInfo", "", "", "method start:");
	Connection pc_conn = null;
	PreparedStatement  stmt = null;
	ResultSet rs1 = null;
	int limit=nvPageFilterSPA.getLimit();
	// This local hides the scanoffset field: it is the request's paging offset, not the scan
	// window.
	int scanoffset=nvPageFilterSPA.getOffset();
	NVExecuteQuery n= new NVExecuteQuery();
	long stime = System.currentTimeMillis();
	String query=null;
	try {
		if(sid != null){
		String[] table_name = {"nveventsrecordtable","rumsessiontable"};  
		query=NVSPAQuery.createSidsQuery(sid, StartTime, EndTime, limit, scanoffset);
		rs1 =  DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, StartTime,EndTime,table_name));
		if(rs1 == null)
			rs1 =  DBConnectionManager.executeQuery(query);
		}
		// A null sid list or a failed query marks the whole response complete and returns null.
		if(rs1 == null){
			   complete=true;
			   nvRestStructure.setComplete(complete);
		   return null;
		}
		long etime = System.currentTimeMillis() - stime;
	    Log.debugLog(className, "getSessionInfo", "", "", "Execute duration of data Query in millis: " + etime);
	    Log.queryDurationLog(className, "getSessionInfo", EndTime-StartTime,etime, query);

        
		return n.convertSessionRSToCollection(rs1);
	}catch (Exception e) 
	{
		Log.stackTraceLog(className, "getSessionInfo","", "", "Exception-", e);
	} 
	finally
	{
		NVQueryUtils.closeDBResources(pc_conn, stmt, rs1);
	}
	return null;
}

/**
 * One page, used both as a filter built from the request sequence and as a page rebuilt from a
 * session's rows. pageid -2 is the any-page wildcard that parseSeq gives non-page entries and
 * appliedFilters skips; pageinstance is -1 in filter pages.
 */
public class Page {
	Page(int pageid, int pageinstance,String events, String jserror){
		this.pageid = pageid;
		this.pageinstance = pageinstance;
		this.events = events;
		this.jserror=jserror;
	}
	int pageid;
	int pageinstance;
	List<Action> actions;
	String events;
	String jserror;
	/**
	 * Each timing is {min, max} in a filter page, where {-1, -1} means unconstrained; in session
	 * pages getSessionIdList replaces it with a one-element array holding the measured value
	 * divided by 1000, and appliedFilters reads only element 0 of that.
	 */
	int[] dominteractive = {-1,-1};
	int[] onload = {-1,-1};
	int[] contentload = {-1,-1};
	int[] firstbytetime = {-1,-1};
	List<Cookie> cookies;
	List<HttpRequest> requests;
	public int getPageid() {
		return pageid;
	}
	public void setPageid(int pageid) {
		this.pageid = pageid;
	}
	public int getPageinstance() {
		return pageinstance;
	}
	public void setPageinstance(int pageinstance) {
		this.pageinstance = pageinstance;
	}
	public List<Action> getActions() {
		return actions;
	}
	public void setActions(List<Action> actions) {
		this.actions = actions;
	}
	public String getEvents() {
		return events;
	}
	public void setEvents(String events) {
		this.events = events;
	}
	public String getJserror() {
		return jserror;
	}
	public void setJserror(String jserror) {
		this.jserror = jserror;
	}
	public int[] getDominteractive() {
		return dominteractive;
	}
	public void setDominteractive(int[] dominteractive) {
		this.dominteractive = dominteractive;
	}
	public int[] getOnload() {
		return onload;
	}
	public void setOnload(int[] onload) {
		this.onload = onload;
	}
	public int[] getContentload() {
		return contentload;
	}
	public void setContentload(int[] contentload) {
		this.contentload = contentload;
	}
	public int[] getFirstbytetime() {
		return firstbytetime;
	}
	public void setFirstbytetime(int[] firstbytetime) {
		this.firstbytetime = firstbytetime;
	}
	public List<Cookie> getCookies() {
		return cookies;
	}
	public void setCookies(List<Cookie> cookies) {
		this.cookies = cookies;
	}
	public List<HttpRequest> getRequests() {
		return requests;
	}
	public void setRequests(List<HttpRequest> requests) {
		this.requests = requests;
	}
	
	
}

/**
 * A user action; matchUseraction treats two actions as equal only when actionType, idType and id
 * all match.
 */
public class Action {
	public Action(int idType, String id, int actionType) {
		this.idType = idType;
		this.id = id;
		this.actionType = actionType;
	}
	int idType;
	String id;
	int actionType;
	
	public int getIdType() {
		return idType;
	}
	public void setIdType(int idType) {
		this.idType = idType;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getActionType() {
		return actionType;
	}
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	
	
}

/**
 * An HTTP call. In filter pages resourceid starts as the JSON value or "-1", and
 * getXHRRequestClause replaces it with the comma separated metadata ids found for the URL; in
 * session pages built by applyXHRFilter it holds one id from the XHR row. reqheader and reqpayload
 * use "-1" for not set.
 */
public class HttpRequest {
	int statusCode;
	String method;
	String dataUrl;
	String resourceid; // Filled by getXHRRequestClause
	String reqpayload;
	String reqheader;
	public HttpRequest(int statusCode, String method, String dataUrl,
			String resourceid,String reqheader, String reqpayload) {
		this.statusCode = statusCode;
		this.method = method;
		this.dataUrl = dataUrl;
		this.resourceid = resourceid;
		this.reqheader=reqheader;
		this.reqpayload=reqpayload;
	}
	
	public String getReqheader() {
		return reqheader;
	}
	public void setReqheader(String reqheader) {
		this.reqheader = reqheader;
	}
	public String getReqpayload() {
		return reqpayload;
	}
	public void setReqpayload(String reqpayload) {
		this.reqpayload = reqpayload;
	}
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getDataUrl() {
		return dataUrl;
	}
	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}
	public String getResourceid() {
		return resourceid;
	}
	public void setResourceid(String resourceid) {
		this.resourceid = resourceid;
	}
}

/**
 * A cookie condition or a session cookie. Filter cookies from parseSeq carry name, value and the
 * regex and substring flags with encodedcookie null; session cookies from getSessionIdList carry
 * only encodedcookie, the raw cookie column.
 */
public class Cookie {
	String encodedcookie; 
	String cookiename;
	String cookievalue;
	boolean regex = false;
	boolean substring = false; // false means match exact  else sbstring/contain
	public Cookie(String encodedcookie, String cookiename, String cookievalue,
			boolean regex, boolean substring) {
		this.encodedcookie = encodedcookie;
		this.cookiename = cookiename;
		this.cookievalue = cookievalue;
		this.regex = regex;
		this.substring = substring;
	}
	
	public String getEncodedcookie() {
		return encodedcookie;
	}

	public void setEncodedcookie(String encodedcookie) {
		this.encodedcookie = encodedcookie;
	}

	public String getCookiename() {
		return cookiename;
	}
	public void setCookiename(String cookiename) {
		this.cookiename = cookiename;
	}
	public String getCookievalue() {
		return cookievalue;
	}
	public void setCookievalue(String cookievalue) {
		this.cookievalue = cookievalue;
	}
	public boolean isRegex() {
		return regex;
	}
	public void setRegex(boolean regex) {
		this.regex = regex;
	}
	public boolean isSubstring() {
		return substring;
	}
	public void setSubstring(boolean substring) {
		this.substring = substring;
	}
	
}

/**
 * Holds the events string of a standalone "event" entry while getPageWithEvent collects them.
 */
public class Event{
	String events;

	public Event(String events) {
		this.events = events;
	}

	public String getEvents() {
		return events;
	}

	public void setEvents(String events) {
		this.events = events;
	}
	
}

/**
 * Holds the jserrors string of a standalone "jserror" entry while getPageWithEvent collects them.
 */
public class JsError{
	String jsError;

	public JsError(String jsError) {
		this.jsError = jsError;
	}

	public String getJsError() {
		return jsError;
	}

	public void setJsError(String jsError) {
		this.jsError = jsError;
	}
	
}

/**
 * A session's sid and pages in row order; lastPage is the page that further rows for the same page
 * instance are added to.
 */
public class Session{
	public Session(String sid)
	{
		this.sid = sid;
		this.pages = new ArrayList<Page>();
		this.lastPage = null;
	}
	String sid;
	List<Page> pages;
	Page lastPage;
	
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public List<Page> getPages() {
		return pages;
	}
	public void setPages(List<Page> pages) {
		this.pages = pages;
	}
	public Page getLastPage() {
		return lastPage;
	}
	public void setLastPage(Page lastPage) {
		this.lastPage = lastPage;
	}
	
	/**
	 * Clears the existing page list in place rather than replacing it, so getSessionIdList can
	 * reuse one Session object for every sid; anything still holding that list sees it emptied.
	 */
	public void reset(String Sid) {
		this.sid = Sid;
		if (this.pages != null)
			this.pages.clear();
		this.lastPage = null;
	}
}

/**
 * Turns each non-event sequence entry into a Page filter with its user actions, timing ranges,
 * cookie conditions and HTTP calls. Only "page" entries carry a page id; any other type becomes
 * the -2 wildcard. The type field and the useractions, cookies and httpcalls arrays must be
 * present on each entry, otherwise the exception propagates to getSimilarSession's catch.
 */
private ArrayList<Page> parseSeq(JsonArray sequenceFilter) {
	ArrayList<Page> list = new ArrayList<Page>();
	
	for (int i = 0; i < sequenceFilter.size(); i++) {
		JsonObject pageType = (JsonObject)sequenceFilter.get(i);
		String type = pageType.get("type").getAsString();
		
		if (type.equals("event"))
			continue;
		int pageid = -2;
		if (type.equals("page"))
			pageid = pageType.get("pageid").getAsInt();
		
		Page page = new Page(pageid, -1, "", "");
		list.add(page);
		JsonArray actionsfilter = (JsonArray)pageType.get("useractions");
		int eventTypeFilter;
		int idTypeFilter;
		String idFilter;
		
		// Each action needs eventtype, idtype and id; eventtype is stored as the Action's
		// actionType.
		for (int j = 0; j < actionsfilter.size(); j++) {
			JsonObject datavalues = (JsonObject)actionsfilter.get(j);
			
			eventTypeFilter = datavalues.get("eventtype").getAsInt(); 
			idTypeFilter = datavalues.get("idtype").getAsInt();
			idFilter = datavalues.get("id").getAsString();
						
			if (page.actions == null)
				page.actions = new ArrayList<Action>();
			
			page.actions.add(new Action(idTypeFilter, idFilter, eventTypeFilter));
		} 	
		
		String dominteractive = "";
    String onload = "";
    String contentload = "";
    String firstbyte = "";
    
		// Missing timings, or a missing key, leave the Page's default {-1, -1}; the JSON keys
		// domcontentloaded and firstbyte fill contentload and firstbytetime. A range such as
		// "200-800" becomes {200, 800}, and a fresh array is made for each timing so the four
		// fields never share one.
		JsonObject timings = (JsonObject)pageType.get("timings");
		if (timings != null ) {
			if (timings.get("dominteractive") != null)
			  dominteractive = timings.get("dominteractive").getAsString();
			
			if (timings.get("onload") != null)
			  onload = timings.get("onload").getAsString();
			
			if (timings.get("domcontentloaded") != null)
			  contentload = timings.get("domcontentloaded").getAsString();
			
			if (timings.get("firstbyte") != null)
			  firstbyte = timings.get("firstbyte").getAsString();
			
			// each timing is given as a "min-max" range
			int[] time = new int[2];
			if (!dominteractive.equals("")) {
				time[0] = Integer.parseInt(dominteractive.split("-")[0]);
				time[1] = Integer.parseInt(dominteractive.split("-")[1]);
				page.dominteractive = time;
			}
			
	
			time = new int[2];
			if (!onload.equals("")) {
				time[0] = Integer.parseInt(onload.split("-")[0]);
				time[1] = Integer.parseInt(onload.split("-")[1]);
				page.onload = time;
			}
			
		
			time = new int[2];
			if (!contentload.equals("")) {
				time[0] = Integer.parseInt(contentload.split("-")[0]);
				time[1] = Integer.parseInt(contentload.split("-")[1]);
				page.contentload = time;
			}
			
			time = new int[2];
			if (!firstbyte.equals("")) {
				time[0] = Integer.parseInt(firstbyte.split("-")[0]);
				time[1] = Integer.parseInt(firstbyte.split("-")[1]);
				page.firstbytetime = time;
			}
			
		}
		
		
		// Each cookie condition needs cookiename, cookievalue, regex and substring; encodedcookie
		// stays null because only session cookies use it.
		JsonArray cookies = (JsonArray)pageType.get("cookies");
		for (int j = 0; j < cookies.size(); j++) {
			JsonObject datavalues = (JsonObject)cookies.get(j);
			
			String cookiename = datavalues.get("cookiename").getAsString();
			String cookievalue = datavalues.get("cookievalue").getAsString();
			boolean regex = datavalues.get("regex").getAsBoolean();
			boolean substring = datavalues.get("substring").getAsBoolean();		
		
			if (page.cookies == null)
				page.cookies = new ArrayList<Cookie>();
			
			page.cookies.add(new Cookie(null, cookiename, cookievalue, regex, substring));
		} 	
		
		
		String value = null;
		int statuscode;
		String method;
		String resourceid;
		String reqheader=null;
		String reqpayload=null;
		
		resourceid = "-1";
		reqheader="-1";
		reqpayload="-1";
		statuscode = -1;
		
		// Each call's value is its URL, stored as dataUrl; getXHRRequestClause later resolves it
		// to resource ids.
		JsonArray httprequests = (JsonArray)pageType.get("httpcalls");
		for (int j = 0; j < httprequests.size(); j++) {
			JsonObject datavalues = (JsonObject)httprequests.get(j);
			
			value = datavalues.get("value").getAsString();
			statuscode = datavalues.get("statuscode").getAsInt();		
			method = datavalues.get("method").getAsString();
			
			if(datavalues.get("resourceid") != null)
			  resourceid = datavalues.get("resourceid").getAsString();
			if(datavalues.get("reqheader") != null && !datavalues.get("reqheader").getAsString().isEmpty()){
				reqheader=datavalues.get("reqheader").getAsString();
			}
			if(datavalues.get("reqpayload") != null && !datavalues.get("reqpayload").getAsString().isEmpty()){
				reqpayload=datavalues.get("reqpayload").getAsString();
			}
		
			if (page.requests == null)
				page.requests = new ArrayList<HttpRequest>();
			
			page.requests.add(new HttpRequest(statuscode, method,value, resourceid,reqheader,reqpayload));
		} 	
		
		
	}
	return list;
}

private String getXHRRequestClause(ArrayList<Page> filterList) {
  Log.debugLog(className, "getXHRRequestClause", "", "", "method start:");
	String clause = "";
	
	System.out.println("seqFilter  " + filterList);
	
	if (Log.getDebugLevel() > 2)
	  Log.debugLog(className, "getXHRRequestClause", "", "", "filterList.size() : " + filterList.size() + "");
	
	for (int i = 0; i < filterList.size(); i++) {
		Page p = filterList.get(i);
		ArrayList<HttpRequest> filteredRequests = (ArrayList<HttpRequest>)p.requests;
		if (filteredRequests != null){
  		if (Log.getDebugLevel() > 2){
  			Log.debugLog(className, "getXHRRequestClause", "", "", "requests.size() : " + filteredRequests.size());
  		}
      for (int j = 0; j < filteredRequests.size(); j++) {
        HttpRequest request = filteredRequests.get(j);
  
        String dataurl = "";
        
        if (request.dataUrl != null && request.dataUrl.startsWith("https://"))
        	dataurl = request.dataUrl.replace("https://", "");
        else if (request.dataUrl != null && request.dataUrl.startsWith("http://"))
        	dataurl = request.dataUrl.replace("http://", "");
        else if (request.dataUrl != null)
        	dataurl = request.dataUrl;
        
        // Single quotes in the URL are doubled so it stays inside the SQL string literal;
        // string_agg returns the matching ids as one comma separated value in a single row.
        String meatadataQuery = "Select string_agg(id::text, ',') as id from nvdynamicmetadatatable_" + Config.getClientId()  +" where ENTITY_TYPE = 103 and NAME like '%"+ dataurl.replace("'", "''")+"%'";
        if (Log.getDebugLevel() > 2)
          Log.debugLog(className, "getXHRRequestClause", "", "", "getXHRRequestClause query : " + meatadataQuery);
        
        ResultSet rs = null;
        try {
          rs = DBConnectionManager.executeQuery(meatadataQuery);
          // With no matching metadata string_agg yields a null id, so no term is added and
          // resourceid keeps its earlier value.
          while (rs.next()) 
            if (rs.getString("id") != null){
              if (!clause.equals(""))
                clause += " or ";
              clause += " ( pageid = " + p.pageid + " and statuscode = " + request.statusCode + " and resourceid in ("+rs.getString("id") +") ) ";
              // Header and payload text are URL-encoded and quote-escaped before being placed in
              // the ILIKE pattern, and each condition is appended with and after the closing
              // parenthesis of the term.
              if(request.reqheader!=null && !request.reqheader.equals("-1")){
                clause=clause+" and data ILIKE '%22headers%22%"+NVQueryUtils.encodeURIComponent(request.reqheader).replace("'", "''")+"%'";
              }
              if(request.reqpayload!=null && !request.reqpayload.equals("-1")){
                clause=clause+" and data ILIKE '%22postData%22%"+NVQueryUtils.encodeURIComponent(request.reqpayload).replace("'", "''")+"%'";
              }
              // Writing the ids back into the filter request lets matchCalls compare session
              // requests against every id found for the URL.
              request.resourceid=rs.getString("id");
            }
          
            System.out.println("clause "+ clause);
        } catch (Exception e) {
          // A failed lookup is logged and only that call is skipped; the loop goes on with the
          // next call.
          Log.stackTraceLog(className, "", "","", "Exception - ", e);
        } finally {
          NVQueryUtils.closeDBResources(null, null, rs);
        }
        
      }
  
    }
	}
	if (Log.getDebugLevel() > 2)
	  Log.debugLog(className, "getXHRRequestClause", "", "", "Clause : " + clause);
	return clause;
	
}

/**
 * Loads the XHR rows of the candidate sessions that satisfy xhrClause and groups them as sid to
 * Session to Page to HttpRequest. Returns null when there is no clause or no result set; on an
 * exception the sessions already stored in the map are returned.
 */
private HashMap<String, Session> applyXHRFilter(JsonArray sequenceFilter, ArrayList<String> lst, long StartTime, long EndTime) {
  Log.debugLog(className, "applyXHRFilter", "", "", "method start:");
	String clause = xhrClause;
	if(clause.equals(""))
		return null;
	HashMap<String, Session> sessionMap = new HashMap<String, Session>();
	
	String sessionids = null;
	String query = null;
	
	// Candidate sids are joined with commas for the sid in (...) list.
	if(lst!=null){
		for(int i=0;i<lst.size();i++){
			if(sessionids==null){
				sessionids=lst.get(i);
			}else{
				sessionids=sessionids+","+lst.get(i);
			}
			
		}
	}
	// Rows are bounded by the widened time range from getPageData and ordered by sid and page
	// instance, which the grouping loop below depends on.
	if (!clause.equals(""))
		query = "select sid, pageid, pageinstance, resourceid, statuscode, method from nvxhrdatatable_" + Config.getClientId() + " where timestamp >= " + StartTime + " and timestamp < " + EndTime + " and sid in (" + sessionids + ") ";
	if (!clause.equals("")) query += ("and (" + clause +")");
	query += " order by sid,pageinstance ";
	
	if (Log.getDebugLevel() > 2)
	  Log.debugLog(className, "getXHRRequestClause", "", "", "applyXHRFilter : query : " + query);
	
	ResultSet rs = null;
	try {
		String[] table_name = {"nvxhrdatatable"};
		rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, StartTime,EndTime,table_name));
		if(rs == null)
		rs = DBConnectionManager.executeQuery(query);
		if(rs == null)
			return null;
		// -2 serves as a no-previous-page marker and is reset for each session, so a session's
		// first row opens a new Page.
		int prevPageInstance = -2;
		
		Page page = null;
		String sessionIdToAdd = "";
		Session session = null;
		// rows are ordered by sid and pageinstance, so requests are grouped per page of each session
		while (rs.next()) {
			String sessionId = rs.getString("sid");
			int pageId = rs.getInt("pageid");
			int pageinstance = rs.getInt("pageinstance");
			if (sessionMap.get(sessionId) != null && sessionMap.get(sessionId).pages != null )
  			if (Log.getDebugLevel() > 2)
  			  Log.debugLog(className, "getXHRRequestClause", "", "", "sessionMap : " + sessionId + " -- "+sessionMap.get(sessionId).pages.size());	
			// A new sid stores the previous Session in the map before starting a fresh one; the
			// very first row has nothing to store.
			if (!sessionIdToAdd.equals(sessionId)) {
				
				if (!sessionIdToAdd.equals(""))
					sessionMap.put(sessionIdToAdd, session);
				
			  session = new Session(sessionId);
				sessionIdToAdd = sessionId;
				prevPageInstance = -2;
			}
		
			// Rows with the same page instance add requests to the same Page. For rows (A,1),
			// (A,1), (A,2), (B,1), session A gets instance 1 with two requests and instance 2 with
			// one, and B gets instance 1 with one.
			if (prevPageInstance != pageinstance) {
				page = new Page(pageId, pageinstance, "", "");
			}
			HttpRequest req = new HttpRequest(rs.getInt("statuscode"), rs.getString("method"), "", rs.getString("resourceid"), "", "");
			if (page.requests == null)
				page.requests = new ArrayList<HttpRequest>();
		 page.requests.add(req);
		 if (Log.getDebugLevel() > 2)
		   Log.debugLog(className, "applyXHRFilter", "", "", "request size : " + page.requests.size());
		 
			// The Page is added to the session once, on its first row.
			if (prevPageInstance != pageinstance){
				prevPageInstance = pageinstance;
				session.pages.add(page);
			}
		}
		// The last session is stored here because no following sid change flushes it.
		if (session != null )
			sessionMap.put(sessionIdToAdd, session);
	
	} catch (Exception e) {
		Log.stackTraceLog(className, "", "","", "Exception - ", e);
	} finally {
		NVQueryUtils.closeDBResources(null, null, rs);
	}

	if (Log.getDebugLevel() > 2)
	  Log.debugLog(className, "applyXHRFilter", "", "", "applyXHRFilter : sessionMap : " + sessionMap);
	return sessionMap;
}

/**
 * Rebuilds each session from the page and action rows one sid at a time in a reused Session, then
 * asks appliedFilters whether it fits the sequence and collects the sids that do. Rows must arrive
 * grouped by sid and then page instance, since a change of sid closes the current session and a
 * change of instance opens a new page. An exception ends the scan and returns the sids gathered so
 * far.
 */
private ArrayList<String> getSessionIdList(ResultSet rs, JsonArray sequenceFilter, HashMap<String, Session>  sessionMap, NVPageFilterSPA nvPageFilterSPA) {
  Log.debugLog(className, "getSessionIdList", "", "", "method start");
	ArrayList<String> list = new ArrayList<String>();
	String id = null;
	boolean orderStrict = nvPageFilterSPA.isStrictSequence();
	ArrayList<Page> filterList = seqList;
	int idtype = 0;
	int actiontype = 0;
	String cookievalue = null;
	int domInteractiveTime = -1;
	int onloadTime = -1;
	int contentloadTime = -1;
	int firstbyteTime = -1;
	boolean containsId = false;
	boolean containsActionType = false;
	boolean containsIdType = false;
	boolean containsdominteractive = false;
	boolean containsonload = false;
	boolean containscontentload = false;
	boolean containsfirstbyte = false;
	boolean containscookies = false;
	try {
		// The placeholder sid "-1" makes the first row count as a sid change; the final check
		// below skips the session if it is still the placeholder.
		Session sess = new Session("-1");
		ResultSetMetaData rsMetaData = rs.getMetaData();
		int numberOfColumns = rsMetaData.getColumnCount();
		// Optional columns are detected once from the metadata, so rows are read only for columns
		// the page query returned.
		for (int i = 1; i <= numberOfColumns; i++) {
	        if ("id".equals(rsMetaData.getColumnName(i))) containsId = true;
	        if ("eventtype".equals(rsMetaData.getColumnName(i))) containsActionType = true;
	        if ("idtype".contains(rsMetaData.getColumnName(i))) containsIdType = true;
	        if ("dominteractivetime".equals(rsMetaData.getColumnName(i))) containsdominteractive = true;
	        if ("timetoload".equals(rsMetaData.getColumnName(i))) containsonload = true;
	        if ("timetodomcomplete".contains(rsMetaData.getColumnName(i))) containscontentload = true;
	        if ("firstbytetime".contains(rsMetaData.getColumnName(i))) containsfirstbyte = true;
	        if ("cookie".contains(rsMetaData.getColumnName(i))) containscookies = true;
	    }
		while (rs.next()) {
			String sid = rs.getString("sid");
			int pageid = rs.getInt("pageid");
			// null columns keep the value read from the previous row
			if(containsId && rs.getString("id") != null)
		    id = rs.getString("id");
			if(containsActionType && rs.getString("eventtype") != null)
		    actiontype = rs.getInt("eventtype");
			if(containsIdType && rs.getString("idtype") != null)
		    idtype = rs.getInt("idtype");
			if(containsdominteractive && rs.getString("dominteractivetime") != null)
        domInteractiveTime = rs.getInt("dominteractivetime");
			if(containsonload && rs.getString("timetoload") != null)
        onloadTime = rs.getInt("timetoload");
			if(containscontentload && rs.getString("timetodomcomplete") != null)
        contentloadTime = rs.getInt("timetodomcomplete");
			if(containsfirstbyte && rs.getString("firstbytetime") != null)
        firstbyteTime = rs.getInt("firstbytetime");
			if(containscookies && rs.getString("cookie") != null)
        cookievalue = rs.getString("cookie");
			Session session = null;
			if (sessionMap != null)
				session = sessionMap.get(sid);
		
			// Three cases: a new sid closes the previous session and opens its first page, a new
			// page instance opens another page in the same session, and any other row adds to the
			// current page.
			if (!sess.sid.equals(sid)) {
				// The previous session is judged before reset clears its pages.
				if (appliedFilters(sess, filterList, orderStrict)) 
					list.add(sess.sid);
				
				sess.reset(rs.getString("sid"));
				
				sess.pages.add(new Page(pageid, rs.getInt("pageinstance"), "", ""));
				sess.lastPage = sess.pages.get(sess.pages.size() - 1);
				
				if (id != null) {
					if (sess.lastPage.actions == null)
						sess.lastPage.actions = new ArrayList<Action>();
					
					sess.lastPage.actions.add(new Action(idtype, id, actiontype));
				}
				
				if (domInteractiveTime != -1)
				{
					// Timings are divided by 1000 into a one-element array, e.g. 2500 becomes {2};
					// integer division drops the remainder.
					int[] time = {domInteractiveTime/1000};
					sess.lastPage.dominteractive = time;
				}
				if (onloadTime != -1) 
				{
					int[] time = {onloadTime/1000};
					sess.lastPage.onload = time;
				}
				
				if (contentloadTime != -1) 
				{
					int[] time = {contentloadTime/1000};
					sess.lastPage.contentload = time;
				}
				
				if (firstbyteTime != -1) {
					int[] time = {firstbyteTime/1000};
					sess.lastPage.firstbytetime = time;
				}
				if (cookievalue != null) {
					if (sess.lastPage.cookies == null)
						sess.lastPage.cookies = new ArrayList<Cookie>();
					sess.lastPage.cookies.add(new Cookie(cookievalue, null, null, false, false));
				}
				
				// The XHR requests whose page instance equals this page's become the page's
				// request list; page ids are not compared.
				if (session != null) {
					if (sess.lastPage.requests == null)
						sess.lastPage.requests = new ArrayList<HttpRequest>();
					
					if (Log.getDebugLevel() > 2)
					  Log.debugLog(className, "getSessionIdList", "", "", "1sess.pages.size() : " + session.pages.size());
					for (int i = 0; i < session.pages.size(); i++) {
						Page p = session.pages.get(i);
						if (Log.getDebugLevel() > 2)
						  Log.debugLog(className, "getSessionIdList", "", "", "1p.requests.size() : " + p.requests.size());
						if (p.pageinstance == sess.lastPage.pageinstance)
							sess.lastPage.requests = p.requests;
					}
				}
			}else if (sess.lastPage.pageinstance != rs.getInt("pageinstance")) {
				
				// Same sid, new page instance: the same attachments as for a first page, on a new
				// Page.
				sess.pages.add(new Page(rs.getInt("pageid"), rs.getInt("pageinstance"), "", ""));
				sess.lastPage = sess.pages.get(sess.pages.size() - 1);
				
				if (id != null) {
					if (sess.lastPage.actions == null)
						sess.lastPage.actions = new ArrayList<Action>();
					
					sess.lastPage.actions.add(new Action(idtype, id, actiontype));
				}
				
				if (domInteractiveTime != -1) {
					int[] time = {domInteractiveTime/1000};
					sess.lastPage.dominteractive = time;
				}
				if (onloadTime != -1) {
					int[] time = {onloadTime/1000};
					sess.lastPage.onload = time;
				}
				
				if (contentloadTime != -1) {
					int[] time = {contentloadTime/1000};
					sess.lastPage.contentload = time;
				}
				
				if (firstbyteTime != -1) {
					int[] time = {firstbyteTime/1000};
					sess.lastPage.firstbytetime = time;
				}
				
				if (cookievalue != null) {
					if (sess.lastPage.cookies == null)
						sess.lastPage.cookies = new ArrayList<Cookie>();
					sess.lastPage.cookies.add(new Cookie(cookievalue, null, null, false, false));
				}
				if (session != null) {
					if (sess.lastPage.requests == null)
						sess.lastPage.requests = new ArrayList<HttpRequest>();
					
					if (Log.getDebugLevel() > 2)
					  Log.debugLog(className, "getSessionIdList", "", "", "2sess.pages.size() : " + session.pages.size());
					for (int i = 0; i < session.pages.size(); i++) {
						Page p = session.pages.get(i);
						if (Log.getDebugLevel() > 2)
						  Log.debugLog(className, "getSessionIdList", "", "", "2p.requests.size() : " + p.requests.size());
						if (p.pageinstance == sess.lastPage.pageinstance)
							sess.lastPage.requests = p.requests;
					}
				}
			} else {
				// Same page: another action is appended, timings are overwritten with the latest
				// non-null values and another Cookie is added for the current cookie value.
				if (id != null) {
					if (sess.lastPage.actions == null)
						sess.lastPage.actions = new ArrayList<Action>();
					
					sess.lastPage.actions.add(new Action(idtype, id, actiontype));
				}
				
				if (domInteractiveTime != -1) {
					int[] time = {domInteractiveTime/1000};
					sess.lastPage.dominteractive = time;
				}
				if (onloadTime != -1) {
					int[] time = {onloadTime/1000};
					sess.lastPage.onload = time;
				}
				
				if (contentloadTime != -1) {
					int[] time = {contentloadTime/1000};
					sess.lastPage.contentload = time;
				}
				
				if (firstbyteTime != -1) {
					int[] time = {firstbyteTime/1000};
					sess.lastPage.firstbytetime = time;
				}
				
				
				if (cookievalue != null) {
					if (sess.lastPage.cookies == null)
						sess.lastPage.cookies = new ArrayList<Cookie>();
					sess.lastPage.cookies.add(new Cookie(cookievalue, null, null, false, false));
				}
				if (session != null) {
					if (Log.getDebugLevel() > 2)
					  Log.debugLog(className, "getSessionIdList", "", "", "3sess.pages.size() : " + session.pages.size());
					if (sess.lastPage.requests == null)
						sess.lastPage.requests = new ArrayList<HttpRequest>();
					
					for (int i = 0; i < session.pages.size(); i++) {
						Page p = session.pages.get(i);
						if (Log.getDebugLevel() > 2)
						  Log.debugLog(className, "getSessionIdList", "", "", "3p.requests.size() : " + p.requests.size());
						if (p.pageinstance == sess.lastPage.pageinstance)
							sess.lastPage.requests = p.requests;
					}
				}
			}
		}
		
		// The last session has no following sid change, so it is judged here.
		if (!sess.sid.equals("-1"))
			if (appliedFilters(sess, filterList, orderStrict)) 
				list.add(sess.sid);
		
	}catch (Exception e) {
		Log.stackTraceLog(className, "getSessionIdList", "", "", "Exception: ", e);
	}
		
	return list;
}

/**
 * True when every filter request matches at least one page request on resource id, method and
 * status code; one page request may satisfy several filters. A filter resourceid with commas
 * matches any of its ids, so "12,15" with GET and 200 accepts a page request with id "15", GET and
 * 200.
 */
private boolean matchCalls(ArrayList<HttpRequest> pagerequests, ArrayList<HttpRequest> filters) {
  Log.debugLog(className, "matchCalls", "", "", "method start");
	int mutate = 0;
	
	if (Log.getDebugLevel() > 2){
    Log.debugLog(className, "matchCalls", "", "", "matchCalls : pagerequests.size() :  " + pagerequests.size() +" filters.size() : "+filters.size());
	}
	if (Log.getDebugLevel() > 2){
	  Log.debugLog(className, "matchCalls", "", "", "pagerequests & filters : " + gson.toJson(pagerequests) + " -------------- " + gson.toJson(filters));
	}
	
	for (int j = 0; j < filters.size(); j++) {
		int k;
		for (k = 0; k < pagerequests.size(); k++) {
			HttpRequest request = pagerequests.get(k);
			HttpRequest filter = filters.get(j);
			
			if (filter.resourceid.contains(",")){
				boolean found = false;
				String[] res = filter.resourceid.split(",");
				for(int l =0;l<res.length;l++){
					if (request.resourceid.equals(res[l]) && request.method.equals(filter.method) && request.statusCode == filter.statusCode) {
							found = true;
					break;
				}
			}
				if(found)
					break;
	}else if (request.resourceid.equals(filter.resourceid) && request.method.equals(filter.method) && request.statusCode == filter.statusCode) {
		break;
	}
		}
		// The inner loop ran past the last page request without a break, so this filter has no
		// match.
		if (k == pagerequests.size())
			return false;
	}
	
	return true;
}

/**
 * True when each filter action is matched by a different page action on action type, id type and
 * id. mutate marks page actions already used, so two identical filter actions need two identical
 * actions on the page.
 */
private boolean matchUseraction(ArrayList<Action> pageactions, ArrayList<Action> filters) {
  Log.debugLog(className, "matchUseraction", "", "", "method start");
	int mutate[] = new int[pageactions.size()];
	
	if (Log.getDebugLevel() > 2){
	  Log.debugLog(className, "matchUseraction", "", "", "matchUseraction : filters.size() : " +filters.size() +" actions.size() "+pageactions.size());
	}
	for (int j = 0; j < filters.size(); j++) {
		int k;
		for (k = 0; k < pageactions.size(); k++) {
			if (mutate[k] != 0)
				continue; // to not allow same actions to match with one on page
			
			Action action = pageactions.get(k);
			Action filter = filters.get(j);
			if (Log.getDebugLevel() > 2){
			  Log.debugLog(className, "matchUseraction", "", "", "action :  " + gson.toJson(action));
			}
			if (Log.getDebugLevel() > 2){
			  Log.debugLog(className, "matchUseraction", "", "", "filter :  " + gson.toJson(filter));
			}
			if (action.actionType == filter.actionType && action.idType == filter.idType && action.id.equals(filter.id)) {
				mutate[k] = 1;
				break;
			}
		}
		
		// No unused page action matched this filter.
		if (k == pageactions.size())
			return false;
	}
	return true;
}

/**
 * True when every cookie filter is satisfied by the encoded cookie string of the first entry in
 * pagecookies. substring false with regex false is an exact name=value test per decoded cookie,
 * substring false with regex true finds the value pattern inside the named cookie's value, regex
 * true with substring true also takes the exact test, and substring true with regex false searches
 * the encoded name=value in the raw string.
 */
private boolean matchCookies(ArrayList<Cookie> pagecookies, ArrayList<Cookie> filters) {
  Log.debugLog(className, "matchCookies", "", "", "method start");
	int mutate[] = new int[pagecookies.size()];
	String c1 = "";
	String c2 = "";
	
	if (Log.getDebugLevel() > 2){
	  Log.debugLog(className, "matchCookies", "", "", "filters.size() : " +filters.size()+ ", cookies.size() : "+pagecookies.size());
	}
	for (int j = 0; j < filters.size(); j++) {
	Cookie filter = filters.get(j);
	Cookie cookie = pagecookies.get(0);
	if(filter.substring == false || filter.regex == true){
		String decodedcookie;
		try {
			// The single-argument URLDecoder.decode uses the platform default charset; a string it
			// cannot decode is treated as empty, which splits into a single empty part.
			decodedcookie = URLDecoder.decode(cookie.encodedcookie);
		} catch (Exception e) {
			Log.debugLog(className, "matchCookies", "", "", "Exception while decoding cookie : " + cookie.encodedcookie);
			decodedcookie = "";
		}
		String[] cookielist = decodedcookie.split(";");
		int k;
		for (k = 0; k < cookielist.length; k++) {
			// The expected pair is name=encoded value, with | first replaced by %PIPE% and any %20
			// in the encoded result turned into %2B.
			String exactfilter = filter.cookiename.trim()+"="+NVQueryUtils.encodeURIComponent(filter.cookievalue.trim().replaceAll("\\|","%PIPE%")).replaceAll("%20", "%2B");
			if (filter.substring == false && filter.regex == true) {
				if (Log.getDebugLevel() > 2)
				  Log.debugLog(className, "matchCookies", "", "", "CASE2 : filter.cookiename : " + filter.cookiename + " filter.cookievalue: " + filter.cookievalue);
				if (Log.getDebugLevel() > 2)
				  Log.debugLog(className, "matchCookies", "", "", "CASE2 : cookie.encodedcookie : " + decodedcookie);
				if (Log.getDebugLevel() > 2)
				  Log.debugLog(className, "matchCookies", "", "", "CASE2 : cookielist[" + k + "] : " + cookielist[k]);
				
				String[] cname = new String[0];
				if (cookielist[k].contains("="))
					cname = cookielist[k].split("=");
				if (Log.getDebugLevel() > 2)
				  Log.debugLog(className, "matchCookies", "", "", "cname : " + cname.length + " , cname[0] : " + cname[0]);
				
				// Only parts of the form name=value with the filter's name are tested; the value
				// is trimmed before matching.
				if (cname.length > 1 && filter.cookiename.trim().equals(cname[0].trim())) {
					if (Log.getDebugLevel() > 2)
					  Log.debugLog(className, "matchCookies", "", "", "CASE 2: Matched COOKIE NAME  : " + filter.cookievalue + " --- " + Pattern.matches(filter.cookievalue, cname[1].trim()) + "\n");
					// The filter value is wrapped in .* on both sides, so it may match anywhere
					// inside the cookie value, e.g. pattern b accepts value abc.
					if (Pattern.matches(".*" + filter.cookievalue + ".*", cname[1].trim())) {
						if (Log.getDebugLevel() > 2)
						  Log.debugLog(className, "matchCookies", "", "", "CASE 2: Matched");
						break;
					}
				}
			} else {
				if (Log.getDebugLevel() > 2)
				  Log.debugLog(className, "matchCookies", "", "", "CASE3 : filter.cookiename : " + filter.cookiename + " filter.cookievalue: " + filter.cookievalue+"\n");
				if (Log.getDebugLevel() > 2)
				  Log.debugLog(className, "matchCookies", "", "", "filter : " + exactfilter + " ," + "cookie.encodedcookie : "+decodedcookie);
				
				if (exactfilter.equals(cookielist[k].trim())) {
					if (Log.getDebugLevel() > 2)
					  Log.debugLog(className, "matchCookies", "", "", "CASE 3: Matched \n");
					break;
				}
			}
		}
		
		// No decoded part satisfied this filter.
		if (k == cookielist.length)
			return false;
	
}else{
	
  if (Log.getDebugLevel() > 2){
    Log.debugLog(className, "matchCookies", "", "", "CASE1:  filter.cookiename : " + filter.cookiename + " filter.cookievalue: " + filter.cookievalue);
  }
		// Here the whole name=value pair is encoded, including =, and searched for as a substring
		// of the still-encoded cookie.
		String encodedfilter = NVQueryUtils.encodeURIComponent(filter.cookiename.trim()+"="+filter.cookievalue.trim().replaceAll("\\|","%PIPE%")).replaceAll("%20", "%2B");
		
		if (Log.getDebugLevel() > 2)
		  Log.debugLog(className, "matchCookies", "", "", "encodedfilter : " + encodedfilter + " ," + "cookie.encodedcookie : "+cookie.encodedcookie);
		if (cookie.encodedcookie.indexOf(encodedfilter) == -1)
			return false;
		if (Log.getDebugLevel() > 2)
		  Log.debugLog(className, "matchCookies", "", "", "CASE1: matched cookie");
		continue;
}
	}
	
	return true;
}

/**
 * True when the session's pages satisfy the filter pages in order, with other pages allowed in
 * between. In strict mode the page ids must also appear as one contiguous run, checked first by
 * applySequnceFilter.
 */
private boolean appliedFilters(Session s, ArrayList<Page> filterList, boolean orderStrict) {
	if (Log.getDebugLevel() > 2){
	  Log.debugLog(className, "appliedFilters", "", "", "method start with strict mode : " + orderStrict);
	}
	boolean pageInteractiveTimingMatch = false;
	boolean pageOnLoadMatch = false;
	boolean pageContentTimingMatch = false;
	boolean pageFirstByteTimingMatch = false;
	
	if (Log.getDebugLevel() > 2){
    Log.debugLog(className, "appliedFilters", "", "", "filterList.size : " + filterList.size() + " ,session.pages.size : " + s.pages.size());
  }
	if (Log.getDebugLevel() > 2){
    Log.debugLog(className, "appliedFilters", "", "", "session.sid : " + s.sid);
  }
	if (Log.getDebugLevel() > 2){
    Log.debugLog(className, "appliedFilters", "", "", "filetrList:  " + gson.toJson(filterList));
  }
	if (Log.getDebugLevel() > 2){
    Log.debugLog(className, "appliedFilters", "", "", "session:  " + gson.toJson(s));
  }
	if (orderStrict) {
	
		boolean success = applySequnceFilter(s, filterList);
		if (success == false)
			return success;
	}

	if (Log.getDebugLevel() > 2){
    Log.debugLog(className, "appliedFilters", "", "", "session.pages:  " + s.pages.size() + " filterList : " + filterList.size());
  }
	
	// i indexes filter pages and j session pages; j moves on every iteration while i moves only
	// when page j satisfies filter i. Filters [A, any] against pages [B, A, C] skip B, match A,
	// then match C with the wildcard, so i reaches 2 and the session passes when no other
	// condition fails.
	int i = 0, j = 0;
	for (; i < filterList.size() && j < s.pages.size(); j++) {
	  pageInteractiveTimingMatch = false;
	  pageOnLoadMatch = false;
	  pageContentTimingMatch = false;
	  pageFirstByteTimingMatch = false;
		boolean pageRequestMatch = false;
		boolean pageCookiesMatch = false;
		Page filterPage = filterList.get(i);
		Page page = s.pages.get(j);
				
		if (filterPage.pageid != -2 && filterPage.pageid != page.pageid)
			continue;
		// A timing range holds when the page value lies strictly between min and max, e.g. {1, 3}
		// accepts 2 but not 1 or 3; a page without that timing keeps -1 and fails any range whose
		// min is -1 or more.
		if (filterPage.contentload[0] == -1 && filterPage.contentload[1] == -1)
			pageContentTimingMatch = true;
		else if (filterPage.contentload[0] < page.contentload[0] && filterPage.contentload[1] > page.contentload[0])
			pageContentTimingMatch = true;
		
		if (filterPage.dominteractive[0] == -1 && filterPage.dominteractive[1] == -1)
			pageInteractiveTimingMatch = true;
		else if (filterPage.dominteractive[0] < page.dominteractive[0] && filterPage.dominteractive[1] > page.dominteractive[0])
			pageInteractiveTimingMatch = true;
		
		if (filterPage.firstbytetime[0] == -1 && filterPage.firstbytetime[1] == -1)
			pageFirstByteTimingMatch = true;
		else if (filterPage.firstbytetime[0] < page.firstbytetime[0] && filterPage.firstbytetime[1] > page.firstbytetime[0])
			pageFirstByteTimingMatch = true;
		
		if (filterPage.onload[0] == -1 && filterPage.onload[1] == -1)
			pageOnLoadMatch = true;
		else if (filterPage.onload[0] < page.onload[0] && filterPage.onload[1] > page.onload[0])
			pageOnLoadMatch = true;
		
		if (Log.getDebugLevel() > 2){
	    Log.debugLog(className, "appliedFilters", "", "", "pageTimingMatched for session:  " + gson.toJson(page));
	  }
		
		
		// A filter with no actions, cookies or calls is satisfied by timings alone. Otherwise a
		// page with no actions, cookies or calls cannot satisfy it, and the loop moves to the next
		// page without advancing i.
		if (pageInteractiveTimingMatch && pageContentTimingMatch && pageOnLoadMatch && pageFirstByteTimingMatch && 
				(filterPage.actions == null || filterPage.actions.size() == 0) && 
				(filterPage.cookies == null || filterPage.cookies.size() == 0) && 
				(filterPage.requests == null || filterPage.requests.size() == 0)) {
			i++;
			continue;
		}
		else if ((page.actions == null || page.actions.size() == 0) && 
				(page.cookies == null || page.cookies.size() == 0) && 
				(page.requests == null || page.requests.size() == 0))
			continue;
		
		//compare cookie
		
		if (filterPage.cookies == null || filterPage.cookies.size() == 0)
			pageCookiesMatch = true;

		// Cookies are compared only when all timings hold, the filter has cookies and the page has
		// some; a page with no cookies leaves pageCookiesMatch false, and nothing later can
		// advance i.
		if (pageInteractiveTimingMatch && pageOnLoadMatch && pageContentTimingMatch && pageFirstByteTimingMatch && 
				!pageCookiesMatch && page.cookies != null && page.cookies.size() > 0) {
			if (matchCookies((ArrayList<Cookie>) page.cookies, (ArrayList<Cookie>) filterPage.cookies))
				pageCookiesMatch = true;
			else
				continue;
		}
		
		//compare requests
		
		if (filterPage.requests == null || filterPage.requests.size() == 0)
			pageRequestMatch = true;
		
		
		// Calls are compared only once timings and cookies hold; a failing comparison moves on to
		// the next session page.
		if (pageInteractiveTimingMatch && pageCookiesMatch && pageOnLoadMatch && pageContentTimingMatch && pageFirstByteTimingMatch && 
				!pageRequestMatch && page.requests != null && page.requests.size() > 0) {
			if (matchCalls((ArrayList<HttpRequest>) page.requests, (ArrayList<HttpRequest>) filterPage.requests))
				pageRequestMatch = true;
			else
				continue;
		}
		
			
		//compare user actions
		
		if (pageCookiesMatch && pageRequestMatch && pageInteractiveTimingMatch && pageOnLoadMatch && pageContentTimingMatch && pageFirstByteTimingMatch &&
				(filterPage.actions == null || filterPage.actions.size() == 0)) {	
					// Everything held and the filter has no actions, so this filter page is
					// satisfied.
					i++;
					continue;
		}
		
		// Actions are matched last; a page with no actions, or a failed action match, falls
		// through to the next page with i unchanged.
		if ((page.actions != null && page.actions.size() != 0) && 
		  pageCookiesMatch && pageRequestMatch && pageInteractiveTimingMatch && pageOnLoadMatch && pageContentTimingMatch && pageFirstByteTimingMatch) {	
			if (matchUseraction((ArrayList<Action>) page.actions, (ArrayList<Action>) filterPage.actions)) {
				i++;
				continue;
			}
		}
		
	}
	// Unmatched filter pages remain, so the session does not fit.
	if (i != filterList.size())
		return false;
	
		return true;
}

/**
 * Collects the event and JS-error conditions of the sequence into filtersObject and counts its
 * page entries. Event and error ids listed on a page entry become id:pageid pairs, while
 * standalone event and jserror entries are joined as plain lists; "action" entries are ignored.
 * For page 4 with events "1,2" and a standalone event "7", eventWithPage is {1:4,2:4} and
 * eventWithoutPage is 7.
 */
private void getPageWithEvent(JsonArray sequenceFilter) 
{
  Log.debugLog(className, "getPageWithEvent", "", "", "method start");
  String eventWithoutPage = null;
  String eventWithPage = null;
  String jsErrorWithoutPage = null;
  String jsErrorWithPage = null;
  
  List<Page> pageList = new ArrayList<Page>();
  List<Event> eventList = new ArrayList<Event>();
  List<JsError> jsErrorList = new ArrayList<JsError>();
  
  try {
    for (int i = 0; i < sequenceFilter.size(); i++) {
      
      JsonObject pageType = (JsonObject)sequenceFilter.get(i);
      String type = pageType.get("type").getAsString();
      
      if (type.equals("action"))
        continue;
      int pageid = -2;
      
      String events = "";
      String jserror = "";
      
      // A JSON null page id leaves the -2 wildcard in place.
      if (pageType.get("pageid") != null && !pageType.get("pageid").toString().equals("null"))
        pageid = pageType.get("pageid").getAsInt();
      
      if (pageType.get("events") != null) 
      {
        events = pageType.get("events").getAsString();  
      }
      
      if(pageType.get("jserrors") != null )
      {
        jserror = pageType.get("jserrors").getAsString();
      }
      
      if(type.equals("page")) 
      {
        // pageCountInSeq grows with every call, and getSessions calls this method only while
        // counter is 0.
        pageCountInSeq++;
        pageList.add(new Page(pageid, -1, events, jserror));
      }
      if(type.equals("event"))
        eventList.add(new Event(events));
      if(type.equals("jserror"))
        jsErrorList.add(new JsError(jserror));
    }
    
    for(int k=0; k< pageList.size(); k++)
    {
      Page pageObj = pageList.get(k);
      
      String events = pageObj.getEvents();
      String jserrors = pageObj.getJserror();
      
      
      // Comma separated ids are paired one by one with the page id; empty items, as in "1,,2" or a
      // trailing comma, are skipped.
      if (events.contains(","))
      {
        String[] eventArr = events.split(",");
        
        for(int j=0; j< eventArr.length; j++)
        {
          if (eventArr[j].equals(""))
            continue;
          
          if(eventWithPage == null)
            eventWithPage = eventArr[j] + ":"+ pageObj.getPageid();
          else
            eventWithPage = eventWithPage + "," + eventArr[j] + ":" + pageObj.getPageid();
        }
      }
      else if (!events.equals(""))
      {
        if(eventWithPage == null)
          eventWithPage = events + ":" + pageObj.getPageid();
        else
          eventWithPage = eventWithPage + "," + events + ":" + pageObj.getPageid();
      }
      
      if (jserrors.contains(","))
      {
        String[] jserrorArr = jserrors.split(",");
        
        for(int j=0; j< jserrorArr.length; j++)
        {
          if (jserrorArr[j].equals(""))
            continue;
          
          if(jsErrorWithPage == null)
            jsErrorWithPage = jserrorArr[j] + ":"+ pageObj.getPageid();
          else
            jsErrorWithPage = jsErrorWithPage + "," + jserrorArr[j] + ":" + pageObj.getPageid();
        }
      }
      else if(!jserrors.equals(""))
      {
        if(jsErrorWithPage == null)
          jsErrorWithPage = jserrors + ":" + pageObj.getPageid();
        else
          jsErrorWithPage = jsErrorWithPage + "," + jserrors + ":" + pageObj.getPageid();
      }
    }
    
    for(int i=0; i<eventList.size(); i++) 
      if(!eventList.get(i).getEvents().equals(""))  
      {
        if(eventWithoutPage == null)
          eventWithoutPage = eventList.get(i).getEvents();
        else
          eventWithoutPage = eventWithoutPage + "," + eventList.get(i).getEvents();
      }
    
    for(int j=0; j<jsErrorList.size(); j++)
    {
      if(!jsErrorList.get(j).getJsError().equals(""))
      {
        if(jsErrorWithoutPage == null)
          jsErrorWithoutPage = jsErrorList.get(j).getJsError();
        else
          jsErrorWithoutPage = jsErrorWithoutPage + "," + jsErrorList.get(j).getJsError();
      }
    }
    
    // The with-page lists are wrapped in braces and the plain lists are not. Properties are added
    // only here, so an exception earlier leaves filtersObject unchanged, though pageCountInSeq may
    // already have been increased.
    if(eventWithPage != null)
      filtersObject.addProperty("eventWithPage", "{"+eventWithPage+"}");
    
    if(eventWithoutPage != null)
      filtersObject.addProperty("eventWithoutPage", eventWithoutPage);
    
    if(jsErrorWithPage != null)
      filtersObject.addProperty("jsErrorWithPage", "{"+jsErrorWithPage+"}");
    
    if(jsErrorWithoutPage != null)
      filtersObject.addProperty("jsErrorWithoutPage", jsErrorWithoutPage);
  }
  catch (Exception e) {
    Log.stackTraceLog(className, "getPageWithEvent", "", "", "Exception:", e);
  }
}

/**
 * Builds the extra AND conditions for the session query from the request's attribute filters; each
 * fragment starts with and, so the result is either empty or a chain such as " and devicetype IN
 * ('1','2') and browserid in ('3')" for device "1,2" and browser "3".
 */
private String parseFilters(SimilarSessionFilters filters){
  
  String whereclause = "";
  if (filters.getDevice() != null)
    whereclause+=" and devicetype IN ("+toInList(filters.getDevice())+")";

  if (filters.getBrowser() != null)
    whereclause+=" and browserid in ("+toInList(filters.getBrowser())+")";

  if (filters.getLocation() != null) 
    whereclause+=" and locationid in ("+toInList(filters.getLocation())+")";

  if (filters.getChannel() != null) 
    whereclause+=" and channel in ("+toInList(filters.getChannel())+")";

  // Segment ids are comma separated integers; a non-number throws NumberFormatException, which
  // getSessions catches before returning null.
  if(filters.getUserSegment() != null) 
  {
    String userSegment = filters.getUserSegment();
    int[] segmentMaskValues= NVDataContainer.getUserSegmentMaskValue();
    int segmentArr[] =  null;
    String segmentString[] = userSegment.split(",");
    segmentArr = new int[segmentString.length];
    for (int i = 0;i < segmentString.length; i++)
      segmentArr[i] = Integer.parseInt(segmentString[i]);
    
    
    whereclause+=" and segmentmask "+NVUtils.getSegmentFilterStr(segmentMaskValues, segmentArr);
  }
 
  if(filters.getPlatform() != null && !filters.getPlatform().equals("")) { 
    
  
  // Windows and Android are encoded and upper-cased; other platform names are encoded with single
  // quotes doubled. Both are matched as a substring with LIKE.
  if(filters.getPlatform().trim().equalsIgnoreCase("Windows") || filters.getPlatform().trim().equalsIgnoreCase("Android"))
   whereclause+=" AND "+"platform LIKE '%"+NVQueryUtils.encodeURIComponent(filters.getPlatform().trim()).toUpperCase()+"%'";
  else
    whereclause+=" AND platform LIKE '%"+NVQueryUtils.encodeURIComponent(filters.getPlatform().trim()).replace("'", "''")+"%'";
     
  }
  
  // The version is matched as a substring, with single quotes doubled and no encoding.
  if(filters.getPlatformVersion() != null && !filters.getPlatformVersion().equals(""))
  
     whereclause+=" AND mobileosversion LIKE '%"+filters.getPlatformVersion().replace("'", "''")+"%'";
  
  return whereclause;
}

// builds a comma separated list of SQL string literals from a comma separated value list
static String toInList(String values) {
  // Items already wrapped in single quotes are unwrapped and unescaped first, so " x , 'y' " and
  // "x,y" both give 'x','y', and o'k gives 'o''k'. An empty input gives one empty literal ''.
  StringBuilder sb = new StringBuilder();
  for (String v : values.split(",")) {
    String t = v.trim();
    if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'"))
      t = t.substring(1, t.length() - 1).replace("''", "'");
    if (sb.length() > 0)
      sb.append(",");
    sb.append("'").append(t.replace("'", "''")).append("'");
  }
  return sb.toString();
}

// true if the filter page ids occur as one contiguous run within the session page ids
public boolean applySequnceFilter(Session session, ArrayList<Page> filterList) 
{
  
  // Page ids are copied into int arrays; parseInt of the id's own string form returns the same
  // value.
  int[] sessionPageIds = new int[session.pages.size()];
  int[] filterPageIds =  new int[filterList.size()];
  Log.debugLog(className, "applySequnceFilter", "", "", "method start : "+filterList.size()+ " --- "+session.pages.size());
  
   
  for(int i=0;i<filterList.size();i++){
    filterPageIds[i] = Integer.parseInt(filterList.get(i).pageid+"");
   }
 
 for(int i=0;i<session.pages.size();i++){
  sessionPageIds[i] = Integer.parseInt(session.pages.get(i).pageid+"");
   }
 
  
  // A filter longer than the session cannot fit. An empty filter list also returns false, since
  // the inner loop never reaches its last index.
  if(filterPageIds.length> sessionPageIds.length){
    return false;
  }

  if (Log.getDebugLevel() > 2) {
    Log.debugLog(className, "applySequnceFilter", "", "", "pageid array of session:  " + Arrays.toString(sessionPageIds)+"pageid array of filterlist"+Arrays.toString(filterPageIds));
  }
  
  // Tries every start position: session [1,2,3,4] with filter [2,3] matches at position 1, while
  // filter [2,4] fails at every position because the ids must be adjacent.
  for(int i=0;i<(sessionPageIds.length-filterPageIds.length+1);i++)
  {
    int j=0;
    for(j=0;j<filterPageIds.length;j++)
    {
      
      if(sessionPageIds[i+j]!=filterPageIds[j])
      {
        break;
      }
      if(j==(filterPageIds.length-1))
      {
        return true;
      }
    }
  }
  
  return false;
}

}
