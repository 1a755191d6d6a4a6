/*
 * Receives MongoDB change events for one metadata-changes collection and reloads the matching
 * cache in NVDataContainer for inserted or updated documents, using the document's "type" field. A
 * single instance is shared process-wide through getInstance. handleChange, the overridden
 * per-event hook, passes the type string to loadNVDataContainer, which chooses the reload calls.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.changestream.MongoDbChangeStream;
import com.dorrerio.changestream.constants.ChangeStreamEnum;
import com.dorrerio.changestream.constants.ChangeStreamOperationTypeEnum;
import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.util.Log;
import com.mongodb.client.model.changestream.ChangeStreamDocument;

import org.bson.Document;

public class NVMetaDataChangeStream extends MongoDbChangeStream
{
	/**
	 * Created lazily by getInstance and never replaced once set.
	 */
	private static NVMetaDataChangeStream INSTANCE = null;
	
	private NVMetaDataChangeStream(String collectionName)
	{
		super(ChangeStreamEnum.NV_METADATA, collectionName);
	}
	
	/**
	 * The collection name matters only on the first call, which creates the instance; later calls
	 * return that same instance whatever name they pass. The second null check inside the lock
	 * stops two threads that both saw null from each building one.
	 */
	public static NVMetaDataChangeStream getInstance(String collectionName) 
    {
    	
    	if (INSTANCE == null)
    	{
    		synchronized (NVMetaDataChangeStream.class) 
    		{
    			if (INSTANCE == null)
    				INSTANCE = new NVMetaDataChangeStream(collectionName);
			}
    	}
    	
    	return INSTANCE;
    }
	
	//BELOW FUNCTION FIRES WHEN A DOCUMENT IS CHANGED UNDER THE META DATA CHANGES COLLECTION
	@Override
	public void handleChange(ChangeStreamDocument<Document> document)
	{	
		// The operation type's string value is compared with the enum names below, so insert,
		// update and delete are told apart by text.
		String eventType = document.getOperationType().getValue();
		Log.debugLogAlways("NVMetaDataUpdateService","handleChange", "", "", "eventType " + eventType);
		
		//EVENT WHEN A DOCUMENT IS FIRST TIME ADDED UNDER THE META DATA CHANGES COLLECTION
		if (eventType.equals(ChangeStreamOperationTypeEnum.insert.toString()))
		{
			Document fullDocument = document.getFullDocument();
			// An event can carry a null full document; then nothing is reloaded.
			if(fullDocument != null)
			{
	    		Log.debugLogAlways("NVMetaDataUpdateService", "handleChange", "", "", "Document Insert Type " + fullDocument.getString("type"));
	    		loadNVDataContainer(fullDocument.getString("type"));
			}
		}
		
		// EVENT WHEN A DOCUMENT ALREADY ADDED UNDER THE META DATA CHANGES COLLECTION GOT UPDATED 
		if (eventType.equals(ChangeStreamOperationTypeEnum.update.toString()))
		{
			Document fullDocument = document.getFullDocument();
			if(fullDocument != null)
			{
	    		Log.debugLogAlways("NVMetaDataUpdateService", "handleChange", "", "", "Document Update Type " + fullDocument.getString("type"));
	    		loadNVDataContainer(fullDocument.getString("type"));
			}	
		}
		else if (eventType.equals(ChangeStreamOperationTypeEnum.delete.toString()))
		{
			System.out.println();
		}
	}
	
	//BELOW FUNCTION CALLS FUNCTION TO RELOAD THE EXACT META DATA BASED ON NEW DOCUMENT UPDATE
	public void loadNVDataContainer(String document)
	{
		Log.debugLogAlways("NVMetaDataUpdateService","loadNVDataContainer","","","INSIDE loadNVDataContainer document type = "+document);
		try
		{
			// Unknown types only log, and "checkpoint" is accepted but reloads nothing. A null
			// type makes the switch throw, and the catch below logs it, as it does for any failure
			// inside a reload call.
			switch (document) 
			{
			
			case "events":
				NVDataContainer.loadEventData();
				break;

			// A page change reloads two structures, the page names first and then the page map.
			case "page":
				NVDataContainer.loadPageNameMetaData();
				NVDataContainer.loadPageMetaDataHashMap();
				break;		
				
			case "custom_data":
				NVDataContainer.loadCustomMetaData();
				break;	
				
			case "user_segment":
				NVDataContainer.loadUserSegmentData();
				break;
				
			case "channel":
				NVDataContainer.loadRumMetaData();
				break;
				
			case "checkpoint": //NA
				break;
				
			case "business_process":
				NVDataContainer.loadBusinessProcessData();
				break;
				
			default:
				Log.debugLogAlways("NVMetaDataUpdateService","loadNVDataContainer","","","INVALID KEYWORD ");				
				break;
			}
		}
		
		catch(Exception e)
		{
			Log.stackTraceLog("NVMetaDataUpdateService","loadNVDataContainer","","","EXCEPTION",e);
		}
	}
}
