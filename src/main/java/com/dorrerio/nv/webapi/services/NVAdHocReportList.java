/*
 * Manages ad hoc report templates under the work path's templatereports tree: it lists the
 * template JSON file names, reads one template as JSON, and deletes a report's template, .dmcrq
 * data-model file and spreadsheet. Each path is built from a caller-supplied report name and
 * checked with isInsideDir against its base directory before it is read or deleted. When
 * clustering is enabled and node is null, deleteToSlaveNodes sends the same delete request to
 * every other cluster node over HTTP.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVCluster;
import com.dorrerio.nv.dto.NVClusterSlaveInfo;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVAdHocReportList {

  private static final String className = "NVAdHocReportList";

  public JSONArray getAdHocReportList() {
    JSONArray list = new JSONArray();
    String filePath = Config.getWorkPath() + "/webapps/reports/templatereports/templateJSON/";
    try {
      File fileDir = new File(filePath);
      if (!fileDir.exists()) {
        fileDir.mkdirs();
      }

      // listFiles returns null when the path cannot be listed; the resulting exception is caught
      // and an empty array is returned.
      for (File f : fileDir.listFiles()) {
        if (f.isFile() && f.getName().endsWith(".json")) {
          // Names with an empty first part are skipped: ".json" splits into "" and "json" and is
          // dropped, while "sales.json" is kept with its extension.
          String fileName[] = f.getName().split("\\.");
          if (fileName.length <= 1 || fileName[0].equals("")) {
            continue;
          }
          list.add(f.getName());
        }
      }
      return list;
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    return new JSONArray();
  }

  public void getAdHocRemoveReport(String report, HttpServletRequest request, String node) {
    String jsonFileName = Config.getWorkPath() + "/webapps/reports/templatereports/templateJSON/" + report + ".json";
    String dmcrqFileName = Config.getWorkPath() + "/webapps/reports/templatereports/datamodel/" + report + ".dmcrq";
    String reportName = Config.getWorkPath() + "/webapps/reports/templatereports/xls/" + report + ".xlsx";
    try {
      File f = new File(jsonFileName);

      // If any of the three paths resolves outside its base directory, for example a name starting
      // with "../", nothing is deleted and the method returns before the cluster step.
      if (!isInsideDir(Config.getWorkPath() + "/webapps/reports/templatereports/templateJSON/", jsonFileName)
              || !isInsideDir(Config.getWorkPath() + "/webapps/reports/templatereports/datamodel/", dmcrqFileName)
              || !isInsideDir(Config.getWorkPath() + "/webapps/reports/templatereports/xls/", reportName)) {
        Log.debugLogAlways(className, "getAdHocRemoveReport", "", "", "Invalid report name");
        return;
      }

      // Deletion only starts when the JSON template exists; the .dmcrq file is deleted without an
      // existence check, and its delete result is not used.
      if (f.exists()) {
        f.delete();
        File dmcrqFile = new File(dmcrqFileName);
        dmcrqFile.delete();
        File xlsFile = new File(reportName);
        if (xlsFile.exists()) {
          xlsFile.delete();
        } else {
          // If no .xlsx file exists, an .xls file of the same name is tried, and the containment
          // check is repeated because the path changed.
          reportName = reportName.replace(".xlsx", ".xls");
          xlsFile = new File(reportName);
          if (isInsideDir(Config.getWorkPath() + "/webapps/reports/templatereports/xls/", reportName)) {
            xlsFile.delete();
          }
        }
        System.out.println("File deleted successfully");
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    // Runs even when the local files were missing or their deletion threw, as long as clustering
    // is on and node is null.
    if(NVCluster.clusterEnable && node == null) {
      deleteToSlaveNodes(request);
    }
  }

  public JSONObject getAdHocReportJSON(String reportName) {
    String filePath = Config.getWorkPath() + "/webapps/reports/templatereports/templateJSON/";
    String jsonPath = Config.getWorkPath() + "/webapps/reports/templatereports/templateJSON/" + reportName + ".json";
    JSONObject template = new JSONObject();

    try {
      File fileDir = new File(filePath);
      File file = new File(jsonPath);

      if (!fileDir.exists()) {
        fileDir.mkdirs();
      }

      // Both the existence check and the containment check must pass; otherwise the empty template
      // is returned.
      if (file.exists() && isInsideDir(filePath, jsonPath)) {
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
          StringBuilder sb = new StringBuilder();
          String line;
          // Lines are joined without separators before parsing; a parse error or non-object JSON
          // is caught, and an empty JSONObject is returned.
          while ((line = br.readLine()) != null) {
            sb.append(line);
          }

          JSONParser parser = new JSONParser();
          JSONObject jsonObject = (JSONObject) parser.parse(sb.toString());

          template = jsonObject;
        }
      }
      return template;
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    return new JSONObject();
  }

  /**
   * Appending the separator stops sibling directories from matching by prefix: base
   * /w/templateJSON/ does not match /w/templateJSON2/x.json.
   */
  private static boolean isInsideDir(String baseDir, String path) throws IOException {
    String base = new File(baseDir).getCanonicalPath() + File.separator;
    return new File(path).getCanonicalPath().startsWith(base);
  }
  
  public void deleteToSlaveNodes(HttpServletRequest request) {
    String logName = "NVAdHocReportList";
    String webURL = "";
    Log.debugLog(logName, "deleteToSlaveNodes", "", "", "Method Called");
    List<NVClusterSlaveInfo> list = new ArrayList<>(NVCluster.getSlaveList().values());
    // A self id of -1 is treated as node 1, so node 1 is skipped in the loop below.
    int selfslaveid = NVCluster.selfSlaveId;
    if(selfslaveid == -1) {
      selfslaveid = 1;
    }
    NVCluster.getSlaveEntry(selfslaveid).getControllerName();
    Log.debugLogAlways(logName, "", "", "", "SELF SLAVE ID" + selfslaveid);
    for (NVClusterSlaveInfo entry : list) {
      if (entry.getSlaveId() == selfslaveid) {
        Log.debugLogAlways(logName, "deleteToSlaveNodes", "", "", "SELF SLAVE ID" + selfslaveid + " slave node " + entry.getSlaveId());
        continue;
      }

      // Each target URL reuses this request's URI and query string on the node's own protocol,
      // host and port, adding mode=false.
      webURL = entry.getProtocol() + "://" + entry.getTomcatIp() + ":" + entry.getTomcatPort()
              + request.getRequestURI() + "?" + request.getQueryString() + "&mode=false";

      // The incoming productKey belongs to this node, so it is forwarded to the other nodes as internalProductKey.
      webURL = webURL.replace("?productKey=", "?internalProductKey=").replace("&productKey=", "&internalProductKey=");
      // The query string carries the product key, so only the part before it is logged.
      Log.debugLogAlways(logName, "deleteToSlaveNodes", "", "", "url:" + webURL.substring(0, webURL.indexOf('?')));

      String inputLine = "";
      String doneString = "";
      URLConnection urlConnection = NVUtils.getURLConnection(webURL);
      try {
        // The response code is logged, and the body is read and logged; I/O errors are caught per
        // node, so one failing node does not stop the loop.
        Log.debugLogAlways(logName, "deleteToSlaveNodes", "", "", ((HttpURLConnection) urlConnection).getResponseCode() + "");
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      try (BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
        while ((inputLine = in.readLine()) != null) {
          doneString = doneString + inputLine;
        }
      } catch (IOException e) {
        e.printStackTrace();
        Log.stackTraceLog(logName, "deleteToSlaveNodes", "", "", "EXCEPTION", e);
      }

      Log.debugLogAlways(logName, "deleteToSlaveNodes", "", "", "RESPONSE:URL" + doneString);
    }
  }
}
