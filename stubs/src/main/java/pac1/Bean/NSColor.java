package pac1.Bean;

import java.awt.Color;

/**
 * Stand-in of the larger program's colour table: the colour NVGeoMap uses.
 */
public class NSColor
{
  private static final Color UPPER_PANEL = new Color(214, 226, 240);

  public static Color upperPanelcolor()
  {
    return UPPER_PANEL;
  }
}
