/*
 * Requests session totals from the time-series store through TSDBAdapter and reshapes the reply
 * into JSON keyed by subject tag and metric id. getEventImpactGraphData builds the request from a
 * BPGraphDataDTO, with one graph context per subject and measure, a duration parsed from the start
 * and end strings, and a fixed dimension filter, then hands any group data to
 * convertResponseRtgFormat. When the reply lacks group data, its JSON goes into a static field
 * that getResponseStatus returns, and null comes back. Errors are logged and also give null.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.gui.server.external.utility.RestCallConstant;
import com.dorrerio.nv.dto.BPGraphDataDTO;
import com.dorrerio.nv.dto.NVGraphData;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.tsdb.adapter.TSDBAdapter;
import com.dorrerio.tsdb.dto.common.Duration;
import com.dorrerio.tsdb.dto.data.DataContext;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.dto.data.GraphContext;
import com.dorrerio.tsdb.dto.data.ResponseMetricData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class EventImpactTSDBCallService {

    private String className = "EventImpactTSDBCallService";
    /**
     * Carries over between calls on one instance: a request with viewBy -1 reuses the last value
     * set, or 0 if none was.
     */
    int viewBy = 0;
    private String preset = "SPECIFIED";

    private String presetSeprator = "_";
    /**
     * Pattern the request's start and end strings must follow; they are parsed in the JVM's
     * default time zone.
     */
    private String dateFormat = "MM/dd/yyyy HH:mm:ss";

    //Group ids
       private int SESSION_CONTAINING_PAGES_GRPID = 10977;
       /**
        * Only responses whose last metric entry carries this group id go through the all-zero
        * check in convertResponseRtgFormat.
        */
       private int SESSION_CONTAINING_PAGES_EVENTS_GRPID = 10978;
       
       //Graph ids
       private int TOTAL_SESSIONS_GRAPHID = 1;
       /**
        * These ids, with total sessions above, are matched against each entry's metric id and also
        * serve as the keys "1" through "3" under each subject in the converted JSON.
        */
       private int TOTAL_COMPLETED_SESSIONS_GRAPHID = 2;
       private int TOTAL_BOUNCE_SESSIONS_GRAPHID = 3;

    TSDBAdapter tsdbAdapter = new TSDBAdapter();
    HashMap<String, ArrayList<NVGraphData>> graphMap = null;
	private static String status;//JSON of the last tsdb response that came back without graph data

    /**
     * Package-private, so instances are created only from this package.
     */
    EventImpactTSDBCallService() {

    }

    public JsonObject getEventImpactGraphData(BPGraphDataDTO dto) {
        Log.debugLogAlways(className, "getFormAnalyticsGraphData", "", "", "method called ");

        try {

            if (Log.getDebugLevel() > 3) {
                Log.debugLog(className, "getFormAnalyticsGraphData", "", "", "requestDTO-" + new Gson().toJson(dto));
            }

            DataContextRequestDTO requestTsdbCtxtDto = new DataContextRequestDTO();
            Duration duration = new Duration();
            DataContext dataCtx = new DataContext();
            // One GraphContext per subject, paired by index with the measure list, so a shorter
            // measure list throws and the call returns null.
            GraphContext[] grphcontext = new GraphContext[dto.getSubjectList().size()];
            DataResponseDTO responseDTO = new DataResponseDTO();
            int[] dataFilter;
            dataFilter = getDataFilter();

            requestTsdbCtxtDto.setDataCtx(dataCtx);

            for (int i = 0; i < grphcontext.length; i++) {
                grphcontext[i] = new GraphContext();
                grphcontext[i].setSubject(dto.getSubjectList().get(i));
                grphcontext[i].setMeasure(dto.getMeasureList().get(i));
                grphcontext[i].setGlbMetricId("-1");
            }
            dataCtx.setgCtx(grphcontext);
            requestTsdbCtxtDto.setCctx(dto.getCctx());

            if (dto.getViewBy() != -1) {
                viewBy = dto.getViewBy();
            }

            if (Log.getDebugLevel() > 3) {
                Log.debugLog(className, "getFormAnalyticsGraphData", "", "", "startTime--" + dto.getStartTime() + " , endTime-- " + dto.getEndTime());
            }

            long startTime = ExecutionDateTime.convertFormattedDateToMilliscond(dto.getStartTime(), dateFormat, TimeZone.getDefault());

            long endTime = ExecutionDateTime.convertFormattedDateToMilliscond(dto.getEndTime(), dateFormat, TimeZone.getDefault());

            //start time and end time in readable format for logging
            String readbleStartTime = ExecutionDateTime.convertDateTimeStampToFormattedString(startTime, "MM/dd/yyyy HH:mm:ss", TimeZone.getDefault());
            String readbleEndTime = ExecutionDateTime.convertDateTimeStampToFormattedString(endTime, "MM/dd/yyyy HH:mm:ss", TimeZone.getDefault());
            System.out.println(" TimeZone Offset : " + ExecutionDateTime.getSystemTimeZoneGMTOffset() + "START TIME :" + readbleStartTime + " endTime" + readbleEndTime);

            Log.debugLogAlways(className, "getFormAnalyticsGraphData", "", "", "START TIME :" + readbleStartTime + " endTime " + readbleEndTime);

            if (Log.getDebugLevel() > 3) {
                Log.debugLog(className, "getFormAnalyticsGraphData", "", "", "start time in milli--" + startTime + " , endTime in milli-- " + endTime);
            }

            duration.setEt(endTime);
            duration.setSt(startTime);
            // Joins the preset name, the separator and the millisecond bounds, e.g. start 1000 and
            // end 5000 give SPECIFIED_1000_5000.
            duration.setPreset(preset + presetSeprator + startTime + presetSeprator + endTime);
            duration.setViewBy(viewBy);

            requestTsdbCtxtDto.setDuration(duration);
            requestTsdbCtxtDto.setTr(dto.getTestRun());
            requestTsdbCtxtDto.setOpType(RestCallConstant.dataOpType);
            requestTsdbCtxtDto.setDataFilter(getDataFilter()); // to send filter value
            requestTsdbCtxtDto.setDataFilter(dataFilter); // to send filter value
            requestTsdbCtxtDto.setClientId(RestCallConstant.defaultID);
            requestTsdbCtxtDto.setAppId(RestCallConstant.defaultID);

            System.out.println("tsdbctx" + new Gson().toJson(requestTsdbCtxtDto));

            responseDTO = tsdbAdapter.getDataDTO(requestTsdbCtxtDto);

            System.out.println("responseDTO" + new GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(responseDTO));
            if (Log.getDebugLevel() > 3) {
                Log.debugLog(className, "getFormAnalyticsGraphData", "", "", "responseDTO-" + new GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(responseDTO));
            }

            // The reply's JSON is kept in the static status so getResponseStatus can explain the
            // null result; being static, the latest such reply from any instance wins, and a later
            // thrown error leaves it unchanged.
            if (responseDTO.getGrpData() == null) {
                status = new Gson().toJson(responseDTO);
                return null;
            }

            return convertResponseRtgFormat(responseDTO);

        } catch (Exception e) {
            Log.stackTraceLog(className, "getFormAnalyticsGraphData", "", "", "Exception - ", e);
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        }
        return null;
    }

    public String getResponseStatus() {
        return status;
    }

     /**
      * Reads only the first frequency's data list and groups entries by their subject's first tag
      * name; metric ids 1, 2 and 3 each store their rounded sum under that id, and other metric
      * ids are skipped. The result looks like {"tag":{"1":{"sum":12.0}}}.
      */
     public JsonObject convertResponseRtgFormat(DataResponseDTO dto) {
    		 
        int id = 0;
        JsonObject jsonObjData = new JsonObject();//data of all graph

        try {

            //read response 
            List<ResponseMetricData> grps = dto.getGrpData().getMFrequency().get(0).getData();

            for (int j = 0; j < grps.size(); j++) {
                ResponseMetricData data = grps.get(j);
                // Overwritten on every entry, so the group check below sees the id of the last
                // entry read.
                id = data.getMeasure().getMgId();

             int metricid=data.getMeasure().getMetricId();
             String subjectTagName=data.getSubject().getTags().get(0).getsName();
                   
           //Total Sessions,Total Completed Sessions,Total Bounce Sessions
                 double sumValue;
                       if(jsonObjData.get(subjectTagName)==null){
                       jsonObjData.add(subjectTagName, new JsonObject());
                       }
          JsonObject  jsonObjectofTotalSessionData=jsonObjData.get(subjectTagName).getAsJsonObject();
                if (metricid == TOTAL_SESSIONS_GRAPHID) {

                         // Rounds and then clamps, e.g. 12.5 gives 13, and -3.4 gives -3 and then
                         // 0.
                         sumValue = Math.round(data.getSummary().getSum());

                        if (sumValue < 0) {
                          sumValue = 0;
                        }
                 JsonObject jsonObjectData=new JsonObject();
                 jsonObjectData.addProperty("sum",sumValue);
                          jsonObjectofTotalSessionData.add(String.valueOf(TOTAL_SESSIONS_GRAPHID), jsonObjectData);
                }
              else if (metricid == TOTAL_COMPLETED_SESSIONS_GRAPHID) {

                         sumValue = Math.round(data.getSummary().getSum());

                        if (sumValue < 0) {
                          sumValue = 0;
                        }
              JsonObject jsonObjectData=new JsonObject();
             jsonObjectData.addProperty("sum",sumValue);
            jsonObjectofTotalSessionData.add(String.valueOf(TOTAL_COMPLETED_SESSIONS_GRAPHID), jsonObjectData);
               }
			  else if (metricid == TOTAL_BOUNCE_SESSIONS_GRAPHID) {

                         sumValue = Math.round(data.getSummary().getSum());

                        if (sumValue < 0) {
                          sumValue = 0;
                        }

          JsonObject jsonObjectData=new JsonObject();
          jsonObjectData.addProperty("sum",sumValue);
          jsonObjectofTotalSessionData.add(String.valueOf(TOTAL_BOUNCE_SESSIONS_GRAPHID), jsonObjectData);
                   }

            }

        } catch (Exception e) {
        }
        
        // Reached even when reading the response threw, keeping whatever entries were added before
        // the failure.
        System.out.println("CONVERTED RESPONSE" + jsonObjData);
        Log.debugLog(className, "convertResponseRtgFormat", "", "", "CONVERTED RESPONSE" + jsonObjData);
       boolean isSumNonZero = true;

        // For that group, null is returned when every subject has all three sums at zero; an empty
        // object passes because the loop never runs.
        if (id == SESSION_CONTAINING_PAGES_EVENTS_GRPID) {
          Log.debugLog(className, "convertResponseRtgFormat", "", "", "CHECK TSDB DATA IS EMPTY FOR GROUP ID="+SESSION_CONTAINING_PAGES_EVENTS_GRPID);

          for (Map.Entry<String, JsonElement> entry : jsonObjData.entrySet()) {
           System.out.println(entry.getValue());
           // A subject lacking a metric that this check reaches throws a NullPointerException,
           // which getEventImpactGraphData catches and turns into null.
           if(entry.getValue().getAsJsonObject().get(String.valueOf(TOTAL_SESSIONS_GRAPHID)).getAsJsonObject().get("sum").getAsInt()!=0){
              isSumNonZero = true;
              break;
           }else if(entry.getValue().getAsJsonObject().get(String.valueOf(TOTAL_COMPLETED_SESSIONS_GRAPHID)).getAsJsonObject().get("sum").getAsInt()!=0) {
        isSumNonZero=true;
        break;
               
           }else if(entry.getValue().getAsJsonObject().get(String.valueOf(TOTAL_BOUNCE_SESSIONS_GRAPHID)).getAsJsonObject().get("sum").getAsInt()!=0) {
     isSumNonZero=true;
     break;
                 }
                    
                // Only reached when all three sums are zero; a later subject with a nonzero sum
                // sets it back to true and stops the loop.
                isSumNonZero = false;
            }

          if (!isSumNonZero)
                jsonObjData = null;
            
       
       }
        
        return jsonObjData;
    }
    /**
     * Builds a new array of the ids 0 through 6 on every call, so changing one returned array does
     * not affect later requests.
     */
    public int[] getDataFilter() {
        int dimensionId[];

        dimensionId = new int[7];
        dimensionId[0] = 0;
        dimensionId[1] = 1;
        dimensionId[2] = 2;
        dimensionId[3] = 3;
        dimensionId[4] = 4;
        dimensionId[5] = 5;
        dimensionId[6] = 6;

        return dimensionId;
    }

}
