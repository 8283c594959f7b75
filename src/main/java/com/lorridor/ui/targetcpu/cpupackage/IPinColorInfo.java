package com.lorridor.ui.targetcpu.cpupackage;

import org.eclipse.swt.graphics.RGB;

/**
 * Provides color information for a pin
 */
public interface IPinColorInfo {

	/**
	 * Retrieves the color of the text in the pin area
	 * @return the color of the text in the pin area
	 */
	RGB getFontColor();
	
	/**
	 * Retrieves the color for the edge of the pin area
	 * @return the color for the edge of the pin area
	 */
	RGB getAreaFgColor();
	
	/**
	 * Retrieves the colors for the background of the pin area
	 * @return the colors for the background of the pin area
	 */
	RGB[] getAreaBgColors();
	
	/**
	 * Retrieves the color applied to the pin in the package representation
	 * @return the color applied to the pin
	 */
	RGB getPinNormalColor();

	/**
	 * Retrieves the color applied to the highlighted pin
	 * @return the color applied to the highlighted pin
	 */
	RGB getPinHiliteColor();
}
