/*
 * Builds a report of how long checkout transactions take, grouped into five-item bands from 1-5 to
 * 96-100 by the number of scans, and split into CORP and INSTORE stores. execute runs the query
 * from getQuery. fillData walks the ordered rows and times each transaction from its first scan to
 * the end of its finalizeOrder action. setData and setFinalData add up sums and counts in two maps
 * held on the instance. formatData then pivots the flat per-store rows into one row per band with
 * corp, instore and overall averages, using "-" where a band has no data.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class TimeLaneRange extends NVFilters {

	/**
	 * Keyed by store type and band, such as CORP_1-5; index 0 holds the summed transaction time in
	 * milliseconds and index 1 the number of transactions. Both maps live on the instance, so they
	 * keep adding across repeated fillData calls on the same object.
	 */
	HashMap<String, long[]> rangeMap = new HashMap<String, long[]>();// to calculate the sum of duration for corp and instore
	/**
	 * Keyed by band alone, such as 1-5; index 0 holds the sum of each store type's average seconds
	 * weighted by its count, and index 1 the combined count.
	 */
	HashMap<String, long[]> hashMap = new HashMap<String, long[]>();// to calculate the sum of sum of duration without ratio for
																	// corp and instore
	JSONArray total = new JSONArray();
	
	public String getQuery() {
		// Session start is compared in seconds and action timestamps in milliseconds, hence the
		// factor of 1000. Only type 3 timing rows are kept, and any store whose name contains ins
		// is labelled INSTORE, all others CORP.
		String sqlQuery = "select sid, a.storeid, case when c.storename like '%ins%' then 'INSTORE' else 'CORP' end as storename, terminalid, a.pageinstance, timestamp, cast(duration as int) , actionname from (select a.sid, b.storeid, terminalid, a.pageinstance, timestamp, a.duration , actionname from nvusertimingtable_" + clientId + " a inner join rumsessiontable_" + clientId + " b on a.sid = b.sid where sessionstarttime >= " + startTime + " and sessionstarttime <= " + endTime + " and type = 3) a inner join nvstoremetadatatable_" + clientId + " c on a.storeid = c.storeid where  timestamp >= " + (startTime*1000L) + " and timestamp <= " + (endTime*1000L);

		// fillData relies on this order: it detects a new transaction only when sid or
		// pageinstance differs from the previous row, and it needs the scans to come before
		// finalizeOrder in time order.
		sqlQuery = sqlQuery + " order by sid, pageinstance, timestamp";
		Log.debugLog("TimeLane", "execute", "", "", "Query:" + sqlQuery);

		return sqlQuery;
	}
	
	/*
	 * function for calculating duration for corp and instore in respective ranges
	 */
	public void setData(String timestampBkt, long time){
		Log.debugLog("TimeLaneRange", "setData", "", "", "Method Starts");
		long arr[] = rangeMap.get(timestampBkt);
		
		if(arr == null){
			arr = new long[2];
			arr[1] = 0;
			arr[0] = 0;
			rangeMap.put(timestampBkt, arr);
		}
		
		arr[0] = arr[0] + time;
		arr[1] = arr[1] + 1;
	}
	
	/*
	 * function for calculating final duration for corp and instore in respective ranges
	 */
	public void setFinalData(String timestampBkt, double sumTimes, long count){
		Log.debugLog("TimeLaneRange", "setFinalData", "", "", "Method Starts");
		long arr[] = hashMap.get(timestampBkt);
		
		if(arr == null){
			arr = new long[2];
			arr[1] = 0;
			arr[0] = 0;
			hashMap.put(timestampBkt, arr);
		}
		
		// The cast truncates the product; for example an average of 4.0 seconds over 2
		// transactions adds 8.
		arr[0] = (long) (arr[0] + (count * sumTimes));
		arr[1] = arr[1] + count;
	}

	public JSONArray fillData(ResultSet set) throws SQLException {
		Log.debugLog("TimeLaneRange", "fillData", "", "", "Method Starts");
		int count = 0;
		long firstScanTime = 0;
		
		String oldUniqueId = null;
		int oldPageInstance = -1;

		try {
			while (set.next()) {
				String sid = set.getString(1);
				int pageinstance = set.getInt(5);
				int storeid = set.getInt(2);
				String storename = set.getString(3);
				int terminalid = set.getInt(4);
				String timestamp = set.getString(6);
				String duration = set.getString(7);
				String actionName = set.getString(8);
				// a new session or page instance starts a new transaction
				if ((oldUniqueId != null && !oldUniqueId.equals(sid)) || oldPageInstance != pageinstance) {
					// On the first row oldUniqueId is null and oldPageInstance is -1, so the reset
					// still fires unless the page instance is itself -1, and then the initial
					// zeros already hold.
					firstScanTime = 0;
					count = 0;
				}
				
				if(actionName.trim().equals("scan")) {
					if (firstScanTime == 0) {
						// Only the first scan of a transaction sets its start; later scans just
						// raise the item count.
						firstScanTime = Long.parseLong(timestamp);
					}
					count++;
				} else if (actionName.trim().equals("finalizeOrder")) {
				    // Elapsed time runs from the first scan to the end of finalizeOrder: for scans
				    // at 1000, 1500 and 2000 and a finalizeOrder at 5000 lasting 200, count is 3
				    // and time is 5200 - 1000 = 4200 ms, which lands in 1-5. count is not reset
				    // here, so later scans in the same session and page add to it.
				    long time = ((Long.parseLong(timestamp) + Long.parseLong(duration)) - firstScanTime);
					// A count of 0 or above 100 matches no band, so the transaction is not
					// recorded.
					if ((count >= 1) && (count <= 5)) {
						setData(storename+"_1-5", time);
					} else if ((count >= 6) && (count <= 10)) {
						setData(storename+"_6-10", time);
					} else if ((count >= 11) && (count <= 15)) {
						setData(storename+"_11-15", time);
					} else if ((count >= 16) && (count <= 20)) {
						setData(storename+"_16-20", time);
					} else if ((count >= 21) && (count <= 25)) {				
						setData(storename+"_21-25", time);
					} else if ((count >= 26) && (count <= 30)) {
						setData(storename+"_26-30", time);
					} else if ((count >= 31) && (count <= 35)) {
						setData(storename+"_31-35", time);
					} else if ((count >= 36) && (count <= 40)) {				
						setData(storename+"_36-40", time);
					} else if ((count >= 41) && (count <= 45)) {
						setData(storename+"_41-45", time);
					} else if ((count >= 46) && (count <= 50)) {
						setData(storename+"_46-50", time);
					} else if ((count >= 51) && (count <= 55)) {
						setData(storename+"_51-55", time);
					} else if ((count >= 56) && (count <= 60)) {
						setData(storename+"_56-60", time);
					} else if ((count >= 61) && (count <= 65)) {
						setData(storename+"_61-65", time);
					} else if ((count >= 66) && (count <= 70)) {
						setData(storename+"_66-70", time);
					} else if ((count >= 71) && (count <= 75)) {
						setData(storename+"_71-75", time);	
					} else if ((count >= 76 ) && (count <= 80)) {				
						setData(storename+"_76-80", time);
					} else if ((count >= 81) && (count <= 85)) {				
						setData(storename+"_81-85", time);
					} else if ((count >= 86) && (count <= 90)) {				
						setData(storename+"_86-90", time);	
					} else if ((count >= 91) && (count <= 95)) {				
						setData(storename+"_91-95", time);
					} else if ((count >= 96) && (count <= 100)) {				
						setData(storename+"_96-100", time);
					}
				} else if (actionName.equals("voidTransaction")){
					// A voided transaction discards its scans, so the next scan starts a fresh
					// timing.
					count = 0;
					firstScanTime = 0;
				}
				oldUniqueId = sid;
				oldPageInstance = pageinstance;
			}
		} catch (Exception e) {
			
		}
		
		double time = 0.0;
		for (Map.Entry<String, long[]> entry : rangeMap.entrySet()) {
		
			JSONObject jObj = new JSONObject();
			
			String key = entry.getKey();
			long [] arr = entry.getValue();
			// Splitting on the underscore gives the store type and the band, since neither part
			// contains one.
			String arrayString[] = key.split("_");
			// Milliseconds are cut to whole seconds before dividing, and both divisions are on
			// longs, so a sum of 9500 ms over 2 transactions gives 9 / 2 = 4, stored as 4.0.
			if(arr[1] >= 1)
				time = ((arr[0]/1000)/arr[1]);
			
			jObj.put("storetype", arrayString[0]);
			jObj.put("range", arrayString[1]);
			jObj.put("duration", time);
			jObj.put("Count", arr[1]);
			
			// Feeds the per-store average and count into the band-wide totals; with CORP 4.0 over
			// 2 and INSTORE 7.0 over 1, the band gets 8 + 7 = 15 over 3.
			setFinalData(arrayString[1], time, arr[1]);
			
			// Rows go into the inherited jsonArray in HashMap iteration order, so their order is
			// not fixed; formatData supplies the order.
			jsonArray.add(jObj);
			
		}
		
		for (Map.Entry<String, long[]> entry : hashMap.entrySet()) {
			
			JSONObject jObj = new JSONObject();
			
			String key = entry.getKey();
			long [] arr = entry.getValue();
			
			if(arr[1] >= 1)
				time = arr[0]/arr[1];
			
			jObj.put("storetype", "Overall");
			jObj.put("range", key);
			jObj.put("totalduration", time);
			
			jsonArray.add(jObj);
			
		}
		return jsonArray;
	}
	
	/**
	 * Collects one band's figures. If several rows match, the last one wins, and a missing store
	 * type or overall row leaves "-".
	 */
	public static JSONObject getCorpAvg(JSONArray dataArr, String range) {
		Log.debugLog("TimeLaneRange", "getCorpAvg", "", "", "Method Starts");
		JSONObject rootObj = new JSONObject();
		String corp = "-";
		for (int i = 0; i < dataArr.size(); i++) {
			JSONObject obj = (JSONObject) dataArr.get(i);
			if(range.equals(obj.get("range").toString()) && obj.get("storetype").toString().equalsIgnoreCase("CORP")) {
				if (obj.get("duration") != null) {
					corp = obj.get("duration").toString();
				}
			}
		}
	
		rootObj.put("range", range);
		rootObj.put("corp", corp);
		rootObj.put("instore", getInstore(dataArr, range));
		rootObj.put("total", getOverall(dataArr, range));
		return rootObj;
	}
	
	private static String getInstore(JSONArray dataArr, String range) {
		Log.debugLog("TimeLaneRange", "getInstore", "", "", "Method Starts");
		String instore = "-";
		for (int i = 0; i < dataArr.size(); i++) {
			JSONObject obj = (JSONObject) dataArr.get(i);
			if (range.equals(obj.get("range").toString()) && obj.get("storetype").toString().equalsIgnoreCase("INSTORE")) {
				if (obj.get("duration") != null) {
					instore = obj.get("duration").toString();
				}
			}
		}
		return instore;
	}
	
	/**
	 * Reads totalduration, which only the Overall rows carry.
	 */
	private static String getOverall(JSONArray dataArr, String range) {
		Log.debugLog("TimeLaneRange", "getOverall", "", "", "Method Starts");
		String overall = "-";
		for (int i = 0; i < dataArr.size(); i++) {
			JSONObject obj = (JSONObject) dataArr.get(i);
			if (range.equals(obj.get("range").toString()) && obj.get("storetype").toString().equalsIgnoreCase("Overall")) {
				if (obj.get("totalduration") != null) {
					overall = obj.get("totalduration").toString();
				}
			}
		}
		return overall;
	}
	
	public JSONArray formatData(JSONArray dataArr) {
		Log.debugLog("TimeLaneRange", "formatData", "", "", "Method Starts");
		// The fixed list sets both the order and the set of output rows, so the result always has
		// 20 rows even when few bands had data.
		String[] BUCKETS = { "1-5", "6-10", "11-15", "16-20", "21-25", "26-30", "31-35", "36-40", "41-45", "46-50", "51-55", "56-60", "61-65", "66-70", "71-75", "76-80", "81-85", "86-90", "91-95", "96-100" };
		JSONArray formatedArr = new JSONArray();
		
		for (int i = 0; i < BUCKETS.length; i++) {
			formatedArr.add(getCorpAvg(dataArr, BUCKETS[i]));
		}
		
		return formatedArr;
	}
	
	@Override
	public JSONArray execute(String Stime, String Etime, Object object) {
		Log.debugLog("TimeLane", "execute", "", "", "Method starts");
		// The base execute runs first; getQuery then reads clientId, startTime and endTime.
		super.execute(Stime, Etime, object);
		JSONArray result = new JSONArray();
		String sqlQuery = getQuery();
		ResultSet resultSet = null;
		try {
			
			String providerArray[] = {"rumsessiontable","nvusertimingtable"};
			resultSet = NVSpecialReportUtility.executeNative(sqlQuery, Stime, Etime,providerArray);

			// With no result set or a SQLException, result stays empty and formatData still
			// returns 20 rows of "-".
			if (resultSet != null) {
				result = fillData(resultSet);
				
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return formatData(result);
	}

}
