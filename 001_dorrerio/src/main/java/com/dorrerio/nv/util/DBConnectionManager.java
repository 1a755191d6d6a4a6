/*
 * Manages PostgreSQL access for the application: one lazily built DBCP pool serves most queries,
 * and a separate direct connection reaches the access_control database. The first getConnection
 * call triggers loadConfigAndSetupDataSource, which runs parseConfigureDataSource to fill the
 * static fields from Config and then configureDataSource to build the pool from them. Every
 * borrowed connection gets the configured session statement timeout. The executeQuery variants
 * copy rows into a CachedRowSetImpl, so results stay readable after the connection goes back to
 * the pool. The parse step also sets isDBLocal.
 */
package com.dorrerio.nv.util;

import com.sun.rowset.CachedRowSetImpl;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;

import org.apache.commons.dbcp.BasicDataSource;

public class DBConnectionManager {

  /**
   * Shared pool, read without a lock in getConnection; volatile makes the fully configured pool
   * visible to every thread once it is assigned.
   */
  private static volatile BasicDataSource bds ;
  private static String port="5432";
  private static String username="nvdbuser";
  private static String password="";
  /**
   * In milliseconds; it serves as both the pool's maximum wait for a free connection and the
   * interval between eviction runs.
   */
  private static long connectiontimeout=60000;
  private static int activeconnection=8;
  /**
   * In seconds, as DBCP reads removeAbandonedTimeout; with 60, a connection borrowed and not
   * returned for a minute can be reclaimed.
   */
  private static int abandonedconnection=60;
  private static int maxactiveconnection=32; 
  private static int maxidleconnection=1; 
  private static int minidleconnection=0;
  private static int initialSize=0;
  
  /**
   * Sent to PostgreSQL as statement_timeout in milliseconds, so 300000 lets one statement run for
   * five minutes.
   */
  private static int querytimeout=300000;
  private static String DBUrl ="";
  private static String host ="127.0.0.1";
  
  private static boolean sslCotextChanged=false;

  /**
   * Set true when host equals an IPv4 address of a non-loopback interface on this machine; no code
   * here sets it back to false.
   */
  public static boolean isDBLocal=false;

  /**
   * Second null check inside the lock: threads that raced past the unlocked check in getConnection
   * find the pool already built and skip the rebuild.
   */
  private synchronized static void loadConfigAndSetupDataSource() {
    if (bds == null) {
      parseConfigureDataSource();
      configureDataSource();
    }
  }

  /**
   * This function will execute query and return the resultset
   * @param query
   * @return resultset
   * @throws SQLException
   */
  public ResultSet executeQueryforAccesscontrol(String query) throws SQLException
  {
    ResultSet resultSet = null;
    PreparedStatement preparedStatement = null;
    Connection cav_conn = null;
    CachedRowSetImpl crs = null;;

    try {

      Class.forName("org.postgresql.Driver");
      // Bypasses the pool and uses whatever host, port and credentials the static fields hold at
      // call time, so before the pool configuration has loaded these are the defaults.
      cav_conn = DriverManager.getConnection("jdbc:postgresql://" + host + ":" + port + "/access_control" + "?ApplicationName=NVGUI&logUnclosedConnections=true", username, password);
      preparedStatement = cav_conn.prepareStatement(query);
      resultSet = preparedStatement.executeQuery();
      crs=new CachedRowSetImpl();
      crs.populate(resultSet); 
    } catch (Exception exception) {
      Log.stackTraceLog("DBConnectionManager", "executeQueryforAccesscontrol", "", "","Exception - ",exception);
      // Failures are logged, not thrown, so callers get null when the failure comes before the row
      // set is created.
      return crs;
    } finally {
      if (resultSet != null)
        resultSet.close();
      if (preparedStatement != null) 
        preparedStatement.close();
      if (cav_conn != null)
        cav_conn.close();    
    }
    return crs;
  }
  
  private static void configureDataSource() 
  {
    Log.debugLog("DBConnectionManager", "configureDataSource", "", "","method called and configurations:- "
              +" port: "+port
              +",username: "+username
              +",password: "+"*****"
              +",connectiontimeout: "+connectiontimeout
              +",activeconnection: "+activeconnection);
    try  
    {
      BasicDataSource bds = new BasicDataSource();
      bds.setDriverClassName("org.postgresql.Driver");
      bds.setUrl("jdbc:postgresql://" + host + ":" + port + "/test" + "?ApplicationName=NVGUI&logUnclosedConnections=true");      
      bds.setUsername(username);
      bds.setPassword(password);
      bds.setMaxWait(connectiontimeout);
      bds.setMaxActive(maxactiveconnection);
      bds.setMaxIdle(maxidleconnection);
      bds.setInitialSize(initialSize);
      bds.setMinIdle(minidleconnection);
      bds.setTimeBetweenEvictionRunsMillis(connectiontimeout);           
      bds.setRemoveAbandoned(true);
      bds.setRemoveAbandonedTimeout(abandonedconnection);
      // The static field is assigned only after every setter has run, so getConnection never sees
      // a half-configured pool.
      DBConnectionManager.bds = bds;
    }
    catch(Exception e){
      Log.stackTraceLog("DBConnectionManager", "configureDataSource", "", "","Exception: ",e);
    }
  }

  private static void parseConfigureDataSource()
  {       
    String DB_server = Config.getHPDKeywordValue("DB_SERVER");
    String []dbserverArr ;

    if(!DB_server.equals("") && (DB_server.split(" ").length >= 3)){
      dbserverArr=DB_server.split(" ");
      host=dbserverArr[0];
      port=dbserverArr[1];
      username=dbserverArr[2];   
      if(dbserverArr.length>=4)
        password=dbserverArr[3];
     }else{

      // This branch can change port, username and password but not host, which keeps its default
      // of 127.0.0.1.
      String tmpport=Config.getValue("pgsql.port");
      if(!tmpport.trim().equals(""))
        port=tmpport;

      String tmpusername=Config.getValue("pgsql.username");
      if(!tmpusername.trim().equals(""))
        username=tmpusername;

      String tmppassword=Config.getValue("pgsql.password");
      if(!tmppassword.trim().equals(""))
        password=tmppassword;

    }

    // A non-numeric value here or in the numeric keys below throws NumberFormatException out of
    // this method, before configureDataSource runs.
    String tmpconnectioout=Config.getValue("pgsql.connectiontimeout");
    if(!tmpconnectioout.trim().equals(""))
      connectiontimeout=Long.valueOf(tmpconnectioout);

    String tmpactiveconnection=Config.getValue("pgsql.activeconnection");
    if(!tmpactiveconnection.trim().equals(""))
      activeconnection=Integer.valueOf(tmpactiveconnection);

    String tmpabandonedconnection=Config.getValue("pgsql.abandonedconnection");
    if(!tmpabandonedconnection.trim().equals(""))
      abandonedconnection=Integer.valueOf(tmpabandonedconnection);


    String tmpmaxidleconnection=Config.getValue("pgsql.maxidleconnection");

    if(!tmpmaxidleconnection.trim().equals(""))
      maxidleconnection=Integer.valueOf(tmpmaxidleconnection);


    String tminminidleconnection=Config.getValue("pgsql.minidleconnection");

    if(!tminminidleconnection.trim().equals(""))
      minidleconnection=Integer.valueOf(tminminidleconnection);


    String tmpmaxactiveconnection=Config.getValue("pgsql.maxactiveconnection");

    if(!tmpmaxactiveconnection.trim().equals(""))
      maxactiveconnection=Integer.valueOf(tmpmaxactiveconnection);

    
    String tmpminitialSize=Config.getValue("pgsql.initialSize");

    if(!tmpminitialSize.trim().equals(""))
      initialSize=Integer.valueOf(tmpminitialSize);
    
    String tmpQueryTimeout=Config.getValue("nv.reporting.query.timeout");
    if(tmpQueryTimeout != null && !tmpQueryTimeout.trim().equals(""))
      querytimeout=Integer.valueOf(tmpQueryTimeout);

    Log.debugLogAlways("DBConnectionManager", "parseConfigureDataSource", "", "",
        "host - "+host
       +", port - "+port
       +", username "+username
       +", password - "+"*****"
       +", connectiontimeout - "+connectiontimeout
       +", activeconnection - "+activeconnection
       +", abandonedconnection - "+abandonedconnection
       +", querytimeout - "+querytimeout
       +"maxidleconnection: "+maxidleconnection
       +" minidleconnection: "+minidleconnection
       +" maxactiveconnection: "+maxactiveconnection
       +" initialSize: "+initialSize);
    try{
      // Runs after host is final, since the local check compares interface addresses against it.
      setIsDbLocal();
    }catch (Exception e){}
  }

  /**
   * @return
   * @throws SQLException 
   */

  public static Connection getConnection() throws SQLException
  {
    Connection con = null; 
 
    Log.debugLog("DBConnectionManager", "getConnection", "", "","method called."
            +" query timeout - "+querytimeout);
    
    // A null pool means configuration has not loaded yet, so it is loaded under the lock before
    // borrowing.
    if(bds != null){

      Log.debugLogAlways("DBConnectionManager", "getConnection", "", "","max active: "+bds.getMaxActive()
              +", current active: "+bds.getNumActive()+" , maxidle connection: "+bds.getMaxIdle()+"current idle: "+bds.getNumIdle());
      con=bds.getConnection();
    }else{
      loadConfigAndSetupDataSource();
      con=bds.getConnection();
    }
    // apply the configured statement timeout to this session
    try (PreparedStatement pstmt = con.prepareStatement("set session statement_timeout to " + querytimeout);) {
      pstmt.executeUpdate();
    }

    return con;   
  }

  /**
   * This function will accept query as a input, it will execute the query and return the result
   * @param query {String}
   * @return resultset
   * @throws SQLException
   */ 
  public static ResultSet executeQuery(String query) throws SQLException
  {
    Connection con = null;

    con=getConnection();
    PreparedStatement pstmt = con.prepareStatement(query);
    // Ownership of the connection and statement passes to the two-argument overload, which closes
    // both.
    return executeQuery(con, pstmt);
  }
  
  /**
   * Returns null both on success and on a logged failure, so the result says nothing about the
   * outcome; only a close failure in finally surfaces as SQLException.
   */
  public static ResultSet updateQuery(String query)throws SQLException
  {
    Connection conn = null;
    PreparedStatement pst = null;
    
    try {
      conn = getConnection();
      pst = conn.prepareStatement(query);
      pst.executeUpdate();
    }    
    catch (Exception ex) {
      Log.stackTraceLog("DBConnectionManager", "updateQuery", "", "", "Failed to update Query" , ex);
      return null;
    }
    finally {
      if (pst != null)
        pst.close();
      if (conn != null)
        conn.close();
    }        
    return null;
  }

  /**
   * Takes ownership of con and pstmt and closes them along with the result set; rows survive the
   * close because they are first copied into the cached row set.
   */
  public static ResultSet executeQuery(Connection con, PreparedStatement pstmt) throws SQLException
  {
    ResultSet resultSet = null;
    CachedRowSetImpl crs = null;
    
    try {
      resultSet = pstmt.executeQuery();
      crs=new CachedRowSetImpl();
      crs.populate(resultSet); 
    }
    catch (Exception ex) {
      Log.stackTraceLog("DBConnectionManager", "executeQuery", "", "", "Failed to execute Query" , ex);
      throw ex;
    }
    finally {
      if (resultSet != null)
        resultSet.close();
      if (pstmt != null)
        pstmt.close();
      if (con != null)
        con.close();
    }        
    return crs;
  }
  
  /**
   * Leaves con and pstmt open for the caller to close.
   */
  public static ResultSet executeQueryWithoutTimeout(Connection con, PreparedStatement pstmt) throws SQLException
  {
    ResultSet resultSet = null;
    CachedRowSetImpl crs = null;
    
    try (PreparedStatement pstmt1 = con.prepareStatement("set session statement_timeout to 0");
         PreparedStatement pstmt2 = con.prepareStatement("set session statement_timeout to " + querytimeout);){
      // Timeout 0 removes PostgreSQL's statement limit for the next query only; the configured
      // value goes back right after the query, before rows are copied.
      pstmt1.executeUpdate();  
      // If this query throws, pstmt2 never runs and the session keeps no timeout until the next
      // getConnection reapplies it.
      resultSet = pstmt.executeQuery();
      pstmt2.executeUpdate();
      crs=new CachedRowSetImpl();
      crs.populate(resultSet); 
    }
    catch (Exception ex) {
      Log.stackTraceLog("DBConnectionManager", "executeQuery", "", "", "Failed to execute Query" , ex);
      throw ex;
    }            
    return crs;
  }

  /**
   * This function will execute query and return the resultset. If an exception occurs then we have to throw this exception
   * @param query
   * @return resultset
   * @throws SQLException
   */
  public static ResultSet executeQueryWithException(String query) throws SQLException 
  {
    ResultSet resultSet;
    Connection con = null;
    PreparedStatement pstmt = null;
    CachedRowSetImpl crs = null;

    try {
      con=getConnection();
      pstmt = con.prepareStatement(query);
      resultSet = pstmt.executeQuery();
      crs=new CachedRowSetImpl();
      crs.populate(resultSet); 
      //resultSet is closed after the execution of the query, Hence store it in crs (CachedRowSetImpl) object 
      NVQueryUtils.closeDBResources(con, pstmt, resultSet);
    } finally { // This method closes all DB resources even when exception encounters.
      try // try to close preparedstatement and connection
      {
        if (pstmt != null) {
          pstmt.close();    
        }
        if (con != null) {
          con.close();
        }
      } catch (SQLException sqlException) {
        // Close failures are logged and swallowed here, so an exception from the query itself
        // still reaches the caller.
        Log.stackTraceLog("DBConnectionManager", "executeQueryWithException", "", "", "Exception", sqlException);
      }
    }
    return crs;
  }
  
   private static void setIsDbLocal() 
    {
      try{
          
          String DBIP="";
          Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
          while(interfaces.hasMoreElements())
          { 

              NetworkInterface current = interfaces.nextElement();
              if (current.isLoopback())
                  continue;

              for (InterfaceAddress interfaceAddress : current.getInterfaceAddresses()) 
              {

                      InetAddress address = interfaceAddress.getAddress();
                      if (!(address instanceof Inet4Address))
                              continue;

                  if (address.toString().contains("/")) 
                  {
                      String[] arrData = address.toString().split("/");
                      DBIP = arrData[1]; 
                                     if(DBIP.equals(host)) isDBLocal = true;
                  }
                  else
                  {
                                      if(DBIP.equals(host)) isDBLocal = true;  
                  }
              }

          }
      }catch(Exception e){
          Log.stackTraceLog("DBConnectionManager", "get DBIP AND MC.IP", "", "", "Failed to match db and machine ip" , e);
      }
  }
  
}
