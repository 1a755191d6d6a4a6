/*
 * Builds the drill-down link for an HTTP dashboard graph: a JSP page name followed by a query
 * string of filters taken from the clicked vector, the graph group and the hierarchical name.
 * getDrilldownUrl calls setFilter, which rebuilds filterString from the time range. It then adds a
 * channel filter and at most one group-specific filter chosen by groupId, then a status-code or
 * response-time filter read from the hierarchical name. The report query object made in setFilter
 * is stored in the session before the URL is returned. filterString, channelName, baseUrl and
 * nvReportQueryObj are instance state rewritten on each call.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Log;
import com.google.gson.JsonObject;

import java.net.URLEncoder;

import javax.servlet.http.HttpSession;

public class NVDashboardHttp extends NVDashboardDrillDown {

    /**
     * Created anew on every setFilter call. It carries only the channel value here, and
     * getDrilldownUrl places it in the session.
     */
    NVReportQuery nvReportQueryObj = null;
    NVSessionStat nvSessionStat = null;
    String className = "NVDashboardHttp";
    /**
     * The constructor replaces this initial value through setBaseUrl. setFilter may switch it to
     * the aggregate report page, and it keeps that value for later calls on the same instance.
     */
    String baseUrl = "nvHttpRequestDetails.jsp";
    String startDateFormat, endDateFormat;
    /**
     * "Overall" means no channel filter is added; getChannel returns it when the metadata has no
     * Channel segment.
     */
    String channelName = "Overall";
    /**
     * Query string without the leading "?"; getDrilldownUrl joins it to baseUrl.
     */
    String filterString = "";

    public NVDashboardHttp(HttpSession ses, long startTime, long endTime, boolean liveFlag, String hierarchicalName, String groupName, String metaData, String vectorMetaData, String vectorName, String testRun, String frequency, String avgGrp, String cptgrpName, String nvSelectedGraphsArr) {
        super(ses, startTime, endTime, liveFlag, hierarchicalName, groupName, metaData, vectorMetaData, vectorName, testRun, frequency, avgGrp, cptgrpName, nvSelectedGraphsArr);
        
        // Runs after the parent constructor, so the filter page name is set before any URL is
        // built.
        setBaseUrl();

    }

    /**
     * Rebuilds the whole query string from the vector JSON, groupId, vectorName, vectorMetaData
     * and hierarchicalName held by the parent. The only return in the method gives true.
     */
    public boolean setFilter(JsonObject vec) {

        // Assigning rather than appending resets the string, so repeated calls on one instance do
        // not pile up old filters.
        filterString = "startDateTime=" + startTime + "&endDateTime=" + endTime;
        nvReportQueryObj = new NVReportQuery();

        // A vectorName of "NA" skips the channel and group filters, but the status and
        // response-time filters below still apply.
        if (!vectorName.equals("NA")) {

            String vecData[] = null;

            // Vector parts line up by position with the ">" parts of vectorMetaData. For example,
            // "Web>India>Goa" against "Channel>Country>State" gives channel "Web".
            if (vectorName.contains(">")) {
                vecData = vectorName.split(">");
            } else {
                vecData = new String[1];
                vecData[0] = vectorName;
            }

            channelName = getChannel(vecData, vectorMetaData);
            if (!channelName.equals("Overall")) {
                filterString += "&channelName=" + channelName;
            }
            // The channel is set on the report query even when it is "Overall", although the URL
            // omits it in that case.
            nvReportQueryObj.setChannelValue(channelName);

            // Each branch needs both the group match and the JSON key. If the key is absent, the
            // chain moves on, and no later branch matches that group, so no group filter is added.
            if (groupId == NVDashBoardGroups.HTTP_Error_By_Application && vec.getAsJsonObject().has("ApplicationName")) {
                // The single-argument URLEncoder.encode uses the platform default charset and
                // turns spaces into "+".
                filterString += "&appName=" + URLEncoder.encode(vec.get("ApplicationName").getAsString()) + "&isMobileAppFilter=true";
                Log.debugLog(className, "HTTP_Error_By_Application", "", "", "filterString -" + filterString);
                if (vec.getAsJsonObject().has("ApplicationVersion") && !vec.get("ApplicationVersion").getAsString().equals("Overall")) {
                    // Version and name are joined before encoding, so "Shop" and "2.1" give
                    // appVersion=Shop%2F2.1. An "Overall" version sends the name alone.
                    filterString += "&appVersion=" + URLEncoder.encode(vec.get("ApplicationName").getAsString() + "/" + vec.get("ApplicationVersion").getAsString());
                } else {
                    filterString += "&appVersion=" + URLEncoder.encode(vec.get("ApplicationName").getAsString());
                }
                Log.debugLog(className, "HTTP_Error_By_Application", "", "", "filterString -" + filterString);
            } else if (groupId == NVDashBoardGroups.HTTP_Error_by_Connection_Type && vec.getAsJsonObject().has("ConnectionType")) {
                // "+" is replaced first, then the encoder escapes the "%". So "4G+" becomes
                // "4G%2B" and finally "4G%252B" in the URL.
                filterString += "&connType=" + URLEncoder.encode((vec.get("ConnectionType").getAsString().replace("+", "%2B"))) + "&isMobileAppFilter=true";
                Log.debugLog(className, "HTTP_Error_By_Connection_Type", "", "", "filterString -" + filterString);
            } else if (groupId == NVDashBoardGroups.HTTP_Error_by_Domain && vec.getAsJsonObject().has("Domain")) {
                filterString += "&domainName=" + URLEncoder.encode(vec.get("Domain").getAsString());
                Log.debugLog(className, "HTTP_Error_By_Domain", "", "", "filterString -" + filterString);
            } else if (groupId == NVDashBoardGroups.HTTP_Error_by_Mobile_Carrier && vec.getAsJsonObject().has("MobileCarrier")) {
                filterString += "&mobileCarrier=" + URLEncoder.encode(vec.get("MobileCarrier").getAsString()) + "&isMobileAppFilter=true";
                Log.debugLog(className, "HTTP_Error_By_Mobile_Carrier", "", "", "filterString -" + filterString);
            } else if (groupId == NVDashBoardGroups.HTTP_Error_by_OS && vec.getAsJsonObject().has("OperatingSystem")) {
                if (vec.getAsJsonObject().has("Version") && !vec.get("Version").getAsString().equals("Overall")) {
                    // OS and version are joined with "@" and appended as they are. "Android" with
                    // "11" gives platform=Android@11; an "Overall" version sends only the OS.
                    filterString += "&platform=" + vec.get("OperatingSystem").getAsString() + "@" + vec.get("Version").getAsString();
                } else {
                    filterString += "&platform=" + vec.get("OperatingSystem").getAsString();
                }
                Log.debugLog(className, "HTTP_Error_By_OS", "", "", "filterString -" + filterString);

            } else if (groupId == NVDashBoardGroups.HTTP_Error_Overall) {
                //do nothing
            } else if (groupId == NVDashBoardGroups.HTTP_Request_By_Application && vec.getAsJsonObject().has("ApplicationName")) {
                filterString += "&appName=" + URLEncoder.encode(vec.get("ApplicationName").getAsString()) + "&isMobileAppFilter=true";
                if (vec.getAsJsonObject().has("ApplicationVersion") && !vec.get("ApplicationVersion").getAsString().equals("Overall")) {
                    filterString += "&appVersion=" + URLEncoder.encode(vec.get("ApplicationName").getAsString() + "/" + vec.get("ApplicationVersion").getAsString());
                } else {
                    filterString += "&appVersion=" + URLEncoder.encode(vec.get("ApplicationName").getAsString());
                }
                Log.debugLog(className, "HTTP_Request_By_Application", "", "", "filterString -" + filterString);
            } else if (groupId == NVDashBoardGroups.HTTP_Request_by_Connection_Type && vec.getAsJsonObject().has("ConnectionType")) {
                filterString += "&connType=" + URLEncoder.encode(vec.get("ConnectionType").getAsString().replace("+", "%2B")) + "&isMobileAppFilter=true";
                Log.debugLog(className, "HTTP_Request_By_Connection_Type", "", "", "filterString -" + filterString);
            } else if (groupId == NVDashBoardGroups.HTTP_Request_by_Device && vec.getAsJsonObject().has("DeviceType")) {
                filterString += "&devicemanufacturer=" + URLEncoder.encode(vec.get("DeviceType").getAsString()) + "&isMobileAppFilter=true";
                Log.debugLog(className, "HTTP_Request_By_Device", "", "", "filterString -" + filterString);
            } else if (groupId == NVDashBoardGroups.HTTP_Request_by_Device && vec.getAsJsonObject().has("DeviceName (Version)")) {
                Log.debugLog(className, "HTTP_Request_By_Device", "", "", "filterString -" + vec.get("DeviceName (Version)"));
                filterString += "&devicenameversion=" + URLEncoder.encode(vec.get("DeviceName (Version)").getAsString()) + "&isMobileAppFilter=true";
                Log.debugLog(className, "HTTP_Request_By_Device", "", "", "filterString -" + filterString);
            } else if (groupId == NVDashBoardGroups.HTTP_Request_by_Domain && vec.getAsJsonObject().has("Domain")) {
                filterString += "&domainName=" + URLEncoder.encode(vec.get("Domain").getAsString());
                Log.debugLog(className, "HTTP_Request_By_Domain", "", "", "filterString -" + filterString);
            } else if (groupId == NVDashBoardGroups.HTTP_Request_by_Mobile_Carrier && vec.getAsJsonObject().has("MobileCarrier")) {
                filterString += "&mobileCarrier=" + URLEncoder.encode(vec.get("MobileCarrier").getAsString()) + "&isMobileAppFilter=true";
                Log.debugLog(className, "HTTP_Request_By_Mobile_Carrier", "", "", "filterString -" + filterString);
            } else if (groupId == NVDashBoardGroups.HTTP_Request_by_OS && vec.getAsJsonObject().has("OperatingSystem")) {
                if (vec.getAsJsonObject().has("Version") && !vec.get("Version").getAsString().equals("Overall")) {
                    filterString += "&platform=" + vec.get("OperatingSystem").getAsString() + "@" + vec.get("Version").getAsString();
                } else {
                    filterString += "&platform=" + vec.get("OperatingSystem").getAsString();
                }
                Log.debugLog(className, "HTTP_Request_By_OS", "", "", "filterString -" + filterString);
            } else if (groupId == NVDashBoardGroups.HTTP_Request_by_Location) {
                // Location comes from the vector path and its metadata, not from the JSON object,
                // so no key check is needed.
                String locationStr = getFormattedLocation(vecData, vectorMetaData);
                // An empty or blank location adds no filter; lower-casing does not change this
                // check.
                if (!locationStr.trim().toLowerCase().equals("")) {
                    filterString += "&location=" + URLEncoder.encode(locationStr);
                }
            } else if (groupId == NVDashBoardGroups.HTTP_Error_by_Location) {
                String locationStr = getFormattedLocation(vecData, vectorMetaData);
                if (!locationStr.trim().toLowerCase().equals("")) {
                    filterString += "&location=" + URLEncoder.encode(locationStr);
                }
            } else if (groupId == NVDashBoardGroups.HTTP_Request_by_Browser && vec.getAsJsonObject().has("Browser")) {

                filterString += "&browser=" + URLEncoder.encode(vec.get("Browser").getAsString());
                Log.debugLog(className, "HTTP_Request_By_Browser", "", "", "filterString -" + filterString);

            } else if (groupId == NVDashBoardGroups.HTTP_Request_by_Store && vec.getAsJsonObject().has("Store")) {
                // store number is the last "_"-separated part
                String arrayStore[] = vec.get("Store").getAsString().split("_");
                // The last "_" part is taken, so "Store_West_042" gives "042". A value without "_"
                // is sent whole.
                String storeNo = arrayStore[arrayStore.length - 1];
                filterString += "&store=" + URLEncoder.encode(storeNo);
                Log.debugLog(className, "HTTP_Request_By_Store", "", "", "filterString -" + filterString);
            }else if (groupId == NVDashBoardGroups.HTTP_Error_by_Store && vec.getAsJsonObject().has("Store")) {
                String arrayStore[] = vec.get("Store").getAsString().split("_");
                String storeNo = arrayStore[arrayStore.length - 1];
                filterString += "&store=" + URLEncoder.encode(storeNo);
            }else if (groupId == NVDashBoardGroups.HTTP_Request_by_AccessType && vec.getAsJsonObject().has("AccessType")) {

                filterString += "&accessType=" + URLEncoder.encode(vec.get("AccessType").getAsString());
                Log.debugLog(className, "HTTP_Request_By_AcessType", "", "", "filterString -" + filterString);

            } else if (groupId == NVDashBoardGroups.HTTP_Error_by_Browser && vec.getAsJsonObject().has("Browser")) {

                filterString += "&browser=" + URLEncoder.encode(vec.get("Browser").getAsString());
                Log.debugLog(className, "HTTP_Request_By_Browser", "", "", "filterString -" + filterString);

            } else if (groupId == NVDashBoardGroups.HTTP_Error_by_AccessType && vec.getAsJsonObject().has("AccessType")) {

                filterString += "&accessType=" + URLEncoder.encode(vec.get("AccessType").getAsString());
                Log.debugLog(className, "HTTP_Error_By_Connection_Type", "", "", "filterString -" + filterString);

            } else if (groupId == NVDashBoardGroups.HTTP_Error_by_XHR_Group && vec.getAsJsonObject().has("XHR")) {

                // An XHR value of "Overall" adds no xhrGroup filter, although the branch still
                // matches.
                if (!vec.get("XHR").getAsString().equals("Overall")) {
                    filterString += "&xhrGroup=" + URLEncoder.encode(vec.get("XHR").getAsString());
                }
                Log.debugLog(className, "HTTP_Error_By_XHR Group", "", "", "filterString -" + filterString);

            } else if (groupId == NVDashBoardGroups.HTTP_Request_By_XHR_Group && vec.getAsJsonObject().has("XHR")) {

                if (!vec.get("XHR").getAsString().equals("Overall")) {
                    filterString += "&xhrGroup=" + URLEncoder.encode(vec.get("XHR").getAsString());
                }
                Log.debugLog(className, "HTTP_Error_By_XHR Group", "", "", "filterString -" + filterString);

            } else if (groupId == NVDashBoardGroups.HTTP_Error_By_Domain && vec.getAsJsonObject().has("Domain")) {

                // These HTTP_Error_By_Domain and HTTP_Request_By_Domain groups send the parameter
                // "domain", while the HTTP_Error_by_Domain and HTTP_Request_by_Domain groups above
                // send "domainName".
                filterString += "&domain=" + URLEncoder.encode(vec.get("Domain").getAsString());
                Log.debugLog(className, "HTTP_Error_By_Domain", "", "", "filterString -" + filterString);

            }else if (groupId == NVDashBoardGroups.HTTP_Request_By_Domain && vec.getAsJsonObject().has("Domain")) {

                filterString += "&domain=" + URLEncoder.encode(vec.get("Domain").getAsString());


            } else if (groupId == NVDashBoardGroups.HTTP_Request_Overall) {
                //do nothing;
            }
        }

        String extraFilterStr = "";

        // Checked on every call, even when vectorName is "NA". It switches the target page for any
        // name that contains the text.
        if (hierarchicalName != null && hierarchicalName.contains("Aggregate Report")) {
            baseUrl = "nvHttpAggregateReport.jsp";
        }

        //Get status filter from hierarchical name
        String[] hierarchyName = hierarchicalName != null ? hierarchicalName.split(">") : new String[0];
        String groupString;
        // The third segment is preferred when present, else the second. A name with no second
        // segment (such as "NA") gives "", which adds no filter.
        if (hierarchyName.length > 2) {
            groupString = hierarchyName[2];
        } else {
            groupString = hierarchyName.length > 1 ? hierarchyName[1] : "";
        }

        String findStatus = null;
        int errorFilterFlag = 0;
        // Matching ignores case and adds at most one parameter. For example, "Overall>HTTP>5xx
        // Request" takes its third part and adds &statusCode=5xx. Text that matches no branch adds
        // nothing, as does "All Request".
        if (groupString.equalsIgnoreCase("4xx Request")) {
            filterString += "&statusCode=4xx";

        } else if (groupString.equalsIgnoreCase("All Failed Request")) {
            filterString += "&statusCode=all";

        } else if (groupString.equalsIgnoreCase("5xx Request")) {

            filterString += "&statusCode=5xx";

        } else if (groupString.equalsIgnoreCase("Time Out Request")) {

            filterString += "&statusCode=timeout";

        } else if (groupString.equalsIgnoreCase("Connection Fail Request")) {

            filterString += "&statusCode=confail";

        } else if (groupString.equalsIgnoreCase("MiscErr Request")) {

            filterString += "&statusCode=miscerr";

        } else if (groupString.equalsIgnoreCase("More Than 500 msec")) {
            // Response-time groups use a separate respTime parameter instead of statusCode.
            filterString += "&respTime=morethanfivehundred";
        } else if (groupString.equalsIgnoreCase("More Than 1 sec")) {
            filterString += "&respTime=morethanonesec";
        } else if (groupString.equalsIgnoreCase("More Than 5 sec")) {

            filterString += "&respTime=morethanfivesec";

        } else if (groupString.equalsIgnoreCase("More Than 10 sec")) {

            filterString += "&respTime=morethantensec";

        } else if (groupString.equalsIgnoreCase("More Than 30 sec")) {
            filterString += "&respTime=morethanthirtysec";

        } else if (groupString.equalsIgnoreCase("All Request")) {
            filterString += "";
        }

        return true;
    }

    @Override
    public String getDrilldownUrl(JsonObject vecObj) {

        // A false result would give the caller null in place of a URL.
        if (!setFilter(vecObj)) {
            return null;
        }
        // Stored under a fixed key, so each drill-down replaces the query object from the one
        // before.
        session.setAttribute("sessReportQuerySessionObj", nvReportQueryObj);

        Log.debugLog(className, "getDrilldownUrl", "", "", "filter Criteria -" + filterString);
        Log.debugLog(className, "getDrilldownUrl", "", "", "vecobj -" + vecObj);

        // Example result:
        // nvHttpFilterDDR.jsp?startDateTime=100&endDateTime=200&channelName=Web&statusCode=5xx.
        return baseUrl + "?" + filterString;
    }

    /**
     * Public, so a caller can reset the page to the filter page after setFilter has switched it to
     * the aggregate report page.
     */
    public void setBaseUrl() {

        baseUrl = "nvHttpFilterDDR.jsp";
    }
    
    /**
     * Uses each position of the ">" metadata as an index into arrVector. The vector needs at least
     * as many parts as the metadata, or an index error is thrown. For example, metadata
     * "Channel>Country>State" with vector "Web>India>Goa" gives "Goa,India".
     */
    public String getFormattedLocation(String arrVector[], String metaData){

        String resultStr = "";
        String country = "";
        String state = "";

        // A metadata string without ">" yields one element, so only arrVector[0] is checked.
        String arrMetaData[] = metaData.split(">");
        for (int i = 0; i < arrMetaData.length; i++) {

            if (arrMetaData[i].equals("State")) {
                state = arrVector[i];
            } else if (arrMetaData[i].equals("Country")) {
                country = arrVector[i];
            }
        }

        // A State of "Overall" gives the country alone. Any other State gives "state,country", and
        // a missing State also gives the country alone. If neither Country nor State is present,
        // the result is "".
        if (!state.equals("") && state.equals("Overall")) {
            resultStr = country;
        } else if (!state.equals("")) {
            resultStr = state +","+country;

        } else if (state.equals("")) {
            resultStr = country;
        }
        
        return resultStr;
    }
    
    /**
     * Returns the vector part at the Channel position. If Channel appears more than once, the last
     * one wins, and "Overall" is returned when it is absent.
     */
    public String getChannel(String arrVector[], String metaData){

        // This local variable hides the field of the same name; setFilter copies the result into
        // the field.
        String channelName = "Overall";

        String arrMetaData[] = metaData.split(">");
        for (int i = 0; i < arrMetaData.length; i++) {
            if (arrMetaData[i].equals("Channel")) {
                channelName = arrVector[i];
            }
        }
        return channelName;
    }
}
