/*
 * Reads business-process data through JDBC: getBusinessProcessPageList fetches one stored
 * page-list string and formatBPPageList splits it into plain page names. getOrderInformation sums
 * order totals for sessions in a time window and wraps the result in a JSON object. The
 * connection, statement and result set are fields shared by these paths, and closeDBResources runs
 * in each finally block to close whichever of them are set.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.simple.JSONObject;

public class NVBusinessProcess extends NVQueryStrings
{
	private final String className = "NVBusinessProcess";
	
	private Connection con;
	private PreparedStatement pstmt;
	private ResultSet rs;
	
	public ArrayList<String> getBusinessProcessPageList(String bpName)
	{
		String pageList = "";
		Log.debugLog(className, "getBusinessProcessPageList", "", "", "Method starts");
		
		try 
		{
			con = DBConnectionManager.getConnection();
			pstmt = con.prepareStatement(createBusinessProcessPageListQuery(bpName));
			
			rs = pstmt.executeQuery();
			if(rs.next())
				pageList = rs.getString(1);
		} 
		catch (SQLException e) 
		{
			Log.stackTraceLog(className, "getBusinessProcessPageList", "", "", "Exception : ", e);
		}
		finally
		{
			closeDBResources();
		}
		
		// When the query fails or finds no row the string stays empty, and formatting it gives a
		// list holding one empty string.
		return formatBPPageList(pageList);
	}
	
	private void closeDBResources()
	{
		Log.debugLog(className, "closeDBResources", "", "", "Method starts");
		
		try 
		{
			if(pstmt != null)
				pstmt.close();
			if(rs != null)
				rs.close();
			if(con != null)
				con.close();
		} 
		catch (SQLException e) 
		{
			Log.stackTraceLog(className, "closeDBResources", "", "", "Exception : ", e);
		}
	}
	
	public ArrayList<String> formatBPPageList(String pageNameList)
	{
		ArrayList<String> list = new ArrayList<String>();
		
		// "Home:E,Cart;Pay,[A|B]" becomes Home, Cart, Pay, then A and B from the bracketed AND
		// group.
		String pName[] = pageNameList.replace(";", ",").split(","); //Page names separated by comma or semicolon (if logical page)
		for(int i = 0; i < pName.length; i++)
		{
			// Only one marker is stripped per name: a trailing :E, else a trailing :F, else the
			// brackets.
			if(pName[i].endsWith(":E"))
			{
				pName[i] = pName[i].replace(":E", "");
			}
			else if(pName[i].endsWith(":F"))
			{
				pName[i] = pName[i].replace(":F", "");
			}
			else if(pName[i].endsWith("]") || pName[i].startsWith("["))
			{
				pName[i] = pName[i].replace("]", "");
				pName[i] = pName[i].replace("[", "");
			}
			
			if(pName[i].contains("|")) // In case of AND condition
				list.addAll(Arrays.asList(pName[i].split("\\|")));
			else
				list.add(pName[i]);
		}
		
		return list;
	}
	
	public String getOrderInformationQuery(int bpCompleted, int channel, int segment, long startTime, long endTime)
	{
		String tables[] = {"rumsessiontable"};
		
		String query = " select sum(ordertotal) from rumsessiontable_"+ Config.getClientId() + " where sessionexpirytime >= "+ startTime + " and sessionexpirytime <= " + endTime;
		// Each filter is skipped at -1; segment is a bit position, so 3 tests mask value 8, and
		// bpCompleted is itself a mask ANDed with bpcompleted. Times are compared as passed,
		// without dividing by 1000.
		if (channel != -1)
			query = query + " and channel = " + channel;
		if (segment != -1)
			query = query + " and segmentmask & (cast(1 as bigint) << " + segment + ") != 0 ";
		if (bpCompleted != -1)
			query = query + " and (bpcompleted & "+ bpCompleted + " != 0 )";
		Log.debugLog(className, "", "getOrderInformationQuery", "", query);
		
		return NVQueryTable.getStnQuery(query, startTime, endTime, tables);
	}
	
	public JSONObject getOrderInformation(int bpCompleted, int channel, int segment, long startTime, long endTime)
	{
	  JSONObject jObj = new JSONObject();
	  // error stays null unless a failure message mentions a timeout, and orderTotal is 0 after
	  // any failure.
	  jObj.put("error", null);
	  
		Log.debugLog(className, "getOrderInformation", "", "", "Method starts");
		
		int total=0;
		
		try 
		{
		  rs = DBConnectionManager.executeQuery(getOrderInformationQuery(bpCompleted, channel, segment, startTime, endTime));
			
			// A sum over no matching rows is SQL NULL, which getInt reads as 0.
			if(rs.next())
			{
				total = rs.getInt(1);
			}
		} 
		catch (SQLException e) 
		{
		  if(e.getMessage().contains("timeout"))
		    jObj.put("error", "DB Query Timeout. Try for smaller Duration.");
			Log.stackTraceLog(className, "getUnformattedBPPageList", "", "", "Exception : ", e);
		}
		finally
		{
			closeDBResources();
		}
		jObj.put("orderTotal", total);
		return jObj;
	}

}
