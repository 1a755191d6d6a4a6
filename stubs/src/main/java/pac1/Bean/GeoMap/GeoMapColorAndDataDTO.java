package pac1.Bean.GeoMap;

import java.awt.Color;

/**
 * Stand-in of the larger program's geo map data: one graph value of a location and the
 * colour of its bubble.
 */
public class GeoMapColorAndDataDTO
{
  private final Color color;
  private final double graphData;

  public GeoMapColorAndDataDTO(Color color, double graphData)
  {
    this.color = color;
    this.graphData = graphData;
  }

  public Color getColor()
  {
    return color;
  }

  public double getGraphData()
  {
    return graphData;
  }
}
