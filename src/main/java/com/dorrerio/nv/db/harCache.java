/*
 * Empty class that harEntry instantiates for its cache field.
 */
package com.dorrerio.nv.db;

class harCache {
}
