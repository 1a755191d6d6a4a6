package com.dorrerio.geomap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Stand-in of the map library: a small translucent panel with a header (several lines,
 * split at "\n") over a description line, filled with its painter.
 */
public class TooltipPanel extends JPanel
{
  private static final long serialVersionUID = 1L;

  protected JLabel header = new JLabel();
  protected JLabel description = new JLabel();
  private Paint painter;

  public TooltipPanel()
  {
    super(new BorderLayout());
    setOpaque(false);
    setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    add(header, BorderLayout.CENTER);
    add(description, BorderLayout.SOUTH);
  }

  public void setHeaderText(String text)
  {
    header.setText("<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>");
  }

  public void setDescriptionText(String text)
  {
    description.setText(text);
  }

  public Paint getPainter()
  {
    return painter;
  }

  public void setPainter(Paint painter)
  {
    this.painter = painter;
  }

  /** The fill; a subclass may make its own on first use. Default: pale yellow, slightly translucent. */
  protected Paint getMyPainter()
  {
    if(painter == null)
      painter = new Color(255, 255, 225, 230);
    return painter;
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setPaint(getMyPainter());
    g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 8, 8);
    g2.setColor(Color.GRAY);
    g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 8, 8);
    g2.dispose();
  }
}
