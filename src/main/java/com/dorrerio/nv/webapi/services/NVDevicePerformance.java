/*
 * Reads one session's device-performance samples (event type -7) from the client's user-action
 * table and reshapes them into chart series. Each row's value column holds a flattened,
 * comma-separated list that is split and read in 14-entry records. Each record gives a timestamp
 * plus battery, RAM, ROM, CPU, network and Wi-Fi readings. Every reading becomes an [epochMillis,
 * value] point in a named series, and related series are bundled into groups inside one positional
 * JSON array. Query, parsing and assembly all happen in one method call, and no state is kept
 * between calls apart from the query-table helper.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NVDevicePerformance
{
  
  /**
   * Helper whose getStnQuery rewrites the SQL for the requested time range and table list; it is
   * called a second time only to log the rewritten text.
   */
  NVQueryTable nvquerytable=new NVQueryTable();
 
  /**
   * Returns [empty, battery, RAM, ROM, CPU, network, Wi-Fi] groups, each a list of {name, data}
   * series whose data are [millis, value] pairs. startTime and endTime must parse as longs, and
   * they are parsed before the try block, so a bad value throws to the caller instead of yielding
   * an empty result.
   */
  public JSONArray getPerformanceData(String sid,String startTime,String endTime ,String network)
  {
    JSONArray rawValues=new  JSONArray();
    JSONArray batteryPoints=new JSONArray();
    JSONArray ramAvailablePoints=new JSONArray();
    JSONArray ramTotalPoints=new JSONArray();
    JSONArray ramUsedPoints=new JSONArray();
    JSONArray cpuUsedPoints=new JSONArray();
    
    JSONArray batteryGroup=new JSONArray();
    JSONArray ramGroup=new JSONArray();
    JSONArray romGroup=new JSONArray();
    JSONArray cpuGroup=new JSONArray();
    JSONArray networkGroup=new JSONArray();
    JSONArray wifiGroup=new JSONArray();
    JSONArray romUsedPoints=new JSONArray();
    JSONArray cpuFrequencyPoints=new JSONArray();
    JSONArray networkReceivedPoints=new JSONArray();
    JSONArray networkTransmitPoints=new JSONArray();
    JSONArray wifiSignalPoints=new JSONArray();
    JSONArray wifiLinkSpeedPoints=new JSONArray();
    
    JSONArray romAvailablePoints=new JSONArray();
    JSONArray romTotalPoints=new JSONArray();
 
    JSONArray finaldata=new JSONArray();
    
    JSONObject batterySeries=new JSONObject();
    JSONObject ramAvailableSeries=new JSONObject();
    JSONObject ramTotalSeries=new JSONObject();
    JSONObject ramUsedSeries=new JSONObject();
    JSONObject romAvailableSeries=new JSONObject();
    JSONObject romTotalSeries=new JSONObject();
    JSONObject romUsedSeries=new JSONObject();
    JSONObject cpuFrequencySeries=new JSONObject();
    JSONObject cpuUsedSeries=new JSONObject();
    JSONObject networkReceivedSeries=new JSONObject();
    JSONObject networkTransmitSeries=new JSONObject();
    JSONObject wifiSignalSeries=new JSONObject();
    JSONObject wifiLinkSpeedSeries=new JSONObject();
   
    // These names are the labels returned with each series, so callers see exactly these strings
    // and renaming one changes the output.
    batterySeries.put("name","Battarylevel");
    ramAvailableSeries.put("name","RAMavailable");
    ramTotalSeries.put("name","RAMTotal");
    ramUsedSeries.put("name","RAMUsed");
    romAvailableSeries.put("name","ROMavailable");
    romTotalSeries.put("name","ROMTotal");
    romUsedSeries.put("name","ROMUsed");
    cpuFrequencySeries.put("name","CPUFrequency");
    cpuUsedSeries.put("name","CPUusedPercentage");
    networkReceivedSeries.put("name","NetworkRecivedbytes");
    networkTransmitSeries.put("name","NetworkTransmitBytes");
    wifiSignalSeries.put("name","WifiSignalStrength");
    wifiLinkSpeedSeries.put("name","WifiLinkSpeed");
    
    // The trimmed client id is appended to the table name, so each client reads its own
    // rumuseractiontable_<id>.
    String clientId=Config.getClientId().trim();
    long startTimeMillis = Long.parseLong(startTime);
    long endTimeMillis = Long.parseLong(endTime);
    ArrayList<JSONArray> dataArray = null;
    JSONArray emptyGroup=new JSONArray();
    
    try
    {
      // sid is numeric; anything else is rejected before it reaches the SQL text
      String sidValue = (sid == null) ? null : String.valueOf(Long.parseLong(sid.trim()));
      // The window is scaled by 1000, and the end is padded by 60 before scaling: start 100 and
      // end 200 select timestamps from 100000 through 260000 inclusive.
      String query = "SELECT value from rumuseractiontable_"+clientId+" WHERE sid ="+sidValue+" and timestamp >="+(startTimeMillis*1000)+" and timestamp <="+((endTimeMillis+60)*1000)+" and eventtype = -7";
    
      Log.debugLog("NVDevicePerformance", "getdeviceperformance","","", " ueraction query ==" + query);
      String[] queryTable = {"rumuseractiontable"};
      long queryStart = System.currentTimeMillis();
      ResultSet rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTimeMillis, endTimeMillis, queryTable));
      long queryEnd = System.currentTimeMillis() - queryStart;
      long startendDiff=endTimeMillis-startTimeMillis;
      
      Log.queryDurationLog("NVDevicePerformance", "getdeviceperformance",startendDiff, queryEnd,nvquerytable.getStnQuery(query, startTimeMillis, endTimeMillis, queryTable));
      // When the rewritten query yields no result set, the same SQL is run directly against its
      // original table.
      if (rs == null)
      {
        rs = DBConnectionManager.executeQuery(query);
      }
      while (rs.next())
      {
       
       rawValues.add(rs.getString("value"));
      }
      Log.debugLog("NVDevicePerformance", "getdeviceperformance","","", " useraction querydata ==" + rawValues);
      
      for(int i=0 ;i < rawValues.size(); i++ )
      {
        // The stored value looks like a JSON array; removing the brackets and double quotes leaves
        // a plain comma list, e.g. ["a","b"] becomes a,b, ready to split.
        String str= (String) rawValues.get(i);
        str=str.replace("[", "");
        String str1 =str.replace("]", "");
        str1 = str1.replaceAll("\"", "");
        
        ArrayList<String>list =new ArrayList<String>(Arrays.asList(str1.split(",")));
        JSONArray layer=new JSONArray();
        
      	// Entries 0 to 12 are skipped. From entry 13 on, each record spans 14 entries: list[j] is
      	// the timestamp and list[j+1] to list[j+12] are the fixed readings. For a 27-entry list, j
      	// takes only the value 13: it reads entries 13 to 25 and, because 26 < 27, also the
      	// optional CPU-used entry 26.
      	for(int j=13;j<list.size();j+=14)
      	 {  
      	   JSONArray array1 =new JSONArray();
      		// The raw timestamp is cut to whole units by integer division, shifted by
      		// Config.getCavEpochDiff and scaled back: 1234567 becomes (1234 + diff) * 1000,
      		// dropping the 567. Every series below uses this same x value for the record.
      		array1.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
      		array1.add(Float.parseFloat(list.get(j+1).trim()));
      	   batteryPoints.add(array1);
      	   
      	    JSONArray array2 =new JSONArray();
      		  array2.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
      		  array2.add(Float.parseFloat(list.get(j+2).trim()));
      	    ramAvailablePoints.add(array2);
      	    
      	    JSONArray array3 =new JSONArray();
      	   array3.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
     		   array3.add(Float.parseFloat(list.get(j+3).trim()));
      	    ramTotalPoints.add(array3);
      	    
      	    JSONArray array4 =new JSONArray();
      		array4.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
    		  array4.add(Float.parseFloat(list.get(j+4).trim()));
      	    ramUsedPoints.add(array4);
      	    
      		 
      	    JSONArray array5 =new JSONArray();
      		array5.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
    		  array5.add(Float.parseFloat(list.get(j+5).trim()));
      	    romAvailablePoints.add(array5);
      	    
      		 
      	    JSONArray array6 =new JSONArray();
      		array6.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
    		  array6.add(Float.parseFloat(list.get(j+6).trim()));
      	    romTotalPoints.add(array6);
      	    
      		 
      	    JSONArray array7 =new JSONArray();
      		array7.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
    		  array7.add(Float.parseFloat(list.get(j+7).trim()));
      	    romUsedPoints.add(array7);
      	   
      		 
      	   JSONArray array8 =new JSONArray();
      	    array8.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
	  	    // CPU frequency is the only reading divided by 1000, e.g. 1800000 becomes 1800.0.
	  	    array8.add(Float.parseFloat(list.get(j+8).trim())/1000);
	  	    cpuFrequencyPoints.add(array8);
	  	    
	  	  JSONArray array9 =new JSONArray();
	  		array9.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
	  		array9.add(Float.parseFloat(list.get(j+9).trim()));
	  	  networkReceivedPoints.add(array9);
	  	  
	  	  JSONArray array10 =new JSONArray();
		     array10.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
		     array10.add(Float.parseFloat(list.get(j+10).trim()));
	  	  networkTransmitPoints.add(array10);
	  	  
	  	  JSONArray array11 =new JSONArray();
		     array11.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
		     array11.add(Float.parseFloat(list.get(j+11).trim()));
      	    wifiSignalPoints.add(array11);
      		
      	   JSONArray array12 =new JSONArray();
      	   array12.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
    	    array12.add(Float.parseFloat(list.get(j+12).trim()));
      	    wifiLinkSpeedPoints.add(array12);
      		
      	   
      	    
      	   // The CPU-used entry is optional: it is read only if it exists and is not blank or NaN,
      	   // so this series can hold fewer points than the others.
      	   if((j+13)<list.size())
      	   {
      		   if((list.get(j+13)!= null ) && !(list.get(j+13).trim().equals(""))  && !(list.get(j+13).trim().equals("NaN")) )
             {
      		       JSONArray array13 =new JSONArray();
      		        array13.add(((Long.parseLong(list.get(j).trim())/1000)+Config.getCavEpochDiff())*1000L);
    		        array13.add(Float.parseFloat(list.get(j+13).trim()));
    		       cpuUsedPoints.add(array13);
             }
      	  }
        }
        }
 
      // Series get their data only after all rows are parsed, so points from every row collect
      // into one series per metric.
      batterySeries.put("data",batteryPoints);
      ramAvailableSeries.put("data",ramAvailablePoints);
      ramTotalSeries.put("data",ramTotalPoints);
  		ramUsedSeries.put("data",ramUsedPoints);
      romAvailableSeries.put("data",romAvailablePoints);
   		romTotalSeries.put("data",romTotalPoints);
   		romUsedSeries.put("data",romUsedPoints);
   		cpuFrequencySeries.put("data",cpuFrequencyPoints);
   		cpuUsedSeries.put("data",cpuUsedPoints);
   		networkReceivedSeries.put("data",networkReceivedPoints);
   		networkTransmitSeries.put("data",networkTransmitPoints);
   		wifiSignalSeries.put("data",wifiSignalPoints);
   		wifiLinkSpeedSeries.put("data",wifiLinkSpeedPoints);
   		
   		batteryGroup.add(batterySeries);
      ramGroup.add(ramAvailableSeries);
      ramGroup.add(ramTotalSeries);
      ramGroup.add(ramUsedSeries);
      romGroup.add(romAvailableSeries);
      romGroup.add(romTotalSeries);
      romGroup.add(romUsedSeries);   
      cpuGroup.add(cpuFrequencySeries);
      cpuGroup.add(cpuUsedSeries);
      networkGroup.add(networkReceivedSeries);
      networkGroup.add(networkTransmitSeries);
      wifiGroup.add(wifiSignalSeries);
      wifiGroup.add(wifiLinkSpeedSeries);
      
      // Group order is positional and index 0 is always an empty array, so inserting or reordering
      // groups shifts every later index.
      finaldata.add(emptyGroup);
      finaldata.add(batteryGroup);
      finaldata.add(ramGroup);
      finaldata.add(romGroup);
      finaldata.add(cpuGroup);
      finaldata.add(networkGroup);
      finaldata.add(wifiGroup);
      
    }
    catch (Exception ex)
    {
     
      // Exceptions are logged, not rethrown. Groups are added to finaldata only at the very end,
      // so a failure anywhere above returns an empty array.
      Log.stackTraceLog("NVDeviceperformance", "getDeviceData", "","", "Exception",ex);
    }
    
		Log.debugLog("NVDeviceperformance", "getDeviceperformancedata", "","", "userdata=="+finaldata);
    return finaldata;
  }
}
