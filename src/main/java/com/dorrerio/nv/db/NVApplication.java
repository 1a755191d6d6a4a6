/*
 * Configures the Jersey application by registering a binder and an exception mapper, and by
 * scanning three package trees for resources and providers.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.webapi.exception.GenericExceptionMapper;

import org.glassfish.jersey.server.ResourceConfig;

public class NVApplication extends ResourceConfig {
	public NVApplication() {
		register(new NVApplicationBinder());
		
		// Both packages are scanned recursively for resources and providers.
		packages(true, "com.dorrerio.nv.db");
		packages(true,"pac1.Bean.acl.main");
		packages(true, "com.dorrerio.nv.webapi.resources");
		// Registered as a class, so Jersey creates the mapper instance itself.
		register(GenericExceptionMapper.class);
	}
}
