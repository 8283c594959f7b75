package com.lorridor.ui.targetcpu;

import com.lorridor.ui.targetcpu.views.TargetCpuView;
import com.lorridor.ui.views.targetcpu.api.ITargetCpuView;
import com.lorridor.utils.NonNull;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class TgtCpuActivator extends AbstractUIPlugin {
	
	/** Unique identifier for the Target CPU plug in */
	@NonNull
	public static final String PLUGIN_ID = "com.freescale.lorridor.ui.targetcpu";
	
	/** Unique identifier for the Target CPU view */
	@NonNull
	public static final String VIEW_ID = "com.lorridor.ui.targetcpu.views.TargetCpuView";

	/** The shared instance */
	private static TgtCpuActivator plugin;
	
	/** Reference to the Target CPU view */
	private TargetCpuView tgtCpuView;
	
	/**
	 * The constructor
	 */
	public TgtCpuActivator() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Publish the shared instance only after the superclass has started, so getDefault and
		// logAppend never see a half-started plug-in.
		plugin = this;

	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Clear the shared instance before the superclass stops, so logAppend stops logging
		// through a bundle that is shutting down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static TgtCpuActivator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 * 
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * Showing the view lets the view register itself through setTgtCpuView; the result is whatever
	 * was last registered and may be null if the view failed to open.
	 */
	public ITargetCpuView getTgtCpuView() {
		
		// Step 1: if it is not open, open it.
		IWorkbenchWindow window = getWorkbench().getActiveWorkbenchWindow();
		try {
			// Throws NullPointerException when there is no active window or page, for example when
			// called off the UI thread.
			window.getActivePage().showView(VIEW_ID);
		} catch (PartInitException e) {
			e.printStackTrace();
		}

		// Step 2: return reference to the view:
		return tgtCpuView;
	}
	
	public void setTgtCpuView(TargetCpuView tgtCpuView) {
		this.tgtCpuView = tgtCpuView;
	}
	
	/* ***************************************************************************************
	 * 
	 * Error logging for the Target CPU plugin
	 * 
	 * *************************************************************************************** */

	/** logAppend - log an entry with a severity level and a message string
	 * @param Severity
	 * @param Message
	 */
	public static void logAppend(int Severity, String Message) {
		logAppend(Severity, Message, null);
	}

	/** Log Append with a severity level, plugin message and throwable 
	 * @param Severity
	 * @param Message
	 */
	public static void logAppend(int Severity, String Message, Throwable throwable) {
		// Logging before start or after stop is silently dropped rather than failing.
		if (plugin != null) {
			ILog log = plugin.getLog();
			if (log != null)
				log.log(new Status(Severity, plugin.getBundle().getSymbolicName(), 
						IStatus.OK, Message, throwable));
		}
	}
	
	public static void logError(Exception e) {
		// The exception's toString becomes the status message, so class name and detail both
		// appear in the log.
		logAppend(IStatus.ERROR, e.toString(), e);
	}
}
