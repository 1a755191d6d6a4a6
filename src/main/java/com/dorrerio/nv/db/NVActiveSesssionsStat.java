/*
 * Serves active-session and active-page data to callers as Object arrays whose slot 0 holds a
 * count and slot 1 a list, with page results adding the last page time in slot 2. Rows come either
 * from a reporting server over plain HTTP, as newline-separated lines of pipe-delimited fields, or
 * from cluster slaves over their REST endpoints, as JSON. All getActiveSessionDetails overloads
 * chain into the fourteen-argument version. That version takes filters and lookups from the
 * nvReportQuery field, can answer from an NVBreadCrumbs cache, and otherwise either fans out
 * through getActiveSessionCluster or fetches through getReportingObject and parses each line by
 * fixed field positions. getActiveSessionPageDetails does the same for the pages of one session.
 * It can fall back to the database or to the slave that owns the session.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.dto.NVBreadCrumbs;
import com.dorrerio.nv.dto.NVClusterSlaveInfo;
import com.dorrerio.nv.dto.NVPageTableDTO;
import com.dorrerio.nv.dto.NVSessionsDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.model.NVRestStructure;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Holds one NVReportQuery that every instance method reads for filters, counts and id-to-name
 * lookups. Calls are not independent: the seven-argument getActiveSessionDetails replaces that
 * query, and the page path can mark it inactive.
 */
public class NVActiveSesssionsStat 
{
  /**
   * Static so that the static helpers can pass the same tag to Log.
   */
  private static String className = "NVActiveSesssionsStat";
  /**
   * makereportingURL joins this prefix, the host and port, and dir. Because dir ends with '?',
   * callers append "object=..." with no extra separator.
   */
  private String reportingServerURL = "http://";
  private String dir  = "/nvreporting?";

  private NVReportQuery nvReportQuery = null;
  /**
   * Fixed positions inside one pipe-delimited row. fpIndex and perceivedrendertime index page
   * rows; the rest index session rows. Changing any value makes the parser read a different column
   * for that setter.
   */
  private int storeIndex = 39,terminalIndex =40,orderTotalIndex=42,fpIndex=31,eventListIndex=48,associateIdIndex=43,usersegmentIndex=46, perceivedrendertime=19,conType=49,appStartTime=51,orderCount=47;

  /**
   * The query given here supplies the filters, the cache keys and the name lookups until an
   * overload or the page path changes it.
   */
  public NVActiveSesssionsStat(NVReportQuery nvReportQuery)
  {
    this.nvReportQuery = nvReportQuery;
  }

  private String makereportingURL(String ip)
  {
    String[] reportingServerDetails = Config.getReportingServerDetails();

    if( (reportingServerDetails[0] == null) || (reportingServerDetails[0].trim().equals("")) )
    {
      reportingServerDetails[0] = ip;
    }

    if( (reportingServerDetails[1] == null) || (reportingServerDetails[1].trim().equals("")) )
    {
      reportingServerDetails[1] = "9025";
    }

    String url = reportingServerURL + reportingServerDetails[0]+":"+reportingServerDetails[1]+dir;  

    Log.debugLog(className, "makereportingURL ", "", "",  url);

    return url;
  }

  /**
   * Builds a fresh NVReportQuery from the arguments and stores it in the field, so later calls on
   * this instance use these filters too. It then queries the local reporting server with refresh
   * false and no breadcrumbs, which means no cache is read or written. channel must be non-null;
   * "-1" means no channel filter.
   */
  public Object[] getActiveSessionDetails(String opcode, String action, int limit, int offset, String channel, String eventIdList, boolean slaveOnly) throws IOException, ParseException 
  {
    Log.debugLog("NVActiveSesssionsStat", "getActiveSessionDetails", "", "", "Error in getting response data from rest");
    NVReportQuery nvReportQuery = new  NVReportQuery();

    if(!channel.equals("-1")){
      nvReportQuery.setCheckChannel(true);
      nvReportQuery.setChannelValue(""+channel);
    }

    // A null or single-space event list is normalised to "-1", the same marker getReportingObject
    // treats as "no filter list".
    if((eventIdList == null) || (eventIdList.equals(" ")))
      eventIdList = "-1";
    nvReportQuery.setEventIdList(eventIdList);
    // The limit doubles as the last-active-sessions count. That count becomes the "count" URL
    // parameter and one of the cache keys compared against NVBreadCrumbs.
    nvReportQuery.setLastActiveSessions(""+limit);
    this.nvReportQuery = nvReportQuery;

    //use the local reporting server
    String ip = "127.0.0.1";
    return getActiveSessionDetails(ip, opcode, action, limit, offset, false, null, slaveOnly);
  }

  /**
   * Passes slaveOnly as false, so in an enabled cluster this call fans out to the slaves.
   */
  public Object[] getActiveSessionDetails(String ip, String opcode, String action, int limit, int offset, boolean refresh, NVBreadCrumbs breadCrumbs) 
      throws IOException, ParseException {
	  System.out.println("method started for active sessions");
    return getActiveSessionDetails(ip, opcode, action, limit, offset, refresh, breadCrumbs, false);  	  
  }

  /**
   * Adds no filters: the chain supplies null for email, client ip, transaction, store, terminal
   * and sid.
   */
  public Object[] getActiveSessionDetails(String ip, String opcode, String action, int limit, int offset, boolean refresh, NVBreadCrumbs breadCrumbs, boolean slaveOnly) 
    throws IOException, ParseException
  {
    return getActiveSessionDetails(ip, opcode, action, limit, offset, refresh, breadCrumbs, slaveOnly, null, null);
  }
  
  /**
   * Adds login and client-ip filters; the remaining filters stay null.
   */
  public Object[] getActiveSessionDetails(String ip, String opcode, String action, int limit, int offset, boolean refresh, NVBreadCrumbs breadCrumbs,
      boolean slaveOnly, String emailid, String clientip) 
    throws IOException, ParseException 
  {
    return getActiveSessionDetails(ip, opcode, action, limit, offset, refresh, breadCrumbs, slaveOnly, emailid, clientip, null, null, null, null);
  } 

  /**
   * Returns {count, list}. If refresh is set and the breadcrumbs match, the cached array is
   * returned. In an enabled cluster without slaveOnly, the merged slave result is returned.
   * Otherwise the reporting-server lines are parsed into NVSessionsDTOs for the rows from offset
   * to offset+limit-1. A null ip is acceptable when Config supplies a host.
   */
  public Object[] getActiveSessionDetails(String ip, String opcode, String action, int limit, int offset, boolean refresh, NVBreadCrumbs breadCrumbs,
      boolean slaveOnly, String emailid, String clientip, String transactionid, String storeid, String terminalid, String sessionId) 
      throws IOException, ParseException 
  {
    Log.debugLog(className, "getActiveSessionDetails", "", "", "Method start");
    Object[] objects = new Object[2];
    int channelValueInNumber = -1;
    String channelName = "";
    
      JsonObject params = new JsonObject();
      // Here refresh true means "reuse if possible", the opposite of getActiveSessionPageDetails,
      // where refresh "true" forces a fetch. A hit needs limit, offset, active filters and session
      // count all equal to the stored strings.
      if(refresh && breadCrumbs != null)
      { 
        if(breadCrumbs.getNvResult() != null && breadCrumbs.getLimit().trim().equals(limit+"") 
           && breadCrumbs.getOffset().trim().equals(offset+"") && breadCrumbs.getFilterName().trim().equals(nvReportQuery.getActiveFilters())
           && breadCrumbs.getActiveSessionsCount().trim().equals(nvReportQuery.getLastActiveSessions()))
        { 
          return breadCrumbs.getNvResult();          
        }
      }

      System.out.println("conditions");
      // Resolves the channel filter to a number. For "x:Mobile" the part after the colon is looked
      // up by name. For "2" the number is parsed directly. For "Mobile" the parse fails and the
      // name is looked up. Without a channel check the value stays -1.
      if(nvReportQuery.isCheckChannel()){
        String[] channelStr = nvReportQuery.getChannelValue().split(":");
        if(channelStr.length > 1) {
          channelValueInNumber = nvReportQuery.getChannelId(channelStr[1]);
          System.out.println("channel:"+channelValueInNumber);
        }
        else {
          // get id here
          try {
            channelValueInNumber = Integer.parseInt(channelStr[0]);          
          } catch (NumberFormatException ex) {
            channelValueInNumber = nvReportQuery.getChannelId(channelStr[0]);
          }
        }
      } 
      // params becomes the filterCriteria sent to slaves. Only non-empty filters are added so that
      // getActiveSessionClusterSlave can tell filtered from unfiltered requests with has().
      params.addProperty("channel", channelValueInNumber);
      
      if((sessionId != null) && !sessionId.equals(""))
        params.addProperty("sid", sessionId);
      
      if((clientip != null) && !clientip.equals(""))
        params.addProperty("clientIP", clientip);
      
      if((emailid != null) && !emailid.equals(""))
        params.addProperty("loginid", emailid);
      
      if((transactionid != null) && !transactionid.equals(""))
        params.addProperty("transactionid", transactionid);
      
      if((storeid != null) && !storeid.equals(""))
        params.addProperty("storeid", storeid);
      
      if((terminalid != null) && !terminalid.equals(""))
        params.addProperty("terminalId", terminalid);
      
      Log.debugLog(className, "getActiveSessionDetails", "", "", "slaveOnly: "+slaveOnly);
      
      HashMap<Integer, NVClusterSlaveInfo> slaveList = NVCluster.getSlaveList();
      // slaveOnly breaks the recursion: getActiveSessionCluster calls back into this method with
      // slaveOnly true for the local share, so that call never re-enters the cluster branch.
      if (!slaveOnly && NVCluster.clusterEnable && slaveList != null) {
    	  Log.debugLog(className, "getActiveSessionDetails", "", "", "cluster method called");
          // The merged result skips the line parsing below, and it is cached without updating the
          // breadcrumb filter name or count.
          objects = getActiveSessionCluster(limit, offset, params, slaveOnly, null);
          //save cache
          if(breadCrumbs != null) 
        	  breadCrumbs.setNvResult(objects);
          boolean isReportingMerge = true;
          return objects;
      } else {
    	  Log.debugLog(className, "getActiveSessionDetails", "", "", "cluster method not called");
      }
      
      // Returns one string per response line, or null if the request failed in any way.
      String[] sessionStats = getReportingObject(ip, opcode, nvReportQuery.getActiveEventIdList(), nvReportQuery.getLastActiveSessions(), action, channelValueInNumber, emailid, clientip, 
          transactionid, storeid, terminalid, sessionId);
            
      List<NVSessionsDTO> list = new ArrayList<NVSessionsDTO>();
      NVSessionsDTO nvSession = null;
      // The filter keys are saved before the response is checked, so they change even when the
      // fetch fails.
      if(breadCrumbs != null)
      {
        //Save the value of filters 
        breadCrumbs.setActiveSessionsCount(nvReportQuery.getLastActiveSessions() + "");
        breadCrumbs.setFilterName(nvReportQuery.getActiveFilters());
      } 
      
      //check if sessionStats is not null
      if(sessionStats != null)
      { 
        // An empty first line means the server had no sessions. objects then keeps both slots null
        // and is still cached below.
        if(!sessionStats[0].equals(""))
        {
        //If action is count then only return count
        if(action.equals("count"))
        {
          // For action "count" the first line is returned as the String count, and no cache write
          // happens on this path.
          objects[0] = sessionStats[0];
          return objects;
        } 
        // The count is the number of lines received, not the number of rows in this page.
        objects[0] = sessionStats.length;
        NVUtils utils = new NVUtils();
        // Pages through the lines. With offset 20, limit 10 and 25 lines, rows 20 to 24 are
        // parsed.
        for(int i = offset;i < sessionStats.length && i < (limit + offset); i++)
        {
          try
          { 
            // customsplit keeps trailing empty fields, which String.split drops. For example,
            // "1|2|" gives three fields here but two with split, and the fixed positions below
            // depend on that.
            String[] values = customsplit(sessionStats[i], '|'); 
            //If received string is not proper or data is not correct
            //then ignore that string and continue to next string.
            if(values == null || values.length <= 0)
            {
              continue;
            }
            nvSession = new NVSessionsDTO();

            // Fields are read by position. A row that is too short, or that holds a non-numeric
            // value where a number is parsed, throws into the catch below, and only that row is
            // dropped.
            nvSession.setSid(new BigDecimal(values[0])); 
            nvSession.setSessionStartTime(Long.parseLong(values[1])); 
            nvSession.setFormatedSessionStartTime(NVUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy", Long.parseLong(values[1])));
            nvSession.setSessionEndTime(Long.parseLong(values[2]));
            nvSession.setEntryPage(nvReportQuery.getPageName(Integer.parseInt(values[3])));
            nvSession.setLastPage(nvReportQuery.getPageName(Integer.parseInt(values[4])));
            nvSession.setSessionDuration(Long.parseLong(values[5]));
            nvSession.setFormattedSessionDuration(NVUtils.calculateTime(Long.parseLong(values[5])));
            nvSession.setClientIP(values[6]);
            nvSession.setLocationId(Integer.parseInt(values[7]));
            // Only the displayed login uses "-" for empty. The raw field is still tested below to
            // decide whether to Base64-decode.
            nvSession.setLoginID(values[8].equals("") ? "-" : values[8]);
            // Field 9 also drives three derived flags: feedback is true only when it equals 1,
            // event is true when it is positive, and struggling is decided by NVSessionStat.
            nvSession.setInterestingSessionFlag(Long.parseLong(values[9]));
            nvSession.setSessionStatus(Integer.parseInt(values[10]));
            nvSession.setBrowser(nvReportQuery.getBrowserName(Integer.parseInt(values[11]))); 
            nvSession.setBrowserId(Integer.parseInt(values[11]));
            nvSession.setScreenResolution(nvReportQuery.getScreenResolutionUsingId(Integer.parseInt(values[12])));          
            nvSession.setMonitorColorDepth(Integer.parseInt(values[14]));
            nvSession.setMonitorPixelDepth(Integer.parseInt(values[15]));
            nvSession.setPlatform(values[16]);
            nvSession.setUserAgent(values[17]); 
            nvSession.setDontrack(Integer.parseInt(values[21]));
            nvSession.setDevice(values[22]);
            nvSession.setBrowserVersion(values[23]);
            nvSession.setMobileosversion(values[24]);
            nvSession.setTestRunNum(Integer.parseInt(values[25]));
            nvSession.setSessionHasFeedBack(getFeedbackFlag(Long.parseLong(values[9])));
            nvSession.setSessionForStrugglingUser(getStrugglingFlag(Long.parseLong(values[9])));
            nvSession.setSessionHasAnyEvent(getEventFlag(Long.parseLong(values[9])));
            nvSession.setChannel(nvReportQuery.getChannelName(Integer.parseInt(values[34]))); 
            nvSession.setSessionFlag(Long.parseLong(values[38]));    
            nvSession.setAppsessionid(values[32]);            //for    adding field appsession id with session detail
            // The last field is the event id list. NVSessionStat resolves it into entries whose
            // first '#' segment is the event name, and the names are joined with commas; for
            // example, entries "Click#.." and "Error#.." give "Click,Error".
            if(!values[values.length - 1].equals(""))
            {
              List<String> events;
              String sb = "";
              events = new ArrayList<String>();
              NVSessionStat stat = new NVSessionStat(nvReportQuery); 
              events = stat.getEventsInfo(values[values.length - 1]);
              for(int k = 0; k < events.size(); k++)
              {
                String segs[] = events.get(k).split("#");
                if(k >= 1) //If k >= 1 then append , before appending next event
                  sb += ",";
 
                sb += segs[0]; //Event Name which is stored at 0 index
              }
              nvSession.setEvents(sb);
            }
            nvSession.setPageCount(Integer.parseInt(values[36]));
            nvSession.setStoreId(Integer.parseInt(values[storeIndex]));
            nvSession.setTerminalId(Integer.parseInt(values[terminalIndex]));
            nvSession.setOrderTotal(Integer.parseInt(values[orderTotalIndex]));
            nvSession.setOrderCount(Integer.parseInt(values[orderCount]));
            // The user segment field is a mask that the query converts to a segment id.
            nvSession.setUserSegment(nvReportQuery.getUserSegmentIdFromMask(values[usersegmentIndex]));
            nvSession.setEventIdList(values[values.length - 1]);
            nvSession.setAssociateId(Integer.parseInt(values[associateIdIndex])); 
            nvSession.setValueForAndroid(values[45]);

            // The column at eventListIndex is stored as the flow path instance id with curly
            // braces removed; for example, "{123}" becomes "123".
            String flowPathInstanceID =values[eventListIndex];

            if(flowPathInstanceID!=null)
            {
                flowPathInstanceID = flowPathInstanceID.replace("{", "");
                flowPathInstanceID = flowPathInstanceID.replace("}", "");
            }
            nvSession.setFlowPathInstanceID(flowPathInstanceID);
            
            // ff2 is set only when the field contains a colon, and the field is stored unchanged.
            if(values[44] != null && values[44].contains(":")) {
              try {
                values[44].split(":")[1].trim();
              } catch (Exception e) {
                Log.stackTraceLog(className, "", "", "", "Exception - ", e);
              }
              nvSession.setff2(values[44]);
            }
            
            // This try catches only UnsupportedEncodingException. A bad number in conType,
            // appStartTime or partition falls through to the outer catch and drops the whole row.
            try
            {
              // Both strings are URL-decoded as UTF-8, so "%20" becomes a space and '+' becomes a
              // space.
              nvSession.setDecodedBrowserVersion(URLDecoder.decode(values[16], "UTF-8"));
              nvSession.setDecodedUserAgent(URLDecoder.decode(values[17], "UTF-8"));
              if(!values[8].equals(""))
              {
                byte[] b64 = Base64.decodeBase64(values[8]);
                String loginIdDecoded = new String(b64, "UTF-8"); 
                nvSession.setDecodedLoginId(new StringBuffer(loginIdDecoded).reverse().toString());                
              }
              else 
              {
                nvSession.setDecodedLoginId("");                
              }
              
              nvSession.setConType(Integer.parseInt(values[conType]));
              nvSession.setAppStartTime(Integer.parseInt(values[appStartTime]));
              nvSession.setPartitionId(Long.parseLong(values[37]));  
            } catch (UnsupportedEncodingException ex) {
              Log.stackTraceLog(className, "getActiveSessionDetails", "", "", "Exception : ", ex);
            }
             //add object into the list
            list.add(nvSession); 
          }
          catch(Exception ex)
          {
            // Failures are logged per row and the loop continues, so the list can be shorter than
            // limit while objects[0] still counts every line.
            Log.stackTraceLog(className, "getActiveSessionDetails", "", "", "", ex);     
          }

        }
        objects[1] = list; //set list 
        }
      } 
      else
      {
        Log.debugLog(className, "getActiveSessionDetails", "", "", "Error in getting response data ");     
      }
    
    // The result is cached even when it is empty or the fetch failed, so a later matching refresh
    // can return that empty result.
    if(breadCrumbs != null) {
      breadCrumbs.setNvResult(objects);      
    }
    return objects;
  }

  //method get active page details
  public Object[] getActiveSessionPageDetails(String ip, String opcode, int lastActiveSessions, String action, int limit, int offset, BigDecimal sid,  
      String refresh, NVBreadCrumbs breadCrumbs, StringBuffer msg, long fromTime, long toTime) 
  {
    Object[] objects = new Object[3];
    Log.debugLog(className, "getActiveSessionPageDetails", "", "", "Method start");

    if(refresh.equals("true") || breadCrumbs == null || breadCrumbs.getNvResult() == null 
        || !breadCrumbs.getLimit().trim().equals(limit+"") || !breadCrumbs.getOffset().trim().equals(offset+"")
        || !breadCrumbs.getFilterName().trim().equals(nvReportQuery.getActiveFilters())
        || !breadCrumbs.getActiveSessionsCount().trim().equals(lastActiveSessions+""))
     {
      // In an enabled cluster, the slave that owns the sid is asked directly unless it is this
      // node. The defaults 0, an empty list and 0 are returned when nothing is found.
      if(NVCluster.clusterEnable) {
        
        objects[0] = 0;
        objects[1] = new ArrayList<NVPageTableDTO>();
        objects[2] = 0;

        if (NVCluster.selfSlaveId == -1) {
          Log.errorLog(className, "getActiveSessionPageDetails", "", "",	"Can not get page list because selfSlaveId is not set. Check the cluster configuration.");
          return objects;
        }
        
        // The owner is derived from the sid string, so this node and the owning slave must agree
        // on that mapping.
        int slaveId = ClusterRedirectRequestController.getSlaveId(sid.toString());
        if (slaveId != NVCluster.selfSlaveId) {
          List<NVPageTableDTO> pageList = getPageListFromSlave(sid.toString(), slaveId);
          if (pageList != null && pageList.size() > 0) {
            NVPageTableDTO lastPageDTO = pageList.get(pageList.size() - 1);
            // Last page time is navigation start plus load time divided by 1000, and load time is
            // added only when positive. For example, start 5000 and load 2500 give 5000 + 2 = 5002
            // under integer division.
            long lastPageTime = lastPageDTO.getNavigationStartTime() ;
            if (lastPageDTO.getLoadTime()> 0) 
               lastPageTime = lastPageTime + lastPageDTO.getLoadTime() / (long)1000 ;
            Log.debugLog(className, "getActiveSessionPageDetails", "", "", "SID - " + sid + ", total pages - " + pageList.size()
                           + ", last Page time - " + lastPageTime);
            objects[0] = pageList.size();
            objects[1] = pageList;
            objects[2] = lastPageTime;     
          }
          else {
        	  Log.debugLog(className, "getActiveSessionPageDetails", "", "", "Active page received 0");
          }
          
          return objects;
        }
      }
      // Query values are appended as they are, without URL encoding.
      String url = makereportingURL(ip) + "object=" + opcode + "&filter=" + nvReportQuery.getActiveFilters() + "&sid=" +sid + "&count=" +lastActiveSessions + "&action=" + action;
      // A new pooling manager is created per call and shut down in the finally block, so no
      // connection outlives this call.
      HttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
      CloseableHttpClient client = HttpClients.custom().setConnectionManager(cm).build();
      HttpGet get = new HttpGet(url);
      HttpResponse response;
      String[] sessionStats = null;
      // The keys are saved before the fetch, so they are updated even if it fails.
      if (breadCrumbs != null)
      {
        //Save the value of filters
        breadCrumbs.setActiveSessionsCount(lastActiveSessions + "");
        breadCrumbs.setFilterName(nvReportQuery.getActiveFilters());
      }
      try
      {
        Log.debugLog(className, "getActiveSessionPageDetails", "", "", "Making http connection with URL " + url);

        response = client.execute(get);
        // One page row per line. On any exception sessionStats stays null, which is handled in the
        // else branch further down.
        sessionStats = EntityUtils.toString(response.getEntity()).split("\\n");                           
        client.close();
      }
      catch (Exception e)
      {
        Log.debugLog(className, "getActiveSessionPageDetails", "", "", "Exception " + e.getMessage());
      }
      finally
      {
        Log.debugLog(className, "getActiveSessionPageDetails", "", "", "Releasing connection");
        get.releaseConnection();
        Log.debugLog(className, "getActiveSessionPageDetails", "", "", "Closing Idle Connections for around 1 sec  ");
        cm.closeIdleConnections(1, TimeUnit.SECONDS);
        Log.debugLog(className, "getActiveSessionPageDetails", "", "", " Closing Expired Connections ");
        cm.closeExpiredConnections();
        Log.debugLog(className, "getActiveSessionPageDetails", "", "", " Shutting Down all connections ");
        cm.shutdown();
      }

      List<NVPageTableDTO> list = new ArrayList<NVPageTableDTO>();
      NVPageTableDTO nvPage = null;

      //check if sessionStats is not null
      if(sessionStats != null)
      {
        // An empty first line means the reporting server no longer holds the session in memory.
        // The database result is returned directly, may be null, and is cached. The query is also
        // marked inactive for later calls.
        if(sessionStats[0].equals(""))
        {
          Log.debugLogAlways(className, "getActiveSessionPageDetails", "", "", "Active Page Details has no data in HPD memory . Hence Checking in DB");
          //get the db call session
          NVPageStat pgObj = new NVPageStat();

          Object[] object = pgObj.getPagesDetail(sid, limit, offset, breadCrumbs, fromTime, toTime);
          
          ArrayList<NVPageTableDTO> pageList = null;
          if (object != null)
            pageList = (ArrayList<NVPageTableDTO>) object[1];
          
          if (pageList != null && pageList.size() > 0) {
            // A non-empty database page list means the session finished, so the caller gets a
            // prompt to switch to completed sessions.
            msg.append("Session is Completed. Click Ok to view the completed sessions or Cancel to exit");
          } else {
            msg.append("");
          }
          //set active session is false
          nvReportQuery.setActive(false);
          
          if (breadCrumbs != null)
            breadCrumbs.setNvResult(object);
          return object;
        }
        // The count is the number of lines received.
        objects[0] = sessionStats.length; //total fetched record count

        //get last page time in second
        String arr[] = sessionStats[sessionStats.length - 1].split("\\|");
        Long lastPageTime = Long.valueOf(0);
        // Any limit other than 100 is replaced by the line count, so every row from offset onward
        // is kept. With 100 the loop stops before index 100 regardless of offset: offset 10 over
        // 150 lines yields rows 10 to 99.
        if(limit != 100)
          limit = sessionStats.length;
        lastPageTime = (Long.parseLong(arr[16])/1000) + Long.parseLong(arr[2]);
        for(int i = offset; i < sessionStats.length && i < limit; i++)
        {
          String[] values = customsplit(sessionStats[i], '|'); 
          //If received string is not proper or data is not correct
          //then ignore the string and continue to next string
          if(values == null || values.length <= 0)
          {
            continue;
          }
          nvPage = new NVPageTableDTO();
          nvPage.setSid(values[0]);
          nvPage.setPageInstance(Integer.parseInt(values[1]));
          nvPage.setNavigationStartTime(Long.parseLong(values[2]));
          nvPage.setRedirectionCount(Integer.parseInt(values[3]));
          nvPage.setRedirectionDuration(Long.parseLong(values[4]));
          nvPage.setCacheLookupTime(Long.parseLong(values[5]));
          nvPage.setFetchTime(Long.parseLong(values[6]));
          nvPage.setDnsTime(Long.parseLong(values[7]));
          nvPage.setConTime(Long.parseLong(values[8]));
          nvPage.setSecureConTime(Long.parseLong(values[9]));
          nvPage.setFirstByteTime(Long.parseLong(values[10]));
          nvPage.setRespTime(Long.parseLong(values[11]));          
          nvPage.setUnloadTime(Long.parseLong(values[12]));          
          nvPage.setDomTime(Long.parseLong(values[13]));             
          nvPage.setLoadEvntTime(Long.parseLong(values[15]));
          nvPage.setLoadTime(Long.parseLong(values[16]));           
          nvPage.setDOMCompleteTime(Long.parseLong(values[17]));
          nvPage.setPageId(Integer.parseInt(values[18])); 
          nvPage.setPageName(nvReportQuery.getPageName(Integer.parseInt(values[18])));

          // Braces are stripped from the flow path id the same way as in session rows.
          String flowPathInstanceID =values[fpIndex];

          if(flowPathInstanceID!=null)
          {
              flowPathInstanceID = flowPathInstanceID.replace("{", "");
              flowPathInstanceID = flowPathInstanceID.replace("}", "");
          }

          nvPage.setFlowPathInstanceID(flowPathInstanceID);
          nvPage.setPerceivedRenderTime(Long.parseLong(values[perceivedrendertime]));
          nvPage.setNavigationType(Integer.parseInt(values[21])); 
          nvPage.setReferrer(values[22].equals("") ? "-": values[22]);
          nvPage.setUrl(values[23]);
          nvPage.setHostName(values[24]); 
          nvPage.setStatus(Integer.parseInt(values[25]));
          nvPage.setPartitionID(Long.parseLong(values[26]));
          nvPage.setInterestingPageFlag(Long.parseLong(values[27]));
          nvPage.setPageHasFeedBack(getFeedbackFlag(Long.parseLong(values[27])));
          nvPage.setPageHasAnyEvent(getEventFlag(Long.parseLong(values[27])));
          nvPage.setCookies(values[29]);
          nvPage.setNavType(Integer.parseInt(values[30]));
          // Fields from 32 onward sit in their own try. A short row or a bad number here keeps the
          // page with whatever was already set. A parse failure in the fields above is not caught
          // in this method and reaches the caller.
          try{
	           nvPage.setTransactionId(values[32]);
	           nvPage.setDomInteractiveTime(Integer.parseInt(values[33]));
	           nvPage.setBandWidth(values[34]);
	           nvPage.setBytesIn(values[35]);
	           nvPage.setTabid(Integer.parseInt(values[37]));
	           nvPage.setFirstPaint(Integer.parseInt(values[38]));
	           nvPage.setFirstContentPaint(Integer.parseInt(values[39]));
	           nvPage.setFirstInputDelay(Integer.parseInt(values[40]));
	           nvPage.setTimeToInteractive(Integer.parseInt(values[41]));
	           nvPage.setOthermetrics(values[42]);
	           nvPage.setEventIdList(values[43]); 
           }catch(Exception ex)
           {
             Log.debugLog(className, "","getActiveSessionPageDetails", "", "Exception: " +ex);

           } 
          //add object into the list
          list.add(nvPage);
        }
        objects[1] = list; //set list
        objects[2] = lastPageTime;  //set last page time in second
      }
      else //if sessionStats is null
      {
       // No response at all falls back to the cached result when there is one.
       return breadCrumbs != null ? breadCrumbs.getNvResult() : objects;
      }
    }
    else {
      // Cache-hit branch: the stored array is returned as it is, and msg is left untouched.
      Log.debugLog(className, "getActiveSessionPageDetails", "", "", "Error in getting response data ");
      return breadCrumbs.getNvResult();
    }
    if (breadCrumbs != null)
      breadCrumbs.setNvResult(objects);

    // Appending an empty string leaves the caller's buffer unchanged.
    msg.append("");
    return objects;
  }

  /**
   * Asks the slave's internal active-pages endpoint for one sid and returns the "data" array as
   * NVPageTableDTOs. It returns null for an unknown slave, a non-200 final status, or any read or
   * parse failure.
   */
  List<NVPageTableDTO> getPageListFromSlave (String sid, int slaveId) {
	  Log.debugLog(className, "getPageListFromSlave", "", "", "Method called. Sid - " + sid + ", slaveId - " + slaveId);
	  
	  NVClusterSlaveInfo slaveInfo = NVCluster.getSlaveEntry(slaveId);
	  if (slaveInfo == null)
		  return null;
	  
	  String prefix = "/netvision/rest/webapi/activepagesinternal?access_token=YOUR_ACCESS_TOKEN&limit=100&channel=-1&opcode=data";
	  // The filter is built as the JSON text {"sid":"<sid>"}.
	  String postfix = "&filterCriteria=" + "{\"sid\":\"" +  sid + "\"}";
	  
	  // The base address comes from the slave entry's protocol, tomcat ip and tomcat port.
	  String baseUrl = slaveInfo.getProtocol() + "://" + slaveInfo.getTomcatIp()+ ":"+slaveInfo.getTomcatPort();
	  String url = baseUrl + prefix + postfix;
	  
	  Log.debugLog(className, "getPageListFromSlave", "", "", "sid - " + sid + ", url - " + url);

	  HttpURLConnection urlConnection = null;
	  InputStreamReader ipStream = null;
	  BufferedReader reader = null;
	  try {
		  // Redirects are followed, carrying cookies, before the status is checked.
		  urlConnection = getNonRedirectConnection(url, null);
		  if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
			  return null;
		  
		  ipStream = new InputStreamReader(urlConnection.getInputStream());
		  reader = new BufferedReader(ipStream);
		  
		  String response = "";
		  String line = "";
		  // readLine strips line breaks, so the lines are joined into one JSON string without
		  // them.
		  while ((line = reader.readLine()) != null) {
			  response += line;
		  }
		  ipStream.close();
		  reader.close();
		  
		  try {
			  Gson gson = new Gson();
			  NVRestStructure rs = gson.fromJson(response, NVRestStructure.class);
			  String data = "[]";
			  
			  JSONParser parser = new JSONParser();
			  JSONObject obj = (JSONObject)parser.parse(response);
			  // Only the "data" member is converted; Gson maps each element onto NVPageTableDTO
			  // fields.
			  data = obj.get("data").toString();
			  return gson.fromJson(data, new TypeToken<ArrayList<NVPageTableDTO>>(){}.getType());
		  } catch (Exception ex) {
			  Log.stackTraceLog(className, "getPageListFromSlave", "", "", "Failed to get Page list from remote slave for sid -  " + sid + "error - ", ex);
			  return null;
		  }
     } catch (IOException ex) {
		  Log.stackTraceLog(className, "getPageListFromSlave", "", "", "Failed to get Page list from remote slave for sid -  " + sid + "error - ", ex);
		  return null;		  
     }
  }
  
 //check session has feedback or not
  public static boolean getFeedbackFlag(long sessionFlag)
  {
    try
    {
      if(sessionFlag == Long.parseLong("1"))
      {
        return true;
      }
    }
    catch(Exception ex)
    {
      Log.debugLog(className, "getFeedbackFlag", "", "", "Exception :" + ex);
    }
    return false;
  }

  //This method is getting session sid which have active feedback
  public List<BigDecimal> getActiveFeedbackSessionSid(String ip, String object, String filterList, String lastActiveSessions, String action)
  { 
    String[] sessionStats = null;

    // The channel is -1 and all optional filters are null, so only the object, filter list, count
    // and action reach the URL.
    sessionStats = getReportingObject(ip, object, filterList, nvReportQuery.getLastActiveSessions(), action, -1, null, null, null, null, null, null);
    // create object of list for adding data 
    List<BigDecimal> list = new ArrayList<BigDecimal>();

    if(sessionStats != null) //if response data is not null
    {
      if(!sessionStats[0].equals("")) // if first string is not blank
      {
        for(int i = 0; i < sessionStats.length; i++)
        {
          String[] values = sessionStats[i].split("\\|"); //get all values
          if(values == null || values.length <= 0) //if array is null or size is zero then continue loop 
           continue;

          list.add(new BigDecimal(values[0])); //add sid in to the list
        }  
      }
    }
    else
    {
      Log.debugLog(className, "getActiveSessionDetails", "", "", "Error in getting response data ");     
    }    
    Log.debugLog(className, "getActiveSessionDetails Results ", "", "", "Exception " +  list.size()); 
    //returns list of sid having active feedback
    return list;
  }

  //method for getting data from response data url
  private String[] getReportingObject(String ip, String object, String filterList, String count, String action, int channelValueInNumber, String emailid, String clientip,
      String transactionid, String storeid, String terminalid, String sessionId)
  {
    String[] sessionStats = null;
    if(Log.getDebugLevel() > 0)
      Log.debugLog(className, "getActiveSessionDetails", "", "", "Method start");
    String url = null;
    
    url =  makereportingURL(ip);
    if(filterList.equals("-1")){
      url = url + "object=" + object + "&count=" + count+ "&action=" + action +"&channel="+channelValueInNumber;
    }
    else {
      url = url + "object=" + object + "&filterlist="+ filterList + "&count=" + count+ "&action=" + action +"&channel="+channelValueInNumber;
    }    

    if(emailid != null)
      url += "&emailid=" + encodeQueryValue(emailid.replaceAll(" ", ""));
    if(clientip != null)
      url += "&clientip=" + encodeQueryValue(clientip.replaceAll(" ", ""));    
    if(transactionid != null)
      url += "&transactionid=" + encodeQueryValue(transactionid.replaceAll(" ", ""));    
    if(storeid != null)
      url += "&storeid=" + encodeQueryValue(storeid.replaceAll(" ", ""));  
    if(terminalid != null)
      url += "&terminalid=" + encodeQueryValue(terminalid.replaceAll(" ", ""));  
    // The sid also loses double quotes, so "\"12 34\"" is sent as 1234.
    if(sessionId != null)
      url += "&sid=" + encodeQueryValue(sessionId.replaceAll("\"", "").replaceAll(" ", ""));
    
    HttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
    CloseableHttpClient client = HttpClients.custom().setConnectionManager(cm).build();
    // Spaces are stripped from the whole URL because object, filterList, count and action are
    // appended unencoded.
    HttpGet get = new HttpGet(url.replaceAll(" ", ""));
   
    HttpResponse response;
    try
    {
      Log.debugLog(className, "getActiveSessionDetails", "", "", "Making http connection with URL " + url);
 
      response = client.execute(get);
      // The body is split on "\n" only, so a "\r" before each break would stay at the end of its
      // line.
      sessionStats = EntityUtils.toString(response.getEntity()).split("\\n");
      client.close();
    }
    catch (Exception e)
    {
    	Log.debugLog(className, "getActiveSessionDetails", "", "", "Exception " + e.getMessage());
  
    }
    finally
    {
      Log.debugLog(className, "getActiveSessionDetails", "", "", "Releasing connection");
      get.releaseConnection();
      Log.debugLog(className, "getActiveSessionDetails", "", "", " Closing Idle Connections for around 1 sec  ");
      cm.closeIdleConnections(1, TimeUnit.SECONDS);
      Log.debugLog(className, "getActiveSessionDetails", "", "", " Closing Expired Connections ");
      cm.closeExpiredConnections();
      Log.debugLog(className, "getActiveSessionDetails", "", "", " Shutting Down all connections ");
      cm.shutdown();
    } 
    return sessionStats;
  }
  
  private static String encodeQueryValue(String value)
  {
    try
    {
      return URLEncoder.encode(value, "UTF-8");
    }
    catch(UnsupportedEncodingException ex)
    {
      Log.stackTraceLog(className, "encodeQueryValue", "", "", "Exception : ", ex);
      return value;
    }
  }

  /**
   * Any positive flag counts as having an event; for example, 5 gives true, while 0 and negative
   * values give false.
   */
  public static boolean getEventFlag(long sessionFlag)
  {
    if(sessionFlag > Long.parseLong("0"))
     return true;
    else
     return false;
  }
 
  /**
   * Delegates to NVSessionStat.getSessionFlag using this instance's query, and a new NVSessionStat
   * is created on every call, once per parsed row. Any exception yields false.
   */
  private boolean getStrugglingFlag(long sessionFlag) 
  { 
    boolean flag = false;
    try
    {
      NVSessionStat sessionStatObj = new NVSessionStat(nvReportQuery);
      flag = sessionStatObj.getSessionFlag(sessionFlag);
    }
    catch(Exception ex) 
    {
      flag = false;
    } 
    return flag;
  }  
  
  //splits on the delimiter; a leading delimiter yields "NA" as the first element
  public static String[] customsplit(String str, char demlimeter)
  {
    // Empty fields between or after delimiters are kept as "", and only a leading empty field
    // becomes "NA". For example, "|x||" gives ["NA","x","",""]. An empty string gives [""], and a
    // null string throws.
    ArrayList<String> fields = new ArrayList<String>();
    int found = 0;
    int findfrom = 0;
    int occurence = 0;
    
    while((found = str.indexOf(demlimeter, findfrom)) != -1)
    {
      occurence++;
      // found is always below the length, so this branch handles every delimiter except one at
      // position 0.
      if(found != 0 && (found < str.length()))
      {
        fields.add(str.substring(findfrom, found));
      }
      //record starts with the delimiter, put NA string in list
      else if(found == 0 || found == str.length()-1)
      {
        fields.add("NA");
      }
      // Moving past the delimiter lets the final substring after the loop capture the last field,
      // even when it is empty.
      findfrom = found + 1;
    }
    //no delimiter found, the whole string is the only element
    if(occurence == 0)
    {
      String spaceArr[] = {str};
      return spaceArr;
    }
    else
    {
      fields.add(str.substring(findfrom));
      String[] strArr = new String[fields.size()];
      for(int i = 0; i < fields.size(); i++)
      {
        strArr[i] = fields.get(i);
      }
      return strArr;
    }   
  }

  /**
   * Returns null when clustering is off. Otherwise it collects one list per slave id in key-set
   * order: remote slaves over REST, and the self id locally. It merges them into at most limit
   * sessions. The returned count is the merged size, not the total available.
   */
  public Object[] getActiveSessionCluster(int limit, int offset, JsonObject obj, boolean slaveOnly, HttpServletRequest request) throws IOException, ParseException {
	  Log.debugLog("NVActiveSesssionsStat", "getActiveSessionCluster", "", "", "Method called");
	  if(!NVCluster.clusterEnable)
		  return null;
	  
      HashMap<Integer, NVClusterSlaveInfo> slaveList = NVCluster.getSlaveList();
      
      //total Sessions required from slaves
	  int tsize = slaveList.size();	  
	  // Each slot holds one source's list. A failed remote call gets an empty list, while a local
	  // call whose result had no list leaves its slot null, and null slots are skipped when
	  // merging.
	  ArrayList<NVSessionsDTO>[] resultArray = new ArrayList[tsize];
	  int index = 0;
	  Object[] slaveIdArray = slaveList.keySet().toArray();
      for(Object sIdTmp:slaveIdArray) {
    	  Integer slaveId = (Integer)sIdTmp;    	  
          if((slaveId != NVCluster.selfSlaveId) && (!slaveOnly)) {
        	  try{
                  ArrayList<NVSessionsDTO> l = getActiveSessionClusterSlave(request, 
                                                       slaveList.get(slaveId), obj, limit, offset);
                  resultArray[index++] = l;
        	  } catch(Exception e){
        		  resultArray[index++] = new ArrayList<NVSessionsDTO>();
        		  Log.stackTraceLog(className, "getActiveSessionCluster", "", "", "Exception: ", e);
        	  }
          } else { 
        	  // Need to get it from Local Jetty  
        	  Log.debugLog("NVActiveSesssionsStat", "getActiveSessionCluster", "", "", "master as a slave case");
            // The filters are read back from the JSON params so that the local reporting server
            // sees the same filters as the remote slaves.
            Object[] res = new Object[2]; 
            String sid = null; 
            String clientIp = null;
            String loginId = null;
            String transactionid = null; 
            String storeid = null; 
            String terminalid = null;
            
            if (obj.get("sid") != null)
              sid = obj.get("sid").getAsString();
            if (obj.get("clientIP") != null)
              clientIp = obj.get("clientIP").getAsString();
            if (obj.get("loginid") != null)
              loginId = obj.get("loginid").getAsString();
            if (obj.get("transactionid") != null)
              transactionid = obj.get("transactionid").getAsString();
            if (obj.get("storeid") != null)
              storeid = obj.get("storeid").getAsString();
            if (obj.get("terminalId") != null)
              terminalid = obj.get("terminalId").getAsString();
              
        	// The local share is fetched with slaveOnly set to true, so getActiveSessionDetails
        	// skips its cluster branch instead of calling back here. It asks with the same limit
        	// and offset as the remote slaves.
        	res = this.getActiveSessionDetails(null, "session", "data", limit, offset, false, null, true, loginId, clientIp, transactionid, storeid, terminalid, sid);
        	  
        	// index is incremented before the cast is evaluated, so a failing cast still advances
        	// to the next slot.
        	try{
        	  resultArray[index++] = (ArrayList<NVSessionsDTO>)res[1];
        	}catch(Exception e) {
        		Log.stackTraceLog(className, "getActiveSessionCluster", "", "", "Exception: ", e);
        	}
          }
      }
      double[] count = new double[tsize];
      // totalSession sums only non-null lists and decides whether the merge must cut sources down
      // proportionally.
      int totalSession = 0;
      index = 0;
      for(ArrayList<NVSessionsDTO> curr:resultArray) {       	  
    	  if(curr != null) {
        	  count[index] = curr.size();
        	  totalSession += curr.size();
    	  } else 
    		  count[index] = -1;
    	  index++;
      } 
      
      //considerWeightTable true if total sessions from all slave are more than limit
      boolean considerWeightTable = false;
      // When more sessions exist than limit, each source is capped at ceil(size * limit / total).
      // For example, limit 10 with sources of 12 and 8 gives caps of 6 and 4.
      if(totalSession > limit) {
    	  considerWeightTable = true;
      }
      Log.debugLog("NVActiveSesssionsStat", "getActiveSessionCluster", "", "", "TotalSession:" + totalSession + " considerWeightTable:" + considerWeightTable);
      
       ArrayList<NVSessionsDTO>actualSessions = new ArrayList<NVSessionsDTO>();
       int actualCount = 0;
       double noOfSessions = 0;
       index = 0;
       if(resultArray != null) {
    	   for(ArrayList<NVSessionsDTO> curr:resultArray) 
    	  {        	  
        	  if(curr != null) {
        		  noOfSessions = curr.size();
        	  }
        	  Log.debugLog("NVActiveSesssionsStat", "getActiveSessionCluster", "", "", "count:" + noOfSessions);
        	  if(considerWeightTable) {        		  
                  noOfSessions = (noOfSessions * limit)/(double)totalSession;
                  noOfSessions = Math.ceil(noOfSessions);
              }
              
        	  Log.debugLog("NVActiveSesssionsStat", "getActiveSessionCluster", "", "", "ActualSessionsFromSlave:" + noOfSessions);
        	  Log.debugLog("NVActiveSesssionsStat", "getActiveSessionCluster", "", "", "TotalSession:" + totalSession + " limit:" + limit); 
        	  int sessionNo =0;
        	  if(curr != null)
        	  {
        		  for(NVSessionsDTO s:curr) 
        		  {
        			  actualSessions.add(s); 
        			  sessionNo++;
        			  // The session that fails this check has already been added, so a source can
        			  // contribute its cap plus one. With the caps 6 and 4 above, the first source
        			  // gives 7 and the second stops at 3 when the merged size reaches 10.
        			  if(actualSessions.size() < limit && sessionNo <= noOfSessions)
        				  continue; 
        			  Log.debugLog("NVActiveSesssionsStat", "getActiveSessionCluster", "", "", "SessionsFromSlave:" + totalSession); 
        			  break;
        		  } 
        	  }
        	  
        	  // Once limit is reached, no further sources are read.
        	  if(actualSessions.size() >= limit)
        		  break;
          }
      }
      
      Object[] retObj = new Object[2];
      retObj[0] = actualSessions.size();
      Log.debugLog("NVActiveSesssionsStat", "getActiveSessionCluster", "", "", "TotalSessionCount:" + retObj[0]);
      retObj[1] = actualSessions;
      return retObj;
  }
  
  /**
   * Calls one slave's activesessions endpoint with limit, offset and slaveOnly=true, so that slave
   * answers only for itself. If any filter key is present, the channel and the whole params JSON
   * are sent URL-encoded, plus active=true; otherwise the channel is -1 and the criteria are
   * empty. Any failure returns an empty list.
   */
  public ArrayList<NVSessionsDTO> getActiveSessionClusterSlave(HttpServletRequest request, NVClusterSlaveInfo slave, JsonObject params, int limit, int offset) throws IOException, ParseException {
	  Log.debugLog("NVActiveSesssionsStat", "getActiveSessionClusterSlave ", "", "", "method starts");
	  Object[] response = new Object[2];   
	  String urlPrefix = slave.getProtocol() + "://" + slave.getTomcatIp()+ ":" + slave.getTomcatPort();
	  String baseUrl = urlPrefix + "/netvision/rest/webapi/activesessions?access_token=YOUR_ACCESS_TOKEN";
	  String url = null;
	  url = baseUrl + "&internalProductKey=111";
	  
	  URLConnection conn = null;
	  InputStreamReader ipStream = null;
	  BufferedReader reader = null;
	  try {
		  if(params.has("sid") || params.has("terminalId") || params.has("storeid") || params.has("transactionid") || params.has("clientIP") || params.has("loginid")){
			  url = url + "&limit=" + limit + "&offset=" + offset + "&channel=" + encodeQueryValue(String.valueOf(params.get("channel"))) + "&opcode=data&filterCriteria=" + encodeQueryValue(params.toString()) + "&active=true" + "&slaveOnly=true";
			  Log.debugLog("NVActiveSesssionsStat", "getActiveSessionClusterSlave ", "", "", "url1:"+url);
		  }else{
		   	url = url + "&limit=" + limit + "&offset=" + offset + "&channel=-1&opcode=data&filterCriteria={}&slaveOnly=" + "true";
		    Log.debugLog("NVActiveSesssionsStat", "getActiveSessionClusterSlave ", "", "", "url2:"+url);
		  }
		  conn = NVUtils.getURLConnection(url);
		  ipStream = new InputStreamReader(conn.getInputStream());
		  reader = new BufferedReader(ipStream);
		  // Only the first response line is read, so the JSON must come on a single line.
		  String jsonResponse = reader.readLine();           
		  ipStream.close();
		  reader.close();
		  JSONParser parser=new JSONParser();
		  JSONObject obj = null;
		  // An empty reply leaves obj null, which makes convertJsonToList throw and this method
		  // return an empty list.
		  if(jsonResponse != null && !jsonResponse.equals(""))
		      obj = (JSONObject)parser.parse(jsonResponse);
		  return this.convertJsonToList(obj);
	  } catch(Exception ex) {
		  Log.stackTraceLog(className, "getActiveSessionClusterSlave", "", "", "", ex);
		  return new ArrayList<NVSessionsDTO>();
	  } finally {
		  if(ipStream != null){
			   ipStream.close();
		   }
		if(reader != null)
			  reader.close();
	  }
  }

  /**
   * Maps the "data" array of a slave reply onto NVSessionsDTOs by key, resolving names through a
   * fresh NVReportQuery rather than this instance's query. A "data" of "NA" gives an empty list.
   * response must be non-null.
   */
  public ArrayList<NVSessionsDTO> convertJsonToList(JSONObject response)
			throws ParseException {
		Log.debugLog("NVActiveSesssionsStat", "convertJsonToList ", "", "", "Method starts");
		ArrayList<NVSessionsDTO> list = new ArrayList<NVSessionsDTO>();
		NVSessionsDTO nvSession = null;
		JSONParser json = new JSONParser();
		NVReportQuery nvReportQuery = new NVReportQuery();
		
		if(response.get("data").toString().equals("NA") || response.get("data").toString() == "NA")
		   return list;
		
		// "data" is taken as text and parsed again into an array.
		JSONArray sessionList = (JSONArray)json.parse(response.get("data").toString()); 

		if(sessionList != null && sessionList.size() > 0) {

			for(int i = 0;i < sessionList.size();i++)
			{
				JSONObject o = (JSONObject)sessionList.get(i);
				try
				{ 
					nvSession = new NVSessionsDTO();
		
					// A missing key or a wrong type throws into the catch below, and only that
					// session is dropped.
					nvSession.setSid(new BigDecimal(o.get("sid").toString())); 
					nvSession.setSessionStartTime(Long.parseLong(o.get("sessionstarttime").toString())); 
					nvSession.setFormatedSessionStartTime(NVUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy", Long.parseLong(o.get("sessionstarttime").toString())));
					nvSession.setSessionEndTime(Long.parseLong(o.get("sessionendtime").toString()));
					nvSession.setEntryPage(nvReportQuery.getPageName(Integer.parseInt(o.get("entrypage").toString())));
					nvSession.setLastPage(nvReportQuery.getPageName(Integer.parseInt(o.get("exitpage").toString())));
					
					nvSession.setSessionDuration((Long)o.get("duration"));
					nvSession.setClientIP(o.get("clientip").toString());
					nvSession.setLocationId(Integer.parseInt(o.get("location") + ""));
					nvSession.setLocation(o.get("location") + "");
					// An empty login id is shown as "-".
					nvSession.setLoginID(o.get("loginid").equals("")? "-" : (String)o.get("loginid"));
					// The interesting-session flag is taken from the "protocolVersion" key.
					nvSession.setInterestingSessionFlag((Long)o.get("protocolVersion"));
					nvSession.setBrowser(nvReportQuery.getBrowserName(Integer.parseInt(o.get("browser").toString()))); 
					nvSession.setBrowserId(Integer.parseInt(o.get("browser").toString()));
					nvSession.setScreenResolution(o.get("screenresolution").toString());          
					nvSession.setMonitorColorDepth(Integer.parseInt(o.get("monitorcolordepth").toString()));
					nvSession.setMonitorPixelDepth(Integer.parseInt(o.get("monitorpixeldepth").toString()));
					nvSession.setPlatform(nvReportQuery.getOSName(Integer.parseInt(o.get("platform").toString())));
					nvSession.setUserAgent(o.get("useragent").toString()); 
					nvSession.setDontrack(Integer.parseInt(o.get("donottrack").toString()));
					nvSession.setSessionFlag(Long.parseLong(o.get("sessionflag").toString())); 
					nvSession.setDevice(o.get("devicetype").toString());
					nvSession.setBrowserVersion(o.get("mobileappversion").toString());
					nvSession.setMobileosversion(o.get("mobileosversion").toString());
					nvSession.setTestRunNum(Integer.parseInt(o.get("trnum").toString())); 
					nvSession.setChannel(nvReportQuery.getChannelName(Integer.parseInt(o.get("channel").toString()))); 
					nvSession.setEvents(o.get("event").toString());
					
					nvSession.setPageCount(Integer.parseInt(o.get("pagecount").toString()));
					nvSession.setStoreId(Integer.parseInt(o.get("storeid").toString()));
					nvSession.setTerminalId(Integer.parseInt(o.get("terminalid").toString()));
					nvSession.setOrderTotal(Integer.parseInt(o.get("ordertotal").toString()));
					// ordercount, ff1 and version are optional; when one is absent its setter is
					// not called.
					if(o.get("ordercount") != null)
					       nvSession.setOrderCount(Integer.parseInt(o.get("ordercount").toString()));
					nvSession.setEventIdList(o.get("event").toString());
					if(o.get("ff1") != null)
					    nvSession.setAssociateId(Integer.parseInt(o.get("ff1").toString())); 
							String sessionAppId = o.get("appsessionid").toString();
							nvSession.setAppsessionid(sessionAppId); // set appsession id
							if(o.get("version") != null)
								 nvSession.setVersion(Integer.parseInt(o.get("version").toString()));
					//add object into the list
					
					list.add(nvSession); 
				} catch(Exception ex) {
					Log.stackTraceLog(className, "getActiveSessionDetails", "", "", "", ex);     
				}
			}
		}
		return list;
	}

  
      /**
       * Opens the URL with a five-second read timeout and fixed headers. It returns the Location
       * header when the status is 301, 302 or 303, and null for any other status or on any
       * exception.
       */
      public static String getConnection(String requestURL)  {

       String redirectUrl = null;
       try {
    	   URL connection = new URL(requestURL);
    	   HttpURLConnection httpUrlConnection = (HttpURLConnection)connection.openConnection();

           httpUrlConnection.setReadTimeout(5000);

           httpUrlConnection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
           httpUrlConnection.addRequestProperty("User-Agent", "Mozilla");
           httpUrlConnection.addRequestProperty("Referer", "google.com");


           System.out.println("Request URL ... " + requestURL);

           boolean redirect = false;

           // normally, 3xx is redirect
           int status = httpUrlConnection.getResponseCode();

           // Only these three codes count as redirects; for example, 307 is treated like any other
           // non-200 status.
           if (status != HttpURLConnection.HTTP_OK) {
               if (status == HttpURLConnection.HTTP_MOVED_TEMP
                   || status == HttpURLConnection.HTTP_MOVED_PERM
                       || status == HttpURLConnection.HTTP_SEE_OTHER)
               redirect = true;
           }

           System.out.println("Response Code ... " + status);

           if (redirect) {

               // get redirect url from "location" header field
               redirectUrl = httpUrlConnection.getHeaderField("Location");

               // get the cookie if need, for login
               String cookies = httpUrlConnection.getHeaderField("Set-Cookie");

               // open the new connection again
               httpUrlConnection = (HttpURLConnection)new URL(redirectUrl).openConnection();

               // The Set-Cookie value of the redirect response is passed on as the Cookie of the
               // next request.
               httpUrlConnection.setRequestProperty("Cookie", cookies);
               httpUrlConnection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
               httpUrlConnection.addRequestProperty("User-Agent", "Mozilla");
               httpUrlConnection.addRequestProperty("Referer", "google.com");
             

               System.out.println("Redirect to URL : " + redirectUrl);

           }
       } catch (Exception e){
         Log.stackTraceLog(className, "", "", "", "Exception - ", e);
       }

            return redirectUrl;
    }
  
    /**
     * Opens the URL with a 30-second read timeout and an optional Cookie. On 301, 302 or 303 it
     * recurses to the Location, carrying Set-Cookie forward, for as long as responses redirect. It
     * returns the first connection with any other status, including error codes, so callers must
     * check the status themselves.
     */
    public static HttpURLConnection getNonRedirectConnection(String url, String c) throws IOException {
    	HttpURLConnection httpConn = (HttpURLConnection)NVUtils.getURLConnection(url);
    	
    	httpConn.setReadTimeout(30000);
    	
    	if (c != null)
    		httpConn.setRequestProperty("Cookie", c);
    	int status = httpConn.getResponseCode();
    	
        boolean redirect = false;
        if (status != HttpURLConnection.HTTP_OK) {
            if (status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER)
            redirect = true;
        }
        
        if (redirect) {
           String loc = httpConn.getHeaderField("Location");
           String cookies = httpConn.getHeaderField("Set-Cookie");
           return getNonRedirectConnection(loc, cookies);
        }else {
        	return httpConn;
        }
    }
}
