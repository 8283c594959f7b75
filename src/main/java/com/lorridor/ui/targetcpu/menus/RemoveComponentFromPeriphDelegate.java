/*
 * Context-menu action that deletes the components allocating a selected peripheral. The workbench
 * passes the part through setActivePart and the selection through selectionChanged. run then needs
 * an ICPUPeripheral with at least one allocating bean, asks for confirmation in a dialog on the
 * part's shell, and runs a DeleteComponentRunnable over those beans.
 */
package com.lorridor.ui.targetcpu.menus;

import com.lorridor.core.Bean;
import com.lorridor.core.db.ICPUPeripheral;
import com.lorridor.core.utils.DeleteComponentRunnable;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class RemoveComponentFromPeriphDelegate implements IObjectActionDelegate, IActionDelegate{
	private Object selectionElement;
	/**
	 * Source of the shell for the confirmation dialog; run dereferences it, so setActivePart must
	 * be called first.
	 */
	private IWorkbenchPart targetPart;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	@Override
	public void run(IAction action) {
		if ((selectionElement == null) || !(selectionElement instanceof ICPUPeripheral)) { return; }

		ICPUPeripheral periph = (ICPUPeripheral) selectionElement;
		
		Bean[] beans = periph.allocatedByBeans();
		// Do nothing if no component allocates this periperal
		if ((beans == null) || (beans.length == 0)) {
			// With nothing to remove, no confirmation dialog is shown.
			return;
		}
		
		// Open confirmation message box
		if (!MessageDialog.openConfirm(targetPart.getSite().getShell(), 
			  "Comfirmation",
			  "Do you really want to remove components allocating this peripheral?")) {
			return;
		}
		
		// remove components, showing a busy cursor when called on the UI thread
		Runnable removeComponentsRunnable = new DeleteComponentRunnable(beans);
		// Display.getCurrent is non-null only on a UI thread; there the deletion runs
		// synchronously under a busy cursor, and elsewhere it runs directly without one.
		if (Display.getCurrent() != null) {
			BusyIndicator.showWhile(Display.getCurrent(), removeComponentsRunnable);
		} else {
			removeComponentsRunnable.run();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so a non-structured selection cannot leave a stale peripheral for run.
		selectionElement = null;
		if (selection instanceof IStructuredSelection) {
			selectionElement = ((IStructuredSelection) selection).getFirstElement();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}
	
}
