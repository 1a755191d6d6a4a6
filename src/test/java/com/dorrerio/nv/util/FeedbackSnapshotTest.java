/*
 * Builds a session id that carries its start time, writes a screenshot file into the matching
 * partition folder and marks that partition current. It then asks the snapshot route twice for the
 * file and once for an index that has none.
 */
package com.dorrerio.nv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import com.dorrerio.nv.support.NVServer;

/**
 * A feedback snapshot: SessionReportData finds it in its partition, ExportFeedBackSnapShotToHTML
 * turns its Base64 text into an HTML page beside it, through /webapi/nvfeedbacksnapshot.
 */
public class FeedbackSnapshotTest
{
  @Test
  public void servesTheFeedbackSnapshotOfAPageAsHtml() throws Exception
  {
    // start is in the tables' seconds, which is Unix seconds minus 631152000; the offset is added
    // back below to name the partition.
    long start = 1930089600L - 631152000L; // session start 2031-03-01 00:00 UTC
    // Packs start into the high 32 bits, 7 from bit 24 and 1234 in the low bits. The 7 matches the
    // 007 folder below.
    String sid = "" + ((start << 32) | (7L << 24) | 1234); // written by collector instance 007
    // The partition name is the start in milliseconds, formatted yyyyMMddHHmmss at the system's
    // GMT offset.
    String partition = ExecutionDateTime.convertDateTimeStampToFormattedString((start + 631152000L) * 1000, "yyyyMMddHHmmss",
        ExecutionDateTime.getSystemTimeZoneGMTOffset());
    Path rum = NVServer.workDir().resolve("hpd/rum"), feedback = rum.resolve(partition + "/007/feedback");
    Files.createDirectories(feedback);
    // .curPartition names this partition as the current one.
    Files.writeString(rum.resolve(".curPartition"), "CurPartitionIdx=" + partition + "\n");
    Path png = feedback.resolve("feedback_" + sid + "_3.png");
    // Base64 text split over two lines; the expected page below has it joined with the newlines
    // gone.
    Files.writeString(png, "iVBORw0KGgoAAAAN\nSUhEUgAAAAEAAAAB\n");
    // Removing any page left from an earlier run makes the first request decode the file anew.
    Files.deleteIfExists(feedback.resolve("feedback_" + sid + "_3_decoded.html"));

    String query = "/webapi/nvfeedbacksnapshot?strOperName=feedback&isFromFeedback=true&index=1&startTime=" + start + "&nvSessionId=" + sid + "&pageinstance=";
    String html = "<html><img src= \"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAAB\"></html>";
    assertEquals(html, NVServer.api(query + "3").body);
    // After the first request the .png is gone and the decoded page has replaced it.
    assertFalse(Files.exists(png));
    assertTrue(Files.exists(feedback.resolve("feedback_" + sid + "_3_decoded.html")));
    // asked again, the page written the first time is served
    assertEquals(html, NVServer.api(query + "3").body);
    // No file exists for page instance 4, so the fixed no-dump page comes back.
    assertEquals("<html>No Page Dump Found for current page.</html>", NVServer.api(query + "4").body);
  }
}
