package com.dorrerio.tsdb.dto.data;

/**
 * Part of the time-series store stand-in (see TSDBAdapter): the reply to a data request. grpData
 * is null when nothing was found or the request could not be served; status then says why.
 */
public class DataResponseDTO
{
  private ResponseGraphData grpData;
  private String status;

  public DataResponseDTO() {}

  public DataResponseDTO(ResponseGraphData grpData, String status)
  {
    this.grpData = grpData;
    this.status = status;
  }

  public ResponseGraphData getGrpData() { return grpData; }
}
