/* Stand-in for the host component framework (not the real host): text helpers. */
package com.lorridor.utils.text;

public class UtilsText {
	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
