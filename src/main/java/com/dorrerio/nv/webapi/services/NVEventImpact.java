/*
 * Computes how much a single event costs a channel in conversions, bounces and revenue over a time
 * window, and returns the figures as a JSON string. getEventImpactInfo first reads channel totals
 * from SQL, using the aggregate table and falling back to raw session rows, and reads event-impact
 * counts. For the tsdb source it then pulls two TSDB result sets: event-level per-page sums keyed
 * like channel>page>event, and page-level sums keyed like channel>page. These pass through a
 * pipeline: getTruthTable builds one row per page, sortTT orders the rows, calculateSAP adds a sap
 * value, and calculateDelta turns rates and sap into lost completions, extra bounces and per-page
 * revenue loss. Many steps catch and log exceptions, so bad data usually ends as zeros or empty
 * tables rather than a thrown error.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVQueryUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NVEventImpact {

	/**
	 * Used as the class tag in every log call of this class.
	 */
	private static String className = NVEventImpact.class.getSimpleName();
	/**
	 * Holds the client ID once it is loaded, and suffixes the SQL table names built below.
	 */
	private String clientID = "";

	private Connection con;
	private PreparedStatement pstmt;
	/**
	 * Rewrites each of the three SQL queries through getStnQuery before it is executed.
	 */
	private NVQueryTable nvquerytable = null;

	/**
	 * TSDB group ids, passed as strings to EventImpactTSDBDataStat.getTsdbResponse.
	 * SESSION_CONTAINING_PAGES_EVENTS_GRPID yields the event-level per-page data, and
	 * SESSION_CONTAINING_PAGES_GRPID yields the page-level data it is matched against.
	 */
	private int SESSION_CONTAINING_PAGES_GRPID = 10977;
	private int SESSION_CONTAINING_PAGES_EVENTS_GRPID = 10978;
	/**
	 * Graph ids 1, 2 and 3 are property names inside each TSDB vector object, naming the session,
	 * completed-session and bounce-session objects; getTruthTable reads each one through its sum
	 * field.
	 */
	private int TOTAL_SESSIONS_GRAPHID = 1;
	private int TOTAL_COMPLETED_SESSIONS_GRAPHID = 2;
	private int TOTAL_BOUNCE_SESSIONS_GRAPHID = 3;

	/**
	 * The fetch methods call nvquerytable, so it must exist before any query runs.
	 */
	public NVEventImpact() {

		nvquerytable = new NVQueryTable();
	}

	/**
	 * Loads the trimmed client ID from Config on first use and returns the cached value
	 * afterwards; it is re-read only while the cached value is still empty.
	 */
	private String getClientId() {
		if ("".equals(clientID))
			this.clientID = Config.getClientId().trim();

		return this.clientID;
	}

	/**
	 * startTime and endTime are epoch milliseconds given as strings, and an unparsable value
	 * throws NumberFormatException out of this method. Only a source equal to "tsdb" (any case)
	 * adds the per-page analysis; any other source returns the SQL totals with zero deltas.
	 * remoteAddress is used only for logging.
	 */
	public String getEventImpactInfo(String startTime, String endTime, String channelName, String eventName, String remoteAddress, String source) {

		long longStartTime = Long.parseLong(startTime);
		long longEndTime = Long.parseLong(endTime);
		NVReportQuery reportQuery = new NVReportQuery();

		Log.debugLog(className, "getEventImpactInfo", "", "", "Method Start ,params : startTime : " + startTime + " endTime : " + endTime + " channelName : " + channelName +
        " eventName : " + eventName + " remoteAddress : " + remoteAddress);
		
		long sTime;
		long eTime;
		
		//To get the time in cav epoch.
	    sTime = (Long.parseLong(startTime)/1000) - Config.getCavEpochDiff();
	    // Dividing before subtracting drops the milliseconds, so for example 5123 ms becomes 5 s
	    // before the epoch offset is applied; the SQL queries compare against these second values.
	    eTime = (Long.parseLong(endTime)/1000) - Config.getCavEpochDiff();

		// Human-readable dates in the system GMT offset, used only to build the TSDB request
		// object below.
		String startDate = ExecutionDateTime.convertDateTimeStampToFormattedString(longStartTime,"MM/dd/yyyy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
		String endDate = ExecutionDateTime.convertDateTimeStampToFormattedString(longEndTime,"MM/dd/yyyy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());

		EventImpactTSDBDataStat impactstat = new EventImpactTSDBDataStat(channelName, eventName, startDate, endDate);
		
		int convRate = -1;
		int bounceRate = -1;

		int channelID = reportQuery.getChannelId(channelName);
		// The resolved event id string must parse as a single integer; otherwise
		// NumberFormatException propagates out of this method, since it sits outside any try.
		int eventIds = Integer.parseInt(reportQuery.getEventIds(eventName));
		
		// These stay 0 whenever the matching data is missing, which makes the later rate formulas
		// fall back to 0.
		float total_session 	  = 0;
		float total_completed     = 0;
		float total_bounce        = 0;
		float total_revenue       = 0;
		
		float avg_order_total     = 0;
		
		float impacted_sessions	  = 0;
		float impacted_pages	  = 0;
		
		JsonObject res         =    fetchConversionRateData(sTime, eTime, channelID);
		
		Log.debugLog(className, "getEventImpactInfo", "","", "crdata : " + res);
		
		try {
        // A missing key makes get return null and throws into the catch below. Values read before
        // the failing key keep their parsed values; the rest stay 0.
        total_session    		  = res.get("total_session").getAsFloat();       			
        total_completed           = res.get("total_completed_session").getAsFloat(); 
        total_bounce              = res.get("total_bounce_session").getAsFloat();    
        
  		total_revenue = res.get("total_revenue").getAsFloat();
  		// Average order value is revenue per completed session, for example 4000 / 100 = 40. When
  		// both are 0 the division gives NaN, which is reset to 0.
  		avg_order_total = total_revenue / total_completed;
  		if(Float.isNaN(avg_order_total)) {
  			avg_order_total = 0;
  		}
        
  		} catch(Exception e) {
			Log.debugLog(className, "getEventImpactInfo", "","", "Exception in getting data. All data will be taken as zero. "+e);
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
  		}
		
        // Supplies impacted_sessions and impacted_pages, which are only copied into the result and
        // take no part in the revenue math.
        JsonObject impactData = fetchImpactedData(sTime, eTime, channelID, eventIds);
		
		Log.debugLog(className, "getEventImpactInfo", "","", "impactedData : " + impactData);
        try {
        impacted_sessions         = impactData.get("impacted_sessions").getAsFloat();
        impacted_pages            = impactData.get("impacted_pages").getAsFloat();
        } catch(Exception e) {
  			Log.debugLog(className, "getEventImpactInfo", "","", "Exception in getting impact data. All data will be taken as zero. "+e);
  			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        }

		JsonObject finalJObject = new JsonObject();
		JsonArray vectorArray = null;
		JsonArray vector2Array = null;
		JsonObject jobject = null;
		// Per-page graph data comes only from TSDB; for "rtg" it stays empty and the SQL figures stand alone.
		JsonObject jobject3 = new JsonObject();
		JsonObject jobjectOptimise  = null;
		
		int testid = Integer.parseInt(Config.getValue("nde.testRunNum"));
		
		int[] graphlist = { TOTAL_SESSIONS_GRAPHID, TOTAL_COMPLETED_SESSIONS_GRAPHID, TOTAL_BOUNCE_SESSIONS_GRAPHID };
		JsonArray g1 = (JsonArray) new Gson().toJsonTree(graphlist);
		int groupid = 2;
		String abc = null;
		
		//If setup is single, check for Overall
		String chName = getChannelNameForSetup();
		if(chName != null) {
		  channelName = chName;
		}
		String[] vector = { "" + channelName + ">.*>" + eventName + "" };
		
		vectorArray = (JsonArray) new Gson().toJsonTree(vector);

		// if for tsdb source
		if (source.equalsIgnoreCase("tsdb")) {
			Log.debugLog(className, "getEventImpactInfo", "","", "fetching tsdb data for group id "+SESSION_CONTAINING_PAGES_EVENTS_GRPID);
			jobject3 = impactstat.getTsdbResponse(SESSION_CONTAINING_PAGES_EVENTS_GRPID+"");
			// A null TSDB response ends the method early. Every numeric field is 0, truthtable is
			// one all-zero row, and perpage_rl holds a single zero entry, all serialized as
			// strings the same way as the normal result.
			if(jobject3 == null) {
				Log.debugLogAlways(className, "getEventImpactInfo", "", "", "TSDB DATA EMPTY");
				 int unused = 0;
				 JsonObject tt = new JsonObject();
				 tt.addProperty("page", unused);
				 tt.addProperty("cre", unused);
				 tt.addProperty("ocr", unused);
				 tt.addProperty("ototal", unused);
				 tt.addProperty("etotal", unused);
				 tt.addProperty("obr", unused);
				 tt.addProperty("ebr", unused);
				 tt.addProperty("ocompleted", unused);
				 tt.addProperty("ecompleted", unused);
				 tt.addProperty("sap", unused);
				 JsonObject perpageRl = new JsonObject();
				 perpageRl.addProperty("", unused);
			     finalJObject.addProperty("revenueloss", unused);
			     finalJObject.addProperty("estconversionrate", unused);
			     finalJObject.addProperty("estbounceRate", unused);
			     finalJObject.addProperty("overallconversionrate", unused);
			     finalJObject.addProperty("overallbounceRate", unused);
			     finalJObject.addProperty("impacted_sessions", unused);
			     finalJObject.addProperty("impacted_pages", unused);
			     finalJObject.addProperty("truthtable", tt.toString());
			     finalJObject.addProperty("perpage_rl", perpageRl.toString());

			    return finalJObject.toString();
			}
			Log.debugLog(className, "getEventImpactInfo", "","", "data for containing pages : " + jobject3);
		} 
		
		// fetching pages containing events
		int l = 0;
		List<String> containingEventPagesList = null;
		// Page names are taken from the event-level keys. For a non-tsdb source jobject3 is still
		// the empty object, so no pages are found.
		Set<Map.Entry<String, JsonElement>> jobject3set = jobject3.entrySet();
		String[] cancelEventsPagesArray = new String[jobject3set.size()];
		for (Map.Entry<String, JsonElement> mapper : jobject3set) {
			String key = mapper.getKey();
			if (Log.getDebugLevel() > 3)
				Log.debugLog(className, "getEventImpactInfo", "","", " getting pages names containing events, keys : " + key);
			// Each key must contain at least one '>', otherwise split leaves no index 1 and an
			// ArrayIndexOutOfBoundsException escapes this method.
			cancelEventsPagesArray[l] = key.split(">")[1];
			l++;
		}
		Log.debugLog(className, "getEventImpactInfo", "","", "pages names containing events : " + Arrays.toString(cancelEventsPagesArray));
		
		String[] vector2 = new String[cancelEventsPagesArray.length];

		for (int i = 0; i < cancelEventsPagesArray.length; i++) {
			vector2[i] = "" + channelName + ">" + cancelEventsPagesArray[i];
		}
		Log.debugLog(className, "getEventImpactInfo", "","", "getting Overall data for vector : " + Arrays.toString(vector2));

		vector2Array = (JsonArray) new Gson().toJsonTree(vector2);

		// if for tsdb source
		if (source.equalsIgnoreCase("tsdb")) {
			Log.debugLogAlways(className, "getEventImpactInfo", "","", "fetching tsdb data for group id "+SESSION_CONTAINING_PAGES_GRPID);
			// Page-level sums whose keys equal the event-level keys with their last segment
			// removed; for a non-tsdb source jobject stays null.
			jobject = impactstat.getTsdbResponse(SESSION_CONTAINING_PAGES_GRPID+"");
			Log.debugLog(className, "getEventImpactInfo", "","", "data for containing pages : " + jobject);
		} 
		
		// If jobject is null while jobject3 has entries, getTruthTable catches the failure and
		// returns an empty table. The deltas then sum to 0, revenue loss is 0, and the estimated
		// rates equal the overall rates.
		JsonArray truthtable = getTruthTable(jobject, jobject3);
		if (Log.getDebugLevel() > 3)
			Log.debugLog(className, "getEventImpactInfo", "","", "truth table :" + truthtable);

		JsonArray sortedTT = sortTT(truthtable);
		if (Log.getDebugLevel() > 3)
			Log.debugLog(className, "getEventImpactInfo", "","", "truth table sorted :" + sortedTT);

		// Order matters here: sap is computed from each row and its successor, so it assumes rows
		// are already sorted by descending ototal.
		JsonArray resultTT = calculateSAP(sortedTT);
		if (Log.getDebugLevel() > 3)
			Log.debugLog(className, "getEventImpactInfo", "","", "modified truthTable : " + resultTT);
		
		JsonObject rlobject = calculateDelta(resultTT, avg_order_total);
		
		
        // calculateDelta always adds these three keys, even after an internal exception, so these
        // gets do not return null.
        JsonObject perpage_Rl = rlobject.get("perpage_rl").getAsJsonObject();
        float optE_Total = 0, optB_Total = 0;
		float deltaSumC = rlobject.get("deltaSumCompleted").getAsFloat();
		float deltaSumB = rlobject.get("deltaSumBounce").getAsFloat();
		
		// Revenue loss is the lost completions times the average order value, for example 7.5 × 40
		// = 300.
		float rl = deltaSumC * avg_order_total;
		
		Log.debugLog(className, "getEventImpactInfo", "","", "Revenue Loss :"+rl);

		float est_c = deltaSumC + total_completed;
		// Rates are percentages of total_session. For example, (50 completed + 10 delta) × 100 /
		// 200 sessions = 30. A total_session of 0 gives rates of 0.
		float est_conv_rate = total_session != 0 ? (est_c) * 100 / total_session : 0;
		
        float ol_conv_rate = total_session != 0 ? total_completed * 100 / total_session : 0;
        
		// Bounce deltas add to the observed bounces, so the estimated bounce rate is never below
		// the overall bounce rate.
		float est_bb = deltaSumB + total_bounce;
		float est_bounce_rt = total_session != 0 ? (est_bb) * 100 / total_session : 0;
		
		float ol_bounce_rt = total_session != 0 ? total_bounce * 100 / total_session : 0;
		
		Log.debugLog(className, "getEventImpactInfo", "","", "EST Conversion rate :"+est_conv_rate + " EST Bouce rate : "+est_bounce_rt);
		
		finalJObject.addProperty("revenueloss", rl);
		finalJObject.addProperty("estconversionrate", est_conv_rate);
	    finalJObject.addProperty("estbounceRate", est_bounce_rt);
		finalJObject.addProperty("overallconversionrate", ol_conv_rate);
		finalJObject.addProperty("overallbounceRate", ol_bounce_rt);
		finalJObject.addProperty("impacted_sessions", impacted_sessions);
		finalJObject.addProperty("impacted_pages", impacted_pages);
		// truthtable and perpage_rl are JSON text stored as string properties, so a consumer must
		// parse them a second time. truthtable carries the sorted rows rather than resultTT.
		finalJObject.addProperty("truthtable", sortedTT.toString());
		finalJObject.addProperty("perpage_rl", perpage_Rl.toString());
		
		return finalJObject.toString();
	}
	
	/**
	 * Returns "Overall" only when the channel list has exactly one entry; otherwise it returns
	 * null and the caller keeps its own channel name.
	 */
	public String getChannelNameForSetup() {
		String Overall = "Overall";
		  if(NVDataContainer.getChannelList().size() == 1) {
		    return Overall;
          }
        return null;
        	
	}

	/**
	 * Builds one row per event-level key. The "o" fields (ocr, obr, ototal, ocompleted) come from
	 * the matching page-level entry, and the "e" fields (cre, ebr, etotal, ecompleted) come from
	 * the event-level entry. Rates are percentages. A null argument or malformed entry stops the
	 * loop in the catch, and the rows built so far are returned.
	 */
	public JsonArray getTruthTable(JsonObject overallObject, JsonObject converisonRateObject) {

		Log.debugLog(className, "getTruthTable","", "", "Method Start");
		JsonArray truthtable = new JsonArray();
		JsonObject keyData = null;
		Set<Map.Entry<String, JsonElement>> eventEntrySet = null;
		float total = 0;
		JsonObject data = null;
        float ocr_total = 0;
        float cre_total = 0;
        float completed_total = 0;
		
		try {
            eventEntrySet = converisonRateObject.entrySet();
            for (Map.Entry<String, JsonElement> mapper : eventEntrySet)
            {
            	String key = mapper.getKey();
            	if (Log.getDebugLevel() > 3) 
            		Log.debugLog(className, "getTruthTable","", "", "keys : " + key);
            	
				// For a key such as Web>Checkout>Cancel, page becomes Checkout and overallKey
				// becomes Web>Checkout, the page-level key it is joined with.
				String[] keys = key.split(">");
                String page = keys[1];
                
                int index = key.lastIndexOf(">");
                String overallKey = key.substring(0, index);

            	if (Log.getDebugLevel() > 3) 
            		Log.debugLog(className, "getTruthTable","", "", "key : " + overallKey);

            	// A fresh row per key. If the page-level entry is missing, the row lacks every o
            	// field, and sortTT later fails on it.
            	data = new JsonObject();// data comes here to be added in TruthTable
            	
				if (overallObject.get(overallKey) != null) {
					
					if (Log.getDebugLevel() > 3) 
						Log.debugLog(className, "getTruthTable","", "", "found key : " + overallKey + " in overallData");
				
					keyData = overallObject.get(overallKey).getAsJsonObject();
					
					JsonObject completedSums = keyData.get("" + TOTAL_COMPLETED_SESSIONS_GRAPHID).getAsJsonObject();
					JsonObject sessionSums = keyData.get("" + TOTAL_SESSIONS_GRAPHID).getAsJsonObject();

					// For example, 50 completed out of 200 sessions gives ocr = 25. A 0/0 ratio
					// gives NaN and is reset to 0, but a non-zero count over 0 sessions stays
					// infinite.
					float ocr = (completedSums.get("sum").getAsFloat() * 100) / sessionSums.get("sum").getAsFloat();
					if(Float.isNaN(ocr)) {
						ocr = 0;
					}
					data.addProperty("ocr", ocr);
					data.addProperty("ototal", sessionSums.get("sum").getAsFloat());
					
					JsonObject bounceSums       = keyData.get(""+TOTAL_BOUNCE_SESSIONS_GRAPHID).getAsJsonObject();
					float obr = (bounceSums.get("sum").getAsFloat()*100) / sessionSums.get("sum").getAsFloat();
					if(Float.isNaN(obr)) {
						obr = 0;
					}
					data.addProperty("ocompleted", completedSums.get("sum").getAsFloat());
					data.addProperty("obr", obr);
				}
					
				// The key comes from this object's own entry set, so this lookup always finds it.
				if (converisonRateObject.get(key) != null) {
					
					Log.debugLog(className, "getTruthTable","", "", "found key : " + key + " in eventData");
				
					keyData = converisonRateObject.get(key).getAsJsonObject();
					JsonObject completedSums = keyData.get("" + TOTAL_COMPLETED_SESSIONS_GRAPHID).getAsJsonObject();
					JsonObject sessionSums = keyData.get("" + TOTAL_SESSIONS_GRAPHID).getAsJsonObject();

					float cre = (completedSums.get("sum").getAsFloat()*100) / sessionSums.get("sum").getAsFloat();
					if(Float.isNaN(cre)) {
						cre = 0;
					}
					data.addProperty("cre", cre);
                    
					JsonObject bounceSums       = keyData.get(""+TOTAL_BOUNCE_SESSIONS_GRAPHID).getAsJsonObject();
					float ebr = (bounceSums.get("sum").getAsFloat()*100) / sessionSums.get("sum").getAsFloat();
					if(Float.isNaN(ebr)) {
						ebr = 0;
					}
					data.addProperty("ebr", ebr);
					data.addProperty("etotal", sessionSums.get("sum").getAsFloat());
					data.addProperty("ecompleted", completedSums.get("sum").getAsFloat());
				}
				data.addProperty("page", page);
			
				truthtable.add(data);            
            }
		}
		catch (Exception e) {
			// Rows added before the failure stay in the returned array.
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			Log.errorLog(className, "getTruthTable", "", "", "Exception : " + e);
		}
		return truthtable;
	}

	/**
	 * Copies every row into a TruthTable, sorts by ototal in descending order, and rebuilds fresh
	 * JSON rows with the nine known fields. If any row lacks one of those fields, the exception is
	 * caught before anything is added, and an empty array is returned.
	 */
	public JsonArray sortTT(JsonArray jsonArray) {

		Log.debugLog(className, "sortTT","", "", "method starts");
		JsonArray sortedTruthTable = new JsonArray();
		JsonObject j = null;
        List<TruthTable> truth = new ArrayList<>();
        try {
          for (JsonElement jelem : jsonArray) {
    		j = jelem.getAsJsonObject();
    		Log.debugLog(className, "sortTT","", "", "key in TT : " + j.get("page"));
            // TruthTable is an inner class, so it needs an enclosing instance; a new NVEventImpact
            // is created for each row to supply one.
            truth.add(new NVEventImpact().new TruthTable(j.get("page").getAsString(), j.get("cre").getAsFloat(), j.get("ocr").getAsFloat(), j.get("ototal").getAsFloat(),
            		j.get("etotal").getAsFloat(), j.get("obr").getAsFloat(), j.get("ebr").getAsFloat(), j.get("ocompleted").getAsFloat(), j.get("ecompleted").getAsFloat()));
          }
          
          Log.debugLog(className, "sortTT","", "", "size of list : " + truth.size());

        	// descending order of ototal
        	Collections.sort(truth, new Comparator<TruthTable>() {
	            @Override
	            public int compare(TruthTable t1, TruthTable t2) {
	            	Log.debugLog(className, "sortTT","", "", "in compare method with  : " + t2.ototal + " and " + t1.ototal);
	                // Arguments are swapped relative to an ascending sort, so larger ototal values
	                // come first; Float.compare keeps the ordering consistent even for NaN.
	                return Float.compare(t2.ototal, t1.ototal);
	            }
	        });

            Log.debugLog(className, "sortTT","", "", "The values of JSONObject in the descending order:");
            for (TruthTable t1 : truth) {
                Log.debugLog(className, "sortTT","", "", " sum value : " + t1.ototal + " for page : " + t1.page);
                
                // Rows are rebuilt from the TruthTable values, so any property other than these
                // nine, such as sap, is not carried over.
                JsonObject data = new JsonObject();
                data.addProperty("page", t1.page);
                data.addProperty("cre", t1.cre);
                data.addProperty("ocr", t1.ocr);
                data.addProperty("ototal", t1.ototal);
                data.addProperty("etotal", t1.etotal);
                data.addProperty("obr", t1.obr);
                data.addProperty("ebr", t1.ebr);
                data.addProperty("ocompleted", t1.ocompleted);
                data.addProperty("ecompleted", t1.ecompleted);
                sortedTruthTable.add(data);
            }

		}catch(Exception e){
		    Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		    Log.errorLog(className, "sortTT", "", "", " Exception : "+e);
        }
		 return sortedTruthTable;
	}
           
    //Truth Table Object
    class TruthTable {
        /**
         * One truth-table row. cre and ebr are the event-level completion and bounce rates, and
         * ocr and obr are the page-level rates, all as percentages. ototal, etotal, ocompleted and
         * ecompleted are the matching session and completion sums.
         */
        String page;
        float cre;
        float ocr;
        float ototal;
        float etotal;
        float obr;
        float ebr;
        float ocompleted;
        float ecompleted;

        /**
         * Parameter order matches the call in sortTT; swapping two float arguments would compile
         * but silently mix up the columns.
         */
        TruthTable(String page, float cre, float ocr, float ototal, float etotal,
        		                               float obr, float ebr, float ocompleted, float ecompleted) {
            this.page = page;
            this.cre = cre;
            this.ocr = ocr;
            this.ototal = ototal;
            this.etotal = etotal;
            this.obr    = obr;
            this.ebr    = ebr;
            this.ocompleted = ocompleted;
            this.ecompleted = ecompleted;
        }
    }
		

	/**
	 * For each row except the last, diff is the drop in etotal to the next row. saved_sessions
	 * sums diff × (ocr − cre), and bounce_saved_sessions sums diff × (obr − ebr). The rates stay
	 * in percent and are not divided by 100; an empty or single-row array gives zeros.
	 */
	public JsonObject calculateSavedSessions(JsonArray jsonArray) {

		Log.debugLog(className, "calculateRevenueLoss", "", "", "method starts " + jsonArray.size());
		JsonObject revenue = new JsonObject();
		JsonObject j = null;
		float savedSessionsCompleted = 0; 
		float total_session = 0;
		float total_completed_session = 0;
		float total_bounce_session = 0;
		float avg_order_total = 0;
		float total_revenue = 0;
		float est_conv_rate = 0;
		float ol_conv_rate = 0;
		float est_bounce_rt = 0;
		float ol_bounce_rt = 0;
		int index = 0;
		float bouncedSessions = 0;
		JsonArray sa = null;
		JsonObject jobject = null;

		for (int i = 0; i < jsonArray.size(); i++) {
            			
			j = jsonArray.get(i).getAsJsonObject();
			if (j == null)
				j = jsonArray.get(i).getAsJsonObject();
			// The last row has no successor, so it adds nothing to either sum.
			if (i + 1 < jsonArray.size()) {
				JsonObject nextJsonObject = jsonArray.get(i + 1).getAsJsonObject();
				Log.debugLog(className, "calculateRevenueLoss", "", "", "acessing objects : " + j + " - " + nextJsonObject);
				float diff = j.get("etotal").getAsFloat() - nextJsonObject.get("etotal").getAsFloat();
				Log.debugLog(className, "calculateRevenueLoss", "", "", "diff : " + diff);
				// For example, etotal 100 then 30 gives diff 70, and with ocr 25 and cre 10 this
				// adds 70 × 15 = 1050.
				savedSessionsCompleted += ((diff * j.get("ocr").getAsFloat()) - (diff * j.get("cre").getAsFloat()));
				bouncedSessions += ((diff * j.get("obr").getAsFloat()) -
           		                         (diff * j.get("ebr").getAsFloat()));  
                 				
	
				String json = nextJsonObject.toString();
				JsonParser parser = new JsonParser();
				jobject = parser.parse(json).getAsJsonObject();

			}
		}
		
		Log.debugLog(className, "calculateRevenueLoss", "", "", "total saved sessions : " + savedSessionsCompleted);
		
		revenue.addProperty("saved_sessions", savedSessionsCompleted);
	    revenue.addProperty("bounce_saved_sessions", bouncedSessions);
	
		return revenue;
	}
	/**
	 * Sums sessions, completions, bounces and order amounts from the aggregate table for one
	 * channel. If the aggregate holds no data (null total_session) or the query throws, the raw
	 * session table is used instead.
	 */
	public JsonObject fetchConversionRateData(long sTime, long eTime, int channelId) {
	    Log.debugLog(className, "fetchConversionRateData", "", "", "Method starts");

	    JsonObject data = new JsonObject();
	    Connection con = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    try {

	      // The window is half-open, timestamp >= sTime and < eTime. SQL sums over zero matching
	      // rows return NULL, which drives the fallback below.
	      String query = "select sum(total_session) as total_session, sum(bpcompleted) as total_completed_session, sum(total_bounce_session) as total_bounce_session, sum(orderamount) as total_revenue from nvsessionaggregatetable_"
	        + getClientId() + " where timestamp >= " + sTime + " and timestamp < " + eTime + " and channel in (" + channelId
	        + ")";
	      Log.debugLog(className, "fetchConversionRateData", "", "", "query:--" + query);
	      
	      String[] tableName = { "nvsessionaggregatetable" };
		  // The rewritten query, not the original string, is the one executed.
		  query = nvquerytable.getStnQuery(query, sTime, eTime, tableName);
	      
	      rs = DBConnectionManager.executeQuery(query);

	      Log.debugLog(className, "fetchConversionRateData", "", "", "rs:--" + rs);
	      String rsTotalSessions = null;
	      String rsTotalCompleted = null;
	      String rsBounceSessions = null;
	      String rsRevenue = null;
	      
	      while (rs.next()) {
	    	
	        rsTotalSessions = rs.getString("total_session");
	        rsTotalCompleted = rs.getString("total_completed_session");
	        rsRevenue = rs.getString("total_revenue");
	        rsBounceSessions = rs.getString("total_bounce_session");
		       
	        Log.debugLog(className, "fetchConversionRateData", "", "", "rs data:--" + rsTotalSessions +" -- "+ rsTotalCompleted +" -- "+ rsRevenue);
	        
	        // The raw-table result replaces data here. Any non-null aggregate columns are then
	        // written over it by the checks that follow.
	        if(rsTotalSessions == null) {
	        	data = fetchConversionRateDataFromRaw(sTime, eTime, channelId);
	        }
	        
	        if (rsTotalSessions != null)
	          data.addProperty("total_session", Float.parseFloat(rsTotalSessions));
	        if (rsTotalCompleted != null)
	          data.addProperty("total_completed_session", Float.parseFloat(rsTotalCompleted));
	        if (rsRevenue != null)
	          data.addProperty("total_revenue", Float.parseFloat(rsRevenue));
	        if (rsBounceSessions != null)
		      data.addProperty("total_bounce_session", Float.parseFloat(rsBounceSessions));
	      }
	      
	    } catch (Exception e) {
	      Log.stackTraceLog(className, "fetchConversionRateData", "", "", "Exception : " ,e);
		  Log.stackTraceLog(className, "", "", "", "Exception - ", e);
	      // Any exception, including a failed parse, switches to the raw-table figures.
	      data = fetchConversionRateDataFromRaw(sTime, eTime, channelId);	
	    } finally {
	      // The local con and pstmt are never assigned, so only rs is released here.
	      NVQueryUtils.closeDBResources(con, pstmt, rs);
	    }
	    Log.debugLog(className, "fetchConversionRateData", "", "", "data : " + data);
	    return data;
	  }
	
	/**
	 * Computes the same four totals directly from session rows. Sessions with ordertotal > 0 count
	 * as completed, sessions with pagecount = 1 count as bounces, and revenue is the ordertotal
	 * sum. Unlike the aggregate query, the end of the window is inclusive.
	 */
	public JsonObject fetchConversionRateDataFromRaw(long sTime, long eTime, int channelId) {
	    Log.debugLog(className, "fetchConversionRateDataFromRaw", "", "", "Method starts");

	    JsonObject data = new JsonObject();
	    Connection con = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    try {

	    	String query = "select count(*) as total_session, count(case when ordertotal > 0 then 1 else null end) as total_completed_session,"
	    		    + " count(case when pagecount  =1 then 1 else null end) as total_bounce_session, sum(ordertotal) as total_revenue from rumsessiontable_"
	    		      + getClientId()
	    		      + "  where sessionstarttime >= " + sTime
	    		      + " and sessionstarttime <= " + eTime
	    		      + " and channel in (" + channelId + ")";
	      Log.debugLog(className, "fetchConversionRateDataFromRaw", "", "", "query:--" + query);

		  String[] tableName = { "rumsessiontable" };
		  query = nvquerytable.getStnQuery(query, sTime, eTime, tableName);
		  
	      rs = DBConnectionManager.executeQuery(query);

	      Log.debugLog(className, "fetchConversionRateDataFromRaw", "", "", "rs:--" + rs);
	      if(rs == null) {
	    	  Log.debugLog(className, "fetchConversionRateDataFromRaw", "", "", "rs is null");
	      }
	      
	      // JDBC getFloat returns 0 for SQL NULL, so an empty window yields zeros rather than
	      // missing keys.
	      while (rs.next()) {
	        data.addProperty("total_session", rs.getFloat("total_session"));
	        data.addProperty("total_completed_session", rs.getFloat("total_completed_session"));
	        data.addProperty("total_revenue", rs.getFloat("total_revenue"));
            data.addProperty("total_bounce_session", rs.getFloat("total_bounce_session"));
	      }
	    } catch (Exception e) {
	      // On failure the returned object may be empty, and the caller then leaves its totals at
	      // 0.
	      Log.stackTraceLog(className, "fetchConversionRateDataFromRaw", "", "", "Exception : ", e);
		  Log.stackTraceLog(className, "", "", "", "Exception - ", e);
	    } finally {
	      NVQueryUtils.closeDBResources(con, pstmt, rs);
	    }
	    Log.debugLog(className, "fetchConversionRateDataFromRaw", "", "", "data : " + data);
	    return data;
	  }
	
	  /**
	   * Counts distinct sessions and distinct (session, page instance) pairs that recorded the
	   * given event in the channel, with both ends of the time window inclusive.
	   */
	  public JsonObject fetchImpactedData(long sTime, long eTime, int channelId, int eventid) {
	    Log.debugLog(className, "fetchImpactedData", "", "", "Method starts , eventid  : "+eventid);

	    JsonObject data = new JsonObject();
	    Connection con = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    try {

	      String query = "select count(distinct(sid)) as impacted_sessions, count(distinct (sid,pageinstance)) as impacted_pages from nveventsrecordtable_" + getClientId()
		      		+ "  where timeStamp >= " + sTime + " and timeStamp <= " + eTime + " and channel in (" + channelId + ") and eventid in (" + eventid + ")";
	    	  
	      Log.debugLog(className, "fetchImpactedData", "", "", "query:--" + query);

		  String[] tableName = { "nveventsrecordtable" };
		  query = nvquerytable.getStnQuery(query, sTime, eTime, tableName);
		  
	      rs = DBConnectionManager.executeQuery(query); 

	      Log.debugLog(className, "fetchImpactedData", "", "", "rs:--" + rs);
	      if(rs == null) {
	    	  Log.debugLog(className, "fetchImpactedData", "", "", "rs is null");
	      }
	      while (rs.next()) {
	    	  data.addProperty("impacted_sessions", Float.parseFloat(rs.getString("impacted_sessions")));
		      data.addProperty("impacted_pages", Float.parseFloat(rs.getString("impacted_pages")));
	      }
	    } catch (Exception e) {
	      // Failures leave data empty, so the caller's lookups throw and its impact figures stay
	      // 0.
	      Log.stackTraceLog(className, "fetchImpactedData", "", "", "Exception : ", e);
	    } finally {
	      NVQueryUtils.closeDBResources(con, pstmt, rs);
	    }
	    Log.debugLog(className, "fetchImpactedData", "", "", "data : " + data);
	    return data;
	  }
	
	
/**
 * For each row, the lost completions are sap × (ocr − cre) / 100 and the extra bounces are sap ×
 * (ebr − obr) / 100, each floored at 0 and summed. Per-page revenue loss is each page's lost
 * completions times avg_order_total. An exception stops the loop, and the sums reached so far are
 * still returned.
 */
public JsonObject calculateDelta(JsonArray ja, float avg_order_total) {
		
		Log.debugLog(className, "calculateDelta", "", "", "Method starts , avg_order_total :  "+avg_order_total);
		float sapA, OCA, ECA, OBA, EBA;
		sapA = OCA = ECA = OBA = EBA = 0;
		float total_rl = 0;
		float deltaSumCompleted = 0;
		float deltaSumBounce = 0;
		float deltaEachCompleted = 0;
		float deltaEachBounce = 0;
        JsonObject perpage_Rl = new JsonObject();
        JsonObject delta = new JsonObject();
        JsonObject j = null;
		
        try {
        	for(int i=0 ; i< ja.size(); i++)	{
        		j = ja.get(i).getAsJsonObject();
        		sapA = j.get("sap").getAsFloat();
        		OCA = j.get("ocr").getAsFloat();
        		ECA = j.get("cre").getAsFloat();
        		
        		if (Log.getDebugLevel() > 3) { 
				   Log.debugLog(className, "calculateDelta", "", "", "j.get(sap).getAsFloat() : "+j.get("sap").getAsFloat());
				   Log.debugLog(className, "calculateDelta", "", "", "j.get(ocr).getAsFloat() :  "+j.get("ocr").getAsFloat());
				   Log.debugLog(className, "calculateDelta", "", "", "j.get(cre).getAsFloat() : "+j.get("cre").getAsFloat());
				   Log.debugLog(className, "calculateDelta", "", "", " (sapA * OCA/ 100) :  "+(sapA * OCA/ 100));
				   Log.debugLog(className, "calculateDelta", "", "", "(sapA * ECA/ 100) : "+(sapA * ECA/ 100));
        		}
				// For example, sap 50, ocr 25 and cre 10 give 12.5 − 5 = 7.5. Math.max returns NaN
				// if either input is NaN, hence the check that follows.
				deltaEachCompleted = Math.max(((sapA * OCA)/100) - ((sapA * ECA)/ 100),0);
				if(Float.isNaN(deltaEachCompleted)) {
					deltaEachCompleted = 0;
				}
				if (Log.getDebugLevel() > 3) 
			      Log.debugLog(className, "calculateDelta", "", "", "each delta completed :  "+deltaEachCompleted);
		        // Stored as a two-decimal string, for example 7.5 × 40 gives "300.00". A repeated
		        // page name overwrites the earlier entry, while deltaSumCompleted still counts
		        // both.
		        perpage_Rl.addProperty(j.get("page").getAsString(), String.format("%.2f", (deltaEachCompleted * avg_order_total)));
				deltaSumCompleted += deltaEachCompleted;
				
				EBA = j.get("ebr").getAsFloat();
				OBA = j.get("obr").getAsFloat();
				// Operands are in the opposite order to completions, because a higher event bounce
				// rate (ebr) than page rate (obr) is the loss here.
				deltaEachBounce  = Math.max(((sapA * EBA)/100) - ((sapA * OBA)/100), 0);
				
	        	if(Float.isNaN(deltaEachBounce)) {
	        		deltaEachBounce = 0;
	        	}
	        	if (Log.getDebugLevel() > 3) {
				   Log.debugLog(className, "calculateDelta", "", "", "j.get(ebr).getAsFloat() :  "+j.get("ebr").getAsFloat());
				   Log.debugLog(className, "calculateDelta", "", "", "j.get(obr).getAsFloat() :  "+j.get("obr").getAsFloat());
			       Log.debugLog(className, "calculateDelta", "", "", "each delta  bounced :  "+deltaEachBounce);
				}
				deltaSumBounce += deltaEachBounce;
        	}
        }catch(Exception e){
 				Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        	 Log.debugLog(className, "calculateDelta", "", "", "Exception : "+e);
        }
		
		// These keys are added outside the try, so they are present even after a failure.
		delta.addProperty("deltaSumCompleted", deltaSumCompleted);
		delta.addProperty("deltaSumBounce", deltaSumBounce);
		delta.add("perpage_rl", perpage_Rl);
		return delta;
	}


	/**
	 * Adds sap to each row. For every row except the last, sap = etotal − ecompleted − next row's
	 * etotal; the last row uses etotal − ecompleted. Negative results are clamped to 0. Missing
	 * fields throw out of this method, since it has no catch.
	 */
	public JsonArray calculateSAP(JsonArray ja) {

		Log.debugLog(className, "calculateSAP", "", "", "Method starts  " + ja.size());

		JsonArray modifiedTruthTable = new JsonArray();
		float sap = 0;
		JsonObject j = null;
		JsonObject nextJsonObject = null;
		for (int i = 0; i < ja.size(); i++) {
			// j is loaded from the array only on the first pass; later passes reuse the copy of
			// the next row made at the end of the previous pass.
			if (j == null)
				j = ja.get(i).getAsJsonObject();
			Log.debugLog(className, "calculateSAP", "", "", "accessing obj " + i + " : " + j);
			
			if (i + 1 < ja.size()) {  // object present for SAP calculation
				nextJsonObject = ja.get(i + 1).getAsJsonObject(); // creating object for next entry
				Log.debugLog(className, "calculateSAP", "", "", "accessing obj " + (i + 1) + " : " + nextJsonObject);
				// For example, etotal 100, ecompleted 20 and a next etotal of 30 give sap = 50.
				sap = (j.get("etotal").getAsFloat()) - (j.get("ecompleted").getAsFloat()) - nextJsonObject.get("etotal").getAsFloat();
				Log.debugLog(className, "calculateSAP", "", "", "sap calculated is : " + sap);
				if (sap < 0) {
					Log.debugLog(className, "calculateSAP", "", "", "sap calculated is less than 0 , so taking it as 0.");
					sap = 0;
				}
				j.addProperty("sap", sap);
				Log.debugLog(className, "calculateSAP", "", "", "new j : " + j);
				modifiedTruthTable.add(j);
				
				// Re-parsing the text makes a separate copy, so the sap added to later rows does
				// not change those rows in the input array.
				String json = nextJsonObject.toString();
				JsonParser parser = new JsonParser();
				j = parser.parse(json).getAsJsonObject();
			} else {
				Log.debugLog(className, "calculateSAP", "", "", "accessing obj " + i + " : " + j);
				// For example, a last row with etotal 30 and ecompleted 5 gets sap = 25.
				sap = (j.get("etotal").getAsFloat()) - (j.get("ecompleted").getAsFloat());
				Log.debugLog(className, "calculateSAP", "", "", "sap calculated is : " + sap);
				if (sap < 0) {
					Log.debugLog(className, "calculateSAP", "", "", "sap calculated is less than 0 , so taking it as 0.");
					sap = 0;
				}
				j.addProperty("sap", sap);
				Log.debugLog(className, "calculateSAP", "", "", "new j : " + j);
				modifiedTruthTable.add(j);
			}
		}
		Log.debugLog(className, "calculateSAP", "", "", " ja : " + modifiedTruthTable.size());
		return modifiedTruthTable;
	}

}
