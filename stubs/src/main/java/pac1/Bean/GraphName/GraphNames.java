package pac1.Bean.GraphName;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pac1.Bean.GraphUniqueKeyDTO;

/**
 * Stand-in (test-run data of the load-test product, not rebuilt): the graph names of one partition,
 * read from its "graphs" file. The file format is described in pac1.Bean.TestRunData.
 */
public class GraphNames
{
  private long interval = 0;
  private int sizeOfMsgData = 0;
  private final List<Group> groups = new ArrayList<Group>();

  private static class Group
  {
    int id;
    int offset; // index of the group's first value in a sample
    List<int[]> graphs = new ArrayList<int[]>(); // {graphId, dataType, formula, offset within a vector}
    List<String> vectors = new ArrayList<String>();
    int width = 0; // values per vector
  }

  public static GraphNames read(File file) throws IOException
  {
    GraphNames names = new GraphNames();
    Group group = null;
    for(String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
    {
      String[] tokens = line.trim().split("\\s+", 2);
      String rest = tokens.length > 1 ? tokens[1].trim() : "";
      switch(tokens[0])
      {
        case "interval":
          names.interval = Long.parseLong(rest);
          break;
        case "group":
          group = new Group();
          group.id = Integer.parseInt(rest.split("\\s+")[0]);
          names.groups.add(group);
          break;
        case "graph":
          String[] g = rest.split("\\s+");
          int dataType = Integer.parseInt(g[1]);
          group.graphs.add(new int[]{Integer.parseInt(g[0]), dataType, Integer.parseInt(g[2]), group.width});
          group.width += (dataType == 1) ? 5 : 1;
          break;
        case "vector":
          group.vectors.add(rest);
          break;
        default:
          if(!tokens[0].isEmpty() && !tokens[0].startsWith("#"))
            throw new IOException("Unknown line in " + file + ": " + line);
      }
    }
    for(Group grp : names.groups)
    {
      grp.offset = names.sizeOfMsgData;
      names.sizeOfMsgData += grp.width * grp.vectors.size();
    }
    return names;
  }

  private Group group(int groupId)
  {
    for(Group group : groups)
      if(group.id == groupId)
        return group;
    return null;
  }

  private int[] graph(int groupId, int graphId)
  {
    Group group = group(groupId);
    if(group != null)
      for(int[] graph : group.graphs)
        if(graph[0] == graphId)
          return graph;
    return null;
  }

  public long getInterval()
  {
    return interval;
  }

  /** The number of values in a sample. */
  public int getSizeOfMsgData()
  {
    return sizeOfMsgData;
  }

  public int getTotalNumOfGroups()
  {
    return groups.size();
  }

  public int getTotalNumOfGraphs()
  {
    int count = 0;
    for(Group group : groups)
      count += group.graphs.size();
    return count;
  }

  /** The vector names of a group in file order; none when the group is not in the file. */
  public String[] getVectorNamesArrByGroupId(int groupId)
  {
    Group group = group(groupId);
    return group == null ? new String[0] : group.vectors.toArray(new String[0]);
  }

  /** -1 when the graph is not in the file. */
  public int getDataTypeNum(int groupId, int graphId)
  {
    int[] graph = graph(groupId, graphId);
    return graph == null ? -1 : graph[1];
  }

  /** -1 when the graph is not in the file. */
  public byte getGraphFormula(int groupId, int graphId)
  {
    int[] graph = graph(groupId, graphId);
    return graph == null ? -1 : (byte) graph[2];
  }

  /** The index of the graph's first value in a sample, or -1 when group, graph or vector is not in the file. */
  public int getGraphDataIndexByGraphUniqueKeyDTO(GraphUniqueKeyDTO key)
  {
    Group group = group(key.getGroupId());
    int[] graph = graph(key.getGroupId(), key.getGraphId());
    int vector = group == null ? -1 : group.vectors.indexOf(key.getVectorName());
    if(graph == null || vector < 0)
      return -1;
    return group.offset + vector * group.width + graph[3];
  }
}
