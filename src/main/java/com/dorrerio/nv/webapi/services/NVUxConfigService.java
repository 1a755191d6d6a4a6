/*
 * Counts and clears the pending change records of type UXConfig in one client's collection of
 * pending metadata changes, through the shared repository; both methods use the same collection
 * and filter, and both report failure through their return value rather than by throwing.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NVUxConfigService
{
    //Get the instance of the dao
    final CrudRepository mongoCrudRepository = DBManagerFactory.getDBManagerInstance().getRepository();
    /**
     * The collection name carries the client id, so each client reads and deletes only its own
     * pending records.
     */
    private String pendingChanColName = "RUM_PENDING_META_DATA_CHANGES_"+Config.getClientId();
    
    /**
     * This method is used to get the pending count of 'UXConfig' type
     * @return
     */
    public int getUxPendingChangesCount()
    {
        int countVal = 0;
        try
        {
            JSONArray resData = mongoCrudRepository.findByFilter(pendingChanColName, "{\"type\" : \"UXConfig\"}", "config_db");
            countVal = resData.size();
            Log.debugLogAlways("NVUxConfigService", "getUxPendingChangesCount", "", "", "resData : " + resData);
        }
        catch (Exception e)
        {
            // The count then stays 0, so a failed query reads the same as having no pending
            // changes.
            Log.stackTraceLog("NVUxConfigService", "getUxPendingChangesCount", "", "", "EXCEPTION", e);
        }
        return countVal;
    }
    
    /**
     * This method is used to delete the record from pending collection for UXConfig
     * @return
     */
    public String deleteUxPendingChangesRecord()
    {
        JSONObject respJson = new JSONObject();
        try
        {
            JSONObject resData = mongoCrudRepository.deleteByFilter(pendingChanColName, "{\"type\" : \"UXConfig\"}", "config_db");
            Log.debugLogAlways("NVUxConfigService", "deleteUxPendingChangesRecord", "", "", "resData : " + resData);
            // Only a Boolean TRUE status counts as success; a null result, a missing status or the
            // string "true" all give "fail".
            if(resData != null && Boolean.TRUE.equals(resData.get("status")))
            {
                respJson.put("status", "pass");
            }
            else
            {
                respJson.put("status", "fail");
            }
        }
        catch (Exception e)
        {
            Log.stackTraceLog("NVUxConfigService", "deleteUxPendingChangesRecord", "", "", "EXCEPTION", e);
            respJson.put("status", "fail");
        }
        // The caller receives serialized JSON such as {"status":"pass"}.
        return respJson.toString();
    }
}
