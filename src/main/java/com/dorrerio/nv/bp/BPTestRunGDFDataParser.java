/*
 * Builds business-process funnel figures for one test run from per-partition graph data. The
 * constructor picks the hierarchy separator, then for each requested page it works out whether
 * vector names use the newer three-part channel, process, segment layout or the older one. It
 * writes the started and completed totals into the supplied funnel DTO and fills six page-keyed
 * maps of entry, exit, exit-event, session-exit and transit counts. Vector names from the last
 * GraphNames entry are split on the separator and filtered by process and page, and in the newer
 * layout also by channel and segment; each match becomes a key whose count is summed across the
 * data partitions. Results are read back through the getters, since only the constructor path
 * writes these maps.
 */
package com.dorrerio.nv.bp;

import com.dorrerio.nv.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import pac1.Bean.GraphName.GraphNames;
import pac1.Bean.GraphUniqueKeyDTO;
import pac1.Bean.Scenario;
import pac1.Bean.data;
import pac1.Bean.rptUtilsBean;

public class BPTestRunGDFDataParser {

  private static String className = "BPTestRunGDFData";

  /**
   * Keyed by funnel page; each inner map goes from the event token of a matching group 10230
   * vector to its count. A later vector with the same token replaces the earlier count.
   */
  private LinkedHashMap<String, LinkedHashMap<String, Long>> entryCountByPageMap = new LinkedHashMap<String, LinkedHashMap<String, Long>>();
  /**
   * Funnel page to its total exit count from group 10231; the value is 0 unless exactly one vector
   * matched that page.
   */
  private LinkedHashMap<String, Long> exitCountByPageMap = new LinkedHashMap<String, Long>();
  private LinkedHashMap<String, LinkedHashMap<String, Long>> bpExitEventsByPageMap = new LinkedHashMap<String, LinkedHashMap<String, Long>>(); // Exit Events by EXIT Page Map
  /**
   * Funnel page to event token to count, from group 10232.
   */
  private LinkedHashMap<String, LinkedHashMap<String, Long>> bpSessionExitCountByPageMap = new LinkedHashMap<String, LinkedHashMap<String, Long>>();
  /**
   * Funnel page, then event token, then session page token, to count, from group 10234.
   */
  private LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Long>>> bpSessionExitEventsByEXITPageMap = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Long>>>();
  /**
   * Same three-level layout as the session exit map, filled from group 10235.
   */
  private LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Long>>> bpTransitEventsByEXITPageMap = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Long>>>();

  /**
   * Partition packets in the same order as graphNameList: index 0 is the start (C1) partition,
   * index 1 the end (C2) partition, and any further entries are partitions after a restart.
   */
  private ArrayList<data> dataPacketList = null;
  /**
   * The last entry supplies the vector names and the key context for every lookup.
   */
  private ArrayList<GraphNames> graphNameList = null;
  private int debugLog = 0;

  /**
   * Splits vector names into tokens and joins channel, process and segment for the stats graph
   * name; setSeperator may replace it from the scenario keyword.
   */
  private String separator = ">";
  private String bpName = "";
  private String channel = "";
  private String userSegment = "";

  private static int OLD_VERSION = 0;
  private static int NEW_VERSION = 1;
  /**
   * Set by checkRtgDataVersion before each page is read; it selects the token positions in
   * getExtractedGraphs and whether updateBPStats uses the joined name.
   */
  private int rtgDataVersion = OLD_VERSION;

  /**
   * Token positions in an old-layout vector name, process>page>event>session page. Only the event
   * and session page positions are read directly; the name and page positions come from
   * oldObjectIndexMap.
   */
  private int Old_BPNameIndex = 0;
  private int Old_BPPageIndex = 1;
  private int Old_EventIndex = 2;
  private int Old_SessionPageIndex = 3;

  /**
   * Token positions in a new-layout name, which starts with channel, process, segment; e.g.
   * Web>Checkout>Overall>Cart>AddItem>Payment gives page Cart, event AddItem, session page
   * Payment.
   */
  private int New_BPNameIndex = 1;
  private int New_BPPageIndex = 3;
  private int New_EventIndex = 4;
  private int New_SessionPageIndex = 5;

  /**
   * Per group id, the token positions of process name, page, event and session page in old-layout
   * names, with -1 where the group has no such token. getExtractedGraphs reads only the first two
   * columns; a group id absent here makes its lookup throw and return an empty or partial list.
   */
  private static HashMap<Integer, Integer[]> oldObjectIndexMap = new HashMap() {{
      put(10229, new Integer[]{0,-1,-1,-1});
      put(10230, new Integer[]{0,1,2,-1});
      put(10231, new Integer[]{0,1,2,-1});
      put(10232, new Integer[]{0,1,2,-1});
      put(10233, new Integer[]{0,1,-1,2});
      put(10234, new Integer[]{0,1,2,3});
      put(10235, new Integer[]{0,1,2,3});
      
    }};

  /**
   * Same four columns as oldObjectIndexMap, with positions shifted for the leading channel and
   * segment tokens of the new layout.
   */
  private static HashMap<Integer, Integer[]> newObjectIndexMap = new HashMap() {{
      put(10229, new Integer[]{1,-1,-1,-1});
      put(10230, new Integer[]{1,3,4,-1});
      put(10231, new Integer[]{1,3,4,-1});
      put(10232, new Integer[]{1,3,4,-1});
      put(10233, new Integer[]{1,3,-1,4});
      put(10234, new Integer[]{1,3,4,5});
      put(10235, new Integer[]{1,3,4,5});
    }};

  /**
   * Returns the field itself, so callers see and can change the parser's own map.
   */
  public LinkedHashMap<String, LinkedHashMap<String, Long>> getEntryCountByPageMap() {
    return entryCountByPageMap;
  }

  public LinkedHashMap<String, Long> getExitCountByPageMap() {
    return exitCountByPageMap;
  }

  public LinkedHashMap<String, LinkedHashMap<String, Long>> getBpExitEventsByPageMap() {
    return bpExitEventsByPageMap;
  }

  public LinkedHashMap<String, LinkedHashMap<String, Long>> getBpSessionExitCountByPageMap() {
    return bpSessionExitCountByPageMap;
  }

  public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Long>>> getBpSessionExitEventsByEXITPageMap() {
    return bpSessionExitEventsByEXITPageMap;
  }

  public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Long>>> getBpTransitEventsByEXITPageMap() {
    return bpTransitEventsByEXITPageMap;
  }

  /**
   * Runs the whole parse eagerly. Both lists must be parallel and hold at least two partitions,
   * otherwise counts come out as 0. Each page is handled independently because getAllBPDataByPage
   * catches its own failures; the catch here covers a null page list.
   */
  BPTestRunGDFDataParser(String channel, String userSegment, String bpName, BPFunnelDataDTO bpFunnelDataDTO, int testRun, ArrayList<GraphNames> graphNameList, ArrayList<data> dataPacketList, ArrayList<String> bpPageNameList, int debugLog) {
    try {
      if (debugLog > 0) Log.debugLogAlways(className, "BPTestRunGDFDataParser:constructor", "", "", "Method Called, testNum = " + testRun + ", debugLog = " + debugLog + ", bpName =" + bpName);
      this.bpName = bpName;
      this.graphNameList = graphNameList;
      this.dataPacketList = dataPacketList;
      this.debugLog = debugLog;
      this.channel = channel;
      this.userSegment = userSegment;
      // The separator must be known before any page is parsed, since checkRtgDataVersion and
      // getExtractedGraphs split on it.
      setSeperator(testRun);
      for (int i = 0; i < bpPageNameList.size(); i++)
        getAllBPDataByPage(bpFunnelDataDTO, bpPageNameList.get(i));

    } catch (Exception ex) {
      Log.stackTraceLog(className, "readPartitionData", "", "", "Exception - ", ex);
    }
  }

  private void setSeperator(int testRun) {
    try {
      if (debugLog > 0) Log.debugLogAlways(className, "setSeperator", "", "", "Method Called. testNum = " + testRun);

      // Keyword values: [0] is the enable flag and [2] the separator when present. A missing
      // keyword keeps the default.
      String[] arrSep = Scenario.getKeywordValues("HIERARCHICAL_VIEW", testRun);
      if ((arrSep == null) || (arrSep.length == 0)) return;

      // A non-numeric flag throws and is logged, keeping the current separator; any flag other
      // than 1 also keeps it.
      int isEnable = Integer.parseInt(arrSep[0]);
      if (isEnable == 1) {
        if (arrSep.length > 2) separator = arrSep[2];
        else separator = ">";
      }

    } catch (Exception ex) {
      Log.stackTraceLog(className, "setSeperator", "", "", "Exception - ", ex);
    }
  }

  /**
   * Returns an empty array when there are no graph names and null on failure. getExtractedGraphs
   * treats both as no data, while checkRtgDataVersion treats null as the new layout.
   */
  private String[] getVectorNamesByGroupId(int groupId) {
    try {
      if ((graphNameList == null) || (graphNameList.size() == 0)) return new String[0];
      if (debugLog > 0) Log.debugLogAlways(className, "getVectorNamesByGroupId", "", "", "Method Called. groupId = " + groupId);

      // Only the last partition's names are consulted, so a vector that exists solely in earlier
      // partitions is never listed.
      GraphNames lastgraphNames = graphNameList.get(graphNameList.size() - 1);
      return lastgraphNames.getVectorNamesArrByGroupId(groupId);

    } catch (Exception ex) {
      Log.stackTraceLog(className, "getVectorNamesByGroupId", "", "", "Exception - ", ex);
      return null;
    }
  }

  /**
   * Reads group 10229 graphs 1, 2 and 3 as started, completed and abandoned. Only the first two
   * are stored in the DTO; the abandoned count is just logged. This runs once per page, writing
   * the same totals each time.
   */
  private void updateBPStats(BPFunnelDataDTO bpFunnelDataDTO) {
    try {
      if (debugLog > 0) Log.debugLogAlways(className, "updateBPStats", "", "", "Method called");
      GraphNames lastGrpName = graphNameList.get(graphNameList.size() - 1);

      String bpGraphName = bpName;
      // New-layout names carry channel and segment, e.g. Web>Checkout>Overall with '>'; the old
      // layout uses the process name alone.
      if(rtgDataVersion == NEW_VERSION)
       bpGraphName = channel + separator + bpName + separator + userSegment;

      GraphUniqueKeyDTO graphUniqueKeyDTO = new GraphUniqueKeyDTO(10229, 1, bpGraphName, lastGrpName);
      long countStarted = getCountsByGraph(graphUniqueKeyDTO);

      graphUniqueKeyDTO = new GraphUniqueKeyDTO(10229, 2, bpGraphName, lastGrpName);
      long countCompleted = getCountsByGraph(graphUniqueKeyDTO);

      graphUniqueKeyDTO = new GraphUniqueKeyDTO(10229, 3, bpGraphName, lastGrpName);
      long countAbandon = getCountsByGraph(graphUniqueKeyDTO);

      if (debugLog > 0) Log.debugLogAlways(className, "updateBPStats", "", "", "countStarted = " + countStarted + ", countCompleted = " + countCompleted + ", countAbandon =" + countAbandon);

      bpFunnelDataDTO.setBpTotalCount(countStarted);
      bpFunnelDataDTO.setBpCompletedCount(countCompleted);

    } catch (Exception ex) {
      Log.stackTraceLog(className, "updateBPStats", "", "", "Exception - ", ex);
    }
  }
  
  /**
   * Decides the layout from the first vector of group 10229: three tokens means
   * channel>process>segment, the new layout. Null vector names, or an empty array whose [0] access
   * throws, fall back to the new layout.
   */
  private void checkRtgDataVersion() {
    try {
      String[] arrVectorNames = getVectorNamesByGroupId(10229);
      if(arrVectorNames == null) {
        rtgDataVersion = NEW_VERSION;
        return;
      }
      
      String[] tokens = rptUtilsBean.strToArrayData(arrVectorNames[0], separator);
      if(tokens.length == 3)
        rtgDataVersion = NEW_VERSION;
      else
        rtgDataVersion = OLD_VERSION;
        
    } catch (Exception ex) {
      Log.stackTraceLog(className, "checkRtgDataVersion", "", "", "Exception - ", ex);
      rtgDataVersion = NEW_VERSION;
    }
  }
  
  /**
   * Thrown and caught inside getAllBPDataByPage to skip a page whose layout cannot carry the
   * requested channel or segment.
   */
  static class RTGInvalidDataFormatException extends Exception {
    public RTGInvalidDataFormatException (String msg) {
      super(msg);
    }
  }

  /**
   * Fills one entry of each of the six maps for bpPageName in a fixed order. An exception at any
   * step is logged and leaves later maps without an entry for this page, while earlier ones stay
   * filled.
   */
  private void getAllBPDataByPage(BPFunnelDataDTO bpFunnelDataDTO, String bpPageName) {
    try {
      if (debugLog > 0) Log.debugLogAlways(className, "getAllBPDataByPage", "", "", "Method Called, bpPageName = " + bpPageName);
      
      checkRtgDataVersion();
      
      // Old-layout names carry no channel or segment, so only the Overall/Overall view can be
      // served; anything else skips the whole page.
      if ((rtgDataVersion == OLD_VERSION) && ((!channel.equalsIgnoreCase("Overall")) || (!userSegment.equalsIgnoreCase("Overall"))))
        throw new RTGInvalidDataFormatException("Invalid Format in RTG");
        
      updateBPStats(bpFunnelDataDTO);

      //Extraction of entry Counts
      ArrayList<String> entryPageNameList = new ArrayList<String>();//This list will hold all the slot names in entry report for this Business Process
      // The key list and entryPageNameList grow together in getExtractedGraphs, so slotCnt indexes
      // both.
      ArrayList<GraphUniqueKeyDTO> graphUniqueKeyDTOList = getExtractedGraphs(10230, 1, bpPageName, 1, entryPageNameList, null);
      LinkedHashMap<String, Long> entryCountByPage = new LinkedHashMap<String, Long>();
      for (int slotCnt = 0; slotCnt < graphUniqueKeyDTOList.size(); slotCnt++) {
        GraphUniqueKeyDTO graphUniqueKeyDTO = graphUniqueKeyDTOList.get(slotCnt);
        String entryPage = entryPageNameList.get(slotCnt);
        long count = getCountsByGraph(graphUniqueKeyDTO);
        if (debugLog > 0) Log.debugLogAlways(className, "getAllBPDataByPage", "", "", "bpPageName =" + bpPageName + ", entryPageName =" + entryPage + ", counts =" + count);

        entryCountByPage.put(entryPage, count);
      }
      entryCountByPageMap.put(bpPageName, entryCountByPage);

      //Extraction of exit counts
      graphUniqueKeyDTOList = getExtractedGraphs(10231, 1, bpPageName, 1, null, null);
      long totalExitCount = 0;
      // The total exit count is taken only when exactly one vector matches; none or several leave
      // it at 0.
      if (graphUniqueKeyDTOList.size() == 1) {
        GraphUniqueKeyDTO graphUniqueKeyDTO = graphUniqueKeyDTOList.get(0);
        totalExitCount = getCountsByGraph(graphUniqueKeyDTO);
      }
      if (debugLog > 0) Log.debugLogAlways(className, "getAllBPDataByPage", "", "", "bpPageName = " + bpPageName + ", totalExitCounts=" + totalExitCount);
      exitCountByPageMap.put(bpPageName, totalExitCount);

      //Extraction of exit events (Exit by Event)
      LinkedHashMap<String, Long> bpExitEventsByPage = new LinkedHashMap<String, Long>();
      ArrayList<String> bpExitEventNameList = new ArrayList<String>();
      // The event-position token of each matching vector becomes the exit event name.
      graphUniqueKeyDTOList = getExtractedGraphs(10233, 1, bpPageName, 1, bpExitEventNameList, null);
      for (int slotCnt = 0; slotCnt < graphUniqueKeyDTOList.size(); slotCnt++) {
        GraphUniqueKeyDTO graphUniqueKeyDTO = graphUniqueKeyDTOList.get(slotCnt);
        String exitEventName = bpExitEventNameList.get(slotCnt);
        long count = getCountsByGraph(graphUniqueKeyDTO);
        bpExitEventsByPage.put(exitEventName, count);
      }
      bpExitEventsByPageMap.put(bpPageName, bpExitEventsByPage);

      //Extraction of session exit counts for exit by page
      LinkedHashMap<String, Long> bpSessionExitCountByPage = new LinkedHashMap<String, Long>();
      ArrayList<String> bpEventNameListFortransPage = new ArrayList<String>();
      graphUniqueKeyDTOList = getExtractedGraphs(10232, 1, bpPageName, 1, bpEventNameListFortransPage, null);
      for (int slotCnt = 0; slotCnt < graphUniqueKeyDTOList.size(); slotCnt++) {
        GraphUniqueKeyDTO graphUniqueKeyDTO = graphUniqueKeyDTOList.get(slotCnt);
        String event = bpEventNameListFortransPage.get(slotCnt);
        long count = getCountsByGraph(graphUniqueKeyDTO);
        bpSessionExitCountByPage.put(event, count); //Event as a Page Name in Funnel Report
      }
      bpSessionExitCountByPageMap.put(bpPageName, bpSessionExitCountByPage);

      //Extraction of session exit events counts for Exit by Page and Exit By event (a case)
      LinkedHashMap<String, LinkedHashMap<String, Long>> bpSessionExitEventsByPage = new LinkedHashMap<String, LinkedHashMap<String, Long>>(); //Event is a page name
      bpEventNameListFortransPage = new ArrayList<String>();
      ArrayList<String> bpExitEventNameListForExitByEVent = new ArrayList<String>();
      // The third argument receives the event token and the fourth the session page token; they
      // become the outer and inner keys below.
      graphUniqueKeyDTOList = getExtractedGraphs(10234, 1, bpPageName, 1, bpExitEventNameListForExitByEVent, bpEventNameListFortransPage);
      for (int slotCnt = 0; slotCnt < graphUniqueKeyDTOList.size(); slotCnt++) {
        GraphUniqueKeyDTO graphUniqueKeyDTO = graphUniqueKeyDTOList.get(slotCnt);
        String event = bpEventNameListFortransPage.get(slotCnt);//Event cum Page Name
        String exitEvent = bpExitEventNameListForExitByEVent.get(slotCnt);
        long count = getCountsByGraph(graphUniqueKeyDTO);

        // Groups by event token: the first time a token is seen its inner map is created, and
        // later vectors add session page entries to it.
        LinkedHashMap<String, Long> bpExitEventsForTransPage = bpSessionExitEventsByPage.get(exitEvent);
        if (bpExitEventsForTransPage == null) {
          bpExitEventsForTransPage = new LinkedHashMap<String, Long>();
          bpSessionExitEventsByPage.put(exitEvent, bpExitEventsForTransPage);
        }
        bpExitEventsForTransPage.put(event, count);
      }
      bpSessionExitEventsByEXITPageMap.put(bpPageName, bpSessionExitEventsByPage);

      //Extraction of event counts for event by page
      LinkedHashMap<String, LinkedHashMap<String, Long>> transEventsByPage = new LinkedHashMap<String, LinkedHashMap<String, Long>>(); //Event is a page name
      ArrayList<String> bpEventNameList = new ArrayList<String>();
      ArrayList<String> bpTransitEventNameList = new ArrayList<String>();
      // Same split as group 10234: bpEventNameList gets the event token and bpTransitEventNameList
      // the session page token.
      graphUniqueKeyDTOList = getExtractedGraphs(10235, 1, bpPageName, 1, bpEventNameList, bpTransitEventNameList);
      for (int slotCnt = 0; slotCnt < graphUniqueKeyDTOList.size(); slotCnt++) {
        GraphUniqueKeyDTO graphUniqueKeyDTO = graphUniqueKeyDTOList.get(slotCnt);
        // Despite the variable names, event holds the session page token and transitEventName
        // holds the event token, which keys the outer map.
        String event = bpTransitEventNameList.get(slotCnt);
        String transitEventName = bpEventNameList.get(slotCnt);
        long count = getCountsByGraph(graphUniqueKeyDTO);

        LinkedHashMap<String, Long> transEventsForTransPage = transEventsByPage.get(transitEventName);
        if (transEventsForTransPage == null) {
          transEventsForTransPage = new LinkedHashMap<String, Long>();
          transEventsByPage.put(transitEventName, transEventsForTransPage);
        }
        transEventsForTransPage.put(event, count);
      }
      bpTransitEventsByEXITPageMap.put(bpPageName, transEventsByPage);
    } catch (Exception ex) {
      Log.stackTraceLog(className, "getAllBPDataByPage", "", "", "Exception - ", ex);
    }
  }

  //This method extracts the count of a graph(a slot) from a test run
  private long getCountsByGraph(GraphUniqueKeyDTO graphUniqueKeyDTO) {
    // Count over the test run for one graph: the end partition value minus the start value, plus
    // the full value from each later restart partition. Any failure, including fewer than two
    // partitions, returns 0.
    try {
      if ((graphNameList == null) || (graphNameList.size() == 0)) return 0;
      if (debugLog > 0) Log.debugLogAlways(className, "getCountsByGraph", "", "", "Method Called. graphUniqueKeyDTO =" + graphUniqueKeyDTO);

      double count = 0.0;
      double C2 = 0.0, C1 = 0.0;
      data dataPacket;

      //Fetch the C2 first
      GraphNames graphPacket = graphNameList.get(1);//C2
      int graphDataIndexForSecondPkt = graphPacket.getGraphDataIndexByGraphUniqueKeyDTO(graphUniqueKeyDTO);
      if (graphDataIndexForSecondPkt >= 0) {
        Log.debugLogAlways(className, "getCountsByGraph", "", "", "dataPacketList == " + dataPacketList);
        dataPacket = dataPacketList.get(1); //C2
        C2 = dataPacket.getRawData(graphDataIndexForSecondPkt);

        graphPacket = graphNameList.get(0); //C1 holds the graph Names of C1 partition
        int graphDataIndexForFirstDataPkt = graphPacket.getGraphDataIndexByGraphUniqueKeyDTO(graphUniqueKeyDTO);
        if (debugLog > 0) Log.debugLogAlways(className, "getCountsByGraph", "", "", "graphDataIndexForFirstPkt = " + graphDataIndexForFirstDataPkt + ", graphDataIndexForSecondPkt = " + graphDataIndexForSecondPkt);

        // C1 then stays 0, so the whole C2 value is counted.
        if (graphDataIndexForFirstDataPkt >= 0) {//If there is no such graph in this partition then we should avoid this graph C1 value
          dataPacket = dataPacketList.get(0); //C1
          C1 = dataPacket.getRawData(graphDataIndexForFirstDataPkt);
        } else Log.debugLogAlways(className, "getCountsByGraph", "", "", "because of the graphDataIndexForFirstDataPkt = " + graphDataIndexForFirstDataPkt + "count C1 is not added");

        // Example: C1 = 120 and C2 = 150 adds 30. If C2 = 40 after a restart, the else branch adds
        // 40. A NaN on either side fails the comparison and takes the else branch, where a NaN C2
        // counts as 0.
        if (C2 >= C1)
          count += C2 - C1;
        else {
          Log.errorLog(className, "getCountsByGraph", "", "", "ERROR: Overflow condition. Start count C1 = " + C1 + " > last count C2 = " + C2 + " for the partition for C1 = " + (long) dataPacketList.get(0).getPartitionFileName() + " and partition for C2 = " + (long) dataPacketList.get(1).getPartitionFileName() + ", for the graph " + graphUniqueKeyDTO);

          //handles the case if a restart was there in the window of C1 and C2. Then C2 may be less than C1
          if (Double.isNaN(C2)) C2 = 0;
          count += C2;
        }
      } else Log.debugLogAlways(className, "getCountsByGraph", "", "", "because of the graphDataIndexForSecondPkt = " + graphDataIndexForSecondPkt + ", count C2 and C1 is not added");

      //Get the Graphs if restart has taken place. In this case, the packets after the second one are also considered for counts
      for (int i = 2; i < dataPacketList.size(); i++) {
        graphPacket = graphNameList.get(i);
        int graphDataIndexForLastDataPkt = graphPacket.getGraphDataIndexByGraphUniqueKeyDTO(graphUniqueKeyDTO);
        double restartedPktCount = 0;
        if(graphDataIndexForLastDataPkt >= 0) {//If there is no such graph in this partition then we should avoid this graph value
          dataPacket = dataPacketList.get(i);
          restartedPktCount = dataPacket.getRawData(graphDataIndexForLastDataPkt);
          if (Double.isNaN(restartedPktCount)) restartedPktCount = 0;
          count += restartedPktCount;
        }
        if (debugLog > 2) Log.debugLogAlways(className, "getCountsByGraph", "", "", "Counts for the restarted partitions, restartedPktCount =" + restartedPktCount + " Partition name = " + (long) dataPacketList.get(i).getPartitionFileName());
      }

      if (debugLog > 2) Log.debugLogAlways(className, "getCountsByGraph", "", "", "count =" + count + ", C1 =" + C1 + ", C2 =" + C2);
      // The double total is truncated toward zero, e.g. 30.9 becomes 30.
      return new Double(count).longValue();
    } catch (Exception ex) {
      Log.stackTraceLog(className, "getCountsByGraph", "", "", "Exception - ", ex);
      return 0;
    }
  }

  //Get the graph list from a group which matches the page name
  private ArrayList<GraphUniqueKeyDTO> getExtractedGraphs(int groupId, int seriesId, String bpPageName, int flag, ArrayList<String> bpEntryPageNameList, ArrayList<String> bpActionNames) {
    // Lists each vector of groupId in the last partition whose tokens match this process and page,
    // and in the new layout also channel and segment. For each match it appends a key and, when
    // the lists are given, the event and session page tokens at the same position. On failure it
    // returns what was gathered so far.
    ArrayList<GraphUniqueKeyDTO> graphUniqueKeyDTOList = new ArrayList<GraphUniqueKeyDTO>();

    if (debugLog > 0) Log.debugLogAlways(className, "getExtractedGraphs", "", "", "Method Called, groupId = " + groupId + ", graphId = " + seriesId + ", bpPageName = " + bpPageName);

    try {
      String[] bpExitVectorNamesArr = getVectorNamesByGroupId(groupId);

      if ((bpExitVectorNamesArr == null) || (bpExitVectorNamesArr.length == 0)) return graphUniqueKeyDTOList;

      for (int slotCnt = 0; slotCnt < bpExitVectorNamesArr.length; slotCnt++) {
        String vectorName = bpExitVectorNamesArr[slotCnt];
        if (debugLog > 2) Log.debugLogAlways(className, "getExtractedGraphs", "", "", "vectorName = " + vectorName + ", groupId = " + groupId);

        String[] arrVectorName = rptUtilsBean.strToArrayData(vectorName, separator);
        if (debugLog > 2) Log.debugLogAlways(className, "getExtractedGraphs", "", "", "vectorName = " + vectorName + ",arrVectorName length = " + arrVectorName.length);

        String bpNamePageName = null;

        // The key is tied to the last partition's GraphNames; getCountsByGraph resolves it in
        // every partition.
        GraphNames lastgraphNames = graphNameList.get(graphNameList.size() - 1);

        if(rtgDataVersion == OLD_VERSION) {
          // Old layout: positions come from oldObjectIndexMap for this group, e.g.
          // Checkout>Cart>AddItem>Payment gives process Checkout and page Cart.
          String pageName = arrVectorName[oldObjectIndexMap.get(groupId)[Old_BPPageIndex]];
          bpNamePageName = arrVectorName[oldObjectIndexMap.get(groupId)[Old_BPNameIndex]];

          if (!bpNamePageName.equals(bpName) || !bpPageName.equals(pageName)) continue;
          graphUniqueKeyDTOList.add(new GraphUniqueKeyDTO(groupId, seriesId, vectorName, lastgraphNames));
          if (bpEntryPageNameList != null) bpEntryPageNameList.add(arrVectorName[Old_EventIndex]);
          if (bpActionNames != null) bpActionNames.add(arrVectorName[Old_SessionPageIndex]);
        } else {
          String pageName = arrVectorName[New_BPPageIndex];

          // All four tokens must match. A name with fewer than four tokens throws at the page read
          // above and ends the scan, returning the matches found before it.
          if (!(arrVectorName[0].equals(channel) && arrVectorName[New_BPNameIndex].equals(bpName) && arrVectorName[2].equals(userSegment) && bpPageName.equals(pageName))) continue;
          graphUniqueKeyDTOList.add(new GraphUniqueKeyDTO(groupId, seriesId, vectorName, lastgraphNames));
          if (bpEntryPageNameList != null) bpEntryPageNameList.add(arrVectorName[New_EventIndex]);
          if (bpActionNames != null) bpActionNames.add(arrVectorName[New_SessionPageIndex]);
        }
      }
    } catch (Exception ex) {
      Log.stackTraceLog(className, "getExtractedGraphs", "", "", "Exception - ", ex);
    }
    return graphUniqueKeyDTOList;
  }
}
