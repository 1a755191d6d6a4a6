/*
 * Builds a per-domain average response time report, either as one flat summary or split into
 * hourly, daily, weekly or monthly buckets. execute calls init to size and label the buckets, runs
 * the SQL from getQueryforDomain, has fillData store the rows, and returns getData's JSON. In
 * bucket mode fillData keeps one Double array per domain in hNameVsData. getData turns those
 * arrays into column1..columnN objects, and convertData pairs each object with its domain name.
 * The string "null" in bucketMode selects the flat summary, which fillData writes straight to
 * jsonArray and getData returns unchanged.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DomainResponseTimeSummary extends NVFilters {

   String className = "DomainResponseTimeSummary";
   /**
    * Shared result list: fillData appends the flat summary and getData the bucketed report.
    * Nothing here clears it or hNameVsData, so their contents persist across execute calls on the
    * same instance.
    */
   JSONArray jsonArray = new JSONArray();
   /**
    * Bucket width in milliseconds, set by init.
    */
   private long offsetInterval = 0;
   /**
    * Number of buckets init derives from the time range; it sizes every per-domain array and the
    * header.
    */
   private int bucketcount = 0;
   private String[] header = null;
   /**
    * Maps a domain name to its Double array of bucket averages, indexed by the query's bucket
    * number.
    */
   private HashMap  hNameVsData = new HashMap();
   
  FilterCriteria.DomainDetails domain;
  
  
  private void fillData(ResultSet rs, FilterCriteria filters) throws SQLException{
    Log.debugLogAlways(className,"fillData", "","", "method start");
    int i = 1;
    JSONObject obj = new JSONObject();
    JSONObject reportObj = new JSONObject();
    JSONArray domainArr  = new JSONArray();
    JSONObject domainObj = new JSONObject();
    JSONArray dataArr = new JSONArray();
    JSONObject valueObj = new JSONObject();
    JSONArray emptyArr = new JSONArray();
    JSONObject emptyObj = new JSONObject();
    JSONArray countArr = new JSONArray();
    JSONObject countObj = new JSONObject();
    
    // Flat mode numbers keys from 1, so three rows give domainname1..domainname3 with matching
    // value keys, and count is stored as 4, one past the last key.
    if(filters.bucketMode.equals("null")){
      JSONArray headerArr = new JSONArray();
      JSONObject headerObj = new JSONObject();
      headerObj.put("domain", "Domain Name");
      headerObj.put("resp", "Avg Response Time");
      while (rs.next()) {

        domainObj.put("domainname" + i, (rs.getString(1)));
        valueObj.put("value" + i, (rs.getString(2)));
        i++;
      }
      headerArr.add(headerObj);
      reportObj.put("header", headerArr);
      domainArr.add(domainObj);
      dataArr.add(valueObj);
      emptyArr.add(emptyObj);
      reportObj.put("data", dataArr);
      reportObj.put("domain", domainArr);
      countObj.put("count", i);
      countArr.add(countObj);
      reportObj.put("bucketcount", countArr);
      jsonArray.add(reportObj);
    } else {
      while (rs.next())  {
        // Column 1 is the query's bucket number. It must fall below bucketcount, or the array
        // store throws, which execute catches and logs.
        int bucketNumber = Integer.parseInt(rs.getString(1));
        String domain = rs.getString(2);

        Double[] values;

        // The first row for a domain allocates its array; later rows fill other slots, and slots
        // with no row stay null.
        if (hNameVsData.containsKey(domain)) {

          values = (Double[]) hNameVsData.get(domain);
        } else {
          values = new Double[bucketcount];

        }

        values[bucketNumber] = Double.parseDouble(rs.getString(3));
        hNameVsData.put(domain, values);
      }

    }
  }

  public JSONArray getData(FilterCriteria filters) {
    if(filters.bucketMode==null || filters.bucketMode.equals("null"))
         return jsonArray;
    JSONArray countArr = new JSONArray();
    JSONObject countObj = new JSONObject();


    JSONArray jarData = new JSONArray(); // creating json array for bucket values
    JSONArray jarFinal = new JSONArray(); //creating json array for headers
    JSONArray domainArr = new JSONArray();// creating json array for domain
    JSONArray jarEmpty = new JSONArray();// creating json array of empty json objects



    // HashMap iteration sets the row order, so domains come out in no fixed order. Data and domain
    // entries are added in the same pass and share index i, which convertData relies on.
    Object[] mapKeyArr = hNameVsData.keySet().toArray();

    for (int i = 0; i < mapKeyArr.length; i++) { // collecting the bucket values of every domain

        Double[] durationValsArr = (Double[]) hNameVsData.get(mapKeyArr[i]);

        JSONObject obj = new JSONObject();
        for(int j=0; j<durationValsArr.length; j++){

          // Buckets with no rows are reported as 0.0. Bucket j sits under header column j + 1,
          // since column0 is the domain label.
          if(durationValsArr[j]==null)
            obj.put("column" + (j + 1), 0.0);
          else
            obj.put("column" + (j + 1), durationValsArr[j]);
        }
        jarData.add(obj);

        JSONObject objDomain = new JSONObject();
        JSONObject objEmpty = new JSONObject();


        for(int j=0; j<durationValsArr.length; j++){

          objDomain.put("domain", mapKeyArr[i]);

        }
        domainArr.add(objDomain);
        jarEmpty.add(objEmpty);
    }
    JSONObject headerObj = new JSONObject();
    headerObj.put("column0", "Domain");
    // Header column i+1 labels bucket i, lining up with the data keys above.
    for(int i=0; i<header.length; i++)
        headerObj.put("column" + (i + 1) , header[i]);
    
    jarFinal.add(headerObj);
      JSONObject reportObj = new JSONObject();
      reportObj.put("data", jarData);
      reportObj.put("header", jarFinal); //storing header json array in jsonobject
      reportObj.put("domain", domainArr); // storing domain json array in jsonobject
      countObj.put("count", bucketcount);
      countArr.add(countObj);
      reportObj.put("bucketcount", countArr);
      jsonArray.add(reportObj);


    return convertData(jsonArray);
  }

  /**
   * Builds an inner aggregate over the resource table and an outer join that swaps domainid for
   * domainName. The average is count-weighted and divided by 1000: 2000 over 1 hit and 5000 over 3
   * hits give (2000+15000)/4 = 4250, shown as 4.25.
   */
  public String getQueryforDomain() {

    Log.debugLogAlways(className, "getQueryforDomain", "", "", "Method Start");
    
    String newquery="";
    String gdate = "";
    String odate = "";
    String strQueryString = "SELECT";
    String baselineTable = "";
    String domain = "-1";
    String pageid = "-1";
    if (!filters.domain.equals("-1")) {

      domain = getDomainList(filters);
    }
    if (!filters.page.equals("-1")) {

      pageid = getPageId(filters);
    }
    
    // Each row's bucket is (timestamp - startTime) divided by the width in seconds, and an
    // unrecognized mode falls back to 86400. These widths equal init's millisecond widths divided
    // by 1000.
    if (!filters.bucketMode.equals("null")) {
      int offsetValue = 86400;
      if (filters.bucketMode.equalsIgnoreCase("hourly"))
        offsetValue = 3600;
      else if (filters.bucketMode.equalsIgnoreCase("daily"))
        offsetValue = 86400;
      else if (filters.bucketMode.equalsIgnoreCase("weekly"))
        offsetValue = 604800;
      else if (filters.bucketMode.equalsIgnoreCase("monthly"))
        offsetValue = 2592000;

      strQueryString = strQueryString + " ((timestamp - " + startTime + ")/" + offsetValue + ") as DATE, ";

    }

    String condition = "timestamp >= " + startTime + " and timestamp < " + endTime;

    // if channel is other than -2 then field channelid will be added
    if (filters.channel != -2)
      condition = condition + " and channelid = " + filters.channel;

    // adding pageid filter
    if (pageid != "-1" && !pageid.equals("-1") && !pageid.isEmpty()) {
      condition = condition + " and pageid in ( " + pageid + ")";
    }
    if (domain != "-1" && !domain.equals("-1")) {
      condition = condition + " and domainid IN (select domainid from NVAggregateDomainMetaDataTable_" + clientId + " where domainname ~* '" + domain.replace("'", "''") + "') ";
    }
    // Rows with no positive average are excluded, so they add neither to the count nor to the
    // average.
    condition = condition + " and duration_avg > 0 ";
    if (!filters.bucketMode.equals("null")) {
      gdate = " Date, ";
      odate = " Date, ";
    }
    String strQueryEnd = gdate + "domainid";
    String strQueryEndTemp = odate + " avg";
    // duration_avg is cast to bigint before weighting, which drops any fraction of each stored
    // average.
    String innerQuery = strQueryString + " domainid, case when sum(duration_count)>0  then round(sum(duration_avg::bigint*duration_count * 1.0)/sum(duration_count)/1000,2)  else 0 end as avg " + " from NVResourceAggregateTable_"+clientId;
    String outerQuery;

    // The selected columns match fillData's reads: bucket, name and average in bucket mode; name
    // and average otherwise.
    if (!filters.bucketMode.equals("null")) {
      outerQuery = "SELECT DATE, domainName, avg ";
    } else
      outerQuery = "SELECT DomainName, avg ";

    innerQuery = innerQuery + " where " + condition + " group by " + strQueryEnd + " order by " + strQueryEndTemp;
    outerQuery = outerQuery + " from (" + innerQuery + ") inq1 ,NVAggregateDomainMetaDataTable_" + clientId + " inq2 where inq1.domainid = inq2.domainid ";

    Log.debugLogAlways(className,"DomainResponseTimeSummary", "","", "finalQuery;"+outerQuery);
    return outerQuery;

  }
  
  /**
   * Reads the filters field, not its argument, and joins the domain names with | so the SQL regex
   * matches any of them.
   */
  public String getDomainList(Object criteria)
  {
	  String domainList = "";
		  for(int i=0;i<filters.domain.size();i++)
		  {
			  FilterCriteria.DomainDetails domaindetails = filters.domain.get(i);
			  if(domainList=="")
			      domainList=domainList+domaindetails.domainName;
			  else
				  domainList=domainList+"|"+ domaindetails.domainName;
		  }
   
  return domainList;
  }
  public String getPageId(Object criteria)
  {
	  Log.debugLogAlways(className,"getPageId", "","", "Method starts");
	  String pageIds = "";
	  // Non-numeric ids are skipped and the rest are normalized, so an empty or all-invalid page
	  // list adds no page clause.
	  for(int i=0;i<filters.page.size();i++)
	  {
		  FilterCriteria.pageDetails pagedetails = filters.page.get(i);
		  String id = toNumericId(pagedetails.pageid);
		  if(id == null)
			  continue;
		   if(pageIds =="")
		      pageIds=pageIds+id;
		      else
		         pageIds=pageIds+","+id;
	  }
    
    Log.debugLogAlways(className,"getPageId", "","", "temp=="+pageIds);
    return pageIds;
  }

  /**
   * Canonical decimal form of the id, or null when its trimmed text is not a long.
   */
  private static String toNumericId(Object id)
  {
	  try {
		  return String.valueOf(Long.parseLong(String.valueOf(id).trim()));
	  } catch (NumberFormatException e) {
		  return null;
	  }
  }
  
  
  public void init() {
	  
    Log.debugLogAlways(className,"init", "","", "Method Start");
	  // The range bounds are shifted by Config.getCavEpochDiff() and converted from seconds to
	  // milliseconds before bucketing and labelling.
	  long starttime = startTime + Config.getCavEpochDiff();
	  long endtime = endTime + Config.getCavEpochDiff();
	  starttime = starttime * 1000;
	  endtime = (endtime * 1000);
	  
	  // An unrecognized mode changes neither offsetInterval nor bucketcount.
	  if(filters.bucketMode!=null)
	  {
	     if(filters.bucketMode.equalsIgnoreCase("hourly"))
	     {
	    	 offsetInterval = 3600000;
	    	 // A partial bucket still counts: a 90-minute range gives ceil(5399999 / 3600000) = 2
	    	 // hourly buckets, and an exact 2 hours also gives 2.
	    	 bucketcount = (int) Math.ceil((double) (endtime - 1 - starttime) / (double) (offsetInterval));
	    	 System.out.println("hourly case bucketcount =="+bucketcount+ "stime=="+starttime + "etime=="+endtime);
	         
	     }
		else if (filters.bucketMode.equalsIgnoreCase("daily")) {
			offsetInterval = 86400000;
			bucketcount = (int) Math.ceil((double) (endtime - 1 - starttime) / (double) (offsetInterval));
		} else if (filters.bucketMode.equalsIgnoreCase("weekly")) {
			offsetInterval = 7 * 3600 * 24 * 1000; // one week in milliseconds
			bucketcount = (int) Math.ceil((double) (endtime - 1 - starttime) / (double) (offsetInterval));
	         
	         }
	     else if(filters.bucketMode.equalsIgnoreCase("monthly"))
		     {
		    	 // The long literal keeps the product from overflowing int, since 30 days is
		    	 // 2592000000 ms, above the int maximum.
		    	 offsetInterval = 30L * 3600 * 24 * 1000; // 30 days in milliseconds
		    	 bucketcount = (int) Math.ceil((double) (endtime - 1 - starttime) / (double) (offsetInterval));
		     }
	     
	     header = new String[bucketcount];
	     
	     
	     for( int i = 0; i< bucketcount ;i++){
	        long temp_st = starttime + (long)i * (offsetInterval);
	        String date =    ExecutionDateTime.convertDateTimeStampToFormattedString(temp_st, "dd MMM", 
	              ExecutionDateTime.getSystemTimeZoneUTCOffset());
	        String time =    ExecutionDateTime.convertDateTimeStampToFormattedString(temp_st, "yyyy/MM/dd HH:mm:ss", 
	              ExecutionDateTime.getSystemTimeZoneUTCOffset());
	        
	        // Each label is the day and abbreviated month, a comma, then the time of day taken
	        // from the second format, both in the system time zone offset.
	        header[i] = String.valueOf(date+","+time.split(" ")[1]);
	     System.out.println("header =="+header[i]);
	        }
	  }
  }

  

  @SuppressWarnings("unchecked")
  @Override
  public JSONArray execute(String startTime, String endTime, Object criteria) {
    Log.debugLogAlways(className, "execute", "", "", "Method Start");
    
    super.execute(startTime,endTime,criteria);
    // A failure in init is only printed, so execute continues with whatever bucket settings init
    // had reached.
    try{
           init();   
    }catch(Exception e){
      
      System.out.println("Exception :"+e);
    }
    String query = getQueryforDomain( );
    
    String durations =  null;
    ResultSet rs=null;

    try {
      String[] tablessplit = {"NVResourceAggregateTable"};
       rs = reportUtil.executeNative(query, startTime, endTime, tablessplit);
       // fillData runs only when the query returned a result set; otherwise getData reports no
       // data rows.
       if(rs != null )
    	   fillData(rs, filters);
    } catch (Exception e) {
      Log.stackTraceLog("", "execute", "", "", "Exception : ", e);
    }

    return getData(filters);

  }
  
  /**
   * For each report object, pairs domain entry j with data entry j and sets that data object's
   * column0 to the name, editing it in place. returnArray is recreated on each pass, so only the
   * last report object's result is returned, and an empty input returns null.
   */
  public static JSONArray convertData(JSONArray jsonMainArray) {
	    JSONObject returnObj = null;
	    JSONObject json = null;
	    JSONArray domainArray = null;
	    JSONArray headerArray = null;
	    JSONArray dataArray = null;
	    JSONArray returnArray = null;
    	System.out.println("ddddd==" + jsonMainArray.size());	    
	    
	    for (int i = 0; i < jsonMainArray.size(); i++) {
	      json = (JSONObject) jsonMainArray.get(i);
	      domainArray = (JSONArray) json.get("domain");
	      headerArray = (JSONArray) json.get("header");
	      dataArray = (JSONArray) json.get("data");
		
      JSONObject returnJson = new JSONObject();
      JSONObject returnTempJson = new JSONObject();
      JSONArray returnTempArr = new JSONArray();
      returnArray = new JSONArray();
		  
		  String domainName = "";
	      for (int j = 0; j < domainArray.size(); j++) {
	        JSONObject Jsondata = new JSONObject();
	        JSONObject domainEntry = (JSONObject) domainArray.get(j);// getting json object from json array by index
	       
	        // An entry without a domain key reuses the previous name.
	        if (domainEntry.get("domain") != null)
	        	domainName = domainEntry.get("domain").toString();
	        
	        Jsondata.put("column0", domainName);
	        returnTempArr.add(getJsonData(j, domainName, dataArray));
	      }
	     
	      returnTempJson.put("Response Page Report", returnTempArr);
	      returnTempJson.put("Response Page Report Header", headerArray);
	      returnArray.add(returnTempJson);
        System.out.println("resultArr==="+returnArray);	      
	    }
	    return returnArray;
	  }

	  @SuppressWarnings("unchecked")
	private static JSONObject getJsonData(int i, String domainName, JSONArray dataArray) {
	    JSONObject jsondata = new JSONObject();
	      try {
			jsondata = (JSONObject) dataArray.get(i); //getting json object by using index value 
			 jsondata.put("column0", domainName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	      
     return jsondata;
	
	  }

}
