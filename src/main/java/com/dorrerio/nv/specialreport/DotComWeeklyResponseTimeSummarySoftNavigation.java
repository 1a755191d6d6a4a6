/*
 * Builds a weekly response-time table for a fixed list of twelve pages, with one row per page
 * holding goal and trend targets, a value for each of the last seven days and a seven-day average.
 * getJSONReportDetails parses the parameter string, builds a new instance for the seven days
 * ending at the given time, and then calls execute, getData and convertJSONFormatData in that
 * order. The constructor must run first, because it creates the day headers and the per-page rows
 * that fillData and fillAverageData write into. execute runs a per-day grouped query and then an
 * average query wrapped around it.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DotComWeeklyResponseTimeSummarySoftNavigation {
    String className = "DotComWeeklyResponseTimeSummarySoftNavigation";
    HashMap<String, DotComWeeklyResponseTimeSummaryDTO> dataMap;
    /**
     * Column titles are PageName, Goal and Trend, then seven "dd MMM" day labels in slots 3 to 9
     * and Average in slot 10; fillData matches the query's day labels against slot 3 onward.
     */
    String[] Headers;
    /**
     * PageName and PageId are parallel arrays: index i of one names the page whose id is at index
     * i of the other, and the same index picks the page's row in data and its targets in the
     * arrays below.
     */
    static String[] PageName = {"Home", "Search a product with lot", "Yoda Department", "Category", "CouponNew", "SearchResultNew Page", "PDP Page", "Add To Shopping Bag", "Sign In", "CheckoutPayment", "CheckoutReview", "OrderConfirmation"};
    static int[] PageId = {72, 185, 194, 21, 190, 192, 29, 156, 23, 155, 157, 158};
    /**
     * Holds the same ids as PageId, written out as the SQL IN list, so the two must be changed
     * together.
     */
    String pageidforquery = "72, 185, 194, 21, 190, 192, 29, 156, 23, 155, 157, 158";

    /**
     * Per-page targets by PageId index, used only when the channel is 1 or 4; each Goal array
     * feeds the row's Goal and each Trend array feeds its Baseline.
     */
    static final double[] PageGoalTimeToLoadMobile = {11.1, 15.3, 6.3, 11.3, 5.3, 5.8, 11.4, 8.6, 8.5, 7.0, 7.0, 6.2};
    static final double[] PageTrendTimeToLoadMobile = {11.1, 15.3, 6.3, 11.3, 5.3, 5.8, 11.4, 8.6, 8.5, 7.0, 7.0, 6.2};
    static final double[] PageGoalDomCompleteMobile = {4.2, 3.1, 3.2, 4.2, 4.31, 3.4, 2.5, 4.2, 5.3, 5.0, 5.0, 3.8};
    static final double[] PageTrendDomCompleteMobile = {4.2, 3.1, 3.2, 4.2, 4.31, 3.4, 2.5, 4.2, 5.3, 5.0, 5.0, 3.8};
    static final double[] PageGoalFirstByteMobile = {1.2, 1.35, 0.34, 1.09, 0.85, 1.48, 0.84, 0.84, 2.28, 0.63, 0.63, 0.9};
    static final double[] PageTrendFirstByteMobile = {1.2, 1.35, 0.34, 1.09, 0.85, 1.48, 0.84, 0.84, 2.28, 0.63, 0.63, 0.9};
    static final double[] PageGoalPerceivedTimeMobile = {4.6, 1.0, 2.1, 2.4, 2.6, 3.0, 9.8, 3.4, 0.4, 5.5, 2.5, 2.4};
    static final double[] PageTrendPerceivedTimeMobile = {4.6, 1.0, 2.1, 2.4, 2.6, 3.0, 9.8, 3.4, 0.4, 5.5, 2.5, 2.4};

    /**
     * One row per page in PageName order, created by the constructor and then filled by the result
     * readers.
     */
    DotComWeeklyResponseTimeSummaryDTO[] data;

    /**
     * These values of mode select the target arrays in the constructor and the averaged column in
     * getQuery.
     */
    static short DOM_COMPLETE = 1;
    static short LOAD_TIME = 0;
    static short FIRST_BYTE = 2;
    static short PERCEIVED_RENDER_TIME = 3;
    short mode = LOAD_TIME;

    /**
     * Query range in stored seconds, with the start inclusive and the end exclusive.
     */
    long startTime, endTime;
    short channel;
    String deviceType = "overall";
    /**
     * A browserid of -2 and a deviceType of "overall" mean no browser or device clause in
     * getQuery.
     */
    int browserid = -2;

    public DotComWeeklyResponseTimeSummarySoftNavigation() {
    }

    /**
     * Stores the range and filters, then prepares the headers and empty rows; since endTime is
     * exclusive, the last day label is taken from endTime - 1.
     */
    public DotComWeeklyResponseTimeSummarySoftNavigation(long hourStartTime, long endTime, short _mode, short channelId, String devicetype, int browserid) {
        Log.debugLogAlways(className, "DotComWeeklyResponseTimeSummarySoftNavigation", "", "", "method start: ");
        System.out.println("starttime= " + hourStartTime + "  endtime= " + endTime + ",channel = " + channelId);
        this.endTime = endTime;
        startTime = hourStartTime;
        mode = _mode;
        channel = channelId;
        deviceType = devicetype;
        this.browserid = browserid;

        Headers = new String[11];
        Headers[0] = "PageName";
        Headers[1] = "Goal";
        Headers[2] = "Trend";
        Headers[10] = "Average";
        long lastDayTime = endTime - 1;
        // one "dd MMM" column per day of the last seven days
        for (int m = 6; m >= 0; m--) {
            // Example: for m = 6 the label is for lastDayTime minus 518400 seconds; adding the
            // epoch offset and multiplying by 1000 gives the milliseconds the formatter takes.
            String stm = ExecutionDateTime.convertDateTimeStampToFormattedString(Long.valueOf(Long.valueOf(lastDayTime + Config.getCavEpochDiff() - (m * 24 * 3600)) * 1000), "dd MMM", ExecutionDateTime.getSystemTimeZoneUTCOffset());
            // m = 6 fills Headers[3] and m = 0 fills Headers[9].
            Headers[3 + (6 - m)] = stm;
        }

        data = new DotComWeeklyResponseTimeSummaryDTO[PageName.length];
        for (int pageCount = 0; pageCount < PageName.length; pageCount++) {
            data[pageCount] = new DotComWeeklyResponseTimeSummaryDTO();
            data[pageCount].PageName = PageName[pageCount];
            // Targets are set only for channelId 1 or 4, from the arrays of the mode.
            if (mode == LOAD_TIME && (channelId == 1 || channelId == 4)) {
                data[pageCount].Goal = PageGoalTimeToLoadMobile[pageCount];
                data[pageCount].Baseline = PageTrendTimeToLoadMobile[pageCount];
            } else if (mode == DOM_COMPLETE && (channelId == 1 || channelId == 4)) {
                data[pageCount].Goal = PageGoalDomCompleteMobile[pageCount];
                data[pageCount].Baseline = PageTrendDomCompleteMobile[pageCount];
            } else if (mode == FIRST_BYTE && (channelId == 1 || channelId == 4)) {
                data[pageCount].Goal = PageGoalFirstByteMobile[pageCount];
                data[pageCount].Baseline = PageTrendFirstByteMobile[pageCount];
            } else if (mode == PERCEIVED_RENDER_TIME && (channelId == 1 || channelId == 4)) {
                data[pageCount].Goal = PageGoalPerceivedTimeMobile[pageCount];
                data[pageCount].Baseline = PageGoalPerceivedTimeMobile[pageCount];
            }
            // Eight buckets: indexes 0 to 6 hold the seven days and index 7 holds the average, and
            // getData places them in columns 3 to 10.
            for (int item = 0; item < 8; item++)
                data[pageCount].WeeklyBucketValues[item] = 0.000;

        }

    }

    /**
     * Builds the per-day query, with one row per day label and page; the chosen metric is the
     * count-weighted mean of the stored averages, divided by 1000 and rounded to two places.
     */
    String getQuery() {
        Log.debugLogAlways(className, "getQuery", "", "", "method start ");
        String query = "";
        String queryTail = "";
        
        String country = "";
        // Any nonzero channel also limits rows to locations whose country is USA.
        if(channel !=0  )
            country = " country='USA' and ";
        else
            country = " ";
        
        // The 'DD Mon' label has the same form as the "dd MMM" headers, such as 05 Mar, and that
        // is how fillData matches rows to columns.
        query = "select to_char(to_timestamp(timestamp +  " + Config.getCavEpochDiff() + "), 'DD Mon') as time, pageid ";

        if (mode == DOM_COMPLETE) {
            // Example: averages 2000 and 4000 with counts 3 and 1 give (6000 + 4000) / 4 / 1000 =
            // 2.5; when the count sum is 0 the value is 0, so the division never runs on zero.
            queryTail = ", case when sum(timetodomcomplete_count::bigint)>0 then  round(sum(timetodomcomplete_avg*timetodomcomplete_count::bigint*1.0)/sum(timetodomcomplete_count::bigint)/1000,2)  else 0 end as value";
        }
        else if (mode == PERCEIVED_RENDER_TIME) {
            // Perceived render time uses the same dom-complete expression as DOM_COMPLETE.
            queryTail = ", case when sum(timetodomcomplete_count::bigint)>0 then  round(sum(timetodomcomplete_avg*timetodomcomplete_count::bigint*1.0)/sum(timetodomcomplete_count::bigint)/1000,2)  else 0 end as value";
        }
        else if (mode == FIRST_BYTE) {
            queryTail = ", case when sum(firstbytetime_count::bigint)>0 then  round(sum(firstbytetime_avg*firstbytetime_count::bigint*1.0)/sum(firstbytetime_count::bigint)/1000,2)  else 0 end as value";
        }
        else {
            // Any other mode value, LOAD_TIME included, averages the load time columns.
            queryTail = ", case when sum(timetoload_count::bigint)>0 then  round(sum(timetoload_avg*timetoload_count::bigint*1.0)/sum(timetoload_count::bigint)/1000,2)  else 0 end as value ";
        }

        String deviceCondqry = "";
        // Browser and device clauses are added only when they differ from the no-filter defaults;
        // quotes in deviceType are doubled so the literal stays closed.
        if (browserid != -2)
            deviceCondqry = " and browserid = " + browserid;
        if (!"overall".equals(deviceType))
            deviceCondqry += " and devicetype = '" + String.valueOf(deviceType).replace("'", "''") + "'";

        // The range is start-inclusive and end-exclusive, and grouping by time and pageid gives at
        // most one row per page per day label.
        queryTail = queryTail + " from  nvpageaggregatetable_" + Config.getClientId() + " a inner join nvlocationmetadatatable_" + Config.getClientId() + " b on a.locationid= b.locationid where ff4 = 254 and " + country + " timestamp >= " + startTime + " and timestamp < " + endTime
                + " and channel = " + channel + deviceCondqry
                + " and pageid in (" + pageidforquery + ")"
                + " group by time,  pageid order by time";

        query = query + queryTail;

        Log.debugLogAlways(className, "getQuery", "", "", "Query : " + query);

        return query;
    }

    /**
     * Wraps the per-day query and averages its day values per page, so a day with no row for a
     * page does not count toward that page's average.
     */
    private String getAverageQuery(String innerquery) {
        String query = "";
        query = "select  pageid, round(avg(value),2) from ( " + innerquery + " ) inq group by pageid";
        Log.debugLogAlways(className, "getAverageQuery", "", "", "Query : " + query);
        return query;
    }

    /**
     * Reads rows of day label, pageid and value; a row is stored only when its pageid is in PageId
     * and its label equals a header from index 3 onward, at bucket index = header index - 3.
     */
    void fillData(ResultSet rs) throws SQLException {
        Log.debugLogAlways(className, "fillData", "", "", "Method Start");

        String time;
        int hI = -1, pi;

        while (rs.next()) {
            time = rs.getString(1);
            int pageId = rs.getInt(2);
            // A SQL null value comes back from getDouble as 0.
            Double value = rs.getDouble(3);
            pi = -1;
            hI = -1;
            for (int j = 0; j < PageId.length; j++) {
                if (pageId == PageId[j]) {
                    pi = j;
                    break;
                }
            }
            for (int j = 3; j < Headers.length; j++) {
                if (Headers[j].equals(time)) {
                    hI = j - 3;
                    break;
                }
            }
            // Rows for pages outside PageId or for days outside the seven headers are dropped
            // without notice.
            if (hI != -1 && pi != -1) {
                data[pi].WeeklyBucketValues[hI] = value;
            }
        }

    }

    /**
     * Writes each page's average into bucket 7; on an error the exception is logged and the
     * buckets read so far stay as they are.
     */
    private void fillAverageData(ResultSet rs) {
        try {
            int pi = -1;
            int j = -1;
            while (rs.next()) {
                int pageId = rs.getInt(1);
                Double value = rs.getDouble(2);
                pi = -1;
                for (j = 0; j < PageId.length; j++) {
                    if (pageId == PageId[j]) {
                        pi = j;
                        break;
                    }
                }
                if (pi != -1) {
                    data[pi].WeeklyBucketValues[7] = value;
                }
            }
        } catch (Exception ex) {
            Log.stackTraceLog(className, "fillAverageData", "", "", "Exception : ", ex);
        }
    }

    /**
     * Runs the per-day query through NVQueryTable.getStnQuery and then the average query built on
     * the plain per-day query, so the results land in data.
     */
    public void execute() throws SQLException, ClassNotFoundException {
        Log.debugLogAlways(className, "execute", "", "", "Method Start");
        String query = getQuery();
        Connection con = null;

        PreparedStatement pst = null;
        ResultSet rs = null;

        try {
            con = DBConnectionManager.getConnection();
            NVQueryTable qt = new NVQueryTable();
            String[] tables = {"nvxhrdatatable"};

            // The range given to getStnQuery is turned into epoch milliseconds by adding the
            // offset and multiplying by 1000.
            pst = con.prepareStatement(NVQueryTable.getStnQuery(query, (startTime + Config.getCavEpochDiff()) * 1000, (endTime + Config.getCavEpochDiff()) * 1000, tables));
            rs = pst.executeQuery();
            if (rs != null) {
                fillData(rs);
            }
            pst = con.prepareStatement(getAverageQuery(query));
            rs = pst.executeQuery();
            if (rs != null) {
                fillAverageData(rs);
            }
        } catch (Exception ex) {
            Log.stackTraceLog(className, "execute", "", "", "Exception : ", ex);
            // retry with the plain query when the first one could not be run
            if (rs == null) {
                // rs is still null when the failure came before the first result, so only then is
                // the plain query run, followed by the average query again.
                try {
                    pst = con.prepareStatement(query);
                    rs = pst.executeQuery();
                    if (rs != null) {
                        fillData(rs);
                    }
                    pst = con.prepareStatement(getAverageQuery(query));
                    rs = pst.executeQuery();
                    if (rs != null) {
                        fillAverageData(rs);
                    }
                } catch (Exception ex1) {
                    Log.stackTraceLog("BrowserPage", "getJSONReportDetails", "", "", "Exception : ", ex1);
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                    if (pst != null) {
                        pst.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                }

            }
        } finally {

            if (rs != null) {
                rs.close();
            }
            if (pst != null) {
                pst.close();
            }
            if (con != null) {
                con.close();
            }
        }

    }

    /**
     * Row 0 of the result holds the headers, and each kept page fills the next row with its name,
     * goal, trend and eight buckets; Sign In is left out for FIRST_BYTE, and CouponNew is left out
     * for PERCEIVED_RENDER_TIME on channel 0.
     */
    public String[][] getData() {
        Log.debugLogAlways(className, "getData", "", "", "Method Start");
        String dataArray[][] = new String[PageName.length + 1][Headers.length];
        int i, j;
        for ( j = 0; j < Headers.length; j++) {
            dataArray[0][j] = Headers[j];

        }
        int pageNo = 0;
         j=0;
        for ( i = 0; i < PageName.length ;i++) {
            if((data[i].PageName.equals("Sign In") && mode == FIRST_BYTE)||(data[i].PageName.equals("CustomerLookup") && mode == PERCEIVED_RENDER_TIME)||(data[i].PageName.equals("CouponNew") && channel ==0 && mode == PERCEIVED_RENDER_TIME))
            continue;

            // pageNo counts only the kept pages, so kept rows stay next to each other after a
            // skip.
            pageNo++;
            dataArray[pageNo][j] = data[i].PageName;
            dataArray[pageNo][j + 1] = String.valueOf(data[i].Goal);
            dataArray[pageNo][j + 2] = String.valueOf(data[i].Baseline);
            for (int item = 0; item < data[i].WeeklyBucketValues.length; item++) {
                dataArray[pageNo][item + 3] = data[i].WeeklyBucketValues[item].toString();
            }
        }
        return (dataArray);
    }

    /**
     * paramVal is a comma list of key:value pairs such as "mode:1,channel:4", using the keys mode,
     * channel, browserid and devicetype; unknown keys are ignored and missing ones keep their
     * defaults. time is in epoch milliseconds.
     */
    public JSONArray getJSONReportDetails(String reportName, String time, String paramVal) {
        try {
            short mode = LOAD_TIME;
            short channelId = -2;
            String deviceType = "overall";
            int browserid = -2;

            if (!paramVal.trim().equals("")) {
                String params[] = paramVal.split(",");

                for (int i = 0; i < params.length; i++) {
                    String param[] = params[i].split(":");

                    if (param[0].equals("mode")) {
                        mode = Short.parseShort(param[1]);
                    }
                    else if (param[0].equals("channel")) {
                        channelId = Short.parseShort(param[1]);
                    }
                    else if (param[0].equals("browserid")) {
                        browserid = Integer.parseInt(param[1]);
                    }
                    else if (param[0].equals("devicetype")) {
                        deviceType = param[1];
                    }
                }
            }

            // Dividing time by 1000 gives Unix seconds, and subtracting the offset gives stored
            // seconds; the start is 604800 seconds, or seven days, earlier.
            long endTimeSeconds =  Long.parseLong(time)/1000 -  Config.getCavEpochDiff();
            DotComWeeklyResponseTimeSummarySoftNavigation dotComWeeklyObj = new DotComWeeklyResponseTimeSummarySoftNavigation(endTimeSeconds - (7 * 24 * 3600), endTimeSeconds , mode, channelId,deviceType,browserid);
            dotComWeeklyObj.execute();
            return convertJSONFormatData(dotComWeeklyObj.getData());
        } catch (Exception ex) {
            Log.stackTraceLog("NVSpecialReportUtility", "getJSONReportDetails", "", "", "Exception : ", ex);
        }
        return new JSONArray();
    }

    /**
     * Wraps the table in one JSON object inside an array: row 0 becomes a single header object
     * under "Response Page Report Header", and each later row becomes an object under "Response
     * Page Report", both keyed column0, column1 and so on.
     */
    public JSONArray convertJSONFormatData(String[][] content) {
        JSONArray jsonArray = new JSONArray();
        try {

            //******************** creating JSON for headers ********************
            JSONObject firstObject = new JSONObject();
            JSONArray headerArray = new JSONArray();
            JSONObject headerObject = new JSONObject();

            for (int j = 0; j < content[0].length; j++) {
                headerObject.put("column" + j, content[0][j]);
            }

            headerArray.add(headerObject);
            firstObject.put("Response Page Report Header", headerArray);

            //************* creating JSON for data ***************************
            JSONArray dataArray = new JSONArray();
            for (int i = 1; i < content.length; i++) {
                JSONObject dataObject = new JSONObject();
                for (int j = 0; j < content[i].length; j++) {
                    dataObject.put("column" + j, content[i][j]);
                }
                dataArray.add(dataObject);
            }

            firstObject.put("Response Page Report", dataArray);
            jsonArray.add(firstObject);

        } catch (Exception ex) {
            Log.stackTraceLog("NVSpecialReportUtility", "convertJSONFormatData", "", "", "Exception : ", ex);
        }

        return jsonArray;
    }

}
