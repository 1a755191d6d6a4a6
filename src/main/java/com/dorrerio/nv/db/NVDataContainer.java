/*
 * Loads per-client reference data (pages, browsers, locations, channels, events, stores, business
 * processes and more) from database tables whose names end in "_" plus the client id, and keeps it
 * in static lists shared across the web application. contextInitialized runs the loaders once at
 * startup, initializeMetaData reruns most of them, and the lazy getters call a loader whenever
 * their list is still null. Most lists hold one string per row with columns joined by ":" or "&",
 * so callers split on that character to read fields. The remaining methods build report queries
 * for crashes, events, HTTP calls and page counts and return rows as lists, JSON arrays or counts;
 * setStoreFlag reads channelList, so it runs after loadRumMetaData.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.dto.NVBussProcTableDTO;
import com.dorrerio.nv.dto.NVPageMetaDataDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.util.SessionReportData;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.postgresql.util.PSQLException;

/**
 * The servlet container creates this listener and calls contextInitialized when the application
 * starts; every field is static, so the loaded data is visible to all requests, and any loader
 * call replaces a list for every reader at once.
 */
public class NVDataContainer implements ServletContextListener
{
  private static final String className = "NVDataContainer";
  /**
   * Cached client id; the empty string marks it as not yet read, and getClientId fills it on first
   * use so that every table name built through it gets the same suffix.
   */
  private static String clientID = "";
  /**
   * Joins a table's base name to the client id, e.g. "nveventstable" + "_" + "7" gives
   * "nveventstable_7"; createUserSegmentQuery and a few report queries write "_" directly instead.
   */
  private static String QUERY_STR_SEPERATOR = "_";
  /**
   * Starts as an empty list rather than null, and convertPageRSToList always returns a list, so
   * getPageList returns the current contents and relies on loadRumMetaData or loadPageNameMetaData
   * to fill it.
   */
  private static ArrayList<String> pageList = new ArrayList<String>();
  /**
   * Last results of loadJSErrorFile and loadJSFile; they are shared by all callers, and a failed
   * search returns whatever the previous search left here.
   */
  private static ArrayList<String> jsErrorList = new ArrayList<String>();
  private static ArrayList<String> jsFileList = new ArrayList<String>();
  /**
   * For the fields from here through businessProcessList, null means not loaded yet: each has a
   * getter below that calls its loader when it sees null, and a loader whose query fails leaves
   * the field as it was, so the next getter call tries again.
   */
  private static ArrayList<String> browserList = null;
  private static ArrayList<String> locationList = null;
  private static ArrayList<String> screenSizeList = null;
  private static ArrayList<String> accessList = null;
  private static ArrayList<String> channelList = null;
  private static ArrayList<String> customDataList = null;
  private static ArrayList<String> eventNameList = null;
  private static ArrayList<String> browserIconList = null;
  private static ArrayList<String> storeDataList = null;
  private static ArrayList<String> terminalDataList = null;
  private static ArrayList<String> platformList = null;
  private static ArrayList<String> businessProcessList = null;
  /**
   * Business processes as DTOs, filled by loadBusinessProcessDataInDTO and cleared by
   * resetBPDataDTOList; getBPDataList(int) and the reset are synchronized on the class so a reset
   * cannot interleave with a filtered read.
   */
  private static ArrayList<NVBussProcTableDTO> businessProcessDTOList = null;
  /**
   * Page id, as its decimal string (e.g. "12"), mapped to that page's metadata and precompiled
   * pattern; replaced wholesale by loadPageMetaDataHashMap or loadPageHash.
   */
  public static HashMap<String, NVPageMetaDataDTO> pageHash = null;
  /**
   * Masks of events whose strugglingflag is 1, read with getLong, in query order.
   */
  public static ArrayList<Long> strugglingUserEvents = null;
  private static ArrayList<String> domainDataList = null;
  private static ArrayList<String> resourceDataList = null;
  private static ArrayList<String> applicationList = null;
  private static ArrayList<String> applicationVersionList = null;
  private static ArrayList<String> deviceNameVersionList = null;
  private static ArrayList<String> mobileCarrierList = null;
  private static ArrayList<String> connectionTypeList = null;
  private static ArrayList<String> userSegmentList = null;	
  private static ArrayList<String> crashDataList = null;
  private static ArrayList<String> crashDataExList = null;
  private static ArrayList<String> manufactureDataList = null;
  
  /**
   * Nothing is released on shutdown; the static lists stay referenced until the class itself is
   * unloaded.
   */
  @Override
  public void contextDestroyed(ServletContextEvent arg0)
  {
  }

  /**
   * True when any channelList entry contains "store" in any letter case; recomputed by
   * setStoreFlag after startup and after each metadata reload.
   */
  public static boolean storeFlag = false;
  @Override
  public void contextInitialized(ServletContextEvent arg0)
  {
    // The steps share one try block: a loader that hits an SQLException logs it and returns, but
    // an unchecked exception that escapes a step skips every later step. The order matters in
    // places, e.g. setStoreFlag reads channelList, which loadRumMetaData fills.
    try {
        loadRumMetaData(); //Loading Rum Metadata
        loadLocationMetaData(); //Loading Location Metadata
        loadBrowserNameIconData(); //Loading BrowserName and Icon data
        loadEventData(); //Loading Event Data
        loadCustomMetaData(); //Loading custom metadata
        loadStoreData(); //Loading StoreData for StorePage
        loadTerminalData();
        loadBusinessProcessData(); //Loading BussinesProcessData
        loadPageMetaDataHashMap(); //Loading PageMetaData
        loadDomainData(); // Loading Domain metadata
        loadResourceData(); // Loading Resource metadata
        loadUserSegmentData(); // LOading UserSegment metadata
        loadBaselineScheduler(); //Loading BaseLine Scheduler Data 
        loadAutoAnalysisConfig();
        NVCluster.init(); // Cluster Initialization
        loadUpdatedMetaData(); //Load Updated Metadata from mobile
        // The session-manager calls run after the cluster setup and the metadata loads; the
        // argument 30 is passed through unchanged.
        NVUserSessionManager.checkAndCreateUserSessionTable();
        NVUserSessionManager.endIncompletedSessions();
        NVUserSessionManager.removeOldSession(30);
        loadStrugglingUserEvents();
        loadManufactureDataList();
        setStoreFlag();
    }catch(Exception ex){
        Log.stackTraceLog(className, "contextInitialized ", "", "", "Exception : ", ex);  
    }
  }
  
  /**
   * This method is used to initialize all metadata again.
   */
  
  public static void initializeMetaData() {
          // Unlike contextInitialized, this also loads the application and application-version
          // lists, rebuilds pageHash through loadPageHash and calls
          // SessionReportData.reloadPartitionList, but skips the struggling-event and session
          // steps. There is no try block, so an unchecked exception from any step reaches the
          // caller and stops the remaining steps. loadStoreData returns its cached list without
          // querying once it has been loaded.
          Log.debugLog(className, "initializeMetaData", "", "", "Method Start");
          loadRumMetaData();
          loadLocationMetaData();
          loadBrowserNameIconData();
          loadEventData();
          loadCustomMetaData();
          loadStoreData();
          loadTerminalData();
          loadBusinessProcessData();
          loadUserSegmentData();
          loadDomainData(); // Loading Domain metadata
          loadResourceData(); // Loading Resource metadata
          loadApplicationData(); // Loading Application metadata
          loadApplicationVersionData();
          loadManufactureDataList();
          loadBaselineScheduler(); //Loading BaseLine Scheduler
          loadAutoAnalysisConfig();
          NVCluster.init();
          loadPageHash(); //LoadingPageMetaDataHash
          setStoreFlag();
          SessionReportData.reloadPartitionList("");
          loadUpdatedMetaData(); //Load Updated Metadata from mobile
  }  
  
  

	/**
	 * Looks the class up by name at run time, builds it with its public no-arg constructor and
	 * invokes runThread on it; if the class or method is absent, or runThread throws (arriving
	 * wrapped in InvocationTargetException), the failure is only logged.
	 */
	public static void loadUpdatedMetaData() {
		try
    {
        Class<?> c = Class.forName("com.dorrerio.nv.webapi.services.NVMetaDataUpdate");
		Object thread = c.getConstructor().newInstance();
		Method runMethod = c.getMethod("runThread");
        runMethod.invoke(thread);
    }catch(Exception ex){
   		Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
    }
	}
	
	 public static void loadBaselineScheduler()
     {
       try
       {
	     Log.debugLog(className, "loadBaselineScheduler", "", "", "Method Called for Scheduling");
	     System.out.println("INSIDE Load BASELINE SCHEDULER FUNCTION,class:NVDataContainer");
         // Same reflective pattern as loadUpdatedMetaData, invoking taskCheck on a new instance; a
         // missing class is logged and startup continues.
         Class<?> c = Class.forName("com.dorrerio.rum.aaer.BaselineSchedulerCheck");
        System.out.println(c.getName()); 
		Object thread = c.getConstructor().newInstance();
		Method runMethod = c.getMethod("taskCheck");
		   runMethod.invoke(thread);
       }catch(Exception ex){
         Log.stackTraceLog(className, "", "", "", "Exception - ", ex);     
      }
     }
	 
	 
     public static void loadAutoAnalysisConfig()
     {
       try
       {
	     Log.debugLog(className,"", "loadAutoAnalysisConfig", "", "loadAutoAnalysisConfig Method called");
	     // If NS_WDIR is not set, getenv returns null and the path starts with the text "null", so
	     // it is resolved relative to the working directory; an open failure is logged below with
	     // no fields changed.
	     String netvisionDir = System.getenv("NS_WDIR") + "/webapps/sys/netvision";
		 
		 // try-with-resources closes the reader whether loading and parsing succeed or fail.
		 try (FileReader propFile = new FileReader(netvisionDir+"/AutoAnalysisConfig.ini");)
         {
			Properties pro = new Properties();
			pro.load(propFile);
			// All seven values are parsed before any field is written, so a missing key
			// (getProperty returns null, making parseInt throw NumberFormatException or
			// parseDouble throw NullPointerException) or a malformed number leaves every target
			// field untouched.
			int BUCKET_SIZE = Integer.parseInt(pro.getProperty("BUCKET_SIZE"));
			double HIGH_BUCKET_MEMBER_DIFF_PCT = Double.parseDouble(pro.getProperty("HIGH_BUCKET_MEMBER_DIFF_PCT"));
			double HIGH_DURATION_RESOURCE_COUNT_PCT = Double.parseDouble(pro.getProperty("HIGH_DURATION_RESOURCE_COUNT_PCT"));
			double MIN_RESOURCE_DURATION = Double.parseDouble(pro.getProperty("MIN_RESOURCE_DURATION_IN_MS"));
			double MIN_FIRST_BYTE_TIME = Double.parseDouble(pro.getProperty("MIN_FIRST_BYTE_TIME_IN_MS"));
			int HIGH_DURATION_RESOURCE_OVERALL_DURATION_PCT = Integer.parseInt(pro.getProperty("HIGH_DURATION_RESOURCE_OVERALL_DURATION_PCT"));
			int TOP = Integer.parseInt(pro.getProperty("TOP"));
			System.out.println(TOP);
			// The values are written into static fields by reflection: setAccessible lifts the
			// access check and set(null, ...) targets the static field. The boxed Integer or
			// Double must fit the declared field type, otherwise set throws
			// IllegalArgumentException; that is caught below, leaving fields written before it
			// changed and later ones not.
			Class c = Class.forName("com.dorrerio.rum.aaer.RumMetricCommonAnalyzingScript");
			//Declare Fields
            Field bucket = c.getDeclaredField("BUCKET_SIZE");
            bucket.setAccessible(true);
            bucket.set(null, BUCKET_SIZE);
		
            Field buket_count = c.getDeclaredField("HIGH_BUCKET_MEMBER_DIFF_PCT");
            buket_count.setAccessible(true);
            buket_count.set(null, HIGH_BUCKET_MEMBER_DIFF_PCT);
			
			Field hi_duration_res = c.getDeclaredField("HIGH_DURATION_RESOURCE_COUNT_PCT");
            hi_duration_res.setAccessible(true);
            hi_duration_res.set(null, HIGH_DURATION_RESOURCE_COUNT_PCT);
			
			 Field top = c.getDeclaredField("TOP");
            top.setAccessible(true);
            top.set(null, TOP);
			
			Class c_page = Class.forName("com.dorrerio.rum.aaer.RumPageResourceAnalyzer");
			
			Field min_res_duration = c_page.getDeclaredField("MIN_RESOURCE_DURATION");
            min_res_duration.setAccessible(true);
            min_res_duration.set(null, MIN_RESOURCE_DURATION);
			
			Field min_first_duration = c_page.getDeclaredField("MIN_FIRST_BYTE_TIME");
            min_first_duration.setAccessible(true);
            min_first_duration.set(null, MIN_FIRST_BYTE_TIME);
				
			// The property key and the field name differ here:
			// HIGH_DURATION_RESOURCE_OVERALL_DURATION_PCT from the file goes into the field ending
			// in _THRESHOLD.
			Field hi_dur_res = c_page.getDeclaredField("HIGH_DURATION_RESOURCE_OVERALL_DURATION_PCT_THRESHOLD");
            hi_dur_res.setAccessible(true);
            hi_dur_res.set(null, HIGH_DURATION_RESOURCE_OVERALL_DURATION_PCT);
			
        } 
		}	
		catch(Exception ex)
		{
			Log.stackTraceLog(className, "", "", "", "Exception - ", ex);  
		}
	 }
     	
	 /*******************************************************************************************************************************
	 * 
	 * Function Name : loadBusinessProcessData Description : This function is
	 * used to call the business process data and load into list.
	 * 
	 * @param none.
	 * @return none.
	 * 
	 *         1. Query the business process table and store the result in the list.
	 * 
	 *******************************************************************************************************************************/
    public static void loadBusinessProcessData()
    {
      	// Rebuilds businessProcessList with one "&"-joined string per row; on an SQLException the
      	// list keeps its previous value (null before the first success), so getBPDataList() tries
      	// again later.
      	Log.debugLog(className, "loadBusinessProcessData", "", "", "Method Start");
		
    Connection con = null;
    PreparedStatement pstrs = null;
    ResultSet rs = null;
    try
    {
      con = DBConnectionManager.getConnection();
      pstrs = con.prepareStatement(createBPQuery());
      rs = pstrs.executeQuery();
      businessProcessList = convertBPRSToList(rs);
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "loadBusinessProcessData", "", "", "Exception : ", e);
    }
    finally
    {
      closeDBResources(con, pstrs, rs);
    }
    }
    
/*******************************************************************************************************************************
	 * 
	 * Function Name : createBPQuery Description : This function is used to
	 * create query for getting existing business process data.
	 * 
	 * @param none.
	 * @return PageQuery - Query for getting existing business process data.
	 * 
	 *         1. Create query using table name and client id.
	 * 
	 *******************************************************************************************************************************/
    public static String createBPQuery(){
		
		// The fifth selected column is lastmodified formatted with to_char; convertBPRSToList and
		// convertBPRSToDTOList read it by index 5, so the column order in this select list must
		// stay as is. Rows come back sorted by bpname ascending.
		String BPQuery = null; 
		//Create Query for NVBussProcTable and order by bpName they want asc
		BPQuery =" select bpid,bpname,bppagelist,active,to_char(lastmodified,'mm/dd/yyyy hh24:mi:ss'),description,bppositionlist,channel," +
				 "checkoutfunnelflag,usersegmentid from nvbussproctable"
				 + QUERY_STR_SEPERATOR + getClientId() + " order by bpname asc ";
		Log.debugLogAlways(className, "createBPQuery", "", "", "Query - " + BPQuery);
		
		return BPQuery; 
	} 
    
    //This function load BrowserData
    
    private static void loadBrowserNameIconData()
    {
     // Fills browserIconList with "entityname:icons" strings; like the other loaders here it takes
     // a fresh connection per call and closes it in finally.
     Log.debugLog(className, "loadBrowserNameIconData", "", "", "Method Start");
      Connection con = null;
      PreparedStatement pstrs = null;
      ResultSet rs = null;
      try
      {
        // con was set to null just above, so this test always passes and a new connection is taken
        // each time.
        if (con == null) // Retrieve new connection.
          con = DBConnectionManager.getConnection();
        
        pstrs = con.prepareStatement(createBrowserNameIconQuery());
        rs = pstrs.executeQuery();
        browserIconList = convertBrowserRSToCollection(rs); 
      }
      catch (SQLException e)
      {
        Log.stackTraceLog(className, "loadBrowserNameIconData", "", "", "Exception : ", e);
      }
      finally
      {
        closeDBResources(con, pstrs, rs);
      }
    }

/*******************************************************************************************************************************
	 * 
	 * Function Name : loadPageNameMetaData Description : This function is used
	 * to load the page names from database and insert into the pageList.
	 * 
	 * @param none.
	 * @return none.
	 * 
	 *         1. Make connection with database and query the page metadata table.
	 * 
	 *******************************************************************************************************************************/

  public static void loadPageNameMetaData()
  {
    // Refreshes only pageList; loadRumMetaData reads the same table with the same ordering and
    // also fills pageList.
    Log.debugLog(className, "loadPageNameMetaData", "", "", "Method Start");
    Connection con = null;
    PreparedStatement pstrs = null;
    ResultSet rs = null;
    try
    {
      if (con == null) // Retrieve new connection.
        con = DBConnectionManager.getConnection();

      pstrs = con.prepareStatement(createQueryForMetadata(" nvpagemetadatatable", " order by pagename asc"));
      rs = pstrs.executeQuery();
      pageList = convertPageRSToList(rs);
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "loadPageNameMetaData", "", "", "Exception : ", e);
    }
    finally
    {
      closeDBResources(con, pstrs, rs);
    }
  }
  
 
/*******************************************************************************************************************************
	 * 
	 * Function Name : loadCustomMetaData Description : This function is used for
	 * Retrieving Custom MetaData from Database.
	 * 
	 * @param none.
	 * @return none.
	 * 
	 *         1. Make connection with database and query the custom metrics
	 *         metadata table.
	 * 
	 *******************************************************************************************************************************/
   public static void loadCustomMetaData()
  {
    // Custom-metric rows are turned into "id:name:type:description:encryptflag" strings sorted by
    // name.
    Log.debugLog(className, "loadCustomMetaData", "", "", "Method Start");
    Connection con = null;
    PreparedStatement pstrs = null;
    ResultSet rs = null;
    try
    {
      if (con == null) // Retrieve new connection.
        con = DBConnectionManager.getConnection();

      pstrs = con.prepareStatement(createQueryForMetadata(" NVCustomMetricsMetaDataTable", " order by name asc"));
      rs = pstrs.executeQuery();
      customDataList = convertCustomMetaRSToList(rs);
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "loadCustomMetaData", "", "", "Exception : ", e);
    }
    finally
    {
      closeDBResources(con, pstrs, rs);
    }
  }
  


  
/*******************************************************************************************************************************
 * 
 * Function Name : loadStoreData Description : This function is used for Loading
 * MetaData for Store Data from Database.
 * 
 * @param none.
 * @return store data list.
 * 
 *         1. Check if the collection already has some entries stored. If not,
 *         then make connection with database and query the store table.
 * 
 *******************************************************************************************************************************/
  public static ArrayList<String>loadStoreData()
  {
    // Once storeDataList is non-null the cached list is returned without touching the database, so
    // later calls, including those from initializeMetaData, do not refresh it. The config keyword
    // is passed to createQueryForStoredata and convertStoreRSToList, which call trim on it; a null
    // value there throws NullPointerException, which the SQLException catch does not handle.
    Log.debugLog(className, "loadStoreData", "", "", "Method Start");
    Connection con = null;
    PreparedStatement pstrs = null;
    ResultSet rs = null;
    try
    {
 	  String keyword = Config.getRumConfigValue("NV_JCP_STORE_STATS");
      Log.debugLog(className, "loadStoreData", "", "","rum.conf->keyword: " + keyword);
    
      if(storeDataList!=null)
        return storeDataList;

      if (con == null) // Retrieve new
        // connection.
        con = DBConnectionManager.getConnection();

      // The keyword chooses both the table here and the column layout in convertStoreRSToList, so
      // the two calls must receive the same value.
      pstrs = con.prepareStatement(createQueryForStoredata(keyword));
      rs = pstrs.executeQuery();
      storeDataList = convertStoreRSToList(rs,keyword);
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "loadStoreData", "", "", "Exception : ", e);
    }
    finally
    {
      closeDBResources(con, pstrs, rs);
    }
    return storeDataList;
  }

/*******************************************************************************************************************************
 * 
 * Function Name : loadTerminalData Description : This function is used for
 * Loading MetaData for Terminal Data from Database.
 * 
 * @param none.
 * @return terminal data list.
 * 
 *         1. Query the terminal table and store the result in the list.
 * 
 *******************************************************************************************************************************/
  public static ArrayList<String> loadTerminalData()
  {
	// Unlike the other loaders, this one leaves connection handling to
	// DBConnectionManager.executeQuery and only converts the returned result set; on an
	// SQLException terminalDataList keeps its old value.
	Log.debugLog(className, "loadTerminalData", "", "", "Method Start");

	ResultSet rs = null;
    try
    {
      rs = DBConnectionManager.executeQuery(createTerminalQuery());
      terminalDataList = convertTerminalRSToList(rs);
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "loadTerminalData", "", "", "Exception : ", e);
    }
    return terminalDataList;
  }
 
  /**
   * This method is use to create query to load terminal data
   * @return complete query
   */
  public static String createTerminalQuery() {
    // Rows are ordered by terminal_id; the double space before "order" has no effect on the query.
    String query = "select * from nvstoreterminaltable" + QUERY_STR_SEPERATOR + getClientId() + "  order by terminal_id";
    
    Log.debugLogAlways(className, "createTerminalQuery", "", "", "Query - " + query);
    return query;
  }
  

/**
 * 
 * Function Name : convertBPRSToList Description : This function is used to
 * convert ResultSet of all businessprocess to ArrayList.
 * 
 * @param ResultSet -
 * @return ArrayList
 * 
 *         This function is called for converting ResultSet into ArrayList.
 * 
 **/
  private static ArrayList<String> convertBPRSToList(ResultSet rs)
  {
    // Each row becomes ten "&"-joined fields in the order bpid, bpname, bppagelist, active,
    // lastmodified text, description, bppositionlist, channel, checkoutfunnelflag, usersegmentid,
    // e.g. "3&Checkout&1,4,7&1&...". Null text columns appear as the word null, and an
    // SQLException mid-loop returns the rows read so far.
    Log.debugLog(className, "convertBPRSToList", "", "", "Method Start");
    ArrayList<String> bpDataList = new ArrayList<String>();
    int bpid;
    String bpname;
    String bppagelist;
    int active;
    String percentage, bpDesc;
    String usersegmentindex, bppositionlist;
    int channel, checkoutfunnelFlag;

    try
    {
      while (rs.next())
      {
        bpid = rs.getInt("bpid");
        bpname = rs.getString("bpname");
        bppagelist = rs.getString("bppagelist");
        active = rs.getInt("active");
        // Column 5 is the formatted lastmodified from createBPQuery, held in the variable named
        // percentage.
        percentage = rs.getString(5);
        bpDesc = rs.getString("description");
        bppositionlist = rs.getString("bppositionlist");
        channel = rs.getInt("channel");
        checkoutfunnelFlag = rs.getInt("checkoutfunnelflag"); 
        usersegmentindex = rs.getString("usersegmentid");
        bpDataList.add(bpid + "&" + bpname + "&" + bppagelist +"&" + active+ "&" + percentage+ "&" + bpDesc+"&"
        		            + bppositionlist +"&" + channel + "&" +checkoutfunnelFlag + "&" + usersegmentindex);
      }
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "convertBPRSToList", "", "", "Exception : ", e);
    }
    return bpDataList;
  }
  
  /**
	 * This method is used to return business process data list in dto format
	 * 
	 * @param ResultSet
	 * @return ArrayList<NVBussProcTableDTO>
	 */
	private static ArrayList<NVBussProcTableDTO> convertBPRSToDTOList(
			ResultSet rs) {
		// Builds into the static businessProcessDTOList directly and returns that same object, so
		// a caller that assigns the result sets the field to the list it already holds; an
		// exception mid-loop leaves the rows read so far in the field.
		Log.debugLog(className, "convertBPRSToDTOList", "", "", "Method Start");
		businessProcessDTOList = new ArrayList<NVBussProcTableDTO>();
		try {
			while (rs.next()) {
				NVBussProcTableDTO nvbpDTO = new NVBussProcTableDTO();						
				nvbpDTO.setBPid(rs.getInt("bpid"));
				nvbpDTO.setBPname(rs.getString("bpname"));
				nvbpDTO.setBPpagelist(rs.getString("bppagelist"));
				nvbpDTO.setActive(rs.getInt("active"));
				nvbpDTO.setDescription(rs.getString("description"));
				nvbpDTO.setBPpositionList(rs.getString("bppositionlist"));
				nvbpDTO.setChannelid(rs.getInt("channel"));
				nvbpDTO.setLastModified(rs.getString(5));
				nvbpDTO.setCheckoutFunnelFlag(rs.getInt("checkoutfunnelflag"));
				nvbpDTO.setUserSegmentId(rs.getString("usersegmentid"));

				businessProcessDTOList.add(nvbpDTO);
			}
		} catch (SQLException e) {
			Log.stackTraceLog(className, "convertBPRSToDTOList", "", "",
					"Exception : ", e);
		}
		return businessProcessDTOList;
	}

  /**
	 * This method is use to load businessProcess data in dto format.
	 */
	public static void loadBusinessProcessDataInDTO() {
		// Replaces businessProcessDTOList through convertBPRSToDTOList; if the query throws, the
		// field keeps its prior value, and getBPDataList(int) treats a null value as a failed
		// load.
		Log.debugLog(className, "loadBusinessProcessDataInDTO", "", "",
				"Method Start");
		ResultSet rs = null;
		try {		
			rs = DBConnectionManager.executeQuery(createBPQuery());
			businessProcessDTOList = convertBPRSToDTOList(rs);
		} catch (SQLException e) {
			Log.stackTraceLog(className, "loadBusinessProcessDataInDTO", "", "",
					"Exception : ", e);
		}
	}
  
/**
 * 
 * Function Name : convertStoreRSToList Description : This function is used to
 * convert ResultSet of all store data to ArrayList.
 * 
 * @param ResultSet
 * @return ArrayList
 * 
 *         This function is called for converting ResultSet into ArrayList.
 * 
 **/
   private static ArrayList<String> convertStoreRSToList(ResultSet rs, String keyword)
  {
    // Chooses one of two layouts from the keyword: when it contains the marker tested below, eight
    // ":"-joined fields from the alternate store table (str_id, cntry_id, cty_nm, str_nm, st_nm,
    // region, district, location_id); otherwise six (storeid, country, city, storename, state,
    // locationid). The keyword must match the one used to build the query, or the column names
    // will not exist in the result.
    Log.debugLog(className, "convertStoreRSToList", "", "", "Method Start");
    ArrayList<String> storeDataList = new ArrayList<String>();
    try
    {
      while (rs.next())
      {
    	  if(keyword.trim().contains("JCPenney")){
    		 
    		  storeDataList.add(rs.getInt("str_id") + ":" + rs.getString("cntry_id") + ":"
    				  + rs.getString("cty_nm")+ ":" + rs.getString("str_nm")+ ":" + rs.getString("st_nm") + ":" + rs.getString("region") + ":" + rs.getString("district") + ":" + rs.getString("location_id"));
    		  
    	  }
    	  else{  
    	  storeDataList.add(rs.getInt("storeid") + ":" + rs.getString("country") + ":"
          + rs.getString("city")+ ":" + rs.getString("storename")+ ":" + rs.getString("state") + ":" + rs.getString("locationid"));
    	  }
      }
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "convertStoreRSToList", "", "", "Exception : ", e);
    }
    return storeDataList;
  }

  /**
   * This method is used to convert terminal DB data into list
   * @param rs result set containing all data 
   * @return arraylist containing data for terminal file
   */
  private static ArrayList<String> convertTerminalRSToList(ResultSet rs)
  {
    Log.debugLog(className, "convertTerminalRSToList", "", "", "Method Start");
    ArrayList<String> terminalDataList = new ArrayList<String>();
    try
    {
      // A null result set yields an empty list instead of an exception.
      if(rs != null) {
        while (rs.next())
        {
          // Each terminal becomes "str_id:terminal_id:last_access_time:manufacturer:version"; the
          // first three are read with getInt.
          terminalDataList.add(rs.getInt("str_id") + ":" + rs.getInt("terminal_id") + ":"
                                               + rs.getInt("last_access_time")+ ":" + rs.getString("manufacturer")+ ":" + rs.getString("version"));
        }
      }
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "convertTerminalRSToList", "", "", "Exception : ", e);
    }
    return terminalDataList;
  }
  
  //Query create for Store Data
  public static String createQueryForStoredata(String keyword)
  {
	// The ORDER BY clause is carried inside tableName, so the plain "select * from " prefix
	// produces the full query; the marker test switches table and sort column together.
	String query = "";
	String tableName = "";
	tableName = "nvstoremetadatatable" + QUERY_STR_SEPERATOR + getClientId() + " ORDER BY storename ";
	
	if(keyword.trim().contains("JCPenney")){
		tableName = "nvstoretable" + QUERY_STR_SEPERATOR + getClientId() + " ORDER BY str_nm ";
    }
	
    query = "select * from " + tableName; 
    Log.debugLogAlways(className, "createQueryForStoredata", "", "rum.conf->keyword: "+keyword, "Query - " + query);
    return query;
  }
  
//Create Query for browser names and icons from rummetadatatable
  private static String createBrowserNameIconQuery(){
	  String query = "";
      // Only rows with entitytype 1 are selected, and only their name and icon columns.
      query = "Select entityname,icons from rummetadatatable" + QUERY_STR_SEPERATOR + getClientId() + " where entitytype = 1";
      Log.debugLogAlways(className, "createBrowserNameIconQuery", "", "", "Query - " + query);
      return query;
  
  }
/**
   * Method To use getting ClientId.
   * Initialize clientID if it was previously not done or it is empty for some reason.
   * @return
   */
  private static String getClientId()
  {
    try
    {
      // The id is trimmed and cached only once Config returns it; if Config throws, the field
      // stays empty, the next call tries again, and the table names built in the meantime end with
      // a bare "_".
      if (clientID.equals("")){ 
        clientID = Config.getClientId().trim();
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getClientId", "", "", "Exception : ", ex);      
    }    
    return clientID;
  }

  /**
   * Parses the value's text as a BigDecimal and writes it back in plain notation, so only numeric
   * text reaches the query: " 42 " gives "42", "1E+3" gives "1000", and "abc" or an empty string
   * throws NumberFormatException for the caller to handle.
   */
  private static String toNumericLiteral(Object value)
  {
    return new BigDecimal(String.valueOf(value).trim()).toPlainString();
  }

  /**
   * Splits on commas and passes each part through toNumericLiteral, e.g. "3, 7,12" becomes
   * "3,7,12"; an empty input splits into one empty part, which throws NumberFormatException.
   */
  private static String toNumericList(String values)
  {
    StringBuilder sb = new StringBuilder();
    for (String v : values.split(",")) {
      if (sb.length() > 0)
        sb.append(",");
      sb.append(toNumericLiteral(v));
    }
    return sb.toString();
  }
  
/**
 * 
 * Function Name : convertBrowserRSToCollection Description : This function is used
 * to convert browser data from rummetadatatable into a list.
 * 
 * @param rs
 * @return BrowserDataList
 * 
 **/
  private static ArrayList<String> convertBrowserRSToCollection(ResultSet rs)
  {
    // Reads the two selected columns by position, giving "entityname:icons" per row.
    Log.debugLog(className, "convertBrowserRSToCollection", "", "", "Method Start");
    ArrayList<String> browserDataList = new ArrayList<String>();
    try
    {
      while (rs.next())
      {
        browserDataList.add(rs.getString(1) + ":" + rs.getString(2));
      }
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "convertBrowserRSToCollection", "", "", "Exception : ", e);
    }
    return browserDataList;
  }
  
    
/*******************************************************************************************************************************
 * 
 * Function Name : loadEventData Description : This function is used to load
 * event. 
 * 
 * @param none.
 * @return none.
 * 
 *         1. Query the events table and store the result in the list.
 * 
 *******************************************************************************************************************************/
  
  public static void loadEventData()
  {
	  // Fills eventNameList through convertEventRSToCollection; on failure the old list remains
	  // and getEventNameList retries while it is null.
	  Log.debugLog(className, "loadEventData", "", "", "Method Start");
	  Connection con = null;
	  PreparedStatement pstrs = null;
	  ResultSet rs = null;
	  try
	  {
		  if (con == null) // Retrieve new connection.
			  con = DBConnectionManager.getConnection();

		  pstrs = con.prepareStatement(createEventNameIconQuery());
		  rs = pstrs.executeQuery();
		  eventNameList = convertEventRSToCollection(rs);
	  }
	  catch (SQLException e)
	  {
		  Log.stackTraceLog(className, "loadEventData", "", "", "Exception : ", e);
	  }
	  finally{
		  closeDBResources(con, pstrs, rs);
	  }
  }

  /**
   * This method is use to load data for domain config
   */
  public static void loadDomainData()
  {
    // Domain rows are the entity_type 101 rows of the dynamic metadata table, stored as "id:name".
    Log.debugLog(className, "loadDomainData", "", "", "Method Start");
    Connection con = null;
    PreparedStatement pstrs = null;
    ResultSet rs = null;
    try
    {
      if (con == null) // Retrieve new connection.
        con = DBConnectionManager.getConnection();

      pstrs = con.prepareStatement(createDomainNameQuery());
      rs = pstrs.executeQuery();
      domainDataList = convertDomainRSToCollection(rs);
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "loadDomainData", "", "", "Exception : ", e);
    }
    finally{
      closeDBResources(con, pstrs, rs);
    }
  }
  
  /**
   * This method is use to load data for Application domain config
   */
  public static void loadApplicationData()
  {
    // Entity_type 201 rows, as "id:name"; only initializeMetaData and getApplicationNameList load
    // this list, startup does not.
    Log.debugLog(className, "loadApplicationData", "", "", "Method Start");
    Connection con = null;
    PreparedStatement pstrs = null;
    ResultSet rs = null;
    try
    {
      if (con == null) // Retrieve new connection.
        con = DBConnectionManager.getConnection();

      pstrs = con.prepareStatement(createApplicationQuery());
      rs = pstrs.executeQuery();
      applicationList = convertApplicationRSToCollection(rs);
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "loadApplicationData", "", "", "Exception : ", e);
    }
    finally{
      closeDBResources(con, pstrs, rs);
    }
  }
  
  /**
   * This method is use to load data for Application version config
   */
  public static void loadApplicationVersionData()
  {
    // Entity_type 202 rows, as "id:name", loaded lazily or by initializeMetaData.
    Log.debugLog(className, "loadApplicationVersionData", "", "", "Method Start");
    Connection con = null;
    PreparedStatement pstrs = null;
    ResultSet rs = null;
    try
    {
      if (con == null) // Retrieve new connection.
        con = DBConnectionManager.getConnection();

      pstrs = con.prepareStatement(createApplicationVersionQuery());
      rs = pstrs.executeQuery();
      applicationVersionList = convertApplicationVersionRSToCollection(rs);
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "loadApplicationVersionData", "", "", "Exception : ", e);
    }
    finally{
      closeDBResources(con, pstrs, rs);
    }
  }
  
  /**
   * This method is use to load data for device name version config
   */
  public static void loadDeviceNameVersionData()
  {
    // Entity_type 206 rows, as "id:name"; no startup or reload path calls this, so the list is
    // loaded only through getDeviceNameVersionList.
    Log.debugLog(className, "loadDeviceNameVersionData", "", "", "Method Start");
    Connection con = null;
    PreparedStatement pstrs = null;
    ResultSet rs = null;
    try
    {
      if (con == null) // Retrieve new connection.
        con = DBConnectionManager.getConnection();

      pstrs = con.prepareStatement(createDeviceNameVersionQuery());
      rs = pstrs.executeQuery();
      deviceNameVersionList = convertDeviceNameVersionRSToCollection(rs);
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "loadApplicationVersionData", "", "", "Exception : ", e);
    }
    finally{
      closeDBResources(con, pstrs, rs);
    }
  }
  
  
  private static ArrayList<String> convertDeviceNameVersionRSToCollection(ResultSet rs)
  {
    Log.debugLog(className, "convertDeviceNameVersionRSToCollection", "", "", "Method Start");

   ArrayList<String> arrDeviceNameVersionList = new ArrayList<String>();
    try
    {
      while (rs.next())
      {
          arrDeviceNameVersionList.add(rs.getString("id") + ":" + rs.getString("name"));
      }
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "convertDeviceNameVersionRSToCollection", "", "", "Exception : ", e);
    }
    System.out.println("arrDeviceNameVersionList : " + arrDeviceNameVersionList);
    return arrDeviceNameVersionList;
  }
  
  
  
  /**
   * This method is use to load data for resource config
   */
  public static void loadResourceData()
  {
    Log.debugLog(className, "loadResourceData", "", "", "Method Start");
    Connection con = null;
    PreparedStatement pstrs = null;
    ResultSet rs = null;
    try
    {
      if (con == null) // Retrieve new connection.
        con = DBConnectionManager.getConnection();

      pstrs = con.prepareStatement(createResourceNameQuery());
      rs = pstrs.executeQuery();
      // Resource rows share the "id:name" layout of domain rows, so the domain converter is
      // reused.
      resourceDataList = convertDomainRSToCollection(rs);
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "loadResourceData", "", "", "Exception : ", e);
    }
    finally{
      closeDBResources(con, pstrs, rs);
    }
  }
  
  /**
   * This method is use to load data for user segment config
   */
  public static void loadUserSegmentData()
  {
    Log.debugLog(className, "loadUserSegmentData", "", "", "Method Start");
    Connection con = null;
    PreparedStatement pstrs = null;
    ResultSet rs = null;
    try
    {
      if (con == null) // Retrieve new connection.
        con = DBConnectionManager.getConnection();

      pstrs = con.prepareStatement(createUserSegmentQuery());
      rs = pstrs.executeQuery();
      userSegmentList = convertUserSegmentRSToCollection(rs);
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "loadUserSegmentData", "", "", "Exception : ", e);
    }
    finally{
      closeDBResources(con, pstrs, rs);
    }
  }
  
  /**
   * Written with a literal "_" and not logged, unlike the other query builders.
   */
  private static String createUserSegmentQuery() {
    return "SELECT * from nvusersegmenttable_" + getClientId();
  }

  /**
   * This method is used to create query for domain config
   * @return complete query
   */
  private static String createDomainNameQuery() {
    String query = "";
    query = "Select * from nvdynamicmetadatatable" + QUERY_STR_SEPERATOR + getClientId() + " where entity_type = 101";
    Log.debugLogAlways(className, "createDomainNameQuery", "", "", "Query - " + query);
    return query;
  }
  
  /**
   * This method is used to create query for Resource config
   * @return complete query
   */
  private static String createResourceNameQuery() {
    String query = "";
    query = "Select * from nvdynamicmetadatatable" + QUERY_STR_SEPERATOR + getClientId() + " where entity_type = 103";
    Log.debugLogAlways(className, "createResourceNameQuery", "", "", "Query - " + query);
    return query;
  }
  
  //create Query for NVEventsTable
  private static String createEventNameIconQuery(){
	  String query = "";
	  query = "Select * from nveventstable" + QUERY_STR_SEPERATOR + getClientId();
      Log.debugLogAlways(className, "createEventNameIconQuery", "", "", "Query - " + query);
      return query;
  
  }
  /**
 * 
 * Function Name : convertEventRSToCollection Description : This function is
 * used to convert ResultSet of all Event Maskvalue  to ArrayList
 * 
 * @param ResultSet
 * @return ArrayList
 * 
 *         This function is called for converting ResultSet into ArrayList.
 * 
 **/
  private static ArrayList<String> convertEventRSToCollection(ResultSet rs)
  {
    // Each event becomes eight ":"-joined fields: mask, name, description, icon, type,
    // strugglingflag, maskindex, goal; a ":" inside name or description would shift the fields a
    // reader gets when splitting.
    Log.debugLog(className, "convertEventRSToCollection", "", "", "Method Start");

    ArrayList<String> eventNameList = new ArrayList<String>();
    
    try
    {
      while (rs.next())
      {
        eventNameList.add(rs.getLong("mask") + ":" + rs.getString("name") + ":" + rs.getString("description") + ":" + rs.getString("icon") + ":" + 
                          rs.getInt("type") + ":" + rs.getInt("strugglingflag") + ":" + rs.getInt("maskindex") + ":" + rs.getInt("goal")); 
      }
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "getMetadata", "", "", "Exception : ", e);
    }
    return eventNameList;
  }
  
  /**
   * This method is used to convert db data into array list
   * @param rs   result set to be converted into list
   * @return
   */
  private static ArrayList<String> convertDomainRSToCollection(ResultSet rs) {
    // Turns each row into "id:name"; used for both domain and resource rows.
    Log.debugLog(className, "convertDomainRSToCollection", "", "", "Method Start");

    ArrayList<String> domianDataList = new ArrayList<String>();
    
    try
    {
      while (rs.next())
      {
        domianDataList.add(rs.getString("id") + ":" + rs.getString("name"));
      }
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "convertDomainRSToCollection", "", "", "Exception : ", e);
    }
    return domianDataList;
  }
  
  /**
   * This method is used to convert db data into array list
   * @param rs   result set to be converted into list
   * @return
   */
  private static ArrayList<String> convertUserSegmentRSToCollection(ResultSet rs) {
    // Each user segment becomes "id:name:description:icon:channel"; getUserSegmentMaskValue later
    // parses the first field back to an int.
    Log.debugLog(className, "convertUserSegmentRSToCollection", "", "", "Method Start");
    ArrayList<String> userSegmentDataList = new ArrayList<>();
    
    try
    {
      while (rs.next())
      {
        userSegmentDataList.add(rs.getInt("id") + ":" + rs.getString("name")+ ":" + rs.getString("description")+ ":" + rs.getString("icon")+":"+rs.getInt("channel"));
      }
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "convertUserSegmentRSToCollection", "", "", "Exception : ", e);
    }
    return userSegmentDataList;
  }
  
  /**
   * This method is used to convert db data into array list
   * @param rs   result set to be converted into list
   * @return
   */
  private static ArrayList<String> convertApplicationRSToCollection(ResultSet rs) {
    Log.debugLog(className, "convertApplicationRSToCollection", "", "", "Method Start");

    ArrayList<String> applicationList = new ArrayList<String>();
    
    try
    {
      while (rs.next())
      {
        applicationList.add(rs.getString("id") + ":" + rs.getString("name"));
        
      }
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "convertApplicationRSToCollection", "", "", "Exception : ", e);
    }
    return applicationList;
  }
  
  /**
   * This method is used to convert db data into array list
   * @param rs   result set to be converted into list
   * @return
   */
  private static ArrayList<String> convertApplicationVersionRSToCollection(ResultSet rs) {
    Log.debugLog(className, "convertApplicationVersionRSToCollection", "", "", "Method Start");

    ArrayList<String> arrApplicationVersionList = new ArrayList<String>();
    try{
      while (rs.next()){
        arrApplicationVersionList.add(rs.getString("id") + ":" + rs.getString("name"));  
      }
    }
    catch (SQLException e){
      Log.stackTraceLog(className, "convertApplicationVersionRSToCollection", "", "", "Exception : ", e);
    }
    System.out.println("arrApplicationVersionList : " + arrApplicationVersionList);
    return arrApplicationVersionList;
  }
 
  
  
/*******************************************************************************************************************************
 * 
 * Function Name : loadLocationMetaData Description : This function is used for
 * Retrieving LocationMetaData from Database.
 * 
 * @param none.
 * @return none.
 * 
 *         1. Make connection with database and query the location metadata
 *         table.
 * 
 *******************************************************************************************************************************/

  private static void loadLocationMetaData()
  {
    // Times only the executeQuery call and logs the elapsed milliseconds before converting the
    // rows.
    Log.debugLog(className, "loadLocationMetaData", "", "", "Method Start");
    
    Connection con = null;
    PreparedStatement pstrs = null;
    ResultSet rs = null;
    try
    {
      if (con == null) // Retrieve new connection.
        con = DBConnectionManager.getConnection();

      pstrs = con.prepareStatement(createQueryForMetadata(" nvlocationmetadatatable", " order by region,country"));
      long runtime = System.currentTimeMillis();
      rs = pstrs.executeQuery();
      runtime = System.currentTimeMillis() - runtime;
      Log.debugLog(className, "loadLocationMetaData", "", "", "Execute duration of data Query in millis: " + runtime);
      locationList = convertLocationResultSetToList(rs);
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "loadLocationMetaData", "", "", "Exception : ", e);
    }
    finally{
      closeDBResources(con, pstrs, rs);
    }
  }

  /**
   * Produces "id:label:latitude:longitude:icons" where label is "region,country" when region has
   * text and the country alone otherwise; e.g. id 12, region "Kerala", country "India" gives
   * "12:Kerala,India:...". Any exception, not only SQLException, stops the loop and returns the
   * rows read so far.
   */
  private static ArrayList<String> convertLocationResultSetToList(ResultSet rs)
  {
    Log.debugLog(className, "convertLocationResultSetToList", "", "", "Method Start");

    ArrayList<String> locationList = new ArrayList<String>();

    String locNameStr = "";
    try
    {
      while (rs.next())
      {
    	locNameStr="";
        int locId = rs.getInt("locationid");
        String country = rs.getString("country");
        String region = rs.getString("region");
        String locStr;
        // A null or blank region falls back to the country alone, so the label never starts with a
        // stray comma.
        if (region == null || "".equals(region.trim())) {
          locStr = locId + ":" + country + ":" + rs.getDouble("latitude") + ":"
              + rs.getDouble("longitude") +":" + rs.getString("icons");
        } else {
          locStr = locId + ":" + region + "," + country + ":" + rs.getDouble("latitude")
              + ":" + rs.getDouble("longitude")+":" + rs.getString("icons");
        }
        locationList.add(locStr);
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "convertLocationResultSetToList", "", "", "Exception : ", e);

    }
    return locationList;
  }

 

  
 /*******************************************************************************************************************************
 * 
 * Function Name : loadRumMetadata Description : This function is used for Loading RumMetaData
 * Retrieving loadRumMetaData from Database.
 * 
 * @param none.
 * @return none.
 * 
 *         1. Make connection with database and query the rum metadata table,
 *         then the page metadata table.
 * 
 *******************************************************************************************************************************/
  public static void loadRumMetaData()
  {
    // Runs two queries on one connection: the rum metadata table grouped by entity type, then the
    // page metadata table for pageList. An SQLException in the second query leaves the lists from
    // the first already updated.
    Log.debugLog(className, "loadRumMetaData", "", "", "Method Start");
    Connection con = null;
    PreparedStatement pstrs = null;
    PreparedStatement pstrs_page = null;
    ResultSet rs = null;

    try
    {
      if (con == null) // Retrieve new connection.
        con = DBConnectionManager.getConnection();

      pstrs = con.prepareStatement(createQueryForMetadata(" rummetadatatable", " order by entityname"));
      long runtime = System.currentTimeMillis();
      rs = pstrs.executeQuery();
      runtime = System.currentTimeMillis() - runtime;
      Log.debugLog(className, "loadRumMetaData", "", "", "Execute duration of data Query in millis: " + runtime);
      // A type with no rows has no map entry, so get returns null for it; that list then counts as
      // not loaded and its getter will run this whole method again.
      Map<Integer, ArrayList<String>> tempMap = convertRSToCollection(rs);
      
      // The mapping of entity types to lists is fixed here: 1 browser, 4 screen size, 3 access, 5
      // channel, 6 platform, 7 mobile carrier, 8 connection type; rows of any other type are
      // dropped with the map.
      browserList = tempMap.get(1);
      screenSizeList = tempMap.get(4);
      accessList = tempMap.get(3);
      channelList = tempMap.get(5);
      platformList = tempMap.get(6);
      mobileCarrierList = tempMap.get(7);
      connectionTypeList = tempMap.get(8);
      // Load the page list from here
      pstrs_page = con.prepareStatement(createQueryForMetadata(" nvpagemetadatatable", " order by pagename asc"));
      rs = pstrs_page.executeQuery();
      pageList = convertPageRSToList(rs);

    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "loadRumMetaData", "", "", "Exception : ", e);
    }
    finally{
      // After a full run rs refers to the page query's result; the second call passes null for the
      // connection so it is not closed twice and only the page statement is closed.
      closeDBResources(con, pstrs, rs);
      closeDBResources(null, pstrs_page, null);
    }
  }
  
  
  
  private static ArrayList<String> convertCustomMetaRSToList(ResultSet rs)
  {
    Log.debugLog(className, "convertCustomMetaRSToList", "", "", "Method Start");
    ArrayList<String> customNameList = new ArrayList<String>();
    try
    {
      while (rs.next())
      {
        customNameList.add(rs.getInt("id") + ":" + rs.getString("name")+":"+ rs.getInt("type")
            +":"+rs.getString("description")+":"+rs.getString("encryptflag") );
      }
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "convertCustomMetaRSToList", "", "", "Exception : ", e);
    }
    return customNameList;
  }

  /**
   * tableName is passed with a leading space and ordToShow with its own leading space, e.g. "
   * nvpagemetadatatable" and " order by pagename asc" give "select * from  nvpagemetadatatable_7
   * order by pagename asc".
   */
  private static String createQueryForMetadata(String tableName, String ordToShow)
  {
    String query = "";
    query = "select * from " + tableName + QUERY_STR_SEPERATOR + getClientId() + ordToShow;
   
    Log.debugLogAlways(className, "createQueryForMetadata", "", "", "Query - " + query);
    return query;
  }
  
  
  /**
   * Covers the 86400 seconds before now: with a current time of 100000 s the range is 13600 <
   * timestamp < 100000. Matches file names containing the text, groups by file name and keeps the
   * 15 most frequent.
   */
  private static String createQueryForjsFile(String jsfilename)
  {
    String query = "";
    long currtime = System.currentTimeMillis();
    currtime = currtime / 1000;
    long last24time = currtime - 86400;// in second  
    query = "select   filename,count(*)  from nvjserrortable"+ QUERY_STR_SEPERATOR+getClientId()+" where timestamp >" +last24time +" and timestamp <" +currtime+ " and filename like '%"+jsfilename+"%'group by filename order by count desc limit 15";
    Log.debugLogAlways(className, "createQueryForMetadata", "", "", "Query - " + query);
    return query;
  }
  
  /**
   * Same time window and top-15 limit as createQueryForjsFile, matching and grouping on
   * errormessage instead.
   */
  private static String createQueryForjsError(String jserrormessage)
  {
    String query = "";
    long currtime = System.currentTimeMillis();
    currtime = currtime / 1000;
    long last24time = currtime - 86400;// in second
    query = "select errormessage ,count(*) from nvjserrortable"+ QUERY_STR_SEPERATOR+getClientId()+ " where timestamp >" +last24time +" and timestamp <" +currtime+" and  errormessage  like  '%"+jserrormessage+"%' group by errormessage order by count desc limit 15";
       Log.debugLogAlways(className, "createQueryForMetadata", "", "", "Query - " + query);
    return query;
  }
  
  
  
  /**
   * Dispatches on the JSON "type" field: "jsError" goes to the error-message search, anything
   * else, including a missing or null type, to the file-name search. Unparseable JSON or a
   * non-string type ends in the catch and returns null.
   */
  public static ArrayList<String> loadJSData(String strJsonInput) {
	  try {
			JSONObject jsonInput = (JSONObject)new JSONParser().parse(strJsonInput);	
			String jsErrorType = "";
			
			if(jsonInput.containsKey("type") && jsonInput.get("type") != null)
				jsErrorType = (String)jsonInput.get("type");
			
			if(jsErrorType.equals("jsError"))
				return loadJSErrorFile(strJsonInput);
			else
				return loadJSFile(strJsonInput);
			
	  } catch(Exception ex) {
		  return null;
	  }
	  
  }
  
  
  /**
   * Reads page id and name by column position, relying on the table's first two columns being id
   * and name because the query is select *; e.g. "12:Checkout".
   */
  private static ArrayList<String> convertPageRSToList(ResultSet rs)
  {
    Log.debugLog(className, "convertPageRSToList", "", "", "Method Start");
    ArrayList<String> pageNameList = new ArrayList<String>();
    String pageName = "";
    int pageId = 0;
    try
    {
      while (rs.next())
      {
        pageId = rs.getInt(1);
        pageName = rs.getString(2);
        pageNameList.add(pageId + ":" + pageName);
      }
      
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "convertPageRSToList", "", "", "Exception : ", e);
    }
    
    return pageNameList;
  }
  
  
  private static ArrayList<String> convertJSFileToList(ResultSet rs)
  {
    Log.debugLog(className, "convertPageRSToList", "", "", "Method Start");
    ArrayList<String> jsFileNameList = new ArrayList<String>();
    try
    {
      while (rs.next())
      {
        // Drops everything from the first "?" so "app.js?v=3" becomes "app.js"; a null filename
        // throws inside the loop and the list read so far is returned.
        jsFileNameList.add(rs.getString("filename").split ("\\?")[0]);
        
      }
      
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "convertPageRSToList", "", "", "Exception : ", e);
    }

    return jsFileNameList;
  }
  
  /**
   * Reads "jsFileData" from the JSON input, treating a missing or null key as the empty string,
   * which then matches every non-null file name in the window.
   */
  public static ArrayList<String> loadJSFile(String strJsonInput)
  {
    Log.debugLog(className, "loadPageNameMetaData", "", "", "Method Start");
    
    Connection con = null;
    PreparedStatement pstrs = null;
    ResultSet rs = null;
    
    try
    {
    	JSONObject jsonInput = (JSONObject)new JSONParser().parse(strJsonInput);
    	String jsfileData = "";
    	  
    	  if(jsonInput.containsKey("jsFileData") && jsonInput.get("jsFileData") != null)
    		  jsfileData = (String)jsonInput.get("jsFileData");
        
      // Doubles each single quote so the text stays inside the SQL string literal, e.g. "it's"
      // becomes "it''s".
      jsfileData = jsfileData.replaceAll("'", "''");
      if (con == null) // Retrieve new connection.
        con = DBConnectionManager.getConnection();

      pstrs = con.prepareStatement(createQueryForjsFile(jsfileData));
      rs = pstrs.executeQuery();
      jsFileList = convertJSFileToList(rs);
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "loadPageNameMetaData", "", "", "Exception : ", e);
    }
    finally{
        closeDBResources(con, pstrs, rs);
      }
	// On any failure jsFileList is not reassigned, so the result of the previous search is
	// returned.
	return jsFileList;
    
    
    
  }
  
  
  /**
   * Same flow as loadJSFile but reads "jserrorStr", searches error messages and updates
   * jsErrorList; a failed search returns the previous list.
   */
  public static ArrayList<String> loadJSErrorFile(String strJsonInput)
  {
    Log.debugLog(className, "loadPageNameMetaData", "", "", "Method Start");
    
    Connection con = null;
    PreparedStatement pstrs = null;
    ResultSet rs = null;
    
    try
    {
      JSONObject jsonInput = (JSONObject)new JSONParser().parse(strJsonInput);
      String jsErrorStr = "";
      
      if(jsonInput.containsKey("jserrorStr") && jsonInput.get("jserrorStr") != null)
        jsErrorStr = (String)jsonInput.get("jserrorStr");
      
      jsErrorStr = jsErrorStr.replaceAll("'", "''");
      if (con == null) // Retrieve new connection.
        con = DBConnectionManager.getConnection();

      pstrs = con.prepareStatement(createQueryForjsError(jsErrorStr));
      rs = pstrs.executeQuery();
      jsErrorList = convertJSErrorFileToList(rs);
    }
    catch (Exception e){
      Log.stackTraceLog(className, "loadPageNameMetaData", "", "", "Exception : ", e);
    }
    finally{
        closeDBResources(con, pstrs, rs);
      }
  return jsErrorList;
    
  }

  
	  /**
	   * Only the errormessage column is kept, so the counts computed by the query are not passed
	   * on.
	   */
	  private static ArrayList<String> convertJSErrorFileToList(ResultSet rs)
	  {
	    Log.debugLog(className, "convertPageRSToList", "", "", "Method Start");
	    ArrayList<String> jsErrorNameList = new ArrayList<String>();
	    try
	    {
	      while (rs.next())
	      {
	  
	    	  jsErrorNameList.add(rs.getString("errormessage"));
	    
	      }
	      
	    }
	    catch (Exception e)
	    {
	      Log.stackTraceLog(className, "convertPageRSToList", "", "", "Exception : ", e);
	    }
	    
	    return jsErrorNameList;
	  }
  
  
  
  
/************************************************************************************************************
 * 
 * Function name : convertRSToCollection. Description : This function is used to
 * convert the resultset retrieved from the data and convert it to Hashmap.
 * 
 * @param ResultSet copy.
 * @return metadataMap Map.
 * 
 *         It converts the resultset and arraylist and map to collection.
 * 
 *************************************************************************************************************/

  private static Map<Integer, ArrayList<String>> convertRSToCollection(ResultSet rs) throws SQLException
  {
    
	  // Groups rows by entity type (column 1) into lists of "id:name:desc:icons" strings, keeping
	  // query order within each type. Columns 1, 2, 3 and 5 are read by position and icons by
	  // name, so the table's column order matters. SQLExceptions propagate to loadRumMetaData.
	  Log.debugLog(className, "convertRSToCollection", "", "", "Method Start");
    Map<Integer, ArrayList<String>> metadataMap = new HashMap<Integer, ArrayList<String>>();
    while (rs.next())
    {
      int entityType = rs.getInt(1);
      int entityId = rs.getInt(2);
      String entityName = rs.getString(3);
      String imageIconStr =rs.getString("icons");

      String desc = rs.getString(5);
      
      // The first row of a type creates its list; later rows of that type append to it.
      if (metadataMap.containsKey(entityType))
      {
        metadataMap.get(entityType).add(entityId + ":" + entityName+":"+desc+":" + imageIconStr);
      }
      else
      {
        ArrayList<String> arrList = new ArrayList<String>();
        arrList.add(entityId + ":" + entityName +":"+desc+":" + imageIconStr);
        metadataMap.put(entityType, arrList);
      }
    }
    return metadataMap;
  }
  
  /**
   * Accepts null for any argument and closes only what exists; the connection is closed only if
   * still open. An SQLException from one close is logged and skips the closes after it.
   */
  private static void closeDBResources(Connection con, PreparedStatement pstrs, ResultSet rs)
  {
    Log.debugLog(className, "closeDBResources", "", "", "Method Start");
    try
    {
      if (pstrs != null)
        pstrs.close();
      if (rs != null)
         rs.close();
      if (con != null && !con.isClosed())
        con.close();
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "closeDBResources", "", "", "Exception : ", e);
    }
  }
  
  
/**
 * 
 * Function Name : getPageList Description : This function is used to get the
 * list of page names from pageList.
 * 
 * @param none
 * @return pageList.
 * 
 **/

   public static ArrayList<String> getPageList()
  {
    if (pageList == null)
      loadPageNameMetaData();
    return pageList;
  }

/**
 * 
 * Function Name : getBrowserList Description : This function is used to get the
 * list of browser names from browserList.
 * 
 * @param none
 * @return BrowserList.
 * 
 **/


  public static ArrayList<String> getBrowserList()
  {
    // A null browserList triggers the full loadRumMetaData, which also refreshes the other rum
    // lists and pageList.
    if (browserList == null)
      loadRumMetaData();
    return browserList;
  }

/**
 * 
 * Function Name : getLocationList Description : This function is used to get the
 * list of location names from locationList.
 * 
 * @param none
 * @return LocationList.
 * 
 **/

  public static ArrayList<String> getLocationList()
  {
    if (locationList == null)
      loadLocationMetaData();
    return locationList;
  }

/**
 * 
 * Function Name : getScreenSizeList Description : This function is used to get the
 * list of screen sizes from screenSizeList.
 * 
 * @param none
 * @return screenList.
 * 
 **/

  public static ArrayList<String> getScreenSizeList()
  {
    if (screenSizeList == null)
      loadRumMetaData();
    return screenSizeList;
  }

/**
 * 
 * Function Name : getAccessList Description : This function is used to get the
 * list of access types from accessList.
 * 
 * @param none
 * @return accessList.
 * 
 **/

  public static ArrayList<String> getAccessList()
  {
    if (accessList == null)
      loadRumMetaData();
    return accessList;
  }

/**
 * 
 * Function Name : getChannelList Description : This function is used to get the
 * list of channels from channelList.
 * 
 * @param none
 * @return channelList.
 * 
 **/
  public static ArrayList<String> getChannelList()
  {
    if (channelList == null)
      loadRumMetaData();
    return channelList;
  }
  
  /**
   * This method is use to get platform data.If it is not loaded first time then it load data and initialize it,
   * and if it is loaded the it send data in list format.
   */

  public static ArrayList<String> getPlatformList()
  {
    if (platformList == null)
      loadRumMetaData();
    return platformList;
  }
  
	/**
   * This method is use to get platform data on the bases of platform name.
   * @param platform platform name
	 */
  public static ArrayList<String> getPlatformList(String platform)
  {
  	// Platform entries are "id:name:desc:icons"; this keeps the desc field of entries whose name
  	// equals platform exactly, e.g. "4:Android:10:x" with "Android" yields "10". If platformList
  	// is still null after loading, the toArray call throws NullPointerException to the caller.
  	ArrayList<String> platformModelList = NVDataContainer.getPlatformList();
  	
  	ArrayList<String> arrList = new ArrayList<String>();
  	Object[] arrPlatformList = platformModelList.toArray();
  	for(Object obj : arrPlatformList) {
  		String[] arrData = ((String) obj).split(":");
  		// An entry with fewer than three ":"-separated fields throws
  		// ArrayIndexOutOfBoundsException here, which is not caught.
  		if(arrData[1].equals(platform))
  			arrList.add(arrData[2]);
  	}
  	return arrList;
  }

  /**
   * This method is use to get mobileCarrier data.If it is not loaded first time then it load data and initialize it,
   * and if it is loaded the it send data in list format.
   */
  public static ArrayList<String> getMobileCarrierList()
  {
    if (mobileCarrierList == null)
      loadRumMetaData();
    return mobileCarrierList;
  }
  
  /**
   * This method is use to get connectionType data.If it is not loaded first time then it load data and initialize it,
   * and if it is loaded the it send data in list format.
   */
  public static ArrayList<String> getConnectionTypeList()
  {
    if (connectionTypeList == null)
      loadRumMetaData();
    return connectionTypeList;
  }
  
  
/**
 * 
 * Function Name : getCustomDataList Description : This function is used to get
 * the list of custom data from customDataList.
 * 
 * @param none
 * @return CustomDataList.
 * 
 **/

  public static ArrayList<String> getCustomDataList()
  {
    if (customDataList == null)
      loadCustomMetaData();
    return customDataList;
  }
  
  


/**
 * 
 * Function Name : getEventNameList Description : This function is used to get
 * the list of event names from eventNameList.
 * 
 * @param none
 * @return EventNameList.
 * 
 **/
 
  public static ArrayList<String> getEventNameList()
  {
    if (eventNameList == null)
      loadEventData();
    return eventNameList;
  }
  
  
  
  
  
  /**
   * This method is used to get Browser Icons List. If it is already loaded, then
   * it returns browser list. If not, then calls function to load browser names.
   * 
   * @param none
   * @return BrowserListIcon.
   * 
   **/

  public static ArrayList<String> getBrowserIconList()
  {
    if (browserIconList == null)
      loadBrowserNameIconData();
    return browserIconList;
  }
 
  
  
  
  /**
   * Delegates to loadStoreData, which sets the field itself, so the return value of that call is
   * not needed here.
   */
  public static ArrayList<String> getStoreDataList() 
  {
	  if(storeDataList == null)
		  loadStoreData();
	  return storeDataList;
	  } 
  
  /**
   * This method is use to get Terminal List 
   * @return ArrrayList containing terminal list
   */
  public static ArrayList<String> getTerminalDataList() 
  {
	  if(terminalDataList == null)
		  loadTerminalData();
	  return terminalDataList;
	  } 
  
  /**
   * Forces the next getBPDataList(int) call to query the table again; synchronized with that
   * getter so the two cannot interleave.
   */
  public synchronized static void resetBPDataDTOList() {
	  businessProcessDTOList = null;			  
  }
  
  /**
   * Clears the string list so getBPDataList() reloads it; getBPDataList() itself is not
   * synchronized.
   */
  public synchronized static void resetBPDataList() {
	  businessProcessList = null;			  
  }
   
  /**
   * Loads the DTO list if needed and returns null when loading failed. Channel -1 returns the
   * cached list itself, so changes a caller makes to it affect every later caller; any other
   * channel returns a new list of processes on that channel plus those whose channel is -1, e.g.
   * channel 2 keeps entries with channel 2 or -1 and drops channel 3.
   */
  public synchronized static ArrayList<NVBussProcTableDTO> getBPDataList(int bpChannel)
  {
    
	if (businessProcessDTOList == null)
      loadBusinessProcessDataInDTO();
    
    ArrayList<NVBussProcTableDTO> newDataList = new ArrayList<NVBussProcTableDTO>();
    if (businessProcessDTOList == null)
		return null;
    
    if (bpChannel == -1)
		return businessProcessDTOList;
    else {
		for(int i=0; i<businessProcessDTOList.size(); i++)
		{
			NVBussProcTableDTO bpDTO = businessProcessDTOList.get(i);
			if((bpDTO.getChannelid() == bpChannel) || (bpDTO.getChannelid() == -1))
				newDataList.add(bpDTO);
		}
		return newDataList;
	}

  }
  
  /**
   * This method is use to get business process data
   * @return ArrayList containing business process list
   */
  public static ArrayList<String> getBPDataList()
  {
    // Not synchronized, unlike the DTO getter; returns null if the load failed.
    if (businessProcessList == null)
      loadBusinessProcessData();
    return businessProcessList;
  }
  
  public static ArrayList<String> getDomainNameList()
  {
    if (domainDataList == null)
      loadDomainData();
    return domainDataList;
  }
  
  
  public static ArrayList<String> getResourceNameList()
  {
    if (resourceDataList == null)
      loadResourceData();
    return resourceDataList;
  }
  
  public static ArrayList<String> getApplicationNameList()
  {
    if (applicationList == null)
      loadApplicationData();
    return applicationList;
  }

  public static ArrayList<String> getApplicationVersionList()
  {
    if (applicationVersionList == null)
      loadApplicationVersionData();
    return applicationVersionList;
  }
  
  public static ArrayList<String> getDeviceNameVersionList()
  {
    if (deviceNameVersionList == null)
      loadDeviceNameVersionData();
    return deviceNameVersionList;
  }
  
  public static ArrayList<String> getUserSegmentList()
  {
    if (userSegmentList == null)
      loadUserSegmentData();
    return userSegmentList;
  }
  
  public static ArrayList<String> getManufactureDataList()
  {
    if (manufactureDataList == null)
      loadManufactureDataList();
    return manufactureDataList;
  }
  
  
  
  /**
   * 
   * Function Name : loadCompleteStoreData Description : This function is used to load
   * the Store Details from database and return them as a JSON formatted string.
   * 
   * @param none.
   * @return String .
   * 
   *******************************************************************************************************************************/
  
  public static String loadCompleteStoreData()
  {
    // Builds JSON-style object text by string concatenation: each row adds "\"<id>\": {...}" with
    // every value quoted as a string, entries are separated by "\n, ", and the whole is wrapped in
    // braces at the end. Null columns become the quoted word "null".
    Log.debugLog(className, "loadCompleteStoreData", "", "", "Method Start");

    Connection con = null;
    PreparedStatement pstrs = null;
    ResultSet rs = null;
    String storeData = "";
    try
    {
      // The keyword selects between the two tables; the marker branch emits the upper-case column
      // set, the other the six-column storeid set.
      String keyword = Config.getRumConfigValue("NV_JCP_STORE_STATS");
      Log.debugLog(className, "loadCompleteStoreData", "", "", "rum.conf->keyword: " + keyword);
      
      con = DBConnectionManager.getConnection();

      pstrs = con.prepareStatement(createQueryForStoredata(keyword));
      rs = pstrs.executeQuery();
      Log.debugLog(className, "loadCompleteStoreData", "", "", "Total Records - " + rs.getRow());
      while (rs.next()) {
        
        if(keyword.trim().contains("JCPenney")){
          if(!storeData.equals("")){
            storeData += "\n, "; 
          }
          storeData = storeData + "\"" + rs.getInt("STR_ID")+"\": {"+
              "\"STR_ID\" :" + "\"" + rs.getInt("STR_ID") + "\"" + "," +
              "\"CNTRY_ID\" :" + "\"" + rs.getString("CNTRY_ID") + "\"" + "," +
              "\"CTY_NM\" :" + "\"" + rs.getString("CTY_NM") + "\"" + "," +
              "\"LATD_NB\" :" + "\"" + rs.getString("LATD_NB") + "\"" + "," +
              "\"LGTUD_NB\" :" + "\"" + rs.getString("LGTUD_NB") + "\"" + "," +
              "\"ST_NM\" :" + "\"" + rs.getString("ST_NM") + "\"" + "," +
              "\"ST_CD\" :" + "\"" + rs.getString("ST_CD") + "\"" + "," +
              "\"STR_NM\" :" + "\"" + rs.getString("STR_NM") + "\"" + "," +
              "\"STR_PHN_NB\" :" + "\"" + rs.getString("STR_PHN_NB") + "\"" + "," +
              "\"STREET_NM\" :" + "\"" + rs.getString("STREET_NM") + "\"" + "," +
              "\"STR_HR_ID\" :" + "\"" + rs.getString("STR_HR_ID") + "\"" + "," +
              "\"ZIP_CD\" :" + "\"" + rs.getString("ZIP_CD") + "\"" + "," +
              "\"HMSTR_NM\" :" + "\"" + rs.getString("HMSTR_NM") + "\"" + "," +
              "\"HMSTR_PHN_NB\" :" + "\"" + rs.getString("HMSTR_PHN_NB") + "\"" + "," +
              "\"HMSTR_CTY_NM\" :" + "\"" + rs.getString("HMSTR_CTY_NM") + "\"" + "," +
              "\"HMSTR_ZIP_CD\" :" + "\"" + rs.getString("HMSTR_ZIP_CD") + "\"" + "," +
              "\"HMSTR_ST_NM\" :" + "\"" + rs.getString("HMSTR_ST_NM") + "\"" + "," +
              "\"HMSTR_AD\" :" + "\"" + rs.getString("HMSTR_AD") + "\"" + "," +
              "\"STR_HR_OVRD_IN\" :" + "\"" + rs.getString("STR_HR_OVRD_IN") + "\"" + "," +
              "\"STR_HR_OVRD_TX\" :" + "\"" + rs.getString("STR_HR_OVRD_TX") + "\"" + "," +
              "\"LAST_UPDT_DT\" :" + "\"" + rs.getString("LAST_UPDT_DT") + "\"" + "," +
              "\"LOCATION_ID\" :" + "\"" + rs.getInt("LOCATION_ID") + "\"" + "," +
              "\"REGION\" :" + "\"" + rs.getString("REGION") + "\"" + "," +
              "\"SVG\" : \"" +  rs.getString("SVG") + "\"" + "," +
              "\"DISTRICT\" :" + "\"" + rs.getString("DISTRICT") + "\"" +
              "}";  
          
        }
        else{
          if(!storeData.equals("")){
            storeData += "\n, "; 
          }
          storeData = storeData + "\"" + rs.getInt("storeid")+"\": {"+
          "\"storeid\" :" + "\"" + rs.getInt("storeid") + "\"" + "," +
          "\"country\" :" + "\"" + rs.getString("country") + "\"" + "," +
          "\"state\" :" + "\"" + rs.getString("state") + "\"" + "," +
          "\"city\" :" + "\"" + rs.getString("city") + "\"" + "," +
          "\"storename\" :" + "\"" + rs.getString("storename") + "\"" + "," +
          "\"locationid\" :" + "\"" +  rs.getString("locationid") + "\"" + 
        "}";
        }
         
      }
      
     // Braces are added only after all rows are appended, so an empty table gives "{}".
     storeData = "{"+storeData+"}";
      
     return storeData.replaceAll("'", "\\'");

    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "loadCompleteStoreData", "", "", "Exception : ", e);
    }
    finally
    {
      closeDBResources(con, pstrs, rs);
    }
    
    // Reached only after an SQLException; it returns the text collected so far without the outer
    // braces, or "" if no row was read.
    return storeData;
  }
  
  
  
  
  /**
   * pageHash is replaced by a new empty map before the query runs, so readers see an empty or
   * partly filled map during the load, and a failed query leaves it empty rather than restoring
   * the old one.
   */
  public static void loadPageMetaDataHashMap(){
	  Log.debugLog(className, "loadPageMetaDataHashMap", "", "", "Method Start");
	  Connection con = null;
	  PreparedStatement pstrs = null;
	  ResultSet rs = null;
	  pageHash = new HashMap<String, NVPageMetaDataDTO>(); 
	  NVPageMetaDataDTO pageDto = null; 
	  
	  try
	  {
		  if (con == null) // Retrieve new connection.
			  con = DBConnectionManager.getConnection();
          pstrs = con.prepareStatement(createQueryForMetadata(" nvpagemetadatatable", " order by pagename asc"));
		  rs = pstrs.executeQuery();
		  while(rs.next()){
			  pageDto = new NVPageMetaDataDTO();
              pageDto.setpageId(rs.getInt(1));
              pageDto.setpageName(rs.getString(2));
              pageDto.setpattern(rs.getString(3));
              pageDto.setpageNameMethod(rs.getInt(4));
              pageDto.setcompleteUrlFlag(rs.getInt(5));
              pageDto.setjsVariableName(rs.getString(6));
              
              try {
            	  String regExpressionStr = null;
                  if(rs.getString(3) != null)
                	  regExpressionStr = rs.getString(3).trim().replaceAll("(^\\/)|(\\/$)", "");
                  pageDto.setcompiledPattern(Pattern.compile(regExpressionStr));
              }catch(Exception ex){
                  pageDto.setcompiledPattern(null);
                  Log.stackTraceLog(className, "loadPageMetaDataHashMap", "", "", "Exception : ", ex);
              }
              
              // Keyed by the page id converted to a string; a duplicate id overwrites the earlier
              // entry.
              pageHash.put("" + rs.getInt(1), pageDto);
		  }

	  }
	  catch (SQLException e)
	  {
		  Log.stackTraceLog(className, "loadPageMetaDataHashMap", "", "", "Exception : ", e);
	  }
	  finally{
          closeDBResources(con, pstrs, rs);
	  }
  }
 

 /**
  * strugglingUserEvents is replaced by a new empty list before querying, so a failed query leaves
  * it empty rather than keeping the old masks.
  */
 public static void loadStrugglingUserEvents(){
   Log.debugLog(className, "loadStrugglingUserEvents", "", "", "Method Start");
   Connection con = null;
   PreparedStatement pstrs = null;
   ResultSet rs = null;
   strugglingUserEvents = new ArrayList<Long>();

   try{
     if (con == null) // Retrieve new connection.
       con = DBConnectionManager.getConnection();

     // Selects masks of events flagged with strugglingflag = 1 from the same events table that
     // loadEventData reads.
     String sql = "Select mask from nveventstable" + QUERY_STR_SEPERATOR + getClientId() + " where strugglingflag = 1";
   
     pstrs = con.prepareStatement(sql);
     rs = pstrs.executeQuery();
     while(rs.next()){
       strugglingUserEvents.add(rs.getLong("mask")); 
     }
   }catch(Exception ex){
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);     
   }finally{
     closeDBResources(con, pstrs, rs);
   }
 }
 
 /**
  * Selects the entity_type 201 rows that loadApplicationData stores in applicationList.
  */
 private static String createApplicationQuery() {
	    String query = "";
	    query = "Select * from nvdynamicmetadatatable" + QUERY_STR_SEPERATOR + getClientId() + " where entity_type = 201";
	    Log.debugLogAlways(className, "createApplicationQuery", "", "", "Query - " + query);
	    return query;
}
 
 
 private static String createApplicationVersionQuery() {
		    String query = "";
		    query = "Select * from nvdynamicmetadatatable" + QUERY_STR_SEPERATOR + getClientId() + " where entity_type = 202";
		    Log.debugLogAlways(className, "createApplicationVersionQuery", "", "", "Query - " + query);
		    return query;
	}
 
 /**
  * Always queries again and returns crashDataList; if the query fails, the list from an earlier
  * call, or null, is returned.
  */
 public static ArrayList<String> getCrashFileNameList(String sCondition) {
        loadCrashData(sCondition);
	   return crashDataList;
  }
 
 
 public static void loadCrashData(String sCondition) {
	    Log.debugLog(className, "loadCrashData", "", "", "Method Start");

	    Connection con = null;
	    PreparedStatement pstrs = null;
	    ResultSet rs = null;
	   
	    try {
	   
	    if (con == null) // Retrieve new connection.
	    con = DBConnectionManager.getConnection();
	    pstrs = con.prepareStatement(createCrashNameQuery(sCondition));
	    rs = pstrs.executeQuery();
	    crashDataList = convertCrashRSToCollection(rs);           
	    }
	    catch (SQLException e) {
	    Log.stackTraceLog(className, "loadCrashData", "", "", "Exception : ", e);
	    } finally {
	        closeDBResources(con, pstrs, rs);
	    }
 }

   /**
    * Selects only the properties column of entity_type 207 rows; convertCrashRSToCollection keeps
    * that text per row.
    */
   private static String createCrashNameQuery(String sCondition) {
    String query = "";
    query = "Select properties from nvdynamicmetadatatable" + QUERY_STR_SEPERATOR + getClientId() + " where entity_type = 207";

    Log.debugLogAlways(className, "createCrashNameQuery", "", "", "Query - " + query);
    return query;
}
   
	private static ArrayList<String> convertCrashRSToCollection(ResultSet rs) {
		Log.debugLog(className, "convertCrashRSToCollection", "", "", "Method Start");
		
		ArrayList<String> crashList = new ArrayList<String>();
		
		try{
			while(rs.next()) {
			     crashList.add(rs.getString("properties"));
			}
		}
		catch (SQLException e)
		 {
		   Log.stackTraceLog(className, "convertCrashRSToCollection", "", "", "Exception : ", e);
		 }
		
		return crashList;
	}

	 /**
	  * Same flow as getCrashFileNameList but stores into crashDataExList, a separate field, so the
	  * two results do not overwrite each other.
	  */
	 public static ArrayList<String> getCrashExceptionNameList(String sCondition) {
	        loadCrashExceptionData(sCondition);
		   return crashDataExList;
	  }
	 
	 
	 public static void loadCrashExceptionData(String sCondition) {
		    Log.debugLog(className, "loadCrashExceptionData", "", "", "Method Start");

		    Connection con = null;
		    PreparedStatement pstrs = null;
		    ResultSet rs = null;
		   
		    try {
		   
		    if (con == null) // Retrieve new connection.
		    con = DBConnectionManager.getConnection();

		    pstrs = con.prepareStatement(createCrashExNameQuery(sCondition));
		    rs = pstrs.executeQuery();
		    crashDataExList = convertCrashExRSToCollection(rs);           
		    }
		    catch (SQLException e) {
		    Log.stackTraceLog(className, "loadCrashExceptionData", "", "", "Exception : ", e);
		    } finally {
		        closeDBResources(con, pstrs, rs);
		    }
	 }

	   private static String createCrashExNameQuery(String sCondition) {
	    String query = "";
	    query = "Select properties from nvdynamicmetadatatable" + QUERY_STR_SEPERATOR + getClientId() + " where entity_type = 207";

	    Log.debugLogAlways(className, "createCrashExNameQuery", "", "", "Query - " + query);
	    return query;
	}
	   
		private static ArrayList<String> convertCrashExRSToCollection(ResultSet rs) {
			Log.debugLog(className, "convertCrashRSToCollection", "", "", "Method Start");
			
			ArrayList<String> crashExList = new ArrayList<String>();
			
			try{
				while(rs.next()) {
				     crashExList.add(rs.getString("properties"));
				}
			}
			catch (SQLException e)
			 {
			   Log.stackTraceLog(className, "convertCrashExRSToCollection", "", "", "Exception : ", e);
			 }
			
			return crashExList;
		}
	   
		
   /**
    * This method is used to get manufacturer name or id.
    * If an id is passed then the name is returned, and if a name is passed then the id is returned.
    * @param kind "data" to fetch the manufacturer name for an id
    * @param id id whose name is fetched
    * @param name manufacturer name whose id is fetched
    * @return manufacturer name or id
    */
   public static String loadManufactureData(String kind,String id,String name) {
			    // Which lookup runs depends on which arguments are empty (see
			    // createManufactureNameQuery). An empty or non-numeric id in a branch that reads
			    // it throws NumberFormatException, caught here so "" is returned. kind is
			    // dereferenced on every call and name and id in most branches, so a null argument
			    // throws NullPointerException, which is not caught.
			    Log.debugLog(className, "", "loadManufactureData", "", "Method Start");
			
			    Connection con = null;
			    PreparedStatement pstrs = null;
			    ResultSet rs = null;
			    String sTypeName ="";
			   
			    try {
			   
			    if (con == null) // Retrieve new connection.
			    con = DBConnectionManager.getConnection();
			
			    pstrs = con.prepareStatement(createManufactureNameQuery(kind,id,name));
			    rs = pstrs.executeQuery();
			    
			    sTypeName  = convertManufactureDataRSToCollection(rs,name);
			    }
			    catch (SQLException | NumberFormatException e) {
			    Log.stackTraceLog(className, "loadManufatureData", "", "", "Exception : ", e);
			    } finally {
			        closeDBResources(con, pstrs, rs);
			    }
			    return sTypeName;
		 }

	   /**
	    * kind "data" with empty name and non-empty id returns the name of the entity_type 205 row
	    * with that id; a non-empty name with kind and id both empty returns the id for that name,
	    * with quotes doubled; every other combination looks up the name of an entity_type 206 row
	    * by id, e.g. kind "model" with id "8".
	    */
	   private static String  createManufactureNameQuery(String kind,String id,String name) {
		    String query = "";
		    if(kind.equals("data") && name.equals("") && !id.equals(""))
		    	query ="Select name from nvdynamicmetadatatable" + QUERY_STR_SEPERATOR + getClientId() + " where entity_type = 205 and id = "+toNumericLiteral(id);
		    else if( !name.equals("") && kind.equals("") && id.equals(""))
		    	query ="Select id from nvdynamicmetadatatable" + QUERY_STR_SEPERATOR + getClientId() + " where entity_type = 205 and name = '"+name.replace("'", "''")+"'";
		    else 
		    	query ="Select name from nvdynamicmetadatatable" + QUERY_STR_SEPERATOR + getClientId() + " where entity_type = 206 and id = "+toNumericLiteral(id);
		    Log.debugLogAlways(className, "createManufactureNameQuery", "", "", "Query - " + query);
		    return query;
	}

	   
	   
		/**
		 * Walks all rows and keeps the value from the last one; when name was given it collects
		 * id, otherwise name. No row means "" is returned.
		 */
		private static String  convertManufactureDataRSToCollection(ResultSet rs,String name) {
			Log.debugLog(className, "convertManufactureDataRSToCollection", "", "", "Method Start");
			
			String sName = "";		
			String sId= "";
			
			try{
				while(rs.next()) {
					//Grab relevant data
					if(!name.equals(""))
					   sId = rs.getString("id");
					else
						sName	 = rs.getString("name");
				}
			}
			catch (Exception e)
			 {
			   Log.stackTraceLog(className, "convertManufactureDataRSToCollection", "", "", "Exception : ", e);
			 }
			

			if(!name.equals(""))		
				return sId;
			else
				return sName;
		  }
		
		
		   /**
		    * Selects all entity_type 206 names without a filter; loadManufactureDataList keeps
		    * them in query order.
		    */
		   private static String createManufactureModelQuery() {
			    String query = "";
			    query = "Select name from nvdynamicmetadatatable" + QUERY_STR_SEPERATOR+ getClientId() + " where entity_type= 206";

			    Log.debugLogAlways(className, "createManufactureModelQuery", "", "", "Query - " + query);
			    return query;
			}
		   
		   /**
		    * Builds the crash query, passes it through NVQueryTable.getStnQuery with the two table
		    * names, and returns one JSON object per row with stacktraceid, properties and count,
		    * all read as strings. A timeout or PostgreSQL error returns a one-element array
		    * holding an error message instead; that multi-catch precedes plain SQLException
		    * because a subclass catch must come before its superclass.
		    */
		   public static JSONArray getAggregateCrashReport(long startTime, long endTime, String crashCondition){
				Log.debugLog(className, "getAggregateCrashReport", "", "", "Method starts");
				JSONArray result = new JSONArray();
				JSONObject jsonObj = new JSONObject();
				Connection con = null;
				String query = "";
				PreparedStatement pstmt = null;
				ResultSet rs = null;	
				
				try{
					int rowCount =0;
					con  = DBConnectionManager.getConnection();
					NVQueryTable tableQuery = new NVQueryTable();
					query = createAggregateCrashReportQuery(startTime, endTime, crashCondition);					
					pstmt = con.prepareStatement(NVQueryTable.getStnQuery(query, startTime, endTime, new String[]{"rumsessiontablemobileapp", "nvnativeappcrashtable"}));
					rs = pstmt.executeQuery();	
					while(rs.next()){
						JSONObject json = new JSONObject();
						json.put("stacktraceid", rs.getString("stacktraceid")); 
						json.put("properties", rs.getString("properties"));
						json.put("count", rs.getString("count"));
						result.add(json);
						rowCount++;
					}
					jsonObj.put("rowCount", rowCount);
				}
				catch (SQLTimeoutException | PSQLException ste) {
		      // The message text decides which error is reported: a message containing "timeout"
		      // gets the shorter-duration hint, any other gets the generic failure.
		      JSONArray errorData = new JSONArray();
		      if(ste.getMessage().contains("timeout")){
		        errorData.add("Error: DB Query Timeout. Try for smaller duration.");
		      }else{
	          errorData.add("Error: DB Query Failed.");
		      }
		      Log.stackTraceLog(className, "getAggregateCrashReport", "", "", "SQLTimeoutException PSQLException -", ste);
		      return errorData;
		    }
				catch(SQLException sql){
				  JSONArray errorData = new JSONArray();
					Log.stackTraceLog(className, "getAggregateCrashReport", "", "", "SQLException -", sql);
					errorData.add("Error: DB Query Failed.");
					return errorData;
				}
				catch (Exception ex) {
				  Log.stackTraceLog(className, "getAggregateCrashReport", "", "", "Exception : ", ex);
				}finally {
					closeDBResources(con, pstmt, rs);
				}
				return result;
			}
			
			
			/**
			 * The inner query counts crashes per stacktraceid, joining crash rows to mobile-app
			 * session rows on sid and requiring both timestamps inside [startTime, endTime]; the
			 * outer query joins those counts to entity_type 207 rows whose id equals the
			 * stacktraceid to attach the properties text, sorted by count descending.
			 */
			public static String createAggregateCrashReportQuery(long startTime, long endTime, String crashCondition){
				String query = "";
				String finalQuery = "Select stacktraceid,properties,count from ( ";
				finalQuery += "select stacktraceid, count(*) from nvnativeappcrashtable_" + getClientId() + " a inner join rumsessiontablemobileapp_" + getClientId() + " b " +
							 " on a.sid = b.sid where a.timestamp >=" + startTime + " and a.timestamp <= " + endTime + " and b.timestamp >=" + startTime + " and b.timestamp <= " + endTime;
				
				// crashCondition is appended right after the last time bound, so a non-empty value
				// has to begin with a space and a connective such as " and ".
				if(!crashCondition.equals(""))
					finalQuery =finalQuery + crashCondition;
				
				// query starts empty and holds only the closing part, which is appended to
				// finalQuery after the optional condition.
				query = query + " group by stacktraceid ) inq1, nvdynamicmetadatatable_" + getClientId() + " as inq2 where entity_type = 207 and inq1.stacktraceid = inq2.id";
				query = query + " order by count desc";	
				finalQuery += query;
				
				Log.debugLogAlways(className, "getAggregateCrashReport", "", "", "Query - " + finalQuery);
				return finalQuery;
			}
		   
		   /**
		    * Fills manufactureDataList with the entity_type 206 names; on failure the list keeps
		    * its previous value.
		    */
		   public static void loadManufactureDataList() {
				
				Log.debugLog(className, "loadManufactureDataList", "", "", "Method Start");
				
				Connection con = null;
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				
			    try {
			   
			    if (con == null) // Retrieve new connection.
			    con = DBConnectionManager.getConnection();

			    pstmt = con.prepareStatement(createManufactureModelQuery());
			    rs = pstmt.executeQuery();
			    manufactureDataList = convertManufactureDataToList(rs);
			    }
			    catch (SQLException e) {
			    Log.stackTraceLog(className, "loadManufactureDataList", "", "", "Exception : ", e);
			    } finally {
			        closeDBResources(con, pstmt, rs);
			    }
			}
			
			private static ArrayList<String> convertManufactureDataToList(ResultSet rs) {
		    Log.debugLog(className, "convertManufactureDataToList", "", "", "Method Start");

				    ArrayList<String> manufactureDataList = new ArrayList<String>();
				    
				    try {
				    	
				      while (rs.next()) {
				    	 manufactureDataList.add(rs.getString("name"));
				      }
				    }
				    catch (Exception ex) {
				      Log.stackTraceLog(className, "convertManufactureDataToCollection", "", "", "Exception : ", ex);
				    }
				    return manufactureDataList;
		  }

			/**
			 * Same map build as loadPageMetaDataHashMap, used by initializeMetaData; here a null
			 * pattern column makes trim throw, which the inner catch turns into a null compiled
			 * pattern, the same outcome as the other method.
			 */
			public static void loadPageHash(){
				  Log.debugLog(className, "loadPageHash", "", "", "Method Start");
				  Connection con = null;
				  PreparedStatement pstrs = null;
				  ResultSet rs = null;
				  pageHash = new HashMap<String, NVPageMetaDataDTO>(); 
				  NVPageMetaDataDTO pageDto = null; 
				  
				  try
				  {
					  if (con == null) // Retrieve new connection.
						  con = DBConnectionManager.getConnection();
			          pstrs = con.prepareStatement(createQueryForMetadata(" nvpagemetadatatable", " order by pagename asc"));
					  rs = pstrs.executeQuery();
					  while(rs.next()){
						  pageDto = new NVPageMetaDataDTO();
			              pageDto.setpageId(rs.getInt(1));
			              pageDto.setpageName(rs.getString(2));
			              pageDto.setpattern(rs.getString(3));
			              pageDto.setpageNameMethod(rs.getInt(4));
			              pageDto.setcompleteUrlFlag(rs.getInt(5));
			              pageDto.setjsVariableName(rs.getString(6));
			              
			              try {
			                  // Strips one leading and one trailing "/" before compiling, as in
			                  // loadPageMetaDataHashMap.
			                  pageDto.setcompiledPattern(Pattern.compile(rs.getString(3).trim().replaceAll("(^\\/)|(\\/$)", "")));
			              }catch(Exception ex){
			                  pageDto.setcompiledPattern(null);
			                  Log.stackTraceLog(className, "loadPageMetaDataHashMap", "", "", "Exception : ", ex);
			              }
			              
			              pageHash.put("" + rs.getInt(1), pageDto);
					  }

				  }
				  catch (SQLException e)
				  {
					  Log.stackTraceLog(className, "loadPageMetaDataHashMap", "", "", "Exception : ", e);
				  }
				  finally{
			          closeDBResources(con, pstrs, rs);
				  }
			  }
			
			/**
			 * With channelList null (rum metadata not loaded or no channel rows) the flag is
			 * false; otherwise the first entry containing "store" ignoring case sets it true and
			 * stops, e.g. "2:In-Store:...:..." matches. Entries are whole "id:name:desc:icons"
			 * strings, so the match can come from any of those fields.
			 */
			public static void setStoreFlag() {
				 if(channelList == null) {
					 storeFlag = false;
					 return;
				 }
					
				for(int i = 0; i < channelList.size(); i++){
					System.out.println(channelList.get(i));
					if(channelList.get(i).toLowerCase().indexOf("store") > -1){
						storeFlag = true;
						return;
					}
				}
				storeFlag = false;
			}
			
			/**
			 * This method is used to get event record data in arraylist format	
			 * @param startTime	start time of query
			 * @param endTime		end time of query
			 * @param sid			session id
			 * @param eventId		event id
			 * @param pageId		page id
			 * @param pageInst	page instance
			 * @return Array List containing data
			 */
	    public static ArrayList<String> loadEventRecordData(long startTime, long endTime, String sid, String eventId, int pageId, int pageInst) {
  	    // Returns an empty list when sid or eventId is not numeric (NumberFormatException from the
  	    // query builder) or the query fails.
  	    Log.debugLog(className, "loadEventRecordData", "", "", "Method Start");

  	    Connection con = null;
  	    PreparedStatement pstrs = null;
  	    ResultSet rs = null;
  	    ArrayList<String> eventRstList = new ArrayList<String>();
  	    try {

  	    if (con == null) // Retrieve new connection.
  	    con = DBConnectionManager.getConnection();
  	    pstrs = con.prepareStatement(createEventsRecordData(startTime, endTime, sid, eventId, pageId, pageInst));
  	    rs = pstrs.executeQuery();
  	    eventRstList = convertEventRecordRSToCollection(rs);
  	    }
  	    catch (SQLException | NumberFormatException e) {
  	    Log.stackTraceLog(className, "loadEventRecordData", "", "", "Exception : ", e);
  	    } finally {
  	        closeDBResources(con, pstrs, rs);
  	    }
  	    return eventRstList;
    }
      
    /**
 * 
 * This method is used to convert event record data to a list.
 * 
 * @param ResultSet containing event record data.
 */
    private static ArrayList<String> convertEventRecordRSToCollection(ResultSet rs)
    {
      Log.debugLog(className, "convertEventRecordRSToCollection", "", "", "Method Start");

      ArrayList<String> eventRstList = new ArrayList<String>();
      
      try
      {
        while (rs.next())
        {
          // Each row becomes "eventdata&eventid&name&description&icon"; "&" is used here, not ":".
          eventRstList.add(rs.getString("eventdata")+ "&" + rs.getInt("eventid") + "&" + rs.getString("name") + "&" + rs.getString("description") + "&" + rs.getString("icon")); 
        }
      }
      catch (SQLException e)
      {
        Log.stackTraceLog(className, "getMetadata", "", "", "Exception : ", e);
      }
      return eventRstList;
    }
    /**
     * This method is used to create query for the events record table based on session id.
     * @param startTime and endTime in milliseconds, session id, page id, page instance and event ids.
     * @return
     */
    public static String createEventsRecordData(long startTime, long endTime, String sid, String eventId, int pageId, int pageInst){
    	// The inputs are milliseconds and the table is filtered in seconds, so both are divided by
    	// 1000 with truncation: 125999 ms becomes 125 s.
    	long startTimeSec = startTime/1000;
    	long endTimeSec = endTime/1000;
    	String query = "";
      // eventId may be a comma-separated list, e.g. "5,9" gives "eventid IN (5,9)"; sid and each
      // event id go through the numeric helpers, so non-numeric text throws before any query runs.
      query= query + "Select eventdata, a.eventid,name,description,icon from nveventsrecordtable" + QUERY_STR_SEPERATOR + getClientId() + " a inner join nveventstable" + QUERY_STR_SEPERATOR + getClientId() + " b "
        			   + "on a.eventid = b.mask  where sid = " + toNumericLiteral(sid) + " and pageid = " + pageId + " and pageinstance = " + pageInst + " and eventid IN  (" + toNumericList(eventId) + ") and timestamp >= " + startTimeSec + " and timestamp <= " + endTimeSec;
    	Log.debugLogAlways(className, "createEventsData", "", "", "Query - " + query);
      return query;
    }
    
    /**
     * desc is URL-decoded with the platform default charset, so "Add%20to+cart" becomes "Add to
     * cart", before it is quoted into the query. Unlike loadEventRecordData, startTime and endTime
     * go into the query unchanged. Failures are logged and the rows read so far are returned.
     */
    public static JSONArray getEventAggregateAttribute(long startTime, long endTime, int eventId, String pageName, String desc){
		  Log.debugLog(className, "getEventAggregateAttribute", "", "", "Method starts");
		  JSONArray eventData = new JSONArray();
		  String eventDesc = URLDecoder.decode(desc);
		  ResultSet rs = null;
		  try{
		    rs = DBConnectionManager.executeQuery(createEventAggregateAttribute(startTime, endTime, eventId, pageName, eventDesc));
		    while(rs.next()){
		    	 JSONObject json = new JSONObject();
		         json.put("attribute", rs.getString("attribute"));
		         json.put("eventdata", rs.getString("eventdata"));
		         json.put("count", rs.getString("count"));
		         eventData.add(json);
		    }
		    
		  }catch(Exception ex){
		    Log.stackTraceLog(className, "getEventAggregateData", "", "", "Exception : ", ex);
		  }
		  return eventData;
		}
  
  /**
   * Unlike getAggregateCrashReport, a timeout or PostgreSQL error does not return early: the error
   * message is appended to the same array, after any rows already added, and the array is returned
   * at the end. Other SQL failures and unexpected exceptions also append a message and return.
   */
  public static JSONArray getEventAggregateData(long startTime, long endTime, int eventId, String pageName){
	  Log.debugLog(className, "getEventAggregateData", "", "", "Method starts");
	  JSONArray eventData = new JSONArray();
  	  ResultSet rs = null;
	  try{
      	String query = createEventAggregateQuery(startTime, endTime, eventId, pageName);
      	String[] tableNames = new String[]{"nveventsrecordtable"};
      	// getStnQuery receives the base query, the time range and the single table name.
      	String finalQuery = NVQueryTable.getStnQuery(query, startTime, endTime, tableNames);

      	Log.debugLogAlways(className, "getEventAggregateData", "", "","FINAL QUERY:" + finalQuery);
      	rs = DBConnectionManager.executeQuery(finalQuery);
      	while(rs.next()){
       	 JSONObject json = new JSONObject();
        	json.put("eventname", rs.getString("name"));
        	json.put("eventid", rs.getInt("eventid"));
        	json.put("eventdata", rs.getString("eventdata"));
        	json.put("count", rs.getString("count"));
        	eventData.add(json);
      	}
  	  }
  	catch (SQLTimeoutException | PSQLException e) {
      if(e.getMessage().contains("timeout")){
        eventData.add("Error: DB Query Timeout. Try for smaller duration.");
      }else{
        eventData.add("Error: DB Query Failed.");
      }
      Log.stackTraceLog(className, "getEventAggregateData", "", "", "PSQLException-", e);
    }
	  catch(SQLException sql){
      Log.stackTraceLog(className, "getEventAggregateData", "", "", "SQLException-", sql);
      eventData.add("Error: DB Query Failed.");
      return eventData;
    }
    catch (Exception e) {
      Log.stackTraceLog(className, "getFeedbackDetails", "", "", "Internal Exception-", e);
      eventData.add("Error: Internal Server Error");
      return eventData;
    }
	  
	  return eventData;
  }
  
  /**
	 * This method is used to create the aggregate query for the events record
	 * table between start time and end time.
	 * 
	 * @param startTime
	 * @param endTime
	 * @param eventId
	 * @param pageName
	 * @return
	 */
  public static String createEventAggregateQuery(long startTime, long endTime, int eventId, String pageName){
	  String query = null;
	  NVReportQuery nvReportQuery = null;
      // A non-empty pageName adds a pageid filter, with the id looked up by name through
      // NVReportQuery; an empty name covers all pages.
      if(!pageName.equals("")){
    	nvReportQuery = new NVReportQuery();
        query = "SELECT name,eventid,eventdata,count(*) FROM nveventsrecordtable" + QUERY_STR_SEPERATOR + getClientId() + " a inner join nveventstable" + QUERY_STR_SEPERATOR + getClientId() + " b on a.eventid = b.mask where timestamp >= "+ startTime + " and timestamp <= " + endTime + " and eventid = " + eventId + " and pageid = " + nvReportQuery.getPageId(pageName);
      }
      else{
        query = "SELECT name,eventid,eventdata,count(*) FROM nveventsrecordtable" + QUERY_STR_SEPERATOR + getClientId() + " a inner join nveventstable" + QUERY_STR_SEPERATOR + getClientId() + " b on a.eventid = b.mask where timestamp >= "+ startTime + " and timestamp <= " + endTime + " and eventid = " + eventId;
      }
	  
	 
	// Grouping by name, eventid and eventdata gives one count per distinct event payload, largest
	// first.
	query += " group by name,eventid,eventdata ORDER BY count desc";

	Log.debugLogAlways(className, "createEventAggregateQuery", "", "", "Query - " + query);
	return query;
  }
  
  public static String createEventAggregateAttribute(long startTime, long endTime, int eventId, String pageName, String desc){
	  NVReportQuery nvReportQuery = null;
	  String query = "";
	  if(!pageName.equals(""))
	  {
		  nvReportQuery = new NVReportQuery();
		  // The decoded description is matched exactly after doubling single quotes;
		  // String.valueOf turns a null desc into the text "null". At most 50 attribute groups are
		  // returned, largest count first.
		  query = "SELECT attribute,eventdata,count(*) FROM nveventsrecordtable" + QUERY_STR_SEPERATOR + getClientId() + " where timestamp >= " + startTime + " and timestamp <= " + endTime + " and eventid = " + eventId + " and pageid = " + nvReportQuery.getPageId(pageName) + " and eventdata = '" + String.valueOf(desc).replace("'", "''") + "'";
	  } else{
		  query = "SELECT attribute,eventdata,count(*) FROM nveventsrecordtable" + QUERY_STR_SEPERATOR + getClientId() + " where timestamp >= " + startTime + " and timestamp <= " + endTime + " and eventid = " + eventId + " and eventdata = '"+ String.valueOf(desc).replace("'", "''") + "'";
	  }
	  query += " group by attribute,eventdata ORDER BY count desc limit 50";
	  Log.debugLogAlways(className, "getEventAggregateAttribute", "", "", "Query - " + query);
	  return query;
  }
  
  /**
	 * This method gets Event Trend count between start time and end time,
	 * bucketed by bucketSize.
	 * 
	 * @param startTime
	 * @param endTime
	 * @param eventId
	 * @param bucketSize
	 * 
	 * @return JSON object containing the trend and the start timestamp.
	 */
  public static JSONObject getEventsTrendCount(long startTime, long endTime, int eventId, String bucketSize){
	  
	  // The result always has both "trend" and "startTimeStamp", even when the query fails, in
	  // which case "trend" is empty or holds the buckets read so far.
	  JSONObject result = new JSONObject();
	  JSONArray eventList = new JSONArray();
	  
	  String query = null;
	  String finalQuery = "";
	 
	  String[] tableName = new String[]{"nveventsrecordtable"};
	  
	  ResultSet rs = null;
	  try {
	    // bucketSize is normalized by toNumericLiteral before it is placed in the SQL; non-numeric
	    // text throws here, is caught below, and leaves the trend empty.
	    String bucket = toNumericLiteral(bucketSize);
	    // Integer division in SQL floors each timestamp to its bucket start: with a bucket of 60,
	    // timestamp 1234 becomes 1234/60*60 = 20*60 = 1200.
	    query = "SELECT timestamp/"+bucket+"*"+bucket+" as time,count(*) FROM nveventsrecordtable" + QUERY_STR_SEPERATOR + getClientId() + " where timestamp >= " + startTime  + " and timestamp <= " + endTime + " and eventid = " + eventId;
	  
	    query += " group by time ORDER BY time desc";
	    Log.debugLog(className, "getEventsTrendCount", "", "", "Query : " + query);
	    finalQuery = NVQueryTable.getStnQuery(query, startTime, endTime, tableName);
	    Log.debugLog(className, "getEventsTrendCount", "", "", "Final Query from month/year table : " + finalQuery);
	  
        rs = DBConnectionManager.executeQuery(finalQuery);
        
        while(rs.next())
        {
        	long bucketTime = rs.getLong(1); //With Timestamp
        	// The index counts buckets from startTime, rounding up: startTime 1000, bucket 60 and
        	// bucket time 1200 give ceil(200/60) = ceil(3.33) = 4. Long.valueOf needs integer
        	// text, so a size like "60.0" passes toNumericLiteral but throws by this line on the
        	// first row, leaving the trend empty.
        	double bucketIndex = Math.ceil((double)(bucketTime - startTime)/Long.valueOf(bucketSize));
      	    JSONObject json = new JSONObject();
        	json.put("count", rs.getInt("count"));
        	json.put("time", rs.getString("time"));
        	json.put("index", bucketIndex);
        	eventList.add(json);
        }
      } catch (Exception ex) {
        Log.stackTraceLog(className, "getEventTrendData", "", "", "Exception : ", ex);
      }
	  
	  result.put("trend", eventList);
	  result.put("startTimeStamp", startTime);
	  
	  return result;
  }
  
  /**
   * Counts page loads of one page in the half-open range [startTime, endTime), with millisecond
   * inputs divided by 1000 to match navigationstarttime in seconds; channel -1 means no channel
   * filter. Returns 0 when nothing could be counted.
   */
  public static int loadCountData(long startTime, long endTime, String pageName, int channel){
	  NVReportQuery nvReportQuery = new NVReportQuery();
	  // The page id lookup is outside the try, so an exception from it reaches the caller.
	  int pageId = nvReportQuery.getPageId(pageName);
    Log.debugLog(className, "loadCountData", "", "", "Method Start");
    ResultSet rs = null;
    int count = 0;
    try
    {
      NVQueryTable nvQuery = new NVQueryTable();
      String query = " select count(*) from rumpagetable" + QUERY_STR_SEPERATOR + getClientId() + " where navigationstarttime >= " + startTime/1000 + " and navigationstarttime < " + endTime/1000 + " and pageid = " + pageId;
      String[] tables = new String[]{"rumpagetable"};
      
      if(channel != -1)
		query = query + " and channel = " + channel; 
      
      Log.debugLog(className, "loadCountData", "", "", "Query" + query);
      
      rs = DBConnectionManager.executeQuery(NVQueryTable.getStnQuery(query, startTime/1000, endTime/1000, tables));
      if(rs.next()){
    	  count = rs.getInt(1);
      }
    }
    catch (Exception ex)
    {
      Log.stackTraceLog(className, "loadCountData", "", "", "Exception : ", ex);
      // The fallback runs only when the first attempt failed before a result set was obtained; it
      // sends the plain query without getStnQuery.
      if(rs == null){
      	try{
          String query = " select count(*) from rumpagetable" + QUERY_STR_SEPERATOR + getClientId() + " where navigationstarttime >= " + startTime/1000 + " and navigationstarttime < " + endTime/1000 + " and pageid = " + pageId;
          if(channel != -1)
    			query = query + " and channel = " + channel; 
        
          Log.debugLog(className, "loadCountData", "", "", "Query" + query);
          
          rs = DBConnectionManager.executeQuery(query);
          if(rs.next()){
        	  count = rs.getInt(1);
          }
      	}catch(Exception e){
      		Log.stackTraceLog(className, "loadCountData", "", "", "Exception : ", e);
      	}
      }
    }
   
    return count;
  }
  
  /**
   * Checks the crash table for the session in a window that starts at the time NVUtils derives
   * from the session id and ends 7200 above it. A non-numeric sessionId throws
   * NumberFormatException, caught so false is returned.
   */
  public static boolean isCrashSession(String sessionId){
    Log.debugLog(className, "isCrashSession", "", "", "Method Start");
    ResultSet rs = null;
    boolean isCrash = false;
	  String query = null;
	  long sessionTimeCurr = NVUtils.getSessionStartTimeFromSID(sessionId);
	  long sessionTimeEnd = sessionTimeCurr + 7200;
	  try{
		  // With an empty sessionId the query stays null and is still passed to executeQuery; any
		  // exception that causes is logged and false is returned.
		  if(!sessionId.equals(""))
	      query = " select sid,pageinstance from nvnativeappcrashtable" + QUERY_STR_SEPERATOR + getClientId() + " where timestamp >= " + sessionTimeCurr + " and  timestamp <= " + sessionTimeEnd + " and sid = " + toNumericLiteral(sessionId);
	  
	  	 Log.debugLog(className, "isCrashSession", "", "", "" + query);
	  	 rs = DBConnectionManager.executeQuery(query);
	  	 if(rs.next())
	  		isCrash = true;
	  }catch(Exception ex){
	  	Log.stackTraceLog(className, "isCrashSession", "", "", "Exception : ", ex);
	  }
   
    return isCrash;
  }
  
  /**
   * This method is used to load location metadata for page
   * @return ArrayList containing location metadata
   */
  public static ArrayList<String> loadLocationMetaDataForPage() {
    // Unlike loadLocationMetaData, the result is returned instead of stored; null is returned when
    // the query fails.
    Log.debugLog(className, "loadLocationMetaDataForPage", "", "", "Method Start");
    ArrayList<String> arrList = null;// Store data in list
    
    Connection con = null;
    PreparedStatement pstrs = null;
    ResultSet rs = null;
    try
    {
      if (con == null) // Retrieve new connection.
        con = DBConnectionManager.getConnection();

      pstrs = con.prepareStatement(createQueryForMetadata(" nvlocationmetadatatable", " order by region,country"));
      long runtime = System.currentTimeMillis();
      rs = pstrs.executeQuery();
      runtime = System.currentTimeMillis() - runtime;
      Log.debugLog(className, "loadLocationMetaDataForPage", "", "", "Execute duration of data Query in millis: " + runtime);
      arrList = convertLocationResultSetToListPage(rs);
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "loadLocationMetaDataForPage", "", "", "Exception : ", e);
    } finally {
      closeDBResources(con, pstrs, rs);
    }
    return arrList;
  }
  
  /**
   * This method is to convert result set to list and return list
   * @param rs result set containing all info about location 
   * @return
   */
  private static ArrayList<String> convertLocationResultSetToListPage(ResultSet rs)
  {
    Log.debugLog(className, "convertLocationResultSetToList", "", "", "Method Start");

    ArrayList<String> locationList = new ArrayList<String>();

    String locNameStr = "";
   
    try
    {
      while (rs.next())
      {
    	locNameStr="";
        int locId = rs.getInt("locationid");
        String country = rs.getString("country");
        String region = rs.getString("region");
        String locStr;
        if (region == null || "".equals(region.trim())) {
          locStr = locId + ":" + country + ":" + rs.getDouble("latitude") + ":"
              + rs.getDouble("longitude") +":" + rs.getString("icons");
        } else {
          // The only difference from convertLocationResultSetToList: region and country are joined
          // with "." instead of ",", e.g. "12:Kerala.India:...".
          locStr = locId + ":" + region + "." + country + ":" + rs.getDouble("latitude")
              + ":" + rs.getDouble("longitude")+":" + rs.getString("icons");
        }
        locationList.add(locStr);
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "convertLocationResultSetToListPage", "", "", "Exception : ", e);

    }
    return locationList;
  }
    
  
  /**
	 * This method is use to get user segment mask value array
	 */
  public static int[] getUserSegmentMaskValue()
	 {
  	// Returns the leading id field of each user segment as an int, e.g. "4:Premium:desc:icon:1"
  	// gives 4. A null list makes size throw, so null is returned; a non-numeric id returns the
  	// already allocated array with the remaining slots still 0.
  	ArrayList<String> userSegmentList = new ArrayList<>();
  	int[] userSegmentMaskValue =null;
  	try{
	  	userSegmentList = NVDataContainer.getUserSegmentList();
	  	userSegmentMaskValue = new int[userSegmentList.size()];
	  	for(int i=0; i< userSegmentList.size(); i++) {
	  		userSegmentMaskValue[i] = Integer.parseInt(userSegmentList.get(i).toString().split(":")[0]);
	  	}
  	}catch(Exception ex) {
  		Log.stackTraceLog(className, "getUserSegmentMaskValue", "", "", "Exception : ", ex);
  	}
  	return userSegmentMaskValue;
	 }
  /**
   * This method is used to get crash status in self recovery chart
   * @param sid session id of crash data
   * @return true if found else false
   */
  public static boolean getCrashStatus(String sid){
  	// try-with-resources closes the statement and connection on every path; the client id comes
  	// straight from Config, not from the cached value. A non-numeric sid or any query error is
  	// logged and false is returned; only a count above zero gives true.
  	try {
  	  try(Connection con = DBConnectionManager.getConnection()){
  	    try(PreparedStatement ps = con.prepareStatement(" select count(*) from nvnativeappcrashtable_" + Config.getClientId() + " where sid = " + toNumericLiteral(sid) )){
  	      Log.debugLog(className, "getCrashStatus", "", "", " select count(*) from nvnativeappcrashtable_" + Config.getClientId() + " where sid = " + toNumericLiteral(sid));
  	      ResultSet rs = ps.executeQuery();
  	      rs.next();
  	      if(rs.getInt(1) > 0){
  	        return true;
  	      }else{
  	        return false;
  	      }
  	    }
  	  }
  	} catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
  	return false;
  }
  
  /**
   * Runs the query built from asData and maps each row's domain and resource ids back to names
   * through NVReportQuery, one instance per row. Columns are read by position, matching the select
   * list in createHttpAggregateQuery. Failures are logged and the rows read so far are returned.
   */
  public static JSONArray getHttpAggregateData(long startTime, long endTime, String asData){
    Log.debugLog(className, "getHttpAggregateData", "", "", "Method starts");
    JSONArray dataArray = new JSONArray();
    ResultSet rs = null;
    try{
      String sql = createHttpAggregateQuery(startTime, endTime, asData);
      rs = DBConnectionManager.executeQuery(sql);
      while(rs.next()){
        NVReportQuery nvReportQuery = new NVReportQuery();
        JSONObject json = new JSONObject();
        json.put("domain", nvReportQuery.getDomainNameFromId(rs.getInt(1)));
        json.put("resource", nvReportQuery.getResourceNameFromId(rs.getInt(2)));
        json.put("count", rs.getInt(3));
        json.put("count4xx", rs.getInt(4));
        json.put("count5xx", rs.getInt(5));
        json.put("timeout", rs.getInt(6));
        json.put("responsetime", rs.getFloat(7));
        dataArray.add(json);
      }
    }catch(Exception ex){
      Log.stackTraceLog(className, "getHttpAggregateData", "", "", "Exception : ", ex);
    }
    return dataArray;
  }
  
  private static String createHttpAggregateQuery(long startTime, long endTime, String asData){
    Log.debugLog(className, "createHttpAggregateQuery", "", "", "Method starts");
    String sql = "";
    NVReportQuery nvReportQuery = new NVReportQuery();
    try{
      JSONObject asJson = (JSONObject) new JSONParser().parse(asData);
      // Per domain and resource, counts all calls, 4xx and 5xx responses by integer division of
      // the status code (404/100 = 4) and 408 responses separately, so a 408 counts in both
      // count4xx and timeout; responsetime is averaged. Both the call rows and the joined session
      // rows must fall inside [startTime, endTime].
      sql = "select domainid, resourceid, Count , "
          + "count4xx, count5xx, timeout, avg "
          + "from (select domainid, resourceid, Count(*), "
          + "count(case when (statuscode / 100 = 4) then 1 else null end) as count4xx,  "
          + "count(case when (statuscode / 100 = 5) then 1 else null end) as count5xx,  "
          + "count(case when (statuscode = 408) then 1 else null end) as timeout, "
          + "avg(responsetime) from nvxhrdatatable_"+ getClientId() +" a inner join rumsessiontablemobileapp_" + getClientId()
          + " b on a.sid = b.sid where a.timestamp >= "+ startTime +" and  a.timestamp <= " + endTime + " and  b.timestamp >= "
          + startTime +" and  b.timestamp <= " + endTime;
      // Each optional filter is added only when its key is present in asJson; numeric values go
      // through toNumericLiteral and names are turned into ids through NVReportQuery.
      if(asJson.containsKey("channel")) {
        sql += " and channel = "+toNumericLiteral(asJson.get("channel"));
      }
      if(asJson.containsKey("appName")) {
        sql += " and applicationid = "+nvReportQuery.getApplicationIdFromName(asJson.get("appName").toString());
      }
      if(asJson.containsKey("appVersion")) {
        sql += " and applicationversion = "+nvReportQuery.getApplicationVersionIdFromName(asJson.get("appVersion").toString());
      }
      if(asJson.containsKey("domain")) {
        sql += " and domainid = "+nvReportQuery.getDomainIdFromName(asJson.get("domain").toString());
      }
      if(asJson.containsKey("location")) {
        sql += " and locationid = "+nvReportQuery.getLocationId(asJson.get("location").toString());
      }
      if(asJson.containsKey("platform")) {
        String platform = asJson.get("platform").toString();
        // A value like "Android@10" splits into OS and version, giving os LIKE '%Android%' AND
        // osversion LIKE '10%'; without "@" only the OS is matched anywhere in the column.
        if(platform.contains("@")) {
          String[] arrValues = platform.split("@");
          sql += " AND os LIKE '%"+arrValues[0].trim().replace("'", "''")+"%' AND osversion LIKE '"+arrValues[1].replace("'", "''")+"%'";
        } else {
          sql += " AND os LIKE '%"+platform.trim().replace("'", "''")+"%'";
        }
      }
      if(asJson.containsKey("mobileCarrier")) {
        sql += " and mobilecarrierid = "+nvReportQuery.getMobileCarrierId(asJson.get("mobileCarrier").toString());
      }
      if(asJson.containsKey("connectionType")) {
        sql += " and connectiontypeid = "+nvReportQuery.getConnectionTypeId(asJson.get("connectionType").toString());
      }
      if(asJson.containsKey("devicemanufacturer")) {
        sql += " and devicemanufacturer = "+toNumericLiteral(asJson.get("devicemanufacturer"));
      }
      if(asJson.containsKey("statusCode")) {
        sql += " and statusCode = "+toNumericLiteral(asJson.get("statusCode"));
      }
      if(asJson.containsKey("responseTime")) {
        sql += "and responseTime = "+toNumericLiteral(asJson.get("responseTime"));
      }
      // If parsing or any filter throws, the exception is logged and the text built so far is
      // returned, which is "" when asData does not parse.
      sql+=" group by domainid, resourceid) inq ";
    }catch(Exception ex){
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
    }
    Log.debugLog(className, "createHttpAggregateQuery", "", "", "query->" + sql);
    return sql;
  }
  
  /**
   * THis method is use to get data from DB for dynamic metadata 
   * @return list of data.
   */
  public static ArrayList<String> getDynamicMetaDataPageList()
  {
    // Returns the distinct subid values of entity_type 301 rows as strings; the result is not
    // cached.
    Log.debugLog(className, "getDynamicMetaDataPageList", "", "", "Method Start");
    Connection con = null;
    PreparedStatement pstrs = null;
    ResultSet rs = null;
    
    ArrayList<String> eventList = new ArrayList<String>();
    try
    {
    	 String query = "select distinct subid from nvdynamicmetadatatable"+ QUERY_STR_SEPERATOR +Config.getClientId();
    	 query += " where entity_type = 301";
      rs  = DBConnectionManager.executeQuery(query);
      while (rs.next()) {
         eventList.add(rs.getString("subid"));
      }
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "getDynamicMetaDataPageList", "", "", "Exception : ", e);
    }
    finally{
      closeDBResources(con, pstrs, rs);
    }
    return eventList;
  }

  /**
   * This method is used to create query for device name version config
   * @return complete query
   */
  private static String createDeviceNameVersionQuery() {
    // Same entity_type 206 rows as createManufactureModelQuery, but selecting all columns so the
    // converter can build "id:name".
    String query = "";
    query = "Select * from nvdynamicmetadatatable" + QUERY_STR_SEPERATOR + getClientId() + " where entity_type = 206";
    Log.debugLogAlways(className, "createDeviceNameVersionQuery", "", "", "Query - " + query);
    return query;
  }
}
