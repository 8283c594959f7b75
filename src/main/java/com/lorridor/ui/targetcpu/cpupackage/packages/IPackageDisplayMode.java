/*
 * Lists a package drawing's named display modes, switches between them, and gives each mode a
 * label and image.
 */
package com.lorridor.ui.targetcpu.cpupackage.packages;

import org.eclipse.jface.resource.ImageDescriptor;

public interface IPackageDisplayMode {

	String[] getDisplayModes();
	
	void setDisplayMode(String mode);
	
	String getDisplayMode();
	
	String getDisplayModeLabel(String mode);
	
	ImageDescriptor getDisplayModeImageDescriptor(String mode);
}
