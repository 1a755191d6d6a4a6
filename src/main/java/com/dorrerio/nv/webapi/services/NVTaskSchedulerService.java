package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Parses and normalises scheduler task requests and keeps them in the tables schedulertask_<suffix>
 * and reporttable_<suffix>, named by the work directory.
 */
public class NVTaskSchedulerService {

	private static final String className = "NVTaskSchedulerService";
	/**
	 * Rewrites date fields as epoch milliseconds, using the "MM/dd/yy HH:mm:ss" format and the
	 * system UTC offset, and stores the task. It returns false on any parse, conversion or SQL error.
	 */
	public boolean addschulertask(String scheduletask){
		Connection connection = null;
		PreparedStatement ps = null;
		try {
			JSONParser parser = new JSONParser();
			JSONObject scheduletaskobj =  (JSONObject) parser.parse(scheduletask);
			String workPath  = Config.getWorkPath();
			String testRunName = workPath.substring((workPath.lastIndexOf('/')) +1 );
			JSONObject temp = (JSONObject) scheduletaskobj.get("taskObj");

		

			// "0" is left as is. Any other value is replaced by its millisecond string.
			if (!temp.get("expiryTime").equals("0")) {

				long expiryTime = ExecutionDateTime.convertFormattedDateToMilliscond((String) temp.get("expiryTime"),"MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneUTCOffset());

				temp.remove("expiryTime");
				temp.put("expiryTime", expiryTime + "");
			}

			String taskstr = scheduletaskobj.get("taskid") + "";
			// taskid must be an integer string. A value of -1 skips the dataTime conversion.
			int task = Integer.parseInt(taskstr);
			int newtask = Integer.parseInt(taskstr);

			

			if (task != -1 && ((temp.get("task") + "").equals("report") || !(temp.get("task") + "").equals("rsync"))) {
				System.out.println("enter inside if ");
				scheduletaskobj.put("taskid", task + "");
				
				System.out.println("enter inside if dataTime == " +scheduletaskobj.get("dataTime"));
				// dataTime is "old-new". A new part of "0" leaves it unchanged. Otherwise it
				// becomes "oldMs&newMs". Input with no "-" throws and returns false.
				if(!(scheduletaskobj.get("dataTime")+"").split("-")[1].equals("0"))
				{
					System.out.println("enter inside is of if  ");
					String oldTime = ((scheduletaskobj.get("dataTime")+"").split("-")[0]);
					String newTime = ((scheduletaskobj.get("dataTime")+"").split("-")[1]);
					long oldTimeStamp = ExecutionDateTime.convertFormattedDateToMilliscond(oldTime,"MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneUTCOffset());
					long newTimeStamp =  ExecutionDateTime.convertFormattedDateToMilliscond(newTime,"MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneUTCOffset());

					scheduletaskobj.put("dataTime", oldTimeStamp +"&" + newTimeStamp);
				}
			}

			// the schedule fields come from taskObj (its task, e.g. "report", is the task name), the
			// report fields from the task itself
			connection = DBConnectionManager.getConnection();
			ps = connection.prepareStatement("INSERT INTO schedulertask_" + getTableSuffix() + " (taskid, taskname, cronstring, expirytime, schedule, status, disable, comments, ff1, ff2, ff3) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			setFields(ps, task, temp, "task", "cronstring", "expirytime", "schedule", "status", "disable", "comments", "ff1", "ff2", "ff3");
			ps.executeUpdate();
			ps.close();
			ps = connection.prepareStatement("INSERT INTO reporttable_" + getTableSuffix() + " (taskid, reporttype, format, datatime, mailobj, crqobj, bucket, ff1, ff2, ff3) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			setFields(ps, task, scheduletaskobj, "reporttype", "format", "datatime", "mailobj", "crqobj", "bucket", "ff1", "ff2", "ff3");
			ps.executeUpdate();
		 	return true;
		}catch(Exception e){
		    Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		} finally {
			closeDBResources(connection, ps, null);
		}
		return false;
	}

	/**
	 * Sets the task id as the first value, then for each key the value of the object's key of that
	 * name in any case (expiryTime for expirytime) as text, or null when the object has none.
	 */
	private void setFields(PreparedStatement ps, int taskid, JSONObject obj, String... keys) throws SQLException {
		ps.setInt(1, taskid);
		for (int i = 0; i < keys.length; i++) {
			String value = null;
			for (Object key : obj.keySet())
				if (keys[i].equalsIgnoreCase(key + "") && obj.get(key) != null)
					value = obj.get(key) + "";
			ps.setString(i + 2, value);
		}
	}
	
	/**
	 * Applies sendParam to the tasks whose ids getparam's taskid names (one id, or several
	 * comma-separated): disable and enable set their disable column to "true" or "false", delete
	 * removes them. Any other operation answers false.
	 */
	public boolean taskSchedulerOperation(String getparam,String sendParam){
		String workPath  = Config.getWorkPath();
		String testRunName = workPath.substring((workPath.lastIndexOf('/')) +1 );
		Connection connection = null;
		PreparedStatement ps = null;
		try {
			String taskids = ((JSONObject) new JSONParser().parse(getparam)).get("taskid") + "";
			String condition = " WHERE taskid = ANY(string_to_array(?, ',')::int[])";
			if (!sendParam.matches("disable|enable|delete"))
				return false;
			connection = DBConnectionManager.getConnection();
			if (sendParam.equals("delete")) {
				ps = connection.prepareStatement("DELETE FROM reporttable_" + getTableSuffix() + condition);
				ps.setString(1, taskids);
				ps.executeUpdate();
				ps.close();
				ps = connection.prepareStatement("DELETE FROM schedulertask_" + getTableSuffix() + condition);
				ps.setString(1, taskids);
			} else {
				ps = connection.prepareStatement("UPDATE schedulertask_" + getTableSuffix() + " SET disable = ?" + condition);
				ps.setString(1, sendParam.equals("disable") + "");
				ps.setString(2, taskids);
			}
			ps.executeUpdate();
			return true;
		} catch (Exception e) {
			Log.stackTraceLog(className, "taskSchedulerOperation", "", "", "Exception - ", e);
		} finally {
			closeDBResources(connection, ps, null);
		}
		return false;
	}
	
	public JSONArray getScheduledTaskList(){
		return getScheduledTaskList("");
	}

	/**
	 * The report tasks, one JSON object a row keyed by the selected column names; condition is added
	 * to the WHERE clause with values for its parameters.
	 */
	private JSONArray getScheduledTaskList(String condition, Object... values){
		Log.debugLog(className,"getScheduledTaskList", "", "", "");
		JSONArray reportobj = new JSONArray();
		 
		 // This joins the schedule and report tables on taskid and keeps only report tasks. Both
		 // tables are suffixed by getTableSuffix().
		 String query = "SELECT schedule.taskid, cronstring, taskname , expirytime, schedule , status , disable , comments, reporttype, format , datatime , mailobj , crqobj , bucket , schedule.ff1,schedule.ff2,schedule.ff3 FROM " +
		                "schedulertask_" + getTableSuffix() + " AS schedule, " + "reporttable_" + getTableSuffix() + " AS report WHERE schedule.taskid = report.taskid and taskname = 'report'" + condition;
		 
		Log.debugLog(className,"getScheduledTaskList", "", "", "Query - " + query);
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		try {
			connection = DBConnectionManager.getConnection();
			ps = connection.prepareStatement(query);
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			resultSet = ps.executeQuery();
			ResultSetMetaData metaData = resultSet.getMetaData();
			while (resultSet.next()) {
				JSONObject row = new JSONObject();
				for (int i = 1; i <= metaData.getColumnCount(); i++)
					row.put(metaData.getColumnName(i), resultSet.getObject(i));
				reportobj.add(row);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "getScheduledTaskList", "", "", "Exception - ", e);
		} finally {
			closeDBResources(connection, ps, resultSet);
		}
		return reportobj;
	}
	
	public JSONObject getReportTaskInfo(int id){
		Log.debugLog(className,"getReportTaskInfo", "", "", "Method Start and id: "+id);
        JSONObject reportObj = new JSONObject();
		JSONArray rows = getScheduledTaskList(" and schedule.taskid = ?", id);
		if (!rows.isEmpty())
			reportObj = (JSONObject) rows.get(0);
		return reportObj;
	}
	
	/**
	 * Returns the last path segment of NS_WDIR, so "/opt/ns/wdir" gives "wdir". If the variable is
	 * unset, it returns "work".
	 */
	private String getTableSuffix()
	{

		String workPath = System.getenv("NS_WDIR");

		if (workPath == null)
		{
			return "work";
		}
		return workPath.substring(workPath.lastIndexOf("/") + 1);
	}
	
	/**
	 * Closes the statement, then the result set, then the connection. One SQLException skips the
	 * closes that follow it.
	 */
	private void closeDBResources(Connection connection, PreparedStatement ps,ResultSet resultSet) {
		Log.debugLog(className,"closeDBResources", "", "", "Method Start");
		try {
			if ( ps!= null)
				ps.close();
			if(resultSet!=null)
				resultSet.close();
			if (connection != null && !connection.isClosed())
				connection.close();
		} catch (SQLException e) {
			Log.stackTraceLog(className,"closeDBResources","", "", "Exception : ",e);
		}
	 
	}
}
