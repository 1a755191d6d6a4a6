/*
 * Each call makes one blocking POST: it reads the address from Config, form-encodes the two times,
 * writes the body, reads the whole answer as UTF-8 and always disconnects. Every failure is logged
 * and returned as "", so a caller cannot tell a failure from an empty answer.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts a time window to the page-metrics service whose address config.ini gives as
 * nv.compareBT.url and returns the body of its answer (JSON with a "data" array of page metrics).
 */
public class HttpURLConnectionExample
{
  static String className = "HttpURLConnectionExample";

  /**
   * Sends startTime and endTime (epoch milliseconds, as text) form-encoded. Returns "" when no
   * address is set or the request fails (an error status included).
   */
  public static String sendPost(String startTime, String endTime)
  {
    String url = Config.getValue("nv.compareBT.url");
    if(url.equals(""))
    {
      Log.errorLog(className, "sendPost", "", "", "nv.compareBT.url is not set in config.ini");
      return "";
    }

    HttpURLConnection con = null;
    try
    {
      // A null time makes encode throw, which the catch turns into "".
      String body = "startTime=" + URLEncoder.encode(startTime, "UTF-8") + "&endTime=" + URLEncoder.encode(endTime, "UTF-8");
      con = NVUtils.getURLConnection(url);
      con.setRequestMethod("POST");
      // Must precede getOutputStream, which HttpURLConnection refuses to open for a connection not
      // marked for output.
      con.setDoOutput(true);
      con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      // Closing the stream finishes the body before the response code is read.
      try (OutputStream os = con.getOutputStream())
      {
        os.write(body.getBytes(StandardCharsets.UTF_8));
      }

      int responseCode = con.getResponseCode();
      Log.debugLog(className, "sendPost", "", "", "POST " + url + " response code " + responseCode);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // For a status of 400 or more getInputStream throws, which lands in the catch; that is how
      // an error status ends up as "".
      try (InputStream in = con.getInputStream())
      {
        in.transferTo(out);
      }
      // Decoded as UTF-8 whatever charset the response declares.
      return out.toString(StandardCharsets.UTF_8.name());
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "sendPost", "", "", "Exception - ", e);
      return "";
    }
    finally
    {
      if(con != null)
        con.disconnect();
    }
  }
}
