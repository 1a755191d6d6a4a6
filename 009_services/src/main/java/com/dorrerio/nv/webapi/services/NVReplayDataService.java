/*
 * Builds the replay event stream for a session by walking the requested pages in order, loading
 * each page's snapshot dump from disk and its recorded user actions, and merging both into one
 * timestamp-ordered event list per page. A dump file is read as plain text or as gzip, depending
 * on the extension in the name returned for that page. A running size in kilobytes caps how many
 * pages are returned, though the first page is always kept. The result pairs the per-page event
 * lists with a summary of the last page instance added and the accumulated size.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVActiveSesssionsStat;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVUserActionParser;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVReplayRequestDTO;
import com.dorrerio.nv.webapi.model.NVSessionPagesDTO;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVReplayDataService {
  NVActiveSesssionsStat nvActiveSesssionsStat = null;
  NVActiveSesssionsStat nvActiveSesssionsStatPage = null;
  NVReportQuery nvReportQueryObj = null;
  NVQueryTable nvquerytable = null;

  /**
   * Both session-stat helpers wrap the same report query instance rather than separate ones.
   */
  public NVReplayDataService() {
    nvReportQueryObj = new NVReportQuery();
    nvActiveSesssionsStat = new NVActiveSesssionsStat(nvReportQueryObj);
    nvActiveSesssionsStatPage = new NVActiveSesssionsStat(nvReportQueryObj);
    nvquerytable = new NVQueryTable();
  }

  /**
   * Returns {"events": [...], "summary": {pageInstance, size}}, where events holds one list per
   * processed page in request order. The limit from the request is compared against a size in
   * kilobytes, not against a number of pages.
   */
  public JSONObject getNVReplayPageEvents(HttpServletRequest request, HttpServletResponse response, NVReplayRequestDTO replayRequestDTO){
    JSONArray eventsArray = new JSONArray();
    JSONObject response1 = new JSONObject();
    String sessionId = replayRequestDTO.getSid();
    String sessionInst = replayRequestDTO.getStartTime();
    int pagecount = replayRequestDTO.getLimit();
    replayRequestDTO.getPagecount();
    JSONArray responseArray=null;
    String pageSize = "", parseLog = "", abs_navPage = "", abs_outPage = "";
    int pageInstanceInt = 0;
    // isFirst lets the first page through regardless of its size; totalSize accumulates the
    // kilobytes of accepted pages.
    boolean isFirst = true;
    double totalSize = 0;

    for(NVSessionPagesDTO nvSessionPagesDTO : replayRequestDTO.getPages()){

      String partitionIdx = String.valueOf(nvSessionPagesDTO.getPartitionId());
      int pageInstance = nvSessionPagesDTO.getPageinstance();
    //Get hpd data
    String hpdSessionDumpJson="";
      // The returned name may carry a trailing "%%%" suffix or a compressed extension, and each
      // branch below trims it to a file path.
      String hpdFileName=new NVAjaxControllerService().getnvSnapshotPagedump(request, response, "getSnapShotPath", sessionInst, sessionId, String.valueOf(pageInstance), partitionIdx, String.valueOf(pageInstance-1), String.valueOf(pageInstance-1), "0", null);
      
   if(!hpdFileName.contains(".gz") && !hpdFileName.contains(".gzip")){
        try {
          // Drops the first "%%%" and everything after it, e.g. "/x/12.json%%%meta" becomes
          // "/x/12.json"; the path is then resolved against the parent of the HPD root.
          String hpdFilePath = hpdFileName.replaceAll("%%%.*", "");
          String HPDPath = Config.getHPDRootPath();
        
          hpdFilePath = HPDPath + "/.." + hpdFilePath;
          Log.debugLog("NVRestResource","hpdFilePath","","","hpdFilePath : "+hpdFilePath);
          File hpdFile = new File(hpdFilePath);
          try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(hpdFile), "UTF-8"))) {    
          String line = "";
            while ((line = reader.readLine()) != null) {
              // Lines are joined without separators, so the dump's line breaks are removed before
              // parsing; read or open failures leave the string empty and are only logged.
              hpdSessionDumpJson = hpdSessionDumpJson + line;
            }
          }catch(Exception e){
                Log.stackTraceLog("NVReplayDataService", "", "", "", "Exception - ", e);
          }
        } catch (Exception e) {
            Log.stackTraceLog("NVReplayDataService", "", "", "", "Exception - ", e);
          } 
    }else{

        try{

            // Everything after the first ".gzip" or ".gz" is dropped, keeping the whole extension.
            String hpdFilePath = hpdFileName.replaceAll("(\\.gzip|\\.gz).*", "$1");
            String HPDPath = Config.getHPDRootPath();
            // For example "/x/12.gzip.tmp" keeps "/x/12.gzip", because ".gzip" is tried before
            // ".gz" at the same position.
            hpdFilePath = HPDPath + "/.." + hpdFilePath;
            Log.debugLog("NVRestResource","hpdFilePath","","","hpdFilePath : "+hpdFilePath);
            File hpdFile = new File(hpdFilePath);    
            try (InputStream fin = new FileInputStream(hpdFile)) {

                // The compressed file is buffered fully in memory, with the buffer sized from the
                // file length, then decompressed from that copy and read as UTF-8 text.
                try(ByteArrayOutputStream baos = new ByteArrayOutputStream((int) hpdFile.length())) {
                  byte buffer[] = new byte[4096];
                  int n;
                  while ((n = fin.read(buffer)) != -1) {
                      baos.write(buffer, 0, n);
                    }

                  byte[] bytes = baos.toByteArray();

                  try(ByteArrayInputStream bais = new ByteArrayInputStream(bytes)) {

                  try(GZIPInputStream gis = new GZIPInputStream(bais)) {  

                    try(BufferedReader reader = new BufferedReader(new InputStreamReader(gis, "UTF-8"))) {    
                    String line = "";
                      while ((line = reader.readLine()) != null) {
                        hpdSessionDumpJson = hpdSessionDumpJson + line;
                      }
                    }
                  }
                }
              }
            }
        }catch (Exception e) {
            Log.stackTraceLog("NVReplayDataService", "", "", "", "Exception - ", e);
        }    
    }

        double currentPageSize = 0;
        if(hpdSessionDumpJson != null && !hpdSessionDumpJson.isEmpty()){
          // Size in kilobytes of the dump's bytes in the platform default charset; e.g. 3072 bytes
          // gives 3.0.
          currentPageSize = hpdSessionDumpJson.getBytes().length / (double)1024;
        }

      // The user-action key has the form "<pageInstance>_0,<partition>", e.g. page 4 in partition
      // 2 gives "4_0,2".
      String userActionParserFile=pageInstance+"_"+0+","+partitionIdx;
      String userActionLog = "";
      double currentSessionSize = 0;
      try {
        userActionLog = NVUserActionParser.readUseractionData(sessionId, userActionParserFile);
        if(userActionLog != null && !userActionLog.isEmpty()){
          currentSessionSize = userActionLog.getBytes().length / (double)1024;
        }
      }catch(Exception e){
        Log.stackTraceLog("NVReplayDataService", "session data", "", "", "Exception", e);
      } 

      // Worked example with a limit of 50: a first page with a 30 KB dump and 10 KB of actions
      // totals 40 and is kept; a second page adding 20 KB reaches 60, exceeds 50 and ends the
      // loop, so the summary size stays 40.
      double calTotalSize = totalSize + currentPageSize + currentSessionSize;
      // Always add at least one page, or if limit is not exceeded
      if (!isFirst && calTotalSize > pagecount) {
        break;
      }

      List<JSONObject> hpdEvents = new ArrayList<>();
      try {
        // An empty dump adds an empty list so the page still has a slot, then skips the user
        // actions and leaves the running size, first-page flag and summary page unchanged.
        if(hpdSessionDumpJson == null || hpdSessionDumpJson.trim().isEmpty()) {
          eventsArray.add(new ArrayList<>());
          continue;
        }
        // Parse JSON
        JSONParser parser = new JSONParser();
        // The dump is either one event object or an array of them; each array element is cast to
        // JSONObject, so a non-object element throws and the rest of that page's dump is skipped
        // after logging.
        Object hpdJsonObject = parser.parse(hpdSessionDumpJson);
        if (hpdJsonObject instanceof JSONObject) {
          JSONObject hpdjsnObject = (JSONObject) hpdJsonObject;
          addEventSorted(hpdjsnObject, hpdEvents);
        } else if (hpdJsonObject instanceof JSONArray) {
          JSONArray jsonArray = (JSONArray) hpdJsonObject;
          for (Object obj : jsonArray) {
            JSONObject hpdResponseObj = (JSONObject) obj;
            addEventSorted(hpdResponseObj, hpdEvents);
          }
        }
      } catch (Exception e) {
        Log.stackTraceLog("NVReplayDataService", "", "", "", "Exception - ", e);
      } 
      try{
      
      if(userActionLog != null && !userActionLog.isEmpty()){
        JSONParser sessionJsonParser = new JSONParser();
        // User actions are a JSON object whose values are arrays of action objects; duplicates are
        // found by string form within each key only, so the same action under two keys is added
        // twice.
        JSONObject sessionData = (JSONObject) sessionJsonParser.parse(userActionLog);
        for (Object domainKey : sessionData.keySet()) {
            // Fetch the array of actions for this key
            JSONArray userActions = (JSONArray) sessionData.get(domainKey);
            // Use a set to track already added actions
            Set<String> seenMessages = new HashSet<>();
            // Process each action item
            for (Object actionItem : userActions) {
                // Only process if the action is not already seen
                if (seenMessages.add(actionItem.toString())) {
                    addEventSorted((JSONObject) actionItem, hpdEvents);
                }
            }
        }
      }
      }catch(Exception e){
        Log.stackTraceLog("NVReplayDataService", "session data", "", "", "Exception", e);
      }
      // Final sort to ensure order
      hpdEvents.sort(Comparator.comparingLong(event -> {
          Object timestamp = ((JSONObject) event).get("timestamp");
          return timestamp instanceof Number ? ((Number) timestamp).longValue() : Long.MAX_VALUE;
      }));
      // add  log into eventsArray
        eventsArray.add(hpdEvents);      
        // Set only after a page is accepted, so the summary names the last page included.
        pageInstanceInt = pageInstance;
        // Update total size and track first page
        totalSize = calTotalSize;
        isFirst = false;
    }
    response1.put("events", eventsArray);
    JSONObject summary=new JSONObject();
    summary.put("pageInstance", pageInstanceInt);
    summary.put("size", totalSize);
    response1.put("summary", summary);
    return response1;
  }
  // Adds the event only if it carries a timestamp
  private void addEventSorted(JSONObject event, List<JSONObject> hpdEvents) {
    // Appends at the end of the list without ordering; the caller's final sort sets the order.
    Object timestamp = event.get("timestamp");
    if(timestamp != null){
      hpdEvents.add(event);
    }
  }
}
