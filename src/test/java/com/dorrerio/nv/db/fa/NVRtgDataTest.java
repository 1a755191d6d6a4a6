/*
 * Checks how NVRtgData sums one graph's samples over a time range, first through main and then for
 * a vector the run lacks. The class setup writes run 10012 with 30 s samples, and the printed sum
 * matches the Submits graph of the Overall vector.
 */
package com.dorrerio.nv.db.fa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;
import com.dorrerio.nv.support.TestRunFolder;
import com.google.gson.JsonArray;

public class NVRtgDataTest
{
  @BeforeClass
  public static void writeRun() throws Exception
  {
    NVServer.baseUrl();
    // main's run: group 10489, graph 6 is a rate per minute in five values (avg min max count sumSquare), one sample per 30 s
    TestRunFolder.writePartition(10012, "06/08/17 00:00:00",
        "interval 30000\ngroup 10489 Forms\ngraph 5 0 0 Errors\ngraph 6 1 1 Submits\nvector Mobile\nvector Overall\n",
        "06/08/17 00:00:30 1 100 90 110 50 9  0 4 3 5 2 20",
        "06/08/17 00:01:00 1 100 90 110 50 9  0 6 5 7 3 40",
        "06/08/17 13:00:00 1 100 90 110 50 9  0 8 8 8 1 64");
  }

  @Test
  public void mainSumsTheSamplesOfItsGraphAndVectorInItsRange() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try
    {
      NVRtgData.main(new String[0]);
    }
    finally
    {
      System.setOut(out);
    }
    // 4 and 6 per minute are 2 and 3 per 30 s sample; the 13:00 sample is past the range
    assertTrue(printed.toString(), printed.toString().contains("graphValue sum = 5.0, count = 5"));
  }

  @Test
  public void aVectorTheRunDoesNotHoldGivesEmptySamples() throws Exception
  {
    // Two samples of the run fall in this range; for a vector the run does not hold, each one gets
    // graphValue -1 and count 0.
    JsonArray samples = new NVRtgData().getRTGData(10012, "06/08/2017 00:00:00", "06/08/2017 12:00:00", 10489, (short) 6, "Tablet", 2, false, false)
        .get(0).getAsJsonObject().getAsJsonArray("Samples");
    assertEquals(2, samples.size());
    assertEquals(-1, samples.get(0).getAsJsonObject().get("graphValue").getAsDouble(), 0);
    assertEquals(0, samples.get(0).getAsJsonObject().get("count").getAsLong());
  }
}
