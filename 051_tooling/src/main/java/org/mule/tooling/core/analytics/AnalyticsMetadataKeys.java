package org.mule.tooling.core.analytics;

/**
 * This class is meant to contain all the keys used on the metadata of a metric
 */
public class AnalyticsMetadataKeys {

	// Module maven Coordinates
	public static final String GROUP_ID = "moduleGroupId";
	public static final String ARTIFACT_ID = "moduleArtifactId";
	public static final String VERSION = "moduleVersion";

	/**
	 * Project coordinates. These share their key strings with API_SPEC_GROUP_ID and
	 * API_SPEC_ARTIFACT_ID, so a record holding both keeps only the later value.
	 */
	public static final String MULE_GROUP_ID = "groupId";
	public static final String MULE_ARTIFACT_ID = "artifactId";
	/**
	 * The key is artifactVersion, unlike VERSION (moduleVersion) and API_SPEC_VERSION (version).
	 */
	public static final String MULE_VERSION = "artifactVersion";

	// Mule runtime environment

	/**
	 * The cloud region where the user is working with Anypoint Platform
	 */
	public static final String ENVIRONMENT = "environment";

	/**
	 * Max Memory available for Tooling - Maximum number of bytes that the memory
	 * manager will attempt to use
	 */
	public static final String MAX_MEMORY = "maxMemory";

	/**
	 * Total Memory used for the Tooling process - Committed number of bytes
	 * usable
	 */
	public static final String TOTAL_MEMORY = "totalMemoryInBytes";

	/**
	 * Current memory used by Tooling - Current number of bytes used
	 */
	public static final String MEMORY_USED = "javaMemoryUsageInBytes";

	public static final String ORGANIZATION_ID = "organizationId";

	public static final String PROJECT_TYPE = "projectType";

	public static final String RUNTIME_VERSION = "runtimeVersion";

	public static final String DEBUGGER_VERSION = "debuggerVersion";

	public static final String HOTDEPLOYS_COUNT = "hotdeploysCount";

	public static final String OUT_OF_MEMORY = "outOfMemoryError";

	public static final String IS_TOOLING_INSTANCE = "isToolingInstance";

	/**
	 * Connector doc
	 */
	public static final String SCHEMA = "schema";
	/**
	 * Connector or module implementation name
	 */
	public static final String NAME = "name";

	public static final String MODULE_ID = "moduleId";

	/**
	 * Module dependency doc: A module dependency is added to a project pom.xml
	 */
	public static final String DEPENDENCY_ID = "dependency";
	public static final String DEPENDENCY_SOURCE = "source";

	/**
	 * Module dependency doc v 2.0: A module dependency is added to a generic component that may or may be .muleproject project
	 */
	public static final String DESIGN_CENTER_PROJECT_ID = "designCenterProjectId";

	/**
	 * RAML/OAS specification doc: can be RAML or OAS
	 */
	public static final String SPECIFICATION_TYPE = "SpecificationType";

	/**
	 * RAML/OAS specification doc: can be Studio or Design Center
	 */
	public static final String SPECIFICATION_SOURCE = "SpecificationSource";

	/**
	 * mavens modules_manager dialog how called
	 */
	public static final String MODULE_MANAGER_ORIGIN = "origin";

	/**
	 * Mule Modules notifications: indicate if the module exists in exchange or
	 * not.
	 */
	public static final String EXISTS_IN_EXCHANGE = "existsInExchange";

	/**
	 * User Settings: Dark Theme: Dark/Light
	 */
	public static final String TYPE = "type";

	/**
	 * User Settings Metrics
	 */
	public static final String FROM = "from";

	/**
	 * values
	 */
	public static final String EXCHANGE = "Exchange";
	/**
	 * EXCHANGE and MAVEN are metadata values rather than keys. TYPE and FROM above use the same
	 * strings as DebugMetadataKeys.TYPE and FROM, so in one record they refer to the same entry.
	 */
	public static final String MAVEN = "Maven";

	/**
	 * This is a boolean used by some commands (deploy, hotdep) to know if the
	 * command has been triggered before or if it is the first time the command
	 * is triggered
	 */
	public static final String TRIGGERED_FROM = "triggeredFrom";

	/**
	 * RAML/OAS specification creation source: REST Connect
	 *
	 * apiFirstSource: restConnect, manual, importedSpec, sampleSpec
	 */
	public static final String API_SPEC_GROUP_ID = "groupId";
	public static final String API_SPEC_ARTIFACT_ID = "artifactId";
	public static final String API_SPEC_API_VERSION = "apiVersion";
	public static final String API_SPEC_VERSION = "version";
	public static final String API_SPEC_TYPE = "apiType";
	public static final String API_SPEC_LANGUAGE = "apiLanguage";
	public static final String API_SPEC_LANGUAGE_VERSION = "apiLanguageVersion";
	public static final String API_SPEC_FIRST_TIME_SCAFFOLD = "apiFirstTimeScaffold";
	public static final String API_SPEC_DURATION_SCAFFOLDED = "apiDurationScaffolded";

	/**
	 * Mule modules update dialog origin: user actions, workspace notifications
	 */
	public static final String MULE_MODULES_UPDATE_DIALOG_ORIGIN = "origin";
	/**
	 * MULE_MODULES_UPDATE_DIALOG_ORIGIN and MODULE_MANAGER_ORIGIN both use the key origin, so they
	 * cannot be told apart within one record.
	 */
	public static final String MULE_MODULES_NOTIFICATIONS_TRIGGERS_ENABLED = "enabledTriggers";

	/**
	 * publish to exchange, amount of tags and categories
	 */
	public static final String AMOUNT = "amount";

	/**
	 * publish to exchange, percentage metric trigger
	 */
	public static final String PERCENTAGE = "percentage";

	/**
	 * PublishToExchangeDialog, tags, categories
	 */
	public static final String PUBLISH_TO_EXCHANGE_AMOUNT_TAGS = "PublishToExchangeAmountTags";
	public static final String PUBLISH_TO_EXCHANGE_AMOUNT_CATEGORIES = "PublishToExchangeAmountCategories";

	public static final String JDK_VERSION = "jdkVersion";
	public static final String ROOT_ORG_ID = "rootOrgId";
	public static final String ROOT_ORG_NAME = "rootOrgName";

	/**
	 * Duration, for specific operations, ex: publish into exchange
	 */
	public static final String DURATION = "duration";

	/**
	 * Successful is a boolean used for operations to indicate if the operation
	 * was finished successfully
	 */
	public static final String SUCCESSFUL = "successful";

	/**
	 * Boolean used to know if a deploy is a hot deploy
	 */
	public static final String IS_HOT_DEPLOY = "isHotDeploy";

	public static final String APIKIT_EXTENSION_VERSION = "apikitExtensionVersion";

	public static final String DEPLOYMENT_TARGET_TYPE = "deploymentTargetType";

	public static final String SECURE_STORAGE_FAILURE_TYPE = "secureStorageFailureType";
}
