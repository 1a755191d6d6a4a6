/*
 * Turns a page filter into a string of SQL conditions, each beginning with " and", to be appended
 * to the WHERE clause of a query that joins a page-level table aliased a with a session-level
 * table aliased b. The single public method tests each filter getter in a fixed order. Each
 * non-null value adds one predicate. Examples are IN lists, LIKE patterns, OS groups, an EXISTS
 * subquery over the client's event table, and comparisons on timing columns. A filter with nothing
 * set gives an empty string, so the caller's query is left as it was. Any failure while building
 * is logged and rethrown unchecked, so no partial string is returned.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVQueryUtils;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.resources.bean.NVPageFilterSPA;
import com.dorrerio.nv.webapi.resources.bean.OSFilterWithVersion;
import com.dorrerio.nv.webapi.resources.bean.TimeMetricFilter;

/**
 * Stateless holder for the query builder; every member is static and nothing is cached between
 * calls.
 */
public class PageAggregateQueryRaw 
{
 /**
  * Tag passed as the first argument to every Log call in this class.
  */
 private static String className = "PageAggregateQueryRaw";

 /**
  * Guards the one place where caller-supplied operator text is concatenated straight into SQL for
  * the timing filters.
  */
 private static String checkOperator(String operator)
 {
   String op = operator.trim();
   // matches() must cover the whole string, so only a bare comparison operator passes. ">=" is
   // returned as is, while "=>" or ">= 1 or 1" throw IllegalArgumentException, which the builder's
   // catch wraps in a RuntimeException.
   if(!op.matches("<=|>=|<>|!=|<|>|="))
     throw new IllegalArgumentException("Invalid operator: " + op);
   return op;
 }
  
 
 /**
  * statTime and endTime bound only the event subquery. apChannel decides whether the channel
  * filter also applies to b.channel. The result starts with a separator, so the caller must place
  * it after an existing condition.
  */
 public static String getAggregateRawQueryString(NVPageFilterSPA spaFilter, long statTime, long endTime, boolean apChannel)
 {
   Log.debugLog(className, "getAggregateRawQueryString", "", "", "Method Start ");

   // Accumulates predicates in filter order. It stays empty when no getter returns a value.
   String query = "";
   try
   {
     // List filters share one pattern. The NVSimilarSessionStat.toInList text for the list goes
     // inside an IN (...) on the matching b or a column.
     if(spaFilter.getDevices() != null)
       query += " and b.devicetype IN ("+NVSimilarSessionStat.toInList(spaFilter.getDevices())+")";
      if(spaFilter.getBrowsers() != null)
        query += " and b.browserid in ("+NVSimilarSessionStat.toInList(spaFilter.getBrowsers())+")";

      // This column has no alias, so it must be unambiguous in the caller's join.
      if (spaFilter.getBrowsersVersion() != null)
        query += " AND browserversion IN ('"+NVRestService.escapeLiteral(spaFilter.getBrowsersVersion())+"')";

      if(spaFilter.getAccessType() != null)
        query += " and b.accesstype = '"+NVRestService.escapeLiteral(spaFilter.getAccessType())+"'";

      if(spaFilter.getConType() != null)
        query += " and b.contype = '"+NVRestService.escapeLiteral(spaFilter.getConType())+"'";

      // The sentinel "-1" selects every screenresolution id above 151 rather than a list. Any
      // other value is placed inside IN (...) exactly as given.
      if(spaFilter.getScreenresolution() != null)
      {
        if(spaFilter.getScreenresolution().equals("-1"))
          query += " and b.screenresolution > 151 ";
        else
          query += " and b.screenresolution in ("+spaFilter.getScreenresolution()+")";
      }

      if(spaFilter.getLocations() != null)
        query += " and b.locationid in ("+NVSimilarSessionStat.toInList(spaFilter.getLocations())+")";

      // Without apChannel the same channel list restricts both the page row and the session row.
      // With apChannel only a.channel is restricted.
      if(spaFilter.getChannels() != null && !apChannel)
      {
        query += " and a.channel in ("+NVSimilarSessionStat.toInList(spaFilter.getChannels())+") and " + "b.channel in ("+NVSimilarSessionStat.toInList(spaFilter.getChannels())+")";
      }
      else if(spaFilter.getChannels() != null && apChannel)
        query += " and a.channel in ("+NVSimilarSessionStat.toInList(spaFilter.getChannels())+")";

      // Comma-separated segment ids are turned into ints and passed, along with the mask table
      // from NVDataContainer, to NVUtils.getSegmentFilterStr. That helper supplies the text that
      // follows "b.segmentmask".
      if(spaFilter.getUsersegments() != null)
      {
        String segments = spaFilter.getUsersegments();
        int [] segmentsMask = NVDataContainer.getUserSegmentMaskValue();
        
        String [] arr = segments.split(",");
        int [] segIds = new int[arr.length];
        for(int i = 0; i < arr.length; i++)
        {
          // For example, "3, 5" becomes {3, 5} because each part is trimmed. A non-numeric part
          // throws NumberFormatException, which ends the build through the catch block.
          segIds[i] = Integer.parseInt(arr[i].trim());
        }

        query = query + " and b.segmentmask " + NVUtils.getSegmentFilterStr(segmentsMask, segIds);

      }

      if(spaFilter.getTransactionid() != null)
        query = query + "and a.transactionid in('"+NVRestService.escapeLiteral(spaFilter.getTransactionid())+"')";

      // This pageid predicate, like the excludePage one further down, has no alias, so it relies
      // on the caller's join.
      if (spaFilter.getPages() != null)
        query += " and pageid in ("+NVSimilarSessionStat.toInList(spaFilter.getPages())+")";

      // Requires that matching events exist for the same session (b.sid) and page instance. The
      // time window runs from statTime to endTime plus 2*60*60 = 7200.
      if(spaFilter.getEvents() != null)
      {
        // Several ids, such as "4,7", become the array literal '{4,7}'. The event ids found for
        // the page instance are collected with array_agg, and <@ holds only if every requested id
        // is present. A single id uses a plain eventid equality instead.
        if(spaFilter.getEvents().contains(","))
        {
          query += " AND exists"+
                   " (select 1 from "+
                   "(select array_agg(eventid::text) from nveventsrecordtable_"+Config.getClientId()+" where timestamp >= "+statTime+" and timestamp <= "+(endTime+2*60*60)+
                   " and b.sid = nveventsrecordtable_"+Config.getClientId()+".sid and pageinstance = a.pageinstance"+
                   ")in1 where '{"+spaFilter.getEvents()+"}'::text[] <@ (array_agg) ";
        }
        else
          query += " AND exists (select 1 from nveventsrecordtable_"+Config.getClientId()+" where timestamp >= "+statTime+" and timestamp <= "+(endTime+2*60*60)+
                   " and b.sid = nveventsrecordtable_"+Config.getClientId()+".sid and pageinstance = a.pageinstance and"+
                   " eventid = "+spaFilter.getEvents();

         // This clause is added in both branches. Neither branch closes its EXISTS parenthesis, so
         // this optional clause lands inside the subquery before the close below.
         if(spaFilter.getEventData() != null && !spaFilter.getEventData().isEmpty())
           query +=    " AND eventdata LIKE '%"+NVRestService.escapeLiteral(spaFilter.getEventData().replaceAll("\\\\", "\\\\\\\\"))+"%'";

         // Closes the EXISTS subquery opened by either branch. It must stay after the eventdata
         // clause.
         query += " )";
      }

      // Each included OS becomes one parenthesized group. The groups are joined with OR, so a
      // session matches if it fits any listed OS, and also its version when one is given.
      if(spaFilter.getOs() != null)
      {
        String os_filter = "";
        String os_name = "";
        OSFilterWithVersion[] os = spaFilter.getOs();
        String temp = "";

        for(int i = 0; i < os.length; i++)
        {
          // Both sides are lowercased, so the platform match ignores case. Single quotes in the
          // encoded name are doubled so the LIKE literal stays closed.
          temp = " lower(b.platform) LIKE '%"+NVQueryUtils.encodeURIComponent(os[i].getName().trim()).toLowerCase().replace("'", "''")+"%'";
          if(os_filter.equals(""))
          {
            os_filter = " ((" + temp;
            // The string "null" counts as no version, the same as a real null, so no
            // mobileosversion clause is added.
            if(os[i].getVersion() != null && !os[i].getVersion().equals("null"))
              os_filter += " and b.mobileosversion LIKE '%"+NVRestService.escapeLiteral(os[i].getVersion())+"%'";
            os_filter = os_filter + ")";
          }
          else
          {
            os_filter += " OR ("+temp;
            if(os[i].getVersion() != null && !os[i].getVersion().equals("null"))
              os_filter += " and b.mobileosversion LIKE '%"+NVRestService.escapeLiteral(os[i].getVersion())+"%'";
            os_filter = os_filter + ")";
          }
        }

        os_filter = os_filter+")";
        if(!os_filter.equals(""))
          os_filter = " and ( "+os_filter+" ) ";

        query = query + os_filter;  
      }

      if (spaFilter.getStores() != null)
        query += " and b.storeid in("+NVSimilarSessionStat.toInList(spaFilter.getStores())+")"; 

      if(spaFilter.getClientIp() != null)
         query += " and clientip = '"+NVRestService.escapeLiteral(spaFilter.getClientIp())+"'";

      if(spaFilter.getTerminals() != null)
        query += " and b.terminalid in ("+NVSimilarSessionStat.toInList(spaFilter.getTerminals())+")";

      if(spaFilter.getAssociate() != null)
        query += " and b.ff1 in ("+NVSimilarSessionStat.toInList(spaFilter.getAssociate())+")";

      if(spaFilter.getSid() != null)
        query += " and a.sid = "+spaFilter.getSid();

      if(spaFilter.getHost() != null)
        query += " and a.hostname in ("+NVSimilarSessionStat.toInList(spaFilter.getHost())+")";

      // Like the referrer filter below, the URL text is passed through
      // NVQueryUtils.encodeURIComponent and its quotes are doubled. The match is a substring match
      // with % on both sides.
      if(spaFilter.getPageUrl() != null)
        query += " AND a.url LIKE '%"+NVQueryUtils.encodeURIComponent(spaFilter.getPageUrl().trim()).replace("'", "''")+"%' ";

      if(spaFilter.getReferrerUrl() != null) 
        query += " AND referrer LIKE '%"+NVQueryUtils.encodeURIComponent(spaFilter.getReferrerUrl().trim()).replace("'", "''")+"%'";

      // Excluded OS groups are joined with AND, so a session must avoid every listed OS. Unlike
      // the include filter, this comparison does not lowercase the platform, so case matters.
      if(spaFilter.getExcludeOS() != null)    
      {
        String os_filter = "";
        String os_name = "";
        OSFilterWithVersion[] os = spaFilter.getExcludeOS();
        String temp = "";

        for(int i = 0; i < os.length; i++)
        {
          // Windows and Android, in any case and after trimming, are matched against the
          // uppercased encoded name. For example, "windows" gives " b.platform NOT LIKE
          // '%WINDOWS%'". Other names keep their case and have their quotes doubled.
          if(os[i].getName().trim().equalsIgnoreCase("Windows") || os[i].getName().trim().equalsIgnoreCase("Android"))
            temp = " b.platform NOT LIKE '%"+NVQueryUtils.encodeURIComponent(os[i].getName().trim()).toUpperCase()+"%'";
          else
            temp = " b.platform NOT LIKE '%"+NVQueryUtils.encodeURIComponent(os[i].getName().trim()).replace("'", "''")+"%'";
          // The first group starts with " and (", so the fragment can be appended to the query
          // directly, without the outer wrapper the include filter uses.
          if(os_filter.equals(""))
          {
            os_filter = " and (" + temp;
            if(os[i].getVersion() != null && !os[i].getVersion().equals("null"))
              os_filter += " and b.mobileosversion NOT LIKE '%"+NVRestService.escapeLiteral(os[i].getVersion())+"%'";
            os_filter = os_filter + ")";
          }
          else
          {
            os_filter += " AND ("+temp;
            if(os[i].getVersion() != null && !os[i].getVersion().equals("null"))
              os_filter += " and b.mobileosversion NOT LIKE '%"+NVRestService.escapeLiteral(os[i].getVersion())+"%'";
            os_filter = os_filter + ")";
          }
        }

        query = query + os_filter;
      }

      if(spaFilter.getExcludeBrowser() != null)
        query += " and b.browserid not in ("+NVSimilarSessionStat.toInList(spaFilter.getExcludeBrowser())+")";

      if(spaFilter.getExcludeChannel() != null)
        query += " and a.channel not in ("+NVSimilarSessionStat.toInList(spaFilter.getExcludeChannel())+")";

      if(spaFilter.getExcludeDevice() != null)
        query += " and b.devicetype not in ("+NVSimilarSessionStat.toInList(spaFilter.getExcludeDevice())+")";

      if(spaFilter.getExcludeLocation() != null)
        query += " and b.locationid not in ("+NVSimilarSessionStat.toInList(spaFilter.getExcludeLocation())+")";

      if(spaFilter.getExcludePage() != null)
        query += " and pageid not in ("+NVSimilarSessionStat.toInList(spaFilter.getExcludePage())+")";

      // This block builds its groups from the same getExcludeOS array and appends them to the
      // query. Its Windows/Android test compares the name without trimming it first.
      if(spaFilter.getExcludeOS() != null)
      {
        String os_filter = "";
        String os_name = "";
        String os_version = null;
        OSFilterWithVersion[] os = spaFilter.getExcludeOS();
        String temp = "";

        for(int i = 0; i < os.length; i++)
        {
          os_version = os[i].getVersion();
          if(os[i].getName().equalsIgnoreCase("Windows") || os[i].getName().equalsIgnoreCase("Android"))
            temp = " b.platform NOT LIKE '%"+NVQueryUtils.encodeURIComponent(os[i].getName().trim()).toUpperCase()+"%'";
          else
            temp = " b.platform NOT LIKE '%"+NVQueryUtils.encodeURIComponent(os[i].getName().trim()).replace("'", "''")+"%'";

          if(os_filter.equals(""))
          {  
            os_filter = " and (" +temp;
            if (os_version != null && !os_version.equals("null"))
              os_filter = os_filter + " and b.mobileosversion NOT LIKE '%"+NVRestService.escapeLiteral(os_version)+"%'";
            os_filter = os_filter + ")";
          }
          else
          {
            os_filter = os_filter + " AND ("+temp;
            if (os_version != null && !os_version.equals("null"))
              os_filter = os_filter + " and b.mobileosversion NOT LIKE '%"+NVRestService.escapeLiteral(os_version)+"%'";
            os_filter = os_filter + ")";
          }
        }
        query = query + os_filter;
      }

      // Every timing filter has the same shape. The operator "range" takes operands[0] and
      // operands[1] as inclusive bounds, and any other operator is validated and applied to
      // operands[0] alone.
      if(spaFilter.getOnload() != null)
      {
        TimeMetricFilter onLoadObj = spaFilter.getOnload();
        String operator = onLoadObj.getOperator();
        int[] operands = onLoadObj.getOperands();
        // For example, range with {1000, 3000} gives " and timetoload >= 1000 and timetoload <=
        // 3000", and ">" with {2000} gives " and timetoload > 2000". A range with a single operand
        // throws ArrayIndexOutOfBoundsException, which the catch handles.
        if(operator.trim().equals("range"))
          query = query + " and timetoload >= " + operands[0] + " and timetoload <= " +operands[1];
        else
          query = query + " and timetoload " + checkOperator(operator) + " " +operands[0];
      }

      if(spaFilter.getDomContentLoaded() != null)
      {
        TimeMetricFilter domContentLoadedObj = spaFilter.getDomContentLoaded();
        String operator = domContentLoadedObj.getOperator();
        int[] operands = domContentLoadedObj.getOperands();
        if(operator.trim().equals("range"))
          query = query + " and timetodomcomplete >= " + operands[0] + " and timetodomcomplete <= " +operands[1];
        else
          query = query + " and timetodomcomplete " + checkOperator(operator) + " " +operands[0];
      }

      if(spaFilter.getDomInteractive() != null)
      {
        TimeMetricFilter domInteractiveObj = spaFilter.getDomInteractive();
        String operator = domInteractiveObj.getOperator();
        int [] operands = domInteractiveObj.getOperands();
        if(operator.trim().equals("range"))
          query = query + " and dominteractivetime >= " + operands[0] + " and dominteractivetime <= " +operands[1];
        else
          query = query + " and dominteractivetime " + checkOperator(operator) + " " +operands[0];
      }

      if(spaFilter.getDom() != null)
      {
        TimeMetricFilter domObj = spaFilter.getDom();
        String operator = domObj.getOperator();
        int[] operands = domObj.getOperands();

        if(operator.trim().equals("range"))
          query = query + " and domtime >= " + operands[0] + " and domtime <= " +operands[1];
        else
          query = query + " and domtime " + checkOperator(operator) + " " +operands[0];
      }

      if(spaFilter.getPerceivedRender() != null)
      {
        TimeMetricFilter perceivedRenderObj = spaFilter.getPerceivedRender();
        String operator = perceivedRenderObj.getOperator();
        int [] operands = perceivedRenderObj.getOperands();
        // The perceived-render filter is applied to the flowpathinstance column.
        if(operator.trim().equals("range"))
          query = query + " and flowpathinstance >= " + operands[0] + " and flowpathinstance <= " +operands[1];
        else
          query = query + " and flowpathinstance " + checkOperator(operator) + " " +operands[0];
      }

      if(spaFilter.getUnload() != null)
      {
        TimeMetricFilter unloadObj = spaFilter.getUnload();
        String operator = unloadObj.getOperator();
        int[] operands = unloadObj.getOperands();

        if(operator.trim().equals("range"))
          query = query + " and unloadtime >= " + operands[0] + " and unloadtime <= " +operands[1];
        else
          query = query + " and unloadtime " + checkOperator(operator) + " " +operands[0];
      }

      if(spaFilter.getDns() != null)
      {
        TimeMetricFilter dnsObj = spaFilter.getDns();
        String operator = dnsObj.getOperator();
        int[] operands = dnsObj.getOperands();

        if(operator.trim().equals("range"))
          query = query + " and dnstime >= " + operands[0] + " and dnstime <= " +operands[1];
        else
          query = query + " and dnstime " + checkOperator(operator) + " " +operands[0];
      }

      if(spaFilter.getTcp() != null)
      {
        TimeMetricFilter tcpObj = spaFilter.getTcp();
        String operator = tcpObj.getOperator();
        int[] operands = tcpObj.getOperands();

        if(operator.trim().equals("range"))
          query = query + " and connectiontime >= " + operands[0] + " and connectiontime <= " +operands[1];
        else
          query = query + " and connectiontime " + checkOperator(operator) + " " +operands[0];
      }

      if(spaFilter.getSsl() != null)
      {
        TimeMetricFilter secureConnectObj = spaFilter.getSsl();
        String operator = secureConnectObj.getOperator();
        int[] operands = secureConnectObj.getOperands();

        if(operator.trim().equals("range"))
          query = query + " and secureconnectiontime >= " + operands[0] + " and secureconnectiontime <= " +operands[1];
        else
          query = query + " and secureconnectiontime " + checkOperator(operator) + " " +operands[0];
      }

      if(spaFilter.getWait() != null)
      {
        TimeMetricFilter waitObj = spaFilter.getWait();
        String operator = waitObj.getOperator();
        int[] operands = waitObj.getOperands();

        // The wait filter is applied to the interestingpageflag column.
        if(operator.trim().equals("range"))
          query = query + " and interestingpageflag >= " + operands[0] + " and interestingpageflag <= " +operands[1];
        else
          query = query + " and interestingpageflag " + checkOperator(operator) + " " +operands[0];
      }

      if(spaFilter.getDownload() != null)
      {
        TimeMetricFilter downloadObj = spaFilter.getDownload();
        String operator = downloadObj.getOperator();
        int[] operands = downloadObj.getOperands();

        // The download filter is applied to the responsetime column.
        if(operator.trim().equals("range"))
          query = query + " and responsetime >= " + operands[0] + " and responsetime <= " +operands[1];
        else
          query = query + " and responsetime " + checkOperator(operator) + " " +operands[0];
      }

      if(spaFilter.getFirstpaint() != null)
      {
        TimeMetricFilter firstPaintObj = spaFilter.getFirstpaint();
        String operator = firstPaintObj.getOperator();
        int[] operands = firstPaintObj.getOperands();

        if(operator.trim().equals("range"))
          query = query + " and firstpaint >= " + operands[0] + " and firstpaint <= " +operands[1];
        else
          query = query + " and firstpaint " + checkOperator(operator) + " " +operands[0];
      }

      if(spaFilter.getFirstcontentpaint() != null)
      {
        TimeMetricFilter firstContentPaint = spaFilter.getFirstcontentpaint();
        String operator = firstContentPaint.getOperator();
        int[] operands = firstContentPaint.getOperands();
        if(operator.trim().equals("range"))
          query = query + " and firstcontentpaint >= " + operands[0] + " and firstcontentpaint <= " +operands[1];
        else
          query = query + " and firstcontentpaint " + checkOperator(operator) + " " +operands[0];
      }

      if(spaFilter.getFirstinputdelay() != null)
      {
        TimeMetricFilter firstInputObj = spaFilter.getFirstinputdelay();
        String operator = firstInputObj.getOperator();
        int[] operands = firstInputObj.getOperands();

        if(operator.trim().equals("range"))
          query = query + " and firstinputdelay >= " + operands[0] + " and firstinputdelay <= " +operands[1];
        else
          query = query + " and firstinputdelay " + checkOperator(operator) + " " +operands[0];
      }

      if(spaFilter.getTimetointeractive() != null)
      {
        TimeMetricFilter timetointeractiveObj = spaFilter.getTimetointeractive();
        String operator = timetointeractiveObj.getOperator();
        int [] operands = timetointeractiveObj.getOperands();
        if(operator.trim().equals("range"))
          query = query + " and timetointeractive >= " + operands[0] + " and timetointeractive <= " +operands[1];
        else
          query = query + " and timetointeractive " + checkOperator(operator) + " " +operands[0];
      }
    }
    catch(Exception ex)
    {
      // Any failure is logged with its stack trace and then rethrown unchecked, so callers never
      // receive a partly built query string.
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      throw new RuntimeException(ex);
    } 

     Log.debugLog(className, "parseSPAFilters", "", "", "Method End ");
     // Returns only the predicate fragment. The SELECT, the join and the leading WHERE condition
     // come from the caller.
     return query;
   }
}
