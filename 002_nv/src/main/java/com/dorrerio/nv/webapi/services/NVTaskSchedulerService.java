package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Parses and normalises scheduler task requests. It also builds report queries against tables
 * named by the work directory.
 */
public class NVTaskSchedulerService {

	private static final String className = "NVTaskSchedulerService";
	/**
	 * Rewrites date fields in memory as epoch milliseconds, using the "MM/dd/yy HH:mm:ss" format
	 * and the system UTC offset. It returns false on any parse or conversion error.
	 */
	public boolean addschulertask(String scheduletask){
		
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
					long oldTimeStamp = ExecutionDateTime.convertFormattedDateToMilliscond((String) oldTime,"MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneUTCOffset());
					long newTimeStamp =  ExecutionDateTime.convertFormattedDateToMilliscond((String) newTime,"MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneUTCOffset());

					scheduletaskobj.put("dataTime", oldTimeStamp +"&" + newTimeStamp);
				}
			}

		 	return true;
		}catch(Exception e){
		    Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return false;
	}
	
	public boolean taskSchedulerOperation(String getparam,String sendParam){
		String workPath  = Config.getWorkPath();
		String testRunName = workPath.substring((workPath.lastIndexOf('/')) +1 );

		return true;
	}
	
	public JSONArray getScheduledTaskList(){
		Log.debugLog(className,"getScheduledTaskList", "", "", "");
		JSONArray reportobj = new JSONArray();
		 
		 // This joins the schedule and report tables on taskid and keeps only report tasks. Both
		 // tables are suffixed by getTableSuffix().
		 String query = "SELECT schedule.taskid, cronstring, taskname , expirytime, schedule , status , disable , comments, reporttype, format , datatime , mailobj , crqobj , bucket , schedule.ff1,schedule.ff2,schedule.ff3 FROM " +
		                "schedulertask_" + getTableSuffix() + " AS schedule, " + "reporttable_" + getTableSuffix() + " AS report WHERE schedule.taskid = report.taskid and taskname = 'report'";
		 
		Log.debugLog(className,"getScheduledTaskList", "", "", "Query - " + query);

		return reportobj;
	}
	
	public JSONObject getReportTaskInfo(int id){
		Log.debugLog(className,"getReportTaskInfo", "", "", "Method Start and id: "+id);
		 
		Connection connection = null; 
		PreparedStatement ps = null;
		ResultSet resultSet = null;
        JSONObject reportObj = new JSONObject();
		Log.debugLog(className,"getReportTaskInfo", "", "", "Method starts and id -"+id);
	
		closeDBResources(connection, ps,resultSet);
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
