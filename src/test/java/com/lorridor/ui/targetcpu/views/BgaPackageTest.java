/*
 * Tests the BGA demo in TargetCpuView: its three display modes as actions in the view menu and
 * toolbar, what each mode draws and where balls land, and the column letters the top-view ruler
 * prints. find locates a text in the painted pixels by drawing it in black on a scratch image and
 * then scanning for the same ink. Both tests leave the view in resources mode.
 */
package com.lorridor.ui.targetcpu.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.db.ICpuPin;
import com.lorridor.ui.targetcpu.test.TestPackage;

import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/** Job 4: a BGA package with its display modes in the view menu and toolbar. */
public class BgaPackageTest {

	@Test
	public void bgaPackageAndDisplayModes() throws Exception {
		TestSupport.openDemo("bga.xml");
		TargetCpuView view = TestSupport.view();
		assertEquals("DEMO64-BGA36", view.io.getCpuName());
		// displayModesActions follows this order: index 0 is resources, 1 is bottom and 2 is top.
		assertArrayEquals(new String[] { "id_resources", "id_bottom_pins", "id_top_pins" }, view.io.getDisplayModes());
		assertEquals(3, view.displayModesActions.size());
		IAction bottom = view.displayModesActions.get(1);
		assertEquals("Bottom view", bottom.getText());
		assertNotNull(bottom.getImageDescriptor());
		// Finding the actions by mode id shows they were contributed under those ids.
		assertNotNull(view.getViewSite().getActionBars().getToolBarManager().find("id_top_pins"));
		assertNotNull(view.getViewSite().getActionBars().getMenuManager().find("id_top_pins"));
		assertEquals("Resources", view.displayModesActions.get(0).getText());
		assertEquals("Top view", view.displayModesActions.get(2).getText());
		assertTrue(view.displayModesActions.get(0).isChecked());

		// resources mode: peripheral cells, no balls
		TestSupport.paint(view.io, 800, 600);
		Map<Object, Point> objects = TestSupport.objectsAt(view.io);
		assertNotNull(TestSupport.pointOf(objects, "SCI1"));
		// The resources mode draws no balls, so no pin is hit-testable.
		assertEquals(0, objects.keySet().stream().filter(o -> o instanceof ICpuPin).count());

		bottom.run();
		assertEquals("id_bottom_pins", view.io.getDisplayMode());
		assertTrue(bottom.isChecked());
		// Running one mode action unchecks the others.
		assertTrue(!view.displayModesActions.get(0).isChecked());
		TestSupport.paint(view.io, 800, 600);
		objects = TestSupport.objectsAt(view.io);
		// All 36 balls of the 6 x 6 grid are drawn.
		assertEquals(36, objects.keySet().stream().filter(o -> o instanceof ICpuPin).count());
		Point a1 = TestSupport.pointOf(objects, "VDD");
		Point b1 = TestSupport.pointOf(objects, "VSS");
		Point a2 = TestSupport.pointOf(objects, "PTA0");
		// In the bottom view, B1 (VSS) lies right of A1 (VDD) within 4 pixels of the same height,
		// and A2 (PTA0) lies below A1.
		assertTrue("columns run left to right", b1.x > a1.x && Math.abs(b1.y - a1.y) < 4);
		assertTrue("rows run top to bottom", a2.y > a1.y);

		view.displayModesActions.get(2).run();
		TestSupport.paint(view.io, 800, 600);
		objects = TestSupport.objectsAt(view.io);
		// The top view flips left and right, so B1 moves left of A1.
		assertTrue("the top view mirrors the columns", TestSupport.pointOf(objects, "VSS").x < TestSupport.pointOf(objects, "VDD").x);
		view.displayModesActions.get(0).run();

		TestPackage.testValuesBGA(view.io, null);
		assertEquals(81, view.io.getPins().size());
		// C2 is grid column 2, row index 1, as in PackageBGA's conversions.
		assertEquals("C2", view.io.getPinForIndex(10).getCoords());
	}

	@Test
	public void topViewRulerNamesTheMirroredColumnsOfATallGrid() throws Exception {
		// 6 columns, 8 rows
		TestSupport.openDemo("bga.xml", "verticalPinCount=\"6\"", "verticalPinCount=\"8\"");
		TargetCpuView view = TestSupport.view();
		view.io.setDisplayMode("id_top_pins");
		try {
			ImageData pixels = TestSupport.paint(view.io, 800, 600);
			// Only the pixels above the package body's top edge, where the ruler is drawn, are
			// searched.
			int above = view.io.getPackageRect().y;
			Point a = find(pixels, "A", above);
			assertNotNull("column A is named on the ruler", a);
			// Column A's label must be within 16 pixels, horizontally, of the VDD ball at A1.
			assertTrue("above pin A1", Math.abs(a.x - TestSupport.pointOf(TestSupport.objectsAt(view.io), "VDD").x) < 16);
			// Six columns end at F; a G would appear only if the ruler labelled more columns than
			// the grid has.
			assertNull("there is no column G", find(pixels, "G", above));
		} finally {
			view.io.setDisplayMode("id_resources");
		}
	}

	/** Where the text, drawn black as the ruler draws it, shows in the pixels above the given y; null if nowhere. */
	private static Point find(ImageData pixels, String text, int above) {
		Image image = new Image(Display.getCurrent(), 60, 40);
		GC gc = new GC(image);
		// The text extent is the size of the template box compared at each place.
		Point ext = gc.textExtent(text);
		// Filling the image first gives the template a uniform paper color, which is then read
		// from pixel (0, 0).
		gc.fillRectangle(image.getBounds());
		gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		// With transparency on, only the glyph strokes are drawn over the paper.
		gc.drawString(text, 0, 0, true);
		gc.dispose();
		ImageData glyph = image.getImageData();
		image.dispose();
		// only the ink counts: the ruler line may cross the text's box
		int paper = glyph.getPixel(0, 0);
		// The scan keeps the whole text box above the given y and inside the painted width.
		for (int y = 0; y + ext.y <= above; y++) {
			for (int x = 0; x + ext.x <= pixels.width; x++) {
				boolean same = true;
				for (int j = 0; same && j < ext.y; j++) {
					for (int i = 0; same && i < ext.x; i++) {
						// Paper pixels of the template match anything; ink pixels must equal the
						// painted pixel value at the same offset.
						same = glyph.getPixel(i, j) == paper || pixels.getPixel(x + i, y + j) == glyph.getPixel(i, j);
					}
				}
				if (same) {
					// The result is the top-left corner of the first match, scanning row by row.
					return new Point(x, y);
				}
			}
		}
		return null;
	}
}
