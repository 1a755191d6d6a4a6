/*
 * Builds an out-of-stock report: getData queries custom-metric rows joined to their sessions,
 * URL-decodes each row's JSON payload and counts how often every SKU appears across all lots and
 * rows, then returns up to limit entries sorted by count, highest first. The counts live in the
 * static skuMap, which getData replaces and fills under a lock on the class before fillSkuMap and
 * getSortedSkuArrayList read it. Those two methods therefore only work after getData has created
 * skuMap and parser. execute is the entry point and takes millisecond strings.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class OutofStockRate extends  NVFilters{


	/**
	 * One report entry per SKU: the descriptive fields come from the first payload that named the
	 * SKU, and count tallies every occurrence.
	 */
	static class OutOfStockData {
		String webid = "";
		String productName = "";
		String skuid = "";
		int count;
		String lotid = "";
		String category = "";
		String ppId = "";

		public OutOfStockData(String webid, String productName, String lotid, String category, String ppId, String skuid)
		{
			this.webid = webid;
			this.productName = productName;
			this.count = 0;
			this.lotid  = lotid;
			this.category = category;
			this.ppId = ppId;
			this.skuid = skuid;
		}
	}

	String webid = "";
	String productName = "";
	long startTime;
	long endTime;
	JSONParser parser;
	/**
	 * Maximum number of entries that getData copies into its result.
	 */
	int limit = 1000;
	/**
	 * Static, so every instance shares it; each getData call swaps in a new map.
	 */
	public static HashMap<String,OutOfStockData> skuMap;
	ArrayList<OutOfStockData> list;

    
	public String getQuery(long startTime, long endTime) {
		Log.debugLog("OutofStockRate", "getQuery", "", "", "getQuery method called");
		String query = "";
		// Both the metric timestamp and the session start must fall inside the inclusive window,
		// so a metric from a session that began before startTime is left out. getData reads value1
		// as web id, value3 as product name and value4 as the encoded JSON payload.
		query = "select value1, value3, value4 from nvcustommetricstable_" + Config.getClientId() +" a inner join rumsessiontable_"+Config.getClientId()+" b on a.sid = b.sid where timestamp >= "+startTime+" and timestamp <= "+endTime+" and sessionstarttime >= " + startTime + " and sessionstarttime <= "+endTime+" and channel = 0 and clientdataid = 23";
		Log.debugLog("OutofStockRate", "getQuery", "", "", "query:"+query);
		return query;
	}
	
	//{ "lotdata": [ { "LotID": "abc", "SKU": [ "abc1", "abc2", "abc3", "abc4", "abc5" ] }, { "LotID": "xyz", "SKU": [ "xyz1", "xyz2", "xyz3", "xyz4" ] } ], "CategoryName": "computer", "PPId": "#case10_11002_abc" }
	void fillSkuMap(String webid, String productName,  String json)
	{
		
	    try {
	    	
	    	// Uses the parser and skuMap that getData creates, so it must not be called before
	    	// them.
	    	JSONObject jsonObject = (JSONObject) parser.parse(json);

	       String categoryName = (String) jsonObject.get("CategoryName");
	       String ppId = (String) jsonObject.get("PPId");
         JSONArray lotdata = (JSONArray) jsonObject.get("lotdata");
         JSONObject lotObject = null;
         for(int i=0; i< lotdata.size(); i++)
         {
        	 lotObject = (JSONObject)lotdata.get(i);
        	 String lotId = (String)lotObject.get("LotID");
        	 JSONArray skuArray = (JSONArray)lotObject.get("SKU");
        	 String sku= null;
					for (int j = 0; j < skuArray.size(); j++) {
						sku = (String) skuArray.get(j);
						// Keyed by SKU alone, so an SKU that appears under two lots or two
						// products keeps the lot, category, ppId, webid and product name of the
						// first one seen, and later hits only raise count; for example, two rows
						// that both list abc1 give it count 2.
						OutOfStockData osobj = skuMap.get(sku); 
						if(osobj == null)
						{
							 osobj = new OutOfStockData(webid, productName, lotId, categoryName, ppId, sku);
							 skuMap.put(sku, osobj);
						}
						osobj.count += 1;
					}
        	 
        	 
         }
	    }catch(Exception e){
      	// A payload that is malformed or lacks lotdata or SKU stops at the first failing entry,
      	// and the SKUs already counted from it stay in the map.
      	Log.stackTraceLog("OutofStockRate", "fillSkuMap", "", "", "Exception : ", e);
	    }
	}

	ArrayList<OutOfStockData> getSortedSkuArrayList() 
	{
		Log.debugLog("OutofStockRate", "getSortedSkuArrayList", "", "", "getSortedSkuArrayList method called");
		list = new ArrayList<OutOfStockData>(skuMap.values());

		// Sorting the list by count, highest first
		Collections.sort(list, new Comparator<OutOfStockData>() {
			
		    // Collections.sort is stable, so entries with equal counts keep the HashMap's
		    // iteration order, which is not defined.
		    public int compare(OutOfStockData o1, OutOfStockData o2) {
		    
		        if (o1.count > o2.count)
		            return -1;
		        else if (o1.count < o2.count)
		            return 1;
		        else
		            return 0;
		    }
		});

		return list;
	}

	public JSONArray getHeaders(Object nvFilterBean) {
		super.getHeaders(nvFilterBean);
		JSONArray headerArr = new JSONArray();
		JSONObject jsonObj = new JSONObject();
		
		jsonObj.put("column0", "SKUID");	
		jsonObj.put("column1", "Product Name");	
		jsonObj.put("column2", "Category Name");	
		jsonObj.put("column3", "PPId");	
		jsonObj.put("column4", "WebId");	
		jsonObj.put("column5", "LotId");	
		jsonObj.put("column6", "Count");
		headerArr.add(jsonObj);
		Log.debugLog("OutofStockRate", "getHeaders", "", "", "getHeaders=="+headerArr);
		return headerArr;
	}
	
	//{ "lotdata": [ { "LotID": "abc", "SKU": [ "abc1", "abc2", "abc3", "abc4", "abc5" ] }, { "LotID": "xyz", "SKU": [ "xyz1", "xyz2", "xyz3", "xyz4" ] } ], "CategoryName": "computer", "PPId": "#case10_11002_abc" }
	
	public JSONArray getData(long startTime, long endTime) throws SQLException {
		Log.debugLog("OutofStockRate", "getData", "", "", "getData method starts");
    ResultSet resultSet = null;
    String query = getQuery(startTime, endTime); 
    String filters = "";
		String [] tableNames = {"nvcustommetricstable", "rumsessiontable"};
		
		// The SQL uses epoch seconds, while executeNative gets them shifted back by the epoch
		// difference and scaled by 1000. Coming from execute with 5000500 ms and difference D,
		// that is 5000 - D in the SQL and (5000 - D + D) * 1000 = 5000000 here.
		resultSet = reportUtil.executeNative(query, ""+((startTime + Config.getCavEpochDiff())*1000), ""+((endTime + Config.getCavEpochDiff())*1000), tableNames);

		ArrayList<OutOfStockData> sortedList;
		// The lock covers rebuilding, filling and copying the static map; sortedList is a new
		// ArrayList, so the loop below reads it outside the lock.
		synchronized (OutofStockRate.class) {
		skuMap = new HashMap<String,OutOfStockData>();
		
		parser= new JSONParser();
		
		while(resultSet.next())
		{
			webid = resultSet.getString("value1");
			productName = resultSet.getString("value3");
			// The single-argument decode uses the platform default charset.
			String json = URLDecoder.decode(resultSet.getString("value4"));
			fillSkuMap(webid, productName, json);
			
		}
		
		sortedList = getSortedSkuArrayList();
		}
		JSONArray jsonArr = new JSONArray();
	
		// Stops at limit, so at most 1000 of the highest counts are returned.
		for(int i =0; i < sortedList.size() && i < limit; i++)
		{
			OutOfStockData sd = sortedList.get(i);
			JSONObject json = new JSONObject();
			json.put("skuid", sd.skuid);
			json.put("count", sd.count);
			json.put("webid", sd.webid);
			json.put("product", sd.productName);
			json.put("lotid", sd.lotid);
			json.put("CategoryName", sd.category);
			json.put("ppid", sd.ppId);
			jsonArr.add(json);
		}
		return jsonArr;
	}

	public JSONArray execute(String stTime, String etTime, Object nvFilterBean) {

		long startTime = Long.parseLong(stTime);
		long endTime = Long.parseLong(etTime);
		// Input is in milliseconds; integer division drops the sub-second part before the epoch
		// difference from Config is subtracted.
		long startTimeEpoch = (startTime/1000 - Config.getCavEpochDiff());
		long endTimeEpoch = (endTime/1000 - Config.getCavEpochDiff());
		JSONArray jsonArr = new JSONArray();
		try{
		   jsonArr = getData(startTimeEpoch, endTimeEpoch);
		}catch(SQLException e)
		{
			// A query failure is printed and an empty array is returned; a non-numeric time string
			// makes parseLong throw NumberFormatException, which is not caught here.
			e.printStackTrace();
		}
		return jsonArr;
	}
}
