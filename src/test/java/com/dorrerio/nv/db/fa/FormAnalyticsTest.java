/*
 * Runs FormAnalytics.main against a local HTTP server that stands in for the DashboardServer
 * address in Config, and checks both what main posts and what it prints. setUp writes a page and a
 * form definition, reloads the page-name cache, starts the server on a free port and swaps the
 * configured address; tearDown puts the saved address back and stops the server. The funnel answer
 * holds field counts that disagree with the form totals, so the printed result shows how main
 * corrects them.
 */
package com.dorrerio.nv.db.fa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.support.NVServer;
import com.dorrerio.nv.util.Config;
import com.sun.net.httpserver.HttpServer;

public class FormAnalyticsTest
{
  static final String FUNNEL = "{\"fields\":[{\"totalUniqueInteraction\":40,\"totalDropFromField\":10},{\"totalUniqueInteraction\":55,\"totalDropFromField\":20}],"
      + "\"totalUniqueFormInteraction\":50,\"totalUniqueFormSubmit\":35,\"totalPageView\":60}";
  /**
   * Holds the last request body per service name; the handler writes it on the server's thread and
   * the test reads it afterwards.
   */
  static final Map<String, String> requests = new ConcurrentHashMap<String, String>();
  static HttpServer dashboardServer;
  static String url;

  @BeforeClass
  public static void setUp() throws Exception
  {
    NVServer.baseUrl();
    NVServer.sql("test", "delete from nvpagemetadatatable_1 where pagename = 'welcome'",
        "insert into nvpagemetadatatable_1 (pageid, pagename) values (812, 'welcome')",
        "delete from nvdynamicmetadatatable_1 where entity_type = 301 and subid = 812",
        "insert into nvdynamicmetadatatable_1 (entity_type, id, subid, name) values (301, 7, 812, 'login')");
    // Reloaded after the insert, so the page named welcome is known when main builds its request.
    NVDataContainer.loadPageNameMetaData();
    // DashboardServer for the test: records each request and answers the funnel above, or an overall count
    dashboardServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    dashboardServer.createContext("/DashboardServer/web/dev/", exchange -> {
      // The part of the path after the fixed prefix names the service, such as
      // formAnalyticDataForNV.
      String service = exchange.getRequestURI().getPath().replace("/DashboardServer/web/dev/", "");
      requests.put(service, new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
      byte[] body = (service.equals("formAnalyticDataForNV") ? FUNNEL : "{\"totalForms\":1}").getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    dashboardServer.start();
    // The configured address is saved for tearDown before it is pointed at the local server.
    url = Config.getValue("netvision.dashboardserver.address");
    Config.addConfigParam("netvision.dashboardserver.address", "http://127.0.0.1:" + dashboardServer.getAddress().getPort() + "/");
  }

  @AfterClass
  public static void tearDown()
  {
    Config.addConfigParam("netvision.dashboardserver.address", url);
    dashboardServer.stop(0);
  }

  @Test
  public void mainPostsToTheConfiguredDashboardServerAndRaisesTheFunnelTotals() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // main reports through standard output, so the output is captured here and restored in finally
    // even if main throws.
    System.setOut(new PrintStream(printed, true));
    try
    {
      FormAnalytics.main(new String[0]);
    }
    finally
    {
      System.setOut(out);
    }
    // form interactions raised to the busiest field (55), then to drops plus submits (65); page views to 65
    assertTrue(printed.toString(), printed.toString().contains("\"totalUniqueFormInteraction\":65.0,\"totalUniqueFormSubmit\":35,\"totalPageView\":65.0"));
    // The overall request lists page 812 by name, with the entity type 301 form under it, both as
    // vectors under Dotcom.
    assertTrue(requests.get("formOverallDataForNV"), requests.get("formOverallDataForNV")
        .contains("\"pageInfo\":[{\"name\":\"welcome\",\"vectorName\":\"Dotcom>welcome\",\"formDetail\":[{\"name\":\"login\",\"vectorName\":\"Dotcom>welcome>login\"}]}]"));
    assertTrue(printed.toString().contains("{\"totalForms\":1}"));
  }

  @Test
  public void noDashboardServerAtTheAddressGivesNoFunnel() throws Exception
  {
    // Port 1 on the loopback address refuses the connection, and that failure yields an empty
    // result rather than an exception.
    assertEquals(0, new FormAnalytics().getFormFunnelData("Dotcom", "welcome", "login", "06/21/2017 15:55:00", "07/21/2017 16:05:00", "http://127.0.0.1:1/").size());
  }
}
