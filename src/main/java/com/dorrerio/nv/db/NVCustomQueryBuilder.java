/*
 * Turns a JSON report definition into one parameterized SQL query and returns its rows as JSON.
 * createQueryJson parses one definition and createExecuteTemplateReport walks an array; both go
 * through executeReport, which has buildQuery assemble the SQL from the static DIMENSIONS and
 * METRICS catalogs, runQuery bind the parameters and toValue convert each cell. The constructor
 * fixes the window, bucketing, channel and paging for every report run through that instance,
 * while the catalogs are shared and filled once by the static initializer. buildQuery adds to
 * params in exactly the order its ? placeholders appear, and runQuery relies on that when binding
 * by position.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Builds and runs the query of a custom report definition (.crq) and returns its rows as JSON.
 *
 * A definition names its rows and columns from a fixed catalog, so no text of it reaches the SQL
 * but as a parameter:
 * <pre>
 * { "name": "...",
 *   "dataSource": "page" | "session",            (default "page": page views joined with their sessions)
 *   "dimensions": ["page", "browser", ...],      (group-by keys, see DIMENSIONS)
 *   "metrics": ["pageviews", "onload", ...],     (values, see METRICS)
 *   "filters": { "operator": "AND" | "OR",
 *                "operands": [ { "value": { "operator": "IN" | "NOT IN" | "=" | "!=" | "<" | ... ,
 *                                           "operands": [ {"type": 101, "value": "browser"},
 *                                                         {"type": 102, "value": "('1','2')"} ] } } ] },
 *   "query": "...",                              (the filter as the user reads it; returned as given)
 *   "queryArg": { "bucketHrs": n } }             (optional: the bucket size in hours)
 * </pre>
 * Operand types: 101 a dimension key, 102 a list "(v1,v2,...)" (values may be quoted), 103 one
 * value. Rows fall into time buckets when the bucket mode (1 hourly, 2 daily, 3 weekly, 4 monthly
 * as 30 days) or queryArg.bucketHrs asks for them; the "Date" column then holds the bucket start
 * (epoch ms, or "MM/dd/yy HH:mm:ss" text with the date-column flag). A channel other than -2 (all)
 * limits the rows to that channel. With useAggregate, a report whose every key the aggregate table
 * of its data source holds (nvpageaggregatetable, nvsessionaggregatetable) is read from there; any
 * other from the raw tables. Ids of pages, browsers, locations, channels, access types, screen
 * sizes and stores come back as their names.
 *
 * The result of one definition: {"name", "query", "header": [labels], "data": [{label: value}],
 * "count"}; on failure {"name", "errorString"}.
 */
public class NVCustomQueryBuilder
{
  private static String className = "NVCustomQueryBuilder";

  /**
   * Also an offset: a definition's expression index is 3 + source on raw tables and 5 + source on
   * aggregate ones, so raw page is 3, raw session 4, aggregate page 5 and aggregate session 6.
   */
  static final int PAGE = 0, SESSION = 1;
  /**
   * Lookup codes travel as the column kind "dim:<code>", and toValue parses them back with
   * substring(4) to choose the name lookup.
   */
  static final int NO_LOOKUP = 0, PAGE_NAME = 1, BROWSER_NAME = 2, LOCATION_NAME = 3, CHANNEL_NAME = 4, ACCESS_NAME = 5, SCREEN_NAME = 6, STORE_NAME = 7;
  /**
   * Both %s take the client id; the inner join drops page views that have no matching session row.
   */
  static final String PAGE_RAW = "rumpagetable_%s a inner join rumsessiontable_%s b on a.sid = b.sid";
  /**
   * Aliased b so that the session expressions written as b.<column> work for both raw sources.
   */
  static final String SESSION_RAW = "rumsessiontable_%s b";

  /** key -> label, lookup, text column, expressions: raw page, raw session, aggregate page, aggregate session (null = not held) */
  static final Map<String, Object[]> DIMENSIONS = new LinkedHashMap<String, Object[]>();
  /** key -> label, expressions: raw page, raw session, aggregate page, aggregate session (null = not held); index at - 2 */
  static final Map<String, String[]> METRICS = new LinkedHashMap<String, String[]>();

  static
  {
    // A null entry bars the key from that source: page has no raw-session or aggregate-session
    // expression, so it works only with the page data source.
    dim("page", "Page", PAGE_NAME, false, "a.pageid", null, "pageid", null);
    dim("entrypage", "Entry Page", PAGE_NAME, false, "b.entrypageid", "b.entrypageid", null, null);
    dim("exitpage", "Exit Page", PAGE_NAME, false, "b.exitpageid", "b.exitpageid", null, null);
    dim("browser", "Browser", BROWSER_NAME, false, "b.browserid", "b.browserid", "browserid", null);
    dim("location", "Location", LOCATION_NAME, false, "b.locationid", "b.locationid", "locationid", "locationid");
    dim("channel", "Channel", CHANNEL_NAME, false, "b.channel", "b.channel", "channel", "channel");
    dim("access", "Access Type", ACCESS_NAME, false, "b.accesstype", "b.accesstype", null, null);
    dim("screensize", "Screen Size", SCREEN_NAME, false, "b.screenresolution", "b.screenresolution", null, null);
    dim("store", "Store", STORE_NAME, false, "b.storeid", "b.storeid", "storeid", null);
    dim("device", "Device Type", NO_LOOKUP, true, "b.devicetype", "b.devicetype", "devicetype", "devicetype");
    dim("os", "OS", NO_LOOKUP, true, "b.platform", "b.platform", null, null);
    dim("navtype", "Navigation Type", NO_LOOKUP, false, "a.navtype", null, null, null);
    // filter only: the values are segment ids, matched through the session's segment mask
    dim("usersegment", "User Segment", NO_LOOKUP, false, "b.segmentmask", "b.segmentmask", null, null);

    // Metric layout: label, then raw page, raw session, aggregate page, aggregate session, read at
    // at - 2; for example aggregate page (at 5) reads index 3, "sum(pagecount)".
    METRICS.put("pageviews", new String[]{"Page Views", "count(*)", "sum(b.pagecount)", "sum(pagecount)", "sum(pagecount)"});
    // With no aggregate-page expression, asking for sessions on the page source keeps the report
    // on the raw tables.
    METRICS.put("sessions", new String[]{"Sessions", "count(distinct a.sid)", "count(*)", null, "sum(total_session)"});
    timing("onload", "Onload (ms)", "timetoload", "timetoload");
    timing("domcomplete", "DOM Complete (ms)", "timetodomcomplete", "timetodomcomplete");
    timing("dominteractive", "DOM Interactive (ms)", "dominteractivetime", "dominteractivetime");
    timing("ttfb", "First Byte (ms)", "firstbytetime", "firstbytetime");
    timing("dns", "DNS (ms)", "dnstime", "dnstime");
    timing("connection", "Connection (ms)", "connectiontime", "connectiontime");
    // Passing null as aggColumn leaves download without an aggregate expression, so any report
    // using it runs on the raw tables.
    timing("download", "Download (ms)", "responsetime", null);
    timing("firstpaint", "First Paint (ms)", "firstpaint", "firstpaint");
    timing("firstcontentpaint", "First Contentful Paint (ms)", "firstcontentpaint", "first_content_paint");
    // Session-only metrics have null page expressions, so requesting them with the page data
    // source throws "not available".
    METRICS.put("duration", new String[]{"Session Duration", null, "avg(b.duration)", null, "avg(avg_session_duration)"});
    METRICS.put("bounces", new String[]{"Bounce Sessions", null, "sum(case when b.pagecount = 1 then 1 else 0 end)", null, "sum(total_bounce_session)"});
    METRICS.put("orders", new String[]{"Orders", null, "sum(b.ordercount)", null, "sum(no_of_order)"});
    METRICS.put("revenue", new String[]{"Order Total", null, "sum(b.ordertotal)", null, "sum(orderamount)"});
  }

  /**
   * Entry layout: 0 label, 1 lookup code, 2 text flag, 3 to 6 expressions; condition casts index 2
   * to Boolean and buildQuery writes index 1 into the column kind.
   */
  private static void dim(String key, String label, int lookup, boolean text, String rawPage, String rawSession, String aggPage, String aggSession)
  {
    DIMENSIONS.put(key, new Object[]{label, lookup, text, rawPage, rawSession, aggPage, aggSession});
  }

  // average of the recorded (positive) values; on the aggregate table the count-weighted average
  private static void timing(String key, String label, String column, String aggColumn)
  {
    // Count-weighted average: rows with avg 100 count 2 and avg 400 count 1 give (200 + 400) / 3 =
    // 200; a zero total count yields 0 instead of dividing by zero.
    String agg = aggColumn == null ? null : "case when sum(" + aggColumn + "_count) > 0 then sum(" + aggColumn + "_avg * " + aggColumn + "_count) / sum(" + aggColumn + "_count) else 0 end";
    // The case without else turns values of 0 or below into null, which avg skips: 0, 300 and 500
    // average to 400.
    METRICS.put(key, new String[]{label, "avg(case when a." + column + " > 0 then a." + column + " end)", null, agg, null});
  }

  private long startTime;
  private long endTime;
  private boolean dateColumnFlag;
  /**
   * Left at 0 by the template constructor, so there only queryArg.bucketHrs adds time buckets.
   */
  private int bucketMode;
  /**
   * The default -2 means the template constructor never filters by channel.
   */
  private int channel = -2;
  /**
   * False with the first constructor, so custom reports always read the raw tables.
   */
  private boolean useAggregate;
  private int startIndex;
  private int maxRows;
  /**
   * True unless the template constructor says otherwise; only false adds limit and offset.
   */
  private boolean allData = true;

  /**
   * For the custom and general reports: window in epoch ms, date column as text, bucket mode
   * (0 complete, 1 hourly, 2 daily, 3 weekly, 4 monthly), channel id (-2 all).
   */
  public NVCustomQueryBuilder(long startTime, long endTime, boolean dateColumnFlag, int bucketMode, int channel)
  {
    this.startTime = startTime;
    this.endTime = endTime;
    this.dateColumnFlag = dateColumnFlag;
    this.bucketMode = bucketMode;
    this.channel = channel;
  }

  /**
   * For the template reports: window in epoch ms, aggregate tables where they serve, and a page of
   * maxRows rows from startIndex unless all data is asked for.
   */
  public NVCustomQueryBuilder(long startTime, long endTime, boolean useAggregate, int startIndex, int maxRows, boolean allData)
  {
    this.startTime = startTime;
    this.endTime = endTime;
    this.useAggregate = useAggregate;
    this.startIndex = startIndex;
    this.maxRows = maxRows;
    this.allData = allData;
  }

  /**
   * Errors inside a definition come back from executeReport as errorString; this catch sees parse
   * failures and input that is not a JSON object, and its error carries no name.
   */
  public JSONObject createQueryJson(String reportJson)
  {
    try
    {
      return executeReport((JSONObject) new JSONParser().parse(reportJson));
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "createQueryJson", "", "", "Exception - ", e);
      JSONObject error = new JSONObject();
      error.put("errorString", "Invalid report definition: " + e.getMessage());
      return error;
    }
  }

  /**
   * One result per definition, in order.
   */
  public JSONArray createExecuteTemplateReport(JSONArray reports)
  {
    JSONArray results = new JSONArray();
    // A non-object element throws ClassCastException out of the loop, losing the results gathered
    // so far.
    for (Object report : reports)
      results.add(executeReport((JSONObject) report));
    return results;
  }

  JSONObject executeReport(JSONObject report)
  {
    JSONObject result = new JSONObject();
    // Set before the try so that a failed result still names its report.
    result.put("name", report.get("name"));
    try
    {
      List<Object> params = new ArrayList<Object>();
      List<String[]> columns = new ArrayList<String[]>();
      String sql = buildQuery(report, params, columns);
      long start = System.currentTimeMillis();
      ResultSet rs = runQuery(sql, params);
      // Logs the window length and the time the query took, together with the SQL.
      Log.queryDurationLog(className, "executeReport", endTime - startTime, System.currentTimeMillis() - start, sql);

      NVReportQuery names = new NVReportQuery();
      JSONArray header = new JSONArray();
      // Header order matches the select list: the Date column first when bucketing, then
      // dimensions, then metrics.
      for (String[] column : columns)
        header.add(column[0]);
      JSONArray data = new JSONArray();
      while (rs.next())
      {
        JSONObject row = new JSONObject();
        // JDBC columns are 1-based, hence i + 1; rows are keyed by label, so a dimension listed
        // twice fills one key.
        for (int i = 0; i < columns.size(); i++)
          row.put(columns.get(i)[0], toValue(rs.getObject(i + 1), columns.get(i)[1], names));
        data.add(row);
      }
      // These keys are set only on success; a failure leaves just name and errorString.
      result.put("query", report.get("query"));
      result.put("header", header);
      result.put("data", data);
      result.put("count", data.size());
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "executeReport", "", "", "Exception - ", e);
      // Exceptions such as NullPointerException may carry no message, so their toString is used
      // instead.
      result.put("errorString", e.getMessage() == null ? e.toString() : e.getMessage());
    }
    return result;
  }

  /**
   * The SQL of one definition; its values go to params, and each result column's {label, kind}
   * (kind: "date", "dim:<lookup>" or "metric") to columns.
   */
  String buildQuery(JSONObject report, List<Object> params, List<String[]> columns)
  {
    // Anything but "session", including a missing dataSource, selects the page source.
    int source = "session".equals(report.get("dataSource")) ? SESSION : PAGE;
    // Keys are trimmed and lower-cased, so " Browser" matches the catalog's "browser".
    List<String> dims = keys(report.get("dimensions"));
    List<String> metrics = keys(report.get("metrics"));
    JSONObject filters = (JSONObject) report.get("filters");
    List<JSONObject> conditions = new ArrayList<JSONObject>();
    // Each operand's value object is one condition; filters without operands add none.
    if (filters != null && filters.get("operands") != null)
      for (Object operand : (JSONArray) filters.get("operands"))
        conditions.add((JSONObject) ((JSONObject) operand).get("value"));
    if (metrics.isEmpty())
      throw new IllegalArgumentException("No metrics");

    // Every key the query touches counts for the aggregate check: selected dimensions, filter
    // dimensions, and the channel when one is set.
    List<String> used = new ArrayList<String>(dims);
    for (JSONObject condition : conditions)
      used.add(dimensionKey(condition));
    if (channel != -2)
      used.add("channel");
    // Example: useAggregate, page source, dimensions browser and location, metric onload: all have
    // aggregate-page expressions, so at is 5 and the query reads nvpageaggregatetable; adding
    // entrypage moves it to the raw tables with at 3.
    boolean aggregate = useAggregate && servedByAggregate(source, used, metrics);
    // index of the expression in a DIMENSIONS entry (at) and a METRICS entry (at - 2)
    int at = (aggregate ? 5 : 3) + source;

    String clientId = Config.getClientId();
    // The window bounds compared with this column are epoch seconds minus Config.getCavEpochDiff,
    // so the column is read on that shifted scale.
    String timeColumn = aggregate ? "timestamp" : (source == PAGE ? "a.navigationstarttime" : "b.sessionstarttime");
    // With SESSION_RAW the second client id argument goes unused by String.format.
    String table = aggregate ? (source == PAGE ? "nvpageaggregatetable_" + clientId : "nvsessionaggregatetable_" + clientId)
        : String.format(source == PAGE ? PAGE_RAW : SESSION_RAW, clientId, clientId);

    List<String> select = new ArrayList<String>();
    long bucketSecs = bucketSeconds(report);
    if (bucketSecs > 0)
    {
      // Adding the epoch difference back gives epoch seconds; integer division and multiplication
      // round down to the bucket start, e.g. 7300 with 3600-second buckets gives 7200. The three ?
      // take the difference and the bucket size twice.
      select.add("((" + timeColumn + " + ?) / ?) * ?");
      params.addAll(Arrays.asList(Config.getCavEpochDiff(), bucketSecs, bucketSecs));
      columns.add(new String[]{"Date", "date"});
    }
    for (String key : dims)
    {
      Object[] dim = dimension(key);
      // usersegment is rejected as a column even where an expression exists, as it serves only as
      // a filter.
      if (dim[at] == null || key.equals("usersegment"))
        throw new IllegalArgumentException("Dimension not available for this data source: " + key);
      select.add((String) dim[at]);
      columns.add(new String[]{(String) dim[0], "dim:" + dim[1]});
    }
    // Counts the Date and dimension columns, which become the group-by positions; metrics follow
    // them.
    int groupColumns = select.size();
    for (String key : metrics)
    {
      String[] metric = METRICS.get(key);
      // An unknown key or a null for this source throws; raw session (at 4) reads index 2.
      if (metric == null || metric[at - 2] == null)
        throw new IllegalArgumentException("Metric not available for this data source: " + key);
      select.add(metric[at - 2]);
      columns.add(new String[]{metric[0], "metric"});
    }

    // Only catalog expressions, table names and whitelisted operators enter the SQL text; all
    // definition values go in params.
    StringBuilder sql = new StringBuilder("select ").append(String.join(", ", select)).append(" from ").append(table);
    sql.append(" where ").append(timeColumn).append(" >= ? and ").append(timeColumn).append(" < ?");
    // Milliseconds to seconds, then onto the column's scale; the end bound is exclusive.
    params.add(startTime / 1000 - Config.getCavEpochDiff());
    params.add(endTime / 1000 - Config.getCavEpochDiff());
    if (channel != -2)
    {
      sql.append(" and ").append(dimension("channel")[at]).append(" = ?");
      params.add((long) channel);
    }
    if (!conditions.isEmpty())
    {
      // Only "OR" in any case joins with or; anything else joins with and. The parentheses keep an
      // or from escaping the window and channel conditions.
      String join = filters.get("operator") != null && filters.get("operator").toString().trim().equalsIgnoreCase("OR") ? " or " : " and ";
      List<String> parts = new ArrayList<String>();
      for (JSONObject condition : conditions)
        parts.add(condition(condition, at, params));
      sql.append(" and (").append(String.join(join, parts)).append(")");
    }
    if (groupColumns > 0)
    {
      StringBuilder positions = new StringBuilder();
      for (int i = 1; i <= groupColumns; i++)
        positions.append(i > 1 ? ", " : "").append(i);
      // Groups and sorts by column position, e.g. "group by 1, 2 order by 1, 2" for Date plus one
      // dimension; with neither, the metrics fold into one row.
      sql.append(" group by ").append(positions).append(" order by ").append(positions);
    }
    if (!allData)
    {
      // startIndex 20 with maxRows 10 returns the 21st to 30th rows of the ordered result.
      sql.append(" limit ? offset ?");
      params.add((long) maxRows);
      params.add((long) startIndex);
    }

    String[] baseTables = aggregate ? new String[]{source == PAGE ? "nvpageaggregatetable" : "nvsessionaggregatetable"}
        : (source == PAGE ? new String[]{"rumpagetable", "rumsessiontable"} : new String[]{"rumsessiontable"});
    // The text getStnQuery builds from sql, the window and the base table names is what gets
    // returned and run.
    String query = NVQueryTable.getStnQuery(sql.toString(), startTime / 1000 - Config.getCavEpochDiff(), endTime / 1000 - Config.getCavEpochDiff(), baseTables);
    Log.debugLog(className, "buildQuery", "", "", "query => " + query + ", parameters => " + params);
    return query;
  }

  /**
   * Uses the aggregate indexes directly (5 + source for dimensions, 3 + source for metrics); an
   * unknown metric returns false so buildQuery reports it, while an unknown dimension throws here.
   */
  private static boolean servedByAggregate(int source, List<String> dims, List<String> metrics)
  {
    for (String key : dims)
      if (key.equals("usersegment") || dimension(key)[5 + source] == null)
        return false;
    for (String key : metrics)
      if (METRICS.get(key) == null || METRICS.get(key)[3 + source] == null)
        return false;
    return true;
  }

  private long bucketSeconds(JSONObject report)
  {
    JSONObject queryArg = (JSONObject) report.get("queryArg");
    // bucketHrs overrides the bucket mode: 6 gives 21600 seconds, 0 turns bucketing off, and
    // non-integer text throws NumberFormatException.
    if (queryArg != null && queryArg.get("bucketHrs") != null)
      return Long.parseLong(queryArg.get("bucketHrs").toString()) * 3600;
    switch (bucketMode)
    {
      case 1: return 3600;
      case 2: return 24 * 3600;
      case 3: return 7 * 24 * 3600;
      // A month is a fixed 30 days, 2592000 seconds.
      case 4: return 30 * 24 * 3600;
      default: return 0;
    }
  }

  private static List<String> keys(Object array)
  {
    List<String> keys = new ArrayList<String>();
    // A missing array yields an empty list; anything but a JSON array throws ClassCastException.
    if (array != null)
      for (Object key : (JSONArray) array)
        keys.add(key.toString().trim().toLowerCase());
    return keys;
  }

  private static Object[] dimension(String key)
  {
    Object[] dim = DIMENSIONS.get(key);
    if (dim == null)
      throw new IllegalArgumentException("Unknown dimension: " + key);
    return dim;
  }

  private static String dimensionKey(JSONObject condition)
  {
    // The first operand of type 101 wins; the type is parsed from its text, so 101 and "101" both
    // match.
    for (Object operand : (JSONArray) condition.get("operands"))
      if (Long.parseLong(((JSONObject) operand).get("type").toString()) == 101)
        return ((JSONObject) operand).get("value").toString().trim().toLowerCase();
    throw new IllegalArgumentException("Filter without a dimension: " + condition);
  }

  // "<column> <operator> <value(s)>", the values as parameters
  private static String condition(JSONObject condition, int at, List<Object> params)
  {
    String key = dimensionKey(condition);
    Object[] dim = dimension(key);
    String column = (String) dim[at];
    if (column == null)
      throw new IllegalArgumentException("Dimension not available for this data source: " + key);
    // A missing operator means IN; upper-casing lets "not in" match.
    String operator = condition.get("operator") == null ? "IN" : condition.get("operator").toString().trim().toUpperCase();
    // The operator is written into the SQL text, so only this list passes.
    if (!Arrays.asList("IN", "NOT IN", "=", "!=", "<>", "<", ">", "<=", ">=").contains(operator))
      throw new IllegalArgumentException("Unknown operator: " + operator);

    List<String> values = new ArrayList<String>();
    for (Object operand : (JSONArray) condition.get("operands"))
    {
      JSONObject op = (JSONObject) operand;
      long type = Long.parseLong(op.get("type").toString());
      String value = op.get("value") == null ? "" : op.get("value").toString().trim();
      // Only types 102 and 103 add values; the 101 key operand adds none.
      if (type == 102)
      {
        // Example: "('1','2')" loses its parentheses, splits into '1' and '2', and each is
        // unquoted to 1 and 2; blank items are skipped.
        if (value.startsWith("(") && value.endsWith(")"))
          value = value.substring(1, value.length() - 1);
        for (String v : value.split(","))
          if (!v.trim().equals(""))
            values.add(unquote(v.trim()));
      }
      else if (type == 103)
        values.add(unquote(value));
    }
    if (values.isEmpty())
      throw new IllegalArgumentException("Filter without a value: " + key);

    // Numeric OS values are swapped for names through getOSName; values already given as names
    // stay.
    if (key.equals("os"))
    {
      // the OS list of /nvCustomReportMetaData (CROSList) gives OS ids; the sessions hold the name
      NVReportQuery names = new NVReportQuery();
      for (int i = 0; i < values.size(); i++)
        if (values.get(i).matches("\\d+"))
          values.set(i, names.getOSName(Integer.parseInt(values.get(i))));
    }

    // Segment values must parse as integers; the comma-separated text from getSegmentList replaces
    // them, and every negative operator becomes NOT IN, every other IN.
    if (key.equals("usersegment"))
    {
      // the sessions whose mask holds any of the segments
      int[] segments = new int[values.size()];
      for (int i = 0; i < segments.length; i++)
        segments[i] = Integer.parseInt(values.get(i));
      values = Arrays.asList(NVUtils.getSegmentList(NVDataContainer.getUserSegmentMaskValue(), segments).split(","));
      operator = operator.startsWith("NOT") || operator.equals("!=") || operator.equals("<>") ? "NOT IN" : "IN";
    }

    // Text dimensions bind strings; others bind Long, so a non-numeric value there throws
    // NumberFormatException and becomes the report's errorString.
    boolean text = (Boolean) dim[2];
    StringBuilder placeholders = new StringBuilder();
    for (String v : values)
    {
      placeholders.append(placeholders.length() > 0 ? ",?" : "?");
      params.add(text ? v : (Object) Long.parseLong(v));
    }
    // Matches both IN and NOT IN.
    if (operator.endsWith("IN"))
      return column + " " + operator + " (" + placeholders + ")";
    // Comparison operators take one value, so "=" with a two-item list throws.
    if (values.size() != 1)
      throw new IllegalArgumentException("Operator " + operator + " takes one value: " + key);
    return column + " " + operator + " ?";
  }

  /**
   * Strips one pair of single quotes and turns doubled quotes into one: 'a''b' becomes a'b; a lone
   * ' is left as is.
   */
  private static String unquote(String value)
  {
    if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'"))
      return value.substring(1, value.length() - 1).replace("''", "'");
    return value;
  }

  private ResultSet runQuery(String sql, List<Object> params) throws Exception
  {
    Connection conn = DBConnectionManager.getConnection();
    PreparedStatement ps = conn.prepareStatement(sql);
    // Binds in list order to 1-based positions, the order in which buildQuery added them.
    for (int i = 0; i < params.size(); i++)
      ps.setObject(i + 1, params.get(i));
    return DBConnectionManager.executeQuery(conn, ps);
  }

  private Object toValue(Object value, String kind, NVReportQuery names)
  {
    // A SQL null stays null for every kind, including the Date column.
    if (value == null)
      return null;
    if (kind.equals("date"))
    {
      // Bucket starts are epoch seconds, so 7200 becomes 7200000 ms before formatting or
      // returning.
      long ms = ((Number) value).longValue() * 1000;
      return dateColumnFlag ? ExecutionDateTime.convertDateTimeStampToFormattedString(ms, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset()) : (Object) ms;
    }
    if (kind.equals("metric"))
      return value instanceof BigDecimal ? (Object) ((BigDecimal) value).doubleValue() : value;
    // Non-numeric dimension values, such as device or OS text, come back as strings without
    // lookup.
    if (!(value instanceof Number))
      return value.toString();
    int id = ((Number) value).intValue();
    // Kind "dim:3" gives code 3, LOCATION_NAME; NO_LOOKUP numbers such as navtype are returned
    // unchanged.
    switch (Integer.parseInt(kind.substring(4)))
    {
      case PAGE_NAME: return names.getPageName(id);
      case BROWSER_NAME: return names.getBrowserName(id);
      case LOCATION_NAME: return names.getLocationUsingLocationId(id);
      case CHANNEL_NAME: return names.getChannelName(id);
      case ACCESS_NAME: return names.getAccessName(id);
      case SCREEN_NAME: return names.getScreenResolutionUsingId(id);
      case STORE_NAME: return names.getConvertIdToStoreName(id);
      default: return value;
    }
  }
}
