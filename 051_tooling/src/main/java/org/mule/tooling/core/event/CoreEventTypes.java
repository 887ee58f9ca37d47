/*
 * Central registry of event bus event types, each an EventType built from a string id and typed by
 * the listener interface that handles it. Events return one of these constants from
 * getAssociatedType, as ComponentMetadataDefinitionChangedEvent does, and the type parameter fixes
 * which handler interface dispatch receives. The nested ResourceEvents class groups
 * resource-related types, one of which is an alias of a top-level constant.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.event.resource.FileChangedEventListener;
import org.mule.tooling.utils.eventbus.EventType;

public class CoreEventTypes {

    /**
     * Each id string repeats its field name, for example ON_THEME_CHANGED uses the id
     * ON_THEME_CHANGED, so ids stay distinct as long as field names do.
     */
    public final static EventType<IProxyConfigurationChangedListener> ON_PROXY_CONFIGURATION_CHANGED = EventType.<IProxyConfigurationChangedListener>id("ON_PROXY_CONFIGURATION_CHANGED");
    public final static EventType<IThemeChangedListener> ON_THEME_CHANGED = EventType.<IThemeChangedListener>id("ON_THEME_CHANGED");
    public final static EventType<IMuleProjectImportedFromUrlListener> ON_MULE_PROJECT_IMPORTED_FROM_URL = EventType.<IMuleProjectImportedFromUrlListener>id("ON_MULE_PROJECT_IMPORTED_FROM_URL");
    public final static EventType<IUpdateMuleFlowFromSourceListener> ON_FLOW_UPDATED_FROM_SOURCE = EventType.<IUpdateMuleFlowFromSourceListener>id("ON_FLOW_UPDATED_FROM_SOURCE");
    public final static EventType<IMuleRuntimeChangedListener> ON_MULE_RUNTIME_CHANGED = EventType.<IMuleRuntimeChangedListener>id("ON_MULE_RUNTIME_CHANGED");
    public final static EventType<IMuleProjectChangedListener> ON_MULE_PROJECT_CHANGED = EventType.<IMuleProjectChangedListener>id("ON_MULE_PROJECT_CHANGED");
    public final static EventType<IMuleProjectModifiedListener> ON_MULE_PROJECT_MODIFIED = EventType.<IMuleProjectModifiedListener>id("ON_MULE_PROJECT_MODIFIED");
    public final static EventType<IEditorPartChangedListener> ON_CURRENT_EDITOR_PART_CHANGED = EventType.<IEditorPartChangedListener>id("ON_CURRENT_EDITOR_PART_CHANGED");
    public final static EventType<IMuleModuleManagerRestartedListener> ON_MULE_MODULE_MANAGER_RESTARTED = EventType.<IMuleModuleManagerRestartedListener>id("ON_MULE_MODULE_MANAGER_RESTARTED");
    public final static EventType<IErrorLoggedListener> ON_ERROR_LOGGED = EventType.<IErrorLoggedListener>id("ON_ERROR_LOGGED");
    /**
     * Extension additions have their own listener type, while the four types below share
     * IClasspathEventListener, so one handler of that type can serve extension removals, jar
     * additions, jar removals and API spec removals.
     */
    public final static EventType<IExtensionAddedListener> ON_EXTENSION_ADDED = EventType.<IExtensionAddedListener>id("ON_EXTENSION_ADDED");
    public final static EventType<IClasspathEventListener> ON_EXTENSION_REMOVED = EventType.<IClasspathEventListener>id("ON_EXTENSION_REMOVED");
    public final static EventType<IClasspathEventListener> ON_JAR_ADDED = EventType.<IClasspathEventListener>id("ON_JAR_ADDED");
    public final static EventType<IClasspathEventListener> ON_JAR_REMOVED = EventType.<IClasspathEventListener>id("ON_JAR_REMOVED");
    public final static EventType<IClasspathEventListener> ON_API_SPEC_REMOVED = EventType.<IClasspathEventListener>id("ON_API_SPEC_REMOVED");
    public final static EventType<IAPIDefinitionPartEventListener> ON_API_DEFINITION_PART_SCAFFOLD_RESOLVED = EventType.<IAPIDefinitionPartEventListener>id("ON_API_DEFINITION_PART_SCAFFOLD_RESOLVED");
    public final static EventType<IMuleConfigSaveListener> ON_CONFIG_SAVE = EventType.<IMuleConfigSaveListener>id("ON_CONFIG_SAVE");
    public final static EventType<ISourceAttachmentEventListener> ON_EE_SOURCES_CHANGED = EventType.<ISourceAttachmentEventListener>id("ON_EE_SOURCES_CHANGED");
    public final static EventType<XMLDocumentEditedListener> ON_XML_DOCUMENT_EDITED = EventType.<XMLDocumentEditedListener>id("ON_XML_DOCUMENT_EDITED");
    /**
     * Deprecated, yet ResourceEvents.ON_MULE_PROJECT_EVENT points at this same instance, so either
     * name reaches one event type.
     */
    @Deprecated
    public final static EventType<IMuleProjectEventListener> ON_MULE_PROJECT_EVENT = EventType.<IMuleProjectEventListener>id("ON_MULE_PROJECT_EVENT");
    public final static EventType<IMuleProjectCreatedEventListener> ON_MULE_PROJECT_CREATED_EVENT = EventType.<IMuleProjectCreatedEventListener>id("ON_MULE_PROJECT_CREATED_EVENT");
    public final static EventType<ITemplateRepoOpenedEventListener> ON_TEMPLATE_REPO_OPENED_EVENT = EventType.<ITemplateRepoOpenedEventListener>id(
            "ON_TEMPLATE_REPO_OPENED_EVENT");
    /**
     * Unlike most constants this one has no ON_ prefix, as with POM_DELETED, POM_CHANGED and
     * DOMAIN_CHANGED below; its id still matches the field name.
     */
    public final static EventType<ILayoutPropertiesEditorRequested> LAYOUT_PROPERTIES_EDITOR_REQUEST = EventType.<ILayoutPropertiesEditorRequested>id(
            "LAYOUT_PROPERTIES_EDITOR_REQUEST");

    public final static EventType<IDataSenseJobListener> ON_DATASENSE_JOB_EVENT = EventType.<IDataSenseJobListener>id(
            "ON_DATASENSE_JOB_EVENT");
    public final static EventType<IDataSenseTypeChangedListener> ON_DATASENSE_TYPE_CHANGE_EVENT = EventType.<IDataSenseTypeChangedListener>id(
            "ON_DATASENSE_TYPE_CHANGE_EVENT");

    public final static EventType<IMetadataDefinitionChangedListener> ON_METADATA_DEFINITION_CHANGED = EventType.<IMetadataDefinitionChangedListener>id(
            "ON_METADATA_DEFINITION_CHANGED");

    /**
     * Returned by ComponentMetadataDefinitionChangedEvent.getAssociatedType; its handlers receive
     * the project and the metadata kind.
     */
    public final static EventType<IComponentMetadataDefinitionChangedListener> ON_COMPONENT_METADATA_DEFINITION_CHANGED = EventType.<IComponentMetadataDefinitionChangedListener>id(
            "ON_COMPONENT_METADATA_DEFINITION_CHANGED");

    public final static EventType<IMetadataCacheFileSystemWatcherJobListener> ON_METADATA_FS_WATCHER_JOB_STATUS_CHANGED = EventType.<IMetadataCacheFileSystemWatcherJobListener>id(
            "ON_METADATA_FS_WATCHER_JOB_STATUS_CHANGED");

    public final static EventType<IPropagationRefreshRequestEventHandler> ON_PROPAGATION_REFRESH_REQUEST = EventType.<IPropagationRefreshRequestEventHandler>id(
            "ON_PROPAGATION_REFRESH_REQUEST");

	public final static EventType<PomDeletedEventHandler> POM_DELETED = EventType.<PomDeletedEventHandler>id("POM_DELETED");
	public final static EventType<PomChangedEventHandler> POM_CHANGED = EventType.<PomChangedEventHandler>id("POM_CHANGED");
	public final static EventType<DomainChangedEventHandler> DOMAIN_CHANGED = EventType.<DomainChangedEventHandler>id("DOMAIN_CHANGED");
	public final static EventType<DefaultModulesLoadedEventListener> DEFAULT_SERVER_MODULES_LOADED = EventType.<DefaultModulesLoadedEventListener>id("DEFAULT_SERVER_MODULES_LOADED");
	public final static EventType<IToolingInstanceStatusChangeListener> ON_TOOLING_INSTANCE_STATUS_CHANGE = EventType.<IToolingInstanceStatusChangeListener>id("ON_TOOLING_INSTANCE_STATUS_CHANGE");
	
	/**
	 * Nested holder so resource-change types are referenced as CoreEventTypes.ResourceEvents; it
	 * holds only constants and no state.
	 */
	public static final class ResourceEvents {
        public final static EventType<FileChangedEventListener> ON_FILE_RESOURCE_CHANGED = EventType.<FileChangedEventListener>id("ON_FILE_RESOURCE_CHANGED");
        /**
         * An alias rather than a new id: it reuses the existing constant, so handlers registered
         * through either name share one EventType object.
         */
        public final static EventType<IMuleProjectEventListener> ON_MULE_PROJECT_EVENT = CoreEventTypes.ON_MULE_PROJECT_EVENT;
        public final static EventType<IApiProjectEventListener> ON_API_PROJECT_EVENT = EventType.<IApiProjectEventListener>id("ON_API_PROJECT_EVENT");
    }
}
