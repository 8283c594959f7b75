/*
 * Drives the two popup action delegates through pairs of selectionChanged calls followed by run,
 * so only the last selection before run counts. It checks that empty, non-structured or
 * unsupported selections do nothing, except that the popup delegate logs an error for an object of
 * a kind it does not know. TEXT_SELECTION is a selection that is not empty but also not
 * structured.
 */
package com.lorridor.ui.targetcpu.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lorridor.core.ProjectPE;
import com.lorridor.ui.targetcpu.views.TargetCpuView;
import com.lorridor.ui.targetcpu.views.TestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

/** The popup delegates with an empty, a non-structured and a foreign selection. */
public class DelegatesTest {

	/**
	 * The lambda implements isEmpty, the only abstract method of ISelection, and returns false.
	 */
	private static final ISelection TEXT_SELECTION = () -> false;

	@Test
	public void removeIgnoresEmptyAndNonStructuredSelections() throws Exception {
		ProjectPE project = TestSupport.openDemo("classic.xml");
		RemoveComponentFromPeriphDelegate delegate = new RemoveComponentFromPeriphDelegate();
		Action action = new Action() {
		};
		// The returned flag is read at the end to see whether a dialog came up and was answered
		// with Cancel.
		AtomicBoolean dialog = TestSupport.pressInNextDialog("Cancel");
		// Each pair selects SCI1 first and then replaces the selection, so run sees only the
		// replacement.
		delegate.selectionChanged(action, new StructuredSelection(TestSupport.peripheral(project, "SCI1")));
		delegate.selectionChanged(action, TEXT_SELECTION);
		delegate.run(action);
		delegate.selectionChanged(action, new StructuredSelection(TestSupport.peripheral(project, "SCI1")));
		delegate.selectionChanged(action, StructuredSelection.EMPTY);
		delegate.run(action);
		// The active CPU is a structured selection, but not a peripheral this delegate removes a
		// component from.
		delegate.selectionChanged(action, new StructuredSelection(project.getActiveCpu()));
		delegate.run(action);
		// pump lets any posted UI work run before the checks.
		TestSupport.pump();
		assertFalse("no confirmation asked", dialog.getAndSet(true));
		// The project still holds only its two demo beans.
		assertEquals("[AS1, TI1]", project.getBeans().toString());
	}

	@Test
	public void popupIgnoresEmptySelectionsAndLogsOtherObjects() throws Exception {
		ProjectPE project = TestSupport.openDemo("classic.xml");
		PopupMenuActionDelegate delegate = new PopupMenuActionDelegate();
		Action action = new Action() {
		};
		List<IStatus> logged = new ArrayList<IStatus>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		TargetCpuView view = TestSupport.view();
		// The view is cleared first, so a null selected CPU afterwards shows that the delegate
		// never asked it to show one.
		view.showCpuPackage(null);
		try {
			delegate.selectionChanged(action, new StructuredSelection(project.getActiveCpu()));
			delegate.selectionChanged(action, TEXT_SELECTION);
			delegate.run(action);
			delegate.selectionChanged(action, new StructuredSelection(project.getActiveCpu()));
			delegate.selectionChanged(action, StructuredSelection.EMPTY);
			delegate.run(action);
			assertNull("the view was not asked to show a CPU", view.getSelectedCpu());
			assertEquals(0, logged.size());
			// A String is an object the delegate does not know, so run logs one error built from
			// its text.
			delegate.selectionChanged(action, new StructuredSelection("text"));
			delegate.run(action);
		} finally {
			Platform.removeLogListener(listener);
		}
		// Exactly one status was logged, and only after the unsupported selection.
		assertEquals(1, logged.size());
		assertEquals(IStatus.ERROR, logged.get(0).getSeverity());
		assertEquals("Unknown object text", logged.get(0).getMessage());
	}
}
