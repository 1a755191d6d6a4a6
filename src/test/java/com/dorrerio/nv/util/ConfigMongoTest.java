/*
 * Checks that a reporting port written to MongoDB through NVConfigMongoDb is what
 * Config.getReportingServerDetails returns, and puts the old port back afterwards.
 */
package com.dorrerio.nv.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.simple.JSONObject;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;
import com.dorrerio.nv.webapi.services.NVConfigMongoDb;

public class ConfigMongoTest
{
  /** With MONGODB_SERVER set, the reporting server's address is read from RUM_CONFIG_<cid>, logged in as hpd.conf's user. */
  @Test
  public void reportingServerAddressComesFromMongo() throws Exception
  {
    // Starting the server first points MONGODB_SERVER in hpd.conf at the local MongoStandIn.
    NVServer.baseUrl();
    JSONObject port = new JSONObject();
    port.put("NV_REPORTING_SERVER_PORT", "9026");
    assertEquals(1, new NVConfigMongoDb().updateConfigKey(port, 0));
    try
    {
      assertArrayEquals(new String[] { "127.0.0.1", "9026" }, Config.getReportingServerDetails());
    }
    finally
    {
      // Restores 9025 even when the assertion fails, so later tests in the JVM see that port.
      port.put("NV_REPORTING_SERVER_PORT", "9025");
      new NVConfigMongoDb().updateConfigKey(port, 0);
    }
  }
}
