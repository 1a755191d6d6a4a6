/*
 * Handles error dispatches by fetching the missing resource from a configured upstream server,
 * streaming it to the client and keeping a copy under a local base directory, so a later request
 * for it is redirected to the stored file. init fills static settings that every request shares:
 * the base directory, the upstream URL and an optional proxy for a shared HttpClientBuilder. doGet
 * derives a request path and a disk path from the error message, then either redirects or fetches
 * with a new client. The body goes to the client and to a temporary file together, and the file
 * takes its final name only after the full copy. Disk paths are checked with isInsideBaseDir
 * before files are read, created or renamed.
 */
package com.dorrerio.nv.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;

public class NVCacheServer extends HttpServlet {
	
	private static final String className = "NVCacheServer";
	private static final long serialVersionUID = 1L;
	private static String myUrl = "";
	/**
	 * doGet appends the request path to this text verbatim.
	 */
	private static String targetserver = "http://127.0.0.1/";
	static private ServletContext servletContext = null;
	private CloseableHttpClient webclient = null;

	private static String baseDir = "/tmp";
	private static HttpClientBuilder hcb = null;
	private static HttpHost wproxy = null;

	/**
	 * Runs before any request; a setting that is blank after trim keeps its default.
	 */
	public void init() throws ServletException 
	{
		servletContext = this.getServletContext();
		baseDir = System.getenv("NS_WDIR") + "/webapps/ROOT";

		String tms = Config.getValue("netvision.nvcacheserver.path");
		if (!tms.trim().equals("")) {
		  myUrl = tms;
		}
		
		tms = Config.getValue("netvision.nvcacheserver.targetserver");
		if (!tms.trim().equals("")) {
		  targetserver = tms;
		}
	    
		
		tms = Config.getValue("netvision.nvcacheserver.proxy");
		if (!tms.trim().equals("")) 
		{
			// A missing port defaults to 80, e.g. host1 becomes host1:80 and splits into host1 and
			// 80; a port that is not a number makes parseInt throw and init fails.
			if(tms.indexOf(":") == -1)
				tms = tms + ":80";
			
		  String host = tms.split(":")[0];
		  int port = Integer.parseInt(tms.split(":")[1]);

		    wproxy = new HttpHost(host, port);
		}

		hcb = HttpClientBuilder.create();
		if(wproxy != null)
		{
		  DefaultProxyRoutePlanner proxyRoutePlanner = new DefaultProxyRoutePlanner(wproxy);
		  hcb.setRoutePlanner(proxyRoutePlanner);
		  System.out.println("webclient, proxy set.");
		}

	    System.out.println("Configuration Loaded. Basedir - " + baseDir + ", cacheserver base url - " + tms + ", target server - " + targetserver);
	}

	/**
	 * True only for a path inside baseDir that exists, whether as a file or as a directory.
	 */
	private boolean isUrlAvailable(String rurl)
	{
		String disk_path = baseDir + "/" + rurl;
		System.out.println("Resource url - " + rurl + " and disk path - " + disk_path);
		if(!isInsideBaseDir(rurl))
		{
			return false;
		}
		File tmpDir = new File(disk_path);
		return tmpDir.exists();
	}

	/**
	 * Canonical paths fold .. segments and follow symbolic links, and Path.startsWith compares
	 * whole name elements, so ../x or a sibling directory such as ROOT2 gives false, as does an
	 * IOException.
	 */
	private boolean isInsideBaseDir(String rurl)
	{
		try {
			File base = new File(baseDir).getCanonicalFile();
			File target = new File(baseDir + "/" + rurl).getCanonicalFile();
			return target.toPath().startsWith(base.toPath());
		}
		catch(IOException e)
		{
			return false;
		}
	}
	
	/**
	 * The result of mkdirs is not checked, so false comes back only when a call throws.
	 */
	private boolean check_and_create_disk_path(String rurlPath)
	{
		String disk_path = baseDir + "/" + rurlPath;
		System.out.println("Path to create - " + disk_path);

		try {
			File tmpDir = new File(disk_path);
			tmpDir.mkdirs();
		}
		catch(Exception e)
		{
			System.out.println("Failed to create recursive directory - " + e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Splits at the last slash so the parent directories exist first, e.g. img/a/b.png.tmp17
	 * creates img/a; returns a stream that truncates the file, or null on any failure, which the
	 * caller reads as do not cache, and the caller must close it.
	 */
	private OutputStream get_disk_output_stream(String rurl) 
	{
		String rurlOld = rurl;
		String lastSection = "";
		String rurlpart = "";
		if(!isInsideBaseDir(rurl))
		{
			System.out.println("Resource path is outside of base dir - " + rurl);
			return null;
		}
		if(rurl.lastIndexOf('/') != -1)
		{
			lastSection = rurl.substring(rurl.lastIndexOf('/') + 1);
			rurlpart = rurl.substring(0, rurl.lastIndexOf('/'));
		}

		try
		{
		  if(!rurlpart.equals("") && !check_and_create_disk_path(rurlpart))
		  {
			  return null;
		  }
		  
		  String disk_path = baseDir + "/" + rurl;
		  File tmpFile = new File(disk_path);
		  try 
		  {
			  tmpFile.createNewFile();
		  }
		  catch(Exception e)
		  {
			  System.out.println("Failed to create new file - " + disk_path + " exception - " + e.toString());
			  return null;
		  }
		  return new FileOutputStream(tmpFile, false);
		} 
		catch (Exception e) 
		{
		  System.out.println("Failed to get disk output stream, exception - " + e.toString());
		  return null;
		}
		
	}
	
	/**
	 * Needs the container's error message attribute; the path is its first bracketed part, e.g.
	 * text containing [/img/a.png] yields /img/a.png.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		String url_key = (String) request.getAttribute("javax.servlet.error.message");
		
		 Pattern MY_PATTERN = Pattern.compile("\\[(.*?)\\]");
	     Matcher m = MY_PATTERN.matcher(url_key);
	     if (m.find()) {
	      url_key = m.group(1);
	     }
	    
	     if(url_key.indexOf("http")==0)
	     {
	    	url_key = url_key.substring(8);
	    	url_key = url_key.substring(url_key.indexOf("/"));
	     }
		
		System.out.println("Request Url - " +  url_key);
		String url_key_disk = url_key;
		
	    // The disk path is the text after the first & and then after the first #, e.g.
	    // /page?x=1&img/a.png gives img/a.png.
	    if (url_key_disk.indexOf('&') != -1) {
	      url_key_disk = url_key_disk.substring(url_key_disk.indexOf('&') + 1);
	    }
	    if (url_key_disk.indexOf('#') != -1) {
	      url_key_disk = url_key_disk.substring(url_key_disk.indexOf('#') + 1);
	    }
	    
	    System.out.println("Path of resource - " + url_key_disk);
	    // The redirect keeps this encoded form while the file system uses the decoded one, e.g.
	    // a%20b.png is stored as a b.png.
	    String url_key_path = url_key_disk;
	    
	    try {
			url_key_disk = URLDecoder.decode(url_key_disk, "UTF-8");
			System.out.println("Path - " + url_key_disk);
		} 
	    catch (UnsupportedEncodingException e) 
	    {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			e.printStackTrace();
		}
	    
		if(this.isUrlAvailable(url_key_disk))
		{
			System.out.println("Content Already exist, Redirecting to local url");
			// Adds a leading slash when it is missing so the redirect is relative to the site
			// root.
			response.sendRedirect(url_key_path.startsWith("/") ? url_key_path : "/" + url_key_path);
			return;
		}
		
		System.out.println("HttpGet Url - " + targetserver + url_key + " stringify=> " +  (targetserver + url_key).toString());
        // Fetches url_key, which still holds the text cut from the disk path; only the User-Agent
        // header is forwarded.
        HttpGet httpGet = new HttpGet(targetserver + url_key);
		httpGet.addHeader("User-Agent", request.getHeader("User-Agent"));

			// Reached only if init did not build the shared builder; it repeats init's proxy
			// setup.
			if (null == hcb) 
			{
				hcb = HttpClientBuilder.create();
				if (null != wproxy) 
				{
					DefaultProxyRoutePlanner proxyRoutePlanner = new DefaultProxyRoutePlanner(wproxy);
					hcb.setRoutePlanner(proxyRoutePlanner);
				}

			}
			System.out.println("creating new connection");
			CloseableHttpClient webclient;
			try {
				webclient = hcb.build();
			} 
			catch (Exception e) 
			{
				System.out.println("Exception occurred while creating client - ex - " + e.toString());
				Log.stackTraceLog(className, "", "", "", "Exception - ", e);
				e.printStackTrace();
				return;
			}
			// get the response to check if needed
			CloseableHttpResponse response_webServer = null;
			try 
			{
				response_webServer = webclient.execute(httpGet);
			} 
			catch (Exception e) 
			{
				System.out.println("Failed to fetch Url from main server." + e.toString());
				Log.stackTraceLog(className, "", "", "", "Exception - ", e);
				e.printStackTrace();
				webclient.close();
				return;
			}
			
			int statusCode = ((HttpResponse) response_webServer).getStatusLine().getStatusCode();
			// Only 200, 204, 301 and 302 go on; any other status returns without writing to the
			// response.
			if (statusCode != 200 && statusCode != 301 && statusCode != 302 && statusCode != 204) 
			{
				System.out.println("Invalid Response received. status code - " + statusCode);
				System.out.println("Closing the connection");
				webclient.close();
				return;
			}
			
			// Content-Length is not copied, leaving the length of the streamed body to the
			// container; setHeader replaces earlier values, so a repeated header keeps only its
			// last value.
			Header[] h = ((HttpResponse) response_webServer).getAllHeaders();
			for (int j = 0; j < h.length; j++) {
				String key = h[j].getName();
				if (key.equalsIgnoreCase("Content-Length"))
					continue;
				String value = h[j].getValue();
				response.setHeader(key, value);
			}

			HttpEntity entity = ((HttpResponse) response_webServer).getEntity();
			if (entity == null)
			{
				System.out.println("Closing the connection");
				response_webServer.close();
				webclient.close();
				return;
			}

			// The thread id keeps concurrent fetches of one resource apart, e.g. img/a.png on
			// thread 17 writes img/a.png.tmp17.
			String url_key_tmp = url_key_disk + ".tmp" + Thread.currentThread().getId();
			OutputStream disk_stream = this.get_disk_output_stream(url_key_tmp);
			// A null stream only turns caching off; the client still gets the body.
			if(disk_stream != null)
			{
				System.out.println("Content will be saved into disk");
			}

			ServletOutputStream out = response.getOutputStream();
			InputStream content = entity.getContent();
			int size = 0;

			try {
				int len = 0;
				// Each 32 KiB chunk is written to the client and then to the temporary file.
				byte[] buf = new byte[32 * 1024];
				while ((len = content.read(buf)) != -1) {
					size += len;
					out.write(buf, 0, len);
					if(disk_stream != null)
						disk_stream.write(buf, 0, len);
				}
				// The complete copy takes the resource's name before the answer ends.
				if(disk_stream != null)
				{
					// Closed before the rename so the file is complete; if the final name is
					// outside baseDir or the rename fails, the temporary file is deleted.
					disk_stream.close();
					if(!isInsideBaseDir(url_key_disk) ||
						!new File(baseDir + "/" + url_key_tmp).renameTo(new File(baseDir + "/" + url_key_disk)))
					{
						new File(baseDir + "/" + url_key_tmp).delete();
					}
				}
			}
			catch(Exception e)
			{
				System.out.println("Failed to save Content into file - " + e.toString());
				Log.stackTraceLog(className, "", "", "", "Exception - ", e);
				e.printStackTrace();
				// On a failed copy the partial temporary file is deleted and the client is closed
				// before returning.
				if(disk_stream != null)
				{
					disk_stream.close();
					new File(baseDir + "/" + url_key_tmp).delete();
				}
				webclient.close();
				return;
			}
			finally {
				// Runs after both the normal path and the catch, releasing both output streams and
				// the upstream body and response.
				out.close();
				if(disk_stream != null)
				{
					disk_stream.close();
				}
				content.close();
				response_webServer.close();
			}

			System.out.println("Successfully created Response.");
			System.out.println("Closing the connection");
			webclient.close();
			return;
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// POST is refused with status 400 and no body.
		response.setStatus(400);
	}

}
