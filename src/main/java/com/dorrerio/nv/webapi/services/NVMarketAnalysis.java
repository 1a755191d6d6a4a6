/*
 * Builds campaign analytics as JSON for a user interface, from per-client campaign aggregate rows
 * in PostgreSQL. Each public method parses a JSON filter and takes its time range either from a
 * "last" duration or from start and end timestamps. It converts that range to seconds, subtracts
 * Config.getCavEpochDiff(), and embeds the bounds in SQL that runs after it passes through
 * NVQueryTable.getStnQuery. The methods return a JSONArray of row arrays. On a database error they
 * add an error string to that array. On a null result set they return null. getBucketSize turns a
 * bucket label into seconds for the graph query.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.postgresql.util.PSQLException;

public class NVMarketAnalysis {

    /**
     * Every query is passed through getStnQuery with the time range and the base table name
     * "nvcampaignaggregatetable" before it is prepared.
     */
    NVQueryTable nvquerytable = new NVQueryTable();
    private String className = "NVMarketAnalysis";

    /**
     * Only getcampaignCount uses these three fields, for its first query. The other methods
     * declare locals with the same names that shadow them.
     */
    private Connection con;
    private PreparedStatement pstmt;
    private ResultSet rs;

    long cavepoch = Config.getCavEpochDiff();

    /**
     * getcampaignCount writes these fields on every call, so their values stay on the instance
     * between calls. getcampaignDetailData and getCampaignDetailGraph declare locals of the same
     * names and never touch these fields.
     */
    String starttime = "";
    String endtime = "";
    String last = "";
    String bucket="";  
    long stime = 0;
    long etime = 0;  

    /**
     * Returns [campaignRows, campaignNames]. campaignRows holds one object per campaign with its
     * totals and rates as strings, and campaignNames holds the distinct campaign names in the
     * range. The filter needs a "timefilter" object with startTime, endTime and last. A missing
     * "timefilter" or "last" raises an exception that is only logged, and the method then returns
     * whatever it has collected so far.
     */
    public JSONArray getcampaignCount(String filterCriteria){

        String methodName = "getcampaignCount";
        JSONArray jsonData = new JSONArray();
        String query = "";

        Connection connection=null;
        PreparedStatement pstmt1 = null;
        ResultSet rs1 = null;

        try{
                JSONParser parser = new JSONParser();
                JSONObject filter = (JSONObject)parser.parse(filterCriteria);

                JSONObject output = new JSONObject();
                JSONObject time = (JSONObject) filter.get("timefilter");

                if(time.get("startTime") != ""){
                        starttime = time.get("startTime").toString();
                }

                if(time.get("endTime") != ""){
                        endtime = time.get("endTime").toString();
                }

                // Cleared on every call; otherwise a "last" value from an earlier call on this
                // instance would override the start and end times of this filter.
                last = "";
                if(!(time.get("last").equals(""))){                           
                        last = time.get("last").toString();
                }

                // A non-empty "last" wins: the range runs from the start that NVUtils works out
                // for that duration up to the current time. Otherwise both bounds are parsed from
                // "MM/dd/yy HH:mm:ss" text in the system's UTC offset.
                if(!last.equals("")) {                                    
                        stime = NVUtils.getLastViewStartTimeInMillis(last);
                        etime = System.currentTimeMillis();  
                } else{                   
                        stime =ExecutionDateTime.convertFormattedDateToMilliscond(starttime,"MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneUTCOffset());                 
                        etime =ExecutionDateTime.convertFormattedDateToMilliscond(endtime,"MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneUTCOffset());  
                }

                // Converts milliseconds to whole seconds and then subtracts the Config value,
                // because the table's timestamp column is compared in that unit. Example:
                // 5,000,999 ms becomes 5000 s, since integer division drops the fraction, and then
                // 5000 minus the diff.
                stime = (stime/1000) - Config.getCavEpochDiff();
                etime = (etime/1000) - Config.getCavEpochDiff();

                // Rows whose utm_source and utm_medium are both '_all_' hold the campaign-level
                // totals. conv_rate is the session-weighted average of conversion_rate. Example:
                // 100 sessions at 10 and 300 sessions at 2 give (10 + 6) × 100 / 400 = 4.00.
                // bounce_rate is bounce sessions × 100 / sessions. When sum(total_session) is 0,
                // the division fails in the database and the method reports a query failure.
                query = "select utm_campaign,sum(pagecount) as pagecount,sum(total_session) as total_session,sum(avg_nop_in_session) as avg_nop_in_session, sum(avg_session_duration) as avg_session_duration,sum(ordertotal) as ordertotal,sum(order_count) as order_count, round(sum(total_session * (conversion_rate/100.00)) * 100.00 / sum(total_session), 2) as conv_rate, round(sum(total_bounce_session)* 100.00/sum(total_session), 2) as bounce_rate from nvcampaignaggregatetable_" + Config.getClientId() + " where timestamp >= "+ stime + " and timestamp <= " + etime+" and utm_source = '_all_' and utm_medium = '_all_' ";
                query = query + " group by utm_campaign order by total_session desc";

                Log.debugLog(className, methodName, "", "", " query =>" + query);
                JSONArray data = new JSONArray();

                // getStnQuery receives the base table name without the client suffix, together
                // with the same stime and etime that are embedded in the SQL.
                String aggrTable[]=new String[1];
                aggrTable[0] = "nvcampaignaggregatetable";

                con = DBConnectionManager.getConnection();
                pstmt = (con).prepareStatement(nvquerytable.getStnQuery(query, stime, etime, aggrTable));

                rs = pstmt.executeQuery();

                //if null is returned on timeout
                if(rs == null) {
                    // This null return skips the error strings, so a caller has to handle both
                    // null and an array that holds an error string. The finally block still runs
                    // and closes whatever has been opened.
                    return null;
                } else{

                    while(rs.next()) {

                        JSONObject innerData = new JSONObject();
                        // Each value is stored as text through string concatenation, so a SQL NULL
                        // campaign comes out as "null". Numeric sums read with getInt and getFloat
                        // are narrowed to those Java types before they are turned into text.
                        innerData.put( "utm_campaign", ""+rs.getString("utm_campaign")); 
                        innerData.put( "pagecount", ""+rs.getInt("pagecount"));
                        innerData.put( "total_session", ""+rs.getInt("total_session"));
                        innerData.put( "avg_nop_in_session", ""+rs.getFloat("avg_nop_in_session"));
                        innerData.put( "ordertotal", ""+rs.getInt("ordertotal"));
                        innerData.put( "order_count", ""+rs.getInt("order_count"));
                        innerData.put( "conv_rate", ""+rs.getFloat("conv_rate"));
                        innerData.put("bounce_rate", ""+rs.getFloat("bounce_rate"));
                        innerData.put( "avg_session_duration", ""+rs.getFloat("avg_session_duration"));

                        data.add(innerData);
                    }

                    // campaignRows is added only after its loop ends, so it always sits at index 0
                    // once the first query succeeds.
                    jsonData.add(data);
                }

                String dropdown = "";
                String source = "";



                // This query has no '_all_' filter. It lists every campaign name found in any row
                // of the range, including names that may have no campaign-level total row in
                // campaignRows.
                query="select DISTINCT utm_campaign from nvcampaignaggregatetable_" + Config.getClientId() + " where timestamp >= " + stime + " and timestamp <= " + etime;
                JSONArray data1 = new JSONArray();

                connection = DBConnectionManager.getConnection();                  
                pstmt1 = (connection).prepareStatement(nvquerytable.getStnQuery(query,stime,etime,aggrTable));

                rs1 = pstmt1.executeQuery();

                //if null is returned on timeout
                if(rs1 == null) {
                    return null;
                } else {

                    while(rs1.next()){                          
                        data1.add(""+rs1.getString("utm_campaign"));
                    }

                    jsonData.add(data1);
                }

        } catch (SQLTimeoutException | PSQLException sqle ) {
            String timeoutMsg = sqle.getMessage();            
            Log.stackTraceLog(className,"executeQueryResult","","","Exception - ", sqle);
            if (timeoutMsg.contains("timeout")) {
            jsonData.add("Error: DB Query Timeout. Try for smaller duration.");
            return jsonData;
            }
            jsonData.add("Error: DB Query Failed.");
            return jsonData;
        } catch(SQLException sqle){
            Log.stackTraceLog(className,"executeQueryResult","","","Exception - ",sqle);
            jsonData.add("Error: DB Query Failed.");
            return jsonData;
        } catch(Exception e){
            Log.stackTraceLog(className,"","","","Exception - ", e);
            Log.debugLog(className,methodName,"",""," Exception =>"+e);
        }finally
        {
            // Both sets are closed on every path, including the early null returns. The first set
            // is read from the instance fields.
            closeDBResources(con, pstmt, rs);
            closeDBResources(connection, pstmt1, rs1);
        }  


        return jsonData;
    }

    /**
     * Returns [mediumRows, sourceRows] for one campaign. Each row holds the totals and rates as
     * strings read with getString, using keys such as "totalsession" and "conversionrate" that
     * differ from getcampaignCount. The filter must also contain "bucket" and "campaign", because
     * a missing key throws inside toString and the exception is only logged.
     */
    public JSONArray getcampaignDetailData(String filterCriteria){

        String methodName = "getcampaignDetailData";
        JSONArray jsonData = new JSONArray();
        String query = "";
        String starttime = "";
        String endtime = "";
        String last = "";

        long stime = 0;
        long etime = 0;

        String campaign = "";

        Connection connection = null;
        Connection connection1 = null;

        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;

        ResultSet rs = null;
        ResultSet rs1 = null;

        try {                    
                JSONParser parser = new JSONParser();
                JSONObject filter = (JSONObject)parser.parse(filterCriteria);

                JSONObject response = new JSONObject();
                JSONObject finalResponse = new JSONObject();
                JSONObject time = (JSONObject) filter.get("timefilter");

                if(time.get("startTime") != "") {
                        starttime = time.get("startTime").toString();
                }
                if(time.get("endTime") != "") {
                        endtime = time.get("endTime").toString();
                }
                if(!(time.get("last").equals(""))) {
                        last = time.get("last").toString();
                }

                String bucketsize = getBucketSize(filter.get("bucket").toString());

                String txnTableName = "";

                // The campaign name arrives URL-encoded and is decoded as UTF-8. Any single quote
                // is then doubled so that the name fits inside a quoted SQL literal. Example:
                // O'Neil becomes O''Neil.
                if(!(filter.get("campaign").toString().equals(""))){
                        campaign = URLDecoder.decode(filter.get("campaign").toString(),"UTF-8");
                }

                if(campaign.contains("'")) {
                        campaign = campaign.replaceAll("'", "''");
                }

                if(!last.equals("")) {                       
                       stime = NVUtils.getLastViewStartTimeInMillis(last);
                       etime = System.currentTimeMillis();  
                }  else{                  
                        stime =ExecutionDateTime.convertFormattedDateToMilliscond(starttime,"MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneUTCOffset());                     
                        etime =ExecutionDateTime.convertFormattedDateToMilliscond(endtime,"MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneUTCOffset());                                                                
                } 

                stime = (stime/1000) - Config.getCavEpochDiff();
                etime = (etime/1000) - Config.getCavEpochDiff();                    


                // Per-medium breakdown for the campaign: rows have utm_source = '_all_' and a
                // specific medium. The rate formulas are the same as in getcampaignCount.
                String query2 = "select utm_medium, sum(pagecount) as pagecount,sum(total_session) as total_session,sum(avg_nop_in_session) as avg_nop_in_session,sum(ordertotal) as ordertotal,sum(order_count) as order_count, round(sum(total_session * (conversion_rate/100.00)) * 100.00 / sum(total_session), 2) as conv_rate, round(sum(total_bounce_session)* 100.00/sum(total_session), 2) as bounce_rate, sum(avg_session_duration) as avg_session_duration from nvcampaignaggregatetable_"+ Config.getClientId() + " where timestamp >= " + stime + " and timestamp <= " + etime;
                query2 = query2 + " and utm_campaign = '"+ campaign +"'";
                query2 = query2 + " and utm_source = '_all_' and utm_medium != '_all_' group by utm_medium order by total_session desc";

                Log.debugLog(className, methodName, "", "", "medium query =>" + query2);
                JSONArray data = new JSONArray();

                String aggrTable[]=new String[1];
                aggrTable[0] = "nvcampaignaggregatetable";

                connection = DBConnectionManager.getConnection();
                pstmt = (connection).prepareStatement(nvquerytable.getStnQuery(query2, stime, etime,aggrTable));

                rs = pstmt.executeQuery();

                //if null is returned on timeout
                if(rs == null) {
                    return null;
                }else {

                        // getString returns the database's text form of each sum or rate. A SQL
                        // NULL becomes the text "null" through the concatenation.
                        while(rs.next()){                          
                            JSONObject dt = new JSONObject();
                            dt.put("medium",""+rs.getString("utm_medium"));
                            dt.put("pagecount",""+rs.getString("pagecount"));
                            dt.put("totalsession",""+rs.getString("total_session"));
                            dt.put("sessiondur",""+rs.getString("avg_session_duration"));
                            dt.put("avg_nop_in_session",""+rs.getString("avg_nop_in_session"));
                            dt.put("ordertotal",""+rs.getString("ordertotal"));
                            dt.put("ordercount",""+rs.getString("order_count"));
                            dt.put("bouncerate",""+rs.getString("bounce_rate"));
                            dt.put("conversionrate",""+rs.getString("conv_rate"));

                            data.add(dt);
                        }
                }

                finalResponse = new JSONObject();

                // Per-source breakdown, the mirror of the medium query: rows have utm_medium =
                // '_all_' and a specific source.
                query = "select utm_source, sum(pagecount) as pagecount,sum(total_session) as total_session,sum(avg_nop_in_session) as avg_nop_in_session,sum(ordertotal) as ordertotal,sum(order_count) as order_count, round(sum(total_session * (conversion_rate/100.00)) * 100.00 / sum(total_session), 2) as conv_rate, round(sum(total_bounce_session)* 100.00/sum(total_session), 2) as bounce_rate, sum(avg_session_duration) as avg_session_duration from nvcampaignaggregatetable_"+ Config.getClientId() + " where timestamp >= " + stime + " and timestamp <= " + etime;
                query = query + " and utm_campaign = '"+ campaign +"'";
                query = query + " and utm_medium = '_all_' and utm_source != '_all_' group by utm_source order by total_session desc";
                Log.debugLog(className, methodName, "", "", "source query =>" + query);
                JSONArray data1 = new JSONArray();

                connection1 = DBConnectionManager.getConnection();
                pstmt1 = (connection1).prepareStatement(nvquerytable.getStnQuery(query, stime, etime,aggrTable));

                rs1 = pstmt1.executeQuery();

                //if null is returned on timeout
                if(rs1 == null) {
                    return null;
                }else{                
                    while(rs1.next()){                          
                        JSONObject dt1 = new JSONObject();
                        dt1.put("source",""+rs1.getString("utm_source"));
                        dt1.put("pagecount",""+rs1.getString("pagecount"));
                        dt1.put("totalsession",""+rs1.getString("total_session"));
                        dt1.put("sessiondur",""+rs1.getString("avg_session_duration"));
                        dt1.put("avg_nop_in_session",""+rs1.getString("avg_nop_in_session"));
                        dt1.put("ordertotal",""+rs1.getString("ordertotal"));
                        dt1.put("ordercount",""+rs1.getString("order_count"));
                        dt1.put("bouncerate",""+rs1.getString("bounce_rate"));
                        dt1.put("conversionrate",""+rs1.getString("conv_rate"));

                        data1.add(dt1);
                    }
                }

                // Both arrays are added only after both queries succeed. A failure in either query
                // therefore gives an array that holds just the error string, never partial rows.
                jsonData.add(data);
                jsonData.add(data1);
        } catch(SQLTimeoutException | PSQLException sqle) {
            String timeoutMsg = sqle.getMessage();            
            Log.stackTraceLog(className,"executeQueryResult","","","Exception - ", sqle);
            if (timeoutMsg.contains("timeout")) {
            jsonData.add("Error: DB Query Timeout. Try for smaller duration.");
            return jsonData;
            }
            jsonData.add("Error: DB Query Failed.");
            return jsonData;
        } catch(SQLException sqle){
            Log.stackTraceLog(className,"executeQueryResult","","","Exception - ",sqle);
            jsonData.add("Error: DB Query Failed.");
            return jsonData;
        } catch(Exception e){
            Log.stackTraceLog(className,"","","","Exception - ", e);
            Log.debugLog(className,methodName,"",""," Exception =>"+e);

        }finally{

            closeDBResources(connection, pstmt, rs);
            closeDBResources(connection1, pstmt1, rs1);
        }   

        return jsonData;
    }

    /**
     * Returns [points] for one campaign's time series in buckets. Each point has its bucket start
     * time, its whole-bucket index from stime, its totals as longs and its rates as doubles. An
     * unknown "bucket" label makes getBucketSize return "". The SQL is then malformed, and the
     * method reports "Error: DB Query Failed."
     */
    public JSONArray getCampaignDetailGraph(String filterCriteria){
        String methodName = "getCampaignDetailGraph";
        JSONArray jsonData = new JSONArray();
        String query = "";
        String starttime = "";
        String endtime = "";
        String last = "";

        long stime = 0;
        long etime = 0;

        String campaign = "";

        Log.debugLog(className, methodName, "", "", " filtercriteria =>"+filterCriteria);
            try {      
                    JSONParser parser = new JSONParser();
                    JSONObject filter = (JSONObject)parser.parse(filterCriteria);

                    JSONObject innerData = new JSONObject();
                    JSONObject time = (JSONObject) filter.get("timefilter");

                    if(time.get("startTime") != "") {
                            starttime = time.get("startTime").toString();
                    }

                    if(time.get("endTime") != "") {
                            endtime = time.get("endTime").toString();
                    }

                    if(!(time.get("last").equals(""))) {
                            last = time.get("last").toString();
                    }

                    String bucketsize = getBucketSize(filter.get("bucket").toString());

                    String txnTableName = "";

                    if(!(filter.get("campaign").toString().equals(""))) {
                            campaign = URLDecoder.decode(filter.get("campaign").toString(),"UTF-8");
                    }

                    if(campaign.contains("'")) {
                            campaign = campaign.replaceAll("'", "''");
                    }

                    Log.debugLog(className, methodName, "", "", " graph =>"+filter.get("graph"));

                    if(!last.equals("")) {                       
                           stime = NVUtils.getLastViewStartTimeInMillis(last);
                           etime = System.currentTimeMillis();  
                    }  else{                  
                            stime =ExecutionDateTime.convertFormattedDateToMilliscond(starttime,"MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneUTCOffset());                     
                            etime =ExecutionDateTime.convertFormattedDateToMilliscond(endtime,"MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneUTCOffset());                                                                
                    }

                    Log.debugLog(className, methodName, "", "", " sTime =>" + stime+ " eTime "+ etime);

                    stime = (stime/1000) - Config.getCavEpochDiff();
                    etime = (etime/1000) - Config.getCavEpochDiff();
                      
                    // The bucket expression floors each timestamp to the start of its bucket,
                    // measured from stime. Example: with stime 1000, a bucket size of 300 and a
                    // timestamp of 1650, (1650 − 1000) / 300 = 2 by integer division, and 2 × 300
                    // + 1000 = 1600. Only campaign-level rows, where both source and medium are
                    // '_all_', are counted.
                    query="select (timestamp - " + stime + ") /" + bucketsize + " * " + bucketsize + " + " + stime + " as bucket, sum(pagecount) as pages,sum(total_session) as sessions,sum(ordertotal) as ordertotal,sum(order_count) as ordercount, round(sum(total_session * (conversion_rate/100.00)) * 100.00 / sum(total_session), 2) as conversion_rate, round(sum(total_bounce_session)* 100.00/sum(total_session), 2) as bounce_rate from nvcampaignaggregatetable_"+ Config.getClientId() + " where timestamp >= " + stime + " and timestamp <= " + etime + " and utm_campaign = '"+ campaign +"' and utm_source = '_all_' and utm_medium = '_all_' group by bucket order by bucket";
                                        
                    Log.debugLog(className, methodName, "", "", " query =>" + query);
                    JSONArray data = new JSONArray();

                    String aggrTable[]=new String[1];
                    aggrTable[0] = "nvcampaignaggregatetable";

                    // try-with-resources closes the statement and the connection, even on the null
                    // return. Closing the statement also closes rs1 under JDBC.
                    try (Connection connection = DBConnectionManager.getConnection();
                         PreparedStatement pstmt1 = (connection).prepareStatement(nvquerytable.getStnQuery(query, stime, etime,aggrTable))) {

                            ResultSet rs1 = pstmt1.executeQuery();

                            //if null is returned on timeout
                            if(rs1 == null) {
                                return null;
                            }else {
                                    while(rs1.next()){                          
                                        JSONObject dt = new JSONObject();
                                        // The division is between two longs, so it is already a
                                        // whole number before Math.ceil runs. Example: (1600 −
                                        // 1000) / 300 = 2, which is stored as 2.0.
                                        double index=(Math.ceil((rs1.getLong("bucket") - stime) / Long.valueOf(bucketsize)));                                    
                                        dt.put("bucket",rs1.getLong("bucket"));
                                        dt.put("index",index);
                                        dt.put("sessions",rs1.getLong("sessions"));
                                        dt.put("pages",rs1.getLong("pages"));
                                        dt.put("ordertotal",rs1.getLong("ordertotal"));
                                        dt.put("ordercount",rs1.getLong("ordercount"));
                                        dt.put("conversion_rate",rs1.getDouble("conversion_rate"));
                                        dt.put("bounce_rate",rs1.getDouble("bounce_rate"));
                                        data.add(dt);
                                    }

                                jsonData.add(data);
                            }

                    }

            } catch(SQLTimeoutException | PSQLException sqle){
                String timeoutMsg = sqle.getMessage();            
                Log.stackTraceLog(className,"executeQueryResult","","","Exception - ", sqle);
                if (timeoutMsg.contains("timeout")) {
                jsonData.add("Error: DB Query Timeout. Try for smaller duration.");
                } else {
                jsonData.add("Error: DB Query Failed.");
                }
            } catch(SQLException sqle){
                Log.stackTraceLog(className,"executeQueryResult","","","Exception - ",sqle);
                jsonData.add("Error: DB Query Failed.");
            } catch(Exception e) {
                Log.stackTraceLog(className,"","","","Exception - ", e);
                Log.debugLog(className,methodName,"",""," Exception =>"+e);
            }
            return jsonData;
    }

    /**
     * Closes the statement first, then the result set, then the connection if it is still open.
     * Each argument may be null. If any close throws, the remaining closes in that call are
     * skipped and the exception is only logged.
     */
    private void closeDBResources(Connection connection,PreparedStatement pstmt,ResultSet rs) {
        try{

            if(pstmt != null){
                pstmt.close();
            }
            if(rs !=null){
                rs.close();
            }
            if(connection != null && !connection.isClosed()) {
                connection.close();
            }

        }catch(SQLException ex){
            Log.stackTraceLog(className,"closeDBResources","","","Exception-",ex);
        }

    }

    /**
     * Maps a fixed label to the bucket length in seconds as a string. Example: "15 mins" gives 15
     * × 60 = "900". Matching is exact and case-sensitive. Only the "8 hours" check trims spaces
     * first. Any other label returns "".
     */
    public String getBucketSize(String bucketSize) {
        String bucket = "";
        if(bucketSize.equals("1 hour")) {
            bucket = "3600";
        } else if(bucketSize.equals("5 mins")) {      
            bucket = "300";
        } else if(bucketSize.equals("15 mins")) {
            bucket = "900";
        } else if(bucketSize.equals("30 mins")) {
            bucket = "1800";
        } else if(bucketSize.equals("4 hours")) {
            bucket = "14400";
        } else if(bucketSize.trim().equals("8 hours")) {
            bucket = "28800";
        } else if(bucketSize.equals("1 day")) {
             bucket = "86400";
        }  else if(bucketSize.equals("2 days")) {
            bucket = "172800";
        }  else if(bucketSize.equals("3 days")) {
            bucket = "259200";
        }  else if(bucketSize.equals("4 days")) {
            bucket = "345600";
        }
        return bucket;
    }
}
