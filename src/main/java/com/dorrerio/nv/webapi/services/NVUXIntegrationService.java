/*
 * Saves UX integration settings as a document in the SystemInfo collection of config_db, first
 * trying an update and inserting when the update does not report success.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;
import com.dorrerio.nv.util.Log;

import org.json.simple.JSONObject;

public class NVUXIntegrationService
{
    /**
     * The repository is taken from the factory once, when each instance is created.
     */
    final CrudRepository mongoCrudRepository = DBManagerFactory.getDBManagerInstance().getRepository();
    private String collectionName = "SystemInfo";

    /**
     * Returns true when the update's status is Boolean.TRUE or the insert returns a non-blank id;
     * exceptions are logged and give false.
     */
    public boolean setUXIntegrationInfo(JSONObject info)
    {
        try
        {
            JSONObject jsonObj = new JSONObject();
            //checking whether the details exist or not
            JSONObject update = mongoCrudRepository.update(collectionName, "config_db", jsonObj, info);
             Log.debugLogAlways("NVUXIntegrationService", "setUXIntegrationInfo", "", "", "updateMongoObj : " + update);
            // Any status other than Boolean.TRUE, including a missing one, falls through to the
            // insert.
            if(Boolean.TRUE.equals(update.get("status")))return true;
            else if(Boolean.TRUE.equals(update.get("status")))return false;
            else
            {
                //need to insert
             
                String  insertMongoObj =  mongoCrudRepository.insert(collectionName, info, "config_db");
                Log.debugLogAlways("NVUXIntegrationService", "setUXIntegrationInfo", "", "", "insertMongoObj : " + insertMongoObj);
                if(insertMongoObj != null && !insertMongoObj.trim().isEmpty())return true;
                else return false;
            }
        }
        catch (Exception ex)
        {
            Log.stackTraceLog("NVUXIntegrationService", "setUXIntegrationInfo", "", "", "EXCEPTION", ex);
        }
        return false;
    }
}
