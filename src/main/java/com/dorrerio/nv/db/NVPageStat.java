/*
 * Loads the page rows recorded for one session id from rumpagetable, turns each row into an
 * NVPageTableDTO with its page name looked up in NVDataContainer's page list, and pairs that list
 * with a total row count. getPagesDetail drives the flow: it checks the breadcrumb cache, builds
 * and runs the data query, hands the result set to convertRSToCollection, runs the count query,
 * closes resources in finally, and stores the result back in the breadcrumb. The connection,
 * statements and result sets live in instance fields that every call reassigns, so overlapping
 * calls on one object would share them. A second mapper turns session-table rows into
 * NVSessionsDTO objects using the same id-to-name lookups.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.dto.NVBreadCrumbs;
import com.dorrerio.nv.dto.NVPageTableDTO;
import com.dorrerio.nv.dto.NVSessionsDTO;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

public class NVPageStat extends NVQueryStrings
{
	Connection con;
	/**
	 * Used to wrap each data and count query with the start time, end time and table list before
	 * it is prepared and logged.
	 */
	NVQueryTable nvquerytable = new NVQueryTable();
	PreparedStatement pstmt;
	private PreparedStatement pstmtCount;
	ResultSet rs;	
	NVPageTableDTO nvPagesDetailDTO;
	NVSessionsDTO nvSessionsDTO;
	/**
	 * Created on first use inside convertRSToCollection and then reused for the channel name
	 * lookup of every later row.
	 */
	NVReportQuery nvReportQueryObj;
	NVSessionStat nvSessionStat;
	private ResultSet rsCount;
	
	//This method executes the db query which return data of page table for given sid. It also invoke methods of convert record set to collection.
		public Object[] getPagesDetail(BigDecimal sid,int pageLimit,int pageOffset,NVBreadCrumbs crumb,long startTime,long endTime) 
		{
			Log.debugLog(className, "getPagesDetail", "", "", "Method starts");
			
			ArrayList<NVPageTableDTO> pagesDetailList = new ArrayList<NVPageTableDTO>();
			Object[] obj = new Object[2];
			
			// The cache check compares only the trimmed breadcrumb limit and offset with the
			// requested ones, not sid or the time window. For example, a crumb limit of " 50 " and
			// pageLimit 50 both become "50", so the stored array is returned without touching the
			// database.
			if(crumb != null && crumb.getNvResult() != null && crumb.getLimit().trim().equals(pageLimit+"") && crumb.getOffset().trim().equals(pageOffset+"")) // cache logic based on bread crums 
			{
				return crumb.getNvResult();
			}
			
            try 
            {
			    //Create the connection
                con = DBConnectionManager.getConnection();
                String condQuery = "";
                // The same three-table list goes to getStnQuery for the data query, the count
                // query and both log calls.
                String tableName = "rumsessiontable,rumpagetable,nveventsrecordtable";
                String[] tableList = tableName.split(",");
			
			    //Create the query
                String query = "";
                		
                // Only a limit of exactly 100 passes the " LIMIT ? OFFSET ?" clause to
                // createQuery; any other limit passes the empty condQuery in its place.
                if(pageLimit != 100)
		        {
		        	query = createQuery("select * from rumpagetable", " where sid=? ", " order by navigationstarttime asc", condQuery, startTime, endTime, sid, pageLimit, pageOffset);
		        	pstmt = con.prepareStatement(nvquerytable.getStnQuery(query,startTime, endTime,tableList));
		        }
		        else
		        {
		        	query = createQuery("select * from rumpagetable", " where sid=? ", " order by navigationstarttime asc", " LIMIT ? OFFSET ?", startTime, endTime, sid, pageLimit, pageOffset);
		        	pstmt = con.prepareStatement(nvquerytable.getStnQuery(query,startTime, endTime,tableList));
		        }
			
				long st = System.currentTimeMillis();
			    rs = pstmt.executeQuery();
			    
			    //Fall back to the plain query if the time-frame query gave no result set
			    if(rs == null)
			    {
			    	// The fallback keeps the same limit rule but prepares the query text as built,
			    	// without the getStnQuery wrapping.
			    	if(pageLimit != 100)
			        {
			        	query = createQuery("select * from rumpagetable", " where sid=? ", " order by navigationstarttime asc", condQuery, startTime, endTime, sid, pageLimit, pageOffset);
			        	pstmt = con.prepareStatement(query);
			        	
			        }
			        else
			        {
			        	query = createQuery("select * from rumpagetable", " where sid=? ", " order by navigationstarttime asc", " LIMIT ? OFFSET ?", startTime, endTime, sid, pageLimit, pageOffset);
			        	pstmt = con.prepareStatement(query);
			        }
			    	
			    	rs = pstmt.executeQuery();
			    }
			    
				long et = System.currentTimeMillis()-st;
			    // Integer division gives whole seconds, so a window of 90,500 ms is logged as a
			    // span of 90.
			    long spanSeconds = (endTime - startTime) / 1000;
			    Log.queryDurationLog(className, "getPagesDetail", spanSeconds, et, nvquerytable.getStnQuery(query,startTime, endTime,tableList));
			    Log.debugLog(className, "getPagesDetail", "", "", "Execute duration of data Query in millis: "+(et));
			    
		
			    // Rows are mapped before the count query runs, and the rs field is then left for
			    // closeDBResources to close.
			    pagesDetailList = convertRSToCollection(rs);
			
			
			
				//For getting count
				String countQuery = createCountQuery("select count(*) from rumpagetable", " where sid=? ", startTime, endTime, sid);
			    
			    pstmtCount = con.prepareStatement(nvquerytable.getStnQuery(countQuery,startTime, endTime,tableList));
			    
			    st = System.currentTimeMillis();
			    rsCount = pstmtCount.executeQuery();
			    
			    //Fall back to the plain count query if the time-frame query gave no result set
			    if(rsCount == null)
			    {
				    pstmtCount = con.prepareStatement(countQuery);
				    rsCount = pstmtCount.executeQuery();
			    }
			    
			    et = System.currentTimeMillis()-st;
			    Log.queryDurationLog(className, "getPagesDetail", spanSeconds, et, nvquerytable.getStnQuery(countQuery,startTime, endTime,tableList));
			    Log.debugLog(className, "getPagesDetail", "", "", "Execute duration of count Query in millis: "+(et));
				
				// count(*) yields exactly one row, so the cursor is advanced once without checking
				// the return value.
				rsCount.next();
	     		// Result layout is fixed: slot 0 is the Long total count, slot 1 is the ArrayList
	     		// of page DTOs for the requested page.
	     		obj[0] = rsCount.getLong(1);
	     		obj[1] = pagesDetailList;
             
			
			}
			
        catch (SQLException e) 
         {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			Log.stackTraceLog(className, "getPagesDetail", "", "", "Exception : ", e);
         }
        finally
        {
        	closeDBResources();
        }
		
		// This runs even after a SQLException, so the breadcrumb can store an array whose two
		// slots are still null, and later calls with the same limit and offset get that array
		// back.
		if(crumb != null) // add result in bread crums
		{
			crumb.setNvResult(obj);
		}
		
	    return obj;
		}
		
		/**
		 * Closes the data statement, its result set and the connection in that order; a
		 * SQLException from one close skips the ones after it and is only logged.
		 */
		private void closeDBResources() 
		{
			Log.debugLog(className, "closeDBResources", "", "", "Method starts");
			
			try 
			{
				if (pstmt != null) pstmt.close();
				if (rs != null) rs.close();
				if (con != null) con.close();
				
			} catch (SQLException e) 
			{
				Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			}
		        
		}

		//This method is used for converting rs to Collection of ArrayList data
		private ArrayList<NVPageTableDTO> convertRSToCollection(ResultSet rs) throws SQLException
		{
			Log.debugLog(className, "convertRSToCollection", "", "", "Method starts");
			
			ArrayList<NVPageTableDTO> pageDTOList = new ArrayList<NVPageTableDTO>();
			
			NVUtils utilObj = new NVUtils();
			
			  // Each row gets a fresh DTO held in the nvPagesDetailDTO field, which is added to
			  // the list at the end of the loop body.
			  while (rs.next()) 
			  { 
				  nvPagesDetailDTO = new NVPageTableDTO(); 
				  this.nvPagesDetailDTO.setPageId(rs.getInt("pageid"));
				  boolean pageIdFound = false;
				  // Page list entries have the form "id:name"; for example "12:Home" maps page id
				  // 12 to "Home". Entries without a colon are skipped, the first matching id wins,
				  // and a non-numeric id part throws NumberFormatException out of this method.
				  ArrayList<String> arList = NVDataContainer.getPageList();
				   
				  for(String s : arList)    
				  {
					  String sArr[] = s.split(":");
					  if(1 < sArr.length && rs.getInt("pageid") == Integer.parseInt(sArr[0]))
					  {
						  this.nvPagesDetailDTO.setPageName(sArr[1]);
						  pageIdFound = true;
						  break;
					  }
				   }
				   
				  //Page id not present in the page list
				  if(!pageIdFound)
				  {
					  pageIdFound = false;
					  this.nvPagesDetailDTO.setPageName("Others");
				  }
				  else
				  {
					  pageIdFound = false;
				  }
				  
				  this.nvPagesDetailDTO.setStatus(rs.getInt("status"));
				  this.nvPagesDetailDTO.setPageInstance(rs.getInt("pageinstance"));		   
				  this.nvPagesDetailDTO.setNavigationStartTime(rs.getLong("navigationstarttime"));
				  // The same navigation start epoch is kept raw and also formatted as time then
				  // date, for example "14:05:09 03/07/24".
				  nvPagesDetailDTO.setFormatedSessionStartTime(utilObj.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy",rs.getLong("navigationstarttime")));
				  this.nvPagesDetailDTO.setRedirectionCount(rs.getInt("redirectioncount"));
				  this.nvPagesDetailDTO.setRedirectionDuration(rs.getLong("redirectionduration"));
				  this.nvPagesDetailDTO.setCacheLookupTime(rs.getLong("cachelookuptime"));
				  this.nvPagesDetailDTO.setFetchTime(rs.getLong("fetchtime"));
				  this.nvPagesDetailDTO.setDnsTime(rs.getLong("dnstime"));
				  this.nvPagesDetailDTO.setConTime(rs.getLong("connectiontime"));
				  this.nvPagesDetailDTO.setSecureConTime(rs.getLong("secureconnectiontime"));
				  this.nvPagesDetailDTO.setFirstByteTime(rs.getLong("firstbytetime"));
				 this.nvPagesDetailDTO.setBytesIn(rs.getString("bytesin"));
				 
				 this.nvPagesDetailDTO.setBandWidth(rs.getString("bandwidth"));
				 // Millisecond columns are divided by 1000.00 to give seconds as a double, so a
				 // firstbytetime of 1534 becomes 1.534.
				 this.nvPagesDetailDTO.setFirstByteTimeInSec((rs.getLong("firstbytetime"))/1000.00);
				 this.nvPagesDetailDTO.setDomTimeInSec((rs.getLong("timetodomcomplete"))/1000.00);
				 this.nvPagesDetailDTO.setLoadTimeInSec((rs.getLong("timetoload"))/1000.00);
				 this.nvPagesDetailDTO.setRespTime(rs.getLong("responsetime"));
				 this.nvPagesDetailDTO.setUnloadTime(rs.getLong("unloadtime"));
				 this.nvPagesDetailDTO.setDomTime(rs.getLong("domtime"));
				 this.nvPagesDetailDTO.setDOMCompleteTime(rs.getLong("timetodomcomplete"));
				 this.nvPagesDetailDTO.setLoadEvntTime(rs.getLong("loadeventtime"));
				 this.nvPagesDetailDTO.setLoadTime(rs.getLong("timetoload"));
				 this.nvPagesDetailDTO.setNavigationType(rs.getInt("navigationtype"));
				 this.nvPagesDetailDTO.setHostName(rs.getString("hostname"));
				 this.nvPagesDetailDTO.setUrl(rs.getString("url"));
				 this.nvPagesDetailDTO.setReferrer(rs.getString("referrer"));
				 this.nvPagesDetailDTO.setInterestingPageFlag(rs.getLong("interestingpageflag"));
				 this.nvPagesDetailDTO.setFirstContentPaint(rs.getLong("firstcontentpaint"));
				 this.nvPagesDetailDTO.setFirstPaint(rs.getLong("firstpaint"));
				 this.nvPagesDetailDTO.setFirstInputDelay(rs.getLong("firstinputdelay"));
				 this.nvPagesDetailDTO.setTimeToInteractive(rs.getLong("timetointeractive"));
				 this.nvPagesDetailDTO.setPageHasFeedBack(NVActiveSesssionsStat.getFeedbackFlag(rs.getLong("interestingpageflag")));
				 String str = rs.getString("flowpathinstances");
				if(str != null){
					// Braces are stripped so an array literal such as "{3,7}" is stored as "3,7";
					// a null column stays null.
					str = str.replace("{", "").replace("}", "");
				}
				this.nvPagesDetailDTO.setFlowPathInstanceID(str);
				 this.nvPagesDetailDTO.setPageHasAnyEvent(NVActiveSesssionsStat.getEventFlag(rs.getLong("interestingpageflag")));
				 this.nvPagesDetailDTO.setPartitionID(rs.getLong("partitionid"));
				 this.nvPagesDetailDTO.setCookies(rs.getString("cookie"));
				 this.nvPagesDetailDTO.setEventIdList(rs.getString(("eventlist")));
				 this.nvPagesDetailDTO.setContentLoadTime(rs.getLong("contentloadtime"));
				 this.nvPagesDetailDTO.setChannelId(rs.getShort("channel"));
				 this.nvPagesDetailDTO.setNavType(rs.getInt("navtype"));
				 
				 if(nvReportQueryObj == null)
				 { nvReportQueryObj = new NVReportQuery(); }
					 
				 this.nvPagesDetailDTO.setChannelName(nvReportQueryObj.getChannelName(this.nvPagesDetailDTO.getChannelId()));
				// Columns read in this block may be absent or fail; any exception is logged at
				// debug level, the fields after the failing one stay unset, and the row is still
				// added.
				try
				{
					this.nvPagesDetailDTO.setPerceivedRenderTime(rs.getLong("flowpathinstance"));
					this.nvPagesDetailDTO.setDomInteractiveTime(rs.getInt("dominteractivetime"));
					this.nvPagesDetailDTO.setTransactionId(rs.getString("transactionid"));
					int tabid = rs.getInt("tabid");
					// getInt returns 0 for SQL NULL, so wasNull is checked to store -1 instead,
					// keeping a real tab id of 0 distinct from a missing one.
					if (rs.wasNull()) {
						tabid = -1;
					}
					this.nvPagesDetailDTO.setTabid(tabid);
				}
				catch(Exception e)
				{
					Log.debugLog(className, "convertRSToCollection", "", "", "Exception:"+e);
				}
				 
				 pageDTOList.add(this.nvPagesDetailDTO);
			  }
			  
			  return pageDTOList;
		}
		
		 /**
		  * Maps session-table rows to NVSessionsDTO, resolving entry page, exit page, browser,
		  * location, screen resolution and channel ids through NVDataContainer lists of "id:name"
		  * entries.
		  */
		 private ArrayList<NVSessionsDTO> convertSessionRSToCollection(ResultSet rs) throws SQLException
		 {
			 Log.debugLog(className, "convertSessionRSToCollection", "", "", "Method starts");
			 
			 ArrayList<NVSessionsDTO> sessionDTOList = new ArrayList<NVSessionsDTO>();
			 
			 ArrayList<String> locationList;
			 boolean pageIdFound = false;
			boolean screenResoluIdFound = false;
			 boolean browserIdFound =  false;
			 boolean locationIdFound =  false;
			 
			 locationList = NVDataContainer.getLocationList();
			 NVUtils utilObj = new NVUtils();
			 // Rewinds the cursor so every row is read even if it was already advanced; JDBC
			 // throws SQLException here for a forward-only result set.
			 rs.beforeFirst();
			 
			 while (rs.next()) 
			 {
				 nvSessionsDTO = new NVSessionsDTO();
				 nvSessionsDTO.setSid(rs.getBigDecimal("sid"));
				 nvSessionsDTO.setSessionStartTime(rs.getLong("sessionstarttime"));
				 nvSessionsDTO.setSessionEndTime(rs.getLong("sessionendtime"));
				  
				   // The found flags are reset to false after each lookup so the next lookup and
				   // the next row start clean; an unmatched entry or exit page becomes "Others".
				   ArrayList<String> pagesForEntry = NVDataContainer.getPageList();
				   for(String s : pagesForEntry)
				   {    
					   String sArr[] = s.split(":");
					   if(1 < sArr.length && rs.getInt("entrypageid") == Integer.parseInt(sArr[0]))
					   {
						   nvSessionsDTO.setEntryPage(sArr[1]);
						   pageIdFound = true;
						   break;
					   }
				   }
				   
				   //Entry page id not present in the page list
				   if(!pageIdFound)
				   {
					   pageIdFound = false; 
					   nvSessionsDTO.setEntryPage("Others");
				   }
				   else
				   {
					   pageIdFound = false;
				   }
				 
				   ArrayList<String> pagesForExit = NVDataContainer.getPageList();
				   for(String s : pagesForExit)
				   { 
					   String sArr[] = s.split(":");
					   if(1 < sArr.length && rs.getInt("exitpageid") == Integer.parseInt(sArr[0]))
					   {
						   nvSessionsDTO.setLastPage(sArr[1]);
						   pageIdFound = true;
						   break;
					   }
				   }
				   
				   //Exit page id not present in the page list
				   if(!pageIdFound)
				   {
					   pageIdFound = false;
					   nvSessionsDTO.setLastPage("Others");
				   }
				   else
				   {
					   pageIdFound = false;
				   }
				 
					   ArrayList<String> browserList = NVDataContainer.getBrowserList();
					   for(String s : browserList)
					   {   
						   String sArr[] = s.split(":");
						   if(1 < sArr.length && rs.getInt("browserid") == Integer.parseInt(sArr[0]))
						   {
							   nvSessionsDTO.setBrowser(sArr[1]);
							   browserIdFound = true;
							   break;
						   }
					   }
					   
					   if(!browserIdFound)
					   {
						   browserIdFound = false;
						   nvSessionsDTO.setBrowser("Others");
					   }
					   else
					   {
						   browserIdFound = false;
					   }
					   
					   for(String s : locationList)
					   {     
						   String sArr[] = s.split(":");
						   if(1 < sArr.length && rs.getInt("locationid") == Integer.parseInt(sArr[0]))
						   {
							   nvSessionsDTO.setLocation(sArr[1]);
							   locationIdFound = true;
							   break;
						   }
					   }
					      
					   if(!locationIdFound)
					   {
						   locationIdFound = false;
						   nvSessionsDTO.setLocation("Others");
					   }
					   else
					   {
						   locationIdFound = false;
					   }
					   
					   
					   // The screen size list is fetched again on every row, while the location
					   // list is fetched once before the loop.
					   ArrayList<String> screenSizeList = NVDataContainer.getScreenSizeList();	
						for(String s : screenSizeList)
						{
							String sArr[] = s.split(":");
							if(1 < sArr.length && rs.getInt("screenresolution") == Integer .parseInt(sArr[0]))
							{
								nvSessionsDTO.setScreenResolution(sArr[1]);
								screenResoluIdFound = true;
								break;
							}
						}
					 
						//Screen resolution without a mapping is derived from the raw value
					   if(!screenResoluIdFound)
					   {
						   screenResoluIdFound = false;
						   nvSessionsDTO.setScreenResolution(NVUtils.getScreenResolutionOnNonMapping(rs.getInt("screenresolution")));
					   }
					   else
					   {
						   screenResoluIdFound = false;
					   }
				 nvSessionsDTO.setSessionStatus(rs.getLong("sessionstatus"));
				 nvSessionsDTO.setMonitorColorDepth(rs.getLong("monitorcolordepth"));
				 nvSessionsDTO.setMonitorPixelDepth(rs.getLong("monitorpixeldepth"));
				 nvSessionsDTO.setSessionDuration(rs.getLong("duration"));
				 nvSessionsDTO.setInterestingSessionFlag(rs.getLong("interestingsessionflag"));
				 nvSessionsDTO.setLoginID((rs.getString("loginid")));
				 nvSessionsDTO.setPlatform((rs.getString("platform")));
				 nvSessionsDTO.setDevice((rs.getString("DeviceType")));
			     nvSessionsDTO.setUserAgent((rs.getString("useragent")));
				 nvSessionsDTO.setClientIP((rs.getString("clientip")));
				 nvSessionsDTO.setBrowserVersion((rs.getString("mobileappversion")));
				 nvSessionsDTO.setTestRunNum(rs.getInt("trnum"));
				 nvSessionsDTO.setPageCount(rs.getInt("pagecount"));
				 
				 // Unlike the other lookups, an unmatched channel id has no fallback, so the
				 // channel is left as the DTO's default.
				 ArrayList<String> channelList = NVDataContainer.getChannelList();
				 for(String s : channelList)
				 { 
					 String sArr[] = s.split(":");
					 if(1 < sArr.length && rs.getInt("channel") == Integer.parseInt(sArr[0]))
					 {
						 nvSessionsDTO.setChannel(sArr[1]);
						 break;
					 }
				 }
				 
				 		nvSessionsDTO.setAppsessionid(rs.getString("clientsessionid1"));
				 
				 nvSessionsDTO.setMobileosversion(rs.getString("mobileosversion"));
				 nvSessionsDTO.setStoreId(rs.getInt("storeid"));
				 nvSessionsDTO.setTerminalId(rs.getInt("terminalid"));
				 nvSessionsDTO.setOrderTotal(rs.getInt("ordertotal"));
				 nvSessionsDTO.setAssociateId(rs.getInt("ff1"));
				 nvSessionsDTO.setSessionFlag(rs.getLong("sessionflag"));
				 nvSessionsDTO.setInterestingSessionFlag(rs.getLong("interestingsessionflag"));

				 if(rs.getString("eventlist") != null)
				 {
					 ArrayList<String> eventList;
					 eventList = new ArrayList<String>();
					 String events = "";
					 
					 // Each parsed event string is cut at its first '#' and the leading parts are
					 // joined with commas, so entries "4#a" and "9#b" give "4,9".
					 eventList = new NVSessionStat(null).getEventsInfo(rs.getString("eventlist")); 
					 
					 for(int i=0;i<eventList.size();i++)
					 {
						 events += (i>=1 ? "," : "") + eventList.get(i).split("#")[0];
					 }
					 nvSessionsDTO.setEvents(events);
				 }

				 nvSessionsDTO.setFormatedSessionStartTime(utilObj.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy",rs.getLong("sessionstarttime")));
				 nvSessionsDTO.setFormattedSessionDuration(utilObj.calculateTime(rs.getLong("duration")));
				 
				 try
				 {
					 // A null platform, useragent or loginid makes this block throw
					 // NullPointerException; it is caught below, and the decoded fields after the
					 // failing step stay unset.
					 nvSessionsDTO.setDecodedBrowserVersion(URLDecoder.decode((rs.getString("platform")), "UTF-8"));
					 nvSessionsDTO.setDecodedUserAgent(URLDecoder.decode((rs.getString("useragent")), "UTF-8"));
					 
					 // Both the literal text "null" and the empty string are treated as no login
					 // id.
					 if(!rs.getString("loginid").equals("null") && !rs.getString("loginid").equals(""))
					 {
							//Login id is stored base64 encoded and reversed
							String decodedLogin = new String(Base64.decodeBase64((rs.getString("loginid"))), "UTF-8");
							StringBuffer sb = new StringBuffer(decodedLogin);
							nvSessionsDTO.setDecodedLoginId(sb.reverse().toString());
					 }
			         
				 }
				 catch(UnsupportedEncodingException e)
				 {
					 Log.stackTraceLog(className, "convertRSToCollection", "", "", "Exception : ", e);
				 } 
				 catch (NullPointerException npe)
				 {
					 //missing column values leave the decoded fields unset
				 }
				 
				 sessionDTOList.add(nvSessionsDTO);
			 }
			 
			 return sessionDTOList;
		 }

}
