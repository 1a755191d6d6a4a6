/*
 * Turns a JSON filter into a parameterized query over the client's page navigation aggregate
 * table, then folds the grouped rows into one page tree per dimension value. getPathAnalysisData
 * parses the filter and calls executePathQuery, which builds the SQL and binds its values in the
 * order their ? marks appear. getPathDataSet reads the ResultSet once into a list, makes one pass
 * to rank dimension values by entry sessions and a second to hang each row under its parent page.
 * Failures at any step come back as an error string on the returned NVRestStructure, not as an
 * exception.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVTimeFilter;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.model.NVPathAnalysisFilter;
import com.dorrerio.nv.webapi.model.NVRestStructure;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.postgresql.util.PSQLException;

/**
 * Navigation path analysis (/navigationpathanalysis) over the page navigation aggregate table:
 * for each value of the chosen dimension (dimType: 0 browser, 1 location, 4 referrer, others as
 * stored) the tree of pages that sessions entered on and went on to, with visits, drops (sessions
 * that ended on the page) and proceeds at every step. The dimension values with the most entry
 * sessions come first, up to the filter's threshold; the rest are joined under "Others". Where
 * NVViewPathAnalysis follows the paths through one page, this follows every path, with page and
 * dimension names filled in.
 */
public class NVPathAnalysis
{
  String className = "NVPathAnalysis";

  Gson gson = new Gson();

  public NVRestStructure getPathAnalysisData(String filterCriteria)
  {
    Log.debugLog(className, "getPathAnalysisData", "", "", "Method Start");
    NVRestStructure nvRestStructure = new NVRestStructure();
    try
    {
      // The same JSON object feeds the filter and, from its timeFilter member, the time range; a
      // body that is not a JSON object fails the cast and ends in the Internal Server Error reply.
      JsonObject jsonObject = (JsonObject) new JsonParser().parse(filterCriteria);
      NVPathAnalysisFilter filterObj = gson.fromJson(jsonObject, NVPathAnalysisFilter.class);
      NVTimeFilter timeFilter = gson.fromJson(jsonObject.getAsJsonObject("timeFilter"), NVTimeFilter.class);
      filterObj.parseDimVal();

      long startTime = timeFilter.getStartTimeStampRelToCavEpoch();
      long endTime = timeFilter.getEndTimeStampRelToCavEpoch();
      ResultSet rs = executePathQuery(startTime, endTime, filterObj);
      nvRestStructure.setData(gson.toJson(getPathDataSet(rs, filterObj)));
    }
    catch (SQLTimeoutException | PSQLException e)
    {
      // This catch has to stay ahead of the SQLException one because both types extend it; only a
      // message that mentions timeout gets the shorter-duration hint.
      Log.stackTraceLog(className, "getPathAnalysisData", "", "", "Exception - ", e);
      if (e.getMessage() != null && e.getMessage().contains("timeout"))
        nvRestStructure.setError("Error: DB Query Timeout. Try for smaller duration.");
      else
        nvRestStructure.setError("Error: DB Query Failed.");
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "getPathAnalysisData", "", "", "Exception - ", e);
      nvRestStructure.setError("Error: DB Query Failed.");
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "getPathAnalysisData", "", "", "Exception - ", e);
      nvRestStructure.setError("Error: Internal Server Error");
    }
    return nvRestStructure;
  }

  private ResultSet executePathQuery(long startTime, long endTime, NVPathAnalysisFilter filterPojo) throws SQLException
  {
    // Browser and location values are stored as numbers and every other dimension as text; the
    // chosen column is used in the select list, the filter and the grouping.
    boolean numericDim = filterPojo.getDimType() == 0 || filterPojo.getDimType() == 1;
    String colName = numericDim ? "dimvalue_num" : "dimvalue_str";
    List<Object> params = new ArrayList<Object>();
    params.add(startTime);
    params.add(endTime);
    // params holds the bind values in the order their ? marks are added to query; each clause
    // below appends its marks and its values together, so the two stay in step.
    params.add((long) filterPojo.getDimType());

    String query = "select pageid, prevpageid, " + colName + ", sum(totalsession) as sessioncount, sum(exitsession) as exitcount, depth from nvpagenavigationaggregatetable_" + Config.getClientId()
        + " where timestamp >= ? and timestamp <= ? and dimtype = ?";

    if (filterPojo.getDimVal() != null)
    {
      if (numericDim)
        query += " and dimvalue_num in (" + placeholders(filterPojo.getDimVal().split(","), params) + ")";
      else
      {
        // Text dimensions match one case-insensitive LIKE pattern instead of an id list.
        query += " and lower(dimvalue_str) like lower(?)";
        params.add(likePattern(filterPojo.getDimVal()));
      }
    }
    if (filterPojo.getChannel() != null)
      query += " and channelid in (" + placeholders(filterPojo.getChannel().split(","), params) + ")";
    if (filterPojo.getUserSegment() != null)
    {
      // Segment ids are turned into mask values by getSegmentList, and the query filters on those
      // masks; a non-numeric id throws and ends as the generic error.
      String[] segments = filterPojo.getUserSegment().split(",");
      int[] segmentIds = new int[segments.length];
      for (int i = 0; i < segments.length; i++)
        segmentIds[i] = Integer.parseInt(segments[i].trim());
      String masks = NVUtils.getSegmentList(NVDataContainer.getUserSegmentMaskValue(), segmentIds);
      query += " and segmentmask in (" + placeholders(masks.split(","), params) + ")";
    }
    // parents (depth - 1) come before their children
    query += " group by " + colName + ", depth, pageid, prevpageid order by depth, prevpageid, pageid";

    String[] tableArr = {"nvpagenavigationaggregatetable"};
    // The text that gets prepared is what getStnQuery returns; the values are bound by position
    // only.
    String stnQuery = NVQueryTable.getStnQuery(query, startTime, endTime, tableArr);
    Log.debugLog(className, "executePathQuery", "", "", "query => " + stnQuery + ", parameters => " + params);

    Connection conn = DBConnectionManager.getConnection();
    PreparedStatement ps = conn.prepareStatement(stnQuery);
    for (int i = 0; i < params.size(); i++)
      ps.setObject(i + 1, params.get(i));

    long tStartQuery = System.currentTimeMillis();
    ResultSet rs = DBConnectionManager.executeQuery(conn, ps);
    Log.queryDurationLog(className, "executePathQuery", endTime - startTime, System.currentTimeMillis() - tStartQuery, stnQuery);
    return rs;
  }

  // the value is a LIKE pattern, sent as an SQL literal ('%text%') or bare
  static String likePattern(String dimVal)
  {
    // A value wrapped in single quotes is unwrapped and its doubled quotes undone, so 'it''s%'
    // becomes it's% while %chrome% passes unchanged; a lone quote is shorter than 2 and stays as
    // it is.
    String pattern = dimVal.trim();
    if (pattern.length() >= 2 && pattern.startsWith("'") && pattern.endsWith("'"))
      pattern = pattern.substring(1, pattern.length() - 1).replace("''", "'");
    return pattern;
  }

  // one "?" per value; the values (whole numbers) go to params
  static String placeholders(String[] values, List<Object> params)
  {
    StringBuilder sb = new StringBuilder();
    for (String value : values)
    {
      // For {"3", " 7"} this returns "?,?" and appends 3L and 7L; a non-numeric value throws
      // NumberFormatException.
      sb.append(sb.length() > 0 ? ",?" : "?");
      params.add(Long.parseLong(value.trim()));
    }
    return sb.toString();
  }

  private LinkedHashMap<String, DimNode> getPathDataSet(ResultSet rs, NVPathAnalysisFilter filterPojo) throws Exception
  {
    NVReportQuery nameQuery = new NVReportQuery();
    int dimType = filterPojo.getDimType();
    ArrayList<NVViewPathDTO> rows = new ArrayList<NVViewPathDTO>();
    HashMap<String, Long> entrySessions = new HashMap<String, Long>();

    while (rs.next())
    {
      NVViewPathDTO dtoObj = new NVViewPathDTO();
      dtoObj.setPageId(rs.getInt("pageid"));
      dtoObj.setPrevPageId(rs.getInt("prevpageid"));
      dtoObj.setSessionCount(rs.getLong("sessioncount"));
      dtoObj.setExitCount(rs.getLong("exitcount"));
      dtoObj.setDepth(rs.getInt("depth"));
      if (dimType == 0)
        dtoObj.setDimVal(nameQuery.getBrowserName(rs.getInt("dimvalue_num")));
      else if (dimType == 1)
        dtoObj.setDimVal(nameQuery.getLocationUsingLocationId(rs.getInt("dimvalue_num")));
      else if (dimType == 4)
      {
        String referrer = rs.getString("dimvalue_str");
        // Null or empty referrers share the label No Referrer; the others are URL-decoded before
        // use as names.
        dtoObj.setDimVal(referrer == null || referrer.equals("") ? "No Referrer" : URLDecoder.decode(referrer, "UTF-8"));
      }
      else
        dtoObj.setDimVal(rs.getString("dimvalue_str"));
      rows.add(dtoObj);

      // Only rows that open a path (previous page -2 at depth 1) count as entry sessions, summed
      // by resolved name, so ids that map to the same label add up.
      if (dtoObj.getPrevPageId() == -2 && dtoObj.getDepth() == 1)
        entrySessions.merge(dtoObj.getDimVal(), dtoObj.getSessionCount(), Long::sum);
    }

    // the dimension values with the most entry sessions keep their own tree, in that order
    ArrayList<Map.Entry<String, Long>> ranked = new ArrayList<Map.Entry<String, Long>>(entrySessions.entrySet());
    ranked.sort((a, b) -> b.getValue().compareTo(a.getValue()));
    LinkedHashMap<String, DimNode> dimNodes = new LinkedHashMap<String, DimNode>();
    // Each kept name goes in with a null value so the LinkedHashMap fixes the ranked order;
    // replacing the null later keeps that position, and Others, created in the second pass, lands
    // after them. A threshold of 0 sends every row to Others.
    for (int i = 0; i < ranked.size() && i < filterPojo.getThreshold(); i++)
      dimNodes.put(ranked.get(i).getKey(), null);

    // page node of each (dimension, depth, page), for the rows of the next depth to hang under
    HashMap<String, PageNode> pageNodes = new HashMap<String, PageNode>();
    for (NVViewPathDTO dtoObj : rows)
    {
      String dimName = dimNodes.containsKey(dtoObj.getDimVal()) ? dtoObj.getDimVal() : "Others";
      DimNode dimNode = dimNodes.get(dimName);
      if (dimNode == null)
      {
        dimNode = new DimNode();
        dimNode.dimName = dimName;
        dimNode.dimType = String.valueOf(dimType);
        dimNodes.put(dimName, dimNode);
      }

      HashMap<Integer, PageNode> siblings;
      // Either test makes a row a root here, while the entry count above needed both.
      if (dtoObj.getPrevPageId() == -2 || dtoObj.getDepth() == 1)
      {
        dimNode.totalVisit += dtoObj.getSessionCount();
        siblings = dimNode.pages;
      }
      else
      {
        // The parent key is dimension, previous depth and previous page id; rows come ordered by
        // depth, so a parent is registered before its children, and a row with no parent is
        // skipped along with its visits.
        PageNode parent = pageNodes.get(dimName + "_" + (dtoObj.getDepth() - 1) + "_" + dtoObj.getPrevPageId());
        if (parent == null)
          continue;
        siblings = parent.nextPage;
      }

      PageNode pageNode = siblings.get(dtoObj.getPageId());
      if (pageNode == null)
      {
        pageNode = new PageNode();
        pageNode.pageName = nameQuery.getPageName(dtoObj.getPageId());
        siblings.put(dtoObj.getPageId(), pageNode);
      }
      pageNode.totalVisit += dtoObj.getSessionCount();
      pageNode.totalDrop += dtoObj.getExitCount();
      // A row with 100 sessions and 30 exits adds 100 visits, 30 drops and 70 proceeds; rows that
      // reach the same node, such as several values folded into Others, accumulate.
      pageNode.totalProceed += dtoObj.getSessionCount() - dtoObj.getExitCount();
      // The key carries no parent, so when a page is reached at one depth from several parents,
      // the next depth's rows hang under the node registered last.
      pageNodes.put(dimName + "_" + dtoObj.getDepth() + "_" + dtoObj.getPageId(), pageNode);
    }
    return dimNodes;
  }
}
