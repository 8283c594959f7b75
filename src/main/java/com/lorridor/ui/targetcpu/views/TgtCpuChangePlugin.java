/*
 * Holds one extension contribution: its extension id, ID, Name, the created action object and a
 * map of the element's attributes. Callers can read an attribute by name or test it against a set
 * of allowed values.
 */
package com.lorridor.ui.targetcpu.views;

import com.lorridor.utils.Nullable;

import java.util.HashMap;

class TgtCpuChangePlugin {

  private Object contributor;
  private String name;
  private String id;
  private String extensionId;
  /**
   * Keyed by attribute name; adding a name a second time overwrites its earlier value.
   */
  private HashMap<String,String> attributes = new HashMap<String,String>();
  
  public TgtCpuChangePlugin (String extensionId, String id, String name,Object contributor) {
    this.extensionId = extensionId;
    this.id = id;
    this.name = name;
    this.contributor = contributor;
  }

  public void addAttribute(String attrName, String attributeValue) {
    attributes.put(attrName, attributeValue);  
  }

  @Nullable
  public String getAttribute(String attrName) {
    return attributes.get(attrName);
  }

  public Object getContributor() {
    return contributor;
  }

  /**
   * A missing attribute is compared as an empty string rather than null, so it matches only when
   * the empty string is among possibleValues; an empty possibleValues array always gives false.
   */
  public boolean hasAttribute(String attributeName,String[] possibleValues) {
    String val = attributes.get(attributeName);
    val=(val == null ? "" : val);

    for(String testVal : possibleValues) {
      if(val.equals(testVal)) return true;
    }
    
    return false;
  }

  public String getExtensionId() {
    return extensionId;
  }
  
  public String getId() {
    return id;
  }
  
  public String getName() {
    return name;
  }
  
}
