/* Stand-in for the host component framework (not the real host): tooltip text source. */
package com.lorridor.ui.swt;

public interface ITooltipProvider {
	String getToolTipText();
}
