/*
 * Feeds small XML documents parsed with JDOM to CpuResources.loadPins and checks the pin fields
 * and their order. It also checks that a pin without a Name child fails with a
 * NullPointerException. root wraps the given Pin elements in a Pins root element.
 */
package com.lorridor.ui.targetcpu.test;

import static org.junit.Assert.assertEquals;

import com.lorridor.core.db.ICpuPin;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/** CpuResources.loadPins: pins read from XML elements; the Name child is mandatory. */
public class CpuResourcesTest {

	private static Element root(String pins) throws Exception {
		return new SAXBuilder().build(new StringReader("<Pins>" + pins + "</Pins>")).getRootElement();
	}

	@Test
	public void readsEveryPinInOrder() throws Exception {
		// Copying into an ArrayList lets the pins be indexed in the order loadPins returned them.
		List<ICpuPin> pins = new ArrayList<ICpuPin>(CpuResources.loadPins(root(
				"<Pin><Name>PTA0</Name><Hint>Port A</Hint><Index>1</Index><Coordinates>1</Coordinates></Pin>"
						+ "<Pin><Name>PTA1</Name><Index>2</Index></Pin>")));
		assertEquals(2, pins.size());
		assertEquals("PTA0", pins.get(0).getName());
		assertEquals("Port A", pins.get(0).getHint());
		assertEquals(1, pins.get(0).getIndex());
		assertEquals("1", pins.get(0).getCoords());
		assertEquals(2, pins.get(1).getIndex());
		// A missing Hint child reads as null, while the absent Coordinates child is not checked.
		assertEquals(null, pins.get(1).getHint());
	}

	@Test(expected = NullPointerException.class)
	public void pinWithoutNameIsRejected() throws Exception {
		CpuResources.loadPins(root("<Pin><Hint>no name</Hint><Index>1</Index></Pin>"));
	}
}
