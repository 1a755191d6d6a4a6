package pac1.Bean;

import pac1.Bean.GraphName.GraphNames;

/**
 * Stand-in (test-run data of the load-test product, not rebuilt): names one graph of a test run
 * (group, graph, vector) and, once known, where its values lie in a sample and how to read them.
 */
public class GraphUniqueKeyDTO
{
  private int groupId;
  private int graphId;
  private String vectorName;
  private int graphDataIndex = -1;
  private byte graphFormula = -1;
  private int graphDataType = -1;

  /** With graph names, the data index, formula and data type are taken from them. */
  public GraphUniqueKeyDTO(int groupId, int graphId, String vectorName, GraphNames graphNames)
  {
    this.groupId = groupId;
    this.graphId = graphId;
    this.vectorName = vectorName;
    if(graphNames != null)
      setGraphDataIndex(graphNames.getGraphDataIndexByGraphUniqueKeyDTO(this), graphNames.getGraphFormula(groupId, graphId), graphNames.getDataTypeNum(groupId, graphId));
  }

  public void setGraphDataIndex(int graphDataIndex, byte graphFormula, int graphDataType)
  {
    this.graphDataIndex = graphDataIndex;
    this.graphFormula = graphFormula;
    this.graphDataType = graphDataType;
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

  public int getGraphDataIndex()
  {
    return graphDataIndex;
  }

  public byte getGraphFormula()
  {
    return graphFormula;
  }

  public int getGraphDataType()
  {
    return graphDataType;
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
    return groupId + ":" + graphId + ":" + vectorName + " (index " + graphDataIndex + ")";
  }
}
