/*
 * Manages agent configuration profiles, which are kept in three places: rows in a per-client
 * settings table, a static in-memory cache of those rows, and a config.js file per profile under
 * the HPD root. addNewProfile inserts a row and then calls saveProfileData. saveProfileData makes
 * a version copy of the existing file, dumps the metadata tables and the form data to temporary
 * files, runs the Node ProfileHandler.js script to regenerate the file, pushes it to the other
 * cluster nodes, and rolls back if that push fails. The per-save instance fields carry state
 * between saveProfileData, copyToSlaveNodes, rollbackProfileUpdate and cleanupForSaveProfile, so
 * those calls rely on running in that order on one instance. removeProfile deletes the files and
 * the row, and applyChanges runs hpd_sp_rt_debug and stamps lastActivated.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVCluster;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.dto.NVClusterSlaveInfo;
import com.dorrerio.nv.util.CmdExec;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.model.NVAgentSettingsDTO;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;

public class NVAgentProfileUtil
{
  private NVReportQuery nvReportQuery = null;
  
  static final String className       = "NVAgentProfileUtil";
  /**
   * Static cache shared by every instance. It stays null until the first load and is replaced as a
   * whole by a forced reload. Additions and removals lock on the list object itself.
   */
  static List<NVAgentSettingsDTO> agentProfileList = null;
  /**
   * Shared serializer that turns DTOs into the JSON text placed in the "data" property of API
   * responses.
   */
  static Gson gson = new Gson();
  
  /**
   * Type codes. A profile's type string is parsed to one of these ints and then used as an index
   * into layoutFileList, so both must keep the same order.
   */
  final static int WEB_APPLICATION  = 0;
  final static int ANDROID_SDK       = 1;
  final static int WINDOWS_APP       = 2;
  final static int IOS_APP           = 3;
  final static int REACT_SDK         = 4;

  /**
   * Layout file per type code. Index 0 is WEB_APPLICATION and index 4 is REACT_SDK;
   * getLayoutFileName rejects any index outside 0..4.
   */
  static String layoutFileList[] = { "jsAgentConfigLayout.json", "androidSdkConfigLayout.json",
                                    "winSdkConfigLayout.json", "iosSdkConfigLayout.json" , "reactSdkConfigLayout.json"
                                  };
  
  /**
   * The client id is appended to this prefix to form the per-client table name used by the update,
   * delete and max-id queries.
   */
  static final String AgentSettingTable = "agentsettingentry_";
 
  // returns true if childPath resolves to a location below baseDir
  private static boolean isInsideFolder(String baseDir, String childPath)
  {
    try
    {
      // Canonical paths resolve ".." segments and symbolic links before comparing. The separator
      // added to base has two effects: base itself does not count as inside, and "/h/nv/7" is not
      // treated as a prefix of "/h/nv/70/a".
      String base = new File(baseDir).getCanonicalPath();
      String child = new File(childPath).getCanonicalPath();
      return child.startsWith(base + File.separator);
    }
    catch(IOException ex)
    {
      // A path that cannot be canonicalized is treated as outside, so the caller rejects it.
      return false;
    }
  }

  // escapes single quotes so the value can be placed inside a quoted SQL literal
  private static String escapeSql(String value)
  {
    if(value == null)
      return null;
    // Doubling each quote keeps it inside the literal: O'Brien becomes O''Brien.
    return value.replace("'", "''");
  }
  
  private static synchronized void loadDBEntry(boolean force)
  {
    // Checks the cache again under the class lock, so concurrent non-forced callers that all saw
    // null trigger only one database read.
    if(!force && agentProfileList != null)
      return;
    
    // Rows come back most recently edited first, and getProfileEntry therefore returns the newest
    // row when names repeat.
    String query = "select * from AgentSettingEntry_" + Config.getClientId()  + " order by lastedit desc;";
    
    Log.debugLog(className, "getDBData", "", "", "Query to add get db data - " + query);
    
    // The old list is discarded before the query runs. If the read fails, the field holds an empty
    // or partial list rather than null, so later non-forced calls do not retry until force is set.
    agentProfileList = new ArrayList<NVAgentSettingsDTO>();
    
    try
    {
      ResultSet rs = DBConnectionManager.executeQuery(query);
        
      while(rs.next())
      {
        NVAgentSettingsDTO profile = new NVAgentSettingsDTO();
        
        profile.setId(rs.getInt("id"));
        profile.setName(rs.getString("name"));
        profile.setChannelId(rs.getInt("channelid"));
        profile.setDescription(rs.getString("description"));
        profile.setType(rs.getString("type"));
        profile.setLastEdit(rs.getLong("lastedit"));
        profile.setCreated(rs.getLong("created"));
        profile.setLastActivated(rs.getLong("lastactivated"));
        profile.setPath(rs.getString("path"));
        
        agentProfileList.add(profile);
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "loadDBEntry", "", "", "Failed to load Profile Entries from DB", ex);
    }
  }
  
  /**
   * static method to return Profile List. It calls loadDBEntry() only if list is null or force is set
   * @param force - boolean variable
   * @return list of NVAgentSettingsDTO
   */
  public static List<NVAgentSettingsDTO> getAgentProfiles(boolean force)
  {
    // This check is not synchronized; loadDBEntry repeats it under the lock, which makes a racing
    // double load harmless.
    if(agentProfileList == null || force)
    {
      Log.debugLogAlways(className, "getAgentProfiles", "", "", "agentProfileList null");
      loadDBEntry(force);
    }
    return agentProfileList;
  }
  
  // getting max id from agent setting table
  int getMaxId()
  {
    // On an empty table max(id) is SQL NULL, which getInt reads as 0, so the first profile gets id
    // 1. Any failure returns -1 with lastError set.
    String query = "select max(id) from " + AgentSettingTable  + Config.getClientId();
    
    ResultSet rs;
    int max = 0;
    try 
    {
      rs = DBConnectionManager.executeQuery(query);
      
      while (rs.next())
      {
        max = rs.getInt(1);
      }

      rs.close();
    } 
    catch (Exception e)
    {
      lastError = "Failed to get max id from " + AgentSettingTable + Config.getClientId() + " table";
      Log.stackTraceLog(className, "getMaxId", "", "", lastError, e);
      return -1;
    }
    
    return max;
  }
  
  /** Api to add new profile entry in db and profile data in hpd.
   * 
   * @param data        profile data(form data object json string)
   * @param name        name of profile to be added
   * @param description description of profile to be added
   * @param type        type of profile where type 0(Browser), 1(android), 2(windows), 3(ios),
   * @param channelId   id of channel to which profile would be associated
   * @return json string with status and either the profile data or the error
   */
  public String addNewProfile(String data, String name, String description, String type, String channelId)
  {
    // Two steps: the database row is created first, and only then is the profile file generated
    // from the form data.
    JsonObject jsonObject = new JsonObject();
    Log.debugLog(className, "addNewProfile", "", "", "addNewProfile Start");
    NVAgentSettingsDTO profile = addNewProfileEntryInDb(name, description, type, channelId);
    
    if(profile == null)
    {
      jsonObject.addProperty("error ", lastError);
      jsonObject.addProperty("status", "failed");
      Log.debugLog(className, "addNewProfile", "", "", "agent profile null" + jsonObject.toString());
      return jsonObject.toString();
    }

    if (!saveProfileData(profile, data, null))
    {
      jsonObject.addProperty("error", lastError);
      jsonObject.addProperty("status", "failed");
      return jsonObject.toString();
    }
    
    jsonObject.addProperty("status", "success");
    
    // The profile is stored as a string holding JSON, not as a nested object, so a client has to
    // parse "data" a second time.
    jsonObject.addProperty("data", gson.toJson(profile));
    
    Log.debugLog(className, "getDBData", "", "", "addNewProfile Successful. Result - " + jsonObject);
    
    return jsonObject.toString();
  }
  
  /**
   * method to add new entry in agentsettingentry_<CLIENTID> table 
   * @param name  - name of new profile
   * @param description - description  of new profile
   * @param type - type of profile(0 is for browser, 1 is for android, 2 is for windows, 3 for ios)
   * @param channelId id of channel to which profile would associated
   * @return the new profile on success, null if failed to add
   */
  public NVAgentSettingsDTO addNewProfileEntryInDb(String name, String description, String type, String channelId)
  {
    int channelIdValue;
    
    Log.debugLog(className, "addNewProfileEntryInDb", "", "", " addNewProfileEntryInDb Start");
    
    NVAgentSettingsDTO newProfile = new NVAgentSettingsDTO();
    newProfile.setName(name);
    newProfile.setDescription(description);
    newProfile.setType(type);
    // A non-numeric channelId throws NumberFormatException out of this method, because nothing
    // here catches it.
    channelIdValue = Integer.parseInt(channelId);
    newProfile.setChannelId(channelIdValue);
    
    NVReportQuery reportQury = new NVReportQuery();
    String channelName = reportQury.getChannelName(channelIdValue);
    newProfile.setChannelName(channelName);
    // The path is relative to the HPD root and ends with a slash, with the profile name as the
    // directory. Callers append "config.js" or "/config.js" to it.
    newProfile.setPath("/real/default/nv/" + Config.getClientId() + "/" + name + "/");
    
    // Rejects names that escape the client folder. With root /h and client 7, the name "../8/x"
    // resolves to /h/real/default/nv/8/x, which does not start with /h/real/default/nv/7/, so it
    // is refused. An empty name resolves to the base itself and is refused as well.
    String profileBase = Config.getHPDRootPath() + "/real/default/nv/" + Config.getClientId() + "/";
    if(!isInsideFolder(profileBase, Config.getHPDRootPath() + newProfile.getPath()))
    {
      lastError = "Invalid profile name - " + name;
      Log.errorLog(className, "addNewProfileEntryInDb", "", "", lastError);
      return null;
    }
    
    // Both times are seconds since the epoch. A lastActivated of 0 marks a profile that has never
    // been activated.
    newProfile.setLastEdit(System.currentTimeMillis() / 1000);
    newProfile.setCreated(System.currentTimeMillis() / 1000);
    newProfile.setLastActivated(0);
    /**
     * getting max id from agent setting
     */
    int id = getMaxId();
    
    // getMaxId has already set lastError, so the null result carries that message up to
    // addNewProfile.
    if(id == -1)
    {
      return null;
    }
    // The new id is one above the current maximum: a max of 12 gives 13.
    newProfile.setId(id + 1);
    getAgentProfiles(false); // loaded before the insert, so that the new entry joins it once below

    // Text values go through escapeSql before being quoted, while the numeric fields are
    // concatenated directly.
    String query = "INSERT INTO AgentSettingEntry_" + Config.getClientId()
                  + " ( id,name,description,type,channelid,lastedit,lastactivated,created,path) VALUES("
                  + newProfile.getId() + ", '" + escapeSql(newProfile.getName()) + "', '" + escapeSql(newProfile.getDescription()) + "', "
                  + "'" + escapeSql(newProfile.getType()) + "'," + newProfile.getChannelId() + " ," + newProfile.getLastEdit() + ","
                  + newProfile.getLastActivated() + ", " + newProfile.getCreated() + ", '" + escapeSql(newProfile.getPath()) + "')";

    Log.debugLog(className, "addNewProfileEntryInDb", "", "", "Query to add new record - " + query);
    
    try
    {
      DBConnectionManager.updateQuery(query);
    }
    catch(SQLException ex)
    {
      lastError = "Failed to insert new entry into DB. Query - " + query;
      Log.stackTraceLog(className, "addNewProfileEntryInDb", "", "", lastError, ex);
      return null;
    }
    
    // Locks on the list object, the same monitor removeProfile uses, so that concurrent adds and
    // removes on the shared cache do not interleave.
    synchronized(agentProfileList)
    {
      agentProfileList.add(newProfile);
    }
    
    return newProfile;
  }
  
  /**
   * method to get profile data
   * @param name    - name of profile
   * @param path        - hpd location of profile data
   * @param type        - type of profile in string format
   * @return profile data in string format on success and null on failure
   */
  public String getProfileData(String name, String path, String type)
  {
    // Here the name argument is used as a directory segment directly after the HPD root, followed
    // by "/" and path.
    String fileName =  Config.getHPDRootPath() + name + "/" + path; 
     
    Log.debugLog(className, "getProfileData", "", "", "config file name - " + fileName);
    // The current millisecond in the name keeps concurrent reads from sharing an output file.
    String outputFile = Config.getWorkPath() + "/webapps/netvision/logs/config_" + System.currentTimeMillis() + "_.js";
    
    String cmdPath = "node";
    String scriptPath = Config.getWorkPath() + "/webapps/netvision/js/ProfileHandler.js";
    String argumentString = "-t " + type + " -i " + fileName + " -d " + outputFile + " -o getProfile ";
    
    String command = cmdPath + " " + scriptPath + " " + argumentString;
    
    Log.debugLog(className, "getProfileData", "", "", "Command to get config data - '" + command);
    
    CmdExec cmdExec = new CmdExec();
    // CmdExec receives the program and its argument string separately; command is built only for
    // the log. The output Vector is turned into text so it can be searched for the script's
    // failure marker.
    String res = cmdExec.getResultByCommand(cmdPath, scriptPath + " " + argumentString, 1, "dorrerio", "dorrerio").toString();
    if(res.contains("ProfileHandler Failed!"))
    {
      Log.errorLog(className, "getProfileData", "", "", "Failed to get profile data. Command - " + command + "\n Output - " + res);
      return null;
    }

    try
    {
      File file = new File(outputFile);
      String profileData = FileUtils.readFileToString(file);
      // The script's output file is deleted once read, so these one-off files do not accumulate in
      // the logs folder.
      file.delete();
      return profileData;
    }
    catch (IOException ex)
    {
       return null;
    }
  }
  
  /**
   * method make path of file which stores version of the profile file
   * @param profileFileName
   * @param lastEdit
   * @return
   */
  public static String getProfileVersionFileName(String profileFileName, long lastEdit)
  {
    Log.debugLog(className, "getDBData", "", "", "editdatebefoeecavepoch  - "+lastEdit);
    // lastEdit is stored in seconds, so it is multiplied by 1000 for Date. The timestamp is
    // formatted in the server's default time zone.
    Date editdateaftercavepoch = new Date(lastEdit*1000);
    Log.debugLog(className, "getDBData", "", "", "editdataftercavepoch  - "+editdateaftercavepoch);
    String modifiedTS = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(editdateaftercavepoch);
    // Every ".js" in the whole path is removed, not only the extension: ".../config.js" becomes
    // ".../config_<yyyy_MM_dd_HH_mm_ss>.js". getProfileRevesions later matches names of this form.
    return profileFileName.replace(".js", "") + "_" + modifiedTS + ".js";
  }
  
  // returns file name based on given prefix
  static String getTmpFileName(String prefix, String suffix)
  {
    // Names are unique only to the millisecond. The suffix is appended exactly as given, so
    // callers include any dot themselves.
    String file = Config.getWorkPath() + "/webapps/netvision/logs/tmp_" + prefix + "_" + System.currentTimeMillis();
    
    if(suffix != null)
      file += suffix;
    
    return file;
  }
  
  /**
   * Each entry is both a table name (with "_" and the client id appended) and the key of its array
   * in the object getDBData returns.
   */
  static private String metadataTables[] = new String[]
    {
      "nvpagemetadatatable",
      "nvcheckpointtable",
      "nvvariationmetadatatable",
      "nvgoalmetadatatable",
      "nvusersegmenttable",
      "nvcustommetricsmetadatatable",
      "nvusersegmentrulestable"
    };
      

  /**
   * method to get db data from metadata table yin json format 
   * @return jsonobject on success , null on failure
   */
  JsonObject getDBData()
  {
    // Builds one JSON array per metadata table, with each row an object mapping column name to
    // string value. Any SQLException abandons the whole export and returns null with lastError
    // set.
    JsonArray data;
    ResultSetMetaData rsMetaData;
    JsonObject exportData = new JsonObject();
    
    NVReportQuery nvReportQuery = new NVReportQuery();
    
    for (int i = 0; i < metadataTables.length; i++)
    {  
      String query = "select * from " + metadataTables[i] + "_" + Config.getClientId();
      
      if(metadataTables[i].equals("nvpagemetadatatable"))
      {
        // Page metadata excludes negative page ids and rows whose pagenamemethod is 3; user
        // segments exclude id 0.
        query += " where pageid >= 0 and pagenamemethod != 3";
      }
      else if(metadataTables[i].equals("nvusersegmenttable"))
      {
        query += " where id != 0";
      }
      
      Log.debugLog(className, "getDBData", "", "", "Query  - "+query);
      
      try
      {
        ResultSet rs = DBConnectionManager.executeQuery(query);
      
        rsMetaData = rs.getMetaData();
        String pages = "";
        data = new JsonArray();
        JsonObject obj = null;
        
        while(rs.next())
        {
          obj = new JsonObject();
          
          for (int j = 1; j <= rsMetaData.getColumnCount(); j++)
          {
            // For checkpoints, the stored pages value is translated entry by entry through
            // nvReportQuery.getPageId before export.
            if(metadataTables[i].equals("nvcheckpointtable") && rsMetaData.getColumnName(j).equals("pages"))
            {
              pages = rs.getString("pages");
              if(pages.contains(","))
              {
                StringBuilder allPageIds = new StringBuilder();
                
                String [] allPages = pages.split(",");
                
                // Each comma-separated entry is mapped and the results are joined again with
                // commas: "a,b" becomes "getPageId(a),getPageId(b)", with no trailing comma.
                for (int count = 0; count < allPages.length; count++)
                {
                  allPageIds.append(nvReportQuery.getPageId(allPages[count]));
                  
                  if(count < allPages.length - 1)
                  {
                    allPageIds.append(",");
                  }
                }
                obj.addProperty("pages", allPageIds.toString());
              }
              // A single entry without a comma is mapped on its own and converted to a string.
              if(!pages.contains(","))
              {
                obj.addProperty("pages", Integer.toString(nvReportQuery.getPageId(pages)));
              }
            }
            
            else if((metadataTables[i].equals("nvcheckpointtable") || metadataTables[i].equals("nvusersegmentrulestable")) && rsMetaData.getColumnName(j).equals("pageurlpattern"))
            {
              String pageUrlPattern = rs.getString("pageurlpattern");
              
              // A SQL NULL pattern is exported as an empty string, so the property is always
              // present for these two tables.
              if(pageUrlPattern == null)
              {
                pageUrlPattern = "";
              }
              obj.addProperty("pageurlpattern", pageUrlPattern);
              // pages defaults to empty together with the url pattern, unless already set
              if(!obj.has("pages"))
                obj.addProperty("pages", "");
            }
            
            else
            {
              // Other columns are copied by name as strings. A SQL NULL value becomes a JSON null.
              obj.addProperty(rsMetaData.getColumnName(j),(rs.getString(rsMetaData.getColumnName(j))));
            }
          }
          
          data.add(obj);
        }
        
        rs.close();
        exportData.add(metadataTables[i], data);
      } 
      catch (SQLException e)
      {
        lastError = "Error in getting db data for generation of Agent profile file.";
        Log.stackTraceLog(className, "getDBData", "", "", lastError, e);
        return null;
      }
    }

    return exportData;
  }
  
  /**
   * Get layout file name based on type of profile,
   * @param type
   * @return filename or null if not found
   */
  String getLayoutFileName(String type)
  {
    // The type string selects a layout file by index: "2" gives winSdkConfigLayout.json, while "7"
    // or "x" give null.
    int typeIndex;
    
    try
    {
      typeIndex = Integer.parseInt(type);
    }
    catch (NumberFormatException ne)
    {
      return null;
    }
    
    if(typeIndex < WEB_APPLICATION || typeIndex >= layoutFileList.length)
      return null;
    
    return Config.getWorkPath() + "/webapps/netvision/samples/" + layoutFileList[typeIndex];
  }
 
  /**
   * Per-save state. saveProfileData sets these fields, and copyToSlaveNodes, rollbackProfileUpdate
   * and cleanupForSaveProfile read them on the same instance.
   */
  String dbDataFile = null;
  String formDataFile = null;
  String previousVersionFile = null;
  String profileFileName = null;
  
  /**
   * When true, saveProfileData reuses a non-null dbData passed to it instead of querying again.
   * Only updateAgentProfileMetaData sets it, and nothing shown resets it.
   */
  boolean metdataupdate = false;
  
  /**
   * Message of the most recent failure. It is not cleared when a later call succeeds.
   */
  public String lastError = null;
  
  /**
   * method to update meta data in all the profile.
   * @param data - form data in json string format
   * @return  true on success else false
   */
  public boolean updateAgentProfileMetaData(String data)
  {
    // Reads the metadata tables once and shares the result across every profile. If that read
    // returns null, each save falls back to its own query.
    List<NVAgentSettingsDTO> profiles = getAgentProfiles(false);
    
    JsonObject dbData = getDBData();
    
    metdataupdate = true;
    
    boolean allSaved = true;
    // Continues past failures, so one bad profile does not stop the others. The result is false if
    // any save failed.
    for(NVAgentSettingsDTO profile: profiles)
    {
      if(!saveProfileData(getProfileEntry(profile.getName()), data, dbData))
        allSaved = false;
    }
    
    return allSaved;
  }
  
  /**
   * method to update agent profile. Update the formData If formData is in json format and meta data update from DB
   * Provide previous profile version for rollback in case of failure
   * @param profile - profile to updates
   * @param data    - form data in json string format
   * @param dbData  - db data in json format
   * @return true on success else false
   */
  public boolean saveProfileData(NVAgentSettingsDTO profile, String data, JsonObject dbData)
  {
    // Regenerates the whole profile rather than only its metadata, because metaonly is false.
    return saveProfileData(profile, data, dbData, false);
  }
  
  public boolean saveProfileData(NVAgentSettingsDTO profile, String data, JsonObject dbData, boolean metaonly)
  {
    Log.debugLog(className, "saveProfileData", "", "", "Method called - Profile - " + profile + ", Profile Data length - " + data.length());
    
    String cmd;
    
    // The stored path already ends with a slash, so the name contains "//", which the file system
    // treats as a single separator.
    profileFileName = Config.getHPDRootPath() +  profile.getPath() + "/config.js";
    File f = new File(profileFileName);
    if(f.exists())
    {
      //check & create profile version file
      previousVersionFile = getProfileVersionFileName(profileFileName, profile.getLastEdit());
      try
      {
        // For web profiles, older variable names in the file are rewritten to cav_rum_config
        // before the copy, so the version file also carries the new names.
        if(Integer.parseInt(profile.getType()) == WEB_APPLICATION)
        {
          String oldkeyword = "var config =";
          String newkeyword = "var cav_rum_config =";
          
          String strToReplace = FileUtils.readFileToString(f, "UTF-8");
          strToReplace = strToReplace.replace(oldkeyword, newkeyword);
          
          oldkeyword = "CAVNV.init(config)";
          newkeyword = "CAVNV.init(cav_rum_config)";
          strToReplace = strToReplace.replace(oldkeyword, newkeyword);
          
          FileUtils.writeStringToFile(f, strToReplace, "UTF-8");
        }
        
        //creating the version file from the updated file
        FileUtils.copyFile(f, new File(previousVersionFile));
      }
      catch (IOException ex)
      {
        lastError = "Failed to make version File " + previousVersionFile;
        Log.errorLog(className, "saveProfileData", "", "", lastError);
        return false;
      }
    }
    else
    {
      /**
       * in this section we create fresh profile.
       */
      try
      {
        if(Integer.parseInt(profile.getType()) == WEB_APPLICATION)
        {
          // A fresh web profile gets a minimal agent script as the seed; the other types start
          // from an empty JSON object.
          FileUtils.writeStringToFile(f, "var cav_rum_config = {}\n" + "CAVNV.init(cav_rum_config);\n");
        }
        else
        {
          FileUtils.writeStringToFile(f, "{}\n");
        }
        /**Note : JS Agent needs var cav_rum_config in file otherwise agent will not work, Only Web app needs it others no.
         * So for Android/reactSDK/Windows only {} is written but for web both var cav_rum_config ans CAVNV.init() are written
         */
      }
      catch(IOException ex)
      {
        lastError = "Failed to create first agent profile - " + profileFileName;
        Log.stackTraceLog(className, "saveProfileData", "", "", lastError, ex);
        return false;
      }
    }
    
    // The passed dbData is reused only during a metadata-wide update and only when it is non-null;
    // otherwise the tables are queried again.
    if(!metdataupdate || dbData == null)
      dbData = getDBData();
    
    if(dbData == null)
    {
      return false;
    }
    
    // Metadata and form data go to temporary files because they are handed to the Node script as
    // file paths.
    dbDataFile = getTmpFileName("dbData", "json");
    
    try
    {
      FileUtils.writeStringToFile(new File(dbDataFile), dbData.toString());
    }
    catch (IOException ex)
    {
      lastError = "Failed to write db data into file - " + dbDataFile;
      Log.stackTraceLog(className, "saveProfileData", "", "", lastError, ex);
      return false;
    }
    
    formDataFile = getTmpFileName("formData", ".json");
    
    try
    {
      FileUtils.writeStringToFile(new File(formDataFile), data);
    }
    catch (IOException ex)
    {
      lastError = "Failed to dump form data to file - " + formDataFile;
      Log.stackTraceLog(className, "saveProfileData", "", "", lastError, ex);
      // Deletes the metadata file already written before giving up.
      cleanupForSaveProfile();
      return false;
    }
    
    cmd = "node";
    String scriptPath = Config.getWorkPath() + "/webapps/netvision/js/ProfileHandler.js";
    String layoutFileName = getLayoutFileName(profile.getType());
    
    // The profile file is both the input (-i) and the destination (-d), so the script rewrites it
    // in place. The layout is chosen from the profile type.
    String argumentString = " -o generateProfile -i \"" + profileFileName + "\" -d \"" + profileFileName
                          + "\" -D " + dbDataFile + " -F " + formDataFile + " -l "
                          + layoutFileName + " -t " + profile.getType();
    
    // -m tells the script to apply the metadata only.
    if(metaonly)
      argumentString = argumentString + " -m";
    
    String command = cmd + " " + scriptPath + " "+ argumentString; 
    
    CmdExec cmdExec = new CmdExec();
    String res = cmdExec.getResultByCommand(cmd, scriptPath + " "+ argumentString, 1, "dorrerio", "dorrerio").toString();
    
    // Success is recognised only by the "ProfileHandler Success" marker in the output, not by the
    // exit code.
    if (!res.contains("ProfileHandler Success"))
    {
      lastError = "Failed to run command - " + command + ". profile can not be updated. Error - " + res;
      Log.errorLog(className, "saveProfileData", "", "", lastError);
      return false;
    }
    
    // If any node rejects the copy, the local file is restored from the version copy and pushed
    // again to the nodes that already received the new file.
    if(!copyToSlaveNodes())
    {
      rollbackProfileUpdate();
      Log.debugLog(className, "saveProfileData", "", "", "copyToSlaveNodes false");
      return false;
    }
    
    // This updates the DTO passed in, which is the cached object when it came from
    // getProfileEntry, so the next version file is named after this save. A database failure below
    // is only logged, and the method still returns true.
    profile.setLastEdit(System.currentTimeMillis() / 1000);
    
    String query = "update " + AgentSettingTable + Config.getClientId() + " set lastEdit = " + profile.getLastEdit() + " where name = " + "'" + escapeSql(profile.getName()) + "'";
    
    Log.debugLog(className, "saveProfileData", "", "", "Query to update lastEdit of profile entry - " + query);
    
    try
    {
      DBConnectionManager.updateQuery(query);
    }
    catch(SQLException ex)
    {
      Log.stackTraceLog(className, "saveProfileData", "", "", "Failed to run query to update profile lastEdit. Query - " + query + ". Exception - ", ex);
    }
    
    cleanupForSaveProfile();
    
    return true;
  }
  
  /**
   * Syncs one file to one node through nsi_cluster_control. A zero exit code means success; text
   * is used only in the log messages.
   */
  private boolean copyFileToSlave(String file, String text, NVClusterSlaveInfo slave)
  {
    String cmdPath = Config.getHPDRootPath() + "/bin/nsi_cluster_control";
    String agrString = " -o sync -f " + file + " -n " + slave.getName();
    
    Log.debugLog(className, "copyToSlaveId", "", "", "Command to copy " + text + " to slave node - " + cmdPath + agrString);
    
    CmdExec cmdExec = new CmdExec();
    
    Vector<String> out = cmdExec.getResultByCommand(cmdPath, agrString, 1, "dorrerio", "dorrerio");
    if(cmdExec.getExitValue() != 0)
    {
      Log.errorLog(className, "copyToSlaveId", "", "", "Failed to copy " + text + " to slave node. Command - " + cmdPath + agrString + ", output - " + out.toString());
      return false;
    }
    
    return true;
  }
  
  /**
   * Nodes that received the new profile file, kept so that rollbackProfileUpdate can send them the
   * restored file.
   */
  List<NVClusterSlaveInfo> copiedToSlave = null;
  private boolean copyToSlaveNodes()
  {
    // Outside cluster mode there is nothing to push, so this counts as success.
    if(NVCluster.clusterEnable == false)
      return true;
     
    Log.debugLog(className, "copyToSlaveNode", "", "", "Method Called"); 
    
    List<NVClusterSlaveInfo> slaveList = new ArrayList<NVClusterSlaveInfo>(NVCluster.getSlaveList().values());
    
    int selfSlaveId = NVCluster.selfSlaveId;
    // A self id of -1 is treated as node 1, so this node is skipped when iterating the cluster.
    if(selfSlaveId == -1)
      selfSlaveId = 1;
    //Hardcoded to 1 for non cluster mode
    
    Log.debugLogAlways(className, "copyToSlaveNode", "", "", "SELF SLAVE ID" + selfSlaveId + " slave node ");
    
    for(NVClusterSlaveInfo slave: slaveList)
    {
      if(slave.getSlaveId() == selfSlaveId)
      {
        //Dont copy to self
        Log.debugLogAlways(className, "copyToSlaveNode", "", "", "SELF SLAVE ID" + selfSlaveId + " slave node " + slave.getSlaveId());
        continue;
      }
      
      // Stops at the first node that fails. Nodes added before it are the ones the rollback
      // re-syncs.
      if(!copyFileToSlave(profileFileName, "profile", slave))
        return false;
      
      if(copiedToSlave == null)
        copiedToSlave = new ArrayList<NVClusterSlaveInfo>();
      copiedToSlave.add(slave);
      
      if(previousVersionFile != null)
      {
        // A failed version-file copy is ignored; only the profile file decides success.
        copyFileToSlave(previousVersionFile, "previousProfileVersion", slave);
      }
    }
    
    Log.debugLog(className, "copyToSlaveNode", "", "", " Profile copied to all nodes successfully");
    return true;
  }
  /**
   * Replays the incoming request on every other node with mode=false appended and productKey
   * renamed to internalProductKey, so "?productKey=k&name=p" becomes
   * "?internalProductKey=k&name=p&mode=false". Response codes and bodies are only logged, and no
   * failure is reported to the caller.
   */
  private void deleteToSlaveNodes(HttpServletRequest request)
  {
    
    String userName = "";
     
    Log.debugLog(className, "deleteToSlaveNodes", "", "", "Method Called");
    
    List<NVClusterSlaveInfo> slaveList = new ArrayList<NVClusterSlaveInfo>(NVCluster.getSlaveList().values());
    int selfSlaveId = NVCluster.selfSlaveId;
    if(selfSlaveId == -1)
      selfSlaveId = 1;
    //Hardcoded to 1 for non cluster mode
    
    userName = NVCluster.getSlaveEntry(selfSlaveId).getControllerName();
    
    
    
    Log.debugLogAlways(className, "", "", "", "SELF SLAVE ID" + selfSlaveId);
    
    for(NVClusterSlaveInfo slave: slaveList)
    {
      if(slave.getSlaveId() == selfSlaveId)
      {
        //Dont send to self
        Log.debugLogAlways(className, "deleteToSlaveNodes", "", "", "SELF SLAVE ID" + selfSlaveId + " slave node " + slave.getSlaveId());
        continue;
      }
      //execute query on farm
      String url =  slave.getProtocol()+"://"+slave.getTomcatIp()+":"+slave.getTomcatPort()+request.getRequestURI()+"?"+request.getQueryString()+"&"+"mode=false";
      url = url.replace("?productKey=", "?internalProductKey=");
      url = url.replace("&productKey=", "&internalProductKey=");
      Log.debugLogAlways(className, "deleteToSlaveNodes", "", "", "url:" + url);
      
      String inputLine = "";
      String response="";
      URLConnection con = NVUtils.getURLConnection(url);
      
     
      try
      {
          
          // Reading the response code sends the request. A failure here is printed, and the body
          // read below is still attempted.
          Log.debugLogAlways(className, "deleteToSlaveNodes", "", "", ((HttpURLConnection)con).getResponseCode()+"");
      }
      catch (IOException e1)
      {
          e1.printStackTrace();
      }
 try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));) 
      {
          while ((inputLine = in.readLine()) != null)
          {
              response = response + inputLine;
          }
      } 
      catch (IOException e)
      {
          e.printStackTrace();
          Log.stackTraceLog(className, "deleteToSlaveNodes", "", "", "EXCEPTION", e);          
      }
      
      Log.debugLogAlways(className, "deleteToSlaveNodes", "", "", "RESPONSE:URL" + response);
      
    }
    
    return;
  }
  private void cleanupForSaveProfile()
  {
    // Using cleanTmp variable as a hidden configuration to keep tmp files around for debugging purpose
    // By default tmp files are removed; setting nv.profile.cleanTmpData to false keeps them
    boolean cleanTmp = true;
    
    // Boolean.parseBoolean does not throw, and it returns false for anything other than "true" in
    // any case, so any other configured value keeps the files.
    String useConf = Config.getValue("nv.profile.cleanTmpData");
    if(useConf != null)
    {
      try
      {
        cleanTmp = Boolean.parseBoolean(useConf);
      }
      catch(Exception ex)
      {
      }
    }

    if(cleanTmp)
    {
      if(dbDataFile != null)
      {
        new File(dbDataFile).delete();
        // Clearing the fields after deleting makes repeated cleanup calls no-ops.
        dbDataFile = null;
      }

      if(formDataFile != null)
      {
        new File(formDataFile).delete();
        formDataFile = null;
      }
    }

    return;
  }

  private void rollbackProfileUpdate()
  {
    // With no version copy, the profile was new, so the generated file is simply deleted.
    if(previousVersionFile == null)
    {
      new File(profileFileName).delete();
      cleanupForSaveProfile();
      return;
    }

    if(previousVersionFile != null)
    {
      try
      {
        // Restores the previous content and then pushes it to every node recorded as having
        // received the new file. Temporary files are cleaned up on every exit path.
        FileUtils.copyFile(new File(previousVersionFile), new File(profileFileName));
      }
      catch(IOException ie)
      {
        Log.stackTraceLog(className, "rollbackProfileUpdate", "", "", "Failed to rollback profile with previous version", ie);
        cleanupForSaveProfile();
        return;
      }

      if(copiedToSlave != null && copiedToSlave.size() > 0)
      {
        for(NVClusterSlaveInfo slave : copiedToSlave)
        {
          copyFileToSlave(profileFileName, "profile", slave);
        }
      }
    }

    cleanupForSaveProfile();

    return;
  }
  
  public String[] getProfileRevesions(String name, String path)
  {
    String filesList[]; 
    final String method = "getProfileRevesions"; 
    Log.debugLog(className, method, "", "", "Method called. Profile Name - " + name + ", path - " + path);
    
    // Accepts either an absolute path or one relative to the HPD root, trying the path as given
    // first. It returns null if neither exists.
    File dir = new File(path);
    
    if(!dir.exists())
    {
      Log.debugLog(className, method, "", "", "Path: '" + path + "' doesn't exists");
      
      String newPath = Config.getHPDRootPath() + path;

      Log.debugLog(className, method, "", "", "Checking in path: '" + newPath + "'"); 
      
      dir = new File(newPath);
      if(!dir.exists())
      {
        lastError = "Path '" + path + "' doesn't exists.";
        Log.errorLog(className, method, "", "", lastError); 
        return null;
      }
    }
    
    filesList = dir.list(new FilenameFilter()
    {
      @Override
      public boolean accept(File dir, String name)
      {
        // Matches version files such as config_<digits and underscores>.js, which is the form
        // getProfileVersionFileName produces, as well as config.js.bck. The unescaped dot matches
        // any character.
        if (name.matches("config_[0-9_]+.js") || name.matches("config.js.bck"))
          return true;
        return false;
      }
    });
    
    return filesList;
  }
  
  /**
   * method to remove Profile. Removes profile's revision directory,revision config.js files,config.js and DB entry of profile.
   * @param name - name of profile
   * @param sourceNode - node where api generated(useless for cluster slave list)
   * @param request - incoming request, forwarded to the slave nodes
   * @return true on success and false on failure
   */
  public boolean removeProfile(String name, String sourceNode, HttpServletRequest request)
  {
    String fileName;
    
    NVAgentSettingsDTO profileEntry = null;
    
    //force database reload
    getAgentProfiles(true);
    
    profileEntry = getProfileEntry(name);
    
    if(profileEntry == null)
    {
      lastError = "Profile '" + name + "' does not present in backend";
      return false;
    }
    
    // The stored path ends with a slash, so "config.js" is appended directly. If that file is
    // missing, the delete fails and the method returns false before the revisions or the database
    // row are touched.
    fileName = Config.getHPDRootPath() + profileEntry.getPath() + "config.js";
    Log.debugLogAlways(className, "removeProfile", "", "", fileName);
    File file = new File(fileName);
    
    if(!file.delete())
    {
      lastError = "Failed to remove profile file from disk. File - " + fileName;
      Log.errorLog(className, "removeProfile", "", "", lastError);
      return false;
    }
    
    // get all file of profile revisions
    String file_list[] = getProfileRevesions(name, Config.getHPDRootPath() + profileEntry.getPath());
    
    // Failure to delete one revision is only logged, and the remaining revisions are still
    // attempted.
    for (int i = 0; i < file_list.length; i++)
    {
      Log.debugLogAlways(className, "removeProfile", "", "", "File" + file_list[i]);
      File fileprofile = new File(Config.getHPDRootPath() + profileEntry.getPath() + file_list[i]);
      
      if(!fileprofile.delete())
      {
        Log.errorLog(className, "removeProfile", "", "", "Failed to remove profile reveision - " + profileEntry.getPath() + file_list[i]);
      }
    }
    
    // delete the profile directory
    File profileDir = new File(Config.getHPDRootPath() + profileEntry.getPath());
    // The directory is removed only if it is empty after the deletions above; anything else left
    // inside keeps it.
    if(profileDir.list().length == 0 && !profileDir.delete())
    {
      Log.errorLog(className, "removeProfile", "", "", "Failed to delete profile directory - " + fileName);
    }
   
    // A null sourceNode marks a request that originated on this node. Only such a request is
    // forwarded to the other nodes and removes the database row; a forwarded request deletes local
    // files only.
    if( NVCluster.clusterEnable && sourceNode ==null)//handling only in controller
    {
      deleteToSlaveNodes(request);
    }
    
    if(sourceNode == null)
    {
      String query = "delete from " + AgentSettingTable + Config.getClientId() + " where name = " + "'" + escapeSql(name) + "'";
      
      Log.debugLog(className, "removeProfile", "", "", "Query to delete profile entry - " + query);
      
      try
      {
        DBConnectionManager.updateQuery(query);
      }
      catch(SQLException ex)
      {
        lastError = "Query to delete profile entry failed. Query - " + query;
        Log.stackTraceLog(className, "removeProfile", "", "", lastError, ex);
        return false;
      }
      
      synchronized(agentProfileList)
      {
        // Removes the entry obtained from the reloaded cache, which is the same object held in the
        // list.
        agentProfileList.remove(profileEntry);
      }
    }
    return true;
  }
 
  /**
   * method to get all profile Entries from profile list 
   * @param name - name of profile
   * @return NVAgentSettingsDTO  on success else null
   */
  public static NVAgentSettingsDTO getProfileEntry(String name)
  {
    // Exact, case-sensitive name match. Because of the load order, the most recently edited row
    // wins when names repeat.
    List<NVAgentSettingsDTO> profiles = getAgentProfiles(false);
    for(NVAgentSettingsDTO profile: profiles)
    {
      Log.debugLogAlways(className, "getProfileEntry", "", "", profile.getName() + " " + profile.getPath() + " " + profile.getId());
      if(profile.getName().equals(name))
      {
        return profile;
      }
    }
    return null;
  }
  
  /**
   * method to hpd start time
   * @return hpd start time in sec
   */
  public long getHpdStartTime()
  {
    String scriptPath = "";
    String command = "";
    String hpdShellBin = null;
    CmdExec cmdExec = new CmdExec();

    //get the controller name
    String controllerName;
    try
    {
      // The controller name is taken from the work path: splitting "/opt/c1/work" on "/" yields an
      // empty first element, so index 3 is "work". A path with fewer components throws, which is
      // caught and returns -1.
      controllerName = Config.getWorkPath().split("/")[3];
    }
    catch(Exception ex)
    {
      lastError = "Error in getting  start time of hpd - ";
      Log.stackTraceLog(className, "getHpdStartTime", "", "", lastError, ex);
      return -1;
    }

    Log.debugLog(className, "getHpdStartTime", "", "", "Controller Name - " + controllerName);

    hpdShellBin = "/etc/init.d/hpd";

    //form hpd path for pl mode
    if(!controllerName.equals("work"))
    {
      // For any controller other than "work" the init script name gets a suffix, such as
      // /etc/init.d/hpd_work2. An extra call is made with "start_time" inside the program string,
      // and its output is not used.
      hpdShellBin += "_" + controllerName;
      scriptPath = hpdShellBin + " start_time";
      cmdExec.getResultByCommand(scriptPath, " ", 1, "dorrerio", "dorrerio");
    }

    scriptPath = hpdShellBin;
    command = "start_time";

    Vector outVector = cmdExec.getResultByCommand(scriptPath, command, 1, "dorrerio", "dorrerio");

    if(cmdExec.getExitValue() != 0)
    {
      Log.errorLog(className, "getHpdStartTime", "", "", "Failed to rum the command for hpd ");
      return -1;
    }
    
    String s = "";
    Log.debugLog(className, "dggdg", "", "", "getting outVectors - " + outVector);
    // Only the last output line is kept; it is parsed as the start timestamp.
    for (int index = 0; index < outVector.size(); index++)
    {
      s = (String) outVector.get(index);
    }
     
    Log.debugLog(className, "dggdg", "", "", "gettinG Starttime - " + s);
    // hpd start time
    return ExecutionDateTime.convertFormattedDateToMilliscond(s, "yyyy-MM-dd HH:mm:ss", null)/1000;
  }
  
  /**
   * method to apply changes by using hpd_sp_rt_debug
   * @param name - name of profile 
   * @return jsonobject on  success
   */
  public JsonObject applyChanges(String name)
  {
    String command = "";
    String scriptPath = "";
    CmdExec cmdExec = null;
    String res = "";
    JsonObject object = new JsonObject();
    NVAgentSettingsDTO profile = null;
    
    Log.debugLog(className, "applyConfigChanges", "", "", "getting hpdstarttime - " + name);
    
    // -1 aborts the call. A value of 0 is only logged, and the changes are still sent.
    long hpdStartTime = getHpdStartTime();
    Log.debugLog(className, "applyConfigChanges", "", "", "getting hpdstarttimeagaain - " + hpdStartTime);
    
    if(hpdStartTime == -1)
    {
      Log.errorLog(className, "applyChanges", "", "", "Failed to get hpd start time");
      return setError(object, "Internal Error");
    }
    
    if(hpdStartTime == 0)
    {
      Log.errorLog(className, "applyChanges", "", "", "HPD is down, can not apply Changes. Please restart hpd!");
    }
    
    // An empty name skips the profile lookup, and the response then carries no "data".
    if(!name.equals(""))
    {
      profile = getProfileEntry(name);
      
      if(profile == null)
        return setError(object, "Profile - " + name + " not found");
    }
    
    if(NVCluster.clusterEnable == false)
    {
      scriptPath = Config.getHPDRootPath() + "/bin/hpd_sp_rt_debug";
      command = " ";
      
      String sendCmd = scriptPath + command;

      Log.debugLog(className, "applyConfigChanges", "", "", "Command to apply profile changes - " + sendCmd + hpdStartTime);

      cmdExec = new CmdExec();
      res = cmdExec.getResultByCommand(scriptPath, command, 1, "dorrerio", "dorrerio").toString();
      
      if(cmdExec.getExitValue() != 0)
      {
        lastError = "hpd_sp_rt_debug failed. Error - " + res;
        Log.errorLog(className, "applyChanges", "", "", "failed to apply changes. error - " + lastError);
        return setError(object, lastError);
      }
    }
   // clsuter case
    else
    {
      scriptPath = Config.getHPDRootPath() + "/bin/nsi_cluster_control";
      // In cluster mode a single nsi_cluster_control call runs hpd_sp_rt_debug on all nodes.
      command = " -o update -n All -u hpd_sp_rt_debug";

      String sendCmd = scriptPath + command;

      Log.debugLog(className, "applyConfigChanges", "", "", "Command to apply profile changes - " + sendCmd);

      Log.debugLog(className, "applyConfigChanges", "", "", "getting hpdstarttime - " + hpdStartTime);

      cmdExec = new CmdExec();
      res = cmdExec.getResultByCommand(scriptPath, command, 1, "dorrerio", "dorrerio").toString();

      if(cmdExec.getExitValue() != 0)
      {
        // The script's failure marker is stripped so that only the remaining output appears in the
        // error.
        lastError = "nsi_cluster_control failed. Error - " + res.replace("nsi_cluster_control failed!", "");
        Log.errorLog(className, "applyChanges", "", "", "failed to apply changes. error - " + lastError);
        return setError(object, lastError);
      }
    }
  
    // updating the last activated field for agent profiles.
    long today = System.currentTimeMillis() / 1000;
    
    // There is no where clause, so every profile row gets the activation time, not just the named
    // profile. The cached entries are updated to match below, even if this query fails.
    String query = "update " + AgentSettingTable + Config.getClientId() + " set lastActivated = " + today; 
    
    try
    {
      DBConnectionManager.updateQuery(query);
    }
    catch(SQLException ex)
    {
      Log.stackTraceLog(className, "applyChanges", "", "", "Warning! Changes applied but query failed to update database entry. Query - " + query, ex); 
    }
    
    List<NVAgentSettingsDTO> profileList = getAgentProfiles(false);
    
    for(NVAgentSettingsDTO entry: profileList)
    {
      entry.setLastActivated(today);
    }
    
    // Success here is reported as "pass", while addNewProfile reports "success".
    object.addProperty("status", "pass");
    
    if(!name.equals(""))
    {
      object.addProperty("data", gson.toJson(profile));
    }
    
    return object;
  }
  
  /**
   * method to set status and error 
   * @param object  - jsonobject
   * @param error   - error  
   * @return jsonobject object
   */
  public static JsonObject setError(JsonObject object, String error)
  {
    // Modifies and returns the same object, so callers can return the result directly.
    object.addProperty("status", "failed");
    object.addProperty("error", error);
    return object;
  }
  
  /**
   * method to get getAgentProfileList
   * @return  json obj of profile list
   */
  public static JsonObject getAgentProfileList()
  {
    JsonObject jsonObject = new JsonObject();
    
    List<NVAgentSettingsDTO> profileList = getAgentProfiles(false);
    
    jsonObject.addProperty("status", "pass");
    // "data" holds the whole cached list serialized as JSON text inside a string property.
    jsonObject.addProperty("data", gson.toJson(profileList));
    
    return jsonObject;
  }
  
}
