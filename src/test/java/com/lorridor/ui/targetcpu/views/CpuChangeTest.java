/*
 * Checks that showCpuPackage calls the IComponentChanged contributors, unfiltered first and then
 * filtered, only when the shown CPU changes, including a change to null and back.
 */
package com.lorridor.ui.targetcpu.views;

import static org.junit.Assert.assertEquals;

import com.lorridor.core.ProjectPE;

import org.junit.Test;

/** Job 9: IComponentChanged contributors are told when the shown CPU changes. */
public class CpuChangeTest {

	@Test
	public void contributorsAreToldOfAnotherCpu() throws Exception {
		TestSupport.openDemo("classic.xml");
		TargetCpuView view = TestSupport.view();
		ProjectPE bga = TestSupport.openDemo("bga.xml");
		RecordingContributor.calls.clear();
		// Opening the BGA demo already showed its CPU, so showing it again records nothing.
		view.showCpuPackage(bga.getActiveCpu());
		assertEquals("the same CPU again: no call", "[]", RecordingContributor.calls.toString());
		view.showCpuPackage(null);
		view.showCpuPackage(bga.getActiveCpu());
		// The change to null is reported as null, and the change back reports the CPU's
		// description.
		assertEquals("[all changed null, filtered changed null, all changed Cpu : DEMO64-BGA36, filtered changed Cpu : DEMO64-BGA36]",
				RecordingContributor.calls.toString());
		TestSupport.pump();
	}
}
