/* Stand-in for the host component framework (not the real host): contract of targetCpuEvents contributors told of a click. */
package com.lorridor.ui.views.targetcpu.events;

import com.lorridor.core.CPU;

public interface IObjectSelected {
	void objectSelected(CPU cpu, Object selected, int button, int clickCount);
}
