/*
 * Public-field record of one event's name, id, data and occurrence count.
 */
package com.dorrerio.nv.dto;

public class NVAggregateEventDTO {

  public String eventName = "";
  public int eventId = -1;
  public String eventData = "";
  public long count = 0;

}
