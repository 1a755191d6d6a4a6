/*
 * Integration tests for the session detail routes of the web API. Each test first seeds its data
 * in one of two ways. Either it deletes and then re-inserts database rows through NVServer.sql,
 * keyed by its own session id, page id or metadata id, so a rerun finds no rows left from the last
 * run. Or it writes files under the work directory's hpd/rum tree. It then calls routes through
 * NVServer.api or apiPost and checks the returned JSON or text. The shared helpers build the
 * one-hour window, the session ids and the partition name that every test relies on.
 */
package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;
import com.dorrerio.nv.util.Config;
import com.sun.net.httpserver.HttpServer;

/**
 * Session detail routes of the web API (JS errors, transactions, custom metrics, maps,
 * replay data, app crashes, device performance and method traces) on rows and files of their
 * own, all on the session day 03/07/19 10:00 (system time zone) and session ids of HPD instance 3.
 */
public class SessionDetailRoutesTest
{
  /**
   * DAY keeps a trailing space so that FROM and TO are date and time in the MM/dd/yy HH:mm:ss form
   * parsed by start() and partition(), spanning one hour.
   */
  static final String DAY = "03/07/19 ", FROM = DAY + "10:00:00", TO = DAY + "11:00:00";
  /**
   * JSON member spliced into the filterCriteria objects: an empty "last" together with the
   * explicit start and end of the one-hour window.
   */
  static final String TIME_FILTER = "\"timeFilter\":{\"last\":\"\",\"startTime\":\"" + FROM + "\",\"endTime\":\"" + TO + "\"}";

  /** Session start, seconds since the epoch offset. */
  static long start() throws Exception
  {
    // SimpleDateFormat parses in the JVM's default time zone, and dividing milliseconds by 1000
    // gives Unix seconds. Tests that expect Unix times from a route add Config.getCavEpochDiff()
    // back to this value.
    return new SimpleDateFormat("MM/dd/yy HH:mm:ss").parse(FROM).getTime() / 1000 - Config.getCavEpochDiff();
  }

  /**
   * Packs a session id from the start time shifted into the upper 32 bits, instance 3 in bits 24
   * to 31, and the test's own low number. For example, low 701 gives (start << 32) | 0x03000000 |
   * 701. low must stay below 2^24 or it spills into the instance bits.
   */
  static String sid(int low) throws Exception
  {
    return String.valueOf((start() << 32) | (3L << 24) | low);
  }

  /**
   * The same instant formatted as yyyyMMddHHmmss; 03/07/19 10:00:00 becomes 20190307100000. The
   * result names the partition folder under rum() and is passed as partitionId and partitionID to
   * the replay and trace routes.
   */
  static String partition() throws Exception
  {
    return new SimpleDateFormat("yyyyMMddHHmmss").format(new SimpleDateFormat("MM/dd/yy HH:mm:ss").parse(FROM));
  }

  /**
   * Root of the RUM data files. Below it the tests create <partition>/003 folders, whose instance
   * number matches the 3 packed into every sid.
   */
  static Path rum() throws Exception
  {
    return NVServer.workDir().resolve("hpd/rum");
  }

  /**
   * The path is the assertion message, so a non-200 answer names the route that failed. Several
   * error cases, such as a missing filterCriteria, are still expected to come back as 200 with an
   * error member.
   */
  static Object json(String path) throws Exception
  {
    NVServer.Response r = NVServer.api(path);
    assertEquals(path, 200, r.status);
    return r.json();
  }

  /**
   * Returns the first row whose key equals value. json-simple yields Long for integers and Double
   * for decimals, so callers pass 2L or "2" to match the route's type exactly. value must be
   * non-null because equals is called on it. With no match the AssertionError prints every row.
   */
  static JSONObject find(JSONArray rows, String key, Object value)
  {
    for(Object o : rows)
      if(value.equals(((JSONObject) o).get(key)))
        return (JSONObject) o;
    throw new AssertionError(key + "=" + value + " not in " + rows);
  }

  /**
   * Seeds one session with JS errors and user timing marks, then checks the grouped list, the
   * per-row details, the per-page lists and fetching of a script source.
   */
  @Test
  public void jsErrorsAndUserTimingOfASession() throws Exception
  {
    String sid = sid(701);
    long t = start();
    // The two 'app x is undefined' errors differ only in page instance and in the v=2 or v=3 query
    // string on app.js, so they can merge into one group. JS error timestamps are in seconds, but
    // user timing timestamps are in milliseconds ((t + 20) * 1000). The session ends at t + 600,
    // matching the duration=600 used by the per-page routes.
    NVServer.sql("test", "delete from rumsessiontable_1 where sid = " + sid, "delete from nvjserrortable_1 where sid = " + sid,
        "delete from nvusertimingtable_1 where sid = " + sid,
        "insert into rumsessiontable_1 (sid, sessionstarttime, sessionendtime, locationid, browserid, platform, devicetype, channel, storeid, terminalid) values ("
            + sid + ", " + t + ", " + (t + 600) + ", 7, 3, 'Windows', 'PC', 1, 0, 0)",
        "insert into nvjserrortable_1 (sid, pageinstance, pageid, timestamp, jserrorid, errormessage, filename, linenumber, col, stacktrace, channelid) values ("
            + sid + ", 1, 1, " + (t + 30) + ", 1, 'app x is undefined', 'http://shop/app.js?v=2', 10, 5, 'at f (app.js:10:5)', 1), ("
            + sid + ", 2, 1, " + (t + 100) + ", 1, 'app x is undefined', 'http://shop/app.js?v=3', 10, 5, 'at f (app.js:10:5)', 1), ("
            + sid + ", 2, 1, " + (t + 110) + ", 2, 'app y is null', 'http://shop/lib.js', 3, 1, 'at g (lib.js:3:1)', 1)",
        "insert into nvusertimingtable_1 (sid, pageinstance, pageid, timestamp, type, actionname, actiondata, duration, channelid) values ("
            + sid + ", 1, 1, " + (t + 20) * 1000 + ", 1, 'checkout-start', '', 0, 1), (" + sid + ", 1, 1, " + (t + 25) * 1000 + ", 2, 'checkout', '', 5000, 1)");

    // errors grouped by message and file without its query string
    JSONObject list = (JSONObject) json("/webapi/jserrors?filterCriteria=" + NVServer.encode("{" + TIME_FILTER + ",\"count\":false}"));
    JSONObject grouped = find((JSONArray) list.get("data"), "errormessage", "app x is undefined");
    assertEquals(2L, grouped.get("count"));
    assertEquals("http://shop/app.js", grouped.get("filename"));

    // The details route returns sid and pageinstance as strings. The loop keeps the last matching
    // row; only one seeded error of this sid is on page instance 1.
    JSONObject details = (JSONObject) json("/webapi/jserrorsDetails?filterCriteria=" + NVServer.encode("{" + TIME_FILTER + ",\"count\":false}"));
    JSONObject first = null;
    for(Object row : (JSONArray) details.get("data"))
      if(sid.equals(((JSONObject) row).get("sid")) && "1".equals(((JSONObject) row).get("pageinstance")))
        first = (JSONObject) row;
    // The error at t + 30 comes back as time before date ("10:00:30 03/07/19"), the reverse of the
    // input format. Platform is joined in from the session row.
    assertEquals("10:00:30 03/07/19", first.get("timestamp"));
    assertEquals("Windows", first.get("platform"));

    // Page instance 2 holds the errors at t + 100 and t + 110. jserrorid is numeric here, so find
    // matches it against 2L.
    JSONArray ofPage = (JSONArray) json("/webapi/nvgetjserrors?nvSessionId=" + sid + "&pageinstance=2&duration=600");
    assertEquals(2, ofPage.size());
    assertEquals("app y is null", find(ofPage, "jserrorid", 2L).get("errmessage"));

    // Both marks are on page instance 1, and the route returns duration as a Double (5000.0)
    // although it was inserted as an integer.
    JSONArray timing = (JSONArray) json("/webapi/getUTDataSession?nvSessionId=" + sid + "&pageinstance=1&duration=600");
    assertEquals(2, timing.size());
    assertEquals(5000.0, find(timing, "actionName", "checkout").get("duration"));

    // the JS source is fetched from the URL given
    HttpServer js = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Port 0 lets the OS pick a free port, which is read back for the URL. The handler sends a
    // fixed body with its exact length.
    js.createContext("/app.js", x -> {
      byte[] body = "var a = 1;\nfunction f() {}\n".getBytes(StandardCharsets.UTF_8);
      x.sendResponseHeaders(200, body.length);
      try(OutputStream out = x.getResponseBody())
      {
        out.write(body);
      }
    });
    js.start();
    String url = "http://127.0.0.1:" + js.getAddress().getPort() + "/app.js";
    // The finally block stops the local server even when the assertion fails, so no listener
    // thread is left running.
    try
    {
      assertEquals("var a = 1;\nfunction f() {}\n", NVServer.api("/webapi/nvgetjsfile?url=" + NVServer.encode(url)).body);
    }
    finally
    {
      js.stop(0);
    }
    // The server is stopped by now, so the same URL can no longer be fetched and the route answers
    // with its error text.
    assertEquals("Error in getting requested file", NVServer.api("/webapi/nvgetjsfile?url=" + NVServer.encode(url)).body);
    // Without filterCriteria the route still answers 200, with the error carried in the JSON.
    assertEquals("Error: Internal Server Error", ((JSONObject) json("/webapi/jserrors")).get("error"));
  }

  /**
   * Seeds two timed transactions of one session and checks filtering by duration, by session id,
   * by store and by an unknown operator.
   */
  @Test
  public void transactionsOfASession() throws Exception
  {
    String sid = sid(801);
    long t = start();
    // Type 3 rows are the transactions, with durations of 420 ms (AddToCart, ff1 0) and 1800 ms
    // (Pay, ff1 1). Pay is the one later expected to report failedTransaction true.
    NVServer.sql("test", "delete from rumsessiontable_1 where sid = " + sid, "delete from nvusertimingtable_1 where sid = " + sid,
        "insert into rumsessiontable_1 (sid, sessionstarttime, browserid, locationid, devicetype, channel, storeid, terminalid) values ("
            + sid + ", " + t + ", 3, 7, 'PC', 1, 0, 0)",
        "insert into nvusertimingtable_1 (sid, pageinstance, pageid, timestamp, type, actionname, actiondata, duration, channelid, ff1) values ("
            + sid + ", 1, 1, " + (t + 30) * 1000 + ", 3, 'AddToCart', '', 420, 1, 0), (" + sid + ", 2, 1, " + (t + 130) * 1000
            + ", 3, 'Pay', '', 1800, 1, 1)");
    // Template with two %s slots: the count flag, and the operator compared against operand1 1000
    // on the transaction duration.
    String filter = "{" + TIME_FILTER + ",\"limit\":10,\"offset\":0,\"count\":%s,\"sessionattribute\":{\"nvSessionId\":\"" + sid
        + "\"},\"storefilter\":{},\"transactionattribute\":{\"duration\":{\"operator\":\"%s\",\"operand1\":\"1000\",\"operand2\":\"\"}}}";

    // With ">" only Pay (1800 > 1000) remains. The route returns "data" as a JSON string, so it is
    // parsed a second time.
    JSONObject slow = (JSONObject) json("/webapi/transactions?filterCriteria=" + NVServer.encode(String.format(filter, "false", ">")));
    JSONArray data = (JSONArray) new org.json.simple.parser.JSONParser().parse((String) slow.get("data"));
    assertEquals(1, data.size());
    JSONObject pay = (JSONObject) data.get(0);
    assertEquals("Pay", pay.get("name"));
    assertEquals(true, pay.get("failedTransaction"));
    // Pay starts at t + 130, which formats as 10:02:10 on the session day, this time date first.
    assertEquals("03/07/19 10:02:10", pay.get("_startTime"));
    // With "<" and count true, the answer holds a count of 1, for AddToCart at 420 ms.
    assertEquals(1L, ((JSONObject) json("/webapi/transactions?filterCriteria=" + NVServer.encode(String.format(filter, "true", "<")))).get("count"));

    // a store name that no store carries: none of the session's transactions, after the session id or alone
    String inStore = filter.replace("\"storefilter\":{}", "\"storefilter\":{\"storeName\":\"Uptown\"}");
    JSONObject none = (JSONObject) json("/webapi/transactions?filterCriteria=" + NVServer.encode(String.format(inStore, "false", ">")));
    assertEquals("[]", none.get("data"));
    assertEquals("NA", none.get("error"));
    // Removing the nvSessionId pair leaves an empty sessionattribute object, so the store filter
    // is applied alone.
    String alone = inStore.replace("\"nvSessionId\":\"" + sid + "\"", "");
    assertEquals("[]", ((JSONObject) json("/webapi/transactions?filterCriteria=" + NVServer.encode(String.format(alone, "false", ">")))).get("data"));

    // an operator the filter does not know: no answer
    assertEquals(204, NVServer.api("/webapi/transactions?filterCriteria=" + NVServer.encode(String.format(filter, "false", "like"))).status);
  }

  /**
   * Seeds one custom metric with string values plus session aggregates, and checks value counts,
   * the bucketed trend, the correlation totals and the per-session values.
   */
  @Test
  public void customMetricTrendAndSessionValues() throws Exception
  {
    String sid = sid(1601);
    long t = start();
    // The aggregate rows inside the window are deleted first, so the correlation totals come only
    // from the two seeded rows: 4 + 2 = 6 sessions and 10 + 3 = 13 pages. Metric values go in
    // value3: gold at t + 30 and t + 130, silver at t + 1000.
    NVServer.sql("test", "delete from rumsessiontable_1 where sid = " + sid, "delete from nvcustommetricstable_1 where sid = " + sid,
        "delete from nvcustommetricsmetadatatable_1 where id = 9601",
        "delete from nvsessionaggregatetable_1 where timestamp between " + t + " and " + (t + 3600),
        "insert into nvcustommetricsmetadatatable_1 (id, name, type, encryptflag, channel) values (9601, 'tierMetric', 2, 0, -1)",
        "insert into rumsessiontable_1 (sid, sessionstarttime, channel) values (" + sid + ", " + (t + 10) + ", 1)",
        "insert into nvcustommetricstable_1 (sid, pageinstance, pageid, timestamp, clientdataid, value1, value2, value3) values ("
            + sid + ", 1, 1, " + (t + 30) + ", 9601, 0, 0, 'gold'), (" + sid + ", 2, 1, " + (t + 130) + ", 9601, 0, 0, 'gold'), ("
            + sid + ", 2, 1, " + (t + 1000) + ", 9601, 0, 0, 'silver')",
        "insert into nvsessionaggregatetable_1 (timestamp, channel, total_session, pagecount, orderamount, no_of_order, bpcompleted) values ("
            + t + ", 1, 4, 10, 250, 2, 1), (" + (t + 300) + ", 1, 2, 3, 0, 0, 2)");
    String filter = "{" + TIME_FILTER + ",\"bucket\":\"15 Min\",\"channel\":\"\",\"custommetrics\":\"%s\"}";

    // The answer is a three-part array: value counts, per-value trends and correlation.
    JSONArray metrics = (JSONArray) json("/webapi/customMetrics?filterCriteria=" + NVServer.encode(String.format(filter, "tierMetric")));
    JSONArray counts = (JSONArray) metrics.get(0);
    assertEquals("2", find(counts, "customdata", "gold").get("count"));
    assertEquals("1", find(counts, "customdata", "silver").get("count"));
    // trend per value in 15-minute buckets: silver falls in the second bucket
    JSONObject silver = null;
    for(Object trend : (JSONArray) metrics.get(1))
      if("silver".equals(((JSONObject) ((JSONArray) trend).get(0)).get("value")))
        silver = (JSONObject) ((JSONArray) trend).get(0);
    // Silver at t + 1000 lies in the second 900-second bucket, which starts at t + 900. The bucket
    // time is returned in Unix seconds, hence the added epoch difference.
    assertEquals(String.valueOf(t + 900 + Config.getCavEpochDiff()), silver.get("timestamp"));
    JSONObject correlation = (JSONObject) ((JSONArray) metrics.get(2)).get(0);
    assertEquals("6", correlation.get("totalsession"));
    assertEquals("13", correlation.get("totalpages"));
    assertTrue((String) correlation.get("conversionrate"), ((String) correlation.get("conversionrate")).startsWith("50"));

    // This route takes its window in Unix seconds, unlike the seconds-since-offset used for
    // inserts.
    long from = t + Config.getCavEpochDiff();
    JSONArray perSession = (JSONArray) json("/webapi/getCMDataSession?filterCriteria=9601&startTime=" + from + "&endTime=" + (from + 3600));
    JSONObject values = find(perSession, "sid", sid);
    assertTrue((String) values.get("custommetricdata"), ((String) values.get("custommetricdata")).contains("\"value3\" : \"silver\""));

    // a metric name that is not configured
    JSONArray unknown = (JSONArray) json("/webapi/customMetrics?filterCriteria=" + NVServer.encode(String.format(filter, "noMetric")));
    // An unconfigured metric name produces an error string as the first array element, not a JSON
    // object.
    assertEquals("Error: DB Query Failed.", unknown.get(0));
  }

  /**
   * Seeds page metadata, a user segment, aggregate heat, scroll and attention rows, and
   * per-session clicks for page 9501, then checks each map route and the replay of one page
   * instance.
   */
  @Test
  public void heatScrollAndAttentionMapsOfAPage() throws Exception
  {
    String sid = sid(1701);
    long t = start();
    // The two heat rows at (100, 200) hold 5/2/4 and 3/1/2 and are expected back summed as 8,3,6.
    // The last scroll row's final column is 1 << 29, and it is the only row the segment 29 query
    // expects. The second buy click carries a ts attribute in Unix milliseconds for t + 111. The
    // logo click at t + 120 is the last click of the last page view.
    NVServer.sql("test", "delete from nvpagemetadatatable_1 where pageid = 9501", "delete from nvusersegmenttable_1 where id = 29",
        "delete from nvaggregateheatmaptable_1 where pageid = 9501", "delete from nvaggregatescrollmaptable_1 where pageid = 9501",
        "delete from nvaggregateattentionmaptable_1 where pageid = 9501", "delete from rumsessiontable_1 where sid = " + sid,
        "delete from rumuseractiontable_1 where sid = " + sid, "delete from rumpagetable_1 where sid = " + sid,
        "insert into nvpagemetadatatable_1 (pageid, pagename, pattern, pagenamemethod, completeurlflag) values (9501, 'ReplayCart', '/cart', 0, 0)",
        "insert into nvusersegmenttable_1 (id, name, description, icon, channel) values (29, 'replaySegment', '', '', -1)",
        "insert into nvaggregateheatmaptable_1 values (" + t + ", 9501, 1, 0, 100, 200, 5, 2, 4, 0), (" + (t + 300)
            + ", 9501, 1, 0, 100, 200, 3, 1, 2, 0), (" + (t + 300) + ", 9501, 1, 0, 300, 50, 1, 1, 2, 0)",
        "insert into nvaggregatescrollmaptable_1 values (" + t + ", 9501, 1, 0, 600, 3, 3, 0), (" + (t + 300) + ", 9501, 1, 0, 1200, 1, 1, 0), ("
            + (t + 300) + ", 9501, 1, 0, 900, 2, 2, " + (1 << 29) + ")",
        "insert into nvaggregateattentionmaptable_1 values (" + t + ", 9501, 1, 0, 0, 600, 9000, 3, 3, 3, 0), (" + (t + 300)
            + ", 9501, 1, 0, 600, 1200, 2000, 1, 1, 1, 0)",
        "insert into rumsessiontable_1 (sid, sessionstarttime, channel, devicetype, pagecount) values (" + sid + ", " + t + ", 1, 'PC', 2)",
        "insert into rumpagetable_1 (sid, pageid, pageinstance, channel, navigationstarttime) values (" + sid + ", 9501, 1, 1, " + (t + 20)
            + "), (" + sid + ", 9501, 2, 1, " + (t + 100) + ")",
        "insert into rumuseractiontable_1 (sid, pageinstance, pageid, timestamp, eventtype, idtype, id, elementname, elementtype, elementsubtype, value, xpos, ypos, height, width, iframeid, flags, attr, xpath) values ("
            + sid + ", 1, 9501, " + (t + 30) * 1000 + ", 2, 1, 'buy', 'Buy', 'BUTTON', '', '', 100, 200, 30, 80, '', 0, '', '/html/body/button'), ("
            + sid + ", 2, 9501, " + (t + 110) * 1000 + ", 2, 1, 'buy', 'Buy', 'BUTTON', '', '', 110, 210, 30, 80, '', 0, '{\"ts\":"
            + (t + 111 + Config.getCavEpochDiff()) * 1000 + "}', '/html/body/button'), ("
            + sid + ", 2, 9501, " + (t + 120) * 1000 + ", 2, 1, 'logo', 'Logo', 'IMG', '', '', 10, 10, 30, 80, '', 0, '', '/html/body/img')");
    // The page name and segment were inserted directly into the database, so metadata is reloaded
    // before the routes look the page up by currentPage=ReplayCart.
    assertEquals("true", NVServer.api("/webapi/reloadMetaData").body);
    // The map routes take the window in milliseconds since the offset, one hour from the session
    // start.
    String page = "startTime=" + t * 1000 + "&endTime=" + (t + 3600) * 1000 + "&currentPage=ReplayCart&channel=1";

    // clicks per element averaged over the page views, and the page views of the window
    JSONObject clicks = (JSONObject) json("/webapi/heatmapdata?" + page + "&usersegmentid=0&exitorclickmapflag=false");
    // counts is 2, matching the two rumpagetable views of page 9501.
    assertEquals(2L, clicks.get("counts"));
    // The buy clicks at (100, 200) and (110, 210) average to 105,205 with a count of 2. Width 80
    // is listed before height 30, the reverse of the insert's height, width column order.
    assertEquals("buy,1,Buy,BUTTON,,105,205,80,30,2,,/html/body/button", ((JSONArray) ((JSONArray) clicks.get("data")).get(0)).get(0));
    // the exit map keeps the last click of the session's last page view
    JSONObject exits = (JSONObject) json("/webapi/heatmapdata?" + page + "&usersegmentid=0&exitorclickmapflag=true");
    assertFalse(exits.toString(), exits.get("data").toString().contains("buy,"));
    assertTrue(exits.toString(), exits.get("data").toString().contains("logo,1,Logo,IMG,,10,10,80,30,1,,"));

    JSONObject heat = (JSONObject) json("/webapi/nvheatmapforpage?" + page + "&usersegmentid=0&reqlimit=100");
    JSONArray cells = (JSONArray) heat.get("heatmapdata");
    assertEquals(2, cells.size());
    // Cells are returned as quoted CSV strings. This one sums the two (100, 200) rows: 5 + 3, 2 +
    // 1 and 4 + 2.
    assertEquals("\"100,200,8,3,6\"", ((JSONArray) cells.get(0)).get(0));
    assertEquals("\"300,50,1,1,2\"", ((JSONArray) cells.get(1)).get(0));
    assertEquals(162L, heat.get("avgfoldheight"));

    JSONArray scroll = (JSONArray) json("/webapi/nvscrollmap?" + page + "&usersegmentid=0");
    // The ypos 600 scroll row was inserted with a count of 3.
    assertEquals(3L, find(scroll, "ypos", 600L).get("count"));
    assertEquals(800L, find(scroll, "ypos", 600L).get("fh"));
    JSONArray segment = (JSONArray) json("/webapi/nvscrollmap?" + page + "&usersegmentid=29");
    assertEquals(1, segment.size());
    // The 900 row is the one whose segment column carries bit 29.
    assertEquals(900L, ((JSONObject) segment.get(0)).get("ypos"));

    JSONObject attention = (JSONObject) json("/webapi/nvattentionMap?" + page + "&usersegmentid=0");
    JSONObject pixels = (JSONObject) attention.get("data");
    assertEquals(1200, pixels.size());
    // Attention is reported per pixel row, 1200 keys for the 0 to 1200 range. Pixel 0 falls in the
    // first range, 9000 / 3 = 3000. Pixel 700 falls in the second range, 2000 / 1 = 2000.
    assertEquals(3000.0, ((JSONObject) pixels.get("0")).get("avgduration"));
    assertEquals(2000.0, ((JSONObject) pixels.get("700")).get("avgduration"));
    assertEquals(750L, ((JSONObject) attention.get("avgfoldheight")).get("-1"));

    // The replay window is in seconds since the offset. Page instance 2 has the second buy click
    // and the logo click.
    JSONArray replay = (JSONArray) json("/webapi/nvreplaysession?startTime=" + t + "&endTime=" + (t + 600) + "&nvSessionId=" + sid + "&pageinstance=2");
    assertEquals(2, replay.size());
    // The buy action's time is the ts from its attr, converted from Unix milliseconds back to
    // offset milliseconds, (t + 111) * 1000, not the row's own t + 110.
    assertEquals("9501|2|buy|1|BUTTON|||ReplayCart|" + (t + 111) * 1000 + "|2|null|110|210|30|80||0", replay.get(0));

    // a device type that is not a number is not queried
    assertEquals(0, ((JSONArray) json("/webapi/nvscrollmap?" + page + "&usersegmentid=0&type=PC")).size());
  }

  /**
   * Builds a partition folder tree with a gzipped page dump, a user action file, a feedback
   * screenshot and an Android screen PNG, then reads each back through the replay routes.
   */
  @Test
  public void replayDataFromPageDumpUserActionSnapshotAndFeedbackFiles() throws Exception
  {
    String sid = sid(1801);
    String part = partition();
    // The split folder is sid mod 16, plus 1, zero-padded. Both start << 32 and 3 << 24 are
    // multiples of 16, so only the low part counts: 1801 mod 16 = 9, which gives "10". The 16
    // matches the split factor written below.
    String split = String.format("%02d", Long.parseLong(sid) % 16 + 1);
    Path instance = rum().resolve(part + "/003");
    Files.createDirectories(instance.resolve("snapshot/" + split));
    Files.createDirectories(instance.resolve("useraction/" + split));
    Files.createDirectories(instance.resolve("feedback"));
    // The split factor file lives in the partition folder, and .curPartition at the rum root names
    // the current partition.
    Files.writeString(rum().resolve(part + "/.ocxDirSplitFactor"), "16\n");
    Files.writeString(rum().resolve(".curPartition"), "CurPartitionIdx=" + part + "\n");
    // t is in milliseconds in this test, because the dump and user action timestamps are in
    // milliseconds.
    long t = start() * 1000;
    ByteArrayOutputStream gz = new ByteArrayOutputStream();
    try(GZIPOutputStream out = new GZIPOutputStream(gz))
    {
      // The two snapshot records are split by a newline, which the page data route is expected to
      // drop, joining them into one array.
      out.write(("[{\"type\":2,\"timestamp\":" + (t + 20000) + "},\n{\"type\":3,\"timestamp\":" + (t + 21000) + "}]\n").getBytes(StandardCharsets.UTF_8));
    }
    Files.write(instance.resolve("snapshot/" + split + "/capture_" + sid + "_1.gz"), gz.toByteArray());
    String click = "{\"timestamp\":" + (t + 30000) + ",\"e\":\"click\"}\n", scroll = "{\"timestamp\":" + (t + 25000) + ",\"e\":\"scroll\"}\n";
    // Each user action record is preceded by a "1 <length>" header line. The click (t + 30000) is
    // written before the scroll (t + 25000), so the events route has to reorder them.
    Files.writeString(instance.resolve("useraction/" + split + "/useraction_" + sid + "_1.json"),
        "1 " + click.length() + "\n" + click + "1 " + scroll.length() + "\n" + scroll);
    // Any decoded HTML left from an earlier run is removed first, so the existence check later
    // proves that this request created it.
    Files.deleteIfExists(instance.resolve("feedback/feedback_" + sid + "_1_decoded.html"));
    // The feedback .png holds base64 text, not image bytes; the route embeds that text into an img
    // data URL.
    Files.writeString(instance.resolve("feedback/feedback_" + sid + "_1.png"), "iVBORw0KGgo=\n");
    // The image is 4 by 3 with alpha, so the height and hasAlpha checks show the route returned
    // these exact pixels.
    BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
    ImageIO.write(image, "png", instance.resolve("snapshot/" + split + "/screen_" + sid + ".png").toFile());
    assertEquals("true", NVServer.api("/webapi/reloadMetaData").body);

    String dump = NVServer.api("/webapi/nvsnapshotpagedump?startTime=" + start() + "&nvSessionId=" + sid + "&pageinstance=1&partitionId=" + part
        + "&index=0&snapshotid=0").body;
    String dumpPath = "/hpd/rum/" + part + "/003/snapshot/" + split + "//capture_" + sid + "_1.gz";
    // The answer is the data-relative path, with a double slash after the split folder, followed
    // by "%%%0".
    assertEquals(dumpPath + "%%%0", dump);
    assertEquals("[{\"type\":2,\"timestamp\":" + (t + 20000) + "},{\"type\":3,\"timestamp\":" + (t + 21000) + "}]",
        NVServer.api("/webapi/replaypagedata?replayFilepath=" + NVServer.encode(dumpPath)).body);

    JSONObject actions = (JSONObject) json("/webapi/nvUserActionRecordNew?sid=" + sid + "&requestPage=" + NVServer.encode("1_0," + part));
    assertEquals(2, ((JSONArray) actions.get("1")).size());

    // The "../.." entry names no partition folder, and only the real partition appears in the map.
    NVServer.Response factors = NVServer.apiPost("/webapi/get_pd_split_factor", "[\"" + part + "\", \"../..\"]", "application/json");
    assertEquals("{\"" + part + "\":\"16\"}", factors.body);

    // page dump and user actions of the page, in time order
    String request = "{\"sid\":\"" + sid + "\",\"startTime\":\"" + start() + "\",\"limit\":1000,\"pagecount\":1,\"pages\":[{\"pageinstance\":1,\"partitionId\":" + part + "}]}";
    NVServer.Response events = NVServer.apiPost("/webapi/replay/events", request, "application/json");
    JSONObject replay = (JSONObject) events.json();
    JSONArray page = (JSONArray) ((JSONArray) replay.get("events")).get(0);
    // Four events in time order: the two snapshot records at t + 20000 and t + 21000, the scroll
    // at t + 25000, then the click at t + 30000.
    assertEquals(4, page.size());
    assertEquals("scroll", ((JSONObject) page.get(2)).get("e"));
    assertEquals(1L, ((JSONObject) replay.get("summary")).get("pageInstance"));

    // the feedback screenshot (base64 text) becomes an HTML page that replaces it
    String html = NVServer.api("/webapi/nvfeedbacksnapshot?startTime=" + start() + "&nvSessionId=" + sid + "&pageinstance=1&isFromFeedback=true").body;
    assertEquals("<html><img src= \"data:image/png;base64,iVBORw0KGgo=\"></html>", html);
    assertTrue(Files.exists(instance.resolve("feedback/feedback_" + sid + "_1_decoded.html")));
    assertFalse(Files.exists(instance.resolve("feedback/feedback_" + sid + "_1.png")));

    NVServer.Response png = NVServer.api("/webapi/replayandroidImage?replayFilepath="
        + NVServer.encode("/hpd/rum/" + part + "/003/snapshot/" + split + "/screen_" + sid + ".png"));
    assertEquals(200, png.status);
    assertEquals(3, ImageIO.read(new java.io.ByteArrayInputStream(png.bytes)).getHeight());
    assertTrue(ImageIO.read(new java.io.ByteArrayInputStream(png.bytes)).getColorModel().hasAlpha());

    // a page dump path outside the data folder is not read
    assertEquals("[]", NVServer.api("/webapi/replaypagedata?replayFilepath=" + NVServer.encode("/../../../pom.xml.gz")).body);
  }

  /**
   * Seeds one mobile app session with two crashes that share a stack trace, and checks the crash
   * list, the application lookups, the aggregation by stack trace and the crash tab.
   */
  @Test
  public void mobileAppCrashes() throws Exception
  {
    String sid = sid(1901);
    // ms is Unix milliseconds of the session start; the crash routes take their window in this
    // form.
    long t = start(), ms = (t + Config.getCavEpochDiff()) * 1000;
    // Metadata id 9701 is named 'CrashShop' under entity type 201 and 'CrashShop/2.1' under 202.
    // 9703 is '2.1.0' under 202, and 9702 is the stack trace under 207. Both crash rows, on page
    // instances 1 and 2, point at stack trace 9702.
    NVServer.sql("test", "delete from rumsessiontablemobileapp_1 where sid = " + sid, "delete from nvnativeappcrashtable_1 where sid = " + sid,
        "delete from nvdynamicmetadatatable_1 where entity_type in (201, 202, 207) and id in (9701, 9702, 9703)",
        "insert into nvdynamicmetadatatable_1 (entity_type, id, name, properties) values (201, 9701, 'CrashShop', ''), (202, 9703, '2.1.0', ''), (202, 9701, 'CrashShop/2.1', ''),"
            + " (207, 9702, 'NullPointerException', 'at Cart.add(Cart.java:12)')",
        "insert into rumsessiontablemobileapp_1 (sid, channel, os, osversion, timestamp, applicationid, applicationversion, devicemanufacturer,"
            + " devicemodel, mobilecarrierid, connectiontypeid, geoid, locationid, ordertotal, devicetype) values (" + sid + ", 2, 'Android', '9', "
            + t + ", 9701, 9703, 1, 1, 1, 1, 0, 1, 0, 'Mobile')",
        "insert into nvnativeappcrashtable_1 values (" + sid + ", 1, 1, " + (t + 100) + ", 2, 'Cart.java', 'add', 'NullPointerException', 'npe', 'trace', '1', 9702), ("
            + sid + ", 2, 1, " + (t + 150) + ", 2, 'Cart.java', 'add', 'NullPointerException', 'npe', 'trace', '1', 9702)");
    assertEquals("true", NVServer.api("/webapi/reloadMetaData").body);
    String window = "startTime=" + ms + "&endTime=" + (ms + 3600000);

    JSONObject crashes = (JSONObject) json("/webapi/crashprequestpage?" + window + "&filterCriteria=sid:" + sid);
    assertEquals(2L, crashes.get("count"));
    JSONObject crash = find((JSONArray) crashes.get("data"), "pageinstance", 1L);
    assertEquals("CrashShop", crash.get("application"));
    assertEquals("2.1.0", crash.get("applicationVersion"));
    // The crash at t + 100 seconds is reported in Unix milliseconds, ms + 100000.
    assertEquals(ms + 100000, crash.get("crashTime"));

    // applicationView takes seconds since the offset and returns the session's timestamp t
    // unchanged.
    JSONArray app = (JSONArray) json("/webapi/applicationView?startTime=" + (t - 60) + "&endTime=" + (t + 60) + "&sid=" + sid);
    assertEquals(t, ((JSONObject) app.get(0)).get("timestamp"));
    assertEquals(9703L, ((JSONObject) app.get(0)).get("applicationVersionId"));
    assertEquals("2.1.0", NVServer.api("/webapi/applicationName?appVersionId=9703").body);
    assertEquals("2.1.0", find((JSONArray) json("/webapi/getAppNameandVersion"), "id", 9703L).get("name"));

    JSONArray aggregate = (JSONArray) json("/webapi/aggregatecrash?" + window + "&filterCriteria=sid:" + sid);
    assertEquals(1, aggregate.size());
    // Both crashes collapse into one group keyed by stack trace "9702", with a count of "2" and
    // the stack trace text from the metadata properties.
    assertEquals("2", find(aggregate, "stacktraceid", "9702").get("count"));
    assertEquals("at Cart.add(Cart.java:12)", find(aggregate, "stacktraceid", "9702").get("properties"));

    // CrashTabView takes the formatted FROM and TO strings and returns the start time as time
    // before date.
    JSONArray tab = (JSONArray) json("/webapi/CrashTabView?startTime=" + NVServer.encode(FROM) + "&endTime=" + NVServer.encode(TO) + "&sid=" + sid);
    assertEquals(2, tab.size());
    assertEquals("10:00:00 03/07/19", ((JSONObject) tab.get(0)).get("sessionstarttime"));
    assertEquals("CrashShop/2.1", ((JSONObject) tab.get(1)).get("application"));

    // A non-numeric start time comes back as the NumberFormatException message in an error member.
    assertEquals("For input string: \"yesterday\"", ((JSONObject) json("/webapi/crashprequestpage?startTime=yesterday")).get("error"));
  }

  /**
   * Seeds one device performance sample and a method trace file with its method metadata, and
   * checks the charted series and the call tree.
   */
  @Test
  public void devicePerformanceAndMethodTraceOfASession() throws Exception
  {
    String sid = sid(2001);
    long t = start();
    // 13 header names, then a timestamp 500 ms after the row's and one value per header.
    StringBuilder sample = new StringBuilder("[\"h1\",\"h2\",\"h3\",\"h4\",\"h5\",\"h6\",\"h7\",\"h8\",\"h9\",\"h10\",\"h11\",\"h12\",\"h13\"");
    sample.append(",").append((t + 10) * 1000 + 500).append(",80,1024,3000,2000,16000,64000,48000,1800000,100,200,-60,54,35]");
    NVServer.sql("test", "delete from rumuseractiontable_1 where sid = " + sid,
        "insert into rumuseractiontable_1 (sid, pageinstance, pageid, timestamp, eventtype, value) values (" + sid + ", 1, 1, " + (t + 10) * 1000
            + ", -7, '" + sample + "')");
    JSONArray perf = (JSONArray) json("/webapi/deviceperformance?sid=" + sid + "&startTime=" + t + "&endTime=" + (t + 200));
    long at = (t + 10 + Config.getCavEpochDiff()) * 1000;
    // Points are stamped with the row time in Unix milliseconds, (t + 10 + diff) * 1000, not with
    // the sample's own timestamp. The first value, 80, is the first series.
    assertEquals("[[" + at + ",80.0]]", ((JSONObject) ((JSONArray) perf.get(1)).get(0)).get("data").toString());
    // The sample holds 1800000, and the series reports 1800.0.
    assertEquals("[[" + at + ",1800.0]]", ((JSONObject) ((JSONArray) perf.get(4)).get(0)).get("data").toString());
    assertEquals("[[" + at + ",35.0]]", ((JSONObject) ((JSONArray) perf.get(4)).get(1)).get("data").toString());

    // a trace block of page instance 1: doGet (100..200 ms) calls query (110..150 ms)
    Path traces = rum().resolve(partition() + "/003/traces");
    Files.createDirectories(traces);
    // After the header, each line is flag|method id|ms|thread. Flag 0 opens a call and flag 1
    // closes it, nested in order.
    Files.writeString(traces.resolve(sid + ".trace"), "1|x|52\n0|1|100|main\n0|2|110|main\n1|2|150|main\n1|1|200|main\n");
    Path metadata = rum().resolve("common_files/method_metadata");
    Files.createDirectories(metadata);
    // The file name carries the uuid 77 that the filter passes.
    Files.writeString(metadata.resolve("method_metadata_77.txt"), "MethodId,MethodName\n1,doGet\n2,query\n");
    String filter = "{\"sid\":\"" + sid + "\",\"pageInstance\":\"1\",\"partitionID\":\"%s\",\"uuid\":\"77\"}";
    JSONArray trace = (JSONArray) json("/webapi/methodtrace?filterCriteria=" + NVServer.encode(String.format(filter, partition())));
    JSONObject root = (JSONObject) ((JSONArray) trace.get(0)).get(0);
    assertEquals(100L, root.get("wallTime"));
    // doGet's self time is its wall time minus its child's: (200 - 100) - (150 - 110) = 60.
    assertEquals(60L, root.get("selfTime"));
    assertEquals(40L, ((JSONObject) ((JSONArray) root.get("children")).get(0)).get("wallTime"));
    // The third element maps method ids to the names from the metadata file.
    assertEquals("{\"1\":\"doGet\",\"2\":\"query\"}", trace.get(2).toString());

    // a partition outside the data folder is not read
    assertEquals(0, ((JSONArray) json("/webapi/methodtrace?filterCriteria=" + NVServer.encode(String.format(filter, "../..")))).size());
  }
}
