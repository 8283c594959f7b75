/*
 * Records each call it receives from the view's event dispatch as a line of text in one static
 * list, so tests can assert which contributors the view called and with what arguments.
 */
package com.lorridor.ui.targetcpu.views;

import com.lorridor.core.CPU;
import com.lorridor.ui.views.targetcpu.api.ITargetCpuView;
import com.lorridor.ui.views.targetcpu.events.IComponentChanged;
import com.lorridor.ui.views.targetcpu.events.IObjectSelected;

import java.util.ArrayList;
import java.util.List;

/** A contributor of targetCpuEvents (fragment.xml, no filters) that records its calls. */
public class RecordingContributor implements IObjectSelected, IComponentChanged {
	/**
	 * The list is shared by every instance and subclass. Tests clear it before acting and compare
	 * its contents afterwards.
	 */
	public static final List<String> calls = new ArrayList<String>();

	/**
	 * Subclasses override this to mark their records; FilteredContributor writes "filtered".
	 */
	protected String tag() {
		return "all";
	}

	@Override
	public void objectSelected(CPU cpu, Object selected, int button, int clickCount) {
		calls.add(tag() + " selected " + selected + " " + button + " " + clickCount + " in " + cpu.getProject());
	}

	@Override
	public void componentChanged(ITargetCpuView view, CPU cpu) {
		calls.add(tag() + " changed " + cpu);
	}
}
