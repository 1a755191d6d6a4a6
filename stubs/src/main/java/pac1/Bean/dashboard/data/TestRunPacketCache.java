package pac1.Bean.dashboard.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.dorrerio.nv.util.Log;

import pac1.Bean.GraphName.GraphNames;
import pac1.Bean.data;

/**
 * Stand-in (packet cache of the load-test product, not rebuilt): holds the samples loaded by
 * SessionReportData, in time order, with the graph names of each partition.
 */
public class TestRunPacketCache
{
  private static final String className = "TestRunPacketCache";
  private final int debugLevel;
  private int hours;
  private int numberOfPackets;
  private final ArrayList<data> packets = new ArrayList<data>();
  private final HashMap<String, GraphNames> graphNamesByPartition = new HashMap<String, GraphNames>();

  public TestRunPacketCache(int debugLevel)
  {
    this.debugLevel = debugLevel;
  }

  /** Starts an empty cache for a range of the given hours and expected number of packets. */
  public void init(int hours, int numberOfPackets)
  {
    this.hours = hours;
    this.numberOfPackets = numberOfPackets;
    packets.clear();
    graphNamesByPartition.clear();
  }

  public void addPackets(String partition, GraphNames graphNames, List<data> list)
  {
    graphNamesByPartition.put(partition + ":0", graphNames);
    packets.addAll(list);
    packets.sort((a, b) -> Long.compare(a.getAbsTimeStamp(), b.getAbsTimeStamp()));
    if(debugLevel > 0)
      Log.debugLogAlways(className, "addPackets", "", "", "partition = " + partition + ", packets = " + list.size());
  }

  public String getCachePacketInfo()
  {
    return "Packets = " + packets.size() + ", Expected = " + numberOfPackets + ", Hours = " + hours + ", Partitions = " + graphNamesByPartition.size();
  }

  public GraphNames getGraphNamesObjectByPartitionAndVersion(String partition, String version)
  {
    return graphNamesByPartition.get(partition + ":" + version);
  }

  public ArrayList<data> getPacketsOfSpecifiedRange(long startTime, long endTime)
  {
    ArrayList<data> list = new ArrayList<data>();
    for(data packet : packets)
      if(packet.getAbsTimeStamp() >= startTime && packet.getAbsTimeStamp() <= endTime)
        list.add(packet);
    return list;
  }
}
