/*
 * Carries the parameters of a graph data request: a test run number, a start and end time as
 * strings, lists of measure and subject contexts, a Cctx, a token, an SID, a favorite name, a
 * timezone, a viewBy code and a derived formula. It holds no logic. Each setter stores the
 * reference it is passed and each getter returns it, so the two lists are shared with whoever set
 * them.
 */
package com.dorrerio.nv.dto;

import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.data.Cctx;

import java.util.ArrayList;

public class BPGraphDataDTO 
{
   private int testRun;
   /**
    * The time window, the two lists, the Cctx and the timezone all stay null until a setter is
    * called, so their getters can return null.
    */
   private String startTime = null;
   private String endTime = null;
   private ArrayList<MeasureCtx> measureList = null;
   private ArrayList<SubjectContext> subjectList = null;
   /**
    * Stays at -1 until setViewBy is called.
    */
   private int viewBy = -1;
   private Cctx cctx = null;
   private String token;
   /**
    * Defaults to "AVG" when setDerivedFormula is never called.
    */
   private String derivedFormula = "AVG";
   private String favoriteName;
   private String SID;
   private String timezone = null;
   
   public String getFavoriteName() {
     return favoriteName;
   }
   
   public void setFavoriteName(String favoriteName) {
     this.favoriteName = favoriteName;
   }
   
    public String getDerivedFormula() {
        return derivedFormula;
    }

    public void setDerivedFormula(String derivedFormula) {
        this.derivedFormula = derivedFormula;
    }
   
   public int getTestRun() {
     return testRun;
   }
   
   public void setTestRun(int testRun) {
     this.testRun = testRun;
   }
   
   public String getStartTime() {
     return startTime;
   }
   
   public void setStartTime(String startTime) {
     this.startTime = startTime;
   }
   
   public String getEndTime() {
     return endTime;
   }
   
   public void setEndTime(String endTime) {
     this.endTime = endTime;
   }
   
   public ArrayList<MeasureCtx> getMeasureList() {
     return measureList;
   }

   public void setMeasureList(ArrayList<MeasureCtx> measureList) {
     this.measureList = measureList;
   }

   public ArrayList<SubjectContext> getSubjectList() {
     return subjectList;
   }

   public void setSubjectList(ArrayList<SubjectContext> subjectList) {
     this.subjectList = subjectList;
   }
   
   public Cctx getCctx() {
     return cctx;
   }
   
   public void setCctx(Cctx cctx) {
     this.cctx = cctx;
   }
   
   public String getToken() {
     return token;
   }
   
   public void setToken(String token) {
     this.token = token;
   }

  public int getViewBy() {
    return viewBy;
  }

  public void setViewBy(int viewBy) {
    this.viewBy = viewBy;
  }

  public String getSID() {
    return SID;
  }

  public void setSID(String sid) {
    SID = sid;
  }

  public String getTimezone() {
    return timezone;
  }

  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }
}
