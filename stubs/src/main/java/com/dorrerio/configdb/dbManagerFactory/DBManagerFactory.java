package com.dorrerio.configdb.dbManagerFactory;

import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;

/**
 * The larger program's config-db factory, which this tree lacks, written from its callers: one
 * shared MongoDB client for the server that hpd.conf's MONGODB_SERVER names
 * (<x> <host> <port> <db> <user> <pwd>, read as Config.getReportingServerDetails reads it), the
 * database config_db that holds the RUM configuration and change-record collections, and the
 * CrudRepository over that client.
 */
public class DBManagerFactory
{
  private static final String className = "DBManagerFactory";
  public static final String CONFIG_DB = "config_db";
  private static DBManagerFactory instance;

  private final MongoClient mongoClient;
  private final CrudRepository repository;

  private DBManagerFactory()
  {
    String[] server = Config.getHPDKeywordValue("MONGODB_SERVER").split(" ");
    if(server.length < 6)
      throw new IllegalStateException("hpd.conf MONGODB_SERVER must be '<x> <host> <port> <db> <user> <pwd>'");
    Log.debugLogAlways(className, "DBManagerFactory", "", "", "MongoDB server " + server[1] + ":" + server[2]);
    mongoClient = new MongoClient(new MongoClientURI("mongodb://" + server[4] + ":" + server[5] + "@" + server[1] + ":" + Integer.parseInt(server[2])));
    repository = new CrudRepository(mongoClient);
  }

  /** The shared instance; built on the first call that finds MONGODB_SERVER set. */
  public static synchronized DBManagerFactory getDBManagerInstance()
  {
    if(instance == null)
      instance = new DBManagerFactory();
    return instance;
  }

  /** The config_db database (a com.mongodb.client.MongoDatabase). */
  public Object getDBConnection()
  {
    return mongoClient.getDatabase(CONFIG_DB);
  }

  public CrudRepository getRepository()
  {
    return repository;
  }
}
