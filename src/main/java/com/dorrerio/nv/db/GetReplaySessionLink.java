/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorrerio.nv.db;

public class GetReplaySessionLink
{
}
