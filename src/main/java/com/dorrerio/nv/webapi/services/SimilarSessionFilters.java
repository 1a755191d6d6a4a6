/*
 * Holds the similar-sessions attribute filters as Gson reads them from the request; with no
 * setters, only Gson's reflection fills the fields.
 */
package com.dorrerio.nv.webapi.services;

/**
 * Attribute filters of the similar-sessions request, read with Gson from the filter JSON. Each
 * value is a comma-separated list (device, browser, location, channel, userSegment) or a text
 * (platform, platformVersion); a key the request leaves out stays null.
 */
public class SimilarSessionFilters
{
  String device;
  String browser;
  String location;
  String channel;
  String userSegment;
  String platform;
  String platformVersion;

  /**
   * Getters return the raw text, neither trimmed nor split, so each caller splits the lists
   * itself.
   */
  public String getDevice()
  {
    return device;
  }

  public String getBrowser()
  {
    return browser;
  }

  public String getLocation()
  {
    return location;
  }

  public String getChannel()
  {
    return channel;
  }

  public String getUserSegment()
  {
    return userSegment;
  }

  public String getPlatform()
  {
    return platform;
  }

  public String getPlatformVersion()
  {
    return platformVersion;
  }
}
