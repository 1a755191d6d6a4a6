/*
 * Estimates how much extra revenue a site could earn if its pages converted at the best rate seen
 * in its own metric buckets. A JSON request is parsed into a page filter and a time filter. Page
 * performance rows, grouped into metric buckets, give a conversion rate for each bucket;
 * getFilteredConversionArr and interpolate2dArray fit a monotone spline to them, which yields the
 * current rate and the best rate at or below the page-view weighted average metric.
 * getRevenueDataOpporunity then reads order totals for the 360 days before the end time, scales
 * each day by best rate over current rate, and returns one month trailing, one month opportunity
 * and annual opportunity, which processData formats and revenueDataStats stores as JSON. Running
 * totals live in instance fields shared by these methods, so processData calls resetparameter
 * before each computation.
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

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class NVAnnualRevenue extends NVReportUtilityService {

  /**
   * Each SQL string is first passed through this helper's getStnQuery; when that returns no result
   * set, the raw query is executed instead.
   */
  NVQueryTable nvquerytable = new NVQueryTable();

  Gson gson = null;
  String filters = null;
  private String className;
  /**
   * oneDayRevenue starts at -1, which addingOneDayRevenueIntoList treats like 0 and skips, so a
   * day bucket with nothing accumulated adds no entry to the day lists.
   */
  double optimalConversionRate = 0, optimalMetricValue = 0, conversionRateValue = 0, metricValue = 0, totalPageViews = 0, orderTotalValue = 0, avgOrderTotal = 0,
          oneMonthTrailing1 = 0, oneMonthOpporunity1 = 0, annualRevenue1 = 0, pageId = 0, totalSessionPages = 0, oneDayRevenue = -1, max_conversionrate = 0;

  boolean oneMonthOpporUnity = true;
  /**
   * totalDays is the 1-based day bucket inside the current 30-day month, and totalMonth is the
   * 1-based month in the annual pass; both move only forward while rows are read.
   */
  int totalDays = 1, totalMonth = 1;
  /**
   * Exclusive end, in seconds, of the day bucket that revenue rows are currently added to; it
   * moves forward by 86400 for each day.
   */
  long queryEndTime = 0;
  /**
   * monthArr keeps one opportunity total per month, daysArr keeps the actual daily revenue of the
   * final month, and optimalDaysArr keeps the extra daily revenue of the month being read.
   */
  ArrayList<Double> monthArr = null;
  ArrayList<Double> daysArr = null;
  ArrayList<Double> optimalDaysArr = null;

  /**
   * One response object is reused for every call on this instance, so fields set by an earlier
   * call stay in it.
   */
  NVRestStructure nvRestStructure = null;
  NVReportQuery rq = null;
  String pageName = "";
  /**
   * Buckets with fewer total sessions than MIN_SESSION_COUNT are dropped, buckets with a metric
   * below MIN_METRIC_VALUE are ignored when filtering, and conversion rates above
   * MAX_CONVERSION_RATE percent are discarded.
   */
  static int MIN_SESSION_COUNT = 10;
  static double MIN_METRIC_VALUE = 1000, MAX_CONVERSION_RATE = 70;

  public NVAnnualRevenue() {
    this.className = "NVAnnualRevenue";
    gson = new Gson();
    nvRestStructure = new NVRestStructure();
    rq = new NVReportQuery();
    monthArr = new ArrayList<>();
    daysArr = new ArrayList<>();
    optimalDaysArr = new ArrayList<>();

  }

  /**
   * The whole request object is bound to NVPageFilterSPA and its timeFilter member to
   * NVTimeFilter; a parse or binding error is logged and gives null.
   */
  public NVRestStructure getRevenueData(String nvReq) {
    Log.debugLog(className, "getRevenueData", "", "", "Method Start => " + nvReq);
    try {
      JsonParser parser = new JsonParser();
      JsonObject jObjBase = (JsonObject) parser.parse(nvReq);

      NVPageFilterSPA nvPageSPAFilter = gson.fromJson(jObjBase, NVPageFilterSPA.class);
      NVTimeFilter nvTimeFilter = gson.fromJson(jObjBase.getAsJsonObject("timeFilter"), NVTimeFilter.class);

      return getRevenueData(nvPageSPAFilter, nvTimeFilter);
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    return null;
  }

  /**
   * Runs the page performance query, checks whether the result has rows, and passes the cursor to
   * revenueDataStats; the connection and result set are closed in finally whether or not an error
   * occurs.
   */
  public NVRestStructure getRevenueData(NVPageFilterSPA nvPageSPAFilter, NVTimeFilter nvTimeFilter) {
    if(Log.getDebugLevel() > 4) Log.debugLog(className, "getRevenueData", "", "", "Method Start  = > " + new Gson().toJson(nvPageSPAFilter));

    Connection con = null;
    ResultSet rs = null;
    String query = null;

    String metrics = nvPageSPAFilter.getMetricType();
    double granularity = nvPageSPAFilter.getGranularity();

    try {
      con = DBConnectionManager.getConnection();
      String channel = nvPageSPAFilter.getChannels();
      long startTimeStamp = nvTimeFilter.getStartTimeStampRelToCavEpoch();
      long endTimeStamp = nvTimeFilter.getEndTimeStampRelToCavEpoch();

      try {
        query = createPagePerformanceQuery(startTimeStamp, endTimeStamp, channel, metrics, granularity);
        String table_name[] = {"nvPagePerformance"};
        long queryBeginTime = System.currentTimeMillis();
        // The rewritten query is timed and logged; if it yields no result set, the plain query is
        // run on the same table name.
        rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTimeStamp, endTimeStamp, table_name));
        // This local value hides the queryEndTime field, so timing the query leaves the revenue
        // day bucket untouched.
        long queryEndTime = System.currentTimeMillis();
        long duration = queryEndTime - queryBeginTime;
        long timeRange = (endTimeStamp - startTimeStamp);
        Log.queryDurationLog("NVAnnualRevenue", "getRevenueData", timeRange, duration, nvquerytable.getStnQuery(query, startTimeStamp, endTimeStamp, table_name));
        if (rs == null) {
          rs = DBConnectionManager.executeQuery(query);
        }
      } catch (Exception e) {
        // A failed query is only logged; rs stays null, and revenueDataStats then returns a
        // response with null data.
        Log.debugLog(className, "getRevenueData", "", "", "Exception  = > " + e);
      }

      if (rs != null){
        // rs.next() is used only to log whether the result is empty, and beforeFirst rewinds the
        // cursor so revenueDataStats reads every row; under JDBC this needs a scrollable result
        // set, because beforeFirst throws on a forward-only one.
        if( rs.next() ){
          Log.debugLogAlways(className, "getRevenueData", "", "", "QUERY  Result iS not Empty: Query-> " + query);
          rs.beforeFirst();
        }
        else {Log.debugLogAlways(className, "getRevenueData", "", "", "QUERY  Result iS  Empty: Query-> " + query);
        }
      }

      return revenueDataStats(rs, nvTimeFilter, granularity , nvPageSPAFilter);
    } catch (Exception e) {
      Log.stackTraceLog(className, "getRevenueData", "", "", "Exception-", e);
    } finally {
      closeDBResources(con, null, rs);
    }
    return null;
  }

  //queries the order totals of the last twelve months and computes one month trailing,
  //one month opportunity and annual opportunity, either annually or with a rolling window
  public double[] getRevenueDataOpporunity(NVPageFilterSPA nvPageSPAFilter, NVTimeFilter nvTimeFilter, double conversionRateValue, double max_conversionrate) {
    // The result is an array of one month trailing, one month opportunity and annual opportunity,
    // or null when a query or the processing step fails.
    Log.debugLog(className, "getRevenueDataOpporunity", "", "", "Method Start ");
    Connection con = null;
    ResultSet rs = null;
    double revenueData[] = null;
    try {
      con = DBConnectionManager.getConnection();
      long startTimeStamp = nvTimeFilter.getStartTimeStampRelToCavEpoch();
      long endTimeStamp = nvTimeFilter.getEndTimeStampRelToCavEpoch();
      String table_name[] = {"nvPagePerformance"};
      
      if (Log.getDebugLevel() > 4){ Log.debugLog(this.className, "getRevenueDataOpporunity", "", "", "nvPageSPAFilter.getRollingWindow  " + nvPageSPAFilter.getRollingWindow());}

      long queryBeginTime;
      long queryEndTime;
      long duration;
      long timeRange;

      try {
        // A rolling window of 0 selects one 360-day query read in fixed 30-day months; any other
        // value runs twelve 30-day queries, each read for at most rollingWindow days.
        if (nvPageSPAFilter.getRollingWindow() == 0) {
          // 2592000 seconds is 30 days, so the window covers the 360 days ending at the filter's
          // end time; the filter's start time is ignored here.
          startTimeStamp = endTimeStamp - 2592000L * 12;
          String query = createRevenueQuery(startTimeStamp, endTimeStamp, nvPageSPAFilter.getChannels());
          queryBeginTime = System.currentTimeMillis();
          rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTimeStamp, endTimeStamp, table_name));
          queryEndTime = System.currentTimeMillis();
          duration = queryEndTime - queryBeginTime;
          timeRange = (endTimeStamp - startTimeStamp);
          Log.queryDurationLog(className, "getAvgOrderTotal", timeRange, duration, nvquerytable.getStnQuery(query, startTimeStamp, endTimeStamp, table_name));
          if (rs == null) {
            rs = DBConnectionManager.executeQuery(query);
          }
          revenueData = processRevenueAnnually(rs, conversionRateValue, max_conversionrate, startTimeStamp, endTimeStamp);
        } else {
          startTimeStamp = endTimeStamp - (2592000L * 12);
          long newEndTimeStamp = startTimeStamp + (2592000L);
          // Month i spans [start + i*30 days, start + (i+1)*30 days); i is passed as presentMonth,
          // so only the last pass (i = 11) builds the returned array, and earlier passes return
          // null.
          for (int i = 0; i < 12; i++) {
            // The previous month's result set and its statement are closed before the next query;
            // the cursor from the last month is closed in the outer finally.
            if (rs != null) {
              Statement previousStatement = rs.getStatement();
              rs.close();
              if (previousStatement != null) {
                previousStatement.close();
              }
              rs = null;
            }
            String query = createRevenueQuery(startTimeStamp, newEndTimeStamp, nvPageSPAFilter.getChannels());
            queryBeginTime = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTimeStamp, newEndTimeStamp, table_name));
            queryEndTime = System.currentTimeMillis();
            duration = queryEndTime - queryBeginTime;
            timeRange = (newEndTimeStamp - startTimeStamp);
            Log.queryDurationLog(className, "getAvgOrderTotal", timeRange, duration, nvquerytable.getStnQuery(query, startTimeStamp, newEndTimeStamp, table_name));
            if (rs == null) {
              rs = DBConnectionManager.executeQuery(query);
            }
            revenueData = processRevenueWithRollingWindow(rs, conversionRateValue, max_conversionrate, startTimeStamp, newEndTimeStamp, i, nvPageSPAFilter.getRollingWindow());
            startTimeStamp = newEndTimeStamp;
            newEndTimeStamp = newEndTimeStamp + 2592000L;
          }
        }
      } catch (Exception e) {
        // An error here ends the loop, and whatever revenueData held at that point, often null, is
        // returned.
        Log.debugLog(className, "getRevenueDataOpporunity", "", "", "Exception  " + e);
        e.printStackTrace();
      }
      return revenueData;
    } catch (Exception e) {
      Log.stackTraceLog(className, "getRevenueDataOpporunity", "", "", "Exception-", e);
      e.printStackTrace();
    } finally {
      closeDBResources(con, null, rs);
    }
    return null;
  }

  //process result set of month with rolling widow date wise and call getRevenueData
  //which adds up order total on daily basis and calculate all opportunity 
  public double[] processRevenueWithRollingWindow(ResultSet rs, double conversionRateValue, double max_conversionrate, long startTimeStamp, long newEndTimeStamp, int presentMonth, int rollingWindow) {
    // Reads one 30-day result set in timestamp order, passes each row to the 7-argument
    // getRevenueData to fill day buckets, and builds the return array only when presentMonth is
    // 11.
    Log.debugLog(className, "processRevenueWithRollingWindow", "", "", "Method starts  ");

    // The first day bucket ends one day after the month start, so rows with timestamp < start +
    // 86400 form day 1.
    this.queryEndTime = startTimeStamp + 86400L;

    try {
      while (rs.next()) {
        long TimeStamp = Long.parseLong(rs.getString("timestamp"));
        String revenue = rs.getString("ordertotal");
        double revenue1 = 0;

        try {
          // A value that cannot be parsed is logged and counted as 0 revenue, so the row still
          // moves the day buckets forward.
          revenue1 = Double.parseDouble(revenue);
        } catch (Exception e) {
          Log.stackTraceLog(className, "processRevenueWithRollingWindow", "", "", "Exception - ", e);
        }
        getRevenueData(TimeStamp, queryEndTime, revenue1, rollingWindow, conversionRateValue, max_conversionrate, presentMonth);

        // Once the callee has moved past rollingWindow days, the rest of the month's rows are
        // skipped and the day counter is reset for the next month.
        if (this.totalDays > rollingWindow) {
          totalDays = 1;
          break;
        }
      }
      double annualRevenue = 0;
      double oneMonthOpporunity2 = 0;
      // Adds the last partly filled day, turns the month's extra daily revenue into a 30-day
      // figure, and records it in monthArr, which gives the annual figure when presentMonth is 11.
      if (this.oneDayRevenue != 0) {
        totalDays = 1;
        addingOneDayRevenueIntoList(this.oneDayRevenue, presentMonth, conversionRateValue, max_conversionrate);
        oneMonthOpporunity2 = lastOneMonthRevenue(optimalDaysArr);
        optimalDaysArr.clear();
        annualRevenue1 = addMonthlyRevenueIntoList(oneMonthOpporunity2, presentMonth);
        if (presentMonth == 11) {
          oneMonthOpporunity1 = oneMonthOpporunity2;
          oneMonthTrailing1 = lastOneMonthRevenue(daysArr);
        } else {
          oneMonthTrailing1 = 0;
          oneMonthOpporunity1 = 0;
        }
      }

      if (presentMonth == 11) {
        double[] valueToReturn = {oneMonthTrailing1, oneMonthOpporunity1, annualRevenue1};
        return valueToReturn;
      }
    } catch (Exception ex) {
      Log.debugLog(className, "processRevenueWithRollingWindow", "", "", "Exception :   " + ex);
      ex.printStackTrace();
    }
    return null;
  }

  //here we are adding 1 day revenue into one day revenue array and then increase the query end time
  //once the rolling window is exceeded the one month revenue is added
  public void getRevenueData(long startTimeStamp, long queryEndTime, double revenue, int rollingGranularity, double conversionRateValue, double max_conversionrate, int presentMonth) {
  // When the row falls inside the current day bucket it is added to it; otherwise the bucket is
  // flushed and the day end moves one day forward, recursing with the same row until it fits. For
  // example, with a day end of T+86400 and a row at T+3*86400+5, three flushes occur (the last two
  // add 0, which is skipped), totalDays rises by 3, and the row joins the bucket ending at
  // T+4*86400. Recursion depth equals the number of days skipped.
  double oneMonthOpporunity2 = 0, annualRevenue = 0;
    // Storing the argument in the field lets the next row from processRevenueWithRollingWindow
    // start from the day end reached by this call's recursion.
    this.queryEndTime = queryEndTime;
    if (startTimeStamp < queryEndTime) {
      this.oneDayRevenue += revenue;
    } else {
      if (totalDays <= rollingGranularity) {
        addingOneDayRevenueIntoList(this.oneDayRevenue, presentMonth, conversionRateValue, max_conversionrate);

        totalDays++;
        queryEndTime += 86400L;
        this.oneDayRevenue = 0;
        getRevenueData(startTimeStamp, queryEndTime, revenue, rollingGranularity, conversionRateValue, max_conversionrate, presentMonth);
      } else {
        // Past the window, the month is closed: trailing revenue (month 11 only) and opportunity
        // are turned into 30-day figures, the opportunity is added to monthArr, and the row that
        // crossed the window is not counted.
        if (presentMonth == 11) {
          oneMonthTrailing1 = lastOneMonthRevenue(daysArr);
          daysArr.clear();
        }

        oneMonthOpporunity2 = lastOneMonthRevenue(optimalDaysArr);
        optimalDaysArr.clear();

        if (presentMonth == 11) {
          oneMonthOpporunity1 = oneMonthOpporunity2;
        }
        annualRevenue = addMonthlyRevenueIntoList(oneMonthOpporunity2, presentMonth);

        if (presentMonth == 11) {
          annualRevenue1 = annualRevenue;
        }
        oneDayRevenue = 0;
      }
    }
  }

  //it process annual result set having order totals and provide one month trailing and one month opportunity
  //and annual opportunity
  public double[] processRevenueAnnually(ResultSet rs, double conversionRateValue, double max_conversionrate, long startTimeStamp, long endTimeStamp) {
    // Reads the single 360-day result set through getRevenueWithoutRollingWindow, then closes the
    // last month; the array is returned even when no rows arrived, holding zeros in that case.
    this.queryEndTime = startTimeStamp + 86400L;
    try {
      // Any read or parse error ends the loop, and the totals gathered up to that row are used.
      while (rs.next()) {
        long TimeStamp = Long.parseLong(rs.getString("timestamp"));
        String revenue = rs.getString("ordertotal");
        double revenue1 = Double.parseDouble(revenue);
        getRevenueWithoutRollingWindow(TimeStamp, queryEndTime, revenue1, conversionRateValue, max_conversionrate);
      }
    } catch (Exception ex) {
    }

    double oneMonthOpporunity2 = 0, annualRevenue = 0;
    if (this.oneDayRevenue != 0) {
      // The final partial day is passed as month 11, so it goes into daysArr too;
      // addMonthlyRevenueIntoList with 11 returns the average monthly opportunity times 12.
      addingOneDayRevenueIntoList(this.oneDayRevenue, 11, conversionRateValue, max_conversionrate);
      oneMonthOpporunity2 = lastOneMonthRevenue(optimalDaysArr);
      annualRevenue1 = addMonthlyRevenueIntoList(oneMonthOpporunity2, 11);
      // Trailing and monthly figures are kept only when the rows reached the twelfth month; with
      // fewer months they are returned as 0.
      if (totalMonth > 11) {
        oneMonthOpporunity1 = oneMonthOpporunity2;
        oneMonthTrailing1 = lastOneMonthRevenue(daysArr);
      } else {
        oneMonthTrailing1 = 0;
        oneMonthOpporunity1 = 0;
      }
    }

    double[] valueToReturn = {oneMonthTrailing1, oneMonthOpporunity1, annualRevenue1};
    return valueToReturn;
  }

  //for annual , not for rolling window
  public void getRevenueWithoutRollingWindow(long startTimeStamp, long queryEndTime, double revenue, double conversionRateValue, double max_conversionrate) {
    // Works like the rolling-window version but with fixed 30-day months counted in totalMonth,
    // and the row that closes a month is carried into the next month by recursing.
    double oneMonthOpporunity2 = 0, annualRevenue = 0;
    this.queryEndTime = queryEndTime;

    if (startTimeStamp < queryEndTime) {
      this.oneDayRevenue += revenue;
    } else {
      if (totalDays <= 30) {

        // Months 11 and 12 both reach addingOneDayRevenueIntoList as 11, so their days are also
        // stored in daysArr.
        if (totalMonth == 12) {
          addingOneDayRevenueIntoList(this.oneDayRevenue, 11, conversionRateValue, max_conversionrate);
        } else {
          addingOneDayRevenueIntoList(this.oneDayRevenue, totalMonth, conversionRateValue, max_conversionrate);
        }

        totalDays++;
        queryEndTime += 86400L;
        this.oneDayRevenue = 0;
        getRevenueWithoutRollingWindow(startTimeStamp, queryEndTime, revenue, conversionRateValue, max_conversionrate);
      } else {
        // The day counter restarts and the month advances; when totalMonth passes 12, daysArr
        // holds the last month's actual revenue and gives the trailing figure.
        totalDays = 1;
        totalMonth++;

        if (totalMonth > 12) {
          oneMonthTrailing1 = lastOneMonthRevenue(daysArr);
          daysArr.clear();
        }

        oneMonthOpporunity2 = lastOneMonthRevenue(optimalDaysArr);
        optimalDaysArr.clear();

        if (totalMonth > 12) {
          oneMonthOpporunity1 = oneMonthOpporunity2;
        }
        annualRevenue = addMonthlyRevenueIntoList(oneMonthOpporunity2, totalMonth);

        if (totalMonth > 12) {
          annualRevenue1 = annualRevenue;
        }
        oneDayRevenue = 0;
        // queryEndTime was not moved in this branch, so the recursion flushes an empty day
        // (skipped) and then places the row in a following day bucket of the new month.
        getRevenueWithoutRollingWindow(startTimeStamp, queryEndTime, revenue, conversionRateValue, max_conversionrate);
      }
    }
  }

  //this method will add revenue which is interpolated on basis of optimal conversion rate 
  // multiply day wise order total by optimal conversion rate
  public void addingOneDayRevenueIntoList(double revenue, int presentMonth, double conversionRateValue, double max_conversionrate) {

    // -1 is the initial value of an untouched accumulator, and 0 is an empty day; neither is
    // stored, so averages count only days that had revenue.
    if (revenue == -1 || revenue == 0) {
      return;
    }
    if (presentMonth == 11) {
      daysArr.add(revenue);
    }
    // Extra revenue if the day had converted at the best rate: revenue / current rate * best rate
    // - revenue; for example 1000 at 2% with a best rate of 3% gives 1000 / 2 * 3 - 1000 = 500.
    optimalDaysArr.add((revenue / conversionRateValue) * max_conversionrate - revenue);
  }

  public double lastOneMonthRevenue(ArrayList<Double> monthArrForOpportunity) {
    // Returns the average of the entries times 30; for example 20 days summing to 4000 give 200 *
    // 30 = 6000. An empty list, or entries that sum to 0, return 0 without dividing.
    double monthRevenue = 0, average2 = 0;

    for (double value : monthArrForOpportunity) {
      monthRevenue += value;
    }
    if (monthRevenue != 0) {
      average2 = monthRevenue / monthArrForOpportunity.size() * 30;
      monthRevenue = (monthRevenue / monthArrForOpportunity.size()) * 30;
    }
    return monthRevenue;
  }

  //save one month revenue into array and then calculate average 
  public double addMonthlyRevenueIntoList(double anyMonth, int presentMonth) {
    // Months with zero opportunity are not stored, so they do not lower the average.
    if (anyMonth != 0) {
      monthArr.add(anyMonth);
    }
    double average = 0;
    // Only month 11 returns the annual figure, the mean of the stored months times 12; for example
    // months of 500 and 700 give 600 * 12 = 7200. Every other month returns 0.
    if (presentMonth == 11) {
      for (double value : monthArr) {
        average += value;
      }
      if (monthArr.size() != 0) {
        average = (average / (monthArr.size()) * 12);
      }
      return average;
    }
    return 0;
  }

  //This function process the result Set of query nvPagePerformance
  //and find out conversionRate data and metric data
  //This function create an 2d array which store metric data along with conversion data
  //it's calls processData and return with result
  private NVRestStructure revenueDataStats(ResultSet rs, NVTimeFilter nvTimeFilter, double granularity, NVPageFilterSPA nvPageSPAFilter) {
    // Copies each row into [pageviews, metric, completed sessions, total sessions], with every
    // count rounded, and passes the matrix to processData; its result is serialized to JSON as the
    // response data, and null is returned if reading fails.
    Log.debugLog(className, "revenueDataStats", "", "", "Method Start ");
    ArrayList<double[]> finalresultarr = new ArrayList<double[]>();
    int i = 0, j = 0;

    if (rs == null) {
      nvRestStructure.setData(null);
      return nvRestStructure;
    }
    try {
      double[] tempArr = null;
      while (rs.next()) {
        tempArr = new double[4];

        // JDBC label lookups ignore case, so these names match the query aliases such as
        // totalSession and completedsession.
        tempArr[0] = Math.round(Double.parseDouble(rs.getString("pageviews")));
        tempArr[1] = Double.parseDouble(rs.getString("metric"));   //metric
        tempArr[2] = Math.round(Double.parseDouble(rs.getString("completedsession")));
        tempArr[3] = Math.round(Double.parseDouble(rs.getString("totalsession")));
        finalresultarr.add(tempArr);
      }

      double[][] finalResultArray = new double[finalresultarr.size()][4];
      for (i = 0; i < finalresultarr.size(); i++) {
        finalResultArray[i] = finalresultarr.get(i);
      }

      RevenueCollection obj = processData(finalResultArray, nvTimeFilter, granularity, nvPageSPAFilter);
      if (obj == null) {
        Log.debugLog(className, "revenueDataStats", "", "", "Collection is null ");
        // The error is set, yet data is still written below; Gson serializes a null object as the
        // string "null".
        nvRestStructure.setError("Error : Can not interpolate due to insufficient data");
      }
      String nvresult_json = new Gson().toJson(obj);

      nvRestStructure.setData(nvresult_json);

      return nvRestStructure;
    } catch (Exception ex) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
    }

    return null;
  }

  //This Function is going to interpolate conversion rate according to given data points
  //it's return 2 column numbes in one is metric data and in other is corresponding conversion data
  public double[][] interpolate2dArray(double conversionArray[][], double granularity, double maxMetric, int maxdps) {

    if (Log.getDebugLevel() > 4) Log.debugLog(className, "interpolate2dArray", "", "", "Method Start , conversionArray => "+Arrays.deepToString(conversionArray));
    if (Log.getDebugLevel() > 4) Log.debugLog(className, "interpolate2dArray", "", "", "Method Start , granularity => "+granularity+" size : "+maxMetric+" datapoints = >"+maxdps);
    if (Log.getDebugLevel() > 4) Log.debugLog(className, "interpolate2dArray", "", "", "conversionArray = > " + conversionArray.length);
    // Empty input, which means no page performance rows, gives an empty array, and processData
    // treats that as insufficient data.
    if (conversionArray.length == 0) {
      Log.debugLog(className, "interpolate2dArray", "", "", "Can not interpolate due to insufficient data.");
      Log.debugLogAlways(className, "interpolate2dArray", "", "", "RESULT SET OF QUERY IS EMPTY:NO DATA");
      return new double[0][0];
    }

    // One output row per granularity step from 0 to maxMetric/1000; for example maxMetric 4500
    // with granularity 0.5 gives floor(4500 / 500) + 1 = 10 rows, at x = 0, 0.5, ... 4.5.
    double[][] interpolatedXY = new double[((int) (maxMetric / (granularity * 1000))) + 1][2];
    List<Float> xaxisArr = new ArrayList<Float>();
    List<Float> yaxisArr = new ArrayList<Float>();
    double[][] conversionArray1 = null;

    double[][] conversionArray2 = getFilteredConversionArr(conversionArray, maxdps);

    if (Log.getDebugLevel() > 4) Log.debugLog(className, "interpolate2dArray", "", "", "conversionArray2 = > " + conversionArray2.length + " conversionArray2 = > " + Arrays.deepToString(conversionArray2));

    conversionArray1 = new double[conversionArray2.length][2];

    if (Log.getDebugLevel() > 4) Log.debugLog(className, "interpolate2dArray", "", "", "000 conversionArray1 = > " + conversionArray1.length + " conversionArray1 == > " + Arrays.deepToString(conversionArray1));
    // getFilteredConversionArr returns points in descending x order; reversing them gives
    // ascending x, with conversion rate falling as x rises, before they are passed to the spline.
    for (int i = 0; i < conversionArray1.length; i++) {
      conversionArray1[i][0] = conversionArray2[conversionArray1.length - 1 - i][0];
      conversionArray1[i][1] = conversionArray2[conversionArray1.length - 1 - i][1];
    }

    if (Log.getDebugLevel() > 4) Log.debugLog(className, "interpolate2dArray", "", "", "111 conversionArray1 = > " + conversionArray1.length + " conversionArray1 == > " + Arrays.deepToString(conversionArray1));
    // A curve needs at least two points; with fewer, an empty array is returned and processData
    // stops.
    if (conversionArray1.length < 2) {
      Log.debugLog(className, "interpolate2dArray", "", "", "Can not interpolate due to insufficient data.");
      return new double[0][0];
    }

    if (Log.getDebugLevel() > 4) Log.debugLog(className, "interpolate2dArray", "", "", "222 conversionArray1 = > " + conversionArray1.length + " conversionArray1 == > " + Arrays.deepToString(conversionArray1));

    double StartPointX = conversionArray1[0][0];
    double EndPointX = conversionArray1[conversionArray1.length - 1][0];
    double diffXrange = EndPointX - StartPointX;

    int NoofSteps = (int) ((EndPointX - StartPointX) / granularity);

    for (int i = 0; i < conversionArray1.length; i++) {
      xaxisArr.add((float) conversionArray1[i][0]);
      yaxisArr.add((float) conversionArray1[i][1]);
    }

    SplineInterpolator splineInterpolator = SplineInterpolator.createMonotoneCubicSpline(xaxisArr, yaxisArr);

    int x = 0;
    // Computing i from the row index stops repeated addition (0.1 + 0.1 + ...) from drifting. That
    // keeps the number of steps equal to the row count computed above, so the last step is the
    // highest multiple of granularity not above maxMetric/1000.
    for (double i = 0; x < interpolatedXY.length; i = x * granularity) {
      interpolatedXY[x][0] = i;

      // Left of the optimal metric the curve is held flat at the spline value of the optimum, so
      // no grid point there gets a rate above the best rate.
      if (i <= this.optimalMetricValue) {
        interpolatedXY[x][1] = splineInterpolator.interpolate((float) this.optimalMetricValue);
      } else {
        interpolatedXY[x][1] = splineInterpolator.interpolate((float) i);
      }
      x++;
    }
    return interpolatedXY;
  }

  //this function finds out max conversion rate value and metric value and return conversion rate value until max conversion rate 
  //it takes all values from lowest to max conversion rate
  public double[][] getFilteredConversionArr(double[][] conversionArray, int maxdps) {

    Log.debugLog(className, "getFilteredConversionArr", "", "", " method starts");

    double input = 0.0;
    double[][] copyArr = new double[maxdps][2];
    int count = 0;

    // maxdps is the number of filled rows in conversionArray; the rows after it are unused zeros.
    for (int i = maxdps - 1; i >= 0; i--) {
      if (conversionArray[i][0] <= metricValue && conversionArray[i][0] >= this.MIN_METRIC_VALUE && input < conversionArray[i][1]) {

        copyArr[count][0] = (conversionArray[i][0]) / 1000;
        copyArr[count][1] = conversionArray[i][1];
        input = conversionArray[i][1];
        count++;
      }
    }

    conversionArray = null;
    double conversionArray2[][] = new double[count][2];
    for (int j = 0; j < conversionArray2.length; j++) {
      conversionArray2[j][0] = copyArr[j][0];
      conversionArray2[j][1] = copyArr[j][1];
    }

    // All kept rows are already at or below the average metric and their rates only rise along the
    // array, so the last row sets max_conversionrate and optimalMetricValue, which is the lowest
    // kept metric; in the example above that is 4% at 1.5.
    for (int i = conversionArray2.length - 1; i >= 0; i--) {
      if (this.max_conversionrate < conversionArray2[i][1] && (this.metricValue / 1000) >= conversionArray2[i][0]) {
        this.max_conversionrate = conversionArray2[i][1];
        this.optimalMetricValue = conversionArray2[i][0];
      }
    }
    return conversionArray2;
  }

  //it takes the result array and skips rows with too few sessions or a too high conversion rate
  //it also calls interpolate2dArray and then calculates the revenue opportunity
  public RevenueCollection processData(double finalResultArray[][], NVTimeFilter nvTimeFilter, double granularity, NVPageFilterSPA nvPageSPAFilter) {
    // Computes the page-view weighted average metric, builds the conversion points, interpolates
    // them to get the current rate, and combines it with the best rate to run the revenue pass; it
    // returns null when either step lacks data.
    if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "", "Method Start , finalresult => " + finalResultArray.length);
    // The fields below hold totals from any earlier call on this instance, so they must be cleared
    // first.
    resetparameter();

    if (Log.getDebugLevel() > 4){ 
      for (int i = 0; i < finalResultArray.length; i++) { Log.debugLog(className, "processData", "", "", " finalresult => " + finalResultArray[i][0] + " -- " + finalResultArray[i][1]); } 
    }

    for (int j = 0; j < finalResultArray.length; j++) {
      // Weighted mean of the bucket metrics by page views; for example (100 views, 2000) and (300
      // views, 4000) give (200000 + 1200000) / 400 = 3500. With no rows this is 0/0 = NaN, but the
      // empty conversion array then ends the call at the interpolation step.
      this.metricValue += finalResultArray[j][0] * finalResultArray[j][1];
      this.totalPageViews += finalResultArray[j][0];
    }

    this.metricValue = this.metricValue / this.totalPageViews;

    int indexcounter1 = 0;
    double tempconversion = -1.0;

    // keep metric and conversion rate of rows with enough sessions and a plausible conversion rate
    double conversionArray[][] = new double[finalResultArray.length][2];
    for (int i = 0; i < finalResultArray.length; i++) {

      if (finalResultArray[i][3] >= MIN_SESSION_COUNT && finalResultArray[i][2] > 0) {
        // Conversion rate in percent; for example 15 completed of 200 sessions gives 7.5.
        double conversionRate1 = (finalResultArray[i][2] * 100 / finalResultArray[i][3]);

        if (conversionRate1 > MAX_CONVERSION_RATE) {
          continue;
        }

        conversionArray[indexcounter1][0] = finalResultArray[i][1];
        conversionArray[indexcounter1][1] = conversionRate1;
        indexcounter1++;  
      }
    }

    // Only the first indexcounter1 rows of conversionArray are filled, and that count limits how
    // many are read.
    double interpolatedConversionArr[][] = interpolate2dArray(conversionArray, granularity, this.metricValue, indexcounter1);
    
    if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "", " interpolatedConversionArr => " + interpolatedConversionArr.length);
    if (interpolatedConversionArr.length == 0) {
      Log.debugLog(className, "processData", "", "", "Can not interpolate due to insufficient data.");
      return null;
    }
    // The last grid point lies at the highest granularity multiple not above the average metric,
    // so its spline value is used as the current conversion rate.
    this.conversionRateValue = interpolatedConversionArr[interpolatedConversionArr.length - 1][1];
    if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "", " conversionRateValue => " + this.conversionRateValue);
    // When no best rate was found, the current rate is used, which makes every daily opportunity
    // revenue / r * r - revenue = 0.
    if ((this.max_conversionrate) == 0) {
      this.max_conversionrate = this.conversionRateValue;
    }

    double[] resultData = getRevenueDataOpporunity(nvPageSPAFilter, nvTimeFilter, this.conversionRateValue, this.max_conversionrate);

    if (resultData == null || resultData.length == 0) {
      Log.debugLog(className, "processData", "", "", " revenueData.length => " + (resultData == null ? 0 : resultData.length));
      return null;
    }

    RevenueCollection respObj = new RevenueCollection();
    // Locale.ROOT keeps '.' as the decimal separator so the BigDecimal string constructor can
    // parse the two-decimal text, which Formatter rounds half up.
    respObj.setOneMonthTrailing(new BigDecimal(String.format(Locale.ROOT, "%.2f", BigDecimal.valueOf(resultData[0]))));
    respObj.setOneMonthOpporuntiy(new BigDecimal(String.format(Locale.ROOT, "%.2f", BigDecimal.valueOf(resultData[1]))));
    respObj.setAnnulOpporunity(new BigDecimal(String.format(Locale.ROOT, "%.2f", BigDecimal.valueOf(resultData[2]))));

    return respObj;
  }

  /**
   * Puts the computation state back to its starting values, including -1 for oneDayRevenue and 1
   * for the day and month counters, so that a new computation does not mix in the lists or totals
   * of a previous one.
   */
  public void resetparameter() {
    this.optimalConversionRate = 0;
    this.optimalMetricValue = 0;
    this.conversionRateValue = 0;
    this.metricValue = 0;
    this.totalPageViews = 0;
    this.orderTotalValue = 0;
    this.max_conversionrate = 0;
    this.monthArr.clear();
    this.daysArr.clear();
    this.optimalDaysArr.clear();
    this.totalDays = 1;
    this.totalMonth = 1;
    this.oneDayRevenue = -1;
    this.oneMonthTrailing1 = 0;
    this.oneMonthOpporunity1 = 0;
    this.annualRevenue1 = 0;
  }

  //keep only characters that can appear in a list of channel ids
  private static String sanitizeChannels(String channel) {
    // Strips every character except digits, commas, whitespace and hyphens; for example "1, 2,x3"
    // becomes "1, 2,3". A null channel stays null and appears as the text null when concatenated
    // into the query.
    return channel == null ? null : channel.replaceAll("[^0-9,\\s-]", "");
  }

  //create page performance query and return
  private String createPagePerformanceQuery(long startTimeStamp, long endTimeStamp, String channel, String metrics, double granularity) {
    Log.debugLog(className, "createPagePerformanceQuery", "", "", "Method Starts");
    String query = "";
    Config.getCavEpochDiff();

    String metricsString = "";

    // metric type is used as a column prefix, so only word characters are allowed
    metricsString = metrics == null ? null : metrics.replaceAll("[^A-Za-z0-9_]", "");

    // Rows in [start, end) are grouped into buckets of width granularity, for example 1730 with
    // granularity 500 gives floor(3.46) * 500 = 1500; ascending metric order is what
    // getFilteredConversionArr relies on when it walks from the last row down.
    query = "select sum(" + metricsString + "_sessioncount) as totalSession,sum(" + metricsString + "_completedsessioncount) as completedsession, floor(metrics_range/"+granularity+")*"+granularity+" as metric,sum(" + metricsString + "_pagecount) as pageviews from nvPagePerformance_" + Config.getClientId() + "  where timestamp>=" + startTimeStamp + " and timestamp<" + endTimeStamp + " AND channelid in (" + sanitizeChannels(channel) + ") and metrics_range>= 0  and pageid = -2" + " group by metric order by metric" ;

    Log.debugLog(className, "createPagePerformanceQuery", "", "", "query=>" + query);

  return query;
  }

  //create revenue query and return
  private String createRevenueQuery(long startTimeStamp, long endTimeStamp, String channel) {
    Log.debugLog(className, "createRevenueQuery", "", "", "Method Starts");
    String query = "";
    Config.getCavEpochDiff();

   // Rows must come in ascending timestamp order, because the day and month buckets filled from
   // them only move forward.
   query = "select timestamp,sum(orderamount) as orderTotal from nvPagePerformance_" + Config.getClientId() + "  where timestamp>=" + startTimeStamp + " and timestamp<" + endTimeStamp + " AND channelid in (" + sanitizeChannels(channel) + ") AND pageid IN (-2)" + " group by timestamp order by timestamp;";

    Log.debugLog(className, "createRevenueQuery", "", "", "query=>" + query);
    return query;
  }
}
