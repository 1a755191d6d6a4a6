package com.dorrerio.rum.aaer;

import com.dorrerio.nv.dto.NVDomainBaselineDTO;
import com.dorrerio.nv.dto.NVPageBaselineDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Stand-in for the baseline part of the larger program's auto-analysis engine (loaded by name by the
 * /baseline, /pageBaseline and /domainBaseline routes), which is not part of this tree. A baseline is
 * the count-weighted average of each page's timings (nvpageaggregatetable) and of each domain's
 * timings (nvresourceaggregatetable) over whole days from..to (MM/dd/yyyy, system time zone). It is
 * kept as JSON arrays of NVPageBaselineDTO / NVDomainBaselineDTO in
 * $NS_WDIR/webapps/sys/netvision/pageBaseline.json and domainBaseline.json; a modification replaces
 * the entry of the same page id (or name) or domain name, or adds it.
 */
public class BaselineGeneration
{
  private static final String className = "BaselineGeneration";
  private static final Gson gson = new Gson();

  /** Generates both baselines; false (and the stored ones kept) when the days are invalid or hold no page rows. */
  public boolean generateBaseline(String from, String to) throws Exception
  {
    long start = ExecutionDateTime.convertFormattedDateToMilliscond(from, "MM/dd/yyyy", TimeZone.getDefault());
    long end = ExecutionDateTime.convertFormattedDateToMilliscond(to, "MM/dd/yyyy", TimeZone.getDefault());
    if(start < 0 || end < start)
      return false;
    start = start / 1000 - Config.getCavEpochDiff();
    end = end / 1000 + 86400 - Config.getCavEpochDiff();
    Log.debugLog(className, "generateBaseline", "", "", "from " + from + " to " + to + " = " + start + " - " + end);
    List<NVPageBaselineDTO> pages = new ArrayList<NVPageBaselineDTO>();
    List<NVDomainBaselineDTO> domains = new ArrayList<NVDomainBaselineDTO>();
    String cid = Config.getClientId();
    try(Connection con = DBConnectionManager.getConnection())
    {
      String sql = "select m.pageid, m.pagename, " + avg("timetoload") + ", " + avg("firstbytetime") + ", " + avg("contentloadtime") + ", "
          + avg("dominteractivetime") + ", " + avg("serverresponsetime") + ", " + avg("time_to_interactive") + ", " + avg("perceived_render_time") + ", "
          + avg("firstpaint") + ", " + avg("first_content_paint") + ", " + avg("redirectiontime") + " from nvpageaggregatetable_" + cid
          + " a join nvpagemetadatatable_" + cid + " m on a.pageid = m.pageid where a.timestamp >= ? and a.timestamp < ? group by m.pageid, m.pagename order by m.pagename";
      for(Object[] r : rows(con, sql, start, end, 12))
      {
        NVPageBaselineDTO p = new NVPageBaselineDTO();
        p.setPageid(((Number) r[0]).intValue());
        p.setName((String) r[1]);
        p.setOnLoad(round(r[2]));
        p.setTime_to_first_byte(round(r[3]));
        p.setTime_to_dom_content_loaded(round(r[4]));
        p.setTime_to_dom_interactive(round(r[5]));
        p.setWait(round(r[6]));
        p.setTime_to_interactive(round(r[7]));
        p.setPerceived_render_time(round(r[8]));
        p.setFirst_paint(round(r[9]));
        p.setFirst_content_full_paint(round(r[10]));
        p.setRedirection_time(round(r[11]));
        pages.add(p);
      }
      sql = "select d.domainname, " + avg("duration") + ", " + avg("dnstime") + ", " + avg("redirectiontime") + ", " + avg("connectiontime") + ", "
          + avg("ssl") + ", " + avg("firstbytetime") + ", " + avg("response") + " from nvresourceaggregatetable_" + cid
          + " a join nvaggregatedomainmetadatatable_" + cid + " d on a.domainid = d.domainid where a.timestamp >= ? and a.timestamp < ? group by d.domainname order by d.domainname";
      for(Object[] r : rows(con, sql, start, end, 8))
      {
        NVDomainBaselineDTO d = new NVDomainBaselineDTO();
        d.setDomain_name((String) r[0]);
        d.setDuration(((Number) r[1]).doubleValue());
        d.setDns(((Number) r[2]).doubleValue());
        d.setRedirect_time(((Number) r[3]).doubleValue());
        d.setConnection_time(((Number) r[4]).doubleValue());
        d.setSecure_connection_time(((Number) r[5]).doubleValue());
        d.setWait(((Number) r[6]).doubleValue());
        d.setDownload(((Number) r[7]).doubleValue());
        domains.add(d);
      }
    }
    if(pages.isEmpty())
      return false;
    write("pageBaseline.json", pages);
    write("domainBaseline.json", domains);
    return true;
  }

  public void baselinePageModification(NVPageBaselineDTO[] changes) throws IOException
  {
    List<NVPageBaselineDTO> pages = new ArrayList<NVPageBaselineDTO>(Arrays.asList(gson.fromJson(loadPageBaseline(), NVPageBaselineDTO[].class)));
    for(NVPageBaselineDTO c : changes)
    {
      pages.removeIf(p -> c.getPageid() != null ? c.getPageid().equals(p.getPageid()) : p.getName() != null && p.getName().equals(c.getName()));
      pages.add(c);
    }
    write("pageBaseline.json", pages);
  }

  public void baselineDomainModification(NVDomainBaselineDTO[] changes) throws IOException
  {
    List<NVDomainBaselineDTO> domains = new ArrayList<NVDomainBaselineDTO>(Arrays.asList(gson.fromJson(loadDomainBaseline(), NVDomainBaselineDTO[].class)));
    for(NVDomainBaselineDTO c : changes)
    {
      domains.removeIf(d -> d.getDomain_name() != null && d.getDomain_name().equals(c.getDomain_name()));
      domains.add(c);
    }
    write("domainBaseline.json", domains);
  }

  public String loadPageBaseline() throws IOException
  {
    return read("pageBaseline.json");
  }

  public String loadDomainBaseline() throws IOException
  {
    return read("domainBaseline.json");
  }

  /** The count-weighted average of an aggregate column (its _avg over its _count). */
  private static String avg(String column)
  {
    return "coalesce(sum(" + column + "_avg * " + column + "_count)::float8 / nullif(sum(" + column + "_count), 0), 0)";
  }

  private static Long round(Object value)
  {
    return Math.round(((Number) value).doubleValue());
  }

  private static List<Object[]> rows(Connection con, String sql, long start, long end, int columns) throws Exception
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    try(PreparedStatement ps = con.prepareStatement(sql))
    {
      ps.setLong(1, start);
      ps.setLong(2, end);
      try(ResultSet rs = ps.executeQuery())
      {
        while(rs.next())
        {
          Object[] row = new Object[columns];
          for(int i = 0; i < columns; i++)
            row[i] = rs.getObject(i + 1);
          rows.add(row);
        }
      }
    }
    return rows;
  }

  private static Path file(String name)
  {
    return Paths.get(Config.pathToSys(), "netvision", name);
  }

  private static String read(String name) throws IOException
  {
    Path f = file(name);
    return Files.exists(f) ? new String(Files.readAllBytes(f), StandardCharsets.UTF_8) : "[]";
  }

  private static void write(String name, Object list) throws IOException
  {
    Files.createDirectories(file(name).getParent());
    Files.write(file(name), gson.toJson(list).getBytes(StandardCharsets.UTF_8));
  }
}
