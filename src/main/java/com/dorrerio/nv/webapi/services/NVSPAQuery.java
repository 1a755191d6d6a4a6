/*
 * Builds PostgreSQL query strings for domain, page, session and user-action reports. Nothing here
 * opens a connection or runs SQL: each method concatenates text, writes it to the debug log and
 * returns it. Every table name has Config.getClientId() appended, so each client's rows live in
 * their own set of tables. Time bounds come in as longs and are inlined as numbers. Caller-built
 * filter fragments are appended verbatim right after the time conditions, so they must start with
 * their own space and a connective such as " and". Most reports come in pairs: a data query plus a
 * count query that wraps the same FROM and WHERE in select count(*), and a plain variant plus an
 * Ex variant that reads differently shaped aggregate columns.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.resources.bean.NVPageFilterSPA;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Holds no state besides the log tag. Each method builds a fresh local string, so no call order is
 * needed between methods.
 */
public class NVSPAQuery {

  /**
   * Passed as the first argument of every Log.debugLog call, so messages from all these builders
   * share one source name.
   */
  private String className = "NVSPAQuery";

  /**
   * Returns one row per domain with count-weighted averages of the timing metrics in the resource
   * aggregate table over [from, to]. Each average comes with the total count it was weighted by.
   */
  public String createDomainAggQuery(long from, long to, String filter) {

    // The inner select turns each stored per-row average back into a total by multiplying it by
    // its count, then sums per domainid. The outer select divides by the summed count. Example:
    // two rows with duration_avg 200 and count 3, and 500 and count 1, give durationavg
    // 600+500=1100 and durationtotal 4, so duration_avg is 275. Casting counts to bigint makes the
    // products and sums 64-bit. The case guard returns 0 instead of dividing by a zero total.
    String query = "select domainname, a.domainid, case when durationtotal > 0 then durationavg/durationtotal else 0 end as duration_avg, "
            + "durationtotal as duration_count, case when redirectiontotal > 0 then redirectionavg/redirectiontotal else 0 end as redirectiontime_avg, "
            + "redirectiontotal as redirectiontime_count, case when dnstotal > 0 then dnsavg/dnstotal else 0 end as dnstime_avg, "
            + "dnstotal as dnstime_count, case when connectiontotal > 0 then connectionavg/connectiontotal else 0 end as connectiontime_avg,"
            + " connectiontotal as connectiontime_count, case when secureconnectiontotal > 0 then secureconnectionavg/secureconnectiontotal else 0 end as secureconnectiontime_avg, "
            + "secureconnectiontotal as secureconnectiontime_count, case when firstbytetotal > 0 then firstbyteavg/firstbytetotal else 0 end as firstbytetime_avg,"
            + " firstbytetotal as firstbytetime_count, case when responsetotal > 0 then responseavg/responsetotal else 0 end as response_avg, "
            + "responsetotal as response_count "
            + "from (select domainid, sum(duration_avg * duration_count::bigint) as durationavg, sum(duration_count::bigint) as durationtotal, "
            + "sum(redirectiontime_avg * redirectiontime_count::bigint) as redirectionavg, sum(redirectiontime_count::bigint) as redirectiontotal, "
            + "sum(dnstime_avg * dnstime_count::bigint) as dnsavg, sum(dnstime_count::bigint) as dnstotal, "
            + "sum(connectiontime_avg * connectiontime_count::bigint) as connectionavg, sum(connectiontime_count::bigint) as connectiontotal, "
            + "sum(ssl_avg * ssl_count::bigint) as secureconnectionavg, sum(ssl_count::bigint) as secureconnectiontotal, "
            + "sum(firstbytetime_avg * firstbytetime_count::bigint) as firstbyteavg, sum(firstbytetime_count::bigint) as firstbytetotal, "
            + "sum(response_avg * response_count::bigint) as responseavg, sum(response_count::bigint) as responsetotal from  " + "nvresourceaggregatetable_" + Config.getClientId()
            + " where timestamp >= " + from + " and " + "timestamp <= " + to;

    // An empty string means no extra condition. A null filter cannot be passed, because equals is
    // called on it.
    if (!filter.equals("")) {
      // The fragment lands inside the inner select, before group by, so it can only refer to
      // columns of the resource aggregate table.
      query += filter;
    }

    // Closing the subquery as alias a and inner joining the domain metadata table on domainid
    // supplies domainname. A domain with no metadata row drops out of the result.
    query += " group by domainid) a " + "inner join nvaggregatedomainmetadatatable_" + Config.getClientId() + " b on a.domainid = b.domainid ";
    Log.debugLog(className, "createDomainAggQuery", "", "", "query=> " + query);
    return query;
  }

  /**
   * Same shape and weighting as createDomainAggQuery, but without the secure-connection pair:
   * ssl_avg and ssl_count are never read, and secureconnectiontime_avg/_count are not in the
   * output.
   */
  public String createDomainAggQueryEx(long from, long to, String filter) {

    // The inner select sums avg*count and count per domainid for duration, redirection, DNS,
    // connection, first byte and response. The outer select divides each sum by its total, and the
    // case guard returns 0 when a total is zero.
    String query = "select domainname," + "a.domainid, case when durationtotal > 0 then durationavg/durationtotal else 0 end as duration_avg, "
            + "durationtotal as duration_count, case when redirectiontotal > 0 then redirectionavg/redirectiontotal else 0 end as redirectiontime_avg, "
            + "redirectiontotal as redirectiontime_count, case when dnstotal > 0 then dnsavg/dnstotal else 0 end as dnstime_avg, "
            + "dnstotal as dnstime_count, case when connectiontotal > 0 then connectionavg/connectiontotal else 0 end as connectiontime_avg,"
            + " connectiontotal as connectiontime_count, case when firstbytetotal > 0 then firstbyteavg/firstbytetotal else 0 end as firstbytetime_avg,"
            + " firstbytetotal as firstbytetime_count, case when responsetotal > 0 then responseavg/responsetotal else 0 end as response_avg, "
            + "responsetotal as response_count "
            + "from (select domainid, sum(duration_avg * duration_count::bigint) as durationavg, sum(duration_count::bigint) as durationtotal, "
            + "sum(redirectiontime_avg * redirectiontime_count::bigint) as redirectionavg, sum(redirectiontime_count::bigint) as redirectiontotal, "
            + "sum(dnstime_avg * dnstime_count::bigint) as dnsavg, sum(dnstime_count::bigint) as dnstotal, "
            + "sum(connectiontime_avg * connectiontime_count::bigint) as connectionavg, sum(connectiontime_count::bigint) as connectiontotal, "
            + "sum(firstbytetime_avg * firstbytetime_count::bigint) as firstbyteavg, sum(firstbytetime_count::bigint) as firstbytetotal, "
            + "sum(response_avg * response_count::bigint) as responseavg, sum(response_count::bigint) as responsetotal from  " + "nvresourceaggregatetable_" + Config.getClientId()
            + " where timestamp >= " + from + " and " + "timestamp <= " + to;

    // As in createDomainAggQuery, the filter must be non-null and is placed before the inner group
    // by.
    if (!filter.equals("")) {
      query += filter;
    }

    // The inner join on domainid again drops domains that lack a metadata row.
    query += " group by domainid) a " + "inner join nvaggregatedomainmetadatatable_" + Config.getClientId() + " b on a.domainid = b.domainid ";
    Log.debugLog(className, "createDomainAggQueryEx", "", "", "query=> " + query);
    return query;
  }

  /**
   * Returns one row per distinct stored timestamp, ordered by time, with count-weighted averages
   * pooled across all domains at that timestamp. There is no bucketing: the granularity is
   * whatever the resource aggregate table holds.
   */
  public String createDomainTrendQuery(long from, long to, String filter) {
    // This offset is added only in the select list. The where clause still compares the unshifted
    // column with from and to, so the bounds are in the table's own time base while the returned
    // times are shifted. Example: stored 500 with an offset of 1000 comes back as 1500.
    long cavEpochDiff = Config.getCavEpochDiff();

    // Only duration_count is returned alongside the averages. The other totals are computed in the
    // subquery but used only as divisors.
    String query = "select (timestamp + " + cavEpochDiff + ") as timestamp, "
            + "case when durationtotal > 0 then durationavg/durationtotal else 0 end as duration_avg, "
            + "durationtotal as duration_count, case when redirectiontotal > 0 then redirectionavg/redirectiontotal else 0 end as redirectiontime_avg, "
            + "case when dnstotal > 0 then dnsavg/dnstotal else 0 end as dnstime_avg, "
            + "case when connectiontotal > 0 then connectionavg/connectiontotal else 0 end as connectiontime_avg, "
            + "case when secureconnectiontotal > 0 then secureconnectionavg/secureconnectiontotal else 0 end as secureconnectiontime_avg,"
            + " case when firstbytetotal > 0 then firstbyteavg/firstbytetotal else 0 end as firstbytetime_avg, "
            + "case when responsetotal > 0 then responseavg/responsetotal else 0 end as response_avg "
            + "from (select timestamp, sum(duration_avg * duration_count::bigint) as durationavg, sum(duration_count::bigint) as durationtotal," + " "
            + "sum(redirectiontime_avg * redirectiontime_count::bigint) as redirectionavg, sum(redirectiontime_count::bigint) as redirectiontotal, "
            + "sum(dnstime_avg * dnstime_count::bigint) as dnsavg, sum(dnstime_count::bigint) as dnstotal, "
            + "sum(connectiontime_avg * connectiontime_count::bigint) as connectionavg, sum(connectiontime_count::bigint) as connectiontotal,"
            + " sum(ssl_avg * ssl_count::bigint) as secureconnectionavg, sum(ssl_count::bigint) as secureconnectiontotal, "
            + "sum(firstbytetime_avg * firstbytetime_count::bigint) as firstbyteavg, sum(firstbytetime_count::bigint) as firstbytetotal,"
            + " sum(response_avg * response_count::bigint) as responseavg, sum(response_count::bigint) as responsetotal " + "from " + "nvresourceaggregatetable_"
            + Config.getClientId() + " where timestamp >= " + from + " and " + "timestamp <= " + to;

    // A non-null filter is required. It goes before group by, so it restricts which rows feed each
    // timestamp's sums.
    if (!filter.equals("")) {
      query += filter;
    }

    // Grouping by the raw timestamp merges every domain's row for that instant into one weighted
    // average.
    query += " group by timestamp) inq";
    // The same constant is added to every timestamp, so ordering by the shifted output column
    // keeps the stored order.
    query += " order by timestamp ";

    Log.debugLog(className, "createDomainTrendQuery", "", "", "query=>" + query);
    return query;
  }

  /**
   * Same as createDomainTrendQuery minus the secure-connection average. ssl_avg and ssl_count are
   * never read.
   */
  public String createDomainTrendQueryEx(long from, long to, String filter) {
    // As in createDomainTrendQuery, the offset shifts only the returned timestamp, not the where
    // bounds.
    long cavEpochDiff = Config.getCavEpochDiff();

    String query = "select (timestamp + " + cavEpochDiff + ") as timestamp, "
            + "case when durationtotal > 0 then durationavg/durationtotal else 0 end as duration_avg, "
            + "durationtotal as duration_count, case when redirectiontotal > 0 then redirectionavg/redirectiontotal else 0 end as redirectiontime_avg, "
            + "case when dnstotal > 0 then dnsavg/dnstotal else 0 end as dnstime_avg, "
            + "case when connectiontotal > 0 then connectionavg/connectiontotal else 0 end as connectiontime_avg, "
            + "case when firstbytetotal > 0 then firstbyteavg/firstbytetotal else 0 end as firstbytetime_avg, "
            + "case when responsetotal > 0 then responseavg/responsetotal else 0 end as response_avg "
            + "from (select timestamp, sum(duration_avg * duration_count::bigint) as durationavg, sum(duration_count::bigint) as durationtotal," + " "
            + "sum(redirectiontime_avg * redirectiontime_count::bigint) as redirectionavg, sum(redirectiontime_count::bigint) as redirectiontotal, "
            + "sum(dnstime_avg * dnstime_count::bigint) as dnsavg, sum(dnstime_count::bigint) as dnstotal, "
            + "sum(connectiontime_avg * connectiontime_count::bigint) as connectionavg, sum(connectiontime_count::bigint) as connectiontotal,"
            + " sum(firstbytetime_avg * firstbytetime_count::bigint) as firstbyteavg, sum(firstbytetime_count::bigint) as firstbytetotal,"
            + " sum(response_avg * response_count::bigint) as responseavg, sum(response_count::bigint) as responsetotal " + "from " + "nvresourceaggregatetable_"
            + Config.getClientId() + " where timestamp >= " + from + " and " + "timestamp <= " + to;

    // The filter is appended before the inner group by and must not be null.
    if (!filter.equals("")) {
      query += filter;
    }

    // One output row per distinct stored timestamp, ordered by that timestamp.
    query += " group by timestamp) inq";
    query += " order by timestamp ";

    Log.debugLog(className, "createDomainTrendQueryEx", "", "", "query=>" + query);
    return query;
  }

  /**
   * Returns exactly one row with overall count-weighted averages for every page timing metric in
   * the page aggregate table over [from, to]. Each average is scaled down by 1000.0 and paired
   * with its count.
   */
  public String createPageAggQuery(long from, long to, String filter) {
    // The *_avg_count columns are summed as stored and divided by the summed counts. Example: rows
    // with timetodomcomplete_avg_count 6000 and count 3, and 2000 and count 1, give 8000/4 = 2000,
    // and 2.0 after /1000.0. The decimal literal keeps the result fractional. response_avg comes
    // from the network_* columns here. The paint, interactive and input-delay columns are summed
    // from their *_avg columns as stored.
    String query = " select case when ttdltotal > 0 then (ttdlavg/ttdltotal)/1000.0 else 0 end as ttdl_avg, "
            + "ttdltotal as ttdl_count, case when ttditotal > 0 then (ttdiavg/ttditotal)/1000.0 else 0 end as ttdi_avg, "
            + "ttditotal as ttdi_count, case when ttfbtotal > 0 then (ttfbavg/ttfbtotal)/1000.0 else 0 end as wait_avg, "
            + "ttfbtotal as wait_count, case when onloadtotal > 0 then (onloadavg/onloadtotal)/1000.0 else 0 end as onload_avg, "
            + "onloadtotal as onload_count, case when prttotal > 0 then (prtavg/prttotal)/1000.0 else 0 end as prt_avg, "
            + "prttotal as prt_count, case when domtotal > 0 then (domavg/domtotal)/1000.0 else 0 end as dom_avg, "
            + "domtotal as dom_count, case when unloadtotal > 0 then (unloadavg/unloadtotal)/1000.0 else 0 end as unload_avg, "
            + "unloadtotal as unload_count, case when redirecttotal > 0 then (redirectavg/redirecttotal)/1000.0 else 0 end as redirect_avg, "
            + "redirecttotal as redirect_count, case when cachetotal > 0 then (cacheavg/cachetotal)/1000.0 else 0 end as cache_avg, "
            + "cachetotal as cache_count, case when dnstotal > 0 then (dnsavg/dnstotal)/1000.0 else 0 end as dns_avg, "
            + "dnstotal as dns_count, case when responsetotal > 0 then (responseavg/responsetotal)/1000.0 else 0 end as response_avg, "
            + "responsetotal as response_count, case when ssltotal > 0 then (sslavg/ssltotal)/1000.0 else 0 end as ssl_avg, "
            + "ssltotal as ssl_count, case when tcptotal > 0 then (tcpavg/tcptotal)/1000.0 else 0 end as tcp_avg, "
            + "tcptotal as tcp_count, case when servertotal > 0 then  (serveravg/servertotal)/1000.0 else 0 end as server_avg, "
            + "servertotal as server_count,fptotal as fp_count, case when fptotal > 0 then (fpavg/fptotal)/1000.0 else 0 end as fp_avg,fcptotal as fcp_count, case when fcptotal > 0 then (fcpavg/fcptotal)/1000.0 else 0 end as fcp_avg, ttitotal as tti_count, case when ttitotal > 0 then (ttiavg/ttitotal)/1000.0 else 0 end as tti_avg,fidtotal as fid_count, case when fidtotal > 0 then (fidavg/fidtotal)/1000.0 else 0 end as fid_avg from (select sum(timetodomcomplete_avg_count) as ttdlavg, sum(timetodomcomplete_count) as ttdltotal, "
            + "sum(dominteractivetime_avg_count) as ttdiavg, sum(dominteractivetime_count) as ttditotal, sum(firstbytetime_avg_count) as ttfbavg, "
            + "sum(firstbytetime_count) as ttfbtotal, sum(timetoload_avg_count) as onloadavg, sum(timetoload_count) as onloadtotal, "
            + "sum(perceived_render_time_avg_count) as prtavg, sum(perceived_render_time_count) as prttotal, sum(domtime_avg_count) as domavg, "
            + "sum(domtime_count) as domtotal, sum(unloadtime_avg_count) as unloadavg, sum(unloadtime_count) as unloadtotal, "
            + "sum(redirectiontime_avg_count) as redirectavg, sum(redirectiontime_count) as redirecttotal, sum(cachelookuptime_avg_count) as cacheavg, "
            + "sum(cachelookuptime_count) as cachetotal, sum(dnstime_avg_count) as dnsavg, sum(dnstime_count) as dnstotal, "
            + "sum(network_avg_count) as responseavg, sum(network_count) as responsetotal, "
            + "sum(secureconnectiontime_avg_count) as sslavg, sum(secureconnectiontime_count) as ssltotal, sum(connectiontime_avg_count) as tcpavg, "
            + "sum(connectiontime_count) as tcptotal, sum(serverresponsetime_avg_count) as serveravg, sum(serverresponsetime_count) as servertotal,"
            + "sum(firstpaint_avg) as fpavg, sum(firstpaint_count) as fptotal, sum(first_content_paint_avg) as fcpavg, sum(first_content_paint_count) as fcptotal, "
            + "sum(time_to_interactive_avg) as ttiavg, sum(time_to_interactive_count) as ttitotal,sum(first_input_delay_avg) as fidavg, sum(first_input_delay_count) as fidtotal from nvpageaggregatetable_" + Config.getClientId()
            + " where timestamp >= " + from + " and timestamp <= " + to + " ";

    // A non-null filter is required. It goes inside the inner select with no grouping, so it
    // narrows the set of rows summed.
    if (!filter.equals("")) {
      query += filter;
    }
    // There is no group by, so the outer select always yields one row. With no matching rows the
    // sums are null, the "> 0" tests are not true, and the averages fall to 0 while the count
    // columns come back null.
    query += ") inq";
    Log.debugLog(className, "createPageAggQuery", "", "", "query=> " + query);
    return query;
  }

  /**
   * Counts the page aggregate rows that createPageAggQuery would sum, given the same range and
   * filter.
   */
  public String createPageAggCountQuery(long from, long to, String filter) {
    String query = "select count(*) from ";
    // The filter sits in the innermost select, so the count covers the same rows the aggregate
    // query reads. The derived tables carry aliases (inq, count) as PostgreSQL expects for
    // subqueries in FROM.
    query += "(select * from (select * from nvpageaggregatetable_" + Config.getClientId() + " where timestamp >= " + from + " and timestamp <= " + to + " ";
    if (!filter.equals("")) {
      query += filter;
    }
    // This closes both nested selects.
    query += ") inq) as count";
    Log.debugLog(className, "createPageAggCountQuery", "", "", "query=> " + query);
    return query;
  }

  /**
   * Computes the same output columns as createPageAggQuery, but straight from individual
   * rumpagetable rows instead of pre-aggregated ones. It bounds navigationstarttime rather than
   * timestamp.
   */
  public String createPageAggRawQuery(long from, long to, String filter) {
    // Each avg counts a value outside the open range 0..3600000 as 0 but still includes that row
    // in the divisor. The paired count(column) counts every non-null value. Example: values 2000,
    // -1 and 4000 give (2000+0+4000)/3 = 2000, then 2.0, with a count of 3. The aliases stand as
    // written: prt_avg reads flowpathinstance, server_avg reads navigationtype and wait_avg reads
    // firstbytetime.
    String query = " select avg(case when timetodomcomplete > 0 and  timetodomcomplete < 3600000 then timetodomcomplete else 0 end)/1000.0 as ttdl_avg, count(timetodomcomplete) as ttdl_count, "
            + "avg(case when dominteractivetime > 0 and dominteractivetime < 3600000 then dominteractivetime else 0 end)/1000.0 as ttdi_avg, count(dominteractivetime) as ttdi_count, "
            + "avg(case when firstbytetime > 0 and firstbytetime < 3600000 then firstbytetime else 0 end)/1000.0 as wait_avg, count(firstbytetime) as wait_count, "
            + "avg(case when timetoload > 0 and timetoload < 3600000 then timetoload else 0 end)/1000.0 as onload_avg, count(timetoload) as onload_count, "
            + "avg( case when flowpathinstance > 0 and flowpathinstance < 3600000 then flowpathinstance else 0 end)/1000.0 as prt_avg, count(flowpathinstance) as prt_count, "
            + "avg(case when domtime > 0 and domtime < 3600000 then domtime else 0 end)/1000.0 as dom_avg, count(domtime) as dom_count, "
            + "avg(case when unloadtime > 0 and unloadtime < 3600000 then unloadtime else 0 end)/1000.0 as unload_avg, count(unloadtime) as unload_count, "
            + "avg( case when redirectionduration > 0 and redirectionduration < 3600000 then redirectionduration else 0 end)/1000.0 as redirect_avg, count(redirectionduration) as redirect_count, "
            + "avg(case when cachelookuptime > 0 and cachelookuptime < 3600000 then cachelookuptime else 0 end)/1000.0 as cache_avg, count(cachelookuptime) as cache_count, "
            + "avg(case when dnstime > 0 and dnstime < 3600000 then dnstime else 0 end)/1000.0 as dns_avg, count(dnstime) as dns_count, "
            + "avg(case when responsetime > 0 and responsetime < 3600000 then responsetime else 0 end)/1000.0 as response_avg, count(responsetime) as response_count, "
            + "avg(case when secureconnectiontime > 0 and secureconnectiontime < 3600000 then secureconnectiontime else 0 end)/1000.0 as ssl_avg, count(secureconnectiontime) as ssl_count, "
            + "avg(case when connectiontime > 0 and connectiontime < 3600000 then connectiontime else 0 end )/1000.0 as tcp_avg, count(connectiontime) as tcp_count, "
            + "avg(case when navigationtype > 0 and navigationtype < 3600000 then navigationtype else 0 end )/1000.0 as server_avg, count(navigationtype) as server_count, "
            + "avg(case when firstpaint > 0 and firstpaint < 3600000 then firstpaint else 0 end)/1000.0 as fp_avg, count(firstpaint) as fp_count, "
            + "avg(case when firstcontentpaint > 0 and firstcontentpaint < 3600000 then firstcontentpaint else 0 end)/1000.0 as fcp_avg, count(firstcontentpaint) as fcp_count, "
            + "avg(case when timetointeractive > 0 and timetointeractive < 3600000 then timetointeractive else 0 end)/1000.0 as tti_avg, count(timetointeractive) as tti_count, "
            + "avg(case when firstinputdelay > 0 and firstinputdelay < 3600000 then firstinputdelay else 0 end)/1000.0 as fid_avg, count(firstinputdelay) as fid_count" + "  from rumpagetable_" + Config.getClientId();

    // The filter text is scanned for these names by plain substring match. Any fragment containing
    // one of them anywhere, even as part of a longer identifier or value, switches to the joined
    // form. A null filter throws at the first contains call.
    if (filter.contains("browserid") || filter.contains("locationid") || filter.contains("contype") || filter.contains("devicetype") || filter.contains("platform") || filter.contains("segmentmask") || filter.contains("channel")) {
      // Joins the session table as b on sid and also bounds sessionstarttime to [from, to), upper
      // bound exclusive. Only pages whose session started inside the range are kept, and the
      // fragment can reference either alias a or b.
      query += " a inner join rumsessiontable_" + Config.getClientId() + " b on a.sid = b.sid where sessionstarttime >= " + from + " and sessionstarttime < " + to + " and navigationstarttime >= " + from + " and navigationstarttime <= " + to;
      // In this branch the test always passes, because the filter already contains one of the
      // names above.
      if (!filter.equals(""))
        query = query + filter;
    } else {
      // Without session columns only the page table is read, bounded by navigationstarttime
      // inclusive on both ends.
      query += " where navigationstarttime >= " + from + " and navigationstarttime <= " + to;
      if (!filter.equals("")) {
        query += filter;
      }
    }

    Log.debugLog(className, "createPageAggRawQuery", "", "", "query=> " + query);
    return query;
  }

  /**
   * Counts the raw page rows that createPageAggRawQuery averages over. That is a row count, not
   * the single row the aggregate returns.
   */
  public String createPageAggRawCountQuery(long from, long to, String filter) {
    String query = "select count(*) from (";
    // select * over the joined form returns the columns of both tables. Only the count of rows is
    // kept by the outer select.
    query += "select *  from rumpagetable_" + Config.getClientId();

    // This uses the same substring trigger list as createPageAggRawQuery, channel included, so
    // both queries always choose the same join form for a given filter.
    if (filter.contains("browserid") || filter.contains("locationid") || filter.contains("contype") || filter.contains("devicetype") || filter.contains("platform") || filter.contains("segmentmask") || filter.contains("channel")) {
      // Session start is bounded to [from, to) and navigation start to [from, to], matching the
      // data query.
      query += " a inner join rumsessiontable_" + Config.getClientId() + " b on a.sid = b.sid where sessionstarttime >= " + from + " and sessionstarttime < " + to + " and navigationstarttime >= " + from + " and navigationstarttime <= " + to;
      if (!filter.equals(""))
        query = query + filter;
    } else {

      // Page table alone, with an inclusive navigationstarttime range.
      query += " where navigationstarttime >= " + from + " and navigationstarttime <= " + to;
      if (!filter.equals("")) {
        query += filter;
      }
    }
    // Naming the derived table (count) lets the outer count(*) wrap it.
    query += ") as count";

    Log.debugLog(className, "createPageAggRawCountQuery", "", "", "query=> " + query);
    return query;
  }

  /**
   * Same output as createPageAggQuery, but for an aggregate layout that stores each average and
   * its count separately. The products are formed per row before summing.
   */
  public String createPageAggQueryEx(long from, long to, String filter) {
    // Each total is rebuilt as sum(avg * count). Example: timetodomcomplete_avg 2000 with count 3,
    // and 2000 with count 1, give 8000 over 4, so ttdl_avg is 2.0 after /1000.0. The paint,
    // interactive and input-delay columns are still summed from their *_avg columns without
    // multiplying by count.
    String query = " select case when ttdltotal > 0 then (ttdlavg/ttdltotal)/1000.0 else 0 end as ttdl_avg, "
            + "ttdltotal as ttdl_count, case when ttditotal > 0 then (ttdiavg/ttditotal)/1000.0 else 0 end as ttdi_avg, "
            + "ttditotal as ttdi_count, case when ttfbtotal > 0 then (ttfbavg/ttfbtotal)/1000.0 else 0 end as wait_avg, "
            + "ttfbtotal as wait_count, case when onloadtotal > 0 then (onloadavg/onloadtotal)/1000.0 else 0 end as onload_avg, "
            + "onloadtotal as onload_count, case when prttotal > 0 then (prtavg/prttotal)/1000.0 else 0 end as prt_avg, "
            + "prttotal as prt_count, case when domtotal > 0 then (domavg/domtotal)/1000.0 else 0 end as dom_avg, "
            + "domtotal as dom_count, case when unloadtotal > 0 then (unloadavg/unloadtotal)/1000.0 else 0 end as unload_avg, "
            + "unloadtotal as unload_count, case when redirecttotal > 0 then (redirectavg/redirecttotal)/1000.0 else 0 end as redirect_avg, "
            + "redirecttotal as redirect_count, case when cachetotal > 0 then (cacheavg/cachetotal)/1000.0 else 0 end as cache_avg, "
            + "cachetotal as cache_count, case when dnstotal > 0 then (dnsavg/dnstotal)/1000.0 else 0 end as dns_avg, "
            + "dnstotal as dns_count, case when responsetotal > 0 then (responseavg/responsetotal)/1000.0 else 0 end as response_avg, "
            + "responsetotal as response_count, case when ssltotal > 0 then (sslavg/ssltotal)/1000.0 else 0 end as ssl_avg, "
            + "ssltotal as ssl_count, case when tcptotal > 0 then (tcpavg/tcptotal)/1000.0 else 0 end as tcp_avg, "
            + "tcptotal as tcp_count, case when servertotal > 0 then  (serveravg/servertotal)/1000.0 else 0 end as server_avg, "
            + "servertotal as server_count,fptotal as fp_count, case when fptotal > 0 then (fpavg/fptotal)/1000.0 else 0 end as fp_avg,fcptotal as fcp_count, case when fcptotal > 0 then (fcpavg/fcptotal)/1000.0 else 0 end as fcp_avg, ttitotal as tti_count, case when ttitotal > 0 then (ttiavg/ttitotal)/1000.0 else 0 end as tti_avg,fidtotal as fid_count, case when fidtotal > 0 then (fidavg/fidtotal)/1000.0 else 0 end as fid_avg from (select sum(timetodomcomplete_avg * timetodomcomplete_count) as ttdlavg, sum(timetodomcomplete_count) as ttdltotal, "
            + "sum(dominteractivetime_avg * dominteractivetime_count) as ttdiavg, sum(dominteractivetime_count) as ttditotal, sum(firstbytetime_avg * firstbytetime_count) as ttfbavg, "
            + "sum(firstbytetime_count) as ttfbtotal, sum(timetoload_avg * timetoload_count) as onloadavg, sum(timetoload_count) as onloadtotal, "
            + "sum(perceived_render_time_avg * perceived_render_time_count) as prtavg, sum(perceived_render_time_count) as prttotal, sum(domtime_avg * domtime_count) as domavg, "
            + "sum(domtime_count) as domtotal, sum(unloadtime_avg * unloadtime_count) as unloadavg, sum(unloadtime_count) as unloadtotal, "
            + "sum(redirectiontime_avg * redirectiontime_count) as redirectavg, sum(redirectiontime_count) as redirecttotal, sum(cachelookuptime_avg * cachelookuptime_count) as cacheavg, "
            + "sum(cachelookuptime_count) as cachetotal, sum(dnstime_avg * dnstime_count) as dnsavg, sum(dnstime_count) as dnstotal, "
            + "sum(network_avg * network_count) as responseavg, sum(network_count) as responsetotal, "
            + "sum(secureconnectiontime_avg * secureconnectiontime_count) as sslavg, sum(secureconnectiontime_count) as ssltotal, sum(connectiontime_avg * connectiontime_count) as tcpavg, "
            + "sum(connectiontime_count) as tcptotal, sum(serverresponsetime_avg * serverresponsetime_count) as serveravg, sum(serverresponsetime_count) as servertotal,"
            + "sum(firstpaint_avg) as fpavg, sum(firstpaint_count) as fptotal, sum(first_content_paint_avg) as fcpavg, sum(first_content_paint_count) as fcptotal, "
            + "sum(time_to_interactive_avg) as ttiavg, sum(time_to_interactive_count) as ttitotal,sum(first_input_delay_avg) as fidavg, sum(first_input_delay_count) as fidtotal from nvpageaggregatetable_" + Config.getClientId()
            + " where timestamp >= " + from + " and timestamp <= " + to + " ";

    // The filter goes inside the ungrouped inner select and must not be null.
    if (!filter.equals("")) {
      query += filter;
    }
    // As in createPageAggQuery, the outer select always yields one row, with averages of 0 when
    // nothing matches.
    query += ") inq";
    Log.debugLog(className, "createPageAggQueryEx", "", "", "query=> " + query);
    return query;
  }

  /**
   * Produces the same text as createPageAggCountQuery, because the row set does not depend on
   * which average layout is read.
   */
  public String createPageAggCountQueryEx(long from, long to, String filter) {
    String query = "select count(*) from ";
    // The filter goes in the innermost select so the count covers exactly the rows
    // createPageAggQueryEx sums.
    query += "(select * from (select * from nvpageaggregatetable_" + Config.getClientId() + " where timestamp >= " + from + " and timestamp <= " + to + " ";
    if (!filter.equals("")) {
      query += filter;
    }
    query += ") inq) as count";
    Log.debugLog(className, "createPageAggQueryEx", "", "", "query=> " + query);
    return query;
  }

  /**
   * Same columns and 0..3600000 clamping as createPageAggRawQuery.
   */
  public String createPageAggRawQueryEx(long from, long to, String filter) {
    String query = " select avg(case when timetodomcomplete > 0 and  timetodomcomplete < 3600000 then timetodomcomplete else 0 end)/1000.0 as ttdl_avg, count(timetodomcomplete) as ttdl_count, "
            + "avg(case when dominteractivetime > 0 and dominteractivetime < 3600000 then dominteractivetime else 0 end)/1000.0 as ttdi_avg, count(dominteractivetime) as ttdi_count, "
            + "avg(case when firstbytetime > 0 and firstbytetime < 3600000 then firstbytetime else 0 end)/1000.0 as wait_avg, count(firstbytetime) as wait_count, "
            + "avg(case when timetoload > 0 and timetoload < 3600000 then timetoload else 0 end)/1000.0 as onload_avg, count(timetoload) as onload_count, "
            + "avg( case when flowpathinstance > 0 and flowpathinstance < 3600000 then flowpathinstance else 0 end)/1000.0 as prt_avg, count(flowpathinstance) as prt_count, "
            + "avg(case when domtime > 0 and domtime < 3600000 then domtime else 0 end)/1000.0 as dom_avg, count(domtime) as dom_count, "
            + "avg(case when unloadtime > 0 and unloadtime < 3600000 then unloadtime else 0 end)/1000.0 as unload_avg, count(unloadtime) as unload_count, "
            + "avg( case when redirectionduration > 0 and redirectionduration < 3600000 then redirectionduration else 0 end)/1000.0 as redirect_avg, count(redirectionduration) as redirect_count, "
            + "avg(case when cachelookuptime > 0 and cachelookuptime < 3600000 then cachelookuptime else 0 end)/1000.0 as cache_avg, count(cachelookuptime) as cache_count, "
            + "avg(case when dnstime > 0 and dnstime < 3600000 then dnstime else 0 end)/1000.0 as dns_avg, count(dnstime) as dns_count, "
            + "avg(case when responsetime > 0 and responsetime < 3600000 then responsetime else 0 end)/1000.0 as response_avg, count(responsetime) as response_count, "
            + "avg(case when secureconnectiontime > 0 and secureconnectiontime < 3600000 then secureconnectiontime else 0 end)/1000.0 as ssl_avg, count(secureconnectiontime) as ssl_count, "
            + "avg(case when connectiontime > 0 and connectiontime < 3600000 then connectiontime else 0 end )/1000.0 as tcp_avg, count(connectiontime) as tcp_count, "
            + "avg(case when navigationtype > 0 and navigationtype < 3600000 then navigationtype else 0 end )/1000.0 as server_avg, count(navigationtype) as server_count, "
            + "avg(case when firstpaint > 0 and firstpaint < 3600000 then firstpaint else 0 end)/1000.0 as fp_avg, count(firstpaint) as fp_count, "
            + "avg(case when firstcontentpaint > 0 and firstcontentpaint < 3600000 then firstcontentpaint else 0 end)/1000.0 as fcp_avg, count(firstcontentpaint) as fcp_count, "
            + "avg(case when timetointeractive > 0 and timetointeractive < 3600000 then timetointeractive else 0 end)/1000.0 as tti_avg, count(timetointeractive) as tti_count, "
            + "avg(case when firstinputdelay > 0 and firstinputdelay < 3600000 then firstinputdelay else 0 end)/1000.0 as fid_avg, count(firstinputdelay) as fid_count" + "  from rumpagetable_" + Config.getClientId();

    // Unlike the non-Ex version, channel is not in the trigger list. A filter that mentions only
    // channel stays on the page table alone and must use a column that table can resolve.
    if (filter.contains("browserid") || filter.contains("locationid") || filter.contains("contype") || filter.contains("devicetype") || filter.contains("platform") || filter.contains("segmentmask")) {
      // When joined, the session start range is [from, to) and the navigation start range is
      // [from, to].
      query += " a inner join rumsessiontable_" + Config.getClientId() + " b on a.sid = b.sid where sessionstarttime >= " + from + " and sessionstarttime < " + to + " and navigationstarttime >= " + from + " and navigationstarttime <= " + to;
      if (!filter.equals(""))
        query = query + filter;
    } else {
      // Page table alone, inclusive navigationstarttime range.
      query += " where navigationstarttime >= " + from + " and navigationstarttime <= " + to;
      if (!filter.equals("")) {
        query += filter;
      }
    }

    Log.debugLog(className, "createPageAggRawQueryEx", "", "", "query=> " + query);
    return query;
  }

  /**
   * Counts the raw page rows behind createPageAggRawQueryEx, using its join trigger list without
   * channel so the two stay in step.
   */
  public String createPageAggRawCountQueryEx(long from, long to, String filter) {
    String query = "select count(*) from ( ";
    query += "select *  from rumpagetable_" + Config.getClientId();

    // Keep this list identical to the one in createPageAggRawQueryEx, or the count and the data
    // would cover different rows.
    if (filter.contains("browserid") || filter.contains("locationid") || filter.contains("contype") || filter.contains("devicetype") || filter.contains("platform") || filter.contains("segmentmask")) {
      query += " a inner join rumsessiontable_" + Config.getClientId() + " b on a.sid = b.sid where sessionstarttime >= " + from + " and sessionstarttime < " + to + " and navigationstarttime >= " + from + " and navigationstarttime <= " + to;
      if (!filter.equals(""))
        query = query + filter;
    } else {
      query += " where navigationstarttime >= " + from + " and navigationstarttime <= " + to;
      if (!filter.equals("")) {
        query += filter;
      }
    }
    // This closes the derived table that the outer count(*) reads.
    query += ") as count";

    Log.debugLog(className, "createPageAggRawCountQueryEx", "", "", "query=> " + query);
    return query;
  }

  /**
   * Returns pre-aggregated page metrics grouped into time buckets of bucketSize units starting at
   * from, ordered by bucket. Each bucket holds count-weighted averages and its summed pagecount as
   * pageview.
   */
  public String createPageTrendQuery(long from, long to, String filter, String bucketSize) {

    String query = "";
    // The offset is added to timestamp before bucketing. The where clause still tests the
    // unshifted timestamp, so the range bounds and the bucket origin are compared in different
    // bases when the offset is non-zero.
    long cavEpochDiff = Config.getCavEpochDiff();

    // newtimestamp = from + (((timestamp + offset) - from) / bucketSize) * bucketSize. With
    // integer columns the division truncates: from 1000, bucket 300, offset 0 and timestamp 1650
    // give 650/300 = 2, 2*300 = 600, bucket 1600. bucketSize is pasted in as text, so it must be a
    // non-zero number. Only fp, fcp, tti and fid are divided by 1000.0 here. response_avg reads
    // serverresponsetime.
    query = "select newtimestamp, case when onloadtotal > 0 then onloadavg/onloadtotal else 0 end as onload_avg, case when ttdltotal > 0 then ttdlavg/ttdltotal else 0 end as ttdl_avg, case when ttditotal > 0 then ttdiavg/ttditotal else 0 end as ttdi_avg,"
            + "case when domtotal > 0 then domavg/domtotal else 0 end as dom_avg, case when prttotal > 0 then prtavg/prttotal else 0 end as prt_avg, "
            + " case when unloadtotal > 0 then unloadavg/unloadtotal else 0 end as unload_avg, case when ttfbtotal > 0 then ttfbavg/ttfbtotal else 0 end as wait_avg, "
            + "case when redirecttotal > 0 then redirectavg/redirecttotal else 0 end as redirect_avg, case when cachetotal > 0 then cacheavg/cachetotal else 0 end as cache_avg, "
            + " case when dnstotal > 0 then dnsavg/dnstotal else 0 end as dns_avg, case when tcptotal > 0 then tcpavg/tcptotal else 0 end as tcp_avg,  case when ssltotal > 0 then sslavg/ssltotal else 0 end as ssl_avg,  case when ttfbtotal > 0 then ttfbavg/ttfbtotal else 0 end as ttfb_avg, case when responsetotal > 0 then responseavg/responsetotal else 0 end as response_avg, pageview,case when fptotal > 0 then (fpavg/fptotal)/1000.0 else 0 end as fp_avg,case when fcptotal > 0 then (fcpavg/fcptotal)/1000.0 else 0 end as fcp_avg,case when ttitotal > 0 then (ttiavg/ttitotal)/1000.0 else 0 end as tti_avg,case when fidtotal > 0 then (fidavg/fidtotal)/1000.0 else 0 end as fid_avg from (select (" + from
            + " + ((((timestamp + " + cavEpochDiff + ") - " + from + ")" + "/" + bucketSize + ") * " + bucketSize + ")) as newtimestamp,  sum(timetoload_avg_count) as onloadavg, "
            + "sum(timetoload_count) as onloadtotal, sum(timetodomcomplete_avg_count) as ttdlavg, sum(timetodomcomplete_count) as ttdltotal, "
            + "sum(dominteractivetime_avg_count) as ttdiavg, sum(dominteractivetime_count) as ttditotal,"
            + "sum(domtime_avg_count) as domavg, sum(domtime_count) as domtotal, sum(perceived_render_time_avg_count) as prtavg, "
            + "sum(perceived_render_time_count) as prttotal, sum(unloadtime_avg_count) as unloadavg, sum(unloadtime_count) as unloadtotal, "
            + "sum(redirectiontime_avg_count) as redirectavg, sum(redirectiontime_count) as redirecttotal, sum(cachelookuptime_avg_count) as cacheavg,"
            + " sum(cachelookuptime_count) as cachetotal,  sum(dnstime_avg_count) as dnsavg, sum(dnstime_count) as dnstotal, "
            + "sum(connectiontime_avg_count) as tcpavg, sum(connectiontime_count) as tcptotal, sum(secureconnectiontime_avg_count) as sslavg,"
            + " sum(secureconnectiontime_count) as ssltotal, sum(firstbytetime_avg_count) as ttfbavg, sum(firstbytetime_count) as ttfbtotal,"
            + " sum(serverresponsetime_avg_count) as responseavg, sum(serverresponsetime_count) as responsetotal, sum(pagecount) as pageview,"
            + "sum(firstpaint_avg) as fpavg, sum(firstpaint_count) as fptotal, sum(first_content_paint_avg) as fcpavg, sum(first_content_paint_count) as fcptotal, "
            + "sum(time_to_interactive_avg) as ttiavg, sum(time_to_interactive_count) as ttitotal,sum(first_input_delay_avg) as fidavg, sum(first_input_delay_count) as fidtotal from nvpageaggregatetable_"
            + Config.getClientId() + " where timestamp >= " + from + " and timestamp <= " + to + " ";

    // A non-null filter is required. It goes before group by, so it filters rows before they are
    // bucketed.
    if (!filter.equals("")) {
      query += filter;
    }
    // Rows landing in the same bucket are merged into one sum per metric before the outer
    // division.
    query += " group by newtimestamp) inq";
    // Buckets are ordered by their start value.
    query += " order by newtimestamp ";

    Log.debugLog(className, "createPageTrendQuery", "", "", "query=> " + query);
    return query;
  }

  /**
   * Counts the number of buckets createPageTrendQuery would return for the same arguments, by
   * wrapping its full select in count(*).
   */
  public String createPageTrendCountQuery(long from, long to, String filter, String bucketSize) {

    String query = "";
    long cavEpochDiff = Config.getCavEpochDiff();

    // The inner select repeats the trend query column for column. Only the number of grouped rows
    // matters to the outer count, so the averages are computed but not returned.
    query = "select count(*) from (select newtimestamp, case when onloadtotal > 0 then onloadavg/onloadtotal else 0 end as onload_avg, case when ttdltotal > 0 then ttdlavg/ttdltotal else 0 end as ttdl_avg, "
            + "case when ttditotal > 0 then ttdiavg/ttditotal else 0 end as ttdi_avg,"
            + "case when domtotal > 0 then domavg/domtotal else 0 end as dom_avg, case when prttotal > 0 then prtavg/prttotal else 0 end as prt_avg, "
            + " case when unloadtotal > 0 then unloadavg/unloadtotal else 0 end as unload_avg, case when ttfbtotal > 0 then ttfbavg/ttfbtotal else 0 end as wait_avg, "
            + "case when redirecttotal > 0 then redirectavg/redirecttotal else 0 end as redirect_avg, case when cachetotal > 0 then cacheavg/cachetotal else 0 end as cache_avg, "
            + " case when dnstotal > 0 then dnsavg/dnstotal else 0 end as dns_avg, case when tcptotal > 0 then tcpavg/tcptotal else 0 end as tcp_avg,  case when ssltotal > 0 then sslavg/ssltotal else 0 "
            + "end as ssl_avg,  case when ttfbtotal > 0 then ttfbavg/ttfbtotal else 0 end as ttfb_avg, case when responsetotal > 0 then responseavg/responsetotal " + "else 0 "
            + "end as response_avg, pageview,case when fptotal > 0 then (fpavg/fptotal)/1000.0 else 0 end as fp_avg,case when fcptotal > 0 then (fcpavg/fcptotal)/1000.0 else 0 end as fcp_avg,case when ttitotal > 0 then (ttiavg/ttitotal)/1000.0 else 0 end as tti_avg,case when fidtotal > 0 then (fidavg/fidtotal)/1000.0 else 0 end as fid_avg from (select (" + from + " + ((((timestamp + " + cavEpochDiff + ") - " + from + ")" + "/" + bucketSize
            + ") * " + bucketSize + ")) as newtimestamp,  sum(timetoload_avg_count) as onloadavg, "
            + "sum(timetoload_count) as onloadtotal, sum(timetodomcomplete_avg_count) as ttdlavg, sum(timetodomcomplete_count) as ttdltotal, "
            + "sum(dominteractivetime_avg_count) as ttdiavg, sum(dominteractivetime_count) as ttditotal,"
            + "sum(domtime_avg_count) as domavg, sum(domtime_count) as domtotal, sum(perceived_render_time_avg_count) as prtavg, "
            + "sum(perceived_render_time_count) as prttotal, sum(unloadtime_avg_count) as unloadavg, sum(unloadtime_count) as unloadtotal, "
            + "sum(redirectiontime_avg_count) as redirectavg, sum(redirectiontime_count) as redirecttotal, sum(cachelookuptime_avg_count) as cacheavg,"
            + " sum(cachelookuptime_count) as cachetotal,  sum(dnstime_avg_count) as dnsavg, sum(dnstime_count) as dnstotal, "
            + "sum(connectiontime_avg_count) as tcpavg, sum(connectiontime_count) as tcptotal, sum(secureconnectiontime_avg_count) as sslavg,"
            + " sum(secureconnectiontime_count) as ssltotal, sum(firstbytetime_avg_count) as ttfbavg, sum(firstbytetime_count) as ttfbtotal,"
            + " sum(serverresponsetime_avg_count) as responseavg, sum(serverresponsetime_count) as responsetotal, sum(pagecount) as pageview,"
            + "sum(firstpaint_avg) as fpavg, sum(firstpaint_count) as fptotal, sum(first_content_paint_avg) as fcpavg, sum(first_content_paint_count) as fcptotal, "
            + "sum(time_to_interactive_avg) as ttiavg, sum(time_to_interactive_count) as ttitotal,sum(first_input_delay_avg) as fidavg, sum(first_input_delay_count) as fidtotal from nvpageaggregatetable_"
            + Config.getClientId() + " where timestamp >= " + from + " and timestamp <= " + to + " ";

    // The filter must match the one given to createPageTrendQuery for the bucket count to agree
    // with its rows.
    if (!filter.equals("")) {
      query += filter;
    }
    query += " group by newtimestamp) inq";
    // Only buckets that received at least one aggregate row are counted. Empty stretches of the
    // range add nothing.
    query += " order by newtimestamp)as count";

    Log.debugLog(className, "createPageTrendQuery", "", "", "query=> " + query);
    return query;
  }

  /**
   * Buckets raw rumpagetable rows by navigationstarttime and averages each metric per bucket with
   * plain avg. There is no 0..3600000 clamping here, so negative or large values count as they
   * are. count(*) gives pageview.
   */
  public String createPageTrendRawQuery(long from, long to, String filter, String bucketSize) {

    String query = "";
    // The offset enters the bucket formula only. The where clause compares the raw
    // navigationstarttime with from and to.
    long cavEpochDiff = Config.getCavEpochDiff();

    // Same bucket arithmetic as createPageTrendQuery, applied to navigationstarttime. Only fp,
    // fcp, tti and fid are divided by 1000.0. The other averages keep the units of their columns.
    query = " select " + "(" + from + " + ((((navigationstarttime + " + cavEpochDiff + ") - " + from + ")" + "/" + bucketSize + ") * " + bucketSize + ")) as newtimestamp, "
            + "avg(timetoload) as onload_avg, avg(timetodomcomplete) as ttdl_avg, avg(dominteractivetime) as ttdi_avg, avg(domtime) as dom_avg, avg(flowpathinstance) as prt_avg, "
            + "avg(unloadtime) as unload_avg, avg(redirectionduration) as redirect_avg, avg(cachelookuptime) as cache_avg, avg(dnstime) as dns_avg, avg(connectiontime) as tcp_avg, "
            + "avg(secureconnectiontime) as ssl_avg, avg(firstbytetime) as wait_avg, avg(responsetime) as response_avg, count(*) as pageview, "
            + "avg(firstpaint)/1000.0 as fp_avg, avg(firstcontentpaint)/1000.0 as fcp_avg, avg(timetointeractive)/1000.0 as tti_avg, avg(firstinputdelay)/1000.0 as fid_avg from " + "rumpagetable_"
            + Config.getClientId();

    // The substring trigger list includes channel, as in createPageAggRawQuery.
    if (filter.contains("browserid") || filter.contains("locationid") || filter.contains("contype") || filter.contains("devicetype") || filter.contains("platform") || filter.contains("segmentmask") || filter.contains("channel")) {
      // Here the session start range includes to (<=). The aggregate raw queries use < to for the
      // same bound.
      query += " a inner join rumsessiontable_" + Config.getClientId() + " b on a.sid = b.sid where sessionstarttime >= " + from
              + " and sessionstarttime <= " + to + " and navigationstarttime >= " + from + " and navigationstarttime <= " + to;
      if (!filter.equals(""))
        query = query + filter;
      // group by is added after the filter in both branches, because the filter belongs to the
      // where clause and must come before it.
      query = query + " group by newtimestamp ";
    } else {
      query = query + " where navigationstarttime >= " + from + " and navigationstarttime <= " + to;
      if (!filter.equals(""))
        query = query + filter;
      query = query + " group by newtimestamp ";
    }

    // Buckets are returned in ascending order.
    query = query + " order by newtimestamp ";

    Log.debugLog(className, "createPageTrendRawQuery", "", "", "query=> " + query);
    return query;
  }

  /**
   * Counts the non-empty buckets that createPageTrendRawQuery produces, by wrapping its grouped
   * select in count(*).
   */
  public String createPageTrendCountRawQuery(long from, long to, String filter, String bucketSize) {

    String query = "";
    long cavEpochDiff = Config.getCavEpochDiff();

    // The paint and interaction averages of the data query are left out. That does not change the
    // number of groups being counted.
    query = " select count(*) from (select " + "(" + from + " + ((((navigationstarttime + " + cavEpochDiff + ") - " + from + ")" + "/" + bucketSize + ") * " + bucketSize + ")) as newtimestamp, "
            + "avg(timetoload) as onload_avg, avg(timetodomcomplete) as ttdl_avg, avg(dominteractivetime) as ttdi_avg, avg(domtime) as dom_avg, avg(flowpathinstance) as prt_avg, "
            + "avg(unloadtime) as unload_avg, avg(redirectionduration) as redirect_avg, avg(cachelookuptime) as cache_avg, avg(dnstime) as dns_avg, avg(connectiontime) as tcp_avg, "
            + "avg(secureconnectiontime) as ssl_avg, avg(firstbytetime) as wait_avg, avg(responsetime) as response_avg, count(*) as pageview from " + "rumpagetable_"
            + Config.getClientId();

    // Same trigger list as createPageTrendRawQuery, so both pick the same join form for a given
    // filter.
    if (filter.contains("browserid") || filter.contains("locationid") || filter.contains("contype") || filter.contains("devicetype") || filter.contains("platform") || filter.contains("segmentmask") || filter.contains("channel")) {
      query += " a inner join rumsessiontable_" + Config.getClientId() + " b on a.sid = b.sid where sessionstarttime >= " + from
              + " and sessionstarttime <= " + to + " and navigationstarttime >= " + from + " and navigationstarttime <= " + to;
      if (!filter.equals(""))
        query = query + filter;
      query = query + " group by newtimestamp ";
    } else {
      // With no session columns, only navigationstarttime bounds the rows.
      query = query + " where navigationstarttime >= " + from + " and navigationstarttime <= " + to;
      if (!filter.equals(""))
        query = query + filter;
      query = query + " group by newtimestamp";
    }

    // The outer count reads the grouped subquery through the alias count.
    query = query + " order by newtimestamp ) as count ";

    Log.debugLog(className, "createPageTrendRawQuery", "", "", "query=> " + query);
    return query;
  }

  /**
   * Bucketed trend over the aggregate layout that stores each average and its count separately. It
   * uses the same bucket formula and output columns as createPageTrendQuery.
   */
  public String createPageTrendQueryEx(long from, long to, String filter, String bucketSize) {

    String query = "";
    // As in createPageTrendQuery, the offset shifts only the bucket computation, not the where
    // bounds.
    long cavEpochDiff = Config.getCavEpochDiff();

    // Totals are rebuilt per row as avg*count and then summed per bucket. Example: avg 300 with
    // count 2, and avg 600 with count 1, in one bucket give 1200/3 = 400. fp, fcp, tti and fid
    // still sum their *_avg columns directly and are divided by 1000.0.
    query = "select newtimestamp, case when onloadtotal > 0 then onloadavg/onloadtotal else 0 end as onload_avg, case when ttdltotal > 0 then ttdlavg/ttdltotal else 0 end as ttdl_avg, case when ttditotal > 0 then ttdiavg/ttditotal else 0 end as ttdi_avg,"
            + "case when domtotal > 0 then domavg/domtotal else 0 end as dom_avg, case when prttotal > 0 then prtavg/prttotal else 0 end as prt_avg, "
            + " case when unloadtotal > 0 then unloadavg/unloadtotal else 0 end as unload_avg, case when ttfbtotal > 0 then ttfbavg/ttfbtotal else 0 end as wait_avg, "
            + "case when redirecttotal > 0 then redirectavg/redirecttotal else 0 end as redirect_avg, case when cachetotal > 0 then cacheavg/cachetotal else 0 end as cache_avg, "
            + " case when dnstotal > 0 then dnsavg/dnstotal else 0 end as dns_avg, case when tcptotal > 0 then tcpavg/tcptotal else 0 end as tcp_avg,  case when ssltotal > 0 then sslavg/ssltotal else 0 end as ssl_avg,  case when ttfbtotal > 0 then ttfbavg/ttfbtotal else 0 end as ttfb_avg, case when responsetotal > 0 then responseavg/responsetotal " + "else 0 "
            + "end as response_avg, pageview,case when fptotal > 0 then (fpavg/fptotal)/1000.0 else 0 end as fp_avg,case when fcptotal > 0 then (fcpavg/fcptotal)/1000.0 else 0 end as fcp_avg,case when ttitotal > 0 then (ttiavg/ttitotal)/1000.0 else 0 end as tti_avg,case when fidtotal > 0 then (fidavg/fidtotal)/1000.0 else 0 end as fid_avg from (select (" + from
            + " + ((((timestamp + " + cavEpochDiff + ") - " + from + ")" + "/" + bucketSize + ") * " + bucketSize + ")) as newtimestamp,  sum(timetoload_avg * timetoload_count) as onloadavg, "
            + "sum(timetoload_count) as onloadtotal, sum(timetodomcomplete_avg * timetodomcomplete_count) as ttdlavg, sum(timetodomcomplete_count) as ttdltotal, "
            + "sum(dominteractivetime_avg * dominteractivetime_count) as ttdiavg, sum(dominteractivetime_count) as ttditotal,"
            + "sum(domtime_avg * domtime_count) as domavg, sum(domtime_count) as domtotal, sum(perceived_render_time_avg * perceived_render_time_count) as prtavg, "
            + "sum(perceived_render_time_count) as prttotal, sum(unloadtime_avg * unloadtime_count) as unloadavg, sum(unloadtime_count) as unloadtotal, "
            + "sum(redirectiontime_avg * redirectiontime_count) as redirectavg, sum(redirectiontime_count) as redirecttotal, sum(cachelookuptime_avg * cachelookuptime_count) as cacheavg,"
            + " sum(cachelookuptime_count) as cachetotal,  sum(dnstime_avg * dnstime_count) as dnsavg, sum(dnstime_count) as dnstotal, "
            + "sum(connectiontime_avg *   connectiontime_count) as tcpavg, sum(connectiontime_count) as tcptotal, sum(secureconnectiontime_avg * secureconnectiontime_count) as sslavg,"
            + " sum(secureconnectiontime_count) as ssltotal, sum(firstbytetime_avg * firstbytetime_count) as ttfbavg, sum(firstbytetime_count) as ttfbtotal,"
            + " sum(serverresponsetime_avg * serverresponsetime_count) as responseavg, sum(serverresponsetime_count) as responsetotal, sum(pagecount) as pageview,"
            + "sum(firstpaint_avg) as fpavg, sum(firstpaint_count) as fptotal, sum(first_content_paint_avg) as fcpavg, sum(first_content_paint_count) as fcptotal, "
            + "sum(time_to_interactive_avg) as ttiavg, sum(time_to_interactive_count) as ttitotal,sum(first_input_delay_avg) as fidavg, sum(first_input_delay_count) as fidtotal from nvpageaggregatetable_"
            + Config.getClientId() + " where timestamp >= " + from + " and timestamp <= " + to + " ";

    // A non-null filter is required. It applies before bucketing.
    if (!filter.equals("")) {
      query += filter;
    }
    // Rows in the same bucket are merged before the weighted division in the outer select.
    query += " group by newtimestamp) inq";
    query += " order by newtimestamp ";

    Log.debugLog(className, "createPageTrendQueryEx", "", "", "query=> " + query);
    return query;
  }

  /**
   * Counts the buckets createPageTrendQueryEx returns, with the same arguments and the same inner
   * select.
   */
  public String createPageTrendCountQueryEx(long from, long to, String filter, String bucketSize) {

    String query = "";
    long cavEpochDiff = Config.getCavEpochDiff();

    // The inner select matches createPageTrendQueryEx. Only its row count is used.
    query = "select count(*) from (select newtimestamp, case when onloadtotal > 0 then onloadavg/onloadtotal else 0 end as onload_avg, case when ttdltotal > 0 then ttdlavg/ttdltotal else 0 end as ttdl_avg, case when ttditotal > 0 then ttdiavg/ttditotal else 0 end as ttdi_avg,"
            + "case when domtotal > 0 then domavg/domtotal else 0 end as dom_avg, case when prttotal > 0 then prtavg/prttotal else 0 end as prt_avg, "
            + " case when unloadtotal > 0 then unloadavg/unloadtotal else 0 end as unload_avg, case when ttfbtotal > 0 then ttfbavg/ttfbtotal else 0 end as wait_avg, "
            + "case when redirecttotal > 0 then redirectavg/redirecttotal else 0 end as redirect_avg, case when cachetotal > 0 then cacheavg/cachetotal else 0 end as cache_avg, "
            + " case when dnstotal > 0 then dnsavg/dnstotal else 0 end as dns_avg, case when tcptotal > 0 then tcpavg/tcptotal else 0 end as tcp_avg,  case when ssltotal > 0 then sslavg/ssltotal else 0 end as ssl_avg,  case when ttfbtotal > 0 then ttfbavg/ttfbtotal else 0 end as ttfb_avg, case when responsetotal > 0 then responseavg/responsetotal " + "else 0 "
            + "end as response_avg, pageview,case when fptotal > 0 then (fpavg/fptotal)/1000.0 else 0 end as fp_avg,case when fcptotal > 0 then (fcpavg/fcptotal)/1000.0 else 0 end as fcp_avg,case when ttitotal > 0 then (ttiavg/ttitotal)/1000.0 else 0 end as tti_avg,case when fidtotal > 0 then (fidavg/fidtotal)/1000.0 else 0 end as fid_avg from (select (" + from + " + ((((timestamp + " + cavEpochDiff + ") - " + from + ")" + "/" + bucketSize + ") * " + bucketSize + ")) as newtimestamp,  sum(timetoload_avg * timetoload_count) as onloadavg, "
            + "sum(timetoload_count) as onloadtotal, sum(timetodomcomplete_avg * timetodomcomplete_count) as ttdlavg, sum(timetodomcomplete_count) as ttdltotal, "
            + "sum(dominteractivetime_avg * dominteractivetime_count) as ttdiavg, sum(dominteractivetime_count) as ttditotal,"
            + "sum(domtime_avg * domtime_count) as domavg, sum(domtime_count) as domtotal, sum(perceived_render_time_avg * perceived_render_time_count) as prtavg, "
            + "sum(perceived_render_time_count) as prttotal, sum(unloadtime_avg * unloadtime_count) as unloadavg, sum(unloadtime_count) as unloadtotal, "
            + "sum(redirectiontime_avg * redirectiontime_count) as redirectavg, sum(redirectiontime_count) as redirecttotal, sum(cachelookuptime_avg * cachelookuptime_count) as cacheavg,"
            + " sum(cachelookuptime_count) as cachetotal,  sum(dnstime_avg * dnstime_count) as dnsavg, sum(dnstime_count) as dnstotal, "
            + "sum(connectiontime_avg *   connectiontime_count) as tcpavg, sum(connectiontime_count) as tcptotal, sum(secureconnectiontime_avg * secureconnectiontime_count) as sslavg,"
            + " sum(secureconnectiontime_count) as ssltotal, sum(firstbytetime_avg * firstbytetime_count) as ttfbavg, sum(firstbytetime_count) as ttfbtotal,"
            + " sum(serverresponsetime_avg * serverresponsetime_count) as responseavg, sum(serverresponsetime_count) as responsetotal, sum(pagecount) as pageview,"
            + "sum(firstpaint_avg) as fpavg, sum(firstpaint_count) as fptotal, sum(first_content_paint_avg) as fcpavg, sum(first_content_paint_count) as fcptotal, "
            + "sum(time_to_interactive_avg) as ttiavg, sum(time_to_interactive_count) as ttitotal,sum(first_input_delay_avg) as fidavg, sum(first_input_delay_count) as fidtotal from nvpageaggregatetable_"
            + Config.getClientId() + " where timestamp >= " + from + " and timestamp <= " + to + " ";

    // The filter must match the data query's, or the bucket count will not line up.
    if (!filter.equals("")) {
      query += filter;
    }
    query += " group by newtimestamp) inq";
    // Only buckets with at least one aggregate row are counted.
    query += " order by newtimestamp) as count ";

    Log.debugLog(className, "createPageTrendQueryEx", "", "", "query=> " + query);
    return query;
  }

  /**
   * Builds exactly the same text as createPageTrendRawQuery, including channel in the join trigger
   * list.
   */
  public String createPageTrendRawQueryEx(long from, long to, String filter, String bucketSize) {

    String query = "";
    long cavEpochDiff = Config.getCavEpochDiff();

    // Bucket example with from 0, bucketSize 60 and offset 0: navigationstarttime 125 gives 125/60
    // = 2 with integer columns, so bucket 120.
    query = " select " + "(" + from + " + ((((navigationstarttime + " + cavEpochDiff + ") - " + from + ")" + "/" + bucketSize + ") * " + bucketSize + ")) as newtimestamp, "
            + "avg(timetoload) as onload_avg, avg(timetodomcomplete) as ttdl_avg, avg(dominteractivetime) as ttdi_avg, avg(domtime) as dom_avg, avg(flowpathinstance) as prt_avg, "
            + "avg(unloadtime) as unload_avg, avg(redirectionduration) as redirect_avg, avg(cachelookuptime) as cache_avg, avg(dnstime) as dns_avg, avg(connectiontime) as tcp_avg, "
            + "avg(secureconnectiontime) as ssl_avg, avg(firstbytetime) as wait_avg, avg(responsetime) as response_avg, count(*) as pageview, "
            + "avg(firstpaint)/1000.0 as fp_avg, avg(firstcontentpaint)/1000.0 as fcp_avg, avg(timetointeractive)/1000.0 as tti_avg, avg(firstinputdelay)/1000.0 as fid_avg from " + "rumpagetable_"
            + Config.getClientId();

    // Unlike createPageAggRawQueryEx, this Ex variant does join the session table when the filter
    // mentions channel.
    if (filter.contains("browserid") || filter.contains("locationid") || filter.contains("contype") || filter.contains("devicetype") || filter.contains("platform") || filter.contains("segmentmask") || filter.contains("channel")) {
      query += " a inner join rumsessiontable_" + Config.getClientId() + " b on a.sid = b.sid where sessionstarttime >= " + from
              + " and sessionstarttime <= " + to + " and navigationstarttime >= " + from + " and navigationstarttime <= " + to;
      if (!filter.equals(""))
        query = query + filter;
      // Grouping follows the filter in both branches.
      query = query + " group by newtimestamp ";
    } else {
      query = query + " where navigationstarttime >= " + from + " and navigationstarttime <= " + to;
      if (!filter.equals(""))
        query = query + filter;
      query = query + " group by newtimestamp ";
    }

    query = query + " order by newtimestamp ";

    Log.debugLog(className, "createPageTrendRawQueryEx", "", "", "query=> " + query);
    return query;
  }

  /**
   * Builds the same count text as createPageTrendCountRawQuery. The result is the number of
   * non-empty raw buckets.
   */
  public String createPageTrendRawCountQueryEx(long from, long to, String filter, String bucketSize) {

    String query = "";
    long cavEpochDiff = Config.getCavEpochDiff();

    // Only the grouped row count is used. The averages in the inner select do not affect it.
    query = " select count(*) from (select " + "(" + from + " + ((((navigationstarttime + " + cavEpochDiff + ") - " + from + ")" + "/" + bucketSize + ") * " + bucketSize + ")) as newtimestamp, "
            + "avg(timetoload) as onload_avg, avg(timetodomcomplete) as ttdl_avg, avg(dominteractivetime) as ttdi_avg, avg(domtime) as dom_avg, avg(flowpathinstance) as prt_avg, "
            + "avg(unloadtime) as unload_avg, avg(redirectionduration) as redirect_avg, avg(cachelookuptime) as cache_avg, avg(dnstime) as dns_avg, avg(connectiontime) as tcp_avg, "
            + "avg(secureconnectiontime) as ssl_avg, avg(firstbytetime) as wait_avg, avg(responsetime) as response_avg, count(*) as pageview from " + "rumpagetable_"
            + Config.getClientId();

    // Keep this trigger list in step with createPageTrendRawQueryEx so the count matches the data
    // rows.
    if (filter.contains("browserid") || filter.contains("locationid") || filter.contains("contype") || filter.contains("devicetype") || filter.contains("platform") || filter.contains("segmentmask") || filter.contains("channel")) {
      query += " a inner join rumsessiontable_" + Config.getClientId() + " b on a.sid = b.sid where sessionstarttime >= " + from
              + " and sessionstarttime <= " + to + " and navigationstarttime >= " + from + " and navigationstarttime <= " + to;
      if (!filter.equals(""))
        query = query + filter;
      query = query + " group by newtimestamp ";
    } else {
      query = query + " where navigationstarttime >= " + from + " and navigationstarttime <= " + to;
      if (!filter.equals(""))
        query = query + filter;
      query = query + " group by newtimestamp ";
    }

    // The outer count reads the grouped subquery through the alias count.
    query = query + " order by newtimestamp)as count ";

    Log.debugLog(className, "createPageTrendRawQueryEx", "", "", "query=> " + query);
    return query;
  }

  /**
   * Returns up to 10000 individual page rows with per-metric timings for a scatter view.
   * pageFilter's limit and offset select a time slice, not a row page. clientIdFlag is only
   * written to the debug log and does not change the SQL.
   */
  public String createPageScatteredQuery(NVPageFilterSPA pageFilter, long from, long to, String filter, boolean clientIdFlag) {
    Log.debugLog(className, "createPageScatteredQuery", "", "", "clientidFlag=> " + clientIdFlag);
    // Slice width, in the same units as navigationstarttime. Zero keeps the full from..to range.
    int rangeValue = pageFilter.getLimit();
    // Slice index, counted from the original from.
    int idx = pageFilter.getOffset();
    String clientId;
    clientId = Config.getClientId();

    // with a limit set, the window is shifted to the idx-th slice of rangeValue seconds
    if (rangeValue != 0) {
      // Example: from 1000, limit 60 and offset 2 give from = 1120. rangeValue * idx is int
      // arithmetic before it is widened.
      from = from + (rangeValue * idx);
      // The original to is discarded, so the slice can extend past the caller's range. With the
      // example above, to becomes 1180.
      to = from + rangeValue;
    }

    // Negative timings are clamped to 0 per row, and there is no upper clamp. The aliases stand as
    // written: wait reads interestingpageflag, download reads responsetime, prt reads
    // flowpathinstance and rtflag reads status. othermetrics is passed through from the page
    // table.
    String query = "select navigationstarttime, a.sid, a.pageinstance, a.channel,status as rtflag, case when timetoload > 0 then timetoload else 0 end as onload, case when dominteractivetime > 0 then dominteractivetime else 0 end as ttdi, case when " + "timetodomcomplete > 0 then timetodomcomplete else 0 end as ttdl, "
            + "case when domtime > 0 then domtime else 0 end as dom, case when flowpathinstance > 0 then " + "flowpathinstance else 0 end as prt, case when unloadtime > 0 then unloadtime else 0 end as unload, "
            + "case when redirectionduration > 0 then redirectionduration else 0 end as redirect, case when cachelookuptime > 0 then cachelookuptime else 0 end as cache, "
            + "case when dnstime > 0 then dnstime else 0 end as dns, case when connectiontime > 0 then connectiontime else 0 end as tcp, "
            + "case when  secureconnectiontime > 0 then secureconnectiontime else 0 end as ssl, case when interestingpageflag > 0 then interestingpageflag else 0 end as wait, "
            + "case when responsetime > 0 then responsetime else 0 end as download, pageid, case when firstbytetime > 0 then firstbytetime else 0 end as ttfb, case when firstpaint > 0 then firstpaint else 0 end as fp, case when firstcontentpaint > 0 then firstcontentpaint else 0 end as fcp, " + "case when timetointeractive > 0 then timetointeractive else 0 end as tti, case when firstinputdelay > 0 then firstinputdelay else 0 end as fid , a.othermetrics " + "from rumpagetable_" + clientId + " a  ";

    // A filter containing "b." refers to the session alias, so the session table is joined. The
    // session start window opens 3600 units before from, so sessions that began shortly before the
    // slice still match.
    if (filter != null && filter.contains("b.")) {
      // The navigation start range here is [from, to), upper bound exclusive. The filter follows a
      // space and must begin with its own connective.
      query += " inner join rumsessiontable_" + clientId + " b on a.sid = b.sid where  navigationstarttime >= " + from + " and navigationstarttime < " + to + " and sessionstarttime >= " + (from - 3600)
              + " and sessionstarttime <= " + to + " " + filter;
    } else if (filter != null && !filter.contains("b.")) {
      // Any non-null filter without "b." is applied to the page table alone.
      query += " where  navigationstarttime >= " + from + " and navigationstarttime < " + to + " " + filter;
    } else if (filter == null) {
      // A null filter is allowed here, unlike in the aggregate builders, and leaves only the time
      // range.
      query += " where  navigationstarttime >= " + from + " and navigationstarttime < " + to + " ";
    }
    // This hard cap on returned rows applies after the filter, with no ordering, so which rows
    // survive it is not fixed.
    query += " limit 10000";
    Log.debugLog(className, "createPageScatteredQuery", "", "", "query=> " + query);
    return query;
  }

  /**
   * Returns one row of session totals over [from, to] from the session aggregate table: sessions,
   * pages, orders and order amount, plus derived rates.
   */
  public String createSessionAggQuery(long from, long to, String filter) {

    // Bounce and conversion rates are percentages of total sessions. Example: 200 sessions with 30
    // bounces give 3000.0/200 = 15.0. Per_Value_Order is order amount over order count: 900 over 3
    // orders gives 300. avg_session_duration is a plain mean of per-row averages, not weighted by
    // session count. Each case guard returns 0 when its divisor is zero.
    String query = "select sum(total_session) as total_session, sum(pagecount) as pagecount, avg(avg_session_duration) as avg_session_duration, case when sum(total_session) > 0 then (((sum(total_bounce_session)*100.0) / sum(total_session))) else 0 end as bounce_session_per_min, sum(orderamount) as orderamount, sum(no_of_order) as no_of_order, case when sum(total_session) > 0 then (((sum(bpcompleted)*100.0) / sum(total_session))) else 0 end as conversion_rate, case when sum(no_of_order) > 0 then (sum(orderamount) / sum(no_of_order)) else 0 end as Per_Value_Order  from nvsessionaggregatetable_" + Config.getClientId() + " where timestamp >= " + from
            + " and timestamp <= " + to;

    // Only null is skipped here. An empty string also works, since it adds nothing. The fragment
    // needs its own leading space and connective.
    if (filter != null) {
      query += filter;
    }

    Log.debugLog(className, "createSessionAggQuery", "", "", "query=> " + query);
    return query;
  }

  /**
   * Buckets the session aggregate table into intervals of bktSize starting at startTime, giving
   * session, page and order totals and rates per bucket.
   */
  public String createSessionTrendQuery(long startTime, long endTime, String filter, String bktSize) {

    String query = "";
    // The offset is added to timestamp inside the bucket formula only. The where clause uses the
    // unshifted column.
    long cavEpochDiff = Config.getCavEpochDiff();

    // Bucket example: startTime 0, bktSize 3600 and offset 0 put timestamp 7300 in bucket 7200.
    // The "is not null" cases turn null sums and averages into 0. There is no order by, so bucket
    // order in the result is up to the database. A null filter is replaced by an empty string.
    query = "select (" + startTime + " + ((((timestamp + " + cavEpochDiff + ") - " + startTime + ")/" + bktSize + ") * " + bktSize + ")) as newtimestamp, case when sum(total_session) is not null then  sum(total_session) else 0 end as totalsession, case when sum(pagecount) is not null then sum(pagecount) else 0 end as totalpagecount, case when avg(avg_session_duration) is not null then avg(avg_session_duration) else 0 end as avgsessionduration, case when sum(total_session) > 0 then (((sum(total_bounce_session)*100.0) / sum(total_session))) else 0 end as bouncesessionpermin, case when sum(orderamount) is not null then sum(orderamount) else 0 end as totalorderamount, case when sum(no_of_order) is not null then sum(no_of_order) else 0 end as totalorder, case when sum(total_session) > 0 then (((sum(bpcompleted)* 100.0) / sum(total_session))) else 0 end as conversion_rate, case when sum(no_of_order) > 0 then (sum(orderamount) / sum(no_of_order)) else 0 end as Per_Value_Order from nvsessionaggregatetable_"
            + Config.getClientId() + " where timestamp >= " + startTime + " and timestamp <= " + endTime + (filter != null ? filter : "") + " group by newtimestamp";

    Log.debugLog(className, "createSessionTrendQuery", "", "", "query=> " + query);
    return query;
  }

  /**
   * Lists pages with their session details and a comma-separated eventlist from the events record
   * table. If pageFilter has an id or idtype, only pages with a matching user action of eventtype
   * 2 are listed. Limit and offset page the result.
   */
  public String createPageInfoQuery(NVPageFilterSPA pageFilter, long st, long et, String pgFilter) {
    String query = "";
    String clientId = Config.getClientId();
    // This range bounds the events table's timestamp in the same units as st and et.
    String trange = " timestamp >= " + st + " and timestamp <= " + et;
    // Both navigation start and session start must fall in the range: navigation in [st, et),
    // session in [st, et]. Negative timing values are clamped to 0. The columns are qualified with
    // a. where the session table has columns of the same name.
    query = "select a.sid, a.connectiontime, a.responsetime, a.dnstime, a.transactionid,a.pageinstance, a.navigationstarttime, a.pageid, case when interestingpageflag >0 then interestingpageflag else 0 end as interestingpageflag ,  case when firstbytetime > 0 then firstbytetime else 0 end as ttfb, " + "case when timetoload > 0 then timetoload else 0 end as onload, " + "case when timetodomcomplete > 0 then timetodomcomplete else 0 end as ttdl, "
        + "case when flowpathinstance > 0 then flowpathinstance else 0 end as prt, " + " case when dominteractivetime > 0 then dominteractivetime else 0 end as ttdi, " + " case when domtime > 0 then domtime else 0 end as dom, " + "url, referrer, redirectioncount, bandwidth, bytesin, browserid, devicetype, platform, a.channel, locationid, clientip, "
        + " navtype, status, a.flowpathinstances, mobileappversion, " + "mobileosversion , trnum, a.tabid, a.firstpaint, a.firstcontentpaint, a.firstinputdelay, a.timetointeractive, a.othermetrics from " + "rumpagetable_" + clientId + " a inner join rumsessiontable_" + clientId + " b on a.sid = b.sid where navigationstarttime >= " + st + " and navigationstarttime < " + et
        + " and sessionstarttime >= " + st + " and sessionstarttime <= " + et;
    // pgFilter is optional and may reference a. or b.
    if (pgFilter != null) {
      query += pgFilter;
    }
    // Newest pages first, so limit and offset page from the most recent.
    query += " order by navigationstarttime desc";
    // With an id or idtype, paging is left to the outer query below. That way limit and offset
    // count pages after the user-action join, not before it.
    if (pageFilter.getId() != null || pageFilter.getIdtype() != null) {

    } else {
      // Only a positive limit is applied. Zero or less means no cap.
      if (pageFilter.getLimit() > 0) {
        query += " limit " + pageFilter.getLimit();
      }
      // Only a positive offset is applied.
      if (pageFilter.getOffset() > 0) {
        query += " offset " + pageFilter.getOffset();
      }
    }

    // This subquery refers to Inq1.sid and Inq1.pageinstance, so it can only run as a lateral
    // join. It yields one eventlist per page, with event ids joined by commas.
    String eventQuery = " SELECT sid, string_agg(eventid::text, ',') AS eventlist,pageinstance from nveventsrecordtable_" + Config.getClientId()
        + " where " + trange + " and sid = Inq1.sid and pageinstance = Inq1.pageinstance group by sid,pageinstance ";

    if (pageFilter.getId() == null && pageFilter.getIdtype() == null) {
      // The left join keeps pages without events, whose eventlist is null. The order is stated
      // again on the outer select because the subquery's ordering does not carry through a join.
      query = " Select Inq1.*,Inq2.eventlist from (" + query + ") Inq1 left join lateral (" + eventQuery + ") Inq2 on true and Inq1.pageinstance = Inq2.pageinstance order by navigationstarttime desc ";
    } else {
      // These stay empty unless set below, so concatenating them adds nothing.
      String idFilter = "";
      String limit = "";
      String offset = "";

      if (pageFilter.getId() != null) {
        // Quotes in the id are doubled so it stays inside the single-quoted literal. Example: a'b
        // becomes a''b.
        String pageId = escapeLiteral(String.valueOf(pageFilter.getId()));
        // A page matches when the action's id or its xpath equals the given value. If only idtype
        // is set, this filter is absent and any eventtype 2 action qualifies.
        idFilter += " and (id in ('" + pageId + "') or xpath in ('" + pageId + "'))";
      }

      if (pageFilter.getLimit() > 0) {
        limit += " limit " + pageFilter.getLimit();
      }

      if (pageFilter.getOffset() > 0) {
        offset += " offset " + pageFilter.getOffset();
      }

      // User action timestamps are compared in thousandths of the page time unit: st 100 becomes
      // 100000. A page with several matching actions appears once per action, and limit and offset
      // count those joined rows.
      query = " Select Inq1.*,Inq2.eventlist from ( select a.* from ( " + query + " )  a inner join rumuseractiontable_" + Config.getClientId() + " b on a.sid = b.sid and a.pageinstance = b.pageinstance where eventtype = 2 " + idFilter + " and timestamp >= " + st * 1000 + " and timestamp <= " + et * 1000 + ") Inq1 left join lateral (" + eventQuery + ") Inq2 on true and Inq1.pageinstance = Inq2.pageinstance order by navigationstarttime desc" + limit + offset;
    }

    Log.debugLog(className, "createPageInfoQuery", "", "", "query=> " + query);
    return query;
  }

  /**
   * Counts the rows that createPageInfoQuery would list before paging, using the same range,
   * filter and id logic.
   */
  public String createPageInfoCountQuery(NVPageFilterSPA pageFilter, long st, long et, String pgFilter) {
    String query = "";
    String clientId = Config.getClientId();
    String trange = " timestamp >= " + st + " and timestamp <= " + et;
    // The leading space matters: the id branch below concatenates "from" directly before this
    // text.
    query = " rumpagetable_" + clientId + " a inner join rumsessiontable_" + clientId + " b on a.sid = b.sid where navigationstarttime >= " + st + " and navigationstarttime < " + et + " and sessionstarttime >= " + st
        + " and sessionstarttime <= " + et;
    // The same optional pgFilter as the data query must be used for the count to match.
    if (pgFilter != null) {
      query += pgFilter;
    }

    String eventQuery = " SELECT sid, string_agg(eventid::text, ',') AS eventlist from nveventsrecordtable_" + Config.getClientId()
        + " where " + trange + " group by sid ";

    if (pageFilter.getId() == null && pageFilter.getIdtype() == null) {
      // Without id or idtype this is a plain count over the page-session join.
      query = " Select count(*) from " + query;
    } else {
      String idFilter = "";

      if (pageFilter.getId() != null) {
        // The same quote doubling as in createPageInfoQuery.
        String pageId = escapeLiteral(String.valueOf(pageFilter.getId()));
        idFilter += " and (id in ('" + pageId + "') or xpath in ('" + pageId + "'))";
      }
      // Counts joined page-action rows with eventtype 2 in the millisecond-scaled range. A page
      // with several matching actions is counted once per action, like the data query's rows.
      query = "select count(*) from(select a.* from" + query + ") a inner join "
          + " rumuseractiontable_" + Config.getClientId() + " b on a.sid = b.sid and a.pageinstance = b.pageinstance where eventtype = 2 " + idFilter
          + " and timestamp >= " + st * 1000 + " and timestamp <= " + et * 1000;
    }
    Log.debugLog(className, "createPageInfoCountQuery", "", "", "query=> " + query);
    return query;
  }

  /**
   * Returns, per time bucket, how many pages fall in it. The bucket width is pageFilter's limit
   * and the origin is st, which serves as a histogram for the scatter view.
   */
  public String createPageScatteredCountQuery(NVPageFilterSPA pageFilter, long st, long et, String pgFilter) {
    String query = "";
    // Used as the bucket divisor, so it must be non-zero or the SQL division fails.
    int rangeValue = pageFilter.getLimit();
    // Read but not used in the SQL.
    int idx = pageFilter.getOffset();
    String clientId = Config.getClientId();
    // Bucket example: st 1000, limit 60 and offset 0 put navigationstarttime 1130 in bucket 1000 +
    // (130/60)*60 = 1120 with integer columns. The session table is always joined, and session
    // start may begin 3600 units before st, as in createPageScatteredQuery.
    query = "select newtimestamp, count(*) from (select " + "(" + st + " + ((((navigationstarttime + " + Config.getCavEpochDiff() + ") - " + st + ")" + "/" + rangeValue + ") * " + rangeValue
        + ")) as newtimestamp from rumpagetable_" + clientId + " a inner join rumsessiontable_" + clientId + " b on a.sid = b.sid where navigationstarttime >= " + st + " and navigationstarttime <= " + et + " and sessionstarttime >= " + (st - 3600) + " and sessionstarttime <= " + et;
    // A null pgFilter leaves only the time conditions.
    if (pgFilter != null) {
      query += pgFilter;
    }

    // Counts per bucket are taken after grouping the inner rows.
    query += " order by navigationstarttime desc)inq group by newtimestamp ";
    Log.debugLog(className, "createPageScatteredCountQuery", "", "", "query=> " + query);
    return query;
  }

  /**
   * Returns up to 1000 sessions that lie fully inside [st, et], ordered by start time. Sessions
   * can be further restricted by minimum page count, a filter, and event or JS-error sets taken
   * from eventObject. offset pages through the result.
   */
  public String createSessQuery(long st, long et, String filter, JsonArray array, int customTime, JsonObject eventObject, int offset) {
    // eventObject must not be null, since it is read even for logging.
    Log.debugLog(className, "createSessQuery", "", "", "eventObject=> " + eventObject);
    Log.debugLog(className, "createSessQuery", "", "", "with page=> " + eventObject.get("eventWithoutPage") + "  without page=" + eventObject.get("eventWithPage"));

    String query = null;
    String eventStr = null;
    String jsErrorStr = null;
    // Event conditions are only added when at least one of the two keys is present. getAsString
    // expects a JSON primitive.
    if (eventObject.get("eventWithoutPage") != null || eventObject.get("eventWithPage") != null) {

      // Opens an "and sid in (...)" clause that the blocks below fill with one or two sid
      // subqueries.
      eventStr = "  and sid in (";
      if (eventObject.get("eventWithPage") != null) {
        // Each session's events are aggregated as "eventid:pageid" strings. A session qualifies
        // when every entry in the given array is contained (<@) in its aggregate. The value is
        // pasted in as the whole array literal, so the caller supplies the braces. Events are read
        // up to et+7200.
        eventStr = eventStr + "(select sid from (select sid, array_agg(eventid::text ||':' || pageid::text) from nveventsrecordtable_" + Config.getClientId() + " where  timeStamp >= " + st + " and timeStamp <= " + (et + 7200) + " group by sid) as b where '" + escapeLiteral(eventObject.get("eventWithPage").getAsString()) + "'::text[] " + "<@ (array_agg))";
      }

      if (eventObject.get("eventWithPage") != null && eventObject.get("eventWithoutPage") != null) {
        // When both keys are present, a session must satisfy both sets.
        eventStr = eventStr + " intersect ";
      }

      if (eventObject.get("eventWithoutPage") != null) {
        // This value gets braces added here. Example: "3,7" becomes '{3,7}'::text[], so a session
        // needs both event 3 and event 7 among its events, regardless of page.
        eventStr = eventStr + "(select sid from (select sid, array_agg(eventid::text) from nveventsrecordtable_" + Config.getClientId() + " where  timeStamp >= " + st + " and timeStamp <= " + (et + 7200) + " group by sid) as b where '{" + escapeLiteral(eventObject.get("eventWithoutPage").getAsString()) + "}'::text[] <@ (array_agg))";
      }

      // Closes the sid in clause opened above.
      eventStr = eventStr + ")";
    }
    // Mirrors the event logic against the JS error table, matching jserrorid alone or
    // "jserrorid:pageid" pairs.
    if (eventObject.get("jsErrorWithoutPage") != null || eventObject.get("jsErrorWithPage") != null) {

      jsErrorStr = "  and sid in (";
      if (eventObject.get("jsErrorWithPage") != null) {
        // As with events, the page-paired value is used as a full array literal, and errors are
        // read up to et+7200.
        jsErrorStr = jsErrorStr + "(select sid from (select sid, array_agg(jserrorid::text ||':' || pageid::text) from nvjserrortable_" + Config.getClientId() + " where  timeStamp >= " + st + " and timeStamp <= " + (et + 7200) + " group by sid) as b where '" + escapeLiteral(eventObject.get("jsErrorWithPage").getAsString()) + "'::text[] " + "<@ (array_agg))";
      }

      if (eventObject.get("jsErrorWithPage") != null && eventObject.get("jsErrorWithoutPage") != null) {
        // Both JS-error sets must hold when both keys are present.
        jsErrorStr = jsErrorStr + " intersect ";
      }

      if (eventObject.get("jsErrorWithoutPage") != null) {
        // The id list gets braces added, so a session needs every listed error id.
        jsErrorStr = jsErrorStr + "(select sid from (select sid, array_agg(jserrorid::text) from nvjserrortable_" + Config.getClientId() + " where  timeStamp >= " + st + " and timeStamp <= " + (et + 7200) + " group by sid) as b where '{" + escapeLiteral(eventObject.get("jsErrorWithoutPage").getAsString()) + "}'::text[] <@ (array_agg))";
      }

      jsErrorStr = jsErrorStr + ")";
    }

    query = "select sid, sessionstarttime, sessionendtime from rumsessiontable_" + Config.getClientId() + " where ";
    // customTime here is a minimum page count. createSidsQuery uses the same parameter name as a
    // row limit.
    if (customTime > 0) {
      query += " pagecount >= " + customTime + " and ";
    }

    // Sessions must start at or after st and end at or before et. A session that runs past et is
    // excluded.
    query += "  sessionstarttime >= " + st + " and sessionendtime <= " + et + "";
    // The filter needs its own leading connective. Null adds nothing.
    if (filter != null) {
      query += filter;
    }

    // The event and JS-error clauses come after the filter, so they are ANDed onto the whole where
    // clause.
    if (eventStr != null) {
      query += eventStr;
    }

    if (jsErrorStr != null) {
      query += jsErrorStr;
    }
    query += " order by sessionstarttime";
    // A fixed cap of 1000 sessions per call. offset pages through the ordered list in steps chosen
    // by the caller.
    query += " limit 1000";
    // Only a positive offset is added.
    if (offset > 0) {
      query += " offset  " + offset;
    }

    Log.debugLog(className, "createSessQuery", "", "", "query=> " + query);
    return query;
  }

  /**
   * Builds a query for the pages of the given sessions, optionally joined with their user actions.
   * Which columns and whether to join are chosen by inspecting the field descriptors in array.
   */
  public String getPageData(long st, long et, String filter, JsonArray array, String sessFields, String pageFields, String eventIdStr, int recordsLimit, ArrayList<String> sidPosList) {
    long tempET = et;
    // pages are looked up until two hours past the range end so sessions on the border are complete
    long pageET = et + 7200;
    // user action timestamps are in milliseconds, with ten more minutes at the end
    long actionST = st * 1000;
    // Example: et 1000 gives pageET 8200, so actionET = 8200*1000 + 600000 = 8800000.
    long actionET = pageET * 1000 + 10 * 60 * 1000;
    String sids = null;
    Object others = null;
    int fetchAllColums = 0;
    int fetchTimings = 0;
    int fetchCookies = 0;

    // Joins the sids with commas: ["a","b"] gives "a,b". A null or empty list leaves sids null,
    // which becomes "sid in (null)" and matches no rows.
    if (sidPosList != null) {
      for (int i = 0; i < sidPosList.size(); i++) {
        if (sids == null) {
          sids = sidPosList.get(i);
        } else {
          sids = sids + "," + sidPosList.get(i);
        }
      }
    }

    // A non-empty useractions array in any element switches to the joined query. Every element
    // must be a JSON object, or the cast fails.
    for (int i = 0; i < array.size(); i++) {
      if (((JsonObject) array.get(i)).get("useractions") != null && ((JsonArray) ((JsonObject) array.get(i)).get("useractions")).size() > 0) {
        fetchAllColums = 1;
        break;
      }
    }

    for (int i = 0; i < array.size(); i++) {
      // Timing columns are fetched when any element has a timings key, even an empty one. Only
      // null is checked here.
      if (((JsonObject) array.get(i)).get("timings") != null) {
        fetchTimings = 1;
        break;
      }
    }

    for (int i = 0; i < array.size(); i++) {
      // Cookie columns are added only when some element has a non-empty cookies array.
      if (((JsonObject) array.get(i)).get("cookies") != null && ((JsonArray) ((JsonObject) array.get(i)).get("cookies")).size() > 0) {
        fetchCookies = 1;
        break;
      }
    }

    String cookieStr = "";
    String innerCookieStr = "";
    // Both the outer select (through alias a) and the inner page select need the cookie column, so
    // both strings are set together.
    if (fetchCookies != 0) {
      cookieStr = ", a.cookie";
      innerCookieStr = ", cookie";
    }

    String query = "";
    String actionsQuery = "";
    // Outer select over the page subquery a and the action table b. b's columns are null for pages
    // with no matching action.
    actionsQuery = "select a.sid, a.pageid, a.pageinstance " + cookieStr + ", b.eventtype, b.idtype, b.id from ( ";
    // The timing columns listed here are supplied by the inner page select chosen below when
    // fetchTimings is set. The two choices must stay in step.
    if (fetchTimings == 1) {
      actionsQuery = " select a.sid, a.pageid, a.pageinstance, a.dominteractivetime, a.timetoload, a.timetodomcomplete, a.firstbytetime " + cookieStr + ", b.eventtype, b.idtype, b.id from ( ";
    }

    // Pages of the given sessions with navigation start in [st, pageET), upper bound exclusive.
    String pageQuery = "select sid, pageid, pageinstance " + innerCookieStr + " from rumpagetable_" + Config.getClientId() + " where navigationstarttime >= " + st + "  and navigationstarttime < " + pageET + " and sid in (" + sids + ")";

    if (fetchTimings == 1) {
      pageQuery = "select sid, pageid, pageinstance " + innerCookieStr + ", dominteractivetime, timetoload, timetodomcomplete, firstbytetime " + " from rumpagetable_" + Config.getClientId() + " where navigationstarttime >= " + st + "  and navigationstarttime < " + pageET + " and sid in (" + sids + ")";
    }

    // Actions are bounded in milliseconds by actionST and actionET, and matched to pages on the
    // (sid, pageinstance) pair.
    String joinQuery = " ) as a left outer join (select * from rumuseractiontable_" + Config.getClientId() + " where timestamp >= " + actionST + " and timeStamp < " + actionET + " ) as b on (a.sid, a.pageinstance) = (b.sid, b.pageinstance)";
    if (fetchAllColums != 0) {

      query = actionsQuery + pageQuery + joinQuery;

      if (eventIdStr != null) {
        // This is appended after the ON condition, so the eventtype restriction becomes part of
        // the join. Pages without such actions still appear, with null action columns.
        query += " and eventtype in (" + eventIdStr + ") ";
      }
    } else {
      // Without useractions only the page rows are returned, with no action columns.
      query = pageQuery;
    }

    // Sorted so each session's pages, and the action rows for each page, come out grouped
    // together.
    query += " order by sid, pageinstance ";

    Log.debugLog(className, "getPageData", "", "", "query=> " + query);
    return query;
  }

  /**
   * Returns whole session rows that started in [from, to], each with a comma-separated eventlist
   * of the session's events up to to+7200. It can be limited to a sid list.
   */
  String createSidsQuery(String sids, long from, long to, int customTime, int offset) {
    String query = "";

    String srange = " sessionstarttime >= " + from + " and sessionstarttime <= " + to;
    // Events are read up to to+7200, matching the extension used for pages in getPageData and for
    // events in createSessQuery.
    String trange = " timestamp >= " + from + " and timestamp <= " + (to + 7200);

    // One row per sid, with all of that session's event ids joined by commas.
    String eventQuery = " SELECT sid, string_agg(eventid::text, ',') AS eventlist from nveventsrecordtable_" + Config.getClientId()
        + " where " + trange + " group by sid ";
    String replayQuery = " select * from rumsessiontable_" + Config.getClientId() + " where " + srange;
    // sids is inserted into the IN list as given, so it must already be a comma-separated list of
    // valid literals.
    if (sids != null)
      replayQuery += " AND sid in (" + sids + ")";

    // The left join keeps sessions with no events in the window, with eventlist null.
    query = " Select Inq1.*,Inq2.eventlist from (" + replayQuery + ") " + "Inq1 left join (" + eventQuery + ") Inq2 " + "on Inq1.sid = Inq2.sid ";
    // customTime here caps the number of rows. There is no order by, so which sessions are
    // returned is up to the database.
    if (customTime > 0)
      query = query + " limit " + customTime;

    Log.debugLog(className, "createSidsQuery", "", "", "query-> " + query);
    return query;
  }

  /**
   * Doubles every single quote so the value can sit inside a single-quoted SQL literal: a'b
   * becomes a''b. A null value throws.
   */
  private static String escapeLiteral(String value) {
    return value.replace("'", "''");
  }

  /**
   * Returns every user action except eventtypes 1000 and 1001 for pages whose navigation start is
   * in [from, to]. Action timestamps are compared in milliseconds (from * 1000). The result is
   * ordered by sid, page instance and timestamp, so actions come out in sequence within each page.
   */
  static String createNavigationQuery(long from, long to) {
    return "select  a.sid, a.pageid, a.pageinstance, b.eventtype, b.idtype, b.id, b.value from rumpagetable_" + Config.getClientId() + " a inner join " + "rumuseractiontable_" + Config.getClientId() + " b on  (a.sid, a.pageinstance) = (b.sid, b.pageinstance) where navigationstarttime >= " + from + "  and navigationstarttime <= " + to + "  and  timeStamp >= " + (from * 1000) + " and timeStamp <= " + (to * 1000) + " and b.eventtype not in (1000,1001) order by sid,pageinstance,timestamp";
  }

}
