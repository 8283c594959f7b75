package com.lorridor.ui.targetcpu.cpupackage;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

/**
 * Timer task that toggles pin highlight blinking: on for DELAY_ON ticks, off for DELAY_OFF ticks,
 * an 11-tick cycle.
 */
public class BlinkPinsTask extends TimerTask {
	private static final int	DELAY_ON = 7;
	private static final int	DELAY_OFF = 4;
	private static final int	DELAY_TOTAL = DELAY_ON + DELAY_OFF;
	private IOView ioView;
	private Display display;
	private int counter = 0;

	public void run() {
		if (ioView == null || 
		    display == null) {
			return;
		}
		
		// Cancel if the view or display are disposed:
		if (ioView.isDisposed() ||
		    display.isDisposed()) {
			this.cancel();
			return;
		}
		
		// If the pins are not blinking any longer:
		if (!ioView.isPinsHighlightBlinking()) {
			// Resetting makes the next blink start with the on phase.
			counter = 0;
			return;
		}
		
		// Blink status changes at the start of the cycle and after DELAY_ON ticks
		if (counter == 0 ||
		    counter == DELAY_ON) {
			// Only true at counter 0 (start of the on phase); at counter 7 it is false and the off
			// phase runs ticks 7 to 10.
			final boolean blink = counter < DELAY_ON;
			// The timer thread must not touch widgets, so the status change runs on the UI thread.
			display.asyncExec(new Runnable() {
				public void run() {
					// The view may be disposed between scheduling and running, so it is checked
					// again here.
					if (getIoView().isDisposed())
						return;
					
					getIoView().setBlinkStatus(blink);
				}
			});
		}
		
		// increment by 1, restart counter after the total delay
		counter++;
		if (counter >= DELAY_TOTAL) {
			counter = 0;
		}
	}

	public IOView getIoView() {
		return ioView;
	}

	public void setIoView(IOView ioView) {
		this.ioView = ioView;
		// The display is captured now so run can check it without asking a possibly disposed view.
		display = (ioView == null) ? null : ioView.getDisplay();
	}
}
