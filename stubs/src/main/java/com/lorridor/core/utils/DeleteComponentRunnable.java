/* Stand-in for the host component framework (not the real host): removes beans from their projects. */
package com.lorridor.core.utils;

import com.lorridor.core.Bean;

public class DeleteComponentRunnable implements Runnable {
	private final Bean[] beans;

	public DeleteComponentRunnable(Bean[] beans) {
		this.beans = beans;
	}

	@Override
	public void run() {
		for (Bean bean : beans) {
			bean.getProject().removeBean(bean);
		}
	}
}
