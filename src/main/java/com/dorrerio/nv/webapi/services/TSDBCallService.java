/*
 * Builds a TSDB data request from a graph request, calls the adapter, and groups the returned
 * metric rows into lists of NVGraphData keyed by "mgId_metricId". The constructor takes such a
 * grouped map and a list of pages. It writes the business-process totals into the funnel DTO, then
 * fills six insertion-ordered maps per page that the getters expose: entry counts, exit counts,
 * exit events, session exits, session exit events and transit events. The grouped map must be
 * built first, through getBPGraphData on an instance made with the no-argument constructor, and
 * then passed to the constructor. The static status is shared by every instance.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.gui.server.external.dto.CheckGraphDataResponseDTO;
import com.dorrerio.gui.server.external.utility.RestCallConstant;
import com.dorrerio.nv.bp.BPFunnelDataDTO;
import com.dorrerio.nv.dto.BPGraphDataDTO;
import com.dorrerio.nv.dto.NVGraphData;
import com.dorrerio.nv.util.Log;
import com.dorrerio.tsdb.adapter.TSDBAdapter;
import com.dorrerio.tsdb.dto.common.Duration;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.DataContext;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.dto.data.GraphContext;
import com.dorrerio.tsdb.dto.data.ResponseMetricData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import com.dorrerio.nv.util.ExecutionDateTime;
import pac1.Bean.Scenario;

public class TSDBCallService {

    private String className = "TSDBCallService";
    /**
     * Starts at 0 and is replaced only when a request carries a viewBy other than -1, so an
     * instance keeps the last value it was given for later calls.
     */
    int viewBy = 0;
    /**
     * Joined with presetSeprator and the two millisecond times to form the duration preset string.
     */
    private String preset = "SPECIFIED";
    private String presetSeprator = "_";
    private String dateFormat = "MM/dd/yyyy HH:mm:ss";
    private String separator = ">";
    TSDBAdapter tsdbAdapter = new TSDBAdapter();
    /**
     * Replaced with a new map on every fillGraphMap call; the constructor and getBPGraphData work
     * on their own parameter or local of the same name.
     */
    HashMap<String, ArrayList<NVGraphData>> graphMap = null;
    
    /**
     * All six per-page maps keep the order in which pages were processed, and each page gets a key
     * even when no rows match it (an empty inner map, or 0 for exit counts).
     */
    private LinkedHashMap<String, LinkedHashMap<String, Long>> entryCountByPageMap = new LinkedHashMap<>();// <Page, <Channel, count>>
    private LinkedHashMap<String, Long> exitCountByPageMap = new LinkedHashMap<>();//<Page, count>
    private LinkedHashMap<String, LinkedHashMap<String, Long>> bpExitEventsByPageMap = new LinkedHashMap<>(); // <Page, <eventName, count>>
    private LinkedHashMap<String, LinkedHashMap<String, Long>> bpSessionExitCountByPageMap = new LinkedHashMap<>(); // <Page, <exitPage, count>>
    private LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Long>>> bpSessionExitEventsByEXITPageMap = new LinkedHashMap<>();//<EntryPage, <ExitPage, <eventName, count>>>
    private LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Long>>> bpTransitEventsByEXITPageMap = new LinkedHashMap<>();//<EntryPage, <ExitPage, <eventName, count>>>
    
    /**
     * Static, so it is shared by all instances; it is written only when a response has no group
     * data and is never cleared, so after a later successful call it still holds the earlier
     * response.
     */
    private static String status; 
    
    /**
     * Leaves all per-page maps empty; only the request, response and status methods have anything
     * to work on.
     */
    TSDBCallService() {
    	
    }

    /**
     * The separator is read from the test run's scenario keywords before any page is processed; a
     * null pages list throws here and is only logged.
     */
    TSDBCallService(int testRunNumber, BPFunnelDataDTO bpStatsMain, ArrayList<String> pages, HashMap<String, ArrayList<NVGraphData>> graphMap) {
        Log.debugLog(className, "TSDBCallService", "", "", "constructor called ");

        try{
            setSeperator(testRunNumber);
            
            // Pages are processed one at a time; a repeated page name overwrites the maps written
            // for its earlier occurrence.
            for (int i = 0; i < pages.size(); i++) {              
                getAllBPDataByPage(bpStatsMain, pages.get(i), graphMap);
            }
        }catch(Exception e){
            Log.stackTraceLog(className, "readPartitionData", "", "", "Exception - ", e);
        }

       
    }

    /**
     * Returns null when the response has no group data (status is then set) or when anything
     * throws, for example when the measure list is shorter than the subject list.
     */
    public HashMap<String, ArrayList<NVGraphData>> getBPGraphData(BPGraphDataDTO req) {
        Log.debugLog(className, "getBPGraphData", "", "", "method called ");
        CheckGraphDataResponseDTO responseDTO = new CheckGraphDataResponseDTO();
        try {
            if (Log.getDebugLevel() > 3) {
                Log.debugLog(className, "getBPGraphData", "", "", "requestDTO-" + new Gson().toJson(req));
            }
            DataContextRequestDTO dataContextRequestDTO = new DataContextRequestDTO();
            Duration duration = new Duration();
            DataContext dataCtx = new DataContext();
            // One GraphContext per subject; subject i is paired with measure i, so both lists must
            // be at least this long.
            GraphContext gctx[] = new GraphContext[req.getSubjectList().size()];
            DataResponseDTO dataResponse = new DataResponseDTO();
            int[] dataFilter = getDataFilter();
            HashMap<String, ArrayList<NVGraphData>> graphMap = null;
            	
           
            dataContextRequestDTO.setDataCtx(dataCtx);

            for (int i = 0; i < gctx.length; i++) {
                gctx[i] = new GraphContext();
                gctx[i].setSubject(req.getSubjectList().get(i));
                gctx[i].setMeasure(req.getMeasureList().get(i));
                gctx[i].setGlbMetricId("-1");
            }
            dataCtx.setgCtx(gctx);
            dataContextRequestDTO.setCctx(req.getCctx());
            // -1 means "keep the current view", which is 0 on a new instance.
            if (req.getViewBy() != -1) {
                viewBy = req.getViewBy();
            }
            if (Log.getDebugLevel() > 3) {
                Log.debugLog(className, "getBPGraphData", "", "", "startTime--" + req.getStartTime() + " , endTime-- " + req.getEndTime() + " , timezone-- " + req.getTimezone());
            }

            // Both times are parsed with the MM/dd/yyyy HH:mm:ss pattern in the request's time
            // zone; java.util.TimeZone falls back to GMT for an unknown zone ID.
            long startTime = ExecutionDateTime.convertFormattedDateToMilliscond(req.getStartTime(), dateFormat, TimeZone.getTimeZone(req.getTimezone()));
            long endTime = ExecutionDateTime.convertFormattedDateToMilliscond(req.getEndTime(), dateFormat, TimeZone.getTimeZone(req.getTimezone()));
            if (Log.getDebugLevel() > 3) {
                Log.debugLog(className, "getBPGraphData", "", "", "start time in milli--" + startTime + " , endTime in milli-- " + endTime);
            }
            duration.setEt(endTime);
            duration.setSt(startTime);
            // For a start of 1000 ms and an end of 5000 ms the preset becomes
            // "SPECIFIED_1000_5000".
            duration.setPreset(preset + presetSeprator + startTime + presetSeprator + endTime);
            duration.setViewBy(viewBy);
            dataContextRequestDTO.setDuration(duration);

            dataContextRequestDTO.setTr(req.getTestRun());
            dataContextRequestDTO.setOpType(RestCallConstant.dataOpType);
            dataContextRequestDTO.setDataFilter(getDataFilter());
            dataContextRequestDTO.setDataFilter(dataFilter);
            dataContextRequestDTO.setClientId(RestCallConstant.defaultID);
            dataContextRequestDTO.setAppId(RestCallConstant.defaultID);
            dataResponse = tsdbAdapter.getDataDTO(dataContextRequestDTO);
            if (Log.getDebugLevel() > 3) {
                Log.debugLog(className, "getBPGraphData", "", "", "responseDTO-" + new Gson().toJson(dataResponse));
            }
            // A response without group data is kept as JSON in status for getResponseStatus, and
            // the caller gets null instead of a map.
            if (dataResponse.getGrpData() == null) {
                status = new Gson().toJson(dataResponse);
               
                return null;
            }
            graphMap = fillGraphMap(dataResponse);
            
           
            return graphMap;
        } catch (Exception e) {
            responseDTO.setErrorMsg("Getting Exception while fetching data--" + e);
            Log.stackTraceLog(className, "getBPGraphData", "", "", "Exception - ", e);
            return null;
        }
    }
    
    /**
     * Returns the JSON of the last response that had no group data, or null if there has been
     * none.
     */
    public String getResponseStatus() {
    	return status;
    }

    /**
     * Only the first frequency entry of the response is read. Each metric row becomes one
     * NVGraphData holding the first subject tag's name, that name split into tags, and the rounded
     * summary sum. For example, a row with mgId 10230 and metricId 2 is added to the list under
     * "10230_2". If a row throws, the exception is logged and the rows added before it are still
     * returned.
     */
    private HashMap<String, ArrayList<NVGraphData>> fillGraphMap(DataResponseDTO responseDTO) {
        Log.debugLog(className, "fillGraphMap", "", "", "method called ");
        List<ResponseMetricData> listData = null;

        graphMap = new HashMap<>();
        
        try {
            listData = responseDTO.getGrpData().getMFrequency().get(0).getData();
            int freq = responseDTO.getGrpData().getMFrequency().get(0).getTsDetail().getFrequency();
            ResponseMetricData anyData;

            for (int i = 0; i < listData.size(); i++) {
                anyData = listData.get(i);
                int mgId = anyData.getMeasure().getMgId();
                int mId = anyData.getMeasure().getMetricId();
                String name = "";
                List<SubjectTags> tags = null;
                tags = anyData.getSubject().getTags();
                name = tags.get(0).getsName();
                // Rounded to the nearest whole number, so a sum of 4.6 is stored as 5.
                long sum = Math.round(anyData.getSummary().getSum());
                String key = mgId + "_" + mId;

               
                ArrayList<NVGraphData> templst = null;
                if (graphMap.containsKey(key)) {
                    templst = graphMap.get(key);
                } else {
                    templst = new ArrayList<NVGraphData>();
                    graphMap.put(key, templst);
                }


                String[] tagsName = {};
                // Split on a literal ">", so "a>b>c>Home>Web" gives tags[3] = "Home" and tags[4] =
                // "Web", the positions the page extraction reads.
                tagsName = name.split(">");
                templst.add(new NVGraphData(name, tagsName, sum));
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "fillGraphMap", "", "", "Exception - ", e);
        }
        return graphMap;
    }

    // keeps the entries of the given metric whose tags, from index 3 on, match the given names
    private ArrayList<NVGraphData> getExtractedGraphFromTsdbData(int mgId, int mid, String[] name, HashMap<String, ArrayList<NVGraphData>> graphMap) {
        // Returns null when the key is absent or when a tags array is shorter than 3 plus the
        // number of names, since that index error is caught here. A null name matches any tag, and
        // an empty name array gives an empty list.
        Log.debugLog(className, "getExtractedGraphFromTsdbData", "", "", "method called");
        String key = mgId + "_" + mid;
        ArrayList<NVGraphData> list = new ArrayList<NVGraphData>();
        
        try {
            if (graphMap.containsKey(key)) {
                list = graphMap.get(key);
            } else {
                return null;
            }

           
            ArrayList<NVGraphData> graphResponse = new ArrayList<NVGraphData>();
            int foundTag = 0;
            for (int i = 0; i < list.size(); i++) {
                foundTag = 0;
                NVGraphData obj = list.get(i);
                if (name.length > 0) {
                    for (int j = 0; j < name.length; j++) {
                        if (name[j] != null) {
                            if (!name[j].equals(obj.getTags()[3 + j])) {
                                foundTag = 1; // tag does not match
                                break;
                            }
                        }
                    }
                    if (foundTag == 0) {
                        graphResponse.add(obj);
                    }
                }
            }
            return graphResponse;
        } catch (Exception e) {
            Log.stackTraceLog(className, "getExtractedGraphFromTsdbData", "", "", "Exception - ", e);
        }
        return null;
    }

    /**
     * Each section queries one metric group with metric id 2, keeps the rows whose tags[3] equals
     * pageName, and stores one map for this page. If a section throws, the sections after it store
     * nothing for this page.
     */
    private void getAllBPDataByPage(BPFunnelDataDTO bpm, String pageName, HashMap<String, ArrayList<NVGraphData>> graphMap){
        Log.debugLog(className, "getAllBPDataByPage", "", "", "method called ");
        
        try{                      
            
            // Runs once for every page and writes the same totals each time.
            updateBPStats(bpm, graphMap);
            ArrayList<NVGraphData> lst = null;
           
            //Get entry count
                lst = getExtractedGraphFromTsdbData(10230, 2, new String[]{pageName}, graphMap);
               
                LinkedHashMap<String, Long> countByChannel = new LinkedHashMap<>();
                
                if(lst != null){
	                for (int i = 0; i < lst.size(); i++) {
	                    NVGraphData graphData = lst.get(i);                   
	                    // tags[4] is the inner key; if two rows share it, the later row's count
	                    // wins.
	                    String channel = graphData.getTags()[4];
	                    countByChannel.put(channel, graphData.getCount());  
	                    
	                }
                }
                entryCountByPageMap.put(pageName, countByChannel);    
                
                
             //Get exit count  
                lst = getExtractedGraphFromTsdbData(10231, 2, new String[]{pageName}, graphMap);
                long exitCount = 0;
                // The count is taken only when exactly one row matches; no rows or several rows
                // leave it at 0.
                if(lst != null && lst.size() == 1) {
                    exitCount += lst.get(0).getCount();
                }
               
                exitCountByPageMap.put(pageName, exitCount);
                
            //Get Exit events info    
               
                LinkedHashMap<String, Long> exitCountByExitEventId = new LinkedHashMap<>();
                
                lst = getExtractedGraphFromTsdbData(10233, 2, new String[]{pageName}, graphMap);
                if(lst != null){
	                for (int i = 0; i < lst.size(); i++) {
	                    NVGraphData graphData = lst.get(i);
	                    String exitEventName = graphData.getTags()[4];
	                    exitCountByExitEventId.put(exitEventName, graphData.getCount());    
	                }
                }
                
                bpExitEventsByPageMap.put(pageName, exitCountByExitEventId);  
                
            //Get session exit count
                
                LinkedHashMap<String, Long> sessionExitCountByExitPage = new LinkedHashMap<>();
                
                 lst = getExtractedGraphFromTsdbData(10232, 2, new String[]{pageName}, graphMap);
                if(lst != null){
	                for (int i = 0; i < lst.size(); i++) {
	                    NVGraphData graphData = lst.get(i);
	                    String exitPageName = graphData.getTags()[4];
	                    sessionExitCountByExitPage.put(exitPageName, graphData.getCount());    
	                }
                }
                
                bpSessionExitCountByPageMap.put(pageName, sessionExitCountByExitPage);  
                
               // Get session exit events, grouped by exit page
               
                LinkedHashMap<String, LinkedHashMap<String, Long>> sessionExitEventsByEntryAndExitPage = new LinkedHashMap<>();
                LinkedHashMap<String, Long> sessionExitEventsByExitPage = new LinkedHashMap<>();
                
                String entryExitPageArr[] = new String[2];
                
                lst = getExtractedGraphFromTsdbData(10234, 2, new String[]{pageName}, graphMap);
                if(lst != null){
	                for (int i = 0; i < lst.size(); i++) {
	                    NVGraphData graphData = lst.get(i);
	                 
	                   
	                    entryExitPageArr = graphData.getTags();
	                    // Rows are nested by tags[4], then tags[5]. For example, tags [.., .., ..,
	                    // Home, Cart, click] with count 7 give Home → {Cart → {click → 7}} in the
	                    // page map.
	                    sessionExitEventsByExitPage = sessionExitEventsByEntryAndExitPage.get(entryExitPageArr[4]);
	                    
	                    if(sessionExitEventsByExitPage == null) {
	                        sessionExitEventsByExitPage = new LinkedHashMap<>();
	                        sessionExitEventsByEntryAndExitPage.put(entryExitPageArr[4], sessionExitEventsByExitPage);
	                    }                    
	                    sessionExitEventsByExitPage.put(entryExitPageArr[5], graphData.getCount());                    
	                }        
                }


                bpSessionExitEventsByEXITPageMap.put(pageName, sessionExitEventsByEntryAndExitPage);  

                
            //Get transit events, grouped by exit page
                
                LinkedHashMap<String, LinkedHashMap<String, Long>> transitEventsByEntryAndExitPage = new LinkedHashMap<>();
               LinkedHashMap<String, Long> transitEventsByExitPage = new LinkedHashMap<>();
                
                String transitEntryExitPageArr[] = new String[2];
                
                  lst = getExtractedGraphFromTsdbData(10235, 2, new String[]{pageName}, graphMap);
               
                 if(lst != null){
 	                
                	for (int i = 0; i < lst.size(); i++) {
	                    NVGraphData graphData = lst.get(i);
	                 
	                   
	                    transitEntryExitPageArr = graphData.getTags();
	                    // Same nesting as the session exit events: outer key tags[4], inner key
	                    // tags[5], with the later row winning on a duplicate pair.
	                    transitEventsByExitPage = transitEventsByEntryAndExitPage.get(transitEntryExitPageArr[4]);
	                    
	                    if(transitEventsByExitPage == null) {
	                    	transitEventsByExitPage = new LinkedHashMap<>();
	                        transitEventsByEntryAndExitPage.put(transitEntryExitPageArr[4], transitEventsByExitPage);
	                    }                    
	                    transitEventsByExitPage.put(transitEntryExitPageArr[5], graphData.getCount());                    
	                }
                 }

                bpTransitEventsByEXITPageMap.put(pageName, transitEventsByEntryAndExitPage);  
                
                
        }catch(Exception e){
            Log.stackTraceLog(className, "getAllBPDataByPage", "", "", "Exception - ", e);
        }
    }

 

   
    /**
     * Reads the first entry under "10229_8", "10229_9" and "10229_10". All three reads come before
     * either setter, so one missing key or empty list throws, is logged, and leaves both counts on
     * bpm unchanged.
     */
    private void updateBPStats(BPFunnelDataDTO bpm,  HashMap<String, ArrayList<NVGraphData>> graphMap) {
      
        Log.debugLog(className, "updateBPStats", "", "", "method called --" );
        try{
            Log.debugLogAlways(className, "updateBPStats", "", "", "Method called");
          
            long bpTotalCount = graphMap.get("10229_8").get(0).getCount();
            long bpCompletedCount = graphMap.get("10229_9").get(0).getCount();
            
            long bpPageCount =  graphMap.get("10229_10").get(0).getCount();
                        
            bpm.setBpTotalCount(bpTotalCount);
            bpm.setBpCompletedCount(bpCompletedCount);
            
        }catch(Exception e){
            Log.stackTraceLog(className, "updateBPStats", "", "", "Exception - ", e);
        }
    }
    
    /**
     * When the scenario's HIERARCHICAL_VIEW values start with 1, the separator becomes the third
     * value if there is one, otherwise ">". For example, ["1", "x", "|"] gives "|". A first value
     * that is not a number throws, is logged, and the separator stays as it was.
     */
    private void setSeperator(int testRunNumber) {
        
        try{
            Log.debugLogAlways(className, "setSeperator", "", "", "Method Called. testNum = " + testRunNumber);
            String[] hierarchicalViewValues = Scenario.getKeywordValues("HIERARCHICAL_VIEW", testRunNumber);
            if (hierarchicalViewValues != null && hierarchicalViewValues.length != 0) // if true then hierarchicalview is on
            {
                if (Integer.parseInt(hierarchicalViewValues[0]) == 1) {
                    if (hierarchicalViewValues.length > 2) {
                        //Seprator for hierarchical view
                        separator = hierarchicalViewValues[2];
                    } else {
                        separator = ">";
                    }
                }
            }
        }catch(Exception e){
            Log.stackTraceLog(className, "setSeperator", "", "", "Exception - ", e);
        }
    }

	/**
	 * The getters return the fields themselves, so a caller's changes show up in this instance.
	 */
	public LinkedHashMap<String, LinkedHashMap<String, Long>> getEntryCountByPageMap() {
		return entryCountByPageMap;
	}

	public LinkedHashMap<String, Long> getExitCountByPageMap() {
		return exitCountByPageMap;
	}

	public LinkedHashMap<String, LinkedHashMap<String, Long>> getBpExitEventsByPageMap() {
		return bpExitEventsByPageMap;
	}

	public LinkedHashMap<String, LinkedHashMap<String, Long>> getBpSessionExitCountByPageMap() {
		return bpSessionExitCountByPageMap;
	}

	public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Long>>> getBpSessionExitEventsByEXITPageMap() {
		return bpSessionExitEventsByEXITPageMap;
	}

	public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Long>>> getBpTransitEventsByEXITPageMap() {
		return bpTransitEventsByEXITPageMap;
	}
	
	/**
	 * Builds a new array 0 through 6 on every call.
	 */
	public int[] getDataFilter(){
		 int arr[] = new int[7];
		    arr[0] = 0;
		    arr[1] = 1;
		    arr[2] = 2;
		    arr[3] = 3;
		    arr[4] = 4;
		    arr[5] = 5;
		    arr[6] = 6;
		    return arr;
	}
	
	
}
