package com.dorrerio.configdb.crudFactory;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The larger program's CRUD repository on the config-db collections, which this tree lacks,
 * written from its callers. Documents go in and come out as json-simple objects; filters are
 * MongoDB query documents in JSON text. update and deleteByFilter answer {"status": true} when
 * a document was matched or deleted, else {"status": false}, with the counts beside it.
 */
public class CrudRepository
{
  private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();
  private final MongoClient mongoClient;

  public CrudRepository(MongoClient mongoClient)
  {
    this.mongoClient = mongoClient;
  }

  private MongoCollection<Document> collection(String collectionName, String dbName)
  {
    return mongoClient.getDatabase(dbName).getCollection(collectionName);
  }

  /** Every document of the collection. */
  public JSONArray find(String collectionName, String dbName) throws ParseException
  {
    return findByFilter(collectionName, "{}", dbName);
  }

  /** The documents that match the filter (a query document in JSON), in stored order. */
  public JSONArray findByFilter(String collectionName, String filter, String dbName) throws ParseException
  {
    JSONArray result = new JSONArray();
    JSONParser parser = new JSONParser();
    for(Document doc : collection(collectionName, dbName).find(Document.parse(filter)))
      result.add(parser.parse(doc.toJson(JSON)));
    return result;
  }

  /** Inserts the document and returns its _id as text (the new ObjectId in hex). */
  public String insert(String collectionName, JSONObject document, String dbName)
  {
    Document doc = Document.parse(document.toJSONString());
    collection(collectionName, dbName).insertOne(doc);
    return doc.get("_id").toString();
  }

  /** Sets the fields of update on the first document that matches filter (both plain JSON). */
  public JSONObject update(String collectionName, String dbName, JSONObject filter, JSONObject update)
  {
    UpdateResult res = collection(collectionName, dbName).updateOne(Document.parse(filter.toJSONString()),
        new Document("$set", Document.parse(update.toJSONString())));
    JSONObject result = new JSONObject();
    result.put("status", res.getMatchedCount() > 0);
    result.put("matchedCount", res.getMatchedCount());
    result.put("modifiedCount", res.getModifiedCount());
    return result;
  }

  /** Deletes every document that matches the filter (a query document in JSON). */
  public JSONObject deleteByFilter(String collectionName, String filter, String dbName)
  {
    DeleteResult res = collection(collectionName, dbName).deleteMany(Document.parse(filter));
    JSONObject result = new JSONObject();
    result.put("status", res.getDeletedCount() > 0);
    result.put("deletedCount", res.getDeletedCount());
    return result;
  }
}
