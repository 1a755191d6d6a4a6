package com.dorrerio.nv.util;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SearchContentInSnapshot {
	private final String className="SearchContentInSnapshot";
	
	private final int resultSetLength = 48;  //number of column 
	private String snapshotPath = null;
	
	public SearchContentInSnapshot(String snapshotPath)
	{
		this.snapshotPath = snapshotPath;
	}
	
	//searches the snapshot pages of one session for the search string
	//returns 1 if any page matches, else 0
	public int process(BigDecimal captureID, long sessionID, int pageSeq,  String searchString)
	{
		Log.debugLog(className, "process", "", "", "method called search string = "+ searchString);
		
		SearchContent searchContent = new SearchContent(this.snapshotPath);
		
		int totalHits = 0;
		try
		{
			int grepContent=0;
			for(int i=0; i < pageSeq; i++)
			{
				//it will take captureID, sessionID, Search String, pagsequence Value
				grepContent = searchContent.grepContent(captureID, sessionID, searchString, i);	
				if (grepContent != 0) //search found in snapshot
				{
					totalHits += 1;
					break;  //no need to check in all pages if found on 1 page
				}
			}
			Log.debugLog(className, "process", "", "", "No of session found - " + totalHits);
			return totalHits;
		}
		catch(Exception e)
		{
 			Log.stackTraceLog(className, "process", "", "", "Exception in processing result set", e);
			// Returns the hits counted so far, which is 0 unless a match was already found.
			return totalHits;
		}
		
	}
	
	
	/**
	 * Copies JDBC columns 1–48 into indices 0–47. A column that fails to read is logged and left
	 * null.
	 */
	private String[] getvaluesFromResultSet(ResultSet resultSet)
	{
		int i;
	    int columnIndex = 1; // coloumn index start from 1
	    String[] arrRow = new String[resultSetLength];

  		for(i=0; i<resultSetLength; i++, columnIndex++)
  		{
			try
			{
				arrRow[i] = resultSet.getString(columnIndex);
			}
			catch(SQLException e)
			{
				Log.stackTraceLog(className, "getvaluesFromResultSet", "", "", "Exception in fetching value from result set at index " + columnIndex, e);
			}
    		}

    		return arrRow;
	}

	/**
	 * Prints each row on one line with every value followed by "|".
	 */
	private static void printSearchResult(ArrayList<String[]> rowList)
	{
		for(String[] row : rowList)
		{
			for(int i=0; i<row.length; i++)
				System.out.print(row[i] + "|");
			System.out.println();
		}
	}

	public static void main()
	{
		String snapshotPath = "path";
		String searchString = "search";

		Object resultSet = null;
		SearchContentInSnapshot tempObj = new SearchContentInSnapshot(snapshotPath);
	}
 
}
