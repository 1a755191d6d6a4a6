/*
 * Tracks which sync modules still have pending work in a version.txt file under the work
 * environment's netvision logs, and bumps a resource version counter once none remain. getModule
 * builds a comma-separated list of module names from the confList array in syncConfig.js.
 * deleteModule and deleteLen each consume one entry from the first line of version.txt, either by
 * removing a module name or by decrementing a count, and carry over any "ERROR" and "modified :
 * true" marker lines. When nothing remains, checkAndDelete removes version.txt and reports whether
 * it was marked modified, and only then, with no error recorded, updateVersionFile increments the
 * number in .pdResourceVersion.
 */
package com.dorrerio.nv.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVVersionHandler
{
  private static String className = "NVVersionHandler";
  /**
   * Shared by every caller; getModule overwrites it only when confList has entries, so an empty
   * confList or an early failure returns whatever an earlier call left here.
   */
  public static String moduleList = new String();

  public static String getModule()
  {
    Log.rsyncLog(className, "getModule", "", "", "method called.");
    JSONArray array = new JSONArray();
    try {
      String syncConfigPath = Config.getWorkEnvPath() + "/webapps/sys/syncConfig.js";
      JSONParser parser =new JSONParser();
      JSONObject jsonobj =  (JSONObject)parser.parse(new FileReader(syncConfigPath));
      array = (JSONArray) jsonobj.get("confList");
      // The first record replaces moduleList and later ones are appended after a comma, so records
      // with modules "a" and "b" yield "a,b".
      for(int i=0; i<array.size();i++) {
                JSONObject record = (JSONObject) array.get(i);
                if(i==0)
                   moduleList=(String) record.get("module");
                else
                  moduleList =moduleList +","+ (String) record.get("module");
            }
      Log.rsyncLog(className, "getModule", "", "", "moduleList: "+moduleList.toString());
    } catch (Exception e) {
      Log.stackTraceLog(className, "getModule", "", "", "Exception - ", e);
    }
    return moduleList;
  }

  
  public static void deleteModule(String modulename)
  {
   NVSyncUtility syncUtility= new NVSyncUtility();
    Log.rsyncLog(className, "deleteModule", "", "", "modulename: "+modulename);
    String filepath  = Config.getWorkEnvPath() + "/webapps/netvision/logs/version.txt";
    String module = "";
    String modified = "";
    try {
      try (FileReader reader = new FileReader(filepath)) {
        try (BufferedReader br = new BufferedReader(new FileReader(filepath))) {
          // The first line holds the comma-separated modules still pending; an empty file leaves
          // it null, so the split below throws and the call ends in the logged exception.
          module = br.readLine();
          Log.rsyncLog(className, "deleteModule", "", "", "module: "+module);
          String line;
          while ((line = br.readLine()) != null) {
            // Remaining lines are joined without separators, so only substring checks such as
            // "ERROR" or "modified : true" are meaningful on this text.
            modified = modified + line ;
            Log.rsyncLog(className, "deleteModule", "", "", "current line: "+line);
          }
        
        List list = new ArrayList(Arrays.asList(module.split(",")));
        Log.rsyncLog(className, "deleteModule", "", "", "Before removing list:-- "+list);
        // remove(Object) drops only the first matching name, and an unknown name leaves the list
        // unchanged; for a first line "a,b,c" and modulename "b" the rewritten line is "a,c".
        list.remove(modulename);
        Log.rsyncLog(className, "deleteModule", "", "", "After removing list:-- "+list);
        Iterator<String> iterator = list.iterator();
        String remainingModules = "";
        while (iterator.hasNext()) {
          if (remainingModules.equals("")) {
            remainingModules = remainingModules + iterator.next();
          } else {
            remainingModules = remainingModules + "," + iterator.next();
          }
        }
        Log.rsyncLog(className, "list.size--", "", "", list.size()+"");
        Log.rsyncLog(className, "modified", "", "", "modified"+modified.contains("ERROR"));
        // recoverFile runs whenever an error marker is present, before deciding whether the file
        // is deleted or rewritten.
        if(modified.contains("ERROR")) {                          // for delete the error in module
         Log.rsyncLog("NVVersionHandler", "delete method", "", "", "error found");
         syncUtility.recoverFile();
        }
        // With the last module removed, the version file is deleted, and the resource version is
        // bumped only if the file was marked modified and carried no error.
        if (list.size() == 0) {
          boolean status = checkAndDelete();
          if(status==true && !modified.contains("ERROR")){
          updateVersionFile();
          }
        } 
        else {
          Log.rsyncLog(className, "modified----------", "", "", modified);   
          // FileWriter without append truncates version.txt, so the file ends up holding exactly
          // the remaining modules plus the preserved markers.
          try(FileWriter fw1 = new FileWriter(filepath);BufferedWriter bw1 = new BufferedWriter(fw1)) {
            bw1.append(remainingModules);
            if (modified.contains("ERROR"))
              bw1.append("\nERROR");
             if (modified.contains("modified : true"))
              bw1.append("\nmodified : true");
            Log.rsyncLog(className, "modified----------", "", "", modified);
          }
        }
        
      } 
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "deleteModule", "", "", "Exception - ", e);
    }
  }
   public static boolean checkAndDelete()
   {
    NVSyncUtility syncUtility= new NVSyncUtility();
    Log.rsyncLog(className, "checkAndDelete", "", "", "method called");
    String filepath = Config.getWorkEnvPath() + "/webapps/netvision/logs/version.txt";
    File vfile = new File(filepath);
    String version = "";
    String mod="";
    // A missing file returns false, so callers skip the version bump.
    if (!vfile.exists()) {
      Log.rsyncLog(className, "checkAndDelete", "", "", "version file doesnot exist.");
      return false;
    }
    try {
      boolean flag =false;
      try (BufferedReader br = new BufferedReader(new FileReader(filepath)); FileReader fw = new FileReader(filepath)) {
        File file = new File(filepath);
        String line;
        while ((line = br.readLine()) != null) {
          mod = mod + line;
        }
        Log.rsyncLog(className, "checkAndDelete", "", "Before Delete", "delete file");
        // The file is deleted whenever it was read, whatever its content; the return value only
        // tells whether any line, the first included, contained "modified".
        file.delete();
        Log.rsyncLog(className, "checkAndDelete", "", "After Delete", "deleted file");
        if(mod.contains("modified")){
          Log.rsyncLog(className, "checkAndDelete", "", "", "file contains modified:true");
          flag=true;
        }
      }
      return flag;
    } catch (Exception e) {
      Log.stackTraceLog(className, "checkAndDelete", "", "", "Exception - ", e);
    }
    // Reached only after an exception, which reports the file as unmodified.
    return false;
  } 
  
   public static void updateVersionFile()
   {
    Log.rsyncLog(className, "updateVersionFile", "", "", "method called");
    String filepath = Config.getWorkEnvPath() + "/webapps/netvision/logs/Temp.txt";
    File tfile = new File(filepath);
    Log.rsyncLog(className, "updateVersionFile", "", "", "before temp file called");
    // Temp.txt is removed before the counter is read; if it does not exist, delete just returns
    // false.
    tfile.delete();
    Log.rsyncLog(className, "updateVersionFile", "", "", "after temp file called");
    int version=0;
    try {
        String filepath2 = Config.getHPDRootEnvPath() + "/rum/.pdResourceVersion";
       File pdFile = new File(filepath2);
        // read the current version completely before the file is truncated for writing
        try (BufferedReader br = new BufferedReader(new FileReader(filepath2))) {
          String currentLine;
          // Each line is stripped of spaces by joining its non-blank words and then parsed as an
          // int, so " 12 " gives 12 and the last line read wins; an empty file leaves version at 0
          // and writes 1.
          while ((currentLine = br.readLine()) != null) {
            String[] words = currentLine.split(" ");
            String numbr = "";
            for (int j = 0; j < words.length; j++) {
              if (!"".equals(words[j].trim())) {
                numbr = numbr + words[j] ;
              } else {
                numbr = numbr + "";
              }
            }
            version = Integer.parseInt(numbr);
          }
        }
        // Example: a file holding "41" is rewritten as "42"; a line that does not parse throws
        // before this point, so the file is left untouched.
        version++;
        Log.rsyncLog(className, "updateVersionFile", "", "", "Updated version: "+String.valueOf(version));
        try (FileWriter fw1 = new FileWriter(filepath2); BufferedWriter b1 = new BufferedWriter(fw1)) {
          b1.write(String.valueOf(version));
        }
      } catch (Exception e) {
      Log.stackTraceLog(className, "checkAndDelete", "", "", "Exception - ", e);
    }
    
  }
  
  public static void deleteLen()
  {
   NVSyncUtility syncUtility= new NVSyncUtility();
    Log.rsyncLog(className, "deleteLen", "", "", "length: ");
    String filepath = Config.getWorkEnvPath() + "/webapps/netvision/logs/version.txt";
    String module = "";
    String modified = "";
    try {
      try (FileReader reader = new FileReader(filepath)) {
        try (BufferedReader br = new BufferedReader(new FileReader(filepath))) {
          module = br.readLine();
          Log.rsyncLog(className, "deleteLen", "", "", "module: "+module);
          String line;
          while ((line = br.readLine()) != null) {
            modified = modified + line ;
            Log.rsyncLog(className, "deleteLen", "", "", "current line: "+line);
          }
        
        // Here the first line of version.txt is a pending count rather than module names; "3"
        // becomes 2 and is written back, while "1" reaches zero and takes the delete-and-bump
        // path.
        int len =  Integer.parseInt(module);
        len--;
          if(modified.contains("ERROR")) {                     // recover when an error was recorded
          Log.rsyncLog("NVVersionHandler", "", "", "", "error found");
          syncUtility.recoverFile();
        }
        if (len == 0) {
          boolean status = checkAndDelete();
          if(status==true && !modified.contains("ERROR")){
          updateVersionFile();
          }
        } 
        else {
        Log.rsyncLog(className, "else", "", "", "else");
        // The file is truncated first because the writer below opens in append mode; without this
        // the new count would follow the old content.
        try(FileWriter fw2 = new FileWriter(filepath);BufferedWriter bw2 = new BufferedWriter(fw2)) {
          bw2.write("");
        }
        try(FileWriter fw1 = new FileWriter(filepath,true);BufferedWriter bw1 = new BufferedWriter(fw1)) {
         bw1.append(len+"");
         // Markers are re-added after the count, so the same ERROR and modified checks work on the
         // next call.
         if(modified.contains("modified : true"))
        bw1.append("\nmodified : true");        
        if(modified.contains("ERROR"))
        bw1.write("\nERROR");
        Log.rsyncLog(className, "modified", "", "", modified);
          
        }
        }
        
      } 
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "deleteLen", "", "", "Exception - ", e);
    }
  }

 
}
