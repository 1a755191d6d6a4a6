package com.dorrerio.nv.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import com.dorrerio.nv.support.NVServer;

public class WebAppStartTest
{
  @Test
  public void startsWithItsListenersAndRefusesARestCallWithoutToken() throws Exception
  {
    NVServer.Response response = NVServer.get("/rest/webapi/metadata");
    assertEquals(401, response.status);
    assertEquals("", response.body);

    Path debugLog = NVServer.workDir().resolve("webapps/netvision/logs/nv_debug.log");
    assertTrue(Files.readString(debugLog).contains("NVDataContainer"));
  }
}
