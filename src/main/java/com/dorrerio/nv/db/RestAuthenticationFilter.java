/*
 * Servlet filter that passes an HTTP request down the chain when its access_token query parameter
 * is accepted by AuthenticationService, or when it targets the token endpoint; any other HTTP
 * request gets a 401 status.
 */
package com.dorrerio.nv.db;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestAuthenticationFilter implements Filter {
	public static final String AUTHENTICATION_HEADER = "Authorization";

	public void init(FilterConfig filterConfig) throws ServletException {

	}

	
	
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
			throws IOException, ServletException {
		if (request instanceof HttpServletRequest) {
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			String authCredentials = httpRequest.getParameter("access_token");

			// validate the access token parameter
			boolean authenticationStatus = new AuthenticationService().authenticate(authCredentials);
			
			// the token endpoint is reachable without a token
			if(((HttpServletRequest) request).getRequestURI().equals("/netvision/rest/token"))
			{
				// getRequestURI includes the context path and no query string, and the match is
				// exact, so a trailing slash falls through to the token check.
				filterChain.doFilter(request, response);
			}

			else if (authenticationStatus) {
				filterChain.doFilter(request, response);
			} else {
				if (response instanceof HttpServletResponse) {
					HttpServletResponse httpResponse = (HttpServletResponse) response;
					// Only the status is set; nothing is written to the body and the chain is not
					// called.
					httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				}
			}

		}
		
	}

	@Override
	public void destroy() {
		
	}

}
