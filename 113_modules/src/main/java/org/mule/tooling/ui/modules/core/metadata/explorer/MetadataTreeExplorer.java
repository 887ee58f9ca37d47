/*
 * Shows, in an Input tab and an Output tab, the metadata that flows into and out of one message
 * flow entity, and updates it when DataSense or metadata events arrive on the core event bus.
 * show() stores the project, configuration, entity and property manager that later refreshes and
 * listeners read, then starts a refresh. refresh() schedules a propagation job that computes
 * actual and expected metadata. When the job is done it fires a propagation-finished event, and
 * this class's own listener for that event fills both trees and updates the Refresh Metadata link.
 * Listeners are registered on construction and released in dispose().
 */
package org.mule.tooling.ui.modules.core.metadata.explorer;

import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.progress.UIJob;
import org.mule.common.metadata.MetaData;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IDataSenseJobListenerAdapter;
import org.mule.tooling.core.event.IDataSenseTypeChangedListener;
import org.mule.tooling.core.event.IMessageFlowEntityEditedListener;
import org.mule.tooling.core.event.IMetadataDefinitionChangedListener;
import org.mule.tooling.core.event.MessageFlowEventTypes;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.ReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.messageflow.util.TreeMuleConfiguration;
import org.mule.tooling.model.messageflow.util.TreeMuleConfigurationGenerator;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.IMetadataStrategy;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;
import org.mule.tooling.ui.modules.core.properties.IMessageFlowNodePropertyManager;
import org.mule.tooling.ui.widgets.search.LimitedLevelPatternFilter;
import org.mule.tooling.ui.widgets.tree.StudioFilteredTree;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeContentProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeLabelProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.utils.SilentRunner;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class MetadataTreeExplorer extends Composite {

	/**
	 * Depth limit given to both the pattern filter and the content provider of each tree, so both
	 * work with the same limit of 16 levels.
	 */
	private static final int MAX_RECURSION_LEVEL = 16;
	private StudioFilteredTree inputMetadataTree;
	private StudioFilteredTree outputMetadataTree;
	private Link refreshMetadataLink;
	private IMuleProject muleProject;
	private MuleConfiguration muleConfiguration;
	/**
	 * Entity last passed to show(); refresh() looks up its processor node in a tree generated from
	 * muleConfiguration, and several paths cast it to MessageFlowNode or check for one.
	 */
	private MessageFlowEntity messageFlowNodeWithOldProperties;
	/**
	 * Source of the properties as currently edited; listeners and configRefUsesMetadata read
	 * generateUpdatedPropertyCollection() from it, and most of them return early while it is null.
	 */
	private IMessageFlowNodePropertyManager propertiesManager;
	/**
	 * Collects every listener registered in createControl so unregisterFromEvents() can remove
	 * them together.
	 */
	private EventBusHelper eventBusHelper;
	private Composite editorComposite;

	public MetadataTreeExplorer(Composite parent, int style) {
		super(parent, style);
		setBackgroundMode(SWT.INHERIT_FORCE);
		eventBusHelper = new EventBusHelper();
		GridLayoutFactory.swtDefaults().numColumns(1).margins(0, 0).spacing(0, 0).equalWidth(false).applyTo(MetadataTreeExplorer.this);
		createControl(MetadataTreeExplorer.this);
	}

	/**
	 * Builds the tab folder with the two trees, then registers the event-bus listeners; the
	 * listeners read the fields set by show(), so until show() runs they see nulls.
	 */
	protected void createControl(Composite parent) {
		editorComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(1).margins(0, 0).spacing(0, 0).equalWidth(false).applyTo(editorComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(editorComposite);

		CTabFolder metadataViewer = new CTabFolder(editorComposite, SWT.NONE);
		metadataViewer.setLayoutData(new GridData(GridData.FILL_BOTH));
		metadataViewer.setBorderVisible(true);

		// Both trees are set up the same way; the input tree is the one getTree() returns.
		inputMetadataTree = new StudioFilteredTree(metadataViewer, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL, new LimitedLevelPatternFilter(MAX_RECURSION_LEVEL));
		inputMetadataTree.getViewer().setLabelProvider(new GraphicalTreeLabelProvider());
		inputMetadataTree.getViewer().setContentProvider(new GraphicalTreeContentProvider(MAX_RECURSION_LEVEL));
		inputMetadataTree.setBackgroundMode(SWT.INHERIT_FORCE);
		inputMetadataTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		ColumnViewerToolTipSupport.enableFor(inputMetadataTree.getViewer());
		
		CTabItem inputTab = new CTabItem(metadataViewer, SWT.BORDER);
		inputTab.setText("Input");
		inputTab.setControl(inputMetadataTree);
		
		outputMetadataTree = new StudioFilteredTree(metadataViewer, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL, new LimitedLevelPatternFilter(MAX_RECURSION_LEVEL));
		outputMetadataTree.getViewer().setLabelProvider(new GraphicalTreeLabelProvider());
		outputMetadataTree.getViewer().setContentProvider(new GraphicalTreeContentProvider(MAX_RECURSION_LEVEL));
		outputMetadataTree.setBackgroundMode(SWT.INHERIT_FORCE);
		outputMetadataTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		ColumnViewerToolTipSupport.enableFor(outputMetadataTree.getViewer());

		CTabItem outputTab = new CTabItem(metadataViewer, SWT.BORDER);
		outputTab.setText("Output");
		outputTab.setControl(outputMetadataTree);
		
		// Index 0 is the Input tab, which was added first.
		metadataViewer.setSelection(0);
		
		EventBus eventBus = MuleCorePlugin.getEventBus();
		// A DataSense type change takes the same path as the Refresh Metadata link: fetch metadata
		// for the edited properties, then propagate again.
		eventBusHelper.registerUIListener(eventBus, CoreEventTypes.ON_DATASENSE_TYPE_CHANGE_EVENT, new IDataSenseTypeChangedListener() {
			@Override
			public void onDataSenseTypesChanged(IMuleProject eventMuleProject) {
				onRefreshLinkClicked();
			}
		});

		eventBusHelper.registerUIListener(eventBus, CoreEventTypes.ON_DATASENSE_JOB_EVENT, new IDataSenseJobListenerAdapter() {

			@Override
			public void onDataSenseJobSuccessfulCompletion(IMuleProject eventMuleProject, IMessageFlowNode node) {
				// Nothing is refreshed before show() has supplied a property manager, or when the
				// manager yields no collection.
				if (propertiesManager == null) {
					return;
				}
				PropertyCollectionMap generateUpdatedPropertyCollection = propertiesManager.generateUpdatedPropertyCollection();
				if (generateUpdatedPropertyCollection == null) {
					return;
				}
				PropertyCollection newPropertyCollection = generateUpdatedPropertyCollection.asPropertyCollection();
				// Propagation reruns with the manager's current properties overlaid, so unsaved
				// edits show up in the trees.
				refresh(muleProject, muleConfiguration, messageFlowNodeWithOldProperties, newPropertyCollection);
			}

			private boolean belongsToMe(IMuleProject eventMuleProject, IMessageFlowNode node) {
				if (messageFlowNodeWithOldProperties instanceof MessageFlowNode) {
					MessageFlowNode currentNode = (MessageFlowNode)messageFlowNodeWithOldProperties;
					if(propertiesManager==null||currentNode==null){
						return false;
					}
					
					PropertyCollectionMap generateUpdatedPropertyCollection = propertiesManager.generateUpdatedPropertyCollection();
					
					if(generateUpdatedPropertyCollection == null) {
						return false;
					}
					
					PropertyCollection newPropertyCollection = generateUpdatedPropertyCollection.asPropertyCollection();
					PropertyCollection oldPropertyCollection = currentNode.getPropertiesForEdit(null);
					try {
						currentNode.setProperties(newPropertyCollection, false);
						String globalReferenceName = MetadataUtils.getGlobalReference(currentNode);
						String nameProperty = CoreUtils.getNameProperty(node);
						return muleProject.equals(eventMuleProject) && (MessageFlowUtils.checkNodeEquality(currentNode, node)||(StringUtils.isNotBlank(nameProperty)&&nameProperty.equals(globalReferenceName)));
					} finally {
						currentNode.setProperties(oldPropertyCollection, false);
					}

				}
				return false;
			}
		});
		
		eventBusHelper.registerUIListener(eventBus, MessageFlowEventTypes.ON_MESSAGE_FLOW_ENTITY_EDITED, new IMessageFlowEntityEditedListener() {

			@Override
			public void onMessageFlowEntityEdited(IMuleProject eventMuleProject, MessageFlowEntity entity, IReadOnlyPropertyCollection previousProperties) {
				// An edit to any entity re-targets the explorer to that entity, keeping the stored
				// project, configuration and property manager, and refreshes with no property
				// overlay.
				show(muleProject, muleConfiguration, entity, propertiesManager);
			}
		});

		eventBusHelper.registerUIListener(eventBus, CoreEventTypes.ON_METADATA_DEFINITION_CHANGED, new IMetadataDefinitionChangedListener() {

			@Override
			public void onMetadataDefinitionChanged(IMuleProject eventMuleProject) {
				// Same handling as a successful DataSense job: refresh with the manager's updated
				// properties, or do nothing when none are available.
				if (propertiesManager == null) {
					return;
				}
				PropertyCollectionMap generateUpdatedPropertyCollection = propertiesManager.generateUpdatedPropertyCollection();
				if (generateUpdatedPropertyCollection == null) {
					return;
				}
				PropertyCollection newPropertyCollection = generateUpdatedPropertyCollection.asPropertyCollection();
				refresh(muleProject, muleConfiguration, messageFlowNodeWithOldProperties, newPropertyCollection);
			}
		});
		
		eventBusHelper.registerUIListener(eventBus, PropagationEventTypes.ON_METADATA_PROPAGATION_FINISHED,
				new IMetadataPropagationFinishedListener() {

					@Override
					public void onMetadataPropagationFinished(MetaData actualInputMetadata,
							MetaData expectedInputMetadata, MetaData actualOutputMetadata,
							MetaData expectedOutputMetadata) {
						// Receives the results fired by the done listener in refresh(); each tree
						// gets a new root built from an actual/expected pair and is expanded two
						// levels deep.
						MetadataPair inputMetadataPair = new MetadataPair(actualInputMetadata, expectedInputMetadata);
						inputMetadataTree.getViewer().setInput(createGraphicalTreeNode(inputMetadataPair));
						inputMetadataTree.getViewer().expandToLevel(2);
						MetadataPair outputMetadataPair = new MetadataPair(actualOutputMetadata, expectedOutputMetadata);
						outputMetadataTree.getViewer().setInput(createGraphicalTreeNode(outputMetadataPair));
						outputMetadataTree.getViewer().expandToLevel(2);
						// Whether the link is shown depends on the current config reference, so it
						// is checked again after every propagation.
						enableOrDisableRefreshLink();
					}
				});

	}

	public StudioFilteredTree getTree() {
		return inputMetadataTree;
	}

	/**
	 * Removes all listeners registered through eventBusHelper; dispose() calls it before the
	 * widget is disposed.
	 */
	public void unregisterFromEvents() {
		eventBusHelper.unregister();
	}

	@Override
	public void dispose() {
		unregisterFromEvents();
		super.dispose();
	}

	/**
	 * These four values become the state that every listener and later refresh reads. No overlay
	 * is passed, so the properties held in muleConfiguration are used.
	 */
	public void show(IMuleProject project, MuleConfiguration muleConfiguration, MessageFlowEntity messageFlowNodeWithOldProperties, IMessageFlowNodePropertyManager propertyManager) {
		this.muleProject = project;
		this.muleConfiguration = muleConfiguration;
		this.messageFlowNodeWithOldProperties = messageFlowNodeWithOldProperties;
		this.propertiesManager = propertyManager;
		refresh(project, muleConfiguration, messageFlowNodeWithOldProperties, null);
	}

	/**
	 * Runs propagation as a UI job and reports through the event bus instead of touching the trees
	 * directly; a null newPropertyCollection means no property overlay.
	 */
	private void refresh(final IMuleProject project, final MuleConfiguration muleConfiguration, final MessageFlowEntity messageFlowEntityWithOldValues, final PropertyCollection newPropertyCollection) {
		MetadataPropagationJob metadataPropagationJob = new MetadataPropagationJob() {

			public IStatus runInUIThread(IProgressMonitor monitor) {
				SilentRunner.run(new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						// If the explorer or either tree is already disposed, nothing is computed.
						if (isDisposed() || inputMetadataTree.isDisposed() || outputMetadataTree.isDisposed()) {
							return null;
						}
						// The configuration tree is regenerated on every run, so the search below
						// sees the current configuration.
						TreeMuleConfiguration treeConfiguration = new TreeMuleConfigurationGenerator().generateTreeConfiguration(muleConfiguration);
						IMessageProcessorNode<?> processorNode = treeConfiguration.searchNodeForEntity(messageFlowEntityWithOldValues);
						//We do this to allow some "on the fly" property editing from the property tab
						if(newPropertyCollection!=null){
							// Only a MessageFlowNode value takes the overlay; other entity kinds
							// propagate with their stored properties.
							MessageFlowEntity value = processorNode.getValue();
							if(value!=null && value instanceof MessageFlowNode){
								((MessageFlowNode)value).setProperties(newPropertyCollection);
							}
						}
						
						// getIncomingMetadata supplies the actual input and getInputMetadata the
						// expected input.
						MetadataPropagationManager metadataPropagationManager = new MetadataPropagationManager();
						ConnectorMetaData actualConnectorInputMetadata = metadataPropagationManager.getIncomingMetadata(processorNode, project);
						ConnectorMetaData expectedConnectorInputMetadata = metadataPropagationManager.getInputMetadata(processorNode, project);
						// Each of the four job fields is overwritten only when the manager returns
						// a result with non-null metadata; otherwise the job keeps its current
						// value.
						if (actualConnectorInputMetadata != null && actualConnectorInputMetadata.getMetadata() != null) {
							actualInputMetadata = actualConnectorInputMetadata.getMetadata();
						}
						if (expectedConnectorInputMetadata != null && expectedConnectorInputMetadata.getMetadata() != null) {
							expectedInputMetadata = expectedConnectorInputMetadata.getMetadata();
						}

						// Output follows the same pattern: getExpectedOutputMetadata feeds the
						// expected field and getOutputMetadata the actual one.
						ConnectorMetaData expectedConnectorOutputMetadata = metadataPropagationManager.getExpectedOutputMetadata(processorNode, project);
						ConnectorMetaData actualConnectorOutputMetadata = metadataPropagationManager.getOutputMetadata(processorNode, project);
						if (actualConnectorOutputMetadata != null && actualConnectorOutputMetadata.getMetadata() != null) {
							actualOutputMetadata = actualConnectorOutputMetadata.getMetadata();
						}
						if (expectedConnectorOutputMetadata != null && expectedConnectorOutputMetadata.getMetadata() != null) {
							expectedOutputMetadata = expectedConnectorOutputMetadata.getMetadata();
						}
						
						return null;
					}
				}, null);

				// The status does not depend on the call's outcome; the done listener fires the
				// finished event with whichever fields were set.
				return Status.OK_STATUS;
			}
		};
		// done() runs when the job ends, and the four getters are read at dispatch, after
		// runInUIThread has had its chance to fill them.
		metadataPropagationJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				MuleCorePlugin.getEventBus().fireEvent(new IEvent<IMetadataPropagationFinishedListener>() {

					@Override
					public EventType<IMetadataPropagationFinishedListener> getAssociatedType() {
						return PropagationEventTypes.ON_METADATA_PROPAGATION_FINISHED;
					}

					@Override
					public void dispatch(IMetadataPropagationFinishedListener handler) {
						handler.onMetadataPropagationFinished(metadataPropagationJob.getActualInputMetadata(), metadataPropagationJob.getExpectedInputMetadata(),
								metadataPropagationJob.getActualOutputMetadata(), metadataPropagationJob.getExpectedOutputMetadata());
					}
				});
			}
		});
		// SHORT priority places this interactive update ahead of longer-running jobs in the queue.
		metadataPropagationJob.setPriority(UIJob.SHORT);
		metadataPropagationJob.schedule();
	}

	/**
	 * Root of the input tree, or null until the first finished event has set one; the cast is
	 * unchecked.
	 */
	public GraphicalTreeNode<MetadataPair> getInput() {
		return (GraphicalTreeNode<MetadataPair>) inputMetadataTree.getViewer().getInput();
	}

	public GraphicalTreeNode<MetadataPair> getOutput() {
		return (GraphicalTreeNode<MetadataPair>) outputMetadataTree.getViewer().getInput();
	}

	/**
	 * Builds a root with no parent, label or description whose children come from
	 * RootMetadataGraphicalChildrenProvider; it is used for both the input pair and the output
	 * pair.
	 */
	protected GraphicalTreeNode<MetadataPair> createGraphicalTreeNode(MetadataPair outputMetadataPair) {
		return new GraphicalTreeNode<MetadataPair>(null, null, null, new RootMetadataGraphicalChildrenProvider(outputMetadataPair));
	}

	/**
	 * Fetches metadata with the edited properties through the strategy for the node's type, then
	 * reruns propagation; it expects show() to have run and the entity to be a MessageFlowNode.
	 */
	private void onRefreshLinkClicked() {
		MessageFlowNode nodeWithOldProperties = (MessageFlowNode) messageFlowNodeWithOldProperties;
		PropertyCollection newPropertyCollection = propertiesManager.generateUpdatedPropertyCollection().asPropertyCollection();
		IReadOnlyPropertyCollection oldPropertyCollection = nodeWithOldProperties.getProperties();
		// The strategy is chosen from the edited properties and from the type of the node
		// generated with them, while the old properties are passed separately as a map.
		MessageFlowNode nodeWithNewProperties = MessageFlowUtils.generateNodeToTest(nodeWithOldProperties, new ReadOnlyPropertyCollection(newPropertyCollection));

		IMetadataStrategy metadator = MetadataHelpers.getMetadataStrategy(newPropertyCollection, nodeWithNewProperties.getType());

		// Without a configuration nothing is fetched, but the trees are still redrawn and
		// propagation still reruns.
		if (muleConfiguration != null) {
			metadator.getMetadata(new PropertyCollectionMap(oldPropertyCollection), nodeWithNewProperties, muleProject, muleConfiguration, true);
		}

		inputMetadataTree.redraw();
		outputMetadataTree.redraw();
		// Null overlay: propagation uses the properties held in the configuration.
		refresh(muleProject, muleConfiguration, messageFlowNodeWithOldProperties, null);
	}

	/**
	 * Adds, keeps or removes the Refresh Metadata link under the tabs, depending on whether the
	 * current config reference uses metadata.
	 */
	public void enableOrDisableRefreshLink() {
		// run in ui job in case the callers do not do so.
		UIJob uiJob = new UIJob("Checking metadata status...") {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				boolean linkEnabled = configRefUsesMetadata();
				if (linkEnabled) {
					// The link is created only when first needed, placed after the tab folder in
					// editorComposite, and the layout is redone so that it takes up space.
					if (refreshMetadataLink == null) {
						refreshMetadataLink = new Link(editorComposite, SWT.NONE);
						refreshMetadataLink.setText("<A>Refresh Metadata</A>");
						refreshMetadataLink.setToolTipText("Refreshes the input and output structures this message processor receives. (Requires DataSense enabled in the connector configuration and a properly configured connector)");
						refreshMetadataLink.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								onRefreshLinkClicked();
							}

						});
						GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(refreshMetadataLink);
						refreshMetadataLink.setEnabled(true);
						editorComposite.layout();
					} else {
						// linkEnabled is always true in this branch, so an existing link just
						// stays enabled.
						refreshMetadataLink.setEnabled(linkEnabled);
					}
				} else {
					// When metadata is not used, the link is disposed and the field is cleared, so
					// a later true result creates it again.
					if (refreshMetadataLink != null) {
						refreshMetadataLink.dispose();
						refreshMetadataLink = null;
						editorComposite.layout();
					}
				}
				return Status.OK_STATUS;
			}
		};
		uiJob.setPriority(UIJob.SHORT);
		uiJob.schedule();
	}

	/**
	 * True only when a property manager exists, the entity is a MessageFlowNode, and the edited
	 * value of its global reference attribute names a config that MetadataHelpers reports as using
	 * metadata; a blank reference gives false without asking MetadataHelpers.
	 */
	private boolean configRefUsesMetadata() {
		boolean usesMetadata = false;

		if (propertiesManager != null) {
			PropertyCollectionMap newProperties = propertiesManager.generateUpdatedPropertyCollection();
			if (messageFlowNodeWithOldProperties instanceof MessageFlowNode) {
				String configRefAttName = MetadataUtils.getGlobalReferenceAttributeName((MessageFlowNode) messageFlowNodeWithOldProperties);
				String configReferenceName = PropertiesUtils.getPropertyValue(new ReadOnlyPropertyCollection(newProperties.asPropertyCollection()), configRefAttName);
				if (StringUtils.isNotBlank(configReferenceName)) {
					usesMetadata = MetadataHelpers.configUsesMetadata(muleConfiguration, muleProject, configReferenceName);
				}
			}
		}

		return usesMetadata;
	}
}
