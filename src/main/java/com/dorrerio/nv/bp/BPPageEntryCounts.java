/*
 * Collects the pages from which visitors entered a given page, each with its count, and keeps that
 * list sorted by BPEntryPageDTO's own ordering after every addition. The total entry count is
 * stored through its setter and is not derived from the list. The debug level and page name are
 * transient, so they serve logging only and are left out of serialized output.
 */
package com.dorrerio.nv.bp;

import com.dorrerio.nv.util.Log;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class BPPageEntryCounts implements Serializable{
	
	private static final long serialVersionUID = -4175036872395126369L;
	private transient int debugLog = 0;
	private transient String bpPageName = "";
	private transient String className = "BPPageEntryCounts";
	
	/**
	 * Field initializers, including the entry list declared below, run before this body, so the
	 * list exists once construction ends.
	 */
	public BPPageEntryCounts(int debugLog, String bpPageName){
		super();
		this.debugLog = debugLog;
		this.bpPageName = bpPageName;
		if(debugLog > 0){
			Log.debugLogAlways("BPPageEntryCounts", "", "", "", "bpPageName =" + bpPageName);
		}
	}

	@SerializedName("TotalEntryCount")
	private long totalEntryCounts = 0;
	
	@SerializedName("EntryDetail")
	private ArrayList<BPEntryPageDTO> entryCountList = new ArrayList<BPEntryPageDTO>();
	
	public void addEntryPage(String entryPageName, long counts){
		try{
			if(debugLog > 0){
				Log.debugLogAlways(className, "addEntryPage", "", "", "BPPageName = "+bpPageName+", Adding entryPageName = "+entryPageName+", counts = "+counts);
			}
			BPEntryPageDTO entryPage = new BPEntryPageDTO(counts, entryPageName);
			entryCountList.add(entryPage);
			// Re-sorts the whole list on each add, so it is in order after every call.
			Collections.sort(entryCountList);
		}catch(Exception e){
			Log.stackTraceLog(className, "addEntryPage", "", "", "Exception - ", e);
		}
	}
	
	public long getTotalEntryCounts() {
	  return totalEntryCounts;
	}
	
	public void setTotalEntryCounts(long totalEntryCounts) {
	  this.totalEntryCounts = totalEntryCounts;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Total Entry Counts = ").append(totalEntryCounts).append(", Entries Details = ").append(entryCountList);
		return sb.toString();
	}
}
