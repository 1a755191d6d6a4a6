package com.dorrerio.tsdb.adapter;

import com.dorrerio.gui.server.external.utility.RestCallConstant;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.tsdb.dto.common.Duration;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.dto.data.GraphContext;
import com.dorrerio.tsdb.dto.data.ResponseFrequencyData;
import com.dorrerio.tsdb.dto.data.ResponseGraphData;
import com.dorrerio.tsdb.dto.data.ResponseMetricData;
import com.dorrerio.tsdb.dto.data.SummaryData;
import com.dorrerio.tsdb.dto.data.TsDetail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * Stand-in for the larger program's time-series store (TSDB) client; that server is not part of
 * this tree. It keeps its samples in plain text files in the folder that config.ini
 * tsdb.dataDir names (relative to the work folder NS_WDIR unless absolute). Every line of every
 * file there is one sample, '#' lines and blank lines aside:
 * <pre>  epochMillis|measureGroupId|metricId|Key=value&gt;Key=value...|value</pre>
 * getDataDTO answers each requested graph (subject and measure) with the samples of that measure
 * group and metric whose tag keys are the subject's keys, whose values match the subject's mode-1
 * tags (mode 2 takes every value, one series per value) and whose time lies in [st, et]: per
 * series the summary (avg, count, sum) and per slot of viewBy seconds (0 = the native interval)
 * the average and count of its samples. The native interval is the collector's sample interval,
 * hpd.conf PROGRESS_ENABLED's second field in ms (60 s without it).
 */
public class TSDBAdapter
{
  private static final String className = "TSDBAdapter";

  /** One stored sample. */
  static class Sample
  {
    long time;
    int mgId;
    int metricId;
    Map<String, String> tags = new LinkedHashMap<String, String>();
    double value;
  }

  public DataResponseDTO getDataDTO(DataContextRequestDTO request)
  {
    Duration duration = request.getDuration();
    if(request.getOpType() != RestCallConstant.dataOpType)
      return new DataResponseDTO(null, "Unsupported operation type " + request.getOpType());
    if(duration == null || duration.getEt() < duration.getSt() || request.getDataCtx() == null || request.getDataCtx().getgCtx() == null)
      return new DataResponseDTO(null, "Invalid request: a duration with st <= et and the graphs are required");

    List<Sample> samples;
    try
    {
      samples = loadSamples();
    }
    catch(IOException e)
    {
      Log.stackTraceLog(className, "getDataDTO", "", "", "Exception - ", e);
      return new DataResponseDTO(null, "Cannot read the samples: " + e.getMessage());
    }

    int nativeFreq = nativeFrequency();
    int frequency = duration.getViewBy() > 0 ? duration.getViewBy() : nativeFreq;
    long slotMillis = frequency * 1000L;
    int slots = (int) Math.max(1, (duration.getEt() - duration.getSt() + slotMillis - 1) / slotMillis);

    List<ResponseMetricData> series = new ArrayList<ResponseMetricData>();
    int matched = 0;
    for(GraphContext graph : request.getDataCtx().getgCtx())
    {
      List<SubjectTags> tags = graph.getSubject().getTags();
      // series name (tag values joined with ">" in the requested order) -> its samples
      TreeMap<String, List<Sample>> byName = new TreeMap<String, List<Sample>>();
      boolean wildcard = false;
      for(SubjectTags tag : tags)
        wildcard |= tag.getMode() == 2;
      if(!wildcard)
        byName.put(seriesName(tags, null), new ArrayList<Sample>());

      for(Sample s : samples)
      {
        if(s.mgId != graph.getMeasure().getMgId() || s.metricId != graph.getMeasure().getMetricId()
           || s.time < duration.getSt() || s.time > duration.getEt() || !matches(s, tags))
          continue;
        byName.computeIfAbsent(seriesName(tags, s), k -> new ArrayList<Sample>()).add(s);
        matched++;
      }

      for(Map.Entry<String, List<Sample>> e : byName.entrySet())
        series.add(toSeries(graph, e.getKey(), e.getValue(), duration.getSt(), slotMillis, slots, nativeFreq));
    }

    if(matched == 0)
      return new DataResponseDTO(null, "No samples for the requested graphs between " + duration.getSt() + " and " + duration.getEt());
    TsDetail detail = new TsDetail(duration.getSt(), frequency, slots);
    return new DataResponseDTO(new ResponseGraphData(Collections.singletonList(new ResponseFrequencyData(detail, series))), "OK");
  }

  private static boolean matches(Sample s, List<SubjectTags> tags)
  {
    if(s.tags.size() != tags.size())
      return false;
    for(SubjectTags tag : tags)
    {
      String value = s.tags.get(tag.getKey());
      if(value == null || (tag.getMode() != 2 && !value.equals(tag.getValue())))
        return false;
    }
    return true;
  }

  private static String seriesName(List<SubjectTags> tags, Sample s)
  {
    StringBuilder name = new StringBuilder();
    for(SubjectTags tag : tags)
      name.append(name.length() == 0 ? "" : ">").append(s == null ? tag.getValue() : s.tags.get(tag.getKey()));
    return name.toString();
  }

  private static ResponseMetricData toSeries(GraphContext graph, String name, List<Sample> samples, long st, long slotMillis, int slots, int nativeFreq)
  {
    double[] sum = new double[slots];
    double[] count = new double[slots];
    double total = 0;
    for(Sample s : samples)
    {
      int slot = (int) Math.min(slots - 1, (s.time - st) / slotMillis);
      sum[slot] += s.value;
      count[slot]++;
      total += s.value;
    }
    double[] avg = new double[slots];
    for(int i = 0; i < slots; i++)
      avg[i] = count[i] == 0 ? -1 : sum[i] / count[i];

    List<SubjectTags> tags = new ArrayList<SubjectTags>();
    String[] values = name.split(">", -1);
    for(int i = 0; i < graph.getSubject().getTags().size(); i++)
    {
      SubjectTags tag = new SubjectTags();
      tag.setKey(graph.getSubject().getTags().get(i).getKey());
      tag.setValue(values[i]);
      tag.setMode((short) 1);
      tag.setsName(name);
      tags.add(tag);
    }
    SubjectContext subject = new SubjectContext();
    subject.setTags(tags);
    SummaryData summary = new SummaryData(samples.isEmpty() ? -1 : total / samples.size(), samples.size(), total);
    return new ResponseMetricData(subject, graph.getMeasure(), avg, count, nativeFreq, summary);
  }

  /** The sample interval of the collector in seconds. */
  static int nativeFrequency()
  {
    try
    {
      return Integer.parseInt(Config.getHPDKeywordValue("PROGRESS_ENABLED").trim().split("\\s+")[1]) / 1000;
    }
    catch(Exception e)
    {
      return 60;
    }
  }

  /** Reads every sample of the data folder (config.ini tsdb.dataDir), afresh on each call. */
  static List<Sample> loadSamples() throws IOException
  {
    String dir = Config.getValue("tsdb.dataDir");
    if(dir.equals(""))
      throw new IOException("config.ini tsdb.dataDir is not set");
    Path folder = Paths.get(dir).isAbsolute() ? Paths.get(dir) : Paths.get(Config.getWorkPath(), dir);
    List<Path> files = new ArrayList<Path>();
    try(Stream<Path> list = Files.list(folder))
    {
      list.filter(Files::isRegularFile).sorted().forEach(files::add);
    }
    List<Sample> samples = new ArrayList<Sample>();
    for(Path file : files)
    {
      for(String line : Files.readAllLines(file, StandardCharsets.UTF_8))
      {
        if(line.trim().isEmpty() || line.trim().startsWith("#"))
          continue;
        String[] fields = line.split("\\|", -1);
        try
        {
          Sample s = new Sample();
          s.time = Long.parseLong(fields[0].trim());
          s.mgId = Integer.parseInt(fields[1].trim());
          s.metricId = Integer.parseInt(fields[2].trim());
          for(String tag : fields[3].split(">"))
          {
            int eq = tag.indexOf('=');
            s.tags.put(tag.substring(0, eq), tag.substring(eq + 1));
          }
          s.value = Double.parseDouble(fields[4].trim());
          samples.add(s);
        }
        catch(RuntimeException e)
        {
          Log.errorLog(className, "loadSamples", "", "", "Skipping the malformed sample line '" + line + "' of " + file);
        }
      }
    }
    return samples;
  }
}
