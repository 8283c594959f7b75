/*
 * Tests clicks on the painted package. A mouse-down selects the hit object in the view's selection
 * provider and notifies the IObjectSelected contributors whose filter attributes match, while a
 * click on empty space clears the selection and notifies nobody. RecordingContributor records one
 * string per call in a static list, which is cleared before each test and before each step. The
 * test also checks TgtCpuChangePlugin attribute matching and the inspector contributor, which
 * prints only for a bean in a classic project with a CPU.
 */
package com.lorridor.ui.targetcpu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.CPU;
import com.lorridor.core.ProjectPE;
import com.lorridor.ui.targetcpu.menus.PeripheralSelectedClassicProject;

import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 8: a click selects the object and calls the IObjectSelected contributors whose filters
 * match; the plug-in's own contributor inspects a clicked bean in a classic project only.
 */
public class ClickTest {

	@Before
	public void clear() {
		// calls is static, so entries from earlier tests would otherwise still be in it.
		RecordingContributor.calls.clear();
	}

	@Test
	public void clickSelectsAndNotifiesContributors() throws Exception {
		TestSupport.openDemo("classic.xml");
		TargetCpuView view = TestSupport.view();
		TestSupport.paint(view.io, 800, 600);
		Map<Object, Point> objects = TestSupport.objectsAt(view.io);
		// Cleared again after opening and painting, so only the click's calls are recorded.
		RecordingContributor.calls.clear();

		TestSupport.mouse(view.io, SWT.MouseDown, TestSupport.pointOf(objects, "SCI2"), 1, 1, 0);
		assertEquals("SCI2", String.valueOf(((IStructuredSelection) view.myProvider.getSelection()).getFirstElement()));
		// The recorded string carries the object, the two numbers given after the point, and the
		// project name.
		assertEquals("[all selected SCI2 1 1 in ClassicDemo]", RecordingContributor.calls.toString());

		// Clicking bean AS1 makes the inspector print a line to standard output, which stdout
		// captures.
		String out = TestSupport.stdout(() -> TestSupport.mouse(view.io, SWT.MouseDown, TestSupport.pointOf(objects, "AS1"), 1, 1, 0));
		assertEquals("Inspector: AS1", out.trim());

		RecordingContributor.calls.clear();
		// (1, 1) hits nothing, so the selection is emptied and no contributor is called.
		TestSupport.mouse(view.io, SWT.MouseDown, new Point(1, 1), 1, 1, 0);
		assertTrue(view.myProvider.getSelection().isEmpty());
		assertTrue(RecordingContributor.calls.isEmpty());
	}

	@Test
	public void filtersOfContributorsAndOfTheInspector() throws Exception {
		ProjectPE classic = TestSupport.openDemo("classic.xml");
		TargetCpuView view = TestSupport.view();
		RecordingContributor.calls.clear();
		// notifyPluginsSelection reaches the contributors directly, without a click.
		view.notifyPluginsSelection("x", 3, 2);
		// In the classic project, only the unfiltered contributor is called.
		assertEquals("classic project: the wizard filter does not pass", "[all selected x 3 2 in ClassicDemo]",
				RecordingContributor.calls.toString());

		ProjectPE bga = TestSupport.openDemo("bga.xml");
		RecordingContributor.calls.clear();
		view.notifyPluginsSelection("x", 3, 2);
		view.notifyPluginsSelection("y", 1, 2);
		view.notifyPluginsSelection("z", 3, 1);
		// In the BGA project, x with 3 and 2 also passes the filtered contributor, but y (1, 2)
		// and z (3, 1) do not, so that filter needs both values.
		assertEquals("[all selected x 3 2 in BgaDemo, filtered selected x 3 2 in BgaDemo, all selected y 1 2 in BgaDemo, "
				+ "all selected z 3 1 in BgaDemo]", RecordingContributor.calls.toString());

		TgtCpuChangePlugin plugin = new TgtCpuChangePlugin("ext", "id", "name", null);
		plugin.addAttribute("mouseButton", "1");
		// A stored value matches when it is among the given values, and an absent attribute counts
		// as the empty string.
		assertTrue(plugin.hasAttribute("mouseButton", new String[] { "1", "" }));
		assertFalse(plugin.hasAttribute("mouseButton", new String[] { "3", "" }));
		assertTrue("an absent attribute matches the empty value", plugin.hasAttribute("clickCount", new String[] { "2", "" }));
		assertFalse(plugin.hasAttribute("clickCount", new String[] { "2" }));
		// With no values given, nothing matches.
		assertFalse(plugin.hasAttribute("mouseButton", new String[0]));

		PeripheralSelectedClassicProject inspector = new PeripheralSelectedClassicProject();
		CPU bgaCpu = bga.getActiveCpu();
		// The inspector prints nothing for a BGA project's bean, for an object that is not a bean,
		// or when the CPU is null.
		assertEquals("", TestSupport.stdout(() -> inspector.objectSelected(bgaCpu, bga.getBeans().get(0), 1, 1)));
		assertEquals("", TestSupport.stdout(() -> inspector.objectSelected(classic.getActiveCpu(), "not a bean", 1, 1)));
		assertEquals("", TestSupport.stdout(() -> inspector.objectSelected(null, classic.getBeans().get(0), 1, 1)));
		assertEquals("Inspector: AS1",
				TestSupport.stdout(() -> inspector.objectSelected(classic.getActiveCpu(), classic.getBeans().get(0), 1, 1)).trim());
	}
}
