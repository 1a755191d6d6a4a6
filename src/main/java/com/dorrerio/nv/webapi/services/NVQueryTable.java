/*
 * Maps a query and its time window to the SQL to prepare.
 */
package com.dorrerio.nv.webapi.services;

/**
 * Gives the SQL to run for a time window over the named base tables. The collector splits the
 * large tables into children of the parent table (<base>_<cid>) per partition; PostgreSQL reads
 * the children through the parent, so the query that names the parent tables is the one to run.
 */
public class NVQueryTable
{
  public static String getStnQuery(String query, long startTime, long endTime, String[] baseTables)
  {
    // Returns the query untouched, so its placeholders keep their order.
    return query;
  }
}
