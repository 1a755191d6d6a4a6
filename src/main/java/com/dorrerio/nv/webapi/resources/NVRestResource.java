/*
 * Serves the JSON REST API under /webapi. Most endpoints read their inputs from a
 * ResourceFilterBean or straight from the servlet request, hand them to one service object and
 * return that result unchanged. Several endpoints check whether the data lives on another cluster
 * node, through a session id or a slave id. When it does, they fetch the response from that node
 * with ClusterRedirectRequestController and answer locally only when it does not. The report and
 * baseline endpoints load their worker classes by name and call them through reflection. The
 * file-reading endpoints resolve paths under Config.getHPDRootPath() and pass them through
 * isInsideFolder before opening anything. The export endpoints write the file body into the
 * HttpServletResponse themselves and return null.
 */
package com.dorrerio.nv.webapi.resources;

import com.dorrerio.nv.db.ClusterRedirectRequestController;
import com.dorrerio.nv.db.HAR;
import com.dorrerio.nv.db.NVCluster;
import com.dorrerio.nv.db.NVCustomReportData;
import com.dorrerio.nv.db.NVDashboardDrillDownHandler;
import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.db.NVEventsData;
import com.dorrerio.nv.db.NVJSError;
import com.dorrerio.nv.db.NVMetadataService;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVSessionStat;
import com.dorrerio.nv.db.NVTransactionStat;
import com.dorrerio.nv.db.NVUserActionDetail;
import com.dorrerio.nv.db.NVUserActionParser;
import com.dorrerio.nv.dto.BaselineInputParam;
import com.dorrerio.nv.dto.NVClusterSlaveInfo;
import com.dorrerio.nv.dto.NVDomainBaselineDTO;
import com.dorrerio.nv.dto.NVPageBaselineDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVKeywordsParser;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.db.NVExecuteQuery;
import com.dorrerio.nv.webapi.model.NVAgentSettingsDTO;
import com.dorrerio.nv.webapi.model.NVAppNameandVersion;
import com.dorrerio.nv.webapi.model.NVBprocessDTO;
import com.dorrerio.nv.webapi.model.NVCallback;
import com.dorrerio.nv.webapi.model.NVCallbackVersion;
import com.dorrerio.nv.webapi.model.NVChannelDTO;
import com.dorrerio.nv.webapi.model.NVCheckPointDTO;
import com.dorrerio.nv.webapi.model.NVCrashRequestPageDTO;
import com.dorrerio.nv.webapi.model.NVCustomDTO;
import com.dorrerio.nv.webapi.model.NVEventDTO;
import com.dorrerio.nv.webapi.model.NVGoalDTO;
import com.dorrerio.nv.webapi.model.NVPageDTO;
import com.dorrerio.nv.webapi.model.NVParserDTO;
import com.dorrerio.nv.webapi.model.NVReplayRequestDTO;
import com.dorrerio.nv.webapi.model.NVRestStructure;
import com.dorrerio.nv.webapi.model.NVSessionAppCrashDTO;
import com.dorrerio.nv.webapi.model.NVSessionPagesDTO;
import com.dorrerio.nv.webapi.model.NVUserSegmentDTO;
import com.dorrerio.nv.webapi.model.NVUserSegmentRuleDTO;
import com.dorrerio.nv.webapi.model.NVVariationDTO;
import com.dorrerio.nv.webapi.resources.bean.FormDataDTO;
import com.dorrerio.nv.webapi.resources.bean.ResourceFilterBean;
import com.dorrerio.nv.webapi.resources.bean.UxConfigPOSTReqDTO;
import com.dorrerio.nv.webapi.services.BPTSDBDataStat;
import com.dorrerio.nv.webapi.services.FormTSDBDataStat;
import com.dorrerio.nv.webapi.services.NVActiveSessionsService;
import com.dorrerio.nv.webapi.services.NVAdHocReportList;
import com.dorrerio.nv.webapi.services.NVAdHocTemplateBuilder;
import com.dorrerio.nv.webapi.services.NVAgentProfileUtil;
import com.dorrerio.nv.webapi.services.NVAjaxControllerService;
import com.dorrerio.nv.webapi.services.NVAnnualRevenue;
import com.dorrerio.nv.webapi.services.NVAppConfigurationService;
import com.dorrerio.nv.webapi.services.NVAppCrashExportServices;
import com.dorrerio.nv.webapi.services.NVAuditLogger;
import com.dorrerio.nv.webapi.services.NVBProcess;
import com.dorrerio.nv.webapi.services.NVBackupCleaup;
import com.dorrerio.nv.webapi.services.NVBussinessProcess;
import com.dorrerio.nv.webapi.services.NVCallbackServices;
import com.dorrerio.nv.webapi.services.NVChannel;
import com.dorrerio.nv.webapi.services.NVCheckPoint;
import com.dorrerio.nv.webapi.services.NVConfigMongoDb;
import com.dorrerio.nv.webapi.services.NVCrashTab;
import com.dorrerio.nv.webapi.services.NVCustom;
import com.dorrerio.nv.webapi.services.NVCustomMetrics;
import com.dorrerio.nv.webapi.services.NVCustomQueryHandler;
import com.dorrerio.nv.webapi.services.NVCustomReportMetaData;
import com.dorrerio.nv.webapi.services.NVDataService;
import com.dorrerio.nv.webapi.services.NVDevicePerformance;
import com.dorrerio.nv.webapi.services.NVEventAggData;
import com.dorrerio.nv.webapi.services.NVEventImpact;
import com.dorrerio.nv.webapi.services.NVEvents;
import com.dorrerio.nv.webapi.services.NVExportCommonData;
import com.dorrerio.nv.webapi.services.NVExportProfilerServices;
import com.dorrerio.nv.webapi.services.NVExportRumAnalytics;
import com.dorrerio.nv.webapi.services.NVExportXLSBuilder;
import com.dorrerio.nv.webapi.services.NVFeedbackFilters;
import com.dorrerio.nv.webapi.services.NVFilterServices;
import com.dorrerio.nv.webapi.services.NVGoalSetup;
import com.dorrerio.nv.webapi.services.NVHeatMapData;
import com.dorrerio.nv.webapi.services.NVIntegrationProduct;
import com.dorrerio.nv.webapi.services.NVJSErrorService;
import com.dorrerio.nv.webapi.services.NVMarketAnalysis;
import com.dorrerio.nv.webapi.services.NVMethodTraceService;
import com.dorrerio.nv.webapi.services.NVMongoDbStoreAdminControl;
import com.dorrerio.nv.webapi.services.NVMultiDisc;
import com.dorrerio.nv.webapi.services.NVPage;
import com.dorrerio.nv.webapi.services.NVPageDetailImprovement;
import com.dorrerio.nv.webapi.services.NVPageDetailOptimization;
import com.dorrerio.nv.webapi.services.NVPagePerformance;
import com.dorrerio.nv.webapi.services.NVParser;
import com.dorrerio.nv.webapi.services.NVPathAnalysis;
import com.dorrerio.nv.webapi.services.NVReplayDataService;
import com.dorrerio.nv.webapi.services.NVRestService;
import com.dorrerio.nv.webapi.services.NVRevenueDataStats;
import com.dorrerio.nv.webapi.services.NVRevenuedatastat;
import com.dorrerio.nv.webapi.services.NVRumDataService;
import com.dorrerio.nv.webapi.services.NVScriptManagerService;
import com.dorrerio.nv.webapi.services.NVSimilarSessionStat;
import com.dorrerio.nv.webapi.services.NVSpecialReportService;
import com.dorrerio.nv.webapi.services.NVStoreAdminControl;
import com.dorrerio.nv.webapi.services.NVTaskSchedulerService;
import com.dorrerio.nv.webapi.services.NVTemplateReportGenerator;
import com.dorrerio.nv.webapi.services.NVTestCaseService;
import com.dorrerio.nv.webapi.services.NVUXIntegrationService;
import com.dorrerio.nv.webapi.services.NVUserSegment;
import com.dorrerio.nv.webapi.services.NVUxConfigService;
import com.dorrerio.nv.webapi.services.NVValidateSession;
import com.dorrerio.nv.webapi.services.NVVariation;
import com.dorrerio.nv.webapi.services.NVViewPathAnalysis;
import com.dorrerio.nv.webapi.services.NVWriteColumnService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URL;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BeanParam;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.DynamicReports;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

@Path("/webapi")
@Produces({ "application/json" })
public class NVRestResource
{
	// Tag passed as the class name to every Log call in this resource. It is static so that the
	// static isAdminUser can use it as well.
	private static final String className = "NVRestResource";
  //Creating RestService object for calling Services...
  NVRestService nvRestService = new NVRestService();
  //Creating NVActiveSessionsFilter Object for calling filter related services...
  NVFilterServices nvFilterServices = new NVFilterServices();	
  //Creating NVExecuteQuery Object for calling execute services...
  NVExecuteQuery nvExecuteQueryObj = new NVExecuteQuery();
  //Creating NVActiveSessionsService Object for calling ActiveSession related services...
  NVActiveSessionsService nvActiveSessionsService = new NVActiveSessionsService();
  //CREATE OBJECT FOR NVREVENUEDATASTAT TO CAlL ALL METHODS IN THAT CLASS
  NVRevenueDataStats revenueStats = new NVRevenueDataStats();
  // Each of these service fields is built once per resource instance and reused by every endpoint
  // that names it. This field and the improvement, optimization and annual-revenue fields below
  // all answer through getRevenueData, which receives only the raw filterCriteria string from the
  // request.
  NVPagePerformance pagePerformance = new NVPagePerformance();
  NVDataContainer container = new NVDataContainer();
  NVPageDetailImprovement pageImprovement = new NVPageDetailImprovement();
  NVPageDetailOptimization pageOptimization = new NVPageDetailOptimization();
  NVAnnualRevenue annualRevenue = new NVAnnualRevenue();
  NVPathAnalysis pathanalysis = new NVPathAnalysis();
  NVViewPathAnalysis nvViewPathAnalysis = new NVViewPathAnalysis();
  NVSimilarSessionStat nvSimilarSessObj = new NVSimilarSessionStat();
  // Built with a null constructor argument. It serves the httpRequestData, httpAggRequestData and
  // gethttpScatteredChartData endpoints, each of which passes it only the filter criteria.
  NVUserActionDetail httpRequest = new NVUserActionDetail(null);
  NVTransactionStat transaction = new NVTransactionStat();
  NVJSError jserror = new NVJSError();
  NVValidateSession nvValidateSession = new NVValidateSession();
  // Used only by handleStoreControl, after the optional admin check. Its handleRequest result is
  // serialized to JSON with Gson there rather than by the JAX-RS provider.
  NVStoreAdminControl nvStoreAdminControl = new NVStoreAdminControl();
  // Answers the metadata endpoint when the caller gives no remote address; a null result from it
  // becomes an empty JSON object there.
  NVMetadataService nvMetadataService = new NVMetadataService();
  // Used by getEventsdata, which feeds it session, duration, page id, page instance and event list
  // values read directly from the request parameters.
  NVEventsData nveventsdata = new NVEventsData();
  
  // Escapes text placed inside a double-quoted script string of an HTML page
  private static String escapeForScript(String value)
  {
	  // A null input returns null, so string concatenation at the call site prints the text null
	  // instead of throwing.
	  if (value == null)
		  return null;
	  // Backslashes are doubled first, so the backslashes added by the later replacements are not
	  // doubled again. Angle brackets become \x3c and \x3e so the text cannot close the
	  // surrounding script element. Example: a"<b becomes a\"\x3cb.
	  return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3c").replace(">", "\\x3e");
  }
  
  // Checks that a file path, once normalized, lies inside the given base folder
  private static boolean isInsideFolder(String baseDir, String filePath)
  {
	  // Both paths are made absolute and normalized before Path.startsWith compares them element
	  // by element. Example with base /data: /data/../etc/x normalizes to /etc/x and gives false.
	  // /data2/x also gives false, because /data2 is a different element from /data, not a longer
	  // string with the same prefix.
	  try
	  {
		  return new File(filePath).toPath().toAbsolutePath().normalize()
				  .startsWith(new File(baseDir).toPath().toAbsolutePath().normalize());
	  }
	  catch (Exception ex)
	  {
		  // Any failure while building either path, such as an InvalidPathException for characters
		  // the file system rejects, is treated as outside the folder.
		  return false;
	  }
  }
  
  // Builds an analysis report file for a time range and streams it back as a download. If the
  // analyzer finds no samples, the response is instead a small HTML page that shows an alert.
  // Failures are not returned to the caller; their stack traces go to the log file declared below.
  @GET
  @Path("/auto-analysis")
  public void autoAnalysis(@Context HttpServletRequest request,@Context HttpServletResponse response)throws IOException,ServletException
  {
	  // Stack traces from the reflected analyzer are printed here. PrintStream(File) truncates the
	  // file, so each failure replaces the previous one.
	  File logFile = new File(System.getProperty("NS_WDIR") + "/webapps/netvision/logs/tmp/AutoAnalysislog.txt");
	  	String startTime="",endTime="",format="",metricname="",script="";
	  	String channelName="",pageName="";
	  	startTime=request.getParameter("starttime");
	  	endTime=request.getParameter("endtime");
	  	format=request.getParameter("format");
	  	metricname=request.getParameter("metricname");
	  	channelName = request.getParameter("channelName");
	  	script= request.getParameter("script");
	  	pageName = request.getParameter("pageName");
	  	// JSON handed to the analyzer's parseArguments. metricname is inserted without quotes, so
	  	// it must already be a valid JSON value such as a number or a quoted string, while channel
	  	// and page are wrapped in quotes here.
	  	String res = "{\"channel\":\""+channelName+"\",\"metricName\":"+metricname+",\"pageName\":\""+pageName+"\"}";
	  	try
        {
	  	// Parses MM/dd/yy HH:mm:ss in the system time zone to milliseconds, divides down to
	  	// seconds and then subtracts Config.getCavEpochDiff(). Despite the variable names, the
	  	// results are seconds counted from that shifted epoch, and they are what the analyzer
	  	// constructor receives.
	  	long startTimeInMilliSecond = ExecutionDateTime.convertFormattedDateToMilliscond(startTime,"MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset())/1000- Config.getCavEpochDiff();
	  	long endTimeInMilliSecond = ExecutionDateTime.convertFormattedDateToMilliscond(endTime,"MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset())/1000 - Config.getCavEpochDiff();
	  	// Without a script parameter nothing is generated and the response is left empty, apart
	  	// from any exception logging.
	  	if (script != null)
		{
	  		String str=res;
	  		String path = System.getProperty("NS_WDIR");
	  		// The current time in milliseconds makes each temporary file name distinct. The format
	  		// parameter doubles as the file extension and as the exporter choice below.
	  		String fileName = "autoanalysis-report."+System.currentTimeMillis()+"."+format;
			path = path + "/webapps/netvision/logs/tmp/"+fileName;
			String pathCheck=System.getProperty("NS_WDIR");
			pathCheck=pathCheck+"/webapps/netvision/logs/tmp";
			// The temp folder is created on demand so the exporter has somewhere to write the
			// report.
			File f=new File(pathCheck);
			if(f.exists()==false)
			{
				f.mkdirs();
			}
	  		Class<?> scriptClass;
			// The analyzer is loaded by name at run time. Its constructor takes the two long
			// second values computed above, in start, end order.
			scriptClass = Class.forName("com.dorrerio.rum.aaer.RumMetricCommonAnalyzingScript");
	  		Object obj=scriptClass.getDeclaredConstructor(long.class,long.class).newInstance(startTimeInMilliSecond,endTimeInMilliSecond);
	  		Method parseArguments=scriptClass.getMethod("parseArguments", String.class);
	  		Method generate=scriptClass.getMethod("generate", String.class, String.class);
	  		// parseArguments must return true before generate is called. A false result goes to
	  		// the HTML no-data branch instead of producing a file.
	  		boolean flag=(boolean)parseArguments.invoke(obj, str);
	  		JasperReportBuilder rep;
	  		if(flag==true)
	  		{
		        rep=(JasperReportBuilder)generate.invoke(obj,startTime,endTime);
		        // After generate runs, its private exceedingStatement field is read by reflection.
		        // The text is Base64 encoded so that line breaks or non-ASCII characters cannot
		        // break the RcaSummary response header.
		        Field fields=scriptClass.getDeclaredField("exceedingStatement");
		        fields.setAccessible(true);
		        String exceedingStatement=(String)fields.get(obj);
		        byte[] bytesEncoded = Base64.getEncoder().encode(exceedingStatement.getBytes());
		        // Only pdf and docx produce a file. Any other format writes nothing to path, so
		        // opening it below throws FileNotFoundException, which the generic catch logs.
		        if(format.equals("pdf"))
		        {
		        rep.toPdf(DynamicReports.export.pdfExporter(path));
		        }
		        else if(format.equals("docx")){
		        rep.toDocx(DynamicReports.export.docxExporter(path));
		        }
		        File file=new File(path);
		        System.out.println(file.length()+"SIZE");
		        response.setContentType("application/pdf");
				response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\""); 
				response.addHeader("RcaSummary",new String(bytesEncoded));

		    	// The report is copied one byte at a time into the servlet output. The temp file
		    	// is deleted inside the same try block, so it is removed only after the copy has
		    	// finished without an exception.
		    	try (InputStream input = new FileInputStream(path); OutputStream output = response.getOutputStream()) {
		    	    	int bt;
						while ((bt = input.read()) != -1) {
						    output.write(bt);
						}
					File file1 = new File(path);
						if(file1.exists()){ 
							file1.delete();
							}
		    	    }
	  		}
	  		else
	  		{	
	  			// The no-data page shows a browser alert and closes its window. Both times pass
	  			// through escapeForScript, because they are placed inside a double-quoted script
	  			// string.
	  			response.setContentType("text/html");
	  			 String errorMsg = "<html>"
	  					    + "<head>"
	  					    + "<script>"
	  					    + "alert(\"Error: NO SAMPLE DATA FOUND BETWEEN " + escapeForScript(startTime) + "and" + escapeForScript(endTime) + "\");"
	  					    + "window.close();"
	  					    + "</script>"
	  					    + "</head>"
	  					    + "</html>";

	  					response.getWriter().write(errorMsg);
	  					response.getWriter().flush();
	  					response.getWriter().close();
	  		}

	  }
       }catch (InvocationTargetException ite) {
			PrintStream ps = new PrintStream(logFile);
			ite.getCause().printStackTrace(ps);
			ps.close();
		}
		catch(NullPointerException ex)
		{
			Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
			PrintStream ps = new PrintStream(logFile);
			ex.printStackTrace(ps);
			ps.close();
		}
		       catch (Exception ex) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
			PrintStream ps = new PrintStream(logFile);
			ex.printStackTrace(ps);
			ps.close();
		}
  }
  
// Asks the reflected baseline generator to build a baseline for the from and to values of the
// posted bean. The answer is {"SUCCESS":true} only when the generator returns true; a false result
// or any exception gives {"SUCCESS":false}.
@POST
@Path("/baseline")
	public String generateBaseline(BaselineInputParam beanObject)
	{
	  String baseline="{\"SUCCESS\":false}";
	  System.out.println("INSIDE GENERATEDBASELINE FUNCTION");
	  String simpleDateFormat ="MM/dd/yyyy";
	  SimpleDateFormat formatter = new SimpleDateFormat(simpleDateFormat);
	  try 
	  {
		  Class<?> baselineClass=Class.forName("com.dorrerio.rum.aaer.BaselineGeneration");
		  System.out.println(baselineClass.getName());
		  Object obj=baselineClass.getConstructor().newInstance();
		  Method generateBaseline=baselineClass.getMethod("generateBaseline",String.class,String.class);
		  // The reflected method returns a Boolean object, which the cast unboxes. A null return
		  // would throw here and end in the catch with the failure JSON.
		  boolean response=(boolean)generateBaseline.invoke(obj, beanObject.getFrom(),beanObject.getTo());
		if(response==true)
		{
		    System.out.println("CORRECT CONDITION");
		    baseline="{\"SUCCESS\":true}";
		    return baseline;
		}
		else
		{
			System.out.println("FAILURE CONDITION");
		    baseline="{\"SUCCESS\":false}";
		    return baseline;
		}
		
	  }

	  catch(Exception ex)
	  {
		  Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
		  return baseline;
	  }
	}
// Hands the posted page baseline rows to the generator's baselinePageModification. Success means
// only that the call did not throw, because the method's return value is ignored.
@PUT
@Path("/pageBaseline")
public String pageBaseline(NVPageBaselineDTO[] arrayObj) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, ClassNotFoundException, InstantiationException
{
	System.out.println("INSIDE PAGE BASELINE FUNCTION");
	String baseline="{\"SUCCESS\":false}";
	try 
	{
		Class<?> baselineClass = Class.forName("com.dorrerio.rum.aaer.BaselineGeneration");
		  System.out.println(baselineClass.getName());
		  Object obj=baselineClass.getConstructor().newInstance();
		  Method updatePage=baselineClass.getMethod("baselinePageModification",NVPageBaselineDTO[].class);
		  // The array is wrapped in an Object[] so that Method.invoke passes it as the single
		  // argument. Otherwise invoke's varargs would spread the elements as separate arguments.
		  updatePage.invoke(obj, new Object[]{arrayObj} );
		  baseline="{\"SUCCESS\":true}";
		  return baseline;
		
	} 
	catch (Exception ex)
	{
		Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
	}
	
	return baseline;
}
// Same flow as the page variant, for domain baseline rows sent to baselineDomainModification.
@PUT
@Path("/domainBaseline")
public String domainBaseline(NVDomainBaselineDTO[] arrayObj) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, ClassNotFoundException, InstantiationException
{
	System.out.println("INSIDE Domain BASELINE FUNCTION");
	String baseline="{\"SUCCESS\":false}";
	try
	{
		  Class<?> baselineClass = Class.forName("com.dorrerio.rum.aaer.BaselineGeneration");
		  System.out.println(baselineClass.getName());
		  Object obj=baselineClass.getConstructor().newInstance();
		  Method updateDomain=baselineClass.getMethod("baselineDomainModification",NVDomainBaselineDTO[].class);
		  // Wrapped in an Object[] for the same varargs reason as in the page variant.
		  updateDomain.invoke(obj, new Object[]{arrayObj} );
		  baseline="{\"SUCCESS\":true}";
		  return baseline;
	} 
	catch (Exception ex) 
	{
		Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
	}
	
	return baseline;
}
// Returns the stored page baselines as the string built by the generator's loadPageBaseline. There
// is no catch block, so reflection failures propagate out to the JAX-RS runtime.
@GET
@Path("/pageBaseline")
public String pageBaseline() throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException, IOException
{
	System.out.println("INSIDE PAGE BASELINE FUNCTION,Request GET");
	Class<?> baselineClass = Class.forName("com.dorrerio.rum.aaer.BaselineGeneration");
	  System.out.println(baselineClass.getName());
	  Object obj=baselineClass.getConstructor().newInstance();
	  Method loadPageBaseline=baselineClass.getMethod("loadPageBaseline");
	  return (String) loadPageBaseline.invoke(obj);
}

// Domain counterpart of the GET page baseline endpoint; it also lets reflection exceptions
// propagate out of the method.
@GET
@Path("/domainBaseline")
public String domainBaseline() throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException, IOException
{
	System.out.println("INSIDE DOMAIN BASELINE FUNCTION,Request GET");
	Class<?> baselineClass = Class.forName("com.dorrerio.rum.aaer.BaselineGeneration");
	  System.out.println(baselineClass.getName());
	  Object obj=baselineClass.getConstructor().newInstance();
	  Method loadDomainBaseline=baselineClass.getMethod("loadDomainBaseline");
	  return (String)loadDomainBaseline.invoke(obj);
}
// Runs the stand-alone parser class for a time window and returns its string result, or the text
// error on any exception. The window is converted to seconds on the same shifted epoch as the
// auto-analysis report.
@GET
@Path("/startStandaloneParser")
public String startStandaloneParser(@Context HttpServletRequest request,@Context HttpServletResponse response) throws InterruptedException, IOException
{
	String result="";
	try
	{
	String startTime=request.getParameter("startTime");
	String endTime=request.getParameter("endTime");
	String aprofName=request.getParameter("aprof_name");
	String debugFileName=request.getParameter("debug_file");
	String defaultAprof="nvaggregatemapparser.aprof";
	// A missing or empty aprof_name falls back to the default profile file name.
	if(aprofName==null || aprofName.equalsIgnoreCase(""))
	{
		aprofName=defaultAprof;
	}
	long startTimeInMS=ExecutionDateTime.convertFormattedDateToMilliscond(startTime,
			"MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset())/1000- Config.getCavEpochDiff();
	long endTimeInMS=ExecutionDateTime.convertFormattedDateToMilliscond(endTime,
			"MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset())/1000 - Config.getCavEpochDiff();
	String smartFoxRoot = Config.getWorkPath();
	// The work path is split on slashes and its fourth element is taken. Example: /home/cav/work/x
	// splits to "", home, cav, work, x, so index 3 is work. A path with fewer elements throws
	// ArrayIndexOutOfBoundsException, which the catch turns into error.
	String[] arrFolderPath = smartFoxRoot.split("/");
	String workPathName = arrFolderPath[3];
	String commandargs=" -f"+" "+aprofName+" "+"-s"+" "+startTimeInMS+" "+"-e"+" "+endTimeInMS+" "+"-l"+" "+debugFileName;
	// The parser receives its inputs as one JSON object with the keys aprof_name, startTimeinMs,
	// endTimeinMs and debug_file. The time values are the shifted second counts computed above.
	JsonObject jobj= new JsonObject();
	jobj.addProperty("aprof_name", aprofName);
	jobj.addProperty("startTimeinMs", startTimeInMS);
	jobj.addProperty("endTimeinMs", endTimeInMS);
	jobj.addProperty("debug_file", debugFileName);
	String params= jobj.toString();
	System.out.println("startTime"+startTime+"IN MS"+startTimeInMS+"endTime"+endTime+"IN MS"+endTimeInMS+"aprof_name"+aprofName+ " debug_file"+debugFileName);
	Log.debugLog(className, "startStandaloneParser", "", "", "startTime"+startTime+"IN MS"+startTimeInMS+"endTime"+endTime+"IN MS"+endTimeInMS+"aprof_name"+aprofName+ " debug_file"+debugFileName);
	System.out.println(params);
	Log.debugLog(className, "startStandaloneParser", "", "", "commandArgs:"+params);
	// The parser class is loaded by name and needs a public no-argument constructor and a
	// standAloneParser(String) method.
	Class<?> parserClass=Class.forName("com.dorrerio.nv.webapi.services.StandaloneParser");
	System.out.println(parserClass.getName());
	Object obj=parserClass.getConstructor().newInstance();
	Method loaddataMethod=parserClass.getMethod("standAloneParser",String.class);
	result=(String) loaddataMethod.invoke(obj,params);
	}
	catch(Exception ex)
	{
		Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
		ex.printStackTrace();
		result="error";
	}
	System.out.println(result);
	return result;
}
@GET
@Path("/crashprequestpage")
public NVRestStructure  getCrashRequestDetails(@BeanParam ResourceFilterBean resourceFilterBeanObject) throws ParseException{

    //We getting the crash request page details from the restService
    return nvRestService.getCrashRequestDetails(resourceFilterBeanObject.getStartTime(),resourceFilterBeanObject.getEndTime(),resourceFilterBeanObject.getLimit(),resourceFilterBeanObject.getOffset(),resourceFilterBeanObject.getFilterCriteria());	
  } 

  @GET
  @Path("/sessionfilter")
  public NVRestStructure getSessionInfo(@BeanParam ResourceFilterBean resourceFilterBeanObject){

      // Passes only the filterCriteria string on; all other bean fields are ignored here.
      return nvFilterServices.getSessionInfo(resourceFilterBeanObject.getFilterCriteria());
     } 
  @GET
  @Path("/pagedetail")
  public List<NVSessionPagesDTO> getPageInfo(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
    return nvExecuteQueryObj.getPageInfo(resourceFilterBeanObject.getFilterCriteria());
} 
  @GET
  @Path("/activesessions")
  public NVRestStructure getActiveSessions(@BeanParam ResourceFilterBean resourceFilterBeanObject){
    // Forwards filter, paging, opcode, slaveOnly and channel values to the active-session service
    // in the order it expects.
    return nvActiveSessionsService.getActiveSessions(resourceFilterBeanObject.getFilterCriteria(),resourceFilterBeanObject.getLimit(),resourceFilterBeanObject.getOffset(),
    		resourceFilterBeanObject.getOpcode(),resourceFilterBeanObject.getSlaveOnly(),resourceFilterBeanObject.getChannel());
  }
  
  //api for plugin data
  @GET
  @Path("/pluginsessionfilter")
  public NVRestStructure getPluginSessionInfo(@BeanParam ResourceFilterBean resourceFilterBeanObject){

	  // Starts from the stored session result and then adds live sessions to it. Whether the data
	  // is a list of rows or a count trend depends on the sessionCount flag in the filter
	  // criteria.
	  NVRestStructure nvRestStruct = new NVFilterServices().getSessionInfo(resourceFilterBeanObject.getFilterCriteria());
	  		try
	  		{
				// Row mode applies when sessionCount is the text false and opcode is data. If the
				// criteria have no sessionCount key, the toString call throws and the stored
				// result is returned unmerged.
				if (((org.json.simple.JSONObject)new org.json.simple.parser.JSONParser().parse(resourceFilterBeanObject.getFilterCriteria())).get("sessionCount").toString().equals("false") && resourceFilterBeanObject.getOpcode().equals("data")) {
					NVRestStructure activeSessionsStruct = new NVActiveSessionsService().getActiveSessions(resourceFilterBeanObject.getFilterCriteria(), resourceFilterBeanObject.getLimit(), resourceFilterBeanObject.getOffset(),
							resourceFilterBeanObject.getOpcode(), resourceFilterBeanObject.getSlaveOnly(), resourceFilterBeanObject.getChannel());
					List sessions = (List) nvRestStruct.getData();
					List activeSessions = (List) activeSessionsStruct.getData();
					// Active rows are appended after the stored rows, and only when both lists are
					// present; otherwise the stored result is left as it is.
					if (sessions != null && activeSessions != null) {
						sessions.addAll(activeSessions);
						nvRestStruct.setData(sessions);
					}

				} else {
					// In count mode the data is a JSON object with a trend array and
					// startTimeStamp, and the live session count is merged into it.
					org.json.simple.JSONObject sessionData = (org.json.simple.JSONObject) nvRestStruct.getData();
					org.json.simple.JSONArray trendArray = (org.json.simple.JSONArray) sessionData.get("trend");
					long startTimeStamp = ((Number) sessionData.get("startTimeStamp")).longValue();
					
					long count = new NVActiveSessionsService().getActiveSessionCount(resourceFilterBeanObject.getLimit(), resourceFilterBeanObject.getOffset(), resourceFilterBeanObject.getOpcode(), resourceFilterBeanObject.getFilterCriteria(), resourceFilterBeanObject.getChannel()).getCount();
					
					// A missing trend array is created and attached, so the merge below always has
					// an array to work on.
					if (trendArray == null) {
						trendArray = new org.json.simple.JSONArray();
						sessionData.put("trend", trendArray);
					}
					
					// The live count is added to both counters of the first bucket. Example: count
					// 40, visitorcount 30 and 5 active sessions give 45 and 35. A missing counter
					// is taken as 0.
					if (!trendArray.isEmpty()) {
						org.json.simple.JSONObject firstTrend = (org.json.simple.JSONObject) trendArray.get(0);
						Number number = (Number) firstTrend.get("count");
						long numSessions = (number != null ? number.longValue() : 0L);
						number = (Number) firstTrend.get("visitorcount");
						long visitorCount = (number != null ? number.longValue() : 0L);
						firstTrend.put("count", numSessions + count);
						firstTrend.put("visitorcount", visitorCount + count);
					} else {
						org.json.simple.JSONObject jobj = new org.json.simple.JSONObject();
						jobj.put("count", count);
						jobj.put("visitorcount", count);
						jobj.put("index",0);
						jobj.put("time", startTimeStamp);
						trendArray.add(jobj);
					}
					nvRestStruct.setData(sessionData);
				}

	  		} catch (Exception ex) {
	  			Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
				}
	  		
	  return nvRestStruct;

     } 
  // Serves live page data for one session, either from this node or from the node that owns the
  // session. The session id comes from the sid field of the filter criteria JSON.
  @GET
  	  @Path("/activepages")
  public NVRestStructure getActivePages(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
	   String fc = resourceFilterBeanObject.getFilterCriteria();
	  JsonObject object = (JsonObject) new JsonParser().parse(fc);
	  // toString on a Gson string element keeps the JSON quotes, so they are stripped to get the
	  // bare session id.
	  String encodedSessionId = object.get("sid").toString().replace("\"", "");
	  // Query string for the owning node. It carries a fixed access_token parameter, the paging
	  // and channel values and the filter criteria appended as is.
	  String url ="access_token=ACCESS_TOKEN_PLACEHOLDER&limit=" + resourceFilterBeanObject.getLimit() + "&channel=" + resourceFilterBeanObject.getChannel() + "&opcode=" + resourceFilterBeanObject.getOpcode() + "&filterCriteria=" + fc;

		Log.debugLog(className, "getActivePages", "", "", "url - " + url);
		// A non-null result means the session should be served by another node; null means it is
		// handled locally below.
		String redirection = ClusterRedirectRequestController.getRedirectUrl(url, encodedSessionId, null);
		resourceFilterBeanObject.setRedirecturl(redirection);
		Log.debugLog(className, "getActivePages", "", "", "redirection - " + redirection);

		// When nv.redirectToSlave is set to anything but false, only the redirect URL is returned,
		// and the caller must follow it itself.
		String setSlaveDataFlag = Config.getValue("nv.redirectToSlave");
		Log.debugLog(className, "getActivePages", "", "", "nv.redirectToSlave - " + setSlaveDataFlag);

		/* check setSlaveDataFlag is set in config or not */
    	if (setSlaveDataFlag != null && !setSlaveDataFlag.equals("false") && redirection != null) {
    		// The same fixed extra parameter is appended in both redirect branches before the URL
    		// leaves this method.
    		redirection = redirection + "&internalProductKey=111";
			NVRestStructure nvRestStructure = new NVRestStructure();
			nvRestStructure.setRedirectUrl(redirection);
			return nvRestStructure;
		}
   if (redirection != null)
   {
     redirection = redirection + "&internalProductKey=111";
     // Otherwise this node fetches the response from the owning node and rebuilds it as its own
     // result.
     String input = ClusterRedirectRequestController.getResponseFromSlave(redirection);
     Log.debugLog(className, "getActivePages", "", "", "inputslave - " + input);
     
     Gson gsObj= new Gson();
     NVRestStructure nvRestStructure=gsObj.fromJson(input,NVRestStructure.class);
      		// The data field is extracted again with json-simple and converted into a list of
      		// JSONObject, replacing whatever Gson put there. If parsing fails, the data becomes an
      		// empty list.
      		String data = "[]";
      		try {
      			JSONObject json = (JSONObject) new org.json.simple.parser.JSONParser().parse(input);
      			data = json.get("data").toString();
      		} catch (Exception ex) {
      			ex.printStackTrace();
      		}
      		Type type = new TypeToken<ArrayList<JSONObject>>(){}.getType();
      		List<JSONObject> values = gsObj.fromJson(data, type);
      		nvRestStructure.setData(values);

      		return nvRestStructure;
	   }else{
		  

		// Local path, with no channel argument, unlike getActiveSessions.
		return nvActiveSessionsService.getActivePages(resourceFilterBeanObject.getLimit(), resourceFilterBeanObject.getOffset(), resourceFilterBeanObject.getOpcode(), resourceFilterBeanObject.getFilterCriteria());
	   }
	  
  }
  @GET
  @Path("/activepagesinternal")
  public NVRestStructure getActivePagesInternal(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
	   // Local-only variant with the same arguments as the local branch of getActivePages. It
	   // never looks for a redirect.
	   return nvActiveSessionsService.getActivePagesInternal(resourceFilterBeanObject.getLimit(), resourceFilterBeanObject.getOffset(), resourceFilterBeanObject.getOpcode(), resourceFilterBeanObject.getFilterCriteria());
  }
  
  @GET
  @Path("/activesessioncount")
  public NVRestStructure getActiveSessionCount(@BeanParam ResourceFilterBean resourceFilterBeanObject){
    // Returns the live session count structure. The pluginsessionfilter endpoint uses the same
    // service call to merge counts into trends.
    return nvActiveSessionsService.getActiveSessionCount(resourceFilterBeanObject.getLimit(), resourceFilterBeanObject.getOffset(), resourceFilterBeanObject.getOpcode(), resourceFilterBeanObject.getFilterCriteria(), resourceFilterBeanObject.getChannel());
  }

  @GET
  @Path("/businessAnalytics/baByPage")
  public NVRestStructure getRevenueDataStats(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
   // The revenue endpoints under businessAnalytics each hand only the filterCriteria to
   // getRevenueData of their own service field.
   return revenueStats.getRevenueData(resourceFilterBeanObject.getFilterCriteria());
  }
  @GET
  @Path("/businessAnalytics/baByPagePerformance")
  public NVRestStructure getPagePerformanceStats(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
   return pagePerformance.getRevenueData(resourceFilterBeanObject.getFilterCriteria());
  }
  @GET
  @Path("/businessAnalytics/baByPageImprovement")
  public NVRestStructure getPageImprovementStats(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
   return pageImprovement.getRevenueData(resourceFilterBeanObject.getFilterCriteria());
  }
  
  @GET
  @Path("/businessAnalytics/baByPageOptimization")
  public NVRestStructure getPageOptimizedStats(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
   return pageOptimization.getRevenueData(resourceFilterBeanObject.getFilterCriteria());
  }
  
  @GET
  @Path("/businessAnalytics/baAnnualRevenue")
  public NVRestStructure getAnnualRevenue(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
   return annualRevenue.getRevenueData(resourceFilterBeanObject.getFilterCriteria());
  }
  
  //API for Webinsights
  @GET
  @Path("/navigationpathanalysis")
  public NVRestStructure getPathAnalysis(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
	  System.out.println("getPathAnalysis Data Stat called");
   // Path analysis takes only the filter criteria; the console print is diagnostic.
   return pathanalysis.getPathAnalysisData(resourceFilterBeanObject.getFilterCriteria());
  }
  
  @GET
  @Path("/viewpathanalysis")	
  public NVRestStructure getViewPathDetails(@BeanParam ResourceFilterBean bean){
		// The fixed view name viewpathanalysis is passed along with the criteria.
		return nvViewPathAnalysis.getViewPathDetails(bean.getFilterCriteria(), "viewpathanalysis");
  }

  @GET
  @Path("/similarsessions")
  public NVRestStructure getSimilarSession(@BeanParam ResourceFilterBean resourceFilterBean){
    return nvSimilarSessObj.getSimilarSession(resourceFilterBean.getFilterCriteria());
  }
  @POST
  @Path("/similarsessions")
  public NVRestStructure getSimilarSession(@Context HttpServletRequest request,String fc){
	  System.out.println("getSimilarSession FC=> "+ fc);
    // Same service call as the GET variant, but the filter criteria arrive as the raw request body
    // instead of a query parameter.
    return nvSimilarSessObj.getSimilarSession(fc);
  }
  @GET
  @Path("/transactions")
  public NVRestStructure getTransactions(@BeanParam ResourceFilterBean bean)
  {
   // Transactions, JS errors and JS error details each pass only the filter criteria to the shared
   // service fields.
   return transaction.getTransactions(bean.getFilterCriteria());
  }
  
  @GET
  @Path("/jserrors")
  public NVRestStructure getJSErrors(@BeanParam ResourceFilterBean bean)
  {
   return jserror.getJSErrors(bean.getFilterCriteria());
  }
  
  @GET
  @Path("/jserrorsDetails")
  public NVRestStructure getJSErrorsDetails(@BeanParam ResourceFilterBean bean)
  {
   return jserror.getJSErrorsDetails(bean.getFilterCriteria());
  }
  @GET
  @Path("/httpRequestData")
  public NVRestStructure getHttpDetails(@BeanParam ResourceFilterBean bean){
    // The three AJAX data endpoints share the httpRequest field built with a null argument.
    return httpRequest.getAjaxData(bean.getFilterCriteria());
  }
  
  @GET
  @Path("/httpAggRequestData")
  public NVRestStructure getAggHttpDetails(@BeanParam ResourceFilterBean bean){
    return httpRequest.getAggregateAjaxData(bean.getFilterCriteria());
  }

  @GET
	@Path("/exportnvsessions")
	public HttpServletResponse exportNVSessions(@Context HttpServletResponse response,@BeanParam ResourceFilterBean bean)
	{
		System.out.println("<== exportsessionfilterpdf Method Start From rest ==>");
		NVRestStructure nvRestStructure;
		try{
			
			// The export limit is taken from the criteria's limit field. If that field is absent,
			// the bean's limit is used; a number is used as is; any other JSON type becomes 0. The
			// result is capped at 1000, so "limit":5000 exports at most 1000 rows.
			JSONObject j = (JSONObject)new JSONParser().parse(bean.getFilterCriteria());
			Object object = j.get("limit");
			long limit = 1000;
			if(object == null){ limit = bean.getLimit(); }else{
			if (object instanceof Number) {
				limit = ((Number)object).longValue();
			} else {
				limit=0;
			}
			}
			if(limit > 1000){
				limit = 1000;
			}
			j.put("limit", limit);
			// Stored sessions are read with the capped criteria unless timeFilter.last is active.
			// The active path, and a criteria object with no timeFilter, use the original criteria
			// and the bean's paging instead.
			JSONObject timeRangeFilterJObj= (org.json.simple.JSONObject)j.get("timeFilter");
			if(timeRangeFilterJObj != null && !((String)timeRangeFilterJObj.get("last")).equals("active")){
				nvRestStructure = nvFilterServices.getSessionInfo(j.toString());
			}else{
				nvRestStructure = nvActiveSessionsService.getActiveSessions(bean.getFilterCriteria(),bean.getLimit(), bean.getOffset(), bean.getOpcode(), false,bean.getChannel());
				
			}
			ArrayList sessions = (ArrayList)nvRestStructure.getData();
			long size = sessions.size();
			// Reaching 1000 rows means the listing was cut. The true total is then found by
			// rerunning the query with sessionCount true and summing the trend counts. Example:
			// buckets of 600 and 700 report 1300 while 1000 rows are exported.
			if(size >= 1000){
				j.put("sessionCount", true);
				NVRestStructure nvRestStructureCount = nvFilterServices.getSessionInfo(j.toString());
				if(nvRestStructureCount != null){
					JSONArray trendArray = (JSONArray)((org.json.simple.JSONObject)nvRestStructureCount.getData()).get("trend");
					long totalCount = 0;	
					for(int i=0; i<trendArray.size(); i++){
						org.json.simple.JSONObject jObj = (org.json.simple.JSONObject)trendArray.get(i);
						// The cast to long requires each count to be parsed as a Long, which
						// json-simple does for integral numbers.
						totalCount = totalCount + (long)jObj.get("count");
					}
					size = totalCount;
				}
			}	
			// The exporter writes the file into the response; the size string is shown as the
			// total session count.
			NVExportCommonData nvExport = new NVExportCommonData(response);
			nvExport.getSessionRequestsReport(sessions, bean.filterString,bean.getExporttype(), ""+size,bean.getTimezoneFlag());
		}catch(Exception ex){
			Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
			
		}
		return null; // the body is written above; the response is no entity
	}

  @POST
  @Path("/newvariation")
  public int newVariation(String variationJson)
  {
	  NVVariation nvobj = new NVVariation();
	  // Returns the service's integer result for the JSON sent as the request body.
	  return nvobj.addNewVariation(variationJson);
  }
  @POST
  @Path("/updateabvariation")
  public int updateabVariation(@FormParam("data") String variationData)
  {
	  NVVariation nvobj = new NVVariation();
	  // Same updateVariation call as updatevariation, but the JSON comes from the form field data
	  // instead of the raw body.
	  return nvobj.updateVariation(variationData);
	 
  }
  @POST
  @Path("/updatevariation")
  public int updatebVariation(String variationJson)
  {
	  NVVariation nvobj = new NVVariation();
    return nvobj.updateVariation(variationJson);
	 
  }
  @GET
  @Path("/getVariationList")
  public ArrayList<NVVariationDTO> getVariationData(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
	  //use to get channel in bean
	  String channel = resourceFilterBeanObject.getChannel();
	  NVVariation nvobj = new NVVariation();
	  // The variation list endpoints differ only in which list method they call; each passes just
	  // the bean's channel.
	  return nvobj.showVariationList(channel);
	 
  }
  @GET
  @Path("/getABVariationList")
  public ArrayList<NVVariationDTO> getABVariationData(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
	  //use to get channel in bean
	  String channel = resourceFilterBeanObject.getChannel();
	  NVVariation nvobj = new NVVariation();
	  return nvobj.showABVariationList(channel);
	  }
  @GET
  @Path("/getNonABVariationList")
  public ArrayList<NVVariationDTO> getNonABVariationData(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
	  //use to get channel in bean
	  String channel = resourceFilterBeanObject.getChannel();
	  NVVariation nvobj = new NVVariation();
	  return nvobj.showNonABVariationList(channel);
	  
	 
  }
  @GET
  @Path("/deleteVariations")
  public int deleteVariations(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
	  NVVariation nvobj = new NVVariation();
	  // The bean's integer limit is converted to a string and passed as the identifier list to
	  // delete.
	  return nvobj.deleteVariationList(Integer.toString(resourceFilterBeanObject.getLimit()));
	 
  }
  // crashservice tab starts
  @GET
  @Path("/applicationView")
  public ArrayList<NVSessionAppCrashDTO> getApplicationDetails(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
      // Crash application details for the bean's time range and sid.
      return nvRestService.getApplicationDetails(resourceFilterBeanObject.getStartTime(), resourceFilterBeanObject.getEndTime(),resourceFilterBeanObject.getSid());
  }
  @GET
  @Path("/applicationName")
  public String getApplicationNameDetails(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
      return nvRestService.getApplicationNameDetails(resourceFilterBeanObject.getAppVersionId());
  } 
// crashservice tab Ends
  @GET
  @Path("/addgoal")
  public int addGoal(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
	  NVGoalSetup nvObj = new NVGoalSetup();
	  // Goal fields are read from individual bean getters in the order addGoal expects; updateGoal
	  // uses the same order.
	  return nvObj.addGoal(resourceFilterBeanObject.getName(), resourceFilterBeanObject.getType(), resourceFilterBeanObject.getMode(), resourceFilterBeanObject.getValue1(),
			  resourceFilterBeanObject.getValue2(), resourceFilterBeanObject.getVarId(),resourceFilterBeanObject.getPage());
  }
  @GET
  @Path("/showgoals")
  public ArrayList<NVGoalDTO> showGoals(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
	  NVGoalSetup nvObj = new NVGoalSetup();
	  // Goals are listed per variation id.
	  return nvObj.showGoals(resourceFilterBeanObject.getVarId());
  }
  
  @GET
  @Path("/deletegoals")
  public int deleteGoals(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
	  NVGoalSetup nvObj = new NVGoalSetup();
	  return nvObj.deleteGoals(resourceFilterBeanObject.getIds(), resourceFilterBeanObject.getVarId());
	 
  }
  @GET
  @Path("/updategoal")
  public boolean updateGoal(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
	  NVGoalSetup nvObj = new NVGoalSetup();
	  return nvObj.updateGoal(resourceFilterBeanObject.getName(), resourceFilterBeanObject.getType(), resourceFilterBeanObject.getMode(), resourceFilterBeanObject.getValue1(),
			  resourceFilterBeanObject.getValue2(), resourceFilterBeanObject.getVarId(),resourceFilterBeanObject.getPage());
  }
  //start Sessions Report Export
  @GET
  @Path("/exportsession")
  public HttpServletResponse exportSession(@Context HttpServletResponse response,@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
	  NVExportXLSBuilder objNVExportXLS = new NVExportXLSBuilder(response);
      // The export builder writes the session export for one sid into the response.
      objNVExportXLS.getSessionExport(resourceFilterBeanObject.getSid(),resourceFilterBeanObject.getTimezoneFlag());
      return null; // the body is written above; the response is no entity
  }
  //Getting Aggregate application crash.
  @GET
  @Path("/aggregatecrash")
  public JSONArray getAggregateCrash(@BeanParam ResourceFilterBean resourceFilterBean)
  {
      // A fresh rest service is created here instead of using the shared field; it receives the
      // bean's time range and criteria.
      return new NVRestService().getAggregateCrash(resourceFilterBean.getStartTime(),resourceFilterBean.getEndTime(),resourceFilterBean.getFilterCriteria());
  }
  
  /**
   * Checks whether the given user has the Admin capability in access control.
   * 
   * @param userName
   * @return true if the user is an admin
   */
  static boolean isAdminUser(String userName) {
		boolean isAdmin = false;
		DBConnectionManager dbConnectionManager = new DBConnectionManager();
		ResultSet rs = null;
		String actionName = "ReadAll";
		// Single quotes are doubled so the name stays inside the SQL string literal. A null name
		// becomes the text null in the query.
		String safeUserName = (userName == null) ? null : userName.replace("'", "''");
		// Nested subqueries go from user name to user id to group id, and then from that group's
		// capability ids to capability names. The group lookup uses "=", so it expects at most one
		// group row for the user.
		String query = "select capability_name from aclcapability where capability_id in (select capabilty_id from group_capability where " +
				"group_id = (select group_id from group_user where user_id = (select user_id from acluser where user_name = '" + safeUserName + "' )))";
		try {
			rs = dbConnectionManager.executeQueryforAccesscontrol(query);
			while(rs.next())
			{
				String capability=rs.getString("capability_name");
				// The first capability named exactly Admin ends the scan. Any exception, including
				// a subquery that returns several rows, leaves the result false.
				if (capability.equals("Admin")) {
					isAdmin = true;
					break;
				}
			}
		}
		catch (Exception ex) {
			Log.stackTraceLog(className, "isAdminUser", "", "", "Exception :- ", ex);
		}
		return isAdmin;
	}
  
  @GET
  @Path("/storeControl")
  public Response handleStoreControl(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
	  
	  
	//Checking Authorized user is Admin or not 
	  if(Config.getIntValue("securityEnableMode", "0").equals("1"))
		{
		  	String userName = resourceFilterBeanObject.getproductKey();
			if (userName == null || !isAdminUser(userName.split(":")[0]))
			{
				return Response.status(403).build(); // HTTP 403 Forbidden
			}
		}
	  
	  // The service result is turned into JSON text here and sent with an explicit JSON media
	  // type.
	  return Response.ok(new Gson().toJson(nvStoreAdminControl.handleRequest(resourceFilterBeanObject)), "application/json").build();
  }

//For Admin Module MongoDb
@GET
@Path("/storeControldb")
public Response handleStoreControldb(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
System.out.println("INSIDE STORE ADMIN DB");
	  //Checking Authorized user is Admin or not 
	  if(Config.getIntValue("securityEnableMode", "0").equals("1"))
		{
		  	String userName = resourceFilterBeanObject.getproductKey();
			// Same admin gate as storeControl, applied before the database variant of the admin
			// handler.
			if (userName == null || !isAdminUser(userName.split(":")[0]))
			{
				System.out.println("PRODUCT KEY NULL");
				return Response.status(403).build(); // HTTP 403 Forbidden
			}
		}
	  NVMongoDbStoreAdminControl nvMongoDBStoreAdminControl=new NVMongoDbStoreAdminControl();
	  return Response.ok(new Gson().toJson(nvMongoDBStoreAdminControl.handleRequest(resourceFilterBeanObject)), "application/json").build();
}


//END for Admin Module MongoDb
  
  @GET
  @Path("/deviceperformance")
  public JSONArray deviceperformance(@BeanParam ResourceFilterBean resourceFilterBeanObject){
	  // Device performance for a sid, using either the explicit range or the last value, as the
	  // service decides.
	  return new NVDevicePerformance().getPerformanceData(resourceFilterBeanObject.getSid(),resourceFilterBeanObject.getStartTime(),resourceFilterBeanObject.getEndTime(),resourceFilterBeanObject.getLast());
	 
   }
  @GET
  @Path("/businessprocess")
  public String businessprocess(@BeanParam ResourceFilterBean resourceFilterBeanObject){
		JSONArray array = new JSONArray();
		NVBussinessProcess nvBussinessProcess = new NVBussinessProcess();
		// Business process data is produced as a string from the filter criteria.
		return nvBussinessProcess.getbusinessData(resourceFilterBeanObject.getFilterCriteria());
  }
  
 @GET
 @Path("/customMetrics")
 public JSONArray custommetrics(@BeanParam ResourceFilterBean resourceFilterBeanObject){
	  JSONArray array = new JSONArray();
	  NVCustomMetrics nvCustomMetrics = new NVCustomMetrics();
	  // Custom metrics as a JSON array from the filter criteria.
	  return nvCustomMetrics.getcustommetricsData(resourceFilterBeanObject.getFilterCriteria());
 
}
 @GET
 @Path("/addevent")
	 public boolean addNewEvent(@BeanParam ResourceFilterBean resourceFilterBeanObject)
	  {
	  NVEvents event=new NVEvents();
	 // Event add and update take the same field order; update adds the ids at the end.
	 return event.addNewEvent(resourceFilterBeanObject.getName(), resourceFilterBeanObject.getDescription(), resourceFilterBeanObject.getStrugglingEvent(), resourceFilterBeanObject.getIcons(), resourceFilterBeanObject.getGoal());
	  
  }
 @GET
 @Path("/showevents")
 public ArrayList<NVEventDTO> showEvents(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
	  NVEvents event=new NVEvents();
	  return event.showEvents();
  }
 @GET
 @Path("/deleteEvents")
	 public int deleteEvents(@BeanParam ResourceFilterBean resourceFilterBeanObject)
	  {
	  NVEvents event=new NVEvents();
	 return  event.deleteEvents(resourceFilterBeanObject.getIds());
	  }
 @GET
 @Path("/updateEvents")
	 public int updateEvents(@BeanParam ResourceFilterBean resourceFilterBeanObject)
	  {
	  NVEvents event=new NVEvents();
	  return event.updateEvents(resourceFilterBeanObject.getName(), resourceFilterBeanObject.getDescription(), resourceFilterBeanObject.getStrugglingEvent(), resourceFilterBeanObject.getIcons(), resourceFilterBeanObject.getGoal(), resourceFilterBeanObject.getIds());
	 
	  }

 @GET
 @Path("/addpage")
 	public boolean addNewPage(@BeanParam ResourceFilterBean resourceFilterBeanObject)
	  {
    NVPage page=new NVPage();
	 // Page definitions carry name, method, pattern, variable name and the complete-URL flag.
	 return page.addNewPage(resourceFilterBeanObject.getName(), resourceFilterBeanObject.getPageMethod(), resourceFilterBeanObject.getPattern(), resourceFilterBeanObject.getVariableName(),resourceFilterBeanObject.getCompleteUrlFlag());
	  }
 @GET
 @Path("/showpage")
 public ArrayList<NVPageDTO> showPage(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
     NVPage page=new NVPage();
     return page.showPage();
  }
 @GET
 @Path("/deletepage")
 public int deletePage(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
    NVPage page=new NVPage();
	 return page.deletePage(resourceFilterBeanObject.getIds());
  }

 @GET
 @Path("/updatePage")
	 public int updatePage(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
    NVPage page=new NVPage();
    // Update passes the ids before the complete-URL flag, unlike add.
    return page.updatePage(resourceFilterBeanObject.getName(), resourceFilterBeanObject.getPageMethod(), resourceFilterBeanObject.getPattern(), resourceFilterBeanObject.getVariableName(), resourceFilterBeanObject.getIds(),resourceFilterBeanObject.getCompleteUrlFlag());

  }

 @GET
 @Path("/addcustom")
 public boolean addCustom(@BeanParam ResourceFilterBean resourceFilterBeanObject)
{
	  	NVCustom custom = new NVCustom();
	// Custom entries carry trend list, channel, tag mask and rules after the basic fields.
	return custom.addCustom(resourceFilterBeanObject.getName(), resourceFilterBeanObject.getDescription(), resourceFilterBeanObject.getType(), resourceFilterBeanObject.getEncryptflag(),
			resourceFilterBeanObject.getTrendList(),resourceFilterBeanObject.getChannel(),resourceFilterBeanObject.getTagMask(),resourceFilterBeanObject.getRules()
			);
}

 @GET
 @Path("/showcustom")
 public ArrayList<NVCustomDTO> showCustom(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
   NVCustom custom = new NVCustom();
   return custom.showCustom();
 }
 @GET
 @Path("/deleteCustom")
 public int deleteCustom(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
  NVCustom custom = new NVCustom();
  return custom.deleteCustom(resourceFilterBeanObject.getIds());
  }

 @GET
 @Path("/updateCustom")
	 public int updateCustom(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
   NVCustom custom = new NVCustom();
   return custom.updateCustom(resourceFilterBeanObject.getName(),resourceFilterBeanObject.getDescription(),resourceFilterBeanObject.getType(),resourceFilterBeanObject.getEncryptflag(),resourceFilterBeanObject.getIds(),resourceFilterBeanObject.getTrendList(),resourceFilterBeanObject.getChannel(),resourceFilterBeanObject.getTagMask(),resourceFilterBeanObject.getRules());
  }

 @GET
 @Path("/addusersegment")
 public JSONObject addNewUserSegment(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
   NVUserSegment user = new NVUserSegment();
   // A new user segment is created from name, description and icons; the service's JSON reply is
   // returned.
   return user.addNewUserSegment(resourceFilterBeanObject.getName(), resourceFilterBeanObject.getDescription(),resourceFilterBeanObject.getIcons());
     	}
 
 @GET
 @Path("/showUserSegment")
 public ArrayList<NVUserSegmentDTO> showUserSegment(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
   NVUserSegment user = new NVUserSegment();
   return user.showUserSegment();

 }
 
 @GET
 @Path("/showUserSegmentRule")
 public ArrayList<NVUserSegmentRuleDTO> showUserRuleSegment(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
   NVUserSegment user = new NVUserSegment();
   return user.showUserRuleSegment();
 }
 
 @POST
 @Path("/addanotherrulesusersegment")
 public boolean addAnotherUserRuleSegment(UxConfigPOSTReqDTO uxConfigPOSTReqDTO)
 {
	   NVUserSegment user = new NVUserSegment();
	   // The rule fields come from a posted JSON body, not from query parameters.
	   return user.addAnotherUserRuleSegment(uxConfigPOSTReqDTO.getType(), uxConfigPOSTReqDTO.getArg1(), uxConfigPOSTReqDTO.getArg2(), uxConfigPOSTReqDTO.getPage(),uxConfigPOSTReqDTO.getIds(), uxConfigPOSTReqDTO.getPageUrlPattern());
	   
 }
 @POST
 @Path("/addupdaterulesusersegment")
 public boolean addupdateAnotherUserRuleSegment(UxConfigPOSTReqDTO uxConfigPOSTReqDTO)
 {
	   NVUserSegment user = new NVUserSegment();
	   return user.addupdateAnotherUserRuleSegment(uxConfigPOSTReqDTO.getType(), uxConfigPOSTReqDTO.getArg1(), uxConfigPOSTReqDTO.getArg2(), uxConfigPOSTReqDTO.getPage(),
			uxConfigPOSTReqDTO.getIds(), uxConfigPOSTReqDTO.getPageUrlPattern());
	   
 }

 @GET
 @Path("/deleteruleUserSegment")
 public int DeleteRuleUserSegment(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
   NVUserSegment user = new NVUserSegment();
   // Removes user segment rules by the bean's ids.
   return user.DeleteRuleUserSegment(resourceFilterBeanObject.getIds());
 }
 
 @POST
 @Path("/addcheckpoint")	
 public boolean addNewCheckpoint(String checkpointJson)
 {
	   NVCheckPoint check = new NVCheckPoint();
	   JSONObject jobj = new JSONObject();
	   try
	   {
  	   // If the body is not valid JSON, jobj stays an empty object, so the service receives {}
  	   // rather than null.
  	   jobj = (JSONObject) new JSONParser().parse(checkpointJson);
   	}
      catch(Exception ex)
      {
    	  Log.stackTraceLog(className, "", "", "", "Exception - ", ex);

      }
	   return check.addNewCheckpoint(jobj);
 	}
 
 @GET
 @Path("/showcheckpoint")
 public ArrayList<NVCheckPointDTO> showCheckPoint(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
   NVCheckPoint check = new NVCheckPoint();
   return check.showCheckPoint();

 }
 
 @GET
 @Path("/deleteUserSegment")
 public int DeleteUserSegment(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
   NVUserSegment user = new NVUserSegment();
   return user.DeleteUserSegment(resourceFilterBeanObject.getIds());
 }
 
 @GET
 @Path("/updateUserSegment")
 public int UpdateUserSegment(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
   NVUserSegment user = new NVUserSegment();
   return user.UpdateUserSegment(resourceFilterBeanObject.getName(),resourceFilterBeanObject.getDescription(),resourceFilterBeanObject.getIcons(),resourceFilterBeanObject.getIds());
 }

 @GET
 @Path("/deletecheckpoint")
 public int deleteCheckPoint(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
   NVCheckPoint check = new NVCheckPoint();
   return check.deleteCheckPoint(resourceFilterBeanObject.getIds());
 }

 @POST
 @Path("/updateCheckPoint")
 public int UpdateCheckpoint(String checkpointJson)
 {
	 NVCheckPoint check = new NVCheckPoint();
	 JSONObject jobj = new JSONObject();
	 try
	 {
  	   // Same empty-object fallback as addcheckpoint when the body does not parse.
  	   jobj = (JSONObject) new JSONParser().parse(checkpointJson);
   	}
      catch(Exception ex)
      {
    	  Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      }
	 return check.UpdateCheckpoint(jobj);
	
 }
 
//-----General Reports
 @GET
 @Path("/generalreports")
 public String generalreports(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
	 String ses_login_name = resourceFilterBeanObject.getSesLoginName();
	 NVCustomReportData data = new NVCustomReportData();
	 // getJSONArrayData is called, then loadJSONDataArray, then getJSONArrayData again. The
	 // response is the result of the second call.
	 data.getJSONArrayData(ses_login_name);
	 data.loadJSONDataArray();
	 return data.getJSONArrayData(ses_login_name).toString();
 }
 @GET
 @Path("/customreports")
 public String customreports(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
	String ses_login_name = resourceFilterBeanObject.getSesLoginName();
	NVCustomReportData data = new NVCustomReportData();
	// Custom reports make a single getJSONArrayData call for the login name, without the load
	// step.
	JSONObject reportData = data.getJSONArrayData(ses_login_name);
	
	String object = "";
	
	return reportData.toString();
 }

 @GET
 @Path("/nvCustomReportMetaData")
 public JSONObject getNVCustomReportMetaData()
 {
	 NVCustomReportMetaData data = new NVCustomReportMetaData();
	 // The GET and POST metadata endpoints return the same custom report metadata.
	 return data.getCustomReportMetaData();
 }
 
 @POST
 @Path("/nvSchedulerCusReportMData")
 public JSONObject getnvSchedulerCusReportMData()
 {
	 NVCustomReportMetaData data = new NVCustomReportMetaData();
	 return data.getCustomReportMetaData();
 }
 
 @POST
 @Path("/nvCavSchedulerCustomQueryHandler")
 public Object nvCavSchedulerCustomQueryHandler(FormDataDTO formDataDTOObj,@BeanParam ResourceFilterBean bean,@Context HttpServletRequest req)
 {
	 NVCustomQueryHandler customQueryHandler = new NVCustomQueryHandler(); 
	 String crq = formDataDTOObj.getCrq();
	 String jsonString = formDataDTOObj.getJsonString();
	 // Both query handler endpoints take crq and jsonString from the posted form bean and pass the
	 // bean, the JSON text, crq and the request to performTask.
	 Log.debugLog(className, "nvCustomQueryHandler", "", ""," crq= " + crq + " ,jsonString=  "+ jsonString);
	 return customQueryHandler.performTask(bean,jsonString,crq,req);
 }
 @POST
 @Path("/nvCustomQueryHandler")
 public Object nvCustomQueryHandler(FormDataDTO formDataDTOObj,@BeanParam ResourceFilterBean bean,@Context HttpServletRequest req)
 {
	 NVCustomQueryHandler customQueryHandler = new NVCustomQueryHandler(); 
	 String crq = formDataDTOObj.getCrq();
	 String jsonString = formDataDTOObj.getJsonString();
	 Log.debugLog(className, "nvCustomQueryHandler", "", ""," crq= " + crq + " ,jsonString=  "+ jsonString);
	 return customQueryHandler.performTask(bean,jsonString,crq,req);
 }
	 
 //New API for Channel Dialogue Controller
 
 @GET
 @Path("/addchannel")
 public boolean addNewChannel(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
   NVChannel channel = new NVChannel();
   // The second argument is always the fixed text 5; the update call passes the same value.
   return channel.addNewChannel(resourceFilterBeanObject.getEntityname(), "5",resourceFilterBeanObject.getIcons(),resourceFilterBeanObject.getSubversion(),resourceFilterBeanObject.getSubversiondisplayname());
 }
 
 
 @GET
 @Path("/showchannel")
 public ArrayList<NVChannelDTO> showChannel(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
   NVChannel channel = new NVChannel();
   return channel.showChannel();

 }

 @GET
 @Path("/deletechannel")
 public int deleteChannel(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
   NVChannel channel = new NVChannel();
  return channel.deleteChannel(resourceFilterBeanObject.getIds());
 }
 
 @GET
 @Path("/updateChannel")
 public int UpdateChannel(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
   NVChannel channel = new NVChannel();
   return channel.UpdateChannel(resourceFilterBeanObject.getEntityname(), "5", resourceFilterBeanObject.getIcons(), resourceFilterBeanObject.getSubversion(), resourceFilterBeanObject.getSubversiondisplayname(),resourceFilterBeanObject.getIds());
 }
 
 @GET
 @Path("/addBusinessProcess")
	 public boolean addBusinessProcess(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  	{
		NVBProcess bprocess= new NVBProcess();
		// Business process fields include the user segment id, the active channel and the checkout
		// funnel flag.
		return bprocess.addBusinessProcess(resourceFilterBeanObject.getBpName(),resourceFilterBeanObject.getDescription(),resourceFilterBeanObject.getChannel(),resourceFilterBeanObject.getUsersegmentId(),resourceFilterBeanObject.getActivech(),resourceFilterBeanObject.getCheckoutFunnelFlag());
  	}

 @GET
 @Path("/showbusinessdata")
 public ArrayList<NVBprocessDTO> showBusinessData(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
	NVBProcess bProcess = new NVBProcess();
	return bProcess.showBusinessData();
 }
	
 @GET
 @Path("/deleteBpData")
 public int deleteBPData(@BeanParam ResourceFilterBean resourceFilterBeanObject)
 {
    NVBProcess bprocess= new NVBProcess();
    return bprocess.deleteBPData(resourceFilterBeanObject.getIds());
 }
 
 @GET
 @Path("/updatebusinessprocess")
	 public int UpdateBusinessProcess(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
	  NVBProcess bprocess= new NVBProcess();
	  return bprocess.UpdateBusinessProcess(resourceFilterBeanObject.getBpName(),resourceFilterBeanObject.getDescription(),resourceFilterBeanObject.getChannel(),resourceFilterBeanObject.getUsersegmentId(),resourceFilterBeanObject.getActivech(),resourceFilterBeanObject.getCheckoutFunnelFlag(),resourceFilterBeanObject.getIds());
  }
 
 @GET
 @Path("/saveflowchart")
 public int AddFlowChart(@BeanParam ResourceFilterBean resourceFilterBeanObject)
   {
		NVBProcess bprocess= new NVBProcess();
	 // Stores the page list and position list for the business process ids.
	 return bprocess.AddFlowChart(resourceFilterBeanObject.getIds(),resourceFilterBeanObject.getBppagelist(),resourceFilterBeanObject.getbppositionlist());
   }
 
   // CrashTab starts
  
  @GET
  @Path("/CrashTabView")
  public ArrayList<NVCrashRequestPageDTO> getCrashTabDetails(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
      // Crash tab rows for the time range and sid.
      return new NVCrashTab().getCrashTabDetails(resourceFilterBeanObject.getStartTime(), resourceFilterBeanObject.getEndTime(),resourceFilterBeanObject.getSid());
  }
  // CrashTab Ends
	 // Rum keywords ui //all api for Rum keyword
	    @GET
	    @Path("/getpendingrumkeywords")
		public String pendingkeywordsconfigui()
		{
			String rootPath = Config.getHPDRootPath();
			// The pending file lives under the HPD root at rum/config/.pendingRum.conf.
			String filePath = rootPath + "/rum/config/.pendingRum.conf";
			JsonObject jsonOb = new JsonObject();
			try (BufferedReader in = new BufferedReader(new FileReader(filePath))) {
				String line;
				
				while ((line = in.readLine()) != null)
				{
					  // Each line is split on single spaces. The first word becomes the key and
					  // the remaining words, joined by single spaces, become its value. Example:
					  // "key a b" gives "key":"a b".
					  String[] parts = line.split(" ");
					  ArrayList<String> updateParts = new ArrayList<String>(); 
					  for (String part : parts)
					  {
						  updateParts.add(part);
					  }
					  
					  String key = parts[0];
					  updateParts.remove(0);
					  // A repeated key overwrites the earlier value, and an empty line adds an
					  // empty key with an empty value.
					  jsonOb.addProperty(key, String.join(" ", updateParts));
				}
				return jsonOb.toString();
			}
			catch(IOException e) {
				Log.stackTraceLog(className, "", "", "", "Exception - ", e);
				// A missing or unreadable file makes the endpoint return null instead of JSON.
				return null;
			}
		}
	  @GET
	    @Path("/getconfigfrmdb")
		public String configFromDb(@BeanParam ResourceFilterBean resourceFilterBeanObject)
		{
			NVConfigMongoDb configObject=new NVConfigMongoDb();
			// Reads RUM config data for the bean's slave id.
			return configObject.getRumData(resourceFilterBeanObject.getSlaveid());

		}
	    @GET
	    @Path("/getdbconfiguimultidisk")
		public List<String> dbmultidiskconfigui(@BeanParam ResourceFilterBean resourceFilterBeanObject)
		{
			NVConfigMongoDb configObject=new NVConfigMongoDb();
			return configObject.getMultiDiskData(resourceFilterBeanObject.getSlaveid());
		}
	  
	    @POST
	    @Path("/postconfigdb")
		public int configUpdateDb(String json,@BeanParam ResourceFilterBean resourceFilterBeanObject)
		{	
			try {
			JSONObject jsonobj = (JSONObject)new JSONParser().parse(json);
			NVConfigMongoDb configObject=new NVConfigMongoDb();
			// The body must parse as a JSON object; a parse failure or any service exception
			// returns 0.
			return configObject.updateConfigKey(jsonobj,resourceFilterBeanObject.getSlaveid());
			}
			catch(Exception ex)
			{
				Log.stackTraceLog(className, "configUpdateDb", "", "", "EXCEPTION", ex);
			}
		    return 0;
		}
	    

	    @POST
	    @Path("/postdiskallocationdb")
		public boolean postdiskallocationdataDb(String[] diskdata,@BeanParam ResourceFilterBean resourceFilterBeanObject)
		{
			System.out.println("diskdata"+ diskdata);
			NVConfigMongoDb configObject=new NVConfigMongoDb();
			// Disk allocation entries are saved for the given slave id.
			return configObject.saveDiskAllocation(diskdata,resourceFilterBeanObject.getSlaveid());
		}
	  
	    @GET
	    @Path("/applypendingchanges")
		public String applyPendingChanges()
		{
			NVConfigMongoDb configObject=new NVConfigMongoDb();
			// Applies the pending database config changes and returns the service's string result.
			return configObject.applyPendingChanges();
		}
	    @GET
	    @Path("/getpendingdbkeywords")
		public String getpendingdbkeywords(@BeanParam ResourceFilterBean resourceFilterBeanObject)
		{
			NVConfigMongoDb configObject=new NVConfigMongoDb();
			 return configObject.pendingkeywordsconfigui(resourceFilterBeanObject.getSlaveid());
		}

	    
	    @GET
	    @Path("/getconfigui")
		public String configui(@BeanParam ResourceFilterBean resourceFilterBeanObject)
		{
			NVKeywordsParser keywordsparser = new NVKeywordsParser();
			// Slave id -1 and this node's own slave id are answered locally. Any other id is
			// fetched from that node's getconfigui endpoint with slaveid=-1, so the remote node
			// answers locally and does not forward again.
			if(resourceFilterBeanObject.getSlaveid() == -1)//if From Master
			{
				return keywordsparser.getRumData(resourceFilterBeanObject.getEntityname());
			}
			else
			if(resourceFilterBeanObject.getSlaveid() != -1)//if From Slave
			{
				if(resourceFilterBeanObject.getSlaveid() == NVCluster.selfSlaveId)
				{
					return keywordsparser.getRumData(resourceFilterBeanObject.getEntityname());
				}
				if(resourceFilterBeanObject.getSlaveid() != NVCluster.selfSlaveId)
				{
					NVClusterSlaveInfo slv = NVCluster.getSlaveEntry(resourceFilterBeanObject.getSlaveid());
					 // The remote URL is built from the slave entry's protocol, Tomcat address and
					 // port, with a fixed access_token parameter.
					 String aURL = slv.getProtocol()+"://"+ slv.getTomcatIp()+":"+slv.getTomcatPort()+"/netvision/rest/webapi/getconfigui?access_token=ACCESS_TOKEN_PLACEHOLDER&slaveid=-1";
					 return ClusterRedirectRequestController.getResponseFromSlave(aURL);
				}
			}
			
			return keywordsparser.getRumData(resourceFilterBeanObject.getEntityname());
		}
		
		 @GET
		    @Path("/applyRumChanges")
			public String applyRumChanges(@BeanParam ResourceFilterBean resourceFilterBeanObject)
			{
				JsonObject jobj = new JsonObject();
		        NVKeywordsParser keywordsparser = new NVKeywordsParser();
				// The keyword parser's applyChanges JSON is returned as text.
				return keywordsparser.applyChanges().toString();
			}
	    
		@POST
		@Path("/postconfigui")
		public int postconfigui(String json)
		{
			try {
			JSONObject jsonobj = (JSONObject)new JSONParser().parse(json);
			NVKeywordsParser keywordsparser = new NVKeywordsParser();
			keywordsparser.changeKeywords(jsonobj);
			// Returns 1 once changeKeywords finishes and 0 on any parse or service exception.
			return 1;
			}
			catch(Exception ex)
			{
				return 0;
			}
		     
			
		} 
		
		//uxintegrationconfigui
		@POST
		@Path("/uxintegration/save")
		public boolean uxintegrationconfigui(String obj)
		{
			try {
			JSONObject jsonobj = (JSONObject)new JSONParser().parse(obj);
			NVUXIntegrationService nvUXIntegrationServices = new NVUXIntegrationService();
			// Any parse or service exception becomes false.
			return nvUXIntegrationServices.setUXIntegrationInfo(jsonobj);
			} catch (Exception e) {
				return false;
			}
			
		}
		
		@POST
		@Path("/postpendingkeywords")
		public int postpendingconfigui(String json)
		{
			try {
			System.out.println(" check for data "+json);
			JSONObject jsonobj = (JSONObject)new JSONParser().parse(json);
			NVKeywordsParser keywordsparser = new NVKeywordsParser();
			// Same 1 or 0 contract as postconfigui, for the pending keyword list.
			keywordsparser.changependingKeywords(jsonobj);
			return 1;
			}
			catch(Exception ex)
			{
				return 0;
			}
		     
			
		}
		//end rum
		// Audit Logger rest api starts
		@GET
	    @Path("/getauditlogger")
		public JSONArray GetAuditLogger(@BeanParam ResourceFilterBean resourceFilterBeanObject)
		{
			System.out.println("GetAuditLogger method called");
			JSONArray array = new JSONArray();
			NVAuditLogger nvAuditLogger = new NVAuditLogger();
			// Audit log entries are filtered by the criteria string.
			return nvAuditLogger.getNVAuditLogg(resourceFilterBeanObject.getFilterCriteria());
		}
		@GET
		@Path("/reloadMetaData")
	  	public boolean reloadMetaData()
	  	{
			// Reloads metadata through the shared rest service and returns its boolean result.
			return nvRestService.reloadMetaData();	
		}
		
		// RUM ANALYTICS
		@GET
		@Path("/exportrumanalytics")
		public HttpServletResponse exportRumAnalytics(@Context HttpServletResponse response,@BeanParam ResourceFilterBean bean)
		{
			NVExportRumAnalytics nvanalytics = new NVExportRumAnalytics(response);
			// The description field is passed along to the export, which writes into the response.
			nvanalytics.getRumAnalyticsData(bean.getFilterCriteria(),bean.getDescription(),bean.getTimezoneFlag());
			return null; // the body is written above; the response is no entity
		}
		
		@GET
		@Path("/feedbackFilter")
		public Object[] getFeedbackFilter(@BeanParam ResourceFilterBean bean)
		{
			// Returns feedback filter data as a plain object array.
			return new NVFeedbackFilters().getFeedbackData(bean.getFilterCriteria());
		}
		
		//API for Market Analysis
		  
		  @GET
		  @Path("/marketgraph")
		  public JSONArray showMarketGraph(@BeanParam ResourceFilterBean bean)
		  {
			  
			// The three market analysis endpoints each create a fresh service and pass only the
			// filter criteria.
			return  new  NVMarketAnalysis().getcampaignCount(bean.getFilterCriteria());
			
		  }
		  
		  @GET
			@Path("/campaignData")
			public JSONArray showCampaignData(@BeanParam ResourceFilterBean bean)
			{
				return new NVMarketAnalysis().getcampaignDetailData(bean.getFilterCriteria());
			}
		  
		  
		  @GET
			@Path("/campaignDetailGraph")
			public JSONArray showCampaignDetailGraph(@BeanParam ResourceFilterBean bean)
			{
				return new NVMarketAnalysis().getCampaignDetailGraph(bean.getFilterCriteria());
			}
		  
		  
		  //agent profile service start
		  //add new profile to file
		  
		  @POST
			@Path("/newAgentProfile")
			public String addAgentProfile(String profile,@BeanParam ResourceFilterBean resourceFilterBeanObject)
			{
				System.out.println(" New Agent called");
				// The request body is the profile content; name, description, type and channel
				// come from the query parameters.
				return new NVAgentProfileUtil().addNewProfile(profile, resourceFilterBeanObject.getName(), resourceFilterBeanObject.getDescription(),resourceFilterBeanObject.getType(),resourceFilterBeanObject.getChannel());
			}
		  //get the profile from the file
		  @GET
			@Path("/getagentprofile")
			public String getProfileData(@BeanParam ResourceFilterBean resourceFilterBeanObject)
			{
				JsonObject jsonObject = new JsonObject();
				NVAgentProfileUtil agentObj = new NVAgentProfileUtil();
				String result = agentObj.getProfileData(resourceFilterBeanObject.getPath(), resourceFilterBeanObject.getName(), resourceFilterBeanObject.getType());
				// A null result means failure. The service's lastError is returned with status
				// failed; otherwise the text goes into data with status pass.
				if (result == null)
				{
					jsonObject.addProperty("error", agentObj.lastError);
					jsonObject.addProperty("status", "failed");
					return jsonObject.toString();
				}
				jsonObject.addProperty("data", result);
				jsonObject.addProperty("status", "pass");
				return jsonObject.toString();
			}
		
		
		  @GET
			@Path("/getProfileRevesions")
			public String getAgentProfileVersions(@BeanParam ResourceFilterBean resourceFilterBeanObject)
			{
				JsonObject jsonObject = new JsonObject();
				NVAgentProfileUtil agentObj = new NVAgentProfileUtil();
				String revisions[] = agentObj.getProfileRevesions(resourceFilterBeanObject.getName(),resourceFilterBeanObject.getPath());
				System.out.println( "revision"+revisions);
				// On failure, status failed and lastError are returned. On success only data is
				// set, holding the revisions as a JSON array string, with no status key.
				if (revisions == null)
				{
					jsonObject.addProperty("status", "failed");
					jsonObject.addProperty("error", agentObj.lastError);
					return jsonObject.toString();
				}
				Gson convert = new Gson();
				System.out.println( "revision"+revisions);
				String data = convert.toJson(revisions);
				jsonObject.addProperty("data", data);
				return jsonObject.toString();
			}
		  
		  @POST
			@Path("/updateagentprofile")
			public String updateAgentProfileData(String result,@BeanParam ResourceFilterBean resourceFilterBeanObject)
			{
			
				JsonObject jsonObject = new JsonObject();
				Gson gson = new Gson();
			
				
				// The profile must already exist by name before its content is saved. The saved
				// entry is serialized with Gson into the data field.
				NVAgentSettingsDTO nvObj = NVAgentProfileUtil.getProfileEntry(resourceFilterBeanObject.getName());
				if (nvObj == null)
					return NVAgentProfileUtil.setError(jsonObject, "Profile not found").toString();

				NVAgentProfileUtil agentObj = new NVAgentProfileUtil();
				if (!agentObj.saveProfileData(nvObj, result, null))
					return NVAgentProfileUtil.setError(jsonObject, agentObj.lastError).toString();
				jsonObject.addProperty("status", "pass");
				
				String agentData= gson.toJson(nvObj);
				jsonObject.addProperty("data",agentData);
			
					return jsonObject.toString();
			}
		  
		  @POST
			@Path("/updateagentprofilereplay")
			public String updateAgentProfileDataFromReplay(String result,@BeanParam ResourceFilterBean resourceFilterBeanObject)
			{
			
				JsonObject jsonObject = new JsonObject();
				Gson gson = new Gson();
				NVAgentSettingsDTO nvObj = NVAgentProfileUtil.getProfileEntry(resourceFilterBeanObject.getName());
				// Boolean.parseBoolean returns true only for the text true, ignoring case, so a
				// missing mode means no merge.
				Boolean mergeFlag = Boolean.parseBoolean(resourceFilterBeanObject.getMode());
				System.out.println("updateagentprofilereplay called with mergeFlag : " + mergeFlag);
				
				if (nvObj == null)
					return NVAgentProfileUtil.setError(jsonObject, "Profile not found").toString();

				NVAgentProfileUtil agentObj = new NVAgentProfileUtil();
				// Same flow as updateagentprofile, but it uses the save overload that also takes
				// the merge flag.
				if (!agentObj.saveProfileData(nvObj, result, null, mergeFlag))
					return NVAgentProfileUtil.setError(jsonObject, agentObj.lastError).toString();
				jsonObject.addProperty("status", "pass");
				
				String agentData= gson.toJson(nvObj);
				jsonObject.addProperty("data",agentData);
				return jsonObject.toString();
			}
		  
		  
		  @GET
			@Path("/deleteagentprofile")
			public String deleteAgentProfile(@BeanParam ResourceFilterBean resourceFilterBeanObject,@Context HttpServletRequest req)
			{
				JsonObject jsonObject = new JsonObject();
				NVAgentProfileUtil agentObj = new NVAgentProfileUtil();
				Log.debugLogAlways(className, "deleteAgentProfile", "", "", "mode value" + resourceFilterBeanObject.getMode());
				// Removal takes the name, the mode text and the request, and reports lastError on
				// failure.
				if (!agentObj.removeProfile(resourceFilterBeanObject.getName(), resourceFilterBeanObject.getMode(), req))
					return NVAgentProfileUtil.setError(jsonObject,agentObj.lastError).toString();
				jsonObject.addProperty("status", "pass");
				return jsonObject.toString();
			}


	  @GET
		@Path("/getAgentProfiles")
		public List<NVAgentSettingsDTO> getAgentProfiles()
		{
			NVAgentProfileUtil agentObj = new NVAgentProfileUtil();
			// The static listing is called with true; the instance created above is not used for
			// it.
			return NVAgentProfileUtil.getAgentProfiles(true);
		}
	  
	  @GET
		@Path("/applyChanges")
		public String applyConfigChanges(@BeanParam ResourceFilterBean resourceFilterBeanObject)
		{
			JsonObject jsonObject = new JsonObject();
			NVAgentProfileUtil agentObj = new NVAgentProfileUtil();
			// Applies changes for the named profile and returns the service's JSON as text.
			return agentObj.applyChanges(resourceFilterBeanObject.getName()).toString();
		}
		
		//add new profile meta data 
		
		 @POST
			@Path("/Updateagentmetadata")
			public String updateAgentProfileMetaData(String result)
			{
				JsonObject jsonObject = new JsonObject();
				NVAgentProfileUtil agentObj = new NVAgentProfileUtil();
				// Updates profile metadata from the raw body and reports lastError on failure.
				if (!agentObj.updateAgentProfileMetaData(result))
	                 return NVAgentProfileUtil.setError(jsonObject,agentObj.lastError).toString();
	            jsonObject.addProperty("status", "pass");
	              return jsonObject.toString();
			}
		 
		 
		    @GET
			@Path("/ux-pending-changes")
		    public int uxPendingChanges(@BeanParam ResourceFilterBean resourceFilterBeanObject)
		    {
		    	// Number of pending UX config changes.
		    	return new NVUxConfigService().getUxPendingChangesCount();
		    }
		    
		    @GET
		    @Path("/ux-pending-changes/apply")
		    public String applyUXConfigPendingChanges(@BeanParam ResourceFilterBean resourceFilterBeanObject)
		    {
		    	JsonObject jsonObject = new JsonObject();
		    	NVAgentProfileUtil agentObj = new NVAgentProfileUtil();
		    	// Agent profile changes are applied first, with an empty name. Only if that passes
		    	// are keyword changes applied, and only if both pass is the pending-changes record
		    	// deleted. Any other outcome returns status fail and keeps the record, so the
		    	// pending count still reports the changes.
		    	String status = agentObj.applyChanges("").get("status").getAsString();
		    	if(status.equals("pass")) {
		    		NVKeywordsParser keywordObj = new NVKeywordsParser();
		    		JSONObject changes = keywordObj.applyChanges();
		    		if(changes.get("status").equals("pass")) {
		    			NVUxConfigService uxConfigObj = new NVUxConfigService();
		    			uxConfigObj.deleteUxPendingChangesRecord();
		    			
		    			return changes.toString();
		    		}
		    	}
		    	jsonObject.addProperty("status", "fail");
		    	return jsonObject.toString();
		    }
		    
		    @GET
			@Path("/replaypagedata")
			public String getReplayPagedumpData(@BeanParam ResourceFilterBean resourceFilterBeanObject,@Context HttpServletRequest request )
			{
				String replayData = "[]";
				String replayFilePath = resourceFilterBeanObject.getReplayFilepath();
				String hpdPath = Config.getHPDRootPath();
				// The requested path is resolved against the parent of the HPD root, so the client
				// sends a path that starts below that parent folder.
				String userActionFileName = hpdPath + "/.." + replayFilePath;

				// if the page dump is of slave node, get the records from the slave node
				String redirectUrl = null;
				// The session id taken from the dump path decides whether another node owns the
				// dump. Only a locally owned dump goes on to the folder check and the file read.
				String sessionIdFromPagedump = NVUtils.getSidFromPagedumpPath(userActionFileName);
				Log.debugLog(className, "getReplayPagedumpData", "", "", "SID - " +sessionIdFromPagedump);

				if(sessionIdFromPagedump != null)
				{
					redirectUrl = ClusterRedirectRequestController.getRedirectUrl(request, sessionIdFromPagedump);
					if(redirectUrl != null)
					{
						Log.debugLog(className, "getReplayPagedumpData", "", "", "SID - " +sessionIdFromPagedump+" is of slave node. Redirect URL - "+redirectUrl+". Fetching response from slave.");
						return ClusterRedirectRequestController.getResponseFromSlave(redirectUrl);
					}
				}
				
				// Paths that normalize to somewhere outside the HPD root's parent return the
				// default empty list.
				if(!isInsideFolder(hpdPath + "/..", userActionFileName))
				{
					Log.debugLog(className, "getReplayPagedumpData", "", "", "Page dump path is outside the data folder - " + replayFilePath);
					return replayData;
				}
				

				// Only gzip dumps are read. Any other file name returns the default empty list.
				if(userActionFileName.contains(".gz") || userActionFileName.contains(".gzip"))
				{
					try {
						File file = new File(userActionFileName);
						try (InputStream is = new FileInputStream ( file )) {
							// The whole compressed file is read into memory first and then
							// decompressed from that buffer.
							ByteArrayOutputStream byteoutStream = new ByteArrayOutputStream ( (int)file.length() );
							byte[] buffer = new byte[4096];
							int n;
							while ( ( n = is.read ( buffer ) ) != -1 )
							    byteoutStream.write ( buffer, 0, n );
							byte[] zippedBytes = byteoutStream.toByteArray ();
							ByteArrayInputStream inputStream = 
								new ByteArrayInputStream(zippedBytes);
							GZIPInputStream gzipStream = new GZIPInputStream(inputStream);
							BufferedReader gzipReader = null;
							gzipReader = new BufferedReader(new InputStreamReader(gzipStream,"UTF-8"));
							String line;
							replayData = "";
							// Lines are joined without separators. If reading fails partway, the
							// text read so far is returned, because replayData was already reset
							// to an empty string.
							while ((line=gzipReader.readLine()) != null){
								replayData += line;
								}
						}
					}
					catch(Exception ex)
					{
					Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
					}
					 
				}

				
				return replayData;
			}
			
			 @GET
				@Path("/replayandroidImage")
				@Produces("image/png")
				public Response getReplayAndroidImage(@BeanParam ResourceFilterBean resourceFilterBeanObject)
				{
					
					String replayFilePath = resourceFilterBeanObject.getReplayFilepath();
					String hpdPath = Config.getHPDRootPath();
					// Resolved against the HPD root's parent, like the replay page dump.
					String userActionFileName = hpdPath + "/.." + replayFilePath;
					System.out.println("getReplayAndroidImage : " + userActionFileName);
			        ByteArrayOutputStream outputStream = null;
					// A path outside the data folder returns null, which JAX-RS sends as an empty
					// 204 response.
					if (!isInsideFolder(hpdPath + "/..", userActionFileName))
					{
						Log.debugLog(className, "getReplayAndroidImage", "", "", "Image path is outside the data folder - " + replayFilePath);
						return null;
					}
					
					try {
						
						File file = new File(userActionFileName);
						BufferedImage bImage;
						// A gzip image is decoded straight from the decompressing stream; any
						// other file is read directly.
						if (userActionFileName.contains(".gz") || userActionFileName.contains(".gzip")) {
							try (InputStream is = new FileInputStream(file)) {
								GZIPInputStream gzipStream = new GZIPInputStream(is);
								bImage = ImageIO.read(gzipStream);
							}
						} else {
							bImage = ImageIO.read(file);
						}
						outputStream = new ByteArrayOutputStream();
			            // Whatever format was read is re-encoded as PNG. If ImageIO cannot decode
			            // the file, it returns null, write throws, and the catch returns null.
			            ImageIO.write(bImage, "png", outputStream);
			            byte[] data = outputStream.toByteArray();

			            ByteArrayInputStream bis = new ByteArrayInputStream(data);
			            // Sending response
						return Response.ok(bis).build();
					}

					
					catch(Exception ex)
					{
						Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
						System.out.println("Exception in getReplayAndroidImage : " + ex);
					}
					return null;
				}
		
		  @GET
		  @Path("/methodtrace")
		  public JSONArray getMethodTraceInfo(@BeanParam ResourceFilterBean resourceFilterBeanObject){
			  // Method trace data from the filter criteria.
			  return new NVMethodTraceService().getMethodTraceData(resourceFilterBeanObject.getFilterCriteria());
			 
		   }
		  
		  @GET
          @Path("scheduledTasks")
          public JSONArray getScheduledTasks()
          {
		  // Lists the scheduled tasks. JAX-RS treats this path the same with or without a leading
		  // slash.
		  return new NVTaskSchedulerService().getScheduledTaskList();
          }
		  
		  @POST
		    @Path("/getReportTaskInfo")
		    public JSONObject getReportTaskInfo(@BeanParam ResourceFilterBean resourceFilterBeanObject)
		    {
			  // Report task details for the bean's task id.
			  return new NVTaskSchedulerService().getReportTaskInfo(resourceFilterBeanObject.getTaskId());
		  }
		  
		  @POST
          @Path("/taskSchedulerOperation")
          public boolean taskSchedulerOperation(@FormParam("data") String taskdata,@BeanParam ResourceFilterBean resourceFilterBeanObject)			{
       		 // The task JSON comes from the form field data and the operation name from the query
       		 // parameters.
       		 return new NVTaskSchedulerService().taskSchedulerOperation(taskdata,resourceFilterBeanObject.getStrOperName());
              }
		  
		  
		  @POST
          @Path("/addSchedulerTask")
          public Boolean getaddTask(@FormParam("data") String taskJson,@BeanParam ResourceFilterBean resourceFilterBeanObject)
          {
			  // Only the form JSON is used to add the task.
			  return new NVTaskSchedulerService().addschulertask(taskJson);
          }
	        
	        @GET
			@Path("/getFileData")
			public String getFileData(@BeanParam ResourceFilterBean resourceFilterBeanObject)
			{
				JsonObject jsonObject = new JsonObject();
				NVBackupCleaup nvBackupCleaup = new NVBackupCleaup();
				// Same failed-or-pass JSON shape as getagentprofile, built from the backup cleanup
				// service's lastError.
				String result = nvBackupCleaup.getFileData(resourceFilterBeanObject.getPath(), resourceFilterBeanObject.getName());
				if (result == null)
				{
					jsonObject.addProperty("error", nvBackupCleaup.lastError);
					jsonObject.addProperty("status", "failed");
					return jsonObject.toString();
				}
				jsonObject.addProperty("data", result);
				jsonObject.addProperty("status", "pass");
				return jsonObject.toString();
			}
	        
	        @POST
			@Path("/savebackupcleanupfiledata")
			public String SaveBackupCleanUpData(String result)
			{
	        	NVBackupCleaup nvBackupCleaup = new NVBackupCleaup();
	        	// Saves the raw body and returns the service's string reply.
	        	return nvBackupCleaup.SaveBackupCleanUpData(result);
			}
	        
	        @GET
			@Path("/getcallbacks")
			public ArrayList<NVCallback> getCallBack()
			{
				// The callback endpoints each create a fresh NVCallbackServices and pass ids,
				// names or the raw JSON body.
				return new NVCallbackServices().getCallBack();
			}
	        
	        
	        @GET
			@Path("/getCallbackVersions")
			public ArrayList<NVCallbackVersion> getCallbackVersionList(@BeanParam ResourceFilterBean resourceFilterBeanObject)
			{
				return new NVCallbackServices().getCallbackVersionList(resourceFilterBeanObject.getCallbackId());
			}
	        
	        
	        @GET
			@Path("/updateCallbackVersionName")
			public boolean updateCallbackVersionName(@BeanParam ResourceFilterBean resourceFilterBeanObject)
			{
				return new NVCallbackServices().updateCallbackVersionName(resourceFilterBeanObject.getVersionId(), resourceFilterBeanObject.getVersionName());
			}
	        
	          @GET
			@Path("/getAppNameandVersion")
			public ArrayList<NVAppNameandVersion> getApplicationNameandVersionDetails()
			{
				// Application names and versions from a new rest service instance.
				return new NVRestService().getApplicationNameandVersionDetails();
			}
			  
			 
			  @POST
			@Path("/addCallback")
			public boolean addCallBack(String callbackJson)
			{
      
				return new NVCallbackServices().addCallback(callbackJson);
			}
			  
			  
			  @POST
			@Path("/updateCallback")
			public boolean updateCallback(String callbackJson)
			{
      
				return new NVCallbackServices().updateCallback(callbackJson);
			}
			  
			  
			  
			  @GET
				@Path("/deleteCallback")
				public boolean deleteCallBack(@BeanParam ResourceFilterBean resourceFilterBeanObject)
				{
					return new NVCallbackServices().deleteCallback(resourceFilterBeanObject.getCallbackId());
				}
			  
			  @GET
			  	@Path("exportProfiler")
			  	public HttpServletResponse ExportProfiler(@Context HttpServletResponse response,@BeanParam ResourceFilterBean resourceFilterBeanObject)
			  	{
			  		try
			  		{
			  		NVExportProfilerServices exportProfService = new NVExportProfilerServices(response);
			  		// The profiler export writes into the response; exceptions are only logged.
			  		exportProfService.getExportProfilerData(resourceFilterBeanObject.getFilterCriteria());
			  		}
					catch(Exception ex)
					{
						Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
						
					}

			  		
			  		return null; // the body is written above; the response is no entity
			  	}
   
   // crashservice export tab starts
		   @GET
		 @Path("CrashTabViewExport")
		 public HttpServletResponse AppCrashExport(@Context HttpServletResponse response,@BeanParam ResourceFilterBean resourceFilterBeanObject)
		 {
			   try
			   {
		     NVAppCrashExportServices objNVAppCrashExportServices = new NVAppCrashExportServices(response);
		     // The crash export receives the time range, sid, criteria and timezone flag and
		     // writes into the response.
		     objNVAppCrashExportServices.getappcrashExportData(resourceFilterBeanObject.getStartTime(), resourceFilterBeanObject.getEndTime(),resourceFilterBeanObject.getSid(),resourceFilterBeanObject.getFilterCriteria(),resourceFilterBeanObject.getTimezoneFlag());
			   }
		       catch(Exception ex)
				{
					Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
					
				}
		     return null; // the body is written above; the response is no entity
	}
   // crashservice export tab ends
   
   
   @GET
   @Path("/gethttpScatteredChartData")
   public NVRestStructure getHttpScatterDetails(@BeanParam ResourceFilterBean resourceFilterBean){
     // Scatter chart data from the shared AJAX detail service.
     return httpRequest.getAjaxScatterdData(resourceFilterBean.getFilterCriteria());
   }
     
   @GET
     @Path("/getconfiguimultidisk")
     public ArrayList multidiskconfigui(@BeanParam ResourceFilterBean resourceFilterBeanObject)
     {
   	   Gson gsonObj = new Gson();
   	   NVMultiDisc nvMultiDisc=new NVMultiDisc();
   	   // Same routing as getconfigui: -1 or this node's own id is answered locally. Other ids call
   	   // the slave's endpoint with slaveid=-1 and parse its reply with Gson as a list of strings.
   	   if(resourceFilterBeanObject.getSlaveid() == -1)//if From Master
		{
   		   return nvMultiDisc.getMultiDiskData();
		}
		else if(resourceFilterBeanObject.getSlaveid() != -1)//if From Slave
		{
			if(resourceFilterBeanObject.getSlaveid() == NVCluster.selfSlaveId)
			{
				return nvMultiDisc.getMultiDiskData();
			}
			else if(resourceFilterBeanObject.getSlaveid() != NVCluster.selfSlaveId)
			{
				NVClusterSlaveInfo slv = NVCluster.getSlaveEntry(resourceFilterBeanObject.getSlaveid());
				 String aURL = slv.getProtocol()+"://"+ slv.getTomcatIp()+":"+slv.getTomcatPort()+"/netvision/rest/webapi/getconfiguimultidisk?access_token=ACCESS_TOKEN_PLACEHOLDER&slaveid=-1";
				 String diskData= ClusterRedirectRequestController.getResponseFromSlave(aURL);
				 Type listType = new TypeToken<List<String>>() {}.getType();
				 return gsonObj.fromJson(diskData,listType);
			}
		}
    
   	   return nvMultiDisc.getMultiDiskData();
   	  
     }
   //disk summary data
   @GET
   @Path("/disksummarydata")
   public JSONArray getDiskSummaryData(@BeanParam ResourceFilterBean resourceFilterBeanObject)
   {
	   NVMultiDisc nvMultiDisc=new NVMultiDisc();
	   // Same routing; a slave reply that does not parse as a JSON array gives an empty array.
	   if(resourceFilterBeanObject.getSlaveid() == -1)//if From Master
		{
		   return nvMultiDisc.getDiskSummaryData();
		}
		else if(resourceFilterBeanObject.getSlaveid() != -1)//if From Slave
		{
			if(resourceFilterBeanObject.getSlaveid() == NVCluster.selfSlaveId)
			{
				return nvMultiDisc.getDiskSummaryData();
			}
			else if(resourceFilterBeanObject.getSlaveid() != NVCluster.selfSlaveId)
			{
				 NVClusterSlaveInfo slv = NVCluster.getSlaveEntry(resourceFilterBeanObject.getSlaveid());
				 String aURL = slv.getProtocol()+"://"+ slv.getTomcatIp()+":"+slv.getTomcatPort()+"/netvision/rest/webapi/disksummarydata?access_token=ACCESS_TOKEN_PLACEHOLDER&slaveid=-1";
				 String diskData= ClusterRedirectRequestController.getResponseFromSlave(aURL);
				 JSONArray diskSummary = new JSONArray();
				 try
				 {
					 diskSummary = (JSONArray) new JSONParser().parse(diskData);
				 }
				 catch(Exception ex)
				 {
					 Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
				 }
				 return diskSummary;
			}
		}
			return nvMultiDisc.getDiskSummaryData();
	   
   }
   
   @POST
   @Path("/postdiskallocation")
   public boolean postdiskallocationdata(String[] diskdata,@BeanParam ResourceFilterBean resourceFilterBeanObject)
   {
	   System.out.println("diskdata"+ diskdata);
	   NVMultiDisc nvMultiDisc=new NVMultiDisc();
	   // Local ids save the data directly. Another slave's id sends the data to that node through
	   // savecluster, with its address, port and protocol.
	   if(resourceFilterBeanObject.getSlaveid() == -1)//if From Master
		{
		   return nvMultiDisc.SaveDiskAllocation(diskdata);
		}
		else if(resourceFilterBeanObject.getSlaveid() != -1)//if From Slave
		{
			if(resourceFilterBeanObject.getSlaveid() == NVCluster.selfSlaveId)
			{
				return nvMultiDisc.SaveDiskAllocation(diskdata);
			}
			else if(resourceFilterBeanObject.getSlaveid() != NVCluster.selfSlaveId)
			{
				NVClusterSlaveInfo slv = NVCluster.getSlaveEntry(resourceFilterBeanObject.getSlaveid());
				return nvMultiDisc.savecluster(diskdata, resourceFilterBeanObject.getSlaveid(), slv.getTomcatIp(), slv.getTomcatPort(), slv.getProtocol());
			}
		}
		return nvMultiDisc.SaveDiskAllocation(diskdata);
	   
   }
   
  
   @GET
   @Path("/slavenodename")
   public JSONObject getslavenode()
   {
	   JSONObject record = new JSONObject();
	   // With clustering on, the reply holds this node's slave id and every registered slave
	   // entry. With clustering off, it holds only a status message.
	   if(NVCluster.clusterEnable)
		{
		   ArrayList slaveList = new ArrayList(NVCluster.getSlaveList().values());
		   record.put("selfSlaveId", NVCluster.selfSlaveId);
		   record.put("slaveList", slaveList);
		   return record;
		}
	   else if(!NVCluster.clusterEnable)
	   {
		   record.put("status","Cluster is not Enabled");
		   return record;
	   }
	return null;
   }
   
   //Parser Table space
   @POST
   @Path("/postparsertablespace")
   public boolean postdiskallocationdata(String[] diskdata)
   {
	   // Different path from postdiskallocation despite the shared method name; Java keeps them
	   // apart by their parameter lists.
	   NVParser nvParser=new NVParser();
	   return nvParser.postParseTableSpaceData(diskdata);
   }
   
   @GET
   @Path("tsdbformanalyticsreport")
   public String getTsdbFormAnalyticsData(@BeanParam ResourceFilterBean bean)
   {
 	  String result = "{}";
 	 String startTime=""; 
 	 String endTime="";
 	  
 	  // An empty page selects all pages.
 	  if(bean.getPage().equals(""))
 			  bean.setPage("all");
 	  
 	  // A non-empty last value wins. The start is computed from it and the end is now, both as
 	  // millisecond strings; otherwise the bean's own start and end strings are used unchanged.
 	  if(!bean.getLast().equals(""))
 	  {
 	    startTime = "" + NVUtils.getLastViewStartTimeInMillis(bean.getLast());
 	    endTime= "" + System.currentTimeMillis();
 	  }
 	  else
 	  {
 		  startTime = bean.getStartTime();
 		  endTime = bean.getEndTime();
 	  }
 	  System.out.println("startTime:"+startTime+" endTime:"+endTime);
 	  
 	  try
 	  {
 		  // overallform builds the funnel without a form name and formAnalytics passes the bean's
 		  // form name. Any other operation name returns {}.
 		  if(bean.getStrOperName().trim().equals("overallform"))
 		  {
 			  result =  new FormTSDBDataStat(bean.getChannel(),bean.getPage(),bean.getStrOperName(),null,startTime,endTime).createFunnelDataDTO();
 		  }
 		  else if(bean.getStrOperName().trim().equals("formAnalytics"))
 		  {
 			  result = new FormTSDBDataStat(bean.getChannel(),bean.getPage(),bean.getStrOperName(),bean.getFormName(),startTime,endTime).createFunnelDataDTO();
 		  }
 		  
 		  return result;
 	  }catch(Exception ex)
 	  {
 		 Log.stackTraceLog(className, "", "", "", "Exception - ", ex); 
 	  }
 	  
 	  return result;
   }
   
   @GET
   @Path("formanalyticspagenamemap")
   public JSONArray getFormAnalyticsPageNameMap(@BeanParam ResourceFilterBean bean)
   {
 	  // Page ids from the metadata container are parsed as integers and mapped to names, and each
 	  // name is used for both label and value. One non-numeric id abandons the whole list and
 	  // returns an empty array.
 	  ArrayList<String> arr = NVDataContainer.getDynamicMetaDataPageList();
 	  JSONArray contentArray = new JSONArray();
 	  
 	 NVReportQuery reportQuery = new NVReportQuery();
 	  try
 	  {
 		  for(int i=0; i< arr.size(); i++)
 		  {
 			JSONObject jObj = new JSONObject(); 
 			
 			jObj.put("label",""+reportQuery.getPageName(Integer.parseInt(arr.get(i))));
 			jObj.put("value",""+reportQuery.getPageName(Integer.parseInt(arr.get(i))));
 			contentArray.add(jObj); 
 		  }
 		  
 		  return contentArray;
 	  }catch(Exception ex)
 	  {
 		 Log.stackTraceLog(className, "", "", "", "Exception - ", ex); 
 	  }
 	  
 	  return new JSONArray();
   }
   
   @GET
   @Path("formanalyticsformnamemap")
   public JSONArray getFormAnalyticsFormNameMap(@BeanParam ResourceFilterBean bean)
   {
 	  NVSessionStat sessionStatObj = new NVSessionStat(new NVReportQuery());
 	  String formNameStr = sessionStatObj.getFormName();
 	  try
 	  {
 		  // The form list is expected as a JSON array of objects that each have a name field.
 		  JSONArray formList = (JSONArray)new JSONParser().parse(formNameStr);
 		  // unique form names
 		  HashMap<String, String> uniqueFormNames = new HashMap<String, String>();
 		  
 		  for(int i=0; i < formList.size();i++)
 		  {
 			  // Map keys remove duplicate names and the stored value is ignored. The output
 			  // follows HashMap order, not the order of the source list.
 			  uniqueFormNames.put(((JSONObject)formList.get(i)).get("name").toString(), "label");
 		  }
 		 JSONArray contentArray = new JSONArray();
 		 for(Map.Entry<String,String> entry : uniqueFormNames.entrySet()) {
 		    JSONObject jObj = new JSONObject(); 
 			jObj.put("label",""+entry.getKey());
 			jObj.put("value",""+entry.getKey());
 			contentArray.add(jObj);
 		  }
 		  
 		  return contentArray;
 		  
 	  }catch(Exception ex)
 	  {
 		 Log.stackTraceLog(className, "", "", "", "Exception - ", ex); 
 	  }
 	  
 	  return new JSONArray();
   }
   
   @GET
   @Path("/getparsers")
   public ArrayList<NVParserDTO> getParserData()
   {
	   return new NVParser().getParserData();
   }
   
   @GET
   @Path("/addparser")
   public boolean addParser(@BeanParam ResourceFilterBean bean)
   {
	   // Parser settings come from the bean in the order addParser expects: enable, cron,
	   // interval, old-data flag, then day, month and week settings and the aprof file.
	   return new NVParser().addParser(bean.getEnable(), bean.getCronExpression(), bean.getProgressInterval(),
			   bean.getProcessOlddata(), bean.getMlaDayEnable(), bean.getMlaDayProgressInterval(),
			   bean.getMlaMonthEnable(), bean.getMlaMonthProgressInterval(), bean.getMlaWeekEnable(),
			   bean.getMlaWeekProgressInterval(), bean.getAprofFile());
   }
   
   @GET
   @Path("/writeColumns")
   public boolean writeColumns(@BeanParam ResourceFilterBean bean)
   {
	   // Column writing is driven by the filter criteria.
	   return new NVWriteColumnService().getWirteColumnMethod(bean.getFilterCriteria());
   }
   
   @POST
   @Path("/adhocreporttemplateexport")
   public boolean AdHocReportTemplateExort(String templateJson)
   {
	   JSONObject templateObj = new JSONObject();
	   try
	   {
		   // A body that is not a JSON object returns false without calling the builder.
		   templateObj = (JSONObject) new JSONParser().parse(templateJson);
	   }
	   catch(Exception ex)
	   {
		   Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
		   return false;
	   }
	   return new NVAdHocTemplateBuilder().getTemplateBuilderPOSTJSON(templateObj);
   }
   
   @GET
   @Path("/adhocreportlist")
   public JSONArray adhocReportList(@BeanParam ResourceFilterBean bean)
   {
	   return new NVAdHocReportList().getAdHocReportList();
   }
   
   @GET
   @Path("/adhocreportjson")
   public JSONObject adhocReportJSON(@BeanParam ResourceFilterBean bean)
   {
	   return new NVAdHocReportList().getAdHocReportJSON(bean.getReportName());
   }
   
   @GET
   @Path("/adhocreportremovejson")
   public boolean adhocReportRemoveJSON(@BeanParam ResourceFilterBean bean, @Context HttpServletRequest req)
   {
	   NVAdHocReportList adHocReportList = new NVAdHocReportList();
	   Log.debugLogAlways(className, "adhocreportremovejson", "", "", "mode value" + bean.getMode());
	   adHocReportList.getAdHocRemoveReport(bean.getReportName(), req, bean.getMode());
	   // Returns true whether or not the removal succeeded.
	   return true;
   }
   
   @POST
   @Path("/nvCavSchedulerexecuteTemplateReport")
   public JSONObject nvCavSchedulerexecuteTemplateReport(@BeanParam ResourceFilterBean bean)
   {
	   // bucketMode, channel and columnIndex are parsed as integers, so a missing or non-numeric
	   // value throws NumberFormatException out of the method. The POST and GET template endpoints
	   // share this call.
	   return new NVTemplateReportGenerator().exeecuteTempalteReport(bean.getStartTime(), bean.getEndTime(), bean.getReportName(),
			   bean.getDateColumnFlag(), Integer.parseInt(bean.getBucketMode()), Integer.parseInt(bean.getChannel()),
			   bean.getSesLoginName(), bean.isActive(), Integer.parseInt(bean.getcolumnIndex()), bean.getReportType());
   }
   
   @GET
   @Path("/executeTemplateReport")
   public JSONObject nvTemplateReportGenerator(@BeanParam ResourceFilterBean bean)
   {
	   return new NVTemplateReportGenerator().exeecuteTempalteReport(bean.getStartTime(), bean.getEndTime(), bean.getReportName(),
			   bean.getDateColumnFlag(), Integer.parseInt(bean.getBucketMode()), Integer.parseInt(bean.getChannel()),
			   bean.getSesLoginName(), bean.isActive(), Integer.parseInt(bean.getcolumnIndex()), bean.getReportType());
   }
   
   @GET
   @Path("/getEventImpactInfo")
   public String getEventImpactInfo(@Context HttpServletRequest request, @BeanParam ResourceFilterBean bean)
   {
	   String dataSource = "rtg";
	   NVEventImpact eventImpact = new NVEventImpact();
	   String requestURL = request.getRequestURL().toString();
	   String baseURL = "";
	   try
	   {
		   URL url = new URL(requestURL);
		   baseURL = url.getProtocol() + "://" + url.getHost() + ":" + url.getPort() + "/";
	   }
	   catch(Exception ex)
	   {
		   Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
	   }
	   String startTime;
	   String endTime;
	   // A non-empty last value gives a window from the last-view start until now, in
	   // milliseconds; otherwise the bean's start and end are used as given.
	   if(!bean.getLast().equals(""))
	   {
		   startTime = "" + NVUtils.getLastViewStartTimeInMillis(bean.getLast());
		   endTime = "" + System.currentTimeMillis();
	   }
	   else
	   {
		   startTime = bean.getStartTime();
		   endTime = bean.getEndTime();
	   }
	   return eventImpact.getEventImpactInfo(startTime, endTime, bean.getChannel(), bean.getEventName(), baseURL, dataSource);
   }
   
   @GET
   @Path("/getTsdbEventImpactInfo")
   public String getTsdbEventImpactInfo(@BeanParam ResourceFilterBean bean)
   {
	   String dataSource = "tsdb";
	   NVEventImpact eventImpact = new NVEventImpact();
	   String startTime;
	   String endTime;
	   if(!bean.getLast().equals(""))
	   {
		   startTime = "" + NVUtils.getLastViewStartTimeInMillis(bean.getLast());
		   endTime = "" + System.currentTimeMillis();
	   }
	   else
	   {
		   startTime = bean.getStartTime();
		   endTime = bean.getEndTime();
	   }
	   // The tsdb source needs no base URL, so null is passed.
	   return eventImpact.getEventImpactInfo(startTime, endTime, bean.getChannel(), bean.getEventName(), null, dataSource);
   }
   
   @GET
   @Path("/metadata")
   public String getMetadata(@BeanParam ResourceFilterBean bean)
   {
	   try
	   {
		   String remoteAddress = bean.getRemoteAddress();
		   Log.debugLog(className, "", "getMetadata", "Remote Address : ", remoteAddress);
		   // A non-empty remote address means the metadata is fetched from that node instead. The
		   // address must end with a slash, because the API path is appended directly, and spaces
		   // are removed from the final URL.
		   if(remoteAddress != null && !remoteAddress.equals(""))
		   {
			   Log.debugLog(className, "", "", "getMetadata", "Remote Address not null");
			   String metadataURL = remoteAddress + "netvision/rest/webapi/metadata";
			   PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager();
			   CloseableHttpClient client = HttpClients.custom().setConnectionManager(connManager).build();
			   HttpGet httpGet = new HttpGet(metadataURL.replaceAll(" ", ""));
			   String result = null;
			   try
			   {
				   Log.debugLog(className, "getMetadata", "", "", "Making http connection with URL " + metadataURL);
				   result = EntityUtils.toString(client.execute(httpGet).getEntity());
				   client.close();
			   }
			   catch(Exception ex)
			   {
				   Log.debugLog(className, "getMetadata", "", "", "Exception " + ex.getMessage());
				   Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
				   // A failed remote call returns null, and the finally block still releases the
				   // connection.
				   return result;
			   }
			   finally
			   {
				   Log.debugLog(className, "getMetadata", "", "", "Releasing connection");
				   httpGet.releaseConnection();
			   }
			   return result;
		   }
		   // Local metadata, or an empty JSON object when none is available.
		   JsonObject metadata = nvMetadataService.getMetadataInJsonFormat();
		   if(metadata == null)
			   return "{}";
		   return metadata.toString();
	   }
	   catch(Exception ex)
	   {
		   Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
		   return "{}";
	   }
   }
   
   @GET
 	@Path("/eventsdata")
 	public ArrayList getEventsdata(@Context HttpServletRequest request,
 			@Context HttpServletResponse response) {

 		// Missing parameters become empty strings. pageId and pageInstance are parsed as integers,
 		// so a missing or non-numeric value is logged and an empty list is returned.
 		String sessionid = (request.getParameter("currentSessionId") == null) ? ""
 				: request.getParameter("currentSessionId");
 		String pageinstance = (request.getParameter("pageInstance") == null) ? ""
 				: request.getParameter("pageInstance");
 		String pageid = (request.getParameter("pageId") == null) ? "" : request.getParameter("pageId");
 		String eventname = (request.getParameter("eventList") == null) ? "" : request.getParameter("eventList");
 		String startTime = (request.getParameter("startTime") == null) ? "" : request.getParameter("startTime");
 		String endTime = (request.getParameter("endTime") == null) ? "" : request.getParameter("endTime");
 		String duration = (request.getParameter("duration") == null) ? "" : request.getParameter("duration");
 		ArrayList list = new ArrayList();
 		try {
 			list = nveventsdata.getEvents(sessionid, duration, Integer.parseInt(pageid),
 					Integer.parseInt(pageinstance),  eventname);
 		} catch (Exception ex) {
 			Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
 		}
 		return list;

 	}
   
   @GET
   @Path("/lptabledata")
   public JSONArray getlptabledata()
   {
	try {
       return nvRestService.getlptabledata();
	 } catch (Exception ex) {
         Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
	}
	return null;
   }
   @GET
   @Path("/nvgetjserrors")
   public JSONArray nvgetjserrors(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
       // JS errors for a session, page instance and duration.
       return new NVJSErrorService().nvgetjserrors(resourceFilterBeanObject.getnvSessionId(), resourceFilterBeanObject.getpageinstance(), resourceFilterBeanObject.getduration());
   }
   @GET 
   @Path("/nvgetjsfile")
   public String nvgetjsfile(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
       // Fetches a JS file by the bean's url.
       return new NVJSErrorService().nvgetjsfile(resourceFilterBeanObject.geturl());
   }
   
   @GET
   @Path("/getUTDataSession")
   public JSONArray nvgetUTDataSession(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
       return new NVJSErrorService().getUTDataSession(resourceFilterBeanObject.getnvSessionId(), resourceFilterBeanObject.getpageinstance(), resourceFilterBeanObject.getduration());
   }
   @GET
   @Path("/getrumdata")
   public JSONArray getrumdata(@BeanParam ResourceFilterBean resourceFilterBeanObject)
   {
       // RUM data from the filter criteria.
       return new NVRumDataService().getrumdata(resourceFilterBeanObject.getFilterCriteria());
   }
  
   @GET
   @Path("/eventAggData")
   public JSONArray geteventAggData(@Context HttpServletRequest request,
           @Context HttpServletResponse response) {
       // Missing string parameters become empty strings, but bucketSize and eventData become null.
       // trendFlag is true whenever the parameter is present, whatever its value.
       return new NVEventAggData().geteventAggData((request.getParameter("strOprName") == null) ? "" : request.getParameter("strOprName"), (request.getParameter("startTime") == null) ? "" : request.getParameter("startTime"), (request.getParameter("endTime") == null) ? "" : request.getParameter("endTime"), (request.getParameter("eventname") == null) ? "" : request.getParameter("eventname"), (request.getParameter("lastTime") == null) ? "" : request.getParameter("lastTime"), (request.getParameter("startDateTime") == null) ? "" : request.getParameter("startDateTime"), (request.getParameter("endDateTime") == null) ? "" : request.getParameter("endDateTime"), (request.getParameter("trendFlag") != null), (request.getParameter("bucketSize") == null) ? null : request.getParameter("bucketSize"),(request.getParameter("eventData") == null) ? null : request.getParameter("eventData"));
   }
   
   @GET
   @Path("/nvspecialreport")
   public JSONArray getnvspecialreport(@Context HttpServletRequest request,
           @Context HttpServletResponse response) {
	   // Operation name, filter criteria and data are passed with empty-string defaults.
	   return new NVSpecialReportService().getnvspecialreport((request.getParameter("strOprName") == null) ? "" : request.getParameter("strOprName"), (request.getParameter("filterCriteria") == null) ? "" : request.getParameter("filterCriteria"),(request.getParameter("data") == null) ? "" : request.getParameter("data"));
       
   }
   @GET
   @Path("/nvrevenuedatastat")
   public JSONArray getnvrevenuedatastat(@Context HttpServletRequest request,
           @Context HttpServletResponse response) {
       NVRevenuedatastat nvRevenuedatastat = new NVRevenuedatastat();
       String url = request.getRequestURL().toString().substring(0, request.getRequestURL().toString().indexOf("netvision"));
       String filterCriteria = (request.getParameter("filterCriteria")== null) ? "" : request.getParameter("filterCriteria");
 	  String chkflag = (request.getParameter("chkflag") == null) ? "" : request.getParameter("chkflag");
 	  String productKey=(request.getParameter("productKey") == null) ? "NA" : request.getParameter("productKey");
       return nvRevenuedatastat.getnvrevenuedatastat(chkflag,filterCriteria,url,productKey,request.getParameter("access_token"));

   }
   @GET
   @Path("/nvscriptmanager")
   public JSONObject getnvscriptmanager(@Context HttpServletRequest request,
           @Context HttpServletResponse response) {
         // Every parameter except startpageinstance gets a default; startpageinstance is passed
         // through as null when absent.
         String sid = ((request.getParameter("sid") == null) ? "" : request.getParameter("sid"));
         String scriptname = ((request.getParameter("scriptname") == null) ? "" : request.getParameter("scriptname"));
         String strIsScript = ((request.getParameter("scripttype") == null) ? "" : request.getParameter("scripttype"));
         String scriptFilePath= ((request.getParameter("scriptFilePath") == null) ?  "" : request.getParameter("scriptFilePath"));
         String startPageInstance =request.getParameter("startpageinstance");        	
         String localAddress = ((request.getParameter("localAddress") == null) ?  "" : request.getParameter("localAddress"));
         String requestURL =request.getRequestURL().toString();
     	 String productKey=(request.getParameter("productKey") == null) ? "NA" : request.getParameter("productKey");
      return new NVScriptManagerService().getnvscriptmanager(sid,scriptname,strIsScript,scriptFilePath,startPageInstance,localAddress,requestURL,productKey);  
   }
   @GET
   @Path("/nvAppConfigService")
   public JSONObject getnvAppConfigService(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
	   
	   // Configuration for the operation name and the bean's admin flag.
	   return new NVAppConfigurationService().getNVAppConfigService(resourceFilterBeanObject.getStrOperName(),resourceFilterBeanObject.getisAdminUser());
   }
  
   @GET
   @Path("/nvgetDashBoardDrillDownToNV")
   public String nvgetDashBoardDrillDownToNVService(@Context HttpServletRequest request,
           @Context HttpServletResponse response) {
       // Missing parameters get fixed defaults such as drilldownNV, netstorm, allSessions and a
       // time zone name.
       String strOprName = ((request.getParameter("strOprName") == null) ? "drilldownNV" : request.getParameter("strOprName"));
       String vectorName = ((request.getParameter("vectorName") == null) ? "" : request.getParameter("vectorName"));
       String vectorMetaData = ((request.getParameter("vectorMetaData") == null) ? "" : request.getParameter("vectorMetaData"));
       String groupID = ((request.getParameter("groupId") == null) ? "" : request.getParameter("groupId"));
       String graphName = ((request.getParameter("graphName") == null) ? "" : request.getParameter("graphName"));
       String groupName = ((request.getParameter("groupName") == null) ? "" : request.getParameter("groupName"));
       String graphID = ((request.getParameter("graphId") == null) ? "" : request.getParameter("graphId"));
       String sessLoginName = ((request.getParameter("sesLoginName") == null) ? "netstorm" : request.getParameter("sesLoginName"));
       String sesFilterType = ((request.getParameter("filterType") == null) ? "allSessions" : request.getParameter("filterType"));
       String sessGroupName = ((request.getParameter("sessGroupName") == null) ? "" : request.getParameter("sessGroupName"));
       String sessUserType = ((request.getParameter("sessUserType") == null) ? "" : request.getParameter("sessUserType"));
       String onlineMode = ((request.getParameter("onlineMode") == null) ? "true" : request.getParameter("onlineMode"));
       String testRunId = ((request.getParameter("testRun") == null) ? "true" : request.getParameter("testRun"));
       // An absent start time or the text undefined becomes 0; any other value is later parsed as
       // a long.
       String absStartTime = ((request.getParameter("strAbsStartTime") != "" && request.getParameter("strAbsStartTime") != null) ? ((request.getParameter("strAbsStartTime").equals("undefined")) ? "0" : request.getParameter("strAbsStartTime")) : "0");
       String absEndTime = ((request.getParameter("strAbsEndTime") != "" && request.getParameter("strAbsEndTime") != null) ? ((request.getParameter("strAbsEndTime").equals("undefined")) ? "0" : request.getParameter("strAbsEndTime")) : "0");
       String hierarchicalName = ((request.getParameter("hierarchicalName") == null) ? "NA" : request.getParameter("hierarchicalName"));
       String strSelDBPathName = ((request.getParameter("hierarchicalComponent") == null) ? "" : request.getParameter("hierarchicalComponent"));
       String specifedFlag = ((request.getParameter("specifedFlag") == null) ? "" : request.getParameter("specifedFlag"));
       String timezoneflag = ((request.getParameter("timezoneflag") == null) ? "Asia/Calcutta" : request.getParameter("timezoneflag"));     
       // The HTTP session is created if needed and handed to the drill-down handler together with
       // the parsed times and the online flag.
       HttpSession session = request.getSession();
       //Creating NVDashboardDrillDownHandler obj
       NVDashboardDrillDownHandler dbDrillDownHandler = new NVDashboardDrillDownHandler(session, Long.parseLong(absStartTime), Long.parseLong(absEndTime), Boolean.parseBoolean(onlineMode), vectorName, groupID, graphName, hierarchicalName,
               groupName, graphID, testRunId, sesFilterType, vectorMetaData, timezoneflag);
      //getting drill down URL for NV product
       String url = null;
       try {
           url = dbDrillDownHandler.getDrilldownUrl(vectorName, vectorMetaData);
       } catch(Exception e)
       {
    	   Log.stackTraceLog("NVRestresource", "nvgetDashBoardDrillDownToNVService", "", "", "Exception - ", e);
    	   // The exception is logged and then rethrown to the JAX-RS runtime.
    	   throw e;
       }
       return url;
   }
   
   @GET
   @Path("/nvintegrationService")
   public String getintegrationService(@Context HttpServletRequest request,
           @Context HttpServletResponse response) {
       NVIntegrationProduct nvIntegrationProduct = new NVIntegrationProduct();
	
	   String strOprName = ((request.getParameter("strOprName") == null) ? "NA" :request.getParameter("strOprName"));
	   String strHMComponents = ((request.getParameter("hmComponents") == null) ? "NA" :request.getParameter("hmComponents"));				
	   // Numeric parameters are parsed directly, so a malformed value throws NumberFormatException
	   // out of the method. Missing ones default to -1 or 0.
	   int groupId = ((request.getParameter("groupId") == null) ? -1 :Integer.parseInt(request.getParameter("groupId")));
	   String groupName = ((request.getParameter("groupName") == null) ? "NA" :request.getParameter("groupName"));	
	   int graphId = ((request.getParameter("graphId") == null) ? -1 :Integer.parseInt(request.getParameter("graphId")));
	   String graphName = ((request.getParameter("graphName") == null) ? "NA" :request.getParameter("graphName"));					   
	   long startTime = ((request.getParameter("startTime") == null) ? 0 :Long.parseLong(request.getParameter("startTime")));					   
	   long endTime = ((request.getParameter("endTime") == null) ? 0 :Long.parseLong(request.getParameter("endTime")));	
	   String vectorName = ((request.getParameter("vectorName") == null) ? "NA" :request.getParameter("vectorName"));	
	   String vectorMetaData = ((request.getParameter("vectorMetaData") == null) ? "NA" :request.getParameter("vectorMetaData"));								
	   String opHierarchy = ((request.getParameter("opHierarchy") == null) ? "NA" :request.getParameter("opHierarchy"));					   
	   int testRunId = ((request.getParameter("testRun") == null) ? -1 :Integer.parseInt(request.getParameter("testRun")));					   
	   String strIsOnline = ((request.getParameter("isOnline") == null) ? "true" :request.getParameter("isOnline"));					   
	   String strLoggedInUserName = ((request.getParameter("loginusername") == null) ? "netstorm" :request.getParameter("loginusername"));					   
	   String specifedPanelFlag = ((request.getParameter("specifiedpanelflag") == null) ? "true" :request.getParameter("specifiedpanelflag"));
	   long flowpathInstance = ((request.getParameter("flowpathID") == null) ? -1 :Long.parseLong(request.getParameter("flowpathID")));	
	   int partitionId = ((request.getParameter("testRun") == null) ? -1 :Integer.parseInt(request.getParameter("testRun")));
	   long parentSessionId = ((request.getParameter("strStartTime") == null) ? 0 :Long.parseLong(request.getParameter("strStartTime")));
	   long nvSessionId = (((request.getParameter("nvSessionId") != null) && !((request.getParameter("nvSessionId").equals(""))))  ? Long.parseLong(request.getParameter("nvSessionId")) : 0);
	   String sessGroupName = ((request.getParameter("sessGroupName") == null) ? "NA" :request.getParameter("sessGroupName"));
	   String openFileName = ((request.getParameter("openFileName") == null) ? "NA" :request.getParameter("openFileName"));
	   String sessUserName = ((request.getParameter("sesLoginName") == null) ? "NA" :request.getParameter("sesLoginName"));					   
	   int pageInstance = ((request.getParameter("pageinstance") == null) ? -1 :Integer.parseInt(request.getParameter("pageinstance")));
	   String nvSessId = ((request.getParameter("nvSessionId") == null) ? "0" :request.getParameter("nvSessionId"));
	   String auth = ((request.getParameter("auth") == null) ? "NA" :request.getParameter("auth"));	
	   String loginUserName = ((request.getParameter("userName") == null) ? "guest" :request.getParameter("userName"));					   
	   String url = request.getRequestURL().toString().substring(0, request.getRequestURL().toString().indexOf("netvision"));
	   String productKey = ((request.getParameter("productKey") == null) ? "NA" :request.getParameter("productKey"));
	   String timezoneflag = ((request.getParameter("timezoneflag") == null) ? "Asia/Calcutta" : request.getParameter("timezoneflag"));
	  
	   String userNamePlain = "";
	   String passwordPlain = "";
	   String accessTokenPlain = "";
	   
	   // A supplied auth value is Base64 decoded and split at the first colon into user and
	   // password parts. A decoded value without a colon throws on index 1.
	   if (auth != "NA" && !(auth.equals("null")))
	   {
		   String decodedAuth =  NVUtils.base64Decode(auth);
		   userNamePlain = decodedAuth.split(":")[0];
		   passwordPlain =  decodedAuth.split(":")[1];
	   }
	   // Only some of the values read above are forwarded, together with the raw access_token
	   // parameter.
	   return nvIntegrationProduct.getintegrationredirectionURL( url, startTime , endTime ,strIsOnline,strLoggedInUserName,vectorName,groupId,graphName,opHierarchy,strHMComponents,groupName,graphId,testRunId,specifedPanelFlag,vectorMetaData,productKey,timezoneflag,request.getParameter("access_token"));
   }
   
   

   @GET
   @Path("/nvheatmapforpage")
   public JSONObject getnvHeatmapforPage(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
       // Heat map data for one page, passing device type, request limit and user segment from the
       // bean.
       return  new NVHeatMapData().getHeatMapDataForPage(resourceFilterBeanObject.getStrOperName(), 
       		resourceFilterBeanObject.getStartTime(), resourceFilterBeanObject.getEndTime(), 
       		resourceFilterBeanObject.getcurrentPage(), resourceFilterBeanObject.getChannel(), resourceFilterBeanObject.getdevicetype(), resourceFilterBeanObject.getreqlimit(), resourceFilterBeanObject.getUsersegmentId());
   }

   
   @GET
   @Path("/nvreplaysession")
   public JSONArray getnvReplaySession(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
       // Replay session data for a session and page instance over the time range.
       return new NVHeatMapData().getReplaySession(resourceFilterBeanObject.getStrOperName(), resourceFilterBeanObject.getStartTime(), resourceFilterBeanObject.getEndTime(), resourceFilterBeanObject.getnvSessionId(), resourceFilterBeanObject.getpageinstance());
   }

   @GET
   @Path("/nvsnapshotpagedump")
   public String getnvsnapshotpagedump(@Context HttpServletRequest request,
           @Context HttpServletResponse response,@BeanParam ResourceFilterBean resourceFilterBeanObject)  {
	  
       // The snapshot service receives the request and response along with session, page,
       // partition, index, snapshot and frame values.
       return new NVAjaxControllerService().getnvSnapshotPagedump(request, response, resourceFilterBeanObject.getStrOperName(), resourceFilterBeanObject.getStartTime(), resourceFilterBeanObject.getnvSessionId(), resourceFilterBeanObject.getpageinstance(), resourceFilterBeanObject.getpartitionId(),resourceFilterBeanObject.getindex(), resourceFilterBeanObject.getcurrentPage(), resourceFilterBeanObject.getsnapshotid(),resourceFilterBeanObject.getframeid());
   }
   
   @GET
   @Path("/nvfeedbacksnapshot")
   public void getnvfeedbacksnapshot(@Context HttpServletRequest request,
           @Context HttpServletResponse response,@BeanParam ResourceFilterBean resourceFilterBeanObject) {
       // Writes the feedback snapshot itself, so the method returns nothing.
       new NVAjaxControllerService().getnvFeedbackSnapshot(request, response, resourceFilterBeanObject.getStrOperName(),
       		resourceFilterBeanObject.getStartTime(), resourceFilterBeanObject.getnvSessionId(), resourceFilterBeanObject.getpageinstance(), resourceFilterBeanObject.getindex(), resourceFilterBeanObject.getisFromFeedback());
   }
   @GET
   @Path("/nvgetAjaxdata")
   public JSONArray getAjaxdata(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
       // The AJAX controller endpoints each create a fresh service and pass operation name,
       // session id, page instance and duration or range values.
       return new NVAjaxControllerService().getAjaxdata(resourceFilterBeanObject.getStrOperName(), resourceFilterBeanObject.getnvSessionId(), resourceFilterBeanObject.getpageinstance(), resourceFilterBeanObject.getduration());
   }

   @GET
   @Path("/nvgetuserActions")
   public JSONArray nvgetuserActions(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
       return new NVAjaxControllerService().nvgetuserActions(resourceFilterBeanObject.getStrOperName(), resourceFilterBeanObject.getnvSessionId(), resourceFilterBeanObject.getpageinstance(), resourceFilterBeanObject.getduration(),resourceFilterBeanObject.getEventName());
   }
   @GET
   @Path("/nvscrollmap")
   public JSONArray getnvscrollmap(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
       // Scroll map and attention map share their arguments: page, type, channel and user segment.
       return new NVAjaxControllerService().getnvscrollmap(resourceFilterBeanObject.getStrOperName(), resourceFilterBeanObject.getStartTime(), resourceFilterBeanObject.getEndTime(), resourceFilterBeanObject.getcurrentPage(),resourceFilterBeanObject.getType(), resourceFilterBeanObject.getChannel(), resourceFilterBeanObject.getUsersegmentId());
   }
  
   @GET
   @Path("/nvattentionMap")
   public JSONObject getnvattentionMap(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
       return new NVAjaxControllerService().getnvattentionMap(resourceFilterBeanObject.getStrOperName(), resourceFilterBeanObject.getStartTime(), resourceFilterBeanObject.getEndTime(), resourceFilterBeanObject.getcurrentPage(), resourceFilterBeanObject.getType(), resourceFilterBeanObject.getChannel(), resourceFilterBeanObject.getUsersegmentId());
   }

   @GET
   @Path("/nvcustommetrics")
   public JSONArray getnvcustommetrics(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
       return new NVAjaxControllerService().getnvcustommetrics(resourceFilterBeanObject.getStrOperName(), resourceFilterBeanObject.getStartTime(), resourceFilterBeanObject.getEndTime(), resourceFilterBeanObject.getnvSessionId(), resourceFilterBeanObject.getpageinstance());
   }
   @GET
   @Path("/nvaggregateData")
   public JSONArray getnvaggregateData(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
      return new NVAjaxControllerService().getnvaggregateData(resourceFilterBeanObject.getStrOperName(), resourceFilterBeanObject.getnvSessionId(), resourceFilterBeanObject.getpageinstance());
   }

   @GET
   @Path("/nvresourceTiming")
   public HAR getnvresourceTiming(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
       // Resource timing is returned as a HAR object built from the page instance, index,
       // DOM-complete value and start time.
       return new NVAjaxControllerService().getnvresourceTiming(resourceFilterBeanObject.getStrOperName(), resourceFilterBeanObject.getnvSessionId(), resourceFilterBeanObject.getpageinstance(), resourceFilterBeanObject.getindex(),resourceFilterBeanObject.getDOMComplete(),resourceFilterBeanObject.getStartTime(),resourceFilterBeanObject.getPage());
   }

   @GET
   @Path("/pagescatteredChart")
   public JSONArray getpagescatteredChart(@BeanParam ResourceFilterBean resourceFilterBeanObject){
      // The data service endpoints pass the filter criteria and the operation name unchanged.
      return new NVDataService().getpagescatteredChart(resourceFilterBeanObject.getFilterCriteria(), resourceFilterBeanObject.getStrOperName());
   }
   @GET
   @Path("/domainAggData")
   public JSONArray getdomainAggData(@BeanParam ResourceFilterBean resourceFilterBeanObject){
	   return new NVDataService().getdomainAggData(resourceFilterBeanObject.getFilterCriteria(), resourceFilterBeanObject.getStrOperName());
   }

   @GET
   @Path("/domainTrend")
   public JSONArray getdomainTrend(@BeanParam ResourceFilterBean resourceFilterBeanObject){
	   return new NVDataService().getdomainTrend(resourceFilterBeanObject.getFilterCriteria(), resourceFilterBeanObject.getStrOperName());
   }
   
   @GET
   @Path("/alldomainTrend")
   public JSONObject getalldomainTrend(@BeanParam ResourceFilterBean resourceFilterBeanObject){
	   return new NVDataService().getalldomainTrend(resourceFilterBeanObject.getFilterCriteria(), resourceFilterBeanObject.getStrOperName());
   }
   @GET
   @Path("/allresourceTrend")
   public JSONObject getallresourceTrend(@BeanParam ResourceFilterBean resourceFilterBeanObject){
	   return new NVDataService().getallresourceTrend(resourceFilterBeanObject.getFilterCriteria(), resourceFilterBeanObject.getStrOperName());
   }
   @GET
   @Path("/pageperformance")
   public JSONArray getpageperformance(@BeanParam ResourceFilterBean resourceFilterBeanObject){
	   return new NVDataService().getpageperformance(resourceFilterBeanObject.getFilterCriteria(), resourceFilterBeanObject.getStrOperName());
   } 
   @GET
   @Path("/pageperformancetrend")
   public JSONArray getpageperformancetrend(@BeanParam ResourceFilterBean resourceFilterBeanObject){
	   return new NVDataService().getpageperformancetrend(resourceFilterBeanObject.getFilterCriteria(), resourceFilterBeanObject.getStrOperName());
   }
   @GET
   @Path("/heatmapdata")
   public JSONObject getnvHeatmapdata(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
	   // Heat map data for the page, with the exit or click map flag as its last argument.
	   return  new NVHeatMapData().getHeatMapData(resourceFilterBeanObject.getStrOperName(), 
			   resourceFilterBeanObject.getStartTime(), resourceFilterBeanObject.getEndTime(), 
			   resourceFilterBeanObject.getcurrentPage(), resourceFilterBeanObject.getChannel(), resourceFilterBeanObject.getdevicetype(), resourceFilterBeanObject.getUsersegmentId(), resourceFilterBeanObject.getexitorclickmapflag());  
   }
   @GET
   @Path("/aggregateResource")
   public JSONArray getaggregateResource(@BeanParam ResourceFilterBean resourceFilterBeanObject){
	   return new NVDataService().getaggregateResource(resourceFilterBeanObject.getFilterCriteria(), resourceFilterBeanObject.getStrOperName());
   }

   @GET
   @Path("/dataServicepage")
   public JSONArray getdataServicepage(@BeanParam ResourceFilterBean resourceFilterBeanObject){
	   return new NVDataService().getdataServicepage(resourceFilterBeanObject.getFilterCriteria(), resourceFilterBeanObject.getStrOperName());
   }

   @GET
   @Path("/getCMDataSession")
   public JSONArray getCMDataSession(@BeanParam ResourceFilterBean resourceFilterBeanObject) {
       // Custom metric session data for the criteria and time range.
       return new NVCustomMetrics().getCMDataSession(resourceFilterBeanObject.getFilterCriteria(), resourceFilterBeanObject.getStartTime(), resourceFilterBeanObject.getEndTime());
   }

   @GET
   @Path("/dataServicepagecount")
   public String getdataServicepagecount(@BeanParam ResourceFilterBean resourceFilterBeanObject){
	   return new NVDataService().getdataServicepagecount(resourceFilterBeanObject.getFilterCriteria(), resourceFilterBeanObject.getStrOperName());
   }
   
   @GET
	  @Path("/showterminalid")
  public ArrayList<NVGoalDTO> getTerminalId(@BeanParam ResourceFilterBean resourceFilterBeanObject)
  {
	  // Terminal ids for the bean's store id.
	  return new NVRestService().getTerminalId(resourceFilterBeanObject.getStoreId());
  }
   
	 @GET
	  @Path("/bpdatafromtsdb")//dashboard
	  public String getBpTsdbData(@BeanParam ResourceFilterBean bean){
		 String rt = null;
		 String startTime = bean.getStartTime();
		 String endTime = bean.getEndTime();
		 String last = bean.getLast();
		 
		 if(Log.getDebugLevel() > 1)	
			Log.debugLog("NVRestResource", "getBpTsdbData", "", "",  "last: "+last+" ,startTime: "+startTime+" ,endTime: "+endTime);
		 
		 long lastViewStartTime = 0;
		 long lastViewEndTime = 0;
		 
		 try {
			String dateFormat = "MM/dd/yyyy HH:mm:ss";
			 // A non-empty last value replaces the start and end with MM/dd/yyyy HH:mm:ss strings
			 // in the JVM default zone; otherwise the bean's strings are passed on unchanged.
			 if (last != null && !last.equals("")) {
				    lastViewStartTime = NVUtils.getLastViewStartTimeInMillis(last);
			        lastViewEndTime = System.currentTimeMillis();
			        startTime = ExecutionDateTime.convertDateTimeStampToFormattedString(lastViewStartTime, dateFormat, TimeZone.getDefault());
			        endTime = ExecutionDateTime.convertDateTimeStampToFormattedString(lastViewEndTime, dateFormat, TimeZone.getDefault());
			    }
			  if(Log.getDebugLevel() > 1)	
				 Log.debugLog("NVRestResource", "getBpTsdbData", "", "", "converted startTime: "+startTime+" ,converted endTime: "+endTime);
					
			 BPTSDBDataStat bpTSDBDataStatObj = new BPTSDBDataStat(bean.getChannel(),bean.getUsersegmentId(),bean.getBpName(),startTime,endTime,bean.getTimezoneFlag());
			 // The funnel is built from channel, user segment, business process name and timezone
			 // flag. Any exception leaves the result null.
			 rt = bpTSDBDataStatObj.createFunnelDataDTO();
		 } catch(Exception ex){
			 Log.stackTraceLog(className, "bpdatafromtsdb", "", "", "Exception - ", ex);
		 }
		 
		 return rt;
	  }
	 
	 @GET
	  @Path("/nvUserActionRecordNew")
	  public String parseUserActionRecord(@Context HttpServletRequest request,
	          @Context HttpServletResponse response) throws IOException, ServletException{
		 // The public endpoint only delegates to the private method below.
		 return parseUserActionRecords(request, response);
	  }
	 private String parseUserActionRecords(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException 
	 {
		 Log.debugLog(className, "parseUserActionRecord", "", "", "Method starts");
		 String strNvSessionId = req.getParameter("sid");
		 
		 String strPageName = req.getParameter("requestPage");
		 String redirectionURL = null;
		 // if the page dump is of slave node, get the records from the slave node
		 if(strNvSessionId != null)
		 {
			 // A non-null redirect URL means another node owns the session, and its reply is
			 // returned as is.
			 redirectionURL = ClusterRedirectRequestController.getRedirectUrl(req, strNvSessionId);
			 Log.debugLog(className, "parseUserActionRecord", "", "", "redirection  : " +  redirectionURL);
			 if(redirectionURL != null)
			 {
				  return ClusterRedirectRequestController.getResponseFromSlave(redirectionURL);
			 }
		 }
		 
		 // Local read by session id and requested page; both may be null when the parameters are
		 // missing.
		 return NVUserActionParser.readUseractionData(strNvSessionId, strPageName); 
	 }
	 
	 @POST
	  @Path("/replay/events")
	  public String getNvReplayEvents(@Context HttpServletRequest request,
	          @Context HttpServletResponse response, NVReplayRequestDTO replayObj){
		 NVReplayDataService nvReplayDataService = new NVReplayDataService();
		 // The replay service's result is returned as text.
		 return nvReplayDataService.getNVReplayPageEvents(request,response,replayObj).toString();
	  }
	 
	 
	 
	 //API for get PageDump Split factor for Replay//
	 
	 @POST
	 @Path("/get_pd_split_factor")
	 public Map<String, String> restCallService(String[] pageDumpPathJArray)
	 {
		String line = null;
		 Map<String, String> outMap = new HashMap<String, String>();
		 for(int a=0;a<pageDumpPathJArray.length;a++){
			 
			 // Each entry is a folder under the HPD root's rum directory that holds a
			 // .ocxDirSplitFactor file. Example: a/b reads rum/a/b/.ocxDirSplitFactor.
			 String splitFactorFile = Config.getHPDRootPath()+"/rum"+"/"+pageDumpPathJArray[a]+"/.ocxDirSplitFactor";
			 // Entries whose path normalizes outside the rum folder are skipped and get no key in
			 // the result.
			 if(!isInsideFolder(Config.getHPDRootPath()+"/rum", splitFactorFile))
			 {
				 continue;
			 }
			 try (BufferedReader br = new BufferedReader(new FileReader(splitFactorFile)))
			 {	
				 while((line = br.readLine()) != null)
				 {
					 // Every line overwrites the same key, so the last line of the file is the
					 // value kept. A missing file leaves the entry out.
					 outMap.put(pageDumpPathJArray[a],line); 
				 }
			 }
			 catch(IOException ex)
			 {
				 ex.printStackTrace();
			 }
			 
		 }
		 return outMap;
	 }
	 
	 @GET
	    @Path("/getTestCases")
	    public ArrayList<JSONObject> getTestCases(@Context HttpServletRequest request, @BeanParam ResourceFilterBean resourceFilterBeanObject) {
	        // Each test case carries a priority and a list of session-and-page entries.
	        ArrayList<NVTestCaseService.TestCaseInfo> testCases = new NVTestCaseService().getTestCaseInfo(resourceFilterBeanObject.getFilterCriteria());
	        ArrayList<JSONObject> sidToPage = new ArrayList<>();
	        for(NVTestCaseService.TestCaseInfo testCaseInfo : testCases)
	        {
	        	Log.debugLog(className, "getTestCases", "", "", "SID List for Test Case : " + testCaseInfo.getSidList());
	        	JSONObject sidListObj = new JSONObject();
	        	sidListObj.put("priority", testCaseInfo.priority);
	        	sidListObj.put("sidList", testCaseInfo.getSidList());
	        	sidToPage.add(sidListObj);
	        }
	        Log.debugLog(className, "getTestCases", "", "", "All SID List for Test Cases : " + sidToPage);
	        
	        NVScriptManagerService nvScriptManagerService = new NVScriptManagerService();
	      	String strIsScript = "";
	      	String strTestCaseName = "";
	      	String sid = "";
	      	String scriptFilePath = "";
	      	String localAddress = "";
	      	String startPageInstance = "";
	      	String requestURL = request.getRequestURL().toString();
	      	String productKey = (resourceFilterBeanObject.getproductKey() == null) ? "NA" : resourceFilterBeanObject.getproductKey();
	        JSONObject scriptObj;
	        ArrayList<JSONObject> testCasesScript = new ArrayList<>();
	        for(JSONObject sidObj : sidToPage)
	        {
	        	ArrayList<String> sidList = (ArrayList<String>)sidObj.get("sidList");
	        	for(String sidAndpage : sidList)
		        {
			      	// Entries have the form sid_pageInstance. Example: 12345_3 gives sid 12345,
			      	// start page instance 3 and script name TestCase_12345. An entry without an
			      	// underscore throws.
			      	sid = sidAndpage.split("_")[0];
			      	startPageInstance = sidAndpage.split("_")[1];
			      	strTestCaseName = "TestCase_" + sid;
			      	Log.debugLog(className, "getTestCases", "", "", "SID after split for Test Case : " + sid + " PI Str : " + startPageInstance);
			        // A script is created for each entry through the script manager with the
			        // createscript type. The sid and the test case priority are added to its
			        // reply, and all replies form one flat list in input order.
			        scriptObj = nvScriptManagerService.getnvscriptmanager(sid, strTestCaseName, "createscript", scriptFilePath,startPageInstance,localAddress,requestURL,productKey);
			        Log.debugLog(className, "getTestCases", "", "", "NV Script Manager Response for Test Case : " + scriptObj.toString());
			        scriptObj.put("sid", sid);
			        scriptObj.put("priority", sidObj.get("priority"));
			        testCasesScript.add(scriptObj);
			      }
	        }
	        return testCasesScript;
	    }
	 
}
