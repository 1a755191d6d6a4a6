/*
 * Holds the request filters read-only: there are only getters, so the values come from Gson
 * filling the private fields directly, and a field the JSON leaves out keeps Java's default (null
 * list or string, 0 threshold, false flag).
 */
package com.dorrerio.nv.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters of a test-case generation request (read with Gson): browser and event ids, host URL,
 * the remote address whose raw records are counted, the four priority thresholds (0 = keep the
 * default) and whether transactions and transit pages are taken in.
 */
public class NVTestGenerationDTO {

	private List<Integer> browser;
	/**
	 * Declared as ArrayList, unlike browser, so callers get the concrete list type; it is null,
	 * not empty, when the request has no event ids.
	 */
	private ArrayList<Integer> event;
	private String hosturl;
	private String remoteAddress;
	private int pTh1;
	private int pTh2;
	private int pTh3;
	private int pTh4;
	private boolean transaction;
	private boolean transit;

	public List<Integer> getBrowser() {
		return browser;
	}

	public ArrayList<Integer> getEvent() {
		return event;
	}

	public String getHosturl() {
		return hosturl;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public int getpTh1() {
		return pTh1;
	}

	public int getpTh2() {
		return pTh2;
	}

	public int getpTh3() {
		return pTh3;
	}

	public int getpTh4() {
		return pTh4;
	}

	public boolean isTransaction() {
		return transaction;
	}

	public boolean isTransit() {
		return transit;
	}
}
