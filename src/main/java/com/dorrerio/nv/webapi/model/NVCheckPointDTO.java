/*
 * Mutable bean of 23 fields, 21 Strings plus the ints cpid and channel, each with one getter and
 * setter that store and return the value unchanged; nothing here validates fields or links them,
 * so any rule between them is kept by callers.
 */
package com.dorrerio.nv.webapi.model;

public class NVCheckPointDTO 
{
    private int cpid;
	private String cpname;
	private String rules;
	private String match;
	private String searchmode;
	/**
	 * searchtext, startstring and endstring each have a regexp and an ic companion field below,
	 * kept as Strings rather than booleans; this class does not interpret them together.
	 */
	private String searchtext;
	private String startstring;
	private String endstring;
	private String pages;
	private String eventname;
	private String active;
	private String scope;
	private String oparg;	
	/**
	 * channel is an int here, while NVBprocessDTO keeps its channel as a String, so copying
	 * between the two needs a conversion.
	 */
	private int channel;
	private String fail;
	private String selector;
	private String searchregexp;
	private String searchic;
	private String startstringregexp;
	private String startstringic;
	private String endstringregexp;
	private String endstringic;
	private String pageUrlPattern;
	
	/**
	 * pageUrlPattern is the only camel-case field; most other accessors camel-case lowercase field
	 * names, for example getCpId over cpid and getSearchText over searchtext.
	 */
	public String getPageUrlPattern() {
		return pageUrlPattern;
	}

	public void setPageUrlPattern(String pageUrlPattern) {
		this.pageUrlPattern = pageUrlPattern;
	}

	/**
	 * cpid, like channel, reads 0 until set; the String fields read null.
	 */
	public int getCpId() 
	{
		return cpid;
	}
	
	public void setCpId(int cpid) 
	{
		this.cpid = cpid;
	}
	
	
	public String getCpName() 
	{
		return cpname;
	}
	
	public void setCpName(String cpname) 
	{
		this.cpname = cpname;
	}
	
	
	public String getSearchMode() 
	{
		return searchmode;
	}
	
	public void setSearchMode(String searchmode) 
	{
		this.searchmode = searchmode;
	}
	
	
	public String getRules() 
	{
		return rules;
	}
	
	public void setRules(String rules) 
	{
		this.rules = rules;
	}
	
	public String getMatch() 
	{
		return match;
	}
	
	public void setMatch(String match) 
	{
		this.match = match;
	}
	
	
	public String getSearchText() 
	{
		return searchtext;
	}
	
	public void setSearchText(String searchtext) 
	{
		this.searchtext = searchtext;
	}
	
	
	public String getStartString() 
	{
		return startstring;
	}
	
	public void setStartString(String startstring) 
	{
		this.startstring = startstring;
	}
	
	
	public String getEndString() 
	{
		return endstring;
	}
	
	public void setEndString(String endstring) 
	{
		this.endstring = endstring;
	}
	
	
	/**
	 * getPage and setPage work on the field pages, so the bean property is page, singular.
	 */
	public String getPage() 
	{
		return pages;
	}
	
	public void setPage(String pages) 
	{
		this.pages = pages;
	}
	
	
	public String getEventName() 
	{
		return eventname;
	}
	
	public void setEventName(String eventname) 
	{
		this.eventname = eventname;
	}
	
	
	/**
	 * active is a String, so callers compare text rather than a boolean.
	 */
	public String getActive() 
	{
		return active;
	}
	
	public void setActive(String active) 
	{
		this.active = active;
	}
	
	
	public String getScope() 
	{
		return scope;
	}
	
	public void setScope(String scope) 
	{
		this.scope = scope;
	}
	
	
	public String getOparg() 
	{
		return oparg;
	}
	
	public void setOparg(String oparg) 
	{
		this.oparg = oparg;
	}
	
	
	public int getChannel() 
	{
		return channel;
	}
	
	public void setChannel(int channel) 
	{
		this.channel = channel;
	}

	public String getFail() 
	{
		return fail;
	}
	
	public void setFail(String fail) 
	{
		this.fail = fail;
	}
	
	public String getSelector() 
	{
		return selector;
	}
	
	public void setSelector(String selector) 
	{
		this.selector = selector;
	}

	/**
	 * The lowercase r in getSearchregexp, and likewise in the other regexp and ic accessors, keeps
	 * those property names all lowercase, unlike getSearchText.
	 */
	public String getSearchregexp() 
	{
		return searchregexp;
	}
	
	public void setSearchregexp(String searchregexp) 
	{
		this.searchregexp = searchregexp;
	}

	public String getSearchic() 
	{
		return searchic;
	}
	
	public void setSearchic(String searchic) 
	{
		this.searchic = searchic;
	}
	
	
	public String getStartstringregexp() 
	{
		return startstringregexp;
	}
	
	public void setStartstringregexp(String startstringregexp) 
	{
		this.startstringregexp = startstringregexp;
	}

	public String getStartstringic() 
	{
		return startstringic;
	}
	
	public void setStartstringic(String startstringic) 
	{
		this.startstringic = startstringic;
	}

	public String getEndstringregexp() 
	{
		return endstringregexp;
	}
	
	public void setEndstringregexp(String endstringregexp) 
	{
		this.endstringregexp = endstringregexp;
	}

	public String getEndstringic() 
	{
		return endstringic;
	}
	
	public void setEndstringic(String endstringic) 
	{
		this.endstringic = endstringic;
	}
}
