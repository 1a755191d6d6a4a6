/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.dorrerio.nv.webapi.model;

public class NVRestStructureAPI {
}
