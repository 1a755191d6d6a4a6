/*
 * Turns a page filter into SQL condition text to append to an existing WHERE clause, adding one
 * condition for each non-null filter field, each led by AND. List fields pass through idList,
 * which rejects any entry that is not an integer or a single-quoted literal, while free-text names
 * go through quoteSafe and sit inside quotes. Operating system names become numeric ids through
 * getOSId. Any failure is logged and rethrown as a RuntimeException, so callers get either the
 * full string or an exception.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.resources.bean.NVPageFilterSPA;
import com.dorrerio.nv.webapi.resources.bean.OSFilterWithVersion;

public class DomainAggregateQuery {

  private static String className = "DomainAggregateQuery";

  // Doubles single quotes so a value cannot end the SQL string literal it is placed in
  private static String quoteSafe(Object value) {
    // For example O'Brien becomes O''Brien, and a null value becomes the four letters null.
    return String.valueOf(value).replace("'", "''");
  }

  // Accepts a comma separated list whose entries are integers or single-quoted literals
  private static String idList(Object value) {
    String list = String.valueOf(value);
    // Interior empty entries survive split, so "1,,2" is rejected, while a trailing comma in
    // "1,2," yields no empty entry and passes.
    for (String token : list.split(",")) {
      String entry = token.trim();
      // Splitting on commas comes first, so a quoted literal holding a comma, like 'a,b', breaks
      // into two entries and is rejected.
      if (!entry.matches("-?\\d+") && !entry.matches("'[^']*'")) {
        throw new IllegalArgumentException("Invalid filter value: " + list);
      }
    }
    // The untrimmed input is returned, so "1, 2" goes into the SQL as written.
    return list;
  }

  /**
   * Returns an empty string when every field is null; queryType is read only when domains are set,
   * and only the exact value domainaggregate selects the id comparison.
   */
  public static String getDomainAggregateQueryString(NVPageFilterSPA objNVPageFilterSPA, String queryType) {
    Log.debugLog(className, "getAggregateQueryString", "", "", "Method Start:");
    String query = "";
    try {
      if (objNVPageFilterSPA.getChannels() != null) {
        query = query + " AND channelid in (" + idList(objNVPageFilterSPA.getChannels()) + ")";
      }
      if (objNVPageFilterSPA.getDomains() != null) {
        if (queryType.equals("domainaggregate")) // it is for aggregate chart
        {
          // The aggregate chart matches the id; the drill-down branch resolves the id from the
          // domain name instead.
          query = query + " AND domainid = " + idList(objNVPageFilterSPA.getDomains());
        } else // else part for drill down chart
        {
          // Here the domains value is a domain name looked up in the client's metadata table, and
          // the = comparison needs that name to match at most one row.
          query = query + " AND domainid =  (select domainid from NVAggregateDomainMetaDataTable_" + Config.getClientId() + " where domainname = '" + quoteSafe(objNVPageFilterSPA.getDomains()) + "')";
        }
      }
      if (objNVPageFilterSPA.getResource() != null) {
        // The resource is resolved by name within the domain whose name equals the domains value,
        // which is read as a name here whatever queryType is.
        query = query + " AND resourceid in  (select resourceid from NVAggregateResourceMetaDataTable_" + Config.getClientId() + " where resourcename = '" + quoteSafe(objNVPageFilterSPA.getResource()) + "' and domainid = (select domainid from NVAggregateDomainMetaDataTable_" + Config.getClientId() + " where domainname = '" + quoteSafe(objNVPageFilterSPA.getDomains()) + "'))";
      }

      // Browser Filter
      if (objNVPageFilterSPA.getBrowsers() != null) {
        query = query + " AND browserid IN (" + idList(objNVPageFilterSPA.getBrowsers()) + ")";
      }

      if (objNVPageFilterSPA.getLocations() != null) {
        query = query + " AND locationid IN (" + idList(objNVPageFilterSPA.getLocations()) + ")";
      }

      if (objNVPageFilterSPA.getConnections() != null) {
        query = query + " AND accesstypeid In (" + idList(objNVPageFilterSPA.getConnections()) + ")";
      }
      if (objNVPageFilterSPA.getAccessType() != null) {
        // Connections and accessType both constrain accesstypeid, the first as a list and this one
        // as a single quoted value, and both apply together when both are set.
        query = query + " AND accesstypeid = '" + quoteSafe(objNVPageFilterSPA.getAccessType()) + "'";
      }

      if (objNVPageFilterSPA.getDevices() != null) {
        query = query + " AND devicetype In (" + idList(objNVPageFilterSPA.getDevices()) + ")";
      }
      if (objNVPageFilterSPA.getuserSegments() != null) {
        String segMaskValue = objNVPageFilterSPA.getuserSegments();
        int[] aiUserSegmentMask = NVDataContainer.getUserSegmentMaskValue();
        // The segment values must be comma separated integers; a non-number makes parseInt throw,
        // which ends in the rethrow below. The mask table and the chosen masks go to NVUtils,
        // whose result supplies the text after segmentmask.
        String[] aSegmentSubstrings = segMaskValue.split(",");
        int[] aiSegMask = new int[aSegmentSubstrings.length];
        for (int i = 0; i < aSegmentSubstrings.length; i++) {
          aiSegMask[i] = Integer.parseInt(aSegmentSubstrings[i].trim());
        }
        query = query + " and segmentmask " + NVUtils.getSegmentFilterStr(aiUserSegmentMask, aiSegMask);
      }
      if (objNVPageFilterSPA.getPages() != null) {
       query = query + " AND pageid IN (" + idList(objNVPageFilterSPA.getPages()) + ")";
      }

      if (objNVPageFilterSPA.getOs() != null) {
        String osStr = "", label = "";
        OSFilterWithVersion objOSs = null;
        OSFilterWithVersion[] alOSs = objNVPageFilterSPA.getOs();

        for (int i=0;i<alOSs.length;i++)
        {
          objOSs = alOSs[i];
          String strVersion = null;
          if (objOSs.getVersion() != null) {
            strVersion = objOSs.getVersion();
          }
          String subOSStr="";

         // getOSId gives -1 for an unrecognized name, so such an entry produces osid in (-1).
         subOSStr = " osid in (" + getOSId(objOSs.getName().trim()) + ")";

          // The first OS opens with AND and later ones join with OR inside one group, e.g. Windows
          // then iOS gives " AND (( osid in (0)) OR ( osid in (20)))".
          if (label.equals("")) {
            label = " AND ((" + subOSStr;
            label = label + ")";
          } else {
            label = label + " OR (" + subOSStr;
            label = label + ")";
          }

        }
        // The closing parenthesis for the OR group is added only when at least one OS was seen, so
        // an empty array adds nothing.
        osStr = label.equals("") ? label : label + ")";

        if ((osStr != null) && (!osStr.equals(""))) {
          query = query + osStr;
        }
      }




      if (objNVPageFilterSPA.getExcludeBrowser() != null) {
        query = query + " and browserid not in (" + idList(objNVPageFilterSPA.getExcludeBrowser()) + ")";

      }

      if (objNVPageFilterSPA.getExcludeChannel() != null) {
        query = query + " and channelid not in (" + idList(objNVPageFilterSPA.getExcludeChannel()) + ")";
      }

      if (objNVPageFilterSPA.getExcludeDevice() != null) {
        query = query + " and devicetype not in (" + idList(objNVPageFilterSPA.getExcludeDevice()) + ")";

      }

      if (objNVPageFilterSPA.getExcludeLocation() != null) {
       query = query + " and locationid not in (" + idList(objNVPageFilterSPA.getExcludeLocation()) + ")";
      }
      if (objNVPageFilterSPA.getExcludePage() != null) {
        query = query + " and pageid not in (" + idList(objNVPageFilterSPA.getExcludePage()) + ")";

      }

      if (objNVPageFilterSPA.getExcludeOS() != null) {
        String oSstr = "", label = "";
        OSFilterWithVersion objOSs = null;
        OSFilterWithVersion[] alOSs = objNVPageFilterSPA.getExcludeOS();

        for (int i=0;i<alOSs.length;i++)
        {
          objOSs = alOSs[i];
          String strVersion = null;
          if (objOSs.getVersion() != null) {
            strVersion = objOSs.getVersion();
          }
          String subOSStr="";
         subOSStr = " osid not in (" + getOSId(objOSs.getName().trim()) + ")";

          // Unlike the include list, each excluded OS is its own AND condition, e.g. Windows then
          // iOS gives " and ( osid not in (0)) and ( osid not in (20))".
          if (label.equals("")) {
            label = " and (" + subOSStr;
            label = label + ")";
          } else {
            label = label + " and (" + subOSStr;
            label = label + ")";
          }

        }
        oSstr = label;

        if ((oSstr != null) && (!oSstr.equals(""))) {
          query = query + oSstr;
        }}
    } catch (Exception ex) {
      // Failures are logged and rethrown; the caller never receives a partly built filter.
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      throw new RuntimeException(ex);
    }

    return query;
  }

  /**
   * Matches the exact name, case included, so "windows" or "Mac" returns -1.
   */
  public static int getOSId(String strOSTypeName) {
    int iId = -1;

    if (strOSTypeName.equals("Windows")) {
      iId = 0;
    } else if (strOSTypeName.equals("Mac OS")) {
      iId = 11;
    } else if (strOSTypeName.equals("Android")) {
      iId = 13;
    } else if (strOSTypeName.equals("iOS")) {
      iId = 20;
    } else if (strOSTypeName.equals("Ubuntu")) {
      iId = 28;
    } else if (strOSTypeName.equals("Linux")) {
      iId = 29;
    } else if (strOSTypeName.equals("Chromium OS")) {
      iId = 30;
    }

    return iId;
  }
}
