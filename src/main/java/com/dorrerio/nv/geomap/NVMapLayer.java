package com.dorrerio.nv.geomap;

import java.awt.Graphics2D;

/**
 * This interface defines the mechanism for rendering a single additional
 * component to the JMapViewer. Implementing classes may render any artifact
 * using a pass-through Graphics2D context.
 */
public interface NVMapLayer {

    /**
     * The viewer and a pass-through Graphics2D are handed to each layer, which may draw any
     * artifact.
     */
    public void paint(NVJMapViewer jmapviewer, Graphics2D g, final int layer,
            final int topLeftX, final int topLeftY,
            final int sizeX, final int sizeY);
}
