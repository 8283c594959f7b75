/* Stand-in for the host component framework (not the real host): GC settings. */
package com.lorridor.ui.swt;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class GCHelper {
	/** A null rectangle resets the clipping. */
	public static void setClipping(GC gc, Rectangle rect) {
		gc.setClipping(rect);
	}

	/** A null array resets the line to solid. */
	public static void setLineDash(GC gc, int[] dashes) {
		gc.setLineDash(dashes);
	}
}
