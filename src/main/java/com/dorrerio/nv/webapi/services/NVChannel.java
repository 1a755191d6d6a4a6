/*
 * Manages channel entries, which are rows with entitytype 5 in a per-client metadata table: it
 * adds, lists, updates and deletes them and checks for a mobile subversion. The instance methods
 * share one connection, statement and result set held in fields. addNewChannel calls getMaxId,
 * which closes those fields in its finally block before addNewChannel reopens them, so one
 * instance serves one call at a time. Each successful insert, update or delete is followed by an
 * NVMetaDataUpdate change-stream notice naming the operation. isMobilePresent and closeDBR are
 * static and use local resources instead.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVChannelDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class NVChannel extends NVReportUtilityService 
{
	private static final String className = "NVChannel" ;
	/**
	 * Every instance method assigns con, pstmt and rs and closes them in its finally block, so
	 * their values never outlive one call.
	 */
	private Connection con ;
	private PreparedStatement pstmt ;
	private  ResultSet rs ;
	private PreparedStatement pstmtCount ;
	
	/**
	 * The new entityid comes from getMaxId before the insert: channel ids 0 and 4 give 5, and no
	 * channels give 0. entityType is written unquoted into the SQL text, while the four text
	 * values are bound. The method returns false on any exception and true otherwise, without
	 * checking the insert count.
	 */
	public boolean addNewChannel(String channelName,String entityType,String icons,String subversion,String subversionDisplayName ) 
	{
		Log.debugLog(className, "addNewChannel", "", "", "Method starts : ");
		try 
		{
 	      	Log.debugLog(className, "addNewChannel", "", "", "Method starts :"+icons);
 	      	
	    	 String query = "";
	    	 ResultSet rs = null;
	    	 String PrivateEntityName = "";
	    	
	    	 int entityid=getMaxId();
	 		
	         // text values are bound as parameters
	         query="INSERT INTO rummetadatatable_"+Config.getClientId()+" (entitytype, entityid ,entityname,icons,subversion,subversiondisplayname) VALUES ("+""+entityType+", "+entityid+", ?, ?, ?, ?)";
 
		    	   con = DBConnectionManager.getConnection();
			       Log.debugLogAlways(className, "addNewchannel", "", "", "Query - " + query);
			       pstmt = con.prepareStatement(query);
			       pstmt.setString(1, channelName);
			       pstmt.setString(2, icons);
			       pstmt.setString(3, subversion);
			       pstmt.setString(4, subversionDisplayName);
			       int resultCount = pstmt.executeUpdate();
			       
			   // The notice is sent only after executeUpdate returns. If the notice throws, the
			   // method returns false even though the row was already inserted.
			   new NVMetaDataUpdate().updateMetaDataChangestream("channel", "insert"); 
			       
 	     }
		catch (Exception e) 
	    {
		   Log.stackTraceLog (className ,"" ,"", "", "Exception: ", e ) ;
	       return false ;
	    }
	 finally { closeDBResources (con, pstmt, rs) ;}
	return true ;
	} 
    
	/**
	 * Returns the highest channel entityid plus one, returns 0 when there are no channel rows, and
	 * returns -1 on an exception. It uses the shared fields and closes them before returning.
	 */
	public int  getMaxId()
	{	
   	  String query="";
   	  try
   	  {      
   		 query = "select max(entityid) from rummetadatatable_" + Config.getClientId() + " where entitytype ='5'";
          Log.debugLog(className, "getchannelId", "", "", "query-> " + query);  
          con = DBConnectionManager.getConnection(); 
          pstmt = con.prepareStatement(query);
          rs = pstmt.executeQuery();
          
          if (rs.next())
          {
        	  // getObject is checked first because getInt reads a NULL MAX as 0, which would give
        	  // 1 instead of 0.
        	  if (rs.getObject(1) == null)
    			 {
    				 return 0;
    			 }
    			 else 
    			 {
    	          return rs.getInt(1)+1;
    			}
          } else
          {
        	  return -1 ;
          }
   	  }
   	  catch(Exception e)
   	  {
   		 Log.stackTraceLog (className, "","" , "", "Exception - ", e);
   	  }
   	  finally { closeDBResources (con, pstmt, rs) ;}
   	  return -1;
	}
	
	
	/**
	 * Returns one DTO per channel row and an empty list when there are none. It returns null on an
	 * exception, so callers must tell null apart from an empty list.
	 */
	public ArrayList <NVChannelDTO> showChannel()
	{
		ArrayList <NVChannelDTO> channelList = new ArrayList <NVChannelDTO> () ;
        String query= "" ;	
       	try 
    	{ 
    		query = "select * from rummetadatatable_"+Config.getClientId()+" where entitytype = '5'";
       		Log.debugLog(className, "showChannelData", "", "", "query-> " + query);
       		con = DBConnectionManager.getConnection();
    		pstmt = con.prepareStatement(query);
    		rs= pstmt.executeQuery();
    		if ( rs == null) return null ;
    		while(rs.next())
    		{
    			NVChannelDTO channel=new NVChannelDTO() ;
    			channel.setEntityname (rs.getString("entityname")) ;
    			channel.setEntitytype (rs.getString("entitytype")) ;
    			channel.setIcon (rs.getString("icons")) ;
    			channel.setSubversion (rs.getString("subversion")) ;
    			channel.setSubversiondisplayname (rs.getString("subversiondisplayname")) ;
    			channel.setId (rs.getInt("entityid")) ;
    			channelList.add(channel) ;
    		}
    	}
       	catch(Exception e)
    	{
    	  Log.stackTraceLog (className, "","" , "", "Exception - ", e);
    	  
    	  return null ;
    	}
       	finally { closeDBResources (con, pstmt, rs) ;}
    return channelList;
	}
	
	/**
	 * name is written unquoted into the SQL as the entityid value, and the entitytype filter keeps
	 * rows of other entity kinds that have the same id. Returns 1 whether or not a row matched,
	 * and -1 on an exception.
	 */
	public int deleteChannel(String name) 
	 {
	       System.out.println("Setting ---:" + name);
	       String query = "delete from rummetadatatable_"+Config.getClientId()+" where entityid = "+name+" and entitytype = '5'";
	       Log.debugLog(className, "deleteachannel", "", "query -- ", query);
	       
	       try 
	       {
	    	   con = DBConnectionManager.getConnection();
	    	   pstmt = con.prepareStatement( query );
	    	   int count = pstmt.executeUpdate(); 
	    	   
	    	new NVMetaDataUpdate().updateMetaDataChangestream("channel", "delete"); 
	    	   
	       }
	       catch (Exception e)
	       {
	    	   Log.errorLog(className, "deletechannel", "", "", "exception : " + e);
			   Log.stackTraceLog (className ,"" ,"", "", "Exception - ", e);
			   return -1;
	       }
	       finally { closeDBResources (con, pstmt, rs) ;}
	       return 1 ;
	}
	
/**
 * id is placed inside an IN list, so "3,4" updates both rows. entityType is quoted text in the
 * SQL, while the other four values are bound. Only rows that are currently entitytype 5 match.
 * Returns 1 on success and -1 on an exception.
 */
public int UpdateChannel(String channelName,String entityType,String Icons,String subversion,String subversiondisplayname,String id) 
	{
			
		    String query= "" ;	
		    String PrivateEntityName = "";
		    	try 
		    	{
		    		// text values are bound as parameters
		    		query = "UPDATE rummetadatatable_" + Config.getClientId() + " SET    "+ 
			                    "entityname = ?, "+
			                    " entitytype = '"+entityType+"', "+
			                    "icons = ?, "+
			                    "subversion = ? , "+
			                    "subversiondisplayname = ?  "+
			                    "where entityid in ( "+id+") and entitytype = '5'";
 			         				
		        Log.debugLog(className, "updateChannel", "", "", "query-> " + query);       
			    con = DBConnectionManager.getConnection();
			    pstmt = con.prepareStatement(query);
			    pstmt.setString(1, channelName);
			    pstmt.setString(2, Icons);
			    pstmt.setString(3, subversion);
			    pstmt.setString(4, subversiondisplayname);
			    int count = pstmt.executeUpdate();
			    
			    new NVMetaDataUpdate().updateMetaDataChangestream("channel", "update"); 
			    
		     }
			catch (Exception e) 
		    {
			  Log.errorLog(className,"ChannelExcption", "", "", "Exception: "+ e );
              Log.stackTraceLog (className ,"channelExcptio2" ,"", "", "Exception: ", e ) ;
              Log.stackTraceLog (className ,"" ,"", "", "Exception - ", e);
			  return -1 ;
		    }
			finally { closeDBResources (con, pstmt, rs) ;}
       return 1 ;
	    }
	
	 /**
	  * Returns true at the first channel whose subversion equals "mobile" ignoring case (for
	  * example "Mobile"), and false when none matches or an exception occurs. The finally block
	  * closes the resources on the early return too.
	  */
	 public static boolean isMobilePresent() 
	 {
		    String query = "";
		    Connection con = null;
		    PreparedStatement pstmt= null;
		    ResultSet rs = null;
		    Log.debugLog(className, "isMobilePresent", "", "", "Method starts : ");
		    
	    try
		    { 
	         Log.debugLog(className, "isMobilePresent", "", "", "Method starts ");
    	
	
			 query = "select subversion from rummetadatatable_" + Config.getClientId() + " where entitytype = '5'";
	         Log.debugLog(className, "isMobilePresent", "", "", "query-> " + query);
	   
	         con = DBConnectionManager.getConnection();
	         pstmt = con.prepareStatement(query);
	         rs = pstmt.executeQuery();
			
			 if ( rs == null) return false ;
			 
			 while(rs.next()) 
			 {
				String subversion = rs.getString("subversion");
				   if (subversion != null)
				     {
					   subversion = subversion.toLowerCase();
					
					   if (subversion.equals("mobile"))
					   {
						 return true;
					   }
				 }
			  }
		  } catch (Exception e) {
			
			Log.debugLog(className,"isMobilePresent", "", "", "Exception : " + e);  
		  } finally {closeDBR (pstmt,rs,con ) ;}
		
		return false;
	 }
	 
	/**
	 * Uses the same close order as the instance helper (statement, result set, connection) but can
	 * be called from static code. It writes a debug line after every call, including after a close
	 * failure.
	 */
	public static void closeDBR (PreparedStatement ps, ResultSet rs, Connection con) 
	{
		try
		{
			if(ps != null ) ps.close () ;
			if(rs != null ) rs.close () ;
			if (con != null && !con.isClosed ()) con.close () ;
		}
		catch ( SQLException er)
		{                               	
			Log.stackTraceLog(className, "closeDBR", "", "", "Exception-", er) ;
		}
		Log.debugLog(className,"closeDBR", "", "", "Closing connections ");
	}
}
