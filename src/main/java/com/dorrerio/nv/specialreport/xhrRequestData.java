/*
 * Reports XHR records whose data contains skucount. The query joins the client's XHR and
 * page-metadata tables over a time window. ProcessData decodes each row's URL-encoded JSON to pull
 * the URL and the skucount and stylecount header values. getResultData then collapses rows that
 * agree on URL, page, skucount and stylecount into one line with a count and a mean response time.
 * execute runs these steps in that order after super.execute, and getHeaders names the six output
 * columns.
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
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class xhrRequestData extends NVFilters{
	
	String className = "xhrRequestData";
	FilterCriteria filters;
	
	public xhrRequestData() {
		
	}
	
	
	/**
	 * Both bounds arrive in milliseconds and are turned into whole seconds by integer division,
	 * then shifted back by Config.getCavEpochDiff() before comparison with the table's timestamp;
	 * for example, 5999 ms becomes 5 before the shift. The window is half-open, and the LIKE keeps
	 * only rows whose raw data text contains skucount.
	 */
	public String getQuery(long startTime, long endTime) {
		Log.debugLog(className, "getQuery", "", "", "Method Starts");
		String query = "";
		startTime = startTime/1000L;
		startTime = startTime -Config.getCavEpochDiff();
		endTime = endTime/1000L;
		endTime = endTime - Config.getCavEpochDiff();
		query =  "select responsetime, statuscode, data, pagename  from nvxhrdatatable_"+Config.getClientId()+" a inner join nvpagemetadatatable_"+Config.getClientId()+
				" b on a.pageid = b.pageid where data like '%skucount%' and timestamp >=" + startTime + " and timestamp <"
				+ endTime;
		
		Log.debugLog(className, "getQuery", "", "", "Query:"+query);
		return query;
	}
	
	/**
	 * Builds one list per row in the order url, skucount, stylecount, responseTime, pageName. That
	 * index layout is what the comparator and getResultData rely on, and the finished list is
	 * sorted by skucount.
	 */
	ArrayList<ArrayList<String>> ProcessData(ResultSet rs) {
		Log.debugLog(className, "ProcessData", "", "", "<=======method start=======>");
		
		ArrayList<ArrayList<String>> rswList = new ArrayList<ArrayList<String>>();
		String responseTime = "";

		String url = "";
		String pageName ="";
		
		// The catch sits outside the while loop, so the first failing row ends reading, whether
		// from bad encoding, unparsable JSON or a missing headers array. Rows gathered before it
		// are still sorted and returned.
		try{
		
			while (rs.next()) {
				ArrayList rs_col = new ArrayList(6);
		
				responseTime = rs.getString(1);
				rs.getString(2);
				String data = rs.getString(3);
				 pageName = rs.getString(4);
				
				JSONParser parser = new JSONParser();
				// The column text is URL-decoded as UTF-8 before parsing, so it must be a
				// percent-encoded JSON object.
				JSONObject dataobj = (JSONObject) parser.parse(URLDecoder.decode(data, "UTF-8"));
				url = (String) dataobj.get("url");
				JSONArray headersarr = new JSONArray();
				headersarr = (JSONArray) dataobj.get("headers");
				String skucount = "";
				String stylecount="";
				
				// Each header is a string, and the text between its first and second colon is
				// taken; for example, "skucount:12" gives "12". A later matching header overwrites
				// an earlier one, and a header without a colon throws. Since skucount is tested
				// first, a header containing both words counts as skucount.
				for(int i=0; i<headersarr.size(); i++) {
					String skuCountval = (String) headersarr.get(i);
					if(skuCountval.contains("skucount")){
						String skucountval1[] = skuCountval.split(":");
						skucount = skucountval1[1];
					}else if (skuCountval.contains("stylecount")){
						String stylecountval1[] = skuCountval.split(":");
						stylecount = stylecountval1[1];
					}
				}
				

				rs_col.add("" + url);
				rs_col.add("" + skucount);
				rs_col.add("" + stylecount);
				rs_col.add(responseTime);
				rs_col.add("" + pageName);
				rswList.add(rs_col);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "ProcessData", "","", "Exception : ", e);
		}

		Collections.sort(rswList, new ListOfStringsComparator());

		return rswList;
	}
	
	// Orders rows by skucount
	static final class ListOfStringsComparator implements Comparator<List<String>> {

		/**
		 * Compares the strings, not numbers, so "10" sorts before "9". Rows with equal skucounts
		 * keep their relative order because Collections.sort is stable.
		 */
		@Override
		public int compare(List<String> o1, List<String> o2) {
			return o1.get(1).compareTo(o2.get(1));
		}

	}
	
	
	@Override
	public JSONArray execute(String startTime, String endTime, Object parameters) {
		
		super.execute(startTime, endTime, parameters); //init
		ResultSet rs = null;
		ArrayList<ArrayList<String>> rsList = new ArrayList<ArrayList<String>>();
		JSONArray jsonResult = new JSONArray();
		
		// startTime and endTime are in milliseconds, and must be numeric.
		String query = getQuery(Long.parseLong(startTime),Long.parseLong(endTime)); 

		// If executeNative returns null, the empty list yields an empty result. An SQLException is
		// printed, and the empty array initialised above is returned.
		try {

			String [] dbTableName  = {"nvxhrdatatable"};
			rs=NVSpecialReportUtility.executeNative(query, startTime, endTime, dbTableName);
			
			if (rs != null) {
				rsList = ProcessData(rs);
			}
			jsonResult =getResultData(rsList);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return jsonResult;
	}
	
	/**
	 * Groups rows by a pairwise scan. Each index not yet in hm becomes a group head, and every
	 * later row equal to it in URL, skucount, stylecount and page name is marked in hm and folded
	 * in. Output therefore follows the order of first occurrence in the sorted input. A
	 * non-numeric response time throws NumberFormatException out of the method.
	 */
	public JSONArray getResultData(ArrayList<ArrayList<String>> rswList) {

		Log.debugLog(className, "getResultData ", "", "", "<==method start==>");

		int count = 1;
		long responseTimeint = 0; 
		long sum = 0;
		
		JSONArray resultantData = new JSONArray();
		HashMap<Integer, Integer> hm = new HashMap<Integer, Integer>();
		
		for (int i = 0; i < rswList.size(); i++) {
			count = 1;
			responseTimeint = 0;
			if (hm.containsKey(i) == false) {
				hm.put(i, i);
				JSONObject jsonData = new JSONObject();
				// agregatedata

				ArrayList masterList = rswList.get(i);
				responseTimeint = Long.parseLong((String)masterList.get(3));
				sum =  responseTimeint;
				for (int j = i + 1; j < rswList.size(); j++) {
				
					ArrayList secondList = rswList.get(j);
				
					if (((String) masterList.get(0)).equals(((String) secondList.get(0)))
							&& ((String) masterList.get(1)).equals(((String) secondList.get(1)))
							&& ((String) masterList.get(2)).equals(((String) secondList.get(2)))
							&& ((String) masterList.get(4)).equals(((String) secondList.get(4)))) {
					
						hm.put(j, j);
					
						count++;
						sum += Long.parseLong((String)secondList.get(3));
					}

				}
				// count starts at 1 for the head row, so the divisor is never zero. The mean is
				// truncated by integer division; for example, response times 100 and 105 give
				// count 2 and 102.
				long avgRes = sum/(long) count;
				
				// Output order differs from the list layout: URL, page name, skucount, stylecount,
				// count, mean, matching getHeaders.
				jsonData.put("column0", "" + (String) masterList.get(0));
				jsonData.put("column1", "" + (String) masterList.get(4));
				jsonData.put("column2", "" + (String) masterList.get(1));
				jsonData.put("column3", "" + (String) masterList.get(2));
				jsonData.put("column4", "" + count);
				jsonData.put("column5", "" + String.valueOf(avgRes));

				resultantData.add(jsonData);
			}

		}

		return resultantData;
	}
	
	@Override
	public JSONArray getHeaders(Object parameters){
		super.getHeaders(parameters); //init
		JSONArray headersArray = new JSONArray();
		JSONObject jsonobjlevel0 = new JSONObject();
		jsonobjlevel0.put("column0", "URL");
		jsonobjlevel0.put("column1", "Page Name");
		jsonobjlevel0.put("column2", "Skucount");
		jsonobjlevel0.put("column3", "Stylecount");
		jsonobjlevel0.put("column4", "Count");
		jsonobjlevel0.put("column5", "Response Time (msec)");
		headersArray.add(jsonobjlevel0);
		return headersArray;
	}

}
