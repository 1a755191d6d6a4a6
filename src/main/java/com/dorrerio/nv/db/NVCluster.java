/*
 * Reads cluster settings from configuration, loads this client's cluster table into a static map
 * keyed by collector id, and works out which row describes this machine. init() fixes the order:
 * parse HPD_CLUSTER, stop early if the cluster is off, read the master mode, then run
 * loadClusterData(), setSelfSlaveId() and updateSlaveTomcatProtocol(). That last step needs
 * selfSlaveId so it can skip probing its own entry. All state is static and shared by every
 * caller. deleteData() and updateData() write the same table, and deleteData() also drops the
 * matching map entry.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.dto.NVClusterSlaveInfo;
import com.dorrerio.nv.util.CmdExec;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.URLConnection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;

public class NVCluster {
    /**
     * Cached by getClientId(); an empty value means the id has not been read from Config yet.
     */
    private static String clientID = "";
    private static String QUERY_STR_SEPERATOR = "_";
    final static String className = "NVCluster";
    /**
     * Stays null until loadSlaveList() runs; keys are the collectorid column, so a repeated
     * collectorid keeps only the last row read.
     */
    private static HashMap<Integer, NVClusterSlaveInfo> slaveList = null;
    public static boolean clusterEnable = false;
    public static boolean initialized = false;
    public static boolean master = false;
    public static String hpd_port = "", hpd_ip = "", cluster_name = "";
    /**
     * Stays -1 until setSelfSlaveId() finds a row whose hpd ip, hpd port and cluster name all
     * equal this machine's values.
     */
    public static int selfSlaveId = -1;

    public static void init() {
        Log.debugLog(className, "init", "", "", "Method called");

        // Once a call has finished, later calls return here and the configuration is not read
        // again.
        if (initialized) {
            return;
        }

        String cluster = Config.getHPDKeywordValue("HPD_CLUSTER");
        // HPD_CLUSTER is space separated: a numeric flag, where any nonzero value enables the
        // cluster, then an optional cluster name. For example, "1 east" gives clusterEnable true
        // and cluster_name "east". A first token that is not a number makes parseInt throw out of
        // init().
        if (cluster != null && !cluster.trim().equals("")) {
            Log.debugLog(className, "init", "", "", "cluster enabled");
            // splitting cluster string
            String[] arrCluster = cluster.split(" ");
            // enabling cluster
            clusterEnable = Integer.parseInt(arrCluster[0]) == 0 ? false : true;
            
            if (arrCluster.length > 1 && !arrCluster[1].trim().equals("")) {
                Log.debugLog(className, "setSelfSlaveId", "", "", "cluster_name:"+ arrCluster[1]);
            }
            cluster_name = arrCluster.length > 1 ? arrCluster[1] : "";
        }

        // A disabled cluster is marked initialized without loading anything, so slaveList stays
        // null and getSlaveList() returns null.
        if (!clusterEnable) {
            initialized = true;
            return;
        }
        
        // Get the master details
        String masterMode = Config.getHPDKeywordValue("HPD_MASTER_MODE");
        if (masterMode != null && !masterMode.trim().equals("")) {
            String[] arrMasterMode = masterMode.split(" ");
            Log.debugLog(className, "init", "", "", "mastermode:" + arrMasterMode[0]);
            // Only the first token counts; master stays false when HPD_MASTER_MODE is absent or
            // blank.
            master = Integer.parseInt(arrMasterMode[0]) == 0 ? false : true;
        }

        
        // The order matters: setSelfSlaveId() walks the map that loadClusterData() fills, and
        // updateSlaveTomcatProtocol() compares entries against selfSlaveId. On an exception
        // initialized stays false, so a later init() tries again.
        try {
            loadClusterData();
            setSelfSlaveId();
            updateSlaveTomcatProtocol();
            
        }catch (Exception e) { 
            System.out.println("Exception in loadClusterData() - "+e);
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            return;
        }
        initialized = true;

        printClusterConfig();
    }    
    
    /**
     * Loads lazily through init() when the map is missing; it can still return null if init()
     * stopped before loading or the query gave no result set.
     */
    public static HashMap<Integer, NVClusterSlaveInfo> getSlaveList() { 
        if (slaveList == null) {
            Log.debugLog(className, "setSelfSlaveId", "", "", "slaveList was null, calling init again");
            init();
        }
        return slaveList; 
    }

    /**
     * Returns null both when no list could be loaded and when the id has no entry.
     */
    public static NVClusterSlaveInfo getSlaveEntry(int slaveId) {
        HashMap<Integer, NVClusterSlaveInfo> slaveList = getSlaveList();
        if(slaveList == null) return null;
        return slaveList.get(slaveId);
    }
    /*
     * Return the IPv4 address of the machine if only one non-loopback IPv4 address is found, otherwise return null
     */
    public static String getIPAddressOfMachine() {
      // Counts every IPv4 address on non-loopback interfaces. With exactly one it returns that
      // address, with none it returns an empty string, and with more than one or on an exception
      // it returns null.
      Log.debugLog(className, "getIPAddressOfMachine", "", "", "method started");
      try {
        int noOfIP = 0;
        String IP = "";
        Enumeration<NetworkInterface> i = NetworkInterface.getNetworkInterfaces();
        while (i.hasMoreElements()) {
          NetworkInterface ni = i.nextElement();
          if(ni.isLoopback()) continue;
          for(InterfaceAddress adds : ni.getInterfaceAddresses()){
            InetAddress in4 = adds.getAddress();
            if(in4 instanceof Inet4Address){
              IP = in4.getHostAddress();
              Log.debugLog(className, "getIPAddressOfMachine", "", "", "IP of Machine - "+IP);
              noOfIP++;
            }
          }
          // The count is checked after each interface, so the scan stops as soon as a second
          // address is seen.
          if(noOfIP > 1){
            return null;
          }
        }
        if(noOfIP > 1 ) return null;
        return IP;
      } catch (Exception e) {
        Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        Log.errorLog(className, "getIPAddressOfMachine", "", "", "Exception - Unable to get IP of Machine "+e);
        return null;
      }
    }
    
    
    /**
     * Fills hpd_port and hpd_ip, then scans slaveList for this machine's row. It reads slaveList
     * directly, so loadClusterData() must have filled it first.
     */
    public static void setSelfSlaveId() {
        Log.debugLog(className, "setSelfSlaveId", "", "", "method started");
        
        String clusterName = "";

        //get the port
        String hpdPort = Config.getHPDKeywordValue("HPD_PORT");
        if (hpdPort != null && !hpdPort.trim().equals("")) {
            String[] arrHPDPort = hpdPort.split(" ");
            Log.debugLog(className, "init", "", "", "hpd_port:" + arrHPDPort[0]);
            // The port is kept as a string and later compared with the row's integer port through
            // Integer.toString.
            hpd_port = arrHPDPort[0];
        }
       
        // first try to get IP from system
        String ip = getIPAddressOfMachine();
        if(ip != null && !ip.trim().equals("")){
           Log.debugLog(className, "setSelfSlaveId", "", "", "hpd_ip:"+ ip);
           hpd_ip = ip;
        }
        // if IP is not got from system, check HPD_SERVER_ADDRESS
        else
         {
            // Only the first space-separated token of the keyword value is used as the address.
            String hpd_server = Config.getHPDKeywordValue("HPD_SERVER_ADDRESS ");
            if (hpd_server != null && !hpd_server.trim().equals("")) {
               String[] arhpduName = hpd_server.split(" ");
               Log.debugLog(className, "setSelfSlaveId", "", "", "hpd_ip:" + arhpduName[0]);
               hpd_ip = arhpduName[0];
            }
            //if hpd_ip value is null then get value from NSAdminIP keyword
            if (hpd_ip.equals("null") || hpd_ip.equals("")) {
             String NSAdminIP = Config.getCavConfig("NSAdminIP");
             if (NSAdminIP != null && !NSAdminIP.trim().equals("")) {
                 String[] ipDetails = NSAdminIP.split(" ");
                 String[] arrDName = ipDetails[0].split("/");
                 Log.debugLog(className, "setSelfSlaveId", "", "", "hpd_ip:" + arrDName[0]);
                 hpd_ip = arrDName[0];
             }
         }
      }
        // checking self IP
      Log.debugLog(className, "setSelfSlaveId", "", "", "Total entry in slave table - "+slaveList.size()+"Slave Ids - "+slaveList.keySet());
      for (Integer slaveId : slaveList.keySet()) {
       // get all details from DB
       NVClusterSlaveInfo nvCInfo = slaveList.get(slaveId);
       Log.debugLog(className, "setSelfSlaveId", "", "", "selfSlaveId key:"+nvCInfo.getHpdIp()+" "+nvCInfo.getHpdPort()+" "+nvCInfo.getClusterName());
       // compare with self IP
       if(hpd_ip.equals(nvCInfo.getHpdIp()) && hpd_port.equals(Integer.toString(nvCInfo.getHpdPort())) && cluster_name.equals(nvCInfo.getClusterName())){
            selfSlaveId = nvCInfo.getSlaveId();
            Log.debugLog(className, "match slaveid", "", "", "selfSlaveId:"+ selfSlaveId);
        }
        // log while no matching slave has been found yet
        if(selfSlaveId == -1){
          Log.errorLog(className, "mismatched slaveip", "", "", "Exception : hpd_ip: "+hpd_ip+"slaveip : "+ nvCInfo.getHpdIp());
        }
      }
      
    }

    private static void printClusterConfig() {
        System.out.println("clusterEnable:" + clusterEnable);
    }

    /**
     * Reads and trims the client id on the first call only; later calls return the cached value.
     */
    private static String getClientId() {
        Log.debugLog(className, "getClientId", "", "", "method called");
        if (clientID.equals("")) clientID = Config.getClientId().trim();
        return clientID;
    }

    /**
     * Reads from nvclustertable_<clientId>. Exceptions from the query or from loading are logged
     * and not rethrown, and a null result set leaves slaveList as it was.
     */
    public static void loadClusterData() throws SQLException {
      
        String query = "select * from nvclustertable" + QUERY_STR_SEPERATOR + getClientId();

        Log.debugLog(className, "loadClusterData", "", "", "query:" + query);

        ResultSet rs = null;
        try {
            rs = DBConnectionManager.executeQuery(query);
            Log.debugLog(className, "loadClusterData", "", "", "resultset:" + rs);

            if(rs != null) loadSlaveList(rs);
        } catch (Exception e) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            Log.stackTraceLog(className, "loadClusterData", "", "", "Exception : ", e);
        }
    }
    
   
    /*
     * checkProtocol() checks whether tomcat at the given ip and port responds over https.
     * Returns "https" if the connection succeeds, otherwise "http".
     */
    static String checkProtocol(String ip, int port) {
      // Any failure, whether a failed TLS handshake or some other connection error, yields "http".
      // A completed request with any response code yields "https".
      System.out.println("checkProtocol method start");
      String protocol = "";
      //if tomcat does not speak https, the handshake fails with SSLHandshakeException
      String urlPort = "https://"+ip+":"+port+"/";
      int responseCode = -1;
      String redirectedTo = "";
      try {
        URLConnection con = NVUtils.getURLConnection(urlPort);
        HttpURLConnection httpConn = (HttpURLConnection) con;
        responseCode = httpConn.getResponseCode();
        redirectedTo = con.getHeaderField("Location");
        protocol = "https"; //if we dont get SSLHandshakeException then it must be https
        
      }catch(SSLHandshakeException se)
      {
        Log.stackTraceLog(className, "checkProtocol", "", "", "Exception", se);
        protocol = "http";
        
      }catch(Exception e){
        protocol = "http";
      }
      return protocol;
    }
    

  
    
    /*
     * loadSlaveList() method read the slave data from DB (slave part)
     */
  static void loadSlaveList(ResultSet rs){
    // Builds a new map before reading rows, so an exception part way through leaves only the rows
    // read so far.
    Log.debugLog(className, "loadSlaveList", "", "", "method called");
    ResultSet rs1 = null;
    String protocol = "";
    
      slaveList = new HashMap<Integer, NVClusterSlaveInfo>();
      try {
        while(rs.next()){
           int slaveId = rs.getInt("collectorid");
           NVClusterSlaveInfo nssl = new NVClusterSlaveInfo(rs.getString("clustername"), rs.getInt("collectorid"),
        		   rs.getString("name"), rs.getInt("weightid"), rs.getString("hpd_ip"), rs.getInt("hpd_port"), 
        		   rs.getString("tomcat_ip"), rs.getInt("tomcat_port"), rs.getInt("cmon_port"), protocol, rs.getString("controller_name"));
          
          /*
          * If the table has no tomcat_protocol column, the protocol stays empty and is resolved later in updateSlaveTomcatProtocol()
          */
          try {
           protocol = rs.getString("tomcat_protocol");
          }catch(Exception e){
            Log.stackTraceLog(className, "loadSlaveList", "", "", "Exception : ", e);
          }
          nssl.protocol = protocol;
          slaveList.put(slaveId, nssl);
        }
      } catch (Exception e) {
        Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      }
      Log.debugLog(className, "loadSlaveList", "", "", "Total Slaves - " + slaveList.size());
    }
    
  
  /*
   * updateSlaveTomcatProtocol() method sets the tomcat protocol of each slave in the slave list if it is not present.
   */
  public static void updateSlaveTomcatProtocol(){
    ResultSet rs = null; 
    try {
      // Only entries whose protocol is null or empty are changed. The own entry gets "http"
      // without a probe, and every other entry costs one connection through checkProtocol(). An
      // exception stops the loop and leaves the remaining entries unset.
      for (int slaveId : slaveList.keySet()) {
        NVClusterSlaveInfo slaveDetail = slaveList.get(slaveId); 
        if((slaveDetail.protocol == null) || (slaveDetail.protocol.equals(""))){
         
      //for the own slave just use http, otherwise probe the slave's tomcat
          if(selfSlaveId != slaveDetail.getSlaveId()){
            slaveDetail.protocol = checkProtocol(slaveDetail.getTomcatIp(), slaveDetail.getTomcatPort());
          }else
            slaveDetail.protocol = "http";
        }
      }
     }catch(Exception e){
       Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
  }

  
  /*
   * deleteData() method for deletting the entry in NVClusterTable_clientID with the collectorid
   */
  public static void deleteData(int collectorId) throws SQLException {
    // The database row is deleted before the map entry is removed, so if updateQuery throws, the
    // map keeps the entry.
    String tableName = "NVClusterTable" + QUERY_STR_SEPERATOR + Config.getClientId();
    String query = "delete from  " + tableName + " where collectorid = " + collectorId;
    DBConnectionManager.updateQuery(query);
    slaveList.remove(collectorId);
    Log.debugLog(className, "deleteData", "", "", "delete query:"+query);
  }
  
  
  /*
   * updateData () method is used to update the entry in NVClusterTable_clientID with the collectorid
   */
 
 public static void updateData(String hpdIp, int hpdPort, String tomcatIp, int tomcatPort, String slavename, int cmonPort, int weightid, int collectorId) throws SQLException {
    String tableName = "NVClusterTable" + QUERY_STR_SEPERATOR + Config.getClientId(); // here table name is based on the client id
    
    String query = "update " + tableName +" SET ";
    if(!hpdIp.equals("null")){
      query += "hpd_ip  = '"+ hpdIp.replace("'", "''") +"',";
    }
    if(!slavename.equals("null")){
      query += "name = '" + slavename.replace("'", "''")+"',";
    }
    
    if (hpdPort > -1) {
      query += " hpd_port = '" + hpdPort +"',";
    }
    
    if(!tomcatIp.equals("null")){
      query += " tomcat_ip = '" + tomcatIp.replace("'", "''") +"',";
    }
    
    if (tomcatPort > -1) {
      query += "tomcat_port = '" + tomcatPort +"',";
    }
    
    if (cmonPort > -1) {
      query += "cmon_port = '" + cmonPort +"',";
    }
    
    if (weightid > -1) {
      query += "weightid = '" + weightid + "'";
    }
    //drop the trailing comma left when weightid is not updated
    if (query.endsWith(",")) {
      query = query.substring(0, query.length() - 1);
    }
   
    query += "  where collectorid = '" + collectorId + "'";
      
    Log.debugLog(className, "updateData", "", "", "update query:"+query);
    DBConnectionManager.updateQuery(query);
    Log.debugLog(className, "updateData", "", "", "update query:"+query);
  }



/**
 * Runs nsi_check_slave_status for the tier and turns its output into a map. The output's string
 * form has its brackets removed and is split on commas; the first element is skipped. Each later
 * element is split on "|", and its first field becomes the integer key. For example, "[h, 3|up]"
 * gives key 3 mapped to [" 3","up"]. The fields in the array are not trimmed.
 */
public static HashMap<Integer, String[]> getClusterStatus(String tier) {
  CmdExec cavexec = new CmdExec();
  Object obj = cavexec.getResultByCommand("nsi_check_slave_status",Config.getClientId(), 2, tier, "root");
  String result = obj.toString();
  Log.debugLog(className, "getClusterStatus", "", "", "result:"+result);
  result = result.replaceAll("\\[", "");
  result = result.replaceAll("\\]", "");
  String []sResult = result.split("\\,");
  HashMap<Integer, String []>hm = new HashMap<Integer, String []>();
  for(int i = 1; i < sResult.length; i++){
    hm.put(Integer.parseInt(sResult[i].split("\\|")[0].trim()), sResult[i].split("\\|"));
  }
  return hm;
}
}
