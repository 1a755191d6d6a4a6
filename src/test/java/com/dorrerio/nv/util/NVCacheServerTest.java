/*
 * Adds handlers to the shared origin, then requests the same paths from the web app. A missing
 * resource must be fetched once, saved under webapps/ROOT and then served from there, while 404
 * and 204 answers must not be saved.
 */
package com.dorrerio.nv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.dorrerio.nv.support.NVServer;

public class NVCacheServerTest
{
  /** A resource missing here is fetched from the origin, stored under NS_WDIR/webapps/ROOT and then served from there. */
  @Test
  public void missingResourceIsFetchedCachedAndServedFromTheCache() throws Exception
  {
    // An AtomicInteger because the lambda can capture only an effectively final reference and the
    // handler runs on the origin's own threads.
    AtomicInteger fetches = new AtomicInteger();
    // Contexts stay on the shared origin for the rest of the JVM, and createContext rejects a path
    // that is already registered, so this path can be added only once per run.
    NVServer.origin().createContext("/lib/site.css", exchange -> {
      byte[] body = "body{color:red}".getBytes(StandardCharsets.UTF_8);
      fetches.incrementAndGet();
      exchange.getResponseHeaders().set("Content-Type", "text/css");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    // the first answer already has the origin's status and type
    NVServer.Response first = NVServer.get("/lib/site.css");
    assertEquals("200 [text/css] body{color:red}", first.status + " " + first.headers.get("Content-Type") + " " + first.body);
    // The file now sits in the root app's folder, so later GETs can be served from disk.
    assertEquals("body{color:red}", Files.readString(NVServer.workDir().resolve("webapps/ROOT/lib/site.css")));
    assertEquals("body{color:red}", NVServer.get("/lib/site.css").body);
    // a cached resource named after '&' is answered by a redirect to its own path
    assertEquals("body{color:red}", NVServer.get("/x&/lib/site.css").body);
    // One fetch in total shows that the second and redirected requests never reached the origin.
    assertEquals(1, fetches.get());

    // a resource the origin doesn't have is neither served nor stored
    NVServer.get("/lib/none.css");
    // The origin answered 404 because no context exists for none.css; only the missing file is
    // checked.
    assertFalse(Files.exists(NVServer.workDir().resolve("webapps/ROOT/lib/none.css")));
    // an answer without a body (204) is passed on, and nothing is stored
    NVServer.origin().createContext("/lib/empty.css", exchange -> {
      // A length of -1 tells HttpServer the answer has no body.
      exchange.sendResponseHeaders(204, -1);
      exchange.close();
    });
    assertEquals(204, NVServer.get("/lib/empty.css").status);
    assertFalse(Files.exists(NVServer.workDir().resolve("webapps/ROOT/lib/empty.css")));
  }
}
