/*
 * Produces a per-action summary of user timing rows: each action name with its average, minimum
 * and maximum duration, total count, and count of rows with ff1 equal to 1. execute builds the SQL
 * through processTransactionQuery using the inherited filters and runs it through reportUtil.
 * transformResultant then reshapes the rows into the column0 to column3 keys that getHeaders
 * labels. When store and terminal are both -1, only the timing table is queried; otherwise it is
 * joined to the session table and limited to the chosen store and, if one is set, the terminal.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class TransactionReport extends NVFilters {

	static String className = "TransactionReport";
	static String clientID = Config.getClientId().trim();

	@Override
	public JSONArray execute(String stime, String etime, Object object) {
		Log.debugLog("TransactionReport", "getJSONReportDetails", "", "", "method starts");
		super.execute(stime, etime, object);

		 JSONArray tempReportData = new JSONArray();

		 JSONArray finalData = new JSONArray();

		String query = "";

		query = processTransactionQuery(filters);

		String providerArray[] = {"rumsessiontable","nvusertimingtable"};

		tempReportData = reportUtil.executeQuery(query, stime, etime, providerArray);

		// Rows are copied one by one into a fresh array before reshaping.
		for (int i = 0; i < tempReportData.size(); i++) {
			
			finalData.add(tempReportData.get(i));
			
		}

		finalData = transformResultant(finalData);

		return finalData;

	}

	public String processTransactionQuery(FilterCriteria filters) {

		String query = "";

		String pageid = getPageId(filters);
		String store = getStore(filters);
		String terminal = getTerminal(filters);	
		// Converts the window to milliseconds in place on the inherited fields, so calling this
		// twice on one instance would multiply again. The second branch divides back to seconds
		// for sessionstarttime.
		startTime = startTime*1000;
		endTime = endTime*1000;
		Log.debugLog(className, "processTransactionQuery", "", "", "method starts");

		// Both store and terminal come from the first store entry. An empty store list gives an
		// empty string, on which Integer.parseInt throws NumberFormatException.
		if ((Integer.parseInt(store) == -1) && (Integer.parseInt(terminal) == -1)) {

			query = "select actionname, avg(duration),min(duration),max(duration),count(*) as totalcount,count(case when ff1=1 then 1 else null end) as failedcount from nvusertimingtable_" + clientID + "  where timestamp >= " + startTime + " and  timestamp <= " + endTime + " and type = 3";

			// Both branches skip the channel filter at -1.
			if(filters.channel != -1)
				query+= " and channelid = " + filters.channel;
				
			// getPageId joins several ids with commas, so they are matched with an in list.
			if (!pageid.isEmpty() && !pageid.equals("-1")) {
				query += " and pageid in (" + pageid + ")";
			}

			query += " group by actionname order by totalcount desc";

		} else {

				// Here the average is cast to int, and the session window excludes its end, unlike
				// the timestamp window.
				query = "select actionname, avg(a.duration)::int,min(a.duration),max(a.duration),count(*) as totalcount,count(case when a.ff1=1 then 1 else null end) as failedcount from nvusertimingtable_" + clientID + " as a,rumsessiontable_" + clientID + " as b where a.sid = b.sid and b.sessionstarttime >= " + startTime/1000 + " and b.sessionstarttime < " + endTime/1000 + " and storeid = " + store + " and timestamp >= " + startTime + " and  timestamp <= " + endTime + " and type = 3";		

			if(filters.channel!=-1)
				query+= " and channelid = " + filters.channel;
			
			if (!pageid.isEmpty() && !pageid.equals("-1")) {
				query += " and pageid in (" + pageid + ")";
			}

			// A store with terminal -1 covers all of its terminals.
			if (Integer.parseInt(terminal) != -1) {
				query += " and terminalid = " + terminal;
			}

			query += " group by actionname order by totalcount desc";
		}

		Log.debugLog(className, "processTransactionQuery", "", "", "query:" + query);

		return query;
	}

	public String getStore(Object obj) {
		FilterCriteria filter = filters;
		String storeID = "";
		for (int i = 0; i < filter.store.size(); i++) {

			FilterCriteria.storeDetails store = filter.store.get(i);
			// Only the first entry's storeid is kept, because once storeID holds text it no longer
			// compares equal to the empty literal.
			if (storeID == "") {

				storeID += store.storeid;

			}
		}

		return storeID;
	}

	public String getTerminal(Object obj) {

		FilterCriteria filter = filters;
		String terminalID = "";
		for (int i = 0; i < filter.store.size(); i++) {

			FilterCriteria.storeDetails store = filter.store.get(i);

			// As in getStore, only the first entry's terminalid is taken.
			if (terminalID == "") {
				terminalID += store.terminalid;
			}
		}

		return terminalID;
	}

	@Override
	public JSONArray getHeaders(Object filters) {

		super.getHeaders(filters);
		JSONArray jaResult = new JSONArray();
		JSONObject jo = new JSONObject();
		jo.put("column0", "Action Name");
		jo.put("column1", "Average  Duration(ms)");
		jo.put("column2", "Total Count");
		jo.put("column3", "Failed Count");
		jaResult.add(jo);
		Log.debugLog("TimeLane", "getHeaders", "", "", "getHeaders==" + jaResult);
		return jaResult;
	}

	/**
	 * Joins every page id with commas; for example, pages 3 and 7 give 3,7, ready for the in list.
	 */
	public String getPageId(Object obj) {
		FilterCriteria filter = filters;
		String pageID = "";
		for (int i = 0; i < filter.page.size(); i++) {

			FilterCriteria.pageDetails page = filter.page.get(i);

			if (pageID == "") {
				pageID += page.pageid;
			} else {
				pageID += "," + page.pageid;
			}
		}

		return pageID;
	}

	/**
	 * Keys are copied only when present, so a row without one simply lacks that column. min and
	 * max are left out, matching the four headers from getHeaders.
	 */
	public static JSONArray transformResultant(JSONArray dataArr) {
		JSONObject obj = null;
		JSONArray transformedData = new JSONArray();
		JSONObject json = null;
		for (int i = 0; i < dataArr.size(); i++) {
			json = new JSONObject();
			obj = (JSONObject) dataArr.get(i);

			if (obj.containsKey("actionname")) {
				json.put("column0", obj.get("actionname"));
			}

			if (obj.containsKey("avg")) {
				json.put("column1", obj.get("avg"));
			}

			if (obj.containsKey("totalcount")) {
				json.put("column2", obj.get("totalcount"));
			}

			if (obj.containsKey("failedcount")) {
				json.put("column3", obj.get("failedcount"));
			}
			
			transformedData.add(json);
		}

		return transformedData;
	}

}
