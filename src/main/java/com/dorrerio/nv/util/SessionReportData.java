/*
 * Locates recorded session snapshot and feedback files under the HPD root's rum directory and
 * returns them as web paths under /hpd/rum. Partition directories, named by a yyyyMMddHHmmss
 * stamp, are scanned into a static sorted list that all instances share. That list is rescanned
 * only when the partition named in rum/.curPartition changes. Each getSnapshotPath call first
 * narrows the list to a window of candidate partitions around a requested partition. It then
 * probes each candidate in order for a gzip copy, a decoded feedback page or the plain file, and
 * returns the first hit or an empty string.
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

public class SessionReportData
{
  private static String className = "SessionReportData";
  // We are now keeping all partition list in class variable, so that we don't need to read it again, again.
  private static ArrayList<String> partitionList = null;
  /**
   * Partition read from .curPartition at the last reload; static, so all instances share it.
   * getPartitionList compares it with the file on each call to decide whether to rescan.
   */
  private static String currentPartition = null;
  
  /**
   * Description : This method is used to get current partition information of RUM
   * @return String, Current Partition, or null if it could not be read
   */    
  private static String getCurPartition()
  {
    String curPartition;
    String curPartitionPath;
    
    try
    {
      curPartitionPath = Config.getHPDRootPath() + "/rum/.curPartition";
      
      // The current partition is the text following "CurPartitionIdx=" in the .curPartition file
      String readCurPartFile = FileUtils.readFileToString(new File(curPartitionPath));
      // Keeps all text after the first "CurPartitionIdx=" up to the end of the file, trimmed of
      // surrounding whitespace.
      curPartition = readCurPartFile.substring(readCurPartFile.indexOf("CurPartitionIdx=") + "CurPartitionIdx=".length()).trim();
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getCurPartition", "", "", "Exception in getting curpartition info", e);
      // Null means the current partition is unknown; getPartitionList then returns null, and a
      // null currentPartition forces a rescan on the next call.
      return null;
    }
    Log.debugLogAlways(className, "getCurPartition", "", "", "current Partition : " + curPartition);
    return curPartition;
  }

  /**
   * Description : This method is used to reload partition list if it is changed
   * @param newCurPartition current partition
   */  
  public static synchronized void reloadPartitionList(String newCurPartition)
  {
    // Returns early only when a list is already cached and the recorded partition equals the
    // argument; otherwise rum is rescanned. Synchronized on the class so two threads don't replace
    // the static list at once.
    if(partitionList != null && currentPartition != null && currentPartition.equals(newCurPartition))
      return;
    
    Log.debugLogAlways(className, "reloadPartitionList", "", "", "Method starts");
    String rumPath;
    List<File> partitionFileList;
    
    // Run Path
    rumPath = Config.getHPDRootPath() + "/rum";
    File rumFile = new File(rumPath);
    
    try
    {
      // listFiles returns null when rum is missing or unreadable, which makes Arrays.asList throw;
      // the catch then returns before partitionList is reassigned, so any earlier list stays in
      // place.
      partitionFileList = Arrays.asList(rumFile.listFiles(sessionDirFilter));
      partitionList = new ArrayList<String>();
      for (File partitionFile : partitionFileList)
      {
        partitionList.add(partitionFile.getName());
      }
      // Sorted as strings; for fixed-width yyyyMMddHHmmss names this is also time order, which
      // listAllSessionDirs relies on when it picks the earlier partition.
      Collections.sort(partitionList);
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "reloadPartitionList", "", "", "Exception in reading partition list", e);
      return;
    }

    // Read after the scan so the recorded partition belongs to this list; a null here makes the
    // next getPartitionList call rescan again.
    currentPartition = getCurPartition();

    Log.debugLogAlways(className, "reloadPartitionList", "", "", "Total Partitions - " + partitionList.size() + ", current partition - " + currentPartition);
  }
  
  /**
   * Description : This method is used to return partition list
   * @return ArrayList of string, partition(s) list
   */  
  public ArrayList<String> getPartitionList()
  {
    Log.debugLog(className, "getPartitionList", "", "", "Method Called, currentPartition : " + currentPartition);

    // First use, or an earlier failure to read .curPartition, triggers a full scan.
    if(partitionList == null || currentPartition == null)
      reloadPartitionList("");
    else
    {
      // Checking if current partition is changed, by reading .curPartition file
      String newCurrentPartition = getCurPartition();
      
      // When .curPartition can't be read the method returns null instead of the cached list, so
      // callers must handle a null result.
      if(newCurrentPartition == null)
        return null;
      
      if(!newCurrentPartition.equals(currentPartition))
      {
        Log.debugLogAlways(className, "getPartitionList", "", "", "Current Parititon changed. reloading partition list");
        // If partition is changed, then we are reloading the list
        reloadPartitionList(newCurrentPartition);
      }
    }
    
    return partitionList;
  }
  
  /**
   * Candidate partitions, in search order. listAllSessionDirs(rumPath, partition) starts the list
   * anew, so each getSnapshotPath call searches only its own window.
   */
  private ArrayList<String> arrPartitionFileList = new ArrayList<String>();

  /**
   * Searches the partition window that starts at partitionName, a yyyyMMddHHmmss stamp given as a
   * number. A non-empty customPath replaces the built relative path. Feedback looks for
   * feedback_<sessionId>_<beginstamp>.png plus its _decoded.html. Otherwise the capture name gets
   * _<snapshotId> and .<endstamp> when each is positive. Returns the first existing file as
   * /hpd/rum/<partition>/<hpdId><relative path>, or "" when none is found or an exception occurs.
   */
  public String getSnapshotPath(BigDecimal sessionId, long sessInstance, long partitionName, int beginstamp, boolean isFeedback, int pageIndex, int snapshotId, String customPath, int endstamp)
  {
    String sessionDir;
    String fileLocation = "";           
    String instanceId = "";
    String compressSuffix = ".gz";
    String decodedHTML = "";
    Log.debugLog(className, "getSnapshotPath", "", "", "snapshotid = " + snapshotId + " , frameid =  " + endstamp);

    long startime = System.currentTimeMillis();
    Log.debugLogAlways(className, "getSnapshotPath", "", "", "Method starts , Start Time : " + startime + " frame id : " + endstamp);

    // Run Path
    String runPath = Config.getHPDRootPath() + "/rum";
    listAllSessionDirs(runPath, partitionName);

    try
    {
      instanceId = NVUtils.getHpdId(sessionId.toString());

      for(int i = 0; i < arrPartitionFileList.size(); i++)
      {
        String sessionPartition = arrPartitionFileList.get(i);
        if(customPath != null && !customPath.equals(""))
        {
          sessionDir = customPath;
        }
        else if(isFeedback)
        {
          sessionDir = "/feedback/feedback_" + sessionId + "_" + beginstamp + ".png";
          decodedHTML = "/feedback/feedback_" + sessionId + "_" + beginstamp + "_decoded.html";
        }
        else
        {
          // Computed per partition because each partition may hold its own .ocxDirSplitFactor;
          // without one the files sit directly under /snapshot/.
          String splitDir = getSplitDir(sessionId, sessionPartition, runPath);
          String splitDirString = "/snapshot/";
          if (splitDir != null)
            splitDirString = splitDirString + splitDir + "/";
          // For sessionId 12345, beginstamp 10, snapshotId 2, endstamp 7 and split dir "10", this
          // yields "/snapshot/10//capture_12345_10_2.7".
          sessionDir = splitDirString + "/capture_" + sessionId + "_" + beginstamp;
          if(snapshotId > 0)
          {
            sessionDir = sessionDir + "_" + snapshotId;
          }
          if(endstamp > 0)
          {
            sessionDir = sessionDir + "." + endstamp;
          }
        }
        String filePath = runPath + "/" + sessionPartition + "/" + instanceId + sessionDir;
        String decodedFilePath = runPath + "/" + sessionPartition + "/" + instanceId + decodedHTML;
        File snapshotFile = new File(filePath);
        File decodedFile = new File(decodedFilePath);
        File CompressedsnapshotFile = new File(filePath + "" + compressSuffix);
        File rumDir = new File(runPath);
        // Rejects any candidate whose resolved path leaves the rum directory, e.g. a customPath
        // containing "../". Such a partition is skipped and the search goes on; an IOException
        // from the check ends it with "".
        if (!isInsideDir(rumDir, snapshotFile) || !isInsideDir(rumDir, CompressedsnapshotFile))
        {
          Log.debugLog(className, "getSnapshotPath", "", "", "Snapshot path is outside rum directory : " + filePath);
          continue;
        }
        Log.debugLog(className, "getSnapshotPath", "", "", "snapshotFile = " + snapshotFile + " , CompressedSnapshotFile =  " + CompressedsnapshotFile + " , endTime = "
                     + (System.currentTimeMillis() - startime));
        // Order within a partition is the .gz copy, then the decoded page, then the uncompressed
        // file. decodedHTML is set only on the feedback branch, so the second test never matches
        // otherwise.
        if (CompressedsnapshotFile.exists())
        {
          Log.debugLog(className, "getSnapshotPath", "", "", "Compressed File found at path : " + CompressedsnapshotFile.getAbsolutePath());

          // The returned path uses the fixed prefix /hpd/rum/ in place of runPath, so it addresses
          // the file through the web root rather than the filesystem.
          fileLocation = "/hpd/rum/" + sessionPartition + "/" + instanceId + sessionDir + compressSuffix;
          Log.debugLog(className, "getSnapshotPath", "", "", "snapshot relative path to work : " + fileLocation + " , endTime = "
                       + (System.currentTimeMillis() - startime));
          return fileLocation;
        } 
        else if (decodedFile != null && !decodedHTML.equals("") && decodedFile.exists())
        {
          fileLocation = "/hpd/rum/" + sessionPartition + "/" + instanceId + decodedHTML;
          Log.debugLog(className, "getSnapshotPath", "", "", "snapshot relative path to work : " + fileLocation);
          return fileLocation;
        }        
        else if (snapshotFile.exists())
        {
          Log.debugLog(className, "getSnapshotPath", "", "", "File found at path : " + snapshotFile.getAbsolutePath());

          fileLocation = "/hpd/rum/" + sessionPartition + "/" + instanceId + sessionDir;
          Log.debugLog(className, "getSnapshotPath", "", "", "snapshot relative path to work : " + fileLocation + " , endTime = "
                       + (System.currentTimeMillis() - startime));
          return fileLocation;
        }  
        else 
        {
          continue;
        }
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getSnapshotPath", "", "", "Exception : ", e);
    }

    return "";
  }

  /**
   * Compares canonical paths, which resolve ".." and symbolic links. A separator is appended
   * before the prefix test so /x/rum2 is not counted as inside /x/rum; the directory itself counts
   * as inside.
   */
  private static boolean isInsideDir(File baseDir, File file) throws IOException
  {
    String basePath = baseDir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    return filePath.equals(basePath) || filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
  }

  /**
   * Maps a session to a numbered subdirectory using the divisor in the partition's
   * .ocxDirSplitFactor: index = sessionId mod divisor + 1, zero-padded below 10. E.g. 12345 with
   * divisor 16 gives 9 + 1 = "10", and with divisor 10 gives 5 + 1 = "06". Returns null when the
   * file is missing, its content isn't a number or the divisor is zero; callers treat null as no
   * split directory.
   */
  public String getSplitDir(BigDecimal sessionId, String partitionName, String runPath)
  {
    try
    {
      Log.debugLog(className, "getSnapshotPath", "", "", "sessionId " + sessionId + " partitionName " + partitionName + " rumPathh " + runPath);
      String ocxPath = runPath + "/" + partitionName + "/" + ".ocxDirSplitFactor";
      File ocxFile = new File(ocxPath);
      if (!ocxFile.exists())  return null;  
      Log.debugLog(className, "getSnapshotPath", "", "", "ocx file present");
      String divisor = "";
      try(BufferedReader br = new BufferedReader(new FileReader(ocxFile)))
      {
        for(String line; (line = br.readLine()) != null; )
        {
          // Lines are joined without separators, so a trailing newline doesn't break the
          // BigDecimal parse, but spaces inside the text would.
          divisor = divisor + line;
        }
      }
      BigDecimal splitFactor = new BigDecimal(divisor);
      BigDecimal remainder = sessionId.remainder(splitFactor);
      int dirIndex = (int) remainder.longValue();
      dirIndex = dirIndex + 1;
      if (dirIndex > 9)
      {
        return dirIndex + "";
      }else
      {
        return "0" + dirIndex;
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getSplitDir", "", "", "Exception : ", e);
      return null;
    }

  }

  /**
   * Derives the window from the session time rather than a given partition. sessInstance plus
   * Config.getCavEpochDiff() is taken as epoch seconds and formatted as yyyyMMddHHmmss in the
   * system time zone. The capture name is capture_<sessionId>_<beginstamp>, with _<endstamp> when
   * positive. Uses the same preference order and return convention as the other overload.
   */
  public String getSnapshotPath(BigDecimal sessionId, long sessInstance, int beginstamp, boolean isFeedback, int endstamp)
  {              
    String sessionDir;
    String fileLocation = "";           
    String instanceId = "";
    String compressSuffix = ".gz";
    String decodedHTML = "";

    long startime = System.currentTimeMillis();
    long endtime = System.currentTimeMillis();
    Log.debugLogAlways(className, "getSnapshotPath", "", "", "Method starts , Start Time : " + startime);

    // Run Path
    String runPath = Config.getHPDRootPath() + "/rum";
    //Here session instane id is epoch time 
    String partitionDate = ExecutionDateTime.convertDateTimeStampToFormattedString(((sessInstance + Config.getCavEpochDiff()) * 1000),
            "yyyyMMddHHmmss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
    String partitionName = null;
    long sessionTime = 0;
    listAllSessionDirs(runPath, Long.parseLong(partitionDate));
    try
    {
      instanceId = NVUtils.getHpdId(sessionId.toString());
      // Same instant as partitionDate, in milliseconds, compared with each partition's start time
      // below.
      sessionTime = (sessInstance + Config.getCavEpochDiff()) * 1000;
      boolean snapshotFound = false;

      for(int i = 0; i < arrPartitionFileList.size(); i++)
      {
        partitionName = arrPartitionFileList.get(i);

        if(isFeedback)
        {
          sessionDir = "/feedback/feedback_" + sessionId + "_" + beginstamp + ".png";
          decodedHTML = "/feedback/feedback_" + sessionId + "_" + beginstamp + "_decoded.html";
        }
        else
        {
          String splitDir = getSplitDir(sessionId, partitionName, runPath);
          String splitDirString = "/snapshot/";
          if (splitDir != null)
            splitDirString = splitDirString + splitDir + "/";

          if(endstamp > 0)
          {
            sessionDir = splitDirString + "/capture_" + sessionId + "_" + beginstamp + "_" + endstamp;
          }
          else
          {
            sessionDir = splitDirString + "/capture_" + sessionId + "_" + beginstamp;
          }
        }

        // Parsed in the same time zone used to build partitionDate, so partTime and sessionTime
        // are comparable.
        long partTime = ExecutionDateTime.convertFormattedDateToMilliscond(partitionName, "yyyyMMddHHmmss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        // Partitions are only searched from the first one not later than the session time
        if((snapshotFound == true) || (partTime <= sessionTime))
        {
          String filePath = runPath + "/" + partitionName + "/" + instanceId + sessionDir;
          String decodedFilePath = runPath + "/" + partitionName + "/" + instanceId + decodedHTML;
          File snapshotFile = new File(filePath);
          File decodedFile = new File(decodedFilePath);
          File CompressedsnapshotFile = new File(filePath + "" + compressSuffix);
          Log.debugLog(className, "getSnapshotPath", "", "", "snapshotFile = " + snapshotFile + " , CompressedSnapshotFile =  " + CompressedsnapshotFile
                       + " , endTime = " + (System.currentTimeMillis() - startime));
          if (CompressedsnapshotFile.exists())
          {
            Log.debugLog(className, "getSnapshotPath", "", "", "Compressed File found at path : " + CompressedsnapshotFile.getAbsolutePath());

            fileLocation = "/hpd/rum/" + partitionName + "/" + instanceId + sessionDir + compressSuffix;
            Log.debugLog(className, "getSnapshotPath", "", "", "snapshot relative path to work : " + fileLocation + " , endTime = " + (System.currentTimeMillis() - startime));
            endtime = System.currentTimeMillis();
            Log.debugLogAlways(className, "getSnapshotPath", "", "", "Method end , Time taken: " + (endtime - startime));
            return fileLocation;
          } 
          else if (decodedFile != null && !decodedHTML.equals("") && decodedFile.exists())
          {
            fileLocation = "/hpd/rum/" + partitionName + "/" + instanceId + decodedHTML;
            Log.debugLog(className, "getSnapshotPath", "", "", "snapshot relative path to work : " + fileLocation);
            endtime = System.currentTimeMillis();
            Log.debugLogAlways(className, "getSnapshotPath", "", "", "Method end , Time taken: " + (endtime - startime));
            return fileLocation;
          }        
          else if (snapshotFile.exists())
          {
            Log.debugLog(className, "getSnapshotPath", "", "", "File found at path : " + snapshotFile.getAbsolutePath());

            fileLocation = "/hpd/rum/" + partitionName + "/" + instanceId + sessionDir;
            Log.debugLog(className, "getSnapshotPath", "", "", "snapshot relative path to work : " + fileLocation + " , endTime = " + (System.currentTimeMillis() - startime));
            endtime = System.currentTimeMillis();
            Log.debugLogAlways(className, "getSnapshotPath", "", "", "Method end , Time taken: " + (endtime - startime));
            return fileLocation;
          }
          // Reached only after a searched partition had no file. The flag then lets every later
          // candidate be searched even though it starts after the session. If the window's first
          // entry already starts after the session, nothing is searched and "" is returned.
          snapshotFound = true;
        }
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getSnapshotPath", "", "", "Exception : ", e);
    }

    endtime = System.currentTimeMillis();
    Log.debugLogAlways(className, "getSnapshotPath", "", "", "Method end , Time taken: " + (endtime - startime));
    return "";
  }

  /**
   * Rebuilds arrPartitionFileList as every partition numerically at or after parttionName,
   * preceded by the last earlier partition unless one equals parttionName. E.g. with partitions
   * 100, 200, 300: 150 gives [100, 200, 300], 200 gives [200, 300], and 400 gives [300]. If
   * getPartitionList returns null the loop throws, the catch logs it, and the list stays empty.
   */
  private void listAllSessionDirs(String rumPath, long parttionName)
  {
    Log.debugLog(className, "listAllSessionDirs", "", "", "Method Called, partitionId: " + parttionName);
    //Here we show the data according to the time stamp of the selected sesssion.
    try 
    {
      arrPartitionFileList.clear();
      ArrayList<String> sessionDirs = getPartitionList();
      String partitionDir = null;
      for(String partition : sessionDirs)
      {
        if(Long.valueOf(partition) >= parttionName)
        {
          if(partitionDir != null)
          {
            // Comparing Long with long unboxes, so this is numeric equality; on an exact match the
            // earlier partition is left out.
            if(Long.valueOf(partition) != parttionName)
            {
              arrPartitionFileList.add(partitionDir);
            }
          }
          // Cleared so the earlier partition is added at most once, just before the first
          // partition at or after the value.
          partitionDir = null;
          arrPartitionFileList.add(partition);
          Log.debugLog(className, "listAllSessionDirs", "", "", "Current Partitions: " + partition);
        }
        else
        {
          partitionDir = partition;
        }
      }
      if((partitionDir != null) && (arrPartitionFileList.size() == 0))
      {
        arrPartitionFileList.add(partitionDir);
      }
      Log.debugLog(className, "listAllSessionDirs", "", "", "Final size of arrPartitionFileList : " + arrPartitionFileList.size());
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "listAllSessionDirs", "", "", "Exception : ", e);
    }
  }

  /**
   * Appends every cached partition to arrPartitionFileList without clearing it first, so repeated
   * calls add duplicates.
   */
  private void listAllSessionDirs(String rumPath)
  {
    Log.debugLog(className, "listAllSessionDirs", "", "", "Method Called ");
    try 
    {
      ArrayList<String> sessionDirs = getPartitionList();
      for(String partition : sessionDirs)
      {
        arrPartitionFileList.add(partition);
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "listAllSessionDirs", "", "", "Exception : ", e);
    }
  }

  /**
   * Accepts only directories whose names parse as yyyyMMddHHmmss, so other entries under rum, such
   * as the .curPartition file, never count as partitions.
   */
  static FileFilter sessionDirFilter = new FileFilter()
  {
    @Override
      public boolean accept(File pathname)
      {
      String fileName = pathname.getName();
      if(pathname.isDirectory() && ExecutionDateTime.isValidDate(fileName, "yyyyMMddHHmmss"))
        return true;
      else
        return false;
    }
  };
  
  public static void main(String args[])
  {
    
  }
}
