/*
 * Serves map tiles for a map source, creating and caching missing ones and queuing a load job on
 * the job dispatcher for any tile not yet loaded. It also holds the tile layers, the overlay
 * layers and the grid layer; the first tile layer supplies the base map source.
 */
package com.dorrerio.nv.geomap;

import com.dorrerio.geomap.JobDispatcher;
import com.dorrerio.geomap.MapGridLayer;
import com.dorrerio.geomap.MapSource;
import com.dorrerio.geomap.MapTileLayer;
import com.dorrerio.geomap.OsmTileLoader;
import com.dorrerio.geomap.Tile;
import com.dorrerio.geomap.TileCache;
import com.dorrerio.geomap.TileLoader;
import com.dorrerio.geomap.TileLoaderListener;

import java.util.LinkedList;
import java.util.List;

public class NVTileController {

  protected TileCache tileCache;
  private TileLoader tileLoader;
  private List<MapTileLayer> mapTileLayers = new LinkedList<MapTileLayer>();
  private List<NVMapLayer> mapLayers = new LinkedList<NVMapLayer>();
  private MapGridLayer mapGridLayer = null;
  private JobDispatcher jobDispatcher=null;

  public NVTileController(TileCache tileCache, TileLoaderListener listener) {
    tileLoader = new OsmTileLoader(listener);
    this.tileCache = tileCache;
    jobDispatcher = JobDispatcher.getInstance();
  }

  public Tile getTile(MapSource source, int tilex, int tiley, int zoom) {
    // A zoom level z has 2^z tiles per side, so zoom 2 allows indices 0 to 3; index 4 returns null
    // without touching the cache.
    int tilesPerSide = 1 << zoom;

    if( (tilex < 0) || (tilex >= tilesPerSide) || (tiley< 0) || (tiley >= tilesPerSide) ) {
    	return null;//system will not find tile,so don't ask for it
    }
    
    Tile tile = tileCache.getTile(source, tilex, tiley, zoom);
    if (tile == null) {
      tile = new Tile(source, tilex, tiley, zoom);
      tileCache.addTile(tile);
      // A new tile is added to the cache before placeholder content is loaded into it from that
      // cache.
      tile.loadPlaceholderFromCache(tileCache);
    }

    if (tile.tileState != Tile.TileState.TS_LOADED) {
      // This runs on every request for an unloaded tile, whether the tile was just created or was
      // already cached.
      jobDispatcher.addJob(tileLoader.createTileLoaderJob(source, tilex, tiley, zoom));
    }

    return tile;
  }

  
  public TileCache getTileCache() {
    return tileCache;
  }

  public void setTileCache(TileCache tileCache) {
    this.tileCache = tileCache;
  }

  public TileLoader getTileLoader() {
    return tileLoader;
  }

  public void setTileLoader(TileLoader tileLoader) {
    this.tileLoader = tileLoader;
  }

  public MapSource getBaseMapSource() {
    MapSource ms = null;
    if (mapTileLayers != null) {
      MapTileLayer btl = null;
      if (mapTileLayers.size() > 0) {
        btl = mapTileLayers.get(0);
        ms = btl.getMapSource();
      }
    }
    return ms;
  }

  public void cancelOutstandingJobs() {
    jobDispatcher.cancelOutstandingJobs();
  }

  public MapGridLayer getMapGridLayer() {
    return mapGridLayer;
  }

  
  public List<NVMapLayer> getMapLayers() {
    // Returns the live list, so changes made by callers alter the controller's layers.
    return mapLayers;
  }

  public List<MapTileLayer> getMapTileLayers() {
    return mapTileLayers;
  }

  public void setMapGridLayer(MapGridLayer mapGridLayer) {
    this.mapGridLayer = mapGridLayer;
  }

}
