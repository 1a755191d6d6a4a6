/*
 * Builds, for one session id, the JSON that describes its recorded pages and actions. It queries
 * the session, page and user-action tables over a time window taken from the upper bits of the id,
 * reads each page's snapshot from files under Config.getHPDRootPath(), and writes an HTML copy of
 * that snapshot under the work path. getCompleteJsonData drives the flow: session fields first,
 * then getPageInfo, which for each page row calls getUserActionInfo, the two title readers and
 * getPageDumpUrl. The constructor's template-table check has to finish before any page query,
 * because both the query text and the row conversion read its flag. Most methods catch their own
 * exceptions, log them and return an empty or null value, so a failure shows up as a missing field
 * rather than a thrown error.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVQueryUtils;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.services.NVQueryTable;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * Builds a JSON description of one recorded session: session details, pages in pageinstance order,
 * and for each page its user actions with think times, its title and a link to an HTML file
 * rebuilt from its snapshot. Results pass between calls through fields (remoteAddress, tags,
 * pageThinkTime, the static pageUrl), so calls depend on the order they run in.
 */
public class ScriptManager 
{
  private static String className = "ScriptManager";
  /**
   * Think time of the page being built. getUserActionInfo sets it from the gap between the page's
   * load event and the action right after it, and getPageInfo reads it straight after that call.
   */
  private long pageThinkTime = -1L;
  private int navType = -2;
  private NVReportQuery nvReportQuery = null;
  /**
   * A single empty array attached as asserts to every action object; all actions share this same
   * instance, so anything added to it would appear in every action.
   */
  private JsonArray asserts = new JsonArray();
  /**
   * Prefix for the returned page-dump links, set by getJsonData. getPageDumpUrl appends the
   * relative tmp scripts path to it with no separator in between.
   */
  private String remoteAddress = "";
  /**
   * Matched action lists from ScriptTag, converted to JSON by getPageInfo and copied into the
   * result by getCompleteJsonData once getPageInfo has run.
   */
  private JsonArray tags = new JsonArray();
  /**
   * Static, so it's shared by all instances: getPageDumpUrl stores the current page's URL here,
   * and the static getUrl reads it to resolve links while crateNode builds that page.
   */
  private static String pageUrl = "";
  /**
   * Set true by existTemplateTable when the client's nvpagetemplatemapping table exists and never
   * set back to false. It decides both the join in createPageQuery and whether
   * convertPageRSToCollection reads templateid.
   */
  private boolean isExistTemplateTable = false;
  /**
   * getStnQuery rewrites each query with its time range and table names before it runs; when that
   * gives no result set, the raw query runs instead.
   */
  NVQueryTable nvquerytable = new NVQueryTable();
  
  public ScriptManager()
  {
    nvReportQuery = new NVReportQuery();
    // Resolved once per instance, here, because createPageQuery and convertPageRSToCollection read
    // the flag on every later call.
    existTemplateTable();
  }
  
  /**
   * Stores remoteAddress for the page dump links and wraps the session object in a one-element
   * array, or gives an empty array when the session can't be read.
   */
  public JsonArray getJsonData(String sessionId,String remoteAddress)
  {
    JsonArray json = new JsonArray();
    this.remoteAddress = remoteAddress;
    try
    {
      JsonObject session = getCompleteJsonData(sessionId);
      if(session != null)
        json.add(session);
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getJsonData", "", "", "Exception", e);
    }
    return json;
  }
  
  //get complete json data
  public JsonObject getCompleteJsonData(String sessionId)
  {
    // Copies a session field only when its column wasn't SQL NULL: convertSessionRSToCollection
    // stores a null string as JsonNull, which the isJsonNull checks catch. Browser and OS are
    // added only when both of their columns are present. If the session query matched no row, the
    // object has no sid key, get returns null, and the resulting NullPointerException leads to the
    // null return.
    Log.debugLog(className, "getCompleteJsonData", "", "", "Method Start ");
    JsonObject json = new JsonObject(); 
    JsonObject jsonObjectSession = null;
    JsonArray jsonArrayPage = new JsonArray();
    try
    {
      jsonObjectSession = getSessionData(sessionId);
      if(!jsonObjectSession.get("sid").isJsonNull())
        json.add("sid", jsonObjectSession.get("sid"));
      
      if(!jsonObjectSession.get("userAgent").isJsonNull())
        json.add("userAgent", jsonObjectSession.get("userAgent"));
      
      // browserid is stored as a string and getAsInt parses it, so a non-numeric value throws and
      // the whole session comes back null.
      if(!jsonObjectSession.get("browserid").isJsonNull() && !jsonObjectSession.get("mobileappversion").isJsonNull()) 
        json.add("Browser", getBrowserInfo(jsonObjectSession.get("browserid").getAsInt(), jsonObjectSession.get("mobileappversion").getAsString()));
      
      if(!jsonObjectSession.get("platform").isJsonNull() && !jsonObjectSession.get("mobileosversion").isJsonNull())
        json.add("OS", getOSInfo(jsonObjectSession.get("platform").getAsString(), jsonObjectSession.get("mobileosversion").getAsString()));
      
      if(!jsonObjectSession.get("locationid").isJsonNull()) 
      {
        json.add("Location", getLocationInfo(jsonObjectSession.get("locationid").getAsString()));
      }
      
      if(!jsonObjectSession.get("devicetype").isJsonNull()) 
        json.add("device", jsonObjectSession.get("devicetype"));
      
      // The screen resolution column holds an id that nvReportQuery turns into display text.
      if(!jsonObjectSession.get("screenresolution").isJsonNull())
        json.addProperty("resolution", nvReportQuery.getScreenResolutionUsingId(jsonObjectSession.get("screenresolution").getAsInt()));
      
      // getPageInfo must run before tags is added, since getPageInfo is what refreshes the tags
      // field for this session.
      jsonArrayPage = getPageInfo(sessionId); 
      json.add("tags", tags);
      json.add("pages", jsonArrayPage); 
    }
    catch(Exception e)
    {
      // On any failure the caller gets null, and getJsonData an empty array.
      json = null;
      Log.stackTraceLog(className, "getCompleteJsonData", "", "", "Exception", e); 
    }
    return json;
  }
  
  //get page information
  private JsonArray getPageInfo(String sessionId)
  {
    // Turns each page row, already ordered by pageinstance, into a page object. Any exception, a
    // null page list included, stops the loop and returns the pages built so far.
    Log.debugLog(className, "getPageInfo", "", "", "Method Start ");
    JsonArray jsonArrayUserAction = null;
    int pageId = -1;
    int navigationType = -1;
    int pageInstance = -1;
    int templateId = -1;
    JsonArray jsonArrayPage = new JsonArray();
    PageAssert pageAssert = new PageAssert();
    
    try
    {
      JsonArray jsonArrayData = getPageData(sessionId);
      Gson gson = new Gson();
      JsonParser parser = new JsonParser();
      
      // tags is instance state and keeps its previous value when no matched action list is
      // returned.
      if(ScriptTag.getMatchedActionLists(sessionId,jsonArrayData)!= null)
        tags = (JsonArray) parser.parse(gson.toJson(ScriptTag.getMatchedActionLists(sessionId,jsonArrayData)));
      
      for(int index = 0; index < jsonArrayData.size(); index++)
      {
        JsonObject jsonObjectPage = new JsonObject(); 
        JsonObject jsonObject = (JsonObject) jsonArrayData.get(index);
        pageId = jsonObject.get("pageid").getAsInt();
        
        pageInstance = jsonObject.get("pageinstance").getAsInt();
        String url = jsonObject.get("url").getAsString();
        navigationType = jsonObject.get("navigationtype").getAsInt();
        
        if(index != 0)
        {
          if(navigationType == 1 && navigationType == 2)
            jsonObjectPage.addProperty("navigationType", navigationType);
          else
            jsonObjectPage.addProperty("navigationType", -1);
        }
        else
          jsonObjectPage.addProperty("navigationType", navigationType);
        
        // navtype rules: the first page maps 1 to 0 and keeps any other value; later pages keep
        // only 2 or 3 and report everything else as -1. For example, a second page with navtype 1
        // gets -1.
        int navtype = jsonObject.get("navtype").getAsInt();
        if(index != 0)
        {
          if(navtype == 2 || navtype == 3)
            jsonObjectPage.addProperty("navtype", navtype);
          else
            jsonObjectPage.addProperty("navtype", -1);
        }
        else
        {
          if(navtype == 1)
            jsonObjectPage.addProperty("navtype", 0);
          else
            jsonObjectPage.addProperty("navtype", navtype);
        }
        
        // convertPageRSToCollection always stores templateid, as -1 when the mapping table is
        // absent, so that is the value passed to the assert lookup in that case.
        if(jsonObject.get("templateid") != null)
          templateId = jsonObject.get("templateid").getAsInt();
        
        // Has to come before the thinkTime property below, because this call sets pageThinkTime
        // for this page as a side effect.
        jsonArrayUserAction = getUserActionInfo(sessionId, pageId, pageInstance);
        // Spaces in the page name become underscores, so Home Page gives Home_Page.
        jsonObjectPage.addProperty("name", nvReportQuery.getPageName(pageId).replace(" ", "_"));
        // The stored URL is percent-encoded and is decoded here as UTF-8.
        jsonObjectPage.addProperty("url", URLDecoder.decode(url, "UTF-8"));
        jsonObjectPage.addProperty("thinkTime", pageThinkTime);
        jsonObjectPage.addProperty("navigationType", navigationType);
        jsonObjectPage.add("asserts", pageAssert.getCssPathFromPageName(pageId,templateId));
        // title and pagedump_url each read the same snapshot file separately; title_re comes from
        // PagePatternMetaData.json keyed by page id.
        jsonObjectPage.add("title", getTitleFromPageDump(sessionId, pageInstance, jsonObject.get("partitionid").getAsString()));
        jsonObjectPage.add("title_re", getTitleFromJson(jsonObject.get("pageid").getAsString()));
        jsonObjectPage.addProperty("pagedump_url", getPageDumpUrl(sessionId, pageInstance, jsonObject.get("partitionid").getAsString(), url));
        jsonObjectPage.add("actions", jsonArrayUserAction);
        // Reset so the next page reports -1 unless its own actions include a load followed by an
        // action.
        pageThinkTime = -1;
        jsonArrayPage.add(jsonObjectPage);
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getPageInfo", "", "", "Exception", e);
    }
    return jsonArrayPage;
  }
  
  /**
   * Returns a new one-element array holding a fixed assert for the .button-submit selector, with
   * operator =, a static value type and NA for value and property name.
   */
  private JsonArray getPageAsserts()
  {
    JsonArray jsonArrayAssert = new JsonArray();
    JsonObject jsonObjectAssert = new JsonObject();
    try
    {
      jsonObjectAssert.addProperty("csspath", ".button-submit");
      jsonObjectAssert.addProperty("operator", "=");
      jsonObjectAssert.addProperty("value", "NA");
      jsonObjectAssert.addProperty("valueType", "static");
      jsonObjectAssert.addProperty("propertyName", "NA");
      jsonArrayAssert.add(jsonObjectAssert);
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getPageAsserts", "", "", "Exception:", e);
    }
    return jsonArrayAssert;
  }
  
  /**
   * Searches the snapshot tree exactly three levels deep (top-level nodes, their c children, and
   * those children's c children) for the first node whose n is the uppercase text TITLE. Inside
   * it, the first child that carries T supplies the title. A TITLE at any other depth isn't found.
   * The result is null when the snapshot is missing or empty, when no title is found, or when a
   * node has an unexpected shape and a cast throws.
   */
  private JsonElement getTitleFromPageDump(String sessionId, int pageInstance, String partitionId)
  {
    JsonArray json = new JsonArray();
    
    JsonElement titleValue = null;
    
    try
    {
      json = getPartitionData(sessionId, pageInstance, partitionId); // Fetch Data from page dump.
      
      if(json == null)
        return null;
      
      JsonObject jsonObject = null;
      JsonArray jsonArraychild = null;
      
      for(int index = 0; index < json.size(); index++)
      {
        jsonObject = (JsonObject) json.get(index);
        jsonArraychild = (JsonArray) jsonObject.get("c");
        
        if(jsonArraychild == null)
          continue;
        
        JsonObject jObject;
        
        for(int index1 = 0; index1 < jsonArraychild.size(); index1++)
        {
          JsonArray jsonArrayChild = new JsonArray();
          jObject = (JsonObject) jsonArraychild.get(index1);
          jsonArrayChild = (JsonArray) jObject.get("c");
          
          if(jsonArrayChild == null)
            continue;
          
          if(jsonArrayChild == null)
           continue; 
          
          JsonObject jsonObjectCnew;
          
          for(int index2 = 0; index2 < jsonArrayChild.size(); index2++)
          {
            jsonObjectCnew = (JsonObject) jsonArrayChild.get(index2);  
            if(jsonObjectCnew.get("n") != null)
            {
              String tagName = jsonObjectCnew.get("n").getAsString();
              
              if(tagName.trim().equals("TITLE") || tagName.equals("TITLE"))
              {
                JsonArray jsonArrayChildn = (JsonArray) jsonObjectCnew.get("c");
                
                if(jsonArrayChildn == null)
                  continue;
                
                JsonObject jsonObjectn;
                
                for(int index3 = 0; index3 < jsonArrayChildn.size(); index3++)
                {
                  jsonObjectn = (JsonObject) jsonArrayChildn.get(index3);
                  
                  if(jsonObjectn.get("T") != null)
                  {
                    titleValue = jsonObjectn.get("T");
                    break;
                  }
                }
              }
            }
            
            if(titleValue != null)
              break; 
          }
          
          if(titleValue != null)
            break;
        }
        
        if(titleValue != null)
          break;
      }
      Log.debugLog(className, "getTitleFromPageDump", "", "", "TITLE: " + titleValue);
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getTitleFromPageDump", "", "", "Exception:", e);
      titleValue = null;
    }
    
    return  titleValue;
  }
  
  //get partition data
  public JsonArray getPartitionData(String sessionId, int pageInstance, String partitionId)
  {
    // Reads one page's snapshot from rum/<partition>/<hpdId>/snapshot/<split
    // dir>/capture_<sid>_<pageInstance> under the HPD root, using a gzip copy when one exists and
    // the plain file otherwise. Only the last line of the file is parsed, and it must be a JSON
    // array. An empty file, an empty last line, or any read or parse error gives null.
    String snapShotPath;
    String currentLine = "";
    int isOcx = 0;
    String hpdId = "";
    String splitDirPath = "";
    BufferedReader JsonData = null;
    FileReader fr = null;
    Reader decoder = null;
    String compressedPath = "";
    InputStream fis = null;
    InputStream gzipStream = null;
    
    try
    {
      hpdId = NVUtils.getHpdId(sessionId.toString());
      String rumPathh = Config.getHPDRootPath() + "/rum";
      // getSplitDir picks the subdirectory from the partition's split factor; the session id is
      // parsed as a BigDecimal for the modulo.
      splitDirPath = getSplitDir(new BigDecimal(sessionId), partitionId, rumPathh);
      
      Log.debugLog(className, "  getPartitionData", "", "", "splitdirh: " + splitDirPath);
      
      if(isOcx > 0)
      {
        snapShotPath = "/snapshot/" + splitDirPath + "/" + "capture_" + sessionId + "_" + pageInstance + "_" + isOcx;
      }
      else
      {
        snapShotPath = "/snapshot/" + splitDirPath + "/" + "capture_" + sessionId + "_" + pageInstance;
      }
      snapShotPath = rumPathh + "/" + partitionId + "/" + hpdId + snapShotPath;
      File gzFile = new File(snapShotPath + ".gz");
      File gzipFile = new File(snapShotPath + ".gzip");
      // When both compressed names exist, the .gzip one wins because it is checked second and
      // overwrites compressedPath.
      if(gzFile.exists() || gzipFile.exists())
      {
        compressedPath = snapShotPath + ".gz";
        if(gzipFile.exists())
          compressedPath = snapShotPath + ".gzip";
        Log.debugLog(className, "if  getPartitionData", "", "", "snapShotPath: " + compressedPath);
        fis = new FileInputStream(compressedPath);
        gzipStream = new GZIPInputStream(fis);
        decoder = new InputStreamReader(gzipStream);
        JsonData = new BufferedReader(decoder);
        String line;
        // Each line overwrites the previous one, so only the final line reaches the parser.
        while ((line = JsonData.readLine()) != null) 
        {
          currentLine = line;
        }
      }
      else
      {
      Log.debugLog(className, "else  getPartitionData", "", "", "snapShotPath: " + snapShotPath);
        fr = new FileReader(snapShotPath);
        JsonData = new BufferedReader(fr);
        String line;
        while ((line = JsonData.readLine()) != null) 
        {
          currentLine = line;
        }
      }
      JsonArray json = null;
      if(!currentLine.equals(""))
      {
        JsonParser parser = new JsonParser(); 
        // A last line that is a JSON object rather than an array makes this cast throw, which ends
        // in the null return.
        json = (JsonArray) parser.parse(currentLine);
      }
      return json;
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getPartitionData", "", "", "Exception", e);
    }
    finally
    {
      // Each stream is closed in its own try, so a failure closing one doesn't stop the others
      // from being closed.
      if(JsonData != null)
      {
        try
        {
          JsonData.close();
        }
        catch(IOException e)
        {
          Log.stackTraceLog(className, "getPartitionData", "", "", "Exception", e);
        }
      }
      if(fr != null)
      {
        try
        {
          fr.close();
        }
        catch(IOException e)
        {
          Log.stackTraceLog(className, "getPartitionData", "", "", "Exception", e);
        }
      }
      if(decoder != null)
      {
        try
        {
          decoder.close();
        }
        catch(IOException e)
        {
          Log.stackTraceLog(className, "getPartitionData", "", "", "Exception", e);
        }
      }
      if(fis != null)
      {
        try
        {
          fis.close();
        }
        catch(IOException e)
        {
          Log.stackTraceLog(className, "getPartitionData", "", "", "Exception", e);
        }
      }
      if(gzipStream != null)
      {
        try
        {
          gzipStream.close();
        }
        catch(IOException e)
        {
          Log.stackTraceLog(className, "getPartitionData", "", "", "Exception", e);
        }
      }
    }
    return null;
  }
  
  /**
   * Reads the last line of rum/PagePatternMetaData.json under the HPD root as a JSON object keyed
   * by page id and returns that entry's title element. A missing file gives null. A page id absent
   * from the object makes jsonObjectRes null, the next call throws, and the catch leaves null as
   * the result.
   */
  private JsonElement getTitleFromJson(String pageId)
  {
    BufferedReader JsonData = null;
    FileReader fr = null;
    String snapShotPath = "";
    String currentLine = "";
    JsonElement titleValue = null;
    try
    {
      String rumPathh = Config.getHPDRootPath() + "/rum";
      snapShotPath = rumPathh + "/PagePatternMetaData.json";
      File pagePatternFile = new File(snapShotPath);
      if(pagePatternFile.exists())
      {
        fr = new FileReader(snapShotPath);
        JsonData = new BufferedReader(fr);
        String line;
        while ((line = JsonData.readLine()) != null) 
        {
          currentLine = line;
        }
        if(!currentLine.equals("") && currentLine != null)
        {
          JsonParser parser = new JsonParser(); 
          JsonObject jsonObject = (JsonObject) parser.parse(currentLine);
          JsonObject jsonObjectRes = (JsonObject) jsonObject.get(pageId);
          titleValue = jsonObjectRes.get("title");
        }
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getTitleFromJson", "", "", "Exception", e);
    }
    finally
    {
      try
      {
        if(JsonData != null)
          JsonData.close();
        if(fr != null)
          fr.close();
      }
      catch(IOException e)
      {
        Log.stackTraceLog(className, "getTitleFromJson", "", "", "Exception", e);
      }
    } 
    return titleValue;
  }
  
  //get user action information
  private JsonArray getUserActionInfo(String sessionId, int pageId, int pageInstance)
  {
    // Builds the action list for one page instance from rows ordered by timestamp. Load (1000) and
    // unload (1001) rows produce no action but still serve as neighbours for timing. Timestamps
    // are divided by 1000 before subtracting: a load at 10000 followed by an action at 14500 gives
    // a page think time of 14 - 10 = 4, and a click at 5000 followed by a change at 8200 gives the
    // click 8 - 5 = 3.
    JsonArray jsonArrayData;
    JsonArray jsonArrayAction = new JsonArray();
    JsonObject jsonObjectAction = null;
    JsonObject jsonObjectData = null;
    String value = "";
    long lTimestampPageNav = -1L;
    long lTimeStamp = -1L;
    try
    {
      jsonArrayData = getUserActionData(sessionId, pageId, pageInstance);
      
      for(int index = 0; index < jsonArrayData.size(); index++)
      {
        jsonObjectData = (JsonObject) jsonArrayData.get(index);
        
        if(jsonObjectData.get("eventtype").getAsInt() == 1000 || jsonObjectData.get("eventtype").getAsInt() == 1001)
          continue; 
        jsonObjectAction = new JsonObject();
        jsonObjectAction.addProperty("type", getEventType(jsonObjectData.get("eventtype").getAsInt()));
        // idtype goes through getIdType, so an unknown code ends up as a null idType.
        jsonObjectAction.addProperty("idType", getIdType(jsonObjectData.get("idtype").getAsInt()));
        jsonObjectAction.add("id", jsonObjectData.get("id"));
        if(jsonObjectData.get("xpath") != null)
          jsonObjectAction.add("xpath", jsonObjectData.get("xpath"));
        jsonObjectAction.add("iframeid", jsonObjectData.get("iframeid"));
        jsonObjectAction.add("elementName", jsonObjectData.get("elementName"));
        jsonObjectAction.add("elementType", jsonObjectData.get("elementtype"));
        jsonObjectAction.add("elementSubType", jsonObjectData.get("elementsubtype"));
        jsonObjectAction.add("height", jsonObjectData.get("height"));
        jsonObjectAction.add("width", jsonObjectData.get("width"));
        
        if(jsonObjectData.get("value") != null)
          value = getDecodedValue(jsonObjectData.get("value").toString());

        jsonObjectAction.addProperty("value", value);
        
        // time spent on the page between its load event and the first action
        if(index > 0 && ((JsonObject) jsonArrayData.get(index - 1)).get("eventtype").getAsInt() == 1000)
          pageThinkTime = (jsonObjectData.get("timestamp").getAsLong() / 1000)- (((JsonObject) jsonArrayData.get(index - 1)).get("timestamp").getAsLong() / 1000);
        
        // Only click (2) and change (3) get a gap, and only when the next row is another action.
        // Otherwise thinkTime stays -1, as it does for the last action on the page.
        if((jsonObjectData.get("eventtype").getAsInt() == 2 || jsonObjectData.get("eventtype").getAsInt() == 3) && index + 1 < jsonArrayData.size() && ((JsonObject) jsonArrayData.get(index + 1)).get("eventtype").getAsInt() != 1000 && ((JsonObject) jsonArrayData.get(index + 1)).get("eventtype").getAsInt() != 1001)
          lTimeStamp = (((JsonObject) jsonArrayData.get(index + 1)).get("timestamp").getAsLong() / 1000) - (jsonObjectData.get("timestamp").getAsLong() / 1000);
        
        jsonObjectAction.addProperty("thinkTime", lTimeStamp);
        // Reset so the next action starts from -1 instead of reusing this gap.
        lTimeStamp = -1L;
        
        jsonObjectAction.add("asserts", asserts);
        jsonArrayAction.add(jsonObjectAction);
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getUserActionInfo", "", "", "Exception", e);
    }
    return jsonArrayAction;
  }
  
  //get browser information
  private JsonObject getBrowserInfo(int browserId, String browserVersion)
  {
    // The browser name is looked up by id through nvReportQuery; the version is the
    // mobileappversion column passed in as-is.
    JsonObject jsonObject = new JsonObject();
    try
    {
      jsonObject.addProperty("name", nvReportQuery.getBrowserName(browserId));
      jsonObject.addProperty("version", browserVersion);
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getBrowserInfo", "", "", "Exception", e);
    }
    return jsonObject;
  }
  
  //get os information
  private JsonObject getOSInfo(String platform, String osVersion)
  {
    // Wraps the platform and OS version strings as name and version, with no lookup.
    JsonObject jsonObject = new JsonObject();
    try
    {
      jsonObject.addProperty("name", platform);
      jsonObject.addProperty("version", osVersion);
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getOSInfo", "", "", "Exception", e);
    }
    return jsonObject;
  }
  
  //get location information
  private JsonObject getLocationInfo( String locationId)
  {
    // Finds the first entry of the shared location list whose text before the first colon,
    // trimmed, equals locationId, and uses the second colon-separated field. A field with a comma
    // is read as state then country, so 12:Texas,USA gives country USA and state Texas. An unknown
    // id raises the NullPointerException below, which is caught, so the caller gets an empty
    // object.
    Log.debugLog(className, "getLocationInfo", "", "", "Method Start ");
    ArrayList locList = new ArrayList();
    JsonObject jsonObject = new JsonObject();
    String country = null;
    String state = null;
    
    try
    {
      locList = NVDataContainer.getLocationList();
      for(int index = 0; index < locList.size(); index++)
      {
        String[] location = ((String) locList.get(index)).split(":");
        
        if(location[0].trim().equals(locationId))
        {
          country = location[1];
          break;
        }
      }
      if(country == null)
        throw new NullPointerException();
      
      if(country.contains(","))
      {
        String[] tempArray = country.split(",");
        jsonObject.addProperty("country", tempArray[1]);
        jsonObject.addProperty("state", tempArray[0]);
      }
      else
      {
        jsonObject.addProperty("country", country);
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getLocationInfo", "", "", "Exception", e);
    }
    return jsonObject;
  }
  
  //get data from rum session table
  public JsonObject getSessionData(String sid)
  {
    // Parses sid as a long and takes its upper 32 bits as a reference time T, then queries
    // sessions started between T - 7200 and T + 7200. A non-numeric sid throws and yields null.
    // Only rs is a live resource here; it is closed in finally after convertSessionRSToCollection
    // has read it.
    Log.debugLog(className, "getSessionData", "", "", "Method Start ");
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    long startTime = 0;
    long endTime = 0;
    String squery = null;
    String[] tableArray = null;
    long lQueryExecuteStartTime = 0;
    long lQueryExecuteEndTime = 0;
    long timeRange = 0;
    try
    {
      // For example, sid = (100000 << 32) + 7 gives T = 100000 and a window of 92800 to 107200.
      startTime = (Long.parseLong(sid)>>32) - 7200;
      endTime = (Long.parseLong(sid)>>32) + 7200 ;
      
      if(Log.getDebugLevel() > 2)
        Log.debugLog(className, "getSessionData", "", "", "startTime ==>> " + startTime + "  endTime==>>" + endTime );
      tableArray = new String[]{"rumsessiontable"};
      squery = createSessionQuery(startTime, endTime,sid);
      lQueryExecuteStartTime = System.currentTimeMillis();
      // The getStnQuery form runs first and a null result set triggers the unmodified query; the
      // logged duration covers only the first attempt.
      rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(squery, startTime, endTime, tableArray));
      lQueryExecuteEndTime = System.currentTimeMillis();
      timeRange = endTime - startTime;
      Log.queryDurationLog(className, "getSessionData", timeRange, lQueryExecuteEndTime - lQueryExecuteStartTime, nvquerytable.getStnQuery(squery, startTime, endTime, tableArray));
      if(rs == null)
        rs = DBConnectionManager.executeQuery(squery);
      Log.debugLog(className, "getSessionData", "", "", "Execute duration of data Query in millis: " + (lQueryExecuteEndTime - lQueryExecuteStartTime));
      return convertSessionRSToCollection(rs);
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getSessionData", "", "", "Exception-", e);
    }
    finally
    {
      NVQueryUtils.closeDBResources(conn, stmt, rs);
    }
    return null;
  }
  
  //get page data
  public JsonArray getPageData(String sid)
  {
    // Same window and fallback as getSessionData, against the page table. Rows come back ordered
    // by pageinstance, and include the template join when the mapping table exists.
    Log.debugLog(className, "getPageData", "", "", "Method Start ");
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    long startTime = 0;
    long endTime = 0;
    String squery = null;
    String[] tableArray = null;
    long lQueryExecuteStartTime = 0;
    long lQueryExecuteEndTime = 0;
    long timeRange = 0;
    try
    {
      startTime = (Long.parseLong(sid)>>32) - 7200;
      endTime = (Long.parseLong(sid)>>32) + 7200 ;
      
      if(Log.getDebugLevel() > 2)
        Log.debugLog(className, "getPageData", "", "", "startTime ==>> " + startTime + "  endTime==>>" + endTime );
      
      timeRange = (System.currentTimeMillis()/1000) - startTime;
      squery = createPageQuery(startTime, endTime,sid);
      tableArray = new String[]{"rumpagetable"};
      lQueryExecuteStartTime = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(squery, startTime, endTime, tableArray));
      lQueryExecuteEndTime = System.currentTimeMillis();
      timeRange = endTime - startTime;
      
      Log.queryDurationLog(className, "getPageData", timeRange, lQueryExecuteEndTime - lQueryExecuteStartTime, nvquerytable.getStnQuery(squery, startTime, endTime, tableArray));
      if(rs == null)
        rs = DBConnectionManager.executeQuery(squery);
      Log.debugLog(className, "getPageData", "", "", "Execute duration of data Query in millis: " + (lQueryExecuteEndTime - lQueryExecuteStartTime));
      return convertPageRSToCollection(rs);
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getPageData", "", "", "Exception-", e);
    }
    finally
    {
      NVQueryUtils.closeDBResources(conn, stmt, rs);
    }
    return null;
  }
  
  //get user action data
  public JsonArray getUserActionData(String sid, int pageid, int pageinstance)
  {
    // Same window and fallback as getSessionData. createUserActionQuery scales the bounds to the
    // action table's timestamp scale and limits the rows to one page id and page instance.
    Log.debugLog(className, "getUserActionData", "", "", "Method Start ");
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    long startTime = 0;
    long endTime = 0;
    String squery = null;
    long lQueryExecuteStartTime = 0;
    long lQueryExecuteEndTime = 0; 
    long timeRange = 0;
    String[] tableArray = null;
    
    try
    {
      startTime = (Long.parseLong(sid)>>32) - 7200;
      endTime = (Long.parseLong(sid)>>32) + 7200 ;
      
      if(Log.getDebugLevel() > 2)
        Log.debugLog(className, "getUserActionData", "", "", "startTime ==>> " + startTime + "  endTime==>>" + endTime );
      
      timeRange = (System.currentTimeMillis()/1000) - startTime;
      squery = createUserActionQuery(startTime, endTime, sid, pageid, pageinstance);
      tableArray = new String[]{"rumuseractiontable"};
      lQueryExecuteStartTime = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(squery, startTime, endTime, tableArray));
      lQueryExecuteEndTime = System.currentTimeMillis();
      timeRange = endTime - startTime;
      
      Log.queryDurationLog(className, "getUserActionData", timeRange, lQueryExecuteEndTime - lQueryExecuteStartTime, nvquerytable.getStnQuery(squery, startTime, endTime, tableArray));
      if(rs == null)
        rs = DBConnectionManager.executeQuery(squery);
      Log.debugLog(className, "getUserActionData", "", "", "Execute duration of data Query in millis: " + (lQueryExecuteEndTime - lQueryExecuteStartTime));
      return convertUserActionRSToCollection(rs);
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getUserActionData", "", "", "Exception-", e);
    }
    finally
    {
      NVQueryUtils.closeDBResources(conn, stmt, rs);
    }
    return null;
  }
  
  //resultset to collection
  private JsonObject convertSessionRSToCollection(ResultSet rs)
  {
    // Every column is stored as a string, with SQL NULL becoming JsonNull. If several rows match,
    // each one overwrites the same keys, so the last row wins; with no rows the object stays
    // empty.
    Log.debugLog(className, "convertSessionRSToCollection", "", "", "Method start");
    JsonObject jsonObject = new JsonObject();
    try
    {
      while(rs.next())  
      {
        jsonObject.addProperty("userAgent",rs.getString("useragent"));
        jsonObject.addProperty("browserid",rs.getString("browserid"));
        jsonObject.addProperty("mobileappversion",rs.getString("mobileappversion")); 
        jsonObject.addProperty("platform", rs.getString("platform"));
        jsonObject.addProperty("mobileosversion", rs.getString("mobileosversion"));
        jsonObject.addProperty("locationid", rs.getString("locationid"));
        jsonObject.addProperty("devicetype", rs.getString("devicetype"));
        jsonObject.addProperty("screenresolution", rs.getString("screenresolution"));
        jsonObject.addProperty("sid",rs.getString("sid"));
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "convertSessionRSToCollection", "", "", "Exception", e);
    }
    return jsonObject;
  }
  
  private JsonArray convertPageRSToCollection(ResultSet rs)
  {
    // One object per row, in query order. templateid is read only when the mapping table exists;
    // otherwise every row gets -1. Under the left outer join, a page with no mapping row reads as
    // 0, because getInt returns 0 for SQL NULL.
    Log.debugLog(className, "convertPageRSToCollection", "", "", "Method start");
    JsonArray jsonArray = new JsonArray();
    int templateId = -1;
    try
    {
      while(rs.next())  
      {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pageid", rs.getString("pageid"));
        
        jsonObject.addProperty("pageinstance", rs.getString("pageinstance"));
        jsonObject.addProperty("url", rs.getString("url"));
        jsonObject.addProperty("loadeventtime", rs.getString("loadeventtime"));
        jsonObject.addProperty("unloadtime", rs.getString("unloadtime")); 
        jsonObject.addProperty("navigationtype", rs.getString("navigationtype"));
        jsonObject.addProperty("navtype", rs.getString("navtype"));
        jsonObject.addProperty("partitionid", rs.getString("partitionid"));
        System.out.println("isExistTemplateTable: " + isExistTemplateTable);
        if(isExistTemplateTable)
          templateId = rs.getInt("templateid");
        
        jsonObject.addProperty("templateid", templateId);
        jsonArray.add(jsonObject);
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "convertPageRSToCollection", "", "", "Exception", e);
    }
    return jsonArray;
  }
  
  //event/action data
  private JsonArray convertUserActionRSToCollection(ResultSet rs)
  {
    // One object per row, with every column as a string. Each double quote in id and xpath gets a
    // backslash before it, so a[@n="q"] is stored as a[@n=\"q\"]. The id key is always added, but
    // xpath only when the column isn't null.
    Log.debugLog(className, "convertUserActionRSToCollection", "", "", "Method start");
    JsonArray jsonArray = new JsonArray();
    try
    {
      while(rs.next())  
      {
        JsonObject jsonObject = new JsonObject(); 
        jsonObject.addProperty("timestamp", rs.getString("timestamp"));
        jsonObject.addProperty("eventtype", rs.getString("eventtype"));
        jsonObject.addProperty("idtype", rs.getString("idtype"));
        String id = rs.getString("id");
        if(id != null && id != "" && id.contains("\""))
         id = id.replaceAll("\"", "\\\\\"");
       
        jsonObject.addProperty("id", id); 
        
        String xpath = rs.getString("xpath");
        if(xpath!=null && xpath!="")
        {
          if(xpath.contains("\""))
            xpath = xpath.replaceAll("\"", "\\\\\"");
          
          jsonObject.addProperty("xpath",xpath); 
        }
        
        jsonObject.addProperty("elementName", rs.getString("elementName"));
        jsonObject.addProperty("elementtype", rs.getString("elementtype"));
        jsonObject.addProperty("elementsubtype", rs.getString("elementsubtype"));
        jsonObject.addProperty("height", rs.getString("height"));
        jsonObject.addProperty("width", rs.getString("width")); 
        jsonObject.addProperty("value", rs.getString("value"));
        jsonObject.addProperty("value1", rs.getString("value1"));
        jsonObject.addProperty("pageinstance", rs.getString("pageinstance"));
        jsonObject.addProperty("duration", rs.getString("duration"));
        jsonObject.addProperty("iframeid", rs.getString("iframeid"));
        jsonArray.add(jsonObject);
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "convertUserActionRSToCollection", "", "", "Exception:", e);
    }
    return jsonArray;
  }
 
  //Retrieve iId type 
  public String getIdType(int type)
  {
    // Maps negative id-type codes to names: -1 id, -2 xpath, -3 selector. Any other code gives
    // null, which addProperty stores as JsonNull.
    if(type == -2)
        return "xpath";
    if(type == -1)
       return "id";
    if(type == -3)
       return "selector";
    
    return null;
  }
  
  //Retrieve event type 
  public String getEventType(int type)
  {
    // Only 2 and 3 reach this method from getUserActionInfo, which skips 1000 and 1001 first and
    // only receives those four codes from its query; any other code would give null.
    if(type == 2)
       return "click";
    if(type == 3)
       return "change";   
    if(type == 1000)
       return "load"; 
    if(type == 1001)
      return "unload"; 
    
    return null;
  }
  
  //decoded value 
  public String getDecodedValue(String value)
  {
    // Splits the trimmed value on single spaces. In each token, the part after the first dot (and
    // before any second dot) is base64-decoded as UTF-8 and reversed, and each result is followed
    // by one space. Tokens without a dot are dropped. For x.Y2Jh the decoded text cba is reversed
    // to abc and returned as abc plus a trailing space. A null or empty value throws
    // NullPointerException; a token that fails to decode is logged and skipped.
    String[] valueStrArray = null;
    
    if(value!=null&&!value.equals("")){
     valueStrArray = value.trim().split(" ");
    }
    String decoded = "", decodedFinal = "";
    
    if(valueStrArray==null)
      throw new NullPointerException();
    
    for(int index = 0; index < valueStrArray.length; index++)
    {
      String[] dataArray = valueStrArray[index].split("\\.");
      
      try
      {
        if(dataArray.length > 1)
        {
          byte[] valueDecoded = DatatypeConverter.parseBase64Binary(dataArray[1]);
          decoded = new String(valueDecoded, "UTF-8");
          decodedFinal += revertString(decoded) + " ";
        }
      }
      catch(Exception e)
      {
        Log.stackTraceLog(className, "getDecodedValue", "", "", "Exception:", e);
      }
    }
    return decodedFinal;
  }
  
  // reverses the given string
  static String revertString(String str)
  {
    // Builds the reversed string one char at a time, so cba gives abc.
    String answer = "";
    for(int index = str.length() - 1; index >= 0;index--)
    {
      answer = answer + str.charAt(index);
    }
    return answer;
  }
  
  /**
   * Rebuilds the page's DOM from its snapshot and writes it as indented HTML to
   * <sid>_<pageInstance>.html in the scripts folder under webapps/ROOT/tmp in the work path,
   * creating the folder if needed. It then returns remoteAddress plus the matching relative path.
   * pageUrl is set first because getUrl resolves links against it while crateNode runs. A missing
   * snapshot, or any failure while building or writing, gives null.
   */
  private String getPageDumpUrl(String sessionId, int pageInstance, String partitionId, String url) 
  {
    JsonArray json = new JsonArray();
    
    JsonObject jsonObject = null;
    JsonArray jsonArraychild = null;
    final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    String workPath = Config.getWorkPath();
    
    JsonObject jsonObjectCnew = null;
    String docType = "";
    String pubId = "";
    String sysId = "";
    pageUrl = url;
    
    try
    {
      json = getPartitionData(sessionId, pageInstance, partitionId);
      
      Document document = null;
      final DocumentBuilder documentBuilder;
      documentBuilder = documentBuilderFactory.newDocumentBuilder();
      document = documentBuilder.newDocument();
      
      if(json == null)
        return null;
      
      for(int index = 0; index < json.size(); index++) 
      {
        String tag = null;
        String type = null;
         
        jsonObject = (JsonObject) json.get(index);
        
        if(jsonObject.get("n")!= null)
        {
          // toString keeps the JSON quotes around the tag name; crateNode strips them before
          // creating the element.
          tag = jsonObject.get("n").toString();
          jsonObjectCnew = (JsonObject) jsonObject.get("a");
          jsonArraychild = (JsonArray) jsonObject.get("c");
          int t = jsonObject.get("t").getAsInt();
          // Type 3 nodes carry their text in T; for other types no text is passed down.
          if(t == 3)
          {
            type = jsonObject.get("T").getAsString();
          }
          else
            type = null;
          crateNode(null, document, tag, jsonObjectCnew, jsonArraychild, t, type);
          jsonObjectCnew = null;
          jsonArraychild = null;
          tag = null;
        }
        else if(jsonObject.get("t").getAsInt() == 10)
        {
          // Type 10 entries carry the doctype name and ids; they reach the transformer only for
          // writes made after this entry has been seen.
          docType = jsonObject.get("name").getAsString();
          pubId = jsonObject.get("publicId").getAsString();
          sysId = jsonObject.get("systemId").getAsString();
        }
          
        File pagedumpdir = new File(workPath +"/webapps/ROOT/tmp/netvision/scripts/" );
        
        if(!pagedumpdir.exists())
          pagedumpdir.mkdirs();
       
        String fileName = "webapps/ROOT/tmp/netvision/scripts/" + sessionId + "_" + pageInstance + ".html";
        File dumpFile = new File(workPath, fileName);
        
        if(!dumpFile.exists())
          dumpFile.createNewFile();
        
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        transformerFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", ""); 
        transformerFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", ""); 
        
        Transformer transformer= transformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.METHOD, "html");
        DOMImplementation domImplement = document.getImplementation();
        // createDocumentType only carries the public and system ids, which the transformer then
        // writes out as the DOCTYPE.
        if(docType != null && !docType.equals(""))
        {
          DocumentType doctype = domImplement.createDocumentType(docType, pubId, sysId);
          
          transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
          transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
        }
        
        transformer.transform(new DOMSource(document), new StreamResult(dumpFile));
        
        dumpFile = null;
        transformerFactory = null;
        transformer = null;
        domImplement = null;
      }
      // Returns a link, not a file path: it mirrors the part of the written file's path below
      // webapps/ROOT.
      return remoteAddress+"tmp/netvision/scripts/"+ sessionId + "_" + pageInstance + ".html";
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getPageDumpUrl", "", "", "Exception: ", e);
    }
    return null;
  }
  
  /**
   * Recursively turns one snapshot node (n tag, a attributes, c children, t type, T text) into DOM
   * nodes. When the tag is missing, node is the parent itself, so text and children go straight
   * into parentNode. After the children are built, a new element is attached to its parent, or to
   * the document at the top level, unless its type is 3 or it is the parent itself.
   */
  private static void crateNode(Element parentNode, Document document, String tag, JsonObject attribute,JsonArray child,  int childNodeType, String data) throws TransformerFactoryConfigurationError, TransformerException 
  {
    String metaData = null;
    Element node = null;
    // A JsonNull n converted to text reads as null, so that string is treated like a missing tag.
    if(tag != null && !tag.equals("null"))
      node = document.createElement(tag.replaceAll("\"",""));
    else
      node = parentNode;
    
    if(childNodeType == 3)//t = 3 then data comes in the T attribute
    {
      node.appendChild(document.createTextNode(data));
    }
    
    if(attribute != null)
    {
      String attribValue = "";
      Iterator iterator = attribute.entrySet().iterator();
      while(iterator.hasNext()) 
      {
        Map.Entry pairs = (Map.Entry)iterator.next();
        String attributeKey = (String)pairs.getKey();
        // LINK href, and the src of IFRAME, IMG and INPUT, are resolved against pageUrl through
        // getUrl. A src starting with javascript is left off the element, and every other
        // attribute is copied unchanged.
        if(tag.trim().replaceAll("\"", "").equalsIgnoreCase("LINK") && attributeKey.trim().equalsIgnoreCase("href"))
          node.setAttribute(attributeKey, getUrl(attribute.get(attributeKey).getAsString()));
        else if(tag.trim().replaceAll("\"", "").equalsIgnoreCase("IFRAME") || tag.trim().replaceAll("\"", "").equalsIgnoreCase("IMG") || tag.trim().replaceAll("\"", "").equalsIgnoreCase("INPUT"))
        {
          if(!attributeKey.trim().equalsIgnoreCase("src"))
          {
            node.setAttribute(attributeKey, attribute.get(attributeKey).getAsString());
          }
          else
          {
            if(!attribute.get(attributeKey).getAsString().startsWith("javascript"))
            {
              node.setAttribute(attributeKey, getUrl(attribute.get(attributeKey).getAsString()));
            }
          }
        }
        else
        {
          node.setAttribute(attributeKey, attribute.get(attributeKey).getAsString());
        }
        pairs = null;
        attributeKey = null;
        attribValue = null;
      }
      iterator = null;
    }
    
    if(child != null)
    {
      for(int index = 0; index < child.size(); index++)
      {
        String cTag = null;
        String cData = null;
        JsonObject jsonObject =(JsonObject)child.get(index);
        
        // cTag stays null when a child has no n, so that child's text and children attach to this
        // node.
        if(jsonObject.get("n")!=null)
          cTag = jsonObject.get("n").toString();
        
        JsonObject c = (JsonObject) jsonObject.get("a");
        JsonArray childData = (JsonArray) jsonObject.get("c");
        int type = jsonObject.get("t").getAsInt();
        
        if(type == 3)//t = 3 then data comes in the T attribute
        {
          cData = jsonObject.get("T").getAsString();
        }
        else
          cData = null;
        crateNode(node, document, cTag, c, childData, type, cData);
        cTag = null;
        cData = null;
        jsonObject = null;
        childData = null;
      }
    }
    
    if(childNodeType != 3 && node != parentNode)
    {
      if(parentNode != null)
        parentNode.appendChild(node);
      else
        document.appendChild(node);
    }
    node = null;
  }
  
  /**
   * Resolves ref against the decoded static pageUrl. A ref with one leading slash gets the page's
   * protocol, host and any explicit port in front. A ref not starting with a slash or http also
   * gets the page's directory. Protocol-relative and http refs come back unchanged. For a page
   * path /shop/item.html on port 8080, img/b.png becomes the page's protocol and host followed by
   * :8080/shop/img/b.png. A malformed pageUrl gives null.
   */
  private static String getUrl(String ref)
  {
    URL url = null;
    String returnPageDumpUrl = "";
    try
    {
      url = new URL(URLDecoder.decode(pageUrl, "UTF-8"));
      String filepath = url.getFile();
      String fileDir = filepath.substring(0,url.getFile().lastIndexOf('/'));
      if(ref.startsWith("/") && !ref.startsWith("//"))
      {
        if(url.getPort() != -1)
          returnPageDumpUrl = url.getProtocol()+"://"+url.getHost()+":"+url.getPort();
        else
          returnPageDumpUrl = url.getProtocol()+"://"+url.getHost() ;
      }
      else if(!ref.startsWith("/") && !ref.startsWith("http") && !ref.startsWith("https"))
      {
        if(url.getPort() != -1)
          returnPageDumpUrl = url.getProtocol()+"://"+url.getHost()+":"+url.getPort()+fileDir;
        else
          returnPageDumpUrl = url.getProtocol()+"://"+url.getHost()+fileDir;
      }
      return returnPageDumpUrl.equals("") ? ref : returnPageDumpUrl+"/"+ref;
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getUrl", "", "", "Exception", e);
      return null;
    }
  }
  
  //query for rum session table
  private String createSessionQuery(long startTime, long endTime, String sid)
  {
    // The table name is suffixed with the client id from Config, and sid and the window bounds are
    // written into the SQL text.
    String fQuery = null;
    fQuery = "select useragent, browserid, mobileappversion, platform, mobileosversion, locationid, devicetype, screenresolution,sid" +
             " from rumsessiontable_" + Config.getClientId() + " where sid = " + sid + " and sessionstarttime >= " + startTime + " and sessionstarttime <= " + endTime;
    Log.debugLog(className, "createSessionQuery", "", "", "query:" + fQuery);
    return fQuery;
  }
  
  //query for rum page table
  private String createPageQuery(long startTime, long endTime, String sid)
  {
    // When the mapping table exists, the base query is wrapped and left-joined to the client's
    // nvpagetemplatemapping table on (sid, pageinstance), restricted to the same window, so every
    // page row is kept. The outer order by pageinstance keeps the order that getPageInfo relies
    // on.
    String fQuery = null;
    String squery = null;
    
    squery = "select sid, pageid, url, loadeventtime, unloadtime, navigationtype,navtype, pageinstance, partitionid " +
             " from rumpagetable_" + Config.getClientId() + " where sid = " + sid + " and navigationstarttime >= " + startTime + " and navigationstarttime <= " + endTime + " order by pageinstance";
    
    if(isExistTemplateTable)
      fQuery = "select a.*, templateid from ("+squery+") as a" +
               " left outer join (select * from nvpagetemplatemapping_" + Config.getClientId() + " where navigationstart >= " + startTime + " and navigationstart <= " + endTime + 
               ") as b on (a.sid, a.pageinstance) = (b.sid, b.pageinstance) order by pageinstance";
    else
      fQuery = squery;
    
    Log.debugLog(className, "createPageQuery", "", "", "query:" + fQuery);
    return fQuery;
  }
  
  //query for rum action/event table
  private String createUserActionQuery(long startTime, long endTime, String sid, int pageId, int pageInstance)
  {
    // The bounds are multiplied by 1000 for the timestamp column, so a window of 92800 to 107200
    // becomes 92800000 to 107200000. Rows come back ordered by timestamp, which is the order that
    // getUserActionInfo's neighbour checks assume.
    String fQuery = null;
    fQuery = "select timestamp, eventtype, idtype, id,xpath, elementName, elementtype, elementsubtype, iframeid, height, width, value, value1, pageinstance, duration  " +
        " from rumuseractiontable_" + Config.getClientId() + " where sid = " + sid + " and timestamp >= " + (startTime * 1000) + " and timestamp <= " + (endTime*1000) + " and pageid = " + pageId + " and eventtype in (2,3,1000,1001) and pageinstance = "+ pageInstance +" order by timestamp";
    Log.debugLog(className, "createUserActionQuery", "", "", "query:" + fQuery);
    return fQuery;
  }
  
  /**
   * Looks the table up in information_schema.tables with the regex operator ~, anchored with ^ and
   * $ so only the exact name nvpagetemplatemapping_<clientId> matches. Any row sets the flag; no
   * row, or a failure, leaves it as it was.
   */
  public void existTemplateTable()
  {
    Connection connection = null;
    PreparedStatement ps = null; 
    ResultSet rs = null;
    String query = null;
    int count = 0;
    
    try
    {
      String clientId = Config.getClientId();
      query = "SELECT * from information_schema.tables where table_name ~ '^nvpagetemplatemapping_"+clientId+"$'";
      rs = DBConnectionManager.executeQuery(query);
      
      while(rs.next())
      {
        isExistTemplateTable = true;
        break;
      }
    } 
    catch(Exception e)
    {
      Log.stackTraceLog(className, "existTemplateTable", "", "", "Exception", e);
    }
    finally
    {
      NVQueryUtils.closeDBResources(connection, ps, rs);
    }
  }
  
  /**
   * Reads the partition's .ocxDirSplitFactor file, joining all its lines into one number, and
   * returns (recId mod factor) + 1 written with at least two digits. For recId 1234 and factor 100
   * that is 35; for 1203 it is 4, returned as 04. A missing file gives null, and so does an
   * unparseable number or a zero factor, since both throw into the catch.
   */
  public String getSplitDir(BigDecimal recId, String location, String rumPathh) 
  {
    String splitfile = null;
    String valueStr = "";
    try
    { 
      Log.debugLog(className, "getSnapshotPath", "", "", "sessionId " + recId + " partitionName " + location + " rumPathh " + rumPathh); 
      splitfile = rumPathh + "/" + location + "/" + ".ocxDirSplitFactor";
      File snapFile = new File(splitfile);
      
      if(!snapFile.exists())
      {
        return null;
      }
     
      Log.debugLog(className, "getSnapshotPath", "", "", "ocx file present");
      
      try(BufferedReader snapReader = new BufferedReader(new FileReader(snapFile))) 
      {
        String line;
        while ((line = snapReader.readLine()) != null) 
        {
          valueStr+=line; 
        }
      }
      int snapIndex = (int) (recId.remainder(new BigDecimal(valueStr)).longValue()+1);
      if( snapIndex > 9 ) 
        return  ""+ snapIndex;
      else
        return "0"+ snapIndex;
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getSplitDir", "", "", "Exception : ", e);
    }
    return null;
  }
}
