/*
 * Turns a JSON string into a tree of CollectionEntry objects and fills a JXLS spreadsheet template
 * with the list found under the configured data-model key. Each entry point parses through
 * parseJSONResult, which delegates to the recursive readJsonData, then pulls the list under
 * dataModelName. That list is always bound in the JXLS context as "collections", whatever the key
 * is called. The result goes to a file via writeReport or straight to an HTTP response. Template
 * and output locations are built from Config.getWorkEnvPath(), and errors are logged rather than
 * thrown to callers.
 */
package com.dorrerio.template.jxls;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.jxls.common.Context;
import org.jxls.extension.CavJxlsHelper;

public class NVTemplateReportBuilder extends CollectionEntry {

    private String className = "NVTemplateReportBuilder"; //for logger
    private String dataModelName = ""; //the key that occurs in jxls template file
    private String srcFileName = ""; //template file name
    private String destFilePath = ""; //path of the generated report
    /**
     * Rounds decimal scalars to at most two fraction digits; US symbols keep the separator a dot
     * so Double.parseDouble can read the formatted text back.
     */
    private DecimalFormat decimalFormat = null;

    /**
     * Stores the key to extract from the parsed JSON, the template's file name, and the output
     * path used by parseAndGenerateHandler.
     */
    public NVTemplateReportBuilder(String dataModelName, String srcFileName, String destFilePath) {
        Log.debugLog(className, "constructor", "", "", "arguments- dataModelName: " + dataModelName + ",srcFileName: " + srcFileName + ",destFilePath: " + destFilePath);
        this.dataModelName = dataModelName;
        this.srcFileName = srcFileName;
        this.destFilePath = destFilePath;
        decimalFormat = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
    }

    /**
     * Any failure, including a null result from parseJSONResult, lands in the catch below and is
     * only logged.
     */
    public void parseAndGenerateHandler(String resultData) {
        Log.debugLog(className, "parseAndGenerateHandler", "", "", "Method called.");
        try {
            // The key's value is a List only when the JSON holds an array under dataModelName,
            // because readJsonData stores arrays as ArrayList<CollectionEntry>.
            List<CollectionEntry> collectionList = (List<CollectionEntry>) parseJSONResult(resultData).getProperty(dataModelName);
            generateReport(collectionList);

        } catch (Exception e) {
            Log.stackTraceLog(className, "parseAndGenerateHandler", "", "", "Exception : ", e);
        }
    }

    private void generateReport(Object collectionList) {
        Log.debugLog(className, "generateReport", "", "", "Method called.");

        try {
            // Ends with a separator so the class loader in writeReport treats the path as a
            // directory holding the templates.
            String TemplatesPath = Config.getWorkEnvPath() + File.separator + "webapps" + File.separator + "reports" + File.separator + "templatereports" + File.separator + "xls" + File.separator;
            writeReport(TemplatesPath, destFilePath, collectionList);

        } catch (Exception e) {
            e.printStackTrace();
            Log.stackTraceLog(className, "generateReport", "", "", "Exception : ", e);
        }

    }

    /**
     * Fills the template srcFileName under templatesPath into outFilePath. getResourceAsStream
     * returns null when the template is absent.
     */
    private void writeReport(String templatesPath, String outFilePath, Object collectionList) throws Exception {
        // The class loader is rooted at the template directory, so srcFileName is resolved
        // relative to it. Try-with-resources closes the output stream, then the template stream,
        // then the loader.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{new URL("file:" + templatesPath)});
             InputStream is = loader.getResourceAsStream(srcFileName);
             FileOutputStream os = new FileOutputStream(outFilePath)) {

            Context context = new Context();
            // The template must refer to the data as "collections"; dataModelName only picks which
            // JSON key supplies it.
            context.putVar("collections", collectionList);
            CavJxlsHelper.getInstance().processTemplate(is, os, context);
        }
    }

    /**
     * Returns null if the JSON cannot be parsed, because the exception is logged and swallowed
     * here.
     */
    public CollectionEntry parseJSONResult(String resultdata) {
        Log.debugLog(className, "parseJSONResult", "", "", "Method called.");
        System.out.println("parseJSONResult | resultdata : "+resultdata);
        
        CollectionEntry collectionEntry = null;
        try {
            JsonParser jp = new JsonFactory().createJsonParser(resultdata);
            // readValueAsTree needs a codec set on the parser, and the ObjectMapper supplies it.
            jp.setCodec(new ObjectMapper());
            JsonNode rootNode = jp.readValueAsTree();
            collectionEntry = readJsonData(rootNode);
        } catch (Exception e) {
            Log.stackTraceLog(className, "parseJSONResult", "", "", "Exception : ", e);
        }
        return collectionEntry;
    }

    /**
     * Walks the fields of an object node and maps each to a property. Nested objects recurse into
     * a new CollectionEntry, arrays become a list of entries, and scalars are converted from their
     * text form. An exception mid-walk is logged, and the partly filled entry is still returned.
     */
    private CollectionEntry readJsonData(JsonNode rootNode) {  //read values 
        CollectionEntry collectionEntry = new CollectionEntry();
        JsonNode valueObj;
        
        Class clazz = JsonNode.class;
        // Prints which jar or directory the Jackson JsonNode class was loaded from, to help
        // diagnose classpath clashes.
        System.out.println("readJsonData called, jackson jar file is at - "+clazz.getResource( '/' +clazz.getName().replace( '.', '/' ) + ".class" ));

        try {
            Iterator<Map.Entry<String, JsonNode>> iterator = rootNode.getFields();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonNode> entry = iterator.next();
                if (entry.getValue().isObject()) {
                    collectionEntry.setProperty(entry.getKey(), readJsonData(entry.getValue()));
                } else if (entry.getValue().isArray()) {
                    Iterator<JsonNode> iter = entry.getValue().getElements();
                    List<CollectionEntry> arrayOfEntries = new ArrayList<CollectionEntry>();
                    while (iter.hasNext()) {
                        valueObj = iter.next();
                        if (valueObj.isObject()) {
                            arrayOfEntries.add(readJsonData(valueObj));
                        } else if (valueObj.isArray()) {
                            arrayOfEntries.add(readJsonData(valueObj));
                        } else {
                            // Scalars directly inside an array, such as numbers or strings, are
                            // skipped and only logged, so [1,2] yields an empty list.
                            Log.debugLog(className, "readJsonData", "", "", "wrong format for " + valueObj);

                        }

                    }

                    collectionEntry.setProperty(entry.getKey(), arrayOfEntries);
                    Log.debugLog(className, "readJsonData", "", "", "entry: " + entry.getKey() + ", value: " + arrayOfEntries);
                } else {
                    // Text nodes render with surrounding quotes, so the quotes are stripped before
                    // the type checks. A value of "abc" becomes abc.
                    String value = entry.getValue().toString().trim().replaceAll("\"", "");

                    // The length limit keeps Integer.parseInt in range. For example, 1500 becomes
                    // an Integer, while 1234567890 (ten digits) fails here, does not match the
                    // decimal pattern, and is stored as a String. Negative numbers also fall
                    // through and stay Strings.
                    if (value.matches("[0-9]+") && value.length() < 10) {
                        collectionEntry.setProperty(entry.getKey(), Integer.parseInt(value));
                    } else if (Pattern.matches("([0-9]*)\\.([0-9]*)", value)) {
                        collectionEntry.setProperty(entry.getKey(), Double.parseDouble(decimalFormat.format(Double.parseDouble(value))));
                    } else if (value.toLowerCase().equals("null")) {
                        collectionEntry.setProperty(entry.getKey(), "");
                    } else {
                        collectionEntry.setProperty(entry.getKey(), value);
                    }
                }
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "readJsonData", "", "", "Exception : ", e);
        }
        return collectionEntry;
    }

    /**
     * Runs a standalone report from command-line arguments: the first is the template name and the
     * second is the output path, with defaults used when either is absent.
     */
    public static void main(String[] args) {
        String NS_monitor = "{\"result\":[{\"name\":\"IT\",\"chief\":{\"name\":\"Derek\",\"age\":35,\"payment\":3000,\"bonus\":0.30},\"staff\":[{\"name\":\"Elsa\",\"age\":28,\"payment\":1500,\"bonus\":0.15},{\"name\":\"Oleg\",\"age\":32,\"payment\":2300,\"bonus\":0.25},{\"name\":\"Neil\",\"age\":34,\"payment\":2500,\"bonus\":0.00},{\"name\":\"Maria\",\"age\":34,\"payment\":1700,\"bonus\":0.15},{\"name\":\"John\",\"age\":35,\"payment\":2800,\"bonus\":0.20}]},{\"name\":\"HR\",\"chief\":{\"name\":\"Derek\",\"age\":35,\"payment\":3000,\"bonus\":0.30},\"staff\":[{\"name\":\"Elsa\",\"age\":28,\"payment\":1500,\"bonus\":0.15},{\"name\":\"Oleg\",\"age\":32,\"payment\":2300,\"bonus\":0.25},{\"name\":\"Neil\",\"age\":34,\"payment\":2500,\"bonus\":0.00},{\"name\":\"Maria\",\"age\":34,\"payment\":1700,\"bonus\":0.15},{\"name\":\"John\",\"age\":35,\"payment\":2800,\"bonus\":0.20}]}]}";

        // args: [template under $NS_WDIR/webapps/reports/templatereports/xls/] [output file]
        NVTemplateReportBuilder ntrb = new NVTemplateReportBuilder("result", args.length > 0 ? args[0] : "each_if_demo_sep.xls", args.length > 1 ? args[1] : "C:\\Users\\demo-user\\Desktop\\JXLSDemo\\each_if_demo_output.xls");
        // The top-level "result" array holds one object whose "staff" and "ordertotal" arrays
        // become nested lists inside that entry.
        String sampleJson = "{\"result\":[{\"staff\":[{\"name\":\"Elsa\",\"age\":28,\"payment\":1500,\"bonus\":0.15},{\"name\":\"Oleg\",\"age\":32,\"payment\":2300,\"bonus\":0.25},{\"name\":\"Neil\",\"age\":34,\"payment\":2500,\"bonus\":0},{\"name\":\"Maria\",\"age\":34,\"payment\":1700,\"bonus\":0.15},{\"name\":\"John\",\"age\":35,\"payment\":2800,\"bonus\":0.2}],\"ordertotal\":[{\"name\":\"Elsa\",\"age\":28,\"payment\":1500,\"bonus\":0.15},{\"name\":\"Oleg\",\"age\":32,\"payment\":2300,\"bonus\":0.25},{\"name\":\"Neil\",\"age\":34,\"payment\":2500,\"bonus\":0},{\"name\":\"Maria\",\"age\":34,\"payment\":1700,\"bonus\":0.15},{\"name\":\"John\",\"age\":35,\"payment\":2800,\"bonus\":0.2}]}]}";
        ntrb.parseAndGenerateHandler(sampleJson);
    }

    /**
     * Streams the filled template directly to the HTTP response as an Excel attachment named
     * exportedfilename, reading templates from a different directory than writeReport.
     */
    public void exportReport(String resultData, HttpServletResponse response, String exportedfilename) {
        Log.debugLog(className, "exportReport", "", "", "Method called.");

        try {
            
            List<CollectionEntry> collectionList = (List<CollectionEntry>) parseJSONResult(resultData).getProperty(dataModelName);
            String xlsxFilesPath = Config.getWorkEnvPath() + File.separator + "webapps" + File.separator + "netvision" + File.separator + "samples" + File.separator + "systemTemplates" + File.separator;

            try (URLClassLoader loader = new URLClassLoader(new URL[]{new URL("file:" + xlsxFilesPath)});
                 InputStream is = loader.getResourceAsStream(srcFileName)) {
                // The response stream is not in the try-with-resources, so it is left open for the
                // servlet container to manage.
                ServletOutputStream os = response.getOutputStream();
                response.setContentType("application/vnd.ms-excel");
                // The content type and headers are set before processTemplate writes any bytes,
                // because headers cannot change once the response is committed.
                response.setHeader("Content-Disposition", "attachment; filename=\""+exportedfilename+"\"");
        

                Context context = new Context();
                context.putVar("collections", collectionList);
                CavJxlsHelper.getInstance().processTemplate(is, os, context);
            }

        } catch (Exception e) {

            e.printStackTrace();
            Log.stackTraceLog(className, "exportReport", "", "", "Exception : ", e);
        }

    }

    /**
     * Reads the template from the reports logs directory and writes the result into genreports
     * under the same file name as the template.
     */
    public void exportSessionReport(String resultData,String scenarioName,String xlsfileNames) {
        
        try {
            List<CollectionEntry> collectionList = (List<CollectionEntry>) parseJSONResult(resultData).getProperty(dataModelName);
            String logsDirPath = Config.getWorkEnvPath() + File.separator + "webapps" + File.separator + "reports" + File.separator + "logs" + File.separator;
            String genFilePath = Config.getWorkEnvPath() + File.separator + "webapps"+File.separator+"reports"+File.separator+"genreports"+File.separator+srcFileName;
            writeReport(logsDirPath, genFilePath, collectionList);

        } catch (Exception e) {

            e.printStackTrace();
            Log.stackTraceLog(className, "exportReport", "", "", "Exception : ", e);
        }
    }
}
