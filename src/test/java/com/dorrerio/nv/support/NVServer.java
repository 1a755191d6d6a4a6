/*
 * Holds one lazily started web server shared by every test in the JVM. The first baseUrl call
 * rewrites the work folder's hpd.conf and config.ini to local ports, starts MongoStandIn and the
 * empty origin, seeds a page row and starts Jetty. Every request helper goes through baseUrl, so
 * any of them may be the first call. api and apiPost sign in once and reuse the cached token. All
 * state is static and is set only inside synchronized methods.
 */
package com.dorrerio.nv.support;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.dorrerio.nv.util.Config;
import com.dorrerio.stubs.MongoStandIn;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts the web application once per test run, as the start does: Jetty with the real
 * src/main/webapp/WEB-INF/web.xml under /netvision, and the work folder's webapps/ROOT at /, on a
 * free local port. The work folder is
 * target/test-work/work, a copy of the shipped work/ tree (surefire sets NS_WDIR and HPD_ROOT to it).
 * With PGPORT set, the copy's hpd.conf points at that PostgreSQL port. The MongoDB stand-in
 * (MongoStandIn) starts first on a free port, with the user and password of the copy's
 * MONGODB_SERVER, and MONGODB_SERVER is pointed at it. The origin that NVCacheServer fetches missing
 * resources from (config.ini netvision.nvcacheserver.targetserver) is an empty server of its own, to
 * which tests add contexts.
 */
public final class NVServer
{
  public static final String TEST_USER = "nvtest";
  /**
   * Null until the first baseUrl call; that null check is what keeps start to one run.
   */
  private static Server server;
  /**
   * The port Jetty really bound, read after start because the server is created on port 0.
   */
  private static int port;
  /**
   * Cached after the first sign-in that yields a token, then reused by every later api call in
   * this JVM.
   */
  private static String token;
  private static HttpServer origin;

  public static synchronized String baseUrl() throws Exception
  {
    if(server == null)
      start();
    // Helper paths are appended to this, so the paths given to get and post start with a slash.
    return "http://127.0.0.1:" + port + "/netvision";
  }

  /** The origin of NVCacheServer: a path no test has added a context for answers 404. */
  public static synchronized HttpServer origin() throws Exception
  {
    // Called only so that start has run and origin is set.
    baseUrl();
    return origin;
  }

  public static Path workDir()
  {
    // Read from the system property that surefire sets for this JVM, not from the environment.
    return Paths.get(System.getProperty("NS_WDIR"));
  }

  public static String pgPort()
  {
    // Falls back to PostgreSQL's standard port 5432 when PGPORT is unset.
    return System.getenv("PGPORT") == null ? "5432" : System.getenv("PGPORT");
  }

  private static void start() throws Exception
  {
    // The value is split on single spaces, and fields 4 and 5 become the user and password
    // MongoStandIn accepts. The value therefore needs at least six fields.
    String[] mongo = Config.getHPDKeywordValue("MONGODB_SERVER").split(" ");
    // Port 0 lets the system choose a free port; the chosen port is read back from the bound
    // address.
    int mongoPort = MongoStandIn.start("127.0.0.1", 0, mongo[4], mongo[5]).getLocalAddress().getPort();
    Path hpdConf = workDir().resolve("hpd/conf/hpd.conf");
    Files.write(hpdConf, new String(Files.readAllBytes(hpdConf), StandardCharsets.UTF_8)
        .replaceAll("DB_SERVER 127.0.0.1 \\d+", "DB_SERVER 127.0.0.1 " + pgPort())
        .replaceAll("MONGODB_SERVER (\\S+) \\S+ \\d+", "MONGODB_SERVER $1 127.0.0.1 " + mongoPort).getBytes(StandardCharsets.UTF_8));
    // The origin has no contexts, so every path answers 404 until a test adds one; a backlog of 0
    // means the system default.
    origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    origin.start();
    Path configIni = workDir().resolve("webapps/sys/config.ini");
    // Done before Jetty starts, so config.ini already holds the origin's port whenever the web app
    // reads it.
    Files.write(configIni, new String(Files.readAllBytes(configIni), StandardCharsets.UTF_8)
        .replaceAll("netvision.nvcacheserver.targetserver = \\S+", "netvision.nvcacheserver.targetserver = http://127.0.0.1:" + origin.getAddress().getPort())
        .getBytes(StandardCharsets.UTF_8));
    // one page definition, as any installation has: with none, every request reloads all metadata
    sql("test", "insert into nvpagemetadatatable_1 (pageid, pagename) select 998, 'HarnessPage'"
        + " where not exists (select 1 from nvpagemetadatatable_1)");
    server = new Server(0);
    WebAppContext context = new WebAppContext();
    context.setContextPath("/netvision");
    Path root = Files.createDirectories(workDir().resolve("webapps/ROOT"));
    // Resources are looked up first in src/main/webapp and then in webapps/ROOT. These relative
    // paths assume the working directory is the project folder.
    context.setBaseResource(new ResourceCollection(new String[] {new File("src/main/webapp").getAbsolutePath(), root.toString()}));
    context.setDescriptor(new File("src/main/webapp/WEB-INF/web.xml").getAbsolutePath());
    // Parent-first loading makes the web app use the classes of the test class path, the same
    // classes the tests use.
    context.setParentLoaderPriority(true);
    // A deployment failure makes server.start throw, instead of leaving the context unavailable.
    context.setThrowUnavailableOnStartupException(true);
    // and as the server's root web app, as the start serves it
    WebAppContext rootApp = new WebAppContext(root.toString(), "/");
    rootApp.setParentLoaderPriority(true);
    // The collection routes by context path: /netvision goes to the web app and every other path
    // goes to the root app.
    server.setHandler(new ContextHandlerCollection(context, rootApp));
    server.start();
    // The only connector is the one that new Server(0) created.
    port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  /** Runs SQL statements on a database (test or access_control) of the local server as appuser. */
  public static void sql(String database, String... statements) throws Exception
  {
    // Opens a new connection on each call and closes it with its statement. Statements run in
    // order under JDBC's default auto-commit, so earlier ones stay applied if a later one throws.
    try(Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + pgPort() + "/" + database, "appuser", "");
        Statement st = con.createStatement())
    {
      for(String s : statements)
        st.execute(s);
    }
  }

  /** An access token from the sign-in (POST /rest/token) for the test user. */
  public static synchronized String token() throws Exception
  {
    if(token == null)
    {
      // The delete comes first so that reruns against the same database start from exactly one row
      // for the test user.
      sql("access_control", "delete from acluser where user_name = '" + TEST_USER + "'",
          "insert into acluser (user_id, user_name, password) values (9001, '" + TEST_USER + "', 'secret')");
      Response r = post("/rest/token", "username=" + TEST_USER + "&password=secret", "application/x-www-form-urlencoded");
      // If the body has no access_token, token stays null and the next call signs in again.
      token = (String) ((JSONObject) new JSONParser().parse(r.body)).get("access_token");
    }
    return token;
  }

  /** A GET on a path under /netvision. */
  public static Response get(String path) throws Exception
  {
    return send("GET", path, null, null);
  }

  /** A GET on a path under /netvision/rest with the test user's access token added. */
  public static Response api(String path) throws Exception
  {
    // Joins access_token with & when the path already has a query and with ? otherwise. For
    // example, /x?a=1 becomes /rest/x?a=1&access_token=....
    return get("/rest" + path + (path.contains("?") ? "&" : "?") + "access_token=" + token());
  }

  /** A POST on a path under /netvision/rest with the test user's access token added. */
  public static Response apiPost(String path, String body, String contentType) throws Exception
  {
    return post("/rest" + path + (path.contains("?") ? "&" : "?") + "access_token=" + token(), body, contentType);
  }

  public static Response post(String path, String body, String contentType) throws Exception
  {
    return send("POST", path, body, contentType);
  }

  public static Response send(String method, String path, String body, String contentType) throws Exception
  {
    // baseUrl starts the server on first use.
    HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
    c.setRequestMethod(method);
    // Only a non-null body turns on output and sets Content-Type; GET passes null for both.
    if(body != null)
    {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", contentType);
      try(OutputStream out = c.getOutputStream())
      {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
    }
    return new Response(c);
  }

  public static String encode(String value) throws Exception
  {
    return URLEncoder.encode(value, "UTF-8");
  }

  /**
   * Holds one fully read answer, so status, headers and body can be checked after the exchange.
   */
  public static final class Response
  {
    public final int status;
    public final String body;
    public final byte[] bytes;
    public final java.util.Map<String, java.util.List<String>> headers;

    Response(HttpURLConnection c) throws Exception
    {
      status = c.getResponseCode();
      headers = c.getHeaderFields();
      // HttpURLConnection throws from getInputStream for status 400 and above, so those bodies
      // come from the error stream.
      InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
      // getErrorStream returns null when there is no body, which becomes an empty array.
      bytes = in == null ? new byte[0] : in.readAllBytes();
      body = new String(bytes, StandardCharsets.UTF_8);
    }

    public Object json() throws Exception
    {
      // Parses again on every call and returns a JSONObject, a JSONArray or a plain value,
      // depending on the body.
      return new JSONParser().parse(body);
    }
  }
}
