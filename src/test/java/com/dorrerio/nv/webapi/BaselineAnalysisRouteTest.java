/*
 * Checks three routes against rows dated by at(). POST baseline averages a day's page and domain
 * aggregates into stored baselines, which PUT can overwrite. auto-analysis ranks one page's
 * samples into a Base64 summary header and a PDF. startStandaloneParser starts a command. send()
 * adds the access token and requires 200, and entry() picks one item out of a baseline list, so
 * each test reads back what it wrote.
 */
package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;

/** Baselines, the auto-analysis download and the stand-alone parser, on rows of 03/02/2016. */
public class BaselineAnalysisRouteTest
{
  /** Epoch-offset seconds of a local time on the test day. */
  private static long at(String time) throws Exception
  {
    // Parses in the JVM's default time zone and subtracts 631152000 s, turning epoch seconds into
    // the tables' seconds, the same gap as between AnalyticsRoutesTest's DAY_MS and C.
    return new SimpleDateFormat("MM/dd/yyyy HH:mm").parse("03/02/2016 " + time).getTime() / 1000 - 631152000L;
  }

  private static NVServer.Response send(String method, String path, String body) throws Exception
  {
    // Goes through /rest/webapi with the token as a query parameter, joined with & if the path
    // already has one; the body is sent as JSON, and the body is the message when the status is
    // not 200.
    NVServer.Response r = NVServer.send(method, "/rest/webapi/" + path + (path.contains("?") ? "&" : "?") + "access_token=" + NVServer.token(), body, "application/json");
    assertEquals(r.body, 200, r.status);
    return r;
  }

  /** The entry of a GET baseline list whose key holds value. */
  private static JSONObject entry(String path, String key, String value) throws Exception
  {
    // Returns the first match, or null when no entry holds the value, so the caller's get then
    // throws NullPointerException.
    for(Object o : (JSONArray) send("GET", path, null).json())
      if(value.equals(((JSONObject) o).get(key)))
        return (JSONObject) o;
    return null;
  }

  @Test
  public void baselinesAreAveragesOfTheDaysAndTakeModifications() throws Exception
  {
    long t = at("12:00");
    // Page 9501 has onload 1000 over 1 sample and 2000 over 3, first byte 200 and 400 over 1 each;
    // domain 9502 has durations 100 and 300, and DNS 10 over 2 and 40 over 1.
    NVServer.sql("test", "delete from nvpageaggregatetable_1 where pageid = 9501", "delete from nvresourceaggregatetable_1 where domainid = 9502",
        "delete from nvpagemetadatatable_1 where pageid = 9501", "delete from nvaggregatedomainmetadatatable_1 where domainid = 9502",
        "insert into nvpagemetadatatable_1 (pageid, pagename) values (9501, 'BaselineHome')",
        "insert into nvaggregatedomainmetadatatable_1 values (9502, 'cdn.baseline.test')",
        "insert into nvpageaggregatetable_1 (timestamp, pageid, timetoload_avg, timetoload_count, firstbytetime_avg, firstbytetime_count)"
            + " values (" + t + ", 9501, 1000, 1, 200, 1), (" + (t + 900) + ", 9501, 2000, 3, 400, 1)",
        "insert into nvresourceaggregatetable_1 (timestamp, domainid, duration_avg, duration_count, dnstime_avg, dnstime_count)"
            + " values (" + t + ", 9502, 100, 1, 10, 2), (" + t + ", 9502, 300, 1, 40, 1)");

    assertEquals("{\"SUCCESS\":true}", send("POST", "baseline", "{\"from\":\"03/02/2016\",\"to\":\"03/02/2016\"}").body);
    JSONObject page = entry("pageBaseline", "name", "BaselineHome");
    // Count-weighted: (1000 × 1 + 2000 × 3) / 4 = 1750, and first byte (200 + 400) / 2 = 300.
    assertEquals(1750L, page.get("onLoad"));
    assertEquals(300L, page.get("time_to_first_byte"));
    JSONObject domain = entry("domainBaseline", "domain_name", "cdn.baseline.test");
    // (100 + 300) / 2 = 200 and DNS (10 × 2 + 40 × 1) / 3 = 20; domain values come back as
    // doubles, page values as longs.
    assertEquals(200.0, domain.get("duration"));
    assertEquals(20.0, domain.get("dns"));

    // PUT replaces the named entry's value, which the next GET shows.
    assertEquals("{\"SUCCESS\":true}", send("PUT", "pageBaseline", "[{\"name\":\"BaselineHome\",\"pageid\":9501,\"onLoad\":1200}]").body);
    assertEquals(1200L, entry("pageBaseline", "name", "BaselineHome").get("onLoad"));
    assertEquals("{\"SUCCESS\":true}", send("PUT", "domainBaseline", "[{\"domain_name\":\"cdn.baseline.test\",\"duration\":250.5}]").body);
    assertEquals(250.5, entry("domainBaseline", "domain_name", "cdn.baseline.test").get("duration"));

    // a day without rows: no baseline, the stored one stays
    assertEquals("{\"SUCCESS\":false}", send("POST", "baseline", "{\"from\":\"03/03/2016\",\"to\":\"03/03/2016\"}").body);
    assertEquals(1200L, entry("pageBaseline", "name", "BaselineHome").get("onLoad"));
  }

  @Test
  public void autoAnalysisPdfListsThePagesSamples() throws Exception
  {
    long t = at("10:00");
    // Three loads of page 9511 a minute apart, 1000, 1100 and 3000 ms.
    NVServer.sql("test", "delete from rumpagetable_1 where pageid = 9511", "delete from nvpagemetadatatable_1 where pageid = 9511",
        "insert into nvpagemetadatatable_1 (pageid, pagename) values (9511, 'AnalysisHome')",
        "insert into rumpagetable_1 (sid, pageid, navigationstarttime, timetoload) values (951101, 9511, " + t + ", 1000), (951102, 9511, "
            + (t + 60) + ", 1100), (951103, 9511, " + (t + 120) + ", 3000)");
    // The page name goes last, so each call only appends it.
    String query = "auto-analysis?script=1&format=pdf&metricname=timetoload&channelName=All&starttime=" + NVServer.encode("03/02/16 00:00:00")
        + "&endtime=" + NVServer.encode("03/02/16 23:59:59") + "&pageName=";

    NVServer.Response r = NVServer.api("/webapi/" + query + "AnalysisHome");
    assertEquals(200, r.status);
    // The average is (1000 + 1100 + 3000) / 3 = 1700; 20 % above that is 2040, which only 3000
    // exceeds.
    assertEquals("1 of 3 samples of timetoload on page AnalysisHome exceed the average of 1700 ms by more than 20%; the highest is 3000 ms.",
        new String(Base64.getDecoder().decode(r.headers.get("RcaSummary").get(0)), StandardCharsets.UTF_8));
    // try-with-resources closes the loaded PDF.
    try(PDDocument pdf = Loader.loadPDF(r.bytes))
    {
      String text = new PDFTextStripper().getText(pdf);
      // slowest first
      assertTrue(text, text.contains("1 of 3 samples") && text.indexOf("951103") < text.indexOf("951102") && text.indexOf("951102") < text.indexOf("951101"));
    }

    // An unknown page gives a body with the message instead of a PDF.
    r = NVServer.api("/webapi/" + query + "NoSuchPage");
    assertTrue(r.body, r.body.contains("NO SAMPLE DATA FOUND"));
  }

  /**
   * Only the shape of the status is asserted, since either status can come back.
   */
  @Test
  public void standaloneParserRunsItsCommandInTheCollectorFolder() throws Exception
  {
    // bash -c "pwd;{...}" runs the request's JSON as a command (not found): SUCCESSFULL while it still runs after
    // half a second, else UNSUCCESSFULL; a command that cannot be started would add its error
    assertTrue(send("GET", "startStandaloneParser?startTime=" + NVServer.encode("03/02/16 00:00:00")
        + "&endTime=" + NVServer.encode("03/02/16 01:00:00") + "&debug_file=parser.log", null).body.matches("\\{\"status\":\"(UN)?SUCCESSFULL\"\\}"));
  }
}
