/*
 * Carries one resource's figures for the resource-performance answer; it is filled only through
 * setters and read by Gson straight from the fields, so each field name is its JSON key.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.TimingInfo;

/**
 * One resource of the resource-performance answer (NVAggResourceDataHandler): domain and resource
 * with their ids, the sample count and the timing parts; serialized with Gson.
 */
public class ResourcePeformanceDataDTO
{
  String domain;
  int domainId;
  String resource;
  int resourceId;
  /**
   * Number of samples the timing parts come from, held as a long so large counts fit.
   */
  long count;
  /**
   * Each timing part that is never set stays null, and a Gson built without serializeNulls then
   * leaves its key out.
   */
  TimingInfo duration;
  TimingInfo redirection;
  TimingInfo dns;
  TimingInfo connection;
  TimingInfo wait;
  TimingInfo download;

  public void setDomain(String domain)
  {
    this.domain = domain;
  }

  public void setDomainId(int domainId)
  {
    this.domainId = domainId;
  }

  public void setResource(String resource)
  {
    this.resource = resource;
  }

  public void setResourceId(int resourceId)
  {
    this.resourceId = resourceId;
  }

  public void setCount(long count)
  {
    this.count = count;
  }

  public void setDuration(TimingInfo duration)
  {
    this.duration = duration;
  }

  public void setRedirection(TimingInfo redirection)
  {
    this.redirection = redirection;
  }

  public void setDns(TimingInfo dns)
  {
    this.dns = dns;
  }

  public void setConnection(TimingInfo connection)
  {
    this.connection = connection;
  }

  public void setWait(TimingInfo wait)
  {
    this.wait = wait;
  }

  public void setDownload(TimingInfo download)
  {
    this.download = download;
  }
}
