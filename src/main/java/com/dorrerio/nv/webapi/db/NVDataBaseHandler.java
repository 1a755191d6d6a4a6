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
	private static String className = "NVDataBaseHandler";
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
		List<NVSessionPagesDTO> userDTOList = new ArrayList<NVSessionPagesDTO>();
		NVSessionPagesDTO userDTO = null;
		String columnName;
		String getColValue;

		try {
			ResultSetMetaData rsmd = rs.getMetaData();

			while (rs.next()) {
				userDTO = new NVSessionPagesDTO();
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					columnName = rsmd.getColumnName(i);
					getColValue = rs.getString(columnName);

					switch (columnName) {
					case "sid":
						userDTO.setSessionId(getColValue);
						break;
					case "sessionstarttime":
						userDTO.setSessionstarttime(nvUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy",
								Long.parseLong(getColValue)));
						break;
					case "sessionendtime":
						userDTO.setSessionendtime(nvUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy",
								Long.parseLong(getColValue)));
						break;
					case "entrypageid":
						userDTO.setEntrypage(nvReportQuery.getPageName(Integer.parseInt(getColValue)));
						break;
					case "exitpageid":
						userDTO.setExitpage(nvReportQuery.getPageName(Integer.parseInt(getColValue)));
						break;
					case "duration":
						userDTO.setDuration((getColValue));
						break;
					case "clientip":
						userDTO.setClientip(getColValue);
						break;
					case "locationid":
						userDTO.setLocation(nvReportQuery.getLocationUsingLocationId(Integer.parseInt(getColValue)));
						break;
					case "loginid":
						userDTO.setLoginid((getColValue));
						break;
					case "eventlist":
						if (getColValue != null)
							userDTO.setEvent(nvReportQuery.getEventsName(getColValue));
						else
							userDTO.setEvent("");
						break;
					case "browserid":
						userDTO.setBrowser(nvReportQuery.getBrowserName(Integer.parseInt(getColValue)));
						break;
					case "monitorcolordepth":
						userDTO.setMonitorcolordepth((getColValue));
						break;
					case "accesstype":
						userDTO.setAccesstype(getColValue);
						break;
					case "monitorpixeldepth":
						userDTO.setMonitorpixeldepth((getColValue));
						break;
					case "platform":
						userDTO.setPlatform((getColValue));
						break;
					case "useragent":
						userDTO.setUseragent((getColValue));
						break;
					case "screenresolution":
						userDTO.setScreenresolution(
								nvReportQuery.getScreenResolutionUsingId(Integer.parseInt(getColValue)));
						break;

					case "browserplugins":
						userDTO.setBrowserplugins((getColValue));
						break;
					case "browserlanguage":
						userDTO.setBrowserlanguage((getColValue));
						break;
					case "browsercname":
						userDTO.setBrowsercname((getColValue));
						break;
					case "donottrack":
						userDTO.setDonottrack((getColValue));
						break;
					case "devicetype":
						userDTO.setDevicetype((getColValue));
						break;
					case "mobileappversion":
						userDTO.setMobileappversion((getColValue));
						break;
					case "mobileosversion":
						userDTO.setMobileosversion(getColValue);
						break;
					case "trnum":
						userDTO.setTrnum(Integer.parseInt(getColValue));
						break;
					case "clientsessionid1":
						userDTO.setAppsessionid(getColValue);
						break;
					case "clientsessionid2":
						userDTO.setClientsessionid2(getColValue);
						break;
					case "channel":
						userDTO.setChannel(nvReportQuery.getChannelName(Integer.parseInt(getColValue)));
						break;
					case "sessionexpirytime":
						userDTO.setSessionexpirytime(nvUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy",
								Long.parseLong(getColValue)));
						break;
					case "pagecount":
						userDTO.setPagecount(Integer.parseInt(getColValue));
						break;
					case "tabid":
						if (getColValue == null) {
							getColValue = "-1";
						}
						if (getColValue.equals("null") || getColValue.equals("")) {
							getColValue = "-1";
						}
						userDTO.setTabid(Integer.parseInt(getColValue));
						break;
					case "storeid":
						userDTO.setStoreid(Integer.parseInt(getColValue));
						break;
					case "terminalid":
						userDTO.setTerminalid(Integer.parseInt(getColValue));
						break;
					case "ordertotal":
						userDTO.setOrdertotal(Integer.parseInt(getColValue));
						break;
					case "ff1":
						userDTO.setFf1(getColValue);
						break;
					case "ff2":
						if (getColValue != null) {
							userDTO.setFf2(getColValue.replaceAll("\"", "\\\""));
						} else {
							userDTO.setFf2("{}");
						}
						break;
					case "ff3":
						userDTO.setFf3(getColValue);
						break;
					case "interestingsessionflag":
						userDTO.setInterestingSessionFlag(Long.parseLong(getColValue));
						break;
					case "interestingpageflag":
						userDTO.setInterestingPageFlag(Long.parseLong(getColValue));
						break;
					case "pageinstance":
						userDTO.setPageinstance(Integer.parseInt(getColValue));
						break;
					case "navigationstarttime":
						userDTO.setNavigationstarttimestamp(Long.parseLong(getColValue));
						userDTO.setNavigationstarttime(nvUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy",
								Long.parseLong(getColValue)));
						break;
					case "redirectioncount":
						userDTO.setRedirectioncount(Long.parseLong(getColValue));
						break;
					case "redirectionduration":
						userDTO.setRedirectionduration(Long.parseLong(getColValue));
						break;
					case "cachelookuptime":
						userDTO.setCachelookuptime(Long.parseLong(getColValue));
						break;
					case "fetchtime":
						userDTO.setFetchtime(Long.parseLong(getColValue));
						break;
					case "dnstime":
						userDTO.setDnstime(Long.parseLong(getColValue));
						break;
					case "connectiontime":
						userDTO.setConnectiontime(Long.parseLong(getColValue));
						break;
					case "secureconnectiontime":
						userDTO.setSecureconnectiontime(Long.parseLong(getColValue));
						break;
					case "firstbytetime":
						userDTO.setFirstbytetime(Long.parseLong(getColValue));
						break;
					case "responsetime":
						userDTO.setResponsetime(Long.parseLong(getColValue));
						break;
					case "unloadtime":
						userDTO.setUnloadtime(Long.parseLong(getColValue));
						break;
					case "domtime":
						userDTO.setDomtime(Long.parseLong(getColValue));
						break;
					case "dominteractivetime":
						try {
							if (getColValue != null && !getColValue.equals("")) {
								userDTO.setDomInteractiveTime(Long.parseLong(getColValue));
							}
						} catch (Exception e1) {
							Log.stackTraceLog(className, "", "", "", "Exception - ", e1);
						}
						break;
					case "contentloadtime":
						userDTO.setContentloadtime(Long.parseLong(getColValue));
						break;
					case "loadeventtime":
						userDTO.setLoadeventtime(Long.parseLong(getColValue));
						break;
					case "timetoload":
						userDTO.setTimetoload(Long.parseLong(getColValue));
						break;
					case "timetodomcomplete":
						userDTO.setTimetodomcomplete(Long.parseLong(getColValue));
						break;
					case "pageid":
						userDTO.setPagename(nvReportQuery.getPageName(Integer.parseInt(getColValue)));
						break;
					case "flowpathinstance":
						userDTO.setFlowpathinstance(getColValue);
						userDTO.setPerceivedRenderTime(Long.parseLong(getColValue));
						break;
					case "httpresponsecode":
						userDTO.setHttpresponsecode(Integer.parseInt(getColValue));
						break;
					case "navigationtype":
						userDTO.setNavigationtype(Long.parseLong(getColValue));
						break;
					case "referrer":
						userDTO.setReferrer(getColValue);
						break;
					case "url":
						userDTO.setUrl(getColValue);
						break;
					case "hostname":
						userDTO.setHostname(getColValue);
						break;
					case "status":
						userDTO.setStatus(Integer.parseInt(getColValue));
						break;
					case "cookie":
						userDTO.setCookie(getColValue);
						break;
					case "partitionid":
						userDTO.setPartitionId(Long.parseLong(getColValue));
						break;
					case "segmentmask":
						userDTO.setUserSegment(getColValue);
						break;
					case "navtype":
						userDTO.setNavType(Integer.parseInt(getColValue));
						break;
					case "sessionflag":
						userDTO.setSessionFlag(Long.parseLong(getColValue));
						break;
					case "bandwidth":
						userDTO.setBandWidth(getColValue);
						break;
					case "bytesin":
						userDTO.setBytesIn(getColValue);
						break;
					case "flowpathinstances":
						String flowPathId = "";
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
						userDTO.setConType(getColValue);
						break;
					case "transactionid":
						try {
							userDTO.setTransactionid(getColValue);
						} catch (Exception e1) {
							Log.stackTraceLog(className, "", "", "", "Exception - ", e1);
						}
						break;
					case "firstpaint":
						try {
							if (getColValue != null && !getColValue.equals("")) {
								userDTO.setFirstpaint(Long.parseLong(getColValue));
							}
						} catch (Exception e) {
							Log.stackTraceLog(className, "", "", "", "Exception - ", e);
						}
						break;
					case "firstcontentpaint":
						try {
							if (getColValue != null && !getColValue.equals("")) {
								userDTO.setFirstcontentpaint(Long.parseLong(getColValue));
							}
						} catch (Exception e) {
							Log.stackTraceLog(className, "", "", "", "Exception - ", e);
						}
						break;
					case "firstinputdelay":
						try {
							if (getColValue != null && !getColValue.equals("")) {
								userDTO.setFirstinputdelay(Long.parseLong(getColValue));
							}
						} catch (Exception e) {
							Log.stackTraceLog(className, "", "", "", "Exception - ", e);
						}
						break;
					case "timetointeractive":
						try {
							if (getColValue != null && !getColValue.equals("")) {
								userDTO.setTimetointeractive(Long.parseLong(getColValue));
							}
						} catch (Exception e) {
							Log.stackTraceLog(className, "", "", "", "Exception - ", e);
						}
						break;
					case "othermetrics":
						try {
							userDTO.setOtherMetrics(getColValue);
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
		long startExecuteQry = System.currentTimeMillis();
		long endExecuteQry = 0;

		try {
			startDate /= 1000;
			endDate /= 1000;
			startDate -= Config.getCavEpochDiff();
			endDate -= Config.getCavEpochDiff();

			conn = DBConnectionManager.getConnection();
			String[] nativeAndQuery = { "rumsessiontablemobileapp", "nvnativeappcrashtable" };

			filter = createCrashQuery(startDate, endDate, filter, String.valueOf(offset), String.valueOf(limit),
					nvReportQuery);
			filter = nvquerytable.getStnQuery(filter, startDate, endDate, nativeAndQuery);
			ps = conn.prepareStatement(filter);
			rs = ps.executeQuery();

			endExecuteQry = (System.currentTimeMillis() - startExecuteQry);
			Log.debugLog(className, "getCrashRequestData", "", "",
					"Execute duration of data Query in millis: " + endExecuteQry);

			return convertCrashRSToCollection(rs);
		} catch (SQLException e) {
			Log.stackTraceLog(className, "getCrashData", "", "", "Exception-", e);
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
			filter = createCrashFilterCountQuery(startDate, endDate, filter);
			Log.debugLog(className, "getCrashRequestPageCount", "", "", "filtererror: " + filter);
			String[] rumSession = { "nvnativeappcrashtable", "rumsessiontablemobileapp" };
			filter = nvquerytable.getStnQuery(filter, startDate, endDate, rumSession);
			ps = conn.prepareStatement(filter);
			rs = ps.executeQuery();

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
		String getColValue;
		int i;

		try {
			ResultSetMetaData rsmd = rs.getMetaData();

			while (rs.next()) {
				userDTO = new NVCrashRequestPageDTO();
				for (i = 1; i <= rsmd.getColumnCount(); i++) {
					columnName = rsmd.getColumnName(i).toLowerCase();
					getColValue = rs.getString(columnName);

					switch (columnName) {
					case "sid":
						userDTO.setSid(getColValue);
						break;
					case "pageid":
						userDTO.setPageName(nvReportQuery.getPageName(Integer.parseInt(getColValue)));
						break;
					case "channel":
						userDTO.setChannelid(nvReportQuery.getChannelName(Integer.parseInt(getColValue)));
						break;
					case "timestamp":
						userDTO.setCrashTime((Long.parseLong(getColValue) + Config.getCavEpochDiff()) * 1000l);
						break;
					case "locationid":
						userDTO.setLocation(nvReportQuery.getLocationUsingLocationId(Integer.parseInt(getColValue)));
						break;
					case "applicationid":
						userDTO.setApplication(nvReportQuery.getApplicationNameFromId(Integer.parseInt(getColValue)));
						break;
					case "applicationversion":
						userDTO.setApplicationVersion(
								nvReportQuery.getApplicationVersionFromId(Integer.parseInt(getColValue)));
						break;
					case "mobilecarrierid":
						userDTO.setMobileCarrier(nvReportQuery.getMobileCarrierName(Integer.parseInt(getColValue)));
						break;
					case "connectiontypeid":
						userDTO.setConnectionType(
								nvReportQuery.getConnectionTypeNameFromId(Integer.parseInt(getColValue)));
						break;
					case "filename":
						userDTO.setCrashedFile(getColValue);
						break;
					case "functionname":
						userDTO.setFunctionName(getColValue);
						break;
					case "exceptionname":
						userDTO.setExceptionName(getColValue);
						break;
					case "exceptionmessage":
						userDTO.setExceptionMessage(getColValue);
						break;
					case "symbolicatedordeobfuscated":
						userDTO.setSymbolicated(getColValue);
						break;
					case "devicetype":
						userDTO.setDevicetype(getColValue);
						break;
					case "os":
						userDTO.setOs(getColValue);
						break;
					case "osversion":
						userDTO.setOsVersion(getColValue);
						break;
					case "devicemanufacturer":
						userDTO.setDeviceManufacturer(NVDataContainer.loadManufactureData("data", getColValue, ""));
						break;
					case "devicemodel":
						userDTO.setDeviceModel(NVDataContainer.loadManufactureData("model", getColValue, ""));
						break;
					case "crashreport":
						userDTO.setCrashReport(getColValue);
						break;
					case "pageinstance":
						userDTO.setPageinstance(Integer.parseInt(getColValue));
						break;
					case "stacktraceid":
						userDTO.setStackTraceId(getColValue);
						break;
					default:
						Log.errorLog(className, "convertCrashRSToCollection", "", "", "Skipping key: " + columnName);
					}
				}
				userDTOList.add(userDTO);
			}
		} catch (SQLException e) {
			Log.stackTraceLog(className, "convertCrashRSToCollection", "", "", "Exception-", e);
		}
		return userDTOList;
	}

}
