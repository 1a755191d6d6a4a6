/*
 * Checks that NVRestAPIHandler's session search combines the time window with the screen size,
 * page-count and login filters. Rows are written in the table's offset seconds, which is start in
 * milliseconds divided by 1000, minus getCavEpochDiff. Each of the four decoy sessions breaks
 * exactly one condition, so a single surviving row shows that every filter was applied.
 */
package com.dorrerio.nv.db;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;
import com.dorrerio.nv.util.Config;

public class NVRestAPIHandlerTest
{
  @Test
  public void sessionSearchKeepsOnlySessionsOfTheWindowMatchingEveryAppliedFilter() throws Exception
  {
    NVServer.baseUrl();
    String table = "rumsessiontable_" + Config.getClientId();
    long start = 1700000000000L, t = start / 1000 - Config.getCavEpochDiff();
    // 9102 differs from 9101 only in page count, 9103 only in screen resolution, 9104 only in
    // login, and 9105 only by starting 10 s before the window.
    NVServer.sql("test", "delete from " + table + " where sid between 9100 and 9199",
        "insert into " + table + " (sid, sessionstarttime, screenresolution, pagecount, loginid) values"
            + " (9101, " + (t + 10) + ", 3, 5, 'bob'), (9102, " + (t + 20) + ", 3, 1, 'bob'), (9103, " + (t + 30) + ", 4, 5, 'bob'),"
            + " (9104, " + (t + 40) + ", 3, 5, 'eve'), (9105, " + (t - 10) + ", 3, 5, 'bob')");

    NVReportQuery query = new NVReportQuery();
    query.setStartTime("" + start);
    query.setLastActiveTime("");
    query.setStartTimeInMillis();
    query.setEndTime("" + (start + 3600000));
    query.setEndTimeInMillis();
    query.setScreenSizeId("4:3");
    query.setSessionContainingValue("17:>#2");
    // The login filter carries the Base64 form of the login name rather than the name itself.
    query.setEncryptedLoginId("13:" + Base64.getEncoder().encodeToString("bob".getBytes()));

    JSONArray sessions = new NVRestAPIHandler(query).getSessionDetails();
    assertEquals(1, sessions.size());
    assertEquals("9101", ((JSONObject) sessions.get(0)).get("sid"));
  }
}
