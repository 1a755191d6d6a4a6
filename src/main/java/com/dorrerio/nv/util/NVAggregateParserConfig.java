/*
 * Holds the two per-report settings read from a report's .aprof file, the progress interval and
 * the aggregate table name, defaulting to 0 and an empty string.
 */
package com.dorrerio.nv.util;

class NVAggregateParserConfig
{
  long progressInterval = 0l;
  String tableName = "";

  public NVAggregateParserConfig()
  {
  }

  public long getProgressInterval()
  {
    return progressInterval;
  }

  public void setProgressInterval(long progressInterval)
  {
    this.progressInterval = progressInterval;
  }

  public String getTableName()
  {
    return tableName;
  }

  public void setTableName(String tableName)
  {
    this.tableName = tableName;
  }
}
