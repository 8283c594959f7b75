/*
 * Holds localized strings for the package views; the static block fills each public static String
 * field from the messages bundle by matching the field name to a key.
 */
package com.lorridor.ui.targetcpu.cpupackage.packages;

import com.lorridor.utils.NonNull;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("javadoc")
public class Messages extends NLS {
	@NonNull
	private static final String BUNDLE_NAME = "com.lorridor.ui.targetcpu.cpupackage.packages.messages"; 

	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String PackageBGA_LabelResources;
	public static String PackageBGA_LabelTop;
	public static String PackageBGA_LabelBottom;
	public static String PackageBGA_ExceptionErrorMessage;
}
