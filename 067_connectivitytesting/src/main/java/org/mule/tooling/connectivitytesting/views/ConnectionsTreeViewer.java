/*
 * Connectivity-testing view that shows Mule configurations and their connectors in a filtered
 * tree. The tree's input is the shared ConnectivityTestingManager, pointed at the current editor's
 * project when there is one. The filter bar is rebuilt so that the view's toolbar sits in the same
 * row as the search text. An IViewerProvider turns the current selection into configurations or
 * MessageFlowNodeItem connectors. updateWidgets sends a project-change event to observers. When no
 * configuration is open, a disabled placeholder with a hint message is shown.
 */
package org.mule.tooling.connectivitytesting.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.dialogs.PatternFilter;
import org.mule.tooling.connectivitytesting.ConnectivityTestingImages;
import org.mule.tooling.connectivitytesting.views.model.ConnectivityTestingManager;
import org.mule.tooling.connectivitytesting.views.model.IConnectableItem;
import org.mule.tooling.connectivitytesting.views.model.MessageFlowNodeItem;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.tree.StudioFilteredTree;

public class ConnectionsTreeViewer extends ConnectionsViewer {

    /**
     * Hint text for the placeholder composite. The embedded newline splits it over two lines.
     */
    private static final String OPEN_A_MULE_CONFIGURATION_MESSAGE = "Open a Mule configuration file\n" + "to explore its connectors.";

    public ConnectionsTreeViewer(Composite parent, int style, IWorkbenchPartSite iWorkbenchPartSite) {
        super(parent, style, iWorkbenchPartSite);
    }

    @Override
    public void setProviders() {
        // Uses the same provider types that createViewer sets on the tree it builds.
        viewer.setContentProvider(new ConnectivityTreeViewContentProvider());
        viewer.setLabelProvider(new ConnectivityTreeViewLabelProvider());
    }

    @Override
    protected StructuredViewer createViewer(Composite parent) {
        // Single-selection tree, so getSelection normally holds at most one element.
        StudioFilteredTree filter = new StudioFilteredTree(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL, new PatternFilter()) {

            @Override
            protected Composite createFilterControls(Composite parent) {
                Composite optionsBar = new Composite(parent, SWT.NONE);
                optionsBar.setBackgroundMode(SWT.INHERIT_FORCE);
                GridLayout gridLayout = new GridLayout();
                gridLayout.marginHeight = 0;
                gridLayout.marginWidth = 0;
                gridLayout.verticalSpacing = 0;
                gridLayout.numColumns = 5;
                gridLayout.marginTop = 0;
                gridLayout.marginBottom = 2;
                gridLayout.makeColumnsEqualWidth = false;
                optionsBar.setLayout(gridLayout);

                // The toolbar is created before the filter controls, so it takes the leftmost
                // cells of the row.
                ConnectionsTreeViewer.this.createToolBar(optionsBar);
                Composite filterControlsComposite = super.createFilterControls(optionsBar);
                filterControlsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                // The same GridLayout instance used for the options bar is applied here, so both
                // share one set of margins and column settings.
                filterControlsComposite.setLayout(gridLayout);
                filterControlsComposite.setBackgroundMode(SWT.INHERIT_FORCE);
                return optionsBar;
            }
        };

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginTop = 1;
        gridLayout.marginBottom = 0;
        gridLayout.verticalSpacing = 0;
        filter.setLayout(gridLayout);
        TreeViewer treeViewer = filter.getViewer();
        treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
        treeViewer.setContentProvider(new ConnectivityTreeViewContentProvider());
        treeViewer.setLabelProvider(new ConnectivityTreeViewLabelProvider());
        treeViewer.setUseHashlookup(true);
        treeViewer.setSorter(new NameSorter());
        treeViewer.addFilter(new ConnectorViewerFilter());
        // When the design context has no project, the manager keeps the project it already had.
        final IMuleProject muleProjectFromCurrentEditor = MuleCorePlugin.getDesignContext().getMuleProject();
        if (muleProjectFromCurrentEditor != null) {
            ConnectivityTestingManager.getManager().setMuleProject(muleProjectFromCurrentEditor);
        }
        // The singleton manager is the root input; ConnectivityTreeViewContentProvider derives the
        // tree from it.
        treeViewer.setInput(ConnectivityTestingManager.getManager());
        return treeViewer;
    }

    @Override
    protected IViewerProvider createViewerProvider() {
        IViewerProvider viewerProvider = new IViewerProvider() {

            @Override
            public List<MessageFlowNodeItem> getConnectorItemsSelected() {
                // Returns only MessageFlowNodeItem entries; other selected elements are skipped,
                // and an empty selection gives an empty list.
                List<MessageFlowNodeItem> selectedItems = new ArrayList<MessageFlowNodeItem>();
                IStructuredSelection selection = ConnectionsTreeViewer.this.getSelection();
                List<Object> list = selection.toList();
                for (Object object : list) {
                    if (object instanceof MessageFlowNodeItem) {
                        selectedItems.add((MessageFlowNodeItem) object);
                    }
                }
                return selectedItems;
            }

            @Override
            public Viewer getViewer() {
                return ConnectionsTreeViewer.this.getViewer();
            }

            @Override
            public MuleConfiguration getMuleConfigurationSelected() {
                IStructuredSelection selection = ConnectionsTreeViewer.this.getSelection();
                // Only an exactly one-element selection counts. Items with no parent are the
                // top-level configuration entries, so a selected connector returns null. The cast
                // expects every element to be an IConnectableItem.
                if (selection.size() == 1) {
                    selection.getFirstElement();
                    IConnectableItem muleConfig = (IConnectableItem) selection.getFirstElement();
                    if (muleConfig.getParent() == null) {
                        return muleConfig.getMuleConfiguration();
                    }
                }
                return null;
            }

            @Override
            public MessageFlowNodeItem getConnectorItemSelected() {
                IStructuredSelection selection = ConnectionsTreeViewer.this.getSelection();
                if (selection.size() == 1) {
                    selection.getFirstElement();
                    IConnectableItem connectorItem = (IConnectableItem) selection.getFirstElement();
                    // Returns the item only if it is a connector node; a selected configuration or
                    // other item gives null.
                    if (connectorItem instanceof MessageFlowNodeItem) {
                        return (MessageFlowNodeItem) connectorItem;
                    }
                }
                return null;
            }
        };

        return viewerProvider;
    }

    @Override
    protected void updateWidgets() {
        // The notifier is marked changed before it sends CHANGE_PROJECT_EVENT to its observers.
        getNotificator().setChanged();
        getNotificator().notifyObservers(ConnectionsViewerNotifier.CHANGE_PROJECT_EVENT);
    }

    @Override
    protected boolean dependsOnProjectSelection() {
        return false;
    }

    @Override
    protected void createNoMuleConfigurationSelectedComposite() {
        // The placeholder is registered with setEmptyComposite before it is read back and laid
        // out.
        setEmptyComposite(new Composite(this, SWT.NONE));
        Composite emptyComposite = getEmptyComposite();
        // Fills the view and grabs the spare space, so the hint stays centred in the area where
        // the tree would be.
        GridLayoutFactory.fillDefaults().margins(2, 2).spacing(1, 0).applyTo(emptyComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(emptyComposite);

        Composite labelComposite = UiUtils.createDisabledComposite(emptyComposite, OPEN_A_MULE_CONFIGURATION_MESSAGE, ConnectivityTestingImages.DISABLED_CONNECTIONS_IMAGE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(labelComposite);
    }
}
