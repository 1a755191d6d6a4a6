/*
 * Calls the web API's analytics routes over HTTP against rows the tests write for one day, and
 * checks the numbers the routes compute from them. Each test first clears its table's rows inside
 * the day and then inserts its own, so reruns see only that data; rows() puts the table's time
 * column in place of the placeholder in WINDOW. The class setup writes page metadata and reloads
 * it first, so page names appear in the answers. call() encodes a filter JSON as filterCriteria,
 * requires status 200 and parses the body, and data() parses the JSON string that some routes nest
 * under "data". Most error cases come back as bodies with status 200, while the 204 answers are
 * read straight from NVServer.api.
 */
package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Path analysis, page/domain/resource data service, RUM analytics, business analytics, feedback
 * and campaign, and metadata routes on rows of one day of their own
 * (2033-05-19 UTC; cav seconds from C), page ids 9601-9603, domain ids 961-962 and channel 96.
 */
public class AnalyticsRoutesTest
{
  /**
   * C is the day's start in the seconds that the table time columns hold, and DAY_MS is the window
   * start that the routes receive in milliseconds. Every row written here lies between C - 86400
   * and C + 86400, and only the rows from C onward fall inside the window.
   */
  static final long C = 1368921600L, DAY_MS = 2000073600000L;
  /**
   * The letter C is a placeholder here, not the constant: rows() replaces both of its occurrences
   * with the table's time column. No other character in the string is an uppercase C.
   */
  static final String WINDOW = "C >= " + C + " and C < " + (C + 86400);
  /**
   * Puts C + 100 in the upper 32 bits and 9601 in the lower 32 bits of one long, which is used as
   * the session id of the RUM rows. The session of another day below is built the same way from C
   * - 86400.
   */
  static final String SID = String.valueOf((C + 100) << 32 | 9601);
  /**
   * A JSON fragment, with no surrounding braces, that spans exactly 86,400,000 ms from DAY_MS,
   * with an empty "last".
   */
  static final String TIME_MS = "\"timeFilter\":{\"startTime\":\"" + DAY_MS + "\",\"endTime\":\"" + (DAY_MS + 86400000) + "\",\"last\":\"\"}";

  @BeforeClass
  public static void pages() throws Exception
  {
    // Page 9601 is the only page given a pattern, and the other two have null patterns.
    NVServer.sql("test", "delete from nvpagemetadatatable_1 where pageid between 9601 and 9603",
        "insert into nvpagemetadatatable_1 (pageid, pagename, pattern) values (9601, 'hKHome', '/hkhome/'), (9602, 'hKCart', null), (9603, 'hKPay', null)");
    // The reload has to follow the insert; otherwise the routes would answer with names cached
    // before these rows existed.
    assertEquals("true", NVServer.api("/webapi/reloadMetaData").body);
  }

  static void rows(String table, String timeColumn, String values) throws Exception
  {
    // The values text goes right after "insert into <table> ", so it may start with a column list,
    // with "values", or with a select.
    NVServer.sql("test", "delete from " + table + " where " + WINDOW.replace("C", timeColumn), "insert into " + table + " " + values);
  }

  static JsonElement call(String route, String filter) throws Exception
  {
    // A route that already carries a query string such as strOperName gets "&" before
    // filterCriteria, and any other route gets "?".
    NVServer.Response r = NVServer.api("/webapi/" + route + (route.contains("?") ? "&" : "?") + "filterCriteria=" + NVServer.encode(filter));
    assertEquals(route, 200, r.status);
    return JsonParser.parseString(r.body);
  }

  static JsonElement data(JsonElement structure)
  {
    // The "data" member is a JSON document held inside a string, so it has to be parsed a second
    // time.
    return JsonParser.parseString(structure.getAsJsonObject().get("data").getAsString());
  }

  @Test
  public void navigationAndViewPathTrees() throws Exception
  {
    // Three rows follow one path 9601 to 9602 to 9603 from the encoded referrer, each with mask 8
    // in the last column. The fourth row, with an empty referrer and mask 2, is a separate entry
    // on 9601.
    rows("nvpagenavigationaggregatetable_1", "timestamp", "values "
        + "(" + (C + 100) + ", 9601, -2, 1, 4, null, 'http%3A%2F%2Fa.example', 96, 10, 2, 8), (" + (C + 100) + ", 9602, 9601, 2, 4, null, 'http%3A%2F%2Fa.example', 96, 8, 3, 8),"
        + "(" + (C + 100) + ", 9603, 9602, 3, 4, null, 'http%3A%2F%2Fa.example', 96, 5, 5, 8), (" + (C + 100) + ", 9601, -2, 1, 4, null, '', 96, 4, 4, 2)");
    // The brace is left open so that each call can add its own fields and then close it.
    String filter = "{" + TIME_MS + ",\"dimType\":4,\"channels\":\"96\"";
    JsonObject paths = data(call("navigationpathanalysis", filter + ",\"threshold\":5}")).getAsJsonObject();
    JsonObject home = paths.getAsJsonObject("http://a.example").getAsJsonObject("pages").getAsJsonObject("9601");
    assertEquals(10, home.get("totalVisit").getAsLong());
    JsonObject cart = home.getAsJsonObject("nextPage").getAsJsonObject("9602");
    assertEquals("hKCart", cart.get("pageName").getAsString());
    assertEquals(5, cart.get("totalProceed").getAsLong());
    assertEquals(5, cart.getAsJsonObject("nextPage").getAsJsonObject("9603").get("totalDrop").getAsLong());
    // The empty referrer is reported under the key "No Referrer".
    assertEquals(4, paths.getAsJsonObject("No Referrer").get("totalVisit").getAsLong());
    // only the dimension value with most entry sessions keeps its name
    assertEquals(4, data(call("navigationpathanalysis", filter + ",\"threshold\":1}")).getAsJsonObject().getAsJsonObject("Others").get("totalVisit").getAsLong());

    // the paths through one page: entry on it and the step after
    JsonObject view = data(call("viewpathanalysis", filter + ",\"pages\":9601}")).getAsJsonObject();
    // The referrer key is the decoded form of the URL-encoded value stored in the rows.
    JsonObject viewHome = view.getAsJsonObject("http://a.example").getAsJsonObject("pages").getAsJsonObject("9601");
    assertEquals(8, viewHome.getAsJsonObject("nextPage").getAsJsonObject("9602").get("totalVisit").getAsLong());
    // The second step has an empty nextPage, so the view path goes only one step past the chosen
    // page.
    assertEquals(0, viewHome.getAsJsonObject("nextPage").getAsJsonObject("9602").getAsJsonObject("nextPage").size());
    // user segment 3 keeps the rows whose segment mask holds bit 3 (8): not the one without referrer
    assertEquals("[http://a.example]", data(call("navigationpathanalysis", filter + ",\"threshold\":5,\"userSegments\":\"3\"}")).getAsJsonObject().keySet().toString());
    assertEquals("[http://a.example]", data(call("viewpathanalysis", filter + ",\"pages\":9601,\"userSegments\":\"3\"}")).getAsJsonObject().keySet().toString());
    // a referrer sent bare, not as an SQL literal, is the pattern to match
    assertEquals("[http://a.example]", data(call("viewpathanalysis", filter + ",\"pages\":9601,\"referrel\":\"http%3A%2F%2Fa.example\"}")).getAsJsonObject().keySet().toString());

    // A filter that is not valid JSON still comes back with status 200 and an object carrying the
    // error text.
    assertEquals("Error: Internal Server Error", call("navigationpathanalysis", "{bad").getAsJsonObject().get("error").getAsString());
  }

  @Test
  public void pageDomainAndResourceDataService() throws Exception
  {
    // the page aggregate parser's settings send buckets of an hour or more to the aggregate table
    Path aprof = NVServer.workDir().resolve("hpd/rum/reports/nvpageaggregateparser.aprof");
    Files.createDirectories(aprof.getParent());
    Files.writeString(aprof, "TABLE_NAME nvpageaggregatetable\nPROGRESS_INTERVAL 3600\n");
    try
    {
      // Two hourly rows give per-page onload sums (timetoload_avg_count) of 6000 with counts 4 and
      // 2, which the average below divides.
      rows("nvpageaggregatetable_1", "timestamp", "(timestamp, pageid, channel, pagecount, pageview, timetoload_avg, timetoload_count, timetoload_avg_count, timetodomcomplete_count, timetodomcomplete_avg_count) values "
          + "(" + C + ", 9601, 96, 4, 4, 1500, 4, 6000, 4, 3200), (" + (C + 3600) + ", 9602, 96, 2, 2, 3000, 2, 6000, 2, 1800)");
      NVServer.sql("test", "delete from rumsessiontable_1 where sid = " + SID, "delete from rumpagetable_1 where sid = " + SID,
          "insert into rumsessiontable_1 (sid, sessionstarttime, channel, platform, devicetype) values (" + SID + ", " + (C + 100) + ", 96, 'Windows', 'PC')",
          "insert into rumpagetable_1 (sid, pageid, pageinstance, channel, navigationstarttime, status, timetoload, timetodomcomplete, firstbytetime, flowpathinstances, firstpaint, firstcontentpaint, timetointeractive, firstinputdelay) values "
          + "(" + SID + ", 9601, 1, 96, " + (C + 100) + ", 0, 1200, 700, 100, '{11}', 400, 600, 2000, 40), (" + SID + ", 9602, 2, 96, " + (C + 200) + ", 0, 2400, 900, 300, '{12}', 800, 1000, 3000, 60)");
      NVServer.sql("test", "delete from nvaggregatedomainmetadatatable_1 where domainid in (961, 962)",
          "insert into nvaggregatedomainmetadatatable_1 values (961, 'cdn.hk.example'), (962, 'api.hk.example')",
          "delete from nvaggregateresourcemetadatatable_1 where resourceid in (9611, 9621)",
          "insert into nvaggregateresourcemetadatatable_1 values (9611, 961, 'app.js'), (9621, 962, 'items.json')");
      rows("nvresourceaggregatetable_1", "timestamp", "(timestamp, domainid, resourceid, pageid, channelid, duration_avg, duration_count, dnstime_avg, dnstime_count, response_avg, response_count, firstbytetime_avg, firstbytetime_count) values "
          + "(" + C + ", 961, 9611, 9601, 96, 100, 4, 10, 4, 50, 4, 20, 4), (" + (C + 3600) + ", 961, 9611, 9601, 96, 200, 4, 20, 4, 50, 4, 20, 4),"
          + "(" + C + ", 962, 9621, 9602, 96, 300, 2, 30, 2, 150, 2, 60, 2)");
      String filter = "{" + TIME_MS + ",\"bucket\":\"3600\",\"channels\":\"96\"";

      // The bucket of 3600 is not below the parser interval, so the aggregate table is read.
      JsonObject page = call("pageperformance?strOperName=hKperf", filter + "}").getAsJsonArray().get(0).getAsJsonObject();
      assertEquals("2.00", page.get("onload_avg").getAsString()); // (6000 + 6000) / 6 ms
      assertEquals("6.00", page.get("onload_count").getAsString());
      JsonArray trend = call("pageperformancetrend?strOperName=hKtrend", filter + "}").getAsJsonArray();
      // The trend holds one point per bucket of the day, 25 of them at a bucket of 3600, and each
      // point is an array whose index 1 is the value.
      assertEquals(25, trend.size());
      assertEquals("1500.00", trend.get(0).getAsJsonArray().get(1).getAsString());
      assertEquals("3000.00", trend.get(1).getAsJsonArray().get(1).getAsString());
      // The third bucket has no rows and reports "0.0" rather than being left out.
      assertEquals("0.0", trend.get(2).getAsJsonArray().get(1).getAsString());
      // a bucket below the parser's interval reads the raw page rows, first paint as the aggregate path gives it
      JsonObject raw = call("pageperformance?strOperName=hKperf", "{" + TIME_MS + ",\"bucket\":\"600\",\"channels\":\"96\"}").getAsJsonArray().get(0).getAsJsonObject();
      // Traced from the raw rows: onload (1200 + 2400) / 2 = 1800 ms gives 1.80, first paint (400
      // + 800) / 2 = 600 ms gives 0.60, and two pages give 2.00.
      assertEquals("1.80|0.60|2.00", raw.get("onload_avg").getAsString() + "|" + raw.get("fp_avg").getAsString() + "|" + raw.get("fp_count").getAsString());
      assertEquals("0.60", call("pageperformancetrend?strOperName=hKtrend", "{" + TIME_MS + ",\"bucket\":\"600\",\"channels\":\"96\"}").getAsJsonArray().get(0).getAsJsonArray().get(16).getAsString());

      JsonArray scattered = call("pagescatteredChart?strOperName=hKscatter", filter + "}").getAsJsonArray();
      // Each scattered row is an array indexed by position: index 6 is the second page's 2400 ms
      // load time and index 19 is its page name.
      assertEquals("2400", scattered.get(1).getAsJsonArray().get(6).getAsString());
      assertEquals("hKCart", scattered.get(1).getAsJsonArray().get(19).getAsString());
      JsonArray info = call("dataServicepage?strOperName=hKinfo", filter + "}").getAsJsonArray();
      assertEquals("hKCart", info.get(0).getAsJsonArray().get(3).getAsString());
      assertEquals("1200", info.get(1).getAsJsonArray().get(6).getAsString());
      // With pageCount set, the body is the bare count of page rows, not a JSON array.
      assertEquals("2", NVServer.api("/webapi/dataServicepagecount?filterCriteria=" + NVServer.encode(filter + ",\"pageCount\":true}")).body);
      // two OSes left out: the other filters still hold, a page of another day and channel stays out
      String other = String.valueOf((C - 86400) << 32 | 9601);
      NVServer.sql("test", "delete from rumsessiontable_1 where sid = " + other, "delete from rumpagetable_1 where sid = " + other,
          "insert into rumsessiontable_1 (sid, sessionstarttime, channel, platform) values (" + other + ", " + (C - 86400) + ", 97, 'Linux')",
          "insert into rumpagetable_1 (sid, pageid, pageinstance, channel, navigationstarttime) values (" + other + ", 9601, 1, 97, " + (C - 86400) + ")");
      // Excluding two OS names that neither session has leaves both in-window page rows.
      assertEquals(2, call("dataServicepage?strOperName=hKinfoOs", filter + ",\"excludeOS\":[{\"name\":\"Mac OS\"},{\"name\":\"iOS\"}]}").getAsJsonArray().size());
      // a version sent as "null" is no version: the sessions whose OS version is unknown stay
      assertEquals(2, call("dataServicepage?strOperName=hKinfoOs", filter + ",\"excludeOS\":[{\"name\":\"Mac OS\",\"version\":\"null\"}]}").getAsJsonArray().size());

      JsonObject cdn = call("domainAggData?strOperName=hKdomain", filter + "}").getAsJsonArray().get(0).getAsJsonObject();
      assertEquals("cdn.hk.example", cdn.get("domain").getAsString());
      // Traced: (100 × 4 + 200 × 4) / (4 + 4) = 150, and the count is 8.
      assertEquals("150.00", cdn.get("duration_avg").getAsString());
      assertEquals("8.00", cdn.get("duration_count").getAsString());
      JsonArray api = call("domainAggData?strOperName=hKdomain", filter + ",\"domains\":\"962\"}").getAsJsonArray();
      assertEquals("1 api.hk.example", api.size() + " " + api.get(0).getAsJsonObject().get("domain").getAsString());
      JsonArray domainTrend = call("domainTrend?strOperName=hKdtrend", filter + "}").getAsJsonArray();
      assertEquals("166.67", domainTrend.get(0).getAsJsonArray().get(1).getAsString()); // (400 + 600) / 6
      JsonObject domains = call("alldomainTrend?strOperName=hKalldomain", filter + "}").getAsJsonObject();
      // Each domain key maps to a JSON string that holds its own trend array, so it is parsed
      // again. The single row of domain 962, 300 ms, makes the first point 300.00.
      assertEquals("300.00", JsonParser.parseString(domains.get("api.hk.example").getAsString()).getAsJsonArray().get(0).getAsJsonArray().get(1).getAsString());
      // an OS entry without a name refuses the filter instead of running without the rest of it
      assertEquals(204, NVServer.api("/webapi/alldomainTrend?strOperName=hKalldomain&filterCriteria=" + NVServer.encode(filter + ",\"os\":[{\"version\":\"7\"}]}")).status);
      // The domain filter here is the domain name, not its id as in the domainAggData call.
      JsonObject resources = call("allresourceTrend", filter + ",\"domains\":\"cdn.hk.example\"}").getAsJsonObject();
      assertEquals(2, JsonParser.parseString(resources.get("http://cdn.hk.exampleapp.js").getAsString()).getAsJsonArray().size());
      JsonObject resource = call("aggregateResource?strOperName=hKres", filter + ",\"pages\":\"9601\"}").getAsJsonArray().get(0).getAsJsonObject();
      assertEquals("app.js", resource.get("resource").getAsString());
      // The duration average is the same 150 as at domain level, because app.js is the only
      // resource of domain 961.
      assertEquals(150, resource.getAsJsonObject("duration").get("avg").getAsLong());

      // a channel that is no number fails the query, answered with the code's message
      assertEquals("Error: DB Query Failed.", call("dataServicepage?strOperName=hKinfo", "{" + TIME_MS + ",\"channels\":\"web\"}").getAsJsonArray().get(0).getAsString());
    }
    finally
    {
      Files.delete(aprof);
    }
  }

  @Test
  public void rumAnalyticsByPage() throws Exception
  {
    rows("nvpageaggregatetable_1", "timestamp", "(timestamp, pageid, channel, pagecount, ff1, timetoload_count, timetoload_avg_count, timetodomcomplete_count, timetodomcomplete_avg_count, domcomplete_count, domcomplete_avg_count) values "
        + "(" + C + ", 9601, 96, 4, 1, 4, 6000, 4, 3200, 4, 2000), (" + (C + 3600) + ", 9602, 96, 2, 3, 2, 6000, 2, 1800, 2, 3000)");
    // The day's 8 sessions are the denominator of the exit rate asserted below.
    rows("nvsessionaggregatetable_1", "timestamp", "(timestamp, channel, total_session, pagecount, orderamount) values (" + C + ", 96, 8, 6, 0)");
    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
    // This route takes formatted local times instead of epoch milliseconds. SimpleDateFormat uses
    // the JVM's default time zone, and the end is 86,399,000 ms after the start, the day's last
    // second.
    String filter = "{\"timeFilter\":{\"startTime\":\"" + format.format(new Date(DAY_MS)) + "\",\"endTime\":\"" + format.format(new Date(DAY_MS + 86399000)) + "\",\"last\":\"\"},\"Type\":\"page\",\"channels\":";
    JsonArray pages = call("getrumdata", filter + "\"96\"}").getAsJsonArray();
    // The two pages may come back in either order, so the home page is picked by its name.
    JsonObject home = pages.get(0).getAsJsonObject().get("pagename").getAsString().equals("hKHome") ? pages.get(0).getAsJsonObject() : pages.get(1).getAsJsonObject();
    assertEquals("1.50", home.get("timetoload").getAsString());
    // Traced: 3200 ms over a count of 4 gives 800 ms, shown as 0.80.
    assertEquals("0.80", home.get("domcomplete").getAsString());
    assertEquals("12.50", home.get("exitlt").getAsString()); // 1 exit of 8 sessions
    // the multi-column report: pages by page count, domcomplete = 2000 / 4 ms and 3000 / 2 ms
    JsonArray multi = call("getrumdata", filter + "\"96\",\"filterColumns\":\"true\",\"ColumnArray\":[\"domcomplete\"]}").getAsJsonArray();
    assertEquals("0.50 1.50", multi.get(0).getAsJsonObject().get("domcomplete").getAsString() + " " + multi.get(1).getAsJsonObject().get("domcomplete").getAsString());
    assertEquals("Error: DB Query Failed.", call("getrumdata", filter + "\"web\"}").getAsJsonArray().get(0).getAsString());
  }

  @Test
  public void businessAnalyticsAndTheirCombinedView() throws Exception
  {
    // onload buckets of 1 to 4 s converting 40, 30, 20 and 10 % of 100 sessions, for page 9601 and the site (-2)
    rows("nvpageperformance_1", "timestamp", "(timestamp, pageid, channelid, metrics_range, orderamount, no_of_order, onload_sessioncount, onload_completedsessioncount, onload_pagecount) "
        + "select " + C + ", p, 96, m, case when p = -2 then 2500 else 0 end, 0, 100, c, 100 from (values (1000, 40), (2000, 30), (3000, 20), (4000, 10)) as b(m, c), (values (9601), (-2)) as q(p)");
    rows("nvsessionaggregatetable_1", "timestamp", "(timestamp, channel, total_session, pagecount, orderamount) values (" + C + ", 96, 400, 400, 10000)");
    // The brace is left open so that each call supplies the metric type and closes the filter.
    String filter = "{" + TIME_MS + ",\"pages\":\"9601\",\"channels\":\"96\",\"granularity\":\"0.5\",\"metricType\":";

    JsonObject page = data(call("businessAnalytics/baByPage", filter + "\"onload\"}")).getAsJsonObject().getAsJsonArray("pages").get(0).getAsJsonObject();
    assertEquals("hKHome", page.get("pageName").getAsString());
    assertEquals(2.5, page.get("metric").getAsDouble(), 0); // page views' mean onload
    assertEquals(1.0, page.get("optimalMetricValue").getAsDouble(), 0);
    assertEquals(3333.33, page.get("raLoss").getAsDouble(), 0); // 10000 at 30 % would be 13333.33 at 40 %
    JsonArray performance = call("businessAnalytics/baByPagePerformance", filter + "\"onload\"}").getAsJsonObject().getAsJsonArray("data");
    // Each data row is an array, and index 5 of row 3 is the conversion read at 1.5 s.
    assertEquals(35.0, performance.get(3).getAsJsonArray().get(5).getAsDouble(), 0); // 1.5 s between 40 and 30 %
    JsonArray improvement = call("businessAnalytics/baByPageImprovement", filter + "\"onload\"}").getAsJsonObject().getAsJsonArray("data");
    assertEquals(1666.67, improvement.get(2).getAsJsonArray().get(1).getAsDouble(), 0);
    JsonArray optimization = call("businessAnalytics/baByPageOptimization", filter + "\"onload\"}").getAsJsonObject().getAsJsonArray("data");
    assertEquals(3333.33, optimization.get(0).getAsJsonArray().get(1).getAsDouble(), 0);
    JsonObject annual = data(call("businessAnalytics/baAnnualRevenue", filter + "\"onload\"}")).getAsJsonObject();
    // Traced: 300000 equals 30 times the day's order amount of 10000.
    assertEquals(300000.0, annual.get("oneMonthTrailing").getAsDouble(), 0);

    // the combined view asks this same server for each of them with the caller's token
    JsonArray revenue = call("nvrevenuedatastat?chkflag=pageRevenueList", filter + "\"onload\"}").getAsJsonArray();
    assertEquals(3333.33, revenue.get(0).getAsJsonObject().getAsJsonArray("pages").get(0).getAsJsonObject().get("raLoss").getAsDouble(), 0);
    // Traced: 100000 equals 30 × 10000 / 3, the page's loss before it is rounded to 3333.33.
    assertEquals(100000.0, call("nvrevenuedatastat?chkflag=annualRevenue", filter + "\"onload\"}").getAsJsonArray().get(0).getAsJsonObject().get("oneMonthOpporuntiy").getAsDouble(), 0);
    assertEquals(9, call("nvrevenuedatastat?chkflag=pagePerformanceFilter", filter + "\"onload\"}").getAsJsonArray().size());
    // a metric the table has no columns for: the error of the called route is handed back
    assertEquals("Error: DB Query Failed.", call("nvrevenuedatastat?chkflag=pageRevenueList", filter + "\"nosuch\"}").getAsJsonArray().get(0).getAsString());
  }

  @Test
  public void feedbackAndCampaigns() throws Exception
  {
    // Both feedback rows belong to the same session SID, on pages 9601 and 9602, with ratings '2'
    // and '5'.
    rows("nvfeedbacktable_1", "timestamp", "values (" + SID + ", 1, 9601, " + (C + 300) + ", 'Ann', 'ann@x.example', '555', 'slow', '2', '{}', 'T1'),"
        + "(" + SID + ", 2, 9602, " + (C + 400) + ", 'Bob', 'bob@x.example', '556', 'fine', '5', '{}', 'T2')");
    String filter = "{" + TIME_MS + ",\"limit\":10,\"offset\":0";
    // Index 0 holds the total row count and index 1 the list of rows; the row written at C + 400
    // comes first in that list.
    JsonArray all = call("feedbackFilter", filter + "}").getAsJsonArray();
    assertEquals(2, all.get(0).getAsLong());
    assertEquals("hKCart", all.get(1).getAsJsonArray().get(0).getAsJsonObject().get("entryPage").getAsString());
    JsonArray rated = call("feedbackFilter", filter + ",\"rating\":\"2\"}").getAsJsonArray();
    assertEquals(1, rated.get(0).getAsLong());
    assertEquals("Ann", rated.get(1).getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());

    // The rows with '_all_' in both source and medium are the campaign totals, 100 sessions at C
    // and 50 an hour later. The 'mail' source row and the 'cpc' medium row are breakdowns of the C
    // bucket.
    rows("nvcampaignaggregatetable_1", "timestamp", "values (" + C + ", 'hkspring', '_all_', '_all_', 100, 300, 5000, 10, 3, 120, 10, 20),"
        + "(" + (C + 3600) + ", 'hkspring', '_all_', '_all_', 50, 100, 1000, 2, 2, 60, 4, 10), (" + C + ", 'hkspring', 'mail', '_all_', 80, 200, 4000, 8, 3, 100, 10, 10),"
        + "(" + C + ", 'hkspring', '_all_', 'cpc', 70, 150, 3000, 6, 2, 90, 10, 5)");
    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
    String campaign = "{\"timefilter\":{\"startTime\":\"" + format.format(new Date(DAY_MS)) + "\",\"endTime\":\"" + format.format(new Date(DAY_MS + 86399000)) + "\",\"last\":\"\"},\"campaign\":\"hkspring\",\"bucket\":";
    JsonArray market = call("marketgraph", campaign + "\"1 hour\"}").getAsJsonArray();
    JsonObject spring = null;
    for(JsonElement e : market.get(0).getAsJsonArray())
      if(e.getAsJsonObject().get("utm_campaign").getAsString().equals("hkspring"))
        spring = e.getAsJsonObject();
    assertEquals("150", spring.get("total_session").getAsString());
    assertEquals("8.0", spring.get("conv_rate").getAsString()); // (10 + 2) of 150 sessions
    JsonArray detail = call("campaignData", campaign + "\"1 hour\"}").getAsJsonArray();
    assertEquals("cpc", detail.get(0).getAsJsonArray().get(0).getAsJsonObject().get("medium").getAsString());
    assertEquals("mail", detail.get(1).getAsJsonArray().get(0).getAsJsonObject().get("source").getAsString());
    // There is one point per hour bucket that has rows, and the second point is the C + 3600 total
    // of 50 sessions.
    JsonArray graph = call("campaignDetailGraph", campaign + "\"1 hour\"}").getAsJsonArray().get(0).getAsJsonArray();
    assertEquals(2, graph.size());
    assertEquals(50, graph.get(1).getAsJsonObject().get("sessions").getAsLong());
    // a bucket size the code does not know leaves the query incomplete
    assertEquals("Error: DB Query Failed.", call("campaignDetailGraph", campaign + "\"2 hours\"}").getAsJsonArray().get(0).getAsString());
  }

  @Test
  public void metadataAggregatorProgressAndStoreTerminals() throws Exception
  {
    JsonArray pages = JsonParser.parseString(NVServer.api("/webapi/metadata").body).getAsJsonObject().getAsJsonArray("pages");
    // The page reloaded in class setup is listed with its id and name only.
    assertTrue(pages.toString().contains("{\"id\":9601,\"name\":\"hKHome\"}"));
    // with a remote address the metadata is that server's
    NVServer.origin().createContext("/netvision/rest/webapi/metadata", exchange -> {
      // A length of 0 makes the JDK HTTP server send the body chunked, so the bytes written after
      // it need no fixed length.
      exchange.sendResponseHeaders(200, 0);
      exchange.getResponseBody().write("{\"pages\":[{\"id\":1,\"name\":\"RemoteHome\"}]}".getBytes());
      exchange.close();
    });
    String remote = "http://127.0.0.1:" + NVServer.origin().getAddress().getPort() + "/";
    // The route sends its request to the given address, so the stub's fixed body comes back
    // unchanged.
    assertEquals("{\"pages\":[{\"id\":1,\"name\":\"RemoteHome\"}]}", NVServer.api("/webapi/metadata?remoteAddress=" + NVServer.encode(remote)).body);

    // Terminals 71 and 72 are written for store 9671, which the terminal list below reads.
    NVServer.sql("test", "delete from nvaggregatorlpttable_1 where parsername = 'hKparser'", "insert into nvaggregatorlpttable_1 values ('hKparser', 1, 300, 100, 200)",
        "delete from nvstoreterminaltable_1 where str_id = 9671", "insert into nvstoreterminaltable_1 values (71, 9671, 'm', 'v', 0), (72, 9671, 'm', 'v', 0)");
    JsonObject parser = null;
    for(JsonElement e : JsonParser.parseString(NVServer.api("/webapi/lptabledata").body).getAsJsonArray())
      if(e.getAsJsonObject().get("parsername").getAsString().equals("hKparser"))
        parser = e.getAsJsonObject();
    // Of the parser row's values, 300 comes back as progressinterval and 200 as endtime, both as
    // strings.
    assertEquals("300", parser.get("progressinterval").getAsString());
    assertEquals("200", parser.get("endtime").getAsString());
    JsonArray terminals = JsonParser.parseString(NVServer.api("/webapi/showterminalid?storeid=9671").body).getAsJsonArray();
    assertEquals(2, terminals.size());
    // The terminal id comes back under the key "goalid", and 72 is the second element.
    assertEquals(72, terminals.get(1).getAsJsonObject().get("goalid").getAsInt());
    // a store id that is no number: no list (204)
    assertEquals(204, NVServer.api("/webapi/showterminalid?storeid=abc").status);
  }
}
