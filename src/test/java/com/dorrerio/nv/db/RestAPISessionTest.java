/*
 * Drives the running server's REST routes over session, page and aggregate rows that the tests
 * write themselves, and checks that values come back as stored or correctly summed. Each test
 * deletes its rows by session id or timestamp range before inserting, so repeated runs see only
 * one copy. Stored times are seconds with 631152000 subtracted, while the routes take Unix
 * milliseconds, so each window is the row time plus that offset, times 1000, give or take 60 s.
 */
package com.dorrerio.nv.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import com.dorrerio.nv.support.FullRow;
import com.dorrerio.nv.support.NVServer;

public class RestAPISessionTest
{
  // 2024-01-01 00:00:00 UTC in the tables' epoch-offset seconds (.cav_epoch.diff 631152000)
  private static final long START = 1704067200L - 631152000L;
  /**
   * A session id holds its start second in the upper 32 bits and 1 in the lower bits.
   */
  private static final String SID = String.valueOf((START << 32) + 1);
  private static final String WINDOW = "startTime=" + (START + 631152000L - 60) * 1000 + "&endTime=" + (START + 631152000L + 60) * 1000;

  @Test
  public void sessionAndPageRowsComeBackThroughTheUserServiceRoutes() throws Exception
  {
    // The two metadata rows name entity 912 for types 1 and 5, and the session's channel is 912,
    // which the name filter below has to resolve.
    NVServer.sql("test", "delete from rumsessiontable_1 where sid = " + SID, "delete from rumpagetable_1 where sid = " + SID,
        "delete from rummetadatatable_1 where entityid = 912", "insert into rummetadatatable_1 (entitytype, entityid, entityname) values (1, 912, 'Lynx'), (5, 912, 'Kiosk')",
        "insert into rumsessiontable_1 (sid, sessionstarttime, sessionendtime, pagecount, clientip, channel, platform) values ("
            + SID + ", " + START + ", " + (START + 30) + ", 2, '10.1.2.3', 912, 'Linux')",
        "insert into rumpagetable_1 (sid, pageid, pageinstance, navigationstarttime, url, timetoload) values ("
            + SID + ", 7, 1, " + START + ", 'http://shop/a', 1200), (" + SID + ", 8, 2, " + (START + 20) + ", 'http://shop/b', 900)");

    NVServer.Response session = NVServer.api("/UserService/api/session?" + WINDOW);
    assertEquals(200, session.status);
    JSONObject body = (JSONObject) session.json();
    assertEquals("Success", body.get("Status"));
    // Session rows sit under "DataList " with a trailing space and then under SessionList, whereas
    // the page route puts its rows straight under "DataList".
    JSONArray sessions = (JSONArray) ((JSONObject) body.get("DataList ")).get("SessionList");
    assertEquals(1, sessions.size());
    JSONObject row = (JSONObject) sessions.get(0);
    assertEquals(SID, row.get("sid"));
    assertEquals("10.1.2.3", row.get("clientip"));
    // segmentmask is not among the returned columns.
    assertTrue(!row.containsKey("segmentmask"));
    // a channel given by its name
    NVServer.api("/webapi/reloadMetaData");
    assertEquals(SID, ((JSONObject) ((JSONArray) ((JSONObject) ((JSONObject) NVServer.api("/UserService/api/session?" + WINDOW + "&sessionFilter=Channel:Kiosk").json())
        .get("DataList ")).get("SessionList")).get(0)).get("sid"));

    // Both pages fall in the window, but only page 7's row passes PageId:7.
    NVServer.Response pages = NVServer.api("/UserService/api/page?" + WINDOW + "&pageFilter=PageId:7");
    assertEquals(200, pages.status);
    JSONArray pageRows = (JSONArray) ((JSONObject) pages.json()).get("DataList");
    assertEquals(1, pageRows.size());
    assertEquals(SID, ((JSONObject) pageRows.get(0)).get("sid"));
    assertEquals("http://shop/a", ((JSONObject) pageRows.get(0)).get("url"));
  }

  /** Session search and trend, one session's pages and the per-minute aggregates, on rows of 2023-03-15 00:00 UTC. */
  @Test
  public void sessionSearchPagesAndAggregatesComeFromTheRowsOfTheWindow() throws Exception
  {
    // t is the row time in offset seconds, and ms is the same instant in Unix milliseconds.
    long t = 1678838400L - 631152000L, ms = 1678838400000L;
    // the collector counts every timing of an aggregated page
    String counts = "";
    for(String m : "timetodomcomplete firstbytetime contentloadtime loadeventtime redirectiontime cachelookuptime dnstime connectiontime secureconnectiontime domprocessingtime frontendnetwork serverresponsetime network".split(" "))
      counts += ",\"" + m + "_count\":1";
    // This session id again carries t in its upper 32 bits, and the timeFilter spans 60 s either
    // side of ms.
    String sid = String.valueOf((t << 32) + 11), window = "\"timeFilter\":{\"last\":\"\",\"startTime\":\"" + (ms - 60000) + "\",\"endTime\":\"" + (ms + 60000) + "\"}";
    NVServer.sql("test", "delete from rumsessiontable_1 where sid = " + sid, "delete from rumpagetable_1 where sid = " + sid,
        "delete from nvsessionaggregatetable_1 where timestamp between " + (t - 60) + " and " + (t + 60),
        "delete from nvpageaggregatetable_1 where timestamp between " + (t - 60) + " and " + (t + 60),
        FullRow.insert("rumsessiontable_1", "{\"sid\":" + sid + ",\"sessionstarttime\":" + t + ",\"sessionendtime\":" + (t + 30)
            + ",\"sessionexpirytime\":" + (t + 1830) + ",\"duration\":30,\"pagecount\":2,\"clientip\":\"10.1.2.3\",\"entrypageid\":7,\"exitpageid\":8}"),
        FullRow.insert("rumpagetable_1", "{\"sid\":" + sid + ",\"pageid\":7,\"pageinstance\":1,\"navigationstarttime\":" + t + ",\"url\":\"http://shop/a\",\"timetoload\":1200}"),
        FullRow.insert("rumpagetable_1", "{\"sid\":" + sid + ",\"pageid\":8,\"pageinstance\":2,\"navigationstarttime\":" + (t + 20) + ",\"url\":\"http://shop/b\",\"timetoload\":900}"),
        FullRow.insert("nvsessionaggregatetable_1", "{\"timestamp\":" + t + ",\"total_session\":3,\"pagecount\":4,\"responsetime_avg\":100,\"responsetime_count\":1}"),
        FullRow.insert("nvsessionaggregatetable_1", "{\"timestamp\":" + (t + 30) + ",\"total_session\":5,\"pagecount\":6,\"responsetime_avg\":400,\"responsetime_count\":3}"),
        FullRow.insert("nvpageaggregatetable_1", "{\"timestamp\":" + t + ",\"pageid\":7,\"timetoload_avg\":1000,\"timetoload_count\":1" + counts + "}"),
        FullRow.insert("nvpageaggregatetable_1", "{\"timestamp\":" + t + ",\"pageid\":7,\"timetoload_avg\":2000,\"timetoload_count\":3" + counts + "}"),
        FullRow.insert("nvpageaggregatetable_1", "{\"timestamp\":" + t + ",\"pageid\":8,\"timetoload_avg\":9000,\"timetoload_count\":1" + counts + "}"));

    JSONObject list = (JSONObject) NVServer.api("/webapi/sessionfilter?filterCriteria=" + NVServer.encode("{" + window + ",\"limit\":10}")).json();
    JSONObject session = (JSONObject) ((JSONArray) list.get("data")).get(0);
    assertEquals(sid, session.get("sid"));
    // sessionendtime comes back as Unix seconds: t + 30 plus the 631152000 offset is 1678838430.
    assertEquals("1678838430", session.get("sessionendtime"));
    assertEquals(2L, session.get("pagecount"));
    JSONObject trend = (JSONObject) NVServer.api("/webapi/sessionfilter?filterCriteria=" + NVServer.encode("{" + window + ",\"sessionCount\":true}")).json();
    // The trend has one bucket, which counts the one session.
    assertEquals(1L, ((JSONObject) ((JSONArray) ((JSONObject) trend.get("data")).get("trend")).get(0)).get("count"));
    // sessions that saw page 8; the trend of this one session
    JSONObject onPage = (JSONObject) NVServer.api("/webapi/sessionfilter?filterCriteria=" + NVServer.encode("{" + window + ",\"limit\":10,\"pageAttributeFilter\":{\"page\":\"8\"}}")).json();
    assertEquals(sid, ((JSONObject) ((JSONArray) onPage.get("data")).get(0)).get("sid"));
    JSONObject own = (JSONObject) NVServer.api("/webapi/sessionfilter?filterCriteria=" + NVServer.encode("{" + window + ",\"sessionCount\":true,\"nvSessionId\":\"" + sid + "\"}")).json();
    // Restricted to this session id, the trend shows one visitor.
    assertEquals(1L, ((JSONObject) ((JSONArray) ((JSONObject) own.get("data")).get("trend")).get(0)).get("visitorcount"));

    JSONArray pages = (JSONArray) NVServer.api("/webapi/pagedetail?filterCriteria=" + NVServer.encode("{\"sid\":\"" + sid + "\",\"duration\":\"00:30\"}")).json();
    // Both pages of the session come back, with page 8 second and carrying its stored load time.
    assertEquals(2, pages.size());
    assertEquals("http://shop/b", ((JSONObject) pages.get(1)).get("url"));
    assertEquals(900L, ((JSONObject) pages.get(1)).get("timetoload"));

    String between = "startTime=" + (ms - 60000) + "&endTime=" + (ms + 60000);
    // Both session aggregate rows pass TotalSession:>2 (3 and 5), so the totals sum to 8 sessions
    // and 4 + 6 = 10 pages.
    JSONObject sessions = (JSONObject) ((JSONArray) ((JSONObject) NVServer.api("/UserService/api/aggregate?" + between
        + "&aggregatesessionFilter=" + NVServer.encode("TotalSession:>2")).json()).get("DataList")).get(0);
    assertEquals("8", sessions.get("total_session"));
    assertEquals("10", sessions.get("pagecount"));
    // Response time is weighted by its count: (100 × 1 + 400 × 3) / 4 = 325.
    assertEquals(325, Double.parseDouble((String) sessions.get("responsetime")), 0);
    JSONObject page = (JSONObject) ((JSONArray) ((JSONObject) NVServer.api("/UserService/api/aggregateForPage?" + between
        + "&aggregatepageFilter=Pageid:7").json()).get("DataList")).get(0);
    // Page 8's row is filtered out, and page 7's two rows average (1000 × 1 + 2000 × 3) / 4 =
    // 1750.
    assertEquals(1750, Double.parseDouble((String) page.get("avgtimetoload")), 0);

    // Without a pageFilter, the page route answers with an Error field instead of rows.
    assertEquals("Please Enter Page Details", ((JSONObject) NVServer.api("/UserService/api/page?" + between).json()).get("Error"));
  }
}
