/*
 * Runs the project's small standalone main programs, either through Mains.run or by calling main
 * directly, and checks what they print or leave behind. Each test first sets up the state its main
 * reads, such as a templates file under the work folder or a metadata row reloaded through the web
 * API. Most checks are substring matches, so extra lines in a main's output do not fail them; the
 * DataPoints check is an exact match.
 */
package com.dorrerio.nv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.support.Mains;
import com.dorrerio.nv.support.NVServer;
import com.dorrerio.nv.util.WebDashBoardParser;

/** The small mains that run by themselves, each as the README starts it. */
public class CommandLineMainsTest
{
  /**
   * The main is run twice, first with no templates file and then with a written one, so both of
   * its paths are covered.
   */
  @Test
  public void pageAssertPrintsUpToFiveCssPathsOfTheTemplate() throws Exception
  {
    NVServer.baseUrl();
    // main asks for page -1 ("Others"), template -1
    Path file = NVServer.workDir().resolve("webapps/nettest/sys/nettest/templates/Others_templates.json");
    Files.deleteIfExists(file);
    String out = Mains.run(null, "com.dorrerio.nv.db.PageAssert");
    assertTrue(out, out.contains("Others_templates.json  file exist: false") && !out.contains("result:"));
    // The template folder may not exist in a fresh work folder, and Files.writeString fails
    // without it.
    Files.createDirectories(file.getParent());
    // Only the template with id -1 is the one asked for; it has six addedToBase entries, one more
    // than the main prints.
    Files.writeString(file, "{\"templates\":[{\"id\":3,\"clickable\":[{\"cssPath\":\"#other\"}]},{\"id\":-1,\"addedToBase\":[{\"cssPath\":\"#cart > button.buy\"},"
        + "{\"cssPath\":\"div.total\"},{\"cssPath\":\"a\"},{\"cssPath\":\"b\"},{\"cssPath\":\"c\"},{\"cssPath\":\"d\"}]}]}");
    out = Mains.run(null, "com.dorrerio.nv.db.PageAssert");
    // The sixth entry "d" is cut off, the "#other" path of template 3 is absent, and only the
    // first entry gets the default operator, value and property fields.
    assertTrue(out, out.contains("result: [{\"cssPath\":\"#cart > button.buy\",\"operator\":\"=\",\"value\":\"NA\",\"valueType\":\"static\","
        + "\"propertyName\":\"NA\"},{\"cssPath\":\"div.total\"},{\"cssPath\":\"a\"},{\"cssPath\":\"b\"},{\"cssPath\":\"c\"}]"));
  }

  @Test
  public void nvReportQueryNamesPagesFromTheLoadedMetadata() throws Exception
  {
    // Deleting first keeps a rerun from leaving two rows for page 1421.
    NVServer.sql("test", "delete from nvpagemetadatatable_1 where pageid = 1421", "insert into nvpagemetadatatable_1 (pageid, pagename) values (1421, 'RqCheckout')");
    // The inserted name is only expected after this reload, which answers with the body true.
    assertEquals("true", NVServer.api("/webapi/reloadMetaData").body);
    NVReportQuery.main(new String[0]);
    assertEquals("RqCheckout", new NVReportQuery().getPageName(1421));
    // Page id 1429 has no row, so the name falls back to "Others".
    assertEquals("Others", new NVReportQuery().getPageName(1429));
  }

  @Test
  public void harnessMainsPrintWhatTheyBuild() throws Exception
  {
    assertTrue(Mains.run(null, "com.dorrerio.nv.util.WebDashBoardParser").contains("baseurl: &useSIDExpiry=true&isBPExitPage=true&abandonedBP=true"
        + "&bussProcessName=Checkout&bpExitPage=7%3APDP%23null&objectType=Session&isActive=false&filterType=allSessions"));
    // a business process name with spaces is sent encoded
    assertEquals("&bussProcessName=Add+To+Cart&isBPExitPage=true&isExitPageEvent=true&isFromBPExitPage=true&useSIDExpiry=true&abandonedBP=true"
        + "&bpExitPage=7%3APDP%23null&objectType=aggregate&filterType=aggregatePageReport&isActive=false",
        new WebDashBoardParser(10233, "", "Add To Cart>PDP>Overall", "Aggregate Page Report").getURLString());
    // the Overall of a transit page's events masks no page, as Overall does for the exit pages
    assertEquals("&isBPExitPage=true&isSessionExitPage=true&isTransitPageEvent=true&useSIDExpiry=true&abandonedBP=true&bussProcessName=Checkout"
        + "&bpExitPage=7%3ACart%23PDP&isFromTransitExitPage=false&objectType=aggregate&filterType=aggregatePageReport&isActive=false",
        new WebDashBoardParser(10235, "", "Checkout>Cart>PDP>Overall", "Aggregate Page Report").getURLString());
    // config.ini has no scenarioPath: the work folder alone
    assertTrue(Mains.run(null, "com.dorrerio.nv.util.Config").contains("scenarioPath is " + NVServer.workDir() + "/\n"));
    String fold = Mains.run(null, "com.dorrerio.nv.webapi.services.Fold");
    // the page SignOff twice in a row folds into one
    assertTrue(fold, fold.contains("inputSignOff#widget_POS_SIGNON_field_UserId") && fold.contains("original Seq  is : [{\"name\":\"NewTransaction\""));
    // An exact match: DataPoints must print 5 on two lines and nothing else.
    assertEquals("5\n5\n", Mains.run(null, "com.dorrerio.nv.webapi.services.DataPoints"));
  }
}
