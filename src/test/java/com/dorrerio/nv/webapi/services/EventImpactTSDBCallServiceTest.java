/*
 * Checks that the event impact service adds up stored TSDB samples per channel, page and event for
 * each of three metrics. request builds a query for a time range asking group 10978, metrics 1 to
 * 3, for channel EI, every page and event Timeout. The test writes samples, reads a ten-minute
 * range from T0, and then reads a range a day later where every sample is zero.
 */
package com.dorrerio.nv.webapi.services;

import static com.dorrerio.nv.webapi.services.TSDBSamples.T0;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;

import org.junit.Test;

import com.dorrerio.nv.dto.BPGraphDataDTO;
import com.google.gson.JsonObject;

public class EventImpactTSDBCallServiceTest
{
  private static BPGraphDataDTO request(long st, long et)
  {
    // Times are sent as MM/dd/yyyy HH:mm:ss text, formatted in the local zone from epoch
    // milliseconds.
    SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    BPGraphDataDTO dto = TSDBSamples.request(f.format(st), f.format(et));
    for(int metric = 1; metric <= 3; metric++)
      TSDBSamples.graph(dto, 10978, metric, "Channel=EI", "Page=all", "Event=Timeout");
    return dto;
  }

  @Test
  public void sessionSumsPerPageComeFromTheStoredSamplesAndAllZeroSumsGiveNull() throws Exception
  {
    long day = 86400000;
    // Home metric 1 has 10 at T0 and 5 a minute later; metric 3 has 2.6; the Cart sample with
    // event Other is outside the Timeout filter; the day-later samples are all 0.
    TSDBSamples.write("eventimpact.txt",
        T0 + "|10978|1|Channel=EI>Page=Home>Event=Timeout|10", (T0 + 60000) + "|10978|1|Channel=EI>Page=Home>Event=Timeout|5",
        T0 + "|10978|2|Channel=EI>Page=Home>Event=Timeout|4", T0 + "|10978|3|Channel=EI>Page=Home>Event=Timeout|2.6",
        T0 + "|10978|1|Channel=EI>Page=Cart>Event=Timeout|1", T0 + "|10978|1|Channel=EI>Page=Cart>Event=Other|9",
        (T0 + day) + "|10978|1|Channel=EI>Page=Home>Event=Timeout|0", (T0 + day) + "|10978|2|Channel=EI>Page=Home>Event=Timeout|0",
        (T0 + day) + "|10978|3|Channel=EI>Page=Home>Event=Timeout|0");

    JsonObject result = new EventImpactTSDBCallService().getEventImpactGraphData(request(T0, T0 + 600000));
    JsonObject home = result.getAsJsonObject("EI>Home>Timeout");
    // 10 + 5 = 15 for metric 1, and metric 3's 2.6 comes back as 3.
    assertEquals(15, home.getAsJsonObject("1").get("sum").getAsInt());
    assertEquals(4, home.getAsJsonObject("2").get("sum").getAsInt());
    assertEquals(3, home.getAsJsonObject("3").get("sum").getAsInt());
    assertEquals(1, result.getAsJsonObject("EI>Cart>Timeout").getAsJsonObject("1").get("sum").getAsInt());
    // Only Home and Cart with Timeout appear, under keys that join channel, page and event with >.
    assertEquals(2, result.size());

    // A range whose samples are all zero gives null, not an object of zero sums.
    assertNull(new EventImpactTSDBCallService().getEventImpactGraphData(request(T0 + day, T0 + day + 600000)));
  }
}
