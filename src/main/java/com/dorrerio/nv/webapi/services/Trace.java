/*
 * Holds one node of a timed call tree: method id, open flag, timings, extra JSON data and child
 * nodes.
 */
package com.dorrerio.nv.webapi.services;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class Trace  {
	int methodId;
	boolean isOpen;
	/**
	 * transient keeps this back-reference to the parent out of Java serialization.
	 */
	transient Trace parent;
	long startTime;
	long wallTime;
	long selfTime;
	long childrenMethodTime; //individual method's total time which are children
	JSONObject data; //extra information
	ArrayList<Trace> children;
	
	Trace(int methodId, int startTime) {
		data = new JSONObject();
		children = new ArrayList<Trace>();
		this.methodId = methodId;
		isOpen = true;
		this.startTime = startTime;
	}
}
