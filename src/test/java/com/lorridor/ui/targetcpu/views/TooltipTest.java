/*
 * Moves the mouse over objects found by hit testing and compares the view's tooltip text for a
 * pin, a peripheral, a bean and a group of beans. Hovering a peripheral must also highlight its
 * pins. An empty spot, and any spot on the default package shown with no project, give no tooltip.
 */
package com.lorridor.ui.targetcpu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.Bean;
import com.lorridor.core.ProjectPE;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.junit.Test;

/** Job 7: tooltips of pins, peripherals (their pins highlighted), a bean and several beans. */
public class TooltipTest {

	/**
	 * Sends a move with no button and no click count, then reads the tooltip the view set in
	 * response.
	 */
	private static String hover(TargetCpuView view, Point point) {
		TestSupport.mouse(view.io, SWT.MouseMove, point, 0, 0, 0);
		return view.getToolTipText();
	}

	@Test
	public void hoverShowsWhatIsUnderTheMouse() throws Exception {
		ProjectPE project = TestSupport.openDemo("classic.xml");
		TargetCpuView view = TestSupport.view();
		TestSupport.paint(view.io, 800, 600);
		Map<Object, Point> objects = TestSupport.objectsAt(view.io);

		assertEquals("Pin No.: 1, VDD\nPower supply", hover(view, TestSupport.pointOf(objects, "VDD")));
		String periph = hover(view, TestSupport.pointOf(objects, "SPI1"));
		assertEquals("Peripheral: Serial peripheral interface 1", periph);
		// The highlight must equal the peripheral's own pin list.
		assertEquals(TestSupport.peripheral(project, "SPI1").getPeripheralPins(), view.io.getPinsHighlight());
		String bean = hover(view, TestSupport.pointOf(objects, "TI1"));
		// TI1 is in error in the demo, so its tooltip carries the " - error" suffix.
		assertTrue(bean, bean.startsWith("TI1 (TimerInt) - error"));
		// The point (1, 1) is expected to hit nothing, so no tooltip is set there.
		assertNull(hover(view, new Point(1, 1)));

		project.addBeanAction(TestSupport.peripheral(project, "SCI1").getAvailableComponents(true).iterator().next(), "SCI1");
		TestSupport.pump();
		TestSupport.paint(view.io, 800, 600);
		objects = TestSupport.objectsAt(view.io);
		Point beans = null;
		// After the second SCI1 bean is added, the two beans are drawn as one Bean[] object. The
		// loop keeps the point of the last such array found.
		for (Map.Entry<Object, Point> entry : objects.entrySet()) {
			if (entry.getKey() instanceof Bean[]) {
				beans = entry.getValue();
			}
		}
		assertEquals("Multiple components:\n - AS1 (AsynchroSerial)\n - AS2 (AsynchroSerial)\nPeripheral: Serial communication interface 1",
				hover(view, beans));

		TestSupport.closeAllProjects();
		TestSupport.paint(view.io, 800, 600);
		// With every project closed, even the default package's PTA0 pin shows no tooltip.
		assertNull("no tooltip on the default package", hover(view, TestSupport.pointOf(TestSupport.objectsAt(view.io), "PTA0")));
	}
}
