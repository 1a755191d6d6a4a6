/*
 * Turns the delimited metadata strings held by NVDataContainer into Gson arrays of JSON objects,
 * one object per entry. The constructor loads the container's lists only when its page list is
 * empty, then copies each list reference into a field. Most get methods walk one of those fields,
 * split each entry on a delimiter and add typed properties by position. getMetadataInJsonFormat
 * gathers most of these arrays under fixed keys in a single object. Every builder catches its own
 * exception, logs it and returns the objects added so far, so a malformed entry cuts the array
 * short instead of failing the call.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVRestStructure;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class NVMetadataService {
	/**
	 * Logging tag passed to every Log call in this class.
	 */
	String className = NVMetadataService.class.getSimpleName();
	ArrayList<String> pageList = null;
	ArrayList<String> browserList = null;
	ArrayList<String> locationList = null;
	ArrayList<String> screenSizeList = null;
	ArrayList<String> accessList = null;
	ArrayList<String> channelList = null;
	ArrayList<String> domainList = null;
	ArrayList<String> resourceList = null;
	ArrayList<String> platformList = null;
	ArrayList<String> mobileCarrierList = null;
	ArrayList<String> connectionTypeList = null;
	ArrayList<String> applicationList = null;
	ArrayList<String> applicationVersionList = null;
	ArrayList<String> userSegmentList = null;
	ArrayList<String> manufacturedataList = null;
	ArrayList<String> manufacturemodelList = null;
	ArrayList<String> arrListForStoreData = null;
	ArrayList<String> eventList = null;
	ArrayList<String> bpList = null;
	ArrayList<String> customDataList = null;
	ArrayList<String> terminalDataList = null;
	/**
	 * Holds event ids as Long values, read straight from the container's strugglingUserEvents
	 * field rather than through a getter.
	 */
	ArrayList<Long> strugglingEvents = null;
	ArrayList<String>errorMsg = null;
	ArrayList<String>fileName = null;
	ArrayList<String>transactionsListNames =  null;
	
	/**
	 * Must finish before any getter runs, because every builder reads the list fields assigned
	 * here.
	 */
	public NVMetadataService() {
		
		// Only the page list's size decides whether initializeMetaData runs, and it runs before
		// any list reference below is read.
		if(NVDataContainer.getPageList().size() == 0)
		{
			NVDataContainer.initializeMetaData();
		}
		
		// List references are read once here, so each builder works on whatever lists the
		// container returned at construction time.
		pageList = NVDataContainer.getPageList();
		browserList = NVDataContainer.getBrowserList();
		screenSizeList = NVDataContainer.getScreenSizeList();
		accessList = NVDataContainer.getAccessList();
		channelList = NVDataContainer.getChannelList();
		locationList = NVDataContainer.getLocationList();
		platformList = NVDataContainer.getPlatformList();
		domainList = NVDataContainer.getDomainNameList();
		resourceList = NVDataContainer.getResourceNameList();
		applicationList = NVDataContainer.getApplicationNameList();
		applicationVersionList = NVDataContainer.getApplicationVersionList();
		mobileCarrierList = NVDataContainer.getMobileCarrierList();
		connectionTypeList = NVDataContainer.getConnectionTypeList();
		userSegmentList = NVDataContainer.getUserSegmentList();
		arrListForStoreData = NVDataContainer.getStoreDataList();
		eventList = NVDataContainer.getEventNameList();
		bpList = NVDataContainer.getBPDataList();
		customDataList = NVDataContainer.getCustomDataList();
		terminalDataList = NVDataContainer.getTerminalDataList();
		strugglingEvents=NVDataContainer.strugglingUserEvents;
		// Transaction names come from NVTransactionStat rather than the container, and are later
		// serialized as plain strings with no splitting.
		transactionsListNames = NVTransactionStat.getTransactionMetaData();
		
		
	}

	
	
	/**
	 * Expects "id:name" entries: "12:Home" becomes {"id":12,"name":"Home"}. Because split has no
	 * limit, "12:a:b" yields name "a" and drops the rest.
	 */
	public JsonArray getPageJsonData() {
		Log.debugLog(className, "getPageJsonData", "", "", "Method start: pageList.size-> " + pageList.size());

		String[] arrString = null;
		JsonObject objJsonData;
		JsonArray objPageJson = new JsonArray();
		try {
			for (int i = 0; i < pageList.size(); i++) {
				arrString = pageList.get(i).split(":");
				objJsonData = new JsonObject();
				objJsonData.addProperty("id", Integer.parseInt(arrString[0]));
				objJsonData.addProperty("name", arrString[1]);
				objPageJson.add(objJsonData);
			}  		
		} catch (Exception e) {
		Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objPageJson;
	}
	
	//for JS Error metadata
	public JsonArray getJSErrorData() {
		// Reloads the error list on every call through loadJSErrorFile("{}") and stores it in
		// errorMsg. Each message is used unchanged as both the id and the name.
		Log.debugLog(className, "getPageJsonData", "", "", "Method start: pageList.size-> " + pageList.size());

		JsonObject objJsonData;
		JsonArray objJSEerrorsJson = new JsonArray();
		try {
			errorMsg = NVDataContainer.loadJSErrorFile("{}");
			for (int i = 0; i < errorMsg.size(); i++) {
				String erros= errorMsg.get(i);
				objJsonData = new JsonObject();
				objJsonData.addProperty("id", erros);
				objJsonData.addProperty("name", erros);
				objJSEerrorsJson.add(objJsonData);
			}  		
		} catch (Exception e) {
		Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objJSEerrorsJson;
	}

	/**
	 * Expects four fields, "id:name:subversion:icon"; an entry with fewer parts throws
	 * ArrayIndexOutOfBoundsException, which ends the loop.
	 */
	public JsonArray getBrowserJsonData() {
		Log.debugLog(className, "getBrowserJsonData", "", "", "Method start");

		String[] arrString = null;
		JsonObject objJsonData;
		JsonArray objBrowserJson = new JsonArray();
		try {
			for (int i = 0; i < browserList.size(); i++) {
				arrString = browserList.get(i).split(":");
				objJsonData = new JsonObject();
				objJsonData.addProperty("id", Integer.parseInt(arrString[0]));
				objJsonData.addProperty("name", arrString[1]);
				objJsonData.addProperty("subversion", arrString[2]);
				objJsonData.addProperty("icon", arrString[3]);
				objBrowserJson.add(objJsonData);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objBrowserJson;
	}
	
	public JsonArray getdomainList() {
		Log.debugLog(className, "getdomainList", "", "", "Method start");

		String[] arrString = null;
		JsonObject objJsonData;
		JsonArray objdomainListJson = new JsonArray();
		try {
			for (int i = 0; i < domainList.size(); i++) {
				// Limit 2 splits only at the first colon, so the name keeps any later colons:
				// "3:host:8080" gives id 3 and name "host:8080".
				arrString = domainList.get(i).split(":",2);
				objJsonData = new JsonObject();
				objJsonData.addProperty("id", Integer.parseInt(arrString[0]));
				objJsonData.addProperty("name", arrString[1]);
				objdomainListJson.add(objJsonData);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objdomainListJson;
	}
	
	public JsonArray getResourceList() {
		Log.debugLog(className, "getBrowserJsonData", "", "", "Method start");

		String[] arrString = null;
		JsonObject objJsonData;
		JsonArray objResourceListJson = new JsonArray();
		try {
			for (int i = 0; i < resourceList.size(); i++) {
				// Same limit-2 split as the domain list, so resource names may contain colons.
				arrString = resourceList.get(i).split(":",2);
				objJsonData = new JsonObject();
				objJsonData.addProperty("id", Integer.parseInt(arrString[0]));
				objJsonData.addProperty("name", arrString[1]);
				objResourceListJson.add(objJsonData);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objResourceListJson;
	}
	
	public JsonArray getMobileCarrierList() {
		Log.debugLog(className, "getBrowserJsonData", "", "", "Method start");

		String[] arrString = null;
		JsonObject objJsonData;
		JsonArray objJson = new JsonArray();
		try {
			for (int i = 0; i < mobileCarrierList.size(); i++) {
				// Plain split, so a carrier name that contains a colon is cut at that colon.
				arrString = mobileCarrierList.get(i).split(":");
				objJsonData = new JsonObject();
				objJsonData.addProperty("id", Integer.parseInt(arrString[0]));
				objJsonData.addProperty("name", arrString[1]);
				objJson.add(objJsonData);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objJson;
	}
	
	/**
	 * "1:1920x1080" becomes {"id":1,"name":"1920x1080"}.
	 */
	public JsonArray getScreenResolution() {
		Log.debugLog(className, "getScreenResolution", "", "", "Method start");
		JsonObject objJsonData;
		String[] arrString = null;
		JsonArray objScreenJson = new JsonArray();
		try {
			for (int i = 0; i < screenSizeList.size(); i++) {
				objJsonData = new JsonObject();
				arrString = screenSizeList.get(i).split(":");
				objJsonData.addProperty("id", Integer.parseInt(arrString[0]));
				objJsonData.addProperty("name", arrString[1]);
				objScreenJson.add(objJsonData);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objScreenJson;
	}
	
	public JsonArray getLocationJsonData() {
		Log.debugLog(className, "getLocationJsonData", "", "", "Method start");
		JsonObject objJsonData;
		String[] arrString = null;
		JsonArray objLocationJson = new JsonArray();
		try {
			for (int i = 0; i < locationList.size(); i++) {
				objJsonData = new JsonObject();
				// A comma picks the regional layout "id:region,country:lat:lon:icon". For example,
				// "5:Texas,US:31.0:-99.0:us.png" splits into "5:Texas" and "US:31.0:-99.0:us.png",
				// giving id 5, region Texas, country US and the rest by position.
				if(locationList.get(i).contains(",")){
					String[] str = locationList.get(i).split(",");
					objJsonData.addProperty("id", Integer.parseInt(str[0].split(":")[0]));
					objJsonData.addProperty("region", str[0].split(":")[1]);
					objJsonData.addProperty("country", str[1].split(":")[0]);
					objJsonData.addProperty("latitude", str[1].split(":")[1]);
					objJsonData.addProperty("longitude", str[1].split(":")[2]);
					objJsonData.addProperty("icon", str[1].split(":")[3]);
					objLocationJson.add(objJsonData);
					
				}else{
					// Without a comma the layout is "id:country:lat:lon:icon", and the object has
					// no region property.
					arrString = locationList.get(i).split(":");
					objJsonData.addProperty("id", Integer.parseInt(arrString[0]));
					objJsonData.addProperty("country", arrString[1]);
					objJsonData.addProperty("latitude", arrString[2]);
					objJsonData.addProperty("longitude", arrString[3]);
					objJsonData.addProperty("icon", arrString[4]);
					objLocationJson.add(objJsonData);
				}
				
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objLocationJson;
	}

	public JsonArray getChannelJsonData() {
		Log.debugLog(className, "getChannelJsonData", "", "", "Method start");
		JsonObject objJsonData;
		String[] arrString = null;
		JsonArray objChannelJson = new JsonArray();
		try {
			for (int i = 0; i < channelList.size(); i++) {
				arrString = channelList.get(i).split(":");
				objJsonData = new JsonObject();
				objJsonData.addProperty("id", Integer.parseInt(arrString[0]));
				objJsonData.addProperty("name", arrString[1]);
				objChannelJson.add(objJsonData);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objChannelJson;
	}
	
	/**
	 * Expects "id:name:version"; version stays a string.
	 */
	public JsonArray getPlatformJsonData() {
		Log.debugLog(className, "getPlatformJsonData", "", "", "Method start");
		JsonObject objJsonData;
		String[] arrString = null;
		JsonArray objPlatformJson = new JsonArray();
		try {
			for (int i = 0; i < platformList.size(); i++) {
				arrString = platformList.get(i).split(":");
				objJsonData = new JsonObject();
				objJsonData.addProperty("id", Integer.parseInt(arrString[0]));
				objJsonData.addProperty("name", arrString[1]);
				objJsonData.addProperty("version", arrString[2]);
				objPlatformJson.add(objJsonData);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objPlatformJson;
	}
	
	/**
	 * Expects "id:name:subversion"; subversion stays a string.
	 */
	public JsonArray getConnectionType() {
		Log.debugLog(className, "getConnectionType", "", "", "Method start");
		JsonObject objJsonData;
		String[] arrString = null;
		JsonArray objConnectionJson = new JsonArray();
		try {
			for (int i = 0; i < connectionTypeList.size(); i++) {
				arrString = connectionTypeList.get(i).split(":");
				objJsonData = new JsonObject();
				objJsonData.addProperty("id", Integer.parseInt(arrString[0]));
				objJsonData.addProperty("name", arrString[1]);
				objJsonData.addProperty("subversion", arrString[2]);
				objConnectionJson.add(objJsonData);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objConnectionJson;
	}
	
	/**
	 * Expects five fields; only id is parsed, and channel is kept as a string.
	 */
	public JsonArray getUseSegmentJson() {
		Log.debugLog(className, "getUseSegmentJson", "", "", "Method start");
		JsonObject objJsonData;
		String[] arrString = null;
		JsonArray objSegmentJson = new JsonArray();
		try {
			for (int i = 0; i < userSegmentList.size(); i++) {
				arrString = userSegmentList.get(i).split(":");
				objJsonData = new JsonObject();
				objJsonData.addProperty("id", Integer.parseInt(arrString[0]));
				objJsonData.addProperty("name", arrString[1]);
				objJsonData.addProperty("description", arrString[2]);
				objJsonData.addProperty("icon", arrString[3]);
				objJsonData.addProperty("channel", arrString[4]);
				objSegmentJson.add(objJsonData);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objSegmentJson;
	}
	
	public JsonArray getStoreDataJson(){
		Log.debugLog(className, "getStoreDataJson", "", "", "Method start");
		JsonObject objJsonData;
		String[] arrString = null;
		JsonArray objStoreJson = new JsonArray();
		// Read once per call and outside the try, so anything thrown here leaves the method
		// instead of being logged.
		String storeStat = Config.getRumConfigValue("NV_JCP_STORE_STATS");
		 
		
		
		try {
			
			
			for (int i = 0; i < arrListForStoreData.size(); i++) {
				// Picks between two entry layouts by whether the config value contains a fixed
				// marker. Since storeStat does not change during the call, every entry takes the
				// same branch.
				if(storeStat.trim().contains("JCPenney"))
				{
				arrString = arrListForStoreData.get(i).split(":");
				
				objJsonData = new JsonObject();
				// Seven-field layout "str_id:cntry_id:cty_nm:str_nm:st_nm:region:district", with
				// both ids parsed as integers.
				objJsonData.addProperty("str_id", Integer.parseInt(arrString[0]));
				objJsonData.addProperty("cntry_id", Integer.parseInt(arrString[1]));
				objJsonData.addProperty("cty_nm", arrString[2]);
				objJsonData.addProperty("str_nm", arrString[3]);
				objJsonData.addProperty("st_nm", arrString[4]);
				objJsonData.addProperty("region", arrString[5]);
				objJsonData.addProperty("district", arrString[6]);
				objStoreJson.add(objJsonData);
				}
				else
				{
					arrString = arrListForStoreData.get(i).split(":");
					
					objJsonData = new JsonObject();
					// Six-field layout: the country name sits at index 1 and the numeric country
					// id at index 5, so the properties are not read in index order.
					objJsonData.addProperty("str_id", Integer.parseInt(arrString[0]));
					objJsonData.addProperty("cntry_nm", arrString[1]);
					objJsonData.addProperty("cntry_id", Integer.parseInt(arrString[5]));
					objJsonData.addProperty("cty_nm", arrString[2]);
					objJsonData.addProperty("str_nm", arrString[3]);
					objJsonData.addProperty("st_nm", arrString[4]);
					
					objStoreJson.add(objJsonData);
				}
			
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objStoreJson;
	}
	
	/**
	 * Expects "str_id:terminal_id:last_access_time:manufacturer:version". last_access_time is
	 * parsed as an int, so a value above Integer.MAX_VALUE throws and ends the loop.
	 */
	public JsonArray getTerminalDataJson(){
		Log.debugLog(className, "getTerminalDataJson", "", "", "Method start");
		JsonObject objJsonData;
		String[] arrString = null;
		JsonArray objStoreJson = new JsonArray();
		try {
			for (int i = 0; i < terminalDataList.size(); i++) {
				arrString = terminalDataList.get(i).split(":");
				
				objJsonData = new JsonObject();
				objJsonData.addProperty("str_id", Integer.parseInt(arrString[0]));
				objJsonData.addProperty("terminal_id", Integer.parseInt(arrString[1]));
				objJsonData.addProperty("last_access_time", Integer.parseInt(arrString[2]));
				objJsonData.addProperty("manufacturer", arrString[3]);
				objJsonData.addProperty("version", arrString[4]);
				objStoreJson.add(objJsonData);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objStoreJson;
	}
	
	/**
	 * Expects eight colon-separated fields. id, type, strugglingflag, maskindex and goal are
	 * parsed as integers; name, description and icon stay strings.
	 */
	public JsonArray getEventData(){
		Log.debugLog(className, "getEventData", "", "", "Method start");
		JsonObject objJsonData;
		String[] arrString = null;
		JsonArray objEventJson = new JsonArray();
		try {
			for (int i = 0; i < eventList.size(); i++) {
				arrString = eventList.get(i).split(":");
				
				objJsonData = new JsonObject();
				objJsonData.addProperty("id", Integer.parseInt(arrString[0]));
				objJsonData.addProperty("name", arrString[1]);
				objJsonData.addProperty("description", arrString[2]);
				objJsonData.addProperty("icon", arrString[3]);
				objJsonData.addProperty("type", Integer.parseInt(arrString[4]));
				objJsonData.addProperty("strugglingflag", Integer.parseInt(arrString[5]));
				objJsonData.addProperty("maskindex", Integer.parseInt(arrString[6]));
				objJsonData.addProperty("goal", Integer.parseInt(arrString[7]));
				
				objEventJson.add(objJsonData);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objEventJson;
	}
	
	
	
	
	public JsonArray getBPData(){
		Log.debugLog(className, "getBPData", "", "", "Method start");
		JsonObject objJsonData;
		String[] arrString = null;
		JsonArray objEventJson = new JsonArray();
		try {
			for (int i = 0; i < bpList.size(); i++) {
				// Entries are split on "&" instead of ":", so values such as the page list,
				// position list and lastModified can hold colons. Ten fields are required.
				arrString = bpList.get(i).split("&");
				
				objJsonData = new JsonObject();
				objJsonData.addProperty("bpid", Integer.parseInt(arrString[0]));
				objJsonData.addProperty("bpname", arrString[1]);
				objJsonData.addProperty("bppagelist", arrString[2]);
				objJsonData.addProperty("active", Integer.parseInt(arrString[3]));
				objJsonData.addProperty("lastModified", arrString[4]);
				
				objJsonData.addProperty("description", arrString[5]);
				objJsonData.addProperty("bppositionlist", arrString[6]);
				objJsonData.addProperty("channel", Integer.parseInt(arrString[7]));
				objJsonData.addProperty("checkoutflag", Integer.parseInt(arrString[8]));
				// usersegmentid is kept as a string, while channel and checkoutflag are parsed as
				// integers.
				objJsonData.addProperty("usersegmentid", arrString[9]);
				
				objEventJson.add(objJsonData);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objEventJson;
	}
	
	/**
	 * Expects "id:name:type:description:encryptflag"; id and type are parsed, and encryptflag
	 * stays a string.
	 */
	public JsonArray getCustomData(){
		Log.debugLog(className, "getCustomData", "", "", "Method start");
		JsonObject objJsonData;
		String[] arrString = null;
		JsonArray objEventJson = new JsonArray();
		try {
			for (int i = 0; i < customDataList.size(); i++) {
				arrString = customDataList.get(i).split(":");
				objJsonData = new JsonObject();
				objJsonData.addProperty("id", Integer.parseInt(arrString[0]));
				objJsonData.addProperty("name", arrString[1]);
				objJsonData.addProperty("type", Integer.parseInt(arrString[2]));
				objJsonData.addProperty("description", arrString[3]);
				objJsonData.addProperty("encryptflag", arrString[4]);
				
				objEventJson.add(objJsonData);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objEventJson;
	}
	
	
	/**
	 * No parsing takes place: each Long id is added as a numeric property, and this method writes
	 * no start log.
	 */
	public JsonArray getStrugglingEvents(){
		JsonObject objJsonData;
		JsonArray objStrugglingEventJson = new JsonArray();
		try {
			for (int i = 0; i < strugglingEvents.size(); i++) {
				objJsonData = new JsonObject();
				objJsonData.addProperty("id", strugglingEvents.get(i));
				objStrugglingEventJson.add(objJsonData);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objStrugglingEventJson;
	}
	
	
	
	
	
	
	/**
	 * Key order follows the calls below. Resource, terminal and JS error arrays are not included;
	 * they are produced only by their own methods.
	 */
	public JsonObject getMetadataInJsonFormat() {
		Log.debugLog(className, "getMetadataInJsonFormat", "", "", "Method start");
		JsonObject objMetadataJson = new JsonObject();
		try {
			objMetadataJson.add("pages", getPageJsonData());
			objMetadataJson.add("browser", getBrowserJsonData());
			objMetadataJson.add("channel", getChannelJsonData());
			objMetadataJson.add("location", getLocationJsonData());
			objMetadataJson.add("platform", getPlatformJsonData());
			objMetadataJson.add("screensize", getScreenResolution());
			objMetadataJson.add("connectiontype", getConnectionType());
			objMetadataJson.add("segment", getUseSegmentJson());
			objMetadataJson.add("stores", getStoreDataJson());
			objMetadataJson.add("events", getEventData());
			objMetadataJson.add("bpData", getBPData());
			objMetadataJson.add("customData", getCustomData());
			objMetadataJson.add("strugglingEvents", getStrugglingEvents());
			objMetadataJson.add("domainList", getdomainList());
			// The transaction names go through Gson's toJsonTree. If the list is null, toJsonTree
			// returns JsonNull and getAsJsonArray throws IllegalStateException, which skips the
			// mobileCarrierList key added after it.
			objMetadataJson.add("transactions",  new Gson().toJsonTree(transactionsListNames).getAsJsonArray());
			objMetadataJson.add("mobileCarrierList", getMobileCarrierList());
		} catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return objMetadataJson;
	}
	
	//returns the values of JS Errors
	public NVRestStructure getJSErrorsMetadata(){
	// Builds the same array as getJSErrorData but wraps it in an NVRestStructure. setData is
	// reached only after the loop finishes, so after an exception the structure is returned
	// without data set by this method.
	NVRestStructure restStruc = new NVRestStructure();	
	Log.debugLog(className, "getPageJsonData", "", "", "Method start: pageList.size-> " + pageList.size());

	JsonObject objJsonData;
	JsonArray objJSEerrorsJson = new JsonArray();
	try {
		errorMsg = NVDataContainer.loadJSErrorFile("{}");
		for (int i = 0; i < errorMsg.size(); i++) {
			String erros= errorMsg.get(i);
			objJsonData = new JsonObject();
			objJsonData.addProperty("id", erros);
			objJsonData.addProperty("name", erros);
			objJSEerrorsJson.add(objJsonData);
		}  
		restStruc.setData(objJSEerrorsJson);
	} catch (Exception e) {
	Log.stackTraceLog(className, "", "", "", "Exception - ", e);
	}
	return restStruc;
}
}
