package pac1.Bean;

import java.io.File;
import java.util.List;

import pac1.Bean.GraphName.GraphNames;

/**
 * Stand-in (test-run data of the load-test product, not rebuilt): the current graph names of a
 * test run, those of the last partition of its run folder (format in TestRunData).
 */
public class ReportData
{
  private final int testRun;

  public ReportData(int testRun)
  {
    this.testRun = testRun;
  }

  public GraphNames createGraphNamesObj()
  {
    List<File> partitions = TestRunData.partitions(testRun);
    if(partitions.isEmpty())
      throw new IllegalStateException("Test run " + testRun + " has no partition in " + TestRunData.runDir(testRun));
    return TestRunData.graphNames(partitions.get(partitions.size() - 1));
  }
}
