/*
 * Writes two live sessions and three pages as pipe-separated files beside the work folder, serves
 * them with ReportingServerStandIn and points the reporting port at it through NVConfigMongoDb. It
 * then queries the live session, page, count and plug-in search routes. These calls check filters,
 * order, counts and page names taken from the metadata rows. The port is restored and the server
 * stopped in finally.
 */
package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import com.dorrerio.nv.support.FullRow;
import com.dorrerio.nv.support.NVServer;
import com.dorrerio.nv.webapi.services.NVConfigMongoDb;
import com.dorrerio.stubs.ReportingServerStandIn;
import com.sun.net.httpserver.HttpServer;

/** Live sessions and pages from the reporting server (its stand-in, pointed at through Mongo RUM_CONFIG_1). */
public class ActiveSessionsRouteTest
{
  // 2023-03-15 01:00:00 UTC in the tables' epoch-offset seconds
  private static final long T = 1678842000L - 631152000L;

  private static String session(String sid, long start, String clientIp, String login, String events)
  {
    // A 53-field record with every field 0, except the positions set below.
    String[] f = new String[53];
    Arrays.fill(f, "0");
    f[0] = sid;
    f[1] = "" + start;
    f[2] = "" + (start + 40);
    f[6] = clientIp;
    // The login is reversed and then Base64-encoded, so a loginId filter only matches if both
    // steps are undone.
    f[8] = Base64.getEncoder().encodeToString(new StringBuilder(login).reverse().toString().getBytes());
    // Five fields take 901, the id of every metadata row the test inserts.
    f[3] = f[4] = f[11] = f[12] = f[34] = "901";
    f[16] = "Linux";
    f[17] = "Mozilla";
    f[36] = "2";
    // The last field lists comma-separated event ids: the first session has 3 and 5 and the second
    // none, so filtering on 5 counts one.
    f[52] = events;
    return String.join("|", f);
  }

  private static String page(String sid, int instance, String url)
  {
    String[] f = new String[44];
    Arrays.fill(f, "0");
    f[0] = sid;
    f[1] = "" + instance;
    // Each page's time is T plus 10 seconds per instance; for example, instance 2 gets T + 20.
    f[2] = "" + (T + instance * 10);
    f[16] = "1500";
    // 901 matches the Home row in nvpagemetadatatable_1.
    f[18] = "901";
    f[23] = url;
    f[43] = "";
    return String.join("|", f);
  }

  @Test
  public void liveSessionsAndPagesComeFromTheReportingServersRecords() throws Exception
  {
    // page, browser, screen size, channel and platform 901 in the metadata, loaded again
    NVServer.sql("test", "delete from rummetadatatable_1 where entityid = 901", "delete from nvpagemetadatatable_1 where pageid = 901",
        "insert into rummetadatatable_1 (entitytype, entityid, entityname) values (1, 901, 'Firefox'), (4, 901, '1920x1080'), (5, 901, 'Web'), (6, 901, 'Linux')",
        FullRow.insert("nvpagemetadatatable_1", "{\"pageid\":901,\"pagename\":\"Home\"}"));
    // Reloaded after the inserts so the routes know the 901 rows.
    NVServer.api("/webapi/reloadMetaData");
    // Each sid has its start seconds in the high 32 bits plus a small counter. sid2 starts 5
    // seconds after sid1, and dbSid shares sid1's start.
    String sid1 = "" + ((T << 32) + 21), sid2 = "" + (((T + 5) << 32) + 22), dbSid = "" + ((T << 32) + 23);
    // resolveSibling places the folder next to the work folder rather than inside it.
    Path folder = Files.createDirectories(NVServer.workDir().resolveSibling("reporting-server"));
    Files.write(folder.resolve("session.txt"), Arrays.asList(session(sid1, T, "10.0.0.1", "ann", "3,5"), session(sid2, T + 5, "10.0.0.2", "bob", "")));
    // Pages are written out of order, with sid1's instance 2 ahead of instance 1.
    Files.write(folder.resolve("page.txt"), Arrays.asList(page(sid2, 1, "http://shop/x"), page(sid1, 2, "http://shop/b"), page(sid1, 1, "http://shop/a")));
    HttpServer server = ReportingServerStandIn.start("127.0.0.1", 0, folder);
    JSONObject port = new JSONObject();
    port.put("NV_REPORTING_SERVER_PORT", "" + server.getAddress().getPort());
    // Sets the reporting port to this server's real port, the same way ConfigMongoTest does.
    new NVConfigMongoDb().updateConfigKey(port, 0);
    try
    {
      // Query shared by the session routes; the filter JSON is URL-encoded and appended after
      // filterCriteria=.
      String all = "limit=10&offset=0&opcode=data&channel=&filterCriteria=";
      JSONObject live = (JSONObject) NVServer.api("/webapi/activesessions?" + all + NVServer.encode("{}")).json();
      assertEquals(2L, live.get("count"));
      // sid2 comes first: it started 5 seconds after sid1.
      assertEquals(sid2, ((JSONObject) ((JSONArray) live.get("data")).get(0)).get("sid"));
      // Filtering on the first session's login leaves one session, whose client IP and entry page
      // are checked.
      JSONArray ann = (JSONArray) ((JSONObject) NVServer.api("/webapi/activesessions?" + all + NVServer.encode("{\"loginId\":\"ann\"}")).json()).get("data");
      assertEquals(1, ann.size());
      assertEquals("10.0.0.1", ((JSONObject) ann.get(0)).get("clientip"));
      assertEquals(901L, ((JSONObject) ann.get(0)).get("entrypage"));
      // Only the first session lists event 5, so the count is 1.
      assertEquals(1L, ((JSONObject) NVServer.api("/webapi/activesessioncount?" + all + NVServer.encode("{\"eventIdList\":\"5\"}")).json()).get("count"));

      // The page route gets channel=-1, where the session routes pass it empty.
      JSONArray pages = (JSONArray) ((JSONObject) NVServer.api("/webapi/activepages?limit=100&offset=0&opcode=data&channel=-1&filterCriteria="
          + NVServer.encode("{\"sid\":\"" + sid1 + "\"}")).json()).get("data");
      assertEquals(2, pages.size());
      // Instance 1 comes first although it was written last, and its name comes from the Home row.
      assertEquals("http://shop/a", ((JSONObject) pages.get(0)).get("url"));
      assertEquals("Home", ((JSONObject) pages.get(0)).get("pagename"));
      // 1500 is field 16 of the page record, returned as timetoload.
      assertEquals(1500L, ((JSONObject) pages.get(1)).get("timetoload"));

      // the plug-in search adds the live sessions to those of the database
      NVServer.sql("test", "delete from rumsessiontable_1 where sid = " + dbSid, FullRow.insert("rumsessiontable_1", "{\"sid\":" + dbSid
          + ",\"sessionstarttime\":" + T + ",\"sessionendtime\":" + (T + 10) + ",\"sessionexpirytime\":" + (T + 1810) + ",\"pagecount\":1}"));
      // Back to Unix milliseconds: T plus the offset, times 1000.
      long ms = (T + 631152000L) * 1000;
      // A two-minute window from one minute before T to one minute after.
      String window = "\"timeFilter\":{\"last\":\"\",\"startTime\":\"" + (ms - 60000) + "\",\"endTime\":\"" + (ms + 60000) + "\"}";
      JSONArray merged = (JSONArray) ((JSONObject) NVServer.api("/webapi/pluginsessionfilter?" + all
          + NVServer.encode("{" + window + ",\"limit\":10,\"sessionCount\":false}")).json()).get("data");
      // The two live sessions plus the one database row make three.
      assertEquals(3, merged.size());
      assertEquals(dbSid, ((JSONObject) merged.get(0)).get("sid"));
      JSONObject trend = (JSONObject) ((JSONArray) ((JSONObject) ((JSONObject) NVServer.api("/webapi/pluginsessionfilter?" + all
          + NVServer.encode("{" + window + ",\"sessionCount\":true}")).json()).get("data")).get("trend")).get(0);
      // With sessionCount true, the first trend bucket counts all three sessions.
      assertEquals(3L, trend.get("count"));

      // a filter that is no JSON object: no answer
      assertEquals(204, NVServer.api("/webapi/activesessions?" + all + "not-json").status);
    }
    finally
    {
      // Restores 9025 and stops the server even when an assertion fails.
      port.put("NV_REPORTING_SERVER_PORT", "9025");
      new NVConfigMongoDb().updateConfigKey(port, 0);
      server.stop(0);
    }
  }
}
