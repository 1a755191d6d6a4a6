/*
 * Tells whether a regular expression occurs in one stored page snapshot of a captured session.
 * grepContent builds the snapshot path from the root, session ID, an instance number taken from
 * the capture ID and the page sequence. The RUM_CAPTURE_PAGE_DUMP setting decides between a plain
 * and a .gz file. The file is then read whole and searched without regard to case, giving 1 for a
 * match and 0 otherwise, including when the file can't be opened or read.
 */
package com.dorrerio.nv.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class SearchContent {
	private String snapshotPath = null;
	private final String className="SearchContent";
	private final int partitionID=27;
	
	public SearchContent(String snapshotPath)
	{
		this.snapshotPath=snapshotPath;
	}
	
	//it will take capture ID, session ID, Search String, page sequence Value
	public int grepContent(BigDecimal captureID, long sessionID, String searchString, int pageSeqVal)
	{
		String snapshotFilePath;
		
		Log.debugLog(className, "grepContent", "", "", "method called");
		
		// first create file path
		snapshotFilePath = createSnapShotFilePath(captureID, sessionID, searchString, pageSeqVal);
		Log.debugLog(className, "grepContent", "", "", "filePath = " + snapshotFilePath);
		//now Search in this file
		return searchRegularExpresionInFileContent(searchString, snapshotFilePath);

	}

	/**
	 * Any open or read failure returns 0, so a missing snapshot looks the same as no match.
	 */
	private int searchRegularExpresionInFileContent(String searchString, String filePath)
	{
		Log.debugLog(className, "searchRegularExpresionInFileContent", "", "", "method called");
		BufferedReader br = null;
		FileInputStream fis = null;
		GZIPInputStream gis = null;
		
		try {
				//check for zip file
			if(filePath.endsWith(".gz")) 
			{
				fis = new FileInputStream(filePath);
				gis = new GZIPInputStream(fis);
			 	br = new BufferedReader(new InputStreamReader(gis));
			}
			else
			{
				//File exist in un-zipped format so just read it with buffered reader
				br = new BufferedReader(new FileReader(filePath));
			}
			
		} catch (FileNotFoundException e) {
			  Log.stackTraceLog(className, "searchRegularExpresionInFileContent", "", "", "Exception in file", e);
			  return 0;
		}catch (IOException e){
			  Log.stackTraceLog(className, "searchRegularExpresionInFileContent", "", "", "Exception in file", e);
			  return 0;
		}
		
		StringBuilder allLines = new StringBuilder();
		try
		{
			if (br == null)
			{
				throw new NullPointerException();
			}
			// Lines are joined with no separator, so a pattern can match across the end of one
			// line and the start of the next.
			while (br.ready())
			{
				allLines.append(br.readLine());
			}
			br.close();	
		}
		catch(Exception e)
		{
			  Log.stackTraceLog(className, "searchRegularExpresionInFileContent", "", "", "Exception in reading file", e);
			  return 0;
		}
		finally
		{
			try 
			{
				if (br != null)
				   br.close();
			}
			catch(IOException e)
			{
	   		   Log.stackTraceLog(className, "searchRegularExpresionInFileContent", "", "", "Exception", e);
			}
			try 
			{
				if (gis != null)
				   gis.close();
			}
			catch(IOException e)
			{
	   		   Log.stackTraceLog(className, "searchRegularExpresionInFileContent", "", "", "Exception", e);
			}
			try
			{
				if(fis != null)
				fis.close();
			}
			catch(IOException e)
			{
	   		   Log.stackTraceLog(className, "searchRegularExpresionInFileContent", "", "", "Exception", e);
			}
		}
		
		// searchString is a regular expression, so '.' or '(' keep their regex meaning, and an
		// invalid pattern throws PatternSyntaxException out of this method.
		Pattern pattern = Pattern.compile(searchString, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(allLines.toString());
		
		if (matcher.find())
			return 1;  //search string found 
		else
			return 0;
		
	}

	/**
	 * Builds <snapshotPath>/<sessionID>/<instance>/snapshot/capture_<captureID>_<pageSeqId>, with
	 * ".gz" added unless the first space-separated token of RUM_CAPTURE_PAGE_DUMP is "1".
	 */
	private String createSnapShotFilePath(BigDecimal captureID, long sessionID, String searchString, int pageSeqId) 
	{
		String pageDetails;
		String page_dump[];
	 	NVKeywordsParser rumPar = new NVKeywordsParser();
		pageDetails = Config.getRumConfigValue("RUM_CAPTURE_PAGE_DUMP");
	
		page_dump =  pageDetails.split(" ");
		Log.debugLog(className, "createSnapShotFilePath", "", "", "page dump condition -" + page_dump[0]);
		if (page_dump[0].equals("1")) {

		//return path with un-zipped file
			return this.snapshotPath + File.separator + sessionID + File.separator + getHpdInstance(captureID) +File.separator+
			"snapshot" + File.separator +"capture_" + captureID+ "_" + pageSeqId;
		}
		else
		{
		// return path with zipped file
		  return this.snapshotPath + File.separator + sessionID + File.separator + getHpdInstance(captureID) +File.separator+
		"snapshot" + File.separator +"capture_" + captureID+ "_" + pageSeqId + ".gz";
		}
	}

	/**
	 * Returns bits 24 to 31 of the capture ID's long value as three digits; 33554433 (2 × 16777216
	 * + 1) shifts to 2 and formats as "002".
	 */
	private String getHpdInstance(BigDecimal jobId)
	{
		int bitsToRightShift = 24;
		long mask = 255;
		//Apply right Shift and &
		int hpdInstance =  (int) ((jobId.longValue() >> bitsToRightShift) & mask);
		//pad to three digits with leading zeros
		return String.format("%03d", hpdInstance);
	}
}
