/*
 * Mutable bean describing one page: a name, a numeric id, a pattern, a variable name, a naming
 * method and a complete-URL flag, each set and read through its own accessor pair.
 */
package com.dorrerio.nv.webapi.model;

public class NVPageDTO {
  private String pagenamemethod;
  private String pattern;
  private String variablename;
  private String name;
  /**
   * Flag kept as a string rather than a boolean; no values are checked here.
   */
  private String completeurlflag;
  /**
   * Defaults to 0 until setPageId runs.
   */
  private int pageid;

  /**
   * Returns the same field as getPageMethod, so the two getters cannot diverge.
   */
  public String gettPageMethod() {
    return pagenamemethod;
  }

  public String getPageMethod() {
    return pagenamemethod;
  }

  public void setPageMethod(String pagenamemethod) {
    this.pagenamemethod = pagenamemethod;
  }

  public String getPattern() {
    return pattern;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }

  public String getVariableName() {
    return variablename;
  }

  public void setVariableName(String variablename) {
    this.variablename = variablename;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
  public int getPageId() {
    return pageid;
  }

  public void setPageId(int pageid) {
    this.pageid = pageid;
  }

  public String getCompleteUrlFlag() {
    return completeurlflag;
  }

  public void setCompleteUrlFlag(String completeurlflag) {
    this.completeurlflag = completeurlflag;
  }
}
