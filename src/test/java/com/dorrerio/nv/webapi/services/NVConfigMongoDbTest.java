/*
 * Checks the RUM configuration routes backed by the database. A posted keyword set reads back
 * merged with the seeded keys and shows up as pending. Disk allocation lines are accepted only in
 * their three-field form, and applying the pending changes empties the pending list. The steps
 * share server state and must run in this order.
 */
package com.dorrerio.nv.webapi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.simple.JSONObject;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;

public class NVConfigMongoDbTest
{
  /** A posted key reads back merged with the seeded ones, stays pending until the apply is acknowledged. */
  @Test
  public void rumConfigurationInMongoIsWrittenPendingAndApplied() throws Exception
  {
    // URL_GROUP is sent as a JSON array inside a string and reads back as a list; the post answers
    // 1.
    assertEquals("1", NVServer.apiPost("/webapi/postconfigdb", "{\"NV_SESSION_TIMEOUT\":\"1800\",\"URL_GROUP\":\"[\\\"a\\\",\\\"b\\\"]\"}",
        "application/json").body.trim());
    JSONObject config = (JSONObject) NVServer.api("/webapi/getconfigfrmdb").json();
    assertEquals("1800", config.get("NV_SESSION_TIMEOUT"));
    assertEquals(Arrays.asList("a", "b"), config.get("URL_GROUP"));
    // A key that wasn't posted still reads back from the seeded configuration.
    assertEquals("127.0.0.1", config.get("NV_REPORTING_SERVER_IP"));
    assertEquals("1800", ((JSONObject) NVServer.api("/webapi/getpendingdbkeywords").json()).get("NV_SESSION_TIMEOUT"));

    // A line with a key, a value and a third field is accepted and then listed by the multidisk
    // route.
    assertEquals("true", NVServer.apiPost("/webapi/postdiskallocationdb", "[\"NV_ASSIGN_MULTIDISK_TABLESPACE disk1 a\"]", "application/json").body.trim());
    // "KEY value dioType" needs three fields
    assertEquals("false", NVServer.apiPost("/webapi/postdiskallocationdb", "[\"NV_MULTIDISK_OVERLOAD_THRESHOLD 80\"]", "application/json").body.trim());
    assertTrue(NVServer.api("/webapi/getdbconfiguimultidisk").body.contains("NV_ASSIGN_MULTIDISK_TABLESPACE disk1 a"));

    // Once apply answers pass, the posted key is no longer pending.
    assertEquals("pass", ((JSONObject) NVServer.api("/webapi/applypendingchanges").json()).get("status"));
    assertFalse(NVServer.api("/webapi/getpendingdbkeywords").body.contains("NV_SESSION_TIMEOUT"));
  }
}
