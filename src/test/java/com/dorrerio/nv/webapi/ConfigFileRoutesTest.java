/*
 * Drives the configuration routes of a running server through NVServer and checks their effects in
 * both the answers and the work folder: rum.conf and its backups, pending keywords, store control
 * files, agent profile folders, the backup/clean-up file and the audit log. The private helpers
 * prefix /webapi, require status 200 and parse the body with json-simple, so a failing route shows
 * its body as the assertion message. Tests that rewrite rum.conf save its bytes first and write
 * them back in a finally block. Database rows a test adds are deleted before and after, so each
 * test can run again on the same server.
 */
package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Assume;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.webapi.services.NVMetaDataUpdate;

/** Configuration routes on the files of the work folder. */
public class ConfigFileRoutesTest
{
  /**
   * Content type sent with every post, including the bodies that are not JSON and that the tests
   * expect to be rejected.
   */
  private static final String JSON = "application/json";

  /**
   * Asserts 200 with the body as the failure message, then parses it. Depending on the route, the
   * result is a JSONObject or a JSONArray, which callers cast.
   */
  private static Object json(NVServer.Response r) throws Exception
  {
    assertEquals(r.body, 200, r.status);
    return new JSONParser().parse(r.body);
  }

  /**
   * Casts to JSONObject, so it only suits routes that answer an object; routes that answer an
   * array go through json directly.
   */
  private static JSONObject get(String path) throws Exception
  {
    return (JSONObject) json(NVServer.api("/webapi" + path));
  }

  private static JSONObject post(String path, String body) throws Exception
  {
    return (JSONObject) json(NVServer.apiPost("/webapi" + path, body, JSON));
  }

  /**
   * Resolved again on every call against NVServer.workDir(), so reads and the restoring write
   * always hit the same file.
   */
  private static Path rumConf()
  {
    return NVServer.workDir().resolve("hpd/rum/config/rum.conf");
  }

  /** Posted keywords reach rum.conf (with a backup) and the pending file; an apply takes the pending ones. */
  @Test
  public void rumKeywordsAreEditedPendedAndApplied() throws Exception
  {
    // The saved bytes are written back in finally, which undoes every keyword edit even when an
    // assertion fails partway.
    byte[] original = Files.readAllBytes(rumConf());
    try
    {
      // A body of 1 means success. The value holds a space to check that multi-word values survive
      // the round trip.
      assertEquals("1", NVServer.apiPost("/webapi/postconfigui", "{\"NV_TEST_KEY\":\"1 2\"}", JSON).body);
      JSONObject conf = get("/getconfigui?slaveid=-1");
      assertEquals("1 2", conf.get("NV_TEST_KEY"));
      // RUM_CLIENT_ID is never posted, so its presence shows that the read returns the file's
      // other keywords too, not only the edited one.
      assertEquals("1", conf.get("RUM_CLIENT_ID"));
      assertEquals("1 2", get("/getpendingrumkeywords").get("NV_TEST_KEY"));
      // The edit leaves a backup named rum_ followed by digits and underscores next to rum.conf.
      // Only a count above zero is checked, so backups from earlier runs also pass.
      assertTrue(rumConf().getParent().toFile().list((d, n) -> n.matches("rum_[0-9_]+\\.conf")).length > 0);

      // Posting to the pending route alone replaces the pending value, so 3 overwrites 1 2.
      // Applying then empties the pending set.
      assertEquals("1", NVServer.apiPost("/webapi/postpendingkeywords", "{\"NV_TEST_KEY\":\"3\"}", JSON).body);
      assertEquals("3", get("/getpendingrumkeywords").get("NV_TEST_KEY"));
      assertEquals("pass", get("/applyRumChanges").get("status"));
      assertTrue(get("/getpendingrumkeywords").isEmpty());

      // A body that is not a JSON object answers 0 rather than an error status.
      assertEquals("0", NVServer.apiPost("/webapi/postconfigui", "NV_TEST_KEY 4", JSON).body);
    }
    finally
    {
      Files.write(rumConf(), original);
    }
  }

  /**
   * config.js comes back as a JSON string under data and is parsed a second time. When data is
   * absent, as for an unknown profile, the wrapper itself is returned so callers can read its
   * status.
   */
  private static JSONObject profileData(String name) throws Exception
  {
    JSONObject r = get("/getagentprofile?path=/real/default/nv/1/" + name + "/&name=config.js&type=0");
    return r.get("data") == null ? r : (JSONObject) new JSONParser().parse((String) r.get("data"));
  }

  private static boolean listed(String name) throws Exception
  {
    // Matches a substring of the raw body, so it depends on the name field being written with no
    // spaces around the colon.
    return NVServer.api("/webapi/getAgentProfiles").body.contains("\"name\":\"" + name + "\"");
  }

  /** An agent profile is made, edited (replaced and merged), takes the page metadata, has revisions and goes. */
  @Test
  public void agentProfilesAreAddedEditedAndRemoved() throws Exception
  {
    String name = "agentWeb";
    // Clears leftovers of earlier runs: the profile's setting row and page metadata row 93201,
    // which is used further down.
    NVServer.sql("test", "delete from agentsettingentry_1 where name = '" + name + "'", "delete from nvpagemetadatatable_1 where pageid = 93201");
    JSONObject added = post("/newAgentProfile?name=" + name + "&description=web&type=0&channel=1", "{\"sessionTimeout\":30,\"blocked\":[\"a\"]}");
    assertEquals("success", added.get("status"));
    assertTrue(listed(name));
    // json-simple parses whole numbers as Long, hence 30L here and below.
    assertEquals(30L, profileData(name).get("sessionTimeout"));

    // updateagentprofile replaces keys, so sessionTimeout goes from 30 to 45. The replay variant
    // with mode=true merges arrays, so blocked ends as a followed by b.
    assertEquals("pass", post("/updateagentprofile?name=" + name, "{\"sessionTimeout\":45}").get("status"));
    assertEquals("pass", post("/updateagentprofilereplay?name=" + name + "&mode=true", "{\"blocked\":[\"b\"]}").get("status"));
    JSONObject data = profileData(name);
    assertEquals(45L, data.get("sessionTimeout"));
    assertEquals("[\"a\",\"b\"]", ((JSONArray) data.get("blocked")).toJSONString());
    // Each change leaves a revision whose name starts with config_. The list arrives as a JSON
    // array text under data.
    assertTrue(((String) get("/getProfileRevesions?name=" + name + "&path=/real/default/nv/1/" + name + "/").get("data")).startsWith("[\"config_"));

    try
    {
      // The row exists only for the metadata push and is removed in finally, so a failed assertion
      // leaves no page 93201 behind.
      NVServer.sql("test", "insert into nvpagemetadatatable_1 (pageid, pagename, pattern, pagenamemethod) values (93201, 'agentPage', '/agentpage', 1)");
      assertEquals("pass", post("/Updateagentmetadata", "{}").get("status"));
      // The page metadata table is copied into the profile under metadata.nvpagemetadatatable, so
      // the inserted page name appears there.
      assertTrue(((JSONObject) profileData(name).get("metadata")).get("nvpagemetadatatable").toString().contains("agentPage"));
    }
    finally
    {
      NVServer.sql("test", "delete from nvpagemetadatatable_1 where pageid = 93201");
    }

    // An unknown profile is reported differently by the two routes: an error text on update and a
    // failed status on read.
    assertEquals("Profile not found", post("/updateagentprofile?name=agentNone", "{}").get("error"));
    assertEquals("failed", profileData("agentNone").get("status"));

    assertEquals("pass", get("/deleteagentprofile?name=" + name).get("status"));
    assertFalse(listed(name));
    // Deletion removes the profile's folder under hpd/real/default/nv/1, not only its list entry.
    assertFalse(NVServer.workDir().resolve("hpd/real/default/nv/1/" + name).toFile().exists());
  }

  /**
   * Apply runs the collector's profile reload and takes the UX pending changes. It asks the
   * collector's service script for its start time first: /etc/init.d/hpd_<4th segment of the work
   * path> (stubs/hpd/init.d/hpd, put there by .ci/run).
   */
  @Test
  public void uxPendingChangesAreApplied() throws Exception
  {
    // Splitting a path with a leading slash gives an empty first element, so for /a/b/work/x
    // element 3 is work.
    String controller = Config.getWorkPath().split("/")[3];
    // Skips the test, rather than failing it, when the script is missing or not executable. The
    // controller named work uses the plain hpd name; any other uses hpd_ plus the name.
    Assume.assumeTrue(new File("/etc/init.d/hpd" + (controller.equals("work") ? "" : "_" + controller)).canExecute());
    // Records a page update in the metadata change stream so the pending count is above zero
    // before apply.
    new NVMetaDataUpdate().updateMetaDataChangestream("page", "update");
    assertTrue(Integer.parseInt(NVServer.api("/webapi/ux-pending-changes").body) > 0);
    assertEquals("pass", get("/ux-pending-changes/apply").get("status"));
    // The count route answers a bare number, which drops back to 0 once the changes are applied.
    assertEquals("0", NVServer.api("/webapi/ux-pending-changes").body);
    // Apply on an unknown profile answers an error field rather than a failed status.
    assertEquals("Profile - agentNone not found", get("/applyChanges?name=agentNone").get("error"));
  }

  private static JSONObject stores(String opcode, String filter) throws Exception
  {
    // The filter is encoded because it carries JSON quotes, braces and brackets.
    return get("/storeControl?opcode=" + opcode + "&filterString=" + NVServer.encode(filter));
  }

  /** Stores are added, pending until applied, and removed; with security on, only an Admin may. */
  @Test
  public void storesAreAddedAppliedAndRemovedInTheFile() throws Exception
  {
    Path dir = NVServer.workDir().resolve("hpd/rum/config");
    // Starts from an empty store list and no pending marker file, so the add and pending checks do
    // not depend on earlier runs.
    Files.write(dir.resolve("store_control.json"), "{\"data\":[]}".getBytes(StandardCharsets.UTF_8));
    Files.deleteIfExists(dir.resolve(".pending_stores_control"));

    assertEquals(true, stores("add", "[{\"storeid\":\"testStoreA\",\"capture\":1},{\"storeid\":\"testStoreB\",\"capture\":0}]").get("complete"));
    // Here complete reports whether changes are pending: true after the edits, false after apply.
    assertEquals(true, stores("pending", "").get("complete"));
    // Remove takes one quoted store id as its filter. A removes only testStoreA, and the get that
    // follows still lists testStoreB.
    assertEquals(true, stores("remove", "\"testStoreA\"").get("complete"));
    String data = (String) stores("get", "").get("data");
    assertFalse(data.contains("testStoreA"));
    assertTrue(data.contains("\"storeid\":\"testStoreB\""));
    assertEquals(true, stores("apply", "").get("complete"));
    assertEquals(false, stores("pending", "").get("complete"));
    // An opcode outside the known set answers an error field, with status 200.
    assertEquals("Invalid Opcode", stores("list", "").get("error"));

    // Rows 9033 are deleted before and after, so the first check runs without the Admin grant and
    // the next run starts clean.
    String[] admin = {"delete from group_user where group_id = 9033", "delete from group_capability where group_id = 9033",
        "delete from aclcapability where capability_id = 9033"};
    NVServer.sql("access_control", admin);
    String path = "/webapi/storeControl?opcode=pending&productKey=" + NVServer.TEST_USER + ":key";
    // Security is on only for this block and is set back to 0 in finally, since the setting stays
    // in the running server.
    Config.addConfigParam("securityEnableMode", "1");
    try
    {
      // Without the Admin capability the call is refused with 403. Linking capability 9033 (Admin)
      // to group 9033, and user 9001 to that group, lets the same call through.
      assertEquals(403, NVServer.api(path).status);
      NVServer.sql("access_control", "insert into aclcapability values (9033, 'Admin')", "insert into group_capability values (9033, 9033)",
          "insert into group_user values (9033, 9001)");
      assertEquals(200, NVServer.api(path).status);
    }
    finally
    {
      Config.addConfigParam("securityEnableMode", "0");
      NVServer.sql("access_control", admin);
    }
  }

  /** Disk table spaces in rum.conf, disk summary, cluster state, aggregate parsers and the backup/clean-up file. */
  @Test
  public void disksParsersAndBackupSettings() throws Exception
  {
    byte[] original = Files.readAllBytes(rumConf());
    try
    {
      // The route answers true or false as text. The multidisk read returns the rum.conf lines,
      // led by an isDBLocal: entry, so the posted line must appear among them.
      assertEquals("true", NVServer.apiPost("/webapi/postdiskallocation?slaveid=-1", "[\"NV_ASSIGN_MULTIDISK_TABLESPACE 1 /data/tablespace1\"]", JSON).body);
      List<?> disks = (List<?>) json(NVServer.api("/webapi/getconfiguimultidisk?slaveid=-1"));
      assertTrue(((String) disks.get(0)).startsWith("isDBLocal:"));
      assertTrue(disks.contains("NV_ASSIGN_MULTIDISK_TABLESPACE 1 /data/tablespace1"));
    }
    finally
    {
      Files.write(rumConf(), original);
    }
    // The disk summary is a list of text lines whose first line begins with the Filesystem header.
    assertTrue(((String) ((List<?>) json(NVServer.api("/webapi/disksummarydata?slaveid=-1"))).get(0)).startsWith("Filesystem"));
    // Without a cluster, the node name route answers a status text instead of a name.
    assertEquals("Cluster is not Enabled", get("/slavenodename").get("status"));

    // createDirectories also returns the folder when it already exists.
    Path reports = Files.createDirectories(NVServer.workDir().resolve("hpd/rum/reports"));
    // The .aprof text supplies the table and parser names; getparsers later reports the parser
    // name as name.
    Files.write(reports.resolve("custom.aprof"), "TABLE_NAME nvcustomtable\nPARSER_NAME CustomParser\n".getBytes(StandardCharsets.UTF_8));
    // The cron expression is encoded because it holds spaces and asterisks.
    assertEquals("true", NVServer.api("/webapi/addparser?aprof_file=custom.aprof&enable=1&cronexpression=" + NVServer.encode("0 2 * * *")
        + "&progressinterval=3600&processolddata=0&mladayenable=1&mladayprogressinterval=86400&mlaweekenable=0&mlamonthenable=0").body);
    assertEquals("true", NVServer.apiPost("/webapi/postparsertablespace", "[\"custom.aprof ts_custom\"]", JSON).body);
    // A line with an .aprof name but no table space is rejected with false.
    assertEquals("false", NVServer.apiPost("/webapi/postparsertablespace", "[\"custom.aprof\"]", JSON).body);
    JSONObject parser = null;
    // Keeps the last entry whose aprofFile matches, since other parsers are listed as well.
    for(Object p : (List<?>) json(NVServer.api("/webapi/getparsers")))
      if("custom.aprof".equals(((JSONObject) p).get("aprofFile")))
        parser = (JSONObject) p;
    assertEquals("CustomParser", parser.get("name"));
    assertEquals("0 2 * * *", parser.get("runAt"));
    assertEquals("ts_custom", parser.get("tableSpace"));
    assertEquals(86400L, parser.get("mlaDayProgressInterval"));

    assertEquals("success", post("/savebackupcleanupfiledata", "{\"cleanupentry\":{\"keepDays\":7}}").get("status"));
    // The saved settings are read back as file text under data and parsed again to reach
    // cleanupentry.keepDays.
    JSONObject file = get("/getFileData?path=/webapps/hpd/rum/config&name=nv_cb_config.json");
    assertEquals(7L, ((JSONObject) ((JSONObject) new JSONParser().parse((String) file.get("data"))).get("cleanupentry")).get("keepDays"));
    // A file that cannot be read answers an error field.
    assertEquals("Unable to read the Data", get("/getFileData?path=/webapps/hpd/rum/config&name=missing.json").get("error"));
  }

  /** The UX-integration settings show in the app configuration; an audit entry lands in the audit log. */
  @Test
  public void appConfigurationUxIntegrationAndAuditLog() throws Exception
  {
    // Save answers true for a JSON object and false for a plain string body.
    assertEquals("true", NVServer.apiPost("/webapi/uxintegration/save", "{\"dt_config\":{\"endpoint\":\"http://127.0.0.1/uxcheck\"}}", JSON).body);
    assertEquals("false", NVServer.apiPost("/webapi/uxintegration/save", "endpoint", JSON).body);
    // The saved endpoint comes back as DTEndpoint, the isAdminUser parameter as isAdmin, and the
    // server's epoch difference as a number.
    JSONObject conf = get("/nvAppConfigService?strOperName=getAppConfigurations&isAdminUser=true");
    assertEquals("http://127.0.0.1/uxcheck", conf.get("DTEndpoint"));
    assertEquals(true, conf.get("isAdmin"));
    assertEquals(Config.getCavEpochDiff(), conf.get("cavEpochDiff"));
    // With no strOperName the service answers an empty object.
    assertTrue(get("/nvAppConfigService").isEmpty());

    // The current time makes the description unique, so the last log line can only be this entry.
    String description = "uxcheck " + System.currentTimeMillis();
    String entry = "{\"logLevel\":\"WARN\",\"userName\":\"nvtest\",\"ip\":\"127.0.0.1\",\"module\":\"Config\",\"action\":\"save\",\"description\":\"" + description + "\"}";
    // Passing the entry as filterCriteria writes it to the log and answers an empty array.
    assertEquals("[]", NVServer.api("/webapi/getauditlogger?filterCriteria=" + NVServer.encode(entry)).body);
    List<String> log = Files.readAllLines(NVServer.workDir().resolve("webapps/netvision/logs/audit.log"));
    // Only the end of the last line is checked: fields joined by | in the order level, user, ip,
    // module, action, description. Whatever precedes them is not checked.
    assertTrue(log.get(log.size() - 1).endsWith("|WARN|nvtest|127.0.0.1|Config|save|" + description));
  }
}
