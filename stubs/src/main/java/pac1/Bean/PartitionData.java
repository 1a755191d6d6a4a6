package pac1.Bean;

import java.io.File;
import java.util.ArrayList;

import com.dorrerio.nv.util.Log;

import pac1.Bean.GraphName.GraphNames;

/**
 * Stand-in (test-run data of the load-test product, not rebuilt): picks the samples that give a
 * counter's growth over a time window, from the run folder (format in TestRunData). The first
 * partition in the window gives its first and its last sample there; every later partition (a
 * restart, counting from 0) gives its last sample there. Each sample comes with its partition's
 * graph names, at the same position.
 */
public class PartitionData
{
  private static final String className = "PartitionData";
  private final int testRun;
  private final int debugLevel;
  private long startTime;
  private long endTime;
  private final ArrayList<GraphNames> arrOutputPacketGraphNames = new ArrayList<GraphNames>();
  private final ArrayList<data> arrOutputPackets = new ArrayList<data>();

  public PartitionData(int testRun, int debugLevel)
  {
    this.testRun = testRun;
    this.debugLevel = debugLevel;
  }

  public void initPartitionDataRequest(long startTime, long endTime)
  {
    this.startTime = startTime;
    this.endTime = endTime;
  }

  public void processPartitionsAndGetPackets()
  {
    arrOutputPackets.clear();
    arrOutputPacketGraphNames.clear();
    for(File partition : TestRunData.partitionsFor(testRun, startTime, endTime))
    {
      GraphNames graphNames = TestRunData.graphNames(partition);
      ArrayList<data> samples = TestRunData.samples(partition, graphNames, startTime, endTime);
      if(samples.isEmpty())
        continue;
      if(arrOutputPackets.isEmpty())
      {
        arrOutputPackets.add(samples.get(0));
        arrOutputPacketGraphNames.add(graphNames);
      }
      arrOutputPackets.add(samples.get(samples.size() - 1));
      arrOutputPacketGraphNames.add(graphNames);
    }
    if(debugLevel > 0)
      Log.debugLogAlways(className, "processPartitionsAndGetPackets", "", "", "testRun = " + testRun + ", packets = " + arrOutputPackets.size());
  }

  public ArrayList<GraphNames> getArrOutputPacketGraphNames()
  {
    return arrOutputPacketGraphNames;
  }

  public ArrayList<data> getArrOutputPackets()
  {
    return arrOutputPackets;
  }
}
