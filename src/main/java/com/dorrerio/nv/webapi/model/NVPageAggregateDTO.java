/*
 * Holds one page's averaged timing figures and counts, plus its page name, as a plain mutable bean
 * that JAXB can turn into an XML root element. Every value is set and read through a public getter
 * and setter pair with no checks or derived values, so callers can fill it in any order. Numeric
 * fields start at 0.0 and the page name at null until a setter runs.
 */
package com.dorrerio.nv.webapi.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * With JAXB's default access, the bound properties come from the public getter and setter pairs,
 * not the private fields. Each XML element is named after its accessor, so renaming an accessor
 * changes the output.
 */
@XmlRootElement
public class NVPageAggregateDTO
{
   /**
    * Each double is stored exactly as given, with no unit, range check or rounding applied here,
    * so negative or NaN values pass through unchanged.
    */
   private double avgonLoad;
   private double avgttDomCont;
   private double avgFirstBytetime;
   private double avgContentLoadTime;
   private double avgLoadEventTime;
   private double avgRedirectionTime;
   private double avgCacheLookupTime;
   private double avgDnstime;
   private double avgConnectionTime;
   private double avgSecureConnectionTime;
   private double avgDOMTime;
   private double avgFrontEndNetworkTime;
   private double avgServerResponsetime;
   private double avgNetworkTime;
   private double avgttDomInt;
   private double avgPerceivedRenderTime;
   /**
    * These two are reached through getPageView/setPageView and getExitCount/setExitCount. Under
    * default JAXB naming they therefore appear as pageView and exitCount, without the avg prefix.
    */
   private double avgPageView;
   private double avgExitCount;
   private String pageName;
   
   public double getAvgonLoad ()
   {
       return avgonLoad;
   }
   
   public void setAvgonLoad (double avgonLoad)
   {
      this.avgonLoad = avgonLoad;
   }
   
   public double getAvgttDomCont ()
   {
       return avgttDomCont;
   }
  
   public void setAvgttDomCont (double avgttDomCont)
   {
      this.avgttDomCont = avgttDomCont;
   }
   
   public double getAvgFirstBytetime ()
   {
       return avgFirstBytetime;
   }
   
   
   public void setAvgFirstBytetime (double avgFirstBytetime)
   {
      this.avgFirstBytetime = avgFirstBytetime;
   }
   
   public double getAvgContentLoadTime ()
   {
       return avgContentLoadTime;
   }
  
   public void setAvgContentLoadTime (double avgContentLoadTime)
   {
      this.avgContentLoadTime = avgContentLoadTime;
   }
   
   public double getAvgLoadEventTime()
   {
       return avgLoadEventTime;
   }
   
   public void setAvgLoadEventTime (double avgLoadEventTime)
   {
      this.avgLoadEventTime = avgLoadEventTime;
   }
   
   public double getAvgRedirectionTime ()
   {
       return avgRedirectionTime;
   }
   
   public void setAvgRedirectionTime (double avgRedirectionTime)
   {
      this.avgRedirectionTime = avgRedirectionTime;
   }
   
   public double getAvgCacheLookupTime ()
   {
       return avgCacheLookupTime;
   }
   
   public void setAvgCacheLookupTime (double avgCacheLookupTime)
   {
      this.avgCacheLookupTime = avgCacheLookupTime;
   }
   
   public double getAvgDnstime ()
   {
       return avgDnstime;
   }
   
   public void setAvgDnstime (double avgDnstime)
   {
      this.avgDnstime = avgDnstime;
   }
   
   public double getAvgConnectionTime()
   {
       return avgConnectionTime;
   }
   
   public void setAvgConnectionTime (double avgConnectionTime)
   {
      this.avgConnectionTime = avgConnectionTime;
   }
   
   public double getAvgSecureConnectionTime()
   {
       return avgSecureConnectionTime;
   }
   
   public void setAvgSecureConnectionTime (double avgSecureConnectionTime)
   {
      this.avgSecureConnectionTime = avgSecureConnectionTime;
   }
   
   public double getAvgDOMTime()
   {
       return avgDOMTime;
   }
   
   public void setAvgDOMTime (double avgDOMTime)
   {
      this.avgDOMTime = avgDOMTime;
   }
   
   public double getAvgFrontEndNetworkTime ()
   {
       return avgFrontEndNetworkTime;
   }
   
   public void setAvgFrontEndNetworkTime (double avgFrontEndNetworkTime)
   {
      this.avgFrontEndNetworkTime = avgFrontEndNetworkTime;
   }
   
   public double getAvgServerResponsetime ()
   {
       return avgServerResponsetime;
   }
   
   public void setAvgServerResponsetime (double avgServerResponsetime)
   {
      System.out.println("check"+avgServerResponsetime);
      this.avgServerResponsetime = avgServerResponsetime;
   }
   
   public double getAvgNetworkTime ()
   {
       return avgNetworkTime;
   }
   
  
   public void setAvgNetworkTime (double avgNetworkTime)
   {
      this.avgNetworkTime = avgNetworkTime;
   }
   
   /**
    * The accessor spells the name DOMInt while the field uses DomInt. The bean property, and so
    * the default element name, follows the accessor and becomes avgttDOMInt.
    */
   public double getAvgttDOMInt ()
   {
       return avgttDomInt;
   }
   
   /**
    * The parameter name differs from the field, but the value is stored unchanged in avgttDomInt.
    */
   public void setAvgttDOMInt (double avgttlInteractive)
   {
      this.avgttDomInt = avgttlInteractive;
   }
   
   public double getAvgPerceivedRenderTime ()
   {
       return avgPerceivedRenderTime;
   }
   
   public void setAvgPerceivedRenderTime (double avgPerceivedRenderTime)
   {
      this.avgPerceivedRenderTime = avgPerceivedRenderTime;
   }

   public double getPageView ()
   {
       return avgPageView;
   }
   
   public void setPageView (double avgPageView)
   {
      this.avgPageView = avgPageView;
   }
   
   public double getExitCount ()
   {
       return avgExitCount;
   }
   
   public void setExitCount (double avgExitCount)
   {
      this.avgExitCount = avgExitCount;
   }
   
   /**
    * The page name is the only text value and may stay null. By default JAXB leaves a null
    * property out of the XML instead of writing an empty element.
    */
   public String getPageName ()
   {
       return pageName;
   }
   
   public void setPageName (String pageName)
   {
      this.pageName = pageName;
   }
}
