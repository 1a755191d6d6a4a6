/*
 * Serializable holder of one page's matching setup: its id and name, a pattern in text form
 * alongside a compiled Pattern, and a few int settings. All of these are read and written through
 * accessors whose names continue in lower case after get or set.
 */
package com.dorrerio.nv.dto;

import java.io.Serializable;
import java.util.regex.Pattern;

public class NVPageMetaDataDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  private int pageId;
  private String pageName;
  /**
   * Holds only the source text; setpattern does not compile it, so whoever changes this must also
   * set compiledPattern or the two will disagree.
   */
  private String pattern; 
  /**
   * Both ints default to 0 until set; this class gives no meaning to their values.
   */
  private int pageNameMethod;
  private int completeUrlFlag;
  private String jsVariableName;
  private Pattern compiledPattern;

  public Pattern getcompiledPattern() {
    return compiledPattern;
  }
  public void setcompiledPattern(Pattern compiledPattern) {
    this.compiledPattern = compiledPattern;
  }

  public int getpageId() {
    return pageId;
  }
  public void setpageId(int pageId) {
    this.pageId = pageId;
  }
  
  public String getpageName() {
    return pageName;
  }
  public void setpageName(String pageName) {
    this.pageName = pageName;
  }
 
  public String getpattern() {
    return pattern;
  }
  public void setpattern(String pattern) {
    this.pattern = pattern;
  }

  public int getpageNameMethod() {
    return pageNameMethod;
  }
  public void setpageNameMethod(int pageNameMethod) {
    this.pageNameMethod = pageNameMethod;
  }
  public int getcompleteUrlFlag() {
    return completeUrlFlag;
  }
  public void setcompleteUrlFlag(int completeUrlFlag) {
    this.completeUrlFlag = completeUrlFlag;
  }
  
  public String getjsVariableName() {
    return jsVariableName;
  }
  public void setjsVariableName(String jsVariableName) {
    this.jsVariableName = jsVariableName;
  }

}
