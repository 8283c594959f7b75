package com.lorridor.ui.targetcpu.views;

import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectPE;
import com.lorridor.ui.targetcpu.TgtCpuActivator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/** Opens the view and the demo projects as the workbench does, and lets UI jobs run. */
public class TestSupport {

	/** The Target CPU view, opened through the activator. */
	public static TargetCpuView view() {
		TargetCpuView view = (TargetCpuView) TgtCpuActivator.getDefault().getTgtCpuView();
		pump();
		return view;
	}

	/** Runs the display's events and waits for the jobs until both are idle. */
	public static void pump() {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		int idle = 0;
		while (idle < 3 && System.currentTimeMillis() < end) {
			boolean busy = false;
			while (display.readAndDispatch()) {
				busy = true;
			}
			busy |= !Job.getJobManager().isIdle();
			idle = busy ? 0 : idle + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void closeAllProjects() {
		for (ProjectPE project : ProjectManager.getDefault().getProjectList().getProjects()) {
			ProjectManager.getDefault().close(project);
		}
		pump();
	}

	/**
	 * Closes every project, then opens a fresh copy of the demo project file (classic.xml or
	 * bga.xml, as handed to the stand-in) and activates it.
	 */
	public static ProjectPE openDemo(String fileName) throws Exception {
		closeAllProjects();
		File copy = File.createTempFile("demo", ".xml");
		copy.deleteOnExit();
		Files.copy(demoFile(fileName).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ProjectPE project = ProjectManager.getDefault().open(copy);
		ProjectManager.getDefault().activate(project);
		pump();
		return project;
	}

	private static File demoFile(String fileName) {
		for (String path : System.getProperty(ProjectManager.PROJECTS_PROPERTY).split(File.pathSeparator)) {
			if (path.endsWith(File.separator + fileName)) {
				return new File(path);
			}
		}
		throw new IllegalStateException("No demo project " + fileName);
	}
}
