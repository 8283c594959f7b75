/* Stand-in for the host component framework (not the real host): listener of the project manager. */
package com.lorridor.core;

public interface IProjectManagerListener {
	void projectRemoved(ProjectPE project);

	void projectActivated(ProjectPE project);
}
