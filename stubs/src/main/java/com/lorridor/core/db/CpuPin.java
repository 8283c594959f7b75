/* Stand-in for the host component framework (not the real host): a pin; it is allocated when a bean allocates a
 * peripheral that uses it. */
package com.lorridor.core.db;

import com.lorridor.core.Bean;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.SharedPEImages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class CpuPin implements ICpuPin {
	private String name;
	private String id;
	private String hint;
	private int index;
	private String coords;
	private RGB[] colors;
	private IPEProject project;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getCoords() {
		return coords;
	}

	public void setCoords(String coords) {
		this.coords = coords;
	}

	public RGB[] getPinSigRoutingColors() {
		return colors;
	}

	public void setPinSigRoutingColors(RGB[] colors) {
		this.colors = colors;
	}

	public void setProject(IPEProject project) {
		this.project = project;
	}

	public Bean[] allocatedByBeans() {
		List<Bean> beans = new ArrayList<Bean>();
		if (project != null) {
			for (ICPUPeripheral peripheral : project.getHWProxy().getPeripheriesSorted(0)) {
				if (peripheral.getPeripheralPins().contains(this)) {
					beans.addAll(Arrays.asList(peripheral.allocatedByBeans()));
				}
			}
		}
		return beans.toArray(new Bean[0]);
	}

	public boolean isAllocated() {
		return allocatedByBeans().length > 0;
	}

	public Image getImage() {
		return SharedPEImages.getAllocationImage(allocatedByBeans());
	}

	@Override
	public String toString() {
		return name;
	}
}
