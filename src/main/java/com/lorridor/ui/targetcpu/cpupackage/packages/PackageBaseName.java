package com.lorridor.ui.targetcpu.cpupackage.packages;

import com.lorridor.core.db.ICpuPin;
import com.lorridor.ui.targetcpu.cpupackage.IOView;
import com.lorridor.ui.targetcpu.cpupackage.IPinColorInfo;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Base class of CPU package views. Draws the CPU label and holds the rotation
 * and pin coloring settings.
 */
public abstract class PackageBaseName implements IPackageDraw {

	protected static final int RESOURCES_TO_CPU_LABEL_MARGIN = 8;	//in average character widths

	//Reference to the parent
	protected IOView ioview;

	//Shape rotation
	protected int rotation = 0;

	protected int cpuLabelXOffset;
	protected int cpuLabelTop = 0;
	protected Point cpuLabelExtent = new Point(0, 0);

	//Rectangle of the package area without pins
	protected Rectangle packageRect;

	//Rotation used for the previous draw operation
	protected int prevDrawRotation = 0;

	//Pin to colors map provided by a client. Pins without an entry get
	//default colors (see PinColorInfoDefault).
	protected HashMap<ICpuPin, IPinColorInfo> pinColors;


	public PackageBaseName(IOView ioview) {
		this.ioview = ioview;
	}


	protected void drawCPULabel(PaintEvent e) {
		// The margin is 8 average character widths, e.g. 8 * 7 = 56 pixels, raised to 20 % of the
		// package height when that is larger. packageRect must be set before this is called.
		cpuLabelXOffset = e.gc.getFontMetrics().getAverageCharWidth() *
				RESOURCES_TO_CPU_LABEL_MARGIN;
		//The offset is at least 20 % of the package height
		cpuLabelXOffset =
				Math.max(cpuLabelXOffset, (packageRect.height * 20) / 100);
		String cpuName = ioview.getCpuName();
		if (cpuName != null) {
			//Create larger font for CPU label
			Font initialFont = e.gc.getFont();
			FontData[] fontData = initialFont.getFontData();
			for (int i = 0; i < fontData.length; i++) {
				// Every FontData entry gets height 16 so the label font is larger regardless of
				// the current font's size.
				fontData[i].setHeight(16);
			}
			Font newFont = new Font(initialFont.getDevice(), fontData);
			e.gc.setFont(newFont);
			Color labelColor = new Color(null, 0, 0, 0);
			e.gc.setForeground(labelColor);
			cpuLabelExtent = e.gc.stringExtent(cpuName);
			// When the label is too wide to draw, cpuLabelTop still ends at the package bottom and
			// cpuLabelExtent keeps the measured size, so callers see a nonzero extent even though
			// nothing was drawn.
			cpuLabelTop = packageRect.y + packageRect.height;
			//Draw CPU label in the middle of the view box if it fits;
			//otherwise, skip the label drawing.
			if (cpuLabelExtent.x < packageRect.width) {
				// Places the label's bottom edge above the package bottom by half the free
				// vertical space, capped at cpuLabelXOffset. Example: height 200, label height 20,
				// offset 64 gives top = y + 200 - 20 - min(90, 64) = y + 116.
				cpuLabelTop = packageRect.y + packageRect.height
						- cpuLabelExtent.y
						- Math.min((packageRect.height - cpuLabelExtent.y) / 2,
								cpuLabelXOffset);
				e.gc.drawText(cpuName, packageRect.x
						+ (packageRect.width - cpuLabelExtent.x) / 2,
						cpuLabelTop,
						true	//Do draw transparently
				);
			}

			// The temporary font is disposed and the original restored so later drawing on the
			// same GC is unaffected.
			newFont.dispose();
			labelColor.dispose();
			e.gc.setFont(initialFont);

		} else {
			// With no CPU name the label takes no space, so all label metrics are reset to zero;
			// cpuLabelXOffset is still computed.
			cpuLabelExtent.x = cpuLabelExtent.y = cpuLabelTop = 0;
		}
	}


	/**
	 * Chooses between values for horizontal and vertical orientation of the shape.
	 */
	protected int rotatedValueInt(int valRot_0_180, int valRot_90_270) {
		// Any rotation other than exactly 0 or 180, including unexpected values, selects the
		// 90/270 value.
		switch (rotation) {
		case IOView.ROTATION_ANGLE_0:
		case IOView.ROTATION_ANGLE_180:
			return valRot_0_180;
		default:
			return valRot_90_270;
		}
	}


	protected double rotatedValueDouble(double valRot_0_180,
			double valRot_90_270) {
		switch (rotation) {
		case IOView.ROTATION_ANGLE_0:
		case IOView.ROTATION_ANGLE_180:
			return valRot_0_180;
		default:
			return valRot_90_270;
		}
	}


	public static ImageDescriptor decorateImage(Image base, Object elem) {
		return ComponentResourceDecorator.decorateImage(base, elem);
	}


	/**
	 * @return current shape rotation
	 */
	@Override
	public int getRotation() {
		return rotation;
	}


	/**
	 * @param rotation new shape rotation
	 */
	@Override
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}


	@Override
	public RGB getPackageColor() {
		//No specific package fill color
		return null;
	}


	@Override
	public boolean isPin1SignVisible() {
		return true;
	}


	@Override
	public void setPinsColoring(HashMap<ICpuPin, IPinColorInfo> pinColors) {
		this.pinColors = pinColors;
	}


    /**
     * Default pin colors used when no coloring is provided for a pin.
     */
    protected class PinColorInfoDefault implements IPinColorInfo {
        
        private ICpuPin pin;
        
        public PinColorInfoDefault(ICpuPin pin) {
            this.pin = pin;
        }
        
        @Override
        public RGB getPinNormalColor() {
            return null;
        }
        
        @Override
        public RGB getPinHiliteColor() {
            return null;
        }
     
        @Override
        public RGB getFontColor() {
            return null;
        }
        
        @Override
        public RGB getAreaFgColor() {
            return null;
        }
        
        @Override
        public RGB[] getAreaBgColors() {
        	
			if (pin != null) {
				return pin.getPinSigRoutingColors();
			} else {
	        	return null;
			}
        }
    }

	/**
	 * Returns {@link IPinColorInfo} object for passed pin by searching this
	 * with pin coloring map provided by a client.
	 * 
	 * If there is no coloring specified for the pin, default colors are
	 * returned.
	 * 
	 * See {@link #pinColors} for coloring details.
	 */
	protected IPinColorInfo getPinColoring(ICpuPin pin) {
		IPinColorInfo coloring = null;
		if (pinColors != null) {
			// A pin mapped to null is treated the same as an unmapped pin.
			coloring = pinColors.get(pin);
		}
		
		if (coloring == null) {
			// A new default object is created per call; it takes background colors from the pin's
			// signal routing colors.
			return new PinColorInfoDefault(pin);
		}
		return coloring;
	}


}
