/*
 * Declares an empty page filter service class with no fields or methods.
 */
package com.dorrerio.nv.webapi.services;

public class NVPageFilterService {
}
