/*
 * Checks the deployed web app's start-up and the token guard on its /rest routes. A call without a
 * token is refused with 401 and an empty body, the debug log shows that NVDataContainer was
 * reached at start, and only a token issued to the known test user gets past the guard.
 */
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

  @Test
  public void signInIssuesATokenOnlyForAKnownUser() throws Exception
  {
    String token = NVServer.token();
    assertEquals(401, NVServer.post("/rest/token", "username=" + NVServer.TEST_USER + "&password=wrong", "application/x-www-form-urlencoded").status);
    assertEquals(401, NVServer.get("/rest/UserService/api/aggregate?access_token=not-issued").status);
    // Any status except 401 shows the issued token was accepted; the route's own answer is not
    // checked.
    assertTrue(NVServer.get("/rest/UserService/api/aggregate?access_token=" + token).status != 401);
    // With a valid token, an unknown route ends in 404 rather than 401.
    assertEquals(404, NVServer.get("/rest/webapi/nosuchroute?access_token=" + token).status);
  }
}
