/*
 * Callback for map clicks; it receives the marker hit or null, a coordinate, the pixel point and
 * the button.
 */
package com.dorrerio.nv.geomap;

import com.dorrerio.geomap.Coordinate;

import java.awt.Point;

public interface NVExternalMouseClickListener
{
	public void mouseClicked(NVMapMarker marker , Coordinate coordinate, Point point, int button);
}
