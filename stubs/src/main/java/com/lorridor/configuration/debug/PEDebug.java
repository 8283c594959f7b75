/* Stand-in for the host component framework (not the real host): debug output. */
package com.lorridor.configuration.debug;

public class PEDebug {
	public static void printStackTraceForDebug(Exception e) {
		e.printStackTrace();
	}
}
