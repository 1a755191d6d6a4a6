/*
 * Groups long timing fields by phase: redirect, domain lookup, fetch, connect, secure connection,
 * request and response. Each phase has start markers with matching counters. Redirect, domain
 * lookup, connect and response also have an end marker, a phase value and its own counter. The
 * class only declares and initializes these fields and has no methods that change them.
 */
package com.dorrerio.nv.db;

class nvHarTiming {

  long count;
  
  long redirectStart;
  long redirectStartCount;
  long redirectEnd;
  long redirect;
  long redirectCount;
  
  long domainLookupStart;
  long domainLookupStartCount;
  long domainLookupEnd;
  long domainLookup;
  long domainLookupCount;
  
  long fetchStart;
  long fetchStartCount;
  long connectStart;
  /**
   * Paired with connectStart even though its name uses connection.
   */
  long connectionStartCount;
  long secureConnectionStart;
  long secureConnectionStartCount;
  long connectEnd;
  long connection;
  long connectionCount;
  
  long requestStart;
  long requestStartCount;
  long responseStart;
  long responseStartCount;

  long responseEnd;
  long response;
  long responseCount;
  

	/**
	 * Every start and end marker begins at -1, while each phase value and counter, and the overall
	 * count, begins at 0.
	 */
	public nvHarTiming(){
	
		 count = 0;
	
		 redirectStart = -1;
	     redirectStartCount = 0;
	    
	     redirectEnd = -1;
	     redirect = 0;
	     redirectCount = 0;
	     
	     domainLookupStart = -1;
	     domainLookupStartCount = 0;
	     
	     domainLookupEnd = -1;      
	     domainLookup = 0;
	     domainLookupCount = 0;
	     
	     fetchStart = -1;
	     fetchStartCount = 0;
	    
	     connectStart = -1;
	     connectionStartCount = 0;
	     
	     secureConnectionStart = -1;
	     secureConnectionStartCount = 0;  
	     
	     connectEnd = -1;
	     connection = 0;
	     connectionCount = 0;
	     
	     requestStart = -1;
	     requestStartCount = 0;
	     
	     responseStart = -1;
	     responseStartCount = 0;	     
	     
	     
	     responseEnd = -1;
	     response = 0;
	     responseCount = 0;
	     
	}
	
}
