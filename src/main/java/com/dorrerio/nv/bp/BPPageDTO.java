/*
 * Describes one page reached from a tracked page, with its visit count and the events recorded on
 * it as an exit page and as a transit page, with the name written under the JSON key pageName. Its
 * compareTo lets lists of these be sorted so the highest counts come first.
 */
package com.dorrerio.nv.bp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BPPageDTO implements Serializable, Comparable{

  private static final long serialVersionUID = -8652330116067631355L;

  @SerializedName("pageName")
  private String exitPageName = null;
  
  private long counts = 0;
  
  @SerializedName("ExitPageEvents")
  private ArrayList<BPIconCountDTO> exitPageNameEventList = new ArrayList<BPIconCountDTO>();
  
  @SerializedName("TransitPageEvents")
  private ArrayList<BPIconCountDTO> transitPageNameList = new ArrayList<BPIconCountDTO>();


  public String getExitPageName() {
    return exitPageName;
  }


  public void setExitPageName(String exitPageName) {
    this.exitPageName = exitPageName;
  }


  public long getCounts() {
    return counts;
  }


  public void setCounts(long counts) {
    this.counts = counts;
  }


  public ArrayList<BPIconCountDTO> getExitPageNameEventList() {
    return exitPageNameEventList;
  }


  public void setExitPageNameEventList(ArrayList<BPIconCountDTO> exitPageNameEventList) {
    this.exitPageNameEventList = exitPageNameEventList;
  }


  public ArrayList<BPIconCountDTO> getTransitPageNameList() {
    return transitPageNameList;
  }


  public void setTransitPageNameList(ArrayList<BPIconCountDTO> transitPageNameList) {
    this.transitPageNameList = transitPageNameList;
  }


  @Override
  public String toString() {
     return "counts = " + counts + ", exitMap = " + exitPageNameEventList + ", transit = " + transitPageNameList;
  }


  // Orders pages by descending counts
  @Override
  public int compareTo(Object o) {
    // Casts without a type check, so comparing with anything that is not a BPPageDTO throws
    // ClassCastException.
    long counts = ((BPPageDTO)o).getCounts();
   
    // The comparison is reversed: this count 5 against 9 returns 1, so the page with 9 sorts
    // first.
    if(this.getCounts() < counts)
      return 1;
    else if(this.getCounts() > counts)
      return -1;
    else
      return 0;
  }
  
  
}
