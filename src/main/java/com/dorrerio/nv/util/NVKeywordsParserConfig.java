/*
 * Reads and writes the HPD keyword file rum.conf, which lives under Config.getHPDRootPath() plus
 * "/rum/config/". getNVKeywordsDTOAfterParse splits each line on whitespace, matches the first
 * token against KEYWORDS and copies the value tokens into an NVKeywordsDTO. stringToWriteHPDConfig
 * goes the other way: it turns a DTO into the full file text, with documentation blocks mixed in
 * among "NAME value" lines. writeNVHPDConfFile then breaks that text at every '#' and overwrites
 * rum.conf. saveDefaultHPDConf runs a fresh DTO through those two steps; saveHPDConf builds a DTO
 * from a positional array and passes it to NVConfigScreen. Each public method catches Exception
 * and logs it, so callers get default or partial results instead of errors.
 */
package com.dorrerio.nv.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class NVKeywordsParserConfig {
  /**
   * Tag passed as the first argument of every Log call in this class; it is not read anywhere
   * else.
   */
  String className="NVKeywordsParser";
  /**
   * Keyword names the parser accepts as the first token of a line. KEYWORDS.valueOf needs an
   * exact, case-sensitive match. A name missing here is skipped silently. A name added here but
   * with no case in the parser switch is also skipped, so a new keyword needs both, plus a line in
   * stringToWriteHPDConfig if it should be written out.
   */
  public enum KEYWORDS {
    KEEP_ALIVE_TIMEOUT,
    FIRST_REQ_TIMEOUT,
    ACCESS_LOG,
    OPTIMIZE_ETHER_FLOW,
    NUM_PROCESS,
    HPD_PORT,
    HPD_SPORT,
    HPD_FTP_PORT,
    HPD_SMTP_PORT,
    HPD_POP3_PORT,
    HPD_DNS_PORT,
    ND_SERVER_IP,
    ND_SERVER_PORT,
    RECORDER_PORT,
    /**
     * ENABLE_RUM and PARTITION_SETTINGS are the only keywords the parser reads with three value
     * tokens; the rest take one or two.
     */
    ENABLE_RUM,  
    PARTITION_SETTINGS,
    RUM_CLIENT_ID,  
    RUM_SID_EXPIRY_TIMEOUT,  
    RUM_CAV_EPOCH_YEAR,
    RUM_CSV_BUFFER,
    NRDBU_TRACE_LEVEL,  
    NV_REPORTING_SERVER_IP, 
    NV_REPORTING_SERVER_PORT, 
    NV_REPORTING_TRACE_LEVEL,  
    NV_LOCATION_IP_RANGE_FILE,  
    NVDBU_CHUNK_SIZE, 
    NVDBU_NUM_CYCLES, 
    NVDBU_IDLE_TIME,  
    RUM_CAPTURE_PAGE_DUMP, 
    PROGRESS_ENABLED,  
    ENABLE_TRAFFIC_STAT,
    RUM_LTS_COOKIE_NAME
  } 
  
  /**
   * Turns the positional values into a DTO with setKeywordsDTO, then hands that DTO to
   * NVConfigScreen.getNVKeywords. Any exception from either step is logged here and not rethrown,
   * so a caller never sees the declared Exception from this body.
   */
  public void saveHPDConf(String []keywordsValues) throws Exception {
    Log.debugLog(className, "saveHPDConf", "", "", "Method started");
    try {
      // Only indexes 0 to 11 of keywordsValues are used, in the fixed order set out in
      // setKeywordsDTO.
      NVKeywordsDTO kwDTO = setKeywordsDTO(keywordsValues);
      NVConfigScreen conf = new NVConfigScreen();
      conf.getNVKeywords(kwDTO); 
    }catch (Exception e) {
      Log.debugLogAlways(className, "saveHPDConf", "", "", "Exception while writing rum.conf" + e);
    }
  }
  
  /**
   * Writes rum.conf from a newly constructed DTO, so every active keyword line gets whatever an
   * untouched DTO's getters return. If stringToWriteHPDConfig fails it returns null.
   * writeNVHPDConfFile then hits a NullPointerException inside its own try and logs it, so
   * rum.conf is not touched.
   */
  public void saveDefaultHPDConf() throws Exception {
    Log.debugLog(className, "saveDefaultHPDConf", "", "", "Method started");
    try {
      NVKeywordsDTO nvKeywordsDTO = new NVKeywordsDTO();
      StringBuilder conf = stringToWriteHPDConfig(nvKeywordsDTO);
      writeNVHPDConfFile(conf);
    }catch (Exception e) {
      Log.debugLogAlways(className, "saveDefaultHPDConf", "", "", "Exception while writing rum.conf" + e);
    }
  }

  /**
   * Maps array position to DTO field: 0 ENABLE_RUM, 1 PARTITION_SETTINGS, 2 RUM_CLIENT_ID, 3
   * RUM_LTS_COOKIE_NAME, 4 RUM_SID_EXPIRY_TIMEOUT, 5 RUM_CAV_EPOCH_YEAR, 6 RUM_CSV_BUFFER, 7
   * NRDBU_TRACE_LEVEL, 8 NV_REPORTING_TRACE_LEVEL, 9 NV_REPORTING_SERVER_IP, 10
   * NV_REPORTING_SERVER_PORT, 11 NV_LOCATION_IP_RANGE_FILE. This order differs from both KEYWORDS
   * and the written file, so callers must follow it exactly. For example, a 3-element array sets
   * only the first three fields and leaves the rest at DTO defaults.
   */
  public NVKeywordsDTO setKeywordsDTO(String []keywordsValues) {
    Log.debugLog(className, "setKeywordsDTO", "", "", "Method started");
    NVKeywordsDTO nvKwDTO = new NVKeywordsDTO();
    try {
      int i =0;
      // A null array throws at .length; the catch below logs it and an empty DTO is returned.
      // Values go into the DTO as given, with no checks, so multi-token fields such as ENABLE_RUM
      // must already be space-joined.
      while(i < keywordsValues.length) {
        switch(i) {
          case 0: nvKwDTO.setENABLE_RUM(keywordsValues[i]); break;
          case 1: nvKwDTO.setPARTITION_SETTINGS(keywordsValues[i]); break;
          case 2: nvKwDTO.setRUM_CLIENT_ID(keywordsValues[i]); break;
          case 3: nvKwDTO.setRUM_LTS_COOKIE_NAME(keywordsValues[i]); break;
          case 4: nvKwDTO.setRUM_SID_EXPIRY_TIMEOUT(keywordsValues[i]); break;
          case 5: nvKwDTO.setRUM_CAV_EPOCH_YEAR(keywordsValues[i]); break;  
          case 6: nvKwDTO.setRUM_CSV_BUFFER(keywordsValues[i]); break;  
          case 7: nvKwDTO.setNRDBU_TRACE_LEVEL(keywordsValues[i]); break; 
          case 8: nvKwDTO.setNV_REPORTING_TRACE_LEVEL(keywordsValues[i]); break; 
          case 9: nvKwDTO.setNV_REPORTING_SERVER_IP(keywordsValues[i]); break; 
          case 10: nvKwDTO.setNV_REPORTING_SERVER_PORT(keywordsValues[i]); break;
          case 11: nvKwDTO.setNV_LOCATION_IP_RANGE_FILE(keywordsValues[i]); break;
          // Indexes 12 and above fall through here and are ignored, so longer arrays are accepted
          // without error.
          default: break;
        }
        i++;
      }
    }catch(Exception e) {
      Log.debugLogAlways(className, "", "", "", "Exception while generating DTO" + e);
    }
    return nvKwDTO;
  }
  
  /**
   * Reads Config.getHPDRootPath() + "/rum/config/" + fileName and returns a DTO holding every
   * recognised keyword found. If a keyword appears twice, its setter runs twice and the later line
   * wins. A missing or unreadable file is logged with a stack trace, and the DTO comes back with
   * only what was read before the failure.
   */
  public NVKeywordsDTO getNVKeywordsDTOAfterParse(String fileName) {
    Log.debugLog(className,"getNVKeyWordsDTOAfterParse","","","Method Started filePath = , fileName = " + fileName);
    BufferedReader br = null;
    String rumLocation = "/rum/config/";
    NVKeywordsDTO nvKwDTO = new NVKeywordsDTO();
    try {
      String filePath = Config.getHPDRootPath() + rumLocation + fileName;
      // Writes the root path to standard output with no trailing newline, on every call.
      System.out.print(Config.getHPDRootPath());
      br = new BufferedReader(new FileReader(new File(filePath)));
      String s = "";
      while ((s = br.readLine()) != null) {
        // Skips comment and empty lines. Only a '#' in the first column counts as a comment. An
        // indented line such as "  KEEP_ALIVE_TIMEOUT 5000" splits to a first token of "", which
        // valueOf rejects, so that line is ignored.
        if (s.startsWith("#") || s.length() == 0)
          continue;
        // Splits on runs of whitespace, so spaces and tabs are both separators. For example,
        // "ACCESS_LOG 1 10" gives {"ACCESS_LOG","1","10"}, and the ACCESS_LOG case stores "1 10".
        String ar[] = s.split("\\s+");
        try {
          // valueOf throws IllegalArgumentException for any first token not in KEYWORDS, and the
          // empty catch below drops that line without logging. Unknown keywords in rum.conf, such
          // as the documented SVC_TIME or HPD_DEBUG, are therefore ignored by this parser rather
          // than reported.
          switch (KEYWORDS.valueOf(ar[0])) {
            case KEEP_ALIVE_TIMEOUT: nvKwDTO.setKEEP_ALIVE_TIMEOUT(ar[1]); break;
            case FIRST_REQ_TIMEOUT: nvKwDTO.setFIRST_REQ_TIMEOUT(ar[1]); break;
            // Each case reads a fixed number of value tokens. If a line has fewer, the array index
            // throws and the general catch logs it and skips the line. If it has more, the extras
            // are dropped.
            case ACCESS_LOG: nvKwDTO.setACCESS_LOG(ar[1]+" "+ar[2]); break;
            case OPTIMIZE_ETHER_FLOW: nvKwDTO.setOPTIMIZE_ETHER_FLOW(ar[1]); break;  
            case NUM_PROCESS: nvKwDTO.setNUM_PROCESS(ar[1]); break;
            case HPD_PORT: nvKwDTO.setHPD_PORT(ar[1]); break;
            case HPD_SPORT: nvKwDTO.setHPD_SPORT(ar[1]); break;
            case HPD_FTP_PORT: nvKwDTO.setHPD_FTP_PORT(ar[1]); break;
            case HPD_SMTP_PORT: nvKwDTO.setHPD_SMTP_PORT(ar[1]); break;
            case HPD_POP3_PORT: nvKwDTO.setHPD_POP3_PORT(ar[1]); break;
            case HPD_DNS_PORT: nvKwDTO.setHPD_DNS_PORT(ar[1]); break;
            case ND_SERVER_PORT: nvKwDTO.setND_SERVER_PORT(ar[1]); break;
            case ND_SERVER_IP: nvKwDTO.setND_SERVER_IP(ar[1]); break;
            case RECORDER_PORT: nvKwDTO.setRECORDER_PORT(ar[1]); break;
            // The three value tokens are rejoined with single spaces, so spacing in the file is
            // normalised. For example, "ENABLE_RUM 1   /cav_rum1 10" is stored as "1 /cav_rum1
            // 10", and a line with only two values is logged and skipped.
            case ENABLE_RUM: nvKwDTO.setENABLE_RUM(ar[1]+" "+ar[2]+" "+ar[3]); break; 
            case PARTITION_SETTINGS: nvKwDTO.setPARTITION_SETTINGS(ar[1]+" "+ar[2]+" "+ar[3]); break;
            case RUM_CLIENT_ID: nvKwDTO.setRUM_CLIENT_ID(ar[1]); break; 
            case RUM_SID_EXPIRY_TIMEOUT: nvKwDTO.setRUM_SID_EXPIRY_TIMEOUT(ar[1]); break; 
            case RUM_CAV_EPOCH_YEAR: nvKwDTO.setRUM_CAV_EPOCH_YEAR(ar[1]); break;     
            // RUM_CSV_BUFFER, NRDBU_TRACE_LEVEL, NV_LOCATION_IP_RANGE_FILE, RUM_CAPTURE_PAGE_DUMP
            // and PROGRESS_ENABLED each need exactly two value tokens, joined with one space.
            case RUM_CSV_BUFFER: nvKwDTO.setRUM_CSV_BUFFER(ar[1]+" "+ar[2]); break;  
            case NRDBU_TRACE_LEVEL: nvKwDTO.setNRDBU_TRACE_LEVEL(ar[1]+" "+ar[2]); break; 
            case NV_REPORTING_SERVER_IP: nvKwDTO.setNV_REPORTING_SERVER_IP(ar[1]); break;
            case NV_REPORTING_SERVER_PORT: nvKwDTO.setNV_REPORTING_SERVER_PORT(ar[1]); break;
            case NV_REPORTING_TRACE_LEVEL: nvKwDTO.setNV_REPORTING_TRACE_LEVEL(ar[1]); break;
            case NV_LOCATION_IP_RANGE_FILE: nvKwDTO.setNV_LOCATION_IP_RANGE_FILE(ar[1]+" "+ar[2]); break;
            case RUM_CAPTURE_PAGE_DUMP: nvKwDTO.setRUM_CAPTURE_PAGE_DUMP(ar[1]+" "+ar[2]); break;
            case NVDBU_CHUNK_SIZE: nvKwDTO.setNVDBU_CHUNK_SIZE(ar[1]); break;
            case NVDBU_NUM_CYCLES: nvKwDTO.setNVDBU_NUM_CYCLES(ar[1]); break;
            case NVDBU_IDLE_TIME: nvKwDTO.setNVDBU_IDLE_TIME(ar[1]); break;
            // ENABLE_TRAFFIC_STAT keeps only its first value. The documented form
            // "ENABLE_TRAFFIC_STAT 1 10000" is stored as "1", and the interval is lost on a
            // read-then-write round trip.
            case ENABLE_TRAFFIC_STAT: nvKwDTO.setENABLE_TRAFFIC_STAT(ar[1]); break; 
            case PROGRESS_ENABLED: nvKwDTO.setPROGRESS_ENABLED(ar[1]+" "+ar[2]); break;
            case RUM_LTS_COOKIE_NAME: nvKwDTO.setRUM_LTS_COOKIE_NAME(ar[1]); break;
          }
        } 
        catch (IllegalArgumentException e) {}
        catch (Exception e) {
          // A failure on one line is logged and parsing goes on with the next line, so a single
          // bad entry does not lose the rest of the file.
          Log.debugLogAlways(className, "", "", "", "Exception while reading rum.conf in getNVKeyWordsDTOAfterParse" +e);
        }
      }
    } catch (Exception e) {
        // Reached when the file cannot be opened or a read fails. The partly filled DTO is still
        // returned below.
        Log.stackTraceLog(className, "getNVKeyWordsDTOAfterParse", "", "", "Exception  in parsing  NV Keywords", e);
    } finally {
      // The reader is opened by hand, not with try-with-resources, so it must be closed here on
      // both the success path and the failure path.
      try {
        if (br != null) {
          br.close();
        }
      } catch (IOException e) {
        Log.stackTraceLog(className, "getNVKeywordsDTOAfterParse", "", "", "Exception", e);
      }
    }
    return nvKwDTO;
  }
  
  /**
   * Builds the whole rum.conf text. Fixed documentation blocks, all starting with '#', are mixed
   * in among active "NAME value" lines taken from the DTO getters. Many blocks join several '#'
   * comments on one physical line with no newline between them; writeNVHPDConfFile later breaks
   * them apart at each '#'. Values are joined with '+', so a getter that returns null is written
   * as the text null. Returns null if anything throws.
   */
  public StringBuilder stringToWriteHPDConfig(NVKeywordsDTO nvKwDTO) {
    Log.debugLog(className, "writeToHPDConfig","", "", "Method Start");
    StringBuilder stringToWriteInConfig = new StringBuilder();
    try {
      // The header has no '#' before "rum.conf as rum.conf.save", so that text stays inside the
      // preceding comment once writeNVHPDConfFile splits at '#'.
      stringToWriteInConfig.append("#------------------------------------------------------------------------------------- " +
        "# Name - rum.conf" +
        "# Purpose - Configuration file for HPD process" +
        "# If you need to change any of these configuration parameters, please make a copy of " +
        "rum.conf as rum.conf.save and then make changes in rum.conf. After that stop and start HPD." +
       "#-------------------------------------------------------------------------------------");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#IPv4 Ports" +
        "#HTTP Port" +
        "#HTTPS Port");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#IPv6 Ports");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#Keep Alive Timeout in milliseconds for HTTP connections");
      stringToWriteInConfig.append("\n");
      // No "\n" follows this keyword line, so the next comment block is glued onto it here. The
      // written file still separates them: "KEEP_ALIVE_TIMEOUT 5000#Timeout..." becomes
      // "KEEP_ALIVE_TIMEOUT 5000" and then "#Timeout..." on its own line.
      stringToWriteInConfig.append("KEEP_ALIVE_TIMEOUT "+ nvKwDTO.getKEEP_ALIVE_TIMEOUT());
      stringToWriteInConfig.append("#Timeout in milliseconds for HTTP connections for First request," +
        "#default is 30000 (30sec)");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("FIRST_REQ_TIMEOUT "+ nvKwDTO.getFIRST_REQ_TIMEOUT());
      stringToWriteInConfig.append("\n");
      // The text documents ACCESS_LOG as mode plus size. The parser reads exactly those two
      // tokens, so the DTO value must hold both, as in "1 10".
      stringToWriteInConfig.append("# To parse ACCESS_LOG keyword" +
        "# ACCESS_LOG <Mode> <Size(in MB)> , Ex: ACCESS_LOG 1 10" +
        "# Mode: 0 for disable, 1 for enable" +
        "# Size: size is rollover size of file, its in MB. Default value of file size will be 10 MB");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("ACCESS_LOG "+ nvKwDTO.getACCESS_LOG());
      stringToWriteInConfig.append("\n");
      // SVC_TIME, SVC_CGI_TIME and the similar blocks below are written only as commented
      // examples. None of them is in KEYWORDS, so even if uncommented in the file they are not
      // read back into the DTO.
      stringToWriteInConfig.append("#Set Service Time for CGI embedded, static, correlated URL." +
        "#SVC_TIME <Mode> <Value1> <Value2>" +
        "#For Example:" +
        "#SVC_TIME 0" +
        "#SVC_TIME 1 1500" +
        "#SVC_TIME 2 5000" +
        "#SVC_TIME 3 1000 6000");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#Set Service Time for CGI main URL." +
        "#SVC_CGI_TIME <CGI URL> <Mode> <Value1> <Value2>" +
        "#For Example:" +
        "#SVC_CGI_TIME testpg 0" +
        "#SVC_CGI_TIME testpg 1 1500" +
        "#SVC_CGI_TIME testpg 2 5000" +
        "#SVC_CGI_TIME testpg 3 1000 6000");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#Set OPTIMIZE_ETHER_FLOW to usual defauls 0f 0 for 10 packets per connection 5 on each side" +
        "# set it to 1 to reduce Netocean packets to 4 (from 5)" +
        "# set it to 2 to reduce Netocean packets to 3 (from 5) and NetStorm to 4");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("OPTIMIZE_ETHER_FLOW "+ nvKwDTO.getOPTIMIZE_ETHER_FLOW());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("# Use multiple Ports - Not Used now" +
        "#USE_MULTIPLE_PORTS 0");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#Max Request bytes that are validated" +
        "#MAX_REQUEST_VALIDATE_SIZE 56000");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("# Maximum number of HPD processes to be started (excluding parent process)" +
        "# If defined, then these number + 1 of HPD processes are started." +
        "# If not defined, then number of HPD processes depends on the" +
        "# number of CPU and core on you machine." +
        "# Generally there are 2 HPD per CPU and/or core." +
        "# For example, if you have machine with 2 Dual core CPUs," +
        "# then total of 9 HPD (1 + 2*4) processes will be started." +
        "#NUM_PROCESS 3");
      stringToWriteInConfig.append("\n");
      // The active NUM_PROCESS line is written with the DTO value, separate from the commented
      // "#NUM_PROCESS 3" example above it.
      stringToWriteInConfig.append("NUM_PROCESS "+nvKwDTO.getNUM_PROCESS());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#Max size of hpd_debug.log Default is approx 100MB" +
        "#MAX_DEBUG_LOG_FILE_SIZE 100000000");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#Max size of hpd_error.log file. Default is approx 10MB" +
        "#MAX_ERROR_LOG_FILE_SIZE 10000000");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#CONTENT_LENGTH_INDICATOR <Content-Length Indicator value> [<Chunk-Scheme> <No. of chunk or Size of chunk in Bytes>]" +
        "### <Content-Length Indicator value> will be:" +
        "# 0 - Use Content-Length Header (Default)" +
        "# 1 - Use Chunked Encoding" +
        "# 2 - Closing Connection - content length header should not be sent" +
        "## <Chunk-Scheme> will be:" +
        "# 0 - Size that has to define by User (Default size is 1440 Bytes)" +
        "# 1 - No. of chunks that has to define by User (Default No. of chunks is 2)" +
        "##[<No. of chunk or Size of chunk in Bytes>] will be:" +
        "# 0 . Size in Bytes that has to define by User (Default Size is 1440 Byte)" +
        "# 1 - No. of chunks that has to define by User (Default No. of chunks is 2)" +
        "##For Example -" +
        "#CONTENT_LENGTH_INDICATOR 1 0 1024");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#START_UP_MODE <mode>" +
        "##HPD Start Mode." +
        "# 0 - HPD starts in normal mode. It will start number of child processes based on" +
        "#     NUM_PROCESS keyword. This is default mode." +
        "# 1 - HPD starts in set mode. It will start one child process per server IP address assigned using IP Mgmt" +
        "#     In this case, NUM_PROCESS keyword is not used. Max of 100 processes can be started in this mode" +
        "# 2 - Not yet Implemented" +
        "# 3 - In this mode, HPD will start  the process depending on the conf/hpd_auto_start.conf file." +
        "#     Num process, CPU Mask and ethernet Interface are specified in hpd_auto_start.conf." +
        "#START_UP_MODE 0");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#MAX_CON_PER_CHILD <value>" +
        "# <value> is number of connections HPD is able to work with at any point in time. Value defaults to 32768 if not specified." +
        "#MAX_CON_PER_CHILD 32768");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("# DirectoryIndex: sets the file that HPD will serve if a directory" +
        "# is requested." +
        "#DirectoryIndex <list of possible files>#If DirectoryIndex is not configured, then 404 is returned#If DirectoryIndex is configured, then directory is searched in this order and first file found is served. If none of these files are found, then 404 is returned#DirectoryIndex index.html index.htm index.jsp");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#SSL_CLIENT_AUTHENTICATION <value>" +
        "# <value> will be:" +
        "# 0 - Client Authentication during handshake is OFF (Default)" +
        "# 1 - Client Authentication during handshake is ON" +
        "#To enable handshake use SSL_VERIFY_PEER or any other two bits, the last 2 options are 'ored' with SSL_VERIFY_PEER if they are desired" +
        "#SSL_VERIFY_NONE                 0x00" +
        "#SSL_VERIFY_PEER                 0x01" +
        "#SSL_VERIFY_FAIL_IF_NO_PEER_CERT 0x02" +
        "#SSL_VERIFY_CLIENT_ONCE          0x04");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#   Server Certificate Chain:" +
        "#   Point SSLCertificateChainFile at a file containing the concatenation of PEM encoded CA certificates which form the" +
        "#   certificate chain for the server certificate. Alternatively the referenced file can be the same as SSLCertificateFile" +
        "#   when the CA certificates are directly appended to the server certificate for convinience." +
        "#SSLCertificateChainFile <Certificate chain file path>" +
        "#Where:\t Certificate chain file path: Certificate chain file can be in absolute or relative path." +
        "#Default Certificate chain file path is /home/hpduser/work/cert/server.pem" +
        "#For Example:" +
        "#SSLCertificateChainFile /home/hpduser/work/cert/server.pem" +
        "#SSLCertificateChainFile server_chain.crt" +
        "#SSLCertificateChainFile server_chain2.crt");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#   Certificate Authority (CA):" +
        "#   Set the CA certificate verification path where to find CA certificates for client authentication or alternatively one" +
        "#   huge file containing all of them (file must be PEM encoded)" +
        "#SSLCACertificateFile <CA Certificate file path>" +
        "#Where:  CA Certificate file path: This is a root CA Certificate file, this can be in absolute or relative path." +
        "#Default CA Certificate file path is /var/www/hpd/cert/root.pem" +
        "#SSLCACertificateFile /home/hpduser/work/root.pem" +
        "#SSLCACertificateFile root.pem");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#   Certificate Revocation Lists (CRL):" +
        "#   Assemble the certificate revocation lists of certification authorities, which are used to reject revoked certificates." +
        "#SSLCARevocationFile <CRL file path>" +
        "#Where:  CRL Certificate file path: This is a CRL file, this can be in absolute or relative path." +
        "#Default certificate revocation list is Disabled" +
        "#SSLCARevocationFile /home/hpduser/work/cert/rootca.crl" +
        "#SSLCARevocationFile rootca.crl");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#   Client Authentication depth:" +
        "#   Client certificate verification depth." +
        "#SSLVerifyDepth <Depth value>" +
        "#Where:\t Depth value is a number which specifies how deeply to verify the certificate issuer chain before deciding the certificate is not valid." +
        "#Default Depth value is 1" +
        "#For Example:" +
        "#SSLVerifyDepth  10");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#SSLRecordLength <Size>" +
        "#Where Size is the maximum number of bytes each SSL Record Packet can carry as data" +
        "#This is the maximum size that the SSL Record layer will fragment the application layer data with." +
        "#Default Value is 16384" +
        "#For Example:" +
        "#SSLRecordLength 4096");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#   HPD error logging:" +
        "#HPD_ERROR <Enable(1) / Disable(0)>" +
        "#Default is Enable(1)" +
        "#For Example:" +
        "#HPD_ERROR 1");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#   HPD debug logging level:" +
        "#   Debug level is used to specify what level of logs user wants to enable for logging." +
        "#HPD_DEBUG <debug-level>" +
        "#Where: debug-level can be 1 to 4" +
        "#Default debug log is 0(disable)" +
        "#For Example:" +
        "#HPD_DEBUG 2");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#   Module mask logging:" +
        "#   HPD having different modules, so for each module there should be a masks, specifying the particular module. " +
        "#MODULEMASK <module-mask>" +
        "#Where: following module-mask list available in hpd:");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#module-mask    Description" +
        "#HTTP :\t\tDebug logging of HTTP request and responses" +
        "#POLL :\t\tDebug logging of epoll event" +
        "#CON  :\t\tDebug logging of connection make and break" +
        "#VARS :\t\tDebug logging of all variables scratch, search, static varaible etc..." +
        "#SP   :\t\tDebug logging of Set-Production" +
        "#CGI  :\t\tDebug logging of CGI URL - tours, testpg, login, findflight etc..." +
        "#API  :\t\tDebug logging of API,s" +
        "#CR   :\t\tDebug logging of Correlated (CR) URL or files" +
        "#SSL  :\t\tDebug logging of SSL module" +
        "#CONF  :\tDebug logging of rum.conf file parsing keyword and file." +
        "#TIMER :\tDebug logging of timer" +
        "#STATIC:\tDebug logging of static url" +
        "#MISC  :\tDebug logging of miscellaneous files, read global header, child/parent process, etc..." +
        "#VHOSTS:\tDebug logging of Virtual hosts" +
        "#MEMORY:\tDebug logging of memory For ex  malloc, realloc, free etc." +
        "#SVC_TIME :\tDebug logging of Service-Time" +
        "#HASHCODE :\tDebug logging of hash methods" +
        "#IPMGMT\t  :     Debug logging of IP management, protocol" +
        "#CPU_AFFINITY:\tDebug logging of CPU affinity" +
        "#Default module mask is disable." +
        "#For Example:" +
        "#MODULEMASK SP SSL CONF");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#Note: Modulemask has dependency on hpd log level," +
        "#      If user specified debug log disable then no debug log will come even modulemask has given." +
        "#      Debug log level 4 means all debug log will come(1 to 4 level) for specified modulemask.");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#To enable url request and url response file feature in hpd need to do following things:" +
        "#URL request and response file will be unique. And should be debug level 4 and modulemask HTTP");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("# Number of HTTP's request and response files." +
        "# Following keyword is for creating specified numbers of URL req/rep files." +
        "#Syntax:" +
        "# KEYWORD <Mode> <Number of files> <Time>" +
        "# Mode = 0,1,2\t" +
        "#Mode 0 - All req/rep files will be logged\t" +
        "#Mode 1 - specified number of files will be generated on every given interval of time\t" +
        "#Mode 2 - Percentage Mode.");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#Number of Files = any number(In mode 2 it will be treated as percentage)" +
        "#Time = time in HH:MM:SS format");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#Example:");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#HTTP_LOG 0 10 00:10:00" +
        "#All req/rep will be logged");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#HTTP_LOG 1 10 00:10:00" +
        "#10 Files will be genetrated on every 10 minutes");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#HTTP_LOG 2 2 00:10:00" +
        "# 2% of total number of req/rep files will be genetrated(Time will have no effect)");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#Parent is listen on this IP and it is work only with IPv4" +
        "##To enable/disable 100 continue handling in HPD. Default is enabled" +
        "#ENABLE_EXPECT_100_CONTINUE 0" +
        "## Maximum number of req/rep file to be created per serice and per HPD child" +
        "# These file have req_id in the file name which will be from 1 to max." +
        "# After it reaches max, it restartd from 1 again" +
        "# Default is 500" +
        "#MAX_REQ_FILE_ID 500");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#To enable/disable forward request in HPD.Default is enable for NF machine" +
        "#ENABLE_FORWARD_REQUEST <mode> <Connection_timeout> <Response_timeout>\t\t" +
        "#Mode = 0,1\t" +
        "#Mode 0 - Forward Request is disabled\t" +
        "#Mode 1 - Forward Request enable");
      stringToWriteInConfig.append("\n");
      // The leading tabs stay behind when '#' is moved onto a new line, so the written file gets a
      // line of only tabs here. The parser does not match that line to any keyword.
      stringToWriteInConfig.append("\t\t\t#Connection_timeout: Used to configure connection timeout for forward request in secs\t\t" +
        "#Default Value is 15 sec\t\t" +
        "#This mode is optional");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("\t\t\t#Response_timeout  : used to configure response timeout for forward request in secs\t\t" +
        "#Default Value is 60sec\t\t#This mode is optional");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#To enable/disable url ignorecase in HPD. Default is enable for NF machine and for other machine user have to enable it" +
        "#i.e If URL_IGNORE_CASE is enable, then user can give URL in uppercase/lowercase without matching it from hpd." +
        "#If URL_IGNORE_CASE is disable, then user can give url matching to the url given in the hpd" +
        "#ENABLE_URL_IGNORE_CASE <mode>\t\t" +
        "#Mode = 0,1 \t\t" +
        "#Mode 0 - URL_IGNORE_CASE id disabled\t\t" +
        "#Mode 1 - URL_IGNORE_CASE id enabled");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#To set recorder mode for service" +
        "#ENABLE_RECORDING <mode>\t\t" +
        "#Mode = 0,1\t\t" +
        "#Mode 0 - Recording mode will be disabled\t\t" +
        "#Mode 1 - Recording mode will be enabled");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#To enable/disable other protocol based port like dns,ftp,smtp.pop3 in HPD." +
        "#If the Mode will be enable ,then hpd will listen on all protocol based ports" +
        "#If the Mode will be disable, then hpd will not listen on all protocol based ports except hpd and hpdsport" +
        "#ENABLE_OTHER_PROTOCOLS <mode>\t\t" +
        "#Mode = 0,1\t\t" +
        "#Mode 0 - Protocol mode will be disabled\t\t" +
        "#Mode 1 - Protocol mode will be enabled");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#ENABLE_TRAFFIC_STAT <mode> <time interval>\t\t" +
        "#Mode = 0,1\t\t" +
        "#Mode 0 - Traffic stat will be off\t\t" +
        "#Mode 1 - Traffic stat will be on");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("\t\t\t#Time interval in milisecond" +
        "#ENABLE_TRAFFIC_STAT 1 10000" +
        "#To enable Pipelining in HPD" +
        "#By default Pipelining mode is off" +
        "#ENABLE_PIPELINING <mode>");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("\t\t\t#Mode = 0,1\t\t" +
        "#Mode 0 - Pipelining disable\t\t" +
        "#Mode 1 - Pipelining enable");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#To enable/disable IPV6 based all hpd  ports in HPD." +
        "#If the Mode will be enable ,then hpd will listen on all protocol based IPV6 ports" +
        "#If the Mode will be disable, then hpd will not listen on all protocol based IPV6 ports" +
        "#ENABLE_IPV6 <mode>\t\t" +
        "#Mode = 0,1\t\t" +
        "#Mode 0 - Protocol mode will be disabled\t\t" +
        "#Mode 1 - Protocol mode will be enabled");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#This keyword is used while recording for jbbc, ejb, java calls, spring remoting services" +
        "#For jdbc" +
        "#RECORDING_PARAMETERS JDBC <Driver>;<Url>;<User>;<Password>" +
        "#for spring remoting" +
        "#RECORDING_PARAMETERS SpringRemoting <Method> <Url>");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#Enable RedboxFirstDataStub Protocol" +
        "#ENABLE_REDBOX_FIRSTDATA_SERVICES <0/1>" +
        "#ex." +
        "#ENABLE_REDBOX_FIRSTDATA_SERVICES 1");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("#Specify IPV4 port for Redbox FirstDataStub Protocol" +
        "#ex.");
      stringToWriteInConfig.append("\n");
      // The "#ENABLE_RUM" and "#HPD_SERVER_ADDRESS" lines in this block are comments only. The
      // live ENABLE_RUM value is written further down from the DTO.
      stringToWriteInConfig.append("#Specify IPV6 port for Redbox FirstData Stub protocol" +
        "#ex." +
        "#ENABLE_RUM 1 /cav_rum1 <interval>" +
        "#HPD_SERVER_ADDRESS 192.168.1.254");
      stringToWriteInConfig.append("\n");
      // From here on come the active keyword lines. Their order is independent of the parser,
      // which matches by name, and of the positional order used by setKeywordsDTO.
      // KEEP_ALIVE_TIMEOUT, FIRST_REQ_TIMEOUT, ACCESS_LOG, OPTIMIZE_ETHER_FLOW and NUM_PROCESS are
      // written earlier, next to their documentation.
      stringToWriteInConfig.append("HPD_PORT "+nvKwDTO.getHPD_PORT());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("HPD_SPORT "+nvKwDTO.getHPD_SPORT());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("HPD_FTP_PORT "+nvKwDTO.getHPD_FTP_PORT());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("HPD_SMTP_PORT "+nvKwDTO.getHPD_SMTP_PORT());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("HPD_POP3_PORT "+nvKwDTO.getHPD_POP3_PORT());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("ND_SERVER_PORT "+nvKwDTO.getND_SERVER_PORT());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("ND_SERVER_IP "+nvKwDTO.getND_SERVER_IP());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("HPD_DNS_PORT "+nvKwDTO.getHPD_DNS_PORT());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("RECORDER_PORT "+ nvKwDTO.getRECORDER_PORT());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("ENABLE_RUM "+ nvKwDTO.getENABLE_RUM());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("PARTITION_SETTINGS "+nvKwDTO.getPARTITION_SETTINGS());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("RUM_CSV_BUFFER "+ nvKwDTO.getRUM_CSV_BUFFER());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("RUM_CAV_EPOCH_YEAR "+ nvKwDTO.getRUM_CAV_EPOCH_YEAR());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("RUM_CLIENT_ID "+nvKwDTO.getRUM_CLIENT_ID());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("NRDBU_TRACE_LEVEL "+nvKwDTO.getNRDBU_TRACE_LEVEL());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("RUM_CAPTURE_PAGE_DUMP "+nvKwDTO.getRUM_CAPTURE_PAGE_DUMP());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("RUM_SID_EXPIRY_TIMEOUT "+nvKwDTO.getRUM_SID_EXPIRY_TIMEOUT());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("NV_REPORTING_SERVER_IP "+nvKwDTO.getNV_REPORTING_SERVER_IP());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("NV_REPORTING_SERVER_PORT "+nvKwDTO.getNV_REPORTING_SERVER_PORT());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("NV_REPORTING_TRACE_LEVEL "+nvKwDTO.getNV_REPORTING_TRACE_LEVEL());
      stringToWriteInConfig.append("\n");
      // Becomes a stand-alone comment line just before NV_LOCATION_IP_RANGE_FILE; it has no effect
      // on parsing.
      stringToWriteInConfig.append("#Debug");
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("NV_LOCATION_IP_RANGE_FILE "+nvKwDTO.getNV_LOCATION_IP_RANGE_FILE());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("NVDBU_CHUNK_SIZE "+ nvKwDTO.getNVDBU_CHUNK_SIZE());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("NVDBU_NUM_CYCLES "+ nvKwDTO.getNVDBU_NUM_CYCLES());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("NVDBU_IDLE_TIME "+nvKwDTO.getNVDBU_IDLE_TIME());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("PROGRESS_ENABLED "+nvKwDTO.getPROGRESS_ENABLED());
      stringToWriteInConfig.append("\n");
      stringToWriteInConfig.append("ENABLE_TRAFFIC_STAT "+ nvKwDTO.getENABLE_TRAFFIC_STAT());
      stringToWriteInConfig.append("\n");
      // No trailing "\n" is needed on the last line, because writeNVHPDConfFile trims the text and
      // adds its own newline around every line.
      stringToWriteInConfig.append("RUM_LTS_COOKIE_NAME "+ nvKwDTO.getRUM_LTS_COOKIE_NAME());
    } catch(Exception e) {
      Log.stackTraceLog(className, "saveFile", "", "", "Exception : ",e);
      // On failure the partial text is discarded and null is returned. saveDefaultHPDConf passes
      // that null straight on, and writeNVHPDConfFile's catch absorbs it.
      stringToWriteInConfig = null;
    }
    return stringToWriteInConfig;
  }
  
  /**
   * Lays out the text and overwrites the fixed file rum.conf under the HPD root, whatever fileName
   * the readers were given. Each input line is framed by newlines, and every '#' starts a new
   * line. For example, "#IPv4 Ports#HTTP Port" becomes "\n\n#IPv4 Ports\n#HTTP Port\n". A '#'
   * inside a DTO value is split the same way, so everything after it becomes a comment and is not
   * read back.
   */
  public void writeNVHPDConfFile(StringBuilder stringToWriteInConfig) throws Exception {
    StringBuilder stringToWriteInConf = new StringBuilder();
    try {
      // The trim removes leading and trailing whitespace from the whole text, which stops an empty
      // first or last element from the split.
      String lines[] = stringToWriteInConfig.toString().trim().split("\n");
      // every '#' starts a new comment line in the written file
      for(int i=0;i<lines.length;i++) {
        stringToWriteInConf.append("\n"+lines[i].replace("#", "\n#")+"\n");
      }
      stringToWriteInConf.append("\n");
      // Path is root + "/rum/config/rum.conf". If the config directory does not exist,
      // createNewFile throws IOException, which is logged below, and nothing is written.
      String confFilePath = Config.getHPDRootPath() + "/rum/config/rum.conf";
      File file = new File(confFilePath);
      if (!file.exists()) {
        file.createNewFile();
      }  
      // FileWriter without the append flag truncates the file, so each call replaces all of
      // rum.conf. It uses the platform default charset. The try-with-resources closes both writers
      // in reverse order, which flushes the buffered text.
      try (FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
           BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
       bufferedWriter.write(stringToWriteInConf.toString());
      } 
    } catch (Exception e) {
      // Write failures are logged only. Callers get no sign that rum.conf was left unchanged or
      // partly written.
      Log.debugLogAlways(className, "", "", "", "Exception rewriting rum.conf" + e);
    } 
  }  
  
  /**
   * Reads RUM_SID_EXPIRY_TIMEOUT straight from the named file, without building a DTO. The first
   * line whose text begins with that name is used, and its second token is parsed as a long. For
   * example, "RUM_SID_EXPIRY_TIMEOUT 1800" returns 1800. A commented "#RUM_SID_EXPIRY_TIMEOUT"
   * line does not match. Unlike getNVKeywordsDTOAfterParse, which keeps the last occurrence, this
   * method takes the first.
   */
  public Long getSidExpiryTime(String fileName) {
    Log.debugLog(className,"getSidExpiryTime","","","Method Started filePath = , fileName = " + fileName);
    String rumLocation = "/rum/config/";
    Long sidExpiryTime = 0L;
    try {
     File file = new File(Config.getHPDRootPath() + rumLocation + fileName);
     // The reader is closed by try-with-resources, even when the loop breaks early or parsing
     // throws.
     try (BufferedReader br = new BufferedReader(new FileReader(file))) {
      String line;
      while ((line = br.readLine()) != null) {
       // This is a prefix test, so any longer name that begins with RUM_SID_EXPIRY_TIMEOUT also
       // matches. An indented line does not match.
       if (line.startsWith("RUM_SID_EXPIRY_TIMEOUT")) {
         String []ar = line.split("\\s+");
         // A missing value token or a non-numeric value throws. The outer catch logs it and 0 is
         // returned, which is also the result when the file or keyword is absent.
         sidExpiryTime = Long.parseLong(ar[1]);
         break;
       }
      }
     }
   } catch (Exception e) {
     Log.debugLogAlways(className, "", "", "", "Exception while reading rum.conf in getNVKeyWordsDTOAfterParse" +e);
   }
   // Callers cannot tell a real 0 from a failure, since both log and return 0 here.
   Log.debugLog(className,"getSidExpiryTime","","","Expiry Time : " +   sidExpiryTime);
   return sidExpiryTime;
  }
}
