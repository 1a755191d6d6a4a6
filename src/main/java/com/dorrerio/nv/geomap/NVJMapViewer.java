/*
 * The view's state is center and zoom; every conversion turns world pixels into panel pixels by
 * subtracting center minus half the panel size. setDisplayPosition is the one place that changes
 * both together and also moves the slider, whose listener then calls setZoom back; that call
 * returns at once because the level is already equal, so the two never loop. Painting asks each
 * layer of tileController for the tiles covering the panel, and a finished tile load triggers a
 * repaint through tileLoadingFinished.
 */
package com.dorrerio.nv.geomap;

import com.dorrerio.geomap.Coordinate;
import com.dorrerio.geomap.MapSource;
import com.dorrerio.geomap.MapSpace;
import com.dorrerio.geomap.MapTileLayer;
import com.dorrerio.geomap.Tile;
import com.dorrerio.geomap.TileCache;
import com.dorrerio.geomap.TileLoaderListener;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Map viewer panel: paints the tiles of its map source (Web-Mercator) around a centre point at a
 * zoom level and converts between latitude/longitude and pixels of the panel. The centre is kept
 * in world pixels of the current zoom, so it holds while the panel has no size yet and across
 * resizes. Dragging pans and a double click zooms in (NVDefaultMapController); a slider at the
 * upper left sets the zoom.
 */
public class NVJMapViewer extends JPanel implements TileLoaderListener, ComponentListener,
		NVExternalMouseClickListener {
	private static final long serialVersionUID = 1L;
	public static final int MIN_ZOOM = 0;
	public static final int MAX_ZOOM = 18;

	public NVTileController tileController;
	public boolean usePlaceHolderTiles = true;

	/**
	 * World pixel, at the current zoom, that sits at the middle of the panel.
	 */
	private Point center = new Point();
	private int zoom;
	private JSlider zoomSlider = new JSlider(JSlider.VERTICAL, MIN_ZOOM, MAX_ZOOM, MIN_ZOOM);
	private List<NVExternalMouseClickListener> externalMouseClickListeners = new LinkedList<NVExternalMouseClickListener>();

	public NVJMapViewer() {
		super();
		// Children (slider, tooltip) are placed by setBounds.
		setLayout(null);
		tileController = new NVTileController(new TileCache(), this);
		tileController.getMapTileLayers().add(new NVDefaultMapTileLayer(this, new MapSource()));
		zoomSlider.setOpaque(false);
		zoomSlider.setBounds(10, 10, 30, 150);
		// This also fires on every setValue from setDisplayPosition; setZoom then finds the level
		// unchanged and returns.
		zoomSlider.addChangeListener(e -> setZoom(zoomSlider.getValue()));
		add(zoomSlider);
		// The controller registers itself on this panel in its constructor, so the reference need
		// not be kept.
		new NVDefaultMapController(this);
		// Must come after tileController is built, because mapSpace() reads its base map source.
		setDisplayPositionByLatLon(0, 0, MIN_ZOOM);
	}

	private MapSpace mapSpace() {
		return tileController.getBaseMapSource().getMapSpace();
	}

	public int getZoom() {
		return zoom;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void setZoomLevel(int zoom) {
		setZoom(zoom);
	}

	/** Zooms about the middle of the panel. */
	public void setZoom(int zoom) {
		setZoom(zoom, new Point(getWidth() / 2, getHeight() / 2));
	}

	/** Zooms so that the place under mapPoint stays under it. */
	public void setZoom(int zoom, Point mapPoint) {
		// Out-of-range and unchanged levels are ignored rather than clamped, which also ends the
		// round trip from the slider listener.
		if (zoom < MIN_ZOOM || zoom > MAX_ZOOM || zoom == this.zoom)
			return;
		// The place under mapPoint is read at the old zoom, re-projected at the new one, and the
		// centre is shifted by mapPoint's offset from the panel middle; with an 800-wide panel and
		// mapPoint.x 600, the new centre x is the place's new world x minus 200.
		Coordinate c = getPosition(mapPoint);
		MapSpace ms = mapSpace();
		int x = (int) Math.round(ms.lonToX(c.getLon(), zoom)) - (mapPoint.x - getWidth() / 2);
		int y = (int) Math.round(ms.latToY(c.getLat(), zoom)) - (mapPoint.y - getHeight() / 2);
		setDisplayPosition(new Point(x, y), zoom);
	}

	public void zoomIn(Point mapPoint) {
		setZoom(zoom + 1, mapPoint);
	}

	/** Centres the view on the given world pixel of the given zoom. */
	private void setDisplayPosition(Point worldCenter, int zoom) {
		this.center = worldCenter;
		this.zoom = zoom;
		// this.zoom is already set above, so the listener this triggers sees an equal level and
		// does nothing; setting the slider first would start a second zoom.
		zoomSlider.setValue(zoom);
		repaint();
	}

	public void setDisplayPositionByLatLon(double lat, double lon, int zoom) {
		// Unlike setZoom, an out-of-range level is clamped here instead of ignored.
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		MapSpace ms = mapSpace();
		setDisplayPosition(new Point((int) Math.round(ms.lonToX(lon, zoom)), (int) Math.round(ms.latToY(lat, zoom))), zoom);
	}

	/** Centres on the markers at the largest zoom that shows them all in the panel. */
	public void setDisplayToFitMapMarkers(List<NVMapMarkerHolder> markers) {
		if (markers == null || markers.isEmpty())
			return;
		// Extremes start inverted, so the first marker sets all four.
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (NVMapMarkerHolder holder : markers) {
			NVMapMarker m = holder.getMarker();
			minLat = Math.min(minLat, m.getLatitude());
			maxLat = Math.max(maxLat, m.getLatitude());
			minLon = Math.min(minLon, m.getLongitude());
			maxLon = Math.max(maxLon, m.getLongitude());
		}
		MapSpace ms = mapSpace();
		int z = MAX_ZOOM;
		// Steps down from MAX_ZOOM until the box's pixel width and height both fit; minLat gives
		// the larger y because the code treats y as growing southward. A single marker has a
		// zero-size box and keeps MAX_ZOOM, while a panel not yet laid out (size 0) pushes any
		// spread down to MIN_ZOOM, where the loop stops even if the box still does not fit.
		while (z > MIN_ZOOM && (ms.lonToX(maxLon, z) - ms.lonToX(minLon, z) > getWidth()
				|| ms.latToY(minLat, z) - ms.latToY(maxLat, z) > getHeight()))
			z--;
		// The new centre is the middle of the box in world pixels of the chosen zoom.
		int x = (int) Math.round((ms.lonToX(minLon, z) + ms.lonToX(maxLon, z)) / 2);
		int y = (int) Math.round((ms.latToY(minLat, z) + ms.latToY(maxLat, z)) / 2);
		setDisplayPosition(new Point(x, y), z);
	}

	/** Moves the view by (dx, dy) pixels. */
	public void moveMap(int dx, int dy) {
		// The offset is added to the world centre, so positive dx and dy show more of the map to
		// the right and below; no bounds are applied.
		center = new Point(center.x + dx, center.y + dy);
		repaint();
	}

	public void refreshMap() {
		repaint();
	}

	/** Panel position of a place, or null when it lies outside the panel. */
	public Point getMapPosition(double lat, double lon) {
		MapSpace ms = mapSpace();
		// The world pixel minus the world pixel at the panel's top-left; the test lets x equal
		// getWidth() and y equal getHeight() count as inside.
		int x = (int) Math.round(ms.lonToX(lon, zoom)) - (center.x - getWidth() / 2);
		int y = (int) Math.round(ms.latToY(lat, zoom)) - (center.y - getHeight() / 2);
		if (x < 0 || y < 0 || x > getWidth() || y > getHeight())
			return null;
		return new Point(x, y);
	}

	/** Place under a panel position. */
	public Coordinate getPosition(Point mapPoint) {
		MapSpace ms = mapSpace();
		// World pixel of the top-left corner plus the panel offset, using the same integer halving
		// of the size as getMapPosition so the two stay inverses.
		double x = center.x - getWidth() / 2 + mapPoint.x;
		double y = center.y - getHeight() / 2 + mapPoint.y;
		return new Coordinate(ms.yToLat(y, zoom), ms.xToLon(x, zoom));
	}

	/**
	 * Panel position of a point of the layers' painting space. The viewer paints its layers
	 * untransformed, so both spaces are the same.
	 */
	public Point transformedPosition(Point p) {
		return new Point(p);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int tileSize = mapSpace().getTileSize();
		// World pixel at the panel's top-left corner.
		int left = center.x - getWidth() / 2;
		int top = center.y - getHeight() / 2;
		for (MapTileLayer layer : tileController.getMapTileLayers()) {
			// Called once per layer on every paint, before any of its tiles are painted.
			layer.startPainting(layer.getMapSource());
			// floorDiv rounds down for negative values too, so the first tile reaches to or past
			// the top-left edge: with tileSize 256 and left -300, the first tx is -2, drawn at x =
			// -512 + 300 = -212.
			for (int ty = Math.floorDiv(top, tileSize); ty * tileSize < top + getHeight(); ty++)
				for (int tx = Math.floorDiv(left, tileSize); tx * tileSize < left + getWidth(); tx++)
					layer.paintTile(g, tx * tileSize - left, ty * tileSize - top, tx, ty, zoom);
		}
	}

	public void setZoomContolsVisible(boolean visible) {
		zoomSlider.setVisible(visible);
	}

	public void addExternalMouseClickListener(NVExternalMouseClickListener listener) {
		externalMouseClickListeners.add(listener);
	}

	/** Hands a click (on a marker or not) to the external listeners, with the place clicked. */
	public void mouseClicked(NVMapMarker marker, Coordinate coordinate, Point point, int button) {
		// A missing coordinate is worked out from the panel point at the current view.
		if (coordinate == null)
			coordinate = getPosition(point);
		for (NVExternalMouseClickListener listener : externalMouseClickListeners)
			listener.mouseClicked(marker, coordinate, point, button);
	}

	/**
	 * Repaints on every load, whether it succeeded or not.
	 */
	public void tileLoadingFinished(Tile tile, boolean success) {
		repaint();
	}

	public TileCache getTileCache() {
		return tileController.getTileCache();
	}

	// The view keeps its centre on resize; Swing repaints the panel.
	public void componentResized(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}
}
