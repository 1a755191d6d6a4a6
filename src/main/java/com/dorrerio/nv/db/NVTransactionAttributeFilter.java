/*
 * Carries the transaction criteria of a query: a name, three DurationFilter ranges for total,
 * server and network time, a failed-only flag and a sort key. The constructor fills every field
 * with an empty string, a new DurationFilter or false, so a fresh filter has no null member. The
 * DurationFilter fields are public, so callers can edit them in place as well as replace them
 * through the setters.
 */
package com.dorrerio.nv.db;

/*Structure for filter the data (transaction related)*/
public class NVTransactionAttributeFilter {

	String transactionName;
	public DurationFilter duration;
	public DurationFilter serverTime;
	public DurationFilter networkTime;
	boolean failedTransaction;
	String sortBy;

	public NVTransactionAttributeFilter() 
	{
		transactionName = "";
		duration = new DurationFilter();
		serverTime = new DurationFilter();
		networkTime = new DurationFilter();
		failedTransaction = false;
		sortBy = "";
	}//constructor

	public String getTransactionName() 
	{
		return transactionName;
	}

	public void setTransactionName(String transactionName) 
	{
		this.transactionName = transactionName;
	}

	public DurationFilter getDuration() 
	{
		return duration;
	}

	public void setDuration(DurationFilter duration) 
	{
		this.duration = duration;
	}
	
	public DurationFilter getServerTime() 
	{
		return serverTime;
	}

	public void setServerTime(DurationFilter serverTime) 
	{
		this.serverTime = serverTime;
	}//setServerTime

	public DurationFilter getNetworkTime() 
	{
		return networkTime;
	}

	public void setNetworkTime(DurationFilter networkTime) 
	{
		this.networkTime = networkTime;
	}//setNetworkTime

	public boolean isFailedTransaction() 
	{
		return failedTransaction;
	}

	public void setFailedTransaction(boolean failedTransaction) 
	{
		this.failedTransaction = failedTransaction;
	}

	public String getSortBy() 
	{
		return sortBy;
	}

	public void setSortBy(String sortBy) 
	{
		this.sortBy = sortBy;
	}
}//NVTransactionAttributeFilter class
