/*
 * Holder for one action's aggregate: name, average duration, total and failed counts, and a type
 * code, each with a plain getter and setter.
 */
package com.dorrerio.nv.dto;

public class NVAggregateActivityDTO {

  /**
   * Defaults mark an unfilled record: the name is the literal text "null" rather than a null
   * reference, and count, failedCount and type start at -1, values a reader can test for.
   */
  String actionName = "null";
  double avgDuration = 0.0;
  int count = -1;
  int failedCount = -1;
  int type = -1;

  public String getActionName() {
    return actionName;
  }

  public void setActionName(String actionName) {
    this.actionName = actionName;
  }

  public double getAvgDuration() {
    return avgDuration;
  }

  public void setAvgDuration(double avgDuration) {
    this.avgDuration = avgDuration;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public int getFailedCount() {
    return failedCount;
  }

  public void setFailedCount(int failedCount) {
    this.failedCount = failedCount;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

}
