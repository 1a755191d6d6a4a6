/*
 * Resolves installation directories from JVM system properties, environment variables or OS-based
 * defaults, and reads settings from several text files beneath them. Two Properties caches,
 * configProp from config.ini under the work path and rumConfigProp from rum.conf under the HPD
 * root, are filled lazily by synchronized loaders on the first lookup. Most other lookups reread
 * their file on every call, match lines by key prefix and take the space-separated token after the
 * key. workPath and hpdRootPath are fixed at their first computation, so later property or
 * environment changes are not seen. getReportingServerDetails picks MongoDB or rum.conf depending
 * on an hpd.conf keyword.
 */
package com.dorrerio.nv.util;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Properties;

import org.bson.Document;

public class Config
{
  /**
   * volatile because getValue tests this field without a lock, and the synchronized loadConfigFile
   * publishes the loaded object; the volatile write makes the filled Properties visible to threads
   * that skip the lock.
   */
  public static volatile Properties configProp = null;
  static String className = "Config";
  static String workPath = null;
  static String hpdRootPath = null;
  static String rootPath = null;
  public static volatile Properties rumConfigProp = null;
  public static String logFilePrefix = "nv";
  private static String clientId;
  /**
   * Zero doubles as "not loaded yet", so getCavEpochDiff rereads the file on every call for as
   * long as the stored value stays zero.
   */
  private static long cav_epoch_diff = 0; //Initially 0,this value will get changed according to cav_epoch.diff exist or not
  
   public static String getWorkPath()
   {
     if(workPath != null) return workPath;
     String osName = System.getProperty("os.name").trim().toLowerCase(); 
   
     // A system property takes precedence over the environment variable, which in turn beats the
     // OS default; for example, on Linux with neither set the result is /home/appuser/work.
     workPath = System.getProperty("NS_WDIR");
     // NVSyncUtility starts its second JVM with NS_WDIR in the environment only
     if (workPath == null)
       workPath = System.getenv("NS_WDIR");

     if (workPath == null) {
       if (osName.startsWith("win"))
         workPath = "C:/home/appuser/work";
       else
         workPath = "/home/appuser/work";
    }      

    return workPath;
  }

   /**
    * Rescans rum.conf on every call with no break, so the last RUM_CLIENT_ID line wins; on an
    * IOException the static clientId keeps whatever an earlier call stored, null at first.
    */
   public static String getClientId()
   {
     BufferedReader in = null;
     try {
             String configFileName = getHPDRootPath() + "/rum/config/rum.conf";
             File file = new File(configFileName);
             in = new BufferedReader(new FileReader(file));
             String line;
             while ((line = in.readLine()) != null) {
             if (line.trim().startsWith("RUM_CLIENT_ID")) {
             // Splitting on a single space means a value separated by two spaces yields an empty
             // tokens[1].
             String tokens[] = line.split(" ");
             if(tokens.length>1){
             clientId = tokens[1] ;
             }
            }
          }
       } 
      catch (IOException e) {
          Log.stackTraceLog(className, "","","","Exception - ",e);
      } finally {
              try {
                if (in != null) {in.close();}
              } catch (IOException e) {Log.stackTraceLog(className, "","","","Exception - ",e);}
            }
      return clientId;
   }
   public static long getCavEpochDiff()
   {
     BufferedReader in = null;
     // Each line overwrites the value, so the last line decides: for "# note" then "1234", the
     // result is 631152000 after the first line and 1234 after the second.
     if(0 == cav_epoch_diff){
         try {
             String configFileName = getHPDRootPath() + "/rum/.cav_epoch.diff";
             File file = new File(configFileName);
             in = new BufferedReader(new FileReader(file));
             String line;
             while ((line = in.readLine()) != null) {
                if (!line.trim().startsWith("#")) {
                  // The line is parsed untrimmed, so surrounding whitespace or an empty line
                  // throws NumberFormatException, which ends the loop and selects the fallback
                  // below.
                  cav_epoch_diff = Long.parseLong(line);
                } else{
                  cav_epoch_diff = 631152000L; //Epoch time diff between 1970 to 1990
                }
             }
         } catch (IOException e) {
            Log.stackTraceLog(className, "","","","Exception - ",e);
            cav_epoch_diff = 631152000L; //Epoch time diff between 1970 to 1990
          }
          catch (NumberFormatException e) {
             Log.stackTraceLog(className, "","","","Exception - ",e);
            cav_epoch_diff = 631152000L; //Epoch time diff between 1970 to 1990
         } finally {
             try {
                if (in != null) {in.close();}
             } catch (IOException e) {Log.stackTraceLog(className, "","","","Exception - ",e);}
         }
      }
      return cav_epoch_diff;
   }
  /**
   * A missing key yields "" rather than null, and every value is trimmed.
   */
  public static String getRumConfigValue(String name) {
   if(rumConfigProp == null)
      loadRumConfigFile();

    String value = rumConfigProp.getProperty(name);
    if(value == null) 
      value = "";

   return value.trim();			      
  }
  //Loads rum.conf file
  private static synchronized void loadRumConfigFile() {
	    try {  
       // Rechecked under the lock because callers test rumConfigProp without synchronization, so
       // two threads may both arrive here.
       if(rumConfigProp != null) return;
       Properties prop = new Properties();

       String cnfFileName = getHPDRootPath() + "/rum/config/rum.conf";
       File file = new File(cnfFileName);
       try (FileInputStream input = new FileInputStream(file)) {
        prop.load(input);
       } finally {
        // Assigned in finally so that a missing or unreadable file still leaves an empty
        // Properties; lookups then return "" instead of failing on null, and the file is never
        // retried.
        rumConfigProp = prop;
       }
	    } catch (Exception e) {	      
	      System.out.println("Exception in loadConfigFile() - " + e);
	    }
	  }

       public static String getHPDRootPath()
	    {
	      if(hpdRootPath != null) return hpdRootPath;

	      String osName = System.getProperty("os.name").trim().toLowerCase();
	      // Only the system property is consulted here, not the environment, unlike
	      // getHPDRootEnvPath; the two can therefore disagree.
	      hpdRootPath = System.getProperty("HPD_ROOT");
	      if (hpdRootPath == null) {
	        if (osName.startsWith("win")) {
		  hpdRootPath = "C:/var/www/hpd";
		}else {
		  hpdRootPath = "/home/appuser/work/hpd";
	      }
	    }
       return hpdRootPath;
    }

       /**
        * Not cached: the OS check runs and rootPath is overwritten on every call.
        */
       public static String getRootPath()
	    {
	      String osName = System.getProperty("os.name").trim().toLowerCase();
	      if (osName.startsWith("win"))
               rootPath = "C:/etc";
	      else
               rootPath = "/home/appuser/etc";       
       return rootPath;
    }

    /**
     * The trailing slash lets callers append a bare file name, e.g.
     * /home/appuser/work/webapps/sys/config.ini.
     */
    public static String pathToSys() { return getWorkPath() + "/webapps/sys/" ;}

    public static String pathToConfig() { return getWorkPath() + "/webapps/netstorm/config/" ;}

  // This static method is called first time it is being used.
  // Create object only once per JVM.
  public static synchronized void loadConfigFile() {
    try {  
      if(configProp != null) return;
      Properties prop = new Properties();
      String cnfFileName = pathToSys() + "config.ini";
      File file = new File(cnfFileName);
      try (FileInputStream input = new FileInputStream(file)) {
	prop.load(input);
      } finally {
	// As in loadRumConfigFile, a failed open still stores an empty Properties, so getValue never
	// sees null afterward and the file is not read again.
	configProp = prop;
      }
    } catch (Exception e) {
      System.out.println("Exception in loadConfigFile() - " + e);
      Log.errorLog(className, "loadConfigFile", "","", "Exception - " + e);
    }
  }

  public static String getValue(String name) {

   if(configProp == null)
      loadConfigFile();

    String value = configProp.getProperty(name);
    if(value == null) 
      value = "";

   return value.trim();			      
  }
 
  /**
   * Despite the name, returns the raw trimmed string; "1" is used only when the key is absent,
   * while a key present with an empty value returns "".
   */
  public static String getIntValue(String name) { return getIntValue(name, "1");}
  public static String getIntValue(String name, String defaultVal) {

   if(configProp == null)
      loadConfigFile();

    String value = configProp.getProperty(name);
    if(value == null) 
      value = defaultVal;

   return value.trim();			      
  }

  public static String getValueWithPath(String name) {
    // An absent key gives the work path followed by "/", since getValue returns "".
    return (getWorkPath() + "/" + getValue(name)).trim();
  }

  public static String getValueWithHPDPath(String name) {
    return (getHPDRootPath() + "/" + getValue(name)).trim();
  }

  /**
   * Changes only the in-memory Properties; nothing is written back to config.ini. Loading first
   * ensures configProp is non-null before setProperty.
   */
  public static void addConfigParam(String name, String value) {
   if(configProp == null)
      loadConfigFile();
   configProp.setProperty(name, value);
  }

  /**
   * Prints the scenarioPath setting resolved against the work path.
   */
  public static void main(String args[]) {
    System.out.println("scenarioPath is " + Config.getValueWithPath("scenarioPath"));
  }

  public static String[] getReportingServerDetails()
  {
    String dbServerInfo = Config.getHPDKeywordValue("MONGODB_SERVER");
    if(dbServerInfo != null && !dbServerInfo.equals("")) {
      Log.debugLogAlways(className, "getReportingServerDetails","","","FETCHING FROM MONGO DB");
      String[] dbValues = new String[2];
      // The MONGODB_SERVER value is the text after the keyword; of its space-separated tokens,
      // positions 1 to 5 are host, port, database, user and password, and position 0 is not read.
      String mongoDbHost = dbServerInfo.split(" ")[1];
      Integer mongoDbPort = Integer.parseInt(dbServerInfo.split(" ")[2]);
      String mongoDbUser = dbServerInfo.split(" ")[4];
      String mongoDbPwd = dbServerInfo.split(" ")[5];
      String mongoDb = dbServerInfo.split(" ")[3];
      String collection = "RUM_CONFIG_"+Config.getClientId();

      // The database name is not part of the URI; it is selected on the client below.
      MongoClientURI connectionString = new MongoClientURI("mongodb://"+mongoDbUser+":"+mongoDbPwd+"@"+mongoDbHost+":"+mongoDbPort);
      try(MongoClient mongoClient = new MongoClient(connectionString)) {
        // NVCluster is reached by reflection: a new instance is built with the no-argument
        // constructor and its public selfSlaveId field read.
        Class nvClusterclass = Class.forName("com.dorrerio.nv.db.NVCluster");
        Object nvClusterobj = nvClusterclass.getConstructor().newInstance();
        Field selfSlaveIdFld = nvClusterclass.getField("selfSlaveId");
        int selfSlaveId = (int) selfSlaveIdFld.get(nvClusterobj);
        // -1 is mapped to 1, so such a node looks up the document whose id is "1".
        selfSlaveId = (selfSlaveId == -1) ?  1 : selfSlaveId;
        Log.debugLogAlways(className, "getReportingServerDetails","","","SELF SLAVE ID:"+selfSlaveId);
        MongoCollection<Document> collectionFromMongoDB = mongoClient.getDatabase(mongoDb).getCollection(collection);  
        // The id is compared as a string. If no document matches, doc is null, the following
        // getString throws, and the catch leaves both array entries null.
        Document doc = collectionFromMongoDB.find(Filters.eq("id",String.valueOf(selfSlaveId))).first();
        String ip = doc.getString("NV_REPORTING_SERVER_IP");
        String port = doc.getString("NV_REPORTING_SERVER_PORT");
        dbValues[0] = ip;
        dbValues[1] = port;
      } catch (Exception e) {
        Log.stackTraceLog(className, "","","","EXCEPTION",e);
      }
      // Entries are null whenever the lookup failed at any step inside the try.
      return dbValues;
    }
    else {
      Log.debugLogAlways(className, "getReportingServerDetails","","","FETCHING FROM FILE");
      String[] configValues = new String[2];
      BufferedReader in = null;
      try {
        String configFileName = getHPDRootPath() + "/rum/config/rum.conf";
        File file = new File(configFileName);
        in = new BufferedReader(new FileReader(file));
        String line;
        String ip = null;
        String port = null;
        // Both keys are tested on every line and the last occurrence of each wins; a key that
        // never appears leaves its entry null.
        while ((line = in.readLine()) != null) {
        if (line.trim().startsWith("NV_REPORTING_SERVER_IP")) {
            String tokens[] = line.split(" ");
            if(tokens.length > 1){
              if (Log.getDebugLevel() > 0)
                Log.debugLog(className, "getReportingServerDetails","","","IP "+tokens[1]);
              ip = tokens[1];
            }
          }
          if (line.trim().startsWith("NV_REPORTING_SERVER_PORT")) {
            String tokens[] = line.split(" ");
            if(tokens.length > 1){
              if (Log.getDebugLevel() > 0)
                Log.debugLog(className, "getReportingServerDetails","","","PORT "+tokens[1]);
              port = tokens[1];
            }
          }
      }
      configValues[0] = ip;
      configValues[1] = port;
      } catch (IOException e) {
          Log.stackTraceLog(className, "","","","Exception - ",e);
      } finally {
          try {
            if (in != null) {in.close();}
          } catch (IOException e) {Log.stackTraceLog(className, "","","","Exception - ",e);}
      }
      return configValues;
    }
  }

  /**
   * Reads the environment rather than a system property and caches nothing, so its result can
   * differ from getHPDRootPath.
   */
  public static String getHPDRootEnvPath()
   {
     String res = null;
     String osName = System.getProperty("os.name").trim().toLowerCase();
     res = System.getenv("HPD_ROOT");
     if (res == null) {
        if (osName.startsWith("win")) {
	  res = "C:/var/www/hpd";
	}else {
	  res = "/home/appuser/work/hpd";
	}
     }
     return res;     
   }

  public static String getWorkEnvPath()
   {
     String res = null;
     String osName = System.getProperty("os.name").trim().toLowerCase();
   
     res = System.getenv("NS_WDIR");
     if (res == null) {
        if (osName.startsWith("win")) {
	  res = "C:/home/appuser/work";
	}else {
	  res = "/home/appuser/work";
	}
     }
     return res;     
   }

   public static String getHPDKeywordValue(String keyWord)
   {
	   String value = "";
	   BufferedReader in = null;
	   try {
	           String configFileName = getHPDRootPath() + "/conf/hpd.conf";
	           File file = new File(configFileName);

	           in = new BufferedReader(new FileReader(file));
	           String line;
	           while ((line = in.readLine()) != null) {
			   if (line.trim().startsWith(keyWord)) {
			   // A limit of 2 keeps everything after the first space, internal spaces included,
			   // which the MONGODB_SERVER parsing relies on; the break makes the first matching
			   // line win.
			   String tokens[] = line.split(" ", 2);
	
				   if(tokens.length > 1){
				   value = tokens[1] ;
				   break;
				   }
			   }
		   }
	   } 
	   catch (IOException e) {
			   Log.stackTraceLog(className, "","","","Exception - ",e);
	   } 
	   finally {
			   try {
				   if (in != null) {in.close();}
			   } catch (IOException e) {Log.stackTraceLog(className, "","","","Exception - ",e);}
	   }
	   // "" is returned both when the keyword is absent and when hpd.conf cannot be read.
	   return value;
   }
   
   /**
    * Same first-match, limit-2 scan as getHPDKeywordValue, but over cav.conf under getRootPath,
    * returning "" when nothing matches.
    */
   public static String getCavConfig(String keyWord)
   {
      String value = "";
      BufferedReader in = null;
      try {
              String configFileName = getRootPath() + "/cav.conf";
              File file = new File(configFileName);

              in = new BufferedReader(new FileReader(file));
              String line;
              while ((line = in.readLine()) != null) {
              if (line.trim().startsWith(keyWord)) {
              String tokens[] = line.split(" ", 2);

                      if(tokens.length > 1){
                      value = tokens[1] ;
                      break;
                      }
              }
          }
      }
      catch (IOException e) {
              Log.stackTraceLog(className, "","","","Exception - ",e);
      }
      finally {
              try {
                      if (in != null) {in.close();}
              } catch (IOException e) {Log.stackTraceLog(className, "","","","Exception - ",e);}
      }
      return value;
   }  
}
