/*
 * Computes paging values from an offset, a page size and a record count, logging through Log.
 */
package com.dorrerio.nv.util;

public class NVGenericFunctions
{
  String className = "NVGenericFunctions";

  public static void main(String args[])
  {

  }
  
  /**
   * Returns [currentPage, numOfPages, isFirstPage, isLastPage] with 1/0 flags; e.g. offset 20,
   * limit 10, total 45 gives 20/10+1 = 3 and 45/10 = 4 plus 1 for the remainder 5, so [3, 5, 0,
   * 0]. A limit of 0 throws on division and the catch returns [1, 1, 0, 0]; a total of 0 still
   * reports one page.
   */
  public int[] calculatePageNum(int offset, int limit, int totalRecord) {
	  
	  Log.debugLog(className, "calculatePageNum", "", "", "Method called. Offset = " + offset + ", limit = , totalRecord = " + totalRecord); 
	  int[] arr = new int[4];
	  int currentPage = 1;
	  int numOfPages  = 1;
	  int isFirstPage = 0;
	  int isLastPage  = 0;
	  try{
			
          currentPage = (offset / limit) + 1;
          int t = totalRecord % limit;
          numOfPages = (totalRecord / limit);
                
          if (t != 0)
                    numOfPages++;
 
          if (offset < limit || offset == 0)
        	  isFirstPage = 1;
               
          if ((offset + limit) >= totalRecord)      
        	  isLastPage = 1;

		  Log.debugLog(className, "calculatePageNum", "", "", "Current Page = " + currentPage + ", numOfPages = " + numOfPages); 

          if (numOfPages == 0)
               numOfPages = 1;
               
          arr[0] = currentPage;
          arr[1] = numOfPages;            
          arr[2] = isFirstPage;
          arr[3] = isLastPage;
             
	  }catch(Exception ex){
		  	Log.stackTraceLog(className, "calculatePageNum", "", "", "Exception - ", ex);
		  	
		  	arr[0] = currentPage;
		  	arr[1] = numOfPages;    
		  	
		  	return arr;
	  }
       
      return arr;
  }

}
