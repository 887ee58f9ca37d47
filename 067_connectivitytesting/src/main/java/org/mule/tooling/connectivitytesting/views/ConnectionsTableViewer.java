/*
 * Shows the connectors of the current Mule project as a flat, filterable list, with the toolbar
 * and the filter text sharing one row above it. The viewer's input is the shared
 * ConnectivityTestingManager, and this package's content and label providers fill it, sorted by
 * NameSorter and narrowed by ConnectorViewerFilter. Actions read the selection through an
 * IViewerProvider that casts selected rows to MessageFlowNodeItem, while the Mule configuration
 * comes from the flow editor on the active page. Project changes go out through the notifier as
 * CHANGE_PROJECT_EVENT.
 */
package org.mule.tooling.connectivitytesting.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.dialogs.PatternFilter;
import org.mule.tooling.connectivitytesting.views.model.ConnectivityTestingManager;
import org.mule.tooling.connectivitytesting.views.model.IConnectableItem;
import org.mule.tooling.connectivitytesting.views.model.MessageFlowNodeItem;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.widgets.tree.StudioFilteredTree;

public class ConnectionsTableViewer extends ConnectionsViewer {

	public ConnectionsTableViewer(Composite parent, int style, IWorkbenchPartSite partSite) {
		super(parent, style,partSite);
	}

	@Override
	public void setProviders() {
		// Installs new provider instances on the viewer field, replacing the ones createViewer
		// already set on the tree viewer.
		viewer.setContentProvider(new ConnectivityTableViewContentProvider());
		viewer.setLabelProvider(new ConnectivityTableViewLabelProvider());
	}


	@Override
	protected StructuredViewer createViewer(Composite aParent) {
		// SWT.MULTI allows several rows to be selected, which getConnectorItemsSelected depends
		// on.
		StudioFilteredTree filter = new StudioFilteredTree(aParent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI, new PatternFilter()) {

			@Override
			protected Composite createFilterControls(Composite parent) {
				// The bar, not the standard filter composite, is returned, so the toolbar and the
				// filter text are laid out together as one row.
				Composite bar = new Composite(parent, SWT.NONE);
				bar.setBackgroundMode(SWT.INHERIT_FORCE);
				GridLayout gridLayout = new GridLayout();
				gridLayout.marginHeight = 0;
				gridLayout.marginWidth = 0;
				gridLayout.verticalSpacing = 0;
				gridLayout.numColumns = 5;
				gridLayout.marginTop = 0;
				gridLayout.marginBottom = 2;
				gridLayout.makeColumnsEqualWidth = false;
				bar.setLayout(gridLayout);
				GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
				bar.setLayoutData(gridData);

				// The toolbar is created before the inherited filter controls, so it takes the
				// leading cells of the bar's five-column grid.
				ConnectionsTableViewer.this.createToolBar(bar);

				Composite createFilterControls = super.createFilterControls(bar);
				createFilterControls.setBackgroundMode(SWT.INHERIT_FORCE);
				GridData filterControlGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
				createFilterControls.setLayoutData(filterControlGridData);
				// The same GridLayout instance is reused, so the inner filter row gets zero
				// margins and the two-pixel bottom margin.
				createFilterControls.setLayout(gridLayout);
				return bar;
			}

		};
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginTop = 1;
		gridLayout.marginBottom = 0;
		gridLayout.verticalSpacing = 0;
		filter.setLayout(gridLayout);
		TreeViewer viewer = filter.getViewer();
		viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL));

		viewer.setContentProvider(new ConnectivityTableViewContentProvider());
		viewer.setLabelProvider(new ConnectivityTableViewLabelProvider());
		// Hash lookup speeds up the remove and add calls made on change events, but it needs the
		// items' equals and hashCode to stay stable while they are shown.
		viewer.setUseHashlookup(true);
		viewer.setSorter(new NameSorter());
		viewer.addFilter(new ConnectorViewerFilter());
		IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
		// With no Mule project in the design context, no input is set, so the content provider
		// never receives a manager and the list stays empty.
		if (muleProject != null) {
			ConnectivityTestingManager.getManager().setMuleProject(muleProject);
			viewer.setInput(ConnectivityTestingManager.getManager());
		}
		return viewer;
	}

	@Override
	protected IViewerProvider createViewerProvider() {

		IViewerProvider viewerProvider = new IViewerProvider() {


			@Override
			public List<MessageFlowNodeItem> getConnectorItemsSelected() {
				List<MessageFlowNodeItem> selectedItems = new ArrayList<MessageFlowNodeItem>();
				// Every selected element is cast to MessageFlowNodeItem, so the list holds only
				// message-flow nodes, in selection order, and is empty when nothing is selected.
				IStructuredSelection selection = (IStructuredSelection) ConnectionsTableViewer.this.getSelection();
				for (Object item : selection.toList()) {
					selectedItems.add((MessageFlowNodeItem) item);
				}
				return selectedItems;
			}

			@Override
			public Viewer getViewer() {
				return ConnectionsTableViewer.this.getViewer();
			}

			@Override
			public MuleConfiguration getMuleConfigurationSelected() {
				// The configuration is taken from the editor on the active page, not from the
				// list's selection, and that editor is cast to MessageFlowEditor.
				MessageFlowEditor  owner = (MessageFlowEditor) MessageFlowUtils.getFlowEditorFromActivePage();
				return (MuleConfiguration) owner.getModelRoot().getEntity();
			}

			@Override
			public MessageFlowNodeItem getConnectorItemSelected() {
				IStructuredSelection selection = (IStructuredSelection) ConnectionsTableViewer.this.getSelection();
				// An empty selection or one with several rows yields null, so single-item actions
				// do nothing on a multi-selection.
				if (selection.size() == 1) {
					Object selected = selection.getFirstElement();
					IConnectableItem item = (IConnectableItem) selection.getFirstElement();
					return (MessageFlowNodeItem) item;
				}
				return null;
			}

		};
		return viewerProvider;
	}

	@Override
	protected void updateWidgets() {
		getNotificator().setChanged();
		// Observers of the notifier receive CHANGE_PROJECT_EVENT whenever the base class asks for
		// a widget update.
		getNotificator().notifyObservers(ConnectionsViewerNotifier.CHANGE_PROJECT_EVENT);
	}

	@Override
	protected void createNoMuleConfigurationSelectedComposite() {
		// A separate placeholder composite with one centred label is built and handed to the base
		// class through setEmptyComposite.
		setEmptyComposite(new Composite(this, SWT.NONE));
		getEmptyComposite().setLayout(new GridLayout());
		getEmptyComposite().setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL));
		CLabel label = new CLabel(getEmptyComposite(), SWT.NONE);
		label.setText("Open a Mule Configuration file to explore its connectors.");
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
	}

	@Override
	protected boolean dependsOnProjectSelection() {
		return false;
	}

}
