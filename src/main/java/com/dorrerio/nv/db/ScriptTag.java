/*
 * Loads tag definitions from a file and checks which tags a user's visited page sequence
 * satisfies. getPathList parses each line of the form name=JSON array into an ordered list of
 * PageNavigation and UserAction steps, keyed by tag name in a static map. getMatchedActionLists
 * reloads that map on every call, then keeps each tag name whose steps searchPattern matches.
 * searchPattern walks the steps over the pages array, resolving page ids to names through
 * NVReportQuery and fetching recorded user actions through ScriptManager. All state is static, so
 * every caller shares the same map.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.parser.ParseException;

public class ScriptTag
{
    static NVReportQuery nvReportQuery=new NVReportQuery();
	/**
	 * Tag name to ordered steps; getPathList replaces it wholesale on each load.
	 */
	static HashMap<String, ArrayList<ActionList>>  actionlist=new HashMap<String, ArrayList<ActionList>>();
	static String className = "ScriptTag.java";
	/**
	 * Reading stops at the first empty line or at end of file. A missing file leaves the previous
	 * map untouched. Otherwise the map is emptied first, so an error partway through keeps only
	 * the lines parsed before it.
	 */
	public static void getPathList()
	{
		Log.debugLog(className, "getPathList", "", "", "method start: "+actionlist.size());
		String dataDirPath = Config.getHPDRootPath() + "/rum/tagInfo.csv";
		File f = new File(dataDirPath);
		if (!f.exists()) return;
		
		actionlist =  new HashMap<String, ArrayList<ActionList>>();
		
		try (BufferedReader br = new BufferedReader(new FileReader(f)))
		{
			String result = null;
			
			while (true) 
			{
				result = br.readLine();
				
				if((result != null && result.equals("")) || result == null)
				  break;
			  // arr[0] becomes the map key and arr[1] the JSON step array; a line without '='
			  // throws and ends loading.
			  String[] arr = result.split("=");
			  JsonArray tagToJsonArray = (JsonArray) new JsonParser().parse(arr[1].trim());
			  ArrayList<ActionList> innerList=new ArrayList<ActionList>();
			  JsonObject tagToJson = new JsonObject();
    	  for(int i=0;i<tagToJsonArray.size();i++)
      	{
      	  tagToJson = (JsonObject)tagToJsonArray.get(i);
      	  // Type page becomes a PageNavigation and type actions becomes a UserAction with an
      	  // optional page; other types add no step.
      	  if(tagToJson.get("type").getAsString().equals("page"))
      	  {
      	    PageNavigation pNav = new PageNavigation();
      	    pNav.setPageName(tagToJson.get("name").getAsString());
      	    innerList.add(pNav);
      	  }
      	  if(tagToJson.get("type").getAsString().equals("actions"))
      	  {
      	    UserAction ua = new UserAction();
      	    ua.setId(tagToJson.get("id").getAsString());
      	    ua.setIdtype(tagToJson.get("idtype").getAsString());
      	    if(tagToJson.get("page") != null)
      	      ua.setPage(tagToJson.get("page").getAsString());
      	    innerList.add(ua);
      	   }
      	}
    	// A repeated tag name overwrites the steps stored from an earlier line.
    	actionlist.put(arr[0],innerList);
			}
		}
    	catch (Exception e) 
		{
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      Log.stackTraceLog(className, "", "", "", "Exception: ", e);
		}
	}	
	
	/**
	 * The tag file is re-read on each call, and names are returned in HashMap iteration order, not
	 * sorted.
	 */
	public static ArrayList<String> getMatchedActionLists(String userName, JsonArray pages) throws IOException, ParseException
  {
	  ArrayList<String> userMatchedList=new ArrayList<String>();
	  getPathList();
	  Log.debugLog(className, "getMatchedActionLists", "", "", "actionlist size: " + actionlist.size());
   	try
   	{
   	for(String b:actionlist.keySet())
   	{
   		if(searchPattern(userName, pages, b))
   		{
   			userMatchedList.add(b);
   		}
   	}
   	}
   catch(Exception e){Log.stackTraceLog(className, "getMatchedActionLists", "", "", "Exception: ", e);}
	 return userMatchedList;
  }
	
 /**
  * Steps must match pages in order; each page lookup searches forward from after the previous
  * match. An action step must find its id among the user actions of the last matched page. Any
  * exception, including an unknown tag b, counts as no match.
  */
 public static boolean searchPattern(String userName, JsonArray pages, String b)
	{
		
		boolean isMatched;
		ArrayList<ActionList> tagArray = actionlist.get(b);
		// Holds one past the index of the most recent page match; 0 means nothing has matched yet.
		int lastmatchedPos=0;
		try 
		{
		  for(int i=0;i<tagArray.size();i++)
		  {
			  isMatched=false;
			  String classn = tagArray.get(i).getClass().getName();
   			
   			String pageName="";
       // A UserAction with an empty page skips the page search and is checked only against the
       // last matched page.
       if((classn.contains("PageNavigation")) || (classn.contains("UserAction") && !((UserAction)tagArray.get(i)).getPage().equals("")))
			 {
  			if(classn.contains("PageNavigation") )
				  pageName=((PageNavigation)tagArray.get(i)).getPageName();
				else
				  pageName=((UserAction)tagArray.get(i)).getPage();
				
				 // An action's page may be the page just matched, so the search steps back one
				 // place. Example: a match at index 2 sets 3, and the action searches from 2.
				 if( lastmatchedPos > 0 && classn.contains("UserAction"))
					 lastmatchedPos = lastmatchedPos-1;
				 
				 for(int j=lastmatchedPos; j< pages.size();j++)
				 {
					 JsonObject pgObj=(JsonObject)pages.get(j);
				   // Each candidate page id is turned into a name by a query and compared ignoring
				   // case.
				   String authorizedPageName = nvReportQuery.getPageName(pgObj.get("pageid").getAsInt());
				   if(pageName.equalsIgnoreCase(authorizedPageName))
				   {
					  lastmatchedPos=j+1;
					  isMatched=true;
					  
					  break;
				   }
				   else 
				   {
					 isMatched=false;
				   }
			   }
				
				 if(!isMatched)
				 {
					 return false;
				 }
			 }
    	 
			if(tagArray.get(i).getClass().getName().contains("UserAction"))
			 {
				 // check the user action values of the last matched page
				   String idVal=((UserAction)tagArray.get(i)).getId();
				   JsonArray userActions = null;
				   boolean flag = false;
				   ScriptManager scriptManager = new ScriptManager();
				   
				   // An action step that comes before any page match cannot be checked and fails
				   // the tag.
				   if (lastmatchedPos == 0)
				     return false;
				   // Actions are fetched for the last matched page, using its pageid and
				   // pageinstance.
				   userActions = scriptManager.getUserActionData(userName, pages.get(lastmatchedPos-1).getAsJsonObject().get("pageid").getAsInt(), pages.get(lastmatchedPos-1).getAsJsonObject().get("pageinstance").getAsInt());
				   
				   String id=null;
				   
				   for (int j = 0; j < userActions.size(); j++)
				   {
				   	JsonObject userAction = (JsonObject) userActions.get(j); 
				     
  				   id = null;
  				   // Absent or JSON-null ids stay null and never match; quote characters are
  				   // stripped before comparing.
  				   if (userAction != null && userAction.get("id") != null && !userAction.get("id").isJsonNull())
            	  id = (userAction.get("id").getAsString().replace("\"", ""));
  				   
  				   if(idVal.equalsIgnoreCase(id))
  				   {
  				     flag = true;
  				     break;
  				   }
  				   flag = false;
				   }
				   
					 if(!flag)
					 {
						 return false;
					 }
					 
			  }
			  
			}
			// Every step matched; a tag with an empty step list also reaches here and matches.
			return true;
		}
		catch(Exception e)
		{
		  Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		  return false;
		}
		
	}
}
