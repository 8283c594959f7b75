/* Stand-in for the host component framework (not the real host): a component of a project. */
package com.lorridor.core;

public interface IComponent {
	void setData(String key, Object value);
}
