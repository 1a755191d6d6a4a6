/*
 * Turns a JSON array of report filter entries into one object keyed by each entry's "reportname",
 * each value holding the crqName and a filters object. Selected filter keys are copied, some under
 * new names, and the page, domain, browser and store arrays are rebuilt. After each entry the
 * object built so far is merged with the last JSON line of CustomConfig.json and written back to
 * that file. The whole accumulated object is returned.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class parseConfig 
{ 
	static String filePath = Config.getWorkPath()+"/webapps/netvision/samples/CustomConfig.json" ;
	
	public static JSONObject parseFields(JSONArray list) throws ParseException, IOException
	{
		 JSONObject tempObj = new JSONObject();
		 JSONParser jsonParser = new JSONParser();
		
			    for(int i = 0; i < list.size(); i++)
			    { 
			    	 JSONObject reportObj = new JSONObject();
			    	 JSONObject tempFilterObj = new JSONObject();
				     JSONObject filterObj = (JSONObject) list.get(i);
				     JSONObject filters = (JSONObject) filterObj.get("filters");
				     
				     JSONArray crqPages = (JSONArray) filters.get("page");
				     JSONArray crqDomains = (JSONArray) filters.get("domain");
				     JSONArray crqBrowsers = (JSONArray) filters.get("browser");
				     JSONArray crqStores = (JSONArray) filters.get("store");
				     String crqName = (String) filterObj.get("crqName");
				     // Requires crqName to have at least five dot-separated parts, as in
				     // "a.b.c.d.e" giving "e"; with fewer, the index throws and the whole call
				     // fails.
				     String temp = crqName.split("\\.")[4] ;
				     
				     reportObj.put("crqName", crqName);
				    
				     // Only keys present in the input are copied; bucketcount, device and event
				     // are stored as bucketCounts, devicetype and eventid.
				     if(filters.get("channel") != null) 
				    	 tempFilterObj.put("channel", filters.get("channel")); 
				     if(filters.get("bucketMode") != null)
				    	 tempFilterObj.put("bucketMode", filters.get("bucketMode"));
				     if( filters.get("metric") != null)
				    	 tempFilterObj.put("metric", filters.get("metric") );
				     if(filters.get("bucketcount")!= null)
				    	 tempFilterObj.put("bucketCounts", filters.get("bucketcount"));
				     if(filters.get("location")!= null)
				    	 tempFilterObj.put("location", filters.get("location"));
				     if(filters.get("navType")!= null)
				    	 tempFilterObj.put("navType", filters.get("navType"));
				     if(filters.get("device")!= null)
				    	 tempFilterObj.put("devicetype", filters.get("device"));
				     if(filters.get("silver")!= null)
				    	 tempFilterObj.put("silver", filters.get("silver"));
				     if(filters.get("event")!= null)
				    	 tempFilterObj.put("eventid", filters.get("event"));
				     
				        if(crqPages != null)
				        {
				        	JSONArray crqPageArray = new JSONArray();
				        // The key is put inside the loop, so an empty input array adds no "page"
				        // key, the same as a missing one.
				        for(int j = 0; j < crqPages.size(); j++)
				        { 
				        	JSONObject pageObj = new JSONObject();
				        	 pageObj = (JSONObject) crqPages.get(j);
				        	 crqPageArray.add(pageObj);
				        	 tempFilterObj.put("page", crqPageArray);
				        }
				        }
				        
				        if(crqDomains != null)
				        {
				        JSONArray crqDomainArray = new JSONArray();
				        for(int j = 0; j < crqDomains.size(); j++)
				        { 
				        	JSONObject domainObj = new JSONObject();
				        	domainObj = (JSONObject) crqDomains.get(j);
				        	crqDomainArray.add(domainObj);
				        	tempFilterObj.put("domain", crqDomainArray);
				        }
				        }
				        
				        if(crqBrowsers != null)
				        {
				        JSONArray crqBrowserArray = new JSONArray();
				        for(int j = 0; j < crqBrowsers.size(); j++)
				        {
				        	JSONObject browserObj = new JSONObject();
				        	browserObj = (JSONObject) crqBrowsers.get(j);
				        	crqBrowserArray.add(browserObj);
				        	tempFilterObj.put("browser", crqBrowserArray);
				        }
				        }
				        
				        if(crqStores != null)
				        {
				        JSONArray crqStoreArray = new JSONArray();
				        for(int j = 0; j < crqStores.size(); j++)
				        { 
				        	JSONObject crqStoreObj = new JSONObject();
				        	crqStoreObj = (JSONObject) crqStores.get(j);
				        	crqStoreArray.add(crqStoreObj);
				        	tempFilterObj.put("store", crqStoreArray);
				        }
				        }
				         reportObj.put("filters", tempFilterObj);
				      
				        	// The key comes from the filters object, so a later entry with the
				        	// same reportname replaces an earlier one.
				        	tempObj.put(filters.get("reportname"), reportObj);
				        	 try {
				        		 JSONObject oldData = null;
				        		 // the old values are read before the file is opened for writing, which truncates it
				        		 try(FileReader fileReader = new FileReader(filePath); BufferedReader br1 = new BufferedReader(fileReader)) {
				        			 String line;
				        			 while ((line = br1.readLine()) != null) {
				        				 // Every line is parsed, but only the last one is kept as
				        				 // the old data.
				        				 oldData = (JSONObject) jsonParser.parse(line); // reads old values and store in map in old data object.
				        			 }
				        		 }
				        		 try(FileWriter fileWriter = new FileWriter(filePath)) {
				        			 if( oldData == null) // when no content in file ie size is 0
				        			 {
				        				 // An empty file gets only the entries built in this call.
				        				 fileWriter.write(tempObj.toJSONString());
				        			 }
				        			 else
				        			 {
				        				 // Old data is merged in, and the new entries are copied back
				        				 // over it, so a report name already in the file takes the new value.
				        				 JSONObject newData = new JSONObject(tempObj);
				        				 tempObj.putAll(oldData);
				        				 tempObj.putAll(newData);
				        				 fileWriter.write(tempObj.toJSONString());
				        			 }
				        		 }
				        			
				             }catch (IOException e) {  		
									Log.stackTraceLog("parseConfig","", "","", "Exception - ", e);		
							  }
				         }
				        
				        
				return tempObj; 
				
	} 	 	 
 }
