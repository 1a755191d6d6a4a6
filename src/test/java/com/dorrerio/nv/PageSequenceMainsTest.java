/*
 * Loads three pages and three sessions into the test database once, then runs MarkovMain and
 * NVNavigationTree main over them and checks that the counts each derives agree with the same page
 * views.
 */
package com.dorrerio.nv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dorrerio.nv.support.Mains;
import com.dorrerio.nv.support.NVServer;

/** MarkovMain and NVNavigationTree on the same sessions, inside NVNavigationTree main's window. */
public class PageSequenceMainsTest
{
  static final long T = 112460000L; // epoch-offset seconds, within 112457533 - 113062333

  @BeforeClass
  public static void sessions() throws Exception
  {
    NVServer.baseUrl();
    // Deletes and re-inserts its own ids (1411 to 1413) so every run starts from the same rows;
    // page 99999 gets no metadata row.
    NVServer.sql("test", "delete from nvpagemetadatatable_1 where pageid between 1411 and 1413",
        "insert into nvpagemetadatatable_1 (pageid, pagename) values (1411, 'PsHome'), (1412, 'PsSearch'), (1413, 'PsCart')",
        "delete from rumpagetable_1 where sid between 1411 and 1413", "delete from rumsessiontable_1 where sid between 1411 and 1413",
        // Home>Search>Cart, Home>Cart, Search>Home>(a soft navigation to a page without metadata)
        "insert into rumpagetable_1 (sid, pageid, pageinstance, navigationstarttime, navtype) values "
            + "(1411, 1411, 1, " + (T + 10) + ", 0), (1411, 1412, 2, " + (T + 20) + ", 0), (1411, 1413, 3, " + (T + 30) + ", 0), "
            + "(1412, 1411, 1, " + (T + 40) + ", 0), (1412, 1413, 2, " + (T + 50) + ", 0), "
            + "(1413, 1412, 1, " + (T + 60) + ", 0), (1413, 1411, 2, " + (T + 70) + ", 0), (1413, 99999, 3, " + (T + 80) + ", 1)",
        "insert into rumsessiontable_1 (sid, sessionstarttime, entrypageid, pagecount) values (1411, " + (T + 10) + ", 1411, 3), (1412, "
            + (T + 40) + ", 1411, 2), (1413, " + (T + 60) + ", 1412, 3)");
  }

  @Test
  public void markovMainWritesTheChainOfThePageViewsInTheWindowAndIgnoresALoneBound() throws Exception
  {
    Path dir = Files.createTempDirectory("markov");
    // The window starts at T and lasts 3600 seconds, covering all eight page rows from T+10 to
    // T+80; each argument is T shifted by 631152000.
    String out = Mains.run(dir, "com.dorrerio.nv.markov.MarkovMain", "" + (T + 631152000L), "" + (T + 631152000L + 3600));
    // Four transitions: Home>Search and Search>Cart from 1411, Home>Cart from 1412 and Search>Home
    // from 1413; the step to page 99999 adds none.
    assertTrue(out, out.contains("Total transitions     : 4"));
    // transitions of equal count, and so the pages first seen in them, come in the database's order
    assertEquals(Arrays.asList("from_page,to_page,count,probability", "PsHome,PsCart,1,0.50000000", "PsHome,PsSearch,1,0.50000000",
        "PsSearch,PsCart,1,0.50000000", "PsSearch,PsHome,1,0.50000000"), sortedRows(dir.resolve("transitions.csv")));
    // Entries are the first pages of the three sessions: PsHome twice (2/3) and PsSearch once
    // (1/3).
    assertEquals("page,count,probability\nPsHome,2,0.66666667\nPsSearch,1,0.33333333\n", Files.readString(dir.resolve("entries.csv")));
    // PsCart is never left within a session, so its row of the matrix is all zeros.
    assertTrue(Files.readString(dir.resolve("probability_matrix.csv")).contains("PsCart,0.00000000,0.00000000,0.00000000"));
    assertEquals(Arrays.asList("page,stationary_probability", "PsCart,0.33333333", "PsHome,0.37037037", "PsSearch,0.29629630"),
        sortedRows(dir.resolve("stationary_distribution.csv")));

    // one bound alone is ignored: the last seven days
    out = Mains.run(dir, "com.dorrerio.nv.markov.MarkovMain", "" + (T + 631152000L));
    // The printed Cav start and end are read back from the output with regexes; the window must be
    // exactly 604800 seconds and begin after T.
    long start = Long.parseLong(out.replaceAll("(?s).*Start \\(cav\\)  : (\\d+).*", "$1"));
    long end = Long.parseLong(out.replaceAll("(?s).*End   \\(cav\\)  : (\\d+).*", "$1"));
    assertEquals(7 * 86400, end - start);
    assertTrue(out, start > T);
  }

  @Test
  public void navigationTreePrintsThePageToPageMatrix() throws Exception
  {
    String out = Mains.run(null, "com.dorrerio.nv.db.navigation.NVNavigationTree");
    // a header of page names, a row of entries, a row per previous page with the exits last
    String[] csv = out.substring(out.lastIndexOf("\n,", out.indexOf("PsHome")) + 1).trim().split("\n");
    List<String> header = Arrays.asList(csv[0].split(",", -1));
    int home = header.indexOf("PsHome"), search = header.indexOf("PsSearch"), cart = header.indexOf("PsCart"), exit = header.size();
    String[] entries = row(csv, ""), fromHome = row(csv, "PsHome"), fromSearch = row(csv, "PsSearch"), fromCart = row(csv, "PsCart");
    // Sessions enter twice on Home and once on Search, never on Cart.
    assertEquals("2 1 0", entries[home] + " " + entries[search] + " " + entries[cart]);
    // the page without metadata is out of the matrix, and so is the exit after Home that it follows
    assertEquals("0 1 1 0", fromHome[home] + " " + fromHome[search] + " " + fromHome[cart] + " " + fromHome[exit]);
    // From Search, once to Home (1413) and once to Cart (1411), with no exits.
    assertEquals("1 0 1 0", fromSearch[home] + " " + fromSearch[search] + " " + fromSearch[cart] + " " + fromSearch[exit]);
    // Cart ends sessions 1411 and 1412, so it exits twice and leads to Home never.
    assertEquals("0 2", fromCart[home] + " " + fromCart[exit]);
  }

  static String[] row(String[] csv, String name)
  {
    // Starts past the header; the -1 limit keeps trailing empty fields so column indexes stay
    // aligned, and a missing row fails the test.
    for(int i = 1; i < csv.length; i++)
      if(csv[i].split(",", -1)[0].equals(name))
        return csv[i].split(",", -1);
    throw new AssertionError("no row " + name);
  }

  /** A CSV file's header, then its rows sorted. */
  private static List<String> sortedRows(Path csv) throws Exception
  {
    List<String> rows = Arrays.asList(Files.readString(csv).split("\n"));
    // Arrays.asList gives a fixed-size but settable list, so sorting the sublist in place works; a
    // null comparator sorts in natural order.
    rows.subList(1, rows.size()).sort(null);
    return rows;
  }
}
