/*
 * Registers Database with HK2 so that Database injection points get an instance.
 */
package com.dorrerio.nv.db;

import org.glassfish.hk2.utilities.binding.AbstractBinder;

public class NVApplicationBinder extends AbstractBinder {
	@Override
	protected void configure() {
		bind(Database.class).to(Database.class);
	}
}
