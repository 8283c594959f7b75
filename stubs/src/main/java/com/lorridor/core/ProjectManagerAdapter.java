/* Stand-in for the host component framework (not the real host): no-op project manager listener. */
package com.lorridor.core;

public class ProjectManagerAdapter implements IProjectManagerListener {
	@Override
	public void projectRemoved(ProjectPE project) {
	}

	@Override
	public void projectActivated(ProjectPE project) {
	}
}
