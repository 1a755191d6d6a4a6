package com.dorrerio.rum.aaer;

import static net.sf.dynamicreports.report.builder.DynamicReports.cmp;
import static net.sf.dynamicreports.report.builder.DynamicReports.col;
import static net.sf.dynamicreports.report.builder.DynamicReports.report;
import static net.sf.dynamicreports.report.builder.DynamicReports.type;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.datasource.DRDataSource;

/**
 * Stand-in for the metric analysis of the larger program's auto-analysis engine (loaded by name by
 * the /auto-analysis route), which is not part of this tree. parseArguments reads
 * {"channel","metricName","pageName"} (metricName: a timing column of rumpagetable, e.g. timetoload;
 * channel: a channel name, any other value means every channel) and loads the page's samples of that
 * metric between the constructor's times (epoch-offset seconds); generate builds a report of the
 * slowest samples (at most TOP, all when TOP is 0) and sets exceedingStatement: how many samples
 * exceed the average by more than HIGH_BUCKET_MEMBER_DIFF_PCT percent. The static fields are set by
 * NVDataContainer.loadAutoAnalysisConfig from AutoAnalysisConfig.ini; BUCKET_SIZE and
 * HIGH_DURATION_RESOURCE_COUNT_PCT are only held.
 */
public class RumMetricCommonAnalyzingScript
{
  private static final String className = "RumMetricCommonAnalyzingScript";
  private static final List<String> METRICS = Arrays.asList("timetoload", "timetodomcomplete", "dominteractivetime", "domtime",
      "contentloadtime", "loadeventtime", "unloadtime", "redirectionduration", "cachelookuptime", "dnstime", "connectiontime",
      "secureconnectiontime", "firstbytetime", "responsetime", "fetchtime", "firstpaint", "firstcontentpaint", "timetointeractive",
      "firstinputdelay");
  static int BUCKET_SIZE;
  static double HIGH_BUCKET_MEMBER_DIFF_PCT;
  static double HIGH_DURATION_RESOURCE_COUNT_PCT;
  static int TOP;

  private final long startTime;
  private final long endTime;
  private String metricName;
  private String pageName;
  /** sid, navigation start (epoch-offset seconds), value */
  private final List<Object[]> samples = new ArrayList<Object[]>();
  private String exceedingStatement;

  public RumMetricCommonAnalyzingScript(long startTime, long endTime)
  {
    this.startTime = startTime;
    this.endTime = endTime;
  }

  /** Loads the samples; false when the metric is unknown or the page has none in the range. */
  public boolean parseArguments(String arguments) throws Exception
  {
    JsonObject args = JsonParser.parseString(arguments).getAsJsonObject();
    metricName = text(args.get("metricName"));
    pageName = text(args.get("pageName"));
    String channel = text(args.get("channel"));
    if(!METRICS.contains(metricName))
    {
      Log.errorLog(className, "parseArguments", "", "", "Unknown metric - " + metricName);
      return false;
    }
    String cid = Config.getClientId();
    try(Connection con = DBConnectionManager.getConnection();
        PreparedStatement ps = con.prepareStatement("select a.sid, a.navigationstarttime, a." + metricName + " from rumpagetable_" + cid
            + " a join nvpagemetadatatable_" + cid + " m on a.pageid = m.pageid where m.pagename = ? and a.navigationstarttime >= ?"
            + " and a.navigationstarttime <= ? and a." + metricName + " > 0 and (a.channel in (select entityid from rummetadatatable_" + cid
            + " where entitytype = 5 and entityname = ?) or not exists (select 1 from rummetadatatable_" + cid
            + " where entitytype = 5 and entityname = ?)) order by a.navigationstarttime"))
    {
      ps.setString(1, pageName);
      ps.setLong(2, startTime);
      ps.setLong(3, endTime);
      ps.setString(4, channel);
      ps.setString(5, channel);
      try(ResultSet rs = ps.executeQuery())
      {
        while(rs.next())
          samples.add(new Object[] {rs.getString(1), rs.getLong(2), rs.getLong(3)});
      }
    }
    Log.debugLog(className, "parseArguments", "", "", samples.size() + " samples of " + metricName + " on " + pageName);
    return !samples.isEmpty();
  }

  public JasperReportBuilder generate(String start, String end)
  {
    double sum = 0;
    long max = 0;
    for(Object[] s : samples)
    {
      sum += (Long) s[2];
      max = Math.max(max, (Long) s[2]);
    }
    double average = sum / samples.size();
    double limit = average * (1 + HIGH_BUCKET_MEMBER_DIFF_PCT / 100);
    int exceeding = 0;
    for(Object[] s : samples)
      if((Long) s[2] > limit)
        exceeding++;
    exceedingStatement = String.format("%d of %d samples of %s on page %s exceed the average of %.0f ms by more than %.0f%%; the highest is %d ms.",
        exceeding, samples.size(), metricName, pageName, average, HIGH_BUCKET_MEMBER_DIFF_PCT, max);

    List<Object[]> slowest = new ArrayList<Object[]>(samples);
    slowest.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
    if(TOP > 0 && slowest.size() > TOP)
      slowest = slowest.subList(0, TOP);
    DRDataSource data = new DRDataSource("time", "sid", "value");
    for(Object[] s : slowest)
      data.add(ExecutionDateTime.convertDateTimeStampToFormattedString(((Long) s[1] + Config.getCavEpochDiff()) * 1000, "MM/dd/yy HH:mm:ss",
          ExecutionDateTime.getSystemTimeZoneGMTOffset()), s[0], s[2]);
    return report()
        .title(cmp.text("Auto analysis of " + metricName + " on page " + pageName + ", " + start + " - " + end), cmp.text(exceedingStatement))
        .columns(col.column("Time", "time", type.stringType()), col.column("Session", "sid", type.stringType()),
            col.column(metricName + " (ms)", "value", type.longType()))
        .setDataSource(data);
  }

  private static String text(JsonElement e)
  {
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }
}
