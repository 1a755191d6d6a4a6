/*
 * Builds one bucket-sum SQL query for each browser and page pair, runs each through reportUtil,
 * and reshapes the rows into a per-page grid of bucket percentages by browser. execute calls
 * super.execute first, then loops over filters.browser and filters.page and keeps the first row of
 * each result under the key "Browserid" plus the browser id. It then passes the collected object
 * to getFormatedJson. getFormatedJson reads the keys Browserid0 to Browserid3 and indexes each
 * list by page position, so it expects browser ids 0 to 3 and one row per page in filters.page
 * order.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.specialreport.NVFilters.FilterCriteria.browserDetails;
import com.dorrerio.nv.specialreport.NVFilters.FilterCriteria.pageDetails;
import com.dorrerio.nv.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PageResponseTimeBucketBrowser extends NVFilters
{
  String ClassName = "PageResponseTimeBucketBrowser";

  // doubles single quotes so a filter value stays inside its SQL string literal
  private static String escapeSql(String value)
  {
    // A null value passes through unchanged; a value like it's becomes it''s.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Returns SQL for one page and one browser, or for all browsers when b is null. The inner query
   * sums the five bucket columns and their grand total from the client's page aggregate table. The
   * outer query merges buckets 1 and 2 and turns each of the four resulting counts into a
   * percentage of the total. Example: bucket sums 10, 20, 30, 25 and 15 give a total of 100 and
   * output sum1 30 with round1 30.0, then sum2 30, sum3 25 and sum4 15.
   */
  private String getPageLoadQuery(pageDetails p, browserDetails b)
  {

    Log.debugLogAlways(ClassName, "getPageLoadQuery", "", "", "Method Starts");
    String colName = null;
    // Starts as responsebucket, so only DomComplete switches the summed columns to the
    // secureconnectiontime family.
    String colNamePrifix = "responsebucket";
    /**
     * This PageLoad==TimeToLoad/ domLoad= DomComplete
     */
    if (filters.metric == Metrics.TimeToLoad)
    {
      System.out.println("PageLoad====" + filters.metric);
      colNamePrifix = "responsebucket";

    }
    else if (filters.metric == Metrics.DomComplete)
    {
      System.out.println("domLoad====" + filters.metric);
      colNamePrifix = "secureconnectiontime";

    }
    String query = "select sum(" + colNamePrifix + "_b1) as sum1, sum(" + colNamePrifix + "_b2) as sum2, sum(" + colNamePrifix + "_b3) as sum3, sum(" + colNamePrifix + "_b4) as sum4, sum(" +
        colNamePrifix + "_b5) as sum5, sum(" + colNamePrifix + "_b1 + " + colNamePrifix + "_b2 + " + colNamePrifix + "_b3 + " + colNamePrifix + "_b4 + " + colNamePrifix + "_b5) as sum from nvpageaggregatetable_" + clientId + " as a ";

    String joinQuery = "";
    // Both time bounds are inclusive, and every later filter is ANDed onto this base condition.
    String condQuery = " timestamp >= " + startTime + " AND timestamp <= " + endTime;
    // -1 marks an unset channel; silver and pageid follow the same convention below, and null
    // marks an unset string filter.
    if (filters.channel != -1)
    {

      condQuery += " AND channel = " + filters.channel;
    }
    if (filters.devicetype != null)
    {
      condQuery += " AND devicetype = '" + escapeSql(filters.devicetype) + "'";
    }
    // b is read only here, so a null browser produces totals over all browsers.
    if (b != null)
    {
      condQuery += " AND browserid  = " + b.browserid;
    }
    if (filters.silver != -1)
    {
      condQuery += " AND ff3 = " + filters.silver;
    }
    if (filters.location != null)
    {
      // The join text is appended to query itself, so it lands after the FROM alias a and before
      // the WHERE added below; country is a column of the joined location table.
      query += " inner join nvlocationmetadatatable_" + clientId + " b on a.locationid= b.locationid ";
      condQuery += " AND country = '" + escapeSql(filters.location) + "'";
    }

    // Presence is tested on OS, but the condition uses the numeric osid.
    if (filters.OS != null)
    {
      condQuery += " AND osid = " + filters.osid;
    }
    if (p.pageid != -1)
    {
      condQuery += " AND pageid =" + p.pageid;
    }

    // page name appended with select query

    query = query + joinQuery + " WHERE " + condQuery;

    // Wraps the filtered sums in an outer select aliased inq that stamps the page name and
    // baseline as string literals on the single aggregate row and renames the merged buckets, so
    // the result identifies its own page.
    query = "select '" + escapeSql(p.pageName) + "' as pagename,'" + p.baseline + "' as baseline,  (sum1 + sum2) as sum1, round((sum1+sum2)*100 /sum, 2) as round1, sum3 as sum2,   round(sum3*100/sum, 2) as round2, sum4 as sum3, round(sum4*100/sum, 2) as round3, sum5 as sum4, round(sum5*100/sum, 2) as round4  from (" + query+ ")inq";
    Log.debugLogAlways(ClassName, "getPageLoadQuery", "", "", " finalQuery====" + query);
    return query;

  }

  /**
   * Turns the per-browser row lists from execute into one JSON object keyed by page name. Each
   * value is a list of bucket rows with key b for the bucket label and keys b1 to b4 for the
   * percentages from Browserid0 to Browserid3. A baseline list in page order sits beside them. Row
   * i of every browser list must belong to element i of filters.page.
   */
  public JSONArray getFormatedJson(JSONArray result)
  {

    Log.debugLogAlways(ClassName, "getFormatedJson", "", "", "Method Starts");
    JSONArray arr0 = (JSONArray) ((JSONObject) result.get(0)).get("Browserid0");
    JSONArray arr1 = (JSONArray) ((JSONObject) result.get(0)).get("Browserid1");
    JSONArray arr2 = (JSONArray) ((JSONObject) result.get(0)).get("Browserid2");
    JSONArray arr3 = (JSONArray) ((JSONObject) result.get(0)).get("Browserid3");

    String rows[] = {"baseline + 5%", "6-10% + baseline", "11-15% + baseline", ">15% + baseline"};
    String roundKeys[]={"round1","round2","round3","round4"};
    String cols[] = {"b", "b1", "b2", "b3", "b4"};
    // The dimensions are pages by rows by columns; the output loops below read only the first four
    // of the five rows.
    String bucketTable[][][] = new String[filters.page.size()][5][5];

    String pageNames[] = new String[filters.page.size()];
    String baselines[] = new String[filters.page.size()];
    JSONArray baselineList=new JSONArray();
    for (int i = 0; i < filters.page.size(); i++)
    {
      JSONObject jo0 = (JSONObject) arr0.get(i < 0 ? 0 : i);
      JSONObject jo1 = (JSONObject) arr1.get(i < 0 ? 0 : i);
      JSONObject jo2 = (JSONObject) arr2.get(i < 0 ? 0 : i);
      JSONObject jo3 = (JSONObject) arr3.get(i < 0 ? 0 : i);
      // Page name and baseline come from the Browserid0 row, since every browser's query stamps
      // the same values for a given page.
      baselines[i] = (String) jo0.get("baseline");
      baselineList.add(baselines[i]);
      pageNames[i] = (String) jo0.get("pagename");

      for (int k = -1; k < 4; k++)
      {

        if (k == -1)
        {
          bucketTable[i][0][0] = "Bucket";
          bucketTable[i][0][1] = "Chrome";
          bucketTable[i][0][2] = "Firefox";
          bucketTable[i][0][3] = "IE";
          bucketTable[i][0][4] = "Safari";
        }
        else
        {
          // Row k gets bucket label rows[k] and the roundKeys[k] percentage from each of the four
          // browsers, in column order.
          bucketTable[i][k][0] = rows[k];
          bucketTable[i][k][1] = (String) jo0.get(roundKeys[k]);
          bucketTable[i][k][2] = (String) jo1.get(roundKeys[k]);
          bucketTable[i][k][3] = (String) jo2.get(roundKeys[k]);
          bucketTable[i][k][4] = (String) jo3.get(roundKeys[k]);
        }

      }

    }

    JSONArray jsonArray2=new JSONArray();
    JSONObject json=new JSONObject();

    for(int i1=0;i1<bucketTable.length;i1++)
    {
      JSONArray jsArr=new JSONArray();

      // Iterates rows 0 to 3, matching the four bucket labels.
      for(int i2=0;i2<bucketTable[0].length-1;i2++)
      {
        JSONObject bucketRow=new JSONObject();
        for(int i3=0;i3<bucketTable[0][0].length;i3++)
        {
          bucketRow.put(cols[i3], bucketTable[i1][i2][i3]);
        }
        jsArr.add(bucketRow);
      }
      // Pages that share a name overwrite each other's entry, and a page named baseline would be
      // replaced by the list added next.
      json.put(pageNames[i1], jsArr);
    }
    json.put("baseline", baselineList);
    jsonArray2.add(json);

    Log.debugLogAlways(ClassName, "getFormatedJson", "", "", "jsonArray2=====" + jsonArray2);
    return jsonArray2;
  }

  @Override
  public JSONArray getHeaders(Object config)
  {
    // The base getHeaders is called first, then a single header object labels the bucket column
    // and the four browser columns in the order getFormatedJson fills them.
    super.getHeaders(config);
    JSONArray j = new JSONArray();
    JSONObject jsobjcol = new JSONObject();
    jsobjcol.put("column0", "Bucket");
    jsobjcol.put("column1", "Chrome");
    jsobjcol.put("column2", "Firefox");
    jsobjcol.put("column3", "IE");
    jsobjcol.put("column4", "Safari");
    j.add(jsobjcol);
    Log.debugLog("PageResponseTimeBucketBrowser", "getHeaders", "", "", "getHeaders==" + j);
    return j;
  }
  @Override
  public JSONArray execute(String start, String end, Object config)
  {
    Log.debugLogAlways(ClassName, "execute", "", "", "Method Starts");
    // Runs before any filters field is read in the loop below.
    super.execute(start, end, config);
    String query = "";
    JSONArray jsarr = new JSONArray();
    JSONObject jsobj = new JSONObject();
    try
    {

      for (browserDetails b : filters.browser)
      {
        JSONArray jsarr1 = new JSONArray();
        int browserId=b.browserid;
        for(pageDetails p : filters.page)
        {
          query = getPageLoadQuery(p, b);

          String[] table={"nvpageaggregatetable"};
          JSONArray result1 = reportUtil.executeQuery(query, start, end, table);
          // Only the first row is kept, because a sum without grouping yields one row per query.
          jsarr1.add(result1.get(0));
        }
        // The key suffix is the raw browser id, which getFormatedJson looks up as Browserid0 to
        // Browserid3.
        jsobj.put("Browserid" + browserId, jsarr1);
      }
      jsarr.add(jsobj);

    }
    catch(Exception e)
    {
      // Exceptions are logged rather than rethrown, and formatting still runs afterwards.
      Log.stackTraceLog(ClassName, "execute", "", "", "Exception : ", e);
    }

    return getFormatedJson(jsarr);
  }

}
