/* Stand-in for the host component framework (not the real host): the open projects and the active one. */
package com.lorridor.core;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectList {
	final CopyOnWriteArrayList<ProjectPE> projects = new CopyOnWriteArrayList<ProjectPE>();
	ProjectPE activeProject;

	public Collection<ProjectPE> getProjects() {
		return projects;
	}

	public ProjectPE getActiveProject() {
		return activeProject;
	}
}
