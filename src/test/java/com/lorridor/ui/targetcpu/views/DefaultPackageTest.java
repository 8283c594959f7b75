package com.lorridor.ui.targetcpu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 2: the view with no project draws the default 48-pin package of data/pins.xml. */
public class DefaultPackageTest {

	@Test
	public void noProjectShowsDefaultPackage() {
		TargetCpuView view = TestSupport.view();
		// Closing the projects after the view is open checks the fall back to the 48-pin default
		// package, indices 0 to 47.
		TestSupport.closeAllProjects();
		assertNull(view.getSelectedCpu());
		assertEquals("No processor selected", view.io.getCpuName());
		assertEquals(48, view.io.getPins().size());
		assertEquals("PTA0", view.io.getPinForIndex(0).getName());
		assertEquals("PTF7", view.io.getPinForIndex(47).getName());
	}
}
