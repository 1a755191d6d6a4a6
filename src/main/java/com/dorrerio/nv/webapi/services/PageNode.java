/*
 * Node of a page-flow tree counting visits, drops and proceeds, with next pages keyed by integer.
 */
package com.dorrerio.nv.webapi.services;

import java.util.HashMap;

class PageNode
{
  long totalVisit = 0;
  long totalDrop ;
  long totalProceed;//total proceed visits to next page
  String pageName;//page name
  HashMap<Integer, PageNode> nextPage = new HashMap<Integer, PageNode>();  //next page of the page
}
