/*
 * Holds the analytics event identifiers as public string constants. Each is built once, at class
 * initialization, by createEventMetricId, which puts the shared "STUDIO_" prefix in front of a
 * bare event name. Callers read the constants straight from the class, which cannot be
 * instantiated and keeps no mutable state. Most values come from a method call rather than a
 * literal, so they are not compile-time constants. Reading one therefore triggers initialization
 * of this class, and they cannot be used as case labels in a switch on strings.
 */
package org.mule.tooling.core.analytics;

public class Events {

    /**
     * Shared prefix for every id that createEventMetricId produces. It is a literal-initialized
     * static final String declared before the constants that use it, so it is already set when
     * their initializers run. If it were computed at run time and declared below them, the helper
     * would see null and produce ids such as "nullLAUNCHED".
     */
    private static final String EVENT_PREFIX = "STUDIO_";

    /**
     * Private and empty, so no instance is ever created; every member is static and read through
     * the class name.
     */
    private Events() {

    }

    // Mule Events
    public static final String OPEN_DEPLOY_TO_CLOUDHUB = createEventMetricId("OPEN_DEPLOY_TO_CLOUDHUB");
    public static final String DEPLOY_TO_CLOUDHUB = createEventMetricId("DEPLOY_TO_CLOUDHUB");
    public static final String CREATE_D2I_PROJECT = createEventMetricId("CREATE_D2I_PROJECT");
    /**
     * Value is "STUDIO_LAUNCHED". Like every field built through the helper, it is fixed once when
     * the class initializes and is the same string object for every reader.
     */
    public static final String LAUNCHED = createEventMetricId("LAUNCHED");
    public static final String CONNECT_TO_API_MANAGER = createEventMetricId("CONNECT_TO_API_MANAGER");
    public static final String DESIGN_CENTER_IMPORT = createEventMetricId("DESIGN_CENTER_IMPORT");
    public static final String GENERATE_FLOWS_FROM_REST_API = createEventMetricId("GENERATE_FLOWS_FROM_REST_API");
    public static final String GENERATE_FLOWS_FROM_API_DEPENDENCY = createEventMetricId("GENERATE_FLOWS_FROM_API_DEPENDENCY");
    public static final String DESIGN_CENTER_PROJECT = createEventMetricId("DESIGN_CENTER_PROJECT");
    public static final String NEW_PROJECT_WITH_APIKIT_FROM_DESIGN_CENTER = createEventMetricId("NEW_PROJECT_WITH_APIKIT_FROM_DESIGN_CENTER");
    public static final String NEW_PROJECT_WITH_APIKIT_FROM_FILE_SYSTEM = createEventMetricId("NEW_PROJECT_WITH_APIKIT_FROM_FILE_SYSTEM");
    public static final String NEW_PROJECT_LEARN_MORE_LINK = createEventMetricId("NEW_PROJECT_LEARN_MORE_LINK");
    public static final String USING_CONNECTION_EXPLORER = createEventMetricId("USING_CONNECTION_EXPLORER");
    public static final String ADDED_DW_LIBRARY = createEventMetricId("ADDED_DW_LIBRARY");
    public static final String EXTENSION_ADDED = createEventMetricId("EXTENSION_ADDED");
    public static final String CHANGE_THEME = createEventMetricId("CHANGE_THEME");
    public static final String CHANGE_THEME_BUTTON_PRESSED = createEventMetricId("CHANGE_THEME_BUTTON_PRESSED");
    public static final String ADD_MAVEN_DEPENDENCY_WIZARD = createEventMetricId("ADD_MAVEN_DEPENDENCY_WIZARD");
    /**
     * The value "STUDIO_PUBLISH_TO_EXCHANGE" is a leading substring of the next two ids, for
     * example "STUDIO_PUBLISH_TO_EXCHANGE_COMPLETED". Code that tells these apart must compare for
     * exact equality; a startsWith test on the shorter one would also match the longer ones.
     */
    public static final String PUBLISH_TO_EXCHANGE = createEventMetricId("PUBLISH_TO_EXCHANGE");
    public static final String PUBLISH_TO_EXCHANGE_COMPLETED = createEventMetricId("PUBLISH_TO_EXCHANGE_COMPLETED");
    public static final String PUBLISH_TO_EXCHANGE_SAVE_TO_POM = createEventMetricId("PUBLISH_TO_EXCHANGE_SAVE_TO_POM");
    public static final String OPEN_OUTLINE = createEventMetricId("OPEN_OUTLINE");
    public static final String USING_STUDOC = createEventMetricId("USING_STUDOC");
    /**
     * The argument differs from the field name, so this constant holds
     * "STUDIO_OPEN_FROM_EXCHANGE"; look up recorded data by that value, not by the word
     * OPEN_EXCHANGE.
     */
    public static final String OPEN_EXCHANGE = createEventMetricId("OPEN_FROM_EXCHANGE");
    public static final String LOGIN = createEventMetricId("LOGIN");
    public static final String CUSTOM_TYPE_USED = createEventMetricId("CUSTOM_TYPE_USED");
    public static final String CREATED_CUSTOM_TYPE = createEventMetricId("CREATED_CUSTOM_TYPE");
    public static final String MULE_CONFIGURATION_CREATED = createEventMetricId("MULE_CONFIGURATION_CREATED");
    public static final String CREATE_CUSTOM_POLICY_PROJECT = createEventMetricId("CREATE_CUSTOM_POLICY_PROJECT");
    public static final String CREATE_DOMAIN_PROJECT = createEventMetricId("CREATE_DOMAIN_PROJECT");
    public static final String MULE_PROJECT_CREATED = createEventMetricId("MULE_PROJECT_CREATED");
    /**
     * Both this line and the next add a _CLICKED suffix that the field names lack, giving
     * "STUDIO_IMPORT_TEMPLATE_PROJECT_CLICKED" and "STUDIO_IMPORT_EXAMPLE_PROJECT_CLICKED".
     */
    public static final String IMPORT_TEMPLATE_PROJECT = createEventMetricId("IMPORT_TEMPLATE_PROJECT_CLICKED");
    public static final String IMPORT_EXAMPLE_PROJECT = createEventMetricId("IMPORT_EXAMPLE_PROJECT_CLICKED");
    public static final String PROJECT_IMPORTED_FROM_URL = createEventMetricId("PROJECT_IMPORTED_FROM_URL");
    /**
     * The word order differs from the field name: the value is "STUDIO_CLICKED_QUICK_START_GUIDE".
     */
    public static final String START_QUICK_GUIDE = createEventMetricId("CLICKED_QUICK_START_GUIDE");
    public static final String OPEN_WELCOME_PAGE = createEventMetricId("OPEN_WELCOME_PAGE");
    public static final String CLOSE_WELCOME_PAGE = createEventMetricId("CLOSE_WELCOME_PAGE");
    public static final String WELCOME_PAGE_CONTINUE = createEventMetricId("WELCOME_PAGE_CONTINUE");
    public static final String WELCOME_PAGE_SCROLL = createEventMetricId("WELCOME_PAGE_SCROLL");
    public static final String RELEASE_NOTES = createEventMetricId("RELEASE_NOTES");
    public static final String WELCOME_PAGE_CLICK_GETTING_STARTED = createEventMetricId("WELCOME_PAGE_CLICK_GETTING_STARTED");
    public static final String WELCOME_PAGE_CLICK_TUTORIALS = createEventMetricId("WELCOME_PAGE_CLICK_TUTORIALS");
    public static final String ANALYTICS_ACCEPTED = createEventMetricId("ANALYTICS_ACCEPTED");


    public static final String ELEMENT_ADDED_IN_XML_AUTOCOMPLETE = createEventMetricId("ELEMENT_ADDED_IN_XML_AUTOCOMPLETE");
    public static final String INSTALL_ARTIFACT_MANUALLY = createEventMetricId("INSTALL_ARTIFACT_MANUALLY");

    /**
     * The value uses RAN, giving "STUDIO_RAN_MULE_APPLICATION". The two fields after it keep their
     * own names in their values, for example "STUDIO_DEBUG_MULE_APPLICATION".
     */
    public static final String RUN_MULE_APPLICATION = createEventMetricId("RAN_MULE_APPLICATION");
    public static final String DEBUG_MULE_APPLICATION = createEventMetricId("DEBUG_MULE_APPLICATION");
    public static final String HOTDEPLOY_MULE_APPLICATION = createEventMetricId("HOTDEPLOY_MULE_APPLICATION");
    public static final String JAVA_DEBUGGER_ENABLED = createEventMetricId("JAVA_DEBUGGER_ENABLED");

    public static final String ADD_GLOBAL_ELEMENT = createEventMetricId("ADD_GLOBAL_ELEMENT");

    public static final String EXPORT_DEPLOYABLE_PROJECT = createEventMetricId("EXPORT_DEPLOYABLE_PROJECT");
    /**
     * Failure ids put FAILED_ in front of the success name, as in
     * "STUDIO_FAILED_EXPORT_DEPLOYABLE_PROJECT" against "STUDIO_EXPORT_DEPLOYABLE_PROJECT". As a
     * result, a failure id never starts with its success id, and the two cannot be confused by a
     * prefix test. The same holds for the import pair below.
     */
    public static final String FAILED_EXPORT_DEPLOYABLE_PROJECT = createEventMetricId("FAILED_EXPORT_DEPLOYABLE_PROJECT");
    public static final String IMPORT_PROJECT = createEventMetricId("IMPORT_PROJECT");
    public static final String FAILED_IMPORT_PROJECT = createEventMetricId("FAILED_IMPORT_PROJECT");

    /**
     * Holds "STUDIO_ADD_ELEMENT", which shares nothing with the field name after the prefix, so
     * refer to this field rather than rebuilding the string from CANVAS_ADD_COMPONENT.
     */
    public static final String CANVAS_ADD_COMPONENT = createEventMetricId("ADD_ELEMENT");
    public static final String PALETTE_OPEN_SETTINGS_WINDOW = createEventMetricId("PALETTE_OPEN_SETTINGS_WINDOW");

    public static final String ADD_MODULE_FROM_SEARCH_IN_EXCHANGE = createEventMetricId("ADD_MODULE_FROM_SEARCH_IN_EXCHANGE");
    public static final String ADD_MODULE_FROM_PALETTE_CONFIGURATION_WINDOW = createEventMetricId("ADD_MODULE_FROM_PALETTE_CONFIGURATION_WINDOW");
    /**
     * The value begins ADD_ELEMENT_ rather than ADD_MODULE_, giving
     * "STUDIO_ADD_ELEMENT_FROM_SEARCH_IN_PALETTE_FILTER". The three neighbouring ADD_MODULE_
     * fields keep their names in their values, and this value also starts with
     * "STUDIO_ADD_ELEMENT", the value of CANVAS_ADD_COMPONENT.
     */
    public static final String ADD_MODULE_FROM_SEARCH_IN_PALETTE_FILTER = createEventMetricId("ADD_ELEMENT_FROM_SEARCH_IN_PALETTE_FILTER");
    public static final String ADD_MODULE_USING_DRAG_AND_DROP = createEventMetricId("ADD_MODULE_USING_DRAG_AND_DROP");


    //Studio Tooling Crashes
    public static final String JAVA_CRASH = createEventMetricId("CRASH");
    public static final String MULE_CRASH = createEventMetricId("MULE_CRASH");
    public static final String JAVA_CRASH_REPORT_SENT = createEventMetricId("JAVA_CRASH_REPORT_SENT");

    /**
     * The three CONFIGURE_REQUIRED_LIBRARY ids differ only by suffix. The value of this first one,
     * "STUDIO_CONFIGURE_REQUIRED_LIBRARY", is a leading substring of the other two, so
     * distinguishing them needs exact equality.
     */
    public static final String CONFIGURE_REQUIRED_LIBRARY = createEventMetricId("CONFIGURE_REQUIRED_LIBRARY");
    public static final String CONFIGURE_REQUIRED_LIBRARY_FINISH = createEventMetricId("CONFIGURE_REQUIRED_LIBRARY_FINISH");
    public static final String CONFIGURE_REQUIRED_LIBRARY_ABANDON = createEventMetricId("CONFIGURE_REQUIRED_LIBRARY_ABANDON");

    //Tooling Client Bootstrap timings
    public static final String TOOLING_CLIENT_BOOTSTRAP_INITIALIZED = createEventMetricId("TOOLING_CLIENT_BOOTSTRAP_INITIALIZED");
    public static final String MAVEN_REPOSITORY_POPULATED = createEventMetricId("MAVEN_REPOSITORY_POPULATED");
    //Featured modules
    public static final String FEATURED_MODULES_INITIALIZED = createEventMetricId("FEATURED_MODULES_INITIALIZED");

    //General
    public static final String OPEN_DOCUMENTATION_LINK = createEventMetricId("OPEN_DOCUMENTATION_LINK");
    public static final String MANAGE_MODULES = createEventMetricId("MANAGE_MODULES");
    public static final String MANAGE_DW_LIBRARIES = createEventMetricId("MANAGE_DW_LIBRARIES");
    public static final String TOOLBAR_MANAGE_APIS = createEventMetricId("TOOLBAR_MANAGE_APIS");
    public static final String UPDATE_VERSION_FROM_CONTEXTUAL_MENU = createEventMetricId("UPDATE_VERSION_FROM_CONTEXTUAL_MENU");
    public static final String GENERATE_FLOWS_FROM_CONTEXTUAL_MENU = createEventMetricId("GENERATE_FLOWS_FROM_CONTEXTUAL_MENU");
    public static final String VIEW_IN_EXCHANGE_LINK = createEventMetricId("VIEW_IN_EXCHANGE_LINK");
    public static final String EDIT_IN_DESIGN_CENTER_LINK = createEventMetricId("EDIT_IN_DESIGN_CENTER_LINK");
    public static final String OPEN_IN_DESIGN_CENTER_FROM_CONTEXTUAL_MENU = createEventMetricId("OPEN_IN_DESIGN_CENTER_FROM_CONTEXTUAL_MENU");
    public static final String CREATE_PROJECT_API_DEPENDENCIES = createEventMetricId("CREATE_PROJECT_API_DEPENDENCIES");
    public static final String ADDED_API_FROM_API_PROPERTY_PAGE = createEventMetricId("ADDED_API_FROM_API_PROPERTY_PAGE");
    public static final String UPDATED_API_FROM_API_PROPERTY_PAGE = createEventMetricId("UPDATED_API_FROM_API_PROPERTY_PAGE");
    public static final String ADD_MODULE_FROM_FEATURED_MODULES = createEventMetricId("ADD_MODULE_FROM_FEATURED_MODULES");

    //DataWeave
    public static final String SWITCH_DW_TABLE_TO_EXPRESSION = createEventMetricId("SWITCH_DW_TABLE_TO_EXPRESSION");
    public static final String SWITCH_EXPRESSION_TO_DW_TABLE = createEventMetricId("SWITCH_EXPRESSION_TO_DW_TABLE");
    /**
     * A single id. The keys timeInMs and subType, which the javadoc in PerformanceEventProperties
     * in this package describes as performance event properties, are defined there rather than
     * here.
     */
    public static final String PERFORMANCE = createEventMetricId("PERFORMANCE");

    public static final String RESTART_TOOLING_INSTANCE = createEventMetricId("RESTART_TOOLING_INSTANCE");
    public static final String TOOLING_INSTANCE_TURNS_OFF = createEventMetricId("TOOLING_INSTANCE_TURNS_OFF");
    public static final String CHECK_TOOLING_INSTANCE_STATUS = createEventMetricId("CHECK_TOOLING_INSTANCE_STATUS");
    public static final String TOOLING_INSTANCE_TIMEOUTS_MODIFIED = createEventMetricId("TOOLING_INSTANCE_TIMEOUTS_MODIFIED");

    //Snapshot update check
    public static final String CHECK_FOR_SNAPSHOT_UPDATES_FROM_CONTEXTUAL_MENU = createEventMetricId("CHECK_FOR_SNAPSHOT_UPDATES_FROM_CONTEXTUAL_MENU");
    public static final String NO_SNAPSHOT_UPDATE_AVAILABLE = createEventMetricId("NO_SNAPSHOT_UPDATE_AVAILABLE");

    //API Search
    public static final String OPENED_API_SEARCH_TAB = createEventMetricId("OPENED_API_SEARCH_TAB");
    public static final String API_SEARCH_PERFORMED = createEventMetricId("API_SEARCH_PERFORMED");
    /**
     * The value adds a _RESOURCE suffix that the field name lacks, giving
     * "STUDIO_NAVIGATE_TO_API_SEARCH_RESULT_RESOURCE".
     */
    public static final String NAVIGATE_TO_API_SEARCH_RESULT = createEventMetricId("NAVIGATE_TO_API_SEARCH_RESULT_RESOURCE");
    public static final String OPENED_API_RESOURCES_WINDOW = createEventMetricId("OPENED_API_RESOURCES_WINDOW");
    public static final String NAVIGATE_TO_API_RESOURCE = createEventMetricId("NAVIGATE_TO_API_RESOURCE");

    //Support for switching source/tree/graphic views
    public static final String DW_PREVIEW_ON = createEventMetricId("DW_PREVIEW_ON");
    public static final String DW_PREVIEW_OFF = createEventMetricId("DW_PREVIEW_OFF");
    public static final String DW_PREVIEW_EXECUTION = createEventMetricId("DW_PREVIEW_EXECUTION");

    /**
     * Each of the three views has a plain id and a _DEFAULT id, six values in all. Each plain
     * value, such as "STUDIO_SELECTED_SOURCE_VIEW", is a leading substring of its partner
     * "STUDIO_SELECTED_SOURCE_VIEW_DEFAULT", so a startsWith match would treat the two as one.
     */
    public static final String SELECTED_SOURCE_VIEW = createEventMetricId("SELECTED_SOURCE_VIEW");
    public static final String SELECTED_SOURCE_VIEW_DEFAULT = createEventMetricId("SELECTED_SOURCE_VIEW_DEFAULT");
    public static final String SELECTED_TREE_VIEW = createEventMetricId("SELECTED_TREE_VIEW");
    public static final String SELECTED_TREE_VIEW_DEFAULT = createEventMetricId("SELECTED_TREE_VIEW_DEFAULT");
    public static final String SELECTED_GRAPHIC_VIEW = createEventMetricId("SELECTED_GRAPHIC_VIEW");
    public static final String SELECTED_GRAPHIC_VIEW_DEFAULT = createEventMetricId("SELECTED_GRAPHIC_VIEW_DEFAULT");

    //Support for Data Drop in Graphical Editor
    public static final String DRAG_DROP_GRAPHIC_VIEW = createEventMetricId("DRAG_DROP_GRAPHIC_VIEW");
    public static final String EXPRESSION_SWITCH = createEventMetricId("EXPRESSION_SWITCH");
    public static final String LITERAL_SWITCH = createEventMetricId("LITERAL_SWITCH");
    
    //DW editor Events
    public static final String DW_EXPRESSION_VIEW = createEventMetricId("DW_EXPRESSION_VIEW");
    /**
     * Each DW editor id keeps its field name after the prefix, for example
     * "STUDIO_DW_APPLY_FUNCTION". That value is also a leading substring of
     * "STUDIO_DW_APPLY_FUNCTION_MENU" on the line above, so only exact comparison separates them.
     */
    public static final String DW_EDIT_ASSIGNMENT_OPEN = createEventMetricId("DW_EDIT_ASSIGNMENT_OPEN");
    public static final String DW_APPLY_FUNCTION_MENU = createEventMetricId("DW_APPLY_FUNCTION_MENU");
    public static final String DW_FUNCTION_BROWSER_OPEN = createEventMetricId("DW_FUNCTION_BROWSER_OPEN");
    public static final String DW_APPLY_FUNCTION = createEventMetricId("DW_APPLY_FUNCTION");
    public static final String DW_HIDE_INPUT_ON_SOURCE_ONLY_VIEW = createEventMetricId("DW_HIDE_INPUT_ON_SOURCE_ONLY_VIEW");
    
    //API Specification Editor
    public static final String API_SPEC_IMPORTED = createEventMetricId("API_SPEC_IMPORTED");
    public static final String IMPORT_API_SPEC_WIZARD_OPENED = createEventMetricId("IMPORT_API_SPEC_WIZARD_OPENED");
    public static final String IMPORT_API_SPEC_FROM_DESIGN_CENTER_CLICKED = createEventMetricId("IMPORT_API_SPEC_FROM_DESIGN_CENTER_CLICKED");
    public static final String ADD_DEPENDENCY_TO_API_SPEC = createEventMetricId("ADD_DEPENDENCY_TO_API_SPEC");
    public static final String API_SPEC_PROPERTIES_PREFERENCE_PAGE_OPENED = createEventMetricId("API_SPEC_PROPERTIES_PREFERENCE_PAGE_OPENED");
    public static final String API_SPEC_DEPENDENCIES_PREFERENCE_PAGE_OPENED = createEventMetricId("API_SPEC_DEPENDENCIES_PREFERENCE_PAGE_OPENED");
    public static final String API_SPEC_MANAGE_DEPENDENCIES_CLICKED = createEventMetricId("API_SPEC_MANAGE_DEPENDENCIES_CLICKED");
    public static final String PUBLISH_API_SPEC_TO_EXCHANGE_WIZARD_OPENED = createEventMetricId("PUBLISH_API_SPEC_TO_EXCHANGE_WIZARD_OPENED");
    public static final String PUBLISH_API_SPEC_TO_EXCHANGE_FINISHED_SUCCESSFULLY = createEventMetricId("PUBLISH_API_SPEC_TO_EXCHANGE_FINISHED_SUCCESSFULLY");
    public static final String PUBLISH_API_SPEC_TO_EXCHANGE_WITH_UNCOMMITED_CHANGES = createEventMetricId("PUBLISH_API_SPEC_TO_EXCHANGE_WITH_UNCOMMITED_CHANGES");
    public static final String PUBLISH_API_SPEC_TO_EXCHANGE_CANCELED = createEventMetricId("PUBLISH_API_SPEC_TO_EXCHANGE_CANCELED");
    public static final String MOCKING_SERVICE_TOGGLE = createEventMetricId("MOCKING_SERVICE_TOGGLE");
    //APIKit Implementation Editor
    public static final String IMPLEMENTATION_PROJECT_CREATED ="IMPLEMENTATION_PROJECT_CREATED";
    public static final String API_ADDED_AND_SCAFFOLDED = "API_ADDED_AND_SCAFFOLDED";
    
    // API Spec Creation
    public static final String NEW_API_SPEC_WIZARD_OPENED = createEventMetricId("NEW_API_SPECIFICATION_WIZARD_OPENED");
    public static final String NEW_API_SPEC_CREATED = createEventMetricId("NEW_API_SPEC_CREATED");
    public static final String NEW_API_SPEC_FAILED = createEventMetricId("NEW_API_SPEC_FAILED");

    public static final String NEW_API_SPEC_REQUEST_SENT = createEventMetricId("NEW_API_SPEC_REQUEST_SENT");
    public static final String NEW_API_SPEC_REQUEST_SUSCCESSFULLY = createEventMetricId("NEW_API_SPEC_REQUEST_SUSCCESSFULLY");
    public static final String NEW_API_SPEC_REQUEST_FAILED = createEventMetricId("NEW_API_SPEC_REQUEST_FAILED");

    // Deps and organization
    public static final String DEPENDENCY_REMOVED = createEventMetricId("DEPENDENCY_REMOVED");
    public static final String PRIVATE_CLOUD_EDITION_CONFIGURED = createEventMetricId("PRIVATE_CLOUD_EDITION_CONFIGURED");

    //APIKit Parse
    public static final String APIKIT_PARSE_RESULT = createEventMetricId("APIKIT_PARSE_RESULT");
    //Diagnostic Tool Events  
    public static final String DIAGNOSTIC_TROUBLESHOOTING_OPEN = createEventMetricId("DIAGNOSTIC_TROUBLESHOOTING_OPEN");
    public static final String DIAGNOSTIC_TROUBLESHOOTING_PERFORMED = createEventMetricId("DIAGNOSTIC_TROUBLESHOOTING_PERFORMED");
    
    //Propagate Meta Data Events
    public static final String PROPAGATE_METADATA_EXTRACT_FLOW_BASIC = createEventMetricId("PROPAGATE_METADATA_EXTRACT_FLOW_BASIC");
    public static final String PROPAGATE_METADATA_EXTRACT_FLOW_ADVANCED = createEventMetricId("PROPAGATE_METADATA_EXTRACT_FLOW_ADVANCED");
    public static final String PROPAGATE_METADATA_SET_FLOW_TARGET_AUTOMATIC_PROPAGATION = createEventMetricId("PROPAGATE_METADATA_SET_FLOW_TARGET_AUTOMATIC_PROPAGATION");
    public static final String PROPAGATE_METADATA_FLOW_REF_SET_METADATA_BASIC = createEventMetricId("PROPAGATE_METADATA_FLOW_REF_SET_METADATA_BASIC");
    public static final String PROPAGATE_METADATA_FLOW_REF_SET_METADATA_ADVANCED = createEventMetricId("PROPAGATE_METADATA_FLOW_REF_SET_METADATA_ADVANCED");

    //Mule Modules Updates Events
    public static final String MULE_MODULES_UPDATES_NOTIFICATION_OPENED = createEventMetricId("MULE_MODULES_UPDATES_NOTIFICATION_OPENED");
    /**
     * The notification ids share the stem "STUDIO_MULE_MODULES_UPDATES_NOTIFICATION_" and differ
     * only in their last word. Both this id and the one above are also leading substrings of
     * nothing else here, so any test, exact or by prefix, keeps them apart.
     */
    public static final String MULE_MODULES_UPDATES_NOTIFICATION_CLOSED = createEventMetricId("MULE_MODULES_UPDATES_NOTIFICATION_CLOSED");
    public static final String MULE_MODULES_UPDATE_DIALOG_OPENED = createEventMetricId("MULE_MODULES_UPDATE_DIALOG_OPENED");
    public static final String MULE_MODULES_WITH_UPDATES = createEventMetricId("MULE_MODULES_WITH_UPDATES");
    public static final String MULE_MODULES_UPDATED_WITHIN_MAJOR = createEventMetricId("MULE_MODULES_UPDATED_WITHIN_MAJOR");
    public static final String MULE_MODULES_UPDATED_TO_LATEST = createEventMetricId("MULE_MODULES_UPDATED_TO_LATEST");
    public static final String MULE_MODULES_UPDATES_NOTIFICATION_TRIGGERS_ENABLED = createEventMetricId("MULE_MODULES_UPDATES_NOTIFICATION_TRIGGERS_ENABLED");

    // Secure storage events
    public static final String SECURE_STORAGE_FAILED = createEventMetricId("SECURE_STORAGE_FAILED");

    /**
     * Returns EVENT_PREFIX joined to metric by string concatenation. For example, "LAUNCHED" gives
     * "STUDIO_LAUNCHED", and a null argument gives "STUDIO_null" rather than an exception. Being
     * protected, it is also callable from other classes in this package. Being static and final, a
     * subclass cannot hide it.
     */
    protected static final String createEventMetricId(String metric) {
        return EVENT_PREFIX + metric;
    }

}
