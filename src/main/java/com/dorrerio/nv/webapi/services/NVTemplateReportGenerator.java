/*
 * Builds a spreadsheet report from a saved template. getTemplateJSONData reads the template's
 * data-model file and runs every query it lists. writejsonintofile puts the combined JSON in the
 * shared tmp directory as <name>.json, and executeNodeCommand runs a Node script that turns it
 * into <name>.out.json and returns its text. exeecuteTempalteReport chains these steps in that
 * order, then passes the transformed JSON to a reflectively loaded workbook builder that writes
 * the file under genreports. Custom reports then go through a second Node pass. isWithin keeps
 * every file path built from the template name inside its base directory, and shellQuote quotes
 * every file path passed to the shell.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVCustomQueryBuilder;
import com.dorrerio.nv.util.CmdExec;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVTemplateReportGenerator {
    
    private static final String className = "NVTemplateReportGenerator";
    JSONObject dmCrqObj = null;
    
    public JSONObject exeecuteTempalteReport(String startDateTime, String endDateTime, String templName, boolean useAggregate, int startindex, int maxrows, String filter, boolean isAllSolrData, int zerocolindex, String reportType) {

        // Keeps the first two space-separated tokens and appends seconds, e.g. "03/14/24 10:30"
        // becomes "03/14/24 10:30:00". Input with fewer than two tokens throws here, outside any
        // try, so the caller gets the exception.
        String startTime = startDateTime.split(" ")[0] + " " + startDateTime.split(" ")[1].split(" ")[0] + ":00";
        String endTime = endDateTime.split(" ")[0] + " " + endDateTime.split(" ")[1].split(" ")[0] + ":00";

       // Epoch milliseconds are kept as strings because getTemplateJSONData passes them on and
       // parses them again with Long.parseLong.
       String startDateEpoch = "" + ExecutionDateTime.convertFormattedDateToMilliscond(startTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
       String endDateEpoch = "" + ExecutionDateTime.convertFormattedDateToMilliscond(endTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
       JSONObject jsonobject = getTemplateJSONData(startDateEpoch, endDateEpoch, templName, useAggregate, startindex, maxrows, filter, isAllSolrData);
       
       // Must run before executeNodeCommand, which reads the <templName>.json file this writes in
       // the tmp directory.
       writejsonintofile(jsonobject, templName);
       
        String nodeoutput = executeNodeCommand(templName);
        
        JSONObject returnobj = new JSONObject();
        // A null result means the script failed or the name left the tmp directory; the caller
        // then gets an empty object with no "status" key.
        if(nodeoutput != null)  {
            
            try {

                JSONParser parser = new JSONParser();
                
                JSONArray parseddata = new JSONArray();
                JSONObject parsdobject = new JSONObject();
                // The script may return one object or an array; a single object is wrapped in a
                // one-element array, so "collections" always holds an array.
                try {
                    parsdobject = (JSONObject) parser.parse(nodeoutput);
                    parseddata.add(parsdobject);
                }
                catch(Exception ex) {
                    
                    parseddata = (JSONArray) parser.parse(nodeoutput);
                }

                // The key "collections" must match the first constructor argument given to the
                // builder below.
                final JSONObject data = new JSONObject();
                data.put("collections", parseddata);

                String path = templName + ".xlsx";

                // The timestamp keeps each run's output distinct, e.g.
                // "<templName>_<MM-dd-yy_HH:mm:ss>.xlsx"; tpath is the name returned to the
                // caller, filePath its full location.
                SimpleDateFormat sf = new SimpleDateFormat("MM-dd-yy_HH:mm:ss");
                String tpath = templName + "_" + sf.format(new Date()) + ".xlsx";
                String filePath = Config.getWorkEnvPath() + "/webapps/reports/genreports/" + tpath;
                // This local shadows the static className, so the exception log below records the
                // builder class name.
                String className = "com.dorrerio.template.jxls.NVTemplateReportBuilder";

                String templatePath = Config.getWorkEnvPath() + "/webapps/reports/templatereports/xls/"+path;
                
                
                File f = new File(templatePath);
                // With no .xlsx template present, all three names switch to .xls together so
                // template, output and returned name stay consistent.
                if(!f.exists())
                {
                    tpath = tpath.replace(".xlsx",".xls");
                    filePath = filePath.replace(".xlsx",".xls");
                    path = path.replace(".xlsx",".xls");
                }


                Class<?> clazz = Class.forName(className);
                // Constructor arguments are the data key, the template file name and the output
                // path; parseAndGenerateHandler then receives the data as a JSON string.
                Object generator = clazz.getDeclaredConstructor(String.class, String.class, String.class)
                        .newInstance("collections", path, filePath);

                // call parseAndGenerateHandler(String)
                Method m1 = clazz.getMethod("parseAndGenerateHandler", String.class);
                m1.invoke(generator, data.toJSONString());
                
                File file = new File(filePath);
                // Only "custom" reports get the zero-entry pass; a null reportType throws here and
                // is caught below.
                if(file.exists() && reportType.equals("custom"))
                {
                   removeallzeroentries(filePath, zerocolindex);
                }
                
                // Checked again after generation: if no .xlsx output exists the names switch to
                // .xls; if they already end in .xls the replace changes nothing.
                if(!file.exists())
                {
                    tpath = tpath.replace(".xlsx",".xls");
                    filePath = filePath.replace(".xlsx",".xls");
                    path = path.replace(".xlsx",".xls");
                }


                File outputFile = new File(filePath);
                // Success needs a non-empty regular file; the returned filepath is the name
                // relative to genreports, not the full path.
                if (outputFile.exists() && outputFile.isFile() && outputFile.length() > 0) {
                    returnobj.put("status",true);
                    returnobj.put("filepath",tpath);
                    returnobj.put("error", "");
                } else {
                    returnobj.put("status",false);
                    returnobj.put("filepath","");
                    returnobj.put("error", "Failed to download the excel file");
                }
                
                
            }
            catch(Exception ex)   {
                
                Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
            }
            
        }
        
        
        return returnobj;
    }
    
    /**
     * Runs the transform script on the generated workbook with the column index as a second
     * argument. The path is shell-quoted while the int index needs no quoting, and the command's
     * result is not read.
     */
    private void removeallzeroentries(String path, int zerocolindex) {
       String command = "node";
       String tool = Config.getWorkPath() + "/webapps/scheduler/js/transformTemplatexlssheet.js";
       String args = shellQuote(path);
       String processCmd = command + " " + tool + " " + args +" "+zerocolindex;
       
        CmdExec cmdexe = new CmdExec();
        System.out.println("command : " + command);
        System.out.println("tool : " + tool);
        System.out.println("args : " + args + " columnIndex " +  zerocolindex);
        cmdexe.getResultByCommand(command, tool+" "+ args+" "+zerocolindex, 1, "dorrerio", "dorrerio");
      
    }
    
    /**
     * Streams the file to the response one byte at a time with a fixed Excel content type,
     * whatever the extension; any failure is only logged.
     */
    private void getDownload(HttpServletResponse response, String excelFileName, String path) {
      try{
          response.setContentType("application/vnd.ms-excel");
          response.setHeader("Content-Disposition", "attachment; filename=\""+excelFileName+"\"");

          File excelfile = new File(path);

          try (FileInputStream fis = new FileInputStream(excelfile)) {

              int data;
             OutputStream out = response.getOutputStream();
              while ((data = fis.read()) != -1) {
                   out.write((char) data);
              }

               out.close();

          } catch (Exception ex) {
              Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
          }
          
      }catch(Exception ex){
         Log.stackTraceLog(className, "", "", "", "Exception - ", ex); 
      }
   }
    
    
    /**
     * Despite the variable names, outj (<name>.json, written by writejsonintofile) is the script's
     * input and inputj (<name>.out.json) is its output, read back and then deleted. Returns null
     * when the name escapes tmpDir, when the output contains "Error:", or when the file can't be
     * read.
     */
    public String executeNodeCommand(String inputfile) {
        
        String tmpDir = Config.getWorkPath() + "/webapps/netvision/logs/tmp/";
        String outj = tmpDir + inputfile + ".json";
        String inputj = tmpDir + inputfile + ".out.json";
        if (!isWithin(new File(tmpDir), new File(outj)) || !isWithin(new File(tmpDir), new File(inputj))) {
            Log.errorLog(className, "executeNodeCommand", "", "", "Invalid template name - " + inputfile);
            return null;
        }
        String command = "node";
        String tool = Config.getWorkPath() + "/webapps/netvision/js/transformTemplateReport.js";
        String args = shellQuote(outj) + " " + shellQuote(inputj);
        String processCmd = command + " " + tool + " " + args;
        
        CmdExec cmdexe = new CmdExec();
        System.out.println("command : " + command);
        System.out.println("tool : " + tool);
        System.out.println("args : " + args);

        // The console output is only scanned for "Error:"; the report data itself comes from the
        // .out.json file.
        String output = cmdexe.getResultByCommand(command, tool + " " + args, 1, "dorrerio", "dorrerio").toString();

        if (output.contains("Error:")) {
            Log.errorLog(className, "executeNodeCommand", "", "", "Failed to get TransformTemplateReport data." + " Command - " + processCmd + "\n Output - " + output);

            return null;
        }
        String outputstring = "";
        try {
            File insfile = new File(inputj);
            outputstring = FileUtils.readFileToString(insfile);
            insfile.delete();
        } catch (Exception ex) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
            return null;
        }

        return outputstring;
        
    }
    
    /**
     * The user parameter receives the caller's filter argument and serves as the default owner
     * directory for custom query files. Any exception, including a missing file or a crqList entry
     * with no type, makes the whole result an empty object.
     */
    public JSONObject getTemplateJSONData(String startDateEpoch, String endDateEpoch, String reportId, boolean useAggregate, int startindex, int maxrows, String user, boolean isAllSolrData)
    {
        JSONObject returnjsonobj = new JSONObject();
        
        JSONObject customquery = new JSONObject();
 
 
        try
        {
            String wxdir = Config.getWorkEnvPath();
            String dirPath = wxdir + "/webapps/reports/";
            
            JSONParser parser = new JSONParser();
            
            File dmcrqFile = new File(dirPath+"templatereports/datamodel/"+reportId+".dmcrq");
            if (!isWithin(new File(dirPath+"templatereports/datamodel/"), dmcrqFile)) {
                throw new IllegalArgumentException("Invalid report id - " + reportId);
            }
            JSONObject dmcrqobj = (JSONObject) parser.parse(new FileReader(dmcrqFile));
            // Kept in a field so the last loaded data model stays on the instance after this call.
            dmCrqObj = dmcrqobj;
              
            
            JSONArray CrqList = (JSONArray) dmcrqobj.get("crqList");
            String templname = (String)dmcrqobj.get("name");
            
            JSONArray jarr = new JSONArray();
            String startdate ="";
            String enddate = "";
            JSONArray jsonarrdatasetname = new JSONArray();
            
            JSONObject jsonobjdatasetname = new JSONObject();
            JSONArray jarrstandardreport = new JSONArray();

            // Entries are handled in crqList order; datasetname interleaves both kinds of dataset,
            // while resultarr holds only query results and standardreportarr only standard-report
            // results.
            for(int i = 0; i < CrqList.size(); i++){
                
                JSONObject crqListObject = (JSONObject)CrqList.get(i);

                String crqName = (String)crqListObject.get("crqName");
                String type = (String)crqListObject.get("type");
                
                if(crqListObject.get("type").toString().toLowerCase().equals("standardreport"))
                {
                        JSONArray standardreportarr  = new JSONArray();
			// Standard reports run through a handler loaded by name, each call getting the epoch
			// strings and the crqList entry itself.
			Class<?> clazz = Class.forName("com.dorrerio.nv.specialreport.NVSpecialReportHandler");
			Object obj = clazz.getDeclaredConstructor().newInstance();
			
			Method m1 = clazz.getMethod("execute", String.class, String.class, JSONObject.class);

                        JSONObject standardjson = crqListObject;
                       
                        JSONArray repData = (JSONArray) m1.invoke(obj, startDateEpoch, endDateEpoch, standardjson);
                        
                        Method m2 = clazz.getMethod("getHeaders", JSONObject.class);

                        JSONArray resultKeysArr = (JSONArray) m2.invoke(obj, standardjson);
                        JSONArray standardReportArray = new JSONArray();
                        // When the handler returns headers, rows and headers go into one object
                        // inside a one-element array; otherwise the raw rows are added.
                        if(resultKeysArr != null) {
                            JSONObject rData = new JSONObject();
                            rData.put("Response Page Report Header", resultKeysArr);
                            rData.put("Response Page Report", repData);
                            standardReportArray.add(rData);
                            
                            jarrstandardreport.add(standardReportArray);
                        }
                        else{
                            
                            jarrstandardreport.add(repData);
                        }
                    
                        // Makes repeated standard-report names unique by suffixing a counter to
                        // the original name: with "Load" already listed, the next becomes "Load1",
                        // then "Load2".
                        int count = 1;
                        while(jsonarrdatasetname.contains(crqName))
                        {
                            crqName = (String) crqListObject.get("crqName") + Integer.toString(count);
                            count++;
                        }
                        jsonarrdatasetname.add(crqName);
                        
                }
                else if(crqListObject.get("type").toString().toLowerCase().equals("standard"))
                {
                    JSONObject crqobj = (JSONObject) parser.parse(new FileReader(dirPath+"customreports/"+crqName+".crq"));
                    if(crqobj.containsKey("query"))
                    crqobj.put("query", ((String)crqobj.get("query")).replace(" %26 "," & "));
                    jarr.add(crqobj);
                    String s = (String)crqobj.get("name");
                    jsonarrdatasetname.add(s);
                }
                else if(crqListObject.get("type").toString().toLowerCase().equals("default"))
                {
                    JSONObject crqobj = (JSONObject) parser.parse(new FileReader(dirPath+"customreports/default/"+crqName+".crq"));
                   
                    
                    if(crqobj.containsKey("query"))
                    crqobj.put("query", ((String)crqobj.get("query")).replace(" %26 "," & "));
                    
                    // Default and per-user queries get their list values quoted; "standard"
                    // queries do not.
                    crqaddSingleQuotes(crqobj);
                    
                    jarr.add(crqobj);
                    String s = (String)crqobj.get("name");
                    jsonarrdatasetname.add(s);
                }
                else
                {
                    String createdby = user;
                    // An entry's own userName overrides the default owner directory.
                    if(crqListObject.get("userName") != null)
                        createdby=crqListObject.get("userName").toString();
                   
                    JSONObject crqobj = (JSONObject) parser.parse(new FileReader(dirPath+"customreports/"+createdby+"/"+crqName+".crq"));
                    if(crqobj.containsKey("query"))
                    crqobj.put("query", ((String)crqobj.get("query")).replace(" %26 "," & "));
                    
                    crqaddSingleQuotes(crqobj);
                    
                    jarr.add(crqobj);
                    String s = (String)crqobj.get("name");
                    jsonarrdatasetname.add(s);
                }
                    
            }
            
            // All collected query definitions run in one builder call over the same time range and
            // paging settings.
            JSONArray resultarr = new NVCustomQueryBuilder(Long.parseLong(startDateEpoch), Long.parseLong(endDateEpoch), useAggregate, startindex, maxrows, isAllSolrData).createExecuteTemplateReport(jarr);
            returnjsonobj.put("isAllData", isAllSolrData);
            returnjsonobj.put("resultarr",resultarr);
            returnjsonobj.put("datasetname", jsonarrdatasetname);
            returnjsonobj.put("standardreportarr", jarrstandardreport);
        
        }catch(Exception ex)
        {
            Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
            returnjsonobj = new JSONObject();
        }
        
        return returnjsonobj;
    }
    
    /**
     * Walks filters.operands and quotes list values in each operand's nested operands. A missing
     * filters or operands key throws and is logged, leaving operands already processed changed.
     */
    public void crqaddSingleQuotes(JSONObject crqobj)
    {
        try
        {
        JSONObject filtersobj = (JSONObject)crqobj.get("filters");


        JSONArray operandarr = (JSONArray)filtersobj.get("operands");
        
            for(int j = 0 ; j<operandarr.size();j++)
            {
                JSONObject operand = (JSONObject)operandarr.get(j);
                getoperand(operand);

            }
        }catch(Exception ex)
        {
            Log.stackTraceLog(className, "", "", "", "crqaddSingleQuotes Exception - ", ex);
        }
    }
    
    /**
     * Rewrites only inner operands of type 102 whose value is not "()". JSON integers parse as
     * Long, so the cast works; a missing type throws, and crqaddSingleQuotes' catch stops the
     * remaining operands.
     */
    public void getoperand(JSONObject operand )
    {
        JSONObject value = (JSONObject)operand.get("value");
        JSONArray innerOperands = (JSONArray)value.get("operands");

        String s1 = "";
        JSONObject opjson = null ;
        for(int i =0;i<innerOperands.size();i++)
        {
              JSONObject innerOperand = (JSONObject)innerOperands.get(i);
              long type = (long)innerOperand.get("type");

              if(type == 102 && !((String)innerOperand.get("value")).equals("()"))
              {
                  addSingleQuotes(innerOperand, (String)innerOperand.get("value"));
              }

        }
    }
    
    /**
     * Each run matching the character class becomes a quoted item, e.g. "(abc, 12)" becomes
     * "('abc','12')"; with no match the value becomes "()".
     */
    public void addSingleQuotes(JSONObject listobj, String stringval)
    {
        
        Pattern pattern = Pattern.compile("[a-zA-Z-90-9]+");
 
        // Create a matcher with an input string
        Matcher matcher = pattern.matcher(stringval);
        boolean result = matcher.find();
        StringBuilder sb = new StringBuilder();
        while(result) {
            if(sb.length() > 0) {
               sb.append(',');
            }
            sb.append("'").append(matcher.group()).append("'");
            result = matcher.find();
        }
        listobj.put("value", '('+sb.toString()+')');
        
        
    }
    
    /**
     * Creates the tmp directory if needed and overwrites <fname>.json; if mkdirs fails only a
     * message is printed and the write's exception is logged.
     */
    public void writejsonintofile(JSONObject data, String fname)
    {
        String path = Config.getWorkPath() + "/webapps/netvision/logs/tmp/";
        try
        {
            File file = new File(path);
            if(!file.exists())
            {
                if (file.mkdirs()) 
                {
                  System.out.println("Directory is created!");
                } else {
                  System.out.println("Failed to create directory!");
                }
            }
            
            File target = new File(file+"/"+fname+".json");
            // Rejects names such as "../x" that would resolve outside the tmp directory.
            if(!isWithin(file, target))
            {
                Log.errorLog(className, "writejsonintofile", "", "", "Invalid template name - " + fname);
                return;
            }
            
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(target))) 
            {
                writer.write(data.toJSONString());
            }
        }catch(Exception ex)
            {
                Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
            }
    }
    
    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
     * it literally, e.g. a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String value)
    {
        return "'" + value.replace("'", "'\\''") + "'";
    }
    
    /**
     * Canonical paths resolve ".." and links before comparing. The added separator stops base
     * "/tmp/a" from matching "/tmp/ab", and a target equal to the base returns false. An
     * IOException also returns false.
     */
    private static boolean isWithin(File base, File target)
    {
        try
        {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        }
        catch(IOException ex)
        {
            Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
            return false;
        }
    }
    
    
}
