/* Stand-in for the host component framework (not the real host): SWT widget helpers. */
package com.lorridor.ui.swt;

import com.lorridor.ui.swt.widgets.IZoomIncrement;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

public class SWTFactoryProxy {
	public static final SWTFactoryProxy INSTANCE = new SWTFactoryProxy();

	/** The control shows the provider's text (plain) as its tooltip when the mouse rests on it. */
	public void createHtmlTooltip(final Control control, final ITooltipProvider provider) {
		control.addListener(SWT.MouseHover, event -> {
			String text = provider.getToolTipText();
			if (!Objects.equals(text, control.getToolTipText())) {
				control.setToolTipText(text);
			}
		});
	}

	/** Ctrl + mouse wheel zooms the target in (wheel up) or out (wheel down). */
	public void createMouseWheelListenerForTargetCpu(final IZoomIncrement target, Control control) {
		control.addListener(SWT.MouseWheel, event -> {
			if ((event.stateMask & SWT.CTRL) == 0 || event.count == 0) {
				return;
			}
			if (event.count > 0) {
				target.incrementZoom();
			} else {
				target.decrementZoom();
			}
			target.applyZoom();
			event.doit = false;
		});
	}

	public Drawable getDrawable(Image image) {
		return image;
	}
}
