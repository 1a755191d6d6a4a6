/*
 * Builds SQL text for the per-client feedback table, as paged row selects and matching count
 * selects, with or without filters; none of the builders runs the query. Each builder converts its
 * millisecond bounds to seconds, subtracts Config.getCavEpochDiff, appends the client id cached by
 * getClientId to the table name, and logs the result. Filter entries of the form code:value are
 * turned by getFilterCondition into column conditions joined with and, which the filter builders
 * add after the time range.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import java.net.URLEncoder;

public class NVFeedbackQueryStrings {

	String className = "NVFeedbackQueryStrings";
  
	public final String QUERY_STR_SEPERATOR = "_";
	
	private String clientID = "";
	
	public final String ORDER_BY_FEEDBACK = " order by timestamp desc";
  
    //Query For Count
	public final String COUNT_SESSION = "select count(*) from (";
    public final String COUNT_SESSION_ACTIVE = "select count(*) from nvfeedbacktable";

    //Query For Table Contents
    public final String ALL_FEEDBACK_SELECT = "select * from (";
    public final String ALL_FEEDBACK_SELECT_ACTIVE = "select * from nvfeedbacktable";

    public final String GET_FB_DETAILS = "select tableA.sessionstarttime, sessionendtime, tableB.sid, pageid, pageinstance, timestamp, name, emailid, contact, comments, rating, entrypageid , browserid , locationid ,accesstype ,screenresolution from rumsessiontable";

    public final String JOIN_FB_TABLE = " tableA inner join nvfeedbacktable";

    public final String MATCH_SID = " tableB on tableA.sid = tableB.sid) innerQuery";
	
	public final String SESSION_PARAMS = " where ( sessionstarttime > ? and sessionstarttime < ? )";
    
	public final String OFFSET_ARGUMENTS = " LIMIT ? OFFSET ?";

	//Filter Query
    public final String WHERE_PAGE_INSTANCE = " pageinstance = ";
    public final String WHERE = " where ";

    public final String AND = " and";

    /**
     * These are the filter codes that getFilterCondition compares with the part of each entry
     * before the colon.
     */
    private int ENTRY_PAGEID = 0;
    private int BROWSER_ID = 1;
    private int LOCATION_ID = 2;
    private int ACCESS_TYPE = 3;
    private int SCREEN_RESOLUTION = 4;
    private int NAME_VALUE = 5;
    private int EMAIL_VALUE = 6;
    private int PHONE_NUMBER = 7;
    private int COMMENTS = 8;
    private int RATING = 9;
    private int SUBJET = 10;
    private int CATEGORY = 11;
    private int TICKETID = 12;
    
    /**
     * Keeps the first non-empty id from Config so later calls skip the lookup. While Config
     * returns an empty string, it is asked again on every call.
     */
    private String getClientId()
    {
      if("".equals(clientID))
        clientID = Config.getClientId();

        System.out.println("Client Id" + clientID);
      return clientID;
    }
	  public String createFeedbackQueryWithoutFilter(NVFeedbackQuery feedbackObj, long from, long to,int limit,int offset)
	  {
            String clientId;
            // Integer division drops the milliseconds, so 12345999 becomes 12345, before the epoch
            // difference is subtracted.
            from /= 1000;
            to /= 1000;
            from -= Config.getCavEpochDiff();
            to -= Config.getCavEpochDiff();
            clientId = getClientId();
            // Rows come newest first, and limit and offset page through them: limit 20 with offset
            // 40 returns rows 41 to 60 of the window.
            String baseQuery = " select * from nvfeedbacktable_"+ clientId +" where timestamp >= "+ from + " and timestamp <= "+ to + " order by timestamp desc LIMIT " + limit + " OFFSET "+  offset ;
            Log.debugLogAlways(className, "createFeedbackQueryWithoutFilter","", "", "Query - "+ baseQuery);
            return baseQuery;

        }

	    public String createCountQueryWithoutFilter(NVFeedbackQuery feedbackObj, long from, long to)
		{
            String clientId;
            from /= 1000;
            to /= 1000;
            from -= Config.getCavEpochDiff();
            to -= Config.getCavEpochDiff();
            
		    clientId = getClientId();
            // Gives the total for the window that createFeedbackQueryWithoutFilter pages through,
            // with no ordering or paging.
            String baseQuery = " select count(*) from nvfeedbacktable_" + clientId + " where timestamp >= " + from + " and timestamp <= " + to ;

            Log.debugLogAlways(className, "createCountQueryWithoutFilter","", "", "Query - "+ baseQuery);
			return baseQuery;

		}
    
	public String createFeedbackFilterQuery(NVFeedbackQuery feedbackObj, String[] tFilterArray, int limit, int offset,long from, long to)
	{
            String filterCondition;
            String clientId;
            from /= 1000;
            to /= 1000;
            from -= Config.getCavEpochDiff();
            to -= Config.getCavEpochDiff();
	  		filterCondition = getFilterCondition(tFilterArray);
            String baseQuery = "";

            clientId = getClientId();
           
            // An empty condition, from an empty array or only unrecognised codes, gives the
            // unfiltered query, since a bare AND would break the SQL.
            if(!"".equals(filterCondition))
            {
              baseQuery = " SELECT * from nvfeedbacktable_" + clientId + " where timestamp >= " + from + " and timestamp <= " + to + " AND " + filterCondition + " order by timestamp desc" + " LIMIT " + limit + " OFFSET "+  offset;
            }
            else
            {
                baseQuery = " SELECT * from nvfeedbacktable_" + clientId + " where timestamp >= " + from + " and timestamp <= " + to + " order by timestamp desc" + " LIMIT " + limit + " OFFSET "+  offset;
            }
             Log.debugLogAlways(className, "createFeedbackFilterQuery","", "", "Query - "+ baseQuery); 

            return baseQuery;
	}
    
    public String createCountFeedbackFilterQuery(NVFeedbackQuery feedbackObj, String[] tFilterArray, long from, long to)
    {
        String clientId;
        String filterCondition;
        from /= 1000;
        to /= 1000;
            from -= Config.getCavEpochDiff();
            to -= Config.getCavEpochDiff();

        filterCondition = getFilterCondition(tFilterArray);
        String baseQuery = "";

        clientId = getClientId();
       
         baseQuery = " SELECT count(*) from nvfeedbacktable_" + clientId + " where timestamp >= " + from + " and timestamp <= " + to;
         // The filter is added only when it is non-empty, so this total matches
         // createFeedbackFilterQuery for the same filters and window.
         if(!"".equals(filterCondition))
           baseQuery = baseQuery + " AND " + filterCondition;
        
        Log.debugLogAlways(className, "createCountFeedbackFilterQuery","", "", "Query - "+ baseQuery); 
        
        return baseQuery;
    }


    /**
     * type must end with a table-name prefix such as select * from nvfeedbacktable, because the
     * separator and client id are appended directly to it. endLimit goes after the ordering
     * unchanged, so it must begin with a space.
     */
    public String createQuery(String type,String detailQuery,String startLimit,String endLimit)
    {
        String clientId = getClientId();
          String tempQueryStr = "";
          String query = type + QUERY_STR_SEPERATOR + clientId + " where " + detailQuery + ORDER_BY_FEEDBACK + endLimit;
          
          Log.debugLogAlways(className, "createQuery","", "", "Query - "+ query);
          return query;

    }

    public String createCountQuery(String type,String detailQuery)
    {
        String clientId = getClientId();

          String query = type + QUERY_STR_SEPERATOR + clientId + " where " + detailQuery ;
          
          Log.debugLogAlways(className, "createCountQuery","", "", "Query - "+ query);
          return query;

    }

    /**
     * Doubles every single quote, so it's becomes it''s. A null value throws NullPointerException.
     */
    private static String escapeLiteral(String value)
    {
        return value.replace("'", "''");
    }

    private static String quoteLiteral(String value)
    {
        return "'" + escapeLiteral(value.trim()) + "'";
    }

	/**
	 * Each entry must split on ':' into exactly two parts or it is skipped, so a value containing
	 * a colon is dropped. A non-numeric code throws NumberFormatException to the caller. For
	 * example, {"1:chrome", "9:5"} gives " browserid = 'chrome' and rating = '5'".
	 */
	private String getFilterCondition(String[] tFilterArray)
	{
            StringBuilder filterClauseStrBuilder = new StringBuilder();
			String filterCondition = "";
			int conditionCounter = 0;
	        for(int conditionIndex = 0; conditionIndex < tFilterArray.length; conditionIndex++)
	        {
	        	filterCondition = "";
	          	String[] filterRecoed = tFilterArray[conditionIndex].split(":");
	          	if(filterRecoed.length == 2)
	          	{
	              // Equality codes (page, browser, location, access type, screen resolution,
	              // rating) quote the trimmed value. Name, phone and ticket id escape the
	              // untrimmed value; name matches as a case-sensitive like substring and ticket id
	              // as a case-insensitive ILIKE substring.
	              if(ENTRY_PAGEID == Integer.parseInt(filterRecoed[0]))
	                  filterCondition = " pageid = " + quoteLiteral(filterRecoed[1]) ;
                  else if(BROWSER_ID == Integer.parseInt(filterRecoed[0]))
                      filterCondition = " browserid = " + quoteLiteral(filterRecoed[1]);
                  else if(LOCATION_ID == Integer.parseInt(filterRecoed[0]))
                      filterCondition = " locationid = " + quoteLiteral(filterRecoed[1]);
                  else if(ACCESS_TYPE == Integer.parseInt(filterRecoed[0]))
                      filterCondition = " accesstype = " + quoteLiteral(filterRecoed[1]);
                  else if(SCREEN_RESOLUTION == Integer.parseInt(filterRecoed[0]))
                    filterCondition = " screenresolution = " + quoteLiteral(filterRecoed[1]);
                 else if(NAME_VALUE == Integer.parseInt(filterRecoed[0]))
                    filterCondition = " name like '%" + escapeLiteral(filterRecoed[1]) + "%' ";
                 
                 else if(EMAIL_VALUE == Integer.parseInt(filterRecoed[0]))
                 {
                   // ~* is PostgreSQL's case-insensitive regular-expression match, so the value is
                   // read as a pattern and not as a literal address.
                   filterCondition = " emailid ~* '" + escapeLiteral(filterRecoed[1]) + "' ";
                 }
                 
                 else if(PHONE_NUMBER == Integer.parseInt(filterRecoed[0]))
                   filterCondition = " contact = '" + escapeLiteral(filterRecoed[1]) + "'"; 
                 
                 else if(SUBJET == Integer.parseInt(filterRecoed[0]))
                 {
            	  // After URLEncoder encodes the value, its + signs are rewritten as %20, and the
            	  // pattern is matched against feedbackjsondata with ILIKE.
            	  filterCondition = " feedbackjsondata IS NOT NULL AND feedbackjsondata <> '{}' AND feedbackjsondata ILIKE '%22subject%22:%22%" + URLEncoder.encode(filterRecoed[1]).replaceAll("\\+", "%20") + "%'";
             	 }
                 else if(CATEGORY == Integer.parseInt(filterRecoed[0]))
                 {
                	 // Uses the same pattern as the subject filter, keyed on category instead.
                	 filterCondition = " feedbackjsondata IS NOT NULL AND feedbackjsondata <> '{}' AND feedbackjsondata ILIKE '%22category%22:%22%" + URLEncoder.encode(filterRecoed[1]).replaceAll("\\+", "%20") + "%'";
                 }
                 else if(TICKETID == Integer.parseInt(filterRecoed[0]))
                	 filterCondition = " ticketid ILIKE '%" + escapeLiteral(filterRecoed[1]) + "%'";
                 else if(COMMENTS == Integer.parseInt(filterRecoed[0]))
                 {
                   // value is "<mode>#<text>"; "a12" stands for an escaped quote
                   String arr[] = filterRecoed[1].split("#");
                   // Mode All matches the text as a case-sensitive substring; any other mode
                   // matches it as a case-insensitive regex. An entry without # throws
                   // ArrayIndexOutOfBoundsException. The a12 replacement runs after escaping, so
                   // the quotes it inserts are not doubled again.
                   if(arr[0].trim().equals("All"))
                       filterCondition = " comments like '%" + escapeLiteral(arr[1]).replace("a12", "\\''") + "%' ";
                   else
                     filterCondition = " comments ~* '" + escapeLiteral(arr[1]).replace("a12", "\\''") + "' ";
                 }
                 
                 else if(RATING == Integer.parseInt(filterRecoed[0]))
                   filterCondition = " rating = " + quoteLiteral(filterRecoed[1]); 
                
	          	else
	              System.out.println("Invalid Condition. EntityType is : " + filterRecoed[0]);
	        	}

	        	// Unknown codes and malformed entries leave filterCondition empty, so they add
	        	// nothing and do not change where the and goes.
	        	if(!"".equals(filterCondition))
	        	{
                    // Only the first kept condition goes without the AND prefix. Every condition
                    // starts with a space, so the leading space in AND keeps the words apart.
                    if(conditionCounter == 0)
	            	   filterClauseStrBuilder.append(" " + filterCondition);
	            	else
	            	   filterClauseStrBuilder.append(AND).append(filterCondition);
	            	conditionCounter++;
				}
	       	}

            return filterClauseStrBuilder.toString();
	}


}
