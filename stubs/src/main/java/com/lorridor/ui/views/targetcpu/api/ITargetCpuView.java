/* Stand-in for the host component framework (not the real host): the Target CPU view contract. */
package com.lorridor.ui.views.targetcpu.api;

import com.lorridor.core.CPU;

public interface ITargetCpuView {
	void showCpuPackage(CPU cpu);
}
