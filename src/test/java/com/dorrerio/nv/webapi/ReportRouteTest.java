/*
 * Runs special reports, custom report definitions and report metadata through the web API of a
 * running server, on rows that rows() writes once for the class in a window around one day of the
 * system zone. rows() clears that window, inserts metadata, aggregates, sessions, pages, events,
 * XHR and custom-metric rows, writes a domain file and reloads metadata; a test that adds rows of
 * its own removes them again. special() sends a report class name and filters with the day's time
 * filter to /nvspecialreport, and rows(), cell() and column() pick values out of the
 * header-and-rows answers. A custom definition is written as a file, listed, run, used in a
 * template and then deleted, in that order.
 */
package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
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
 * Custom report definitions, custom queries (NVCustomQueryBuilder) and every reachable special
 * report class through /nvspecialreport, on rows of 2023-03-15 (system zone), ids 7xxx.
 */
public class ReportRouteTest
{
  /**
   * The seeded day as the text times of a special report's timeFilter, start and end.
   */
  static final String DAY = "03/15/23 00:00:00", NEXT = "03/16/23 00:00:00";
  /**
   * t0 is local midnight of the seeded day in the stored seconds and ms0 the same instant in Unix
   * ms; rows() sets both and the tests read them.
   */
  static long t0, ms0;
  static String s1, s2, s3, s4, s5;

  /**
   * The start time goes into the high 32 bits and n into the low ones: sid(t0 + 90, 1) is (t0 +
   * 90) × 2^32 + 1.
   */
  static String sid(long start, int n)
  {
    return String.valueOf((start << 32) | n);
  }

  static String enc(String s) throws Exception
  {
    return URLEncoder.encode(s, "UTF-8");
  }

  @BeforeClass
  public static void rows() throws Exception
  {
    // Local midnight in the system zone, as Unix milliseconds.
    ms0 = LocalDate.of(2023, 3, 15).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000;
    // Stored times count seconds from a later epoch, so the Config offset is subtracted from the
    // Unix seconds.
    t0 = ms0 / 1000 - Config.getCavEpochDiff();
    // Sessions start 90, 300, 1000, 5000 and 6000 s after midnight; s1 gets user timings only and
    // no session row, so session counts below see four sessions.
    s1 = sid(t0 + 90, 1); s2 = sid(t0 + 300, 2); s3 = sid(t0 + 1000, 3); s4 = sid(t0 + 5000, 4); s5 = sid(t0 + 6000, 5);
    // The cleared window reaches from two days before to one day after midnight, so rows of
    // earlier runs, including the previous-day aggregates seeded below, are not counted twice.
    long from = t0 - 2 * 86400, to = t0 + 86400;
    String win = " where timestamp between " + from + " and " + to;
    // Both lot payloads are stored URL-encoded; sku1 is in both and sku2 in the first only, which
    // gives the out-of-stock counts 2 and 1.
    String lot1 = enc("{\"lotdata\":[{\"LotID\":\"L1\",\"SKU\":[\"sku1\",\"sku2\"]}],\"CategoryName\":\"shirts\",\"PPId\":\"pp1\"}");
    String lot2 = enc("{\"lotdata\":[{\"LotID\":\"L1\",\"SKU\":[\"sku1\"]}],\"CategoryName\":\"shirts\",\"PPId\":\"pp1\"}");
    // The request URL in this payload is what xhrRequestData reports as the request.
    String xhr = enc("{\"url\":\"/l/search\",\"headers\":[\"skucount:5\",\"stylecount:2\"]}");
    // Each table is cleared by id or by the window before its insert; page aggregates sit at
    // 10:00, 11:00 and 11:06, and s2's user timings are stamped in milliseconds while s1's are in
    // seconds.
    NVServer.sql("test",
        "delete from nvpagemetadatatable_1 where pageid in (7701, 7702)",
        "insert into nvpagemetadatatable_1 (pageid, pagename, pattern, pagenamemethod, completeurlflag, jsvariablename) values"
            + " (7701, 'LHome', '/l/home', 0, 0, ''), (7702, 'LCart', '/l/cart', 0, 0, '')",
        "delete from rummetadatatable_1 where entitytype = 1 and entityid = 71",
        "delete from rummetadatatable_1 where entitytype = 6 and entityid = 7721",
        "insert into rummetadatatable_1 (entitytype, entityid, entityname) values (1, 71, 'LBrowser'), (6, 7721, 'LOS')",
        "delete from nvaggregatedomainmetadatatable_1 where domainid = 7801",
        "insert into nvaggregatedomainmetadatatable_1 values (7801, 'l.example.test')",
        "delete from nveventstable_1 where mask in (7901, 7902)",
        "insert into nveventstable_1 (maskindex, name, mask) values (7901, 'LEvent', 7901), (7902, 'ApplicationRestartRequired', 7902)",
        "delete from nvstoremetadatatable_1 where storeid in (501, 502)",
        "insert into nvstoremetadatatable_1 (storeid, storename) values (501, 'lstore.ins'), (502, 'lstore2')",
        "delete from nvstoreterminaltable_1 where str_id in (601, 603)",
        "insert into nvstoreterminaltable_1 (terminal_id, str_id, manufacturer) values (1, 601, 'LVend'), (2, 601, 'LVend'), (1, 603, 'NCR 7')",
        "delete from nvstoretable_1 where str_id = 601",
        "insert into nvstoretable_1 (str_id) values (601)",
        "delete from nvlocationmetadatatable_1 where locationid = 7601",
        "insert into nvlocationmetadatatable_1 (locationid, country) values (7601, 'USA')",
        "delete from nvdynamicmetadatatable_1 where entity_type = 103 and id = 7951",
        "insert into nvdynamicmetadatatable_1 (entity_type, id, name) values (103, 7951, 'api.l.test/v1/cart')",
        "delete from nvpageaggregatetable_1" + win,
        "insert into nvpageaggregatetable_1 (timestamp, pageid, channel, browserid, browserversion, segmentmask, pagecount,"
            + " timetoload_avg, timetoload_count, firstbytetime_avg, firstbytetime_count, timetodomcomplete_avg, timetodomcomplete_count,"
            + " dominteractivetime_avg, dominteractivetime_count, responsebucket_b1, responsebucket_b2, responsebucket_b3, responsebucket_b4, responsebucket_b5) values"
            + " (" + (t0 + 36000) + ", 7701, 1, 71, '10', 8, 3, 2000, 1, 100, 1, 1000, 1, 500, 1, 2, 1, 3, 3, 1),"
            + " (" + (t0 + 39600) + ", 7701, 1, 71, '10', 16, 2, 4000, 3, 300, 1, 3000, 1, 1500, 1, 0, 0, 0, 0, 0),"
            + " (" + (t0 + 40000) + ", 7701, 1, 2, '9', 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1)",
        "delete from nvresourceaggregatetable_1" + win,
        "insert into nvresourceaggregatetable_1 (timestamp, domainid, pageid, channelid, duration_avg, duration_count) values"
            + " (" + (t0 + 36000) + ", 7801, 7701, 1, 2000, 3), (" + (t0 + 39600) + ", 7801, 7701, 1, 5000, 1)",
        "delete from nvusertimingtable_1 where sid in (" + s1 + "," + s2 + ")",
        "insert into nvusertimingtable_1 (sid, pageinstance, pageid, timestamp, type, actionname, duration, channelid, ff1) values"
            + " (" + s1 + ", 1, 7701, " + (t0 + 100) + ", 2, 'addToCart', 200, 1, 0), (" + s1 + ", 1, 7701, " + (t0 + 110) + ", 2, 'addToCart', 400, 1, 1),"
            + " (" + s2 + ", 1, 7702, " + (t0 + 310) * 1000 + ", 3, 'scan', 100, 1, 0), (" + s2 + ", 1, 7702, " + (t0 + 320) * 1000 + ", 3, 'scan', 300, 1, 0),"
            + " (" + s2 + ", 1, 7702, " + (t0 + 370) * 1000 + ", 3, 'finalizeOrder', 5000, 1, 0)",
        "delete from rumsessiontable_1 where sessionstarttime between " + from + " and " + to,
        "insert into rumsessiontable_1 (sid, sessionstarttime, channel, browserid, storeid, terminalid, contype, platform) values"
            + " (" + s2 + ", " + (t0 + 300) + ", 1, 0, 501, 2, 0, ''), (" + s3 + ", " + (t0 + 1000) + ", 1, 73, 502, 1, 0, 'LOS'),"
            + " (" + s4 + ", " + (t0 + 5000) + ", 3, 0, 0, 0, 2, ''), (" + s5 + ", " + (t0 + 6000) + ", 0, 0, 0, 0, 0, '')",
        "delete from rumsessiontablemobileapp_1 where sid = " + s4,
        "insert into rumsessiontablemobileapp_1 (sid, timestamp, applicationversion) values (" + s4 + ", " + (t0 + 5000) + ", 7)",
        "delete from rumpagetable_1 where sid in (" + s3 + "," + s4 + ")",
        "insert into rumpagetable_1 (sid, pageinstance, pageid, navigationstarttime, timetoload) values (" + s4 + ", 1, 7701, " + (t0 + 5001) + ", 1500),"
            + " (" + s3 + ", 1, 7701, " + (t0 + 1001) + ", 2500), (" + s3 + ", 2, 7702, " + (t0 + 1030) + ", 3500)",
        "delete from nveventsrecordtable_1" + win,
        "insert into nveventsrecordtable_1 (sid, pageinstance, pageid, timestamp, eventid, channel) values"
            + " (" + s3 + ", 1, 7701, " + (t0 + 1010) + ", 7901, 1), (" + s3 + ", 1, 7701, " + (t0 + 1020) + ", 7901, 1),"
            + " (" + s4 + ", 1, 7702, " + (t0 + 36060) + ", 7902, 3), (" + s4 + ", 1, 7702, " + (t0 + 36120) + ", 7902, 3), (" + s4 + ", 1, 7702, " + (t0 + 39660) + ", 7902, 3)",
        "delete from nvxhrdatatable_1 where sid in (" + s4 + "," + s5 + ")",
        "insert into nvxhrdatatable_1 (sid, pageinstance, pageid, timestamp, resourceid, responsetime, data) values"
            + " (" + s4 + ", 1, 7701, " + (t0 + 5002) + ", 7951, 300, null),"
            + " (" + s5 + ", 1, 7702, " + (t0 + 6100) + ", null, 100, '" + xhr + "'), (" + s5 + ", 2, 7702, " + (t0 + 6200) + ", null, 300, '" + xhr + "')",
        "delete from nvcustommetricstable_1 where sid = " + s5,
        "insert into nvcustommetricstable_1 (sid, pageinstance, pageid, timestamp, clientdataid, value1, value3, value4) values"
            + " (" + s5 + ", 1, 7702, " + (t0 + 6010) + ", 23, 77, 'LShirt', '" + lot1 + "'), (" + s5 + ", 2, 7702, " + (t0 + 6020) + ", 23, 77, 'LShirt', '" + lot2 + "')",
        "delete from jcpsessionwiseaggtable_1" + win,
        "insert into jcpsessionwiseaggtable_1 (timestamp, storeid, terminalid, sessioncount, ordertotal, ordercount, bpcompletedcount, responsetime_avg, responsetime_count) values"
            + " (" + (t0 + 3600) + ", 601, 1, 10, 500, 1, 2, 40000, 1), (" + (t0 + 3600) + ", 601, 2, 10, 500, 1, 2, 70000, 1),"
            + " (" + (t0 + 3600) + ", 603, 1, 4, 100, 1, 0, 0, 0), (" + (t0 - 86400 + 3600) + ", 603, 1, 8, 300, 2, 0, 0, 0)",
        "delete from jcpaggpagetable_1" + win,
        "insert into jcpaggpagetable_1 (timestamp, pageid, storeid, terminalid, pageassessionexitpage) values"
            + " (" + (t0 + 3600) + ", 29, 601, 1, 3), (" + (t0 + 86400) + ", 29, 601, 1, 6)",
        "delete from nvsessionaggregatetable_1" + win,
        "insert into nvsessionaggregatetable_1 (timestamp, channel, locationid, devicetype, total_session, orderamount, no_of_order) values"
            + " (" + (t0 + 3600) + ", 0, 7601, 'PC', 10, 250, 2), (" + (t0 + 3600) + ", 1, 7601, 'Mobile', 4, 40, 1)");
    // Maps the display name L Example to host l.example.test, the name DomainReport shows for
    // domain 7801.
    Files.write(NVServer.workDir().resolve("webapps/netvision/reports/nvDomain.json"),
        "{\"Domain\":[{\"name\":\"L Example\",\"host\":\"l.example.test\"}]}".getBytes(StandardCharsets.UTF_8));
    // The reload has to follow the inserts and the domain file so that names such as LHome,
    // LBrowser and LOS resolve; it answers true.
    assertEquals("true", NVServer.api("/webapi/reloadMetaData").body);
  }

  /**
   * The criteria cover DAY to NEXT and name the report by its full class name; a status other than
   * 200 fails with the report's name as the message.
   */
  static JSONArray special(String report, String filters) throws Exception
  {
    String criteria = "{\"timeFilter\":{\"last\":\"\",\"startTime\":\"" + DAY + "\",\"endTime\":\"" + NEXT + "\"},"
        + "\"filObj\":{\"crqName\":\"com.dorrerio.nv.specialreport." + report + "\",\"filters\":" + filters + "}}";
    NVServer.Response r = NVServer.api("/webapi/nvspecialreport?strOprName=report&filterCriteria=" + enc(criteria));
    assertEquals(report, 200, r.status);
    return (JSONArray) r.json();
  }

  /** The rows of a report answered with its headers. */
  static JSONArray rows(JSONArray answer)
  {
    // Reads the first element's Response Page Report array; an answer without that key gives null.
    return (JSONArray) ((JSONObject) answer.get(0)).get("Response Page Report");
  }

  static Object cell(JSONArray rows, int row, String key)
  {
    return ((JSONObject) rows.get(row)).get(key);
  }

  /** The column of a header row whose label is the given one. */
  static String column(JSONObject header, String label)
  {
    // A header row maps column keys to labels, so the key whose label matches, ignoring case, is
    // returned; a missing label fails the test and shows the header.
    for(Object k : header.keySet())
      if(label.equalsIgnoreCase(String.valueOf(header.get(k))))
        return (String) k;
    throw new AssertionError(label + " not in " + header);
  }

  static double num(Object value)
  {
    // Parsing the text form makes a value answered as a string compare the same as one answered as
    // a number.
    return Double.parseDouble(String.valueOf(value));
  }

  @Test
  public void specialReportsRunByNameOnTheRowsOfTheirWindow() throws Exception
  {
    // the base classes compute nothing of their own
    for(String base : new String[]{"NVFilters", "DateResponseTimeBucket", "PageResponseTimeBucketReport"})
      assertEquals(base, 0, special(base, "{}").size());

    // s1's two addToCart timings, 200 and 400 ms, average 300; one of them has ff1 = 1, which
    // matches the failed count of 1.
    JSONArray r = rows(special("AggregateUserActivityReport", "{\"channel\":1}"));
    assertEquals("addToCart", cell(r, 0, "actionname"));
    assertEquals(300, num(cell(r, 0, "avg")), 0.001);
    assertEquals("1", cell(r, 0, "failedcount"));

    // Both LHome rows of browser 71, version 10, are weighted by their counts: (2000 × 1 + 4000 ×
    // 3) / 4 = 3500 ms, answered as 3.5 seconds under the header LBrowser/10.
    JSONObject browserPage = (JSONObject) special("BrowserPageReport", "{\"page\":[{\"pageid\":7701}],\"browser\":[{\"browserName\":\"LBrowser\",\"versions\":\"\"}]}").get(0);
    assertEquals("LBrowser/10", cell((JSONArray) browserPage.get("Response Page Report Header"), 0, "column1"));
    assertEquals("LHome", cell((JSONArray) browserPage.get("Response Page Report"), 0, "column0"));
    assertEquals("3.5", cell((JSONArray) browserPage.get("Response Page Report"), 0, "column1"));

    // The filter text l.example picks host l.example.test, and domain 7801's durations give (2000
    // × 3 + 5000 × 1) / 4 = 2750 ms, 2.75 s, over 4 requests.
    r = rows(special("DomainReport", "{\"channel\":1,\"page\":[{\"pageid\":7701}],\"domain\":[{\"domainName\":\"l.example\"}]}"));
    assertEquals("L Example", cell(r, 0, "column0"));
    assertEquals(2.75, num(cell(r, 0, "column1")), 0.001);
    assertEquals("4", cell(r, 0, "column2"));

    // Hourly buckets: the 10:00 hour holds the 2000 ms row and the 11:00 hour the 5000 ms row, 2.0
    // and 5.0 s, while an hour without rows answers 0; each column is found by its header label.
    JSONObject summary = (JSONObject) special("DomainResponseTimeSummary", "{\"bucketMode\":\"hourly\",\"channel\":1,\"page\":[{\"pageid\":7701}],\"domain\":[{\"domainName\":\"l.example\"}]}").get(0);
    JSONObject header = (JSONObject) ((JSONArray) summary.get("Response Page Report Header")).get(0);
    JSONArray data = (JSONArray) summary.get("Response Page Report");
    assertEquals("l.example.test", cell(data, 0, "column0"));
    assertEquals(2.0, num(cell(data, 0, column(header, "15 Mar,10:00:00"))), 0.001);
    assertEquals(5.0, num(cell(data, 0, column(header, "15 Mar,11:00:00"))), 0.001);
    assertEquals(0.0, num(cell(data, 0, column(header, "15 Mar,09:00:00"))), 0.001);

    // lstore2 is store 502, the store of s3, whose page carries the two LEvent records.
    r = rows(special("Event", "{\"store\":[{\"storeType\":\"lstore2\"}]}"));
    assertEquals("LEvent", cell(r, 0, "name"));
    assertEquals("2", cell(r, 0, "count"));

    // Browser 73 is s3's browser, so the same two LEvent records count on LHome.
    JSONObject eventPage = (JSONObject) special("EventPageReport", "{\"browser\":[{\"browserid\":73}],\"page\":[{\"pageid\":7701}]}").get(0);
    assertEquals("LEvent", cell((JSONArray) eventPage.get("Response Page Report Header"), 0, "column1"));
    assertEquals("2", cell((JSONArray) eventPage.get("Response Page Report"), 0, "column1"));

    // bands of the terminals' weighted response time
    r = rows(special("JCPRegisterTotalResponseReport", "{}"));
    assertEquals("< 35 seconds", cell(r, 0, "column0"));
    assertEquals("36-55 seconds", cell(r, 1, "column0"));
    assertEquals("1", cell(r, 1, "column1"));
    assertEquals(500, num(cell(r, 1, "column3")), 0.001);
    assertEquals("20.00", cell(r, 1, "column5"));
    assertEquals("> 66 seconds", cell(r, 3, "column0"));
    assertEquals("1", cell(r, 3, "column1"));
    // Store 601, with both of its terminals taken together, lands in the third band.
    r = rows(special("JCPStoreTotalResponseReport", "{}"));
    assertEquals("56- 65 seconds", cell(r, 2, "column0"));
    assertEquals("1", cell(r, 2, "column1"));
    assertEquals("20.00", cell(r, 2, "column4"));

    // Channel 0 has 2 orders in 10 sessions, 20.00, and channel 1 has 1 in 4, 25.00; the amount
    // row shows channel 0's 250 as currency and leaves column2 out.
    r = rows(special("JCPTotalMetricsChannel", "{}"));
    assertEquals("Order Conversion(%)", cell(r, 0, "column0"));
    assertEquals("20.00", cell(r, 0, "column1"));
    assertEquals("25.00", cell(r, 0, "column3"));
    assertEquals("$250.00", cell(r, 1, "column1"));
    assertNull(cell(r, 1, "column2"));

    // all terminals (TD, LD), then NCR terminals (TD, LD)
    r = rows(special("JCPTotalMetricsReport", "{\"bucketMode\":\"Daily\"}"));
    assertEquals("Order Total $", cell(r, 1, "column0"));
    assertEquals("$1,100.00", cell(r, 1, "column1"));
    assertEquals("$300.00", cell(r, 1, "column2"));
    // 3 PDP exits in 24 sessions; the bucket at the window's end belongs to the next day
    assertEquals("PDP Exit Rate % 12.50", cell(r, 5, "column0") + " " + cell(r, 5, "column1"));
    assertEquals("$100.00", cell(r, 1, "column3"));
    assertEquals("$300.00", cell(r, 1, "column4"));
    assertNull(cell(r, 1, "column5"));

    // s4's ApplicationRestartRequired records at 10:01 and 10:02 fall in the 10:00 hour, and the
    // one at 11:01 in the 11:00 hour.
    JSONObject hourly = (JSONObject) special("NVHourlyEvent", "{\"bucketMode\":\"Hourly\",\"event\":[{\"eventid\":7902,\"eventName\":\"ApplicationRestartRequired\"}]}").get(0);
    header = (JSONObject) ((JSONArray) hourly.get("Response Page Report Header")).get(0);
    data = (JSONArray) hourly.get("Response Page Report");
    assertEquals("2", cell(data, 0, column(header, "10:00")));
    assertEquals("1", cell(data, 0, column(header, "11:00")));

    // Of the four sessions with a session row only s3 has event 7901, twice: 4 sessions, 1 with
    // the event, 2 events, and 1 / 4 = 25.00; the date cell is compared trimmed.
    r = rows(special("NVSessionEvent", "{\"bucketMode\":\"daily\",\"eventid\":7901}"));
    assertEquals("03/15/23", ((String) cell(r, 0, "column0")).trim());
    assertEquals("4", cell(r, 0, "column1"));
    assertEquals("1", cell(r, 0, "column2"));
    assertEquals("2", cell(r, 0, "column3"));
    assertEquals("25.00", cell(r, 0, "column4"));

    // Channel -2 grouped by applicationversion gives s4's app version 7 one row: its 1500 ms page
    // load as 1.500 s and its 300 ms request to the api.l.test resource as 0.300 s.
    r = rows(special("NativeAppOverallPerformanceReport", "{\"groupBy\":\"applicationversion\",\"channel\":-2,\"page\":[{\"pageid\":7701}],\"domain\":[{\"domainName\":\"api.l.test\"}]}"));
    assertEquals("7", cell(r, 0, "column01"));
    assertEquals("1.500", cell(r, 0, "column05"));
    assertEquals("0.300", cell(r, 0, "column09"));
    // no group-by column: one row over all of them
    r = rows(special("NativeAppOverallPerformanceReport", "{\"groupBy\":\"\",\"channel\":-2,\"page\":[{\"pageid\":7701}],\"domain\":[{\"domainName\":\"api.l.test\"}]}"));
    assertEquals("1 1.500", cell(r, 0, "column04") + " " + cell(r, 0, "column05"));

    // sku1 is in both lot payloads of s5, count 2, ahead of sku2 with 1; the product name comes
    // from value3.
    r = rows(special("OutofStockRate", "{}"));
    assertEquals("sku1", cell(r, 0, "skuid"));
    assertEquals(2L, cell(r, 0, "count"));
    assertEquals("LShirt", cell(r, 0, "product"));
    assertEquals(1L, cell(r, 1, "count"));

    // The answer maps each page name to one row per listed browser; the first and fourth rows both
    // show a b3 share of 50.00, and the first has no b1 value.
    JSONObject buckets = (JSONObject) rows(special("PageResponseTimeBucketBrowser",
        "{\"browser\":[{\"browserid\":0},{\"browserid\":1},{\"browserid\":2},{\"browserid\":3}],\"page\":[{\"pageid\":7701,\"pageName\":\"LHome\"}]}")).get(0);
    JSONArray home = (JSONArray) buckets.get("LHome");
    assertEquals("50.00", cell(home, 0, "b3"));
    assertEquals("50.00", cell(home, 3, "b3"));
    assertNull(cell(home, 0, "b1"));

    // LHome's buckets summed over its three aggregate rows are 3, 1, 3, 3 and 2, 12 in all: 16.67
    // matches the last bucket's 2 of 12 and 33.33 a count of 4 of 12.
    r = rows(special("PageResponseTimePageLoad", "{\"page\":[{\"pageid\":7701,\"pageName\":\"LHome\"}]}"));
    assertEquals("LHome", cell(r, 0, "column0"));
    assertEquals("4", cell(r, 0, "column2"));
    assertEquals("33.33", cell(r, 0, "column3"));
    assertEquals("16.67", cell(r, 0, "column9"));

    // The 10:00 and 11:00 cells are LHome's load averages, 2000 and 4000 ms in seconds; the 11:06
    // row of browser 2 has a load-time count of 0.
    JSONObject weekly = (JSONObject) special("ResponseTimeWeeklyReport", "{\"bucketMode\":\"Hourly\",\"page\":[{\"pageid\":7701,\"pageName\":\"LHome\"}]}").get(0);
    header = (JSONObject) ((JSONArray) weekly.get("Response Page Report Header")).get(0);
    data = (JSONArray) weekly.get("Response Page Report");
    assertEquals("2.0", cell(data, 0, column(header, "15 Mar 10 00")));
    assertEquals("4.0", cell(data, 0, column(header, "15 Mar 11 00")));

    r = rows(special("TimeLane", "{\"store\":[]}"));
    assertEquals("INSTORE", cell(r, 0, "column0"));
    assertEquals("2", cell(r, 0, "column3"));
    assertEquals(65.0, num(cell(r, 0, "column4")), 0.001);
    // TimeLaneRange answers a flat array, not the header-and-rows shape, so rows() is not applied
    // to it.
    r = special("TimeLaneRange", "{}");
    assertEquals("1-5", cell(r, 0, "range"));
    assertEquals("65.0", cell(r, 0, "instore"));
    assertEquals("-", cell(r, 0, "corp"));

    // An id of -1 for store, terminal and page takes every one; s2's two scan timings, 100 and 300
    // ms, average 200 over a count of 2.
    r = rows(special("TransactionReport", "{\"store\":[{\"storeid\":-1,\"terminalid\":-1}],\"page\":[{\"pageid\":-1}]}"));
    assertEquals("scan", cell(r, 0, "column0"));
    assertEquals(200, num(cell(r, 0, "column1")), 0.001);
    assertEquals("2", cell(r, 0, "column2"));
    // one store's sessions, over all channels as above
    r = rows(special("TransactionReport", "{\"store\":[{\"storeid\":501,\"terminalid\":-1}],\"page\":[{\"pageid\":-1}]}"));
    // Store 501 is s2's store, so the same row comes back.
    assertEquals("scan 200 2", cell(r, 0, "column0") + " " + cell(r, 0, "column1") + " " + cell(r, 0, "column2"));

    r = rows(special("mosaicCompareReport", "{\"page\":[{\"pageid\":7701}]}"));
    assertEquals("LHome", cell(r, 0, "pagename1"));
    assertEquals(100.0, num(cell(r, 0, "res2")), 0.001);
    assertEquals(33.33, num(cell(r, 0, "res1")), 0.01);

    // s5's two XHR rows on LCart carry the /l/search URL in their payload: 2 requests averaging
    // (100 + 300) / 2 = 200 ms.
    r = rows(special("xhrRequestData", "{}"));
    assertEquals("/l/search", cell(r, 0, "column0"));
    assertEquals("LCart", cell(r, 0, "column1"));
    assertEquals("2", cell(r, 0, "column4"));
    assertEquals("200", cell(r, 0, "column5"));

    // a report's saved settings go to CustomConfig.json; a crqName that is no class path is refused
    String config = "[{\"crqName\":\"com.dorrerio.nv.specialreport.TimeLane\",\"filters\":{\"reportname\":\"LLane\",\"channel\":1,\"device\":\"PC\"}}]";
    // Saving files the filters under the report name, with device answered as devicetype; the same
    // config without the package prefix answers an empty array.
    JSONObject saved = (JSONObject) ((JSONArray) NVServer.api("/webapi/nvspecialreport?strOprName=save&data=" + enc(config)).json()).get(0);
    assertEquals("PC", ((JSONObject) ((JSONObject) saved.get("LLane")).get("filters")).get("devicetype"));
    assertTrue(new String(Files.readAllBytes(NVServer.workDir().resolve("webapps/netvision/samples/CustomConfig.json")), StandardCharsets.UTF_8).contains("\"LLane\""));
    assertEquals("[]", NVServer.api("/webapi/nvspecialreport?strOprName=save&data=" + enc(config.replace("com.dorrerio.nv.specialreport.", ""))).body);

    // a class that is no special report, and a filter that is no JSON: the service's empty answer
    assertEquals(0, special("NVSpecialReportUtility", "{}").size());
    assertEquals("[]", NVServer.api("/webapi/nvspecialreport?strOprName=report&filterCriteria=" + enc("{oops")).body);
  }

  @Test
  public void eventPageReportAddsUpTheCountsOfEveryBrowser() throws Exception
  {
    // s6 is an extra session of browser 74 with one more LEvent on LHome; the finally block
    // removes both rows so that other tests counting sessions or events, run in any order, still
    // see only the class's rows.
    String s6 = sid(t0 + 7000, 6);
    NVServer.sql("test",
        "insert into rumsessiontable_1 (sid, sessionstarttime, channel, browserid, storeid, terminalid, contype, platform) values (" + s6 + ", " + (t0 + 7000) + ", 1, 74, 0, 0, 0, '')",
        "insert into nveventsrecordtable_1 (sid, pageinstance, pageid, timestamp, eventid, channel) values (" + s6 + ", 1, 7701, " + (t0 + 7010) + ", 7901, 1)");
    try
    {
      // LEvent on LHome: twice in browser 73's session, once in browser 74's
      JSONObject eventPage = (JSONObject) special("EventPageReport", "{\"browser\":[{\"browserid\":73},{\"browserid\":74}],\"page\":[{\"pageid\":7701}]}").get(0);
      assertEquals("LEvent", cell((JSONArray) eventPage.get("Response Page Report Header"), 0, "column1"));
      assertEquals("3", cell((JSONArray) eventPage.get("Response Page Report"), 0, "column1"));
    }
    finally
    {
      NVServer.sql("test", "delete from nveventsrecordtable_1 where sid = " + s6, "delete from rumsessiontable_1 where sid = " + s6);
    }
  }

  /**
   * The two %s slots fill the key (type 101) and the value list (type 102) of the single IN
   * filter; the page dimension and two metrics set the result's header.
   */
  static final String CRQ = "{\"name\":\"LPagesByBrowser\",\"dataSource\":\"page\",\"dimensions\":[\"page\"],\"metrics\":[\"pageviews\",\"onload\"],"
      + "\"filters\":{\"operator\":\"AND\",\"operands\":[{\"value\":{\"operator\":\"IN\",\"operands\":[{\"type\":101,\"value\":\"%s\"},{\"type\":102,\"value\":\"(%s)\"}]}}]},"
      + "\"query\":\"Browser IN (73)\"}";

  /**
   * Both crq and jsonString go in one JSON body, and a null argument is sent as a JSON null.
   */
  static NVServer.Response customQuery(String route, String params, String crq, String jsonString) throws Exception
  {
    JSONObject body = new JSONObject();
    body.put("crq", crq);
    body.put("jsonString", jsonString);
    return NVServer.apiPost("/webapi/" + route + "?" + params, body.toJSONString(), "application/json");
  }

  /**
   * A missing key gives null, which never equals value.
   */
  static boolean listed(JSONArray list, String key, String value)
  {
    for(Object o : list)
      if(value.equals(((JSONObject) o).get(key)))
        return true;
    return false;
  }

  @Test
  public void customReportDefinitionsAreWrittenListedRunAndDeleted() throws Exception
  {
    String crq = String.format(CRQ, "browser", "73");
    // writeCRQFile stores the definition as LPagesByBrowser.crq in the user's folder under
    // customreports.
    assertEquals("success", customQuery("nvCustomQueryHandler", "requestString=writeCRQFile&username=ltester", crq, null).body);
    Path file = NVServer.workDir().resolve("webapps/reports/customreports/ltester/LPagesByBrowser.crq");
    assertTrue(Files.exists(file));
    // generalreports lists the user's definitions beside the standard ones and the template data
    // models.
    JSONObject lists = (JSONObject) NVServer.api("/webapi/generalreports?sesLoginName=ltester").json();
    assertTrue(listed((JSONArray) lists.get("ltester"), "crqname", "LPagesByBrowser"));
    assertTrue(listed((JSONArray) lists.get("standard"), "crqname", "PageViews"));
    assertTrue(listed((JSONArray) lists.get("templatedatamodel"), "name", "PageViews"));
    assertTrue(listed((JSONArray) ((JSONObject) NVServer.api("/webapi/customreports?sesLoginName=ltester").json()).get("ltester"), "name", "LPagesByBrowser"));
    // written again: still listed once
    assertEquals("success", customQuery("nvCustomQueryHandler", "requestString=rewriteCRQFile&username=ltester", crq, null).body);
    JSONArray mine = (JSONArray) ((JSONObject) NVServer.api("/webapi/customreports?sesLoginName=ltester").json()).get("ltester");
    assertEquals(1, mine.stream().filter(o -> "LPagesByBrowser".equals(((JSONObject) o).get("name"))).count());

    // the definition run on the pages of browser 73's session
    JSONObject result = (JSONObject) customQuery("nvCustomQueryHandler", "timeType=1&startTime=" + ms0 + "&endTime=" + (ms0 + 86400000), null, crq).json();
    assertEquals("[\"Page\",\"Page Views\",\"Onload (ms)\"]", result.get("header").toString());
    JSONArray data = (JSONArray) result.get("data");
    assertEquals(2, data.size());
    assertEquals("LHome", cell(data, 0, "Page"));
    assertEquals(2500.0, num(cell(data, 0, "Onload (ms)")), 0.001);
    assertEquals("LCart", cell(data, 1, "Page"));
    assertEquals(1L, cell(data, 1, "Page Views"));
    // the same pages by the id of their session's OS, as the metadata lists it
    result = (JSONObject) customQuery("nvCustomQueryHandler", "timeType=1&startTime=" + ms0 + "&endTime=" + (ms0 + 86400000), null, String.format(CRQ, "os", "7721")).json();
    assertEquals(data, result.get("data"));
    // a key the definition catalog does not know, and a definition that is no JSON
    result = (JSONObject) customQuery("nvCustomQueryHandler", "timeType=1&startTime=" + ms0 + "&endTime=" + (ms0 + 86400000), null, String.format(CRQ, "colour", "1")).json();
    assertEquals("Unknown dimension: colour", result.get("errorString"));
    assertEquals("failure", customQuery("nvCustomQueryHandler", "requestString=writeCRQFile&username=ltester", "{oops", null).body);

    // a template data model: the user's definition, a special report and the shipped standard one
    Files.write(NVServer.workDir().resolve("webapps/reports/templatereports/datamodel/LTemplate.dmcrq"), ("{\"name\":\"LTemplate\",\"crqList\":["
        + "{\"crqName\":\"LPagesByBrowser\",\"type\":\"custom\"},{\"crqName\":\"PageViews\",\"type\":\"standard\"},"
        + "{\"crqName\":\"com.dorrerio.nv.specialreport.Event\",\"type\":\"standardreport\",\"filters\":{\"store\":[{\"storeType\":\"lstore2\"}]}}]}").getBytes(StandardCharsets.UTF_8));
    // The scheduler handler takes minute-resolution local times with timeType=0.
    JSONObject template = (JSONObject) customQuery("nvCavSchedulerCustomQueryHandler", "timeType=0&reportType=template&reportName=LTemplate&username=ltester&st="
        + enc("03/15/23 00:00") + "&et=" + enc("03/16/23 00:00"), null, null).json();
    assertEquals("[\"LPagesByBrowser\",\"PageViews\",\"com.dorrerio.nv.specialreport.Event\"]", template.get("datasetname").toString());
    // The standard PageViews result is not limited to one browser: LHome was viewed in s3 and s4,
    // with loads of 2500 and 1500 ms, average 2000.
    JSONArray standard = (JSONArray) ((JSONObject) ((JSONArray) template.get("resultarr")).get(1)).get("data");
    assertEquals("LHome", cell(standard, 0, "Page"));
    assertEquals(2L, cell(standard, 0, "Page Views"));
    assertEquals(2000.0, num(cell(standard, 0, "Onload (ms)")), 0.001);
    // The special report's whole answer sits in standardreportarr, and the Event count for lstore2
    // is again 2.
    JSONObject events = (JSONObject) ((JSONArray) ((JSONArray) template.get("standardreportarr")).get(0)).get(0);
    assertEquals("2", cell((JSONArray) events.get("Response Page Report"), 0, "count"));
    // Deleting the template keeps it out of later listings and runs.
    Files.delete(NVServer.workDir().resolve("webapps/reports/templatereports/datamodel/LTemplate.dmcrq"));

    // deleteReport removes both the file and its entry in the lists.
    assertEquals("success", customQuery("nvCustomQueryHandler", "requestString=deleteReport&reportName=LPagesByBrowser&username=ltester", null, null).body);
    assertFalse(Files.exists(file));
    lists = (JSONObject) NVServer.api("/webapi/generalreports?sesLoginName=ltester").json();
    assertFalse(listed((JSONArray) lists.get("ltester"), "crqname", "LPagesByBrowser"));
  }

  @Test
  public void customReportMetadataListsTheLoadedNames() throws Exception
  {
    // The GET route and the form-posted scheduler route are held to the same checks: the seeded
    // page, browser and OS names and the store list's Others entry.
    for(NVServer.Response r : new NVServer.Response[]{NVServer.api("/webapi/nvCustomReportMetaData"), NVServer.apiPost("/webapi/nvSchedulerCusReportMData", "", "application/x-www-form-urlencoded")})
    {
      assertEquals(r.body, 200, r.status);
      JSONObject meta = (JSONObject) r.json();
      assertTrue(r.body, listed((JSONArray) meta.get("CRPageList"), "name", "LHome"));
      assertTrue(r.body, listed((JSONArray) meta.get("CRBrowserList"), "name", "LBrowser"));
      assertTrue(r.body, listed((JSONArray) meta.get("CRStoreList"), "name", "Others"));
      assertTrue(r.body, listed((JSONArray) meta.get("CROSList"), "name", "LOS"));
    }
  }
}
