/*
 * Shared by the TSDB tests. The write method puts sample lines into the tsdb folder of the
 * server's work directory, where the tests expect the time-series data to be read from. The
 * request and graph methods build the BPGraphDataDTO that TSDBCallService.getBPGraphData takes.
 * Each graph adds one measure and one subject together, so index n of the measure list and index n
 * of the subject list describe the same graph.
 */
package com.dorrerio.nv.webapi.services;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import com.dorrerio.nv.dto.BPGraphDataDTO;
import com.dorrerio.nv.support.NVServer;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.Cctx;

/** Writes samples for the time-series stand-in and builds graph requests as the *DataStat classes do. */
final class TSDBSamples
{
  /** 2017-06-21 10:00:00 UTC */
  static final long T0 = 1498039200000L;

  /** Writes the lines "epochMillis|mgId|metricId|Key=value>...|value" to a file of the stand-in's data folder. */
  static void write(String file, String... lines) throws Exception
  {
    // Files.write replaces the whole named file on each call, so tests keep their samples apart by
    // using different file names.
    Path dir = NVServer.workDir().resolve("tsdb");
    Files.createDirectories(dir);
    Files.write(dir.resolve(file), Arrays.asList(lines));
  }

  static BPGraphDataDTO request(String startTime, String endTime)
  {
    BPGraphDataDTO dto = new BPGraphDataDTO();
    dto.setStartTime(startTime);
    dto.setEndTime(endTime);
    dto.setViewBy(0);
    dto.setCctx(new Cctx());
    dto.setMeasureList(new ArrayList<MeasureCtx>());
    dto.setSubjectList(new ArrayList<SubjectContext>());
    return dto;
  }

  /** Adds a graph: tags "Key=value" (mode 1) or "Key=all" (mode 2, every value). */
  static void graph(BPGraphDataDTO dto, int mgId, int metricId, String... tags)
  {
    MeasureCtx measure = new MeasureCtx();
    measure.setMgId(mgId);
    measure.setMetricId(metricId);
    dto.getMeasureList().add(measure);
    ArrayList<SubjectTags> list = new ArrayList<SubjectTags>();
    for(String t : tags)
    {
      SubjectTags tag = new SubjectTags();
      // The tag is split at every '=', so only the text between the first and second '=' becomes
      // the value.
      tag.setKey(t.split("=")[0]);
      tag.setValue(t.split("=")[1]);
      tag.setMode((short) (tag.getValue().equals("all") ? 2 : 1));
      list.add(tag);
    }
    SubjectContext subject = new SubjectContext();
    subject.setTags(list);
    dto.getSubjectList().add(subject);
  }
}
