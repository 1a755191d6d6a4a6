package pac1.Bean;

/**
 * Stand-in of the larger program's graph key (J10; more members come with the test-run data
 * stand-ins): one graph of a test run, named by group id, graph id and vector name. Equal keys
 * find the same entry of a map.
 */
public class GraphUniqueKeyDTO
{
  private final int groupId;
  private final int graphId;
  private final String vectorName;

  /** graphNames: the test run's graph table; not needed by the map. */
  public GraphUniqueKeyDTO(int groupId, int graphId, String vectorName, Object graphNames)
  {
    this.groupId = groupId;
    this.graphId = graphId;
    this.vectorName = vectorName;
  }

  public int getGroupId()
  {
    return groupId;
  }

  public int getGraphId()
  {
    return graphId;
  }

  public String getVectorName()
  {
    return vectorName;
  }

  @Override
  public boolean equals(Object o)
  {
    if(!(o instanceof GraphUniqueKeyDTO))
      return false;
    GraphUniqueKeyDTO k = (GraphUniqueKeyDTO) o;
    return groupId == k.groupId && graphId == k.graphId && java.util.Objects.equals(vectorName, k.vectorName);
  }

  @Override
  public int hashCode()
  {
    return java.util.Objects.hash(groupId, graphId, vectorName);
  }

  @Override
  public String toString()
  {
    return groupId + "." + graphId + "." + vectorName;
  }
}
