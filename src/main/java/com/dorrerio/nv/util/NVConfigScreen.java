/*
 * rum.conf is rewritten line by line into new.conf. Lines whose key is one of the listed keywords
 * get the matching DTO value; every other line is copied unchanged. Once the whole file has been
 * read, the original is deleted and new.conf is renamed in its place. A failure before then
 * deletes new.conf and leaves rum.conf as it was.
 */
package com.dorrerio.nv.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class NVConfigScreen
{
  String className = "NVConfigScreen";
  String fileName = "rum.conf";
  
  // Rewrite the keywords in the config file with the values from the DTO
  public void getNVKeywords(NVKeywordsDTO nvkeywordsDTO)
  {
    Log.debugLog(className, "getNVKeyWords", "", "", "Method Started" + " filePath = " + ", fileName = " + fileName);
    String rumPath;

    File newFile = null;
    File oldFile = null;
    FileWriter configFileWriter = null;
    BufferedReader br = null;
    BufferedWriter bw = null;
    boolean copied = false;

    try {
      // Keys must match these names exactly, case included.
      Vector<String> keywordsNames = new Vector<String>();
      keywordsNames.addElement("ENABLE_RUM");
      keywordsNames.addElement("PARTITION_SETTINGS");
      keywordsNames.addElement("RUM_CLIENT_ID");
      keywordsNames.addElement("RUM_LTS_COOKIE_NAME");
      keywordsNames.addElement("RUM_SID_EXPIRY_TIMEOUT");
      keywordsNames.addElement("RUM_CAV_EPOCH_YEAR");
      keywordsNames.addElement("RUM_CSV_BUFFER");
      keywordsNames.addElement("NRDBU_TRACE_LEVEL");
      keywordsNames.addElement("NV_REPORTING_TRACE_LEVEL");
      keywordsNames.addElement("NV_REPORTING_SERVER_IP");
      keywordsNames.addElement("NV_REPORTING_SERVER_PORT");
      keywordsNames.addElement("NV_LOCATION_IP_RANGE_FILE");

      rumPath =  Config.getHPDRootPath() + "/rum/config/" + fileName;
      oldFile = new File(rumPath);
      br = new BufferedReader(new FileReader(oldFile));

      String line = "";
      while ((line = br.readLine()) != null) {
        String value = "";
        String trimmedLine = line.trim(); 
        // The key is the text before the first space of the trimmed line: "  ENABLE_RUM 1" gives
        // "ENABLE_RUM". A line separated only by a tab, such as "ENABLE_RUM\t1", has no space and
        // is dropped.
        int index = trimmedLine.indexOf(" ");
        if (index == -1) {
          // Lines without a space are dropped
          continue;
        }
        String key = line.trim().substring(0, index);
        System.out.println(key);

        // A matched line becomes the key, a space and the DTO value, so the old value and any
        // trailing text are discarded: "RUM_CSV_BUFFER 64 # note" becomes "RUM_CSV_BUFFER " plus
        // the getter's result.
        if(keywordsNames.contains(key)) {
          newFile = new File(Config.getHPDRootPath() + "/rum/config/new.conf");
          // The file is opened in append mode for each line and closed after each write, so lines
          // accumulate in reading order. Any new.conf already present keeps its content ahead of
          // them.
          configFileWriter = new FileWriter(newFile, true);
          bw = new BufferedWriter(configFileWriter);
          StringBuilder str = new StringBuilder();

          if(key.equals("ENABLE_RUM")){
            str.append("ENABLE_RUM ");
            str.append(nvkeywordsDTO.getENABLE_RUM());
          }

          if(key.equals("PARTITION_SETTINGS")){
            str.append("PARTITION_SETTINGS ");
            str.append(nvkeywordsDTO.getPARTITION_SETTINGS());
          }

          if(key.equals("RUM_LTS_COOKIE_NAME")){
            str.append("RUM_LTS_COOKIE_NAME ");
            str.append(nvkeywordsDTO.getRUM_LTS_COOKIE_NAME());
          }

          if(key.equals("RUM_CLIENT_ID")){
            str.append("RUM_CLIENT_ID ");
            str.append(nvkeywordsDTO.getRUM_CLIENT_ID());
          }

          if(key.equals("RUM_SID_EXPIRY_TIMEOUT")){
            str.append("RUM_SID_EXPIRY_TIMEOUT ");
            str.append(nvkeywordsDTO.getRUM_SID_EXPIRY_TIMEOUT());
          }

          if(key.equals("RUM_CAV_EPOCH_YEAR")){
            str.append("RUM_CAV_EPOCH_YEAR ");
            str.append(nvkeywordsDTO.getRUM_CAV_EPOCH_YEAR());
          }

          if(key.equals("RUM_CSV_BUFFER")){
            str.append("RUM_CSV_BUFFER ");
            str.append(nvkeywordsDTO.getRUM_CSV_BUFFER());
          }

          if(key.equals("NRDBU_TRACE_LEVEL")){
            str.append("NRDBU_TRACE_LEVEL ");
            str.append(nvkeywordsDTO.getNRDBU_TRACE_LEVEL());
          }

          if(key.equals("NV_REPORTING_TRACE_LEVEL")){
            str.append("NV_REPORTING_TRACE_LEVEL ");
            str.append(nvkeywordsDTO.getNV_REPORTING_TRACE_LEVEL());
          }

          if(key.equals("NV_REPORTING_SERVER_IP")){
            str.append("NV_REPORTING_SERVER_IP ");
            str.append(nvkeywordsDTO.getNV_REPORTING_SERVER_IP());
          }

          if(key.equals("NV_REPORTING_SERVER_PORT")){
            str.append("NV_REPORTING_SERVER_PORT ");
            str.append(nvkeywordsDTO.getNV_REPORTING_SERVER_PORT());
          }
          
          if(key.equals("NV_LOCATION_IP_RANGE_FILE")){
            str.append("NV_LOCATION_IP_RANGE_FILE ");
            str.append(nvkeywordsDTO.getNV_LOCATION_IP_RANGE_FILE());
          }
          
          // Every written line ends with "\n", whatever ending the original line had.
          str.append("\n");
          bw.write(str.toString());
          bw.close();
        } else {
          newFile = new File(Config.getHPDRootPath() + "/rum/config/new.conf");
          configFileWriter = new FileWriter(newFile, true);
          bw = new BufferedWriter(configFileWriter);
          StringBuilder str = new StringBuilder();

          str.append(line);
          str.append("\n");
          bw.write(str.toString());
          bw.close();
        }
      }
      // Set only after every line has been read and written; any exception leaves it false.
      copied = true;
    } catch (ArrayIndexOutOfBoundsException aioex) { 
      Log.stackTraceLog(className, "", "", "", "Exception - ", aioex);

    } catch (Exception ex) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);

    } finally {
          // Close the Streams
          try {
            if (br != null) {br.close();}
          } catch (IOException ioex) {
            Log.stackTraceLog(className, "getNVKeywords", "", "", "Exception", ioex);}
          try {
            if (bw != null) { bw.close();}
          } catch (IOException ioex) {
            Log.stackTraceLog(className, "getNVKeywords", "", "", "Exception", ioex);}

          try {
            if (configFileWriter != null) {configFileWriter.close();}
          } catch (IOException ioex) {
            Log.stackTraceLog(className, "getNVKeywords", "", "", "Exception", ioex);}
    }

    // Replace the old config file with the new one
    if (!copied || newFile == null) {
      if (newFile != null) newFile.delete();
      return;
    }
    try{
      // Between this delete and the rename below, rum.conf does not exist.
      if(oldFile.exists())
        oldFile.delete();
    }catch(Exception ex){
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex); 
    }
    newFile.renameTo(oldFile);
  }
}
