/* Stand-in for the host component framework (not the real host): zoomable control. */
package com.lorridor.ui.swt.widgets;

public interface IZoomIncrement {
	void incrementZoom();

	void decrementZoom();

	void applyZoom();
}
