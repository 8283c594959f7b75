/*
 * Exercises IOView hit testing against where pins and peripheral cells land after a paint, at
 * rotation 0 and after a 90-degree rotation. It also checks that disposing the parent shell frees
 * the view's back-buffer image and ends its timer thread. The io field holds the view shared with
 * the demo, so the @After method can put its rotation back to 0 for the tests that follow.
 */
package com.lorridor.ui.targetcpu.cpupackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.db.ICPUPeripheral;
import com.lorridor.core.db.ICpuPin;
import com.lorridor.ui.targetcpu.views.TestSupport;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/** Hit testing of pins and peripheral cells after a paint, at rotation 0 and 90. */
public class IOViewTest {

	private IOView io;

	@After
	public void straighten() {
		// JUnit makes a new instance per test, so io is still null after the shell test, or when a
		// test fails before it fetches the view.
		if (io != null) {
			io.setRotation(0);
		}
	}

	@Test
	public void pinsAndPeripheralCellsAreFoundWhereTheyAreDrawn() throws Exception {
		TestSupport.openDemo("classic.xml");
		io = (IOView) TestSupport.view().getViewPackage();

		// Positions are known only after painting, so each layout is painted before objects are
		// looked up.
		TestSupport.paint(io, 800, 600);
		Rectangle body = io.getPackageRect();
		Map<Object, Point> objects = TestSupport.objectsAt(io);
		Point pin1 = TestSupport.pointOf(objects, "VDD");
		// At rotation 0, pin 1 lies left of the package body.
		assertTrue("pin 1 on the west side", pin1.x < body.x);
		Point sci1 = TestSupport.pointOf(objects, "SCI1");
		assertTrue(body.contains(sci1));
		assertTrue(io.getObjectUnderMouse(sci1) instanceof ICPUPeripheral);
		assertEquals("VDD", ((ICpuPin) io.getObjectUnderMouse(pin1)).getName());
		// (1, 1) lies outside the package and every cell, so nothing is found there.
		assertNull(io.getObjectUnderMouse(new Point(1, 1)));

		io.setRotation(90);
		TestSupport.paint(io, 800, 600);
		body = io.getPackageRect();
		objects = TestSupport.objectsAt(io);
		pin1 = TestSupport.pointOf(objects, "VDD");
		// After rotating 90 degrees, pin 1 moves above the body and into its right half.
		assertTrue("pin 1 on the north side", pin1.y < body.y && pin1.x > body.x + body.width / 2);
		assertTrue(body.contains(TestSupport.pointOf(objects, "SCI1")));
		// All 32 pins are still hit-testable after the rotation.
		assertEquals(32, objects.keySet().stream().filter(o -> o instanceof ICpuPin).count());
	}

	@Test
	public void closingTheShellReleasesTheBackBufferAndTheTimer() throws Exception {
		Shell shell = new Shell();
		// Timer threads are collected before and after the view is built, so the difference is the
		// thread this view started.
		Set<Thread> timers = timerThreads();
		IOView closed = new IOView(shell, SWT.NO_BACKGROUND);
		Set<Thread> own = timerThreads();
		own.removeAll(timers);
		TestSupport.paint(closed, 200, 100);
		// The back buffer is read from the widget data under the key the view stores it under.
		Image buffer = (Image) closed.getData("double-buffer-image");

		shell.dispose();
		assertTrue(buffer.isDisposed());
		assertEquals(1, own.size());
		Thread timer = own.iterator().next();
		// join waits at most 5 seconds for the timer thread to finish after the shell is disposed.
		timer.join(5000);
		assertFalse("the timer thread ends", timer.isAlive());
	}

	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Threads are matched by their exact name.
			if ("Target Processor timer".equals(thread.getName())) {
				timers.add(thread);
			}
		}
		return timers;
	}
}
