package com.dorrerio.nv.db;

/**
 * XHR data of a page, as held by NVPageTab.
 */
public class NVXhrData
{
}
