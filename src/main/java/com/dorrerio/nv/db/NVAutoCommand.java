/*
 * Holds a page instance, a session id that starts as null and a page tab, with plain getters and
 * setters and no logic of its own.
 */
package com.dorrerio.nv.db;

public class NVAutoCommand 
{
	  String pageinstance;
	  String nvSessionId = null;
	  NVPageTab pageTab;
	  
	public NVPageTab getPageTab() 
	{
		return pageTab;
	}
	public void setPageTab(NVPageTab pageTab) 
	{
		this.pageTab = pageTab;
	}
	public String getPageinstance() 
	{
		return pageinstance;
	}
	public void setPageinstance(String pageinstance) 
	{
		this.pageinstance = pageinstance;
	}
	public String getNvSessionId() 
	{
		return nvSessionId;
	}
	  
	public void setNvSessionId(String nvSessionId)
	{
		this.nvSessionId = nvSessionId;
	}  
	  
}
