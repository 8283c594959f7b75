/*
 * Adds a bean so the project becomes dirty, then checks that the view reports the same dirty state
 * and refuses Save As. It then saves through the view and reopens the written file to confirm its
 * contents.
 */
package com.lorridor.ui.targetcpu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.db.ICPUPeripheral;


import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/** Job 15: the view is dirty while its project is; Save saves the project; no Save As. */
public class SaveTest {

	@Test
	public void saveWritesTheProjectAndClearsDirty() throws Exception {
		ProjectPE project = TestSupport.openDemo("classic.xml");
		TargetCpuView view = TestSupport.view();
		assertFalse(view.isDirty());
		ICPUPeripheral spi1 = TestSupport.peripheral(project, "SPI1");
		// Adding a bean for SPI1 is the edit that makes the project dirty.
		project.addBeanAction(spi1.getAvailableComponents(true).iterator().next(), "SPI1");
		TestSupport.pump();
		assertTrue(view.isDirty());
		assertFalse(view.isSaveAsAllowed());

		view.doSave(new NullProgressMonitor());
		TestSupport.pump();
		assertFalse(view.isDirty());
		assertFalse(project.isDirty());
		// lastFile is the temporary file openDemo wrote, so reopening it reads what doSave stored.
		ProjectPE saved = ProjectManager.getDefault().open(TestSupport.lastFile);
		ProjectManager.getDefault().close(saved);
		// The new bean is saved third, after the demo's AS1 and TI1, and keeps SPI1 as its
		// peripheral.
		assertEquals("[AS1, TI1, SM1]", saved.getBeans().toString());
		assertEquals("SPI1", saved.getBeans().get(2).getPeripheralName());
	}
}
