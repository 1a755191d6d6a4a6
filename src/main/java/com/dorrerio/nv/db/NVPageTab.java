/*
 * Holds one NVXhrData value behind a getter and setter, with no other logic.
 */
package com.dorrerio.nv.db;

public class NVPageTab {
	NVXhrData xhrdata;
	
	public NVXhrData getXhrdata() {
		return xhrdata;
	}
	public void setXhrdata(NVXhrData xhrdata) {
		this.xhrdata = xhrdata;
	}
}
