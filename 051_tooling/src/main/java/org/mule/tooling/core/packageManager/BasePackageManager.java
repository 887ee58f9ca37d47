/*
 * Shared constants for exporting and packaging: folder names inside projects and archives, keys
 * and values for the export properties file, the archive extension and a project-name placeholder.
 */
package org.mule.tooling.core.packageManager;

public interface BasePackageManager {

	/**
	 * Read once from the system properties, so composed paths such as BIN_DIR use the platform
	 * separator.
	 */
	String FILE_SEPARATOR = System.getProperty("file.separator");
	String ARCHIVE_DIR = "archive";
	String LIB_DIR = "lib";
	String PLUGIN_DEPENDENCY_LIB_DIR = "plugin-dependency-lib";
	/**
	 * Domains keep their libraries in the same "lib" folder as applications.
	 */
	String DOMAIN_LIB_DIR = LIB_DIR;
	String NATIVE_LIB_DIR = "native-lib";
	String PLUGIN_DIR = "plugins";
	String SRC_DIR = "src";
	String TARGET_DIR = "target";
	String BIN_DIR = TARGET_DIR + FILE_SEPARATOR + "classes";
	String META_INF_DIR = "META-INF";
	String MULE_PROJECT_XML_PATH = META_INF_DIR + FILE_SEPARATOR + "mule-project.xml";
	/**
	 * Only the joint after META-INF uses the platform separator; the tail keeps forward slashes,
	 * e.g. META-INF/src/main/java on Unix.
	 */
	String MINF_MAIN_SOURCES_DIR = META_INF_DIR + FILE_SEPARATOR + SRC_DIR + "/main/java";
	String MINF_TEST_SOURCES_DIR = META_INF_DIR + FILE_SEPARATOR + SRC_DIR + "/test/java";
	String MINF_MAIN_RESOURCES_DIR = META_INF_DIR + FILE_SEPARATOR + SRC_DIR + "/main/resources";
	String MINF_TEST_RESOURCES_DIR = META_INF_DIR + FILE_SEPARATOR + SRC_DIR + "/test/resources";
	String MINF_DOT_STUDIO_DIR = META_INF_DIR + FILE_SEPARATOR + ".studio";
	String MINF_CATALOG_DIR = META_INF_DIR + FILE_SEPARATOR + "catalog";
	String LIB_PATHS_FILE = "original-library-paths.properties";
	String ASSOCIATED_LIB_PATHS_FILE = "associated-libraries.properties";
	String PROJECT_NAME_PLACEHOLDER = "${PROJECT_NAME}";
	String IGNORE_FOLDER_FLOWS = "flows";
	String IGNORE_FOLDER_SETTINGS = ".settings";
	String IGNORE_FOLDER_BIN = "bin";
	String APPLICATION_EXTENSION = ".zip";
	String EXPORT_VERSION_PROPERTY ="mule_export_version";
	String EXPORTED_PROJECTS = "mule_exported_projects";
	/**
	 * Written under EXPORT_VERSION_PROPERTY by createExportProperties.
	 */
	String EXPORT_VERSION = "2.0";
	String EXPORT_PROPERTIES_FILE = "mule_export.properties";
	String ROOT_PATH = "/";
}
