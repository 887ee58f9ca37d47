/*
 * Shows a panel where the user picks a Mule server definition in a combo and sees the workspace
 * Mule projects bound to that server in a three-column table of status, project name and per-row
 * actions. Selecting a server in the combo is the one path that reloads the table: runtimeChanged
 * filters projects by server id, gives both column label providers that server's applications
 * state manager, and refreshes the stop-server button. The current launch is shared state:
 * serverUp and serverDown set or clear it, and the stop button is enabled only while that launch
 * belongs to the selected server. The viewer passes itself to the actions column's label provider
 * and, as the actions factory, builds deploy and undeploy actions for a project.
 */
package org.mule.tooling.runtime.ui.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.runtime.IMuleApplicationsStateManager;
import org.mule.tooling.runtime.MuleRuntimePlugin;
import org.mule.tooling.runtime.events.MuleRuntimeEventTypes;
import org.mule.tooling.runtime.launch.RuntimeUtils;
import org.mule.tooling.runtime.ui.MuleRuntimeImages;
import org.mule.tooling.runtime.ui.RuntimeUiUtils;
import org.mule.tooling.runtime.ui.view.actions.AbstractMuleApplicationAction;
import org.mule.tooling.ui.jface.MuleLabelProvider;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class ApplicationsViewer extends Composite implements ApplicationsViewActionsFactory {
    /**
     * Launch configuration type used by the default deploy action of every row; it is looked up
     * once, when the class loads.
     */
    private static final ILaunchConfigurationType DEFAULT_CONFIGURATION_TYPE = RuntimeUiUtils.getConfigurationType("org.mule.tooling.runtime.muleServerLaunchType");
    /**
     * Launch mode handed to the debug UI both by the start action and by each row's default deploy
     * action.
     */
    private static final String DEFAULT_RUN_MODE = "run";

    private TableViewer applicationsTableViewer;
    /**
     * Launch of the running server, or null when none is known; serverUp sets it, serverDown
     * clears it, and updateToolbar and createUndeployAction read it.
     */
    private ILaunch launch;
    /**
     * Derived fonts created lazily on first use; this composite owns them and frees them in
     * dispose.
     */
    private Font boldFont;
    private Font italicFont;
    private Composite applicationsComposite;
    private StopMuleServerAction stopServerAction;
    private StatusLabelProvider statusLabelProvider;
    private ActionsLabelProvider actionsLabelProvider;
    private ComboViewer runtimesCombo;
    private ToolBarManager toolbarManager;
    /**
     * Server currently chosen in the combo; it is assigned only in runtimeChanged and stays null
     * until the combo first reports a non-empty selection.
     */
    private IServerDefinition selectedServerDefinition;
    private EventBusHelper eventBusHelper;

    /**
     * All controls are built here, and the default server is selected at the end, so the table can
     * hold rows before initializeApplicationsTable is called.
     */
    public ApplicationsViewer(Composite parent, ILaunch launch) {
        super(parent, SWT.NONE);
        this.launch = launch;
        // INHERIT_FORCE makes every child widget draw on this composite's white background.
        setBackgroundMode(SWT.INHERIT_FORCE);
        setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        GridLayoutFactory.swtDefaults().margins(0, 0).applyTo(this);
        createControls(this);
    }

    /**
     * Removes, in place, every row whose underlying Eclipse project equals the removed one.
     * Because the list edited is the same object the viewer holds as input, refresh shows the
     * change without a new setInput.
     */
    public void muleProjectRemoved(IProject project) {
        actionsLabelProvider.reset();

        // The input is always a list of IMuleProject, as set in createTable or from getProjects.
        List<IMuleProject> input = (List<IMuleProject>) applicationsTableViewer.getInput();
        Iterator<IMuleProject> iterator = input.iterator();
        while (iterator.hasNext()) {
            IMuleProject next = iterator.next();
            if (project.equals(next.getJavaProject().getProject())) {
                iterator.remove();
            }
        }
        applicationsTableViewer.refresh();
    }

    /**
     * Instead of inserting one row, the whole filtered list for the selected server is reloaded,
     * so the new project appears only if its server id matches that server.
     */
    public void muleProjectAdded(IProject project) {
        applicationsTableViewer.setInput(getProjects(selectedServerDefinition));
        applicationsTableViewer.refresh();
    }

    /**
     * The outer composite fills the parent and holds a group whose only children are the toolbar
     * row and the table. The server is selected last because the combo listener reaches
     * runtimeChanged, which needs the table and both label providers to exist.
     */
    private void createControls(Composite parent) {
        applicationsComposite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).margins(0, 0).spacing(0, 0).applyTo(applicationsComposite);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(applicationsComposite);

        final Group group = new Group(applicationsComposite, SWT.SHADOW_IN);
        GridLayoutFactory.swtDefaults().numColumns(1).margins(3, 3).spacing(0, 7).applyTo(group);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(group);

        createToolbar(group);
        createTable(group);

        selectServer(CoreUtils.getDefaultServer());
    }

    /**
     * refresh asks the label providers again for every row, and update repaints the pending damage
     * at once rather than waiting for the event loop.
     */
    public void onApplicationStatusChanged() {
        applicationsTableViewer.refresh();
        applicationsTableViewer.getControl().update();
    }

    /**
     * Builds a four-column row: a bold "Server:" label, the combo spanning two columns, and a
     * toolbar holding the stop action. The combo's input is the definition list read once here, so
     * definitions added later do not appear until the viewer is rebuilt.
     */
    private void createToolbar(Composite parent) {
        Composite toolbarComposite = new Composite(parent, SWT.RIGHT);
        GridLayoutFactory.fillDefaults().numColumns(4).equalWidth(false).applyTo(toolbarComposite);
        GridDataFactory.fillDefaults().applyTo(toolbarComposite);

        List<IServerDefinition> runtimes = MuleCorePlugin.getServerManager().getServerDefinitions();
        Label rtLabel = new Label(toolbarComposite, SWT.NONE);
        rtLabel.setText("Server:");
        rtLabel.setFont(getBoldFont(rtLabel));
        rtLabel.setToolTipText("Choose the mule server runtime to launch applications");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(rtLabel);
        runtimesCombo = new ComboViewer(toolbarComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
        runtimesCombo.setContentProvider(new ArrayContentProvider());
        runtimesCombo.setLabelProvider(new MuleLabelProvider());
        // The width hint of 50 keeps the combo from sizing itself to its longest entry, and
        // horizontal grab lets it take the remaining width instead.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 0).grab(true, false).hint(50, -1)
                .applyTo(runtimesCombo.getCombo());

        runtimesCombo.setInput(runtimes);
        runtimesCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                StructuredSelection selection = (StructuredSelection) event.getSelection();
                // Empty selections are ignored, so the previous server and its rows stay in place.
                if (!selection.isEmpty()) {
                    IServerDefinition selectionServerElement = (IServerDefinition) selection.getFirstElement();
                    runtimeChanged(selectionServerElement);
                }
            }
        });

        ToolBar toolBar = new ToolBar(toolbarComposite, SWT.SINGLE);
        toolbarManager = new ToolBarManager(toolBar);
        
        stopServerAction = new StopMuleServerAction();
        toolbarManager.add(stopServerAction);
        
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(toolBar);
    }

    /**
     * Stop is enabled only when a launch exists and its server definition equals the selected one;
     * for example, a server running definition A while definition B is selected leaves the button
     * disabled. update(true) makes the toolbar read the new enabled state.
     */
    private void updateToolbar() {
        stopServerAction.setEnabled(launch != null && RuntimeUtils.getServerDefinition(launch).equals(selectedServerDefinition));
        toolbarManager.update(true);
    }

    /**
     * The order matters: cached provider state is cleared before the new rows are set, and both
     * providers get the new server's state manager before refresh, so no row is drawn with the
     * previous server's state.
     */
    private void runtimeChanged(IServerDefinition serverDefinition) {
        this.selectedServerDefinition = serverDefinition;
        System.out.println("RuntimeChanged to " + serverDefinition.getId());
        statusLabelProvider.clear();
        actionsLabelProvider.clear();
        applicationsTableViewer.setInput(getProjects(serverDefinition));
        IMuleApplicationsStateManager applicationsStateManager = MuleRuntimePlugin.getDefault().getMuleServersStateManager()
                .getApplicationsStateManager(serverDefinition);
        statusLabelProvider.setApplicationsStateManager(applicationsStateManager);
        actionsLabelProvider.setApplicationsStateManager(applicationsStateManager);
        applicationsTableViewer.refresh();

        updateToolbar();

    }

    /**
     * Built from the first label's font with the bold style and cached; later calls return the
     * cached font whatever label is passed in.
     */
    private Font getBoldFont(Label imageLabel) {
        if (boldFont == null) {
            FontDescriptor boldDescriptor = FontDescriptor.createFrom(imageLabel.getFont()).setStyle(SWT.BOLD);
            boldFont = boldDescriptor.createFont(imageLabel.getDisplay());
        }
        return boldFont;
    }

    /**
     * Same caching as getBoldFont but with the italic style; the font comes from the first control
     * passed in.
     */
    private Font getItalicFont(Control imageLabel) {
        if (italicFont == null) {
            FontDescriptor boldDescriptor = FontDescriptor.createFrom(imageLabel.getFont()).setStyle(SWT.ITALIC);
            italicFont = boldDescriptor.createFont(imageLabel.getDisplay());
        }
        return italicFont;
    }

    /**
     * Places the table in a scrolled composite with three columns weighted 1:8:2, in creation
     * order status, name and actions; the last column's weight data is created with its resizable
     * flag set.
     */
    private void createTable(Composite parent) {
        ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        GridLayoutFactory.fillDefaults().applyTo(scrolledComposite);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(scrolledComposite);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        Table applicationsTable = new Table(scrolledComposite, SWT.NONE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        applicationsTable.setLinesVisible(true);
        applicationsTable.setHeaderVisible(false);
        applicationsTable.setToolTipText("These applications run in the selected mule server...");
        TableLayout tableLayout = new TableLayout();
        tableLayout.addColumnData(new ColumnWeightData(1));
        tableLayout.addColumnData(new ColumnWeightData(8));
        tableLayout.addColumnData(new ColumnWeightData(2, true));
        applicationsTable.setLayout(tableLayout);

        // Each row is made twice the font height; for example, a 15-pixel font gives 30-pixel
        // rows. The actions provider then re-lays out its table editors, so they follow the row
        // heights as they are measured.
        applicationsTable.addListener(SWT.MeasureItem, new Listener() {
            @Override
            public void handleEvent(Event event) {
                event.height = (event.gc.getFontMetrics().getHeight()) * 2;
                actionsLabelProvider.layoutTableEditors();
            }
        });

        // Columns are created in the same order as the layout weights above, which is what ties
        // each weight to its column.
        applicationsTableViewer = new TableViewer(applicationsTable);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(-1, 50).applyTo(applicationsTableViewer.getControl());
        TableViewerColumn statusColumn = new TableViewerColumn(applicationsTableViewer, SWT.NONE);

        statusLabelProvider = new StatusLabelProvider();
        statusColumn.setLabelProvider(statusLabelProvider);
        TableViewerColumn appNameColumn = new TableViewerColumn(applicationsTableViewer, SWT.NONE);
        appNameColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((IMuleProject) element).getName();
            }
        });
        TableViewerColumn actionsColumn = new TableViewerColumn(applicationsTableViewer, SWT.NONE);
        actionsLabelProvider = new ActionsLabelProvider(this);
        actionsColumn.setLabelProvider(actionsLabelProvider);

        eventBusHelper = new EventBusHelper();
        // The actions provider is subscribed to the runtime-action-running event; the helper keeps
        // that registration so dispose can undo it.
        eventBusHelper.registerListener(MuleRuntimePlugin.getDefault().getEventBus(), MuleRuntimeEventTypes.ON_RUNTIME_ACTION_RUNNING, actionsLabelProvider);
        applicationsTableViewer.setContentProvider(new ArrayContentProvider());
        // Starting with an empty mutable list lets muleProjectRemoved iterate the input before any
        // server has been selected.
        applicationsTableViewer.setInput(new ArrayList<IMuleProject>());
        scrolledComposite.setContent(applicationsTableViewer.getControl());
        // The minimum scroll size is taken from the table's preferred size at creation, when it
        // has no rows yet.
        scrolledComposite.setMinSize(applicationsTableViewer.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT));
        scrolledComposite.layout();
    }

    /**
     * Passes the launch to the stop action, then selects the launch's server, or the default
     * server when there is no launch; a null definition leaves the combo as it is. The selection
     * reloads the table through the combo listener.
     */
    public void initializeApplicationsTable() {
        stopServerAction.setLaunch(launch);
        IServerDefinition serverDefinition = null;
        if (launch != null) {
            serverDefinition = RuntimeUtils.getServerDefinition(launch);
        } else {
            serverDefinition = CoreUtils.getDefaultServer();
        }
        if (serverDefinition != null) {
            selectServer(serverDefinition);
        }
    }

    /**
     * Setting a viewer selection notifies its selection listeners, so this is how runtimeChanged
     * is reached from code rather than from the user.
     */
    private void selectServer(IServerDefinition serverDefinition) {
        runtimesCombo.setSelection(new StructuredSelection(serverDefinition));
    }

    @SuppressWarnings("unchecked")
    private List<IMuleProject> getProjects(IServerDefinition serverDefinition) {
        try {
            return filterByServer(MuleRuntime.getMuleProjects(), serverDefinition);
        } catch (CoreException e) {
            MuleRuntimePlugin.getDefault().getLog()
                    .log(MuleRuntimePlugin.createStatus(IStatus.ERROR, "There was a problem fetching the projects from the workspace", e));
            return Collections.emptyList();
        }
    }

    /**
     * Projects match by server id rather than by object identity, so separate definition objects
     * with the same id both match; workspace order is kept.
     */
    private List<IMuleProject> filterByServer(IMuleProject[] muleProjects, IServerDefinition serverDefinition) {
        List<IMuleProject> compatibleProjects = new ArrayList<IMuleProject>();
        for (IMuleProject muleProject : muleProjects) {
            if (muleProject.getServerDefinition().getId().equals(serverDefinition.getId())) {
                compatibleProjects.add(muleProject);
            }
        }
        return compatibleProjects;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (eventBusHelper != null) {
            eventBusHelper.unregister();
        }
        if (italicFont != null) {
            italicFont.dispose();
            italicFont = null;
        }
        if (boldFont != null) {
            boldFont.dispose();
            boldFont = null;
        }
    }

    /**
     * Relaunches the configuration of the launch it was given, in run mode; without a launch, run
     * does nothing.
     */
    private class StartMuleServerAction extends Action {
        private ILaunch launch;

        public StartMuleServerAction(ILaunch launch) {
            super("Start Mule Server");
            this.launch = launch;
            setImageDescriptor(MuleRuntimeImages.getImageDescriptor("icons/launcher/play.png"));
        }

        public void run() {
            if (launch != null) {
                DebugUITools.launch(launch.getLaunchConfiguration(), DEFAULT_RUN_MODE);
            }
        }
    }

    /**
     * Terminates whatever launch was last passed to setLaunch, but only while it is still running;
     * a failed termination is logged and not rethrown.
     */
    private class StopMuleServerAction extends Action {
        private ILaunch launch;

        public StopMuleServerAction() {
            super("Stop Mule Server");
            setImageDescriptor(MuleRuntimeImages.getImageDescriptor("icons/launcher/stop.png"));
        }

        public void run() {
            if (launch != null && !launch.isTerminated()) {
                try {
                    launch.terminate();
                } catch (DebugException e) {
                    MuleCorePlugin.logError("Could not terminate Mule ESB launch process.", null);
                }
            }
        }

        public void setLaunch(ILaunch launch) {
            this.launch = launch;
        }
    }

    /**
     * Records the new launch, selects its server, which reloads the table through the combo
     * listener, and then enables the stop button, since the launch's server is now the selected
     * one.
     */
    public void serverUp(ILaunch launch) {
        this.launch = launch;
        this.stopServerAction.setLaunch(launch);
        IServerDefinition serverDefinition = RuntimeUtils.getServerDefinition(launch);
        this.selectServer(serverDefinition);
        updateToolbar();
    }

    /**
     * Clears the launch and the providers' cached state. Refresh is skipped once the table is
     * disposed, since this can be called after the view has closed; updateToolbar then disables
     * stop because the launch is null.
     */
    public void serverDown(ILaunch launch) {
        this.launch = null;
        statusLabelProvider.clear();
        actionsLabelProvider.clear();
        if (!applicationsTableViewer.getControl().isDisposed()) {
            applicationsTableViewer.refresh();
        }
        updateToolbar();
    }

    @Override
    public AbstractMuleApplicationAction createDeployAction(IMuleProject muleProject) {
        DeployMuleProjectAction defaultAction = new DeployMuleProjectAction(DEFAULT_CONFIGURATION_TYPE, DEFAULT_RUN_MODE, muleProject, null);
        DeployMuleProjectWithMenuAction action = new DeployMuleProjectWithMenuAction(defaultAction, muleProject);
        return action;
    }

    @Override
    public AbstractMuleApplicationAction createUndeployAction(IMuleProject muleProject) {
        AbstractMuleApplicationAction undeployMuleApplicationAction;
        if (selectedServerDefinition.isAgentEnabled()) {
            undeployMuleApplicationAction = new UndeployMuleApplicationAction(muleProject);
        } else {
            undeployMuleApplicationAction = new UndeployStoppingMuleServerAction(launch, muleProject);
        }
        return undeployMuleApplicationAction;
    }
}
