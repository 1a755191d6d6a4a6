/*
 * Seeds one web session with one page, a page aggregate, a mobile app session and a native crash,
 * all keyed by the same sid and by ids 8801 and 881. It then downloads each export route and reads
 * the file back with PDFBox or Apache POI to find the seeded values in the rendered text. The
 * @BeforeClass method builds the rows once for both tests. xls flattens every sheet into
 * pipe-separated lines so a test can search for a run of neighbouring cells. The full-row inserts
 * rely on each table's column order.
 */
package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;

/** Session list (PDF, HTML, XLS), one session, RUM analytics, profiler and app crash exports. */
public class ExportRouteTest
{
  static final String DAY = "03/14/19";
  /**
   * Load values are 1500 and TTDI values 900 in milliseconds; the session list XLS shows them as
   * 1.5 and 0.9.
   */
  static final String FF2 = "{\"maxOnload\":\"1500\",\"avgOnLoad\":\"1500\",\"maxTTDI\":\"900\",\"avgTTDI\":\"900\",\"cv\":\"4.1_1a2b\",\"cvf\":\"1a2b\"}";
  /**
   * A 09:00 to 12:00 window that contains the session start at 10:00, with last empty so the
   * absolute times apply.
   */
  static final String WINDOW = "\"startTime\":\"" + DAY + " 09:00:00\",\"endTime\":\"" + DAY + " 12:00:00\",\"last\":\"\"";
  static long start;
  static String sid;

  @BeforeClass
  public static void rows() throws Exception
  {
    // Parsed in the JVM's default zone, turned into seconds, then reduced by a fixed
    // 631152000-second offset.
    start = new SimpleDateFormat("MM/dd/yy HH:mm:ss").parse(DAY + " 10:00:00").getTime() / 1000 - 631152000L;
    // The start second goes in the high 32 bits and 8801 in the low bits. Plus works like OR
    // because the shifted value's low bits are zero.
    sid = String.valueOf((start << 32) + 8801);
    // Key values behind the checks: duration 125 seconds shows as 00:02:05. The order total is 40
    // and the count 2. The page URL is stored percent-encoded and shown decoded. The crash is at
    // start+30, and its stack trace is encoded JSON.
    NVServer.sql("test", "delete from rumsessiontable_1 where sid = " + sid, "delete from rumpagetable_1 where sid = " + sid,
        "delete from nvpagemetadatatable_1 where pageid = 8801", "delete from rummetadatatable_1 where entityid = 881",
        "delete from nvpageaggregatetable_1 where pageid = 8801",
        "delete from nvdynamicmetadatatable_1 where entity_type = 202 and id = 8801", "insert into nvdynamicmetadatatable_1 (entity_type, id, name) values (202, 8801, 'ExportApp/3.1')",
        "delete from rumsessiontablemobileapp_1 where sid = " + sid, "delete from nvnativeappcrashtable_1 where sid = " + sid,
        "insert into nvpagemetadatatable_1 values (8801, 'ExportHome', '/home', 0, 0, '')",
        "insert into rummetadatatable_1 (entitytype, entityid, entityname) values (1, 881, 'ExportBrowser'), (5, 881, 'ExportChannel'),"
        + " (6, 881, 'ExportOS'), (8, 881, 'ExportWifi'), (3, 881, 'ExportAccess'), (4, 881, '800x600'), (7, 881, 'ExportCarrier')",
        "insert into rumsessiontable_1 (sid, sessionstarttime, sessionendtime, sessionexpirytime, duration, partitionid, entrypageid, exitpageid,"
        + " pagecount, clientip, locationid, browserid, screenresolution, accesstype, monitorcolordepth, monitorpixeldepth, platform, useragent, donottrack,"
        + " devicetype, mobileappversion, mobileosversion, contype, trnum, channel, storeid, terminalid, ordertotal, ordercount, ff1, ff2,"
        + " interestingsessionflag, segmentmask, sessionflag, uxscore, appstarttime, bpcompleted, bpabandoned, accesstypeid) values (" + sid + ", "
        + start + ", " + (start + 125) + ", " + (start + 1925) + ", 125, 0, 8801, 8801, 1, '10.1.2.3', -1, 881, 881, 881, -1, -1, 'Linux', 'Mozilla', 0,"
        + " 'PC', '', '', 881, 0, 881, -1, -1, 40, 2, 0, '" + FF2 + "', 0, 0, 0, 0, 0, 0, 0, 0)",
        "insert into rumpagetable_1 values (" + sid + ", 8801, 1, 0, 0, -1, 881, " + (start + 2) + ", 0, 0, 'http%3A%2F%2Fshop.test%2Fhome', '', 200,"
        + " 'T1', 0, '{}', 0, '', 1500, 1200, 900, 300, 100, 50, -1, -1, 0, 10, 20, 30, -1, 200, 400, 0, 700, 800, 1600, 5, '2048', '512', '', 'shop.test')",
        "insert into nvpageaggregatetable_1 (timestamp, pageid, channel, browserid, osid, contype, locationid, devicetype, segmentmask, pagecount, pageview,"
        + " timetoload_avg, timetoload_count, timetoload_avg_count) values (" + (start + 600) + ", 8801, 881, 881, 881, 881, -1, 'PC', 0, 4, 4, 1500, 4, 6000)",
        "insert into rumsessiontablemobileapp_1 values (" + sid + ", 881, 'Android', '9', " + start + ", 8801, 7, 1, 1, 881, 881, 0, -1, 0, 'Mobile', 881)",
        "insert into nvnativeappcrashtable_1 values (" + sid + ", 1, 8801, " + (start + 30) + ", 881, 'Main.java', 'onClick', 'NullPointerException',"
        + " 'boom', '%7B%22STACK_TRACE%22%3A%22at%20Main.onClick%22%7D', '', 1)");
    // The reload lets the exports resolve the new page, entity and app names.
    NVServer.api("/webapi/reloadMetaData");
  }

  /**
   * WorkbookFactory detects the format from the bytes. Row iteration visits only the cells a row
   * holds. Each cell's formatted text is followed by |, and each row by a newline.
   */
  static String xls(NVServer.Response r) throws Exception
  {
    assertEquals(200, r.status);
    Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(r.bytes));
    StringBuilder b = new StringBuilder();
    DataFormatter f = new DataFormatter();
    for(Sheet s : wb)
      for(Row row : s)
      {
        row.forEach(c -> b.append(f.formatCellValue(c)).append('|'));
        b.append('\n');
      }
    return b.toString();
  }

  @Test
  public void sessionListAndOneSession() throws Exception
  {
    // The export type is appended last, so the same URL serves the PDF, HTML and XLS calls.
    String list = "/webapi/exportnvsessions?timezoneflag=UTC&filterString=Last+day&filterCriteria="
        + NVServer.encode("{\"timeFilter\":{" + WINDOW + "},\"limit\":10,\"offset\":0}") + "&exporttype=";
    NVServer.Response pdf = NVServer.api(list + "pdf");
    // All whitespace is removed from the PDF text, so the expected string runs the cells together:
    // sid, time, date, page, duration, IP, browser, device and page count.
    String text = new PDFTextStripper().getText(Loader.loadPDF(pdf.bytes)).replaceAll("\\s+", "");
    assertTrue(text, text.contains(sid + "10:00:0003/14/19ExportHome00:02:0510.1.2.3OthersExportBrowserPC1") && text.contains("TotalSessions:1"));

    String html = NVServer.api(list + "html").body;
    assertTrue(html, html.contains(sid) && html.contains("10.1.2.3") && html.contains("FilterCriteria : Last day Timezone : UTC"));

    String rows = xls(NVServer.api(list + "xls"));
    assertTrue(rows, rows.contains("|" + sid + "|10:00:00 03/14/19|ExportHome||00:02:05|10.1.2.3|") && rows.contains("|1.5|1.5|0.9|0.9|40|2|ExportWifi|"));

    // one session: the summary sheet, and one sheet per page
    String session = xls(NVServer.api("/webapi/exportsession?timezoneflag=UTC&sid=" + sid));
    assertTrue(session, session.contains(sid + "|10:00:00 03/14/19|10:02:05 03/14/19|ExportHome|ExportHome|")
        && session.contains("ExportChannel|02:05|") && session.contains("ExportHome|http://shop.test/home|1.5 sec|") && session.contains("onload|1.5 sec|"));
  }

  @Test
  public void analyticsProfilerAndCrash() throws Exception
  {
    // The comparison window is left blank, so only the main window is exported.
    String filter = "{\"timeFilter\":{" + WINDOW + "},\"timeFiltercmp\":{\"startTime\":\"\",\"endTime\":\"\"}}";
    String rum = xls(NVServer.api("/webapi/exportrumanalytics?timezoneflag=UTC&description=Overall&filterCriteria=" + NVServer.encode(filter)));
    // The one aggregate row gives 4 page views at 1500 ms, shown as 4 and 1.5 for both the page
    // and the browser.
    assertTrue(rum, rum.contains("Overall ,TimeZone : UTC") && rum.contains("ExportHome|4|1.5|") && rum.contains("ExportBrowser|4|1.5|"));

    // The method name is broken into a package entry and a class entry.
    String profile = xls(NVServer.api("/webapi/exportProfiler?filterCriteria=" + NVServer.encode("[{\"methodName\":\"com.example.shop.Checkout.pay\"}]")));
    assertTrue(profile, profile.contains("com.example.shop|") && profile.contains("name\\:\\com.example.shop.Checkout\\"));

    String crash = "/webapi/CrashTabViewExport?timezoneflag=UTC&filterCriteria=00:02:05&startTime=" + NVServer.encode(DAY + " 09:00:00")
        + "&endTime=" + NVServer.encode(DAY + " 12:00:00") + "&sid=";
    String rows = xls(NVServer.api(crash + sid));
    // The crash at start+30 appears with a four-digit year. The app name shows as ExportApp, out
    // of ExportApp/3.1, and the encoded stack trace is decoded.
    assertTrue(rows, rows.contains("03/14/2019 10:00:30|NullPointerException|Main.java|boom|") && rows.contains("|ExportApp|7|") && rows.contains("|Android|") && rows.contains("|at Main.onClick|"));

    // a session without a crash: nothing to export
    NVServer.Response none = NVServer.api(crash + (Long.parseLong(sid) + 1));
    assertEquals(204, none.status);
    assertEquals(0, none.bytes.length);
  }
}
