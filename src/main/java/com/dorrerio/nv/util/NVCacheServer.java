/*
 * On each request, doGet derives a relative path and checks it against the disk under baseDir. A
 * cached file is answered with a redirect. Otherwise it builds a client from the shared builder,
 * fetches targetserver plus the path, and copies each chunk both to the response and to a
 * per-thread temporary file, which is renamed into place once complete. init fills the static
 * settings that every request shares, so it must run before the first doGet. Each disk path is
 * checked with isInsideBaseDir before it is read or written.
 */
package com.dorrerio.nv.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;

/**
 * Servlet that serves a resource from a disk cache under baseDir. On a miss it fetches the
 * resource from targetserver and streams it to the client while writing a copy to disk. The
 * requested URL is read from the error request_uri attribute, so this servlet runs as an
 * error-page target.
 */
public class NVCacheServer  extends HttpServlet {
  private final static String className = "NVCacheServer";
  private static final long serialVersionUID = 1L;

  private static String myUrl               = "";

  /**
   * Upstream prefix, joined directly to the request path; a non-blank config value replaces it in
   * init.
   */
  private static String targetserver        = "http://127.0.0.1/";

  private static ServletContext servletContext = null;

  /**
   * Root of the disk cache; init replaces it with the NS_WDIR environment value followed by
   * "/webapps/ROOT".
   */
  private static String baseDir              = "/tmp";

  /**
   * Builder and proxy are static, so every request and servlet instance builds its clients from
   * the same settings.
   */
  private static HttpClientBuilder hcb = null;
  private static HttpHost wproxy = null;


  public void init() throws ServletException {
    servletContext = getServletContext();

    baseDir = System.getenv("NS_WDIR") + "/webapps/ROOT";

    // A blank config value leaves the field's default in place; the same holds for the target
    // server and the proxy below.
    String path = Config.getValue("netvision.nvcacheserver.path");
    if (!path.trim().equals(""))
      myUrl = path;

    String targetServer = Config.getValue("netvision.nvcacheserver.targetserver");
    if (!targetServer.trim().equals("")) { targetserver = targetServer; }

    String proxy = Config.getValue("netvision.nvcacheserver.proxy");
    if (!proxy.trim().equals("")) {
      // A proxy given without a port gets port 80, e.g. "cachehost" becomes "cachehost:80" and
      // splits into host "cachehost" and port 80.
      if (proxy.indexOf(":") == -1) proxy = proxy + ":80";
      String proxys = proxy;
      String[] proxysa = proxy.split(":");
      wproxy = new HttpHost(proxysa[0], Integer.parseInt(proxysa[1]));
    }

    hcb = HttpClientBuilder.create();

    // With a route planner set, every client built from hcb sends its requests through wproxy.
    if(wproxy != null) {
      DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(wproxy);
      hcb.setRoutePlanner(routePlanner);
      System.out.println("webclient, proxy set.");
    }

    System.out.println("Configuration Loaded." +
                       " Basedir - " + baseDir +
                       ", cacheserver base url - " + proxy +
                       ", target server - " + targetserver);
   
    
  }

  /**
   * Both paths are canonicalized, so ".." segments and symlinks are resolved before comparing. The
   * separator appended to the base stops a sibling from matching: with base "/w/ROOT",
   * "/w/ROOT2/x" fails against prefix "/w/ROOT/". A resolution error counts as outside.
   */
  private static boolean isInsideBaseDir(String diskPath) {
    try {
      String base = new File(baseDir).getCanonicalPath();
      String target = new File(diskPath).getCanonicalPath();
      String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
      return target.equals(base) || target.startsWith(basePrefix);
    } catch (IOException e) {
      System.out.println("Failed to resolve disk path - " + e.toString());
      return false;
    }
  }

  /**
   * True only when the decoded path stays inside baseDir and something exists there, whether a
   * file or a directory.
   */
  private boolean isUrlAvailable(String resourceUrl) {
    String diskPath = baseDir + "/" + resourceUrl;
    System.out.println("Resource url - " + resourceUrl + " and disk path - " + diskPath);
    if (!isInsideBaseDir(diskPath)) {
      System.out.println("Disk path is outside base directory - " + diskPath);
      return false;
    }
    return (new File(diskPath)).exists();
  }

  /**
   * True means the directory lies inside baseDir and mkdirs threw nothing; a directory that
   * already exists also gives true.
   */
  private boolean check_and_create_disk_path(String relativeDir) {
    String diskPath = baseDir + "/" + relativeDir;
    System.out.println("Path to create - " + diskPath);
    if (!isInsideBaseDir(diskPath)) {
      System.out.println("Disk path is outside base directory - " + diskPath);
      return false;
    }
    try {
      (new File(diskPath)).mkdirs();
    } catch (Exception e) {
      System.out.println("Failed to create recursive directory - " + e.toString());
      return false;
    }
    return true;
  }

  /**
   * Splits at the last '/': "img/a/b.png.tmp57" gives directory "img/a", which is created first.
   * It then creates the file and returns a stream that truncates it. Any failure, including a path
   * outside baseDir, returns null, which doGet treats as "do not cache".
   */
  private OutputStream get_disk_output_stream(String path) {
    String fullpath = path;
    String pathPart = "";
    String finalPart = "";
    if (path.lastIndexOf('/') != -1) {
      finalPart = path.substring(path.lastIndexOf('/') + 1);
      pathPart = path.substring(0, path.lastIndexOf('/'));
    }
    try {
      if (!pathPart.equals("")) {
        if (!check_and_create_disk_path(pathPart)) {
          return null;
        }
      }

      String diskPath = baseDir + "/" + path;
      if (!isInsideBaseDir(diskPath)) {
        System.out.println("Disk path is outside base directory - " + diskPath);
        return null;
      }
      File newfile = new File(diskPath);
      try {
        // createNewFile returns false for an existing file without throwing, and the stream opened
        // below then truncates that file.
        newfile.createNewFile();
      } catch(Exception wex) {
        System.out.println("Failed to create new file - " + diskPath + " exception - " + wex.toString());
        return null;
      }
      return new FileOutputStream(newfile, false);
    } catch (Exception e) {
      System.out.println("Failed to get disk output stream, exception - " + e.toString());
    }
    return null;
  }

  protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    // The failed request's path is in the error request_uri attribute (the error message holds the
    // container's reason text); it is taken relative to this context, whose resources include baseDir.
    String requestUrl = ((String)request.getAttribute("javax.servlet.error.request_uri")).substring(request.getContextPath().length());
    if (requestUrl.indexOf("http") == 0) {
      String slashStripped = requestUrl.substring(8);
      requestUrl = slashStripped.substring(slashStripped.indexOf("/"));
    }

    System.out.println("Request Url - " + requestUrl);

    String resourceUrl = requestUrl;
    // The resource path is the text after the first '&', e.g. "/fetch&img/a.png" gives
    // "img/a.png". A '#' then cuts again, after its first occurrence.
    if (requestUrl.indexOf('&') != -1) {
      resourceUrl = requestUrl.substring(requestUrl.indexOf('&') + 1);
    }

    if (resourceUrl.indexOf('#') != -1) {
      resourceUrl = resourceUrl.substring(resourceUrl.indexOf('#') + 1);
    }

    System.out.println("Path of resource - " + resourceUrl);
    String resourcePath = resourceUrl;
    // Decode the encoded url path
    try {
        // Only the disk path is decoded. resourcePath stays encoded for the redirect, requestUrl for
        // the upstream request, and '+' decodes to a space.
        resourceUrl = URLDecoder.decode(resourceUrl, "UTF-8");
        System.out.println("Path - " + resourceUrl);
    } catch (UnsupportedEncodingException wex) {
        Log.stackTraceLog(className, "", "", "", "Exception - ", wex);
    }
    // The redirect uses the still-encoded path, with a leading slash added when missing:
    // "img/a.png" becomes "/img/a.png".
    if (isUrlAvailable(resourceUrl)) {
      System.out.println("Content Already exist, Redirecting to local url");
      response.sendRedirect(resourcePath.startsWith("/") ? resourcePath : "/" + resourcePath);
      return;
    }

    // The upstream URL uses the undecoded requestUrl, including any '&' and '#' parts.
    HttpGet httpRequest = new HttpGet(targetserver + requestUrl);

    String userAgent = request.getHeader("User-Agent");

    httpRequest.addHeader("User-Agent", userAgent);

    // hcb is null only when init has not set it; it is rebuilt here with the same proxy.
    if(hcb == null) {
      hcb = HttpClientBuilder.create();
      if(wproxy != null) {
        DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(wproxy);
        hcb.setRoutePlanner(routePlanner);
      }
    }
    System.out.println("creating new connection");
    CloseableHttpClient webclient;
    try {
      // A new client is built for each request and closed on every return path below.
      webclient = hcb.build();
    } catch (Exception mnoex) {
      System.out.println("Exception occurred while creating client - ex - " + mnoex.toString());
      Log.stackTraceLog(className, "", "", "", "Exception - ", mnoex);
      return;
    }

    CloseableHttpResponse  httpResponse = null;
    try {
      httpResponse = webclient.execute(httpRequest);
    } catch(Exception e) {
      System.out.println("Failed to fetch Url from main server." + e.toString());
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      webclient.close();
      return;
    }

    int responseCode = httpResponse.getStatusLine().getStatusCode();

    // Only 200, 301, 302 and 204 go on. For any other status the servlet returns without writing
    // status, headers or body.
    if (responseCode == 200 ||
	  responseCode == 301 ||
	  responseCode == 302 ||
	  responseCode == 204) {
      // do nothing
    } else {
      System.out.println("Invalid Response received. status code - " + responseCode);
      System.out.println("Closing the connection");
      webclient.close();
      return;
    }

    // The status and the origin's headers go before the body; the container counts the length.
    response.setStatus(responseCode);
    Header[] srcHeaders = httpResponse.getAllHeaders();
    for(int i = 0; i<srcHeaders.length; i++) {
      if (!srcHeaders[i].getName().equalsIgnoreCase("Content-Length"))
        response.setHeader(srcHeaders[i].getName(), srcHeaders[i].getValue());
    }

    // An answer without a body (e.g. 204) is passed on as it is, and nothing is cached.
    HttpEntity entity = httpResponse.getEntity();
    if (entity == null) {
      System.out.println("Closing the connection");
      httpResponse.close();
      webclient.close();
      return;
    }

    // The disk file is opened before streaming, under a temporary name until the copy completes. A
    // null writer means the content is not cached.
    String tmpUrl = resourceUrl + ".tmp" + Thread.currentThread().getId();
    // The thread id keeps two concurrent misses for the same resource apart: "img/a.png" on thread
    // 57 is written as "img/a.png.tmp57".
    OutputStream diskWriter = get_disk_output_stream(tmpUrl);
    if (diskWriter != null) { System.out.println("Content will be saved into disk"); }

    ServletOutputStream sout = response.getOutputStream();
    InputStream input = entity.getContent();


    int downloadLength = 0;
    try {
      // Each 32 KB chunk goes to the client first and then to disk, so a disk error can stop the
      // copy after the client has already received part of the body.
      byte[] buffer = new byte[32768];
      int bytesRead;

      while ((bytesRead = input.read(buffer)) != -1) { 
        downloadLength += bytesRead;
        // Write to Client
        sout.write(buffer, 0, bytesRead);

        // Write to Disk Stream
        if (diskWriter != null) {
          diskWriter.write(buffer, 0, bytesRead);
        }
      }
      // The complete copy takes the resource's name before the answer ends.
      if (diskWriter != null) {
        diskWriter.close();
        // If the rename fails or the target leaves baseDir, the temporary file is deleted. The
        // client has still received the full body.
        if (!isInsideBaseDir(baseDir + "/" + resourceUrl) ||
            !new File(baseDir + "/" + tmpUrl).renameTo(new File(baseDir + "/" + resourceUrl))) {
          new File(baseDir + "/" + tmpUrl).delete();
        }
      }
    } catch (Exception e) {
      System.out.println("Failed to save Content into file - " + e.toString());
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      // A partial disk copy would later be served as cached, so it is removed.
      if (diskWriter != null) {
        diskWriter.close();
        new File(baseDir + "/" + tmpUrl).delete();
      }
      webclient.close();
      return;
    } finally {
      // The finally block runs on both the success and the error paths; closing sout completes the
      // response.
      sout.close();
      if (diskWriter != null) { diskWriter.close(); }
      input.close();
      httpResponse.close();
    }

    System.out.println("Successfully created Response.");
    System.out.println("Closing the connection");
    webclient.close();
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    // POST gets a bare 400 status with no body and no caching.
    response.setStatus(400);
  }

}
