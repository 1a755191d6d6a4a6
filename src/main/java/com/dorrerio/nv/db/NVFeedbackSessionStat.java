/*
 * Reads user feedback rows from nvfeedbacktable for a listing screen. Each public method returns
 * an Object array whose first slot holds the total count and whose second holds one page of
 * NVFeedbackDTO rows, and the time-range variants add a third slot for an error text. Each method
 * first checks the NVBreadCrumbs cache, then opens a connection into the shared con, pstmt, rs,
 * pstmtCount and rsCount fields. It runs a paged data query and a count query, and maps the rows
 * through convertFeedbackRSToCollection. Query text comes from the inherited
 * NVFeedbackQueryStrings builders, and the time-range methods pass it through
 * NVQueryTable.getStnQuery. Because the JDBC handles are instance fields, closeDBResources in each
 * finally block closes whatever the last call stored there, so calls on one instance must not
 * overlap.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.dto.NVBreadCrumbs;
import com.dorrerio.nv.dto.NVFeedbackDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.postgresql.util.PSQLException;

/*
 * @Desc  : Feedback user session statistics
 */

public class NVFeedbackSessionStat extends NVFeedbackQueryStrings {
    /**
     * Label passed to every Log call as the class name.
     */
    private String className = "NVFeedbackSessionStat";
    /**
     * Rewrites query text for STN table handling in the time-range getFeedbackDetails overloads.
     */
    NVQueryTable nvquerytable = new NVQueryTable();

    /**
     * The connection, statement and result handles are written by whichever public method runs and
     * are released together by closeDBResources.
     */
    private Connection con;
    private PreparedStatement pstmt, pstmtCount;
    private ResultSet rs;
    private ResultSet rsCount;
    /**
     * Reassigned for every row in convertFeedbackRSToCollection, so between calls it only holds
     * the last mapped row.
     */
    private NVFeedbackDTO nvFeedbackDTO;
    /**
     * Query context handed on to NVActiveSesssionsStat when getSidString looks up session ids.
     */
    private NVReportQuery nvReportQueryObj;


    public NVFeedbackSessionStat(NVReportQuery nvReportQuery) {
        this.nvReportQueryObj = nvReportQuery;
    }

    /**
     * Closes each non-null handle, with statements before their result sets and the connection
     * last. An SQLException on one close is logged, and the closes after it in the same try are
     * skipped.
     */
    private void closeDBResources() {
        Log.debugLog(className, "closeDBResources", "", "", "Method starts");
        try {
            if (pstmt != null)
                pstmt.close();
            if (rs != null)
                rs.close();
            if (pstmtCount != null)
                pstmtCount.close();
            if (rsCount != null)
                rsCount.close();
            if (con != null)
                con.close();
        } catch (SQLException e) {
            Log.stackTraceLog(className, "getFeedbackDetails", "", "", "Exception : ", e);
        }
    }

    /**
     * Walks the result set once from its current position, copying the named columns into a new
     * NVFeedbackDTO per row and resolving the entry page name. An empty result yields an empty
     * list, and a missing column throws SQLException to the caller.
     */
    private ArrayList<NVFeedbackDTO> convertFeedbackRSToCollection(ResultSet rs) throws SQLException {
        Log.debugLog(className, "convertFeedbackRSToCollection", "", "", "Method starts");
        ArrayList<NVFeedbackDTO> feedbackList = new ArrayList<>();
        while (rs.next()) {
            nvFeedbackDTO = new NVFeedbackDTO();
            nvFeedbackDTO.setSid(rs.getString("sid"));
            nvFeedbackDTO.setSessionStartTime(rs.getLong("timestamp"));
            nvFeedbackDTO.setPageInstance(rs.getInt("pageInstance"));
            nvFeedbackDTO.setName(rs.getString("name"));
            nvFeedbackDTO.setContactNumber(rs.getString("contact"));
            nvFeedbackDTO.setEmailID(rs.getString("emailID"));
            nvFeedbackDTO.setComments(rs.getString("comments"));
            nvFeedbackDTO.setRating(rs.getString("rating"));
            nvFeedbackDTO.setFeedbackJsonData(rs.getString("feedbackjsondata"));
            nvFeedbackDTO.setTicketId(rs.getString("ticketid"));

            // page list entries are "pageid:pagename"
            ArrayList<String> pageList = NVDataContainer.getPageList();
            // Set to 1 once a matching page is found; if it stays 0, the entry page falls back to
            // Others.
            int flag=0;
            for (String page: pageList){
                String[] pageNamesArr = page.split(":");
               // With a page list entry "5:Home" and pageid 5 in the row, the split gives
               // ["5","Home"] and the entry page becomes Home. The length check passes over
               // entries without a colon, and a non-numeric id before the colon throws
               // NumberFormatException.
               if(1<pageNamesArr.length && rs.getInt("pageid") == Integer.parseInt(pageNamesArr[0])) {
                    nvFeedbackDTO.setEntryPage(pageNamesArr[1]);
                    flag=1;
                    break;
                }
            }
            if(flag==0)nvFeedbackDTO.setEntryPage("Others");

            feedbackList.add(nvFeedbackDTO);
        }

        return feedbackList;
    }

    /**
     * Builds a WHERE fragment that ORs together the session ids returned by NVActiveSesssionsStat
     * for the given struggling value. Ids 10 and 12 give " sid = 10 or sid = 12", and no ids give
     * an empty string, which callers treat as nothing to query.
     */
    public String getSidString(String struggling){
        NVActiveSesssionsStat nvactiveSesssionsStat =new NVActiveSesssionsStat(nvReportQueryObj);
        ArrayList<String> sidList = new ArrayList<>();
        List<BigDecimal> sessionId = nvactiveSesssionsStat.getActiveFeedbackSessionSid(struggling, "session", "feedback","", "data");
        String sids="";
        for(BigDecimal sessionID : sessionId) {
            // The first id starts the fragment without a leading or, and each later id is appended
            // with one.
            if(sids.equals("")){
                sids=" sid = "+sessionID+"";
            } else {
                sids=sids+" or sid = "+sessionID+""; ;
            }
        }
        return sids;
    }

    /**
     * Returns the feedback count and the feedback list ordered by descending timestamp
     * @param struggling
     * @param limit
     * @param offset
     * @param nvBreadCrumbs
     * @return
     */
    public Object[] getActiveFeedbackDetails(String struggling, int limit, int offset, NVBreadCrumbs nvBreadCrumbs) {
        Log.debugLog(className, "getActiveFeedbackDetails", "", "", "Method start");
        Object[] obj = new Object[2];

        // Returns the cached result when one exists and the cached limit and offset match as
        // strings, so limit 22 is compared against "22". The struggling value is not part of this
        // comparison.
        if (nvBreadCrumbs.getNvResult() !=null && nvBreadCrumbs.getLimit().trim().equals((limit + "").trim()) && nvBreadCrumbs.getOffset().trim().equals((offset + "").trim()) )
            return nvBreadCrumbs.getNvResult();

        try {
            // With no matching sessions no query runs, and obj stays {null, null}; that array is
            // then cached and returned.
            String sids=getSidString(struggling);

            if (!sids.equals("")) {
                con = DBConnectionManager.getConnection();
                // Limit and offset are bound as parameters, while the sid condition is already
                // inlined in the query text.
                pstmt = con.prepareStatement(createQuery("select * from nvfeedbacktable",sids," order by timestamp desc"," LIMIT ? OFFSET ?"));
                pstmt.setInt(1, limit);
                pstmt.setInt(2, offset);

                long start = System.currentTimeMillis();
                rs = pstmt.executeQuery();
                long diff = System.currentTimeMillis() - start;

                Log.debugLog(className, "getActiveFeedbackDetails", "", "", "Execute duration of data Query in millis: " + diff);
                ArrayList<NVFeedbackDTO> feedbackList = convertFeedbackRSToCollection(rs);

                // Counts all matching rows without limit or offset, rebuilding the sid condition
                // through getSidString.
                pstmtCount = con.prepareStatement(createCountQuery("select count(*) from nvfeedbacktable",getSidString(struggling)));
                long start2 = System.currentTimeMillis();
                rsCount = pstmtCount.executeQuery();
                long diff2 = System.currentTimeMillis() - start2;
                Log.debugLog(className, "getActiveFeedbackDetails", "", "", "Execute duration of count Query in millis: " + diff2);

                // A count(*) query always yields exactly one row, so next() positions on it before
                // the total is read.
                rsCount.next();
                obj[0] = rsCount.getLong(1);
                obj[1] = feedbackList;
            }
        } catch (SQLException e) {
            // On a database error the partly filled array is returned without being stored in the
            // breadcrumbs.
            Log.stackTraceLog(className, "getActiveFeedbackDetails", "", "", "Exception : ", e);
            return obj;
        } finally {
            closeDBResources();
        }

        // Only successful or empty results reach the cache.
        nvBreadCrumbs.setNvResult(obj);
        return obj;
    }

    /**
     * Appends a pageinstance condition unless pageInstance is -1; with 3, the result is query + "
     * and pageinstance = 3".
     */
    private String getQueryParameter(String query,int pageInstance){
        if (pageInstance == -1) {
            query =query;
        } else {
            query = query+ " and" + " pageinstance = " + pageInstance;      ;
        }
        return query;
    }
    /**
     * Loads one page of unfiltered feedback in a time range, together with its total count. It
     * returns {count, rows, null} on success or {null, null, message} on failure, and it caches
     * either outcome in the breadcrumbs.
     */
    public Object[] getFeedbackDetails(long startTime, long endTime, int limit, int offset, int pageInstance, NVBreadCrumbs nvBreadCrumbs , NVFeedbackQuery nvquerydb) {
        Log.debugLog(className, "getFeedbackDetails", "", "", "Method start");
        ArrayList<NVFeedbackDTO> feedbackList = new ArrayList<>();
        Object[] obj = new Object[3];

        // A cache hit needs matching limit, offset and pageInstance, and cached error arrays are
        // returned the same way as results.
        if (nvBreadCrumbs.getNvResult() !=null && nvBreadCrumbs.getLimit().trim().equals((limit + "").trim()) && nvBreadCrumbs.getOffset().trim().equals((offset + "").trim()) && nvBreadCrumbs.getPageInstance() == pageInstance)
            return nvBreadCrumbs.getNvResult();
        try {
            con = DBConnectionManager.getConnection();
            //// Using STN_TABLE parse the query ////
            String[] tableList={"nvfeedbacktable"};
            // The millisecond bounds become seconds shifted by Config.getCavEpochDiff(). For
            // example, startTime 1700000000000 gives 1700000000 minus that difference, which is
            // passed to getStnQuery together with the table list.
            String Stnquery = nvquerytable.getStnQuery(createFeedbackQueryWithoutFilter(nvquerydb,startTime,endTime,limit,offset),(startTime / 1000) - Config.getCavEpochDiff(),(endTime / 1000) - Config.getCavEpochDiff(),tableList);

            pstmt = con.prepareStatement(Stnquery);

            long start = System.currentTimeMillis();
            rs = pstmt.executeQuery();
            long diff = (System.currentTimeMillis() - start);

            Log.queryDurationLog(className, "getFeedbackDetails", endTime - startTime, diff, Stnquery);

            // When no result set is available, the query built without the STN rewrite is run
            // directly instead.
            if(rs == null){
                pstmt = con.prepareStatement(createFeedbackQueryWithoutFilter(nvquerydb,startTime,endTime,limit,offset));
                rs = pstmt.executeQuery();
            }

            Log.debugLog(className, "getFeedbackDetails", "", "", "Execute duration of data Query in millis: " + diff);
            feedbackList = convertFeedbackRSToCollection(rs);

            // The count query goes through the same rewrite and fallback as the data query, using
            // the same time bounds.
            String Stncountquery = nvquerytable.getStnQuery(createCountQueryWithoutFilter(nvquerydb,startTime,endTime),(startTime / 1000) - Config.getCavEpochDiff(),(endTime / 1000) - Config.getCavEpochDiff(),tableList);
            pstmtCount = con.prepareStatement(Stncountquery);

            long start2 = System.currentTimeMillis();
            rsCount = pstmtCount.executeQuery();
            long diff2 = System.currentTimeMillis() - start2;
            Log.queryDurationLog(className, "getFeedbackDetails", endTime - startTime, diff2, Stncountquery);

            if(rsCount == null){
                pstmtCount = con.prepareStatement(createCountQueryWithoutFilter(nvquerydb,startTime,endTime));
                rsCount = pstmtCount.executeQuery();
            }
            // diff3 is measured from start2, so it also covers any fallback count query.
            long diff3 = System.currentTimeMillis() - start2;
            Log.debugLog(className, "getFeedbackDetails", "", "", "Execute duration of count Query in millis: " + diff3);

            rsCount.next();
            obj[0] = rsCount.getLong(1);
            obj[1] = feedbackList;

        }
         catch(SQLTimeoutException|PSQLException e){
        // These two are caught before SQLException because they are its subclasses, and Java
        // rejects a broader catch placed first. A message containing timeout selects the hint to
        // use a smaller duration.
        Log.stackTraceLog(className, "getFeedbackDetails", "", "", "SQLTimeoutException PSQLException -", e);
                obj[0] = null;
                obj[1] = null;
                if(e.getMessage().contains("timeout"))obj[2] = "Error: DB Query Timeout. Try for smaller duration.";
                else obj[2] = "Error: DB Query Failed";
                nvBreadCrumbs.setNvResult(obj);
                return obj;
            }
        catch(SQLException e){
            Log.stackTraceLog(className, "getFeedbackDetails", "", "", "SQLException-", e);
            obj[0] = null;
            obj[1] = null;
            obj[2] = "Error: DB Query Failed.";
            nvBreadCrumbs.setNvResult(obj);
            return obj;
        }
        catch(Exception e){
            // Any other failure, such as a NumberFormatException from parsing the page list, ends
            // here with an internal error message.
            Log.stackTraceLog(className, "getFeedbackDetails", "", "", "Internal Exception-", e);
            obj[0] = null;
            obj[1] = null;
            obj[2] = "Error:Internal Server Error";
            nvBreadCrumbs.setNvResult(obj);
            return obj;
        }
        finally {
            closeDBResources();
        }
        // On success obj[2] stays null.
        nvBreadCrumbs.setNvResult(obj);
        return obj;
    }
    /**
     * Follows the same flow as the overload above, but the data and count queries are built from
     * the filters returned by nvquerydb.getAppliedFilters(). Limit and offset go into the query
     * builder rather than being bound as parameters.
     */
    public Object[] getFeedbackDetails(long startTime, long endTime, String[] tableList,int limit, int offset, int pageInstance, NVBreadCrumbs nvBreadCrumbs , NVFeedbackQuery nvquerydb) {
        Log.debugLog(className, "getFeedbackDetails", "", "", "Method starts");
        ArrayList<NVFeedbackDTO> feedbackList = new ArrayList<>();
        Object[] obj = new Object[3];
        String[] filters = nvquerydb.getAppliedFilters();
        if (nvBreadCrumbs.getNvResult() !=null && nvBreadCrumbs.getLimit().trim().equals((limit + "").trim()) && nvBreadCrumbs.getOffset().trim().equals((offset + "").trim()) && nvBreadCrumbs.getPageInstance() == pageInstance)
            return nvBreadCrumbs.getNvResult();
        try {
            con = DBConnectionManager.getConnection();
            //// Using STN_TABLE parse the query ////
            String fillerQuery = createFeedbackFilterQuery(nvquerydb, filters, limit, offset, startTime, endTime);

            String[] arrTables = {"nvfeedbacktable"};
            // The filter query is rewritten by getStnQuery with the same seconds-based bounds, for
            // nvfeedbacktable only.
            pstmt = con.prepareStatement(nvquerytable.getStnQuery(fillerQuery, (startTime / 1000) - Config.getCavEpochDiff(), (endTime / 1000) - Config.getCavEpochDiff(),arrTables));
            long start = System.currentTimeMillis();
            rs = pstmt.executeQuery();
            long diff = (System.currentTimeMillis() - start);
            // The duration argument here is the difference of the two converted bounds in seconds.
            // For example, 1700000000000 to 1700003600000 ms gives 3600.
            Log.queryDurationLog(className, "getFeedbackDetails", ((endTime / 1000) - Config.getCavEpochDiff()) - ((startTime / 1000) - Config.getCavEpochDiff()), diff, nvquerytable.getStnQuery(fillerQuery, (startTime / 1000) - Config.getCavEpochDiff(), (endTime / 1000) - Config.getCavEpochDiff(),arrTables));

            if (rs == null) {
                pstmt = con.prepareStatement(fillerQuery);
                rs = pstmt.executeQuery();
            }

            Log.debugLog(className, "getFeedbackDetails", "", "", "Execute duration of data Query in millis: " + diff);
            feedbackList = convertFeedbackRSToCollection(rs);

            String fillerCountQuery = createCountFeedbackFilterQuery(nvquerydb, filters, startTime, endTime);
            pstmtCount = con.prepareStatement(nvquerytable.getStnQuery(fillerCountQuery, (startTime / 1000) - Config.getCavEpochDiff(), (endTime / 1000) - Config.getCavEpochDiff(),arrTables));

            long start2 = System.currentTimeMillis();
            rsCount = pstmtCount.executeQuery();
            long diff2 = System.currentTimeMillis() - start2;
            Log.queryDurationLog(className, "getFeedbackDetails", ((endTime / 1000) - Config.getCavEpochDiff()) - ((startTime / 1000) - Config.getCavEpochDiff()), diff2, nvquerytable.getStnQuery(fillerCountQuery, (startTime / 1000) - Config.getCavEpochDiff(), (endTime / 1000) - Config.getCavEpochDiff(),arrTables));
            if (rsCount == null) {
                pstmtCount = con.prepareStatement(fillerQuery);
                rsCount = pstmtCount.executeQuery();
            }
            long diff3 = System.currentTimeMillis() - start2;
            Log.debugLog(className, "getFeedbackDetails", "", "", "Execute duration of count Query in millis: " + diff3);

            rsCount.next();
            obj[0] = rsCount.getLong(1);
            obj[1] = feedbackList;
        }  catch(SQLTimeoutException|PSQLException e){
        Log.stackTraceLog(className, "getFeedbackDetails", "", "", "SQLTimeoutException PSQLException -", e);
                obj[0] = null;
                obj[1] = null;
                if(e.getMessage().contains("timeout"))obj[2] = "Error: DB Query Timeout. Try for smaller duration.";
                else obj[2] = "Error: DB Query Failed.";
                nvBreadCrumbs.setNvResult(obj);
                return obj;
            }
        catch(SQLException e){
            Log.stackTraceLog(className, "getFeedbackDetails", "", "", "SQLException-", e);
            obj[0] = null;
            obj[1] = null;
            obj[2] = "Error: DB Query Failed.";
            nvBreadCrumbs.setNvResult(obj);
            return obj;
        }
        catch(Exception e){
            Log.stackTraceLog(className, "getFeedbackDetails", "", "", "Internal Exception-", e);
            obj[0] = null;
            obj[1] = null;
            obj[2] = "Error:Internal Server Error";
            nvBreadCrumbs.setNvResult(obj);
            return obj;
        }
        finally {
            closeDBResources();
        }
        nvBreadCrumbs.setNvResult(obj);
        return obj;
    }
    /**
     * Returns the feedback count and the feedback list of a session ordered by descending timestamp
     * @param sid
     * @param limit
     * @param offset
     * @param pageInstance
     * @param nvBreadCrumbs
     * @return
     */
    public Object[] getActiveFeedbackDetailsForSession(BigDecimal sid, int limit, int offset, int pageInstance, NVBreadCrumbs nvBreadCrumbs) {
        // The session id is passed in directly, so no getSidString lookup is needed.
        Log.debugLog(className, "getActiveFeedbackDetails", "", "", "Method start");
        Object[] obj = new Object[2];

        if (nvBreadCrumbs.getNvResult() !=null && nvBreadCrumbs.getLimit().trim().equals((limit + "").trim()) && nvBreadCrumbs.getOffset().trim().equals((offset + "").trim()) && nvBreadCrumbs.getPageInstance() == pageInstance)
            return nvBreadCrumbs.getNvResult();
        try {

            // With sid 101 and pageInstance 2 the condition is " sid = 101 and pageinstance = 2",
            // while pageInstance -1 leaves only the sid test.
            String sids = " sid = "+sid;
            if (pageInstance != -1)
                sids += " and" + " pageinstance = " + pageInstance;

            con = DBConnectionManager.getConnection();
            pstmt = con.prepareStatement(createQuery("select * from nvfeedbacktable",sids," order by timestamp desc"," LIMIT ? OFFSET ?"));
            pstmt.setInt(1, limit);
            pstmt.setInt(2, offset);

            long start = System.currentTimeMillis();
            rs = pstmt.executeQuery();
            long diff = System.currentTimeMillis() - start;

            Log.debugLog(className, "getActiveFeedbackDetails", "", "", "Execute duration of data Query in millis: " + diff);
            ArrayList<NVFeedbackDTO> feedbackList = convertFeedbackRSToCollection(rs);

            // The count uses the same condition, so the total covers the same rows the page is
            // drawn from.
            pstmtCount = con.prepareStatement(createCountQuery("select count(*) from nvfeedbacktable",sids));
            long start2 = System.currentTimeMillis();
            rsCount = pstmtCount.executeQuery();
            long diff2 = System.currentTimeMillis() - start2;
            Log.debugLog(className, "getActiveFeedbackDetails", "", "", "Execute duration of count Query in millis: " + diff2);

            rsCount.next();

            obj[0] = rsCount.getLong(1);
            obj[1] = feedbackList;

        } catch (SQLException e) {
            // Errors return the array without caching it, as in getActiveFeedbackDetails.
            Log.stackTraceLog(className, "getActiveFeedbackDetails", "", "", "Exception : ", e);
            return obj;
        } finally {
            closeDBResources();
        }

        nvBreadCrumbs.setNvResult(obj);

        return obj;
    }

}
