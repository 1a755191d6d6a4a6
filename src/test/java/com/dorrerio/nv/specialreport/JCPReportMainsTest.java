/*
 * Runs each special-report main class through Mains.run over a one-hour window on rows written for
 * store 901, then checks the JSON array that the main prints after its last "jsonArray: " marker.
 * The @BeforeClass method first clears and then rewrites the store's rows in the store, terminal,
 * page, session, page-aggregate and location tables, so every test reads the same data. report()
 * builds the command line and parses the output, and get() and band() pick single values out of
 * the parsed rows. Rows based on T fall inside the window, and rows based on P, one day earlier,
 * feed the columns that compare with the bucket before.
 */
package com.dorrerio.nv.specialreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dorrerio.nv.support.Mains;
import com.dorrerio.nv.support.NVServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The JCP special-report mains, each run as the README says, on one store's rows of 2031-02-01 00:00-01:00 UTC. */
public class JCPReportMainsTest
{
  /**
   * T is the base that every in-window row timestamp adds 60 or 120 seconds to. P is 86400
   * seconds, one day, before T, so the rows at P + 60 are the only data the daily "before" columns
   * can find.
   */
  static final long T = 1927670400L - 631152000L, P = T - 86400;
  /**
   * START and END are milliseconds passed as the main's arguments, and they are 3,600,000 ms (one
   * hour) apart.
   */
  static final String START = "1927670400000", END = "1927674000000";

  @BeforeClass
  public static void rows() throws Exception
  {
    // Invoked for its effect before any SQL runs; the returned value is not used.
    NVServer.baseUrl();
    // Every delete comes before the inserts and matches the ids inserted below, so a rerun does
    // not double the counts. Terminal 1 and terminal 2 belong to different manufacturer prefixes,
    // which the total-metrics columns split on.
    NVServer.sql("test", "delete from jcpaggpagetable_1 where storeid = 901", "delete from jcpsessionwiseaggtable_1 where storeid = 901",
        "delete from nvstoretable_1 where str_id = 901", "delete from nvstoreterminaltable_1 where str_id = 901",
        "delete from nvpageaggregatetable_1 where storeid = 901", "delete from nvlocationmetadatatable_1 where locationid = 9901",
        "insert into nvstoretable_1 (str_id, str_nm) values (901, 'P Store')",
        "insert into nvstoreterminaltable_1 (terminal_id, str_id, manufacturer) values (1, 901, 'NCR 7'), (2, 901, 'TOSHIBA 4')",
        // terminal 1 runs browser 36, terminal 2 browser 48.0
        "insert into jcpaggpagetable_1 (timestamp, pageid, storeid, terminalid, browserid, browserversion, sessiontype, pageassessionexitpage,"
            + " pageasbpexitpage, timetodomcomplete_avg, timetodomcomplete_count) values (" + (T + 60) + ", 72, 901, 1, 0, '36.0', 1, 2, 0, 8000, 1), ("
            + (T + 120) + ", 72, 901, 1, 0, '36.0', 1, 1, 0, 9000, 3), (" + (T + 60) + ", 72, 901, 2, 0, '48.0', 1, 0, 0, 12000, 2), ("
            + (T + 60) + ", 29, 901, 1, 0, '36.0', 1, 3, 1, 5000, 2), (" + (T + 60) + ", 155, 901, 2, 0, '48.0', 1, 1, 0, 7000, 1), ("
            + (P + 60) + ", 29, 901, 1, 0, '36.0', 1, 1, 0, 5000, 1)",
        "insert into jcpsessionwiseaggtable_1 (timestamp, storeid, terminalid, browserid, browserversion, sessiontype, sessioncount, ordertotal,"
            + " ordercount, bpcompletedcount, ff2, ff3, ff4, responsetime_avg, responsetime_count) values (" + (T + 60)
            + ", 901, 1, 0, '36.0', 1, 10, 500, 2, 2, 1, 1, 1, 30000, 4), (" + (T + 60) + ", 901, 2, 0, '48.0', 1, 5, 300, 1, 1, 0, 1, 0, 60000, 2), ("
            + (P + 60) + ", 901, 1, 0, '36.0', 1, 4, 100, 1, 1, 0, 0, 0, 40000, 1)",
        "insert into nvlocationmetadatatable_1 (locationid, country, region) values (9901, 'USA', 'Texas')",
        "insert into nvpageaggregatetable_1 (timestamp, pageid, channel, browserid, locationid, devicetype, storeid, ff3, ff4, timetoload_count,"
            + " responsebucket_b1, responsebucket_b2, responsebucket_b3, responsebucket_b4, responsebucket_b5) values (" + (T + 60)
            + ", 72, 1, 0, 9901, 'PC', 901, 1, 0, 100, 30, 20, 25, 15, 10), (" + (T + 120) + ", 72, 1, 1, 9901, 'PC', 901, 1, 0, 50, 10, 10, 10, 10, 10), ("
            + (T + 60) + ", 158, 1, 0, 9901, 'Mobile', 901, 1, 0, 4, 1, 1, 1, 1, 0)");
  }

  static JsonArray report(String mainClass, String options) throws Exception
  {
    // A null first argument and an empty options string are passed as they are, and the option
    // string arrives as the main's last argument.
    String out = Mains.run(null, "com.dorrerio.nv.specialreport." + mainClass, START, END, options);
    assertTrue(out, out.contains("jsonArray: "));
    // The offset of 11 is the length of "jsonArray: ", so parsing starts just past the last
    // marker, and anything printed before it is ignored.
    return JsonParser.parseString(out.substring(out.lastIndexOf("jsonArray: ") + 11).trim()).getAsJsonArray();
  }

  static String get(JsonArray rows, int row, String key)
  {
    // The key must be present in the row, because a missing key gives a Java null here rather than
    // a JSON null.
    JsonElement value = rows.get(row).getAsJsonObject().get(key);
    return value.isJsonNull() ? null : value.getAsString();
  }

  /**
   * Returns the first row whose "responsetime" label matches exactly, spacing included. A label
   * that no row carries fails the test with the label as its message.
   */
  static JsonObject band(JsonArray rows, String label)
  {
    for(JsonElement row : rows)
      if(row.getAsJsonObject().get("responsetime").getAsString().equals(label))
        return row.getAsJsonObject();
    throw new AssertionError(label);
  }

  @Test
  public void pageReportsBandEachTerminalsMeanTimeAgainstThePageBaseline() throws Exception
  {
    JsonArray r36 = report("JCPRegisterTotalResponsePageReport36", "");
    assertEquals("Home Page", get(r36, 0, "pagename"));
    // terminal 1: (8000 + 3 x 9000) / 4 = 8750, under 8800; terminal 2 has no 36 row on the page
    assertEquals("1 0 1 50.00", get(r36, 0, "c1") + " " + get(r36, 0, "c5") + " " + get(r36, 0, "c6") + " " + get(r36, 0, "round1"));
    assertEquals("1", get(r36, 4, "c1"));
    assertEquals(null, get(r36, 1, "c1")); // a page without rows
    // Terminal 2's single page-72 mean of 12000 ms lands in c5, not c1, so c1 is 0 for the report
    // on the other browser version.
    JsonArray r48 = report("JCPRegisterTotalResponsePageReport48", "");
    assertEquals("0 1", get(r48, 0, "c1") + " " + get(r48, 0, "c5"));
    assertEquals("Checkout&Payment 1", get(r48, 6, "pagename") + " " + get(r48, 6, "c1"));
  }

  @Test
  public void registerAndStoreReportsCountTerminalsAndStoresPerResponseBand() throws Exception
  {
    // Terminal 1's session rows inside the window average 30000 ms, which puts it in the fastest
    // band. Its previous-day row at 40000 ms is outside the window.
    JsonObject fast = band(report("JCPRegisterTotalResponseReport36", ""), "< 35 seconds");
    assertEquals("1 10.00 20.00", fast.get("count").getAsString() + " " + fast.get("avgweek").getAsString() + " " + fast.get("roundavg").getAsString());
    // compareTo is used instead of equals because BigDecimal.equals also compares scale, so 500
    // and 500.00 would differ.
    assertEquals(0, new BigDecimal("500").compareTo(fast.get("avg").getAsBigDecimal()));
    JsonArray r48 = report("JCPRegisterTotalResponseReport48", "");
    // Terminal 2's 60000 ms mean falls in the 56 to 65 second band, and avgweek shows its session
    // count of 5 as 5.00.
    assertEquals("1 5.00", band(r48, "56- 65 seconds").get("count").getAsString() + " " + band(r48, "56- 65 seconds").get("avgweek").getAsString());
    assertEquals("0", band(r48, "< 35 seconds").get("count").getAsString());
    assertEquals("1", band(report("JCPStoreTotalResponseReport36", ""), "< 35 seconds").get("count").getAsString());
    JsonObject store48 = band(report("JCPStoreTotalResponseReport48", ""), "56- 65 seconds");
    assertEquals(0, new BigDecimal("300").compareTo(store48.get("avg").getAsBigDecimal()));
  }

  @Test
  public void totalMetricsCompareTheWindowWithTheBucketBeforeForAllNcrAndToshibaTerminals() throws Exception
  {
    // columns: all terminals now / before, NCR now / before, TOSHIBA now / before
    JsonArray daily = report("JCPTotalMetricsReport36", "reporttype:daily");
    assertEquals("Order Total $ $800.00 $100.00 $500.00 $300.00", get(daily, 1, "column0") + " " + get(daily, 1, "column1") + " "
        + get(daily, 1, "column2") + " " + get(daily, 1, "column3") + " " + get(daily, 1, "column5"));
    assertEquals("Order Conversion % 20.00 25.00", get(daily, 0, "column0") + " " + get(daily, 0, "column1") + " " + get(daily, 0, "column2"));
    assertEquals("PDP Exit Rate % 30.00", get(daily, 5, "column0") + " " + get(daily, 5, "column3"));
    // a blank option is skipped; weekly looks seven days back, where there are no rows
    JsonArray weekly = report("JCPTotalMetricsReport48", ",reporttype:weekly,session:silver");
    assertEquals("$800.00 null", get(weekly, 1, "column1") + " " + get(weekly, 1, "column2"));
    assertEquals("Checkout Exit Rate % 20.00", get(weekly, 7, "column0") + " " + get(weekly, 7, "column5"));
  }

  @Test
  public void dotMobReportsShareThePageViewsOutPerResponseBucketAndBrowser() throws Exception
  {
    // The page-72 rows of both browsers are summed because allbrowser is not set.
    JsonArray all = report("JCPDotMobResponseTimePage", "type:timetoload,channel:1");
    // buckets 40, 30, 35, 25, 20 of 150 views: b1 + b2 = 70, 26.67 + 20.00
    assertEquals("Home Page 70 46.67 11.1", get(all, 0, "pagename") + " " + get(all, 0, "sum1") + " " + get(all, 0, "round1") + " " + get(all, 0, "baseline"));
    for(String mainClass : new String[] {"JCPDotMobResponseTimePage", "JCPDotMobResponseTimePageHardNavigation"})
    {
      // With allbrowser:true the first element is an object keyed by page name, and each page
      // holds one entry whose b1 and b2 are per-browser shares.
      JsonObject pages = report(mainClass, "type:timetoload,channel:1,allbrowser:true").get(0).getAsJsonObject();
      // Chrome (browser 0) 50 of 100 loads, Firefox (browser 1) 20 of 50
      JsonObject home = pages.getAsJsonArray("Home Page").get(0).getAsJsonObject();
      assertEquals(mainClass, "baseline + 5% 50.00 40.00", home.get("b").getAsString() + " " + home.get("b1").getAsString() + " " + home.get("b2").getAsString());
      assertEquals(mainClass, "50.00", pages.getAsJsonArray("OrderConfirmation Page").get(0).getAsJsonObject().get("b1").getAsString());
    }
    // channel 3 runs no Department, Yoda Department or CheckoutReview page: eleven pages per browser
    JsonArray baseline3 = report("JCPDotMobResponseTimePage", "type:timetoload,channel:3,allbrowser:true").get(0).getAsJsonObject().getAsJsonArray("baseline");
    // The "baseline" array holds one value per page that channel 3 runs.
    assertEquals("11 6.1", baseline3.size() + " " + baseline3.get(0).getAsString());
    for(String mainClass : new String[] {"JCPDotMobResponseTimePage", "JCPDotMobResponseTimePageHardNavigation"})
    {
      // without a channel entry, time to load over every channel, with no baseline to compare with
      JsonArray anyChannel = report(mainClass, "type:timetoload");
      // Without a channel, "-" stands where a numeric baseline would be.
      assertEquals(mainClass, "Home Page 70 -", get(anyChannel, 0, "pagename") + " " + get(anyChannel, 0, "sum1") + " " + get(anyChannel, 0, "baseline"));
      // DOM time on channel 4 compares with the DOM time baselines, not the time to load ones
      assertEquals(mainClass, "4.2", get(report(mainClass, "type:domtime,channel:4"), 0, "baseline"));
    }
  }
}
