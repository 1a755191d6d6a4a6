/*
 * Turns the fields of an NVPageFilterSPA into SQL conditions for the aggregate page tables. Each
 * clause is led by AND, so the whole string can follow a caller's existing WHERE condition.
 * getAggregateQueryString checks the filter fields in a fixed order and appends a clause only for
 * non-null ones, calling getOSId to turn OS names into osid numbers. Domain and resource names are
 * resolved through subqueries on metadata tables whose names end in Config.getClientId().
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.resources.bean.NVPageFilterSPA;
import com.dorrerio.nv.webapi.resources.bean.OSFilterWithVersion;

public class PageAggregateQuery 
{
  private static String className = "PageAggregateQuery";

  /**
   * Returns "" when no field is set. Any exception while building is logged and rethrown wrapped
   * in a RuntimeException, so a caller never gets a partial string.
   */
  public static String getAggregateQueryString(NVPageFilterSPA spa)
  {
    Log.debugLog(className, "getAggregateQueryString", "", "", "Method Start:");
    String query = "";
    try 
    {
      if (spa.getChannels() != null) query = query + " AND channel in (" + NVSimilarSessionStat.toInList(spa.getChannels()) + ")";
      // The subquery is compared with "=", so the domain name must not resolve to more than one
      // domainid.
      if (spa.getDomains() != null) query = query + " AND domainid =  (select domainid from NVAggregateDomainMetaDataTable_" + Config.getClientId() + " where domainname = '" + NVRestService.escapeLiteral(spa.getDomains()) + "')"; 

      // The resource lookup is limited to the domain named by getDomains, so a resource with the
      // same name under another domain does not match.
      if (spa.getResource() != null) query = query + " AND resourceid in  (select resourceid from NVAggregateResourceMetaDataTable_" + Config.getClientId() + " where resourcename = '" + NVRestService.escapeLiteral(spa.getResource()) + "' and domainid = (select domainid from NVAggregateDomainMetaDataTable_" + Config.getClientId() + " where domainname = '" + NVRestService.escapeLiteral(spa.getDomains()) + "'))";
      if (spa.getBrowsers() != null) query = query + " AND browserid IN ("+NVSimilarSessionStat.toInList(spa.getBrowsers())+")";
      if (spa.getBrowsersVersion() != null) query = query + " AND browserversion IN ('"+NVRestService.escapeLiteral(spa.getBrowsersVersion())+"')";

      if (spa.getLocations() != null) query = query + " AND locationid IN ("+NVSimilarSessionStat.toInList(spa.getLocations())+")";
      if (spa.getConnections() != null) query = query + " AND accesstypeid In ("+NVSimilarSessionStat.toInList(spa.getConnections())+")";
      
      // Segment ids come as a comma-separated string such as "2, 5"; each piece is trimmed and
      // parsed, and a non-numeric piece throws NumberFormatException, which the catch below wraps.
      // NVUtils.getSegmentFilterStr builds the condition after "segmentmask" from these ids and
      // the mask table.
      if(spa.getuserSegments() != null)
      {
        String segments = spa.getuserSegments();
        int [] segmentsMask = NVDataContainer.getUserSegmentMaskValue();
        String [] arr = segments.split(",");
        int [] segIds = new int[arr.length];
        for(int i = 0; i < arr.length; i++)
        {
          segIds[i] = Integer.parseInt(arr[i].trim());
        }
        query = query + " and segmentmask " + NVUtils.getSegmentFilterStr(segmentsMask, segIds);
      }

      if (spa.getAccessType() != null) query = query + " AND accesstype = '" + NVRestService.escapeLiteral(spa.getAccessType()) + "'";
      if (spa.getConType() != null) query = query + " AND contype = '" + NVRestService.escapeLiteral(spa.getConType()) + "'";
      if (spa.getDevices() != null) query = query + " AND devicetype In ("+NVSimilarSessionStat.toInList(spa.getDevices())+")";
      if (spa.getPages() != null) query = query + " AND pageid IN ("+NVSimilarSessionStat.toInList(spa.getPages())+")";
      
      // Each OS entry becomes a group, and the groups are joined with OR, so a row passes if it
      // matches any entry. For example, Windows with version "10" plus Android with no version
      // gives " and (  ( osid in (0) and osversion in ('10')) OR ( osid in (13)) ) ".
      if(spa.getOs() != null)
      {
        String os_filter = "";
        String os_name = "";
        String os_version = null;
        OSFilterWithVersion[] os = spa.getOs();
        String temp = "";

        for(int i = 0; i < os.length; i++)
        {
          os_version = os[i].getVersion();
          os_name = os[i].getName();
          temp = " osid in (" + getOSId(os_name.trim()) + ")";

          if(os_filter.equals(""))
          {  
            os_filter = " ("+ temp;
            // A version that is null or the text "null" adds no version test, so every version of
            // that OS matches.
            if (os_version != null && !os_version.equals("null"))
              os_filter = os_filter + " and osversion in ('"+NVRestService.escapeLiteral(os_version)+"')";
            os_filter = os_filter + ")";
          }
          else
          {
            os_filter = os_filter + " OR (" +temp;
            if (os_version != null && !os_version.equals("null"))
              os_filter = os_filter+ " and osversion in ('"+NVRestService.escapeLiteral(os_version)+"')";
            
            os_filter = os_filter + ")";
          }
        }

        // An empty OS array leaves os_filter empty, and this check stops it from becoming " and (
        // ) ".
        if(!os_filter.equals(""))
          os_filter = " and ( "+os_filter + " ) ";

         query = query + os_filter;
      }

      if (spa.getExcludeBrowser() != null) query = query + " and browserid not in (" + NVSimilarSessionStat.toInList(spa.getExcludeBrowser()) + ")";
      if (spa.getExcludeChannel() != null) query = query + " and channel not in (" + NVSimilarSessionStat.toInList(spa.getExcludeChannel()) + ")";
      if (spa.getExcludeDevice() != null) query = query + " and devicetype not in (" + NVSimilarSessionStat.toInList(spa.getExcludeDevice()) + ")";
      if (spa.getExcludeLocation() != null) query = query + " and locationid not in (" + NVSimilarSessionStat.toInList(spa.getExcludeLocation()) + ")";
      if (spa.getExcludePage() != null) query = query + " and pageid not in (" + NVSimilarSessionStat.toInList(spa.getExcludePage()) + ")";
    
      // Exclusion groups are joined with AND: each entry adds " and ( osid not in (id) [and
      // osversion not in ('ver')])", so a row must satisfy every entry's group. An empty array
      // adds nothing.
      if(spa.getExcludeOS() != null)
      {
        String os_filter = "";
        String os_name = "";
        String os_version = null;
        OSFilterWithVersion[] os = spa.getExcludeOS();
        String temp = "";

        for(int i = 0; i < os.length; i++)
        {
          os_version = os[i].getVersion();
          os_name = os[i].getName();
          temp = " osid not in ("+ getOSId(os_name.trim()) + ")";

          if(os_filter.equals(""))
          {  
            os_filter = " and (" +temp;
            if (os_version != null && !os_version.equals("null"))
              os_filter = os_filter + " and osversion not in ('"+NVRestService.escapeLiteral(os_version)+"')";
            os_filter = os_filter + ")";
          }
          else
          {
            os_filter = os_filter + " and ("+temp;
            if (os_version != null && !os_version.equals("null"))
              os_filter = os_filter + " and osversion not in ('"+NVRestService.escapeLiteral(os_version)+"')";
            os_filter = os_filter + ")";
          }
        }

         query = query + os_filter;
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      throw new RuntimeException(ex);
    }
    return query;
  }

  /**
   * Maps an exact, case-sensitive OS name to its osid; for example, "Mac OS" gives 11. Any other
   * text, such as "windows", returns -1, and the caller then writes "osid in (-1)".
   */
  public static int getOSId(String osname)
  {
    int osid = -1;  
    if(osname.equals("Windows"))
      return 0;
    else if(osname.equals("Mac OS"))
      return 11;
    else if(osname.equals("Android"))
      return 13;
    else if(osname.equals("iOS"))
      return 20;
    else if(osname.equals("Ubuntu"))
      return 28;
    else if(osname.equals("Linux"))
      return 29; 
    else if(osname.equals("Chromium OS"))
      return 30;
     
    return osid;
  }
}
