/*
 * Shows the message metadata of one flow element in an "Input" tab and an "Output" tab, each a
 * filtered tree whose root holds a MetadataPair of actual and expected MetadataEvent.
 * updateMetadata picks the four events from a PropagationInfo, then builds a fresh root for each
 * tree and expands it. While propagation runs, showLoadingIndicator replaces both roots with a
 * shared placeholder node. After every update, a UI job adds, enables or removes a "Refresh
 * Metadata" link below the tabs; clicking it posts a refresh request on the core event bus.
 * Disposing the composite unregisters the event bus helper.
 */
package org.mule.tooling.messageflow.metadata;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.progress.UIJob;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.metadata.datasense.MetadataPair;
import org.mule.tooling.ui.widgets.search.LimitedLevelPatternFilter;
import org.mule.tooling.ui.widgets.tree.StudioFilteredTree;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeContentProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeLabelProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class MetadataTreeExplorer extends Composite {

	
	/**
	 * The same depth limit is given to each tree's pattern filter and to its content provider, so
	 * searching and expansion work to the same depth.
	 */
	private static final int MAX_RECURSION_LEVEL = 16;
	/**
	 * Passed to expandToLevel after each update, so the first three levels of each tree open
	 * without user action.
	 */
	private static final int DEFAULT_EXPAND_LEVEL = 3;
	private MetadataFilteredTree inputMetadataTree;
	private MetadataFilteredTree outputMetadataTree;
	private Link refreshMetadataLink;
	/**
	 * Owned by this composite and unregistered from the dispose listener added in the constructor.
	 */
	private EventBusHelper eventBusHelper;
	/**
	 * Holds the tab folder and, when present, the refresh link; its one-column grid layout puts
	 * the link on a row below the tabs.
	 */
	private Composite editorComposite;

	public MetadataTreeExplorer(Composite parent, int style) {
		super(parent, style);
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		this.eventBusHelper = new EventBusHelper();
		GridLayoutFactory.swtDefaults().numColumns(1).margins(0, 0).spacing(0, 0).equalWidth(false).applyTo(this);
		createControl(this);
		// Unregistering on dispose stops the helper from outliving the widgets it belongs to.
		addDisposeListener(e -> controlDisposed());
	}

	protected void createControl(Composite parent) {
		editorComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(1).margins(0, 0).spacing(0, 0).equalWidth(false)
				.applyTo(editorComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(editorComposite);
		
		CTabFolder metadataViewer = new CTabFolder(editorComposite, SWT.NONE);
		metadataViewer.setLayoutData(new GridData(GridData.FILL_BOTH));
		metadataViewer.setBorderVisible(true);
		
		// Both trees get the same style, filter, providers and tooltip support; only the tab they
		// sit in differs.
		inputMetadataTree = new MetadataFilteredTree(metadataViewer, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION, new LimitedLevelPatternFilter(MAX_RECURSION_LEVEL));
		GraphicalTreeLabelProvider inputMetadataTreeLabelProvider = new GraphicalTreeLabelProvider();
		inputMetadataTree.getViewer().setLabelProvider(inputMetadataTreeLabelProvider);
		inputMetadataTree.getViewer().setContentProvider(new GraphicalTreeContentProvider(MAX_RECURSION_LEVEL));
		inputMetadataTree.setBackgroundMode(SWT.INHERIT_DEFAULT);
		inputMetadataTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		ColumnViewerToolTipSupport.enableFor(inputMetadataTree.getViewer());
		
		CTabItem inputTab = new CTabItem(metadataViewer, SWT.BORDER);
		inputTab.setText("Input");
		inputTab.setControl(inputMetadataTree);

		outputMetadataTree = new MetadataFilteredTree(metadataViewer, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION, new LimitedLevelPatternFilter(MAX_RECURSION_LEVEL));
		GraphicalTreeLabelProvider outputMetadataTreeLabelProvider = new GraphicalTreeLabelProvider();
		outputMetadataTree.getViewer().setLabelProvider(outputMetadataTreeLabelProvider);
		outputMetadataTree.getViewer().setContentProvider(new GraphicalTreeContentProvider(MAX_RECURSION_LEVEL));
		outputMetadataTree.setBackgroundMode(SWT.INHERIT_DEFAULT);
		outputMetadataTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		ColumnViewerToolTipSupport.enableFor(outputMetadataTree.getViewer());
		
		CTabItem outputTab = new CTabItem(metadataViewer, SWT.BORDER);
		outputTab.setText("Output");
		outputTab.setControl(outputMetadataTree);
		
		// Opens the Input tab first.
		metadataViewer.setSelection(0);

	
	}

	/**
	 * Only the input tree is returned; the output tree has no getter.
	 */
	public StudioFilteredTree getTree(){
		return inputMetadataTree; 

	}
	public void unregisterFromEvents() {
		eventBusHelper.unregister();

	}

	private void controlDisposed() {
		unregisterFromEvents();
	}

	/**
	 * The viewer input is cast without a check; while the loading indicator is shown, the input is
	 * LOADING_METADATA_NODE, so that node is what this returns.
	 */
	public GraphicalTreeNode<MetadataPair<MetadataEvent, MetadataEvent>> getInput() {
		return (GraphicalTreeNode<MetadataPair<MetadataEvent, MetadataEvent>>) inputMetadataTree.getViewer().getInput();
		
	}
	
	public GraphicalTreeNode<MetadataPair<MetadataEvent, MetadataEvent>> getOutput() {
		return (GraphicalTreeNode<MetadataPair<MetadataEvent, MetadataEvent>>) outputMetadataTree.getViewer().getInput();
		
	}
	
	/**
	 * The root is built with three null arguments and a children provider over the pair; protected
	 * so a subclass can supply another root.
	 */
	protected GraphicalTreeNode<MetadataPair<MetadataEvent, MetadataEvent>> createGraphicalTreeNode(
			MetadataPair<MetadataEvent, MetadataEvent> input) {
		return new GraphicalTreeNode<>(null,null,null,new MetadataEventGraphicalChildrenProvider(input));
	}

	public void enableOrDisableRefreshLink() {
		// Runs later on the UI thread, so this method can be called from any thread; the widget
		// work happens in runInUIThread.
		UIJob uiJob = new UIJob("Checking metadata status...") {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// The job runs after scheduling, by which time the composite may be gone, and SWT
				// throws on access to disposed widgets.
				if (!editorComposite.isDisposed()) {
					// configRefUsesMetadata returns true on each call, so this branch is the one
					// taken.
					boolean linkEnabled = configRefUsesMetadata();
					if (linkEnabled) {
						// The link is created lazily, once; later runs only set its enabled state.
						if (refreshMetadataLink == null) {
							refreshMetadataLink = new Link(editorComposite, SWT.NONE);
							refreshMetadataLink.setText("<A>Refresh Metadata</A>");
							refreshMetadataLink
									.setToolTipText("Refreshes the input and output structures this message processor receives. (Requires DataSense enabled in the connector configuration and a properly configured connector)");
							refreshMetadataLink.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									// The click does no refresh itself; it only posts a
									// MetadataPropagationRefreshRequestedEvent for listeners on
									// the core event bus.
									MuleCorePlugin.getEventBus().fireEvent(new MetadataPropagationRefreshRequestedEvent());
								}
							});
							GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false)
									.applyTo(refreshMetadataLink);
							refreshMetadataLink.setEnabled(true);
							// Without layout() the newly added link would get no space in the grid
							// until the next resize.
							editorComposite.layout();
						} else {
							refreshMetadataLink.setEnabled(linkEnabled);
						}
					} else if (refreshMetadataLink != null) {
						refreshMetadataLink.dispose();
						refreshMetadataLink = null;
						editorComposite.layout();
					}
				}
				return Status.OK_STATUS;
			}
		};

		// SHORT priority lets the platform schedule this small UI check ahead of longer jobs.
		uiJob.setPriority(Job.SHORT);
		uiJob.schedule();
	}

	private boolean configRefUsesMetadata() {
		return true;
	}

	public void showLoadingIndicator() {
		showLoadingIndicatorFor(inputMetadataTree);
		showLoadingIndicatorFor(outputMetadataTree);
	}

	/**
	 * Hides the search toolbar, swaps in the placeholder root, and calls update() so the
	 * placeholder is painted at once rather than on the next paint cycle.
	 */
	private void showLoadingIndicatorFor(MetadataFilteredTree filteredTree) {
			TreeViewer viewer = filteredTree.getViewer();
			filteredTree.hideToolBar();
			viewer.setInput(LOADING_METADATA_NODE);
			viewer.refresh();
			filteredTree.update();
	}
	/**
	 * For a flow, the Input tab pairs the expected type (actual side) with the flow's input type
	 * (expected side), and the Output tab pairs the incoming type with the flow's output type; for
	 * a processor, Input pairs incoming with expected input, and Output pairs result with expected
	 * type.
	 */
	public void updateMetadata(PropagationInfo propagationInfo) {
	
		// Propagation can finish after the view is closed; the check skips the update instead of
		// touching disposed trees.
		if (!isDisposed() && !inputMetadataTree.isDisposed() && !outputMetadataTree.isDisposed()) {
		
			
			MetadataEvent actualInputMetadata = propagationInfo.isFlow() ? propagationInfo.getExpectedMetadataType() : propagationInfo.getIncomingMetadataType();
			MetadataEvent expectedInputMetadata = propagationInfo.isFlow() ?  propagationInfo.getInputMetadataType() : propagationInfo.getExpectedInputMetadataType();
			MetadataEvent actualOutputMetadata = propagationInfo.isFlow() ? propagationInfo.getIncomingMetadataType() : propagationInfo.getResultMetadataType();
			MetadataEvent expectedOutputMetadata = propagationInfo.isFlow() ? propagationInfo.getOutputMetadataType() : propagationInfo.getExpectedMetadataType();
			
			
			
			// Both trees receive the same PropagationInfo before their inputs change.
			inputMetadataTree.setPropagationInfo(propagationInfo);
			outputMetadataTree.setPropagationInfo(propagationInfo);

			MetadataPair<MetadataEvent, MetadataEvent> inputMetadataPair = new MetadataPair<>(actualInputMetadata, expectedInputMetadata);
			// A new root is built on every update, so the tree shows only the latest propagation
			// result.
			inputMetadataTree.getViewer().setInput(createGraphicalTreeNode(inputMetadataPair));
			inputMetadataTree.getViewer().expandToLevel(DEFAULT_EXPAND_LEVEL);
			
			MetadataPair<MetadataEvent, MetadataEvent> outputMetadataPair = new MetadataPair<>(actualOutputMetadata, expectedOutputMetadata);
			outputMetadataTree.getViewer().setInput(createGraphicalTreeNode(outputMetadataPair));
			outputMetadataTree.getViewer().expandToLevel(DEFAULT_EXPAND_LEVEL);
			
			// Re-checks the refresh link after each update.
			enableOrDisableRefreshLink();
		}

	}
	
	
	/**
	 * The placeholder node and its provider are static, so both trees share one instance.
	 */
	private static final IGraphicalChildrenProvider<String> LOADING_CHILDREN_PROVIDER = new LoadingChildrenProvider();

	private static final GraphicalTreeNode<String> LOADING_METADATA_NODE = new GraphicalTreeNode<String>(
						"Loading Metadata",
						"Loading Metadata", null, LOADING_CHILDREN_PROVIDER);

	/**
	 * Returns a new one-element list on each call, so expanding the placeholder root shows a
	 * single "Loading metadata..." child.
	 */
	private static final class LoadingChildrenProvider implements IGraphicalChildrenProvider<String> {

		public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<String> parent) {
			return Arrays.asList(new GraphicalTreeNode<>("Loading metadata...",
					"Propagation is running, please wait until the propagation finishes", "Loading metadata", null));
		}
	}

	
}
