/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.dorrerio.nv.webapi.model;

public class NVWaterfallDTO {
}
