/*
 * Writes metadata change markers to a per-client MongoDB collection and starts the change stream
 * that watches that same collection, so a marker written by updateMetaDataChangestream reaches
 * NVMetaDataChangeStream, which reloads the named metadata. Both collection names end with the
 * client id read at construction. Each change except one of type "channel" also appends a
 * pending-change record to a second per-client collection.
 */
package com.dorrerio.nv.webapi.services;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import java.util.Date;

import org.json.simple.JSONObject;
import org.slf4j.LoggerFactory;

public class NVMetaDataUpdate
{
    private static final String CLASSNAME = "NVMetaDataUpdate";
	
	private static final String COLLECTION_PREFIX_NAME = "RUM_META_DATA_CHANGES_";
	/**
	 * Handed to the change stream in runThread and written by updateMetaDataChangestream. A type's
	 * marker is updated in place when the update reports success and is inserted otherwise.
	 */
	private String collectionName;
	private String pendingChanColName;
	
	/**
	 * Obtained once per object from the shared DB manager factory; every write below goes to the
	 * "config_db" database.
	 */
	final CrudRepository mongoCrudRepository = DBManagerFactory.getDBManagerInstance().getRepository();
	
	public NVMetaDataUpdate()
	{
		collectionName = COLLECTION_PREFIX_NAME + Config.getClientId();
		pendingChanColName = "RUM_PENDING_META_DATA_CHANGES_" + Config.getClientId();
	}

	public void runThread()
	{	
		Runnable getData = () ->
		{
			Log.debugLogAlways(CLASSNAME, "runThread", "", "", "change stream started");
			
			try
			{
				// Raising the MongoDB driver loggers to ERROR before the stream starts keeps the
				// driver's info and debug output out of the log.
				LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
				Logger logger = loggerContext.getLogger("org.mongodb.driver");
				logger.setLevel(Level.ERROR);
				Logger logger1 = loggerContext.getLogger("org.mongodb.driver.protocol.command");
				logger1.setLevel(Level.ERROR);
				Logger logger2 = loggerContext.getLogger("org.mongodb.driver.cluster");
				logger2.setLevel(Level.ERROR);
				
				//start the MongoChangeStream for the meta data changes collection
				NVMetaDataChangeStream.getInstance(collectionName).start();
			}
			catch(Exception e)
			{
				Log.stackTraceLog(CLASSNAME, "runThread", "", "", "EXCEPTION", e);
			}
		};
		// Every call starts another thread, a daemon: the command-line programs that load the
		// metadata (NVReportQuery, PageAssert) end after their main.
		Thread watcher = new Thread(getData);
		watcher.setDaemon(true);
		watcher.start();
	}

	//BELOW FUNCTION LOAD DATA AND TRIGGERS CHANGESTTREAM 
	public void updateMetaDataChangestream(String type,String opCode)
	{
		try
		{
			Log.debugLogAlways(CLASSNAME, "updateMetaDataChangestream", "","", "INSIDE updateMetaDataChangestream : " + collectionName);
			// Whole seconds since the epoch, truncated: 12345 ms gives 12. The same value stamps
			// both the marker and the pending-change record.
			long epochSeconds = new Date().getTime() / 1000;
			JSONObject insertMetaDataObj = new JSONObject();
			insertMetaDataObj.put("timestamp", epochSeconds);   
			
			JSONObject updateMetaDataObj = new JSONObject();
			updateMetaDataObj.put("type", type);
			
			// Tries to set the timestamp on the marker with this type. The returned object
			// replaces the type filter, and its "status" decides the next step.
			updateMetaDataObj = mongoCrudRepository.update(collectionName, "config_db", updateMetaDataObj, insertMetaDataObj);
			
			Log.debugLogAlways(CLASSNAME, "updateMetaDataChangestream", "", "", "updateMetaDataObj : " + updateMetaDataObj);
			
			// Any status other than Boolean true, including a missing one, falls back to inserting
			// a new marker that carries both type and timestamp. A null result throws here and the
			// catch logs it.
			if(!Boolean.TRUE.equals(updateMetaDataObj.get("status")))
			{
				insertMetaDataObj.put("type", type);
				Object object = mongoCrudRepository.insert(collectionName, insertMetaDataObj, "config_db");
				Log.debugLogAlways(CLASSNAME, "updateMetaDataChangestream", "", "", "insertMetaDataObj : " + object);
			}
			
			// No pending change record for channel
			if (!type.equals("channel"))
			{
				// Add record in pending change collection
				JSONObject pendingChange = new JSONObject();
				// Pending records are only ever inserted, so every non-channel call adds one,
				// tagged UXConfig, with the changed type as subType and the caller's opCode.
				pendingChange.put("timestamp", epochSeconds);
				pendingChange.put("type", "UXConfig");
				pendingChange.put("subType", type);
				pendingChange.put("opCode", opCode);
				mongoCrudRepository.insert(pendingChanColName, pendingChange, "config_db");
			}
		}
		catch (Exception e) 
		{
			Log.stackTraceLog(CLASSNAME, "updateMetaDataChangestream", "", "", "EXCEPTION", e);
		}
	}
}
