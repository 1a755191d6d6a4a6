/*
 * A map viewer that also acts as its own marker layer. It keeps a list of marker holders, paints
 * each marker that has a screen position, and hit-tests the pointer against their bounding
 * rectangles. The paint overload computes each holder's rectangle at the current zoom, and
 * checkPointOnMarker reads those rectangles back through getBoundingRect. Rollover state in
 * mapMarkerRolledOver makes enter and exit callbacks fire once per change, while clicks go to the
 * holder's listener. Markers added through setMapMarkerList get this layer as their listener,
 * which passes the events on to NVEnhancedMapViewer's tooltip handling.
 */
package com.dorrerio.nv.geomap;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.List;

import com.dorrerio.nv.util.Log;

public class NVDefaultMapLayer extends NVEnhancedMapViewer implements NVMapMarkerMouseListener,NVMapMarkerLayer
{
	private int zoom = 4;
	public List<NVMapMarkerHolder> mapMarkerList;
	
	/**
	 * When false, paint draws no markers and checkPointOnMarker finds none and fires no callbacks.
	 */
	protected boolean mapMarkersVisible;
	private static final long serialVersionUID = -6169519280123045943L;
	
	/**
	 * Holder currently under the pointer, or null; compared by identity in checkPointOnMarker.
	 */
	protected NVMapMarkerHolder mapMarkerRolledOver = null;
	
	public NVDefaultMapLayer(int zoom) throws MalformedURLException
	{
		this.zoom = zoom;
		mapMarkerList = new LinkedList<NVMapMarkerHolder>();
		mapMarkersVisible = true;
	}
	
	
	/**
	 * Replaces the list object itself, so later add and remove calls act on the caller's list.
	 */
	public void setMapMarkerHolderList(List<NVMapMarkerHolder> mapMarkers) {
		mapMarkerList = mapMarkers;
		repaint();
	}
	
	/**
	 * Appends to the existing entries rather than replacing them; each new holder gets this layer
	 * as its listener.
	 */
	public void setMapMarkerList(List<NVMapMarker> mapMarkers) {
		for(NVMapMarker mapMarker:mapMarkers)
			mapMarkerList.add(new NVMapMarkerHolder(mapMarker,this));
		repaint();
	}
	
	public List<NVMapMarkerHolder> getMapMarkerList() {
		return mapMarkerList;
	}
	
	public void addMapMarker(NVMapMarker marker) {
		// Adds with no listener and no repaint, so the marker shows on the next repaint and fires
		// no callbacks.
		addMapMarker(marker, null, false);
	}
	
	public void removeMapMarker(NVMapMarkerHolder mapMarker) {
		mapMarkerList.remove(mapMarker);
		repaint();
	}
	
	public void addMapMarker(NVMapMarker marker, NVMapMarkerMouseListener mpl, boolean doLayout) {
		mapMarkerList.add(new NVMapMarkerHolder(marker, mpl));
		if (doLayout) {
			repaint();
		}
	}

	public boolean getMapMarkersVisible() {
		return mapMarkersVisible;
	}

	public void setMapMarkerVisible(boolean markersVisible) {
		this.mapMarkersVisible = markersVisible;
		repaint();
	}
	
	private void callMapMarkerMouseOverListener(NVMapMarkerHolder mp, Point pos,
			boolean mouseOver) {
		NVMapMarkerMouseListener mpl = mp.getMouselistener();
		if (mpl != null) {
			mpl.markerRolledOver(mp.getMarker(), pos, mouseOver);
		}
	}

	private void callMapMarkerMouseClickListener(NVMapMarkerHolder mp, Point pos,
			int clicked) {
		NVMapMarkerMouseListener mpl = mp.getMouselistener();
		if (mpl != null) {
			mpl.markerClicked(mp.getMarker(), pos, clicked);
		}
	}

	
	public NVMapMarker checkPointOnMarker(NVJMapViewer map,Point e,int clicked)
	{
		NVMapMarker foundMarker = null;
		if (mapMarkersVisible) {
			NVMapMarkerHolder foundMarkerHolder = null;
			Rectangle pr = null;
			for (NVMapMarkerHolder mp : mapMarkerList) {
				NVMapMarker mapMarker = mp.getMarker();
				// A null position from the viewer counts as off-screen, and such markers are never
				// hit.
				Point c = map.getMapPosition(mapMarker.getLatitude(), mapMarker.getLongitude());
				if (c != null) // skip if off-screen
				{
					// The x and y of the rectangle returned by getBoundingRect are overwritten
					// with the transformed upper-left corner before the contains test.
					pr = mp.getBoundingRect(); 
					Point upperLeft = map.transformedPosition(new Point(pr.x,pr.y));
					pr.x = upperLeft.x;
					pr.y = upperLeft.y;
					if (pr.contains(e)) {
						foundMarker = mapMarker;	
						foundMarkerHolder = mp;
						// The first holder in list order whose rectangle contains the point wins.
						break;
					}
				}
			}
		
			if (foundMarkerHolder != null) {
				// The controller passes 0 for mouse moves and the button number for clicks.
				if (clicked == 0) {
					// Check for a change in rollover target
					if (mapMarkerRolledOver != foundMarkerHolder) {
						if (mapMarkerRolledOver != null) {
							callMapMarkerMouseOverListener(mapMarkerRolledOver, e, false);
						}
						callMapMarkerMouseOverListener(foundMarkerHolder, e, true);
						mapMarkerRolledOver = foundMarkerHolder;
					}
				} else {
					callMapMarkerMouseClickListener(foundMarkerHolder, e, clicked);
				}
			} else if (mapMarkerRolledOver != null) {
				callMapMarkerMouseOverListener( mapMarkerRolledOver, e, false);
				mapMarkerRolledOver = null;
			}
		}
	
		return foundMarker;
	}
	
	@Override
	public void paint(Graphics g1) {
	
		super.paint(g1);
		// The overload reads the zoom from the viewer rather than its zoom argument, and none of
		// the zero offsets or sizes are read.
		paint(this, (Graphics2D) g1, getZoomLevel(), 0, 0, 0, 0);
	}

	
	public void paint(NVJMapViewer map,Graphics2D g, int zoom,int x_offset,int y_offset,int width,int height) {
		if (mapMarkersVisible && mapMarkerList != null) {
			for (NVMapMarkerHolder mp : mapMarkerList) {
				NVMapMarker mapMarker = mp.getMarker();
				Point c = map.getMapPosition(mapMarker.getLatitude(), mapMarker.getLongitude());
				int zoom_g = map.getZoomLevel();
				if(NVGeoMap.debugLevel > 3)
					Log.debugLogAlways("NVDefaultMapLayer", "paint", "", "", "zoom = "+zoom_g);
				if (c != null) {
					// The rectangle is computed from the same position and zoom used to draw the
					// marker, so later hit tests match what is on screen.
					mp.calcBoundingRect(c,zoom_g);
					mapMarker.paint(g, c, zoom_g);
				}
			}
		}
	}
	
	public void markerClicked(NVMapMarker marker, Point e, int clicked)
	{
		// Delegates to NVEnhancedMapViewer, which hides the tooltip.
		super.markerClicked(marker, e, clicked);
	}
	
	public void markerRolledOver(NVMapMarker marker, Point pos,boolean entered)
	{
		// Delegates to NVEnhancedMapViewer, which shows the tooltip when the pointer enters a
		// marker.
		super.markerRolledOver(marker, pos, entered);
	}
}
