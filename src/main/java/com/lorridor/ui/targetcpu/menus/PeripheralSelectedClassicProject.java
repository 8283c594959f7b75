/*
 * Handles a click on the CPU view: in a PE mode 1 project a selected Bean is shown in the
 * inspector view. Button and click count are ignored, and a null CPU, another mode or a non-Bean
 * selection does nothing.
 */
package com.lorridor.ui.targetcpu.menus;

import com.lorridor.core.Bean;
import com.lorridor.core.CPU;
import com.lorridor.ui.inspector.IInspectorPluginViewer;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.views.targetcpu.events.IObjectSelected;

public class PeripheralSelectedClassicProject implements IObjectSelected {

	/* (non-Javadoc)
	 * @see com.lorridor.ui.views.targetcpu.events.IObjectSelected#objectSelected(com.lorridor.core.CPU, java.lang.Object, int, int)
	 */
	@Override
	public void objectSelected(CPU cpu, Object selectedObject, int button, int clickCount) {
		if (cpu == null) { return; }

		// Classic project (PE mode 1)
		if (cpu.getProject().getPEmode() == 1) {
			if ((selectedObject != null) && (selectedObject instanceof Bean)) {
				Bean bean = (Bean) selectedObject;

				IInspectorPluginViewer insp = InspectorActivator.getDefault().getInspectorView();
				// If no inspector view is returned, the selection is simply dropped.
				if (insp != null) {
					insp.setInspectorData(bean);
				}
			}
		}
		// Wizard project
		else {
			// Do nothing for wizzard project
			return;
		}
	}
}
