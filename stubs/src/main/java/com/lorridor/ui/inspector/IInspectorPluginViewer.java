/* Stand-in for the host component framework (not the real host): the inspector. */
package com.lorridor.ui.inspector;

import com.lorridor.core.Bean;

public interface IInspectorPluginViewer {
	void setInspectorData(Bean bean);
}
