/*
 * Builds the tail of a where clause from an NVPageFilterSPA, with one condition for each list that
 * is set; the caller appends the returned text after its own conditions on the session aggregate
 * table.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.resources.bean.NVPageFilterSPA;

/**
 * Filter conditions for the session aggregate table (nvsessionaggregatetable), the twin of
 * SessionAggregateQueryRaw for the raw session and page tables. The aggregate rows keep only the
 * channel, location and device type of the sessions, so only those filters (and their exclusions)
 * apply; the result is appended to the table's where clause, each list written as SQL literals.
 */
public class SessionAggregateQuery
{
  private static String className = "SessionAggregateQuery";

  public static String getSessionAggregateQueryString(NVPageFilterSPA filter)
  {
    Log.debugLog(className, "getSessionAggregateQueryString", "", "", "Method Start ");
    // Starts empty, so a filter with no lists set gives an empty string; each clause begins with "
    // and", so a where condition must come before it.
    String sql = "";
    try
    {
      // Include and exclude lists are independent, so putting the same channel in both gives in
      // and not in conditions that no row can meet.
      if (filter.getChannels() != null) sql = sql + " and channel in (" + NVSimilarSessionStat.toInList(filter.getChannels()) + ")";
      if (filter.getLocations() != null) sql = sql + " and locationid in (" + NVSimilarSessionStat.toInList(filter.getLocations()) + ")";
      if (filter.getDevices() != null) sql = sql + " and devicetype IN (" + NVSimilarSessionStat.toInList(filter.getDevices()) + ")";

      if (filter.getExcludeChannel() != null) sql = sql + " and channel not in (" + NVSimilarSessionStat.toInList(filter.getExcludeChannel()) + ")";
      if (filter.getExcludeLocation() != null) sql = sql + " and locationid not in (" + NVSimilarSessionStat.toInList(filter.getExcludeLocation()) + ")";
      if (filter.getExcludeDevice() != null) sql = sql + " and devicetype not in (" + NVSimilarSessionStat.toInList(filter.getExcludeDevice()) + ")";
    }
    catch(Exception e)
    {
      // Any failure, including a null filter, is logged, and the clauses built before it are still
      // returned.
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    Log.debugLog(className, "getSessionAggregateQueryString", "", "", "Method End ");
    return sql;
  }

}
