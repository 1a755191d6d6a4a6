/*
 * Holds per-phase request durations; the constructor sets all seven phases to -1.
 */
package com.dorrerio.nv.db;

class harTiming {

	
	int blocked;
	
	int dns;
	int connect;
	int send;
	int wait;
	int receive;
	int ssl;
	
	public harTiming(){
	
		blocked = -1;
		dns = -1;	
		connect = -1;
		send = -1;
		wait = -1;
		receive = -1;
		ssl = -1;
	}
	
}
