package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;

/**
 * A dashboard graph vector turned into the sessions report URL with its filter, directly and
 * through the product integration route (which calls the drill-down on this same server).
 */
public class DashboardDrillDownRouteTest
{
  @Test
  public void browserVectorDrillsDownToItsSessions() throws Exception
  {
    NVServer.sql("test", "delete from rummetadatatable_1 where entitytype = 1 and entityid = 74",
        "insert into rummetadatatable_1 (entitytype, entityid, entityname) values (1, 74, 'LDrillBrowser')");
    NVServer.api("/webapi/reloadMetaData");
    String vector = "groupId=10214&vectorName=" + NVServer.encode("Overall>LDrillBrowser") + "&vectorMetaData=" + NVServer.encode("Channel>Browser");
    NVServer.Response r = NVServer.api("/webapi/nvgetDashBoardDrillDownToNV?strAbsStartTime=1678838400000&strAbsEndTime=1678842000000&" + vector);
    assertTrue(r.body, r.body.startsWith("nvSessionNew.jsp?filterCriteria="));
    JSONObject filter = (JSONObject) new JSONParser().parse(r.body.substring(r.body.indexOf('=') + 1));
    assertEquals("74", filter.get("browser"));

    // a group no drill-down serves: no URL
    r = NVServer.api("/webapi/nvgetDashBoardDrillDownToNV?strAbsStartTime=1678838400000&strAbsEndTime=1678842000000&groupId=1&vectorName=NA");
    assertEquals(204, r.status);
    // a blank hierarchy: the group id picks the crash report, its summary page
    r = NVServer.api("/webapi/nvgetDashBoardDrillDownToNV?strAbsStartTime=1678838400000&strAbsEndTime=1678842000000&groupId=10390&vectorName=NA&hierarchicalName=");
    assertTrue(r.body, r.body.startsWith("nvCrashSummaryReportNew.jsp?"));
    // no absolute times, or undefined ones: the range is 0 to 0
    r = NVServer.api("/webapi/nvgetDashBoardDrillDownToNV?groupId=10390&vectorName=NA&hierarchicalName=");
    assertTrue(r.body, r.body.startsWith("nvCrashSummaryReportNew.jsp?startDateTime=0&endDateTime=0"));
    r = NVServer.api("/webapi/nvgetDashBoardDrillDownToNV?strAbsStartTime=undefined&strAbsEndTime=undefined&groupId=10390&vectorName=NA&hierarchicalName=");
    assertTrue(r.body, r.body.startsWith("nvCrashSummaryReportNew.jsp?startDateTime=0&endDateTime=0"));

    // the integration route asks this server for the drill-down with the caller's token, then for
    // the UI's report page (/netvision/reports/<page>), which NVCacheServer fetches from its origin
    // on the first call: it answers the page's text
    NVServer.origin().createContext("/reports/nvSessionNew.jsp", exchange -> {
      exchange.sendResponseHeaders(200, 0);
      exchange.getResponseBody().write("/home/netvision/sessions?drilldown=LDrillBrowser".getBytes());
      exchange.close();
    });
    r = NVServer.api("/webapi/nvintegrationService?startTime=1678838400000&endTime=1678842000000&" + vector);
    assertEquals("200 /home/netvision/sessions?drilldown=LDrillBrowser", r.status + " " + r.body);
  }
}
