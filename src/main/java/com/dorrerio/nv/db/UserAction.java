/*
 * Holds one user-action step of a tag: the action id, its id type and an optional page, all as
 * strings.
 */
package com.dorrerio.nv.db;

/**
 * A tag step that requires a user action with the given id, on the named page or, with no page,
 * on the page matched by the step before.
 */
class UserAction extends ActionList
{
  /**
   * Empty defaults mean an unset page reads as "" rather than null.
   */
  String id = "";
  String idtype = "";
  String page = "";

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setIdtype(String idtype)
  {
    this.idtype = idtype;
  }

  public String getPage()
  {
    return page;
  }

  public void setPage(String page)
  {
    this.page = page;
  }
}
