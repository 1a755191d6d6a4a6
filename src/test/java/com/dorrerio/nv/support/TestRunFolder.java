/*
 * Creates logs/TR<testRun>/<start as yyyyMMddHHmmss> in the work folder. It writes the graphs text
 * there, plus the samples with each timestamp turned into epoch milliseconds.
 */
package com.dorrerio.nv.support;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

/**
 * Writes a partition of a test run's run folder in the work folder, in the format the pac1.Bean
 * stand-in reads (README, "Stand-ins").
 */
public final class TestRunFolder
{
  /** Each sample is "MM/dd/yy HH:mm:ss value value ...". */
  public static void writePartition(int testRun, String start, String graphs, String... samples) throws Exception
  {
    SimpleDateFormat time = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
    // Both formats use the JVM's default time zone, so the folder name shows the same wall-clock
    // time as start.
    Path dir = NVServer.workDir().resolve("logs/TR" + testRun + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(time.parse(start)));
    Files.createDirectories(dir);
    Files.writeString(dir.resolve("graphs"), graphs);
    StringBuilder lines = new StringBuilder();
    for(String sample : samples)
      lines.append(time.parse(sample.substring(0, 17)).getTime()).append(sample.substring(17)).append('\n');
    Files.writeString(dir.resolve("samples"), lines);
  }
}
