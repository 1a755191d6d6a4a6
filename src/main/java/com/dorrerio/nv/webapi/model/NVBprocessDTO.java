/*
 * Carries one record as plain mutable bean fields, created empty by the no-argument constructor
 * and filled field by field through setters; no accessor validates or transforms its value.
 */
package com.dorrerio.nv.webapi.model;

public class NVBprocessDTO 
{
	private String bpname;
	private String description;
	/**
	 * bppagelist and bppositionlist are each held as one String, so this class does not split or
	 * parse whatever they contain.
	 */
	private String bppagelist;
	/**
	 * active and checkoutfunnelflag are Strings, not booleans, so callers compare text rather than
	 * test a flag.
	 */
	private String active;
	private long lastmodified;
	private String bppositionlist;
	private String checkoutfunnelflag;
	private String channel;	
	private String usersegmentid;
	/**
	 * The primitives bpid and lastmodified read 0 until set, while every String field reads null.
	 */
	private int bpid;
	
	public NVBprocessDTO() 
	{
	}
	
	
	public String getBpname() 
	{
		return bpname;
	}
	
	public void setBpname(String bpname) 
	{
		this.bpname = bpname;
	}
	
	
	public String getDescription() 
	{
		return description;
	}
	
	public void setDescription(String description) 
	{
		this.description = description;
	}
	
	
	public String getBppagelist() 
	{
		return bppagelist;
	}
	
	public void setBppagelist(String bppagelist) 
	{
		this.bppagelist = bppagelist;
	}
	
	
	public String getActive() 
	{
		return active;
	}
	
	public void setActive(String active) 
	{
		this.active = active;
	}
	
	
	public long getLastmodified() 
	{
		return lastmodified;
	}
	
	public void setLastmodified(long lastmodified) 
	{
		this.lastmodified = lastmodified;
	}
	
	public String getBppositionlist() 
	{
		return bppositionlist;
	}
	
	public void setBppositionlist(String bppositionlist) 
	{
		this.bppositionlist = bppositionlist;
	}
	
	
	public String getCheckoutfunnelflag() 
	{
		return checkoutfunnelflag;
	}
	
	public void setCheckoutfunnelflag(String checkoutfunnelflag) 
	{
		this.checkoutfunnelflag = checkoutfunnelflag;
	}
	
	public String getChannel() 
	{
		return channel;
	}
	
	public void setChannel(String channel) 
	{
		this.channel = channel;
	}
	
	public String getUsersegmentid() 
	{
		return usersegmentid;
	}
	
	public void setUsersegmentid(String usersegmentid) 
	{
		this.usersegmentid = usersegmentid;
	}
	
	public int getBpid() 
	{
		return bpid;
	}
	
	public void setBpid(int bpid) 
	{
		this.bpid = bpid;
	}
}
