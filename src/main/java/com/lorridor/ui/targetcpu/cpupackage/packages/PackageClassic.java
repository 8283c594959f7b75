/*
 * Lays out and paints the pads, allocation images and name labels of a rectangular CPU package,
 * and maps mouse points back to pins and allocating beans. updatePinLocations must run first. It
 * walks all four sides, stores one PinDrawInfo per rotated pin index in pinsRectanglesHash, and
 * sets the scaled pitch, offsets and pad width that drawPins, the hit tests and
 * getSpaceForResource read. drawPins also records maxPinLabelWidth, which getSpaceForResource uses
 * to keep the resource area clear of labels. setPinsHighlight updates highlight flags in both the
 * stored collection and the current layout.
 */
package com.lorridor.ui.targetcpu.cpupackage.packages;

import com.lorridor.core.db.CPUPackage;
import com.lorridor.core.db.ICpuPin;
import com.lorridor.ui.swt.GCHelper;
import com.lorridor.ui.swt.GraphUtils;
import com.lorridor.ui.targetcpu.TgtCpuActivator;
import com.lorridor.ui.targetcpu.cpupackage.IOView;
import com.lorridor.ui.targetcpu.cpupackage.IPinColorInfo;
import com.lorridor.utils.runtime.Rap;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;

/**
 * Class responsible for drawing package labels and pins.
 */
public class PackageClassic extends PackageBaseName {

	/**
	 * Images are 16 by 16 pixels. An image and its connecting line are placed on a side only when
	 * twice that side's scaled pitch reaches this size.
	 */
	private static final int IMG_WIDTH = 16;
	private static final int IMG_HEIGHT = 16;
	/**
	 * Connecting line lengths. Pins alternate between these by index parity, so images of pins
	 * with consecutive indices sit at different distances.
	 */
	private static final int LINE_LENGTH_SHORT = 16;
	private static final int LINE_LENGTH_LONG = 40;
	/**
	 * While false, pads are always filled with the plain or highlight colour. Labels get striped
	 * backgrounds while MULTICOLOR_TEXT is true.
	 */
	private static boolean MULTICOLOR_PIN = false;
	private static boolean MULTICOLOR_TEXT = true;

	public PackageClassic(IOView ioview) {
		super(ioview);
	}

	/**
	 * Layout of one pad, computed by updatePinLocations and read by drawPins and the hit tests.
	 */
	class PinDrawInfo {
		public Rectangle padArea;
		public ICpuPin pin;
		/**
		 * Rotated pin index, which is also the key of this entry in pinsRectanglesHash.
		 */
		public int index;
		public boolean hilited;
		/**
		 * Top-left corner of the allocation image. imageX is -1 when no image position was
		 * computed for this pad.
		 */
		public int imageX;
		public int imageY;

		public int lineLen;
	}

	/**
	 * Keyed by rotated pin index and replaced by a new table on every relayout. Hashtable
	 * iteration does not follow layout order.
	 */
	Hashtable<Integer, PinDrawInfo> pinsRectanglesHash = new Hashtable<Integer, PinDrawInfo>();
	private int maxPinLabelWidth = 0; /* Maximal width of pin label */
	/**
	 * Distances in pixels from the package corner to the first pad on each axis, already rotated.
	 * They also bound the font size and the label width in drawPins.
	 */
	private int startXoffset;
	private int startYoffset;
	private int pinWidth;
	/**
	 * Scaled centre-to-centre pin spacing in pixels along each axis after rotation. The pad walk
	 * in updatePinLocations advances by these.
	 */
	private double pin2pinHoriz;
	private double pin2pinVert;
	private Collection<ICpuPin> pinsHighlight; /*
												 * Table with pins which are
												 * highlighted
												 */
	private double pkgScale;
	/**
	 * Cached input of the last layout. Together with packageRect, pkgScale and rotation it lets
	 * updatePinLocations skip identical relayouts.
	 */
	private CPUPackage cpuPackage;

	/* Rotation coefficients for vertical pin labels (angle of 90 degrees) */
	static final float cos90 = (float) Math.cos(Math.PI / 2);
	/**
	 * Used as the first four elements of an SWT Transform. With cos90 about 0 and sin90 1, the
	 * matrix maps x to -y, so top and bottom labels read from bottom to top.
	 */
	static final float sin90 = (float) Math.sin(Math.PI / 2);


	/**
	 * This method is responsible for drawing pins and their labels.
	 * 
	 * @param e
	 *            paint event.
	 */
	public void drawPins(PaintEvent e) {

		// Scales the GC font to the pin geometry: height is min(pinWidth, 20, larger offset / 4)
		// and at least 6. For example, pinWidth 6 with offsets 17 and 30 gives min(6, 20, 7) = 6.
		// The original font is restored at the end.
		Font initialFont = e.gc.getFont();
		FontData fontData[] = initialFont.getFontData();
		int fontHeight = Math.min(pinWidth, Math.min(20, Math.max(startXoffset,
				startYoffset) / 4));
		fontHeight = fontHeight < 6 ? 6 : fontHeight;
		for (int i = 0; i < fontData.length; i++) {
			fontData[i].setHeight(fontHeight);
		}
		Font newFont = new Font(initialFont.getDevice(), fontData);
		e.gc.setFont(newFont);

		// Reset once per paint, so the value stays 0 for getSpaceForResource only when no pin has
		// a label.
		maxPinLabelWidth = 0; /* no background for pin label of no pin */
		try {
			// Read once per paint. Highlighted pads take the highlight colour only while this is
			// true, so they flash across successive repaints.
			boolean blinkStatus = ioview.getBlinkStatus();

			for (Iterator en = pinsRectanglesHash.values().iterator(); en
					.hasNext();) {
				PinDrawInfo pinInfo = (PinDrawInfo) en.next();

				IPinColorInfo pinColor = getPinColoring(pinInfo.pin);
				int pinPos = -1;

				// The side is decided from where the pad lies relative to packageRect. Pads are
				// placed one pixel outside the body, so west pads start left of it, east pads at
				// or past its right edge, north pads lie above it, and anything else counts as
				// south.
				if (pinInfo.padArea.x < packageRect.x) {
					pinPos = SWT.LEFT;
				} else if (pinInfo.padArea.x >= packageRect.x + packageRect.width) {
					pinPos = SWT.RIGHT;
				} else if (pinInfo.padArea.y < packageRect.y) {
					pinPos = SWT.TOP;
				} else {
					pinPos = SWT.BOTTOM;
				}

				// Highlighted pads always take the solid fill. The last drawStripes argument is
				// true for west and east pads.
				if (MULTICOLOR_PIN
						&& pinColor.getAreaBgColors() != null
						&& pinInfo.hilited == false) {
					Color[] colors = GraphUtils.allocateColors(
							e.gc.getDevice(), pinColor.getAreaBgColors());
					GraphUtils.drawStripes(e.gc, pinInfo.padArea, colors,
							pinPos == SWT.LEFT || pinPos == SWT.RIGHT);
					GraphUtils.disposeColors(colors);

				} else {

					Color colBg = new Color(null,
							(pinInfo.hilited && blinkStatus) ? IOView.PIN_COLOR_HILITE
									: IOView.PIN_COLOR);
					e.gc.setBackground(colBg);
					e.gc.fillRectangle(pinInfo.padArea.x, pinInfo.padArea.y,
							pinInfo.padArea.width, pinInfo.padArea.height);
					colBg.dispose();
				}

				// Light left and top edges with dark right and bottom edges give the pad a raised
				// look. Each Color is created with a null device and disposed right after use.
				Color colorLiteEdge = new Color(null, IOView.PIN_LITE_EDGE);
				e.gc.setForeground(colorLiteEdge);
				e.gc.drawLine(pinInfo.padArea.x, pinInfo.padArea.y
						+ pinInfo.padArea.height, pinInfo.padArea.x,
						pinInfo.padArea.y);
				e.gc
						.drawLine(pinInfo.padArea.x, pinInfo.padArea.y,
								pinInfo.padArea.x + pinInfo.padArea.width,
								pinInfo.padArea.y);
				colorLiteEdge.dispose();

				Color colorDarkEdge = new Color(null, IOView.PIN_DARK_EDGE);
				e.gc.setForeground(colorDarkEdge);
				e.gc.drawLine(
						pinInfo.padArea.x + pinInfo.padArea.width,
						pinInfo.padArea.y,
						pinInfo.padArea.x + pinInfo.padArea.width,
						pinInfo.padArea.y + pinInfo.padArea.height);
				e.gc.drawLine(pinInfo.padArea.x + pinInfo.padArea.width,
						pinInfo.padArea.y + pinInfo.padArea.height,
						pinInfo.padArea.x, pinInfo.padArea.y
								+ pinInfo.padArea.height);
				colorDarkEdge.dispose();

				if (pinInfo.pin != null) {
					Color colUsedSign = new Color(null, IOView.PIN_USED_SIGN);
					e.gc.setForeground(colUsedSign);

					Image pinImage = null;
					// The image is fetched only if the pitch on at least one axis is at least half
					// the image size. The per-side checks below then decide whether the line is
					// drawn.
					if ((2 * pin2pinHoriz) >= IMG_WIDTH
							|| (2 * pin2pinVert) >= IMG_HEIGHT) {
						pinImage = pinInfo.pin.getImage();
					}

					if (pinImage != null) {
						Color colAllocatedPin = new Color(null,
								IOView.ALLOCATED_PIN_LINE_COLOR);
						e.gc.setForeground(colAllocatedPin);

						// The line runs from the middle of the pad's outer edge outward by
						// lineLen, ending where updatePinLocations put the image.
						switch (pinPos) {
						case SWT.TOP:
							if ((2 * pin2pinHoriz) >= IMG_WIDTH) {
								/*
								 * Draw line to pin allocation sign
								 */
								e.gc.drawLine(pinInfo.padArea.x
										+ pinInfo.padArea.width / 2,
										pinInfo.padArea.y, pinInfo.padArea.x
												+ pinInfo.padArea.width / 2,
										pinInfo.padArea.y - pinInfo.lineLen);
							}
							break;

						case SWT.BOTTOM:
							if ((2 * pin2pinHoriz) >= IMG_WIDTH) {
								/*
								 * Draw line to pin allocation sign
								 */
								e.gc
										.drawLine(
												pinInfo.padArea.x
														+ pinInfo.padArea.width
														/ 2,
												pinInfo.padArea.y
														+ pinInfo.padArea.height,
												pinInfo.padArea.x
														+ pinInfo.padArea.width
														/ 2,
												pinInfo.padArea.y
														+ pinInfo.padArea.height
														+ pinInfo.lineLen);
							}
							break;

						case SWT.LEFT: {
							if ((2 * pin2pinVert) >= IMG_HEIGHT) {
								/*
								 * Draw line to pin allocation sign
								 */
								e.gc
										.drawLine(
												pinInfo.padArea.x,
												pinInfo.padArea.y
														+ pinInfo.padArea.height
														/ 2,
												pinInfo.padArea.x
														- pinInfo.lineLen,
												pinInfo.padArea.y
														+ pinInfo.padArea.height
														/ 2);
							}
							break;
						}

						case SWT.RIGHT: {
							if ((2 * pin2pinVert) >= IMG_HEIGHT) {
								/*
								 * Draw line to pin allocation sign
								 */
								e.gc
										.drawLine(
												pinInfo.padArea.x
														+ pinInfo.padArea.width,
												pinInfo.padArea.y
														+ pinInfo.padArea.height
														/ 2,
												pinInfo.padArea.x
														+ pinInfo.padArea.width
														+ pinInfo.lineLen,
												pinInfo.padArea.y
														+ pinInfo.padArea.height
														/ 2);
							}
							break;
						}

						}

						/* Draw allocated pin image */

						ImageDescriptor imgDescr = decorateImage(pinImage,
								pinInfo.pin.allocatedByBeans());

						// imageX is -1 when the pitch on this side was too small, so the image is
						// skipped even though pinImage exists.
						if (imgDescr != null && pinInfo.imageX != -1) {
							Image img = imgDescr.createImage();
							e.gc.drawImage(img, pinInfo.imageX, pinInfo.imageY);
							img.dispose();
						}

						colAllocatedPin.dispose();
					}
					colUsedSign.dispose();
				}

				// Labels are drawn only when the body is wider than the CPU label plus its
				// horizontal margin on both sides.
				if (pinInfo.pin != null
						&& packageRect.width > cpuLabelExtent.x + 2
								* cpuLabelXOffset) {
					Point ext = e.gc.stringExtent(pinInfo.pin.getName());
					maxPinLabelWidth = Math.max(maxPinLabelWidth, ext.x);

					/*
					 * Restrict label text to avoid text sticking out of free
					 * space
					 */
					maxPinLabelWidth = cpuLabelXOffset;
					maxPinLabelWidth = Math.min(maxPinLabelWidth, Math.max(
							startXoffset - fontHeight, startYoffset
									- fontHeight));

					maxPinLabelWidth -= 2;
					maxPinLabelWidth = Math.max(maxPinLabelWidth, 1);

					float[] rotate = null;

					int pinTextX, pinTextY, textOffsetX = 0, textOffsetY = 0;
					Rectangle clip = null;
					// West labels start just inside the body's left edge, centred on the pad. A
					// clip taller than the pin pitch is shrunk symmetrically: ext.y 14 gives clip
					// height 18, and with pitch 12 it loses 6 and moves down 3.
					if (pinInfo.padArea.x < packageRect.x) {
						pinTextX = packageRect.x + IOView.PIN_LABEL_OFFSET;
						pinTextY = pinInfo.padArea.y
								+ (pinInfo.padArea.height - ext.y) / 2 - 2;
						clip = new Rectangle(pinTextX, pinTextY,
								maxPinLabelWidth, ext.y + 4);
						if (clip.height > pin2pinVert) {
							int diff = clip.height - (int) pin2pinVert;
							clip.y += diff / 2;
							clip.height -= diff;
						}

					} else if (pinInfo.padArea.x >= packageRect.x
							+ packageRect.width) {
						pinTextX = packageRect.x + packageRect.width - IOView.PIN_LABEL_OFFSET
								- maxPinLabelWidth;
						pinTextY = pinInfo.padArea.y
								+ (pinInfo.padArea.height - ext.y) / 2 - 2;
						// Right-aligns the east label against the body edge when the name is
						// shorter than the label width.
						if (ext.x < maxPinLabelWidth) {
							textOffsetX = maxPinLabelWidth - ext.x;
						}

						clip = new Rectangle(pinTextX, pinTextY,
								maxPinLabelWidth, ext.y + 4);
						if (clip.height > pin2pinVert) {
							int diff = clip.height - (int) pin2pinVert;
							clip.y += diff / 2;
							clip.height -= diff;
						}

					} else if (pinInfo.padArea.y < packageRect.y) {
						// North labels are rotated. The negative textOffsetX makes the text end at
						// pinTextY, so it reads upward from inside the body. The clip width is
						// trimmed to the horizontal pitch, as the height is for west labels.
						pinTextX = pinInfo.padArea.x
								+ (pinInfo.padArea.width - ext.y) / 2 - 2;
						pinTextY = packageRect.y + IOView.PIN_LABEL_OFFSET;
						textOffsetX = -Math.min(maxPinLabelWidth, ext.x);
						rotate = new float[] { -cos90, -sin90, sin90, -cos90 };
						clip = new Rectangle(pinTextX, pinTextY, ext.y + 4,
								maxPinLabelWidth);

						if (clip.width > pin2pinHoriz) {
							int diff = clip.width - (int) pin2pinHoriz;
							clip.x += diff / 2;
							clip.width -= diff;
						}

					} else {
						// South labels start PIN_LABEL_OFFSET above the bottom edge and read
						// upward, so the clip extends maxPinLabelWidth above pinTextY.
						pinTextX = pinInfo.padArea.x
								+ (pinInfo.padArea.width - ext.y) / 2 - 2;
						pinTextY = packageRect.y + packageRect.height - IOView.PIN_LABEL_OFFSET;
						rotate = new float[] { -cos90, -sin90, sin90, -cos90 };
						clip = new Rectangle(pinTextX, pinTextY
								- maxPinLabelWidth, ext.y + 4, maxPinLabelWidth);

						if (clip.width > pin2pinHoriz) {
							int diff = clip.width - (int) pin2pinHoriz;
							clip.x += diff / 2;
							clip.width -= diff;
						}

					}

					Color colLabelText = new Color(null, 0, 0, 0);
					e.gc.setForeground(colLabelText);

					GCHelper.setClipping(e.gc, clip);

					// The striped background is painted after clipping, so it stays within the
					// label area, and it is painted before the text.
					if (MULTICOLOR_TEXT && pinColor.getAreaBgColors() != null) {
						Color[] colors = GraphUtils.allocateColors(
								e.gc.getDevice(), pinColor.getAreaBgColors());
						GraphUtils.drawStripes(e.gc, clip, colors, pinPos == SWT.LEFT
								|| pinPos == SWT.RIGHT);
						GraphUtils.disposeColors(colors);
						Color colLabelBg = new Color(null, IOView.PACKAGE_COLOR);
						e.gc.setBackground(colLabelBg);
						colLabelBg.dispose();
					}

					int nameLength = pinInfo.pin.getName().length();
					Transform transform = null;
					// Rotated labels draw in transformed coordinates with pinTextX and pinTextY as
					// origin, so only the offsets are passed. Unrotated labels add the position to
					// the offsets instead.
					if (rotate != null) {
						transform = new Transform(e.display);
						transform.setElements(rotate[0], rotate[1], rotate[2],
								rotate[3], pinTextX, pinTextY);
						e.gc.setTransform(transform);
					} else {
						textOffsetX += pinTextX;
						textOffsetY += pinTextY;
					}
					// Under RAP the name is cut to at most 20 characters and drawn at the raw text
					// position, without the alignment offsets.
					if (Rap.isActive()) {
						e.gc
								.drawText(pinInfo.pin.getName().substring(0,
										(nameLength < 20) ? nameLength : 20),
										pinTextX + 1, pinTextY + 2, true);
					} else {
						e.gc.drawText(pinInfo.pin.getName(), textOffsetX + 1,
								textOffsetY + 2, true);
					}

					colLabelText.dispose();

					// The clip and transform are reset before the next pin, so they do not carry
					// over into its pad drawing.
					clip = null;
					GCHelper.setClipping(e.gc, clip);

					if (transform != null) {
						e.gc.setTransform(null);
						transform.dispose();
					}
				}
			}
		} catch (Exception ex) {
			// An exception ends the loop for the remaining pins and is logged. The temporary font
			// is still disposed and the original restored below.
			TgtCpuActivator.logError(ex);
		}

		newFont.dispose();
		e.gc.setFont(initialFont);

	}

	/**
	 * Returns correct pin index depending on package rotation.
	 * 
	 */
	private int mapPinIndexWithRotate(int pinIndex) {
		// Shifts the pin index by whole sides so numbering starts on another side, then wraps
		// modulo the total. With 10 horizontal and 8 vertical pins (36 total), index 0 maps to 8
		// at 90 degrees and to 26 at 270, and index 30 at 180 maps to (30+18)%36 = 12. Other
		// rotation values get only the modulo.
		int newIndex = pinIndex;
		switch (rotation) {
		case IOView.ROTATION_ANGLE_0:
			return pinIndex;
		case IOView.ROTATION_ANGLE_90:
			newIndex = pinIndex + cpuPackage.verticalPinCount;
			break;
		case IOView.ROTATION_ANGLE_180:
			newIndex = pinIndex + cpuPackage.horizontalPinCount
					+ cpuPackage.verticalPinCount;
			break;
		case IOView.ROTATION_ANGLE_270:
			newIndex = pinIndex + 2 * cpuPackage.verticalPinCount
					+ cpuPackage.horizontalPinCount;
			break;
		}
		return newIndex
				% (2 * (cpuPackage.horizontalPinCount + cpuPackage.verticalPinCount));
	}

	/**
	 * Places pins around the body of the package.
	 * 
	 */
	public void updatePinLocations(CPUPackage cpuPackage, double pkgScale,
			Rectangle packageRect) {

		// Returns early when rectangle, scale, rotation and package all equal the previous call,
		// keeping the existing layout and hilited flags.
		if (this.packageRect != null && this.packageRect.equals(packageRect)
				&& this.pkgScale == pkgScale && rotation == prevDrawRotation
				&& (this.cpuPackage != null && this.cpuPackage.equals(cpuPackage)))
			return;
		this.packageRect = packageRect;
		this.pkgScale = pkgScale;
		this.cpuPackage = cpuPackage;
		prevDrawRotation = rotation;

		pinsRectanglesHash = new Hashtable<Integer, PinDrawInfo>(0); // Free space
														// of previous pins
		// Compute new pins positions

		int rotVPinCount = rotatedValueInt(cpuPackage.verticalPinCount,
				cpuPackage.horizontalPinCount);
		int rotHPinCount = rotatedValueInt(cpuPackage.horizontalPinCount,
				cpuPackage.verticalPinCount);

		// pinWidth and pinLength are floored scaled sizes. The start offsets put the first pad's
		// centre at the scaled pin-to-edge distance: pin2edgeHoriz 5, scale 4 and pinWidth 6 give
		// 20 - 3 = 17.
		pinWidth = (int) Math.floor(pkgScale * cpuPackage.pinWidth);
		int pinLength = (int) Math.floor(pkgScale * cpuPackage.pinLength);
		int _startXoffset = (int) Math.floor(cpuPackage.pin2edgeHoriz
				* pkgScale)
				- pinWidth / 2;
		int _startYoffset = (int) Math.floor(cpuPackage.pin2edgeVert * pkgScale)
				- pinWidth / 2;

		startXoffset = rotatedValueInt(_startXoffset, _startYoffset);
		startYoffset = rotatedValueInt(_startYoffset, _startXoffset);

		pin2pinHoriz = rotatedValueDouble(cpuPackage.pin2pinHoriz * pkgScale,
				cpuPackage.pin2pinVert * pkgScale);
		pin2pinVert = rotatedValueDouble(cpuPackage.pin2pinVert * pkgScale,
				cpuPackage.pin2pinHoriz * pkgScale);

		/* Fill hashtable with pins */

		double x = startXoffset, y = startYoffset;

		int pinIndex = 0;
		// Pads go counterclockwise: west top to bottom, south left to right, then east bottom to
		// top and north right to left. East and north step back before placing, so they reuse the
		// west y and south x positions in reverse. With rotated counts 8 and 10, p 0-7 are west,
		// 8-17 south, 18-25 east and 26-35 north.
		for (int p = 0; p < 2
				* (cpuPackage.horizontalPinCount + cpuPackage.verticalPinCount); p++) {
			int rotatedPinIndex = mapPinIndexWithRotate(pinIndex);
			PinDrawInfo pinInfo = new PinDrawInfo();

			pinInfo.index = rotatedPinIndex;
			pinInfo.pin = ioview.getPinForIndex(rotatedPinIndex);
			pinInfo.hilited = false;
			pinInfo.imageX = -1;

			/* Compute if pin is highlighted */
			if (pinsHighlight != null) {
				// Highlight state comes from the last collection given to setPinsHighlight. While
				// none has been given, no pad is highlighted.
				pinInfo.hilited = pinsHighlight.contains(pinInfo.pin);
			}

			if (p < rotVPinCount) { /* west */
				pinInfo.padArea = new Rectangle(packageRect.x
						- pinLength - 1, packageRect.y + (int) Math.floor(y),
						pinLength, pinWidth);
				y += pin2pinVert;

			} else if (p < rotHPinCount + rotVPinCount) { /* south */
				pinInfo.padArea = new Rectangle(packageRect.x + (int) Math.floor(x),
						packageRect.y + packageRect.height + 1, pinWidth,
						pinLength);

				x += pin2pinHoriz;
			} else if (p < 2 * rotVPinCount + rotHPinCount) { /* east */
				y -= pin2pinVert;

				pinInfo.padArea = new Rectangle(packageRect.x
						+ packageRect.width + 1, packageRect.y
						+ (int) Math.floor(y), pinLength, pinWidth);

			} else { /* north */
				x -= pin2pinHoriz;
				pinInfo.padArea = new Rectangle(packageRect.x + (int) Math.floor(x),
						packageRect.y - pinLength - 1, pinWidth, pinLength);
			}

			if (pinInfo.pin != null) {
				// Even pin indices get 40-pixel lines and odd ones 16, based on the pin's own
				// index rather than its layout position.
				pinInfo.lineLen = (pinInfo.pin.getIndex() % 2 == 1) ? LINE_LENGTH_SHORT
						: LINE_LENGTH_LONG;
			} else {
				pinInfo.lineLen = 0;
			}

			// imageX stays -1 when the pitch is too small for a 16-pixel image. drawPins and
			// getBeanFromXY then skip the image.
			if (pinInfo.padArea.x < packageRect.x) {
				if ((2 * pin2pinVert) >= IMG_HEIGHT) {
					pinInfo.imageX = pinInfo.padArea.x - IMG_WIDTH
							- pinInfo.lineLen;
					pinInfo.imageY = pinInfo.padArea.y
							+ (pinInfo.padArea.height - IMG_HEIGHT) / 2;
				}
			} else if (pinInfo.padArea.x >= packageRect.x + packageRect.width) {
				if ((2 * pin2pinVert) >= IMG_HEIGHT) {
					pinInfo.imageX = pinInfo.padArea.x + pinInfo.padArea.width
							+ pinInfo.lineLen;
					pinInfo.imageY = pinInfo.padArea.y
							+ (pinInfo.padArea.height - IMG_HEIGHT) / 2;
				}
			} else if (pinInfo.padArea.y < packageRect.y) {
				if ((2 * pin2pinHoriz) >= IMG_WIDTH) {
					pinInfo.imageX = pinInfo.padArea.x
							+ (pinInfo.padArea.width - IMG_WIDTH) / 2;
					pinInfo.imageY = pinInfo.padArea.y - IMG_HEIGHT
							- pinInfo.lineLen;
				}
			} else if ((2 * pin2pinHoriz) >= IMG_WIDTH) {
				pinInfo.imageX = pinInfo.padArea.x
						+ (pinInfo.padArea.width - IMG_WIDTH) / 2;
				pinInfo.imageY = pinInfo.padArea.y + pinInfo.padArea.height
						+ pinInfo.lineLen;
			}

			pinsRectanglesHash.put(Integer.valueOf(rotatedPinIndex), pinInfo);

			pinIndex++;
		} // for p

	}

	/**
	 * This method is responsible for drawing the CPU component, which is
	 * enclosed by the package.
	 * 
	 * @param e
	 *            paint event.
	 */
	public void draw(PaintEvent e) {
		drawCPULabel(e);
	}

	public Rectangle getSpaceForResource() {
		// The interior of the body, inset by 2 pixels plus the last label width on the left, top
		// and right, ends 8 pixels above cpuLabelTop. Body (10,10,200,200), label width 30 and
		// cpuLabelTop 150 give (42, 42, 136, 100). Negative sizes are clamped to 0.
		Rectangle rect = new Rectangle(packageRect.x + 2 + maxPinLabelWidth,
				packageRect.y + 2 + maxPinLabelWidth, packageRect.width - 4
						- maxPinLabelWidth * 2, Math.min(
						cpuLabelTop - 8,
						packageRect.height + packageRect.y)
						- packageRect.y - 2 - maxPinLabelWidth);

		rect.height = Math.max(0, rect.height);
		rect.width = Math.max(0, rect.width);

		return rect;
	}

	public Object getPinFromXY(Point coordinates) {
		PinDrawInfo pinInfo;
		// Returns the pin of the first pad containing the point. A pad with no pin yields null,
		// the same as a miss.
		for (Enumeration<PinDrawInfo> en = pinsRectanglesHash.elements(); en
				.hasMoreElements();) {
			pinInfo = en.nextElement();

			if (pinInfo.padArea.contains(coordinates)) {
				return pinInfo.pin;
			}
		}
		return null;

	}

	public Object getBeanFromXY(Point coordinates) {

		for (Enumeration<PinDrawInfo> en = pinsRectanglesHash.elements(); en
				.hasMoreElements();) {
			PinDrawInfo pinInfo = en.nextElement();

			// The hit test uses the 16 by 16 image square, only for allocated pins with an image
			// position, and returns the first allocating bean.
			if (pinInfo.pin != null && pinInfo.pin.isAllocated() && pinInfo.imageX != -1) {
				Rectangle rect = new Rectangle(pinInfo.imageX,
						pinInfo.imageY, IMG_WIDTH, IMG_HEIGHT);
				if (rect.contains(coordinates)) {
					return pinInfo.pin.allocatedByBeans()[0];
				}
			}
		}
		return null;

	}

	/**
	 * No display modes are offered: the getters return null and setDisplayMode ignores its
	 * argument.
	 */
	public String getDisplayModeLabel(String modeId) {
		return null;
	}

	public String[] getDisplayModes() {
		return null;
	}

	public void setDisplayMode(String modeId) {
	}

	public String getDisplayMode() {
		return null;
	}

	public ImageDescriptor getDisplayModeImageDescriptor(String modeId) {
		return null;
	}

	public int getNeededSpaceAroundPackage(int options) {
		// 16 + 40 = 56 pixels: room for the longest connecting line plus an image on every side.
		return Math.max(IMG_WIDTH, IMG_HEIGHT) + LINE_LENGTH_LONG;
	}

	public void setPinsHighlight(Collection<ICpuPin> pinsHighlight) {
		this.pinsHighlight = pinsHighlight;
		// Also updates the current layout, since updatePinLocations may return early and keep old
		// flags. The collection must not be null here, unlike the stored field, which
		// updatePinLocations treats as optional.
		for (PinDrawInfo pinInfo : pinsRectanglesHash.values()) {
			pinInfo.hilited = pinsHighlight.contains(pinInfo.pin);
		}
	}

}
