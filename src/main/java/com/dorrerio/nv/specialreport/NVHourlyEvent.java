package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;

import java.sql.ResultSet;

import org.json.simple.JSONArray;

public class NVHourlyEvent extends NVFilters
{

	String className = "NVHourlyEvent";
	String[] Headers;

	/**
	 * Holds the counts for one event row; bucketValues[j] belongs under the column header
	 * Headers[j + 1].
	 */
	class HourlyEventDTO
	{
		String EventName;
		long[] bucketValues;
	}

	HourlyEventDTO[] data;

	public String getQuery(long startTime, long endTime, FilterCriteria filters)
	{

		Log.debugLog(className, "getQuery", "", "", "<==method start===>");

		String query = "";
		String event = "";
		String eventid = getEventId(filters);
		// Converts the millisecond inputs into seconds on the same shifted epoch as the table's
		// timestamp column; the query adds the difference back before it formats the time.
		startTime = startTime / 1000 - Config.getCavEpochDiff();
		endTime = endTime / 1000 - Config.getCavEpochDiff();
		// Hourly buckets are formatted as day, month and hour, while any other mode groups by day
		// only.
		if (filters.bucketMode.equalsIgnoreCase("Hourly"))
		{
			query = "with data as (select eventid,to_char(to_timestamp(timestamp + " + Config.getCavEpochDiff() + "),'DD:MON HH24:00') as time,count(*) from nveventsrecordtable_" + Config.getClientId() + " where timestamp >= " + startTime + " and timestamp <" + endTime;
		}
		else
		{
			query = "with data as (select eventid,to_char(to_timestamp(timestamp + " + Config.getCavEpochDiff() + "),'DD:MON') as time,count(*) from nveventsrecordtable_" + Config.getClientId() + " where timestamp >= " + startTime + " and timestamp <" + endTime;

		}

		// restrict to the selected events, if any
		if (!eventid.equals("null") && !eventid.isEmpty())
		{
			event = " and eventid in (" + eventid + ")";
		}

		query = query + event + "group by eventid,time ) select name,time,count from data as a ,nveventstable_" + Config.getClientId() + " as b where a.eventid= mask order by eventid,time";

		Log.debugLog(className, "getQuery", "", "", "finalquery===" + query);
		return query;
	}

	/**
	 * Joins the event ids of the stored criteria with commas, so ids 4 and 9 give "4,9". The
	 * argument is never read. An empty event list gives an empty string, which getQuery treats as
	 * no event restriction.
	 */
	public String getEventId(Object filters1)
	{

		String eventidlist = "";
		for (int i = 0; i < filters.event.size(); i++)
		{
			FilterCriteria.eventDetail eventFilter = filters.event.get(i);
			if (eventidlist == "")
			{

				eventidlist = eventidlist + eventFilter.eventid;

			}
			else
			{
				eventidlist = eventidlist + "," + eventFilter.eventid;
			}

		}
		Log.debugLog(className, "getEventId", "", "", "Event list===" + eventidlist);
		return eventidlist;
	}

	public JSONArray execute(String startTime, String endTime, Object filters)
	{
		Log.debugLog(className, "execute", "", "", "<====method start====>");
		super.execute(startTime, endTime, filters);
		this.init();

		String query = getQuery(Long.parseLong(startTime), Long.parseLong(endTime), this.filters);

		ResultSet resultset = null;
		try
		{
			String tableName[] = { "nveventsrecordtable", "nveventstable" };
			resultset = NVSpecialReportUtility.executeNative(query, startTime, endTime, tableName);

			if (resultset != null)
			{
				this.fillData(resultset);
			}
		}
		catch (Exception e)
		{
			// When the query fails, the zero-filled cells that init created are still converted
			// and returned.
			System.out.println(e);
		}

		String data[][] = getData();
		return reportUtil.convertJSONFormatData(data);

	}

	/**
	 * In hourly mode, a bucketCounts of 0 becomes 24 buckets and startTime = endTime - 3600*24*1,
	 * which is one day back. In any other mode it becomes 7 buckets with factor 24, so startTime =
	 * endTime - 604800 seconds.
	 */
	public void init()
	{

		Log.debugLog(className, "init", "", "", "<====method start====>");
		int factor = 1;
		if (filters.bucketMode.equalsIgnoreCase("Hourly"))
		{
			factor = 1;

			if (filters.bucketCounts == 0)
			{
				filters.bucketCounts = 24;
			}
		}
		else
		{
			factor = 24;

			if (filters.bucketCounts == 0)
			{
				filters.bucketCounts = 7;
			}
		}

		startTime = endTime - (3600 * filters.bucketCounts * factor);

		Log.debugLog(className, "init", "", "", "startTime" + startTime);

		Headers = new String[filters.bucketCounts + 1];
		Headers[0] = "EventName";

		// Walks from the oldest bucket to the newest, so with 24 buckets Headers[1] is 23 hours
		// before endTime and Headers[24] is the end hour.
		for (int i = filters.bucketCounts - 1; i >= 0; i--)
		{
			if (filters.bucketMode.equalsIgnoreCase("Hourly"))
			{
				String date = ExecutionDateTime.convertDateTimeStampToFormattedString((endTime - i * 3600) * 1000L, "dd:MMM HH:00", ExecutionDateTime.getSystemTimeZoneUTCOffset());
				String[] dateParts = date.split(" ");
				// Keeps only the HH:00 part of the date, so it can be compared with the hour part
				// of the query's time column.
				Headers[filters.bucketCounts - i] = dateParts[1];
			}
			else
			{

				String date = ExecutionDateTime.convertDateTimeStampToFormattedString((endTime - i * 24 * 3600) * 1000L, "dd:MMM", ExecutionDateTime.getSystemTimeZoneUTCOffset());
				Headers[filters.bucketCounts - i] = date;

			}
		}
		data = new HourlyEventDTO[filters.event.size()];
		for (int i = 0; i < filters.event.size(); i++)
		{
			data[i] = new HourlyEventDTO();
			try
			{
				FilterCriteria.eventDetail eventFilter = filters.event.get(i);
				data[i].EventName = eventFilter.eventName;
				data[i].bucketValues = new long[filters.bucketCounts];
			}
			catch (Exception ex)
			{
				System.out.println(ex);
			}

			for (int j = 0; j < filters.bucketCounts; j++)
			{
				data[i].bucketValues[j] = 0;
			}
		}
	}

	public void fillData(ResultSet resulset)
	{

		Log.debugLog(className, "fillData", "", "", "<====method start====>");
		String tempHeader;

		int rowidx = -1;
		int colidx = -1;
		try
		{
			while (resulset.next())
			{
				String name = resulset.getString(1);
				String time = resulset.getString(2);
				String count = resulset.getString(3);

				colidx = -1;
				rowidx = -1;

				// find index in row

				for (int i = 0; i < filters.event.size(); i++)
				{

					String eventName = filters.event.get(i).getEventName();
					String tempEvent = "";
					// Only these three event names get a match key: the full name, the part before
					// the slash, or the part before the parenthesis. A result row's name must
					// equal that key for the row to be selected.
					if (eventName.equals("ApplicationRestartRequired"))
					{
						tempEvent = eventName;
					}
					if (eventName.equals("PageFreezed/ACE"))
					{
						tempEvent = eventName.split("/")[0];
					}
					if (eventName.equals("VerySlowServerResponseTime(>3 sec)"))
					{
						tempEvent = eventName.split("\\(")[0];
					}

					if (name.equals(tempEvent))
					{
						rowidx = i;
						System.out.println("rowidx===" + rowidx);
						break;
					}
				}

				// find index in column
				for (int i = 1; i < Headers.length; i++)
				{

					tempHeader = "";
					// In hourly mode the query time looks like "DD:MON HH24:00", so the hour part
					// after the space is compared with the header, ignoring case.
					if (filters.bucketMode.equalsIgnoreCase("Hourly"))
					{
						tempHeader = time.split(" ")[1];

					}
					else
					{
						tempHeader = time;
					}

					if (Headers[i].equalsIgnoreCase(tempHeader))
					{
						System.out.println("colidx===" + colidx);
						// Header index i maps to count index i - 1, because Headers[0] holds the
						// label.
						colidx = i - 1;
						break;
					}
				}

				// A result row whose event or time matches no cell is dropped, and a later row for
				// the same cell overwrites the earlier count.
				if (colidx != -1 && rowidx != -1)
					data[rowidx].bucketValues[colidx] = Long.parseLong(count);

			}
		}
		catch (Exception e)
		{
			System.out.println("Exception ====" + e);
		}
	}

	public String[][] getData()
	{

		// Row 0 holds the headers, and row i + 1 holds the label and counts of event i.
		String data[][] = new String[filters.event.size() + 1][Headers.length];
		for (int j = 0; j < Headers.length; j++)
		{
			data[0][j] = Headers[j];
		}
		int index = 0;
		for (int i = 0; i < filters.event.size(); i++)
		{
			index++;
			data[index][0] = "" + this.data[i].EventName;
			for (int j = 0; j < this.data[i].bucketValues.length; j++)
			{
				data[index][j + 1] = "" + this.data[i].bucketValues[j];
			}

		}
		return data;
	}

}
