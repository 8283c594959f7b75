/*
 * Context-menu action that opens the package view for a selected CPU. The workbench calls
 * selectionChanged to record the first element of a structured selection, then run acts on it. A
 * CPU goes to the target CPU view, any other object is logged as an error, and no selection does
 * nothing.
 */
package com.lorridor.ui.targetcpu.menus;

import com.lorridor.core.CPU;
import com.lorridor.ui.targetcpu.TgtCpuActivator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Popup menu
 */
public class PopupMenuActionDelegate implements IObjectActionDelegate, IActionDelegate {

	private Object selectionElement;

	/**
	 * run works only from the recorded selection, so the active part is not kept.
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(IAction action) {
		if (selectionElement == null) { return; }

		// CPU selected
		if (selectionElement instanceof CPU) {
			TgtCpuActivator.getDefault().getTgtCpuView().showCpuPackage((CPU) selectionElement);
		} else {
			TgtCpuActivator.logAppend(IStatus.ERROR, "Unknown object " + selectionElement.toString());
			return;
		}
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so a non-structured or empty selection does not leave an older element for
		// run.
		selectionElement = null;
		if (selection instanceof IStructuredSelection) {
			selectionElement = ((IStructuredSelection) selection).getFirstElement();
		}
	}

}
