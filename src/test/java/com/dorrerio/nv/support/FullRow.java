/*
 * Builds one INSERT whose row starts as a default for every column, chosen by data type from
 * information_schema.columns. The given JSON is then merged over it with jsonb ||, so its keys
 * win.
 */
package com.dorrerio.nv.support;

/**
 * An insert of one complete row, as the collector writes rows: the columns given as JSON, every other
 * column 0, '', an empty array or (a timestamp) null by its type.
 */
public final class FullRow
{
  public static String insert(String table, String json)
  {
    // The table name is lowercased because information_schema holds unquoted PostgreSQL names in
    // lower case. Quotes in the JSON are doubled so it stays one SQL literal.
    return "insert into " + table + " select * from jsonb_populate_record(null::" + table + ", (select jsonb_object_agg(column_name,"
        + " case when data_type in ('text', 'character varying') then '\"\"'::jsonb when data_type = 'ARRAY' then '[]'::jsonb"
        + " when data_type like 'timestamp%' then 'null'::jsonb else '0'::jsonb end) from information_schema.columns where table_name = '"
        + table.toLowerCase() + "') || '" + json.replace("'", "''") + "'::jsonb)";
  }
}
