package com.lorridor.ui.targetcpu.cpupackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.db.ICPUPeripheral;
import com.lorridor.core.db.ICpuPin;
import com.lorridor.ui.targetcpu.views.TestSupport;

import java.util.Map;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.junit.After;
import org.junit.Test;

/** Hit testing of pins and peripheral cells after a paint, at rotation 0 and 90. */
public class IOViewTest {

	private IOView io;

	@After
	public void straighten() {
		io.setRotation(0);
	}

	@Test
	public void pinsAndPeripheralCellsAreFoundWhereTheyAreDrawn() throws Exception {
		TestSupport.openDemo("classic.xml");
		io = (IOView) TestSupport.view().getViewPackage();

		TestSupport.paint(io, 800, 600);
		Rectangle body = io.getPackageRect();
		Map<Object, Point> objects = TestSupport.objectsAt(io);
		Point pin1 = TestSupport.pointOf(objects, "VDD");
		assertTrue("pin 1 on the west side", pin1.x < body.x);
		Point sci1 = TestSupport.pointOf(objects, "SCI1");
		assertTrue(body.contains(sci1));
		assertTrue(io.getObjectUnderMouse(sci1) instanceof ICPUPeripheral);
		assertEquals("VDD", ((ICpuPin) io.getObjectUnderMouse(pin1)).getName());
		assertNull(io.getObjectUnderMouse(new Point(1, 1)));

		io.setRotation(90);
		TestSupport.paint(io, 800, 600);
		body = io.getPackageRect();
		objects = TestSupport.objectsAt(io);
		pin1 = TestSupport.pointOf(objects, "VDD");
		assertTrue("pin 1 on the north side", pin1.y < body.y && pin1.x > body.x + body.width / 2);
		assertTrue(body.contains(TestSupport.pointOf(objects, "SCI1")));
		assertEquals(32, objects.keySet().stream().filter(o -> o instanceof ICpuPin).count());
	}
}
