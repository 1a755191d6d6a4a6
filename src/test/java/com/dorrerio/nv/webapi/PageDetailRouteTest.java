/*
 * Seeds one session with two page instances of page 911, plus its resource-timing, user-timing and
 * custom-metric rows, through NVServer.sql. It then reloads the server's metadata and reads page
 * instance 1 back through four routes: the HAR of its resources, the aggregated user timings, the
 * custom metrics and the raw waterfall. The resource helper builds the semicolon-separated entries
 * stored as user-action values, and the asserted HAR timings follow from the marks it writes. A
 * last call checks the waterfall route's failure status for a session id that is not a number.
 */
package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.OffsetDateTime;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import com.dorrerio.nv.support.FullRow;
import com.dorrerio.nv.support.NVServer;

/** One page's resource timing (HAR), user timings and custom metrics, on a session of 2023-03-15 03:00 UTC. */
public class PageDetailRouteTest
{
  /**
   * Seconds with 631152000 taken off; table rows store T itself, and the same amount is added back
   * where a route expects the plain Unix value (the custom-metrics startTime).
   */
  private static final long T = 1678849200L - 631152000L;

  /** A resource timing entry as the agent sends it: type;start;duration;11 timing marks (redirect to response end);URL;sizes;protocol;server timing. */
  private static String resource(String type, int start, int end, String url)
  {
    // Every mark is derived from start and end: the marks from fetch start to connect end all
    // equal start, request start is start + 1 and response start is end - 5. For script, 10 to
    // 130, this gives duration 120, request start 11 and response start 125. The URL is
    // URL-encoded so that a semicolon or comma in it cannot split the entry, because several
    // entries are joined with commas into one value.
    return type + ";" + start + ";" + (end - start) + ";0;0;" + start + ";" + start + ";" + start + ";" + start + ";0;" + start + ";" + (start + 1) + ";"
        + (end - 5) + ";" + end + ";" + URLEncoder.encode(url, StandardCharsets.UTF_8) + ";5000;4800;9000;h2;";
  }

  @Test
  public void harUserTimingsAndCustomMetricsOfOnePage() throws Exception
  {
    // The session start sits in the high 32 bits and the sequence number 41 in the low ones.
    String sid = "" + ((T << 32) + 41);
    // The rows of this session and of metadata id 911 are removed first, so the test can run again
    // on a database it already filled. Page instance 2 starts 30 s later with different load
    // times, so the assertions below can tell which instance a route read.
    NVServer.sql("test", "delete from rumsessiontable_1 where sid = " + sid, "delete from rumpagetable_1 where sid = " + sid,
        "delete from rumuseractiontable_1 where sid = " + sid, "delete from nvusertimingtable_1 where sid = " + sid, "delete from nvcustommetricstable_1 where sid = " + sid,
        "delete from nvpagemetadatatable_1 where pageid = 911", "delete from nvcustommetricsmetadatatable_1 where id = 911",
        FullRow.insert("nvpagemetadatatable_1", "{\"pageid\":911,\"pagename\":\"Product\"}"),
        FullRow.insert("nvcustommetricsmetadatatable_1", "{\"id\":911,\"name\":\"cartValue\",\"type\":1}"),
        FullRow.insert("rumsessiontable_1", "{\"sid\":" + sid + ",\"sessionstarttime\":" + T + ",\"sessionendtime\":" + (T + 60) + ",\"pagecount\":2}"),
        FullRow.insert("rumpagetable_1", "{\"sid\":" + sid + ",\"pageid\":911,\"pageinstance\":1,\"navigationstarttime\":" + T + ",\"timetoload\":1400,\"contentloadtime\":700}"),
        FullRow.insert("rumpagetable_1", "{\"sid\":" + sid + ",\"pageid\":911,\"pageinstance\":2,\"navigationstarttime\":" + (T + 30) + ",\"timetoload\":800,\"contentloadtime\":300}"),
        FullRow.insert("rumuseractiontable_1", "{\"sid\":" + sid + ",\"pageid\":911,\"pageinstance\":1,\"timestamp\":" + (T + 2) * 1000 + ",\"eventtype\":-6,\"value\":\""
            + resource("script", 10, 130, "http://cdn/app.js") + "," + resource("img", 40, 90, "http://cdn/logo.png") + "\"}"),
        FullRow.insert("rumuseractiontable_1", "{\"sid\":" + sid + ",\"pageid\":911,\"pageinstance\":1,\"timestamp\":" + (T + 9) * 1000 + ",\"eventtype\":-16,\"value\":\""
            + resource("xmlhttprequest", 2000, 2300, "http://api/cart?id=4") + "\"}"),
        FullRow.insert("nvusertimingtable_1", "{\"sid\":" + sid + ",\"pageid\":911,\"pageinstance\":1,\"timestamp\":" + (T + 3) * 1000 + ",\"actionname\":\"checkout\",\"duration\":100}"),
        FullRow.insert("nvusertimingtable_1", "{\"sid\":" + sid + ",\"pageid\":911,\"pageinstance\":1,\"timestamp\":" + (T + 4) * 1000 + ",\"actionname\":\"checkout\",\"duration\":300,\"ff1\":1}"),
        FullRow.insert("nvcustommetricstable_1", "{\"sid\":" + sid + ",\"pageid\":911,\"pageinstance\":1,\"timestamp\":" + (T + 5) + ",\"clientdataid\":911,\"value1\":42}"));
    // Metadata is reloaded after the inserts so that page 911 resolves to Product and custom
    // metric 911 to cartValue in the answers below.
    NVServer.api("/webapi/reloadMetaData");

    // the page's resources as HAR: those of the load, then those after it
    String page = "nvSessionId=" + sid + "&pageinstance=1";
    // The load and DOM-complete times are passed as query parameters; index carries 1400, the same
    // value as instance 1's timetoload, so onLoad is 1400 either way.
    JSONObject har = (JSONObject) ((JSONObject) NVServer.api("/webapi/nvresourceTiming?" + page + "&index=1400&DOMComplete=700&page=Product&startTime="
        + NVServer.encode("03:00:00 03/15/23")).json()).get("log");
    JSONObject harPage = (JSONObject) ((JSONArray) har.get("pages")).get(0);
    assertEquals("Product", harPage.get("title"));
    assertEquals(1400L, ((JSONObject) harPage.get("pageTimings")).get("onLoad"));
    // Entry 0 is app.js, the first of the two resources stored in the event -6 row.
    JSONObject script = (JSONObject) ((JSONArray) har.get("entries")).get(0);
    assertEquals("http://cdn/app.js", ((JSONObject) script.get("request")).get("url"));
    // The wait is response start minus request start as resource writes them: (130 - 5) - (10 + 1)
    // = 114.
    assertEquals(114L, ((JSONObject) script.get("timings")).get("wait"));
    // Only the two resources of the -6 row count as entries; the XHR of the -16 row, logged at T +
    // 9, is listed under _entries instead.
    assertEquals(2, ((JSONArray) har.get("entries")).size());
    assertEquals("http://api/cart?id=4", ((JSONObject) ((JSONObject) ((JSONArray) har.get("_entries")).get(0)).get("request")).get("url"));

    // The two checkout timings of 100 and 300 ms average 200; only the second row sets ff1, and it
    // is the one counted as failed.
    JSONObject timing = (JSONObject) ((JSONArray) NVServer.api("/webapi/nvaggregateData?" + page).json()).get(0);
    assertEquals("checkout", timing.get("actionName"));
    assertEquals(2L, timing.get("count"));
    assertEquals(1L, timing.get("failedCount"));
    assertEquals(200.0, timing.get("avgDuration"));
    // This route takes its startTime in Unix seconds, hence T plus the amount subtracted where T
    // is declared.
    JSONObject metric = (JSONObject) ((JSONArray) NVServer.api("/webapi/nvcustommetrics?" + page + "&startTime=" + (T + 631152000L)).json()).get(0);
    assertEquals("cartValue", metric.get("name"));
    // value1 was inserted as the number 42 but comes back as a string.
    assertEquals("42", metric.get("value1"));

    // the raw waterfall: the page's timings from the database (not those of page 2), its entries timed from its navigation start
    JSONObject waterfall = (JSONObject) ((JSONObject) ((JSONObject) NVServer.api("/UserService/api/waterfall/raw?sessionId=" + sid + "&pageInstance=1").json()).get("DataList")).get("log");
    JSONObject wfPage = (JSONObject) ((JSONArray) waterfall.get("pages")).get(0);
    // 700 is instance 1's contentloadtime; instance 2's 300 would show that the wrong row was
    // read.
    assertEquals(700L, ((JSONObject) wfPage.get("pageTimings")).get("onContentLoad"));
    JSONObject logo = (JSONObject) ((JSONArray) waterfall.get("entries")).get(1);
    // The logo entry, index 1, starts 40 ms after the page's startedDateTime, matching its start
    // mark of 40.
    assertEquals(40, Duration.between(OffsetDateTime.parse((String) wfPage.get("startedDateTime")), OffsetDateTime.parse((String) logo.get("startedDateTime"))).toMillis());
    // a session id that is no number
    assertEquals("Failure", ((JSONObject) NVServer.api("/UserService/api/waterfall/raw?sessionId=x&pageInstance=1").json()).get("Status"));
  }
}
