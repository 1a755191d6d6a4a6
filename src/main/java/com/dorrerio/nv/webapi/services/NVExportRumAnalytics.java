/*
 * Builds a spreadsheet export of page-timing metrics grouped ten ways: page, device, browser,
 * browser version, connection, location, region, OS, OS version, and browser with OS. The servlet
 * response is passed in at construction and handed to the template report builder.
 * getRumAnalyticsData drives the flow. For each grouping it sets "Type" on the parsed filter,
 * fetches report rows through RumAnalyticsReportt and reshapes them with getprocessRumData. When a
 * compare time window or a compare user segment is given, it fetches a second set of rows, sorts
 * both sides by label with sortRumData, and merges them with getRumAnalyticsCommonData into rows
 * that carry current metrics plus "2"-suffixed compare metrics. The ten arrays are then wrapped by
 * getCollection and exported by getXLS with one of three template files chosen by mode.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * One instance serves one export. The response given to the constructor is the only state shared
 * between the methods, and only getXLS uses it.
 */
public class NVExportRumAnalytics {

    /**
     * Set by the constructor and passed unchanged to exportReport in getXLS. getRumAnalyticsData
     * also returns this same object, whether or not an export was written.
     */
    HttpServletResponse response = null;
    /**
     * Passed as the class label to every Log call in this class.
     */
    private static final String className = "NVExportRumAnalytics";
    /**
     * Only keeps the response for the later export; nothing is written to it here.
     */
    public NVExportRumAnalytics(HttpServletResponse response)
    {
        this.response = response;
    }

    /**
     * Parses filtercriteriastring, fetches and merges the ten grouped data sets, and exports them.
     * commaseppratedbm and timaone only feed the filter text printed in the sheet. Any exception
     * during parsing, fetching or merging is logged by the catch at the end, and nothing after the
     * failing step runs.
     */
    public HttpServletResponse getRumAnalyticsData(String filtercriteriastring, String commaseppratedbm, String timaone) {

        try {
            JSONParser prse = new JSONParser();
            // The filter must hold a timeFilter and a timeFiltercmp object, each with startTime
            // and endTime. If one is missing, toString throws and the whole export is skipped.
            // Empty compare times mean no time compare.
            JSONObject filtercriteriaobj = (JSONObject) prse.parse(filtercriteriastring);
            Log.debugLog(className, "getRumAnalyticsData", "", "", "filtercriteriaobj==" + filtercriteriaobj);
            String currentstarttime = null;
            String currentendtime = null;
            String comparestarttime = null;
            String compareendtime = null;
            JSONObject timeFilter = (JSONObject) filtercriteriaobj.get("timeFilter");
            currentstarttime = timeFilter.get("startTime").toString();
            currentendtime = timeFilter.get("endTime").toString();

            JSONObject timeFilterCmp = (JSONObject) filtercriteriaobj.get("timeFiltercmp");
            // Cast to String, so a non-string value throws ClassCastException and ends the method
            // through the catch below. Null or empty means no segment compare.
            String comparemodeusersegments = (String) filtercriteriaobj.get("userSegmentscmp");
            comparestarttime = timeFilterCmp.get("startTime").toString();
            compareendtime = timeFilterCmp.get("endTime").toString();
            long startTime = 0;
            long endTime = 0;

            // Both bounds are parsed with the pattern MM/dd/yy HH:mm:ss against the server's own
            // UTC offset. The same input text can therefore give different millisecond values on
            // servers set to different time zones.
            long currentstartTime = ExecutionDateTime.convertFormattedDateToMilliscond(currentstarttime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
            long currentendTime = ExecutionDateTime.convertFormattedDateToMilliscond(currentendtime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());

            JSONObject rumdatanor = new JSONObject();
            JSONObject finalrumdaata = new JSONObject();
            JSONArray rumcurrentdata, rumdeviccurrentcdata, rumbrowserallcurrentdata, rumbrowsercurrentdata, rumconnectioncurrentdata, rumlocationcurrentdata, rumregioncurrentdata, rumoscurrentdata, rumallos, rumosandbrowsercurrentdata;
            // One report object serves all fetches: ten in normal mode and twenty in either
            // compare mode.
            RumAnalyticsReportt rrt = new RumAnalyticsReportt();
            // The filter is serialized again for each call, so "Type" must be set right before its
            // call. Each request asks for one grouping. The key stays in filtercriteriaobj and
            // each later put overwrites it.
            filtercriteriaobj.put("Type", "page");
            rumcurrentdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "page");
            filtercriteriaobj.put("Type", "device");
            rumdeviccurrentcdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "device");
            filtercriteriaobj.put("Type", "browserAll");
            rumbrowserallcurrentdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "browserAll");
            filtercriteriaobj.put("Type", "browser");
            rumbrowsercurrentdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "browser");
            filtercriteriaobj.put("Type", "connection");
            rumconnectioncurrentdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "connection");
            filtercriteriaobj.put("Type", "location");
            rumlocationcurrentdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "location");
            filtercriteriaobj.put("Type", "region");
            rumregioncurrentdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "region");
            filtercriteriaobj.put("Type", "osAll");
            rumallos = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "osAll");
            filtercriteriaobj.put("Type", "os");
            rumoscurrentdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "os");
            filtercriteriaobj.put("Type", "browseros");
            rumosandbrowsercurrentdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "browseros");

            // A time compare needs both compare bounds non-empty. With only one set, this block is
            // skipped and the segment block below may run instead.
            if (!comparestarttime.equals("") && !compareendtime.equals("")) {
                JSONArray rumcomparedata, rumdevicecompacdata, rumbrowserallcompacdata, rumbrowsercompacdata, rumconnectioncompacdata, rumlocationcompacdata, rumregioncompacdata, rumallroscompacdata, rumoscompacdata, rumosandbrowsercompacdata;
                long comparestartTime = 0;
                long compareendTime = 0;
                // timeFilter is the same object held inside filtercriteriaobj, so writing the
                // compare window here changes the serialized criteria sent with every report call
                // below. The change stays in filtercriteriaobj for the rest of this method.
                timeFilter.put("startTime", comparestarttime);
                timeFilter.put("endTime", compareendtime);

                // The compare bounds go through the same conversion as the current ones, so both
                // windows are read in the server's time zone.
                comparestartTime = ExecutionDateTime.convertFormattedDateToMilliscond(comparestarttime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
                compareendTime = ExecutionDateTime.convertFormattedDateToMilliscond(compareendtime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());

                // Same ten types in the same order as the current fetch, so each compare array
                // pairs with its current counterpart in the merges below.
                filtercriteriaobj.put("Type", "page");
                rumcomparedata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(comparestartTime), String.valueOf(compareendTime), "" + filtercriteriaobj, ""), "page");
                filtercriteriaobj.put("Type", "device");
                rumdevicecompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(comparestartTime), String.valueOf(compareendTime), "" + filtercriteriaobj, ""), "device");
                filtercriteriaobj.put("Type", "browserAll");
                rumbrowserallcompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(comparestartTime), String.valueOf(compareendTime), "" + filtercriteriaobj, ""), "browserAll");
                filtercriteriaobj.put("Type", "browser");
                rumbrowsercompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(comparestartTime), String.valueOf(compareendTime), "" + filtercriteriaobj, ""), "browser");
                filtercriteriaobj.put("Type", "connection");
                rumconnectioncompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(comparestartTime), String.valueOf(compareendTime), "" + filtercriteriaobj, ""), "connection");
                filtercriteriaobj.put("Type", "location");
                rumlocationcompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(comparestartTime), String.valueOf(compareendTime), "" + filtercriteriaobj, ""), "location");
                filtercriteriaobj.put("Type", "region");
                rumregioncompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(comparestartTime), String.valueOf(compareendTime), "" + filtercriteriaobj, ""), "region");
                filtercriteriaobj.put("Type", "osAll");
                rumallroscompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(comparestartTime), String.valueOf(compareendTime), "" + filtercriteriaobj, ""), "osAll");
                filtercriteriaobj.put("Type", "os");
                rumoscompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(comparestartTime), String.valueOf(compareendTime), "" + filtercriteriaobj, ""), "os");
                filtercriteriaobj.put("Type", "browseros");
                rumosandbrowsercompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(comparestartTime), String.valueOf(compareendTime), "" + filtercriteriaobj, ""), "browseros");

                JSONArray rumcmppageobj, rumcmpdeviceobj, rumcmpallbrowserobj, rumcmpbrowserobj, rumcmpconnectionobj, rumcmplocationobj, rumcmpregionobj, rumcmpallroscobj, rumcmposcobj, rumcmprosandbroobj;
                JSONArray rumcurpageobj, rumcurdeviceobj, rumcurallbrowserobj, rumcurbrowserobj, rumcurconnectionobj, rumcurlocationobj, rumcurregionobj, rumcurallroscobj, rumcuroscobj, rumcurrosandbroobj;

                // The rumcur* names hold the sorted current-window rows and the rumcmp* names
                // hold the sorted compare rows. The first argument of each merge below is the
                // current side.
                rumcurpageobj = sortRumData(rumcurrentdata, "page");
                rumcurdeviceobj = sortRumData(rumdeviccurrentcdata, "device");
                rumcurallbrowserobj = sortRumData(rumbrowserallcurrentdata, "browserAll");
                rumcurbrowserobj = sortRumData(rumbrowsercurrentdata, "browser");
                rumcurconnectionobj = sortRumData(rumconnectioncurrentdata, "connection");
                rumcurlocationobj = sortRumData(rumlocationcurrentdata, "location");
                rumcurregionobj = sortRumData(rumregioncurrentdata, "region");
                rumcurallroscobj = sortRumData(rumallos, "osAll");
                rumcuroscobj = sortRumData(rumoscurrentdata, "os");
                rumcurrosandbroobj = sortRumData(rumosandbrowsercurrentdata, "browseros");

                // The compare side is sorted with the same type names, so the merge sees both
                // sides ordered by the same label key.
                rumcmppageobj = sortRumData(rumcomparedata, "page");
                rumcmpdeviceobj = sortRumData(rumdevicecompacdata, "device");
                rumcmpallbrowserobj = sortRumData(rumbrowserallcompacdata, "browserAll");
                rumcmpbrowserobj = sortRumData(rumbrowsercompacdata, "browser");
                rumcmpconnectionobj = sortRumData(rumconnectioncompacdata, "connection");
                rumcmplocationobj = sortRumData(rumlocationcompacdata, "location");
                rumcmpregionobj = sortRumData(rumregioncompacdata, "region");
                rumcmpallroscobj = sortRumData(rumallroscompacdata, "osAll");
                rumcmposcobj = sortRumData(rumoscompacdata, "os");
                rumcmprosandbroobj = sortRumData(rumosandbrowsercompacdata, "browseros");

                // Each merged array replaces the current-window variable. The output code below
                // therefore reads merged rows after a compare and plain current rows otherwise.
                rumcurrentdata = getRumAnalyticsCommonData(rumcurpageobj, rumcmppageobj, "page");
                rumdeviccurrentcdata = getRumAnalyticsCommonData(rumcurdeviceobj, rumcmpdeviceobj, "device");
                rumbrowserallcurrentdata = getRumAnalyticsCommonData(rumcurallbrowserobj, rumcmpallbrowserobj, "browserAll");
                rumbrowsercurrentdata = getRumAnalyticsCommonData(rumcurbrowserobj, rumcmpbrowserobj, "browser");
                rumconnectioncurrentdata = getRumAnalyticsCommonData(rumcurconnectionobj, rumcmpconnectionobj, "connection");
                rumlocationcurrentdata = getRumAnalyticsCommonData(rumcurlocationobj, rumcmplocationobj, "location");
                rumregioncurrentdata = getRumAnalyticsCommonData(rumcurregionobj, rumcmpregionobj, "region");
                rumallos = getRumAnalyticsCommonData(rumcurallroscobj, rumcmpallroscobj, "osAll");
                rumoscurrentdata = getRumAnalyticsCommonData(rumcuroscobj, rumcmposcobj, "os");
                rumosandbrowsercurrentdata = getRumAnalyticsCommonData(rumcurrosandbroobj, rumcmprosandbroobj, "browseros");

            }
            // Runs only when the time compare did not: at least one compare bound is empty and a
            // segment string is present.
            if ((comparestarttime.equals("") || compareendtime.equals("")) && comparemodeusersegments != null && !comparemodeusersegments.equals("")) {
                JSONArray rumcomparedata, rumdevicecompacdata, rumbrowserallcompacdata, rumbrowsercompacdata, rumconnectioncompacdata, rumlocationcompacdata, rumregioncompacdata, rumallroscompacdata, rumoscompacdata, rumosandbrowsercompacdata;
                // From here on, every report call sends the compare segment. The current-window
                // rows were already fetched, so only the second set of ten calls sees it. This
                // block is skipped when a time compare ran.
                filtercriteriaobj.put("userSegments", comparemodeusersegments);

                filtercriteriaobj.put("Type", "page");
                // Still uses the current window's millisecond bounds. Only the userSegments value
                // in the serialized filter differs from the first ten calls.
                rumcomparedata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "page");
                filtercriteriaobj.put("Type", "device");
                rumdevicecompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "device");
                filtercriteriaobj.put("Type", "browserAll");
                rumbrowserallcompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "browserAll");
                filtercriteriaobj.put("Type", "browser");
                rumbrowsercompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "browser");
                filtercriteriaobj.put("Type", "connection");
                rumconnectioncompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "connection");
                filtercriteriaobj.put("Type", "location");
                rumlocationcompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "location");
                filtercriteriaobj.put("Type", "region");
                rumregioncompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "region");
                filtercriteriaobj.put("Type", "osAll");
                rumallroscompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "osAll");
                filtercriteriaobj.put("Type", "os");
                rumoscompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "os");
                filtercriteriaobj.put("Type", "browseros");
                rumosandbrowsercompacdata = getprocessRumData(rrt.getJSONReportDetails(String.valueOf(currentstartTime), String.valueOf(currentendTime), "" + filtercriteriaobj, ""), "browseros");

                JSONArray rumcmppageobj, rumcmpdeviceobj, rumcmpallbrowserobj, rumcmpbrowserobj, rumcmpconnectionobj, rumcmplocationobj, rumcmpregionobj, rumcmpallroscobj, rumcmposcobj, rumcmprosandbroobj;
                JSONArray rumcurpageobj, rumcurdeviceobj, rumcurallbrowserobj, rumcurbrowserobj, rumcurconnectionobj, rumcurlocationobj, rumcurregionobj, rumcurallroscobj, rumcuroscobj, rumcurrosandbroobj;

                // sortRumData sorts each array in place and returns it, so these names point at
                // the same arrays that were fetched above.
                rumcurpageobj = sortRumData(rumcurrentdata, "page");
                rumcurdeviceobj = sortRumData(rumdeviccurrentcdata, "device");
                rumcurallbrowserobj = sortRumData(rumbrowserallcurrentdata, "browserAll");
                rumcurbrowserobj = sortRumData(rumbrowsercurrentdata, "browser");
                rumcurconnectionobj = sortRumData(rumconnectioncurrentdata, "connection");
                rumcurlocationobj = sortRumData(rumlocationcurrentdata, "location");
                rumcurregionobj = sortRumData(rumregioncurrentdata, "region");
                rumcurallroscobj = sortRumData(rumallos, "osAll");
                rumcuroscobj = sortRumData(rumoscurrentdata, "os");
                rumcurrosandbroobj = sortRumData(rumosandbrowsercurrentdata, "browseros");

                rumcmppageobj = sortRumData(rumcomparedata, "page");
                rumcmpdeviceobj = sortRumData(rumdevicecompacdata, "device");
                rumcmpallbrowserobj = sortRumData(rumbrowserallcompacdata, "browserAll");
                rumcmpbrowserobj = sortRumData(rumbrowsercompacdata, "browser");
                rumcmpconnectionobj = sortRumData(rumconnectioncompacdata, "connection");
                rumcmplocationobj = sortRumData(rumlocationcompacdata, "location");
                rumcmpregionobj = sortRumData(rumregioncompacdata, "region");
                rumcmpallroscobj = sortRumData(rumallroscompacdata, "osAll");
                rumcmposcobj = sortRumData(rumoscompacdata, "os");
                rumcmprosandbroobj = sortRumData(rumosandbrowsercompacdata, "browseros");

                rumcurrentdata = getRumAnalyticsCommonData(rumcurpageobj, rumcmppageobj, "page");
                rumdeviccurrentcdata = getRumAnalyticsCommonData(rumcurdeviceobj, rumcmpdeviceobj, "device");
                rumbrowserallcurrentdata = getRumAnalyticsCommonData(rumcurallbrowserobj, rumcmpallbrowserobj, "browserAll");
                rumbrowsercurrentdata = getRumAnalyticsCommonData(rumcurbrowserobj, rumcmpbrowserobj, "browser");
                rumconnectioncurrentdata = getRumAnalyticsCommonData(rumcurconnectionobj, rumcmpconnectionobj, "connection");
                rumlocationcurrentdata = getRumAnalyticsCommonData(rumcurlocationobj, rumcmplocationobj, "location");
                rumregioncurrentdata = getRumAnalyticsCommonData(rumcurregionobj, rumcmpregionobj, "region");
                rumallos = getRumAnalyticsCommonData(rumcurallroscobj, rumcmpallroscobj, "osAll");
                rumoscurrentdata = getRumAnalyticsCommonData(rumcuroscobj, rumcmposcobj, "os");
                rumosandbrowsercurrentdata = getRumAnalyticsCommonData(rumcurrosandbroobj, rumcmprosandbroobj, "browseros");

            }

            // The time compare takes precedence. If both compare times and a segment are given,
            // only the time merge has run, and the time-compare template is used. The segment-only
            // template needs both compare times empty. With just one compare time set, the normal
            // template is used even when segment rows were merged.
            if (!comparestarttime.equals("") && !compareendtime.equals("")) {
                // Output keys do not follow the fetch type names. "browser" holds browserAll rows,
                // "browserversion" holds browser rows, "os" holds osAll rows and "osversion" holds
                // os rows. getCollection renames them again for the template.
                finalrumdaata.put("page", (rumcurrentdata == null) ? "" : rumcurrentdata);
                finalrumdaata.put("device", (rumdeviccurrentcdata == null) ? "" : rumdeviccurrentcdata);
                finalrumdaata.put("browserversion", (rumbrowsercurrentdata == null) ? "" : rumbrowsercurrentdata);
                finalrumdaata.put("browser", (rumbrowserallcurrentdata == null) ? "" : rumbrowserallcurrentdata);
                finalrumdaata.put("browseros", (rumosandbrowsercurrentdata == null) ? "" : rumosandbrowsercurrentdata);
                finalrumdaata.put("osversion", (rumoscurrentdata == null) ? "" : rumoscurrentdata);
                finalrumdaata.put("os", (rumallos == null) ? "" : rumallos);
                finalrumdaata.put("region", (rumregioncurrentdata == null) ? "" : rumregioncurrentdata);
                finalrumdaata.put("location", (rumlocationcurrentdata == null) ? "" : rumlocationcurrentdata);
                finalrumdaata.put("connection", (rumconnectioncurrentdata == null) ? "" : rumconnectioncurrentdata);

                // The filter text shown in the sheet is the caller's string followed by the time
                // zone label. For example, caller text X and zone Z give "X ,TimeZone : Z", and
                // getCollection then strips its double quotes.
                JSONObject rumobj = getCollection(finalrumdaata, commaseppratedbm + " ,TimeZone : " + timaone);
                Log.debugLog(className, "getRumAnalyticsData", "", "", "export rumanalyticscompareModepageoverview.xls file compare mode in try if");
                getXLS("rumanalyticscompareModepageoverview.xls", rumobj);
            } else if (comparestarttime.equals("") && compareendtime.equals("") && comparemodeusersegments != null && !comparemodeusersegments.equals("")) {
                finalrumdaata.put("page", (rumcurrentdata == null) ? "" : rumcurrentdata);
                finalrumdaata.put("device", (rumdeviccurrentcdata == null) ? "" : rumdeviccurrentcdata);
                finalrumdaata.put("browserversion", (rumbrowsercurrentdata == null) ? "" : rumbrowsercurrentdata);
                finalrumdaata.put("browser", (rumbrowserallcurrentdata == null) ? "" : rumbrowserallcurrentdata);
                finalrumdaata.put("browseros", (rumosandbrowsercurrentdata == null) ? "" : rumosandbrowsercurrentdata);
                finalrumdaata.put("osversion", (rumoscurrentdata == null) ? "" : rumoscurrentdata);
                finalrumdaata.put("os", (rumallos == null) ? "" : rumallos);
                finalrumdaata.put("region", (rumregioncurrentdata == null) ? "" : rumregioncurrentdata);
                finalrumdaata.put("location", (rumlocationcurrentdata == null) ? "" : rumlocationcurrentdata);
                finalrumdaata.put("connection", (rumconnectioncurrentdata == null) ? "" : rumconnectioncurrentdata);

                JSONObject rumobj = getCollection(finalrumdaata, commaseppratedbm + " ,TimeZone : " + timaone);
                Log.debugLog(className, "getRumAnalyticsData", "", "", "export rumanalyticsUserSegmentcompareModepageoverview.xls file compare mode in try else if");
                // Same collection shape as the time-compare branch; only the template file name
                // differs.
                getXLS("rumanalyticsUserSegmentcompareModepageoverview.xls", rumobj);
            } else {
                finalrumdaata.put("page", (rumcurrentdata == null) ? "" : rumcurrentdata);
                finalrumdaata.put("device", (rumdeviccurrentcdata == null) ? "" : rumdeviccurrentcdata);
                finalrumdaata.put("browserversion", (rumbrowsercurrentdata == null) ? "" : rumbrowsercurrentdata);
                finalrumdaata.put("browser", (rumbrowserallcurrentdata == null) ? "" : rumbrowserallcurrentdata);
                finalrumdaata.put("browseros", (rumosandbrowsercurrentdata == null) ? "" : rumosandbrowsercurrentdata);
                finalrumdaata.put("osversion", (rumoscurrentdata == null) ? "" : rumoscurrentdata);
                finalrumdaata.put("os", (rumallos == null) ? "" : rumallos);
                finalrumdaata.put("region", (rumregioncurrentdata == null) ? "" : rumregioncurrentdata);
                finalrumdaata.put("location", (rumlocationcurrentdata == null) ? "" : rumlocationcurrentdata);
                finalrumdaata.put("connection", (rumconnectioncurrentdata == null) ? "" : rumconnectioncurrentdata);
                JSONObject rumobj = getCollection(finalrumdaata, commaseppratedbm + " ,TimeZone : " + timaone);
                Log.debugLog(className, "getRumAnalyticsData", "", "", "export rumanalyticspageoverview.xls file normal mode in else");
                // In plain normal mode no merge ran, so each row holds only the label and the
                // seventeen metrics written by getprocessRumData.
                getXLS("rumanalyticspageoverview.xls", rumobj);
            }
        } catch (Exception e) {
            // The exception is not rethrown. The method returns the same response object on
            // success and on failure.
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        }

        return response;

    }

    /**
     * Sorts the given array in place in ascending order of the label key chosen by type and
     * returns that same array. The key per type matches the one getprocessRumData writes; for
     * example, "browser" sorts on "browerversion". For an unrecognized type both labels stay
     * empty, so every pair compares equal and the stable sort keeps the input order.
     */
    public JSONArray sortRumData(JSONArray rumcompacdata, String type) {
        Log.debugLog(className, "getRumAnalyticsData", "", "", "type" + type);
        // JSONArray is a raw list, which lets a Comparator<JSONObject> be passed. Every element
        // must be a JSONObject, or the sort throws before compare's try block is reached.
        Collections.sort(rumcompacdata, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject objA, JSONObject objB) {
                int result = 0;
                try {
                    String labelA = "";
                    String labelB = "";
                    if (type.trim().equals("page")) {
                        labelA = (String) objA.get("pagename");
                        labelB = (String) objB.get("pagename");
                    } else if (type.trim().equals("device")) {
                        labelA = (String) objA.get("devicename");
                        labelB = (String) objB.get("devicename");
                    } else if (type.trim().equals("browserAll")) {
                        Log.debugLog(className, "getRumAnalyticsData", "", "", "jsonObjectA : " + objA);
                        Log.debugLog(className, "getRumAnalyticsData", "", "", "jsonObjectB : " + objB);
                        labelA = (String) objA.get("browsername");
                        labelB = (String) objB.get("browsername");
                    } else if (type.trim().equals("browser")) {
                        labelA = (String) objA.get("browerversion");
                        labelB = (String) objB.get("browerversion");
                    } else if (type.trim().equals("connection")) {
                        labelA = (String) objA.get("connection");
                        labelB = (String) objB.get("connection");
                    } else if (type.trim().equals("location")) {
                        labelA = (String) objA.get("location");
                        labelB = (String) objB.get("location");
                    } else if (type.trim().equals("region")) {
                        labelA = (String) objA.get("region");
                        labelB = (String) objB.get("region");
                    } else if (type.trim().equals("osAll")) {
                        labelA = (String) objA.get("os");
                        labelB = (String) objB.get("os");
                    } else if (type.trim().equals("os")) {
                        labelA = (String) objA.get("osversion");
                        labelB = (String) objB.get("osversion");
                    } else if (type.trim().equals("browseros")) {
                        labelA = (String) objA.get("browserandos");
                        labelB = (String) objB.get("browserandos");
                    }
                    // Case-sensitive ordering: "Zeta" sorts before "alpha" because uppercase
                    // letters have lower char values than lowercase ones.
                    result = labelA.compareTo(labelB);
                } catch (Exception e) {
                    // A failure such as a null label is logged and the pair counts as equal
                    // (result stays 0), so the sort finishes instead of throwing.
                    Log.stackTraceLog(className, "", "", "", "Exception - ", e);
                }
                return result;
            }
        });
        return rumcompacdata;
    }

    /**
     * Merges two arrays already sorted by the same label into one array in label order. For
     * example, with pages, current [A, C] and compare [B, C] give A (current only), B (compare
     * only) and C (both). The row objects of both inputs are changed and reused, not copied, and a
     * new array holds the result.
     */
    public JSONArray getRumAnalyticsCommonData(JSONArray rumcurrentdata, JSONArray rumcompacdata, String type) {
        JSONArray rumfilldata = new JSONArray();//response array

        // Maps each grouping type to the label key its rows carry, the same pairs used by
        // sortRumData and getprocessRumData. An unmapped type gives a null key, so both labels
        // read as null and the comparison below throws once both inputs are non-empty.
        JSONObject rumtypeconstant = new JSONObject();
        rumtypeconstant.put("page", "pagename");
        rumtypeconstant.put("device", "devicename");
        rumtypeconstant.put("browserAll", "browsername");
        rumtypeconstant.put("browser", "browerversion");
        rumtypeconstant.put("connection", "connection");
        rumtypeconstant.put("location", "location");
        rumtypeconstant.put("region", "region");
        rumtypeconstant.put("osAll", "os");
        rumtypeconstant.put("os", "osversion");
        rumtypeconstant.put("browseros", "browserandos");

        // Two empty inputs give an empty array. If just one is empty, the loop below is skipped
        // and only one tail loop runs.
        if (rumcurrentdata.size() == 0 && rumcompacdata.size() == 0) {
            rumfilldata = new JSONArray();
        } else {
            int currentIndex = 0;
            int compareindex = 0;
            // Two-pointer walk. Each step takes the row with the smaller label, or both rows on a
            // tie, so the output stays in label order and each input row is used exactly once.
            while ((currentIndex < rumcurrentdata.size()) && (compareindex < rumcompacdata.size())) {
                String currentLabel = (String) ((JSONObject) rumcurrentdata.get(currentIndex)).get(rumtypeconstant.get(type));
                String compareLabel = (String) ((JSONObject) rumcompacdata.get(compareindex)).get(rumtypeconstant.get(type));

                // Labels are compared ignoring case, so "Home" and "home" join into one row that
                // keeps the current side's spelling.
                if (currentLabel.compareToIgnoreCase(compareLabel) < 0) {
                    // Current-only label: the row keeps its own metrics, and every compare field
                    // becomes "0.00".
                    rumfilldata.add(duration1Response((JSONObject) rumcurrentdata.get(currentIndex)));
                    currentIndex++;
                } else if (currentLabel.compareToIgnoreCase(compareLabel) > 0) {
                    // Compare-only label: its metrics move to the "2"-suffixed fields, and the
                    // current fields become "0.00".
                    rumfilldata.add(duration2Response((JSONObject) rumcompacdata.get(compareindex)));
                    compareindex++;
                } else {
                    // On a tie the current object receives the compare metrics, and the compare
                    // object is not added to the output.
                    rumfilldata.add(getcommonrumdataobj((JSONObject) rumcurrentdata.get(currentIndex), (JSONObject) rumcompacdata.get(compareindex)));
                    currentIndex++;
                    compareindex++;
                }
            }
            // Rows left on one side have no partner. After the loop at most one of these two tails
            // is non-empty, because the loop stops when either index reaches its end.
            if (currentIndex < rumcurrentdata.size()) {
                while (currentIndex < rumcurrentdata.size()) {
                    rumfilldata.add(duration1Response((JSONObject) rumcurrentdata.get(currentIndex)));
                    currentIndex++;
                }
            }

            if (compareindex < rumcompacdata.size()) {
                while (compareindex < rumcompacdata.size()) {
                    rumfilldata.add(duration2Response((JSONObject) rumcompacdata.get(compareindex)));
                    compareindex++;
                }
            }

        }

        // Post-pass keyed on "pagename". The first row seen for a name is kept as the target.
        // Later rows with the same name copy their values into any target field that holds the
        // string "0.0". Rows without a pagename are not grouped.
        if (rumfilldata != null && (rumfilldata.size() > 0)) {
            // Maps each pagename to the index of its first row in rumfilldata.
            HashMap<String, Integer> countIndexMap = new HashMap<>();

            for (int i = 0; i < rumfilldata.size(); i++) {
                JSONObject currentObject = (JSONObject) rumfilldata.get(i);
                String pageName = (String) currentObject.get("pagename");

                // A second row with the same pagename can only come from a name repeated within
                // one input array, since the merge emits one row per matched label pair.
                if (pageName != null && countIndexMap.containsKey(pageName)) {
                    int index = countIndexMap.get(pageName);
                    JSONObject existingObject = (JSONObject) rumfilldata.get(index);
                    // The later row stays in the output as it is; only the first row with that
                    // name is updated.
                    existingObject.keySet().forEach(key -> {
                        if (key.equals("pagename") && key == "pagename") {
                        } else {
                            // Every value is a string here, because getprocessRumData and the
                            // three fill helpers store only strings.
                            String value = (String) existingObject.get(key);
                            if (value.equals("0.0") || value == "0.0") {
                                existingObject.put(key, currentObject.get(key)); // Update the value if "0.0"
                                Log.debugLog(className, "getRumAnalyticsData", "", "", "key: " + key + " value: " + currentObject.get(key));
                            }
                        }
                    });
                } else {
                    // First time this name is seen: remember its index as the target for later
                    // rows with the same name.
                    countIndexMap.put(pageName, i);
                }
            }

        }

        Log.debugLog(className, "getRumAnalyticsData", "", "", "rumfilldata==" + rumfilldata);
        return rumfilldata;
    }

    public boolean getcomparemodeflag(JSONObject currentobj, JSONObject compareobj) {
        if (currentobj.get("pagename") == compareobj.get("pagename") || currentobj.get("devicename") == compareobj.get("devicename") || currentobj.get("browsername") == compareobj.get("browsername") || currentobj.get("browerversion") == compareobj.get("browerversion") || currentobj.get("connection") == compareobj.get("connection") || currentobj.get("location") == compareobj.get("location") || currentobj.get("region") == compareobj.get("region") || currentobj.get("os") == compareobj.get("os") || currentobj.get("osversion") == compareobj.get("osversion") || currentobj.get("browserandos") == compareobj.get("browserandos")) {

        } else {
            return false;
        }
        return true;
    }

    /**
     * Pads a current-only row by setting all seventeen "2"-suffixed compare fields to "0.00" on
     * the given object. The current metrics are left as fetched, and the same object is returned.
     */
    private JSONObject duration1Response(JSONObject responseobj) {

        responseobj.put("pagecount2", "0.00");
        responseobj.put("onload2", "0.00");
        responseobj.put("ttdi2", "0.00");
        responseobj.put("ttdl2", "0.00");
        responseobj.put("serverresponsetime2", "0.00");
        responseobj.put("prt2", "0.00");
        responseobj.put("firstbytetime2", "0.00");
        responseobj.put("dns2", "0.00");
        responseobj.put("ssl2", "0.00");
        responseobj.put("cachelookuptime2", "0.00");
        responseobj.put("network2", "0.00");
        responseobj.put("tcp2", "0.00");
        responseobj.put("fp2", "0.00");
        responseobj.put("fcp2", "0.00");
        responseobj.put("tti2", "0.00");
        responseobj.put("fid2", "0.00");
        responseobj.put("exitrate2", "0.00");
        return responseobj;

    }

    /**
     * Turns a compare-only row into an output row. The seventeen fetched metrics are copied to
     * their "2"-suffixed keys, then the plain keys are set to "0.00". For example, onload "950"
     * ends as onload2 "950" and onload "0.00". The label key is untouched.
     */
    private JSONObject duration2Response(JSONObject responseobj) {
        responseobj.put("pagecount2", "" + responseobj.get("pagecount"));
        responseobj.put("onload2", "" + responseobj.get("onload"));
        responseobj.put("ttdi2", "" + responseobj.get("ttdi"));
        responseobj.put("ttdl2", "" + responseobj.get("ttdl"));
        responseobj.put("serverresponsetime2", "" + responseobj.get("serverresponsetime"));
        responseobj.put("prt2", "" + responseobj.get("prt"));
        responseobj.put("firstbytetime2", "" + responseobj.get("firstbytetime"));
        responseobj.put("dns2", "" + responseobj.get("dns"));
        responseobj.put("ssl2", "" + responseobj.get("ssl"));
        responseobj.put("cachelookuptime2", "" + responseobj.get("cachelookuptime"));
        responseobj.put("network2", "" + responseobj.get("network"));
        responseobj.put("tcp2", "" + responseobj.get("tcp"));
        responseobj.put("fp2", "" + responseobj.get("fp"));
        responseobj.put("fcp2", "" + responseobj.get("fcp"));
        responseobj.put("tti2", "" + responseobj.get("tti"));
        responseobj.put("fid2", "" + responseobj.get("fid"));
        responseobj.put("exitrate2", "" + responseobj.get("exitrate"));

        // Zeroing must come after the copies above; doing it first would make every compare value
        // "0.00".
        responseobj.put("pagecount", "0.00");
        responseobj.put("onload", "0.00");
        responseobj.put("ttdi", "0.00");
        responseobj.put("ttdl", "0.00");
        responseobj.put("serverresponsetime", "0.00");
        responseobj.put("prt", "0.00");
        responseobj.put("firstbytetime", "0.00");
        responseobj.put("dns", "0.00");
        responseobj.put("ssl", "0.00");
        responseobj.put("cachelookuptime", "0.00");
        responseobj.put("network", "0.00");
        responseobj.put("tcp", "0.00");
        responseobj.put("fp", "0.00");
        responseobj.put("fcp", "0.00");
        responseobj.put("tti", "0.00");
        responseobj.put("fid", "0.00");
        responseobj.put("exitrate", "0.00");

        return responseobj;

    }

    /**
     * Copies the compare row's seventeen metrics onto the current row under "2"-suffixed keys and
     * returns the current row. compareobj itself is not changed, and a metric missing from it
     * would be stored as the text "null".
     */
    private JSONObject getcommonrumdataobj(JSONObject currentobj, JSONObject compareobj) {

        currentobj.put("pagecount2", "" + compareobj.get("pagecount"));
        currentobj.put("onload2", "" + compareobj.get("onload"));
        currentobj.put("ttdi2", "" + compareobj.get("ttdi"));
        currentobj.put("ttdl2", "" + compareobj.get("ttdl"));
        currentobj.put("serverresponsetime2", "" + compareobj.get("serverresponsetime"));
        currentobj.put("prt2", "" + compareobj.get("prt"));
        currentobj.put("firstbytetime2", "" + compareobj.get("firstbytetime"));
        currentobj.put("dns2", "" + compareobj.get("dns"));
        currentobj.put("ssl2", "" + compareobj.get("ssl"));
        currentobj.put("cachelookuptime2", "" + compareobj.get("cachelookuptime"));
        currentobj.put("network2", "" + compareobj.get("network"));
        currentobj.put("tcp2", "" + compareobj.get("tcp"));
        currentobj.put("fp2", "" + compareobj.get("fp"));
        currentobj.put("fcp2", "" + compareobj.get("fcp"));
        currentobj.put("tti2", "" + compareobj.get("tti"));
        currentobj.put("fid2", "" + compareobj.get("fid"));
        currentobj.put("exitrate2", "" + compareobj.get("exitrate"));
        if (currentobj.get("pagename") != null) {
            currentobj.put("pagename", currentobj.get("pagename"));
        } else if (currentobj.get("devicename") != null) {
            currentobj.put("devicename", currentobj.get("devicename"));
        } else if (currentobj.get("browsername") != null) {
            currentobj.put("browsername", currentobj.get("browsername"));
        } else if (currentobj.get("browerversion") != null) {
            currentobj.put("browerversion", currentobj.get("browerversion"));
        } else if (currentobj.get("connection") != null) {
            currentobj.put("connection", currentobj.get("connection"));
        } else if (currentobj.get("location") != null) {
            currentobj.put("location", currentobj.get("location"));
        } else if (currentobj.get("region") != null) {
            currentobj.put("region", currentobj.get("region"));
        } else if (currentobj.get("os") != null) {
            currentobj.put("os", currentobj.get("os"));
        } else if (currentobj.get("osversion") != null) {
            currentobj.put("osversion", currentobj.get("osversion"));
        } else if (currentobj.get("browserandos") != null) {
            currentobj.put("browserandos", currentobj.get("browserandos"));
        }

        Log.debugLog(className, "getRumAnalyticsData", "", "", "rumdatanor=" + currentobj);
        return currentobj;
    }

    /**
     * Converts raw report rows into the export's row shape. Report field names are renamed to
     * seventeen metric keys, and one label key is chosen by type. Every value is stored as a
     * string, so a null field becomes the text "null", except region, which becomes "Others", and
     * exitlt, which becomes "0". Always returns a new array, empty when the report is empty.
     */
    private JSONArray getprocessRumData(JSONArray rumroport, String type) {
        JSONArray rumdata = new JSONArray();
        JSONObject rumobj = null;
        for (int rumi = 0; rumi < rumroport.size(); rumi++) {
            rumobj = new JSONObject();
            JSONObject rumreportobj = (JSONObject) rumroport.get(rumi);
            // Example: under type page, a report row with timetoload 1200 and pagename "home"
            // gives onload "1200" and pagename "home".
            rumobj.put("onload", "" + rumreportobj.get("timetoload"));
            rumobj.put("tti", "" + rumreportobj.get("time_to_interactive_count"));
            // Type is trimmed before matching. An unknown type adds no label key, and the row
            // still gets all seventeen metrics.
            if (type.trim().equals("page")) {
                rumobj.put("pagename", "" + rumreportobj.get("pagename"));
            } else if (type.trim().equals("device")) {
                rumobj.put("devicename", "" + rumreportobj.get("devicetype"));
            } else if (type.trim().equals("browserAll")) {
                rumobj.put("browsername", "" + rumreportobj.get("browserall"));
            } else if (type.trim().equals("browser")) {
                // The browser-version label is taken from the report's browsername field, while
                // browserAll takes browser names from browserall.
                rumobj.put("browerversion", "" + rumreportobj.get("browsername"));
            } else if (type.trim().equals("connection")) {
                rumobj.put("connection", "" + rumreportobj.get("entityname"));
            } else if (type.trim().equals("location")) {
                rumobj.put("location", "" + rumreportobj.get("country"));
            } else if (type.trim().equals("region")) {
                rumobj.put("region", (rumreportobj.get("region") == null) ? "Others" : "" + rumreportobj.get("region"));
            } else if (type.trim().equals("osAll")) {
                rumobj.put("os", "" + rumreportobj.get("osall"));
            } else if (type.trim().equals("os")) {
                rumobj.put("osversion", "" + rumreportobj.get("osname"));
            } else if (type.trim().equals("browseros")) {
                rumobj.put("browserandos", "" + rumreportobj.get("detail"));
            }
            rumobj.put("fp", "" + rumreportobj.get("firstpaint_count"));
            rumobj.put("dns", "" + rumreportobj.get("dnstime"));
            rumobj.put("fid", "" + rumreportobj.get("first_input_delay_count"));
            rumobj.put("prt", "" + rumreportobj.get("perceivedrendertime"));
            rumobj.put("ttdi", "" + rumreportobj.get("dominteractivetime"));
            rumobj.put("network", "" + rumreportobj.get("network"));
            rumobj.put("ssl", "" + rumreportobj.get("secure"));
            rumobj.put("firstbytetime", "" + rumreportobj.get("firstbyte"));
            rumobj.put("exitrate", (rumreportobj.get("exitlt") == null) ? "0" : "" + rumreportobj.get("exitlt"));
            rumobj.put("fcp", "" + rumreportobj.get("first_content_paint_count"));
            rumobj.put("serverresponsetime", "" + rumreportobj.get("servertime"));
            rumobj.put("pagecount", "" + rumreportobj.get("pagecount"));
            rumobj.put("cachelookuptime", "" + rumreportobj.get("cache"));
            rumobj.put("ttdl", "" + rumreportobj.get("domcomplete"));
            rumobj.put("tcp", "" + rumreportobj.get("connectiontime"));

            rumdata.add(rumobj);
        }

        Log.debugLog(className, "getRumAnalyticsData", "", "", "rumdata" + rumdata);
        return rumdata;
    }

    /**
     * Wraps the ten arrays into the structure the template reads: a "collection" array holding one
     * object with pagedata through browserosdata plus a filtercriteria array with a single
     * {"filter": text} entry. A key missing from finalrumdaata comes through as null.
     */
    private JSONObject getCollection(JSONObject finalrumdaata, String bm) {
        JSONObject collobj = new JSONObject();

        JSONArray collection = new JSONArray();
        JSONArray filtercriteria = new JSONArray();
        JSONObject filterelementobj = new JSONObject();
        // replaceAll takes a regex, and this pattern is a lone double quote, so every double quote
        // in the text is removed; for example, name="home" becomes name=home.
        filterelementobj.put("filter", bm.replaceAll("\"", ""));
        filtercriteria.add(filterelementobj);


        JSONObject collectionobj = new JSONObject();
        collectionobj.put("pagedata", finalrumdaata.get("page"));
        collectionobj.put("devicedata", finalrumdaata.get("device"));
        // browserdata takes the "browser" entry, which holds browserAll rows, and
        // browserversiondata takes the browser-type rows. osdata and osversiondata follow the same
        // split between osAll and os.
        collectionobj.put("browserdata", finalrumdaata.get("browser"));
        collectionobj.put("browserversiondata", finalrumdaata.get("browserversion"));
        collectionobj.put("connectiondata", finalrumdaata.get("connection"));
        collectionobj.put("locationdata", finalrumdaata.get("location"));
        collectionobj.put("regiondata", finalrumdaata.get("region"));
        collectionobj.put("osdata", finalrumdaata.get("os"));
        collectionobj.put("osversiondata", finalrumdaata.get("osversion"));
        collectionobj.put("browserosdata", finalrumdaata.get("browseros"));
        collectionobj.put("filtercriteria", filtercriteria);

        collection.add(collectionobj);
        collobj.put("collection", collection);
        return collobj;
    }

    //--------------- load report builder class by reflection
     void getXLS(String fileName, JSONObject collection) {
        try {
            Class NVTemplateReportBuilder1;
            Object nvTemplateReportBuilderObj1;
            // Loads the template report builder by class name at run time and builds it with
            // ("collection", fileName, ""). It then calls exportReport with the JSON text of the
            // collection, the held response and the file name. Any failure, including the class
            // being absent from the classpath, is logged here and not rethrown.
            NVTemplateReportBuilder1 = Class.forName("com.dorrerio.template.jxls.NVTemplateReportBuilder");
            // The constructor lookup needs exactly three String parameters; a different signature
            // in the builder surfaces only as a logged NoSuchMethodException.
            nvTemplateReportBuilderObj1 = NVTemplateReportBuilder1.getDeclaredConstructor(String.class, String.class, String.class).newInstance("collection", fileName, "");
            Method exportReportObj = NVTemplateReportBuilder1.getMethod("exportReport", String.class, HttpServletResponse.class, String.class);
            // toJSONString serializes the whole structure built by getCollection, so the builder
            // receives text rather than the JSONObject.
            exportReportObj.invoke(nvTemplateReportBuilderObj1, collection.toJSONString(), response, fileName);
        } catch (Exception e) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        }
    }
}
