/* Stand-in for the host component framework (not the real host): header of a component template. */
package com.lorridor.core;

import com.lorridor.core.repositories.IComponentReference;

public interface IComponentHeader {
	String getType();

	String getTypeForUI();

	IComponentReference getComponentReference();
}
