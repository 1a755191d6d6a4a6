/*
 * Servlet session listener that registers each new HTTP session with NVUserSessionManager and ends
 * it there when the container destroys it. Database errors from either call are logged and
 * swallowed, so the container's session handling continues.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Log;

import java.sql.SQLException;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * | |----Class NVHttpSession
 * |    |-----@Desc  :  Used for session
 * |    |-----@Source: NVHttpSession.java
 * |    |
 */

public class NVHttpSession implements HttpSessionListener{
	private static String className="NVHttpSession";
	
	public void sessionCreated(HttpSessionEvent event) {
		HttpSession userSession = event.getSession();
		// Prints to standard output on every session creation, before registration.
		System.out.println("sessionCreated");
		try {
			NVUserSessionManager.addUserSession(userSession);
		} catch (SQLException e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
 		
	}

	public void sessionDestroyed(HttpSessionEvent event) {
		HttpSession userSession = event.getSession();
		try {
			NVUserSessionManager.endUserSession(userSession);
		} catch (SQLException e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
	}

}
