package com.dorrerio.template.jxls;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the larger program's map-like bean that jxls templates read: one JSON object's
 * properties by name (nested entries, lists of entries, strings and numbers). A template reads
 * them as ${e.getProperty("name")}.
 */
public class CollectionEntry
{
  private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

  public Object getProperty(String name)
  {
    return properties.get(name);
  }

  public void setProperty(String name, Object value)
  {
    properties.put(name, value);
  }

  public String toString()
  {
    return properties.toString();
  }
}
