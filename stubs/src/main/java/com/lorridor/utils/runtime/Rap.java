/* Stand-in for the host component framework (not the real host): tells whether SWT is the RAP (web) port. */
package com.lorridor.utils.runtime;

import org.eclipse.swt.SWT;

public class Rap {
	public static boolean isActive() {
		return "rap".equals(SWT.getPlatform()); //-NLS-1$
	}
}
