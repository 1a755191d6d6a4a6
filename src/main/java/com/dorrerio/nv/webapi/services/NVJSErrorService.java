/*
 * Fetches user-timing and JavaScript-error records for a page count and a start time given as a
 * numeric string, and fetches the text of a file by URL. Each list comes back as a json-simple
 * JSONArray: Gson turns the list into JSON text, and JSONParser then reads that text back. A
 * conversion failure is only logged, so the caller gets an empty array instead of an exception.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVJSError;
import com.dorrerio.nv.db.NVUserTimingStats;
import com.dorrerio.nv.dto.NVJSErrorDTO;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class NVJSErrorService {
	
    private static final String className = "NVJSErrorService";
    /**
     * The time and page-count strings are parsed outside the try block. A non-numeric
     * fromDateInMillSecs or pageCount therefore throws to the caller instead of producing an empty
     * array. The -1 is passed to getUserTiming as it stands.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public JSONArray getUTDataSession(String fromDateInMillSecs, String pageCount, String txnName) {
    	
    	BigDecimal reqFromDate = new BigDecimal(fromDateInMillSecs);
    	NVUserTimingStats userTiming = new NVUserTimingStats(null);
    	ArrayList UTList =  new ArrayList();
    	UTList = userTiming.getUserTiming(reqFromDate, Integer.parseInt(pageCount), -1, txnName);
    	
    	JSONArray userTimingArray=new JSONArray(); 
    	try{
    		Gson gson=new Gson();
    		String utJson = gson.toJson(UTList);
    		JSONParser parser=new JSONParser();  
    		userTimingArray = (JSONArray)parser.parse(utJson);
    	}catch (Exception e) {
    		Log.stackTraceLog(className,"","","","Exception - ", e);
    	}
    	return userTimingArray;
    }
    
    /**
     * A null list from getJSErrorList gives an empty array at once, before Gson is reached, so
     * callers never receive null.
     */
    @SuppressWarnings({ "unchecked", "unchecked" })
    public JSONArray nvgetjserrors(String fromDateInMillSecs, String pageCount, String txnName) {
    	
    	BigDecimal reqFromDate = new BigDecimal(fromDateInMillSecs);
    	NVJSError jsError = new NVJSError();
    	ArrayList<NVJSErrorDTO> jsErrorList =  new ArrayList<NVJSErrorDTO>();
    	JSONArray idErrorCountArray =new JSONArray();
    	
    	jsErrorList = jsError.getJSErrorList(reqFromDate,Integer.parseInt(pageCount),txnName);
    	
    	//If error list is null return empty response.
    	if(jsErrorList == null){
    		return idErrorCountArray;
    	}
    	
    	Gson gson=new Gson();
    	try{
    		String idArray = gson.toJson(jsErrorList);
    		JSONParser parser=new JSONParser();  
    		idErrorCountArray = (JSONArray)parser.parse(idArray);
    	}catch (Exception e) {
    		Log.stackTraceLog(className,"","","","Exception - ", e);
    	}
    	return idErrorCountArray;
    }
    
    /**
     * Reads the whole response line by line and appends "\n" after every line, including the last.
     * Any failure makes the method return the fixed text "Error in getting requested file" instead
     * of content, so callers must compare against that text to tell the two apart.
     */
    public String nvgetjsfile(String fileUrl) {
    	System.out.println("nvgetjsfile called with fileUrl=> " + fileUrl);
    	String inputLine = "";
    	String line = "";
    	URLConnection urlCon = null;
    	try{
    		urlCon = NVUtils.getURLConnection(fileUrl);
    		BufferedReader jsFile = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
    		while ((line = jsFile.readLine()) != null) {
    			inputLine = inputLine + line + "\n";
    		}
        	jsFile.close();
    	}catch(Exception ex){
    		Log.stackTraceLog(className,"","","","Exception - ", ex);
    		inputLine="Error in getting requested file";
    	}
    	
    	System.out.println("nvgetjsfile returning inputLine=> " + inputLine);
    	return inputLine;
    }
    
}
