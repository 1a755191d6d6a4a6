package pac1.Bean;

/**
 * Stand-in (test-run data of the load-test product, not rebuilt): one sample of a partition, a
 * line of its "samples" file (format in TestRunData).
 */
public class data
{
  private final long partitionFileName;
  private final long absTimeStamp;
  private final double[] values;

  data(long partitionFileName, long absTimeStamp, double[] values)
  {
    this.partitionFileName = partitionFileName;
    this.absTimeStamp = absTimeStamp;
    this.values = values;
  }

  public long getAbsTimeStamp()
  {
    return absTimeStamp;
  }

  public long getPartitionFileName()
  {
    return partitionFileName;
  }

  /** Each partition has one version of its graph names. */
  public int getPartitionFileVersion()
  {
    return 0;
  }

  /** NaN (an empty sample) for an index outside the sample. */
  public double getRawData(int index)
  {
    return (index < 0 || index >= values.length) ? Double.NaN : values[index];
  }

  /** Fills stats with the key's graph in this sample (empty when the sample lacks it): data type 1 holds five values, others one. */
  public void getGraphStats(GraphUniqueKeyDTO key, GraphStats stats)
  {
    int index = key.getGraphDataIndex();
    double value = getRawData(index);
    if(index < 0)
      stats.set(Double.NaN, Double.NaN, Double.NaN, 0, Double.NaN);
    else if(key.getGraphDataType() == 1)
    {
      double count = getRawData(index + 3);
      stats.set(value, getRawData(index + 1), getRawData(index + 2), Double.isNaN(count) ? 0 : (long) count, getRawData(index + 4));
    }
    else
      stats.set(value, value, value, Double.isNaN(value) ? 0 : 1, value * value);
  }
}
