/*
 * Turns JDBC result sets from session-page and native-app crash queries into lists of DTOs,
 * mapping id columns to display names through NVReportQuery and epoch numbers to formatted text
 * through NVUtils. For crashes, the request methods convert millisecond times to shifted seconds,
 * build SQL with the inherited createCrash* builders, pass it through NVQueryTable.getStnQuery
 * together with the crash and mobile-session table names, run it on a connection from
 * DBConnectionManager, and always release resources in closeDBResources. Failures are logged and
 * reported through the caller's NVRestStructure error field rather than thrown.
 * convertSessionPageRSToCollection instead takes a result set the caller has already executed and
 * still owns.
 */
package com.dorrerio.nv.webapi.db;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.db.NVQueryStrings;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.model.NVCrashRequestPageDTO;
import com.dorrerio.nv.webapi.model.NVRestStructure;
import com.dorrerio.nv.webapi.model.NVSessionPagesDTO;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.postgresql.util.PSQLException;

public class NVDataBaseHandler extends NVQueryStrings {
	/**
	 * Tag passed to every Log call so entries can be traced to this handler.
	 */
	private static String className = "NVDataBaseHandler";
	/**
	 * Lookup helper created once per handler and reused by every row conversion to turn numeric
	 * ids into names.
	 */
	private NVReportQuery nvReportQuery = null;
	private NVUtils nvUtils = null;
	private NVQueryTable nvquerytable = null;

	public NVDataBaseHandler() {
		nvReportQuery = new NVReportQuery();
		nvUtils = new NVUtils();
		nvquerytable = new NVQueryTable();
	}

	/**
	 * use to convert resultset into NVSessionPagesDTO collection
	 * 
	 * @param rs
	 * @return
	 */
	public List<NVSessionPagesDTO> convertSessionPageRSToCollection(ResultSet rs) {
		// Builds one DTO per row, matching each column by its metadata name. Columns not listed in
		// the switch are silently ignored. Numeric columns go through parseInt or parseLong, so a
		// null or non-numeric value there throws NumberFormatException, which the SQLException
		// catch does not stop and which reaches the caller.
		List<NVSessionPagesDTO> userDTOList = new ArrayList<NVSessionPagesDTO>();
		NVSessionPagesDTO userDTO = null;
		String columnName;
		String colValue;

		try {
			ResultSetMetaData rsmd = rs.getMetaData();

			while (rs.next()) {
				userDTO = new NVSessionPagesDTO();
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					columnName = rsmd.getColumnName(i);
					// Every column is read as text and converted inside its case, so the same
					// string feeds both plain setters and id lookups.
					colValue = rs.getString(columnName);

					switch (columnName) {
					case "sid":
						userDTO.setSessionId(colValue);
						break;
					case "sessionstarttime":
						// Epoch value is rendered with the fixed pattern HH:mm:ss MM/dd/yy; the
						// same pattern is used for end, expiry and navigation start times.
						userDTO.setSessionstarttime(nvUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy",
								Long.parseLong(colValue)));
						break;
					case "sessionendtime":
						userDTO.setSessionendtime(nvUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy",
								Long.parseLong(colValue)));
						break;
					case "entrypageid":
						userDTO.setEntrypage(nvReportQuery.getPageName(Integer.parseInt(colValue)));
						break;
					case "exitpageid":
						userDTO.setExitpage(nvReportQuery.getPageName(Integer.parseInt(colValue)));
						break;
					case "duration":
						userDTO.setDuration((colValue));
						break;
					case "clientip":
						userDTO.setClientip(colValue);
						break;
					case "locationid":
						userDTO.setLocation(nvReportQuery.getLocationUsingLocationId(Integer.parseInt(colValue)));
						break;
					case "loginid":
						userDTO.setLoginid((colValue));
						break;
					case "eventlist":
						// A null event list becomes an empty string, so getEventsName is only
						// called with real text.
						if (colValue != null)
							userDTO.setEvent(nvReportQuery.getEventsName(colValue));
						else
							userDTO.setEvent("");
						break;
					case "browserid":
						userDTO.setBrowser(nvReportQuery.getBrowserName(Integer.parseInt(colValue)));
						break;
					case "monitorcolordepth":
						userDTO.setMonitorcolordepth((colValue));
						break;
					case "accesstype":
						userDTO.setAccesstype(colValue);
						break;
					case "monitorpixeldepth":
						userDTO.setMonitorpixeldepth((colValue));
						break;
					case "platform":
						userDTO.setPlatform((colValue));
						break;
					case "useragent":
						userDTO.setUseragent((colValue));
						break;
					case "screenresolution":
						userDTO.setScreenresolution(
								nvReportQuery.getScreenResolutionUsingId(Integer.parseInt(colValue)));
						break;

					case "browserplugins":
						userDTO.setBrowserplugins((colValue));
						break;
					case "browserlanguage":
						userDTO.setBrowserlanguage((colValue));
						break;
					case "browsercname":
						userDTO.setBrowsercname((colValue));
						break;
					case "donottrack":
						userDTO.setDonottrack((colValue));
						break;
					case "devicetype":
						userDTO.setDevicetype((colValue));
						break;
					case "mobileappversion":
						userDTO.setMobileappversion((colValue));
						break;
					case "mobileosversion":
						userDTO.setMobileosversion(colValue);
						break;
					case "trnum":
						userDTO.setTrnum(Integer.parseInt(colValue));
						break;
					case "clientsessionid1":
						userDTO.setAppsessionid(colValue);
						break;
					case "clientsessionid2":
						userDTO.setClientsessionid2(colValue);
						break;
					case "channel":
						userDTO.setChannel(nvReportQuery.getChannelName(Integer.parseInt(colValue)));
						break;
					case "sessionexpirytime":
						userDTO.setSessionexpirytime(nvUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy",
								Long.parseLong(colValue)));
						break;
					case "pagecount":
						userDTO.setPagecount(Integer.parseInt(colValue));
						break;
					case "tabid":
						// Null, the literal text "null" and an empty string all become -1 before
						// parsing, e.g. "" -> "-1" -> tab id -1, so a missing tab never throws.
						if (colValue == null) {
							colValue = "-1";
						}
						if (colValue.equals("null") || colValue.equals("")) {
							colValue = "-1";
						}
						userDTO.setTabid(Integer.parseInt(colValue));
						break;
					case "storeid":
						userDTO.setStoreid(Integer.parseInt(colValue));
						break;
					case "terminalid":
						userDTO.setTerminalid(Integer.parseInt(colValue));
						break;
					case "ordertotal":
						userDTO.setOrdertotal(Integer.parseInt(colValue));
						break;
					case "ff1":
						userDTO.setFf1(colValue);
						break;
					case "ff2":
						if (colValue != null) {
							userDTO.setFf2(colValue.replaceAll("\"", "\\\""));
						} else {
							// A null ff2 is stored as "{}" so the field always holds object-shaped
							// text.
							userDTO.setFf2("{}");
						}
						break;
					case "ff3":
						userDTO.setFf3(colValue);
						break;
					case "interestingsessionflag":
						userDTO.setInterestingSessionFlag(Long.parseLong(colValue));
						break;
					case "interestingpageflag":
						userDTO.setInterestingPageFlag(Long.parseLong(colValue));
						break;
					case "pageinstance":
						userDTO.setPageinstance(Integer.parseInt(colValue));
						break;
					case "navigationstarttime":
						userDTO.setNavigationstarttimestamp(Long.parseLong(colValue));
						// Keeps both the raw number and its formatted text for navigation start.
						userDTO.setNavigationstarttime(nvUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy",
								Long.parseLong(colValue)));
						break;
					case "redirectioncount":
						userDTO.setRedirectioncount(Long.parseLong(colValue));
						break;
					case "redirectionduration":
						userDTO.setRedirectionduration(Long.parseLong(colValue));
						break;
					case "cachelookuptime":
						userDTO.setCachelookuptime(Long.parseLong(colValue));
						break;
					case "fetchtime":
						userDTO.setFetchtime(Long.parseLong(colValue));
						break;
					case "dnstime":
						userDTO.setDnstime(Long.parseLong(colValue));
						break;
					case "connectiontime":
						userDTO.setConnectiontime(Long.parseLong(colValue));
						break;
					case "secureconnectiontime":
						userDTO.setSecureconnectiontime(Long.parseLong(colValue));
						break;
					case "firstbytetime":
						userDTO.setFirstbytetime(Long.parseLong(colValue));
						break;
					case "responsetime":
						userDTO.setResponsetime(Long.parseLong(colValue));
						break;
					case "unloadtime":
						userDTO.setUnloadtime(Long.parseLong(colValue));
						break;
					case "domtime":
						userDTO.setDomtime(Long.parseLong(colValue));
						break;
					case "dominteractivetime":
						// Empty or null values are skipped, leaving the DTO's default, and a parse
						// failure is only logged so the rest of the row still converts; the paint,
						// input-delay and interactive cases below follow the same rule.
						try {
							if (colValue != null && !colValue.equals("")) {
								userDTO.setDomInteractiveTime(Long.parseLong(colValue));
							}
						} catch (Exception e1) {
							Log.stackTraceLog(className, "", "", "", "Exception - ", e1);
						}
						break;
					case "contentloadtime":
						userDTO.setContentloadtime(Long.parseLong(colValue));
						break;
					case "loadeventtime":
						userDTO.setLoadeventtime(Long.parseLong(colValue));
						break;
					case "timetoload":
						userDTO.setTimetoload(Long.parseLong(colValue));
						break;
					case "timetodomcomplete":
						userDTO.setTimetodomcomplete(Long.parseLong(colValue));
						break;
					case "pageid":
						userDTO.setPagename(nvReportQuery.getPageName(Integer.parseInt(colValue)));
						break;
					case "flowpathinstance":
						userDTO.setFlowpathinstance(colValue);
						// The same column value fills two fields: the text flowpath instance and
						// the numeric perceived render time.
						userDTO.setPerceivedRenderTime(Long.parseLong(colValue));
						break;
					case "httpresponsecode":
						userDTO.setHttpresponsecode(Integer.parseInt(colValue));
						break;
					case "navigationtype":
						userDTO.setNavigationtype(Long.parseLong(colValue));
						break;
					case "referrer":
						userDTO.setReferrer(colValue);
						break;
					case "url":
						userDTO.setUrl(colValue);
						break;
					case "hostname":
						userDTO.setHostname(colValue);
						break;
					case "status":
						userDTO.setStatus(Integer.parseInt(colValue));
						break;
					case "cookie":
						userDTO.setCookie(colValue);
						break;
					case "partitionid":
						userDTO.setPartitionId(Long.parseLong(colValue));
						break;
					case "segmentmask":
						userDTO.setUserSegment(colValue);
						break;
					case "navtype":
						userDTO.setNavType(Integer.parseInt(colValue));
						break;
					case "sessionflag":
						userDTO.setSessionFlag(Long.parseLong(colValue));
						break;
					case "bandwidth":
						userDTO.setBandWidth(colValue);
						break;
					case "bytesin":
						userDTO.setBytesIn(colValue);
						break;
					case "flowpathinstances":
						String flowPathId = "";
						// The driver may return this column as a java.sql.Array or as plain text.
						// An array is joined into brace form, e.g. [12, 34] -> "{12,34}". Either
						// form then has its braces stripped, giving "12,34". A null column leaves
						// the flowpath id unset.
						Object object = rs.getObject("flowpathinstances");
						String dbFlowPathInstance = rs.getString("flowpathinstances");
						if (object instanceof java.sql.Array) {
							Array sqlArray = (Array) object;
							Object[] value = (Object[]) sqlArray.getArray();

							flowPathId = "";
							flowPathId += "{";
							for (int index = 0; index < value.length; index++) {
								if (index != 0) {
									flowPathId += ",";
								}
								flowPathId += value[index] + "";
							}
							flowPathId += "}";
							dbFlowPathInstance = flowPathId;
						} else if (dbFlowPathInstance != null) {
							dbFlowPathInstance = dbFlowPathInstance.toString();
						}
						if (dbFlowPathInstance != null)
							userDTO.setFlowpathid(dbFlowPathInstance.replace("{", "").replace("}", ""));
						break;
					case "contype":
						userDTO.setConType(colValue);
						break;
					case "transactionid":
						try {
							userDTO.setTransactionid(colValue);
						} catch (Exception e1) {
							Log.stackTraceLog(className, "", "", "", "Exception - ", e1);
						}
						break;
					case "firstpaint":
						try {
							if (colValue != null && !colValue.equals("")) {
								userDTO.setFirstpaint(Long.parseLong(colValue));
							}
						} catch (Exception e) {
							Log.stackTraceLog(className, "", "", "", "Exception - ", e);
						}
						break;
					case "firstcontentpaint":
						try {
							if (colValue != null && !colValue.equals("")) {
								userDTO.setFirstcontentpaint(Long.parseLong(colValue));
							}
						} catch (Exception e) {
							Log.stackTraceLog(className, "", "", "", "Exception - ", e);
						}
						break;
					case "firstinputdelay":
						try {
							if (colValue != null && !colValue.equals("")) {
								userDTO.setFirstinputdelay(Long.parseLong(colValue));
							}
						} catch (Exception e) {
							Log.stackTraceLog(className, "", "", "", "Exception - ", e);
						}
						break;
					case "timetointeractive":
						try {
							if (colValue != null && !colValue.equals("")) {
								userDTO.setTimetointeractive(Long.parseLong(colValue));
							}
						} catch (Exception e) {
							Log.stackTraceLog(className, "", "", "", "Exception - ", e);
						}
						break;
					case "othermetrics":
						try {
							userDTO.setOtherMetrics(colValue);
						} catch (Exception e) {
							Log.stackTraceLog(className, "", "", "", "Exception - ", e);
						}
						break;
					}
				}
				userDTOList.add(userDTO);
			}
		} catch (SQLException e) {
			Log.stackTraceLog(className, "convertSessionPageRSToCollection", "", "", "Exception-", e);
		}
		return userDTOList;
	}

	/**
	 * use to close DB connection
	 * 
	 * @param conn
	 * @param ps
	 * @param rs
	 */
	private void closeDBResources(Connection conn, PreparedStatement ps, ResultSet rs) {
		// Null arguments are skipped, so callers can pass whatever they managed to open before a
		// failure. The connection is closed only if it is still open, and a close error is logged
		// rather than thrown.
		try {
			if (ps != null) {
				ps.close();
			}
			if (rs != null) {
				rs.close();
			}
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		} catch (SQLException e) {
			Log.stackTraceLog(className, "closeDBResources", "", "", "Exception-", e);
		}
	}

	/**
	 * Fetches the crash request data for the given time range, filter,
	 * offset and limit
	 * 
	 * @param startDate
	 * @param endDate
	 * @param offset
	 * @param limit
	 * @param filter
	 * @param nvResponse
	 * @return List object of NVCrashRequestPageDTO
	 */
	public List<NVCrashRequestPageDTO> getCrashRequestData(long startDate, long endDate, int offset, int limit,
			String filter, NVRestStructure nvResponse) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Start time used to log how long query execution took.
		long startExecuteQry = System.currentTimeMillis();
		long endExecuteQry = 0;

		try {
			// Input is in milliseconds; integer division truncates to seconds (1999 -> 1), then
			// the configured epoch difference is subtracted so the values match the stored
			// timestamps.
			startDate /= 1000;
			endDate /= 1000;
			startDate -= Config.getCavEpochDiff();
			endDate -= Config.getCavEpochDiff();

			conn = DBConnectionManager.getConnection();
			String[] nativeAndQuery = { "rumsessiontablemobileapp", "nvnativeappcrashtable" };

			// filter is reused to hold the generated SQL; offset and limit are passed as text to
			// the builder.
			filter = createCrashQuery(startDate, endDate, filter, String.valueOf(offset), String.valueOf(limit),
					nvReportQuery);
			// Lets NVQueryTable rewrite the query for the time range using the two named tables.
			filter = nvquerytable.getStnQuery(filter, startDate, endDate, nativeAndQuery);
			// The SQL is built entirely as text, so the statement is prepared without bound
			// parameters.
			ps = conn.prepareStatement(filter);
			rs = ps.executeQuery();

			endExecuteQry = (System.currentTimeMillis() - startExecuteQry);
			Log.debugLog(className, "getCrashRequestData", "", "",
					"Execute duration of data Query in millis: " + endExecuteQry);

			// The result set is fully converted before the finally block closes it; returning the
			// open result set would leave it unreadable.
			return convertCrashRSToCollection(rs);
		} catch (SQLException e) {
			Log.stackTraceLog(className, "getCrashData", "", "", "Exception-", e);
			// Only SQLException is handled here: the caller gets null plus an error message.
			// Runtime errors from conversion pass through after resources are closed.
			nvResponse.setError("Internal Server Error");
		} finally {
			closeDBResources(conn, ps, rs);
		}
		return null;
	}

	/**
	 * Returns the count of crashed sessions
	 * 
	 * @param startDate
	 * @param endDate
	 * @param filter
	 * @param nvResponse
	 * @return long value
	 */
	public long getCrashRequestPageCount(long startDate, long endDate, String filter, NVRestStructure nvResponse) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		long totalCount = 0;
		try {
			startDate /= 1000;
			endDate /= 1000;
			startDate -= Config.getCavEpochDiff();
			endDate -= Config.getCavEpochDiff();
			conn = DBConnectionManager.getConnection();
			// Same time conversion as getCrashRequestData, so both methods filter the same range
			// in stored units.
			filter = createCrashFilterCountQuery(startDate, endDate, filter);
			Log.debugLog(className, "getCrashRequestPageCount", "", "", "filtererror: " + filter);
			String[] rumSession = { "nvnativeappcrashtable", "rumsessiontablemobileapp" };
			filter = nvquerytable.getStnQuery(filter, startDate, endDate, rumSession);
			ps = conn.prepareStatement(filter);
			rs = ps.executeQuery();

			// The count query is expected to return exactly one row. If there is none, getLong
			// throws SQLException, which the handlers below turn into "DB Query Failed" with a
			// count of 0.
			rs.next();
			totalCount = rs.getLong(1);
		} catch (SQLTimeoutException | PSQLException sqlTimeoutException) {
			Log.stackTraceLog(className, "getSessionData", "", "", "SQLTimeoutException PSQLException -",
					sqlTimeoutException);
			if (sqlTimeoutException.getMessage().contains("timeout")) {
				nvResponse.setError("Error: DB Query Timeout. Try for smaller duration.");
			} else {
				nvResponse.setError("Error: DB Query Failed.");
			}
		} catch (SQLException sqlException) {
			Log.stackTraceLog(className, "getSessionData", "", "", "SQLException-", sqlException);
			nvResponse.setError("Error: DB Query Failed.");
		} catch (Exception e) {
			Log.stackTraceLog(className, "getSessionData", "", "", "Internal Exception-", e);
			nvResponse.setError("Error: Internal Server Error");
		} finally {
			closeDBResources(conn, ps, rs);
		}
		// 0 is returned on every failure, so callers must check nvResponse's error to tell an
		// empty range from a failed query.
		return totalCount;
	}

	/**
	 * This method is used for converting resultset to NVCrashRequestPageDTO
	 * java objects
	 * 
	 * @param rs
	 * @return List object of NVCrashRequestPageDTO
	 */
	private List<NVCrashRequestPageDTO> convertCrashRSToCollection(ResultSet rs) {
		Log.debugLog(className, "convertCrashRSToCollection", "", "", "Method Start ");
		List<NVCrashRequestPageDTO> userDTOList = new ArrayList<NVCrashRequestPageDTO>();
		NVCrashRequestPageDTO userDTO;
		String columnName;
		String colValue;
		int i;

		try {
			ResultSetMetaData rsmd = rs.getMetaData();

			while (rs.next()) {
				userDTO = new NVCrashRequestPageDTO();
				for (i = 1; i <= rsmd.getColumnCount(); i++) {
					// Column names are lower-cased here before matching, and unknown columns reach
					// the default case, where they are logged and skipped.
					columnName = rsmd.getColumnName(i).toLowerCase();
					colValue = rs.getString(columnName);

					switch (columnName) {
					case "sid":
						userDTO.setSid(colValue);
						break;
					case "pageid":
						userDTO.setPageName(nvReportQuery.getPageName(Integer.parseInt(colValue)));
						break;
					case "channel":
						userDTO.setChannelid(nvReportQuery.getChannelName(Integer.parseInt(colValue)));
						break;
					case "timestamp":
						// Reverses the request conversion: stored seconds plus the epoch
						// difference, times 1000. For example, a stored value of 5 with difference
						// D becomes (5 + D) * 1000 milliseconds.
						userDTO.setCrashTime((Long.parseLong(colValue) + Config.getCavEpochDiff()) * 1000l);
						break;
					case "locationid":
						userDTO.setLocation(nvReportQuery.getLocationUsingLocationId(Integer.parseInt(colValue)));
						break;
					case "applicationid":
						userDTO.setApplication(nvReportQuery.getApplicationNameFromId(Integer.parseInt(colValue)));
						break;
					case "applicationversion":
						userDTO.setApplicationVersion(
								nvReportQuery.getApplicationVersionFromId(Integer.parseInt(colValue)));
						break;
					case "mobilecarrierid":
						userDTO.setMobileCarrier(nvReportQuery.getMobileCarrierName(Integer.parseInt(colValue)));
						break;
					case "connectiontypeid":
						userDTO.setConnectionType(
								nvReportQuery.getConnectionTypeNameFromId(Integer.parseInt(colValue)));
						break;
					case "filename":
						userDTO.setCrashedFile(colValue);
						break;
					case "functionname":
						userDTO.setFunctionName(colValue);
						break;
					case "exceptionname":
						userDTO.setExceptionName(colValue);
						break;
					case "exceptionmessage":
						userDTO.setExceptionMessage(colValue);
						break;
					case "symbolicatedordeobfuscated":
						userDTO.setSymbolicated(colValue);
						break;
					case "devicetype":
						userDTO.setDevicetype(colValue);
						break;
					case "os":
						userDTO.setOs(colValue);
						break;
					case "osversion":
						userDTO.setOsVersion(colValue);
						break;
					case "devicemanufacturer":
						// Manufacturer and model text are resolved through NVDataContainer using
						// the "data" and "model" keys, with an empty default.
						userDTO.setDeviceManufacturer(NVDataContainer.loadManufactureData("data", colValue, ""));
						break;
					case "devicemodel":
						userDTO.setDeviceModel(NVDataContainer.loadManufactureData("model", colValue, ""));
						break;
					case "crashreport":
						userDTO.setCrashReport(colValue);
						break;
					case "pageinstance":
						userDTO.setPageinstance(Integer.parseInt(colValue));
						break;
					case "stacktraceid":
						userDTO.setStackTraceId(colValue);
						break;
					default:
						Log.errorLog(className, "convertCrashRSToCollection", "", "", "Skipping key: " + columnName);
					}
				}
				userDTOList.add(userDTO);
			}
		} catch (SQLException e) {
			// An SQLException partway through returns the rows converted so far rather than an
			// empty list.
			Log.stackTraceLog(className, "convertCrashRSToCollection", "", "", "Exception-", e);
		}
		return userDTOList;
	}

}
