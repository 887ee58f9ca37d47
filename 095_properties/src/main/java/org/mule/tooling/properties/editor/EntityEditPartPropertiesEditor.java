/*
 * Implements the properties panel that edits one message-flow entity and writes the changes back
 * to the flow model as undoable commands. The expected call order is: the setters (element,
 * project, editor, title handler), then createControl, which builds the NodePropertiesUIEditor,
 * then onOpen. onOpen snapshots the entity's properties, name and description, and attaches
 * observers to the model node. onSave and apply read the values back from the UI and run them
 * through the node's dialog controller. They compare the result with the snapshots, build a
 * CompoundCommand of rename, description and property updates, and execute it on the flow editor's
 * command stack. When a flow-ref's target name changes, metadata is propagated to the referenced
 * flow. onClose detaches everything and drops the editor and UI handler.
 */
package org.mule.tooling.properties.editor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.command.AppendChildCommand;
import org.mule.tooling.messageflow.command.RenameContainerRefNameCommand;
import org.mule.tooling.messageflow.command.RenameEntityCommand;
import org.mule.tooling.messageflow.command.RenameErrorHandlerReferencesCommand;
import org.mule.tooling.messageflow.command.RenameFlowReferencesCommand;
import org.mule.tooling.messageflow.command.UpdateEntityDescriptionCommand;
import org.mule.tooling.messageflow.command.UpdateFlowCommand;
import org.mule.tooling.messageflow.command.UpdatePropertiesCommand;
import org.mule.tooling.messageflow.dialog.DialogStack;
import org.mule.tooling.messageflow.dialog.IDialogController;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.CollapsibleContainerEditPart;
import org.mule.tooling.messageflow.editpart.ContainerEditPart;
import org.mule.tooling.messageflow.editpart.EndpointEditPart;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.editpart.NestedContainerEditPart;
import org.mule.tooling.messageflow.editpart.PatternEditPart;
import org.mule.tooling.messageflow.editpart.RouteEditPart;
import org.mule.tooling.metadata.custom.metadata.assistant.CustomMetadataAssistantService;
import org.mule.tooling.metadata.datasense.DataSenseJob;
import org.mule.tooling.model.messageflow.ComponentId;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.Event;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.properties.views.ui.IMessageFlowEntityUIEditor;
import org.mule.tooling.properties.views.ui.NodePropertiesUIEditor;
import org.mule.tooling.ui.modules.core.properties.IMessageFlowNodePropertyManager;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;
import org.mule.tooling.ui.modules.core.widgets.IForceSave;
import org.mule.tooling.ui.widgets.errors.ErrorActionDialog;
import org.mule.tooling.ui.widgets.util.ComparatorUtils;

/**
 * Property editor for pattern, endpoint, container and route edit parts, and for error-handler
 * nested containers. The UI editor holds the live values, and the fields below hold the baselines
 * used to decide whether anything changed.
 */
public class EntityEditPartPropertiesEditor<T extends EntityEditPart<? extends IMessageFlowNode>> implements IPropertiesEditor<T> {

	private IMessageFlowEntityUIEditor nodePropertiesEditorHandler;

	private IPropertiesTitle titleHandler;
	private T element;
	private IMuleProject project;
	private MultiPageMessageFlowEditor editor;
	/**
	 * Properties snapshot taken at onOpen and replaced on each apply that produces commands. It is
	 * the baseline for the dialog-controller check, the source of the component id, and the
	 * reference used to filter effectiveOriginal.
	 */
	private PropertyCollection before;
	/**
	 * Effective properties of the last opened or applied state, minus any value not matching
	 * before. createChangeCommands compares against this to decide whether to emit commands.
	 */
	private PropertyCollection effectiveOriginal;
	/**
	 * Observers are stored with a weak link to their observable so they can be detached and
	 * reattached around apply.
	 */
	private List<ObserverReference> observers = new ArrayList<>();
	private NodeDefinition definition;
	/**
	 * Description captured at onOpen. It is compared with the entity's current description to emit
	 * an UpdateEntityDescriptionCommand.
	 */
	private String originalDescription;
	/**
	 * Name used as the old name in rename commands and in the compound command label. It is
	 * refreshed after each apply when before has a "name" property.
	 */
	private String originalName;
	/**
	 * Cache of the last UI-generated property map, filled by generateUpdatedProperties() and read
	 * lazily through getUpdatedProperties.
	 */
	private PropertyCollectionMap updatedPropertyCollection;
	private static final String DIALOG_TITLE = "Error when propagating metadata";
	private static final String DIALOG_BODY =
			"There is more than one flow with the name %s, fix that in order to propagate.";


	/**
	 * The model observer is unregistered during apply. The name observer is added with
	 * unRegisterOnApply false, so it stays attached and can update the title while the commands
	 * run.
	 */
	protected void installObserver() {
		IMessageFlowNode messageFlowNode = getMessageFlowNode();
		if (messageFlowNode instanceof Observable) {
			createRefAndAddToObservers((Observable) messageFlowNode, new ModelChangedObserver());
			createRefAndAddToObservers((Observable) messageFlowNode, new NameChangedObserver(), false);
		}
	}

	@Override
	public void setTitleHandler(IPropertiesTitle titleHandler) {
		this.titleHandler = titleHandler;
	}


	@Override
	public void setEditElement(T element) {
		this.element = element;
	}


	@Override
	public void setMuleProject(IMuleProject project) {
		this.project = project;
	}


	@Override
	public void setEditor(MultiPageMessageFlowEditor editor) {
		this.editor = editor;
	}

	public MultiPageMessageFlowEditor getEditor() {
		return editor;
	}


	@Override
	public void apply(boolean force) {
		unRegisterObservers(true);
		PropertyCollection updated = generateUpdatedProperties(force);
		try {
			CompoundCommand applyCommand = createChangeCommands(force, updated);
			applyChangesIfAny(applyCommand);
		} finally {
			registerObservers(true);

			// Only entities whose snapshot has a "name" property get their title and originalName
			// refreshed from the applied values.
			if (getBefore() != null && getBefore().getProperty("name") != null) {
				IMessageFlowNode entity = (IMessageFlowNode) getElement().getEntity();
				originalName = getEntityName(entity, updated);
				titleHandler.setTitleMessage(originalName);
			}
			titleHandler.markAsSaved();
		}
	}

	/**
	 * Obtains the proper name of given <code>MessageFlowNode</code>: the value of the
	 * <code>displayNameAttribute</code> set on the node definition, or its name by default.
	 *
	 * @param entity the node
	 * @param updated the properties of the node (gathered from UI)
	 * @return the proper name of the node
	 */
	private String getEntityName(IMessageFlowNode entity, PropertyCollection updated) {
		String displayNameAttribute = entity.getDefinition().getDisplayNameAtribute();
		// If the display-name attribute has no value among the updated properties, the entity's
		// current model name is used instead.
		String entityName = updated.getProperty(displayNameAttribute) != null? updated.getProperty(displayNameAttribute).getValue() : entity.getName();
		return entityName;
	}

	/**
	 * Entries whose observable has been garbage collected are dropped rather than detached. They
	 * are collected first and removed after the loop, so the list is not modified while it is
	 * being iterated.
	 */
	protected void unRegisterObservers(boolean isOnApply) {
		List<ObserverReference> toRemove = new ArrayList<ObserverReference>();
		for (ObserverReference observer : observers) {
			if (observer.toDispose()) {
				toRemove.add(observer);
				continue;
			}
			// During apply, observers registered with unRegisterOnApply false, such as the name
			// observer, stay attached.
			if(isOnApply && !observer.isUnregisterOnApply()){
				continue;
			}
			observer.unregister();
		}
		observers.removeAll(toRemove);
	}

	/**
	 * Reads the UI values and reduces them to their effective collection. The node definition's
	 * dialog controller may then rewrite the full map. It only runs when a controller exists and
	 * one of these holds: the save is forced, the values differ from before, the UI editor demands
	 * a save, or the controller itself implements IForceSave and asks for one.
	 */
	public PropertyCollection generateUpdatedProperties(boolean force) {
		PropertyCollectionMap updatedProperties = generateUpdatedProperties();
		PropertyCollection updated = PropertiesUtils.getEffectivePropertyCollection(updatedProperties.asPropertyCollection());
		IDialogController service = definition.getService(IDialogController.class);
		if ((force || !updated.equals(getBefore()) || getNodePropertiesEditorHandler().hasToForceSave() || (service instanceof IForceSave && ((IForceSave) service).hasToForceSave(editor.getMuleConfiguration(), getProject(), getMessageFlowNode()))) && service != null) {
			service.doUpdate(getNodePropertiesEditorHandler().getPageHost(), updatedProperties,
					definition, project, editor.getMuleConfiguration());
			// After the controller runs, the returned collection is built from the map it may have
			// modified, not the effective reduction.
			updated = updatedProperties.asPropertyCollection();
		}
		return updated;
	}

	/**
	 * Returns an empty compound command unless the effective values differ from effectiveOriginal,
	 * the save is forced, or the UI editor demands a save. Callers rely on this emptiness to skip
	 * execution.
	 */
	public CompoundCommand createChangeCommands(boolean force, PropertyCollection updated) {
		CompoundCommand applyCommand = new CompoundCommand("Apply changes to " + originalName);
		IMessageFlowNode entity = (IMessageFlowNode) getElement().getEntity();
		PropertyCollection effectiveNew = PropertiesUtils.getEffectivePropertyCollection(updated);
		if (force || !effectiveNew.equals(effectiveOriginal) || getNodePropertiesEditorHandler().hasToForceSave()) {
			EntityDecorator<? extends IMessageFlowNode> entityDecorator = element.getEntityDecorator();

			// The before snapshot is advanced to the current UI state now, while the commands are
			// being built and before they are executed.
			setBefore(getUpdatedProperties().asPropertyCollection());
			String newName = getEntityName(entity, updated);
			// A rename is only emitted when a display name can be resolved and it differs from
			// originalName. The previous state of related configurations is saved first.
			if (newName != null && ComparatorUtils.different(originalName, newName)) {
				IMuleConfigurationsCache configurationsCache = project.getConfigurationsCache();
				IFile inputXmlConfigFile = editor.getFlowEditor().getInputXmlConfigFile();
				configurationsCache.savePreviousRelatedConfigs(inputXmlConfigFile);

				// Flow-ref and batch execute nodes rename their reference through the
				// container-ref command, which also receives the old and new effective properties.
				// Every other node renames itself directly.
				String modelType = entity.getType();
				if (modelType.equals("http://www.garletia.org/schema/mule/core/flow-ref") ||
					modelType.equals("http://www.garletia.org/schema/mule/batch/execute"))
				{
					applyCommand.add(new RenameContainerRefNameCommand(entity, originalName, newName, effectiveOriginal, effectiveNew));
				} else {
					applyCommand.add(new RenameEntityCommand(entity, originalName, newName));
				}
				// Flows and subflows also rename their references. Error handlers rename their
				// references instead.
				if (ModelUtils.isFlowOrSubflow(entity)) {
					applyCommand.add(new RenameFlowReferencesCommand(entity, originalName, newName));
				} else if (ModelUtils.isErrorHandler(entity)) {
					applyCommand.add(new RenameErrorHandlerReferencesCommand(entity, originalName, newName));
				}
			}
			// The description is compared against the entity's live description, not a UI value,
			// so only changes already present on the model are recorded.
			if (ComparatorUtils.different(originalDescription, entity.getDescription())) {
				applyCommand.add(new UpdateEntityDescriptionCommand(entity, originalDescription, entity
						.getDescription()));
			}

			UpdatePropertiesCommand updateCommand = new UpdatePropertiesCommand(project, (MuleConfigurationDecorator) null, (EntityDecorator) entityDecorator, (IReadOnlyPropertyCollection) getMessageFlowNode().getProperties(), updated);

			// An error handler with a "ref" property has its update wrapped, together with an
			// append of the node under its parent's XML element as "error-handler", in one
			// UpdateFlowCommand. The casts expect a NestedContainerEditPart whose parent is a
			// CollapsibleContainerEditPart.
			if (((IMessageFlowNode) getElement().getEntity()).getDefinition().getId().equals("http://www.garletia.org/schema/mule/core/error-handler") && updated.getProperty("ref") != null) {

				CollapsibleContainerEditPart parent = (CollapsibleContainerEditPart) ((NestedContainerEditPart) getElement()).getParent();
				UpdateFlowCommand compoundCommand = new UpdateFlowCommand(editor);
				compoundCommand.add(updateCommand);
				compoundCommand.add(new AppendChildCommand(getElement().getEntity(), ((EntityDecorator) parent.getModel()).getEntity().getElement(), project, editor.getMuleConfiguration(), "error-handler"));
				applyCommand.add(compoundCommand);
			} else {
				applyCommand.add(updateCommand);
			}
		}
		return applyCommand;
	}

	/**
	 * Executes through the flow editor's command stack, so the whole apply is one undoable step.
	 * Nothing, not even the dirty mark, happens for an empty command.
	 */
	public void applyChangesIfAny(CompoundCommand applyCommand) {
		if (!applyCommand.getCommands().isEmpty()) {
			getEditor().getFlowEditor().getEditDomain().getCommandStack().execute(applyCommand);

			if (applyCommand.getLabel() != null) {
				// For flow-refs, the "name" property before and after the first top-level
				// UpdatePropertiesCommand is compared. A missing value counts as an empty string,
				// so renaming from "a" to "b" triggers propagation to "b".
				if (ModelUtils.isFlowRef(getMessageFlowNode())) {

					Optional<Command> optionalUpdateCommand = applyCommand.getCommands().stream().filter(UpdatePropertiesCommand.class::isInstance).findFirst();
					Optional<IReadOnlyProperty> oldValue = optionalUpdateCommand.map(command -> ((UpdatePropertiesCommand) command).getBefore().getProperty("name"));
					Optional<IReadOnlyProperty> newValue = optionalUpdateCommand.map(command -> ((UpdatePropertiesCommand) command).getAfter().getProperty("name"));

					String oldValueStr = oldValue.isPresent()? oldValue.get().getValue() : "";
					String newValueStr = newValue.isPresent()? newValue.get().getValue() : "";

					if (!oldValueStr.equals(newValueStr)) {
						propagateMetadata(newValueStr);
					}
				}
			}
			getEditor().markAsModified();
			// Re-baselines effectiveOriginal on the applied state, so the next apply only emits
			// commands for further edits.
			setEffectiveOriginal();
		}
	}

	/**
	 * Looks for flows named newFlowRefName across the project's cached configurations. The scan
	 * stops at the second matching configuration, and the first match becomes the target. For
	 * example, one config containing one such flow triggers propagation. The name found in two
	 * configs, or twice in the first matching config, opens the error dialog instead. No match at
	 * all does nothing.
	 */
	private void propagateMetadata(String newFlowRefName) {
		CustomMetadataAssistantService customMetadataAssistantService = project.getProjectComponent(CustomMetadataAssistantService.class);

		List<MuleConfiguration> configs = project.getConfigurationsCache().getConfigurations();
		List<MuleConfiguration> matchingConfigs = new ArrayList<>();
		MuleConfiguration targetMuleConfig = null;

		for(MuleConfiguration config : configs) {
			if (config.getFlows().stream().anyMatch(flow -> flow.getName().equals(newFlowRefName))) {
				matchingConfigs.add(config);
				if (matchingConfigs.size() > 1) {
					break;
				} else {
					targetMuleConfig = config;
				}
			}
		}

		boolean hasRepeatedFlowNameInsideConfig = !matchingConfigs.isEmpty() && matchingConfigs.get(0).getFlows().stream().filter(flow -> flow.getName().equals(newFlowRefName)).count() > 1;
		boolean moreThanOneFlowInAllConfigs = matchingConfigs.size() > 1;

		if (targetMuleConfig != null && !hasRepeatedFlowNameInsideConfig && !moreThanOneFlowInAllConfigs) {
			MuleConfiguration originMuleConfig = getElement().getMuleConfiguration();
			MulePath originPath = originMuleConfig.getPathFor(getElement().getEntity());
			Container targetFlowToRef = targetMuleConfig.getFlow(newFlowRefName).orElseGet(() -> null);

			// The propagation job starts from the path of this flow-ref inside its own
			// configuration. The same job object is passed in both job parameters.
			DataSenseJob propagationJob = customMetadataAssistantService.getMetadataPropagationJob(originMuleConfig, originPath);
			IElementWrapper originFlowRefElement = ((MessageFlowEntity) getElement().getEntity()).getElement();
			customMetadataAssistantService.resolveTranslatePersistAndAssignMetadata(propagationJob, propagationJob, originFlowRefElement, targetFlowToRef, false);
			AnalyticsRecordsFactory.single(Events.PROPAGATE_METADATA_SET_FLOW_TARGET_AUTOMATIC_PROPAGATION, getProject()).track();
		} else if (moreThanOneFlowInAllConfigs || hasRepeatedFlowNameInsideConfig) {
			new ErrorActionDialog(Display.getCurrent().getActiveShell(), DIALOG_TITLE, String.format(DIALOG_BODY, newFlowRefName)).open();
		}
	}


	/**
	 * Uses the same on-apply filter as unRegisterObservers. Entries whose observable was collected
	 * are passed along too, but register ignores them.
	 */
	protected void registerObservers(boolean isOnApply) {
		for (ObserverReference observer : observers) {
			if(isOnApply && !observer.isUnregisterOnApply()){
				continue;
			}
			registerObserver(observer);
		}
	}

	protected void createRefAndAddToObservers(Observable observable, Observer observer) {
		createRefAndAddToObservers(observable, observer, true);
	}

	protected void createRefAndAddToObservers(Observable observable, Observer observer, boolean unRegisterOnApply) {
		observers.add(new ObserverReference(observer, observable, unRegisterOnApply));
	}

	protected void registerObserver(ObserverReference observerRef) {
		observerRef.register();
	}

	/**
	 * Pairs an observer with a weak link to the observable it watches, so this list alone does not
	 * keep a model node reachable.
	 */
	private class ObserverReference {

		private Observer observer;
		private WeakReference<Observable> observableRef;
		private boolean unregisterOnApply;

		public ObserverReference(Observer observer, Observable observable, boolean unregisterOnApply) {
			this.observer = observer;
			this.observableRef = new WeakReference<Observable>(observable);
			this.unregisterOnApply = unregisterOnApply;
		}

		/**
		 * True once the observable has been garbage collected. unRegisterObservers then removes
		 * the entry.
		 */
		public boolean toDispose() {
			if (observableRef.get() == null) {
				return true;
			}
			return false;
		}

		public void unregister() {
			Observable observable = observableRef.get();
			if (observable != null) {
				observable.deleteObserver(observer);
			}
		}

		public void register() {
			Observable observable = observableRef.get();
			if (observable != null) {
				observable.addObserver(observer);
			}
		}

		public boolean isUnregisterOnApply() {
			return unregisterOnApply;
		}
	}

	protected NodeDefinition getNodeDefinition() {
		return definition;
	}

	/**
	 * Generates the map from the UI on first access only. Later calls return the cached map until
	 * generateUpdatedProperties() runs again.
	 */
	public PropertyCollectionMap getUpdatedProperties() {
		if (updatedPropertyCollection == null) {
			generateUpdatedProperties();
		}
		return updatedPropertyCollection;
	}

	/**
	 * Rebuilds the map from the UI editor and copies the component id from before into it, so
	 * before must already be set, as onOpen does.
	 */
	public PropertyCollectionMap generateUpdatedProperties() {
		updatedPropertyCollection = getNodePropertiesEditorHandler().generateUpdatedPropertyCollection();
		ComponentId.copyComponentId(getBefore().toPropertyCollectionMap(), updatedPropertyCollection);
		return updatedPropertyCollection;
	}

	/**
	 * Reloads the UI from the model on every notification except events whose type is
	 * "description", ignoring case.
	 */
	protected class ModelChangedObserver implements Observer {

		@Override
		public void update(Observable o, Object arg) {
			if (arg instanceof Event) {
				Event event = (Event) arg;
				if ("description".equalsIgnoreCase(event.getEventType())) {
					return;
				}
			}
			getNodePropertiesEditorHandler().loadEditorPropertiesInformation();
		}
	}

	protected class NameChangedObserver implements Observer {

		@Override
		public void update(Observable o, Object arg) {
			// Reacts only when the notification argument equals the string "name". The argument
			// must be non-null, because equals is called on it.
			if (arg.equals("name")) {
				titleHandler.setTitleMessage(((IMessageFlowNode) element.getEntity()).getName());
			}
		}
	}

	/**
	 * Detaches all observers regardless of their on-apply flag and then forgets them. The editor
	 * and UI handler are then cleared, so createControl has to run again before another onOpen.
	 */
	@Override
	public void onClose() {
		DialogStack.unregister(getNodePropertiesEditorHandler().getPageHost());
		unRegisterObservers(false);
		observers.clear();
		nodePropertiesEditorHandler.dispose();
		editor = null;
		nodePropertiesEditorHandler = null;
	}

	/**
	 * Expects createControl to have created the UI handler. definition is set here, and
	 * generateUpdatedProperties depends on it.
	 */
	@Override
	public void onOpen() {
		DialogStack.register(getNodePropertiesEditorHandler().getPageHost());
		definition = getMessageFlowNode().getDefinition();
		installObserver();
		registerObservers(false);
		getNodePropertiesEditorHandler().loadEditorPropertiesInformation();

		IMessageFlowNode entity = (IMessageFlowNode) getElement().getEntity();
		String name = entity.getName();
		titleHandler.setTitleMessage(name);

		// before is set before setEffectiveOriginal, because both the property generation and the
		// XML-match filter read it. The cache seeded here is then replaced by the UI-generated map
		// inside setEffectiveOriginal.
		PropertyCollectionMap propertyCollectionMap = entity.getProperties().toPropertyCollectionMap();
		setBefore(propertyCollectionMap.asPropertyCollection());
		this.updatedPropertyCollection = propertyCollectionMap;
		setEffectiveOriginal();
		originalName = name;
		originalDescription = entity.getDescription();
		getNodePropertiesEditorHandler().postInit();
	}

	@Override
	public void addActions(IToolBarManager toolbar) {

	}

	@Override
	public boolean handles(Object element) {
		// Accepts patterns, endpoints, containers and routes of any kind. Nested containers are
		// accepted only when their type is error-handler.
		if (element instanceof PatternEditPart || element instanceof EndpointEditPart || element instanceof ContainerEditPart || element instanceof RouteEditPart
				|| isErrorHandler(element))
			return true;
		return false;
	}

	private boolean isErrorHandler(Object element) {
		if (element instanceof NestedContainerEditPart) {
			NestedContainerEditPart nestedContainerEditPart = (NestedContainerEditPart) element;
			return "http://www.garletia.org/schema/mule/core/error-handler".equals(((NestedContainer) nestedContainerEditPart.getEntity()).getType());
		}
		return false;
	}


	@Override
	public Control createControl(Composite parent) {
		setNodePropertiesEditorHandler(new NodePropertiesUIEditor(getProject(), getEditor(), getMessageFlowNode(), getTitleHandler()));
		return getNodePropertiesEditorHandler().createControl(parent);
	}

	public IPropertiesTitle getTitleHandler() {
		return titleHandler;
	}

	public IMuleProject getProject() {
		return project;
	}


	public void setProject(IMuleProject project) {
		this.project = project;
	}


	public IMessageFlowNode getMessageFlowNode() {
		return (IMessageFlowNode) element.getEntity();
	}


	@Override
	public void onSave() {
		apply(false);
	}

	public T getElement() {
		return element;
	}

	public IMessageFlowEntityUIEditor getNodePropertiesEditorHandler() {
		return nodePropertiesEditorHandler;
	}

	@Override
	public boolean showDataSense() {
		return !ModelUtils.isRoute(getMessageFlowNode());
	}

	public void setNodePropertiesEditorHandler(IMessageFlowEntityUIEditor nodePropertiesEditorHandler) {
		this.nodePropertiesEditorHandler = nodePropertiesEditorHandler;
	}

	@Override
	public boolean requiresMultiPageEditorShown() {
		return false;
	}

	/**
	 * Returns the href of the first related topic of the help context, or null when the entity has
	 * no type or no context is registered for the link.
	 */
	@Override
	public String getHelpURL() {
		String type = getEntityType();
		if (type == null) {
			return null;
		}
		String helpLink = buildHelpLink(type);
		IContext context = HelpSystem.getContext(helpLink);
		if (context != null) {
			IHelpResource[] relatedTopics = context.getRelatedTopics();
			return relatedTopics[0].getHref();
		}
		return null;
	}

	private String buildHelpLink(String type) {
		// Dots in the type become underscores, and the mode value after its last '/' is appended
		// as an operation. For example, type "a.b" with mode "x/op" gives
		// "org.mule.tooling.ui.modules.core./a_b?operation=op".
		String defaultHelpLink = "org.mule.tooling.ui.modules.core./" + type.replace('.', '_');
		String elementId = getCurrentElementId();
		if (!StringUtils.isEmpty(elementId)) {
			defaultHelpLink += "?operation=" + elementId.substring(elementId.lastIndexOf('/') + 1);
		}
		return defaultHelpLink;
	}

	/**
	 * Returns an empty string while no UI handler exists. Otherwise it reads the mode attribute
	 * from the cached updated properties, which may be generated on the spot.
	 */
	private String getCurrentElementId() {
		String elementId = "";
		if (getNodePropertiesEditorHandler() != null) {
			PropertyCollectionMap updatedProperties = getUpdatedProperties();
			PropertyCollection updated = updatedProperties.asPropertyCollection();
			elementId = PropertiesUtils.getPropertyValue(updated.getProperties(), "org.mule.tooling.ui.modules.core.widgets.meta.ModeAttribute");
		}
		return elementId;
	}

	protected String getEntityType() {
		return ((IMessageFlowNode) getElement().getEntity()).getType();
	}

	@Override
	public Optional<IMessageFlowNodePropertyManager> getPropertiesManager() {
		return Optional.ofNullable(getNodePropertiesEditorHandler());
	}

	@Override
	public void addPropertyValueChangeListener(IPropertyValueChangeListener propertyListener) {
		getNodePropertiesEditorHandler().addPropertyValueChangedListener(propertyListener);
	}

	@Override
	public void removeAllPropertyValueChangeListeners() {
		getNodePropertiesEditorHandler().removeAllPropertyValueChangeListeners();
	}

	public PropertyCollection getBefore() {
		return before;
	}

	public void setBefore(PropertyCollection before) {
		this.before = before;
	}

	/**
	 * Building the baseline goes through generateUpdatedProperties(false), so the dialog
	 * controller may run here when the UI values differ from before.
	 */
	private void setEffectiveOriginal() {
		this.effectiveOriginal = PropertiesUtils.getEffectivePropertyCollection(generateUpdatedProperties(false));
		removePropertiesNotMatchingXML(this.effectiveOriginal);
	}

	/**
	 * Removes every property whose non-null value is absent from before or differs from it there.
	 * For example, with before {a=1} and values {a=2, b=3, c=null}, both a and b are removed and c
	 * is kept.
	 */
	private void removePropertiesNotMatchingXML(PropertyCollection collection) {
		List<Property> toRemove = collection.getProperties().stream().filter(p -> {
			Property originalValueInXml = this.before.getProperty(p.getName());
			String effectivePropertyValue = p.getValue();

			boolean valueFromUINotInXML = originalValueInXml == null && effectivePropertyValue != null;
			boolean valueInUIDifferentThanXML = originalValueInXml != null && (effectivePropertyValue != null && !effectivePropertyValue.equals(originalValueInXml.getValue()));
			if(valueFromUINotInXML || valueInUIDifferentThanXML){
				return true;
			}
			return false;
		}).collect(Collectors.toList());
		toRemove.stream().forEach(collection::removeProperty);
	}

	public PropertyCollection getEffectiveOriginal() {
		return effectiveOriginal;
	}

	@Override
	public String getContentDescriptor() {
		// Identifies the edited content by the node's type string.
		return this.getMessageFlowNode().getType();
	}
}
