/*
 * Loads a recorded session's data from the database through ScriptManager and returns it as a
 * json-simple object. When a page instance is given, the pages are cut down to those up to it.
 * Only requestType createscript loads anything; for other types, or when loading throws, the
 * method returns null. An empty database result gives a status Fail object with an error message
 * instead. The gson object from ScriptManager is converted by printing it as text and parsing that
 * text with the json-simple parser.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.ScriptManager;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVScriptManagerService
{

	private static final String className = "NVScriptManagerService";

	public JSONObject getnvscriptmanager(String sessionId, String requestJson, String requestType, String pageName, String pageInstance, String browser, String requestUrl, String recordBrowser)
	{
		long startedTime;

		String userName = "";
		startedTime = System.currentTimeMillis();

		userName = Config.getValue("nv.ftc.netstorm.user");
		String baseUrl = Config.getValue("nv.ftc.netstorm.url");

		// requestUrl is cut to the text before its first netvision, and that prefix goes to
		// getJsonData. A URL without netvision makes substring throw here, before any try, so the
		// exception reaches the caller.
		requestUrl = requestUrl.substring(0, requestUrl.indexOf("netvision"));

		ScriptManager objScriptManger = new ScriptManager();
		String workPath = Config.getWorkPath();
		String privateKeyPath = workPath + "/bin/User.pem";
		privateKeyPath = "dorrerio";
		String executable = "/tmp/scriptJson_" + sessionId + ".txt";

		JsonObject sessionData = null;
		String jsonObject = "";
		JSONObject jsonobject = new JSONObject();
		JsonObject jsonobj = null;
		JSONParser parser = new JSONParser();

		if(!userName.trim().equals("") && !baseUrl.trim().equals("")){
			userName = userName.trim();
			baseUrl = baseUrl.trim();
		}
		if(!browser.equals(""))
		{
			recordBrowser = browser;
		}

		try
		{
			String data = "";
			if(requestType.equals("createscript"))
			{
				JsonArray resultArray = objScriptManger.getJsonData(sessionId, requestUrl);
				Log.debugLog("nvScriptManager.jsp", "createscript", "", "", " jsonData- " + resultArray.size());
				if(resultArray.size() == 0)
				{
					jsonobject.put("status", "Fail");
					jsonobject.put("ErrorMsg", "Session data is not available in DB ");
					return jsonobject;
				}
				else if(resultArray.size() > 0)
				{
					// Only the first row of the result is used; any further rows are ignored.
					sessionData = (JsonObject) resultArray.get(0);
				}

				Log.debugLog("nvScriptManager.jsp", "createscript", "", "", " piStr- " + pageInstance);

				if(pageInstance != null)
				{
					try
					{
						// A non-numeric pageInstance throws here, and the empty catch below leaves
						// the pages array untouched.
						int recrdedPageIdx = Integer.parseInt(pageInstance);
						JsonArray allPageJsonArr = (JsonArray) sessionData.get("pages");

						Log.debugLog("nvScriptManager.jsp", "createscript", "", "",  "Total pages in session - " + allPageJsonArr.size() + ", requested page instance - " + recrdedPageIdx);

						// keep only the pages up to the requested page instance
						JsonArray modAnalyzedPageJsonArr = new JsonArray();
						int pgIdx = 0;
						Iterator<JsonElement> ite = allPageJsonArr.iterator();
						// A page is added while the kept count is below the index, so the first N
						// pages remain. For example, 5 pages with pageInstance 3 keep pages 0 to
						// 2, and 0 or a negative value keeps none.
						while (ite.hasNext()) {
							JsonElement pageElement = ite.next();
							if(recrdedPageIdx > modAnalyzedPageJsonArr.size()) {
								modAnalyzedPageJsonArr.add(pageElement);
							}
						}
						sessionData.add("pages", modAnalyzedPageJsonArr); //replace with modified pages array
					}
					catch(Exception ex)
					{}
				}
			}
		}
		catch(Exception e)
		{
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			Log.errorLog("nvScriptManager.jsp", "create script", "", "", "Exception:" + e);
		}
		// sessionData is still null here for any request other than createscript, or after the
		// outer catch.
		if(sessionData == null)
			return null;

		try{
			// Text that cannot be parsed back as a JSON object makes the method return null.
			jsonobject = (JSONObject) parser.parse(sessionData.toString());
		}catch(Exception e){
			Log.errorLog(className, "create script", "", "", "Error converting JsonObject to JSONObject: " + e);
			jsonobject = null;
		}

		return jsonobject;
	}
}
