package com.dorrerio.nv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.dorrerio.nv.support.NVServer;
import com.sun.net.httpserver.HttpServer;

public class NVCacheServerTest
{
  /** A resource missing here is fetched from the origin, stored under NS_WDIR/webapps/ROOT and then served from there. */
  @Test
  public void missingResourceIsFetchedCachedAndServedFromTheCache() throws Exception
  {
    AtomicInteger fetches = new AtomicInteger();
    HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    origin.createContext("/", exchange -> {
      boolean known = exchange.getRequestURI().getPath().endsWith("/lib/site.css");
      byte[] body = (known ? "body{color:red}" : "").getBytes(StandardCharsets.UTF_8);
      fetches.incrementAndGet();
      exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    origin.start();
    try
    {
      Config.addConfigParam("netvision.nvcacheserver.targetserver", "http://127.0.0.1:" + origin.getAddress().getPort());
      assertEquals("body{color:red}", NVServer.get("/lib/site.css").body);
      assertEquals("body{color:red}", Files.readString(NVServer.workDir().resolve("webapps/ROOT/lib/site.css")));
      assertEquals("body{color:red}", NVServer.get("/lib/site.css").body);
      assertEquals(1, fetches.get());

      // a resource the origin doesn't have is neither served nor stored
      NVServer.get("/lib/none.css");
      assertFalse(Files.exists(NVServer.workDir().resolve("webapps/ROOT/lib/none.css")));
    }
    finally
    {
      origin.stop(0);
    }
  }
}
