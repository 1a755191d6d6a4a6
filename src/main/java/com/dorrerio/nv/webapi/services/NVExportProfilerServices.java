/*
 * Turns a JSON array of fully qualified method names into profiler entries and exports them as an
 * Excel download. getExportProfilerData parses the request, builds a package/class/method object
 * for each name, and wraps them with getCollection into {"collection":[{"data":[...]}]}. getXLS
 * then hands that object and the stored response to a template report builder that is loaded by
 * reflection. Every failure is logged rather than thrown, so the caller always gets the response
 * back.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Log;
import com.google.gson.Gson;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVExportProfilerServices
{
  private static final String className = "NVExportProfilerServices";
  HttpServletResponse response = null;

  public NVExportProfilerServices(HttpServletResponse response)
  {
    this.response = response;
  }

  /**
   * Builds the Gradle profiler export from the given method list and writes it as an XLS download.
   */
  public HttpServletResponse getExportProfilerData(String requestParam)
  {
    // The input must be a JSON array of objects that each have a "methodName" key; a missing key
    // throws a NullPointerException on toString, which aborts the whole export.
    try
    {
      JSONParser finalParser = new JSONParser();
      JSONArray profile_methodname = (JSONArray) finalParser.parse(requestParam);
      System.out.println("profile_methodname :  " + profile_methodname);

      JSONArray finalJson = new JSONArray();
      JSONObject methodJson = new JSONObject();
      
      String JUnit = "";
      Object nextToken = null;
      Object classToken = null;

      // For a name such as "a.b.Cls.run", words is [a, b, Cls, run]: the package becomes "a.b",
      // the class "a.b.Cls" and the method "run". A name with fewer than three dot-separated parts
      // leaves packageName empty, and substring(0, -1) then throws, so the whole export stops in
      // the outer catch.
      for (int i = 0; i < profile_methodname.size(); i++)
      {
        String methodName = ((JSONObject) profile_methodname.get(i)).get("methodName").toString();

        String[] words = methodName.split("\\.");
        int len = 0;

        String packageName = "";
        // This loop only counts the parts, so len always ends equal to words.length.
        for (int j = 0; j < words.length; j++)
        {
          len++;
        }
        for (int j = 0; j < len - 2; j++)
        {
          packageName = packageName.concat(words[j]);
          packageName += ".";
        }
        // Drops the trailing dot added after the last package part.
        packageName = packageName.substring(0, packageName.length() - 1);

        JSONObject profileJsons = new JSONObject();
        profileJsons.put("name", packageName);
        profileJsons.put("instrFlag", "true");
        profileJsons.put("active", "true");

        JSONArray classJSONArray = new JSONArray();
        JSONObject classJsons = new JSONObject();

        classJsons.put("name", packageName + "." + words[len - 2]);
        classJsons.put("active", "true");

        JSONArray methodJSONArray = new JSONArray();
        methodJson = new JSONObject();
        methodJson.put("name", words[len - 1]);
        methodJson.put("active", "true");
        methodJSONArray.add(methodJson);

        classJsons.put("methods", methodJSONArray);
        classJSONArray.add(classJsons);

        // The class array is stored as its JSON text, not as a nested array, so "class" holds a
        // string value.
        profileJsons.put("class", "" + classJSONArray);

        Gson profilegraddle = new Gson();
        // Serializing with Gson and re-parsing with JSONParser produces a fresh json-simple
        // JSONObject with the same keys.
        JSONObject profilegson = (JSONObject) new JSONParser().parse(profilegraddle.toJson(profileJsons));

        finalJson.add(profilegson);
      }
      System.out.println("finalJson profile :  " + finalJson);
      JSONObject collection_json = getCollection(finalJson);
      System.out.println("collection profile :  " + collection_json);
      getXLS("gradleprofiler.xls", collection_json);

    }
    catch (Exception ex)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
    }

    return response;
  }

  /**
   * Wraps the entries as {"collection":[{"data": finalJson}]}, the shape whose "collection" key
   * matches the first constructor argument given to the report builder in getXLS.
   */
  JSONObject getCollection(JSONArray finalJson)
  {
    JSONObject jsonin = new JSONObject();
    jsonin.put("data", finalJson);
    JSONArray collection = new JSONArray();
    collection.add(jsonin);
    JSONObject jsReq = new JSONObject();
    jsReq.put("collection", collection);
    return jsReq;
  }

  /**
   * This method is used to export data in Excel
   */
  void getXLS(String sheetName, JSONObject collection_json)
  {
    // The builder class is looked up by name at runtime, so it must be on the classpath. Its
    // (String, String, String) constructor gets "collection", the sheet name and an empty string,
    // and exportReport receives the JSON text, the response and the sheet name. A missing class or
    // method, or an exception thrown inside exportReport (wrapped in an
    // InvocationTargetException), is only logged.
    try
    {
      Class<?> profiling = Class.forName("com.dorrerio.template.jxls.NVTemplateReportBuilder");
      Object Profiling_obj = profiling.getDeclaredConstructor(String.class, String.class, String.class).newInstance("collection", sheetName, "");
      Method getReport = profiling.getMethod("exportReport", String.class, HttpServletResponse.class, String.class);
      getReport.invoke(Profiling_obj, collection_json.toJSONString(), response, sheetName);
    }
    catch (Exception ex)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
    }
  }
}
