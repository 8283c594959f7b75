/* Stand-in for the host component framework (not the real host): a component of a repository, or one of its templates
 * (a template lists the CPU types it supports). */
package com.lorridor.core.repositories;

import com.lorridor.core.IComponentHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ComponentReference implements IComponentReference, IComponentHeader {
	private final String name;
	private final String repository;
	private final boolean processor;
	private final List<String> cpuTypes;
	private final List<ComponentReference> templates = new ArrayList<ComponentReference>();

	public ComponentReference(String name, String repository, boolean processor, String[] cpuTypes) {
		this.name = name;
		this.repository = repository;
		this.processor = processor;
		this.cpuTypes = Arrays.asList(cpuTypes);
	}

	public String getName() {
		return name;
	}

	@Override
	public String getRepositoryAndNameTextUI(boolean withRepository) {
		return withRepository ? name + " [" + repository + "]" : name; //-NLS-1$ //-NLS-2$
	}

	@Override
	public boolean isProcessor() {
		return processor;
	}

	public Collection<ComponentReference> getTemplates() {
		return templates;
	}

	public boolean supportsCpu(String cpuType) {
		return cpuTypes.contains(cpuType);
	}

	@Override
	public String getType() {
		return name;
	}

	@Override
	public String getTypeForUI() {
		return name + " (template)"; //-NLS-1$
	}

	@Override
	public IComponentReference getComponentReference() {
		return this;
	}
}
