/*
 * Drives /storeControldb through its opcodes in one sequence, because each step reads the state
 * the earlier ones left: add, get, pending, apply, pending again, remove, get, and finally an
 * unknown opcode. Each answer is a JSON object, and the test checks its complete, data or error
 * field.
 */
package com.dorrerio.nv.webapi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.simple.JSONObject;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;

public class NVMongoDbStoreAdminControlTest
{
  private static JSONObject storeControl(String opcode, String filter) throws Exception
  {
    // The filter goes URL-encoded because the store list is JSON full of quotes, braces and
    // brackets.
    return (JSONObject) NVServer.api("/webapi/storeControldb?opcode=" + opcode + "&filterString=" + NVServer.encode(filter)).json();
  }

  /** A store added through /storeControldb reads back, is pending until applied, and goes on remove. */
  @Test
  public void storesAreAddedAppliedAndRemovedInMongo() throws Exception
  {
    String store = "[{\"storeid\":12,\"from\":\"" + System.currentTimeMillis() / 1000 + "\",\"duration\":0,\"registerPct\":\"50\",\"totalRegisters\":4}]";
    assertEquals(true, storeControl("add", store).get("complete"));
    assertEquals(false, storeControl("add", "[{\"storeid\":\"12\"}]").get("complete")); // storeid must be a number
    // A storeid that add only accepts as a number reads back here as the string "12".
    assertTrue(((String) storeControl("get", "").get("data")).contains("\"storeid\":\"12\""));
    assertEquals(true, storeControl("pending", "").get("complete"));
    Thread.sleep(1100); // an apply within the second of the last edit does nothing
    assertEquals(true, storeControl("apply", "").get("complete"));
    assertEquals(false, storeControl("pending", "").get("complete"));
    assertEquals(true, storeControl("remove", "12").get("complete"));
    assertFalse(((String) storeControl("get", "").get("data")).contains("\"storeid\":\"12\""));
    assertEquals("Invalid Opcode", storeControl("list", "").get("error"));
  }
}
