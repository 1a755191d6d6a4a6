/*
 * Checks which table NVCustomQueryBuilder reads for an IN filter, and that filter values reach the
 * SQL only as bound parameters. build puts one filter key into a report with the dimension page,
 * two metrics and an IN filter on the values '3' and '4', and it collects the bind values in the
 * list it is given.
 */
package com.dorrerio.nv.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

public class NVCustomQueryBuilderTest
{
  private static final String REPORT = "{\"name\":\"r\",\"dimensions\":[\"page\"],\"metrics\":[\"pageviews\",\"onload\"],"
      + "\"filters\":{\"operands\":[{\"value\":{\"operator\":\"IN\",\"operands\":[{\"type\":101,\"value\":\"%s\"},{\"type\":102,\"value\":\"('3','4')\"}]}}]}}";

  private String build(String filterKey, List<Object> params) throws Exception
  {
    JSONObject report = (JSONObject) new JSONParser().parse(String.format(REPORT, filterKey));
    // The constructor's 10 shows up below as the second-last bind value.
    return new NVCustomQueryBuilder(0L, 3600000L, true, 0, 10, false).buildQuery(report, params, new ArrayList<String[]>());
  }

  @Test
  public void readsTheAggregateTableOnlyWhenItHoldsEveryKeyAndPassesValuesAsParameters() throws Exception
  {
    List<Object> params = new ArrayList<Object>();
    String sql = build("browser", params);
    assertTrue(sql, sql.contains("from nvpageaggregatetable_"));
    assertTrue(sql, sql.contains("browserid IN (?,?)"));
    assertFalse(sql, sql.contains("'3'"));
    // The filter value 3 is bound as a long at index 2, after two earlier parameters.
    assertEquals(3L, params.get(2));
    assertEquals(10L, params.get(params.size() - 2));

    // the aggregate rows keep no access type: the raw page and session tables answer instead
    sql = build("access", new ArrayList<Object>());
    assertTrue(sql, sql.contains("from rumpagetable_") && sql.contains("b.accesstype IN (?,?)"));
  }
}
