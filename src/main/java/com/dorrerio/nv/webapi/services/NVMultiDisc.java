/*
 * Reads and edits the multi-disk settings in rum.conf under Config.getHPDRootPath(), reports disk
 * usage from df -h, and forwards disk-allocation lines to a controller over HTTP.
 * getDiskSummaryData runs the command and returns its output lines. getMultiDiskData returns the
 * tablespace-related config lines. SaveDiskAllocation backs up the config and then rewrites it.
 * savecluster posts the same kind of line array to a remote postdiskallocation endpoint. Failures
 * are logged, and every method returns null or false instead of throwing.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.CmdExec;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVKeywordsParser;
import com.dorrerio.nv.util.NVUtils;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.json.simple.JSONArray;

public class NVMultiDisc {
	
  static final String className = "NVMultiDisc";
  /**
   * Holds the message from the latest failure in getDiskSummaryData or SaveDiskAllocation; success
   * never clears it, so it can hold a message from an earlier call.
   */
  public String lastError = null;

  boolean isDBNode = false;

  /**
   * Each element of the returned array is one output line as given by CmdExec. The array is
   * returned only when the command's exit value is 0 and is null otherwise, so a failed command
   * and an exception look the same to the caller except in the log and lastError.
   */
  public JSONArray getDiskSummaryData() {

    JsonObject jsonObj = new JsonObject();
    JSONArray jsonMulDisc = new JSONArray();

    CmdExec cmdExec = new CmdExec();
    String delimiter = " ";

    String resultOutVectors = "";

    ArrayList<String> errVectors = new ArrayList<String>();
    String command = "df -h";
    Vector<String> outVectors = null;

    try {
      outVectors = cmdExec.getResultByCommand(command, delimiter, 1, "dorrerio", "dorrerio");
      Log.debugLog(className, "getDiskSummaryData", "", "", "getting outVectors - " + outVectors);
      for (int i = 0; i < outVectors.size(); i++)
        jsonMulDisc.add(outVectors.get(i));
      Log.debugLog(className, "getDiskSummaryDataAfterForLoop", "", "", "getting outVectors - " + resultOutVectors);
     
      if (cmdExec.getExitValue() == 0)
        return jsonMulDisc;

      Log.errorLog(className, "getDiskSpace", "", "", "Failed to rum the command for disk space allocation ");
      return null;
    }
    catch (Exception e) {
      lastError = "Error in getting  start time of hpd - ";
      Log.stackTraceLog(className, "getDiskSummaryData", "", "", lastError, e);
      return null;
    }
  }

  /**
   * Marks the given object as failed in place and returns that same object, so a caller can return
   * it directly; any existing status or error property is replaced.
   */
  public static JsonObject setError(JsonObject json, String errMsg) {
    json.addProperty("status", "failed");
    json.addProperty("error", errMsg);

    return json;
  }

  /**
   * Rewrites rum.conf with the posted lines, and postdata[0] decides which old lines are dropped.
   * If it contains NV_MULTIDISK_OVERLOAD_THRESHOLD, every line with that keyword is removed;
   * otherwise every line containing NV_ASSIGN_MULTIDISK_TABLESPACE is removed. Kept lines are
   * written first, then each postdata entry on its own line. Returns false on any exception, such
   * as a missing config file, or an empty postdata when the file has lines.
   */
  public boolean SaveDiskAllocation(String[] postdata)
  {
    try
    {
      String reldir = null;
      NVKeywordsParser nVKeywordsParser = new NVKeywordsParser();
      nVKeywordsParser.DeleteBackupFiles();
      String fileName = Config.getHPDRootPath() + "/rum/config/rum.conf";
      Date date = new Date(System.currentTimeMillis());
      String dte = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(date);
      StringBuilder writedata = new StringBuilder();
      try(BufferedReader br = new BufferedReader(new FileReader(fileName)))
      {
        ArrayList returnStr = new ArrayList();
        String line;
        ArrayList<String> keptLines = new ArrayList<String>();
        while ((line = br.readLine()) != null)
        {
          // For example, postdata {"NV_MULTIDISK_OVERLOAD_THRESHOLD 80"} drops the old threshold
          // line but leaves the tablespace assignments in place.
          if(postdata[0].contains("NV_MULTIDISK_OVERLOAD_THRESHOLD")){  
          if (line.indexOf("NV_MULTIDISK_OVERLOAD_THRESHOLD") == -1)
            keptLines.add(line); 
          }
          if(!postdata[0].contains("NV_MULTIDISK_OVERLOAD_THRESHOLD")){  
          if (line.indexOf("NV_ASSIGN_MULTIDISK_TABLESPACE") == -1)
            keptLines.add(line); 
          }
        }
        for (int i = 0; i < keptLines.size(); i++) {
          writedata = writedata.append(keptLines.get(i) + "\n");
        }
        for (int j = 0; j < postdata.length; j++) {
          writedata = writedata.append(postdata[j] + "\n");
        }
        // The current file is renamed to a timestamped backup of the form
        // rum_yyyy_MM_dd_HH_mm_ss.conf before the writer below recreates rum.conf, since
        // FileWriter would otherwise overwrite it with no copy kept.
        File f = new File(fileName);
        if (f.exists()) {
          System.out.println("File Exist");
          f.renameTo(new File(Config.getHPDRootPath() + "/rum/config/rum_" + dte + ".conf"));
        }
      }
      // The whole new content was built in memory beforehand, so the file is written in a single
      // pass.
      try(BufferedWriter br1 = new BufferedWriter(new FileWriter(new File(fileName))))
      {  
        br1.write(writedata.toString());
      }
      
      Log.debugLog(className, "SaveDiskAllocation", "", "", "getting postdata- " + postdata);
       
      return true;
    }
    catch (Exception e) {
      lastError = "Error in saving   Disk Allocation Data";
      Log.stackTraceLog(className, "getDiskSummaryData", "", "", lastError, e);
      return false;
    }
  }

  /**
   * Returns a list whose first element is always "isDBLocal:" followed by
   * DBConnectionManager.isDBLocal, so callers must treat index 0 separately. The remaining
   * elements are the trimmed lines that contain MULTIDISK_TABLESPACE_INFO or
   * NV_ASSIGN_MULTIDISK_TABLESPACE, in file order. Returns null if the file cannot be read.
   */
  public ArrayList getMultiDiskData()
  {
    String confPath = Config.getHPDRootPath() + "/rum/config/rum.conf";
    NVMultiDisc nvm = new NVMultiDisc();
    ArrayList rumlines = new ArrayList();
    JsonObject json = new JsonObject();
    try
    {
      try(BufferedReader fp = new BufferedReader(new FileReader(confPath)))
      {
        String str;
        rumlines.add("isDBLocal:" + DBConnectionManager.isDBLocal);
        while ((str = fp.readLine()) != null) {
          if (str.length() <= 0)
            continue;
          // Skip comment lines
          if (str.charAt(0) == '#')
          {
            continue;
          }

          // The first word becomes the key and the remaining words are rejoined with single spaces
          // as the value, e.g. "KEY a b" gives key KEY and value "a b".
          String array[] = str.split(" ");
          ArrayList valueWords = new ArrayList();
          for(String value: array){
            valueWords.add(value);
          }
          String key = array[0];
          String value;
          valueWords.remove(0);
          value = String.join(" ", valueWords);
          json.addProperty(key, value);
          if (str.indexOf("MULTIDISK_TABLESPACE_INFO")>-1  || str.indexOf("NV_ASSIGN_MULTIDISK_TABLESPACE")>-1){
            rumlines.add(str.trim());
          }
        }
      }
      return rumlines;
    }
    catch (IOException e)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      return null;
    }
  }
  
  /**
   * Posts postdata to the controller's postdiskallocation endpoint, with the URL built from
   * contprotocol, controller and contport. The response body is read and printed but not examined,
   * so true means only that no IOException occurred. HttpURLConnection throws from getInputStream
   * on an error status, which yields false.
   */
  public boolean savecluster(String[] postdata,int singleslave,String controller,int contport,String contprotocol)
  {
    String url = contprotocol+"://"+controller+":"+contport+"/netvision/rest/webapi/postdiskallocation?access_token=YOUR_ACCESS_TOKEN&slaveid=-1";
    String output;
    StringBuilder response = new StringBuilder();
    try
    {
      System.out.println("URL IS => "+url);
      HttpURLConnection conn = (HttpURLConnection) NVUtils.getURLConnection(url);
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json");
      OutputStream os = conn.getOutputStream();
      // Builds a JSON array of strings by hand, e.g. {"A 1","B 2"} becomes ["A 1", "B 2"].
      String postBody = "[";
      for(int i = 0;i<postdata.length;i++){
        if(i != 0)
          postBody += ", ";
        postBody += "\"" + postdata[i] + "\"";
      }
      postBody += "]";
      os.write(postBody.getBytes());
      os.flush();
      
      BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream()), "UTF-8"));
      while ((output = br.readLine()) != null)
      {
        response.append(output);
      }
      System.out.println("OUTPUT IS => "+response.toString());
      conn.disconnect();
      
    }
    catch (IOException e)
    {
      Log.stackTraceLog(this.className, "", "", "", "Exception - ", e);
      return false;
    }
    
    return true;
  }
  
 
}
