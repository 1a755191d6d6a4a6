package com.dorrerio.nv.markov;

import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * RumDataFetcher – Builds and executes SQL queries to extract
 * sequential page-to-page transitions and entry-page data.
 *
 * Tables involved (tenant-scoped by ClientId):
 *
 *   rumpagetable_<ClientId>       – one row per page view within a session
 *   nvpagemetadatatable_<ClientId> – maps pageid → page name
 *   rumsessiontable_<ClientId>    – one row per session
 *
 * Key join:
 *   rumpagetable.pageid = nvpagemetadatatable.pageid
 *
 * Consecutive page pairs per session are built with the LEAD() window function.
 */
public class RumDataFetcher {

    private final String clientId;
    private final long startCav;   // Dorrerio-epoch start (seconds)
    private final long endCav;     // Dorrerio-epoch end   (seconds)
    private final NVQueryTable nvQueryTable;

    public RumDataFetcher(String clientId, long startCav, long endCav) {
        this.clientId  = clientId;
        this.startCav  = startCav;
        this.endCav    = endCav;
        this.nvQueryTable = new NVQueryTable();
    }

    /**
     * Builds the full Markov transition counts + entry-page counts.
     *
     * @return MarkovMatrix built from the raw counts
     */
    public MarkovMatrix buildMarkovMatrix() throws SQLException {
        // Both queries use the same startCav/endCav window.
        Map<String, Map<String, Long>> transitions = fetchTransitions();
        Map<String, Long>              entries     = fetchEntries();
        return new MarkovMatrix(transitions, entries);
    }

    // -------------------------------------------------------------------------
    // Internal query methods
    // -------------------------------------------------------------------------

    /**
     * Fetch sequential page-to-page transitions within each session.
     *
     * The base query uses a window function (LEAD) to pair each page view
     * (navtype != 1) with the next one in the same sid, ordered by pageinstance.
     * It returns: from_page | to_page | cnt
     *
     * @return transitionMap: {from_page: {to_page: count, ...}, ...}
     */
    private Map<String, Map<String, Long>> fetchTransitions() throws SQLException {

        // Rows outside the window or with navtype 1 are removed before LEAD runs, so a pair may
        // span a skipped view. The last view of each sid gets a NULL to_page, which the outer
        // WHERE drops. BETWEEN includes both ends.
        String baseQuery =
            "WITH page_seq AS (" +
            "  SELECT" +
            "    m.pagename AS from_page," +
            "    LEAD(m.pagename) OVER" +
            "      (PARTITION BY p.sid ORDER BY p.pageinstance) AS to_page" +
            "  FROM   rumpagetable_" + clientId + " p" +
            "  JOIN   nvpagemetadatatable_" + clientId + " m" +
            " ON p.pageid = m.pageid" +
            "  WHERE  p.navigationstarttime BETWEEN " + startCav + " AND " + endCav +
            "  AND    p.navtype != 1" +
            ")" +
            " SELECT from_page, to_page, COUNT(*) AS cnt " +
            " FROM page_seq" +
            " WHERE to_page IS NOT NULL" +
            " GROUP BY from_page, to_page" +
            " ORDER BY cnt DESC";

        String sql = NVQueryTable.getStnQuery(
            baseQuery, startCav, endCav, new String[] {"rumpagetable"});
        // The resolved name is used only for logging.
        String resolvedTable = resolveTableToken(sql, "rumpagetable");

        System.out.println("[fetchTransitions] resolved table: " + resolvedTable);
        System.out.println("[fetchTransitions] SQL: " + sql);

        Map<String, Map<String, Long>> result = new LinkedHashMap<>();

        ResultSet rs = DBConnectionManager.executeQuery(sql);
        while (rs.next()) {
            String from = rs.getString("from_page");
            String to   = rs.getString("to_page");
            long   cnt  = rs.getLong("cnt");
            // GROUP BY makes each (from, to) unique, so put never overwrites. ORDER BY cnt DESC
            // gives each inner map descending-count order.
            result.computeIfAbsent(from, k -> new LinkedHashMap<>())
                  .put(to, cnt);
        }

        System.out.println("[fetchTransitions] distinct (from→to) pairs: "
            + result.values().stream().mapToInt(Map::size).sum());
        return result;
    }

    /** Returns the table token in the SQL starting at the given base name, up to the next space. */
    private String resolveTableToken(String sql, String tableBaseName) {
        // Matching is case-insensitive and finds the first occurrence only. For "... FROM
        // rumpagetable_abc p", it returns "rumpagetable_abc".
        int start = sql.toLowerCase().indexOf(tableBaseName.toLowerCase());
        if (start < 0) {
            return tableBaseName + " (not found in SQL)";
        }

        int end = sql.indexOf(' ', start);
        // With no following space, the rest of the string is returned.
        return end > start ? sql.substring(start, end) : sql.substring(start);
    }

    /**
     * Fetch entry-page counts – the first page of each session.
     *
     * @return entryMap: {page_name: session_count, ...}
     */
    private Map<String, Long> fetchEntries() throws SQLException {

        // entrypageid in rumsessiontable maps to nvpagemetadatatable.pageid.
        String sql =
            "SELECT m.pagename AS page, COUNT(*) AS cnt " +
            " FROM rumsessiontable_" + clientId + " s " +
            " JOIN nvpagemetadatatable_" + clientId + " m" +
            " ON s.entrypageid = m.pageid" +
            " WHERE s.sessionstarttime BETWEEN " + startCav + " AND " + endCav +
            " GROUP BY m.pagename" +
            " ORDER BY cnt DESC";

        sql = NVQueryTable.getStnQuery(sql, startCav, endCav, new String[] {"rumsessiontable"});

        System.out.println("[fetchEntries] resolved table: " + resolveTableToken(sql, "rumsessiontable"));

        Map<String, Long> result = new LinkedHashMap<>();

        ResultSet rs = DBConnectionManager.executeQuery(sql);
        while (rs.next()) {
            // Grouping by pagename keeps keys unique, so each page appears once with its session
            // count.
            result.put(rs.getString("page"), rs.getLong("cnt"));
        }

        System.out.println("[fetchEntries] distinct entry pages: " + result.size());
        return result;
    }

}
