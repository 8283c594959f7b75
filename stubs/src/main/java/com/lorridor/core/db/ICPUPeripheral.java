/* Stand-in for the host component framework (not the real host): a peripheral of the CPU. */
package com.lorridor.core.db;

import com.lorridor.core.Bean;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.repositories.IComponentReference;

import java.util.Collection;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public interface ICPUPeripheral {
	String getName();

	String getHint();

	/** The icon of the allocating bean, null when the peripheral is free. */
	Image getImage();

	boolean isAllocated();

	Bean[] allocatedByBeans();

	RGB[] getPinSigRoutingColors();

	Collection<ICpuPin> getPeripheralPins();

	/** The components that can use this peripheral. */
	Collection<IComponentReference> getAvailableComponents(boolean refresh);

	IPEProject getProject();
}
