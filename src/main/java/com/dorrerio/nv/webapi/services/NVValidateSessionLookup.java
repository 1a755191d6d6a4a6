/*
 * Tails pipe-delimited lookup files named lookup.<partition>.cvs under the rum/bot_lookup
 * directory and bulk-loads their new rows into a per-day, per-client PostgreSQL table with COPY.
 * run reads the idle time and the saved partition and offset, or falls back to the lowest-sorting
 * file name. runner then loops forever: it copies the text past the offset, saves
 * "partition|offset" to the .offset file, and either moves to the next day's partition or sleeps.
 * copyDataToDB creates the target table through external commands when checkTable finds none.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.CmdExec;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

public class NVValidateSessionLookup implements Runnable
{

	private static final String className = "NVValidateSessionLookup";
	String currentParrition = null;
	/**
	 * Number of characters already copied from the current partition's file, counted in the buffer
	 * runner builds, where each line ends in a single newline.
	 */
	long offset;
	String clientid = Config.getClientId();
	/**
	 * Pause in milliseconds between passes and after errors.
	 */
	int IDLE_TIMER = 60000;
	String rumPath = Config.getHPDRootPath() + "/rum";
	private FileReader fr;
	private BufferedReader br;
	private FileWriter fw;
	private File fl;
	/**
	 * Holds one line "partition|offset". It is rewritten after each pass and read once at startup.
	 */
	String offsetpath = rumPath + "/bot_lookup" + "/.offset";

	@Override
	public void run()
	{
		if(Log.getDebugLevel() > 3)
		{
			Log.debugLog(className, "threadrun", "", "", "Run Method Start ");
		}
		String time = Config.getValue("nv.lookupthread.idletime");
		if (time != null)
		{
			try
			{
				IDLE_TIMER = Integer.parseInt(time);
				// Values under one minute are raised to one minute. A non-numeric value leaves the
				// default through the empty catch.
				if (IDLE_TIMER < 60000)
				{
					IDLE_TIMER = 60000;
				}
			}
			catch (Exception e)
			{
			}
		}
		// The saved position is restored first, so a restart resumes mid-file instead of copying
		// rows again.
		read_offset();
		if (currentParrition == null)
		{
			getFirstPartitionFile();
		}
		runner();

	}

	private void getFirstPartitionFile()
	{
		String path = rumPath + "/bot_lookup/";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		File[] directoryListing = dir.listFiles();
		ArrayList<String> files = new ArrayList<>();

		// With no entries the partition stays null, and runner sleeps and retries.
		if (directoryListing.length == 0)
		{
			System.out.println("The directory is empty");
		}
		else
		{
			for (File child : directoryListing)
			{
				// Keeps the text between the first and second dots, so lookup.X.cvs yields X. The
				// .offset file yields "offset", which sorts after any digit string, so the oldest
				// yyyyMMdd partition comes first.
				files.add(child.getName().split("\\.")[1]);
			}
			Collections.sort(files);
			currentParrition = files.get(0);
			offset = 0;
		}
	}

	private void runner()
	{
		while (true)
		{
			if (currentParrition == null)
			{
				getFirstPartitionFile();
				if (currentParrition == null)
				{
					try
					{
						Thread.sleep(IDLE_TIMER);
					}
					catch (InterruptedException e)
					{
					}
					continue;

				}
			}
			String fileName = "lookup." + this.currentParrition + ".cvs";
			String csvfile = rumPath + "/bot_lookup" + "/" + fileName;
			String table_name = "nvsessionvalidationlookuphistory_" + this.currentParrition + "_" + Config.getClientId();
			String colList = "(sid , sessionstarttime , appsessionid , bot , client_auth , nvsession)";
			try
			{
				File f1 = new File(csvfile);

				if (!f1.exists())
				{
					// A new file starts the partition at offset zero and saves that at once, so a
					// restart does not apply an old offset to the new partition.
					f1.createNewFile();
					this.offset = 0;
					fl = new File(offsetpath); // reset the offset file for the new partition
					fw = new FileWriter(fl);
					fw.write(this.currentParrition + "|" + String.valueOf(0));
					fw.close();
				}

				// Read the CSV file up to its last complete line
				fr = new FileReader(csvfile);
				StringBuilder raw = new StringBuilder();
				char[] cbuf = new char[8192];
				int n;
				while ((n = fr.read(cbuf)) != -1)
				{
					raw.append(cbuf, 0, n);
				}
				// For "a|1\nb|2" the last newline is at 3, so end is 4 and only "a|1\n" is kept;
				// the partial line waits for a later pass. The carriage-return search starts at
				// length minus two, so a final lone CR, possibly half of a CRLF, does not count as
				// a line end. Text with no line end gives end 0.
				int end = Math.max(raw.lastIndexOf("\n"), raw.lastIndexOf("\r", raw.length() - 2)) + 1;
				br = new BufferedReader(new StringReader(raw.substring(0, end)));

				// File to StringBuffer
				StringBuffer sb = new StringBuffer();
				long ioffset = 0;
				String line = "";
				// readLine drops LF, CR and CRLF endings, and each line is re-ended with one LF.
				// The offset therefore counts characters in this form, not file bytes.
				while ((line = br.readLine()) != null)
				{
					long len = line.length();
					sb.append(line);
					sb.append("\n");
				}
				br.close();
				fr.close();

				StringReader reader;
				// Only characters past the saved offset are copied. With a 500-character buffer
				// and offset 320, characters 320 to 499 go to the database and the offset becomes
				// 500. A failed copy throws before the offset moves, so the next pass copies them
				// again.
				String newReadAbleData = sb.substring((int) this.offset, sb.length());
				reader = new StringReader(newReadAbleData);
				copyDataToDB(reader, table_name, colList);
				this.offset = sb.length();

				fl = new File(offsetpath); // Store the new offset
				fw = new FileWriter(fl);
				fw.write(this.currentParrition + "|" + this.offset);
				fw.close();

				// The read loop ends only when line is null, so this branch runs after each
				// successful pass.
				if (line == null || line.length() == 0)
				{
					// On a day change the loop continues without sleeping, so a thread several
					// days behind steps through one partition per pass.
					if (true == checkPartitionChanged())
					{
						continue;
					}
					try
					{
						Thread.sleep(IDLE_TIMER);
					}
					catch (InterruptedException e)
					{
						// nothing to do
					}
				}
			}
			catch (Exception e)
			{
				// The offset is not advanced on failure, so the same rows are tried again after
				// the pause.
				Log.stackTraceLog(className, "runner", "", "", "Exception", e);
				try
				{
					Thread.sleep(IDLE_TIMER);
				}
				catch (InterruptedException ie)
				{
				}
			}
		}
	}

	/**
	 * Loads the reader's rows into table_name and creates the day table first if it is missing.
	 * Any failure is logged and rethrown unchecked, and runner relies on that to keep its offset.
	 * The pooled connection is closed in every case.
	 */
	public void copyDataToDB(StringReader reader, String table_name, String colList)
	{
		Connection connection = null;
		try
		{
			// First Check table is exist or not
			if (!this.checkTable(table_name))
			{
				String dateOfPartition = this.currentParrition + "0000000";

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				long epoch = sdf.parse(dateOfPartition).getTime();

				String startTime = Long.toString(epoch / 1000 - Config.getCavEpochDiff());
				// endTime is 86399 seconds after startTime, which covers the partition day up to
				// its last second. Both values are shifted by Config.getCavEpochDiff().
				String endTime = Long.toString((epoch + 86399000) / 1000 - Config.getCavEpochDiff());

				CmdExec cmdExec = new CmdExec();
				cmdExec.getResultByCommand("nr_create_partition_table", " " + this.currentParrition + " " + Config.getClientId() + " nvsessionvalidationlookuphistory.csv", 2, "appuser", "appuser");
				cmdExec.getResultByCommand("nr_create_check_constraint", " -PN " + this.currentParrition + " -CI " + Config.getClientId() + " -ST " + startTime + " -ET " + endTime + " -CN nvsessionvalidationlookuphistory.csv", 2, "appuser", "appuser");
			}
			connection = DBConnectionManager.getConnection();

			CopyManager copyManager = new CopyManager((BaseConnection) connection); // give connection object from pool

			// Fields are split on "|", and an empty field is stored as SQL NULL.
			copyManager.copyIn("COPY " + table_name.trim() + " " + colList + " FROM STDIN with delimiter '|' null as ''", reader);
		}
		catch (Exception e)
		{
			Log.stackTraceLog(className, "copyDataToDB", "", "", "Exception", e);
			throw new RuntimeException(e);
		}
		finally
		{
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (Exception e)
				{
					Log.stackTraceLog(className, "copyDataToDB", "", "", "Exception", e);
				}
			}
		}
	}

	/**
	 * Matches the name as an anchored regular expression against information_schema.tables, and
	 * any row gives true. A query error is logged and reported as false, which makes copyDataToDB
	 * try to create the table.
	 */
	public boolean checkTable(String tableName)
	{
		ResultSet rs = null;
		try
		{
			rs = DBConnectionManager.executeQuery("select * from information_schema.tables where table_name ~'^" + tableName.trim() + "$'");
			if (rs.next())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			Log.stackTraceLog(className, "checktable", "", "", "Exception", e);

		}
		return false;
	}

	/**
	 * Left-pads with zeros to the given width, so 7 with width 2 gives "07". Longer numbers come
	 * back unchanged.
	 */
	private String toNDigit(long number, int digit)
	{
		String n = Long.toString(number);
		if (n.length() < digit)
		{
			int difference = digit - n.length();
			for (int i = 0; i < difference; i++)
			{
				n = '0' + n;
			}
		}
		return n;
	}

	private String toNDigit(int number, int digit)
	{
		return toNDigit((long) number, digit);
	}

	/**
	 * Parses yyyyMMdd and adds one day through Calendar, so month and year ends roll over. If
	 * parsing fails the calendar keeps the current time, and the result is tomorrow's date.
	 */
	private String getNextPartition(String oldPartitionTable)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		try
		{
			cal.setTime(sdf.parse(oldPartitionTable));
		}
		catch (ParseException e)
		{
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return sdf.format(cal.getTime());
	}

	/**
	 * Compares today's yyyyMMdd with the current partition as numbers, which orders them by date.
	 * If today is later, the partition moves to the following day and the offset resets to zero;
	 * runner's next pass saves the new position.
	 */
	private boolean checkPartitionChanged()
	{
		Date date = new Date();
		String sysDate = toNDigit(date.getYear() + 1900, 4) + toNDigit(date.getMonth() + 1, 2) + toNDigit(date.getDate(), 2);
		Long currentPar = Long.parseLong(currentParrition);
		if (Long.valueOf(Long.parseLong(sysDate)) > currentPar)
		{
			currentParrition = getNextPartition(currentParrition);
			offset = 0;
			return true;
		}
		return false;
	}

	private void read_offset()
	{
		try
		{
			fl = new File(offsetpath);
			if (!fl.exists())
				return;
			String line;
			br = new BufferedReader(new FileReader(fl));
			// Each line overwrites both fields, so the last line wins. A read or parse error is
			// logged and leaves whatever was already set.
			while ((line = br.readLine()) != null)
			{
				currentParrition = line.split("\\|")[0];
				offset = Long.parseLong(line.split("\\|")[1]);
			}
			br.close();
		}
		catch (Exception e)
		{
			Log.stackTraceLog(className, "read_offset", "", "", "Exception", e);
		}
	}

}
