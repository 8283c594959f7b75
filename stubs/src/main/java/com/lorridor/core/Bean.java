/* Stand-in for the host component framework (not the real host): a component placed in a project, optionally allocating a peripheral. */
package com.lorridor.core;

import com.lorridor.core.repositories.ComponentReference;

import java.util.HashMap;

public class Bean implements IComponent {
	private final String name;
	private final ComponentReference component;
	private final String peripheralName;
	private final boolean error;
	private final ProjectPE project;
	private final HashMap<String, Object> data = new HashMap<String, Object>();

	public Bean(ProjectPE project, String name, ComponentReference component, String peripheralName, boolean error) {
		this.project = project;
		this.name = name;
		this.component = component;
		this.peripheralName = peripheralName;
		this.error = error;
	}

	public String getName() {
		return name;
	}

	public String getID() {
		return name;
	}

	public ComponentReference getComponent() {
		return component;
	}

	/** The name of the allocated peripheral, or null. */
	public String getPeripheralName() {
		return peripheralName;
	}

	public ProjectPE getProject() {
		return project;
	}

	public String getTooltip() {
		return name + " (" + component.getName() + ")" + (error ? " - error" : ""); //-NLS-1$ //-NLS-2$ //-NLS-3$
	}

	public boolean hasError(boolean recompute) {
		return error;
	}

	@Override
	public void setData(String key, Object value) {
		data.put(key, value);
	}

	@Override
	public String toString() {
		return name;
	}
}
