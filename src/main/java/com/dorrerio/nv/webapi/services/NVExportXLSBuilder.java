/*
 * Builds one Excel session report per requested session and streams the result back through the
 * servlet response, as a single .xls or as a zip of several. getSessionExport drives the flow for
 * each comma-separated id: it fetches session JSON from NVExportXLS, reshapes it with
 * getCollection, prepares a per-session template with getClone, and fills that template with
 * getXLS. getCollection must run before getClone, because it stores the page list in the shared
 * pagesizearr field, and getClone uses that list to decide how many page sheets to create. Every
 * file name is checked by resolveInside before it is used under the fixed base directories.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NVExportXLSBuilder implements Cloneable {
    private static final String className = "NVExportXLSBuilder";
    /**
     * Servlet response given at construction; getDownload writes the report bytes into it and
     * getSessionExport returns it.
     */
    HttpServletResponse response = null;
    /**
     * Source of the raw session JSON that getCollection reshapes.
     */
    NVExportXLS nvexp = new NVExportXLS();
    JSONArray data = new JSONArray();
    /**
     * Page list of the session most recently passed through getCollection; getClone reads its size
     * to decide how many page sheets the workbook gets, so it is state shared between the two
     * calls.
     */
    JSONArray pagesizearr =new JSONArray();
    JSONObject pagesizeobj =new JSONObject();
    
    /**
     * Directory holding the sessionDetails.xls template that getClone opens.
     */
    String excelpath = Config.getWorkPath() + "/webapps/netvision/samples/systemTemplates/";
    /**
     * Directory where getClone writes session_<id>.xls; it ends with a slash because resolveInside
     * joins it to file names by plain concatenation.
     */
    String destipath = Config.getWorkPath() + "/webapps/reports/logs/";

    public NVExportXLSBuilder(HttpServletResponse response) {
	this.response = response;
    }

    /**
     * Copies the template workbook and gives it one page sheet per entry in pagesizearr, then
     * saves it as session_<id>.xls under destipath. With zero pages the page sheet is removed. For
     * n pages, sheet 1 is cloned n-1 times, and sheets 1..n are renamed page1..pageN and given
     * JXLS each-commands bound to that page's numbered collection keys. Any failure is logged and
     * swallowed, so the caller carries on to getXLS even if no file was written.
     */
    public void getClone(String id) {
	try {
	    FileInputStream in = new FileInputStream(excelpath +"sessionDetails.xls");
	    HSSFWorkbook  wb = new HSSFWorkbook(in);
	    // No pages means there is no per-page data to lay out, so the page sheet template at index
	    // 1 is dropped instead of kept empty.
	    if(pagesizearr.size()==0 )
	    {
	        wb.removeSheetAt(1);
	    }
	    else
	    {
  	  		 // cloneSheet appends a copy, so n pages need only n-1 clones; together with the
  	  		 // original sheet 1 that gives n page sheets, for example 3 pages lead to 2 clones.
  	  		 for(int k=0 ;k < pagesizearr.size()-1 ; k++)
		    {
		     wb.cloneSheet(1);
		    }
	  
		 // Runs from 1 to n inclusive because index 0 is the first template sheet, which is left
		 // untouched; page i uses the key suffix i, matching the j+1 suffix used in getCollection.
		 for(int i=1 ;i <= pagesizearr.size() ; i++) {
				wb.setSheetName(i, "page"+i);
	
	
				// Adding cell comments
				HSSFPatriarch patr = wb.getSheetAt(i).createDrawingPatriarch();
				// getRow and getCell are zero-based, so row 16, cell 2 is cell C17 of the sheet;
				// each of the ten anchor cells starts the area of one data category.
				HSSFCell cell = wb.getSheetAt(i).getRow(16).getCell(2);
				HSSFCell cell1 = wb.getSheetAt(i).getRow(42).getCell(2);
				HSSFCell cell2 = wb.getSheetAt(i).getRow(57).getCell(2);
				HSSFCell cell3 = wb.getSheetAt(i).getRow(72).getCell(2);
				HSSFCell cell4 = wb.getSheetAt(i).getRow(86).getCell(2);
				HSSFCell cell5 = wb.getSheetAt(i).getRow(99).getCell(2);
				HSSFCell cell6 = wb.getSheetAt(i).getRow(112).getCell(2);
				HSSFCell cell7 = wb.getSheetAt(i).getRow(138).getCell(2);
				HSSFCell cell8 = wb.getSheetAt(i).getRow(151).getCell(2);
				HSSFCell cell9 = wb.getSheetAt(i).getRow(162).getCell(2);
	
				// All ten comments share the same box position; only the cell they are attached to
				// matters for the template commands.
				HSSFComment comment = patr.createComment(
						new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 2, (short) 6, 5));
	            HSSFComment comment1 = patr.createComment(
	            		new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 2, (short) 6, 5));
	            HSSFComment comment2 = patr.createComment(
	            		new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 2, (short) 6, 5));
	            HSSFComment comment3 = patr.createComment(
	            		new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 2, (short) 6, 5));
	            HSSFComment comment4 = patr.createComment(
	            		new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 2, (short) 6, 5));
	            HSSFComment comment5 = patr.createComment(
	            		new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 2, (short) 6, 5));
	            HSSFComment comment6 = patr.createComment(
	            		new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 2, (short) 6, 5));
	            HSSFComment comment7 = patr.createComment(
	            		new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 2, (short) 6, 5));
	            HSSFComment comment8 = patr.createComment(
	            		new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 2, (short) 6, 5));
	            HSSFComment comment9 = patr.createComment(
	            		new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 2, (short) 6, 5));
	
				// The comment text is a JXLS jx:each command: it repeats the area from the anchor
				// cell down to lastCell once for each item of the collection property, for example
				// navigationtime2 on sheet page2, with each item bound as collectionEntry.
				comment.setString(new HSSFRichTextString("Author:\njx:each(items=\"collection.getProperty('navigationtime"+i+"')\", var=\"collectionEntry\", lastCell=\"IV37\")"));
	          
				        comment1.setString(new HSSFRichTextString("Author:\njx:each(items=\"collection.getProperty('resourcetiming"+i+"')\", var=\"collectionEntry\", lastCell=\"IV43\")"));
				        comment2.setString(new HSSFRichTextString("Author:\njx:each(items=\"collection.getProperty('usertiming"+i+"')\", var=\"collectionEntry\", lastCell=\"IV58\")"));
				        comment3.setString(new HSSFRichTextString("Author:\njx:each(items=\"collection.getProperty('event"+i+"')\", var=\"collectionEntry\", lastCell=\"IV73\")"));
				        comment4.setString(new HSSFRichTextString("Author:\njx:each(items=\"collection.getProperty('cookie"+i+"')\", var=\"collectionEntry\", lastCell=\"IV87\")"));
				        comment5.setString(new HSSFRichTextString("Author:\njx:each(items=\"collection.getProperty('http"+i+"')\", var=\"collectionEntry\", lastCell=\"IV100\")"));
				        comment6.setString(new HSSFRichTextString("Author:\njx:each(items=\"collection.getProperty('jserror"+i+"')\", var=\"collectionEntry\", lastCell=\"IV113\")"));
				        comment7.setString(new HSSFRichTextString("Author:\njx:each(items=\"collection.getProperty('custom"+i+"')\", var=\"collectionEntry\", lastCell=\"IV139\")"));
				        comment8.setString(new HSSFRichTextString("Author:\njx:each(items=\"collection.getProperty('useraction"+i+"')\", var=\"collectionEntry\", lastCell=\"IV152\")"));
				        comment9.setString(new HSSFRichTextString("Author:\njx:each(items=\"collection.getProperty('useractivity"+i+"')\", var=\"collectionEntry\", lastCell=\"IV163\")"));
				        
				
				        cell.setCellComment(comment);
				        cell1.setCellComment(comment1);
				        cell2.setCellComment(comment2);
				        cell3.setCellComment(comment3);
				        cell4.setCellComment(comment4);
				        cell5.setCellComment(comment5);
				        cell6.setCellComment(comment6);
				        cell7.setCellComment(comment7);
				        cell8.setCellComment(comment8);
				        cell9.setCellComment(comment9);
	
			}  
	    }
			// mkdir creates only the last directory level, and a failure is only printed; the
			// later write then fails and is logged by the catch below.
			File file = new File(destipath);
	           if (!file.exists()) {
	               if (file.mkdir()) {
	                   System.out.println("Directory is created!");
	               } else {
	                   System.out.println("Failed to create directory!");
	               }
	       }



			// resolveInside rejects a name that would leave destipath, for example an id
			// containing "../", by throwing, which skips writing the file.
			File outputFile = resolveInside(destipath, "session_"+ id+".xls");
			FileOutputStream out = new FileOutputStream(outputFile);
			wb.write(out);
			out.close();
		} catch (Exception exception) {
		    // Errors are only logged here, so callers cannot tell whether the session file was
		    // produced.
		    Log.stackTraceLog(className, "", "", "", "Exception - ", exception);
		}
	}

	/**
	 * Takes a comma-separated list of session ids, for example "12,15", and builds one report file
	 * per id before sending them all in one download. An id whose file name fails the
	 * resolveInside check is logged and skipped, but it is still part of the id string passed on
	 * to getDownload.
	 */
	public HttpServletResponse getSessionExport(String id,String path) {
	    String sessionId = null;
	    String[] sessId = id.split(",");   
	    for(int i=0 ; i<sessId.length ;i++)
	    {
	      try {
		  // Checked before any data is fetched so that an unusable id costs no backend call; the
		  // returned File is not needed here.
		  resolveInside(destipath, "session_" + sessId[i] + ".xls");
	      } catch (IOException ioe) {
		  Log.stackTraceLog(className, "", "", "", "Exception - ", ioe);
		  continue;
	      }
	      JSONArray json = nvexp.getSessionDetailData(sessId[i],path);

   	        // sessionId is still null here and getCollection does not use it; this call must come
   	        // before getClone because it sets pagesizearr.
   	        JSONObject js_data = getCollection(json, sessionId);
		// Writes the prepared template as session_<id>.xls, the same name that getXLS is given
		// next.
		getClone(sessId[i]);
		
		// Fills the prepared template with the reshaped data under the root name "collection".
		getXLS("session_" + sessId[i] + ".xls", js_data);

	    }
		// Runs once after the loop, with the full original id list, so a single id gives a plain
		// .xls and several ids give a zip.
		getDownload(response, id);
		return response;
	}

    /**
     * Sends the generated reports from the genreports directory. With one id the file is copied
     * straight into the response as an Excel attachment. With several ids each file becomes a zip
     * entry named after the file. Exceptions are logged rather than thrown, and the finally block
     * closes the zip and the last buffered reader even after a failure.
     */
    private void getDownload(HttpServletResponse response, String id) {
             ZipOutputStream zos = null;
             BufferedInputStream bis = null;
	try {
	     // Reports are read from this genreports directory under the work environment path.
	     String path = Config.getWorkEnvPath() + "/webapps/reports/genreports/";
            
            ArrayList<File> list = new ArrayList<File>();
            String[] sessId = id.split(",");
            System.out.println("sid length===" + sessId.length);
            // The content type and header are set before the body is written, because headers can
            // no longer change once output starts.
            if (sessId.length == 1) {
		
		response.setContentType("application/vnd.ms-excel");
                response.setHeader("Content-Disposition", "attachment; filename=\"session_" + sessId[0] + ".xls\"");
		File file = resolveInside(path, "session_" + sessId[0] + ".xls");

		try (FileInputStream inp = new FileInputStream(file);
			OutputStream out=response.getOutputStream();) {
		    int b;
		    // Copies one byte at a time until read returns -1 at end of file; try-with-resources
		    // closes both the file and the response stream.
		    while ((b = inp.read()) != -1) {
			out.write(b);
		    }
		}
		 catch (FileNotFoundException fe) {
		    Log.stackTraceLog(className, "", "", "", "Exception - ", fe);
		}
            }
	    else {
		// Several sessions are bundled into one sessionDetails.zip attachment.
		response.setContentType("application/zip");
                response.setHeader("Content-Disposition", "attachment; filename=\"sessionDetails.zip\"");
                for (int i = 0; i < sessId.length; i++) {
                    try {
                        // Names that fail the check are logged and left out of the zip instead of
                        // stopping the whole download.
                        list.add(resolveInside(path, "session_" + sessId[i] + ".xls"));
                    } catch (IOException fe) {
                        Log.stackTraceLog(className, "getDownload", "", "", "Exception", fe);
                    }
                }

                ServletOutputStream outputStream = response.getOutputStream();
                zos = new ZipOutputStream(new BufferedOutputStream(outputStream));

                for (File file : list) {

                    // The entry name is the bare file name, so all reports sit at the root of the
                    // archive.
                    ZipEntry ze = new ZipEntry(file.getName());
                    zos.putNextEntry(ze);
                    FileInputStream fileIn = null;

                    try {
                        fileIn = new FileInputStream(file);
                    } catch (FileNotFoundException fe) {
                        // A missing report still produces its entry, holding a short error text
                        // instead of spreadsheet bytes, and the loop moves on to the next file.
                        zos.write(("ERRORld not find file " + file.getName()).getBytes());
                        zos.closeEntry();
                        continue;
                    }

                    bis = new BufferedInputStream(fileIn);

                    int b = 0;
                    while ((b = bis.read()) != -1) {
                        zos.write(b);
                    }

                    if (fileIn != null)
                        fileIn.close();
                    bis.close();
                    zos.closeEntry();
                }

            }
        } catch (Exception exception) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", exception);
        } finally {
            // Closing the ZipOutputStream writes the archive's central directory; without it the
            // client gets a truncated zip.
            try {
                if (zos != null) {
                    zos.close();
                }
            } catch (IOException fe) {
                Log.stackTraceLog(className, "getDownload", "", "", "Exception", fe);
            } 
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException fe) {
                Log.stackTraceLog(className, "getDownload", "", "", "Exception", fe);
            }

        } 
    }

    /**
     * Confirms that name, once resolved against base, stays inside base. Both paths are made
     * canonical, resolving ".." and symbolic links. For base "/w/logs/" and name "../x.xls" the
     * target becomes /w/x.xls, which is outside /w/logs, so FileNotFoundException is thrown.
     */
    private static File resolveInside(String base, String name) throws IOException {
	File baseDir = new File(base).getCanonicalFile();
	File target = new File(baseDir, name).getCanonicalFile();
	// Path.startsWith compares whole name elements, so /w/logs2/x is not taken as lying under
	// /w/logs.
	if (!target.toPath().startsWith(baseDir.toPath())) {
	    throw new FileNotFoundException(name);
	}
	// The returned File is built by plain concatenation, not from the canonical path, so base must
	// end with a separator.
	return new File(base + name);
    }

    /**
     * Loads the report builder class by name through reflection and asks it to export a session
     * report from data into the file path_xls. The output-file argument is an empty string, and
     * any reflection or export error is logged and ignored.
     */
    void getXLS(String path_xls, JSONObject data) {
	try {
	    String opFile = "";
	    // The report builder is loaded by name at runtime
	    Class<?> builderClass = Class.forName("com.dorrerio.template.jxls.NVTemplateReportBuilder");
	    Constructor<?> builderConstructor = builderClass.getDeclaredConstructor(String.class, String.class, String.class); // constructor
	    // "collection" names the root object that the template's jx:each commands refer to as
	    // collection.getProperty(...), and it matches the key under which getCollection stores its
	    // result.
	    Object obj = builderConstructor.newInstance("collection", path_xls, opFile);
	    Method meth = builderClass.getMethod("exportSessionReport", String.class, String.class, String.class);
	    meth.invoke(obj, data.toJSONString(), opFile, path_xls);
	} catch (Exception exception) {
	    Log.stackTraceLog(className, "", "", "", "Exception - ", exception);
	}
    }

    /**
     * Reshapes the session JSON into {"collection": [item]}. The item holds data, sessdata and
     * page, plus, for each page j, ten keys such as navigationtime1 or cookie2, each holding that
     * page's slice of a category array. As a side effect it stores the page array in pagesizearr
     * for getClone. An empty input returns an empty object and leaves pagesizearr unchanged.
     */
    JSONObject getCollection(JSONArray js_data, String sessionId) {
      String key = null,newkey =null;  
      String cookieKey= null;
      String httpKey= null;
      String jserrorKey= null;
      String useractivityKey= null;
      String customKey= null;
      String eventKey= null;
      String useractionKey= null;
      String usertimingKey= null;
      JSONObject js = new JSONObject();
	// Each pass reads element 0 and rebuilds the same item, then replaces the "collection" value,
	// so the result always reflects the first entry only.
	for (int i = 0; i < js_data.size(); i++) {
	    
	    JSONObject obj = (JSONObject) js_data.get(0);
	    JSONArray jsonArray = new JSONArray();
	    // Sessions and Pages are each wrapped in a new array and unwrapped again, so the first
	    // session and its first page block are taken; the casts assume exactly that nesting.
	    jsonArray.add(obj.get("Sessions"));
	    JSONObject session = ((JSONObject) ((JSONArray) jsonArray.get(0)).get(0));
	    
	    JSONArray data = (JSONArray) session.get("data");
	    JSONArray sessdata =(JSONArray) session.get("sessdata");
	    JSONArray pages = new JSONArray();
	    pages.add(session.get("Pages"));
	    JSONObject pageData = (JSONObject) (((JSONArray) pages.get(0)).get(0));

	    
	    JSONArray page = (JSONArray) pageData.get("page");

	    
	    pagesizeobj.put("page", pageData.get("page"));
	    // Shared with getClone: its size is the number of page sheets the template will get.
	    pagesizearr=(JSONArray)(pageData.get("page"));
	    
	    JSONArray navigationtime = (JSONArray)(pageData.get("navigationtime"));
	    JSONArray resourcetiming = (JSONArray)(pageData.get("resourcetiming"));
	    JSONArray usertiming = (JSONArray)(pageData.get("usertiming"));
	    JSONArray event = (JSONArray)(pageData.get("event"));
	    JSONArray cookie = (JSONArray)(pageData.get("cookie"));
	    JSONArray http = (JSONArray)(pageData.get("http"));
	    JSONArray jserror = (JSONArray)(pageData.get("jserror"));
	    JSONArray custom = (JSONArray)(pageData.get("custom"));
	    JSONArray useraction = (JSONArray)(pageData.get("useraction"));
	    JSONArray useractivity = (JSONArray)(pageData.get("useractivity"));


	    JSONArray arr = new JSONArray();
	 
	    JSONObject collectionItem = new JSONObject();
	    collectionItem.put("data", data);
	    collectionItem.put("sessdata", sessdata);
	    collectionItem.put("page", page);
	    
	    // With no pages, the ten category keys are stored without a number, all pointing to one
	    // empty array; the matching sheet was removed in getClone, so no numbered key is needed.
	    if(pagesizearr.size()==0)
	    {
	    	
	    	JSONArray object= new JSONArray();
		collectionItem.put("navigationtime",object);
		collectionItem.put("resourcetiming",object);
		collectionItem.put("cookie",object);
		collectionItem.put("http",object);
		collectionItem.put("jserror",object);
		collectionItem.put("custom",object);
		collectionItem.put("event",object);
		collectionItem.put("useraction",object);
		collectionItem.put("usertiming",object);
		collectionItem.put("useractivity",object);		    
	    }
	    else
	    {
	    // Each category array is expected to hold one inner array per page, at the same index as
	    // the page. For two pages and navigationtime [[a],[b]], this gives navigationtime1=[a] and
	    // navigationtime2=[b].
	    for(int j=0 ;j < pagesizearr.size() ; j++) {
		
		JSONArray navigationtime1 = new JSONArray();
	    	JSONArray navigationtimeForPage= new JSONArray();
		if(navigationtime.size() > j) {
		  navigationtime1.add(navigationtime.get(j));
	    
	                if(navigationtime1.size()!=0) {
	                  for(int k=0; k < navigationtime1.size();k++)
	         	  {
	         		navigationtimeForPage =(JSONArray)navigationtime1.get(k);
	         	  }
	                } 
	                else
	                {
	                   navigationtimeForPage = new JSONArray();
	                }
		 }
                else
                {
		 // If the category has fewer entries than pages, this page gets the whole category array;
		 // with navigationtime [[a]] and two pages, navigationtime2 becomes [[a]].
		 navigationtimeForPage = navigationtime;
                }

		key="navigationtime"+(j+1);
		collectionItem.put(key, navigationtimeForPage);
	    
		JSONArray resourcetiming1 = new JSONArray();
		JSONArray resourcetimingForPage= new JSONArray();
		
		if(resourcetiming.size() > j) {
		  resourcetiming1.add(resourcetiming.get(j));
	    	
	                if(resourcetiming1.size()!=0) {
	                 for(int k=0; k < resourcetiming1.size();k++)
	         	   {
	         		resourcetimingForPage=	(JSONArray)resourcetiming1.get(k);
	         	   }
	                } 
	                else
	                {
	                   resourcetimingForPage = new JSONArray();
	                }
		 }
                else
                {
		 resourcetimingForPage = resourcetiming;
                }

	        newkey="resourcetiming"+(j+1);
		collectionItem.put(newkey, resourcetimingForPage);
	      
		JSONArray cookie1 = new JSONArray();
	    	JSONArray cookieForPage= new JSONArray();
		
		if(cookie.size() > j) {
		  cookie1.add(cookie.get(j));

	                if(cookie1.size()!=0) {
	         		for(int k=0; k < cookie1.size();k++)
	         		  {
	         			cookieForPage =(JSONArray)cookie1.get(k);
	         			
	         		  }
	         	    } 
	         	else
	         	{
	                	cookieForPage = new JSONArray();
	                }
		 }
                else
                {
		  // Unlike most categories, cookie falls back to an empty array when the page has no
		  // entry, so the sheet shows no rows for it.
		  cookieForPage = new JSONArray();
                }

	          cookieKey="cookie"+(j+1);
		  collectionItem.put(cookieKey, cookieForPage);

		  JSONArray http1 = new JSONArray();
	          JSONArray httpForPage= new JSONArray();
	          
		  if(http.size() > j) {
	            http1.add(http.get(j));

	                if(http1.size()!=0) {
	             	   for(int k=0; k < http1.size();k++)
	         		   {
	         			   httpForPage =(JSONArray)http1.get(k);
	         			   
	         		   }
		    	    } 
		    	else
		    	{
		           httpForPage = new JSONArray();
		        }
                  } 
                 else
                 {
        	        // http also falls back to an empty array, not to the whole category.
        	        httpForPage = new JSONArray();
                 }
             
	        httpKey="http"+(j+1);
                collectionItem.put(httpKey, httpForPage);

		JSONArray error1 = new JSONArray();
	        JSONArray jserrorForPage= new JSONArray();
		
		if(jserror.size() > j) {
	    	  error1.add(jserror.get(j));
		
	                if(error1.size()!=0) {
	                   for(int k=0; k < error1.size();k++)
	         		  {
	         			 jserrorForPage =(JSONArray)error1.get(k);
	         		  }
	                } 
	             else
	             {
	                jserrorForPage = new JSONArray();
	             }
		 }
                else
                {
		  // jserror, useractivity, custom, event, useraction and usertiming fall back to the full
		  // category array, the same way navigationtime and resourcetiming do.
		  jserrorForPage = jserror;
                }
	       jserrorKey="jserror"+(j+1);
	       collectionItem.put(jserrorKey, jserrorForPage);
	    
	       JSONArray activity1 = new JSONArray();
	       JSONArray useractivityForPage= new JSONArray();
	       
	       if(useractivity.size() > j) {
	    	 activity1.add(useractivity.get(j));
	            if(activity1.size()!=0) {
	         	   for(int k=0; k < activity1.size();k++)
	         		   {
	         			useractivityForPage = (JSONArray)activity1.get(k);
	         		   }
	            } 
	            else
	            {
	                useractivityForPage = new JSONArray();
	            }
		 }
	       else
	       {
		  useractivityForPage = useractivity;
	       }
	      
	      useractivityKey="useractivity"+(j+1);
	      collectionItem.put(useractivityKey, useractivityForPage);  
	
	      JSONArray custom1 = new JSONArray();
	      JSONArray customForPage= new JSONArray();
	      
		if(custom.size() > j) {
	    	  custom1.add(custom.get(j));
	    	  
	                if(custom1.size()!=0) {
	         	     for(int k=0; k < custom1.size();k++)
	         		    {
	         		    	customForPage =(JSONArray)custom1.get(k);
	         		    }
	                } 
	                else
	                {
	                    customForPage = new JSONArray();
	                }
		  }
                 else
                 {
	            customForPage = custom;
                }
	    customKey="custom"+(j+1);
	    collectionItem.put(customKey, customForPage);

	    JSONArray event1 = new JSONArray();
	    JSONArray eventForPage= new JSONArray();
	      
          
	    if(event.size() > j) {
	    	  event1.add(event.get(j));
	 
	                if(event1.size()!=0) {
	         	      for(int k=0; k < event1.size();k++)
	         		     {
	         		    	  eventForPage =(JSONArray)event1.get(k);
	         		    }
	                } 
	                else
	                {
	                     eventForPage = new JSONArray();
	                }
		 }
                 else
                 {
	        	eventForPage = event;
	          }
              eventKey="event"+(j+1);
              collectionItem.put(eventKey, eventForPage);  
        
              JSONArray action1 = new JSONArray();
              JSONArray useractionForPage= new JSONArray();
		
	    if(useraction.size() > j) {
	    	  action1.add(useraction.get(j));

	                if(action1.size()!=0) {
	         		 for(int k=0; k < action1.size();k++)
	         		  {
	         			 useractionForPage =(JSONArray)action1.get(k);
	         		   }
	                } 
	                else
	                {
	                      useractionForPage = new JSONArray();
	                }
		  }
                 else
                 {
	                  useractionForPage = useraction;
                 }
              useractionKey="useraction"+(j+1);
              collectionItem.put(useractionKey, useractionForPage);

	      JSONArray timing1 = new JSONArray();
	      JSONArray usertimingForPage= new JSONArray();
	    	
	      if(usertiming.size() > j) {
	    	 timing1.add(usertiming.get(j));
	    	
	                if(timing1.size()!=0) {
	         	    for(int k=0; k < timing1.size();k++)
	         		  {
	         		     usertimingForPage = (JSONArray)timing1.get(k);
	         		  }
	 	        } 
	                else
	                {
	                    usertimingForPage = new JSONArray();
	                }
		 }
	      else
	      {
			usertimingForPage = usertiming;
	      }
              usertimingKey="usertiming"+(j+1);
              collectionItem.put(usertimingKey, usertimingForPage);
	    
            } 
              }

	     // The item is added after all pages are processed, so arr always holds one element.
	     arr.add(collectionItem);
	    js.put("collection", arr);
	    }
	 // Contains only the "collection" key, or nothing at all when js_data was empty.
	 return js;
	}
}
