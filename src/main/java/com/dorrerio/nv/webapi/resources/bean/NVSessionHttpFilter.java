/*
 * Groups four independent lists of NVFilterValue, split into request versus response and header
 * versus body. Each getter returns the stored list itself, so changes made through a returned list
 * are seen by this object.
 */
package com.dorrerio.nv.webapi.resources.bean;

import java.util.List;

public class NVSessionHttpFilter {
  /**
   * None of the four fields has an initializer, so each getter returns null until its setter runs,
   * and setters accept null.
   */
  private List<NVFilterValue> reqHeaderFilter;
  private List<NVFilterValue> respHeaderFilter;
  private List<NVFilterValue> reqBodyFilter;
  private List<NVFilterValue> respBodyFilter;

  public List<NVFilterValue> getReqHeaderFilter() {
    return reqHeaderFilter;
  }

  public void setReqHeaderFilter(List<NVFilterValue> reqHeaderFilter) {
    this.reqHeaderFilter = reqHeaderFilter;
  }

  public List<NVFilterValue> getRespHeaderFilter() {
    return respHeaderFilter;
  }

  public void setRespHeaderFilter(List<NVFilterValue> respHeaderFilter) {
    this.respHeaderFilter = respHeaderFilter;
  }

  public List<NVFilterValue> getReqBodyFilter() {
    return reqBodyFilter;
  }

  public void setReqBodyFilter(List<NVFilterValue> reqBodyFilter) {
    this.reqBodyFilter = reqBodyFilter;
  }

  public List<NVFilterValue> getRespBodyFilter() {
    return respBodyFilter;
  }

  public void setRespBodyFilter(List<NVFilterValue> respBodyFilter) {
    this.respBodyFilter = respBodyFilter;
  }
}
