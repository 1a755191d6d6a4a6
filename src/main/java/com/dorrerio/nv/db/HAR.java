/*
 * Holds page timings and a harLog, and toString serialises the whole object as pretty-printed JSON
 * through Gson.
 */
package com.dorrerio.nv.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.simple.JSONObject;

public class HAR {
		
	JSONObject _page_timings;

	harLog log;
	
	public HAR()
	{
		log = new harLog();
	}

	@Override
	public String toString()
	{
		Gson g  = new GsonBuilder().setPrettyPrinting().create();
		return g.toJson(this, HAR.class);
	}
}
