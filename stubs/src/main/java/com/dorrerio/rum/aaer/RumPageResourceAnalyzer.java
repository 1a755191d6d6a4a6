package com.dorrerio.rum.aaer;

/**
 * Stand-in for the resource analyzer of the larger program's auto-analysis engine, which is not part
 * of this tree: it holds the thresholds NVDataContainer.loadAutoAnalysisConfig sets by name from
 * AutoAnalysisConfig.ini. Nothing in this tree reads them.
 */
public class RumPageResourceAnalyzer
{
  static double MIN_RESOURCE_DURATION;
  static double MIN_FIRST_BYTE_TIME;
  static int HIGH_DURATION_RESOURCE_OVERALL_DURATION_PCT_THRESHOLD;
}
