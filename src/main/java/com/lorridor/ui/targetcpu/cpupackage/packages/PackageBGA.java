/*
 * Draws a ball grid array package in one of three display modes: a resources view with the CPU
 * label, or a bottom or top view of the pin grid. updatePinLocations fills the grid cell
 * rectangles and one PinDrawInfo per pin, keyed by pin index. draw, drawPins, getPinFromXY and
 * getBeanFromXY then read that shared layout, so it must run first, and again after the package,
 * scale, rotation, mode or highlighted pins change. The static helpers convert between BGA strings
 * and zero-based indexes: the letters give x and the digits give y.
 */
package com.lorridor.ui.targetcpu.cpupackage.packages;

import com.lorridor.core.db.CPUPackage;
import com.lorridor.core.db.ICpuPin;
import com.lorridor.debug.Logging;
import com.lorridor.ui.swt.GCHelper;
import com.lorridor.ui.swt.GraphUtils;
import com.lorridor.ui.targetcpu.TgtCpuActivator;
import com.lorridor.ui.targetcpu.cpupackage.IOView;
import com.lorridor.ui.targetcpu.cpupackage.IPinColorInfo;
import com.lorridor.utils.NonNull;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Class responsible for drawing Ball Grid Array packages.
 */
public class PackageBGA extends PackageBaseName implements IPackageDraw {
	
	// Cpu resources to border margin:
	protected static final int RESOURCES_TO_BORDER_MARGIN = 20;
	// Ruler locations:
    private static final int RULER_SPACE_PIXELS = 32;
    /**
     * Gap between the package edge and the near end of each dashed ruler line.
     */
    private static final int RULER_LINE_TO_PACKAGE_SPACE = 16;
    private static final int RULER_LINE_TO_TEXT_OFFSET = 16;
    /**
     * Labels sit this far beyond the package edge, but drawRulers clamps them to the view.
     */
    private static final int RULER_PACKAGE_DIST = 80;
	// Pin colors:
    private static final int COLOR_PIN_UNALLOCATED = SWT.COLOR_CYAN;
    /**
     * System colour used for the ball when the pin coloring gives no custom colour.
     */
    private static final int COLOR_PIN_ALLOCATED = SWT.COLOR_YELLOW;
	// Bga related strings:
    @NonNull
    private static final String BGA_CHARS = "ABCDEFGHJKLMNPRTUVWY"; // 20 letters
    // identifiers
    @NonNull
    private static final String ID_BOTTOM_PINS = "id_bottom_pins";
    @NonNull
    private static final String ID_TOP_PINS = "id_top_pins";
	@NonNull
    private static final String ID_RESOURCES = "id_resources";
    // labels
    @NonNull
    private static final String ID_BOTTOM_PINS_LABEL = Messages.PackageBGA_LabelBottom;
    @NonNull
    private static final String ID_TOP_PINS_LABEL = Messages.PackageBGA_LabelTop;
    @NonNull
    private static final String ID_RESOURCES_LABEL = Messages.PackageBGA_LabelResources;
	// Pin image size:
    private static final int IMG_WIDTH = 16;
    private static final int IMG_HEIGHT = 16;
    /**
     * Maps each mode id to its label, for getDisplayModeLabel; ids that are not in the map give
     * null.
     */
    private Hashtable<String, String> displayModes = new Hashtable<String, String>();
    /**
     * Only the two pin modes lay out and draw pins; any other value draws no pins and finds none
     * on hit tests.
     */
    private String currentMode = ID_RESOURCES; // initial mode
    
    /**
     * Layout of one pin: pinArea is its whole grid cell, circleArea is the ball centred in that
     * cell, and hilited is taken from pinsHighlight when updatePinLocations runs.
     */
    class PinDrawInfo {
        public ICpuPin pin;
        public int index;
        public Rectangle pinArea;
        public Rectangle circleArea;
        public boolean hilited;
    }
    
    /**
     * Replaced on each updatePinLocations call; a later pin with the same index replaces the
     * earlier one.
     */
    private Hashtable<Integer, PinDrawInfo> pinsRectanglesHash = new Hashtable<Integer, PinDrawInfo>();
    /**
     * Shared cells for both axes: entry i gives the x and width of column i and the y and height
     * of row i. It stays null until a layout runs with a non-null pin collection.
     */
    private Rectangle[] precomputedCoordinates;
    /**
     * Ball diameter in pixels, capped at IMG_WIDTH; drawPins also derives its font height from it.
     */
    private int circleSize = 0;
    private double pin2pinHoriz, pin2pinVert;
    /**
     * Read only in updatePinLocations, so a new highlight set shows after the next layout.
     */
    private Collection<ICpuPin> pinsHighlight;
    private CPUPackage cpuPackage;
    
    private RGB hiliteRgbColor = IOView.PIN_COLOR_HILITE;
	
    /**
     * Registers the label of each of the three modes that getDisplayModes lists.
     */
    public PackageBGA(IOView ioview) {
    	super(ioview);
        displayModes.put(ID_RESOURCES, ID_RESOURCES_LABEL);
        displayModes.put(ID_BOTTOM_PINS, ID_BOTTOM_PINS_LABEL);
        displayModes.put(ID_TOP_PINS, ID_TOP_PINS_LABEL);
	}

    @Override
	public void draw(PaintEvent e) {
		// Both pin views draw rulers here and their pins in drawPins; the resources view draws
		// only the CPU label.
		if (ID_BOTTOM_PINS.equals(currentMode)) {
			drawRulers(e);
		} else if (ID_TOP_PINS.equals(currentMode)) {
			drawRulers(e);
		} else if (ID_RESOURCES.equals(currentMode)) {
            drawCPULabel(e);
        }
	}

    /**
     * Draws rulers with BGA row and column names around the package.
     */
    private void drawRulers(PaintEvent e) {
        // No layout has run yet, so there are no cells to label.
        if (precomputedCoordinates == null || cpuPackage == null) {
            return;
        }
        Rectangle clip = e.gc.getClipping();

        // The dash pattern {1, 3} applies only to the ruler lines and is cleared at the end.
        if (e.gc != null) {
            GCHelper.setLineDash(e.gc, new int[] {1, 3});
        }
        // Each cell index i may label a horizontal position, a vertical position or both, because
        // the cell array is as long as the larger pin count.
        for (int i = 0; i < precomputedCoordinates.length; i++) {
            // draw description
            String xStr = "";
            String yStr = "";
            boolean drawColumn = true;
            boolean drawRow = true;
            // Reversed column labels count back from the last column, as the pins do. Past the last
            // column no column label is drawn, and the count only keeps the index from going negative.
            int maxCount = Math.max(cpuPackage.horizontalPinCount, i + 1);
            // The labels at each index match where rotatePinCoords puts the pins. In top view the
            // letter axis is counted from the other end, as updatePinLocations mirrors pin x.
            switch(rotation) {
            case IOView.ROTATION_ANGLE_0:
                drawRow = i < cpuPackage.horizontalPinCount;
                drawColumn = i < cpuPackage.verticalPinCount;
                yStr = rowToBga(i);
                xStr = columnToBga(ID_TOP_PINS.equals(currentMode) ? 
                		maxCount - i - 1 : i);
                break;
            case IOView.ROTATION_ANGLE_90:
                drawRow = i < cpuPackage.verticalPinCount;
                drawColumn = i < cpuPackage.horizontalPinCount;
                yStr = columnToBga(ID_TOP_PINS.equals(currentMode) ? 
                		maxCount - i - 1 : i);
                xStr = rowToBga(cpuPackage.verticalPinCount - i - 1);
                break;
            case IOView.ROTATION_ANGLE_180:
                drawRow = i < cpuPackage.horizontalPinCount;
                drawColumn = i < cpuPackage.verticalPinCount;
                yStr = rowToBga(cpuPackage.verticalPinCount - i - 1);
                xStr = columnToBga(ID_TOP_PINS.equals(currentMode) ? 
                		i : maxCount - i - 1);
                break;
            case IOView.ROTATION_ANGLE_270:
                drawRow = i < cpuPackage.verticalPinCount;
                drawColumn = i < cpuPackage.horizontalPinCount;
                yStr = columnToBga(ID_TOP_PINS.equals(currentMode) ? 
                		i : maxCount - i - 1);
                xStr = rowToBga(i);
                break;
            }
            // Labels above and below the package at the centre of cell i, with a dashed line from
            // each label toward the package.
            if (drawRow) {
                e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
                Point ext = e.gc.textExtent(xStr);
                int xStrX = precomputedCoordinates[i].x + 
                		(precomputedCoordinates[i].width - ext.x) / 2;
                // The upper label sits RULER_PACKAGE_DIST above the package, but never above
                // RULER_SPACE_PIXELS. For example, with packageRect.y at 100 it is at y = max(32,
                // 20) = 32.
                int xStrY1 = Math.max(RULER_SPACE_PIXELS, 
                		packageRect.y - RULER_PACKAGE_DIST);
                // The lower label is kept at least half the border margin above the bottom of the
                // clip area.
                int xStrY2 = Math.min(clip.height - RESOURCES_TO_BORDER_MARGIN / 2 - ext.y, 
                		packageRect.y + packageRect.height + RULER_PACKAGE_DIST - ext.y);
                e.gc.drawString(xStr, xStrX, xStrY1, true);
                e.gc.drawString(xStr, xStrX, xStrY2, true);
                // row line:
                e.gc.drawLine(precomputedCoordinates[i].x + 
                		precomputedCoordinates[i].width / 2, 
                	xStrY1 + ext.y + RULER_LINE_TO_TEXT_OFFSET, 
                	precomputedCoordinates[i].x + 
                		precomputedCoordinates[i].width / 2, 
                	packageRect.y - RULER_LINE_TO_PACKAGE_SPACE);
                e.gc.drawLine(precomputedCoordinates[i].x + 
                		precomputedCoordinates[i].width / 2, 
                	packageRect.y + packageRect.height + RULER_LINE_TO_PACKAGE_SPACE, 
                	precomputedCoordinates[i].x + 
                		precomputedCoordinates[i].width / 2, 
                	xStrY2 - RULER_LINE_TO_PACKAGE_SPACE);
            }
            // Labels left and right of the package at the middle of cell i, placed on the same
            // rule as the top and bottom labels.
            if (drawColumn) {
                Point ext = e.gc.textExtent(yStr);
                int yStrY = precomputedCoordinates[i].y + 
                		(precomputedCoordinates[i].height - ext.y) / 2;
                int yStrX1 = Math.max(RULER_SPACE_PIXELS, 
                		packageRect.x - RULER_PACKAGE_DIST);
                int yStrX2 = Math.min(clip.width - RESOURCES_TO_BORDER_MARGIN / 2 - ext.x, 
                		packageRect.x + packageRect.width + RULER_PACKAGE_DIST - ext.x);
                e.gc.drawString(yStr, yStrX1, yStrY, true);
                e.gc.drawString(yStr, yStrX2, yStrY, true);
                // column line:
                e.gc.drawLine(yStrX1 + ext.x + RULER_LINE_TO_TEXT_OFFSET, 
                	precomputedCoordinates[i].y + 
                		precomputedCoordinates[i].height / 2, 
                	packageRect.x - RULER_LINE_TO_PACKAGE_SPACE, 
                	precomputedCoordinates[i].y + 
                		precomputedCoordinates[i].height / 2);
                e.gc.drawLine(packageRect.x + packageRect.width + RULER_LINE_TO_PACKAGE_SPACE, 
                	precomputedCoordinates[i].y + 
	        			precomputedCoordinates[i].height / 2, 
	                yStrX2 - RULER_LINE_TO_PACKAGE_SPACE, 
	            	precomputedCoordinates[i].y + 
	    				precomputedCoordinates[i].height / 2);
            }
        }
        if (e.gc != null) {
            GCHelper.setLineDash(e.gc, null);
        }
    }
    
    /**
     * Paints each laid-out pin in its cell in turn: stripes, outline, ball, pin-one mark, icon and
     * name.
     */
    @Override
	public void drawPins(PaintEvent e) {
		if (!ID_BOTTOM_PINS.equals(currentMode) && 
			!ID_TOP_PINS.equals(currentMode)) {
			return;
		}
		Font initialFont = e.gc.getFont();
		FontData []fontData = initialFont.getFontData();

		for (int i = 0; i < fontData.length; i++) {
			    // The font height is half the ball size, clamped to 4..16. For example, a ball of
			    // 16 gives 8 and a ball of 6 gives 4.
			    fontData[i].setHeight(Math.max(4, Math.min(circleSize / 2, 16)));
		}
		// This font is disposed, and the original font restored, after the loop.
		Font newFont = new Font(e.gc.getDevice(), fontData);
		e.gc.setFont(newFont);
		// Read once, so all highlighted pins blink together in one paint.
		boolean blinkStatus = ioview.getBlinkStatus();

		for(Enumeration<PinDrawInfo> it = pinsRectanglesHash.elements(); it.hasMoreElements(); ) {
			PinDrawInfo pinInfo = it.nextElement();
			
			IPinColorInfo pinColor = getPinColoring(pinInfo.pin);
			// The background stripes fill the whole cell; their colours are allocated and disposed
			// for this one pin.
			if (pinColor.getAreaBgColors() != null) {
				Color[] colors = GraphUtils.allocateColors(e.gc.getDevice(), pinColor.getAreaBgColors());
				GraphUtils.drawStripes(e.gc, pinInfo.pinArea, colors, true);
				GraphUtils.disposeColors(colors);
			}
			// An outline is drawn for a highlighted pin in the blink-on phase, or whenever the
			// coloring gives a foreground colour. That colour wins over the highlight colour, and
			// the line is 2 pixels wide only for highlighted pins.
			if ((pinInfo.hilited && blinkStatus) || pinColor.getAreaFgColor() != null) {
				RGB rgb = pinColor.getAreaFgColor();
				if (rgb == null) {
					rgb = hiliteRgbColor;
				}
				Color col = new Color(e.gc.getDevice(), rgb);
				e.gc.setForeground(col);
				e.gc.setLineWidth(pinInfo.hilited ? 2 : 1);
				e.gc.drawRectangle(pinInfo.pinArea);
				col.dispose();
			}
			// An allocated pin uses the highlight colour of its coloring, and a free pin uses the
			// normal colour.
			RGB customPinRgb = pinInfo.pin.isAllocated() ? pinColor.getPinHiliteColor() : pinColor.getPinNormalColor();
			
			if (customPinRgb != null)	{
				Color circleColor = new Color(null, customPinRgb);
				e.gc.setBackground(circleColor);
				e.gc.setForeground(circleColor);
				circleColor.dispose();
			}
			else {
				int circleColor = pinInfo.pin.isAllocated() ? 
					COLOR_PIN_ALLOCATED : COLOR_PIN_UNALLOCATED;
				e.gc.setBackground(e.display.getSystemColor(circleColor));
				e.gc.setForeground(e.display.getSystemColor(circleColor));
			}
			e.gc.fillArc(pinInfo.circleArea.x, pinInfo.circleArea.y, 
					pinInfo.circleArea.width, pinInfo.circleArea.height, 0, 360);
			// Pin A1 gets a red ring as the pin-one mark, which is why isPin1SignVisible returns
			// false.
			if ("A1".equals(pinInfo.pin.getCoords())) {
				// mark first pin
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_RED));
				e.gc.drawArc(pinInfo.circleArea.x, pinInfo.circleArea.y, 
						pinInfo.circleArea.width, pinInfo.circleArea.height, 0, 360);
			}
			
			// The icon is drawn only when the ball is at least as wide as the icon, centred on the
			// ball.
			if (pinInfo.circleArea.width >= IMG_WIDTH) {
				Image image = pinInfo.pin.getImage();
				if (image != null) {
					e.gc.drawImage(image, pinInfo.circleArea.x + (pinInfo.circleArea.width - IMG_WIDTH) / 2, 
							pinInfo.circleArea.y + (pinInfo.circleArea.height - IMG_HEIGHT) / 2);
				}
			}
			
			// The text box covers the rest of the cell below the ball, from one pixel inside the
			// left edge to 6 pixels short of the cell width.
			Rectangle textRect = new Rectangle(pinInfo.pinArea.x + 1, 
					pinInfo.circleArea.y + pinInfo.circleArea.height,
				pinInfo.pinArea.width - 6, 
				pinInfo.pinArea.height - pinInfo.circleArea.height - 
					(pinInfo.circleArea.y - pinInfo.pinArea.y));
			// The clip is narrowed to the text box so long names are cut off, then restored for
			// the next pin.
			Rectangle prevClip = e.gc.getClipping();
			GCHelper.setClipping(e.gc, textRect);
	
			e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
			Point ext = e.gc.textExtent(pinInfo.pin.getName());
			// A name narrower than the box is centred; a wider one starts at the left edge and is
			// clipped.
			if (ext.x < textRect.width) {
				ext.x = (textRect.width - ext.x) / 2;
			} else {
				ext.x = 0;
			}
			e.gc.drawString(pinInfo.pin.getName(), textRect.x + ext.x, textRect.y, true);
			GCHelper.setClipping(e.gc, prevClip);
		}
		// Restores the font so later painting on the same GC is not affected.
		e.gc.setFont(initialFont);
		newFont.dispose();
	}

    /**
     * Hit test against the ball circles only, so a click elsewhere in a cell finds nothing.
     */
    @Override
	public Object getPinFromXY(Point coordinates) {
		if (!ID_BOTTOM_PINS.equals(currentMode) && 
			!ID_TOP_PINS.equals(currentMode)) {
			return null;
		}
		for(Enumeration<PinDrawInfo> it = pinsRectanglesHash.elements(); it.hasMoreElements(); ) {
			PinDrawInfo pinInfo = it.nextElement();
			if (pinInfo.circleArea.contains(coordinates)) {
				return pinInfo.pin;
			}
		}
		return null;
	}

    /**
     * Returns the first bean that allocates the pin under the point, or null when the pin is free
     * or nothing is hit.
     */
    @Override
    public Object getBeanFromXY(Point coordinates) {
        if (!ID_BOTTOM_PINS.equals(currentMode) && 
            !ID_TOP_PINS.equals(currentMode)) {
            return null;
        }
        for(Enumeration<PinDrawInfo> it = pinsRectanglesHash.elements(); it.hasMoreElements(); ) {
        	PinDrawInfo pinInfo = it.nextElement();
            if (pinInfo.circleArea.contains(coordinates)) {
                if (pinInfo.pin.isAllocated()) {
                    return pinInfo.pin.allocatedByBeans()[0];
                }
                return null;
            }
        }
        return null;
    }

    /**
     * The pin views leave no space for resources.
     */
    @Override
    public Rectangle getSpaceForResource() {
        if (ID_BOTTOM_PINS.equals(currentMode)) {
            return new Rectangle(0, 0, 0, 0);
        } else if (ID_TOP_PINS.equals(currentMode)) {
            return new Rectangle(0, 0, 0, 0);
        } else if (ID_RESOURCES.equals(currentMode)) {
        	// A CPU label is taken as drawn when cpuLabelTop is positive; the area then ends 8
        	// pixels plus the margin above it.
        	boolean cpuLabelDrawn = cpuLabelTop > 0;
        	// The package is inset by the margin on each side, with sizes clamped at zero. For
        	// example, with package (0, 0, 200, 300) and cpuLabelTop 250 the result is (20, 20,
        	// 160, min(222, 260) = 222).
        	return new Rectangle(packageRect.x + RESOURCES_TO_BORDER_MARGIN, 
        			packageRect.y + RESOURCES_TO_BORDER_MARGIN,
					Math.max(0, packageRect.width - 2 * RESOURCES_TO_BORDER_MARGIN),
					Math.max(0, Math.min(cpuLabelDrawn ? cpuLabelTop - packageRect.y - RESOURCES_TO_BORDER_MARGIN - 8 : packageRect.height,
							packageRect.height - 2 * RESOURCES_TO_BORDER_MARGIN)));
        }
        return new Rectangle(0, 0, 0, 0);
    }

    /**
     * Computes the offsets, the pin pitch and the ball size, then builds the shared cell array and
     * a PinDrawInfo for each pin.
     */
    @Override
    public void updatePinLocations(CPUPackage cpuPackage, double pkgScale, Rectangle packageRect) {
        this.packageRect = packageRect;
        this.cpuPackage = cpuPackage;
        // Old entries are dropped even if the method returns early because there are no pins.
        pinsRectanglesHash = new Hashtable<Integer, PinDrawInfo>(0);
        
        // pin2pin distance: compute pin2edge offsets and then
        //	(width - 2*offset) / (horizontalPinCount - 1)
        int _startXoffset, _startYoffset, startXoffset, startYoffset;
        int pinWidth = (int)Math.floor(pkgScale * cpuPackage.pinWidth);
        int pinLength = (int)Math.floor(pkgScale * cpuPackage.pinLength);
        // The edge offset is twice the floor of two pin-to-edge distances plus the smaller scaled
        // pin dimension; the pin-to-edge values are used unscaled.
        _startXoffset = 2 * (int)Math.floor(
        		cpuPackage.pin2edgeHoriz + cpuPackage.pin2edgeHoriz + Math.min(pinWidth, pinLength));
        _startYoffset = 2 * (int)Math.floor(
        		cpuPackage.pin2edgeVert + cpuPackage.pin2edgeVert + Math.min(pinWidth, pinLength));
        // The argument order is swapped for y, so each axis gets its own value from the base class
        // helper for the current rotation.
        startXoffset = rotatedValueInt(_startXoffset, _startYoffset);
        startYoffset = rotatedValueInt(_startYoffset, _startXoffset);
        
        // The pitch spreads the space left between the offsets over count minus one gaps, with at
        // least one gap. The division is done in floating point: a width of 400, offset 20 and 10
        // pins gives 360 / 9 = 40.0.
        final double _pin2pinHoriz = (packageRect.width - 2 * _startXoffset) / 
        		(Math.max(1.0F, cpuPackage.horizontalPinCount - 1));
        final double _pin2pinVert = (packageRect.height - 2 * _startYoffset) / 
        		(Math.max(1.0F, cpuPackage.verticalPinCount - 1));
        pin2pinHoriz = rotatedValueDouble(_pin2pinHoriz, _pin2pinVert);
        pin2pinVert = rotatedValueDouble(_pin2pinVert, _pin2pinHoriz);
        // The ball is a third of the smaller pitch, capped at the icon width, and raised to the
        // full icon width when the pitch is at least 2.5 icon widths. A pitch of 40 gives
        // round(13.3) = 13, which is then raised to 16 because 40 >= 40.
        circleSize = (int)Math.round(Math.min(pin2pinHoriz, pin2pinVert) / 3);
        circleSize = Math.min(IMG_WIDTH, circleSize);
        if (circleSize < IMG_WIDTH && Math.min(pin2pinHoriz, pin2pinVert) >= IMG_WIDTH * 2.5) {
            circleSize = IMG_WIDTH;
        }
        final Collection<ICpuPin> pins = ioview.getPins();
        // Without pins the previous cell array is kept and the hash stays empty.
        if (pins == null) {
        	return;
        }
        // recompute pins:
        precomputedCoordinates = computePinBGARectangles(Math.max(cpuPackage.horizontalPinCount, 
        		cpuPackage.verticalPinCount), packageRect, startXoffset, startYoffset);
        // A pin whose coordinates fall outside the cell array throws here. The loop stops, pins
        // already placed keep their entries, and the error is logged.
        try {
        	for(ICpuPin pin : pins) {
        		PinDrawInfo pinInfo = new PinDrawInfo();
            		pinInfo.index = pin.getIndex();
            		pinInfo.pin = pin;
            		// The snapshot is taken now; drawPins does not consult pinsHighlight.
            		if (pinsHighlight != null) {
            			pinInfo.hilited = pinsHighlight.contains(pinInfo.pin);
            		}
            		// The pin is mirrored in x for top view before rotation, in step with the
            		// mirrored ruler letters.
            		Point pinXY = bgaToXY(pin.getCoords());
            		if (ID_TOP_PINS.equals(currentMode)) {
            			pinXY.x = cpuPackage.horizontalPinCount - pinXY.x - 1;
            		}
                    // The cell comes from the x entry for its horizontal span and the y entry for
                    // its vertical span.
                    pinXY = rotatePinCoords(pinXY);
                    // compute box with pin:
                    Rectangle pinArea = new Rectangle(precomputedCoordinates[pinXY.x].x, 
                    		precomputedCoordinates[pinXY.y].y, 
                    		precomputedCoordinates[pinXY.x].width, 
					        precomputedCoordinates[pinXY.y].height);
					// The ball is centred in the cell. For example, a cell at x 39 with width 40
					// and a ball of 16 puts the ball at x 39 + 20 - 8 = 51.
					Rectangle pinRect = new Rectangle( 
					        pinArea.x + pinArea.width / 2 - Math.round(circleSize / 2f), 
					        pinArea.y + pinArea.height / 2 - Math.round(circleSize / 2f), 
					        circleSize, circleSize);
					pinInfo.circleArea = pinRect;
					pinInfo.pinArea = pinArea;
					pinsRectanglesHash.put(new Integer(pin.getIndex()), pinInfo);
                }
        } catch (ArrayIndexOutOfBoundsException ex) {
            // Only the first failing pin is reported, because the loop has ended.
            Logging.logDebug(Messages.PackageBGA_ExceptionErrorMessage, "com.freescale.lorridor.ui.targetcpu");
            TgtCpuActivator.logError(ex);
        }
    }
    
	/**
	 * Cell i runs from where cell i - 1 ended to round(start + (i + 1) * pitch) - 1, so rounding
	 * never builds up gaps. The start is half a pitch before the first pin centre: with x 0,
	 * offset 20 and pitch 40, cell 0 is (0, 39 wide) and cell 1 starts at 39.
	 */
	private Rectangle[] computePinBGARectangles(int pinCount, Rectangle packageRect, 
        int startXoffset, int startYoffset) {
		final Rectangle[] precomputedCoordinates = new Rectangle[pinCount];
		float xCoord = (float)(packageRect.x + startXoffset - pin2pinHoriz / 2);
		float yCoord = (float)(packageRect.y + startYoffset - pin2pinVert / 2);
		int nextX = (int)xCoord;
		int nextY = (int)yCoord;
		for (int i = 0; i < pinCount; i++) {
			xCoord += pin2pinHoriz;
			yCoord += pin2pinVert;
			Rectangle rect = new Rectangle(nextX, nextY, 
					Math.round(xCoord) - 1 - nextX, 
					Math.round(yCoord) - 1 - nextY);
			precomputedCoordinates[i] = rect;
			nextX = rect.x + rect.width;
			nextY = rect.y + rect.height;
		}
		return precomputedCoordinates;
	}	
    
	/**
	 * Maps unrotated grid indexes to drawn cell indexes. At 90 degrees the new x counts down from
	 * the vertical count, and at 270 the new y counts down from the horizontal count. At 180 both
	 * are reversed, and at 0 the point is copied unchanged.
	 */
	private Point rotatePinCoords(Point pinXY) {
		int x = pinXY.x;
		int y = pinXY.y;
		switch (rotation) {
		  case IOView.ROTATION_ANGLE_90:
			  x = cpuPackage.verticalPinCount - pinXY.y - 1;
			  y = pinXY.x;
			  break;
		  case IOView.ROTATION_ANGLE_180:
			  x = cpuPackage.horizontalPinCount - pinXY.x - 1;
			  y = cpuPackage.verticalPinCount - pinXY.y - 1;
			  break;
		  case IOView.ROTATION_ANGLE_270:
			  x = pinXY.y;
			  y = cpuPackage.horizontalPinCount - pinXY.x - 1;
			  break;
		}
		return new Point(x, y);
	}
	
    /**
     * Converts BGA column letters to a zero-based index using the 20-letter alphabet, which skips
     * I, O, Q, S, X and Z. Every letter except the last counts one more than its place in that
     * alphabet; for a single letter "C" the result is 2, for "AA" it is 20 and for "HA" 160. The
     * result must stay consistent with columnToBga.
     */
    public static int bgaToColumn(String bga) {
        int correction = -1;
        int result = 0;
        int charCount = BGA_CHARS.length();
        for (int index = 0; index < bga.length(); index++) {
            // Every leading letter carries a +1 (correction -1) so that "A" alone differs from "A"
            // as a prefix.
            if (index == bga.length() - 1) {
                // no correction for last digit
                correction = 0;
            }
            result = 
            	result * charCount + 
                BGA_CHARS.indexOf(bga.charAt(index)) - correction;
        }
        return result;
    }

    /**
     * The digits are one-based, so "1" gives row 0; non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int bgaToRow(String bga) {
        return Integer.parseInt(bga) - 1;
    }

    /**
     * The leading non-digits are the column letters and the rest is the row. For example, "AA12"
     * gives (20, 11), and a string without digits gives parseInt an empty string, which throws.
     */
    public static Point bgaToXY(String bgaCoords) {
        int pos;
        // skip letters:
        for (pos = 0; pos < bgaCoords.length() && 
        	!Character.isDigit(bgaCoords.charAt(pos)); pos++) {
        	// NOP
        }
        Point pnt = new Point(0, 0);
        pnt.x = bgaToColumn(bgaCoords.substring(0, pos));
        pnt.y = bgaToRow(bgaCoords.substring(pos));
        return pnt;
    }
    /**
     * Convert column number to BGA coordinates.
     */
    public static String columnToBga(int column) {
        // Letters are built from the least significant one up, and the do-while gives 0 the single
        // letter "A".
        String result = "";
        int charCount = BGA_CHARS.length();
        int correction = 0;
        do {
            int charIndex = column % charCount;
            result = BGA_CHARS.charAt(charIndex + correction) + result;
            column = column / charCount;
            // Letters above the last one are shifted down by one, undoing the +1 in bgaToColumn.
            // For example, 25 gives 25 % 20 = 5 "F", then 1 gives "A", so the result is "AF", and
            // bgaToColumn("AF") = 20 + 5 = 25.
            correction = -1;
        } while (column != 0);
        return result;
    }
    
    /**
     * The inverse of bgaToXY: column letters followed by the one-based row number.
     */
    public static String xyToBga(Point bgaCoords) {
        String result = columnToBga(bgaCoords.x);
        return result + rowToBga(bgaCoords.y);
    }

    public static String rowToBga(int row) {
        return String.valueOf(row + 1);
    }

    @Override
    public String getDisplayModeLabel(String modeId) {
        return displayModes.get(modeId);
    }

    @Override
    public String[] getDisplayModes() {
        return new String[] {
            ID_RESOURCES,
            ID_BOTTOM_PINS,
            ID_TOP_PINS};
    }
    
    /**
     * Null and the current mode are ignored; any other id, known or not, is stored and triggers a
     * redraw.
     */
    @Override
    public void setDisplayMode(String modeId) {
        if (modeId == null) return;
        if (!currentMode.equals(modeId)) {
            currentMode = modeId;
            ioview.redraw();
        }
    }

    @Override
    public String getDisplayMode() {
        return currentMode;
    }

    /**
     * The icon path is built straight from the mode id, so each mode needs an icon file of that
     * name.
     */
    @Override
	public ImageDescriptor getDisplayModeImageDescriptor(String modeId) {
        return TgtCpuActivator.getImageDescriptor("icons/" + modeId + ".gif");
	}
    
    /**
     * Space for the rulers, whatever the options.
     */
    @Override
    public int getNeededSpaceAroundPackage(int options) {
    	return RULER_SPACE_PIXELS; /* space for rulers */ 
    }

    @Override
    public void setPinsHighlight(Collection<ICpuPin> pinsHighlight) {
    	this.pinsHighlight = pinsHighlight;
    }
    
    /**
     * Only the bottom view gets a grey package colour; other modes return null.
     */
    @Override
    public RGB getPackageColor() {
    	if (ID_BOTTOM_PINS.equals(currentMode)) {
    	    return new RGB(128, 128, 128);
    	}
    	return null;
    }

    @Override
	public boolean isPin1SignVisible() {
		return false;
	}
}
