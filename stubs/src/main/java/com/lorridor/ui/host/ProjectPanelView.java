/* Stand-in for the host component framework (not the real host): the project panel. It lists the open projects
 * and their CPU; the selected element is the view's selection, and its context menu (with Activate
 * and Close) is registered with the site so that object contributions show there. */
package com.lorridor.ui.host;

import com.lorridor.core.CPU;
import com.lorridor.core.IProjectManagerListener;
import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectPE;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

public class ProjectPanelView extends ViewPart {
	private TreeViewer viewer;

	private final IProjectManagerListener managerListener = new IProjectManagerListener() {
		@Override
		public void projectRemoved(ProjectPE project) {
			refresh();
		}

		@Override
		public void projectActivated(ProjectPE project) {
			refresh();
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.SINGLE);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return ProjectManager.getDefault().getProjectList().getProjects().toArray();
			}

			@Override
			public Object[] getChildren(Object element) {
				return (element instanceof ProjectPE) ? new Object[] { ((ProjectPE) element).getActiveCpu() } : new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return (element instanceof CPU) ? ((CPU) element).getProject() : null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return element instanceof ProjectPE;
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				boolean active = element == ProjectManager.getDefault().getActiveProject();
				return element + (active ? " [active]" : ""); //-NLS-1$ //-NLS-2$
			}
		});
		viewer.setInput(ProjectManager.getDefault());
		viewer.expandAll();
		getSite().setSelectionProvider(viewer);
		ProjectManager.getDefault().addListener(managerListener);

		MenuManager menuManager = new MenuManager("#PopupMenu"); //-NLS-1$
		menuManager.add(new Action("Activate") { //-NLS-1$
			@Override
			public void run() {
				ProjectPE project = selectedProject();
				if (project != null) {
					ProjectManager.getDefault().activate(project);
				}
			}
		});
		menuManager.add(new Action("Close") { //-NLS-1$
			@Override
			public void run() {
				ProjectPE project = selectedProject();
				if (project != null) {
					ProjectManager.getDefault().close(project);
				}
			}
		});
		menuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menuManager, viewer);
	}

	private ProjectPE selectedProject() {
		Object element = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		return (element instanceof CPU) ? ((CPU) element).getProject() : (ProjectPE) element;
	}

	private void refresh() {
		viewer.getControl().getDisplay().asyncExec(() -> {
			if (!viewer.getControl().isDisposed()) {
				viewer.refresh();
				viewer.expandAll();
			}
		});
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		ProjectManager.getDefault().removeListener(managerListener);
		super.dispose();
	}
}
