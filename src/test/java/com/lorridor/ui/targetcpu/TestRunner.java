/*
 * Registered as an early-startup hook, it posts its work to the UI thread and retries every 500 ms
 * until a workbench window exists. It then finds the bundle's test classes, runs them with JUnit,
 * and prints each failure and a pass/fail count. Closing the workbench afterwards is what ends the
 * run.
 */
package com.lorridor.ui.targetcpu;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs every *Test class of the fragment on the UI thread once the workbench window is up, prints
 * "Tests: N passed, N failed" and closes the workbench.
 */
public class TestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		// earlyStartup does not run on the UI thread, so the work is posted to the display.
		display.asyncExec(this::runWhenWindowIsUp);
	}

	private void runWhenWindowIsUp() {
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
			// timerExec is called on the UI thread here, and each retry re-enters this method
			// until a window is active.
			Display.getCurrent().timerExec(500, this::runWhenWindowIsUp);
			return;
		}
		List<Class<?>> classes = new ArrayList<>();
		// The search is recursive below com/lorridor and only matches names ending in Test.class,
		// so helpers such as TestSupport and this runner are not run.
		Enumeration<URL> entries = TgtCpuActivator.getDefault().getBundle().findEntries("com/lorridor", "*Test.class", true);
		for (URL entry : Collections.list(entries)) {
			// Example: "/com/lorridor/ui/targetcpu/LifecycleTest.class" becomes
			// "com.lorridor.ui.targetcpu.LifecycleTest".
			String name = entry.getPath().substring(1).replace(".class", "").replace('/', '.');
			try {
				classes.add(Class.forName(name));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		Result result = new JUnitCore().run(classes.toArray(new Class<?>[0]));
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
		}
		int failed = result.getFailureCount();
		// The passed count is the run count minus the failures.
		System.out.println("Tests: " + (result.getRunCount() - failed) + " passed, " + failed + " failed");
		PlatformUI.getWorkbench().close();
	}
}
