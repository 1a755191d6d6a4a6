/*
 * Holds one feedback submission as a mutable serializable bean, where each instance field is
 * private and read or written only through its own getter and setter pair, with no checks, derived
 * values or links between fields.
 */
package com.dorrerio.nv.dto;

import java.io.Serializable;

/**
 * User feedback record. Its serialVersionUID is fixed at 1L, so field changes stay readable
 * against stored copies only if they remain serialization-compatible.
 */
public class NVFeedbackDTO implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  private String pageName;
  /**
   * Both timestamps are long and default to 0.
   */
  private long sessionStartTime;
  private long timeStamp;
  private String sid;
  /**
   * This defaults to 0 when never set.
   */
  private int pageInstance;
  private String entryPage;
  
  /**
   * These contact and comment fields default to null rather than "", so a reader must null-check
   * any that were never set.
   */
  private String name;
  private String contactNumber;
  private String emailID;
  private String comments;
  /**
   * The rating is held as text, not a number.
   */
  private String rating;
  /**
   * The feedback JSON is kept as one raw string; this class neither parses nor validates it, so
   * its format is whatever the caller stored.
   */
  private String feedbackJsonData;
  private String ticketId;
  
  public String getPageName()
  {
    return pageName;
  }
  /**
   * Each setter stores its argument as given, with no trimming or checks, so null and empty
   * strings both pass through unchanged.
   */
  public void setPageName(String pageName)
  {
    this.pageName = pageName;
  }
  public String getName()
  {
    return name;
  }
  public void setName(String name)
  {
    this.name = name;
  }
  public String getContactNumber()
  {
    return contactNumber;
  }
  public void setContactNumber(String contactNumber)
  {
    this.contactNumber = contactNumber;
  }
  public String getEmailID()
  {
    return emailID;
  }
  public void setEmailID(String emailID)
  {
    this.emailID = emailID;
  }
  public String getComments()
  {
    return comments;
  }
  public void setComments(String comments)
  {
    this.comments = comments;
  }
  
  public long getSessionStartTime()
  {
    return sessionStartTime;
  }
  /**
   * Nothing here ties this value to timeStamp, so a start time later than the timestamp is
   * accepted as is.
   */
  public void setSessionStartTime(long sessionStartTime)
  {
    this.sessionStartTime = sessionStartTime;
  }
  public String getEntryPage()
  {
    return entryPage;
  }
  public void setEntryPage(String entryPage)
  {
    this.entryPage = entryPage;
  }
  public String getSid()
  {
    return sid;
  }
  public void setSid(String sid)
  {
    this.sid = sid;
  }
  public int getPageInstance()
  {
    return pageInstance;
  }
  public void setPageInstance(int pageInstance)
  {
    this.pageInstance = pageInstance;
  }
  public long getTimeStamp()
  {
    return timeStamp;
  }
  public void setTimeStamp(long timeStamp)
  {
    this.timeStamp = timeStamp;
  }
public String getRating() {
	return rating;
}
public void setRating(String rating) {
	this.rating = rating;
}
public String getFeedbackJsonData() {
	return feedbackJsonData;
}
public void setFeedbackJsonData(String feedbackJsonData) {
	this.feedbackJsonData = feedbackJsonData;
}
public String getTicketId() {
	return ticketId;
}
public void setTicketId(String ticketId) {
	this.ticketId = ticketId;
}
  
}
