package org.mule.tooling.core.io;

import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This interface defines constants that are used by most part of the application related to folders in a particular project
 *
 */
public interface IMuleResources {

	String DEFAULT_ENCODING = "UTF-8";
	/**
	 * Resolved once when the interface is initialised. UTF-8 is a charset every Java platform must
	 * support.
	 */
	Charset DEFAULT_CHARSET = Charset.forName(DEFAULT_ENCODING);
	/**
	 * Maven project model loading.
	 */
	String PROJECT_MODEL_FILE = "pom.xml";

	/**
	 * Output directory of the project build
	 */
	String OUTPUT_DIRECTORY_FOLDER = "target/classes";
	/**
	 * Typed as the Eclipse Path class rather than IPath like the other path constants.
	 */
	Path OUTPUT_DIRECTORY_FOLDER_PATH = new Path(OUTPUT_DIRECTORY_FOLDER);

	/**
	 * Mule Source Folder, used basically to replace the java folder in the maven project
	 */
	String MULE_SOURCE_FOLDER = "src/main/java";

	/**
	 * Mule Extra Resources folder, it is used to export the application to the server resources
	 */
	String MULE_RESOURCES_FOLDER = "src/main/resources";
	IPath MULE_RESOURCES_FOLDER_PATH = new Path(MULE_RESOURCES_FOLDER);

	String MULE_DATA_MAPPINGS_FOLDER = "mappings";

	/**
	 * The folder where all the API declarations will be under, there can be more than one module
	 */
	String MULE_API_FOLDER = MULE_RESOURCES_FOLDER + "/api";

	/**
	 * Mule app folder used by maven deploy plugin
	 */
	String MULE_APP_FOLDER = "src/main/mule";

	/**
	 * Mule config folder used by maven deploy plugin, same as the application resources in mule 3, in mule 4 it will be straight on the mule folder
	 */
	String MULE_DOMAIN_CONFIG_FOLDER = MULE_APP_FOLDER;

	/**
	 * Default folder for providing the extra jars for the mule application
	 */
	String MULE_LIB_FOLDER = MULE_APP_FOLDER + "/lib";

	/**
	 * Default folder for providing the extra jars for the mule application
	 */
	String MULE_LIB_DOMAIN_FOLDER = "src/main/domain/lib";

	/**
	 * The appliaction folder used in the final deployment structure on the folder in the server were all the applications are installed
	 */
	String MULE_APPS_DIRECTORY_IN_DEPLOYABLE_STRUCTURE = "apps";

	/**
	 * The staging directory is just the application name adding this suffix used in the final deployment structure on the folder in the server were all the applications are installed
	 */
	String STAGING_DIRECTORY_SUFFIX_IN_DEPLOYABLE_STRUCTURE = "-staging";


	/**
	 * Alias with the same value, "src/main/domain/lib".
	 */
	String MULE_DOMAIN_LIB_FOLDER = MULE_LIB_DOMAIN_FOLDER;

	/**
	 * Mule folder used by maven deploy plugin, same as app folder in mule 3
	 */
	IPath MULE_APP_FOLDER_PATH = new Path(MULE_APP_FOLDER);

	/**
	 * Built from MULE_APP_FOLDER, so it equals MULE_APP_FOLDER_PATH ("src/main/mule"), matching
	 * MULE_DOMAIN_CONFIG_FOLDER.
	 */
	IPath MULE_DOMAIN_FOLDER_PATH = new Path(MULE_APP_FOLDER);

	/**
	 * The folder where the munit tests have to be
	 */
	String MULE_TEST_SOURCE_FOLDER = "src/test/java";

	/**
	 * The folder where the munit and other resource files will have to be, it does not have any conflict with munit since munit files are compiled
	 * so this is specially useful for appsync collections
	 */
	String MULE_TEST_RESOURCES_FOLDER = "src/test/resources";
    
	/**
	 * This might be dev/test only, as the name insinuates is to create the document and be read from studio
	 */
	String MULE_TEST_RESOURCES_SCAFFOLDER_FOLDER = "src/test/resources/scaffolder";

	/**
	 * The folder where the munit and other resource files will have to be, it does not have any conflict with munit since munit files are compiled
	 * so this is specially useful for appsync collections
	 */
	IPath MULE_TEST_RESOURCES_FOLDER_PATH = new Path(MULE_TEST_RESOURCES_FOLDER);

	String MULE_MUNIT_TEST_FOLDER = "src/test/munit";

	String MULE_DEPLOY_DESCRIPTOR_PROPS_FILE = "mule-artifact.json";


	/**
	 * The file that should be in the resources folder, we can also enforce is also in the scope of the project
	 */
	String APPLICATION_TYPES_FILE = "application-types.xml";
	/**
	 * Resolves to "src/main/resources/application-types.xml".
	 */
	IPath APPLICATION_TYPES_PATH = MULE_RESOURCES_FOLDER_PATH.append(APPLICATION_TYPES_FILE);

	/**
	 * This extension references a mule config file, so this should be the same as {@link IMessageFlowConstants#XML_EXTENSION}
	 */
	String MULE_CONFIG_EXTENSION = "xml";

	String LOG4J_PROPERTIES_FILE = "log4j.properties";
	String LOG4J_FILE = "log4j.xml";
	String LOG4J2_FILE = "log4j2.xml";
	String LOG4J_TEST_FILE = "log4j-test.xml";
	String LOG4J2_TEST_FILE = "log4j2-test.xml";

	String MULE_CLASSES_DIRECTORY = "classes";

	String DOT_CLASSPATH = ".classpath";
	String DOT_PROJECT = ".project";
	String DOT_STUDIO = ".studio";

	String STUDIO_CATALOG_DIRECTORY = "catalog";

	String MULE_CONFIGURATION_CONTENT_TYPE = "org.mule.tooling.messageflow.xmlConfig.contentType";
	String MULE_DOMAIN_CONTENT_TYPE = "org.mule.tooling.domain.xmlConfig.contentType";
	String MULE_DOMAIN_CONFIG_NAME = "mule-domain-config";
	/**
	 * Resolves to "mule-domain-config.xml".
	 */
	String MULE_DOMAIN_CONFIG_FILE_NAME = MessageFormat.format("{0}.{1}", MULE_DOMAIN_CONFIG_NAME, IMuleResources.MULE_CONFIG_EXTENSION);
	String MIN_DOMAIN_MULE_VERSION = "3.5.0";
	String MIN_POLICY_MULE_VERSION = "3.8.0";

	String DOMAINS_PATH_IN_AGENT = "domains";
	/**
	 * Same value as DOMAINS_PATH_IN_AGENT, but kept separate so each location can change on its
	 * own.
	 */
	String DOMAINS_PATH_IN_MULE = "domains";
	String MULE_FOLDER = "mule";


	/**
	 * The name of the apps directory in the studio installation or the mule folder when running from the repo
	 */
	String APPLICATIONS_PATH_IN_AGENT = "applications";
	/**
	 * Same value as MULE_APPS_DIRECTORY_IN_DEPLOYABLE_STRUCTURE, but not derived from it, so
	 * changing one leaves the other untouched.
	 */
	String APPLICATIONS_PATH_IN_MULE = "apps";

	String EXPORT_META_INF_FOLDER = "META-INF";
	String EXPORT_SOURCES_FOLDER = "mule-src";
	/**
	 * Written as a literal with a trailing slash. It is not built from EXPORT_META_INF_FOLDER and
	 * EXPORT_SOURCES_FOLDER, so it must be edited alongside them.
	 */
	String PATH_TO_EXPORT_SOURCES_FOLDER = "META-INF/mule-src/";

	String MULE_PLUGIN_CLASSIFIER = "mule-plugin";
	String OAS_API_CLASSIFIER = "oas";
	String OAS_COMPONENTS_CLASSIFIER = "oas-components";
	String RAML_API_CLASSIFIER = "raml";
	String RAML_FRAGMENT_CLASSIFIER = "raml-fragment";
	String MULE_DOMAIN_CLASSIFIER = "mule-domain";
	String DATAWEAVE_LIB_CLASSIFIER = "dw-library";
	String RULESET_CLASSIFIER = "ruleset";
	String LIGHT_RULESET_CLASSIFIER = "light-ruleset";
	String FAT_RULESET_CLASSIFIER = "fat-ruleset";
	String JSON_SCHEMA_CLASSIFIER = "json-schema";
	/**
	 * fat - an API exchange asset generated by mule-maven-plugin which contains a real fat reference (raml/oas file) in the classifier
	 */
	String ASYNC_API_FAT_CLASSIFIER = "fat-evented-api";
	/**
	 * thinned - an API exchange asset generated by mule-maven-plugin which contains a normalized version in the classifier
	 */
	String ASYNC_API_CLASSIFIER = "evented-api";
	/**
	 * API exchange asset fizzy - contains the original format (as a git fragment)
	 */
	String ASYNC_API_ORIGINAL_FORMAT = "async-api";

	String DATAWEAVE_LIB_TYPE = "data-weave-library";

	/**
	 * Jar artifacts are used as dependencies from xml modules.
	 */
	String MULE_PLUGIN_DEPENDENCY_TYPE = "jar";

	String SAMPLE_DATA_FOLDER_NAME = "sample_data";
	String DESIGN_INFO_FILE = "design-info.json";
	/**
	 * Fixed-size list shared by every user, so add or remove throws UnsupportedOperationException.
	 * It holds none of the async classifiers.
	 */
	List<String> API_CLASSIFIERS = Arrays.asList(	RAML_API_CLASSIFIER,
													RAML_FRAGMENT_CLASSIFIER,
													OAS_API_CLASSIFIER,
													OAS_COMPONENTS_CLASSIFIER,
													RULESET_CLASSIFIER,
													LIGHT_RULESET_CLASSIFIER,
													FAT_RULESET_CLASSIFIER,
													JSON_SCHEMA_CLASSIFIER);

	/**
	 * ASYNC_API_ORIGINAL_FORMAT is not one of these classifiers.
	 */
	List<String> ASYNC_API_CLASSIFIERS = Arrays.asList(ASYNC_API_CLASSIFIER, ASYNC_API_FAT_CLASSIFIER);
	
	String MULE_HIDDEN_FOLDER = ".mule";
	
	@Deprecated
	String METADATA_CACHE_FILE = "cache.bin";
	
	String METADATA_CACHE_FOLDER = "cache";

}
