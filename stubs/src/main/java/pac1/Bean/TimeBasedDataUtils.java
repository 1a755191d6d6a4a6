package pac1.Bean;

/**
 * Stand-in (sample helpers of the load-test product, not rebuilt): an empty sample is stored as NaN
 * (see TestRunData).
 */
public class TimeBasedDataUtils
{
  public static boolean isEmptyORNaNSample(double sample)
  {
    return Double.isNaN(sample);
  }
}
