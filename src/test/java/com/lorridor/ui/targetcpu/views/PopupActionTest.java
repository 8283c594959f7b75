package com.lorridor.ui.targetcpu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lorridor.core.PEApi;
import com.lorridor.core.ProjectPE;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * Jobs 12 and 13: the popup action on a CPU in the project panel opens the view on that CPU;
 * selecting an enabled CPU in the panel shows its package.
 */
public class PopupActionTest {

	/**
	 * The tree viewer of the host's project panel; findView gives null if the panel is not open,
	 * and then this throws a NullPointerException.
	 */
	private static TreeViewer panel() {
		IViewPart panel = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(PEApi.getProjectViewId());
		return (TreeViewer) panel.getSite().getSelectionProvider();
	}

	@Test
	public void popupActionOnACpuShowsIt() throws Exception {
		// a disabled CPU, which selecting it in the panel alone does not show
		ProjectPE bga = TestSupport.openDemo("bga.xml", "enabled=\"true\"", "enabled=\"false\"");
		TargetCpuView view = TestSupport.view();
		// Shows no CPU first, so the later assertions can only pass through the popup action.
		view.showCpuPackage(null);
		TestSupport.pump();
		TreeViewer panel = panel();
		// Refreshed so the tree holds the newly opened project's CPU before it is selected.
		panel.refresh();
		panel.setSelection(new StructuredSelection(bga.getActiveCpu()));
		RemoveComponentsTest.choose(panel.getControl().getMenu(), "Show in Target CPU view");
		TestSupport.pump();
		assertSame(bga.getActiveCpu(), view.getSelectedCpu());
		assertEquals("DEMO64-BGA36", view.io.getCpuName());
	}

	@Test
	public void selectingAnEnabledCpuInThePanelShowsIt() throws Exception {
		ProjectPE classic = TestSupport.openDemo("classic.xml");
		ProjectPE disabled = TestSupport.addDemo("bga.xml", "enabled=\"true\"", "enabled=\"false\"");
		// The same file unchanged gives a second project whose CPU is enabled.
		ProjectPE enabled = TestSupport.addDemo("bga.xml");
		TargetCpuView view = TestSupport.view();
		TreeViewer panel = panel();
		panel.refresh();
		panel.setSelection(new StructuredSelection(disabled.getActiveCpu()));
		TestSupport.pump();
		// The view keeps the CPU it already showed.
		assertSame("a disabled CPU is not shown", classic.getActiveCpu(), view.getSelectedCpu());
		panel.setSelection(new StructuredSelection(enabled.getActiveCpu()));
		TestSupport.pump();
		assertSame(enabled.getActiveCpu(), view.getSelectedCpu());
		assertEquals("DEMO64-BGA36", view.io.getCpuName());
	}
}
