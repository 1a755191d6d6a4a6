package com.dorrerio.tsdb.dto.data;

/**
 * Part of the time-series store stand-in (see TSDBAdapter): the caller's context of a data
 * request. The callers send it empty and the stand-in does not read it.
 */
public class Cctx
{
}
