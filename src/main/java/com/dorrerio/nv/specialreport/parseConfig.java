/*
 * Turns an array of report configuration entries into one JSON object keyed by each entry's
 * filters.reportname. For each entry it copies a fixed set of filter fields and the page, domain,
 * browser and store arrays. It then merges that object with the JSON stored in CustomConfig.json
 * under the work path and rewrites the file. Every loop pass rereads and rewrites the file, so the
 * merged map grows entry by entry and is also what the method returns.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class parseConfig {
	
	/**
	 * Resolved once when the class loads, from the value Config.getWorkPath() returns at that
	 * moment.
	 */
	static String filePath = Config.getWorkPath() + "/webapps/netvision/samples/CustomConfig.json";
	
	public static JSONObject parseFields(JSONArray jsonarr) throws ParseException, IOException{
		
	JSONObject reportConfigs = new JSONObject();
	JSONParser jsonParser = new JSONParser();
	
	for(int i=0; i<jsonarr.size(); i++){//iterate configuration
	JSONObject jsonData = new JSONObject();
	JSONObject configEntry = (JSONObject) jsonarr.get(i);
	JSONObject configData = (JSONObject) configEntry.get("filters");
		
		JSONArray pageArray = (JSONArray) configData.get("page");
		JSONArray domainArray = (JSONArray) configData.get("domain");
		JSONArray browserArray = (JSONArray) configData.get("browser");
		JSONArray storeArray = (JSONArray) configData.get("store");
		String crqName = (String) configEntry.get("crqName");
		// crqName must be non-null and split into at least five dot-separated parts, or this
		// throws; for example, "a.b.c.d.e" gives "e".
		String [] filterBasedOnCrqval = crqName.split("\\.");
		String filterBasedOnCrq = filterBasedOnCrqval[4];
		jsonData.put("crqName", crqName);
		JSONObject filters = new JSONObject();
		
		// Only keys present in the source are copied, and three are renamed on the way:
		// bucketcount becomes bucketCounts, device becomes devicetype and event becomes eventid.
		if(configData.get("channel")!=null)
			filters.put("channel", configData.get("channel"));
		
		if(configData.get("bucketMode")!=null)
		filters.put("bucketMode", configData.get("bucketMode"));
		
		if(configData.get("metric")!=null)
		filters.put("metric", configData.get("metric"));
		
		if(configData.get("bucketcount")!=null)
		filters.put("bucketCounts", configData.get("bucketcount"));
		
		if(configData.get("location")!=null)
		filters.put("location", configData.get("location"));
		
		if(configData.get("navType")!=null)
		filters.put("navType", configData.get("navType"));
		
		if(configData.get("device")!=null)
		filters.put("devicetype", configData.get("device"));
		
		if(configData.get("silver")!=null)
		filters.put("silver", configData.get("silver"));
		
		if(configData.get("event")!=null)
		filters.put("eventid", configData.get("event"));
		
		if(pageArray!=null)
		{
			JSONArray page = new JSONArray();
			// The put sits inside the loop, so an empty source array adds no page key at all, the
			// same as a missing one. The same holds for domain, browser and store.
			for(int k=0; k<pageArray.size(); k++)
			{
				JSONObject pageobj = (JSONObject) pageArray.get(k);
				page.add(pageobj);
				filters.put("page", page);
			}
		}
		
		if(domainArray!=null)
		{
			JSONArray domain = new JSONArray();
			for(int k=0; k<domainArray.size(); k++)
			{
				JSONObject domainobj = (JSONObject) domainArray.get(k);
				domain.add(domainobj);
				filters.put("domain", domain);
			}
		}
		
		
		if(browserArray!=null)
		{
			JSONArray browser = new JSONArray();
			for(int k=0; k<browserArray.size(); k++)
			{
				JSONObject browserobj = (JSONObject) browserArray.get(k);
				browser.add(browserobj);
				filters.put("browser", browser);
			}
		}
		
		
		if(storeArray!=null)
		{
			JSONArray store = new JSONArray();
			for(int k=0; k<storeArray.size(); k++)
			{
				JSONObject storeobj = (JSONObject) storeArray.get(k);
				store.add(storeobj);
				filters.put("store", store);
			}
		}
		
		
		jsonData.put("filters",filters);
		// A later entry with the same reportname replaces an earlier one in this map.
		reportConfigs.put(configData.get("reportname"),jsonData);	
		
		// Only the file's last line is kept, so the stored state must be one JSON object on the
		// final line. A missing file throws FileNotFoundException out of the method, and an empty
		// file leaves jObj null so only the built entries are written.
		JSONObject jObj = null;
		String line = null;
		
		// Merge with the configuration already stored in the file (last line wins)
	    FileReader fileReader = new FileReader(filePath);
	    BufferedReader bufferedReader = new BufferedReader(fileReader);
	    while((line = bufferedReader.readLine()) != null) {
		jObj = (JSONObject) jsonParser.parse(line);
	    }
	   
	    
	    // Opening the FileWriter truncates the file before the merged object is written. An
	    // IOException here is printed and the loop moves on to the next entry.
	    try {
		FileWriter fileWriter = new FileWriter(filePath);
		try(FileWriter file = fileWriter) {
		if(jObj == null)
			file.write(reportConfigs.toJSONString());
		else {
			// Newly built entries override stored ones that have the same reportname.
			JSONObject built = new JSONObject();
			built.putAll(reportConfigs);
			// Mutating reportConfigs pulls the stored entries into the returned map as well, and
			// the next loop pass starts from that combined map.
			reportConfigs.putAll(jObj);
			reportConfigs.putAll(built);
			file.write(reportConfigs.toJSONString());
		}
		}
	    }catch (IOException e) {
	    e.printStackTrace();
	    }
	}
	return reportConfigs;
}
}
