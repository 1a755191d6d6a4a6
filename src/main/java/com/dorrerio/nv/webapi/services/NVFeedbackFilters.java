/*
 * Turns a JSON filter string from the web layer into an NVFeedbackQuery plus a time window and
 * paging values, then fetches feedback rows through NVFeedbackSessionStat. Parsing sets only the
 * filters whose keys are present. A parse failure is logged and the method carries on with
 * whatever was set before it, so a partly filled query can still run. The unfiltered overload is
 * chosen when every filter string stayed empty; otherwise the query's applied-filter list is
 * passed too.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVFeedbackQuery;
import com.dorrerio.nv.db.NVFeedbackSessionStat;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.dto.NVBreadCrumbs;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVFeedbackFilters
{

  private final static String className = "NVFeedbackFilters";

  /**
   * Expects an object with a timeFilter object holding startTime, endTime and last (each present,
   * possibly empty), plus limit and offset; the nine filter keys are optional. Returns whatever
   * getFeedbackDetails returns.
   */
  public Object[] getFeedbackData(String filterCriteria)
  {
    String strPageName = "", strFttClosingError = "", strFttClosingWarn = "", strCloserColumnIndex = "";
    String page = "", name = "", email = "", rating = "", comment = "", mobile = "", subject = "", category = "", ticketid = "";     
    // These stay 0 if parsing fails before they are read, and are then passed unchanged to the
    // lookup.
    int limit = 0, offset = 0;
    long startTime = 0, endTime = 0;
    Object[]results=null;
    
    NVFeedbackQuery query = new NVFeedbackQuery();
    try
    {
      JSONParser parser = new JSONParser();
      JSONObject jObject = (JSONObject) parser.parse(filterCriteria);
      JSONObject jobj = new JSONObject();

      // A missing timeFilter, or a missing startTime, endTime or last key, throws here and skips
      // every later step of the parse.
      jobj = (JSONObject) jObject.get("timeFilter");
      String stStartTime = jobj.get("startTime").toString();
      if (!stStartTime.equals(""))
      {
        startTime = Long.parseLong(jobj.get("startTime").toString());   
       
      }
      
      String stEndTime = jobj.get("endTime").toString();
      if (!stEndTime.equals(""))
      {
        endTime = Long.parseLong(jobj.get("endTime").toString());   
       
      }
      
      // A non-empty last overrides explicit start and end values: the window runs from the start
      // NVUtils computes for that value up to now.
      String stLast = jobj.get("last").toString();
      if (!stLast.equals(""))
      {

        startTime = NVUtils.getLastViewStartTimeInMillis(jobj.get("last").toString());
        endTime = System.currentTimeMillis();
      }
      
      limit = Integer.parseInt(jObject.get("limit").toString());
      offset = Integer.parseInt(jObject.get("offset").toString());


      if (jObject.containsKey("page"))
      {
        page = jObject.get("page").toString();
        query.setPageName(page);
      }

      if (jObject.containsKey("name"))
      {
        name = jObject.get("name").toString();
        // name must hold at least one colon, and only the part after the first colon gets spaces
        // turned into %20, so "name:John Doe" becomes "name:John%20Doe". Without a colon the [1]
        // index throws and no later filter is set; text after a second colon is dropped.
        query.setName(name.split(":")[0] + ":" + name.split(":")[1].replace(" ", "%20"));
      }

      if (jObject.containsKey("email"))
      {
        email = jObject.get("email").toString();
        query.setEmail(email);
      }

      if (jObject.containsKey("rating"))
      {
        rating = jObject.get("rating").toString();
        query.setRating(rating);
      }

      if (jObject.containsKey("comment"))
      {
        comment = jObject.get("comment").toString();
        // Same shape as name but split on '#': "text#great app" becomes "text#great%20app".
        query.setComments(comment.split("#")[0] + "#" + comment.split("#")[1].replace(" ", "%20"));
      }

      if (jObject.containsKey("mobile"))
      {
        mobile = jObject.get("mobile").toString();
        query.setPhoneNumber(mobile);
      }
      if (jObject.containsKey("subject"))
      {
        subject = jObject.get("subject").toString();
        query.setSubject(subject);
      }
      if (jObject.containsKey("category"))
      {
        category = jObject.get("category").toString();
        query.setCategory(category);
      }
      if (jObject.containsKey("ticketid"))
      {
        ticketid = jObject.get("ticketid").toString();
        query.setTicketid(ticketid);
      }
        
    }catch(Exception e)
    {
      System.out.println("feedback  : "+e);
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }

            
    // Read even when parsing failed, so it reflects only the setters that ran.
    String[] filters = query.getAppliedFilters();   
    System.out.println("filters : NVFeedbackFilters : "+filters);
    
    
    NVReportQuery nvReportQueryObj = new NVReportQuery();
    NVBreadCrumbs nvBreadCrumbs = new NVBreadCrumbs();
    NVFeedbackSessionStat nvfeedbacksession = new NVFeedbackSessionStat(nvReportQueryObj);
    
    // The local copies decide the overload, not the query; a key present with an empty string
    // counts as no filter.
    if (page.equals("") && name.equals("") && email.equals("") && rating.equals("") && comment.equals("") && mobile.equals("") && ticketid.equals("") && category.equals("") && subject.equals(""))
    {
      
      results = nvfeedbacksession.getFeedbackDetails(startTime, endTime, limit, offset, -1, nvBreadCrumbs, query);
    }
    else
    {
       results = nvfeedbacksession.getFeedbackDetails(startTime, endTime, filters, limit, offset, -1, nvBreadCrumbs, query);
    }  
    
    return results;
    
  }  
}
