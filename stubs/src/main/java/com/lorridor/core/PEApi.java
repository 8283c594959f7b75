/* Stand-in for the host component framework (not the real host): ids of the host's parts. */
package com.lorridor.core;

public class PEApi {
	public static String getProjectViewId() {
		return "com.lorridor.host.projectPanel"; //-NLS-1$
	}
}
