/*
 * Walks through the UploadServlet's version and upload calls in order on one running server. It
 * reads version v1, raises it to v2, stores a file under v2, checks that file both on disk and
 * over HTTP, and finally sees an unknown uri refused.
 */
package com.dorrerio.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import com.dorrerio.nv.support.NVServer;

public class UploadServletTest
{
  /** Stored resources and their version file live under NS_WDIR + SR.DownloadBasePath. */
  @Test
  public void uploadIsStoredAndTheVersionIsReadAndRaised() throws Exception
  {
    Path base = NVServer.workDir().resolve("webapps/ROOT/staticResources");
    NVServer.Response first = NVServer.get("/UploadServlet?uri=getVersion");
    assertEquals(200, first.status);
    assertTrue(first.body, first.body.contains("\"version\":\"v1\""));
    // The version file keeps every version joined by '|', and getVersion reports that whole
    // string, as in 'v1|v2'.
    assertTrue(Files.readString(base.resolve("resourceVersionFile")).startsWith("v1|"));
    assertTrue(NVServer.get("/UploadServlet?uri=incVersion").body.contains("\"version\":\"v2\""));
    assertEquals("{\"status\": true, \"version\":\"v1|v2\"}", NVServer.get("/UploadServlet?uri=getVersion").body);

    NVServer.Response stored = NVServer.post("/UploadServlet?uri=addFile&lin=" + NVServer.encode("v2/http://shop.example/js/app.js"), "var a = 1;", "text/plain");
    assertEquals(200, stored.status);
    assertEquals("var a = 1;", Files.readString(base.resolve("v2/shop.example/js/app.js")));
    // served from the work folder's ROOT through the web app
    assertEquals("var a = 1;", NVServer.get("/staticResources/v2/shop.example/js/app.js").body);

    // an unknown uri is refused
    assertEquals(405, NVServer.get("/UploadServlet?uri=dropAll").status);
  }
}
