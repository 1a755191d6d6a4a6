/*
 * Placeholder report whose getJSONReportDetails returns null for any window and report name.
 */
package com.dorrerio.nv.specialreport;

import org.json.simple.JSONArray;

public class JCPResponseTimeDomain extends NVSpecialReportUtility 
{
  @Override
  public JSONArray getJSONReportDetails(String startTime, String endTime, String reportName) 
  {
    return null;
  }
}
