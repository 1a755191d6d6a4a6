/*
 * Builds and runs SQL against the client-specific aggregate scroll-map table to return, for one
 * page, session and page-view totals per scroll end position together with a page-view-weighted
 * average fold height. getScollMapDataSet resolves the page name to an id, gets the fold height
 * from getAvgFoldHeight, then runs the grouped query through NVQueryTable's getStnQuery wrapper
 * and copies each row into an NVScrollMapDTO. Both query builders apply the same time, page,
 * channel, device and segment filters. Both data methods store their page lookup object and result
 * set in instance fields, so an instance holds the state of its latest call.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.util.ArrayList;

import org.postgresql.util.PSQLException;

public class NVScrollMap 
{
	String className = "NVScrollMap";
	NVQueryTable nvquerytable = new NVQueryTable();
	
	private Connection con;
	private Statement stmt;
	/**
	 * Shared by getScollMapDataSet and getAvgFoldHeight; each call overwrites it, which is why the
	 * fold height is fetched before the scroll-map query runs.
	 */
	private ResultSet rs;	
	private NVReportQuery nvReportQueryObj;
	
	/**
	 * One row of the scroll map, or, when dberror is non-empty, a single error entry whose numeric
	 * fields stay 0.
	 */
	public static class NVScrollMapDTO 
	{
		private int ypos = 0;		
		private int count = 0;		
		private int pv = 0;		
		/**
		 * Average fold height for the whole query, copied into every row of one result.
		 */
		private int fh = 0;
		private String dberror = "";

		public String getdberror() {
			return dberror;
		}
		public void setdberror(String dberror) {
			this.dberror = dberror;
		}
		public int getYpos() {
			return ypos;
		}

		public void setYpos(int ypos) {
			this.ypos = ypos;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;
		}
			
		public int getPV() {
			return pv;
		}

		public void setPV(int pv) {
			this.pv = pv;
		}
		
		public int getFH() {
			return fh;
		}

		public void setFH(int foldHeight) {
			this.fh = foldHeight;
		}
	}	
    
	
	 /**
	  * Returns the grouped scroll-map SQL; startTime and endTime are divided by 1000 with integer
	  * division, so 1700000000999 becomes 1700000000, and both bounds are inclusive.
	  */
	 public String createScrollMapQuery(int pageid, String deviceType, int channel,long startTime, long endTime, int segmentId) {
	   
		 int segmentIds[] = null;
		 
		 String segmentFilter = "";		
		 // A segmentId of 0 adds no segment condition; any other id is combined with the user's
		 // segment mask into a one-element filter.
		 if (segmentId != 0) 
		 {
			   segmentIds = new int[1];
			   segmentIds[0] = segmentId;      
			   segmentFilter = " segmentmask " + NVUtils.getSegmentFilterStr(NVDataContainer.getUserSegmentMaskValue(), segmentIds);
		 } 
			 
		 String query = "select scrollendpos as value2, sum(sessioncount) as count, sum(pageview) as pageviews from " + "NVAggregateScrollMapTable_"  + Config.getClientId();
		 query += " where timestamp >= " + startTime/1000 + " and timestamp <= " + endTime/1000 + " and pageid = " + pageid;
		
		  // -1 means all channels.
		  if (channel != -1) 
		  {
		    query += " and channel = " + channel; 
		  }  
          
		  // null means all device types; a non-numeric value makes toNumericLiteral throw
		  // NumberFormatException.
		  if (deviceType != null) 
		  {
		    query += " and devicetype = " + toNumericLiteral(deviceType);
		  }
          
		  if(!segmentFilter.equals(""))
           query += " and " + segmentFilter; 
           
          // Rows are summed per scroll end position and only the 1000 positions with the highest
          // session counts are kept.
          query += " group by value2 "; 
		  query += " order by count desc limit 1000 ";
		  
		  Log.debugLogAlways(className,"createScrollMapQuery","","","Query- " + query);
		  return query;
	 } 
	 
	 /**
	  * Returns the rows, an empty list when nothing matches, or a one-element list carrying only
	  * dberror when the wrapped query fails with a database error.
	  */
	 public ArrayList<NVScrollMapDTO> getScollMapDataSet(String pageName,String deviceType,int channel,long startTime, long endTime, int segmentId) {
		 
		 	String methodName = "getScollMapDataSet";	
		 	Log.debugLog(this.className , methodName, "","","Method starts : startTime : " + startTime) ;
			ArrayList<NVScrollMapDTO> dataList = new ArrayList<NVScrollMapDTO>();	
			try { 
					nvReportQueryObj = new NVReportQuery();
					int pageid = nvReportQueryObj.getPageId(pageName);
					String query = createScrollMapQuery(pageid,deviceType,channel,startTime,endTime, segmentId);
					String stnkey[] = new String[1];
					stnkey[0] = "NVAggregateScrollMapTable";	
					long start = System.currentTimeMillis();
		    		long queryTime = System.currentTimeMillis() - start;
		    		//Log the duration of query execution.
		    		Log.queryDurationLog(this.className, "getScollMapDataSet", (endTime-startTime)/1000, queryTime, nvquerytable.getStnQuery(query, startTime/1000, endTime/1000, stnkey));
					
		    		// Runs before the scroll-map query because getAvgFoldHeight reassigns the
		    		// shared rs field; calling it later would replace the result set while it is
		    		// being read.
		    		int foldHeight  = getAvgFoldHeight(pageName,deviceType,channel,startTime,endTime, segmentId);
		    		
					rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTime/1000, endTime/1000, stnkey));
					while(rs.next()){
						NVScrollMapDTO nvcds  = new NVScrollMapDTO();						
						nvcds.setYpos(rs.getInt("value2"));		
						nvcds.setCount(rs.getInt("count"));
						nvcds.setPV(rs.getInt("pageviews"));		
						nvcds.setFH(foldHeight);
						dataList.add(nvcds);					
					}
				}
				catch(SQLTimeoutException | PSQLException se)
				{
					ArrayList<NVScrollMapDTO> errorList = new ArrayList<NVScrollMapDTO>();
					NVScrollMapDTO ns = new NVScrollMapDTO();
					// A message containing "timeout" selects the shorter-duration hint; any other
					// timeout or PostgreSQL failure gets the generic text.
					if(se.getMessage().contains("timeout")) {
						ns.setdberror("Error: DB Query Timeout. Try for smaller duration.");
					} else {
						ns.setdberror("Error: DB Query Failed.");
					}
					errorList.add(ns);
					return errorList;
				}
				catch(SQLException e) {
					ArrayList<NVScrollMapDTO> errorList = new ArrayList<NVScrollMapDTO>();
					NVScrollMapDTO ns = new NVScrollMapDTO();
					ns.setdberror("Error: DB Query Failed.");
					errorList.add(ns);
					return errorList;
				}
				catch (Exception exp) {
					// Any other exception is logged and the same query is retried directly,
					// without the getStnQuery wrapper; a database error in this retry is only
					// logged, and the list built so far is returned.
					Log.stackTraceLog(this.className, "getSessionHeatMapDataSet", "","","Exception : ", exp);

					// Fall back to querying without the stn query wrapper
					try { 
						String query = createScrollMapQuery(nvReportQueryObj.getPageId(pageName),deviceType,channel,startTime,endTime, segmentId);
			    		int foldHeight  = getAvgFoldHeight(pageName,deviceType,channel,startTime,endTime, segmentId);
			    		
						rs = DBConnectionManager.executeQuery(query);
						while(rs.next()){
							NVScrollMapDTO nvcds  = new NVScrollMapDTO();						
							nvcds.setYpos(rs.getInt("value2"));		
							nvcds.setCount(rs.getInt("count"));
							nvcds.setPV(rs.getInt("pageviews"));		
							nvcds.setFH(foldHeight);
							dataList.add(nvcds);					
						}
					} 
					catch(SQLException e1) {
						Log.stackTraceLog(this.className, "getSessionHeatMapDataSet", "","","Exception : ", e1);
					}
				}
			
			return dataList;
		}
		
		  
		/**
		 * Returns -1 when the query fails with SQLException, returns no row, or covers no page
		 * views; with several rows the last one read wins.
		 */
		public int getAvgFoldHeight(String pageName,String deviceType,int channel,long startTime, long endTime, int segmentId) {
		
		 	String methodName = "getAvgFoldHeight";	
		 	Log.debugLog(this.className , methodName, "","","Method starts") ;
			int avgFoldHeight = -1;
			try { 
					nvReportQueryObj = new NVReportQuery();
					int pageid = nvReportQueryObj.getPageId(pageName);
					String query = createFoldHeightQuery(pageid,deviceType,channel,startTime,endTime, segmentId);
					String stnkey[] = new String[1];
					stnkey[0] = "NVAggregateScrollMapTable";	
					long start = System.currentTimeMillis();
		    		rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTime/1000, endTime/1000, stnkey));
		    		long queryTime = System.currentTimeMillis() - start;
		    		//Log the duration of query execution.
		    		Log.queryDurationLog(this.className, "getAvgFoldHeight", endTime-startTime, queryTime, nvquerytable.getStnQuery(query, startTime/1000, endTime/1000, stnkey));
					
		    		
					
					// When the wrapped query yields no result set, the unwrapped query is run
					// instead.
					if(rs == null)
						rs = DBConnectionManager.executeQuery(query);
					
					while(rs.next()){
						avgFoldHeight = rs.getInt("avgfoldheight");
					}
				}
				catch(SQLException e) {
					Log.stackTraceLog(this.className, methodName,"", "", "Exception : ", e);
					avgFoldHeight = -1;
				}
				
			return avgFoldHeight;
		} 
		
		  public String createFoldHeightQuery(int pageid, String deviceType, int channel,long startTime, long endTime, int segmentId) {
			   
			 Log.debugLogAlways(className, "createFoldHeightQuery","","","Method starts ");
			 int segmentIds[] = null;
			 
			 String segmentFilter = "";		
			 if (segmentId != 0) 
			 {
				   segmentIds = new int[1];
				   segmentIds[0] = segmentId;      
				   segmentFilter = " segmentmask " + NVUtils.getSegmentFilterStr(NVDataContainer.getUserSegmentMaskValue(), segmentIds);
			 } 
				 
			 // Page-view-weighted mean of scrollendpos: rows at 100 with 2 views and 400 with 1
			 // view give (200 + 400) / 3 = 200; with no page views the CASE yields -1.
			 String query = "select case when sum(pageview) > 0 then sum(scrollendpos * pageview) / sum(pageview) else -1 end as avgfoldheight from " + "NVAggregateScrollMapTable_"  + Config.getClientId();
			 query += " where timestamp >= " + startTime/1000 + " and timestamp <= " + endTime/1000 + "  and pageid = " + pageid;
			
			  if (channel != -1) 
			  {
				  query += " and channel = " + channel; 
			  }  
	          
			  if (deviceType != null) 
			  {
				  query += " and devicetype = " + toNumericLiteral(deviceType);
			  }
	          
			  if(!segmentFilter.equals(""))
		           query += " and " + segmentFilter; 
		        
			  Log.debugLogAlways(className,"createFoldHeightQuery","","","Query- " + query);
			  return query;
		 } 

		  /**
		   * Parses and re-prints the value as a long, so " 3 " becomes 3 and anything that is not
		   * an integer throws NumberFormatException before it reaches the SQL text.
		   */
		  private static String toNumericLiteral(String value) {
			  return String.valueOf(Long.parseLong(value.trim()));
		  }
	 
}
