/*
 * Builds the metadata custom page for a message-flow node: a tab holding a dynamic table of
 * metadata definition rows and, for flow-ref nodes, a button that propagates metadata to the
 * referenced flow. The host must call setMuleProject and setNode before createControl, because
 * control creation reads the node type and project components. loadFrom fills the table once from
 * the types manager's enricher for the node's component id, and the loading flag keeps those rows
 * from marking the page dirty. Later edits arrive as event-bus events, and each one validates
 * duplicates, resizes the scrolled area, marks the page dirty and pushes the rows into the types
 * manager as a MetadataEnricher (or removes it when the table is empty). After that a project-wide
 * metadata-changed event is broadcast.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.client.metadata.enricher.MetadataEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataEventEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataOperationEnricher;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMetadataDefinitionChangedListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectAware;
import org.mule.tooling.messageflow.dialog.ExportMetadataConfirmationDialog;
import org.mule.tooling.messageflow.dialog.ExportMetadataToFlowRefDialog;
import org.mule.tooling.messageflow.events.EditPartEventTypes;
import org.mule.tooling.messageflow.events.ICustomPageChangedListener;
import org.mule.tooling.messageflow.module.CustomPageComposite;
import org.mule.tooling.messageflow.module.ICustomPage;
import org.mule.tooling.messageflow.module.IMessageFlowNodeAware;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.metadata.custom.metadata.assistant.CustomMetadataAssistantService;
import org.mule.tooling.model.messageflow.ComponentId;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.widgets.IErrorMappingChangedListener;
import org.mule.tooling.ui.widgets.IMessageLogger;
import org.mule.tooling.ui.widgets.dynamic.table.DefaultDynamicTable;
import org.mule.tooling.ui.widgets.dynamic.table.DynamicContentType;
import org.mule.tooling.ui.widgets.dynamic.table.DynamicRow;
import org.mule.tooling.ui.widgets.dynamic.table.events.ITableRowDeletedListener;
import org.mule.tooling.ui.widgets.errors.ErrorActionDialog;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class MetadataDefinitionCustomPage implements ICustomPage, IMuleProjectAware, IMessageFlowNodeAware {

	private static final String TITLE_LABEL = "Message Definitions";
	private static final String ADD_BUTTON_LABEL = "Add metadata";
	private static final String EMPTY_MESSAGE = "Define the types for your payload, variables and attributes.";
	private static final String DELETE_ALL_QUESTION = "Are you sure you want to delete all definitions?";
	private static final String DELETE_ALL_TITLE = "Delete all definitions";

	/**
	 * Read by createTable, getTypesManager and the flow-ref branch of createControl, so it must be
	 * set before createControl runs.
	 */
	private IMuleProject muleProject;
	/**
	 * The same plugin bus is handed to the table and the row types manager, so the row and
	 * definition events those widgets fire reach the listeners registered in addListeners.
	 */
	private EventBus eventBus = MuleCorePlugin.getEventBus();
	/**
	 * Collects every registration made in addListeners so the dispose listener can drop them all
	 * with one unregister call.
	 */
	private EventBusHelper eventHelper = new EventBusHelper();
	private CustomPageComposite container;

	private DefaultDynamicTable table;
	private MessageRowTypesManager typesManager;

	/**
	 * True only while loadFrom adds stored rows; dirty checks it so loading does not count as a
	 * user change.
	 */
	private boolean loading;
	private ScrolledComposite scrolledComposite;

	/**
	 * Set after the first loadFrom; later loadFrom calls return at once, keeping whatever the
	 * table holds.
	 */
	private boolean loaded;

	private IMessageFlowNode node;
	/**
	 * Both dialogs are built together in handleClick and reused across clicks until the
	 * confirmation dialog reference is cleared.
	 */
	private ExportMetadataToFlowRefDialog exportMetadataToFlowRefDialog = null;
	private ExportMetadataConfirmationDialog exportMetadataConfirmationDialog = null;

	private static final String TITLE = "Custom metadata";

	private static final String CONTENT = "We are setting up referenced flow's metadata with the metadata from the Flow Ref operation.";
	private static final String MORE_THAN_ONE_TITLE = "Error when propagating metadata";
	private static final String MORE_THAN_ONE_BODY = "There is more than one flow with the name %s, fix that in order to propagate.";
	private static final String SET_METADATA_LABEL = "Propagate this Flow Reference metadata to the referenced flow.";
	private static final String PROPAGATE_BUTTON_TEXT = "Set Metadata";
	/**
	 * Assigned only in the flow-ref branch of createControl and used only to build the propagation
	 * dialogs.
	 */
	private CustomMetadataAssistantService customMetadataAssistantService;
	private static final String MISSING_DOC_ID_WARNING = "doc:id required for propagation";
	private static final String NO_FLOW_DIALOG_TITLE = "Referenced flow error";
	private static final String NO_FLOW_DIALOG_BODY = "To set metadata to a flow reference, the flow reference cannot be empty and must exist";


	/**
	 * Widget order matters: container is assigned first because addListeners attaches its dispose
	 * listener to it, and createTable runs before addListeners because addListeners registers on
	 * the table.
	 */
	@Override
	public CustomPageComposite createControl(Composite parent) {
		container = new CustomPageComposite(parent, SWT.NONE);
		container.setData("ID", "MetadataTab");

		CTabFolder tabs = new CTabFolder(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tabs);
		CTabItem addMetadataItem = new CTabItem(tabs, SWT.NONE);
		tabs.setSelection(addMetadataItem);
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

		Group containerGroupMetadata = new Group(tabs, SWT.WRAP);
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(containerGroupMetadata);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(containerGroupMetadata);

		// The propagation group is added only for flow-ref nodes; this line needs node to be set
		// already.
		if (node.getType().equals("http://www.garletia.org/schema/mule/core/flow-ref")) {
			Group containerGroupPropagation = new Group(containerGroupMetadata, SWT.WRAP);
			GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(containerGroupPropagation);
			// Spans four columns and grows horizontally only, so the propagation strip keeps its
			// natural height above the table.
			GridData groupData = GridDataFactory.fillDefaults().span(new Point(4, 1)).grab(true, false).create();
			containerGroupPropagation.setLayoutData(groupData);

			Label explainationLabel = new Label(containerGroupPropagation, SWT.WRAP);
			GridData labelGridData = GridDataFactory.fillDefaults().grab(true, false).create();
			labelGridData.horizontalIndent = 7;
			explainationLabel.setLayoutData(labelGridData);
			explainationLabel.setText(SET_METADATA_LABEL);

			customMetadataAssistantService = muleProject.getProjectComponent(CustomMetadataAssistantService.class);
			Composite propagationComposite = new Composite(containerGroupPropagation, SWT.NONE);
			propagationComposite.setLayout(new RowLayout(SWT.HORIZONTAL));
			Button setMetadataButton = new Button(propagationComposite, SWT.NONE);
			setMetadataButton.setText(PROPAGATE_BUTTON_TEXT);

			// When the prerequisites are missing, only an info label is added; the button and its
			// listener are still created, so a click still runs handleClick.
			if (!shouldPropagateMetadata()) {
				CLabel label = new CLabel(propagationComposite, SWT.RIGHT);
				label.setImage(ThemeUtils.getCurrentTheme().getInfoImageIcon());
				label.setText(MISSING_DOC_ID_WARNING);
				label.setToolTipText(MISSING_DOC_ID_WARNING);
				GridLayoutFactory.fillDefaults().margins(5, 0).applyTo(label);
			}
			
			setMetadataButton.addListener(SWT.Selection, new Listener() {

				public void handleEvent(Event event) {
					handleClick(event);
				}
			});
		}

		// Spans two columns and grabs space in both directions, so the table area takes the height
		// left under the propagation strip.
		Group containerGroupAddMetadata = new Group(containerGroupMetadata, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(5, 0).applyTo(containerGroupAddMetadata);
		GridData addMetadataGroupData = GridDataFactory.fillDefaults().span(new Point(2, 1)).grab(true, true)
				.create();
		containerGroupAddMetadata.setLayoutData(addMetadataGroupData);

		this.scrolledComposite = new ScrolledComposite(containerGroupAddMetadata, SWT.H_SCROLL | SWT.V_SCROLL);
		GridLayoutFactory.fillDefaults().applyTo(scrolledComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(scrolledComposite);

		Composite wrapper = new Composite(scrolledComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(wrapper);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(wrapper);
		createTable(wrapper);
		addListeners(wrapper);

		addMetadataItem.setText(ADD_BUTTON_LABEL);
		addMetadataItem.setControl(containerGroupMetadata);

		// The minimum height comes from the wrapper's preferred size after the table is built.
		// Width stays SWT.DEFAULT, so only vertical size sets the scroll threshold, and the expand
		// flags let the content fill the viewport.
		Point panelSize = wrapper.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrolledComposite.setContent(wrapper);
		scrolledComposite.setMinSize(SWT.DEFAULT, panelSize.y);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		return container;
	}

	/**
	 * Labels, alignment, types manager and the no-title flag are all set on the table before
	 * createControls, which builds its widgets.
	 */
	private void createTable(Composite parent) {
		this.table = new DefaultDynamicTable(parent, eventBus);
		this.table.setEditorTitle(TITLE_LABEL);
		this.table.setAddButtonLabel(ADD_BUTTON_LABEL);
		this.table.setEmptyMessage(EMPTY_MESSAGE);
		this.table.setDeleteAllQuestion(DELETE_ALL_QUESTION);
		this.table.setDeleteAllTitle(DELETE_ALL_TITLE);
		this.table.setUseLeftAlignmentInText(Boolean.TRUE);

		this.typesManager = new MessageRowTypesManager(muleProject, eventBus);
		// The inbound-endpoint filter is added before the manager is handed to the table, so the
		// table only ever sees the filtered manager.
		if (MessageFlowUtils.isInboundEndpoint(getNode())) {
			this.typesManager.addFilter(new InboundEndpointFilter());
		}
		this.table.setTypesManager(typesManager);
		this.table.setCreateTitle(false);
		this.table.createControls();
		// Leaves a 10-pixel right margin, which keeps the table clear of the vertical scrollbar
		// area.
		GridLayoutFactory.fillDefaults().extendedMargins(0, 10, 0, 0).applyTo(table);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(table);

	}

	/**
	 * Three bus events share the same sequence. Validate runs first, so errors are shown before
	 * relayout measures the rows. The page is then marked dirty, and last the rows are persisted
	 * and announced.
	 */
	private void addListeners(final Composite containerGroup) {
		this.eventHelper.registerListener(eventBus, IErrorMappingChangedListener.ON_ERROR_MAPPING_CHANGE,
				new IErrorMappingChangedListener() {
					@Override
					public void contentChange() {
						validate();
						relayout(scrolledComposite, containerGroup);
						dirty();
						fireMetadataChanged();
					}
				});
		this.eventHelper.registerListener(eventBus, IDefinitionChangedListener.ON_DEFINITION_CHANGE,
				new IDefinitionChangedListener() {
					@Override
					public void contentChange() {
						validate();
						relayout(scrolledComposite, containerGroup);
						dirty();
						fireMetadataChanged();
					}

				});
		this.eventHelper.registerUIListener(eventBus, ITableRowDeletedListener.ON_TABLE_ROW_DELETED,
				new ITableRowDeletedListener() {
					@Override
					public void removed(DynamicRow row) {
						validate();
						relayout(scrolledComposite, containerGroup);
						dirty();
						fireMetadataChanged();
					}
				});

		// Plain table content changes only resize the scroll area; validation and persistence wait
		// for the definition, error-mapping or row-deleted events.
		this.table.addTableContentChangedListener(() -> {
			relayout(scrolledComposite, containerGroup);
		});

		// Without this, the bus would keep calling listeners that reference disposed widgets after
		// the page closes.
		this.container.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				eventHelper.unregister();
			}
		});
	}

	/**
	 * Rows go into the types manager under the node's component id. For example, deleting the last
	 * row leaves the list empty, so the node's enricher is removed instead of saved. Custom types
	 * are persisted in both cases, and the project-level event follows.
	 */
	private void fireMetadataChanged() {
		List<DynamicRow> rows = table.getRows();
		ComponentId componentId = ComponentId.from(node);
		if (!rows.isEmpty()) {
			// A new PropertyCollectionMap is passed and not read afterwards; only the component id
			// derived inside is used. The node's real property map is written by saveTo.
			saveMetadataDefinition(rows, new PropertyCollectionMap(), node, componentId);
		} else {
			removeMetadataDefinitionInformation(componentId);
		}
		getTypesManager().persistCustomTypes();
		eventBus.fireEvent(new IEvent<IMetadataDefinitionChangedListener>() {

			@Override
			public EventType<IMetadataDefinitionChangedListener> getAssociatedType() {
				return CoreEventTypes.ON_METADATA_DEFINITION_CHANGED;
			}

			@Override
			public void dispatch(IMetadataDefinitionChangedListener handler) {
				handler.onMetadataDefinitionChanged(getMuleProject());
			}
		});
	}

	/**
	 * Skipped while loading or after disposal, so stored rows added by loadFrom and late events
	 * after close do not flag the editor.
	 */
	protected void dirty() {
		if (!container.isDisposed() && !loading) {
			this.eventBus.fireEvent(new IEvent<ICustomPageChangedListener>() {

				@Override
				public EventType<ICustomPageChangedListener> getAssociatedType() {
					return EditPartEventTypes.CUSTOM_PAGE_CONFIG_CHANGED;
				}

				@Override
				public void dispatch(ICustomPageChangedListener handler) {
					handler.configurationChanged();
				}
			});
		}
	}

	/**
	 * Errors are cleared first and both duplicate maps start empty on each call, so a row flagged
	 * earlier loses its error once the conflict is gone. Rows are checked in table order, and the
	 * first occurrence wins.
	 */
	public void validate() {
		Map<DynamicContentType, DynamicRow> messageCacheMap = new HashMap<>();
		Map<DynamicContentType, List<String>> variablesCacheMap = new HashMap<>();
		for (DynamicRow row : table.getRows()) {
			row.clearError();
			DynamicContentType rowType = row.getContentType();
			if (typesManager.isMessageType(rowType)) {
				validateMessageRow(messageCacheMap, row, rowType);
			} else {
				validateVariableRow(variablesCacheMap, row, rowType);
			}
		}

	}

	/**
	 * Variable-style rows clash only on the same type and the same name. Two rows of one variable
	 * type both named "x" flag the second one, while rows with a blank name are never cached or
	 * flagged.
	 */
	private void validateVariableRow(Map<DynamicContentType, List<String>> variablesCache, DynamicRow row,
			DynamicContentType rowType) {
		// row.save() is used only to read the entered name here.
		final MetadataDefinitionConfiguration contentConfiguration = (MetadataDefinitionConfiguration) row.save();
		if (StringUtils.isNotBlank(contentConfiguration.getVariableName())) {
			if (variablesCache.containsKey(rowType)) {
				List<String> variablesNames = variablesCache.get(rowType);
				if (variablesNames.contains(contentConfiguration.getVariableName())) {
					String message = rowType.getLabel() + " name definition cannot be duplicated";
					row.showError(message);
				} else {
					variablesNames.add(contentConfiguration.getVariableName());
				}
			} else {
				ArrayList<String> variablesNames = new ArrayList<String>();
				variablesNames.add(contentConfiguration.getVariableName());
				variablesCache.put(rowType, variablesNames);
			}
		}
	}

	/**
	 * Message-style rows may appear once per content type. The first row of a type is cached, and
	 * every later row of that type gets the duplicate error.
	 */
	private void validateMessageRow(Map<DynamicContentType, DynamicRow> messageCache, DynamicRow row,
			DynamicContentType rowType) {
		if (messageCache.containsKey(rowType)) {
			String errorMessage = rowType.getLabel() + " definition cannot be duplicated";
			row.showError(errorMessage);
		} else {
			messageCache.put(rowType, row);
		}
	}

	/**
	 * Runs once per page. A disposed table or an earlier load makes it a no-op. A node without a
	 * defined component id loads nothing but is still marked loaded.
	 */
	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		if (table.isDisposed() || loaded) {
			return;
		}
		loading = true;
		ComponentId componentId = ComponentId.from(node);
		if (componentId.isDefined()) {
			final ITypesManager typesManager = getTypesManager();
			if (typesManager != null) {
				final Optional<MetadataEnricher> maybeEnricher = typesManager.getEnricher(componentId);
				// Each row type extracts its own configurations from the possibly empty enricher;
				// null or empty results add no rows.
				for (MessageRowType rowType : MessageRowType.values()) {
					final List<MetadataDefinitionConfiguration> configurations = rowType.loadConfigFrom(maybeEnricher);
					if (configurations != null && !configurations.isEmpty()) {
						table.addRows(configurations, false);
					}
				}
			}
		}
		loading = false;
		loaded = true;
		// Measures the whole page container rather than the table wrapper used by the event
		// listeners.
		relayout(scrolledComposite, container);

	}

	/**
	 * Only the component-id property is written into props, and only when rows exist. The metadata
	 * itself goes to the types manager in fireMetadataChanged.
	 */
	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		List<DynamicRow> rows = table.getRows();
		if (!rows.isEmpty()) {
			ComponentId componentId = ComponentId.from(node);
			MetadataHelpers.defineComponentIdProperty(node, props, componentId);
		}
	}

	/**
	 * Each row type folds its configurations into shared input and output event enrichers; types
	 * with no rows are skipped. The operation enricher is always empty.
	 */
	private void saveMetadataDefinition(List<DynamicRow> rows, PropertyCollectionMap properties,
			IMessageFlowNode node, ComponentId componentId) {
		// The id returned by defineComponentIdProperty replaces the one passed in and is the key
		// the enricher is stored under.
		componentId = MetadataHelpers.defineComponentIdProperty(node, properties, componentId);
		MetadataEventEnricher inputEnricher = new MetadataEventEnricher();
		MetadataEventEnricher outputEnricher = new MetadataEventEnricher();
		for (MessageRowType rowType : MessageRowType.values()) {
			// getConfigsFrom saves every row once per row type, so the cost grows with rows times
			// row types.
			List<MetadataDefinitionConfiguration> configsForType = getConfigsFrom(rows, rowType);
			if (!configsForType.isEmpty()) {
				rowType.processMetadataDefinitionConfig(configsForType, inputEnricher, outputEnricher);
			}
		}
		// When the project has no types manager, the built enricher is dropped and nothing is
		// stored.
		final ITypesManager typesManager = getTypesManager();
		if (typesManager != null) {
			typesManager
					.enrich(new MetadataEnricher(componentId, inputEnricher, outputEnricher, new MetadataOperationEnricher()));
		}
	}

	/**
	 * With an undefined component id there is nothing keyed to remove, so the call does nothing.
	 */
	private void removeMetadataDefinitionInformation(ComponentId componentId) {
		if (componentId.isDefined()) {
			final ITypesManager typesManager = getTypesManager();
			if (typesManager != null) {
				typesManager.removeEnricher(componentId);
			}
		}

	}

	/**
	 * Looked up on every call instead of cached; this needs the project to provide a
	 * MetadataTypesManager component.
	 */
	private ITypesManager getTypesManager() {
		return muleProject.getProjectComponent(MetadataTypesManager.class).getTypesManager();
	}

	/**
	 * A row belongs to a row type when its saved configuration id equals that type's id; order
	 * within the type follows the table.
	 */
	private List<MetadataDefinitionConfiguration> getConfigsFrom(List<DynamicRow> rows, MessageRowType rowType) {
		List<MetadataDefinitionConfiguration> configs = new ArrayList<>();
		for (DynamicRow row : rows) {
			MetadataDefinitionConfiguration config = (MetadataDefinitionConfiguration) row.save();
			if (config.getId().equals(rowType.getId())) {
				configs.add(config);
			}
		}
		return configs;
	}

	@Override
	public String getTitle() {
		return "Metadata";
	}

	@Override
	public String getDescription() {
		return "Custom Metadata";
	}

	/**
	 * Global elements, routes and the SAP endpoint type never get this page. Cloud connectors get
	 * it only when the helper allows custom metadata, and every other node gets it.
	 */
	@Override
	public boolean accepts(IMessageFlowNode node) {
		final boolean isGlobal = node instanceof GlobalElement;
		final boolean isSAP = "http://www.garletia.org/schema/mule/sap/endpoint".equals(node.getType());
		final boolean isRoute = node instanceof Route;
		if (!isGlobal && !isSAP && !isRoute) {
			boolean isConnector = MetadataHelpers.isCloudConnector(node);
			if (isConnector) {
				return MetadataHelpers.isNodeAllowCustomMetadataDefinition(node);
			}
			return true;
		}
		return false;
	}

	@Override
	public void setMuleProject(IMuleProject muleProject) {
		this.muleProject = muleProject;
	}

	@Override
	public IMuleProject getMuleProject() {
		return muleProject;
	}

	/**
	 * Resets only the minimum height from the measured composite's preferred size, then lays out
	 * all descendants again so new or removed rows show.
	 */
	private void relayout(ScrolledComposite scrolledComposite, Composite contributed) {
		Point panelSize = contributed.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrolledComposite.setMinSize(SWT.DEFAULT, panelSize.y);
		scrolledComposite.layout(true, true);
	}

	public IMessageFlowNode getNode() {
		return node;
	}

	@Override
	public void setNode(IMessageFlowNode node) {
		this.node = node;
	}

	@Override
	public void setMessageLogger(IMessageLogger messageLogger) {
		// Not used
	}

	/**
	 * True only when a flow with the referenced name exists, that flow has a non-empty component
	 * id, and the flow-ref node has a non-empty doc:id attribute. A missing name property searches
	 * for the empty name.
	 */
	private boolean shouldPropagateMetadata() {
		String targeFlowName = node.getProperties().getProperty("name") != null
				? ((IReadOnlyProperty) node.getProperties().getProperty("name")).getValue()
				: "";
		Container targetFlowContainer = null;
		// The first configuration holding a flow with that name is used; unlike handleClick,
		// duplicates across configurations are not counted here.
		for (MuleConfiguration config : getMuleProject().getConfigurationsCache().getConfigurations()) {
			if (config.getFlow(targeFlowName).isPresent()) {
				targetFlowContainer = config.getFlow(targeFlowName).get();
				break;
			}
		}
		boolean targeHasDocId = targetFlowContainer != null
				&& !StringUtils.isEmpty(ComponentId.from(targetFlowContainer).getId());
		if (targeHasDocId && !StringUtils.isEmpty(node.getElement().getAttributeValue("doc:id"))) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing when the flow-ref has no name property. Otherwise it counts matching flows
	 * across all configurations: exactly one opens the confirmation dialog, more than one shows
	 * the duplicate error, and zero shows the missing-flow error.
	 */
	private void handleClick(Event event) {
		List<MuleConfiguration> configs = getMuleProject().getConfigurationsCache().getConfigurations();
		if (node.getProperties().getProperty("name") != null) {
			String flowRefName = ((IReadOnlyProperty) node.getProperties().getProperty("name")).getValue();
			List<Container> flows = new ArrayList<Container>();
			configs.forEach(config -> flows.addAll(config.getFlows()));
			// For example, two configurations that each define flow "orders" give a count of 2,
			// and the error names "orders".
			long flowReferencesCount = flows.stream().filter(flow -> flow.getName().equals(flowRefName)).count();
			if (flowReferencesCount == 1) {
				// With a count of one, only a single configuration matches, so the dialog code
				// runs once.
				for (MuleConfiguration muleConfig : configs) {
					if (muleConfig.getFlow(flowRefName).isPresent()) {
						// The origin path is taken from the configuration of the active editor
						// page, not from the configuration that holds the referenced flow.
						MulePath originPath = MessageFlowUtils.getMuleConfigFromActivePage()
								.getPathFor(node);
						Container referencedFlow = muleConfig.getFlow(flowRefName).get();
						String mainText = "This will overwrite the " + flowRefName + " flow metadata. Do you want to continue?";
						
						// Both dialogs are built only when no confirmation dialog is cached.
						// Reused dialogs keep the flow and path captured when they were built.
						// setParentDialog links the advanced dialog back to the confirmation
						// dialog.
						if (exportMetadataConfirmationDialog == null) {
							exportMetadataToFlowRefDialog = new ExportMetadataToFlowRefDialog(
									container.getShell(), customMetadataAssistantService, referencedFlow,
									originPath, CONTENT, Events.PROPAGATE_METADATA_FLOW_REF_SET_METADATA_ADVANCED);
							exportMetadataConfirmationDialog = new ExportMetadataConfirmationDialog(container.getShell(),
									exportMetadataToFlowRefDialog,
									mainText, TITLE, customMetadataAssistantService, referencedFlow, originPath,
									Events.PROPAGATE_METADATA_FLOW_REF_SET_METADATA_BASIC);
							exportMetadataToFlowRefDialog.setParentDialog(exportMetadataConfirmationDialog);
						}
						// While the child dialog is open, the click clears the cached confirmation
						// dialog instead of opening it, so the next click builds a fresh pair.
						if (!exportMetadataConfirmationDialog.getChildOpen()) {
							exportMetadataConfirmationDialog.open();
						} else {
							exportMetadataConfirmationDialog = null;
						}
					}
				}
			} else if (flowReferencesCount > 1) {
				ErrorActionDialog errorDialog = new ErrorActionDialog(
						container.getShell(),
						MORE_THAN_ONE_TITLE,
						String.format(MORE_THAN_ONE_BODY, flowRefName));
				errorDialog.open();
			} else {
				ErrorActionDialog errorDialog = new ErrorActionDialog(
						container.getShell(),
						NO_FLOW_DIALOG_TITLE,
						NO_FLOW_DIALOG_BODY);
				errorDialog.open();
			}
		}
	}
}
