/*
 * A map viewer that adds a hover tooltip for markers and a coordinates readout in its lower-left
 * corner. The constructor creates the coordinates panel and registers it for the viewer's mouse
 * motion. It also registers the viewer for its own resize events, so the panel's bounds follow the
 * viewer's height. Marker callbacks show the tooltip on rollover and hide it on click.
 */
package com.dorrerio.nv.geomap;

import com.dorrerio.geomap.TooltipPanel;

import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.List;

import com.dorrerio.nv.util.Log;

/**
 * Extension of {@link NVJMapViewer} that shows a tooltip when hovering over
 * a marker and a panel with the coordinates under the mouse.
 */
public class NVEnhancedMapViewer extends NVJMapViewer implements
		NVMapMarkerMouseListener, ComponentListener {
	private static final long serialVersionUID = 8603592692033222589L;
	private String className = "NVEnhancedMapViewer";
	/**
	 * Added as a child in the constructor; setTooltip replaces the field but neither adds the new
	 * panel nor removes the old one.
	 */
	public TooltipPanel tooltip = new TooltipPanel();
	private NVCoordsPanel coordsPanel;
	/**
	 * Only removeMapMarker here touches this list; NVDefaultMapLayer declares its own field of the
	 * same name, which hides this one there.
	 */
	protected List<NVMapMarker> mapMarkerList;
	
	public NVEnhancedMapViewer() throws MalformedURLException {
		coordsPanel = new NVCoordsPanel(this);
		mapMarkerList = new LinkedList<NVMapMarker>();
		add(tooltip);
		tooltip.setVisible(false);
		// Registered on the viewer itself, so the coordinates panel sees every pointer move over
		// the map.
		this.addMouseMotionListener(coordsPanel);
		this.addComponentListener(this);
	}

	@Override
	public void setZoomContolsVisible(boolean visible) {
		super.setZoomContolsVisible(visible);
		if(NVGeoMap.debugLevel > 0)
		Log.debugLogAlways(className, "setZoomContolsVisible", "", "", "Method called visible = "+visible);
		if (visible) {
			// Places the panel 40 px above the bottom edge at 200x15, while componentResized uses
			// a height and offset of 22 px.
			coordsPanel.setBounds(10, this.getHeight()-40, 200, 15);
		}
		coordsPanel.setVisible(visible);
	}

	@Override
	public void setZoom(int zoomLevel) {
		super.setZoom(zoomLevel);
	}
	
	public TooltipPanel getTooltip() {
		return tooltip;
	}

	public void setTooltip(TooltipPanel tooltip) {
		this.tooltip = tooltip;
	}

	

	public void removeMapMarker(NVMapMarker mapMarker)
	{
		mapMarkerList.remove(mapMarker);
		this.repaint();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		super.componentResized(e);
		// Keeps the panel at the bottom-left: a height of 600 gives y 578.
		coordsPanel.setBounds(10, this.getHeight()-22, 200, 22);
	}
	
	@Override
	public void markerClicked(NVMapMarker marker, Point pos, int clicked) {
		tooltip.setVisible(false);
	}

	@Override
	public void markerRolledOver(NVMapMarker marker, Point pos, boolean entered) {
		// Exit events leave the tooltip visible; only a marker click hides it.
		if (entered) {
			// shift the tooltip left if it would run past the right edge
			int overflow = this.getWidth() - (pos.x + 250);
			if (overflow >= 0) {
				tooltip.setBounds(pos.x, pos.y, 250, 40);
			} else {
				tooltip.setBounds(pos.x + overflow,pos.y,250,40);
				
			}

			tooltip.setHeaderText(marker.getTooltipText());
			tooltip.setVisible(true);
		}
	}
}
