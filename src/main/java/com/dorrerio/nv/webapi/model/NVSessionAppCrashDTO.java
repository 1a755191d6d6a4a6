/*
 * Record of one app crash in a session, annotated so JAXB can write it as or read it from an XML
 * root element. Each private field is reached only through a public getter and setter pair, so the
 * bound property names come from the accessor names, not the field names. Ints default to 0 and
 * strings to null when a value is never set.
 */
package com.dorrerio.nv.webapi.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB relies on the implicit no-argument constructor here; adding a constructor with arguments
 * would require also declaring an empty one.
 */
@XmlRootElement
public class NVSessionAppCrashDTO {

        private String sid;
        private int channel;
        private String os;
        private String osversion;
        /**
         * Held as a 32-bit int, so values stop at Integer.MAX_VALUE; widening it means changing
         * the getter and setter signatures too.
         */
        private int timestamp;
        private int applicationid;
        private String applicationversion;
        private int devicemanufacturer;
        private int devicemodel;
        private int mobilecarrierid;
        private int connectiontypeid;
        private int geoid;
        private int locationid;
        private int ordertotal;
        /**
         * Device type is text while manufacturer and model are ints, so the three are set through
         * different types.
         */
        private String devicetype;
        private String applicationname;
        private int applicationversionid;
        

        public String getSid() {
          return sid;
        }

       
        public void setSid(String sid) {
          this.sid = sid;
        }

       
        public int getChannel() {
          return channel;
        }


        public void setChannel(int channel) {
          this.channel = channel;
        }

       
        public String getOs() {
          return os;
        }

       
        public void setOs(String os) {
          this.os = os;
        }

       
        public String getOsversion() {
          return osversion;
        }

       
        public void setOsversion(String osversion) {
          this.osversion = osversion;
        }

       
        public int getTimestamp() {
          return timestamp;
        }

       
        public void setTimestamp(int timestamp) {
          this.timestamp = timestamp;
        }

       
        /**
         * The property is applicationId because of the accessor while the field is lowercase
         * applicationid; renaming the accessor renames the XML element.
         */
        public int getApplicationId() {
          return applicationid;
        }

       
        public void setApplicationId(int applicationid) {
          this.applicationid = applicationid;
        }

       
        /**
         * Version as text; the numeric applicationversionid further down is a separate field, and
         * this class never keeps the two in step.
         */
        public String getApplicationVersion() {
          return applicationversion;
        }

       
        public void setApplicationVersion(String applicationversion) {
          this.applicationversion = applicationversion;
        }


       
        public int getDevicemanufacturer() {
          return devicemanufacturer;
        }

       
        public void setDevicemanufacturer(int devicemanufacturer) {
          this.devicemanufacturer = devicemanufacturer;
        }

       
        public int getDevicemodel() {
          return devicemodel;
        }

       
        public void setDevicemodel(int devicemodel) {
          this.devicemodel = devicemodel;
        }

       
        public int getMobilecarrierId() {
          return mobilecarrierid;
        }

       
        public void setMobilecarrierId(int mobilecarrierid) {
          this.mobilecarrierid = mobilecarrierid;
        }

       
        public int getConnectiontypeId() {
          return connectiontypeid;
        }

       
        public void setConnectiontypeId(int connectiontypeid) {
          this.connectiontypeid = connectiontypeid;
        }

       
        public int getGeoId() {
          return geoid;
        }

       
        public void setGeoId(int geoid) {
          this.geoid = geoid;
        }

       
        public int getLocationId() {
          return locationid;
        }

       
        public void setLocationId(int locationid) {
          this.locationid = locationid;
        }

       
        /**
         * Whole numbers only, since the total is stored in an int field.
         */
        public int getOrdertotal() {
          return ordertotal;
        }

       
        public void setOrdertotal(int ordertotal) {
          this.ordertotal = ordertotal;
        }

       
        public String getDevicetype() {
          return devicetype;
        }

       
        public void setDevicetype(String devicetype) {
          this.devicetype = devicetype;
        }

       
        public String getApplicationName() {
          return applicationname;
        }

       
        public void setApplicationName(String applicationname) {
          this.applicationname = applicationname;
        }

       
        /**
         * Pairs with getApplicationVersion by prefix but returns an int, so the XML may hold both
         * applicationVersion and applicationVersionId elements.
         */
        public int getApplicationVersionId() {
          return applicationversionid;
        }

       
        public void setApplicationVersionId(int applicationversionid) {
          this.applicationversionid = applicationversionid;
        }

        
}
