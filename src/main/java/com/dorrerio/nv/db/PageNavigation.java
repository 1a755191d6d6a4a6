/*
 * An ActionList step naming a page that ScriptTag matches against visited pages.
 */
package com.dorrerio.nv.db;

class PageNavigation extends ActionList
{
  String  pagename = "";
  
  public String getPageName() 
  {
    return pagename;
  }
  
  public void setPageName(String pagename)
  {
    this.pagename = pagename;
  }
}
