/*
 * Reads a file under the configured work path and rewrites one fixed JSON config file. Errors are
 * recorded in lastError and in the log. Reads return null on failure, and saves return a JSON
 * status object.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class NVBackupCleaup {

  static final String className = "NVBackupCleaup";
  public String lastError = null;
  static Gson gson = new Gson();

  public String getFileData(String filefolder, String filename) {
    // filefolder is joined directly to the work path, so it must carry its own leading separator.
    // filename is joined with a slash.
    String filePath = Config.getWorkPath() + filefolder + "/" + filename;
    Log.debugLog("NVBackupCleaup", "getFileData", "", "", "Command to get file data '" + filePath);
    String result = null;
    try {
      result = FileUtils.readFileToString(new File(filePath));
    } catch (IOException ex) {
      lastError = "Unable to read the Data";
      Log.stackTraceLog(className, "getDBData", "", "", lastError, ex);
    }
    return result;
  }

  public String SaveBackupCleanUpData(String str) {

    JsonObject StatusOfService = new JsonObject();
    Gson gson = new GsonBuilder().setPrettyPrinting().create();

    JsonParser jp = new JsonParser();
    JsonElement je = null;
    try {
      je = jp.parse(str);
      String prettyJsonString = gson.toJson(je);
      // The target path is fixed. The old file is deleted, and the pretty-printed text is written
      // only if the file is then absent; success is reported either way. Malformed input throws
      // from parse, which this method does not catch.
      String configFilePath = Config.getWorkPath() + "/webapps/hpd/rum/config/nv_cb_config.json";
      File f = new File(configFilePath);
      f.delete();
      Log.debugLog("NVBackupCleaup", "getFileData", "", "", "Command to get save data '" + str);
      if (!f.exists()) {
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(f))) {
          bw.write(prettyJsonString);
        }
      }
      StatusOfService.addProperty("status", "success");
      return StatusOfService.toString();
    } catch (IOException ex) {
      lastError = "Unable to save the Data";
      Log.stackTraceLog(className, "getDBData", "", "", lastError, ex);
      StatusOfService.addProperty("error", lastError);
      return StatusOfService.toString();
    }
  }
}
