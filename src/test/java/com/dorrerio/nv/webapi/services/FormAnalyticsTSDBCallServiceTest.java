/*
 * Checks that the form analytics service builds its page, form and field figures from stored TSDB
 * samples, and gives null with a status message when the range has none. The test writes samples
 * for groups 10213, 10512 and 10513, asks for one metric per graph over ten minutes from T0, and
 * parses the returned JSON text. It then asks for a range a day earlier that holds no samples.
 */
package com.dorrerio.nv.webapi.services;

import static com.dorrerio.nv.webapi.services.TSDBSamples.T0;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

import com.dorrerio.nv.dto.BPGraphDataDTO;

public class FormAnalyticsTSDBCallServiceTest
{
  @Test
  public void formAnalyticsFiguresComeFromTheStoredSamplesAndAnEmptyRangeGivesNull() throws Exception
  {
    // Home views 5 + 7 = 12; Cart's 3.4 rounds to 3; the sample an hour before T0 lies outside the
    // range; login's fill durations are 1200 and 1801; field user has 2 + 6 = 8 interactions and
    // pass has 1.
    TSDBSamples.write("form.txt",
        T0 + "|10213|1|Channel=FA>Page=Home|5", (T0 + 60000) + "|10213|1|Channel=FA>Page=Home|7",
        T0 + "|10213|1|Channel=FA>Page=Cart|3.4", (T0 - 3600000) + "|10213|1|Channel=FA>Page=Home|100",
        T0 + "|10512|1|Channel=FA>Page=Home>Form=login|4", (T0 + 120000) + "|10512|1|Channel=FA>Page=Home>Form=login|3",
        T0 + "|10512|6|Channel=FA>Page=Home>Form=login|1200", (T0 + 60000) + "|10512|6|Channel=FA>Page=Home>Form=login|1801",
        T0 + "|10513|1|Channel=FA>Page=Home>Form=login>Field=user|2", (T0 + 60000) + "|10513|1|Channel=FA>Page=Home>Form=login>Field=user|6",
        T0 + "|10513|1|Channel=FA>Page=Home>Form=login>Field=pass|1",
        T0 + "|10513|3|Channel=FA>Page=Home>Form=login>Field=user|300");
    // Here the range is passed as epoch millisecond strings rather than formatted dates.
    BPGraphDataDTO dto = TSDBSamples.request("" + T0, "" + (T0 + 600000));
    TSDBSamples.graph(dto, 10213, 1, "Channel=FA", "Page=all");
    TSDBSamples.graph(dto, 10512, 1, "Channel=FA", "Page=all", "Form=login");
    TSDBSamples.graph(dto, 10512, 6, "Channel=FA", "Page=all", "Form=login");
    TSDBSamples.graph(dto, 10513, 1, "Channel=FA", "Page=all", "Form=login", "Field=all");
    TSDBSamples.graph(dto, 10513, 3, "Channel=FA", "Page=all", "Form=login", "Field=all");

    FormAnalyticsTSDBCallService service = new FormAnalyticsTSDBCallService();
    JSONObject result = (JSONObject) new JSONParser().parse(service.getFormAnalyticsGraphData(dto, "formAnalytics"));
    // page views per page rounded, then added: 12 + 3
    assertEquals(15.0, result.get("totalPageView"));
    // 4 + 3 = 7 interactions with form login.
    assertEquals(7.0, result.get("totalUniqueFormInteraction"));
    // (1200 + 1801) / 2 = 1500.5 over the 2 samples counted below.
    assertEquals(1500.5, result.get("avgFillDuration"));
    assertEquals(2.0, result.get("fillDurationSampleCounts"));
    JSONArray fields = (JSONArray) result.get("fields");
    // pass comes first with its single interaction, and user follows with 8 interactions and a
    // fill duration of 300.
    assertEquals("pass", ((JSONObject) fields.get(0)).get("name"));
    assertEquals(1.0, ((JSONObject) fields.get(0)).get("totalInteraction"));
    assertEquals(8.0, ((JSONObject) fields.get(1)).get("totalInteraction"));
    assertEquals(300.0, ((JSONObject) fields.get(1)).get("avgFillDuration"));

    // From one day before T0 to 400 seconds after that, which lies before every written sample,
    // the one at T0 - 3600000 included.
    BPGraphDataDTO empty = TSDBSamples.request("" + (T0 - 86400000), "" + (T0 - 86000000));
    TSDBSamples.graph(empty, 10213, 1, "Channel=FA", "Page=all");
    assertNull(service.getFormAnalyticsGraphData(empty, "formAnalytics"));
    // The failed call leaves a status text that says no samples were found.
    assertTrue(service.getResponseStatus().contains("No samples"));
  }
}
