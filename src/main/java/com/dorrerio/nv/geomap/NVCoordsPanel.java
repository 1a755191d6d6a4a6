/*
 * Shows the latitude and longitude under the mouse pointer as text in a tooltip-style panel. The
 * map viewer registers this panel as its mouse motion listener, so mouseMoved asks the viewer for
 * the coordinate at the pointer and setCoordinates formats both values with CacheTools.convert.
 * The format used is the one currently selected in displayFormats. A left click on the panel moves
 * to the next format, and the new format appears only on the next mouse move.
 */
package com.dorrerio.nv.geomap;

import com.dorrerio.geomap.CacheTools;
import com.dorrerio.geomap.Coordinate;
import com.dorrerio.geomap.TooltipPanel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import com.dorrerio.nv.util.Log;

public class NVCoordsPanel extends  TooltipPanel implements MouseListener,MouseMotionListener  {

     private static final long serialVersionUID = 5567482865922148617L;

     // coordinate formats passed to CacheTools.convert, cycled by left click
     private int [] displayFormats = new int [] {2, 1};

     /**
      * Index into displayFormats; mouseClicked keeps it within 0..length-1, so setCoordinates can
      * index the array without a bounds check.
      */
     private int displayType = 0;
     private NVJMapViewer mapViewer;
	private String className = "NVCoordsPanel";
	
     public NVCoordsPanel(NVJMapViewer map) {
     	if(NVGeoMap.debugLevel > 0)
     		Log.debugLogAlways(className, "NVCoordsPanel:constructor", "", "", "Method Called.");

         this.mapViewer = map;
         // Only click events are taken from the panel itself; pointer movement arrives through the
         // map viewer, which adds this panel as its motion listener.
         addMouseListener(this);
         description.setAlignmentY(0.5f);
     }


     /**
      * Creates the paint lazily on first call, sized from the width and height at that moment and
      * not rebuilt after a resize; both ends use the same translucent green, so the fill looks
      * flat.
      */
     protected Paint getMyPainter(){
       if(this.getPainter() == null){
         setPainter(new GradientPaint(0, 0, new Color(177, 241, 0,160), this.getWidth(), this.getHeight(), new Color(177, 241, 0,160), true));
       }
       return getPainter();
     }

     @Override
     public void mouseClicked(MouseEvent guiEvt) {
         // Example with two formats: successive left clicks give index 0, 1, 0, and other buttons
         // leave it unchanged; no text is rebuilt here.
         if (guiEvt.getButton() == MouseEvent.BUTTON1) {
             displayType++;
             if (displayType >= displayFormats.length) {
                 displayType = 0;
             }
         }
     }

     @Override
     public void mousePressed(MouseEvent guiEvt) {
     }

     @Override
     public void mouseReleased(MouseEvent guiEvt) {
     }

     @Override
     public void mouseEntered(MouseEvent guiEvt) {

     }

     @Override
     public void mouseExited(MouseEvent guiEvt) {
     }

     @Override
     public void mouseDragged(MouseEvent guiEvt) {
     }


     @Override
     public void mouseMoved(MouseEvent guiEvt) {		
         // Skips the coordinate lookup while the panel is hidden.
         if (isVisible()) {
           Point mousePoint = guiEvt.getPoint();
           Coordinate p = mapViewer.getPosition(mousePoint);
           setCoordinates(p);
         }
     }

     public void setCoordinates(Coordinate p) {
        // p must not be null, since its getters are called directly; the third argument is true
        // for latitude and false for longitude, and the two results are joined by three spaces.
        setText(CacheTools.convert(p.getLat(), displayFormats[displayType], true) + "   " + CacheTools.convert(p.getLon(), displayFormats[displayType], false));
     }

     /**
      * Writes into the description area of TooltipPanel, not the header.
      */
     public void setText(String text){
         setDescriptionText(text);
     }

 }
