/*
 * Shows the processor package of the displayed cpu in an Eclipse view. The package is an IOView
 * drawn inside a scrolled composite, with zoom, rotation and display-mode actions, and a context
 * menu that offers components and templates for the selected peripherals. The cpu field is the
 * shared state: showCpuPackage replaces it, moves the project listener from the old project to the
 * new one, reads the package, pins and peripherals, and hands them to the IOView in a UI job.
 * Project events, project-manager events and project-view selections all end in showCpuPackage.
 * Clicks set the selection on myProvider and notify contributed plug-ins, mouse moves build the
 * tooltip text, and save and dirty state are passed on to the project of the displayed cpu.
 */
package com.lorridor.ui.targetcpu.views;

import com.lorridor.configuration.debug.PEDebug;
import com.lorridor.core.Bean;
import com.lorridor.core.BeanManager;
import com.lorridor.core.CPU;
import com.lorridor.core.IComponent;
import com.lorridor.core.IComponentHeader;
import com.lorridor.core.IProjectManagerListener;
import com.lorridor.core.PEApi;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.PEProjectEventsAdapter;
import com.lorridor.core.ProjectList;
import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectManagerAdapter;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.SharedPEImages;
import com.lorridor.core.db.CPUPackage;
import com.lorridor.core.db.CPUPeripheral;
import com.lorridor.core.db.ICPUPeripheral;
import com.lorridor.core.db.ICpuPin;
import com.lorridor.core.repositories.IComponentReference;
import com.lorridor.ui.progress.UIJobHelper;
import com.lorridor.ui.swt.ITooltipProvider;
import com.lorridor.ui.swt.SWTFactoryProxy;
import com.lorridor.ui.swt.widgets.IZoomIncrement;
import com.lorridor.ui.targetcpu.TgtCpuActivator;
import com.lorridor.ui.targetcpu.cpupackage.IOView;
import com.lorridor.ui.targetcpu.cpupackage.IPinColorInfo;
import com.lorridor.ui.targetcpu.cpupackage.IViewCpuPackage;
import com.lorridor.ui.targetcpu.test.TestPackage;
import com.lorridor.ui.views.GenericSelectionProvider;
import com.lorridor.ui.views.targetcpu.api.ITargetCpuView;
import com.lorridor.ui.views.targetcpu.events.IComponentChanged;
import com.lorridor.ui.views.targetcpu.events.IObjectSelected;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;
import com.lorridor.utils.runtime.Rap;
import com.lorridor.utils.text.UtilsText;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The view part is also the saveable part that delegates to the project, the zoom target handed to
 * the mouse-wheel listener, and the tooltip provider for the HTML tooltip attached to the IOView.
 */
public class TargetCpuView extends ViewPart implements ITargetCpuView,
        ISaveablePart2, IZoomIncrement, ITooltipProvider {

    // plug-in settings
    @NonNull
    private static final String PLUGIN_ATTRIBUTE_PE_MODE = "pe_mode";
    /**
     * Attribute keys checked in notifyPluginsSelection; each is looked up with the current value
     * and an empty string as the accepted values.
     */
    @NonNull
    private static final String PLUGIN_ATTRIBUTE_PE_BUTTON = "mouseButton";
    @NonNull
    private static final String PLUGIN_ATTRIBUTE_PE_CLICK_COUNT = "clickCount";

    private Shell myShell;
    /**
     * Hosts io as its content; applyZoom enlarges its minimum size, which is what makes the scroll
     * bars useful when zoomed.
     */
    ScrolledComposite scrollComp;
    /**
     * Drawing surface for the package; UI jobs that touch it first check isDisposed, since project
     * events can still arrive after the view has closed.
     */
    IOView io;

    private Action actionZoomIn;
    private Action actionZoomOut;
    private Action rotateAction;

    /**
     * Zoom step. The content size is the client size times (5 + zoom) / 5, so each step adds 20
     * percent: zoom 3 on a 500-pixel-wide area gives 800. applyZoom clamps it to zero or above.
     */
    int zoom;
    /**
     * -1 means no limit has been learned yet; otherwise it holds the pixel count of a scaled size
     * for which SWT failed to create an image, and applyZoom lowers zoom until the scaled area is
     * below it.
     */
    private long maxImagePixels = -1; // maximum image pixels to avoid SWT
                                        // errors

    private Vector<String> displayModesActionIds;
    /**
     * Kept in step with displayModesActionIds: the radio actions for the current package's display
     * modes, so the run of one action can update the checked state of the others.
     */
    Vector<IAction> displayModesActions;

    /**
     * Displayed processor component, or null while the sample package is shown; it is assigned
     * only in showCpuPackage, and most other methods read its project from it.
     */
    CPU cpu;

    /**
     * Attached to the displayed cpu's project, or to a project that has no cpu yet, so that the
     * view can pick up that project's first cpu.
     */
    PEProjectEventsAdapter projectListener;
    /**
     * Attached only between cpuPackageChangeStart and cpuPackageChangeEnd on a project; it removes
     * itself when the change ends.
     */
    PEProjectEventsAdapter projectPackageChangeListener;
    private IProjectManagerListener projectManagerListener;

    /**
     * Holds the object last clicked in io; the context menu is registered with it, and both menu
     * builders read it.
     */
    ISelectionProvider myProvider = new GenericSelectionProvider();
    private MenuManager addComponentMenuMgr;
    private TargetCpuExtensions tgtCpuExtensions;
    /**
     * Contributed plug-ins, each cast to TgtCpuChangePlugin by the notify methods; getPlugins
     * fills it during createPartControl, before showCpuPackage first runs there.
     */
    private ArrayList<Object> tgtCpuPlugins;
    private Composite parent;
    /**
     * Display captured in createPartControl; the UI jobs posted from the listeners run on it.
     */
    Display fDisplay;
    /**
     * Text last computed by the mouse-move listener; getToolTipText maps an empty value to null.
     */
    @Nullable
    String ioTooltip = null;

    /**
     * listen project view selection events; when a single enabled cpu is
     * selected, the target cpu view shows the package of that cpu.
     */
    private ISelectionListener fProjectPanelSelectionListener = new ISelectionListener() {
        // Reacts only when exactly one element is selected, that element is a CPU other than the
        // one shown, and it is enabled. Any other selection leaves the view as it is, so selecting
        // several items or a disabled cpu does not clear the package.
        public void selectionChanged(IWorkbenchPart part, ISelection selection) {
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection structSel = (IStructuredSelection) selection;
                if (structSel.size() == 1) {
                    Object selected = structSel.getFirstElement();
                    if ((selected != null) && (selected instanceof CPU)) {
                        CPU cpuSelected = (CPU) selected;
                        if ((cpuSelected != cpu)
                                && (cpuSelected.isComponentEnabled())) {
                            showCpuPackage(cpuSelected);
                        }
                    }
                }
            }
        }
    };

    /**
     * Registers this instance with the activator as soon as the view is constructed, before any of
     * its controls exist.
     */
    public TargetCpuView() {
        TgtCpuActivator.getDefault().setTgtCpuView(this);
    }

    /**
     * The order matters: io must exist before the tooltip, the mouse listeners, the menus and the
     * display-mode actions attach to it, and the listeners must be built before the manager
     * registration and showCpuPackage use them.
     */
    public void createPartControl(Composite parent) {
        this.parent = parent;
        fDisplay = parent.getDisplay();

        scrollComp = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        scrollComp.setExpandHorizontal(true);
        scrollComp.setExpandVertical(true);
        scrollComp.setAlwaysShowScrollBars(true);
        scrollComp.setLayoutData(new GridData(GridData.FILL_BOTH));
        zoom = 0;

        io = new IOView(scrollComp, SWT.NO_BACKGROUND);
        io.setLocation(0, 0);
        // set tooltip
        SWTFactoryProxy.INSTANCE.createHtmlTooltip(io, this);

        scrollComp.setContent(io);
        scrollComp.setMinWidth(50);
        scrollComp.setMinHeight(50);

        // Initial size only; the resize listener below recomputes the minimum content size through
        // applyZoom on every resize.
        io.setSize(scrollComp.getSize());
        scrollComp.addListener(SWT.Resize, new Listener() {
            @SuppressWarnings("synthetic-access")
            public void handleEvent(Event event) {
                applyZoom();
            }
        });

        // Builds projectListener, projectPackageChangeListener and projectManagerListener; they
        // must exist before the next line registers one of them and before showCpuPackage attaches
        // another.
        createExpertListeners();
        ProjectManager.getDefault().addListener(projectManagerListener);
        createMouseListeners();
        getPlugins();

        // Picks the active project, or the first project when none is active, and shows its active
        // cpu. When that project has no cpu yet, the project listener is attached so that a later
        // projectChanged or projectPartiallyLoaded event can supply one.
        ProjectList projectList = ProjectManager.getDefault()
                .getProjectList();
        if (!projectList.getProjects().isEmpty()) {
            ProjectPE proj = projectList.getActiveProject();
            if (proj == null) {
                proj = projectList.getProjects().iterator().next();
            }
            CPU activeCpu = proj.getActiveCpu();
            if ((activeCpu == null)) {
                proj.addListener(projectListener);
            }
            // With a null cpu this schedules the sample package and tells the change plug-ins that
            // no cpu is shown.
            showCpuPackage(activeCpu);

        }

        // Draws the sample package directly when no project supplied a cpu, so the view is not
        // blank when it first appears.
        if (cpu == null)
        {
            TestPackage.testValuesClassic(io, null);
        }
        // The vectors are created before updatePackageDisplayModes fills them, so the entries of
        // that first pass are tracked and removed when the package is reloaded.
        displayModesActionIds = new Vector<String>();
        displayModesActions = new Vector<IAction>();
        updatePackageDisplayModes();
        scrollComp.redraw();
        // The actions are created after the first display-mode pass, so in the view menu and
        // toolbar the zoom and rotate entries come after that pass's display-mode items.
        makeActions();
        contributeToActionBars();
        hookContextMenu();
        hookToSelectionProviders();
        setContextHelp();

    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.part.ViewPart#dispose()
     */
    @Override
    public void dispose() {
        showCpuPackage(null); // unregister listeners
        // A project without a cpu may still hold the listener that waits for its first cpu.
        for (ProjectPE project : ProjectManager.getDefault().getProjectList().getProjects()) {
            project.removeListener(projectListener);
        }
        ProjectManager.getDefault().removeListener(projectManagerListener);
        // Detaches the listener that hookToSelectionProviders added for the project view.
        getSite().getWorkbenchWindow()
                .getSelectionService()
                .removeSelectionListener(PEApi.getProjectViewId(),
                        fProjectPanelSelectionListener);
        super.dispose();
    }

    private void setContextHelp() {
        PlatformUI
                .getWorkbench()
                .getHelpSystem()
                .setHelp(parent,
                        "com.freescale.lorridor.ui.targetcpu.TargetCPU");
    }

    /**
     * Reads the contributed target-cpu plug-ins once; both notify methods iterate over this list.
     */
    private void getPlugins() {
        tgtCpuExtensions = new TargetCpuExtensions();
        tgtCpuPlugins = tgtCpuExtensions.getPlugins();
    }

    /**
     * Wheel zoom and hover tooltips are wired only when RAP is not active; click handling is wired
     * in both cases.
     */
    private void createMouseListeners() {
        if (!Rap.isActive()) {
            if (io != null) {
                SWTFactoryProxy.INSTANCE.createMouseWheelListenerForTargetCpu(this, io);
            }
        }

        io.addMouseListener(new MouseListener() {

            public void mouseDoubleClick(MouseEvent e) {
            }

            public void mouseDown(MouseEvent e) {
                // A click on an empty area posts an empty selection, which clears what myProvider
                // held, so fillContextMenu will then leave out the Add Component submenu.
                Object obj = io.getObjectUnderMouse(new Point(e.x, e.y));
                if (obj == null) {
                    myProvider.setSelection(new StructuredSelection());
                } else {
                    myProvider.setSelection(new StructuredSelection(obj));
                }
                if (obj != null) {
                    // Plug-ins are told only about a hit object, passing the SWT button number and
                    // click count that they filter on.
                    notifyPluginsSelection(obj, e.button, e.count);
                }
                io.forceFocus();
            }

            public void mouseUp(MouseEvent e) {
            }
        });

        // uznajemy ze SWT jest wersja desktopowa
        if (!Rap.isActive()) {
            try {
                // MouseMoveListener is registered via reflection
                io.getClass().getMethod("addMouseMoveListener",
                        new Class[]{MouseMoveListener.class}).
                        invoke(io, new Object[]{new MyMouseMoveListener()});
            } catch (Exception e) {
                assert (false);

            }
        }
    }

    /**
     * Maps an empty string to null, so a cleared tooltip and an unset one look the same to
     * callers.
     */
    public String getToolTipText() {
        return UtilsText.isEmpty(ioTooltip) ? null : ioTooltip;
    }

    void ioSetToolTipText(@Nullable String tooltip) {
        ioTooltip = tooltip;
    }

    /**
     * find tgtCpuPlugins whose contributor is IObjectSelected and passes the
     * attribute filter, and notify them
     */
    protected void notifyPluginsSelection(final Object obj,
            final int button, final int clickCount) {
        // Without a cpu there is no project mode to filter on, so no plug-in is told and the
        // package is not redrawn.
        if (cpu == null) { // no cpu chosen
            return;
        }
        // Each entry must be a TgtCpuChangePlugin, or the cast throws ClassCastException.
        for (final Object pluginSel : tgtCpuPlugins) {
            final TgtCpuChangePlugin plug = (TgtCpuChangePlugin) pluginSel;
            if (!(plug.getContributor() instanceof IObjectSelected)) {
                continue;
            }

            // All three filters must pass. For example, a single click with button 1 checks button
            // against {"1", ""} and clickCount against {"1", ""}, so a plug-in whose clickCount
            // attribute is 2 is skipped.
            boolean filterPass = true;
            filterPass &= plug.hasAttribute(PLUGIN_ATTRIBUTE_PE_MODE,
                    new String[]{cpu.getProject().getPEmodeIdentifier(), ""});
            filterPass &= plug.hasAttribute(PLUGIN_ATTRIBUTE_PE_BUTTON,
                    new String[]{String.valueOf(button), ""});
            filterPass &= plug.hasAttribute(PLUGIN_ATTRIBUTE_PE_CLICK_COUNT,
                    new String[]{String.valueOf(clickCount), ""});
            if (!filterPass) {
                continue;
            }

            final boolean useThread = false;
            if (!useThread) {
                // Calls the contributor on the current thread; an exception from one plug-in is
                // logged and the loop moves on to the next.
                try {
                    ((IObjectSelected) plug.getContributor()).objectSelected(cpu, obj,
                            button, clickCount);
                } catch (Exception e) {
                    TgtCpuActivator.logError(e);
                }
            } else {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            ((IObjectSelected) plug.getContributor()).objectSelected(cpu, obj,
                                    button, clickCount);
                        } catch (Exception e) {
                            TgtCpuActivator.logError(e);
                        }
                    }
                }, "PE Target CPU selection notify event").start();
            }
        }
        // Shows the same cpu again after the plug-ins have run, so that project changes they made
        // are redrawn; because cpu is unchanged, no change notice is sent.
        showCpuPackage(cpu); // cause tgt cpu view to update
    }

    /**
     * find plugins whose contributor is IComponentChanged, and notify them
     */
    private void notifyPluginsCpuChange() {
        // Called from showCpuPackage after cpu has been set, so contributors receive the new cpu,
        // which may be null.
        for (final Object pluginSel : tgtCpuPlugins) {
            final TgtCpuChangePlugin plug = (TgtCpuChangePlugin) pluginSel;
            if (!(plug.getContributor() instanceof IComponentChanged)) {
                continue;
            }
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        ((IComponentChanged) plug.getContributor()).componentChanged(
                                TargetCpuView.this, cpu);
                    } catch (Exception e) {
                        PEDebug.printStackTraceForDebug(e);
                    }
                }

            };

            // The runnable runs at once on the calling thread; an exception is only printed for
            // debugging, and the loop continues.
            runnable.run();
        }
    }

    /**
     * Listens only to selections coming from the project view's part id, not to those from every
     * part.
     */
    private void hookToSelectionProviders() {
        getSite().getWorkbenchWindow().getSelectionService()
                .addSelectionListener(PEApi.getProjectViewId(),
                        fProjectPanelSelectionListener);
    }

    /**
     * The three listeners share the cpu field. They are built once and then attached to and
     * removed from projects as the displayed cpu changes.
     */
    private void createExpertListeners() {
        projectListener = new PEProjectEventsAdapter() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void projectSaved(IPEProject project) {
                // A save changes only the dirty marker; the package is not redrawn.
                updateDirtyStatus();
            }

            @SuppressWarnings("synthetic-access")
            @Override
            public void projectChanged(IPEProject project) {
                // Switches to the project's active cpu, which may differ from the one shown or be
                // null.
                showCpuPackage(project.getActiveCpu());
            }

            @SuppressWarnings("synthetic-access")
            @Override
            public void projectObjectAdded(IPEProject project, int objectType,
                    String ID) {
                // Redraws the same cpu, since an added object may use pins or peripherals.
                showCpuPackage(cpu);
            }

            @SuppressWarnings("synthetic-access")
            @Override
            public void projectObjectDeleted(IPEProject project,
                    int objectType, String ID) {
                // Only deleting the displayed cpu itself changes what is shown; deleting an object
                // with any other ID just redraws.
                if ((cpu != null) && (ID != null)
                        && ID.equals(cpu.getID())) {
                    // cpu object is no longer valid
                    // switch to the active cpu of its project, if any
                    IPEProject cpuProject = cpu.getProject();
                    CPU newCpu = (cpuProject == null) ? null
                            : cpuProject.getActiveCpu();

                    showCpuPackage(newCpu);
                    // With no cpu left, the listener is attached again to the project that sent
                    // the event, so its next cpu is picked up; showCpuPackage(null) has already
                    // removed it from the old cpu's project.
                    if (newCpu == null) {
                        project.addListener(projectListener);
                    }
                } else {
                    showCpuPackage(cpu);
                }

            }

            @Override
            public void projectReloaded(IPEProject project) {
                showCpuPackage(cpu);
            }

            @Override
            public void projectIdleUpdated(ProjectPE project) {
                // Idle updates can arrive after the view has closed, so a disposed io stops the
                // redraw.
                if (io.isDisposed()) {
                    return;
                }
                showCpuPackage(cpu);
            }

            @Override
            public void projectPartiallyLoaded(IPEProject project) {
                // Uses the active cpu of a partially loaded project, which may be null.
                showCpuPackage(project.getActiveCpu());
            }

            @Override
            public void cpuPackageChangeStart(IPEProject project) {
                // Starts waiting for cpuPackageChangeEnd on the same project.
                project.addListener(projectPackageChangeListener);
            };
        };

        projectPackageChangeListener = new PEProjectEventsAdapter() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void cpuPackageChangeEnd(IPEProject project) {
                // Detaches at once, so each package-change start is handled by exactly one end.
                project.removeListener(this);
                // Only the active project can change what is shown. If no cpu is displayed, its
                // active cpu becomes the shown and selected one. Plug-ins are then told of a
                // selection of that cpu with button 1 and count 1, inside a UI job, and that call
                // also redraws the package.
                if ((project == ProjectManager.getDefault().getActiveProject())) {
                    final CPU activeCpu = project.getActiveCpu();
                    if (activeCpu != null) {
                        if (cpu == null) {
                            showCpuPackage(activeCpu);
                            myProvider.setSelection(new StructuredSelection(
                                    activeCpu));
                        }
                        UIJobHelper.runUIJobSystem(new Runnable() {
                            public void run() {
                                if (io.isDisposed()) {
                                    return;
                                }
                                notifyPluginsSelection(activeCpu, 1, 1);
                            }
                        });
                    }
                }
            }

        };

        projectManagerListener = new ProjectManagerAdapter() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void projectRemoved(ProjectPE project) {
                if (cpu != null) // target cpu view displays some cpu form project
                                 // list
                {
                    // Only the removal of the displayed cpu's project clears the view, and the
                    // reset runs as a UI job.
                    if (cpu.getProject() == project) {
                        // project closed, remove cpu from the view
                        UIJobHelper.runUIJobSystem(new Runnable() {
                            public void run() {
                                showCpuPackage(null);
                            }
                        });
                    }
                } else // target cpu view displays default cpu package - project
                       // listener attached to reload package, when project
                       // changed
                {
                    project.removeListener(projectListener);
                }
            }

            @Override
            public void projectActivated(final ProjectPE project) {
                // Runs as a UI job on fDisplay. A newly active project without a cpu gets the
                // listener, so its first cpu will be shown.
                UIJobHelper.runUIJobSystem(new Runnable() {
                    public void run() {
                        CPU activeCpu = (project == null) ? null
                                : project.getActiveCpu();
                        showCpuPackage(activeCpu);
                        if ((activeCpu == null) && (project != null)) {
                            project.addListener(projectListener);
                        }
                    }
                }, fDisplay);
            }
        };

    }

    /**
     * Both menus are emptied each time they open. fillContextMenu decides whether the Add
     * Component submenu appears, and the submenu's own listener fills it with components and
     * templates just before it shows.
     */
    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$

        /* add submenu for adding new components */
        addComponentMenuMgr = new MenuManager("Add Component/Template");
        menuMgr.add(addComponentMenuMgr);
        addComponentMenuMgr.setRemoveAllWhenShown(true);
        addComponentMenuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillSupportedComponentsIntoContextMenu(manager);
            }
        });

        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(io);
        io.setMenu(menu);
        // Registering with myProvider lets workbench contributions be added to the additions group
        // based on the clicked object.
        getSite().registerContextMenu(menuMgr, myProvider);
    }

    /**
     * Recomputes the scrolled content size for the current zoom, lowers zoom while the scaled
     * image would be too large for SWT, and then tries to keep the view centred on the same spot.
     */
    public void applyZoom() {
        if (scrollComp.isDisposed()) {
            return; // ScrolledComposite was disposed so cannot change zoom
        }
        // try to preserve scroll positions after zoom
        ScrollBar hbar = scrollComp.getHorizontalBar();
        ScrollBar vbar = scrollComp.getVerticalBar();
        // -1 stands for a missing bar; the restore at the end runs only when both bars exist.
        int hbarSelection = (hbar != null) ? hbar.getSelection() : -1;
        int hbarMax = (hbar != null) ? hbar.getMaximum() : -1;
        int vbarSelection = (vbar != null) ? vbar.getSelection() : -1;
        int vbarMax = (vbar != null) ? vbar.getMaximum() : -1;

        // set the size so that scrolled parameters are properly initialized
        Rectangle size = scrollComp.getClientArea();
        // A zero-sized client area, for example before layout, is treated as 1 pixel, so the probe
        // image below never gets a zero dimension.
        size.width = Math.max(1, size.width);
        size.height = Math.max(1, size.height);
        // Applies a limit learned earlier. For a 1000x800 area at zoom 5 the scaled size is
        // 2000x1600, or 3,200,000 pixels; with a limit of 3,000,000 zoom drops to 4, giving
        // 1800x1440, or 2,592,000 pixels.
        if (maxImagePixels != -1) { // do not increase over exceeded max value
            while ((zoom > 0)
                    && ((size.width * (5 + zoom) / 5 * (size.height * (5 + zoom) / 5)) >= maxImagePixels)) {
                zoom--;
            }
        }

        // EXPERIMENTAL: detect maximum pixels for buffering images, to avoid
        // errors
        boolean doAgainTest = true;
        // Probes the display by making a throwaway image at the scaled size. On SWTError the
        // failing size becomes maxImagePixels and zoom goes down by one, then the probe runs
        // again. The loop ends only when an allocation succeeds, so the limit learned here carries
        // over to later calls.
        while (doAgainTest) {
            try {
                Image testImage = new Image(fDisplay, size.width * (5 + zoom)
                        / 5, size.height * (5 + zoom) / 5);
                testImage.dispose();
                doAgainTest = false;
            } catch (SWTError e) {
                // couldn't create image with given parameters, try again
                doAgainTest = true;
                maxImagePixels = size.width * (5 + zoom) / 5
                        * (size.height * (5 + zoom) / 5);
                zoom--;
            }
        }

        // A negative zoom, left by the zoom-out action or by the probe loop, is clamped here, so
        // zoom is non-negative only after this method has run.
        if (zoom < 0) {
            zoom = 0;
        }

        // The content fills the client area at zoom 0 and grows 20 percent per step; for example,
        // a 600x400 area at zoom 2 gives 840x560.
        scrollComp.setMinWidth(size.width * (5 + zoom) / 5);
        scrollComp.setMinHeight(size.height * (5 + zoom) / 5);

        // try to preserve scroll positions after zoom
        if ((hbar != null) && (vbar != null)) {
            // Adds half of the growth in scroll range to each selection, so the view stays
            // centred: if the horizontal maximum grew from 1000 to 1200, the selection moves right
            // by 100.
            hbar.setSelection(hbarSelection + (hbar.getMaximum() - hbarMax) / 2); // add
                                                                                  // half
                                                                                  // excees
            vbar.setSelection(vbarSelection + (vbar.getMaximum() - vbarMax) / 2);
            // on horizontal scrollbar max value change scroll selection doesn't
            // move
            scrollComp.setOrigin(hbar.getSelection(), vbar.getSelection());
        }
    }

    /**
     * The zoom actions change zoom by one step and let applyZoom clamp it and resize the content;
     * the rotate action steps through the four angles.
     */
    private void makeActions() {
        actionZoomIn = new Action() {
            @SuppressWarnings("synthetic-access")
            public void run() {
                zoom++;
                applyZoom();
            }
        };
        actionZoomIn.setText("Zoom in");
        actionZoomOut = new Action() {
            @SuppressWarnings("synthetic-access")
            public void run() {
                zoom--;
                applyZoom();
            }
        };

        rotateAction = new Action() {
            @SuppressWarnings("synthetic-access")
            public void run() {
                rotate();
            }
        };

        rotateAction.setText("Rotate");
        actionZoomOut.setText("Zoom out");
        actionZoomIn.setImageDescriptor(TgtCpuActivator
                .getImageDescriptor("icons/zi.gif")); //$NON-NLS-1$
        actionZoomOut.setImageDescriptor(TgtCpuActivator
                .getImageDescriptor("icons/zo.gif")); //$NON-NLS-1$
        rotateAction.setImageDescriptor(TgtCpuActivator
                .getImageDescriptor("icons/rotate.gif")); //$NON-NLS-1$

    }

    /**
     * Cycles through 0, 90, 180 and 270, then back to 0; a rotation outside these four values is
     * passed back unchanged.
     */
    protected void rotate() {
        int rot = io.getRotation();
        switch (rot) {
            case IOView.ROTATION_ANGLE_0:
                rot = IOView.ROTATION_ANGLE_90;
                break;
            case IOView.ROTATION_ANGLE_90:
                rot = IOView.ROTATION_ANGLE_180;
                break;
            case IOView.ROTATION_ANGLE_180:
                rot = IOView.ROTATION_ANGLE_270;
                break;
            case IOView.ROTATION_ANGLE_270:
                rot = IOView.ROTATION_ANGLE_0;
                break;
        }
        io.setRotation(rot);
    }

    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());
    }

    private void fillLocalPullDown(IMenuManager manager) {
        manager.add(new Separator());
        manager.add(actionZoomIn);
        manager.add(actionZoomOut);
        manager.add(rotateAction);
    }

    /**
     * Zoom and rotate are added every time. The Add Component submenu is added only when the
     * selection is not empty, the cpu's project reports PE mode 1, and either a component is
     * selected or at least one selected peripheral offers a component.
     */
    void fillContextMenu(IMenuManager manager) {
        manager.add(actionZoomIn);
        manager.add(actionZoomOut);
        manager.add(rotateAction);
        // presence of "Add Component" in context menu depends on current
        // target CPU view selection
        if ((myProvider != null)
                && (myProvider.getSelection() != null)
                && ((!myProvider.getSelection().isEmpty()))) {
            IPEProject project = (cpu == null) ? null : cpu.getProject();
            if (project != null) {
                switch (project.getPEmode()) {
                    case 1: {
                        Collection<Bean> selComponents = new ArrayList<Bean>();
                        Collection<ICPUPeripheral> selPeripherals = getSelectedPeripheralsAndComponents(selComponents);
                        boolean anyAvailableComponent = selComponents.size() > 0;
                        if (!anyAvailableComponent) {
                            for (ICPUPeripheral periph : selPeripherals) {
                                Collection<IComponentReference> availableComps4Periph = periph.getAvailableComponents(false);
                                // A null list of available components counts as available; only an
                                // empty list causes the peripheral to be skipped.
                                if ((availableComps4Periph != null)
                                        && (availableComps4Periph.size() <= 0)) {
                                    // no component available for this peripheral
                                    continue;
                                }
                                anyAvailableComponent = true;
                                break;
                            }
                        }

                        if (anyAvailableComponent) {
                            // provide Add Component submenu, as tree: all
                            // components are enumerated first,
                            // then component templates
                            manager.add(addComponentMenuMgr);
                            // The placeholder keeps the submenu non-empty so that it is visible;
                            // setRemoveAllWhenShown clears it again when it opens, and its
                            // listener then adds the real entries.
                            addComponentMenuMgr.removeAll();
                            addComponentMenuMgr.add(new Action("Updating...") {
                                public void run() {
                                    // leave empty
                                }
                            });
                        }
                        break;
                    }
                }
            }
        }

        // The additions group is where contributions registered through getSite are inserted.
        manager.add(new Separator("additions"));
    }

    /**
     * Read selection from myProvider.
     * 
     * @return All cpuPeripheries selected.
     */
    @NonNull
    Collection<ICPUPeripheral> getSelectedPeripheralsAndComponents(@Nullable Collection<Bean> components) {
        // Splits the selection: CPUPeripheral instances go into the returned list, Beans go into
        // the caller's collection when one is given, and anything else is dropped. The returned
        // list is never null.
        ArrayList<ICPUPeripheral> result = new ArrayList<ICPUPeripheral>();
        if (myProvider != null) {
            ISelection selection = myProvider.getSelection();
            if (selection != null && selection instanceof IStructuredSelection) {
                IStructuredSelection strSel = (IStructuredSelection) selection;
                for (Object obj : strSel.toArray()) {
                    if (obj instanceof CPUPeripheral) {
                        result.add((ICPUPeripheral) obj);
                    } else if (obj instanceof Bean && components != null) {
                        components.add((Bean) obj);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds the submenu when it opens: one action per component available for each selected
     * peripheral, then a separator and one action per template that the cpu type supports. It
     * expects cpu to be set, and adds nothing when the project is missing or its code generation
     * is frozen.
     */
    void fillSupportedComponentsIntoContextMenu(IMenuManager manager) {
        manager.removeAll();
        IPEProject project = cpu.getProject();
        if (project == null) {
            return;
        }
        if (project.isCodeGenerationFrozen()) {
            return;
        }
        Collection<Bean> selComponents = new ArrayList<Bean>();
        Collection<ICPUPeripheral> selPeripherals = getSelectedPeripheralsAndComponents(selComponents);
        // A selected component alone is enough to suppress the "No component available" entry,
        // even though no action is created for it.
        boolean anyComponent = !selComponents.isEmpty();

        for (final ICPUPeripheral periph : selPeripherals) {
            Collection<IComponentReference> availableComponents4Periph = periph.getAvailableComponents(true);
            assert (availableComponents4Periph != null);

            for (final IComponentReference compRef : availableComponents4Periph) {
                anyComponent = true;
                // add default (nongeneric) component to the component list
                String compUiText = compRef.getRepositoryAndNameTextUI(true);
                Action createNewComponentAction = new Action(compUiText) {
                    public void run() {
                        // Creation runs in a user job under the project's scheduling rule, so it
                        // does not run at the same time as other jobs that hold a conflicting
                        // rule, and the menu does not wait for it.
                        Job job = new Job(MessageFormat.format(
                                "Create new component {0}", compUiText)) {
                            protected IStatus run(IProgressMonitor monitor) {
                                periph.getProject().addBeanAction(compRef, periph.getName());
                                return Status.OK_STATUS;
                            }
                        };
                        job.setRule(periph.getProject().getJobScheduleRule());
                        job.setUser(true);
                        job.setPriority(Job.SHORT);
                        job.schedule();
                    }
                };

                // do not allow to create new component using context menu
                // if component is processor specific
                if (compRef.isProcessor()) {
                    createNewComponentAction
                            .setEnabled(false);
                }
                SharedPEImages.getBeanImage(compRef);
                // set image of the component
                createNewComponentAction
                        .setImageDescriptor(SharedPEImages.getBeanImageDescriptor(compRef)); //$NON-NLS-1$
                manager.add(createNewComponentAction);

            }
            // get templates for component and then filter them, to leave
            // only those which are supported by current CPU
            Collection<IComponentHeader> templates = BeanManager.getDefault().filterTemplatesForCpu(
                    BeanManager.getDefault().getTemplatesForBeans(availableComponents4Periph),
                    cpu.getType());
            // Each selected peripheral that has matching templates adds its own separator and
            // template group after its components.
            if (templates.size() > 0) {
                manager.add(new Separator());
                for (final IComponentHeader header : templates) {
                    Action createNewComponentFromTemplateAction = new Action() {
                        public void run() {
                            Job job = new Job(
                                    MessageFormat
                                            .format("Create new component from template {0}", header.getType())) {
                                protected IStatus run(IProgressMonitor monitor) {
                                    IComponentReference templRef = header.getComponentReference();
                                    assert (templRef != null);
                                    // Templates are added with a null second argument, whereas
                                    // components get the peripheral name.
                                    periph.getProject().addTemplateAction(templRef, null);
                                    return Status.OK_STATUS;
                                }
                            };
                            job.setRule(periph.getProject().getJobScheduleRule());
                            job.setUser(true);
                            job.setPriority(Job.SHORT);
                            job.schedule();
                        }
                    };
                    createNewComponentFromTemplateAction
                            .setText(header.getTypeForUI());
                    BeanManager.getDefault().getBeanImage(header);
                    IComponentReference componentReference = header.getComponentReference();
                    assert (componentReference != null);
                    createNewComponentFromTemplateAction.setImageDescriptor(SharedPEImages.getBeanImageDescriptor(componentReference));
                    manager.add(createNewComponentFromTemplateAction);
                }
            }
        }

        // When no peripheral offered a component and no component is selected, a disabled entry
        // explains why the submenu has no actions.
        if (!anyComponent) {

            Action noComponentAvailable = new Action(
                    "No component available for selected peripheral") {
                public void run() {
                    // leave empty
                }
            };
            noComponentAvailable.setEnabled(false);
            manager.add(noComponentAvailable);
        }
    }

    private void fillLocalToolBar(IToolBarManager manager) {
        manager.add(new Separator("additions"));
        manager.add(actionZoomIn);
        manager.add(actionZoomOut);
        manager.add(rotateAction);
    }

    /**
     * Refreshes the bars after the display-mode items or the package have changed, so each item
     * picks up its new checked state and image.
     */
    void updateToolBar() {
        IActionBars bars = getViewSite().getActionBars();
        IToolBarManager manager = bars.getToolBarManager();
        bars.updateActionBars();
        manager.update(true);
        for (IContributionItem item : manager.getItems()) {
            item.update();
        }
    }

    /**
     * Called from code when package to be displayed is reloaded.
     */
    void updatePackageDisplayModes() {
        // Removes the previous display-mode items by id from both the view menu and the toolbar,
        // then adds one radio action per mode of the current package in both places. The else
        // branch creates the vectors when they are still missing.
        String[] modes = io.getDisplayModes();
        IActionBars bars = getViewSite().getActionBars();
        IMenuManager menuMgr = bars.getMenuManager();

        IToolBarManager toolBarMgr = bars.getToolBarManager();
        if (displayModesActionIds != null) {
            for (@SuppressWarnings("hiding")
            Iterator<String> it = displayModesActionIds.iterator(); it.hasNext();) {
                String actId = it.next();
                menuMgr.remove(actId);
                toolBarMgr.remove(actId);
            }
            displayModesActionIds.removeAllElements();
            displayModesActions.removeAllElements();
        } else {
            // create elements for actions
            displayModesActionIds = new Vector<String>();
            displayModesActions = new Vector<IAction>();
        }

        if (modes != null) {
            for (int i = 0; i < modes.length; i++) {
                final String mode = modes[i];
                Action displayAct = new Action(io.getDisplayModeLabel(modes[i]),
                        IAction.AS_RADIO_BUTTON) {
                    public void run() {
                        io.setDisplayMode(mode);
                        // Radio behaviour is kept by hand: the run unchecks every action whose id
                        // differs from the chosen mode, which relies on each action's id being its
                        // mode string.
                        for (IAction act : displayModesActions) {
                            act.setChecked(act.getId().equals(mode));
                        }
                    }
                };
                displayAct.setId(modes[i]); // will be used in removal
                displayAct.setImageDescriptor(io
                        .getDisplayModeImageDescriptor(modes[i])); //$NON-NLS-1$
                displayAct.setChecked(modes[i].equals(io.getDisplayMode()));
                ActionContributionItem item = new ActionContributionItem(
                        displayAct);
                menuMgr.add(item);
                // One action backs two contribution items, and both carry the mode as their id, so
                // removing by id clears the menu entry and the toolbar entry.
                item = new ActionContributionItem(displayAct); // another
                                                               // occurence
                item.setId(displayAct.getId());
                toolBarMgr.add(item);

                displayModesActionIds.addElement(item.getId());
                displayModesActions.addElement(displayAct);
            }
            // following code is needed to reflect changes in package display modes
            toolBarMgr.update(true);
        }
    }

    private void showMessage(String message) {
        MessageDialog.openInformation(getShell(), "Target CPU View", message);
    }

    private Shell getShell() {
        return myShell;
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
        if (io != null) {
            io.setFocus();
        }
    }

    // ==================================================================


    /*
     * (non-Javadoc)
     *
     * @see
     * com.lorridor.ui.targetcpu.views.ITargetCpuView#showCpuPackage(
     * com .lorridor.core.CPU)
     */
    @Override
    public void showCpuPackage(CPU newCpu)
    {
        // cpuChanged is computed before cpu is replaced. Plug-ins get a change notice when a
        // different cpu is set, and every time null is set.
        boolean cpuChanged = cpu != newCpu;
        IPEProject oldProject = (cpu == null) ? null : cpu.getProject();
        // The listener moves with the cpu: it is removed from the old project here and added to
        // the new one below, although projects waiting for a first cpu may also hold it.
        if (oldProject != null) {
            oldProject.removeListener(projectListener);
        }
        cpu = newCpu;
        if (newCpu == null) {
            // Notifies before scheduling the sample package, so plug-ins see cpu as null.
            notifyPluginsCpuChange();
            if (!fDisplay.isDisposed()) {
                UIJobHelper.runUIJobSystem(new Runnable() {
                    public void run() {
                        if (io.isDisposed()) {
                            return;
                        }
                        TestPackage.testValuesClassic(io, null);
                        updateToolBar();
                    }
                });
            }
        } else {
            IPEProject project = newCpu.getProject();
            if (project != null) {
                project.addListener(projectListener);
            }

            // The listener is already attached to the new project at this point; these checks only
            // stop widget work once the view or display is disposed.
            if (io.isDisposed()) {
                return;
            }
            if (fDisplay.isDisposed()) {
                return;
            }
            // Package, pins and peripherals are read here on the calling thread and are handed to
            // io only inside the UI job.
            final CPUPackage cpuPackage = getCpuPackage();
            final Collection<ICpuPin> pins = getCpuPins();
            final Collection<ICPUPeripheral> peripherals = getCpuPeripherals();

            UIJobHelper.runUIJobSystem(new Runnable() {
                public void run() {
                    if (io.isDisposed()) {
                        return;
                    }
                    io.setPeripherals(peripherals);
                    io.setPins(pins);
                    io.setPackage(cpuPackage);
                    io.setCpuName(newCpu.getCpuVariant());
                    // Display-mode actions are rebuilt only after io has received the new data, so
                    // they are read from the updated io.
                    updatePackageDisplayModes();
                    updateToolBar();
                }
            }, fDisplay);

            if (cpuChanged) {
                notifyPluginsCpuChange();
            }
            // Every show refreshes the dirty marker, because the view's dirty state is the
            // project's.
            updateDirtyStatus();
        }
    }

    /**
     * Fires PROP_DIRTY in a UI job so that the workbench reads isDirty again.
     */
    void updateDirtyStatus() {
        UIJobHelper.runUIJobSystem(new Runnable() {
            public void run() {
                firePropertyChange(PROP_DIRTY);
            }
        }, fDisplay);
    }

    /**
     * Returns null when there is no cpu or project; showCpuPackage calls these three getters only
     * after setting a non-null cpu.
     */
    public Collection<ICPUPeripheral> getCpuPeripherals() {
        IPEProject project = (cpu == null) ? null : cpu.getProject();
        if (project != null) {
            return project.getHWProxy().getPeripheriesSorted(1);
        }
        return null;
    }

    public Collection<ICpuPin> getCpuPins() {
        IPEProject project = (cpu == null) ? null : cpu.getProject();
        if (project != null) {
            return project.getHWProxy().getPins(0);
        } else {
            return null;
        }
    }

    private CPUPackage getCpuPackage() {
        IPEProject project = (cpu == null) ? null : cpu.getProject();
        if (project != null) {
            return project.getHWProxy().getCpuPackage();
        }
        return null;
    }

    /**
     * Falls back to 1 when no project is shown.
     */
    protected int getPEMode() {
        IPEProject project = (cpu == null) ? null : cpu.getProject();
        if (project == null) {
            return 1;
        }
        return project.getPEmode();
    }

    //
    // ISaveablePart2
    // ==================
    /**
     * Delegates the save prompt to the project of the displayed cpu, if any.
     */
    public int promptToSaveOnClose() {
        IPEProject project = (cpu == null) ? null : cpu.getProject();
        if (project != null) {
            return project.promptToSaveOnClose();
        }
        return ISaveablePart2.YES;
    }

    /**
     * Saves through the project, then fires PROP_DIRTY in a UI job so that the view's dirty marker
     * follows.
     */
    public void doSave(IProgressMonitor monitor) {
        IPEProject project = (cpu == null) ? null : cpu.getProject();
        if (project != null) {
            project.doSave(monitor);
        }
        // refresh dirty state of the view
        UIJobHelper.runUIJobSystem(new Runnable() {
            public void run() {
                firePropertyChange(PROP_DIRTY);
            }
        });
    }

    /**
     * Always returns false
     *
     * @see
     * org.eclipse.ui.ISaveablePart2#isSaveAsAllowed()
     */
    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * Dirty exactly when the displayed cpu's project is dirty; returns false when none is shown.
     */
    public boolean isDirty() {
        IPEProject project = (cpu == null) ? null : cpu.getProject();
        if (project != null) {
            return project.isDirty();
        }
        return false;
    }

    public void doSaveAs() {
        // not implemented
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.ISaveablePart2#isSaveOnCloseNeeded()
     */
    public boolean isSaveOnCloseNeeded() {
        return false;
    }

    /**
     * Returns a pointer to the active processor component.
     */
    public IComponent getSelectedCpu() {
        return cpu;
    }

    // ========================== interface for other parts and plugins
    // =================================
    /**
     * Allows to set/update pins color info.
     */
    public void setPinsColoring(HashMap<ICpuPin, IPinColorInfo> pinColors) {
        io.setPinsColoring(pinColors);
    }

    /**
     * Sets collection of pins to be highlighted on screen.
     */
    public void setPinsHighlight(Collection<ICpuPin> pins) {
        // by defult, blink pins on target CPU view
        io.setPinsHighlight(pins, true);
    }

    public void setPinsHighlight(Collection<ICpuPin> pins, boolean blink) {
        io.setPinsHighlight(pins, blink);
    }

    public IViewCpuPackage getViewPackage() {
        return io;
    }

    /**
     * Delegate adaptability to CPU, so that CPU adapter factory is used, if not
     * such adapter is registered for target cpu view.
     */
    @Override
    public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
        // The cpu is asked only when the view itself has no adapter; with no cpu shown, the result
        // is null.
        Object result = super.getAdapter(adapter);
        if (result != null) {
            return result;
        }
        if (cpu != null) {
            return cpu.getAdapter(adapter);
        }
        return null;
    }

    /**
     * Changes only the step; applyZoom must be called for the content size to change and for a
     * negative value to be clamped.
     */
    public void decrementZoom() {
        zoom--;
    }

    public void incrementZoom() {
        zoom++;
    }

    /**
     * find the objects under the mouse and show an appropriate tooltip.
     */
    class MyMouseMoveListener implements MouseMoveListener {
        /**
         * Joins one tooltip entry per object under the mouse: a component, a group of components,
         * a pin, or a peripheral. Hovering over a peripheral also highlights its pins without
         * blinking.
         */
        public void mouseMove(MouseEvent e) {
            if (cpu == null) {
                // no cpu displayed, so no tooltip available
                ioSetToolTipText(""); //$NON-NLS-1$
                return;
            }

            Collection<Object> objects = io.getObjectsUnderMouse(new Point(e.x,
                    e.y));
            if (objects.size() > 0) {

                String tooltip = ""; //$NON-NLS-1$
                for (Object obj : objects) {
                    String objTooltip = null;
                    if (obj instanceof Bean) {
                        Bean b = (Bean) obj;
                        objTooltip = b.getTooltip();
                    } else if (obj instanceof Bean[]) {
                        objTooltip = "Multiple components:"; //$NON-NLS-1$
                        for (Bean b : (Bean[]) obj) {
                            // For a two-component array the text is "Multiple components:"
                            // followed by one "\n - " line per component tooltip.
                            objTooltip += "\n - " + b.getTooltip(); //$NON-NLS-1$
                        }
                    } else if (obj instanceof ICpuPin) {
                        final ICpuPin pin = (ICpuPin) obj;
                        objTooltip = "Pin No.: " + pin.getCoords() + ", " + pin.getName() + "\n" + pin.getHint(); //$NON-NLS-1$ //$NON-NLS-2$
                    } else if (obj instanceof ICPUPeripheral) {
                        ICPUPeripheral periph = (ICPUPeripheral) obj;
                        objTooltip = "Peripheral: " + periph.getHint(); //$NON-NLS-1$
                        io.setPinsHighlight(periph.getPeripheralPins(),
                                false);
                    }

                    if (objTooltip != null) {
                        // A newline is inserted only between entries, so a pin and a peripheral
                        // give the "Pin No.:" text, a newline, and then the "Peripheral:" text.
                        tooltip += ("".equals(tooltip) ? "" : "\n") + objTooltip; //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }

                // if strings are different so update tooltip to the new
                // one, else - leave the old one as still valid
                if (!tooltip.equals(getToolTipText())) {
                    ioSetToolTipText(tooltip);
                }
            } else {
                ioSetToolTipText(""); //$NON-NLS-1$
            }
        }
    }
}
