/*
 * Checks the script manager and test case routes against one session seeded on 2023-03-17. Class
 * setup computes that day's start as t, builds sid from it, and replaces the browser, page name,
 * session, page view and user action rows through SQL. The test writes a page dump where the
 * script route reads it and creates a script for the session's first page. It then checks the
 * script's page, its action and the rendered dump, and finally asks for the day's test cases. The
 * test reads t and sid, so it depends on rows() running first.
 */
package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;
import com.dorrerio.nv.util.Config;

/**
 * Test cases from the navigation of real sessions and the script of one session, on a session
 * of 2023-03-17 (system zone) with pages 7711 and 7712.
 */
public class TestCaseScriptRouteTest
{
  /**
   * Start of the day in the system zone, in epoch seconds minus Config.getCavEpochDiff(); every
   * seeded time is an offset from it.
   */
  static long t;
  /**
   * Session id: session start time t + 100 in the upper 32 bits and 7 in the lower 32 bits.
   */
  static String sid;

  @BeforeClass
  public static void rows() throws Exception
  {
    t = LocalDate.of(2023, 3, 17).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() - Config.getCavEpochDiff();
    sid = String.valueOf(((t + 100) << 32) | 7);
    // Each insert follows a delete on the same keys so the class can rerun against the same
    // database; page 7711 is viewed at t + 101 and page 7712 at t + 130.
    NVServer.sql("test",
        "delete from nvpagemetadatatable_1 where pageid in (7711, 7712)",
        "delete from rummetadatatable_1 where entitytype = 1 and entityid = 71",
        "insert into rummetadatatable_1 (entitytype, entityid, entityname) values (1, 71, 'LBrowser')",
        "insert into nvpagemetadatatable_1 (pageid, pagename, pattern, pagenamemethod, completeurlflag, jsvariablename) values"
            + " (7711, 'L Shop', '/l/shop', 0, 0, ''), (7712, 'L Pay', '/l/pay', 0, 0, '')",
        "delete from rumsessiontable_1 where sessionstarttime between " + t + " and " + (t + 86400),
        "insert into rumsessiontable_1 (sid, sessionstarttime, browserid, mobileappversion, platform, mobileosversion, devicetype, useragent, channel) values"
            + " (" + sid + ", " + (t + 100) + ", 71, '10', 'Linux', '6', 'PC', 'Mozilla/5.0 L', 1)",
        "delete from rumpagetable_1 where sid = " + sid,
        "insert into rumpagetable_1 (sid, pageid, pageinstance, partitionid, navigationstarttime, navigationtype, navtype, url, timetoload) values"
            + " (" + sid + ", 7711, 1, 20230317000000, " + (t + 101) + ", 0, 1, 'http%3A%2F%2Fl.test%2Fshop', 1200),"
            + " (" + sid + ", 7712, 2, 20230317000000, " + (t + 130) + ", 0, 2, 'http%3A%2F%2Fl.test%2Fpay', 800)",
        "delete from rumuseractiontable_1 where sid = " + sid,
        "insert into rumuseractiontable_1 (sid, pageinstance, pageid, timestamp, eventtype, idtype, id, elementname, elementtype, elementsubtype, value) values"
            + " (" + sid + ", 1, 7711, " + (t + 101) * 1000 + ", 1000, -1, '', '', '', '', ''),"
            + " (" + sid + ", 1, 7711, " + (t + 110) * 1000 + ", 2, -1, 'buy', 'Buy', 'button', '', ''),"
            + " (" + sid + ", 2, 7712, " + (t + 131) * 1000 + ", 3, -1, 'qty', 'qty', 'input', 'text', '2')");
    // Reload so the server knows the new page and browser names.
    NVServer.api("/webapi/reloadMetaData");
  }

  @Test
  public void scriptOfASessionAndTestCasesOfItsNavigation() throws Exception
  {
    // the page dump of the first page (split factor 1: folder 01)
    Path partition = NVServer.workDir().resolve("hpd/rum/20230317000000");
    // The folder under the partition is bits 24 to 31 of the sid as three digits; with 7 in the
    // low 32 bits those bits are 0, so the folder is 000.
    Path capture = partition.resolve(String.format("%03d/snapshot/01/capture_%s_1", (Long.parseLong(sid) >> 24) & 255, sid));
    Files.createDirectories(capture.getParent());
    Files.write(partition.resolve(".ocxDirSplitFactor"), "1".getBytes(StandardCharsets.UTF_8));
    Files.write(capture, "[{\"n\":\"HTML\",\"t\":1,\"c\":[{\"n\":\"HEAD\",\"t\":1,\"c\":[{\"n\":\"TITLE\",\"t\":1,\"c\":[{\"t\":3,\"T\":\"Shop title\"}]}]}]}]"
        .getBytes(StandardCharsets.UTF_8));

    // Script starting at page instance 1; the checks below expect a single page although the
    // session has two.
    JSONObject script = (JSONObject) NVServer.api("/webapi/nvscriptmanager?scripttype=createscript&startpageinstance=1&sid=" + sid).json();
    assertEquals("LBrowser", ((JSONObject) script.get("Browser")).get("name"));
    JSONArray pages = (JSONArray) script.get("pages");
    assertEquals(1, pages.size());
    JSONObject page = (JSONObject) pages.get(0);
    // The space in the page name becomes an underscore, and the stored percent-encoded url comes
    // back decoded.
    assertEquals("L_Shop", page.get("name"));
    assertEquals("http://l.test/shop", page.get("url"));
    assertEquals("Shop title", page.get("title"));
    // 9 equals the seconds from the page's navigation start at t + 101 to the click at t + 110.
    assertEquals(9L, page.get("thinkTime"));
    JSONObject action = (JSONObject) ((JSONArray) page.get("actions")).get(0);
    assertEquals("buy", action.get("id"));
    assertEquals("click", action.get("type"));
    // The page dump is written under the server's temp scripts folder as the sid and page
    // instance, then fetched over HTTP below.
    assertTrue((String) page.get("pagedump_url"), ((String) page.get("pagedump_url")).endsWith("/tmp/netvision/scripts/" + sid + "_1.html"));
    // the rendered page, served by the server's root web app
    assertTrue(new String(new URL((String) page.get("pagedump_url")).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("Shop title"));
    // a session that is not in the database
    JSONObject missing = (JSONObject) NVServer.api("/webapi/nvscriptmanager?scripttype=createscript&sid=" + ((t << 32) | 99)).json();
    // The sid here is built from t with 99 in the low part, so no seeded session matches it.
    assertEquals("Fail", missing.get("status"));

    // the one navigation of the day is one test case: both pages, the click and the change
    String filter = "{\"timeFilter\":{\"last\":\"\",\"startTime\":\"03/17/23 00:00:00\",\"endTime\":\"03/18/23 00:00:00\"}}";
    // Test cases for the whole seeded day, from midnight to the next midnight.
    JSONArray cases = (JSONArray) NVServer.api("/webapi/getTestCases?filterCriteria=" + NVServer.encode(filter)).json();
    assertEquals(1, cases.size());
    JSONObject testCase = (JSONObject) cases.get(0);
    assertEquals(sid, testCase.get("sid"));
    assertEquals("P1", testCase.get("priority"));
    pages = (JSONArray) testCase.get("pages");
    assertEquals(2, pages.size());
    // The second page's first action is the input change on qty.
    assertEquals("change", ((JSONObject) ((JSONArray) ((JSONObject) pages.get(1)).get("actions")).get(0)).get("type"));
  }
}
