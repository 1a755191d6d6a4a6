/*
 * Produces per-domain aggregate timing statistics as a JsonArray, cached in the same JCS
 * "serviceData" region as other services. The string entry point parses the filter, looks up
 * scgeName plus the filter text, and on a miss calls the typed overload. That overload builds SQL
 * through DomainAggregateQuery and NVSPAQuery, rewrites it through NVQueryTable.getStnQuery, and
 * runs it with fallbacks. It then hands the result set to convertDomainRSToCollection. Results are
 * cached as JSON text and reparsed on every hit.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVTimeFilter;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVQueryUtils;
import com.dorrerio.nv.webapi.resources.bean.NVPageFilterSPA;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.Properties;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.control.CompositeCacheManager;
import org.postgresql.util.PSQLException;

public class NVAggregateDomainStat
{

  /**
   * Used as the tag in every log call of this class.
   */
  private String className;
  private Gson gson = null;
  private boolean isFromAggregateTable;
  /**
   * Builds the domain aggregate SQL from the time range and the filter's query fragment.
   */
  private NVSPAQuery NVSPAQueryObj = null;
  private JCS cache;// initialized lazily on the first request
  /**
   * Rewrites a built query for the given time range and table list before it runs.
   */
  private NVQueryTable nvquerytables = null;
  public NVAggregateDomainStat()
  {
    className = "NVAggregateDomainStat";
    gson = new Gson();
    isFromAggregateTable = false;
    NVSPAQueryObj = new NVSPAQuery();

    nvquerytables = new NVQueryTable();
  }

  /**
   * Starts with an empty array, so a failure before the lookup returns []. If the database path
   * yields null, null is returned and nothing is cached.
   */
  public JsonArray getDomainAggregateData(String filterCriteria, String scgeName) throws PSQLException, SQLException
  {
    JsonArray obj = new JsonArray();
    
    JsonObject result = null;
    Log.debugLog(className, "getDomainAggregateData", "", "", "Method Start ");
    if(Log.getDebugLevel() > 2)
    {
      Log.debugLog(className, "getDomainAggregateData", "", "", "filterCriteria=>" + filterCriteria);
    }
    
    // Same lazy configuration as the other cached services: cache.ccf plus the jcs.memory.cache
    // and jcs.disk.cache overrides, applied once per instance.
    try (final FileReader fr = new FileReader(new File(Config.getWorkPath()+"/webapps/sys/cache.ccf"))) 
    {
      if(cache == null)
      {
        CompositeCacheManager ccm = CompositeCacheManager.getUnconfiguredInstance();
        Properties props=new Properties();
        props.load(fr);
        String memory=Config.getValue("jcs.memory.cache");
        String disk=Config.getValue("jcs.disk.cache");
        String[] jcs=new String[3];
        if(!memory.equals(""))
        {
          jcs=memory.split(" ");
          if(jcs.length==3 && (jcs[0].trim().equals("1") || jcs[0].trim().equals("enable")))
          {
            props.put("jcs.default.cacheattributes.UseMemoryShrinker", "true");
            props.put("jcs.default.cacheattributes.MaxObjects", jcs[1].trim());
            props.put("jcs.default.elementattributes.MaxLifeSeconds", jcs[2].trim());
          }
        }
        if(!disk.equals(""))
        {
          props.put("jcs.auxiliary.DC.attributes.DiskLimitType", disk.trim());
        }
        ccm.configure(props);
        cache = JCS.getInstance("serviceData");
      }

      // convert data in proper format
      JsonParser parser = new JsonParser();
      // A filter that is not a JSON object fails the cast; the generic catch logs it and the empty
      // array is returned.
      result = (JsonObject) parser.parse(filterCriteria);
      NVPageFilterSPA NVPageFilterSPA = gson.fromJson(result, NVPageFilterSPA.class);
      NVTimeFilter timeFilter = gson.fromJson(result.getAsJsonObject("timeFilter"), NVTimeFilter.class);

      String keyName = scgeName + filterCriteria;
      // Logs how many keys the region holds in memory, using keyName as the log's class tag.
      Log.debugLog(keyName, "getDomainAggregateData", "", "", "cache size: " + CompositeCacheManager.getInstance().getCache("serviceData").getMemoryCache().getKeyArray().length);

      if(cache.get(keyName)  != null)
      {
        Log.debugLog(className, "getDomainAggregateData", "", "", "getting data from cache:");
        JsonParser ctrparser = new JsonParser();
        // Reparsing the cached text gives each caller a new JsonArray instance.
        obj = (JsonArray) ctrparser.parse(cache.get(keyName) + "");
      }
      else
      {
        Log.debugLog(className, "getDomainAggregateData", "", "", "getting data from Database:");
        obj = getDomainAggregateData(NVPageFilterSPA, timeFilter);
        // An empty array is non-null and is cached, unlike the resource handler, which skips empty
        // results.
        if(obj != null)
        {
          if(!NVPageFilterSPA.isLastTime())
          {
            cache.put(keyName, obj.toString());
          }
        }
      }

    } catch (SQLTimeoutException | org.postgresql.util.PSQLException te) {
      Log.stackTraceLog("NVAggregateDomainStat ", "", "", "", "Query timeout PSQLException " ,te);
      throw te;
    } catch(SQLException se) {
      Log.stackTraceLog("NVAggregateDomainStat", "", "", "", "DB Error SQLException " ,se);
      throw se;
    } catch(Exception e)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - " , e);
      Log.errorLog(className, "getDomainAggregateData", "", "", "Exception: " + e);
   
    }

    return obj;

  }

  /**
   * Runs the domain aggregate query for one filter and time range and converts the rows. It
   * returns null when a non-SQL exception occurs or row conversion fails. The finally block closes
   * the connection and result set even when an SQL exception is rethrown.
   */
  public JsonArray getDomainAggregateData(NVPageFilterSPA NVPageFilterSPA, NVTimeFilter timeFilter) throws PSQLException, SQLException
  {
    Log.debugLog(className, "getDomainAggregateData", "", "", "Method Start ");
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rsDomain = null;
    String rsURIQuery = null;
    long start = 0, end = 0;
    long durationOfAllDataQuery = 0;

    // stays null when the query fails with a non-SQL exception
    JsonArray obj = null;

    try
    {

      conn = DBConnectionManager.getConnection();
      // create query
      
        if(NVPageFilterSPA != null)
        {
          // When the filter is null, rsURIQuery stays null and is passed as such to the query
          // builders.
          rsURIQuery = DomainAggregateQuery.getDomainAggregateQueryString(NVPageFilterSPA,"domainaggregate");
        }

      // timeFilter must be non-null; otherwise the NullPointerException lands in the generic catch
      // and null is returned.
      long startTimeStampRelToCavEpoch = timeFilter.getStartTimeStampRelToCavEpoch();
      long endTimeStampRelToCavEpoch = timeFilter.getEndTimeStampRelToCavEpoch();

      if(Log.getDebugLevel() > 2)
      {
        Log.debugLog(className, "getDomainAggregateData", "", "", "startTime ==>> " + startTimeStampRelToCavEpoch + "  endTime==>>" + endTimeStampRelToCavEpoch);
      }
      
      // Table list handed to getStnQuery together with the query and time range.
      String [] str = {"nvresourceaggregatetable"};
      // The first attempt uses createDomainAggQuery and executeQueryWithException on the rewritten
      // query. Any exception here switches to createDomainAggQueryEx with executeQuery. Exceptions
      // from that second attempt reach the outer catches.
      try
      {
      String domainAggregateQueryStrEx = NVSPAQueryObj.createDomainAggQuery(startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, rsURIQuery);
  
      // Only the rewritten query's execution is timed; getStnQuery is called again just to log the
      // same text.
      start = System.currentTimeMillis();
      
      rsDomain = DBConnectionManager.executeQueryWithException(nvquerytables.getStnQuery(domainAggregateQueryStrEx,startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, str));
      end = System.currentTimeMillis();
      
      durationOfAllDataQuery = end - start;
      
      // Span of the requested range; for example, start 1000 and end 4600 give 3600 in the
      // filter's time units.
      long timeRange = endTimeStampRelToCavEpoch - startTimeStampRelToCavEpoch;
      Log.queryDurationLog(className, "getDomainAggregateData", timeRange, durationOfAllDataQuery, nvquerytables.getStnQuery(domainAggregateQueryStrEx,startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, str));
       // A null result from the rewritten query falls back to the raw, unrewritten query, and that
       // run is not timed.
       if(rsDomain == null)
        {
          rsDomain = DBConnectionManager.executeQueryWithException( domainAggregateQueryStrEx);
        }
    } catch (Exception e) {
      
      String domainAggregateQueryStr = NVSPAQueryObj.createDomainAggQueryEx(startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, rsURIQuery);
      
      start = System.currentTimeMillis();
      rsDomain = DBConnectionManager.executeQuery(nvquerytables.getStnQuery(domainAggregateQueryStr,startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, str));
      end = System.currentTimeMillis();
      
      durationOfAllDataQuery = end - start;
      
      long timeRange = endTimeStampRelToCavEpoch - startTimeStampRelToCavEpoch;
      Log.queryDurationLog(className, "getDomainAggregateData", timeRange, durationOfAllDataQuery, nvquerytables.getStnQuery(domainAggregateQueryStr,startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, str));
      if(rsDomain == null)
      {
       rsDomain = DBConnectionManager.executeQueryWithException(domainAggregateQueryStr);
      }
      
      }
      Log.debugLog(className, "getDomainAggregateData", "", "", "Execute duration of data Query in millis: " + durationOfAllDataQuery);


      obj = convertDomainRSToCollection(rsDomain);

    } catch (SQLTimeoutException | org.postgresql.util.PSQLException te) {
      throw te;
    } catch (SQLException se) {
       throw se;
    }catch(Exception e)
    {
      Log.stackTraceLog(className, "getDomainAggregateData", "", "", "Exception-" , e);
    }
    finally
    {
      NVQueryUtils.closeDBResources(conn, ps, rsDomain);
    }

    return obj;
  }
  
  /**
   * Turns each row into a JsonObject with domain, domainid and avg/count pairs. Some columns are
   * renamed: redirectiontime becomes redirection, dnstime becomes dns, connectiontime becomes tcp
   * and firstbytetime becomes wait. Every number passes through NVQueryUtils.mathRound as a
   * string. Any failure outside the SSL columns discards the rows already read and returns null.
   */
  private JsonArray convertDomainRSToCollection(ResultSet rsDomain)
  {
    Log.debugLog(className, "convertDomainRSToCollection", "", "", "Method Start ");
    JsonArray jArray = new JsonArray();
    JsonObject obj = null;
    try
    {
      while(rsDomain.next())
      {
        obj = new JsonObject();
        obj.addProperty("domain", rsDomain.getString("domainname"));
        obj.addProperty("domainid", rsDomain.getString("domainid"));
        obj.addProperty("duration_avg", NVQueryUtils.mathRound(rsDomain.getString("duration_avg")));
        obj.addProperty("duration_count", NVQueryUtils.mathRound(rsDomain.getString("duration_count")));
        obj.addProperty("redirection_avg", NVQueryUtils.mathRound(rsDomain.getString("redirectiontime_avg")));
        obj.addProperty("redirection_count", NVQueryUtils.mathRound(rsDomain.getString("redirectiontime_count")));
        obj.addProperty("dns_avg", NVQueryUtils.mathRound(rsDomain.getString("dnstime_avg")));
        obj.addProperty("dns_count", NVQueryUtils.mathRound(rsDomain.getString("dnstime_count")));
        obj.addProperty("tcp_avg", NVQueryUtils.mathRound(rsDomain.getString("connectiontime_avg")));
        obj.addProperty("tcp_count", NVQueryUtils.mathRound(rsDomain.getString("connectiontime_count")));
        // The secure-connection columns may be missing or unreadable; each then defaults to
        // mathRound("0"), so such result sets still convert.
        try
        {
          obj.addProperty("ssl_avg", NVQueryUtils.mathRound(rsDomain.getString("secureconnectiontime_avg")));
        }
        catch(Exception e)
        {
          obj.addProperty("ssl_avg", NVQueryUtils.mathRound("0"));
        }
         try
        {
        obj.addProperty("ssl_count", NVQueryUtils.mathRound(rsDomain.getString("secureconnectiontime_count")));
       }
        catch(Exception e)
        {
          obj.addProperty("ssl_count", NVQueryUtils.mathRound("0"));
        }
        obj.addProperty("wait_avg", NVQueryUtils.mathRound(rsDomain.getString("firstbytetime_avg")));
        obj.addProperty("wait_count", NVQueryUtils.mathRound(rsDomain.getString("firstbytetime_count")));
        obj.addProperty("response_avg", NVQueryUtils.mathRound(rsDomain.getString("response_avg")));
        obj.addProperty("response_count", NVQueryUtils.mathRound(rsDomain.getString("response_count")));
        // A row is added only after all its properties were set, so no partial objects reach the
        // array.
        jArray.add(obj);
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - " , e);
      Log.errorLog(className, "convertDomainRSToCollection", "", "", "Exception: " + e);
      return null;
    }
    return jArray;
  }

}
