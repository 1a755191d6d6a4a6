/*
 * Serves REST lookups of session, page, aggregate and waterfall data by building SQL text, running
 * it on a pooled connection and turning each result set into json-simple arrays or objects keyed
 * by column name. Every public fetch follows the same path: open a connection into the con field,
 * prepare and execute into pstmt or pstmtCount and rs, convert the rows, then release everything
 * in closeDBResources from a finally block. Because the connection, statements and result sets are
 * instance fields, calls on one instance must not overlap. Which session columns are hidden,
 * translated or kept depends on three static strings that getName loads from a sectioned config
 * file each time an instance is constructed.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.dto.NVSessionsDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The query builders and setQueryValues called below without qualification come from the
 * NVQueryStrings hierarchy.
 */
public class NVRestAPIHandler extends NVQueryStrings {
	private String className = "NVRestAPIHandler";
	NVQueryTable nvquerytable = new NVQueryTable();
	private Connection con;
	private PreparedStatement pstmt;
	private PreparedStatement pstmtCount;
	private ResultSet rs;
	private ResultSet rsCount;
	private NVSessionsDTO nvSessionsDTO;
	private NVReportQuery nvReportQueryObj;
	static BufferedReader br = null;
	/**
	 * Matches a section header such as "[ Fields ]": the trimmed line must be brackets around
	 * letters, digits, underscores and spaces only, and group 1 is the name, which parse trims
	 * again.
	 */
	private static final Pattern modulePattern = Pattern.compile("^\\[\\s*([\\w ]+)\\s*\\]$");
	/**
	 * Matches "key = value" lines; the key may contain spaces and the value must begin with a
	 * non-blank character, so a line like "KEY =" with nothing after it matches neither pattern
	 * and is skipped.
	 */
	private static final Pattern keyValuePattern = Pattern.compile("^([\\w ]+) *= *(\\S.*)$");

	/**
	 * Property keys read from each parsed config section to fill the three static field lists
	 * below.
	 */
	private static final String SESSIONINTERNAL_FIELDS = "SESSION_INTERNALFIELDS";
	private static final String SESSIONMETADATA_FIELDS = "SESSION_METADATAFIELDS";
	private static final String AGGREGATESESSION_FIELDS = "AGGREGATESESSION_FIELDS";

	/**
	 * Static, so a load done by any instance's constructor is seen by every instance; while they
	 * are empty, no column name counts as listed.
	 */
	private static String internalfields = "";
	private static String agginternalfields = "";
	private static String metadatafields = "";

	public NVRestAPIHandler(NVReportQuery nvReportQueryObj) {
		this.nvReportQueryObj = nvReportQueryObj;
		// Reloads the static field lists from disk on every construction, before any fetch can
		// run.
		getName();
	}

	public JSONArray getSessionDetails() {
		JSONArray resultJson = new JSONArray();
		final String METHOD_NAME = "getSessionDetails";
		Log.debugLog(className, METHOD_NAME, "", "", "Method starts");
		int skipRecords = 0;
		String sqlQueryCount = "";

		try {
			con = DBConnectionManager.getConnection();
			boolean queyBitStatus = true;
			String sqlQuery = "";
			// The filtered builder is used when an applied-filter array with entries is present or
			// an event id list is set; otherwise the unfiltered builder runs. Both receive the
			// same ordering clause, newest session start first, and the arguments 0 and 100.
			if (nvReportQueryObj.getAppliedFilters() != null && nvReportQueryObj.getAppliedFilters().length != 0 || nvReportQueryObj.getEventIdList() != "") {

				sqlQuery = createSessionFilterQuery(" SELECT * ", nvReportQueryObj, " order by sessionstarttime desc", skipRecords, 100, false, queyBitStatus);
			} else {
				sqlQuery = createSessionQueryWithoutFilter("SELECT * ", nvReportQueryObj, " order by sessionstarttime desc", skipRecords, 100, false);
			}
			// The main query is held in pstmtCount, which closeDBResources also closes.
			pstmtCount = con.prepareStatement(sqlQuery);
			setQueryValues(pstmtCount);
			rs = pstmtCount.executeQuery();
			resultJson = convertRSToCollection(rs);
			Log.debugLog(className, METHOD_NAME, "", "", " ");
		} catch (SQLException e) {
			Log.stackTraceLog(className, METHOD_NAME, "", "", "Exception : ", e);
		} finally {
			closeDBResources();
		}
		return resultJson;
	}

	/**
	 * Converts each row into one JSON object; which keys appear depends on the static
	 * internalfields and metadatafields strings, so getName must have run first.
	 */
	private JSONArray convertRSToCollection(ResultSet resulset) throws SQLException {
		final String METHOD_NAME = "convertRSToCollection";
		Log.debugLog(className, METHOD_NAME, "", "", "Method starts");
		JSONArray pageQueryList = new JSONArray();
		try {
			ResultSetMetaData resultMetaData = resulset.getMetaData();
			Log.debugLog(className, METHOD_NAME, "", "", "Method after");
			int numcolumn = resultMetaData.getColumnCount();
			Log.debugLog(className, METHOD_NAME, "", "", "numcolumn" + numcolumn);

			while (resulset.next()) {
				JSONObject nvStatsJSessionListObj = new JSONObject();
				for (int i = 1; i <= numcolumn; i++) {
					// A row's column falls into one of three cases: a value outside both lists is
					// copied as is; a value listed as metadata is replaced by a looked-up name
					// under a new key; a null value becomes "-" unless the column is internal.
					// Non-null internal columns are dropped.
					if (resulset.getString(i) != null) {
						// Membership is a substring test on the configured string, so a column
						// counts as listed whenever its name appears anywhere inside that text.
						if (!internalfields.contains(resultMetaData.getColumnName(i)) && !metadatafields.contains(resultMetaData.getColumnName(i))) {
							nvStatsJSessionListObj.put(resultMetaData.getColumnName(i), resulset.getString(i));
						} else if (metadatafields.contains(resultMetaData.getColumnName(i))) {
							switch (resultMetaData.getColumnName(i)) {
							case "locationid":
								// Metadata columns are parsed as integer ids before lookup; a
								// non-numeric value throws, which ends the conversion through the
								// catch blocks below.
								nvStatsJSessionListObj.put("location", nvReportQueryObj.getLocationUsingLocationId(Integer.parseInt(resulset.getString(i))));
								break;
							case "entrypageid":
								nvStatsJSessionListObj.put("Entrypage ", nvReportQueryObj.getPageName(Integer.parseInt(resulset.getString(i))));
								break;
							case "exitpageid":
								nvStatsJSessionListObj.put("Exitpage", nvReportQueryObj.getPageName(Integer.parseInt(resulset.getString(i))));
								break;
							case "browserid":
								nvStatsJSessionListObj.put("browser", nvReportQueryObj.getBrowserName(Integer.parseInt(resulset.getString(i))));
								break;
							case "channel":
								nvStatsJSessionListObj.put("channel", nvReportQueryObj.getChannelName(Integer.parseInt(resulset.getString(i))));
								break;
							// A metadata column not named in this switch produces no key in the
							// row object.
							default:
								System.out.println("default case");
							}
						}
					} else {
						if (!internalfields.contains(resultMetaData.getColumnName(i))) {
							nvStatsJSessionListObj.put(resultMetaData.getColumnName(i), "-");
						}
					}
				}
				pageQueryList.add(nvStatsJSessionListObj);
			}
		}

		catch (SQLException ex) {
			Log.stackTraceLog(className, METHOD_NAME, "", "", "Exception : ", ex);
		} catch (Exception ex) {
			Log.stackTraceLog(className, METHOD_NAME, "", "", "Exception : ", ex);
		}
		return pageQueryList;
	}

	public JSONArray getPageDetails(String filter, Long startTime, Long endTime, NVReportQuery nvquery) {
		JSONArray resultJson = new JSONArray();
		// Converts the query's millisecond bounds to seconds, dropping the remainder, then
		// subtracts the configured epoch offset; for example 1,700,000,000,500 ms becomes
		// 1,700,000,000 s, minus that offset.
		long startTimeInSeconds = nvquery.getStartTimeInMillis() / 1000 - Config.getCavEpochDiff();
		long endTimeInSeconds = nvquery.getEndTimeInMillis() / 1000 - Config.getCavEpochDiff();
		final String METHOD_NAME = "getPageDetails";
		Log.debugLog(className, METHOD_NAME, "", "", "Method starts" + filter + "startTime  " + startTimeInSeconds + "endTime" + endTimeInSeconds);

		try {
			con = DBConnectionManager.getConnection();

			// These table names, with the range in seconds and the base page query, are handed to
			// getStnQuery, and the SQL it returns is what gets executed.
			String[] tables = { "nveventsrecordtable", "rumsessiontable", "rumpagetable" };
			String pageSqlQuery = nvquerytable.getStnQuery(createStorePageQueryForRest(startTimeInSeconds, endTimeInSeconds, filter, "100", "0", nvquery), startTimeInSeconds,
					endTimeInSeconds, tables);
			pstmt = con.prepareStatement(pageSqlQuery);
			// Parameters are bound after prepare and before execute, the same order used for the
			// session query.
			setQueryValues(pstmt);
			long tTime = System.currentTimeMillis();
			rs = pstmt.executeQuery();
			long queryExecutionTime = System.currentTimeMillis() - tTime;

			long timeTaken = endTimeInSeconds - startTimeInSeconds;
			Log.queryDurationLog(className, METHOD_NAME, timeTaken, queryExecutionTime, pageSqlQuery);
			// If no result set came back, the base page query is prepared and run directly without
			// the getStnQuery step.
			if (rs == null) {
				pstmt = con.prepareStatement(createStorePageQueryForRest(startTimeInSeconds, endTimeInSeconds, filter, "100", "0", nvquery));
				setQueryValues(pstmt);
				rs = pstmt.executeQuery();
			}
			resultJson = convertRSToCollectionForPage(rs);
		} catch (Exception e) {
			Log.stackTraceLog(className, METHOD_NAME, "", "", "Exception : ", e);
		} finally {
			closeDBResources();
		}
		return resultJson;
	}

	/**
	 * Unlike the session conversion, every column is kept and a null value is written as "-".
	 */
	private JSONArray convertRSToCollectionForPage(ResultSet resulset) throws SQLException {
		final String METHOD_NAME = "convertRSToCollectionForPage";
		Log.debugLog(className, METHOD_NAME, "", "", "Method starts");
		JSONArray pageQueryList = new JSONArray();
		try {
			ResultSetMetaData resultMetaData = resulset.getMetaData();
			Log.debugLog(className, METHOD_NAME, "", "", "Method after");
			int numcolumn = resultMetaData.getColumnCount();

			while (resulset.next()) {
				JSONObject nvStatsPageObj = new JSONObject();
				for (int i = 1; i <= numcolumn; i++) {
					if (resulset.getString(i) != null) {
						nvStatsPageObj.put(resultMetaData.getColumnName(i), resulset.getString(i));
					} else {
						nvStatsPageObj.put(resultMetaData.getColumnName(i), "-");
					}
				}
				pageQueryList.add(nvStatsPageObj);
			}
		}

		catch (Exception ex) {
			Log.stackTraceLog(className, METHOD_NAME, "", "", "Exception : ", ex);

		}
		return pageQueryList;
	}

	/**
	 * Closes statements and result sets, then the connection if still open. The fields keep their
	 * references afterwards, so a later call may close a statement again; JDBC treats closing an
	 * already closed statement as a no-op.
	 */
	private void closeDBResources() {
		final String METHOD_NAME = "closeDBResources";
		Log.debugLog(className, METHOD_NAME, "", "", "Method starts");
		try {
			if (pstmt != null) {
				pstmt.close();
			}
			if (rs != null) {
				rs.close();
			}

			if (pstmtCount != null) {
				pstmtCount.close();
			}

			if (rsCount != null) {
				rsCount.close();
			}
			if (con != null) {
				if (!con.isClosed()) {
					con.close();
				}

			}

		} catch (SQLException ex) {
			Log.stackTraceLog(className, METHOD_NAME, "", "", "Exception : ", ex);
		}
	}

	/**
	 * Reads the API config under the work environment path and copies the three field lists into
	 * the static fields.
	 */
	public static void getName() {
		String configPath = Config.getWorkEnvPath() + "/webapps/sys/ApiConfig.js";
		try {
			Path path = Paths.get(configPath);
			try (BufferedReader reader = Files.newBufferedReader(path, Charset.defaultCharset())) {

				// Sections come in sorted key order, with the unnamed "" section first, and each
				// pass reassigns all three fields, so the values kept are those of the section
				// visited last.
				for (Map.Entry<String, Map<String, String>> x : parse(reader).entrySet()) {

					String sec = x.getKey();
					Map<String, String> sectionFields = x.getValue();

					internalfields = sectionFields.get(SESSIONINTERNAL_FIELDS);
					metadatafields = sectionFields.get(SESSIONMETADATA_FIELDS);
					agginternalfields = sectionFields.get(AGGREGATESESSION_FIELDS);

				}
			}
		} catch (IOException e) {
			Log.stackTraceLog("NVRestAPIHandler", "getName", "", "", "Exception : ", e);
		}
	}

	/**
	 * Parses INI-style text into section name to key/value maps, both TreeMaps so iteration is
	 * sorted. For "[Fields]" then "SESSION_INTERNALFIELDS = a,b" the result is {"": {}, "Fields":
	 * {SESSION_INTERNALFIELDS: "a,b"}}. Lines matching neither pattern are ignored.
	 */
	private static Map<String, Map<String, String>> parse(BufferedReader reader) throws IOException {
		String line = "";
		boolean eof = false;
		Map<String, Map<String, String>> result = new TreeMap<>();

		Map<String, String> currentSectionProperties = new TreeMap<>();
		// Pairs that appear before any header are stored in this unnamed section.
		result.put("", currentSectionProperties);

		// The pass that reads null sets eof, turns the line into an empty string that is then
		// skipped, and the loop ends.
		while (eof == false) {
			line = reader.readLine();
			eof = (line == null);

			if (line == null) { // convert null to empty string
				line = "";
			}

			line = line.trim();

			if (!line.isEmpty()) {
				Matcher m = modulePattern.matcher(line);
				if (m.matches()) { // found section name
					String sectionName = m.group(1).trim();
					// A repeated header reuses the existing map, so its keys merge with the
					// earlier block, and a later duplicate key replaces the earlier value at the
					// put below.
					currentSectionProperties = result.get(sectionName);
					if (currentSectionProperties == null) {
						currentSectionProperties = new TreeMap<>();
						result.put(sectionName, currentSectionProperties);
					}

				} else {
					m = keyValuePattern.matcher(line);
					if (m.matches()) {
						String key = m.group(1).trim();
						String val = m.group(2).trim();

						currentSectionProperties.put(key, val);

					}

				}
			}
		}

		return result;
	}

	public JSONArray getAggregateSessionDetails(String filter, long startTimeMillis, long endTimeMillis, NVReportQuery nvquery) {
		// The range comes from nvquery and not from the millisecond parameters, using the same
		// seconds-and-offset conversion as getPageDetails.
		long startTime = nvquery.getStartTimeInMillis() / 1000 - Config.getCavEpochDiff();
		long endTime = nvquery.getEndTimeInMillis() / 1000 - Config.getCavEpochDiff();
		JSONArray resultJson = new JSONArray();
		final String METHOD_NAME = "getAggregateSessionDetails";
		Log.debugLog(className, METHOD_NAME, "", "", "Method starts" + filter + "startTime  " + startTime + "endTime" + endTime);
		int skipRecords = 0;
		String sqlQueryCount = "";

		try {
			con = DBConnectionManager.getConnection();

			String[] tables = { "nvsessionaggregatetable" };
			// The filter text is passed unchanged into the aggregate SQL and then through
			// getStnQuery with the aggregate table name.
			String sqlQuery = nvquerytable.getStnQuery(createAggregateFilterQuery(startTime, endTime, filter), startTime, endTime, tables);
			pstmt = con.prepareStatement(sqlQuery);
			long tTime = System.currentTimeMillis();
			rs = pstmt.executeQuery();
			long queryExecutionTime = System.currentTimeMillis() - tTime;

			long timeTaken = endTime - startTime;
			Log.queryDurationLog(className, METHOD_NAME, timeTaken, queryExecutionTime, sqlQuery);
			if (rs == null) {
				pstmt = con.prepareStatement(createAggregateFilterQuery(startTime, endTime, filter));
				rs = pstmt.executeQuery();
			}
			resultJson = convertRSToCollectionForAggreagateSession(rs);

		} catch (Exception e) {
			Log.stackTraceLog(className, METHOD_NAME, "", "", "Exception : ", e);
		} finally {
			closeDBResources();
		}
		return resultJson;
	}

	/**
	 * Keeps every column except those whose names occur in agginternalfields; nulls become "-".
	 */
	private JSONArray convertRSToCollectionForAggreagateSession(ResultSet resulset) throws SQLException {
		final String METHOD_NAME = "convertRSToCollectionForAggreagateSession";
		Log.debugLog(className, METHOD_NAME, "", "", "Method starts");
		JSONArray sessionQueryList = new JSONArray();
		try {
			ResultSetMetaData resultMetaData = resulset.getMetaData();
			Log.debugLog(className, METHOD_NAME, "", "", "Method after");
			int numcolumn = resultMetaData.getColumnCount();

			while (resulset.next()) {
				JSONObject nvStatsAggreateSessionObj = new JSONObject();
				for (int i = 1; i <= numcolumn; i++) {
					if (resulset.getString(i) != null) {
						if (!agginternalfields.contains(resultMetaData.getColumnName(i))) {
							nvStatsAggreateSessionObj.put(resultMetaData.getColumnName(i), resulset.getString(i));
						}
					} else {
						if (!agginternalfields.contains(resultMetaData.getColumnName(i))) {
							nvStatsAggreateSessionObj.put(resultMetaData.getColumnName(i), "-");
						}
					}
				}
				sessionQueryList.add(nvStatsAggreateSessionObj);
			}

		}

		catch (Exception ex) {
			Log.stackTraceLog(className, METHOD_NAME, "", "", "Exception : ", ex);

		}
		return sessionQueryList;
	}

	/**
	 * Builds one summary row over the time range. The query text is appended directly after the
	 * end bound with no separator, so it must be empty or begin with its own clause such as " and
	 * ...". Response time is a count-weighted mean: rows with avg 100 count 2 and avg 200 count 8
	 * give (200+1600)/10 = 180, and 0 when there are no counts.
	 */
	public String createAggregateFilterQuery(long startDate, long endDate, String query) {
		String sqlQuery = "select sum(pagecount) as pagecount, avg(session_per_min ) as session_per_min, sum(total_session) as  total_session, avg(bounce_session_per_min) as bounce_session_per_min, sum(total_bounce_session) as total_bounce_session, avg(newuser_session_per_min) as newuser_session_per_min, sum(total_new_user_session) as total_new_user_session, avg(avg_session_duration) as avg_session_duration,avg(avg_nop_in_session) as avg_nop_in_session, avg(pages_per_sec) as pages_per_sec, sum(orderamount) as orderamount,sum(no_of_order) as no_of_order, sum(BPcompleted) as BPcompleted, case when sum(responsetime_count)>0 then sum(responsetime_avg * responsetime_count)/sum(responsetime_count) else 0 end as responsetime from nvsessionaggregatetable_"
				+ Config.getClientId() + " where timestamp >=" + startDate + " and timestamp <" + endDate + "" + query;
		Log.debugLogAlways(className, "createAggregateFilterQuery", "", "", "Query - " + sqlQuery);
		return sqlQuery;
	}

	/**
	 * Joins the session and page tables on sid and selects one page instance's timing columns;
	 * both ids are written into the SQL text.
	 */
	public String createQueryForWaterFall(BigDecimal sessionId, int pageInstance) {
		String sqlQuery = "select sessionstarttime , sessionendtime, contentloadtime,timetoload,navigationstarttime,pageid  from rumsessiontable_" + Config.getClientId() + " a inner join rumpagetable_"
				+ Config.getClientId() + " b " + "on a.sid = b.sid where a.sid=" + sessionId + " and b.pageinstance=" + pageInstance;
		Log.debugLogAlways(className, "createQueryForWaterFall", "", "", "Query - " + sqlQuery);
		return sqlQuery;
	}

	public JSONArray getAggregatePageDetails(String filter, long startTimeMillis, long endTimeMillis, NVReportQuery nvquery) {
		// Same range conversion as the other aggregate fetch; the millisecond parameters are not
		// read.
		long startTime = nvquery.getStartTimeInMillis() / 1000 - Config.getCavEpochDiff();
		long endTime = nvquery.getEndTimeInMillis() / 1000 - Config.getCavEpochDiff();
		JSONArray resultJson = new JSONArray();
		final String METHOD_NAME = "getAggregatePageDetails";
		Log.debugLog(className, METHOD_NAME, "", "", "Method starts" + filter + "startTime  " + startTime + "endTime" + endTime);
		int skipRecords = 0;
		String sqlQueryCount = "";

		try {
			con = DBConnectionManager.getConnection();
			String[] tables = { "nvpageaggregatetable" };
			String sqlQuery = nvquerytable.getStnQuery(createAggregatePageFilterQuery(startTime, endTime, filter), startTime, endTime, tables);
			pstmt = con.prepareStatement(sqlQuery);
			long tTime = System.currentTimeMillis();
			rs = pstmt.executeQuery();
			long queryExecutionTime = System.currentTimeMillis() - tTime;
			long timeTaken = endTime - startTime;
			Log.queryDurationLog(className, METHOD_NAME, timeTaken, queryExecutionTime, sqlQuery);
			if (rs == null) {
				pstmt = con.prepareStatement(createAggregatePageFilterQuery(startTime, endTime, filter));
				rs = pstmt.executeQuery();

			}
			// Page aggregates have no internal-field filtering; every column is returned.
			resultJson = convertRSToCollectionForAggreagatePage(rs);

		} catch (Exception e) {
			Log.stackTraceLog(className, METHOD_NAME, "", "", "Exception : ", e);
		} finally {
			closeDBResources();
		}
		return resultJson;
	}

	private JSONArray convertRSToCollectionForAggreagatePage(ResultSet resulset) throws SQLException {
		final String METHOD_NAME = "convertRSToCollectionForAggreagatePage";
		Log.debugLog(className, METHOD_NAME, "", "", "Method starts");
		JSONArray sessionQueryList = new JSONArray();
		try {
			ResultSetMetaData resultMetaData = resulset.getMetaData();
			Log.debugLog(className, METHOD_NAME, "", "", "Method after");
			int numcolumn = resultMetaData.getColumnCount();

			while (resulset.next()) {
				JSONObject nvStatsAggreatePageObj = new JSONObject();
				for (int i = 1; i <= numcolumn; i++) {
					if (resulset.getString(i) != null) {
						nvStatsAggreatePageObj.put(resultMetaData.getColumnName(i), resulset.getString(i));
					} else {
						nvStatsAggreatePageObj.put(resultMetaData.getColumnName(i), "-");
					}
				}
				sessionQueryList.add(nvStatsAggreatePageObj);
			}

		}

		catch (Exception ex) {
			// The error is logged under the session conversion's method name.
			Log.stackTraceLog(className, "convertRSToCollectionForAggreagateSession", "", "", "Exception : ", ex);

		}
		return sessionQueryList;
	}

	public String createAggregatePageFilterQuery(long startDate, long endDate, String query) {

		// The inner query sums avg times count and the counts for each timing metric across the
		// range, and the outer query divides them to get count-weighted averages; for example avg
		// 50 count 4 and avg 80 count 6 give (200+480)/10 = 68. As in the session aggregate, the
		// query text must be empty or start with its own clause.
		String sqlQuery = "with detail as (select sum(Timetoload_avg * Timetoload_count) as total, sum(Timetoload_count) as count, sum(timetodomcomplete_avg * timetodomcomplete_count) as comptotal, sum(timetodomcomplete_count) as compcount , sum(firstbytetime_avg * firstbytetime_count) as bytetotal, "
				+ "sum(firstbytetime_count) as bytecount, sum(Contentloadtime_avg * Contentloadtime_count) as contenttotal, sum(Contentloadtime_count) as contentcount, sum(Loadeventtime_avg * Loadeventtime_count) as letotal, sum(Loadeventtime_count) as lecount, "
				+ "sum(Redirectiontime_avg * Redirectiontime_count) as redtotal, sum(Redirectiontime_count) as redcount , sum(Cachelookuptime_avg * Cachelookuptime_count) as cachetotal, sum(Cachelookuptime_count) as cachecount, "
				+ "sum(Dnstime_avg*Dnstime_count) as dnstotal, sum(Dnstime_count) as dnscount, sum(connectiontime_avg*connectiontime_count) as connectiontotal, sum(connectiontime_count) as conncount, "
				+ "sum(Secureconnectiontime_avg * Secureconnectiontime_count) as sectotal, sum(Secureconnectiontime_count) as seccount, sum(domprocessingtime_avg * domprocessingtime_count) as domtotal , sum(domprocessingtime_count) as domcount, "
				+ "sum(frontendnetwork_avg * frontendnetwork_count) as fronttotal, sum(frontendnetwork_count) as frontcount , sum(serverresponsetime_avg*serverresponsetime_count) as servertotal, sum(serverresponsetime_count) as servercount , "
				+ "sum(network_avg*network_count) as networktotal, sum(network_count) as netwkcount from nvpageaggregatetable_" + Config.getClientId() + " where timestamp >= +" + startDate + " and timestamp <" + endDate
				+ "" + query + ") select total/count as AVGtimetoload, comptotal/compcount as AVGTimetodomcomplete, bytetotal/bytecount as AVGFirstBytetime, contenttotal/contentcount as AVGContentLoadTime, "
				+ "letotal/lecount as AVGLoadEventTime, redtotal/redcount as AVGRedirectionTime, cachetotal/cachecount as AVGCacheLookupTime, dnstotal/dnscount as AVGDnstime, connectiontotal/conncount as AVGConnectionTime, "
				+ "sectotal/seccount as AVGSecureConnectionTime, domtotal/domcount as AVGDOMTime, fronttotal/frontcount as AVGFRONTENDNetworkTime, servertotal/servercount as AVGSErverResponsetime, networktotal/netwkcount as AVGNetworkTime "
				+ "from detail ";

		Log.debugLogAlways(className, "createAggregatePageFilterQuery", "", "", "Query - " + sqlQuery);
		return sqlQuery;
	}

	public JSONObject getWaterfallDetails(BigDecimal sid, int pageinstance) {
		JSONObject resultJson = new JSONObject();
		final String METHOD_NAME = "getWaterfallDetails";
		Log.debugLog(className, METHOD_NAME, "", "", "Method starts sid" + sid + "pageinstance  " + pageinstance);
		try {
			con = DBConnectionManager.getConnection();

			// No parameters are bound here because the waterfall query has its values written into
			// the SQL text.
			pstmt = con.prepareStatement(createQueryForWaterFall(sid, pageinstance));
			rs = pstmt.executeQuery();
			resultJson = convertRSToCollectionForWaterFallRaw(rs);

		} catch (Exception e) {
			Log.stackTraceLog(className, METHOD_NAME, "", "", "Exception : ", e);
		} finally {
			closeDBResources();
		}
		return resultJson;
	}

	private JSONObject convertRSToCollectionForWaterFallRaw(ResultSet resulset) throws SQLException {
		final String METHOD_NAME = "convertRSToCollectionForWaterFallRaw";
		Log.debugLog(className, METHOD_NAME, "", "", "Method starts");
		JSONObject waterfallDetails = new JSONObject();
		try {
			ResultSetMetaData resultMetaData = resulset.getMetaData();
			Log.debugLog(className, METHOD_NAME, "", "", "Method after");
			int numcolumn = resultMetaData.getColumnCount();

			// Every row writes into the same object, so when several rows match, the last row's
			// values remain; with no rows the object stays empty.
			while (resulset.next()) {

				for (int i = 1; i <= numcolumn; i++) {
					if (resulset.getString(i) != null) {
						waterfallDetails.put(resultMetaData.getColumnName(i), resulset.getString(i));
					} else {
						waterfallDetails.put(resultMetaData.getColumnName(i), "-");
					}
				}
			}

		}

		catch (Exception ex) {
			Log.stackTraceLog(className, METHOD_NAME, "", "", "Exception : ", ex);

		}
		return waterfallDetails;
	}
}
