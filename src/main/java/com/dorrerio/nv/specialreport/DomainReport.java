/*
 * Builds a per-domain hit count and weighted average duration report for one client and time
 * range. execute runs the SQL from getQueryforDomain, whose page and domain clauses come from
 * getPageId and getDomainList. It then swaps each result row's domain for a display name taken
 * from the nvDomain.json entries that readJSONFile loads. Rows are written as column0..column2
 * objects, and getHeaders labels those same keys, so the two methods must keep them in step.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class DomainReport extends NVFilters{

  String className = "DomainReport";
  
  /**
   * The duration column is a count-weighted mean, divided by 1000 and rounded to two places. For
   * example, an average of 2000 over 3 hits and 4000 over 1 hit gives (6000+4000)/4 = 2500,
   * reported as 2.5. A domain whose total count is zero gets 0 rather than a division by zero.
   */
  public String getQueryforDomain(FilterCriteria filters) {

    String servertemp="";
    String domaintemp="";
    String pageid = getPageId(filters);
    String domainid = getDomainList(filters);
    
    String query="select domainname as domain,sum(duration_count) as count, "
        + " case when sum(duration_count::bigint)>0 then round((sum(duration_avg * duration_count::bigint *1.0)/sum(duration_count::bigint))/1000,2) else 0 end  as duration from "
    	+ "nvresourceaggregatetable_"+clientId+" a inner join NVAggregateDomainMetaDataTable_"+clientId+" b on a.domainid = b.domainid";
    
    query=query+" where";
    String condition = " timestamp >= "+startTime + " AND timestamp < "+endTime;
        // A channel of -2 means no channel restriction.
        if(filters.channel!=-2)
	        condition = condition + " and channelid = "+filters.channel;
	   
	    // adding pageid filter
	    if(!pageid.equals("-1") && !pageid.isEmpty())
	    {
	    	 condition = condition + " and pageid in ( "+pageid +")";   
	    }
	   
	    // Domain names arrive joined by |, so ~* matches any of them as a case-insensitive regular
	    // expression; doubling single quotes keeps a name from ending the SQL string literal.
	    if(domainid !="-1" && !domainid.equals("-1"))
	    { 
	        condition = condition + " and domainname ~* '"+ domainid.replace("'", "''")+"'" ;       
	    }
	   
    query=query+condition;
    
    query=query+" group by domain order by count desc ";
   
    Log.debugLogAlways(className,"DomainReport", "","", "finalQuery;"+query);
    return query;
  }
  /**
   * Reads the filters field, not its argument, which is why execute sets that field before
   * building the query; an empty domain list yields an empty string.
   */
  public String getDomainList(Object criteria)
  {
	  String domainList = "";
		  for(int i=0;i<filters.domain.size();i++)
		  {
			  FilterCriteria.DomainDetails domaindetails = filters.domain.get(i);
			  if(domainList=="")
			      domainList=domainList+domaindetails.domainName;
			  else
				  domainList=domainList+"|"+ domaindetails.domainName;
		  }
    
  return domainList;
  }
  public String getPageId(Object criteria)
  {
	  Log.debugLogAlways(className,"getPageId", "","", "Method starts");
	  String pageIds = "";
	  // Ids that do not parse as a long are skipped and the rest are normalized, so " 007" joins
	  // the comma-separated list as 7.
	  for(int i=0;i<filters.page.size();i++)
	  {
		  FilterCriteria.pageDetails pagedetails = filters.page.get(i);
		  String id = toNumericId(pagedetails.pageid);
		  if(id == null)
			  continue;
		   if(pageIds =="")
		      pageIds=pageIds+id;
		      else
		         pageIds=pageIds+","+id;
	  }
   
    Log.debugLogAlways(className,"getPageId", "","", "temp=="+pageIds);
    return pageIds;
  }

  /**
   * Returns the id's canonical decimal form, or null when its trimmed text is not a long; a null
   * id prints as "null" and so also returns null.
   */
  private static String toNumericId(Object id)
  {
	  try {
		  return String.valueOf(Long.parseLong(String.valueOf(id).trim()));
	  } catch (NumberFormatException e) {
		  return null;
	  }
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public JSONArray execute(String startTime,String endTime,Object criteria) {

    Log.debugLogAlways(className,"execute", "","", "Method starts");
    super.execute(startTime,endTime,criteria);

    filters = (FilterCriteria)criteria;
    JSONArray resultArrayList=new JSONArray();
    resultArrayList = readJSONFile();
    String query = getQueryforDomain(filters);

    String domain =  null;
    String duration = "";
    String count = "";
    String reportsPartition="";
    try {
      String[] tablessplit = {"nvresourceaggregatetable"};
      ResultSet rs = reportUtil.executeNative(query, startTime, endTime, tablessplit);
      
      while (rs.next()) { 
    	  
        JSONObject columns = new JSONObject();
       
        for(int i=0;i<resultArrayList.size();i++)
        {
        	
        	// A row is kept only when its domain exactly equals an entry's host, and rows with no
        	// matching entry are dropped.
        	if (((JSONObject)resultArrayList.get(i)).get("host").toString().equals(rs.getString(1)))
        	{
        		String domainname=((JSONObject)resultArrayList.get(i)).get("name").toString();
        		String hitCount= rs.getString(2);
        		String avgduration=rs.getString(3);
        		columns.put("column0", domainname);
        		columns.put("column1", avgduration);
        		columns.put("column2", hitCount);
        		jsonArray.add(columns);
        	}
        }  
     }    
    } catch (Exception e) {
      Log.stackTraceLog("", "execute", "", "", "Exception : ", e);
    }
    Log.debugLogAlways(className,"readJSONFile", "","", "jsonArray==="+jsonArray);
    return jsonArray;
  }

  public JSONArray readJSONFile(){
	  Log.debugLogAlways(className,"readJSONFile", "","", "Method starts");
	  JSONParser parser = new JSONParser(); 
	  JSONObject json = null;
	  JSONArray domainArray = null;
	  JSONArray arry = new JSONArray();
	  String jsonPath =Config.getWorkEnvPath()+"/webapps/netvision/reports/nvDomain.json";
	  
	  try {
		  // A missing or malformed file is only printed, leaving the list empty, so execute then
		  // returns no rows.
		  json = (JSONObject) parser.parse(new FileReader(jsonPath));
		  domainArray = (JSONArray) json.get("Domain");
		  for(int i=0;i<domainArray.size();i++)
		  {
		    JSONObject jsonObj1 = new JSONObject();
			JSONObject json1 = (JSONObject) domainArray.get(i);
			jsonObj1.put("name",json1.get("name"));
		    jsonObj1.put("host",json1.get("host"));
			jsonObj1.put("host_regex",json1.get("host_regex"));
			jsonObj1.put("pathname",json1.get("pathname"));
			jsonObj1.put("pathname_regex",json1.get("pathname_regex"));
			arry.add(jsonObj1);
            
		  }
	  } catch (FileNotFoundException e) {
		  e.printStackTrace();
	  } catch (IOException e) {
		  e.printStackTrace();
	  } catch (ParseException e) {
		  e.printStackTrace();
	  }
	  return arry;
  }
  @SuppressWarnings("unchecked")
  @Override
    public JSONArray getHeaders(Object criteria) {

    super.getHeaders(criteria);
    JSONArray ja = new JSONArray();

    JSONObject jobj = new JSONObject();
    // These keys match what execute writes: column1 holds the duration and column2 the count.
    jobj.put("column0", "Domain Name");
    jobj.put("column1", "Average Response Time");
    jobj.put("column2", "Count");
    ja.add(jobj);

    return ja;

  }

}
