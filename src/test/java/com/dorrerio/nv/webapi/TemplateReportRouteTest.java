/*
 * Drives the running server's web API end to end for ad-hoc report templates and for UI column
 * choices. The first test seeds two pages and their view counts through SQL and writes a custom
 * report definition. It then exports a template, lists it and reads it back, runs it in fixed and
 * custom mode, and removes it. run turns each generated workbook into text so whole rows can be
 * compared. The second test writes column choices several times and reads the saved config file to
 * check how they merge. Both tests depend on the shared NVServer work directory and the test
 * database.
 */
package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.simple.JSONObject;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;

/** Design an ad-hoc template, list, read and remove it, fill it from a report definition; UI column choices. */
public class TemplateReportRouteTest
{
  /**
   * Day, in MM/dd/yy form, used both for the seeded aggregate timestamp and for the 09:00 to 12:00
   * query window, so the seeded rows fall inside the window.
   */
  static final String DAY = "03/15/19";

  /**
   * Template with one sheet: a title row, a header row and a row whose cell names the custom
   * report opages, which the test writes as opages.crq; the expected output shows the report rows
   * printed after the two fixed rows.
   */
  static final String TEMPLATE = "{\"name\":\"OPages\",\"group\":\"g\",\"description\":\"pages\",\"sheets\":[{\"name\":\"Pages\",\"id\":1,"
      + "\"showGridLines\":true,\"showHeaders\":true,\"isProtected\":false,\"rows\":[{\"cells\":[{\"value\":\"Page views\"}]},"
      + "{\"cells\":[{\"value\":\"Page\"},{\"value\":\"Views\"}]},{\"cells\":[{\"report\":{\"crqname\":\"opages\",\"type\":\"standard\","
      + "\"name\":\"opages\",\"row\":\"2\",\"column\":\"1\",\"headers\":[\"Page\",\"Page Views\"]}}]}]}]}";

  /**
   * Returns the first sheet as text, one line per row with a '|' after each cell, or the JSON
   * answer as a string when its status is not true; reportType is appended last, so path must end
   * with reportType=.
   */
  static String run(String path, String reportType) throws Exception
  {
    // Paths under /webapi/nvCav are POSTed with an empty plain-text body; all others use GET.
    NVServer.Response r = path.startsWith("/webapi/nvCav") ? NVServer.apiPost(path + reportType, "", "text/plain") : NVServer.api(path + reportType);
    assertEquals(200, r.status);
    JSONObject answer = (JSONObject) r.json();
    // A false or missing status means no workbook was produced, and returning the answer puts the
    // server's error into the assertion message.
    if(!Boolean.TRUE.equals(answer.get("status")))
      return "" + answer;
    // filepath in the answer is relative to the genreports folder under the server's work
    // directory.
    Path file = NVServer.workDir().resolve("webapps/reports/genreports/" + answer.get("filepath"));
    try(Workbook wb = WorkbookFactory.create(new FileInputStream(file.toFile())))
    {
      StringBuilder b = new StringBuilder();
      for(Row row : wb.getSheetAt(0))
      {
        // DataFormatter yields the text a cell displays, so the count 4 compares as "4" in the
        // expected strings.
        row.forEach(c -> b.append(new DataFormatter().formatCellValue(c)).append('|'));
        b.append('\n');
      }
      return b.toString();
    }
  }

  @Test
  public void designListFillAndRemoveATemplate() throws Exception
  {
    // Epoch seconds for 10:00 on DAY in the local zone, minus a fixed offset, written as the
    // aggregate timestamp; 10:00 lies inside the 09:00 to 12:00 query.
    long ts = new SimpleDateFormat("MM/dd/yy HH:mm:ss").parse(DAY + " 10:00:00").getTime() / 1000 - 631152000L;
    // Deleting first lets the test rerun on the same database; page 8802 gets 4 views and 8803
    // gets 0, the zero row the scheduler run must drop.
    NVServer.sql("test", "delete from nvpagemetadatatable_1 where pageid in (8802, 8803)", "delete from nvpageaggregatetable_1 where pageid in (8802, 8803)",
        "insert into nvpagemetadatatable_1 values (8802, 'TemplateHome', '/t', 0, 0, ''), (8803, 'TemplateCart', '/c', 0, 0, '')",
        "insert into nvpageaggregatetable_1 (timestamp, pageid, channel, pagecount) values (" + ts + ", 8802, 1, 4), (" + ts + ", 8803, 1, 0)");
    // Reload so the server picks up the newly inserted page names.
    NVServer.api("/webapi/reloadMetaData");
    Path reports = NVServer.workDir().resolve("webapps/reports");
    Files.createDirectories(reports.resolve("customreports"));
    Files.write(reports.resolve("customreports/opages.crq"),
        "{\"name\":\"opages\",\"dataSource\":\"page\",\"dimensions\":[\"page\"],\"metrics\":[\"pageviews\"]}".getBytes(StandardCharsets.UTF_8));

    // Export answers the plain text true, and the template is then listed under the file name
    // OPages.json.
    assertEquals("true", NVServer.apiPost("/webapi/adhocreporttemplateexport", TEMPLATE, "text/plain").body);
    assertTrue(NVServer.api("/webapi/adhocreportlist").body.contains("\"OPages.json\""));
    assertEquals("pages", ((JSONObject) NVServer.api("/webapi/adhocreportjson?reportName=OPages").json()).get("description"));

    // The query is shared by both runs and by the final check, each of which appends its report
    // type.
    String query = "?reportName=OPages&startTime=" + NVServer.encode(DAY + " 09:00") + "&endTime=" + NVServer.encode(DAY + " 12:00")
        + "&dateColumnFlag=true&bucketMode=0&channel=100&sesLoginName=nvtest&active=true&columnIndex=1&reportType=";
    String fixed = run("/webapi/executeTemplateReport" + query, "fixed");
    assertTrue(fixed, fixed.startsWith("Page views|\nPage|Views|\nTemplateHome|4|\nTemplateCart|0|\n"));
    // the scheduler's run of a custom report drops the rows whose column 1 is 0
    String custom = run("/webapi/nvCavSchedulerexecuteTemplateReport" + query, "custom");
    assertTrue(custom, custom.startsWith("Page views|\nPage|Views|\nTemplateHome|4|\n") && !custom.contains("TemplateCart"));

    // Once the template is removed, the list no longer names it and a fixed run answers with an
    // error instead of a file path.
    assertEquals("true", NVServer.api("/webapi/adhocreportremovejson?reportName=OPages").body);
    assertFalse(NVServer.api("/webapi/adhocreportlist").body.contains("OPages"));
    // the template is gone: the run says so
    assertEquals("Failed to download the excel file", ((JSONObject) NVServer.api("/webapi/executeTemplateReport" + query + "fixed").json()).get("error"));
  }

  @Test
  public void columnChoicesMergeIntoTheUIConfig() throws Exception
  {
    Path config = NVServer.workDir().resolve("webapps/sys/config/.nvUIConfig.json");
    // Start from no config file so the saved content comes only from the writes below.
    Files.deleteIfExists(config);
    assertEquals("true", NVServer.api("/webapi/writeColumns?filterCriteria=" + NVServer.encode("{\"sessions\":[\"sid\",\"duration\"]}")).body);
    assertEquals("true", NVServer.api("/webapi/writeColumns?filterCriteria=" + NVServer.encode("{\"pages\":[\"url\"]}")).body);
    // A second sessions entry replaces the earlier list instead of adding to it, and the pages key
    // written in between is kept.
    assertEquals("true", NVServer.api("/webapi/writeColumns?filterCriteria=" + NVServer.encode("{\"sessions\":[\"sid\"]}")).body);
    JSONObject saved = (JSONObject) new org.json.simple.parser.JSONParser().parse(new String(Files.readAllBytes(config), StandardCharsets.UTF_8));
    assertEquals("[\"sid\"]", saved.get("sessions").toString());
    assertEquals("[\"url\"]", saved.get("pages").toString());
    // a value that is no list is kept as JSON too
    assertEquals("true", NVServer.api("/webapi/writeColumns?filterCriteria=" + NVServer.encode("{\"theme\":\"dark\"}")).body);
    saved = (JSONObject) new org.json.simple.parser.JSONParser().parse(new String(Files.readAllBytes(config), StandardCharsets.UTF_8));
    // Writing theme leaves the sessions choice from earlier writes unchanged.
    assertEquals("dark [\"sid\"]", saved.get("theme") + " " + saved.get("sessions"));
  }
}
