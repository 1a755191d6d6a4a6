/*
 * Keeps a cache of files on disk and serves it over HTTP. GET requests read or raise a resource
 * version that is stored in a version file under basepath. POST requests report which
 * client-listed URLs have no stored copy yet, report the modification times of stored copies, or
 * save a request body as the copy of a URL. doGet and doPost choose the handler from the uri
 * parameter, and every handler uses the static basepath that init sets when the servlet loads, so
 * init must run before any request. Stored files live at basepath/version/host/urlpath, and each
 * lookup or write is checked with isInsideBase before it is used.
 */
package com.dorrerio.test;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UploadServlet extends HttpServlet {
	
	/** This contains path to location where all the uploaded resources will be stored */
    private static String basepath = "/tmp";
    /**
     * Tag passed to Log.stackTraceLog when lastModified cannot parse a listed URL.
     */
    private static String className = "UploadServlet";
    private static final long serialVersionUID = 1L;
    

    
    public UploadServlet() {}         
    
    /** This function will be called when the servlet will load, sets the path to directory which will contain the stored resources*/
    public void init(){
    	System.out.println("UploadServlet init() called"); 
    	if (getServletContext().getInitParameter("file-upload") != null) {
    		basepath = getServletContext().getInitParameter("file-upload");
    	}
    	
    	// The final basepath is the NS_WDIR environment value followed directly by the
    	// SR.DownloadBasePath config value, with no separator added between them; the check below
    	// falls back to the staticResources folder only when that joined string is empty.
    	basepath = System.getenv("NS_WDIR") + Config.getValue("SR.DownloadBasePath");
    	System.out.println("System.getenv(\"NS_WDIR\")  :" + System.getenv("NS_WDIR"));
    	if(basepath.equals(""))
    		basepath = System.getenv("NS_WDIR") + "/webapps/ROOT/staticResources";
    	System.out.println("basePath set to :" + basepath);
    	
    }
    
    /** uri parameter selects the function to call
     * 		uri == getVersion -> version for resources will be returned as response
     * 		uri == incVersion -> version will be increased and returned as response
     * 		any other value   -> status 405
     * */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	String uri = request.getParameter("uri");
    	System.out.println("uri is : " + uri);
    	
    	// A missing or empty uri ends the request with no body and the container's default status,
    	// while an unknown uri gets 405 below.
    	if(uri == null || uri.isEmpty()) return;
    	
    	switch(uri){
	    	case "getVersion": 
	    		getVersion(response);
	    		break;
	    	
	    	case "incVersion": 
	    		incVersion(response);
	    		break;
	    	
	    	default:
	    		response.setStatus(405);
	       		response.getWriter().print("{\"status\": false}") ;
	            return;  
    	}
   }
    @Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
    	System.out.println("uri is : ");
    	String uri = request.getParameter("uri");
    	System.out.println("uri is : " + uri);
    	
    	// Here an unknown uri also falls through the switch below and ends with an empty response.
    	if(uri == null || uri.isEmpty()) return;
    	
    	switch (uri) {
		case "updateList":
			updateList(request, response);
			break;

		case "lastModified":
			System.out.println("calling function");    		
			lastModified(request, response);
			break;
			
		case "addFile":
			addFile(request, response);
			break;

		}
    	
    }
    
	private void addFile(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		String lin = request.getParameter("lin");  //contains version and link for the downloaded file by client 
		
		int slashIndex = lin.indexOf("/");
		String version = lin.substring(0, slashIndex);    //fetching version of resources 
		String link = lin.substring(slashIndex + 1, lin.length());  //fetching link 
		
		System.out.println("index of ur is " + slashIndex + " for lin :\n" + link +
							"\n and version is  :\n"  + version);
		
		URL url = new URL(link);  //converting link to url object
		System.out.println("url object has been created and url is :" + url);
		
    	String path = url.getPath();  //getting the file path from url
    	String host = url.getHost();
    	
    	//Get file name from request
    	//returns 'sample.js' from '/NS11/sample.js'
    	String fileName = path.substring(path.lastIndexOf("/") + 1);
		System.out.println("name of file is :" + fileName);
    	
    	//This will return '/NS11' from '/NS11/sample.js'
    	String tempPath = path.substring(0, path.lastIndexOf("/"));
		
		// For the example this yields "v3/h//NS11"; the doubled slash comes from the path's
		// leading slash, and File collapses it when the path is built.
		String relativePath = version + "/" + host + "/" + tempPath;
		String cPath = basepath + "/" + relativePath;   
		System.out.println("cpath of request is :" + cPath);
		
		// The canonical check rejects a URL path whose segments, such as "..", resolve outside
		// basepath, and it answers 400 before any directory is created.
		if (!isInsideBase(new File(cPath + "/" + fileName))) {
			response.setStatus(400);
			response.getWriter().print("{\"status\": false}");
			return;
		}
		
		//creating the desired directory for the requested file
		File file = new File(cPath);
		System.out.println("file created with pointer to file as :" + cPath);
		file.mkdirs();
		//here i created the desired directory for the requested file now create the file and download the file in this directory
		file = new File(cPath + "/" + fileName);
		
		try{
			// createNewFile returns false rather than throwing when the file already exists, so
			// the catch runs only on I/O failure; in either case the upload goes on.
			file.createNewFile();
			
		}catch(Exception e){
			System.out.println("File already exist");
			
			response.getWriter().print("\"status\": true");
			
		}
		
		InputStream is = request.getInputStream();
		// FileOutputStream truncates the file, so the request body fully replaces any earlier
		// copy; the body is copied in 32 KiB chunks until read reports the end of the stream.
		try(OutputStream outputStream = new FileOutputStream(file)){
			System.out.println("inputStream and outputStream created.");
             int read = 0;
             byte[] bytes = new byte[32*1024];
             while ((read = is.read(bytes)) > 0) {
            	 System.out.println("writing data to file ->" + read);
                 System.out.println("data generated is :" + bytes);
                 outputStream.write(bytes, 0, read);
             }
         }
		
		is.close();
		//getting the last modified time of recently downloaded js and returning to client
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// The reply is only the file's new modification time, as day/month/year
		// hours:minutes:seconds in the server's default time zone.
		String lM = sdf.format(file.lastModified());
		//send this lM to client
		response.getWriter().print(lM);
		
		
	}

	/**This function will return the response to client with the last modified time corresponding to each js file.
	 * @path request contains the path of request that client is requesting*/
	private void lastModified(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	
		System.out.println("function has been called");
		//retrieving data sent from client
		InputStream is = request.getInputStream();
		// Only the first line of the body is read; an empty body gives a null line, and split then
		// throws.
		String line = new BufferedReader(new InputStreamReader(is, "UTF-8")).readLine();
		System.out.println("line retrieved is : :" + line);
		//converting data string in array format, entries are '~' separated 'version/url'
		String[] urlList = line.split("~");
		
		// The version before the first slash of the first entry is used for every entry, so later
		// entries' own versions do not affect the paths built.
		String version = urlList[0].substring(0, urlList[0].indexOf("/"));
		System.out.println("version is : " + version);		
		
		//getting the total number of request paths in the array
		int listLen = urlList.length;
		System.out.println("request list length is :" + listLen);
		String responseData = "";
		
		for(int i = 0; i < listLen; i++){  //looping through every request path provided by client one by one
			
			String urlData = urlList[i].substring(urlList[i].indexOf("/")+1, urlList[i].length());
			System.out.println("path is :" + urlData);
			
			URL url = null;
			try{    //creating the url object from the path received
				url = new URL(urlData);
			}
			catch(Exception e){
				Log.stackTraceLog(className, "", "", "", "Exception - ", e);
				// A malformed URL is logged and dropped, so it gets no entry at all in the reply.
				continue;
			}
			
			File lmFile = new File(basepath+"/" + version + "/" + url.getHost() + "/" + url.getPath());  //creating file with the path
			System.out.println("complete path is : " + basepath+"/" + version + "/" + url.getHost() + "/" + url.getPath());
			
			if(lmFile.exists() && isInsideBase(lmFile)){  //checking if this file exists 
				System.out.println("file exists and adding the last modified date of file with request");
				
				SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	    		String lM1 = sdf1.format(lmFile.lastModified());  //getting the last modified time of that file
				
				responseData += urlData + "||" + lM1 +"~"; 
			}
			else{
				
				responseData += urlList[i] + "||nil~";     //adding nil to the responsedata corresponding to particular request
			}
			
		}
		// If every entry was dropped as malformed, responseData is still empty here, and trimming
		// its last character throws.
		is.close();
		//remove extra '~' from the end
		responseData = responseData.substring(0, responseData.length() - 1);
		//responsedata will contain '~' separated entries of path followed by '||' and last modified time corresponding to path
		System.out.println("responseData from server is : " + responseData);
		response.getWriter().print(responseData);
    	
    }
    
	/** This function returns the paths for which no file is stored yet
	 * @request contains the list of paths seperated by "~" for which client is requesting file
	 * */
	private void updateList(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		//receiving the request list
		InputStream is = request.getInputStream();
		String line = new BufferedReader(new InputStreamReader(is, "UTF-8")).readLine();
		System.out.println("line retrieved is : :" + line);
		// Element 0 is the client's copy of the server version and is echoed first; the version
		// used for paths comes from element 1, so a body with fewer than two entries throws.
		String[] requestList = line.split("~");
		
		String version = requestList[1].substring(0, requestList[1].indexOf("/"));
		
		int listLen = requestList.length;
		
		String responseData = requestList[0];
		
		System.out.println("array length is : " + listLen + " requestList is : " + requestList);
		//must start from 1 as 0th data is server version
		for(int i = 1; i < listLen; i++){
			
			System.out.println("data in requestList is :" + requestList[i]);
			String urlData = requestList[i].substring(requestList[i].indexOf("/")+1, requestList[i].length());
			System.out.println("+++++++++++++++++ path is :" + urlData);
			
			URL url = null;
			try{
			url = new URL(urlData);
			}
			catch(Exception e){
				// Unparseable entries are skipped silently, so they are never reported as missing.
				continue;
			}
			
			File file = new File(basepath+"/"+ version + "/" + url.getHost() + "/" + url.getPath());
			
			System.out.println("checking for if file exists at path :" + url.getPath());
			if(file.exists() && isInsideBase(file)){
				System.out.println("file Exists hence skipping");
			}
			else{
				responseData = responseData + "|" + requestList[i];
				System.out.println("responseData is :" + responseData);
			}
				
		}
		is.close();
		//responseData will contain the version followed by '|' and '|' seperated paths of file on server corresponding which file doesnot exist
		System.out.println("responseData from server is : " + responseData);
		response.getWriter().print(responseData);
		
		
	}
	/** Returns true if the given file lies within the base path directory. */
	private static boolean isInsideBase(File file) throws IOException {
		String base = new File(basepath).getCanonicalPath();
		// getCanonicalPath resolves ".." and symbolic links before the comparison. The appended
		// separator keeps a sibling such as /tmpx from matching the base /tmp, and it also means
		// basepath itself never counts as inside.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return file.getCanonicalPath().startsWith(prefix);
	}
	
	/** This function will return the stored versions
	 * 
	 * returns the versions if present in the version file else creates version v1 and returns it to client.
	 * **/
	private void getVersion(HttpServletResponse response)throws ServletException, IOException {
		
		// basepath is created on demand so the version file below can be written on first use.
		File file = new File(basepath);
		System.out.println("path to static folder is :" + basepath);
		if(!file.exists()){
			System.out.println("creating new folder : " + file.mkdirs());
		}
		
		
		file = new File(basepath + "/resourceVersionFile");
		if(!file.exists()){
			//return version as v1
			System.out.println("version file does not exist");
			//create the file and create a version in that file and return version to user
			try{
				file.createNewFile();
				//if file successfully created then write the version in file
				try(FileWriter pw = new FileWriter(file)){
	            	System.out.println("version has been added");
	            	// The new file holds a single line, "v1|" followed by the current time in
	            	// epoch milliseconds, with no trailing newline.
	            	pw.write("v1|" + new Date().getTime());
	            	
				}
				try(BufferedReader br = new BufferedReader(new FileReader(file))) {
					String data = "";
		    	    for(String line; (line = br.readLine()) != null; ) {
		    	    	data += "|" + line;
		                System.out.println("inside while and data1 is " + data);
		    	    }
				}
				
			}catch(Exception e){
				System.out.println("got an exception while creating the version file.");
				response.getWriter().print("{\"status\":\"versioningError in line 106\"}");
			}
			//this will return {status: true, version: "v1"}
			response.getWriter().print("{\"status\": true, \"version\":\"v1\"}");
			return;
			
		}
		
		
		System.out.println("versionFile exist");
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			System.out.println("BufferedReader created");
		    String data = "";
	    	// process the line.
		    for(String line; (line = br.readLine()) != null; ){

		    	System.out.println("inside while and data1 is " + line);
		    	// Each line adds its text before the first "|", so the lines "v1|..." and "v2|..."
		    	// give data "|v1|v2" and the reply version "v1|v2"; any line without "|",
		    	// including a blank one, makes substring throw.
		    	data += "|" + line.substring(0, line.indexOf("|"));
		    	
		    }
		    
		    System.out.println("data retrieved from version file is: " + data);
		    // data is empty only when the file has no lines at all, and that case goes to
		    // incVersion.
		    if(data.length() > 0){
		    	data = data.substring(1, data.length());
		    	//data will contain the version value 
		    	PrintWriter pw = response.getWriter();
		    	System.out.println("PrintWriter created");
		    	pw.print("{\"status\": true, \"version\":\"" + data +  "\"}"); 
		    }
		    else{
		    	//increase version
		    	incVersion(response);
		    }
		    
		}
		
	}
	
	/** This function will increase and return new version to user
	 * 
	 * @return version after incremented by one, read from the last line of the version file.
	 *
	 * */
	private void incVersion(HttpServletResponse response)throws ServletException, IOException {
		
		// A missing version file makes FileReader throw FileNotFoundException, so the file must
		// already exist, as getVersion ensures.
		File file = new File(basepath + "/resourceVersionFile");
		
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
		    
			String data = "";
	    	// process the line.
			String line;
		    while((line = br.readLine()) != null){
		    	data = line;
		    	System.out.println(data);
		    }
		    // Only the last line counts: for "v2|456" the text between index 1 and the first "|"
		    // is "2", which becomes 3 below. An empty file or a last line without "|" makes
		    // substring throw, and a non-number makes parseInt throw.
		    String version = data.substring(1, data.indexOf("|"));
		    System.out.println("value of lastVersion is :" + version);
		    //version will contain the versionNumber
		    //increasing the version by 1
		    int v = Integer.parseInt(version);
		    
		    try(FileWriter fw = new FileWriter(file, true);){
		    	
		    	// The new line starts with a newline instead of ending with one, so the file never
		    	// ends in a newline and the appended line is the last one the next read sees.
		    	fw.write("\nv" + ++v + "|" + new Date().getTime());
		    	
			}
            response.getWriter().print("{\"status\":true, \"version\":\"v" + v + "\"}");
		    
		}
		
		
	}		
	
	
 
}
