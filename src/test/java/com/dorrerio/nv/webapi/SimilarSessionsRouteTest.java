/*
 * Seeds three sessions with page rows, posts page sequences to the similar sessions route, and
 * checks which sessions match and in what order. Sessions a, b and c start 10 s apart: a views 901
 * then 902, b views 902 then 901, and c views only 902. It also pages through a stored answer and
 * checks the empty answer. The route is called with both a GET query and a JSON POST. The paging
 * calls reuse the uuid of an earlier answer, so they must come after it.
 */
package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import com.dorrerio.nv.support.FullRow;
import com.dorrerio.nv.support.NVServer;

/** Sessions whose pages follow a given sequence, on sessions of 2023-03-15 02:00 UTC. */
public class SimilarSessionsRouteTest
{
  /**
   * T is the session start in the stored seconds, which is the instant of MS less a fixed offset.
   * MS is that instant in epoch milliseconds, used by the time filter.
   */
  private static final long T = 1678845600L - 631152000L, MS = 1678845600000L;

  private static String page(String sid, int instance, int pageId, long at)
  {
    // Builds the insert through FullRow from a JSON object of just the columns given here.
    return FullRow.insert("rumpagetable_1", "{\"sid\":" + sid + ",\"pageinstance\":" + instance + ",\"pageid\":" + pageId + ",\"navigationstarttime\":" + at + "}");
  }

  private static String sequence(int... pages)
  {
    String seq = "";
    for(int p : pages)
      seq += (seq.isEmpty() ? "" : ",") + "{\"type\":\"page\",\"pageid\":" + p + ",\"events\":\"\",\"jserrors\":\"\",\"useractions\":[],\"cookies\":[],\"httpcalls\":[]}";
    // The window runs from one minute before MS to two minutes after, covering all three sessions,
    // which start within 20 s of T.
    return "{\"timeFilter\":{\"last\":\"\",\"startTime\":\"" + (MS - 60000) + "\",\"endTime\":\"" + (MS + 120000) + "\"},\"limit\":10,\"offset\":0,"
        + "\"dataFlag\":true,\"strictSequence\":true,\"sequence\":[" + seq + "]}";
  }

  private static String sids(JSONObject answer)
  {
    String sids = "";
    for(Object session : (JSONArray) answer.get("data"))
      sids += ((JSONObject) session).get("sid") + " ";
    // Joins the sids with spaces in the order the route returned them, so the order itself is
    // checked.
    return sids.trim();
  }

  @Test
  public void sessionsFollowingTheSequenceOfPages() throws Exception
  {
    // Each sid holds its start seconds in the upper 32 bits and a small number below, so the sids
    // also sort by start: a before b before c.
    String a = "" + ((T << 32) + 31), b = "" + (((T + 10) << 32) + 32), c = "" + (((T + 20) << 32) + 33);
    NVServer.sql("test", "delete from rumsessiontable_1 where sid in (" + a + "," + b + "," + c + ")", "delete from rumpagetable_1 where sid in (" + a + "," + b + "," + c + ")",
        FullRow.insert("rumsessiontable_1", "{\"sid\":" + a + ",\"sessionstarttime\":" + T + ",\"sessionendtime\":" + (T + 30) + ",\"pagecount\":2}"),
        FullRow.insert("rumsessiontable_1", "{\"sid\":" + b + ",\"sessionstarttime\":" + (T + 10) + ",\"sessionendtime\":" + (T + 40) + ",\"pagecount\":2}"),
        FullRow.insert("rumsessiontable_1", "{\"sid\":" + c + ",\"sessionstarttime\":" + (T + 20) + ",\"sessionendtime\":" + (T + 50) + ",\"pagecount\":1}"),
        page(a, 1, 901, T), page(a, 2, 902, T + 20), page(b, 1, 902, T + 10), page(b, 2, 901, T + 30), page(c, 1, 902, T + 20));

    // strict sequence 901 then 902: only a; 902 alone: every session, oldest first (GET and POST)
    JSONObject first = (JSONObject) NVServer.api("/webapi/similarsessions?filterCriteria=" + NVServer.encode(sequence(901, 902))).json();
    // The strict sequence rules out b, which saw the same pages in the other order, and c, which
    // never saw 901.
    assertEquals(a, sids(first));
    assertEquals(1L, first.get("count"));
    JSONObject second = (JSONObject) NVServer.apiPost("/webapi/similarsessions", sequence(902), "application/json").json();
    assertEquals(a + " " + b + " " + c, sids(second));
    // the next pages of that answer, one session each, through its uuid
    String paged = "";
    // With limit 1 and the uuid of the second answer, offset 1 gives b and offset 2 gives c.
    for(int offset = 1; offset < 3; offset++)
      paged += sids((JSONObject) NVServer.apiPost("/webapi/similarsessions", sequence(902).replace("\"limit\":10,\"offset\":0", "\"limit\":1,\"offset\":" + offset
          + ",\"uUID\":\"" + second.get("uuid") + "\""), "application/json").json()) + " ";
    assertEquals(b + " " + c, paged.trim());

    // a page no session saw: the empty answer
    JSONObject none = (JSONObject) NVServer.apiPost("/webapi/similarsessions", sequence(903), "application/json").json();
    // With no match, data is the text [] rather than an array, the count is 0, and complete is
    // true.
    assertEquals("[]", none.get("data"));
    assertEquals(0L, none.get("count"));
    assertEquals(true, none.get("complete"));
  }
}
