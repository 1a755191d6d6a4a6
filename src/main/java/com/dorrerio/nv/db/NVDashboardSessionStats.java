/*
 * Builds the session drill-down link for one clicked dashboard vector. getDrilldownUrl calls
 * setFilter, which puts a new NVReportQuery and an NVSessionStat bound to it into the instance
 * fields. setFilter then fills the query from the inherited vector name, group id, graph name and
 * hierarchical name, together with the clicked vector's JSON data. getFilterCriteria reads that
 * query back into a json-simple object, and its text is appended to the base URL. Most filter
 * values travel through the query as "prefix:value" strings and are split on ':' again when read,
 * and getFilterCriteria needs setFilter to have run first because the query field starts as null.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Log;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.servlet.http.HttpSession;

import org.json.simple.JSONObject;

/**
 * Drill-down for session statistics graphs. It overrides getDrilldownUrl and keeps the query
 * building in setFilter and the URL criteria in getFilterCriteria.
 */
public class NVDashboardSessionStats extends NVDashboardDrillDown {
	/**
	 * Takes the clicked graph's context (time window, active flag, vector, group and graph names
	 * and ids, test run, filter type, vector metadata and timezone flag) and hands all of it to
	 * the parent unchanged.
	 */
	public NVDashboardSessionStats(HttpSession session, long startTime, 
		long endTime, boolean isActive, 
		String vectorName, String groupId, String graphName, String hierarchicalName, String groupName,
		String graphId, String testRun, String filtertypeobj, String vectorMetaData, String timezoneflag) {
		super(session, startTime, endTime, isActive, vectorName, groupId, graphName, hierarchicalName, groupName, graphId, testRun, filtertypeobj, vectorMetaData, timezoneflag);
                // Called after super(...) returns because instance field initializers such as
                // baseUrl = "" run only then, so this assignment is the one that sticks.
                setBaseUrl();
	}

        /**
         * Has a void return type, so it is a plain method that shares the parent class's name
         * rather than a constructor; calling it has no effect.
         */
        public void NVDashboardDrillDown() {}

        /**
         * Tag written with every log entry from this class.
         */
        String className = "NVDashboardSessionStats";
        /**
         * Replaced by a new object at the start of each setFilter call. getFilterCriteria reads
         * whichever object the latest call left here and dereferences it directly, so it cannot
         * run before setFilter.
         */
        NVReportQuery nvReportQueryObj = null;
        /**
         * Built around the current query object and used to turn event names and the
         * struggling-user setting into event id lists.
         */
        NVSessionStat nvSessionStat = null;
        /**
         * Left empty by this initializer; the constructor then sets it to the session page through
         * setBaseUrl.
         */
        String baseUrl = "";

        /**
         * Builds a new NVReportQuery on each call, so nothing carries over between calls. Every
         * path shown returns true. A vectorName of "NA" skips all vector-based filters, and the
         * hierarchical or default settings still apply.
         */
        public boolean setFilter(JsonObject vectorDataObj) {
            // Log entries from setFilter carry this method name.
            String methodName = "getSessionStatsData";

            Log.debugLog(className, methodName, "", "", "method start");
            // Stays "Overall" unless the vector data has a Channel entry, and "Overall" in any
            // letter case adds no channel filter.
            String channel = "Overall";
            // A fresh query on each call keeps flags and values from an earlier vector out of this
            // one.
            nvReportQueryObj = new NVReportQuery();
            nvSessionStat = new NVSessionStat(nvReportQueryObj);
            // Filled only by the location branch below.
            String locationid = null;

            // menuFields is read by position further down (index 2 for applications, and alignment
            // with vectorMetaData for locations).
            if (!vectorName.equals("NA")) {
                // A name with no '>' gives a one-element array, which the application-name branch
                // reads past.
                String[] menuFields = vectorName.split(">");
                // Any value present under Channel replaces the default.
                if (vectorDataObj.get("Channel") != null && vectorDataObj.getAsJsonObject().has("Channel"))
                    channel = vectorDataObj.get("Channel").getAsString();
                // Store-based groups never get a channel filter, even if a Channel key is present.
                if ((groupId != NVDashBoardGroups.Page_Stats_Store) && (groupId != NVDashBoardGroups.Event_Stats_By_Stores)) {
                    // The comparison ignores case, so "OVERALL" also adds no channel filter.
                    if (!channel.toLowerCase().equals("overall")) {
                        // Values are kept as "prefix:value". getFilterCriteria keeps only the
                        // token after the first ':', so a channel containing ':' would be cut at
                        // that colon.
                        nvReportQueryObj.setChannelValue("12:" + channel);
                        nvReportQueryObj.setCheckChannel(true);
                    }
                } 
                // Operating system groups set the platform only when OperatingSystem is present,
                // and they append the version only when Version is present and not overall in any
                // letter case.
                if ((NVDashBoardGroups.Session_Stats_Operating_System == groupId) ||
                        (NVDashBoardGroups.Page_Stats_Operating_System == groupId) ||
                        (NVDashBoardGroups.NativeAppSessionStats_OS_Version == groupId)) {
                    if (vectorDataObj.getAsJsonObject().has("OperatingSystem")) {
                        String operatingSystem = vectorDataObj.get("OperatingSystem").getAsString();
                        // getFilterCriteria reads the platform text only when this flag is set.
                        nvReportQueryObj.setPlatform(true);
                        if (vectorDataObj.getAsJsonObject().has("Version")) {
                            String version = vectorDataObj.get("Version").getAsString();
                            if(!version.toLowerCase().equals("overall")) {
                                // Example: OperatingSystem "Android" and Version "10" give
                                // "27:Android @10". getFilterCriteria then splits on '@' into
                                // platform "Android" and platformVersion "10".
                                nvReportQueryObj.setPlatformData("27:" + operatingSystem+" @"+version);
                            }
                            else {
                                // A Version of overall keeps only the OS name, e.g. "27:Android",
                                // which is sent as platform with no platformVersion.
                                nvReportQueryObj.setPlatformData("27:" + operatingSystem);
                            }
                               
                        }
                        else {
                            // The same OS-only value is used when no Version key is present.
                            nvReportQueryObj.setPlatformData("27:" + operatingSystem);
                            
                        }
                    }
                } else if ((NVDashBoardGroups.Session_Stats_Browser == groupId ) ||
                             (NVDashBoardGroups.Page_Stats_Browser == groupId)) {
                    if (vectorDataObj.getAsJsonObject().has("Browser")) {
                        String browser = vectorDataObj.get("Browser").getAsString();
                        // The browser name is turned into a numeric id through the query object,
                        // and only that id is sent. For example, an id of 5 gives "1:5", which
                        // sends browser "5".
                        int browserId = nvReportQueryObj.getBrowserId(browser);
                        nvReportQueryObj.setBrowserId("1:" + browserId);
                    }
                } else if(groupId ==  NVDashBoardGroups.NativeAppSessionStats_Application_Name) {
                   if (vectorDataObj.getAsJsonObject().has("ApplicationName")) {
                       nvReportQueryObj.setApplicationName(vectorDataObj.get("ApplicationName").getAsString());
                       // menuFields[2] must exist, so the vector name needs at least three '>'
                       // levels. Unless that level is "Overall", ApplicationVersion must be
                       // present, or get(...) returns null and throws.
                       if(!menuFields[2].equals("Overall"))
                        nvReportQueryObj.setApplicationVersion(vectorDataObj.get("ApplicationVersion").getAsString());
                   }
                }
                else if(groupId ==  NVDashBoardGroups.NativeAppSessionStats_MobileCarrier){
                   if (vectorDataObj.getAsJsonObject().has("MobileCarrier")) {
                       // Writes the carrier to standard output as well as storing it.
                       System.out.println("MobileCarrier "+vectorDataObj.get("MobileCarrier").getAsString());
                       // The carrier is stored as plain text with no prefix, and getFilterCriteria
                       // sends it unchanged as mobileCarrier.
                       nvReportQueryObj.setMobileCarrier(vectorDataObj.get("MobileCarrier").getAsString());
                   }
                }
                else if(NVDashBoardGroups.Event_Stats_By_Browser==groupId){
                    if (vectorDataObj.getAsJsonObject().has("Browser")) {
                        String browser = vectorDataObj.get("Browser").getAsString();
                        int browserId = nvReportQueryObj.getBrowserId(browser);
                        nvReportQueryObj.setBrowserId("1:" + browserId);
                    }
                } else if ((NVDashBoardGroups.Session_Stats_Access == groupId) ||
                        (NVDashBoardGroups.Page_Stats_Access == groupId)){
                    if (vectorDataObj.getAsJsonObject().has("AccessType")) {
                       String accessType = vectorDataObj.get("AccessType").getAsString();
                       // The access type name is turned into an id through the query object. The
                       // name is kept as well, because both are sent.
                       int accessId = nvReportQueryObj.getAccessId(accessType);
                       // Stored as "3:<id>@<name>" and split back on ':' then '@'. Example: id 2
                       // for "WiFi" gives "3:2@WiFi", which becomes accesstype "2" and accessname
                       // "WiFi".
                       nvReportQueryObj.setAccessId("3:" + accessId + '@' + accessType);
                }
                } else if ((NVDashBoardGroups.Session_Stats_Location == groupId) ||
                             (NVDashBoardGroups.Page_Stats_Location == groupId) ||
                             (NVDashBoardGroups.NativeAppSessionStats_Location == groupId) ) {
                    // The location comes from the menu positions named in vectorMetaData, not from
                    // vectorDataObj. An empty result adds no location filter.
                    String location = getFormattedLocation(menuFields,vectorMetaData);
                    // Trimming makes a location of only spaces count as empty. The id lookup below
                    // still uses the untrimmed, lowercased text.
                    if(!location.trim().toLowerCase().equals("")){
                        // The id lookup uses the lowercased location text.
                        locationid = (nvReportQueryObj.getLocationId(location.toLowerCase()))+"";
                        // Sent later as location, after the "2:" prefix is stripped.
                        nvReportQueryObj.setLocationId("2:" + locationid);
                    }
                    
                
                } else if ((NVDashBoardGroups.Session_Stats_Screen == groupId) ||
                             (NVDashBoardGroups.Page_Stats_Screen == groupId) ) {
                    if (vectorDataObj.getAsJsonObject().has("ScreenSize")) {
                        String screenSize = vectorDataObj.get("ScreenSize").getAsString();
                        // The screen size text is mapped to a resolution id and stored after "4:".
                        // Only that id is sent.
                        nvReportQueryObj.setScreenSizeId("4:" + nvReportQueryObj.getScreenResolutionId(screenSize));
                    }
                } else if ((NVDashBoardGroups.Session_Stats_Segment == groupId) ||
                             (NVDashBoardGroups.Page_Stats_Segement == groupId)) {
                    if (vectorDataObj.getAsJsonObject().has("Segment")) {
                        String segmentName = vectorDataObj.get("Segment").getAsString();
                        // Appending "" turns the numeric id from the name lookup into text.
                        String userSegmentId = (nvReportQueryObj.getUserSegmentIdFromName(segmentName))+"" ;
                        nvReportQueryObj.setUserSegment("28:" + userSegmentId);
                        // getFilterCriteria sends userSegment only when this flag is set, so the
                        // flag and the "28:" value must be set together.
                        nvReportQueryObj.setUserSegmentBoolean(true);
                    }
                } else if (NVDashBoardGroups.Event_Stats== groupId) {
                    if (vectorDataObj.getAsJsonObject().has("Event")) {
                        String eventName = vectorDataObj.get("Event").getAsString();
                        // The session stat helper turns the event name into an event id list. That
                        // list is sent as sessionsWithSpecificEvents.
                        String eventIdList = nvSessionStat.getEventMaskList(eventName);
                        nvReportQueryObj.setEventIdList(eventIdList);
                        // This flag makes getFilterCriteria send the event list set just above.
                        nvReportQueryObj.setSessionWithSpecificEvent(true);
                    }    
                } else if (NVDashBoardGroups.Session_Stats_Device == groupId) {
                    if (vectorDataObj.getAsJsonObject().has("DeviceType")) {
                        String deviceType = vectorDataObj.get("DeviceType").getAsString();
                        // Set together with the "19:" device value. getFilterCriteria sends the
                        // device whenever a device type is stored.
                        nvReportQueryObj.setDevice(true);
                        nvReportQueryObj.setDeviceType("19:" + deviceType);
                    }
                } else if (groupId == NVDashBoardGroups.Page_Stats_Store) {
                    if (vectorDataObj.getAsJsonObject().has("Store")) {
                        String storeName = vectorDataObj.get("Store").getAsString();
                        // When Store is present, Terminals must also be present. Otherwise
                        // get(...) returns null and getAsString throws.
                        String terminalId=vectorDataObj.get("Terminals").getAsString();
                         
                        // Splitting on '_' leaves the whole name when it has no '_'. That name
                        // must then itself be an integer.
                        String[] sarrayStoreName = storeName.split("_");
                        // Only the text after the last '_' is kept, e.g. "Store_Main_104" becomes
                        // "104". It must be an integer, since the loop below compares it with
                        // Integer.parseInt, which throws otherwise.
                        storeName = sarrayStoreName[(sarrayStoreName.length-1)];
                         // A Terminals value of "Overall" keeps the store filter but parses no
                         // terminal id, so getFilterCriteria sends terminalId "-1".
                         if(!terminalId.equals("Overall")){
                              nvReportQueryObj.setTerminalId(true);
                              try{
                                  // Takes the text between the first and second '_', e.g. "T_7"
                                  // becomes "7". If there is no '_', the exception is swallowed
                                  // and only the terminal flag stays set, with no id.
                                  terminalId= terminalId.split("_")[1];
                                  // Only the parsed terminal number is stored after the "21:"
                                  // prefix.
                                  nvReportQueryObj.setTerminalId("21:" + terminalId);
                              }catch(Exception e){
                              }
                         }
                        // The store flag and the "20:" store number are set whether or not a store
                        // list entry matches below. Only a matching entry sets the store name
                        // value that getFilterCriteria checks before adding storeFilter.
                        nvReportQueryObj.setStoreName(true);
                        nvReportQueryObj.setStoreName("20:" + storeName);
                        ArrayList<String> storeList = new ArrayList<String>();
                       
                        // The shared store data list replaces the empty list created just above.
                        storeList = NVDataContainer.getStoreDataList();
                        for (int i = 0; i < storeList.size(); i++) {
                            // Store list entries are ':'-separated, with the numeric id in field 0
                            // and the value used in field 3. The first matching entry wins.
                            String[] storeArray = storeList.get(i).toString().split(":");
                            // Field 0 of each entry visited must parse as an integer, and so must
                            // the store number. A value that does not parse throws before any
                            // later entries are checked.
                            if (Integer.parseInt(storeArray[0]) == Integer.parseInt(storeName)) {
                                nvReportQueryObj.setStoreNameValue(storeArray[3]);
                                break;
                            }
                        }
                    }
                } else if (NVDashBoardGroups.Event_Stats_By_Stores == groupId) {
                    // This group reads the plural Events key, while Event_Stats and
                    // Event_Stats_By_Page read Event.
                    if (vectorDataObj.getAsJsonObject().has("Events")) {
                        String eventName = vectorDataObj.get("Events").getAsString();
                        String eventIdList = nvSessionStat.getEventMaskList(eventName);
                        nvReportQueryObj.setEventIdList(eventIdList);
                        nvReportQueryObj.setSessionWithSpecificEvent(true);
                    }
                    // Store handling matches Page_Stats_Store, except that no Terminals key is
                    // read, so no terminal id is ever set here.
                    if (vectorDataObj.getAsJsonObject().has("Store")) {
                        String storeName = vectorDataObj.get("Store").getAsString();
                        String[] sarrayStoreName = storeName.split("_");
                        storeName = sarrayStoreName[(sarrayStoreName.length-1)];
                        nvReportQueryObj.setStoreName(true);
                        nvReportQueryObj.setStoreName("20:" + storeName);
                        ArrayList<String> storeList = new ArrayList<String>();
                        storeList = NVDataContainer.getStoreDataList();
                        for (int i = 0; i < storeList.size(); i++) {
                            String[] storeArray = storeList.get(i).toString().split(":");
                            if (Integer.parseInt(storeArray[0]) == Integer.parseInt(storeName)) {
                                nvReportQueryObj.setStoreNameValue(storeArray[3]);
                                break;
                            }
                        }

                      }
                }
                else if (NVDashBoardGroups.Event_Stats_By_Page == groupId) {
                    // The event and page filters are independent, and either key alone adds its
                    // own filter.
                    if (vectorDataObj.getAsJsonObject().has("Event")) {
                        String eventName = vectorDataObj.get("Event").getAsString();
                        String eventIdList = nvSessionStat.getEventMaskList(eventName);
                        nvReportQueryObj.setEventIdList(eventIdList);
                        nvReportQueryObj.setSessionWithSpecificEvent(true);
                   }
                    if (vectorDataObj.getAsJsonObject().has("Page")) {
                        String pageName = vectorDataObj.get("Page").getAsString();     
                        // The page name becomes one numeric id, wrapped in a one-element array for
                        // the containing-page filter.
                        int pageid = nvReportQueryObj.getPageId(pageName);
                        String pageIds[] = {""+pageid};
                        nvReportQueryObj.setContainingPageIds(pageIds);
                    }
                }
                else if (groupId == NVDashBoardGroups.Page_Stats_Segemnt_Page) {
                    if (vectorDataObj.getAsJsonObject().has("Segment")) {
                        String segmentName = vectorDataObj.get("Segment").getAsString();
                        String userSegmentId = (nvReportQueryObj.getUserSegmentIdFromName(segmentName))+"" ;
                        nvReportQueryObj.setUserSegment("28:" + userSegmentId);
                        nvReportQueryObj.setUserSegmentBoolean(true);
                    }
                    if (vectorDataObj.getAsJsonObject().has("Page")) {
                        String pageName = vectorDataObj.get("Page").getAsString();     
                        int pageid = nvReportQueryObj.getPageId(pageName);
                        String pageIds[] = {""+pageid};
                        nvReportQueryObj.setContainingPageIds(pageIds);
                    }
                }else if (NVDashBoardGroups.isBpStats(groupId) && vectorDataObj.getAsJsonObject().has("BusinessProcess")) {
                        String bpName = vectorDataObj.get("BusinessProcess").getAsString();
                        String bpEventName = null;
                        String sessionEventName = null;
                        String accessEventName = null;
                        String sessionAccessEventName = null;
                        String transitPageEvents = null;
                        boolean abandoned = false;
                        boolean completed = false;
                        // Logs each '>' level of the vector name at debug level.
                        for(int i=0;i<menuFields.length;i++)
                            Log.debugLog(className, methodName, "", "", "vectorFields"+menuFields[i]);
                        // For BP_Stats the graph name decides. A name containing neither
                        // "Abandonments" nor "Completed" selects both completed and abandoned.
                        if (NVDashBoardGroups.BP_Stats == groupId ) {
                            if( graphName.indexOf("Abandonments")>-1) {
                                abandoned = true;
                            }
                            else if(graphName.indexOf("Completed")>-1) {
                                completed = true;
                            }
                            else {
                                completed = true;
                                abandoned = true;
                            }
                        }
                        // This test is separate from the BP_Stats test above, so BP_Stats keeps
                        // the flags it chose there. Entry-page groups select both completed and
                        // abandoned processes.
                        if(NVDashBoardGroups.BP_Entry_Page == groupId ) {
                            completed = true;
                            abandoned = true; 
                        }
                        else if(NVDashBoardGroups.BP_Abandonments_By_BP_Exit == groupId) { // Abandonment
                            Log.debugLog(className, methodName, "", "", "groupId"+groupId);
                            // Each abandonment group needs BPExitPage before it sets anything.
                            // Without it the names stay null and abandoned stays false.
                            if (vectorDataObj.getAsJsonObject().has("BPExitPage")) {
                               bpEventName = vectorDataObj.get("BPExitPage").getAsString();
                               abandoned = true;
                            }
                        } else if (NVDashBoardGroups.BP_Abandonments_By_Session_Exit_Page == groupId ) {
                            if(vectorDataObj.getAsJsonObject().has("BPExitPage")) {
                                bpEventName = vectorDataObj.get("BPExitPage").getAsString();
                                // SessionExitPage must come with BPExitPage here. get(...) returns
                                // null for a missing key, and getAsString then throws.
                                sessionEventName = vectorDataObj.get("SessionExitPage").getAsString();
                                abandoned = true;
                            }
                        }
                        else if(NVDashBoardGroups.BP_Abandonments_By_Event == groupId ) {
                            if (vectorDataObj.getAsJsonObject().has("BPExitPage")) {
                               bpEventName = vectorDataObj.get("BPExitPage").getAsString();
                                // Here Event supplies the exit-page event, which fills the first
                                // of the three id slots built below.
                                accessEventName = vectorDataObj.get("Event").getAsString();
                                abandoned = true;
                            }    
                        } else if(NVDashBoardGroups.BP_Abandonments_By_Event_on_Session_Exit == groupId ) {
                            if(vectorDataObj.getAsJsonObject().has("BPExitPage")) {
                                bpEventName = vectorDataObj.get("BPExitPage").getAsString();
                                sessionEventName = vectorDataObj.get("SessionExitPage").getAsString();
                                // Here Event supplies the session exit page event, which fills the
                                // second id slot.
                                sessionAccessEventName = vectorDataObj.get("Event").getAsString();
                                abandoned = true;
                            }
                         } else if(NVDashBoardGroups.BP_Abandonments_By_Transit_Page_Events == groupId ) {
                            if(vectorDataObj.getAsJsonObject().has("BPExitPage")) {
                                bpEventName = vectorDataObj.get("BPExitPage").getAsString();
                                sessionEventName = vectorDataObj.get("SessionExitPage").getAsString();
                                // Here Event supplies the transit page events, which fill the
                                // third id slot.
                                transitPageEvents = vectorDataObj.get("Event").getAsString();
                                abandoned = true;
                            }
                        }
                        // String concatenation turns an unset name into the text "null". For
                        // example, only a BP exit page "Checkout" gives "Checkout#null".
                        String exitPageValue = bpEventName + "#" + sessionEventName;
                        // Each of the three '#'-separated slots stays "-1" when its event is
                        // unset, empty or "Overall". The slots are positional: exit page, session
                        // exit page, transit page.
                        String exitPageEventId = "-1";
                        String sessionExitPageEventId = "-1";
                        String transitPageEventId = "-1";
                        if( accessEventName != null && !accessEventName.equals("") && !accessEventName.equals("Overall")) {
                            exitPageEventId = nvReportQueryObj.getEventIds(accessEventName);
                        }
                        if( sessionAccessEventName != null && !sessionAccessEventName.equals("") && !sessionAccessEventName.equals("Overall")) {
                            sessionExitPageEventId = nvReportQueryObj.getEventIds(sessionAccessEventName);
                        }
                        if( transitPageEvents != null && !transitPageEvents.equals("") && !transitPageEvents.equals("Overall")) {
                            transitPageEventId = nvReportQueryObj.getEventIds(transitPageEvents);
                        }    
                        // Example: if only a transit event is set and its lookup gives "42", the
                        // value is "-1#-1#42".
                        String exitPageEventIds = exitPageEventId+"#"+sessionExitPageEventId+"#"+transitPageEventId;
                        // The exit page names go under prefix 7 and their event ids under prefix
                        // 8, both as '#'-joined text.
                        nvReportQueryObj.setBPExitPageValue("7:" + exitPageValue);
                        nvReportQueryObj.setBPExitPageEventValue("8:" + exitPageEventIds);
                        // These flags only record whether a name was read. An "Overall" event
                        // still sets its flag while its id slot stays "-1".
                        nvReportQueryObj.setExitPageEvent(accessEventName != null);
                        nvReportQueryObj.setSessionExitPageEvents(sessionAccessEventName != null);
                        nvReportQueryObj.setTransitPageEvents(transitPageEvents != null);
                        nvReportQueryObj.setBPExitPage(bpEventName != null);
                        nvReportQueryObj.setSessionExitPage(sessionEventName != null);
                        nvReportQueryObj.setCompletedBP( completed);
                        nvReportQueryObj.setAbandonedBP( abandoned);
                        // The business process name is stored as it is, with no prefix.
                        nvReportQueryObj.setAbandonedBPValue(bpName);
                }
            }
            // The last-active time is cleared. Start and end become decimal strings of the
            // constructor's long values, and getFilterCriteria copies them into timeFilter.
            nvReportQueryObj.setLastActiveTime("");
            nvReportQueryObj.setStartTime(String.valueOf(startTime));
            nvReportQueryObj.setEndTime(String.valueOf(endTime));            
            // The second '>' level picks the session category; a name with no second level means
            // all sessions. Labels are matched exactly, including case.
            if(hierarchicalName!=null&&!hierarchicalName.trim().equals("") && !hierarchicalName.trim().equals("NA")){
                String menuFields[] = hierarchicalName.split(">");

                // Completed sessions are selected for every hierarchical category.
                nvReportQueryObj.setCompletedSessions(true);
                // Example: "Sessions" alone, or "Sessions>All Sessions", selects all sessions.
                if (menuFields.length < 2 || menuFields[1].equals("All Sessions")) {
                        nvReportQueryObj.setAllSessions(true);
                        nvReportQueryObj.setInterestingSessionFlag(0L);
                } else if (menuFields[1].equals("Session with Event")) {
                     // An active query takes the fixed any-event constant. Otherwise the event
                     // list comes from the vector's Event key, then its Events key, then the
                     // constant.
                     nvReportQueryObj.setSessionsWithAnyEvent(true);
                    // Reads the query object's own isActive field, not the isActive passed to the
                    // constructor. The query is newly created in each setFilter call.
                    if (nvReportQueryObj.isActive == true) { 
                           nvReportQueryObj.setActiveEventIdList(NVKeyValues.SESSION_WITH_ANY_EVENTS);
                    } else { // not active
                        if (vectorDataObj.getAsJsonObject().has("Event")) {
                           String eventIdList = nvSessionStat.getEventMaskList(vectorDataObj.get("Event").getAsString());
                           nvReportQueryObj.setEventIdList(eventIdList);
                           nvReportQueryObj.setSessionWithSpecificEvent(true);
                        } else  if (vectorDataObj.getAsJsonObject().has("Events")) {
                           String eventIdList = nvSessionStat.getEventMaskList(vectorDataObj.get("Events").getAsString());
                           nvReportQueryObj.setEventIdList(eventIdList);
                           nvReportQueryObj.setSessionWithSpecificEvent(true);
                        } else {
                           // Used when neither Event nor Events is present in the vector data.
                           nvReportQueryObj.setEventIdList(NVKeyValues.SESSION_WITH_ANY_EVENTS);
                        }
                    }
                } else if (menuFields[1].equals("Session with Struggling Users")) {
                    // The flag is sent as strugglingUserSessions. An active query uses the
                    // struggling flag constant, and any other query uses the ids returned by the
                    // session stat helper.
                    nvReportQueryObj.setStrugglingUserSessions(true);
                    if (nvReportQueryObj.isActive == true) {
                        nvReportQueryObj.setActiveEventIdList(NVKeyValues.STRUGGLING_FLAG);
                    } else {
                        nvReportQueryObj.setEventIdList(nvSessionStat.getStrugglingUsersId());
                    }
                } else if (menuFields[1].equals("Session with High Duration")) {
                    if (nvReportQueryObj.isActive == true) {
                           nvReportQueryObj.setActiveEventIdList(NVKeyValues.SESSION_FLAG_FOR_SESSION_THRESHOLD);
                     } else {
                            nvReportQueryObj.setEventIdList(NVKeyValues.SESSION_FLAG_FOR_SESSION_THRESHOLD);
                     }
                     // Makes getFilterCriteria send sessionsWithSpecificEvents "3", whatever event
                     // list was stored.
                     nvReportQueryObj.setMaxThresholdSession(true);
                } else if (menuFields[1].equals("Session with High Page Duration")) {
                    // Cleared explicitly so that sessionsWithEvent is not sent for this category.
                    nvReportQueryObj.setSessionsWithAnyEvent(false);
                    if (nvReportQueryObj.isActive == true) {
                        nvReportQueryObj.setActiveEventIdList(NVKeyValues.SESSION_FLAG_FOR_PAGE_THRESHOLD);   
                    }
                    else
                          nvReportQueryObj.setEventIdList(NVKeyValues.SESSION_FLAG_FOR_PAGE_THRESHOLD);
                    // Makes getFilterCriteria send sessionsWithSpecificEvents "4".
                    nvReportQueryObj.setisMaxPageDurationThresholdSession(true);
                } else if (menuFields[1].equals("Session with Events")) {
                    nvReportQueryObj.setSessionsWithAnyEvent(true);

                    // Either key turns on the specific-event flag, even in groups where no event
                    // list is then built from that key.
                    if (vectorDataObj.getAsJsonObject().has("Events") || vectorDataObj.getAsJsonObject().has("Event")) {
                        nvReportQueryObj.setSessionWithSpecificEvent(true);
                    }

                    // Filled only by the branches below; otherwise it stays empty.
                    String eventDataSet="";
                    // This test and the ones after it check the vector name again, because this
                    // part runs even when vectorName is "NA".
                    if(!vectorName.equals("NA") && NVDashBoardGroups.Event_Stats_By_Stores==groupId && vectorDataObj.getAsJsonObject().has("Events")) {
                        eventDataSet = nvSessionStat.getEventMaskList(vectorDataObj.get("Events").getAsString());
                    }
                    else if(!vectorName.equals("NA") && NVDashBoardGroups.Event_Stats_By_Page==groupId ) {
                        if ( vectorDataObj.getAsJsonObject().has("Event")) {
                            String eventIdList = nvSessionStat.getEventMaskList(vectorDataObj.get("Event").getAsString());
                            nvReportQueryObj.setEventIdList(eventIdList);
                            nvReportQueryObj.setSessionWithSpecificEvent(true);
                        }
                        if  ( vectorDataObj.getAsJsonObject().has("Page")) {
                            int pageid = nvReportQueryObj.getPageId(vectorDataObj.get("Page").getAsString());
                            String pageIds[] = {""+pageid};
                            nvReportQueryObj.setContainingPageIds(pageIds);
                        }
                        // Event_Stats_By_Page returns here, so the event list and page ids just
                        // set are not replaced by the empty eventDataSet below.
                        return true;
                    }else if(!vectorName.equals("NA") && NVDashBoardGroups.Event_Stats_By_Segment == groupId) {
                        if ( vectorDataObj.getAsJsonObject().has("Event")) {
                            eventDataSet = nvSessionStat.getEventMaskList(vectorDataObj.get("Event").getAsString());
                            nvReportQueryObj.setEventIdList(eventDataSet);
                            nvReportQueryObj.setSessionWithSpecificEvent(true);
                        }
                        if ( vectorDataObj.getAsJsonObject().has("Segment")) {
                             nvReportQueryObj.setUserSegmentBoolean(true);
                             String userSegmentId = (nvReportQueryObj.getUserSegmentIdFromName(vectorDataObj.get("Segment").getAsString()))+"" ;
                             nvReportQueryObj.setUserSegment("28:" + userSegmentId);
                        }
                    } else if(!vectorName.equals("NA") && vectorDataObj.getAsJsonObject().has("Event"))
                        eventDataSet = nvSessionStat.getEventMaskList(vectorDataObj.get("Event").getAsString());

                    // This replaces any event list set earlier in the call. When no branch above
                    // filled eventDataSet, the list becomes an empty string.
                    if (nvReportQueryObj.isActive == true) { 
                           nvReportQueryObj.setActiveEventIdList(eventDataSet);
                     } else { 
                           nvReportQueryObj.setEventIdList(eventDataSet);
                    }
                } else if (menuFields[1].equals("Bounce Session")) { //BOUNCE
                     // Bounce sessions are marked only by this containing value and its flag.
                     nvReportQueryObj.setSessionContainingValue("17:=#1");
                     nvReportQueryObj.setSessionContaining(true);
                } else if (menuFields[1].equals("Session with Satisfying UX Score")) {
                        // The UX categories map satisfying, tolerating and frustrating to 1, 2 and
                        // 3. getFilterCriteria sends uxscore whenever the score is not -1.
                        nvReportQueryObj.setUxScore(1);
                } else if (menuFields[1].equals("Session with Tolerating UX Score"))
                        nvReportQueryObj.setUxScore(2);
                else if (menuFields[1].equals("Session with Frustrating UX Score"))
                     nvReportQueryObj.setUxScore(3);
                else if (menuFields[1].equals("Session With Order Value"))
                     nvReportQueryObj.setOrderTotalValue("30:>#0"); // order total > 0
                else if (menuFields[1].equals("Sessions With App Start Time")) {
                    // Needs a third '>' level holding the start-time label, such as "…>Sessions
                    // With App Start Time>1-2sec". With fewer levels this read throws.
                    System.out.println("menuFields : "+menuFields[2]);
                    String appStartTimeMenuName = menuFields[2].toLowerCase();
                    // Holds the single bound in milliseconds for labels of the "than" form.
                    int singleValue = 0 ; // msec
                    String lpart="";
                    String lvalue = null ;
                    String hvalue = null;
                    // Menu labels are lowercased first. The "-" form is tried before "to".
                    // Examples: "1-2sec" gives "1000 2000", and "1 to 2 sec" also gives "1000
                    // 2000". Range bounds must be whole seconds, because replace("sec", "") leaves
                    // an "m" behind for "msec" and parseInt then throws.
                    if(appStartTimeMenuName.contains("-")) { // range
                        lvalue = appStartTimeMenuName.split("-")[0].replace("sec", "");
                        hvalue = appStartTimeMenuName.split("-")[1].replace("sec", "");
                    } else if ( appStartTimeMenuName.contains("to")) {
                        lvalue = appStartTimeMenuName.split("to")[0].replace("sec", "");
                        hvalue = appStartTimeMenuName.split("to")[1].replace("sec", "");
                    } else { // than
                        // Example: "less than 500msec" leaves " 500msec" after "than" and gives
                        // 500, while "more than 3sec" gives 3000. A label containing none of "-",
                        // "to" or "than" throws here.
                        String value = appStartTimeMenuName.split("than")[1];
                        if(value.contains("msec"))
                            singleValue = Integer.parseInt(value.replace("msec","").trim()); // than value in msec //
                        else 
                            singleValue = Integer.parseInt(value.replace("sec","").trim())*1000; // than value in sec //
                    }
                    String appStartTimeValue = "";
                    if(lvalue!=null&&hvalue!=null) {
                        // A range is sent as low and high milliseconds separated by one space.
                        lpart = appStartTimeValue+""+ ( (Integer.parseInt(lvalue.trim()))*1000)+" "+ ( (Integer.parseInt(hvalue.trim()))*1000);
                        appStartTimeValue =   lpart ;
                    } else 
                        appStartTimeValue = appStartTimeValue+""+singleValue ;
                     // The value stays a string, and getFilterCriteria sends it unchanged as
                     // appStartTimeValue.
                     nvReportQueryObj.setAppStartTimeValue(appStartTimeValue);
                }
              // Every hierarchical category returns here. The all-sessions defaults below apply
              // only when hierarchicalName is null, blank or "NA".
              return true;  
            } 
            
            // Reached only when there is no usable hierarchical name: all completed sessions with
            // an interesting-session flag of 0.
            Log.debugLog(className, "setFilter:", "", "", "case of geomap..");            
            nvReportQueryObj.setCompletedSessions(true);
            nvReportQueryObj.setAllSessions(true);
            nvReportQueryObj.setInterestingSessionFlag(0L);
            return true;
        }
        
	/**
	 * Returns the session page followed by "?filterCriteria=" and the JSON filter text, which this
	 * method appends without any encoding.
	 */
	@Override
	public String getDrilldownUrl(JsonObject vectorDataObj) {
            String methodName = "getDrilldownUrl";
            // The log argument calls setFilter itself, and Java evaluates it before debugLog runs,
            // so setFilter runs twice for each URL. The query object left by the second call is
            // the one getFilterCriteria reads.
            Log.debugLog(className, methodName, "",  "", "method start"+ setFilter(vectorDataObj) +" vector data object : "+vectorDataObj );
            // Returns null only if setFilter returns false.
            if(!setFilter(vectorDataObj))
                return null;
            // Reads the query built by the most recent setFilter call.
            String filterCriteria = getFilterCriteria();
            return  baseUrl+"?filterCriteria="+filterCriteria;
	}

        // generate url filter criteria 
        public String getFilterCriteria() {
            NVSessionAttributeFilter nvSessionAttributeFilterObj = new NVSessionAttributeFilter();
            new NVTimeFilter();
            // json-simple's JSONObject is a HashMap, so its keys appear in no fixed order in the
            // output. Putting the same key again replaces the earlier value.
            JSONObject filterQueryObj = new JSONObject();
            JSONObject timeFilter = new JSONObject();
            // The time filter always carries an empty last value and the query's start and end
            // time strings.
            timeFilter.put("last", "");
            timeFilter.put("startTime", nvReportQueryObj.getStartTime());
            timeFilter.put("endTime", nvReportQueryObj.getEndTime());
            filterQueryObj.put("timeFilter", timeFilter);
            // The limit is sent as the string "18", not a number.
            filterQueryObj.put("limit",  "18");


            nvSessionAttributeFilterObj.setStartTime(nvReportQueryObj.getStartTime());
            nvSessionAttributeFilterObj.setEndTime(nvReportQueryObj.getEndTime());

            if(nvReportQueryObj.isPlatform()) {
                // Only the text after the first ':' is used, so an OS name that contains ':' is
                // cut at that colon.
                String os = nvReportQueryObj.getPlatform().trim().split(":")[1];
                if(os.indexOf("@")>-1) {
                      filterQueryObj.put("platform", os.split("@")[0].trim());
                      filterQueryObj.put("platformVersion", os.split("@")[1]);                 
                }
                else {
                      filterQueryObj.put("platform", os.trim());
                }
            }   
            if(nvReportQueryObj.getLocationId() != "") {
              // Sends the location id after the "2:" prefix.
              filterQueryObj.put("location", nvReportQueryObj.getLocationId().split(":")[1]);
            }    

           if(nvReportQueryObj.getUxScore()!= -1) {
                 filterQueryObj.put("uxscore", nvReportQueryObj.getUxScore());
           }


           // The application name and version, the mobile carrier and the app start time are
           // stored without prefixes, so they are sent exactly as set.
           if(nvReportQueryObj.getApplicationName()!= "" ) {
             filterQueryObj.put("applicationName", nvReportQueryObj.getApplicationName());
           }

           if(nvReportQueryObj.getApplicationVersion()!= "" ) {
             filterQueryObj.put("applicationVersion", nvReportQueryObj.getApplicationVersion());
           }

           if(nvReportQueryObj.getMobileCarrier()!= "" ) {
             filterQueryObj.put("mobileCarrier", nvReportQueryObj.getMobileCarrier());
           }
           if(nvReportQueryObj.getAppStartTimeValue()!= "" ) {
             filterQueryObj.put("appStartTimeValue", nvReportQueryObj.getAppStartTimeValue());
           }


           if(nvReportQueryObj.isCheckChannel() == true) {
                // The channel is stored by name and converted to an id only here.
                filterQueryObj.put("channel", nvReportQueryObj.getChannelId(nvReportQueryObj.getChannelValue().split(":")[1]));
           }
           if(nvReportQueryObj.getBrowserId() != "" ) {
             // Only the browser id after "1:" is sent.
             filterQueryObj.put("browser", (nvReportQueryObj.getBrowserId()).split(":")[1]);
           }

           if(nvReportQueryObj.getScreenSizeId() != "" ) {
             // Only the resolution id after "4:" is sent.
             filterQueryObj.put("screenresolution",nvReportQueryObj.getScreenSizeId().split(":")[1]);
           }

           // setFilter turns this on for the "Session with Event" and "Session with Events"
           // categories.
           if(nvReportQueryObj.isSessionsWithAnyEvent() == true ) {
             filterQueryObj.put("sessionsWithEvent", true);
           }
           
           if(nvReportQueryObj.isSessionWithSpecificEvent()) {
                   // The stored event id list is sent as text.
                   filterQueryObj.put("sessionsWithSpecificEvents", nvReportQueryObj.getEventIdList() );
           }

           if(nvReportQueryObj.getContainingPageIds() != null) {
                String [] containingPageIds= nvReportQueryObj.getContainingPageIds();
                 String pages = "";
                 // The page id array built in setFilter always holds exactly one id, so the value
                 // sent as pageWithEvent is that single id.
                 for(int i=0;i<containingPageIds.length;i++) {
                     pages = containingPageIds[i];
                     if(i!= containingPageIds.length-1) {
                        pages  = ",";
                     }
                 }
                 filterQueryObj.put("pageWithEvent", pages );
           }

           if(nvReportQueryObj.getAccessId() != "" ) {
             filterQueryObj.put("accesstype", nvReportQueryObj.getAccessId().split(":")[1].split("@")[0]);
             filterQueryObj.put("accessname", nvReportQueryObj.getAccessId().split(":")[1].split("@")[1]);
            }

           if(nvReportQueryObj.isStrugglingUserSessions() ) {
                // Sent as the boolean true, since this branch runs only when the flag is set.
                filterQueryObj.put("strugglingUserSessions", nvReportQueryObj.isStrugglingUserSessions() );
           }
           // put replaces the key, so when a threshold flag is set its fixed code takes the place
           // of any event list already put under sessionsWithSpecificEvents. If both flags are
           // set, "4" wins because it is put last.
           if (nvReportQueryObj.isMaxThresholdSession() ) {
                filterQueryObj.put("sessionsWithSpecificEvents", "3");
           }
           if (nvReportQueryObj.isMaxPageDurationThresholdSession() ) {
                filterQueryObj.put("sessionsWithSpecificEvents", "4");
             }
          if (nvReportQueryObj.getDeviceType() != "" ) {
              // The device value is wrapped in single quotes, e.g. "19:Mobile" becomes "'Mobile'".
              filterQueryObj.put("device", "'" + nvReportQueryObj.getDeviceType().split(":")[1] + "'");
          }
         if (nvReportQueryObj.isUserSegment() == true) {
            // Only the segment id after "28:" is sent.
            filterQueryObj.put("userSegment", nvReportQueryObj.getUserSegment().split(":")[1]);
        }
       if((nvReportQueryObj.getSessionContainingValue() != null) && (!nvReportQueryObj.getSessionContainingValue().equals(""))) {
           // Any non-empty containing value maps to pagecount "1" plus the bounce flag. The stored
           // "17:=#1" text itself is not parsed.
           filterQueryObj.put("pagecount", "1");
           filterQueryObj.put("ddrbounceflag", "true");
       }
       if((nvReportQueryObj.getOrderTotalValue() != null) && (!nvReportQueryObj.getOrderTotalValue().equals(""))) {
          // "30:>#0" split on ":>#" leaves "0", which is sent as "> 0".
          filterQueryObj.put("ordertotal", "> "+nvReportQueryObj.getOrderTotalValue().split(":>#")[1]);
       }
       // Added only when setFilter found the store in the store list. A store flag without a match
       // adds nothing here.
       if((nvReportQueryObj.getStoreNameValue()!=null) && (!nvReportQueryObj.getStoreNameValue().equals(""))) { 
           JSONObject storeFilterObj = new JSONObject();           
           // "-1" marks store filter fields that were not selected. The terminal id is used only
           // when one was parsed in setFilter.
           storeFilterObj.put("associateId", "-1");
           // The store id is derived from field 3 of the store list entry that matched in
           // setFilter.
           storeFilterObj.put("storeId", "" + nvReportQueryObj.getConvertStoreNameToId(nvReportQueryObj.getStoreNameValue()));
           if ((nvReportQueryObj.getTerminalId() != null) && (!nvReportQueryObj.getTerminalId().equals(""))) {
               // Sends the number that setFilter stored after "21:".
               storeFilterObj.put("terminalId", "" + nvReportQueryObj.getTerminalId().split(":")[1]);
           } else {
               storeFilterObj.put("terminalId", "-1");
           }
           storeFilterObj.put("transactionId", "-1");
           filterQueryObj.put("storeFilter", storeFilterObj);
       }
       // Serialised to JSON text by json-simple.
       return filterQueryObj.toString();
     }
    /**
     * Sets the page that getDrilldownUrl puts before the filter criteria.
     */
    public void setBaseUrl(){
       baseUrl = "nvSessionNew.jsp";
    }
    // builds "State,Country" (or just the country) from the vector values
    public String getFormattedLocation(String[] values,String groupHierarchy) {
    // Stays empty when no column matches, and setFilter treats an empty result as no location
    // filter.
    String formattedValue = "";
    String country = "";
    String state = "";
    // Column names are matched to values by position, so values needs an entry at every index
    // where State or Country appears. A repeated column name overwrites the value taken earlier.
    String[] colNames = groupHierarchy.split(">");
    for (int i = 0; i < colNames.length; i++) {
        if (colNames[i].equals("State"))
            state = values[i];
        else if (colNames[i].equals("Country"))
            country = values[i];
    }
    // Examples with "Country>State": "India>Overall" gives "India", and "India>Delhi" gives
    // "Delhi,India". With no Country column but a real State, the result is "Delhi,".
    if (!state.equals("") && state.equals("Overall"))
        formattedValue = country;
    else if (!state.equals(""))
        formattedValue = state + "," + country;
    else if (state.equals(""))
        formattedValue = country;

    // With neither column present, both parts stay empty and the result is "".
    return formattedValue;
}
}
