/*
 * Holds the per-page funnel figures that Gson writes under the JSON keys in the SerializedName
 * annotations: the page's total, its entry and exit breakdowns, and how many visits went on to a
 * next page. Callers either set the next-page data in one step with setNextPageData, or build it
 * up by calling updateNextpage once per next page, setting totalCount, and then calling
 * updateNextPagePct so the percentage uses the summed count. The three next-page methods catch and
 * log their own exceptions instead of passing them on.
 */
package com.dorrerio.nv.bp;

import com.dorrerio.nv.util.Log;
import com.google.gson.annotations.SerializedName;

import java.text.NumberFormat;

public class BPPageCountsDTO {
	
	@SerializedName("PageName")
	private String pageName = null;
	
	@SerializedName("TotalCount")
	private long totalCount = 0;
	
	@SerializedName("EntryPage")
	private BPPageEntryCounts bpPageEntryCounts = null;
	
	@SerializedName("ExitPage")
	private BPPageExitCounts bpPageExitCounts = null;
	
	@SerializedName("BPNextPageCount")
	private long bpNextPageCount = 0;
	
	/**
	 * Pre-filled so a page with no next-page data still serializes as "0%" rather than null.
	 */
	@SerializedName("BPNextPageCountPct")
	private String bpNextPageCountPct = "0%";
	
	/**
	 * Starts as the empty string, which updateNextpage tests for to tell whether it is writing the
	 * first entry.
	 */
	@SerializedName("BPProceedToNextPage")
	private String bpProceedToNextPage = "";
	
	public BPPageCountsDTO() {
		super();
	}
	
	public BPPageCountsDTO(String pageName) {
		super();
		this.pageName = pageName;
	}
	
	public BPPageCountsDTO(String pageName, BPPageEntryCounts bpPageEntryCounts, BPPageExitCounts bpPageExitCounts) {
		super();
		this.pageName = pageName;
		this.bpPageEntryCounts = bpPageEntryCounts;
		this.bpPageExitCounts = bpPageExitCounts;
	}

	public void setBpPageEntryCounts(BPPageEntryCounts bpPageEntryCounts) {
		this.bpPageEntryCounts = bpPageEntryCounts;
	}

	public void setBpPageExitCounts(BPPageExitCounts bpPageExitCounts) {
		this.bpPageExitCounts = bpPageExitCounts;
	}
	
	public void setNextPageData(String nextPageName, long nextPageCount, long totalPageCount){
		try{
			bpNextPageCount = nextPageCount;
			long nextPagePercent = 0;
			if(totalCount != 0){
				nextPagePercent = Math.round(nextPageCount * 100.0 / totalPageCount);
			}
			bpNextPageCountPct = nextPagePercent + "%";
			bpProceedToNextPage = "Proceeded to " + nextPageName;
		}catch(Exception e){
			Log.stackTraceLog("BPPageCountsDTO", "setNextPageData", "", "", "Exception -", e);
		}
	}
	
	public void updateNextpage(long ncount, String nextPageName, int makeFlag){
		try{
			// Adds to the running count rather than replacing it, so the count after several calls
			// is the sum of every ncount passed.
			bpNextPageCount += ncount;
			// Formats with the default locale's digit grouping, so 1234 appears as 1,234 under an
			// English locale.
			String formatedNcount = NumberFormat.getInstance().format(ncount);
			if(bpProceedToNextPage.equals("")){
				bpProceedToNextPage = "Proceeded to "+ nextPageName + " (" + formatedNcount + ")<br>";
			}else{
				// Each call appends one entry ending in an HTML line break, so repeated calls
				// build the next pages in call order.
				bpProceedToNextPage = bpProceedToNextPage + "Proceeded to "+ nextPageName + " (" + formatedNcount + ")<br>";
			} 
		}catch(Exception e){
			Log.stackTraceLog("BPPageCountsDTO", "", "", "", "Exception - ", e);
		}
	}
	
    public void updateNextPagePct(){
        try{
            // Keeps the previous percentage when no total has been set, instead of dividing by
            // zero.
            if(totalCount != 0){
                // Uses the accumulated count, so it must run after the updateNextpage calls and
                // setTotalCount; e.g. 25 of 200 is 12.5, which Math.round turns into "13%".
                bpNextPageCountPct = Math.round(bpNextPageCount * 100.0 / totalCount) + "%";
            }
        } catch(Exception e){
            Log.stackTraceLog("BPPageCountsDTO", "", "", "", "Exception - ", e);
        }
    }
	
	public long getBpNextPageCount() {
		return bpNextPageCount;
	}

	public void setBpNextPageCount(long bpNextPageCount) {
		this.bpNextPageCount = bpNextPageCount;
	}

	public String getBpNextPageCountPct() {
		return bpNextPageCountPct;
	}

	public void setBpNextPageCountPct(String bpNextPageCountPct) {
		this.bpNextPageCountPct = bpNextPageCountPct;
	}

	public String getBpProceedToNextPage() {
		return bpProceedToNextPage;
	}

	public void setBpProceedToNextPage(String bpProceedToNextPage) {
		this.bpProceedToNextPage = bpProceedToNextPage;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Only the name and the entry and exit breakdowns appear here; the next-page figures are
		// left out.
		sb.append("Page Name = ").append(pageName).append(", Entry = ").append(bpPageEntryCounts).append(", Exit = ").append(bpPageExitCounts);
		return sb.toString();
	}
}
