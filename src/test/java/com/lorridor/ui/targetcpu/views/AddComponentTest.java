/*
 * Tests the view's context menu and its Add Component/Template submenu for selected peripherals of
 * the demo projects, reading each menu as a list of strings through items. Each menu is filled
 * after the peripheral is selected through the view's selection provider. Running the first
 * submenu action adds a bean, allocates the peripheral and marks the view dirty.
 */
package com.lorridor.ui.targetcpu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.ProjectPE;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

/** Job 10: "Add Component/Template" on a selected peripheral. */
public class AddComponentTest {

	/**
	 * Actions become their text, plus " (disabled)" when disabled; submenus become their text plus
	 * " >"; separators become "-"; any other item is skipped.
	 */
	private static List<String> items(MenuManager menu) {
		List<String> texts = new ArrayList<String>();
		for (IContributionItem item : menu.getItems()) {
			if (item instanceof ActionContributionItem) {
				ActionContributionItem action = (ActionContributionItem) item;
				texts.add(action.getAction().getText() + (action.getAction().isEnabled() ? "" : " (disabled)"));
			} else if (item instanceof MenuManager) {
				texts.add(((MenuManager) item).getMenuText() + " >");
			} else if (item.isSeparator()) {
				texts.add("-");
			}
		}
		return texts;
	}

	/**
	 * Selects the named peripheral of the view's current project and fills a fresh menu manager
	 * with the components that can be added to it.
	 */
	private static MenuManager submenu(TargetCpuView view, String peripheral) {
		view.myProvider.setSelection(new StructuredSelection(TestSupport.peripheral((ProjectPE) view.cpu.getProject(), peripheral)));
		MenuManager submenu = new MenuManager();
		view.fillSupportedComponentsIntoContextMenu(submenu);
		return submenu;
	}

	@Test
	public void addsTheChosenComponentToThePeripheral() throws Exception {
		ProjectPE project = TestSupport.openDemo("classic.xml");
		TargetCpuView view = TestSupport.view();
		view.myProvider.setSelection(new StructuredSelection(TestSupport.peripheral(project, "SCI2")));
		MenuManager context = new MenuManager();
		view.fillContextMenu(context);
		// The full item list is the assertion message, so a failure shows what the menu held.
		assertTrue(items(context).toString(), items(context).contains("Add Component/Template >"));

		MenuManager submenu = submenu(view, "SCI2");
		assertEquals("[AsynchroSerial [Demo], Serial_LDD [Demo], -, AsynchroSerial_9600 (template)]", items(submenu).toString());
		((ActionContributionItem) submenu.getItems()[0]).getAction().run();
		TestSupport.pump();
		// The new bean comes third in the project, after the two demo beans.
		assertEquals("AS2", project.getBeans().get(2).getName());
		assertTrue(TestSupport.peripheral(project, "SCI2").isAllocated());
		assertTrue(view.isDirty());
		TestSupport.paint(view.io, 800, 600);
		// After a repaint, the new bean is among the hit-testable objects.
		assertTrue(TestSupport.objectsAt(view.io).keySet().contains(project.getBeans().get(2)));

		// ICS offers only a disabled processor entry; RTC gets a disabled placeholder, and its
		// context menu then leaves the submenu out.
		assertEquals("[DEMO32 [Processors] (disabled)]", items(submenu(view, "ICS")).toString());
		assertEquals("[No component available for selected peripheral (disabled)]", items(submenu(view, "RTC")).toString());
		view.myProvider.setSelection(new StructuredSelection(TestSupport.peripheral(project, "RTC")));
		context = new MenuManager();
		view.fillContextMenu(context);
		assertFalse(items(context).contains("Add Component/Template >"));
	}

	@Test
	public void frozenProjectOffersNothing() throws Exception {
		// The demo is opened with frozen="false" turned into frozen="true".
		TestSupport.openDemo("classic.xml", "frozen=\"false\"", "frozen=\"true\"");
		TargetCpuView view = TestSupport.view();
		// A frozen project's submenu is empty.
		assertEquals("[]", items(submenu(view, "SCI2")).toString());
		TestSupport.openDemo("bga.xml");
		view.myProvider.setSelection(new StructuredSelection(TestSupport.peripheral((ProjectPE) view.cpu.getProject(), "SCI1")));
		MenuManager context = new MenuManager();
		view.fillContextMenu(context);
		// In the BGA demo, SCI1's context menu holds only zoom, rotate and a separator.
		assertEquals("[Zoom in, Zoom out, Rotate, -]", items(context).toString());
	}
}
