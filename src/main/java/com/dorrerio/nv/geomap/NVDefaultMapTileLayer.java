/*
 * Paints map tiles from one map source by fetching each tile from the viewer's tile controller and
 * drawing it at the given pixel position. startPainting copies the viewer's placeholder setting at
 * the start of each paint pass.
 */
package com.dorrerio.nv.geomap;

import com.dorrerio.geomap.MapSource;
import com.dorrerio.geomap.MapTileLayer;
import com.dorrerio.geomap.Tile;

import java.awt.Graphics;

public class NVDefaultMapTileLayer implements MapTileLayer {

    protected NVJMapViewer mapViewer;
    protected MapSource mapSource;

    protected boolean usePlaceHolders;

    public NVDefaultMapTileLayer(NVJMapViewer mapViewer, MapSource mapSource) {
        super();
        this.mapViewer = mapViewer;
        this.mapSource = mapSource;
    }

    @Override
    public void startPainting(MapSource mapSource) {
        usePlaceHolders = mapViewer.usePlaceHolderTiles;
    }

    @Override
    public void paintTile(Graphics g, int x, int y,int tilex,int tiley,int zoom) {
        Tile tile = getTile(tilex,tiley,zoom);
        // A tile the controller does not return leaves that cell unpainted.
        if(tile == null)
        	return;
        tile.paint(g, x, y);
    }

    public MapSource getMapSource() {
        return mapSource;
    }

    protected Tile getTile(int tilex, int tiley, int zoom) {
        // The lookup uses this layer's own source, not the one passed to startPainting.
        return mapViewer.tileController.getTile(mapSource, tilex, tiley, zoom);
     }     
}
