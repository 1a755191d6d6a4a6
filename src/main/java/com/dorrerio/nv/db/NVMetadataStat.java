/*
 * Hands out metadata lists cached in instance fields. getMetadata fills a map once with ten
 * NVDataContainer lists under integer keys 0 to 9 and returns that same map on later calls;
 * getLocationMetaData caches the location list the same way. The private converters turn JDBC
 * result sets into "id:text" strings, and closeDBResources closes whichever statement, result set
 * and connection fields are set.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NVMetadataStat extends NVQueryStrings {
	
 /**
  * These JDBC fields are the resources closeDBResources closes when they are non-null.
  */
 Connection con;
 /**
  * Instance cache returned by getMetadata, separate from the local map of the same name in
  * convertRSToCollection.
  */
 Map<Integer, ArrayList<String>> metadataMap = new HashMap<Integer, ArrayList<String>>();
 ArrayList<String> lstLocationMetaData;
 PreparedStatement pstmt;
 ResultSet rs;
 
	public  Map<Integer, ArrayList<String>> getMetadata() {
		Log.debugLog(className, "getMetadata", "", "", "Method starts");

		// Any non-empty map counts as loaded, so the container is consulted only on the first call
		// per instance.
		if (metadataMap.size() > 0) {
			// return metadata from memory
			Log.debugLog(className, "getMetadata", "", "", "metadata found in memory");
			return metadataMap;
		}
		
		// The integer keys fix the list types: 0 pages, 1 browsers, 2 locations, 3 access, 4
		// screen sizes, 5 channels, 6 custom data, 7 platforms, 8 mobile carriers, 9 connection
		// types. Callers must use the same numbers.
		metadataMap.put(0, NVDataContainer.getPageList());
		metadataMap.put(1, NVDataContainer.getBrowserList());
		metadataMap.put(2, NVDataContainer.getLocationList());
		metadataMap.put(3, NVDataContainer.getAccessList());
		metadataMap.put(4, NVDataContainer.getScreenSizeList());
		metadataMap.put(5, NVDataContainer.getChannelList());
		metadataMap.put(6, NVDataContainer.getCustomDataList());
		metadataMap.put(7, NVDataContainer.getPlatformList());
		metadataMap.put(8, NVDataContainer.getMobileCarrierList());
		metadataMap.put(9, NVDataContainer.getConnectionTypeList());

		return metadataMap;
	}

	private ArrayList<String> convertPageRSToList(ResultSet resultSet) {
		ArrayList<String> pageArrayList = new ArrayList<String>();
		try {
			String sPageName = "";
			// Column 1 is the integer id and column 2 the name; row (12, "Home") becomes
			// "12:Home".
			while (resultSet.next()) {
				int iPageId = resultSet.getInt(1);
				sPageName = resultSet.getString(2);
				pageArrayList.add(iPageId + ":" + sPageName);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "convertPageRSToList", "", "", "Exception : ", e);
		}
		return pageArrayList;
	}

	public ArrayList<String> getLocationMetaData() {
		Log.debugLog(className, "getLocationMetaData", "", "", "Method starts");

		// The check is for null rather than emptiness, so an empty list, once fetched, is still
		// returned from memory.
		if (null != lstLocationMetaData) {
			// metadata already stored in memory
			Log.debugLog(className, "getLocationMetaData", "", "", "metadata found in memory");
			return lstLocationMetaData;
		}
		lstLocationMetaData =  NVDataContainer.getLocationList();
		
		return lstLocationMetaData;
	}

	private ArrayList<String> convertLocationResultSetToList(ResultSet resultSet) {

		ArrayList<String> locationArrayList = new ArrayList<String>();

		try {
			while (resultSet.next()) {
				String sLocationMetadata = "";
				int country_id = resultSet.getInt(1);
				String countryName = resultSet.getString(2);
				String regionName = resultSet.getString(3);

				// A null or blank region gives "id:country". Otherwise the region comes before the
				// country: (7, "US", "Texas") becomes "7:Texas,US".
				if (null == regionName || "".equals(regionName.trim())) {
					sLocationMetadata = country_id + ":" + countryName;
				} else {
					sLocationMetadata = country_id + ":" + regionName + "," + countryName;
				}
				locationArrayList.add(sLocationMetadata);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "convertLocationResultSetToList", "", "", "Exception : ", e);
		}
		return locationArrayList;
	}
	
	private void closeDBResources() {
		Log.debugLog(className, "closeDBResources", "", "", "Method Start");
		try {
			// Closes the statement, then the result set, then the connection. An SQLException from
			// one close skips the closes after it.
			if (null != pstmt) {
				pstmt.close();
			}
			if (null != rs) {
				rs.close();
			}
			if (null != con) {
				con.close(); // Close database connection
			}
		} catch (SQLException e) {
			Log.stackTraceLog(className, "getMetadata", "", "", "Exception : ", e);
		}

	}
	
	/**
	 * Unlike the other converters, this one passes SQLException to its caller instead of logging
	 * it.
	 */
	private Map<Integer, ArrayList<String>> convertRSToCollection(ResultSet resultSet) throws SQLException {
		Log.debugLog(className, "convertRSToCollection", "", "", "Method Start");
		
		Map<Integer, ArrayList<String>> metadataMap = new HashMap<Integer, ArrayList<String>>();
		
		while(resultSet.next()){
			int iMetadataType = resultSet.getInt(1);
			int iMetadataID = resultSet.getInt(2);
			String sMetadataDATA = resultSet.getString(3);
			// Groups rows by the type in column 1. Rows (1,4,"Chrome") and (1,5,"Safari") give key
			// 1 mapped to ["4:Chrome","5:Safari"], in row order.
			if(metadataMap.containsKey(iMetadataType)){
				metadataMap.get(iMetadataType).add(iMetadataID+":"+sMetadataDATA);
			}else{
				ArrayList<String> metadataArrayList = new ArrayList<String>();
				metadataArrayList.add(iMetadataID+":"+sMetadataDATA);
				metadataMap.put(iMetadataType, metadataArrayList);
			}
		}
		return metadataMap;
	} 
}
