/*
 * Lays out peripherals as a grid of cells, each an icon plus a name label, inside a given
 * rectangle, paints that grid with SWT, and maps a screen point back to the peripheral or the
 * allocating beans under it. fitsIntoRect must run before draw. It stores the rectangle and works
 * out the cell size, column count, name truncation and zoom, and draw reuses all of these. draw
 * rebuilds the two rectangle tables that getPeriphFromXY and getBeanFromXY search. Both lookups
 * return null unless the last fitsIntoRect found a fit.
 */
package com.lorridor.ui.targetcpu.cpupackage.packages;

import com.lorridor.core.Bean;
import com.lorridor.core.db.ICPUPeripheral;
import com.lorridor.ui.swt.GraphUtils;
import com.lorridor.ui.targetcpu.cpupackage.IOView;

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
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class ResourcesDraw {

	private static final double DEFAULT_ZOOM = 1.0;
	private static final int IMG_WIDTH = 16;
	private static final int IMG_HEIGHT = 16;
	private static final int MIN_LABEL_WIDTH = 48;
	/**
	 * At zoom 1 a cell is at least 18 pixels high for the 16-pixel icon, and fitsIntoRect adds 2
	 * more.
	 */
	private static final int MIN_LABEL_HEIGHT = IMG_HEIGHT + 2;

	private static final int LABEL_SPACE = 4;

	private static final int MAX_PERIPH_NAME_LENGTH = 10;

	/* properties */
	private Collection<ICPUPeripheral> peripherals;

	/**
	 * Filled by draw with one entry per peripheral cell, keyed by the cell's rectangle, for hit
	 * testing.
	 */
	Hashtable<Rectangle, ICPUPeripheral> periphRectanglesHash = new Hashtable<Rectangle, ICPUPeripheral>();

	/**
	 * Values are a single Bean when one bean allocates the peripheral, otherwise the whole Bean
	 * array; keys cover only the icon area.
	 */
	Hashtable<Rectangle, Object> beanRectanglesHash = new Hashtable<Rectangle, Object>();

	/**
	 * Number of rows that fit vertically at the current cell height.
	 */
	private int rows_max = 0;

	/**
	 * Columns needed to place every peripheral in rows_max rows.
	 */
	private int columns_min = 0;

	/**
	 * Columns that fit horizontally; draw wraps to a new row after this many cells.
	 */
	private int columns_max = 0;

	private int cellSpace = 2;

	private int cellWidth = IMG_WIDTH;

	private int cellHeight = IMG_HEIGHT;

	private Rectangle rectangle;

	private boolean visible = false;

	/**
	 * Scales the font, the icon size and the minimum label height together.
	 */
	private double zoom = DEFAULT_ZOOM;

	/** When set, peripheral names are truncated to MAX_PERIPH_NAME_LENGTH characters. */
	private boolean truncatePeriphNames = false;

	public void setPeripherals(Collection<ICPUPeripheral> peripherals) {
		this.peripherals = peripherals;
	}

	/**
	 * Computes the layout for the given rectangle, truncating names and reducing the zoom until
	 * all peripherals fit.
	 * 
	 * @param rectangle
	 * @param gc
	 * @return true if all peripherals fit into the rectangle
	 */
	public boolean fitsIntoRect(Rectangle rectangle, GC gc) {
		this.rectangle = rectangle;

		if (this.peripherals == null) {
			this.rows_max = 0;
			this.columns_min = 0;
			visible = false;
			return false;
		}

		visible = false;
		// An empty rectangle leaves visible false, so both XY lookups return null.
		if ((rectangle.width == 0) || (rectangle.height == 0)) { return false; }
		Font oldFont = gc.getFont();
 
		// start with a zoom of at least 1
		if (zoom < 1.0) {
			// Each fit starts from full size, not from a zoom shrunk by an earlier call; a zoom
			// above 1 is kept.
			setZoom(1.0);
		}

		truncatePeriphNames = false;
		// Starting at 1.0, the attempts run untruncated at 1.0, then truncated at 1.0, 0.8, 0.64,
		// 0.512, 0.41 and 0.33; the next step, 0.26, ends the loop with visible still false.
		while (!visible && (zoom > 0.30)) {
			// set font
			Font zoomFont = getZoomedFont(zoom, oldFont);
			gc.setFont(zoomFont);

			// compute label width
			int periphWidth_max = MIN_LABEL_WIDTH;
			for (Iterator<ICPUPeripheral> it = this.peripherals.iterator(); it.hasNext();) {
				ICPUPeripheral periph = it.next();
				String text = periph.getName();
				if (this.truncatePeriphNames && (text.length() > MAX_PERIPH_NAME_LENGTH)) {
					text = text.substring(0, MAX_PERIPH_NAME_LENGTH);
				}
				Point ext = gc.textExtent(
					text
				);
				// A label is as wide as the widest name plus padding on both sides, and never
				// narrower than MIN_LABEL_WIDTH.
				periphWidth_max = Math.max(periphWidth_max, ext.x + 2*LABEL_SPACE);
			}

			cellHeight = Math.max(gc.getFontMetrics().getHeight(), gc.stringExtent("WgjI").y);
			// At zoom 1 the height floor is 18 + 2 = 20 pixels.
			cellHeight = Math.max(cellHeight, (int) Math.round(MIN_LABEL_HEIGHT * zoom) + 2); 
			// For example, height 200 with cellHeight 20 and cellSpace 2 gives 200 / 22 = 9 rows.
			rows_max = rectangle.height / ((cellHeight) + cellSpace);
			if ((rows_max == 0) || (this.peripherals == null) || (this.peripherals.size() == 0)) {
				zoomFont.dispose();
				gc.setFont(oldFont);
				return false;
			}
			// Ceiling division: 20 peripherals in 9 rows gives 2 remainder 2, so 3 columns.
			columns_min = this.peripherals.size() / rows_max;
			if (this.peripherals.size() % rows_max > 0) {
				columns_min++;
			}

			cellWidth = getZoomIMG_WIDTH() + periphWidth_max;
			columns_max = rectangle.width / ((cellWidth) + cellSpace);
			// A fit needs a cell narrower than the rectangle and room for every needed column.
			visible = (cellWidth < rectangle.width) && (columns_min <= columns_max);
			
			// Shrink quickly: first truncate the peripheral names, then reduce the zoom
			if (!visible) {
				// The first failure only turns on truncation and retries at the same zoom; each
				// later failure cuts the zoom by 20%.
				if (!this.truncatePeriphNames) {
					this.truncatePeriphNames = true;
				} else {
					setZoom(zoom * 0.8);
 				}
 			}
 			// getZoomedFont makes a new Font on each pass, so every pass disposes its own.
 			zoomFont.dispose();
			// restore font
			gc.setFont(oldFont);
		}

		// restore font
		gc.setFont(oldFont);
		
		return visible;
	}
	
	private int getZoomIMG_WIDTH() {
		return (int) Math.round(IMG_WIDTH * zoom);
	}

	private int getZoomIMG_HEIGHT() {
		return (int) Math.round(IMG_HEIGHT * zoom);
	}

	/**
	 * Copies the font's data with each height scaled by zoom and kept at 4 or more, then builds a
	 * new Font that the caller must dispose.
	 */
	private Font getZoomedFont(double zoom, Font initialFont) {
		FontData[] fontData = initialFont.getFontData();
		for (int i = 0; i < fontData.length; i++) {
			// Note : font has to have minimal height, else it will not be displayed
			fontData[i].setHeight(Math.max(4, (int) Math.round((fontData[i].getHeight() * zoom))));
		}
		Font newFont = new Font(initialFont.getDevice(), fontData);
		return newFont;
	}

	public void draw(PaintEvent e) {
		if (this.peripherals == null) { return; }
		// New tables on every paint stop rectangles from an older layout from answering hit tests.
		periphRectanglesHash = new Hashtable<Rectangle, ICPUPeripheral>();
		beanRectanglesHash = new Hashtable<Rectangle, Object>();

		// draw textual info about CPU's periperials
		if (this.peripherals.size() > 0) {
			int xNum = 0;

			// Centres the grid horizontally: width 300, columns_max 3, cellWidth 90 and cellSpace
			// 2 give x offset (300 - 276) / 2 = 12.
			int startX = rectangle.x + (rectangle.width - columns_max * (cellWidth + cellSpace)) / 2;
			int x = startX;
			// The row count for vertical centring rounds down, so 20 peripherals in 3 columns
			// count as 6 rows.
			int y = rectangle.y + (rectangle.height - (this.peripherals.size() / columns_max) * (cellHeight + cellSpace)) / 2;
			
			// set font
			Font oldFont = e.gc.getFont();
			Font zoomFont = getZoomedFont(zoom, oldFont);
			e.gc.setFont(zoomFont);
			
			for (Iterator<ICPUPeripheral> it = this.peripherals.iterator(); it.hasNext();) {
				ICPUPeripheral periph = it.next();
				Rectangle rect = new Rectangle(x, y, cellWidth, cellHeight);
				periphRectanglesHash.put(rect, periph);

				// image
				Image img = periph.getImage();
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
				// This Color is created on each cell and disposed once the cell is filled.
				Color cellColor = (img == null) ? null : new Color(null, IOView.PIN_COLOR);
				e.gc.setBackground(img == null ? e.display.getSystemColor(SWT.COLOR_GRAY) : cellColor);
				// When routing colours exist, the cell is filled with stripes instead of a flat
				// colour; those colours are allocated and disposed per cell.
				if (periph.getPinSigRoutingColors() != null) {
					Color[] colors = GraphUtils.allocateColors(e.gc.getDevice(), periph.getPinSigRoutingColors());
					GraphUtils.drawStripes(e.gc, rect, colors, true);
					GraphUtils.disposeColors(colors);
				} else {
					e.gc.fillRectangle(rect);
				}
				e.gc.drawRectangle(rect);
				if (cellColor != null) {
					cellColor.dispose();
				}

				if (img != null) {
					ImageDescriptor imgDescr = ComponentResourceDecorator.decorateImage(img, periph.allocatedByBeans());
					if (imgDescr != null) {
						Image imgTemp = imgDescr.createImage();
						// The 16x16 source image is scaled to the zoomed icon size, inset 2 pixels
						// and centred vertically; the temporary image is disposed right after
						// drawing.
						e.gc.drawImage(imgTemp, 0, 0, IMG_WIDTH, IMG_HEIGHT, rect.x + 2, rect.y
								+ (rect.height - getZoomIMG_HEIGHT()) / 2, getZoomIMG_WIDTH(), getZoomIMG_HEIGHT());
						imgTemp.dispose();
					}
					if (periph.isAllocated()) {
						Bean[] beans = periph.allocatedByBeans();
						Object obj = beans.length == 1 ? beans[0] : beans;
						beanRectanglesHash.put(new Rectangle(rect.x + 2,
								rect.y + (rect.height - getZoomIMG_HEIGHT()) / 2 , getZoomIMG_WIDTH(), getZoomIMG_HEIGHT()), obj);
					}
				}

				// text
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
				String text = periph.getName();
				if (this.truncatePeriphNames && (text.length() > MAX_PERIPH_NAME_LENGTH)) { 
					text = text.substring(0, MAX_PERIPH_NAME_LENGTH);
				}
				Point ext = e.gc.textExtent(text );
				// The label starts after the zoomed icon plus LABEL_SPACE and is centred
				// vertically in the row's cell height.
				e.gc.drawString(text, rect.x + getZoomIMG_WIDTH() + LABEL_SPACE, y + (cellHeight - ext.y) / 2, true);

				x += cellWidth + cellSpace;
				xNum++;
				// Once a row holds columns_max cells, the next cell starts the following row back
				// at startX.
				if (xNum == this.columns_max) {
					xNum = 0;
					y += cellHeight + cellSpace;
					x = startX;
				}
			}
			
			// restore font
			zoomFont.dispose();
			e.gc.setFont(oldFont);
		}
	}

	public ICPUPeripheral getPeriphFromXY(Point coordinates) {
		// After a failed fit the tables may still hold rectangles from an earlier draw, so lookups
		// are blocked here.
		if (!visible) { return null; }

		for (Enumeration<Rectangle> en = periphRectanglesHash.keys(); en.hasMoreElements();) {
			Rectangle rect = en.nextElement();
			if (rect.contains(coordinates)) { return periphRectanglesHash.get(rect); }
		}
		return null;
	}

	public Object getBeanFromXY(Point coordinates) {
		if (!visible) { return null; }

		for (Enumeration<Rectangle> en = beanRectanglesHash.keys(); en.hasMoreElements();) {
			Rectangle rect = en.nextElement();
			if (rect.contains(coordinates)) { return beanRectanglesHash.get(rect); }
		}
		return null;
	}


	public void setZoom(double zoom) {
		this.zoom = zoom;
	}
	
	public double getZoom() {
		return zoom;
	}
}
