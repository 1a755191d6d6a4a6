/*
 * Serializable row holding an id, name, description, page list, position list, active and
 * checkout-funnel flags, channel id, last-modified text and user segment id, each stored as given
 * with no parsing or checks.
 */
package com.dorrerio.nv.dto;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization uses an id computed from the class shape,
 * and changing the class members changes that id.
 */
public class NVBussProcTableDTO implements Serializable {
  private int bpid;
  private String bpName;
  /**
   * The page and position lists are plain strings; nothing here parses any structure inside them.
   */
  private String bpPageList;
  /**
   * The flags are ints, not booleans, so any int value is stored unchanged.
   */
  private int active;
  private String description;
  private String bpPositionList;
  private int checkoutFunnelFlag;
  private int channelid;
  private String lastmodified;
  private String usersegmentid;

  /**
   * Accessors use the BP prefix with mixed case, so bean tooling derives property names such as
   * BPid, BPname and BPpagelist, and lastModified for the lastmodified field.
   */
  public int getBPid() {
     return bpid;
  }

  public void setBPid( int bpid) {
    this.bpid = bpid;
  }

  public String getBPname() {
    return bpName;
  }

  public void setBPname(String bpName) {
    this.bpName = bpName;
  }

  public String getBPpagelist() {
    return bpPageList;
  }

  public void setBPpagelist(String bpPageList) {
    this.bpPageList = bpPageList;
  }

  public int getActive() {
    return active;
  }

  public void setActive(int active) {
    this.active = active;
  }
  
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }

  public String getBPpositionList() {
    return bpPositionList;
  }

  public void setBPpositionList(String bpPositionList) {
    this.bpPositionList = bpPositionList;
  }
 
  public int getCheckoutFunnelFlag() {
    return checkoutFunnelFlag;
  }

  public void setCheckoutFunnelFlag(int checkoutFunnelFlag) {
    this.checkoutFunnelFlag = checkoutFunnelFlag;
  }
  public int getChannelid() {
    return channelid;
  }

  public void setChannelid(int channelid) {
    this.channelid = channelid;
  }

  public String getLastModified() {
    return lastmodified;
  }

  public void setLastModified(String lastmodified) {
    this.lastmodified = lastmodified;
  }

  public String getUserSegmentId() {
    return usersegmentid;
  }

  public void setUserSegmentId(String usersegmentid) {
    this.usersegmentid = usersegmentid;
  }
}
