/*
 * Holds a set of named configuration keyword values as plain strings, one private field per
 * keyword. Each field is read and written through a matching getter and setter that return or
 * store the reference unchanged, with no parsing or validation. Some fields start with a default
 * string, often several space-separated tokens such as a flag followed by a size or interval. The
 * rest stay null until their setter runs. Callers fill the object through setters and read it
 * through getters in any order, and nothing here splits tokens or converts them to numbers, so
 * that work falls to whoever reads the values.
 */
package com.dorrerio.nv.util;

import java.io.Serializable;

/**
 * Implements Serializable so an instance can be written with Java object serialization. Each
 * accessor keeps the field name unchanged after get or set, so JavaBeans introspection reports
 * property names such as KEEP_ALIVE_TIMEOUT as they stand, because a name whose first two letters
 * are capitals is not decapitalized.
 */
public class NVKeywordsDTO implements Serializable
{
  /**
   * Fixed at 1L, so a stream written before fields were added or removed still reads back. On such
   * a read, any field missing from the stream comes back null rather than with the default
   * declared below, because Java deserialization does not run this class's field initializers.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Worked value: 45000 milliseconds is 45 seconds. It is held as text, so a reader must parse it,
   * for example with Long.parseLong, before doing arithmetic on it.
   */
  private String KEEP_ALIVE_TIMEOUT = "45000"; //In milisec
  /**
   * 30000 milliseconds is 30 seconds, 15 seconds less than the keep-alive default above.
   */
  private String FIRST_REQ_TIMEOUT = "30000";  //In milisec
  /**
   * Two space-separated tokens in one string, flag first and size second. Splitting on a space
   * gives index 0 as the flag and index 1 as the size.
   */
  private String ACCESS_LOG = "0 10485760";   //1:For Enable 0:For Disable 10485760:Size(10MB)
  private String OPTIMIZE_ETHER_FLOW = "0"; //1:For Enable 0:For Disable
  private String NUM_PROCESS = "1";
  /**
   * This field and the others declared here without an initializer, through ND_SERVER_IP, stay
   * null until their setter is called. Their getters can therefore return null, and callers must
   * check before parsing.
   */
  private String HPD_PORT;
  private String HPD_SPORT;
  private String HPD_FTP_PORT;
  private String HPD_SMTP_PORT;
  private String HPD_POP3_PORT;
  private String HPD_DNS_PORT;
  private String RECORDER_PORT;
  private String ND_SERVER_PORT;
  private String ND_SERVER_IP;
  /**
   * The default packs the flag and a path-like second token into one string separated by a space.
   * The setter stores whatever it is passed, so only callers keep the two-token shape.
   */
  private String ENABLE_RUM = "1 /test_rum";    //1:For Enable 0:For Disable
  /**
   * The default is three space-separated numeric tokens, kept and returned as one string with no
   * meaning attached in this class.
   */
  private String PARTITION_SETTINGS = "1 1 120";
  private String RUM_CLIENT_ID; //Id for saving RUM specific data
  private String RUM_SID_EXPIRY_TIMEOUT; //Time for the session expiry
  /**
   * The default 1970 is the year of the Unix epoch. It is still text and needs parsing before any
   * date arithmetic.
   */
  private String RUM_CAV_EPOCH_YEAR = "1970"; //The epoch year meant for the rum dates
  private String NRDBU_TRACE_LEVEL = "1"; //Trace level of netoccams
  private String NV_REPORTING_SERVER_IP = "0.0.0.0"; //reporting server ip
  private String NV_REPORTING_SERVER_PORT = "9025"; //port for reporting
  private String NV_REPORTING_TRACE_LEVEL = "1"; //reporting trace level
  private String NV_LOCATION_IP_RANGE_FILE; //location ip file 
  private String NV_ENABLE_AUTO_PATTERN;
  /**
   * Two space-separated numbers in one string, the second smaller than the first.
   */
  private String RUM_CSV_BUFFER = "1048576 838860";
  /**
   * Three tokens, each 0 by default, in the order the trailing comment lists them.
   */
  private String RUM_CAPTURE_PAGE_DUMP = "0 0 0"; //csv file : 0,1  & gz : 0,1 & comprision : 0,1
  private String RUM_LTS_COOKIE_NAME = "CavLTS";
  /**
   * As with ENABLE_TRAFFIC_STAT below, the flag token comes first and the interval second. Both
   * defaults pair a 0 flag with 10000.
   */
  private String PROGRESS_ENABLED = "0 10000"; //flag and interval
  private String ENABLE_TRAFFIC_STAT = "0 10000"; //flag and interval
  private String NVDBU_CHUNK_SIZE = "128";
  private String NVDBU_NUM_CYCLES = "1";
  /**
   * Every field from here through NV_ENABLE_ORDER_INFO has no initializer, so each starts as null.
   */
  private String NVDBU_IDLE_TIME;
  private String ENABLE_FORM_ANALYTICS_MAX_FIELD; //Max Field
  private String ENABLE_FORM_ANALYTICS_MAX_FORM;  //Max form
  private String NV_BD_CHECKSUM; //To enable check sum bot detection file data
  /**
   * Stored as a string, so a caller compares it with "1", "2" or "3" as text or parses it first.
   */
  private String BOT_DETECTION_ENABLE; //Flag for V2, V3 and BOTHV2V3//1--V2,2--V3,3--BOTHV2V3
  private String NV_SCA_MODE; //mode of SCA for Synthetic Capture
  private String MAX_SESSION_DURATION;
  private String NV_JCP_STORE_STATS; //flag and interval of session based test details  
  private String NV_CORS_ORIGIN;
  private String NV_ENABLE_ORDER_INFO; //To enable PEB | PEV order information
  
  /**
   * This default of "0", like several below, gives a non-null value before any setter runs, unlike
   * the fields declared without an initializer.
   */
  private String NV_REPORTING_GUI_ADDRESS = "0";
  private String NV_REPORTING_GUI_PORT = "0";
  private String NVDBU_UPLOAD_TOOL;//Ftp or Database.
  private String NV_RESOURCE_DOMIAIN_COUNT;
  private String NV_RESOURCE_DOMAIN_UPDATE_FREQUENCY;
  private String SEND_MAIL_ON_HIGH_PAGE_RESPONSE = "0";
  private String ENABLE_FORM_ANALYTICS = "0"; //Flag
  /**
   * No default, so this reads null before a setter runs, while METADATA_RTC further down starts at
   * "0".
   */
  private String DYNAMIC_METADATA_RTC; //Flag
  private String NVDBU_BUFFER_SIZE = "0";
  private String ENABLE_NV_CSP; //Flag
  private String NV_TIMING_OUTLIER; //Value
  private String NV_OVERLOAD_CONTROL = "0";
  private String URL_GROUP = "0";
  private String NV_TOP_DIMENSION_SETTINGS;
  private String ND_EXCEPTION_EVENT;
  private String NV_SESSION_DURATION_THRESHOLD;
  private String DOS_ATTACK;
  private String METADATA_RTC = "0";
  private String NV_PAGE_LOOP_THRESHOLD; //For digit

  /**
   * Returns the stored reference as is. With the default untouched this is "45000".
   */
  public String getKEEP_ALIVE_TIMEOUT() {
    return KEEP_ALIVE_TIMEOUT;
  }

  /**
   * Setters across this class assign the argument directly with no null or format check. A null or
   * a malformed token list is accepted and later handed back by the getter.
   */
  public void setKEEP_ALIVE_TIMEOUT(String kEEP_ALIVE_TIMEOUT) {
    // The parameter differs from the field only in the case of its first letter, which is what
    // lets this bare assignment reach the field. If the parameter were renamed to match the field
    // exactly, this line would become a self-assignment that leaves the field unchanged.
    KEEP_ALIVE_TIMEOUT = kEEP_ALIVE_TIMEOUT;
  }

  public String getFIRST_REQ_TIMEOUT() {
    return FIRST_REQ_TIMEOUT;
  }

  public void setFIRST_REQ_TIMEOUT(String fIRST_REQ_TIMEOUT) {
    FIRST_REQ_TIMEOUT = fIRST_REQ_TIMEOUT;
  }

  /**
   * Returns both tokens in one string, "0 10485760" by default. The caller splits it to read the
   * flag or the size.
   */
  public String getACCESS_LOG() {
    return ACCESS_LOG;
  }

  public void setACCESS_LOG(String aCCESS_LOG) {
    ACCESS_LOG = aCCESS_LOG;
  }

  public String getNUM_PROCESS() {
    return NUM_PROCESS;
  }

  public void setNUM_PROCESS(String nUM_PROCESS) {
    NUM_PROCESS = nUM_PROCESS;
  }

  public String getOPTIMIZE_ETHER_FLOW() {
    return OPTIMIZE_ETHER_FLOW;
  }

  public void setOPTIMIZE_ETHER_FLOW(String oPTIMIZE_ETHER_FLOW) {
    OPTIMIZE_ETHER_FLOW = oPTIMIZE_ETHER_FLOW;
  }
  
  /**
   * Returns null until setHPD_PORT runs, since the field has no default.
   */
  public String getHPD_PORT() {
    return HPD_PORT;
  }

  public void setHPD_PORT(String hPD_PORT) {
    HPD_PORT = hPD_PORT;
  }

  public String getND_SERVER_PORT() {
    return ND_SERVER_PORT;
  }

  public void setND_SERVER_PORT(String nD_SERVER_PORT) {
    ND_SERVER_PORT = nD_SERVER_PORT;
  }

  /**
   * Returns null until set. The address is not checked for form, so any string stored earlier
   * comes back.
   */
  public String getND_SERVER_IP() {
    return ND_SERVER_IP;
  }

  public void setND_SERVER_IP(String nD_SERVER_IP) {
    ND_SERVER_IP = nD_SERVER_IP;
  }

  public String getHPD_SMTP_PORT() {
    return HPD_SMTP_PORT;
  }

  public void setHPD_SMTP_PORT(String hPD_SMTP_PORT) {
    HPD_SMTP_PORT = hPD_SMTP_PORT;
  }
  
  public String getHPD_FTP_PORT() {
    return HPD_FTP_PORT;
  }

  public void setHPD_FTP_PORT(String hPD_FTP_PORT) {
    HPD_FTP_PORT = hPD_FTP_PORT;
  }
  
  public String getHPD_SPORT() {
    return HPD_SPORT;
  }

  public void setHPD_SPORT(String hPD_SPORT) {
    HPD_SPORT = hPD_SPORT;
  }
  
  public String getHPD_POP3_PORT() {
    return HPD_POP3_PORT;
  }

  public void setHPD_POP3_PORT(String hPD_POP3_PORT) {
    HPD_POP3_PORT = hPD_POP3_PORT;
  }
  
  public String getHPD_DNS_PORT() {
    return HPD_DNS_PORT;
  }

  public void setHPD_DNS_PORT(String hPD_DNS_PORT) {
    HPD_DNS_PORT = hPD_DNS_PORT;
  }
  
  public String getRECORDER_PORT() {
    return RECORDER_PORT;
  }

  public void setRECORDER_PORT(String rECORDER_PORT) {
    RECORDER_PORT = rECORDER_PORT;
  }
  
  /**
   * Returns the whole two-token string, not just the flag. A caller wanting the flag takes the
   * first token.
   */
  public String getENABLE_RUM() {
    return ENABLE_RUM;
  }

  public void setENABLE_RUM(String eNABLE_RUM) {
    ENABLE_RUM = eNABLE_RUM;
  }

    public String getPARTITION_SETTINGS() {
        return PARTITION_SETTINGS;

    }

    public void setPARTITION_SETTINGS(String pARTITION_SETTINGS) {
        PARTITION_SETTINGS = pARTITION_SETTINGS;
    }

    public String getRUM_CLIENT_ID() {
        return RUM_CLIENT_ID;
    }

    public void setRUM_CLIENT_ID(String rUM_CLIENT_ID) {
        RUM_CLIENT_ID = rUM_CLIENT_ID;
    }

    public String getRUM_SID_EXPIRY_TIMEOUT() {
        return RUM_SID_EXPIRY_TIMEOUT;
    }

    public void setRUM_SID_EXPIRY_TIMEOUT(String rUM_SID_EXPIRY_TIMEOUT) {
        RUM_SID_EXPIRY_TIMEOUT = rUM_SID_EXPIRY_TIMEOUT;
    }

    /**
     * Returns "0 0 0" by default, three tokens in one string.
     */
    public String getRUM_CAPTURE_PAGE_DUMP() {
        return RUM_CAPTURE_PAGE_DUMP;
    }

    public void setRUM_CAPTURE_PAGE_DUMP(String rUM_CAPTURE_PAGE_DUMP) {
        RUM_CAPTURE_PAGE_DUMP = rUM_CAPTURE_PAGE_DUMP;
    }

    public String getRUM_CAV_EPOCH_YEAR() {
        return RUM_CAV_EPOCH_YEAR;
    }

    public void setRUM_CAV_EPOCH_YEAR(String rUM_CAV_EPOCH_YEAR) {
        RUM_CAV_EPOCH_YEAR = rUM_CAV_EPOCH_YEAR;
    }

    /**
     * Returns both buffer numbers as one string, "1048576 838860" unless replaced.
     */
    public String getRUM_CSV_BUFFER() {
        return RUM_CSV_BUFFER;
    }

    public void setRUM_CSV_BUFFER(String rUM_CSV_BUFFER) {
        RUM_CSV_BUFFER = rUM_CSV_BUFFER;
    }

    public String getNRDBU_TRACE_LEVEL() {
        return NRDBU_TRACE_LEVEL;
    }

    public void setNRDBU_TRACE_LEVEL(String nRDBU_TRACE_LEVEL) {
        NRDBU_TRACE_LEVEL = nRDBU_TRACE_LEVEL;
    }
    
    public String getNV_REPORTING_SERVER_IP() {
        return NV_REPORTING_SERVER_IP;
    }

    public void setNV_REPORTING_SERVER_IP(String nV_REPORTING_SERVER_IP) {
        NV_REPORTING_SERVER_IP = nV_REPORTING_SERVER_IP;
    }

    public String getNV_REPORTING_SERVER_PORT() {
        return NV_REPORTING_SERVER_PORT;
    }

    public void setNV_REPORTING_SERVER_PORT(String nV_REPORTING_SERVER_PORT) {
        NV_REPORTING_SERVER_PORT = nV_REPORTING_SERVER_PORT;
    }

    public String getNV_REPORTING_TRACE_LEVEL() {
        return NV_REPORTING_TRACE_LEVEL;
    }

    public void setNV_REPORTING_TRACE_LEVEL(String nV_REPORTING_TRACE_LEVEL) {
        NV_REPORTING_TRACE_LEVEL = nV_REPORTING_TRACE_LEVEL;
    }
    
    public String getNVDBU_CHUNK_SIZE() {
        return NVDBU_CHUNK_SIZE;
    }

    public void setNVDBU_CHUNK_SIZE(String nVDBU_CHUNK_SIZE) {
        NVDBU_CHUNK_SIZE = nVDBU_CHUNK_SIZE;
    }

    public String getNVDBU_NUM_CYCLES() {
        return NVDBU_NUM_CYCLES;
    }

    public void setNVDBU_NUM_CYCLES(String nVDBU_NUM_CYCLES) {
        NVDBU_NUM_CYCLES = nVDBU_NUM_CYCLES;
    }

    /**
     * Returns null until set because, unlike many fields here, it has no default.
     */
    public String getBOT_DETECTION_ENABLE() {
        return BOT_DETECTION_ENABLE;
    }

    public void setBOT_DETECTION_ENABLE(String bOT_DETECTION_ENABLE) {
        BOT_DETECTION_ENABLE = bOT_DETECTION_ENABLE;
    }

    public String getMAX_SESSION_DURATION() {
        return MAX_SESSION_DURATION;
    }

    public void setMAX_SESSION_DURATION(String mAX_SESSION_DURATION) {
        MAX_SESSION_DURATION = mAX_SESSION_DURATION;
    }

    public String getNV_JCP_STORE_STATS() {
        return NV_JCP_STORE_STATS;
    }

    public void setNV_JCP_STORE_STATS(String nV_JCP_STORE_STATS) {
        NV_JCP_STORE_STATS = nV_JCP_STORE_STATS;
    }
    
    public String getNV_REPORTING_GUI_ADDRESS() {
        return NV_REPORTING_GUI_ADDRESS;
    }

    public void setNV_REPORTING_GUI_ADDRESS(String nV_REPORTING_GUI_ADDRESS) {
        NV_REPORTING_GUI_ADDRESS = nV_REPORTING_GUI_ADDRESS;
    }

    /**
     * Returns "0" by default, the same text as the GUI address default.
     */
    public String getNV_REPORTING_GUI_PORT() {
        return NV_REPORTING_GUI_PORT;
    }

    public void setNV_REPORTING_GUI_PORT(String nV_REPORTING_GUI_PORT) {
        NV_REPORTING_GUI_PORT = nV_REPORTING_GUI_PORT;
    }

    public String getNVDBU_UPLOAD_TOOL() {
        return NVDBU_UPLOAD_TOOL;
    }

    public void setNVDBU_UPLOAD_TOOL(String nVDBU_UPLOAD_TOOL) {
        NVDBU_UPLOAD_TOOL = nVDBU_UPLOAD_TOOL;
    }

    public String getNV_RESOURCE_DOMIAIN_COUNT() {
        return NV_RESOURCE_DOMIAIN_COUNT;
    }

    public void setNV_RESOURCE_DOMIAIN_COUNT(String nV_RESOURCE_DOMIAIN_COUNT) {
        NV_RESOURCE_DOMIAIN_COUNT = nV_RESOURCE_DOMIAIN_COUNT;
    }

    public String getNV_RESOURCE_DOMAIN_UPDATE_FREQUENCY() {
        return NV_RESOURCE_DOMAIN_UPDATE_FREQUENCY;
    }

    public void setNV_RESOURCE_DOMAIN_UPDATE_FREQUENCY(String nV_RESOURCE_DOMAIN_UPDATE_FREQUENCY) {
        NV_RESOURCE_DOMAIN_UPDATE_FREQUENCY = nV_RESOURCE_DOMAIN_UPDATE_FREQUENCY;
    }

    /**
     * Returns "0" by default as text, so a caller checking whether the option is on compares
     * strings or parses first.
     */
    public String getSEND_MAIL_ON_HIGH_PAGE_RESPONSE() {
        return SEND_MAIL_ON_HIGH_PAGE_RESPONSE;
    }

    public void setSEND_MAIL_ON_HIGH_PAGE_RESPONSE(String sEND_MAIL_ON_HIGH_PAGE_RESPONSE) {
        SEND_MAIL_ON_HIGH_PAGE_RESPONSE = sEND_MAIL_ON_HIGH_PAGE_RESPONSE;
    }

    public String getENABLE_FORM_ANALYTICS() {
        return ENABLE_FORM_ANALYTICS;
    }

    public void setENABLE_FORM_ANALYTICS(String eNABLE_FORM_ANALYTICS) {
        ENABLE_FORM_ANALYTICS = eNABLE_FORM_ANALYTICS;
    }

    public String getDYNAMIC_METADATA_RTC() {
        return DYNAMIC_METADATA_RTC;
    }

    public void setDYNAMIC_METADATA_RTC(String dYNAMIC_METADATA_RTC) {
        DYNAMIC_METADATA_RTC = dYNAMIC_METADATA_RTC;
    }

    public String getNVDBU_BUFFER_SIZE() {
        return NVDBU_BUFFER_SIZE;
    }

    public void setNVDBU_BUFFER_SIZE(String nVDBU_BUFFER_SIZE) {
        NVDBU_BUFFER_SIZE = nVDBU_BUFFER_SIZE;
    }

    public String getENABLE_NV_CSP() {
        return ENABLE_NV_CSP;
    }

    public void setENABLE_NV_CSP(String eNABLE_NV_CSP) {
        ENABLE_NV_CSP = eNABLE_NV_CSP;
    }

    public String getNV_TIMING_OUTLIER() {
        return NV_TIMING_OUTLIER;
    }

    public void setNV_TIMING_OUTLIER(String nV_TIMING_OUTLIER) {
        NV_TIMING_OUTLIER = nV_TIMING_OUTLIER;
    }

    /**
     * Returns "0" by default.
     */
    public String getNV_OVERLOAD_CONTROL() {
        return NV_OVERLOAD_CONTROL;
    }

    public void setNV_OVERLOAD_CONTROL(String nV_OVERLOAD_CONTROL) {
        NV_OVERLOAD_CONTROL = nV_OVERLOAD_CONTROL;
    }

    /**
     * Returns "0" by default.
     */
    public String getURL_GROUP() {
        return URL_GROUP;
    }

    public void setURL_GROUP(String uRL_GROUP) {
        URL_GROUP = uRL_GROUP;
    }

    public String getND_EXCEPTION_EVENT() {
        return ND_EXCEPTION_EVENT;
    }

    public void setND_EXCEPTION_EVENT(String nD_EXCEPTION_EVENT) {
        ND_EXCEPTION_EVENT = nD_EXCEPTION_EVENT;
    }

    public String getNV_SESSION_DURATION_THRESHOLD() {
        return NV_SESSION_DURATION_THRESHOLD;
    }

    public void setNV_SESSION_DURATION_THRESHOLD(String nV_SESSION_DURATION_THRESHOLD) {
        NV_SESSION_DURATION_THRESHOLD = nV_SESSION_DURATION_THRESHOLD;
    }

    public String getDOS_ATTACK() {
        return DOS_ATTACK;
    }

    public void setDOS_ATTACK(String dOS_ATTACK) {
        DOS_ATTACK = dOS_ATTACK;
    }

    /**
     * The two getters differ before any setter runs: this one returns "0", while
     * getDYNAMIC_METADATA_RTC returns null.
     */
    public String getMETADATA_RTC() {
        return METADATA_RTC;
    }

    public void setMETADATA_RTC(String mETADATA_RTC) {
        METADATA_RTC = mETADATA_RTC;
    }

    public String getNV_PAGE_LOOP_THRESHOLD() {
        return NV_PAGE_LOOP_THRESHOLD;
    }

    public void setNV_PAGE_LOOP_THRESHOLD(String nV_PAGE_LOOP_THRESHOLD) {
        NV_PAGE_LOOP_THRESHOLD = nV_PAGE_LOOP_THRESHOLD;
    }

    public String getNV_BD_CHECKSUM() {
        return NV_BD_CHECKSUM;
    }

    public void setNV_BD_CHECKSUM(String nV_BD_CHECKSUM) {
        NV_BD_CHECKSUM = nV_BD_CHECKSUM;
    }

    public String getNV_SCA_MODE() {
        return NV_SCA_MODE;
    }

    public void setNV_SCA_MODE(String nV_SCA_MODE) {
        NV_SCA_MODE = nV_SCA_MODE;
    }

    /**
     * Returns null until set, since no idle time default is declared.
     */
    public String getNVDBU_IDLE_TIME() {
        return NVDBU_IDLE_TIME;
    }

    public void setNVDBU_IDLE_TIME(String nVDBU_IDLE_TIME) {
        NVDBU_IDLE_TIME = nVDBU_IDLE_TIME;
    }

    public String getNV_LOCATION_IP_RANGE_FILE() {
        return NV_LOCATION_IP_RANGE_FILE;
    }

    public void setNV_LOCATION_IP_RANGE_FILE(String nV_LOCATION_IP_RANGE_FILE) {
        NV_LOCATION_IP_RANGE_FILE = nV_LOCATION_IP_RANGE_FILE;
    }

    /**
     * Returns the flag-and-interval string as a single value, "0 10000" by default.
     */
    public String getPROGRESS_ENABLED() {
        return PROGRESS_ENABLED;
    }

    public void setPROGRESS_ENABLED(String pROGRESS_ENABLED) {
        PROGRESS_ENABLED = pROGRESS_ENABLED;
    }

    /**
     * Returns "0 10000" by default. The flag is the first token and the interval the second.
     */
    public String getENABLE_TRAFFIC_STAT() {
        return ENABLE_TRAFFIC_STAT;
    }

    public void setENABLE_TRAFFIC_STAT(String eNABLE_TRAFFIC_STAT) {
        ENABLE_TRAFFIC_STAT = eNABLE_TRAFFIC_STAT;
    }

    public String getRUM_LTS_COOKIE_NAME() {
        return RUM_LTS_COOKIE_NAME;
    }

    public void setRUM_LTS_COOKIE_NAME(String rUM_LTS_COOKIE_NAME) {
        RUM_LTS_COOKIE_NAME = rUM_LTS_COOKIE_NAME;
    }

    public String getNV_TOP_DIMENSION_SETTINGS() {
        return NV_TOP_DIMENSION_SETTINGS;
    }

    public void setNV_TOP_DIMENSION_SETTINGS(String nV_TOP_DIMENSION_SETTINGS) {
        NV_TOP_DIMENSION_SETTINGS = nV_TOP_DIMENSION_SETTINGS;
    }

    public void setNV_ENABLE_AUTO_PATTERN(String nV_ENABLE_AUTO_PATTERN)
    {
        NV_ENABLE_AUTO_PATTERN = nV_ENABLE_AUTO_PATTERN;
    }

    public String getNV_ENABLE_AUTO_PATTERN()
    {
        return NV_ENABLE_AUTO_PATTERN;
    }

    /**
     * Returns null until set. Neither form analytics limit has a default, while
     * ENABLE_FORM_ANALYTICS itself defaults to "0".
     */
    public String getENABLE_FORM_ANALYTICS_MAX_FIELD() {
       return ENABLE_FORM_ANALYTICS_MAX_FIELD;
    }

    public void setENABLE_FORM_ANALYTICS_MAX_FIELD(String eNABLE_FORM_ANALYTICS_MAX_FIELD) {
       ENABLE_FORM_ANALYTICS_MAX_FIELD = eNABLE_FORM_ANALYTICS_MAX_FIELD;
    }

    public String getENABLE_FORM_ANALYTICS_MAX_FORM() {
       return ENABLE_FORM_ANALYTICS_MAX_FORM;
    }

    public void setENABLE_FORM_ANALYTICS_MAX_FORM(String eNABLE_FORM_ANALYTICS_MAX_FORM) {
       ENABLE_FORM_ANALYTICS_MAX_FORM = eNABLE_FORM_ANALYTICS_MAX_FORM;
    }

    /**
     * Returns null until set, and stores whatever origin text was passed without checking it.
     */
    public String getNV_CORS_ORIGIN() {
        return NV_CORS_ORIGIN;
    }

    public void setNV_CORS_ORIGIN(String nV_CORS_ORIGIN) {
        NV_CORS_ORIGIN = nV_CORS_ORIGIN;
    }

    /**
     * Returns null until set, as the field has no default.
     */
    public String getNV_ENABLE_ORDER_INFO() {
        return NV_ENABLE_ORDER_INFO;
    }

    public void setNV_ENABLE_ORDER_INFO(String nV_ENABLE_ORDER_INFO) {
        NV_ENABLE_ORDER_INFO = nV_ENABLE_ORDER_INFO;
    }
}
