/* Stand-in for the host component framework (not the real host): a peripheral; it is allocated by the project's
 * beans that name it. */
package com.lorridor.core.db;

import com.lorridor.core.Bean;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.SharedPEImages;
import com.lorridor.core.repositories.IComponentReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class CPUPeripheral implements ICPUPeripheral {
	private final ProjectPE project;
	private final String name;
	private final String hint;
	private final RGB[] colors;
	private final List<ICpuPin> pins = new ArrayList<ICpuPin>();
	private final List<IComponentReference> components = new ArrayList<IComponentReference>();

	public CPUPeripheral(ProjectPE project, String name, String hint, RGB[] colors) {
		this.project = project;
		this.name = name;
		this.hint = hint;
		this.colors = colors;
	}

	public String getName() {
		return name;
	}

	public String getHint() {
		return hint;
	}

	public RGB[] getPinSigRoutingColors() {
		return colors;
	}

	public Collection<ICpuPin> getPeripheralPins() {
		return pins;
	}

	public List<IComponentReference> getComponents() {
		return components;
	}

	public Collection<IComponentReference> getAvailableComponents(boolean refresh) {
		return components;
	}

	public IPEProject getProject() {
		return project;
	}

	public Bean[] allocatedByBeans() {
		List<Bean> beans = new ArrayList<Bean>();
		for (Bean bean : project.getBeans()) {
			if (name.equals(bean.getPeripheralName())) {
				beans.add(bean);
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
