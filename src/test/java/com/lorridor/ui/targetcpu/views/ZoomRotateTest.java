/*
 * Runs the zoom actions taken from the view's toolbar, view menu and context menu, and also Ctrl
 * plus the mouse wheel. After each step it checks the zoom level and the scrolled area's minimum
 * size. It also checks that Rotate steps through quarter turns and back to 0, leaving any other
 * angle alone. Each test resets zoom or rotation at its end.
 */
package com.lorridor.ui.targetcpu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.junit.Test;

/** Jobs 5 and 6: zoom in and out (toolbar, menus, Ctrl + wheel) and rotation. */
public class ZoomRotateTest {

	/**
	 * Matches actions by their label text. Items that are not action contributions are skipped,
	 * and a missing label fails the test.
	 */
	static IAction action(IContributionManager manager, String text) {
		for (IContributionItem item : manager.getItems()) {
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		throw new AssertionError("No action " + text);
	}

	@Test
	public void zoomGrowsTheScrolledAreaAndNeverGoesBelowZero() throws Exception {
		TestSupport.openDemo("classic.xml");
		TargetCpuView view = TestSupport.view();
		// The client area before any zoom is the base the minimum sizes are compared to.
		Rectangle client = view.scrollComp.getClientArea();
		IAction zoomIn = action(view.getViewSite().getActionBars().getToolBarManager(), "Zoom in");
		IAction zoomOut = action(view.getViewSite().getActionBars().getMenuManager(), "Zoom out");
		MenuManager context = new MenuManager();
		// Filling a fresh MenuManager checks that the context menu offers Zoom in too.
		view.fillContextMenu(context);
		assertNotNull(action(context, "Zoom in"));

		zoomIn.run();
		zoomIn.run();
		assertEquals(2, view.zoom);
		// At zoom 2 the minimum size is 7/5 of the client area in integer arithmetic; a width of
		// 500 gives 700.
		assertEquals(client.width * 7 / 5, view.scrollComp.getMinWidth());
		assertEquals(client.height * 7 / 5, view.scrollComp.getMinHeight());

		// A wheel count of 3 with Ctrl raises the zoom by one step, not three, and -3 lowers it by
		// one.
		TestSupport.mouse(view.io, SWT.MouseWheel, new Point(10, 10), 0, 3, SWT.CTRL);
		assertEquals(3, view.zoom);
		TestSupport.mouse(view.io, SWT.MouseWheel, new Point(10, 10), 0, 3, 0);
		assertEquals("no zoom without Ctrl", 3, view.zoom);
		TestSupport.mouse(view.io, SWT.MouseWheel, new Point(10, 10), 0, -3, SWT.CTRL);
		assertEquals(2, view.zoom);

		// Four zoom-outs from level 2 stop at 0, and the minimum width returns to the client
		// width.
		for (int i = 0; i < 4; i++) {
			zoomOut.run();
		}
		assertEquals(0, view.zoom);
		assertEquals(client.width, view.scrollComp.getMinWidth());
		zoomIn.run();
		assertEquals(1, view.zoom);
		// Resets to zoom 0 and reapplies it, so the view is left unzoomed.
		view.zoom = 0;
		view.applyZoom();
	}

	@Test
	public void rotateTurnsByQuarterTurnsAndBack() throws Exception {
		TestSupport.openDemo("classic.xml");
		TargetCpuView view = TestSupport.view();
		IAction rotate = action(view.getViewSite().getActionBars().getToolBarManager(), "Rotate");
		assertEquals(0, view.io.getRotation());
		rotate.run();
		assertEquals(90, view.io.getRotation());
		TestSupport.paint(view.io, 800, 600);
		Rectangle body = view.io.getPackageRect();
		Point vdd = TestSupport.pointOf(TestSupport.objectsAt(view.io), "VDD");
		// After a quarter turn, pin 1 (VDD) is found above the package body rectangle.
		assertEquals("pin 1 turned to the north side", true, vdd.y < body.y);
		rotate.run();
		assertEquals(180, view.io.getRotation());
		rotate.run();
		assertEquals(270, view.io.getRotation());
		rotate.run();
		assertEquals(0, view.io.getRotation());
		// An angle that is not one of the four quarter turns is left unchanged by rotate(); the
		// rotation is then reset to 0.
		view.io.setRotation(45);
		view.rotate();
		assertEquals("another angle stays as it is", 45, view.io.getRotation());
		view.io.setRotation(0);
	}
}
