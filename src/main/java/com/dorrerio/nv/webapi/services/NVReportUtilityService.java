/*
 * Builds SQL filter fragments from a report filter bean, and decides whether a time window can be
 * served from aggregate tables or must use raw data. parseFilters appends one predicate per
 * non-null filter field, and resolves OS names to ids through the shared NVReportQuery. The two
 * aggregate checks read the report's .aprof profile for its progress interval and table name.
 * checkAggregateDataPresent also reads that table's .lpt value and compares the window against it.
 * The remaining helpers close JDBC resources, encode URL components, format numbers to two
 * decimals and derive a month_year_client suffix for a time range.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.resources.bean.NVPageFilterSPA;
import com.dorrerio.nv.webapi.resources.bean.OSFilterWithVersion;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class NVReportUtilityService {
	/**
	 * Tag passed to every Log call made by these methods.
	 */
	private String className = null;
	/**
	 * Created once per instance and used by parseFilters to turn an OS name and version into osid
	 * values.
	 */
	private NVReportQuery nvReportQuery = null;
	Gson gson = null;
	
	public NVReportUtilityService() {
    	super();
    	className = "NVReportUtilityService";
    	nvReportQuery = new NVReportQuery();
    	gson = new Gson();
    }
	
	/**
     * parse the filters of different reports (page, device, location, etc)
     * An entry that cannot be read, such as an OS without a name, throws IllegalArgumentException.
     *
     * @param filterSPA
     * @param queryName
     * @return
     */
    public String parseFilters(NVPageFilterSPA filterSPA, String queryName) {
        Log.debugLog(className, "parseFilters", "", "", "Method Start ");
        // Every clause starts with " AND" or " and", so the result is empty when no filter is set,
        // and otherwise must follow an existing WHERE condition.
        String filters = "";
        try {
		
            if (filterSPA.getChannels() != null) {
                // The match here ignores case, so "DomainAggregate" also selects channelid; the
                // domain check below uses a case-sensitive equals.
                if (!queryName.equalsIgnoreCase("domainaggregate") && !queryName.equalsIgnoreCase("domaintrend"))
					filters = filters + " AND channel in (" + NVSimilarSessionStat.toInList(filterSPA.getChannels()) + ")";
				else
					filters = filters + " AND channelid in (" + NVSimilarSessionStat.toInList(filterSPA.getChannels()) + ")";
			}

			if (filterSPA.getDomains() != null) {
                if (queryName.equals("domainaggregate")) {
                    filters = filters + " AND a.domainid = " + NVSimilarSessionStat.toInList(filterSPA.getDomains());
                } else {
                    // Other query names look the domain up by name in the per-client metadata
                    // table, and each single quote is doubled, so ab'c becomes ab''c inside the
                    // literal.
                    filters = filters + " AND domainid =  (select domainid from NVAggregateDomainMetaDataTable" + "_" + Config.getClientId() + " where domainname = '" + String.valueOf(filterSPA.getDomains()).replace("'", "''") + "')";
                }
            }

			// domain filter for multiple domains
			if (filterSPA.getDomainArray() != null) {
                // Each id is wrapped in its own parentheses, e.g. {3, 7} gives " AND domainid IN
                // ((3),(7))"; an empty array gives " AND domainid IN ()".
                String domainids = " AND domainid IN (";
                int[] domainarray = filterSPA.getDomainArray();
                for (int i = 0; i < domainarray.length; i++) {
                    domainids = domainids + "(" + domainarray[i] + ")";
                    if (i != domainarray.length - 1) domainids = domainids + ",";
                }
                domainids = domainids + ")";
                filters += domainids;
            }
			
			// resource filter for multiple resources
			if (filterSPA.getResourceArray() != null) {
                String resourceids = " AND resourceid IN (";
                int[] resourcearray = filterSPA.getResourceArray();
                for (int i = 0; i < resourcearray.length; i++) {
                    resourceids = resourceids + "(" + resourcearray[i] + ")";
                    if (i != resourcearray.length - 1) resourceids = resourceids + ",";
                }
                resourceids = resourceids + ")";
                filters += resourceids;
            }
			
			if (filterSPA.getResource() != null) {
                // The resource name is resolved only within the domain named by getDomains, so
                // both names feed nested subqueries against the client's metadata tables.
                filters = filters + " AND resourceid in  (select resourceid from NVAggregateResourceMetaDataTable" + "_" + Config.getClientId() + " where resourcename = '" + String.valueOf(filterSPA.getResource()).replace("'", "''")
                        + "' and domainid = (select domainid from NVAggregateDomainMetaDataTable" + "_" + Config.getClientId() + " where domainname = '" + String.valueOf(filterSPA.getDomains()).replace("'", "''") + "'))";
			}

			if (filterSPA.getBrowsers() != null) {
				filters = filters + " AND browserid IN (" + NVSimilarSessionStat.toInList(filterSPA.getBrowsers()) + ")";
			}

			if (filterSPA.getLocations() != null) {
				
					filters = filters + " AND locationid IN (" + NVSimilarSessionStat.toInList(filterSPA.getLocations()) + ")";
			}

			if (filterSPA.getConnections() != null) {
				
					filters = filters + " AND accesstypeid In (" + NVSimilarSessionStat.toInList(filterSPA.getConnections()) + ")";
			}

			if (filterSPA.getDevices() != null) {
				
					filters = filters + " AND devicetype In (" + NVSimilarSessionStat.toInList(filterSPA.getDevices()) + ")";
			}

			if (filterSPA.getPages() != null) {
				filters = filters + " AND pageid IN (" + NVSimilarSessionStat.toInList(filterSPA.getPages()) + ")";
			}
			
			// Each OS entry becomes a parenthesised group, and groups after the first are joined
			// with OR; two entries give " AND ( osid in (..) and osversion in ('10')) OR ( osid in
			// (..))" when only the first has a version.
			if (filterSPA.getOs() != null) {
				String osPart = "";
				String osNameSubPart = "";
				String osVer = null;
				OSFilterWithVersion[] filterOS = filterSPA.getOs();
				for (int i = 0; i < filterOS.length; i++) {
					osVer = filterOS[i].getVersion();
					// A missing name makes trim throw, and the catch below turns that into
					// IllegalArgumentException; the version is passed to the lookup even when it
					// is null.
					osNameSubPart = " osid in (" + nvReportQuery.getOSIdForAggregate(filterOS[i].getName().trim(), osVer) + ")";
					if (osPart.equals("")) {
						osPart = " AND (" + osNameSubPart;
						// The literal text "null" counts as no version, so no osversion clause is
						// added.
						if (osVer != null && !osVer.equals("null"))
						{
							osPart = osPart + " and osversion in ('" + osVer.replace("'", "''") + "')";
						}
						osPart = osPart + ")";
					} else {
						osPart = osPart + " OR (" + osNameSubPart;
						if (osVer != null && !osVer.equals("null")) {
							osPart = osPart + " and osversion in ('" + osVer.replace("'", "''") + "')";
						}
						osPart = osPart + ")";
					}
				}
				filters = filters + osPart;
			}

			if (filterSPA.getExcludeBrowser() != null) {
				filters = filters + " and browserid not in (" + NVSimilarSessionStat.toInList(filterSPA.getExcludeBrowser()) + ")";
			}

			if (filterSPA.getExcludeChannel() != null) {
				
					filters = filters + " and channelid not in (" + NVSimilarSessionStat.toInList(filterSPA.getExcludeChannel()) + ")";
			}

			if(filterSPA.getExcludeDevice()!=null){
				
					filters = filters+ " and devicetype not in ("+NVSimilarSessionStat.toInList(filterSPA.getExcludeDevice())+")";
			}

			if (filterSPA.getExcludeLocation() != null) {
				filters = filters + " and locationid not in (" + NVSimilarSessionStat.toInList(filterSPA.getExcludeLocation()) + ")";
			}

			if (filterSPA.getExcludePage() != null) {
				filters = filters + " and pageid not in (" + NVSimilarSessionStat.toInList(filterSPA.getExcludePage()) + ")";
			}

			// Excluded OS groups are joined with "and", so a row passes only if it avoids every
			// listed OS.
			if (filterSPA.getExcludeOS() != null) {
				String osPart = "";
				String osNameSubPart = "";
				String osVer = null;
				OSFilterWithVersion[] filterOS = filterSPA.getExcludeOS();
				for (int i = 0; i < filterOS.length; i++) {
					osVer = filterOS[i].getVersion();
					osNameSubPart = " osid not in (" + nvReportQuery.getOSIdForAggregate(filterOS[i].getName().trim(), osVer) + ")";
					if (osPart.equals("")) {
						osPart = " and (" + osNameSubPart;
						if (osVer != null && !osVer.equals("null")) {
							osPart = osPart + " and osversion not in ('" + osVer.replace("'", "''") + "')";
						}
						osPart = osPart + ")";
					} else {
						osPart = osPart + " and (" + osNameSubPart;
						if (osVer != null && !osVer.equals("null")) {
							osPart = osPart + " and osversion not in ('" + osVer.replace("'", "''") + "')";
						}
						osPart = osPart + ")";
					}
				}
				filters = filters + osPart;
			}

		} catch (Exception e) {
			// Any failure, including the OS lookup, is logged and rethrown wrapped, so callers
			// never get a partly built string.
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			throw new IllegalArgumentException(e);
		}

		return filters;
	}
    
    /**
     * Check if specific requested interval has data is present in aggregate tables
     * 
     * @param startTime
     * @param endTime
     * @param prefix - report prefix
     * @param requestedInterval - interval in seconds
     * @param partialData boolean variable for if we are fetching partial data for current minute
     * @return
     */
    public boolean checkAggregateDataPresent(long startTime, long endTime, String prefix, int requestedInterval, boolean partialData) {
        long progressInterval = 0;
        long lpt = 0;
        // The .aprof profile and the .lpt file are both read from this directory under the HPD
        // root.
        String reportPath = Config.getHPDRootPath() + "/rum/reports/";
        String line = "";
        String tableName = "";
        
        try {
        	// The second whitespace token of the PROGRESS_INTERVAL and TABLE_NAME lines is taken,
        	// and the scan stops once both are known; a progress interval of 0 keeps the scan
        	// going after TABLE_NAME.
        	try (BufferedReader reader = new BufferedReader(new FileReader(reportPath + prefix + ".aprof"));) {
				while ((line = reader.readLine()) != null) {
	            	if(line.startsWith("PROGRESS_INTERVAL")) {
	            		progressInterval = Long.parseLong(line.split("\\s+")[1]);
	            		if(!tableName.equals("")) break;
	            	} else if(line.startsWith("TABLE_NAME")) {
	            		tableName = line.split("\\s+")[1];
	            		if(progressInterval > 0) break;
	            	}
	            }
			}
        } catch (Exception e) {
			// A missing or bad profile is only logged: progressInterval stays 0 and tableName
			// stays empty, so the next file looked up is "..lpt".
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
        
        try {
        	// The first line of the hidden "." + tableName + ".lpt" file is parsed as lpt; if it
        	// cannot be read, lpt stays 0.
        	try (BufferedReader reader = new BufferedReader(new FileReader(reportPath + "." + tableName + ".lpt"));) {
				if((line = reader.readLine()) != null) {
	            	lpt = Long.parseLong(line);
	            }
			}
        } catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
        
        Log.debugLog(className, "checkAggregateDataPresent", "", "", " lpt : " + lpt + ", Progress Interval : " + progressInterval + ", start time : " + startTime + ", end time : " + endTime);
        
        //requested interval should be greater than or equal to progress interval
        if(requestedInterval == 0 || requestedInterval >= progressInterval) {
        	if(partialData) {
        		// For partial data, aggregates are used only when lpt has reached endTime and the
        		// window spans at least one progress interval.
        		if(endTime > lpt || (endTime - startTime) < progressInterval) //lpt is less than endTime
        			return false;
        	} else {
	        	// Example: start 1000, end 2000, progress 60; lpt 1500 covers 500, which is below
	        	// 0.6 × 1000, so raw data is used; lpt 1700 covers 700 and passes. With lpt 0, any
	        	// non-negative start is refused.
	        	if(startTime >= lpt || ((lpt - startTime) < ((endTime - startTime) * 0.6)) || (endTime - startTime) < progressInterval) 
	                	{
	        			Log.debugLog(className, "checkAggregateDataPresent", "", "", "Processing raw data.");
	        			return false;
	        	}
        	}
        }else{
        	return false;
        }
        Log.debugLog(className, "checkAggregateDataPresent", "", "", "Fetching from aggregate table");
        return true;
    }
    
    /**
     * Check if specific requested interval has data is present in aggregate tables
     * 
     * @param startTime
     * @param endTime
     * @param prefix - report prefix
     * @param requestedInterval - interval in seconds
     * @return
     */
    public boolean checkForAggregateData(long startTime, long endTime, String prefix, int requestedInterval) {
        // Applies only the interval rule of checkAggregateDataPresent and ignores lpt and the
        // window. An unreadable profile leaves progressInterval at 0, so any interval of zero or
        // more returns true.
        Log.debugLog(className, "checkForAggregateData", "", "", "Method Start ");
    	long progressInterval = 0;
        long lpt = 0;
        String reportPath = Config.getHPDRootPath() + "/rum/reports/";
        String line = "";
        String tableName = "";
        
        try {
        	try (BufferedReader reader = new BufferedReader(new FileReader(reportPath + prefix + ".aprof"));) {
				while ((line = reader.readLine()) != null) {
	            	if(line.startsWith("PROGRESS_INTERVAL")) {
	            		progressInterval = Long.parseLong(line.split("\\s+")[1]);
	            		if(!tableName.equals("")) break;
	            	} else if(line.startsWith("TABLE_NAME")) {
	            		tableName = line.split("\\s+")[1];
	            		if(progressInterval > 0) break;
	            	}
	            }
			}
        } catch (Exception e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
        
        //requested interval should be greater than or equal to progress interval
        if(requestedInterval == 0 || requestedInterval >= progressInterval) {
        	
        }else{
        	return false;
        }
        return true;
    }
    
    /**
     * Closes the statement, the result set, then the connection if it is still open, and skips any
     * null argument. A SQLException is logged and the later closes in the sequence are skipped.
     */
    public void closeDBResources(Connection connection, PreparedStatement prepStmt, ResultSet resultSet) {
		try {
			if (prepStmt != null) {
				prepStmt.close();
			}
			if (resultSet != null) {
				resultSet.close();
			}
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
		} catch (SQLException sqe) {
			Log.stackTraceLog(className, "closeDBResources", "", "", "Exception-", sqe);
		}

		Log.debugLog(className, "closeDBResources", "", "", "Close all connections");
	}
    
    /**
     * used to encode user input before passing in URL.
     * @param s
     * @return
     */
	public static String encodeURIComponent(String s) {
		String result = null;
		try {
			// After encodeAll, "+" is rewritten as %20, and %21, %27, %28, %29 and uppercase %7E
			// are turned back into ! ' ( ) ~; any exception returns the input unchanged.
			result = NVUtils.encodeAll(s)
					.replaceAll("\\+", "%20")
					.replaceAll("\\%21", "!")
					.replaceAll("\\%27", "'")
					.replaceAll("\\%28", "(")
					.replaceAll("\\%29", ")")
					.replaceAll("\\%7E", "~");
		} catch (Exception e) {
			result = s;
	    }

	    return result;
	}
	
    /**
     * Returns Math round for a number
     * Example, 44.344343 should return 44.34
     * 
     * @param number
     * @return
     */
	public String mathRound(String number) {
		double value = 0;
		try {
			// Null, empty and "null" all give 0, and an unparseable string also gives 0 after
			// being logged.
			if (number != null && !number.equals("") && !number.equals("null"))
				value = Double.parseDouble(number);
		} catch (Exception e) {
			value = 0;
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}

		// "#0.00" keeps at least one integer digit and exactly two decimals, so 44.344343 gives
		// "44.34" and 0.5 gives "0.50"; the separator follows the default locale.
		DecimalFormat df = new DecimalFormat("#0.00");

		return df.format(value);
	}
	
	public String getSubClientId(long startT, long endT) {
        Log.debugLog(className, "getSubClientId", "", "", "startT:" + startT + " endT:" + endT);
        String subClientId = null;
        try {
            // Inputs are seconds offset by this epoch difference; the sum is multiplied by 1000
            // because Date takes milliseconds, and is formatted in the default time zone.
            long epochStartTimeDiff = Config.getCavEpochDiff();
            String pattern = "yyyy/MM/dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            String st = sdf.format(new Date((startT + epochStartTimeDiff) * 1000));
            String et = sdf.format(new Date((endT + epochStartTimeDiff) * 1000));
            // Splitting on the space keeps the date part, and splitting that on "/" puts the year
            // at index 0 and the month at index 1.
            String startMonth = st.split(" ")[0].split("/")[1];
            String startYear = st.split(" ")[0].split("/")[0];
            String endMonth = et.split(" ")[0].split("/")[1];
            String endYear = et.split(" ")[0].split("/")[0];
            // The result is MM_yyyy_ plus the client id only when both ends fall in the same month
            // of the same year; a range across months, or any exception, returns null.
            if (startMonth.equals(endMonth) && startYear.equals(endYear)) {
                subClientId = startMonth + "_" + startYear + "_" + Config.getClientId();
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        }
        return subClientId;
    }
}
