/*
 * Builds the replay payload for a list of session pages and returns it as {"events": [...],
 * "summary": {"pageInstance", "size"}}. When the session id resolves to a cluster redirect URL,
 * the request DTO is posted there as JSON and that node's answer is returned. Otherwise each
 * page's snapshot file is read from under the HPD root, plain or gzip. Its user actions are then
 * fetched in offset-chained chunks. Snapshot events and actions that carry a timestamp are merged
 * into one per-page list sorted by timestamp. Page sizes in KB are accumulated until adding the
 * next page would exceed the request limit.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.ClusterRedirectRequestController;
import com.dorrerio.nv.db.NVActiveSesssionsStat;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVUserActionParser;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVReplayRequestDTO;
import com.dorrerio.nv.webapi.model.NVSessionPagesDTO;
import com.google.gson.Gson;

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
		super();
		nvReportQueryObj = new NVReportQuery();
		// Both stat objects are built over the same NVReportQuery instance.
		nvActiveSesssionsStat = new NVActiveSesssionsStat(nvReportQueryObj);
		nvActiveSesssionsStatPage = new  NVActiveSesssionsStat(nvReportQueryObj);
		nvquerytable = new NVQueryTable();
	}

	/**
	 * To get Page Content for a particular pageinstance
	 * @param request
	 * @param response
	 * @param reqDto
	 * @return
	 */
	public JSONObject getNVReplayPageEvents(HttpServletRequest request, HttpServletResponse response, NVReplayRequestDTO reqDto) {
// Check if SID is of slave
    String sid = reqDto.getSid();
    // Any exception in the redirect branch is logged at the outer catch and control falls through
    // to the local build, so a failing cluster lookup still yields local data.
    if(sid != null) {
    	try {
	        String clusterRedirectUrl = ClusterRedirectRequestController.getRedirectUrl(request, sid);
	        if (clusterRedirectUrl != null) {
	            Log.debugLog("NVReplayDataService", "getNVReplayPageEvents", "", "", "SID - " + sid + " is of slave node. Redirect URL - "
	                    + clusterRedirectUrl + ". Fetching response from slave.");
          //TO PASS REQUEST IN JSON 
            	Gson gson =new Gson();
            	String payloadString = "";
            	payloadString = gson.toJson(reqDto);
            	Log.debugLog("NVReplayDataService", "getNVReplayPageEvents", "", "", "payloadString - " + payloadString);
	        	String clusterResponse = ClusterRedirectRequestController.getPOSTReqResponseFromSlave(clusterRedirectUrl, payloadString);
	        	JSONObject jsonObject = new JSONObject();
	        	try {
		            // A null or blank reply yields a placeholder with the same shape as a normal
		            // result: one empty page array and a zero summary.
		            if(clusterResponse == null || (clusterResponse.trim()).isEmpty()) {
		            	Log.debugLog("NVReplayDataService", "getNVReplayPageEvents", "", "", "clusterResponse is empty or null ");
		            	JSONObject empty = new JSONObject();
						JSONArray events = new JSONArray();
		                JSONArray emptyArray1  = new JSONArray();
		                events.add(emptyArray1);
		                empty.put("events", events);
		                JSONObject summary = new JSONObject();
		                summary.put("pageInstance", 0);
		                summary.put("size", 0);
		                empty.put("summary", summary);
		                return empty;
		            }
		            JSONParser jsonParser = new JSONParser();
		            Object objObject = jsonParser.parse(clusterResponse);
		            // A reply that parses to anything other than an object, such as a top-level
		            // array, returns an empty JSONObject.
		            if (objObject instanceof JSONObject) {
		                jsonObject = (JSONObject) objObject;
		            }
		            return jsonObject;
		        } catch (Exception e) {
		            Log.stackTraceLog("NVReplayDataService", "getNVReplayPageEvents", "", "", "Exception - ", e);
		            // A reply that cannot be parsed gets the same zeroed placeholder as an empty
		            // reply.
		            JSONObject empty = new JSONObject();
					JSONArray events = new JSONArray();
	                JSONArray emptyArray1  = new JSONArray();
	                events.add(emptyArray1);
	                empty.put("events", events);
	                JSONObject summary = new JSONObject();
	                summary.put("pageInstance", 0);
	                summary.put("size", 0);
	                empty.put("summary", summary);
	                return empty;
		        }
	        }
	    } catch (Exception e) {
	        Log.stackTraceLog("NVReplayDataService", "", "", "", "Exception - ", e);
	    }
    }
    
		JSONArray events = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		String startTime = reqDto.getStartTime();
		int limit = reqDto.getLimit();
		int paginationCount = reqDto.getPagecount();
		List<Integer> pageInstanceArray = null;
		String serverIp = "";
		String divCriteria = "";
		String timeCriteria = "";
		String frameId = "";
		File file;
		Object objObject = null;
		int pageInstance = 0;
		// Running total in KB of every page included so far; it is compared directly against
		// limit, so limit is read as KB.
		double size = 0;
		boolean isFirstPage = true;

		for (NVSessionPagesDTO pages : reqDto.getPages()) {
			String partitionId = String.valueOf(pages.getPartitionId());
			int pageinstance = pages.getPageinstance();
			String pageContent = "";
			NVAjaxControllerService nvAjaxControllerService = new NVAjaxControllerService();
			// The returned path may carry trailing text after the file name; each branch below
			// cuts that off before opening the file.
			String snapshotPath = nvAjaxControllerService.getnvSnapshotPagedump(request, response, "getSnapShotPath", startTime, sid, String.valueOf(pageinstance),
					partitionId, String.valueOf(pageinstance - 1), String.valueOf(pageinstance - 1), "0", null);

			if (snapshotPath.contains(".gz") || snapshotPath.contains(".gzip")) {
				// Input stream reading starting
				try {
					// Keeps everything up to and including the first compressed extension. For
					// example "/a/p.gz%%%x" becomes "/a/p.gz", and "/a/p.gzip%%%x" stays
					// "/a/p.gzip" because ".gzip" is tried first.
					String hpdFilePath = snapshotPath.replaceAll("(\\.gzip|\\.gz).*", "$1");
					String prefixValue = Config.getHPDRootPath();
					// The file path is resolved against the parent of the HPD root, as "<root>/.."
					// + path.
					hpdFilePath = prefixValue + "/.." + hpdFilePath;
					Log.debugLog("NVRestResource", "hpdFilePath", "", "", "hpdFilePath : " + hpdFilePath);
					file = new File(hpdFilePath);
					try (InputStream in = new FileInputStream(file)) {
						// The whole compressed file is buffered in memory before it is
						// decompressed.
						ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
						// buf is jsut used for reading into from the file
						byte[] buf = new byte[4096];
						int r;
						while ((r = in.read(buf))!= -1) {
							bos.write(buf, 0, r);
						}
						ByteArrayInputStream bais = new ByteArrayInputStream(bos.toByteArray());
						GZIPInputStream gis = new GZIPInputStream(bais);
						BufferedReader reader = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
						String line = "";
						while ((line = reader.readLine()) != null) {
							// Lines are joined without separators, so line breaks inside the
							// snapshot are dropped.
							pageContent = pageContent + line;
						}
					}
				} catch (Exception e) {
					// On a read failure pageContent stays empty or partial, and the page is still
					// processed with its user actions.
					Log.stackTraceLog("NVReplayDataService", "", "", "", "Exception - ", e);
				}
			} else {
				// file reading starting
				try {
					// Drops the first "%%%" and everything after it.
					String hpdFilePath = snapshotPath.replaceAll("%%%.*", "");
					String prefixValue = Config.getHPDRootPath();
					hpdFilePath = prefixValue + "/.." + hpdFilePath;
					Log.debugLog("NVRestResource", "hpdFilePath", "", "", "hpdFilePath : " + hpdFilePath);
					file = new File(hpdFilePath);
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
						String line = "";
						// Reading Page Details
						while ((line = reader.readLine()) != null) {
							pageContent = pageContent + line;
						}
					}
				} catch (Exception e) {
					Log.stackTraceLog("NVReplayDataService", "", "", "", "Exception - ", e);
				}
			}
			double snapshotSize = 0;
			if (pageContent != null && !pageContent.isEmpty()) {
				// Size uses the platform default charset; 2048 bytes gives 2.0 KB.
				byte[] dataBytes = pageContent.getBytes();
				double dataSizeKB = dataBytes.length / 1024.0;
				snapshotSize = dataSizeKB;
			}

			String uadata = "";
			JSONArray useraction = new JSONArray();
			double uaSize = 0;
			// reading useraction data; an offset of 0 ends the fetch
			try {
				// -1 marks the first request and becomes 0 for its key, so the first key looks
				// like "5_0,2" for page 5 in partition 2. The loop repeats while the last action
				// read carries a non-zero "o".
				long offset = -1;
				while (offset != 0) {
					if (offset == -1) {
						offset = 0;
					}

					uadata = NVUserActionParser.readUseractionData(sid, pageinstance + "_" + offset + "," + partitionId);
					// Reset before parsing, so a reply without any actions ends the loop.
					offset = 0;
					try {
						JSONParser jParser = new JSONParser();
						JSONObject json = (JSONObject) jParser.parse(uadata);
						Set<Object> collection = json.keySet();
						Iterator<Object> it = collection.iterator();
						while (it.hasNext()) {
							Object obj = it.next();
							JSONArray userActions = (JSONArray) json.get(obj);
							HashSet<String> duplicateSet = new HashSet<String>();
							Iterator iterator = userActions.iterator();
							while (iterator.hasNext()) {
								JSONObject iteratorObject = (JSONObject) iterator.next();
								useraction.add(iteratorObject);

								try {
									if (iteratorObject.get("o") != null) {
										// Every action overwrites offset, so only the last action
										// in iteration order decides the next chunk; an action
										// without "o" ends the chain.
										offset = ((Number) iteratorObject.get("o")).longValue();
									} else {
										offset = 0;
									}

								} catch (Exception e) {
									offset = 0;
									Log.stackTraceLog("NVReplayDataService", "extract offset", "", "", "Exception", e);
								}

							}
						}
					} catch (Exception e) {
						// A parse failure ends the chain, but actions already collected are kept.
						offset = 0;
						Log.stackTraceLog("NVReplayDataService", "Exception in parse uaData", "", "", "Exception", e);
					}

				}
				// uadata is replaced by the serialized collected actions, so uaSize measures the
				// merged list; with no actions it is "[]" and still counts 2 bytes.
				uadata = useraction.toJSONString();
				if (uadata != null && !uadata.isEmpty()) {
					byte[] uaBytes = uadata.getBytes();
					double uaDataSizeKB = uaBytes.length / 1024.0;
					uaSize = uaDataSizeKB;
				}
			} catch (Exception e) {
				Log.stackTraceLog("NVReplayDataService", "session data", "", "", "Exception", e);
			}
			double newSize = size + snapshotSize + uaSize;
			// The first included page is always kept whatever its size. For example, with limit
			// 100 and pages of 80 KB and 30 KB, the second page gives 110 > 100 and ends the loop,
			// leaving size 80 and pageInstance of the first page.
			if (!isFirstPage && newSize > limit) {
				break;
			}
			List<JSONObject> pageEvents = new ArrayList<>();
			try {
				
				// An empty page still adds an empty array, but continue skips the summary update,
				// so pageInstance, size and isFirstPage stay as they were.
				if ((pageContent == null || pageContent.trim().isEmpty()) && useraction.isEmpty()) {
					pageEvents = new ArrayList<>();
		            events.add(pageEvents); 
		            continue;
		        }
				
				JSONParser jsonParser = new JSONParser();
	            // Blank content is parsed as "[]" so that only the user actions contribute to this
	            // page.
	            Object obj = jsonParser.parse(pageContent == null || pageContent.trim().isEmpty() ? "[]" : pageContent);
	            if (obj instanceof JSONObject) {  // If obj is a JSONObject
	            	JSONObject json = (JSONObject) obj;
	            	addEventSorted(json, pageEvents);
	            } else if (obj instanceof JSONArray) {  // If obj is a JSONArray
	                JSONArray array = (JSONArray) obj;
	                // Elements are cast to JSONObject; a cast failure is caught below and keeps
	                // the events added before it.
	                for (Iterator iterator = array.iterator(); iterator.hasNext();) {
	                		JSONObject json =  (JSONObject) iterator.next();
	                		addEventSorted(json, pageEvents);
	                }
	            } 

			} catch (Exception e) {
				Log.stackTraceLog("NVReplayDataService", "", "", "", "Exception - ", e);
			}
			try {
				if (uadata != null && !uadata.isEmpty()) {
					JSONArray uaArr = useraction;
					// Actions are de-duplicated by their JSON string form, so an action returned
					// in two chunks is added once.
					Set<String> seen = new HashSet<>();
					for (Object obj : uaArr) {
						if (seen.add(obj.toString())) {
							addEventSorted((JSONObject) obj, pageEvents);
						}
					}
				}
			} catch (Exception e) {
				Log.stackTraceLog("NVReplayDataService", "session data", "", "", "Exception", e);
			}
			// List.sort is stable; events whose timestamp is not numeric sort last and keep their
			// relative order.
			pageEvents.sort(Comparator.comparingLong(event -> {
				Object ts = event.get("timestamp");
				if (ts instanceof Number) {
					return ((Number) ts).longValue();
				}
				return Long.MAX_VALUE;
			}));

			events.add(pageEvents);
			// The summary reports the last page actually included, which tells the caller where
			// the next request can continue.
			pageInstance = pageinstance;
			size = newSize;
			isFirstPage = false;

		}
		jsonObject.put("events", events);
		JSONObject summary = new JSONObject();
		summary.put("pageInstance", pageInstance);
		summary.put("size", size);
		jsonObject.put("summary", summary);
		return jsonObject;
	}
	/**
	 * Appends the event only when it has a non-null "timestamp"; no ordering happens here, because
	 * the caller sorts the list afterwards.
	 */
	private void addEventSorted(JSONObject ev, List<JSONObject> pageEvents) {
	    Object ts = ev.get("timestamp");
	    if (ts != null) {
	        pageEvents.add(ev);
	    }
	}

}
