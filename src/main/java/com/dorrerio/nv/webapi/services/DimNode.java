/*
 * Holds a dimension's name, type, visit total and pages keyed by integer.
 */
package com.dorrerio.nv.webapi.services;

import java.util.HashMap;

class DimNode{
  String dimName;
  String dimType;
  long totalVisit=0;
  HashMap<Integer,PageNode> pages=new HashMap<Integer,PageNode>();
}
