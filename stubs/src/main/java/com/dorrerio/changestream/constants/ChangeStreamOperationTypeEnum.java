package com.dorrerio.changestream.constants;

/**
 * The larger program's change-event operation types, which this tree lacks: the ones its callers
 * compare (by toString()) with ChangeStreamDocument.getOperationType().getValue().
 */
public enum ChangeStreamOperationTypeEnum
{
  insert, update, delete
}
