/*
 * Stores and reads per-client configuration in MongoDB, split across a live config collection, a
 * pending collection and an apply collection whose names all end with the client id read in the
 * static block. The two read methods (getRumData, pendingkeywordsconfigui) go through the CRUD
 * repository, while the write methods open a MongoDatabase from the same factory. Each write first
 * updates the live collection and, only when that changed a document, mirrors the key into a
 * pending document per node id, so the pending collection holds what nodes have yet to take up.
 * applyPendingChanges then inserts a timestamp document into the apply collection and watches the
 * pending collection for node status updates or deletions, waiting up to 30 seconds before
 * building a JSON status reply. Keys named in the keyword sets are stored per node, and array keys
 * are stored as lists of {"value": x} objects that the readers unwrap again.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;
import com.dorrerio.nv.db.NVCluster;
import com.dorrerio.nv.dto.NVClusterSlaveInfo;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.mongodb.client.ChangeStreamIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import com.mongodb.client.model.changestream.ChangeStreamDocument;
import com.mongodb.client.model.changestream.FullDocument;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVConfigMongoDb {
	private static final String CLASSNAME="NVConfigMongoDb";
	private static final String COLLECTION_PREFIX_NAME="RUM_CONFIG_";
	private static final String RUM_RTC="RUM_RTC_";
	private static final String RUM_CONFIG_PENDING="RUM_CONFIG_PENDING_";

	/**
	 * Set once in the static block; each collection name below is a prefix constant followed by
	 * this id.
	 */
	private static String CLIENTID;
	private static String COLLECTION_NAME;
	private static String COLLECTION_APPLY;
	private static String COLLECTION_PENDING;

	/**
	 * Names of keys stored in the document of a single node (id equal to the node id) rather than
	 * in the shared document with id "-1"; filled from the NodeSpecificKeywords constant names.
	 */
	private static Set<String> nodeSpecificKeywordSet; 
	/**
	 * Keys whose values are arrays wrapped as {"value": x} objects; both members are also in
	 * nodeSpecificKeywordSet, so array keys are always written per node.
	 */
	private static Set<String> nodeSpecificKeywordsInArray; 

	/**
	 * Field name of the timestamp document applyPendingChanges places in the apply collection; its
	 * presence is also the filter that selects older copies to delete.
	 */
	private static final String SYSTEM_SETTING_RTC_APPLIED_AT="systemSettingRTCAppliedAt";

	/**
	 * Count of nodes still expected to report in applyPendingChanges; written by the watcher
	 * thread on a separate instance and read by the timeout and error handlers to split their
	 * message.
	 */
	private int nodesLastRTCStatus=0;

	/**
	 * Used only by the two read methods; the write methods fetch a raw MongoDatabase connection
	 * instead.
	 */
	final CrudRepository mongoCrudRepository=DBManagerFactory.getDBManagerInstance().getRepository();

	static {
		// Any exception here is logged and swallowed, so fields assigned after the failing step
		// stay null.
		try{CLIENTID=Config.getClientId();
		Log.debugLogAlways(CLASSNAME,"static block","","","CLIENT ID:"+CLIENTID);
		COLLECTION_NAME=COLLECTION_PREFIX_NAME+CLIENTID;
		COLLECTION_APPLY=RUM_RTC+CLIENTID;
		COLLECTION_PENDING=RUM_CONFIG_PENDING+CLIENTID;

		// Both sets must be built here, before any instance method runs, since getRumData,
		// updateConfigKey and pendingkeywordsconfigui test keys against them.
		nodeSpecificKeywordSet=new HashSet<String>();
		commonKeywordsAssigned();

		nodeSpecificKeywordsInArray=new HashSet<String>();
		commonKeywordsAssignedInArray();

		Log.debugLogAlways(CLASSNAME,"static block","","","" +" COLLECTION_NAME:"+COLLECTION_NAME+" COLLECTION_APPLY:"+
				COLLECTION_APPLY+" COLLECTION_PENDING:"+COLLECTION_PENDING);
		}
		catch(Exception e){
			Log.stackTraceLog(CLASSNAME, "static block", "", "", "EXCEPTION", e);
		}
	}

	enum NodeSpecificKeywords{
		NV_REPORTING_GUI_ADDRESS,
		NV_REPORTING_GUI_PORT,
		NV_REPORTING_SERVER_IP,
		NV_REPORTING_SERVER_PORT,
		NV_ASSIGN_MULTIDISK_TABLESPACE,
		MULTIDISK_TABLESPACE_INFO,
		NV_AGGREGATOR_RUN_MODE,
		NV_AGG_MONITOR_MODE,
		NV_AGG_REPORTING_TRACE_LEVEL,
		URL_GROUP,
		BLACKLIST_RESOURCE_DOMAIN_URL
	};

	enum NodeSpecificKeywordsInArray{
		URL_GROUP,
		BLACKLIST_RESOURCE_DOMAIN_URL
	};

	public static void commonKeywordsAssigned() {

		// The enum constant names are used as the key strings, so their spelling must match the
		// stored field names exactly.
		for (NodeSpecificKeywords s : NodeSpecificKeywords.values()) {
			nodeSpecificKeywordSet.add(s.toString());
		}

	}

	public static void commonKeywordsAssignedInArray() {
		for (NodeSpecificKeywordsInArray s : NodeSpecificKeywordsInArray.values()) {
			nodeSpecificKeywordsInArray.add(s.toString());
		}
	}

	/**
	 * Maps a server id to the node id used in the id field: any positive value is returned
	 * unchanged, while 0 or a negative value (non cluster mode) gives 1; for example -1 gives 1
	 * and 3 gives 3.
	 */
	public int getNodeId(int serverId) {

		if(serverId >0){
			Log.debugLogAlways(CLASSNAME,"getNodeId","","","nodeID CLUSTER MODE:"+serverId);
			return serverId;
		}
		else{
			Log.debugLogAlways(CLASSNAME,"getNodeId","","","nodeID NON CLUSTER MODE:"+1);
			return 1;//NON CLUSTER MODE
		}

	}

	/**
	 * In cluster mode returns the slave id of every entry in the cluster slave map, in the map's
	 * iteration order; otherwise returns the single node [1], matching the fallback of getNodeId.
	 * updateConfigKey uses this list to copy shared keys into every node's pending document.
	 */
	public List<Integer> getAllNodes() {
		List<Integer> nodeList=new ArrayList<Integer>();
		if(NVCluster.clusterEnable){
			ArrayList<NVClusterSlaveInfo> slaveList= new ArrayList<NVClusterSlaveInfo>(NVCluster.getSlaveList().values());
			for (NVClusterSlaveInfo s : slaveList ) 
			{
				nodeList.add(s.getSlaveId());
			}
			Log.debugLogAlways(CLASSNAME,"getAllNodes","","","ALL NODES ID, CLUSTER MODE"+nodeList);
		}
		else{
			nodeList.add(1);
			Log.debugLogAlways(CLASSNAME,"getAllNodes","","","" +
					" NODE ID, NON CLUSTER MODE"+nodeList);
		}

		return nodeList;
	}

	/**
	 * Builds the effective configuration of one node by merging the shared document (id "-1") and
	 * the node's own document into one JSON object string. Errors are logged and whatever was
	 * merged so far is returned, so a failed read gives "{}".
	 */
	public String getRumData(int serverId){
		Log.debugLogAlways(CLASSNAME,"getRumData","","","INSIDE getRumData");
		int nodeId=getNodeId(serverId);
		JSONObject rumConfig =new JSONObject(); 
		try{
			// Both documents come back from one query; a key present in both takes the value of
			// whichever document is iterated later.
			JSONArray rs=this.mongoCrudRepository.findByFilter(COLLECTION_NAME, "{\"id\": {\"$in\": [\"-1\", \""+String.valueOf(nodeId)+"\"]}}","config_db");
			Set<Map.Entry<String, Object>> entrySet=null;

			for(Object object : rs){
				JSONObject obj = (JSONObject) object;
				entrySet  = obj.entrySet();

				for(Map.Entry<String, Object> entry : entrySet)
				{
					String key=entry.getKey();	
					// Document ids are dropped so the result holds only configuration keys.
					if(key.equalsIgnoreCase("_id") || key.equalsIgnoreCase("id")){
						continue;
					}
					// Array keys are stored as [{"value":"a"},{"value":"b"}]; this unwraps them to
					// ["a","b"], passing plain elements through unchanged so arrays stored without
					// wrapping still read correctly.
					if(nodeSpecificKeywordsInArray.contains(key)){
						JSONArray values=new JSONArray();
						for(Object element : (JSONArray)entry.getValue()){
							if (element instanceof JSONObject) {
								JSONObject wrapped = (JSONObject) element;
								values.add(wrapped.get("value"));
							} else {
								values.add(element);
							}
						}
						rumConfig.put(key, values);
					}else{
						rumConfig.put(key, entry.getValue());
					}	
				}
			}
		}
		catch(Exception e){
			Log.stackTraceLog(CLASSNAME,"getRumData","","","EXCEPTION", e);
		}
		Log.debugLogAlways(CLASSNAME,"getRumData","","","CONFIG:"+rumConfig.toString());

		return rumConfig.toString();
	}

	/**
	 * Applies each key/value of requestObj to the live collection and records changed keys in the
	 * pending collection. Returns 1 when every key was handled and 0 on the first exception; keys
	 * processed before that exception stay written, because each key is a separate update.
	 */
	public int updateConfigKey(JSONObject requestObj, int serverId){

		int nodeId=getNodeId(serverId);
		List<Integer> allNodes=getAllNodes();

		try {
			final MongoDatabase dbConnection =(MongoDatabase) DBManagerFactory.getDBManagerInstance().getDBConnection();
			Log.debugLogAlways(CLASSNAME,"updateConfigKey","","","DATABASE CHOOSED:"+dbConnection.getName());
			final MongoCollection<Document> collection = dbConnection.getCollection(COLLECTION_NAME);
			final MongoCollection<Document> pendingCollection = dbConnection.getCollection(COLLECTION_PENDING);


			for (Object key : requestObj.keySet()){

				String myKey = (String) key;
				Object value =  requestObj.get(key);
				Log.debugLogAlways(CLASSNAME,"updateConfigKey","","","KEY:"+myKey+" value:"+value);
				String nodeIdStr=null;
				int isNodeSpecificKeyword=0;
				UpdateResult result=null;
				Document doc = collection.find(Filters.and(Filters.exists(myKey),
						Filters.in("id", new String[] { "-1", String.valueOf(nodeId) }))).first();

				// Node specific keys go to the document whose id is the node id; all others go to
				// the shared document with id "-1".
				if(nodeSpecificKeywordSet.contains(myKey)){
					isNodeSpecificKeyword=1;
					nodeIdStr=String.valueOf(nodeId);
					Log.debugLogAlways(CLASSNAME,"updateConfigKey","","","NODE SPECIFIC KEYWORDS WITH " +
							"NODE ID"+nodeIdStr);
				}else{
					nodeIdStr="-1";
					Log.debugLogAlways(CLASSNAME,"updateConfigKey","","","COMMON SPECIFIC KEYWORDS WITH " +
							"NODE ID"+nodeIdStr);		
				}
				if(nodeSpecificKeywordsInArray.contains(myKey)){
					// Array key values arrive as a JSON array string, e.g. "[\"a\",\"b\"]"; a
					// non-string value or bad JSON throws and ends the loop with a return of 0.
					JSONArray jsonArray = (JSONArray) (new JSONParser()).parse((String) value);

					// An empty array removes the field instead of storing [], so the key
					// disappears from getRumData output.
					if (jsonArray.isEmpty()) {
						result = collection.updateOne(Filters.eq("id", nodeIdStr),Updates.unset(myKey));
						Log.debugLogAlways(CLASSNAME,"updateConfigKey","","","UPDATED "+myKey+":"+
								value+":"+result.getModifiedCount());
					} else {
						// Each element is wrapped, so "[\"a\",\"b\"]" becomes
						// [{"value":"a"},{"value":"b"}], the form getRumData and getMultiDiskData
						// unwrap.
						JSONArray finalArray = new JSONArray();
						for(Object obj : jsonArray){
							JSONObject newObj=new JSONObject();
							newObj.put("value",obj);
							finalArray.add(newObj);
						}
						result = collection.updateOne(Filters.eq("id", nodeIdStr),Updates.set(myKey,finalArray));
						Log.debugLogAlways(CLASSNAME,"updateConfigKey","","","UPDATED "+myKey+":"+
								value+":"+result.getModifiedCount());
					}
				}else{
					// updateOne does not insert, so if no document has this id nothing is written
					// and the modified count stays 0.
					result = collection.updateOne(Filters.eq("id", nodeIdStr),Updates.set(myKey,value));
					Log.debugLogAlways(CLASSNAME,"updateConfigKey","","","UPDATED "+myKey+":"+
							value+":"+result.getModifiedCount());
				}

				// The modified count is 0 both when the id is missing and when the stored value
				// already equals the new one, so unchanged values never reach the pending
				// collection.
				if(result.getModifiedCount()!=0){
					if(isNodeSpecificKeyword==0){
						//entries that is not node specific but need to be store in pending collection node wise as node by node creates
						//entries in conf of all nodes
						for(int nodeid:allNodes){
							Document docPendings=pendingCollection.find(Filters.eq("id",String.valueOf(nodeid))).first();
							Log.debugLogAlways(CLASSNAME,"updateConfigKey","","","nodeid"+nodeid+" size"+allNodes.size()+" doc:"+docPendings);
							if(docPendings == null){		
								docPendings = new Document();
								docPendings.append("id",String.valueOf(nodeid));
								docPendings.append(myKey,value);
								pendingCollection.insertOne(docPendings);
								Log.debugLogAlways(CLASSNAME,"updateConfigKey","","","INSERTED IN PENDING COLLECTION:"+COLLECTION_PENDING+
										""+myKey+":"+value);
							}else{
								UpdateResult result1 = pendingCollection.updateOne(Filters.eq("id",String.valueOf(nodeid)),
										Updates.set(myKey,value));
								Log.debugLogAlways(CLASSNAME,"updateConfigKey","","","UPDATED IN PENDING COLLECTION:"+COLLECTION_PENDING+
										""+myKey+":"+value+":"+result1.getModifiedCount());
							}
						}
					}else{ //entry is node specific
						// A node specific key only goes into the pending document of its own node.
						Document pendingDoc = pendingCollection.find(Filters.eq("id",nodeIdStr)).first();

						if(pendingDoc == null){		
							pendingDoc = new Document();
							// A new pending document gets the wrapped array form so it matches the
							// live collection; an empty array is inserted as [] here, while the
							// update branch below unsets the field instead.
							if(nodeSpecificKeywordsInArray.contains(myKey)){
								JSONArray jsonArray = (JSONArray) (new JSONParser()).parse((String) value);
								JSONArray finalArray = new JSONArray();
								for(Object obj : jsonArray){
									JSONObject newObj=new JSONObject();
									newObj.put("value",obj);
									finalArray.add(newObj);
								}
								pendingDoc.append("id",nodeIdStr);
								pendingDoc.append(myKey,finalArray);

								pendingCollection.insertOne(pendingDoc);
								Log.debugLogAlways(CLASSNAME,"updateConfigKey","","","INSERTED NODE SPECIFIC KEYWORD IN PENDING COLLECTION:"+COLLECTION_PENDING+
										""+myKey+":"+value);
							}else{
								pendingDoc.append("id",nodeIdStr);
								pendingDoc.append(myKey,value);

								pendingCollection.insertOne(pendingDoc);
								Log.debugLogAlways(CLASSNAME,"updateConfigKey","","","INSERTED NODE SPECIFIC KEYWORD IN PENDING COLLECTION:"+COLLECTION_PENDING+
										""+myKey+":"+value);
							}	
						}else{
							// Mirrors the live update: an empty array unsets the key, otherwise
							// the wrapped form is set.
							if(nodeSpecificKeywordsInArray.contains(myKey)){
								JSONArray jsonArray = (JSONArray) (new JSONParser()).parse((String) value);
								if (jsonArray.isEmpty()) {
									result = pendingCollection.updateOne(Filters.eq("id",nodeIdStr),Updates.unset(myKey));

									Log.debugLogAlways(CLASSNAME,"updateConfigKey","","","UPDATED NODE SPECIFIC KEYWORD  IN PENDING COLLECTION:"+COLLECTION_PENDING+
											""+myKey+":"+value+":"+result.getModifiedCount());
								} else {
									JSONArray finalArray = new JSONArray();
									for(Object obj : jsonArray){
										JSONObject newObj=new JSONObject();
										newObj.put("value",obj);
										finalArray.add(newObj);
									}

									result = pendingCollection.updateOne(Filters.eq("id",nodeIdStr),Updates.set(myKey,finalArray));

									Log.debugLogAlways(CLASSNAME,"updateConfigKey","","","UPDATED NODE SPECIFIC KEYWORD  IN PENDING COLLECTION:"+COLLECTION_PENDING+
											""+myKey+":"+value+":"+result.getModifiedCount());
								}

							}else{
								result=pendingCollection.updateOne(Filters.eq("id",nodeIdStr),Updates.set(myKey,value));

								Log.debugLogAlways(CLASSNAME,"updateConfigKey","","","UPDATED NODE SPECIFIC KEYWORD  IN PENDING COLLECTION:"+COLLECTION_PENDING+
										""+myKey+":"+value+":"+result.getModifiedCount());
							}
						}
					}
				}
			}
			return 1;
		} 
		catch (Exception e) {

			Log.stackTraceLog(CLASSNAME,"updateConfigKey","","","EXCEPTION",e);
		}

		return 0;
	}

	/**
	 * Returns "isDBLocal:<flag>" followed by one "KEY value" line per stored entry of
	 * MULTIDISK_TABLESPACE_INFO and NV_ASSIGN_MULTIDISK_TABLESPACE, each taken from the shared or
	 * the node document. On an exception the lines gathered so far are returned.
	 */
	public List<String> getMultiDiskData(int serverId){
		int nodeId=getNodeId(serverId);
		List<String> entryList=new ArrayList<String>();
		try 
		{
			entryList.add("isDBLocal:"+DBConnectionManager.isDBLocal);
			final MongoDatabase dbConnection=(MongoDatabase) DBManagerFactory.getDBManagerInstance().getDBConnection();
			Log.debugLogAlways(CLASSNAME,"getMultiDiskData","","","DATABASE CHOOSED:"+dbConnection.getName());
			final MongoCollection<Document> collection = dbConnection.getCollection(COLLECTION_NAME);
			Document docMultiTablespace = collection.find(Filters.and(Filters.exists("MULTIDISK_TABLESPACE_INFO"),
					Filters.in("id", new String[] { "-1", String.valueOf(nodeId) }))).first();

			Document docAssignTablespace = collection.find(Filters.and(Filters.exists("NV_ASSIGN_MULTIDISK_TABLESPACE"),
					Filters.in("id", new String[] { "-1", String.valueOf(nodeId) }))).first();


			if(docMultiTablespace != null){
				// The field is read as a list of documents with a "value" string, the wrapped form
				// saveDiskAllocation writes; e.g. [{"value":"d1"}] adds "MULTIDISK_TABLESPACE_INFO
				// d1".
				List<Document> multiDiskData = (List<Document>) docMultiTablespace.get("MULTIDISK_TABLESPACE_INFO");
				for(Document doc : multiDiskData){
					String diskName = doc.getString("value");
					entryList.add("MULTIDISK_TABLESPACE_INFO "+diskName);
				}
			}else{
				Log.debugLogAlways(CLASSNAME,"getMultiDiskData","","","" +
						"VALUE Of MULTIDISK_TABLESPACE_INFO does not exist in document whose id are -1,"+nodeId);
			}
			if(docAssignTablespace != null){
				List<Document> assignTablespaceData = (List<Document>) docAssignTablespace.get("NV_ASSIGN_MULTIDISK_TABLESPACE");
				for(Document obj : assignTablespaceData){
					String assignTablespace = obj.getString("value");
					entryList.add("NV_ASSIGN_MULTIDISK_TABLESPACE "+assignTablespace);
				}
			}else{
				Log.debugLogAlways(CLASSNAME,"getMultiDiskData","","","" +
						"VALUE Of NV_ASSIGN_MULTIDISK_TABLESPACE does not exist in document whose id are " +
						"-1,"+nodeId);
			}
		}
		catch (Exception e) {
			Log.stackTraceLog(CLASSNAME,"getMultiDiskData","","","EXCEPTION",e);
		}

		return entryList;
	}

	/**
	 * Saves a disk setting for one node from space separated entries that start with the key name,
	 * then mirrors the change into that node's pending document. Returns false on any exception
	 * and true otherwise, including when the key matches neither branch and nothing is written.
	 */
	public boolean saveDiskAllocation(String[] dataList, int serverId){
		int nodeId=getNodeId(serverId);

		try {
			final MongoDatabase dbConnection=(MongoDatabase) DBManagerFactory.getDBManagerInstance().getDBConnection();
			Log.debugLogAlways(CLASSNAME,"saveDiskAllocation","","","DATABASE CHOOSED:"+dbConnection.getName());

			final MongoCollection<Document> collection = dbConnection.getCollection(COLLECTION_NAME);
			final MongoCollection<Document> pendingCollection = dbConnection.getCollection(COLLECTION_PENDING);

			// The first entry must have at least three space separated tokens for either branch,
			// otherwise indexing throws and the method returns false; tokens after the third are
			// ignored here.
			String key=dataList[0].split(" ")[0];
			String value=dataList[0].split(" ")[1];
			String dioType=dataList[0].split(" ")[2];


			if(key.equals("NV_MULTIDISK_OVERLOAD_THRESHOLD")){

				// The threshold is stored as one string "value dioType" on the node document only,
				// so "NV_MULTIDISK_OVERLOAD_THRESHOLD 80 x" stores "80 x".
				UpdateResult result =  collection.updateOne(Filters.eq("id",String.valueOf(nodeId)),Updates.set(key,value+" "+dioType));

				Log.debugLogAlways(CLASSNAME,"SaveDiskAllocation","","","UPDATED in "+COLLECTION_NAME+" with node id "+nodeId+" "+key+":"+value+" "+dioType+":"+result.getModifiedCount());

				if(result.getModifiedCount() != 0){
					Document pendingDoc = pendingCollection.find(Filters.eq("id", String.valueOf(nodeId))).first();
					if(pendingDoc == null){
						pendingDoc = new Document();
						pendingDoc.append("id",String.valueOf(nodeId));
						pendingDoc.append(key,value+" "+dioType);
						pendingCollection.insertOne(pendingDoc);
						Log.debugLogAlways(CLASSNAME,"SaveDiskAllocation","","","INSERTED IN PENDING COLLECTION:"+COLLECTION_PENDING+
								""+key+":"+value+" "+dioType);
					}else{
						UpdateResult result2 = pendingCollection.updateOne(Filters.eq("id",String.valueOf(nodeId)),Updates.set(key, value+" "+dioType));
						Log.debugLogAlways(CLASSNAME,"SaveDiskAllocation","","","UPDATED IN PENDING COLLECTION:"+COLLECTION_PENDING+
								""+key+":"+value+" "+dioType+":"+result2.getModifiedCount());
					}

				}

			}
			else if(key.equals("NV_ASSIGN_MULTIDISK_TABLESPACE")){
				JSONArray finalArray = new JSONArray();

				for(int i=0;i<dataList.length;i++){
					// Drops the key and the following separator from each entry, so
					// "NV_ASSIGN_MULTIDISK_TABLESPACE t1 d1" yields "t1 d1"; every entry is
					// assumed to start with the same key.
					String newValue = dataList[i].substring(key.length()+1);
					JSONObject newJsonObj = new JSONObject();
					newJsonObj.put("value", newValue);
					finalArray.add(newJsonObj);
				}
				// The array replaces the stored one as a whole on the node document, and the
				// pending document gets the same wrapped array.
				if(finalArray.size() != 0){
					UpdateResult result =collection.updateOne(Filters.eq("id",String.valueOf(nodeId)),Updates.set(key,finalArray));
					Log.debugLogAlways(CLASSNAME,"SaveDiskAllocation","","","UPDATED in "+COLLECTION_NAME+" with node id "+nodeId+" "+finalArray+" UPDATED RESULT:"+result.getModifiedCount());

					if(result.getModifiedCount() != 0){
						Document pendingDoc = pendingCollection.find(Filters.eq("id", String.valueOf(nodeId))).first();
						if(pendingDoc == null){
							pendingDoc = new Document();
							pendingDoc.append("id",String.valueOf(nodeId));
							pendingDoc.append(key,finalArray);
							pendingCollection.insertOne(pendingDoc);
							Log.debugLogAlways(CLASSNAME,"SaveDiskAllocation","","","INSERTED IN PENDING COLLECTION:"+COLLECTION_PENDING+
									""+key+":"+finalArray);
						}else{
							UpdateResult result2 = pendingCollection.updateOne(Filters.eq("id",String.valueOf(nodeId)),Updates.set(key, finalArray));
							Log.debugLogAlways(CLASSNAME,"SaveDiskAllocation","","","UPDATED IN PENDING COLLECTION:"+COLLECTION_PENDING+""+key+":"+finalArray+":"+result2.getModifiedCount());

						}
					}
					
				}
			}


			return true;
		} catch (Exception e) {

			Log.stackTraceLog(CLASSNAME,"saveDiskAllocation","","","EXCEPTION", e);
			return false;
		}
	}

	/**
	 * Signals the nodes to apply pending changes and waits up to 30 seconds for their replies,
	 * returning a JSON string with "status" of "pass" or "failed" plus an "error" message on
	 * failure. A node reports by writing lastRTCStatus into its pending document, or pending
	 * documents are deleted; both arrive as change stream events.
	 */
	public String applyPendingChanges(){
		String lastRTCStatusError = "";
		JSONObject pendingNodeIdsStatus=new JSONObject();
		Set<String> setOfFailedNodes = new HashSet<String>();
		// A separate instance carries the remaining-node count from the watcher thread to the
		// catch blocks below.
		NVConfigMongoDb obj=new NVConfigMongoDb();
		try {
			final MongoDatabase dbConnection=(MongoDatabase) DBManagerFactory.getDBManagerInstance().getDBConnection();
			Log.debugLogAlways(CLASSNAME,"applyPendingChanges","","","DATABASE CHOOSED:"+dbConnection.getName());
			final MongoCollection<Document> collection = dbConnection.getCollection(COLLECTION_APPLY);
			final MongoCollection<Document> pendingCollection = dbConnection.getCollection(COLLECTION_PENDING);

			// Only updates touching lastRTCStatus and deletions pass this filter, so other pending
			// writes do not wake the watcher.
			List<Bson> pipeline = Arrays.asList(
					Aggregates.match(
							Filters.or(
									Filters.and(
											Arrays.asList(
													Filters.in("operationType", Arrays.asList("update")),
													Filters.exists("updateDescription.updatedFields.lastRTCStatus")
													)
											),
									Filters.in("operationType", Arrays.asList("delete"))
									)
							)
					);

			final ChangeStreamIterable<Document> results = pendingCollection.watch(pipeline).fullDocument(FullDocument.UPDATE_LOOKUP);

			// Every pending document except the shared one with id "-1" marks a node that must
			// report; the map size is the number of nodes awaited.
			MongoCursor<Document> cursor = pendingCollection.find(Filters.not(Filters.eq("id", "-1"))).iterator();

			System.out.println(pendingCollection.countDocuments() + " collection");
			Log.debugLogAlways(CLASSNAME, "applyPendingChanges", "", "", ""+COLLECTION_PENDING+" size:"+pendingCollection.countDocuments());

			while(cursor.hasNext()) {
				pendingNodeIdsStatus.put(cursor.next().getString("id"), "NA");
				Log.debugLogAlways(CLASSNAME, "applyPendingChanges", "", "", ""+COLLECTION_PENDING+"map size:"+pendingNodeIdsStatus.size());

			}

			// Every older document carrying the timestamp field is deleted before the new one is
			// inserted, so the apply collection holds one such document with the request time in
			// epoch seconds.
			DeleteResult deleteResult =  collection.deleteMany(Filters.exists(SYSTEM_SETTING_RTC_APPLIED_AT));

			Log.debugLogAlways(CLASSNAME, "applyPendingChanges", "", "", "TOTAL DELETED DOCUMENTS:"+deleteResult);

			long timestamp=new Date().getTime()/1000;

			Document docToInsert=new Document();
			docToInsert.append(SYSTEM_SETTING_RTC_APPLIED_AT, timestamp);

			collection.insertOne(docToInsert);

			Log.debugLogAlways(CLASSNAME,"applyPendingChanges", "", "", "INSERT DOCUMNET IN "+COLLECTION_APPLY+docToInsert.toJson());
			final MongoCursor<ChangeStreamDocument<Document>> changeStream = results.iterator();
			//Callable to run in thread
			Callable<String> TASK = ()-> {
				int nodes=pendingNodeIdsStatus.size();
				JSONObject finalResponse=new JSONObject();
				String errorMsg = "";
				String lastRTCStatusSuccess="pass";
				while (changeStream.hasNext()) {
					final ChangeStreamDocument<Document> change = changeStream.next();
					System.out.println( change.getOperationType() +" "+ deleteResult);

					Log.debugLogAlways(CLASSNAME,"applyPendingChanges","","",change.getOperationType() +" "+ deleteResult);

					System.out.println(pendingCollection.countDocuments() + " collection");
					Log.debugLogAlways(CLASSNAME,"applyPendingChanges","","",pendingCollection.countDocuments() + " collection");
					// An empty pending collection after any event is taken as success on all
					// nodes, before the event type is even checked.
					if(pendingCollection.countDocuments() == 0){
						System.out.println("HPD RESTARTED");
						Log.debugLogAlways(CLASSNAME,"applyPendingChanges","","","HPD RESTARTED");
						if(pendingNodeIdsStatus.size() > 1){
							errorMsg="Changes Applied on All nodes";
							finalResponse.put("status", "pass");
							return finalResponse.toString();
						}else{
							errorMsg="Changes Applied Successfully";
							finalResponse.put("status", "pass");
							return finalResponse.toString();
						}
					}
					if (change.getOperationType().getValue().equals("update")) {

						String nodeId = change.getFullDocument().getString("id");
						// lastRTCStatus is a pipe separated string whose second field is the
						// result, e.g. "x|fail" gives "fail"; a value with no pipe throws, which
						// ends the task and reaches the general catch below.
						String lastRTCStatus=change.getFullDocument().getString("lastRTCStatus");
						// Holds the first result other than "pass" seen in any update event and
						// keeps it, so one failing node makes the whole outcome failed.
						if(lastRTCStatusSuccess.equalsIgnoreCase("pass")){
							lastRTCStatusSuccess=lastRTCStatus.split("\\|")[1];
							System.out.println(lastRTCStatusSuccess+ " lastRTCStatusSuccess");
							Log.debugLogAlways(CLASSNAME,"applyPendingChanges","","",lastRTCStatusSuccess+ " lastRTCStatusSuccess");

						}
						// Only nodes found in the pending map count down; an update for any other
						// id is ignored here, and a second update from the same node counts again.
						if(pendingNodeIdsStatus.containsKey(nodeId)) {
							nodes=nodes-1;
							obj.nodesLastRTCStatus=nodes;
							if(lastRTCStatus.split("\\|")[1].equalsIgnoreCase("fail")) {
								System.out.println("FAILURE");
								Log.debugLogAlways(CLASSNAME,"applyPendingChanges","","","FAILURE STAUS LASTRTCSTATUS");

								setOfFailedNodes.add(nodeId);							
							}

							if(nodes == 0) {
								if(lastRTCStatusSuccess.equalsIgnoreCase("fail")){
									// The applied count is awaited nodes minus failed nodes, so 3
									// awaited with 1 failed reports 2 nodes applied and 1 in
									// error.
									if(pendingNodeIdsStatus.size() > 1){
										errorMsg="Changes  Applied on "+(pendingNodeIdsStatus.size()-setOfFailedNodes.size())+" nodes. HPD INTERNAL ERROR"
												+ " on "+setOfFailedNodes.size()+" nodes";
										finalResponse.put("status", "failed");
										finalResponse.put("error", errorMsg);
										return finalResponse.toString();
									}else{
										errorMsg="Changes Not Applied Successfully with HPD INTERNAL ERROR";
										finalResponse.put("status", "failed");
										finalResponse.put("error", errorMsg);
										return finalResponse.toString();
									}
								}else if(pendingNodeIdsStatus.size() > 1) {
									errorMsg="Changes Applied on All nodes";
									finalResponse.put("status", "pass");
									return finalResponse.toString();
								}else{
									errorMsg="Changes Applied Successfully";
									finalResponse.put("status", "pass");
									return finalResponse.toString();
								}
							}
						}						
					}
				}
				// Reached only if the change stream loop ends without a decision; the empty string
				// is then the response.
				return errorMsg;
			};


			FutureTask<String> futureTask = new FutureTask<String>(TASK);
			Thread thread = new Thread(futureTask);
			thread.start();


			String passResponse;
			try {
				// On timeout get throws TimeoutException, handled below; the finally block
				// interrupts the task and closes the stream so the watcher thread stops waiting in
				// hasNext.
				passResponse=  futureTask.get(30, TimeUnit.SECONDS);
			} finally {
				futureTask.cancel(true);
				changeStream.close();
			}
			return passResponse;		 
		} 		
		catch (TimeoutException e){     
			e.printStackTrace();
			Log.stackTraceLog(CLASSNAME, "applyPendingChanges", "", "", "EXCEPTION", e);
			// With a single awaited node no per-node breakdown is given.
			if(pendingNodeIdsStatus.size() == 1) {
				lastRTCStatusError="Changes Not Applied, TimeOut";
			}
			else if(obj.nodesLastRTCStatus != 0){
				if(!setOfFailedNodes.isEmpty()) {
					lastRTCStatusError = "Changes  Applied in "+(pendingNodeIdsStatus.size()-obj.nodesLastRTCStatus-setOfFailedNodes.size())+" node successfully. Time Out on "+obj.nodesLastRTCStatus+" nodes. Internal HPD ERROR on "+setOfFailedNodes.size()+" nodes";
				}else {					
					lastRTCStatusError = "Changes  Applied in "+(pendingNodeIdsStatus.size()-obj.nodesLastRTCStatus-setOfFailedNodes.size())+" node successfully. Time Out on "+obj.nodesLastRTCStatus+" nodes";
				}
			}
			else{
				lastRTCStatusError = "Changes Not Applied on "+pendingNodeIdsStatus.size()+ " nodes with TIME OUT ERROR";
			}
		}
		catch (Exception ex) 
		{
			// Any other exception, including a failure inside the task wrapped as
			// ExecutionException, builds the same breakdown with "Thread Error" in place of the
			// timeout wording.
			Log.stackTraceLog(CLASSNAME, "applyPendingChanges", "", "", "EXCEPTION", ex);
			ex.printStackTrace();

			if(obj.nodesLastRTCStatus != 0){
				if(!setOfFailedNodes.isEmpty()) {
					lastRTCStatusError = "Changes  Applied in "+(pendingNodeIdsStatus.size()-obj.nodesLastRTCStatus-setOfFailedNodes.size())+" node successfully. Thread Error on "+obj.nodesLastRTCStatus+" nodes. Internal HPD ERROR on "+setOfFailedNodes.size()+" nodes";
				}else {					
					lastRTCStatusError = "Changes  Applied in "+(pendingNodeIdsStatus.size()-obj.nodesLastRTCStatus-setOfFailedNodes.size())+" node successfully. Thread Error on "+obj.nodesLastRTCStatus+" nodes";
				}
			}
			else{
				lastRTCStatusError = "Changes Not Applied on "+pendingNodeIdsStatus.size()+ " nodes with THREAD ERROR";
			}
		}
		Log.debugLogAlways(CLASSNAME, "applyPendingChanges", "", "", "RETURNING FINAL RESPONSE WITH ERROR AND NON ERROR:"+lastRTCStatusError);
		// Every path reaching here reports "failed"; success replies are returned from inside the
		// try.
		JSONObject finalResponse=new JSONObject();
		finalResponse.put("status", "failed");
		finalResponse.put("error", lastRTCStatusError);
		return finalResponse.toString();
	}

	/**
	 * Returns the pending configuration of one node as a JSON object string, skipping the ids and
	 * lastRTCStatus and unwrapping array keys as getRumData does. Shared keys appear here too
	 * because updateConfigKey copies them into each node's pending document. Errors are logged and
	 * the object built so far is returned.
	 */
	public String pendingkeywordsconfigui(int serverId) {
		int nodeId=getNodeId(serverId);
		JSONObject rumPendingConfig=new JSONObject();
		try {
			// An interrupt during this one second wait throws into the catch, so the method then
			// returns "{}".
			Thread.sleep(1000);
			
			JSONArray rs=this.mongoCrudRepository.findByFilter(COLLECTION_PENDING, "{\"id\":\""+String.valueOf(nodeId)+"\"}","config_db");
			Set<Map.Entry<String, Object>> entrySet =null;
			
			for(Object object : rs) {
				JSONObject obj = (JSONObject) object;
				entrySet = obj.entrySet();
			
				for(Map.Entry<String, Object> entry : entrySet)
				{
					String key=entry.getKey();	
					if(key.equalsIgnoreCase("_id") || key.equalsIgnoreCase("id") || key.equalsIgnoreCase("lastRTCStatus")){
						continue;
					}
					if(nodeSpecificKeywordsInArray.contains(key)){
						JSONArray values=new JSONArray();
						for(Object element : (JSONArray)entry.getValue()){
							if (element instanceof JSONObject) {
								JSONObject wrapped = (JSONObject) element;
								values.add(wrapped.get("value"));
							} else {
								values.add(element);
							}
						}
						rumPendingConfig.put(key, values);
					}else{
						rumPendingConfig.put(key, entry.getValue());
					}	
				}
			}
		}
		catch (Exception e) {
			Log.stackTraceLog(CLASSNAME, "pendingkeywordsconfigui", "", "", "EXCEPTION", e);
		}
		
		return rumPendingConfig.toString();
	}
	
}
