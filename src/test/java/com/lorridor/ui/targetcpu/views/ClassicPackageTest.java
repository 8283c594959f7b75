package com.lorridor.ui.targetcpu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.Bean;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.db.ICPUPeripheral;
import com.lorridor.core.db.ICpuPin;

import java.util.Map;

import org.eclipse.swt.graphics.Point;
import org.junit.Test;

/** Job 3: the active project's CPU in its classic package, with pins, peripherals and beans. */
public class ClassicPackageTest {

	@Test
	public void activeProjectCpuIsDrawn() throws Exception {
		ProjectPE project = TestSupport.openDemo("classic.xml");
		TargetCpuView view = TestSupport.view();
		assertSame(project.getActiveCpu(), view.getSelectedCpu());
		assertEquals("DEMO32-QFP32", view.io.getCpuName());

		TestSupport.paint(view.io, 800, 600);
		Map<Object, Point> objects = TestSupport.objectsAt(view.io);
		assertEquals(32, objects.keySet().stream().filter(o -> o instanceof ICpuPin).count());
		// Ten peripheral cells, one per peripheral of the CPU.
		assertEquals(10, objects.keySet().stream().filter(o -> o instanceof ICPUPeripheral).count());
		// the allocating beans are found at their peripheral cells and at the icons of their pins
		Point as1 = TestSupport.pointOf(objects, "AS1");
		Point ti1 = TestSupport.pointOf(objects, "TI1");
		assertTrue(view.io.getObjectUnderMouse(as1) instanceof Bean);
		assertTrue(view.io.getObjectUnderMouse(ti1) instanceof Bean);
		// At a 2 pixel step a 16 x 16 area holds 8 x 8 = 64 samples, so the threshold of 128 is
		// two such areas.
		long beanPlaces = 0;
		for (int y = 0; y < 600; y += 2) {
			for (int x = 0; x < 800; x += 2) {
				// Bean 0 is AS1.
				if (view.io.getObjectUnderMouse(new Point(x, y)) == project.getBeans().get(0)) {
					beanPlaces++;
				}
			}
		}
		// SCI1 cell plus the icons of PTB0 and PTB1: more than one 16 x 16 area
		assertTrue(beanPlaces > 8 * 8 * 2);
	}
}
