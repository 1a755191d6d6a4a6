/*
 * Holds a name and version pair; harLog creates one as its creator.
 */
package com.dorrerio.nv.db;

class creator {

	String name;
	String version;
	
	public creator(String name, String version){
		
		this.name = name;
		this.version = version;
	}
}
