/*
 * Holds one page's name, id and a set of page-timing measurements as boxed Long values, passed
 * between layers through plain getters and setters with no logic of its own.
 */
package com.dorrerio.nv.dto;

public class NVPageBaselineDTO {

  /**
   * name and pageid have no initializer, so they start null, unlike the timing fields below.
   */
  private String name;
  private Integer pageid;

  /**
   * Every timing field starts at 0L, so a baseline whose values were never filled in reads as
   * zeros rather than null. A setter given null still stores null, so callers that unbox a value
   * must not assume it is non-null after a set.
   */
  private Long onLoad = 0L;	
  private Long time_to_first_byte = 0L;
  private Long time_to_dom_content_loaded = 0L;
  private Long time_to_dom_interactive = 0L;
  private Long wait = 0L;

  /**
   * This second group uses the same 0L default. No field is derived from another, so each one must
   * be set on its own. Getter and setter names keep the field's underscores, as in
   * getTime_to_interactive.
   */
  private Long time_to_interactive = 0L;
  private Long perceived_render_time = 0L;
  private Long first_paint = 0L;
  private Long first_content_full_paint = 0L;
  private Long redirection_time = 0L;

  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public Integer getPageid() {
    return pageid;
  }
  public void setPageid(Integer pageid) {
    this.pageid = pageid;
  }
  public Long getOnLoad() {
    return onLoad;
  }
  public void setOnLoad(Long onLoad) {
    this.onLoad = onLoad;
  }
  public Long getTime_to_first_byte() {
    return time_to_first_byte;
  }
  public void setTime_to_first_byte(Long time_to_first_byte) {
    this.time_to_first_byte = time_to_first_byte;
  }
  public Long getTime_to_dom_content_loaded() {
    return time_to_dom_content_loaded;
  }
  public void setTime_to_dom_content_loaded(Long time_to_dom_content_loaded) {
    this.time_to_dom_content_loaded = time_to_dom_content_loaded;
  }
  public Long getTime_to_dom_interactive() {
    return time_to_dom_interactive;
  }
  public void setTime_to_dom_interactive(Long time_to_dom_interactive) {
    this.time_to_dom_interactive = time_to_dom_interactive;
  }
  public Long getWait() {
    return wait;
  }
  public void setWait(Long wait) {
    this.wait = wait;
  }
  public Long getTime_to_interactive() {
    return time_to_interactive;
  }
  public void setTime_to_interactive(Long time_to_interactive) {
    this.time_to_interactive = time_to_interactive;
  }
  public Long getPerceived_render_time() {
    return perceived_render_time;
  }
  public void setPerceived_render_time(Long perceived_render_time) {
    this.perceived_render_time = perceived_render_time;
  }
  public Long getFirst_paint() {
    return first_paint;
  }
  public void setFirst_paint(Long first_paint) {
    this.first_paint = first_paint;
  }
  public Long getFirst_content_full_paint() {
    return first_content_full_paint;
  }
  public void setFirst_content_full_paint(Long first_content_full_paint) {
    this.first_content_full_paint = first_content_full_paint;
  }
  public Long getRedirection_time() {
    return redirection_time;
  }
  public void setRedirection_time(Long redirection_time) {
    this.redirection_time = redirection_time;
  }
}
