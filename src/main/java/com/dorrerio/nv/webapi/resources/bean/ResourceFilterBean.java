/*
 * Gathers the query-string values of one web API call into a single mutable holder, along with the
 * servlet request that carried them. The JAX-RS runtime builds the bean and fills each annotated
 * field from the query parameter named in its annotation, converting the text to int or boolean
 * where the field type asks for it. Code that receives the bean then reads the values through the
 * accessors and may overwrite any of them through the setters. No method here checks, trims or
 * relates one value to another, so every format or range rule is left to the code that reads them.
 */
package com.dorrerio.nv.webapi.resources.bean;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

/**
 * No constructor is declared, so the class has the implicit public no-argument one that JAX-RS
 * uses to create the bean before injecting fields. Adding a constructor with arguments without
 * also declaring a no-argument one would stop the runtime from building it.
 */
public class ResourceFilterBean {

	/**
	 * Parameter names are matched case-sensitively, so "columnIndex" in the URL fills this field
	 * while "columnindex" leaves it null.
	 */
	@QueryParam("columnIndex")
	private String columnIndex;

     @QueryParam("reportType")
	private String reportType;

    @QueryParam("strOperName")
	private String strOperName;

    @QueryParam("product")
	private String product;

    /**
     * As a primitive this reads 0 when the parameter is absent, so a missing value and an explicit
     * 0 look the same to callers. Text that cannot be converted to an int fails during injection,
     * which JAX-RS reports as a 404 response before any code sees this bean.
     */
    @QueryParam("updateid")
	private int updateid;

    /**
     * Kept as raw text with no parsing here, so the time format is whatever the caller and the
     * code reading startTime and endTime agree on.
     */
    @QueryParam("startTime")
	private String startTime ;

	@QueryParam("endTime")
	private String endTime ;
	
	@QueryParam("last")
	private String last;

	@QueryParam("filterCriteria")
	private String filterCriteria ;

	/**
	 * limit and offset both read 0 when absent; for example "?limit=50" gives limit 50 and offset
	 * 0. No method here treats 0 or negative values specially.
	 */
	@QueryParam("limit")
	private int limit ;

	@QueryParam("offset")
	private int offset ;
	@QueryParam("channel")
	private String channel;

	@QueryParam("page")
	private String page;

	@QueryParam("sessionid")
	private String sessionid;

	/**
	 * This int, filled from "pageInstance", and the String filled from "pageinstance" further down
	 * are two separate parameters that differ only in letter case. A URL that sends one leaves the
	 * other at 0 or null.
	 */
	@QueryParam("pageInstance")
	private int pageInstance;

	@QueryParam("opcode")

	private String opcode;

	/**
	 * Starts false when the bean is constructed. The text is converted with Boolean's usual rules,
	 * where only "true" in any letter case gives true, so "1" or "yes" give false.
	 */
	@QueryParam("active")
	private boolean active = false;

	/**
	 * Public and with no accessors, so other code reads and writes it directly. A newly built
	 * instance holds the empty string.
	 */
	@QueryParam("filterString")
	public String filterString = "";

	@Context
	private HttpServletRequest request;

	@QueryParam("redirecturl")
	private String redirecturl = "";

	@QueryParam("appsessionid")
	private String appsessionid;

	/**
	 * Starts true when the bean is constructed, unlike the other boolean fields here, which start
	 * false.
	 */
	@QueryParam("insertInDB")
	private boolean insertInDB = true;

	/**
	 * exporttype and timezoneflag are public and also have accessors below. A direct write to the
	 * field and a setter call change the same value.
	 */
	@QueryParam("exporttype")
	public String exporttype = "";

	@QueryParam("timezoneflag")
	public String timezoneflag = "";

	@QueryParam("type")
	private String type;

	@QueryParam("sid")
	private String sid;

	/**
	 * The URL name "appVersionId" differs from the field name. Renaming the field is harmless, but
	 * changing the annotation string changes which parameter is read.
	 */
	@QueryParam("appVersionId")
	private String appversionid;

	@QueryParam("name")
	private String name;

	@QueryParam("mode")
	private String mode;

	@QueryParam("value1")
	private String value1;

	@QueryParam("value2")
	private String value2;

	/**
	 * Filled from "varid" in lower case and exposed through getVarId and setVarId.
	 */
	@QueryParam("varid")
	private int varId; 

	@QueryParam("ids")
	private String ids; 

	@QueryParam("description")
	private String description; 

	/**
	 * Read and written through getStrugglingEvent and setStrugglingEvent, not through accessors
	 * named after the field. It reads 0 when absent.
	 */
	@QueryParam("strugglingflag")
	private int strugglingflag; 

	/**
	 * Exposed through getIcons and setIcons.
	 */
	@QueryParam("icon")
	private String icon; 

	@QueryParam("goal")
	private int goal; 

	/**
	 * Exposed through getPageMethod and setPageMethod.
	 */
	@QueryParam("pagenamemethod")
	private String pagenamemethod;

	@QueryParam("pattern")
	private String pattern;

	@QueryParam("variablename")
	private String variablename;

	@QueryParam("completeurlflag")
	private String completeurlflag;

	@QueryParam("encryptflag")
	private String encryptflag;

	@QueryParam("arg1")
	private String arg1;

	@QueryParam("arg2")
	private String arg2;

	@QueryParam("activech")
	private String activech;

	@QueryParam("cpname")
	private String cpname;

	@QueryParam("startstring")
	private String startstring;

	@QueryParam("endstring")
	private String endstring;

	@QueryParam("eventname")
	private String eventname;

	@QueryParam("searchtext")
	private String searchtext;

	@QueryParam("fail")
	private String fail;

	/**
	 * The parameter name starts with a capital R, so a URL must send "Radioval" exactly.
	 */
	@QueryParam("Radioval")
	private String Radioval;

	@QueryParam("oparg")
	private String oparg;

	@QueryParam("scope")
	private String scope;

	@QueryParam("searchregexp")
	private String searchregexp;

	@QueryParam("searchic")
	private String searchic;

	@QueryParam("startstringregexp")
	private String startstringregexp;

	@QueryParam("startstringic")
	private String startstringic;

	@QueryParam("endstringregexp")
	private String endstringregexp;

	@QueryParam("endstringic")
	private String endstringic;

	@QueryParam("entityname")
	private String entityname;

	@QueryParam("entitytype")
	private String entitytype;

	@QueryParam("subversion")
	private String subversion;
	
	@QueryParam("subversiondisplayname")
	private String subversiondisplayname;

	@QueryParam("trendlist")
	private String trendlist;

	@QueryParam("selector")
	private String selector;

        /**
         * Starts false when the bean is constructed. Its getter is getSlaveOnly rather than an
         * is-prefixed name.
         */
        @QueryParam("slaveOnly")
	private boolean slaveOnly = false;

	@QueryParam("usersegmentid")
	private String usersegmentid;

	@QueryParam("checkoutfunnelflag")
	private String checkoutfunnelflag;

	@QueryParam("bpname")
	private String bpname;

	@QueryParam("bppositionlist")
	private String bppositionlist;

	@QueryParam("bppagelist")
	private String bppagelist;

	@QueryParam("sesLoginName")
	private String sesLoginName;

	@QueryParam("bucketMode")
	private String bucketMode;

	@QueryParam("reportName")
	private String reportName;

	/**
	 * As a primitive this is false when the parameter is absent. The accessors below box and unbox
	 * it as Boolean.
	 */
	@QueryParam("dateColumnFlag")
	private boolean dateColumnFlag;
	@QueryParam("path")
	private String path;
        
	@QueryParam("replayFilepath")
	private String replayFilepath;

	/**
	 * callbackId, versionId, slaveid and the other int fields below all read 0 when their
	 * parameter is absent.
	 */
	@QueryParam("callbackId")
	private int callbackId;

     @QueryParam("versionId")
	private int versionId;

     @QueryParam("versionName")
	private String versionName;

	/**
	 * Holds whatever the caller put in the "remoteAddress" parameter. The address the connection
	 * actually came from is available separately through the injected request's getRemoteAddr.
	 */
	@QueryParam("remoteAddress")
	private String remoteAddress;

	@QueryParam("formName")
	private String formName;

	@QueryParam("slaveid")
	private int slaveid;

        @QueryParam("enable")
	private int enable;

        @QueryParam("processolddata")
	private int processolddata;

        @QueryParam("progressinterval")
	private int progressinterval;

        /**
         * The mla...enable values are ints, while their matching ...progressinterval values are
         * Strings. The per-period intervals therefore pass on as raw text with no numeric
         * conversion, unlike progressinterval above.
         */
        @QueryParam("mladayenable")
	private int mladayenable;

        @QueryParam("mladayprogressinterval")
	private String mladayprogressinterval;

        @QueryParam("mlamonthenable")
	private int mlamonthenable;

        @QueryParam("mlamonthprogressinterval")
	private String mlamonthprogressinterval;

        @QueryParam("mlaweekenable")
	private int mlaweekenable;

        @QueryParam("mlaweekprogressinterval")
	private String mlaweekprogressinterval;

        @QueryParam("cronexpression")
	private String cronexpression;

	@QueryParam("aprof_file")
	private String aprof_file;
	
	@QueryParam("rules")
	private String rules;

	@QueryParam("match")
	private String match;

	@QueryParam("testRun")
	private String testRun;

	@QueryParam("ndSessionId")
	private String ndSessionId;

        @QueryParam("nvSessionId")
	private String nvSessionId;

        @QueryParam("requestType")
	private String requestType;

        /**
         * JAX-RS hands query values over URL-decoded by default, so this holds the decoded text
         * exactly as received. Nothing here checks that it is a well-formed URL.
         */
        @QueryParam("url")
	private String url;

        /**
         * Separate from the int "pageInstance" field; this String is what getpageinstance returns.
         */
        @QueryParam("pageinstance")
	private String pageinstance;

        @QueryParam("flowpathid")
	private String flowpathid;

        @QueryParam("currentPage")
	private String currentPage;

	@QueryParam("devicetype")
	private String devicetype;

	@QueryParam("snapshotid")
	private String snapshotid;

	@QueryParam("frameid")
	private String frameid;

	@QueryParam("index")
	private String index;

	@QueryParam("partitionId")
        private String partitionId;

        @QueryParam("isFromFeedback")
        private String isFromFeedback;

	@QueryParam("duration")
	private String duration;

	/**
	 * The parameter name begins with upper-case "DOM", and case must match for it to be filled.
	 */
	@QueryParam("DOMComplete")
	private String DOMComplete;

     	@QueryParam("reqlimit")
	private String reqlimit;

     	/**
     	 * Kept as text rather than boolean, so any meaning given to values such as "true" is
     	 * decided by whoever reads getisAdminUser.
     	 */
     	@QueryParam("isAdminUser")
	private String isAdminUser;

	@QueryParam("storeid")
	private String storeid;

	/**
	 * Read through getTaskId. No method here writes it, so it holds the injected value or 0.
	 */
	@QueryParam("taskId")
	private int taskId;

	@QueryParam("requestString")
	private String requestString = "";

	@QueryParam("username")
	private String username;

	@QueryParam("channelid")
	private String channelid;

	/**
	 * st and et are separate from startTime and endTime. A request may send either pair, and the
	 * bean keeps both unchanged.
	 */
	@QueryParam("st")
	private String st;

	@QueryParam("et")
	private String et ;

	@QueryParam("timeType")
	private String timeType ;

	@QueryParam("productKey")
	private String productKey ;

	@QueryParam("exitorclickmapflag")
	private String exitorclickmapflag ;

	/**
	 * Stored as the int received, or 0 when absent. No bits are tested or combined here.
	 */
	@QueryParam("tagMask")
	private int tagMask;

	public String getexitorclickmapflag() {
		return exitorclickmapflag;
	}

	public void setexitorclickmapflag(String exitorclickmapflag) {
		this.exitorclickmapflag = exitorclickmapflag;
	}


	public String getproductKey() {
		return productKey;
	}

	public void setproductKey(String productKey) {
		this.productKey = productKey;
	}

	public String getTimeType() {
		return timeType;
	}

	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getEt() {
		return et;
	}

	public void setEt(String et) {
		this.et = et;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRequestString() {
		return requestString;
	}

	public void setRequestString(String requestString) {
		this.requestString = requestString;
	}

   /**
    * Returns the raw text, or null when the parameter was not sent.
    */
   public String getisAdminUser() {
		return isAdminUser;
	}

	public void setisAdminUser(String isAdminUser) {
		this.isAdminUser = isAdminUser;
	}

   public String getreqlimit() {
		return reqlimit;
	}

	public void setreqlimit(String reqlimit) {
		this.reqlimit = reqlimit;
	}

	public String getduration() {
		return duration;
	}

	public void setduration(String duration) {
		this.duration = duration;
	}

	public String getDOMComplete() {
		return DOMComplete;
	}

	/**
	 * Stores the given text as the DOMComplete value unchanged.
	 */
	public void setDOMComplete(String s) {
		this.DOMComplete = s;
	}

		public String getisFromFeedback() {
		return isFromFeedback;
	}

	public void setisFromFeedback(String isFromFeedback) {
		this.isFromFeedback = isFromFeedback;
	}

	public String getpartitionId() {
		return partitionId;
	}

	public void setpartitionId(String partitionId) {
		this.partitionId = partitionId;
	}

	public String getindex() {
		return index;
	}

	public void setindex(String index) {
		this.index = index;
	}

	public String getsnapshotid() {
		return snapshotid;
	}

	public void setsnapshotid(String snapshotid) {
		this.snapshotid = snapshotid;
	}

	public String getframeid() {
		return frameid;
	}

	public void setframeid(String frameid) {
		this.frameid = frameid;
	}

	public String getcurrentPage() {
		return currentPage;
	}

	public void setcurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public String getdevicetype() {
		return devicetype;
	}

	public void setdevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

	public String getflowpathid() {
		return flowpathid;
	}

	public void setflowpathid(String flowpathid) {
		this.flowpathid = flowpathid;
	}

	public String getpageinstance() {
		return pageinstance;
	}

	public void setpageinstance(String pageinstance) {
		this.pageinstance = pageinstance;
	}

	public String gettestRun() {
		return testRun;
	}

	public void settestRun(String testRun) {
		this.testRun = testRun;
	}

	public String getndSessionId() {
		return ndSessionId;
	}

	public void setndSessionId(String ndSessionId) {
		this.ndSessionId = ndSessionId;
	}

	public String getnvSessionId() {
		return nvSessionId;
	}

	public void setnvSessionId(String nvSessionId) {
		this.nvSessionId = nvSessionId;
	}

	public String getrequestType() {
		return requestType;
	}

	public void setrequestType(String requestType) {
		this.requestType = requestType;
	}

   public String geturl() {
		return url;
	}

	public void seturl(String url) {
		this.url = url;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	/**
	 * Returns the int from "pageInstance", not the String from "pageinstance" that getpageinstance
	 * returns.
	 */
	public int getPageInstance() {
		return pageInstance;
	}

	public void setPageInstance(int pageInstance) {
		this.pageInstance = pageInstance;
	}


	public String getExporttype() {
		return exporttype;
	}
	public void setExporttype(String exporttype) {
		this.exporttype = exporttype;
	}
	public String getTimezoneFlag() {
		return timezoneflag;
	}
	public void setTimezoneFlag(String timezoneflag) {
		this.timezoneflag = timezoneflag;
	}
	public String getSessionid() {
		return sessionid;
	}
	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}
   
	/**
	 * Returns 0 when no limit parameter came in. Callers decide whether 0 means none or unlimited.
	 */
	public int getLimit () {
		return limit;
	}
	
	public void setLimit (int limit) {
		this.limit = limit;
	}
   	/**
   	 * Returns 0 when no offset parameter came in.
   	 */
   	public int getOffset () {
		return offset;
	}
	public void setOffset (int offset) {
		this.offset = offset;
	}
	
   public String getStartTime () {
		return startTime;
	}
	public void setStartTime (String startTime) {
		this.startTime = startTime;
	}
	
   public String getEndTime () {
		return endTime;
	}
	public void setEndTime (String endTime) {
		this.endTime = endTime;
	}
	
     public String getFilterCriteria () {
		return filterCriteria;
	}
	public void setFilterCriteria (String filterCriteria) {
		this.filterCriteria = filterCriteria;
	}

	public String getChannel () {
		return channel;
	}
	public void setChannel (String channel) {
		this.channel = channel;
	}
	 public String getPage (){
		return page;
	}
	public void setPage (String page) {
		this.page = page;
	}
	 public String getOpcode () {
		return opcode;
	}
	public void setOpcode (String opcode) {
		this.opcode = opcode;
	}
    
	   /**
	    * Uses the is-prefixed accessor form for a boolean, unlike getSlaveOnly.
	    */
	   public boolean isActive () {
		return active;
	}
	public void setActive (boolean active) {
		this.active = active;
	}

	public String getcolumnIndex () {
		return columnIndex;
	}
	public void setcolumnIndex (String columnIndex) {
		this.columnIndex = columnIndex;
	}
	public void setLast(String last) {
    	this.last = last;
  	}

  	public String getLast() {
    	return last;
  	}
  	//part for redircturl
  	public String getRedirecturl () {
    	// Returns the stored value unchanged. Nothing here checks that it is a URL or where it
    	// points.
    	return redirecturl;
    }

    public void setRedirecturl (String redirecturl) {
    	this.redirecturl = redirecturl;
    }
	public HttpServletRequest getRequest() {
		return request;
	}
	/**
	 * Overwrites the injected request, and later getRequest calls return the object passed in.
	 */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

  public String getAppSessionId() {
    return appsessionid;
  }

  public void setAppSessionId(String appsessionid) {
    this.appsessionid = appsessionid;
  }

  /**
   * Stays true unless the "insertInDB" parameter or this setter sets false.
   */
  public boolean isInsertInDB() {
    return insertInDB;
  }

  public void setInsertInDB(boolean insertInDB) {
    this.insertInDB = insertInDB;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getSid() {
    return sid;
  }

  public void setSid(String sid) {
    this.sid = sid;
  }

  public String getAppVersionId() {
    return appversionid;
  }

  public void setAppVersionId(String appversionid) {
    this.appversionid = appversionid;
  }

  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }
  public String getValue1() {
    return value1;
  }

  public void setValue1(String value1) {
    this.value1 = value1;
  }

  public String getValue2() {
    return value2;
  }
   public void setValue2(String value2) {
    this.value2 = value2;
  }

  public int getVarId() {
    return varId;
  }
   public void setVarId(int varId) {
    this.varId = varId;
  }

   public String getIds() {
    return ids;
  }
   public void setIds(String ids) {
    this.ids = ids;
  }

   public String getDescription() {
    return description;
  }
   public void setDescription(String description) {
    this.description = description;
  }

   /**
    * Returns the strugglingflag field, filled from the "strugglingflag" parameter.
    */
   public int getStrugglingEvent() {
    return strugglingflag;
  }
   public void setStrugglingEvent(int strugglingflag) {
    this.strugglingflag = strugglingflag;
  }

  /**
   * Returns the single icon string held in the icon field.
   */
  public String getIcons() {
    return icon;
  }
   public void setIcons(String icon) {
    this.icon = icon;
  }
  
   public int getGoal() {
    return goal;
  }
   public void setGoal(int goal) {
    this.goal = goal;
  }
 public void setPageMethod(String pagenamemethod){
   this.pagenamemethod = pagenamemethod;
  }
  
  /**
   * Returns the value of the "pagenamemethod" parameter.
   */
  public  String getPageMethod(){
    return pagenamemethod ;
  }
  public void setPattern(String pattern){
   this.pattern = pattern;
  }
  
  public  String getPattern(){
    return pattern ;
  }

  public void setVariableName(String variablename){
   this.variablename = variablename;
  }
  
  public  String getVariableName(){
    return variablename ;
  }

  public  String getEncryptflag(){
    return encryptflag ;
  }

  public void setEncryptflag(String encryptflag){
    this.encryptflag = encryptflag ;

  }
  
 public void setArg1(String arg1){
   this.arg1 = arg1;
  }
  
  public  String getArg1(){
    return arg1 ;
  }
 public void setArg2(String arg2){
   this.arg2 = arg2;
  }
  
  public  String getArg2(){
    return arg2 ;
  }

 public void setActivech(String activech){
   this.activech = activech;
  }
  
  public  String getActivech(){
    return activech ;
  }

 public void setCpName(String cpname){
   this.cpname = cpname;
  }
  
  public  String getCpName(){
    return cpname ;
  }
 
 public void setStartString(String startstring){
   this.startstring = startstring;
  }
  
  /**
   * Returns startstring, the value from "startstring"; its matching setter is setStartString.
   */
  public  String getSartString(){
    return startstring ;
  }
  
  public void setEndString(String endstring){
   this.endstring = endstring;
  }
  
  public  String getEndString(){
    return endstring ;
  }

 public void setEventName(String eventname){
   this.eventname = eventname;
  }
  
  public  String getEventName(){
    return eventname ;
  }

 public void setSearchText(String searchtext){
   this.searchtext = searchtext;
  }
  
  public  String getSearchText(){
    return searchtext ;
  }
  
 public void setFail(String fail){
   this.fail = fail;
  }
  
  public  String getFail(){
    return fail ;
  }

 public void setRadioval(String Radioval){
   this.Radioval = Radioval;
  }
  
  public  String getRadioval(){
    return Radioval ;
  }

 public void setOparg(String oparg){
   this.oparg = oparg;
  }
  
  public  String getOparg(){
    return oparg ;
  }
 public void setScope(String scope){
   this.scope = scope;
  }
  
  public  String getScope(){
    return scope ;
  }
 
 public void setSearchregexp(String searchregexp){
   this.searchregexp = searchregexp;
  }
  
  public  String getSearchregexp(){
    return searchregexp ;
  }

  public void setSearchic(String searchic){
   this.searchic = searchic;
  }
  
  public  String getSearchic(){
    return searchic ;
  }

public void setStartstringregexp(String startstringregexp){
   this.startstringregexp = startstringregexp;
  }
  
  public  String getStartstringregexp(){
    return startstringregexp ;
  }
  
  public void setStartstringic(String startstringic){
   this.startstringic = startstringic;
  }
  
  public  String getStartstringic(){
    return startstringic ;
  }

public void setEndstringregexp(String endstringregexp){
   this.endstringregexp = endstringregexp;
  }
  
  public  String getEndstringregexp(){
    return endstringregexp ;
  }

public void setEndstringic(String endstringic){
   this.endstringic = endstringic;
  }
  
  public  String getEndstringic(){
    return endstringic ;
  }
   
	public String getEntityname() {
		return entityname;
	}

	public void setEntityname(String entityname) {
		this.entityname = entityname;
	}
	
	public String getSubversion() {
		return subversion;
	}

	public void setSubversion(String subversion) {
		this.subversion = subversion;
	}
	
	public String getSubversiondisplayname() {
		return subversiondisplayname;
	}

	public void setSubversiondisplayname(String subversiondisplayname) {
		this.subversiondisplayname = subversiondisplayname;
	}
   
	public String getEntitytype() {
		return entitytype;
	}

	public void setEntitytype(String entitytype) {
		this.entitytype = entitytype;
	}


	public void setTrendList(String trendlist){
   this.trendlist = trendlist;
  }
  
  public  String getTrendList(){
    return trendlist ;
  }

  public void setSelector(String selector){
   this.selector = selector;
  }
  
  public  String getSelector(){
    return selector ;
  }

  /**
   * Returns the primitive directly, so the result is never null.
   */
  public boolean getSlaveOnly(){
	return slaveOnly;
  }

  public void setSlaveOnly(boolean slaveOnly)
  {
   	this.slaveOnly = slaveOnly;  
  }

  
  public void setCompleteUrlFlag(String completeurlflag){
   this.completeurlflag = completeurlflag;
  }
  
  public  String getCompleteUrlFlag(){
    return completeurlflag ;
  }

  /**
   * Writes usersegmentid, which getUsersegmentId reads back.
   */
  public void setgetUsersegmentId(String usersegmentid){
   this.usersegmentid = usersegmentid;
  }
  
  public  String getUsersegmentId(){
    return usersegmentid ;
  }

  public void setBpName(String bpname){
   this.bpname = bpname;
  }
  
  public  String getBpName(){
    return bpname ;
  }
 
  public void setBppagelist(String bppagelist){
   this.bppagelist = bppagelist;
  }
  
  public  String getBppagelist(){
    return bppagelist ;
  }

  public void setbppositionlist(String bppositionlist){
   this.bppositionlist = bppositionlist;
  }
  
  public  String getbppositionlist(){
    return bppositionlist ;
  }

 
  public void setCheckoutFunnelFlag(String checkoutfunnelflag){
   this.checkoutfunnelflag = checkoutfunnelflag;
  }
  
  public  String getCheckoutFunnelFlag(){
    return checkoutfunnelflag ;
  }

  public void setSesLoginName(String sesLoginName){
   this.sesLoginName = sesLoginName;
  }
  
  public  String getSesLoginName(){
    return sesLoginName ;
  }
  
  public void setReportName(String reportName){
   this.reportName = reportName;
  }
  
  public  String getReportName(){
    return reportName ;
  }
  
  /**
   * The Boolean argument is unboxed into the primitive field, so passing null throws
   * NullPointerException.
   */
  public void setDateColumnFlag(Boolean b){
   this.dateColumnFlag = b;
  }
  
   /**
    * Always returns a non-null Boolean, boxed from the primitive field.
    */
   public Boolean getDateColumnFlag(){
    return dateColumnFlag ;
  }

  public void setBucketMode(String bucketMode){
   this.bucketMode = bucketMode;
  }
  
  public  String getBucketMode(){
    return bucketMode ;
  }

 // Despite its name, this stores the given path.
 public void getPath(String path){
   this.path = path;
  }
  
  /**
   * Returns what the one-argument getPath last stored, or otherwise the injected "path" value.
   */
  public  String getPath(){
    return path ;
  }
  
  public void setReplayFilepath(String replayFilepath){
   this.replayFilepath = replayFilepath;
  }
  
  public  String getReplayFilepath(){
    return replayFilepath ;
  }

public void setReportType(String reportType){
   this.reportType = reportType;
  }

  public  String getReportType(){
    return reportType ;
  }

  public void setStrOperName(String strOperName){
   this.strOperName = strOperName;
  }

  public  String getStrOperName(){
    return strOperName ;
  }

  public void setProduct(String product){
   this.product = product;
  }


  public void setUpdateId(int updateid) {
	this.updateid = updateid;
  }

  /**
   * Returns 0 when "updateid" was absent.
   */
  public int getUpdateId() {
	return updateid;
  }

  public int getCallbackId()
  {
	return callbackId;
  }

  public void setCallbackId(int callbackId)
  {
	this.callbackId = callbackId;
  }

  public int getVersionId()
  {
	return versionId;
  }

  public void setVersionId(int versionId)
  {
	this.versionId = versionId;
  }

  public String getVersionName()
  {
	return versionName;
  }

  public void setVersionName(String versionName)
  {
	this.versionName = versionName;
  }

  public int getSlaveid()
  {
        return slaveid;
  }

  public void setSlaveid(int slaveid)
  {
      this.slaveid = slaveid;
  }

  public int getEnable()
  {
        return enable;
  }

  public void setEnable(int enable)
  {
      this.enable = enable;
  }

  public int getProcessOlddata()
  {
        return processolddata;
  }

  public void setProcessOlddata(int processolddata)
  {
      this.processolddata = processolddata;
  }

  /**
   * Returns the text as received. The cron expression is not parsed or validated here.
   */
  public String getCronExpression()
  {
        return cronexpression;
  }

  public void setCronExpression(String cronexpression)
  {
      this.cronexpression = cronexpression;
  }

  /**
   * Returns the aprof_file field, filled from the "aprof_file" parameter.
   */
  public String getAprofFile()
  {
        return aprof_file;
  }

  public void setAprofFile(String aprof_file)
  {
      this.aprof_file = aprof_file;
  }

  public int getProgressInterval()
  {
        return progressinterval;
  }

  public void setProgressInterval(int progressinterval)
  {
      this.progressinterval = progressinterval;
  }

  public int getMlaDayEnable()
  {
        return mladayenable;
  }

  public void setMlaDayEnable(int mladayenable)
  {
      this.mladayenable = mladayenable;
  }

  /**
   * Returns text, not a number, unlike getProgressInterval.
   */
  public String getMlaDayProgressInterval()
  {
        return mladayprogressinterval;
  }

  public void setMlaDayProgressInterval(String mladayprogressinterval)
  {
      this.mladayprogressinterval = mladayprogressinterval;
  }

  public int getMlaWeekEnable()
  {
        return mlaweekenable;
  }

  public void setMlaWeekEnable(int mlaweekenable)
  {
      this.mlaweekenable = mlaweekenable;
  }

  public String getMlaWeekProgressInterval()
  {
        return mlaweekprogressinterval;
  }

  public void setMlaWeekProgressInterval(String mlaweekprogressinterval)
  {
      this.mlaweekprogressinterval = mlaweekprogressinterval;
  }

  public int getMlaMonthEnable()
  {
        return mlamonthenable;
  }

  public void setMlaMonthEnable(int mlamonthenable)
  {
      this.mlamonthenable = mlamonthenable;
  }

  public String getMlaMonthProgressInterval()
  {
        return mlamonthprogressinterval;
  }

  public void setMlaMonthProgressInterval(String mlamonthprogressinterval)
  {
      this.mlamonthprogressinterval = mlamonthprogressinterval;
  }

  public String getRules() {
	return rules;
  }

  public void setRules(String rules) {
	this.rules = rules;
  }

  public String getMatch() {
	return match;
  }

  public void setMatch(String match) {
	this.match = match;
  }

  public String getStoreId() {
	return storeid;
  }

  public void setStoreId(String storeid) {
	this.storeid = storeid;
  }

  /**
   * Returns the injected "taskId" value, or 0 when the parameter was absent.
   */
  public int getTaskId() {
	return taskId;
  }

  /**
   * Returns the mask exactly as injected or set, with no masking or range check.
   */
  public int getTagMask() {
        return tagMask;
  }

  public void setTagMask(int tagMask) {
        this.tagMask= tagMask;
  }
}
