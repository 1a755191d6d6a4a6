/*
 * Estimates how much daily revenue would rise if a page performance metric were lowered, working
 * from filter JSON. getRevenueData first sums order amount and page count from the session
 * aggregate table, then reads per-bucket session, order and page view totals from the page
 * performance table. processData turns those buckets into conversion rates and calls
 * interpolate2dArray, which calls getFilteredConversionArr and fits a spline over the rates. It
 * then returns a table of revenue gain against metric reduction, stored in the shared
 * NVRestStructure. The helpers pass results through instance fields such as metricValue,
 * totalPageViews, max_conversionrate and optimalMetricValue, which only resetparameter sets back
 * to zero.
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
import java.util.Locale;

public class NVPageDetailImprovement extends NVReportUtilityService {

    Gson gson = null;
    String filters = null;
    private String className;

    /**
     * Page-view weighted mean of the bucket metric, built up by processData. It also caps which
     * buckets getFilteredConversionArr keeps and how far interpolate2dArray samples.
     */
    double metricValue = 0.000;
    double revenuegain1s = 0.000;
    double revenuegain2s = 0.000;
    double revenuegain3s = 0.000;
    double revenuegain4s = 0.000;

    double conversionrate1s = 0.000;
    double conversionrate2s = 0.000;
    double conversionrate3s = 0.000;
    double conversionrate4s = 0.000;
    double avgTotalSession = 0.000;
    double avgCompletedSession = 0.000;
    double conversionRateValue = 0.000;
    double totalPageViews = 0.000;
    double orderTotal = 0.000;
    double avgOrderTotal = 0.000;
    /**
     * Highest conversion rate among the filtered points, set by getFilteredConversionArr. If it is
     * still zero afterwards, processData sets it to the rate at the current metric.
     */
    double max_conversionrate = 0.000;
    double metricArray[] = null;
    int matchMetricValue = 0;
    /**
     * Metric of the max_conversionrate point, divided by 1000. interpolate2dArray holds the curve
     * flat at or below this value.
     */
    double optimalMetricValue = 0.000;
    /**
     * One result object per service instance. Each revenueDataStats call overwrites its data and
     * returns this same object.
     */
    NVRestStructure nvRestStructure = null;
    double OptimalConversionArr[] = null;
    double optimalRevenueGain[] = null;
    List<Float> metricArrayList = null;
    List<Float> revenueArrayList = null;

    /**
     * Buckets with fewer sessions than this are left out of the conversion curve.
     */
    static int MIN_SESSION_COUNT = 10;
    /**
     * Buckets below this metric value are dropped by getFilteredConversionArr.
     */
    static double MIN_METRIC_VALUE = 1000.00;
    /**
     * Conversion rates above this percentage are treated as outliers and skipped.
     */
    static double MAX_CONVERSION_RATE = 70.00;
    
    
    /**
     * getStnQuery's form of each query runs first. Only when that returns a null result set does
     * the raw query run.
     */
    NVQueryTable nvquerytable = new NVQueryTable();


    public NVPageDetailImprovement() {
        className = "NVPageDetailImprovement";
        gson = new Gson();
        nvRestStructure = new NVRestStructure();
        metricArrayList = new ArrayList<>();
        revenueArrayList = new ArrayList<>();
    }

    public NVRestStructure getRevenueData(String filters) {
        Log.debugLog(className, "getRevenueData", "", "", "Method Start ");

        try {
            // The same parsed object fills both beans, with the time filter read from its nested
            // "timeFilter" member. Input that is not a JSON object fails the cast and ends in the
            // catch below with a null return.
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(filters);
            NVPageFilterSPA nvPageFilterSPA = gson.fromJson(jsonObject, NVPageFilterSPA.class);

            JsonObject filterObject = jsonObject.getAsJsonObject("timeFilter");
            NVTimeFilter nvTimeFilter = gson.fromJson(filterObject, NVTimeFilter.class);
            
            // A null here means the session query failed, so the page performance query is not
            // run.
            double [] avgOrderTotalSession = getAvgOrderTotal(nvPageFilterSPA, nvTimeFilter);
            if (avgOrderTotalSession == null)
                return null;
            return getRevenueData(nvPageFilterSPA, nvTimeFilter, avgOrderTotalSession);
                
            
        } catch (Exception e) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        }
        return null;
    }

    
    public double [] getAvgOrderTotal(NVPageFilterSPA spa, NVTimeFilter nvTimeFilter) 
    {
        Log.debugLog(className, "getAvgOrderTotal", "", "", "Method Start ");
        Connection connection = null;
        ResultSet resultSet = null;
        String query = "";
        // [0] holds the order total and [1] the total page count. A failed lookup gives null.
        double [] ordertotalAndPages = new double [2];
        ordertotalAndPages[0] = 0.0;
        ordertotalAndPages[1] = 0.0;
        double orderTotal = 0;
        double totalPages = 0;
        double totalSesstion =0;
        double completedSessions =0;
        try 
        {
            connection = DBConnectionManager.getConnection();
            long startTime = nvTimeFilter.getStartTimeStampRelToCavEpoch();
            long endTime = nvTimeFilter.getEndTimeStampRelToCavEpoch();
          
            try
            {
                query = createSessionQuery(startTime, endTime, spa);
           
                long startTimeToRunQuery = System.currentTimeMillis();
                // The query text is built twice, once to run and once for the duration log.
                resultSet = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query,startTime,endTime,new String[]{"nvsessionaggregatetable"}));
                long qryExecutionTime = System.currentTimeMillis() - startTimeToRunQuery;
                long durationFromCurToStartTime = endTime - startTime;
                Log.queryDurationLog(className, "getAvgOrderTotal", durationFromCurToStartTime, qryExecutionTime, nvquerytable.getStnQuery(query,startTime,endTime,new String[]{"nvsessionaggregatetable"}));
            
                if(resultSet == null)
                {
                    resultSet = DBConnectionManager.executeQuery(query);
                }
                // With no matching rows the sums are SQL null and parseDouble throws. The inner
                // catch then logs it and returns null.
                while (resultSet.next()) {
                    // The aggregate has no GROUP BY, so one row is expected. If several rows came
                    // back, only the last would be kept.
                    orderTotal = Double.parseDouble(resultSet.getString("ordertotal"));
                    totalPages = Double.parseDouble(resultSet.getString("totalPages"));
                }

                ordertotalAndPages[0] = orderTotal;
                ordertotalAndPages[1] = totalPages;    
            }
            catch (Exception e)
            {
                Log.stackTraceLog(className, "getAvgOrderTotal", "", "", "Exception-", e);
                return null;
            }
            return ordertotalAndPages;
            
        } catch (Exception e) {
            Log.stackTraceLog(className, "getRevenueData", "", "", "Exception-", e);
            return null;
        } finally {
            // This runs on every exit, including the returns from the inner catch.
            closeDBResources(connection, null, resultSet);
        }

    }
    
    
    public NVRestStructure getRevenueData(NVPageFilterSPA spa, NVTimeFilter nvTimeFilter,double[] aotAndPvsHour) {
        Log.debugLog(className, "getRevenueData", "", "", "Method Start ");
        ResultSet resultSet = null;
        Connection connection = null;
        long start = 0;
        long elapsedTime = 0;
        long durationFromCurToStartTime = 0;
        String query = null;

        try {
            connection = DBConnectionManager.getConnection();
            if (spa != null) {
                parseFilters(spa, "domaintrend");
            }

            long startTime = nvTimeFilter.getStartTimeStampRelToCavEpoch();
            long endTime = nvTimeFilter.getEndTimeStampRelToCavEpoch();

            try {
                query = createPagePerformanceQuery(startTime, endTime, spa);
                start = System.currentTimeMillis();

                resultSet = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query,startTime,endTime,new String[]{"nvPagePerformance"}));
                elapsedTime = System.currentTimeMillis() - start;
                durationFromCurToStartTime = endTime - startTime;
                Log.queryDurationLog(className, "getRevenueData", durationFromCurToStartTime, elapsedTime, nvquerytable.getStnQuery(query,startTime,endTime,new String[]{"nvPagePerformance"}));
            
                if(resultSet == null)
                {
                    resultSet = DBConnectionManager.executeQuery(query);
                }
            } catch (Exception e) {
                Log.stackTraceLog(className, "getRevenueData", "", "", "Exception-", e);
                return null;
            }
            if (resultSet != null) {
                boolean isDataAvailable = false;

                // Reading the first row only checks for data. beforeFirst moves the cursor back so
                // that the loop in revenueDataStats still sees that row.
                isDataAvailable = resultSet.next();
                if (isDataAvailable) {
                    Log.debugLogAlways(className, "getRevenueData", "", "", "QUERY  Result iS not Empty: Query-> " + query);
                    resultSet.beforeFirst();
                } else {
                    Log.debugLogAlways(className, "getRevenueData", "", "", "QUERY  Result iS  Empty: Query-> " + query);
                }
            }

            elapsedTime = System.currentTimeMillis() - start;

            if (spa != null) {

                // The bucket granularity comes from the request filter and must match the one used
                // to build the query.
                return revenueDataStats(resultSet,aotAndPvsHour,nvTimeFilter,spa.getGranularity());

            } else {
                throw new NullPointerException();
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "getRevenueData", "", "", "Exception-", e);
        } finally {
            closeDBResources(connection, null, resultSet);
        }
        return null;
    }

    private NVRestStructure revenueDataStats(ResultSet resultset, double[] aotAndPvsHour,NVTimeFilter filter,double granularity) 
    {
        Log.debugLog(className, "revenueDataStats", "", "", "Method Start ");
        int i =0,j = 0;
        double[][] rsArray ;
        double[] rsArrayIndex ;
        ArrayList<double[]> arrayList = new ArrayList<>();
        if (resultset == null) {
            // With no result set the client gets an empty JSON array string rather than a table.
            nvRestStructure.setData("[]");
            return nvRestStructure;
        }
        try {
            while (resultset.next()) {
               
                rsArrayIndex = new double[5];
                
                
                // Row layout used by processData: [0] order total, [1] metric bucket rounded to a
                // whole number, [2] completed sessions, [3] total sessions, [4] page views.
                rsArrayIndex[0] = Double.parseDouble(resultset.getString("orderTotal")); 
               rsArrayIndex[1] = Math.round(Double.parseDouble(resultset.getString("metric"))); 
                
                //For Condition Check Session
                 rsArrayIndex[2] = Double.parseDouble(resultset.getString("completedsession"));
                 rsArrayIndex[3] = Double.parseDouble(resultset.getString("totalSession"));
                 rsArrayIndex[4] = Double.parseDouble(resultset.getString("pageviews"));
                arrayList.add(rsArrayIndex);
            }
            
             // The rows are copied into a fixed array, so processData can index them and pass
             // their count along.
             rsArray = new double [arrayList.size()][5];
             
             for(i=0; i<arrayList.size() ; i++)
                 rsArray[i] = arrayList.get(i);
             
            double [][] doubleArr = processData(rsArray,aotAndPvsHour,filter,granularity);
             rsArray = null;
            arrayList.clear();
            // The two-column gain table, or an empty array when processData found nothing, becomes
            // the response data.
            nvRestStructure.setData(doubleArr);
            return nvRestStructure;
        } catch (Exception e) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        }
        return null;
    }

    public double[][] interpolate2dArray(double[][] revenueconversionArr,double granularity,double metricValue,int countOfArray) {
        
        if(revenueconversionArr.length == 0)
            return new double[0][0];
        
        // One row per granularity step from 0 up to metricValue/1000. For example, metricValue
        // 3500 with granularity 0.5 gives 3500/500+1 = 8 rows, for x = 0, 0.5 … 3.5.
        double interpolatedMetricArr[][] = new double[(int)((metricValue/(granularity*1000.00))+1)][2];

        List<Float> metricList = new ArrayList<>();
        List<Float> conversionRateList = new ArrayList<>();
        
        double[][] doubleArray = null;
        
      // The filtered points come back in descending metric order. They are reversed here so the
      // spline gets x values in ascending order.
      double[][] filteredDoubleArray =  getFilteredConversionArr(revenueconversionArr,countOfArray);
      
      double[][] reverseDoubleArray ;
      reverseDoubleArray = new double[filteredDoubleArray.length][2];
      for(int j =0 ; j<reverseDoubleArray.length; j++)
            {
                reverseDoubleArray[j][0] = filteredDoubleArray[reverseDoubleArray.length-1-j][0];
                reverseDoubleArray[j][1] = filteredDoubleArray[reverseDoubleArray.length-1-j][1];
            }
      
      // Every bucket may be filtered out, for example if all are under MIN_METRIC_VALUE or above
      // metricValue. In that case nothing is interpolated.
      if(reverseDoubleArray.length == 0)
      {
          Log.debugLog(className,"interpolate2dArray", "", "", "Insufficient Data  : Empty conversion array(All values are zero)");
          return new double[0][0];
      }
      
      
        double start = reverseDoubleArray[0][0];
        double end = reverseDoubleArray[reverseDoubleArray.length-1][0];
        double difference = end - start;
        int size = (int) ((end - start)/ granularity);
        
        //Collect metric (x) and conversion rate (y) points for the spline
        for (int i = 0; i < reverseDoubleArray.length; i++) {
                metricList.add((float) (reverseDoubleArray[i][0]));
                conversionRateList.add((float) (reverseDoubleArray[i][1]));
            }

        //Used for Measure The Spline Array
        SplineInterpolator spline = SplineInterpolator.createMonotoneCubicSpline(metricList, conversionRateList);

        double value = 0;
        int ctr = 0;
       
        // Samples the spline on the same grid the row count was sized for. Each row holds x and
        // the interpolated conversion rate.
        while (value <= (metricValue/1000.00)) 
          {                
                // Rounding each x to one decimal keeps repeated additions on the grid. For
                // example, ten additions of 0.1 land on 1.0 and not on a value just below it.
                interpolatedMetricArr[ctr][0] = Double.parseDouble(String.format(Locale.ROOT, "%.1f",value));
                //Below the optimal metric the conversion rate is held at its value there
                if(value <= optimalMetricValue)
                    interpolatedMetricArr[ctr][1] = spline.interpolate((float) optimalMetricValue);
                else
                interpolatedMetricArr[ctr][1] = spline.interpolate((float) value);
                
                value = Double.parseDouble(String.format(Locale.ROOT, "%.1f",value+granularity));
                ctr++;
            }

        return interpolatedMetricArr;
  
        
    }
    
    public double[][] getFilteredConversionArr(double [][] revenueconversionArr,int countOfArray)
    {
        int counter = 0;
        int entryFlag = 1;
        double revenueGain = 0.00;

        double[][] revenueData =  new double[countOfArray][2];
        double[][] doubleArray = null;
        
        // The query orders buckets by ascending metric, so this walks from the highest metric
        // down. A point is kept only if its metric is between 1000 and metricValue and its rate
        // beats the last kept rate. Example: (3000,3), (2000,4), (1000,5) with metricValue 3500
        // are all kept as (3.0,3), (2.0,4), (1.0,5).
        for(int i=countOfArray-1 ; i>=0; i--)
        {
            entryFlag = 1;
            if( revenueconversionArr[i][0] <= metricValue && revenueconversionArr[i][0] >= MIN_METRIC_VALUE   &&
                    revenueGain < revenueconversionArr[i][1] )
                {
                    revenueData [counter][0] = (revenueconversionArr[i][0]/1000.00);
                    revenueData [counter][1] = revenueconversionArr[i][1];
                    revenueGain = revenueconversionArr[i][1];
                    counter++;
                }
        }
      
        
        // Only the first counter rows of revenueData were filled, so they are copied into an array
        // of exactly that length.
        double[][] filteredRevenueConversionArr =  new double[counter][2];
      
        for(int i=0;i<filteredRevenueConversionArr.length; i++)
        {
            filteredRevenueConversionArr[i][0] = revenueData[i][0];
            filteredRevenueConversionArr[i][1] = revenueData[i][1];
                
        }
        
     
        // Kept rates rise along the array, so the last element is the first match here. In the
        // example, max_conversionrate becomes 5 and optimalMetricValue becomes 1.0, unless an
        // earlier call left a larger max.
        for(int i=filteredRevenueConversionArr.length-1 ; i>=0; i--)
        {
            if(max_conversionrate < filteredRevenueConversionArr[i][1]  &&
                    ((metricValue/1000.00) >= filteredRevenueConversionArr[i][0] ))
            {
                max_conversionrate = filteredRevenueConversionArr[i][1];
                optimalMetricValue = filteredRevenueConversionArr[i][0];
            } 
        }
        
        return filteredRevenueConversionArr;
    }

    
    public double[][] processData(double [][] revenueConversionJson,double[] aotAndPvsHour,NVTimeFilter nvtimefilter,double granularity ) 
    {
        
        Log.debugLog(className, "processData", "", "", "Method Start ");
        
        if(revenueConversionJson.length == 0)
        {
            Log.debugLogAlways(className, "processData", "", "", "RESULT SET OF QUERY IS EMPTY:NO DATA");
            return new double[0][0];
        }
        
        for(int i=0; i<revenueConversionJson.length; i++)
        {
           // The mean is weighted by page views. For example, metric 1000 with 300 views and 3000
           // with 100 views gives (300000+300000)/400 = 1500.
           totalPageViews += revenueConversionJson[i][4];
           metricValue += (revenueConversionJson[i][1]* revenueConversionJson[i][4]);
        }
        
          metricValue = metricValue/totalPageViews ;        
            //Session Condition Checked
            
            double [][] doubleArray = new double[revenueConversionJson.length][2];
            
            int index = 0;
            double revenuegain = -1;
            for(int i=0; i< revenueConversionJson.length; i++)
            {
                // A bucket needs at least MIN_SESSION_COUNT sessions and at least one completed
                // session to give a usable rate.
                if(revenueConversionJson[i][3] < MIN_SESSION_COUNT || revenueConversionJson[i][2] <=0 )
                    continue;

                // Rate as a percentage. For example, 15 completed out of 300 sessions gives 5.
                double conversionRate = (revenueConversionJson[i][2]* 100.00)/revenueConversionJson[i][3];
                if (conversionRate > MAX_CONVERSION_RATE) {
                    continue;
                }

                doubleArray[index][0] = revenueConversionJson[i][1];
                doubleArray[index][1] = conversionRate;
                index++;
            }
           
            
            // doubleArray was sized for every bucket, but only its first index rows are filled.
            // index is passed so that the unused zero rows are ignored.
            double[][] interpolatedMetricArr = interpolate2dArray(doubleArray,granularity,metricValue,index);
            
           if(interpolatedMetricArr.length == 0)
           {
               return interpolatedMetricArr;
           }
           // The last interpolated row is the highest sampled metric, so its rate stands for the
           // current conversion rate.
           conversionRateValue = interpolatedMetricArr[interpolatedMetricArr.length-1][1];
            if(max_conversionrate == 0)
                max_conversionrate = conversionRateValue;
      
        // Average order amount per page view times the page views in range. For example, 5000 over
        // 1000 pages with 400 views gives 2000.
        orderTotal = (aotAndPvsHour[0]/aotAndPvsHour[1])*totalPageViews;



        NVTimeFilter timeFilter = nvtimefilter;

        //Average the order total per day over the selected range
        if(timeFilter.getLast() == null || timeFilter.getLast().equals("") )
        {
            long endTime = timeFilter.getEndTimeStampRelToCavEpoch();
            long startTime = timeFilter.getStartTimeStampRelToCavEpoch();
            
            // The range is taken as seconds and cut to whole days. A range under one day counts
            // as one day.
            long  days = Math.max(1, (endTime - startTime) /(60*60*24));
            orderTotal =  orderTotal/days; 
        }
        else
        {
            // The named ranges use fixed day counts: 7 for a week and 30 for a month.
            if(timeFilter.getLast().equals("1 week"))
                orderTotal = orderTotal/7;
            else if(timeFilter.getLast().equals("1 month"))
                orderTotal = orderTotal/30;
            else
            {
                // Any other range must start with a whole number of days followed by a space, such
                // as "3 …", which divides by 3. Text that is not numeric throws
                // NumberFormatException, and revenueDataStats catches it and returns null.
                int dayCount = Integer.parseInt(timeFilter.getLast().split(" ")[0]) ;

               orderTotal =  orderTotal/(dayCount);
            }
        }

                
                
                // Order value per conversion-rate point, so that rate times avgOrderTotal gives
                // daily revenue. With a zero rate, every gain below works out against zero.
                if (conversionRateValue != 0) {
                    avgOrderTotal = orderTotal / conversionRateValue;
                } else {
                    avgOrderTotal = 0;
                }
                
                index = 0;
        OptimalConversionArr = new double[(int) (metricValue + 1) + 1];
        int arrayLength = ((int) ((metricValue / 1000.00)) + 1) + 1;
        int indexOfMetricOfMaxRevenue =  (int)(metricValue /(granularity*1000.00));;
        // Room for every interpolated row plus the 1/granularity extra steps that the loop below
        // runs past the last x.
        double [][] tempRegressedMetric = new double[(int)(interpolatedMetricArr.length+(1.00/granularity))][2];
        int newIndex = 0;
        double tempConversionValue = 0.00;
        double tempIndexOfMaxRevenueGain = 0.00;
        double tempCurrentReach = 0.00 ;
        // The loop runs up to one unit past the last sampled x. If the current rate is zero, the
        // limit stays 0, so only the first row is written and the other rows stay zero.
        if(interpolatedMetricArr[interpolatedMetricArr.length-1][1] != 0)
            tempIndexOfMaxRevenueGain = interpolatedMetricArr[interpolatedMetricArr.length-1][0]+1;
        
        double counter = 0;
        // While the rate is nonzero this equals the daily orderTotal rounded to cents. Each gain
        // is therefore the revenue at another rate minus today's revenue.
        double baseRevenueGain = Double.parseDouble(String.format(Locale.ROOT, "%.2f",conversionRateValue*avgOrderTotal));
        
            // Row k pairs the reduction k×granularity with the interpolated rate k rows back from
            // the last sample. Example: with avgOrderTotal 100 and orderTotal 200, a rate of 3
            // there gives a gain of 300−200 = 100.
            while(Double.parseDouble(String.format(Locale.ROOT, "%.2f",counter)) <= tempIndexOfMaxRevenueGain)
            {
                
                //Past the end of the interpolated data, repeat the previous gain
                if(newIndex < interpolatedMetricArr.length-1)
                {
                    tempRegressedMetric[newIndex][0] = Double.parseDouble(String.format(Locale.ROOT, "%.2f",counter));
                    tempCurrentReach = interpolatedMetricArr[interpolatedMetricArr.length-1-newIndex][1] *avgOrderTotal ;
                    tempRegressedMetric[newIndex][1] = Double.parseDouble(String.format(Locale.ROOT, "%.2f", tempCurrentReach))  - baseRevenueGain ;
                    tempRegressedMetric[newIndex][1] = Double.parseDouble(String.format(Locale.ROOT, "%.2f", tempRegressedMetric[newIndex][1]));
                    tempConversionValue = tempCurrentReach - baseRevenueGain;
                }
                else if(newIndex == interpolatedMetricArr.length-1)
                {
                    tempRegressedMetric[newIndex][0] = Double.parseDouble(String.format(Locale.ROOT, "%.2f",counter));
                    tempCurrentReach = interpolatedMetricArr[0][1] *avgOrderTotal ;
                    tempRegressedMetric[newIndex][1] = Double.parseDouble(String.format(Locale.ROOT, "%.2f", tempCurrentReach))  - baseRevenueGain ;
                    tempRegressedMetric[newIndex][1] = Double.parseDouble(String.format(Locale.ROOT, "%.2f", tempRegressedMetric[newIndex][1]));
                    tempConversionValue = tempCurrentReach - baseRevenueGain;
                }
                
                else
                {
                    tempRegressedMetric[newIndex][0] = Double.parseDouble(String.format(Locale.ROOT, "%.2f",counter));
                    // Past the start of the curve there is no lower metric, so the gain stays at
                    // the last computed value.
                    tempRegressedMetric[newIndex][1] = tempRegressedMetric[newIndex-1][1];
                }

                newIndex++;
                counter += granularity;
            }

            return tempRegressedMetric;
    }

    public int getOptimizedMetricIndex(double [][] revenueConversionJson,int startRange,double graularity){
        // Distance from startRange to the last row's metric, divided by 1000, counted in steps.
        // For example, 3500 with startRange 1 and step 0.5 gives (3.5−1)/0.5 = 5.
        return (int)(((revenueConversionJson[revenueConversionJson.length-1][0]/1000.00)-startRange)/graularity);
    }

    /**
     * Clears the per-call results. avgOrderTotal and the list fields are left as they are.
     */
    public void resetparameter() {
        metricValue = 0.000;
        revenuegain1s = 0.000;
        revenuegain2s = 0.000;
        revenuegain3s = 0.000;
        revenuegain4s = 0.000;

        conversionrate1s = 0.000;
        conversionrate2s = 0.000;
        conversionrate3s = 0.000;
        conversionrate4s = 0.000;
        avgTotalSession = 0.000;
        avgCompletedSession = 0.000;
        conversionRateValue = 0.000;
        totalPageViews = 0.000;
        orderTotal = 0.000;
        OptimalConversionArr = null;
        optimalRevenueGain = null;
        metricArray = null;
        matchMetricValue = 0;
        max_conversionrate = 0.000;
        optimalMetricValue = 0.000;

    }
    
	//Keeps only characters valid in a list of numeric ids
	private static String sanitizeIdList(String ids) {
		if(ids == null) return null;
		return ids.replaceAll("[^0-9,\\s-]", "");
	}

	//Keeps only characters valid in a column name prefix
	private static String sanitizeIdentifier(String name) {
		if(name == null) return null;
		return name.replaceAll("[^A-Za-z0-9_]", "");
	}

	private String createPagePerformanceQuery(long startTime, long endTime, NVPageFilterSPA spa) {
		Log.debugLog(className, "createPagePerformanceQuery", "", "", "MethodStarts");
		String query = "";
		double granularity =  spa.getGranularity();
		String metricType = sanitizeIdentifier(spa.getMetricType());
		String channels = sanitizeIdList(spa.getChannels());
		String pages = sanitizeIdList(spa.getPages());
		// With no page list, the page filter becomes pageid IN (-2).
		if(pages == null) pages = "-2";
		
		// Column names are metricType followed by a suffix, and the table name ends in the client
		// id. Rows are bucketed by floor(metrics_range/g)*g and come back in ascending order,
		// which getFilteredConversionArr relies on. For example, g 0.5 and metrics_range 1234.7
		// give bucket 1234.5.
		query = "select sum("+ metricType +"_sessioncount) as totalSession,"
                        + "sum("+ metricType +"_completedsessioncount) as completedsession,"
                        + "sum(orderamount) as orderTotal,"
                        + "floor(metrics_range/"+granularity +")*"+granularity+" as metric,"
                        + "sum("+ metricType +"_pagecount) as pageviews from nvPagePerformance_" + Config.getClientId() + "  "
                        + "where timestamp>=" + startTime + " and timestamp<" + endTime + " "
                        + "and metrics_range >= 0 "
                        + "AND channelid in (" + channels + ") AND pageid IN (" + pages + ")  "
                        + "group by metric "
                        + "order by metric ";
		Log.debugLog(className, "createPagePerformanceQuery", "", "", "query=>" + query);
		return query;

	}

	
	private String createSessionQuery(long startTime, long endTime, NVPageFilterSPA spa) {
		Log.debugLog(className, "createSessionQuery", "", "", "MethodStart");

		String channels = sanitizeIdList(spa.getChannels());
		Config.getCavEpochDiff();

		// Only the channel and time filters apply here, so the totals cover every page and give
		// processData its order amount per page view.
		String query = "select sum(orderamount) as ordertotal,sum(pagecount) as totalPages from nvsessionaggregatetable_" + Config.getClientId() +
                        " where timestamp >= " + startTime + " and timestamp < " + endTime + 
                        " AND channel in (" + channels + ")";
			
		Log.debugLog(className, "createSessionQuery", "", "", "query=>" + query);
		return query;

	}

}
