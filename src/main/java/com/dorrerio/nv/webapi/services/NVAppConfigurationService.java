/*
 * Builds the settings object the UI loads at startup. For op "getAppConfigurations" it collects
 * config values, the server time zone, the endpoint from the first config_db document in
 * SystemInfo, and an optional column-layout file into one JSONObject. Any other op returns an
 * empty object. Most boolean flags start from a fixed default and are overridden only when their
 * config value is non-empty. Any uncaught failure returns an empty object, so the UI never gets a
 * partly filled one from the outer catch.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NVAppConfigurationService  
{
	private static final String className = "NVAppConfigurationService";
	/**
	 * The repository is fetched once for each service instance, when the instance is created.
	 */
	final CrudRepository mongoCrudRepository = DBManagerFactory.getDBManagerInstance().getRepository();
	private String collectionName = "SystemInfo";

	public JSONObject getNVAppConfigService(String op,String admin)
	{
		JSONObject jsonObj = new JSONObject();

		try
		{
			if (op.equals("getAppConfigurations"))
			{
				boolean isAdmin = false;
				
				// Only the exact string "true" grants admin; null, empty or any other value leaves
				// it false.
				if(admin != null && !admin.equals("")) if(admin.equals("true")) isAdmin = true;
				
				TimeZone tzone = Calendar.getInstance().getTimeZone();
				System.out.println("Current TimeZone is : " + tzone.getID());
				jsonObj.put("timeZone", tzone.getID());
				
				jsonObj.put("cavEpochDiff", Config.getCavEpochDiff());
				jsonObj.put("proxyServer", Config.getValue("nv.jseditor.proxy.server"));
				jsonObj.put("clientName", Config.getValue("nv.reports.client"));
				jsonObj.put("NFUrl", Config.getValue("NetForestUrl"));
				jsonObj.put("NDUrl", Config.getValue("NetDiagnosticsUrl"));
				jsonObj.put("jspurlhost", Config.getValue("nv.jspurl.host"));
				jsonObj.put("isMobilePresent", NVChannel.isMobilePresent());
				jsonObj.put("pagesColumns", Config.getValue("nv.app.pages.columns"));
				
				jsonObj.put("hasStores", Config.getValue("nv.enablestore.mode"));
				// getRawOffset is in milliseconds and excludes daylight-saving shifts.
				jsonObj.put("serverOffset", ExecutionDateTime.getSystemTimeZoneUTCOffset().getRawOffset());
				
				// When the value is empty the key is left out entirely, unlike the other flags,
				// which always get a default.
				if(!Config.getValue("nv.enable.botlookup").equals(""))
					jsonObj.put("botlookup", Boolean.parseBoolean(Config.getValue("nv.enable.botlookup")));
				
				jsonObj.put("isAdmin", isAdmin);
				jsonObj.put("showPagestab", false);
				// Only the exact value "true" sets the flag, so "TRUE" leaves showPagestab false.
				if(!Config.getValue("nv.show.pagestab").equals(""))
					if(Config.getValue("nv.show.pagestab").equals("true"))
						jsonObj.put("showPagestab", Boolean.parseBoolean(Config.getValue("nv.show.pagestab")));
				
				// display newerview or olderview model
				jsonObj.put("newreplay", true);
				if(!Config.getValue("nv.newreplay").equals(""))
					jsonObj.put("newreplay", Boolean.parseBoolean(Config.getValue("nv.newreplay")));
				
				// for timezone
				jsonObj.put("guitimezoneflag", false);
				if(!Config.getValue("nv.gui.timezone").equals(""))
					jsonObj.put("guitimezoneflag", Boolean.parseBoolean(Config.getValue("nv.gui.timezone")));
				
				jsonObj.put("enableTestScript", false);
                if(!Config.getValue("nv.gui.enableTestScript").equals(""))
                    jsonObj.put("enableTestScript", Boolean.parseBoolean(Config.getValue("nv.gui.enableTestScript")));
				
				boolean hasTemplate = false;

				String templateUrl = Config.getValue("nv.replay.tempalte.url");
				if(templateUrl != null && !templateUrl.equals(""))
				{
					hasTemplate = true;
				}
				jsonObj.put("hasTemplate", hasTemplate);
				jsonObj.put("templateUrl", templateUrl);
				
				String cavConfigValue = Config.getValue("nv.show.replayExtension");
				boolean extensionMode = true;
				if(cavConfigValue != null && !cavConfigValue.equals(""))
					extensionMode = Boolean.parseBoolean(cavConfigValue);
				jsonObj.put("extensionMode", extensionMode);

				jsonObj.put("BaselineFlag", Config.getValue("nv.rum.auto_baseline"));

				cavConfigValue = Config.getValue("nv.replay.fetchURLFromRemoteServer");
	            boolean fetchURLFromRemoteServer = true; // default true
	            if(cavConfigValue != null && !cavConfigValue.equals(""))
	            	fetchURLFromRemoteServer = Boolean.parseBoolean(cavConfigValue);
	            
	            jsonObj.put("fetchURLFromRemoteServer", fetchURLFromRemoteServer);
	            
	            // Only the first space-separated token matters: "1 x" enables ticketing and "0 x"
	            // does not.
	            String jiraCavConfigValue = Config.getRumConfigValue("NV_FEEDBACK_TICKETING"); 
	            boolean feedbackTicketingMode = false; 
	            if(jiraCavConfigValue != null && !jiraCavConfigValue.equals(""))
	            	feedbackTicketingMode = jiraCavConfigValue.split(" ")[0].equals("1");
	            
	            jsonObj.put("feedbackTicketingMode", feedbackTicketingMode);
	            
	            jsonObj.put("enableMongoConfigMode", true); 
			
	            
	            /*DT config */
	            JSONArray configDocuments = mongoCrudRepository.find(collectionName, "config_db");
				String DT_endPoint = "";
				// Only the first document is read. A missing dt_config or endpoint leaves
				// DTEndpoint as "".
				if(configDocuments != null && !configDocuments.isEmpty())
				{
					JSONObject configDocument = (JSONObject)configDocuments.get(0);
					JSONObject dtConfig = (JSONObject)configDocument.get("dt_config");
					if(dtConfig != null) {
						DT_endPoint = (String) dtConfig.getOrDefault("endpoint", "");
					}
				}
				jsonObj.put("DTEndpoint", DT_endPoint);
	            
			 // User Config for column configuration
				String conf = Config.getWorkPath() + "/webapps/sys/config/" + ".nvUIConfig.json"; //loading config for column
				// ColumnConfigurations appears only when the file exists and parses. A read or
				// parse error is logged and the rest of the object is still returned.
				if (new File(conf).exists())
				{
					JSONParser parser1 = new JSONParser();
					try 
					{
						JSONObject obj = (JSONObject)parser1.parse(new FileReader(conf));
						jsonObj.put("ColumnConfigurations", obj);
						
					} 
					catch (IOException | ParseException e)
					{
						e.printStackTrace();
						Log.stackTraceLog(className, "getNVAppConfigService", "", "", "EXCEPTION", e);
					}
					
				}
				// trnum falls back to -1 when nde.testRunNum is not set.
				jsonObj.put("trnum", Config.getIntValue("nde.testRunNum", "-1"));
                jsonObj.put("heatLimit", Config.getValue("nv.heatLimit"));
			}

			return jsonObj;
		}
		catch(Exception e)
		{
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			return new JSONObject();
		}
	}
}
