/*
 * Builds a JSON list describing each .aprof aggregation profile in a report directory and runs the
 * nv_rtc_aggregate tool on those profiles. loadParsersInfo takes TABLE_NAME and PARSER_NAME from
 * each profile, the completed time from the table's .lpt file and the running state from the
 * tool's "status" output. The list, directory and epoch offset are static, so all instances share
 * them; the constructor and doOperation clear or replace the list and reload it.
 */
package com.dorrerio.nv.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NVParser {
  public static String className = "NVParser";
  public static JSONArray parsers;
  public static String parser_path = Config.getHPDRootPath()+"/rum/reports/";
  public static long epoch_diff = Config.getCavEpochDiff();
  /**
   * name is the display name and parsername the .aprof file name.
   */
  public static JSONObject getParser(boolean isRunning, String parserName, String table, long lpt, String parser_name)
  {
    JSONObject parser = new JSONObject();
    parser.put("running",isRunning);
    parser.put("name",parserName);
    parser.put("completed",lpt);
    parser.put("table",table);
    parser.put("parsername",parser_name);
    return parser;
  }

  /**
   * Starts a fresh list; a non-empty path is resolved under the HPD root and stays in the static
   * field for later loads.
   */
  public NVParser(String userselfpath)
  {
    parsers = new JSONArray();
    if(userselfpath!=null && !userselfpath.equals(""))
    parser_path = Config.getHPDRootPath()+userselfpath;
    loadParsersInfo();
  }



  public static void loadParsersInfo()
  {
    Log.debugLog(className, "loadParsersInfo", "", "", "Method starts");

    String tableName;
    String parserName;
    long completedTime;

    try
    {

      File directory = new File(parser_path);
      // A missing directory leaves the list empty without logging.
      if(!directory.exists())
      return;
      String[] files = directory.list();

      for(int i=0;i<files.length; i++)
      {
        if(files[i].endsWith(".aprof"))
        {
          String[] name = getParserNames(files[i]);
          tableName = name[0];
          parserName = name[1];

          //read lpt file to get last partition completed
          completedTime = getParserCompletedTime(tableName);
          // Without a PARSER_NAME line, the table name serves as the display name.
          parsers.add(getParser(getParserStatus(files[i]),parserName.equals("")?tableName:parserName,tableName,completedTime,files[i]));
        }
      }
    }catch(Exception ex) {
      Log.stackTraceLog(className, "loadParsersInfo", "", "", "Exception : ", ex);
    }
  }

  /**
   * Returns {table, parser} from the second whitespace token of the TABLE_NAME and PARSER_NAME
   * lines; a later matching line overwrites an earlier one, and fields not found stay "".
   */
  public static String[] getParserNames(String aprof_file)
  {

    String[] parser_names = new String[2];
    parser_names[0] = parser_names[1] = "";
    String lineData = "";
    try
    {
      File parserFileObj = new File(parser_path+aprof_file);
      try (BufferedReader parserBufferedReader = new BufferedReader(new FileReader(parserFileObj)))
      {
        while((lineData = parserBufferedReader.readLine())!=null)
        {
          if(lineData.startsWith("TABLE_NAME"))
            parser_names[0] = lineData.split("\\s+")[1];
          else if(lineData.startsWith("PARSER_NAME"))
            parser_names[1] = lineData.split("\\s+")[1];
        }
      }
    }catch(Exception ex) {
      Log.stackTraceLog(className, "getParserNames", "", "", "Exception : ", ex);
    }

    return parser_names;
  }

  /**
   * Returns the last line of .<table>.lpt plus epoch_diff, so a last line of 1000 gives 1000 +
   * epoch_diff. A missing file gives 0, and a line that fails to parse ends reading with the
   * previous value.
   */
  public static long getParserCompletedTime(String tableName)
  {
    File parserFileObj;
    String lineData = "";
    long lpt_time = 0; 
    try
    {
      parserFileObj = new File(parser_path+"."+tableName+".lpt");
      try (BufferedReader parserBufferedReader = new BufferedReader(new FileReader(parserFileObj)))
      {
        while((lineData=parserBufferedReader.readLine())!=null)
        {
          lpt_time = Long.parseLong(lineData)+epoch_diff;
        }
      }
    }catch(Exception ex) {
      Log.stackTraceLog(className, "getParserCompletedTime", "", "", "Exception : ", ex);
    }
    return lpt_time;
  }

  public static boolean getParserStatus(String aprof_file)
  {
    if(executeCommand("status",aprof_file).equalsIgnoreCase("running"))
      return true;
    else
      return false;
  }

  /**
   * Output "success" in any case counts as success, and the shared list is reloaded either way;
   * "start" on p.aprof gives "p.aprof started successfully".
   */
  public static JSONObject doOperation(String operation, String aprof_file)
  {
    JSONObject response = new JSONObject();
    String result = executeCommand(operation,aprof_file);
    String lpt = "";
    if(result.equalsIgnoreCase("success"))
    {
      response.put("status","success");
      response.put("message",aprof_file+" "+operation+"ed successfully");
    }else
    {

      response.put("status","failure");
      response.put("message",aprof_file+" "+operation+"ing failed.");
    }
    if(parsers != null)
      parsers.clear();
    loadParsersInfo();

    return response;
  }

  /**
   * Returns the last line printed by nv_rtc_aggregate <aprof_file> <command>, or "" if it printed
   * nothing or failed.
   */
  public static String executeCommand(String command,String aprof_file)
  {

    String cmdPath = Config.getHPDRootPath()+"/bin/nv_rtc_aggregate";
    String cmd = cmdPath+" "+aprof_file+" "+command;
    Log.debugLog(className, "executeCommand", "", cmd, "Method starts");

    Process process = null;
    String line;
    String result = "";

    try
    {
      // The error output is discarded, so a full error pipe can't block the command.
      process = new ProcessBuilder(cmdPath, aprof_file, command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
      try (BufferedReader processOutput = new BufferedReader(new InputStreamReader(process.getInputStream())))
      {
        while((line = processOutput.readLine())!=null)
        {
          result = line;
        }
      }
      // Output is fully read before waiting, so a full output pipe can't block the process.
      process.waitFor();
    }catch(Exception ex) {
      Log.stackTraceLog(className, "executeCommand", "", "", "Exception : ", ex);
    }finally {
      if(process != null)
        process.destroy();
    }

    return result;
  }
}
