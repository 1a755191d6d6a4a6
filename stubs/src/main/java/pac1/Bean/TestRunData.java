package pac1.Bean;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import pac1.Bean.GraphName.GraphNames;

/**
 * Stand-in for the test-run files of the load-test product (a host program that is not rebuilt):
 * the pac1.Bean run-data classes read a test run's graph names and samples through this class,
 * from a run folder in a plain format of their own.
 *
 * <pre>
 * $NS_WDIR/logs/TR&lt;testRun&gt;/
 *   scenario.conf      optional: lines "KEYWORD value value ..." (Scenario.getKeywordValues); '#' starts a comment
 *   &lt;partition&gt;/       one folder per partition, named by its start time yyyyMMddHHmmss (local time); its samples
 *                      lie from that time up to the next partition's start. Each partition is one run of the
 *                      collector: its cumulative counters start again from 0.
 *     graphs           the partition's graph names (one version, 0):
 *                        interval &lt;milliseconds between samples&gt;
 *                        group &lt;groupId&gt; &lt;group name&gt;
 *                        graph &lt;graphId&gt; &lt;dataType&gt; &lt;formula&gt; &lt;graph name&gt;   (of the last group line)
 *                        vector &lt;vector name&gt;                               (the rest of the line)
 *                      dataType 0: one value per sample; 1: five values (avg min max count sumSquare).
 *                      formula 0: the value as is; 1: a rate per minute.
 *                      A sample's values follow this file: each group in turn, in it each vector, in that each graph.
 *     samples          one line per sample: &lt;epoch milliseconds&gt; &lt;value&gt; ... ("NaN" or "-" = empty sample)
 * </pre>
 */
final class TestRunData
{
  private static final String className = "TestRunData";

  private TestRunData() {}

  static File runDir(int testRun)
  {
    return new File(Config.getWorkPath() + "/logs/TR" + testRun);
  }

  /** The partition folders of a run in time order; none when the run folder is missing. */
  static List<File> partitions(int testRun)
  {
    File[] dirs = runDir(testRun).listFiles(f -> f.isDirectory() && f.getName().matches("\\d{14}"));
    if(dirs == null)
    {
      Log.errorLog(className, "partitions", "", "", "No run folder " + runDir(testRun));
      return new ArrayList<File>();
    }
    Arrays.sort(dirs);
    return new ArrayList<File>(Arrays.asList(dirs));
  }

  /** The partitions of a run whose samples may fall between start and end (both included). */
  static List<File> partitionsFor(int testRun, long start, long end)
  {
    List<File> all = partitions(testRun);
    List<File> list = new ArrayList<File>();
    for(int i = 0; i < all.size(); i++)
    {
      if(partitionStart(all.get(i)) > end)
        break;
      if(i + 1 == all.size() || partitionStart(all.get(i + 1)) > start)
        list.add(all.get(i));
    }
    return list;
  }

  private static long partitionStart(File partition)
  {
    try
    {
      return new SimpleDateFormat("yyyyMMddHHmmss").parse(partition.getName()).getTime();
    }
    catch(ParseException e)
    {
      throw new IllegalArgumentException("Partition name is not yyyyMMddHHmmss: " + partition);
    }
  }

  static GraphNames graphNames(File partition)
  {
    try
    {
      return GraphNames.read(new File(partition, "graphs"));
    }
    catch(IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  /** The samples of a partition between start and end (both included), in file order. */
  static ArrayList<data> samples(File partition, GraphNames graphNames, long start, long end)
  {
    ArrayList<data> list = new ArrayList<data>();
    File file = new File(partition, "samples");
    if(!file.exists())
      return list;
    try
    {
      for(String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
      {
        String[] tokens = line.trim().split("\\s+");
        if(tokens[0].isEmpty() || tokens[0].startsWith("#"))
          continue;
        long timeStamp = Long.parseLong(tokens[0]);
        if(timeStamp < start || timeStamp > end)
          continue;
        double[] values = new double[graphNames.getSizeOfMsgData()];
        for(int i = 0; i < values.length; i++)
          values[i] = (i + 1 < tokens.length && !tokens[i + 1].equals("-")) ? Double.parseDouble(tokens[i + 1]) : Double.NaN;
        list.add(new data(Long.parseLong(partition.getName()), timeStamp, values));
      }
    }
    catch(IOException e)
    {
      throw new UncheckedIOException(e);
    }
    return list;
  }
}
