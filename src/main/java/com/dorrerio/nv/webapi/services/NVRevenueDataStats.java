/*
 * Estimates, per page, how much revenue is lost to slow page metrics and how much could be gained
 * by speeding pages up, and returns the result as JSON inside an NVRestStructure. A request JSON
 * becomes a page filter and a time filter, and getAvgOrderTotal sums order amount and page count
 * from the session aggregate table. The page performance query then returns session, completion
 * and page-view counts per page and per metric bucket. revenueDataStats groups those rows by page
 * and hands each group to processData, which builds conversion-rate points, fits a monotone spline
 * through them via interpolate2dArray and getFilteredConversionArr, and derives loss, gains and
 * slower percentage. Pages are processed one after another through shared instance fields that
 * resetparameter clears and getFilteredConversionArr fills with the optimal metric and peak
 * conversion rate, so those calls must run in that order.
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
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.postgresql.util.PSQLException;

/**
 * This class contains methods to get the revenue stats data 
 */
public class NVRevenueDataStats extends NVReportUtilityService{
	
	/**
	 * Rewrites a plain query into the form returned by getStnQuery for the named tables; both
	 * queries in this class try that form first and fall back to the plain one.
	 */
	NVQueryTable nvquerytable = new NVQueryTable();
	Gson gson = null;
	String filters = null;
	private String className;
	/**
	 * Working values for the page being processed. processData and its helpers write them, and
	 * resetparameter zeroes most of them before each page, because metricValue and totalPageViews
	 * are built up with += and would otherwise carry totals from the previous page.
	 */
	double optimalConversionRate = 0;
	double optimalMetricValue = 0;
	double conversionRateValue = 0;
        double metricValue = 0;
	double totalPageViews = 0;
	double orderTotalValue = 0;
	double optimalOrderTotalValue = 0;
	double revenueLoss = 0;
	double avgTotalSession = 0;
	double avgCompletedSession = 0;
	double conversionrate1s = 0;
	double conversionrate2s = 0;
	double conversionrate3s = 0;
	double revenuegain1s = 0;
	double revenuegain2s = 0;
	double revenuegain3s = 0;
	double avgOrderTotal=0;
	double oneMonthTrailing1 = 0;
	double oneMonthOpporunity1 =0;
	double annualRevenue1 = 0;
	double pageId = 0;
	double totalSessionPages = 0;
	double oneDayRevenue=-1;
	boolean oneMonthOpporUnity = true;
	/**
	 * Highest conversion rate for the current page: getFilteredConversionArr sets it from the
	 * filtered points, and processData raises it to at least the rate at the page's own metric.
	 */
	double max_conversionrate = 0;
	int totalDays = 0;
	int totalMonth = 1;
        long queryEndTime = 0;
	ArrayList<Double> monthArr = null;
	ArrayList<Double> daysArr = null;
	ArrayList<Double> optimalDaysArr = null;
	/**
	 * One result object reused for every call on this instance; each non-null return from the
	 * public methods is this same object, filled either with an error and an empty JSONArray or
	 * with the serialized page data.
	 */
	NVRestStructure nvRestStructure = null;
	/**
	 * Used to look up a page's name from its numeric id in processData.
	 */
	NVReportQuery rq = null;
	String pageName = "";
	//constants
	static int MIN_SESSION_COUNT = 10;
	/**
	 * Lower bound on a bucket's raw metric (before division by 1000) for it to become a curve
	 * point in getFilteredConversionArr, so buckets below 1000 are never used.
	 */
	static double MIN_METRIC_VALUE = 1000;
	/**
	 * Conversion rate percentage above which a bucket is dropped in processData; a bucket with 80
	 * completed out of 100 sessions (80) is left out.
	 */
	static double MAX_CONVERSION_RATE = 70;
	
	/**
	 * Creates the Gson parser, the reused result object and the page-name lookup that later calls
	 * share.
	 */
	public NVRevenueDataStats() {
		
		className =NVRevenueDataStats.class.getSimpleName();
		gson = new Gson();
		nvRestStructure = new NVRestStructure();
		rq = new NVReportQuery();
		monthArr =  new ArrayList<>();
		daysArr =  new ArrayList<>();
		optimalDaysArr = new ArrayList<>(); 
		
	}
	
	/**
	 * Entry point for a raw request: the whole JSON becomes an NVPageFilterSPA, its timeFilter
	 * member becomes an NVTimeFilter, and the session totals are fetched before the page query
	 * runs. Database failures from getAvgOrderTotal, which rethrows them, become an error response
	 * here.
	 */
	public NVRestStructure getRevenueData(String jsonString ) {
		
		Log.debugLog(className, "getRevenueData", "", "", "Method Start "+ jsonString);
		 
		try {
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = (JsonObject)parser.parse(jsonString);
			NVPageFilterSPA nvPageFilterSPA = gson.fromJson(jsonObject, NVPageFilterSPA.class);	
			NVTimeFilter nvTimeFilter = gson.fromJson(jsonObject.getAsJsonObject("timeFilter"), NVTimeFilter.class);
			// avgOdrTotal holds {sum of order amount, sum of page count} over the whole window and
			// channels, not per page; processData divides one by the other to get revenue per page
			// view.
			double avgOdrTotal[] = getAvgOrderTotal(nvPageFilterSPA, nvTimeFilter);
			return getRevenueData(nvPageFilterSPA, nvTimeFilter, avgOdrTotal);
		}catch (SQLTimeoutException | PSQLException e){
    			// Both exception types land here; only a message containing the word timeout gets
    			// the shorter-duration hint, and any other such exception is reported as a plain
    			// failure.
    			if(e.getMessage().contains("timeout")){
    				nvRestStructure.setError("Error: DB Query Timeout. Try for smaller duration.");
    				nvRestStructure.setData(new JSONArray());
    			}else{
    				nvRestStructure.setError("Error: DB Query Failed.");
    				nvRestStructure.setData(new JSONArray());
    			}
    			return nvRestStructure;
    		} catch (SQLException e) {
    			nvRestStructure.setError("Error: DB Query Failed.");
    			nvRestStructure.setData(new JSONArray());
    			return nvRestStructure;
    		} catch (Exception e) {   
			// Anything other than an SQL failure, such as unparsable JSON, is only logged, and the
			// caller receives null instead of an error structure.
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			return null;
		}
	}
	
	/**
	 * Runs the page performance query for the requested pages, channels, metric type and
	 * granularity, then passes the rows and the session totals to revenueDataStats. SQL failures
	 * of the query return the shared structure with an error message; other failures while
	 * building or running it are swallowed, and the method carries on with result as it stands.
	 */
	public NVRestStructure getRevenueData(NVPageFilterSPA nvPageFilterSPA ,  NVTimeFilter timeParameter ,  double[] avgOdrTotal) {
		
		Log.debugLog(className, "getRevenueData", "", "", "Method Start ");
		Connection conn = null;
		ResultSet result = null;
		ResultSet resultSetObj1 = null;
		String query1 = null;
		String channels = null;
		String pages = null;
		String metricType = nvPageFilterSPA.getMetricType();
		double granularity = nvPageFilterSPA.getGranularity();
		
		try {
			conn = DBConnectionManager.getConnection();
			
			channels = nvPageFilterSPA.getChannels(); //get channels
			pages = nvPageFilterSPA.getPages();  //get pageIds
			long startTime = timeParameter.getStartTimeStampRelToCavEpoch();
			long endTime = timeParameter.getEndTimeStampRelToCavEpoch();
			
			 String query = null;
			  String stnQuery = null; 

			  try {
			  // Builds SQL from the filter's channel and page id lists and metric type;
			  // createPagePerformanceQuery strips unexpected characters from them first.
			  query = createPagePerformanceQuery(startTime, endTime, channels, metricType, granularity,  pages);
			  String tableNames[] = {"nvPagePerformance"} ;
			  
	          long qSt = System.currentTimeMillis();	 
	          // The rewritten query is tried first; only if executeQuery gives null for it does
	          // the plain query run.
	          stnQuery = nvquerytable.getStnQuery(query, startTime, endTime, tableNames);
			  result = DBConnectionManager.executeQuery(stnQuery); 
			  long queryDuration = System.currentTimeMillis() - qSt;
			  long timeRange = endTime-startTime;
			  // getStnQuery is called a second time only to put the query text in the duration
			  // log; the timed span covers the first rewrite and its execution.
			  Log.queryDurationLog(className, "getRevenueData", timeRange, queryDuration, nvquerytable.getStnQuery(query, startTime, endTime, tableNames));
			  
			  // The fallback runs after the timing, so its duration is not logged.
			  if(result == null) result = DBConnectionManager.executeQuery(query);
			  }catch (SQLTimeoutException | PSQLException e){
	    			if(e.getMessage().contains("timeout")){
	    				nvRestStructure.setError("Error: DB Query Timeout. Try for smaller duration.");
	    				nvRestStructure.setData(new JSONArray());
	    			}else{
	    				nvRestStructure.setError("Error: DB Query Failed.");
	    				nvRestStructure.setData(new JSONArray());
	    			}
	    			return nvRestStructure;
	    		} catch (SQLException e) {
	    			nvRestStructure.setError("Error: DB Query Failed.");
	    			nvRestStructure.setData(new JSONArray());
	    			return nvRestStructure;
	    		} catch (Exception e) {  
	    			//other failures go on with whatever result was obtained
	    		}
			
			// Only logs whether rows came back; an empty result still goes on to revenueDataStats
			// and yields a collection with no pages.
			if(result != null){
				if(result.next()){
					 Log.debugLogAlways(className,"getRevenueData" , "", "","QUERY  Result iS not Empty: Query-> " +query );
					// next() has moved past the first row, so the cursor is rewound to let
					// revenueDataStats read every row; beforeFirst throws on a forward-only
					// ResultSet, and the method would then return null.
					result.beforeFirst();
				}else{
					 Log.debugLogAlways(className,"getRevenueData" , "", "","QUERY  Result iS  Empty: Query-> " +query );
				}
			}
			
			// result may still be null here, in which case revenueDataStats answers with null
			// data.
			return revenueDataStats(result,avgOdrTotal, timeParameter, granularity, nvPageFilterSPA);
			
		} catch (Exception e) {
			Log.stackTraceLog(className, "getRevenueData", "", "", "Exception-", e);
			return null;
		} finally {
			// result is closed only after revenueDataStats has finished reading it, whichever way
			// the method exits.
			closeDBResources(conn, null, result);
		}
	}
	
	/**
	 * Returns {order amount total, page count total} for the window and the request's channels.
	 * Timeout and PostgreSQL errors are rethrown; no row, or sums that cannot be parsed, leave the
	 * array at {0, 0}; an unexpected failure outside the query block is logged and returns null.
	 */
	public double[] getAvgOrderTotal(NVPageFilterSPA nvPageFilterSPA , NVTimeFilter timeParameter ) throws PSQLException, SQLException {
		Log.debugLog(className, "getAvgOrderTotal", "", "", "Method Start ");
		Connection conn = null;
		ResultSet result = null;
		ResultSet resultSetObj1 = null;
		String query1 = null;
		double avgOdrTotal [] = new double[2];
		double total = 0;
		double totalPg = 0;
		double totalTotal = 0;
		double allTotal = 0;
		
		try {
			conn = DBConnectionManager.getConnection();
			
			long startTime = timeParameter.getStartTimeStampRelToCavEpoch();
			long endTime = timeParameter.getEndTimeStampRelToCavEpoch();
			
			 
			  String stnQuery = null; 
			  try {
			  final String tableName[] = new String[]{"nvsessionaggregatetable"};
			  // The query sums over every page in the channels; the request's page list is not
			  // applied.
			  final String query = createSessionQuery(startTime, endTime, nvPageFilterSPA);
	          
	          long qSt = System.currentTimeMillis();	 
	          stnQuery = nvquerytable.getStnQuery(query, startTime, endTime, tableName);
			  result = DBConnectionManager.executeQuery(stnQuery); 
			  long queryDuration = System.currentTimeMillis() - qSt;
			  long timeRange = endTime-startTime;
			  Log.queryDurationLog(className, "getAvgOrderTotal", timeRange, queryDuration, nvquerytable.getStnQuery(query, startTime, endTime, tableName));
			  
			  // Same fallback as in getRevenueData: a null result from the rewritten query means
			  // the plain query is executed.
			  if(result == null) result = DBConnectionManager.executeQuery(query);
			
			  // SUM over no matching rows gives one row of SQL NULLs; getString then returns null,
			  // parseDouble throws a NullPointerException, the inner catch swallows it and both
			  // totals stay 0.
			  if(result.next()){
			
				total = Double.parseDouble(result.getString("ordertotal"));
				totalPg = Double.parseDouble(result.getString("totalPages"));
				
			  }
			  // Both slots are written together only after both parses succeed, so the array never
			  // mixes parsed and default values.
			  avgOdrTotal[0] = total;
			  avgOdrTotal[1] = totalPg;
			  }catch (SQLTimeoutException | PSQLException e){
	    			// Rethrown so that the inner catch-all does not swallow them and
	    			// getRevenueData(String) can turn them into an error response.
	    			throw e;
	    		} catch (SQLException e) {
	    			throw e;
	    		} catch (Exception e) {  
			  //other failures return the totals collected so far
			  }
			 
			return avgOdrTotal;
		}catch (SQLTimeoutException | PSQLException e){
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {   
			Log.stackTraceLog(className, "getRevenueData", "", "", "Exception-", e);
			return null;
		} finally {
			closeDBResources(conn, null, result);
		}
	}
	
	/**
	 * This method processes the result set received from database, groups the rows by page
	 * and stores the page information in a RevenueDataCollection object
	 * @param resultSet
	 * @return NVRestStructure holding the RevenueDataCollection as JSON
	 */
	private NVRestStructure revenueDataStats(ResultSet resultSet, double chartAvrOdr [],  NVTimeFilter timeParameter, double granularity, NVPageFilterSPA nvPageFilterSPA) {
		
		Log.debugLog(className, "revenueDataStats", "", "", "Method Start ");
		RevenueDataCollection dataObj = new RevenueDataCollection();
		ArrayList<PageInformation> pageInfo = new ArrayList<>();
		int rowCount = 0;
		int ii=0;
		// With no result set the response carries null data rather than an empty page list.
		if(resultSet == null){
			nvRestStructure.setData(null);
			return nvRestStructure;
		}
		
		try {
				ArrayList<double[]> originalResultArray  = null;
                // Keyed by the pageid text. LinkedHashMap keeps pages in first-seen order, which
                // follows the query's order by pageid, and each list keeps its rows in the rising
                // metric order that getFilteredConversionArr relies on.
                Map<String, ArrayList<double[]>> map =  new LinkedHashMap<>() ;
                PageInformation information = null;
                
				while(resultSet.next()) { 
					// Both branches build the same five-value row {pageid, pageviews, metric
					// bucket, completed sessions, total sessions}; they differ only in whether the
					// page's list already exists.
					if(map.containsKey(resultSet.getString("pageid"))){
                        double[] rowdata = new double[5];
                        rowdata[0] = Double.parseDouble(resultSet.getString("pageid")); //pageid
                        // Counts are rounded with Math.round while the metric bucket is kept as
                        // returned, so 12.6 page views becomes 13.
                        rowdata[1] =Math.round( Double.parseDouble(resultSet.getString("pageviews"))); //pageviews
                        rowdata[2] = Double.parseDouble(resultSet.getString("metric")); //METRIC
                        rowdata[3] =Math.round(Double.parseDouble(resultSet.getString("completedsession"))); //completedsession
                        rowdata[4] =Math.round( Double.parseDouble(resultSet.getString("totalsession"))); //totalsession
                        originalResultArray = map.get(resultSet.getString("pageid"));
	                    originalResultArray.add(rowdata);
	                    map.put(resultSet.getString("pageid"), originalResultArray);
	                }
					else{
						double rowdata[] = new double[5];
                        rowdata[0] = Double.parseDouble(resultSet.getString("pageid")); //pageid
                        rowdata[1] = Math.round(Double.parseDouble(resultSet.getString("pageviews"))); //pageviews
                        rowdata[2] = Double.parseDouble(resultSet.getString("metric")); //METRIC
                        rowdata[3] = Math.round(Double.parseDouble(resultSet.getString("completedsession"))); //completedsession
                        rowdata[4] = Math.round(Double.parseDouble(resultSet.getString("totalsession"))); //totalsession
                        originalResultArray = new ArrayList<>();
                        originalResultArray.add(rowdata);
                        map.put(resultSet.getString("pageid"), originalResultArray);
					 }
					

				}
                       
                double[][] finalresult = new double[0][0];
                for (Map.Entry<String, ArrayList<double[]>> entry : map.entrySet()) {
                    ArrayList<double[]> result = entry.getValue();
                    Log.debugLog(className, "revenueDataStats", "", "", "result.size() => "+result.size());
                    Log.debugLog(className, "revenueDataStats", "", "", "pageid=> "+entry.getKey()+"result size->" +result.size());
                    
                         // Copies the page's row list into a 2D array; each row is the same array
                         // object held in the list.
                         finalresult = new double[result.size()][5];
                         for (int i = 0 ; i < result.size() ; i++)
                         {
                             finalresult[i] = result.get(i);
                         }
                      // processData returns null when the page has too few usable buckets to fit a
                      // curve, and such pages are left out of the response.
                      information = processData(finalresult,chartAvrOdr , timeParameter, granularity, nvPageFilterSPA, dataObj);
                      if(information!=null) 
                    	  pageInfo.add(information);
                                
                }  
			// The collection's total page views is the session-table page count, not the sum over
			// the pages returned.
			dataObj.setTotalpageviews(chartAvrOdr[1]);
                dataObj.setPages(pageInfo); 
                 Gson gson = new Gson();
                 String jsonString = gson.toJson(dataObj);
                 // data holds the collection already serialized to a JSON string.
                 nvRestStructure.setData(jsonString);
			
		} catch (Exception e) {
			Log.stackTraceLog(className, "",	"","" , "Exception - " , e);
			return null;
		} 
		
		 return nvRestStructure;
	}

	/**
	 * this method convert 2D conversionArray to 2D interpolatedConversionArr using interpolate and return it
	 * 
	 * @param conversionArray
	 * @param granularity
	 * @param metricValue
	 * @param datapoints
	 * @return
	 */
	public double[][] interpolate2dArray(double[][] conversionArray, double granularity, double metricValue, int datapoints) {
		if (Log.getDebugLevel() > 4)
			Log.debugLog(className, "interpolate2dArray", "", "", "interpolate2dArray called with conversionArray.length => " + conversionArray.length + " and datapoints => " + datapoints);
		// datapoints is the number of leading rows of conversionArray that processData filled;
		// rows past it are zero and are never read.
		if (conversionArray.length == 0 || datapoints == 0) {
			if (Log.getDebugLevel() >= 4) {
				Log.debugLog(className, "interpolate2dArray", "", "", "returning empty.");
				Log.debugLog(className, "interpolate2dArray", "", "", "Insufficient Data  : Empty conversion array(All values are zero)");
			}
			return new double[][] {};
		}
		
		// One row per granularity step from 0 up to the page's average metric divided by 1000:
		// metricValue 3500 with granularity 0.5 gives (int)(3500 / 500) + 1 = 8 rows, for x = 0,
		// 0.5, ... 3.5.
		double[][] interpolatedRows = new double[(int)(metricValue / (1000*granularity)) + 1][2];
		List<Float> xValues = new ArrayList<Float>();
		List<Float> yValues = new ArrayList<Float>();
		double interpolatedConversionArr[][] = null ;
		
		// Besides returning the kept points, this call sets the optimalMetricValue and
		// max_conversionrate fields that the loop below and processData read.
		double[][] filteredRows = getFilteredConversionArr(conversionArray, datapoints);
		if (Log.getDebugLevel() > 4) Log.debugLog(className, "interpolate2dArray", "", "", "conversionArray2 => " + Arrays.deepToString(filteredRows));
		
		double ascendingRows[][] = new double[filteredRows.length][2];
                
    		//reversing the data so that we can compute the spline fitting correctly
    		for (int i = 0 ; i < ascendingRows.length ; i++)
    		{
    		    // Filtered points come out with the metric falling; reversing them makes x rise
    		    // from first to last point.
    		    ascendingRows[i][0] = filteredRows[(ascendingRows.length-1)-i][0];
    		    ascendingRows[i][1] = filteredRows[(ascendingRows.length-1)-i][1];
    		}
		
    		
    		 // A curve needs at least two points; with zero or one usable point the page gets no
    		 // interpolation and processData drops it.
    		 if(ascendingRows.length <=1){
			 if(Log.getDebugLevel() >= 4){
	                    Log.debugLog(className, "interpolate2dArray", "", "", "conversionArray1.length is less than or equal to 1 , returning empty");
			 }
			 return new double[][] {};
		 }
		 
		 double xMin = ascendingRows[0][0] ;
		 double xMax = ascendingRows[ascendingRows.length - 1][0] ;
     		 double metricSpace = xMax - xMin;
    		 

    		 int divisions = (int)((xMax- xMin) / granularity);
    		 
    		//converting the points to float from double since float is used by the library used for spline fitting
        	    for (int i = 0; i < ascendingRows.length; i++) {
        		xValues.add((float) ascendingRows[i][0]);
        		yValues.add((float) ascendingRows[i][1]);
        	    }
        	    
        	    // x values are distinct because the query groups by metric bucket, and after
        	    // filtering the y values fall as x rises.
        	    SplineInterpolator spl = SplineInterpolator.createMonotoneCubicSpline(xValues, yValues);
                int row = 0;
    		//building interpolated Array.
    		for (double i = 0; i <= (metricValue / 1000); i = Double.parseDouble(String.format("%.1f", i + granularity))) {
    		    // The loop variable is rounded to one decimal after each step so repeated addition
    		    // lands on the values used to size the array, e.g. 0.1 + 0.2 becomes 0.3 rather
    		    // than 0.30000000000000004.
    		    interpolatedRows[row][0] = i;
    
    		    //up to the optimal metric value use the conversion rate at the optimal metric value, else the interpolated rate
					if(i <=optimalMetricValue){
						// With optimum 1.5 and granularity 0.5, the rows for 0, 0.5, 1 and 1.5 all
						// hold the spline value at 1.5, so the curve is flat left of the optimum.
						interpolatedRows[row][1] = spl.interpolate((float) optimalMetricValue);
					}else{
						interpolatedRows[row][1] = spl.interpolate((float) i);
					}
    			row++;

    		}

             // The last row sits at the largest step not above the average metric; processData
             // takes its rate as the page's current conversion rate and its x as the start of the
             // gain steps.
             return interpolatedRows;
		

	}
        
        
        /**
	 * this method selects acceptable <metricValue ,Conv Rate> for the page
	 * @param conversionArray
	 * @param datapoints
	 * @return
	 */
	public double[][] getFilteredConversionArr(double[][] conversionArray, int datapoints) {

		if (Log.getDebugLevel() > 4)
			Log.debugLog(className, "getFilteredConversionArr", "", "","conversionArray => "+Arrays.deepToString(conversionArray)+" datapoints => "+datapoints);
		ArrayList<double[]> arraylist = new ArrayList<double[]>();
		int hits = 0 ;
		double maxConv = 0;
		double[][] filteredRows ;
		
	 	// Walks the filled rows from the highest metric bucket down, keeping a bucket only if its
	 	// rate beats every one kept so far: with (2000, 3), (3000, 4), (4000, 2) and an average of
	 	// 4000 it keeps 4000 at 2, then 3000 at 4, and drops 2000 because 3 is not above 4.
	 	for (int ii = datapoints - 1; ii >= 0; ii--) {
                	if (Log.getDebugLevel() > 4)
                	    Log.debugLog(className, "getFilteredConversionArr", "", "", "for loop conversionArray[ii][0]=> "+conversionArray [ii][0]+" metricValue => "+metricValue); 
                	// metricValue is the field set by processData, the page's average; buckets
                	// above it or below MIN_METRIC_VALUE are never used.
                	if (conversionArray [ii][0] <= metricValue && conversionArray [ii][0] >= MIN_METRIC_VALUE) {
	                	if (Log.getDebugLevel() > 4)
	                            Log.debugLog(className, "getFilteredConversionArr", "", "", "for loop conversionArray[ii][1]=> "+conversionArray[ii][1]+" filterConversionRate => "+maxConv);
	                    if(maxConv < conversionArray[ii][1]){
	                	double temp[] = new double[2];
	                	// Stored divided by 1000, the unit of the interpolation steps.
	                	temp[0] = conversionArray[ii][0] / 1000;
                            temp[1] = conversionArray[ii][1];
                            maxConv = conversionArray[ii][1];
                            arraylist.add(temp);
	        	         hits++;
	                    }
	                    
	                }
               }
               filteredRows = null;
               //convert ArrayList to double[][] array
               filteredRows = new double[hits][2];
               for(int i=0 ; i< arraylist.size() ; i++){
            	   double[] point = arraylist.get(i);
            	   filteredRows[i][0] = point[0];
            	   filteredRows[i][1] = point[1];
               }
               //getting optimal metrics and conversion rate
               for(int i=filteredRows.length-1 ; i>=0 ; i--) {

           		// Scanned from the lowest metric upward, starting from the 0 that resetparameter
           		// leaves; the lowest kept metric has the highest rate, so it becomes the optimum,
           		// and in the example above optimalMetricValue is 3 with max_conversionrate 4.
           		if(max_conversionrate < filteredRows[i][1] && metricValue/1000 >= filteredRows[i][0]) {
           			max_conversionrate = filteredRows[i][1];
                        optimalMetricValue=filteredRows[i][0];
           		}
           	}
            return filteredRows;

}
	
	/**
	 * Computes one page's figures from its bucket rows. The steps run in a fixed order: reset the
	 * shared fields, average the metric weighted by page views, build conversion-rate points,
	 * interpolate (which also fixes the optimum), then derive revenue loss, three gains and slower
	 * percentage from those fields. Returns null when interpolation yields nothing.
	 */
	public PageInformation processData(double[][] finalresult, double chartAvrOdr [],NVTimeFilter timeParameter,double granularity, NVPageFilterSPA nvPageFilterSPA, RevenueDataCollection dataObj ) {
		
		Log.debugLog(className, "processData", "", "", "Method Start ");
		resetparameter();
		PageInformation information = new PageInformation();
		// All rows of finalresult belong to one page, so the first row's id stands for it.
		pageId = finalresult[0][0];
		pageName = rq.getPageName((int)pageId);
		if (Log.getDebugLevel() >= 4)
                {
			Log.debugLogAlways(className, "processData", "", "","PAGE NAME:"+pageName+" finalresult.length=> "  +finalresult.length);
                }
                if (Log.getDebugLevel() >= 4) Log.debugLog(className, "processData", "", "","finalresult.length=> "  +finalresult.length+" finalresult => "+Arrays.deepToString(finalresult));
		double[][] conversionArray = null;
		int itrNum = 0;
		boolean conversionRateFlag = false;
		int arr_size = 0;
		int flag = 0;
		double cr ;
            
		for (int i = 0; i < finalresult.length; i++) {
			// metricValue becomes the page-view weighted mean of the bucket metrics: 2000 with 30
			// views and 4000 with 10 views give (60000 + 40000) / 40 = 2500.
			metricValue += finalresult[i][2]*finalresult[i][1];
			totalPageViews += finalresult[i][1];
		}
                if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "","metricValue => "+metricValue+" totalPageViews => "+totalPageViews);
			metricValue /= totalPageViews;
                if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "","metricValue => "+metricValue);
                // Sized for every bucket, but only the first keptRows rows get filled; skipped
                // buckets leave zero rows at the end.
                conversionArray = new double[finalresult.length][2];
				
		//building a conversion rate array
		int keptRows = 0;
		double conversionRate=-1;
		for (int i = 0; i < finalresult.length; i++) {

			// Buckets with fewer than MIN_SESSION_COUNT sessions, or with no completed sessions,
			// are skipped. keptRows counts only the rows kept, and it is passed on as datapoints.
			if (finalresult[i][4] < MIN_SESSION_COUNT) {

			} else if (finalresult[i][3] > 0) {
				
				// Percentage of sessions that completed: 6 completed out of 40 gives 15.
				cr = (finalresult[i][3] * 100) / finalresult[i][4];
                            if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "","cr => "+cr);
				// Buckets above MAX_CONVERSION_RATE are skipped without being counted, so a rate
				// of 75 never reaches the curve.
				if(cr > MAX_CONVERSION_RATE) continue;                        
				conversionArray[keptRows][0] = finalresult[i][2];
				conversionArray[keptRows][1] = cr;
				keptRows++;
                        
           		} 
         	}
           
            if (Log.getDebugLevel() >= 4) Log.debugLog(className, "processData", "", "","conversionArray => "+  Arrays.deepToString(conversionArray));
           
             //now for each page we interpolate the conversion rate array to find the optimal metric value and associated conversion rate
   	
   		double[][]  interpolatedConversionArr =  interpolate2dArray( conversionArray,  granularity,  metricValue, keptRows)  ;
		if (Log.getDebugLevel() >= 4) Log.debugLog(className, "processData", "", "","interpolatedConversionArr => " + Arrays.deepToString(interpolatedConversionArr));
		if (Log.getDebugLevel() >= 4) Log.debugLogAlways(className, "processData", "", "","interpolatedConversionArr length:" + interpolatedConversionArr.length);

                // An empty interpolation means too few usable buckets; null tells revenueDataStats
                // to leave this page out.
                if (interpolatedConversionArr.length == 0)
                {
                        return null;
                }
                //system defined conversion rate
                conversionRateValue = interpolatedConversionArr[interpolatedConversionArr.length-1][1] ;
                if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "","conversionRateValue => "+conversionRateValue);
                // conversionRateValue is the rate in the last interpolated row, at the page's
                // average metric. When no filtered point set a peak, the current rate serves as
                // the peak, so the loss below comes out as zero.
                if(max_conversionrate == 0) max_conversionrate = conversionRateValue;

            if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "","max_conversionrate => "+max_conversionrate);    
            if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "","pageId => "+pageId);
                // Only the page with id -2 sets the collection's total revenue: session revenue
                // per page view times this page's views, rounded to two decimals.
                if (pageId == -2 )
                {
                     double finalRevenueAnnualy = (chartAvrOdr[0] / chartAvrOdr[1]) * (totalPageViews);
                     if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "","sessionData[0] = >" + chartAvrOdr[0]);
                     if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "","sessionData[1] = >" + chartAvrOdr[1]);
                     if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "","totalPageViews = >" + totalPageViews);
                     if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "","finalRevenueAnnualy = >" + finalRevenueAnnualy);	
                     dataObj.setTotalRevenue(Double.parseDouble(String.format("%.2f", finalRevenueAnnualy)));
                }
                // Keeps the peak at or above the current rate, so with a positive current rate
                // optimalOrderTotalValue is at least orderTotalValue and the loss is not negative.
                if(max_conversionrate < conversionRateValue){
                	max_conversionrate = conversionRateValue;
                }
                if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "","max_conversionrate222 => "+max_conversionrate);
                
              // Uses optimalMetricValue from getFilteredConversionArr and the totalPageViews
              // summed above.
              double slowerPct = Double.parseDouble(String.format("%.2f", getSlowerPct(finalresult, optimalMetricValue)));
                
              // Revenue per page view across the window times this page's views: 50000 over 10000
              // pages is 5 per view, so a page with 2000 views gets 10000.
              orderTotalValue = (chartAvrOdr[0] / chartAvrOdr[1]) * (totalPageViews);

              
              if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "","slowerPct => "+slowerPct+" orderTotalValue => "+orderTotalValue+" conversionRateValue => "+conversionRateValue);
            
             
              // calculate revenue loss
            if( conversionRateValue != 0) {
            	if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "","case 1 : conversionRateValue not zero");
            	// Scales revenue to the peak rate in proportion: 10000 at a current rate of 2 with
            	// a peak of 3 gives 15000, a loss of 5000 over the window.
            	optimalOrderTotalValue = (orderTotalValue / conversionRateValue) * (max_conversionrate);
                    revenueLoss  = optimalOrderTotalValue - orderTotalValue;
                    //divide revenueloss by total days of timerange
                    revenueLoss = revenuePerDay(timeParameter, revenueLoss);
                    if (Log.getDebugLevel() > 4) Log.debugLog(className, "processData", "", "","revenueLoss => "+revenueLoss);
              }else {
            	  optimalOrderTotalValue = 0;
            	  revenueLoss =0;
              }
                  
              /**
               * REVENUE GAIN CALCULATION
               */
                if( conversionRateValue != 0) 
            	  avgOrderTotal = orderTotalValue/conversionRateValue ;
                else 
                	avgOrderTotal=0;
                
            	// avgOrderTotal, just computed, is revenue per conversion-rate point, so
            	// getOptimalRevenue(rate, avgOrderTotal) is the revenue the page would earn at
            	// that rate.
            	if(flag == 0) {
            		
            		arr_size = 1;
            		//if the current metric minus the factor(1, 2, 3) is below the optimal metric, the max conversion rate is used
                       if(interpolatedConversionArr[interpolatedConversionArr.length-1][0]-arr_size < optimalMetricValue){ 
                   
                    	// Speed-up of 1 in step units: when the last x minus 1 falls below the
                    	// optimum, the peak rate is used.
                    	revenuegain1s = getOptimalRevenue(max_conversionrate, avgOrderTotal);
                          }else{
                   
            		// Otherwise the rate at x minus 1 is read from the curve, and the larger of it
            		// and the current rate is used, so with a positive current rate the gain is
            		// never negative.
            		int metricIndex = getOptimizedMetricIndex(interpolatedConversionArr, arr_size, granularity);
                        
		  	            if( conversionRateValue > interpolatedConversionArr[metricIndex][1]) {
						  revenuegain1s = getOptimalRevenue(conversionRateValue, avgOrderTotal);
		  	            }else {
						  revenuegain1s = getOptimalRevenue(interpolatedConversionArr[metricIndex][1], avgOrderTotal);
		  	            }
		     	      }
            	      // Gains are the extra revenue above current revenue, then taken per day.
            	      revenuegain1s = revenuegain1s - orderTotalValue;
            	      //divide revenuegain by total days of timerange
            	      revenuegain1s = revenuePerDay(timeParameter, revenuegain1s);

		// following code is calculationg revenueGain2s
            		arr_size = 2;
			// Same steps with a speed-up of 2; a larger step reaches the optimum sooner and then
			// uses the peak rate.
			if(interpolatedConversionArr[interpolatedConversionArr.length-1][0]-arr_size < optimalMetricValue) {
                         revenuegain2s = getOptimalRevenue(max_conversionrate, avgOrderTotal);
              
              	}else {
              		
            		int metricIndex = getOptimizedMetricIndex(interpolatedConversionArr, arr_size, granularity);
            		
		  	            if( conversionRateValue > interpolatedConversionArr[metricIndex][1]) {
						  revenuegain2s = getOptimalRevenue(conversionRateValue, avgOrderTotal);
		  	            }else {
						  revenuegain2s = getOptimalRevenue(interpolatedConversionArr[metricIndex][1], avgOrderTotal);
		  	            }
		     	      }
            	      revenuegain2s = revenuegain2s - orderTotalValue;
            	      //divide revenuegain by total days of timerange
            	      revenuegain2s = revenuePerDay(timeParameter, revenuegain2s);
             //following code is calculationg revenueGain3s
            	     arr_size = 3;
            		
            	     // Same steps with a speed-up of 3.
            	     if(interpolatedConversionArr[interpolatedConversionArr.length-1][0]-arr_size < optimalMetricValue){
                        
                        revenuegain3s = getOptimalRevenue(max_conversionrate, avgOrderTotal);
                      

            	      }else{
		
            		int metricIndex = getOptimizedMetricIndex(interpolatedConversionArr, arr_size, granularity);	
            			
            		if( conversionRateValue > interpolatedConversionArr[metricIndex][1]) {
            			revenuegain3s = getOptimalRevenue(conversionRateValue, avgOrderTotal);
            		}else {
            			revenuegain3s = getOptimalRevenue(interpolatedConversionArr[metricIndex][1], avgOrderTotal);
            		}
            	}
        		revenuegain3s = revenuegain3s - orderTotalValue;
        		revenuegain3s = revenuePerDay(timeParameter, revenuegain3s);
            }
          
                // add data to Objects
		information.setMetric(Double.parseDouble(String.format("%.2f", metricValue / 1000)));
		// Both metric and optimum are reported divided by 1000 and rounded to two decimals.
		information.setOptimalMetricValue(Double.parseDouble(String.format("%.2f", optimalMetricValue)));
		information.setPageView(Math.round(totalPageViews));
		information.setPageid((int) pageId);
		information.setSlowerOptimalPct(slowerPct);
		// The loss reported is the per-day figure from revenuePerDay.
		information.setRaLoss(Double.parseDouble(String.format("%.2f", revenueLoss)));
                information.setPageName(pageName);
                    
                RevenueGain gainObj = new RevenueGain();
    	        // Each gain is the per-day extra revenue for a speed-up of 1, 2 or 3, rounded to
    	        // two decimals.
    	        gainObj.setRevenueGain1s(Double.parseDouble(String.format("%.2f", revenuegain1s)));
    	        gainObj.setRevenueGain2s(Double.parseDouble(String.format("%.2f", revenuegain2s)));
    	        gainObj.setRevenueGain3s(Double.parseDouble(String.format("%.2f", revenuegain3s)));
    	        
    	        information.setGain(gainObj);
                if (Log.getDebugLevel() >= 4) Log.debugLogAlways(className, "processData", "", "","PAGE INFORMATION-> " +
                        "pageName:  "+ information.getPageName() + " RaLoss:" +information.getRaLoss());

		
		return information;
		
	}
	
	/**
	 * 
	 * it return index of interpolatedConversionArr array for revenue gain calculation.
	 * 
	 */
	public int getOptimizedMetricIndex(double[][] interpolatedConversionArr, int arr_size, double granularity) {
    	  
	  // Maps x = last x minus arr_size to its row, since row k holds x = k times granularity: last
	  // x 3.5, arr_size 1 and granularity 0.5 give (3.5 - 1) / 0.5 = 5, the row for 2.5. A
	  // negative x is clamped to row 0.
	  int metricIndex = -1;
	  if( interpolatedConversionArr[interpolatedConversionArr.length-1][0]-arr_size < 0) {
		metricIndex = 0;
	  }else {
	      metricIndex = (int)((interpolatedConversionArr[interpolatedConversionArr.length-1][0]-arr_size)/granularity);
	  }
		return metricIndex;
	}
	  
	  /**
	   * this method calculates revenue loss and revenue gain per day. it subtracts datePicker start Date(timeParameter.getStartTimeStampRelToCavEpoch())
	   * and last Date(timeParameter.getEndTimeStampRelToCavEpoch()) find total number of days 
	   * finally divide totalRevenueLoss(revenueloss) and totalRevenueLoss(revenuegain) by total number of days to find revenue loss and revenue gain per day.
	   * @param timeParameter
	   * @param rL
	   * @return
	   */
	 
	   public double revenuePerDay(NVTimeFilter timeParameter,double rL) {
		double aRL;
		// A "last" phrase sets the day count: "1 week" is 7, "1 month" is 30, and otherwise its
		// leading integer is used ("3 days" is 3). Without a phrase, the timestamp span in seconds
		// is divided by 86400 with integer division and taken as at least 1, so 172800 gives 2.
		if(timeParameter.getLast() != null && !timeParameter.getLast().equals("")){
		  if(timeParameter.getLast().equals("1 week")){
			aRL = rL/7; //supose 1 week  as 7 days
  		  }else if( timeParameter.getLast().equals("1 month")){
			aRL = rL/30; //supose 1 month  as 30 days
  		  }else{
  			// A phrase whose first word is not an integer makes parseInt throw; the exception
  			// reaches revenueDataStats, which logs it and returns null.
  			int lastValue = Integer.parseInt(timeParameter.getLast().split(" ")[0]);
			aRL = rL/lastValue;
		}
	   }else{
		// The span of the two timestamps in seconds; anything under a day counts as one day.
		long noOfSec = timeParameter.getEndTimeStampRelToCavEpoch()-timeParameter.getStartTimeStampRelToCavEpoch();
		long days = Math.max(1, (noOfSec)/(60*60*24));
		aRL = rL/days;
	   }
	  return aRL;	
	}
		
	/**
	 * This method is called to reset the class level field for every Page
	 */
	public void resetparameter()
	{
		// pageId and pageName are not cleared here; processData overwrites them from the first
		// row.
		optimalConversionRate = 0;
		optimalMetricValue = 0;
		conversionRateValue = 0;
		metricValue = 0;
		totalPageViews = 0;
		orderTotalValue = 0;
		optimalOrderTotalValue = 0;
		revenueLoss = 0;
		avgTotalSession = 0;
		avgCompletedSession = 0;
		conversionrate1s = 0;
		conversionrate2s = 0;
		conversionrate3s = 0;
		revenuegain1s = 0;
		revenuegain2s = 0;
		revenuegain3s = 0;
		avgOrderTotal=0;
		// getFilteredConversionArr only ever raises max_conversionrate, so a peak left from the
		// previous page would otherwise become this page's peak.
		max_conversionrate=0;
	}
        /**
         * Revenue at a given conversion rate, as the rate times revenue per rate point; a rate of
         * 0 gives 0 whatever avgOrderTotal is.
         */
        public double getOptimalRevenue(double conversionRate, double avgOrderTotal )
        {
            double revenue;
            if(conversionRate == 0)
                return 0;
            else
                revenue = (conversionRate )*avgOrderTotal;
               
	    return revenue;
        }
        
        /**
         * this function gives you slowerpct for a page
         * @param finalresult
         * @param optimalMetricValue
         * @return - slower percentage with 2 decimal points precision
         */
        public double getSlowerPct(double[][] finalresult, double optimalMetricValue) {
        	// calculate slower pct
			double tot = 0.0;
			// Column 2 of each row is the metric bucket, compared after division by 1000 to match
			// optimalMetricValue.
			final int metric = 2;
			for (int j = 0; j < finalresult.length; j++) {
				// Only buckets slower than the optimum count; rows at or below it are left out.
				if (optimalMetricValue < (finalresult[j][metric] / 1000)) {
					tot += finalresult[j][1];
				}
			}
			// Divides by the field totalPageViews, so it must run after processData has summed
			// this page's views: 10 of 40 views above the optimum gives 25.0.
			return Double.parseDouble(String.format("%.2f", (tot / totalPageViews) * 100));
        }

	/**
	 * Keeps only the characters of a comma separated list of numeric ids
	 */
	private static String sanitizeIdList(String ids) {
		// Removes everything except digits, commas, hyphens and whitespace, so "3, -2x" becomes
		// "3, -2" and negative ids such as -2 remain.
		return ids == null ? null : ids.replaceAll("[^0-9,\\-\\s]", "");
	}

	/**
	 * Keeps only the characters allowed in a column name prefix
	 */
	private static String sanitizeIdentifier(String name) {
		// Removes every character that is not a letter, digit or underscore, so "page_load!"
		// becomes "page_load".
		return name == null ? null : name.replaceAll("\\W", "");
	}

	/**
	 * This method creates query to get page performance data from nvPagePerformance table
	 * @param startTime
	 * @param endTime
	 * @param channels
	 * @param metricType
	 * @param granularity
	 * @param pageId
	 * @return query- Page Performance Query
	 */

	private String createPagePerformanceQuery(long startTime, long endTime, String channels, String metricType,  double granularity, String pageId) {
		Log.debugLog(className, "createPagePerformanceQuery", "", "", "Method Starts");
		String query ="";
   	    int cavEpochDiff = (int)Config.getCavEpochDiff();
   	    metricType = sanitizeIdentifier(metricType);
   	    channels = sanitizeIdList(channels);
   	    pageId = sanitizeIdList(pageId);
		// A range r falls in bucket floor(r / granularity) * granularity, so 1740 with granularity
		// 100 falls in 1700. Ordering by pageid, metric delivers each page's rows together in
		// rising metric order for the grouping and filtering steps.
		query = "select sum("+metricType+"_sessioncount) as totalSession,sum("+metricType+"_completedsessioncount) as completedsession, floor(metrics_range/"+granularity+")*"+granularity+" as metric,pageid,sum("+metricType+"_pagecount) as pageviews " +
				"from nvPagePerformance_"+Config.getClientId()+"  " +
						"where timestamp>="+(startTime)+" and timestamp<"+(endTime)+" and metrics_range > 0" +
								" AND channelid in ("+channels+") and pageid in ("+pageId+") " +
										"and metrics_range>= 0 group by pageid,metric order by pageid,metric";

		Log.debugLog(className, "createPagePerformanceQuery", "", "", "query=>" + query);

		return query;
	}
	
	
	/**
	 * This method create query to get revenue sum for any timerange
	 * @param startTime
	 * @param endTime
	 * @param channels
	 * @return
	 */
	private String createRevenueQuery(long startTime, long endTime, String channels){
		Log.debugLog(className, "createRevenueQuery", "", "", "Method Starts");
		String query ="";
   	     int cavEpochDiff = (int)Config.getCavEpochDiff();
		query = "select timestamp,sum(orderamount) as orderTotal from nvPagePerformance_"+Config.getClientId()+"  " +
				"where timestamp>="+(startTime)+" and timestamp<"+(endTime)+" AND channelid in ("+channels+") " +
				"AND pageid IN (-2)  group by timestamp order by timestamp;";
		Log.debugLog(className, "createRevenueQuery", "", "", "query=>" + query);
		
		return query;
	}
	
	/**
	 * this method create query to get session information
	 * @param startTime
	 * @param endTime
	 * @param nvPageFilterSPA
	 * @return
	 */
	private String createSessionQuery(long startTime, long endTime, NVPageFilterSPA nvPageFilterSPA) {
		Log.debugLog(className, "createSessionQuery", "", "", "MethodStart");
   	  // Only the channel list of the filter is used; the page list plays no part in this query.
   	  String channels = sanitizeIdList(nvPageFilterSPA.getChannels()); //get channels
   	  String pages = "";
   	     int cavEpochDiff = (int)Config.getCavEpochDiff();
   	     
   	     // One aggregate row: total order amount and total page count for the channels over the
   	     // half-open window, read by getAvgOrderTotal as ordertotal and totalPages.
   	     String query = "select sum(orderamount) as ordertotal,"
   	      +"sum(pagecount) as totalPages "
   			+"from nvsessionaggregatetable_"+Config.getClientId()+" " +
   					"where timestamp >= "+(startTime)+" " +
   							"and timestamp < "+(endTime)+" " +
   									"AND channel in ("+channels+")";
		
		Log.debugLog(className, "createSessionQuery", "", "", "query=>" + query);
		return query;
	}

}
