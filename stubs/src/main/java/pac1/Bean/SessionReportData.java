package pac1.Bean;

import java.io.File;

import pac1.Bean.GraphName.GraphNames;
import pac1.Bean.dashboard.data.TestRunPacketCache;

/**
 * Stand-in (test-run data of the load-test product, not rebuilt): loads the samples of a time
 * range of a test run from its run folder (format in TestRunData) into a packet cache.
 */
public class SessionReportData
{
  private final int testRun;

  public SessionReportData(int testRun)
  {
    this.testRun = testRun;
  }

  public SessionDataInfo getSessionInfoForSpecifiedDates(long startTime, long endTime)
  {
    return new SessionDataInfo(startTime, endTime, TestRunData.partitionsFor(testRun, startTime, endTime));
  }

  public void getDataPacketsOfSpecifiedTimeRange(SessionDataInfo session, TestRunPacketCache cache)
  {
    for(File partition : session.partitions)
    {
      GraphNames graphNames = TestRunData.graphNames(partition);
      cache.addPackets(partition.getName(), graphNames, TestRunData.samples(partition, graphNames, session.startTime, session.endTime));
    }
  }
}
