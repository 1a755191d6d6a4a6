/*
 * Keeps a JSON store-control file in the HPD rum config directory, plus a marker file that flags
 * edits not yet applied. handleRequest dispatches on an opcode. "add" and "remove" rewrite
 * store_control.json as an object holding only its "data" array, then create
 * .pending_stores_control. "apply" runs a reload command and deletes the marker only when that
 * command reports success. "pending" reports whether the marker exists, and "get" returns the
 * file's contents. The file and the marker are state shared across requests, so the pending flag
 * stays set after edits until an apply succeeds.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.CmdExec;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVRestStructure;
import com.dorrerio.nv.webapi.resources.bean.ResourceFilterBean;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Vector;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVStoreAdminControl {
	

private String className ="NVStoreAdminControl";
private String filePathstandard = Config.getWorkPath()+"/webapps/netvision/reports/";
/**
 * Every file name is appended directly to this path, which relies on its trailing slash.
 */
String hpdPath = Config.getHPDRootPath()+"/rum/config/";

/**
 * Parses the file and re-serialises it as text; on any read or parse error it logs and returns an
 * empty string.
 */
public String getStoreControlSettings(){
	 String jsonObj = "";
	try{ 
		
		 
	     JSONParser jp = new JSONParser();
	     JSONObject jo = (JSONObject) jp.parse(new FileReader(hpdPath + "store_control.json"));

	     jsonObj = jo.toString();
	    

	}catch(Exception e){
		Log.stackTraceLog(className, "", "", "", "Exception - ", e);
	}
	return jsonObj;
}
 
/**
 * strObj must be a JSON array of objects, each carrying a storeid. Each one replaces the stored
 * entry with an equal storeid or is appended. For example, stored ids [1,2] and input
 * [{storeid:2},{storeid:3}] give [1, new 2, 3]. The ids are matched with equals, so the string "2"
 * does not match the number 2. Any error, including a missing storeid, returns false.
 */
public boolean addStoreData(String strObj) throws IOException{
	System.out.println("storeObj" + strObj); 
	try{
		JSONParser jp = new JSONParser();
		JSONObject jo = (JSONObject) jp.parse(new FileReader(hpdPath + "store_control.json"));
		
		System.out.println("getStoreAdmin obj = " + jo); 
		
		
		JSONArray stores = (JSONArray) jo.get("data");
		JSONParser jsparser=new JSONParser();
		JSONArray arr_storeObj = (JSONArray) jsparser.parse(strObj);

		JSONObject temp = new JSONObject();

		for (int i = 0; i < arr_storeObj.size(); i++){
			temp = (JSONObject) arr_storeObj.get(i);
			System.out.println("addStoreData temp " + temp); 
			
			// j is kept after the loop: j == stores.size() means no existing entry matched.
			int j ;
			// if storeid is not exist then add the final obj else replace
			for (j = 0; j < stores.size(); j++) {
				JSONObject storedStore = (JSONObject) stores.get(j);
			    if (temp.get("storeid").equals(storedStore.get("storeid"))){
			    		System.out.println("storeid match " + temp.get("storeid") + " " + storedStore.get("storeid"));
			    		break;
			    }
			}
			
			// j is below stores.size() only when the inner loop broke on a match.
			if (j != stores.size()){
				stores.set(j, temp);
			}
			else
			{
				stores.add(temp);
			}
			
		}

		System.out.println("addStoreData jo " + stores); 
		JSONObject storeControl = new JSONObject();
		storeControl.put("data", stores);

		try(PrintWriter storePrint = new PrintWriter(hpdPath + "store_control.json"))
		{
			storePrint.write(storeControl.toJSONString());
		} 
		// The marker is created only after the file has been written, so it flags saved but
		// unapplied changes.
		new File(hpdPath + ".pending_stores_control").createNewFile();
		return true;
	}catch(Exception e)
	{
		System.out.println("getStoreAdmin ParseException" + e);
		return false;
	}
}
	
/**
 * Quotes are stripped and the text is split on commas, so "\"1\",\"3\"" becomes the ids 1 and 3.
 * Every stored entry whose storeid, read as text, equals none of those ids is kept. Spaces are not
 * trimmed, so "1, 3" does not remove store 3.
 */
public boolean removeStoreData(String strData){
	
	System.out.println("removeStoreData : Method start");
	
	try{
	JSONParser jp = new JSONParser();
	JSONObject jsonObject = (JSONObject) jp.parse(new FileReader(hpdPath + "store_control.json")); 
	System.out.println("removeStoreData jsonobj = " + jsonObject); 
	

	JSONArray storeList = (JSONArray) jsonObject.get("data");
	

	String idList=strData.replaceAll("\"","");
	System.out.println("strdata.replaceAll"+idList);
	
	String storeIds[] = idList.split(",");
	JSONArray store = new JSONArray();

	ArrayList<Object> tempArray = new ArrayList<Object>();

	for (int i = 0; i < storeList.size(); i++){
		JSONObject storedStore = (JSONObject) storeList.get(i);
		System.out.println("removeStoreData : forObj" + storedStore); 
		int j = 0;
		for (; j < storeIds.length; j++) {
			System.out.println("storeid " + ((storedStore.get("storeid") + "").equals(storeIds[j])) + "   " + storedStore.get("storeid") + "   " + storeIds[j]);
			if ((storedStore.get("storeid") + "").equals(storeIds[j]))
			   break;
		}
		
		if (j == storeIds.length){
			store.add(storedStore);
			System.out.println("out copy =" + store); 
		}
	}

	
	
	JSONObject storeControl=new JSONObject();
	storeControl.put("data", store);

   System.out.println("store " + storeControl); 

	try(PrintWriter storePrint = new PrintWriter(hpdPath + "store_control.json")){
		storePrint.write(storeControl.toJSONString());
	}
 
    new File(hpdPath + ".pending_stores_control").createNewFile();
	
	return true;
	}catch (Exception e) {
		System.out.println("removeStoreData " + e);
		return false;
	}
}
	
/**
 * The command counts as successful when the printed output vector contains "success". The marker
 * is kept when the output is empty, when it lacks that word, or when an exception occurs; in those
 * cases the method returns false.
 */
public boolean commandExecution(){
	System.out.println("commandExecution  Method start");
	boolean flag = false;
	CmdExec cmdExecObj = new CmdExec();

	String command = "nv_gui_to_hpd_msg";
	String argCmd = "-o RELOAD_STORE_CONTROL";
	
	File fObj = new File(hpdPath + ".pending_stores_control");
	try{
		Vector vecCmdOut = cmdExecObj.getResultByCommand(command, argCmd, 2, "nvuser", "nvuser");
		System.out.println("vecCmdOut= " + vecCmdOut); 

		System.out.println("vecCmdOut.size() "+vecCmdOut.size());
		if (vecCmdOut.size() >= 1){
		if(vecCmdOut.toString().contains("success"))
		{
		    flag = true;
		}else
		{
			flag = false;
		}
		System.out.println("commandExecution flag =" + flag); 
		
		if (flag == true){
			if (pendingStoresExists()) 
				fObj.delete();
		} else {
			System.out.println("commandExecution  Failed to apply changes, error - " + vecCmdOut.toString());
		}
		}
		System.out.println("commandExecution  vecCmdOut " + vecCmdOut);
		Log.debugLog(className, "commandExecution", "", "", "vecCmdOut size:" + vecCmdOut);
	}catch(Exception e){
		System.out.println("commandExecution " + e);
	}
	 
	return flag;
}

public boolean pendingStoresExists(){
	 
	return  ((new File(hpdPath + ".pending_stores_control")).exists()? true : false);
}
/**
 * When the opcode is null, the switch throws; the exception is caught and the structure is
 * returned with nothing set.
 */
public NVRestStructure handleRequest(ResourceFilterBean filterBeanObj) {//Handles the request and calls the corresponding method
	NVRestStructure nvRestStructureObj = new NVRestStructure();
	
	String opcode=filterBeanObj.getOpcode();
	try {
		switch(opcode) 
		{
			case "add" : nvRestStructureObj.setComplete(addStoreData(filterBeanObj.filterString));
					break; 
	
			case "remove" : nvRestStructureObj.setComplete(removeStoreData(filterBeanObj.filterString));
					break;
					
			case "apply" : nvRestStructureObj.setComplete(commandExecution());
					break;
					
			case "pending" : nvRestStructureObj.setComplete(pendingStoresExists());
					break;
					
			case "get" : nvRestStructureObj.setData(getStoreControlSettings());
					break;
					
			default: nvRestStructureObj.setError("Invalid Opcode");
		}
		
	}catch(Exception e){
		System.out.println("NVStoreAdminControl " + e);
	}
	return nvRestStructureObj;
	
}
}
