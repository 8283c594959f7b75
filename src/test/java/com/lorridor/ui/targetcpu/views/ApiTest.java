/*
 * Exercises TargetCpuView's public accessors and its pin highlight and coloring calls against the
 * classic demo. Blinking is checked by pumping UI events for up to 2.5 seconds until both blink
 * states have been seen. The test ends by clearing the highlight and the coloring.
 */
package com.lorridor.ui.targetcpu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.CPU;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.db.ICpuPin;
import com.lorridor.ui.targetcpu.cpupackage.IPinColorInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

/** Job 16: the view's interface for other plug-ins. */
public class ApiTest {

	@Test
	public void highlightColoringAndAccessors() throws Exception {
		ProjectPE project = TestSupport.openDemo("classic.xml");
		TargetCpuView view = TestSupport.view();
		assertSame(view.io, view.getViewPackage());
		assertSame(project.getActiveCpu(), view.getSelectedCpu());
		assertEquals(project.getHWProxy().getPins(0), view.getCpuPins());
		List<String> names = new ArrayList<String>();
		view.getCpuPeripherals().forEach(p -> names.add(p.getName()));
		// The peripherals come back in alphabetical order.
		assertEquals("[ADC, ICS, IIC1, KBI1, RTC, SCI1, SCI2, SPI1, TPM1, TPM2]", names.toString());
		assertSame(project.getActiveCpu(), view.getAdapter(CPU.class));

		// The first two pins of a copy form the highlight collection, and the view keeps that same
		// collection object.
		Collection<ICpuPin> pins = new ArrayList<ICpuPin>(project.getHWProxy().getPins(0)).subList(0, 2);
		view.setPinsHighlight(pins);
		assertSame(pins, view.io.getPinsHighlight());
		// The one-argument setPinsHighlight turns blinking on; the form with false turns it off.
		assertTrue(view.io.isPinsHighlightBlinking());
		Set<Boolean> seen = new HashSet<Boolean>();
		long end = System.currentTimeMillis() + 2500;
		// The loop stops once both true and false have been read, or after 2500 ms.
		while (System.currentTimeMillis() < end && seen.size() < 2) {
			view.io.getDisplay().readAndDispatch();
			seen.add(view.io.getBlinkStatus());
		}
		assertEquals("the highlighted pins blink", 2, seen.size());
		view.setPinsHighlight(pins, false);
		assertFalse(view.io.isPinsHighlightBlinking());

		HashMap<ICpuPin, IPinColorInfo> colors = new HashMap<ICpuPin, IPinColorInfo>();
		RGB red = new RGB(255, 0, 0);
		// Every color, both area backgrounds included, is red; the following paint only shows that
		// a colored pin draws without throwing.
		colors.put(pins.iterator().next(), new IPinColorInfo() {
			public RGB getFontColor() { return red; }
			public RGB getAreaFgColor() { return red; }
			public RGB[] getAreaBgColors() { return new RGB[] { red, red }; }
			public RGB getPinNormalColor() { return red; }
			public RGB getPinHiliteColor() { return red; }
		});
		view.setPinsColoring(colors);
		TestSupport.paint(view.io, 800, 600);
		// Clearing the highlight and coloring keeps this state out of the next test, which shares
		// the view.
		view.setPinsHighlight(new ArrayList<ICpuPin>(), false);
		view.setPinsColoring(null);
	}
}
