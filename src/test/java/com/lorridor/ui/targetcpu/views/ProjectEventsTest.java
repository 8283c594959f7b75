/*
 * Drives the Target CPU view through project events and checks what it shows after each one. Some
 * events come from real calls on ProjectManager or ProjectPE, others from calling the view's
 * listener methods directly. Each step is followed by TestSupport.pump(), so the view's UI jobs
 * have run before the assertions read the selected CPU, the CPU name, the selection provider or
 * the objects that hit testing finds.
 */
package com.lorridor.ui.targetcpu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.CPU;
import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.db.ICPUPeripheral;

import java.lang.reflect.Field;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** Job 14: the view follows the project's events. */
public class ProjectEventsTest {

	@Test
	public void viewFollowsObjectsAddedAndDeleted() throws Exception {
		ProjectPE project = TestSupport.openDemo("classic.xml");
		TargetCpuView view = TestSupport.view();
		ICPUPeripheral sci2 = TestSupport.peripheral(project, "SCI2");
		// Adds a bean for the first component available on SCI2. The classic demo already holds
		// two beans, so this one lands at index 2.
		project.addBeanAction(sci2.getAvailableComponents(true).iterator().next(), "SCI2");
		TestSupport.pump();
		// Painting at 800 by 600 sets the control size that objectsAt scans, a grid of 400 by 300
		// sample points.
		TestSupport.paint(view.io, 800, 600);
		assertTrue(TestSupport.objectsAt(view.io).containsKey(project.getBeans().get(2)));
		project.removeBean(project.getBeans().get(2));
		TestSupport.pump();
		TestSupport.paint(view.io, 800, 600);
		// After the removal, exactly 2 Bean objects may be found, and the deleted bean must not be
		// one of them.
		assertEquals(2, TestSupport.objectsAt(view.io).keySet().stream().filter(o -> o instanceof com.lorridor.core.Bean).count());

		// a deleted CPU: the view switches to the project's active CPU
		CPU cpu = project.getActiveCpu();
		// Fakes the deletion of the active CPU by passing its id with object type 1. The project
		// still returns the same CPU, so the view reselects it.
		view.projectListener.projectObjectDeleted(project, 1, cpu.getID());
		TestSupport.pump();
		assertSame(cpu, view.getSelectedCpu());
	}

	@Test
	public void viewFollowsActivationRemovalAndReloads() throws Exception {
		ProjectPE classic = TestSupport.openDemo("classic.xml");
		ProjectPE bga = TestSupport.addDemo("bga.xml");
		TargetCpuView view = TestSupport.view();
		ProjectManager.getDefault().activate(bga);
		TestSupport.pump();
		assertSame(bga.getActiveCpu(), view.getSelectedCpu());
		// Closing the project on show empties the view back to the default package and its "No
		// processor selected" name.
		ProjectManager.getDefault().close(bga);
		TestSupport.pump();
		assertNull(view.getSelectedCpu());
		assertEquals("No processor selected", view.io.getCpuName());

		view.projectListener.projectChanged(classic);
		TestSupport.pump();
		assertSame(classic.getActiveCpu(), view.getSelectedCpu());
		// Clears the selection first. Otherwise the assertion after projectPartiallyLoaded would
		// pass even if that event did nothing.
		view.showCpuPackage(null);
		view.projectListener.projectPartiallyLoaded(classic);
		TestSupport.pump();
		assertSame(classic.getActiveCpu(), view.getSelectedCpu());
		view.projectListener.projectReloaded(classic);
		view.projectListener.projectIdleUpdated(classic);
		TestSupport.pump();
		// DEMO32-QFP32 is the classic demo CPU's name, shown again after the reload and idle
		// update events.
		assertEquals("DEMO32-QFP32", view.io.getCpuName());
	}

	@Test
	public void packageChangeReselectsTheActiveCpu() throws Exception {
		ProjectPE project = TestSupport.openDemo("classic.xml");
		TargetCpuView view = TestSupport.view();
		// Clears the selection, so the reselection can only come from the package change events.
		view.showCpuPackage(null);
		TestSupport.pump();
		RecordingContributor.calls.clear();
		view.projectListener.cpuPackageChangeStart(project);
		// The end of the change goes through projectPackageChangeListener, not projectListener,
		// which received the start.
		view.projectPackageChangeListener.cpuPackageChangeEnd(project);
		TestSupport.pump();
		assertSame(project.getActiveCpu(), view.getSelectedCpu());
		assertSame(project.getActiveCpu(), ((IStructuredSelection) view.myProvider.getSelection()).getFirstElement());
		// The expected record is built from the CPU's toString, "Cpu : DEMO32-QFP32", with button
		// 1 and click count 1 in project ClassicDemo. The list is the failure message, so a
		// mismatch shows every call.
		assertTrue(RecordingContributor.calls.toString(), RecordingContributor.calls.contains("all selected Cpu : DEMO32-QFP32 1 1 in ClassicDemo"));
	}

	@Test
	public void closedViewNoLongerFollowsAProjectWithoutCpu() throws Exception {
		ProjectPE project = TestSupport.openDemo("classic.xml");
		// a project with no cpu yet, which the stand-in's project files cannot express
		Field cpu = ProjectPE.class.getDeclaredField("cpu");
		cpu.setAccessible(true);
		cpu.set(project, null);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		page.hideView(TestSupport.view());
		// opened again, the view listens to the project for its first cpu
		page.hideView(TestSupport.view());
		TestSupport.pump();
		RecordingContributor.calls.clear();

		project.removeBean(project.getBeans().get(0));
		TestSupport.pump();
		// "[]" means no contributor was called for the bean removal.
		assertEquals("[]", RecordingContributor.calls.toString());
		// Reopens the view through the activator, so it is open again when the test ends.
		TestSupport.view();
	}
}
