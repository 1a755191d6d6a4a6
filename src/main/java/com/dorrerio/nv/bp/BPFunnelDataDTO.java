/*
 * Builds the funnel model that is turned into JSON: an ordered list of per-page count objects,
 * where the list position is the page's place in the funnel. Pages are added first; entry counts
 * from one funnel page into another are then routed to the earlier page's next-page data through
 * setNextPageData. After that, updateAllBPPageNextPagePct fills percentages for every page except
 * the last. setLastPageData then gives the last page a conversion rate taken from the two
 * transient totals.
 */
package com.dorrerio.nv.bp;

import com.dorrerio.nv.util.Log;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class BPFunnelDataDTO implements Serializable
{
  private static final long serialVersionUID = 6753503228930919912L;
  public static String className = "BPFunnelDataDTO";
  private transient int debugLog = 0;
  /**
   * Both totals are transient, so they stay out of the serialized form and the Gson output and
   * only feed the conversion rate in setLastPageData.
   */
  private transient long bpTotalCount = 0, bpCompletedCount = 0;
  /**
   * Written to JSON under the key "FunnelData". The index of each element is the index that
   * setNextPageData compares with currentBPPageIndex.
   */
  @SerializedName("FunnelData")
  private ArrayList<BPPageCountsDTO> bpPageCountsDTO = new ArrayList<BPPageCountsDTO>();
  
  public BPFunnelDataDTO(int debugLog)
  {
    this.debugLog = debugLog;
  }
  
  public ArrayList<BPPageCountsDTO> getBpPageCountsDTOMap()
  {
    return bpPageCountsDTO;
  }
  
  public void setBpTotalCount(long bpTotalCount)
  {
    this.bpTotalCount = bpTotalCount;
  }
  
  public void setBpCompletedCount(long bpCompletedCount)
  {
    this.bpCompletedCount = bpCompletedCount;
  }
  
  public void addBPPageCountsDTO(BPPageCountsDTO countsDTO)
  {
    try
    {
      if(debugLog > 0)
        Log.debugLogAlways(className, "addBPPageCountsDTO", "", "", "Method Called");
      
      bpPageCountsDTO.add(countsDTO);
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "addBPPageCountsDTO", "", "", "Exception - ", ex);
    }
  }
  
  /**
   * If the entry page is another BP page of the funnel, updates that page's next page data.
   * @param bpPageName
   * @param entryPageName
   * @param currentBPPageIndex
   * @param count
   * @return true if the entry page is another BP page
   */
  public boolean setNextPageData(String bpPageName, String entryPageName, int currentBPPageIndex, long count)
  {
    try
    {
      if(debugLog > 0)
        Log.debugLogAlways(className, "setNextPageData", "", "", "Method called . bpPageName =" + bpPageName + ", entryPageName = " + entryPageName + ", CurrentBPPageIndex = " +currentBPPageIndex + ", count = " + count);
      
      // With no pages, nothing can match, so the caller keeps the count as an ordinary entry.
      if(bpPageCountsDTO.size() == 0)
        return false;
      
      boolean flag = false;
     
      //Iterate through the BP pages
      for(int i = 0; i < bpPageCountsDTO.size(); i++)
      {
        // Skipping the current page means a page that lists itself as its entry page is not routed
        // here and stays an ordinary entry.
        if(i == currentBPPageIndex)
          continue;
        
        BPPageCountsDTO bpd = bpPageCountsDTO.get(i);
        
        String pageName = bpd.getPageName();
        
        // The match ignores case, and the first matching page wins. For example, if page 2's entry
        // page equals page 0's name with count 40, page 0 gets updateNextpage(40, page 2's name,
        // 2).
        if(entryPageName.equalsIgnoreCase(pageName)) 
        {
          if(debugLog > 0)
            Log.debugLogAlways(className, "setNextPageData", "", "", " entryPageName = " + entryPageName + ", count =" +count);
          
          bpd.updateNextpage(count, bpPageName, currentBPPageIndex);
          return true;
        }
        else
        {
          if(debugLog > 0)
            Log.debugLogAlways(className, "setNextPageData", "", "", "The page " + pageName + "is not entry page for " + bpPageName); 
        }
      }
      return flag;
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "setNextPageData", "", "", "Exception -", ex);
    }
    // On an exception, false makes the caller count the entry normally.
    return false;
  }
  
  /**
   * This method will update all BPPageCountsDTO
   */
  public void updateAllBPPageNextPagePct()
  {
    try
    {
      if(debugLog > 0)
        Log.debugLogAlways(className, "updateAllBPPageNextPagePct", "", "", " Method called");

      // Stops before the last page, because its percentage and texts are set by setLastPageData.
      for(int i = 0; i < bpPageCountsDTO.size() - 1; i++)
      {
        BPPageCountsDTO bpd = bpPageCountsDTO.get(i);
        bpd.updateNextPagePct();
      }
      if(debugLog > 0)
        Log.debugLogAlways(className, "updateAllBPPageNextPagePct", "", "", " Method end");
    }
    catch(Exception ex)
    {
      Log.stackTraceLog("BPPageCountsDTO", "updateAllBPPageNextPagePct", "", "", "Exception - ", ex);
    }
  }
  
  public void setLastPageData()
  {
    try{
    if(debugLog > 0)
      Log.debugLogAlways(className, "setLastPageData", "", "", "Method called , bpCompletedCount =" + bpCompletedCount + ", bpTotalCount =" + bpTotalCount);
    
    double tempPct = 0;
    // A zero total leaves 0% rather than dividing by zero. For example, completed 37 of total 120
    // gives 3700 / 120 = 30.8333.
    if(bpTotalCount != 0)
      tempPct  = ((double)(bpCompletedCount * 100)/ bpTotalCount);
    
    //Get two decimal places
    tempPct  = Double.valueOf(new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.US)).format(tempPct));

    // An empty list throws here, and the catch below logs it.
    BPPageCountsDTO lastPage = bpPageCountsDTO.get(bpPageCountsDTO.size() - 1);
    
    lastPage.setBpNextPageCountPct(tempPct+"%");
    lastPage.setBpNextPageCount(-1);
    lastPage.setBpProceedToNextPage(tempPct + " % Funnel Conversion Rate"); 
    
    if(debugLog > 1)
      Log.debugLogAlways(className, "setLastPageData", "", "", "Method ended, tempPct =" + tempPct);
  
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "setLastPageData", "", "", " Exception - ", ex);
    }
  }

}
