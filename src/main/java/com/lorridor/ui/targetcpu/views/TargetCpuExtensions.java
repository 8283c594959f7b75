/*
 * Collects the contributions to the targetCpuEvents extension point from the Eclipse extension
 * registry. Each configuration element is wrapped as a TgtCpuChangePlugin holding the object
 * created from its action attribute, its ID and Name, and a copy of all its attributes. getPlugins
 * returns null when the extension point is not registered. An element whose action class cannot be
 * created is logged and left out, and the scan goes on.
 */
package com.lorridor.ui.targetcpu.views;

import com.lorridor.debug.Logging;
import com.lorridor.ui.targetcpu.TgtCpuActivator;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

public class TargetCpuExtensions {

  /**
   * Builds a new list on every call, so each call creates the action objects again.
   */
  public ArrayList<Object> getPlugins() {
    IExtensionRegistry reg = Platform.getExtensionRegistry();
    IExtensionPoint ep = reg.getExtensionPoint("com.freescale.lorridor.ui.targetcpu.targetCpuEvents");

    if (ep == null) {
      Logging.log(" reg.getExtensionPoint is NULL","com.freescale.lorridor.ui.targetcpu");
      TgtCpuActivator.logAppend(IStatus.ERROR,"reg.getExtensionPoint is NULL");
      return null;
    }

    IExtension[] extensions = ep.getExtensions();

    ArrayList<Object> contributors = new ArrayList<Object>();
    
    for (int i = 0; i < extensions.length; i++) {

      IExtension ext = extensions[i];

      IConfigurationElement[] ce = ext.getConfigurationElements();

      for (int j = 0; j < ce.length; j++) {
        try {

          // Creates an instance of the class named by the element's action attribute; a
          // CoreException here skips only this element.
          Object contributor = ce[j].createExecutableExtension("action");

          TgtCpuChangePlugin plugin = new TgtCpuChangePlugin(
              ext.getSimpleIdentifier(), 
              ce[j].getAttribute("ID"), 
              ce[j].getAttribute("Name"),
              contributor
          );

          // Every attribute, including ID, Name and action, is copied so callers can match on any
          // of them through hasAttribute.
          for(String attr : ce[j].getAttributeNames()) {
            plugin.addAttribute(attr, ce[j].getAttribute(attr));
          }
          
          contributors.add(plugin);

        } 
        catch (CoreException e) {
          TgtCpuActivator.logAppend(IStatus.ERROR,"Plugin "+ ext.getLabel() + " " + e.getMessage());
          e.printStackTrace();
        }
      }
    }

    return contributors;
  }


}
