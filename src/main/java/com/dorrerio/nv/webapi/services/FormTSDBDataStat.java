/*
 * Builds a form-analytics time-series query request, hands it to FormAnalyticsTSDBCallService and
 * returns the JSON string that service produces. The six-argument constructor reads the test run
 * number from Config and stores the filter values. createFunnelDataDTO then calls setFilterDTO,
 * which fills the request with a measure list from setMeasureDTO and a subject list from
 * setSubjectDTO. The operName value picks one of two fixed layouts, "overallform" with four
 * entries or "formAnalytics" with fourteen, and any other value leaves both lists empty.
 * setSubjectDTO can overwrite the stored channel, so later calls on the same object see the
 * changed value.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.dto.BPGraphDataDTO;
import com.dorrerio.nv.util.Log;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.Cctx;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import com.dorrerio.nv.util.Config;

public class FormTSDBDataStat 
{
  /**
   * Passed as the class tag to every Log call in this class.
   */
  private String className = "FormTSDBDataStat";
  private String startTime= "";
  private String endTime = "";
  /**
   * Stays 10000 when the no-argument constructor is used or when Config cannot supply a parsable
   * test run number.
   */
  private int testRun = 10000;
  private String channel = "";
  private String page="";
  private String operName = "";
  private String formName="";
  /**
   * Read once when the object is built, and checked only by the log calls guarded with debugLevel
   * > 0.
   */
  private int debugLevel = Log.getDebugLevel();
  private Gson gson = null;
  
  public FormTSDBDataStat()
  {
    gson = new Gson();
  }
  
  
  public FormTSDBDataStat(String channel,String page,String operName,String formName, String startTime, String endTime)
  {
    try
    {
     
      // Field initializers have already run and set gson to null, so this branch is taken on every
      // call of this constructor.
      if(gson == null)
        gson = new Gson();
      
      if(debugLevel > 0)
        Log.debugLogAlways(className, "FormTSDBDataStat:constructor", "", "", "Method Called, channel = "+channel+",page "+page+",operName "+operName+",formName"+formName+", startTime = " + startTime + ", endTime =" + endTime);
      
      // On failure the constructor returns before storing any filter values, so they stay empty
      // strings. With operName empty, neither branch in setMeasureDTO or setSubjectDTO matches and
      // both lists come out empty.
      if(! setTestRunNumber()) {
        Log.errorLog(className, "FormTSDBDataStat:constructor", "", "", "Error in getting the test run number from Config file");
        return;
      }
      
      this.startTime = startTime;
      this.endTime = endTime;
      this.channel = channel;
      this.page=page;
      this.operName=operName;
      this.formName=formName;
      
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "FormTSDBDataStat:constructor", "", "", "Exception - ", e);
     
    }
  }
  
  
  /**
   * Returns the service's JSON string, or null if building the request or calling the service
   * throws.
   */
  public String createFunnelDataDTO()
  {
    Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "Method Called.");
    String funnelJsonStr = null;
    try
    {
      BPGraphDataDTO mDTO =setFilterDTO();
      Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "Request:"+ gson.toJson(mDTO));
      FormAnalyticsTSDBCallService service = new FormAnalyticsTSDBCallService();
      
      // operName is passed to the service along with the request DTO.
      funnelJsonStr = service.getFormAnalyticsGraphData(mDTO, operName);
      
      return funnelJsonStr;
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "createFunnelDataDTO", "", "", "Exception - ", e);
     
      Log.stackTraceLog(className, "","","","Exception - ",e);
    }
    return null;
  }
  
  /**
   * Returns null if any step throws, for example when the frequency setting is not a number.
   */
  private BPGraphDataDTO setFilterDTO()
  {
    Log.debugLogAlways(className, "setFilterDTO", "", "", "Method Called.");
    
    try
    {
      BPGraphDataDTO bpDto =  new BPGraphDataDTO();
      bpDto.setTestRun(testRun);
      bpDto.setStartTime(startTime);
      bpDto.setEndTime(endTime);
      // The measure and subject lists are built from identical group-id arrays, so entry i in each
      // uses the same group id.
      bpDto.setMeasureList(setMeasureDTO());
      bpDto.setSubjectList(setSubjectDTO());
      // A missing or empty "tsdb.nv.freq" setting falls back to "0". A non-numeric value makes
      // parseInt throw, and the catch below then returns null.
      String viewBy = Config.getValue("tsdb.nv.freq");
      if(viewBy == null || viewBy.equals("")) 
      {
        viewBy = "0";
      }
      Log.debugLogAlways(className, "setFilterDTO", "", "", "view by"+viewBy);
      bpDto.setViewBy(Integer.parseInt(viewBy));
      bpDto.setCctx(new Cctx());
      bpDto.setDerivedFormula("AVG");
     
      return bpDto;
    }
    
    catch(Exception e)
    {
      Log.stackTraceLog(className, "setFilterDTO", "", "", "Exception - ", e);
    
    }
    return null;
  }
  
  
  /**
   * Builds one SubjectContext per group id. Each gets Channel and Page tags, and depending on its
   * group id also Form and Field tags.
   */
  private ArrayList<SubjectContext> setSubjectDTO()
  {
    Log.debugLogAlways(className, "setSubjectDTO", "", "", "method called");
    ArrayList<SubjectContext> subjectContextList = new ArrayList<SubjectContext>();
    
    // The match is case-sensitive after trimming, so "FormAnalytics" matches neither branch and
    // the method returns an empty list.
    if(operName.trim().equals("overallform"))
    {
      int[] mgIds = {10213,10512,10512 ,10512};
      try
      {
        
        // When exactly one channel is known, the stored channel field is replaced by "Overall".
        // The field keeps that value for any later call.
        if(NVDataContainer.getChannelList().size() == 1)
          channel = "Overall";
        
        SubjectTags subjectTags = null;
       
        for(int i = 0; i < mgIds.length; i++)
        {
          SubjectContext sub = new SubjectContext();
          List<SubjectTags> listTags = new ArrayList<SubjectTags>();
          subjectTags = new SubjectTags();
          // A tag value of "all" is paired with mode 2, and a specific value with mode 1. The same
          // pairing is used for every tag below.
          if(channel.equalsIgnoreCase("all"))
          {
            subjectTags.setKey("Channel");
            subjectTags.setValue("all");
            subjectTags.setMode((short)2);
            listTags.add(subjectTags);
          }
          else
          {
            subjectTags.setKey("Channel");
            subjectTags.setValue(channel);
            subjectTags.setMode((short)1);
            listTags.add(subjectTags);
          }
          
          if(page.equalsIgnoreCase("all"))
          {
            subjectTags = new SubjectTags();
            subjectTags.setKey("Page");
            subjectTags.setValue("all");
            subjectTags.setMode((short)2);
            listTags.add(subjectTags);
          }
          else
          {
            subjectTags = new SubjectTags();
            subjectTags.setKey("Page");
            subjectTags.setValue(page);
            subjectTags.setMode((short)1);
            listTags.add(subjectTags);
          }
          
          // In this layout, group 10512 always gets Form=all with mode 2, and formName is ignored.
          // Example: channel "Web", page "all" gives entry 0 the tags Channel=Web(1) and
          // Page=all(2); entries 1 to 3 carry those two tags plus Form=all(2).
          if(mgIds[i]==10512)
          {
           
            subjectTags = new SubjectTags();
            subjectTags.setKey("Form");
            subjectTags.setValue("all");
            subjectTags.setMode((short)2);
            listTags.add(subjectTags);
          }
          sub.setTags(listTags);
          subjectContextList.add(sub);
        }
      }
      catch(Exception e)
      {
        Log.stackTraceLog(className, "setSubjectDTO", "", "", "Exception", e);
      }
      
    }
    else 
   if(operName.trim().equals("formAnalytics"))
    {
      // One 10213 entry, seven 10512 entries and six 10513 entries, 14 in total. These match the
      // order of the formAnalytics arrays in setMeasureDTO.
      int[] mgIds = {10213,10512,10512 ,10512,10512,10512,10512 ,10512,10513,10513,10513 ,10513,10513 ,10513};
      
      try
      {
        
        if(NVDataContainer.getChannelList().size() == 1)
          channel = "Overall";
        
        SubjectTags subjectTags = null;
        
        for(int i = 0; i < mgIds.length; i++)
        {
          SubjectContext sub = new SubjectContext();
          List<SubjectTags> listTags = new ArrayList<SubjectTags>();
          subjectTags = new SubjectTags();
          if(channel.equalsIgnoreCase("all"))
          {
            subjectTags.setKey("Channel");
            subjectTags.setValue("all");
            subjectTags.setMode((short)2);
            listTags.add(subjectTags);
          }
          else
          {
            subjectTags.setKey("Channel");
            subjectTags.setValue(channel);
            subjectTags.setMode((short)1);
            listTags.add(subjectTags);
          }
          
          if(page.equalsIgnoreCase("all"))
          {
            subjectTags = new SubjectTags();
            subjectTags.setKey("Page");
            subjectTags.setValue("all");
            subjectTags.setMode((short)2);
            listTags.add(subjectTags);
          }
          else
          {
            subjectTags = new SubjectTags();
            subjectTags.setKey("Page");
            subjectTags.setValue(page);
            subjectTags.setMode((short)1);
            listTags.add(subjectTags);
          }
          
          // Here the Form tag follows formName: "all" in any letter case gives mode 2, and any
          // other name is sent as given with mode 1.
          if(mgIds[i]==10512)
          {
            if(formName.equalsIgnoreCase("all"))
            {
              subjectTags = new SubjectTags();
              subjectTags.setKey("Form");
              subjectTags.setValue("all");
              subjectTags.setMode((short)2);
              listTags.add(subjectTags);
            }
            else
            {
              subjectTags = new SubjectTags();
              subjectTags.setKey("Form");
              subjectTags.setValue(formName);
              subjectTags.setMode((short)1);
              listTags.add(subjectTags);
            }
          }
          // Group 10513 gets the same Form tag plus a Field=all tag with mode 2, so its entries
          // carry four tags and the 10512 entries carry three.
          if(mgIds[i]==10513)
          {
            if(formName.equalsIgnoreCase("all"))
            {
              subjectTags = new SubjectTags();
              subjectTags.setKey("Form");
              subjectTags.setValue("all");
              subjectTags.setMode((short)2);
              listTags.add(subjectTags);
            }
            else
            {
              subjectTags = new SubjectTags();
              subjectTags.setKey("Form");
              subjectTags.setValue(formName);
              subjectTags.setMode((short)1);
              listTags.add(subjectTags);
            }
            subjectTags = new SubjectTags();
            subjectTags.setKey("Field");
            subjectTags.setValue("all");
            subjectTags.setMode((short)2);
            listTags.add(subjectTags);
          }
          
          
          sub.setTags(listTags);
          subjectContextList.add(sub);
        }
      }
      catch(Exception e)
      {
        Log.stackTraceLog(className, "setSubjectDTO", "", "", "Exception", e);
      }
      
    }
    
    
    // For an unrecognised operName this logs an empty list.
    Log.debugLogAlways(className, "setSubjectDTO", "", "", "subjectContextList." + gson.toJson(subjectContextList));   
    return subjectContextList;
  }

  /**
   * Four parallel arrays are read with the same index, so they must all be the same length. A
   * shorter one throws ArrayIndexOutOfBoundsException, the catch logs it, and the list is returned
   * holding only the entries built so far.
   */
  private ArrayList<MeasureCtx> setMeasureDTO()
  {
    //Setting hardcoded values.
    
    ArrayList<MeasureCtx> measureContextList = new ArrayList<MeasureCtx>();
    
    MeasureCtx pgByPage = null;
    // Every entry gets the same type name "NA", type id -1 and showTogether 0. Only the group and
    // metric values differ between entries.
    String mgTypeName = "NA";
    int mgTypeId = -1;
    
    short showTogether = 0;
    
    if(operName.trim().equals("overallform"))
    {
      String[] mgNames = {"PageStats By Page","Form Analytics","Form Analytics",
          "Form Analytics"};
      int[] mgIds = {10213,10512,10512 ,10512};
      
      String[] metricNames = {"Requests/Min", "Form Interaction/min","Unique Form Submit /Min",
      "Unique Failed Submit/Min"};
      // Metric ids are numbered within each group: 10213 uses 1 and 10512 uses 1, 3 and 5 in this
      // layout.
      int[] metricIds = {1, 1,3,5};
      
      try
      {
        
        for(int i = 0; i < mgIds.length; i++)
        {
          pgByPage = new MeasureCtx();
          pgByPage.setMgType(mgTypeName);
          pgByPage.setMgTypeId(mgTypeId);
          pgByPage.setMg(mgNames[i]);
          pgByPage.setMgId(mgIds[i]);
          pgByPage.setMetric(metricNames[i]);
          pgByPage.setMetricId(metricIds[i]);
          pgByPage.setShowTogether(showTogether);
          measureContextList.add(pgByPage);
         
        }
      }
      catch(Exception e)
      {
        Log.stackTraceLog(className, "setMeasureDTO", "", "", "Exception", e);
      }
      
    }
    else if(operName.trim().equals("formAnalytics"))
    {
      String[] mgNames = {"PageStats By Page","Form Analytics","Form Analytics","Form Analytics",
          "Form Analytics","Form Analytics","Form Analytics","Form Analytics",

          "Form Field Analytics","Form Field Analytics","Form Field Analytics","Form Field Analytics",
          "Form Field Analytics","Form Field Analytics"};
      int[] mgIds = {10213,10512,10512 ,10512,10512,10512,10512 ,10512,
          10513,10513,10513 ,10513,10513 ,10513};
      
      String[] metricNames = {"Requests/Min", "Form Interaction/min","Form Submit/min","Unique Form Submit /Min",
      "Unique Failed Submit/Min","Form Fill Duration(sec)","Average Blank Fields","Average Refilled Fields",

      "Form Field Interaction/min","Unique Form Field Interaction/Min","Form Field fill duration(ms)",
      "Form Field Hesitation Time(ms)","Form Field Left Blank/min","form dropped by field/min"};
      // Group 10512 uses ids 1, 2, 3, 5, 6, 7 and 8, with no 4. Group 10513 starts again at 1 and
      // runs to 6.
      int[] metricIds = {1, 1,2,3,5,6,7,8,
          1,2,3,4,5,6}; 
      
      
      try
      {
        
        for(int i = 0; i < mgIds.length; i++)
        {
          pgByPage = new MeasureCtx();
          pgByPage.setMgType(mgTypeName);
          pgByPage.setMgTypeId(mgTypeId);
          pgByPage.setMg(mgNames[i]);
          pgByPage.setMgId(mgIds[i]);
          pgByPage.setMetric(metricNames[i]);
          pgByPage.setMetricId(metricIds[i]);
          pgByPage.setShowTogether(showTogether);
          measureContextList.add(pgByPage);
         
        }
      }
      catch(Exception e)
      {
        Log.stackTraceLog(className, "setMeasureDTO", "", "", "Exception", e);
      }
      
    }
    
    
    return measureContextList;
  }

  /**
   * A missing or non-numeric "nde.testRunNum" makes parseInt throw, testRun keeps its previous
   * value and the method returns false. The constructor treats false as a reason to stop early.
   */
  private boolean setTestRunNumber()
  {
    try 
    {
      if(debugLevel > 0)
        Log.debugLogAlways(className, "setTestRunNumber", "", "", "Method called");        
      
      testRun = Integer.parseInt(Config.getValue("nde.testRunNum"));
      
      if(debugLevel > 0)
        Log.debugLogAlways(className, "setTestRunNumber", "", "", "Method called , testRun = " + testRun);
        
    } 
    catch (Exception e) 
    {
      Log.stackTraceLog(className, "setTestRunNumber", "", "", "Exception -", e);
      return false;
    }
  
    return true;
  
  }

  /**
   * Has an empty body, so running the class directly does nothing.
   */
  public static void main(String[] args)
  {
  
  }
}
