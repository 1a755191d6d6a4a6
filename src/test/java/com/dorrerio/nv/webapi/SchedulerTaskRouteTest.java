/*
 * Drives the scheduler task routes over HTTP against the test database. Tasks are posted as a form
 * field, the stored row is read back and compared with dates converted to milliseconds, and one
 * task is then disabled and deleted. The test clears both work tables first, so every run starts
 * from the same two tasks. The steps must run in order, because each check depends on the rows
 * that earlier calls left behind.
 */
package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import com.dorrerio.nv.support.NVServer;
import com.dorrerio.nv.util.ExecutionDateTime;

/**
 * The scheduler routes: a task is parsed, its dates converted, and kept in schedulertask_work
 * and reporttable_work, listed, read by id, disabled and deleted.
 */
public class SchedulerTaskRouteTest
{
  /**
   * Returns the raw body, because the route answers with the plain text true or false rather than
   * JSON.
   */
  static String addTask(String task) throws Exception
  {
    return post("/webapi/addSchedulerTask", task).body;
  }

  /**
   * The scheduler routes take their input as one form field named data, so the JSON is URL-encoded
   * into data=... before posting.
   */
  static NVServer.Response post(String path, String data) throws Exception
  {
    return NVServer.apiPost(path, "data=" + NVServer.encode(data), "application/x-www-form-urlencoded");
  }

  static long ms(String date)
  {
    // Uses the system time zone offset, so the expected milliseconds line up with the values that
    // getReportTaskInfo returns in this test.
    return ExecutionDateTime.convertFormattedDateToMilliscond(date, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
  }

  @Test
  public void tasksAreParsedAndTheirDatesConverted() throws Exception
  {
    // Clearing both tables makes the later count of exactly two tasks hold even after earlier
    // runs.
    NVServer.sql("test", "delete from schedulertask_work", "delete from reporttable_work");
    String task = "{\"taskid\":\"%s\",\"dataTime\":\"%s\",\"format\":\"xls\",\"taskObj\":{\"task\":\"report\",\"cronString\":\"0 9 * * *\",\"expiryTime\":\"03/20/23 00:00:00\"}}";
    assertEquals("true", addTask(String.format(task, 5, "03/15/23 00:00:00-03/16/23 00:00:00")));
    // A data time whose new half is just 0 is still accepted; only the missing dash is rejected
    // below.
    assertEquals("true", addTask(String.format(task, 6, "03/15/23 00:00:00-0")));
    // a data time that is no "old-new" pair, and a task that is no JSON
    assertEquals("false", addTask(String.format(task, 7, "03/15/23 00:00:00")));
    assertEquals("false", addTask("{oops"));

    // both kept with their fields; one read by its id; disabled, then deleted
    assertEquals(2, ((JSONArray) NVServer.api("/webapi/scheduledTasks").json()).size());
    // The count of two above shows that tasks 7 and the broken JSON left no rows. The info route
    // is a POST with an empty body and the id in the query.
    JSONObject info = (JSONObject) NVServer.apiPost("/webapi/getReportTaskInfo?taskId=5", "", "application/x-www-form-urlencoded").json();
    // The data time comes back as the old and new halves, each converted by ms and joined with &.
    assertEquals("0 9 * * *|xls|" + ms("03/20/23 00:00:00") + "|" + ms("03/15/23 00:00:00") + "&" + ms("03/16/23 00:00:00"),
        info.get("cronstring") + "|" + info.get("format") + "|" + info.get("expirytime") + "|" + info.get("datatime"));
    assertEquals("true", post("/webapi/taskSchedulerOperation?strOperName=disable", "{\"taskid\":\"5\"}").body);
    assertEquals("false", post("/webapi/taskSchedulerOperation?strOperName=rename", "{\"taskid\":\"5\"}").body);
    // Listed task ids parse as Long, hence 5L. Only task 5 carries disable true, and the other
    // task has no disable value at all.
    for(Object t : (JSONArray) NVServer.api("/webapi/scheduledTasks").json())
      assertEquals(((JSONObject) t).get("taskid").equals(5L) ? "true" : null, ((JSONObject) t).get("disable"));
    assertEquals("true", post("/webapi/taskSchedulerOperation?strOperName=delete", "{\"taskid\":\"5\"}").body);
    JSONArray tasks = (JSONArray) NVServer.api("/webapi/scheduledTasks").json();
    assertEquals(1, tasks.size());
    // Deleting task 5 leaves task 6 as the only row, so the list shrinks from two to one.
    assertEquals(6L, ((JSONObject) tasks.get(0)).get("taskid"));
  }
}
