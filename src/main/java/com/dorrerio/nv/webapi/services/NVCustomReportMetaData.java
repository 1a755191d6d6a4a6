/*
 * Builds the dimension lists offered for custom reports as one JSONObject with keys starting "CR".
 * Each list arrives from the metadata sources as strings of fields separated by colons, or by
 * ampersands for business processes. Each string becomes a {name, data:{id}} object through
 * getObject or getObjectStore. A missing source gives an empty array rather than a missing key;
 * CompleteStoreInfo is the exception and is added only when the store data parses as a JSON
 * object.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.db.NVMetadataStat;
import com.dorrerio.nv.db.NVSessionStat;

import java.util.ArrayList;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NVCustomReportMetaData {

	public NVCustomReportMetaData() {
	}
	public JSONObject getCustomReportMetaData(){
		ArrayList pageList = null;
		ArrayList browserList = null;
		ArrayList screenSizeList = null;
		ArrayList bpTierList = null;
		ArrayList channelList = null;
		ArrayList osList = null;
		NVMetadataStat metadataStat = new NVMetadataStat();
		NVSessionStat sessionStat = new NVSessionStat(null);
		Map metaData = metadataStat.getMetadata();
		// The map is read by fixed integer keys 0, 1, 4, 5 and 7. These lists, and the
		// business-process list, stay null unless entry 0 is present, which leaves their arrays
		// empty.
		if(metaData!=null && metaData.get(0)!=null){
			pageList = (ArrayList) metaData.get(0);
			browserList = (ArrayList) metaData.get(1);
			screenSizeList = (ArrayList) metaData.get(4);
			channelList = (ArrayList) metaData.get(5);
			bpTierList=sessionStat.getBusinessProcessData(); 
			osList = (ArrayList) metaData.get(7);
		}	
		// These lists are fetched whether or not the metadata map exists; each may be null and
		// then produces an empty array.
		ArrayList accessList=NVDataContainer.getAccessList();
		ArrayList userSegmentList = NVDataContainer.getUserSegmentList();
		ArrayList storeDataList = NVDataContainer.getStoreDataList();
		ArrayList locationMetaData = metadataStat.getLocationMetaData();
		ArrayList eventList= sessionStat.getAllEventandMasks();
		
		String completeStoreInfo = NVDataContainer.loadCompleteStoreData();
		JSONObject obj=new JSONObject();
		
		JSONArray usersegArray=new JSONArray();
		if(userSegmentList!=null){
			// Every entry needs at least two fields: field 0 becomes the id and field 1 the name,
			// and any further fields are ignored. For example "12:Home" gives {name:"Home",
			// data:{id:"12"}}, while an entry with no colon throws ArrayIndexOutOfBoundsException.
			for(int i=0;i<userSegmentList.size();i++){
				String segData=(String) userSegmentList.get(i);
				String[] segArrayData=segData.split(":");
				usersegArray.add(getObject(segArrayData));
			}
		}
		obj.put("CRUserSegment",usersegArray);
		JSONArray uniquepageArray=new JSONArray();
		if(pageList!=null){
			for(int i1=0;i1<pageList.size();i1++){
				String upData=(String) pageList.get(i1);
				String[] upArray=upData.split(":");
				uniquepageArray.add(getObject(upArray));
			}
		}
		obj.put("CRPageList" , uniquepageArray);

		JSONArray locationArray=new JSONArray();
		if(locationMetaData!=null){
			for(int i1=0;i1<locationMetaData.size();i1++){
				String locationData=(String) locationMetaData.get(i1);
				String[] locationArrayData=locationData.split(":");
				locationArray.add(getObject(locationArrayData));
			}
		}
		obj.put("CRLocationList",locationArray);

		JSONArray accessObjArray=new JSONArray();
		if(accessList!=null){
			for(int i1=0;i1<accessList.size();i1++){
				String asData=(String) accessList.get(i1);
				String[] asArray=asData.split(":");
				accessObjArray.add(getObject(asArray));
			}
		}
		obj.put("CRAccessList",accessObjArray);

		JSONArray eventarray=new JSONArray();
		if(eventList!=null){
			for(int i1=0;i1<eventList.size();i1++){
				String eventData=(String) eventList.get(i1);
				String[] eventArrayData=eventData.split(":");
				eventarray.add(getObject(eventArrayData));
			}
		}
		obj.put("CREventsList", eventarray);
		
		JSONArray BPArray=new JSONArray();
		if(bpTierList!=null){
			for(int i1=0;i1<bpTierList.size();i1++){
				String bpData=(String) bpTierList.get(i1);
				// Business-process entries are split on "&" rather than on a colon.
				String[] bpArray=bpData.split("&");
				BPArray.add(getObject(bpArray));
			}
		}
		obj.put("CRBPList",BPArray);

		JSONArray browserArray=new JSONArray();
		if(browserList!=null){
			for(int i1=0;i1<browserList.size();i1++){
				String brData=(String) browserList.get(i1);
				String[] brArray=brData.split(":");
				browserArray.add(getObject(brArray));
			}
		}
		obj.put("CRBrowserList",browserArray);

		JSONArray screenArray=new JSONArray();
		if(screenSizeList!=null){
			for(int i1=0;i1<screenSizeList.size();i1++){
				String screenData=(String) screenSizeList.get(i1);
				String[] screenArrayData=screenData.split(":");
				screenArray.add(getObject(screenArrayData));
			}
		}
		obj.put("CRScreenSizeList",screenArray);

		JSONArray channelArray=new JSONArray();
		if(channelList!=null){
			for(int i1=0;i1<channelList.size();i1++){
				String chanData=(String) channelList.get(i1);
				String[] chanArrayData=chanData.split(":");
				channelArray.add(getObject(chanArrayData));
			}
		}
		obj.put("CRChannelList",channelArray);
		
		JSONArray osArray=new JSONArray();
		if(osList!=null){
			for(int i1=0;i1<osList.size();i1++){
				String osData=(String) osList.get(i1);
				String[] osArrayData=osData.split(":");
				// Only operating-system entries whose third field is the literal text "null" are
				// listed, so every entry needs at least three fields.
				if(osArrayData[2].equals("null")){
					osArray.add(getObject(osArrayData));
				}
			}
		}
		obj.put("CROSList",osArray);
		
		JSONArray storeArray=new JSONArray();
		if(storeDataList!=null){
			for(int i1=0;i1<storeDataList.size();i1++){
				String storeData=(String) storeDataList.get(i1);
				String[] storeArrayData=storeData.split(":");
				storeArray.add(getObjectStore(storeArrayData));
			}
			// An "Others" entry with id -1 follows the stores, but only when the store list is not
			// null.
			storeArray.add(getObjectStoreOther());
		}
		obj.put("CRStoreList",storeArray);
		
		
		//Nav Type List
		JSONArray navTypeList = new JSONArray();
		// A fixed list parsed from a constant JSON string; if parsing fails, the catch falls back
		// to an empty array.
		String navTypeString =  "[ { \"name\" : \"Hard\", \"data\" : {\"id\" : \"254\" }  }]";
		JSONParser navTypeparser = new JSONParser();
		try {
			JSONArray jsonArray = (JSONArray) navTypeparser.parse(navTypeString);
			navTypeList = jsonArray;
		} catch (ParseException e) {
			e.printStackTrace();
			navTypeList = new JSONArray();
		}
		obj.put("CRNavType", navTypeList);
		
		//Device Type List
		JSONArray deviceTypeList = new JSONArray();
		String deviceTypeString =  "[{\"name\":\"PC\",\"data\":{\"id\":\"PC\"}},{\"name\":\"Mobile\",\"data\":{\"id\":\"Mobile\"}},{\"name\":\"Tablet\",\"data\":{\"id\":\"Tablet\"}}]";
		JSONParser deviceParser = new JSONParser();
		try {
			JSONArray jsonArray = (JSONArray) deviceParser.parse(deviceTypeString);
			deviceTypeList = jsonArray;
		} catch (ParseException e) {
			e.printStackTrace();
			deviceTypeList = new JSONArray();
		}
		obj.put("CRDeviceTypeList", deviceTypeList);
		
		//custom data list
		JSONArray cusArray=new JSONArray();
		// The custom data list is always output as an empty array.
		obj.put("CRCustomDataList",cusArray);
		
		// An empty store string adds no CompleteStoreInfo key, and text that does not parse as
		// JSON is printed and also leaves the key out.
		if(!completeStoreInfo.equals("")) {
			completeStoreInfo=completeStoreInfo.replaceAll("'","\\'");

			JSONParser cParser = new JSONParser();
			JSONObject cJson = null;
		
				try 
				{
					cJson = (JSONObject)cParser.parse(completeStoreInfo);
					obj.put("CompleteStoreInfo",cJson);
				} 
				catch (ParseException e)
				{
					e.printStackTrace();
				}
		}
		return obj;
	}
	/**
	 * Store entries need at least four fields. The name joins field 3 and field 1 with a comma, so
	 * "7:Main:x:NY" gives name "NY,Main" with id "7".
	 */
	private JSONObject getObjectStore(String[] data)
	{
		JSONObject objDimData = new JSONObject();
		JSONObject objData = new JSONObject();
		
		objData.put("id", data[0]);
		objDimData.put("name",data[3]+","+data[1]);
		objDimData.put("data",objData);

		return objDimData;
	}
	
	private JSONObject getObjectStoreOther()
	{
		JSONObject objDimData = new JSONObject();
		JSONObject objData = new JSONObject();
		
		objData.put("id", "-1");
		objDimData.put("name","Others");
		objDimData.put("data",objData);

		return objDimData;
	}
	
	private JSONObject getObject(String[] data)
	{
		JSONObject objDimData = new JSONObject();
		JSONObject objData = new JSONObject();
		
		objData.put("id", data[0]);
		objDimData.put("name",data[1]);
		objDimData.put("data",objData);

		return objDimData;
	}
}
