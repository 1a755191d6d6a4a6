/*
 * Drives the XHR request routes of a running server against rows it seeds itself: two sessions,
 * four XHR requests on one page of a domain with two resources, and two user actions. The test
 * clears and inserts the rows, then reloads metadata. It then queries a two-minute window around
 * the seeded instant for the list, its 5xx subset, the count, the scatter chart and the
 * per-resource aggregate. It ends with one page instance's requests and clicks, and the error a
 * non-numeric resource id gets.
 */
package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import com.dorrerio.nv.support.FullRow;
import com.dorrerio.nv.support.NVServer;

/** The XHR requests of sessions of 2023-03-15 04:00 UTC, listed, aggregated per resource, per page, and the page's user actions. */
public class HttpRequestRouteTest
{
  /**
   * T is the seeded instant as the rows store it, Unix seconds less 631152000; MS is the same
   * instant in Unix milliseconds, the unit of the request's time filter.
   */
  private static final long T = 1678852800L - 631152000L, MS = 1678852800000L;

  /**
   * Every row shares page and domain 921 and method GET, so only session, page instance, time,
   * resource, status and response time vary.
   */
  private static String xhr(String sid, int instance, long at, int resource, int status, int responseTime)
  {
    return FullRow.insert("nvxhrdatatable_1", "{\"sid\":" + sid + ",\"pageid\":921,\"pageinstance\":" + instance + ",\"timestamp\":" + at + ",\"domainid\":921,\"resourceid\":"
        + resource + ",\"method\":\"GET\",\"statuscode\":" + status + ",\"responsetime\":" + responseTime + "}");
  }

  @Test
  public void xhrRequestsOfTheWindowAndOfOnePage() throws Exception
  {
    // A session id holds its start time in the high 32 bits and a small number in the low ones: a
    // starts at T, b ten seconds later.
    String a = "" + ((T << 32) + 51), b = "" + (((T + 10) << 32) + 52);
    // Deleting first lets a rerun start from the same rows; 922 (/cart) and 923 (/price) are
    // resources under domain 921, and the actions of a are stamped in milliseconds.
    NVServer.sql("test", "delete from rumsessiontable_1 where sid in (" + a + "," + b + ")", "delete from nvxhrdatatable_1 where sid in (" + a + "," + b + ")",
        "delete from rumuseractiontable_1 where sid = " + a, "delete from nvdynamicmetadatatable_1 where id in (921, 922, 923)",
        "insert into nvdynamicmetadatatable_1 (entity_type, id, subid, name) values (101, 921, -1, 'api.shop'), (103, 922, 921, '/cart'), (103, 923, 921, '/price')",
        FullRow.insert("rumsessiontable_1", "{\"sid\":" + a + ",\"sessionstarttime\":" + T + ",\"sessionendtime\":" + (T + 30) + ",\"pagecount\":1}"),
        FullRow.insert("rumsessiontable_1", "{\"sid\":" + b + ",\"sessionstarttime\":" + (T + 10) + ",\"sessionendtime\":" + (T + 40) + ",\"pagecount\":1}"),
        xhr(a, 1, T + 2, 922, 200, 100), xhr(a, 1, T + 3, 923, 200, 50), xhr(b, 1, T + 12, 922, 500, 300), xhr(b, 2, T + 14, 922, 200, 200),
        FullRow.insert("rumuseractiontable_1", "{\"sid\":" + a + ",\"pageid\":921,\"pageinstance\":1,\"timestamp\":" + (T + 4) * 1000 + ",\"eventtype\":2,\"id\":\"buy\",\"elementname\":\"Buy\"}"),
        FullRow.insert("rumuseractiontable_1", "{\"sid\":" + a + ",\"pageid\":921,\"pageinstance\":1,\"timestamp\":" + (T + 5) * 1000 + ",\"eventtype\":3,\"id\":\"qty\",\"value\":\"2\"}"));
    NVServer.api("/webapi/reloadMetaData");

    // From MS minus 60 s to MS plus 60 s, which holds every request, seeded from T+2 to T+14 s.
    String window = "\"timeFilter\":{\"last\":\"\",\"startTime\":\"" + (MS - 60000) + "\",\"endTime\":\"" + (MS + 60000) + "\"}";
    JSONArray list = (JSONArray) ((JSONObject) NVServer.api("/webapi/httpRequestData?filterCriteria=" + NVServer.encode("{" + window + ",\"limit\":10}")).json()).get("data");
    assertEquals(4, list.size());
    // b's requests are the later ones and the list gives one of them first; the domain column
    // carries the name of id 921.
    assertEquals(b, ((JSONObject) list.get(0)).get("sid"));
    assertEquals("api.shop", ((JSONObject) list.get(3)).get("domain"));
    JSONArray failed = (JSONArray) ((JSONObject) NVServer.api("/webapi/httpRequestData?filterCriteria=" + NVServer.encode("{" + window + ",\"statuscode\":\"5xx\"}")).json()).get("data");
    assertEquals(1, failed.size());
    // Only b's 500 request is left, its 300 ms formatted with two decimals.
    assertEquals("300.00", ((JSONObject) failed.get(0)).get("httpResponsetime"));
    assertEquals(4L, ((JSONObject) NVServer.api("/webapi/httpRequestData?filterCriteria=" + NVServer.encode("{" + window + ",\"pageCount\":true}")).json()).get("count"));
    // a method sent bare, not as an SQL literal, is a value to match
    assertEquals(4, ((JSONArray) ((JSONObject) NVServer.api("/webapi/httpRequestData?filterCriteria=" + NVServer.encode("{" + window + ",\"method\":\"GET\"}")).json()).get("data")).size());
    assertEquals(4, ((JSONArray) ((JSONObject) NVServer.api("/webapi/gethttpScatteredChartData?filterCriteria=" + NVServer.encode("{" + window + "}")).json()).get("data")).size());

    // per resource, the busiest first
    JSONObject cart = (JSONObject) ((JSONArray) ((JSONObject) NVServer.api("/webapi/httpAggRequestData?filterCriteria=" + NVServer.encode("{" + window + ",\"limit\":10}")).json()).get("data")).get(0);
    // /cart has three requests, 100, 300 and 200 ms, so it ranks above /price with one: average
    // (100 + 300 + 200) / 3 = 200.00, maximum 300 and one 500.
    assertEquals("/cart", cart.get("resourceName"));
    assertEquals(3L, cart.get("totalCount"));
    assertEquals(1L, cart.get("count5xx"));
    assertEquals("200.00", cart.get("httpResponsetime"));
    assertEquals("300", cart.get("maxresponse"));

    // one page: its requests, its clicks
    JSONArray page = (JSONArray) NVServer.api("/webapi/nvgetAjaxdata?nvSessionId=" + b + "&pageinstance=2&duration=60").json();
    // Page instance 2 of b holds only its 200 ms request, and the resource comes back as the id
    // 922, not its name.
    assertEquals(1, page.size());
    assertEquals(200L, ((JSONObject) page.get(0)).get("responsetime"));
    assertEquals("922", ((JSONObject) page.get(0)).get("resourcename"));
    // eventname=2 keeps the click on Buy and drops the type 3 action qty of the same page.
    JSONArray clicks = (JSONArray) NVServer.api("/webapi/nvgetuserActions?nvSessionId=" + a + "&pageinstance=1&duration=60&eventname=2").json();
    assertEquals(1, clicks.size());
    assertEquals("Buy", ((JSONObject) clicks.get(0)).get("elementName"));
    assertEquals("Click", ((JSONObject) clicks.get(0)).get("eventName"));

    // a resource id that is no number: the aggregate's own error
    JSONObject wrong = (JSONObject) NVServer.api("/webapi/httpAggRequestData?filterCriteria=" + NVServer.encode("{" + window + ",\"resourceId\":\"cart\"}")).json();
    // The non-numeric resourceId makes the aggregate's query fail, and the route still answers an
    // empty data array.
    assertEquals("Error: DB Query Failed.", wrong.get("error"));
    assertEquals(0, ((JSONArray) wrong.get("data")).size());
  }
}
