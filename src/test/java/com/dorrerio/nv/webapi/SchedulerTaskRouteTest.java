package com.dorrerio.nv.webapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.dorrerio.nv.support.NVServer;

/**
 * G29: the scheduler routes as far as NVTaskSchedulerService goes: it parses and converts a task,
 * lists nothing and stores nothing.
 */
public class SchedulerTaskRouteTest
{
  static String addTask(String task) throws Exception
  {
    return NVServer.apiPost("/webapi/addSchedulerTask", "data=" + NVServer.encode(task), "application/x-www-form-urlencoded").body;
  }

  @Test
  public void tasksAreParsedAndTheirDatesConverted() throws Exception
  {
    String task = "{\"taskid\":\"5\",\"dataTime\":\"%s\",\"taskObj\":{\"task\":\"report\",\"expiryTime\":\"03/20/23 00:00:00\"}}";
    assertEquals("true", addTask(String.format(task, "03/15/23 00:00:00-03/16/23 00:00:00")));
    // a data time that is no "old-new" pair, and a task that is no JSON
    assertEquals("false", addTask(String.format(task, "03/15/23 00:00:00")));
    assertEquals("false", addTask("{oops"));

    assertEquals("[]", NVServer.api("/webapi/scheduledTasks").body);
    assertEquals("{}", NVServer.apiPost("/webapi/getReportTaskInfo?taskId=5", "", "application/x-www-form-urlencoded").body);
    assertEquals("true", NVServer.apiPost("/webapi/taskSchedulerOperation?strOperName=disable", "data=" + NVServer.encode("{\"taskid\":\"5\"}"),
        "application/x-www-form-urlencoded").body);
  }
}
