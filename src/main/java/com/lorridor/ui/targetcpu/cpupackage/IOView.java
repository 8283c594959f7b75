/*
 * Draws a processor package on an SWT canvas, along with its pins, a pin-1 mark, an orientation
 * sign and the resources placed around it. Each paint first fits the package into the client area,
 * which sets a scale and a target rectangle. It then builds a chamfered outline polygon and paints
 * the body. Pin and package-specific drawing is left to an IPackageDraw, classic or BGA by package
 * type, and resources are drawn by a ResourcesDraw. Outside Rap, all drawing goes to a back-buffer
 * image kept in widget data. A java.util.Timer runs a BlinkPinsTask every 100 ms while blinking is
 * on. Rotation is held both here and in the drawer.
 */
package com.lorridor.ui.targetcpu.cpupackage;

import com.lorridor.core.IComponent;
import com.lorridor.core.db.CPUPackage;
import com.lorridor.core.db.ICPUPeripheral;
import com.lorridor.core.db.ICpuPin;
import com.lorridor.ui.swt.SWTFactoryProxy;
import com.lorridor.ui.targetcpu.cpupackage.packages.IPackageDisplayMode;
import com.lorridor.ui.targetcpu.cpupackage.packages.IPackageDraw;
import com.lorridor.ui.targetcpu.cpupackage.packages.PackageBGA;
import com.lorridor.ui.targetcpu.cpupackage.packages.PackageClassic;
import com.lorridor.ui.targetcpu.cpupackage.packages.ResourcesDraw;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.runtime.Rap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Timer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * This class draws a CPU package with its pins and the resources
 * placed around it.
 */
public class IOView extends Canvas implements PaintListener, IViewCpuPackage,
		IPackageDisplayMode {

	/**
	 * Inset in pixels of the pin-1 mark from the package corner it sits in.
	 */
	public static final int PIN1_OFFSET = 8;

	@NonNull
	private static final String DOUBLE_BUFFER_IMAGE_NAME = "double-buffer-image";//$NON-NLS-1$
	public static final int PIN_LABEL_OFFSET = 2;

	/**
	 * The light edge is used for the left and top outline segments and the dark edge for the right
	 * and bottom ones. PACKAGE_COLOR is the fill when the drawer supplies no colour.
	 */
	@NonNull public static final RGB PACKAGE_DARK_EDGE = new RGB(100, 100, 100);
	@NonNull public static final RGB PACKAGE_LITE_EDGE = new RGB(200, 200, 200);
	@NonNull public static final RGB PACKAGE_COLOR = new RGB(186, 189, 182);

	/**
	 * drawPackage sets PIN_DARK_EDGE as the foreground while it fills the pin-1 mark, but the fill
	 * itself uses the red background.
	 */
	@NonNull public static final RGB PIN_DARK_EDGE = new RGB(0, 128, 128);
	@NonNull public static final RGB PIN_LITE_EDGE = new RGB(255, 255, 255);
	@NonNull public static final RGB PIN_USED_SIGN = new RGB(0, 0, 255);
	@NonNull public static final RGB PIN_COLOR = new RGB(0, 255, 255);
	
	@NonNull public static final RGB PIN_COLOR_HILITE = new RGB(255, 255, 0);

	@NonNull
	public static final RGB ALLOCATED_PIN_LINE_COLOR = new RGB(0, 0, 0);
	/**
	 * Margin per side in pixels; getPackageRectangle subtracts it twice per axis.
	 */
	public static final int XOFFSET = 30;
	public static final int YOFFSET = 30;
	/**
	 * Rotations in degrees. In updatePaintStructures, 180 and any unlisted value leave the
	 * chamfers in their source order. In mapOrientationWithRotate, an unlisted value returns the
	 * side unchanged.
	 */
	public static final int ROTATION_ANGLE_0 = 0;
	public static final int ROTATION_ANGLE_90 = 90;
	public static final int ROTATION_ANGLE_180 = 180;
	public static final int ROTATION_ANGLE_270 = 270;

	/**
	 * Null until setPins is called, and getPinForIndex returns null while it is.
	 */
	private Collection<ICpuPin> pins;

	private Collection<ICpuPin> pinsHighlight;
	private boolean pinsHighlightBlink = false;
	/**
	 * Kept here and also forwarded to the current drawer.
	 */
	private HashMap<ICpuPin, IPinColorInfo> pinColors;
	
	private Collection<ICPUPeripheral> peripherals;
	private CPUPackage cpuPackage;

	/**
	 * Pixels per package unit. getPackageRectangle recomputes it on every paint and never lets it
	 * fall below 0.01.
	 */
	private double pkgScale;

	/**
	 * Eight vertices as x,y pairs, going clockwise from the top-left chamfer: top edge 0..3, right
	 * 4..7, bottom 8..11, left 12..15.
	 */
	private int[] packagePolygon = new int[16];

	/**
	 * Rectangle of the last paint that had a package; null before that.
	 */
	private Rectangle packageRect;

	private String cpuName;

	/**
	 * The classic drawer is the default, and setPackage can replace it.
	 */
	private IPackageDraw packageDrawer = new PackageClassic(this);

	private ResourcesDraw resources = new ResourcesDraw();
	/**
	 * Also pushed to the drawer, and getRotation prefers the drawer's value.
	 */
	private int rotation = ROTATION_ANGLE_0;
	private boolean blinkStatus; //Determine, whether Pin must be highlighted or not.
	/**
	 * Non-null exactly while a blink task is scheduled. A cancelled Timer cannot be rescheduled,
	 * so uninstall clears it and install creates a fresh one.
	 */
	private Timer hiliteTimer;

	/**
	 * The canvas paints itself and also adds a KeyAdapter that overrides nothing.
	 */
	public IOView(Composite parent, int style) {
		super(parent, style);
		addPaintListener(this);
		addKeyListener(new KeyAdapter() {

		});
		// The timer starts at construction even with no highlight. The first setPinsHighlight call
		// without blinking stops it.
		installHighlightTimer();
		// Neither the back buffer nor the timer is freed with the widget. They are released on the
		// dispose event, which comes both from dispose() and from closing the parent.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				Image image = (Image) getData(DOUBLE_BUFFER_IMAGE_NAME);
				if (image != null) {
					image.dispose();
				}
				uninstallHighlightTimer();
			}
		});
	}

	/**
	 * Does nothing if a timer already runs. Otherwise it first runs the task after 100 ms and then
	 * every 100 ms, on the timer's own thread rather than the UI thread.
	 */
	private void installHighlightTimer() {
		if (hiliteTimer != null) {
			return;
		}
		
		BlinkPinsTask hiliteTask = new BlinkPinsTask();
		hiliteTask.setIoView(this);
		hiliteTimer = new Timer("Target Processor timer"); //$NON-NLS-1$
		hiliteTimer.schedule(hiliteTask, 100, 100);
	}

	private void uninstallHighlightTimer() {
		if (hiliteTimer == null) {
			return;
		}
		
		hiliteTimer.cancel();
		hiliteTimer = null;	
	}
	
	@Override
	public Point computeSize(int wHint, int hHint) {
		// A default (SWT.DEFAULT) hint takes the canvas's own preferred size.
		Point size = super.computeSize(wHint, hHint);
		// An explicit hint is doubled, so a wHint of 200 gives a width of 400.
		return new Point(wHint == SWT.DEFAULT ? size.x : wHint * 2, hHint == SWT.DEFAULT ? size.y : hHint * 2);
	}

	/**
	 * Needs pkgScale from getPackageRectangle for this paint. Each chamfer is scaled and floored,
	 * then the four are rotated so they follow the rotated corners.
	 */
	void updatePaintStructures(Rectangle rect) {

		int chamfers[];
		chamfers = new int[] { (int) Math.floor(cpuPackage.chamferLT * pkgScale),
				(int) Math.floor(cpuPackage.chamferRT * pkgScale),
				(int) Math.floor(cpuPackage.chamferRB * pkgScale),
				(int) Math.floor(cpuPackage.chamferLB * pkgScale) };

		// rotateArray with offset 1 turns {LT,RT,RB,LB} into {LB,LT,RT,RB}. At angle 0 the offset
		// is 2, so the drawn top-left corner takes the source RB chamfer.
		switch (rotation) {
			case ROTATION_ANGLE_0:
				chamfers = rotateArray(chamfers, 2);
				break;
			case ROTATION_ANGLE_90:
				chamfers = rotateArray(chamfers, 3);
				break;
			case ROTATION_ANGLE_270:
				chamfers = rotateArray(chamfers, 1);
				break;
		}


		int chamferLT = chamfers[0];
		int chamferRT = chamfers[1];
		int chamferRB = chamfers[2];
		int chamferLB = chamfers[3];

		// Each side runs between the two chamfer cuts at its ends. A zero chamfer makes the two
		// vertices at that corner coincide.
		packagePolygon[0] = rect.x + chamferLT;
		packagePolygon[1] = rect.y;
		packagePolygon[2] = rect.x + rect.width - chamferRT;
		packagePolygon[3] = rect.y;

		packagePolygon[4] = rect.x + rect.width;
		packagePolygon[5] = rect.y + chamferRT;
		packagePolygon[6] = rect.x + rect.width;
		packagePolygon[7] = rect.y + rect.height - chamferRB;

		packagePolygon[8] = rect.x + rect.width - chamferRB;
		packagePolygon[9] = rect.y + rect.height;
		packagePolygon[10] = rect.x + chamferLB;
		packagePolygon[11] = rect.y + rect.height;

		packagePolygon[12] = rect.x;
		packagePolygon[13] = rect.y + rect.height - chamferLB;
		packagePolygon[14] = rect.x;
		packagePolygon[15] = rect.y + chamferLT;
	}

	/**
	 * Moves each element offset slots to the right, wrapping at the end. The offset must not be
	 * negative, or the modulo gives a negative index.
	 */
	private static int[] rotateArray(int[] array, int offset) {

		int[] res = new int[array.length];

		for (int i = 0; i < array.length; ++i) {
			res[(i + offset) % array.length] = array[i];
		}

		return res;
	}

	public void paintControl(PaintEvent e) {

		Image image = (Image) getData(DOUBLE_BUFFER_IMAGE_NAME);
		// The buffer is recreated only when the widget size differs, and the old image is disposed
		// first.
		if (image == null || image.getBounds().width != getSize().x
				|| image.getBounds().height != getSize().y) {
			if (image != null) {
				image.dispose();
			}
			image = new Image(e.display, getSize().x, getSize().y);
			setData(DOUBLE_BUFFER_IMAGE_NAME, image);
		}

		GC imageGC = null;
		GC oldGC = null;

		// Under Rap, drawing goes straight to the event's GC. Otherwise e.gc is swapped for the
		// image GC, so every helper below paints into the buffer unchanged.
		if (!Rap.isActive()) {
			imageGC = new GC(SWTFactoryProxy.INSTANCE.getDrawable(image));
			imageGC.setBackground(e.gc.getBackground());
			imageGC.setForeground(e.gc.getForeground());
			imageGC.setFont(e.gc.getFont());

			// Clears the reused buffer using the background copied from the event GC.
			imageGC.fillRectangle(image.getBounds());

			oldGC = e.gc;
			e.gc = imageGC;
		}

		try {
			Rectangle rect = getClientArea();

			if (cpuPackage == null) {
				drawNoPackageDefined(e);
				// Returning here still runs the finally block, so the message reaches the screen.
				return;
			}

			// Must come first, because it sets pkgScale and packageRect, which the outline,
			// drawPackage and updatePinLocations all read.
			packageRect = getPackageRectangle(rect);

			updatePaintStructures(packageRect);

			drawPackage(e);

			packageDrawer.updatePinLocations(cpuPackage, pkgScale, packageRect);
			packageDrawer.draw(e);

			packageDrawer.drawPins(e);
			
			Rectangle resourceRect = packageDrawer.getSpaceForResource();

			// Resources are drawn only when they fit in the space the drawer leaves free;
			// otherwise they are skipped for this paint.
			if (resources.fitsIntoRect(resourceRect, e.gc)) {
				resources.draw(e);
			}
		} finally {
			// Restores the event GC and copies the buffer onto it. Only the image GC is disposed,
			// and the image is kept for the next paint.
			if (!Rap.isActive()) {
				e.gc = oldGC;
				e.gc.drawImage(image, 0, 0);
				imageGC.setFont(null);
				imageGC.dispose();
			}
		}
	}

	private void drawNoPackageDefined(PaintEvent e) {

		Rectangle rect = getClientArea();

		e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
		String err = "No Processor defined or project is busy";//$NON-NLS-1$

		Point extent = e.gc.textExtent(err);
		// Centres the message on the client area using the measured text extent.
		e.gc.drawText(err, rect.x + rect.width / 2 - extent.x / 2, rect.y
				+ rect.height / 2 - extent.y / 2);
	}

	/**
	 * The index is zero-based but pin indexes are one-based, so 0 finds the pin whose getIndex()
	 * is 1. The search is a linear scan and returns null when nothing matches.
	 */
	public ICpuPin getPinForIndex(int index) {
		if (pins == null) {
			return null;
		}

		index++;
		for (ICpuPin pin : pins) {
			if (pin.getIndex() == index) {
				return pin;
			}
		}

		return null;
	}

	private CPUPackage.Orientation mapOrientationWithRotate(CPUPackage.Orientation orientation) {

		// The tables are indexed by ordinal. Each one starts one side further around, so at 90 the
		// side at ordinal 0 maps to orRight.
		CPUPackage.Orientation [] orientations0 = {
				CPUPackage.Orientation.orUp, CPUPackage.Orientation.orRight,
				CPUPackage.Orientation.orDown, CPUPackage.Orientation.orLeft
		};

		CPUPackage.Orientation [] orientations90 = {
				CPUPackage.Orientation.orRight, CPUPackage.Orientation.orDown,
				CPUPackage.Orientation.orLeft, CPUPackage.Orientation.orUp
		};

		CPUPackage.Orientation [] orientations180 = {
				CPUPackage.Orientation.orDown, CPUPackage.Orientation.orLeft,
				CPUPackage.Orientation.orUp, CPUPackage.Orientation.orRight
		};

		CPUPackage.Orientation [] orientations270 = {
				CPUPackage.Orientation.orLeft, CPUPackage.Orientation.orUp,
				CPUPackage.Orientation.orRight, CPUPackage.Orientation.orDown
		};

		CPUPackage.Orientation [] orientations;

		// Reads rotation through getRotation, so the drawer's value wins over the field.
		switch (getRotation()) {
		case ROTATION_ANGLE_0:
			orientations = orientations0;
			break;
		case ROTATION_ANGLE_90:
			orientations = orientations90;
			break;
		case ROTATION_ANGLE_180:
			orientations = orientations180;
			break;
		case ROTATION_ANGLE_270:
			orientations = orientations270;
			break;
		default:
			return orientation;
		}

		return orientations[orientation.ordinal()];
	}

	private void drawPackage(PaintEvent e) {
		// The colours are created without a device and disposed at the end of this method.
		Color pkgBgColor = new Color(null, getPackageColor());
		Color pkgLiteColor = new Color(null, PACKAGE_LITE_EDGE);
		Color pkgDarkColor = new Color(null, PACKAGE_DARK_EDGE);

		e.gc.setBackground(pkgBgColor);

		e.gc.fillPolygon(packagePolygon);

		// Light segments run from bottom-left up across the top to the top-right chamfer, and dark
		// segments the rest of the way around, which gives a raised bevel.
		e.gc.setForeground(pkgLiteColor);
		e.gc.drawLine(packagePolygon[12], packagePolygon[13], packagePolygon[14], packagePolygon[15]);
		e.gc.drawLine(packagePolygon[14], packagePolygon[15], packagePolygon[0], packagePolygon[1]);
		e.gc.drawLine(packagePolygon[0], packagePolygon[1], packagePolygon[2], packagePolygon[3]);
		e.gc.drawLine(packagePolygon[2], packagePolygon[3], packagePolygon[4], packagePolygon[5]);

		e.gc.setForeground(pkgDarkColor);
		e.gc.drawLine(packagePolygon[4], packagePolygon[5], packagePolygon[6], packagePolygon[7]);
		e.gc.drawLine(packagePolygon[6], packagePolygon[7], packagePolygon[8], packagePolygon[9]);
		e.gc.drawLine(packagePolygon[8], packagePolygon[9], packagePolygon[10], packagePolygon[11]);
		e.gc.drawLine(packagePolygon[10], packagePolygon[11], packagePolygon[12], packagePolygon[13]);

		int x = 0;
		int y = 0;
		// The mark is 0.3 package units across; a pkgScale of 20 gives 6 px.
		int Pin1Size = (int) Math.floor(0.3 * pkgScale);
		int SignSize = (int) Math.floor(cpuPackage.signSize * pkgScale);

		// Packages with no vertical pins put pin 1 on the left, and the others put it at the top,
		// before rotation is applied.
		CPUPackage.Orientation pin1Side = CPUPackage.Orientation.orLeft;
		if (cpuPackage.verticalPinCount == 0) {
			pin1Side = CPUPackage.Orientation.orLeft;
		} else {
			pin1Side = CPUPackage.Orientation.orUp;
		}        

		// The mapped side picks a corner: up gives top-left, right gives top-right, down gives
		// bottom-right and left gives bottom-left, each inset by PIN1_OFFSET.
		switch (mapOrientationWithRotate(pin1Side)) {
		case orUp:
			x = packageRect.x + PIN1_OFFSET;
			y = packageRect.y + PIN1_OFFSET;
			break;
		case orRight:
			x = packageRect.x + packageRect.width - PIN1_OFFSET - Pin1Size;
			y = packageRect.y + PIN1_OFFSET;
			break;
		case orDown:
			x = packageRect.x + packageRect.width - PIN1_OFFSET - Pin1Size;
			y = packageRect.y + packageRect.height - PIN1_OFFSET - Pin1Size;
			break;
		case orLeft:
			x = packageRect.x + PIN1_OFFSET;
			y = packageRect.y + packageRect.height - PIN1_OFFSET - Pin1Size;
			break;
		}

		if (packageDrawer.isPin1SignVisible()) {
			Color fgColor = new Color(null, PIN_DARK_EDGE);
			Color bgColor = new Color(null, new RGB(255, 0, 0));
			e.gc.setForeground(fgColor);
			e.gc.setBackground(bgColor);
			// The fill is one pixel larger than the outline. Then two arcs draw the outline, the
			// light one starting at 45 degrees with extent -180 and the dark one starting at 45
			// with extent 135.
			e.gc.fillArc(x, y, Pin1Size + 1, Pin1Size + 1, 0, 360);
			e.gc.setForeground(pkgLiteColor);
			e.gc.drawArc(x, y, Pin1Size, Pin1Size, 45, -180);
			e.gc.setForeground(pkgDarkColor);
			e.gc.drawArc(x, y, Pin1Size, Pin1Size, 45, 135);
			fgColor.dispose();
			bgColor.dispose();
		}

		// Skipped when signSize times pkgScale floors to zero. The sign is centred on the middle
		// of its side, half outside the body.
		if (SignSize > 0) {

			int[] angles;
			RGB[] colors;

			// fixPin1Side remaps signSide first, and the result is then rotated like the pin-1
			// side.
			switch (mapOrientationWithRotate(fixPin1Side(cpuPackage.signSide, cpuPackage.verticalPinCount > 0))) {
				case orUp:
					x = packageRect.x + (packageRect.width - SignSize) / 2;
					y = packageRect.y - SignSize / 2;
					angles = new int[] { 0, -45, -45, -135 };
					colors = new RGB[] { PACKAGE_LITE_EDGE, PACKAGE_DARK_EDGE };    				
					break;
				case orRight:
					x = packageRect.x + packageRect.width - SignSize / 2;
					y = packageRect.y + (packageRect.height - SignSize) / 2;
					angles = new int[] { -90, -45, -135, -135 };
					colors = new RGB[] { PACKAGE_LITE_EDGE, PACKAGE_DARK_EDGE };
    				break;
    			case orDown:
    				x = packageRect.x + (packageRect.width - SignSize) / 2;
    				y = packageRect.y + packageRect.height - SignSize / 2;
    				angles = new int[] { 0, 45, 45, 135 };
    				colors = new RGB[] { PACKAGE_LITE_EDGE, PACKAGE_DARK_EDGE };
    				break;
    			case orLeft:
    				x = packageRect.x - SignSize / 2;
    				y = packageRect.y + (packageRect.height - SignSize) / 2;
    				angles = new int[] { -90, 45, -45, 135 };
    				colors = new RGB[] { PACKAGE_LITE_EDGE, PACKAGE_DARK_EDGE };
    				break;
    			default:
    				angles = new int[] { -90, -45, -135, -135 };
    				colors = new RGB[] { PACKAGE_LITE_EDGE, PACKAGE_DARK_EDGE };
    				break;
			}

			Color fgColor1 = new Color(null, colors[0]);
			e.gc.setForeground(fgColor1);
			// Each arc takes a start angle and extent pair from angles, first in the light colour
			// and then in the dark one.
			e.gc.drawArc(x, y, SignSize, SignSize, angles[0], angles[1]);
			Color fgColor2 = new Color(null, colors[1]);
			e.gc.setForeground(fgColor2);
			e.gc.drawArc(x, y, SignSize, SignSize, angles[2], angles[3]);
			fgColor1.dispose();
			fgColor2.dispose();
		}

		pkgBgColor.dispose();
		pkgLiteColor.dispose();
		pkgDarkColor.dispose();
	}

	/**
	 * With vertical pins, the result is the entry at the side's ordinal in Up, Right, Down, Left
	 * order. Without them, the table is shifted two places, so ordinal 0 gives orDown and ordinal
	 * 2 gives orUp.
	 */
	private static CPUPackage.Orientation fixPin1Side(CPUPackage.Orientation pin1Side, boolean haveVerticalPins) {
		if (!haveVerticalPins) {
			CPUPackage.Orientation[] orientations = { 
					CPUPackage.Orientation.orDown, 
					CPUPackage.Orientation.orLeft,
					CPUPackage.Orientation.orUp,
					CPUPackage.Orientation.orRight, 
			};

			return orientations[pin1Side.ordinal()];
		} else {
			CPUPackage.Orientation[] orientations = { 
					CPUPackage.Orientation.orUp, 
					CPUPackage.Orientation.orRight,
					CPUPackage.Orientation.orDown,
					CPUPackage.Orientation.orLeft, 
			};

			return orientations[pin1Side.ordinal()];
		}
	}

	/**
	 * Uses the drawer's colour, or PACKAGE_COLOR when there is no drawer or it returns null.
	 */
	private RGB getPackageColor() {
		RGB color = null;

		if (packageDrawer != null) {
			color = packageDrawer.getPackageColor();
		}

		if (color == null) {
			color = PACKAGE_COLOR;
		}

		return color;
	}

	/**
	 * Fits the package in two passes. Take a 400x300 area, pinLength 1, no drawer space and a
	 * 10x10 package. The first pass treats pin length as pixels and gives min(33.8, 23.8) = 23.8.
	 * The second scales the pins by that value and gives (300-47.6-60)/10 = 19.24. The result is
	 * 192x192 at (104, 54).
	 */
	private Rectangle getPackageRectangle(Rectangle rect) {

		Rectangle tgtRect = new Rectangle(rect.x, rect.y, rect.width,
				rect.height);

		if (cpuPackage == null) {
			return tgtRect;
		}

		// At 90 and 270 degrees, width and height swap.
		double rotatedPckgWidth = rotation == ROTATION_ANGLE_0 || rotation == ROTATION_ANGLE_180 ?
				cpuPackage.packageWidth : cpuPackage.packageHeight;

		double rotatedPckgHeight = rotation == ROTATION_ANGLE_90 || rotation == ROTATION_ANGLE_270 ?
			cpuPackage.packageWidth : cpuPackage.packageHeight;


		// Drawer space is subtracted once per axis, unlike the pins and margins.
		int drawerSpace = packageDrawer == null ? 0 : packageDrawer.getNeededSpaceAroundPackage(-1);

		double scaleW = (rect.width - cpuPackage.pinLength * 2 - XOFFSET * 2 - drawerSpace)
				/ rotatedPckgWidth;
		double scaleH = (rect.height - cpuPackage.pinLength * 2 - YOFFSET * 2 - drawerSpace)
				/ rotatedPckgHeight;

		
		pkgScale = Math.min(scaleH, scaleW);

		scaleW = (rect.width - cpuPackage.pinLength * pkgScale * 2 - XOFFSET * 2 - drawerSpace)
				/ rotatedPckgWidth;
		scaleH = (rect.height - cpuPackage.pinLength * pkgScale * 2 - YOFFSET * 2 - drawerSpace)
				/ rotatedPckgHeight;

		// The 0.01 floor keeps the scale positive when the area is smaller than the margins.
		pkgScale = Math.max(0.01, Math.min(scaleH, scaleW));

		tgtRect.width = (int) Math.floor(pkgScale * rotatedPckgWidth);
		tgtRect.height = (int) Math.floor(pkgScale * rotatedPckgHeight);

		tgtRect.x = (rect.width - tgtRect.width) / 2;
		tgtRect.y = (rect.height - tgtRect.height) / 2;
		return tgtRect;
	}

	public void setPins(Collection<ICpuPin> pins) {
		this.pins = pins;
		redraw();
	}

	@Override
	public synchronized void setPinsHighlight(Collection<ICpuPin> pinsHighlight, boolean blink) {
		boolean redr = false;
		
		if (this.pinsHighlight != null) {
			redr = !this.pinsHighlight.equals(pinsHighlight);
		}
		else {
			redr = this.pinsHighlight != pinsHighlight;
		}
		this.pinsHighlight = pinsHighlight;
		pinsHighlightBlink = blink;
		
		if (blink && (pinsHighlight != null && !pinsHighlight.isEmpty())) {
			installHighlightTimer();
		}
		else {
			uninstallHighlightTimer();
		}

		blinkStatus = true;
		
		if (packageDrawer != null) {
			packageDrawer.setPinsHighlight(pinsHighlight);
		}
		
		if (redr) {
			// Guarded because the call may arrive after the widget has been disposed.
			if (!isDisposed())
				redraw();
		}
	}

	@Override
	public void setPinsColoring(HashMap<ICpuPin, IPinColorInfo> pinColors) {
		this.pinColors = pinColors;
		
		if (packageDrawer != null) {
			packageDrawer.setPinsColoring(pinColors);
		}
		
		redraw();
	}
	
	/**
	 * A null package is stored without a redraw, and the next paint shows the message. Type 0
	 * keeps or makes a classic drawer and type 1 a BGA drawer, while any other type always gets a
	 * new classic one. A replacement drawer is given the current rotation.
	 */
	public void setPackage(CPUPackage cpuPackage) {
		this.cpuPackage = cpuPackage;
		
		if (cpuPackage == null) {
			return;
		}
		
		switch (cpuPackage.packageType) {
			case 0:
				if (packageDrawer == null || !(packageDrawer instanceof PackageClassic))
				{
					packageDrawer = new PackageClassic(this);
					packageDrawer.setRotation(rotation);
				}
				break;
			case 1:
				if (packageDrawer == null || !(packageDrawer instanceof PackageBGA))
				{
					packageDrawer = new PackageBGA(this);
					packageDrawer.setRotation(rotation);
				}
				break;
			default:
				packageDrawer = new PackageClassic(this);
				packageDrawer.setRotation(rotation);
			break;
		}
		
		redraw();
	}

	public void setCpuName(String cpuName) {
		this.cpuName = cpuName;
		redraw();
	}

	/**
	 * Null until a paint with a package has run.
	 */
	public Rectangle getPackageRect() {
		return packageRect;
	}

	public String getCpuName() {
		return cpuName;
	}

	public void setPeripherals(Collection<ICPUPeripheral> peripherals) {
		this.peripherals = peripherals;
		resources.setPeripherals(peripherals);
		redraw();
	}

	public Collection<ICpuPin> getPins() {
		return pins;
	}

	public Collection<ICpuPin> getPinsHighlight() {
		return pinsHighlight;
	}
	
	public boolean isPinsHighlightBlinking() {
		return pinsHighlightBlink;
	}

	public boolean getBlinkStatus() {
		return blinkStatus;
	}

	/**
	 * Redraws only when the value actually changes.
	 */
	public void setBlinkStatus (boolean blinkStatus) {
		if (this.blinkStatus != blinkStatus) {
			this.blinkStatus = blinkStatus;
			redraw();
		}
	}

	public Collection<ICPUPeripheral> getPeripherals() {
		return peripherals;
	}

	/**
	 * Returns the first hit in this order: resource bean, peripheral, drawer bean, pin. A drawer
	 * bean that is an IComponent gets the pin at the same point stored under the ICpuPin class
	 * name.
	 */
	public Object getObjectUnderMouse(Point point) {

		Object obj = resources.getBeanFromXY(point);
		if (obj != null) {
			return obj;
		}

		obj = resources.getPeriphFromXY(point);
		if (obj != null) {
			return obj;
		}

		obj = packageDrawer.getBeanFromXY(point);
		if (obj != null) {
			if (obj instanceof IComponent) {
				IComponent comp = (IComponent) obj;
				comp.setData(ICpuPin.class.getCanonicalName(), packageDrawer.getPinFromXY(point));
			}
			return obj;
		}

		obj = packageDrawer.getPinFromXY(point);
		return obj;
	}

	/**
	 * Collects the same four lookups in the same order and skips nulls, so a miss yields an empty
	 * list.
	 */
	public Collection<Object> getObjectsUnderMouse(Point point) {

		Collection<Object> foundObjects = new ArrayList<Object>();

		Object obj = resources.getBeanFromXY(point);
		if (obj != null) {
			foundObjects.add(obj);
		}

		obj = resources.getPeriphFromXY(point);
		if (obj != null) {
			foundObjects.add(obj);
		}

		obj = packageDrawer.getBeanFromXY(point);
		if (obj != null) {
			foundObjects.add(obj);
		}

		obj = packageDrawer.getPinFromXY(point);
		if (obj != null) {
			foundObjects.add(obj);
		}

		return foundObjects;
	}

	@Override
	public String getDisplayModeLabel(String modeId) {
		return (packageDrawer == null) ? null : packageDrawer.getDisplayModeLabel(modeId);
	}

	@Override
	public String[] getDisplayModes() {
		return (packageDrawer == null) ? null : packageDrawer.getDisplayModes();    	
	}

	@Override
	public void setDisplayMode(String modeId) {
		if (packageDrawer != null) {
			packageDrawer.setDisplayMode(modeId);
		}
	}

	@Override
	public String getDisplayMode() {
		return packageDrawer != null ? packageDrawer.getDisplayMode() : null;
	}

	@Override
	public ImageDescriptor getDisplayModeImageDescriptor(String modeId) {
		return (packageDrawer == null) ? null : packageDrawer.getDisplayModeImageDescriptor(modeId);
	}

	public int getRotation() {
		return packageDrawer == null ? rotation : packageDrawer.getRotation();
	}

	/**
	 * Updates the drawer and the field so both agree. The angle is not checked here.
	 */
	public void setRotation(int rotation) {
		if (packageDrawer != null) {
			packageDrawer.setRotation(rotation);
		}
		this.rotation = rotation;
		redraw();
	}

}
