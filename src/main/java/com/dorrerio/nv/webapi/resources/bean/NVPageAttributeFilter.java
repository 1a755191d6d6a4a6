/*
 * Holds per-page filter values: sid and page identifiers, a set of timing strings, HTTP and
 * navigation codes, host, channel, cookie, URL and containing-page strings, each behind a plain
 * getter and setter. Strings start as empty strings and the four numeric fields start at -1, so a
 * fresh instance never returns null or Java's zero default. Setters store whatever they receive,
 * null included, with no parsing, range check or link between fields, so calls can happen in any
 * order.
 */
package com.dorrerio.nv.webapi.resources.bean;

public class NVPageAttributeFilter {

	/**
	 * Sets nothing itself; every field gets its value from its initializer, "" for strings and -1
	 * for pageinstance, httpresponseCode, navigationType and status.
	 */
	public NVPageAttributeFilter() {

	}

	private String sid = "";
	private String page = "";
	/**
	 * Starts at -1 rather than 0, so a value that was never set can be told apart from an explicit
	 * 0, as long as no caller stores -1 itself.
	 */
	private int pageinstance = -1;
	/**
	 * Timing values from here on are Strings, not numbers; this class neither parses them nor
	 * checks units or ranges, so whatever format they hold is interpreted only by the code reading
	 * the filter.
	 */
	private String navigationStartTime = "";
	private String redirectionCount  = "";
	private String redirectionDuration  = "";
	private String cachelookupTime  = "";
	private String fetchTime  = "";
	private String dnsTime  = "";
	private String connectionTime  = "";
	private String secureConnectionTime  = "";
	private String firstByteTime  = "";
	private String responseTime  = "";	
	private String unloadTime  = "";
	private String domTime   = "";
	private String contentLoadTime   = "";
	private String loadEventTime   = "";
	private String backEndTime   = "";
	private String networkTime   = "";
	private String frontEndTime   = "";
	/**
	 * pageName is stored separately from page above; setting one does not change the other.
	 */
	private String pageName   = "";
	private String flowpathinstances = "";
        /**
         * Numeric codes default to -1; navigationType is a long while httpresponseCode and status
         * are ints, so their setters accept different ranges.
         */
        private int httpresponseCode = -1;
        private long navigationType   = -1;
	private String hostName   = "";
        private int status   = -1;
	private String channel   = "";
	private String cookie   = "";
        /**
         * perceivedRenderTime and domInteractiveTime are Strings like the other timings and start
         * empty.
         */
        private String perceivedRenderTime="";
        private String domInteractiveTime="";
        private String events="";
        private String pageUrl="";
        private String referrerUrl="";
        /**
         * containingPage and nonContainingPage are independent strings; nothing here stops both
         * being set, or the same value appearing in each.
         */
        private String containingPage="";
        private String nonContainingPage="";
	private String pageLoadTime="";
	private String domCompleteTime="";

	public String getSid() {
		return sid;
	}

	/**
	 * Accepts null, which replaces the "" default so getSid then returns null; the other String
	 * setters behave the same way.
	 */
	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public int getPageinstance() {
		return pageinstance;
	}

	/**
	 * Any int is stored, including -1, which then looks the same as a never-set value.
	 */
	public void setPageinstance(int pageinstance) {
		this.pageinstance = pageinstance;
	}

	public String getNavigationStartTime() {
		return navigationStartTime;
	}

	public void setNavigationStartTime(String navigationStartTime) {
		this.navigationStartTime = navigationStartTime;
	}

	public String getRedirectionCount() {
		return redirectionCount;
	}

	public void setRedirectionCount(String redirectionCount) {
		this.redirectionCount = redirectionCount;
	}

	public String getRedirectionDuration() {
		return redirectionDuration;
	}

	public void setRedirectionDuration(String redirectionDuration) {
		this.redirectionDuration = redirectionDuration;
	}

	public String getCachelookupTime() {
		return cachelookupTime;
	}

	public void setCachelookupTime(String cachelookupTime) {
		this.cachelookupTime = cachelookupTime;
	}

	public String getFetchTime() {
		return fetchTime;
	}

	public void setFetchTime(String fetchTime) {
		this.fetchTime = fetchTime;
	}

	public String getDnsTime() {
		return dnsTime;
	}

	public void setDnsTime(String dnsTime) {
		this.dnsTime = dnsTime;
	}

	public String getConnectionTime() {
		return connectionTime;
	}

	public void setConnectionTime(String connectionTime) {
		this.connectionTime = connectionTime;
	}

	public String getSecureConnectionTime() {
		return secureConnectionTime;
	}

	public void setSecureConnectionTime(String secureConnectionTime) {
		this.secureConnectionTime = secureConnectionTime;
	}

	public String getFirstByteTime() {
		return firstByteTime;
	}

	public void setFirstByteTime(String firstByteTime) {
		this.firstByteTime = firstByteTime;
	}

	public String getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(String responseTime) {
		this.responseTime = responseTime;
	}

	public String getUnloadTime() {
		return unloadTime;
	}

	public void setUnloadTime(String unloadTime) {
		this.unloadTime = unloadTime;
	}

	public String getDomTime() {
		return domTime;
	}

	public void setDomTime(String domTime) {
		this.domTime= domTime;
	}

	public String getContentLoadTime() {
		return contentLoadTime;
	}

	public void setContentLoadTime(String contentLoadTime) {
		this.contentLoadTime = contentLoadTime;
	}

	public String getLoadEventTime() {
		return loadEventTime;
	}

	public void setLoadEventTime(String loadEventTime) {
		this.loadEventTime = loadEventTime;
	}

	public String getBackEndTime() {
		return backEndTime;
	}

	public void setBackEndTime(String backEndTime) {
		this.backEndTime = backEndTime;
	}

	public String getNetworkTime() {
		return networkTime;
	}

	public void setNetworkTime(String networkTime) {
		this.networkTime = networkTime;
	}

	public String getFrontEndTime() {
		return frontEndTime;
	}

	public void setFrontEndTime(String frontEndTime) {
		this.frontEndTime = frontEndTime;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName= pageName;
	}

	public String getFlowpathinstances() {
		return flowpathinstances;
	}

	public void setFlowpathinstances(String flowpathinstances) {
		this.flowpathinstances = flowpathinstances;
	}

	public int getHttpresponseCode() {
		return httpresponseCode;
	}

	public void setHttpresponseCode(int httpresponseCode) {
		this.httpresponseCode = httpresponseCode;
	}

	/**
	 * Returns a long; assigning it to an int needs an explicit cast, unlike the other code
	 * getters.
	 */
	public long getNavigationType() {
		return navigationType;
	}

	public void setNavigationType(long navigationType) {
		this.navigationType = navigationType;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * The cookie string is stored and returned as given, with no parsing into name and value
	 * pairs.
	 */
	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie= cookie;
	}

        public String getPerceivedRenderTime() {
                return perceivedRenderTime;
        }

        public void setPerceivedRenderTime(String perceivedRenderTime) {
                this.perceivedRenderTime = perceivedRenderTime;
        }

        public String getDomInteractiveTime() {
                return domInteractiveTime;
        }

        public void setDomInteractiveTime(String domInteractiveTime) {
                this.domInteractiveTime = domInteractiveTime;
        }

        /**
         * events is a single String, like the events filter in NVHttpFilterSPA, but defaults to ""
         * instead of null.
         */
        public String getEvents() {
                return events;
        }

        public void setEvents(String events) {
                this.events = events;
        }

	public String getPageUrl() {
                return pageUrl;
        }

        public void setPageUrl(String pageUrl) {
                this.pageUrl = pageUrl;
        }

	public String getReferrerUrl() {
                return referrerUrl;
        }

        public void setReferrerUrl(String referrerUrl) {
                this.referrerUrl= referrerUrl;
        }

	public String getContainingPage() {
                return containingPage;
        }

        public void setContainingPage(String containingPage) {
                this.containingPage= containingPage;
        }

	public String getNonContainingPage() {
                return nonContainingPage;
        }

        public void setNonContainingPage(String nonContainingPage) {
                this.nonContainingPage= nonContainingPage;
        }
	
	/**
	 * pageLoadTime and domCompleteTime are separate from loadEventTime and domTime above; each has
	 * its own field and setter.
	 */
	public String getPageLoadTime() {
                return pageLoadTime;
        }

        public void setPageLoadTime(String pageLoadTime) {
                this.pageLoadTime= pageLoadTime;
        }

	public String getDomCompleteTime() {
                return domCompleteTime;
        }

        public void setDomCompleteTime(String domCompleteTime) {
                this.domCompleteTime= domCompleteTime;
        }
}
