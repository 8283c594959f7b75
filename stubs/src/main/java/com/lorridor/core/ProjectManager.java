/* Stand-in for the host component framework (not the real host): opens the project files named by the system property
 * "lorridor.projects" (separated by the path separator); the first one opened is active. */
package com.lorridor.core;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
	public static final String PROJECTS_PROPERTY = "lorridor.projects"; //-NLS-1$

	private static ProjectManager instance;

	private final ProjectList projectList = new ProjectList();
	private final CopyOnWriteArrayList<IProjectManagerListener> listeners = new CopyOnWriteArrayList<IProjectManagerListener>();

	public static synchronized ProjectManager getDefault() {
		if (instance == null) {
			instance = new ProjectManager();
			String files = System.getProperty(PROJECTS_PROPERTY, ""); //-NLS-1$
			for (String path : files.split(File.pathSeparator)) {
				if (!path.isEmpty()) {
					try {
						instance.open(new File(path));
					} catch (Exception e) {
						System.err.println("Cannot open project " + path + ": " + e); //-NLS-1$ //-NLS-2$
					}
				}
			}
		}
		return instance;
	}

	/** Loads a project file and adds the project; it becomes active when none is. */
	public ProjectPE open(File file) throws Exception {
		ProjectPE project = ProjectFile.load(file);
		projectList.projects.add(project);
		if (projectList.activeProject == null) {
			projectList.activeProject = project;
		}
		return project;
	}

	public ProjectList getProjectList() {
		return projectList;
	}

	public ProjectPE getActiveProject() {
		return projectList.activeProject;
	}

	public void activate(ProjectPE project) {
		projectList.activeProject = project;
		for (IProjectManagerListener listener : listeners) {
			listener.projectActivated(project);
		}
	}

	public void close(ProjectPE project) {
		projectList.projects.remove(project);
		if (projectList.activeProject == project) {
			projectList.activeProject = null;
		}
		for (IProjectManagerListener listener : listeners) {
			listener.projectRemoved(project);
		}
	}

	public void addListener(IProjectManagerListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IProjectManagerListener listener) {
		listeners.remove(listener);
	}
}
