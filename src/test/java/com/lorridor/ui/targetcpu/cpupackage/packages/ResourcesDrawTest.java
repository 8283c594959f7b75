/*
 * Tests how ResourcesDraw fits the peripheral grid into a rectangle, and
 * ComponentResourceDecorator's error overlay, both against the classic demo project. The grid
 * needs its peripherals before anything fits. After a failed fit it answers no hit tests, but a
 * later fit into a larger rectangle still succeeds.
 */
package com.lorridor.ui.targetcpu.cpupackage.packages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.Bean;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.db.ICPUPeripheral;
import com.lorridor.ui.targetcpu.views.TestSupport;

import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/** The peripherals grid: when it fits, when it never fits; the error overlay of beans. */
public class ResourcesDrawTest {

	@Test
	public void fitsWhenCellsFitAndNeverInATinyRectangle() throws Exception {
		ProjectPE project = TestSupport.openDemo("classic.xml");
		// A 10 x 10 image only gives the GC something to measure text on; nothing drawn on it is
		// checked.
		Image image = new Image(Display.getCurrent(), 10, 10);
		GC gc = new GC(image);
		try {
			ResourcesDraw resources = new ResourcesDraw();
			// With no peripherals set, nothing fits, even in a large rectangle.
			assertFalse(resources.fitsIntoRect(new Rectangle(0, 0, 400, 400), gc));
			resources.setPeripherals(project.getHWProxy().getPeripheriesSorted(1));
			assertTrue(resources.fitsIntoRect(new Rectangle(0, 0, 400, 400), gc));
			// A 12-pixel-high rectangle cannot hold a single row of cells.
			assertFalse("not one row", resources.fitsIntoRect(new Rectangle(0, 0, 400, 12), gc));
			assertFalse("not one column at any zoom", resources.fitsIntoRect(new Rectangle(0, 0, 30, 400), gc));
			// the zoom was lowered while trying; hit testing answers nothing when it did not fit
			assertNull(resources.getPeriphFromXY(new Point(5, 5)));
			// A failed try does not stop the same large rectangle from fitting again afterwards.
			assertTrue(resources.fitsIntoRect(new Rectangle(0, 0, 400, 400), gc));
		} finally {
			gc.dispose();
			// The GC is disposed before the image it draws on.
			image.dispose();
		}
	}

	@Test
	public void beanWithErrorGetsTheOverlay() throws Exception {
		ProjectPE project = TestSupport.openDemo("classic.xml");
		Image image = new Image(Display.getCurrent(), 16, 16);
		try {
			ICPUPeripheral tpm1 = TestSupport.peripheral(project, "TPM1");
			ICPUPeripheral sci1 = TestSupport.peripheral(project, "SCI1");
			// The overlay is expected for TPM1's allocating beans, both as an array and for its
			// first bean, while SCI1's first bean and an empty array get none.
			assertTrue(ComponentResourceDecorator.decorateImage(image, tpm1.allocatedByBeans()) instanceof DecorationOverlayIcon);
			assertTrue(ComponentResourceDecorator.decorateImage(image, tpm1.allocatedByBeans()[0]) instanceof DecorationOverlayIcon);
			assertFalse(ComponentResourceDecorator.decorateImage(image, sci1.allocatedByBeans()[0]) instanceof DecorationOverlayIcon);
			assertFalse(ComponentResourceDecorator.decorateImage(image, new Bean[0]) instanceof DecorationOverlayIcon);
		} finally {
			image.dispose();
		}
	}
}
