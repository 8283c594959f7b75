/*
 * Checks "Remove components" in the view's context menu. Cancel in the confirmation dialog keeps
 * the beans; OK removes every bean of the selected peripheral. A peripheral with no beans opens no
 * dialog at all. Menus are driven by raw SWT events through choose, and dialogs are answered by
 * timers set up by TestSupport.pressInNextDialog.
 */
package com.lorridor.ui.targetcpu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.ProjectPE;
import com.lorridor.core.db.ICPUPeripheral;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.Test;

/** Job 11: "Remove components" in the view's context menu on a selected peripheral. */
public class RemoveComponentsTest {

	/** Shows the control's context menu and selects the item with the given text. */
	static void choose(Menu menu, String text) {
		// Sending SWT.Show first lets any listener that fills the menu when it is shown add its
		// items before they are searched.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			if (text.equals(item.getText())) {
				item.notifyListeners(SWT.Selection, new Event());
				// Hide follows the selection, as when a real menu closes after a click.
				menu.notifyListeners(SWT.Hide, new Event());
				return;
			}
		}
		// No matching item fails the test and names the text that was looked for.
		throw new AssertionError("No menu item " + text);
	}

	@Test
	public void removesEveryBeanOfThePeripheralAfterConfirmation() throws Exception {
		ProjectPE project = TestSupport.openDemo("classic.xml");
		TargetCpuView view = TestSupport.view();
		ICPUPeripheral sci1 = TestSupport.peripheral(project, "SCI1");
		project.addBeanAction(sci1.getAvailableComponents(true).iterator().next(), "SCI1");
		TestSupport.pump();
		// The demo's AS1 plus the bean just added give SCI1 two beans.
		assertEquals(2, sci1.allocatedByBeans().length);

		view.myProvider.setSelection(new StructuredSelection(sci1));
		// The timer must be armed before the menu is chosen. The confirmation dialog runs its own
		// event loop, and the timer presses Cancel from inside it.
		AtomicBoolean cancelled = TestSupport.pressInNextDialog("Cancel");
		choose(view.io.getMenu(), "Remove components");
		assertTrue(cancelled.get());
		assertEquals(2, sci1.allocatedByBeans().length);

		AtomicBoolean confirmed = TestSupport.pressInNextDialog("OK");
		choose(view.io.getMenu(), "Remove components");
		TestSupport.pump();
		assertTrue(confirmed.get());
		assertFalse(sci1.isAllocated());
		// Only TI1 remains, so both SCI1 beans were removed.
		assertEquals("[TI1]", project.getBeans().toString());
		TestSupport.paint(view.io, 800, 600);
		assertFalse(TestSupport.objectsAt(view.io).keySet().stream().anyMatch(o -> String.valueOf(o).startsWith("AS")));

		ICPUPeripheral rtc = TestSupport.peripheral(project, "RTC");
		view.myProvider.setSelection(new StructuredSelection(rtc));
		AtomicBoolean dialog = TestSupport.pressInNextDialog("OK");
		choose(view.io.getMenu(), "Remove components");
		TestSupport.pump();
		// getAndSet(true) reads false when no dialog was pressed. Setting the flag also stops the
		// pending timer, so it cannot press a later dialog.
		assertFalse("no dialog for a peripheral with no component", dialog.getAndSet(true));
		assertEquals("[TI1]", project.getBeans().toString());
	}
}
