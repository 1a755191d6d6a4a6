/*
 * Fetches time-series metrics for a test run from the TSDB and turns them into JSON page, form and
 * field statistics for the UI. getFormAnalyticsGraphData builds one request with a GraphContext
 * for each subject/measure pair and sends it through the TSDBAdapter. It then hands the response
 * to fillGraphMapOverall or fillGraphMapformAnalytics, chosen by the form argument. Both builders
 * walk the rows of the first frequency group, pick rows by measure group and metric id, and reduce
 * each row's avg/count slots to one number with getCumCount or getWeightedAvg. PROGRESS_INTERVAL,
 * read from configuration when the object is built, divides every count. A response with no graph
 * data is kept in the static status for getResponseStatus.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.gui.server.external.dto.CheckGraphDataResponseDTO;
import com.dorrerio.gui.server.external.utility.RestCallConstant;
import com.dorrerio.nv.dto.BPGraphDataDTO;
import com.dorrerio.nv.dto.FormOverallStats;
import com.dorrerio.nv.dto.NVGraphData;
import com.dorrerio.nv.dto.PageFormAnalyticsDTO;
import com.dorrerio.nv.dto.PageOverallStats;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.tsdb.adapter.TSDBAdapter;
import com.dorrerio.tsdb.dto.common.Duration;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.DataContext;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.dto.data.GraphContext;
import com.dorrerio.tsdb.dto.data.ResponseGraphData;
import com.dorrerio.tsdb.dto.data.ResponseMetricData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Instances can only be created inside this package, because the constructor has no access
 * modifier.
 */
public class FormAnalyticsTSDBCallService {

    /**
     * Passed as the class label to every Log call below.
     */
    private String className = "FormAnalyticsTSDBCallService";
    /**
     * Starts at 0 and keeps the last viewBy a caller sent that was not -1, so a request with
     * viewBy -1 reuses the previous request's value on this instance.
     */
    int viewBy = 0;
    /**
     * Prefix of the duration preset, which getFormAnalyticsGraphData builds as
     * SPECIFIED_<start>_<end>.
     */
    private String preset = "SPECIFIED";
    private String presetSeprator = "_";
    private String dateFormat = "MM/dd/yyyy HH:mm:ss";
    /**
     * Set once, while the object is constructed, from the PROGRESS_ENABLED keyword; getCumCount
     * divides by it. For example, a value "1 60000" gives 60.
     */
    int PROGRESS_INTERVAL = getProgressInterval(Config.getHPDKeywordValue("PROGRESS_ENABLED"));
    TSDBAdapter tsdbAdapter = new TSDBAdapter();
    HashMap<String, ArrayList<NVGraphData>> graphMap = null;
    /**
     * Static, so it is shared by every instance and holds whichever call last stored a response
     * without graph data.
     */
    private static String status; // for status of response.

    FormAnalyticsTSDBCallService() {
    }

    /**
     * Returns the JSON built from the TSDB response, or null when there is no graph data, when
     * form matches neither "overallform" nor "formAnalytics", or when any exception occurs,
     * including a non-numeric start or end time or a null form. Subject i is paired with measure
     * i, so the measure list must hold at least as many entries as the subject list.
     */
    public String getFormAnalyticsGraphData(BPGraphDataDTO graphData, String form) {
        Log.debugLogAlways(className, "getFormAnalyticsGraphData", "", "", "method called ");
        CheckGraphDataResponseDTO responseDTO1 = new CheckGraphDataResponseDTO();

        try {
            // Serialising the request is skipped unless the debug level is above 3.
            if (Log.getDebugLevel() > 3) {
                Log.debugLog(className, "getFormAnalyticsGraphData", "", "", "requestDTO-" + new Gson().toJson(graphData));
            }
            //Fetch data from tsdb
            DataContextRequestDTO requestDTO = new DataContextRequestDTO();
            Duration duration = new Duration();
            DataContext ctx = new DataContext();
            // The request asks for one graph per subject, so the array is sized from the subject
            // list.
            GraphContext[] gCtx = new GraphContext[graphData.getSubjectList().size()];
            DataResponseDTO responseDTO = new DataResponseDTO();
            int[] dataFilter = getDataFilter();
            requestDTO.setDataCtx(ctx);
            for (int i = 0; i < gCtx.length; i++) {
                gCtx[i] = new GraphContext();
                gCtx[i].setSubject(graphData.getSubjectList().get(i));
                gCtx[i].setMeasure(graphData.getMeasureList().get(i));
                // Each context is sent with the global metric id "-1".
                gCtx[i].setGlbMetricId("-1");
            }

            ctx.setgCtx(gCtx);
            requestDTO.setCctx(graphData.getCctx());
            // -1 means "keep the current viewBy", which is the field's value from an earlier call
            // or 0.
            if (graphData.getViewBy() != -1) {
                viewBy = graphData.getViewBy();

            }
            if (Log.getDebugLevel() > 3) {
                Log.debugLog(className, "getFormAnalyticsGraphData", "", "", "startTime--" + graphData.getStartTime() + " , endTime-- " + graphData.getEndTime());
            }
            // Both times must parse as longs. Otherwise NumberFormatException is caught below and
            // the method returns null.
            long stime = Long.parseLong(graphData.getStartTime());
            long etime = Long.parseLong(graphData.getEndTime());

            if (Log.getDebugLevel() > 3) {
                Log.debugLog(className, "getFormAnalyticsGraphData", "", "", "start time in milli--" + stime + " , endTime in milli-- " + etime);
            }

            duration.setEt(etime);
            duration.setSt(stime);
            // With stime 1000 and etime 2000 this gives the preset "SPECIFIED_1000_2000".
            duration.setPreset(preset + presetSeprator + stime + presetSeprator + etime);
            duration.setViewBy(viewBy);
            requestDTO.setDuration(duration);
            requestDTO.setTr(graphData.getTestRun());
            requestDTO.setOpType(RestCallConstant.dataOpType);

            requestDTO.setDataFilter(getDataFilter());
            requestDTO.setDataFilter(dataFilter);  //set datafilter
            requestDTO.setClientId(RestCallConstant.defaultID);
            requestDTO.setAppId(RestCallConstant.defaultID);
            // Only the TSDB call itself is delegated to the adapter. Everything before it is
            // request assembly and everything after it is conversion.
            responseDTO = this.tsdbAdapter.getDataDTO(requestDTO);
            if (Log.getDebugLevel() > 3) {
                // Special floating-point values are allowed here so that NaN or infinite values in
                // the response can still be logged.
                Log.debugLog(className, "getFormAnalyticsGraphData", "", "", "responseDTO-" + new GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(responseDTO));
            }

            // No graph data counts as a failure: the raw response is serialised into the shared
            // status so callers can read the error through getResponseStatus.
            if (responseDTO.getGrpData() == null) {
                status = new Gson().toJson(responseDTO); // set tsdb response in status for error message.
                return null;
            }

            //fill map and send it to UI
            if (form.trim().equals("overallform")) {
                // The result serialises as {"pages": [...]}, one entry per page that has at least
                // one form.
                HashMap<String, ArrayList<PageOverallStats>> overallStats = fillGraphMapOverall(responseDTO);
                return new Gson().toJson(overallStats);
            } else if (form.trim().equals("formAnalytics")) {
                PageFormAnalyticsDTO formAnalytics = fillGraphMapformAnalytics(responseDTO);
                return new Gson().toJson(formAnalytics);
            }

        } catch (Exception e) {
            // The exception is recorded on a local DTO and logged twice, and the method then falls
            // through to return null.
            responseDTO1.setErrorMsg("Getting Exception while fetching data--" + e);
            Log.stackTraceLog(className, "getFormAnalyticsGraphData", "", "", "Exception - ", e);
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        }
        return null;
    }

    /**
     * Returns the TSDB response stored when the last request returned no graph data.
     */
    public String getResponseStatus() {
        // Nothing clears this value after a later successful call, so it can hold an older
        // response.
        return status;
    }

    //if form=overallform we build the per-page form stats with below parameters,
    private HashMap<String, ArrayList<PageOverallStats>> fillGraphMapOverall(DataResponseDTO responseDTO) {
        Log.debugLog(className, "fillGraphMapOverall", "", "", "method called ");
        HashMap<String, PageOverallStats> pageAnalyticsMap = new HashMap<String, PageOverallStats>();
        double pageView = 0;
        double yForVal = 0;
        try {
            // Only the first frequency group is read. The TSDB's own frequency for it is fetched
            // but is not used in the calculation.
            List<ResponseMetricData> listOfData = responseDTO.getGrpData().getMFrequency().get(0).getData();
            int commonInterval = responseDTO.getGrpData().getMFrequency().get(0).getTsDetail().getFrequency();
            for (int i = 0; i < listOfData.size(); i++) {

                int mtypeId = listOfData.get(i).getMeasure().getMgId();
                int metricId = listOfData.get(i).getMeasure().getMetricId();
                String subjectName = listOfData.get(i).getSubject().getTags().get(0).getsName();
                if (mtypeId == 10213) {  // page views
                    // The page name is the second '>'-separated part of the first tag's sName; for
                    // "a>Home>Login" it is "Home". A later row with the same page name replaces
                    // the earlier entry.
                    String pageName = subjectName.split(">")[1];
                    pageView = getCumCount(listOfData.get(i).getAvg(), commonInterval, listOfData.get(i).getCount(), listOfData.get(i).getNativeFreq());
                    // Page views are rounded to a whole number, unlike the form counters below,
                    // which keep their fractions.
                    double pageViewInIntegerFormat = Math.round(pageView);
                    PageOverallStats pageStats = new PageOverallStats(pageName, pageViewInIntegerFormat, null, null);
                    pageAnalyticsMap.put(pageName, pageStats);
                }

            }

            for (int i = 0; i < listOfData.size(); i++) {
                int mtypeId = listOfData.get(i).getMeasure().getMgId();

                int metricId = listOfData.get(i).getMeasure().getMetricId();

                String subjectName = listOfData.get(i).getSubject().getTags().get(0).getsName();
                if (mtypeId == 10512) {
                    // For "a>Home>Login" the form is "Login" and the page is "Home". Names with
                    // fewer than three parts throw and end the whole pass.
                    String formName = subjectName.split(">")[2];
                    String pageName = subjectName.split(">")[1];

                    if (pageAnalyticsMap.containsKey(pageName)) {
                        PageOverallStats pageStats = pageAnalyticsMap.get(pageName);
                        // formsMap gives lookup by name and forms keeps insertion order for the
                        // JSON. Both are created together and every new form goes into both.
                        if (pageStats.getFormsMap() == null) {
                            pageStats.setFormsMap(new HashMap<String, FormOverallStats>());
                            pageStats.setForms(new ArrayList<FormOverallStats>());
                            FormOverallStats frmAnalyticsStats = new FormOverallStats(formName, 0, 0, 0);
                            pageStats.getFormsMap().put(formName, frmAnalyticsStats);
                            pageStats.getForms().add(frmAnalyticsStats);
                        } else if (!pageStats.getFormsMap().containsKey(formName)) {
                            FormOverallStats frmAnalyticsStats = new FormOverallStats(formName, 0, 0, 0);
                            pageStats.getFormsMap().put(formName, frmAnalyticsStats);
                            pageStats.getForms().add((frmAnalyticsStats));

                        }

                        FormOverallStats formStats = pageStats.getFormsMap().get(formName);
                        // Metric 1 sets interaction, 3 sets submit and 5 sets failed, and any
                        // other metric id is ignored. A second row for the same form and metric
                        // overwrites the first.
                        if (metricId == 1) {
                            yForVal = getCumCount(listOfData.get(i).getAvg(), commonInterval, listOfData.get(i).getCount(), listOfData.get(i).getNativeFreq());
                            formStats.setInteraction(yForVal);
                        } else if (metricId == 3) {
                            yForVal = getCumCount(listOfData.get(i).getAvg(), commonInterval, listOfData.get(i).getCount(), listOfData.get(i).getNativeFreq());
                            formStats.setSubmit(yForVal);
                        } else if (metricId == 5) {
                            double[] count = listOfData.get(i).getCount();
                            yForVal = getCumCount(listOfData.get(i).getAvg(), commonInterval, count, listOfData.get(i).getNativeFreq());
                            formStats.setFailed(yForVal);
                        }

                    }

                }

            }

            // Pages that never received a form are dropped, because their forms list is still
            // null.
            pageAnalyticsMap.entrySet().removeIf(e -> e.getValue().getForms() == null);

        } catch (Exception e) {
            Log.stackTraceLog(className, "fillGraphMapOverall", "", "", "Exception - ", e);
        }
        Collection<PageOverallStats> pageAnalyticsVal = pageAnalyticsMap.values();
        HashMap<String, ArrayList<PageOverallStats>> resultMap = new HashMap<String, ArrayList<PageOverallStats>>();
        // The page order in this list follows HashMap iteration and is not stable.
        resultMap.put("pages", new ArrayList<PageOverallStats>(pageAnalyticsVal));
        return resultMap;
    }

    //if form=formAnalytics we build the form and field stats with below parameters,
    private PageFormAnalyticsDTO fillGraphMapformAnalytics(DataResponseDTO responseDTO) {
        Log.debugLog(className, "fillGraphMapformAnalytics", "", "", "method called ");
        PageFormAnalyticsDTO formAnalytics = new PageFormAnalyticsDTO();
        formAnalytics.setFormMap(new HashMap<String, PageFormAnalyticsDTO.Fields>());
        formAnalytics.setFields(new ArrayList<PageFormAnalyticsDTO.Fields>());
        PageFormAnalyticsDTO.Fields field = null;
        double yForVal = 0;
        try {
            List<ResponseMetricData> listOfData = responseDTO.getGrpData().getMFrequency().get(0).getData();
            int commonInterval = responseDTO.getGrpData().getMFrequency().get(0).getTsDetail().getFrequency();
            for (int i = 0; i < listOfData.size(); i++) {
                int mtypeId = listOfData.get(i).getMeasure().getMgId();
                int metricId = listOfData.get(i).getMeasure().getMetricId();
                String subjectName = listOfData.get(i).getSubject().getTags().get(0).getsName();
                if (mtypeId == 10213) {  // page views
                    double yForViolinPlot = Math.round(getCumCount(listOfData.get(i).getAvg(), commonInterval, listOfData.get(i).getCount(), listOfData.get(i).getNativeFreq()));
                    // Every page-view row adds to one total, so views from several pages are
                    // summed.
                    double pageView = formAnalytics.getTotalPageView() + yForViolinPlot;
                    formAnalytics.setTotalPageView(pageView);
                }
                if (mtypeId == 10512) {

                    // Metrics 1, 2, 3 and 5 each add a rounded cumulative count to their own form
                    // total.
                    if (metricId == 1) {
                        yForVal = Math.round(getCumCount(listOfData.get(i).getAvg(), commonInterval, listOfData.get(i).getCount(), listOfData.get(i).getNativeFreq()));
                        double totalUniqueFormInteraction = formAnalytics.getTotalUniqueFormInteraction() + yForVal;
                        formAnalytics.setTotalUniqueFormInteraction(totalUniqueFormInteraction);
                    } else if (metricId == 2) {
                        yForVal = Math.round(getCumCount(listOfData.get(i).getAvg(), commonInterval, listOfData.get(i).getCount(), listOfData.get(i).getNativeFreq()));
                        double totalFormSubmit = formAnalytics.getTotalFormSubmit() + yForVal;
                        formAnalytics.setTotalFormSubmit(totalFormSubmit);
                    } else if (metricId == 3) {
                        yForVal = Math.round(getCumCount(listOfData.get(i).getAvg(), commonInterval, listOfData.get(i).getCount(), listOfData.get(i).getNativeFreq()));
                        double totalUniqueFormSubmit = formAnalytics.getTotalUniqueFormSubmit() + yForVal;
                        formAnalytics.setTotalUniqueFormSubmit(totalUniqueFormSubmit);
                    } else if (metricId == 5) {
                        yForVal = Math.round(getCumCount(listOfData.get(i).getAvg(), commonInterval, listOfData.get(i).getCount(), listOfData.get(i).getNativeFreq()));
                        double totalUniqueFailedSubmit = formAnalytics.getTotalUniqueFailedSubmit() + yForVal;
                        formAnalytics.setTotalUniqueFailedSubmit(totalUniqueFailedSubmit);
                    } else if (metricId == 6) {
                        // Metric 6 reads the pre-computed summary instead of the time slots.
                        // Without a summary, -1 is added to the fill duration and 0 to the sample
                        // count.
                        double formAvg_in_ms = -1;
                        double formCount_idx = 0;
                        if (listOfData.get(i).getSummary() != null) {
                            formAvg_in_ms = listOfData.get(i).getSummary().getAvg();
                            formCount_idx = listOfData.get(i).getSummary().getCount();

                            // Locale.ROOT keeps '.' as the decimal separator, so parseDouble does
                            // not fail under a locale that uses a comma. For example, 1.23456
                            // becomes 1.235.
                            formAvg_in_ms = Double.parseDouble(String.format(Locale.ROOT, "%.3f", formAvg_in_ms));     // For rounding off upto 3 decimal places
                            // Negative averages are clamped to -1 and negative counts to 0 before
                            // they are added.
                            if (formAvg_in_ms < 0) {
                                formAvg_in_ms = -1;
                            }
                            if (formCount_idx < 0) {
                                formCount_idx = 0;
                            }
                        }
                        formAnalytics.setAvgFillDuration(formAnalytics.getAvgFillDuration() + formAvg_in_ms);
                        formAnalytics.setFillDurationSampleCounts(formAnalytics.getFillDurationSampleCounts() + formCount_idx);
                    } else if (metricId == 7) {                              // For average blank field
                        // The blank-field average comes from getWeightedAvg rounded to three
                        // decimals, and the sample count comes from getCumCount over the same
                        // arrays. Both are added to the running totals.
                        double[] count = listOfData.get(i).getCount();
                        double[] avg = listOfData.get(i).getAvg();
                        double sampleCount = getCumCount(avg, commonInterval, count, listOfData.get(i).getNativeFreq());
                        double avgTmp = Double.parseDouble(String.format(Locale.ROOT, "%.3f", getWeightedAvg(avg, count)));
                        formAnalytics.setBlankFieldSampleCounts(formAnalytics.getBlankFieldSampleCounts() + sampleCount);
                        formAnalytics.setAvgBlankField(formAnalytics.getAvgBlankField() + avgTmp);
                    } else if (metricId == 8) {    // For average refilled field
                        double[] count = listOfData.get(i).getCount();
                        double[] avg = listOfData.get(i).getAvg();
                        double sampleCount = getCumCount(avg, commonInterval, count, listOfData.get(i).getNativeFreq());
                        double avgTmp = Double.parseDouble(String.format(Locale.ROOT, "%.3f", getWeightedAvg(avg, count)));
                        formAnalytics.setRefilledFieldSampleCounts(formAnalytics.getRefilledFieldSampleCounts() + sampleCount);
                        formAnalytics.setAvgRefilledField(formAnalytics.getAvgRefilledField() + avgTmp);
                    }

                }

                if (mtypeId == 10513) { // field level metrics
                    // The field name is the fourth '>'-separated part, so for "a>Home>Login>email"
                    // it is "email". A subject with fewer parts throws.
                    String field_name = subjectName.split(">")[3];
                    // formMap and fields are filled together. The map finds an existing field, and
                    // the list keeps first-seen order for the JSON.
                    if (!formAnalytics.getFormMap().containsKey(field_name)) {         // First occurrence of this field
                        field = formAnalytics.new Fields();
                        field.setName(field_name);
                        formAnalytics.getFormMap().put(field_name, field);           // Adding field name in formMap
                        formAnalytics.getFields().add(field);
                    }
                    field = formAnalytics.getFormMap().get(field_name);

                    if (metricId == 1) {
                        double totalFormFieldViews = getCumCount(listOfData.get(i).getAvg(), commonInterval, listOfData.get(i).getCount(), listOfData.get(i).getNativeFreq());
                        field.setTotalInteraction(Math.round(totalFormFieldViews));
                    } else if (metricId == 2) {
                        yForVal = getCumCount(listOfData.get(i).getAvg(), commonInterval, listOfData.get(i).getCount(), listOfData.get(i).getNativeFreq());
                        field.setTotalUniqueInteraction(Math.round(yForVal));

                    } else if (metricId == 3) {
                        // Metrics 3 and 4 take average and count from the summary, apply the same
                        // three-decimal rounding and clamping as the form-level metric 6, and
                        // store them as fill and hesitation durations.
                        double FieldAvg_in_ms = -1;
                        double FieldCount_idx = 0;

                        if (listOfData.get(i).getSummary() != null) {
                            FieldAvg_in_ms = listOfData.get(i).getSummary().getAvg();

                            FieldCount_idx = listOfData.get(i).getSummary().getCount();
                            FieldAvg_in_ms = Double.parseDouble(String.format(Locale.ROOT, "%.3f", FieldAvg_in_ms));

                            if (FieldAvg_in_ms < 0) {
                                FieldAvg_in_ms = -1;
                            }
                            if (FieldCount_idx < 0) {
                                FieldCount_idx = 0;
                            }
                        }
                        field.setAvgFillDuration(FieldAvg_in_ms);
                        field.setFillDurationSampleCounts(FieldCount_idx);
                    } else if (metricId == 4) {
                        double FieldAvg_in_ms = -1;
                        double FieldCount_idx = 0;
                        if (listOfData.get(i).getSummary() != null) {
                            FieldAvg_in_ms = listOfData.get(i).getSummary().getAvg();
                            FieldCount_idx = listOfData.get(i).getSummary().getCount();
                            FieldAvg_in_ms = Double.parseDouble(String.format(Locale.ROOT, "%.3f", FieldAvg_in_ms));
                            if (FieldAvg_in_ms < 0) {
                                FieldAvg_in_ms = -1;
                            }
                            if (FieldCount_idx < 0) {
                                FieldCount_idx = 0;
                            }
                        }
                        field.setAvgHesitationDuration(FieldAvg_in_ms);
                        field.setHesitationDurationSampleCounts(FieldCount_idx);
                    } else if (metricId == 5) {
                        double[] count = listOfData.get(i).getCount();
                        field.setTotalLeftBlank(Math.round(getCumCount(listOfData.get(i).getAvg(), commonInterval, count, listOfData.get(i).getNativeFreq())));

                    } else if (metricId == 6) {
                        field.setTotalDropFromField(Math.round(getCumCount(listOfData.get(i).getAvg(), commonInterval, listOfData.get(i).getCount(), listOfData.get(i).getNativeFreq())));
                    }
                }
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "fillGraphMapformAnalytics", "", "", "Exception - ", e);
        }
        return formAnalytics;
    }

    // return the current progress interval from configuration
    public int getProgressInterval(String progressEnabled) {
        int progressInterval = 60;
        if (!progressEnabled.equals("")) {
            try {
                progressInterval = Integer.parseInt(progressEnabled.split(" ")[1]) / 1000;
            } catch (Exception e) {
                progressInterval = 60;
            }
        }
        return progressInterval;
    }

    /**
     * Skips slots with a negative avg and computes sum(avg*count) * nativeFreq /
     * PROGRESS_INTERVAL. For avg {2,-1,4}, count {3,5,1}, nativeFreq 60 and interval 60, countSum
     * is 10, totalCount is 4, the numerator is 2.5*240 = 600, and the result is 10. The count
     * array must be at least as long as avg.
     */
    private double getCumCount(double[] avg, int commonInterval, double[] count, int nativeFreq) {
        double avgSum = 0;
        double totalCount = 0;
        double numerator = 0;
        double countSum = 0;

        for (int idx = 0; idx < avg.length; idx++) {
            if (avg[idx] < 0) {
                continue;
            }
            countSum = countSum + avg[idx] * count[idx];
            totalCount = totalCount + count[idx];
        }
        // calculating the increase count by the formula
        if (totalCount != 0 && PROGRESS_INTERVAL != 0) {
            numerator = (countSum / totalCount) * (totalCount * nativeFreq);
            avgSum = numerator / PROGRESS_INTERVAL;
        }
        return avgSum;
    }

    // Count-weighted mean of avg over slots whose avg is not negative, or 0 when there is none.
    private double getWeightedAvg(double[] avg, double[] count) {
        // For avg {2,-1,4} and count {3,5,1}, the sums are 6+4 = 10 over a count of 4, giving 2.5.
        double weighted = 0;
        double totalCount = 0;
        for (int idx = 0; idx < avg.length; idx++) {
            if (avg[idx] < 0) {
                continue;
            }
            weighted = weighted + avg[idx] * count[idx];
            totalCount = totalCount + count[idx];
        }
        return totalCount != 0 ? weighted / totalCount : 0;
    }

    /**
     * A new array is returned on each call, so callers may change it without affecting later
     * requests.
     */
    public int[] getDataFilter() {
        return new int[]{0, 1, 2, 3, 4, 5, 6};
    }

}
