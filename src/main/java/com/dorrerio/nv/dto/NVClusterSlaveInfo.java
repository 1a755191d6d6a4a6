/*
 * Settings for one slave entry in a named cluster: ids, a name, two host and port pairs, a further
 * port, a protocol and a controller name. The constructor sets everything; afterwards only
 * controllerName has a setter, and protocol can also change because it is a public field.
 */
package com.dorrerio.nv.dto;

public class NVClusterSlaveInfo {
  private String clusterName;
  private int slave_id;
  private String name;
  private int weight_id;
  private String hpd_ip;
  private int hpd_port;
  private String tomcat_ip;
  private int tomcat_port;
  private int cmon_port;
  /**
   * The only public field, so code outside the class can overwrite it although it has no setter.
   */
  public String protocol;
  private String controllerName;

  /**
   * Copies all eleven arguments in order; adjacent parameters often share a type (ip strings, int
   * ports and ids), so swapped arguments still compile.
   */
  public NVClusterSlaveInfo(String clusterName, int slave_id, String name, int weight_id, String hpd_ip, int hpd_port, String tomcat_ip, int tomcat_port, int cmon_port, String protocol, String controllerName) {
    this.clusterName = clusterName;
    this.slave_id = slave_id;
    this.name = name;
    this.weight_id = weight_id;
    this.hpd_ip = hpd_ip;
    this.hpd_port = hpd_port;
    this.tomcat_ip = tomcat_ip;
    this.tomcat_port = tomcat_port;
    this.cmon_port = cmon_port;
    this.protocol = protocol;
    this.controllerName = controllerName;
  }

  public String getClusterName(){
    return clusterName;
  }

  public int getSlaveId(){
    return slave_id;
  }

  public String getName(){
    return name;
  }

  public int getWeightId(){
    return weight_id;
  }
 
  public int getHpdPort(){
    return hpd_port;
  }

  public String getHpdIp(){
    return hpd_ip;
  }

  public String getTomcatIp(){
    return tomcat_ip;
  }

  public int getTomcatPort(){
    return tomcat_port;
  }
  
  public int getCmonPort(){
    return cmon_port;
  }

  public String getProtocol() {
    return protocol;
  }
  
  public String getControllerName() {
    return controllerName;
  }
  
  public void setControllerName(String controllerName) {
    this.controllerName = controllerName;
  }
}
