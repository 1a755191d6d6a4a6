package com.dorrerio.changestream;

import com.dorrerio.changestream.constants.ChangeStreamEnum;
import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;
import com.dorrerio.nv.util.Log;
import com.mongodb.client.MongoChangeStreamCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.changestream.ChangeStreamDocument;
import com.mongodb.client.model.changestream.FullDocument;

import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.BsonDocument;
import org.bson.Document;

/**
 * The larger program's change-stream watcher, which this tree lacks, written from its caller
 * (NVMetaDataChangeStream): start() watches the change stream of one collection of config_db
 * (DBManagerFactory) in the calling thread and hands every event, with the full document looked
 * up for updates, to handleChange. When the stream breaks it is opened again after the last event
 * seen. A second start() on the same watcher while it runs returns at once.
 */
public abstract class MongoDbChangeStream
{
  private static final String className = "MongoDbChangeStream";
  private static final long RETRY_MS = 5000;
  private final ChangeStreamEnum streamType;
  private final String collectionName;
  private final AtomicBoolean running = new AtomicBoolean(false);

  protected MongoDbChangeStream(ChangeStreamEnum streamType, String collectionName)
  {
    this.streamType = streamType;
    this.collectionName = collectionName;
  }

  public abstract void handleChange(ChangeStreamDocument<Document> document);

  public void start()
  {
    if(!running.compareAndSet(false, true))
    {
      Log.debugLogAlways(className, "start", "", "", streamType + " change stream on " + collectionName + " already running");
      return;
    }
    BsonDocument resumeToken = null;
    while(true)
    {
      try
      {
        MongoDatabase db = (MongoDatabase) DBManagerFactory.getDBManagerInstance().getDBConnection();
        try(MongoChangeStreamCursor<ChangeStreamDocument<Document>> cursor = (resumeToken == null
            ? db.getCollection(collectionName).watch() : db.getCollection(collectionName).watch().resumeAfter(resumeToken))
            .fullDocument(FullDocument.UPDATE_LOOKUP).cursor())
        {
          Log.debugLogAlways(className, "start", "", "", streamType + " watching " + db.getName() + "." + collectionName);
          while(true)
          {
            ChangeStreamDocument<Document> change = cursor.next();
            resumeToken = change.getResumeToken();
            try
            {
              handleChange(change);
            }
            catch(Exception e)
            {
              Log.stackTraceLog(className, "start", "", "", "EXCEPTION in handleChange", e);
            }
          }
        }
      }
      catch(Exception e)
      {
        Log.stackTraceLog(className, "start", "", "", streamType + " change stream on " + collectionName + " broke, retrying", e);
      }
      try
      {
        Thread.sleep(RETRY_MS);
      }
      catch(InterruptedException e)
      {
        running.set(false);
        return;
      }
    }
  }
}
