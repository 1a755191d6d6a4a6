/*
 * Reads session analytics from the database and turns the rows into delimited strings for the web
 * layer: heat map points, replay actions, event masks, form names and page-name lookups. Most
 * query methods share the instance fields con, pstmt and rs. Each opens a pooled connection,
 * prepares query text built by inherited NVQueryStrings helpers (often wrapped by
 * NVQueryTable.getStnQuery with the time range in seconds), walks the result set, and ends with
 * closeDBResources in a finally block. Because those fields are shared, calls on one instance must
 * not overlap. Lookups of event names, icons, locations and pages read colon-separated strings
 * cached in NVDataContainer instead of querying, while page ids, page names and the struggling
 * mask go through the NVReportQuery given to the constructor.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.dto.NVSessionsDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.postgresql.util.PSQLException;

public class NVSessionStat extends NVQueryStrings{
	/**
	 * Assigned a new NVQueryTable in each heat map and replay method, while query wrapping goes
	 * through the static getStnQuery.
	 */
	NVQueryTable nvquerytable = null;
	private String className = "NVSessionStat";
	/**
	 * Shared by every query method except getStrugglingUsersMask and getHeatMapDataSetRemote's
	 * connection, and released only through closeDBResources.
	 */
	private Connection con;
	private PreparedStatement pstmt, pstmtCount;
	private ResultSet rs, rsCount;
	private NVSessionsDTO nvSessionsDTO;
	private NVReportQuery nvReportQueryObj;
	private long searchcount = 0;
	/**
	 * Filled on first use by getClientId and then reused for the life of the instance.
	 */
	private String clientID ="";
	
		
	/**
	 * Stores the helper used for page id and name lookups and for caching the struggling mask;
	 * getPNamesFromPIds creates one itself if this is null.
	 */
	public NVSessionStat(NVReportQuery nvReportQueryObj)
	{
		this.nvReportQueryObj = nvReportQueryObj;
	}
	/**
	 * Close DB connection
	 */
	private void closeDBResources() {
		Log.debugLog(className, "closeDBResources", "", "", "Method starts");
		// close DB connection resources
		try {
			// Statements are closed before their result sets, then the connection; the fields are
			// not cleared, so a later call closes the same objects again, which JDBC treats as
			// having no effect.
			if (this.pstmt != null)
				this.pstmt.close();
			if (this.rs != null)
				this.rs.close();
			if (this.pstmtCount != null)
				this.pstmtCount.close();
			if (this.rsCount != null)
				this.rsCount.close();

			// The isClosed check lets this run twice on one path, as getReplayDataSet does with
			// its nested finally blocks.
			if (this.con != null && !this.con.isClosed())
				this.con.close();
		} catch (SQLException e) {
			// A failure is logged and swallowed, so callers never see an exception from cleanup.
			Log.stackTraceLog(className, "closeDBResources", "", "", "Exception : ", e);
		}
	}


  /**
   * This function used to get heatmap data
   * @param pageName
   * @param filter
   * @param type
   * @param startTime
   * @param endTime
   * @param clientType
   * @param clickType
   */
	public Object[] getHeatMapDataSet(String pageName, String filter, int type, long startTime, long endTime, int clientType, int clickType) {
		Log.debugLog(className, "getHeatMapdataSet", "", "", "Method starts");
		List<String> dataList = new ArrayList<String>();
		try {
      // The page name is turned into a numeric id through nvReportQueryObj before any connection
      // is opened.
      int pageId = this.nvReportQueryObj.getPageId(pageName);
			this.con = DBConnectionManager.getConnection();
			this.nvquerytable = new NVQueryTable();
			String[] nvtables = new String[1];
			nvtables[0] = "NVAggregateHeatMapTable";
      // The time range goes to getStnQuery in seconds, e.g. startTime 90000 ms becomes 90,
      // together with the single table name NVAggregateHeatMapTable.
      this.pstmt = this.con.prepareStatement(NVQueryTable.getStnQuery(createHeatMapDataQuery(pageId, filter, type, startTime, endTime, clientType, clickType), startTime/1000,endTime/1000,nvtables));
			this.rs = this.pstmt.executeQuery();
			while (this.rs.next()) {
          // Each row becomes one quoted string of five integer columns joined by commas, e.g.
          // "\"10,20,3,1,0\"".
          dataList.add("\""+rs.getInt(1) + "," + rs.getInt(2) + "," + rs.getInt(3) + "," + rs.getInt(4) + "," + rs.getInt(5) + "\"");
			}
		}catch (SQLTimeoutException | PSQLException e) {
			List<String> errorList = new ArrayList<String>();
			if(e.getMessage().contains("timeout"))
				errorList.add("Error: DB Query Timeout. Try for smaller duration.");
			else
				errorList.add("Error: DB Query Failed.");
			return errorList.toArray();
		} catch (SQLException e) {
			List<String> errorList = new ArrayList<String>();
			errorList.add("Error: DB Query Failed.");
			return errorList.toArray();
		} catch (Exception e) {
			Log.stackTraceLog(className, "getHeatMapdataSet", "", "", "Exception : ", e);
			try{
				// The retry runs only while this.rs is still null; if rows were already being
				// read, the partial dataList is returned unchanged.
				if(rs == null) {
          this.pstmt = this.con.prepareStatement(createHeatMapDataQuery(this.nvReportQueryObj.getPageId(pageName), filter, type, startTime, endTime, clientType, clickType));
					rs = this.pstmt.executeQuery();
					while (this.rs.next()) {
            dataList.add("\""+rs.getInt(1) + "," + rs.getInt(2) + "," + rs.getInt(3) + "," + rs.getInt(4) + "," + rs.getInt(5) + "\"");
					}
				}
			} catch (SQLException ex) {
			 	Log.stackTraceLog(className, "getHeatMapdataSet", "", "", "Exception : ", ex);
			}
			return dataList.toArray();
		} finally {
			// Runs on every path, including the early returns from the catch blocks, so the
			// connection is always handed back.
			this.closeDBResources();
		}

		return dataList.toArray();
	}
	

	/**
	 * This function used to get replay data
	 * @param ruserid
	 * @param pageId
	 * @param startTime
	 * @param endTime
	 */
	public Object[] getReplayDataSet(BigDecimal ruserid, int pageId, long startTime, long endTime)
	{
		Log.debugLog(className, "getReplayDataSet", "", "", "Method starts");
		List<String> dataList = new ArrayList<String>();
		try
		{
			this.con = DBConnectionManager.getConnection();
      this.nvquerytable = new NVQueryTable();
      String[] nvtables = {"rumuseractiontable"};
      // The raw text is kept in qry so the duration log records it unwrapped, while the wrapped
      // form for rumuseractiontable is what runs.
      String qry = createReplayQuery(ruserid, pageId, startTime, endTime);
      this.pstmt = this.con.prepareStatement(NVQueryTable.getStnQuery(qry, startTime/1000,endTime/1000,nvtables));
			// Only executeQuery is timed; the elapsed milliseconds are logged with the range
			// length in seconds.
			long tTime = System.currentTimeMillis();
      this.rs = this.pstmt.executeQuery();
			tTime = System.currentTimeMillis() - tTime;
      long diff = (endTime - startTime) /1000;
      Log.queryDurationLog(className, "getReplayDataSet", diff, tTime, qry);
      String tsStr = null;
      String pageName = null;
      while (this.rs.next()) {
        // Column 1 is a page id, replaced in the output by the page name from nvReportQueryObj.
        pageName = this.nvReportQueryObj.getPageName(this.rs.getInt(1));
        // Column 17 holds a JSON attribute; when its "ts" is numeric it becomes the row's
        // timestamp after subtracting the epoch difference times 1000, e.g. ts 5000000 with a
        // difference of 1000 gives 4000000.
        String dstts = this.extractTsFromAttr(this.rs.getString(17));
        if(dstts != null)
          dstts = String.valueOf(Long.parseLong(dstts) - (Config.getCavEpochDiff() * 1000L));

        // Without a usable "ts", column 8 supplies the timestamp text as stored.
        if(dstts != null)
          tsStr = dstts;
        else
          tsStr = this.rs.getString(8);
        // Columns 1 to 7, then the page name and chosen timestamp, then columns 9 to 16, joined by
        // pipes inside quotes; column 17 itself is not copied.
        dataList.add("\"" + this.rs.getInt(1) + "|" + this.rs.getInt(2) + "|" + this.rs.getString(3) + "|" + this.rs.getInt(4) + "|" + this.rs.getString(5) + "|" + this.rs.getString(6) + "|" + this.rs.getString(7) + "|" + pageName + "|" + tsStr + "|" + this.rs.getInt(9) + "|" + this.rs.getString(10) + "|" + this.rs.getInt(11) + "|" + this.rs.getInt(12) + "|" + this.rs.getInt(13) + "|" + this.rs.getInt(14) + "|" + this.rs.getString(15) + "|" + this.rs.getString(16) + "\"");
      }
    }catch (SQLException e) {
			Log.stackTraceLog(className, "getReplayDataSet", "", "", "Exception : ", e);
			try{
				if (this.rs == null) {
				String replayQry = createReplayQuery(ruserid, pageId, startTime, endTime);
        this.pstmt = this.con.prepareStatement(replayQry);
				this.rs = this.pstmt.executeQuery();
				String tsStr = null;
				String pageName = null;
				while (this.rs.next()) {
          pageName = this.nvReportQueryObj.getPageName(this.rs.getInt(1));
          String dstts = this.extractTsFromAttr(this.rs.getString(17));
          if(dstts != null)
            dstts = String.valueOf(Long.parseLong(dstts) - (Config.getCavEpochDiff() * 1000L));
          if(dstts != null)
            tsStr = dstts;
          else
            tsStr = this.rs.getString(8);
          dataList.add("\"" + this.rs.getInt(1) + "|" + this.rs.getInt(2) + "|" + this.rs.getString(3) + "|" + this.rs.getInt(4) + "|" + this.rs.getString(5) + "|" + this.rs.getString(6) + "|" + this.rs.getString(7) + "|" + pageName + "|" + tsStr + "|" + this.rs.getInt(9) + "|" + this.rs.getString(10) + "|" + this.rs.getInt(11) + "|" + this.rs.getInt(12) + "|" + this.rs.getInt(13) + "|" + this.rs.getInt(14) + "|" + this.rs.getString(15) + "\"");
        }
				}
      }catch(Exception ex)
			{
				Log.stackTraceLog(className, "getHeatMapdataSet", "", "", "Exception : ", ex);
			}finally
			{
				// closeDBResources runs here and again in the outer finally; the second call has
				// no effect on already closed resources.
				this.closeDBResources();
			}
    }finally
		{
			this.closeDBResources();
		}
		return dataList.toArray();		
	}

  /**
   * Returns the "ts" value of a JSON object string as whole-number text, or null when the input is
   * null or blank, is not a JSON object, fails to parse, or has a non-numeric ts; a value of 12.9
   * gives "12" because longValue truncates.
   */
  public String extractTsFromAttr(String attribute) {
    String ts = null;

    if(attribute == null || attribute.trim().isEmpty()) {
      return ts;
    }

    try {
      JSONParser jsonParser = new JSONParser();
      JSONObject jsonObject = (JSONObject) jsonParser.parse(attribute);
      Object tsObj = jsonObject.get("ts");
      // A JSON array input makes the cast above throw, which is caught below and leaves ts null.
      ts = (tsObj instanceof Number) ? String.valueOf(((Number) tsObj).longValue()) : null;
    } catch (Exception ex) {
      Log.stackTraceLog(className, "getReplayDataSet", "", "", "Exception : ", ex);
    }
    return ts;
  }

  /*call to get the combined event mask*/
  public Long getEventMask(String eventPageName)
  {
    // Zero is the result for "none", for names with no matching row and for an SQL failure before
    // any match.
    long eventMask = 0;
    Log.debugLog(className, "getEventMask", "", "", "Method starts and eventPageNameList: "+ eventPageName);
    // The rename applies only when the whole argument equals this name, not to one member of a
    // comma list.
    if(eventPageName.equals("SessionPageFailure")) {
      eventPageName="SessionPageFail";
    }

    // "none" returns zero without touching the database.
    if (eventPageName.equals("none")){
      return eventMask;
    }

    // Each comma-separated name is looked up with its own query on the one shared connection.
    String eventPageNameList[] = eventPageName.split(",");
    try
    {
      this.con = DBConnectionManager.getConnection();
      for (int i = 0; i < eventPageNameList.length; i++) {
        this.pstmt = this.con.prepareStatement(createGetMaskQuery(eventPageNameList[i]));
        this.rs = this.pstmt.executeQuery();
        // Only the first row per name counts, and masks are combined by bitwise OR, e.g. 4 and 1
        // give 5; the zero branch gives the same result as the OR.
        if (this.rs.next()) {
          if (eventMask == 0)
            eventMask = this.rs.getLong(1);
          else
            eventMask = eventMask | this.rs.getLong(1);
        }
      }
    }
    catch(SQLException e)
    {
      // The error is logged at debug level and the mask built from earlier names is still
      // returned.
      Log.debugLog(className, "getEventMask", "", "", "Exception " + e);
    }finally{
      this.closeDBResources();
    }

    return eventMask;
  }

  public String getEventMaskList(String eventPageNameList){
    String eventMaskList = "";
    Log.debugLog(className, "getEventMaskList", "", "", "Method starts");
    String[] eventPageNameArray = null;
    // A string without a comma becomes a one-element array, so a single name is handled by the
    // same loop.
    if(eventPageNameList.indexOf(",")!=-1)
      eventPageNameArray = eventPageNameList.split(",");
    else {
      eventPageNameArray = new String[1];
      eventPageNameArray[0] = eventPageNameList;
    }
    try
    {
      this.con = DBConnectionManager.getConnection();
      for (int i = 0; i < eventPageNameArray.length; i++) {
        this.pstmt = this.con.prepareStatement(createGetMaskQuery(eventPageNameArray[i]));
        this.rs = this.pstmt.executeQuery();
        if (this.rs.next()) {
          // Masks are appended as decimal text in input order, and the separator depends only on
          // the loop index, e.g. three matching names give "4,1,8".
          eventMaskList = eventMaskList+""+this.rs.getLong(1);
          if(i != eventPageNameArray.length - 1)
            eventMaskList += ",";
        }
      }
    }
    catch(SQLException e)
    {
      // On an SQL failure the list gathered so far is returned.
      Log.debugLog(className, "getEventMaskList", "", "", "Method starts");
    }finally {
      this.closeDBResources();
    }
    return eventMaskList;
  }

  /*
  call to get struggling users mask
   */
  public Long getStrugglingUsersMask()
  {
    // Uses its own try-with-resources connection and statement rather than the shared fields, so
    // getSessionFlag can call it without disturbing another method's state.
    long umask = 0;
    try (Connection connection = DBConnectionManager.getConnection();
        PreparedStatement pstmt = connection.prepareStatement(getMaskQuery());
    ) {
      ResultSet rs = pstmt.executeQuery();
      // Every row's first column is ORed into one mask, e.g. rows 2 and 8 give 10; no rows or any
      // exception leaves the bits gathered so far, possibly 0.
      while (rs.next()) {
        if (umask == 0)
          umask = rs.getLong(1);
        else
          umask = umask | rs.getLong(1);
      }
      // The connection is closed here and again by try-with-resources, and the second close has no
      // effect.
      connection.close();
    } catch(Exception ex)
    {
      Log.stackTraceLog(className, "getStrugglingUsersMask", "", "", "Exception in getting struggling user mask - ", ex);
    }

    Log.debugLog(className, "getStrugglingUsersMask", "", "", "Method ends , Value of umask = " + umask);

    return umask;
  }
	
  /**
   * Returns true when sflag shares at least one bit with the struggling mask, e.g. mask 10 with
   * sflag 2 gives 10 & 2 = 2, so true, while sflag 4 gives false.
   */
  public boolean getSessionFlag(long sflag)
  {
    Log.debugLog(className, "getSessionFlag", "", "", "Method starts");
    boolean umask = false;

    try {
      long maskVal = 0;
      // Zero in nvReportQueryObj means not yet fetched, so the mask is loaded from the database
      // once and cached there; a mask that is really 0 is fetched again on every call.
      if (this.nvReportQueryObj.getStrugglingMask() == 0) {
        maskVal = getStrugglingUsersMask();
        this.nvReportQueryObj.setStrugglingMask(maskVal);
      } else
        maskVal = this.nvReportQueryObj.getStrugglingMask();

        if ((maskVal & sflag) != 0)
          umask = true;
    } catch (Exception e)
    {
      Log.stackTraceLog(className, "getSessionFlag", "", "", "Exception : ", e);
    }

    Log.debugLog(className, "getSessionFlag", "", "", "Method ends " + " struggling flag - " + umask);
    return umask;
  }

	/**
	 * Reads the "bpid" column of the first row for the given SPA name and event list, returning 0
	 * when there is no row or an SQL error occurs.
	 */
	public Long getBPMaskSPA(String spaName, String eventPageNameList)
	{
		Long bpMask = 0L;
		Log.debugLog(className, "getBPMask", "", "", "Method starts");
		try
		{
			this.con = DBConnectionManager.getConnection();
			this.pstmt = this.con.prepareStatement(getBPMaskQuerySPA(spaName, eventPageNameList));
			this.rs = this.pstmt.executeQuery();
			if (this.rs.next()) {
			  bpMask = this.rs.getLong("bpid");
			}
		}
		catch(SQLException e)
		{
			Log.debugLog(className, "getBPMask", "", "", "Method starts");
		}finally
		{
			this.closeDBResources();
		}
		return bpMask;
	}

  public String getEventnameFromMask(Long mask){
    Log.debugLog(className, "getEventnameFromMask", "", "", "Method starts");
    // Cached event entries are colon-separated with the mask at index 0 and the name at index 1.
    ArrayList<String> dataList = NVDataContainer.getEventNameList();
    String eventPageName = "";
    for(String event : dataList){
      String[] pageData = event.split(":");
      // The first entry whose mask equals the argument wins; no match gives an empty string, and a
      // null mask throws NullPointerException when unboxed.
      if(mask == Long.parseLong(pageData[0])){
        eventPageName = pageData[1];
        break;
      }
    }
    return eventPageName;
  }

  public ArrayList<String> getAllEventandMasks(){
    Log.debugLog(className, "getAllEventandMasks", "", "", "Method starts");
    ArrayList<String> eventNameAndMaskList = new ArrayList<>();
    ArrayList<String> dataList = NVDataContainer.getEventNameList();
    for(String event : dataList){
      String[] pageData = event.split(":");
      // Swaps the first two fields, e.g. an entry "4:Click:..." becomes "Click:4".
      eventNameAndMaskList.add(pageData[1]+":"+pageData[0]);
    }
    return eventNameAndMaskList;
  }

  public String getPageEventsWithIcon(long pageMask){
    Log.debugLog(className, "getPageEventsWithIcon", "", "", "Method starts");
    String eventList = "";
    int count = 0;
    String pageName = "";
    String iconPath = "";
    ArrayList<String> dataList = NVDataContainer.getEventNameList();
    for(String event : dataList){
      String[] pageData = event.split(":");
      long mask = Long.valueOf(pageData[0]);
      // An event is included when any of its mask bits is set in pageMask, e.g. pageMask 5 selects
      // events with masks 1 and 4 but not 2.
      if((mask&pageMask) != 0) {
        pageName =  pageData[1];
        // Field 3 of the cached entry is taken as the icon path and paired with the name as
        // "name:icon", with pairs joined by commas.
        iconPath = pageData[3];
        if(eventList.equals(""))
          eventList += pageName+":"+iconPath;
        else
          eventList += ","+pageName+":"+iconPath;
      }
    }
    // Callers get a fixed text instead of an empty string when nothing matches.
    if(eventList.equals(""))
      eventList = "No events found";
    return eventList;
  }

	public ArrayList<String> getAllEventNameData() {
		Log.debugLog(className, "getAllEventNameData", "", "", "Method starts");
		ArrayList<String> dataList = new ArrayList<String>();
		String str = "";
		try
		{
			this.con = DBConnectionManager.getConnection();
			this.pstmt = this.con.prepareStatement(createEventsQuery());
			this.rs = this.pstmt.executeQuery();
			while (this.rs.next()) {
				str = "";
				// Builds eight pipe-separated fields: column 1 as an int, columns 2, 5 and 6 as
				// text with null shown as "NA", column 3 as a long, columns 4 and 7 as ints with 0
				// shown as "NA", and column 8 as an int with no trailing pipe, e.g.
				// "3|Click|4|NA|NA|icon|2|1".
				for(int i = 1; i<= 8; i++)
				{
					if(i == 1)
					{
						str += String.valueOf(this.rs.getInt(i)) + "|";
					}
					else if((i == 2) || (i == 5) || (i == 6))
					{
						if(this.rs.getString(i) == null)
						{
							str += "NA|";
						}
						else
						{
							str += this.rs.getString(i) + "|";
						}
					}
					else if((i == 8))
					{
						str += String.valueOf(this.rs.getInt(i));
					}
					else if(i == 3)
					{
						str += String.valueOf(this.rs.getLong(i)) + "|";
					}
					else
					{
						if(this.rs.getInt(i) == 0)
						{
							str += "NA|";
						}
						else
						{
							str += String.valueOf(this.rs.getInt(i)) + "|";
						}
					}

				}
				dataList.add(str);

			}
		}catch(SQLException e)
		{
			// On an SQL failure the rows built before it are still returned.
			Log.stackTraceLog(className, "getEventNameData", "", "", "Exception : ", e);
		}finally
		{
			this.closeDBResources();
		}
		return dataList;
	}
		
	public String getBrowserIconPath(String browser)
	{
	    String icon_path = "";
	    Log.debugLog(className, "getBrowserIconPath", "", "", "Method starts and browser - "+ browser);
		ArrayList<String> dataList = NVDataContainer.getBrowserIconList();
		for(String browserName : dataList)
		{
			String[] browserData = browserName.split(":");
			// Entries without a colon are skipped; the first entry whose name exactly equals
			// browser gives its path, otherwise the result is empty.
			if(1< browserData.length)
			{
				if(browser.equals(browserData[0]))
				{
					icon_path = browserData[1];
					break;
				}
			}
		}
		return icon_path;
	}
	
	 
	public String getLocationIconPath(String location){
		String imgname = "";
	    Log.debugLog(className, "getLocationIconPath", "", "", "Method starts and location - "+ location);
		ArrayList<String> dataList = NVDataContainer.getLocationList();
	    for(String loc : dataList){
	    	String[] locArray = loc.split(":");
	    	if(1 < locArray.length)
	    	{
	    	  // When the second field holds a comma list, only its second part is compared, e.g.
	    	  // "A,B" is matched against "B"; this changes only the local split array.
	    	  if(locArray[1].contains(",")){
	    			String[] locs = locArray[1].split(",");
	    			locArray[1] = locs[1];
	    		}
	    	  if(location.equals(locArray[1])){
	    			// Field 4 of the matching entry is returned as the image name, and an empty
	    			// string if nothing matches.
	    			imgname = locArray[4];
	    			break;
	    	  }
	    	}		
	    }
	    
	    return imgname;
	}

	
	public ArrayList<String> getEventsInfo(String eventIds)
	{
		Log.debugLog(className, "getEventsInfo", "", "", "Method starts");
		ArrayList<String> dataList = new ArrayList<String>();
		String[] eventIdArray = null;
		// Duplicate ids are dropped while keeping first-seen order, e.g. "3,5,3" becomes 3 and 5.
		if(eventIds.contains(",")){
			String[] temp = eventIds.split(",");
			ArrayList<String> tempList = new ArrayList<String>();
			for(int i=0;i<temp.length;i++)
			{
			  boolean isExist = false;
			  for(int k=0;k<tempList.size();k++)
			  {
				  if((temp[i].equals(tempList.get(k))))
				  {
					  isExist = true;
				  }
			  }
			  if(!isExist)
			  {
				  tempList.add(temp[i]);
			  }
			}
			eventIdArray = tempList.toArray(new String[tempList.size()]);
		}
		else
		{
			eventIdArray = new String [1];
			eventIdArray[0] = eventIds;
		}

		try {
		    ArrayList<String> eventNameList = NVDataContainer.getEventNameList();
			// Each id takes the first cached event whose field 0 equals it and adds fields 1 to 3
			// joined with "#"; ids with no match add nothing, so the result can be shorter than
			// the input.
			for (int i = 0; i < eventIdArray.length; i++) {
				for(String event : eventNameList){
					String[] eventData = event.split(":");
					if(eventData[0].equals(eventIdArray[i])){
						dataList.add(eventData[1]+"#"+eventData[2]+"#"+eventData[3]);
						break;
					}
				}
			}
		}catch(Exception e)
		{
			// Any exception ends the scan and the entries gathered so far are returned.
			Log.debugLog(className, "getEventsInfo", "", "", "Exception : "+e);
		}
		
		return dataList;
	}

  public String getStrugglingUsersId() {
    String eventID = "";
    try {
      ArrayList<String> dataList = NVDataContainer.getEventNameList();
      for (String event : dataList) {
        String[] eventData = event.split(":");
        // Collects field 0 of every cached event whose field 5 parses to 1, joined by commas, e.g.
        // "2,7".
        if (eventID.equals("") && Integer.parseInt(eventData[5]) == 1) {
          eventID += eventData[0];
          continue;
        }

        if (Integer.parseInt(eventData[5]) == 1)
          eventID += "," + eventData[0];
      }
    } catch (Exception e)
    {
      // A field that fails to parse stops the scan, leaving the ids collected before it.
      Log.stackTraceLog(className, "getStrugglingUsersId", "", "", "Exception in getting struggling eventId - ", e);
    }

    Log.debugLog(className, "getStrugglingUsersId", "", "", "Method ends , Value of eventId = " + eventID);

    return eventID;
  }
	private String getClientId() {

    // Reads the configured client id, trimmed, and caches it in clientID for later calls.
    if ("".equals(clientID)) {
      this.clientID= Config.getClientId().trim();
    }
    return clientID;
  }

  public String executeShellCmd(String command) {

    Log.debugLog(className, "executeShell", "", "",
        "Method started");
    String line = "";
    String output = "";
    BufferedReader brIn = null;
    try {
      // Runtime.exec with a single string splits the command on whitespace; only standard output
      // is read and the process exit is not awaited.
      Process p = Runtime.getRuntime().exec(command);
      brIn = new BufferedReader(new InputStreamReader(p.getInputStream()));
      while ((line = brIn.readLine()) != null) {

        // Lines are joined with no separator, so output "a" then "b" gives "ab".
        output += line.toString();

      }
    } catch (Exception ex) {
      Log.debugLogAlways(className, "", "", "", "Exception while executing shell." + ex);
      // Any failure returns a fixed message instead of output, so callers cannot tell it from real
      // output by type.
      return "Exception while applying changes.";
    }


    Log.debugLog(className, "executeShell", "", "",
        "Shell Executed : "+output);


    return output;
  }
  public Object[] getHeatMapDataSetRemote(String remUrl,String remoteDBWithClientId, String pageName,
									  String filter, int type, long startTime, long endTime, int clientType) throws SQLException, ClassNotFoundException {
		Log.debugLog(className, "getHeatMapdataSet", "", "", "Method starts");
		Connection locCon = null;
		ArrayList<String> dataList = new ArrayList<>();

		try {
			this.nvquerytable = new NVQueryTable();
			int pageId = this.nvReportQueryObj.getPageId(pageName);

			// Loads the PostgreSQL driver by name and connects straight to remUrl instead of using
			// the pool; a ClassNotFoundException reaches the caller after the finally block.
			Class.forName("org.postgresql.Driver");
			locCon = DriverManager.getConnection(remUrl);
			String[] nvtables = new String[2];
			nvtables[0] = "rumuseractiontable";
			nvtables[1] = "rumsessiontable";
			Log.debugLog(className, "getHeatMapdataSet", "", "", "check for connection");
			// getClientId is called here, which also fills clientID for the retry below.
			this.pstmt = locCon.prepareStatement(NVQueryTable.getStnQuery(createHeatMapQuery(pageId, filter, type, startTime, endTime, getClientId(), clientType), startTime / 1000, endTime / 1000, nvtables));
			this.rs = this.pstmt.executeQuery();
			while (this.rs.next()) {
				// Rows carry three integer columns, quoted and comma-joined, e.g. "\"10,20,3\"".
				dataList.add("\"" + this.rs.getInt(1) + "," + this.rs.getInt(2) + "," + this.rs.getInt(3) + "\"");
			}
		} catch (SQLException e) {
			Log.stackTraceLog(className, "getHeatMapdataSet", "", "", "Exception : ", e);
			try {
				// The retry runs the unwrapped query only when this.rs is still null, reconnecting
				// if the first connection was never made.
				if (rs == null) {
					if (locCon == null) {
						locCon = DriverManager.getConnection(remUrl);
					}
					this.pstmt = locCon.prepareStatement(createHeatMapQuery(this.nvReportQueryObj.getPageId(pageName), filter, type, startTime, endTime, this.clientID, clientType));
					this.rs = this.pstmt.executeQuery();
					while (this.rs.next()) {
						dataList.add("\"" + this.rs.getInt(1) + "," + this.rs.getInt(2) + "," + this.rs.getInt(3) + "\"");
					}
				}
			} catch (Exception ex) {
				Log.stackTraceLog(className, "getHeatMapdataSet", "", "", "Exception : ", ex);
			}
			return dataList.toArray();
		} finally {
			// Closes only the statement and the local connection, each in its own try so one
			// failure does not skip the other.
			try {
				if (this.pstmt != null)
					this.pstmt.close();
			} catch (SQLException e) {
				Log.stackTraceLog(className, "getHeatMapDataSetRemote", "", "", "Exception", e);
			}
			try {
				if (locCon != null)
					locCon.close();
			} catch (SQLException e) {
				Log.stackTraceLog(className, "getHeatMapDataSetRemote", "", "", "Exception", e);
			}
		}

		return dataList.toArray();
  }

  public Object[] getSessionHeatMapDataSet(String pageName, String filter, int type, long startTime, long endTime, int clientType) {
    Log.debugLog(className, "getSessionHeatMapDataSet", "", "", "Method starts");
    List<String> dataList = new ArrayList<String>();
    try {
      int pageId = this.nvReportQueryObj.getPageId(pageName);
      this.nvquerytable = new NVQueryTable();
      String[] nvtables = {"rumuseractiontable", "rumsessiontable"};
      this.con = DBConnectionManager.getConnection();
      // The query text is kept so the duration log records exactly what was prepared for the two
      // session tables.
      String queryTrace = NVQueryTable.getStnQuery(createHeatMapQuery(pageId, filter, type, startTime, endTime, clientType), startTime / 1000, endTime / 1000, nvtables);
      this.pstmt = this.con.prepareStatement(queryTrace);
      long tTime = System.currentTimeMillis();
      rs = this.pstmt.executeQuery();
      tTime = System.currentTimeMillis() - tTime;
      long diff = (endTime - startTime) / 1000;
      Log.queryDurationLog(className, "getSessionHeatMapDataSet", diff, tTime, queryTrace);
      // Twelve columns are joined by commas without surrounding quotes; a null text column appears
      // as "null" through string concatenation.
      while (rs.next()) {
        dataList.add(rs.getString(1) + "," + rs.getInt(2) + "," + rs.getString(3) + "," 
            + rs.getString(4) + "," + rs.getString(5) + "," 
            + rs.getInt(6) + "," + rs.getInt(7) + "," + rs.getInt(8) + "," + rs.getInt(9) + "," + 
            rs.getInt(10) + "," + rs.getString(11) + "," + rs.getString(12));
      }
    } catch (SQLTimeoutException | PSQLException e) {
      List<String> errorList = new ArrayList<String>();
      if (e.getMessage().contains("timeout"))
        errorList.add("Error: DB Query Timeout. Try for smaller duration.");
      else
        errorList.add("Error: DB Query Failed.");
      return errorList.toArray();
    } catch (SQLException e) {
      List<String> errorList = new ArrayList<String>();
      errorList.add("Error: DB Query Failed.");
      return errorList.toArray();
    } catch (Exception e) {
      // A non-SQL failure retries the unwrapped query on the same connection when this.rs is still
      // null and returns whatever rows it produced.
      Log.stackTraceLog(className, "getSessionHeatMapDataSet", "", "", "Exception : ", e);
      try {
        if (rs == null) {
          String queryTrace = createHeatMapQuery(this.nvReportQueryObj.getPageId(pageName), filter, type, startTime, endTime, clientType);
          this.pstmt = this.con.prepareStatement(queryTrace);
          rs = this.pstmt.executeQuery();
          while (rs.next()) {
            dataList.add(rs.getString(1) + "," + rs.getInt(2) + "," + rs.getString(3) + "," + 
                rs.getString(4) + "," + rs.getString(5) + "," + rs.getInt(6) + "," + 
                rs.getInt(7) + "," + rs.getInt(8) + "," + rs.getInt(9) + "," + rs.getInt(10) + "," + 
                rs.getString(11) + "," + rs.getString(12));
          }
        }
      } catch (Exception ex) {
        Log.stackTraceLog(className, "getSessionHeatMapDataSet", "", "", "Exception : ", ex);
      }
      return dataList.toArray();
    } finally {
      this.closeDBResources();
    }

    return dataList.toArray();
  }

  public Object[] getLastPageHeatMapDataSet(String pageName, String filter, int type, long startTime, long endTime, int clientType) throws SQLException, ClassNotFoundException {
    Log.debugLog(className, "getLastPageHeatMapDataSet", "", "", "Method starts");
    List<String> dataList = new ArrayList<String>();
    try {
      int pageId = this.nvReportQueryObj.getPageId(pageName);
      this.con = DBConnectionManager.getConnection();
      this.nvquerytable = new NVQueryTable();
      String[] nvtables = new String[] {"rumuseractiontable","rumsessiontable"};
      // Uses createExitMapQuery, so rows describe the last page of sessions, in the same
      // twelve-field shape as getSessionHeatMapDataSet.
      String query = createExitMapQuery(pageId, filter, type, startTime, endTime, clientType);
      this.pstmt = this.con.prepareStatement(NVQueryTable.getStnQuery(query, startTime / 1000, endTime / 1000, nvtables));
      long tTime = System.currentTimeMillis();
      rs = this.pstmt.executeQuery();
      tTime = System.currentTimeMillis() - tTime;
      long diff = (endTime - startTime) / 1000;
      Log.queryDurationLog(className, "getLastPageHeatMapDataSet", diff, tTime, query);
      
      while (rs.next()) {
        dataList.add(rs.getString(1) + "," + rs.getInt(2) + "," + rs.getString(3) + "," + 
            rs.getString(4) + "," + rs.getString(5) + "," 
            + rs.getInt(6) + "," + rs.getInt(7) + "," + rs.getInt(8) + "," + rs.getInt(9) + "," + 
            rs.getInt(10) + "," + rs.getString(11) + "," + rs.getString(12));
      }
    } catch (SQLTimeoutException | PSQLException e) {
      List<String> errorList = new ArrayList<String>();
      if (e.getMessage().contains("timeout"))
        errorList.add("Error: DB Query Timeout. Try for smaller duration.");
      else
        errorList.add("Error: DB Query Failed.");
      return errorList.toArray();
    } catch (SQLException e) {
      List<String> errorList = new ArrayList<String>();
      errorList.add("Error: DB Query Failed.");
      return errorList.toArray();
    } catch (Exception e) {
      Log.stackTraceLog(className, "getSessionHeatMapDataSet", "", "", "Exception : ", e);
      try {
        // The unwrapped exit map query is retried only while this.rs is still null.
        if (rs == null) {
          String query = createExitMapQuery(this.nvReportQueryObj.getPageId(pageName), filter, type, startTime, endTime, clientType);
          this.pstmt = this.con.prepareStatement(query);
          rs = this.pstmt.executeQuery();
          while (rs.next()) {
            dataList.add(rs.getString(1) + "," + rs.getInt(2) + "," + rs.getString(3) + "," + 
                rs.getString(4) + "," + rs.getString(5) + "," + rs.getInt(6)
                + "," + rs.getInt(7) + "," + rs.getInt(8) + "," + rs.getInt(9) + "," + rs.getInt(10) + "," + 
                rs.getString(11) + "," + rs.getString(12));
          }
        }
      } catch (Exception ex) {
        Log.stackTraceLog(className, "getSessionHeatMapDataSet", "", "", "Exception : ", ex);
      }
      return dataList.toArray();
    } finally {
      this.closeDBResources();
    }
    return dataList.toArray();
  }

  public String getPNamesFromPIds(String pageIds) {
    String pageNames = "";
    int pageId = 0;
    // Splits on commas and resolves each id through nvReportQueryObj, joining the names with ", ".
    String[] PIdsArr = pageIds.split("\\,");
    if (this.nvReportQueryObj == null)
      this.nvReportQueryObj = new NVReportQuery();
    for (int i = 0; i < PIdsArr.length; i++) {
      String pId = PIdsArr[i];
      // The literal checked is a backslash followed by a quote; a leading pair is removed with
      // substring(2) before parsing, e.g. \'3 becomes 3.
      if (pId.startsWith("\\'")) {
        String strNew = pId.substring(2);
        pageId = Integer.parseInt(strNew);
        if (!pageNames.equals(""))
          pageNames = pageNames + ", " + this.nvReportQueryObj.getPageName(pageId);
        else
          pageNames = this.nvReportQueryObj.getPageName(pageId);
      } else if (pId.endsWith("\\'")) {
        // A trailing backslash-quote pair is cut off; this branch always prefixes ", ", since such
        // an id is expected after others.
        String strNew = pId.substring(0, pId.length() - 2);
        pageId = Integer.parseInt(strNew);
        pageNames = pageNames + ", " + this.nvReportQueryObj.getPageName(pageId);
      } else {
        // A part that is not a whole number throws NumberFormatException, which this method does
        // not catch.
        pageId = Integer.parseInt(pId);
        if (!pageNames.equals(""))
          pageNames = pageNames + ", " + this.nvReportQueryObj.getPageName(pageId);
        else
          pageNames = this.nvReportQueryObj.getPageName(pageId);
      }
    }
    return pageNames;
  }

  public String getFormName() {
    String formName = "";
    String pageNames = "";
    String returnVal = "";
    Log.debugLog(className, "getFormName", "", "", "Method starts");
    try {
      this.con = DBConnectionManager.getConnection();
      this.pstmt = this.con.prepareStatement(getFormNameQuery());
      this.rs = this.pstmt.executeQuery();
      while (this.rs.next()) {
        String subId = this.rs.getString(1);
        formName = this.rs.getString(2);
        // Blank or null subid values skip the page-name lookup for that row.
        if (subId != null && !subId.trim().equals("")) {
          pageNames = getPNamesFromPIds(subId);
        }
        // Builds JSON object text per row, e.g. [{"name":"Login","pagename":"P3"}]; no rows give
        // "[]" and an SQL failure gives null.
        if (!returnVal.equals(""))
          returnVal = returnVal + ",{\"name\":\"" + formName + "\",\"pagename\":\"" + pageNames + "\"}";
        else
          returnVal = "{\"name\":\"" + formName + "\",\"pagename\":\"" + pageNames + "\"}";
      }
    } catch (SQLException e) {
      Log.stackTraceLog(className, "getFormName", "", "", "Exception: ", e);
      return null;
    } finally {
      closeDBResources();
    }
    return "[" + returnVal + "]";
  }

  public String getFormNameQuery() {
    // The table name is suffixed with the client id from getClientId, and rows are limited to
    // entity_type 301; the query is always logged.
    String qry = "SELECT subid,name from nvdynamicmetadatatable_" + getClientId() + " where entity_type = 301 ";
    Log.debugLogAlways(className, "getFormNameQuery", "", "", "Query - " + qry);

    return qry;
  }

  public String getExitPageIdFromPageName(String pageName){
    String pageIds = "";
    Log.debugLog(className, "getExitPageIdFromPageName", "", "", "Method starts");
    String[] pageNameArray = null;
    if(pageName.indexOf(",")!=-1)
      pageNameArray = pageName.split(",");
    else {
      pageNameArray = new String[1];
      pageNameArray[0] = pageName;
    }
    ArrayList<String> pageNameList = new ArrayList<>();
    // Cached page entries are colon-separated with the id at index 0 and the name at index 1.
    ArrayList<String> dataList = NVDataContainer.getPageList();
    for(int i = 0; i< pageNameArray.length;i++) {
      for (String page : dataList) {
        String[] pageData = page.split(":");
        // The first page whose name equals the requested one gives its id; names with no match add
        // nothing.
        if (pageNameArray[i].equals(pageData[1])) {
          pageIds = pageIds+""+pageData[0];
          // The comma follows by loop index, so for names a and b both found the result is
          // "id_a,id_b".
          if(i!=pageNameArray.length - 1)
            pageIds += ",";
          break;
        }
      }
    }
    return pageIds;
  }

  public ArrayList<String> getBusinessProcessData()
  {
    Log.debugLog(className, "getBusinessProcessData", "", "", "Method starts");
        // Returns the business process list held by NVDataContainer without any database query.
        return NVDataContainer.getBPDataList();
  }
  public ArrayList<String> getCustomData()
  {
    Log.debugLog(className, "getCustomData", "", "", "Method starts");
    return NVDataContainer.getCustomDataList();
  }
}
