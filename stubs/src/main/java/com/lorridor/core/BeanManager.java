/* Stand-in for the host component framework (not the real host): component templates and images. */
package com.lorridor.core;

import com.lorridor.core.repositories.ComponentReference;
import com.lorridor.core.repositories.IComponentReference;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.graphics.Image;

public class BeanManager {
	private static final BeanManager DEFAULT = new BeanManager();

	public static BeanManager getDefault() {
		return DEFAULT;
	}

	public Collection<IComponentHeader> getTemplatesForBeans(Collection<IComponentReference> components) {
		Collection<IComponentHeader> result = new ArrayList<IComponentHeader>();
		for (IComponentReference component : components) {
			result.addAll(((ComponentReference) component).getTemplates());
		}
		return result;
	}

	/** Keeps the templates that support the given CPU type. */
	public Collection<IComponentHeader> filterTemplatesForCpu(Collection<IComponentHeader> templates, String cpuType) {
		Collection<IComponentHeader> result = new ArrayList<IComponentHeader>();
		for (IComponentHeader header : templates) {
			if (((ComponentReference) header.getComponentReference()).supportsCpu(cpuType)) {
				result.add(header);
			}
		}
		return result;
	}

	public Image getBeanImage(IComponentHeader header) {
		return SharedPEImages.getBeanImage(header.getComponentReference());
	}
}
