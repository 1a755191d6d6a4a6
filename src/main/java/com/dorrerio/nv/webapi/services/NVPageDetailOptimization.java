/*
 * Builds a per-day revenue-change curve over a page performance metric for a set of pages and
 * channels in a time window. The JSON entry point parses the filters, sums order amount and page
 * count from the session aggregate table, then groups the page performance table into metric
 * buckets. processData turns the buckets into conversion rates and fits a monotone cubic spline
 * through a filtered subset. It samples the spline on a granularity grid and turns each rate into
 * revenue minus the baseline revenue. Working values live in instance fields that resetparameter
 * clears, so calls on one instance must not overlap.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVTimeFilter;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVRestStructure;
import com.dorrerio.nv.webapi.resources.bean.NVPageFilterSPA;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NVPageDetailOptimization extends NVReportUtilityService {

    Gson gson = null;
    String filters = null;
    private String className;
    /**
     * Per-call working values of processData and its helpers; resetparameter zeroes them so a
     * later call on the same instance starts from zero.
     */
    double conversionRateValue = 0;
    double metricValue = 0;
    double avgTotalSession = 0;
    double avgCompletedSession = 0;
    double revenuegain1s = 0;
    double revenuegain2s = 0;
    double revenuegain3s = 0;
    double revenuegain4s = 0;
    double conversionrate1s = 0;
    double conversionrate2s = 0;
    double conversionrate3s = 0;
    double conversionrate4s = 0;
    double OptimalConversionArr[] = null;
    double optimalRevenueGain[] = null;
    double[] metricArray = null;
    /**
     * Accumulated with += in processData, so it relies on resetparameter having zeroed it after
     * the previous call on this instance.
     */
    double totalPageViews = 0;
    double orderTotal = 0;
    double avgOrderTotal = 0;
    /**
     * max_conversionrate and optimalMetricValue are written by getFilteredConversionArr and read
     * by interpolate2dArray to flatten the curve below the optimal metric; they pass between the
     * methods through the instance, not as arguments.
     */
    double max_conversionrate = 0;
    int matchMetricValue = 0;
    double totalSession = 0;
    double completedSession = 0;
    double optimalMetricValue = 0;
    List<Float> metricArrayList = null;
    List<Float> revenueArrayList = null;
    /**
     * processData drops rows with fewer total sessions than MIN_SESSION_COUNT or a rate above
     * MAX_CONVERSION_RATE percent, and getFilteredConversionArr drops metrics below
     * MIN_METRIC_VALUE before the /1000 scaling. These are static and not final, so a change
     * applies to every instance.
     */
    static int MIN_SESSION_COUNT = 10;
    static double MIN_METRIC_VALUE = 1000;
    static double MAX_CONVERSION_RATE = 70;
    NVQueryTable nvquerytable = new NVQueryTable();
    /**
     * One result object per service instance; revenueDataStats sets its data and returns this same
     * object on every call, so a second call overwrites what the first caller received.
     */
    NVRestStructure nvRestStructure = null;
    NVReportQuery rq = null;
    String pageName ="";
    
    public NVPageDetailOptimization() {
        className = "NVPageDetailOptimization";
        gson = new Gson();
        nvRestStructure = new NVRestStructure();
        rq = new NVReportQuery();
        metricArrayList = new ArrayList<Float>();
        revenueArrayList = new ArrayList<Float>();
    }

    /**
     * The whole JSON object maps to the page filter and its "timeFilter" member maps to the time
     * filter. Returns null when the order totals cannot be read or any step throws.
     */
    public NVRestStructure getRevenueData(String filters) {
        Log.debugLog(className, "getRevenueData", "", "", "Method Start ");
        NVPageFilterSPA pageFilterSPA = null;
        NVTimeFilter timeFilter = null;

        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObect = (JsonObject) parser.parse(filters);
            pageFilterSPA = gson.fromJson(jsonObect, NVPageFilterSPA.class);
            timeFilter = gson.fromJson(jsonObect.getAsJsonObject("timeFilter"), NVTimeFilter.class);

            // Element 0 is the summed order amount and element 1 the summed page count for the
            // window and channels.
            double[] totals = getAvgOrderTotal(pageFilterSPA, timeFilter);
            if (totals == null) {
                return null;
            }
            return getRevenueData(pageFilterSPA, timeFilter, totals);
        } catch (Exception e) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            return null;
        }
    }

    /**
     * Returns {order amount sum, page count sum}. With no matching rows the SQL sums are NULL,
     * getString returns null, Double.parseDouble throws, and the method returns null, which makes
     * the JSON entry point return null too.
     */
    public double[] getAvgOrderTotal(NVPageFilterSPA pageFilter, NVTimeFilter timeFilter) {
        String query;
        Connection conn = null;
        ResultSet rs = null;
        String query2 = null;
        double avgOrderTotal[] = new double[2];
        double orderTotal = 0;
        double totalPages = 0;
        double avgOrderTotal1 = 0;
        double discountTotal = 0;
        Log.debugLog(this.className, "getAvgOrderTotal", "", "", "Method Start ");
        try {
            conn = DBConnectionManager.getConnection();
            long timeFromRange = timeFilter.getStartTimeStampRelToCavEpoch();
            long timeToRange = timeFilter.getEndTimeStampRelToCavEpoch();

            try {
                String queryFilter = createSessionQuery(timeFromRange, timeToRange, pageFilter);
                String tableNames[] = {"nvsessionaggregatetable"};
                long queryStartTime = System.currentTimeMillis();
                // The query is first run in its getStnQuery form with the time range and table
                // names; only if that yields a null result set is the plain query text executed.
                rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(queryFilter, timeFromRange, timeToRange, tableNames));
                long queryEndTime = System.currentTimeMillis();
                long queryDiffTime = queryEndTime - queryStartTime;
                long timeRange = timeToRange - timeFromRange;
                Log.queryDurationLog(className, "getAvgOrderTotal", timeRange, queryDiffTime, nvquerytable.getStnQuery(queryFilter, timeFromRange, timeToRange, tableNames));

                if (rs == null) {
                    rs = DBConnectionManager.executeQuery(queryFilter);
                }

                // The query has no GROUP BY, so one row is expected; with more rows the last one
                // wins.
                while (rs.next()) {
                    orderTotal = Double.parseDouble(rs.getString("ordertotal"));
                    totalPages = Double.parseDouble(rs.getString("totalPages"));

                }

                avgOrderTotal[0] = orderTotal;
                avgOrderTotal[1] = totalPages;
            } catch (Exception e) {
                Log.stackTraceLog(className, "getAvgOrderTotal", "", "", "Exception-", e);
                return null;
            }
            return avgOrderTotal;
        } catch (Exception e) {
            Log.stackTraceLog(className, "getRevenueData", "", "", "Exception-", e);
            return null;
        } finally {
            // Runs on every return path, including the early null return from the inner catch.
            closeDBResources(conn, null, rs);
        }
    }

    /**
     * Runs the page performance query after applying parseFilters to the page filter, then hands
     * the rows to revenueDataStats. Returns null on any exception, including a non-numeric channel
     * or page id rejected by toIdList.
     */
    public NVRestStructure getRevenueData(NVPageFilterSPA pageFilter, NVTimeFilter timeFilter, double avgOrderTotal[]) {
        Connection conn = null;
        ResultSet rs = null;
        String query = null;
        Log.debugLog(this.className, "getRevenueData", "", "", "Method Start ");
        try {
            conn = DBConnectionManager.getConnection();
            if (pageFilter != null) {
                parseFilters(pageFilter, "domaintrend");
            }
            long fromRangeTime = timeFilter.getStartTimeStampRelToCavEpoch();
            long toRangeTime = timeFilter.getEndTimeStampRelToCavEpoch();

            try {
                query = createPagePerformanceQuery(fromRangeTime, toRangeTime, pageFilter);

                String tableNames[] = {"nvPagePerformance"};
                long queryStartTime = System.currentTimeMillis();
                rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, fromRangeTime, toRangeTime, tableNames));
                long queryEndTime = System.currentTimeMillis();
                long queryDiffTime = queryEndTime - queryStartTime;
                long timeRange = toRangeTime - fromRangeTime;
                Log.queryDurationLog(className, "getRevenueData", timeRange, queryDiffTime, nvquerytable.getStnQuery(query, fromRangeTime, toRangeTime, tableNames));
                if (rs == null) {
                    rs = DBConnectionManager.executeQuery(query);
                }
            } catch (Exception e) {
                Log.stackTraceLog(className, "getRevenueData", "", "", "Exception-", e);
                return null;
            }

            if (rs != null) {
                // Probing with next() moves the cursor onto the first row, so beforeFirst rewinds
                // it; otherwise revenueDataStats would skip that row. This needs a scrollable
                // result set.
                if (rs.next()) {
                    Log.debugLogAlways(className, "getRevenueData", "", "", "QUERY  Result iS not Empty: Query-> " + query);
                    rs.beforeFirst();
                } else {
                    Log.debugLogAlways(className, "getRevenueData", "", "", "QUERY  Result iS  Empty: Query-> " + query);
                }
            }

            //Granularity is read from the page filter, so it must not be null here
            if (pageFilter == null) {
                throw new NullPointerException();
            }
            return revenueDataStats(rs, avgOrderTotal, timeFilter, pageFilter.getGranularity());
        } catch (Exception e) {
            Log.stackTraceLog(className, "getRevenueData", "", "", "Exception-", e);
            return null;
        } finally {
            closeDBResources(conn, null, rs);
        }
    }

    /**
     * Copies each row into {metric bucket, rounded page count, completed sessions, total sessions}
     * and stores processData's output in the shared result. A null result set yields the text
     * "[]"; any exception, including a NULL column failing Double.parseDouble, yields null.
     */
    private NVRestStructure revenueDataStats(ResultSet rs, double avgOrderTotal[], NVTimeFilter timeFilter, double granularity) {
        List<double[]> revenueList = new ArrayList();
        int index1s = 0;
        int index2s = 0;
        Log.debugLog(className, "revenueDataStats", "", "", "Method Start ");
        if (rs == null) {
            nvRestStructure.setData("[]");
            return nvRestStructure;
        }
        try {
            while (rs.next()) {
                double metricData[] = new double[4];
                metricData[0] = Double.parseDouble(rs.getString("metric"));
                metricData[1] = Math.round(Double.parseDouble(rs.getString("totalPagesCount")));
                metricData[2] = Double.parseDouble(rs.getString("completedsession"));
                metricData[3] = Double.parseDouble(rs.getString("totalSession"));
                revenueList.add(metricData);
            }
            double[][] tempArrInsideMethod = new double[revenueList.size()][4];
            for (int i = 0; i < revenueList.size(); i++) {
                tempArrInsideMethod[i] = revenueList.get(i);
            }

            double[][] processedArray = processData(tempArrInsideMethod, avgOrderTotal, timeFilter, granularity);

            tempArrInsideMethod = null;
            revenueList.clear();
            nvRestStructure.setData(processedArray);
            return nvRestStructure;
        } catch (Exception e) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            return null;
        }
    }
    /**
     * Returns rows {metric, conversion rate} on a grid from 0 to maxMetric/1000 in steps of
     * granularityVal, sampled from a spline through the filtered points. Example: maxMetric 1500
     * and granularity 0.5 give 1500/500 + 1 = 4 rows at 0, 0.5, 1.0 and 1.5.
     */
    public double[][] interpolate2dArray(double[][] conversionArrResp, double granularityVal, double maxMetric, int rateCount) {
        if (conversionArrResp.length == 0) {
            return new double[0][0];
        }
        double[][] interpolatedData = new double[((int) (maxMetric / (granularityVal * 1000))) + 1][2];
        List<Float> x = new ArrayList<>();
        List<Float> y = new ArrayList<>();

        double[][] conversionArr = null;
        conversionArr = getFilteredConversionArr(conversionArrResp, rateCount);

        //Reverse the ConversionrateResponse array
        double[][] conversionRateResponse = new double[conversionArr.length][2];
        // getFilteredConversionArr emits points from highest to lowest metric, so reversing gives
        // the ascending x order the spline is built on.
        for (int i = 0; i < conversionRateResponse.length; i++) {
            conversionRateResponse[i][0] = conversionArr[(conversionRateResponse.length - 1) - i][0];
            conversionRateResponse[i][1] = conversionArr[(conversionRateResponse.length - 1) - i][1];
        }

        // Checked after filtering, because input rows can exist yet all fail the filter.
        if (conversionRateResponse.length == 0) {
            Log.debugLog(className, "interpolate2dArray", "", "", "Insufficient Data  : Empty conversion array(All values are zero)");
            return new double[0][0];
        }

        double minMetric = conversionRateResponse[0][0];
        double maxMetricResult = conversionRateResponse[conversionRateResponse.length - 1][0];
        double range = maxMetricResult - minMetric;

        int numIntervals = (int) ((maxMetricResult - minMetric) / (granularityVal));

        for (int i = 0; i < conversionRateResponse.length; i++) {
            x.add((float) conversionRateResponse[i][0]);
            y.add((float) conversionRateResponse[i][1]);
        }

        // After filtering, x rises and y falls strictly, so the spline gets distinct x values.
        SplineInterpolator interpolator = SplineInterpolator.createMonotoneCubicSpline(x, y);

        int i = 0;
        // Rounding each step to two decimals keeps repeated float additions from drifting off the
        // grid and changing the row count.
        for (double metric = 0; metric <= (maxMetric / 1000); metric = Double.parseDouble(String.format(Locale.ROOT, "%.2f", (metric + granularityVal)))) {
            //Filling Value in granularity
            interpolatedData[i][0] = metric;
            // Grid points at or below optimalMetricValue, the lowest kept metric and the one with
            // the highest rate, all take the spline value there, so the curve is flat on that
            // side.
            if (metric <= optimalMetricValue) {
                interpolatedData[i][1] = interpolator.interpolate((float) optimalMetricValue);
            } else {
                interpolatedData[i][1] = interpolator.interpolate((float) metric);
            }
            i++;
        }

        return interpolatedData;
    }

    /**
     * Walks the first count entries, which are in ascending metric order, from the end. It keeps a
     * point only if its metric lies between MIN_METRIC_VALUE and metricValue and its rate exceeds
     * the last kept rate, dividing its metric by 1000. Example with
     * (1000,20),(2000,30),(3000,25),(4000,10) and metricValue 3500: 4000 is too high, 3000 is
     * kept, 2000 is kept, and 1000 fails because 20 is not above 30, giving [(3.0,25),(2.0,30)].
     */
    public double[][] getFilteredConversionArr(double[][] conversionArrInMethod, int count) {
        double previousConversion = 0;

        double[][] conversionArrTemp = new double[count][2];
        double[][] conversionArr = null;
        int index = 0;
        //walking from the tail, keep entries whose conversion rate keeps increasing
        for (int i = count - 1; i >= 0; i--) {
            if ((conversionArrInMethod[i][0] <= metricValue) && conversionArrInMethod[i][0] >= MIN_METRIC_VALUE && previousConversion < conversionArrInMethod[i][1]) {
                conversionArrTemp[index][0] = conversionArrInMethod[i][0] / 1000;
                conversionArrTemp[index][1] = conversionArrInMethod[i][1];

                previousConversion = conversionArrInMethod[i][1];
                index++;
            }
        }
        //removing unused slots from array
        conversionArr = null;
        conversionArr = new double[index][2];
        for(int i=0;i<conversionArr.length;i++){
            conversionArr[i][0]=conversionArrTemp[i][0];
            conversionArr[i][1]=conversionArrTemp[i][1];
        }
        // The scan starts at the lowest kept metric; since kept rates rise along the array, that
        // entry, (2.0,30) above, becomes the maximum unless max_conversionrate already held a
        // larger value.
        for (int i = conversionArr.length - 1; i >= 0; i--) {
            if (max_conversionrate < conversionArr[i][1] && ((metricValue / 1000) >= conversionArr[i][0])) {
                max_conversionrate = conversionArr[i][1];
                optimalMetricValue = conversionArr[i][0];
            }
        }
        return conversionArr;
    }

    /**
     * Returns rows {grid metric, revenue change}, rounded to two decimals; empty input or an empty
     * spline result gives an empty array.
     */
    public double[][] processData(double[][] metricDataedUpdate, double[] avgOrderTotal, NVTimeFilter timeFilter, double granularity) {
        double[][] conversionRateResponse = null;
        Log.debugLog(className, "processData", "", "", "Method Start ");
        if (metricDataedUpdate.length == 0) {
            Log.debugLogAlways(className, "processData", "", "", "RESULT SET OF QUERY IS EMPTY:NO DATA");
            return new double[0][0];
        }
        //calculate metricValue
        for (int i = 0; i < metricDataedUpdate.length; i++) {
            // metricValue becomes the page-view-weighted mean metric: buckets 1000 with 30 pages
            // and 3000 with 10 pages give (30000+30000)/40 = 1500. It caps both the spline input
            // and the grid.
            totalPageViews += metricDataedUpdate[i][1];
            metricValue = metricValue + (metricDataedUpdate[i][0] * metricDataedUpdate[i][1]);
        }

        metricValue = metricValue / totalPageViews;

        int rateCount = 0;
        double conversionRate = -1;
        // Sized for every row, but only the first rateCount entries are filled, and that count is
        // passed on.
        conversionRateResponse = new double[metricDataedUpdate.length][2];
        
        //conversionrate= completedSession/totalSession*100
        for (int i = 0; i < metricDataedUpdate.length; i++) {
            // The rate is completed*100/total; for example 5 of 20 gives 25. Buckets with no
            // completed session are skipped.
            if ((metricDataedUpdate[i][3] < MIN_SESSION_COUNT) || metricDataedUpdate[i][2] <= 0)
            {
                continue;
            } else {
                conversionRate = (metricDataedUpdate[i][2] * 100) / metricDataedUpdate[i][3];
                if (conversionRate > MAX_CONVERSION_RATE) {
                    continue;
                } else {
                    conversionRateResponse[rateCount][0] = metricDataedUpdate[i][0];
                    conversionRateResponse[rateCount][1] = conversionRate;
                    rateCount++;

                }
            }
        }
        conversionRateResponse = interpolate2dArray(conversionRateResponse, granularity, metricValue, rateCount);
        if (conversionRateResponse.length == 0) {
            // Fields are cleared only here and at the normal return; an exception thrown in
            // between leaves them set for the next call on this instance.
            resetparameter();
            return conversionRateResponse;
        }

        // The last grid row, at metricValue/1000, supplies the baseline conversion rate.
        conversionRateValue = conversionRateResponse[conversionRateResponse.length - 1][1];
        if(max_conversionrate == 0){
            max_conversionrate = conversionRateValue;
        }
        // Order amount per page from the session table times this page set's page views, e.g.
        // 2000/400 * 100 = 500, then turned into a per-day figure below.
        orderTotal = (avgOrderTotal[0] / avgOrderTotal[1]) * totalPageViews;

        if (timeFilter.getLast() != null && !timeFilter.getLast().equals("")) {
            // "1 week" divides by 7, "1 month" by 30, and anything else by its leading number,
            // e.g. "3 days" by 3; a non-numeric first word throws NumberFormatException, which
            // ends in a null result.
            if (timeFilter.getLast().equals("1 week")) {
                orderTotal = orderTotal / 7;
            } else if (timeFilter.getLast().equals("1 month")) {
                orderTotal = orderTotal / 30;
            } else {
                orderTotal = orderTotal / Integer.parseInt(timeFilter.getLast().split(" ")[0]);
            }
        } else {
            // Timestamps are in seconds, so the range is divided by 86400, counting a shorter range
            // as one day.
            long noOfDays = Math.max(1L, (timeFilter.getEndTimeStampRelToCavEpoch() - timeFilter.getStartTimeStampRelToCavEpoch()) / (24 * 60 * 60));
            orderTotal = orderTotal / noOfDays;
        }

        if (conversionRateValue != 0) {
            // Dividing by the baseline rate makes baselineRevenue equal the daily order total: 500
            // / 25 = 20 per rate point, and 25 * 20 = 500. With a zero rate the value is 0, so
            // every revenue change is 0.
            this.avgOrderTotal = orderTotal / conversionRateValue;
        } else {
            this.avgOrderTotal = 0;
        }
        //initialize optimal conversion Array 

        int tmpCount = 0;
        OptimalConversionArr = new double[(int) (metricDataedUpdate[metricDataedUpdate.length - 1][0] / 1000) + 1];
        int optimalOrderTotalSize = ((int) (metricValue / 1000)) + 2;

        // One row per spline row, plus 1/granularity rows for the extra unit added to gridEnd: 4
        // spline rows at granularity 0.5 give 6 rows for grid points 0 to 2.5.
        double[][] interpolatedConversion = new double[(int) (conversionRateResponse.length + (1.0 / granularity))][2];

        double conversionRateFor1S = conversionRateResponse[(int) (1.0 / granularity)][1];

        double baselineRevenue = Double.parseDouble(String.format(Locale.ROOT, "%.2f", (conversionRateValue * this.avgOrderTotal)));
        int i = 0;
        double gridEnd = 0;
        // With a zero baseline rate gridEnd stays 0 and only the row at metric 0 is produced.
        if (conversionRateResponse[conversionRateResponse.length - 1][1] != 0) {
            gridEnd = conversionRateResponse[conversionRateResponse.length - 1][0] + 1;
        }

        // Comparing the counter rounded to two decimals keeps the last grid point, such as 2.5,
        // from being dropped by accumulated float error.
        for (double gridMetric = 0; Double.parseDouble(String.format(Locale.ROOT, "%.2f", gridMetric)) <= gridEnd; gridMetric += granularity) {
            // Rows before the last use their own spline rate, e.g. rate 30 at 20 per point gives
            // 600 - 500 = 100; the last spline row equals the baseline and gives 0; extra rows
            // copy the previous value, keeping the curve flat past the data.
            if (i < conversionRateResponse.length - 1) {
                interpolatedConversion[i][0] = Double.parseDouble(String.format(Locale.ROOT, "%.2f", (gridMetric)));
                double conversion = Double.parseDouble(String.format(Locale.ROOT, "%.2f", (conversionRateResponse[i][1] * this.avgOrderTotal))) - baselineRevenue;
                interpolatedConversion[i][1] = Double.parseDouble(String.format(Locale.ROOT, "%.2f", conversion));
            } else if (i == conversionRateResponse.length - 1) {
                interpolatedConversion[i][0] = Double.parseDouble(String.format(Locale.ROOT, "%.2f", (gridMetric)));
                double conversion = Double.parseDouble(String.format(Locale.ROOT, "%.2f", (conversionRateResponse[conversionRateResponse.length - 1][1] * this.avgOrderTotal))) - baselineRevenue;
                interpolatedConversion[i][1] = Double.parseDouble(String.format(Locale.ROOT, "%.2f", conversion));
            } else {
                interpolatedConversion[i][0] = Double.parseDouble(String.format(Locale.ROOT, "%.2f", (gridMetric)));
                interpolatedConversion[i][1] = interpolatedConversion[i - 1][1];
            }
            i++;
        }

        // Clears the accumulated fields so a later call on this instance starts again from zero.
        resetparameter();
        return interpolatedConversion;

    }

    public int getOptimizedMetricIndex(double metricArray[][], int optimizedMetricValue, double granularity) {
        int optimizedMetricIndex = -1;

        // Truncates value*1000/granularity, e.g. 2 at granularity 500 gives 4.
        optimizedMetricIndex = (int) ((optimizedMetricValue * 1000) / granularity);
        return optimizedMetricIndex;
    }

    /**
     * max_conversionrate must be back at 0 for getFilteredConversionArr to take the first kept
     * rate on the next call.
     */
    public void resetparameter() {
        conversionRateValue = 0;
        metricValue = 0;
        avgTotalSession = 0;
        avgCompletedSession = 0;
        revenuegain1s = 0;
        revenuegain2s = 0;
        revenuegain3s = 0;
        revenuegain4s = 0;
        conversionrate1s = 0;
        conversionrate2s = 0;
        conversionrate3s = 0;
        conversionrate4s = 0;
        totalPageViews = 0;
        orderTotal = 0;
        OptimalConversionArr = null;
        optimalRevenueGain = null;
        metricArray = null;
        matchMetricValue = 0;
        totalSession = 0;
        completedSession = 0;
        max_conversionrate=0;
        optimalMetricValue = 0;
    }

    /**
     * Sums session, completed session and page counts per bucket
     * floor(metrics_range/granularity)*granularity, e.g. 1730 at granularity 100 gives 1700,
     * ordered by ascending bucket as getFilteredConversionArr expects.
     */
    private String createPagePerformanceQuery(long fdt, long tdt, NVPageFilterSPA pageFilter) {
        String query ="";
        Log.debugLog(className, "createPagePerformanceQuery", "", "", "MethodStarts");
        
        String metricType = pageFilter.getMetricType();
        // The metric type is spliced into column names, so anything but word characters is
        // rejected; a null value passes this check.
        if (metricType != null && !metricType.matches("\\w+")) {
            throw new IllegalArgumentException("Invalid metric type");
        }
        double granularity = pageFilter.getGranularity(); 
        String channel = toIdList(pageFilter.getChannels());
        String pageId = pageFilter.getPages();
        if (pageId == null) {
            // Without a page selection the id list defaults to -2.
            pageId = "-2";
        }
        pageId = toIdList(pageId);

        long cavEpochDiff = Config.getCavEpochDiff();
        // Channel and page ids reach the SQL only after toIdList has parsed each as a long; the
        // table name carries the client id as its suffix.
        query = "select sum(" + metricType + "_sessioncount) as totalSession,sum(" + metricType + "_completedsessioncount) as completedsession,floor(metrics_range/" + granularity + ")*" + granularity + " as metric,sum(" + metricType + "_pagecount) as totalPagesCount from nvPagePerformance_" + Config.getClientId() + "  where timestamp>=" + fdt + " and  timestamp<" + tdt + " AND metrics_range >= 0 and  channelid in (" + channel + ")  AND pageid IN (" + pageId + ") group by metric order by metric ";
        Log.debugLog(className, "createPagePerformanceQuery", "", "", "query=>" + query);

        return query;
    }

    private String createSessionQuery(long fdt, long tdt, NVPageFilterSPA pageFilter) {
        String query = "";
        Log.debugLog(className, "createSessionQuery", "", "", "MethodStart");
        String channel = toIdList(pageFilter.getChannels());

        long cavEpochDiff = Config.getCavEpochDiff();
        // No grouping, so the sums come back in a single row.
        query = "select sum(orderamount) as ordertotal,sum(pagecount) as totalPages  from nvsessionaggregatetable_" + Config.getClientId() + " where timestamp >= " + fdt + " and timestamp < " + tdt + " AND channel in (" + channel + ")";

        Log.debugLog(className, "createSessionQuery", "", "", "query=>" + query);

        return query;
    }

    /**
     * Rebuilds a comma-separated list from parsed longs, e.g. " 3, 7" becomes "3,7"; an empty or
     * non-numeric entry throws NumberFormatException, and null becomes the text "null".
     */
    private static String toIdList(String ids) {
        if (ids == null) {
            return String.valueOf(ids);
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Long.parseLong(id.trim()));
        }
        return sb.toString();
    }
}
