/*
 * Checks, inside a running platform, that the activator's bundle is active under the plug-in id,
 * that its two logging helpers reach platform log listeners with the expected plug-in, severity
 * and message, and that an icon path resolves to a loadable image. The listener is registered only
 * around the two logging calls, which keeps the window small in which other log entries could add
 * to the count.
 */
package com.lorridor.ui.targetcpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** Job 1: Eclipse starts the activator; logging reaches the platform log; icons are found. */
public class LifecycleTest {

	@Test
	public void startedPluginLogsAndFindsIcons() {
		TgtCpuActivator plugin = TgtCpuActivator.getDefault();
		assertEquals(TgtCpuActivator.PLUGIN_ID, plugin.getBundle().getSymbolicName());
		assertEquals(Bundle.ACTIVE, plugin.getBundle().getState());

		List<IStatus> logged = new ArrayList<IStatus>();
		// The listener collects every status the platform log receives while it is registered,
		// whatever plug-in sent it.
		ILogListener listener = (status, pluginId) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			TgtCpuActivator.logAppend(IStatus.WARNING, "test warning");
			TgtCpuActivator.logError(new IllegalStateException("test error"));
		} finally {
			// Removing it in finally keeps later tests from feeding this list even when a logging
			// call throws.
			Platform.removeLogListener(listener);
		}
		assertEquals(2, logged.size());
		assertEquals(TgtCpuActivator.PLUGIN_ID, logged.get(0).getPlugin());
		assertEquals("test warning", logged.get(0).getMessage());
		assertEquals(IStatus.ERROR, logged.get(1).getSeverity());
		// The error helper is expected to use the exception's toString as the message: class name,
		// colon, text.
		assertEquals("java.lang.IllegalStateException: test error", logged.get(1).getMessage());

		// With false, createImage returns null instead of a default image when the resource cannot
		// be loaded, so the null check really tests that the icon was found.
		Image image = TgtCpuActivator.getImageDescriptor("icons/zi.gif").createImage(false, Display.getCurrent());
		assertNotNull(image);
		assertEquals(16, image.getBounds().width);
		// The image holds an operating system resource, so it is disposed explicitly.
		image.dispose();
	}
}
