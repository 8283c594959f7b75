/* Stand-in for the host component framework (not the real host): colour and stripe drawing. */
package com.lorridor.ui.swt;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public class GraphUtils {
	public static Color[] allocateColors(Device device, RGB[] rgbs) {
		Color[] colors = new Color[rgbs.length];
		for (int i = 0; i < rgbs.length; i++) {
			colors[i] = new Color(device, rgbs[i]);
		}
		return colors;
	}

	/**
	 * Fills the rectangle with one equal stripe per colour: horizontal bands stacked from top to
	 * bottom, or vertical bands from left to right.
	 */
	public static void drawStripes(GC gc, Rectangle rect, Color[] colors, boolean horizontal) {
		if (colors.length == 0) {
			return;
		}
		Color old = gc.getBackground();
		int size = horizontal ? rect.height : rect.width;
		for (int i = 0; i < colors.length; i++) {
			int from = size * i / colors.length;
			int to = size * (i + 1) / colors.length;
			gc.setBackground(colors[i]);
			if (horizontal) {
				gc.fillRectangle(rect.x, rect.y + from, rect.width, to - from);
			} else {
				gc.fillRectangle(rect.x + from, rect.y, to - from, rect.height);
			}
		}
		gc.setBackground(old);
	}

	public static void disposeColors(Color[] colors) {
		for (Color color : colors) {
			color.dispose();
		}
	}
}
