package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Builds device performance chart series for one session from the eventtype -7 rows of the
 * client's user action table.
 */
public class NVDevicePerformance
{
  
  NVQueryTable nvquerytable=new NVQueryTable();
 
  /**
   * Returns seven groups by position: 0 is always empty, 1 battery, 2 RAM, 3 ROM, 4 CPU, 5 network
   * and 6 Wifi. Each series is {name, data:[[ms, value], ...]}. finaldata is only filled at the
   * end of the try, so any failure inside it returns an empty array.
   */
  public JSONArray getPerformanceData(String sid,String startTime,String endTime ,String network)
  {
    JSONArray queryData0=new  JSONArray();
    JSONArray queryData1=new JSONArray();
    JSONArray queryData2=new JSONArray();
    JSONArray queryData3=new JSONArray();
    JSONArray queryData4=new JSONArray();
    JSONArray queryData5=new JSONArray();
    
    JSONArray datacontainer1=new JSONArray();
    JSONArray datacontainer2=new JSONArray();
    JSONArray datacontainer3=new JSONArray();
    JSONArray datacontainer4=new JSONArray();
    JSONArray datacontainer5=new JSONArray();
    JSONArray datacontainer6=new JSONArray();
    JSONArray datacontainer7=new JSONArray();
    JSONArray datacontainer8=new JSONArray();
    JSONArray datacontainer9=new JSONArray();
    JSONArray datacontainer10=new JSONArray();
    JSONArray datacontainer11=new JSONArray();
    JSONArray datacontainer12=new JSONArray();
    
    JSONArray datawarehouse5=new JSONArray();
    JSONArray datawarehouse6=new JSONArray();
 
    JSONArray finaldata=new JSONArray();
    
    JSONObject datacontainer1Obj=new JSONObject();
    JSONObject datacontainer2Obj=new JSONObject();
    JSONObject datacontainer3Obj=new JSONObject();
    JSONObject datacontainer4Obj=new JSONObject();
    JSONObject datacontainer5Obj=new JSONObject();
    JSONObject datacontainer6Obj=new JSONObject();
    JSONObject datacontainer7Obj=new JSONObject();
    JSONObject datacontainer8Obj=new JSONObject();
    JSONObject datacontainer9Obj=new JSONObject();
    JSONObject datacontainer10Obj=new JSONObject();
    JSONObject datacontainer11Obj=new JSONObject();
    JSONObject datacontainer12Obj=new JSONObject();
    JSONObject datacontainer13Obj=new JSONObject();
   
    datacontainer1Obj.put("name","Battarylevel");
    datacontainer2Obj.put("name","RAMavailable");
    datacontainer3Obj.put("name","RAMTotal");
    datacontainer4Obj.put("name","RAMUsed");
    datacontainer5Obj.put("name","ROMavailable");
    datacontainer6Obj.put("name","ROMTotal");
    datacontainer7Obj.put("name","ROMUsed");
    datacontainer8Obj.put("name","CPUFrequency");
    datacontainer9Obj.put("name","CPUusedPercentage");
    datacontainer10Obj.put("name","NetworkRecivedbytes");
    datacontainer11Obj.put("name","NetworkTransmitBytes");
    datacontainer12Obj.put("name","WifiSignalStrength");
    datacontainer13Obj.put("name","WifiLinkSpeed");
    
    // The trimmed client id becomes part of the table name.
    String clientId=Config.getClientId().trim();
    // Non-numeric times throw NumberFormatException to the caller, because these parses sit
    // outside the try.
    long startTimeMillis = Long.parseLong(startTime);
    long endTimeMillis = Long.parseLong(endTime);
    ArrayList<JSONArray> dataArray = null;
    JSONArray datacontainerpatrnq1=new JSONArray();
    
    try
    {
      // sid is numeric; anything else is rejected before it reaches the SQL text
      String sidValue = (sid == null) ? null : String.valueOf(Long.parseLong(sid.trim()));
      // Both bounds are multiplied by 1000, and the end is first extended by 60. For example,
      // start 100 and end 200 select timestamps from 100000 to 260000.
      String query = "SELECT value from rumuseractiontable_"+clientId+" WHERE sid ="+sidValue+" and timestamp >="+(startTimeMillis*1000)+" and timestamp <="+((endTimeMillis+60)*1000)+" and eventtype = -7";
    
      Log.debugLog("NVDevicePerformance", "getdeviceperformance","","", " ueraction query ==" + query);
      String[] queryTable = {"rumuseractiontable"};
      long queryStart = System.currentTimeMillis();
      // The query rewritten for its table is run first; the raw query runs only when that returns
      // null.
      ResultSet rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTimeMillis, endTimeMillis, queryTable));
      long queryEnd = System.currentTimeMillis() - queryStart;
      long startendDiff=endTimeMillis-startTimeMillis;
      
      Log.queryDurationLog("NVDevicePerformance", "getdeviceperformance",startendDiff, queryEnd,nvquerytable.getStnQuery(query, startTimeMillis, endTimeMillis, queryTable));
      if (rs == null)
      {
        rs = DBConnectionManager.executeQuery(query);
      }
      while (rs.next())
      {
       
       queryData0.add(rs.getString("value"));
      }
      Log.debugLog("NVDevicePerformance", "getdeviceperformance","","", " useraction querydata ==" + queryData0);
      
      for(int i=0 ;i < queryData0.size(); i++ )
      {
        // Brackets and double quotes are removed and the value is split on commas, so no single
        // field may contain a comma.
        String str= (String) queryData0.get(i);
        str=str.replace("[", "");
        String str1 =str.replace("]", "");
        str1 = str1.replaceAll("\"", "");
        
        ArrayList<String>list =new ArrayList<String>(Arrays.asList(str1.split(",")));
        JSONArray layer=new JSONArray();
        
      	// Fields form records of 14 starting at index 13, so the first 13 fields are skipped.
      	// Field j is the timestamp and j+1..j+13 are values. A record with fewer than 12 values
      	// after j throws and empties the whole result.
      	for(int j=13;j<list.size();j+=14)
      	 {  
      	   JSONArray array1 =new JSONArray();
      		// Integer division drops the sub-second digits before the epoch offset is added.
      		// Timestamp 1234567 with offset D gives (1234 + D) * 1000.
      		array1.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
      		array1.add(Float.parseFloat(list.get(j+1).trim()));
      	   queryData1.add(array1);
      	   
      	    JSONArray array2 =new JSONArray();
      		  array2.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
      		  array2.add(Float.parseFloat(list.get(j+2).trim()));
      	    queryData2.add(array2);
      	    
      	    JSONArray array3 =new JSONArray();
      	   array3.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
     		   array3.add(Float.parseFloat(list.get(j+3).trim()));
      	    queryData3.add(array3);
      	    
      	    JSONArray array4 =new JSONArray();
      		array4.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
    		  array4.add(Float.parseFloat(list.get(j+4).trim()));
      	    queryData4.add(array4);
      	    
      		 
      	    JSONArray array5 =new JSONArray();
      		array5.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
    		  array5.add(Float.parseFloat(list.get(j+5).trim()));
      	    datawarehouse5.add(array5);
      	    
      		 
      	    JSONArray array6 =new JSONArray();
      		array6.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
    		  array6.add(Float.parseFloat(list.get(j+6).trim()));
      	    datawarehouse6.add(array6);
      	    
      		 
      	    JSONArray array7 =new JSONArray();
      		array7.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
    		  array7.add(Float.parseFloat(list.get(j+7).trim()));
      	    datacontainer7.add(array7);
      	   
      		 
      	   JSONArray array8 =new JSONArray();
      	    array8.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
	  	    // Only the CPU frequency value is divided by 1000.
	  	    array8.add(Float.parseFloat(list.get(j+8).trim())/1000);
	  	    datacontainer8.add(array8);
	  	    
	  	  JSONArray array9 =new JSONArray();
	  		array9.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
	  		array9.add(Float.parseFloat(list.get(j+9).trim()));
	  	  datacontainer9.add(array9);
	  	  
	  	  JSONArray array10 =new JSONArray();
		     array10.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
		     array10.add(Float.parseFloat(list.get(j+10).trim()));
	  	  datacontainer10.add(array10);
	  	  
	  	  JSONArray array11 =new JSONArray();
		     array11.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
		     array11.add(Float.parseFloat(list.get(j+11).trim()));
      	    datacontainer11.add(array11);
      		
      	   JSONArray array12 =new JSONArray();
      	   array12.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
    	    array12.add(Float.parseFloat(list.get(j+12).trim()));
      	    datacontainer12.add(array12);
      		
      	   
      	    
      	   // The 14th field may be absent on the last record and is skipped when empty or NaN. The
      	   // CPU used percentage series can therefore have fewer points than the others.
      	   if((j+13)<list.size())
      	   {
      		   if((list.get(j+13)!= null ) && !(list.get(j+13).trim().equals(""))  && !(list.get(j+13).trim().equals("NaN")) )
             {
      		       JSONArray array13 =new JSONArray();
      		        array13.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
    		        array13.add(Float.parseFloat(list.get(j+13).trim()));
    		       queryData5.add(array13);
             }
      	  }
        }
        }
 
      datacontainer1Obj.put("data",queryData1);
      datacontainer2Obj.put("data",queryData2);
      datacontainer3Obj.put("data",queryData3);
  		datacontainer4Obj.put("data",queryData4);
      datacontainer5Obj.put("data",datawarehouse5);
   		datacontainer6Obj.put("data",datawarehouse6);
   		datacontainer7Obj.put("data",datacontainer7);
   		datacontainer8Obj.put("data",datacontainer8);
   		// Field j+13 feeds CPUusedPercentage, and fields j+9..j+12 feed the network and Wifi
   		// series in that order.
   		datacontainer9Obj.put("data",queryData5);
   		datacontainer10Obj.put("data",datacontainer9);
   		datacontainer11Obj.put("data",datacontainer10);
   		datacontainer12Obj.put("data",datacontainer11);
   		datacontainer13Obj.put("data",datacontainer12);
   		
   		datacontainer1.add(datacontainer1Obj);
      datacontainer2.add(datacontainer2Obj);
      datacontainer2.add(datacontainer3Obj);
      datacontainer2.add(datacontainer4Obj);
      datacontainer3.add(datacontainer5Obj);
      datacontainer3.add(datacontainer6Obj);
      datacontainer3.add(datacontainer7Obj);   
      datacontainer4.add(datacontainer8Obj);
      datacontainer4.add(datacontainer9Obj);
      datacontainer5.add(datacontainer10Obj);
      datacontainer5.add(datacontainer11Obj);
      datacontainer6.add(datacontainer12Obj);
      datacontainer6.add(datacontainer13Obj);
      
      finaldata.add(datacontainerpatrnq1);
      finaldata.add(datacontainer1);
      finaldata.add(datacontainer2);
      finaldata.add(datacontainer3);
      finaldata.add(datacontainer4);
      finaldata.add(datacontainer5);
      finaldata.add(datacontainer6);
      
    }
    catch (Exception ex)
    {
     
      Log.stackTraceLog("NVDeviceperformance", "getDeviceData", "","", "Exception",ex);
    }
    
		Log.debugLog("NVDeviceperformance", "getDeviceperformancedata", "","", "userdata=="+finaldata);
    return finaldata;
  }
}
