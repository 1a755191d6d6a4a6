package pac1.Bean;

import java.io.File;
import java.util.List;

/**
 * Stand-in (test-run data of the load-test product, not rebuilt): the partitions of a test run
 * that hold a time range, found by SessionReportData.
 */
public class SessionDataInfo
{
  final long startTime;
  final long endTime;
  final List<File> partitions;

  SessionDataInfo(long startTime, long endTime, List<File> partitions)
  {
    this.startTime = startTime;
    this.endTime = endTime;
    this.partitions = partitions;
  }
}
