/*
 * Serializable record of one error report: id, timestamp text, file name, line and column,
 * message, stack trace, channel, page instance, page id and a session id, each held as given
 * through plain accessors.
 */
package com.dorrerio.nv.dto;

import java.io.Serializable;
import java.math.BigDecimal;

public class NVJSErrorDTO implements Serializable {
  private int jserrorid;
  /**
   * Kept as text, so ordering by it is by characters, not by time.
   */
  private String timestamp;
  private String filename;
  private int linenumber;
  private int col;
  private String errmessage;
  private String stacktrace;
  private int channelid;
  private int pageinstance;
  private int pageid;
  /**
   * A BigDecimal, so compare ids with compareTo rather than equals, since equals treats 1.0 and
   * 1.00 as different.
   */
  private BigDecimal sid;

  public BigDecimal getSid() {
    return sid;
  }

  public void setSid(BigDecimal sid) {
    this.sid = sid;
  }

  public int getPageid() {
    return pageid;
  }

  public void setPageid(int pageid) {
    this.pageid = pageid;
  }

  public int getPageinstance() {
    return pageinstance;
  }

  public void setPageinstance(int pageinstance) {
    this.pageinstance = pageinstance;
  }

  public int getChannelid() {
    return channelid;
  }

  public void setChannelid(int channelid) {
    this.channelid = channelid;
  }

  public String getStacktrace() {
    return stacktrace;
  }

  public void setStacktrace(String stacktrace) {
    this.stacktrace = stacktrace;
  }

  /**
   * The accessor pair is named Errormessage over the errmessage field, so bean tooling sees a
   * property called errormessage.
   */
  public String getErrormessage() {
    return errmessage;
  }

  public void setErrormessage(String errmessage) {
    this.errmessage = errmessage;
  }

  public int getCol() {
    return col;
  }

  public void setCol(int col) {
    this.col = col;
  }

  public int getLinenumber() {
    return linenumber;
  }

  public void setLinenumber(int linenumber) {
    this.linenumber = linenumber;
  }

  public int getJserrorid() {
    return jserrorid;
  }

  public void setJserrorid(int jserrorid) {
    this.jserrorid = jserrorid;
  }

  public String getFilename() {
    return filename;
  }

  public void setFilename(String filename) {
    this.filename = filename;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }
}
