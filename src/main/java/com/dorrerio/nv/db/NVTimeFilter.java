/*
 * Holds the time window of a query as strings and turns it into epoch milliseconds, or into
 * seconds offset by Config.getCavEpochDiff(). The start comes from a relative range name in last,
 * from a custom hours-and-minutes span when last is "Custom", or from startTime when last is
 * empty. The end comes from endTime, or from the current time when endTime is empty. Callers set
 * the fields through the setters, then read the numeric bounds.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

 /*Structure for filter the data (time aspect)*/	
public class NVTimeFilter  {

	String last;
	String customHour;
	String startTime;
	String endTime;

	/**
	 * Tag passed to Log.debugLog when working out the start time fails.
	 */
	String ClassName = "NVTimeFilter";

	public NVTimeFilter() 
	{
		last = "";
		customHour = "";
		startTime="";
		endTime="";
	}

	public String getCustomHour() 
	{
		return customHour;
	}

	public void setCustomHour(String customHour) 
	{
		this.customHour = customHour;
	}

	public String getLast() {
		return last;
	}

	public void setLast(String last)
	{
		this.last = last;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) 
	{
		this.startTime = startTime;
	}

	public String getEndTime(){
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public long getStartTimeInMS()
	{
	 	String duration = getLast();
		Long startTime = System.currentTimeMillis();
		
                try 
                {
                      	// Any exception in these branches is caught below, and startTime is only
                      	// reassigned on success, so the method then returns the current time
                      	// instead of throwing.
                      	if (duration.equals("") || duration.equals("Custom"))
			{
				if (duration.equals("Custom"))
				{
					// custom hour is "<hours> <sep> <minutes> ..."
					String[] custom = getCustomHour().split(" ");
					int hour = Integer.parseInt(custom[0]);
					int minute = Integer.parseInt(custom[2]);
					// Example: custom hour "2 h 30" gives hour 2 and minute 30, so the start is
					// 150 minutes, or 9,000,000 ms, before now.
					startTime = (startTime - ((hour*60)+minute)*60*1000);
				}
				else 
				{
                                        try 
					{
                                                // Numeric text is taken as epoch milliseconds;
                                                // otherwise it is parsed as MM/dd/yy HH:mm:ss using
                                                // the system UTC offset.
                                                startTime = Long.valueOf(getStartTime());
                                        } catch(Exception ex) {
                                                startTime = ExecutionDateTime.convertFormattedDateToMilliscond(getStartTime(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
                                        }
				}
                        } else
			{
				startTime = NVUtils.getLastViewStartTimeInMillis(duration);
			}
		} catch(Exception ex) {
                        Log.debugLog(ClassName, "setStartTimeInMillis", "", "", "Error "+ex);
                }

		return startTime;
	}//getStartTimeInMs

	public long getEndTimeInMS() 
	{
		long endTime = 0;		
	
		// An empty end means the window runs up to now.
		if (getEndTime().equals("")) 
		{
			endTime = System.currentTimeMillis();
		} else {
			try {
	 				endTime = Long.valueOf(getEndTime());
			} catch(Exception ex) {
                               endTime= ExecutionDateTime.convertFormattedDateToMilliscond(getEndTime(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
                        }
		}

		return endTime;
	}//getEndTimeInMS

	public long getStartTimeStampRelToCavEpoch()
	{
		long startTimeStamp =  getStartTimeInMS();
		// Integer division drops the milliseconds before the offset is subtracted, e.g. 5,999 ms
		// becomes 5 s.
		startTimeStamp = startTimeStamp/1000 - Config.getCavEpochDiff();//convert into cav epoch seconds
		return startTimeStamp;
			
	}

	public long getEndTimeStampRelToCavEpoch()
	{
		long endTimeStamp =  getEndTimeInMS();
		endTimeStamp = endTimeStamp/1000 - Config.getCavEpochDiff();

		return endTimeStamp;
	}
}//NVTimeFilter class
