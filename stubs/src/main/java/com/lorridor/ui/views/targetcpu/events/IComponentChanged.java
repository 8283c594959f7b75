/* Stand-in for the host component framework (not the real host): contract of targetCpuEvents contributors told of a CPU change. */
package com.lorridor.ui.views.targetcpu.events;

import com.lorridor.core.CPU;
import com.lorridor.ui.views.targetcpu.api.ITargetCpuView;

public interface IComponentChanged {
	void componentChanged(ITargetCpuView view, CPU cpu);
}
