/*
 * Checks that an event row inserted straight into nveventstable_1 appears in the running app's
 * event list, as NVDataContainer reports it, once an events insert is recorded through
 * NVMetaDataUpdate. It also checks that recording the change raises the UX pending-changes count.
 * The event name carries the current time, and earlier rows are deleted first, so the name is
 * always absent at the start.
 */
package com.dorrerio.nv.webapi.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.support.NVServer;
import com.dorrerio.nv.util.DBConnectionManager;

public class NVMetaDataChangeStreamTest
{
  private static boolean loaded(String event)
  {
    // Matches ':name:' in the joined list, so a longer name that merely contains this one does not
    // count unless colons surround it.
    return String.join("\n", NVDataContainer.getEventNameList()).contains(":" + event + ":");
  }

  /** The change record a UX write leaves in Mongo makes the start-up watcher reload that part. */
  @Test
  public void aChangeRecordReloadsTheEventsOfTheRunningApp() throws Exception
  {
    NVServer.baseUrl();
    String event = "StreamedEvent" + System.currentTimeMillis();
    NVServer.sql("test", "create table if not exists nveventstable_1 (mask bigint, name varchar(256), description varchar(256),"
        + " icon varchar(256), type int, strugglingflag int, maskindex int, goal int)",
        "delete from nveventstable_1 where name like 'StreamedEvent%'");
    assertFalse(loaded(event));
    try(Connection con = DBConnectionManager.getConnection(); PreparedStatement insert = con.prepareStatement("insert into nveventstable_1"
        + " (mask, name, description, icon, type, strugglingflag, maskindex, goal) values (4096, ?, 'added', 'icon', 0, 0, 12, 0)"))
    {
      insert.setString(1, event);
      insert.executeUpdate();
    }
    // Read before any change is recorded, so the final check sees a rise caused by this test
    // alone.
    int pending = new NVUxConfigService().getUxPendingChangesCount();
    // the watcher opens its stream shortly after start-up, so the change is repeated until it is seen
    for(int i = 0; i < 30 && !loaded(event); i++)
    {
      new NVMetaDataUpdate().updateMetaDataChangestream("events", "insert");
      Thread.sleep(1000);
    }
    assertTrue(loaded(event));
    assertTrue(new NVUxConfigService().getUxPendingChangesCount() > pending);
  }
}
