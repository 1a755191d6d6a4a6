package com.dorrerio.nv.db;

import com.dorrerio.nv.dto.NVClusterSlaveInfo;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClusterRedirectRequestController
{
  /**
   * Used with a right shift of 21: the mask covers bits 21 to 23, so the id ranges from 0 to 7.
   */
  static final String slaveIdMaskNumber = "14680064";
  /**
   * Used with a right shift of 19: the mask covers bits 19 to 24, so the id ranges from 0 to 63.
   */
  static final String slaveIdMaskNumber1 = "33030144";
  static BigInteger clusterIdMask = new BigInteger(slaveIdMaskNumber);
  static BigInteger clusterIdMask1 = new BigInteger(slaveIdMaskNumber1);
  /**
   * Selects bit 31, which chooses between the two slave-id layouts in getSlaveId.
   */
  static final String versionMaskNumber = "2147483648";
  static BigInteger versionIdMask = new BigInteger(versionMaskNumber);
  private static String className = "ClusterRedirectRequestController";
  private static String GZIP_ENCODING = "gzip";

  /**
   * Builds the slave URL for the current request, or returns null when it should be served
   * locally. Parsing prKey is not guarded here, so a non-numeric key throws to the caller.
   */
  public static String getRedirectUrl(HttpServletRequest req, String prKey)
  {
    if(!NVCluster.clusterEnable)
      return null;

    int slaveId = getSlaveId(prKey);

    if(slaveId == 0)
      return null;

    // A value of -1 means this node's own id is unknown, so no redirect is attempted rather than
    // risk forwarding to itself.
    if (NVCluster.selfSlaveId == -1)
    {
      Log.errorLog("ClusterRedirectRequestController", "getRedirectUrl", "", "", "NVCluster.selfSlaveId is not set");
      return null;
    }

    if(slaveId == NVCluster.selfSlaveId)
      return null;
    HashMap<Integer,NVClusterSlaveInfo> slaves = NVCluster.getSlaveList();
    if(slaves == null)
      return null;
    NVClusterSlaveInfo slaveEntry = slaves.get(slaveId);
    Log.debugLog("ClusterRedirectRequestController", "getRedirectUrl", "", "", "slaveEntry==" + slaveEntry);
    if(slaveEntry == null)
      return null;
    if(Log.getDebugLevel() > 3)
      Log.debugLog("ClusterRedirectRequestController", "getRedirectUrl", "", "", "getProtocol====" + slaveEntry.getProtocol().equals("https"));
    // Keeps the original request path and query and prefixes originHeader=true.
    String url = slaveEntry.getProtocol() + "://" + slaveEntry.getTomcatIp() + ":" + slaveEntry.getTomcatPort() + req.getRequestURI() + "?originHeader=true&" + req.getQueryString();
    // pass the product key to the slave as internalProductKey
    url = url.replace("?productKey=", "?internalProductKey=");
    // Both forms are needed because the key may be the first parameter or a later one. For
    // example, "?a=1&productKey=9" becomes "?a=1&internalProductKey=9".
    url = url.replace("&productKey=", "&internalProductKey=");
    Log.debugLog(className, "getRedirectUrl: ", "", "", "url: " + url);
    return url;
  }

  /*
   * Return: Returns true if redirect happen or throw something went wrong, otherwise false. 
   */
  public static boolean redirectToSlave(HttpServletRequest req, HttpServletResponse resp, String prKey)
  {
    // Returns false only when the request should be handled locally. Both a completed redirect or
    // proxy and any exception return true.
    Log.debugLog(className, "redirectToSlave", "", "", "method start");
    try
    {
      if(!NVCluster.clusterEnable)
        return false;

      String redirectUrl = getRedirectUrl(req,prKey);

      if(redirectUrl == null)
        return false;

      //If true, redirect to the slave with a 302 status code, otherwise fetch the slave's response and pass it on.
      String isRedirectToSlave = "false";

      // An empty setting keeps the default of proxying; only the exact value "true" selects a 302
      // redirect.
      if(!Config.getValue("nv.redirectToSlave").equals(""))
        isRedirectToSlave = Config.getValue("nv.redirectToSlave");

      if(Log.getDebugLevel() > 3)
        Log.debugLog(className, "redirectToSlave", "", "", "isRedirectToSlave===" + isRedirectToSlave);
      if(isRedirectToSlave.equals("true"))
      {
        resp.setStatus(302);
        resp.setHeader ("Location", redirectUrl); 
        return true;
      }

      String line = "";
      String responseString = "";
      // fetch response of redirect url
      URLConnection url = NVUtils.getURLConnection(redirectUrl);  
      // Lines are concatenated without their terminators, so the proxied body loses its line
      // breaks.
      BufferedReader in = new BufferedReader(new InputStreamReader(url.getInputStream()));
      while ((line = in.readLine()) != null)
      {
        responseString += line;
      }
      in.close();

      //set response to current request response
      resp.getWriter().write(responseString);
      String contentType = url.getContentType();
      if (contentType != null) {
          resp.setContentType(contentType);
      }
      String contentEncoding = url.getContentEncoding();
      if (contentEncoding != null) {
          resp.setHeader("Content-Encoding", contentEncoding);
      }

      // The cast assumes NVUtils returns an HTTP connection. The slave's status is copied only
      // after the body has been written.
      int statusCode = ((HttpURLConnection) url).getResponseCode();
      resp.setStatus(statusCode);
      if(Log.getDebugLevel() > 3)
        Log.debugLog(className, "redirectToSlave", "", "", "http.getResponseCode(): " + statusCode);
      return true; 
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "redirectToSlave", "", "", "Exception:", e);
      // The caller is told the request was handled, so it will not also process it locally.
      return true;
    }
  }
  
  /**
   * Performs a GET to the given URL. It returns "" for any status other than 200 or on an
   * exception, and the read body has its line breaks removed.
   */
  public static String getResponseFromSlave(String redirectUrl) 
  {
    String responseString = "";
    String line = "";
    URLConnection url = null;
    
    try
    {
      // fetch response of redirect url
      HttpURLConnection conn = (HttpURLConnection)NVUtils.getURLConnection(redirectUrl);
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) 
      {
        Log.errorLog("ClusterRedirectRequestController", "getResponseFromSlave", "", "", "Response code :  " + conn.getResponseCode());
        return responseString;
      }
  
      BufferedReader br;
      InputStream is = conn.getInputStream();
      
      // Only gzip-encoded replies are decompressed and decoded as UTF-8; other replies use the
      // platform default charset.
      if(is != null && GZIP_ENCODING.equals(conn.getContentEncoding()))
      {
        // read gzip compressed response
        GZIPInputStream gs = new GZIPInputStream(is);
        br = new BufferedReader(new InputStreamReader(gs, "UTF-8"));
      }
      else
        br = new BufferedReader(new InputStreamReader(is));
      
      while ((line = br.readLine()) != null) 
      {
        responseString += line;
      }
      br.close();
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "getResponseFromSlave", "", "", "Exception:", e);
    }
   
    return responseString;
  }
  
  /**
   * Sends postRequest as a JSON POST body to the slave and returns the reply as one string. The
   * body is written only when it is non-blank; otherwise the POST goes out with no content. A
   * non-200 status or an exception yields "".
   */
  public static String getPOSTReqResponseFromSlave(String redirectUrl, String postRequest) 
  {
    String responseString = "";
    String line = "";
    URLConnection url = null;
    
    try
    {
      // fetch response of redirect url
      HttpURLConnection conn = (HttpURLConnection)NVUtils.getURLConnection(redirectUrl);
      
      // Set the request method and headers
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json");
      conn.setRequestProperty("Accept", "application/json");

      // Write the JSON data to the connection
      if (postRequest != null && !postRequest.trim().isEmpty())
      {
        try (OutputStream os = conn.getOutputStream())
        {
            byte[] input = postRequest.getBytes("UTF-8");
            os.write(input, 0, input.length);
            os.flush();
        }
      }

      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) 
      {
        Log.errorLog("ClusterRedirectRequestController", "getResponseFromSlave", "", "", "Response code :  " + conn.getResponseCode());
        return responseString;
      }
  
      BufferedReader br;
      InputStream is = conn.getInputStream();
      
      // Same decoding rule as the GET helper: gzip is decompressed as UTF-8, and anything else
      // uses the default charset.
      if(is != null && GZIP_ENCODING.equals(conn.getContentEncoding()))
      {
        // read gzip compressed response
        GZIPInputStream gs = new GZIPInputStream(is);
        br = new BufferedReader(new InputStreamReader(gs, "UTF-8"));
      }
      else
        br = new BufferedReader(new InputStreamReader(is));
      
      while ((line = br.readLine()) != null) 
      {
        responseString += line;
      }
      br.close();
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "getResponseFromSlave", "", "", "Exception:", e);
    }
   
    return responseString;
  }
  
  /**
   * new BigInteger runs outside the other overload's try block. A null or non-numeric key
   * therefore throws instead of returning 0.
   */
  public static int getSlaveId(String keyS)
  {
    return getSlaveId(new BigInteger(keyS));
  }

  /**
   * With bit 31 set, the id comes from bits 19 to 24: 2150105088 is 2147483648 plus 5 times
   * 524288, which gives 5. Otherwise it comes from bits 21 to 23: 6291456 is 3 times 2097152,
   * which gives 3. Any exception is logged and yields 0, which callers treat as "do not redirect".
   */
  public static int getSlaveId(BigInteger key)
  {
    int slaveId = 0;
    try
    {
      Log.debugLog("ClusterRedirectRequestController", "getSlaveId", "", "", "Method Called");
      BigInteger version = key.and(versionIdMask);
      BigInteger versionBit = version.shiftRight(31);
      // versionBit can only be 0 or 1 after masking bit 31 and shifting.
      if(Integer.parseInt(versionBit.toString()) == 1)
      {
        BigInteger slaveIdBits = key.and(clusterIdMask1);
        slaveIdBits = slaveIdBits.shiftRight(19);
        slaveId = Integer.parseInt(slaveIdBits.toString());
      }
     else
     {
       BigInteger slaveIdBits = key.and(clusterIdMask);
       slaveIdBits = slaveIdBits.shiftRight(21);
       slaveId = Integer.parseInt(slaveIdBits.toString());
     } 
      Log.debugLog("ClusterRedirectRequestController", "getSlaveId", "", "", "Method Called SlaveId = " + slaveId);
    }catch(Exception e)
    {
      Log.stackTraceLog(className, "getSlaveId", "", "", "Exception:",e);
    }

    return slaveId;
  }

  /**
   * Unlike the request-based overload, this one takes the query string directly and leaves
   * productKey parameters unrenamed. The path defaults to the active-pages endpoint, and a
   * non-null returnURL replaces it.
   */
  public static String getRedirectUrl(String query, String prKey, String returnURL)
  {
    if(!NVCluster.clusterEnable)
      return null;

    String url = "";
    int slaveId = getSlaveId(prKey);

    if(slaveId == 0)
      return null;

    if(slaveId == NVCluster.selfSlaveId)
      return null;
    HashMap<Integer,NVClusterSlaveInfo> slaves = NVCluster.getSlaveList();
    if(slaves == null)
      return null;
    NVClusterSlaveInfo slaveEntry = slaves.get(slaveId);
    if(slaveEntry == null)
      return null;
    String path = "/netvision/rest/webapi/activepages";
    if(returnURL != null)
      path = returnURL;
    url = slaveEntry.getProtocol() + "://" + slaveEntry.getTomcatIp() + ":" + slaveEntry.getTomcatPort() + path + "?originHeader=true&" + query;

    return url;
  }
 
  /**
   * Returns only the slave's scheme, host and port with no path, under the same null rules as
   * getRedirectUrl.
   */
  public static String getUrl(String prKey)
  {
    if(! NVCluster.clusterEnable)
      return null;

    String url = "";
    int slaveId = getSlaveId(prKey);

    if(slaveId == 0)
      return null;

    if(slaveId == NVCluster.selfSlaveId)
      return null;
    HashMap<Integer,NVClusterSlaveInfo> slaves = NVCluster.getSlaveList();
    if(slaves == null)
      return null;
    
    NVClusterSlaveInfo slaveEntry = slaves.get(slaveId);
    if(slaveEntry == null)
      return null;
    
    url = slaveEntry.getProtocol() + "://" + slaveEntry.getTomcatIp() + ":" + slaveEntry.getTomcatPort();
    Log.debugLog(className, "getUrl: ", "", "", "url: " + url);
     
    return url;
  }

  /**
   * Forwards the incoming POST body to the owning slave and returns the reply with line breaks
   * removed. Null is returned only for the routing cases. Any exception after that leaves response
   * null, so the method throws NullPointerException instead of returning.
   */
  public static  String sendPost(HttpServletRequest req, String prKey) throws IOException 
  {
    StringBuffer response = null;
    if(! NVCluster.clusterEnable)
      return null;
    try{
      String url = "";
      int slaveId = getSlaveId(prKey);
  
      if(slaveId == 0)
        return null;
  
      if(slaveId == NVCluster.selfSlaveId)
        return null;
      HashMap<Integer,NVClusterSlaveInfo> slaves = NVCluster.getSlaveList();
      if(slaves == null)
        return null;
      NVClusterSlaveInfo slaveEntry = slaves.get(slaveId);
    
      url = slaveEntry.getProtocol() + "://" + slaveEntry.getTomcatIp() + ":" + slaveEntry.getTomcatPort() + req.getRequestURI() + "?originHeader=true&" + req.getQueryString();
      URLConnection con = NVUtils.getURLConnection(url);
      ((HttpURLConnection)con).setRequestMethod("POST");
      con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

  
      // Send post request
      con.setDoOutput(true);
      // The original request body is copied to the slave.
      DataOutputStream wr = new DataOutputStream(con.getOutputStream());
      InputStream body = req.getInputStream();
      // The request body is copied in 4096-byte chunks, so bodies of any size are streamed rather
      // than held in memory.
      byte[] buf = new byte[4096];
      int n;
      while ((n = body.read(buf)) != -1)
        wr.write(buf, 0, n);
      wr.flush();
      wr.close();
  
      int responseCode = ((HttpURLConnection)con).getResponseCode();
      Log.debugLog(className, "sendPost", "", "", "\nSending 'POST' request to URL : " + url + " , Response Code: " + responseCode);
  
      // HttpURLConnection throws IOException from getInputStream for error statuses, so such
      // replies end in the exception path.
      BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
      String inputLine;
      response = new StringBuffer();
  
      while ((inputLine = in.readLine()) != null) {
              response.append(inputLine);
      }
      in.close();
    }catch(Exception e){
      Log.stackTraceLog(className, "sendPost", "", "", "Exception:",e);
    }
    if (response == null)
        throw new NullPointerException();
    return response.toString();

  }
}
