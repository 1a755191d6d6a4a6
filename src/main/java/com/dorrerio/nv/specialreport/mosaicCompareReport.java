/*
 * Builds two per-page aggregate SQL queries over the same client tables and time window, runs both
 * through reportUtil and pairs their rows by page name. The first query keeps rows whose
 * segmentmask has bit value 8 set and suffixes its columns with 1; the second keeps bit value 16
 * and uses suffix 2. execute calls super.execute before building either query, and the builders
 * then read the inherited filters, startTime and endTime, with getPageId narrowing the pages. Each
 * paired row gets five percentage differences. getHeaders and transformResultant lay the merged
 * rows out as PageName followed by five value, value, DIFF triples.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class mosaicCompareReport extends NVFilters{


	public mosaicCompareReport(){

	}

	/**
	 * Each metric column is a count-weighted mean of the stored per-row averages, divided by 1000
	 * and rounded to two places. For example, rows (avg 2000, count 3) and (avg 4000, count 1)
	 * give (6000+4000)/4 = 2500, which becomes 2.5. When a metric's total count is zero, the CASE
	 * returns 0 instead of dividing. Every column name ends in 1 so it cannot clash with the names
	 * from getQueryforGCP when rows are merged.
	 */
	public String getQueryforATG(FilterCriteria filters) {
		Log.debugLog("mosaicCompareReport", "getQueryforATG", "", "", " Method Starts");
		String query = null;
		String queryGrp = "";
		String pageid = getPageId(filters);

		// The *1.0 makes the division decimal, so the weighted averages are not truncated to whole
		// numbers before rounding.
		queryGrp = queryGrp + "select pagename as pagename1, sum(pagecount) as pagecount1, "
				+ "case when sum(timetoload_count::bigint)>0 then round((sum(timetoload_avg * timetoload_count::bigint *1.0)/sum(timetoload_count::bigint))/1000,2) else 0 end  as timetoload1, "
				+ "case when sum(firstbytetime_count::bigint)>0 then round((sum(firstbytetime_avg * firstbytetime_count::bigint *1.0)/sum(firstbytetime_count::bigint))/1000,2) else 0 end  as firstbyte1,"
				+ "case when sum(timetodomcomplete_count::bigint)>0 then round((sum(timetodomcomplete_avg * timetodomcomplete_count::bigint *1.0)/sum(timetodomcomplete_count::bigint))/1000,2) else 0 end  as timetodomcomplete1,"
				+ "case when sum(dominteractivetime_count::bigint)>0 then round((sum(dominteractivetime_avg * dominteractivetime_count::bigint *1.0)/sum(dominteractivetime_count::bigint))/1000,2) else 0 end as dominteractivetime1"
				+" from nvpageaggregatetable_"+Config.getClientId()+" a inner join nvpagemetadatatable_"+Config.getClientId()+" b on a.pageid = b.pageid"
				+" where segmentmask & 8 != 0";
		
	    // The window is half-open: a row stamped exactly at endTime is excluded, so adjacent
	    // windows never count a row twice.
	    queryGrp = queryGrp + " and timestamp >= " + this.startTime + " and timestamp < " + this.endTime;
	    
	    // An empty id list from getPageId leaves all pages in, instead of producing an invalid IN
	    // ().
	    if (pageid != null && !pageid.isEmpty()) {
				queryGrp =  queryGrp +" and a.pageid in ("+pageid+")";
		}
	    
	    // Grouping by name folds every page id that shares one pagename into a single row, and
	    // that name is the key execute matches on.
	    queryGrp = queryGrp + " group by pagename";

	    query = queryGrp;
	    
	    Log.debugLog("mosaicCompareReport", "getQueryforATG", "","", " Query:"+query);
	    
	    return query;
	}
	
	/**
	 * Same shape as getQueryforATG, but it selects rows with segmentmask bit value 16 and suffixes
	 * every column with 2. Because of that suffix, putAll in execute adds these values beside the
	 * first query's values without overwriting them.
	 */
	public String getQueryforGCP(FilterCriteria filters) {
		Log.debugLog("mosaicCompareReport", "getQueryforATG", "", "", " Method Starts");
		String query = null;
		String queryGrp = "";
		String pageid = getPageId(filters);
		
		queryGrp = queryGrp + "select pagename as pagename2, sum(pagecount) as pagecount2, "
				+ "case when sum(timetoload_count::bigint)>0 then round((sum(timetoload_avg * timetoload_count::bigint *1.0)/sum(timetoload_count::bigint))/1000,2) else 0 end  as timetoload2, "
				+ "case when sum(firstbytetime_count::bigint)>0 then round((sum(firstbytetime_avg * firstbytetime_count::bigint *1.0)/sum(firstbytetime_count::bigint))/1000,2) else 0 end  as firstbyte2,"
				+ "case when sum(timetodomcomplete_count::bigint)>0 then round((sum(timetodomcomplete_avg * timetodomcomplete_count::bigint *1.0)/sum(timetodomcomplete_count::bigint))/1000,2) else 0 end  as timetodomcomplete2, "
				+ "case when sum(dominteractivetime_count::bigint)>0 then round((sum(dominteractivetime_avg * dominteractivetime_count::bigint *1.0)/sum(dominteractivetime_count::bigint))/1000,2) else 0 end as dominteractivetime2"
				+" from nvpageaggregatetable_"+Config.getClientId()+" a inner join nvpagemetadatatable_"+Config.getClientId()+" b on a.pageid = b.pageid"
				+" where segmentmask & 16 != 0";

	    queryGrp = queryGrp + " and timestamp >= " + this.startTime + " and timestamp < " + this.endTime;
	    
	    if (pageid != null && !pageid.isEmpty()) {
				queryGrp =  queryGrp +" and a.pageid in ("+pageid+")";
		}
	    
	    queryGrp = queryGrp + " group by pagename";
	  
	    query = queryGrp;
	    
	    Log.debugLog("mosaicCompareReport", "getQueryforATG", "","", " Query1:"+query);
	    
	    return query;

	}

	@Override
	public JSONArray execute(String startTime, String endTime, Object parameters) {
		
		Log.debugLog("mosaicCompareReport", "execute","", "", "Method Starts ");
		
		super.execute(startTime, endTime, parameters); //init
		
		JSONArray jsonArrayResult = null;
		
		JSONArray jsonArrATG = new JSONArray();
		JSONArray jsonArrGCP = new JSONArray();
		
		String[] dbTableName = {"nvpageaggregatetable"};

		String query = getQueryforATG(filters);
	
		jsonArrayResult = reportUtil.executeQuery(query, startTime, endTime, dbTableName);
		
		System.out.println("jsonArrATG:"+jsonArrayResult.size());
		
		// The rows are copied into their own array because jsonArrayResult is reassigned by the
		// second query.
		for (int i = 0; i < jsonArrayResult.size(); i++) {
			jsonArrATG.add(jsonArrayResult.get(i));
		}
		
		query = getQueryforGCP(filters);
		
		jsonArrayResult = reportUtil.executeQuery(query, startTime, endTime, dbTableName);
		
		System.out.println("jsonArrGCP:"+jsonArrayResult.size());
		
		for (int i = 0; i < jsonArrayResult.size(); i++) {
			jsonArrGCP.add(jsonArrayResult.get(i));
		}
		

		// Match ATG and GCP rows by page name and compute the percentage differences
		JSONArray result = new JSONArray();
		JSONObject atg = null;
		JSONObject gcp = null;
		System.out.println("JSONArray:"+jsonArrATG.size()+"JSONArray1:"+jsonArrGCP.size());
		// Only rows from the first query drive the output. A page found only by the second query
		// never appears, and a first-query page with no match is dropped.
		for (int i = 0; i < jsonArrATG.size(); i++) {
			// A null name, cast failure or unparsable number on one row is printed, and only that
			// row is left out of the result.
			try{
			atg = (JSONObject) jsonArrATG.get(i);
			gcp = null;
			
			// The scan does not stop at the first hit, so the last matching row would win.
			// Grouping by pagename gives at most one row per name anyway.
			for (int j = 0; j < jsonArrGCP.size(); j++) {
				System.out.println(" pagename1 "+atg.get("pagename1")+" pagename2 ="+((JSONObject)jsonArrGCP.get(j)).get("pagename2"));
				if(atg.get("pagename1").equals( ((JSONObject)jsonArrGCP.get(j)).get("pagename2"))){
					gcp = (JSONObject) jsonArrGCP.get(j);
				}
			}
			
			if(gcp != null)
			{
				// Each difference is |first - second| * 100 / first, a percentage of the first
				// query's value. For example, pagecount1 200 and pagecount2 150 give 50*100/200 =
				// 25.0. Under double arithmetic a first value of 0 yields Infinity or NaN rather
				// than an exception.
				double res1 = Math.abs(Double.parseDouble(atg.get("pagecount1").toString()) - Double.parseDouble(gcp.get("pagecount2").toString()))*100.0/Double.parseDouble(atg.get("pagecount1").toString());
				double res2 = Math.abs(Double.parseDouble(atg.get("timetoload1").toString()) - Double.parseDouble(gcp.get("timetoload2").toString()))*100.0/Double.parseDouble(atg.get("timetoload1").toString());
			    double res3 = Math.abs(Double.parseDouble(atg.get("firstbyte1").toString()) - Double.parseDouble(gcp.get("firstbyte2").toString()))*100.0/Double.parseDouble(atg.get("firstbyte1").toString());
			    double res4 = Math.abs(Double.parseDouble(atg.get("timetodomcomplete1").toString()) - Double.parseDouble(gcp.get("timetodomcomplete2").toString()))*100.0/Double.parseDouble(atg.get("timetodomcomplete1").toString());
			    double res5 = Math.abs(Double.parseDouble(atg.get("dominteractivetime1").toString()) - Double.parseDouble(gcp.get("dominteractivetime2").toString()))*100.0/Double.parseDouble(atg.get("dominteractivetime1").toString());
			    atg.put("res1", res1);
			    atg.put("res2", res2);
			    atg.put("res3", res3);
			    atg.put("res4", res4);
			    atg.put("res5", res5);
			    
			    // The second row's keys end in 2 and the res keys are new, so merging adds fields
			    // without replacing any. The first row's object itself is what goes into result.
			    atg.putAll(gcp);
			    result.add(atg);
			}
			
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		System.out.println("Result:"+result);
		
		return result;
	}

	/**
	 * Returns one header object whose sixteen keys line up with the keys written by
	 * transformResultant. column0 is the name, then each triple holds the 1 value, the 2 value and
	 * its res percentage, for page count, load time, first byte, DOM complete and DOM interactive
	 * in that order.
	 */
	@Override
	public JSONArray getHeaders(Object parameters) {
		super.getHeaders(parameters); //init

		JSONArray headersArray = new JSONArray();
		JSONObject jsonObj = new JSONObject();

		jsonObj.put("column0", "PageName");
		jsonObj.put("column1", "ATG");
		jsonObj.put("column2", "GCP");
		jsonObj.put("column3", "DIFF");

		jsonObj.put("column4", "ATG");
		jsonObj.put("column5", "GCP");
		jsonObj.put("column6", "DIFF");

		jsonObj.put("column7", "ATG");
		jsonObj.put("column8", "GCP");
		jsonObj.put("column9", "DIFF");

		jsonObj.put("column10", "ATG");
		jsonObj.put("column11", "GCP");
		jsonObj.put("column12", "DIFF");

		jsonObj.put("column13", "ATG");
		jsonObj.put("column14", "GCP");
		jsonObj.put("column15", "DIFF");

		headersArray.add(jsonObj);

		Log.debugLog("mosaicCompareReport", "getHeaders", "", "", "getHeaders=="+headersArray);

		return headersArray;
	}
	
	
	/**
	 * Joins the page ids from the inherited filters into a comma list for an SQL IN clause; for
	 * example, ids 12 and 40 give "12,40", and no pages give "". Each id passes through
	 * Long.parseLong, so a non-numeric id throws NumberFormatException, and only parsed long
	 * values reach the query text.
	 */
	public String getPageId(Object parameters) {
	
		String pageids = "";
		// Format pageIds
		for (int i = 0; i < filters.page.size(); i++) {
			FilterCriteria.pageDetails pagedetails = filters.page.get(i);
			long pageid = Long.parseLong(String.valueOf(pagedetails.pageid).trim());
			// pageids still refers to the initial empty literal until the first append, so only
			// the first id is written without a leading comma.
			if (pageids == "") {
				pageids = pageids + pageid;
			} else {
				pageids = pageids + "," + pageid;
			}
		}
		return pageids;
	}
	
	/**
	 * Flattens each merged row from execute into keys column0 to column15 that match getHeaders. A
	 * key missing from the source row is left out of the output object rather than set to null.
	 */
	public static JSONArray transformResultant(JSONArray jsonResult)
	{
		JSONObject data = null;
		JSONArray array =new JSONArray();
		System.out.println("dataarr=="+jsonResult);
		for(int i=0 ; i< jsonResult.size();i++){
			data =new JSONObject();
			JSONObject result=(JSONObject) jsonResult.get(i);
		
			if(result.containsKey("pagename1")){
				data.put("column0", result.get("pagename1"));
			}

			if(result.containsKey("pagecount1")){
				data.put("column1", result.get("pagecount1"));
			}

			if(result.containsKey("pagecount2")){
				data.put("column2", result.get("pagecount2"));
			}
			
			if(result.containsKey("res1")){
				data.put("column3", result.get("res1"));
			}
			
			if(result.containsKey("timetoload1")){
				data.put("column4", result.get("timetoload1"));
			}
			
			if(result.containsKey("timetoload2")){
				data.put("column5", result.get("timetoload2"));
			}
			
			if(result.containsKey("res2")){
				data.put("column6", result.get("res2"));
			}
			

			if(result.containsKey("firstbyte1")){
				data.put("column7", result.get("firstbyte1"));
			}
			
			if(result.containsKey("firstbyte2")){
				data.put("column8", result.get("firstbyte2"));
			}
			
			if(result.containsKey("res3")){
				data.put("column9", result.get("res3"));
			}
			

			if(result.containsKey("timetodomcomplete1")){
				data.put("column10", result.get("timetodomcomplete1"));
			}
			
			if(result.containsKey("timetodomcomplete2")){
				data.put("column11", result.get("timetodomcomplete2"));
			}
			
			if(result.containsKey("res4")){
				data.put("column12", result.get("res4"));
			}
			

			if(result.containsKey("dominteractivetime1")){
				data.put("column13", result.get("dominteractivetime1"));
			}
			
			if(result.containsKey("dominteractivetime2")){
				data.put("column14", result.get("dominteractivetime2"));
			}
			
			if(result.containsKey("res5")){
				data.put("column15", result.get("res5"));
			}
			

			array.add(data);
			}
		System.out.println("Data =="+array);
		return  array;
		
	}
}
