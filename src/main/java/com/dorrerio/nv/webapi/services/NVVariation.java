/*
 * Creates, updates, lists and deletes rows of a per-client variation metadata table over JDBC,
 * with the table name ending in the client id from Config. Create and update take a URL-encoded
 * JSON object from the frontend, turn its keys into column names and its values into SQL literals
 * or assignments, and run the resulting statement. The list methods map each row to an
 * NVVariationDTO, URL-decoding its text columns. Every method shares one connection, statement and
 * result set held in instance fields, opened inside the method and released by closeDBResources in
 * its finally block.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVVariationDTO;

import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVVariation extends NVReportUtilityService { 

 /**
  * Tag passed as the class name to every Log call.
  */
 private static final String className = "NVVariation";
 /**
  * Shared JDBC handles. Each method assigns them before use and closes them in its finally block,
  * so a method that calls another must open its own handles after that call returns.
  */
 private Connection con;
 private PreparedStatement pstmt, pstmtCount;
 private ResultSet rs;
 /**
  * List reassigned by each list method and returned to the caller.
  */
 private ArrayList ar;

 /**
  * Returns the largest variationid in the client's table, or -1 on any exception. On an empty
  * table max() still yields one row holding SQL NULL, and getInt reads NULL as 0, so the result is
  * 0 and the next insert gets id 1.
  */
 public int getVariationId() {
  Log.debugLog(className, "getVariationId", "", "", "Method starts");

  int varId = -1;
  try {
   String query = "select max(variationid) from  nvvariationmetadatatable_" + Config.getClientId();
   Log.debugLog(className, "addNewVariation", "", "", "query-> " + query);
   
   con = DBConnectionManager.getConnection();
   pstmt = con.prepareStatement(query);
   rs = pstmt.executeQuery();
   if (rs == null) 
    {
      return -1;
      }
    // max() yields a single row, so the loop reads one value.
    while (rs.next()) {
     varId = rs.getInt(1);
    }
    return varId;
   } catch (Exception e) {
    System.out.println("Exception while getting max variation id : " + e);
    Log.stackTraceLog(className, "", "", "", "Exception - ", e);
   } finally {
    // Runs before the caller continues, which is why addNewVariation opens its connection only
    // after calling this method.
    closeDBResources(con, pstmt, rs);
   }
   return -1;
  }

/**
 * Builds an INSERT whose columns are the JSON keys, adds variationid as the current maximum plus
 * one, and returns the first generated key. Returns -1 for an empty object, any key that is not a
 * plain word, or any exception.
 */
public int addNewVariation(String dataFromFrontend) {

Log.debugLog(className, "addNewVariation", "", "", "Method starts : " + dataFromFrontend);

int i = -1;
String values = null, cols = null;
String query = "";
int varId = -1;
try {
//Invoking the method which will fetch max variationid
  varId = getVariationId();
  System.out.println("varID : " + varId);

//Code Start for Query Creation  
   JSONParser parser = new JSONParser();
   // The whole payload is URL-decoded once before parsing. String values other than pagelist are
   // decoded a second time below.
   JSONObject jsonObj = (JSONObject) parser.parse(URLDecoder.decode(dataFromFrontend));
//iterating the json obj
   Set set = jsonObj.keySet();
   Iterator iterator = set.iterator();
   while (iterator.hasNext()) {
    String key = iterator.next() + "";
    // Keys are pasted into the SQL text as column names, so only letters, digits and underscores
    // are accepted. One bad key aborts the whole insert with -1.
    if (!key.matches("\\w+")) return -1;

    // Columns and values are appended in the same iteration order, so the nth column always lines
    // up with the nth value.
    if (cols == null) {
     cols = key + "";
    } else {
     cols = cols + "," + key;
    }

    if (values == null)
     {
     // A pagelist string is quoted without a second decode. Single quotes are doubled, so O'Neil
     // becomes 'O''Neil'. Non-strings are concatenated as text: 3 gives 3, and a JSON null gives
     // null, which is SQL NULL.
     if ("pagelist".equals(key)) 
     {
      values = (jsonObj.get(key) instanceof String) ? "'" + ((String) jsonObj.get(key)).replace("'", "''") + "'" : "" + jsonObj.get(key);              
     } 
     else
     { 
      // Other strings are decoded as UTF-8 before the quotes are doubled. For example, a%27b
      // becomes a'b and then 'a''b'.
      values = (jsonObj.get(key) instanceof String) ? "'" + URLDecoder.decode((String)jsonObj.get(key), "UTF-8").replace("'", "''") + "'" : "" + jsonObj.get(key);
     }
   }

    else
   {

    // Later keys follow the same rules with a leading comma. Non-string values get " ," before
    // them.
    if ("pagelist".equals(key)) {
     values = values + ((jsonObj.get(key) instanceof String) ? ", '" + ((String) jsonObj.get(key)).replace("'", "''") + "'" : " ," + jsonObj.get(key));
    } else {
     values = values + ((jsonObj.get(key) instanceof String) ? ", '" + URLDecoder.decode((String) jsonObj.get(key), "UTF-8").replace("'", "''") + "'" : " ," + jsonObj.get(key));
    }
   }
  }

//Adding the variationid 
  cols = cols + " ," + "variationid";
  // For example, a current maximum of 7 writes variationid 8.
  values = values + " ," + (varId + 1);

  // An empty object leaves the query empty, and the check below returns -1 before any connection
  // is opened.
  if (set.size() > 0) {
   query = "INSERT INTO nvvariationmetadatatable_" + Config.getClientId() + " ( "+cols+" ) VALUES ( "+values+")";
  }
  Log.debugLog(className, "addNewVariation", "", "", "query-> " + query);

  if (query.equals(""))
  {
   return -1;
   }

  con = DBConnectionManager.getConnection();
  // Asks the driver for generated keys. The method returns the first column of the first
  // generated-key row.
  pstmt = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS); 
pstmt.executeUpdate(); 
rs = pstmt.getGeneratedKeys(); 
i = -1;
// If the driver returns no generated-key row, the result stays -1.
if (rs.next()) 
{ 
i = rs.getInt(1); 
} 
return i; 

 } catch (Exception e) {
  Log.stackTraceLog(className, "", "", "", "Exception - ", e);
 } finally {
  closeDBResources(con, pstmt, rs);
 }
 return -1;
}

/**
 * Builds an UPDATE from a URL-encoded JSON object. The "condition" entry must be a string of the
 * form "column = value" and becomes WHERE column = ?. Every other entry becomes a SET assignment.
 * Returns the first generated key, or -1 on a bad key, a bad or missing condition, or any
 * exception.
 */
public int updateVariation(String dataFromFrontend) {

 Log.debugLog(className, "updateVariation", "", "", "Method starts");

 int i = -1;
String values = null, cols = null;

String query = "";
String cond = null;
int val = 0;
try {
   JSONParser parser = new JSONParser();
   // Decoded once here. Values other than pagelist are decoded again per entry.
   JSONObject jsonObj = (JSONObject) parser.parse(URLDecoder.decode(dataFromFrontend));
                    
   Set s=jsonObj.entrySet();
                // Recomputed for every entry, so only the command entry itself is forced into
                // quotes.
                boolean flag = false;
                for(Iterator itr=s.iterator();itr.hasNext();)
                {
                    Map.Entry me=(Map.Entry)itr.next();
                    
                    // the command value is always quoted, even when it is not a string
                    if(me.getKey() == "command" || (me.getKey().toString()).equals("command"))
                    {
                        flag = true;
                    }
                    else
                    {
                        flag = false;
                    }
                    System.out.println("Me "+me.getKey());
                    // The condition entry is kept out of SET. It is cast to String, so a
                    // non-string condition throws and the method returns -1.
                    if((me.getKey().toString()).equals("condition") || me.getKey() == "condition")
                    {
                        cond = (String)me.getValue();
                    }
                    else
                    {
                     String key = me.getKey() + "";
                     // Keys become column names in SET, so only letters, digits and underscores
                     // are accepted.
                     if (!key.matches("\\w+")) return -1;
                     // The value is turned into text first. A JSON null becomes the text null,
                     // which stays bare unless the key is command.
                     String temp = me.getValue() + "";
                     
                     // Uses the one-argument URLDecoder.decode, which decodes with the platform
                     // default charset.
                     if (me.getKey() != "pagelist" && (!(me.getKey().toString()).equals("pagelist"))){
                          temp = URLDecoder.decode(temp);
                     }                   
                     // Quotes are doubled in every value, including ones that end up unquoted.
                     temp = temp.replace("'", "''");
                      if (values == null) {
                       // A non-string value other than command is written bare, so active: 1 gives
                       // active= 1. Strings, and command of any type, are quoted, so command: 5
                       // gives command= '5'.
                       values = ((!(me.getValue() instanceof String)) && (flag) == false) ? key + "= " + temp + "" : key + "= '" + temp + "'";
                      } else {
                       values = values +((!(me.getValue() instanceof String)) && (flag) == false? " ," + key + "= " + temp + "" : " ," + key + "= '" + temp + "'");
                   }
                  }
                }

  // the condition is "column = value": the column must be a plain name, the value is bound
  String[] condition = cond.split("=", 2);
  // With no condition entry, cond is null and split throws, giving -1. Split limit 2 keeps any
  // further '=' in the value: "url=a=b" gives column url and value "a=b". Only a plain-word column
  // is allowed.
  if (!condition[0].trim().matches("\\w+")) return -1;
  if (s.size() > 0)
   query = "UPDATE nvvariationmetadatatable_" + Config.getClientId() + " SET  " + values + "  WHERE  " + condition[0].trim() + " = ?";
 

  Log.debugLog(className, "updateVariation", "", "", "query-> " + query);

  if (query.equals("")) return -1;
  con = DBConnectionManager.getConnection();
  pstmt = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS); 
// Binds the trimmed value text as Types.OTHER, leaving its conversion to the column type to the
// driver and database. A condition without '=' has no second part and fails here, giving -1.
pstmt.setObject(1, condition[1].trim(), Types.OTHER);
pstmt.executeUpdate(); 
rs = pstmt.getGeneratedKeys(); 
i = -1;
if (rs.next()) 
{ 
i = rs.getInt(1); 
} 
return i; 

 } catch (Exception e) {
  Log.stackTraceLog(className, "", "", "", "Exception - ", e);
 } finally {
  closeDBResources(con, pstmt, rs);
 }
 return -1;
}
	
	/**
	 * Returns every variation ordered by lastedit, or only those of one channel. channelId "-1"
	 * means all channels. Any other value must parse as an int. channelId must be non-null,
	 * because the first check runs outside the try.
	 */
	public ArrayList<NVVariationDTO> showVariationList(String channelId)
	{
		ar = new ArrayList<NVVariationDTO>();
		String query = "";
		String filter = ""; 
		if(!channelId.equals("-1"))
                {
                  query = "select * from nvvariationmetadatatable_"+Config.getClientId()+" where channel  = ? order by lastedit";
                }
		else
                   query = "select * from nvvariationmetadatatable_"+Config.getClientId()+" order by lastedit";           
		try {
                    con = DBConnectionManager.getConnection();
                    Log.debugLog(className, "showVariationList", "", "", "query-> " + query);
		 	pstmt = con.prepareStatement(query);
                        if(!channelId.equals("-1"))
                          pstmt.setInt(1, Integer.parseInt(channelId));
                        
                        rs = pstmt.executeQuery();
                         if (rs == null) {
                           return ar;
                           }
                        while(rs.next())
                        {
                            NVVariationDTO variationDet = new NVVariationDTO();
                            variationDet.setVariationid(rs.getInt("variationid"));
                            // name is decoded unconditionally, while url, command and comment are
                            // decoded only when non-null. pagelist is returned exactly as stored.
                            variationDet.setName(URLDecoder.decode(rs.getString("name")));
                            variationDet.setActive(rs.getInt("active"));
                            variationDet.setChannel(rs.getInt("channel"));
                            variationDet.setPagelist(rs.getString("pagelist"));
                            variationDet.setUrl(rs.getString("url") != null ? URLDecoder.decode(rs.getString("url")) : rs.getString("url"));
                            variationDet.setTraffic(rs.getInt("traffic"));
                            variationDet.setGoalid(rs.getInt("goalid"));
                            variationDet.setLastedit(rs.getString("lastedit"));
                            variationDet.setCreated(rs.getString("created"));
                            variationDet.setCommand(rs.getString("command") != null ? URLDecoder.decode(rs.getString("command")) : rs.getString("command"));
                            variationDet.setComment(rs.getString("comment") != null ? URLDecoder.decode(rs.getString("comment")) : rs.getString("comment"));                          
                            ar.add(variationDet);
                        }
                    return ar;
		}
		catch (Exception e) {
                System.out.println("exception : "+e);
                Log.stackTraceLog(className, "", "", "", "Exception - ", e);
	    }
	    finally {
	            closeDBResources(con, pstmt, rs);
	     }
	   // On an exception partway through the loop, the rows already mapped are still returned.
	   return ar;
	}
	
	/**
	 * Same as showVariationList, but only rows whose command is non-null.
	 */
	public ArrayList<NVVariationDTO> showABVariationList(String channelId)
	{
		ar = new ArrayList<NVVariationDTO>();
		String query = "";
		String filter = ""; 
        if(!channelId.equals("-1"))
        {
       // The channel filter is bound as the single parameter, just as in showVariationList.
       query = "select * from nvvariationmetadatatable_"+Config.getClientId()+" where command IS NOT NULL AND  channel  = ? order by lastedit";
        }
		else
         query = "select * from nvvariationmetadatatable_"+Config.getClientId()+" where command IS NOT NULL order by lastedit";           
		try {
                    con = DBConnectionManager.getConnection();
                    Log.debugLog(className, "showABVariationList", "", "", "query-> " + query);
		 	pstmt = con.prepareStatement(query);
                        if(!channelId.equals("-1"))
                          pstmt.setInt(1, Integer.parseInt(channelId));
                        
                        rs = pstmt.executeQuery();
                         if (rs == null) {
                           return ar;
                           }
                        while(rs.next())
                        {
                            NVVariationDTO abVariationDet = new NVVariationDTO();
                            abVariationDet.setVariationid(rs.getInt("variationid"));
                            abVariationDet.setName(URLDecoder.decode(rs.getString("name")));
                            abVariationDet.setActive(rs.getInt("active"));
                            abVariationDet.setChannel(rs.getInt("channel"));
                            abVariationDet.setPagelist( rs.getString("pagelist"));
                            abVariationDet.setUrl(rs.getString("url") != null ? URLDecoder.decode(rs.getString("url")) : rs.getString("url"));
                            abVariationDet.setTraffic(rs.getInt("traffic"));
                            abVariationDet.setGoalid(rs.getInt("goalid"));
                            abVariationDet.setLastedit(rs.getString("lastedit"));
                            abVariationDet.setCreated(rs.getString("created"));
                            abVariationDet.setCommand(rs.getString("command") != null ? URLDecoder.decode(rs.getString("command")) : rs.getString("command"));
                            abVariationDet.setComment(rs.getString("comment") != null ? URLDecoder.decode(rs.getString("comment")) : rs.getString("comment"));
                            ar.add(abVariationDet);
                        }
                return ar;
				}
		catch (Exception e) {
                System.out.println("exception : "+e);
                Log.stackTraceLog(className, "", "", "", "Exception - ", e);
	    }
	    finally {
	            closeDBResources(con, pstmt, rs);
	     }
	return ar;
	}
	
	/**
	 * Same as showVariationList, but only rows whose command is null. Together with
	 * showABVariationList it covers every row for a given channel filter.
	 */
	public ArrayList<NVVariationDTO> showNonABVariationList(String channelId)
	{
		ar = new ArrayList<NVVariationDTO>();
		String query = "";
		String filter = ""; 
        if(!channelId.equals("-1"))
        {
       query = "select * from nvvariationmetadatatable_"+Config.getClientId()+" where command IS  NULL AND  channel  = ? order by lastedit";
        }
		else
         query = "select * from nvvariationmetadatatable_"+Config.getClientId()+" where command IS  NULL order by lastedit";           
		try {
                    con = DBConnectionManager.getConnection();
                    Log.debugLog(className, "showABVariationList", "", "", "query-> " + query);
		 	pstmt = con.prepareStatement(query);
                        if(!channelId.equals("-1"))
                          pstmt.setInt(1, Integer.parseInt(channelId));
                        
                        rs = pstmt.executeQuery();
                         if (rs == null) {
                           return ar;
                           }
                        while(rs.next())
                        {
                            NVVariationDTO nabVariationDet = new NVVariationDTO();
                            nabVariationDet.setVariationid(rs.getInt("variationid"));
                            // Maps columns exactly as the other two list methods do, so a change
                            // to the DTO mapping must be made in all three.
                            nabVariationDet.setName(URLDecoder.decode(rs.getString("name")));
                            nabVariationDet.setActive(rs.getInt("active"));
                            nabVariationDet.setChannel(rs.getInt("channel"));
                            nabVariationDet.setPagelist( rs.getString("pagelist"));
                            nabVariationDet.setUrl(rs.getString("url") != null ? URLDecoder.decode(rs.getString("url")) : rs.getString("url"));
                            nabVariationDet.setTraffic(rs.getInt("traffic"));
                            nabVariationDet.setGoalid(rs.getInt("goalid"));
                            nabVariationDet.setLastedit(rs.getString("lastedit"));
                            nabVariationDet.setCreated(rs.getString("created"));
                            nabVariationDet.setCommand(rs.getString("command") != null ? URLDecoder.decode(rs.getString("command")) : rs.getString("command"));
                            nabVariationDet.setComment(rs.getString("comment") != null ? URLDecoder.decode(rs.getString("comment")) : rs.getString("comment"));
                            ar.add(nabVariationDet);
                        }
                return ar;
				}
		catch (Exception e) {
                System.out.println("exception : "+e);   
                Log.stackTraceLog(className, "", "", "", "Exception - ", e);
	    }
	    finally {
	            closeDBResources(con, pstmt, rs);
	     }
	return ar;
	}
	
	/**
	 * Deletes one variation and its goals. variationIds is read with Integer.parseInt, so only a
	 * single integer passes; anything else throws before anything is deleted and returns -1.
	 * Returns 1 once the DELETE runs, whether or not a row matched.
	 */
	public int deleteVariationList(String variationIds){
            String query = "delete from nvvariationmetadatatable_" + Config.getClientId() + " where variationid in ( "+variationIds+")";
            Log.debugLog(className, "deletVariationList", "", "query -- ", query);
            try {
                NVGoalSetup goalSetupObj = new NVGoalSetup();
                // Goals are looked up before the variation row is removed.
                String goalIds = goalSetupObj.getVariationGoalId(Integer.parseInt(variationIds));
                
                // deleteGoals always receives a non-empty id string; when the variation has no
                // goals it gets "-1".
                if(goalIds.equals(""))
                goalIds = "-1";
                               
                // Goal deletion happens first. If it throws, the connection below is never opened
                // and the variation row remains.
                goalSetupObj.deleteGoals(goalIds, Integer.parseInt(variationIds));
                
            	// Opened only after NVGoalSetup has finished, so the goal calls and this DELETE do
            	// not share the shared handles at the same time.
            	con = DBConnectionManager.getConnection();
		pstmt = con.prepareStatement(query);
		pstmt.executeUpdate();
                return 1;
            } catch (Exception e) {
                Log.errorLog(className, "deleteVariationList", "", "", "exception : " + e);
                Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            } finally {
                closeDBResources(con, pstmt, rs);
            }
            return -1;
        }
	
}
