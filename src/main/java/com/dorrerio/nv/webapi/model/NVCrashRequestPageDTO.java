/*
 * JAXB root-element bean carrying one crash together with the session, page, browser and device
 * details around it; every accessor stores or returns its field unchanged. Many crash accessors
 * camel-case lowercase fields, such as getCrashTime over crashtime, so JAXB's default
 * public-member binding takes element names from the accessors. Two accessor pairs,
 * getExceptioncount and getExceptionCount, share the one exceptioncount field, so a write through
 * either is read back by both.
 */
package com.dorrerio.nv.webapi.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class NVCrashRequestPageDTO 
{
	/**
	 * sid, channelid and the session start, end and expiry times are Strings, so this class
	 * neither parses nor orders them.
	 */
	private String sid;
	private String sessionstarttime;
	private String sessionendtime;
	private String pageName;
	/**
	 * pageinstance, like the other int fields, reads 0 when never set, which a reader cannot tell
	 * apart from a real zero.
	 */
	private int pageinstance;
	private String channelid;
	/**
	 * crashtime alone is a long, unlike the String session times, so it is set and read as a
	 * number through getCrashTime and setCrashTime.
	 */
	private long crashtime;
    private String viewname;
    private String crashedfile;
    private String functionname;
    private String exceptionname;
    private String appname;
    /**
     * viewcount and exceptioncount are ints; exceptioncount is reached through two accessor pairs
     * further down.
     */
    private int viewcount;
	private String data;	
	private int exceptioncount;	
	private String crashreason;
	/**
	 * symbolicated is a String, not a boolean, and is returned exactly as set.
	 */
	private String symbolicated;
	private String exceptionmessage;
	private String entrypage;
	private String exitpage;
	/**
	 * duration is held as a String, so any arithmetic on it needs parsing by the caller.
	 */
	private String duration;
	private String clientip;
	private String location;
	private String loginid;
	private String event;
	private String browser;
	private String screenresolution;
	private String accesstype;
	/**
	 * monitorcolordepth and monitorpixeldepth are Strings, so numeric depths arrive and leave as
	 * text.
	 */
	private String monitorcolordepth;
	private String monitorpixeldepth;
	private String platform;
	private String useragent;
	private String browserlanguage;
	private String browserplugins;
	private String browsercname;
	/**
	 * devicetype, mobileappversion and mobileosversion sit alongside os, osVersion,
	 * devicemanufacturer and devicemodel as separate Strings, each with its own accessors, so none
	 * is derived from another.
	 */
	private String devicetype;
	private String mobileappversion;
	private String mobileosversion;
	private String appsessionid;
	private String clientsessionid2;
	private String sessionexpirytime;
	private int pagecount;
	/**
	 * storeid, terminalid and ordertotal are ints reading 0 until set.
	 */
	private int storeid;
	private int terminalid;
	private int ordertotal;
	private String associateid;
	private String application;
	/**
	 * applicationVersion, mobileCarrier, connectionType and osVersion keep camel-case field names,
	 * so their accessors and field names agree.
	 */
	private String applicationVersion;
	private String mobileCarrier;
	private String connectionType;
	private String os;
	private String osVersion;
	private String devicemanufacturer;
	private String devicemodel;
	private String crashReport;
	private String stacktraceid;
	
	
	
	/**
	 * Accessors from here to getOsVersion follow the lowercase field names, for example
	 * getSessionstarttime gives the property sessionstarttime.
	 */
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSessionstarttime() {
		return sessionstarttime;
	}

	public void setSessionstarttime(String sessionstarttime) {
		this.sessionstarttime = sessionstarttime;
	}

	public String getSessionendtime() {
		return sessionendtime;
	}

	public void setSessionendtime(String sessionendtime) {
		this.sessionendtime = sessionendtime;
	}

	/**
	 * pageName is the only camel-case field in this first run of accessors, giving the property
	 * pageName.
	 */
	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public int getPageinstance() {
		return pageinstance;
	}

	public void setPageinstance(int pageinstance) {
		this.pageinstance = pageinstance;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * This pair and getExceptionCount/setExceptionCount below both work on exceptioncount; by
	 * JavaBeans naming they form two properties, exceptioncount and exceptionCount, carrying one
	 * value.
	 */
	public int getExceptioncount() {
		return exceptioncount;
	}

	public void setExceptioncount(int exceptioncount) {
		this.exceptioncount = exceptioncount;
	}

	public String getEntrypage() {
		return entrypage;
	}

	public void setEntrypage(String entrypage) {
		this.entrypage = entrypage;
	}

	public String getExitpage() {
		return exitpage;
	}

	public void setExitpage(String exitpage) {
		this.exitpage = exitpage;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getClientip() {
		return clientip;
	}

	public void setClientip(String clientip) {
		this.clientip = clientip;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public String getScreenresolution() {
		return screenresolution;
	}

	public void setScreenresolution(String screenresolution) {
		this.screenresolution = screenresolution;
	}

	public String getAccesstype() {
		return accesstype;
	}

	public void setAccesstype(String accesstype) {
		this.accesstype = accesstype;
	}

	public String getMonitorcolordepth() {
		return monitorcolordepth;
	}

	public void setMonitorcolordepth(String monitorcolordepth) {
		this.monitorcolordepth = monitorcolordepth;
	}

	public String getMonitorpixeldepth() {
		return monitorpixeldepth;
	}

	public void setMonitorpixeldepth(String monitorpixeldepth) {
		this.monitorpixeldepth = monitorpixeldepth;
	}

	public String getUseragent() {
		return useragent;
	}

	public void setUseragent(String useragent) {
		this.useragent = useragent;
	}

	public String getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

	public String getMobileappversion() {
		return mobileappversion;
	}

	public void setMobileappversion(String mobileappversion) {
		this.mobileappversion = mobileappversion;
	}

	public String getMobileosversion() {
		return mobileosversion;
	}

	public void setMobileosversion(String mobileosversion) {
		this.mobileosversion = mobileosversion;
	}

	public String getAppsessionid() {
		return appsessionid;
	}

	public void setAppsessionid(String appsessionid) {
		this.appsessionid = appsessionid;
	}

	public String getClientsessionid2() {
		return clientsessionid2;
	}

	public void setClientsessionid2(String clientsessionid2) {
		this.clientsessionid2 = clientsessionid2;
	}

	public String getSessionexpirytime() {
		return sessionexpirytime;
	}

	public void setSessionexpirytime(String sessionexpirytime) {
		this.sessionexpirytime = sessionexpirytime;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public String getAssociateid() {
		return associateid;
	}

	public void setAssociateid(String associateid) {
		this.associateid = associateid;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	public String getMobileCarrier() {
		return mobileCarrier;
	}

	public void setMobileCarrier(String mobileCarrier) {
		this.mobileCarrier = mobileCarrier;
	}

	public String getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	/**
	 * From here on, accessors camel-case the lowercase fields, so the property names are
	 * crashTime, viewName, crashedFile and so on rather than the field names.
	 */
	public long getCrashTime() {
		return crashtime;
	}

	public void setCrashTime(long crashtime) {
		this.crashtime = crashtime;
	}

	public String getViewName() {
		return viewname;
	}

	public void setViewName(String viewname) {
		this.viewname = viewname;
	}

	public String getCrashedFile() {
		return crashedfile;
	}

	public void setCrashedFile(String crashedfile) {
		this.crashedfile = crashedfile;
	}

	public String getFunctionName() {
		return functionname;
	}

	public void setFunctionName(String functionname) {
		this.functionname = functionname;
	}

	public String getExceptionName() {
		return exceptionname;
	}

	public void setExceptionName(String exceptionname) {
		this.exceptionname = exceptionname;
	}

	public String getAppName() {
		return appname;
	}

	public void setAppName(String appname) {
		this.appname = appname;
	}

	public int getViewCount() {
		return viewcount;
	}

	public void setViewCount(int viewcount) {
		this.viewcount = viewcount;
	}

	/**
	 * Second pair over exceptioncount: setting 3 here makes getExceptioncount return 3 as well,
	 * and the reverse.
	 */
	public int getExceptionCount() {
		return exceptioncount;
	}

	public void setExceptionCount(int exceptioncount) {
		this.exceptioncount = exceptioncount;
	}

	public String getCrashReason() {
		return crashreason;
	}

	public void setCrashReason(String crashreason) {
		this.crashreason = crashreason;
	}

	public String getSymbolicated() {
		return symbolicated;
	}

	public void setSymbolicated(String symbolicated) {
		this.symbolicated = symbolicated;
	}

	public String getDeviceManufacturer() {
		return devicemanufacturer;
	}

	public void setDeviceManufacturer(String devicemanufacturer) {
		this.devicemanufacturer = devicemanufacturer;
	}

	public String getDeviceModel() {
		return devicemodel;
	}

	public void setDeviceModel(String devicemodel) {
		this.devicemodel = devicemodel;
	}

	/**
	 * crashReport is the one camel-case field in this run, so getCrashReport matches its field
	 * directly.
	 */
	public String getCrashReport() {
		return crashReport;
	}

	public void setCrashReport(String crashReport) {
		this.crashReport = crashReport;
	}

	public String getExceptionMessage() {
		return exceptionmessage;
	}

	public void setExceptionMessage(String exceptionmessage) {
		this.exceptionmessage = exceptionmessage;
	}

	/**
	 * stacktraceid is exposed as getStackTraceId and setStackTraceId, giving the property
	 * stackTraceId; like every field here it stays null or 0 until set, since the class uses the
	 * implicit no-argument constructor.
	 */
	public String getStackTraceId() {
		return stacktraceid;
	}

	public void setStackTraceId(String stacktraceid) {
		this.stacktraceid = stacktraceid;
	}

}
