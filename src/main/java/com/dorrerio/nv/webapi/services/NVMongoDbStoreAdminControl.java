/*
 * Keeps a per-client list of store entries (storeid, from, duration, registerPct, totalRegisters)
 * inside the "data" array of one MongoDB document with id "1", and signals a separate process to
 * apply them. addStoreData and removeStoreData read that array, rebuild it in memory and write the
 * whole array back, then stamp editTime in epoch seconds only when the write changed the document.
 * getStoreControlSettings returns the entries whose time window is still open and passes the
 * expired ids to removeStoreData. applyRequest writes an applied-at timestamp to a second
 * collection, then watches the config collection for a lastRTCStatus update. handleRequest
 * dispatches to these methods by opcode.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVRestStructure;
import com.dorrerio.nv.webapi.resources.bean.ResourceFilterBean;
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
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.bson.BsonArray;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVMongoDbStoreAdminControl
{
  private static final String CLASSNAME = "NVMongoDbStoreAdminControl";
  private final static String COLLECTION_PREFIX_NAME = "RUM_STOREADMIN_CONFIG_";
  private final static String RUM_RTC = "RUM_RTC_";
  private final static String SYSTEM_SETTING_RTC_APPLIED_AT = "storeAdminRTCAppliedAt";
  private static String CLIENTID = null;
  /**
   * Both collection names get the client id as a suffix; if Config.getClientId throws, the static
   * block logs it and these names stay null.
   */
  private static String COLLECTION_NAME = null;
  private static String COLLECTION_APPLY = null;  
  
  static
  {
    try
    {
      CLIENTID = Config.getClientId();
      Log.debugLogAlways(CLASSNAME, "static block", "", "", "CLIENT ID:" + CLIENTID);
      COLLECTION_NAME = COLLECTION_PREFIX_NAME + CLIENTID;
      COLLECTION_APPLY = RUM_RTC + CLIENTID;
      Log.debugLogAlways(CLASSNAME, "static block","","", " COLLECTION_NAME:" + COLLECTION_NAME + " COLLECTION_APPLY:" + COLLECTION_APPLY);
    } 
    catch (Exception e)
    {
      Log.stackTraceLog(CLASSNAME, "static block","","", "EXCEPTION", e);
    }
  }  
  
  //Input may be-> Array of JSONOBject
  public boolean addStoreData(String strArray)
  {
    String strData = strArray;
    try
    {
      MongoDatabase db = (MongoDatabase) DBManagerFactory.getDBManagerInstance().getDBConnection();
      MongoCollection<Document> coll = db.getCollection(NVMongoDbStoreAdminControl.COLLECTION_NAME);
      Log.debugLogAlways(CLASSNAME, "addStoreData","","", "DATABASE CHOOSED:" + db.getName() + " " + NVMongoDbStoreAdminControl.COLLECTION_NAME);
      Bson bsonFilter = Filters.in("id", new String[]
      {
        "1"
      });
      // A missing document makes doc null, so toJson throws; the outer catch turns that into a
      // false return.
      Document doc = coll.find(bsonFilter).first();
      JSONObject jo = (JSONObject) new JSONParser().parse(doc.toJson());
      Log.debugLogAlways(CLASSNAME, "addStoreData","","", "jsonObject:" + jo);
      // This is the stored array itself; entries are replaced or appended in place and the whole
      // array is written back below.
      JSONArray ja = (JSONArray) jo.get("data");
      JSONArray newStores = (JSONArray) new JSONParser().parse(strData);
      JSONObject join = new JSONObject();     
      for(int j=0 ; j < newStores.size() ; j++)
      {
        JSONObject jobj = (JSONObject) newStores.get(j);
        // json-simple parses JSON integers as Long, so storeid, duration and totalRegisters must
        // be integers and from must be a string; any other type throws ClassCastException, which
        // the outer catch turns into false for the whole batch.
        String storeId = ((Long) jobj.get("storeid")).toString();
        String from = (String)jobj.get("from");
        String duration = ((Long) jobj.get("duration")).toString();
        String regpercentage ="";
        // registerPct may arrive as a string or an integer; for example 50 becomes "50". Any other
        // type also fails the Long cast and ends in the outer catch.
        try {regpercentage = (String)jobj.get("registerPct");} 
        catch(ClassCastException ce)
        { Log.debugLogAlways(CLASSNAME, "addStoreData","","", "registerPct value conversion to String from long");
          regpercentage = ((Long) jobj.get("registerPct")).toString();
        }
        String total = ((Long) jobj.get("totalRegisters")).toString();
        // Every value is stored as a string, which getStoreControlSettings relies on when it reads
        // them with getString and parses from and duration.
        JSONObject storeEntry = new JSONObject();
        storeEntry.put("storeid", storeId);
        storeEntry.put("from", from);
        storeEntry.put("duration", duration);
        storeEntry.put("registerPct", regpercentage);
        storeEntry.put("totalRegisters", total);
        System.out.println("addStoreData temp "+storeEntry);
        int i = 0;  
        // Linear search by String.equals, so input storeid 12 ("12") matches only an entry whose
        // stored storeid is the string "12".
        for (; i < ja.size(); i++)
        {           
          JSONObject forObj = (JSONObject) ja.get(i);
          if (storeEntry.get("storeid").equals(forObj.get("storeid")))
          {
            Log.debugLogAlways(CLASSNAME, "addStoreData","","", "storeid match " + storeEntry.get("storeid") + " " + forObj.get("storeid"));
            break;
          }
        }
        
        // i stops short of the size only after a match; a match overwrites that slot, otherwise
        // the entry is appended.
        if(i != ja.size())
          ja.set(i, storeEntry);
        else
          ja.add(storeEntry);
      }
      System.out.println("addStoreData jo "+ja);
      
      BsonArray data = BsonArray.parse(ja.toString());
      Log.debugLogAlways(CLASSNAME, "addStoreData","","", "NEW JSON DATA TO BE UPDATED " + data);
      UpdateResult res = coll.updateOne(Filters.eq("id", "1"), Updates.set("data", data));
      Log.debugLogAlways(CLASSNAME, "addStoreData","","", "UPDATED:" + res.getModifiedCount());
      // MongoDB counts no modification when the new array equals the stored one, so resubmitting
      // identical entries returns false and leaves editTime unchanged.
      if (res.getModifiedCount() > 0L)
      {
        // editTime is in epoch seconds, the same unit applyRequest compares it against.
        long timeInSeconds = new Date().getTime() / 1000L;       
        UpdateResult resu = coll.updateOne(Filters.eq("id", "1"), Updates.set("editTime", timeInSeconds));
        Log.debugLogAlways(CLASSNAME, "addStoreData","","", "UPDATED EDIT TIME:" + resu.getModifiedCount());
        return true;
      }
      return false;
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(CLASSNAME, "addStoreData","","", "EXCEPTION", ex);
      return false;
    }
  }

  // strData = comma separated value of storeid
  public boolean removeStoreData(String strData)
  {
    try
    {
      String str = strData;
      MongoDatabase db = (MongoDatabase) DBManagerFactory.getDBManagerInstance().getDBConnection();
      MongoCollection<Document> coll = db.getCollection(NVMongoDbStoreAdminControl.COLLECTION_NAME);
      Log.debugLogAlways(CLASSNAME, "removeStoreData", "", "", "DATABASE CHOOSED:" + db.getName() + " " + NVMongoDbStoreAdminControl.COLLECTION_NAME);
      Bson bsonFilter = Filters.in("id", new String[]
      {
        "1"
      });
      // As in addStoreData, a missing document ends in the catch block and false.
      Document doc = coll.find(bsonFilter).first();
      JSONObject jsonObject = (JSONObject) new JSONParser().parse(doc.toJson());
      Log.debugLogAlways(CLASSNAME, "removeStoreData","","", "jsonObject:" + jsonObject);
      JSONArray dataArray = (JSONArray) jsonObject.get("data");
      Log.debugLogAlways(CLASSNAME, "removeStoreData","","", "jsonObject:" + dataArray);
      // Quotes are stripped and the list is split on commas without trimming, so "\"3\",\"7\""
      // gives 3 and 7, while "3, 7" gives " 7", which matches no stored id.
      str = str.replaceAll("\"", "");
      System.out.println("strdata.replaceAll" + str);
      String[] strArray = str.split(",");
      JSONArray out = new JSONArray();
      // Builds a keep-list: each stored entry is copied to out unless its storeid equals one of
      // the requested ids.
      for (int j = 0; j < dataArray.size(); j++)      
      {
        JSONObject forObj = (JSONObject) dataArray.get(j);
        System.out.println("removeStoreData : forObj" + forObj);
        Log.debugLogAlways(CLASSNAME, "removeStoreData", "", "", "removeStoreData : forObj" + forObj);        
        int i = 0;
        for(; i < strArray.length ; i++)
        {
          String fs= "";
          // storeid may be stored as a string or as a number; a number is converted through
          // Long.intValue, and any other type leaves fs empty so the entry is kept.
          try{ fs = (String) forObj.get("storeid") ;}
          catch(ClassCastException ce)
          { System.out.println("storeid in integr");
            Log.debugLogAlways(CLASSNAME, "removeStoreData","","", "converting storeid into string from integer");
            try{ fs = String.valueOf(((Long)forObj.get("storeid")).intValue());}
            catch(ClassCastException cce)
            {Log.stackTraceLog(CLASSNAME, "removeStoreData","","", "EXCEPTION:", cce);}
          }         
          Log.debugLogAlways(CLASSNAME, "removeStoreData","","", "storeid "+ fs.equals(strArray[i])+"   "+ fs + "   " + strArray[i]);
          if (fs.equals(strArray[i]))
          {
            break;          
          }
        }
        // The inner loop runs to the end only when no requested id matched.
        if(i == strArray.length)
        {   
          out.add(forObj);
          System.out.println("out copy ="+out);
        }     
      }
       
      BsonArray data = BsonArray.parse(out.toString());
      Log.debugLogAlways(CLASSNAME, "removeStoreData","","", "NEW JSON DATA TO BE UPDATED " + data.toString());
      
      UpdateResult res = coll.updateOne(Filters.eq("id","1"), Updates.set("data", data));
      Log.debugLogAlways(CLASSNAME, "removeStoreData","","", "UPDATED:" + res.getModifiedCount());
      
      // If no requested id was present, the array is unchanged, nothing is modified, and the
      // method returns false below without touching editTime.
      if (res.getModifiedCount() > 0)
      {
        long date = new Date().getTime()/1000L;
        UpdateResult resu = coll.updateOne(Filters.eq("id","1"), Updates.set("editTime",date));
        Log.debugLogAlways(CLASSNAME, "removeStoreData","","", "UPDATED EDIT TIME:"+resu.getModifiedCount());
        return true;
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      Log.stackTraceLog(CLASSNAME, "removeStoreData","","", "EXCEPTION", ex);
      return false;
    }
    
    return false;


  }

    /* Returns the store entries that are still active.
     * Entries with a non-zero duration whose time window (from + duration) has
     * elapsed are left out of the result and removed from the collection.
     * */
  public String getStoreControlSettings()
  {
    
    JSONObject response = new JSONObject();
    JSONArray JsonArray = new JSONArray();
    try
    {
      MongoDatabase db = (MongoDatabase) DBManagerFactory.getDBManagerInstance().getDBConnection();
      MongoCollection<Document> coll = db.getCollection(NVMongoDbStoreAdminControl.COLLECTION_NAME);
      Log.debugLogAlways(CLASSNAME, "getStoreControlSettings", "", "", "DATABASE CHOOSED:" + db.getName() + " "  + NVMongoDbStoreAdminControl.COLLECTION_NAME);
      Bson bsonFilter = Filters.in("id", new String[]
      {
        "1"
      });
      Document doc = coll.find(bsonFilter).first();
      // The driver returns the array's elements as Document objects; Document implements Map, so
      // json-simple later serializes each kept entry as a JSON object.
      List<Object> dataArray = doc.get("data", ArrayList.class);
      
      
      StringJoiner storeid = new StringJoiner(",");
     
      for (Object disabled : dataArray)
      {
        Document obj = (Document) disabled;
        // getString throws if a field is stored as a non-string, which sends the whole call to the
        // catch block and an empty result.
        String duration = obj.getString("duration");
        String from = obj.getString("from");
        String fromStoreID = obj.getString("storeid");
        long cTime =  new Date().getTime()/1000L;
        
        // A duration of "0" means the entry never expires, so it is always returned and never
        // pruned.
        if(duration.equalsIgnoreCase("0"))
        {
          JsonArray.add(disabled);
          continue;
        }
        
         // from and duration must be decimal strings in int range; for example, from=1000 and
         // duration=600 keep the entry while the current second is below 1600, and after that its
         // id is collected for removal.
         if(cTime < Integer.parseInt(from) + Integer.parseInt(duration))
         {
           JsonArray.add(disabled);
         }
         else
          storeid.add(fromStoreID); 
      }
      response.put("data", JsonArray);
      Log.debugLogAlways(CLASSNAME, "getStoreControlSettings","","", "STORE ID THAT TO ENABLED:" + storeid.toString());
      // Pruning goes through removeStoreData, which also sets editTime, so a read can itself leave
      // changes pending for applyRequest; its return value is ignored.
      if(!storeid.toString().equalsIgnoreCase(""))
        removeStoreData(storeid.toString());
      
      return response.toString();
    }
    catch (Exception e)
    { 
      Log.stackTraceLog(CLASSNAME, "getStoreControlSettings","","", "EXCEPTION", e);
      // Any failure, including a missing document, yields an empty string rather than a JSON
      // object.
      return "";
    }  
  }

    /* Applies pending store changes.
     * 1. Read editTime from the store admin config collection; nothing to apply if it is missing
     *    or not older than the current time
     * 2. Open a change stream on the store admin config collection for lastRTCStatus updates and deletes
     * 3. Replace the storeAdminRTCAppliedAt entry in the RTC collection with the current timestamp
     * 4. Watch the change stream in a separate thread and wait up to 30 seconds for a pass or fail status
     * */
  public boolean applyRequest()
  {
    try
    {
      MongoDatabase db = (MongoDatabase) DBManagerFactory.getDBManagerInstance().getDBConnection();
      MongoCollection<Document> coll = db.getCollection(NVMongoDbStoreAdminControl.COLLECTION_APPLY);
      Log.debugLogAlways(CLASSNAME, "applyRequest", "", "", "DATABASE CHOOSED:" + db.getName() + " "  + NVMongoDbStoreAdminControl.COLLECTION_APPLY);
      
      MongoCollection<Document> storeAdminConfig = db.getCollection(NVMongoDbStoreAdminControl.COLLECTION_NAME);
      final Bson bsonFilter = Filters.and(new Bson[] { Filters.eq("id", "1"), Filters.exists("editTime") });
      Document doc = storeAdminConfig.find(bsonFilter).first();
      // find returns null when there is no document with id "1" that also carries editTime.
      if(doc == null)
        return false;
      
      long editTimeLong = doc.getLong("editTime");
      long currentTimeLong = new Date().getTime()/1000L;
      
      // Changes must be at least one second old; editTime 1000 with a current time of 1000 returns
      // false, while a current time of 1001 proceeds.
      if(currentTimeLong <=  editTimeLong )
      {
        return false;
      }
      
      //Create $match for watch
      
      final Bson matchPipeline = Aggregates.match(Filters.or(
                                  Filters.and(
                                    Arrays.asList(
                                      Filters.in("operationType",Arrays.asList("update")),
                                      Filters.exists("updateDescription.updatedFields.lastRTCStatus"))),Filters.in("operationType",Arrays.asList("delete"))));
      List<Bson> pipeline = Arrays.asList(matchPipeline); 
      
      // UPDATE_LOOKUP makes update events carry the whole document, which is how lastRTCStatus is
      // read below; the iterable is lazy, so the cursor is only opened when iterator() runs inside
      // the task.
      final ChangeStreamIterable<Document> changeStream = storeAdminConfig.watch(pipeline).fullDocument(FullDocument.UPDATE_LOOKUP);
      
      //delete entry from RUM_RTC and put current timestamp in storeAdminRTCAppliedAt
      DeleteResult del_res = coll.deleteMany(Filters.exists(SYSTEM_SETTING_RTC_APPLIED_AT));
      Log.debugLogAlways(CLASSNAME, "applyRequest", "", "", "No of deleted records in RUM_RTC where "+ SYSTEM_SETTING_RTC_APPLIED_AT + " exists:" + del_res.getDeletedCount());
      Document appliedAtDoc = new Document();
      appliedAtDoc.append(SYSTEM_SETTING_RTC_APPLIED_AT, currentTimeLong);
      coll.insertOne(appliedAtDoc);
      Log.debugLogAlways(CLASSNAME, "applyRequest", "", "", "INSERT DOCUMNET IN " + NVMongoDbStoreAdminControl.COLLECTION_APPLY + appliedAtDoc.toJson());        
      
      //Callable for check return value after 30sec
      Callable<Boolean> watchTask = () -> {
        
        boolean respose = false;
        String status;
        try(MongoCursor<ChangeStreamDocument<Document>> cursor = changeStream.iterator()){
        // tryNext returns null instead of blocking, so the loop keeps polling and can notice the
        // interrupt sent by cancel(true); leaving the loop closes the cursor through
        // try-with-resources.
        while(!Thread.currentThread().isInterrupted()){
          final ChangeStreamDocument<Document> next = cursor.tryNext();
          if(next == null)
            continue;
          Log.debugLogAlways(CLASSNAME, "applyRequest","","", next.getOperationType() + " :" +next.getFullDocument());
          // An event seen while the config collection is empty is treated as success; this check
          // comes before getFullDocument, so a delete that empties the collection never reaches
          // the status parsing.
          if(storeAdminConfig.countDocuments() == 0)
          {
            Log.debugLogAlways(CLASSNAME, "applyRequest", "", "", "HPD RESTARTED");
            respose = true;
            break;
          }
          Document document = next.getFullDocument();
          
          status = document.getString("lastRTCStatus");
          Log.debugLogAlways(CLASSNAME, "applyRequest", "", "", "lastRTCStatus:" + status);
          // The status is split on "|" and the second field decides: "x|pass" returns true,
          // "x|fail" returns false, and any other value keeps the loop waiting. A status without
          // "|" throws here, which get reports as an ExecutionException.
          String str[] = status.split("\\|");
          if(str[1].equalsIgnoreCase("pass"))
          {
            Log.debugLogAlways(CLASSNAME, "applyRequest", "", "", "PASS");
            respose = true;
            break;
          }
          else if(str[1].equalsIgnoreCase("fail"))
          {
            Log.debugLogAlways(CLASSNAME, "applyRequest", "", "", "Changes Not Applied Successfully with HPD INTERNAL ERROR ");
            break;
          }
        }
        }
        return respose;
      };
      
      final FutureTask<Boolean> futureTask = new FutureTask<>(watchTask);
      
      //Start the thread for watch
      (new Thread(futureTask)).start();
    
      //Wait for 30 seconds
      try
      {
        // A timeout or a failure inside the task reaches the outer catch and returns false; the
        // finally block interrupts the watcher thread in every case so it does not keep polling.
        return futureTask.get(30, TimeUnit.SECONDS);
      }
      finally
      {
        futureTask.cancel(true);
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(CLASSNAME, "applyRequest","","", "Exception", e);
      return false;
    }    
   }
  
  public boolean pendingStoresExists()
  {
    try
    {
      MongoDatabase db = (MongoDatabase) DBManagerFactory.getDBManagerInstance().getDBConnection();
      MongoCollection<Document> coll = db.getCollection(COLLECTION_NAME);
      // This reports true whenever editTime exists at all, whatever its value; nothing in this
      // class clears editTime, so once any add or remove has modified the data it stays true.
      final Bson bsonFilter = Filters.and(new Bson[] { Filters.eq("id", "1"), Filters.exists("editTime") });
      Document doc = coll.find(bsonFilter).first();
      if(doc == null)
      {
        return false;
      }
      return true;
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(CLASSNAME, "pendingStoresExists", "", "", "",ex);
      return false;
    }
  }
  
  public NVRestStructure handleRequest(ResourceFilterBean bean)
  {
    NVRestStructure response = new NVRestStructure();
    String opCode = bean.getOpcode();
    
    try
    {
      // Switching on a null opcode throws NullPointerException, which the catch logs, and an empty
      // response is returned.
      switch (opCode)
      {
        case "add":
          // Only add and remove use bean.filterString: a JSON array of entries for add, and
          // comma-separated store ids for remove.
          response.setComplete(addStoreData(bean.filterString));
          break;
          
        case "remove":
          response.setComplete(removeStoreData(bean.filterString));
          break;
        case "apply":
          response.setComplete(applyRequest());
          break;
          
        case "pending":
          response.setComplete(pendingStoresExists());
          break;
        
        case "get":
          // get fills the data field with the JSON string instead of setting the completion flag.
          response.setData(getStoreControlSettings());
          break;
          
          default:
          response.setError("Invalid Opcode");                 
      }      
    }
    catch (Exception e)
    {
      Log.stackTraceLog(CLASSNAME, "handleRequest", "", "","EXCEPTION",e);
    }
    
    return response;
  }    
}
