/* Stand-in for the host component framework (not the real host): a project loaded from a project file: its CPU,
 * hardware, component repository and placed beans. Adding and removing beans marks it dirty and tells
 * its listeners; saving writes the beans back to the file. */
package com.lorridor.core;

import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.PEProjectEventsAdapter;
import com.lorridor.core.repositories.ComponentReference;
import com.lorridor.core.repositories.IComponentReference;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.ui.ISaveablePart2;

public class ProjectPE implements IPEProject {
	public static final int OBJECT_BEAN = 1;

	final File file;
	String name;
	int mode;
	String modeIdentifier;
	boolean frozen;
	CPU cpu;
	final HWProxy hwProxy = new HWProxy();
	final Map<String, ComponentReference> components = new LinkedHashMap<String, ComponentReference>();
	final CopyOnWriteArrayList<Bean> beans = new CopyOnWriteArrayList<Bean>();
	private final CopyOnWriteArrayList<PEProjectEventsAdapter> listeners = new CopyOnWriteArrayList<PEProjectEventsAdapter>();
	private boolean dirty;
	private final ISchedulingRule rule = new ISchedulingRule() {
		@Override
		public boolean isConflicting(ISchedulingRule other) {
			return other == this;
		}

		@Override
		public boolean contains(ISchedulingRule other) {
			return other == this;
		}
	};

	ProjectPE(File file) {
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public List<Bean> getBeans() {
		return beans;
	}

	@Override
	public void addListener(PEProjectEventsAdapter listener) {
		listeners.addIfAbsent(listener);
	}

	@Override
	public void removeListener(PEProjectEventsAdapter listener) {
		listeners.remove(listener);
	}

	@Override
	public CPU getActiveCpu() {
		return cpu;
	}

	@Override
	public HWProxy getHWProxy() {
		return hwProxy;
	}

	@Override
	public int getPEmode() {
		return mode;
	}

	@Override
	public String getPEmodeIdentifier() {
		return modeIdentifier;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			ProjectFile.save(this);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot save " + file, e); //-NLS-1$
		}
		dirty = false;
		for (PEProjectEventsAdapter listener : listeners) {
			listener.projectSaved(this);
		}
	}

	@Override
	public int promptToSaveOnClose() {
		return ISaveablePart2.DEFAULT;
	}

	@Override
	public boolean isCodeGenerationFrozen() {
		return frozen;
	}

	@Override
	public void addBeanAction(IComponentReference component, String peripheralName) {
		ComponentReference reference = (ComponentReference) component;
		String prefix = reference.getName().replaceAll("[^A-Z]", ""); //-NLS-1$ //-NLS-2$
		int number = 1;
		while (findBean(prefix + number) != null) {
			number++;
		}
		addBean(new Bean(this, prefix + number, reference, peripheralName, false));
	}

	@Override
	public void addTemplateAction(IComponentReference template, String peripheralName) {
		addBeanAction(template, peripheralName);
	}

	@Override
	public ISchedulingRule getJobScheduleRule() {
		return rule;
	}

	Bean findBean(String beanName) {
		for (Bean bean : beans) {
			if (bean.getName().equals(beanName)) {
				return bean;
			}
		}
		return null;
	}

	private void addBean(Bean bean) {
		beans.add(bean);
		dirty = true;
		for (PEProjectEventsAdapter listener : listeners) {
			listener.projectObjectAdded(this, OBJECT_BEAN, bean.getID());
		}
	}

	public void removeBean(Bean bean) {
		if (beans.remove(bean)) {
			dirty = true;
			for (PEProjectEventsAdapter listener : listeners) {
				listener.projectObjectDeleted(this, OBJECT_BEAN, bean.getID());
			}
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
