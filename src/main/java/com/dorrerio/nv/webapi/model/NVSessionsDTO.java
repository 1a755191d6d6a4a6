/*
 * Holds one session-level summary as a JAXB root-element bean: identifiers, timing strings, client
 * and device details, counters and a few custom fields. Every field has a getter and a setter, and
 * each of them only assigns or returns. The one exception is setEvent, which also prints the value
 * to standard output. Some fields share names with NVSessionPagesDTO but use different types or
 * accessor names, so values copied between the two may need converting.
 */
package com.dorrerio.nv.webapi.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB builds the XML property names from the getter/setter pairs, so names such as ff1,
 * appStartTime and partitionID come from the accessors, not from the fields.
 */
@XmlRootElement
public class NVSessionsDTO {
    
   /**
    * The session identifier is named sid here, while NVSessionPagesDTO calls it sessionid and
    * exposes it as sessionId.
    */
   private String sid;
   private String sessionstarttime;
   private String sessionendtime;
   private String entrypage;
   private String exitpage;
   private String duration;
   private String clientip;
   private String location;
   private String loginid;
   private String event;
   private String browser;
   private String screenresolution;
   private String accesstype;
   private String monitorcolordepth;
   private String monitorpixeldepth;
   private String platform;
   private String useragent;
   private String browserlanguage;
   private String browserplugins;
   private String browsercname;
   private String donottrack;
   private String devicetype;
   private String mobileappversion;
   private String mobileosversion;
   /**
    * Numeric fields start at 0 when never set, so a zero trnum, pagecount, storeid, terminalid or
    * ordertotal does not show whether the value was supplied.
    */
   private int trnum;
   private String appsessionid;
   private String clientsessionid2;
   private String channel;
   private String sessionexpirytime;
   private int pagecount;
   private int storeid;
   private int terminalid;
   private int ordertotal;
   /**
    * Reached only through getFf1 and setFf1. The bean property is ff1 even though the field is
    * associateid.
    */
   private String associateid;
   private String ff2;
   private String ff3;
   private String protocolversion;
   /**
    * Starts as an empty string, so getUserSegment returns "" rather than null until it is set.
    * Passing null to setUserSegment replaces that default.
    */
   private String userSegment = "";
   /**
    * sessionflag and ordercount are Strings here, while NVSessionPagesDTO keeps its session flag
    * as a long.
    */
   private String sessionflag;
   private String ordercount;
   private String eventlist;
   /**
    * A String in this class, unlike the long partitionId in NVSessionPagesDTO.
    */
   private String partitionID;
   private String flowpathinstances;
   /**
    * The formatted start and end times are separate fields. Nothing here derives them from
    * sessionstarttime or sessionendtime, so a caller must set both forms.
    */
   private String formattedStartTime;
   private String formattedEndTime;
   /**
    * An int here, while NVSessionPagesDTO stores contype as a String behind the same getConType
    * and setConType names.
    */
   private int contype;
   /**
    * Exposed as appStartTime through getAppStartTime and setAppStartTime.
    */
   private int appstarttime;
   private int uxscore;
   /**
    * Stored and returned as an opaque String. Nothing here interprets it.
    */
   private String custommetricdata;

   public String getCustommetricdata()
    {
        return custommetricdata;
    }

    public void setCustommetricdata(String custommetricdata)
    {
        this.custommetricdata = custommetricdata;
    }
   
   public String getSid()
    {
        return sid;
    }

    public void setSid(String sid)
    {
        this.sid = sid;
    }

   public String getSessionstarttime()
    {
        return sessionstarttime;
    }

    public void setSessionstarttime(String sessionstarttime)
    {
        this.sessionstarttime = sessionstarttime;
    }

    public String getSessionendtime()
    {
        return sessionendtime;
    }

    public void setSessionendtime(String sessionendtime)
    {
        this.sessionendtime = sessionendtime;
    }

    public String getEntrypage()
    {
        return entrypage;
    }

    public void setEntrypage(String entrypage)
    {
        this.entrypage = entrypage;
    }
    
    public String getExitpage()
    {
        return exitpage;
    }

    public void setExitpage(String exitpage)
    {
        this.exitpage = exitpage;
    }

    public String getDuration()
    {
        return duration;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }
    
    public String getClientip()
    {
        return clientip;
    }

    public void setClientip(String clientip)
    {
        this.clientip = clientip;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public String getLoginid()
    {
        return loginid;
    }

    public void setLoginid(String loginid)
    {
        this.loginid = loginid;
    }
    
    public String getEvent()
    {
        return event;
    }

    /**
     * Writes one line to standard output on each call before the assignment. Because of string
     * concatenation, a null argument prints "event null" and is still stored.
     */
    public void setEvent(String event)
    {
        System.out.println("event " + event);
        this.event = event;
    }

    public String getBrowser()
    {
        return browser;
    }

    public void setBrowser(String browser)
    {
        this.browser = browser;
    }

    public String getScreenresolution()
    {
        return screenresolution;
    }

    public void setScreenresolution(String screenresolution)
    {
        this.screenresolution = screenresolution;
    }

    public String getAccesstype()
    {
        return accesstype;
    }

    public void setAccesstype(String accesstype)
    {
        this.accesstype = accesstype;
    }

    public String getMonitorcolordepth()
    {
        return monitorcolordepth;
    }

    public void setMonitorcolordepth(String monitorcolordepth)
    {
        this.monitorcolordepth = monitorcolordepth;
    }

    public String getMonitorpixeldepth()
    {
        return monitorpixeldepth;
    }

    public void setMonitorpixeldepth(String monitorpixeldepth)
    {
        this.monitorpixeldepth = monitorpixeldepth;
    }

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public String getUseragent()
    {
        return useragent;
    }

    public void setUseragent(String useragent)
    {
         this.useragent = useragent;
    }

    
    public String getBrowserlanguage()
    {
        return browserlanguage;
    }

    public void setBrowserlanguage(String browserlanguage)
    {
        this.browserlanguage = browserlanguage;
    }

    public String getBrowserplugins()
    {
        return browserplugins;
    }

    public void setBrowserplugins(String browserplugins)
    {
        this.browserplugins = browserplugins;
    }

    public String getBrowsercname()
    {
        return browsercname;
    }

    public void setBrowsercname(String browsercname)
    {
        this.browsercname = browsercname;
    }
    
     public String getDonottrack()
    {
        return donottrack;
    }

    public void setDonottrack(String donottrack)
    {
        this.donottrack = donottrack;
    }
    
    public String getDevicetype()
    {
        return devicetype;
    }

    public void setDevicetype(String devicetype)
    {
         this.devicetype = devicetype;
    }

    public String getMobileappversion()
    {
        return mobileappversion;
    }

    public void setMobileappversion(String mobileappversion)
    {
        this.mobileappversion = mobileappversion;
    }
    
     public String getMobileosversion()
    {
        return mobileosversion;
    }

    public void setMobileosversion(String mobileosversion)
    {
        this.mobileosversion = mobileosversion;
    }

    public int getTrnum()
    {
        return trnum;
    }

    public void setTrnum(int trnum)
    {
         this.trnum = trnum;
    }

    public String getAppsessionid()
    {
        return appsessionid;
    }

    public void setAppsessionid(String appsessionid)
    {
        this.appsessionid = appsessionid;
    }

    public String getClientsessionid2()
    {
        return clientsessionid2;
    }

    public void setClientsessionid2(String clientsessionid2)
    {
        this.clientsessionid2 = clientsessionid2;
    }

    public String getChannel()
    {
        return channel;
    }

    public void setChannel(String channel)
    {
         this.channel = channel;
    }

    public String getSessionexpirytime()
    {
        return sessionexpirytime;
    }

    public void setSessionexpirytime(String sessionexpirytime)
    {
         this.sessionexpirytime = sessionexpirytime;
    }

    public int getPagecount()
    {
        return pagecount;
    }

    public void setPagecount(int pagecount)
    {
         this.pagecount = pagecount;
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

    public int getOrdertotal()
    {
        return ordertotal;
    }

    public void setOrdertotal(int ordertotal)
    {
         this.ordertotal = ordertotal;
    }
    
    /**
     * Returns associateid. No field named ff1 exists.
     */
    public String getFf1()
    {
        return associateid;
    }

    public void setFf1(String associateid)
    {
         this.associateid = associateid;
    }
  
    public String getFf2()
    {
        return ff2;
    }

    public void setFf2(String ff2)
    {
         this.ff2 = ff2;
    }

    public String getFf3()
    {
        return ff3;
    }

    public void setFf3(String ff3)
    {
         this.ff3 = ff3;
    }

    public String getProtocolVersion()
    {
        return protocolversion;
    }

    public void setProtocolVersion(String protocolversion)
    {
         this.protocolversion = protocolversion;
    }
    
    public String getUserSegment()
    {
        return userSegment;
    }

    public void setUserSegment(String userSegment)
    {
         this.userSegment = userSegment;
    }
    
    public String getSessionflag()
    {
        return sessionflag;
    }
    
    public void setSessionflag(String sessionflag)
    {
         this.sessionflag = sessionflag;
    }
    
    public String getOrdercount()
    {
        return ordercount;
    }

    public void setOrdercount(String ordercount)
    {
         this.ordercount = ordercount;
    }
    
    public String getEventlist()
    {
        return eventlist;
    }

    public void setEventlist(String eventlist)
    {
         this.eventlist = eventlist;
    }
    
      /**
       * Following the JavaBeans convention, this method and getPartitionID form a property named
       * partitionID.
       */
      public void setPartitionID(String partitionID){
        this.partitionID = partitionID;           
    }
    public String getPartitionID(){
        return partitionID;
    }
     public void setFlowpathinstances(String flowpathinstances){
        this.flowpathinstances = flowpathinstances;           
    }
    public String getFlowpathinstances(){
        return flowpathinstances;
    }
   
    public void setFormattedStartTime(String formattedStartTime){
        this.formattedStartTime = formattedStartTime;           
    }
    public String getFormattedStartTime(){
        return formattedStartTime;
    }
     public void setFormattedEndTime(String formattedEndTime){
        this.formattedEndTime = formattedEndTime;           
    }
    public String getFormattedEndTime(){
        return formattedEndTime;
    }

     /**
      * Takes an int, so code that fills this from NVSessionPagesDTO.getConType, which returns a
      * String, has to parse the value.
      */
     public void setConType(int contype){
        this.contype = contype;           
    }
    public int getConType(){
        return contype;
    }

    public void setAppStartTime(int appstarttime){
        this.appstarttime = appstarttime;           
    }
    public int getAppStartTime(){
        return appstarttime;
    }

    public int getUxscore(){
     return uxscore;
    }
    public void setUxscore(int uxscore){
        this.uxscore = uxscore;
       }
}
