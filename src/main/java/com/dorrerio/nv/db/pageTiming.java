/*
 * Holds page content-loaded and load timings, both starting at -1.
 */
package com.dorrerio.nv.db;

class pageTiming {

	int onContentLoad;
	int onLoad;
	
	public pageTiming(){
	
		onContentLoad = -1;
		onLoad = -1;
	}
}
