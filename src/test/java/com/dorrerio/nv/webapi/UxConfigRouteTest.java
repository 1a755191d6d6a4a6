/*
 * Runs add, update and delete for each kind of UX configuration item through the web API and
 * checks every write through the matching list route. get and post wrap the calls, assert status
 * 200 and return the trimmed body. row scans a list for the entry whose field equals a value, and
 * the ids used for updates and deletes are read from those lists. Each test first deletes rows
 * whose names begin with UxT so leftover data can't break a rerun. The first test also compares
 * the service's pending change count before and after its writes.
 */
package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;
import com.dorrerio.nv.webapi.services.NVUxConfigService;

/** The UX configuration writes of the web API, each seen by its read. */
public class UxConfigRouteTest
{
  /**
   * The path is the assertion message, so a failing status names the route; trimming lets bodies
   * compare as bare tokens such as true, 1 or -1.
   */
  private static String get(String path) throws Exception
  {
    NVServer.Response r = NVServer.api("/webapi/" + path);
    assertEquals(path, 200, r.status);
    return r.body.trim();
  }

  /**
   * Same as get, but POSTs the body with the given content type.
   */
  private static String post(String path, String body, String contentType) throws Exception
  {
    NVServer.Response r = NVServer.apiPost("/webapi/" + path, body, contentType);
    assertEquals(path, 200, r.status);
    return r.body.trim();
  }

  /** The row of a list whose key holds value, or null. */
  private static JSONObject row(String path, String key, Object value) throws Exception
  {
    // equals is called on value, so its type must match the parsed JSON; numbers in the lists
    // parse as Long, which is why callers pass long ids.
    for(Object o : (JSONArray) NVServer.api("/webapi/" + path).json())
      if(value.equals(((JSONObject) o).get(key)))
        return (JSONObject) o;
    // null lets callers assert that a deleted item no longer appears.
    return null;
  }

  @Test
  public void eventsPagesCustomMetricsChannelsCheckpointsAndBusinessProcesses() throws Exception
  {
    // Only UxT-prefixed rows are removed, so the other data in these tables stays untouched.
    NVServer.sql("test", "delete from nveventstable_1 where name like 'UxT%'", "delete from nvpagemetadatatable_1 where pagename like 'UxT%'",
        "delete from nvcustommetricsmetadatatable_1 where name like 'UxT%'", "delete from rummetadatatable_1 where entityname like 'UxT%'",
        "delete from nvcheckpointtable_1 where cpname like 'UxT%'", "delete from nvbussproctable_1 where bpname like 'UxT%'");
    // Count taken before any write; the final check expects 16 more, which equals the successful
    // writes outside the channel section: three each for events, pages, custom metrics and
    // checkpoints, and four for the business process including saveflowchart.
    int pending = new NVUxConfigService().getUxPendingChangesCount();

    // Add routes answer true, while update and delete routes answer 1 on success; the apostrophe
    // arrives URL-encoded as %27.
    assertEquals("true", get("addevent?name=UxTEvent&description=it%27s&strugglingflag=1&icon=i.png&goal=0"));
    // Events are addressed by their mask, which is passed to update and delete as ids.
    long mask = (Long) row("showevents", "name", "UxTEvent").get("mask");
    assertEquals("1", get("updateEvents?name=UxTEvent2&description=d&strugglingflag=0&icon=j.png&goal=2&ids=" + mask));
    assertEquals(2L, row("showevents", "name", "UxTEvent2").get("goal"));
    assertEquals("1", get("deleteEvents?ids=" + mask));
    assertNull(row("showevents", "name", "UxTEvent2"));
    // An id that isn't a number gives -1 rather than an error status.
    assertEquals("-1", get("deleteEvents?ids=abc"));

    // a pattern without a group is wrapped into one
    assertEquals("true", get("addpage?name=UxTPage&pagenamemethod=1&pattern=checkout&variablename=v&completeurlflag=0"));
    JSONObject page = row("showpage", "name", "UxTPage");
    assertEquals("/(checkout)/", page.get("pattern"));
    // A pattern that already has a group is stored as given, with no slashes added: (cart) stays
    // (cart), while checkout became /(checkout)/.
    assertEquals("1", get("updatePage?name=UxTPage2&pagenamemethod=2&pattern=(cart)&variablename=w&completeurlflag=1&ids=" + page.get("pageId")));
    assertEquals("(cart)", row("showpage", "name", "UxTPage2").get("pattern"));
    assertEquals("1", get("deletepage?ids=" + page.get("pageId")));
    assertNull(row("showpage", "name", "UxTPage2"));

    assertEquals("true", get("addcustom?name=UxTMetric&description=cart&type=1&encryptflag=0&trendlist=1&channel=2&tagMask=3&rules=r"));
    // Custom metrics, channels, checkpoints and business processes are addressed by the numeric id
    // shown in their lists.
    long id = (Long) row("showcustom", "name", "UxTMetric").get("id");
    assertEquals("1", get("updateCustom?name=UxTMetric2&description=x&type=2&encryptflag=1&trendlist=0&channel=1&tagMask=4&rules=s&ids=" + id));
    // tagMask reads back as the updated 4, not the 3 from the add.
    assertEquals(4L, row("showcustom", "name", "UxTMetric2").get("tagMask"));
    assertEquals("1", get("deleteCustom?ids=" + id));
    assertNull(row("showcustom", "name", "UxTMetric2"));

    assertEquals("true", get("addchannel?entityname=UxTChannel&icon=i&subversion=desktop&subversiondisplayname=Desk"));
    id = (Long) row("showchannel", "entityname", "UxTChannel").get("id");
    assertEquals("1", get("updateChannel?entityname=UxTChannel2&icon=j&subversion=mobile&subversiondisplayname=Mob&ids=" + id));
    assertEquals("mobile", row("showchannel", "entityname", "UxTChannel2").get("subversion"));
    assertEquals("1", get("deletechannel?ids=" + id));
    assertNull(row("showchannel", "entityname", "UxTChannel2"));

    // The checkpoint is posted as JSON, with flags given partly as strings and partly as numbers.
    assertEquals("true", post("addcheckpoint", "{\"activech\":\"1\",\"pages\":\"1,2\",\"pageUrllist\":\"/cart\",\"cpname\":\"UxTCheck\","
        + "\"rules\":\"r\",\"match\":\"m\",\"startstring\":\"<b>\",\"eventname\":\"e\",\"endstring\":\"</b>\",\"searchtext\":\"Out of stock\","
        + "\"scope\":\"page\",\"startstringregexp\":\"0\",\"selector\":\"#s\",\"searchregexp\":0,\"fail\":1,\"Radioval\":2,\"oparg\":0,"
        + "\"searchic\":1,\"startstringic\":0,\"endstringregexp\":\"1\",\"endstringic\":0}", "application/json"));
    id = (Long) row("showcheckpoint", "cpName", "UxTCheck").get("cpId");
    // The update carries the checkpoint id in the body, not in the query.
    assertEquals("1", post("updateCheckPoint", "{\"id\":" + id + ",\"cpname\":\"UxTCheck2\",\"rules\":\"r2\",\"match\":\"m2\",\"pages\":\"3\","
        + "\"pageUrllist\":\"/x\",\"eventname\":\"e\",\"activech\":\"0\",\"scope\":\"s\",\"selector\":\"#t\",\"fail\":0,\"Radioval\":1}", "application/json"));
    JSONObject check = row("showcheckpoint", "cpName", "UxTCheck2");
    // The update sent no searchtext, yet the add's value is still shown, so fields left out of an
    // update keep their values.
    assertEquals("Out of stock", check.get("searchText"));
    assertEquals("1", check.get("searchMode"));
    assertEquals("1", get("deletecheckpoint?ids=" + id));
    assertNull(row("showcheckpoint", "cpName", "UxTCheck2"));

    assertEquals("true", get("addBusinessProcess?bpname=UxTProcess&description=d&channel=1&usersegmentid=2&activech=1&checkoutfunnelflag=0"));
    id = (Long) row("showbusinessdata", "bpname", "UxTProcess").get("bpid");
    assertEquals("1", get("updatebusinessprocess?bpname=UxTProcess2&description=d2&channel=2&usersegmentid=3&activech=0&checkoutfunnelflag=1&ids=" + id));
    // saveflowchart stores a page list and a position list for the process named in ids.
    assertEquals("1", get("saveflowchart?ids=" + id + "&bppagelist=1,2,3&bppositionlist=10:20,30:40"));
    JSONObject bp = row("showbusinessdata", "bpname", "UxTProcess2");
    assertEquals("1,2,3", bp.get("bppagelist"));
    // The list returns usersegmentid as the string of the updated value.
    assertEquals("3", bp.get("usersegmentid"));
    assertEquals("1", get("deleteBpData?ids=" + id));
    assertNull(row("showbusinessdata", "bpname", "UxTProcess2"));

    // each write but the channel ones leaves a pending change
    assertEquals(pending + 16, new NVUxConfigService().getUxPendingChangesCount());
  }

  @Test
  public void userSegmentsAndTheirRules() throws Exception
  {
    // Rules are deleted through a subquery on the segment table, so this must run before the
    // segment rows are deleted.
    NVServer.sql("test", "delete from nvusersegmentrulestable_1 where usid in (select id from nvusersegmenttable_1 where name like 'UxT%')",
        "delete from nvusersegmenttable_1 where name like 'UxT%'");
    // Unlike the other add routes, addusersegment answers a JSON object whose status is true.
    assertEquals(Boolean.TRUE, ((JSONObject) NVServer.api("/webapi/addusersegment?name=UxTSegment&description=it%27s&icon=i").json()).get("status"));
    long segment = (Long) row("showUserSegment", "name", "UxTSegment").get("id");
    // New rules are posted as JSON, with the owning segment's id in ids.
    assertEquals("true", post("addanotherrulesusersegment", "{\"type\":\"1\",\"arg1\":\"a1\",\"arg2\":\"a2\",\"page\":\"1,2\",\"ids\":\"" + segment
        + "\",\"pageUrlPattern\":\"/cart\"}", "application/json"));
    // Looked up by usId with a long, matching the parsed JSON type.
    long rule = (Long) row("showUserSegmentRule", "usId", segment).get("id");
    // Here ids holds the rule id, and the rule's fields are replaced with the b values.
    assertEquals("true", post("addupdaterulesusersegment", "{\"type\":\"2\",\"arg1\":\"b1\",\"arg2\":\"b2\",\"page\":\"3\",\"ids\":\"" + rule
        + "\",\"pageUrlPattern\":\"/x\"}", "application/json"));
    assertEquals("1", get("updateUserSegment?name=UxTSegment2&description=d&icon=j&ids=" + segment));
    JSONObject shown = row("showUserSegment", "name", "UxTSegment2");
    // The segment list embeds its rules, so arg1 b1 shows the rule update is visible there.
    assertEquals("b1", ((JSONObject) ((JSONArray) shown.get("rules")).get(0)).get("arg1"));
    assertEquals("1", get("deleteruleUserSegment?ids=" + rule));
    assertNull(row("showUserSegmentRule", "usId", segment));
    assertEquals("1", get("deleteUserSegment?ids=" + segment));
    assertNull(row("showUserSegment", "name", "UxTSegment2"));
    assertEquals("-1", get("deleteUserSegment?ids=abc"));
  }

  @Test
  public void abVariationsAndTheirGoals() throws Exception
  {
    NVServer.sql("test", "delete from nvgoalmetadatatable_1 where value1 like 'UxT%'", "delete from nvvariationmetadatatable_1 where name like 'UxT%'");
    // a variation with a command is an A/B one; values come URL-encoded
    int ab = Integer.parseInt(post("newvariation", "{\"name\":\"UxT%20AB\",\"channel\":7301,\"command\":\"document.title%3D1\",\"url\":\"http%3A%2F%2Fx\","
        + "\"traffic\":50,\"active\":1,\"created\":1000,\"lastedit\":2000}", "text/plain"));
    // newvariation answers the new variation's id as plain text; this one has no command.
    int plain = Integer.parseInt(post("newvariation", "{\"name\":\"UxTPlain\",\"channel\":7301,\"traffic\":100,\"active\":0,\"created\":1000,"
        + "\"lastedit\":3000}", "text/plain"));
    assertEquals(2, ((JSONArray) NVServer.api("/webapi/getVariationList?channel=7301").json()).size());
    // Only the variation with a command is listed as A/B, with its URL-encoded name and command
    // decoded.
    JSONArray abList = (JSONArray) NVServer.api("/webapi/getABVariationList?channel=7301").json();
    assertEquals(1, abList.size());
    assertEquals("UxT AB", ((JSONObject) abList.get(0)).get("name"));
    assertEquals("document.title=1", ((JSONObject) abList.get(0)).get("command"));
    // The id is cast to long so that equals matches the parsed Long.
    assertEquals((long) plain, row("getNonABVariationList?channel=7301", "name", "UxTPlain").get("variationid"));

    // updatevariation takes a condition naming the row and answers with that variation's id.
    assertEquals(String.valueOf(ab), post("updatevariation", "{\"traffic\":20,\"condition\":\"variationid = " + ab + "\"}", "text/plain"));
    // updateabvariation reads its JSON from the form field data, so the body is form-encoded.
    assertEquals(String.valueOf(plain), post("updateabvariation", "data=" + NVServer.encode("{\"active\":1,\"condition\":\"variationid = " + plain + "\"}"),
        "application/x-www-form-urlencoded"));
    assertEquals(20L, row("getVariationList?channel=7301", "variationid", (long) ab).get("traffic"));
    assertEquals(1L, row("getVariationList?channel=7301", "variationid", (long) plain).get("active"));

    assertEquals("1", get("addgoal?type=page&mode=visit&value1=UxTv1&value2=v2&page=3&varid=" + ab));
    // The variation list carries the id of the goal just added to it.
    long goal = (Long) row("getVariationList?channel=7301", "variationid", (long) ab).get("goalid");
    // updategoal takes the goal id, not the variation id, in varid.
    assertEquals("true", get("updategoal?type=event&mode=m2&value1=UxTw1&value2=w2&page=4&varid=" + goal));
    assertEquals("UxTw1", row("showgoals?varid=" + ab, "goalid", goal).get("value1"));
    assertEquals("-1", get("deletegoals?ids=x&varid=" + ab));
    // A successful goal delete answers 0, and the variation then has no goals left.
    assertEquals("0", get("deletegoals?ids=" + goal + "&varid=" + ab));
    assertEquals("[]", get("showgoals?varid=" + ab));

    // The variation to delete is passed in limit.
    assertEquals("1", get("deleteVariations?limit=" + plain));
    assertNull(row("getVariationList?channel=7301", "variationid", (long) plain));
  }

  @Test
  public void customCallbacksAndTheirVersions() throws Exception
  {
    // Versions are deleted first through a subquery on the callback table.
    NVServer.sql("test", "delete from nvcallbackversiontable_1 where callbackid in (select callbackid from nvcustomcallbacktable_1 where name like 'UxT%')",
        "delete from nvcustomcallbacktable_1 where name like 'UxT%'");
    // jsondata is a nested JSON object, not a string.
    assertEquals("true", post("addCallback", "{\"name\":\"UxTCallback\",\"description\":\"it's\",\"type\":1,\"pageid\":\"1,2\",\"profilename\":\"default\","
        + "\"jsondata\":{\"nodes\":[{\"id\":\"a\"}]},\"channel\":1,\"pageurlpattern\":\"/cart\"}", "application/json"));
    JSONObject callback = row("getcallbacks", "name", "UxTCallback");
    long id = (Long) callback.get("callbackid");
    assertEquals("it's", callback.get("description"));
    assertEquals("true", post("updateCallback", "{\"callbackid\":" + id + ",\"description\":\"d2\",\"type\":2,\"pageid\":\"3\","
        + "\"jsondata\":{\"nodes\":[{\"id\":\"b\"}]},\"pageurlpattern\":\"/x\"}", "application/json"));
    assertEquals("d2", row("getcallbacks", "callbackid", id).get("description"));
    // each update keeps its data as a version
    JSONObject version = row("getCallbackVersions?callbackId=" + id, "callbackid", id);
    // The version holds the jsondata from the update, with node b.
    assertEquals("b", ((JSONObject) ((JSONArray) ((JSONObject) version.get("jsondata")).get("nodes")).get(0)).get("id"));
    // The + in the query decodes to a space, so the name reads back as first one.
    assertEquals("true", get("updateCallbackVersionName?versionName=first+one&versionId=" + version.get("versionid")));
    assertEquals("first one", row("getCallbackVersions?callbackId=" + id, "callbackid", id).get("versionname"));
    // deleteCallback takes the id as callbackId, and the callback then disappears from the list.
    assertEquals("true", get("deleteCallback?callbackId=" + id));
    assertNull(row("getcallbacks", "callbackid", id));
    // a callback without its description, page and data
    assertEquals("false", post("addCallback", "{\"name\":\"UxTIncomplete\"}", "application/json"));
  }
}
