/*
 * Holds response body details: sizes start at -1, type text/plain, initiator unknown, and empty
 * text.
 */
package com.dorrerio.nv.db;

class harContent {

	int size;
	String mimeType;
	String _initiator; 
	int compression;
	String text;
	
	public harContent(){
		
		size = -1;
		mimeType = "text/plain";
		compression = -1;
		_initiator="unknown";
		text = "";
	}
}
