/*
 * Hands out PostgreSQL connections from a DBCP pool that is built on first use, and runs queries
 * whose rows are copied into a disconnected CachedRowSetImpl so the connection can be closed
 * before the data is returned. The first getConnection call with no pool reads the DB_SERVER
 * keyword or the pgsql.* settings into the static fields and then builds the BasicDataSource from
 * them. Each getConnection call sets the session statement_timeout from querytimeout before
 * returning the connection. executeQueryforAccesscontrol skips the pool and opens its own
 * DriverManager connection to the access_control database.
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

public class DBConnectionManager 
{
	/**
	 * Volatile so the unlocked null check in getConnection sees the pool only after the
	 * synchronized loader has assigned it.
	 */
	private static volatile BasicDataSource bds;
	private static String port = "5432";
	private static String username = "appuser";
	private static String password = "";
	/**
	 * Milliseconds; used both as the pool's maximum wait for a free connection and as the eviction
	 * run interval.
	 */
	private static long connectiontimeout = 60000;
	private static int activeconnection = 8;
	/**
	 * Seconds, as DBCP's removeAbandonedTimeout expects.
	 */
	private static int abandonedconnection = 60;
	private static int maxactiveconnection = 32;
	private static int maxidleconnection = 8;
	private static int minidleconnection = 0;
	private static int initialSize = 0;
	/**
	 * Milliseconds for PostgreSQL statement_timeout; 300000 is five minutes.
	 */
	private static int querytimeout = 300000;
	private static String DBUrl = "";
	private static String host = "127.0.0.1";
        private static boolean sslCotextChanged = false;
        /**
         * Set to true by setIsDbLocal while the configuration is parsed and never reset here.
         */
        public static boolean isDBLocal = false;
	
        
        private static synchronized void loadConfigAndSetupDataSource()
        {
            // Checked again under the class lock so that callers racing on the first getConnection
            // build only one pool.
            if(bds == null)
            {
                parseConfigureDataSource();
                configureDataSource();
            }
        }
        
        /**
         * Opens a new unpooled connection on every call, with no statement timeout applied; any
         * exception is logged and null is returned.
         */
        public ResultSet executeQueryforAccesscontrol(String query) throws SQLException 
        {
            ResultSet rs = null;
            PreparedStatement stmt = null;
            Connection conn = null;
            CachedRowSetImpl crs = null;
            try 
            {
                Class.forName("org.postgresql.Driver");
                 // Uses whatever host, port and credentials the static fields hold now, so the
                 // values are the defaults until the pool configuration has been parsed.
                 conn = DriverManager.getConnection("jdbc:postgresql://" + host + ":" + port + "/access_control?ApplicationName=NVGUI&logUnclosedConnections=true", username ,  password);
                stmt = conn.prepareStatement(query);
                rs = stmt.executeQuery();
                crs = new CachedRowSetImpl();
                // The rows are copied here, so closing rs, stmt and conn in the finally block
                // leaves the returned row set usable.
                crs.populate(rs);
            } 
            
            catch (Exception e) 
            {
                Log.stackTraceLog("DBConnectionManager", "executeQueryforAccesscontrol", "", "", "Exception - ", e);
            } 
          
            finally 
            {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
          
            return crs;
           
	}   

	static private void configureDataSource() 
	{
		Log.debugLog("DBConnectionManager", "configureDataSource", "", "", "method called and configurations:-  port: " + port + ",username: " + username + ",password: ****"
        			+ ",connectiontimeout: " + connectiontimeout + ",activeconnection: " + activeconnection);
		try 
		{
			BasicDataSource ds = new BasicDataSource();
			ds.setDriverClassName("org.postgresql.Driver");
			// The pool points at the test database, unlike executeQueryforAccesscontrol.
			ds.setUrl("jdbc:postgresql://" + host + ":" + port + "/test?ApplicationName=NVGUI&logUnclosedConnections=true");
			ds.setUsername(username);
			ds.setPassword(password);
			ds.setMaxWait(connectiontimeout);
			ds.setMaxActive(maxactiveconnection);
			ds.setMaxIdle(maxidleconnection);
			ds.setInitialSize(initialSize);
			ds.setMinIdle(minidleconnection);
                        // Reuses connectiontimeout, so with the default 60000 an idle-eviction run
                        // happens every 60 seconds.
                        ds.setTimeBetweenEvictionRunsMillis(connectiontimeout);
			ds.setRemoveAbandoned(true);
                        // Connections borrowed and not returned within abandonedconnection seconds
                        // are reclaimed by the pool.
                        ds.setRemoveAbandonedTimeout(abandonedconnection);
			// Assigned only after every setting is applied; if construction throws, bds stays
			// null.
			bds = ds;
        } 
        catch (Exception e) 
        {
    		Log.stackTraceLog("DBConnectionManager", "configureDataSource", "", "", "Exception: ", e);
        }
    }
	
	private static void parseConfigureDataSource() 
    {
		String oneLineValue = Config.getHPDKeywordValue("DB_SERVER");

                // DB_SERVER format: <host> <port> <username> [<password>]
                if(!oneLineValue.equals("") && oneLineValue.split(" ").length >= 3)
                {
                  String []keywordValue = oneLineValue.split(" ");
                  host = keywordValue[0];
                  port = keywordValue[1];
                  username = keywordValue[2];
                  if(keywordValue.length >= 4)
                        password = keywordValue[3];
                }
                else
                {
		  // In this branch host keeps its default, and a blank value keeps the current field
		  // value; the value is trimmed without a null check, so Config.getValue must return
		  // non-null.
		  String value = Config.getValue("pgsql.port");
		  if(!value.trim().equals("")) 
		  {
    			  port = value;
		  }
						
          value = Config.getValue("pgsql.username");
          if(!value.trim().equals("")) 
          {
                 username = value;
          }

          value = Config.getValue("pgsql.password");
          if(!value.trim().equals("")) 
          {
              password = value;
          }
		}
		
		String value = Config.getValue("pgsql.connectiontimeout");
		if(!value.trim().equals(""))
		{
			// A non-numeric value throws NumberFormatException here, which leaves
			// loadConfigAndSetupDataSource before the pool is built.
			connectiontimeout = Long.valueOf(value);
		}
		      	
		value = Config.getValue("pgsql.activeconnection");
		if(!value.trim().equals(""))
		{
			activeconnection = Integer.valueOf(value);
		}
		
		value = Config.getValue("pgsql.abandonedconnection");
		if(!value.trim().equals(""))
		{
			abandonedconnection = Integer.valueOf(value);
		}
		
		value = Config.getValue("pgsql.maxidleconnection");
		if(!value.trim().equals(""))
		{
			maxidleconnection = Integer.valueOf(value);
		}
		
		value = Config.getValue("pgsql.minidleconnection");
		if(!value.trim().equals(""))
		{
			minidleconnection = Integer.valueOf(value);	
		}
		
		value = Config.getValue("pgsql.maxactiveconnection");
		if(!value.trim().equals(""))
		{
			maxactiveconnection = Integer.valueOf(value);	
		}
		
		value = Config.getValue("pgsql.initialSize");
		if(!value.trim().equals(""))
		{
			initialSize = Integer.valueOf(value);
		}
		
		value = Config.getValue("nv.reporting.query.timeout");
		// Only this key is null-checked before trimming.
		if(value != null && !value.trim().equals(""))
		{
			querytimeout = Integer.valueOf(value);
		}
		
		Log.debugLogAlways("DBConnectionManager", "parseConfigureDataSource", "", "", "host - " + host 
				+ ", port - " + port + ", username " + username + ", password - ****" + ", connectiontimeout - " + connectiontimeout
				+ ", activeconnection - " + activeconnection + ", abandonedconnection - " + abandonedconnection + ", querytimeout - " + querytimeout
				+ "maxidleconnection: " + maxidleconnection + " minidleconnection: " + minidleconnection + " maxactiveconnection: "+ 
				maxactiveconnection + " initialSize: " + initialSize);
                // Must run after host is resolved above, since it compares against it; its
                // failures are swallowed.
                try
                {
                    setIsDbLocal();
 
                }
                catch(Exception e)
                {

                }
    }

	public static Connection getConnection() throws SQLException 
	{
                Connection conn;
		
		Log.debugLog("DBConnectionManager", "getConnection", "", "", "method called. query timeout - " + querytimeout);

		// Fast path without the lock once the pool exists.
		if(bds != null)
		{
			Log.debugLogAlways("DBConnectionManager", "getConnection", "", "", "max active: " + bds.getMaxActive() + ", current active: " + bds.getNumActive() 
                                            +" , maxidle connection: "+ bds.getMaxIdle() + "current idle: " + bds.getNumIdle() );
                        conn  = bds.getConnection();
		}
		else
		{
			loadConfigAndSetupDataSource();
                        conn  = bds.getConnection();
		}
		
		  
		// Applied on every borrow because pooled connections keep session settings; with the
		// default this sends "set session statement_timeout to 300000".
		try(PreparedStatement stmtQueryTimeout = conn.prepareStatement("set session statement_timeout to " + querytimeout))
		{
                    stmtQueryTimeout.executeUpdate();
		}	
		  return conn;
	}

	public static ResultSet executeQuery(String query) throws SQLException 
	{
      
		Connection conn = null;
		PreparedStatement stmt;
               
		conn = DBConnectionManager.getConnection();

		stmt = conn.prepareStatement(query);
	
                // The overload closes both the statement and the connection, so the caller gets
                // only the copied rows.
                return executeQuery(conn,stmt);
                  
	
	}
        
       /**
        * Always returns null; failures are logged rather than thrown, and closing the pooled
        * connection in finally returns it to the pool.
        */
       public static ResultSet updateQuery(String query) throws SQLException 
       {
           
        	PreparedStatement stmt = null;
                Connection conn = null;
               
	try
	{
	        conn = DBConnectionManager.getConnection();
        	stmt = conn.prepareStatement(query);
	        stmt.executeUpdate();
	} 
	catch (Exception e) 
	{
		Log.stackTraceLog("DBConnectionManager", "updateQuery", "", "", "Failed to update Query" , e);
                return null;
	} 
	finally 
	{
    		if (stmt != null) 
                {
                    stmt.close();           
                }
    		if (conn != null)
                {
                    conn.close();
                }
	} 
         return null;
	
	}

	/**
	 * Takes ownership of conn and stmt: both are closed on success and failure, so neither may be
	 * reused afterward, and errors are rethrown after logging.
	 */
	public static ResultSet executeQuery(Connection conn, PreparedStatement stmt) throws SQLException 
	{
        	ResultSet resultSet = null;
        	CachedRowSetImpl crs = null;
		try 
		{
        		resultSet = stmt.executeQuery();
			crs = new CachedRowSetImpl();
        		crs.populate(resultSet);
		} 
		catch (Exception e) 
		{
			Log.stackTraceLog("DBConnectionManager", "executeQuery", "", "", "Failed to execute Query" , e);
			throw e;
		} 
		finally 
		{
    			if (resultSet != null) 
    			{
    				resultSet.close();
    			}
    			if (stmt != null) 
    			{
    				stmt.close();
    			}
    			if (conn != null)
    			{  
    			 	conn.close();
                        }
    			
		} 
        
		return crs;
	}
        
        // Runs the query with the session statement timeout disabled, then restores the configured timeout.
        public static ResultSet executeQueryWithoutTimeout(Connection conn, PreparedStatement stmt) throws SQLException 
	{
        	ResultSet resultSet = null;
        	CachedRowSetImpl crs = null;
                try
                {
                    // Both statements are prepared first so the restore can run straight after the
                    // query; if the query throws, the restore is skipped, but the next
                    // getConnection borrow sets the timeout again.
                    try(PreparedStatement stmtQueryTimeout = conn.prepareStatement("set session statement_timeout to 0"))
                    {
                        try(PreparedStatement stmtQueryTimeout1 = conn.prepareStatement("set session statement_timeout to " + querytimeout))
                        {
                            stmtQueryTimeout.executeUpdate();
                            // Unlike the other executeQuery, conn and stmt are not closed here;
                            // the caller keeps them.
                            resultSet = stmt.executeQuery();
                            stmtQueryTimeout1.executeUpdate();
			    crs = new CachedRowSetImpl();
        		    crs.populate(resultSet);
	   		}
                     }
                }
                catch(Exception e)
                 {
			Log.stackTraceLog("DBConnectionManager", "executeQuery", "", "", "Failed to execute Query" , e);
			throw e;
		} 
        
		return crs;
	}
        
        	/**
        	 * SQLExceptions from the query reach the caller; only errors while closing in finally
        	 * are logged.
        	 */
        	public static ResultSet executeQueryWithException(String query) throws SQLException 
	{
		Connection conn = null;
		ResultSet resultSet = null;
		PreparedStatement stmt = null;
                CachedRowSetImpl crs = null;
                
        	
		try
		{	
                        conn = DBConnectionManager.getConnection();
        		stmt = conn.prepareStatement(query);
        		resultSet = stmt.executeQuery();
                        crs = new CachedRowSetImpl();
        		crs.populate(resultSet);
                        // Resources are closed before returning, and the finally block then closes
                        // the statement and connection as well.
                        NVQueryUtils.closeDBResources(conn, stmt, resultSet);
			return crs;
		}
		finally 
		{
			try 
			{
				if (stmt != null) 
				{
		    			stmt.close();
				}
		    		if (conn != null) 
		    		{
		      			conn.close();
		    		}
			} 
			catch (SQLException e) 
			{
			  Log.stackTraceLog("DBConnectionManager", "executeQueryWithException", "", "", "Exception" ,e);
			}
		}
	}
	
	// Marks the DB as local when its host matches an IPv4 address of a non-loopback interface of this machine.
	private static void setIsDbLocal()
	{
		try
		{
			String interfaceIp ="";
			Enumeration e = NetworkInterface.getNetworkInterfaces();

                	for (Enumeration<NetworkInterface> en = e; en.hasMoreElements(); ) 
                	{
		        	NetworkInterface intf = en.nextElement();
        		        if (intf.isLoopback()) 
				{
                		        continue;
				}
				for (InterfaceAddress interfaceAddress : intf.getInterfaceAddresses())
				{
                       	        	InetAddress inetAddress = interfaceAddress.getAddress();

                	              		if (!(inetAddress instanceof Inet4Address))
						continue;

                               		if (inetAddress.toString().contains("/")) 
					{
                                       		interfaceIp = inetAddress.toString().split("/")[1];
						if(interfaceIp.equals(host)) 
						{
							// Only ever set to true; a later interface never clears a match.
							isDBLocal = true;
						}
                               		}
					else
					{
                                       		if(interfaceIp.equals(host)) 
						{
							isDBLocal = true;
						}
					}
                	       	}
			}
		}
		catch(Exception e)
		{
			Log.stackTraceLog("DBConnectionManager", "get DBIP AND MC.IP", "", "", "Failed to match db and machine ip", e);
		}
	}
}
