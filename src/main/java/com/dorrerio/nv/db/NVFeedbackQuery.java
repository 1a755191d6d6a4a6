/*
 * Collects feedback filter values through setters and turns the non-blank ones into an array of
 * "code:value" strings; only getAppliedFilters reads the fields, and it may follow any subset of
 * setter calls.
 */
package com.dorrerio.nv.db;

import java.util.ArrayList;

/**
 * Filter values of the feedback report. getAppliedFilters turns the set fields into the
 * "code:value" records NVFeedbackQueryStrings reads (0 page, 5 name, 6 email, 7 phone number,
 * 8 comments, 9 rating, 10 subject, 11 category, 12 ticket id). Empty strings mean "not set".
 */
public class NVFeedbackQuery
{
  /**
   * Fields start empty so an unset filter is skipped; a setter given null makes getAppliedFilters
   * throw NullPointerException at trim.
   */
  private String pageName = "";
  private String name = "";
  private String email = "";
  private String phoneNumber = "";
  private String comments = "";
  private String rating = "";
  private String subject = "";
  private String category = "";
  private String ticketid = "";

  public void setPageName(String pageName)
  {
    this.pageName = pageName;
  }

  /**
   * The name arrives as "<mode>:<text>"; the name condition matches the text alone.
   */
  public void setName(String name)
  {
    this.name = name;
  }

  public void setEmail(String email)
  {
    this.email = email;
  }

  public void setPhoneNumber(String phoneNumber)
  {
    this.phoneNumber = phoneNumber;
  }

  /**
   * The comment arrives as "<mode>#<text>", the form the comments condition reads.
   */
  public void setComments(String comments)
  {
    this.comments = comments;
  }

  public void setRating(String rating)
  {
    this.rating = rating;
  }

  public void setSubject(String subject)
  {
    this.subject = subject;
  }

  public void setCategory(String category)
  {
    this.category = category;
  }

  public void setTicketid(String ticketid)
  {
    this.ticketid = ticketid;
  }

  /**
   * Output order follows the code list, not the call order; blankness is tested on the trimmed
   * value but the untrimmed value is appended, so pageName " Home" gives "0: Home".
   */
  public String[] getAppliedFilters()
  {
    ArrayList<String> arrFilters = new ArrayList<String>();

    if(!pageName.trim().equals(""))
      arrFilters.add("0:" + pageName);
    // Text after the first colon: "1:abc" gives "5:abc"; with no colon indexOf is -1, so the whole
    // name is kept.
    if(!name.trim().equals(""))
      arrFilters.add("5:" + name.substring(name.indexOf(':') + 1));
    if(!email.trim().equals(""))
      arrFilters.add("6:" + email);
    if(!phoneNumber.trim().equals(""))
      arrFilters.add("7:" + phoneNumber);
    if(!comments.trim().equals(""))
      arrFilters.add("8:" + comments);
    if(!rating.trim().equals(""))
      arrFilters.add("9:" + rating);
    if(!subject.trim().equals(""))
      arrFilters.add("10:" + subject);
    if(!category.trim().equals(""))
      arrFilters.add("11:" + category);
    if(!ticketid.trim().equals(""))
      arrFilters.add("12:" + ticketid);

    return arrFilters.toArray(new String[arrFilters.size()]);
  }
}
