/*
 * Serves the custom metric report: one JSON request with a time filter, bucket label, channel and
 * metric name becomes three result arrays built with concatenated SQL. getcustommetricsData
 * resolves the channel and the metric name to numeric ids, counts each value3 of that metric,
 * builds one time series per value, and reads session aggregates over the same buckets.
 * getCMDataSession lists, per session, the values of given metric ids. Each query is first passed
 * through NVQueryTable.getStnQuery with the range and table names. Stored timestamps are relative
 * to cavepoch, which is subtracted on input and added back on output.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVTimeFilter;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.google.gson.Gson;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.postgresql.util.PSQLException;

public class NVCustomMetrics {

    private Gson gson = null;
    private static final String className = "NVCustomMetrics";
    NVReportQuery nvReportQuery = new NVReportQuery();
    NVQueryTable nvquerytable = new NVQueryTable();
    String clientID = Config.getClientId().trim();
    long cavepoch = Config.getCavEpochDiff();
    /**
     * Request state lives in these fields rather than in locals; channel and customMetric are
     * assigned only when the request gives a non-empty value.
     */
    ResultSet rs = null,rsdata = null,rscorr =null;
    String starttime = "";
    String endtime = "";
    String last = "";
    String channel = "";
    String customMetric = "";
    String bucket = "";
    long stime = 0;
    long etime = 0;

    /**
     * Returns [counts, trends, correlation] on success, or an array holding one error string. The
     * keys timeFilter, bucket, channel and custommetrics are required; a missing key makes
     * toString throw, which ends in "Error: Request Failed."
     */
    public JSONArray getcustommetricsData(String requestData) {
        JSONArray custommetircsdata = new JSONArray();
        try { 
        	 JSONParser parser = new JSONParser();
             JSONObject jobj = (JSONObject) parser.parse(requestData);
             gson = new Gson();
             NVTimeFilter nvTimeFilter = gson.fromJson(jobj.get("timeFilter").toString(), NVTimeFilter.class);
             stime =  nvTimeFilter.getStartTimeStampRelToCavEpoch();
             etime =  nvTimeFilter.getEndTimeStampRelToCavEpoch();
             // Seconds as a string, placed straight into the bucket arithmetic below; an unknown
             // label gives an empty string.
             bucket = getBucketSize(jobj.get("bucket").toString());
             if(!jobj.get("channel").toString().equals("")){
            	 channel = String.valueOf(nvReportQuery.getChannelId(jobj.get("channel").toString()));
             }
             if(!jobj.get("custommetrics").toString().equals("")){
            	 customMetric = jobj.get("custommetrics").toString();
             }
             // The name must match exactly and only the first row counts; with no match, the
             // SQLException below ends the request with "Error: DB Query Failed."
             rs = DBConnectionManager.executeQuery("select id from nvcustommetricsmetadatatable_"+clientID+" where name = '"+customMetric.replace("'", "''")+"' limit 1");
             String metricId = "";
             while(rs.next()){
            	 metricId = rs.getString("id");
             }
             if (metricId.equals("")) throw new SQLException("No custom metric named " + customMetric);
             // From here customMetric holds the numeric id, checked by idList so only a number
             // reaches the queries.
             customMetric = idList(metricId);
			 rs = null;
			 
			 // Both the row timestamp and the session start must lie in the range, so a row whose
			 // session started before stime is left out. Values are listed largest count first.
			 String query  =  "select value3, count(*) from nvcustommetricstable_"+clientID+" "
			 		+ "as a , rumsessiontable_"+clientID+" as b where a.sid = b.sid and timestamp >= "+stime+" and timestamp <= "+etime+" and sessionstarttime >= "+stime+" and sessionstarttime <= "+etime+"";
			 if(!channel.equals("")){
				 query += " and channel in ( "+channel+" )";
			 }
			 query += " and clientdataid = "+customMetric+"";
			 query += " group by value3 order by count desc ";
			  Log.debugLog("NVCustommetrics", "getcustomquery", "", "", " ueraction count query =="+query);
          String[] nvtablename = {"nvcustommetricstable", "rumsessiontable"};
              long countQueryStart = System.currentTimeMillis();
          rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, stime, etime, nvtablename));
          long countQueryEnd = System.currentTimeMillis();
          long diff = countQueryEnd - countQueryStart;
          long diffInTimeFilter =  etime - stime;
          Log.queryDurationLog("NVCustommetrics", "getcustomquery", diffInTimeFilter, diff, nvquerytable.getStnQuery(query, stime, etime, nvtablename));
          // When the rewritten query gives no result set, the unchanged query is run directly.
          if (rs == null) rs = DBConnectionManager.executeQuery(query);
			 JSONArray countjson = new JSONArray();
			 JSONArray trendjson = new JSONArray();
			while(rs.next()){
				 JSONObject countobj = new JSONObject();
				 countobj.put("customdata" ,""+rs.getString("value3"));
				 countobj.put("count" ,""+rs.getString("count"));
				 countjson.add(countobj);
			 }
			
			 
			 // Each timestamp is floored to its bucket start, counted from stime. Example: stime
			 // 1000, bucket 300, timestamp 1750 gives 1000 + ((750/300)*300) = 1600, with the
			 // division truncating. Each (bucket, value) pair appears once with its count.
			 String datatrendquery = "select "+stime+" + (((timestamp - "+stime+" )/"+bucket+" )* "+bucket+" )  as bucket, value3 as value, count(*) from nvcustommetricstable_"+clientID+" as a, rumsessiontable_"+clientID+" as b where a.sid = b.sid "
			 		+ " and clientdataid = "+customMetric+" and timestamp >= "+stime+" and timestamp <= "+etime+" and sessionstarttime >= "+stime+" and sessionstarttime <= "+etime+"";
			 if(!channel.equals("")){
				 datatrendquery += " and channel in ( "+channel+" )";
			 }
			 // The subquery keeps values seen anywhere in the table within the range, for any
			 // clientdataid and without the session join.
			 datatrendquery += " and value3 in  (select value3 from nvcustommetricstable_"+clientID+" where timestamp >= "+stime+" and timestamp <= "+etime+" group by value3 ) group by bucket, value";
			 Log.debugLog("NVCustommetrics", "getcustomquery", "", "", " ueraction trend query =="+datatrendquery);
            long trendQueryStart = System.currentTimeMillis();
            rsdata = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(datatrendquery, stime, etime, nvtablename));
            long trendQueryEnd = System.currentTimeMillis();
            long diff1 = trendQueryEnd - trendQueryStart;
            long diffInTimeFilter1 =  etime - stime;
            Log.queryDurationLog("NVCustommetrics", "getcustomquery", diffInTimeFilter1, diff1, nvquerytable.getStnQuery(datatrendquery, stime, etime, nvtablename));
            if (rsdata == null) rsdata = DBConnectionManager.executeQuery(datatrendquery);
			// Two-pass grouping: first the distinct trimmed values in first-seen order, then one
			// full scan per value. Rows (b1,A), (b1,B), (b2,A) give trends [[A@b1, A@b2], [B@b1]].
			// Cost grows with values times rows.
			ArrayList<String> values = new ArrayList<String>();
			while(rsdata.next()){
				if(!values.contains(rsdata.getString("value").trim())){
					values.add(rsdata.getString("value").trim());
				}
                            
			}
                        // beforeFirst needs a scrollable result set; on a forward-only one JDBC
                        // throws SQLException.
                        rsdata.beforeFirst();
			for(int i=0;i<values.size();i++){
				JSONArray datatrendjson = new JSONArray();
				String key = values.get(i);
                                while(rsdata.next()) {
					if(rsdata.getString("value").trim().equals(key.trim())){
						JSONObject trenddata = new JSONObject();
						// cavepoch is added back to give absolute times; the second plus is unary
						// and changes nothing.
						trenddata.put("timestamp" ,""+(Long.parseLong(rsdata.getString("bucket")) +  + cavepoch));
                                                trenddata.put("value" ,""+rsdata.getString("value"));
                                                trenddata.put("count" ,""+rsdata.getString("count"));
						datatrendjson.add(trenddata);
					}
                                }
				trendjson.add(datatrendjson);
                                rsdata.beforeFirst();
				
			}
			
			// Uses the same buckets but filters only by time and channel, not by metric.
			// conversionrate is bpcompleted over total_session times 100, and the CASE gives 0 for
			// buckets without sessions, which avoids dividing by zero.
			String correlquery = "select "+stime+" + (((timestamp - "+stime+" )/ "+bucket+" )* "+bucket+" )  as bucket, sum(orderamount) as ordertotal,sum(pagecount) as totalPages ,sum(total_session) as totalsession ,"
					+ "sum(no_of_order) as ordercount , CASE WHEN sum(total_session) > 0 THEN ((sum(bpcompleted) /sum(total_session)) * 100) ELSE 0 end as conversionrate from nvsessionaggregatetable_"+clientID+" where timestamp >= "+stime+" "
					+ "and timestamp <= "+etime;
			 if(!channel.equals("")){
				 correlquery += " and channel in ( "+channel+" )";
			 }
			 correlquery += " group by bucket";
                         String[] nvtabletableCorrel = {"nvsessionaggregatetable"};
			 Log.debugLog("NVCustommetrics", "getcustomquery", "", "", " ueraction correlation query =="+correlquery);
            long correlQueryStart = System.currentTimeMillis();
            rscorr = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(correlquery, stime, etime, nvtabletableCorrel));
            long correlQueryEnd = System.currentTimeMillis();
            long diff2 = correlQueryEnd - correlQueryStart;
            long timeFilter =  etime - stime;
            Log.queryDurationLog("NVCustommetrics", "getcustomquery", timeFilter, diff2, correlquery);
			JSONArray correljson = new JSONArray();
                        
                        
			 while(rscorr.next()){
				 JSONObject correlobj = new JSONObject();
				 correlobj.put("timestamp" ,""+(Long.parseLong(rscorr.getString("bucket")) +  + cavepoch));
				 correlobj.put("ordertotal" ,""+rscorr.getString("ordertotal"));
				 correlobj.put("totalpages" ,""+rscorr.getString("totalpages"));
				 correlobj.put("totalsession" ,""+rscorr.getString("totalsession"));
				 correlobj.put("ordercount" ,""+rscorr.getString("ordercount"));
				 correlobj.put("conversionrate" ,""+rscorr.getString("conversionrate"));
				 correljson.add(correlobj);
			 }
            // The three arrays carry no keys, so their position is the only label.
            custommetircsdata.add(countjson);
            custommetircsdata.add(trendjson);
            custommetircsdata.add(correljson);
        }
        
       
        catch (SQLTimeoutException | PSQLException ex) {   
            String message = ex.getMessage();
            custommetircsdata = new JSONArray();
            Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
            if(message.contains("timeout")) {
            	custommetircsdata.add("Error: DB Query Timeout. Try for smaller duration.");
            } else {
            	custommetircsdata.add("Error: DB Query Failed.");
            }
        } 
        catch (SQLException ex) {
            custommetircsdata = new JSONArray();
            Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
            custommetircsdata.add("Error: DB Query Failed.");
        } catch (Exception ex) {
            custommetircsdata = new JSONArray();
            Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
            custommetircsdata.add("Error: Request Failed.");
        }
        return custommetircsdata;
    }

    
    /**
     * Absolute times are converted by subtracting cavepoch: 5000 with a cavepoch of 1000 gives
     * 4000. Returns one object per session, holding sid and the json_agg text of name, value1 to
     * value4 and encryptflag. On failure, the rows gathered so far are returned with no error
     * marker.
     */
    public JSONArray getCMDataSession(String id, String starttime, String endtime) {
        JSONArray custommetircssessiondata = new JSONArray();
        try { 
            
                long startTime = Long.parseLong(starttime) - cavepoch;
                long endTime = Long.parseLong(endtime) - cavepoch;
		StringBuilder query = new StringBuilder();
		// Grouping is by sid alone, so values of several ids for one session end up in one array.
		query.append("SELECT sid, json_agg(json_build_object('name', tableA.name,'value1', tableB.value1, 'value2', tableB.value2, 'value3', tableB.value3, 'value4', tableB.value4, 'encryptflag', tableA.encryptflag)) AS custommetricdata FROM NVCustomMetricsTable_"+clientID+" AS tableB JOIN NVCustomMetricsMetaDataTable_"+clientID+" AS tableA ON tableB.clientdataid = tableA.id ");
                query.append("WHERE  tableB.clientdataid IN ("+idList(id)+") ");
                query.append("AND tableB.timestamp >= "+startTime +" AND tableB.timestamp"+" <= "+ endTime+" GROUP BY tableB.sid");
                    
                String[] nvtablename = {"NVCustomMetricsTable"};
                String stnquery = nvquerytable.getStnQuery(query.toString(), startTime, endTime, nvtablename);  
                Log.debugLog(className, "getCMDataSession", "", "", "CMDataSession Query =" + stnquery);
                rs = DBConnectionManager.executeQuery(stnquery);
		while(rs.next()){
                    JSONObject countobj = new JSONObject();
                    countobj.put("sid" ,""+rs.getString("sid"));
                    countobj.put("custommetricdata" ,""+rs.getString("custommetricdata"));
                    custommetircssessiondata.add(countobj);
                }    
        }
        catch (Exception ex) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
        }
        return custommetircssessiondata;
    }
    
    // Normalizes a comma separated list of numeric ids; rejects anything that is not a number.
    private static String idList(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(",")) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(Long.parseLong(part.trim()));
        }
        return sb.toString();
    }

    /**
     * Maps a UI label to seconds: "15 Min" gives "900", "24 Hour" gives "86400". Only "8 Hour" is
     * compared after trim; any other label gives an empty string.
     */
    public String getBucketSize(String bucket){
		String bucketSize = "";
		
		 if (bucket.equals("1 Hour")) { 
		     bucketSize = "3600";
		    }else if (bucket.equals("5 Min")) {
		     bucketSize = "300";
		    } else if(bucket.equals("15 Min")) {
		     bucketSize = "900";
		    } else if(bucket.equals("30 Min")) {
		     bucketSize = "1800";
		    } else if(bucket.equals("4 Hour")) {
		     bucketSize = "14400";
		    } else if(bucket.trim().equals("8 Hour")) {
		     bucketSize = "28800";
		    } else if(bucket.equals("24 Hour")) {
		     bucketSize = "86400";
		    }
		
		return bucketSize;
	}

  }
