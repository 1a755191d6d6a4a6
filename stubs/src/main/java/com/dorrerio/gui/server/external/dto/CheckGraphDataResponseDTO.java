package com.dorrerio.gui.server.external.dto;

/**
 * Stand-in for the larger program's graph-data check reply, which is not part of this tree: it
 * holds the error message a TSDB call service records when fetching fails.
 */
public class CheckGraphDataResponseDTO
{
  private String errorMsg;

  public void setErrorMsg(String errorMsg)
  {
    this.errorMsg = errorMsg;
  }
}
