/*
 * Builds the replay payload for one session. For each page instance from the requested one up to
 * the page count, it reads a gzip page dump from disk and the stored user actions for that page.
 * It keeps only entries that carry a timestamp, sorts them by time and appends them as one frame.
 * After the first non-empty frame, more frames are added only while the total serialized size
 * stays within the limit in kilobytes. The summary reports the last page instance taken and the
 * final size.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVActiveSesssionsStat;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVUserActionParser;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVReplayRequestDTO;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVReplayDataService {

	NVActiveSesssionsStat nvActiveSesssionsStat = null;
	NVActiveSesssionsStat nvActiveSesssionsStatPage = null;
	NVReportQuery nvReportQueryObj = null;
	NVQueryTable nvquerytable = null;

	public NVReplayDataService() {
		this.nvReportQueryObj = new NVReportQuery();
		this.nvActiveSesssionsStat = new NVActiveSesssionsStat(this.nvReportQueryObj);
		this.nvActiveSesssionsStatPage = new NVActiveSesssionsStat(this.nvReportQueryObj);
		this.nvquerytable = new NVQueryTable();
	}


	/**
	 * Returns "events", one list per page instance taken, and a "summary" object. Read or parse
	 * failures are logged and leave that page with fewer or no events rather than failing the
	 * request.
	 */
	public JSONObject getNVReplayPageEvents(HttpServletRequest request, HttpServletResponse response, NVReplayRequestDTO nvReplayRequestDTO) {
		JSONArray frames = new JSONArray();
		JSONObject json = new JSONObject();
		// Read necessary values from the DTO
		String startTime = nvReplayRequestDTO.getStartTime();
		String sid = nvReplayRequestDTO.getSid();
		String partitionIdStr = String.valueOf(nvReplayRequestDTO.getPage().getPartitionId());
		int pageinstance = nvReplayRequestDTO.getPage().getPageinstance();
		int limit = nvReplayRequestDTO.getLimit();		
		// Stays 0 when no non-empty page is taken, for example when pageinstance is greater than
		// pagecount.
		int nextPagedump = 0;

		int pagecount = nvReplayRequestDTO.getPagecount();
		String snapShotPath = "";
		// Cleared only after a non-empty page, so the first page with content is always kept, even
		// if it alone exceeds the limit.
		boolean isFirst = true;

		// Inclusive on both ends: pageinstance 3 and pagecount 5 try pages 3, 4 and 5, unless the
		// size limit stops the loop earlier.
		for (int i = pageinstance; i <= pagecount; i++) {
			String viewString = "";
			int pageinst = i;

			NVAjaxControllerService nvAjaxControllerService = new NVAjaxControllerService();
			// The replace keeps the path up to the first ".gzip" or ".gz" and drops whatever follows, so
			// "/d/p3.gz;x" becomes "/d/p3.gz". The file is read only if the result still contains
			// ".gz".
			String paramValue = nvAjaxControllerService.getnvSnapshotPagedump(request, response, "getSnapShotPath", startTime, sid, String.valueOf(pageinst), partitionIdStr, String.valueOf(pageinst-1), String.valueOf(pageinst-1),"0",null);			paramValue = paramValue.replaceAll("(\\.gzip|\\.gz).*", "$1");

			if(paramValue.contains(".gz") || paramValue.contains(".gzip") ) {
				try {
					String hpdPath = Config.getHPDRootPath();

					// The dump path is resolved one level above the HPD root: root /h and path
					// /d/p3.gz give /h/../d/p3.gz.
					String hpdFilePath = hpdPath + "/.." + paramValue;
					Log.debugLog( "NVRestResource", "hpdFilePath", "", "", "hpdFilePath : "+ hpdFilePath);

					File file = new File(hpdFilePath);
					try (InputStream inputStream = new FileInputStream(file)) {
						// Read the compressed file data
						ByteArrayOutputStream buffer = new ByteArrayOutputStream((int) file.length());
						byte[] data = new byte[4096];
						int bytesRead;

						while ((bytesRead = inputStream.read(data)) != -1) {
							buffer.write(data, 0, bytesRead);
						}

						// Decompress the data using GZIP
						ByteArrayInputStream bais = new ByteArrayInputStream(buffer.toByteArray());
						GZIPInputStream gzipInputStream = new GZIPInputStream(bais);
						BufferedReader reader = new BufferedReader(new InputStreamReader(gzipInputStream, "UTF-8"));
						String line;

						// Read the decompressed content
						while ((line = reader.readLine()) != null) {
							// Lines are joined with no separator, so the JSON text is rebuilt
							// without its line breaks.
							viewString += line;
						}
					}					
				} catch (Exception ex) {
					Log.stackTraceLog( "NVReplayDataService", "", "", "", "Exception - ", ex);
				} 
			}

			List<JSONObject> arrayPageDump = new ArrayList<>();

			try {

				// A blank dump (no .gz path, a missing file or a failed read) adds an empty frame
				// and skips the user actions. This bypasses the size check and leaves isFirst and
				// nextPagedump unchanged.
				if (viewString == null || viewString.trim().isEmpty()) {
					frames.add(new ArrayList<JSONObject>());
					continue;
				}

				JSONParser parser = new JSONParser();
				Object obj = parser.parse(viewString);

				// A dump may be a single event object or an array of them; any other JSON value
				// adds nothing.
				if (obj instanceof JSONObject) {
					JSONObject newObj = (JSONObject) obj;
					addEventSorted(newObj, arrayPageDump);
				} else if (obj instanceof JSONArray) {
					JSONArray arr = (JSONArray) obj;
					for (Iterator iterator = arr.iterator(); iterator.hasNext();) {
						JSONObject jsonobject = (JSONObject) iterator.next();
						addEventSorted(jsonobject, arrayPageDump);
					}
				}
			} catch (Exception ex) {
				Log.stackTraceLog( "NVReplayDataService", "", "", "", "Exception - ", ex);
			} 
			
			String idString = "";
			

			// Lookup key for the user actions: page 3 in partition 2 gives "3_0,2".
			String snapShotDump = i + "_" + "0," + partitionIdStr;

			try {

				String snapShotData = NVUserActionParser.readUseractionData(sid, snapShotDump);

				JSONParser uaParser = new JSONParser();
				JSONObject userActionsObj = (JSONObject) uaParser.parse(snapShotData);

				for (Object keyObj : userActionsObj.keySet()) {
					JSONArray valueArray = (JSONArray) userActionsObj.get(keyObj);

					// Skip duplicate user actions within the same key
					Set<String> strSet = new HashSet<String>();

					for (Object obj : valueArray) {
						// Duplicates are found by comparing JSON text within one key only, so
						// equal actions under different keys are both kept.
						if (strSet.add(obj.toString())) {
							JSONObject jsonobject = (JSONObject) obj;
							addEventSorted(jsonobject, arrayPageDump);
						}

					}
				}
			} catch (Exception ex) {
				Log.stackTraceLog( "NVReplayDataService", "session data", "", "", "Exception", ex);
			}

			// Final step: sort arrayPageDump by 'timestamp'
			arrayPageDump.sort(java.util.Comparator.comparingLong(event -> {
				Object ts = event.get("timestamp");
				return (ts instanceof Number) ? ((Number) ts).longValue() : Long.MAX_VALUE;
			}));

			if (isFirst) {
				frames.add(arrayPageDump);
				nextPagedump = pageinst;
			} else {

				// With limit 100, frames at 80 KB and a new frame of 30 KB give 110, so the loop
				// stops and later pages are never read.
				if (getJsonArraySizeInKB(frames) + getListJSONObjectSizeInKB(arrayPageDump) <= limit) {
					frames.add(arrayPageDump);
					nextPagedump = pageinst;
				} else {
					break;
				}
			}
			isFirst = false;

		}
		json.put("events", frames);

		JSONObject summary = new JSONObject();
		summary.put("pageInstance", nextPagedump);
		summary.put("size", getJsonArraySizeInKB(frames));
		json.put("summary", summary);

		return json;

	}

	private double getJsonArraySizeInKB(JSONArray json) {
		if (json == null) return 0;
		String jsonString = json.toJSONString();
		// Uses the platform default charset; 2048 bytes give 2.0.
		return jsonString.getBytes().length / 1024.0;
	}

	private double getListJSONObjectSizeInKB(List<JSONObject> list) {
		if (list == null) return 0;
		JSONArray array = new JSONArray();
		array.addAll(list);
		return array.toJSONString().getBytes().length / 1024.0;
	}
	
	/**
	 * Appends in arrival order; ordering comes from the later sort. Events whose "timestamp" is
	 * absent or null are dropped.
	 */
	private void addEventSorted(JSONObject event, List<JSONObject> list) {
	    // Only add the event if it has a timestamp
	    if (event.get("timestamp") != null) {
	        list.add(event);
	    }
	}


}
