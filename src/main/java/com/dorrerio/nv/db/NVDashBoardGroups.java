/*
 * Holds dashboard group ids as public static int fields, grouped by section with comments, plus
 * one check that tells whether an id belongs to the business-process section. The fields are not
 * final, so any code can reassign them, and isBpStats compares against their current values, not
 * against fixed numbers. Some names in different sections hold the same id, so an id alone cannot
 * always be mapped back to one field.
 */
package com.dorrerio.nv.db;

public class NVDashBoardGroups 
{
  //Session Stats
  public static int Session_Stats_Overall   = 10218;
  public static int Session_Stats_Operating_System = 10269; 
  public static int Session_Stats_Browser = 10214;
  public static int Session_Stats_Screen = 10217;
  public static int Session_Stats_Access = 10216;
  public static int Session_Stats_Segment = 10369;
  public static int Session_Stats_Location = 10215;
  public static int Session_Stats_Device = 10579;
 
  //Mobile App Session Stats
  public static int NativeAppSessionStats = 14210;
  /**
   * The application, location, OS version and carrier breakdowns sit beside the overall
   * NativeAppSessionStats id; nothing here links them to it except the naming.
   */
  public static int NativeAppSessionStats_Application_Name = 14211;
  public static int NativeAppSessionStats_Location = 14212;
  public static int NativeAppSessionStats_OS_Version = 14213;
  public static int NativeAppSessionStats_MobileCarrier = 14214;
  
  //Page Stats
  public static int Page_Stats_Overall   = 10208;
  public static int Page_Stats_Operating_System = 10268; 
  public static int Page_Stats_Page = 10213;
  public static int Page_Stats_Browser = 10209;
  public static int Page_Stats_Location = 10210;
  public static int Page_Stats_Screen = 10212;
  public static int Page_Stats_Access = 10211;
  public static int Page_Stats_Store = 10267;
  /**
   * The spelling of these names is part of their public API; renaming one breaks every caller that
   * refers to it.
   */
  public static int Page_Stats_Segement = 10370;
  public static int Page_Stats_Segemnt_Page = 10371;
  public static int Page_Stats_Device = 10580;
  public static int Page_Stats_ConnectionType = 14019;
  public static int Page_Stats_Page_ConnectionType = 14020;
  
  //BP Section
  public static int BP_Entry_Page   = 10230;
  public static int BP_Stats = 10229; 
  public static int BP_Abandonments_By_Event = 10233;
  public static int BP_Abandonments_By_BP_Exit = 10231;
  public static int BP_Abandonments_By_Event_on_Session_Exit = 10234;
  public static int BP_Abandonments_By_Session_Exit_Page = 10232;
  public static int BP_Abandonments_By_Transit_Page_Events = 10235;
  
  //Event Stats
  public static int Event_Stats   = 10225;
  
  /**
   * These event breakdowns are not contiguous with Event_Stats, so no range check can stand in for
   * naming each id.
   */
  public static int Event_Stats_By_Stores = 10480;
  public static int Event_Stats_By_Page = 10488;
  public static int Event_Stats_By_Segment = 10650;
  public static int Event_Stats_By_Browser = 10743;  

  //HTTP Error Stats
  public static int HTTP_Error_By_Application = 10403;
  public static int HTTP_Error_by_Connection_Type = 10407;
  public static int HTTP_Error_by_Device = 10405;
  /**
   * Equal in value to HTTP_Error_By_Domain below, so either name passes the same id to any
   * consumer.
   */
  public static int HTTP_Error_by_Domain = 10409;
  public static int HTTP_Error_by_Mobile_Carrier = 10406;
  public static int HTTP_Error_by_OS = 10404;
  public static int HTTP_Error_by_XHR_Group = 10685;
  public static int HTTP_Error_by_Browser = 10557;
  public static int HTTP_Error_by_Store = 10687;
  public static int HTTP_Error_by_AccessType = 10559;
  public static int HTTP_Error_By_Domain = 10409; //same id as HTTP_Error_by_Domain
  public static int HTTP_Error_Overall = 10408;
  public static int HTTP_Error_by_Location = 10558;
  
  //HTTP Request Stats
  public static int HTTP_Request_By_Application = 10402;
  public static int HTTP_Request_by_Connection_Type = 10399;
  public static int HTTP_Request_by_Device = 10398;
  /**
   * Equal in value to HTTP_Request_By_Domain below, which repeats the pattern of the error
   * section.
   */
  public static int HTTP_Request_by_Domain = 10401;
  public static int HTTP_Request_by_Mobile_Carrier = 10400;
  public static int HTTP_Request_by_OS = 10397;
  public static int HTTP_Request_Overall = 10396;
  public static int HTTP_Request_by_Location = 10554;
  public static int HTTP_Request_by_Browser = 10553;
  public static int HTTP_Request_by_Store = 10686;
  public static int HTTP_Request_by_AccessType = 10555;
  public static int HTTP_Request_By_XHR_Group = 10684;
  public static int HTTP_Request_By_Domain = 10401; //same id as HTTP_Request_by_Domain
    
  //APP Crash Count Dashboard
  public static int AppCrash_By_Application_Name = 10391;
  public static int AppCrash_By_Connection_Type = 10395;
  public static int AppCrash_By_Device = 10393;
  public static int AppCrash_By_Mobile_Carrier = 10394;
  public static int AppCrash_By_OS = 10392;
  public static int AppCrash_OverAll =  10390;
  
  //Transaction Stats for Store Name
  public static int TransactionStats_By_Store = 10478;
  public static int TransactionStats = 10455;
  
  
  //This Function Return True If groupId Passed to this function is belongs to BP Tab in Dashboard Tab 
  public static boolean isBpStats(int id)
  {
    // The method is true only for the seven BP_ fields. For example, 10229 (BP_Stats) returns true
    // and 10225 (Event_Stats) returns false. Because it reads the fields, reassigning one of them
    // changes which id passes.
    if(id == BP_Entry_Page || id == BP_Stats || id == BP_Abandonments_By_Event || id == BP_Abandonments_By_BP_Exit || id == BP_Abandonments_By_Event_on_Session_Exit || id == BP_Abandonments_By_Session_Exit_Page || id == BP_Abandonments_By_Transit_Page_Events)
      return true;
    
    return false;       
  }
}
