/*
 * Builds JSON requests for form analytics, posts them to a remote dashboard service and returns
 * its JSON answer, adjusting the funnel counts so they agree with each other. getFormFunnelData
 * first stores channel, page and form in fields and loads the form's field names from a per-client
 * metadata table; only then do fieldData and getFieldObj, which read those fields, build the field
 * list for the request. getAggregateFormData instead lists every page, or one page, with its forms
 * via getFormList and getFormsData, and posts the request with aggregateFlag true. Both posts go
 * through getHttpResponse, and only the funnel answer passes through getUpdatedFormData. The
 * getTotal helpers reduce the sample series returned by getRTGData to single numbers.
 */
package com.dorrerio.nv.db.fa;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;

/**
 * Extends NVRtgData but reads series through the separate jsObj instance.
 */
public class  FormAnalytics extends NVRtgData { 
    /**
     * Tag passed as the first argument of every Log call in this class.
     */
    private static final String className = "FormAnalytics";
   private String channel;
   private String page;
   private String formName;
   private String startTime;
   private String endTime;
   /**
    * Form vector "channel>page>form", set by getFormFunnelData.
    */
   private String vectorName = null;
   private int mode = 2;
   /**
    * Sent in the funnel request and passed to every getRTGData call.
    */
   private boolean strictMode = false;
   private boolean isLongFormat = false;
   /**
    * Filled by getFieldName in getFormFunnelData and read by fieldData; stays null until then.
    */
   private ArrayList<String> fieldname = null;
   /**
    * Suffix of the metadata table name; set from Config before each query that needs it.
    */
   private String CLIENT_ID = null;
   private String pageVectorName = null;
  private  int PAGE_GPID = 10213;
  private  int FORM_ANALYTIC_GPID = 10512; 
  private  int FIELD_ANALYTIC_GPID = 10513;
   private NVReportQuery nvReportQueryObj = new NVReportQuery();
   /**
    * Parsed when the object is built, so a configured value that is not a decimal integer makes
    * parseInt throw and construction fail.
    */
   private int testRunNum = Integer.parseInt(Config.getValue("nde.testRunNum"));

   private NVRtgData jsObj = new NVRtgData();
   /**
    * Shared by repeated getFormFunnelData calls; Gson replaces a property with the same key, so
    * each call overwrites the previous values.
    */
   JsonObject requestObject = new JsonObject();

   /**
    * Returns an array holding one reconciled funnel object, or an empty array if any step throws,
    * since the catch only logs.
    */
   public JsonArray getFormFunnelData(String channel, String page, String formName, String startTime, String endTime,String remoteAddress) {
      Log.debugLog(className, "getFormFunnelData:", "", "", "Method Start:");
      this.channel = channel;
      this.page = page;
      this.formName = formName;
      this.startTime = startTime;
      this.endTime = endTime;
      CLIENT_ID = Config.getClientId();
      // For channel "Dotcom", page "welcome" and form "login" this gives "Dotcom>welcome>login"
      // and the page vector "Dotcom>welcome".
      this.vectorName  = channel + ">" + page + ">" + formName;
      pageVectorName = channel + ">" + page;
      // Must run after CLIENT_ID is set, because getFieldName puts it in the table name; the page
      // id is matched against the form row's subid.
      fieldname = getFieldName(formName, nvReportQueryObj.getPageId(page));

      System.out.println("channel=" + channel + " page=" + page + " formName=" + formName + " startTime=" + startTime + "endTime=" + endTime + " CLIENT_ID=" + CLIENT_ID + " testRunNum=" + testRunNum + " form vectorName=" + vectorName + " pageVectorName=" + pageVectorName);

      JsonObject object = new JsonObject();
      JsonArray returnJsonArray = new JsonArray();
      JsonArray jArray = new JsonArray();
      String a[] = new String[11];
      try {

         requestObject.addProperty("startTime", startTime);
         requestObject.addProperty("endTime", endTime);
         requestObject.addProperty("testRun", testRunNum);
         requestObject.addProperty("strictMode", strictMode);
         requestObject.addProperty("isLongFormat", isLongFormat);
         requestObject.addProperty("pageVectorName", pageVectorName);
         requestObject.addProperty("formVectorName", vectorName);
         requestObject.addProperty("aggregateFlag", false);
         // fieldData reads fieldname, channel, page and formName, all of which are assigned above.
         requestObject.add("fieldDetail", fieldData());


         System.out.println("requestObject==" + requestObject);
        
         // getHttpResponse returns null on failure, and getUpdatedFormData then throws; the catch
         // logs it and the returned array stays empty.
         JsonObject responseObject = getHttpResponse(remoteAddress, requestObject ,"formAnalyticDataForNV");
        
         returnJsonArray.add(getUpdatedFormData(responseObject));
        
         System.out.println("responseObject==" + responseObject);

     } catch (Exception e) {
         Log.errorLog(className, "getFormFunnelData", "", "", "Exception: " + e);
     }
     return returnJsonArray;
 }

 /**
  * Builds one name/vector object per field name, in query order; if fieldname is still null,
  * size() throws and an empty array is returned.
  */
 private JsonArray fieldData() {
     Log.debugLog(className, "fieldData:", "", "", "Method Start:");
     JsonArray returnJsonArray = new JsonArray();
     try {
         for (int i = 0; i < fieldname.size(); i++) {
             returnJsonArray.add(getFieldObj(fieldname.get(i)));
         }
     } catch (Exception e) {
         Log.errorLog(className, "fieldData", "", "", "Exception: " + e);
     }
     return returnJsonArray;
 }

 private JsonObject getFieldObj(String fieldName) {
     Log.debugLog(className, "getFieldObj:", "", "", "Method Start:");
     JsonObject JsonObject = new JsonObject();
     // Field vector extends the form vector by one level, e.g. "Dotcom>welcome>login>email".
     String vectorName = channel + ">" + page + ">" + formName + ">" + fieldName;
     try {
         JsonObject.addProperty("name", fieldName);
         JsonObject.addProperty("vectorName", vectorName);
     } catch (Exception e) {
         Log.errorLog(className, "getFieldObj", "", "", "Exception: " + e);
     }
     return JsonObject;
 }


 /**
  * Sums the positive graphValue entries of the first series' Samples, skipping zero and negative
  * ones: values 3, -1, 2 give 5. An empty result throws and is logged, giving 0; a failure partway
  * returns the sum reached so far.
  */
 private double getTotalCount(String startTime, String endTime, int groupId, short graphId, String vectorName,int msgId) {
   Log.debugLog(className, "getTotalCount:", "", "", "Method Start: groupId=" + groupId + " vectorName=" + vectorName);
   double count = 0;
   try {   

      JsonArray jArray = jsObj.getRTGData(testRunNum, startTime, endTime, groupId, graphId, vectorName,msgId,  strictMode, isLongFormat);
      JsonObject jObject = null;
      if (jArray.size() > 0)
         jObject = jArray.get(0).getAsJsonObject();
      if (jObject != null) {
         JsonArray jsArray = jObject.get("Samples").getAsJsonArray();
         for (int i = 0; i < jsArray.size(); i++) {
            JsonObject object = jsArray.get(i).getAsJsonObject();
            if (Double.parseDouble(object.get("graphValue").toString()) > 0)
               count += Double.parseDouble(object.get("graphValue").toString());
         }
      } else {
         throw new NullPointerException();
      }

   } catch (Exception e) {
      Log.errorLog(className, "getTotalCount", "", "", "Exception: " + e);
   }
   if (count > 0) {
      return count;
   } else 
   return 0;
}

/**
 * Sums the "count" entry of every sample, whatever its graphValue: counts 4, 0, 6 give 10. As in
 * getTotalCount, a failure keeps the partial sum.
 */
private long getTotalSampleCount(String startTime, String endTime, int groupId, short graphId, String vectorName,int msgId) {
   Log.debugLog(className, "getTotalSampleCount:", "", "", "Method Start:");
   long count = 0;
   try {
      JsonArray jArray = jsObj.getRTGData(testRunNum, startTime, endTime, groupId, graphId, vectorName,msgId, strictMode, isLongFormat);
      JsonObject jObject = null;
      if (jArray.size() > 0)
         jObject = jArray.get(0).getAsJsonObject();
      if (jObject != null) {
         JsonArray jsArray = jObject.get("Samples").getAsJsonArray();
         for (int i = 0; i < jsArray.size(); i++) {
            JsonObject object = jsArray.get(i).getAsJsonObject();
            count = count + Long.parseLong(object.get("count").toString());
         }
      } else {
         throw new NullPointerException();
      }

   } catch (Exception e) {
      Log.errorLog(className, "getTotalSampleCount", "", "", "Exception: " + e);
   }
   // A negative total is returned as 0.
   if (count > 0) {
      return count;
   } else 
       return 0;

}

/**
 * Average over only the samples with positive graphValue: values 10 (count 2), 0 (count 5) and 20
 * (count 3) give 30 / 5 = 6, because the zero sample's count is left out too.
 */
private float getTotalAvg(String startTime, String endTime, int groupId, short graphId, String vectorName,int msgId) {
   Log.debugLog(className, "getTotalAvg:", "", "", "Method Start:");
   long count = 0;
   float val = 0;
   float avg = 0;
   try {   

      JsonArray jArray  = jsObj.getRTGData(testRunNum, startTime, endTime, groupId, graphId, vectorName,msgId,  strictMode, isLongFormat);
      JsonObject jObject = null;
      if (jArray.size() > 0)
         jObject = jArray.get(0).getAsJsonObject();
      if (jObject != null) {
         JsonArray jsArray = jObject.get("Samples").getAsJsonArray();
         for (int i = 0; i < jsArray.size(); i++) {
            JsonObject object = jsArray.get(i).getAsJsonObject();
            if (Float.parseFloat(object.get("graphValue").toString()) > 0) {
               val += Float.parseFloat(object.get("graphValue").toString());
               count += Long.parseLong(object.get("count").toString());
            }

         }
         // Without this check, float division by zero would give NaN or Infinity instead of 0.
         if(count > 0)
            avg = val / count;
         else
            avg = 0;
      } else {
         throw new NullPointerException();
      }

   } catch (Exception e) {
      Log.errorLog(className, "getTotalAvg", "", "", "Exception: " + e);
   }
   return avg;
}


/**
 * Treats graphValue as a running total and adds only its rises: samples 5, 8, 8, 6, 10 give 3 + 0
 * + 0 + 4 = 7, so the drop from 8 to 6 is not subtracted.
 */
private long getTotalPageView(String startTime, String endTime, int groupId, short graphId, String vectorName,int msgId) {
   Log.debugLog(className, "getTotalPageView:", "", "", "Method Start: startTime=" + startTime + " endTime=" + endTime + " groupId=" + groupId + " graphId=" + graphId + " vectorName=" + vectorName);
   long count = 0;
   try {   
      System.out.println("getTotalPageView==vectorName==" + vectorName +" graphId=="+ graphId +" testRunNum=="+testRunNum);
      JsonArray jArray = jsObj.getRTGData(testRunNum, startTime, endTime, groupId, graphId, vectorName, msgId, strictMode, isLongFormat);
   
      JsonObject jObject = null;
      if (jArray.size() > 0)
         jObject = jArray.get(0).getAsJsonObject();
      if (jObject != null) {
         JsonArray jsArray = jObject.get("Samples").getAsJsonArray();

         // With fewer than two samples the increment loop does not run and the result is 0.
         Float valArray[] = new Float[jsArray.size()];

         for (int i = 0; i < jsArray.size(); i++) {
            JsonObject object = jsArray.get(i).getAsJsonObject();
            valArray[i] = Float.parseFloat(object.get("graphValue").toString());
         }
         // sum of positive increments between consecutive samples
         for (int i = 0; i < valArray.length - 1; i = i + 1) {
            if (valArray[i + 1] - valArray[i] > 0) {
               // The sum is cast to long at each step, so fractions are cut off each time: rises
               // of 0.5 and 0.7 give 0, not 1.
               count = (long) (count + (valArray[i + 1] - valArray[i]));
            }
         }
      } else {
         throw new NullPointerException();
      }

   } catch (Exception e) {
      Log.errorLog(className, "getTotalPageView", "", "", "Exception: " + e);
   }
   return count;
}

/**
 * The inner query finds the id of the form row (entity_type 301) with this name and page id as
 * subid; the outer query returns the names of rows (entity_type 302) whose groupid is that id. On
 * an exception the names read so far are returned.
 */
public ArrayList<String> getFieldName(String formname, int pageid) {
   Log.debugLog(className, "getFieldName:", "", "", "Method Start:");
   ArrayList<String> list = new ArrayList<String>();
   ResultSet rs = null;
   String query = null;
   try {
      // SELECT name from nvdynamicmetadatatable_1 where entity_type = 302 and groupid = (SELECT id from nvdynamicmetadatatable_1 where entity_type = 301 and name = 'login101' and subid = 12)
      query = "SELECT name from nvdynamicmetadatatable_" + CLIENT_ID +" where entity_type = 302 and groupid = (SELECT id from nvdynamicmetadatatable_" + CLIENT_ID +" where entity_type = 301 and name = '" + String.valueOf(formname).replace("'", "''") +"' and subid = " + pageid + ")";
      Log.debugLog(className, "getFieldName:", "", "", "query:" + query);
      rs = DBConnectionManager.executeQuery(query);

      while(rs.next()) {
         list.add(rs.getString("name"));
      }

   } catch (Exception e) {
      Log.errorLog(className, "getFieldName", "", "", "Exception : " + e);
   }
   return list;
}

/**
 * An empty page selects every page known to NVDataContainer, while any other value selects that
 * page by name. Each page carries its forms as formDetail. The service answer is returned
 * unadjusted; it is an empty object if something throws before the post, or null if the post
 * fails.
 */
public JsonObject getAggregateFormData(String channelid, String page, String startTime, String endTime,String remoteAddress) 
{
   Log.debugLog(className, "getAggregateFormData:", "", "", "Method Start: channelid:" + channelid + " page=" + page + " startTime=" + startTime + " endTime=" + endTime);
   JsonObject returnObject = new JsonObject();

   ArrayList<String> pageList = NVDataContainer.getDynamicMetaDataPageList();
   System.out.println("pageList=getDynamicMetaDataPageList==" + pageList);
   JsonObject pageObject = null;
   JsonArray pageArray = new JsonArray();
   ArrayList<String> formList = new ArrayList<String>();
   String name = "";
   String vectorName ="";

   JsonObject requestObject = new JsonObject();
   requestObject.addProperty("startTime",startTime);
   requestObject.addProperty("endTime",endTime);
   requestObject.addProperty("testRun",testRunNum);
   requestObject.addProperty("aggregateFlag",true);


   try {
      // A null page makes equals throw, so the catch returns the empty object.
      if (page.equals("")) {
         for (int j = 0; j < pageList.size(); j++) 
         {
            pageObject = new JsonObject();
            // The page list holds page ids as strings, parsed here to look up each name and its
            // forms.
            name = nvReportQueryObj.getPageName(Integer.parseInt(pageList.get(j)));
            String pageVectorName = channelid + ">" + name;
            formList = getFormList(Integer.parseInt(pageList.get(j)));
            
            pageObject.addProperty("name",name);
            pageObject.addProperty("vectorName",pageVectorName);
            pageObject.add("formDetail",getFormsData(formList, startTime, endTime, channelid, name));
            pageArray.add(pageObject);

         }
         requestObject.add("pageInfo",pageArray);
      } else { 
         String pageVectorName = channelid + ">" + page;
         String pageName  = page;
         formList = getFormList(nvReportQueryObj.getPageId(pageName));
        
         pageObject = new JsonObject();
         pageObject.addProperty("name",pageName);
         pageObject.addProperty("vectorName",pageVectorName);
         pageObject.add("formDetail",getFormsData(formList, startTime, endTime, channelid, pageName));
         pageArray.add(pageObject);
         requestObject.add("pageInfo",pageArray);

      }
      JsonArray jll = new JsonArray();
      returnObject =  getHttpResponse(remoteAddress,requestObject,"formOverallDataForNV");

      

   } catch (Exception e) {
      Log.errorLog(className, "getAggregateFormData", "", "", "Exception: " + e);
   }
   return returnObject;
}
/**
 * Turns form names into name/vector objects, e.g. "login" on page "welcome" of "Dotcom" becomes
 * "Dotcom>welcome>login".
 */
private JsonArray  getFormsData( ArrayList<String> formList,String startTime , String endTime,String channelid, String pageName)
{
   Log.debugLog(className, "getFormsData:", "", "", "Method Start: channelId=" + channelid + " pageName=" + pageName);
   JsonArray formArray = new JsonArray();
   String vectorName = "";
   String name = "";
   for (int i = 0; i < formList.size(); i++) 
   {
      name = formList.get(i);
      vectorName = channelid + ">" + pageName + ">" + name;
      try {
        
         
         JsonObject formObject = new JsonObject();
         formObject.addProperty("name",name);
         formObject.addProperty("vectorName",vectorName);
         formArray.add(formObject);
            

      } catch (Exception e) {
         Log.errorLog(className, "getFormsData", "", "", "Exception: " + e);
      }
   }
    return formArray;   
}

  /**
   * Reads CLIENT_ID from Config itself, so it works even if getFormFunnelData was never called. It
   * returns the names of form rows (entity_type 301) whose subid is the page id, or the names read
   * before an exception.
   */
  public ArrayList<String> getFormList(int pageid) 
  {
   Log.debugLog(className, "getFormList:", "", "", "Method Start: pageid="+pageid);
   ArrayList<String> list = new ArrayList<String>();
   ResultSet rs = null;
   String query = null;
   CLIENT_ID = Config.getClientId();
   try {
     // SELECT name from nvdynamicmetadatatable_2 where entity_type = 301 and subid =12"
      query = "SELECT name from nvdynamicmetadatatable_" + CLIENT_ID + " where entity_type = 301 and subid = " + pageid;
      Log.debugLog(className, "getFormList:", "", "", "query:" + query);
      rs = DBConnectionManager.executeQuery(query);

      while(rs.next()) {
         list.add(rs.getString("name"));
      }

   } catch (Exception e) {
      Log.errorLog(className, "getFormList", "", "", "Exception : " + e);
   }
   return list;
}

/**
 * Makes the funnel counts consistent in three steps, changing and returning the same object. Form
 * interactions are raised to at least the largest field interaction, then to at least the summed
 * field drops plus submits, and page views to at least form interactions. Fields 40 and 55 with
 * drops 10 and 15, form 50, submits 35 and page views 55 give form 55, then 60, and page views 60.
 * Missing keys throw to the caller.
 */
public static JsonObject getUpdatedFormData(JsonObject jsonObj){
//Check max of "totalUniqueInteraction", add it with  "totalUniqueFormInteraction", then perform other actions
    Log.debugLog(className, "getUpdatedFormData", "", "","Method called, before updation - " + jsonObj);
    JsonArray fields = jsonObj.get("fields").getAsJsonArray();
    // max starts at -1, so an empty fields array gives a negative difference and no raise.
    double max = -1, tempDropFromField = 0;
    JsonObject field;
    for(int i=0;i<fields.size(); i++){
        field = fields.get(i).getAsJsonObject();
        if(field.get("totalUniqueInteraction").getAsDouble() > max)
            max = field.get("totalUniqueInteraction").getAsDouble();
        tempDropFromField += field.get("totalDropFromField").getAsDouble();
    }
    
    double dif = (max) - jsonObj.get("totalUniqueFormInteraction").getAsDouble();
    Log.debugLog(className, "getUpdatedFormData", "", "","dif - " + dif + " max=" + max + "==" + (jsonObj.get("totalUniqueFormInteraction").getAsDouble() + dif));
   
    if(dif > 0)
        jsonObj.addProperty("totalUniqueFormInteraction", jsonObj.get("totalUniqueFormInteraction").getAsDouble() + dif);

    // A negative value means the form count is below drops plus submits, so subtracting it adds
    // the shortfall.
    double existInteraction = jsonObj.get("totalUniqueFormInteraction").getAsDouble() - (tempDropFromField + jsonObj.get("totalUniqueFormSubmit").getAsDouble());
    if(existInteraction < 0)
        jsonObj.addProperty("totalUniqueFormInteraction", jsonObj.get("totalUniqueFormInteraction").getAsDouble() - existInteraction);
    
    existInteraction = jsonObj.get("totalPageView").getAsDouble() - jsonObj.get("totalUniqueFormInteraction").getAsDouble(); 
    if(existInteraction < 0) 
        jsonObj.addProperty("totalPageView", jsonObj.get("totalPageView").getAsDouble() - existInteraction);

    Log.debugLog(className, "getUpdatedFormData", "", "","Method called, after updation - " + jsonObj);
    return jsonObj;
}

/**
 * Posts the JSON as UTF-8 to remoteAddress + "DashboardServer/web/dev/" + serviceName, so
 * remoteAddress must end with "/". It asks for gzip and decompresses when the server uses it. An
 * empty body yields an empty object, while any exception, including an error status or a body that
 * is not a JSON object, yields null.
 */
public JsonObject getHttpResponse(String remoteAddress, JsonObject requestObject ,String serviceName) {
   Log.debugLog(className, "getHttpResponse", "", "", "remoteAddress=>" + remoteAddress + "  dataObject=>" + requestObject);
   String response = "";
   String responseMsg = "";
   JsonObject jsonObj = new JsonObject();
   try {

      // Sending POST request
      String getURL = remoteAddress + "DashboardServer/web/dev/"+serviceName;
      Log.debugLog(className, "getHttpResponse", "", "", "executeUrl==>" + getURL);

      URLConnection con = com.dorrerio.nv.util.NVUtils.getURLConnection(getURL);
      ((HttpURLConnection)con).setRequestMethod("POST");
      con.setRequestProperty("Content-Type", "application/json");
      con.setRequestProperty("Accept-Encoding", "gzip");
      con.setDoOutput(true);
      OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
      wr.write(requestObject.toString());
      wr.flush();
      wr.close();

      int responseCode = ((HttpURLConnection)con).getResponseCode();
      Log.debugLog(className, "getHttpResponse", "", "", "responseCode:" + responseCode);
      Reader in = null;
      int ch;
      if("gzip".equals(con.getContentEncoding()))
         in = new InputStreamReader(new GZIPInputStream(con.getInputStream()));
      else
         in = new InputStreamReader(con.getInputStream());
      
      while ((ch = in.read()) != -1) {
         response += (char) ch;
      }
      // print result
     Log.debugLog(className, "getHttpResponse", "", "", "response:" + response);
      // Casting the parse result fails with ClassCastException for a body such as an array, which
      // lands in the catch.
      if (!response.equals(""))
         jsonObj = (JsonObject) new JsonParser().parse(response);
      Log.debugLog(className, "getHttpResponse", "", "", "jsonObj:" + jsonObj);
      if (jsonObj != null) {
         return jsonObj;
      }

      else
         return null;

   } catch (Exception ex) {
      Log.errorLog(className, "getHttpResponse", "", "", "Exception: " + ex);
      Log.stackTraceLog(className, "getHttpResponse", "", "", "Exception: " , ex);
   }

   return null;
}


/**
 * Reads an Apache HttpClient response body into a string; on any exception it logs and returns
 * null.
 */
public String getResponse(HttpResponse response){
        String out = null;
        InputStream inputStream = null;
        try{
            inputStream = response.getEntity ().getContent ();
            out = getStringFromInputStream(inputStream);
            inputStream.close ();
        }catch (Exception e){
        
        Log.stackTraceLog(className, "getHttpResponse", "", "", "Exception: " , e);
        }
        
        return out;
    }

     /**
      * Lines are joined with no separator, so "a\nb" becomes "ab"; on an IOException the text read
      * so far is returned. Closing the reader also closes the given stream.
      */
     public static String getStringFromInputStream(InputStream is) {

    BufferedReader br = null;
    StringBuilder sb = new StringBuilder();

    String line;
    try {

        br = new BufferedReader(new InputStreamReader(is));
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }

    } catch (IOException e) {
        Log.stackTraceLog(className,"", "", "", "Exception - ",e);
    } finally {
        if (br != null) {
            try {
                br.close();
            } catch (IOException e) {
                Log.stackTraceLog(className,"", "", "", "Exception - ",e);
            }
        }
    }

    return sb.toString();

}

/**
 * Calls both service requests with fixed month/day/year hour:minute:second times. The empty
 * channel, page and form give the vector ">>" and page vector ">".
 */
public static void main(String args[]) {
 
     String stTime = "06/21/2017 15:55:00";
     String endTime = "07/21/2017 16:05:00";
     // The DashboardServer's address, ending with "/".
     String remoteAddress = Config.getValue("netvision.dashboardserver.address");
     FormAnalytics fa = new FormAnalytics();
     fa.getFormFunnelData("", "", "", stTime, endTime, remoteAddress);

    // The aggregate call asks for the single page "welcome" of channel "Dotcom".
    System.out.println(fa.getAggregateFormData("Dotcom","welcome",stTime,endTime,remoteAddress));
 }
}
