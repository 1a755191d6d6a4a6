package com.dorrerio.geomap;

/**
 * Stand-in of the map library: a layer drawing a grid over the map. The viewer only holds
 * a reference to one (none by default), so the type has no members here.
 */
public interface MapGridLayer
{
}
