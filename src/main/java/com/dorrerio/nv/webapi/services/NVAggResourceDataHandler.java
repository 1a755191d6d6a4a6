/*
 * Builds a JSON array of per-resource timing records for one page filter and keeps it in a JCS
 * cache region. The first call reads cache.ccf, overlays memory and disk settings from Config,
 * configures the composite cache manager and takes the "serviceData" region. After that, each
 * request is keyed by scgeName plus the raw filter text. A hit returns the stored string. A miss
 * parses the filter, turns its fields into ids (with -1, "" or "-1" meaning no filter), queries
 * NVResourceHar, copies each NVAggResourceDTO into a ResourcePeformanceDataDTO, and serializes and
 * caches the result.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVResourceHar;
import com.dorrerio.nv.db.NVTimeFilter;
import com.dorrerio.nv.dto.NVAggResourceDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.resources.bean.NVPageFilterSPA;
import com.dorrerio.nv.webapi.resources.bean.OSFilterWithVersion;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.Properties;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.control.CompositeCacheManager;
import org.postgresql.util.PSQLException;

public class NVAggResourceDataHandler 
{
	/**
	 * Each handler instance keeps its own reference, but every instance resolves the same
	 * "serviceData" region name.
	 */
	private JCS cache; // initialized lazily on the first request
	/**
	 * Returns the cached or freshly built JSON string. It returns null when the query yields no
	 * rows or a non-SQL exception is caught. SQL and timeout exceptions are logged and rethrown.
	 */
	public String getResourcePerformanceData(String filterCriteria, String scgeName) throws PSQLException, SQLException {
	
	  long startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch;
	  String resourcePeformData = null;
	  int pageIds = -1;
    int channelIds = -1;
    if (Log.getDebugLevel() > 2) {
      Log.debugLog("NVAggResourceDataHandler", "getResourcePerformanceData", "", "method start", "filterCriteria=>"+filterCriteria);
    }
	  // The reader is opened on every call, even after the cache exists, because it is the
	  // try-with-resources resource; a missing file throws and the generic catch makes the method
	  // return null.
	  try (final FileReader fr = new FileReader(new File(Config.getWorkPath()+"/webapps/sys/cache.ccf"))) {
      if(cache == null){
          CompositeCacheManager ccm = CompositeCacheManager.getUnconfiguredInstance();
          Properties props=new Properties();
          props.load(fr);
          String memory=Config.getValue("jcs.memory.cache");
          String disk=Config.getValue("jcs.disk.cache");
          String[] jcs=new String[3];
          // The value must be three space-separated tokens: flag, max objects, max life seconds.
          // For example "enable 1000 600" sets MaxObjects 1000 and MaxLifeSeconds 600. Any other
          // token count keeps the values from the file.
          if(!memory.equals("")){
              jcs=memory.split(" ");
            if(jcs.length==3 && (jcs[0].trim().equals("1") || jcs[0].trim().equals("enable"))){
                props.put("jcs.default.cacheattributes.UseMemoryShrinker", "true");
                props.put("jcs.default.cacheattributes.MaxObjects", jcs[1].trim());
                props.put("jcs.default.elementattributes.MaxLifeSeconds", jcs[2].trim());
            }
          }
          if(!disk.equals("")){
              props.put("jcs.auxiliary.DC.attributes.DiskLimitType", disk.trim());
          }
          ccm.configure(props);
          cache = JCS.getInstance( "serviceData" );
      }
      // The key uses the raw filter text, so filters that differ only in whitespace or field order
      // are stored as separate entries.
      String keyName = scgeName + filterCriteria;
      if (cache.get(keyName) != null){
        Log.debugLog("NVAggResourceDataHandler", "getResourcePerformanceData", "", "", "getting data from cache:");
        return cache.get(keyName)+"";
      } else {
        Gson gson = null;
        JsonObject result = null;
        
        gson = new Gson();
        JsonParser parser = new JsonParser();
        result = (JsonObject) parser.parse(filterCriteria);
        NVPageFilterSPA NVPageFilterSPA = gson.fromJson(result, NVPageFilterSPA.class);
        NVTimeFilter timeFilter = gson.fromJson(result.getAsJsonObject("timeFilter"), NVTimeFilter.class);
        
        startTimeStampRelToCavEpoch = timeFilter.getStartTimeStampRelToCavEpoch();
        endTimeStampRelToCavEpoch = timeFilter.getEndTimeStampRelToCavEpoch();
        int limit = NVPageFilterSPA.getLimit();
        
        // Pages must hold a single integer; a value such as "3,4" throws NumberFormatException,
        // which the generic catch logs, and null is returned.
        if (NVPageFilterSPA.getPages() != null)
          pageIds = Integer.parseInt(NVPageFilterSPA.getPages().trim());
        
        // Unlike pages, a blank channel string is treated like null and leaves channelIds at -1.
        if ((NVPageFilterSPA.getChannels() != null) && !"".equals(NVPageFilterSPA.getChannels().trim()))
          channelIds = Integer.parseInt(NVPageFilterSPA.getChannels().trim());
        if (Log.getDebugLevel() > 2) Log.debugLog("NVAggResourceDataHandler", "getResourcePerformanceData", "", "", "pageId1: " + pageIds + "  channelId1: " + channelIds);
        NVResourceHar resourceHar = new NVResourceHar();
        String userSegments = "";
        
        if (NVPageFilterSPA.getuserSegments() != null)
          userSegments = NVPageFilterSPA.getuserSegments();
        
        int browserId = -1;
        
        if (NVPageFilterSPA.getBrowsers() != null)
          browserId = Integer.parseInt(NVPageFilterSPA.getBrowsers());
        
        String devices = "";
        
        if (NVPageFilterSPA.getDevices() != null)
          devices = NVPageFilterSPA.getDevices();
        
        // "-1" means no OS filter. Otherwise the names become a quoted id list: Windows then
        // Android gives " '0', '13'". A name getOSId does not know contributes '-1'.
        String os = "-1";
        int locationId = -1;
        
              if(NVPageFilterSPA.getOs() !=null) {
                os = "";
                OSFilterWithVersion[] o = NVPageFilterSPA.getOs();
                
                for(int i=0; i<o.length; i++) {
                  if(i!=0) {
                    os = os + ",";
                  }
                  os = os+" '" + getOSId(o[i].getName().trim()) + "'";
                }                   
              }
              
              if (NVPageFilterSPA.getLocations()!=null) {
                locationId=Integer.parseInt(NVPageFilterSPA.getLocations());     
              }
              
              // Beacon and page aggregation are fixed for this query and are not read from the
              // filter.
              String beacon = "All";
              boolean isPageAggregate = false;
              
              NVAggResourceDTO[] dtos =  resourceHar.getAggregateResourceInternal(pageIds, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, channelIds, browserId, locationId, devices, os, beacon, userSegments, limit,isPageAggregate);
        ResourcePeformanceDataDTO[] hDTO = new ResourcePeformanceDataDTO[dtos.length];
        
        for(int iCount=0;iCount<hDTO.length;iCount++){
          hDTO[iCount] = new ResourcePeformanceDataDTO();
          hDTO[iCount].setConnection(dtos[iCount].getConnection());
          // Count comes from the duration object's count field rather than a separate getter.
          hDTO[iCount].setCount(dtos[iCount].getDuration().count);
          hDTO[iCount].setDns(dtos[iCount].getDomainLookup());
          hDTO[iCount].setDownload(dtos[iCount].getResponse());
          hDTO[iCount].setWait(dtos[iCount].getWait());
          hDTO[iCount].setRedirection(dtos[iCount].getRedirect());
          hDTO[iCount].setDomain(dtos[iCount].getDomainName());
          hDTO[iCount].setResource(dtos[iCount].getResourceName());
          hDTO[iCount].setDuration(dtos[iCount].getDuration());
          hDTO[iCount].setDomainId(dtos[iCount].getDomainId());
          hDTO[iCount].setResourceId(dtos[iCount].getResourceId());
        }
        
        // With no rows the result stays null and nothing is cached, so an identical request
        // queries the database again.
        if(hDTO.length>0){
          Gson resGson = new Gson();
          resourcePeformData = resGson.toJson(hDTO);
          
          if (resourcePeformData != null) {
            // Filters whose isLastTime() is true get a result but are never stored.
            if(!NVPageFilterSPA.isLastTime()){
               cache.put(keyName, resourcePeformData.toString());
            }
          }
        }
      }
    } catch (SQLTimeoutException | org.postgresql.util.PSQLException te) {
      Log.stackTraceLog("NVAggResourceDataHandler ", "", "", "", "Query timeout PSQLException " ,te);
      throw te;
    } catch(SQLException se) {
      Log.stackTraceLog("NVAggResourceDataHandler", "", "", "", "Query timeout SQLException " ,se);
      throw se;
    } catch (Exception e) {
      Log.stackTraceLog("NVAggResourceDataHandler", "getResourcePerformanceData", "", "", "" ,e);
    }
    return resourcePeformData;
	}
	
	/**
	 * Maps an OS name to the fixed numeric id used in the OS filter by exact, case-sensitive
	 * match. Unknown names return -1, and a null name throws.
	 */
	public static int getOSId(String name) {
		if (name.equals("Windows")){
			return 0;
		}
		else if (name.equals("Mac OS")){
			return 11;
		}
		else if (name.equals("Android")) {
			return 13;
		}
		else if(name.equals("iOS")) {
			return 20;
		}
           	else if(name.equals("Ubuntu")) {
			return 28;
		}
        	else if(name.equals("Linux")) {
			return 29;
		}
        	else if(name.equals("Chromium OS")) {
			return 30;
		}
		else {
			return -1;
		}
	}
}
