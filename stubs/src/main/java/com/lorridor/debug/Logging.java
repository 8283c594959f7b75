/* Stand-in for the host component framework (not the real host): logging to the platform log or stderr. */
package com.lorridor.debug;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class Logging {
	public static void log(String msg, String pluginId) {
		Bundle bundle = Platform.getBundle(pluginId);
		if (bundle == null) {
			logDebug(msg, pluginId);
		} else {
			Platform.getLog(bundle).log(new Status(IStatus.INFO, pluginId, msg));
		}
	}

	public static void logDebug(String msg, String pluginId) {
		System.err.println(pluginId + ": " + msg);
	}
}
