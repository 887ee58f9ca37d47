/*
 * Keeps a per-project, per-editing-scope cache of DataSense propagation results and drops entries
 * when the project changes. Each entry sits under a key made of the underlying workspace project
 * and a scope, next to the time that key was last evicted. The constructor subscribes to file,
 * proxy, metadata, canvas, XML and message-flow events on the event bus, and each handler ends in
 * an eviction of the affected scopes. Evicting a domain project also evicts its child projects.
 * The static helpers decide whether an edit to a node touched any attribute that DataSense depends
 * on.
 */
package org.mule.tooling.ui.modules.core.metadata.propagation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.client.api.IComponentPath;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.client.metadata.IMetadataPropagationCache;
import org.mule.tooling.client.metadata.ProjectPropagation;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IDataSenseTypeChangedListener;
import org.mule.tooling.core.event.IMessageFlowEntityDeletedEventListener;
import org.mule.tooling.core.event.IMessageFlowEntityEditedListener;
import org.mule.tooling.core.event.IMessageFlowEntityMovedListener;
import org.mule.tooling.core.event.IMetadataDefinitionChangedListener;
import org.mule.tooling.core.event.IProxyConfigurationChangedListener;
import org.mule.tooling.core.event.MessageFlowEventTypes;
import org.mule.tooling.core.event.XMLDocumentEditedListener;
import org.mule.tooling.core.event.resource.FileChangedEvent;
import org.mule.tooling.core.event.resource.FileChangedEventListener;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.core.utils.ProjectStructureContributionManager;
import org.mule.tooling.messageflow.events.EditPartEventTypes;
import org.mule.tooling.messageflow.events.INewElementCreatedOnCanvasListener;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.metadata.RequiredAttributesGroup;
import org.mule.tooling.utils.eventbus.EventBus;

@Singleton
public class MetadataPropagationCache implements FileChangedEventListener, IMetadataPropagationCache {

	/**
	 * Shared set holding both scopes; it is used for evictions that must hit every scope and is
	 * returned as-is when an app-scoped change is mapped to scopes.
	 */
	private static final Set<EditingScope> ALL_SCOPES = new HashSet<>();
	static {
		ALL_SCOPES.add(EditingScope.APP);
		ALL_SCOPES.add(EditingScope.TEST);
	}

	/**
	 * Matches names made of a leading dot plus at least one more character, such as ".project"; a
	 * bare "." does not match.
	 */
	private static final Pattern HIDDEN_FILE = Pattern.compile("^\\..+");

	@Inject
	public MetadataPropagationCache(EventBus eventBus) {
		// The lambdas below capture this local, so every handler works on this same instance from
		// the moment it is built.
		MetadataPropagationCache cache = this;
		eventBus.registerListener(CoreEventTypes.ResourceEvents.ON_FILE_RESOURCE_CHANGED, cache);
		// A proxy change wipes every entry and every eviction time for all projects, not just the
		// scopes of one project.
		eventBus.registerListener(CoreEventTypes.ON_PROXY_CONFIGURATION_CHANGED, (IProxyConfigurationChangedListener) () -> cache.clear());

		// Registering event listeners to evict project propagation information as necessary
		eventBus.registerListener(CoreEventTypes.ON_METADATA_DEFINITION_CHANGED, (IMetadataDefinitionChangedListener) project ->
				cache.evictProjectPropagation(project, ALL_SCOPES));
		eventBus.registerListener(CoreEventTypes.ON_DATASENSE_TYPE_CHANGE_EVENT, (IDataSenseTypeChangedListener) project ->
				cache.evictProjectPropagation(project, ALL_SCOPES));
		eventBus.registerListener(EditPartEventTypes.ON_ELEMENT_CREATED_ON_CANVAS, (INewElementCreatedOnCanvasListener) (project, element) ->
				cache.evictProjectPropagation(project, ALL_SCOPES));
		// Scopes come from the edited file, and all of the file's global entries are passed on to
		// the eviction path.
		eventBus.registerListener(CoreEventTypes.ON_XML_DOCUMENT_EDITED, (XMLDocumentEditedListener) (project, configFile) -> {
			MuleConfiguration configuration = project.getConfigurationsCache().getConfiguration(configFile);
			Set<EditingScope> scopesToUpdate = getScopesToUpdate(configFile);
			forceEviction(cache, project, scopesToUpdate, configuration.getGlobalEntries());
		});
		eventBus.registerListener(MessageFlowEventTypes.ON_MESSAGE_FLOW_ENTITY_MOVED, (IMessageFlowEntityMovedListener) (project, muleConfig, entity, oldPath) -> {
			IFile configurationFile = project.getConfigurationsCache().getConfigurationFile(muleConfig);
			Set<EditingScope> scopesToUpdate = getScopesToUpdate(configurationFile);
			cache.evictProjectPropagation(project, scopesToUpdate);
		});
		// Scopes come from the scope current at event time rather than from a file; an app scope
		// widens to both scopes.
		eventBus.registerListener(MessageFlowEventTypes.ON_MESSAGE_FLOW_ENTITY_EDITED, (IMessageFlowEntityEditedListener) (project, entity, previousProperties) -> {
			List<IMessageFlowEntity> modifiedEntities = Arrays.asList(entity);
			Set<EditingScope> scopesToUpdate = getScopesToUpdate(EditingScope.getCurrent());
			MetadataPropagationCache.onMessageFlowEntitiesModified(cache, project, scopesToUpdate, modifiedEntities, (node) -> previousProperties);
		});
		eventBus.registerListener(MessageFlowEventTypes.ON_MESSAGE_FLOW_ENTITY_DELETED, (IMessageFlowEntityDeletedEventListener) (project, configFile, muleConfig, deletedEntity) -> {
			List<IMessageFlowEntity> modifiedEntities = Arrays.asList(deletedEntity);
			Set<EditingScope> scopesToUpdate = getScopesToUpdate(configFile);
			forceEviction(cache, project, scopesToUpdate, modifiedEntities);
		});
	}


	private static void onMessageFlowEntitiesModified(MetadataPropagationCache cache, IMuleProject project,
			Set<EditingScope> scopesToUpdate, List<IMessageFlowEntity> modifiedEntities,
			Function<IMessageFlowNode, IReadOnlyPropertyCollection> previousPropertiesProvider) {
		onMessageFlowEntitiesModified(cache, project, scopesToUpdate, modifiedEntities, previousPropertiesProvider, false);
	}

	/**
	 * Stands in each node's current properties as its previous state, so the comparison inputs are
	 * identical and the eviction does not depend on a detected difference.
	 */
	private static void forceEviction(MetadataPropagationCache cache, IMuleProject project, Set<EditingScope> scopesToUpdate,
			List<IMessageFlowEntity> modifiedEntities) {
		onMessageFlowEntitiesModified(cache, project, scopesToUpdate, modifiedEntities, (node) -> node.getProperties(), true);
	}

	/**
	 * Whatever entities, provider or flag are passed, the result is eviction of the given scopes
	 * for the project and, when it is a domain, for its child projects.
	 */
	private static void onMessageFlowEntitiesModified(MetadataPropagationCache cache, IMuleProject project,
			Set<EditingScope> scopesToUpdate, List<IMessageFlowEntity> modifiedEntities,
			Function<IMessageFlowNode, IReadOnlyPropertyCollection> previousPropertiesProvider,
			boolean forceEvict) {
		// TODO: Define semantics in order to decide when an entity edition does requires metadata specification eviction
		cache.evictProjectPropagation(project, scopesToUpdate);
	}

	/**
	 * Given a message flow node, needs to assess if either it's predefined properties, global node definition changed as these require metadata eviction
	 * to ensure DataSense repropagation.
	 *
	 * @param definition {@link NodeDefinition} that might require metadata eviction. Non null.
	 * @param properties {@link IReadOnlyPropertyCollection properties} on the first state of the entity to compare. Non null.
	 * @param propertiesAtAnotherState properties on a second state (before modifications that were applied) of the entity to compare.
	 * @param moduleManager used to look up the nested definitions of child property collections.
	 * @return true if metadata eviction is required. False otherwise
	 */
	public static boolean requiresMetadataEviction(NodeDefinition definition, IReadOnlyPropertyCollection properties,
			IReadOnlyPropertyCollection propertiesAtAnotherState, IMuleModuleManager moduleManager) {
		// Attributes of the node itself are checked first; child collections are only compared for
		// global definitions and only if no top-level change was found.
		boolean evictRequired = anyDataSensePropertyChanged(definition, properties, propertiesAtAnotherState);
		if (!evictRequired && definition instanceof GlobalDefinition) {
			/*
			 * The comparison is done in both directions: a child collection that only exists in the other state
			 * is not visited in the first pass, but might still require metadata eviction.
			 */
			evictRequired = childPropertiesChanged(properties, propertiesAtAnotherState, moduleManager, Collections.emptyList());
			if (!evictRequired) {
				// The names already compared in the first pass, so the reverse pass checks only
				// collections that exist solely in the other state. Example: this state has
				// collection "a" and the other has "a" and "b"; the reverse pass skips "a" and
				// compares "b" against a missing collection.
				List<String> processedCollections = properties.getPropertyCollections().stream()
						.map(IPropertyCollectionReadCapability::getName)
						.collect(Collectors.toList());
				evictRequired = childPropertiesChanged(propertiesAtAnotherState, properties, moduleManager, processedCollections);
			}
		}
		return evictRequired;
	}

	protected static boolean childPropertiesChanged(IReadOnlyPropertyCollection properties,
			IReadOnlyPropertyCollection propertiesAtAnotherState, IMuleModuleManager moduleManager,
			Collection<String> processedCollections) {
		boolean evictRequired = false;
		// Checks each child collection of the first argument against the same-named collection in
		// the other state, stopping at the first one whose DataSense attributes differ.
		List<IReadOnlyPropertyCollection> propertyCollection = properties.getPropertyCollections();
		for (IReadOnlyPropertyCollection childProperty : propertyCollection) {
			/*
			 * Avoiding to process twice the same properties.
			 */
			String collectionId = childProperty.getName();
			if (processedCollections.contains(collectionId)) {
				continue;
			}
			// Collections whose id resolves to no nested definition have no DataSense attributes
			// to compare and are skipped.
			NestedDefinition nestedDefinition = moduleManager.getNestedDefinition(PropertiesUtils.getNodeDefinitionId(collectionId));
			if (nestedDefinition == null) {
				continue;
			}
			// A null other state, or one without this collection, is compared as absent, so any
			// DataSense attribute set on the child counts as a change.
			IReadOnlyPropertyCollection childPropertiesAtSecondState = propertiesAtAnotherState != null ? propertiesAtAnotherState.getPropertyCollection(collectionId) : null;
			// The assignment records the result and the break ends the loop, so true is returned
			// as soon as one child differs.
			if (evictRequired = anyDataSensePropertyChanged(nestedDefinition, childProperty, childPropertiesAtSecondState)) {
				break;
			}
		}
		return evictRequired;
	}

	private static boolean anyDataSensePropertyChanged(NodeDefinition definition, IReadOnlyPropertyCollection previousProperties, IReadOnlyPropertyCollection currentProperties) {
		// Collects every argument of every required-attributes group of the definition; a
		// definition with no groups can never require eviction.
		List<RequiredAttributesGroup> requiredForDataSenseAttributeNames = MetadataHelpers.getRequiredForDataSenseAttributeNames(definition);
		if (!requiredForDataSenseAttributeNames.isEmpty()) {
			for (RequiredAttributesGroup group : requiredForDataSenseAttributeNames) {
				for (String property : group.getArguments()) {
					if (propertyChanged(property, previousProperties, currentProperties)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean propertyChanged(String propertyName, IReadOnlyPropertyCollection previousProperties, IReadOnlyPropertyCollection currentProperties) {
		// A property missing in one state and present in the other counts as changed; missing in
		// both counts as unchanged. The order of the two collections does not affect the result.
		IReadOnlyProperty prevProperty = previousProperties != null ? previousProperties.getProperty(propertyName) : null;
		IReadOnlyProperty currentProperty = currentProperties != null ? currentProperties.getProperty(propertyName) : null;
		return !Objects.equals(prevProperty, currentProperty);
	}

	/**
	 * The given project always comes first; a domain project adds its child projects after it.
	 */
	private static List<IMuleProject> getProjectsToUpdate(IMuleProject muleProject) {
		List<IMuleProject> projectsToInspect = new ArrayList<>();
		projectsToInspect.add(muleProject);
		if (MuleProjectKind.DOMAIN.classifies(muleProject)) {
			try {
				((IMuleDomainProject) MuleProjectKind.DOMAIN.adapt(muleProject)).getChildProjects().forEach(projectsToInspect::add);
			} catch (CoreException e) {
				// In MessageFormat the doubled quote prints a single apostrophe. If fetching the
				// children fails, the error is logged and only the domain itself is returned.
				String message = MessageFormat.format("There was an error fetching {0}''s linked projects to evict "
						+ "DataSense propagation information", muleProject.getName());
				MuleCorePlugin.logError(message, e);
			}
		}
		return projectsToInspect;
	}

	/**
	 * @return An instance of {@link MetadataPropagationCache}. Non null.
	 */
	public static IMetadataPropagationCache getInstance() {
		// Obtains the instance from the studio context, which is where the injected constructor
		// and its event registrations run.
		return (IMetadataPropagationCache) EclipseContextHelper.createFromStudioContext(MetadataPropagationCache.class);
	}

	/**
	 * Time in epoch milliseconds of the last eviction per key; a key absent here reads as 0 in
	 * getLastEvictionTime.
	 */
	private Map<PropagationCacheKey, Long> lastEvictionTimeByProject = new HashMap<>();
	/**
	 * Cached propagation per key; eviction removes the entry, and put recreates it lazily.
	 */
	private Map<PropagationCacheKey, ProjectPropagation> propagationByProject = new HashMap<>();

	public long getLastEvictionTime(IMuleProject project, EditingScope scope) {
		Optional<Long> maybeLastEvictionTime = Optional.ofNullable(this.lastEvictionTimeByProject.get(PropagationCacheKey.create(project, scope)));
		return maybeLastEvictionTime.orElse(0L);
	}

	@Override
	public Optional<PropagationInfo> get(IMuleProject project, IComponentPath componentPath, EditingScope scope) {
		Optional<ProjectPropagation> projectPropagation = getProjectPropagation(project, scope);
		// Empty when the project and scope have no cached propagation, or when that propagation
		// has nothing for the component path.
		return projectPropagation.flatMap(c -> c.get(componentPath));
	}

	public Optional<ProjectPropagation> getProjectPropagation(IMuleProject project, EditingScope scope) {
		return Optional.ofNullable(this.propagationByProject.get(PropagationCacheKey.create(project, scope)));
	}

	public void put(IMuleProject project, IComponentPath componentPath, PropagationInfo result, EditingScope scope) {
		PropagationCacheKey key = PropagationCacheKey.create(project, scope);
		// Reuses the existing propagation for the key or starts an empty one, then stores it back,
		// so the first put for a key creates the entry.
		ProjectPropagation projectPropagation = Optional.ofNullable(this.propagationByProject.get(key)).orElse(new ProjectPropagation());
		projectPropagation.put(componentPath, result);
		this.propagationByProject.put(key, projectPropagation);
	}

	@Override
	public void onFileChanged(FileChangedEvent event) {
		// Events with no Mule project are ignored.
		event.getMuleProject().ifPresent(muleProject -> {
			if (affectsCache(muleProject, event)) {
				IFile file = event.getFile();
				Set<EditingScope> scopeToUpdate = getScopesToUpdate(file);
				// TODO: Selectively remove pieces of metadata cache when it's possible
				if (event.isEventType(FileChangedEvent.ChangeType.CREATED) || event.isEventType(FileChangedEvent.ChangeType.DELETED)) {
					evictProjectPropagation(muleProject, scopeToUpdate);
				} else if (event.isEventType(FileChangedEvent.ChangeType.CHANGED) && !MuleResourceUtils.isDesignInfoFile(file)) {
					// A config file goes through the same path as an XML edit, passing its global
					// entries.
					if (MuleResourceUtils.isConfigFile(file)) {
						MuleConfiguration configuration = muleProject.getConfigurationsCache().getConfiguration(file);
						forceEviction(this, muleProject, scopeToUpdate, configuration.getGlobalEntries());
					} else if (MuleResourceUtils.isApplicationTypesFile(file)) {
						evictProjectPropagation(muleProject, scopeToUpdate);
					}
				}
			}
		});
	}

	private boolean affectsCache(IMuleProject project, FileChangedEvent event) {
		IFile file = event.getFile();
		String lastSegment = file.getName();
		// Hidden files, log4j files and files in the output location are not considered for cache invalidation
		if (HIDDEN_FILE.matcher(lastSegment).matches() || MuleResourceUtils.isLog4jRelatedFile(file) || event.isInOutputLocation()) {
			return false;
		}
		return true;
	}

	@Override
	public void evictProjectPropagation(IMuleProject muleProject) {
		// The public variant always evicts both scopes.
		evictProjectPropagation(muleProject, ALL_SCOPES);
	}

	private void evictProjectPropagation(IMuleProject muleProject, Set<EditingScope> scopesToUpdate) {
		getProjectsToUpdate(muleProject).forEach((project) -> doRemoveProjectPropagation(project, scopesToUpdate));
	}

	private void doRemoveProjectPropagation(IMuleProject project, Set<EditingScope> scopesToUpdate) {
		scopesToUpdate.stream().forEach(scope -> {
			PropagationCacheKey key = PropagationCacheKey.create(project, scope);
			// Each scope of each project gets the same kind of record: a fresh eviction timestamp
			// and no cached propagation.
			this.lastEvictionTimeByProject.put(key, System.currentTimeMillis());
			this.propagationByProject.remove(key);
		});
	}

	private static Set<EditingScope> getScopesToUpdate(IResource resource) {
		// The resource's scope is first reduced to its root scope, then widened if it is the app
		// scope.
		EditingScope scope = EditingScope.getRootScope(ProjectStructureContributionManager.getDefault().getScope(resource));
		return getScopesToUpdate(scope);
	}

	private static Set<EditingScope> getScopesToUpdate(EditingScope scope) {
		// An app-scoped change evicts both app and test entries; any other scope evicts only
		// itself.
		if (EditingScope.APP.equals(scope)) {
			return ALL_SCOPES;
		} else {
			return Collections.singleton(scope);
		}
	}

	/**
	 * Clears both maps, so every eviction time reads 0 afterwards.
	 */
	public void clear() {
		this.lastEvictionTimeByProject.clear();
		this.propagationByProject.clear();
	}

	/**
	 * Keys on the underlying workspace project, not the Mule project wrapper, so two wrappers of
	 * one project share the same entries.
	 */
	private static final class PropagationCacheKey {

		private final IProject muleProject;
		private final EditingScope scope;

		public static PropagationCacheKey create(IMuleProject muleProject, EditingScope scope) {
			return new PropagationCacheKey(muleProject.getProject(), scope);
		}

		private PropagationCacheKey(IProject muleProject, EditingScope scope) {
			this.muleProject = muleProject;
			this.scope = scope;
		}

		@Override
		public int hashCode() {
			// Null fields add 0. With both fields set the hash is 31 * (31 + projectHash) +
			// scopeHash.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((muleProject == null) ? 0 : muleProject.hashCode());
			result = prime * result + ((scope == null) ? 0 : scope.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Exact class comparison; since the class is final this matches only other keys.
			if (getClass() != obj.getClass())
				return false;
			PropagationCacheKey other = (PropagationCacheKey) obj;
			if (muleProject == null) {
				if (other.muleProject != null)
					return false;
			} else if (!muleProject.equals(other.muleProject))
				return false;
			if (scope == null) {
				if (other.scope != null)
					return false;
			} else if (!scope.equals(other.scope))
				return false;
			return true;
		}
	}

	/**
	 * After evicting, the project's own eviction times are deleted, so getLastEvictionTime reads 0
	 * for it; child projects of a domain keep their new timestamps.
	 */
	public void removeProjectPropagation(IMuleProject muleProject) {
		evictProjectPropagation(muleProject);
		ALL_SCOPES.stream().forEach(scope -> {
			PropagationCacheKey key = PropagationCacheKey.create(muleProject, scope);
			this.lastEvictionTimeByProject.remove(key);
		});
	}
}
