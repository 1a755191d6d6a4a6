/*
 * Computes average checkout lane time per store, terminal and basket size. execute converts the
 * millisecond range to seconds offset by the Config epoch difference and splits ranges longer than
 * 25 hours into one-day pieces. For each piece it builds SQL with getQuery and passes the rows to
 * fillData, which adds totals into the shared hashMap across pieces. getData then emits one JSON
 * row per key with the average in seconds, and getHeaders gives the matching column labels.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class TimeLane extends NVFilters {

 /**
  * Key storename_storeid_terminalid_basketSize maps to {summed lane time in milliseconds, number
  * of finalized baskets}.
  */
 HashMap<String, long[]> hashMap = new HashMap<String, long[]>();
 /**
  * Subtracted from the incoming request times in execute to get the seconds basis used by the
  * tables.
  */
 long cav = Config.getCavEpochDiff();
 
 public String getQuery(long startTime, long endTime)
 {
		Log.debugLog("TimeLane", "getQuery", "", "", "Method Starts");

		String customWhere = "";   
		 
		 // Session start times are compared in seconds but action timestamps in milliseconds
		 // (times 1000); store names containing ".ins" are labelled INSTORE and all others CORP.
		 String query = "select sid, a.storeid, case when c.storename like '%.ins%' then 'INSTORE' else 'CORP' end as storename, terminalid, a.pageinstance, timestamp, cast(duration as int) , actionname"
		 		+ " from (select a.sid, b.storeid, terminalid, a.pageinstance, timestamp, a.duration , actionname "
		 		+ "from nvusertimingtable_" + clientId + " a inner join rumsessiontable_" + clientId + " b on a.sid = b.sid where sessionstarttime >= " + startTime + " and sessionstarttime <= " + endTime + " and timestamp >= " + startTime * 1000 + " and timestamp <= " + endTime * 1000 + " and type = 3 and actionname in ('scan', 'finalizeOrder', 'voidTransaction')";

	  String storeType = getStoreType(filters);
	  String storeId = getStoreId(filters);
	  String terminalId = getTerminalId(filters);

	  // A literal "null" or empty value skips a filter; the store type is matched as a substring
	  // of the store name.
	  if(storeType.equals("null") == false && storeType.isEmpty() == false)
		 customWhere+= " and storeid in (select storeid from nvstoremetadatatable_" +clientId+ " where storename like '%"+storeType.replace("'", "''")+"%')";

	  if(storeId.equals("null") == false && storeId.isEmpty() == false)
		 customWhere+= " and storeid =" +storeId;

	  if(terminalId.equals("null") == false && terminalId.isEmpty() == false)
		 customWhere+= " and terminalid =" +terminalId;
	   
	  // The filters go inside the subquery before its closing parenthesis, then the store metadata
	  // join supplies the store name.
	  query += customWhere + ") a inner join nvstoremetadatatable_" + clientId + " c on a.storeid = c.storeid";		

	  // fillData depends on this order: rows of one session page instance must arrive together and
	  // in time order.
	  query += " order by sid, pageinstance, timestamp";
	  Log.debugLog("TimeLane", "execute", "", "", "Query:" + query);

		return query;
 }

 public void fillData(ResultSet rs) throws SQLException {
		Log.debugLog("TimeLane", "fillData", "", "", "Method Starts");
		int rowIndex = -1;
		int colIndex = -1;
		String prevSid = null;
		int prevPageInstance = -1;
		long startTime = 0;
		int basketSize = 0;
		
		try {

			while (rs.next()) {

				String sid = rs.getString(1);
				int pageInstance = rs.getInt(5);
				
				int storeid = rs.getInt(2);
				String storename = rs.getString(3);
				int terminalid = rs.getInt(4);
				String ts = rs.getString(6);
				String duration = rs.getString(7);
				String actionName = rs.getString(8);
				
				// A new session or page instance starts a fresh basket; the first row always
				// passes because prevPageInstance starts at -1.
				if ((prevSid != null && !prevSid.equals(sid)) || (pageInstance != prevPageInstance)) {
					startTime = 0;
					basketSize = 0;
				}

				// The first scan fixes the start time and every scan grows the basket size.
				if (actionName.trim().equals("scan")) {
					if (startTime == 0) {
						startTime = Long.parseLong(ts);
					}
					basketSize++;
				} else if (actionName.trim().equals("finalizeOrder") && startTime != 0) {
					// lane time runs from the first scan to the end of finalizeOrder
					long endTime = Long.parseLong(ts);
					long dur = Long.parseLong(duration);
					long lastscanTimeofSession = endTime + dur;
					// Lane time runs from the first scan to the finalizeOrder timestamp plus its
					// duration, e.g. scan at 1000, finalize at 5000 lasting 1500 gives 6500 - 1000
					// = 5500 ms; start and size are not reset here, so later scans in the same
					// page instance keep adding to them.
					long lanetime = lastscanTimeofSession - startTime;

					String key = storename + "_" + storeid + "_" + terminalid + "_" + basketSize;

					long[] value = hashMap.get(key);
					if (value == null) {
						value = new long[2];
						value[1] = 0;
						value[0] = 0;
						hashMap.put(key, value);
					}
					value[0] = value[0] + lanetime;
					value[1] = value[1] + 1;
					
				} else if (actionName.equals("voidTransaction")) {
					// A voided transaction discards the basket so its scans count toward no key.
					basketSize = 0;
					startTime = 0;
				}
				prevSid = sid;
				prevPageInstance = pageInstance;
			}

		} catch (Exception ex) {

		}
 }

   /**
    * Every stored entry has a count of at least 1; the long division truncates to whole seconds
    * twice, e.g. 11000 ms over 2 baskets gives 11000/1000 = 11, then 11/2 = 5.
    */
   public JSONArray getData() {
		Log.debugLog("TimeLane", "getData", "", "", "Method Starts");
		double lTime = 0;
		for (Map.Entry<String, long[]> entry : hashMap.entrySet()) {

			JSONObject object = new JSONObject();
			String s = entry.getKey();
			long[] tArray = entry.getValue();
			String[] key = s.split("_");
			if (tArray[1] >= 1) {
				lTime = ((tArray[0] / 1000) / tArray[1]);
			}
			 object.put("column0", key[0]); 
			 object.put("column1", key[1]);
			 object.put("column2", key[2]);
			 object.put("column3", key[3]);
			 object.put("column4", lTime);
			jsonArray.add(object);

		}
		Log.debugLog("TimeLane", "getData", "", "", "Method ends");
		return jsonArray;
   }
   
	/**
	 * Returns the first non-null storeType among the store filters, or an empty string when there
	 * is none.
	 */
	public String getStoreType(Object obj)
	{
		Log.debugLog("TimeLane", "getStoreType", "", "", " Method starts");
	 
		String result = "";
		FilterCriteria.storeDetails sd = null;
    
		for (int i = 0; i < filters.store.size(); i++) 
		{
			sd = filters.store.get(i);
		    if(result == "" && (sd.storeType != null))
		       result += sd.storeType;   
		}
		    return result;
	}
	
	/**
	 * Returns the first storeid that is not -1, the unset marker, or an empty string when there is
	 * none.
	 */
	public String getStoreId(Object obj)
	{
		Log.debugLog("TimeLane", "getStoreId", "", "", " Method starts");
	 
		String result = "";
		FilterCriteria.storeDetails sd = null;
    
		for (int i = 0; i < filters.store.size(); i++) 
		{
			sd = filters.store.get(i);
		    if(result == "" && (sd.storeid != -1))
		       result += sd.storeid;   
		}
		    return result;
	}
	
	/**
	 * Returns the first terminalid that is not -1, or an empty string when there is none.
	 */
	public String getTerminalId(Object obj)
	{
		Log.debugLog("TimeLane", "getTerminalId", "", "", " Method starts");
	 
		String result = "";
		FilterCriteria.storeDetails sd = null;
    
		for (int i = 0; i < filters.store.size(); i++) 
		{
			sd = filters.store.get(i);
		    if(result == "" && (sd.terminalid != -1))
		      result += sd.terminalid;   
		}
		    return result;
	}
	
   /**
    * The five labels line up with the column0 to column4 keys that getData writes.
    */
   @Override
   public JSONArray getHeaders(Object obj) 
   {
	   super.getHeaders(obj);
	   JSONArray jsonArray = new JSONArray();
		JSONObject object = new JSONObject();
		
		 object.put("column0", "INSTORE/CORP");
		 object.put("column1", "Store");
		 object.put("column2", "Terminal");
		 object.put("column3", "Basket Size");
		 object.put("column4", "Time in Lane(Sec)");
		 jsonArray.add(object);
		
		Log.debugLog("TimeLane", "getHeaders", "", "", "getHeaders==" + jsonArray);
		return jsonArray;
  }
   @Override
   public JSONArray execute(String fromTime, String toTime, Object obj) 
 	{
 		Log.debugLog("TimeLane", "execute", "", "", "Method starts");
 		super.execute(fromTime, toTime, obj);
	 
	 	// Milliseconds are turned into seconds and shifted by cav, the same basis as
	 	// sessionstarttime in getQuery.
	 	long endsecond = Long.parseLong(toTime);
		endsecond = endsecond/1000 - cav;

		long startsecond = Long.parseLong(fromTime);
		startsecond = startsecond/1000 - cav;
		String columnHeads="";
		long totalduration = endsecond - startsecond;
		 // For example, 3 days plus 2 hours gives day = 3, so pieces 0 to 2 each cover 86400 s and
		 // piece 3 ends at endsecond; with exactly 2 days the loop stops after piece 1 because
		 // startsecond reaches endsecond.
		 long day = (endsecond - startsecond) / (24 * 3600);
			long daystart = startsecond;
			int i = 0;
			result = new JSONArray();
			// ranges longer than a day are queried one day at a time
			while (endsecond > startsecond) 
			{
				if (totalduration > 24 * 3600 + 3600) 
				{
					daystart = startsecond;
					long dayEnd = 0;
					if (i == day) 
					{
						dayEnd = endsecond;
						Log.debugLog("TimeLane", "execute", "", "", "Others" + dayEnd);
						
					}
					else
					{
						dayEnd = daystart + 24 * 3600;
					}

					startsecond = dayEnd;
		
					String queryhitUnique = getQuery(daystart,  dayEnd);
					ResultSet rsUnique = null;
					try 
					{
						// fillData adds into the same hashMap on each pass, so the averages cover
						// the whole range rather than one day.
						rsUnique = NVSpecialReportUtility.executeNative(queryhitUnique, fromTime, toTime, new String[] {"rumsessiontable", "nvusertimingtable"});
						 if (rsUnique != null)
						 {
						  fillData(rsUnique);
						 }			
					} 
					catch (SQLException e) 
					{
						e.printStackTrace();
					}
					i = i + 1;

				} 
				else 
				{
					// Ranges of up to 25 hours run as a single query, and the loop then exits.
					String queryhitUnique = getQuery(startsecond,  endsecond);
					ResultSet rsUnique = null;
					try 
					{
						rsUnique = NVSpecialReportUtility.executeNative(queryhitUnique, fromTime, toTime, new String[] {"rumsessiontable", "nvusertimingtable"});
						 if (rsUnique != null)
						 {
						  fillData(rsUnique);
						 }			
					}
					catch (SQLException e)
					{
						e.printStackTrace();
					}
					break;
				}
			}
			return getData();
  }
   
}
