/*
 * Calls the businessprocess route in two ways. The first is the Checkout funnel of a run that
 * BPDataProcessorTest.writeRun writes for the configured test run. The second is the order total
 * of recent sessions in one user segment. funnel() builds the filter for a fixed hour and one
 * channel and returns the FunnelData array.
 */
package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.dorrerio.nv.bp.BPDataProcessorTest;
import com.dorrerio.nv.support.NVServer;
import com.dorrerio.nv.util.Config;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

public class BusinessProcessRouteTest
{
  static JsonArray funnel(String channel) throws Exception
  {
    // The window is MM/dd/yy text and the process is chosen by its name, Checkout.
    String filter = "{\"timeFilter\":{\"startTime\":\"06/08/17 10:00:00\",\"endTime\":\"06/08/17 11:00:00\",\"last\":\"\"},"
        + "\"channel\":\"" + channel + "\",\"usersegment\":\"Overall\",\"bpname\":\"Checkout\"}";
    NVServer.Response response = NVServer.api("/webapi/businessprocess?filterCriteria=" + NVServer.encode(filter));
    assertEquals(200, response.status);
    return JsonParser.parseString(response.body).getAsJsonObject().getAsJsonArray("FunnelData");
  }

  @Test
  public void funnelOfABusinessProcessOverTheConfiguredTestRun() throws Exception
  {
    // The run number comes from nde.testRunNum, so the data is written for the run the route is
    // configured to read.
    BPDataProcessorTest.writeRun(Integer.parseInt(Config.getValue("nde.testRunNum")));
    JsonArray funnel = funnel("Overall");
    assertEquals(17, funnel.get(0).getAsJsonObject().get("TotalCount").getAsLong());
    assertEquals(8, funnel.get(0).getAsJsonObject().get("BPNextPageCount").getAsLong());
    assertEquals("28.0 % Funnel Conversion Rate", funnel.get(1).getAsJsonObject().get("BPProceedToNextPage").getAsString());

    // a channel the run holds no data for: the pages with no counts
    JsonArray none = funnel("Mobile");
    assertEquals(0, none.get(0).getAsJsonObject().get("TotalCount").getAsLong());
    assertEquals("0.0 % Funnel Conversion Rate", none.get(1).getAsJsonObject().get("BPProceedToNextPage").getAsString());
  }

  /** The order total of the last hour's sessions of one channel in user segment 3 (bit 3 of segmentmask). */
  @Test
  public void orderTotalOfOneUserSegment() throws Exception
  {
    // Ten minutes ago in the table's seconds: epoch seconds less Config.getCavEpochDiff(), minus
    // 600, which keeps the row inside the last hour.
    long t = System.currentTimeMillis() / 1000 - Config.getCavEpochDiff() - 600;
    NVServer.sql("test", "delete from rumsessiontable_1 where channel = 9911",
        "insert into rumsessiontable_1 (sid, sessionexpirytime, channel, segmentmask, ordertotal) values (99111, " + t + ", 9911, 8, 50), (99112, " + t + ", 9911, 1, 20)");
    // No explicit start or end, last 1 Hour instead; order true asks for the order total.
    String filter = "{\"timeFilter\":{\"startTime\":\"\",\"endTime\":\"\",\"last\":\"1 Hour\"},\"order\":\"true\",\"bpid\":\"-1\",\"channel\":\"9911\",\"usersegment\":\"3\"}";
    NVServer.Response response = NVServer.api("/webapi/businessprocess?filterCriteria=" + NVServer.encode(filter));
    assertEquals(50, JsonParser.parseString(response.body).getAsJsonObject().get("orderTotal").getAsInt());
  }
}
