/*
 * Looks up one active session by sid or by an app session id and returns its bot and client-auth
 * flags as JSON, and reports on the stored lookup history. getValidateSession fetches a page of
 * active sessions from nvActiveSesssionsStat, turns the first match into JSON through getData,
 * and, when the nv.botlookup.log setting is true, appends one pipe-separated line per lookup
 * through createCSVFile. getAggData and getDetailData parse a filter JSON for a time window, build
 * SQL with getAggQuery or getDetailQuery, and read the rows into BotAggData or BotDetailData
 * lists. The shared gson, nvquerytable and insertInDB fields carry state between calls on one
 * instance.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVActiveSesssionsStat;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVTimeFilter;
import com.dorrerio.nv.dto.NVSessionsDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.model.NVBotRestStructure;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.xml.bind.DatatypeConverter;

public class NVValidateSession {
	
	private String className 	 = "NVValidateSession";
	
	/**
	 * Built in the constructor over nvReportQueryObj, so both always refer to the same query
	 * object.
	 */
	private NVActiveSesssionsStat nvActiveSesssionsStat = null;
	
	private NVReportQuery   	nvReportQueryObj = null;
	private NVBotRestStructure 	nvBotRestStructure = null;
	/**
	 * Set only when nv.botlookup.log is non-empty, so an empty setting keeps the value from an
	 * earlier call on this instance (false at first).
	 */
	private boolean insertInDB = false ;
	private Gson gson = null;
	
	/**
	 * Used to rewrite the history queries with their table list before they run; see the
	 * null-result fallback in getAggData and getDetailData.
	 */
	NVQueryTable nvquerytable = new NVQueryTable();
	
	public NVValidateSession() {
		nvReportQueryObj = new NVReportQuery();
		nvActiveSesssionsStat = new NVActiveSesssionsStat(nvReportQueryObj);
		nvBotRestStructure = new NVBotRestStructure();
		gson = gson = new Gson();
	}
	
	/**
	 * Exactly one of sid or appSessionId is expected to be non-empty; if both are given, neither
	 * match branch applies, and only the not-found row is logged.
	 */
	public NVBotRestStructure getValidateSession(String sid, String appSessionId) {
	  
	        Log.debugLog(className, "getValidateSession", "", "", "Method Start") ;
	        Object[] nvResult = null;
                JsonArray nvSessionsArray = new JsonArray();
		JsonObject details = null ;
		ArrayList<NVSessionsDTO> nvSessionlst = null;
		String searchText = null;
		String lookupcolumn = null;
		String serverName = "127.0.0.1";
                int perPage     = 500;
                int pageNo      = 0;
		String searchBy = "data";
		
               if(!Config.getValue("nv.botlookup.log").equals(""))
		{
			insertInDB = Boolean.parseBoolean(Config.getValue("nv.botlookup.log"));
		}
                if(Log.getDebugLevel() > 3)
                Log.debugLog(className, "getValidateSession", "", "", "sid: " +sid+" , appSessionId: "+appSessionId+" , insertInDB: "+insertInDB );
		
		// Both empty returns null instead of a structure; a null argument throws here, before the
		// try block, and reaches the caller.
		if(sid.equals("") && appSessionId.equals(""))
		{
		 return null;
		}
                try {
                        nvBotRestStructure = new NVBotRestStructure();
                        StringBuffer strbuf = new StringBuffer(); 
                        // The app session id is reversed and then base64-encoded before matching,
                        // e.g. "abc" becomes "cba", whose UTF-8 bytes encode to "Y2Jh".
                        strbuf.append(appSessionId).reverse();
			Log.debugLog(className, "getValidateSession", "", "", "decoded appsid: "+appSessionId);
                        if(!strbuf.toString().equals(""))
                        {
                             appSessionId = DatatypeConverter.printBase64Binary(strbuf.toString().getBytes("UTF-8"));
                        }
			Log.debugLog(className, "getValidateSession", "", "", "base64 ecoded appsid: "+appSessionId);
			// Only page 0 with up to 500 sessions is searched, so a session beyond that page is
			// reported as not found.
			nvResult = nvActiveSesssionsStat.getActiveSessionDetails(serverName, "session", searchBy, perPage, pageNo,false,null, false, searchText, lookupcolumn,null, null,null,null);
                        if(Log.getDebugLevel() > 3)
			Log.debugLog(className, "getValidateSession", "", "", "nvResult length:"+nvResult.length);
			if(nvResult != null && nvResult.length > 0 ){
				nvSessionlst = (ArrayList<NVSessionsDTO>) nvResult[1]; /* At index 1 in nvResult array session details are there. */
                                if(Log.getDebugLevel() > 3)
				Log.debugLog(className, "getValidateSession", "", "", "nvSessionlst size="+((nvSessionlst != null)?nvSessionlst.size():0));
				if(nvSessionlst != null)
				{
					for(int i = 0; i < nvSessionlst.size(); i++)
					{
						details = null ;
						// By sid the match is exact on the string form; by app session id it is a
						// substring test of the stored value against the encoded form.
						if(!sid.equals("") && appSessionId.equals("")){
							if(sid.equals(nvSessionlst.get(i).getSid().toString()))
							{
							  details = getData(nvSessionlst.get(i));
							}
						}else if(sid.equals("") && !appSessionId.equals("")){
							if(nvSessionlst.get(i).getAppsessionid().toString().contains(appSessionId) || nvSessionlst.get(i).getAppsessionid().toString() == appSessionId)
							{
							 details = getData(nvSessionlst.get(i));
							}
						}
						// One row is written per lookup: on the match, or after the last session
						// with the null-details form.
						if(insertInDB && (details != null || i == nvSessionlst.size() - 1))
						{
						  createCSVFile(sid,appSessionId,details) ;
						}
						if(details != null)
						{
							nvSessionsArray.add(details);
							// Stopping at the first match keeps the result to at most one session.
							break ;
						}

					}
					
                    // Sessions are only set on a match. The structure is renewed on each call, so
                    // nothing from an earlier call on this object remains.
                    if(nvSessionsArray != null && nvSessionsArray.size() > 0){
                    nvBotRestStructure.setSessions((nvSessionsArray.toString()));
				            }
						 
				}
				
				
			}else{
			 // No session list at all is logged like a miss, with null details.
			 if(insertInDB)
			 {
			  createCSVFile(sid,appSessionId,null) ;
			 }
				
			}

		} catch (Exception e) {
			// The error goes on the structure created for this call, so sessions stay unset when
			// the failure comes before they are set.
			this.nvBotRestStructure.setError(e.toString());
			Log.stackTraceLog(className, "getValidateSession", "", "", "Exception" , e);
			
		}
                
                return nvBotRestStructure;
		
	}		
	
	/**
	 * Reads the session flag bits: 0x2000 sets "bot" and 0x800 sets "client_auth". Exceptions are
	 * logged and the partly filled object is still returned.
	 */
	public JsonObject getData(NVSessionsDTO sessionDto)
	{
   
		Log.debugLog(className, "getData", "", "", "Method start") ;
		boolean isbot = false;
		boolean client_auth = false;
		JsonObject detail = new JsonObject();
		String appsidDecodedString = "-";
		try
		{
			detail.addProperty("sid", sessionDto.getSid()+"");
			long sessFlag = sessionDto.getSessionFlag(); 
			if((sessFlag & 0x2000L) != 0)
			{
			isbot = true;
			}	
			detail.addProperty("bot", isbot);
			
			if((sessFlag & 0x800L) != 0)
			{
			client_auth = true;
			}
			detail.addProperty("client_auth", client_auth);	
			detail.addProperty("sessionstarttime",sessionDto.getSessionStartTime());
			detail.addProperty("duration", sessionDto.getSessionDuration()); 
			// A login id such as "x.Y2Jh" gives "cba" from its second dot-separated piece, which
			// revertString turns into userid "abc". Without a dot the userid is "-".
			String appsid = sessionDto.getLoginID();			
			// the user id is the base64 part after the first '.', stored reversed
			if(appsid.contains("."))
			{
			 appsidDecodedString = NVUtils.base64Decode(appsid.split("\\.")[1]);
			}
			detail.addProperty("userid",revertString(appsidDecodedString));			
			
		}
		catch(Exception e)
		{
         Log.stackTraceLog(className, "getData", "", "", "Exception:" , e);
		}
        return detail;				
	}
	
	/**
	 * Reverses the string byte by byte in the platform default charset; returns null if that
	 * fails.
	 */
	private String revertString(String str) {
         try{
           byte[] strAsByteArray = str.getBytes();
 
        byte[] result = new byte[strAsByteArray.length];
 
        for (int i = 0; i < strAsByteArray.length; i++) {
            result[i] =
                strAsByteArray[strAsByteArray.length - i - 1];
        }
 
        return new String(result);
	 }
	 catch(Exception e){
         Log.stackTraceLog(className, "revertString", "", "", "Exception:" , e);		 
		 }
			return null;
    }
	
	/**
	 * Expects a filter JSON with a "timeFilter" object, whose start and end bound
	 * sessionstarttime. Any exception, such as malformed JSON, is logged and returns null instead
	 * of a list.
	 */
	public ArrayList<BotAggData> getAggData(String filterCriteria){
	Log.debugLog(className, "getAggData", "", "", "Method Start ");
	if(Log.getDebugLevel() > 2)
	Log.debugLog(className, "getAggData", "", "", "FilterCriteria=>"+filterCriteria);
        JsonObject jsonFilterObj = null;
        try{
         jsonFilterObj      = (JsonObject) new JsonParser().parse(filterCriteria);
		 NVTimeFilter time_filter = gson.fromJson(jsonFilterObj.getAsJsonObject("timeFilter"), NVTimeFilter.class);
		 long fromTime = time_filter.getStartTimeStampRelToCavEpoch(); 
		 long toTime   = time_filter.getEndTimeStampRelToCavEpoch();
		  ArrayList<BotAggData> botAggDataArr = new ArrayList();
		   BotAggData botAggData = null;
		  String table[] = {"nvsessionvalidationlookuphistory"};
		   
		  long startTime = System.currentTimeMillis();
		  // The query built by getStnQuery runs first; the window length toTime - fromTime is
		  // passed to queryDurationLog as its threshold.
		  ResultSet result =  DBConnectionManager.executeQuery(nvquerytable.getStnQuery(getAggQuery(fromTime,toTime),fromTime,toTime,table));	  
                  long traceTime = System.currentTimeMillis() - startTime;
                  long traceThresold = (toTime - fromTime);  

                  Log.queryDurationLog(className, "getAggData", traceThresold, traceTime, nvquerytable.getStnQuery(getAggQuery(fromTime,toTime),fromTime,toTime,table));
	    if (result == null)
		       result =  DBConnectionManager.executeQuery(getAggQuery(fromTime,toTime));
           // An aggregate query normally returns a single row, so the list usually holds one
           // entry.
           while(result.next())
		    {
			 botAggData = new BotAggData();
			 botAggData.totallookupquery = result.getInt("count");
			 botAggData.totalbotsession = result.getInt("bot");
			 botAggData.totalsecureclientauthfailed = result.getInt("auth");
			 botAggData.totalmissingnvsession = result.getInt("missingnvsession");
			 botAggDataArr.add(botAggData);
			}	
              return botAggDataArr;			
		}
		catch(Exception e){
         Log.stackTraceLog(className, "getAggData", "", "", "Exception:" , e);	
        }
        return null;		
	   
	}
	
	
    /**
     * "type" defaults to "lookup", which returns every row in the window; getDetailQuery maps the
     * other types to a column filter.
     */
    public ArrayList<BotDetailData> getDetailData(String filterCriteria){
	Log.debugLog(className, "getDetailData", "", "", "Method Start ");
	if(Log.getDebugLevel() > 2)
	Log.debugLog(className, "getDetailData", "", "", "FilterCriteria=>"+filterCriteria);
          JsonObject jsonFilterObj = null;
          try{
          BotDetailData botDetailData  = null;
		  jsonFilterObj      = (JsonObject) new JsonParser().parse(filterCriteria);
	     NVTimeFilter time_filter = gson.fromJson(jsonFilterObj.getAsJsonObject("timeFilter"), NVTimeFilter.class);	  
		 long fromTime = time_filter.getStartTimeStampRelToCavEpoch(); 
		 long toTime   = time_filter.getEndTimeStampRelToCavEpoch();
          String type = "lookup";
	      if(jsonFilterObj.get("type") != null)
	      type =jsonFilterObj.get("type").getAsString();		 
		  String table[] = {"nvsessionvalidationlookuphistory"};
		  ArrayList<BotDetailData> botDetailDataArr = new ArrayList();
		  	   
		  long startTime = System.currentTimeMillis(); 
		  ResultSet result =  DBConnectionManager.executeQuery(nvquerytable.getStnQuery(getDetailQuery(fromTime,toTime,type),fromTime,toTime,table));
                  long traceTime = System.currentTimeMillis() - startTime;
                  long traceThresold = (toTime - fromTime);

                  Log.queryDurationLog(className, "getDetailData", traceThresold, traceTime, nvquerytable.getStnQuery(getDetailQuery(fromTime,toTime,type),fromTime,toTime,table));

	    if (result == null)
		       result =  DBConnectionManager.executeQuery(getDetailQuery(fromTime,toTime,type));
           while(result.next())
		    {
		     botDetailData = new BotDetailData();
			 botDetailData.sid = result.getString("sid");
			 botDetailData.appsessionid = result.getString("appsessionid");
			 // Both the 't' and "true" spellings count. Any other value gives false here
			 // or "Fail" below.
			 if(result.getString("bot").equals("true") || result.getString("bot").equals("t"))
			 {
			 	botDetailData.bot = true;
			 }
			 else
			 {
			  botDetailData.bot = false;
			 }
			 if(result.getString("client_auth").equals("true") || result.getString("client_auth").equals("t"))
			 {
			 	botDetailData.secureclientauthfailure = "Pass";
			 }
			 else
			 {
			 	botDetailData.secureclientauthfailure = "Fail";
			 }
			 // Kept as the raw column text, not converted to a boolean.
			 botDetailData.missingnvsession = result.getString("nvsession");
			 botDetailDataArr.add(botDetailData);
			}	
              return botDetailDataArr;			
		}
		catch(Exception e){
         Log.stackTraceLog(className, "getDetailData", "", "", "Exception:" , e);	
        }
        return null;		
	   
	}
	
    

    /**
     * One history row as read by getDetailData; secureclientauthfailure holds "Pass" or "Fail".
     */
    public class BotDetailData {
          String sid;
		  String appsessionid;
		  boolean bot;
		  String secureclientauthfailure;
		  String missingnvsession;
	     
    }
	
	/**
	 * Totals for the window, filled from the aggregate query's columns.
	 */
	public class BotAggData {
		  int totallookupquery;
		  int totalbotsession;
		  int totalsecureclientauthfailed;
		  int totalmissingnvsession;
	     
    }
	
	/**
	 * Maps request types to columns: "authfailed" to client_auth and "missingnvsession" to
	 * nvsession, while "bot" keeps its name.
	 */
	private String getDetailQuery(long from,long to,String botDetailType)
    { 
	 if(botDetailType.equals("bot")){
	  botDetailType = "bot";
	 }
	 if(botDetailType.equals("authfailed")){
	  botDetailType = "client_auth";
	 }
	 if(botDetailType.equals("missingnvsession")){
	  botDetailType = "nvsession";
	 }
	 // the type is used as a column name, so only plain identifiers are accepted
	 if(!botDetailType.matches("\\w*")){
	  throw new IllegalArgumentException("Invalid type: " + botDetailType);
	 }
         String query = " select * from nvsessionvalidationlookuphistory_"+Config.getClientId()+" where ";
		  // For client_auth the filter keeps false values, for every other column it keeps true
		  // values. For example "authfailed" with window 100–200 gives "(client_auth = 'f' or
		  // client_auth = 'false') and  sessionstarttime >= 100 and sessionstarttime <= 200".
		  if(!botDetailType.equals("lookup"))
		  {
		   if(botDetailType.equals("client_auth"))
		   {
		   query = query+"(" +botDetailType+ " = 'f' or "+botDetailType+" = 'false')";
		   }
		   else
		   query = query+"(" +botDetailType+ " = 't' or "+botDetailType+" = 'true')";
		   
		   query = query +" and ";
		  }
		  query = query +" sessionstarttime >= " +from+ " and sessionstarttime <= "+to;
		  Log.debugLog(className, "getDetailQuery", "", "", "query "+query);
          return query;		  
	    
      
    }
    /**
     * Each conditional count tests one literal: client_auth 'f', bot 't' and nvsession 'true'. The
     * total comes back in the column named count.
     */
    private String getAggQuery(long from,long to)
    { 
         String query = "select count(*),count(case when client_auth='f' then 1 else null end) as auth, count(case when bot='t' then 1 else null end) as bot, count(case when nvsession='true' then 1 else null end) as missingnvsession from nvsessionvalidationlookuphistory_"+Config.getClientId()+"  where sessionstarttime >= " +from+ " and sessionstarttime <= "+to;
		 Log.debugLog(className, "getAggQuery", "", "", "query: "+query);
		 return query;
    }
	
	   /**
	    * Appends one line to a daily file named with yyyyMMdd in the system time zone. The
	    * bot_lookup directory is not created here, so if it is absent, createNewFile throws and
	    * the line is only logged.
	    */
	   public void createCSVFile(String sid,String appsessionid,JsonObject details) 
	   {
	     FileWriter fw = null;
		 try{
	      String rumDir 	= Config.getHPDRootPath() +"/"+ "rum";
          String date = ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "yyyyMMdd", ExecutionDateTime.getSystemTimeZoneUTCOffset());
		  String filepath = rumDir+"/"+"bot_lookup/lookup."+date+".cvs";
		  Log.debugLog(className, "getDetailData", "", "", "CSV created successfully"+filepath);
          File file = new File(filepath);
          if (!file.exists()) 
          file.createNewFile();  
          fw = new FileWriter(file,true);
		  // The try-with-resources closes the writer after the single write.
		  try (FileWriter writer = fw) 
		  {
			  
			String str = "";
            StringBuilder sb = new StringBuilder();
            sb.append(sid+"|");	
            // A match writes sid|start|appsessionid|bot|client_auth|false; a miss writes
            // sid|now|(empty)|false|false|true.
            if(details != null){
			 sb.append(details.get("sessionstarttime")+"|");
             if(appsessionid != null)
			 sb.append(appsessionid+"|");
			 else
			 sb.append("|");
             sb.append(details.get("bot")+"|");		 
             sb.append(details.get("client_auth")+"|");
			 sb.append("false");
			}
			else
			{
			 // Seconds since the epoch minus Config.getCavEpochDiff, to match the start time units
			 // used on the match path.
			 long statrtTime = (System.currentTimeMillis()/1000)-Config.getCavEpochDiff();
			 sb.append(statrtTime+"|");
             sb.append("|");
			 sb.append("false|");
             sb.append("false|");
			 sb.append("true");
			}
            sb.append(System.getProperty("line.separator"));			
            str = sb+"";
            writer.write(str);
		    
          }
		 }
		 catch(Exception e)
          {
            Log.stackTraceLog(className, "", "", "" , "Exception - " ,e);
          }
        }
	
}
