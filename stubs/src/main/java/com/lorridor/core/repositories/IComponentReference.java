/* Stand-in for the host component framework (not the real host): reference to a component of a repository. */
package com.lorridor.core.repositories;

public interface IComponentReference {
	String getRepositoryAndNameTextUI(boolean withRepository);

	boolean isProcessor();
}
