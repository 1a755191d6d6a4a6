/*
 * Turns mouse input on the map viewer into panning, double-click zoom and marker hit tests. A
 * press on the movement button, or on Mac OS X exactly Ctrl plus button 1, sets isMoving and
 * clears lastDragPoint. Each later drag moves the map by the distance from the previous point, and
 * a release ends the move. Clicks and moves ask each marker layer whether a marker lies under the
 * pointer; clicks are then forwarded to the viewer's mouseClicked with the marker found or null.
 * The movement button and its modifier mask have to stay in step, which setMovementMouseButton
 * handles.
 */
package com.dorrerio.nv.geomap;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class NVDefaultMapController extends NVJMapController implements
		MouseListener, MouseMotionListener {
	/**
	 * Only these button bits are compared in mouseDragged, so keyboard modifiers such as Shift
	 * held during a drag do not stop it.
	 */
	private static final int MOUSE_BUTTONS_MASK = MouseEvent.BUTTON1_DOWN_MASK
			| MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK;

	// Button 1 pressed together with Ctrl; starts moving the map on Mac OS X.
	private static final int MAC_MOUSE_BUTTON3_MASK = MouseEvent.BUTTON1_DOWN_MASK
			| MouseEvent.CTRL_DOWN_MASK;

	/**
	 * Previous pointer position during a move; it is null right after a press, so the first drag
	 * event only records a position and does not move the map.
	 */
	private Point lastDragPoint;
	private boolean isMoving = false;

	private boolean movementEnabled = true;
	private int movementMouseButton = MouseEvent.BUTTON1;
	/**
	 * Must correspond to movementMouseButton; setMovementMouseButton sets both together.
	 */
	private int movementMouseButtonMask = MouseEvent.BUTTON1_DOWN_MASK;

	private boolean wheelZoomEnabled = true;
	private boolean doubleClickZoomEnabled = true;

	public NVDefaultMapController(NVJMapViewer viewer) {
		super(viewer);
	}

	public void mouseDragged(MouseEvent e) {
		if (movementEnabled && this.isMoving) {
			// Exact match on the button bits: with button 1 as the movement button, dragging while
			// button 3 is also down gives a different mask and is ignored.
			if ((e.getModifiersEx() & MOUSE_BUTTONS_MASK) == movementMouseButtonMask) {
				Point p = e.getPoint();
				if (lastDragPoint != null) {
					// Old minus new position, e.g. going from (100,50) to (110,45) gives diffx -10
					// and diffy 5.
					int diffx = lastDragPoint.x - p.x;
					int diffy = lastDragPoint.y - p.y;
					map.moveMap(diffx, diffy);
				}
				lastDragPoint = p;
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
		// A double-click with button 1 zooms at the point and skips the marker hit test; every
		// other click goes through the marker layers.
		if (doubleClickZoomEnabled && e.getClickCount() == 2
				&& e.getButton() == MouseEvent.BUTTON1) {
			map.zoomIn(e.getPoint());
		} else {
			NVMapMarker clickedOnMarker = null;

			// Layers are checked in list order, and the first marker found stops the loop.
			for (NVMapLayer layer : map.tileController.getMapLayers()) {
				if (layer instanceof NVMapMarkerLayer) {
					clickedOnMarker = ((NVMapMarkerLayer) layer)
							.checkPointOnMarker(map, e.getPoint(), e.getButton());
				}
				if (clickedOnMarker != null)
					break;
			}
			// Called even when no marker was hit, with a null marker and always a null coordinate.
			map.mouseClicked(clickedOnMarker, null, e.getPoint(), e.getButton());
		}
	}

	public void mousePressed(MouseEvent e) {
		// getModifiersEx must equal the Mac mask exactly, so Ctrl plus button 1 with any further
		// modifier does not start a move.
		if (e.getButton() == movementMouseButton
				|| (isPlatformOsx() && e.getModifiersEx() == MAC_MOUSE_BUTTON3_MASK)) {
			lastDragPoint = null;
			this.isMoving = true;
			map.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		}
	}

	public void mouseReleased(MouseEvent e) {
		// On Mac OS X any release of button 1 ends the move, which pairs with the Ctrl plus button
		// 1 press that started it.
		if (e.getButton() == movementMouseButton
				|| (isPlatformOsx() && e.getButton() == MouseEvent.BUTTON1)) {
			lastDragPoint = null;
			this.isMoving = false;
			map.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public boolean isMovementEnabled() {
		return movementEnabled;
	}

	public void setMovementEnabled(boolean movementEnabled) {
		this.movementEnabled = movementEnabled;
	}

	public int getMovementMouseButton() {
		return movementMouseButton;
	}

	public void setMovementMouseButton(int movementMouseButton) {
		this.movementMouseButton = movementMouseButton;
		switch (movementMouseButton) {
		case MouseEvent.BUTTON1:
			movementMouseButtonMask = MouseEvent.BUTTON1_DOWN_MASK;
			break;
		case MouseEvent.BUTTON2:
			movementMouseButtonMask = MouseEvent.BUTTON2_DOWN_MASK;
			break;
		case MouseEvent.BUTTON3:
			movementMouseButtonMask = MouseEvent.BUTTON3_DOWN_MASK;
			break;
		default:
			// Only buttons 1 to 3 are accepted; any other value throws.
			throw new RuntimeException("Unsupported button");
		}
	}

	public boolean isWheelZoomEnabled() {
		return wheelZoomEnabled;
	}

	public void setWheelZoomEnabled(boolean wheelZoomEnabled) {
		this.wheelZoomEnabled = wheelZoomEnabled;
	}

	public boolean isDoubleClickZoomEnabled() {
		return doubleClickZoomEnabled;
	}

	public void setDoubleClickZoomEnabled(boolean doubleClickZoomEnabled) {
		this.doubleClickZoomEnabled = doubleClickZoomEnabled;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent event) {
		// Mac OS X only: while a move is active, move events with exactly Ctrl held pan the map
		// the same way mouseDragged does.
		if (isPlatformOsx() && movementEnabled && isMoving) {
			if (event.getModifiersEx() == MouseEvent.CTRL_DOWN_MASK) {
				Point p = event.getPoint();
				if (lastDragPoint != null) {
					int diffx = lastDragPoint.x - p.x;
					int diffy = lastDragPoint.y - p.y;
					map.moveMap(diffx, diffy);
				}
				lastDragPoint = p;
			}
		}

		NVMapMarker marker = null;

		// Passing 0 as the button makes the layer treat this as a rollover, not a click; the
		// returned marker is not used here because the layer fires the rollover callbacks itself.
		for (NVMapLayer layer : map.tileController.getMapLayers()) {
			if (layer instanceof NVMapMarkerLayer) {
				marker = ((NVMapMarkerLayer) layer).checkPointOnMarker(map,
						event.getPoint(), 0);
			}
			if (marker != null)
				break;
		}

	}

	public static boolean isPlatformOsx() {
		// os.name may be absent, hence the null check; the match is a lowercase prefix test.
		String os = System.getProperty("os.name");
		return (os != null && os.toLowerCase().startsWith("mac os x"));
	}

}
