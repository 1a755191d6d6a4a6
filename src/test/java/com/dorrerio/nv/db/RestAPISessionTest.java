package com.dorrerio.nv.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;

public class RestAPISessionTest
{
  // 2024-01-01 00:00:00 UTC in the tables' epoch-offset seconds (.cav_epoch.diff 631152000)
  private static final long START = 1704067200L - 631152000L;
  private static final String SID = String.valueOf((START << 32) + 1);
  private static final String WINDOW = "startTime=" + (START + 631152000L - 60) * 1000 + "&endTime=" + (START + 631152000L + 60) * 1000;

  @Test
  public void sessionAndPageRowsComeBackThroughTheUserServiceRoutes() throws Exception
  {
    NVServer.sql("test", "delete from rumsessiontable_1 where sid = " + SID, "delete from rumpagetable_1 where sid = " + SID,
        "insert into rumsessiontable_1 (sid, sessionstarttime, sessionendtime, pagecount, clientip, channel, platform) values ("
            + SID + ", " + START + ", " + (START + 30) + ", 2, '10.1.2.3', 0, 'Linux')",
        "insert into rumpagetable_1 (sid, pageid, pageinstance, navigationstarttime, url, timetoload) values ("
            + SID + ", 7, 1, " + START + ", 'http://shop/a', 1200), (" + SID + ", 8, 2, " + (START + 20) + ", 'http://shop/b', 900)");

    NVServer.Response session = NVServer.api("/UserService/api/session?" + WINDOW);
    assertEquals(200, session.status);
    JSONObject body = (JSONObject) session.json();
    assertEquals("Success", body.get("Status"));
    JSONArray sessions = (JSONArray) ((JSONObject) body.get("DataList ")).get("SessionList");
    assertEquals(1, sessions.size());
    JSONObject row = (JSONObject) sessions.get(0);
    assertEquals(SID, row.get("sid"));
    assertEquals("10.1.2.3", row.get("clientip"));
    assertTrue(!row.containsKey("segmentmask"));

    NVServer.Response pages = NVServer.api("/UserService/api/page?" + WINDOW + "&pageFilter=PageId:7");
    assertEquals(200, pages.status);
    JSONArray pageRows = (JSONArray) ((JSONObject) pages.json()).get("DataList");
    assertEquals(1, pageRows.size());
    assertEquals(SID, ((JSONObject) pageRows.get(0)).get("sid"));
    assertEquals("http://shop/a", ((JSONObject) pageRows.get(0)).get("url"));
  }
}
