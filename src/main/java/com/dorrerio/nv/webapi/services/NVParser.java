package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVParserDTO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of the aggregate parsers for the UI (/getparsers, /addparser, /postparsertablespace):
 * one .aprof file each in $HPD_ROOT/rum/reports/ (com.dorrerio.nv.util.NVParser.parser_path),
 * whose lines are "KEY value". Besides TABLE_NAME, PARSER_NAME and PROGRESS_INTERVAL, which the
 * aggregator and the report classes read, the file holds ENABLE, RUN_AT (a cron expression),
 * PROCESS_OLD_DATA, TABLESPACE and, for the day, week and month roll-ups,
 * MLA_{DAY,WEEK,MONTH}_ENABLE and MLA_{DAY,WEEK,MONTH}_PROGRESS_INTERVAL.
 */
public class NVParser
{
  static String className = "NVParser";

  public ArrayList<NVParserDTO> getParserData()
  {
    Log.debugLog(className, "getParserData", "", "", "Method starts");
    ArrayList<NVParserDTO> parsers = new ArrayList<NVParserDTO>();
    String[] files = new File(com.dorrerio.nv.util.NVParser.parser_path).list();
    if (files == null)
      return parsers;
    Arrays.sort(files);

    for (String file : files)
    {
      if (!file.endsWith(".aprof"))
        continue;
      try
      {
        Map<String, String> keys = readAprof(file);
        String[] names = com.dorrerio.nv.util.NVParser.getParserNames(file);
        NVParserDTO dto = new NVParserDTO();
        dto.setName(names[1].equals("") ? names[0] : names[1]);
        dto.setAprofFile(file);
        dto.setRunAt(keys.getOrDefault("RUN_AT", ""));
        dto.setTableSpace(keys.getOrDefault("TABLESPACE", ""));
        dto.setEnable(intValue(keys, "ENABLE"));
        dto.setProgressInterval(intValue(keys, "PROGRESS_INTERVAL"));
        dto.setProcessOldData(intValue(keys, "PROCESS_OLD_DATA"));
        dto.setMlaDayEnable(intValue(keys, "MLA_DAY_ENABLE"));
        dto.setMlaWeekEnable(intValue(keys, "MLA_WEEK_ENABLE"));
        dto.setMlaMonthEnable(intValue(keys, "MLA_MONTH_ENABLE"));
        dto.setMlaDayProgressInterval(intValue(keys, "MLA_DAY_PROGRESS_INTERVAL"));
        dto.setMlaWeekProgressInterval(intValue(keys, "MLA_WEEK_PROGRESS_INTERVAL"));
        dto.setMlaMonthProgressInterval(intValue(keys, "MLA_MONTH_PROGRESS_INTERVAL"));
        parsers.add(dto);
      }
      catch (Exception ex)
      {
        Log.stackTraceLog(className, "getParserData", "", "", "Exception : ", ex);
      }
    }
    return parsers;
  }

  /**
   * Writes the settings into the parser's .aprof file (created when absent). The three roll-up
   * intervals arrive as text: empty means 0, anything else must be a whole number.
   */
  public boolean addParser(int enable, String runAt, int progressInterval, int processOldData, int mlaDayEnable, String mlaDayProgressInterval,
      int mlaMonthEnable, String mlaMonthProgressInterval, int mlaWeekEnable, String mlaWeekProgressInterval, String aprofFile)
  {
    Log.debugLog(className, "addParser", "", "", "aprof file - " + aprofFile);
    try
    {
      Map<String, String> keys = new LinkedHashMap<String, String>();
      keys.put("ENABLE", "" + enable);
      keys.put("RUN_AT", runAt == null ? "" : runAt.trim());
      keys.put("PROGRESS_INTERVAL", "" + progressInterval);
      keys.put("PROCESS_OLD_DATA", "" + processOldData);
      keys.put("MLA_DAY_ENABLE", "" + mlaDayEnable);
      keys.put("MLA_DAY_PROGRESS_INTERVAL", "" + interval(mlaDayProgressInterval));
      keys.put("MLA_WEEK_ENABLE", "" + mlaWeekEnable);
      keys.put("MLA_WEEK_PROGRESS_INTERVAL", "" + interval(mlaWeekProgressInterval));
      keys.put("MLA_MONTH_ENABLE", "" + mlaMonthEnable);
      keys.put("MLA_MONTH_PROGRESS_INTERVAL", "" + interval(mlaMonthProgressInterval));
      return writeAprof(aprofFile, keys);
    }
    catch (Exception ex)
    {
      Log.stackTraceLog(className, "addParser", "", "", "Exception : ", ex);
      return false;
    }
  }

  /**
   * Each entry is "<aprof file> <tablespace>": the tablespace the parser's tables go to. Returns
   * false when an entry is malformed or a file cannot be written; entries before it stay written.
   */
  public boolean postParseTableSpaceData(String[] tableSpaceData)
  {
    if (tableSpaceData == null)
      return false;
    for (String entry : tableSpaceData)
    {
      String[] fields = entry == null ? new String[0] : entry.trim().split("\\s+");
      if (fields.length != 2)
      {
        Log.errorLog(className, "postParseTableSpaceData", "", "", "Invalid entry - " + entry);
        return false;
      }
      Map<String, String> keys = new LinkedHashMap<String, String>();
      keys.put("TABLESPACE", fields[1]);
      if (!writeAprof(fields[0], keys))
        return false;
    }
    return true;
  }

  private static int interval(String value)
  {
    return (value == null || value.trim().equals("")) ? 0 : Integer.parseInt(value.trim());
  }

  private static int intValue(Map<String, String> keys, String key)
  {
    try
    {
      return Integer.parseInt(keys.getOrDefault(key, "0"));
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  // a plain file name in the parser folder, never a path out of it
  private static File aprofPath(String aprofFile)
  {
    if (aprofFile == null || !aprofFile.matches("[A-Za-z0-9_.-]+\\.aprof"))
      throw new IllegalArgumentException("Invalid aprof file name - " + aprofFile);
    return new File(com.dorrerio.nv.util.NVParser.parser_path, aprofFile);
  }

  // "KEY value" lines; the value is the rest of the line (a cron expression holds spaces)
  private static Map<String, String> readAprof(String aprofFile) throws java.io.IOException
  {
    Map<String, String> keys = new LinkedHashMap<String, String>();
    for (String line : Files.readAllLines(aprofPath(aprofFile).toPath(), StandardCharsets.UTF_8))
    {
      String[] kv = line.trim().split("\\s+", 2);
      if (!kv[0].equals("") && !kv[0].startsWith("#"))
        keys.put(kv[0], kv.length > 1 ? kv[1].trim() : "");
    }
    return keys;
  }

  // replaces the lines of the given keys in place and appends the keys the file lacks
  private static boolean writeAprof(String aprofFile, Map<String, String> keys)
  {
    try
    {
      File file = aprofPath(aprofFile);
      List<String> lines = file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
      Map<String, String> pending = new LinkedHashMap<String, String>(keys);
      for (int i = 0; i < lines.size(); i++)
      {
        String key = lines.get(i).trim().split("\\s+", 2)[0];
        if (pending.containsKey(key))
          lines.set(i, key + " " + pending.remove(key));
      }
      for (Map.Entry<String, String> entry : pending.entrySet())
        lines.add(entry.getKey() + " " + entry.getValue());
      Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
      return true;
    }
    catch (Exception ex)
    {
      Log.stackTraceLog(className, "writeAprof", "", "", "Exception : ", ex);
      return false;
    }
  }
}
