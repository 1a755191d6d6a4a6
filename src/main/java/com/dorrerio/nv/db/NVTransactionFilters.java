/*
 * Groups the four filter parts of a transaction query (time, transaction attributes, session
 * attributes and store) into one object that is passed around as a unit. The constructor builds a
 * fresh instance of each part, so a new filter set starts with no null part. The fields are public
 * and each setter replaces a whole part, so two filter sets can end up sharing one part object.
 */
package com.dorrerio.nv.db;

/*Structure for filter the data*/
public class NVTransactionFilters 
{

	public NVTimeFilter timeFilter;
	public NVTransactionAttributeFilter transactionFilter;
        public NVSessionAttributeFilter sessionAttributeFilter;
	public NVStoreFilter storeFilter;

	public NVTransactionFilters() {
		timeFilter = new NVTimeFilter();
		transactionFilter = new NVTransactionAttributeFilter();
		sessionAttributeFilter = new NVSessionAttributeFilter();
		storeFilter = new NVStoreFilter();
	}//constructor

	public NVStoreFilter getStoreFilter() {

		return storeFilter;
	}

	public void setStoreFilter(NVStoreFilter storeFilter) {

		this.storeFilter = storeFilter;
	}
								
	public NVTimeFilter getTimeFilter() 
	{
		return timeFilter;
	}

	public void setTimeFilter(NVTimeFilter timeFilter) 
	{
		this.timeFilter = timeFilter;
	}

	public NVTransactionAttributeFilter getTransactionFilter() 
	{
		return transactionFilter;
	}

	public void setTransactionFilter(NVTransactionAttributeFilter transactionFilter) 
	{
		this.transactionFilter = transactionFilter;
	}
	
        public NVSessionAttributeFilter getSessionAttributeFilter() 
        {
                return sessionAttributeFilter;
        }

        public void setSessionAttributeFilter(NVSessionAttributeFilter sessionAttributeFilter)
        {
                this.sessionAttributeFilter = sessionAttributeFilter;
        }//setSessionAttributeFilter

}//NVTransactionFilters class
