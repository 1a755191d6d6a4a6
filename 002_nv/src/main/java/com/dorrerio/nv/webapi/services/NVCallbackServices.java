/*
 * Stores and reads custom callback records in a per-client table whose name ends with the client
 * id, and keeps a history of snapshots in a second per-client version table. Callback data arrives
 * as a JSON string, is parsed with json-simple, and its jsondata member is URL-encoded as UTF-8
 * before it is written. The read methods URL-decode that text and parse it back into a JSONObject.
 * A successful update writes the main row, releases that connection, then appends a version row,
 * so each update leaves one snapshot. Failures are logged and reported as false or as an empty or
 * partial list, never thrown.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVQueryUtils;
import com.dorrerio.nv.webapi.model.NVCallback;
import com.dorrerio.nv.webapi.model.NVCallbackVersion;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVCallbackServices 
{
	String className = "NVCallbackServices";
	private String filePathstandard = Config.getWorkPath()+"/webapps/netvision/reports/callback_data.json";
	JSONObject forObj = new JSONObject ();
	JSONArray callbackArray = new JSONArray() ;
	/**
	 * Closes the statement, then the result set, then the connection, skipping nulls and a
	 * connection that is already closed; an SQLException from any close is logged and ends the
	 * remaining closes.
	 */
	private void closeDBResources (Connection con , Statement st ,ResultSet rs ) 
	{
		try
		{
			if(st != null ) st.close () ;
			if(rs != null ) rs.close () ;
			if (con != null && !con.isClosed ()) con.close () ;
		}
		catch ( SQLException er)
		{                               	
			Log.stackTraceLog(className, "closeDBResources", "","" , "Exception-", er) ;
		}
	}        
	
	/**
	 * Binds a BIGINT. Null becomes SQL NULL, any Number is narrowed to long (3.7 binds 3), and
	 * other values are trimmed and parsed (" 12 " binds 12). Non-numeric text throws
	 * NumberFormatException, which callers catch and turn into false.
	 */
	private void setNumber(PreparedStatement ps, int index, Object value) throws SQLException
	{
		if (value == null) ps.setNull(index, Types.BIGINT);
		else if (value instanceof Number) ps.setLong(index, ((Number) value).longValue());
		else ps.setLong(index, Long.parseLong(value.toString().trim()));
	}
	
	/**
	 * Returns true once updateQuery returns without throwing, whether or not a row had that
	 * callbackid.
	 */
	public boolean deleteCallback(int callbackid)
	{
		Connection con = null ;
		try 
		{
			Log.debugLog("NVCallbackServices", "deleteCallback", "","", "Method Starts");
			String queryDelete = "DELETE FROM nvcustomcallbacktable_"+Config.getClientId()+" WHERE callbackid = "+callbackid+"";
			DBConnectionManager.updateQuery (queryDelete);	
			Log.debugLog(" NVCallbackService "," deleteCallback ", "","", " -- delete -- "+queryDelete);
			return true;
		}
		catch(Exception ex)
		{
			Log.stackTraceLog (className, "deleteCallback", "","", "Exception : ", ex);	
			return false;
		}
	}
	
	/**
	 * Reads every row of the client's callback table. The result is never null: it is empty if the
	 * query fails, and it holds the rows built so far if a later row fails.
	 */
	public ArrayList<NVCallback> getCallBack()
	{
		Log.debugLog(className, "getCallBack", "","", "Method starts");
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "";
		JSONParser parser = new JSONParser();
		ArrayList <NVCallback> callbackList = new ArrayList <NVCallback> ();
		
		try 
		{
			query = "select * from nvcustomcallbacktable_"+Config.getClientId() ;
			Log.debugLog (className, "getCallBack", "","", "query:--"+query);
			rs = DBConnectionManager.executeQuery (query);	
			
			while (rs.next())
			{
				NVCallback callback = new NVCallback ();
				callback.setCallbackid(rs.getInt("callbackid"));
				callback.setName(rs.getString("name"));
				callback.setChannel(rs.getInt("channel"));
				callback.setDescription(rs.getString("description"));
				callback.setProfilename(rs.getString("profilename"));
				callback.setPageid(rs.getString("pageid"));
				// jsondata was stored URL-encoded by addCallback or updateCallback, so it is
				// decoded before parsing; text that is not a JSON object throws and ends the scan.
				callback.setJsondata((JSONObject) parser.parse(URLDecoder.decode(rs.getString("jsondata"), "UTF-8")));
				callback.setValue(rs.getString("value"));
				callback.setType(rs.getInt("type"));
				callbackList.add(callback);
			}
		}
		catch (Exception ex)
		{
			Log.stackTraceLog (className, "getCallBack", "","", "Exception : ", ex);
		}
		finally
		{
			NVQueryUtils.closeDBResources(con, ps, rs);
		} 
		
		return callbackList;
	}
	
	/**
	 * Expects name, description, type, pageid, profilename, jsondata and channel. A missing text
	 * member makes toString() throw NullPointerException, which is caught and returned as false.
	 */
	public boolean addCallback(String callbackData)
	{
		Log.debugLog(className, "addCallback", "","", "Method starts");
		
		Connection con =  null;
		PreparedStatement ps = null;
		try
		{
			JSONObject obj = (JSONObject) new JSONParser().parse(callbackData);
			
			// The value column is always inserted as an empty string, and callbackid is not
			// supplied by this statement.
			String insertQuery = "insert into nvcustomcallbacktable_"+Config.getClientId()+" (name, description , type , value , pageid , profilename , jsondata , channel ) values (?, ?, ?, '', ?, ?, ?, ?)" ;
			Log.debugLog(" NVCallbackService "," addCallback ", "","", " --add-- "+insertQuery);	
			System.out.println("NVCallbackServices addCallback query  " +insertQuery);
			con = DBConnectionManager.getConnection();
			ps = con.prepareStatement(insertQuery);
			ps.setString(1, obj.get("name").toString());
			ps.setString(2, obj.get("description").toString());
			setNumber(ps, 3, obj.get("type"));
			ps.setString(4, obj.get("pageid").toString());
			ps.setString(5, obj.get("profilename").toString());
			// Encoding stores JSON text in the form the readers decode; for example {"a":1} is
			// stored as %7B%22a%22%3A1%7D.
			ps.setString(6, URLEncoder.encode(obj.get("jsondata").toString(), "UTF-8"));
			setNumber(ps, 7, obj.get("channel"));
			ps.executeUpdate();
			
			return true;
		}
		catch (Exception ex)
		{
			Log.stackTraceLog (className, "addCallback", "","", "Exception : ", ex);	
			return false;
		}
		finally
		{
			closeDBResources(con, ps, null);
		}
	}
	
	/**
	 * Changes only jsondata, description, type and pageid of the row whose callbackid matches;
	 * name, profilename, channel and value keep their values. The same input is then passed to
	 * saveCallbackVersion, so it must also carry callbackid and jsondata.
	 */
	public boolean updateCallback(String callbackData)
	{
		Log.debugLog(" NVCallbackService ", " updateCallback ", "","", " Method Called");
	 
		Connection con = null;
		PreparedStatement ps = null;
		try 
		{
			 JSONObject obj = (JSONObject) new JSONParser().parse(callbackData);
			 String updateQuery = "UPDATE nvcustomcallbacktable_"+Config.getClientId()+" SET jsondata = ?,  description = ?, type = ?, pageid = ?  WHERE callbackid =  ?";
			 Log.debugLog(" NVCallbackService "," updateCallback ", "","", " -- update -- "+updateQuery);
			 con = DBConnectionManager.getConnection();
			 ps = con.prepareStatement(updateQuery);
			 ps.setString(1, URLEncoder.encode(obj.get("jsondata").toString(), "UTF-8"));
			 ps.setString(2, obj.get("description").toString());
			 setNumber(ps, 3, obj.get("type"));
			 ps.setString(4, obj.get("pageid").toString());
			 setNumber(ps, 5, obj.get("callbackid"));
			 ps.executeUpdate();
			 // Closing and nulling here stops the finally block from closing these twice, and
			 // releases this connection before saveCallbackVersion opens its own.
			 closeDBResources(con, ps, null);
			 con = null;
			 ps = null;
			 
			 // The snapshot result is not checked: a failed snapshot is only logged, and the
			 // method still returns true.
			 saveCallbackVersion(callbackData);
			 
			 return true;
		}
		catch(Exception ex)
		{
			Log.stackTraceLog (className, "updateCallback", "","", "Exception : ", ex);
			return false;
		}
		finally
		{
			closeDBResources(con, ps, null);
		}
	}
	
	/**
	 * Returns every snapshot row for one callback in whatever order the database yields, because
	 * the query has no ORDER BY; versionname and jsondata are both URL-decoded.
	 */
	public ArrayList<NVCallbackVersion> getCallbackVersionList(int callbackId)
	{
		Log.debugLog(className, "getCallbackVersionList", "", "", "Method starts");
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "";
		JSONParser parser = new JSONParser();
		ArrayList <NVCallbackVersion> callbackVersionList = new ArrayList <NVCallbackVersion> ();
		
		try 
		{
			query = "SELECT * FROM nvcallbackversiontable_"+Config.getClientId()+" WHERE callbackid = "+callbackId+"";
			rs = DBConnectionManager.executeQuery (query);
			Log.debugLog (className, "getCallbackVersionList", "","", "Query : "+query+"");
			while(rs.next())
			{
				NVCallbackVersion callbackVersion = new NVCallbackVersion ();
				callbackVersion.setVersionid(rs.getInt("versionid"));
				callbackVersion.setCallbackid(rs.getInt("callbackid"));
				// getLong returns 0 for an SQL NULL, so a snapshot without restoredat reads as 0.
				callbackVersion.setSavedat(rs.getLong("savedat"));
				callbackVersion.setRestoredat(rs.getLong("restoredat"));
				callbackVersion.setVersionname(URLDecoder.decode(rs.getString("versionname"), "UTF-8"));
				callbackVersion.setJsondata((JSONObject)parser.parse(URLDecoder.decode(rs.getString("jsondata"), "UTF-8")));
				callbackVersionList.add(callbackVersion);
			}

		}
		catch (Exception ex)
		{
			Log.stackTraceLog (className, "getCallbackVersionList", "", "", "Exception : ", ex);
		}
		finally
		{
			NVQueryUtils.closeDBResources(con, ps, rs);
		}
		return callbackVersionList;
	}
	
	/**
	 * savedat is epoch seconds from the application clock, written into the SQL text (12345678 ms
	 * becomes 12345). The version name starts empty and callbackid is bound through setNumber.
	 */
	public boolean saveCallbackVersion(String callbackData)
	{
		Log.debugLog(className, "saveCallbackVersion", "", "", "Method starts");
		
		Connection con = null;
		PreparedStatement ps = null;
		try
		{
			String query = "";
			JSONObject obj = (JSONObject) new JSONParser().parse(callbackData);
			query = "insert into nvcallbackversiontable_"+Config.getClientId()+" (callbackid, savedat,versionname, jsondata ) values (?, "+(System.currentTimeMillis()/1000)+", '', ?)" ;
			Log.debugLog(className, " saveCallbackVersion ", "","", " Query : "+query);	
			con = DBConnectionManager.getConnection();
			ps = con.prepareStatement(query);
			setNumber(ps, 1, obj.get("callbackid"));
			ps.setString(2, URLEncoder.encode(obj.get("jsondata").toString(), "UTF-8"));
			ps.executeUpdate();
			
			return true;
		}
		catch (Exception ex)
		{
			Log.stackTraceLog (className, "saveCallbackVersion","","","Exception : ", ex);
			return false;
		}
		finally
		{
			closeDBResources(con, ps, null);
		}
	}
	
	/**
	 * URL-encodes the name to match the decoding in getCallbackVersionList, so "v 2" is stored as
	 * "v+2". A null name throws and returns false. The method returns true whenever updateQuery
	 * does not throw, even if no row has that versionid.
	 */
	public boolean updateCallbackVersionName (int versionId, String versionName)
	{
		Log.debugLog(className, "updateCallbackVersionName", "", "", "Method starts");
		
		try
		{
			Connection con = null;
			String query = "UPDATE nvcallbackversiontable_"+Config.getClientId()+" SET versionname = '"+URLEncoder.encode(versionName.toString(), "UTF-8")+"' WHERE versionid = "+versionId;
			DBConnectionManager.updateQuery (query);	
			
			return true;
		}
		catch (Exception ex)
		{
			Log.stackTraceLog (className, "updateCallbackVersionName", "", "", "Exception : ", ex);
			return false;
		}
	}
}
