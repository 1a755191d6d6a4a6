package com.dorrerio.nv.support;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web application once per test run, as the start does: Jetty with the real
 * src/main/webapp/WEB-INF/web.xml under /netvision, on a free local port. The work folder is
 * target/test-work, a copy of the shipped work/ tree (surefire sets NS_WDIR and HPD_ROOT to it).
 * With PGPORT set, the copy's hpd.conf points at that PostgreSQL port.
 */
public final class NVServer
{
  private static Server server;
  private static int port;

  public static synchronized String baseUrl() throws Exception
  {
    if(server == null)
      start();
    return "http://127.0.0.1:" + port + "/netvision";
  }

  public static Path workDir()
  {
    return Paths.get(System.getProperty("NS_WDIR"));
  }

  private static void start() throws Exception
  {
    String pgPort = System.getenv("PGPORT");
    if(pgPort != null)
    {
      Path hpdConf = workDir().resolve("hpd/conf/hpd.conf");
      Files.write(hpdConf, new String(Files.readAllBytes(hpdConf), StandardCharsets.UTF_8)
          .replaceAll("DB_SERVER 127.0.0.1 \\d+", "DB_SERVER 127.0.0.1 " + pgPort).getBytes(StandardCharsets.UTF_8));
    }
    server = new Server(0);
    WebAppContext context = new WebAppContext();
    context.setContextPath("/netvision");
    context.setResourceBase(new File("src/main/webapp").getAbsolutePath());
    context.setDescriptor(new File("src/main/webapp/WEB-INF/web.xml").getAbsolutePath());
    context.setParentLoaderPriority(true);
    context.setThrowUnavailableOnStartupException(true);
    server.setHandler(context);
    server.start();
    port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  /** A GET on a path under /netvision; returns the status and the body. */
  public static Response get(String path) throws Exception
  {
    HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
    return new Response(c);
  }

  public static final class Response
  {
    public final int status;
    public final String body;

    Response(HttpURLConnection c) throws Exception
    {
      status = c.getResponseCode();
      InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
      body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
