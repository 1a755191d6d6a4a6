/*
 * Builds a table of per-page timing values for one channel and one metric over a run of daily or
 * hourly buckets, with a per-page average column at the end. The constructor picks the page list
 * and the goal and trend values for the channel and mode, builds the header labels and zero-fills
 * every bucket. execute then runs one grouped SQL query over the page aggregate table joined to
 * location metadata, and a second query that averages the first query's bucket values per page.
 * fillData and fillAverageData put result rows into the slot for their page and header, and
 * getData renders everything as strings, so call execute before getData or every bucket reads as
 * zero.
 */
package com.dorrerio.nv.dto;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class DotComWeeklyResponseTimeSummary {

  /**
   * Passed as the class name to every Log call in this class.
   */
  String className = "DotComWeeklyResponseTimeSummary";
  HashMap<String, DotComWeeklyResponseTimeSummaryDTO> dataMap;
  
  //*********DOTCOM and MOBILE+ALL PageName*******************

  String[] Headers;
  /**
   * Parallel arrays: the name at index i belongs to the id at the same index, and the id string
   * lists the same ids for the SQL IN clause, where their order does not matter.
   */
  String[] dotcomPageName = {"Home",  "Search a product with lot", "Department",   "Category",  "CouponNew", "SearchResultNew Page",    "PDP Page",  "Add To Shopping Bag",   "Sign In",  "CheckoutPayment",   "OrderConfirmation"}; 
  int[]    dotcomPageId = {  72,                    185,                      20,          21,           190,             192,                    29,                  156,                 23,              155,                   158};
  String   dotcompageidforquery = "72, 185, 20, 21, 190, 192, 29, 156, 23, 155, 158";

  /**
   * Page list used for every channel other than 0, 2 and 3, which includes channels 1 and 4.
   */
  String[] pageTemp = {"Home",  "Search a product with lot", "Yoda Department",   "Category",  "CouponNew", "SearchResultNew Page",    "PDP Page",  "Add To Shopping Bag",   "Sign In",  "CheckoutPayment",   "CheckoutReview",     "OrderConfirmation"};
  int[]    pageidtemp = {  72,                    185,                      194,          21,            190,          192,                     29,                  156,                23,              155,                     157,                      158};
  String   pageidforquerytemp = "72, 185, 194, 190, 21, 192, 29, 156, 23, 155, 157, 158";  
  
  /**
   * Each instance holds its own pair; the constructor picks them for the channel.
   */
  String[] PageName = {"Home",  "Search a product with lot", "Yoda Department", "Category", "CouponNew", "SearchResultNew Page", "PDP Page", "Add To Shopping Bag", "Sign In", "CheckoutPayment", "CheckoutReview", "OrderConfirmation"};
  int[]    PageId   = {  72,                    185,                      194,          21,           190,               192,                   29,                 156,                   23,           155,         157,              158};
  String   pageidforquery = "72, 185, 194, 21, 190, 192, 29, 156, 23, 155, 157, 158";
  
  
 //*********POSF and STORE PageName*******************
  
  String[] posfPageName = {"Home",  "Search a product with lot", "Department",   "Category",  "CouponNew", "SearchResultNew Page",    "PDP Page",  "Shopping Bag",   "CustomerLookup",  "CheckoutPayment",    "OrderConfirmation"};

  /**
   * POSF page list, with the same index pairing between names and ids as the dotcom list.
   */
  int[] posfPageId  = {  72,                    185,                      20,          21,      190,             192,                    29,                    156,          159,                155,                    158};
  String   posfpageidforquery = "72, 185, 20, 190, 21, 192, 29, 156, 159, 155, 158";
  
  //*********Values for DOTCOM OVERALL TAB*******************
  
   static final double[] PageGoalTimeToLoadDotcom = {2.79, 3.96, 2.97, 2.88, 5.3, 5.8, 6.7, 3.11, 6.4, 7.8, 8.1};
   /**
    * Each goal or trend array is read with the index of the channel's page list, so it must have
    * at least as many entries as that list: 11 for the dotcom and POSF lists and 12 for the other
    * list.
    */
   static final double[] PageGoalTimeToLoadMobile = {11.1, 15.3,  6.3, 11.3, 5.3, 5.8, 11.4,  8.6, 8.5, 7.0, 7.0, 6.2};  
  
   static final double[] PageTrendTimeToLoadDotcom = {6.1,  4.4, 5.6, 5.9, 5.3, 5.8, 6.7, 6.2, 6.4, 7.8, 8.1};
   static final double[] PageTrendTimeToLoadMobile = {11.1, 15.3,  6.3, 11.3, 5.3, 5.8, 11.4,  8.6, 8.5,  7.0, 7.0, 6.2}; 
   
   static final double[] PageGoalDomCompleteDotcom = {1.8, 2.21, 1.98, 2.52, 4.31, 3.4, 3.8, 1.93, 5.1, 6.1, 5.1};
   static final double[] PageGoalDomCompleteMobile = {4.2, 3.1, 3.2, 4.2, 4.31, 3.4, 2.5, 4.2, 5.3, 5.0, 5.0, 3.8};
   
   static final double[] PageTrendDomCompleteDotcom = {3.6, 3.4, 4.0, 3.8,  4.31, 3.4, 3.8, 6.1, 5.1, 6.1, 5.1};
   static final double[] PageTrendDomCompleteMobile = {4.2, 3.1, 3.2, 4.2, 4.31, 3.4, 2.5, 4.2, 5.3, 5.0, 5.0, 3.8};
  
   static final double[] PageGoalFirstByteDotcom = {1.12, 0.82, 1.58, 1.38, 0.85, 1.42, 1.52, 0.11, 1.34, 1.32, 0.75};
   static final double[] PageGoalFirstByteMobile = {1.2, 1.35, 0.34, 1.09, 0.85, 1.48, 0.84, 0.84, 2.28, 0.63, 0.63, 0.9};
   
   static final double[] PageTrendFirstByteDotcom = {1.12, 0.82, 1.58, 1.38, 0.85, 1.42, 1.52, 0.11, 1.34, 1.32, 0.75}; 
   static final double[] PageTrendFirstByteMobile = {1.2, 1.35, 0.34, 1.09, 0.85, 1.48, 0.84,  0.84, 2.28, 0.63, 0.63, 0.9}; 
   
   static final double[] PageGoalPerceivedTimeDotcom = {3.0, 3.4, 3.0, 1.8, 2.4, 2.4, 2.7, 3.3, 3.5, 3.7, 2.7};
  
   static final double[] PageTrendPerceivedTimeDotcom = {3.0, 3.4, 3.0, 1.8, 2.4, 2.4, 2.7, 3.3, 3.5, 3.7, 2.7};
   
   static final double[] PageGoalPerceivedTimeMobile  = {8.0,  3.7,  4.0, 2.5, 3.3, 5.4, 8.6,  2.8, 2.3, 5.2, 2.5, 2.5};
      
   static final double[] PageTrendPerceivedTimeMobile = {8.0,  3.7,  4.0,  2.5, 3.3, 5.4, 8.6, 2.8, 2.3, 5.2, 2.5, 2.5}; 
  
  
  //*********Values for POSF OVERALL TAB*******************
   static final double[] PageGoalTimeToLoadPosf = {9.6, 3.9, 3.4, 5.0, 5.3, 4.2, 5.6, 3.4,  0.67, 6.0, 6.4};
   static final double[] PageTrendTimeToLoadPosf = {9.6, 3.9, 3.4, 5.0, 5.3, 4.2, 5.6, 3.4, 0.67, 6.0, 6.4};
   
   
   static final double[] PageGoalDomCompletePosf = {8.8, 1.9,  1.9, 3.1, 4.31, 2.5, 2.6, 2.3,  0.67, 4.1, 1.7};
   static final double[] PageTrendDomCompletePosf = {8.8, 1.9,  1.9, 3.1,   4.31, 2.5, 2.6, 2.3,  0.67,4.1, 1.7};
   
   static final double[] PageGoalFirstBytePosf = {5.28, 1.33, 1.64, 5.05, 0.85, 1.84, 3.59, 1.95, 5.02, 4.96, 1.49};
   static final double[] PageTrendFirstBytePosf = {5.28, 1.33, 1.64, 5.05, 0.85, 1.84, 3.59, 1.95, 5.02, 4.96, 1.49};
   
   static final double[] PageGoalPerceivedTimePosf = {4.6, 2.5,  1.7, 1.8, 0.4, 3.4, 2.5, 1.8, 0.6, 3.2, 1.0, 3.8};
   static final double[] PageTrendPerceivedTimePosf = {4.6, 2.5,  1.7, 1.8, 0.4, 3.4, 2.5, 1.8, 0.6, 3.2, 1.0, 3.8};
   
   
   /**
    * One entry per page, at the same index as PageName, each holding the goal, the trend and the
    * bucket values.
    */
   DotComWeeklyResponseTimeSummaryDTO[] data;
   
   
   /**
    * Mode codes compared against the mode argument and field.
    */
   static short DOM_COMPLETE = 1;
   static short LOAD_TIME = 0;
   static short FIRST_BYTE = 2;
   static short PERCEIVED_RENDER_TIME = 3;

   short mode = LOAD_TIME; // 0 for load time, 1 for dom complete, 2 for first byte, 3 for perceived render time
   long startTime;
   long endTime;
   /**
    * Channels 3 and 4 are also handled: 3 shares the dotcom page list and values, 4 shares the
    * mobile values.
    */
   short channel; //0 for POSF, 1 for MOBILE, 2 for DOTCOM
   String bucket = "";
   String deviceType = "overall";
   /**
    * -2 means no browser filter is added to the query.
    */
   int browserid  = -2;
   /**
    * 7 daily buckets by default, changed to 24 when the bucket is "hourly".
    */
   int numBuckets = 7;
   
   public DotComWeeklyResponseTimeSummary(long startTime, long endTime, short mode, short channel, String deviceType, String bucket, int browserid) 
   {
     Log.debugLogAlways(className, "DotComWeeklyResponseTimeSummary", "", "", "method start: "); 
     
     // PageName and PageId belong to this instance; the page list chosen here is read by
     // fillData, fillAverageData and getData.
     if(channel == 2 || channel == 3)
     {
       PageName = dotcomPageName;
       PageId = dotcomPageId;
       pageidforquery = dotcompageidforquery;
     } 
     else if(channel == 0)
     {
       PageName = posfPageName;
       PageId = posfPageId;
       pageidforquery = posfpageidforquery;
     }
     else
     {
       PageName = pageTemp;
       PageId = pageidtemp;
       pageidforquery = pageidforquerytemp;
     }
     
     this.endTime = endTime;
     this.startTime = startTime;
     this.mode = mode;
     this.channel = channel;
     this.deviceType = deviceType;
     this.bucket = bucket;
     this.browserid = browserid;
    
      // Any bucket string other than "hourly", compared without regard to case, keeps the 7 daily
      // buckets.
      if(this.bucket.equalsIgnoreCase("hourly")) 
      {
        numBuckets = 24;
      }

     // Layout: three fixed columns, one per bucket, then "Average". With 7 buckets that gives 11
     // headers, with Average at index 10.
     Headers = new String[4 + numBuckets];
     Headers[0] = "PageName";
     Headers[1] = "Goal";
     Headers[2] = "Trend";
     Headers[Headers.length - 1] = "Average";
     
     // Times are in seconds; like the query, the labels add Config.getCavEpochDiff() and are
     // multiplied by 1000 for the formatter. Labels run oldest
     // first: with 7 daily buckets, i=7 puts endTime-7*86400 in Headers[3] and i=1 puts
     // endTime-86400 in Headers[9].
     long currentTime = endTime;
     Long topStart = null;

     long epoch = 0;
     for(int i = numBuckets; i >= 1; i--) // one header per day (or per hour for hourly buckets)
     {
       // startTime and endTime are used as seconds here and in the query. Each label is the start
       // of its own bucket.
       topStart = currentTime - ( i * 24 * 60 * 60); // get last i days
       if(this.bucket.equalsIgnoreCase("hourly")) 
       {
         topStart = currentTime - ( i * 60 * 60); // get last i hours
       }

       // The labels must read the same as the SQL to_char output, which also adds the epoch
       // difference, or fillData cannot match rows to columns.
       epoch = (topStart + Config.getCavEpochDiff()) * 1000;
        
       String topStartFormatedDate = ExecutionDateTime.convertDateTimeStampToFormattedString(epoch, "dd MMM", ExecutionDateTime.getSystemTimeZoneGMTOffset());
       if(this.bucket.equalsIgnoreCase("hourly")) 
         topStartFormatedDate = ExecutionDateTime.convertDateTimeStampToFormattedString(epoch, "dd MMM HH 00", ExecutionDateTime.getSystemTimeZoneGMTOffset());

       Headers[3 + (numBuckets - i)] = topStartFormatedDate;
     }

     // Values and names are set per page for the page list chosen above.
     data = new DotComWeeklyResponseTimeSummaryDTO[PageName.length];
     for(int i = 0; i < PageName.length; i++)
     {
       data[i] = new DotComWeeklyResponseTimeSummaryDTO();
       data[i].PageName = PageName[i];

       // The first branch whose mode and channel match supplies Goal and Baseline. A mode/channel
       // pair that matches no branch leaves both unassigned here.
       if(mode == LOAD_TIME  && (channel == 2 || channel == 3))
       {
         data[i].Goal = PageGoalTimeToLoadDotcom[i];
         data[i].Baseline = PageTrendTimeToLoadDotcom[i];
       }
       else if(mode == LOAD_TIME && (channel == 1 || channel == 4))
       {
         data[i].Goal = PageGoalTimeToLoadMobile[i];
         data[i].Baseline = PageTrendTimeToLoadMobile[i];
       }
       else if(mode == DOM_COMPLETE && (channel == 2 || channel == 3))
       {
         data[i].Goal = PageGoalDomCompleteDotcom[i];
         data[i].Baseline = PageTrendDomCompleteDotcom[i];
       }
       else if(mode == DOM_COMPLETE && (channel == 1 || channel == 4))
       {
         data[i].Goal = PageGoalDomCompleteMobile[i];
         data[i].Baseline = PageTrendDomCompleteMobile[i];
       }
       else if(mode == PERCEIVED_RENDER_TIME  && (channel == 2 || channel == 3))
       {
         data[i].Goal = PageGoalPerceivedTimeDotcom[i];
         data[i].Baseline = PageGoalPerceivedTimeDotcom[i];
       }
       else if(mode == PERCEIVED_RENDER_TIME && (channel == 1 || channel == 4))
       {
         data[i].Goal = PageGoalPerceivedTimeMobile[i];
         data[i].Baseline = PageGoalPerceivedTimeMobile[i];
       }
       else if(mode == FIRST_BYTE  && (channel == 2 || channel == 3))
       {
         data[i].Goal = PageGoalFirstByteDotcom[i];
         data[i].Baseline = PageTrendFirstByteDotcom[i];
       }
       else if(mode == FIRST_BYTE && (channel == 1 || channel == 4))
       {
         data[i].Goal = PageGoalFirstByteMobile[i];
         data[i].Baseline = PageTrendFirstByteMobile[i];
       }
       else if(mode == LOAD_TIME && channel == 0)
       {
         data[i].Goal = PageGoalTimeToLoadPosf[i];
         data[i].Baseline = PageTrendTimeToLoadPosf[i];
       }
       else if(mode == DOM_COMPLETE && channel == 0)
       {
         data[i].Goal = PageGoalDomCompletePosf[i];
         data[i].Baseline = PageTrendDomCompletePosf[i];
       }
       else if(mode == PERCEIVED_RENDER_TIME && channel == 0)
       {
         data[i].Goal = PageGoalPerceivedTimePosf[i];
         data[i].Baseline = PageTrendPerceivedTimePosf[i];
       }
       else if(mode == FIRST_BYTE && channel == 0)
       {
         data[i].Goal = PageGoalFirstBytePosf[i];
         data[i].Baseline = PageTrendFirstBytePosf[i];
       }

       
       // One slot per bucket plus a last slot at index numBuckets for the average, all starting at
       // 0 so that buckets with no rows still print.
       for(int j = 0; j <= numBuckets; j++) // initialize bucket
       {
         if(j == 0)
         {
           data[i].WeeklyBucketValues = new Double[numBuckets + 1];
         }

         data[i].WeeklyBucketValues[j] = 0D;
       }
     }
   }
   
   /**
    * Builds the per-bucket query. It returns time label, pageid and value in seconds, grouped by
    * label and page, restricted to the half-open range startTime <= timestamp < endTime, to this
    * channel and to the chosen page ids.
    */
   String getQuery() {
     Log.debugLogAlways(className, "getQuery", "", "", "method start======= " + Config.getCavEpochDiff());
     
     // The USA filter reads the country column of the joined location table. POSF uses a blank
     // string here so the WHERE clause starts directly with the timestamp test.
     String countryFilter = " country='USA' and ";
      if(channel == 0) // no country filter for POSF
      {
        countryFilter = " ";
      }
     String selectClause ;
     // Mobile perceived render time uses a nested query. The inner select picks a count and a
     // weighted sum per row, and the outer select aggregates them; the closing "inq" is added in
     // the branch at the end of this method.
     if(channel == 1 && mode == PERCEIVED_RENDER_TIME)
     {
       selectClause = "select time, pageid, case when sum(softcount)>0 then round((sum(softavgcount)/(sum(softcount)))/1000,2) else 0 end as value "
            + "from(select to_char(to_timestamp(timestamp + "+Config.getCavEpochDiff()+" ), 'DD MON') as time, pageid ";
     }
     else 
     {
    	selectClause = "select to_char(to_timestamp(timestamp +  " + Config.getCavEpochDiff() +  "), 'DD MON') as time, pageid ";
     }
    	
     // The hourly labels 'DD MON HH24 00' line up with the "dd MMM HH 00" headers built in the
     // constructor.
     if(this.bucket.equalsIgnoreCase("hourly")) 
     {
       // mobile perceived render time needs the outer aggregation of the inner select
       if(channel == 1 && mode == PERCEIVED_RENDER_TIME)
         selectClause = "select time, pageid, case when sum(softcount)>0 then round((sum(softavgcount)/(sum(softcount)))/1000,2) else 0 end as value "
              + "from(select to_char(to_timestamp(timestamp + "+Config.getCavEpochDiff()+" ), 'DD MON HH24 00') as time, pageid ";
       else
    	    selectClause = "select to_char(to_timestamp(timestamp +  " + Config.getCavEpochDiff() +  "), 'DD MON HH24 00') as time, pageid ";
     }

     String avgValueColumn;

     if(mode == DOM_COMPLETE) 
     {
     	
       // Count-weighted mean. For example, avg 1000 ms with count 2 and avg 4000 ms with count 1
       // give (2000+4000)/3 = 2000 ms, shown as 2.0 s. The *1.0 keeps the division from being done
       // on integers, and the CASE returns 0 when the count sum is 0.
       avgValueColumn = selectClause + ", case when sum(timetodomcomplete_count)>0 then  round(sum(timetodomcomplete_avg*timetodomcomplete_count*1.0)/sum(timetodomcomplete_count)/1000,2) "
              + " else 0 end as value"; // output will be msec, so convert to seconds
     }
     else  if(mode == PERCEIVED_RENDER_TIME) 
     {
          if(channel == 1)
          {
            // Rows whose ff4 equals 254 contribute their DOM-complete count and average, and all
            // other rows contribute their perceived render time values. These become softcount and
            // softavgcount for the outer sum.
            avgValueColumn = selectClause + ", case when ff4 = 254 then timetodomcomplete_count else perceived_render_time_count end as softcount, case when ff4 = 254 then (timetodomcomplete_avg "
            		+ "* timetodomcomplete_count*1.0) else (perceived_render_time_avg*perceived_render_time_count*1.0)  end  as softavgcount";
          }
          else
          {
             avgValueColumn = selectClause + ", case when sum(perceived_render_time_count)>0 then  round(sum(perceived_render_time_avg*perceived_render_time_count*1.0)/sum(perceived_render_time_count)/1000,2) "
                            + " else 0 end as value";
          }
     }
     else  if(mode == FIRST_BYTE) 
     {
       avgValueColumn = selectClause+ ", case when sum(firstbytetime_count)>0 then  round(sum(firstbytetime_avg*firstbytetime_count*1.0)/sum(firstbytetime_count)/1000,2) "
              + " else 0 end as value";
     }
     else //by default TIME TO LOAD tab
       avgValueColumn = selectClause+ ", case when sum(timetoload_count)>0 then  round(sum(timetoload_avg*timetoload_count*1.0)/sum(timetoload_count)/1000,2) "
              + " else 0 end as value ";

     // When set, the browser and device filters are appended after the channel test. Single quotes
     // in deviceType are doubled inside the SQL literal.
     String browserid_clause = "";
     if(browserid != -2) 
       browserid_clause = " and browserid = " + browserid;
     
     String devicetype_clause = "";
     if(!deviceType.equals("overall")) 
        devicetype_clause = " and devicetype = \'" + deviceType.replace("'", "''") + "\'";

     String query = avgValueColumn + " from  nvpageaggregatetable_" + Config.getClientId() 
     														                     		+ " a inner join nvlocationmetadatatable_" + Config.getClientId() + " b on a.locationid= b.locationid "
     														                     		+ "where " + countryFilter +
     														                     		" timestamp >= " + startTime 
     														                     		+ " and timestamp < " + endTime 
     														                     		+ " and channel = " + channel + browserid_clause + devicetype_clause
     														                     		+ " and pageid in (" + pageidforquery + ") group by time, "
     														                     		+ " pageid order by time";
     
     // For mobile perceived render time the query built above is replaced: the inner select is
     // closed as "inq" and the grouping moves to the outer query.
     if(mode == PERCEIVED_RENDER_TIME)
     {
       if(channel == 1)
       query = avgValueColumn + " from  nvpageaggregatetable_" + Config.getClientId() 
       														 + " a inner join nvlocationmetadatatable_" + Config.getClientId() + " b "
       														 + "on a.locationid= b.locationid where " + countryFilter
       														 + " timestamp >= " + startTime + " and timestamp < " + endTime 
       														 + " and channel = " + channel + browserid_clause + devicetype_clause
       														 + " and pageid in (" + pageidforquery + ")) inq group by pageid,time order by time";
     }

     Log.debugLogAlways(className, "getQuery", "", "", "Query : " + query);
     return query;
   }
   
   private String getAverageQuery(String query) 
   {
     String devicetype_clause = "";

     // Averages the bucket values per page, so each bucket counts equally whatever its sample
     // count. Buckets with no rows are left out of the average rather than counted as 0; for
     // example, values 2.0 and 4.0 give 3.0.
     String avgQuery = "select  pageid, round(avg(value),2) from ( " + query + " ) inq group by pageid";
     
     Log.debugLogAlways(className, "getAverageQuery", "", "", "Query : " + avgQuery);
     return avgQuery;
   }

   /**
    * Reads rows of time label, pageid and value and stores each one at
    * data[page].WeeklyBucketValues[bucket]. Rows whose page or label is not found are dropped.
    */
   void fillData(ResultSet rs) throws SQLException 
   {
     Log.debugLogAlways(className, "fillData", "", "", "Method Start");
     int prevIndex = -1;
     int prevIndex1 = -1;
     while (rs.next()) 
     {
       String time = rs.getString(1);
       int pageid = rs.getInt(2);
       // getDouble returns 0 for SQL NULL, so a NULL value lands as 0.0.
       Double value = rs.getDouble(3);

       int timeIndex = -1;
       int pageIndex = -1;
       // A pageid not in PageId leaves pageIndex at -1, and the row is skipped.
       for(int i = 0; i < PageId.length; i++) 
       { // get index in page array whose id is passed
         if(pageid == PageId[i])
         {
           pageIndex = i;
           break;
         }
       }

       // Starts at index 3 to skip the fixed columns. The case-insensitive compare lets "DD MON"
       // output such as "05 MAR" match a header such as "05 Mar".
       for(int i = 3; i < Headers.length; i++) 
       {
         if(Headers[i].equalsIgnoreCase(time)) 
         { 
           timeIndex = i - 3;
           break;
         }
       }

       if(timeIndex != -1 && pageIndex != -1)
       {
         data[pageIndex].WeeklyBucketValues[timeIndex] = value;
       }
     }
   }

   /**
    * Stores each page's average in the last bucket slot, which lines up with the "Average" header.
    * An exception is logged and stops the fill, leaving the rows already written in place.
    */
   private void fillAverageData(ResultSet rs) 
   {
     try 
     {
       int prevIndex1 = -1;
       while (rs.next()) 
       {
         int pageid = rs.getInt(1);
         Double value = rs.getDouble(2);

         int pageIndex = -1;
         for(int i = 0; i < PageId.length; i++) 
         { // get index in page array whose id is passed
           if(pageid == PageId[i])
           {
             pageIndex = i;
             break;
           }
         }

         // A pageid that is not in PageId is ignored.
         if(pageIndex != -1)
           data[pageIndex].WeeklyBucketValues[numBuckets] = value;
       }
     } 
     catch(Exception ex) 
     {
       Log.stackTraceLog(className, "fillAverageData", "", "", "Exception : ", ex);
     }
   }

   /**
    * Runs the bucket query and then the average query on one connection. Any exception is caught
    * and logged, so the method returns normally and the slots that were not filled keep their zero
    * or earlier values.
    */
   public void execute() throws SQLException, ClassNotFoundException 
   {
     Log.debugLogAlways(className, "execute", "", "", "Method Start");
     String query = this.getQuery();
     // The try-with-resources blocks close the statements and the connection, and closing a
     // statement also closes its ResultSet under JDBC.
     try (Connection con = DBConnectionManager.getConnection())
     {
       // get weekly data
       try (PreparedStatement pst = con.prepareStatement(query);) 
       {
         ResultSet rs = pst.executeQuery();
         if(rs != null) {
           this.fillData(rs);
         }

         // get average                      
         try (PreparedStatement avgpst = con.prepareStatement(this.getAverageQuery(query));) 
         {
           // The average query wraps the same SQL text used above, so both results cover the same
           // filters and range.
           ResultSet avgrs = avgpst.executeQuery();

           if(avgrs != null) {
             this.fillAverageData(avgrs);
           }
         }
       }
     }
     catch (Exception e) 
     {
       Log.stackTraceLog(className, "execute", "", "", "Exception : ", e);
     }
   }
   
   /**
    * Row 0 is the header row. Each later row is page name, Goal, Baseline, then the bucket values
    * and the average, in header order.
    */
   public String[][] getData() 
   {
     Log.debugLogAlways(className, "getData", "", "", "Method Start");

     // Sized for every page, but skipped pages take no row, so trailing rows stay null. For
     // example, FIRST_BYTE on dotcom skips "Sign In", leaving the last row null.
     String[][] dataArray = new String[PageName.length + 1][Headers.length];
     for(int i = 0; i < Headers.length; i++) {
       dataArray[0][i] = Headers[i];
     }

     int row = 0;
     for(int i = 0; i < PageName.length; i++) 
     {
       // A skipped page does not advance row, so the rows after it move up with no gap.
       if((data[i].PageName.equals("Sign In") && mode == FIRST_BYTE)
           || (data[i].PageName.equals("CustomerLookup") &&  mode == FIRST_BYTE) 
           || (data[i].PageName.equals("CustomerLookup") &&  mode == PERCEIVED_RENDER_TIME)
           || (data[i].PageName.equals("CouponNew") && channel == 0 && mode == FIRST_BYTE)
           || (data[i].PageName.equals("CouponNew") && channel == 0 && mode == PERCEIVED_RENDER_TIME))
       {
         // these page/mode combinations are not shown
       }
       else
       {
         row++;
         dataArray[row][0] = data[i].PageName;
         dataArray[row][1] = String.valueOf(data[i].Goal);
         dataArray[row][2] = String.valueOf(data[i].Baseline);

         // Bucket value j goes to column 3+j, and the last slot lands under "Average".
         for(int j = 0; j < data[i].WeeklyBucketValues.length; j++) 
         {
           dataArray[row][3 + j] = data[i].WeeklyBucketValues[j].toString();
         }
       }
     }

     return dataArray;
   }
}
