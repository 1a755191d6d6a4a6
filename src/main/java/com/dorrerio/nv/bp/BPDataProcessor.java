package com.dorrerio.nv.bp;

import com.dorrerio.nv.db.NVBusinessProcess;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVSessionStat;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import pac1.Bean.GraphName.GraphNames;
import pac1.Bean.PartitionData;
import pac1.Bean.rptUtilsBean;

/**
 * Builds the funnel for one business process over a time window and keeps it as JSON for
 * getJsonData. All work happens in the constructor. Any failure is logged, not thrown, and then
 * jsonData stays null.
 */
public class BPDataProcessor
{
  public static String className = "BPDataProcessor";
  private transient int debugLevel = 0;
  private String jsonData = null;
  private String startTime = "";
  private String endTime = "";
  
  private int testRun = 10000;
  
  private static int NV_ICON_INDEX = 5;
  // The testing constructor takes no channel or segment, so it builds the Overall/Overall view.
  private String channel = "Overall";
  private String userSegment = "Overall";
  private static int NV_EVENT_NAME_INDEX = 1;
  private String bpName = "";
  
 public BPDataProcessor(String channel, String userSegment, String bpName, String startTime, String endTime)
 { 
   try
   {
     // Read first so that every later log call honours the configured level. If the value is not
     // numeric, the level stays 0.
     setDebugLevel();
   
     if(debugLevel > 0)
       Log.debugLogAlways(className, "BPDataProcessor:constructor", "", "", "Method Called, debugLevel = " + debugLevel +", bpName = " + bpName + ", startTime = " + startTime + ", endTime =" + endTime);
   
     boolean testNumres = setTestRunNumber(); // Set the testrun number
     // Without a test run number there is nothing to read. This returns before the fields are
     // assigned, so jsonData stays null.
     if(!testNumres)
     {
       Log.errorLog(className, "BPDataProcessor:constructor", "", "", "Error in getting the test run number from Config file");
       return;
     }
    
     this.bpName = bpName;
     this.startTime = startTime;
     this.endTime = endTime;
     
     this.channel = channel;
     this.userSegment = userSegment;
     
     // Must run after the fields above are assigned, because it reads all of them.
     createFunnelDataDTO();
   }
   catch(Exception ex)
   {
     Log.stackTraceLog(className, "BPDataProcessor:constructor", "", "", "Exception - ", ex);
   }
 }
 
 private void setDebugLevel()
 {
   try
   {
     // A non-numeric value throws. The exception is logged and debugLevel keeps its previous
     // value.
     debugLevel = Integer.parseInt(Config.getValue("netvision.businessProcess.debugLevel"));
   }
   catch(Exception ex)
   {
     Log.stackTraceLog(className, "setDebugLevel", "", "", "Exception -", ex);
   } 
 }
 
 /**
  * This method is used to set test run using config file.
  * @return
  */
 private boolean setTestRunNumber()
 {
   try
   {
     if(debugLevel > 0)
       Log.debugLogAlways(className, "setTestRunNumber", "", "", "Method called");
    
     // On a parse failure this returns false and testRun keeps its previous value.
     testRun = Integer.parseInt(Config.getValue("nde.testRunNum"));
    
     if(debugLevel > 0)
       Log.debugLogAlways(className, "setTestRunNumber", "", "", "Method called , testRun = " + testRun);
    
     return true;
   }
   catch(Exception ex)
   {
     Log.stackTraceLog(className, "setTestRunNumber", "", "", "Exception -", ex);
   }
   return false;
 }
 
 /**
  * For Testing the calculation used in class
  * 
  * @param debugLevel
  * @param testRun
  * @param bpName
  * @param startTime
  * @param endTime
  */
 public BPDataProcessor(int debugLevel, int testRun, String bpName, String startTime, String endTime)
 {
   try
   {
     Log.debugLogAlways(className, "BPDataProcessor:constructor", "", "", "Method Called, debugLevel = " + debugLevel +", bpName =" + bpName + ", startTime =" + startTime + ", endTime =" + endTime);
     this.debugLevel = debugLevel;
     this.bpName = bpName;
     this.startTime = startTime;
     this.endTime = endTime;
     this.testRun = testRun;
  
     createFunnelDataDTO();
   }
   catch(Exception ex)
   {
     Log.stackTraceLog(className, "BPDataProcessor:constructor", "", "", "Exception - ", ex);
   }  
 }
 
 /**
  * This method will fetch All BP Pages 
  * @return
  */
 private ArrayList<String> getBPPageName()
 {
   ArrayList<String> bpDefineList = null;
   try
   {
     if(debugLevel > 0)
       Log.debugLogAlways(className, "getBPPageName", "", "", "Method Called.");
         
     // Returns null if the lookup throws. createFunnelDataDTO treats a null list as fatal.
     bpDefineList = (new NVBusinessProcess()).getBusinessProcessPageList(bpName);
      
     if(debugLevel > 0)
       Log.debugLogAlways(className, "getBPPageName", "", "", "bpPageNameList = " + bpDefineList);
   }
   catch(Exception ex)
   {
     Log.stackTraceLog(className, "getBPPageName", "", "", "Exception - ", ex);
   }
   return bpDefineList;
 }
  
 /**
  * This method will get Event With Icon from DB
  * @return
  */
 private HashMap<String, String> getEventWithIcon()
 {
   try
   {
     if(debugLevel > 0)
       Log.debugLogAlways(className, "getEventWithIcon", "", "", "Method Called.");

     // Each record is a "|"-separated string: field 1 is the event name and field 5 is the icon. A
     // record with fewer than six fields throws, and the whole map is replaced by null. If an
     // event name repeats, the later record's icon wins.
     ArrayList<String> nvIconList = (new NVSessionStat(new NVReportQuery())).getAllEventNameData();
      
     HashMap<String, String> eventIconMap = new HashMap<String, String>();
      
     if(debugLevel > 0)
       Log.debugLogAlways(className, "", "", "", "nvIconList = " + nvIconList + ", Size of nvIconList = " + nvIconList.size());
      
     for(int i = 0; i < nvIconList.size(); i++)
     {
       String nvIconRecord = nvIconList.get(i);
       String[] allIconRecord =  rptUtilsBean.strToArrayData(nvIconRecord, "|");
      
       String iconImg = allIconRecord[NV_ICON_INDEX];
       String eventName = allIconRecord[NV_EVENT_NAME_INDEX];
        
       if(debugLevel > 0)
         Log.debugLogAlways(className, "getEventWithIcon", "", "", "stream = " + nvIconRecord + ", icon = " + iconImg + ", eventName = " + eventName);
        
       eventIconMap.put(eventName, iconImg);
     }
     return eventIconMap;
   }
   catch(Exception ex)
   {
     Log.stackTraceLog(className, "getEventWithIcon", "", "", "Exception - ", ex);
   }
   return null; 
 }
  
 /**
  * This method will create the Data  object and will generate JSON.
  */  
 public void createFunnelDataDTO()
 {
   try
   {
     if(debugLevel > 0)
       Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "Method Called.");
        
     //Create object of BPFunnelDataDTO
     BPFunnelDataDTO bpFunnelData = new BPFunnelDataDTO(debugLevel);
          
     //Get All BP Pages from BP Manage. 
     ArrayList<String> bpPageNameList = getBPPageName();
        
     //Get Event With Icon
     HashMap<String, String> eventWithIcon = getEventWithIcon();
   
     // Without pages there is no funnel. Throwing here sends control to the catch below, so
     // jsonData stays null.
     if(bpPageNameList == null) 
       throw new NullPointerException();
      
      
     //Create and store All BP Pages in BPPageCountsDTO
     for(int i = 0; i < bpPageNameList.size(); i++)
     {
       String bpPageName = bpPageNameList.get(i);
       BPPageCountsDTO  bpPageCountsDTO = new BPPageCountsDTO(bpPageName); // Create BPPageCountsDTO
          
       //Add to FunneData object. 
       bpFunnelData.addBPPageCountsDTO(bpPageCountsDTO);
     }
      
     long sTime = 0, eTime = 0;
          
     // Both times must be in "MM/dd/yy HH:mm:ss" form.
     sTime = ExecutionDateTime.convertFormattedDateToMilliscond(startTime, "MM/dd/yy HH:mm:ss", null);
     eTime = ExecutionDateTime.convertFormattedDateToMilliscond(endTime, "MM/dd/yy HH:mm:ss", null);
        
     //Get collector packets from GDF    
     PartitionData pd = new PartitionData(testRun, debugLevel);
     pd.initPartitionDataRequest(sTime, eTime);
     pd.processPartitionsAndGetPackets();
     ArrayList<GraphNames> outputDataPacketGraphName = pd.getArrOutputPacketGraphNames();
     ArrayList dataPacketList = pd.getArrOutputPackets();
      
     if(debugLevel > 0)
       Log.debugLogAlways(className, "createFunnelDataDTO", "", "BP = ", "dataPacketList size: " + dataPacketList.size());
      
     BPTestRunGDFDataParser nvTestRunParser = new BPTestRunGDFDataParser(channel, userSegment, bpName, bpFunnelData, testRun, outputDataPacketGraphName, dataPacketList, bpPageNameList, debugLevel);
          
     Map entryCountsMap = nvTestRunParser.getEntryCountByPageMap();
     Map exitCountByPageMap = nvTestRunParser.getExitCountByPageMap();
     Map bpExitEventCountsMap = nvTestRunParser.getBpExitEventsByPageMap();
     Map bpSessionExitCountsMap = nvTestRunParser.getBpSessionExitCountByPageMap();
     Map bpSessionExitEventCountsMap = nvTestRunParser.getBpSessionExitEventsByEXITPageMap();
     Map bpTransitEventCountsMap = nvTestRunParser.getBpTransitEventsByEXITPageMap();

     // Stays -1 unless the first page has entry data.
     long bpEntryCount = -1;
     //Iterate through Bp Page. and set BPPageEntryCounts in BPPageCountsDTO.
     for(int i = 0; i < bpPageNameList.size(); i++)
     {
       String bpPageName = bpPageNameList.get(i);
        
       if(debugLevel > 0)
         Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "BP = " + bpName + ". Generating data for BP Page = " + bpPageName);

       //Create object of BPPageEntryCounts
       BPPageEntryCounts bpPageEntryCounts = new BPPageEntryCounts(debugLevel, bpPageName);
   
       //get the entry data stored in nvTestRunParser for BP Page 
       LinkedHashMap<String, Long> mapPageEntryCounts = (LinkedHashMap)entryCountsMap.get(bpPageName);
       // totalCount adds every entry count, including those credited to another BP page.
       // totalEntryCounts adds only the entries kept for this page. Example: entries self=6, X=10
       // and another BP page B=4 give totalCount 20 and totalEntryCounts 16, and B's 4 goes to B's
       // next-page data.
       long totalCount = 0;
       // A page with no entry map keeps the bare DTO from the first loop, with no entry or exit
       // data.
       if(mapPageEntryCounts != null)
       {
         long totalEntryCounts = 0L; 
         //iterate through mapPageEntryCounts
         for(Map.Entry<String, Long> entryData : mapPageEntryCounts.entrySet())
         {
           //set data into bpPageEntryCounts
           long count = entryData.getValue();
        
           totalCount = totalCount + count;
        
           String entryPageName = entryData.getKey().trim(); // get the entry page;
      
           if(count == 0)
             continue;
        
           //When a Entry page becomes the next page for another BP page in the funnel then don't use it as entry for 
           //the Bp page
           if(bpFunnelData.setNextPageData(bpPageName, entryPageName, i, count))
           {
             if(debugLevel > 0)
               Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "Setting next page data For BP page " + bpPageName + ", entryPageName = " + entryPageName + ", Current BP page index is " + i + "and count = " + count);

             continue; // Go to next entry page;
           }

           totalEntryCounts = totalEntryCounts + count;
        
           //If Entry page is only for entrance then write it as "Entrance".
           if(entryPageName.equalsIgnoreCase(bpPageName))
           {
             if(debugLevel > 0)
               Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "Entry page is entrance for BP Page = " + bpPageName + " and entry page = " + entryPageName);

             entryPageName = "(entrance)";
           }
        
           //create the BPEntryPageDTO in BPPageEntryCounts
           bpPageEntryCounts.addEntryPage(entryPageName, count); 

           if(debugLevel > 1)
             Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "Adding entry for the BP Page = " + bpPageName + ", entryPageName =" + entryPageName + ", count =" + count + ". Till now the total entry count is " + totalEntryCounts);
         }
         // Only the first funnel page defines bpEntryCount.
         if(i == 0)
           bpEntryCount = totalEntryCounts; 

         if(debugLevel > 0)
           Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "Final entry count for BP Page = " + bpPageName + " is " + totalEntryCounts + ", bpEntryCount =" + bpEntryCount);
         //Set total count and % 
         bpPageEntryCounts.setTotalEntryCounts(totalEntryCounts);
        
         //Create object of BPPageExitCounts
         BPPageExitCounts bpPageExitCounts = new BPPageExitCounts(debugLevel, bpPageName);
         
         //Now set ExitBpPage List and Funnel by
         ArrayList<BPPageDTO> allOtherPageNameList = new ArrayList<BPPageDTO>();
          
         //Get total exit count of the BP page
         long bpExitCount = (Long)exitCountByPageMap.get(bpPageName);
        
         bpPageExitCounts.setTotalExitCounts(bpExitCount);
         if(debugLevel > 1)
           Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "Total Exit count for the BP Page = " + bpPageName + " is " + bpExitCount);
         
         //Set Funnel by only if BP Page has exit counts greater than 0
         if(bpExitCount > 0)
         {
           LinkedHashMap<String, Long> exitEventCountsMap = (LinkedHashMap)bpExitEventCountsMap.get(bpPageName);
           //Calculate Funnel by session events rating 
          
           ArrayList<BPIconCountDTO> listEventNameData = new ArrayList<BPIconCountDTO>();   
           int sessionExitCount = 0;
           //Iterate through each event for all the sessions 
           for(Map.Entry<String, Long> eventCount : exitEventCountsMap.entrySet())
           {
             String event = eventCount.getKey();
             event = event.trim();
             long eventTotCount = eventCount.getValue();
               
             // "Overall" and "NoEvents" are never listed as events. The same two names are skipped
             // in the session and transit lists below.
             if(event.equalsIgnoreCase("Overall") || event.equalsIgnoreCase("NoEvents"))
             {
               if(debugLevel > 0)
                 Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "Skipping the " + event + "having counts " + eventTotCount + "  for BP Page = " + bpPageName);
               continue;     
             }
           
             //Skip the events which have total count 0
             if(eventTotCount != 0)
             {
               //get Icon for the event 
               String eventIcon = getEventIcon(eventWithIcon, event);
               listEventNameData.add(new BPIconCountDTO(event, eventTotCount, eventIcon));
               // The list is re-sorted after each add, so it is always in BPIconCountDTO order.
               Collections.sort(listEventNameData); // Sort the content of listEventNameData
             }
           }
          
           //set total data for events. 
           bpPageExitCounts.setBpExitPageEvents(listEventNameData);
           
           //Get Session based data
           LinkedHashMap<String, Long> pageExitSessionCounts = (LinkedHashMap)bpSessionExitCountsMap.get(bpPageName); //Created for each session exit
           LinkedHashMap<String, LinkedHashMap<String, Long>> pageSessionExitEvents = (LinkedHashMap)bpSessionExitEventCountsMap.get(bpPageName); //Created for each event for each session exit
            
           //Get Transit event data
           LinkedHashMap<String, LinkedHashMap<String, Long>> pageTransitEvents = (LinkedHashMap)bpTransitEventCountsMap.get(bpPageName); //Created for each event for exit page for all sessions
            
           //create the ArrayList for Session Exit Page and event
           for(Map.Entry<String, Long> exitSession : pageExitSessionCounts.entrySet())
           { 
             long exitSessionCounts = exitSession.getValue();    
             
             // Zero-count session exit pages are dropped, and they do not add to sessionExitCount.
             if(exitSessionCounts == 0)
             {
               Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "BP Page "+ bpPageName+ " Skipping session exit for session exit page  "+ exitSession.getKey().trim() +" as count is 0");
               continue;
             }
             
             BPPageDTO bpPageDTO = new BPPageDTO();
             String pageName = exitSession.getKey().trim();
             // Sums only the exits that are attributed to a named session exit page. The remainder
             // is reported below as "(exit)".
             sessionExitCount = (int) (sessionExitCount + exitSessionCounts);
             bpPageDTO.setExitPageName(pageName);
             bpPageDTO.setCounts(exitSessionCounts);
             
             if(debugLevel > 2)
               Log.debugLogAlways(className, "createFunnelDataDTO", "", "", " Exit session exit for the BP Page = " + bpPageName + " is " + pageName + " having count =" +exitSessionCounts);
             
             //Get the Session Events list 
             LinkedHashMap<String, Long> sessionExitEvents = pageSessionExitEvents.get(pageName);
             
             ArrayList<BPIconCountDTO> listSessionEvents = new ArrayList<BPIconCountDTO>();   
             if(sessionExitEvents == null || sessionExitEvents.size() == 0)
             {
               Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "getting the hashMap for the session event is null or size zero");
             }
             else{
               
               //Iterate through each event 
               for(Map.Entry<String, Long> pageEventName : sessionExitEvents.entrySet()) 
               {
                 long eventTotalCount = pageEventName.getValue();
                 if(eventTotalCount == 0)
                   continue;
                 
                 // The lookup runs before the name filter. getEventIcon logs no error for
                 // "Overall" or "NoEvents", so this order does not matter.
                 String eventIcon = getEventIcon(eventWithIcon, pageEventName.getKey().trim());
                
                 //create the BPIconCountDTO
                
                 String exitPageNameEvent = pageEventName.getKey().trim();
                 
                 if(exitPageNameEvent.equalsIgnoreCase("Overall") || exitPageNameEvent.equalsIgnoreCase("NoEvents"))
                 {
                   if(debugLevel > 0)
                     Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "Skipping the " + exitPageNameEvent + "  for BP Page = " + bpPageName);
                   continue;     
                 }

                 listSessionEvents.add(new BPIconCountDTO(exitPageNameEvent, pageEventName.getValue(), eventIcon));
                 Collections.sort(listSessionEvents); // sort the content of listSessionEvents
                 
                 if(debugLevel > 2)
                   Log.debugLogAlways(className, "createFunnelDataDTO", "", "", " Session exit event for the BP Page = " + bpPageName + " is " + pageName + " having event =" +pageEventName.getKey().trim()  + " and count is "+ exitSessionCounts);
               }
             }
             bpPageDTO.setExitPageNameEventList(listSessionEvents);
             
             //Get the transit event list
             LinkedHashMap<String, Long> transitEvents = pageTransitEvents.get(pageName);  //Transit data for a particular exit page for an event
             
             ArrayList<BPIconCountDTO> listTransitEvents = new ArrayList<BPIconCountDTO>();
             if(transitEvents == null || transitEvents.size() == 0)
             {
               Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "getting the hashMap for the transit event is null or size zero");
             }
             else{
               for(Map.Entry<String, Long> pageTransitEventName :transitEvents.entrySet()) 
               {
                 long eventTotalCount = pageTransitEventName.getValue();
                 if(eventTotalCount == 0)
                   continue;
              
                 String exitPageNameEvent = pageTransitEventName.getKey().trim();
                 
                 if(exitPageNameEvent.equalsIgnoreCase("Overall") || exitPageNameEvent.equalsIgnoreCase("NoEvents"))
                 {
                   if(debugLevel > 0)
                     Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "Skipping the " + exitPageNameEvent + "  for BP Page = " + bpPageName);
                   continue;     
                 }
               
                 String eventIcon = getEventIcon(eventWithIcon, exitPageNameEvent);
                 listTransitEvents.add(new BPIconCountDTO(exitPageNameEvent, pageTransitEventName.getValue(), eventIcon)); 
                 Collections.sort(listTransitEvents); // sort the content of listTransitEvents
              
                 if(debugLevel > 2)
                   Log.debugLogAlways(className, "createFunnelDataDTO", "", "", " Transit exit event for the BP Page = " + bpPageName + " is " + pageName + " having event =" + pageTransitEventName.getKey().trim()  + " and count is "+ exitSessionCounts);
               }
             }
             bpPageDTO.setTransitPageNameList(listTransitEvents);
             allOtherPageNameList.add(bpPageDTO); // Add data for the session exit page
           }
           
           if(debugLevel > 0)
             Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "Seting (exit) for the BP Page = " + bpPageName + ", totalSessionPageExitCount = " + sessionExitCount + ", totalExitCount = " + bpExitCount);
           
           //Now Set Exit
           long diff = bpExitCount - sessionExitCount;
           if(diff!= 0)
           {
             BPPageDTO bpPageDTO = new BPPageDTO();
             bpPageDTO.setCounts(diff);
             bpPageDTO.setExitPageName("(exit)");
             allOtherPageNameList.add(bpPageDTO);
           }
          
           //Sort on the basis of counts
           Collections.sort(allOtherPageNameList);
          
           //set data in bpPageExitCounts
           bpPageExitCounts.setExitBPPageList(allOtherPageNameList);
         }
         
         //get BpPageCounts object created 
         BPPageCountsDTO bpPageCountsDTO = bpFunnelData.getBpPageCountsDTOMap().get(i);
        
         //set data in Objects of BPPageCountsDTO         
         bpPageCountsDTO.setBpPageEntryCounts(bpPageEntryCounts);
         bpPageCountsDTO.setBpPageExitCounts(bpPageExitCounts);
         
         bpPageCountsDTO.setTotalCount(totalCount);          
         
         if(debugLevel > 1)
           Log.debugLogAlways(className, "createFunnelDataDTO", "", "", "BP Page = " + bpPageName + " having total count is "+ totalCount  +", totalEntryCounts = " +totalEntryCounts + ", totalExitCount =" +  bpExitCount );
       }
     } 
     
     //Set other attribute's data in bpFunnelData
     bpFunnelData.updateAllBPPageNextPagePct();
     bpFunnelData.setLastPageData();
     
     //Generate GSON Data. 
     genGsonData(bpFunnelData);
   }
   catch(Exception ex)
   {
     Log.stackTraceLog(className, "createFunnelDataDTO", "", "", "Exception - ", ex);
   }
 }
 
 /**
  * This method will return icon, if not found then set default icon
  * @param eventIconMap
  * @param eventname
  * @return
  */
 private String getEventIcon(HashMap<String, String> eventIconMap, String eventname)
 {
   if(debugLevel > 0)
     Log.debugLogAlways(className, "getEventIcon", "", "", "method called, eventName =" + eventname);
  
   // Plain HashMap lookup, so the name must match exactly. Callers pass trimmed names. An unknown
   // event falls back to the fixed path below.
   String eventIcon = eventIconMap.get(eventname); // Get icon for event
   if(eventIcon == null)
   {
     if(!eventname.equalsIgnoreCase("Overall") && !eventname.equalsIgnoreCase("NoEvents"))
       Log.errorLog(className, "createFunnelDataDTO", "", "", "Icon for event name " + eventname +  " is not in DB");
    
     eventIcon = "/netvision/images/eventIcons/erro404.png";
   }
   return eventIcon;
 }
 
 /**
  * Generates the JSON and stores it in member variable.
  * @param obj
  */
 private void genGsonData(Object obj)
 {
   try
   {
     if(debugLevel > 0)
       Log.debugLogAlways(className, "genGsonData", "", "", "Method Called.");

     // Gson leaves transient fields such as debugLog and the BP totals out of the JSON.
     Gson gson = new GsonBuilder().setPrettyPrinting().create();
      
     jsonData = gson.toJson(obj);
      
     if(debugLevel > 0)
       Log.debugLogAlways(className, "genGsonData", "", "", "Method End. jsonData = " + jsonData);
   }
   catch(Exception ex)
   {
     Log.stackTraceLog(className, "genGsonData", "", "", "Exception - ", ex);
   } 
 }
 
 /**
  * This method will return the generate JSON data
  * @return
  */
 public String getJsonData()
 {
   return jsonData;
 }
 
 /**
  * For Testing
  * @param args
  */
 public static void main(String args[])
 {
   // Expects four arguments: BP name, test run number, start time and end time. The start and end
   // times use the format "MM/dd/yy HH:mm:ss".
   String bpName = args[0];
   int testRun = Integer.parseInt(args[1]);
   String startTime = args[2];
   String endTime = args[3];
   System.out.println(new BPDataProcessor(3, testRun, bpName, startTime, endTime).getJsonData());
 }
}
