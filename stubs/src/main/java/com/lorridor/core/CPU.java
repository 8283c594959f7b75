/* Stand-in for the host component framework (not the real host): the processor component of a project. */
package com.lorridor.core;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

public class CPU extends Bean implements IAdaptable {
	private final String id;
	private final String variant;
	private final String type;
	private final boolean enabled;

	public CPU(ProjectPE project, String id, String name, String variant, String type, boolean enabled) {
		super(project, name, null, null, false);
		this.id = id;
		this.variant = variant;
		this.type = type;
		this.enabled = enabled;
	}

	@Override
	public String getID() {
		return id;
	}

	public String getCpuVariant() {
		return variant;
	}

	public String getType() {
		return type;
	}

	public boolean isComponentEnabled() {
		return enabled;
	}

	@Override
	public String getTooltip() {
		return getName() + " (" + variant + ")"; //-NLS-1$ //-NLS-2$
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(this)) {
			return adapter.cast(this);
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public String toString() {
		return getName() + " : " + variant; //-NLS-1$
	}
}
