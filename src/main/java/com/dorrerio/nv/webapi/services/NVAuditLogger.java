/*
 * Turns a JSON audit request into one audit log entry. It reads level, user, IP, module, action
 * and description, maps the level word to a number, and passes them to CavAuditLogger.log. Any
 * parse or lookup failure is logged and no entry is made. The result is always an empty array.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import pac1.Bean.AuditLog.main.CavAuditLogger;

public class NVAuditLogger {

  private final static String className = "NVAuditLogger";

  public JSONArray getNVAuditLogg(String filtercriteria) {
    String logLevel;
    String userName;
    String ip;
    String module;
    String action;
    String description = null;
    // This default applies when the level word matches none of the checks below. Matching trims
    // spaces but is case-sensitive, so "warn" stays 4. A missing logLevel throws and skips
    // logging.
    int level = 4;
    try {

      Object obj = new JSONParser().parse(filtercriteria);
      JSONObject js = (JSONObject) obj;
      Log.debugLog(className, "getNVAuditLogg", "", "", " nv logger method called filtercriteriaobj ===" + obj);

      logLevel = (String) js.get("logLevel");
      userName = (String) js.get("userName");
      ip = (String) js.get("ip");
      module = (String) js.get("module");
      action = (String) js.get("action");
      description = (String) js.get("description");
      //5 Trace 4 Debug 3 Info 1 Error 2 Warning
      if (logLevel.trim().equals("WARN")) {
        level = 2;
      }
      if (logLevel.trim().equals("DEBUG")) {
        level = 4;
      }
      if (logLevel.trim().equals("TRACE")) {
        level = 5;
      }
      if (logLevel.trim().equals("INFO")) {
        level = 3;
      }
      if (logLevel.trim().equals("ERROR")) {
        level = 1;
      }

      Log.debugLog(className, "getNVAuditLogg", "", "", " nv logger method called : 4");
      Log.debugLog(className, "getNVAuditLogg", "", "", " values : " + logLevel + " " + userName + " " + ip + " " + module + " " + action + " " + description);
      CavAuditLogger.log(level, userName, ip, module, action, description);
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    return new JSONArray();
  }
}
