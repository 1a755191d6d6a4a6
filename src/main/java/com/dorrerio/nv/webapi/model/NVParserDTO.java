/*
 * Mutable bean of settings for one named parser: schedule text, file and tablespace names, and int
 * switches and intervals for the base run and for the day, week and month levels. Accessor names
 * are camel-cased forms of the snake_case fields, so run_at is reached through getRunAt and
 * aprof_file through getAprofFile. Ints default to 0 and strings to null until set.
 */
package com.dorrerio.nv.webapi.model;

public class NVParserDTO {

  private String name;
  private String run_at;
  private String aprof_file;
  private String tablespace;
  /**
   * Switches are plain ints with no range check; any value passes through its setter unchanged.
   */
  private int enable;
  private int progress_interval;
  private int process_old_data;
  private int mla_day_enable;
  private int mla_week_enable;
  private int mla_month_enable;
  /**
   * Nothing here rejects zero or negative intervals; the stored int is returned exactly as set.
   */
  private int mla_day_progress_interval;
  private int mla_week_progress_interval;
  private int mla_month_progress_interval;

  public String getName(){
    return name;
  }

  public void setName(String name){
    this.name = name;
  }

  public String getRunAt(){
    return run_at;
  }

  public void setRunAt(String run_at){
    this.run_at = run_at;
  }


  public int getEnable(){
    return enable;
  }

  public void setEnable(int enable){
    this.enable = enable;
  }

  public int getProgressInterval(){
    return progress_interval;
  }

  public void setProgressInterval(int progress_interval){
    this.progress_interval = progress_interval;
  }

  public int getProcessOldData(){
    return process_old_data;
  }

  public void setProcessOldData(int process_old_data){
    this.process_old_data = process_old_data;
  }

  public int getMlaDayEnable(){
    return mla_day_enable;
  }

  public void setMlaDayEnable(int mla_day_enable){
    this.mla_day_enable = mla_day_enable;
  }

  public int getMlaWeekEnable(){
    return mla_week_enable;
  }

  public void setMlaWeekEnable(int mla_week_enable){
    this.mla_week_enable = mla_week_enable;
  }

  public int getMlaMonthEnable(){
    return mla_month_enable;
  }

  public void setMlaMonthEnable(int mla_month_enable){
    this.mla_month_enable = mla_month_enable;
  }

  public int getMlaDayProgressInterval(){
    return mla_day_progress_interval;
  }

  public void setMlaDayProgressInterval(int mla_day_progress_interval){
    this.mla_day_progress_interval = mla_day_progress_interval;
  }

  public int getMlaWeekProgressInterval(){
    return mla_week_progress_interval;
  }

  public void setMlaWeekProgressInterval(int mla_week_progress_interval){
    this.mla_week_progress_interval = mla_week_progress_interval;
  }

  public int getMlaMonthProgressInterval(){
    return mla_month_progress_interval;
  }

  public void setMlaMonthProgressInterval(int mla_month_progress_interval){
    this.mla_month_progress_interval = mla_month_progress_interval;
  }

  public void setAprofFile(String aprof_file){
    this.aprof_file = aprof_file;
  }

  public String getAprofFile(){
    return aprof_file;
  }

  /**
   * The property is TableSpace with a capital S while the field is lowercase tablespace, so
   * callers must use setTableSpace and getTableSpace.
   */
  public void setTableSpace(String tablespace){
    this.tablespace = tablespace;
  }

  public String getTableSpace(){
    return tablespace;
  }
}
