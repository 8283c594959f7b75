/* Stand-in for the host component framework (not the real host): a pin of the CPU. */
package com.lorridor.core.db;

import com.lorridor.core.Bean;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public interface ICpuPin {
	int getIndex();

	String getName();

	String getHint();

	String getCoords();

	/** The icon of the allocating bean, null when the pin is free. */
	Image getImage();

	boolean isAllocated();

	Bean[] allocatedByBeans();

	RGB[] getPinSigRoutingColors();
}
