package com.lorridor.ui.targetcpu.views;

import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.db.ICPUPeripheral;
import com.lorridor.ui.targetcpu.TgtCpuActivator;

import com.lorridor.ui.targetcpu.cpupackage.IOView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/** Opens the view and the demo projects as the workbench does, and lets UI jobs run. */
public class TestSupport {

	/** The file of the project opened last. */
	public static File lastFile;

	/** The Target CPU view, opened through the activator. */
	public static TargetCpuView view() {
		TargetCpuView view = (TargetCpuView) TgtCpuActivator.getDefault().getTgtCpuView();
		// Lets the UI work queued by opening the view finish before a test reads it.
		pump();
		return view;
	}

	/** Runs the display's events and waits for the jobs until both are idle. */
	public static void pump() {
		// Must run on the UI thread; elsewhere getCurrent() gives null and the loop below throws a
		// NullPointerException.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		int idle = 0;
		// Idle means three rounds in a row, about 20 ms apart, with no events and no jobs. It
		// gives up silently after 10 s.
		while (idle < 3 && System.currentTimeMillis() < end) {
			boolean busy = false;
			while (display.readAndDispatch()) {
				busy = true;
			}
			// Jobs can post more UI work, so a busy job manager also resets the count.
			busy |= !Job.getJobManager().isIdle();
			idle = busy ? 0 : idle + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored, so each later sleep throws at once and the rest
				// of the wait runs without pausing.
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void closeAllProjects() {
		for (ProjectPE project : ProjectManager.getDefault().getProjectList().getProjects()) {
			ProjectManager.getDefault().close(project);
		}
		pump();
	}

	/**
	 * Closes every project, then opens a fresh copy of the demo project file (classic.xml or
	 * bga.xml, as handed to the stand-in) and activates it.
	 */
	public static ProjectPE openDemo(String fileName, String... fromTo) throws Exception {
		closeAllProjects();
		ProjectPE project = addDemo(fileName, fromTo);
		ProjectManager.getDefault().activate(project);
		pump();
		return project;
	}

	/** Opens a fresh copy of a demo project file, with each "from" text replaced by the "to" after it. */
	public static ProjectPE addDemo(String fileName, String... fromTo) throws Exception {
		String text = Files.readString(demoFile(fileName).toPath());
		// Arguments come in pairs, a "from" followed by its "to"; an odd count throws
		// ArrayIndexOutOfBoundsException. Each replace changes every occurrence.
		for (int i = 0; i < fromTo.length; i += 2) {
			text = text.replace(fromTo[i], fromTo[i + 1]);
		}
		// A new temp file each time, so saves never write to the demo file and two open projects
		// never share a file.
		lastFile = File.createTempFile("demo", ".xml");
		lastFile.deleteOnExit();
		Files.writeString(lastFile.toPath(), text);
		return ProjectManager.getDefault().open(lastFile);
	}

	private static File demoFile(String fileName) {
		// The property lists full paths split by the platform path separator. Requiring the
		// separator before the name keeps "xclassic.xml" from matching "classic.xml".
		for (String path : System.getProperty(ProjectManager.PROJECTS_PROPERTY).split(File.pathSeparator)) {
			if (path.endsWith(File.separator + fileName)) {
				return new File(path);
			}
		}
		throw new IllegalStateException("No demo project " + fileName);
	}

	/** Paints the package view at the given size into an image, as a paint event would; returns its pixels. */
	public static ImageData paint(IOView io, int width, int height) {
		// Sized first so that painting and later hit testing use the same size.
		io.setSize(width, height);
		Image image = new Image(io.getDisplay(), width, height);
		GC gc = new GC(image);
		Event event = new Event();
		event.widget = io;
		event.display = io.getDisplay();
		event.gc = gc;
		event.width = width;
		event.height = height;
		// Painting is called directly, so it works even while the control is not shown on screen.
		io.paintControl(new PaintEvent(event));
		// Disposed before reading the pixels; SWT graphics resources are not freed by garbage
		// collection.
		gc.dispose();
		ImageData pixels = image.getImageData();
		image.dispose();
		return pixels;
	}

	/** Every object that hit testing finds, with the first point (step 2 px) where it is found. */
	public static Map<Object, Point> objectsAt(IOView io) {
		Map<Object, Point> found = new LinkedHashMap<Object, Point>();
		// Probes every 2 px on both axes, so an object smaller than that can be missed; at 800 x
		// 600 that is 400 x 300 points. Call paint first so the size is set.
		for (int y = 0; y < io.getSize().y; y += 2) {
			for (int x = 0; x < io.getSize().x; x += 2) {
				Point point = new Point(x, y);
				for (Object obj : io.getObjectsUnderMouse(point)) {
					// Keeps the first point in row order, smallest y and then smallest x.
					found.putIfAbsent(obj, point);
				}
			}
		}
		return found;
	}

	/** The point where an object whose toString is the given text is found. */
	public static Point pointOf(Map<Object, Point> objects, String text) {
		for (Map.Entry<Object, Point> entry : objects.entrySet()) {
			// Returns the first match in the map's order.
			if (String.valueOf(entry.getKey()).equals(text)) {
				return entry.getValue();
			}
		}
		throw new AssertionError("Not found: " + text + " in " + objects.keySet());
	}

	/** Sends a mouse event of the given type to the control. */
	public static void mouse(Control control, int type, Point point, int button, int count, int stateMask) {
		Event event = new Event();
		event.x = point.x;
		event.y = point.y;
		event.button = button;
		event.count = count;
		event.stateMask = stateMask;
		// Listeners are called directly, with no operating system event.
		control.notifyListeners(type, event);
	}

	/** What the runnable prints on stdout. */
	public static String stdout(Runnable runnable) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			runnable.run();
		} finally {
			// Restored in finally, so a runnable that throws still leaves System.out as it was.
			System.setOut(old);
		}
		return out.toString();
	}

	/**
	 * Presses the button with the given label in the next dialog that opens within 5 s. The
	 * result becomes true once pressed; setting it to true beforehand stops the wait.
	 */
	public static AtomicBoolean pressInNextDialog(final String label) {
		final AtomicBoolean pressed = new AtomicBoolean();
		final Display display = Display.getCurrent();
		final long end = System.currentTimeMillis() + 5000;
		// Polls every 100 ms on the UI thread; the timer also fires inside a modal dialog's event
		// loop.
		display.timerExec(100, new Runnable() {
			public void run() {
				// On time-out it just stops polling without failing, and the caller checks the
				// flag.
				if (pressed.get() || System.currentTimeMillis() > end) {
					return;
				}
				for (Shell shell : display.getShells()) {
					// Only shells holding a JFace Dialog are searched, since JFace windows store
					// themselves as their shell's data.
					Button button = (shell.getData() instanceof Dialog) ? button(shell, label) : null;
					if (button != null) {
						// Set before the selection event, because pressing may close the dialog
						// and let the test go on.
						pressed.set(true);
						button.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		return pressed;
	}

	private static Button button(Composite parent, String label) {
		for (Control child : parent.getChildren()) {
			// Mnemonic ampersands are dropped, so "OK" matches "&OK".
			if (child instanceof Button && label.equals(((Button) child).getText().replace("&", ""))) {
				return (Button) child;
			}
			// Searches depth first, and the first match wins.
			if (child instanceof Composite) {
				Button button = button((Composite) child, label);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	public static ICPUPeripheral peripheral(ProjectPE project, String name) {
		for (ICPUPeripheral peripheral : project.getHWProxy().getPeripheriesSorted(1)) {
			// Names must match exactly, case included.
			if (peripheral.getName().equals(name)) {
				return peripheral;
			}
		}
		throw new AssertionError("No peripheral " + name);
	}
}
