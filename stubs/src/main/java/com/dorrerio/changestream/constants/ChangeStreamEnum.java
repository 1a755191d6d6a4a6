package com.dorrerio.changestream.constants;

/** The larger program's change-stream kinds, which this tree lacks: the one its callers use. */
public enum ChangeStreamEnum
{
  NV_METADATA
}
