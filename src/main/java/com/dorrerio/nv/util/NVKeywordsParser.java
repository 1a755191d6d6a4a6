/*
 * Reads and rewrites the rum.conf keyword file under the HPD root path and its companion
 * .pendingRum.conf, and runs an external command to apply the changes. getRumData fills the static
 * set of multi-line keywords from a comma-separated list and returns the current file as JSON,
 * giving multi-line keywords as arrays. changeKeywords relies on that set to decide which posted
 * keys replace single lines and which replace whole groups of lines, so getRumData must have run
 * first for grouping to happen. changeKeywords prunes old backups, renames the current rum.conf to
 * a timestamped backup, then writes both files; applyChanges reports pass or failed from the
 * script's exit code.
 */
package com.dorrerio.nv.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVKeywordsParser
{
    /**
     * Keywords that may occur on several lines, one value per line; only getRumData adds to it, it
     * is shared by every instance and never cleared, so names from earlier calls stay in effect.
     */
    private static Set<String> setMultiplelineKeywords = new HashSet();
  /**
   * Message of the last failure from applyChanges; a later success does not reset it.
   */
  public String lastError = null;
  String className ="NVKeywordsParser";

  /**
   * Replaces .pendingRum.conf with one "key value" line per entry of jsobj, in the JSONObject's
   * key order; the old file is deleted first, and any exception is logged instead of thrown.
   */
  public void changependingKeywords(JSONObject jsobj) throws IOException
  {
    try
    {
      StringBuilder outData = new StringBuilder();
      
      String hpdPath = Config.getHPDRootPath();
      String selectedCavPath = hpdPath + "/rum/config/.pendingRum.conf";

      File selectedCavFile = new File(selectedCavPath);
      selectedCavFile.delete();
      
      
      for (Object key : jsobj.keySet())
      {
          
        String keyStr = (String)key;
        
        Object keyvalue = jsobj.get(key);
        outData.append(keyStr+ " " + keyvalue + "\n");
      }
   
         
      try (BufferedWriter bw = new BufferedWriter(new FileWriter(selectedCavFile)))
      {
        bw.write(outData.toString());
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog("KeyWordParser", "replace", "", "","Exception: ", e);
    }
    
  }

  public JSONObject applyChanges()
  {
    Log.debugLog(className, "applyConfigChanges", "", "", "");
    JSONObject js = new JSONObject();
    CmdExec cmdExec = new CmdExec();
    String cmd = Config.getHPDRootPath() + "/bin/nv_rtc_changes";
    String flags = "-c";

    String command = cmd + flags;

    Log.debugLog(className, "applyConfigChanges", "", "", "Command to apply profile changes - " + command);
    // Runs the script with -c as svcuser; the returned text is discarded and only the exit code
    // decides the outcome, with any non-zero code giving status failed.
    cmdExec.getResultByCommand(cmd, flags, 1, "svcuser", "svcuser").toString();
    if (cmdExec.getExitValue() != 0)
    {
      lastError = "Failed to apply run time changes";
      Log.errorLog(className, "applyChanges", "", "", "failed to apply changes. error - " + lastError);
      return setError(js, lastError);
    }
    else
    {
      js.put("status", "pass");
      return js;
    }
  }
  /**
   * Marks js as failed with the given message and returns the same object, so callers can return
   * it directly.
   */
  public static JSONObject setError(JSONObject js, String errorMsg)
  {
    js.put("status", "failed");
    js.put("error", errorMsg);
    return js;
  }
  /**
   * Merges the posted keys into rum.conf and .pendingRum.conf. For a single-line key, matching
   * lines are rewritten in place and an unmatched key is added at the top; for a multi-line
   * keyword, the value must be a string holding a JSON array that replaces all lines of that
   * keyword. Every exception is caught and logged, so a failure part way leaves only what was
   * already written.
   */
  public void changeKeywords(JSONObject jsobj) throws IOException
  {

    Log.debugLogAlways(className, "changeKeywords", "", "", "check for post data rum.conf keywords" + jsobj);
    BufferedReader br = null;
    BufferedReader pbr = null;
    BufferedWriter bw1 = null;
    try
    {
      String content = null;
      
      // Pruning runs before this call makes its own backup, so after the rename below at most 30
      // backups exist.
      DeleteBackupFiles();
       
       Date date= new Date(System.currentTimeMillis());
       SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
       String strdate = sdf.format(date);
     
      StringBuilder outData = new StringBuilder();
      StringBuilder outpendingData = new StringBuilder();
      
      String hpdPath = Config.getHPDRootPath();
      String cavPath = hpdPath + "/rum/config/rum.conf";
      String pendingcavPath = hpdPath + "/rum/config/.pendingRum.conf";
      
      ArrayList<String> lines = new ArrayList<>();
      Map<String,List<String>> pendinglines = new HashMap<String,List<String>>();
      br = new BufferedReader(new FileReader(cavPath));
      File f = new File(pendingcavPath);
      
      
      
      if(f.exists()){
         pbr = new BufferedReader(new FileReader(pendingcavPath));
        while ((content = pbr.readLine()) != null) 
        {
          System.out.println("LINEEE" + content);
          
          String[] data = content.split("\\s+");
          // Multi-line keywords from the pending file are grouped by keyword with data[1] as the
          // value; all other lines are kept whole and in order.
          if(setMultiplelineKeywords.contains(data[0].trim()))
          {
            if(pendinglines.containsKey(data[0].trim())){
              List<String> existingList = pendinglines.get(data[0]);
              existingList.add(data[1]);
              pendinglines.put(data[0], existingList);
            }else{
               List<String> newList = new ArrayList<String>();
               newList.add(data[1]);
               pendinglines.put(data[0], newList);
            }
          }else{
               lines.add(content);
          }
        }
      }

      File   selectedrumFile = new File(cavPath);
      File   pendingselectedCavFile = new File(pendingcavPath);
      
      ArrayList<String> rumLines = new ArrayList<>();
      Map<String,List<String>> rumMultiLines = new HashMap<String,List<String>>();
      
      while ((content = br.readLine()) != null)  
      {
         
        String[] data = content.split("\\s+");
        String lineKey = data[0];
       
        // The key is taken from after the '#', e.g. "#KEY 5" gives KEY, so a commented line is
        // still matched against the multi-line set by its keyword.
        if(data[0].contains("#")){
           String[] data1 = data[0].split("#");
           if(data1.length > 1)
             lineKey=data1[1];
        }
        if(setMultiplelineKeywords.contains(lineKey.trim()))
       {
         
         // Commented lines of multi-line keywords are dropped, while other commented lines stay in
         // rumLines.
         if(!data[0].contains("#")){
          if(rumMultiLines.containsKey(lineKey)){
              List<String> existingList = rumMultiLines.get(lineKey);
              existingList.add(data[1]);
              rumMultiLines.put(lineKey, existingList);
            }else{
               List<String> newList = new ArrayList<String>();
               newList.add(data[1]);
               rumMultiLines.put(lineKey, newList);
            }
        }
       }else{
         rumLines.add(content);
       }
         
      }
      
      
      for (Object key : jsobj.keySet())
      {
          
        String keyStr = (String)key;
        Object keyvalue = jsobj.get(key);
        String checkStr = "";
        String checkPendingStr = "";
         
         
          for(int i=0;i<rumLines.size();i++){
        
            String[] data = rumLines.get(i).split("\\s+");
            // An active line with the same key gets the new value; every match is rewritten, so
            // duplicate lines all end up equal.
            if(data[0].trim().equals(keyStr)){
              System.out.println("key>>>>>"+keyStr+" file"+data[0]); 
              rumLines.set(i, keyStr+" "+keyvalue);
              checkStr = "found";
            }
            // Commented lines whose first token contains the key are removed by substring match:
            // posting NV_X drops "#NV_X 5" and also "#NV_XY 1". Decrementing i keeps the loop from
            // skipping the line that shifts into the removed slot.
            if(data[0].contains(keyStr) && data[0].contains("#")){
             rumLines.remove(i); 
             i--;
            }
           
          }

          // Pending lines get the same in-place replacement, but commented pending lines are not
          // removed.
          for(int i=0;i<lines.size();i++){
        
            String[] data = lines.get(i).split("\\s+");
            if(data[0].equals(keyStr)){
              System.out.println("pendingkey>>>>>"+keyStr+" file"+data[0]); 
              lines.set(i, keyStr+" "+keyvalue);
              checkPendingStr = "found";
            } 
          }
         
           // The posted value replaces the whole group in both maps; it is cast to String and
           // parsed as a JSON array, so any other type ends the method through the catch.
           if(setMultiplelineKeywords.contains(keyStr))
           {
               rumMultiLines.remove(keyStr);
               pendinglines.remove(keyStr);
              System.out.println(jsobj.get(key));
              JSONArray arr = (JSONArray)new JSONParser().parse(((String)jsobj.get(key)));
              Iterator arrayitr = arr.iterator();   
              List<String> newlist = new ArrayList<String>();
              while(arrayitr.hasNext()){
                 
                 newlist.add((String)arrayitr.next());
               } 
                // An empty array leaves the keyword absent from both maps, so none of its lines
                // are written.
                if(!newlist.isEmpty()){
                  rumMultiLines.put(keyStr, newlist);
                  pendinglines.put(keyStr, newlist);
                }   
           }
         
        // Keys with no matching line are written before the existing lines, so new keys appear at
        // the top; NV_MULTIDISK_OVERLOAD_THRESHOLD is never added to the pending file this way,
        // though an existing pending line for it is still updated.
        if(!checkStr.equals("found") && !setMultiplelineKeywords.contains(keyStr))  
          outData.append(keyStr+ " " + keyvalue + "\n");
        if(!checkPendingStr.equals("found") && !setMultiplelineKeywords.contains(keyStr) && !keyStr.equals("NV_MULTIDISK_OVERLOAD_THRESHOLD")) 
          outpendingData.append(keyStr+ " " + keyvalue + "\n"); 
      }
      
      for(int i=0;i<rumLines.size();i++)
      {
        outData.append(rumLines.get(i)+"\n");
      }
      
      for(int i=0;i<lines.size();i++)
      {
        outpendingData.append(lines.get(i)+"\n");
      }
      
      // Multi-line keywords go last, one "key value" line per element; HashMap iteration sets the
      // order between keywords, while values of one keyword keep their list order.
      rumMultiLines.entrySet().stream().forEach(entry ->{
    	  
          entry.getValue().forEach(value ->{
              
               outData.append(entry.getKey()+" "+value+"\n");
          });  
         
      });
      
      pendinglines.entrySet().stream().forEach(entry ->{
    	  
          entry.getValue().forEach(value ->{
              
               outpendingData.append(entry.getKey()+" "+value+"\n");
          });  
         
      });
     
      
      
      // The current file is kept as rum_<yyyy_MM_dd_HH_mm_ss>.conf, a name DeleteBackupFiles later
      // recognises, before the new content is written.
      if(selectedrumFile.exists())
      {
        System.out.println("File Exist");
        selectedrumFile.renameTo(new File(Config.getHPDRootPath() +"/rum/config/rum_"+strdate+".conf"));
      }

      // bw1 is closed in the finally block, which flushes the new content; the pending file is
      // written and closed by try-with-resources.
      bw1 = new BufferedWriter(new FileWriter(selectedrumFile));
             
             bw1.write(outData.toString());
      
               
      try (BufferedWriter bwr = new BufferedWriter(new FileWriter(pendingselectedCavFile)))
      {
        bwr.write(outpendingData.toString());
      }

    }
    catch (Exception e)
    {
      Log.stackTraceLog("KeyWordParser", "replace", "", "","Exception: ", e);
    }
    finally
    {
      try
      {
        if (br != null)
        {
          br.close();
        }
      }
      catch (IOException e)
      {
        Log.stackTraceLog(className, "changeKeywords", "", "", "Exception", e);
      }
     try
      {
        if (pbr != null)
        {
          pbr.close();
        }
      }
      catch (IOException e)
      {
        Log.stackTraceLog(className, "changeKeywords", "", "", "Exception", e);
      }  
      try
      {
        if (bw1 != null)
        {
          bw1.close();
        }
      }
      catch (IOException e)
      {
        Log.stackTraceLog(className, "changeKeywords", "", "", "Exception", e);
      }
    }
  }

  /**
   * Keeps the 29 most recently modified rum_*.conf backups in the config directory and deletes the
   * rest. Sorting newest first puts the kept files at indexes 0 to 28; with 31 backups, indexes 29
   * and 30, the two oldest, are deleted.
   */
  public void DeleteBackupFiles()
  {
      String path = (Config.getHPDRootPath() + "/rum/config/");
      FilenameFilter filter = new FilenameFilter() {

          @Override
          public boolean accept(File dir, String name) {
              // Accepts names made of rum_, then digits and underscores, then .conf, which covers
              // the timestamped backups changeKeywords creates.
              if (name.matches("rum_[0-9_]+.conf")) 
              {
                  return true; 
              }
              else 
              {
                  return false; 
              }
          }    
      };
      File[] backupFiles = new File(path).listFiles(filter); 

      Arrays.sort(backupFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

      for (int i=0; i < backupFiles.length; i++) 
      { 
          File f=backupFiles[i];
                  
          if(i>28)
          {
              f.delete(); 
          }
      }
   }
  
  /**
   * Adds each comma-separated name in data to the multi-line keyword set, then returns rum.conf as
   * a JSON string, or null if it cannot be read. Blank lines and lines starting with '#' are
   * skipped; the key is the text before the first space and the value is the rest rejoined with
   * single spaces, so "KEY a b" gives KEY -> "a b". Multi-line keywords collect every value into a
   * JSON array in file order, while a repeated single-line key keeps only its last value.
   */
  public String getRumData(String data)
  {
    if(data!=null && !data.equals("")){
        String[] list = data.split(",");
        for(String ele : list){
           setMultiplelineKeywords.add(ele); 
        }     
    }  
    
    String content = null;
    String hpdPath = Config.getHPDRootPath();
    String cavPath = hpdPath + "/rum/config/rum.conf";
    JSONObject js = new JSONObject();
   
    
    try (BufferedReader br = new BufferedReader(new FileReader(cavPath)))
    {
      while((content = br.readLine()) != null) 
      {
        if (content.trim().length() > 0 && content.charAt(0) != '#')   // Ignore Comments
        {
          String[] str = content.split(" ");
          ArrayList<String> valuelist = new ArrayList<String>();
          for(String ele : str){
               
              valuelist.add(ele);
          }
         String key = str[0];
         valuelist.remove(0);
         String value = String.join(" ",valuelist);
         if(setMultiplelineKeywords.contains(key)){
            if(js.containsKey(key)){
              JSONArray valarr = (JSONArray)js.get(key);
              valarr.add(value);
              
              js.put(key, valarr);
            }else{
              JSONArray valarr = new JSONArray();
              valarr.add(value);
              js.put(key, valarr);
            }
             
        }else{
          js.put(key, value);
        }  
          
        }  
      }  
      br.close();
      return js.toString();
    }
    catch (IOException e)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      return null;
    }

  }
}
