package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Log;
import com.google.gson.Gson;

import java.lang.reflect.Method;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NVSpecialReportHandler 
{
	public static JSONArray execute(String startTime, String endTime, org.json.simple.JSONObject crq)
	{
		try
	   {

		   Log.debugLog("NVSpecailReportHandler", "execute", "", "", "startTime" + startTime + "endTime" + endTime + "crq" + crq);

		   String cName = (String) crq.get("crqName");

		   Log.debugLog("NVSpecailReportHandler", "execute", "", "", "datasetname: " + cName);

		   Class cl = loadReportClass(cName);
		   // Requires a public no-argument constructor on the report class.
		   Object inst = cl.newInstance();

		   org.json.simple.JSONObject filters = (org.json.simple.JSONObject) crq.get("filters");

		   Log.debugLog("NVSpecailReportHandler", "execute", "", "", "filters ===" + filters);

		   if ((Object) filters instanceof String)
		   {
			   Log.debugLog("NVSpecailReportHandler","execute","", "", "instance condition1");
			   Method m = null;
			   m = cl.getMethod("getJSONReportDetails", String.class, String.class,String.class);

			   return (JSONArray) m.invoke(inst, startTime, endTime, (String) (Object) filters);
		   }
		   else
		   {
			   Log.debugLog("NVSpecailReportHandler","execute","", "", "instance condition2");
			  Class filterCriteria = null;
			  try
			  {
				  // Nested classes have binary names of the form Outer$Inner, so this finds a
				  // FilterCriteria declared directly inside the report class.
				  filterCriteria = Class.forName(cName + "$FilterCriteria");
				  Log.debugLog("NVSpecailReportHandler", "execute", "", "", "filterCriteria: " + filterCriteria);
			  }
			  catch (ClassNotFoundException e)
			  {
				  // walk up until the direct child of NVSpecialReport
				  String parentClassName = cl.getSuperclass().getName();
				  // For NVHourlyEvent the search starts at NVFilters, whose superclass name
				  // contains NVSpecialReport, so the loop stops at once and
				  // NVFilters$FilterCriteria is used. The test is a substring match on the class
				  // name.
				  while(Class.forName(parentClassName).getSuperclass() != null && Class.forName(parentClassName).getSuperclass().getName().indexOf("NVSpecialReport") <= -1)
					  parentClassName = Class.forName(parentClassName).getSuperclass().getName();
				  try
				  {
					  filterCriteria = Class.forName(parentClassName + "$FilterCriteria");
				  }
				  catch(ClassCastException cce)
				  {
					  cce.printStackTrace();
					  filterCriteria = null;
				  }
			  }
			  Object object = null;
			  if(filterCriteria != null)
			  {
				  Log.debugLog("NVSpecailReportHandler", "execute", "", "", " not null condition");
				  // Gson reads the JSON text into the criteria fields by field name and ignores
				  // unknown keys.
				  object = new Gson().fromJson(filters.toString(),filterCriteria);
				  Log.debugLog("NVSpecailReportHandler", "execute", "", "", " filterObj ===== " + object);
			  }
			  
			  // Looks up the public execute(String, String, Object) that the report class declares
			  // or inherits.
			  Method m = cl.getMethod("execute",String.class,String .class,Object.class);
			  Log.debugLog("NVSpecailReportHandler", "execute", "", "", " Method ===== " + m);

			  // object is null when no criteria class was found, and the report receives it
			  // unchanged.
			  return (JSONArray) m.invoke(inst, startTime, endTime, object);
		   }

	   }
	   catch (Exception e)
	   {
		   return null;
	   }
	}

	public static JSONArray getHeaders(org.json.simple.JSONObject crq)
	{
		try
		{

			   String cName = (String) crq.get("crqName");

			   Log.debugLog("NVSpecailReportHandler", "getHeaders", "", "", "datasetname: " + cName);

			   Class cl = loadReportClass(cName);
			   Object inst = cl.newInstance();

			   org.json.simple.JSONObject filters = (org.json.simple.JSONObject) crq.get("filters");

			   Log.debugLog("NVSpecailReportHandler", "getHeaders", "", "", "filters ===" + filters);

			   Class filterCriteria = null;
			  try
			  {
				  filterCriteria = Class.forName(cName + "$FilterCriteria");
				  Log.debugLog("NVSpecailReportHandler", "getHeaders", "", "", "filterCriteria: " + filterCriteria);
			  }
			  catch (ClassNotFoundException e)
			  {
				  // walk up until the direct child of NVSpecialReport
				  String parentClassName = cl.getSuperclass().getName();
				  while(Class.forName(parentClassName).getSuperclass() != null && Class.forName(parentClassName).getSuperclass().getName().indexOf("NVSpecialReport") <= -1)
					  parentClassName = Class.forName(parentClassName).getSuperclass().getName();
				  try
				  {
					  filterCriteria = Class.forName(parentClassName + "$FilterCriteria");
				  }
				  catch(ClassCastException cce)
				  {
					  cce.printStackTrace();
					  filterCriteria = null;
				  }
			  }
			  Object object = null;
			  if(filterCriteria != null)
			  {
				  Log.debugLog("NVSpecailReportHandler", "getHeaders", "", "", " not null condition");
				  object = new Gson().fromJson(filters.toString(),filterCriteria);
				  Log.debugLog("NVSpecailReportHandler", "getHeaders", "", "", " filterObj ===== " + object);
			  }
			  
			  // getHeaders takes only the criteria; no time window is passed.
			  Method m = cl.getMethod("getHeaders",Object.class);
			  Log.debugLog("NVSpecailReportHandler", "getHeaders", "", "", " Method ===== " + m);

			  return (JSONArray) m.invoke(inst, object);
		  
		}
		catch(Exception e)
		{
			System.out.println("Exception ==================" + e);
			return null;
		}
	}

	/**
	 * Loads the class without running its static initializers and accepts only subclasses of
	 * NVSpecialReport, so a crqName that names any other class ends in ClassNotFoundException and
	 * a null result.
	 */
	private static Class<?> loadReportClass(String cName) throws ClassNotFoundException
	{
		Class<?> cl = Class.forName(cName, false, NVSpecialReportHandler.class.getClassLoader());
		if (!NVSpecialReport.class.isAssignableFrom(cl))
			throw new ClassNotFoundException(cName);
		return cl;
	}
}
