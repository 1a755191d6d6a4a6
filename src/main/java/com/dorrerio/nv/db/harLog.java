/*
 * Top-level holder of pages and entries; the constructor fixes version 1.1 and the creator.
 */
package com.dorrerio.nv.db;

class harLog {

	String version;
	creator creator;
	harPage[] pages;
	harEntry[] entries;
	harEntry[] _entries;
	
	public harLog(){
		
		version = "1.1";
		creator = new creator("Ana Har Generator", "1.1");
	}
}
