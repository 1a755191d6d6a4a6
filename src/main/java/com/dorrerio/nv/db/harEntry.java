package com.dorrerio.nv.db;

class harEntry {

	String pageref;
	String startedDateTime;
	double time;
	harRequest request;
	harResponse response;
	harCache cache;
	harTiming timings;
	nvHarTiming _timings;
	String serverIPAddress;
	String connection;
	long startedTimeInMillis;
	harServerTiming serverTimings[];
	
	/**
	 * Request, response, cache and timings are created up front. _timings, serverTimings and the
	 * remaining strings stay null until set.
	 */
	public harEntry(){
		
		request = new harRequest();
		response = new harResponse();
		cache = new harCache();
		timings = new harTiming();
		serverIPAddress = "127.0.0.1";
		connection = "-1";
	}
}
