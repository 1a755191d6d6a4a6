package com.dorrerio.nv.geomap;

import java.awt.Point;

/**
 * This layer is specifically for supporting the paint toolkit for all markers
 * in the model.
 */
public interface NVMapMarkerLayer extends NVMapLayer {

    /**
     * Hit test: finds the marker under a screen point for the given mouse button (0 for a move).
     */
    public NVMapMarker checkPointOnMarker(NVJMapViewer jmapviewer, Point point, int clicked) ;
}
