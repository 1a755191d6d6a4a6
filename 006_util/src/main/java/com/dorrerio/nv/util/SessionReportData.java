/*
 * Finds a session's snapshot or feedback file across the time-named partition folders under the
 * HPD root's rum directory and returns it as a "/hpd/rum/..." path. A sorted list of partition
 * folder names is cached for the whole class and rescanned whenever the index in rum/.curPartition
 * changes. Before each search, listAllSessionDirs copies the relevant slice of that list into the
 * instance's arrPartitionFileList. Both getSnapshotPath overloads walk that slice in ascending
 * order and build a candidate path for each partition, using getSplitDir for snapshot subfolders.
 * The first file found is returned, with the .gz copy preferred over a decoded feedback HTML page,
 * and that page over the plain file. An empty string means nothing was found or an error was
 * logged.
 */
package com.dorrerio.nv.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class SessionReportData {
  /**
   * Tag passed as the class name to the Log calls here.
   */
  private static String className =  "SessionReportData";
  
  /**
   * Sorted partition folder names shared by all instances; null until the first successful scan,
   * and replaced by a new list on each rescan, so a list returned earlier keeps its old contents.
   */
  private static ArrayList<String> partitionList = null;
  /**
   * Index read from rum/.curPartition at the last scan; getPartitionList compares a fresh read
   * against it to decide whether to rescan.
   */
  private static String currentPartition = null;
  
  /**
   * Returns the trimmed text after "CurPartitionIdx=" in the file, so content "CurPartitionIdx=3"
   * followed by a newline yields "3"; any read failure is logged and gives null.
   */
  private static String getCurPartition() {
    String curPartition = "";
    try {
      String path = Config.getHPDRootPath() + "/rum/.curPartition"; 
      String fileContent = FileUtils.readFileToString(new File(path));
      String tag = "CurPartitionIdx=";
      curPartition = fileContent.substring(fileContent.indexOf(tag) + tag.length()).trim();
    } catch (Exception ce) {
      Log.stackTraceLog(className, "getCurPartition", "", "", "Exception in getting curpartition info", ce);
      return null;
    }
    Log.debugLogAlways(className, "getCurPartition", "", "", "current Partition : " + curPartition);
    return curPartition;
  }
  
  /**
   * Skips the scan only when a list is cached and the cached index equals curPartition;
   * synchronized on the class so two callers do not scan and set the index at the same time.
   */
  public static synchronized void reloadPartitionList(String curPartition) {    
    if ((partitionList != null) && (currentPartition != null) && (currentPartition.equals(curPartition)) )
      return;
    
    Log.debugLogAlways(className, "reloadPartitionList", "", "", "Method starts");
    String rumPath = Config.getHPDRootPath() + "/rum";
    File rumParentFile  = new File(rumPath);
    try {
      // listFiles gives null when rum is missing or unreadable, which makes Arrays.asList throw;
      // the catch then returns with the previous list and index unchanged.
      List<File> fileList = Arrays.asList(rumParentFile.listFiles(sessionDirFilter));
      partitionList = new ArrayList<String>();
      for(File file : fileList) 
        partitionList.add(file.getName());
      
      // Names in yyyyMMddHHmmss form sort by string exactly as they sort by time, which
      // listAllSessionDirs depends on.
      Collections.sort(partitionList);
    } catch (Exception e) {
      Log.stackTraceLog(className, "reloadPartitionList", "", "", "Exception in reading partition list", e);
      return;
    }
    // The index is re-read from the file rather than taken from the argument, because
    // getPartitionList passes an empty string on a first load.
    currentPartition = getCurPartition();
    
    Log.debugLogAlways(className, "reloadPartitionList", "", "", "Total Partitions - " + partitionList.size() + ", current partition - " + currentPartition);
  }
  
  /**
   * With a cached list, each call re-reads the index file and rescans only if the index moved;
   * without one it forces a load. Returns null if the index file cannot be read while a list is
   * cached, or if the first load fails.
   */
  public ArrayList<String> getPartitionList() {
    Log.debugLog(className, "getPartitionList", "", "", "Method Called, currentPartition : " + currentPartition);
    if (partitionList != null && currentPartition != null) {
      String curPartition = getCurPartition();
      if (curPartition == null)
        return null;
      if (! curPartition.equals(currentPartition)) {
        Log.debugLogAlways(className, "getPartitionList", "", "", "Current Parititon changed. reloading partition list");
        reloadPartitionList(curPartition);
      }
    } else
      reloadPartitionList("");
    
    return partitionList; 
  }
  
  /**
   * Partitions to search in the current lookup, rebuilt by listAllSessionDirs at the start of each
   * getSnapshotPath call.
   */
  private ArrayList<String> arrPartitionFileList = new ArrayList<String>();
  /**
   * Searches from the partition named by partition onward. A non-empty sgName is used as the path
   * below the session folder; otherwise isFeedback selects feedback_<id>_<index>.png plus its
   * _decoded.html page, else capture_<id>_<index>, with _<option> when option is positive, under
   * snapshot and an optional split subfolder.
   */
  public String getSnapshotPath(BigDecimal sessionId, long timeStamp, long partition, int index, boolean isFeedback, int actionId, int option, String sgName)
  {
    long startTime = System.currentTimeMillis();
    Log.debugLogAlways(className, "getSnapshotPath", "", "", "Method starts , Start Time : " + startTime);
    
    String rumPath = Config.getHPDRootPath() + "/rum";
    
    // partition is compared numerically with folder names, so it must be a yyyyMMddHHmmss value
    // written as digits.
    listAllSessionDirs(rumPath, partition);
    try{
      String hpdId = NVUtils.getHpdId(sessionId.toString());
      
      String path1 = "";
      String htmlPath = "";
      String fileExt = ".gz";
      
      File dirFile = null;
      File file = null;
      File compressedFile = null;
      for(int k = 0 ; k < arrPartitionFileList.size() ; k++) { 
        String sessDir = arrPartitionFileList.get(k);
        
        if(sgName != null && !sgName.equals("")) {
          // sgName is appended right after hpdId with no separator; without a leading slash it
          // names a sibling of the session folder, which the containment check below skips.
          path1 = sgName;
        }
        else {
          if(isFeedback){
            path1 = "/feedback/feedback_"+ sessionId + "_"+index+".png";
            htmlPath = "/feedback/feedback_" + sessionId + "_" + index + "_decoded.html";
          } else {
              // Recomputed for each partition because each partition folder may hold its own split
              // factor file.
              String subDir = getSplitDir(sessionId, sessDir,rumPath);
              String dirName = "/snapshot/";  

              if(subDir != null){
                dirName = dirName + subDir + "/";
              }

              if(option > 0) { 
                path1 = dirName + "/capture_" + sessionId + "_" + index + "_" + option;
              } else {
                path1 = dirName + "/capture_" + sessionId + "_" + index;
              }
            } 
        } 
        
        String fileLoc = rumPath + "/" + sessDir + "/" + hpdId + path1;
        String fileLocHtml = rumPath + "/" + sessDir + "/" + hpdId + htmlPath;
        
        file = new File(fileLoc);
        dirFile = new File(fileLocHtml);
        
        compressedFile = new File(fileLoc + fileExt);
        
        // Canonical paths resolve ".." and symbolic links, so an sgName that leads outside the
        // session folder moves the loop on to the next partition instead of returning.
        if(sgName != null && !sgName.equals("")) {
          File hpdDir = new File(rumPath + "/" + sessDir + "/" + hpdId);
          if(!isInsideDir(hpdDir, file) || !isInsideDir(hpdDir, compressedFile)) {
            Log.debugLog(className, "getSnapshotPath", "", "", "Snapshot path is outside of directory " + hpdDir + " : " + sgName);
            continue;
          }
        }
        
        Log.debugLog(className, "getSnapshotPath", "", "" , "snapshotFile = " + file + " , CompressedSnapshotFile =  " + compressedFile + " , endTime = " + (System.currentTimeMillis() - startTime));

        // The checks run in this order, so a .gz copy wins even when the plain file also exists.
        if (compressedFile.exists()) { // Checking for compressed snapshot file
          Log.debugLog(className, "getSnapshotPath", "", "", "Compressed File found at path : " + compressedFile.getAbsolutePath());
          // Returned paths swap the configured root for the fixed /hpd/rum prefix.
          fileLoc = "/hpd/rum/" + sessDir + "/" + hpdId + path1 + fileExt;
          
          Log.debugLog(className, "getSnapshotPath", "", "", "snapshot relative path to work : " + fileLoc  + " , endTime = " + (System.currentTimeMillis() - startTime));
          return fileLoc;
        }else if(dirFile != null && !htmlPath.equals("") && dirFile.exists()){
          fileLoc = "/hpd/rum/" + sessDir + "/" + hpdId + htmlPath;
          Log.debugLog(className, "getSnapshotPath", "", "", "snapshot relative path to work : " + fileLoc);  
          return fileLoc;
        }else if (file.exists()) { // Checking for normal snapshot file
          Log.debugLog(className, "getSnapshotPath", "", "", "File found at path : " + file.getAbsolutePath());
          fileLoc = "/hpd/rum/" + sessDir + "/" + hpdId + path1; 
          Log.debugLog(className, "getSnapshotPath", "", "", "snapshot relative path to work : " + fileLoc  + " , endTime = " + (System.currentTimeMillis() - startTime));
          return fileLoc;
        }
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getSnapshotPath", "", "", "Exception : ", e);
    }
    // Reached when no partition held a file or an exception was logged; this method returns an
    // empty string rather than null.
    return "";
  }
    
  /**
   * Adding the separator to the prefix keeps a sibling such as .../abc2 from counting as inside
   * .../abc; an IOException from getCanonicalPath reaches getSnapshotPath's catch and yields an
   * empty result.
   */
  private static boolean isInsideDir(File baseDir, File target) throws IOException {
    String basePath = baseDir.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
  }
    
  /**
   * Reads the partition's .ocxDirSplitFactor, joining all lines and parsing them as a number, and
   * returns sessionID mod factor plus one, zero-padded: id 1234 with factor 10 gives 4+1, so "05";
   * remainder 12 gives "13". Returns null when the file is absent or anything fails, such as
   * non-numeric content or a factor of 0, so the caller searches /snapshot/ directly.
   */
  public String getSplitDir(BigDecimal sessionID, String sessDir, String rumPath){
    try{
      Log.debugLog(className, "getSnapshotPath", "", "" , "sessionId " + sessionID +" partitionName " + sessDir+ " rumPathh " + rumPath);
      String filePath = rumPath + "/" + sessDir + "/.ocxDirSplitFactor" ;
      File file = new File(filePath);
      if(!file.exists()){
          return null;   
      }
      Log.debugLog(className, "getSnapshotPath", "", "" , "ocx file present" );
      try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            String fileData = "";
            while ((line = br.readLine()) != null) {
              fileData += line;
            }
         
            BigDecimal remainder = sessionID.remainder(new BigDecimal(fileData));
            int oldVal =1; 
            int newVal  = (int) (remainder.longValue()+oldVal);

            // Only single digits are padded; a result of 100 or more stays three digits.
            if(newVal > 9){
              return  "" + newVal;
            } 
            return  "0" + newVal;
      } catch(Exception e){
           Log.stackTraceLog(className, "getSplitDir", "", "" , "Exception : " , e);
      } 
    } catch (Exception e) {
      Log.stackTraceLog(className, "getSplitDir", "", "", "Exception : ", e);
    }
    return null;
  }  
  
  /**
   * Derives the partition from the session start instead of taking it: the same millisecond value
   * used for sessionStartTimeMs is formatted as yyyyMMddHHmmss in the system zone and parsed as a
   * number for listAllSessionDirs. Feedback and snapshot naming follow the other overload, with no
   * sgName option.
   */
  public String getSnapshotPath(BigDecimal sessionId, long sessionStartTime, int index, boolean isFeedback, int option)
  {
    long startTime = System.currentTimeMillis();
    long endTime = System.currentTimeMillis();
    Log.debugLogAlways(className, "getSnapshotPath", "", "", "Method starts , Start Time : " + startTime);
    
    String rumPath = Config.getHPDRootPath() + "/rum";
    
    String curPartitionTimeStampStr = ExecutionDateTime.convertDateTimeStampToFormattedString((sessionStartTime + Config.getCavEpochDiff()) * 1000L, "yyyyMMddHHmmss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
    long partition = 0;
    listAllSessionDirs(rumPath, Long.parseLong(curPartitionTimeStampStr) ); //passing the partition id of the session start time
    try{
      String hpdId = NVUtils.getHpdId(sessionId.toString());
      
      String path1 = "";
      String htmlPath = "";
      String fileExt = ".gz";
      
      File dirFile = null;
      File file = null;
      File compressedFile = null;
      
      long sessionStartTimeMs = (sessionStartTime + Config.getCavEpochDiff()) * 1000L; //epochTime is in seconds, converted into milliseconds with the epoch diff added
      
      boolean uptoPartition = false;
      
      for(int k = 0 ; k < arrPartitionFileList.size() ; k++) {
        String partitionName = arrPartitionFileList.get(k);
        
        if(isFeedback){
          path1 = "/feedback/feedback_"+ sessionId + "_"+index+".png";
          htmlPath = "/feedback/feedback_" + sessionId + "_" + index + "_decoded.html";
        } else {
            String subDir = getSplitDir(sessionId, partitionName,rumPath);
            String dirName = "/snapshot/";  

            if(subDir != null){
              dirName = dirName + subDir + "/";
            }

            if(option > 0) { 
              path1 = dirName + "/capture_" + sessionId + "_" + index + "_" + option;
            } else {
              path1 = dirName + "/capture_" + sessionId + "_" + index;
            }
          } 
          
          // Parsing the folder name with the same pattern and zone makes it directly comparable
          // with sessionStartTimeMs.
          long tmpTimeStamp = ExecutionDateTime.convertFormattedDateToMilliscond(partitionName, "yyyyMMddHHmmss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
          
          // partitions started after the session are searched only once an earlier partition was searched without a match
          if(uptoPartition || tmpTimeStamp <= sessionStartTimeMs) {
            String fileLoc = rumPath + "/" + partitionName + "/" + hpdId + path1;
            String fileLocHtml = rumPath + "/" + partitionName + "/" + hpdId + htmlPath;
            
            file = new File(fileLoc);
            dirFile = new File(fileLocHtml);
            
            compressedFile = new File(fileLoc + fileExt);
            
            Log.debugLog(className, "getSnapshotPath", "", "" , "snapshotFile = " + file + " , CompressedSnapshotFile =  " + compressedFile + " , endTime = " + (System.currentTimeMillis() - startTime));

            if (compressedFile.exists()) { // Checking for compressed snapshot file
              Log.debugLog(className, "getSnapshotPath", "", "", "Compressed File found at path : " + compressedFile.getAbsolutePath());
              fileLoc = "/hpd/rum/" + partitionName + "/" + hpdId + path1 + fileExt;
              
              Log.debugLog(className, "getSnapshotPath", "", "", "snapshot relative path to work : " + fileLoc  + " , endTime = " + (System.currentTimeMillis() - startTime));
              endTime = System.currentTimeMillis();
              Log.debugLogAlways(className, "getSnapshotPath", "", "", "Method end , Time taken: " + (endTime - startTime));
              return fileLoc;
            }else if(dirFile != null && !htmlPath.equals("") && dirFile.exists()){
              fileLoc = "/hpd/rum/" + partitionName + "/" + hpdId + htmlPath;
              Log.debugLog(className, "getSnapshotPath", "", "", "snapshot relative path to work : " + fileLoc);  
              endTime = System.currentTimeMillis();
              Log.debugLogAlways(className, "getSnapshotPath", "", "", "Method end , Time taken: " + (endTime - startTime));
              return fileLoc;
            }else if (file.exists()) { // Checking for normal snapshot file
              Log.debugLog(className, "getSnapshotPath", "", "", "File found at path : " + file.getAbsolutePath());
              fileLoc = "/hpd/rum/" + partitionName + "/" + hpdId + path1; 
              Log.debugLog(className, "getSnapshotPath", "", "", "snapshot relative path to work : " + fileLoc  + " , endTime = " + (System.currentTimeMillis() - startTime));
              endTime = System.currentTimeMillis();
              Log.debugLogAlways(className, "getSnapshotPath", "", "", "Method end , Time taken: " + (endTime - startTime));
              return fileLoc;
            }
            // Set only after a searched partition had no file. The slice from listAllSessionDirs
            // normally starts with the partition covering the start time, so a miss there opens
            // the search to every later partition. If every listed partition starts after the
            // session, none is searched and an empty string is returned.
            uptoPartition = true;
          }
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getSnapshotPath", "", "", "Exception : ", e);
    }
    
    endTime = System.currentTimeMillis();
    Log.debugLogAlways(className, "getSnapshotPath", "", "", "Method end , Time taken: " + (endTime - startTime));
    return "";
  }
  
  /**
   * Keeps every partition at or after partitionId plus the newest one before it, dropping that
   * older one when a name equals partitionId exactly. With partitions 100, 200 and 300: id 250
   * gives [200, 300], id 200 gives [200, 300], id 350 gives [300], and id 50 gives all three.
   */
  private void listAllSessionDirs(String rumPath, long partitionId){
    Log.debugLog(className, "listAllSessionDirs", "", "", "Method Called, partitionId: " + partitionId);
    try {
      arrPartitionFileList.clear();
      String ignoreLast = null;
      // If getPartitionList returns null, the loop throws and the catch leaves the list empty, so
      // getSnapshotPath returns an empty string.
      for(String sessDir : getPartitionList()) {
        if(Long.valueOf(sessDir) >= partitionId) {
          if (ignoreLast != null) {
            // An exact match means the search starts at that partition itself, so the newest older
            // one held in ignoreLast is not needed.
            if (Long.valueOf(sessDir) != partitionId)
              arrPartitionFileList.add(ignoreLast);
            ignoreLast = null;
          }
          arrPartitionFileList.add(sessDir);
          Log.debugLog(className, "listAllSessionDirs", "", "", "Current Partitions: " + sessDir);
        } else {
          ignoreLast = sessDir;
        }
      }
      // Every partition is older than partitionId, so only the newest of them is kept.
      if (ignoreLast != null && arrPartitionFileList.size() == 0)
        arrPartitionFileList.add(ignoreLast);
      Log.debugLog(className, "listAllSessionDirs", "", "", "Final size of arrPartitionFileList : " + arrPartitionFileList.size());
    } catch (Exception e) {
      Log.stackTraceLog(className, "listAllSessionDirs", "", "", "Exception : ", e);
    }
  }
  
  /**
   * Appends every cached partition without clearing, so entries from an earlier call stay and
   * names can repeat.
   */
  private void listAllSessionDirs(String rumPath){
    Log.debugLog(className, "listAllSessionDirs", "", "", "Method Called ");
    try {
      for(String sessDir : getPartitionList()) {
        arrPartitionFileList.add(sessDir);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "listAllSessionDirs", "", "", "Exception : ", e);
    }
  }
  
  /**
   * Accepts only directories whose names pass ExecutionDateTime.isValidDate for yyyyMMddHHmmss, so
   * files such as .curPartition and folders with other names stay out of the partition list.
   */
  static FileFilter sessionDirFilter = new FileFilter() {
    public boolean accept(File file) {
      String fileName = file.getName();
      
      if(!file.isDirectory())
        return false;
      
      if(!ExecutionDateTime.isValidDate(fileName, "yyyyMMddHHmmss"))
        return false;
      
      return true;
    }
  };
  
  public static void main(String[] args) {
  }
  
}
