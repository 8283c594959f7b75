/* Stand-in for the host component framework (not the real host): the project interface and its events. */
package com.lorridor.core;

import com.lorridor.core.repositories.IComponentReference;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public final class PEinterface {
	private PEinterface() {
	}

	public interface IPEProject {
		void addListener(PEProjectEventsAdapter listener);

		void removeListener(PEProjectEventsAdapter listener);

		CPU getActiveCpu();

		HWProxy getHWProxy();

		/** 1 is a classic project. */
		int getPEmode();

		String getPEmodeIdentifier();

		boolean isDirty();

		void doSave(IProgressMonitor monitor);

		int promptToSaveOnClose();

		boolean isCodeGenerationFrozen();

		void addBeanAction(IComponentReference component, String peripheralName);

		void addTemplateAction(IComponentReference template, String peripheralName);

		ISchedulingRule getJobScheduleRule();
	}

	/** No-op project listener. */
	public static class PEProjectEventsAdapter {
		public void projectSaved(IPEProject project) {
		}

		public void projectChanged(IPEProject project) {
		}

		public void projectObjectAdded(IPEProject project, int objectType, String id) {
		}

		public void projectObjectDeleted(IPEProject project, int objectType, String id) {
		}

		public void projectReloaded(IPEProject project) {
		}

		public void projectIdleUpdated(ProjectPE project) {
		}

		public void projectPartiallyLoaded(IPEProject project) {
		}

		public void cpuPackageChangeStart(IPEProject project) {
		}

		public void cpuPackageChangeEnd(IPEProject project) {
		}
	}
}
