/*
 * Builds a SQL condition fragment from the non-null fields of an NVPageFilterSPA and returns it
 * for the caller to append to a query. Each set field adds one clause starting with "and", applied
 * to the columns behind aliases a and b, so the caller's query must already define both aliases
 * and end in a condition. List filters go through NVSimilarSessionStat.toInList. Text filters are
 * escaped or URI-encoded before they go into LIKE patterns. Timing filters take their operator
 * from checkOperator. Any exception stops the build, and the fragment built so far is returned.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVQueryUtils;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.resources.bean.NVPageFilterSPA;
import com.dorrerio.nv.webapi.resources.bean.OSFilterWithVersion;
import com.dorrerio.nv.webapi.resources.bean.TimeMetricFilter;

public class SessionAggregateQueryRaw {
  /**
   * Used only as the class tag in log calls.
   */
  private static String className = "SessionAggregateQueryRaw";
  public static String getSessionAggRawQueryString(NVPageFilterSPA filter, long fromTime, long toTime) {
    Log.debugLog(className, "getSessionAggRawQueryString", "", "", "Method Start ");
    // Stays empty when no filter field is set, so an empty filter adds no conditions.
    String sql="";
    try{
      if (filter.getDevices() != null) {
        sql = sql + " and b.devicetype IN (" + NVSimilarSessionStat.toInList(filter.getDevices()) + ")";
      }
      if (filter.getBrowsers() != null) {
        sql = sql + " and b.browserid in (" + NVSimilarSessionStat.toInList(filter.getBrowsers()) + ")";
      }
      if (filter.getLocations() != null) {
        sql = sql + " and b.locationid in (" + NVSimilarSessionStat.toInList(filter.getLocations()) + ")";
      }
      if (filter.getChannels() != null) {
        // The channel list is applied to both aliases, so a row passes only when a and b both
        // match it.
        sql = sql + " and a.channel in (" + NVSimilarSessionStat.toInList(filter.getChannels()) + ") and b.channel in (" + NVSimilarSessionStat.toInList(filter.getChannels()) + ")";
      }

      // User Segments
      if (filter.getUsersegments() != null) {
        String userSegmentsStr = filter.getUsersegments();
        // Holds the segment mask values from NVDataContainer, which NVUtils.getSegmentFilterStr
        // combines with the requested segment ids.
        int[] userSegmentMask = NVDataContainer.getUserSegmentMaskValue();

        // Expects a comma-separated id list such as "1,3", giving [1, 3]; a blank or non-numeric
        // entry makes Integer.parseInt throw, which ends the build at the outer catch.
        String[] usersegs = userSegmentsStr.split(",");
        int[] userSegmentsArray = new int[usersegs.length];
        for(int i=0; i < usersegs.length; i++)
        {
          userSegmentsArray[i] = Integer.parseInt(usersegs[i]);
        }

        sql = sql + " and b.segmentmask " + NVUtils.getSegmentFilterStr(userSegmentMask, userSegmentsArray);
      }

      if (filter.getPages() != null) {
        sql = sql + " and pageid in (" + NVSimilarSessionStat.toInList(filter.getPages()) + ")";
      }
      if (filter.getEvents() != null) {
        // events are searched up to two hours past the end time
        sql = sql +   " AND exists (select 1 from nveventsrecordtable_" + Config.getClientId()  + " where timestamp >= " + fromTime +" and timestamp <= " + (toTime+(3600*2)) + " and b.sid = nveventsrecordtable_" + Config.getClientId() + ".sid and eventid IN (" + NVSimilarSessionStat.toInList(filter.getEvents()) + ")) ";
      }
      // Includes are OR-ed inside one outer bracket; e.g. Windows plus iOS with version "14"
      // yields " and (( b.platform LIKE '%WINDOWS%') OR ( b.platform LIKE '%iOS%' and
      // b.mobileosversion LIKE '%14%'))".
      if(filter.getOs() != null)
      {
        //Root Bracket
        String osStr = "";
        OSFilterWithVersion[] os = filter.getOs();
        for(int i = 0; i < os.length; i++) 
        {
          String mobileName = os[i].getName();
          String str = "";
          // Only the exact, case-sensitive name "Windows" takes the upper-cased pattern; other
          // names keep their case and have single quotes doubled.
          if(mobileName.equals("Windows")) {
            str = " b.platform LIKE '%"+ NVQueryUtils.encodeURIComponent(os[i].getName().trim()).toUpperCase() +"%'";
          } else {
            str = " b.platform LIKE '%"+ NVQueryUtils.encodeURIComponent(os[i].getName().trim()).replace("'", "''") +"%'";
          }
          if(osStr.equals("")) {
            // The first entry opens both the outer bracket and its own group; each later entry
            // opens only its own group after OR.
            osStr = " and ((" + str;
          } else {
            osStr = osStr + " OR " + "(" + str;
          }

          if(os[i].getVersion() != null) {
            str = " and b.mobileosversion LIKE '%"+NVRestService.escapeLiteral(os[i].getVersion())+"%'";
            osStr = osStr + str;
          }
          osStr = osStr + ")";
        }
        // Closes the outer bracket opened by the first entry.
        osStr = osStr + ")";
        sql = sql + osStr;
      }
      if (filter.getStores() != null) {
        sql = sql + " and b.storeid in(" + NVSimilarSessionStat.toInList(filter.getStores()) + ")";
      }
      if (filter.getTerminals() != null) {
        sql = sql + " and b.terminalid in (" + NVSimilarSessionStat.toInList(filter.getTerminals()) + ")";
      }
      if (filter.getAssociate() != null) {
        sql = sql + " and b.ff1 in (" + NVSimilarSessionStat.toInList(filter.getAssociate()) + ")";
      }
      if (filter.getSid() != null) {
         // The session id is appended as a bare value with no quotes.
         sql = sql + " and a.sid = " + filter.getSid();
      }
      if (filter.getHost() != null) {
         sql = sql + " and a.hostname in (" + NVSimilarSessionStat.toInList(filter.getHost()) + ")";
      }

      //PageURL
      if(filter.getPageUrl() != null) 
      {
        // Trimmed and escaped, then matched as a substring anywhere in a.url.
        sql = sql + " AND a.url LIKE '%" + NVRestService.escapeLiteral(filter.getPageUrl().trim()) + "%' ";
      }
      if (filter.getReferrerUrl() != null)
      {
        sql = sql + " AND referrer LIKE '%" + NVRestService.escapeLiteral(filter.getReferrerUrl().trim()) + "%'";
      }

      // Exclude OS
      if (filter.getExcludeOS() != null) 
      {
        // Exclusions have no outer bracket; each entry is its own group joined with AND, e.g. "
        // and ( b.platform NOT LIKE '%WINDOWS%') AND ( b.platform NOT LIKE '%iOS%')".
        String osStr = "";
        OSFilterWithVersion[] os = filter.getExcludeOS();
        for(int i = 0; i < os.length; i++) 
        {
          String mobileName = os[i].getName().trim();
          String str = "";
          // Unlike the include branch, this check ignores case and also upper-cases "Android".
          if(mobileName.equalsIgnoreCase("Windows") || mobileName.equalsIgnoreCase("Android")) {
            str = " b.platform NOT LIKE '%"+ NVQueryUtils.encodeURIComponent(os[i].getName().trim()).toUpperCase() +"%'";
          } else {
            str = " b.platform NOT LIKE '%"+ NVQueryUtils.encodeURIComponent(os[i].getName().trim()).replace("'", "''") +"%'";
          }
          if(osStr.equals("")) {
            osStr = " and (" + str;
          } else {
            osStr = osStr + " AND " + "(" + str;
          }

          if(os[i].getVersion() != null) {
            str = " and b.mobileosversion NOT LIKE '%"+NVRestService.escapeLiteral(os[i].getVersion())+"%'";
            osStr = osStr + str;
          }
          osStr = osStr + ")";
        }
        sql = sql + osStr;
      }

      if (filter.getExcludeBrowser() != null) {
        sql = sql + " and b.browserid not in (" + NVSimilarSessionStat.toInList(filter.getExcludeBrowser()) + ")";
      }

      if (filter.getExcludeChannel() != null) {
        sql = sql + " and a.channel not in (" + NVSimilarSessionStat.toInList(filter.getExcludeChannel()) + ")";
      }

      if (filter.getExcludeDevice() != null) {
        sql = sql + " and b.devicetype not in (" + NVSimilarSessionStat.toInList(filter.getExcludeDevice()) + ")";
      }

      if (filter.getExcludeLocation() != null) {
        sql = sql + " and b.locationid not in (" + NVSimilarSessionStat.toInList(filter.getExcludeLocation()) + ")";
      }

      if (filter.getExcludePage() != null) {
         sql = sql + " and pageid not in (" + NVSimilarSessionStat.toInList(filter.getExcludePage()) + ")";
      }
      // Builds the OS exclusion groups a second time with the same shape, so they appear twice in
      // the result; this pass differs only in skipping a version equal to the text "null".
      if (filter.getExcludeOS() != null) {
        String osStr = "";
        OSFilterWithVersion[] os = filter.getExcludeOS();
        for(int i = 0; i < os.length; i++) 
        {
          String osversion = os[i].getVersion();

          String str = "";
          if(!os[i].getName().equalsIgnoreCase("Windows") && !os[i].getName().equalsIgnoreCase("Android")) {
            str = " b.platform NOT LIKE '%"+ NVQueryUtils.encodeURIComponent(os[i].getName().trim()).replace("'", "''") +"%'";
          } else {
            str = " b.platform NOT LIKE '%"+ NVQueryUtils.encodeURIComponent(os[i].getName().trim()).toUpperCase() +"%'";
          }
          if(osStr.equals("")) {
            osStr = " and (" + str;
          } else {
            osStr = osStr + " AND (" + str;
          }

          // Both a real null and the literal string "null" add no version condition.
          if(osversion != null && !osversion.equals("null")) {
            str = " and b.mobileosversion NOT LIKE '%"+ NVRestService.escapeLiteral(osversion) +"%'";
            osStr = osStr + str;
          }
          osStr = osStr + ")";
        }
        sql = sql + osStr;
      }

      // Each timing filter follows one pattern: "<>" means an inclusive range over operands[0] and
      // operands[1]. For example "<>" with [100, 500] gives " and timetoload >= 100 and timetoload
      // <= 500". Any other operator uses only operands[0], so ">=" with [200] gives " and
      // timetoload >= 200".
      if(filter.getOnload() != null)
      {
        TimeMetricFilter OnloadFilter = filter.getOnload();
        String operator = checkOperator(OnloadFilter.getOperator());
        int[] operands = OnloadFilter.getOperands();

        // A range with fewer than two operands throws ArrayIndexOutOfBoundsException, which ends
        // the build at the outer catch.
        if (operator.trim().equals("<>")) {
            sql = sql + " and timetoload >= " + operands[0] + " and timetoload <= " + operands[1];

        } else {
           sql = sql + " and timetoload " + operator + " " + operands[0];
         
        }
      }

      if(filter.getDomContentLoaded() != null)
      {
        TimeMetricFilter DomContentLoadedFilter = filter.getDomContentLoaded();
        String operator = checkOperator(DomContentLoadedFilter.getOperator());
        int[] operands = DomContentLoadedFilter.getOperands();

        if (operator.trim().equals("<>")) {
            sql = sql + " and contentloadtime >= " + operands[0] + " and contentloadtime <= " + operands[1];

        } else {
           sql = sql + " and contentloadtime " + operator + " " + operands[0];
         
        }
      }

      if(filter.getDomInteractive() != null)
      {
        TimeMetricFilter DomInteractiveFilter = filter.getDomInteractive();
        String operator = checkOperator(DomInteractiveFilter.getOperator());
        int[] operands = DomInteractiveFilter.getOperands();

        if (operator.trim().equals("<>")) {
            sql = sql + " and dominteractivetime >= " + operands[0] + " and dominteractivetime <= " + operands[1];

        } else {
           sql = sql + " and dominteractivetime " + operator + " " + operands[0];
         
        }
      }

      if(filter.getDom() != null)
      {
        TimeMetricFilter DomFilter = filter.getDom();
        String operator = checkOperator(DomFilter.getOperator());
        int[] operands = DomFilter.getOperands();

        if (operator.trim().equals("<>")) {
            sql = sql + " and domtime >= " + operands[0] + " and domtime <= " + operands[1];

        } else {
           sql = sql + " and domtime " + operator + " " + operands[0];
         
        }
      }

      // This filter is applied to the flowpathinstance column.
      if(filter.getPerceivedRender() != null)
      {
        TimeMetricFilter PerceivedRenderFilter = filter.getPerceivedRender();
        String operator = checkOperator(PerceivedRenderFilter.getOperator());
        int[] operands = PerceivedRenderFilter.getOperands();

        if (operator.trim().equals("<>")) {
            sql = sql + " and flowpathinstance >= " + operands[0] + " and flowpathinstance <= " + operands[1];

        } else {
           sql = sql + " and flowpathinstance " + operator + " " + operands[0];
         
        }
      }
      // Unload, DNS, TCP, SSL, wait and download below repeat the same operator and operand
      // handling, each on its own column.
      if(filter.getUnload() != null)
      {
        TimeMetricFilter unloadFilter = filter.getUnload();
        String operator = checkOperator(unloadFilter.getOperator());
        int[] operands = unloadFilter.getOperands();

        if (operator.trim().equals("<>")) {
            sql = sql + " and unloadtime >= " + operands[0] + " and unloadtime <= " + operands[1];

        } else {
           sql = sql + " and unloadtime " + operator + " " + operands[0];
         
        }
      }
      if(filter.getDns() != null)
      {
        TimeMetricFilter DnsFilter = filter.getDns();
        String operator = checkOperator(DnsFilter.getOperator());
        int[] operands = DnsFilter.getOperands();

        if (operator.trim().equals("<>")) {
            sql = sql + " and dnstime >= " + operands[0] + " and dnstime <= " + operands[1];

        } else {
           sql = sql + " and dnstime " + operator + " " + operands[0];
         
        }
      }
      if(filter.getTcp() != null)
      {
        TimeMetricFilter TcpFilter = filter.getTcp();
        String operator = checkOperator(TcpFilter.getOperator());
        int[] operands = TcpFilter.getOperands();

        if (operator.trim().equals("<>")) {
            sql = sql + " and connectiontime >= " + operands[0] + " and connectiontime <= " + operands[1];

        } else {
           sql = sql + " and connectiontime " + operator + " " + operands[0];
         
        }
      }

      if(filter.getSsl() != null)
      {
        TimeMetricFilter SslFilter = filter.getSsl();
        String operator = checkOperator(SslFilter.getOperator());
        int[] operands = SslFilter.getOperands();

        if (operator.trim().equals("<>")) {
            sql = sql + " and secureconnectiontime >= " + operands[0] + " and secureconnectiontime <= " + operands[1];

        } else {
           sql = sql + " and secureconnectiontime " + operator + " " + operands[0];
         
        }
      }

      if(filter.getWait() != null)
      {
        TimeMetricFilter WaitFilter = filter.getWait();
        String operator = checkOperator(WaitFilter.getOperator());
        int[] operands = WaitFilter.getOperands();

        if (operator.trim().equals("<>")) {
            sql = sql + " and firstbytetime >= " + operands[0] + " and firstbytetime <= " + operands[1];

        } else {
           sql = sql + " and firstbytetime " + operator + " " + operands[0];
         
        }
      }

      // Download filters use the responsetime column.
      if(filter.getDownload() != null)
      {
        TimeMetricFilter DownloadFilter = filter.getDownload();
        String operator = checkOperator(DownloadFilter.getOperator());
        int[] operands = DownloadFilter.getOperands();

        if (operator.trim().equals("<>")) {
            sql = sql + " and responsetime >= " + operands[0] + " and responsetime <= " + operands[1];

        } else {
           sql = sql + " and responsetime " + operator + " " + operands[0];
         
        }
      }
    }
    catch(Exception e) {
      // Catches parse, operator and index errors alike; the method still returns the clauses
      // appended before the failure.
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    Log.debugLog(className, "getSessionAggRawQueryString", "", "", "Method End ");
    return sql;
  }

  /**
   * Accepts one or two characters from <, >, = and !, so "<", ">=", "!=" and "<>" pass, but so do
   * "=<" and "!!". The check uses the trimmed text, while the return value keeps the original
   * padding. An invalid operator throws IllegalArgumentException, and a null operator throws
   * NullPointerException. Both are caught by the caller's catch.
   */
  private static String checkOperator(String operator) {
    if (!operator.trim().matches("[<>=!]{1,2}")) {
      throw new IllegalArgumentException("Invalid operator");
    }
    return operator;
  }
}
