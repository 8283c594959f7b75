package com.lorridor.ui.targetcpu.cpupackage;

import com.lorridor.core.db.CPUPackage;
import com.lorridor.core.db.ICPUPeripheral;
import com.lorridor.core.db.ICpuPin;

import java.util.Collection;
import java.util.HashMap;

/**
 * Presentational interface of the CPU package view.
 * 
 * IViewCpuPackage is implemented in the view and interacts with the model
 * through a series of messages defined in this interface.
 */
public interface IViewCpuPackage {

	/**
	 * Sets the pins on the view
	 * @param pins collection of pins
	 */
	void setPins(Collection<ICpuPin> pins);

	/**
	 * Selects all pins in a collection, unselects all pins not in the collection
	 * @param pinsCollection collection of pins that must be selected, everything else
	 * is not selected
	 * @param ensureVisible <code>true</code> if need to scroll to the first selection
	 */
	void setPinsHighlight(Collection<ICpuPin> pinsCollection, boolean ensureVisible);

	/**
	 * Sets the coloring to use for the pins
	 * @param pinToColorInfo
	 */
	void setPinsColoring(HashMap<ICpuPin, IPinColorInfo> pinToColorInfo);

	/**
	 * Sets the peripherals
	 * @param peripherals collection of peripherals
	 */
	void setPeripherals(Collection<ICPUPeripheral> peripherals);

	/**
	 * Sets CPU package data
	 * @param cpuPkg CPU package instance 
	 */
	void setPackage(CPUPackage cpuPkg);

	/**
	 * Sets the name of the CPU
	 * @param cpuName the name of the CPU
	 */
	void setCpuName(String cpuName);

	/**
	 * Redraws view contents
	 */
	void redraw();
}
