/* Stand-in for the host component framework (not the real host): the inspector; it writes the inspected bean to stdout. */
package com.lorridor.ui.inspector;

public class InspectorActivator {
	private static final InspectorActivator DEFAULT = new InspectorActivator();

	private final IInspectorPluginViewer viewer = bean -> System.out.println("Inspector: " + bean.getName()); //-NLS-1$

	public static InspectorActivator getDefault() {
		return DEFAULT;
	}

	public IInspectorPluginViewer getInspectorView() {
		return viewer;
	}
}
