package com.dorrerio.nv.db;

/**
 * One step of a tag definition (rum/tagInfo.csv): a page visit (PageNavigation) or a user action
 * (UserAction). ScriptTag keeps each tag as an ordered list of steps.
 */
abstract class ActionList
{
}
