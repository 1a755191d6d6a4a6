/*
 * Builds the JSON behind a business-process funnel chart for one channel, user segment and time
 * window. The six-argument constructor stores these filters and reads the test run number from
 * Config. `createFunnelDataDTO` is the entry point. It loads the ordered BP page list and an
 * event-to-icon table, and turns the stored fields into a TSDB request through `setFilterDTO`,
 * `setMeasureDTO` and `setSubjectDTO`. It then reshapes the returned counts into per-page entry,
 * exit and abandonment breakdowns inside a `BPFunnelDataDTO`. Most helpers log their exceptions
 * and return null or an empty list instead of throwing, so failures show up as null results
 * further along.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.bp.BPFunnelDataDTO;
import com.dorrerio.nv.bp.BPIconCountDTO;
import com.dorrerio.nv.bp.BPPageCountsDTO;
import com.dorrerio.nv.bp.BPPageDTO;
import com.dorrerio.nv.bp.BPPageEntryCounts;
import com.dorrerio.nv.bp.BPPageExitCounts;
import com.dorrerio.nv.db.NVBusinessProcess;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVSessionStat;
import com.dorrerio.nv.dto.BPGraphDataDTO;
import com.dorrerio.nv.util.Log;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.Cctx;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dorrerio.nv.util.Config;
import pac1.Bean.rptUtilsBean;

public class BPTSDBDataStat {
  private String className = "BPTSDBDataStat";
  private String bpName = "";
  private String startTime = "";
  private String endTime = "";
  /**
   * Kept when `setTestRunNumber` fails. It is also the only value an object built with the
   * no-argument constructor ever uses.
   */
  private int testRun = 10000;
  /**
   * Position of the icon path in each "|"-separated event row that `getEventWithIcon` splits.
   */
  private static int NV_ICON_INDEX = 5;
  private String channel = "";
  private String userSegment = "";
  private String timezone = "";
  /**
   * Position of the event name in the same "|"-separated event rows.
   */
  private static int NV_EVENT_NAME_INDEX = 1;
  /**
   * Read once when the object is created. Level 1 and above logs per-page progress, 2 and above
   * logs entry and exit totals, and 3 and above logs each session-exit and transit event.
   */
  private int debugLevel = Log.getDebugLevel();

  private Gson gson = null;


  /**
   * Sets only the Gson instance. Every filter field keeps its empty default, and `testRun` stays
   * 10000.
   */
  public BPTSDBDataStat() {
    gson = new Gson();
  }

  /**
   * Reads the test run number before storing any argument. If that read fails, the method returns
   * early and bpName, the times, channel, segment and timezone stay empty strings. Later TSDB and
   * page-list queries then run with those empty values.
   */
  public BPTSDBDataStat(String channel, String userSegment, String bpName, String startTime, String endTime, String timezone) {
    try {
      // Initialize Gson object.
      if (gson == null)
        gson = new Gson();

      if (debugLevel > 0)
        Log.debugLogAlways(this.className, "BPTSDBDataStat:constructor", "", "", "Method Called, bpName = " + bpName + ", startTime = " + startTime + ", endTime =" + endTime+ " timezone= "+timezone);
            
      // Get the Test Run Number.
      if (!setTestRunNumber()) {
        Log.errorLog(this.className, "BPTSDBDataStat:constructor", "", "", "Error in getting the test run number from Config file");
        return;
      }
      this.bpName = bpName;
      this.startTime = startTime;
      this.endTime = endTime;
      this.channel = channel;
      this.userSegment = userSegment;
      this.timezone = timezone;
    } catch (Exception e) {
        Log.stackTraceLog(this.className, "BPTSDBDataStat:constructor", "", "", "Exception - ", e);
    }
  }

  /**
   * This method will create the BPFunnelDataDTO And it is used to draw
   * Funnel Graph on the UI.
   *
   * @return json data
   */
  public String createFunnelDataDTO() {
    Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", "Method Called.");
    String jsonData = null;
    // The outer JSON has two keys. On success "data" holds the pretty-printed funnel as a string
    // value, so it is JSON text nested inside JSON, and "error" is null. On a failed TSDB call the
    // roles swap.
    JsonObject dataJSon = new JsonObject();
    try {
      BPFunnelDataDTO bpFunnelDataDTO = new BPFunnelDataDTO(this.debugLevel);
      // Pages come back in BP order. Index i in this list is the same index used later to fetch
      // that page's `BPPageCountsDTO`, so the two must stay aligned.
      ArrayList<String> bpPageNameList = getBPPageName();

      HashMap<String, String> eventWithIconMap = getEventWithIcon();

      // A failed page lookup is turned into an exception so the outer catch logs it; the method
      // then returns null.
      if (bpPageNameList == null) {
        throw new NullPointerException();
      }

      // Adds one empty counts holder per BP page in list order. The main loop later fills them by
      // position with `get(i)`.
      for (int i = 0; i < bpPageNameList.size(); i++) {
        bpFunnelDataDTO.addBPPageCountsDTO(new BPPageCountsDTO(bpPageNameList.get(i)));
      }

      BPGraphDataDTO bpGraphDataDTO = setFilterDTO();
      HashMap statData = new TSDBCallService().getBPGraphData(bpGraphDataDTO);

      // Check the response from the TSDB.
      if (statData == null) {
        dataJSon.add("data", null);
        // Builds a fresh service only to read its response status, parses it as a JSON object and
        // takes its "status" member. `JsonElement.toString` gives that member's JSON text, so a
        // string status keeps its quotes.
        dataJSon.addProperty("error", new JsonParser().parse(new TSDBCallService().getResponseStatus()).getAsJsonObject().get("status").toString());

        jsonData = dataJSon.toString();
        return jsonData;
      }

      // The service is built from the raw TSDB result plus the page list. The getters below return
      // maps keyed by BP page name.
      TSDBCallService tsdbCallService = new TSDBCallService(this.testRun, bpFunnelDataDTO, bpPageNameList, statData);

      // Shapes, as used below: entry map is page → (entry page → count); exit map is page → total
      // exits; exit events is page → (event → count); session exit counts is page → (session exit
      // page → count); the last two are page → (exit page → (event → count)).
      LinkedHashMap<String, LinkedHashMap<String, Long>> bpEntryPageMap = tsdbCallService.getEntryCountByPageMap();
      LinkedHashMap<String, Long> bpPageExitMap = tsdbCallService.getExitCountByPageMap();

      LinkedHashMap<String, LinkedHashMap<String, Long>> bpExitEventsByPageMap = tsdbCallService.getBpExitEventsByPageMap();

      LinkedHashMap<String, LinkedHashMap<String, Long>> bpSessionExitCountByPageMap = tsdbCallService.getBpSessionExitCountByPageMap();

      LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Long>>> bpSessionExitEventsByEXITPageMap = tsdbCallService.getBpSessionExitEventsByEXITPageMap();

      LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Long>>> bpTransitEventsByEXITPageMap = tsdbCallService.getBpTransitEventsByEXITPageMap();

      long bpEntryCount = -1;
      String bpPageName = "";
      for (int i = 0; i < bpPageNameList.size(); i++) {
        bpPageName = bpPageNameList.get(i);

        if (this.debugLevel > 0)
          Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", "BP = " + bpName + ". Generating data for BP Page = " + bpPageName);

        BPPageEntryCounts bpPageEntryCounts = new BPPageEntryCounts(this.debugLevel, bpPageName);

        // Get the entry page map.
        LinkedHashMap<String, Long> entryPageNameCountMap = bpEntryPageMap.get(bpPageName);
        // `totalCount` sums every entry count, including zeros and counts handed to the next-page
        // data. `totalEntryCounts` keeps only counts that become entry rows. Example: entries
        // {Home:30, Cart:10} on page Cart, where `setNextPageData` accepts Home. Then `totalCount`
        // is 40, `totalEntryCounts` is 10, and one row "(entrance)" with 10 is recorded.
        long totalCount = 0;// Total count on each BP page, summed over all entry pages.
        long totalEntryCounts = 0;// Set the total entry counts
        // A page with no entry map gets no entry, exit or total data. Its holder keeps only what
        // its constructor set.
        if (entryPageNameCountMap != null) {
          for (Map.Entry<String, Long> entry : entryPageNameCountMap.entrySet()) {
            long count = entry.getValue().longValue();

            totalCount += count;

            String entryPageName = entry.getKey().trim();
            if (count == 0) {
              continue;
            }

            // When the funnel DTO accepts the count as next-page data for this index, the count is
            // only added to `totalCount`. It is not listed as an entry page.
            boolean status = bpFunnelDataDTO.setNextPageData(bpPageName, entryPageName, i, count);
            if (status) {
              if (this.debugLevel > 0)
                Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", "Setting next page data For BP page " + bpPageName + ", entryPageName = " + entryPageName + ", Current BP page index is " + i + "and count = " + count);

              continue;
            }

            totalEntryCounts += count;

            // The page counting itself as its entry source (compared case-insensitively) is
            // relabelled "(entrance)".
            if (entryPageName.equalsIgnoreCase(bpPageName)) {
              if (this.debugLevel > 0)
                Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", "Entry page is entrance for BP Page = " + bpPageName + " and entry page = " + entryPageName);
              entryPageName = "(entrance)";
            }

            // Add the Entry Page and its count.
            bpPageEntryCounts.addEntryPage(entryPageName, count);

            if (this.debugLevel > 1)
              Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", "Adding entry for the BP Page = " + bpPageName + ", entryPageName =" + entryPageName + ", count =" + count + ". Till now the total entry count is " + totalEntryCounts);
          }

          if (i == 0) {
            // Only the first BP page's entry total is kept here, and it is used only in the log
            // line below.
            bpEntryCount = totalEntryCounts;
          }

          if (this.debugLevel > 0)
            Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", "Final entry count for BP Page = " + bpPageName + " is " + totalEntryCounts + ", bpEntryCount =" + bpEntryCount);

          bpPageEntryCounts.setTotalEntryCounts(totalEntryCounts);

          // Exit map of the BP Page.
          BPPageExitCounts bpPageExitCounts = new BPPageExitCounts(this.debugLevel, bpPageName);

          ArrayList<BPPageDTO> bpPageDTOList = new ArrayList<BPPageDTO>();

          // The value is unboxed into a primitive long, so the exit map must hold every page that
          // has an entry map. A missing key throws, and the outer catch then makes the whole
          // method return null.
          long totalExit = bpPageExitMap.get(bpPageName);
          bpPageExitCounts.setTotalExitCounts(totalExit);

          if (this.debugLevel > 1)
            Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", "Total Exit count for the BP Page = " + bpPageName + " is " + totalExit);

          // Check the exit count is greater than 0. If total BP Exit count is > 0 then only get its BP exit data.
          if (totalExit > 0) {
            LinkedHashMap<String, Long> bpExitEventNameCountMap = bpExitEventsByPageMap.get(bpPageName);

            ArrayList<BPIconCountDTO> list = new ArrayList<BPIconCountDTO>();

            String eventName = "";
            long count = 0;
            String eventIcon = "";
            int totalSessionPageExitCount = 0;
            for (Map.Entry<String, Long> entry : bpExitEventNameCountMap.entrySet()) {
              eventName = entry.getKey().trim();
              count = entry.getValue().longValue();
              // "Overall" and "NoEvents" are aggregate keys, not real events, so they never become
              // icon rows. The same filter is applied to session and transit events below.
              if (eventName.equalsIgnoreCase("Overall") || eventName.equalsIgnoreCase("NoEvents")) {
                if (this.debugLevel > 0)
                  Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", "Skipping the " + eventName + "having counts " + count + "  for BP Page = " + bpPageName);
                continue;
              }

              if (count == 0) {
                continue;
              }

              // Get the Icon of the respective event name by passing the event name.
              eventIcon = this.getEventIcon(eventWithIconMap, eventName);

              list.add(new BPIconCountDTO(eventName, count, eventIcon));

              // Sorting after each add leaves the final list in `BPIconCountDTO`'s natural order.
              java.util.Collections.sort(list);
            }

            // Setting the Event for the BP Exit Page.
            bpPageExitCounts.setBpExitPageEvents(list);

            // Get the Session Exit Page Count.
            // Initialization for Session Page map. 
            LinkedHashMap<String, Long> sessionPageNameCountMap = bpSessionExitCountByPageMap.get(bpPageName);
            // Both nested maps may be null for a page. Each branch checks for null, so the exit
            // page is then still recorded with an empty event list.
            LinkedHashMap<String, LinkedHashMap<String, Long>> allSessionPageNameEventCountMap = bpSessionExitEventsByEXITPageMap.get(bpPageName);
            LinkedHashMap<String, LinkedHashMap<String, Long>> allTransitPageNameEventCountMap = bpTransitEventsByEXITPageMap.get(bpPageName);

            if (sessionPageNameCountMap != null) {
              for (Map.Entry<String, Long> e : sessionPageNameCountMap.entrySet()) {

                long exitPageCount = e.getValue().longValue();
                if (exitPageCount == 0) {
                  Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", "BP Page " + bpPageName + " Skipping session exit for session exit page  " + e.getKey().trim() + " as count is 0");
                  continue;
                }

                // Initialization of the BPPageDTO here because we need to 
                // subtract each session exit count from the total session exit counts.
                BPPageDTO bpPageDTO = new BPPageDTO();

                String exitPageName = e.getKey().trim();
                totalSessionPageExitCount += exitPageCount;
                bpPageDTO.setExitPageName(exitPageName);
                bpPageDTO.setCounts(exitPageCount);

                if (this.debugLevel > 2)
                  Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", " Exit session exit for the BP Page = " + bpPageName + " is " + exitPageName + " having count =" + exitPageCount);

                // Get the event name.
                LinkedHashMap<String, Long> eventNameCountMap = null;
                ArrayList<BPIconCountDTO> arrayList = new ArrayList<BPIconCountDTO>();

                if (allSessionPageNameEventCountMap != null) {
                  eventNameCountMap = allSessionPageNameEventCountMap.get(exitPageName);

                  if (eventNameCountMap != null && eventNameCountMap.size() != 0) {
                    for (Map.Entry<String, Long> eventNameCountEntry : eventNameCountMap.entrySet()) {
                      if (eventNameCountEntry.getValue().longValue() == 0) {
                        continue;
                      }

                      // Get the Icon of the respective event name by passing the event name.
                      eventIcon = this.getEventIcon(eventWithIconMap, eventNameCountEntry.getKey().trim());

                      eventName = eventNameCountEntry.getKey().trim();
                      if (eventName.equalsIgnoreCase("Overall") || eventName.equalsIgnoreCase("NoEvents")) {
                        if (this.debugLevel > 0)
                          Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", "Skipping the " + eventName + "  for BP Page = " + bpPageName);
                        continue;
                      }
                      arrayList.add(new BPIconCountDTO(eventName, eventNameCountEntry.getValue().longValue(), eventIcon));
                      java.util.Collections.sort(arrayList);

                      if (this.debugLevel > 2)
                        Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", " Session exit event for the BP Page = " + bpPageName + " is " + exitPageName + " having event =" + eventNameCountEntry.getKey().trim() + " and count is " + exitPageCount);

                    }
                  }
                } else {
                  Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", "getting the hashMap for the session event is null or size zero");
                }
                bpPageDTO.setExitPageNameEventList(arrayList);

                // Transit events for the same exit page are collected the same way as the session
                // events above, filtered and sorted, into a separate list.
                ArrayList<BPIconCountDTO> listTransitPageName = new ArrayList<BPIconCountDTO>();

                if (allTransitPageNameEventCountMap != null) {
                  eventNameCountMap = allTransitPageNameEventCountMap.get(exitPageName);

                  if (eventNameCountMap != null && eventNameCountMap.size() != 0) {
                    for (Map.Entry<String, Long> eventNameCountEntry : eventNameCountMap.entrySet()) {
                      if (eventNameCountEntry.getValue().longValue() == 0) {
                        continue;
                      }

                      eventName = eventNameCountEntry.getKey().trim();
                      if (eventName.equalsIgnoreCase("Overall") || eventName.equalsIgnoreCase("NoEvents")) {
                        if (this.debugLevel > 0)
                          Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", "Skipping the " + eventName + "  for BP Page = " + bpPageName);
                        continue;
                      }

                      // Get the Icon of the respective event name by passing the event name.
                      eventIcon = this.getEventIcon(eventWithIconMap, eventName);

                      listTransitPageName.add(new BPIconCountDTO(eventName, eventNameCountEntry.getValue().longValue(), eventIcon));
                      java.util.Collections.sort(listTransitPageName);

                      if (this.debugLevel > 2)
                        Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", " Transit exit event for the BP Page = " + bpPageName + " is " + exitPageName + " having event =" + eventNameCountEntry.getKey().trim() + " and count is " + exitPageCount);
                    }
                  } else {
                    Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", "getting the hashMap for the transit event is null or size zero");
                  }
                }

                bpPageDTO.setTransitPageNameList(listTransitPageName);

                bpPageDTOList.add(bpPageDTO);
              }// For loop for session page Map

            }// If for the session map

            if (this.debugLevel > 0)
              Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", "Seting (exit) for the BP Page = " + bpPageName + ", totalSessionPageExitCount = " + totalSessionPageExitCount + ", totalExitCount = " + totalExit);

            // Find, If the counts is not 0 then we will make Exit node here.
            long restExitCount = totalExit - totalSessionPageExitCount;

            if (restExitCount != 0) {
              BPPageDTO bpPageDTO = new BPPageDTO();
              bpPageDTO.setCounts(restExitCount);
              bpPageDTO.setExitPageName("(exit)");
              bpPageDTOList.add(bpPageDTO);
            }

            // Exit pages, including "(exit)", are ordered by `BPPageDTO`'s natural ordering.
            Collections.sort(bpPageDTOList);

            bpPageExitCounts.setExitBPPageList(bpPageDTOList);
          }// if (totalExit > 0)
          // Position i matches the order the holders were added earlier, so the page at index i of
          // `bpPageNameList` receives its own counts.
          BPPageCountsDTO bpPageCountsDTO = bpFunnelDataDTO.getBpPageCountsDTOMap().get(i);

          bpPageCountsDTO.setBpPageEntryCounts(bpPageEntryCounts);
          bpPageCountsDTO.setBpPageExitCounts(bpPageExitCounts);
          bpPageCountsDTO.setTotalCount(totalCount);

          if (this.debugLevel > 1)
            Log.debugLogAlways(this.className, "createFunnelDataDTO", "", "", "BP Page = " + bpPageName + " having total count is " + totalCount + ", totalEntryCounts = " + totalEntryCounts + ", totalExitCount =" + totalExit);
        }// if (entryPageNameCountMap != null)
      }

      // Runs once, after every page's counts are set, and before the last-page data and
      // serialization.
      bpFunnelDataDTO.updateAllBPPageNextPagePct();

      bpFunnelDataDTO.setLastPageData();

      dataJSon.addProperty("data", this.genGsonData(bpFunnelDataDTO));
      dataJSon.add("error", null);

      jsonData = dataJSon.toString();

    } catch (Exception e) {
      Log.stackTraceLog(this.className, "createFunnelDataDTO", "", "", "Exception - ", e);
    }
    return jsonData;
  }

  /**
   * This method will generate gson data from the param DTO
   * @param dto dto whose data we have to display in the json format
   * @return json data
   */
  private String genGsonData(Object dto) {
    String jsonData = null;
    try {
      if (this.debugLevel > 0)
        Log.debugLogAlways(this.className, "genGsonData", "", "", "Method Called.");

      // A new pretty-printing Gson is built on each call. The `gson` field is not used for this.
      jsonData = new GsonBuilder().setPrettyPrinting().create().toJson(dto);

      if (this.debugLevel > 0)
        Log.debugLogAlways(this.className, "genGsonData", "", "", "Method End. jsonData = " + jsonData);

    } catch (Exception e) {
      Log.stackTraceLog(this.className, "genGsonData", "", "", "Exception - ", e);
    }
    return jsonData;
  }

  /**
   * This method will return the Icon of the respective event name by passing the event name.
   *
   * @param eventWithIconMap eventWithIconMap
   * @param eventName eventName
   * @return icon path, or the default missing icon path
   */
  private String getEventIcon(HashMap<String, String> eventWithIconMap, String eventName) {
    if (this.debugLevel > 0)
      Log.debugLogAlways(this.className, "getEventIcon", "", "", "method called, eventName =" + eventName);

    // Exact, case-sensitive lookup by event name.
    String eventIcon = eventWithIconMap.get(eventName);

    // Check the respective icon.
    if (eventIcon == null) {
      if (!eventName.equalsIgnoreCase("Overall") && !eventName.equalsIgnoreCase("NoEvents")) {
        Log.errorLog(this.className, "createFunnelDataDTO", "", "", "Icon for event name " + eventName + " is not in DB");
      }
      // Any event without a stored icon gets this fixed image path, so callers always receive a
      // non-null icon. "Overall" and "NoEvents" fall back quietly, while every other unknown name
      // is logged as an error.
      eventIcon = "/netvision/images/eventIcons/erro404.png";
    }

    return eventIcon;
  }

  /**
   * This method will set the fiter data. It will be set all the filter and set into the DTO.
   *
   * @return filter DTO, or null on error
   */
  private BPGraphDataDTO setFilterDTO() {
    Log.debugLogAlways(this.className, "setFilterDTO", "", "", "Method Called.");
    try {
      BPGraphDataDTO bpGraphDataDTO = new BPGraphDataDTO();

      bpGraphDataDTO.setTestRun(this.testRun);
      bpGraphDataDTO.setStartTime(this.startTime);
      bpGraphDataDTO.setEndTime(this.endTime);

      bpGraphDataDTO.setMeasureList(setMeasureDTO());

      bpGraphDataDTO.setSubjectList(setSubjectDTO());

      // A missing or empty "tsdb.nv.freq" setting becomes 0. A non-numeric value makes `parseInt`
      // throw, and the method then returns null.
      String tsdbFreq = Config.getValue("tsdb.nv.freq");
      if (tsdbFreq == null || tsdbFreq.equals("")) {
        tsdbFreq = "0";
      }
      bpGraphDataDTO.setViewBy(Integer.parseInt(tsdbFreq));

      // The context object is attached as newly constructed, with nothing set on it.
      Cctx cctx = new Cctx();
      bpGraphDataDTO.setCctx(cctx);

      bpGraphDataDTO.setDerivedFormula("AVG");
      bpGraphDataDTO.setTimezone(timezone);
      return bpGraphDataDTO;
    } catch (Exception e) {
      Log.stackTraceLog(this.className, "setFilterDTO", "", "", "Exception - ", e);
      return null;
    }
  }

  /**
   * This method will populate the subject list
   *
   * @return subject list
   */
  private ArrayList<SubjectContext> setSubjectDTO() {
    Log.debugLogAlways(this.className, "setSubjectDTO", "", "", "method called");

    ArrayList<SubjectContext> subjectContextList = new ArrayList<SubjectContext>();

    // One subject context is built per entry in this array, in the same order as the group ids in
    // `setMeasureDTO`. The first three entries (10229) carry only the three filter tags. The other
    // ids add extra tags with value "all" and mode 2.
    int[] groupId = {10229, 10229, 10229, 10230, 10231, 10232, 10233, 10234, 10235};
    String[] subjectName = {"Channel", "BusinessProcess", "SegmentName", "BPPage", "Page", "BPExitPage", "SessionExitPage", "Event"};
    try {

      SubjectContext subjectContext = null;
      for (int i = 0; i < groupId.length; i++) {
        subjectContext = new SubjectContext();
        List<SubjectTags> subjectTagsList = new ArrayList<SubjectTags>();

        // Every context starts with channel, business process and segment tags set to this
        // object's filter values, using mode 1.
        SubjectTags subjectTags = new SubjectTags();
        subjectTags.setKey("Channel");
        subjectTags.setValue(this.channel);
        subjectTags.setMode((short) 1);
        subjectTagsList.add(subjectTags);

        subjectTags = new SubjectTags();
        subjectTags.setKey("BusinessProcess");
        subjectTags.setValue(this.bpName);
        subjectTags.setMode((short) 1);
        subjectTagsList.add(subjectTags);

        subjectTags = new SubjectTags();
        subjectTags.setKey("SegmentName");
        subjectTags.setValue(this.userSegment);
        subjectTags.setMode((short) 1);
        subjectTagsList.add(subjectTags);

        // Group 10230 adds "BPPage" and "Page" tags.
        if (groupId[i] == 10230) {
          subjectTags = new SubjectTags();
          subjectTags.setKey("BPPage");
          subjectTags.setValue("all");
          subjectTags.setMode((short) 2);
          subjectTagsList.add(subjectTags);

          subjectTags = new SubjectTags();
          subjectTags.setKey("Page");
          subjectTags.setValue("all");
          subjectTags.setMode((short) 2);
          subjectTagsList.add(subjectTags);
        }

        // Group 10231 adds only the "BPExitPage" tag.
        if (groupId[i] == 10231) {
          subjectTags = new SubjectTags();
          subjectTags.setKey("BPExitPage");
          subjectTags.setValue("all");
          subjectTags.setMode((short) 2);
          subjectTagsList.add(subjectTags);
        }

        // Group 10232 adds "BPExitPage" and "SessionExitPage".
        if (groupId[i] == 10232) {
          subjectTags = new SubjectTags();
          subjectTags.setKey("BPExitPage");
          subjectTags.setValue("all");
          subjectTags.setMode((short) 2);
          subjectTagsList.add(subjectTags);

          subjectTags = new SubjectTags();
          subjectTags.setKey("SessionExitPage");
          subjectTags.setValue("all");
          subjectTags.setMode((short) 2);
          subjectTagsList.add(subjectTags);
        }

        // Group 10233 adds "BPExitPage" and "Event".
        if (groupId[i] == 10233) {
          subjectTags = new SubjectTags();
          subjectTags.setKey("BPExitPage");
          subjectTags.setValue("all");
          subjectTags.setMode((short) 2);
          subjectTagsList.add(subjectTags);

          subjectTags = new SubjectTags();
          subjectTags.setKey("Event");
          subjectTags.setValue("all");
          subjectTags.setMode((short) 2);
          subjectTagsList.add(subjectTags);
        }

        // Groups 10234 and 10235 both add "BPExitPage", "SessionExitPage" and "Event".
        if (groupId[i] == 10234 || groupId[i] == 10235) {
          subjectTags = new SubjectTags();
          subjectTags.setKey("BPExitPage");
          subjectTags.setValue("all");
          subjectTags.setMode((short) 2);
          subjectTagsList.add(subjectTags);

          subjectTags = new SubjectTags();
          subjectTags.setKey("SessionExitPage");
          subjectTags.setValue("all");
          subjectTags.setMode((short) 2);
          subjectTagsList.add(subjectTags);

          subjectTags = new SubjectTags();
          subjectTags.setKey("Event");
          subjectTags.setValue("all");
          subjectTags.setMode((short) 2);
          subjectTagsList.add(subjectTags);
        }

        subjectContext.setTags(subjectTagsList);
        subjectContextList.add(subjectContext);
      }

    } catch (Exception e) {
      Log.stackTraceLog(this.className, "setSubjectDTO", "", "", "Exception", e);
    }

    return subjectContextList;
  }

  /**
   * This method will populate the measure group and metric list.
   *
   * @return measure list
   */
  private ArrayList<MeasureCtx> setMeasureDTO() {
    ArrayList<MeasureCtx> measureList = new ArrayList<MeasureCtx>();
    MeasureCtx measure = null;
    String mgType = "NA";
    int mgTypeId = -1;

    // Four parallel arrays: index i gives the group name, group id, metric name and metric id of
    // the i-th measure. All four must keep the same length and order. Example: index 3 is "BP Page
    // Entry by Page", group 10230, "Total BP Entries", metric 2.
    String[] measureGroupName = {"BP Stats", "BP Stats", "BP Stats", "BP Page Entry by Page", "BP Abandonments by BP Exit Page", "BP Abandonments by Session Exit Page", "BP Abandonments by Event on BP Exit Page", "BP Abandonments by Event on Session Exit Page", "BP Abandonments by Transit Page Events"};
    int[] measureGroupId = {10229, 10229, 10229, 10230, 10231, 10232, 10233, 10234, 10235};
    String[] measureName = {"Total BP Started", "Total BP Completed", "Total BP Abandonments", "Total BP Entries", "Total BP Abandonments", "Total BP Abandonments", "Total BP Abandonments", "Total BP Abandonments", "Total BP Abandonments"};
    int[] measureID = {8, 9, 10, 2, 2, 2, 2, 2, 2};

    try {
      for (int i = 0; i < measureGroupId.length; i++) {
        measure = new MeasureCtx();
        // Every measure uses the same group type "NA" with type id -1. Only the group and metric
        // fields differ between measures.
        measure.setMgType(mgType);
        measure.setMgTypeId(mgTypeId);
        measure.setMg(measureGroupName[i]);
        measure.setMgId(measureGroupId[i]);
        measure.setMetric(measureName[i]);
        measure.setMetricId(measureID[i]);

        measureList.add(measure);
      }

    } catch (Exception e) {
      Log.stackTraceLog(this.className, "setMeasureDTO", "", "", "Exception", e);
    }
    return measureList;
  }

  /**
   * This method will return the event name with their icon.
   *
   * @return HashMap
   */
  private HashMap<String, String> getEventWithIcon() {
    try {
      if (this.debugLevel > 0)
        Log.debugLogAlways(this.className, "getEventWithIcon", "", "", "Method Called.");

      // Each returned row is a "|"-separated string; only the name and icon positions are read.
      ArrayList<String> nvIconList = new NVSessionStat(new NVReportQuery()).getAllEventNameData();
      HashMap<String, String> eventWithIconMap = new HashMap<String, String>();

      String eventName = "";

      String iconType = "";// Type of the icon,i.e.- customized or default icon.

      if (this.debugLevel > 0)
        Log.debugLogAlways(this.className, "", "", "", "nvIconList = " + nvIconList + ", Size of nvIconList = " + nvIconList.size());

      for (int i = 0; i < nvIconList.size(); i++) {
        String stream = nvIconList.get(i);
        // A row that splits into fewer than six fields throws here. The catch then makes the whole
        // method return null, not a partial map.
        String[] fields = rptUtilsBean.strToArrayData(stream, "|");
        iconType = fields[NV_ICON_INDEX];
        eventName = fields[NV_EVENT_NAME_INDEX];

        if (this.debugLevel > 0)
          Log.debugLogAlways(this.className, "getEventWithIcon", "", "", "stream = " + stream + ", icon = " + iconType + ", eventName = " + eventName);

        // If two rows share an event name, the later row's icon replaces the earlier one.
        eventWithIconMap.put(eventName, iconType);
      }
      return eventWithIconMap;
    } catch (Exception e) {
      Log.stackTraceLog(this.className, "getEventWithIcon", "", "", "Exception - ", e);
    }
    // Reached only after an exception. Callers receive null in place of a map.
    return null;
  }

  /**
   * This method will get the BPPagename by BP name
   *
   */
  private ArrayList<String> getBPPageName() {
    NVBusinessProcess bp = null;
    ArrayList<String> bpPageNameList = null;
    try {
      if (this.debugLevel > 0)
        Log.debugLogAlways(this.className, "getBPPageName", "", "", "Method Called.");

      // Setting bp page name. Here we store the BP page name.
      bp = new NVBusinessProcess();
      // The result is null if this lookup throws. `createFunnelDataDTO` relies on that to stop
      // early.
      bpPageNameList = bp.getBusinessProcessPageList(this.bpName);

      if (this.debugLevel > 0)
        Log.debugLogAlways(this.className, "getBPPageName", "", "", "bpPageNameList = " + bpPageNameList);

    } catch (Exception e) {
      Log.stackTraceLog(this.className, "getBPPageName", "", "", "Exception - ", e);
    }

    return bpPageNameList;
  }

  /**
   * This method sets the testRun from the configured test run number.
   *
   * @return true if the test run number was read, false otherwise
   */
  private boolean setTestRunNumber() {
    try {
      if (this.debugLevel > 0)
        Log.debugLogAlways(this.className, "setTestRunNumber", "", "", "Method called");

      // A missing or non-numeric "nde.testRunNum" makes `parseInt` throw. The method then returns
      // false and `testRun` keeps its earlier value.
      this.testRun = Integer.parseInt(Config.getValue("nde.testRunNum"));

      if (this.debugLevel > 0)
        Log.debugLogAlways(this.className, "setTestRunNumber", "", "", "Method called , testRun = " + this.testRun);

      return true;
    } catch (Exception e) {
      Log.stackTraceLog(this.className, "setTestRunNumber", "", "", "Exception -", e);
    }

    return false;
  }

  public static void main(String[] args) {
  }

}
