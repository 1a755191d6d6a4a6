package com.dorrerio.tsdb.dto.common;

import java.util.List;

/**
 * Part of the time-series store stand-in (see TSDBAdapter): a subject, given by its tags. In a
 * request the tags select samples; in a reply they name one series.
 */
public class SubjectContext
{
  private List<SubjectTags> tags;

  public List<SubjectTags> getTags() { return tags; }
  public void setTags(List<SubjectTags> tags) { this.tags = tags; }
}
