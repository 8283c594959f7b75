/* Stand-in for the host component framework (not the real host): the hardware of a project's CPU. */
package com.lorridor.core;

import com.lorridor.core.db.CPUPackage;
import com.lorridor.core.db.ICPUPeripheral;
import com.lorridor.core.db.ICpuPin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class HWProxy {
	final CPUPackage cpuPackage = new CPUPackage();
	final List<ICpuPin> pins = new ArrayList<ICpuPin>();
	final List<ICPUPeripheral> peripherals = new ArrayList<ICPUPeripheral>();

	public CPUPackage getCpuPackage() {
		return cpuPackage;
	}

	public Collection<ICpuPin> getPins(int options) {
		return pins;
	}

	/** The peripherals sorted by name. */
	public Collection<ICPUPeripheral> getPeripheriesSorted(int options) {
		List<ICPUPeripheral> sorted = new ArrayList<ICPUPeripheral>(peripherals);
		sorted.sort(Comparator.comparing(ICPUPeripheral::getName));
		return sorted;
	}
}
