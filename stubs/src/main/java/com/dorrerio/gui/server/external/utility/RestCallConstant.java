package com.dorrerio.gui.server.external.utility;

/**
 * Stand-in for the larger program's REST constants, which are not part of this tree: the
 * operation type of a data request to the time-series store (TSDBAdapter) and the id sent as
 * client and application when none is chosen.
 */
public class RestCallConstant
{
  public static int dataOpType = 1;
  public static int defaultID = -1;
}
