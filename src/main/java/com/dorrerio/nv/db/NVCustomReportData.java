/*
 * Keeps a shared, in-memory map from a key to a JSON array of report definitions that are parsed
 * from files under the reports work directory. On web-app start, and again on loadJSONDataArray,
 * it fills the map in three steps. It loads "standard" from the .crq files that sit directly in
 * customreports. It adds one entry per subdirectory of customreports, keyed by the directory name.
 * It loads "templatedatamodel" from the .dmcrq files in templatereports/datamodel.
 * getJSONArrayData picks out the arrays one user may see. addJsonData and deleteJsondata write or
 * remove one .crq file, after checking by canonical path that it stays under customreports, and
 * then update the map. In cluster mode a saved file is pushed to the other nodes by an external
 * command.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.dto.NVClusterSlaveInfo;
import com.dorrerio.nv.util.CmdExec;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVCustomReportData implements ServletContextListener 
{
  /**
   * Used only as the class tag in log calls.
   */
  private  static String className = "NVCustomReportData";
  private boolean response = false;
  /**
   * Computed once per instance when it is built, and ends in a slash; callers append either
   * "customreports/" or "/customreports/", and the doubled separator still resolves to the same
   * directory.
   */
  private String filePathstandard = Config.getWorkPath() + "/webapps/reports/";
  /**
   * Static, so the listener instance fills it and every other instance reads and changes the same
   * map and the same array objects.
   */
  private static HashMap<String, JSONArray> reportHashMap = new HashMap<String, JSONArray>();

  
  @Override
  public void contextDestroyed(ServletContextEvent arg0) 
  {
  }

  /**
   * Loads all report data when the web application starts.
   **/
  @Override
  public void contextInitialized(ServletContextEvent arg0) 
  {
    
     // The order matters: the subdirectory pass runs after "standard" and before the template
     // pass. A subdirectory named "standard" would therefore replace the standard entry, while one
     // named "templatedatamodel" would be replaced by the template load.
     reportHashMap.put("standard", createJSONArrayData(filePathstandard+"/customreports/"));
     getCustomReportData();
     getTemplateReportData();
  }
  
  /**
   * Read .dmcrq files from templatereports/datamodel and put them in reportHashMap with templatedatamodel json object name.
   **/
  private void getTemplateReportData()
  {
      Log.debugLog(className, "getTemplateReportData", "", "", "method start.");
            
      reportHashMap.put("templatedatamodel", createJSONArrayTemplateData(".dmcrq"));
  }

  /**
   *
   * @param fileextansion that need to parse
   * @return Json Array of these files
   */
  private JSONArray createJSONArrayTemplateData(String fileextansion)
  {
    // The directory is fixed; only the extension comes from the caller.
    File f = new File(filePathstandard+"templatereports/datamodel/");
    
    JSONArray jsonarray = new JSONArray();
    // A missing directory gives an empty array rather than null, so the map key is still filled.
    if(!f.exists())return jsonarray;
    
    String[] listoffiles = f.list();
    try
    {
      // One try surrounds the whole loop, so the first file that fails to parse ends the scan. For
      // example, if File.list returns a.dmcrq, b.dmcrq (bad) and c.dmcrq in that order, only a is
      // returned. File.list gives no fixed order.
      for (int i = 0; i < listoffiles.length; i++)
      {
        String fileName = listoffiles[i];
        boolean response;

        if (fileName.endsWith(fileextansion))
        {
          // try-with-resources closes the reader even when parsing throws.
          try (FileReader bpreader = new FileReader(f + File.separator + fileName))
          {
            JSONObject jsonObject = (JSONObject) new JSONParser().parse(bpreader);
            if (!(response = jsonarray.add(jsonObject)))
            {
              System.out.println("error in file: " + fileName + ", response: " + response);
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "createJSONArrayTemplateData", "", "", "Exception: ", e);
    }
    return jsonarray;
  }
  
  /**
   * Refreshes all report JSON data. 
   **/
  public void loadJSONDataArray()
  {
    Log.debugLog(className, "loadJSONDataArray", "", "", "method called.");
    reportHashMap.put("standard", createJSONArrayData(filePathstandard+"/customreports/"));
    getCustomReportData();
    getTemplateReportData();
  }
  /**
   * Returns the templatexls JsonArray.
   **/  
  public JSONArray getTemplateName() {
    Log.debugLog(className, "getTemplateName", "", "", "method called.");

    // The branch is empty, so a missing "templatexls" entry makes this method return null; none of
    // the loaders in this class put that key.
    if(!reportHashMap.containsKey("templatexls"))
    {
    }
    
    return reportHashMap.get("templatexls");
     
  }
  
  /**
   * Parses each .crq file directly inside filepath (subdirectories are not searched) and tags it
   * with its base name. Unlike the template loader, the try here is per file, so a bad file is
   * logged and skipped while the rest still load.
   */
  private JSONArray createJSONArrayData(String filepath)
  {
    Log.debugLog(className, "createJSONArrayData", "", "", "method called and filepath = "+filepath);
    JSONArray jsonarray = new JSONArray();
    
    File  f = new File(filepath);
    if(!f.exists())return jsonarray;
    
    String[] listoffiles = f.list();
    for (int i = 0; i < listoffiles.length; i++) 
    {
      String fileName = listoffiles[i];
      FileReader bpreader = null;
      try
      {    
        if (fileName.endsWith(".crq")) 
        {
          bpreader = new FileReader(filepath + File.separator +fileName); 
          JSONObject jsonObject = (JSONObject) new JSONParser().parse(bpreader);
          
          // replace strips every ".crq" occurrence, so "a.crq.crq" becomes "a".
          jsonObject.put("crqname",fileName.replace(".crq", ""));
          
          jsonarray.add(jsonObject);                  
        }    
      }
      catch(Exception e)
      {
        Log.stackTraceLog(className, "createJSONArrayData", "", "", "Error parsing file : " + fileName + "  ", e);
      }
      finally
      {
        // The reader is opened outside try-with-resources, so it is closed here; a failure to
        // close is ignored.
        if(bpreader!=null)
        {
          try {
          bpreader.close(); 
          } catch (IOException e) {}
        }
      }
    }   
 
    return jsonarray;
}
   
   /**
    * Adds one map entry per user directory. The key is the directory name as listed, and the value
    * holds only the .crq files in that directory.
    */
   private void getCustomReportData()
   {
       Log.debugLog(className, "getCustomReportData", "", "", "method called.");
       
       try
       {
           File jsonCustomFilePath = new File(filePathstandard+"customreports/");
           if(!jsonCustomFilePath.exists())return;
           
           // If the path exists but is not a directory, list returns null and the loop throws; the
           // catch then logs it, and any entries already put stay in the map.
           String[] directories = jsonCustomFilePath.list(new FilenameFilter() 
              {
                @Override
                public boolean accept(File current, String name) {
                  return new File(current, name).isDirectory();
                }
              });
           
           
           for(int i =0;i<directories.length;i++)
           {
              Log.debugLog(className, "getCustomReportData", "", "", "customFilePath: " +jsonCustomFilePath+File.separator+directories[i]+File.separator);
                reportHashMap.put(directories[i], createJSONArrayData(jsonCustomFilePath+File.separator+directories[i]+File.separator));
           }
       }
       catch(Exception e)
       {
        Log.stackTraceLog(className, "getCustomReportData", "", "", "Exception:",e);
       }
   }

   /**
    * Returns only the shared arrays plus the caller's own entry; other users' arrays are left out.
    * The values are the map's own array objects, so changing them changes the map.
    */
   public JSONObject getJSONArrayData(String userName)
   {
    Log.debugLog(className, "getJSONArrayData", "", "", "method called.");
    
    JSONObject json = new JSONObject();
    
    if(reportHashMap.containsKey("standard")) //standard report json data array
    { 
        json.put("standard",reportHashMap.get("standard"));
    }
    
    if(reportHashMap.containsKey("default")) //default report json data array
    { 
        json.put("default",reportHashMap.get("default"));
    }
    
    if(reportHashMap.containsKey(userName)) //Custom report json data array
    { 
        json.put(userName,reportHashMap.get(userName));
    }
    
    if(reportHashMap.containsKey("templatedatamodel")) //template report json data array
    {   
      json.put("templatedatamodel",reportHashMap.get("templatedatamodel"));
      // Added only alongside templatedatamodel; if the map has no "templatexls" key the value put
      // is null.
      json.put("templatexls",reportHashMap.get("templatexls")); 
    }
    
    return json;
   }
   
   public HashMap<String, JSONArray> getCustomReportJsonMap()
   {
     // Hands out the live static map, not a snapshot.
     return reportHashMap;
   }
   
  /**
   * add json data in file,
   */   
  public boolean addJsonData(JSONObject crquery, String userName) 
  {
    // The steps run in this order: check the location, write the file, replace the entry in
    // memory, then sync. It returns false on a bad location or a failed write; a failed sync is
    // only logged. A missing "name" makes the file "null.crq" through string concatenation.
    Log.debugLog(className, "addJsonData", "", "", "method called and user name: "+userName+" and json Object: "+crquery);

    JSONArray jsonArray = new JSONArray();
    File reportFile = null;
    File userDir = new File(filePathstandard+File.separator+"customreports"+File.separator+userName);
    File customDir = new File(filePathstandard+File.separator+"customreports");
    String crqFileName = crquery.get("name")+".crq";
    boolean validLocation;
    // "standard" (trimmed, any case) maps to customreports itself; any other user maps to
    // customreports/<userName>. Comparing canonical paths rejects names that resolve elsewhere:
    // userName "../x" gives a userDir outside customreports, so the check fails and false is
    // returned.
    if(userName.trim().toLowerCase().equals("standard"))
      validLocation = isInsideFolder(customDir, new File(customDir, crqFileName));
    else
      validLocation = isInsideFolder(customDir, userDir) && isInsideFolder(userDir, new File(userDir, crqFileName));

    if(!validLocation)
    {
      Log.errorLog(className, "addJsonData", "", "", "Invalid report location for user name: "+userName+" and report name: "+crquery.get("name"));
      return false;
    }
    
    //check first in ReportHashMap
    if(reportHashMap.containsKey(userName)) //Custom report json data array
    {   
        // The map's own array is reused, so the removal and add below change it in place.
        jsonArray = reportHashMap.get(userName);
    }
    
    //now store in .crq file   
    if(userName.trim().toLowerCase().equals("standard"))
    {
         reportFile = new File(customDir, crquery.get("name")+".crq");
         Log.debugLog(className, "addJsonData", "", "", "json file: "+reportFile);         
    }
    else 
    {
        reportFile = new File(filePathstandard+File.separator+"customreports"+File.separator+userName+File.separator+crquery.get("name")+".crq");

        // The user directory is created with mkdir, which makes one level only, unless the
        // trimmed, lowercased user name equals the report name; the file path built is the same as
        // above.
        if(!userName.trim().toLowerCase().equals(crquery.get("name")))
        {   
            userDir.mkdir();
            reportFile = new File(filePathstandard+File.separator+"customreports"+File.separator+userName+File.separator+crquery.get("name")+".crq");
            Log.debugLog(className, "addJsonData", "", "", "json file: "+reportFile);
        }
    }    
    
    // FileWriter truncates an existing file, so saving a report under the same name overwrites it.
    try (FileWriter fileWriter = new FileWriter(reportFile); BufferedWriter fbw = new BufferedWriter(fileWriter))
    {
      fbw.write(crquery.toString());
    } 
    catch (Exception e) 
    {
        Log.stackTraceLog(className, "addJsonData", "", "", "Exception: ", e);
    return false;
}
    // Memory is updated only after a successful write; an entry of the same name is replaced.
    for(int i = jsonArray.size() - 1; i >= 0; i--)
    {
      // The loop walks backward so that removing index i does not shift entries still to be
      // checked. String.valueOf makes a missing name compare equal to "null".
      if(String.valueOf(((JSONObject) jsonArray.get(i)).get("name")).equals(String.valueOf(crquery.get("name"))))
        jsonArray.remove(i);
    }
    jsonArray.add(crquery)  ;
    // The put is needed when the user had no entry, because jsonArray is then a fresh array that
    // the map does not hold.
    reportHashMap.put(userName, jsonArray);
    // Sync failure does not change the result: the file and memory are already updated and true is
    // returned.
    if(!copyToSlaveNodes(reportFile.toString()))
      Log.debugLog(className, "addJsonData", "", "", "copyToSlaveNodes false");
    return true;
  }

  public boolean deleteJsondata(String crqname,String userName )
  {
    // It first reloads everything from disk, then removes the matching entries from the user's
    // array, then deletes the file. The stored name is trimmed before comparing, but crqname is
    // not. If nothing matches, fileName stays null and the path ends in "null.crq". It returns
    // true only when File.delete succeeds.
    Log.debugLog(className, "deleteJsondata", "", "", "method called and json data name: "+crqname+", user name: "+userName);
    File file;
    String  fileName = null;
    boolean result;
    
    // The reload replaces the map's arrays with new objects, so the removal below acts on fresh
    // data.
    loadJSONDataArray();
    
    JSONArray newarray = new JSONArray();
    
    try 
    {        
       if(reportHashMap.containsKey(userName)) //Custom report json data array
        { 
          JSONArray jsonArray  = reportHashMap.get(userName);
          for(int i=0;i<jsonArray.size();i++)
          {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            
            if(jsonObject.get("name").toString().trim().equals(crqname))   
            {
              jsonArray.remove(i);
              fileName = (String)jsonObject.get("name");
            }
          }
          
          reportHashMap.put(userName, jsonArray);
        }     
      
      if(userName.trim().toLowerCase().equals("standard"))
      {
          file = new File(filePathstandard+File.separator+"customreports"+File.separator+fileName+".crq");
          Log.debugLog(className, "deleteJsondata", "", "", "file name: "+file);
          if(!isInsideFolder(new File(filePathstandard+File.separator+"customreports"), file))
            return false;
          result = file.delete();
      }
      else
      {
          file = new File(filePathstandard+File.separator+"customreports"+File.separator+userName+File.separator+fileName+".crq");
          Log.debugLogAlways(className, "deleteJsondata", "", "", "file name: "+file);
          File userDir = new File(filePathstandard+File.separator+"customreports"+File.separator+userName);
          if(!isInsideFolder(new File(filePathstandard+File.separator+"customreports"), userDir) || !isInsideFolder(userDir, file))
            return false;
          result = file.delete();

      }      
      if (result)return true;
      else    return false;
    } 
    catch (Exception e)
    {
        Log.stackTraceLog(className, "deleteJsondata", "", "", "Exception: ", e);
    return false;
}

  }

  /**
   * Canonical paths resolve "." and ".." and symbolic links before comparing. Appending the
   * separator stops a sibling such as /w/customreports2/x from matching base /w/customreports. The
   * base itself does not count as inside itself, and an IOException counts as outside.
   */
  private boolean isInsideFolder(File base, File target)
  {
    try
    {
      String basePath = base.getCanonicalPath();
      String targetPath = target.getCanonicalPath();
      return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }
    catch (IOException e)
    {
      return false;
    }
  }

  private boolean copyFileToSlave(String filePath, String fileName , NVClusterSlaveInfo slave) 
  {
    // The copy succeeds only when the process exit value is 0; fileName appears only in the log
    // text.
    String cmd = Config.getHPDRootPath()+"/bin/nsi_cluster_control";
    String arguments = " -o sync -f \"" + filePath + "\" -n " + slave.getName();
    
    Log.debugLog(className, "copyToSlaveId", "", "", "Command to copy "+ fileName + " to slave node - " + cmd + arguments);  
    CmdExec cmdExec = new CmdExec();  
    Vector output = cmdExec.getResultByCommand(cmd, arguments, 1, "<USERNAME>", "<PASSWORD>");
    if(cmdExec.getExitValue() != 0) 
    {
        Log.errorLog(className, "copyFileToSlave", "", "", "Failed to copy "+ fileName + " to slave node. Command - "+cmd + arguments +", output - " + output.toString());
      return false; 
    }
    return true;
  }
  
  /**
   * In cluster mode it loops over the slave list, skips this node's own id and stops at the first
   * node that fails, so later nodes are not tried.
   */
  private boolean copyToSlaveNodes(String filePath) 
  {
      //Note: For non-cluster mode, clusterEnable is false so returning true
      if(!NVCluster.clusterEnable) //for local mode
        return true;
      
      Log.debugLog(className, "copyToSlaveNodes", "", "", "Method Called");
      
      List<NVClusterSlaveInfo> list = new ArrayList<NVClusterSlaveInfo>(NVCluster.getSlaveList().values());  
      int selfNode = NVCluster.selfSlaveId;
      
      // A self id of -1 is treated as 1, so node 1 is then skipped as this node.
      if(selfNode== -1)
        selfNode = 1;
    
      Log.debugLogAlways(className, "copyToSlaveNode", "", "", "SELF SLAVE ID"+ selfNode + " slave node " );
      for (NVClusterSlaveInfo slave : list)
      { 
        if(slave.getSlaveId()==selfNode)
        { 
          Log.debugLogAlways(className, "copyToSlaveNodes", "", "", "SELF SLAVE ID"+ selfNode + " slave node " + slave.getSlaveId());
          continue;
        }    
        // "profile" is only the label used in the log message.
        if(copyFileToSlave(filePath, "profile", slave) == false)   
          return false;
       }
      
      Log.debugLog(className, "copyToSlaveNodes", "", "", " Profile copied to all nodes successfully"); 
      return true;
  }
}
