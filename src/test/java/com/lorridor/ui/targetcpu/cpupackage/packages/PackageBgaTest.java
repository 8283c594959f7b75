/*
 * Checks PackageBGA's static conversions between zero-based grid indices and ball names, in which
 * a column is one or more letters and a row is a one-based number.
 */
package com.lorridor.ui.targetcpu.cpupackage.packages;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.graphics.Point;
import org.junit.Test;

/** PackageBGA's conversions between grid positions and BGA coordinates, both ways. */
public class PackageBgaTest {

	@Test
	public void columnsSkipLettersAndGoOnWithTwoLetters() {
		assertEquals("A", PackageBGA.columnToBga(0));
		assertEquals("H", PackageBGA.columnToBga(7));
		assertEquals("J", PackageBGA.columnToBga(8));
		assertEquals("Y", PackageBGA.columnToBga(19));
		assertEquals("AA", PackageBGA.columnToBga(20));
		assertEquals("BA", PackageBGA.columnToBga(40));
		assertEquals(20, PackageBGA.bgaToColumn("AA"));
		assertEquals(8, PackageBGA.bgaToColumn("J"));
	}

	@Test
	public void everyColumnReadsBackAsItself() {
		for (int column = 0; column < 400; column++) {
			// Round trips cover the first 400 columns, two-letter names included, and the message
			// names the failing column.
			assertEquals(PackageBGA.columnToBga(column), column, PackageBGA.bgaToColumn(PackageBGA.columnToBga(column)));
		}
	}

	@Test
	public void coordinatesAndGridPositions() {
		// Points are (column, row): C is column 2, and row "2" is index 1.
		assertEquals(new Point(2, 1), PackageBGA.bgaToXY("C2"));
		assertEquals(new Point(20, 11), PackageBGA.bgaToXY("AA12"));
		assertEquals("C2", PackageBGA.xyToBga(new Point(2, 1)));
		assertEquals("AA12", PackageBGA.xyToBga(new Point(20, 11)));
		assertEquals("1", PackageBGA.rowToBga(0));
		assertEquals(0, PackageBGA.bgaToRow("1"));
	}
}
