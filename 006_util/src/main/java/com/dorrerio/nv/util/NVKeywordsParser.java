/*
 * Reads and rewrites the RUM keyword configuration under the HPD root's rum/config directory,
 * where every line has the form "keyword value". changeKeywords merges a JSON map of keyword
 * values into rum.conf and the hidden .pendingRum.conf. Before it writes, it prunes old backups
 * through DeleteBackupFiles and moves the old rum.conf aside as a timestamped backup.
 * changependingKeywords instead replaces .pendingRum.conf with just the given keywords.
 * applyChanges runs the nv_rtc_changes tool and reports the result as a status JSON object, and
 * getRumData reads rum.conf back as a JSON string.
 */
package com.dorrerio.nv.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.json.simple.JSONObject;

public class NVKeywordsParser {
  /**
   * Set by a failed applyChanges call; a later passing call does not clear it.
   */
  public String lastError = null;
  String className = "NVKeywordsParser";

    
   
  /**
   * Replaces .pendingRum.conf with exactly the given keywords, one "key value" line each, in the
   * JSONObject's key order; exceptions are logged, not thrown.
   */
  public void changependingKeywords(JSONObject keywords) throws IOException { 
         
        try {
        
            StringBuilder fileContent = new StringBuilder();
            
            String pendingConfPath = Config.getHPDRootPath() + "/rum/config/.pendingRum.conf";
             File file = new File(pendingConfPath);
               file.delete();
            
            for (Object key : keywords.keySet()) {
                
                String keyStr = (String) key;
                Object keyvalue = keywords.get(key);
                
                fileContent.append(keyStr+" "+ keyvalue + "\n");
               
        }
        try (
                   BufferedWriter writer = new BufferedWriter(
                            new FileWriter(file))) {
            writer.write(fileContent.toString());
        }
        } catch (Exception e) {
            Log.stackTraceLog("KeyWordParser", "replace", "", "", "Exception: ", e);
       
    }
}
    /**
     * Runs nv_rtc_changes with "-c". Exit code 0 gives {"status":"pass"}; any other code stores
     * the message in lastError and returns status "failed" with that error through setError.
     */
    public JSONObject applyChanges(){
       Log.debugLog(className, "applyConfigChanges", "", "", "");
       JSONObject response = new JSONObject();

       CmdExec cmdExec = new CmdExec();

        String commandPath = Config.getHPDRootPath() + "/bin/nv_rtc_changes";
        String args = "-c";
        String command = commandPath + args;

       Log.debugLog(className, "applyConfigChanges", "", "", "Command to apply profile changes - " + command);
       cmdExec.getResultByCommand(commandPath, args, 1, "dorrerio", "dorrerio").toString();
       if(cmdExec.getExitValue()!=0)
       {
           lastError = "Failed to apply run time changes";
           Log.errorLog(className, "applyChanges", "", "", "failed to apply changes. error - "+lastError);

           return setError(response,lastError);
       }
       else
       {
           response.put("status", "pass");
           return response;
       }
    }

    /**
     * Fills in the given object and returns the same instance, so a stage of "x" yields status
     * "failed" and error "x" on the caller's object.
     */
    public static JSONObject setError(JSONObject obj, String stage)
    {
      obj.put("status","failed");
      obj.put("error",stage);
      return obj;
    }

  
    /**
     * A keyword whose first token is already in a file has that line replaced by "key value". One
     * not found is written ahead of all existing lines. rum.conf is first renamed to
     * rum_<yyyy_MM_dd_HH_mm_ss>.conf and then written again. Errors are logged, not rethrown.
     */
    public void changeKeywords(JSONObject keywords) throws IOException {

        BufferedReader bufferedReader = null;
        BufferedReader pendingBufferedReader = null;
        BufferedWriter bufferedWriter = null;
        try{
            System.out.println(" check for post data rum.conf keywords" + keywords);
            Object keyvalue;
            // Pruning runs before this call's backup exists, so afterwards up to 29 older backups
            // plus the new one remain.
            DeleteBackupFiles();
            Date date = new Date(System.currentTimeMillis());
       
            DateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");  
            String frmatDate = df.format(date);  
            String line;
            
            StringBuilder fileContent = new StringBuilder();
            StringBuilder pendingfileContent = new StringBuilder();
        
        
            String confFilePath = Config.getHPDRootPath() + "/rum/config/rum.conf";
            String keywordKey_file;
            String pendingKeywordKey_file;
            String pendingConfPath = Config.getHPDRootPath() + "/rum/config/.pendingRum.conf";
            List<String> lines = new ArrayList<>();
            // rum.conf is opened before anything is written, so if it is missing the exception
            // reaches the catch below and neither file changes.
            bufferedReader = new BufferedReader(new FileReader(confFilePath));
               
            if((new File(pendingConfPath)).exists())
            {
                pendingBufferedReader = new BufferedReader(new FileReader(pendingConfPath));
                while ((line = pendingBufferedReader.readLine()) != null) {
                   System.out.println("LINEEE"+line);
                    lines.add(line); 
                }
            }
        
            File newFile = new File(confFilePath);
            File pendingFile = new File(pendingConfPath);
            
            List<String> list= new ArrayList<String>();
            
            while ((line = bufferedReader.readLine()) != null) {
                list.add(line); 
            }
                
            
            for(Object key : keywords.keySet()) {

            // Reset for each keyword; "found" stops the keyword from also being appended as a new
            // line.
            keywordKey_file = "";

            pendingKeywordKey_file = "";
            String keywordKey = (String) key;
            keyvalue = keywords.get(key);

            //check rum.conf entry
            for (int i = 0; i < list.size(); i++) {

            String[] values = list.get(i).split("\\s+");

            if(values[0].trim().equals(keywordKey))
            {
               System.out.println("key>>>>>"+keywordKey+" file"+values[0]);
              list.set(i,keywordKey+ " " +keyvalue);
                
                
                keywordKey_file = "found";
            }
            // Any first token holding both the keyword and '#' matches as a substring, so for
            // keyword NV_X both "#NV_X" and "#NV_X2" are removed.
            if(values[0].contains(keywordKey) && values[0].contains("#") ) {
                    // drop the commented-out entry of this keyword
                    list.remove(i);
                    // Step back so the line that shifted into slot i after the removal is still
                    // checked.
                    i--;
              }
           
        }
            
            
            //check pending rum entry
             for (int i = 0; i < lines.size(); i++) {

            String[] values = lines.get(i).split("\\s+");

            // Unlike the rum.conf scan, this compares without trim and leaves commented lines in
            // place.
            if(values[0].equals(keywordKey))
            {
                System.out.println("pendingkey>>>>>"+keywordKey+" file"+values[0]);
            lines.set(i,keywordKey+ " " +keyvalue);
            pendingKeywordKey_file = "found";
            }
            }
        
        
        if (!keywordKey_file.equals("found")) { //insert keyword
            fileContent.append(keywordKey + " " + keyvalue + "\n");
        }
        
        // NV_MULTIDISK_OVERLOAD_THRESHOLD is never added to the pending file as a new line, though
        // an existing pending line for it is still updated.
        if(!pendingKeywordKey_file.equals("found") && !keywordKey.equals("NV_MULTIDISK_OVERLOAD_THRESHOLD")) //insert keyword
            {
            pendingfileContent.append(keywordKey+ " " + keyvalue + "\n");
            }
       
    }
            
             // Existing lines come after the new keywords. Example: rum.conf "A 1" with keywords
             // {A:2, B:3} is rewritten as "B 3" then "A 2".
             for (int i = 0; i < list.size(); i++) {
                fileContent.append(list.get(i)+"\n");
            }

              for (int i = 0; i < lines.size(); i++) {
                pendingfileContent.append(lines.get(i)+"\n");
            }

            
            if (newFile.exists()) {
                System.out.println("File Exist");
                // The backup name matches the rum_[0-9_]+.conf pattern that DeleteBackupFiles
                // prunes.
                newFile.renameTo(new File(Config.getHPDRootPath() + "/rum/config/rum_" + frmatDate + ".conf"));
            }

            bufferedWriter = new BufferedWriter(new FileWriter(newFile));
            bufferedWriter.write(fileContent.toString());
        
            try (
                   BufferedWriter pendingBufferwriter = new BufferedWriter(
                            new FileWriter(pendingFile))) {
                pendingBufferwriter.write(pendingfileContent.toString());
            }  
                
         } catch (Exception e) {
            Log.stackTraceLog("KeyWordParser", "replace", "", "", "Exception: ", e);
        }
        finally {
        
            // Each stream closes in its own try, so one failed close doesn't skip the rest;
            // closing bufferedWriter flushes the new rum.conf content.
            try {
                    if(bufferedReader!=null) {
                        bufferedReader.close();
                    }
            } catch(IOException e) {
                    Log.stackTraceLog(className, "changeKeywords", "", "", "Exception", e);
            }
        
            try {
                    if(pendingBufferedReader!=null) {
                        pendingBufferedReader.close();
                    }
            } catch(IOException e) {
                    Log.stackTraceLog(className, "changeKeywords", "", "", "Exception", e);
            }
        
             try {
                    if(bufferedWriter!=null) {
                        bufferedWriter.close();
                    }
                } catch(IOException e) {
                    Log.stackTraceLog(className, "changeKeywords", "", "", "Exception", e);
                }  
        }
}
    
    
    /**
     * Sorted newest first, indexes 0 to 28 survive, so the 29 most recently modified backups are
     * kept and older ones deleted.
     */
    public void DeleteBackupFiles()
    {
        File file;
        int i;
        
        String path = Config.getHPDRootPath() + "/rum/config/";
	 File dir = new File(path);
             File[] files = dir.listFiles(new FilenameFilter() {
                 public boolean accept(File dir, String name1) {
                     return (name1.matches("rum_[0-9_]+.conf"));
                 }
               });
      
//      to get latest modified files first
        Arrays.sort( files, LastModifiedFileComparator.LASTMODIFIED_REVERSE );
 
      for (i = 0; i < files.length; i++) {
     
          file = files[i];
        if(i > 28)
        {
            file.delete();
        }
      }
      
     
    }
    
    /**
     * Maps each rum.conf line's first token to the rest of the line, skipping blank lines and
     * lines starting with '#'; on a read error it logs and returns null.
     */
    public String getRumData()
    {
	String confFilePath = Config.getHPDRootPath() + "/rum/config/rum.conf";
        JSONObject rumData = new JSONObject();
                
       try (BufferedReader bufferedReader = new BufferedReader(new FileReader(confFilePath))) {
            String currentLine = bufferedReader.readLine();
            while (currentLine != null) {
                
                if (currentLine.trim().length() <= 0 || currentLine.charAt(0) == '#')  {

                } else {
                    // Splitting on single spaces keeps empty tokens, so "K  v" gives the value "
                    // v"; a repeated key takes its last line's value.
                    String[] lineData = currentLine.split(" ");
                    List<String> lineValue  = new ArrayList<>();
                    for (String tempData : lineData) {
                        lineValue.add(tempData);
                    }
                    String key = lineData[0];
                    lineValue.remove(0);
                    rumData.put(key, String.join(" ", lineValue));
                }
                currentLine = bufferedReader.readLine();
            }
            return rumData.toString();
        } catch (IOException e) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        }
        return null;
    }

}
