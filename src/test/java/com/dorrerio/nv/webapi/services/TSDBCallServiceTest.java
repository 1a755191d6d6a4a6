/*
 * Writes time-series samples for one business process, then asks TSDBCallService.getBPGraphData
 * for five graphs described in a BPGraphDataDTO. A second service is then built from those graphs
 * and the page list Home, Cart, and its per-page entry and exit maps are checked. Sample lines
 * have the form 'time|mgId|metricId|tags|value', as TSDBSamples writes them.
 */
package com.dorrerio.nv.webapi.services;

import static com.dorrerio.nv.webapi.services.TSDBSamples.T0;
import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.Test;

import com.dorrerio.nv.bp.BPFunnelDataDTO;
import com.dorrerio.nv.dto.BPGraphDataDTO;
import com.dorrerio.nv.dto.NVGraphData;

public class TSDBCallServiceTest
{
  @Test
  public void bpGraphDataFillsEntryAndExitCountsPerPage() throws Exception
  {
    String bp = "Channel=BW>BusinessProcess=pay>SegmentName=All";
    // Metric 8 gets two samples a minute apart, so both fall in the ten-minute range and add into
    // one count; Home gets an entry from Landing and an exit, while Cart gets no samples.
    TSDBSamples.write("bpservice.txt", T0 + "|10229|8|" + bp + "|20", (T0 + 60000) + "|10229|8|" + bp + "|2.4", T0 + "|10229|9|" + bp + "|5",
        T0 + "|10229|10|" + bp + "|15", T0 + "|10230|2|" + bp + ">BPPage=Home>Page=Landing|8", T0 + "|10231|2|" + bp + ">BPExitPage=Home|4");
    SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    // Formatting in UTC, to match setTimezone("UTC") below, makes the range T0 to T0 + 600000 ms
    // cover every sample.
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    BPGraphDataDTO dto = TSDBSamples.request(f.format(T0), f.format(T0 + 600000));
    dto.setTimezone("UTC");
    TSDBSamples.graph(dto, 10229, 8, "Channel=BW", "BusinessProcess=pay", "SegmentName=All");
    TSDBSamples.graph(dto, 10229, 9, "Channel=BW", "BusinessProcess=pay", "SegmentName=All");
    TSDBSamples.graph(dto, 10229, 10, "Channel=BW", "BusinessProcess=pay", "SegmentName=All");
    TSDBSamples.graph(dto, 10230, 2, "Channel=BW", "BusinessProcess=pay", "SegmentName=All", "BPPage=all", "Page=all");
    TSDBSamples.graph(dto, 10231, 2, "Channel=BW", "BusinessProcess=pay", "SegmentName=All", "BPExitPage=all");

    HashMap<String, ArrayList<NVGraphData>> graphs = new TSDBCallService().getBPGraphData(dto);
    // 20 + 2.4 rounded
    assertEquals(22, graphs.get("10229_8").get(0).getCount());
    // Graph keys are 'mgId_metricId', as the lookup of "10229_8" shows; the second service reads
    // Home and Cart out of that map.
    TSDBCallService service = new TSDBCallService(1, new BPFunnelDataDTO(0), new ArrayList<String>(Arrays.asList("Home", "Cart")), graphs);
    assertEquals(8L, (long) service.getEntryCountByPageMap().get("Home").get("Landing"));
    assertEquals(4L, (long) service.getExitCountByPageMap().get("Home"));
    // Cart has no exit sample at all, yet the map gives 0 for it rather than null.
    assertEquals(0L, (long) service.getExitCountByPageMap().get("Cart"));
  }
}
