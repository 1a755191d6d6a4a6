/*
 * Fetches each dashboard dataset from its own service, as JSON text or a Gson JsonArray. It
 * reparses the data with json-simple into a JSONArray or JSONObject for the caller. Errors never
 * leave these methods, except where a fetch sits outside a try. An empty result becomes an empty
 * container, and other exceptions are logged and also give an empty container. In the domain
 * aggregate, resource and page methods, a database failure becomes a one-element array holding an
 * error message, so callers must check whether the first element is a String before reading data.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Log;
import com.google.gson.JsonArray;

import java.sql.SQLException;
import java.sql.SQLTimeoutException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.postgresql.util.PSQLException;

public class NVDataService {

	/**
	 * The log tag used by every stack-trace log call in this class.
	 */
	private static final String className = "NVDataService";

	/**
	 * Domain aggregates come back as a Gson JsonArray and reach json-simple through their JSON
	 * text. A timeout is told apart from other PostgreSQL failures only by the word "timeout" in
	 * the exception message, and both give a one-element error array instead of data.
	 */
	public JSONArray getdomainAggData(String startTime , String endTime){
		NVAggregateDomainStat nv=new NVAggregateDomainStat();
		JsonArray aggData=new JsonArray();
		JSONArray respArray=new JSONArray();

		System.out.println("getdomainAggData method start");
		try{

			aggData=nv.getDomainAggregateData(startTime,endTime);
			if(aggData!=null && !aggData.equals("")){
				JSONParser parseraggData=new JSONParser();
				respArray=(JSONArray) parseraggData.parse(aggData.toString());
			}
			else{
				respArray=new JSONArray();
			}
		}
		catch (SQLTimeoutException | PSQLException e) {
			respArray=new JSONArray();
			if (e.getMessage().contains("timeout")) {
				respArray.add("Error: DB Query Timeout. Try for smaller duration.");
			}else {
				respArray.add("Error: DB Query Failed.");
			}
		}
		catch (SQLException e) {
			respArray=new JSONArray();
			respArray.add("Error: DB Query Failed.");
		}
		catch(Exception e){
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			return new JSONArray();
		}
		System.out.println("getdomainAggData method start aggData : " + respArray);
		return respArray;
	}

	/* Returns the domain trend data from NVDomainTrendService parsed into a JSONArray. */

	public JSONArray getdomainTrend(String startTime , String endTime){
		NVDomainTrendService nv=new NVDomainTrendService();
		String domainTrendData;
		JSONArray respArray=new JSONArray();
		try{

			// An empty string gives an empty array. A null return throws NullPointerException
			// inside the try, which is logged and gives an empty array.
			domainTrendData=nv.getDomainTrendData(startTime,endTime);
			if(!domainTrendData.equals("")){
				JSONParser parserDomainData=new JSONParser();
				respArray=(JSONArray) parserDomainData.parse(domainTrendData);
			}
			else{
				respArray=new JSONArray();
			}
		}
		catch(Exception e){
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		    return new JSONArray();
		}
		return respArray;
	}

	/* Returns the page aggregate data from NVAggregatePageStat parsed into a JSONArray. */

	public JSONArray getpageperformance( String startTime, String endTime){
		NVAggregatePageStat nv=new NVAggregatePageStat();
		JsonArray resultsobj=new JsonArray();
		JSONArray respArray=new JSONArray();

		try{
			// Only a null result takes the else branch; an empty JsonArray parses to an empty
			// JSONArray anyway.
			resultsobj=nv.getPageAggregateData(startTime,endTime);
			if(resultsobj!=null){ 
				JSONParser parseraggData1=new JSONParser();
				respArray=(JSONArray) parseraggData1.parse(resultsobj.toString());
			}
			else{
				respArray=new JSONArray();
			}
		}
		catch(Exception e){
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			return new JSONArray();
		}
		return respArray;
	}

	/* Returns the page performance trend data from NVPageTrendService parsed into a JSONArray. */

	public JSONArray getpageperformancetrend(String startTime, String endTime){
		NVPageTrendService nv=new NVPageTrendService();
		// The fetch runs before the try, so an exception from the service goes to the caller. A
		// null string instead fails inside the try and gives an empty array.
		String pageTrendData = nv.getPageTrendData(startTime, endTime);
		JSONArray respArray=new JSONArray();

		try{
			pageTrendData.getBytes("UTF-8");
			if(!pageTrendData.equals("")){
				JSONParser parser=new JSONParser();
				respArray= (JSONArray) parser.parse(pageTrendData);
			}
			else{
				respArray=new JSONArray();
			}
		}
		catch(Exception e){
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			return new JSONArray();
		}
		return respArray;
	}

	/* Returns the page scattered chart data from NVPageScatteredChartService parsed into a JSONArray. */


	public JSONArray getpagescatteredChart( String startTime, String endTime){
		NVPageScatteredChartService nv=new NVPageScatteredChartService();
		// As in getpageperformancetrend, the fetch sits outside the try, so service exceptions are
		// not caught here.
		String pageScatteredData = nv.getPageScatteredData(startTime, endTime);
		JSONArray respArray=new JSONArray();

		try{
			if(!pageScatteredData.equals("")){
				JSONParser parser=new JSONParser();
				respArray= (JSONArray) parser.parse(pageScatteredData);
			}
			else{
				respArray=new JSONArray();
			}
		}
		catch(Exception e){
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			return new JSONArray();
		}
		return respArray;
	}
	
	/* Returns the resource aggregate data from NVAggResourceDataHandler parsed into a JSONArray. */
	
	public JSONArray getaggregateResource(String startTime, String endTime){
		JSONArray respArray=new JSONArray();

		try{
			// The fetch sits inside the try, so its SQL exceptions reach the error-message catches
			// below.
			String resourceAggData = new NVAggResourceDataHandler().getResourcePerformanceData (startTime, endTime);
			if(resourceAggData!=null && !resourceAggData.equals("")){
				JSONParser aggResourceParser=new JSONParser();
				respArray=(JSONArray) aggResourceParser.parse(resourceAggData);
			}
			else{
				respArray=new JSONArray();
			}
		}
		catch(SQLTimeoutException|PSQLException e) {
			respArray=new JSONArray();
			if (e.getMessage().contains("timeout")) {
				respArray.add("Error: DB Query Timeout. Try for smaller duration.");
			}else {
				respArray.add("Error: DB Query Failed.");
			}
		}
		catch(SQLException e) {
			respArray=new JSONArray();
			respArray.add("Error: DB Query Failed.");
		}
		catch(Exception e){
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			return new JSONArray();
		}
		return respArray;
	}
	
	/* Returns the domain trend data from NVMultiDomainTrendService parsed into a JSONObject. */
		
	public JSONObject getalldomainTrend(String startTime, String endTime){
		NVMultiDomainTrendService nv = new NVMultiDomainTrendService();
		JSONObject mainObject = new JSONObject();
		String domainTrendData = null;
		try{
			// The service text must parse to a JSON object. An array gives a ClassCastException
			// and invalid text a ParseException; both are logged and an empty object is returned.
			domainTrendData=nv.getDomainTrendData(startTime,endTime);
			JSONParser domainTrendParser=new JSONParser();
			mainObject = (JSONObject) domainTrendParser.parse(domainTrendData);
		}
		catch(Exception e){
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			return new JSONObject();
		}
		return mainObject;
	}
	
	/* Returns the resource trend data from NVMultiResourceTrendService parsed into a JSONObject. */
	
	public JSONObject getallresourceTrend( String startTime, String endTime){
		NVMultiResourceTrendService nv = new NVMultiResourceTrendService();
		JSONObject mainObject = new JSONObject();
		String resourceTrendData = null;
		String resourceType = null;
		try{
			// The same as getalldomainTrend: anything other than a JSON object is logged and gives
			// an empty object.
			resourceTrendData = nv.getResourceTrendData(startTime, endTime);
			JSONParser resourceParser=new JSONParser();
			mainObject = (JSONObject) resourceParser.parse(resourceTrendData);
		}
		catch(Exception e){
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			return new JSONObject();
		}
		return mainObject;
	}
	
	/* Returns the page data from NVPageInfoService parsed into a JSONArray, or an error entry on DB failure. */
	
	public JSONArray getdataServicepage( String startTime, String endTime){
		NVPageInfoService nv = new NVPageInfoService();
		// Errors arrive inside the returned text. Text holding "DB Query Timeout" or "DB Query
		// Failed" becomes a one-element error array instead of being parsed, with the timeout
		// checked first. The fetch sits outside the try.
		String pageData = nv.getPageData(startTime, endTime);
		JSONArray respArray=new JSONArray();
		try{
			if(!pageData.equals("") && !pageData.contains("DB Query Timeout") && !pageData.contains("DB Query Failed")){
				JSONParser pageDataparser=new JSONParser();
				respArray=(JSONArray) pageDataparser.parse(pageData);
			}
			else if(pageData.contains("DB Query Timeout")) {
				respArray=new JSONArray();
				respArray.add("Error: DB Query Timeout. Try for smaller duration.");
			}else if(pageData.contains("DB Query Failed")) {
				respArray=new JSONArray();
				respArray.add("Error: DB Query Failed.");
			} else{
				respArray=new JSONArray();
			}
		}
		catch(Exception e){
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			return new JSONArray();
		}
		return respArray;
	}

	/* Returns the raw page data string from NVPageInfoService. */

	
	public String getdataServicepagecount(String startTime,String endTime){
		NVPageInfoService nv = new NVPageInfoService();
		String pageData = null;
		try{
			// The service text is returned unparsed, including any embedded error text, and the
			// result is null when the service throws.
			pageData = nv.getPageData(startTime, endTime);
		}
		catch(Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return pageData;	
	}

}
