/*
 * Holds a set of named settings as plain strings, each with a getter and a setter and no other
 * logic. Some fields start with default text and the rest are null until set; nothing here parses,
 * checks or combines the values.
 */
package com.dorrerio.nv.util;

import java.io.Serializable;

/**
 * Serializable with only String fields, so an instance can be written and read as a whole by Java
 * serialization.
 */
public class NVKeywordsDTOConfig implements Serializable
{

	/**
	 * Fixed at 1, so streams written before a field was added or removed still read back; a field
	 * absent from the stream ends up null, because deserialization does not run the field
	 * initializers below.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A new instance carries these default strings until a setter replaces them; the class keeps
	 * them as text and never turns them into numbers.
	 */
	private String KEEP_ALIVE_TIMEOUT = "45000";
    
	private String FIRST_REQ_TIMEOUT = "30000";
    
	/**
	 * Several values pack more than one space-separated token into one string, as here; splitting
	 * them is left to whoever reads the getter.
	 */
	private String ACCESS_LOG = "0 10485760";
    
	private String OPTIMIZE_ETHER_FLOW = "0";
    
	private String NUM_PROCESS = "1";
    
	/**
	 * This and the other fields without an initializer, through ND_SERVER_IP, return null from
	 * their getters until set.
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
    
	private String ENABLE_RUM = "1 10000 /cav_rum";
    
	private String PARTITION_SETTINGS = "1 1 120";
    
	/**
	 * Also null until set, unlike the fields around it.
	 */
	private String RUM_CLIENT_ID;
    
	private String RUM_SID_EXPIRY_TIMEOUT = "60";
    
    private String RUM_CAV_EPOCH_YEAR = "2014";
    
	private String NRDBU_TRACE_LEVEL = "1";
    
	private String NV_REPORTING_SERVER_IP = "0.0.0.0";
    
	private String NV_REPORTING_SERVER_PORT = "9025";
    
	private String NV_REPORTING_TRACE_LEVEL = "1";
	
	/**
	 * The $HPD_ROOT text is stored literally; no variable is expanded here.
	 */
	private String NV_LOCATION_IP_RANGE_FILE = "1 $HPD_ROOT/rum/config/location_ip_range.csv";
    
	private String RUM_CSV_BUFFER = "1048576 838860";
    
	private String RUM_CAPTURE_PAGE_DUMP = "0 0 0";
    
	private String RUM_LTS_COOKIE_NAME = "CavLTS";
    
	private String PROGRESS_ENABLED = "0 10000";
    
	private String ENABLE_TRAFFIC_STAT = "0 10000";
    
    private String NVDBU_CHUNK_SIZE = "128";
    
	private String NVDBU_NUM_CYCLES = "1";
    
	private String NVDBU_IDLE_TIME = "5";

	/**
	 * Accessor names keep the field's capitals after get and set; JavaBeans introspection keeps
	 * the property name as KEEP_ALIVE_TIMEOUT because its first two letters are capitals.
	 */
	public String getKEEP_ALIVE_TIMEOUT() {
		return KEEP_ALIVE_TIMEOUT;
	}

	/**
	 * Every setter stores the argument as given, null or blank included, with no trimming or
	 * format check.
	 */
	public void setKEEP_ALIVE_TIMEOUT(String kEEP_ALIVE_TIMEOUT) {
		KEEP_ALIVE_TIMEOUT = kEEP_ALIVE_TIMEOUT;
	}

	public String getFIRST_REQ_TIMEOUT() {
		return FIRST_REQ_TIMEOUT;
	}

	public void setFIRST_REQ_TIMEOUT(String fIRST_REQ_TIMEOUT) {
		FIRST_REQ_TIMEOUT = fIRST_REQ_TIMEOUT;
	}

	public String getACCESS_LOG() {
		return ACCESS_LOG;
	}

	public void setACCESS_LOG(String aCCESS_LOG) {
		ACCESS_LOG = aCCESS_LOG;
	}

	/**
	 * Getters return the stored reference; Strings are immutable, so callers cannot change the
	 * field through it.
	 */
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
	 * ENABLE_RUM and PARTITION_SETTINGS hold several tokens each, and the setter does not check
	 * how many.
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
	 * PROGRESS_ENABLED and ENABLE_TRAFFIC_STAT likewise hold two tokens in one string.
	 */
	public String getPROGRESS_ENABLED() {
		return PROGRESS_ENABLED;
	}

	public void setPROGRESS_ENABLED(String pROGRESS_ENABLED) {
		PROGRESS_ENABLED = pROGRESS_ENABLED;
	}

	public String getENABLE_TRAFFIC_STAT() {
		return ENABLE_TRAFFIC_STAT;
	}

	public void setENABLE_TRAFFIC_STAT(String eNABLE_TRAFFIC_STAT) {
		ENABLE_TRAFFIC_STAT = eNABLE_TRAFFIC_STAT;
	}

	/**
	 * This last pair, like all the others, reads or writes one field with no side effects or
	 * shared state.
	 */
	public String getRUM_LTS_COOKIE_NAME() {
		return RUM_LTS_COOKIE_NAME;
	}

	public void setRUM_LTS_COOKIE_NAME(String rUM_LTS_COOKIE_NAME) {
		RUM_LTS_COOKIE_NAME = rUM_LTS_COOKIE_NAME;
	}
}
