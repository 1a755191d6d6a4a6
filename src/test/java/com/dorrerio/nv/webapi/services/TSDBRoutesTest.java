/*
 * Tests three time-series routes of the running web app: the business-process funnel, the form
 * analytics report and the event impact. Each test deletes and inserts its own metadata rows,
 * writes its own sample file through TSDBSamples, and then reads the route's JSON. Where a test
 * adds channels, it reloads metadata through /webapi/reloadMetaData first. The funnel takes
 * formatted UTC dates as its range, while the other two routes take epoch milliseconds.
 */
package com.dorrerio.nv.webapi.services;

import static com.dorrerio.nv.webapi.services.TSDBSamples.T0;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;

/** The three TSDB jobs on the started web app, on samples given to the time-series stand-in. */
public class TSDBRoutesTest
{
  /** The channels FR and EIR (two, so the jobs ask for them by name, not "Overall"), reloaded as the program does. */
  private static void channelsAndReload() throws Exception
  {
    // Deleting first lets the test run again and still leave exactly one row each for 9301 and
    // 9302.
    NVServer.sql("test", "delete from rummetadatatable_1 where entitytype = 5 and entityid in (9301, 9302)",
        "insert into rummetadatatable_1 (entitytype, entityid, entityname) values (5, 9301, 'FR'), (5, 9302, 'EIR')");
    assertEquals("true", NVServer.api("/webapi/reloadMetaData").body.trim());
  }

  private static Object json(String path) throws Exception
  {
    NVServer.Response r = NVServer.api(path);
    // The body doubles as the failure message, so a non-200 answer shows what the server said.
    assertEquals(r.body, 200, r.status);
    return r.json();
  }

  @Test
  public void bpFunnelFromTsdbCountsEntriesExitsAndConversion() throws Exception
  {
    // The funnel's entries follow bppagelist, so funnel entry 0 is Home and entry 1 is Cart.
    NVServer.sql("test", "delete from nvbussproctable_1 where bpname = 'tsdbcheckout'",
        "insert into nvbussproctable_1 (bpid, bpname, bppagelist, active, lastmodified) values (9101, 'tsdbcheckout', 'Home,Cart', 1, now())");
    String bp = "Channel=Web>BusinessProcess=tsdbcheckout>SegmentName=All";
    // Group 10229 holds metrics 8, 9 and 10 for the whole process; 10230 holds entries by BPPage
    // and Page (Home gets 12 and 8, Cart gets 6); 10231 holds the exits by page.
    TSDBSamples.write("bp.txt", T0 + "|10229|8|" + bp + "|20", T0 + "|10229|9|" + bp + "|5", T0 + "|10229|10|" + bp + "|15",
        T0 + "|10230|2|" + bp + ">BPPage=Home>Page=Home|12", T0 + "|10230|2|" + bp + ">BPPage=Home>Page=Landing|8",
        T0 + "|10230|2|" + bp + ">BPPage=Cart>Page=Home|6", T0 + "|10231|2|" + bp + ">BPExitPage=Home|4");
    SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    String query = "/webapi/bpdatafromtsdb?bpname=tsdbcheckout&channel=Web&usersegmentid=All&timezoneflag=UTC&startTime=";

    JSONObject answer = (JSONObject) json(query + NVServer.encode(f.format(T0)) + "&endTime=" + NVServer.encode(f.format(T0 + 600000)));
    // The data field is a JSON string of its own, so it is parsed a second time.
    JSONArray funnel = (JSONArray) ((JSONObject) new JSONParser().parse((String) answer.get("data"))).get("FunnelData");
    JSONObject home = (JSONObject) funnel.get(0), cart = (JSONObject) funnel.get(1);
    assertEquals(20L, home.get("TotalCount"));
    assertEquals(20L, ((JSONObject) home.get("EntryPage")).get("TotalEntryCount"));
    assertEquals(4L, ((JSONObject) home.get("ExitPage")).get("TotalExitCount"));
    assertEquals(6L, home.get("BPNextPageCount"));
    assertEquals("25.0%", cart.get("BPNextPageCountPct"));

    // a range without samples: no data, and the store's reason as the error
    answer = (JSONObject) json(query + NVServer.encode(f.format(T0 - 86400000)) + "&endTime=" + NVServer.encode(f.format(T0 - 86000000)));
    assertEquals(null, answer.get("data"));
    assertTrue(((String) answer.get("error")).contains("No samples"));
  }

  @Test
  public void formAnalyticsOverviewAndNameMaps() throws Exception
  {
    // tsdblogin (entity_type 301) and tsdbuser (entity_type 302, grouped under 9202) both belong
    // to page 9201; the form name map must list the first and leave out the second.
    NVServer.sql("test", "delete from nvpagemetadatatable_1 where pageid = 9201", "delete from nvdynamicmetadatatable_1 where id in (9202, 9203)",
        "insert into nvpagemetadatatable_1 (pageid, pagename, pattern, pagenamemethod, completeurlflag, jsvariablename) values (9201, 'TsdbHome', '', 0, 0, '')",
        "insert into nvdynamicmetadatatable_1 (id, name, entity_type, subid, groupid) values (9202, 'tsdblogin', 301, 9201, -1), (9203, 'tsdbuser', 302, 9201, 9202)");
    channelsAndReload();
    String ch = "FR";
    // Page views sit in group 10213, metric 1; the login form's metrics 1, 3 and 5 in group 10512
    // carry its interactions, submits and failures.
    TSDBSamples.write("formroute.txt", T0 + "|10213|1|Channel=" + ch + ">Page=TsdbHome|10", T0 + "|10213|1|Channel=" + ch + ">Page=Cart|3",
        T0 + "|10512|1|Channel=" + ch + ">Page=TsdbHome>Form=tsdblogin|4", T0 + "|10512|3|Channel=" + ch + ">Page=TsdbHome>Form=tsdblogin|2",
        T0 + "|10512|5|Channel=" + ch + ">Page=TsdbHome>Form=tsdblogin|1");

    JSONArray pages = (JSONArray) ((JSONObject) json("/webapi/tsdbformanalyticsreport?strOperName=overallform&channel=FR&page=all&last=&startTime="
        + T0 + "&endTime=" + (T0 + 600000))).get("pages");
    // Cart has page views but no form: the overview leaves it out
    assertEquals(1, pages.size());
    JSONObject home = (JSONObject) pages.get(0);
    assertEquals("TsdbHome", home.get("name"));
    // The report returns figures as doubles, so a sample of 10 comes back as 10.0.
    assertEquals(10.0, home.get("view"));
    JSONObject form = (JSONObject) ((JSONArray) home.get("forms")).get(0);
    assertEquals("tsdblogin", form.get("name"));
    assertEquals(4.0, form.get("interaction"));
    assertEquals(2.0, form.get("submit"));
    assertEquals(1.0, form.get("failed"));

    assertTrue(json("/webapi/formanalyticspagenamemap").toString().contains("{\"label\":\"TsdbHome\",\"value\":\"TsdbHome\"}"));
    assertTrue(json("/webapi/formanalyticsformnamemap").toString().contains("{\"label\":\"tsdblogin\",\"value\":\"tsdblogin\"}"));
    assertFalse(json("/webapi/formanalyticsformnamemap").toString().contains("tsdbuser"));

    // an operation the route does not know: its empty answer
    assertEquals("{}", NVServer.api("/webapi/tsdbformanalyticsreport?strOperName=funnel&channel=FR&page=all&last=&startTime=" + T0
        + "&endTime=" + (T0 + 600000)).body);
  }

  @Test
  public void eventImpactFromTsdbComparesSessionsWithAndWithoutTheEvent() throws Exception
  {
    // four sessions of the channel in the range: two with an order of 50, one bounce
    long start = T0 / 1000 - 631152000L;
    // Of sessions 930201 to 930204 on channel 9302, two have an order total, and 2 of 4 gives the
    // 50.0 conversion rate; one has a single page, and 1 of 4 gives the 25.0 bounce rate.
    NVServer.sql("test", "delete from nveventstable_1 where name = 'TsdbTimeout'", "delete from rumsessiontable_1 where channel = 9302",
        "insert into rumsessiontable_1 (sid, sessionstarttime, channel, ordertotal, pagecount) values (930201, " + start + ", 9302, 50, 3), (930202, "
            + start + ", 9302, 50, 2), (930203, " + start + ", 9302, 0, 1), (930204, " + (start + 60) + ", 9302, 0, 4)",
        "insert into nveventstable_1 (mask, name, description, icon, type, strugglingflag, maskindex, goal) values (4096, 'TsdbTimeout', '', '', 0, 0, 12, 0)");
    channelsAndReload();
    String ch = "EIR";
    String page = "Channel=" + ch + ">Page=Home", event = page + ">Event=TsdbTimeout";
    // Group 10977 counts the page without the event and 10978 counts it with the event; metric 1
    // is the total, metric 2 the completed count, and metric 3 over metric 1 the bounce rate: 8 of
    // 40 and 3 of 15 both give 20.0.
    TSDBSamples.write("eventroute.txt", T0 + "|10977|1|" + page + "|40", T0 + "|10977|2|" + page + "|10", T0 + "|10977|3|" + page + "|8",
        T0 + "|10978|1|" + event + "|15", T0 + "|10978|2|" + event + "|4", T0 + "|10978|3|" + event + "|3");
    String query = "/webapi/getTsdbEventImpactInfo?channel=EIR&eventname=TsdbTimeout&last=&startTime=";

    JSONObject answer = (JSONObject) json(query + T0 + "&endTime=" + (T0 + 600000));
    assertEquals(50.0, answer.get("overallconversionrate"));
    assertEquals(25.0, answer.get("overallbounceRate"));
    // The truthtable field is itself JSON text, here an array with one row per page.
    JSONObject row = (JSONObject) ((JSONArray) new JSONParser().parse((String) answer.get("truthtable"))).get(0);
    assertEquals("Home", row.get("page"));
    assertEquals(40.0, row.get("ototal"));
    assertEquals(10.0, row.get("ocompleted"));
    assertEquals(20.0, row.get("obr"));
    assertEquals(15.0, row.get("etotal"));
    assertEquals(4.0, row.get("ecompleted"));
    assertEquals(20.0, row.get("ebr"));

    // the last ten minutes hold no samples with the event: every figure 0
    answer = (JSONObject) json(query.replace("last=", "last=10%20Minutes"));
    assertEquals(0L, answer.get("revenueloss"));
    // Without data, truthtable parses to a single object rather than an array, and the figures
    // come back as whole numbers (0L) rather than the doubles of the filled answer.
    assertEquals(0L, ((JSONObject) new JSONParser().parse((String) answer.get("truthtable"))).get("ototal"));
  }
}
