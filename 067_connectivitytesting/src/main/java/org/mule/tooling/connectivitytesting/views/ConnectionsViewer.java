/*
 * An abstract SWT composite that hosts a connections viewer and keeps the add, remove and
 * configure connector actions in step with the selection and the current editor. A stack layout
 * switches between a placeholder composite and a group holding the viewer that the subclass
 * builds. The constructor picks which one shows depending on whether the design context has a Mule
 * project. Selection changes, double clicks, the context menu and editor-change events each build
 * a fresh viewer provider from the subclass and query it. The shared action fields are created by
 * addCommonActions, reached through createToolBar, and updateCommonActionsState dereferences them,
 * so they must exist before it runs.
 */
package org.mule.tooling.connectivitytesting.views;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.mule.tooling.connectivitytesting.actions.AddConnectorAction;
import org.mule.tooling.connectivitytesting.actions.ConfigureConnectorAction;
import org.mule.tooling.connectivitytesting.actions.RemoveConnectorAction;
import org.mule.tooling.connectivitytesting.actions.TestConnectionAction;
import org.mule.tooling.connectivitytesting.views.model.ConnectableItemType;
import org.mule.tooling.connectivitytesting.views.model.ConnectivityTestingManager;
import org.mule.tooling.connectivitytesting.views.model.IConnectableItem;
import org.mule.tooling.connectivitytesting.views.model.MessageFlowNodeItem;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IEditorPartChangedListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.messageflow.module.ResetMetadataCacheAction;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.metadata.ConnectivityStatus;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.utils.eventbus.EventRegistrationHandler;

/**
 * Provides a view with the organized Connections.
 */
public abstract class ConnectionsViewer extends Composite
{
    /**
     * Built by the subclass in createViewer; protected so subclasses can attach providers and
     * input to it.
     */
    protected StructuredViewer viewer;
    private IWorkbenchPartSite site;

    /**
     * Its observers are all removed in dispose.
     */
    private ConnectionsViewerNotifier notificator;

    /**
     * Its topControl decides whether emptyComposite or inputConnectionsGroup is visible; only one
     * child shows at a time.
     */
    private StackLayout viewStackLayout = new StackLayout();
    /**
     * Shown by showNoMuleConfigurationSelectedComposite; only setEmptyComposite assigns it.
     */
    private Composite emptyComposite;
    private Composite inputConnectionsGroup;

    private AddConnectorAction addConnectorAction;
    private RemoveConnectorAction removeConnectorAction;
    private ConfigureConnectorAction configureConnectorAction;

    /**
     * Kept so dispose can unregister the editor-change listener from the event bus.
     */
    private EventRegistrationHandler editorPartChangeListener;

    public ConnectionsViewer(Composite parent, int style, IWorkbenchPartSite iWorkbenchPartSite)
    {
        super(parent, style);
        // The site must be set before hookContextMenu, which registers the menu through getSite().
        setSite(iWorkbenchPartSite);

        setLayout(viewStackLayout);
        //Composite that shows a message when no configuration file is selected
        createNoMuleConfigurationSelectedComposite();

        // Zero margins and spacing let the viewer fill the view edge to edge.
        inputConnectionsGroup = new Composite(this, SWT.NONE);
        inputConnectionsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        inputConnectionsGroup.setLayout(gridLayout);

        // The viewer must be assigned before hookContextMenu and the listeners below, all of which
        // dereference the field.
        this.setViewer(createViewer(inputConnectionsGroup));
        hookContextMenu();

        //Listeners
        viewer.addDoubleClickListener(new IDoubleClickListener()
        {
            public void doubleClick(DoubleClickEvent event)
            {
                // Only an editable connector item opens configuration; read-only items and
                // non-connector selections do nothing. A new ConfigureConnectorAction is made for
                // each double click rather than using the shared field.
                IViewerProvider viewerProvider = createViewerProvider();
                MessageFlowNodeItem connectorItemSelected = viewerProvider.getConnectorItemSelected();
                if (connectorItemSelected != null && !connectorItemSelected.isReadOnly())
                {
                    new ConfigureConnectorAction(viewerProvider, getSite()).run();
                }
            }
        });

        viewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                IViewerProvider viewerProvider = createViewerProvider();
                // Assumes the viewer always reports a StructuredSelection; any other selection
                // type would fail the cast.
                StructuredSelection selection = (StructuredSelection) event.getSelection();
                if (selection == null)
                {
                    updateCommonActionsState(false);
                    return;
                }

                // Only the first selected element drives the action state; further elements in a
                // multi-selection are ignored.
                IConnectableItem firstElement = (IConnectableItem) selection.getFirstElement();
                if (firstElement == null)
                {
                    updateCommonActionsState(false);
                    return;
                }
                ConnectableItemType type = firstElement.getType();
                // Editable node: configure and remove on, add off. Read-only node: all three off.
                // Configuration: only add, and only when it is editable and its project is an
                // application. Anything else: all off. For example, selecting an editable
                // configuration in a domain project leaves every action disabled.
                if (type.equals(ConnectableItemType.MESSAGE_FLOW_NODE))
                {
                    if (firstElement.isReadOnly())
                    {
                        updateCommonActionsState(false);
                        addConnectorAction.setEnabled(false);
                    }
                    else
                    {
                        updateCommonActionsState(true);
                        addConnectorAction.setEnabled(false);
                    }
                }
                else if (type.equals(ConnectableItemType.MULE_CONFIGURATION))
                {
                    // The project is resolved from the configuration's own file, so a
                    // configuration from another project is judged by that project's kind.
                    boolean isMuleProjectAppKind = MuleProjectKind.APPLICATION.classifies(findMuleProjectFromMuleConfig(viewerProvider, firstElement.getMuleConfiguration()));
                    if (!firstElement.isReadOnly() && isMuleProjectAppKind)
                    {
                        updateCommonActionsState(false);
                        addConnectorAction.setEnabled(true);
                    }
                    else
                    {
                        updateCommonActionsState(false);
                        addConnectorAction.setEnabled(false);
                    }
                }
                else
                {
                    updateCommonActionsState(false);
                    addConnectorAction.setEnabled(false);
                }
            }
        });

        this.setNotificator(new ConnectionsViewerNotifier());

        // Chooses the initial page; afterwards showConnectionsViewer and
        // showNoMuleConfigurationSelectedComposite switch it.
        final IMuleProject muleProjectFromCurrentEditor = MuleCorePlugin.getDesignContext().getMuleProject();
        if (muleProjectFromCurrentEditor != null)
        {
            showConnectionsViewer();
        }
        else
        {
            showNoMuleConfigurationSelectedComposite();
        }
        // Registered last, after the actions and notifier are in place.
        initializeEditorPartListener();
    }

    void initializeEditorPartListener()
    {
        // When the editor changes, the add action is re-enabled only if the selected
        // configuration's project, or else the manager's project, is an application. When the
        // editor closes, the action is disabled. Both handlers check for null because the action
        // exists only after addCommonActions.
        editorPartChangeListener =
                MuleCorePlugin.getEventBus().registerListener(CoreEventTypes.ON_CURRENT_EDITOR_PART_CHANGED, new IEditorPartChangedListener()
                {
                    @Override
                    public void onCurrentEditorPartChanged(IEditorPart editor)
                    {
                        AddConnectorAction addAction = getAddConnectorAction();
                        if (addAction != null)
                        {
                            boolean isMuleProjectAppKind = MuleProjectKind.APPLICATION.classifies(findSelectedMuleProject(createViewerProvider()));
                            addAction.setEnabled(isMuleProjectAppKind);
                        }
                    }

                    @Override
                    public void onCurrentEditorClosed()
                    {
                        AddConnectorAction addAction = getAddConnectorAction();
                        if (addAction != null)
                        {
                            addAction.setEnabled(false);
                        }
                    }
                });
    }

    protected void hookContextMenu()
    {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The menu is emptied each time it opens, so fillContextMenu rebuilds it from the current
        // selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager manager)
            {
                ConnectionsViewer.this.fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        // Registering with the site lets other workbench contributions add to this menu.
        getSite().registerContextMenu(menuMgr, viewer);
    }

    /**
     * With no configuration selected, or a read-only one, the menu is built around exactly one
     * selected connector item. Test connection appears when its status is ON or DISABLED. Remove,
     * configure and reset metadata cache appear only for an editable item. With an editable
     * configuration selected, only the add action is offered, and only in application projects.
     */
    protected void fillContextMenu(IMenuManager manager)
    {
        IViewerProvider viewerProvider = createViewerProvider();
        List<MessageFlowNodeItem> connectorItemsSelected = viewerProvider.getConnectorItemsSelected();

        MuleConfiguration muleConfigurationSelected = viewerProvider.getMuleConfigurationSelected();

        IMuleProject muleProject = findSelectedMuleProject(viewerProvider);

        // Append connectivity testing actions
        if (muleConfigurationSelected == null || muleConfigurationSelected.isReadOnly())
        {
            // With zero or several connectors selected, nothing is added.
            if (connectorItemsSelected.size() == 1)
            {
                MessageFlowNodeItem messageFlowNodeItem = connectorItemsSelected.get(0);
                MessageFlowNode messageFlowNode = messageFlowNodeItem.getMessageFlowNode();
                if (messageFlowNode != null)
                {
                    ConnectivityStatus connectivityTestingStatus = MetadataHelpers.getConnectivityTestingStatus(messageFlowNode);
                    if (connectivityTestingStatus == ConnectivityStatus.ON || connectivityTestingStatus == ConnectivityStatus.DISABLED)
                    {
                        TestConnectionAction testConnectionAction = new TestConnectionAction(viewerProvider, this.getSite());
                        manager.add(testConnectionAction);
                        manager.add(new Separator());
                    }
                }
                if (!messageFlowNodeItem.isReadOnly())
                {
                    RemoveConnectorAction removeConnectorAction = new RemoveConnectorAction(viewerProvider, this.getSite());
                    manager.add(removeConnectorAction);
                    ConfigureConnectorAction configureAction = new ConfigureConnectorAction(viewerProvider, this.getSite());
                    manager.add(configureAction);
                    manager.add(new Separator());

                    // The cache reset uses the manager's project, not the project resolved from
                    // the selection.
                    manager.add(new ResetMetadataCacheAction(messageFlowNodeItem.getMessageFlowNode(), ConnectivityTestingManager.getManager().getMuleProject()));
                }
            }

        }
        else
        {
            //We have selected a configuration (add connector)
            if (MuleProjectKind.APPLICATION.classifies(muleProject))
            {
                // Reuses the toolbar's add action instance, so both share one enabled state.
                manager.add(getAddConnectorAction());
            }

        }
    }

    /**
     * Finds the configuration's file through the manager's project cache and returns that file's
     * project. It falls back to the manager's project when the file does not belong to a Mule
     * project.
     */
    private IMuleProject findMuleProjectFromMuleConfig(IViewerProvider viewerProvider, MuleConfiguration muleConfig)
    {
        IMuleProject muleProject = ConnectivityTestingManager.getManager().getMuleProject();
        IFile configurationFile = muleProject.getConfigurationsCache().getConfigurationFile(muleConfig);
        IMuleProject muleProjectFromSelected = MuleRuntime.create(configurationFile.getProject());

        // create gives null, not a CoreException, when the file's project is no Mule project
        return muleProjectFromSelected != null ? muleProjectFromSelected : muleProject;
    }

    /**
     * Uses the selected configuration's project when a configuration is selected, otherwise the
     * manager's project.
     */
    private IMuleProject findSelectedMuleProject(IViewerProvider viewerProvider)
    {
        IMuleProject muleProject = ConnectivityTestingManager.getManager().getMuleProject();
        MuleConfiguration muleConfiguration = viewerProvider.getMuleConfigurationSelected();
        if (muleConfiguration != null)
        {
            return findMuleProjectFromMuleConfig(viewerProvider, muleConfiguration);
        }
        return muleProject;
    }

    public void showNoMuleConfigurationSelectedComposite()
    {
        viewStackLayout.topControl = this.getEmptyComposite();
        // layout() is needed so the stack layout actually swaps the visible child.
        layout();
    }

    public void showConnectionsViewer()
    {
        viewStackLayout.topControl = inputConnectionsGroup;
        layout();
    }

    /**
     * Creates the toolbar in the given holder and fills it with the shared connector actions,
     * which initialises the action fields.
     */
    protected void createToolBar(Composite p_cpmViewHolder)
    {
        ToolBar toolBar = new ToolBar(p_cpmViewHolder, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.numColumns = 5;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.makeColumnsEqualWidth = false;

        toolBar.setLayout(gridLayout);

        ToolBarManager manager = new ToolBarManager(toolBar);

        IViewerProvider viewerProvider = createViewerProvider();
        addCommonActions(manager, viewerProvider);
        // A forced update makes the manager create the toolbar items for the added actions.
        manager.update(true);
    }

    protected void addCommonActions(ToolBarManager manager, IViewerProvider viewerProvider)
    {
        // Connector actions
        AddConnectorAction addAction = new AddConnectorAction(viewerProvider, getSite());
        // The add action's enabled state is computed only when a viewer exists; otherwise it keeps
        // the action's own default.
        if (viewerProvider.getViewer() != null)
        {
            addAction.setEnabled(MuleProjectKind.APPLICATION.classifies(findSelectedMuleProject(viewerProvider)));
        }
        setAddConnectorAction(addAction);
        setRemoveConnectorAction(new RemoveConnectorAction(viewerProvider, getSite()));
        setConfigureConnectorAction(new ConfigureConnectorAction(viewerProvider, getSite()));
        // The order of these adds fixes the toolbar order: configure, add, remove.
        manager.add(getConfigureConnectorAction());
        manager.add(getAddConnectorAction());
        manager.add(getRemoveConnectorAction());
        // Configure and remove start disabled until a selection enables them.
        updateCommonActionsState(false);
    }

    public IWorkbenchPartSite getSite()
    {
        return site;
    }

    public void setSite(IWorkbenchPartSite site)
    {
        this.site = site;
    }

    public void setViewer(StructuredViewer viewer)
    {
        this.viewer = viewer;
    }

    public StructuredViewer getViewer()
    {
        return viewer;
    }

    /**
     * Adds nothing to ViewerSorter, so it sorts by the default label comparison.
     */
    class NameSorter extends ViewerSorter
    {
    }

    /**
     * Drops the notifier's observers and unregisters the editor listener kept in
     * editorPartChangeListener.
     */
    public void dispose()
    {
        notificator.deleteObservers();
        editorPartChangeListener.unregister();
    }

    public IStructuredSelection getSelection()
    {
        // Casts the viewer's selection; this holds for structured viewers.
        return (IStructuredSelection) getViewer().getSelection();
    }

    public void setNotificator(ConnectionsViewerNotifier notificator)
    {
        this.notificator = notificator;
    }

    public ConnectionsViewerNotifier getNotificator()
    {
        return notificator;
    }

    public void setEmptyComposite(Composite empty)
    {
        this.emptyComposite = empty;
    }

    public Composite getEmptyComposite()
    {
        return emptyComposite;
    }

    protected abstract void createNoMuleConfigurationSelectedComposite();

    /**
     * @return some kind of viewer depending on what the actual viewer is, a tree a list etc.
     */
    protected abstract StructuredViewer createViewer(Composite parent);

    /**
     * Sets the providers to the current viewer
     */
    public abstract void setProviders();

    /**
     * Creates the IViewerProvider depending on the concrete implementation
     */
    protected abstract IViewerProvider createViewerProvider();

    /**
     * Update status of Widgets.
     */
    protected abstract void updateWidgets();

    /**
     * Check if the implementation requires a project selection and its configuration elements to work
     */
    protected abstract boolean dependsOnProjectSelection();

    /**
     * Configure and remove always toggle together; the add action is handled separately by
     * callers.
     */
    protected void updateCommonActionsState(boolean enabled)
    {
        configureConnectorAction.setEnabled(enabled);
        removeConnectorAction.setEnabled(enabled);
    }

    public void setAddConnectorAction(AddConnectorAction addConnectorAction)
    {
        this.addConnectorAction = addConnectorAction;
    }

    public AddConnectorAction getAddConnectorAction()
    {
        return addConnectorAction;
    }

    public void setRemoveConnectorAction(RemoveConnectorAction removeConnectorAction)
    {
        this.removeConnectorAction = removeConnectorAction;
    }

    public RemoveConnectorAction getRemoveConnectorAction()
    {
        return removeConnectorAction;
    }

    public void setConfigureConnectorAction(ConfigureConnectorAction configureConnectorAction)
    {
        this.configureConnectorAction = configureConnectorAction;
    }

    public ConfigureConnectorAction getConfigureConnectorAction()
    {
        return configureConnectorAction;
    }
}
