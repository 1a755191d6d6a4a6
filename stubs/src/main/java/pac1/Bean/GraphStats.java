package pac1.Bean;

/**
 * Stand-in (test-run data of the load-test product, not rebuilt): the values of one graph in one
 * sample, filled by data.getGraphStats.
 */
public class GraphStats
{
  private double graphValue = Double.NaN;
  private double avgData = Double.NaN;
  private double minData = Double.NaN;
  private double maxData = Double.NaN;
  private long count = 0;
  private double sumSquare = Double.NaN;

  void set(double avg, double min, double max, long count, double sumSquare)
  {
    this.graphValue = avg;
    this.avgData = avg;
    this.minData = min;
    this.maxData = max;
    this.count = count;
    this.sumSquare = sumSquare;
  }

  public double getGraphValue()
  {
    return graphValue;
  }

  public double getAvgData()
  {
    return avgData;
  }

  public double getMinData()
  {
    return minData;
  }

  public double getMaxData()
  {
    return maxData;
  }

  public long getCount()
  {
    return count;
  }

  public double getSumSquare()
  {
    return sumSquare;
  }
}
