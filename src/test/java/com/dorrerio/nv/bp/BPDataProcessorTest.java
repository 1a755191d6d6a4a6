/*
 * Builds the Checkout funnel with BPDataProcessor from a test run whose counters are cumulative
 * and restart between partitions, and checks every derived count and percentage against
 * hand-computed values. setUp writes the run's two partitions and the process and event rows once
 * for the class, so the single test only reads them. Each expected figure is a counter's rise
 * within the first partition plus its value in the second, because the second partition begins
 * after a restart.
 */
package com.dorrerio.nv.bp;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;
import com.dorrerio.nv.support.TestRunFolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class BPDataProcessorTest
{
  /** The funnel Overall/Overall/Checkout over Cart and Payment, as the collector counts it. */
  static final String GRAPHS = "interval 60000\n"
      + "group 10229 BusinessProcess\ngraph 1 0 0 Started\ngraph 2 0 0 Completed\ngraph 3 0 0 Abandoned\nvector Overall>Checkout>Overall\n"
      + "group 10230 Entries\ngraph 1 0 0 Count\nvector Overall>Checkout>Overall>Cart>Home\nvector Overall>Checkout>Overall>Cart>Cart\nvector Overall>Checkout>Overall>Payment>Cart\n"
      + "group 10231 Exits\ngraph 1 0 0 Count\nvector Overall>Checkout>Overall>Cart\n"
      + "group 10232 SessionExits\ngraph 1 0 0 Count\nvector Overall>Checkout>Overall>Cart>Search\n"
      + "group 10233 ExitEvents\ngraph 1 0 0 Count\nvector Overall>Checkout>Overall>Cart>AddToCart\nvector Overall>Checkout>Overall>Cart>Overall\n"
      + "group 10234 SessionExitEvents\ngraph 1 0 0 Count\nvector Overall>Checkout>Overall>Cart>Search>AddToCart\n"
      + "group 10235 TransitEvents\ngraph 1 0 0 Count\nvector Overall>Checkout>Overall>Cart>Search>Struggle\n";

  /** Run testRun: cumulative counters over two partitions, the second one after a restart. */
  public static void writeRun(int testRun) throws Exception
  {
    NVServer.baseUrl();
    // Each data line is a timestamp followed by 12 numbers in the order GRAPHS declares them: 3
    // BusinessProcess graphs, 3 Entries vectors, then 1, 1, 2, 1 and 1 values for the remaining
    // groups.
    TestRunFolder.writePartition(testRun, "06/08/17 10:00:00", GRAPHS,
        "06/08/17 10:00:00 10 2 1  5 1 2  3  1  2 3  1  1",
        "06/08/17 10:20:00 30 8 4  15 4 8  9  4  6 9  4  3");
    // The second partition starts after the counters restarted, so its single sample is taken
    // whole: Started adds the first partition's rise of 30 - 10 = 20 to this partition's 5, for 25
    // in all.
    TestRunFolder.writePartition(testRun, "06/08/17 10:30:00", GRAPHS,
        "06/08/17 10:50:00 5 1 1  3 1 2  2  1  1 2  1  1");
    // Deleting before inserting keeps the process and the AddToCart event to one row each, however
    // often the run is written; the page list Cart,Payment gives the funnel its two steps.
    NVServer.sql("test", "delete from nvbussproctable_1 where bpname = 'Checkout'",
        "insert into nvbussproctable_1 (bpid, bpname, bppagelist, active, lastmodified) values (71, 'Checkout', 'Cart,Payment', 1, now())",
        "delete from nveventstable_1 where name = 'AddToCart'",
        "insert into nveventstable_1 (name, mask, maskindex, icon, strugglingflag, goal, type) values ('AddToCart', 1, 0, '/icons/cart.png', 0, 0, 1)");
  }

  @BeforeClass
  public static void setUp() throws Exception
  {
    // Run 9101 is the id the test reads back through BPDataProcessor.
    writeRun(9101);
  }

  @Test
  public void buildsTheFunnelFromTheRunAndCountsRestartsAndAnEventWithoutIcon() throws Exception
  {
    JsonArray funnel = JsonParser.parseString(new BPDataProcessor(0, 9101, "Checkout", "06/08/17 10:00:00", "06/08/17 11:00:00").getJsonData())
        .getAsJsonObject().getAsJsonArray("FunnelData");
    JsonObject cart = funnel.get(0).getAsJsonObject();
    // Cart entries: Home rises 15 - 5 = 10 and then adds 3, giving 13; the Cart>Cart vector rises
    // 4 - 1 = 3 and then adds 1, giving the 4 reported as (entrance); 13 + 4 = 17.
    assertEquals(17, cart.get("TotalCount").getAsLong());
    assertEquals("[{\"pageName\":\"Home\",\"entryCount\":13},{\"pageName\":\"(entrance)\",\"entryCount\":4}]",
        cart.getAsJsonObject("EntryPage").get("EntryDetail").toString());
    // Payment>Cart gives 8 - 2 + 2 = 8 visitors onward to the next step, and 8 / 17 = 0.47.
    assertEquals(8, cart.get("BPNextPageCount").getAsLong());
    assertEquals("47%", cart.get("BPNextPageCountPct").getAsString());

    JsonObject exit = cart.getAsJsonObject("ExitPage");
    // Exits of Cart come to 9 - 3 + 2 = 8, and the AddToCart exit event comes to 6 - 2 + 1 = 5.
    assertEquals(8, exit.get("TotalExitCount").getAsLong());
    assertEquals("[{\"name\":\"AddToCart\",\"count\":5,\"icon\":\"/icons/cart.png\"}]", exit.get("BPExitPageEvents").toString());
    JsonObject search = exit.getAsJsonArray("ExitDetails").get(0).getAsJsonObject();
    assertEquals("Search", search.get("pageName").getAsString());
    // Search as a session exit page comes to 4 - 1 + 1 = 4, and its AddToCart session exit event
    // to the same 4.
    assertEquals(4, search.get("counts").getAsLong());
    assertEquals("[{\"name\":\"AddToCart\",\"count\":4,\"icon\":\"/icons/cart.png\"}]", search.get("ExitPageEvents").toString());
    // Struggle is no event of nveventstable: it gets the icon for a missing one
    assertEquals("[{\"name\":\"Struggle\",\"count\":3,\"icon\":\"/netvision/images/eventIcons/erro404.png\"}]", search.get("TransitPageEvents").toString());
    // The named exit pages are followed by a row labelled (exit).
    assertEquals("(exit)", exit.getAsJsonArray("ExitDetails").get(1).getAsJsonObject().get("pageName").getAsString());

    // The second funnel entry carries the conversion rate: Completed is 8 - 2 + 1 = 7, and 7 over
    // Started's 25 gives 28.0 %.
    assertEquals("28.0 % Funnel Conversion Rate", funnel.get(1).getAsJsonObject().get("BPProceedToNextPage").getAsString());
  }
}
