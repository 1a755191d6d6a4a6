package com.dorrerio.geomap;

/**
 * Stand-in of the map library's tile loader. It reaches no tile server, in tests or runs
 * alike, and needs no setting: every job gives its tile the blank placeholder image and marks
 * it loaded, so the map shows blank tiles under its markers.
 */
public class OsmTileLoader implements TileLoader
{
  private final TileLoaderListener listener;

  public OsmTileLoader(TileLoaderListener listener)
  {
    this.listener = listener;
  }

  public Runnable createTileLoaderJob(final MapSource source, final int tilex, final int tiley, final int zoom)
  {
    return new Runnable()
    {
      public void run()
      {
        TileCache cache = listener.getTileCache();
        Tile tile = cache.getTile(source, tilex, tiley, zoom);
        if(tile == null || tile.tileState == Tile.TileState.TS_LOADED)
          return;
        tile.loadPlaceholderFromCache(cache);
        tile.tileState = Tile.TileState.TS_LOADED;
        listener.tileLoadingFinished(tile, false);
      }
    };
  }
}
