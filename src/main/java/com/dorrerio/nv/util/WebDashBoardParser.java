/*
 * Builds an '&'-prefixed query-string fragment from a dashboard graph selection. getURLString
 * picks parameters by the numeric group id, splits the vector name on '>' and URL-encodes its
 * segments, then always appends what parseHierarchyComponent derives from the '>'-separated
 * hierarchy component. parseHierarchyComponent first calls filterExtraHmComponent, which rewrites
 * the hmComponent field so it starts at the first recognised root segment. That rewrite persists
 * on the object, so any later call works on the trimmed value. main runs one sample conversion and
 * prints it.
 */
package com.dorrerio.nv.util;

import java.net.URLEncoder;

public class WebDashBoardParser 
{
  /**
   * '>'-separated path whose required segment count depends on the group id in getURLString; it is
   * read here but never modified.
   */
  private String vectorName = "";
  /**
   * '>'-separated hierarchy path; filterExtraHmComponent overwrites it in place while getURLString
   * runs.
   */
  private String hmComponent = "";
  /**
   * Selects the branch in getURLString; an id matched by no branch adds nothing before the
   * hierarchy parameters.
   */
  private int groupId = 0;
  /**
   * Compared case-insensitively against fixed graph titles, and only for group ids 10229 and
   * 10218.
   */
  private String graphName ="";
	

	/**
	 * Stores the arguments as given without checking them; getURLString assumes the '>'-split
	 * layout each group id expects.
	 */
	public WebDashBoardParser(int groupId, String graphName, String vectorName, String hmComponent)
	{

		Log.debugLog("WebDashBoardParser", "constructor", "", "", "args: groupid- " + groupId + ", graphname- " + graphName + ", vectorname- " + vectorName + ", hmComponent - " + hmComponent);
		this.vectorName = vectorName;
		this.hmComponent = hmComponent;
		this.groupId = groupId;
		this.graphName = graphName;
	}

	/**
	 * The group-specific parameters come first and the hierarchy parameters last. An unmatched
	 * group id, or 10218 with a title outside the listed six, therefore yields only the hierarchy
	 * part.
	 */
	public String getURLString() 
	{
		// Stays empty when no group branch matches.
		String baseurl = "";
			
		//0->Business Process,1->Exits,2->Exit Events
		if(groupId == 10233) 
		{
			// Needs at least three segments: process, exit page and exit event.
			// 'Checkout>PDP>Overall' adds no masking, while 'Checkout>PDP>NoEvents' masks with the
			// literal name NoEvents.
			String[] vectorParts = vectorName.split(">");
			// The event slot after '#' is the literal text 'null' here; the event segment is sent
			// separately as maskingPageName below.
			String tempBPName = vectorParts[1] + "#" + "null";
		  // URLEncoder escapes ':' and '#', so "7:PDP#null" becomes "7%3APDP%23null". Part 0 is
		  // encoded the same way.
		  String encodeBPName = URLEncoder.encode("7:" + tempBPName); 
			baseurl = "&bussProcessName=" + URLEncoder.encode(vectorParts[0]) + "&isBPExitPage=true" + "&isExitPageEvent=true" + "&isFromBPExitPage=true" + "&useSIDExpiry=true" + "&abandonedBP=true" + "&bpExitPage=" + encodeBPName;

			// NoEvents is appended as a fixed, unencoded name, Overall adds nothing, and any other
			// event is encoded and masked.
			if (vectorParts[2].equalsIgnoreCase("NoEvents"))
				baseurl = baseurl + "&isMask=true" + "&maskingPageName=NoEvents";
			else if (!vectorParts[2].equalsIgnoreCase("Overall"))
				baseurl = baseurl + "&isMask=true" + "&maskingPageName=" + URLEncoder.encode(vectorParts[2]); 
		} 
		//0->Business Process,1->Exits
		else if(groupId == 10231)
		{
			// Only two segments are read here: the process and the exit page.
			String[] vectorParts = vectorName.split(">");
		  String tempBPEDetailsName = vectorParts[1] + "#" + "null";
			String encodeBPEDetailsName = URLEncoder.encode("7:" + tempBPEDetailsName); 

			baseurl = "&useSIDExpiry=true" + "&isBPExitPage=true" + "&abandonedBP=true" + "&bussProcessName=" + URLEncoder.encode(vectorParts[0]) + "&bpExitPage=" + encodeBPEDetailsName;
		}
		//0->Business Process,1->Exits,2->Exit Events,3->Events
		else if(groupId == 10234)
		{
			// Reads four segments. Unlike 10233, the exit event (part 2) goes into the key after
			// '#', and part 3 decides the masking. For 'Checkout>PDP>Click>Overall' the key
			// becomes '7%3APDP%23Click' and no masking is added.
			String[] vectorParts = vectorName.split(">");
		  String tempBPEEventsName = vectorParts[1] + "#" + vectorParts[2]; 
			String encodeBPEEventsName = URLEncoder.encode("7:" + tempBPEEventsName);

			baseurl = "&isBPExitPage=true" + "&isSessionExitPage=true" + "&isSessionExitPageEvent=true" + "&useSIDExpiry=true" + "&abandonedBP=true" + "&bussProcessName=" + URLEncoder.encode(vectorParts[0]) + "&bpExitPage=" + encodeBPEEventsName;

			// NoEvents sets two flags instead of masking, Overall adds nothing, and any other
			// value masks by the encoded event name.
			if (vectorParts[3].equalsIgnoreCase("NoEvents"))
				baseurl = baseurl + "&noSessionExitPageEvents=true" + "&isFromSessionExitPage=true";

			else if (!vectorParts[3].equalsIgnoreCase("Overall"))
				baseurl = baseurl + "&isMask=true" + "&isFromSessionExitPage=true" + "&maskingPageName=" + URLEncoder.encode(vectorParts[3]);
		}
		else if(groupId == 10232)	
		{	
			// Part 1 is not read. The page slot of the key is the literal 'null' and part 2 fills
			// the event slot, so at least three segments are still needed.
			String[] vectorParts = vectorName.split(">");
		  String tempBPEEName = "null" + "#" + vectorParts[2];
			String encodeBPEEName = URLEncoder.encode("7:" + tempBPEEName);
			baseurl = "&isSessionExitPage=true" + "&useSIDExpiry=true" + "&abandonedBP=true" + "&bussProcessName=" + URLEncoder.encode(vectorParts[0]) + "&bpExitPage=" + encodeBPEEName;
		}		
		//0->Business Process,1->Transit Page,2->Exits,3->Events
		else if(groupId == 10235)
		{
			// The key joins the transit page and the exit (parts 1 and 2); part 3 is the event.
			String[] vectorParts = vectorName.split(">");
		  String tempBPTEventsName = vectorParts[1] + "#" + vectorParts[2]; 
			String encodeBPTEventsName = URLEncoder.encode("7:" + tempBPTEventsName);
			baseurl = "&isBPExitPage=true" + "&isSessionExitPage=true" + "&isTransitPageEvent=true" + "&useSIDExpiry=true" + "&abandonedBP=true" + "&bussProcessName=" + URLEncoder.encode(vectorParts[0]) + "&bpExitPage=" + encodeBPTEventsName;

			// Here Overall is not a no-op: it adds isFromTransitExitPage=false. The masked case
			// adds that flag too, but NoEvents does not.
			if (vectorParts[3].equalsIgnoreCase("NoEvents"))
				baseurl = baseurl + "&isMask=true" + "&maskingPageName=NoEvents";

			else if (vectorParts[3].equalsIgnoreCase("Overall")) 
				baseurl = baseurl + "&isFromTransitExitPage=false";
			else
				baseurl = baseurl + "&isMask=true" + "&isFromTransitExitPage=false" + "&maskingPageName=" + URLEncoder.encode(vectorParts[3]);
		}
	  //0->Business Process
		else if(groupId == 10230)
		{
			// Only the first segment is used, so a vector without '>' passes through whole as the
			// process name.
			baseurl = "&useSIDExpiry=true" + "&completedBP=true" + "&bussProcessName=" + URLEncoder.encode(vectorName.split(">")[0]);	
		}		
		//0->Business Process
		else if(groupId == 10229)
		{
			baseurl = "&useSIDExpiry=true" + "&bussProcessName=" + URLEncoder.encode(vectorName.split(">")[0]);
			// The graph title picks the completed/abandoned flags. The Started title adds both,
			// and any unmatched title falls back to abandoned only.
			if (graphName.equalsIgnoreCase("BP Started/Minute"))
				baseurl = baseurl + "&completedBP=true" + "&abandonedBP=true";
			else if (graphName.equalsIgnoreCase("BP Completed/Minute"))
				baseurl = baseurl + "&completedBP=true";
			else if (graphName.equalsIgnoreCase("BP Abandonments/Minute"))
				baseurl = baseurl + "&abandonedBP=true";
			else if (graphName.equalsIgnoreCase("Average Session Duration of Completed BP"))
				baseurl = baseurl + "&completedBP=true";			
			else baseurl = baseurl + "&abandonedBP=true";
		} 
		else if(groupId == 10218 && (graphName.equalsIgnoreCase("Sessions Completed/Min") || graphName.equalsIgnoreCase("Completed Session With Events/Min") 
					|| graphName.equalsIgnoreCase("Completed Session With Struggling users/Min") || graphName.equalsIgnoreCase("Completed Sessions With Feedback/Min") 
					|| graphName.equalsIgnoreCase("Completed Long Duration Session/Min") || graphName.equalsIgnoreCase("Completed Session Containing High Page Response/Min")))
		{
			// baseurl is still empty here, so this simply sets it; only the six titles above get
			// useSIDExpiry.
			baseurl = baseurl + "&useSIDExpiry=true";	    				
		}

  	// Appended for every group id, including unmatched ones.
  	baseurl = baseurl + parseHierarchyComponent();

		Log.debugLog("WebDashBoardParser", "constructor", "", "", "baseurl after parsing hmcomponents:" + baseurl);
		return baseurl;
	}

	/**
	 * Maps the hierarchy path to objectType, isActive and filterType parameters. A path without
	 * '>' gives aggregate parameters only for exactly 'Aggregate Page Report' (any case), and
	 * objectType=feedback for anything else, including an empty string.
	 */
	private String parseHierarchyComponent() 
	{
		String baseurl = "";
		if(hmComponent.contains(">")) 
		{
			// Must run before the split so that segments ahead of the first known root are
			// dropped. For example, 'Web>Pages>All Pages' becomes 'Pages>All Pages' and then
			// matches the pages branch.
			filterExtraHmComponent();
			String[] hmcomponentsParts = hmComponent.split(">");
			if(hmcomponentsParts[0].equalsIgnoreCase("sessions")) 
			{
				// Exactly three parts gives a session-level view; a fourth, time-threshold part
				// switches objectType to page.
				if(hmcomponentsParts.length == 3)
					baseurl = baseurl + "&objectType=Session";
				else
					baseurl = baseurl + "&objectType=page";
				// Only 'Active Session' (any case) sets isActive=true; every other second segment
				// yields false.
				if(hmcomponentsParts[1].equalsIgnoreCase("Active Session"))
					baseurl = baseurl + "&isActive=true";
				else
					baseurl = baseurl + "&isActive=false";
	
				// Exact titles are tested, ignoring case, before the case-sensitive startsWith
				// prefixes. A part beginning 'Session with any event' matches only when the vector
				// name is 'overall'; otherwise no branch takes it and it is only logged.
				if (hmcomponentsParts[2].equalsIgnoreCase("All Sessions"))	
					baseurl = baseurl + "&filterType=allSessions";
				else if (hmcomponentsParts[2].equalsIgnoreCase("Session with Feedback"))
				  baseurl = baseurl + "&filterType=sessionsWithFeedback";
				else if (hmcomponentsParts[2].equalsIgnoreCase("Session With Events"))
				  baseurl = baseurl + "&filterType=sessionsWithAnyEvents";
				else if (hmcomponentsParts[2].equalsIgnoreCase("Session with Struggling Users"))
				  baseurl = baseurl + "&filterType=strugglingUsers";
				else if (hmcomponentsParts[2].equalsIgnoreCase("Session with High Duration"))
				  baseurl = baseurl + "&filterType=sessionsWithDuration";
				else if (hmcomponentsParts[2].equalsIgnoreCase("Session with High Page Duration"))
				  baseurl = baseurl + "&filterType=sessionsWithPageDuration";
				else if (hmcomponentsParts[2].equalsIgnoreCase("Session with Event"))
				  baseurl = baseurl + "&filterType=sessionsWithSpecificEvents";
				else if (hmcomponentsParts[2].startsWith("Session with any event") && vectorName.equalsIgnoreCase("overall"))
				  baseurl = baseurl +"&filterType=sessionsWithAnyEvents";
				else if (hmcomponentsParts[2].startsWith("Session with event"))
				  baseurl = baseurl +"&filterType=sessionsWithSpecificEvents";
				else 
				{
					// An unrecognised third part adds no filterType, and processing still goes on
					// to the fourth part.
					Log.errorLog("WebDashBoardParser", "getURLString", "", "", "Unhandled hmComponent part-" + hmcomponentsParts[2]);
				}
				// A threshold adds a second filterType parameter after the one above, always
				// prefixed 'timetoload:'.
				if(hmcomponentsParts.length > 3)
				{
					if (hmcomponentsParts[3].equalsIgnoreCase("More Than 5 sec"))
						baseurl = baseurl + "&filterType=timetoload:pageLoadMoreThanFive";
					else if (hmcomponentsParts[3].equalsIgnoreCase("More Than 10 sec"))
					  baseurl = baseurl + "&filterType=timetoload:pageLoadMoreThanTen";
					else if (hmcomponentsParts[3].equalsIgnoreCase("More Than 15 sec"))
					  baseurl = baseurl + "&filterType=timetoload:pageLoadMoreThanFifteen";
					else if (hmcomponentsParts[3].equalsIgnoreCase("More Than 30 sec"))
					  baseurl = baseurl + "&filterType=timetoload:pageLoadMoreThanThirty";
					else if (hmcomponentsParts[3].equalsIgnoreCase("More Than 60 sec"))
					  baseurl = baseurl + "&filterType=timetoload:pageLoadMoreThanSixty";
					else 
					{
						Log.errorLog("WebDashBoardParser", "getURLString", "", "", "Unhandled hmComponent part-" + hmcomponentsParts[3]);
					}
	
				}
			} 
			else if(hmcomponentsParts[0].equalsIgnoreCase("pages"))
			{
				// Pages views always use an inactive page object. The second segment names the
				// timing metric that prefixes the threshold filter.
				baseurl = baseurl + "&objectType=page&isActive=false";
				// Stays empty for 'All Pages' or an unmatched metric. 'Pages>All Pages>More Than 1
				// sec' therefore gives '&filterType=overall&filterType=:pageLoadMoreThanOneSec'.
				String time = "";
				if (hmcomponentsParts[1].equalsIgnoreCase("All Pages"))
					baseurl = baseurl + "&filterType=overall";
	
				else if (hmcomponentsParts[1].equalsIgnoreCase("Pages with Page Load Time"))
					time = "timetoload";
				else if (hmcomponentsParts[1].equalsIgnoreCase("Pages with Dom Load Time"))
				  time = "timetodomcomplete";
				else if (hmcomponentsParts[1].equalsIgnoreCase("Pages with Dom Time(Sec)"))
				  time = "domtime";
				else if (hmcomponentsParts[1].equalsIgnoreCase("Pages with Redirection time(Sec)"))  
				  time = "redirectionduration";
				else if (hmcomponentsParts[1].equalsIgnoreCase("Pages with Cache lookup time(Sec)"))  
				  time = "cachelookuptime";
				else if (hmcomponentsParts[1].equalsIgnoreCase("Pages with Fetch time(Sec)"))  
				  time = "fetchtime";
				else if (hmcomponentsParts[1].equalsIgnoreCase("Pages with DNS Lookup time(Sec)")) 
				  time = "dnstime";	
				else if (hmcomponentsParts[1].equalsIgnoreCase("Pages with Connection time(Sec)")) 
				  time = "connectiontime";
				else if (hmcomponentsParts[1].equalsIgnoreCase("Pages with Secure Connection time(Sec)")) 
				  time = "secureconnectiontime";
				else if (hmcomponentsParts[1].equalsIgnoreCase("Pages with First Byte time(Sec)")) 
				  time = "firstbytetime";
				else if (hmcomponentsParts[1].equalsIgnoreCase("Pages with Server Response time(Sec)")) 
				  time = "interestingpageflag";
				else if (hmcomponentsParts[1].equalsIgnoreCase("Pages with Response time(Sec)")) 
				  time = "responsetime";
				else if (hmcomponentsParts[1].equalsIgnoreCase("Pages with Unload time(Sec)")) 
				  time = "unloadtime";
				else if (hmcomponentsParts[1].equalsIgnoreCase("Pages with Load event time(Sec)")) 
				  time = "loadeventtime";
				else if (hmcomponentsParts[1].equalsIgnoreCase("Pages with Time to DOM Complete(Sec)")) 
				  time = "timetodomcomplete";
		
				// The threshold title maps to a suffix after the metric. 'Pages>Pages with Fetch
				// time(Sec)>More Than 500 msec' gives
				// '&filterType=fetchtime:pageLoadMoreThanFiveHundredms'. An unmatched threshold
				// adds nothing and, unlike in the sessions branch, is not logged.
				if(hmcomponentsParts.length > 2) 
				{
					if (hmcomponentsParts[2].equalsIgnoreCase("More Than 100 msec"))
					  baseurl = baseurl + "&filterType=" + time + ":pageLoadMoreThanHundredms";
					else if (hmcomponentsParts[2].equalsIgnoreCase("More Than 200 msec"))
						baseurl = baseurl + "&filterType=" + time + ":pageLoadMoreThanTwoHundredms";
					else if (hmcomponentsParts[2].equalsIgnoreCase("More Than 500 msec"))	
						baseurl = baseurl + "&filterType=" + time + ":pageLoadMoreThanFiveHundredms";
					else if (hmcomponentsParts[2].equalsIgnoreCase("More Than 1 sec"))	
						baseurl = baseurl + "&filterType=" + time + ":pageLoadMoreThanOneSec";
					else if (hmcomponentsParts[2].equalsIgnoreCase("More Than 2 sec"))	
						baseurl = baseurl + "&filterType=" + time + ":pageLoadMoreThanTwoSec";
					else if (hmcomponentsParts[2].equalsIgnoreCase("More Than 5 sec"))	
						baseurl = baseurl + "&filterType=" + time + ":pageLoadMoreThanFive";
					else if (hmcomponentsParts[2].equalsIgnoreCase("More Than 10 sec"))	
						baseurl = baseurl + "&filterType=" + time + ":pageLoadMoreThanTen";
					else if (hmcomponentsParts[2].equalsIgnoreCase("More Than 15 sec")) 
						baseurl = baseurl + "&filterType=" + time + ":pageLoadMoreThanFifteen";
					else if (hmcomponentsParts[2].equalsIgnoreCase("More Than 30 sec")) 
						baseurl = baseurl + "&filterType=" + time + ":pageLoadMoreThanThirty";
					else if (hmcomponentsParts[2].equalsIgnoreCase("More Than 60 sec")) 
						baseurl = baseurl + "&filterType=" + time + ":pageLoadMoreThanSixty";
				}
			} 
			else if(hmcomponentsParts[0].equalsIgnoreCase("Aggregate Page Report"))
				baseurl = baseurl + "&objectType=aggregate&isActive=false&filterType=aggregatePageReport";
	
			else if(hmcomponentsParts[0].equalsIgnoreCase("Bussiness Process"))
				baseurl = baseurl + "&filterType=bpMenuName&isActive=false&funnelFlag=true";
			else 
			{
				// Any other root adds no parameters beyond this log entry.
				Log.errorLog("WebDashBoardParser", "parseHierarchyComponent", "", "", "Not Applicable hmComponent");
			}
	
		} 
		else if(hmComponent.equalsIgnoreCase("Aggregate Page Report")) 
			baseurl = baseurl + "&objectType=aggregate&filterType=aggregatePageReport&isActive=false";
		else
			baseurl = baseurl + "&objectType=feedback";

		return baseurl;
	}

	/**
	 * Trims hmComponent so it starts at the first segment equal, ignoring case, to one of the four
	 * known roots. The cut point comes from indexOf on the lower-cased string. If no segment
	 * matches, the field keeps its value.
	 */
	private void filterExtraHmComponent() 
	{
		String[] hmcomponentsParts = hmComponent.split(">");
		for (int i = 0; i < hmcomponentsParts.length; i++) 
		{
			if (hmcomponentsParts[i].equalsIgnoreCase("sessions")) 
			{
				hmComponent = hmComponent.substring(hmComponent.toLowerCase().indexOf("sessions"));
				break;
			} 
			else if (hmcomponentsParts[i].equalsIgnoreCase("pages")) 
			{
				hmComponent = hmComponent.substring(hmComponent.toLowerCase().indexOf("pages"));
				break;
			} 
			else if (hmcomponentsParts[i].equalsIgnoreCase("Aggregate Page Report")) 
			{
				hmComponent = hmComponent.substring(hmComponent.toLowerCase().indexOf("aggregate page report"));
				break;
			} 
			else if (hmcomponentsParts[i].equalsIgnoreCase("Bussiness Process"))
			{
				hmComponent = hmComponent.substring(hmComponent.toLowerCase().indexOf("bussiness process"));
				break;
			}
		}
		Log.debugLog("WebDashBoardParser", "filterExtraHmComponent", "", "", "filter hmcomponents:" + hmComponent);
	}

	public static void main(String []args)
	{
    // Prints
    // '&useSIDExpiry=true&isBPExitPage=true&abandonedBP=true&bussProcessName=Checkout&bpExitPage=7%3APDP%23null&objectType=Session&isActive=false&filterType=allSessions'.
    // Group 10231 ignores the graph name.
    WebDashBoardParser URLObj = new WebDashBoardParser(10231, "BP Abandonments/Minute", "Checkout>PDP", "Sessions>Completed Sessions>All Sessions");

		String baseurl = URLObj.getURLString();

    System.out.println("baseurl: " + baseurl);		
	}

}
