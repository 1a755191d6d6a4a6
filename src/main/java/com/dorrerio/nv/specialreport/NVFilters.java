/*
 * Defines the filter model that the report classes share. FilterCriteria and its nested detail
 * classes hold plain fields, which NVSpecialReportHandler fills from the request's filters JSON
 * with Gson whenever a report subclass declares no FilterCriteria of its own. execute first runs
 * the base setup of the time window. It then keeps the criteria in the filters field, where
 * subclasses such as NVHourlyEvent and NVSessionEvent read them after calling super.execute. Both
 * methods here return null and build no result themselves.
 */
package com.dorrerio.nv.specialreport;

import java.util.List;

import org.json.simple.JSONArray;

public class NVFilters extends NVSpecialReport
{
	/**
	 * Set only by execute, so it stays null until execute runs, and it also stays null when the
	 * handler passes no criteria object.
	 */
	FilterCriteria filters;

	/**
	 * These are the metric names a request can use; Gson matches the JSON string to a constant
	 * name exactly.
	 */
	enum Metrics
	{
		DomComplete, TimeToLoad, DomInteractiveTime, FirstByteTime, PerceivedRenderTime, TotalMetrics, TotalMetricsSilver
	}

	/**
	 * Gson fills these fields by name and does not call the setters, so each field name is the
	 * JSON key a request must use. Any field the request leaves out keeps its default below.
	 */
	public static class FilterCriteria
	{

		/**
		 * Falls back to TimeToLoad when the request names no metric.
		 */
		Metrics metric = Metrics.TimeToLoad;
		List<pageDetails> page;
		String groupBy;
		List<eventDetail> event;
		List<browserDetails> browser;
		List<DomainDetails> domain;
		List<storeDetails> store;

		/**
		 * Holds one grouping key, though FilterCriteria stores groupBy as a plain String field and
		 * not as this type.
		 */
		public static class groupByDetails
		{

			String groupBy = "";

			public String getGroupBy()
			{
				return groupBy;
			}

			public void setGroupBy(String groupBy)
			{
				this.groupBy = groupBy;
			}

		}

		/**
		 * Describes one page entry; NVSessionEvent joins the pageid values of the list into an SQL
		 * IN list.
		 */
		public static class pageDetails
		{
			String pageName = null;
			/**
			 * The value -1 marks an unset id, the same sentinel the other id fields use.
			 */
			int pageid = -1;
			/**
			 * Both baseline and goal default to 5.0 when the request omits them.
			 */
			double baseline = 5.0;
			double goal = 5.0;

			public String getPageName()
			{
				return pageName;
			}

			public void setPageName(String pageName)
			{
				this.pageName = pageName;
			}

			public int getPageid()
			{
				return pageid;
			}

			public void setPageid(int pageid)
			{
				this.pageid = pageid;
			}

			public double getBaseline()
			{
				return baseline;
			}

			public void setBaseline(double baseline)
			{
				this.baseline = baseline;
			}

			public double getGoal()
			{
				return goal;
			}

			public void setGoal(double goal)
			{
				this.goal = goal;
			}

		}

		public static class browserDetails
		{
			String browserName = null;
			String versions = null;
			int browserid = -1;

			public int getBrowserid()
			{
				return browserid;
			}

			public void setBrowserid(int browserid)
			{
				this.browserid = browserid;
			}

			public String getBrowserName()
			{
				return browserName;
			}

			public void setBrowserName(String browserName)
			{
				this.browserName = browserName;
			}

			public String getVersions()
			{
				return versions;
			}

			public void setVersions(String versions)
			{
				this.versions = versions;
			}
		}

		public static class DomainDetails
		{
			String domainName = null;
			String domains = null;

			public String getDomainName()
			{
				return domainName;
			}

			public void setDomainName(String domainName)
			{
				this.domainName = domainName;
			}

			public String getDomains()
			{
				return domains;
			}

			public void setDomains(String domains)
			{
				this.domains = domains;
			}
		}

		public static class storeDetails
		{
			int storeid = -1;
			int terminalid = -1;
			String storeType = null;

			public String getStoreType()
			{
				return storeType;
			}

			public void setStoreType(String storeType)
			{
				this.storeType = storeType;
			}

			public int getStoreid()
			{
				return storeid;
			}

			public void setStoreid(int storeid)
			{
				this.storeid = storeid;
			}

			public int getTerminalid()
			{
				return terminalid;
			}

			public void setTerminalid(int terminalid)
			{
				this.terminalid = terminalid;
			}

		}

		/**
		 * Describes one event entry: NVHourlyEvent puts eventid into its SQL IN list, and uses
		 * eventName as the row label and to match query rows.
		 */
		public static class eventDetail
		{
			int eventid = -1;
			String eventName = null;

			public int getEventid()
			{
				return eventid;
			}

			public void setEventid(int eventid)
			{
				this.eventid = eventid;
			}

			public String getEventName()
			{
				return eventName;
			}

			public void setEventName(String eventName)
			{
				this.eventName = eventName;
			}

		}

		public List<eventDetail> getEvent()
		{
			return event;
		}

		public void setEvent(List<eventDetail> event)
		{
			this.event = event;
		}

		public Metrics getMetric()
		{
			return metric;
		}

		public void setMetric(Metrics metric)
		{
			this.metric = metric;
		}

		public List<pageDetails> getPage()
		{
			return page;
		}

		public void setPage(List<pageDetails> page)
		{
			this.page = page;
		}

		public List<browserDetails> getBrowser()
		{
			return browser;
		}

		public List<DomainDetails> getDomain()
		{
			return domain;
		}

		public List<storeDetails> getStore()
		{
			return store;
		}

		public void setBrowser(List<browserDetails> browser)
		{
			this.browser = browser;
		}

		/**
		 * In the int fields below, -1 means no filter; NVSessionEvent adds its channel and eventid
		 * conditions only when those values differ from -1.
		 */
		int channel = -1;
		int contype = -1;
		String devicetype = null;
		String usersegment = null;
		String location = null;
		int osid = -1;
		/**
		 * bucketMode chooses hourly or daily bucketing in the reports. It has no default, so a
		 * request must supply it before those reports compare it.
		 */
		String bucketMode = null;
		/**
		 * The value 0 lets NVHourlyEvent.init pick its default bucket count: 24 in hourly mode and
		 * 7 otherwise.
		 */
		int bucketCounts = 0;
		int browserid = -1;

		int silver = -1;
		int eventid = -1;
		String OS = null;
		String navType = null;
		String applicationversion = "";

		public String getApplicationversion()
		{
			return applicationversion;
		}

		public void setApplicationversion(String applicationversion)
		{
			this.applicationversion = applicationversion;
		}

		public String getOS()
		{
			return OS;
		}

		public void setOS(String os)
		{
			this.OS = os;
		}

		public String getnavType()
		{
			return navType;
		}

		public void setnavType(String navType)
		{
			this.navType = navType;
		}

		public int getEventid()
		{
			return eventid;
		}

		public void setEventid(int eventid)
		{
			this.eventid = eventid;
		}

		public int getSilver()
		{
			return silver;
		}

		public void setSilver(int silver)
		{
			this.silver = silver;
		}

		public int getChannel()
		{
			return channel;
		}

		public void setChannel(int channel)
		{
			this.channel = channel;

		}

		/**
		 * This getter reads the contype field, so the JSON key for this filter is contype, not
		 * connection.
		 */
		public int getConnection()
		{
			return contype;
		}

		public void setConnection(int contype)
		{
			this.contype = contype;

		}

		public String getDevicetype()
		{
			return devicetype;
		}

		public void setDevicetype(String devicetype)
		{
			this.devicetype = devicetype;
		}

		public String getUsersegment()
		{
			return usersegment;
		}

		public void setUsersegment(String usersegment)
		{
			this.usersegment = usersegment;
		}

		public String getLocation()
		{
			return location;
		}

		public void setLocation(String location)
		{
			this.location = location;
		}

		public int getOsid()
		{
			return osid;
		}

		public void setOsid(int osid)
		{
			this.osid = osid;
		}

		public String getBucketMode()
		{
			return bucketMode;
		}

		public void setBucketMode(String bucketMode)
		{
			this.bucketMode = bucketMode;
		}

		public int getBucketCounts()
		{
			return bucketCounts;
		}

		public void setBucketCounts(int bucketCounts)
		{
			this.bucketCounts = bucketCounts;
		}

	}
	
	/**
	 * Runs the base setup first so the epoch-adjusted times and the report utility exist, then
	 * casts the criteria; an argument that is not a FilterCriteria throws ClassCastException here.
	 */
	public JSONArray execute(String startTime, String endTime, Object filters)
	{
		super.execute(startTime, endTime, filters);
		this.filters = (FilterCriteria) filters;
		return null;
	}

	public JSONArray getHeaders(Object filters)
	{
		super.getHeaders(filters);
		return null;
	}

}
