/* Stand-in for the host component framework (not the real host): runs code on the UI thread as a system UI job. */
package com.lorridor.ui.progress;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

public class UIJobHelper {
	public static void runUIJobSystem(Runnable runnable) {
		runUIJobSystem(runnable, null);
	}

	public static void runUIJobSystem(final Runnable runnable, Display display) {
		String name = "UI update"; //-NLS-1$
		UIJob job = (display == null) ? new RunnableJob(name, runnable) : new RunnableJob(display, name, runnable);
		job.setSystem(true);
		job.schedule();
	}

	private static class RunnableJob extends UIJob {
		private final Runnable runnable;

		RunnableJob(String name, Runnable runnable) {
			super(name);
			this.runnable = runnable;
		}

		RunnableJob(Display display, String name, Runnable runnable) {
			super(display, name);
			this.runnable = runnable;
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			runnable.run();
			return Status.OK_STATUS;
		}
	}
}
