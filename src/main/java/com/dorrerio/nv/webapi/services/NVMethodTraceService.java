/*
 * Rebuilds the method call trees of one session from a trace file under the HPD root and sums
 * per-method timing. getMethodTraceData(String) parses the JSON filter, stores the transaction
 * window in fields, loads the id-to-name map for the given uuid and calls the three-argument
 * overload. That overload cuts the file into records, keeps the blocks for one page instance or
 * all of them, turns each line into a JSON entry and passes them to processRecord. processRecord
 * and closeTrace fill methods and aggData; printAggData then turns aggData into averages and fills
 * method_metadata_name from method_metadatainfo, so the metadata must be loaded before the trace
 * is read. All of this lives in instance fields that each call overwrites.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVMethodTraceService
{
	private static final String className = "NVMethodTraceService";
	/**
	 * Closed top-level call trees of the main thread; processRecord replaces the list on each run.
	 */
	ArrayList<Trace> methods = new ArrayList<Trace>();

	/**
	 * Method id to name, read from the metadata file. It is null when that file is absent or
	 * cannot be parsed.
	 */
	HashMap<Integer, String> method_metadatainfo;
	/**
	 * Per method id, seven ints: call count, wall-time sum, self-time sum, max wall, min wall, max
	 * self, min self.
	 */
	Map<Integer, int[]> aggData;
	/**
	 * Names for only the ids that appear in aggData; printAggData rebuilds it.
	 */
	HashMap<Integer, String> method_metadata_name;
	/**
	 * Only the exact string "true" turns on the time window, and both bounds are inclusive. These
	 * three fields keep the values of an earlier request on the same object when a filter omits
	 * them.
	 */
	String txnflag = "false";
	int txnstarttime = 0;
	int txnendtime = 0;
	
	public JSONArray getMethodTraceData(String filterCriteria)
	{
		JSONArray response = new JSONArray();
		
		Log.debugLog(className, "getPerformanceData", "", "", " filterCriteria : " + filterCriteria);
		try
		{
			JSONParser parser = new JSONParser();

			String sid = "";
			String pageInstance = "";
			String partition = "";
			String methodmetadataidnumber = "";
			
			// Missing keys leave sid, pageInstance, partition and uuid empty. A non-numeric window
			// bound throws, and the catch returns the empty array.
			JSONObject filterCriteriaObj = (JSONObject) parser.parse(filterCriteria);
			if(filterCriteriaObj.get("sid") != null)
				sid = filterCriteriaObj.get("sid").toString();
			if(filterCriteriaObj.get("pageInstance") != null)
				pageInstance = filterCriteriaObj.get("pageInstance").toString();

			if(filterCriteriaObj.get("partitionID") != null)
				partition = filterCriteriaObj.get("partitionID").toString();
			if(filterCriteriaObj.get("uuid") != null)
				methodmetadataidnumber = filterCriteriaObj.get("uuid").toString();
			if (filterCriteriaObj.get("flag") != null)
				txnflag = filterCriteriaObj.get("flag").toString();
			if (filterCriteriaObj.get("txnstarttime") != null)
				txnstarttime = Integer.parseInt(filterCriteriaObj.get("txnstarttime").toString());
			if (filterCriteriaObj.get("txnendtime") != null)
				txnendtime = Integer.parseInt(filterCriteriaObj.get("txnendtime").toString());
			Log.debugLog(className, "getMethodTraceData", "", "", " txnflag : " + txnflag + " txnstarttime : " + txnstarttime + " txnendtime : " + txnendtime);
			// Loaded first because printAggData, reached through the overload below, looks names
			// up in this map.
			method_metadatainfo = getMethodMetaData(methodmetadataidnumber);
			response = getMethodTraceData(sid, pageInstance, partition);
		} 
		catch (Exception e) 
		{
			Log.stackTraceLog(className, "getMethodTraceData", "", "", "Exception", e);
		}
		
		return response;
	}
	
	
	/**
	 * Reads HPD root/rum/partition/hpd id of sid/traces/sid.trace. On success it returns method
	 * trees, per-method aggregates and the id-to-name map, in that order.
	 */
	public JSONArray getMethodTraceData(String sid, String pageInstance, String partition)
	{
		JSONArray trace = new JSONArray();
		
		// The directory between partition and traces is derived from the sid, so sid S in
		// partition P is read from root/rum/P/<id of S>/traces/S.trace.
		String partitionid = NVUtils.getHpdId(sid.toString());
		String methodtraceparent = "";
		String methodtracefilename = "";
		methodtraceparent = Config.getHPDRootPath() + "/rum/" + partition + "/" + partitionid + "/traces";
		methodtracefilename = Config.getHPDRootPath() + "/rum/" + partition + "/" + partitionid + "/traces/" + sid + ".trace";
		
		StringBuffer descriptor;
		JSONArray trace_methodlevel;
		try
		{
			File f;

			descriptor = null;
			trace_methodlevel = new JSONArray();

			File tracdir = new File(methodtraceparent);
			f = new File(methodtracefilename);
			// Both checks compare canonical paths, so a sid or partition containing ".." that
			// leaves root/rum or the traces folder gives an empty result before any file is
			// opened.
			if (!isInsideFolder(new File(Config.getHPDRootPath() + "/rum"), tracdir) || !isInsideFolder(tracdir, f))
			{
				Log.debugLog(className, "getMethodTraceData", "", "", "method trace file path outside data folder" + methodtracefilename);
				return new JSONArray();
			}

			if (!tracdir.exists()) 
			{
				Log.debugLog(className, "getMethodTraceData", "", "", "method_metadata file or directory not present" + methodtraceparent);
				return new JSONArray();
			}
			
			if (f.exists()) 
			{
				BufferedReader br = new BufferedReader(new FileReader(f));		
				
				try
				{			 
					StringBuffer sb = new StringBuffer();
					String line = null;
	
					// The whole file is buffered with a line break after every line, the last one
					// included, so the offsets below count one character per break.
					while ((line = br.readLine()) != null)
					{
						sb.append(line);
						sb.append("\n");
					}
					String headerinfo = "";
					StringBuffer methodonlyfiltered = new StringBuffer("");
					StringBuffer methodalldata = new StringBuffer("");
					int recordsRead = 0;
					long recordstartposition = recordsRead;
					String methodpart = "";
					long line2len = 0;
					// Each record is a header line followed by a block whose length is the third header field
					for (long c = 0; c < sb.length(); c = recordstartposition + recordsRead) 
					{
						// recordsRead counts the records already read. Each block starts at its
						// header's line break and spans arr[2] characters. One more character is
						// then skipped before the next header. recordstartposition adds only
						// header and block lengths, and recordsRead makes up the skipped
						// characters. Example: header p1|x|10 at 0 ends at 7, the block covers
						// 7..16, and the next header starts at 18.
						if (c == 0)
							headerinfo = sb.substring((int) recordstartposition, sb.indexOf("\n"));
						else
							headerinfo = sb.substring((int) recordstartposition + recordsRead,(int) recordstartposition + recordsRead + methodpart.indexOf("\n"));
	
						Log.debugLog(className, "getMethodTraceData", "", "", " headerinfo : " + headerinfo);
	
						long line2lenaddition = headerinfo.length();
						line2len = line2lenaddition + recordstartposition;
						
						// Fields are split on '|': field 0 is compared with pageInstance and field
						// 2 is the block length in characters. A header with fewer than three
						// fields throws and ends the read.
						String arr[] = headerinfo.split("\\|");
						
						// pageInstance does not change inside the loop, so only one buffer is ever
						// filled: matching blocks when a page instance is given, every block
						// otherwise.
						if ((pageInstance != null) && (!pageInstance.equals(""))) 
						{
							if (arr[0].equals(pageInstance)) 
							{
								// A block starts at the line break that ends its header, so every
								// appended block begins with a break.
								String extractedmethodinfo = sb.substring((int) line2len + recordsRead,(int) line2len + recordsRead + Integer.parseInt(arr[2]));
								methodonlyfiltered.append(extractedmethodinfo);
							}
						} 
						else
						{
							String extractedmethodinfo = sb.substring((int) line2len + recordsRead, (int) line2len + recordsRead + Integer.parseInt(arr[2]));
							methodalldata.append(extractedmethodinfo);
						}
						// Get data of method
						methodpart = sb.substring((int) line2len + recordsRead + Integer.parseInt(arr[2]) + 1,sb.length());
						recordstartposition = line2len + Long.parseLong(arr[2]);
						// start to point the method line
						recordsRead++;
					}
					// At most one of these two applies. When no block was kept, trace_methodlevel
					// stays empty and the result holds no trees and no aggregates.
					if (!methodonlyfiltered.toString().equals("")) 
					{
						descriptor = methodonlyfiltered;
						trace_methodlevel = getMethodDataStringtoJSONArray(descriptor);
					}
					
					if (!methodalldata.toString().equals("")) 
					{
						descriptor = methodalldata;
						trace_methodlevel = getMethodDataStringtoJSONArray(descriptor);
					}
	
					// A malformed enter/exit sequence throws from processRecord, and the outer
					// catch then returns an empty array.
					processRecord(trace_methodlevel);
					
					JSONArray alldatatmp = printAggData();
					try
					{
						Gson gson2 = new Gson();
						String jsonmethods = gson2.toJson(methods);
						JSONParser parser1 = new JSONParser();
						// Round-tripping through Gson turns the Trace objects into json-simple
						// types so they can sit in the result array.
						JSONArray trace_Prevalues = (JSONArray) parser1.parse(jsonmethods);
						trace.add(trace_Prevalues);
						trace.add(alldatatmp);
						trace.add(method_metadata_name);
						return trace;
					} 
					catch (Exception e) 
	            	{
	                	// On a serialization failure the methods are printed and logged, and
	                	// control falls through to the final return with whatever trace already
	                	// holds.
	                	Gson gson2 = new Gson();
	                	String jsonmethods = gson2.toJson(methods);
	                	System.out.println("methods - " + jsonmethods);
	                	Log.stackTraceLog(className, "", "", "", "Exception - ", e);
					}
				} 
				finally
				{
					br.close();
				}
			} 
			else 
			{
				Log.debugLog(className, "getMethodTraceData", "", "", "method_metadata file not present" + methodtracefilename);
				return new JSONArray();
			}
		} 
		catch (Exception ex) 
		{
			Log.stackTraceLog(className, "getMethodTraceData", "", "", "Exception", ex);
			return new JSONArray();
		}

		return trace;
	}

	/**
	 * Rebuilds trees from enter entries (type 0) and exit entries (any other type) in file order,
	 * skipping other threads and, when the window is on, entries outside it. top is the innermost
	 * node known to be open. An enter attaches to top, first stepping into top's last child if
	 * that child is still open, so the pointer descends one level per enter. Example: enter A at
	 * 0, enter B at 2, exit B at 5, exit A at 9 gives B wall 3, A wall 9 and self 6, and A goes
	 * into methods.
	 */
	public void processRecord( JSONArray arr ) throws Exception
    {
        Trace curr = null;
        Trace top = null;
        aggData = new HashMap<Integer,int[]>();

        methods = new ArrayList<Trace>();

        for ( int i = 0; i < arr.size() ; i++ )
        {
            JSONObject obj = ( JSONObject ) arr.get( i );
            // Every entry needs a "thread" value; a missing one throws here.
            if ( ! obj.get( "thread" ).equals( "main" ) )
                continue;

            short type = (short)Integer.parseInt( obj.get( "type" ).toString() );
            int id = Integer.parseInt( obj.get( "methodId" ).toString() );
            int time = Integer.parseInt( obj.get( "time" ).toString() );

            if ( txnflag.equals("true") )
            {
        	   if( ( time < txnstarttime ) || (time > txnendtime) )
               {
        		   System.out.println("skipped time" );
        		   continue;
               }
            }

            if ( type == 0 )
            {
                curr = new Trace( id, time );

                if ( top == null )
                {
                    top = curr;
                    top.parent = null;
                }
                else
                {
                    // Only top's last child can still be open, so checking it is enough to find
                    // where the new call nests.
                    if (top.children.size() != 0)
                    {
                        if (top.children.get(top.children.size() - 1).isOpen)
                        {
                            top = top.children.get(top.children.size() - 1);
                        }
                    }
                    curr.parent = top;
                    top.children.add(curr);
                }
            }
            else // non-zero type closes a method
            {
                if ( top == null )
                    throw new Exception( "bad trace format" );

	            // An exit goes first to top's open last child, which must carry the same id; any
	            // other id is a format error.
	            if ( top.children.size() != 0 )
	            {
                    if ( top.children.get( top.children.size() - 1 ).isOpen )
                    {
                        if ( top.children.get( top.children.size() - 1 ).methodId == id )
                        {
                            curr = top.children.get( top.children.size() - 1 );
                            closeTrace(curr,time);
                            // The closed child's wall time is added to the parent's children
                            // time.
                            top.childrenMethodTime += curr.wallTime;
                            continue;
                        }
                        else
                            throw new Exception( "bad trace format." );
                    }
                    else // This means all the previous methods present in this trace are closed.
                        System.out.println("All method closed of current trace");
	            }

	            // Close trace
	            if ( top.methodId != id ) // Closing id does not match the current open method
	            {
	                System.out.println( "Current trace - " + top.methodId + ", children - "+ top.children.size() + ", isOpen - " + top.isOpen + ", traceId - " + id );
                    throw new Exception( "bad trace format" );
	            }
                // With no open child the exit closes top itself. A nested node then adds its wall
                // time to its parent and top climbs one level.
                closeTrace(top,time);

                if ( top.parent == null )
                {
                    // A closed root ends its tree, and the next enter starts a new one. Calls
                    // still open when the entries run out never reach methods or aggData.
                    methods.add( top );
                    top = null;
                }
                else
                {
                    top.parent.childrenMethodTime += top.wallTime;
                    top = top.parent;
                }
            }
        }
	}

	/**
	 * Self time is wall time minus the time already charged by closed children: wall 9 with
	 * children 3 gives self 6. Children must therefore close before their parent.
	 */
	public void closeTrace(Trace trace, int time) {
	   trace.isOpen = false;
	   trace.wallTime = ( time - trace.startTime );
	   trace.selfTime = trace.wallTime - trace.childrenMethodTime;
	   // time is read as epoch milliseconds and shown in UTC, so 3723004 formats as 01:02:03.004.
	   Date date = new Date(time);
	   SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
	   sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	   trace.data.put("wallTime",trace.wallTime);
	   trace.data.put("selfTime",trace.selfTime);
	   trace.data.put("methodName", trace.methodId+"");
	   trace.data.put("startTime",sdf.format(date));

	   int d[] = aggData.get( trace.methodId );
       if ( d == null )
       {
               // The minimum slots are seeded with the first call's values, because zeros would
               // never be lowered; the maximum slots start at zero. Example: wall times 5 then 3
               // leave count 2, sum 8, max 5, min 3.
               d = new int[7];
               d[4] = (int)trace.wallTime;
               d[6] = (int)trace.selfTime;
               aggData.put( trace.methodId, d );
       }
       d[0]++;
       d[1] += trace.wallTime;
       d[2] += trace.selfTime;

       if ( d[3] < (int)trace.wallTime )
       		d[3] = (int)trace.wallTime;

       if ( d[4] > (int)trace.wallTime )
      		d[4] = (int)trace.wallTime;

       if ( d[5] < (int)trace.selfTime )
  		d[5] = (int)trace.selfTime;

       if ( d[6] > (int)trace.selfTime )
  		d[6] = (int)trace.selfTime;
	}

	/**
	 * Element 0 is skipped because a kept block begins with a line break, which makes the first
	 * split element empty. Every other line needs at least four '|' fields (type, methodId, time,
	 * thread), kept as trimmed strings; fewer fields throw.
	 */
	public JSONArray getMethodDataStringtoJSONArray(StringBuffer methodDescriptor)
	{
		JSONArray methodsdata = new JSONArray();
		String[] methodslines = methodDescriptor.toString().split("\n");
		String currentmethodline = null;
		for (int d = 1; d < methodslines.length; d++) 
		{
			currentmethodline = methodslines[d];
			String arr[] = currentmethodline.split("\\|");
			JSONObject methodobject = new JSONObject();
			methodobject.put("type", arr[0].trim());
			methodobject.put("methodId", arr[1].trim());
			methodobject.put("time", arr[2].trim());
			methodobject.put("thread", arr[3].trim());

			methodsdata.add(methodobject);
		}
		return methodsdata;
	}
	
	/**
	 * Reads root/rum/common_files/method_metadata/method_metadata_<uuid>.txt as comma-separated
	 * lines. Returns null when the directory or file is missing, the path leaves the directory, or
	 * any line fails to parse.
	 */
	public HashMap getMethodMetaData(String method_metadataidnumber) 
	{
		HashMap metaDatalist = new HashMap<Integer,String>();
		String method_metadatafilename = "";
		String method_metadataidnumberfilename = "";
		method_metadatafilename = Config.getHPDRootPath() + "/rum/common_files/method_metadata";
		method_metadataidnumberfilename = Config.getHPDRootPath() + "/rum/common_files/method_metadata/" + "method_metadata_" + method_metadataidnumber + ".txt";
		BufferedReader br = null;
		try {
			
			File tracdir = new File(method_metadatafilename);
			if (!tracdir.exists()) 
			{
				Log.debugLog(className, "getMethodMetaData", "", "", "method_metadata file or directory not present" + method_metadatafilename);
				return null;
			}
			
			File f = new File(method_metadataidnumberfilename);
			if (!isInsideFolder(tracdir, f))
			{
				Log.debugLog(className, "getMethodMetaData", "", "", "method_metadata file path outside data folder" + method_metadataidnumberfilename);
				return null;
			}

			if (!f.exists()) 
			{
				Log.debugLog(className, "getMethodMetaData", "", "", "method_metadata file not present" + method_metadataidnumberfilename);
				return null;
			}
			
			br = new BufferedReader(new FileReader(f));
			try {
				String[] arr = new String[0];
				String line = null;

				while ((line = br.readLine()) != null) // Read file till end
				{
					arr = line.split(",");
					// Lines with fewer than two fields are ignored and the "MethodId" header line
					// is skipped. The name keeps its surrounding spaces, and a repeated id keeps
					// the last name read.
					if (arr.length > 1)
					{
						if (!arr[0].trim().equals("MethodId")) 
						{
							// A non-numeric id throws here, and the whole map is discarded as
							// null.
							metaDatalist.put(Integer.parseInt(arr[0].trim()), arr[1]);
						}	
					}
				}
			}
			catch(Exception e)
			{
				Log.stackTraceLog(className, "getMethodMetaData", "", "", "Exception", e);
				return null;
			} 
			finally
			{
				if (br != null) 
				{
					br.close();
				}
			}
		}
		catch (Exception e) 
		{
			Log.stackTraceLog(className, "getMethodMetaData", "", "", "Exception", e);
			return null;
		}
		
		Log.debugLog(className, "getMethodMetaData", "", "", " method_metadata.txt metaDatalist " + metaDatalist);
		return metaDatalist;
	}
	
	/**
	 * Canonical paths resolve ".." and links before the comparison. The trailing separator stops a
	 * sibling with a longer name from passing: base /d/rum accepts /d/rum/x but not /d/rumx, and
	 * the base folder itself does not count as inside.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException
	{
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Copies one name into method_metadata_name. An id absent from the metadata is stored with a
	 * null name. When the metadata map is null the lookup throws and only a log entry results.
	 */
	public void getMethodNameFromMethodId(int methodid)
	{
		try
		{
			method_metadata_name.put(methodid, method_metadatainfo.get(methodid));
		}
		catch(Exception e)
		{
			Log.stackTraceLog(className, "getMethodNameFromMethodId", "", "", "Exception", e);
		}	
	}
	
	/**
	 * Averages use integer division by the count, which is at least one for every entry: a wall
	 * sum of 7 over 2 calls reports 3. Entries come out in HashMap order.
	 */
	JSONArray printAggData()
	{
		Set<Map.Entry<Integer, int[]>> d = aggData.entrySet();
		JSONArray details = new JSONArray();
		// Recreated here, so it holds only ids from this trace's aggregates.
		method_metadata_name = new HashMap<Integer, String>();
		for (Map.Entry<Integer, int[]> mt : d) 
		{
			JSONObject method = new JSONObject();
			int methodData[] = mt.getValue();
			method.put("count", methodData[0]);
			method.put("wallTime", methodData[1] / methodData[0]);
			method.put("selfTime", methodData[2] / methodData[0]);
			method.put("methodName", mt.getKey()+"");
			method.put("maxwalltime", methodData[3]);
			method.put("minwalltime", methodData[4]);
			method.put("maxselftime", methodData[5]);
			method.put("minselftime", methodData[6]);
			getMethodNameFromMethodId((int) mt.getKey());
			details.add(method);
		}
		
		return details;
	}
}
