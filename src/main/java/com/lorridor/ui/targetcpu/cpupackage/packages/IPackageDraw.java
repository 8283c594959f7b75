package com.lorridor.ui.targetcpu.cpupackage.packages;

import com.lorridor.core.db.CPUPackage;
import com.lorridor.core.db.ICpuPin;
import com.lorridor.ui.targetcpu.cpupackage.IPinColorInfo;
import com.lorridor.utils.Nullable;

import java.util.Collection;
import java.util.HashMap;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Drawing strategy for one CPU package shape, also choosing among display modes.
 */
public interface IPackageDraw extends IPackageDisplayMode{

	/**
	 * Draw a CPU package using the given paint event
	 * @param pe paint event providing the graphics context
	 */
	void draw(PaintEvent pe);

	/**
	 * Draw pins outside of the package
	 * @param pe paint event providing the graphics context on which to draw pins
	 */
	void drawPins(PaintEvent pe);

	/**
	 * Updates pin locations of a specified CPU package
	 * @param cpuPackage the CPU package data
	 * @param zoomFactor zoom factor of the view
	 * @param baseRect rectangle bounding the storage medium (and the package draw)
	 */
	void updatePinLocations(CPUPackage cpuPackage, double zoomFactor, Rectangle baseRect);

	/**
	 * Retrieve the display rectangle on top of which the resources should be placed
	 * @return the rectangle indicating package shape, irrespectively whether 
	 * the resources will be visible or not
	 */
	Rectangle getSpaceForResource();
	
	/**
	 * Returns a pin presented on screen within the area of specified screen coordinates (x,y)
	 * @param xy screen coordinates
	 * @return pin if such found, null if no pin is screen within area specified by (x,y)
 	 */
	@Nullable Object getPinFromXY(Point xy);
	
	/**
	 * Returns a bean in the package image at the specified screen coordinates (x,y)
	 * @param xy screen coordinates 
	 * @return bean occupying the specified location or null, if there is no bean 
 	 */
	@Nullable Object getBeanFromXY(Point xy);
	
	/**
	 * Identifies how much additional space is required to draw any kind of pins on the screen
	 * @param baseOffset base offset
	 * @return amount of screen pixels needed to fit pins on screen, negative number can be returned
	 * 	if package needs less space than the rectangle specified to updatePinLocations
	 */
	int getNeededSpaceAroundPackage(int baseOffset);

	/**
	 * Pins in the collection are highlighted; the caller passes the complete set.
	 */
	void setPinsHighlight(Collection<ICpuPin> pins);
	
	void setPinsColoring(HashMap<ICpuPin, IPinColorInfo> pinToColorInfo);

	/**
	 * Rotation of the drawn package, read back by the view after setRotation.
	 */
	int getRotation();

	void setRotation(int rotation);

	RGB getPackageColor();
	
	/**
	 * Whether the marker for pin 1 is drawn on the package.
	 */
	boolean isPin1SignVisible();
}
