/*
 * Seeds event definitions, event records, a channel and session aggregates with SQL, then checks
 * the event routes against numbers worked out from those rows. Row times are in seconds counted
 * from an epoch that differs from Unix time by Config.getCavEpochDiff(). The test converts FROM to
 * milliseconds in the system zone, derives t, and stores every timestamp as t plus an offset. The
 * deletes at the start make the test rerunnable. reloadMetaData must follow the inserts so the
 * routes resolve the new names and the channel.
 */
package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.ExecutionDateTime;

/**
 * Events through SQL: a page's event records, event aggregates and trends, and the event
 * impact of source "rtg", on rows of 09/12/18 10:00 (system zone), event masks 8801/8802 and
 * channel 9401.
 */
public class EventRoutesTest
{
  /**
   * Both use the format the aggregate route parses and lie one hour apart.
   */
  static final String FROM = "09/12/18 10:00:00", TO = "09/12/18 11:00:00";

  /**
   * Asserts 200 with the body as message, then returns the parsed body.
   */
  static Object json(String path) throws Exception
  {
    NVServer.Response r = NVServer.api(path);
    assertEquals(r.body, 200, r.status);
    return r.json();
  }

  @Test
  public void eventRecordsAggregatesTrendsAndImpact() throws Exception
  {
    long ms = ExecutionDateTime.convertFormattedDateToMilliscond(FROM, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
    // Converts milliseconds to seconds and then moves from the Unix epoch to the one the tables
    // use.
    long t = ms / 1000 - Config.getCavEpochDiff();
    // Each sid packs the start second into the high 32 bits, 6 into bits 24 to 31, and 901 or 902
    // into the low bits. s2 starts 60 seconds after s1.
    String s1 = String.valueOf((t << 32) | (6L << 24) | 901), s2 = String.valueOf(((t + 60) << 32) | (6L << 24) | 902);
    String rec = "insert into nveventsrecordtable_1 (sid, pageinstance, pageid, timestamp, eventid, eventdata, attribute, channel) values ";
    // Records: s1 has 8801 on page instance 1 at t+5 (declined, visa), 8801 on instance 2 at t+20
    // (declined, amex) and 8802 on instance 1 at t+6; s2 has 8801 at t+65 (timeout, visa). The
    // aggregates total 10 sessions, 3 bounced and 4 completed.
    NVServer.sql("test", "delete from nveventstable_1 where mask in (8801, 8802)", "delete from nveventsrecordtable_1 where eventid in (8801, 8802)",
        "delete from rummetadatatable_1 where entitytype = 5 and entityid = 9401", "delete from nvsessionaggregatetable_1 where channel = 9401",
        "insert into nveventstable_1 (maskindex, name, mask, type, description, icon, goal, strugglingflag) values"
            + " (41, 'EvPayFail', 8801, 0, 'payment refused', 'pay.png', 0, 1), (42, 'EvSlowImg', 8802, 0, 'slow image', 'img.png', 0, 0)",
        "insert into rummetadatatable_1 (entitytype, entityid, entityname) values (5, 9401, 'EvCh')",
        rec + "(" + s1 + ", 1, 11, " + (t + 5) + ", 8801, 'declined', 'visa', 9401), (" + s1 + ", 2, 12, " + (t + 20) + ", 8801, 'declined', 'amex', 9401), ("
            + s1 + ", 1, 11, " + (t + 6) + ", 8802, 'hero.png', '', 9401), (" + s2 + ", 1, 11, " + (t + 65) + ", 8801, 'timeout', 'visa', 9401)",
        "insert into nvsessionaggregatetable_1 (timestamp, channel, total_session, total_bounce_session, orderamount, bpcompleted) values ("
            + t + ", 9401, 6, 2, 300, 2), (" + (t + 300) + ", 9401, 4, 1, 100, 2)");
    assertEquals("true", NVServer.api("/webapi/reloadMetaData").body.trim());

    // the records of one page instance of session 1, for the event asked for
    JSONArray records = (JSONArray) json("/webapi/eventsdata?currentSessionId=" + s1 + "&pageId=11&pageInstance=1&eventList=8801&duration=05:00");
    // Of the two records on page 11, instance 1, only the 8801 one passes the eventList filter.
    assertEquals(1, records.size());
    JSONObject record = (JSONObject) records.get(0);
    assertEquals("EvPayFail", record.get("name"));
    assertEquals("declined", record.get("eventData"));
    assertEquals("pay.png", record.get("icon"));
    // no page id: the route's parse fails and it answers an empty list
    assertEquals(0, ((JSONArray) json("/webapi/eventsdata?currentSessionId=" + s1 + "&pageInstance=1&duration=05:00")).size());

    // The event name is appended last, so each call only adds its name and extra parameters.
    String agg = "/webapi/eventAggData?strOprName=eventAgg&startDateTime=" + NVServer.encode(FROM) + "&endDateTime=" + NVServer.encode(TO) + "&eventname=";
    JSONArray rows = (JSONArray) json(agg + "EvPayFail");
    // Rows group by event data: declined has the two s1 records and timeout has the one s2 record.
    // Counts come back as strings.
    assertEquals(2, rows.size());
    assertEquals("declined", ((JSONObject) rows.get(0)).get("eventdata"));
    assertEquals("2", ((JSONObject) rows.get(0)).get("count"));
    assertEquals("1", ((JSONObject) rows.get(1)).get("count"));
    // one-minute buckets, newest first: the second minute holds one record
    JSONObject trend = (JSONObject) ((JSONArray) json(agg + "EvPayFail&trendFlag=1&bucketSize=60")).get(0);
    JSONObject bucket = (JSONObject) ((JSONArray) trend.get("trend")).get(0);
    assertEquals(String.valueOf(t + 60), bucket.get("time"));
    assertEquals(1L, bucket.get("count"));
    assertEquals(1.0, bucket.get("index"));
    // attributes of one event text
    JSONArray attributes = (JSONArray) json(agg.replace("=eventAgg&", "=eventAttr&") + "EvPayFail&eventData=timeout");
    assertEquals("visa", ((JSONObject) attributes.get(0)).get("attribute"));
    // an event name that is not configured: empty answer
    assertEquals(0, ((JSONArray) json(agg + "EvNone")).size());

    // impact over the hour: 10 sessions, 4 completed, 3 bounced; 2 sessions and 3 pages with the event
    JSONObject impact = (JSONObject) json("/webapi/getEventImpactInfo?channel=EvCh&eventname=EvPayFail&last=&startTime=" + ms + "&endTime=" + (ms + 3600000));
    // The rates are percentages: 4 of 10 sessions completed gives 40.0, and 3 of 10 bounced gives
    // 30.0. The impacted counts come as doubles.
    assertEquals(40.0, impact.get("overallconversionrate"));
    assertEquals(30.0, impact.get("overallbounceRate"));
    assertEquals(2.0, impact.get("impacted_sessions"));
    assertEquals(3.0, impact.get("impacted_pages"));
    // the last hour, sent as epoch ms to the service: the row of ten minutes ago, 5 sessions with 1 completed and 1 bounced
    NVServer.sql("test", "insert into nvsessionaggregatetable_1 (timestamp, channel, total_session, total_bounce_session, orderamount, bpcompleted) values ("
        + (System.currentTimeMillis() / 1000 - Config.getCavEpochDiff() - 600) + ", 9401, 5, 1, 80, 1)");
    // The 2018 rows lie outside the last hour, so only the new row counts: 1 of 5 gives 20.0 for
    // both rates.
    impact = (JSONObject) json("/webapi/getEventImpactInfo?channel=EvCh&eventname=EvPayFail&last=1%20Hour");
    assertEquals(20.0, impact.get("overallconversionrate"));
    assertEquals(20.0, impact.get("overallbounceRate"));
    // a channel that is not configured (id -1): nothing impacted, rates of no sessions
    NVServer.Response none = NVServer.api("/webapi/getEventImpactInfo?channel=EvNone&eventname=EvPayFail&last=&startTime=" + ms + "&endTime=" + (ms + 3600000));
    assertEquals(200, none.status);
    // Checked as substrings of the raw body, with no parsing.
    assertTrue(none.body, none.body.contains("\"overallconversionrate\":0.0") && none.body.contains("\"impacted_sessions\":0.0"));
  }
}
