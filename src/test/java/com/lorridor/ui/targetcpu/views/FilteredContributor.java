package com.lorridor.ui.targetcpu.views;

/** Registered with pe_mode="wizard", mouseButton="3", clickCount="2" in fragment.xml. */
public class FilteredContributor extends RecordingContributor {
	@Override
	protected String tag() {
		// Prefixes each recorded call so the tests can tell this contributor's calls apart.
		return "filtered";
	}
}
