/*
 * Builds revenue-versus-metric curves for pages. A JSON filter is parsed into a page filter and a
 * time filter, and a grouped SQL query sums sessions, completed sessions, page views and orders
 * per metric bin of the client's nvPagePerformance table. processData turns each row into a
 * metric, sessions, page views, order total, order count and a conversion percentage, using
 * instance fields as per-row scratch that resetparameter zeroes. revenueDataStats then fits a
 * monotone cubic spline of each value against the metric and samples all of them from zero in
 * granularity steps. The result goes into the one NVRestStructure held by the instance, and any
 * failure is logged and surfaces as null.
 */
package com.dorrerio.nv.webapi.services;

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
import java.util.ListIterator;
import java.util.Locale;

/**
 * @description This class will be implemented as service class.
 */
public class NVPagePerformance extends NVReportUtilityService {
  NVQueryTable nvquerytable = new NVQueryTable();
  Gson gson = null;
  String filters = null;
  private String className;

  // By using these parameters making equation to calculate conversion Rate
  double totalSession = 0;
  double completedSession = 0;
  double metricValue = 0;
  int pageViews = 0;
  double orderTotal = 0;
  int orderCount = 0;
  double conversionRate = 0;

  // For making array which will used in spline interpolations
  List<Float> metricArrayList = null;
  List<Float> conversionRateArrayList = null;
  List<Float> sessionList = null;
  List<Float> pageArrayList = null;
  List<Float> orderTotalList = null;
  List<Float> orderCountList = null;

  /**
   * A single result object per instance: each revenueDataStats call sets its data and returns this
   * same object, never a new one.
   */
  NVRestStructure nvRestStructure = null;

  String pageName = "";

  public NVPagePerformance() {
    this.className = "NVPagePerformance";
    gson = new Gson();
    nvRestStructure = new NVRestStructure();
    // The six series lists are created once per instance; revenueDataStats appends to them and
    // nothing in this class clears them, so their contents carry over between calls on the same
    // instance.
    metricArrayList = new ArrayList<Float>();
    conversionRateArrayList = new ArrayList<Float>();
    sessionList = new ArrayList<Float>();
    pageArrayList = new ArrayList<Float>();
    orderTotalList = new ArrayList<Float>();
    orderCountList = new ArrayList<Float>();
  }

  /*
   * Parses the JSON filter criteria and fetches the revenue data
   */
  public NVRestStructure getRevenueData(String filters) {
    Log.debugLog(className, "getRevenueData", "", "", "Method Start ");

    try {
      JsonParser parser = new JsonParser();
      // The cast fails when the root is not a JSON object. The time range comes from the nested
      // timeFilter object, while every other filter field is read from the top level. Any parse or
      // mapping error is caught below and yields null.
      JsonObject filterObject = (JsonObject)parser.parse(filters);
      NVPageFilterSPA spaData = gson.fromJson(filterObject, NVPageFilterSPA.class);
      NVTimeFilter timeData = gson.fromJson(filterObject.getAsJsonObject("timeFilter"), NVTimeFilter.class);

      return getRevenueData(spaData, timeData);
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    return null;
  }

  /**
   * Runs the page performance query on NV-Db and returns the interpolated revenue data
   * in the nvRestStructure Object.
   * 
   * @param spaData
   * @param timeData
   * @return
   */
  public NVRestStructure getRevenueData(NVPageFilterSPA spaData, NVTimeFilter timeData) {
    Log.debugLog(className, "getRevenueData", "", "", "Method Start ");
    Connection dbConnection = null;
    ResultSet resultSet = null;
    String aggregateRawQuery = null;
    long startTime = 0;
    long endTime = 0;
    String pageQuery = null;

    try {
      dbConnection = DBConnectionManager.getConnection();

      if (spaData != null) {
        parseFilters(spaData, "domaintrend");
      }

      // A null time filter throws here, which the outer catch turns into a null return.
      startTime = timeData.getStartTimeStampRelToCavEpoch();
      endTime = timeData.getEndTimeStampRelToCavEpoch();

      try {
        
        String[] tables = {"nvPagePerformance"};
        pageQuery = createPagePerformanceQuery(startTime, endTime, spaData);
        long queryStartTime = System.currentTimeMillis();
        // The query is first run in the form getStnQuery produces for the nvPagePerformance table.
        // Only when that gives no result set is the plain query run. getStnQuery is called again
        // for the duration log.
        resultSet = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(pageQuery, startTime, endTime, tables));
        long Duration = System.currentTimeMillis() - queryStartTime;
        long diffTime = endTime - startTime;
        Log.queryDurationLog(className, "getRevenueData", diffTime, Duration, nvquerytable.getStnQuery(pageQuery, startTime, endTime, tables));
        if(resultSet == null) {
          resultSet = DBConnectionManager.executeQuery(pageQuery);
        }
      } catch(Exception e) {
        throw e;
      }

      // A null page filter is rejected only after the query step, so it still ends in the catch
      // below and a null return.
      if (spaData == null) {
        throw new NullPointerException();
      } else if (resultSet != null) {
        // Peeking with next() only picks which log line to write. beforeFirst() rewinds the cursor
        // so that revenueDataStats still reads the first row, which needs a result set that can
        // scroll backwards.
        if (resultSet.next() == true) {
          Log.debugLogAlways(className, "getRevenueData", "", "", "QUERY  Result iS not Empty: Query-> " + pageQuery);
          resultSet.beforeFirst();
        } else {
          Log.debugLogAlways(className, "getRevenueData", "", "", "QUERY  Result iS  Empty: Query-> " + pageQuery);
        }
      }

      return revenueDataStats(resultSet, spaData.getGranularity());

    } catch (Exception ex) {
      Log.stackTraceLog(className, "getRevenueData", "", "", "Exception-", ex);
      return null;
    } finally {
      // Runs after revenueDataStats has already read every row, so closing the result set here
      // cannot cut the result short.
      closeDBResources(dbConnection, null, resultSet);
    }
  }

  /*
   * Converts the result set of DB into interpolated rows per granularity step
   */
  private NVRestStructure revenueDataStats(ResultSet resultSet, double granularity) {
    Log.debugLog(className, "revenueDataStats", "", "", "Method Start ");

    List<double[]> alist = new ArrayList<double[]>();
    int row = 0;
    int col = 0;
    // No result set gives an empty JSON array rather than null.
    if (resultSet == null) {
      nvRestStructure.setData("[]");
      return nvRestStructure;
    }
    try {
      while (resultSet.next()) {
        double temp[] = new double[6];
        // Columns are read by the aliases built in createPagePerformanceQuery. Counts are rounded,
        // while totalSession and orderTotal keep fractions at this stage. A null column makes
        // parseDouble throw, and the method then returns null.
        temp[0] = Double.parseDouble(resultSet.getString("totalSession"));
        temp[1] = Math.round(Double.parseDouble(resultSet.getString("completedsession")));
        temp[2] = Double.parseDouble(resultSet.getString("orderTotal"));
        temp[3] = Math.round(Double.parseDouble(resultSet.getString("orderCount")));
        temp[4] = Math.round(Double.parseDouble(resultSet.getString("metric")));
        temp[5] = Math.round(Double.parseDouble(resultSet.getString("pageviews")));
        alist.add(temp);
      }

      double[][] temp2D = new double[alist.size()][6];
      for (int i = 0; i < alist.size(); i++) {
        temp2D[i] = alist.get(i);
      }
      // Process the Data with parameters and equations
      double[][] processData = processData(temp2D);

      for (row = 0; row < processData.length; row++) {
        metricArrayList.add((float)processData[row][0]);
        conversionRateArrayList.add((float)processData[row][5]);
        sessionList.add((float)processData[row][1]);
        pageArrayList.add((float)processData[row][2]);
        orderTotalList.add((float)processData[row][3]);
        orderCountList.add((float)processData[row][4]);
      }

      SplineInterpolator monotoneCubicInterpolation = null;
      SplineInterpolator totalSessionMonotoneCubicInterpolation = null;
      SplineInterpolator pageViewMonotoneCubicInterpolation = null;
      SplineInterpolator orderTotalMonotoneCubicInterpolation = null;
      SplineInterpolator orderCountMonotoneCubicInterpolation = null;

      try {
        // Build a monotone cubic spline of each parameter against the metric values
        monotoneCubicInterpolation = SplineInterpolator.createMonotoneCubicSpline(metricArrayList, conversionRateArrayList);
        totalSessionMonotoneCubicInterpolation = SplineInterpolator.createMonotoneCubicSpline(metricArrayList, sessionList);
        pageViewMonotoneCubicInterpolation = SplineInterpolator.createMonotoneCubicSpline(metricArrayList, pageArrayList);
        orderTotalMonotoneCubicInterpolation = SplineInterpolator.createMonotoneCubicSpline(metricArrayList, orderTotalList);
        orderCountMonotoneCubicInterpolation = SplineInterpolator.createMonotoneCubicSpline(metricArrayList, orderCountList);
      } catch (Exception e) {
        Log.stackTraceLog(className, "revenueDataStats", "", "", "EXCEPTION", e);
      }

      ListIterator<Float> listArrayIterator = metricArrayList.listIterator();
      int r = 0;
      int c = 0;

      // The empty case is tested after spline building, so building from empty lists may first log
      // an exception.
      if (processData.length == 0) {
        Log.debugLogAlways(className, "revenueDataStats", "", "", "RESULT SET OF QUERY IS EMPTY:NO DATA");
        nvRestStructure.setData("[]");
        return nvRestStructure;
      }

      // The query orders by metric, so the last row holds the largest metric. The array holds one
      // row per step plus one: lastMetric 2.3 and granularity 0.5 give (int)4.6+1 = 5 rows, filled
      // at j = 0, 0.5, 1.0, 1.5 and 2.0. With lastMetric 2.5 there are 6 rows, and the last one
      // stays all zeros.
      double lastMetric = processData[processData.length - 1][0];
      double arr[][] = new double[(int)(lastMetric / granularity) + 1][6];
      
      if(totalSessionMonotoneCubicInterpolation == null  || pageViewMonotoneCubicInterpolation == null || orderTotalMonotoneCubicInterpolation == null || orderCountMonotoneCubicInterpolation == null)
        throw new NullPointerException();
      // Loop is running to store the values in 2D Array
      for (Double j = 0d; j < lastMetric; j = Double.parseDouble(String.format(Locale.ROOT, "%.2f", j + granularity))) {
        arr[r][c++] = Double.parseDouble(String.format(Locale.ROOT, "%.2f", j));
        // Each sampled row holds x, sessions, page views, order total, order count and conversion
        // percent, each rounded to two decimals.
        arr[r][c++] = Double.parseDouble(String.format(Locale.ROOT, "%.2f", totalSessionMonotoneCubicInterpolation.interpolate(j.floatValue())));
        arr[r][c++] = Double.parseDouble(String.format(Locale.ROOT, "%.2f", pageViewMonotoneCubicInterpolation.interpolate(j.floatValue())));
        arr[r][c++] = Double.parseDouble(String.format(Locale.ROOT, "%.2f", orderTotalMonotoneCubicInterpolation.interpolate(j.floatValue())));
        arr[r][c++] = Double.parseDouble(String.format(Locale.ROOT, "%.2f", orderCountMonotoneCubicInterpolation.interpolate(j.floatValue())));
        arr[r][c++] = Double.parseDouble(String.format(Locale.ROOT, "%.2f", monotoneCubicInterpolation.interpolate(j.floatValue())));
        c = 0;
        r++;
      }
      temp2D = null;
      alist.clear();
    
      nvRestStructure.setData(arr);
      return nvRestStructure;
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    return null;
  }

  // Equations to calculate metric and conversionRate wrt metric
  public double[][] processData(double temp2D[][]) {
    Log.debugLog(className, "processData", "", "", "Method Start ");

    double[][] dataProcessed = new double[temp2D.length][6];
    for (int i = 0; i < temp2D.length; i++) {
      // The casts truncate toward zero: a totalSession of 12.7 becomes 12 and an orderTotal of
      // 1234.56 becomes 1234. The metric is divided by 1000, so 2500 becomes 2.5.
      totalSession = (int)temp2D[i][0];
      completedSession = (int)temp2D[i][1];
      orderTotal = (long)temp2D[i][2];
      orderCount = (int)temp2D[i][3];
      metricValue = temp2D[i][4] / 1000.0;
      pageViews = (int)temp2D[i][5];
      // Completed over total sessions, later scaled to a percentage: 30 of 120 gives 0.25, stored
      // as 25.0. Zero total sessions gives 0 instead of a division by zero.
      if (totalSession != 0) {
        conversionRate = completedSession / totalSession ;
      }else {
        conversionRate = 0.0;
      }

      // Put values into Data Collection of processed Project.
      dataProcessed[i][0] = metricValue;
      dataProcessed[i][1] = totalSession;
      dataProcessed[i][2] = pageViews;
      dataProcessed[i][3] = orderTotal;
      dataProcessed[i][4] = orderCount;
      dataProcessed[i][5] = conversionRate *100.0;

      resetparameter();
    }
    return dataProcessed;
  }

  /**
   * Zeroing the scratch fields after each row keeps a value from one row out of the next.
   * processData calls this once per row.
   */
  public void resetparameter() {
    totalSession = 0;
    metricValue = 0;
    pageViews = 0;
    orderTotal = 0;
    orderCount = 0;
    conversionRate = 0;
    completedSession = 0;
  }

  private String createPagePerformanceQuery(long startTime, long endTime, NVPageFilterSPA spaData) {
    Log.debugLog(className, "createDomainTrendQuery", "", "", "Method Starts");
    String pageQuery = "";
    
    String table_suffix = spaData.getMetricType();
    // The metric type is spliced into column names, so only word characters are accepted. Anything
    // else throws, and getRevenueData returns null.
    if (table_suffix == null || !table_suffix.matches("\\w+")) {
      throw new IllegalArgumentException("Invalid metric type: " + table_suffix);
    }
    // Each metrics_range falls into a bin of this width. With a granularity of 500, a
    // metrics_range of 1234 gives floor(2.468)*500 = 1000.
    double binLabelInterval = spaData.getGranularity() ;
    String channels = toNumericList(spaData.getChannels());
    // With no page list, or the literal text "null", the query filters on page id -2.
    String pageIDs = "-2";
    if (spaData.getPages() != null && !"null".equals(spaData.getPages())) {
      pageIDs = toNumericList(spaData.getPages());
    }

      long cavepochDiff = Config.getCavEpochDiff();
      // Ascending order by metric gives revenueDataStats its x values in rising order and puts the
      // largest metric last.
      pageQuery ="select sum(" +table_suffix + "_sessioncount) as totalSession," +
          "sum(" +table_suffix + "_completedsessioncount) as completedsession," +
          "floor(metrics_range/" +binLabelInterval+")*" +binLabelInterval+" as metric," +
          "sum(orderamount) as orderTotal," +
          "sum(no_of_order) as orderCount," +
          "sum(" +table_suffix + "_pagecount) as pageviews " +
          "from nvPagePerformance_"+Config.getClientId() +
          "  where timestamp>=" + startTime + " and timestamp<" + endTime + " " +
          "AND metrics_range >= 0 " +
          "and channelid in (" + channels + ") " +
          " and pageid IN (" + pageIDs + ")  group by metric order by metric";
      
      Log.debugLog(className, "createPagePerformanceQuery", "", "", "query=>" +pageQuery);
    return pageQuery;
  }

  // Rebuilds a comma separated list of numeric ids
  private static String toNumericList(String list) {
    // Null passes through as null. Otherwise each entry is trimmed and parsed as a long, so "3, 5"
    // becomes "3,5". Any non-numeric or empty entry throws NumberFormatException, which reaches
    // the callers' catch blocks.
    if (list == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (String id : list.split(",")) {
      if (sb.length() > 0) {
        sb.append(",");
      }
      sb.append(Long.parseLong(id.trim()));
    }
    return sb.toString();
  }
}
