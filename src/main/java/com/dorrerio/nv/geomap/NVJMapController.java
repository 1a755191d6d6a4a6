/*
 * Subclasses are hooked up just by calling this constructor, with no separate registration step.
 */
package com.dorrerio.nv.geomap;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Base of the map viewer's mouse controllers: keeps the viewer in map and registers the
 * controller for the mouse events it listens to.
 */
public abstract class NVJMapController {

  protected NVJMapViewer map;

  public NVJMapController(NVJMapViewer map) {
    this.map = map;
    // Tests its own runtime type, so a subclass implementing either interface is added to the
    // viewer's matching listener list.
    if (this instanceof MouseListener)
      map.addMouseListener((MouseListener) this);
    if (this instanceof MouseMotionListener)
      map.addMouseMotionListener((MouseMotionListener) this);
  }
}
